/*
 * Hashes a byte array with MD5 and formats the 16 digest bytes as 32 hex characters.
 */
package pw.zalvitix.xftec.utils;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 小写十六进制的md5值，出错时返回null
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The 0xff mask keeps negative bytes to two digits, so -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
