/*
 * Wraps a voiceprint web service in two kinds of call. In the session-based kind, a prepare
 * request returns a session that a later register or verify request reuses. In the single-request
 * kind, an audio file is uploaded with a resource type in the path. One of the two init overloads
 * must run first, since it fixes the sample rate, the base URL, the listener and which credential
 * scheme buildQueryParams appends to each URL. Each reply is parsed into a status code and the
 * data object as a string, then handed to the class's own listener methods, which re-post it to
 * the main thread.
 */
package com.quavador.lite.cloudvprint;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavador.auth.AuthProfile;
import com.quavador.common.AuthUtil;
import com.quavador.common.Log;
import com.quavador.common.WavFileWriter;
import com.quavador.export.config.AICloudVprintConfig;
import com.quavador.export.listeners.AICloudVprintListener;
import com.quavador.lite.AISampleRate;
import com.quavador.net.HttpManager;
import com.quavador.net.http.HttpCall;
import com.quavador.net.http.HttpCallback;
import com.quavador.net.http.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the cloud voiceprint service and posts every result to the listener on the main thread.
 */

public final class CloudVprintKernel implements AICloudVprintListener {
    /**
     * Default endpoint root; init replaces it only when given a non-empty string. Every request
     * URL is this root, then one of the paths below, then the query string from buildQueryParams.
     */
    private String baseUrl = "https://vpr.duiopen.com";
    private String APIKEY;
    private String PRODUCTID;

    /**
     * These paths are format strings: %d takes OPCODE and %s the session id. The credential suffix
     * appended after them starts with an ampersand because each path already has a question mark.
     */
    private String PREPARE_REGISTER_PATH = "/voiceprint/v1/start/register?opcode=%d";
    private String REGISTER_PATH = "/voiceprint/v1/register?session=%s&opcode=%d";
    private String PREPARE_VERIFY_PATH = "/voiceprint/v1/start/verify?opcode=%d";
    private String VERIFY_PATH = "/voiceprint/v1/verify?session=%s&opcode=%d";
    private String UNREGISTER_PATH = "/voiceprint/v1/unregister?opcode=%d";
    /**
     * The v3 paths take the resource value from res in place of %s and need no session.
     */
    private String REGISTER_PATH_v3 = "/vpr/v3/register?res=%s";
    private String UNREGISTER_PATH_v3 = "/vpr/v3/unregister?res=%s";
    private String VERIFY_PATH_v3 = "/vpr/v3/verify?res=%s";
    private String VERIFY_ONLINE_PATH_v3 = "/vpr/v3/verify/online?res=%s";

    /**
     * Sessions returned by the prepare calls. They stay set after register or verify, so one
     * session serves repeated requests until the next prepare call replaces it. An empty value
     * makes register or verify report an error instead of sending.
     */
    private String REGISTER_SESSION = "";
    private String VERIFY_SESSION = "";
    private AICloudVprintListener listener;
    /**
     * Sent as the opcode query value and also picks the sample rate: 1 gives 8000 Hz, any other
     * value 16000 Hz.
     */
    private int OPCODE = 2;
    // how requests are authenticated: apiKey/productId or auth profile
    private final int TYPE_APIKEY = 1;
    private final int TYPE_AUTH = 2;
    /**
     * Null until setWavFile; cleared by the close posted from closeWavFile.
     */
    private WavFileWriter wavWriter;

    private int sampleRate = 16000;
    /**
     * Holds TYPE_APIKEY or TYPE_AUTH after init. Before any init it is 0, which buildQueryParams
     * treats as the auth branch and, with no profile, turns into the no-profile marker.
     */
    private int mode;
    private AuthProfile mAuthInfo;
    private AICloudVprintConfig.RES res = AICloudVprintConfig.RES.TEXT_DP_SR;

    /**
     * Bound to the main looper, so listener callbacks, WAV writes and WAV close all run on the
     * main thread, one at a time in posting order.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public CloudVprintKernel() {
    }


    /**
     * Sets up key-based credentials. With a resource type given, success is reported without
     * looking at the keys. Otherwise init fails only if both apiKey and productId are empty, so
     * one non-empty value is enough. Fields are assigned before the result, so a failed init still
     * leaves the new listener, URL and opcode in place. The result goes through onInit and arrives
     * later on the main thread, not inside this call.
     */
    public synchronized void init(int opcode, String baseUrl, String
            apiKey, String productId, AICloudVprintConfig.RES res, AICloudVprintListener
            listener) {
        this.APIKEY = apiKey;
        this.PRODUCTID = productId;
        this.listener = listener;
        if (!TextUtils.isEmpty(baseUrl)) {
            this.baseUrl = baseUrl;
        }
        this.OPCODE = opcode;
        // Example: opcode 1 gives 8000, opcode 2 gives 16000. setWavFile and the prepare calls
        // read this value, so they depend on init having run.
        this.sampleRate = this.OPCODE == 1 ? 8000 : 16000;
        this.mode = TYPE_APIKEY;
        if (res != null) {
            this.res = res;
            onInit(0, "success");
        } else {
            if (TextUtils.isEmpty(apiKey) && TextUtils.isEmpty(productId)) {
                onInit(-1, "apiKey or productid error,init failed!");
                return;
            }

            onInit(0, "success");
        }
    }


    /**
     * Sets up signature-based credentials from a profile. As in the key overload, a non-null
     * resource type reports success at once. Otherwise the profile must exist and pass
     * checkProfile(null).isValid(), else "auth fail" is sent. The profile is kept even on failure.
     */
    public synchronized void init(int opcode, String baseUrl, AuthProfile
            authInfo, AICloudVprintConfig.RES res, AICloudVprintListener listener) {
        this.mAuthInfo = authInfo;
        this.listener = listener;
        if (!TextUtils.isEmpty(baseUrl)) {
            this.baseUrl = baseUrl;
        }
        this.OPCODE = opcode;
        this.sampleRate = this.OPCODE == 1 ? 8000 : 16000;
        this.mode = TYPE_AUTH;
        if (res != null) {
            this.res = res;
            onInit(0, "success");
        } else {
            if (authInfo != null) {
                if (authInfo.checkProfile(null).isValid()) {
                    onInit(0, "success");
                    return;
                }
            }
            onInit(-1, "auth fail");
        }
    }

    /**
     * Builds the query suffix for each request, beginning with an ampersand. In key mode it
     * carries the product id and key, and aliasKey is ignored. In auth mode each call makes a new
     * nonce and millisecond timestamp and signs them, so the result differs every call and is
     * built per request.
     */
    private String buildQueryParams(String aliasKey) {
        String params;
        if (mode == TYPE_APIKEY) {
            params = "&productId=" + PRODUCTID + "&apikey=" + APIKEY;
        } else {
            // Without a profile or its product id the request is still sent, with this marker in
            // place of credentials.
            if (mAuthInfo == null || TextUtils.isEmpty(mAuthInfo.getProductId
                    ())) {
                return "&no_profile_info";
            }
            String productId = mAuthInfo.getProductId();//profile的信息
            String deviceName = mAuthInfo.getDeviceName();
            // A UUID string is 36 characters with four hyphens, so the nonce is 32 hex characters.
            String nonce = UUID.randomUUID().toString().replace("-", "");//随机数
            String timeStamp = String.valueOf(System.
                    currentTimeMillis());//时间戳
            // The signed text is the plain concatenation of deviceName, nonce, productId and
            // timestamp in that order, keyed by the device secret. Changing the order or any part
            // changes sig.
            String sig = AuthUtil.getSignature(deviceName + nonce + productId + timeStamp, mAuthInfo
                    .getDeviceSecret());//签名值
            // The alias pair is added only when aliasKey is non-empty. The session-based calls and
            // unregisterV32 pass an empty string, so they never carry it.
            params = String.format("&productId=%s&deviceName=%s&nonce=%s" +
                    "&timestamp=%s&sig=%s%s", productId, deviceName, nonce, timeStamp, sig,
                    !TextUtils.isEmpty(aliasKey) ? "&aliasKey=" + aliasKey : "");
        }
        return params;

    }

    /**
     * Opens a mono writer with 2 bytes per sample at the current sampleRate, so it belongs after
     * init. Calling it again replaces the writer that later posted writes go to.
     */
    public void setWavFile(String filePath) {
        wavWriter = WavFileWriter.createWavFileWriter(new File(filePath),
                AISampleRate.toAISampleRate(sampleRate), 1, 2);
    }

    public void closeWavFile() {
        final WavFileWriter writer = wavWriter;
        if (writer != null) {
            // Closing is queued behind the writes already posted, so they reach the file first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    writer.close();
                    // The identity check keeps a writer that setWavFile installed after this close
                    // was posted; without it that newer writer would be dropped too.
                    if (wavWriter == writer) {
                        wavWriter = null;
                    }
                }
            });
        }
    }

    /**
     * Copies the first size bytes at once because the caller may reuse buffer before the posted
     * write runs; a size larger than the buffer throws here. The write is dropped silently if no
     * writer is set when it runs.
     */
    public void writeAudio(final byte[] buffer, int size) {
        final byte[] audios = new byte[size];
        System.arraycopy(buffer, 0, audios, 0, size);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wavWriter != null) {
                    wavWriter.write(audios);
                }
            }
        });

    }


    /**
     * Starts registration: sends the user and audio format as JSON and, on reply, stores the
     * returned session for register. A JSONException while building is only printed, and the
     * request still goes out with whatever fields were set.
     */
    public void prepareRegister(int userId, String userName, String groupId) {
        JSONObject jsonBody = new JSONObject();
        try {
            JSONObject audioJson = new JSONObject();
            audioJson.put("audioType", "wav");
            audioJson.put("sampleRate", sampleRate);
            audioJson.put("channel", 1);
            audioJson.put("sampleBytes", 2);
            jsonBody.put("requestId", null);
            jsonBody.put("userId", userId);
            jsonBody.put("groupId", groupId);
            jsonBody.put("userName", userName);
            jsonBody.put("audio", audioJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Example: with OPCODE 2 this gives the root, then /voiceprint/v1/start/register?opcode=2,
        // then the credential suffix.
        String url = String.format(baseUrl + PREPARE_REGISTER_PATH, OPCODE) + buildQueryParams("");
        HttpManager.getInstance().postJson(url, jsonBody.toString(), new HttpCallback() {
            @Override
            public void onFailure(HttpCall call, IOException e) {
                onPrepareRegister(-1, "", e);
            }

            @Override
            public void onResponse(HttpCall
                                           call, HttpResponse response) throws IOException {
                String msg = response.bodyString();
                Log.d("CloudVprintKernel", "prepareRegister onResponse: " + msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // A missing or non-integer state throws, which the catch turns into status -1
                    // with the exception. A reply without data gives an empty message.
                    int state = jsonObject.getInt("state");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // The session is stored whatever the state value is. A data object without
                    // session sets it to empty, so a later register reports the missing session.
                    if (data != null)
                        REGISTER_SESSION = data.optString("session");

                    onPrepareRegister(state, data != null ? data.toString() : "", null);
                } catch (Exception e) {
                    onPrepareRegister(-1, "", e);
                }
            }
        });
    }


    /**
     * Sends param as the raw body under the stored session. An empty param returns with no
     * callback at all, so the listener hears nothing. An empty session reports -1 with a
     * RuntimeException through onRegister, posted like any other result.
     */
    public void register(final String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        if (TextUtils.isEmpty(REGISTER_SESSION)) {
            RuntimeException e = new RuntimeException("call prepareRegister() first");
            onRegister(-1, "", e);
            return;
        }
        String url = String.format(baseUrl + REGISTER_PATH, REGISTER_SESSION, OPCODE) + buildQueryParams("");
        HttpManager.getInstance().postRaw(url, param, new HttpCallback() {
            @Override
            public void onFailure(HttpCall call, IOException e) {
                onRegister(-1, "", e);
            }

            @Override
            public void onResponse(HttpCall
                                           call, HttpResponse response) throws IOException {
                String msg = response.bodyString();
                Log.d("CloudVprintKernel", "register onResponse: " + msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int state = jsonObject.getInt("state");
                    JSONObject data = jsonObject.optJSONObject("data");
                    onRegister(state, data != null ? data.toString() : "", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    onRegister(-1, "", e);
                }
            }
        });
    }

    /**
     * Verify counterpart of prepareRegister, taking a list of user ids. A null or empty list
     * returns with no request and no callback. The returned session is kept in VERIFY_SESSION for
     * verify.
     */
    public void prepareVerify2(List<Integer> userIds, String groupId) {
        if (userIds == null || userIds.isEmpty()) {
            return;
        }

        JSONObject jsonBody = new JSONObject();
        try {
            JSONObject audioJson = new JSONObject();
            audioJson.put("audioType", "wav");
            audioJson.put("sampleRate", sampleRate);
            audioJson.put("channel", 1);
            audioJson.put("sampleBytes", 2);
            JSONArray userIdsJsonArray = new JSONArray();
            for (Integer userId : userIds) {
                userIdsJsonArray.put(userId);
            }
            jsonBody.put("requestId", null);
            jsonBody.put("users", userIdsJsonArray);
            jsonBody.put("audio", audioJson);
            jsonBody.put("groupId", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = String.format(baseUrl + PREPARE_VERIFY_PATH, OPCODE) + buildQueryParams("");
        HttpManager.getInstance().postJson(url, jsonBody.toString(), new HttpCallback() {
            @Override
            public void onFailure(HttpCall call, IOException e) {
                onPrepareVerify(-1, "", e);
            }

            @Override
            public void onResponse(HttpCall
                                           call, HttpResponse response) throws IOException {
                String msg = response.bodyString();
                Log.d("CloudVprintKernel", "prepareVerify onResponse: " + msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int state = jsonObject.getInt("state");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null)
                        VERIFY_SESSION = data.optString("session");
                    onPrepareVerify(state, data != null ? data.toString() : "", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    onPrepareVerify(-1, "", e);
                }
            }
        });
    }

    /**
     * Mirrors register using VERIFY_SESSION, so prepareVerify2 must have returned a session first.
     */
    public void verify(final String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        if (TextUtils.isEmpty(VERIFY_SESSION)) {
            RuntimeException e = new RuntimeException("call prepareVerify() first");
            onVerify(-1, "", e);
            return;
        }
        String url = String.format(baseUrl + VERIFY_PATH, VERIFY_SESSION, OPCODE) + buildQueryParams("");
        HttpManager.getInstance().postRaw(url, param, new HttpCallback() {
            @Override
            public void onFailure(HttpCall call, IOException e) {
                onVerify(-1, "", e);
            }

            @Override
            public void onResponse(HttpCall
                                           call, HttpResponse response) throws IOException {
                String msg = response.bodyString();
                Log.d("CloudVprintKernel", "verify onResponse: " + msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int state = jsonObject.getInt("state");
                    JSONObject data = jsonObject.optJSONObject("data");
                    onVerify(state, data != null ? data.toString() : "", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    onVerify(-1, "", e);
                }
            }
        });
    }

    /**
     * Removes a user through the session-based API. It needs no session, only the credential
     * suffix.
     */
    public void unregister(int userId, String groupId) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("requestId", null);
            jsonBody.put("userId", userId);
            jsonBody.put("groupId", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = String.format(baseUrl + UNREGISTER_PATH, OPCODE) + buildQueryParams("");
        HttpManager.getInstance().postJson(url, jsonBody.toString(), new HttpCallback() {
            @Override
            public void onFailure(HttpCall call, IOException e) {
                onUnregister(-1, "", e);
            }

            @Override
            public void onResponse(HttpCall
                                           call, HttpResponse response) throws IOException {
                String msg = response.bodyString();
                Log.d("CloudVprintKernel", "unregister onResponse: " + msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int state = jsonObject.getInt("state");
                    JSONObject data = jsonObject.optJSONObject("data");
                    onUnregister(state, data != null ? data.toString() : "", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    onUnregister(-1, "", e);
                }
            }
        });
    }


    /**
     * Single-request registration: uploads the audio file with params, with res choosing the path.
     * Status is read from errno instead of state, and results reach onRegister just as the
     * session-based ones do, so the listener cannot tell them apart by callback. The log shows
     * only the path, not the query with credentials.
     */
    public void registerV32(String params, String audioFilePath, String aliasKey) {
        String path = String.format(baseUrl + REGISTER_PATH_v3, res.getValue());
        String url = path + buildQueryParams(aliasKey);
        Log.d("CloudVprintKernel", "---registerV3() url = " + path + ",params = " + params + ",audioPath = " + audioFilePath);
        HttpManager.getInstance().uploadFile(url, params,
                audioFilePath,
                new HttpCallback() {
                    @Override
                    public void onFailure(HttpCall call, IOException e) {
                        onRegister(-1, "", e);
                    }

                    @Override
                    public void onResponse(HttpCall
                                                   call, HttpResponse response) throws IOException {
                        String msg = response.bodyString();
                        Log.d("CloudVprintKernel", "register onResponse: " + msg);
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            // errno is required here. If it is absent, getInt throws and the catch
                            // reports -1.
                            int state = jsonObject.getInt("errno");
                            JSONObject data = jsonObject.optJSONObject("data");
                            onRegister(state, data != null ? data.toString() : "", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onRegister(-1, "", e);
                        }
                    }
                });
    }


    /**
     * Same shape as registerV32 for verification. The aliasKey is appended only in auth mode, and
     * results go to onVerify.
     */
    public void verifyV32(String params, String audioFilePath, String aliasKey) {

        String path = String.format(baseUrl + VERIFY_PATH_v3, res.getValue());
        String url = path + buildQueryParams(aliasKey);
        Log.d("CloudVprintKernel", "---verifyV3() url = " + path + ",params = " + params + ",audioPath = " + audioFilePath);

        HttpManager.getInstance().uploadFile(url, params,
                audioFilePath,
                new HttpCallback() {
                    @Override
                    public void onFailure(HttpCall call, IOException e) {
                        onVerify(-1, "", e);
                    }

                    @Override
                    public void onResponse(HttpCall
                                                   call, HttpResponse response) throws IOException {
                        String msg = response.bodyString();
                        Log.d("CloudVprintKernel", "verify onResponse: " + msg);
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            int state = jsonObject.getInt("errno");
                            JSONObject data = jsonObject.optJSONObject("data");
                            onVerify(state, data != null ? data.toString() : "", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onVerify(-1, "", e);
                        }
                    }
                });
    }

    /**
     * Removal through the v3 path with a JSON body. Status comes from errno, as in the other v3
     * calls.
     */
    public void unregisterV32(String userId, String organization, String requestId) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userId", userId);
            jsonBody.put("organization", organization);
            jsonBody.put("requestId", requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String path = String.format(baseUrl + UNREGISTER_PATH_v3, res.getValue());
        String url = path + buildQueryParams("");
        Log.d("CloudVprintKernel", "---unregisterV3() url = " + path + ",params = " + jsonBody.toString());
        HttpManager.getInstance().postJson(url, jsonBody.toString(),
                new HttpCallback() {
                    @Override
                    public void onFailure(HttpCall call, IOException e) {
                        onUnregister(-1, "", e);
                    }

                    @Override
                    public void onResponse(HttpCall
                                                   call, HttpResponse response) throws IOException {
                        String msg = response.bodyString();
                        Log.d("CloudVprintKernel", "unregister onResponse: " + msg);
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            int state = jsonObject.getInt("errno");
                            JSONObject data = jsonObject.optJSONObject("data");
                            onUnregister(state, data != null ? data.toString() : "", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onUnregister(-1, "", e);
                        }
                    }
                });
    }
    
    /**
     * Clears the listener. Results already queued re-check it when they run, so any that run after
     * this are dropped.
     */
    public void removeListener() {
        this.listener = null;
    }

    /**
     * Each on method checks the listener twice. The first check skips the post when no one
     * listens. The second, on the main thread, covers removeListener running between post and
     * delivery.
     */
    @Override
    public void onInit(final int status, final String message) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInit(status, message);
                    }
                }
            });
        }
    }

    /**
     * Relays prepare-register results to the listener on the main thread, including the -1 failure
     * cases built in prepareRegister.
     */
    @Override
    public void onPrepareRegister(final int status, final String message, final Exception e) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPrepareRegister(status, message, e);
                    }
                }
            });
        }
    }

    /**
     * Shared by register and registerV32, so status may be a session-based state or a v3 errno.
     */
    @Override
    public void onRegister(final int status, final String message, final Exception e) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRegister(status, message, e);
                    }
                }
            });
        }
    }

    /**
     * Fed only by prepareVerify2, with the same -1 convention for transport and parse failures.
     */
    @Override
    public void onPrepareVerify(final int status, final String message, final Exception e) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPrepareVerify(status, message, e);
                    }
                }
            });
        }
    }

    /**
     * Shared by verify and verifyV32, with the same mix of status sources as onRegister.
     */
    @Override
    public void onVerify(final int status, final String message, final Exception e) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVerify(status, message, e);
                    }
                }
            });
        }
    }

    /**
     * Shared by both unregister calls, so status may come from state or from errno.
     */
    @Override
    public void onUnregister(final int status, final String message, final Exception e) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onUnregister(status, message, e);
                    }
                }
            });
        }
    }
}
