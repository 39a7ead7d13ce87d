/*
 * Holds query results whose rows come from a SQL query run through the given ConnectionManager.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

import edu.cmu.casos.OraUI.mainview.DatabaseTool.controller.ConnectionManager;

public class QueryResultsSQL extends AbstractQueryResults<TableResultsSql> {

	public QueryResultsSQL(ConnectionManager connectionManager) {
		super(new TableResultsSql(connectionManager));
	}

}
