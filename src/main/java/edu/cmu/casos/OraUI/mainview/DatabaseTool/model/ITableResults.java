/*
 * A forward-only row cursor: optional header row, advance through rows, read the current row and
 * count, then close.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

public interface ITableResults
{
  public boolean hasHeaderRow();
  public void setHasHeaderRow(boolean hasHeaderRow);
  public String[] getHeadersAndAdvanceToFirstDataRow() throws Exception;
  public boolean advance() throws Exception;
  public String[] getRow();
  public int getRowCount();
  public void close();
}
