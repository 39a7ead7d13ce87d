package edu.cmu.casos.parser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads tables from a JDBC database. inputFilePath is the JDBC URL (the tableset's InputFile);
 * the optional tableset fields UserId and Password log in. Each table's "sql" field is its query,
 * and every result row becomes a row of that table.
 */
public class formatSQL extends CasosParserFormatInAssembly
{
	/**
	 * JDBC URL handed to DriverManager in open.
	 */
	String inputFilePath = "";
	Connection conn = null;
	ResultSet rs = null;

	public void open() throws Exception
	{
		conn = DriverManager.getConnection(inputFilePath, tableset.getFld("UserId"), tableset.getFld("Password"));
	}

	public void close()
	{
		try {
			// close can run after a failed open, so conn may still be null.
			if (conn != null) conn.close();
		} catch (SQLException e) {
			System.out.println("formatSQL.close(): " + e);
		}
	}

	/** The query for a table's command string; "" when there is none. */
	public String getInx(String cmdStr)
	{
		// A blank or whitespace-only command counts as no query.
		return cmdStr == null ? "" : cmdStr.trim();
	}

	public void query_raw(String sql)
	{
		try {
			rs = conn.createStatement().executeQuery(sql);
		} catch (SQLException e) {
			System.out.println("SQL exception sql:[" + sql + "]: " + e);
		}
	}

	public void loadTable(String cmdStr, DataStoreBaseTable rt)
	{
		String sql = getInx(cmdStr);
		// A table with no query stays empty and no statement runs.
		if (sql.equals("")) return;
		query_raw(sql);
		try {
			// JDBC columns count from 1: column i goes to row[i - 1], so a 3-column result fills
			// row[0..2].
			int numCols = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				String[] row = new String[numCols];
				// An SQL NULL gives a null cell.
				for (int i = 1; i <= numCols; i++) row[i - 1] = rs.getString(i);
				rt.addRow(row, true);
			}
		} catch (Exception e) {
			System.out.println("SQL exception sql:[" + sql + "]: " + e);
		}
	}
}
