/*
 * Applies the Luhn check to a string of 12 to 19 digits and returns false for null or any other
 * input.
 */
package pw.zalvitix.xftec.utils;

/**
 * 银行卡号校验（Luhn 校验位）
 */
public class BankCardUtils {

	public static boolean checkBankCard(String cardNo) {
		if (cardNo == null || !cardNo.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = cardNo.length() - 1, n = 0; i >= 0; i--, n++) {
			int digit = cardNo.charAt(i) - '0';
			// Every second digit counted from the right is doubled, less 9 when above 9; for
			// example, 7 becomes 14 and then 5.
			if (n % 2 == 1) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}
}
