package edu.cmu.casos.dataimport.table.header;

/**
 * A column header of a table: its position (ordinal) and its name.
 */
public class Header implements Comparable<Header> {
	/**
	 * Boxed so that compareTo can use Integer.compareTo. It is never null, because the
	 * constructors take an int.
	 */
	private final Integer ordinal;
	private final String name;

	public Header(int ordinal) {
		this(ordinal, null);
	}

	public Header(int ordinal, String name) {
		this.ordinal = ordinal;
		this.name = name;
	}

	public Integer getOrdinal() {
		return ordinal;
	}

	public String getName() {
		return name;
	}

	/**
	 * Headers are ordered by their position.
	 */
	@Override
	public int compareTo(Header header) {
		// Headers at the same position compare equal even when their names differ.
		return ordinal.compareTo(header.ordinal);
	}

	@Override
	public String toString() {
		// Null for a header made with only an ordinal.
		return name;
	}
}
