/*
 * Formats epoch milliseconds in the default time zone, building a new SimpleDateFormat on each
 * call.
 */
package pw.zalvitix.xftec.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/** 毫秒值 → "yyyy-MM-dd HH:mm:ss" */
	public static String milliseconds2String(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
	}
}
