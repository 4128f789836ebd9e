package com.draroren.ag35.remotekey.qq.openid;

/**
 * The QQ Music OpenID handshake: a nonce encrypted with the app's key for QQ Music, and QQ Music's
 * encrypted, signed answer. The app's key pair and QQ Music's public key are not in this project,
 * so nothing can be encrypted, decrypted or verified: the handshake is always refused.
 */
public class OpenIDHelper {

    /** The nonce encrypted for QQ Music; without the app's key there is nothing to send (""). */
    public static String getEncryptString(String nonce) {
        return "";
    }

    /** QQ Music's answer decrypted; without the key it can't be read (null). */
    public static String decryptQQMEncryptString(String encryptString) {
        return null;
    }

    /** Whether QQ Music's sign over the nonce is valid; without its public key it is not. */
    public static boolean checkQMSign(String sign, String nonce) {
        return false;
    }
}
