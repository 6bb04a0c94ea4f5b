/*
 * Provides static helpers between hex strings, byte arrays and ints. Hex is parsed with
 * Integer.parseInt in radix 16, so characters that are not hex throw NumberFormatException.
 */
package pw.zalvitix.xftec.utils;

import java.util.Locale;

/**
 * 十六进制字符串、字节数组与整数之间的转换
 */
public class CodeFormat {

	/** "0A1B" → {0x0A, 0x1B} */
	public static byte[] hexStr2ByteArr(String hex) {
		// An odd-length input loses its last character, because length / 2 rounds down.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/** 每个字节两位大写十六进制，无分隔 */
	public static String byteArr2HexStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte into its unsigned value, so (byte) 0x80
			// prints as "80".
			sb.append(String.format(Locale.US, "%02X", b & 0xff));
		}
		return sb.toString();
	}

	public static int hexStr2Int(String hex) {
		return Integer.parseInt(hex, 16);
	}

	/** 一个字节长度：两位大写十六进制，如 128 → "80" */
	public static String Integer2HexStr(int value) {
		// Values above 255 print with more than two digits; for example, 256 gives "100".
		return String.format(Locale.US, "%02X", value);
	}

	/** 高位-低位转换：按字节倒序，如 "3412" → "1234" */
	public static String hexHigh2Low(String hex) {
		StringBuilder sb = new StringBuilder();
		// Walks the pairs from last to first, so an odd-length input loses its first character:
		// "ABC" gives "BC".
		for (int i = hex.length() - 2; i >= 0; i -= 2) {
			sb.append(hex, i, i + 2);
		}
		return sb.toString();
	}
}
