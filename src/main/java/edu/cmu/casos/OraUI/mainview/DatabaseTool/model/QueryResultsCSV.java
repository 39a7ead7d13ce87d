package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

/**
 * Stores data from a CSV file query.
 */
public class QueryResultsCSV  extends AbstractQueryResults<TableResultsCsv> implements IQueryResults 
{
	public QueryResultsCSV() 
	{ 
		super(new TableResultsCsv()); 
	}
	
	public void setDelimiter(char delimiter) 
	{ 
		// Passed to the underlying table results, so it must be set before create.
		getTableResults().setDelimiter(delimiter);
	}

}
