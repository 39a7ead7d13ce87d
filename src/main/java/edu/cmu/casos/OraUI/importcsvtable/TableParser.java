/*
 * Reads a delimited table (tab by default) into a new MetaMatrix, guided by a TableSchema that
 * must be set before parse. The first cell of each row is the agent node ID for that row, and each
 * later cell lines up, in order, with one schema field. AttributeField cells are integer codes
 * that are looked up and stored as a string property on the row node. NodeField cells become
 * weighted edges from the row node to the field's node. After all rows are read, every
 * agent-by-agent graph has its edge values shifted down by one, and edges of value 1 are dropped.
 */
package edu.cmu.casos.OraUI.importcsvtable;

import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.ITableResults;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsFactory;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

public class TableParser {

    /**
     * The default delimiter; setDelimiter changes it before parse.
     */
    final static char DELIMITER = '\t';
    char delimiter = DELIMITER;
    TableSchema schema;

    TableParser() {
    }


    public char getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * Throws if the schema or its field list is missing, if the schema's MetaMatrix has no agent
     * nodeset, or if any row's width is not the field count plus one for the ID column.
     */
    public MetaMatrix parse(String filename) throws Exception {
        if (schema == null) {
            throw new Exception("No schema has been set. This must be set before parsing the CSV file.");
        }
        if (schema.getFields() == null) {
            throw new Exception("The schema does not have any fields.");
        }

        // The schema builds the nodesets and column nodes, and records each NodeField's node for
        // parseNodeField.
        MetaMatrix metaMatrix = schema.createMetaMatrix();
        Nodeset nodeset = metaMatrix.getNodeset("agent");

        if (nodeset == null) {
            throw new Exception("Could not find the Agent nodeset.");
        }

        String[] row;
        ITableResults results = TableResultsFactory.createTableResults(filename, getDelimiter());
        while (results.advance()) {
            row = results.getRow();
            // Example: a schema with 3 fields needs 4 cells per row.
            if (row.length != schema.getFields().size() + 1) {
                throw new Exception("The parsed table line and the fields file have different lengths.");
            }

            // Locate/create the node for this row with an ID of the row number.
            OrgNode rowOrgNode = nodeset.getOrCreateNode(Integer.valueOf(row[0]).toString().toString());
            if (rowOrgNode == null) {
                throw new Exception("Could not find the row node in the meta-network: " + row[0]);
            }

            for (int i = 0; i < schema.getFields().size(); i++) {
                // Blank or whitespace-only cells are skipped, so they add neither a property nor
                // an edge.
                String cellValue = new String(row[i + 1]).trim();
                Object field = schema.getFields().get(i);
                if (cellValue.length() > 0) {
                    if (field instanceof TableSchema.AttributeField) {
                        TableSchema.AttributeField attributeField = (TableSchema.AttributeField) field;
                        parseAttributeField(rowOrgNode, attributeField, cellValue);
                    } else if (field instanceof TableSchema.NodeField) {
                        TableSchema.NodeField nodeField = (TableSchema.NodeField) field;
                        parseNodeField(rowOrgNode, nodeField, cellValue);
                    }
                }
            }

        }
        // The edge shift waits until every row is read, so each edge is shifted exactly once.
        results.close();

        // Transform the edge values of the agent x agent graphs.
        Nodeset agentNodeset = metaMatrix.getNodesetByType("agent");
        // Example: edges valued 1, 2 and 5 end up removed, valued 1 and valued 4.
        for (Graph graph : metaMatrix.getGraphs(agentNodeset, agentNodeset)) {
            transformEdges(graph);
        }

        return metaMatrix;
    }

    /**
     * Adds to the node the attribute value that the field maps the cell code to, if there is one.
     */
    private void parseAttributeField(OrgNode orgNode, TableSchema.AttributeField attributeField, String code) {
        // The cell must parse as an integer code, or NumberFormatException ends the parse; codes
        // with no mapping add nothing. Example: with the map {1: yes}, cell 1 adds the property
        // value yes and cell 2 is ignored.
        String cellValue = attributeField.cellValueMap.get(Integer.valueOf(code));
        if (cellValue != null) {
            orgNode.addProperty(attributeField.id, "string", cellValue);
        }
    }

    private void parseNodeField(OrgNode row, TableSchema.NodeField nodeField, String cellValue) throws DuplicateGraphException {
        MetaMatrix metaMatrix = row.getContainer().getMetaMatrix();
        Graph graph = null;
        // Only fields that name a graph produce edges. The graph is created on first use, from the
        // row's nodeset to the field node's nodeset, and is reused for later rows. A non-numeric
        // cell throws NumberFormatException.
        if ((nodeField.addEdgeToGraph != null) && (nodeField.addEdgeToGraph.length() > 0)) {
            graph = metaMatrix.getGraph(nodeField.addEdgeToGraph);
            if (graph == null) {
                graph = metaMatrix.createGraph(nodeField.addEdgeToGraph, row.getContainer(), nodeField.orgNode.getContainer());
            }
            // If zero value, skip the edge.
            Float edgeValue = Float.valueOf(Float.parseFloat(cellValue));
            if (edgeValue != 0) {
                // The edge stores the cell's text, not the parsed float, as its value.
                graph.createEdge(row, nodeField.orgNode, cellValue);
            }
        }
    }

    /**
     * Keeps the edges at or above the mean weight, setting each to 1, and removes the rest.
     * Example: weights 1, 2 and 6 give a mean of 3, so only the 6 survives, as 1.
     */
    private void dichotomizeGraphByAverage(Graph graph) {
        // Compute the average edge weight.
        float sum = 0;
        for (Edge edge : graph.getLinks()) {
            sum += edge.getValue();
        }
        float average = sum / graph.getEdgeCount();

        // Dichotomize the edges around the average edge weight.
        List<Edge> deleteEdges = new ArrayList<Edge>();
        for (Edge edge : graph.getLinks()) {
            if (edge.getValue() < average) {
                deleteEdges.add(edge);
            } else {
                edge.setValue(1);
            }
        }
        // Remove the below average edges.
        for (Edge edge : deleteEdges) {
            graph.removeEdge(edge);
        }
    }

    /**
     * Works like dichotomizeGraphByAverage with a fixed cutoff: with threshold 2, weights 1, 2 and
     * 3 give one removed edge and two edges of value 1.
     */
    private void removeEdgesWithWeightLessThan(float edgeValueThreshold, Graph graph) {
        // Dichotomize the edges around the threshold.
        List<Edge> deleteEdges = new ArrayList<Edge>();
        for (Edge edge : graph.getLinks()) {
            if (edge.getValue() < edgeValueThreshold) {
                deleteEdges.add(edge);
            } else {
                edge.setValue(1);
            }
        }
        // Remove the below threshold edges.
        for (Edge edge : deleteEdges) {
            graph.removeEdge(edge);
        }
    }

    /**
     * Removes the edges that have a value of 1 and subtracts 1 from the value of all other edges.
     */
    private void transformEdges(Graph graph) {
        List<Edge> deleteEdges = new ArrayList<Edge>();
        for (Edge edge : graph.getLinks()) {
            // This is an exact float comparison: 1.0 is removed and 1.5 becomes 0.5.
            if (edge.getValue() == 1) {
                deleteEdges.add(edge);
            } else {
                edge.setValue(edge.getValue() - 1);
            }
        }
        // Remove the edges with a value of 1.
        for (Edge edge : deleteEdges) {
            graph.removeEdge(edge);
        }
    }

    public TableSchema getSchema() {
        return schema;
    }

    public void setSchema(TableSchema schema) {
        this.schema = schema;
    }

}
