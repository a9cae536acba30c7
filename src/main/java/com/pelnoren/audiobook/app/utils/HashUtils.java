/*
 * MD5 and SHA-1 helpers that return lowercase hex strings. The MD5 file and string methods share
 * one instance-level hex table and return "" on any failure, while the static sha1String has its
 * own table and returns null.
 */
package com.pelnoren.audiobook.app.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash算法
 * <p>
 * <p>
 */
public class HashUtils {


	/**
	 * Lowercase digits, so results compare equal only to lowercase hex.
	 */
	private final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	private String toHexString(byte[] mBytes) {
		StringBuilder sb = new StringBuilder(mBytes.length * 2);
		for (byte mByte : mBytes) {
			// Masks the high nibble before shifting to avoid sign extension. For example, byte
			// 0xAB becomes int 0xFFFFFFAB, masking gives 0xA0, the shift gives 10, which is 'a',
			// and the low nibble gives 'b'.
			sb.append(HEX_DIGITS[(mByte & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[mByte & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * @param file
	 * @return
	 * @Description: 计算文件MD5
	 */
	public String md5File(File file) {
		// Null, missing and directory inputs give "" rather than an exception.
		if (file == null || !file.exists() || file.isDirectory()) {
			return "";
		}
		String result = "";

		InputStream bis = null;
		byte[] buffer = new byte[10240];
		int len;
		try {
			bis = new FileInputStream(file);
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Reads in 10 KB chunks until read returns -1. Any exception leaves the result as "".
			while ((len = bis.read(buffer)) > 0) {
				md.update(buffer, 0, len);
			}
			bis.close();
			result = toHexString(md.digest());
		} catch (Exception e) {

		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}

		return result;

	}

	/**
	 * @param path
	 * @return
	 * @Description: 计算文件MD5
	 */
	public String md5File(String path) {
		// A null or empty path gives "", matching the File overload.
		if (!TextUtils.isEmpty(path)) {
			File file = null;
			try {
				file = new File(path);
			} catch (Exception e) {
				return "";
			}
			return md5File(file);
		}
		return "";
	}

	/**
	 * @param target
	 * @return
	 * @Description: 计算字符串MD5
	 */
	public String md5String(String target) {
		if (target == null) {
			return "";
		}
		String result = "";
		// Encodes with the platform default charset, so non-ASCII input can hash differently
		// across devices.
		byte[] bytes = target.getBytes();
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			result = toHexString(md.digest());
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	/**
	 * @param md5 file
	 * @return
	 * @Description: 校验MD5码
	 */
	public boolean md5FileCheck(String md5, File file) {
		// The comparison is case-sensitive against lowercase hex, so an uppercase expected value
		// never matches.
		if (TextUtils.isEmpty(md5) || file == null || !file.exists()) {
			return false;
		}
		return TextUtils.equals(md5File(file), md5);
	}

	public static String sha1String(String target) {
		// Null or empty input gives null, unlike md5String, which gives "".
		if (target == null || target.length() == 0) {
			return null;
		}

		final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
				'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
			messageDigest.update(target.getBytes());
			byte[] sha1Bytes = messageDigest.digest();
			char str[] = new char[sha1Bytes.length * 2];
			int k = 0;
			for (byte sha1Byte : sha1Bytes) {
				// >>> binds tighter than &, so this is (b >>> 4) & 0xf, and the mask removes the
				// sign bits.
				str[k++] = HEX_DIGITS[sha1Byte >>> 4 & 0xf];
				str[k++] = HEX_DIGITS[sha1Byte & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
		}
		return null;
	}
}
