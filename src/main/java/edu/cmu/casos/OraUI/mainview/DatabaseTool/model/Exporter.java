/*
 * Writes MetaMatrix networks into the document, node and edge tables through one JDBC connection,
 * which setConnection shares with an Administrator and which must be set before exporting.
 * exportMetaMatrices creates the tables and then exports each matrix on a background thread while
 * a progress monitor is shown. Each export adds one document row, reads back its id, and tags
 * every node and edge row with that id, advancing the monitor once per row. A name that is already
 * stored is skipped with a message, and a failure while adding nodes or edges deletes the partly
 * written dataset before the error is reported.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.controller.Administrator;
import edu.cmu.casos.UIelements.UI_ProgressMonitor;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JOptionPane;

/**
 * This class provides methods to export a MetaMatrix to a database.
 */
public class Exporter
{
  OraController oraController = null;
  Connection connection;
  /**
   * Used both to create the tables and to look up a document's id by name.
   */
  Administrator administrator = new Administrator();

  public Exporter(OraController controller) {
    oraController = controller;
  }


  public Connection getConnection() {
    return connection;
  }

  public void setConnection(Connection connection) {
    this.connection = connection;
    // Both objects must hold the same connection, because document ids read through the
    // administrator must match rows written here.
    administrator.setConnection(connection);
  }

  /**
   * Stores MetaMatrices in a database.
   *
   * @param metaMatrixList
   *          The set of networks to export.
   */
  public void exportMetaMatrices(final List<MetaMatrix> metaMatrixList) {
    // The Administrator catches table creation errors, such as tables already existing, so
    // exporting into a database that already has the tables goes ahead.
    this.administrator.createTables();
    try {
      final UI_ProgressMonitor progressMonitor = new UI_ProgressMonitor(oraController.getOraFrame(), "Exporting dataset...", "Running...", 0, 0);
      (new Thread() {
        public void run() {
          // The try is the loop body, so an SQLException on one matrix is shown and the loop
          // continues with the next matrix.
          for (MetaMatrix metaMatrix : metaMatrixList)
            try {
              // + 1 for the document
              int maxProgress = metaMatrix.getNodeCount() + metaMatrix.getEdgeCount() + 1;
              progressMonitor.setMaximum(maxProgress);
              progressMonitor.setProgress(0);
              progressMonitor.setNote("Exporting dataset " + metaMatrix.toString());
              exportMetaMatrix(metaMatrix, progressMonitor);
            } catch (SQLException e) {
              e.printStackTrace();
              JOptionPane.showMessageDialog(null, "Error: " + e.toString());
            }
          // Closed only after every matrix in the list has been processed.
          progressMonitor.close();
        }
      }).start();
      // Made visible after the worker starts, so the export runs while the monitor is on screen.
      progressMonitor.setVisible(true);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(null, "Error: " + e.toString());
    }
  }

  protected void exportMetaMatrix(MetaMatrix metaMatrix, UI_ProgressMonitor progressMonitor) throws SQLException {
    // check to see if the dataset is already in the database.
    String metaMatrixName = metaMatrix.getId();
    // getDocumentId returns an empty string when no document row has this name.
    if (this.administrator.getDocumentId(metaMatrixName).length() > 0) {
      JOptionPane.showMessageDialog(null, "Could not export because a dataset of the same name already exists.");
      return;
    }

    // The id is read back by name after the insert, which only gives the right row because the
    // check above keeps names unique.
    String documentID = this.insertDocument(metaMatrixName);
    try {
      this.insertNodes(metaMatrix, documentID, progressMonitor);
      this.insertEdges(metaMatrix, documentID, progressMonitor);
    } catch (SQLException e) {
      // Removes the partial dataset and rethrows, so the caller's loop reports the error.
      this.deleteDocument(metaMatrixName, documentID);
      throw e;
    }
  }

  /**
   * Deletes edges and nodes by id and the document by name; errors here are printed and swallowed
   * so the original failure is the one that propagates.
   */
  private void deleteDocument(String documentName, String documentID) {
    try {
      PreparedStatement statement = this.connection.prepareStatement("DELETE FROM edge WHERE documentID = ?");
      statement.setString(1, documentID);
      statement.execute();
      statement = this.connection.prepareStatement("DELETE FROM node WHERE documentID = ?");
      statement.setString(1, documentID);
      statement.execute();
      statement = this.connection.prepareStatement("DELETE FROM document WHERE name = ?");
      statement.setString(1, documentName);
      statement.execute();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds a document to the document table.
   *
   * @param documentName
   *          The name of the document.
   * @return The id of the new document.
   * @throws SQLException
   */
  private String insertDocument(String documentName) throws SQLException {
    // create a record with the new document
    String sqlString = "INSERT INTO document (name) values (?)";
    PreparedStatement statement = this.connection.prepareStatement(sqlString);
    statement.setString(1, documentName);
    statement.execute();

    return this.administrator.getDocumentId(documentName);
  }

  private void insertNodes(MetaMatrix metaMatrix, String documentID, UI_ProgressMonitor progressMonitor) throws SQLException {
    // One prepared statement serves every node: each call overwrites its three parameters and
    // executes it again.
    Statement statement = this.connection.prepareStatement("INSERT INTO node (nodeID,nodeType,documentID) VALUES (?,?,?)");
    Collection<Nodeset> nodeSetList = metaMatrix.getNodesets();
    for (Nodeset nodeset : nodeSetList) {
      for (OrgNode node : nodeset.getNodeList()) {
        this.insertNode(statement, node, documentID);
        progressMonitor.incrementProgress();
      }
    }

  }

  private void insertNode(Statement statement, OrgNode node, String documentID) throws SQLException {
    PreparedStatement insert = (PreparedStatement) statement;
    insert.setString(1, node.getId());
    // The stored type is that of the nodeset containing the node.
    insert.setString(2, node.getContainer().getType());
    insert.setString(3, documentID);
    insert.execute();
  }

  private void insertEdges(MetaMatrix metaMatrix, String documentID, UI_ProgressMonitor progressMonitor) throws SQLException {
    Statement statement = this.connection.prepareStatement(
        "INSERT INTO edge (sourceID,targetID,sourceType,targetType,value,graph_name,documentID) VALUES (?,?,?,?,?,?,?)");
    Collection<Graph> graphList = metaMatrix.getGraphList();
    for (Graph graph : graphList) {
      // Every link of every graph is stored, with the graph's id in graph_name.
      for (Edge edge : graph.getLinks()) {
        this.insertEdge(statement, edge, documentID);
        progressMonitor.incrementProgress();
      }  
    }
  }

  private void insertEdge(Statement statement, Edge edge, String documentID) throws SQLException {
    PreparedStatement insert = (PreparedStatement) statement;
    insert.setString(1, edge.getSourceId());
    insert.setString(2, edge.getTargetId());
    insert.setString(3, edge.getSourceNode().getContainer().getType());
    insert.setString(4, edge.getTargetNode().getContainer().getType());
    insert.setString(5, edge.getValueString());
    insert.setString(6, edge.getGraph().getId());
    insert.setString(7, documentID);
    insert.execute();
  }

  /**
   * Formats the present moment in the JVM's default time zone as year-month-day
   * hour:minute:second.
   */
  private String getCurrentTime() {
    Calendar calendarEastern = Calendar.getInstance(TimeZone.getDefault());

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    simpleDateFormat.setTimeZone(TimeZone.getDefault());

    return simpleDateFormat.format(calendarEastern.getTime());
  }
}
