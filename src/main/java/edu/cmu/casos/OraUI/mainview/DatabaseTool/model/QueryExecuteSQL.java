/*
 * Imports from SQL queries: runDynamic insists on a connection manager before running the shared
 * base import, and createTableResults hands that import one result set per query, built fresh or
 * reused when preset.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

import edu.cmu.casos.OraUI.mainview.DatabaseTool.controller.ConnectionManager;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;

/**
 * Executes a SQL string and stores the results in a {@link DynamicMetaNetwork}.
 */
public class QueryExecuteSQL extends QueryExecute 
{
	private ConnectionManager connectionManager;
	private QueryResultsSQL queryResultsSql;
	
	public void setQueryResults(QueryResultsSQL queryResultsSql)
	{ this.queryResultsSql = queryResultsSql; }
	
	/**
	 * Executes the request to import the data set.
	 * 
	 * @throws Exception
	 */
	@Override
	public void runDynamic() throws Exception
	{
		// Checked before super.runDynamic, so a missing connection fails before any output network
		// is built.
		if (connectionManager == null)
			throw new Exception("No connection manager has been set.");
		
		super.runDynamic();
	}
	@Override
	public IQueryResults createTableResults(TableScript.Query query) throws Exception 
	{
		// A results object set through setQueryResults serves every query in the script; only its
		// query is swapped each time.
		if (queryResultsSql == null)
		{
			IQueryResults queryResultsSql;
			queryResultsSql = new QueryResultsSQL(connectionManager);
			queryResultsSql.create(query);
			return queryResultsSql;
		}
		else
		{
			queryResultsSql.setQuery(query);
			return queryResultsSql;
		}
	}
	
	public ConnectionManager getConnectionManager()
	{ return connectionManager; }
	
	public void setConnectionManager(ConnectionManager connectionManager)
	{ this.connectionManager = connectionManager; }

}
