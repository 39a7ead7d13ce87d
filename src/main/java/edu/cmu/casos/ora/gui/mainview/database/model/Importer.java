/*
 * Reads datasets back from the document, node and edge tables into new MetaMatrix objects and adds
 * them to the controller's dataset model. getDatasetList lists document rows as DatasetInfo
 * entries, using the connection it is given. importMetaMatrices then works on a background thread:
 * for each dataset it counts rows to size the progress bar, then creates nodes before edges, since
 * an edge can only attach to nodesets and nodes that already exist. setConnection must be called
 * before importing.
 */
package edu.cmu.casos.ora.gui.mainview.database.model;

import edu.cmu.casos.gui.worker.UI_ProgressMonitor;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.FileUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Importer imports meta-networks from the database.
 */
public class Importer {

	/**
	 * Pairs a document's id with its stored name; display text and ordering both use the name
	 * passed through FileUtils.getFilenameNoExtension, so two entries with the same such name
	 * compare as equal.
	 */
	public class DatasetInfo implements Comparable<DatasetInfo> {

		public String id;
		public String name;
		
		public String toString() {
			return FileUtils.getFilenameNoExtension(name);
		}
		
		@Override
		public int compareTo(DatasetInfo that) {
			return toString().compareTo(that.toString());
		}
		
	}

	private OraController oraController;
	private Connection connection;

	public Importer(OraController oraController)
	{
		this.oraController = oraController;
	}
	
	
	public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * For each dataset the progress maximum is node count + edge count + 1, and the new MetaMatrix
     * takes the DatasetInfo display text as its id. SQL errors during node or edge creation are
     * caught inside those methods, so a partly built meta-network can still be added and the loop
     * moves on.
     */
    public void importMetaMatrices(final List<DatasetInfo> metaMatrixIDs) 
	{
		try 
		{
			final UI_ProgressMonitor progressMonitor = new UI_ProgressMonitor(oraController.getOraFrame(), "Importing meta-networks into ORA...", "Running...", 0, 0);
			Thread thread = new Thread()
			{
				public void run()
				{
					int progressMax;
					for (DatasetInfo metaMatrixID: metaMatrixIDs) 
					{
						progressMax = getNodeCount(metaMatrixID) + getEdgeCount(metaMatrixID) + 1;
						progressMonitor.setMaximum(progressMax);
						progressMonitor.setProgress(0);
						progressMonitor.setNote("Importing meta-network " + metaMatrixID.toString());
						MetaMatrix metaMatrix = new MetaMatrix(metaMatrixID.toString());
						
						createNodes(metaMatrix, getNodeQuery(metaMatrixID),	progressMonitor);
						createEdges(metaMatrix, getEdgeQuery(metaMatrixID),	progressMonitor);
						
						if (metaMatrix != null)
							oraController.getDatasetModel().add(metaMatrix);
					}
					progressMonitor.close();
				}
			};
			thread.start();
			progressMonitor.setVisible(true);							
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(null, "Error: " + e.toString());
		}
	}

	/**
	 * Reads every document row. On any error a dialog is shown and the entries read so far are
	 * returned, which may be an empty list.
	 */
	public List<DatasetInfo> getDatasetList(Connection connection) {
		List<DatasetInfo> metaMatrixIDs = new ArrayList<>();
		String sql = "select * from document;";
		try {
			Statement statement = connection.createStatement();
			ResultSet resultSet= statement.executeQuery(sql);
	
			while(resultSet.next()) 
			{
				DatasetInfo datasetInfo = new DatasetInfo();
				datasetInfo.id = resultSet.getString("documentID");
				datasetInfo.name = resultSet.getString("name");
				metaMatrixIDs.add(datasetInfo);
			}
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Error: " + e.toString());
		}
		return metaMatrixIDs;
	}
	
	/**
	 * The id is embedded as a quoted string literal to match the VARCHAR documentID column of
	 * node.
	 */
	private String getNodeQuery(DatasetInfo metaMatrixID)
	{
		return "select * from node"
			 + " where documentID="
			 + "'" + metaMatrixID.id + "'";
	}

	/**
	 * A nodeset is fetched or created from each row's nodeType, passing the type as both
	 * arguments. A row with an empty nodeID still creates its nodeset but adds no node and no
	 * progress step.
	 */
	private void createNodes(MetaMatrix metaMatrix, String query, UI_ProgressMonitor progressMonitor)
	{
		try 
		{
			Statement statement = connection.createStatement();
			ResultSet resultSet= statement.executeQuery(query);
			Nodeset nodeset;
			while(resultSet.next()) 
			{
				String nodesetType = resultSet.getString("nodeType");
				nodeset = metaMatrix.getOrCreateNodeset(nodesetType, nodesetType);				    	
				String nodeId = resultSet.getString("nodeID");
				if (nodeId.length() > 0) 
				{
					nodeset.createNode(nodeId, nodeId);
					progressMonitor.incrementProgress();
				}
			}
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Error: " + e.toString());
		}
	}
	
	/**
	 * Returns 0 when the query fails or yields no row, so the progress maximum falls back to the
	 * other terms.
	 */
	int getNodeCount(DatasetInfo metaMatrixID) {
		String sql="select count(*) from node"
			 + " where documentID="
			 + "'" + metaMatrixID.id + "'";
		int count = 0;
		try {
			Statement statement = connection.createStatement();
			ResultSet resultSet= statement.executeQuery(sql);

	    	if (resultSet.next()) 
	    	{
	    		count = resultSet.getInt("count(*)");
	    	}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}


	private String getEdgeQuery(DatasetInfo metamatrixID) {
		return "select * from edge"
			 + " where documentID="
			 + "'" + metamatrixID.id + "'";
	}

	/**
	 * A row is skipped with a console message when a nodeset type is unknown, an id is missing or
	 * an endpoint is not in its nodeset. Only rows whose value is above 0 become edges, so "0.5"
	 * adds an edge of weight 0.5 while "0" adds nothing. A graph is created the first time its
	 * graph_name appears, using the nodesets of that first row. A DuplicateGraphException or
	 * SQLException ends the remaining rows for this dataset.
	 */
	private void createEdges(MetaMatrix metaMatrix, String query, UI_ProgressMonitor progressMonitor) {
		try 
		{
			Statement statement = connection.createStatement();
			ResultSet resultSet = statement.executeQuery(query);
			while(resultSet.next()) 
			{
				String sourceType = resultSet.getString("sourceType");
				if (null == sourceType) {
					System.out.println("Edge has no sourceType");
				}
				String targetType = resultSet.getString("targetType");
				if (null == targetType) {
					System.out.println("Edge has no targetType");
				}
				String graphName = resultSet.getString("graph_name");
				Nodeset sourceNodesetObj = metaMatrix.getNodeset(sourceType);
				if (sourceNodesetObj == null) {
					System.out.println("Unknown source nodeset: " + sourceType);
					continue;
				}
				Nodeset targetNodesetObj = metaMatrix.getNodeset(targetType);
				if (targetNodesetObj == null) {
					System.out.println("Unknown target nodeset: " + targetType);
					continue;
				}				
				Graph graph = metaMatrix.getGraph(graphName);
				if (null == graph) {
					graph = metaMatrix.createGraph(graphName, sourceNodesetObj, targetNodesetObj);
				}

				String sourceId = resultSet.getString("sourceId");
				if (null == sourceId) {
					System.out.println("Edge has no sourceId");
					continue;
				}
				String targetId = resultSet.getString("targetId");
				if (null == targetId) {
					System.out.println("Edge has no targetId");
					continue;
				}
				// getDouble converts the text column, and an SQL NULL reads as 0.0, so such rows
				// are dropped by the check below.
				Double weight = new Double(resultSet.getDouble("value"));
				if (weight > 0.0)
				{
					OrgNode sourceNodeObj = sourceNodesetObj.getNode(sourceId);
					if (sourceNodeObj == null) {
						System.out.println("Unknown source node = " + sourceId);
						continue;
					}
					OrgNode targetNodeObj = targetNodesetObj.getNode(targetId);
					if (targetNodeObj == null) {
						System.out.println("Unknown target node = " + targetId);
						continue;
					}
					
					graph.createEdge(sourceNodeObj, targetNodeObj, weight.floatValue());
					progressMonitor.incrementProgress();
				}
			}
		} 
		catch (DuplicateGraphException e) {
			e.printStackTrace();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	int getEdgeCount(DatasetInfo metaMatrixID) {
		String sql="select count(*) from edge"
			 + " where documentID="
			 + "'" + metaMatrixID.id + "'";
			Statement statement;
		int count = 0;
		try {
			statement = connection.createStatement();
			ResultSet resultSet= statement.executeQuery(sql);

	    	if (resultSet.next()) 
	    	{
	    		count = resultSet.getInt("count(*)");
	    	}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	

}
