/*
 * Exports nodesets and graphs as two delimited-text tables, one of nodes with their properties and
 * one of links, streaming rows through a LineFileWriter. writeNodes and writeLinks each build
 * their own NodeIdGenerator from the same nodeset list, so the entity IDs in the link table match
 * the Node ID column of the node table. The node table is written first, and each file is closed
 * by its try block even when writing fails.
 */
package edu.cmu.casos.ora.gui.dataexport;

import edu.cmu.casos.automap.conceptmap.LineFileWriter;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;
import edu.cmu.casos.util.NodeIndexMap;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AnalystNotebookExporter {

    @SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "ConstantConditions"})
    public void write(MetaMatrix metaMatrix, String nodePath, String networkPath) throws Exception {

        // ################ Nodes (ie. nodesets) ######################
        writeNodes(metaMatrix.getNodesets(), nodePath);


        // ################# Edges (ie. graphs) #######################
        writeLinks(metaMatrix.getNodesets(), metaMatrix.getGraphs(), networkPath);
    }

    /**
     * Exports only the given nodesets and graphs. The ID prefix rule depends on how many nodesets
     * are passed, not on how many the whole matrix holds.
     */
    public void write(List<Nodeset> nodesets, List<Graph> graphs, String nodePath, String networkPath) throws Exception {

        // ################ Nodes (ie. nodesets) ######################
        writeNodes(nodesets, nodePath);

        // ################# Edges (ie. graphs) #######################
        writeLinks(nodesets, graphs, networkPath);
    }

    @SuppressWarnings("Duplicates")
    private void writeNodes(List<Nodeset> nodesets, String filePath) throws Exception {
        try (LineFileWriter writer = new LineFileWriter(filePath)) {

            // A TreeSet merges duplicate property names across nodesets and sorts them
            // alphabetically. Every row then has the same columns, even when nodesets carry
            // different properties.
            Set<String> allPropertyNames = new TreeSet<>();
            for (Nodeset nodeset : nodesets) {
                List<String> propertyNames = nodeset.getNodePropertyNames();
                allPropertyNames.addAll(propertyNames);
            }

            // create map to keep track of propertyName --> index in fillValues where the property
            // value would be.
            NodeIndexMap propertyNameMap = new NodeIndexMap();
            propertyNameMap.put("Node ID");
            propertyNameMap.put("Nodeset Class");
            propertyNameMap.put("Nodeset ID");
            propertyNameMap.put(allPropertyNames);

            // node id, nodeset class and nodeset id headers come first
            String[] headers = propertyNameMap.getKeyStringArray();

            writer.writeNext(headers);

            // Write data streaming, one row at a time
            ExportUtilities.NodeIdGenerator nodeIdGenerator = new ExportUtilities.NodeIdGenerator(nodesets);
            // One row array, sized to the header count, is reused for every node.
            String[] fillValues = new String[propertyNameMap.size()];

            for (Nodeset nodeset : nodesets) {

                for (int nodeIndex = 0; nodeIndex < nodeset.size(); nodeIndex++) {

                    String nodeId = nodeset.getNodeId(nodeIndex);

                    // Clearing the reused row keeps a property that this node lacks from showing
                    // the previous node's value; empty cells stay null.
                    Arrays.fill(fillValues, null);

                    // With several nodesets the ID is prefixed, so node bob in nodeset agent
                    // becomes agent::bob; with a single nodeset it stays bob.
                    fillValues[0] = nodeIdGenerator.getId(nodeset, nodeId);
                    fillValues[1] = nodeset.getType();
                    fillValues[2] = nodeset.getId();

                    // put values for each property.
                    for (String propertyName : allPropertyNames) {

                        LargeScaleProperty nodeProperty = nodeset.getNodeProperty(propertyName);
                        if (nodeProperty == null) {
                            // nodeset does not have node property.
                            continue;
                        }
                        List propertyValues = nodeProperty.getStringValues(nodeIndex);

                        // note: this does not handle either nominal or numeric, multivalue nodes values.
                        if (propertyValues.size() > 0) {

                            int index = propertyNameMap.putOrGet(propertyName);
                            if (index < fillValues.length) {
                                // Only the first string value is written. An index outside the row
                                // is ignored rather than raising an error.
                                fillValues[index] = (String) propertyValues.get(0);
                            }
                        }
                    }

                    writer.writeNext(fillValues);
                }
            }
        }
    }

    private void writeLinks(List<Nodeset> nodesets, List<Graph> graphs, String filePath) throws Exception {
        try (LineFileWriter writer = new LineFileWriter(filePath)) {
            ExportUtilities.NodeIdGenerator nodeIdGenerator = new ExportUtilities.NodeIdGenerator(nodesets);

            // The header array doubles as the row buffer: each edge overwrites all four cells
            // before writeNext is called.
            final String[] line = {"Network", "Source entity", "Target entity", "Link value"};
            writer.writeNext(line);

            for (final Graph graph : graphs) {
                final List<String> sourceIds = graph.getSourceNodeset().getNodeIds();
                final List<String> targetIds = graph.getTargetNodeset().getNodeIds();

                // Edge indices are positions in the source and target nodesets, mapped to node IDs
                // through the lists fetched above. The weight is formatted with String.valueOf, so
                // a weight of 1 appears as 1.0.
                graph.forEachEdge(new Graph.IForEachEdge() {
                    public boolean edge(int sourceIndex, int targetIndex, float value) {
                        line[0] = graph.getId();
                        line[1] = nodeIdGenerator.getId(graph.getSourceNodeset(), sourceIds.get(sourceIndex));
                        line[2] = nodeIdGenerator.getId(graph.getTargetNodeset(), targetIds.get(targetIndex));
                        line[3] = String.valueOf(value);
                        writer.writeNext(line);
                        return true;
                    }
                });
            }
        }
    }

}
