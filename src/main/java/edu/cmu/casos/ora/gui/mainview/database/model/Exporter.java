/*
 * Writes meta-networks into the document, node and edge tables. Each meta-network gets a new
 * document row, then one node row per node and one edge row per edge, all tagged with that row's
 * documentID. setConnection must be called first because it also hands the connection to the
 * Administrator used for table creation and id lookup. exportMetaMatrices runs the writes on a
 * background thread while a progress dialog is shown, and exportMetaMatrix removes a partial
 * export when an insert fails.
 */
package edu.cmu.casos.ora.gui.mainview.database.model;

import edu.cmu.casos.gui.worker.UI_ProgressMonitor;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.database.controller.Administrator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JOptionPane;

/**
 * Exporter saves meta-networks to the database.
 */
public class Exporter {

	OraController oraController = null;
	Connection connection;
	Administrator administrator = new Administrator();

	public Exporter(OraController oraController)
	{
		this.oraController = oraController;
	}

    public Connection getConnection() {
        return connection;
    }

    /**
     * Keeps this class and its Administrator on the same connection, so id lookups see the rows
     * inserted here.
     */
    public void setConnection(Connection connection) {
        this.connection = connection;
        administrator.setConnection(connection);
    }

    /**
     * Tables are created before the worker starts; if they already exist, createTables fails
     * quietly unless verbose mode is on. The progress maximum for each meta-network is nodes +
     * edges + 1, so 10 nodes and 25 edges give 36, and each inserted row advances the bar by one.
     */
    public void exportMetaMatrices(final List<MetaMatrix> metaMatrixList)
	{
		administrator.createTables();
		try 
		{
			final UI_ProgressMonitor progressMonitor = new UI_ProgressMonitor(oraController.getOraFrame(), "Exporting dataset...", "Running...", 0, 0);
			Thread thread = new Thread()
			{
				public void run()
				{
					int progressMax;
					for (MetaMatrix metaMatrix: metaMatrixList) 
					{
						try
						{
							progressMax = metaMatrix.getNodeCount() + metaMatrix.getEdgeCount() + 1;					
							progressMonitor.setMaximum(progressMax);
							progressMonitor.setProgress(0);
							progressMonitor.setNote("Exporting dataset " + metaMatrix.toString());
							// An SQL failure is reported and skips only this meta-network, and the
							// loop goes on to the next one.
							exportMetaMatrix(metaMatrix, progressMonitor);		
						} catch (SQLException e) 
						{
							e.printStackTrace();
							JOptionPane.showMessageDialog(null, "Error: " + e.toString());
						}
					}
					progressMonitor.close();
				}
			};
			thread.start();
			// The worker is started before the dialog is shown, and the worker closes the dialog
			// itself once the loop ends.
			progressMonitor.setVisible(true);							
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(null, "Error: " + e.toString());
		}
	}

	/**
	 * A name already present in the document table aborts with a dialog and writes nothing.
	 * Otherwise the document row is inserted first so that its generated id can tag every node and
	 * edge. If any node or edge insert throws, deleteDocument removes the rows written so far and
	 * the exception is rethrown to the worker loop.
	 */
	protected void exportMetaMatrix(MetaMatrix metaMatrix, UI_ProgressMonitor progressMonitor) throws SQLException 
	{
		String matrixName = metaMatrix.getId();
		String existingDocumentId = administrator.getDocumentId(matrixName);
		if (existingDocumentId.length() > 0)
		{
    		JOptionPane.showMessageDialog(null, "Could not export because a dataset of the same name already exists.");
    		return;
		}
		
		String documentId = insertDocument(matrixName);
		try
		{
			insertNodes(metaMatrix, documentId, progressMonitor);
			insertEdges(metaMatrix, documentId, progressMonitor);
		}
		catch (SQLException e)
		{
			deleteDocument(matrixName, documentId);
			throw e;
		}
	}

	/**
	 * Deletes edges and nodes by id, then the document by name; its own errors are only printed,
	 * so the caller still rethrows the original insert failure.
	 */
	private void deleteDocument(String matrixName, String documentId)
	{
		try (PreparedStatement edges = connection.prepareStatement("DELETE FROM edge WHERE documentID = ?");
				PreparedStatement nodes = connection.prepareStatement("DELETE FROM node WHERE documentID = ?");
				PreparedStatement document = connection.prepareStatement("DELETE FROM document WHERE name = ?")) {
			edges.setString(1, documentId);
			edges.execute();
			nodes.setString(1, documentId);
			nodes.execute();
			document.setString(1, matrixName);
			document.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The id is read back by name because the INSERT does not return the generated key, which
	 * depends on the name being unique, as exportMetaMatrix has already checked.
	 */
	private String insertDocument(String matrixName) throws SQLException 
	{		
		String sql = "INSERT INTO document (name) values (?)";
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, matrixName);
			statement.execute();
		}
		return administrator.getDocumentId(matrixName);
	}

	/**
	 * Nodes are inserted in nodeset order, with one progress step each; the stored nodeType is the
	 * type of the node's containing nodeset.
	 */
	private void insertNodes(MetaMatrix metaMatrix, String documentId, UI_ProgressMonitor progressMonitor) throws SQLException {
		Statement statement = connection.createStatement();
		for (Nodeset nodeset : metaMatrix.getNodesets()) 
		{
			for (OrgNode node : nodeset.getNodes()) 
			{
				insertNode(statement, node, documentId);
				progressMonitor.incrementProgress();
			}
		}
	}

	private void insertNode(Statement statement, OrgNode node, String documentId) throws SQLException {

		String sql = 	 
				"INSERT INTO node (nodeID,nodeType,documentID) VALUES (?,?,?)";

		// The passed Statement serves only to reach its connection: a new PreparedStatement is
		// prepared for each node and closed after its single execute.
		try (PreparedStatement prepared = statement.getConnection().prepareStatement(sql)) {
			prepared.setString(1, node.getId());
			prepared.setString(2, node.getContainer().getType());
			prepared.setString(3, documentId);
			prepared.execute();
		}
	}

	private void insertEdges(MetaMatrix metaMatrix, String documentId, UI_ProgressMonitor progressMonitor) throws SQLException {
		Statement statement = connection.createStatement();
		for (Edge edge : metaMatrix.getAllEdges()) 
		{
			insertEdge(statement, edge, documentId);
			progressMonitor.incrementProgress();
		}
	}

	/**
	 * Each edge row keeps both endpoint ids with their nodeset types, the value as text and the
	 * graph id; Importer reads these back to rebuild the nodesets and graphs.
	 */
	private void insertEdge(Statement statement, Edge edge, String documentId) throws SQLException {
		
		String sql = 	 
				"INSERT INTO edge (sourceID,targetID,sourceType,targetType,value,graph_name,documentID) VALUES (?,?,?,?,?,?,?)";

		try (PreparedStatement prepared = statement.getConnection().prepareStatement(sql)) {
			prepared.setString(1, edge.getSourceId());
			prepared.setString(2, edge.getTargetId());
			prepared.setString(3, edge.getSourceNode().getContainer().getType());
			prepared.setString(4, edge.getTargetNode().getContainer().getType());
			prepared.setString(5, edge.getValueString());
			prepared.setString(6, edge.getGraph().getId());
			prepared.setString(7, documentId);
			prepared.execute();
		}
	}
	
	private String getCurrentTime() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(cal.getTime());
	}	

	// Wraps the text in single quotes, escaping quote characters with a backslash
	private String quote(String text) {
		
		String excludeChars = "'\"";
		String result = "\'";
		for (int i = 0; i < text.length(); i++)
		{
			if (excludeChars.indexOf(text.charAt(i)) >= 0)
				result += "\\"; 
			result += text.charAt(i);
		}
		return result + "\'";
	}
	
	private String quoteComma(String text) {
		return quote(text) + ",";
	}
	
}
