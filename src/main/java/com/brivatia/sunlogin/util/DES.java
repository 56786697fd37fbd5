/*
 * Encrypts and decrypts UTF-8 strings with single DES in ECB mode with PKCS5 padding, passing
 * ciphertext as Base64 text. The constructor derives the key once from a fixed string through
 * setKey, which picks a derivation by Android API level, and both directions share that key field.
 * Failures return "", except non-padding errors during encryption, which are rethrown; a padding
 * error on API 17 and above wipes a whole preferences file through CleanConfig.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DES {

    /**
     * Null until setKey succeeds; if derivation throws, it keeps its previous value and cipher
     * init fails later.
     */
    private Key key;
    private Context m_context;

    public DES(Context context) {
        m_context = context;
        setKey("PLACEHOLDER_PRIVATE_KEY");
    }

    /**
     * Each branch turns keystr into a key by a different method, so the same string need not give
     * the same key across API levels.
     */
    public void setKey(String keystr) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                KeySpec keySpec = null;

                // 盐值保持全0
                byte[] salt = new byte[8];

                new SecureRandom();

                // 根据密码生成SecretKey
                int iterations = 1000;
                // 64 bits gives 8 encoded bytes, the key size SecretKeySpec needs for DES.
                int keyLength = 64;
                keySpec = new PBEKeySpec(keystr.toCharArray(), salt, iterations, keyLength);
                byte[] encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keySpec).getEncoded();

                key = new SecretKeySpec(encoded, "DES");
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // A SHA1PRNG from the "Crypto" provider seeded with the key bytes, so KeyGenerator
                // draws its key from that seeded stream.
                SecureRandom random = SecureRandom.getInstance("SHA1PRNG","Crypto");
                random.setSeed(keystr.getBytes());
                KeyGenerator kgen = KeyGenerator.getInstance("DES");
                kgen.init(random);
                key = kgen.generateKey();

            } else {
                KeyGenerator kgen = KeyGenerator.getInstance("DES");
                kgen.init(new SecureRandom(keystr.getBytes()));
                key = kgen.generateKey();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Padding makes the ciphertext a multiple of 8 bytes before Base64: a 5-byte input encrypts to
     * 8 bytes, an 8-byte input to 16.
     */
    public String getEncString(String str) {
        String ret = "";
        try {
            byte[] data = str.getBytes(StandardCharsets.UTF_8);
            byte[] encData = getEncCode(data);
            ret = Base64.encodeToString(encData, 0, encData.length, 0);
        } catch (BadPaddingException e) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                CleanConfig();
            }else{
                Log.e("DES", "Exception in getEncString: " + e);
            }
        } catch (Exception e) {
            throw new RuntimeException("Exception in getEncString: " + e);
        }
        return ret;
    }

    /**
     * Unlike encryption, every failure here is logged or handled and "" is returned, including a
     * null key.
     */
    public String getDecString(String base64) {
        String ret = "";
        try {
            byte[] encData = Base64.decode(base64, 0);
            byte[] data = getDecCode(encData);
            ret = new String(data, "UTF8");
        } catch (BadPaddingException e) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                CleanConfig();
            }else{
                Log.e("DES", "Exception in getDecString: " + e);
            }
        } catch (Exception e) {
            Log.e("DES", "Exception in getDecString: " + e);
        }
        return ret;
    }

    private byte[] getEncCode(byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    private byte[] getDecCode(byte[] encData) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(encData);
    }

    private void CleanConfig() {
        Log.w("DES", "Got bad padding exception in android 4.2 and above, so clean config");

        // clear followed by commit removes every entry in that file synchronously, not only the
        // value that failed to decrypt.
        SharedPreferences pref = m_context.getSharedPreferences("__ORAY_!@#328x8xed3__", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        if (edit != null) {
            edit.clear();
            edit.commit();
        }
    }

}
