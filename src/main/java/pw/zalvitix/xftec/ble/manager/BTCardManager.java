/*
 * Reads, writes and checks passwords on a card through a blecardsdk LogicCard, converting between
 * hex strings and bytes. A single shared instance works on a static card that each getInstance
 * call replaces, so getInstance must be called with the card before any operation. Reader and APDU
 * exceptions are caught and turned into status values instead of reaching the caller.
 */
package pw.zalvitix.xftec.ble.manager;

import com.broadstar.blecardsdk.LogicCard;
import com.broadstar.blecardsdk.exception.APDUException;
import com.broadstar.blecardsdk.exception.ReaderException;

import java.util.Locale;

public class BTCardManager {
    private static LogicCard mLogicCard;
    private static BTCardManager instance = new BTCardManager();

    private BTCardManager() {}

    /**
     * Replaces the card for every holder of the singleton, including code that got the instance
     * from an earlier call.
     */
    public static BTCardManager getInstance(LogicCard logicCard) {
        mLogicCard = logicCard;
        return instance;
    }

    /**
     * 直接获取卡中数据，并解析为16进制字符串
     */
    public String readAllCard() {
        // Stays "2" when an APDUException is thrown and becomes "1" on a ReaderException. On
        // success the 256-byte buffer always yields 512 hex characters.
        String data = "2";
        try {
            byte[] readData = new byte[256];
            byte[] data1 = mLogicCard.readBlock(0, 128);
            byte[] data2 = mLogicCard.readBlock(128, 128);
            // A block shorter than 128 bytes leaves zero bytes in the buffer, which show up as
            // "00" in the result.
            System.arraycopy(data1, 0, readData, 0, data1.length);
            System.arraycopy(data2, 0, readData, 128, data2.length);
            data = bytesToHexString(readData);
        } catch (ReaderException e) {
            data = "1";
        } catch (APDUException e) {
        }
        return data;
    }

    public int writeCard(int blockAddr, int dataLen, String data) {
        // 0 on success, 3 when either exception is thrown.
        int result = 3;
        try {
            // A NumberFormatException from text that is not hex is not caught here and reaches the
            // caller.
            mLogicCard.writeBlock(blockAddr, dataLen, hexStringToBytes(data));
            result = 0;
        } catch (ReaderException e) {
        } catch (APDUException e) {
        }
        return result;
    }

    public int checkPW(String passWord) {
        // 0 on success, 1 on a ReaderException, 2 on an APDUException.
        int result = 2;
        try {
            mLogicCard.checkPW(hexStringToBytes(passWord));
            result = 0;
        } catch (ReaderException e) {
            result = 1;
        } catch (APDUException e) {
        }
        return result;
    }

    public int changePW(String passWord) {
        // 0 on success, 4 when either exception is thrown.
        int result = 4;
        try {
            mLogicCard.writeSecureBlock(1, 3, hexStringToBytes(passWord));
            result = 0;
        } catch (APDUException e) {
        } catch (ReaderException e) {
        }
        return result;
    }


    /**
     * 16进制串转byte[]
     */
    private byte[] hexStringToBytes(String hexString) {
        // Two characters per byte, so "0AFF" gives {0x0A, 0xFF}. Integer division drops a trailing
        // odd character, and null input throws.
        byte[] data = new byte[hexString.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // parseInt of "FF" gives 255, and the byte cast wraps it to -1.
            data[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * byte[]转换为16制串
     *
     * @param bytes 待转换字节数组
     * @return String
     */
    private static String bytesToHexString(byte[] bytes) {
        // The capacity is one char per byte although the result needs two; the buffer grows as
        // needed.
        StringBuffer md5str = new StringBuffer(bytes.length);
        int digital;
        for (byte mByte : bytes) {
            digital = mByte;
            // Maps signed bytes onto 0 to 255, so -1 becomes 255 and prints as "FF".
            if (digital < 0) {
                digital += 256;
            }
            // Pads single digits, so 10 prints as "0A" and each byte always takes two characters.
            if (digital < 16) {
                md5str.append(0);
            }
            md5str.append(Integer.toHexString(digital).toUpperCase(Locale.US));// 转换成16进制表示
        }
        return md5str.toString();
    }

}
