/*
 * Uses one shared Random for random booleans and bounded integers.
 */
package cn.ixritia.mmi.online.framework.util;

import java.util.Random;

public class RandomUtil {

	private static final Random random = new Random();

	public static boolean randomBoool() {
		return random.nextBoolean();
	}

	/** [0, n) */
	public static int randomInt(int n) {
		// n must be positive, or nextInt throws IllegalArgumentException; randomInt(3) returns 0,
		// 1 or 2.
		return random.nextInt(n);
	}
}
