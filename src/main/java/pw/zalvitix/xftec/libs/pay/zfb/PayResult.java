package pw.zalvitix.xftec.libs.pay.zfb;

/**
 * Alipay's raw answer, resultStatus={…};result={…};memo={…} (the parts in any order), taken apart.
 * resultStatus "9000" means paid, "8000" still being confirmed, "6001" cancelled by the user;
 * anything else failed. A part that is missing reads as null.
 */
public class PayResult {

	private static final String[] KEYS = {"resultStatus", "result", "memo"};

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		// A null answer leaves all three fields null.
		if (rawResult == null) {
			return;
		}
		resultStatus = valueOf(rawResult, "resultStatus");
		result = valueOf(rawResult, "result");
		memo = valueOf(rawResult, "memo");
	}

	/**
	 * The text between "key={" and the "}" that closes it: the last "}" before the next ";key={"
	 * of a known key, or before the end. Values may hold braces and semicolons of their own.
	 */
	private static String valueOf(String raw, String key) {
		int start = partStart(raw, key);
		if (start < 0) {
			return null;
		}
		// +2 skips the "={" after the key, e.g. "memo" found at 0 gives a value starting at 6.
		int valueStart = start + key.length() + 2;
		int partEnd = raw.length();
		for (String other : KEYS) {
			int next = raw.indexOf(";" + other + "={", valueStart);
			// A ";key={" only ends this part when a "}" stands right before it; otherwise it lies
			// inside the value.
			while (next >= 0 && next < partEnd && raw.charAt(next - 1) != '}') {
				next = raw.indexOf(";" + other + "={", next + 1);
			}
			if (next >= 0 && next < partEnd) {
				partEnd = next;
			}
		}
		// E.g. in "resultStatus={9000};memo={}" partEnd is 19 and the closing "}" is at 18, giving
		// "9000". With no "}" the value runs to partEnd.
		int close = raw.lastIndexOf('}', partEnd - 1);
		return close >= valueStart ? raw.substring(valueStart, close) : raw.substring(valueStart, partEnd);
	}

	/** Where "key={" begins as a part of its own (at the start, or right after a ";"). */
	private static int partStart(String raw, String key) {
		String prefix = key + "={";
		int at = raw.indexOf(prefix);
		// A match at 0 counts; elsewhere it must follow ";", which skips a longer key that ends
		// with this one.
		while (at > 0 && raw.charAt(at - 1) != ';') {
			at = raw.indexOf(prefix, at + 1);
		}
		return at;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
