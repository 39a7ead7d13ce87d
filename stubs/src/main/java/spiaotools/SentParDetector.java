// Stand-in for spiaotools.SentParDetector (sentence and paragraph splitter, not served): splits raw
// text into sentences with the JDK's BreakIterator.
package spiaotools;

import java.text.BreakIterator;

public class SentParDetector {

	/**
	 * Returns the text with its sentences marked up: mode 2 puts one sentence on each line.
	 */
	public String markupRawText(int mode, String text) {
		BreakIterator sentences = BreakIterator.getSentenceInstance();
		sentences.setText(text);
		StringBuilder sb = new StringBuilder();
		for (int start = sentences.first(), end = sentences.next(); end != BreakIterator.DONE; start = end, end = sentences.next()) {
			String sentence = text.substring(start, end).trim();
			if (sentence.length() > 0)
				sb.append(sb.length() > 0 ? "\n" : "").append(sentence);
		}
		return sb.toString();
	}
}
