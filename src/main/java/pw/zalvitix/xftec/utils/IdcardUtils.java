/*
 * An 18-character number passes when the yyyyMMdd birth date at positions 6 to 13 parses and is
 * not in the future, and its last character equals the weighted-sum check code. A 15-digit number
 * needs only a valid birth date, read as yyMMdd in the 1900s.
 */
package pw.zalvitix.xftec.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号码校验：18位（出生日期与校验码）和15位（出生日期）
 */
public class IdcardUtils {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static boolean validateCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		// Trimming and upper-casing let a lowercase x check character match.
		String card = idCard.trim().toUpperCase(Locale.US);
		if (card.matches("\\d{17}[\\dX]")) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (card.charAt(i) - '0') * WEIGHTS[i];
			}
			// The sum modulo 11 indexes CHECK_CODES, so a remainder of 2 requires an X as the last
			// character.
			return isBirthday(card.substring(6, 14)) && CHECK_CODES.charAt(sum % 11) == card.charAt(17);
		}
		return card.matches("\\d{15}") && isBirthday("19" + card.substring(6, 12));
	}

	private static boolean isBirthday(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Non-lenient parsing rejects dates such as 19990230 instead of rolling them over into
		// March.
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			return !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
