/*
 * Decodes a Base64 string whose first 16 bytes are a CBC initialization vector and whose remaining
 * bytes are AES ciphertext, then decrypts it with the given key. It returns the plaintext as a
 * string, and every failure along the way comes back as null.
 */
package com.pelnoren.audiobook.app.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    /**
     * With no padding, the bytes after the IV must form whole 16-byte blocks, and no fill bytes
     * are stripped from the decrypted result.
     */
    private static final String CipherMode = "AES/CBC/NoPadding"; /* AES的加密方式为CBC模式，补位方式为NOPadding */

    /* 将base64字符串解码 */
    public static byte[] getFromBase64(String hex) {
        byte[] result = null;
        if (hex != null) {
            try {
                result = Base64.decode(hex.getBytes(), Base64.DEFAULT);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /* 将byte数组base64加密 */
    public static byte[] getEnBase64(byte[] by) {
        byte[] result = null;
        if (by != null) {
            try {
                result = Base64.encode(by, Base64.DEFAULT);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static String desEncrypt(String encryData, String secretKey) {
        String decryString = null;
        try {
            byte[] decryBase64 = getFromBase64(encryData);
            if (decryBase64 != null) {
                byte[] iv = new byte[16];
                // Input shorter than 16 bytes makes this length negative; the exception is caught
                // below and null is returned.
                byte[] metedata = new byte[decryBase64.length - 16];
                for (int i = 0; i < decryBase64.length; i++) {
                    // 前16个字节是iv
                    if (i < 16) {
                        iv[i] = decryBase64[i];
                    } else {
                        // 后面的是数据
                        metedata[i - 16] = decryBase64[i];
                    }
                }

                final Cipher cipher = Cipher.getInstance(CipherMode);

                // The key bytes use the platform default charset and must total 16, 24 or 32 bytes
                // for AES, or init throws and null is returned.
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey.getBytes(), "AES"), new IvParameterSpec(iv));
                byte[] data = cipher.doFinal(metedata);
                decryString = new String(data);
            }
        } catch (Exception e) {

        }
        return decryString;
    }
}
