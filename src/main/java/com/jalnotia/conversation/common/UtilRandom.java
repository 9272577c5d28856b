/*
 * Returns random integers in an inclusive range. The getRandomIndex overloads call random and draw
 * again until the result differs from one, two or three excluded values. Every method returns 0 at
 * once when both bounds are 0.
 */
package com.jalnotia.conversation.common;

public class UtilRandom {
	/*****
	 * get random number
	 *
	 * @param exception
	 * @param minimum
	 * @param maximum
	 * @return
	 */
	public static int getRandomIndex(int exception, int minimum, int maximum) {

		if (minimum == 0 && maximum == 0) {
			return 0;
		}

		int random;
		do {
			// The range must hold at least one value other than the exception, or this loop never
			// ends; for example, min 3, max 3 with exception 3.
			random = random(minimum, maximum);
		}
		while (random == exception);

		return random;

	}

	public static int getRandomIndex(int exception1, int exception2,
			int minimum, int maximum) {

		if (minimum == 0 && maximum == 0) {
			return 0;
		}

		int random;
		do {
			random = random(minimum, maximum);
		}
		while (random == exception1 || random == exception2);

		return random;

	}

	public static int getRandomIndex(int exception1, int exception2,
			int exception3, int minimum, int maximum) {

		if (minimum == 0 && maximum == 0) {
			return 0;
		}

		int random;
		do {
			random = random(minimum, maximum);
		}
		while (random == exception1 || random == exception2
				|| random == exception3);

		return random;

	}

	public static int random(int minimum, int maximum) {

		if (minimum == 0 && maximum == 0) {
			return 0;
		}

		// Skips from 0 to 99 values of Math.random, the count taken from the current time in
		// milliseconds modulo 100, before the value that is used.
		for (int i = 0; i < System.currentTimeMillis() % 100; i++) {
			Math.random();
		}
		double time = Math.random();
		// Scales [0,1) onto the whole range; for example, min 2, max 5 and time 0.6 give 0.6*4+2 =
		// 4.4, which becomes 4.
		int ret = (int) (time * (maximum - minimum + 1) + minimum);
		if (ret > maximum) {
			ret = maximum;
		}
		if ((ret < minimum)) {
			ret = minimum;
		}
		return ret;
	}
}
