/*
 * Each public operation converts its double operands with decimal(), computes in BigDecimal and
 * converts the result back to double. The BigDecimal overloads of add and sub take one operand
 * that is already converted.
 */
package pw.zalvitix.xftec.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的加减乘除：double 先按十进制字符串转成 BigDecimal 再算
 */
public class Arith {

	/** 除法默认保留的小数位数 */
	private static final int DIV_SCALE = 10;

	public static double add(double v1, double v2) {
		return add(decimal(v1), v2);
	}

	public static double add(BigDecimal v1, double v2) {
		return v1.add(decimal(v2)).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return sub(v1, decimal(v2));
	}

	public static double sub(double v1, BigDecimal v2) {
		return decimal(v1).subtract(v2).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return decimal(v1).multiply(decimal(v2)).doubleValue();
	}

	/** 四舍五入到 10 位小数 */
	public static double div(double v1, double v2) {
		// A zero divisor makes BigDecimal.divide throw ArithmeticException. For example, div(1, 3)
		// gives 0.3333333333.
		return decimal(v1).divide(decimal(v2), DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
	}

	private static BigDecimal decimal(double v) {
		// Double.toString gives the shortest decimal that round-trips, so 0.1 is held as exactly
		// 0.1; add(0.1, 0.2) therefore returns 0.3.
		return new BigDecimal(Double.toString(v));
	}
}
