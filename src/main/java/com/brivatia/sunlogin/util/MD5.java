/*
 * Computes MD5 digests as 32-character lowercase hex strings from a byte array, a string or a
 * file. Byte input is formatted inside getMD5, while files are read in 1024-byte chunks and
 * formatted by byte2HexString; both use the digits table. Errors yield null, and an empty or null
 * string yields "".
 */
package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class MD5 {
	public static final char[] digits = "0123456789abcdef".toCharArray();

	public static String getMD5(byte[] data) {
		String dest = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(data);
			byte[] digest = md5.digest();
			char[] out = new char[2 * 16];
			for (int i = 0; i < 16; i++) {
				// Masking gives a value from 0 to 255, so b >>> 4 selects the high nibble. For
				// example, byte -1 becomes 255, which prints as "ff".
				int b = digest[i] & 0xff;
				out[i * 2] = digits[b >>> 4];
				out[i * 2 + 1] = digits[b & 0xf];
			}
			dest = new String(out);
		} catch (Exception e) {
		}
		// Exceptions are swallowed, so null here means the digest failed.
		return dest;
	}

	public static String string2Md5(String string) {
		// Null or empty input returns "" rather than the hash of zero bytes. The bytes come from
		// the platform default charset.
		return TextUtils.isEmpty(string) ? "" : getMD5(string.getBytes());
	}

	/**
	 * 计算指定文件的md5值
	 * 
	 * @param filepath
	 *            文件地址+文件名称
	 * @return 返回文件的md5值 ,null表示读取文件错误
	 */
	public static String md5sum(String filepath) {
		File file = new File(filepath);
		return md5sum(file);
	}

	public static String md5sum(File file) {

		FileInputStream in = null;
		try {
			int len;
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			// Returns null on any exception, including a missing file. The stream is closed in
			// finally on both paths.
			return byte2HexString(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private static String byte2HexString(byte[] buf) {
		char hexBuf[] = new char[buf.length * 2];
		int count = 0;
		for (int i = 0; i < buf.length; i++) {
			byte b = buf[i];

			// The shift applies before the mask. For byte -91 (0xa5), the sign-extended shift
			// masked to 4 bits gives 10 ('a'), and the low nibble gives '5'.
			hexBuf[count++] = digits[b >>> 4 & 0xf];
			hexBuf[count++] = digits[b & 0xf];
		}
		return new String(hexBuf);
	}

}
