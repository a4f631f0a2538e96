/*
 * Formats a double with a fixed number of decimals.
 */
package cn.ixritia.mmi.online.framework.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DoubleUtil {

	/**
	 * 四舍五入保留scale位小数，如 12.5, 2 得到 "12.50"
	 */
	public static String praseDouble(double value, int scale) {
		// Going through String.valueOf avoids the binary expansion of the double: 2.675 rounds to
		// 2.68 here, while new BigDecimal(2.675) would give 2.67.
		return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}
}
