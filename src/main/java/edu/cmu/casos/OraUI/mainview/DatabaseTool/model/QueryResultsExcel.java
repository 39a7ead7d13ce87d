package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;

import java.text.DateFormat;
import java.util.Date;

/**
 * Stores data from a Excel file query.
 */
public class QueryResultsExcel  extends AbstractQueryResults<TableResultsExcel> 
{
	public QueryResultsExcel() 
	{ 
		super(new TableResultsExcel()); 
	}
	
	 /**
     * Returns the data as a {@link Date}. The data is first parsed with the 
     * given {@link DateFormat}; if that yields no date, it is parsed as an 
     * Excel date value.
     *  
     * @param column query definition of the column name and format for the text. 
     * @param format to parse the text into a date. 
     * @return the converted date from the field.
     * @throws Exception 
     */
	@Override
    public Date getAsDate(TableScript.Column column, DateFormat format) throws Exception
    {
    	// The text is parsed with the format first. Only a null result falls back to reading the
    	// same cell as an Excel date value.
    	Date date = super.getAsDate(column, format);
    	if (date == null)
    		date = TableResultsFactory.parseExcelData(super.getAsString(column));
    	return date;
    }

}
