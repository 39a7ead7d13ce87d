/*
 * Reads the rows of a SQL query for the shared table-results base class. initialize runs the query
 * on a connection from the ConnectionManager and keeps the ResultSet. Each row is copied into
 * currentRow as strings, and the header row is built from the column labels in the metadata.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

import edu.cmu.casos.OraUI.mainview.DatabaseTool.controller.ConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TableResultsSql extends AbstractTableResults {
	private ConnectionManager connectionManager;
	private ResultSet resultSet;
	
	/**
	 * Runs the query only to read its column labels, then closes the result set and statement.
	 */
	public static String[] getHeaders(ConnectionManager connectionManager, String query) throws Exception
	{
		TableResultsSql table = new TableResultsSql(connectionManager);
		table.initialize(query);
		String[] headers = table.getHeadersAndAdvanceToFirstDataRow();
		table.close();
		return headers;
	}

	public TableResultsSql(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	@Override
	public void initialize(String query) throws Exception {
		// The Statement is not stored in a field; close reaches it later through the ResultSet.
		Connection connection = connectionManager.getConnection();
		Statement statement = connection.createStatement();
		resultSet = statement.executeQuery(query);
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	@Override
	protected boolean readNextRowIntoCurrentRow() throws Exception {
		boolean hasRows = resultSet.next();
		if (hasRows == false)
			return false;
		
		if (currentRow == null) {
			// The buffer is sized once from the column count and then reused for every row.
			currentRow = new String[resultSet.getMetaData().getColumnCount()];
		}
		
		for (int i = 0; i < currentRow.length; i++) {
			try {
				// JDBC columns are numbered from 1, so array slot i holds column i+1.
				currentRow[i] = resultSet.getString(i+1);
			} catch (SQLException e) {
				e.printStackTrace();
				// A column read failure is passed to the caller as an error.
				throw e;
			}			
		}
		
		return true;
	}

	@Override
	public String[] getHeadersAndAdvanceToFirstDataRow() throws Exception {
		int columns = getResultSet().getMetaData().getColumnCount();
		currentRow = new String[columns];
		for (int i = 0; i < columns; i++) {
			currentRow[i] = getResultSet().getMetaData().getColumnLabel(i+1);
		}
		cleanRow(currentRow);
		return currentRow;
	}

	@Override
	public void close() {
		try {
			// The statement is fetched before the result set is closed, because calling methods on
			// a closed ResultSet throws an SQLException.
			Statement statement = resultSet.getStatement();
			resultSet.close();
			if (statement != null) statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}		
	}

}
