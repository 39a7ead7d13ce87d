package edu.cmu.casos.dataimport.table.reader;

/**
 * The row and row index shared by the table readers.
 */
public abstract class AbstractTableReader implements ITableReader {
	/**
	 * new String() gives an instance that equals "" but is not the same object as the literal "".
	 */
	protected static final String EMPTY_STRING = new String();

	/**
	 * The first row is taken as headers unless this is set to false.
	 */
	private boolean hasHeaderRow = true;
	protected String[] currentRow;
	protected int rowIndex;

	@Override
	public boolean hasHeaderRow() {
		return hasHeaderRow;
	}

	@Override
	public void setHasHeaderRow(boolean hasHeaderRow) {
		this.hasHeaderRow = hasHeaderRow;
	}

	@Override
	public String[] getHeadersAndAdvanceToFirstDataRow() throws Exception {
		String[] headers = null;
		// Without a header row, the reader does not advance and stays before the first data row.
		// An empty table with a header row gives null.
		if (hasHeaderRow() && advance()) {
			headers = getRow();
		}
		// A copy, so the next row read into the row buffer cannot change the headers.
		return headers != null ? headers.clone() : null;
	}

	@Override
	public String[] getRow() {
		return currentRow;
	}

	@Override
	public int getRowIndex() {
		return rowIndex;
	}

	@Override
	public String getEmptyCellValue() {
		return EMPTY_STRING;
	}
}
