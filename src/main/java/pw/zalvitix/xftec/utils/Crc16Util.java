/*
 * Computes a 16-bit CRC over bytes given as a hex string and returns it as four lowercase hex
 * digits, or null on a parsing error. getCrc16 chains hex decoding, the byte-wise CRC loop and two
 * padding helpers.
 */
package pw.zalvitix.xftec.utils;

public class Crc16Util {
    /**
     *传入16进制的字符串，返回CRC校验码
     *
     */
    public static String getCrc16(String hex) {
        try {
            byte[] bArr = hexStr2ByteArr(hex);
            String crc = Integer2HexStr(crc16(bArr, bArr.length));
            return addZeroString(crc, 2);
        } catch (Exception e) {
            return null;
        }

    }

    //CRC16计算
    private static int crc16(byte[] bytes, int len) {
        short crc = (short) 0xffff;
        int i;
        short temp;
        // Empty input returns -1, which getCrc16 renders as "ffffffff" because padding never
        // shortens a string.
        if ((null == bytes) || (len == 0))
            return -1;
        for (i = 0; i < len; i++) {
            temp = (short) (bytes[i] & (short) 0x00ff);
            // 高低字节交换后与当前字节异或
            crc = (short) ((short) (crc << 8 | ((short) ((crc & 0xFFFF) >>> 8))) ^ temp);
            temp = (short) (crc & 0x00ff);
            crc = (short) (crc ^ (short) (temp >>> 4));
            crc = (short) (crc ^ (short) ((short) (crc << 8) << 4));

            crc = (short) (crc ^ (short) (((short) ((crc & 0xff) << 4)) << 1));
        }
        return crc & 0x00ffff;
    }

    //传入16进制的字符串，返回多个字节的数组
    private static byte[] hexStr2ByteArr(String s) throws Exception {
        byte[] bArr = s.getBytes();
        byte[] bArr2 = new byte[bArr.length / 2];
        for (int i = 0; i < bArr.length; i += 2) {
            // With an odd-length string the last two-character slice runs past the end and throws,
            // so getCrc16 returns null.
            String sub = new String(bArr, i, 2);
            bArr2[i / 2] = (byte) Integer.parseInt(sub, 16);
        }
        return bArr2;
    }
    /**
     *将10进制的数值转换为16进制的字符串
     */
    private static String Integer2HexStr(int i) {
        String s = Integer.toHexString(i);
        if (s.length() == 1) {
            s = "0" + s;
        }
        return s;
    }
    //在左侧补0，使字符串长度为指定字节数的两倍
    private static String addZeroString(String s, int length) {
        // Pads to length*2 characters, so "a3" with length 2 becomes "00a3". Longer strings are
        // left unchanged.
        int zeroLen = length * 2;
        if (s.length() != zeroLen) {
            String zero = "";
            for (int i = 0; i < zeroLen - s.length(); i++) {
                zero = zero + "0";
            }
            s = zero + s;
        }
        return s;
    }
}
