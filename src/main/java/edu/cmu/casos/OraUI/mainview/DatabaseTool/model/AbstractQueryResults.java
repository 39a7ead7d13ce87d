package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a table reader and adds column lookup by header name or index, including underscore-joined
 * multi-column values.
 */
public abstract class AbstractQueryResults<T extends AbstractTableResults> implements IQueryResults
{
  protected final T tableResults;
  protected TableScript.Query query;
  protected Map<String, Integer> columnNameToColumnIndexMap;

  public AbstractQueryResults(T tableResults) {
    this.tableResults = tableResults;
  }

  public void create(TableScript.Query query) throws Exception {
    this.query = query;
    // The query must be set before reading, and the header row is consumed here, so the first
    // advance() after create gives the second data line.
    tableResults.initialize(query.queryString);

    String[] headers = tableResults.getHeadersAndAdvanceToFirstDataRow();
    // With no header row the name map stays null, and lookups by label will then fail.
    if (headers != null) {
      this.populateColumnIndexMap(headers);
    }
  }

  public T getTableResults() {
    return tableResults;
  }

  public TableScript.Query getQuery() {
    return this.query;
  }

  public void setQuery(TableScript.Query query) {
    this.query = query;
  }

  public boolean hasHeaderRow() {
    return this.tableResults.hasHeaderRow();
  }

  public void setHasHeaderRow(boolean hasHeaderRow) {
    this.tableResults.setHasHeaderRow(hasHeaderRow);
  }

  public String[] getHeadersAndAdvanceToFirstDataRow() throws Exception {
    return tableResults.getHeadersAndAdvanceToFirstDataRow();
  }

  public boolean advance() throws Exception {
    return this.tableResults.advance();
  }

  public int getRowCount() {
    return this.tableResults.getRowCount();
  }

  public String[] getRow() {
    return this.tableResults.getRow();
  }

  public void close() {
    this.tableResults.close();
  }

  /**
   * Returns the data from a column in the table. The column description can refer to a column by index or name. If the column is described
   * as a merged list, then the field will be a concatenation of the values from all the columns in the list.
   *
   * @param column
   *          The object describing a column.
   * @return The data from the table cell specified as a String.
   */
  public String getAsString(TableScript.Column column) throws Exception {
    if (getRow() == null) {
      throw new Exception("There is no current row.");
    }

    String value = null;

    if (column.indexList != null) {
      value = this.getMultiColumnData(column);
    } else {
      value = this.getSingleColumnData(column);
    }

    return value;
  }

  public Date getAsDate(TableScript.Column column, DateFormat dateParser) throws Exception {
    try {
      // Any read or parse failure, including a null value, is swallowed and reported as null.
      return dateParser.parse(getAsString(column));
    } catch (Exception e) {
      // values that cannot be parsed yield null
    }
    return null;
  }

  private void populateColumnIndexMap(String[] headers) throws Exception {
    if (headers == null) {
      throw new Exception("Cannot populate header index map without a header row.");
    }
    this.columnNameToColumnIndexMap = new HashMap<String, Integer>();
    // Sized by the current row, which right after the header read is the header row itself.
    for (int i = 0; i < this.getRow().length; i++) {
      this.columnNameToColumnIndexMap.put(headers[i], i);
    }
  }

  /**
   * Gets the value in a specific column.
   *
   * @param column
   *          The column that specified the cell which contains the data.
   * @return The String value of the data in the cell specified by the column argument.
   */
  private String getSingleColumnData(TableScript.Column column) {
    int columnIndex = -1;
    if (column.label != null && !column.label.isEmpty()) {
      // Unboxing throws NullPointerException when the label is not a known header.
      columnIndex = this.columnNameToColumnIndexMap.get(column.label);
    } else {
      columnIndex = column.index;
    }
    // An out-of-range index returns null instead of throwing.
    if (columnIndex >= 0 && columnIndex < this.getRow().length) {
      return this.getRow()[columnIndex];
    }
    return null;
  }

  /**
   * Creates a String representing the concatenation of the column values in a specific order.
   *
   * @param column
   *          The object describing the list of columns to concatenate.
   * @return A concatenation of column values, joined by an underscore.
   * @throws Exception
   */
  private String getMultiColumnData(TableScript.Column column) throws Exception {
    String multiData = new String();

    if (column.indexList != null) {
      for (Integer index : column.indexList) {
        // Each part is read as a single-index column; a null part would throw on isEmpty(). Empty
        // parts add no separator, so "a", "", "b" gives "a_b".
        String value = this.getAsString(new TableScript.Column(index.intValue()));
        if (!multiData.isEmpty() && !value.isEmpty()) {
          multiData += "_";
        }
        multiData += value;
      }
    }

    return multiData;
  }
}
