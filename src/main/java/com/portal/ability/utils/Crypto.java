/*
 * Provides static AES-CBC encryption and decryption of strings with PKCS5 padding, using a key
 * from a native method. The key is Base64-decoded once when the class loads. encrypt returns
 * Base64 ciphertext and decrypt reverses it with the same fixed IV, so only output from encrypt
 * with this key decrypts correctly. Both methods return null on any failure.
 */
package com.portal.ability.utils;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    static {
        // Loads the native library that provides the API key.
        System.loadLibrary("native-lib");
    }

    protected final static String TAG = "com.portal.ability.utils.Crypto";
    /**
     * Runs after the static block because initializers execute in textual order, so the native
     * library is loaded before getAPIKey is called. The decoded key must be 16, 24 or 32 bytes, or
     * every init call throws.
     */
    protected static byte[] keyArray = Base64.decode(getAPIKey(), Base64.DEFAULT);


    public static String encrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            // AES-CBC needs a 16-byte IV; decrypt rebuilds exactly the same bytes, which is
            // required for round trips.
            byte[] iv = new byte[]{1, 2, 3, 4, 5, 6, 6, 5, 4, 3, 2, 1, 7, 7, 7, 7};
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyArray, "AES"), ivspec);
            // getBytes and the String constructor in decrypt both use the platform default
            // charset, so they must stay consistent with each other.
            byte[] encrypted = cipher.doFinal(value.getBytes());
            // Base64.DEFAULT inserts line breaks, and decode with DEFAULT in decrypt accepts them.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception ex) {
            System.out.println("[Exception]:" + ex.getMessage());
        }
        // Reached on any exception, including a null value, so callers must check for null.
        return null;
    }

    // Decrypting the Value
    public static String decrypt(String value) {

        try {
            Cipher cipher1 = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            byte[] iv1 = new byte[]{1, 2, 3, 4, 5, 6, 6, 5, 4, 3, 2, 1, 7, 7, 7, 7};
            IvParameterSpec ivspec1 = new IvParameterSpec(iv1);
            cipher1.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyArray, "AES"), ivspec1);
            byte[] encrypted1 = Base64.decode(value, Base64.DEFAULT);
            byte[] original = cipher1.doFinal(encrypted1);
            return new String(original);
        } catch (Exception ex) {
            Log.e("[Exception]:", String.valueOf(ex.getMessage()), ex);

        }
        return null;
    }

    /**
     * Implemented in native-lib; it must return Base64 text, since keyArray decodes it.
     */
    public static native String getAPIKey();
}
