package com.pelnoren.audiobook.app.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption with an explicit IV; same cipher as AESUtils (AES/CBC/NoPadding, Base64 input).
 */
public class AESUtil {
    private static final String CipherMode = "AES/CBC/NoPadding";

    /**
     * Decodes base64Data and decrypts it with key and iv. The zero bytes that fill the last
     * block are dropped. Returns null on any failure.
     */
    public static String decryptBase642String(String base64Data, String key, String iv) {
        if (base64Data == null || key == null || iv == null) {
            return null;
        }
        try {
            byte[] encrypted = Base64.decode(base64Data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(CipherMode);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
            byte[] data = cipher.doFinal(encrypted);
            int end = data.length;
            while (end > 0 && data[end - 1] == 0) {
                end--;
            }
            return new String(data, 0, end, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
