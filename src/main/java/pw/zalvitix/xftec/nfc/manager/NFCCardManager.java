/*
 * Wraps a card reader's LogicCard to read all card memory as hex, write blocks, check the password
 * and change it, and turns reader and APDU exceptions into numeric status codes. Callers get the
 * shared instance from getInstance. Each call to getInstance replaces the static card, so later
 * calls act on the card passed most recently. Hex strings go in and out through the two private
 * converters.
 */
package pw.zalvitix.xftec.nfc.manager;

import com.broadstar.nfccardsdk.LogicCard;
import com.broadstar.nfccardsdk.exception.APDUException;
import com.broadstar.nfccardsdk.exception.ReaderException;

import java.util.Locale;

public class NFCCardManager {
    private static NFCCardManager nfc=new NFCCardManager();
    private static LogicCard mLogicCard;
    private NFCCardManager(){}
    public static NFCCardManager getInstance(LogicCard logicCard){
        mLogicCard=logicCard;
        return nfc;
    }

    /**
     *读取卡内数据
     * @return 卡内数据，1--接触不良 2--读卡失败
     */
    public String readAllCard(){
        String result="2";
        try {
            // Two 128-byte reads fill a 256-byte buffer, and the result is 512 uppercase hex
            // characters. A block shorter than 128 bytes leaves trailing zeros.
            byte []  bytes=new byte[256];
            byte [] block1Bytes=mLogicCard.readBlock(0, 128);
            byte [] block2Bytes=mLogicCard.readBlock(128, 128);
            System.arraycopy(block1Bytes, 0, bytes, 0, block1Bytes.length);
            System.arraycopy( block2Bytes, 0, bytes, 128,  block2Bytes.length);
            result=bytesToHexString(bytes);
        } catch (ReaderException e){
            /*读卡异常*/
            result = "1";
        } catch (APDUException e) {
            /*读卡失败*/
            result="2";
        }
        return result;
    }

    /**
     * 写入卡内数据
     * @param blockNo
     * @param length
     * @param value
     * @return 状态 0--写入成功 3--写卡失败
     */
    public int writeCard(int blockNo,int length,String value){
        int result=3;
        try {
            // value is hex, two characters per byte, so "0A1B" writes two bytes. Both exception
            // types give 3.
            mLogicCard.writeBlock(blockNo, length,hexStringToBytes(value));
            result=0;
        } catch (ReaderException | APDUException e) {
            result=3;
        }
        return result;
    }

    /**
     * 密码验证
     * @param password
     * @return 0--密码正确 1--接触不良 2--读卡失败或密码错误
     */
    public int checkPW(String password){
        int result=2;
        try {
            mLogicCard.checkPW(hexStringToBytes(password));
            result=0;
        } catch (ReaderException e) {
            result=1;
        } catch (APDUException e) {
            result=2;
        }
        return result;
    }

    /**
     * 修改充值卡密码
     * @param newPW 新密码
     * @return 修改密码返回 0--改写密码成功 4--改密码写卡异常
     */
    public int changePW(String newPW){
        int result=4;
        try {
            // The new password bytes go through writeSecureBlock with the fixed arguments 1 and 3.
            // Either exception gives 4.
            mLogicCard.writeSecureBlock(1,3,hexStringToBytes(newPW));
            result=0;
        } catch (APDUException | ReaderException e) {
            result=4;
        }
        return result;
    }
    /**
     * 十六进制字符串转化为byte数组
     */
    private byte[] hexStringToBytes(String hexString) {
        // Odd-length input drops the last character, so "ABC" gives the single byte 0xAB. A
        // non-hex pair throws NumberFormatException, which the callers above do not catch.
        byte[] sourceBytes = new byte[hexString.length() / 2];
        for (int i = 0; i < sourceBytes.length; i++) {
            String hex = hexString.substring(i * 2, i * 2 + 2);
            sourceBytes[i] = (byte) Integer.parseInt(hex, 16);
        }
        return sourceBytes;
    }

    /**
     * byte数组转化为十六进制字符串
     * @param data
     */
    private static String bytesToHexString(byte[] data) {
        StringBuffer sb = new StringBuffer(data.length);
        String sTemp;
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF turns negative bytes positive, and the padding keeps two digits
            // per byte: 0x0A becomes "0A" and -1 becomes "FF".
            sTemp = Integer.toHexString(0xFF & data[i]);
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase(Locale.US));
        }
        return sb.toString();
    }
}
