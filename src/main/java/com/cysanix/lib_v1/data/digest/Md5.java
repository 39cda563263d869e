/*
 * Computes MD5 digests of a byte array or of a file read in 8 KB chunks, rendered as lowercase
 * hex; any failure yields "" instead of an exception.
 */
package com.cysanix.lib_v1.data.digest;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 摘要，结果为小写十六进制字符串
 */
public class Md5 {

	public static String md5(byte[] data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return toHex(digest.digest(data));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 文件的 MD5；文件无法读取时返回 ""
	 */
	public static String md5_file(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (Exception e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking after the shift drops sign extension: byte 0xAB is -85, -85 >> 4 is -6, and
			// -6 & 0xf is 10, so the pair is "ab".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
