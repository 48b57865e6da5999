package org.privivex.mine;

import java.util.Random;

/**
 * Random strings and numbers for generated keys, ids and constraint names.
 */
public class RandomUtil {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	private static final String DIGITS = "0123456789";

	private static final Random random = new Random();

	/**
	 * n random characters of [A-Za-z0-9]; the first is a letter, so the result is a valid
	 * identifier.
	 */
	public static String getRandomString(int n) {
		return getRandomString(n, false);
	}

	/**
	 * As getRandomString(n), in upper case when upperCase is true (the form in which Oracle keeps
	 * an unquoted name).
	 */
	public static String getRandomString(int n, boolean upperCase) {
		String letters = upperCase ? LETTERS.substring(0, 26) : LETTERS;
		String chars = letters + DIGITS;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			String from = i == 0 ? letters : chars;
			sb.append(from.charAt(random.nextInt(from.length())));
		}
		return sb.toString();
	}

	/**
	 * A random number of exactly n digits: the first is never 0.
	 */
	public static String getRandomIntNum(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? 1 + random.nextInt(9) : random.nextInt(10));
		}
		return sb.toString();
	}
}
