/*
 * Removes marked character ranges from a text and returns the rest. initialize sets the text and
 * clears old ranges and output. addSection records half-open [begin, end) ranges, and parse copies
 * the gaps between them. A second parse needs a fresh initialize, since only initialize empties
 * the buffer.
 */
package edu.cmu.casos.dataimport.twitter;

import java.util.Arrays;

public class SectionParser {
	private int[] beginSection = new int[100];
	private int[] endSection = new int[100];
	private int sectionCount = 0;
	private String text;
	private StringBuffer stringBuffer = new StringBuffer();

	public void initialize(String sourceText) {
		sectionCount = 0;
		stringBuffer.setLength(0);
		text = sourceText;
	}
	/**
	 * Holds at most 100 ranges per initialize; a 101st call throws ArrayIndexOutOfBoundsException.
	 */
	public void addSection(int beginIndex, int endIndex) {
		beginSection[sectionCount] = beginIndex;
		endSection[sectionCount] = endIndex;
		++sectionCount;
	}
	/**
	 * With the sample text, ranges 9-15 and 38-47 drop "#okay " and "#hashtag ", giving "Whatever
	 * you think is best lol. Call today."
	 */
	public String parse() {
		if (sectionCount == 0) {
			return text;
		}

		sortSections();

		copy(0, beginSection[0]);
		for (int i = 1; i < sectionCount; i++) {
			copy(endSection[i-1], beginSection[i]);
		}
		copy(endSection[sectionCount-1], text.length());

		return stringBuffer.toString();
	}
	/**
	 * Begins and ends are sorted independently, so the nth smallest begin pairs with the nth
	 * smallest end.
	 */
	private void sortSections() {
		Arrays.sort(beginSection, 0, sectionCount);
		Arrays.sort(endSection, 0, sectionCount);
	}
	private void copy(int beginIndex, int endIndex) {
		for (int i = beginIndex; i < endIndex; i++) {
			stringBuffer.append(text.charAt(i));
		}
	}
	public static void main(String[] args) {
		final String text = "Whatever #okay you think is best lol. #hashtag Call today.";
		SectionParser parser = new SectionParser();
		parser.initialize(text);
		parser.addSection(9, 15);
		parser.addSection(38, 47);
		String value = parser.parse();
		System.out.println(value);
		System.out.println("Done.");
	}
}
