package com.quavador.util;

import ai.dui.sdk.util.codec.ByteEncoder;
import ai.dui.sdk.util.net.HttpStatusException;
import ai.dui.sdk.util.text.CharsetConstants;

import android.content.Context;

import com.quavador.DDSDnsClient;
import com.quavador.auth.AuthCallback;
import com.quavador.auth.AuthInfo;
import com.quavador.auth.AuthManager;
import com.quavador.auth.config.AuthConfig;
import com.quavador.common.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
public final class QuavadorUtils {

    private AuthManager authHelper = new AuthManager();

    public static String resolveHost(String host){
        try{
            return DDSDnsClient.dds_get_host_by_name(host,2,3,null);

        }catch ( NoClassDefFoundError e){
            Log.d("DDSDnsClientJniHelper","dds_get_host_by_name  " + e);

        }
        return "";

    }
    
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void zipFile(File inFile, File OutFile) throws IOException {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(OutFile)));
            String baseDir = File.separator ;
            addToZip(baseDir, inFile, out);
        } finally {
            if (null != out) {
                out.finish();
                out.close();
            }
        }

    }

    private static void addToZip(String baseDir, File inFile, ZipOutputStream out) throws IOException {
        if (inFile.isFile()){
            out.putNextEntry(new ZipEntry(baseDir + inFile.getName()));
            InputStream in = new BufferedInputStream(new FileInputStream(inFile));
               try{
                   int len ;
                   byte[] buf=new byte[4096];
                   while ((len = in.read(buf)) != -1) {
                       out.write(buf, 0, len);
                   }
               }finally {
                   in.close();
                   out.closeEntry();
           }
        } else {
            File[] files = inFile.listFiles();
            if (files.length == 0) {
                out.putNextEntry(new ZipEntry(baseDir + inFile.getName() + File.separator));
                out.closeEntry();
            } else {
                for (File file : files) {
                    addToZip(baseDir + inFile.getName() + File.separator, file, out);
                }
            }
        }
    }

    public static boolean isEmptyObject(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj.getClass().isArray() && (Array.getLength(obj) == 0)) {
            return true;
        }
        return false;
    }

    /**
     * <p>Checks if a CharSequence is whitespace, empty ("") or null.</p>
     *
     * <pre>
     * QuavadorUtils.isBlank(null)      = true
     * QuavadorUtils.isBlank("")        = true
     * QuavadorUtils.isBlank(" ")       = true
     * QuavadorUtils.isBlank("bob")     = false
     * QuavadorUtils.isBlank("  bob  ") = false
     * </pre>
     *
     * @param cs  the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is null, empty or whitespace
     */
    public static boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            char c = cs.charAt(i);
            int  charCode =  (int)c;

            if (  !Character.isWhitespace(charCode) &&
                    !Character.isSpaceChar(charCode) &&
                    c != ((char)0xfeff) &&
                    c != ((char)0x202a)
                    ) {
                return false ;
            }
        }
        return true;
    }

    public static byte[] toBytes(CharSequence s, Charset c){
        if (s == null) return null;
        return c == null ? (s.toString().getBytes()) : s.toString().getBytes(c);
    }

    public static String bytesToString(byte[] b, Charset c){
        if (b == null) return null;

        return c == null ? (new String(b)) : new String(b, c);
    }

    private static String readStream(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        char[] buffer = new char[1024];
        StringBuilder builder = new StringBuilder();
        for (int readCount = 0; (readCount = in.read(buffer)) != -1;) {
            builder.append(buffer, 0, readCount);
        }
        return builder.toString();
    }

    public static String listToString(List<?> l){

        if ( l == null || l.isEmpty()){
           return "[]" ;
        }else {
            StringBuilder b = new StringBuilder();
            b.append('[');
            for (Object o : l) {
                b.append(o.toString());
                b.append(',');
            }
            b.deleteCharAt(b.length() - 1);
            return b.append(']').toString();
        }
    }

    public static String buildSignedQuery(SortedMap<String, String> params,
                                   String secret) {
        try {
            Iterator<String> it = params.keySet().iterator();
            StringBuilder canonicalizedQuery = new StringBuilder();
            while (it.hasNext()) {
                String key = it.next();
                canonicalizedQuery.append("&").append(percentEncode(key))
                        .append("=")
                        .append(percentEncode(params.get(key)));
            }
            String stringToSign = percentEncode(canonicalizedQuery.substring(1));

            byte[] signData = hmacSha1(stringToSign, secret + "");

            String signEncoded = ByteEncoder.encode(signData);

            String sign = percentEncode(signEncoded);
            return sign;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String percentEncode(String value) throws Exception {

        return URLEncoder.encode(value, "UTF-8").replace("+", "%20")
                .replace("*", "").replace("", "~");
    }

    private static byte[] hmacSha1(String stringToSign, String secret) {
        try {

            String type = "HmacSHA1";
            Mac mac = Mac.getInstance(type);
            mac.init(new SecretKeySpec(toBytes(secret, CharsetConstants.DEFAULT), type));
            return mac.doFinal(toBytes(stringToSign, CharsetConstants.DEFAULT));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String httpGet(String urlString) throws IOException {
        HttpURLConnection conn = (HttpURLConnection)new URL(urlString).openConnection();
        conn.setRequestMethod("GET");
        conn.addRequestProperty("Accept", "*/*");
        conn.connect();
        int statusCode = conn.getResponseCode();
        if (HttpURLConnection.HTTP_OK != statusCode) {
            conn.disconnect();
            throw new HttpStatusException(statusCode);
        }
        InputStream is = conn.getInputStream();
        try {
            return readStream(is);
        } finally {
            closeQuietly(is);
            conn.disconnect();
        }
    }

    public final void initAuth(Context ct, AuthConfig au, AuthCallback cb){
        authHelper.init(ct,au,cb);
    }

    public final void releaseAuth(){
        authHelper.release();
    }

    public final boolean isAuthReady(){
        return authHelper.isReady();
    }

    public final AuthInfo getAuthInfo(){
        return authHelper.getAuthInfo();
    }

    /**
     * Determine whether it is the wake-up word.(driveMode），Depending on the angle of the sound source
     * @param driveMode means the driving mode you set.such as the wake-up angle of 10-90 is regarded as the main driving.
     * @param driveModeCached orientation of last wake up.
     * @param energy bit mask of the seats allowed to wake up in drive mode 4
     * @param wakeUpInfo wake up info json string
     * @return true if the wake-up is accepted
     */
    public static boolean shouldAcceptWakeUp(int driveMode, int driveModeCached, int energy, String wakeUpInfo){
        boolean should = false ;
        if (driveMode == 0 || driveMode == 3){
            should = true ;
        }else {

            try {
                JSONObject info = new JSONObject(wakeUpInfo);
                int doa ;
                if ( info.has("")){
                     doa = info.getInt("");
                }else {
                    doa = -1 ;
                }
                Log.i("CarFunctionHelper", doa + " ---driveMode = " + driveMode + "  ---mCachedWakeUpDoa = " + driveModeCached);
                if ( driveMode == 1 && isFirstRange(doa)){
                    should = true ;
                }else if ( driveMode == 2 && isSecondRange(doa)){
                    should = true ;
                }else if ( driveMode == 4){
                    if ( energy > 0 ){
                        boolean detected;
                        switch (doa){
                            case 1:
                                detected = (energy & 1) > 0;
                                break;
                            case 2:
                                detected = (energy & 2) > 0;
                                break;
                            case 3:
                                detected = (energy & 4) > 0;
                                break;
                            case 4:
                                detected = (energy & 8) > 0;
                                break;
                            default:
                                detected = false ;
                                break;
                        }
                        if ( detected ){
                            should = true ;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return should ;
    }

    /**
     *
     * @return primary-driving = 1 ; passenger-driving = 2 ; back-seat = 3 or 4 ; otherwise -1
     */
    public static int classifyDriveMode(int doa) {

        if ( isFirstRange(doa)){
            return 1 ;
        }else if ( isSecondRange(doa)){
            return 2 ;
        }else if ( doa == 3){
            return 3 ;
        }else if ( doa == 4 ){
            return 4 ;
        }

        return -1 ;
    }

    private static boolean isFirstRange(int doa) {
        return (doa >= 10 && doa <= 90) || doa == 1;
    }

    private static boolean isSecondRange(int doa) {
        return (doa > 90 && doa <= 180) || doa == 2;
    }

}
