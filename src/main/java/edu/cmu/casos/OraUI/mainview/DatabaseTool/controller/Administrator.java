package edu.cmu.casos.OraUI.mainview.DatabaseTool.controller;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

/**
 * This class provides administration operations to a database. This class can
 * be used to perform the following operations:
 * 
 * <ul>
 * <li>Create and delete the database tables used by ORA.
 * <li>Delete stored datasets.
 * <li>Rename stored datasets.
 * </ul>
 */
public class Administrator
{
	/**
	 * The document table's generated documentID is the key that node and edge rows point to, but
	 * those rows store it as VARCHAR(32), so the link is by text and not a declared foreign key.
	 */
	static final String CREATE_DOCUMENT_TABLE = "CREATE TABLE document (documentID SERIAL PRIMARY KEY,"
	    + "name varchar(1024)," + "type varchar(32))";
	static final String CREATE_NODE_TABLE = "CREATE TABLE node (nodeID VARCHAR(1024),"
	    + "nodeType VARCHAR(32) NOT NULL," + "serialID SERIAL PRIMARY KEY, documentID VARCHAR(32))";
	static final String CREATE_EDGE_TABLE = "CREATE TABLE edge (sourceID VARCHAR(1024),"
	    + "targetID VARCHAR(1024)," + "sourceType VARCHAR(64)," + "targetType VARCHAR(64),"
	    + "value VARCHAR(64)," + "serialID SERIAL PRIMARY KEY," + "documentID VARCHAR(32),"
	    + "graph_name VARCHAR(1024))";

	private Connection connection;
	private boolean verboseMode = false;

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public boolean isVerboseMode() {
		return verboseMode;
	}

	public void setVerboseMode(boolean verboseMode) {
		this.verboseMode = verboseMode;
	}

	/**
	 * Creates all tables used by ORA.
	 * 
	 */
	public void createTables() {
		// Each create step catches its own SQLException, so one table that already exists does not
		// stop the others from being attempted.
		createDocumentTable();
		createNodeTable();
		createEdgeTable();
	}

	/**
	 * Deletes all tables used by ORA.
	 * 
	 */
	public void deleteTables() throws SQLException {
		// The three drops run in order on one statement; an SQLException from any of them stops
		// the rest and is passed to the caller.
		Statement statement = this.connection.createStatement();

		// delete all tables created when the export occured
		statement.execute("DROP TABLE IF EXISTS document");
		statement.execute("DROP TABLE IF EXISTS node");
		statement.execute("DROP TABLE IF EXISTS edge");
	}

	/**
	 * Deletes the dataset with the specified name.
	 * 
	 * @param documentName
	 *          The name of the dataset to delete.
	 */
	public void deleteDataset(String documentName) throws SQLException {
		// look up the id of the document
		String documentID = this.getDocumentId(documentName);

		// remove from the document, node and edge tables
		Statement statement = this.connection.createStatement();
		// The id is pasted into the SQL text unquoted; when the name is not found it is the empty
		// string and the statement ends in "documentID=".
		statement.execute("DELETE FROM document WHERE documentID=" + documentID);
		statement.execute("DELETE FROM node WHERE documentID=" + documentID);
		statement.execute("DELETE FROM edge WHERE documentID=" + documentID);
	}

	/**
	 * Renames a dataset within this database table.
	 * 
	 * @param original
	 *          the original name of the dataset.
	 * @param replacement
	 *          the new name of the dataset.
	 * @throws SQLException
	 */
	public void renameDataset(String original, String replacement) throws SQLException {
		// look up the id of the document
		String documentID = this.getDocumentId(original);

		// check if the replacement document already exists
		String replacementID = this.getDocumentId(replacement);

		// replacement names MUST not exist previously
		if (replacementID.length() > 0) {
			JOptionPane.showMessageDialog(null,
			    "Could not rename the dataset because a dataset of the same name already exists.");
		} else {
			// change the name field with the new name
			PreparedStatement statement = this.connection.prepareStatement("UPDATE document SET name=?"
			    + " WHERE documentID=" + documentID);
			statement.setString(1, replacement);
			statement.execute();
		}
	}

	/**
	 * Returns the documentID of the first row with this name as a string, or the empty string when
	 * no row matches; callers test length() > 0 to mean "exists".
	 */
	public String getDocumentId(String documentName) throws SQLException {
		String results = new String();

		// check if the document specified exists
		String getDocumentIDQuery = "SELECT documentID" + " FROM document" + " WHERE name=?";
		PreparedStatement statement = this.connection.prepareStatement(getDocumentIDQuery);
		statement.setString(1, documentName);
		ResultSet queryResults = statement.executeQuery();

		// get the id
		if (queryResults.next()) {
			results = queryResults.getString("documentID");
		}

		return results;
	}

	private void createDocumentTable() {
		try {
		    Statement statement = this.connection.createStatement();
			statement.execute(CREATE_DOCUMENT_TABLE);
		} catch (SQLException e) {
			// Failures are silent unless verbose mode is on, which lets createTables run
			// repeatedly against tables that already exist.
			if (this.isVerboseMode())
				JOptionPane.showMessageDialog(null, "Could not create Document table: " + e.toString());
		}
	}

	private void createNodeTable() {
		try {
			Statement statement = this.connection.createStatement();
			statement.execute(CREATE_NODE_TABLE);
		} catch (SQLException e) {
			if (this.isVerboseMode()) 
				JOptionPane.showMessageDialog(null, "Could not create Node table: " + e.toString());
		}
	}

	private void createEdgeTable() {
		try {
			Statement statement = this.connection.createStatement();
			statement.execute(CREATE_EDGE_TABLE);
		} catch (SQLException e) {
			if (this.isVerboseMode()) {
				JOptionPane.showMessageDialog(null,
				    "Could not create Edge table: " + e.toString());
			}
		}
	}
}
