/*
 * Base for forward-only readers of tabular results: a subclass fills currentRow in
 * readNextRowIntoCurrentRow, and advance counts and cleans each row it reads. A header row is
 * expected unless setHasHeaderRow(false) is called, and getHeadersAndAdvanceToFirstDataRow
 * consumes that first row as headers.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

public abstract class AbstractTableResults implements ITableResults
{
  protected static final String EMPTY_STRING = new String();

  private boolean hasHeaderRow;
  private int rowCount;
  protected String[] currentRow;

  public AbstractTableResults() {
    this.hasHeaderRow = true;
    this.rowCount = 0;
  }

  /**
   * Prepares the results of a query so that rows can be read.
   *
   * @param queryString
   *          The query that produces the table.
   */
  public abstract void initialize(String queryString) throws Exception;

  public boolean advance() throws Exception {
    boolean readSuccess = this.readNextRowIntoCurrentRow();

    if (readSuccess) {
      ++this.rowCount;
      this.cleanRow(this.currentRow);
    }
    // A row with zero or one cells makes advance return false even though it was read, counted and
    // cleaned, so callers stop at it as if the data had ended.
    return (readSuccess && this.currentRow != null && this.currentRow.length > 1);
  }

  public String[] getHeadersAndAdvanceToFirstDataRow() throws Exception {
    String[] headers = null;
    if (this.hasHeaderRow()) {
      if (advance()) {
        headers = this.getRow();
      }
    }
    // The copy keeps the returned headers from changing if a subclass reuses or alters the
    // currentRow array on later reads.
    return headers != null ? headers.clone() : null;
  }

  public int getRowCount() {
    return this.rowCount;
  }

  public String[] getRow() {
    return this.currentRow;
  }

  public boolean hasHeaderRow() {
    return this.hasHeaderRow;
  }

  public void setHasHeaderRow(boolean hasHeaderRow) {
    this.hasHeaderRow = hasHeaderRow;
  }

  protected abstract boolean readNextRowIntoCurrentRow() throws Exception;

  protected void cleanRow(String[] row) {
    for (int i = 0; i < row.length; ++i) {
      if (row[i] == null) {
        row[i] = EMPTY_STRING;
      } else {
        // Runs of non-ASCII characters are removed before trimming, so " café " becomes "caf";
        // null cells become the shared empty string instead.
        row[i] = row[i].replaceAll("\\P{ASCII}+", "");
        row[i] = row[i].trim();
      }
    }
  }
}
