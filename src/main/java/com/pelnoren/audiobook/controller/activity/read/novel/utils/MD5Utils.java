/*
 * Turns a string into its MD5 digest written as lowercase hex, either the full 32-character form
 * or its middle 16 characters.
 */
package com.pelnoren.audiobook.controller.activity.read.novel.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    public static String strToMd5By32(String str) {
        String md5_32 = null;
        try {
            //1.得到MessageDigest对象
            MessageDigest instance = MessageDigest.getInstance("MD5");
            //2.计算md5函数
            instance.update(str.getBytes());
            //3.digest()返回16字节的md5 hash值, 逐字节转化为16进制字符串, 不足两位的用"0"补上
            byte[] digest = instance.digest();
            StringBuffer sb = new StringBuffer();
            for (byte b : digest) {
                // Masking turns the signed byte into 0 to 255, so -1 becomes 255 and prints as
                // "ff" instead of a negative value.
                int v = b & 0xFF;
                if (v < 16) {//当某个字节的16进制表示不足两位时，补一个0
                    sb.append(0);
                }
                String str16 = Integer.toHexString(v);
                sb.append(str16);
            }
            md5_32 = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If the MD5 algorithm is unavailable, null is returned.
            return md5_32;
        }
        return md5_32;
    }

    public static String strToMd5By16(String str) {
        String md5_32 = strToMd5By32(str);
        String md5_16 = md5_32;
        if (md5_32 != null) {
            // Keeps characters 8 to 23 of the 32, which gives 16 hex digits; a null digest passes
            // through as null.
            md5_16 = md5_32.substring(8, 24);
        }
        return md5_16;
    }

}
