package com.norvatia.ml.wrapper.util;

public class MathUtils {

	/**
	 * Rounds half up to two decimals: 80.456 gives 80.46.
	 */
	public static double twoDecimalFormat(double value) {
		return Math.round(value * 100.0) / 100.0;
	}
}
