package edu.cmu.casos.automap;

/**
 * One line of a concept list with its frequency; sorts highest frequency first.
 */
public class Entry implements Comparable<Entry> {

	private String line;
	private int freq;

	public Entry(String line, int freqCol) {
		this.line = line;
		String value = freqCol < 0 ? null : CSVUtils.getColumn(line, freqCol);
		// Without a frequency column or field the frequency is 0; a field that is no integer
		// throws NumberFormatException.
		this.freq = value == null ? 0 : Integer.parseInt(value.trim());
	}

	public String getLine() {
		return line;
	}

	public int getFreq() {
		return freq;
	}

	public int compareTo(Entry o) {
		// Reversed operands sort higher frequencies first.
		return o.freq - freq;
	}
}
