/*
 * Creates, drops, renames and deletes rows in the document, node and edge tables that hold saved
 * meta-networks, all through one JDBC Connection that must be set before any other call. A
 * document row names a dataset and carries its generated documentID, and node and edge rows point
 * back to it through their own documentID column, stored as text. getDocumentId turns a dataset
 * name into that key for the other methods, and returns an empty string when no row matches. Table
 * creation swallows failures such as a table already existing, and shows a dialog only in verbose
 * mode.
 */
package edu.cmu.casos.ora.gui.mainview.database.controller;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

/**
 * Administrator has methods for creating and maintaining the database tables.
 */
public class Administrator {

	/**
	 * documentID is a SERIAL key assigned by the database, while the node and edge tables keep it
	 * as VARCHAR(32), so rows are matched by the id's text.
	 */
	static final String CREATE_DOCUMENT_TABLE = "CREATE TABLE document (documentID SERIAL PRIMARY KEY,name varchar(1024),type varchar(32))";
    static final String CREATE_NODE_TABLE = "CREATE TABLE node (nodeID VARCHAR(1024),nodeType VARCHAR(32) NOT NULL,serialID SERIAL PRIMARY KEY, documentID VARCHAR(32))";
    static final String CREATE_EDGE_TABLE = "CREATE TABLE edge (sourceID VARCHAR(1024),targetID VARCHAR(1024),sourceType VARCHAR(64),targetType VARCHAR(64),value VARCHAR(64),serialID SERIAL PRIMARY KEY,documentID VARCHAR(32),graph_name VARCHAR(1024))";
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
     * Tables are created in document, node, edge order, and each step catches its own
     * SQLException, so a table that already exists does not stop the remaining ones.
     */
    public void createTables()
    {
    	createDocumentTable();
    	createNodeTable();
    	createEdgeTable();
    }

    /**
     * A failing drop throws at once and leaves the later drops unrun.
     */
    public void deleteTables() throws SQLException
    {
    	Statement statement = connection.createStatement();
    	statement.execute("DROP TABLE IF EXISTS document");
    	statement.execute("DROP TABLE IF EXISTS node");
    	statement.execute("DROP TABLE IF EXISTS edge");
    }
    
    /**
     * Resolves the dataset name to its documentID, then removes the document row and every node
     * and edge row carrying that id.
     */
    public void deleteDataset(String datasetName) throws SQLException
    {
    	String dataseteId = getDocumentId(datasetName);
    	Statement statement = connection.createStatement();
    	statement.execute("DELETE FROM document WHERE documentID=" + dataseteId);
    	statement.execute("DELETE FROM node WHERE documentID=" + dataseteId);
    	statement.execute("DELETE FROM edge WHERE documentID=" + dataseteId);
    }
    
    /**
     * When newName already names a document, getDocumentId returns a non-empty id, a dialog is
     * shown and nothing is updated.
     */
    public void renameDataset(String oldName, String newName) throws SQLException
    {
    	String dataseteId = getDocumentId(oldName);
    	String existingDataseteId = getDocumentId(newName);
    	if (existingDataseteId.length() > 0)
    	{
    		JOptionPane.showMessageDialog(null, "Could not rename the dataset because a dataset of the same name already exists.");
    		return;
    	}
    	PreparedStatement statement = connection.prepareStatement("UPDATE document SET name=? WHERE documentID=" + dataseteId);
    	statement.setString(1, newName);
    	statement.execute();
    }
    
    /**
     * Returns the documentID of the first document row whose name equals the argument, or an empty
     * string when none match, so callers test length() > 0 to mean the name exists.
     */
    public String getDocumentId(String metaMatrixId) throws SQLException 
    {
    	String dataseteId = new String();
        String query = "SELECT documentID FROM document WHERE name=?";
        PreparedStatement statement = connection.prepareStatement(query);
        statement.setString(1, metaMatrixId);
    	ResultSet resultSet = statement.executeQuery();
    	if (resultSet.next())
    	{
    		dataseteId = resultSet.getString("documentID");
    	}
		return dataseteId;
	}

    private void createDocumentTable() {
        try {
            Statement statement = connection.createStatement();
            statement.execute(CREATE_DOCUMENT_TABLE);
        } catch (SQLException e) 
        {
			// Failures are reported only in verbose mode, so repeated calls stay silent when the
			// table already exists.
			if (isVerboseMode())
				JOptionPane.showMessageDialog(null, "Could not create Document table: " + e.toString());
        }
    }

    private void createNodeTable() {
        try {
            Statement statement = connection.createStatement();
            statement.execute(CREATE_NODE_TABLE);
        } catch (SQLException e) {
			if (isVerboseMode())
				JOptionPane.showMessageDialog(null, "Could not create Node table: " + e.toString());
        }
    }

    private void createEdgeTable() {
        try {
            Statement statement = connection.createStatement();
            statement.execute(CREATE_EDGE_TABLE);
        } catch (SQLException e) {
			if (isVerboseMode())
				JOptionPane.showMessageDialog(null, "Could not create Edge table: " + e.toString());
        }
    }

}
