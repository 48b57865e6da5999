package org.privivex.mine;

/**
 * Counts fixed-width sequences, such as folder names, in a list of characters that runs in
 * ascending character order, so that sorting the names sorts the sequence.
 */
public class SequenceGenerator {

	/**
	 * Digits then upper-case letters: names that stay apart on a file system that ignores case.
	 */
	public static final char[] numberListWindow = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private char[] numberList = "0123456789".toCharArray();

	private String current;

	private int width;

	public SequenceGenerator(String current, int width) {
		this.current = current;
		this.width = width;
	}

	public void setNumberList(char[] numberList) {
		this.numberList = numberList;
	}

	/**
	 * The value after the current one, of the same width, carrying from the right. Past the last
	 * value it throws SequenceGeneratorOverflowException.
	 */
	public String nextSequence() {
		String list = new String(numberList);
		StringBuilder padded = new StringBuilder(current);
		while (padded.length() < width) {
			padded.insert(0, numberList[0]);
		}
		char[] chars = padded.toString().toCharArray();
		for (int i = chars.length - 1; i >= 0; i--) {
			int index = list.indexOf(chars[i]);
			if (index < 0) {
				throw new IllegalArgumentException("'" + chars[i] + "' is not in the number list.");
			}
			if (index + 1 < numberList.length) {
				chars[i] = numberList[index + 1];
				current = new String(chars);
				return current;
			}
			chars[i] = numberList[0];
		}
		throw new SequenceGeneratorOverflowException("sequence '" + current + "' overflows " + width + " places.");
	}
}
