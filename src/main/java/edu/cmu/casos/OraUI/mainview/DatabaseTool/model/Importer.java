/*
 * Rebuilds meta-networks from database rows: getDatasetList reads the document table, and
 * importMetaMatrices turns each chosen dataset into a MetaMatrix on a worker thread. For each
 * dataset it counts node and edge rows to size the progress bar, then runs createNodes, then
 * createEdges, and adds the result to the dataset model. Every per-dataset query binds the dataset
 * id to one placeholder, using the connection given to setConnection, which must be set before
 * importing. Errors are reported or printed, and the import keeps whatever was read.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.UIelements.UI_ProgressMonitor;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.FileUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Imports meta-networks from the tables the Exporter writes (document, node, edge).
 */
public class Importer {

    /**
     * A dataset of the database, shown by its name without file extension.
     */
    public class DatasetInfo implements Comparable<DatasetInfo> {
        /**
         * Value of the documentID column; it is bound into every per-dataset query.
         */
        public String id;
        public String name;

        public String toString() {
            return FileUtils.getFilenameNoExtension(name);
        }

        /**
         * Orders by display name, so two names that differ only in extension compare as equal.
         */
        public int compareTo(DatasetInfo that) {
            return toString().compareTo(that.toString());
        }
    }

    private final OraController oraController;
    /**
     * Null until setConnection; getDatasetList uses the connection passed to it instead.
     */
    private Connection connection;

    public Importer(OraController oraController) {
        this.oraController = oraController;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Reads each dataset into a new meta-network, in a background thread behind a progress
     * monitor, and adds it to the dataset model.
     */
    public void importMetaMatrices(final List<DatasetInfo> datasets) {
        // The range starts at 0 to 0, and each dataset sets its own maximum.
        final UI_ProgressMonitor progressMonitor = new UI_ProgressMonitor(oraController.getOraFrame(), "Importing meta-networks...", "Running...", 0, 0);
        new Thread() {
            public void run() {
                for (DatasetInfo dataset : datasets) {
                    // For example, 10 node rows and 15 edge rows give a maximum of 26. Skipped
                    // rows never advance the bar, so it can stop short. The added 1 keeps the
                    // maximum at least 1 for an empty dataset.
                    progressMonitor.setMaximum(count("select count(*) from node where documentID=?", dataset)
                            + count("select count(*) from edge where documentID=?", dataset) + 1);
                    // Reset for each dataset because its maximum differs from the one before.
                    progressMonitor.setProgress(0);
                    progressMonitor.setNote("Importing meta-network " + dataset);
                    MetaMatrix metaMatrix = new MetaMatrix(dataset.toString());
                    // Nodes come first, since edges are only made between existing nodes.
                    createNodes(metaMatrix, dataset, progressMonitor);
                    createEdges(metaMatrix, dataset, progressMonitor);
                    // The model is changed from this worker thread, not the Swing event thread.
                    oraController.getDatasetModel().add(metaMatrix);
                }
                progressMonitor.close();
            }
        }.start();
        // The thread is already started, so work may begin before the monitor shows.
        progressMonitor.setVisible(true);
    }

    public List<DatasetInfo> getDatasetList(Connection connection) {
        List<DatasetInfo> datasets = new ArrayList<DatasetInfo>();
        try {
            // One DatasetInfo per document row, in result order. On an SQL error a dialog appears
            // and the rows read so far are returned.
            ResultSet resultSet = connection.createStatement().executeQuery("select * from document");
            while (resultSet.next()) {
                DatasetInfo datasetInfo = new DatasetInfo();
                datasetInfo.id = resultSet.getString("documentID");
                datasetInfo.name = resultSet.getString("name");
                datasets.add(datasetInfo);
            }
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(null, "Error: " + e.toString());
        }
        return datasets;
    }

    private ResultSet query(String sql, DatasetInfo dataset) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        // Each SQL string passed in must have exactly one placeholder.
        statement.setString(1, dataset.id);
        return statement.executeQuery();
    }

    private int count(String sql, DatasetInfo dataset) {
        try {
            ResultSet resultSet = query(sql, dataset);
            // A failed count gives 0, which only lowers the progress maximum.
            return resultSet.next() ? resultSet.getInt(1) : 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Each node type becomes one nodeset, whose id and type are the node type.
     */
    private void createNodes(MetaMatrix metaMatrix, DatasetInfo dataset, UI_ProgressMonitor progressMonitor) {
        try {
            ResultSet resultSet = query("select * from node where documentID=?", dataset);
            while (resultSet.next()) {
                String nodesetType = resultSet.getString("nodeType");
                // Rows of the same type reuse one nodeset.
                Nodeset nodeset = metaMatrix.getOrCreateNodeset(nodesetType, nodesetType);
                String nodeId = resultSet.getString("nodeID");
                // A row with an empty nodeID still creates its nodeset, so a type can end up with
                // no nodes. A SQL NULL nodeID throws, and the catch stops reading the remaining
                // nodes.
                if (nodeId.length() > 0) {
                    nodeset.getOrCreateNode(nodeId, nodeId);
                    progressMonitor.incrementProgress();
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Error: " + e.toString());
        }
    }

    /**
     * A graph is made the first time its name appears; edges with unknown nodes or a weight that
     * is not positive are skipped.
     */
    private void createEdges(MetaMatrix metaMatrix, DatasetInfo dataset, UI_ProgressMonitor progressMonitor) {
        try {
            ResultSet resultSet = query("select * from edge where documentID=?", dataset);
            while (resultSet.next()) {
                Nodeset sourceNodeset = metaMatrix.getNodeset(resultSet.getString("sourceType"));
                Nodeset targetNodeset = metaMatrix.getNodeset(resultSet.getString("targetType"));
                // Types without a nodeset are skipped before any graph is made for that row.
                if (sourceNodeset == null || targetNodeset == null) {
                    continue;
                }
                String graphName = resultSet.getString("graph_name");
                Graph graph = metaMatrix.getGraph(graphName);
                if (graph == null) {
                    // The first row naming a graph fixes its source and target nodesets. Later
                    // rows with that name still look up nodes in their own types' nodesets.
                    graph = metaMatrix.createGraph(graphName, sourceNodeset, targetNodeset);
                }
                // The double column is narrowed to float.
                float weight = (float) resultSet.getDouble("value");
                OrgNode sourceNode = sourceNodeset.getNode(resultSet.getString("sourceId"));
                OrgNode targetNode = targetNodeset.getNode(resultSet.getString("targetId"));
                if (weight > 0 && sourceNode != null && targetNode != null) {
                    graph.createEdge(sourceNode, targetNode, weight);
                    progressMonitor.incrementProgress();
                }
            }
        } catch (Exception e) {
            // Any exception ends the edge loop, and the meta-network is still added with the edges
            // read so far.
            e.printStackTrace();
        }
    }
}
