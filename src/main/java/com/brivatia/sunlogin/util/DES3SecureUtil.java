/*
 * Encrypts and decrypts strings with Triple DES (DESede) and Base64, using a 24-byte key built
 * from a caller string plus additionKey. The one-argument overloads use the class constant priKey,
 * the two-argument ones a caller key, so both sides must use the same string.
 */
package com.brivatia.sunlogin.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对象双方都持有固定的私钥和加密算法
 */
public class DES3SecureUtil {
    private static final String Algorithm = "DESede";
    private static final String priKey = "PLACEHOLDER_3DES_KEY";
    private static final String additionKey = "PLACEHOLDER_PRIVATE_KEY";

    /**
     * Copies the first 24 bytes of the string MD5.getMD5 returns; that string must encode to at
     * least 24 bytes or the loop throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] build3DesKey(String keyStr) {
        byte[] key = new byte[24];    //声明一个24位的字节数组，默认里面都是0
        byte[] md5Hex = MD5.getMD5((keyStr + additionKey).getBytes()).getBytes();

        for (int i = 0; i < key.length; i++) {
            key[i] = md5Hex[i];
        }
        return key;
    }

    /**
     * 3des加密
     */
    public static String encode3Des(String priKey, String data) throws Exception {
        byte[] key = build3DesKey(priKey);
        byte[] plainData = data.getBytes();

        SecretKeySpec keySpec = new SecretKeySpec(key, Algorithm);//生成密钥
        // With no mode or padding named, the provider's default transformation for DESede applies,
        // and the other side must match it.
        Cipher cipher = Cipher.getInstance(Algorithm);//实例化负责加密

        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        byte[] encryptData = cipher.doFinal(plainData);

        return Base64.encodeToString(encryptData, 0);

    }

    /**
     * 3des解密
     */
    public static String decode3Des(String priKey, String data) throws Exception {

        byte[] key = build3DesKey(priKey);
        byte[] encryptData = Base64.decode(data, 0);

        SecretKeySpec keySpec = new SecretKeySpec(key, Algorithm);//生成密钥
        Cipher cipher = Cipher.getInstance(Algorithm);//实例化负责解密
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        byte[] decryptData = cipher.doFinal(encryptData);

        // Uses the platform default charset, the same as data.getBytes() in encode3Des.
        return new String(decryptData);

    }

    /**
     * 3des加密
     */
    public static String encode3Des(String data) throws Exception {
        return encode3Des(priKey, data);
    }

    /**
     * 3des解密
     */
    public static String decode3Des(String data) throws Exception {
        return decode3Des(priKey, data);
    }
}
