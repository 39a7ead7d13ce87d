/*
 * Adds to the row cursor the running of a query and the reading of the current row's cells, by
 * column description, as text or as dates.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;

import java.text.DateFormat;
import java.util.Date;

public interface IQueryResults extends ITableResults
{
  public void create(TableScript.Query query) throws Exception;
  public String getAsString(TableScript.Column column) throws Exception;
  public Date getAsDate(TableScript.Column column, DateFormat dateParser) throws Exception;
  public TableScript.Query getQuery();
  public void setQuery(TableScript.Query query);

}
