/*
 * Wraps Android's Base64 so that string and byte conversions return null instead of throwing. It
 * also adds a regex test for padded standard Base64, a test for characters in U+4E00–U+9FA5, and a
 * pair of in-place XOR chaining methods that undo each other.
 */
package com.pelnoren.audiobook.app.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base64 编码解码工具类
 */
public class Base64Utils {

    /**
     * Base64 加密
     * @param data
     * @return
     */
    public static String encode(String data){
        // A null data throws on getBytes, and the empty catch turns that into a null result; each
        // encode and decode below handles null input the same way.
        String result = null;
        try {
            // 10: 不换行且 URL 安全
            result = Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), 10);
        } catch (Exception e) {
        }
        return result;
    }

    public static byte[] encodeToBytes(String data){
        return encodeToBytes(data, 10);
    }
    /**
     * flags go straight to Base64.encode, so the caller picks wrapping, padding and alphabet; the
     * one-argument form passes 10.
     */
    public static byte[] encodeToBytes(String data, int flags) {
        byte[] result = null;
        try {
            result = Base64.encode(data.getBytes(Charset.forName("UTF-8")), flags);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Base64 加密
     * @param data
     * @return
     */
    public static String encode(byte[] data){
        String result = null;
        try {
            // Flag 0 is Base64.DEFAULT, which pads and breaks long output into lines; the bytes
            // become a String in the platform default charset.
            result = new String(Base64.encode(data, 0));
        } catch (Exception e) {
        }
        return result;
    }

    public static String decode(String data){
        String result = null;
        try {
            // Malformed input makes Base64.decode throw IllegalArgumentException, which is caught
            // here so the method returns null.
            result = new String(Base64.decode(data, 0));
        } catch (Exception e) {
        }
        return result;
    }

    public static String decode(byte[] data){
        String result = null;
        try {
            result = new String(Base64.decode(data, 0));
        } catch (Exception e) {
        }
        return result;
    }

    public static String decode(byte[] data, int flags){
        String result = null;
        try {
            result = new String(Base64.decode(data, flags));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 验证是否是base64标准
     * @param str
     */
    public static boolean isBase64Regular(String str){
        // The text must be a non-empty multiple of four characters from the standard alphabet,
        // with at most two '=' in the last group. Line breaks, URL-safe '-' or '_', and an empty
        // string all fail, and a null str throws from matcher().
        String regx = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
        Pattern pRegx=Pattern.compile(regx);
        return pRegx.matcher(str).matches();
    }

    /**
     * 验证是否是中文
     * @param str
     */
    public static boolean isChinese(String str){
        // find() succeeds if even one character in the range appears anywhere, so mixed text
        // returns true.
        String regx = "[\\u4e00-\\u9fa5]+";
        Pattern pRegx = Pattern.compile(regx);
        Matcher matcher = pRegx.matcher(str);
        if(matcher.find())
            return true;
        else
            return false;
    }

    public static byte[] encrypt(byte [] buffer){
        if(buffer == null)
            return null;
        int length = buffer.length;
        // Each byte is XORed with the previous output byte, starting from 0x12, and the same array
        // is returned. For {0x01, 0x02}: 0x01^0x12 = 0x13, then 0x02^0x13 = 0x11, giving {0x13,
        // 0x11}.
        byte pre = 0x12;
        for(int i = 0; i<length;i++){
            buffer[i] ^= pre;
            pre = buffer[i];
        }
        return buffer;
    }

    public static byte[] decrypt(byte [] buffer)  throws ArrayIndexOutOfBoundsException {
        if(buffer == null)
            return null;
        // The loop runs from the end so that buffer[i-1] still holds its encrypted value when it
        // is used. {0x13, 0x11} gives 0x11^0x13 = 0x02, then 0x13^0x12 = 0x01. An empty array
        // reaches buffer[0] and throws the declared exception.
        for(int i=buffer.length-1;i>0;i--)
            buffer[i] ^= buffer[i-1];
        buffer[0] ^=0x12;
        return buffer;
    }
}
