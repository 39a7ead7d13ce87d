package edu.cmu.casos.dataimport.table.reader;

/**
 * A forward-only reader of the rows of a table; getRow holds the current row after advance.
 */
public interface ITableReader extends AutoCloseable {

	/**
	 * Opens the table (a filename, or a query for a database table).
	 */
	void initialize(String filename) throws Exception;

	boolean hasHeaderRow();

	/**
	 * Must be set before getHeadersAndAdvanceToFirstDataRow, which reads it.
	 */
	void setHasHeaderRow(boolean hasHeaderRow);

	/**
	 * Returns a copy of the header row (null when the table has no header row).
	 */
	String[] getHeadersAndAdvanceToFirstDataRow() throws Exception;

	boolean advance() throws Exception;

	/**
	 * Null until the first successful advance.
	 */
	String[] getRow();

	int getRowIndex();

	String getEmptyCellValue();

	/**
	 * Declared without checked exceptions, so try-with-resources does not force callers to catch
	 * Exception.
	 */
	@Override
	void close();
}
