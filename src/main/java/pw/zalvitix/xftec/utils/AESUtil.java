/*
 * Encrypts and decrypts strings. Each call hashes a passphrase with MD5 and splits the 32 hex
 * characters into an AES key and a CBC IV, then either encrypts to one-line Base64 or decrypts
 * from Base64. Errors are swallowed: encrypt then returns "ERROR" and decrypt returns its initial
 * value.
 */
package pw.zalvitix.xftec.utils;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    public static String encrypt(String src, String key) {
        String encryptString="ERROR";
        try {
            // 把秘钥弄成两部分，一部分用来当AES的秘钥，另一部分当做向量
            key = md5("No. 100 Sample Street Demo Tower 1A @ company.example : " + key);
            // Each hex character is one ASCII byte. The first 16 characters give a 128-bit AES
            // key, and the last 16 give the 16-byte IV that AES/CBC needs.
            String keyStr = key.substring(0, 16);
            String ivStr = key.substring(16);

            Key keySpec = new SecretKeySpec(keyStr.getBytes(), "AES");
            AlgorithmParameterSpec iv = new IvParameterSpec(ivStr.getBytes());

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE ,keySpec, iv);
            byte[] result = cipher.doFinal(src.getBytes());
            encryptString = Base64.encodeToString(result, Base64.DEFAULT);
            // Base64.DEFAULT inserts line breaks, and removing them keeps the ciphertext on one
            // line.
            encryptString=encryptString.replaceAll("\r|\n","");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptString;
    }

    public static String decrypt(String key, String encString) {
        String decryptString = "";
        try {
            // 把秘钥弄成两部分，一部分用来当AES的秘钥，另一部分当做向量
            key = md5(key);
            String keyStr = key.substring(0, 16);
            String ivStr = key.substring(16);

            Key keySpec = new SecretKeySpec(keyStr.getBytes("UTF-8"), "AES");
            AlgorithmParameterSpec iv = new IvParameterSpec(ivStr.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            // encString must be Base64 of the ciphertext. Bad padding or a wrong key throws inside
            // doFinal and is caught.
            byte[] decodeBytes = Base64.decode(encString, Base64.DEFAULT);
            byte[] re=cipher.doFinal(decodeBytes);
            decryptString = new String(re);
            decryptString=decryptString.replaceAll("\r|\n","");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptString;
    }

    /**
     * 对字符串md5加密
     *
     * @param str
     * @return 小写十六进制的md5值，出错时返回空字符串
     */
    public static String md5(String str) {
        byte[] digest;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes("UTF-8"));
            digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking maps bytes to 0–255, and single-digit values get a leading zero so the
                // digest is always 32 characters; 0x0F gives "0f".
                if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                    sb.append("0").append(
                            Integer.toHexString(0xFF & digest[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & digest[i]));
                }
            }
            return sb.toString().toLowerCase(Locale.getDefault());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
