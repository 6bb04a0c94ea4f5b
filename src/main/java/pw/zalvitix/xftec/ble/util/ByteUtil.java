/*
 * Turns byte arrays into hex text, two digits per byte with no separator, in lower or upper case.
 */
package pw.zalvitix.xftec.ble.util;

/**
 * 蓝牙读卡器用的字节/十六进制转换：每个字节两位，无分隔
 */
public class ByteUtil {

	private static final char[] LOWER = "0123456789abcdef".toCharArray();
	private static final char[] UPPER = "0123456789ABCDEF".toCharArray();

	/** {0x0A, (byte) 0xFF} → "0aff"（小写）；null → "" */
	public static String bytesToHexString(byte[] bytes) {
		return toHex(bytes, LOWER);
	}

	/** {0x0A, (byte) 0xFF} → "0AFF"（大写）；null → "" */
	public static String byteArr2HexStr(byte[] bytes) {
		return toHex(bytes, UPPER);
	}

	private static String toHex(byte[] bytes, char[] digits) {
		if (bytes == null) {
			return "";
		}
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask undoes sign extension: (byte) 0xFF >> 4 is -1, and -1 & 0x0F gives 15, the
			// digit f.
			out[i * 2] = digits[(bytes[i] >> 4) & 0x0F];
			out[i * 2 + 1] = digits[bytes[i] & 0x0F];
		}
		return new String(out);
	}
}
