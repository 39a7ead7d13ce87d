package edu.cmu.casos.ora.gui.dataexport;

import edu.cmu.casos.algorithms.metamatrix.SubMetaMatrix;
import edu.cmu.casos.automap.conceptmap.LineFileWriter;
import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.c3trace.MetaMatrixToC3Trace;
import edu.cmu.casos.dll.DataExport;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.NodeIndexMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/**
 * Saves information contained in the data model to a file (export) in the
 * specified data format.
 */
public class DataExportController {

    // characters that cannot be part of the nodeset or graph IDs during export
    static final String ILLEGAL_FILENAME_CHARS = "[\\\\/:\\*?\"<>|]";

    public DataExportController() {
    }

    /**
     * Export the graphs in the specified format to the file path.
     * 
     * @param matrix the meta-network being exported.
     * @param includeNodesets the nodesets to include in the export.
     * @param selectedGraphs the graphs to be exported.
     * @param format the export format.
     * @param options options used with certain formats (such as MATRIX).
     * @param path the path to the file to create.
     * @return false if the format is not handled by this method.
     * @throws Exception if the export fails.
     */
    public boolean export(MetaMatrix matrix, List<Nodeset> includeNodesets, List<Graph> selectedGraphs,
            DataExportFormat format, EnumSet<Option> options, String path) throws Exception {

        SubMetaMatrix subMetaMatrix = new SubMetaMatrix(matrix);
        subMetaMatrix.setIncludeNodesets(includeNodesets);
        subMetaMatrix.setSelectedGraphs(selectedGraphs);

        switch (format) {
        case DYNETML:
            MetaMatrixWriter.toDynetML(matrix, includeNodesets, selectedGraphs, new File(path));
            break;
        case ADVANCED_TABLE:
            exportAdvancedTableFormat(includeNodesets, selectedGraphs, options, path);
            break;
        case MATRIX:
            exportMatrix(includeNodesets, selectedGraphs, options, path);
            break;
        case TABLE:
            exportEdgeList(includeNodesets, selectedGraphs, options, path);
            break;
        case NODE_LIST:
            exportEdgeListBinary(includeNodesets, selectedGraphs, options, path);
            break;
        case UCINET_BINARY:
            exportUcinetBinary(subMetaMatrix.compute(), path);
            break;
        case UCINET_DL:
            exportUcinetDL(subMetaMatrix.compute(), path);
            break;
        case PAJEK:
            exportPajek(includeNodesets, selectedGraphs, path);
            break;
        case NETDRAW_VNA:
            exportNetdraw(subMetaMatrix.compute(), path);
            break;
        case C3TRACE:
            MetaMatrix exportMatrix = subMetaMatrix.compute();
            C3TraceParameters c3TraceParameters = new C3TraceParameters(exportMatrix);
            this.exportC3Trace(exportMatrix, c3TraceParameters, path);
            break;
        case CMAPTOOLS:
            exportCmapTools(selectedGraphs, path);
            break;
        case ANALYST_NOTEBOOK:
            exportAnalystNotebook(includeNodesets, selectedGraphs, path);
            break;
        default:
            return false;
        }
        return true;
    }

    public boolean export(List<Nodeset> includeNodesets, List<Graph> selectedGraphs,
            DataExportFormat format, EnumSet<Option> options, String path) throws Exception {

        switch (format) {
        case ADVANCED_TABLE:
            exportAdvancedTableFormat(includeNodesets, selectedGraphs, options, path);
            break;
        default:
            return false;
        }
        return true;
    }

    public void export(Graph graph, DataExportFormat format, EnumSet<Option> options, String path) throws Exception {
        switch (format) {
        case DYNETML:
            exportDynetml(graph, path);
            break;
        case MATRIX:
            exportMatrix(graph, options, path);
            break;
        case TABLE:
            exportEdgeList(graph, options, path);
            break;
        case NODE_LIST:
            exportEdgeListBinary(graph, options, path);
            break;
        case UCINET_BINARY:
            exportUcinetBinary(graph, path);
            break;
        case UCINET_DL:
            exportUcinetDL(graph, path);
            break;
        case PAJEK:
            exportPajek(graph, path);
            break;
        case CMAPTOOLS:
            exportCmapTools(graph, path);
            break;
        default:
            break;
        }
    }

    private void exportDynetml(Graph graph, String path) throws Exception {
        MetaMatrixWriter.toDynetML(graph.getMetaMatrix(),
                                   Arrays.asList(graph.getSourceNodeset(), graph.getTargetNodeset()),
                                   Arrays.asList(graph), new File(path));
    }

    private void exportAnalystNotebook(List<Nodeset> includeNodesets, List<Graph> selectedGraphs, String path)
            throws Exception {

        // "<pathNoExtension>-entities<extension>" and "<pathNoExtension>-links<extension>"
        String pathNoExtension = FileUtils.getPathNoExtension(path);
        String extension = FileUtils.getExtension(path, true);
        String pajekNodesPath = pathNoExtension + "-entities" + extension;
        String pajekLinksPath = pathNoExtension + "-links" + extension;

        AnalystNotebookExporter exporter = new AnalystNotebookExporter();
        exporter.write(includeNodesets, selectedGraphs, pajekNodesPath, pajekLinksPath);
    }

    private void exportPajek(List<Nodeset> includeNodesets, List<Graph> selectedGraphs, String path)
            throws Exception {
        PajekExporter exporter = new PajekExporter();
        exporter.write(includeNodesets, selectedGraphs, path);
    }

    private void exportPajek(Graph graph, String path) throws Exception {
        PajekExporter exporter = new PajekExporter();
        exporter.write(graph, path);
    }
    
    private void exportCmapTools(List<Graph> selectedGraphs, String path)
            throws Exception {
        CmapToolsExporter exporter = new CmapToolsExporter();
        exporter.write(selectedGraphs, path);
    }
    
    private void exportCmapTools(Graph graph, String path)
            throws Exception {
        CmapToolsExporter exporter = new CmapToolsExporter();
        exporter.write(graph, path);
    }    

    public void exportC3Trace(MetaMatrix matrix, C3TraceParameters c3TraceParameters, String path) throws Exception {
        MetaMatrixToC3Trace toC3Trace = new MetaMatrixToC3Trace();
        toC3Trace.setTaskChainGraph(c3TraceParameters.taskChainGraph);
        toC3Trace.setOperatorGraph(c3TraceParameters.operatorGraph);
        toC3Trace.setCommmunicationGraph(c3TraceParameters.communicationGraph);
        toC3Trace.parse(FileUtils.getPathReplaceExtension(path, ".xlsx")); // only XLSX files are supported
    }

    private void exportUcinetDL(MetaMatrix metaMatrix, String fileName) throws Exception {
        DataExport.saveMetaMatrix(metaMatrix, fileName, "dl");
    }

    private void exportUcinetDL(Graph graph, String fileName) throws Exception {
        DataExport.saveGraph(graph, fileName, "dl");
    }

    private void exportUcinetBinary(MetaMatrix metaMatrix, String fileName) throws Exception {
        DataExport.saveMetaMatrix(metaMatrix, fileName, "ucinet");
    }

    private void exportUcinetBinary(Graph graph, String fileName) throws Exception {
        DataExport.saveGraph(graph, fileName, "ucinet");
    }

    private void exportNetdraw(MetaMatrix metaMatrix, String fileName) throws Exception {
        DataExport.saveMetaMatrix(metaMatrix, fileName, "vna");
    }

    /**
     * Exports the nodesets to the specified path, in matrix format.
     * 
     * @param nodesets nodesets to export.
     * @param path the base output file; each nodeset's filename is derived
     * from it by inserting the nodeset ID.
     * @throws Exception if a file cannot be written.
     */
    private void exportNodesetsMatrix(Collection<Nodeset> nodesets, String path) throws Exception {

        // One output node file is created for each nodeset. No nodeset type or
        // id information is stored in the file itself; the nodeset is only
        // identified by the file name.
        String basePath = getFilenameBase(path);
        String extension = FileUtils.getExtension(path, true);

        for (Nodeset nodeset : nodesets) {
            try (LineFileWriter nodesFile = new LineFileWriter(getNodesetFilename(nodeset, basePath, extension))) {
                Collection<LargeScaleProperty> properties = nodeset.getNodeProperties().getProperties();
                String[] fields = new String[1 + properties.size()]; // +1 for the node ID column
                
                int field = 0;
                
                fields[field++] = "Node ID";
                
                for (LargeScaleProperty property : properties) {
                    fields[field++] = property.getIdentity().getId();
                }

                nodesFile.writeNext(fields);
                for (int iNode = 0; iNode < nodeset.size(); iNode++) {

                    field = 0;

                    fields[field++] = nodeset.getNodeId(iNode);

                    for (LargeScaleProperty property : properties) {
                        List<String> values = property.getStringValues(iNode);
                        fields[field++] = getCommaSeparatedString(values);
                    }

                    nodesFile.writeNext(fields);
                }
            }
        }
    }

    public static void exportNodesetsAdvanced(Collection<Nodeset> nodesets, EnumSet<Option> options, String path) throws Exception {

        // One file for all of the specified nodesets.

        try (LineFileWriter nodesetFile = new LineFileWriter(path)) {
            String[] fields = EnumUtility.asStrings(NodesetAdvancedColumn.values());

            nodesetFile.writeNext(fields);
            for (Nodeset nodeset : nodesets) {

                fields[NodesetAdvancedColumn.NODESET_TYPE.ordinal()] = nodeset.getType();
                fields[NodesetAdvancedColumn.NODESET_ID.ordinal()] = nodeset.getId();
                fields[NodesetAdvancedColumn.DATE.ordinal()] = MetaDateUtils.createDateString(nodeset.getMetaMatrix().getDate());

                Collection<LargeScaleProperty> properties = nodeset.getNodeProperties().getProperties();
                for (int iNode = 0; iNode < nodeset.size(); iNode++) {

                    fields[NodesetAdvancedColumn.NODE_ID.ordinal()] = nodeset.getNodeId(iNode);

                    // true until a line has been written for the current node
                    boolean firstProperty = true;

                    // Write out the property values, if any, for this node.
                    // Otherwise write out a single line for the node.
                    fields[NodesetAdvancedColumn.ATTRIBUTE_ID.ordinal()] = null;
                    fields[NodesetAdvancedColumn.ATTRIBUTE_TYPE.ordinal()] = null;
                    fields[NodesetAdvancedColumn.ATTRIBUTE_VALUE.ordinal()] = null;

                    for (LargeScaleProperty property : properties) {
                        fields[NodesetAdvancedColumn.ATTRIBUTE_ID.ordinal()] = property.getIdentity().getId();
                        fields[NodesetAdvancedColumn.ATTRIBUTE_TYPE.ordinal()] = property.getIdentity().getType().getTagName();

                        List<String> values = property.getStringValues(iNode);

                        // Write one line for each value of this property for
                        // this node.
                        for (String value : values) {

                            fields[NodesetAdvancedColumn.ATTRIBUTE_VALUE.ordinal()] = value;
                            nodesetFile.writeNext(fields);
                            firstProperty = false;
                        }
                    }
                    if (firstProperty) {
                        // no property values were written, write out row with node ID
                        nodesetFile.writeNext(fields);
                    }
                }
            }
        }
    }

    public static void exportEdgesAdvanced(Collection<Graph> graphs, EnumSet<Option> options, String path) throws Exception {

        // One edge file for all of the specified graphs.

        try (LineFileWriter edgeFile = new LineFileWriter(path)) {
            // write header line
            String[] fields = EnumUtility.asStrings(EdgesAdvancedColumn.values());
            edgeFile.writeNext(fields);

            for (Graph graph : graphs) {

                Nodeset sourceNodeset = graph.getSourceNodeset();
                Nodeset targetNodeset = graph.getTargetNodeset();

                // fields common to all edges for current graph:
                fields[EdgesAdvancedColumn.SOURCE_CLASS.ordinal()] = sourceNodeset.getType();
                fields[EdgesAdvancedColumn.SOURCE_NODESET.ordinal()] = sourceNodeset.getId();
                fields[EdgesAdvancedColumn.TARGET_CLASS.ordinal()] = targetNodeset.getType();
                fields[EdgesAdvancedColumn.TARGET_NODESET.ordinal()] = targetNodeset.getId();
                fields[EdgesAdvancedColumn.NETWORK.ordinal()] = graph.getId();
                fields[EdgesAdvancedColumn.DATE.ordinal()] = MetaDateUtils.createDateString(graph.getMetaMatrix().getDate());

                // write out an edge line
                for (Edge edge : graph.getLinks()) {

                    fields[EdgesAdvancedColumn.SOURCE_NODE.ordinal()] = edge.getSourceId();
                    fields[EdgesAdvancedColumn.TARGET_NODE.ordinal()] = edge.getTargetId();
                    fields[EdgesAdvancedColumn.LINK_VALUE.ordinal()] = edge.getValueString();

                    edgeFile.writeNext(fields);
                }
            }
        }
    }

    /**
     * Export the node attribute meta-data for each nodeset to a separate file.
     * 
     * @param includeNodesets the nodesets whose attribute meta-data is exported.
     * @param path the base output file used to derive each filename.
     * @throws Exception if a file cannot be written.
     */
    private void exportNodesetAttributeMetaDataDelimited(Collection<Nodeset> includeNodesets, String path) throws Exception {

        String basePath = getFilenameBase(path);
        String extension = FileUtils.getExtension(path, true);

        // Export the node attribute meta data for each nodeset

        for (Nodeset nodeset : includeNodesets) {

            List<IPropertyIdentity> nodeAttributes = new ArrayList<>();
            nodeAttributes.addAll(nodeset.getPropertyIdentities());

            // don't create file if there are no attributes
            if (nodeAttributes.isEmpty()) {
                continue;
            }

            try (LineFileWriter nodeAttributesFile = new LineFileWriter(getNodesetAttributeMetaDataFilename(nodeset, basePath, extension))) {
                String[] fields = { "Name", "Type", "IsSingleValue" };

                nodeAttributesFile.writeNext(fields);

                for (IPropertyIdentity attribute : nodeAttributes) {

                    fields[0] = attribute.getId();
                    fields[1] = attribute.getType().getTagName();
                    fields[2] = attribute.isSingleValued() ? "1" : "0";

                    nodeAttributesFile.writeNext(fields);
                }
            }
        }
    }

    private void exportMatrix(List<Nodeset> includeNodesets, List<Graph> selectedGraphs, EnumSet<Option> options,
            String path) throws Exception {

        // Export a spreadsheet file for each nodeset. Node properties are
        // implicitly assumed to be part of the same nodeset as referenced by the
        // file.
        exportNodesetAttributeMetaDataDelimited(includeNodesets, path);
        exportNodesetsMatrix(includeNodesets, path);

        String basePath = getFilenameBase(path);
        String extension = FileUtils.getExtension(path, true);

        // write one file for each graph
        for (Graph graph : selectedGraphs) {
            exportMatrix(graph, options, getGraphFilename(graph, basePath, extension));
        }
    }

    private void exportMatrix(Graph graph, EnumSet<Option> options, String path) throws Exception {
        boolean includeRowHeaders = options.contains(Option.INCLUDE_ROW_HEADERS);
        boolean includeColumnHeaders = options.contains(Option.INCLUDE_COLUMN_HEADERS);

        try (LineFileWriter graphFile = new LineFileWriter(path)) {

            Nodeset sourceNodeset = graph.getSourceNodeset();
            Nodeset targetNodeset = graph.getTargetNodeset();

            NodeIndexMap targetNodes = new NodeIndexMap(targetNodeset);

            int numberOfFields = graph.getColumnCount();
            if (includeRowHeaders) {
                numberOfFields++;
            }

            String[] fields = new String[numberOfFields];
            
            // Column headers (optional)
            if (includeColumnHeaders) {
                int field = includeRowHeaders ? 1 : 0;
                for (OrgNode targetNode : targetNodeset.getNodes()) {
                    fields[field++] = targetNode.getId();
                }
                graphFile.writeNext(fields);
            }

            // A matrix row for each source node
            for (OrgNode sourceNode : sourceNodeset.getNodes()) {

                Arrays.fill(fields, null);
                
                int field = 0;
                
                if (includeRowHeaders) {
                    fields[field++] = sourceNode.getId();
                }
                
                List<Edge> outgoingEdges = graph.getOutgoingEdges(sourceNode);

                for (Edge sourceToTarget : outgoingEdges) {
                    int targetIndex = targetNodes.getIndex(sourceToTarget.getTargetId());
                    fields[includeRowHeaders ? targetIndex + 1 : targetIndex] = sourceToTarget.getValueString();
                }
                graphFile.writeNext(fields);
            }
        }
    }

    private void exportEdgeList(Collection<Nodeset> nodesets, List<Graph> graphs, EnumSet<Option> options,
            String path) throws Exception {
        String basePath = getFilenameBase(path);
        String extension = FileUtils.getExtension(path, true);
        
        exportNodesetAttributeMetaDataDelimited(nodesets, path);
        exportNodesetsMatrix(nodesets, path);

        for (Graph graph : graphs) {
            String filename = getGraphFilename(graph, basePath, extension);
            exportEdgeList(graph, options, filename);
        }
    }

    private void exportAdvancedTableFormat(Collection<Nodeset> nodesets, List<Graph> graphs, EnumSet<Option> options,
            String path) throws Exception {
        String basePath = getFilenameBase(path);
        String extension = FileUtils.getExtension(path, true);
        String nodesetPath = getAllNodesetsFilename(basePath, extension);
        String edgePath = getAllGraphsFilename(basePath, extension);
        
        exportNodesetsAdvanced(nodesets, options, nodesetPath);
        exportEdgesAdvanced(graphs, options, edgePath);
    }

    /**
     * Export nodesets and graphs in node-list format.
     * 
     * @param includeNodesets the nodesets to export.
     * @param selectedGraphs the graphs to export, one file each.
     * @param options the export options.
     * @param path the base output file used to derive each filename.
     * @throws Exception if a file cannot be written.
     */
    private void exportEdgeListBinary(Collection<Nodeset> includeNodesets, Collection<Graph> selectedGraphs,
            EnumSet<Option> options, String path) throws Exception {

        // Export a spreadsheet file with the node properties for each nodeset.
        exportNodesetAttributeMetaDataDelimited(includeNodesets, path);
        exportNodesetsMatrix(includeNodesets, path);

        String basePath = getFilenameBase(path);
        String extension = FileUtils.getExtension(path, true);

        // write one file for each graph
        for (Graph graph : selectedGraphs) {
            exportEdgeListBinary(graph, options, getGraphFilename(graph, basePath, extension));
        }
    }

    public static void exportEdgeList(final Graph graph, EnumSet<Option> options, String path) throws Exception {

        final NodeExportIds sourceExportIds = new NodeExportIds(options, graph.getSourceNodeset());
        final NodeExportIds targetExportIds = new NodeExportIds(options, graph.getTargetNodeset());

        try (final LineFileWriter graphFile = new LineFileWriter(path)) {

            if (sourceExportIds.isByNodeIndex()) {
                graphFile.writeNext("Source Node Index", "Target Node Index", "Link Value");
            } else {
                graphFile.writeNext("Source Node ID", "Target Node ID", "Link Value");
            }
            final String[] fields = new String[3];
            graph.forEachEdge(new Graph.IForEachEdge() {

                @Override
                public boolean edge(int source, int target, float value) {
                    fields[0] = sourceExportIds.getId(source);
                    fields[1] = targetExportIds.getId(target);
                    fields[2] = Float.toString(value);
                    graphFile.writeNext(fields);
                    return true;
                }
            });
        }
    }

    public static void exportEdgeListBinary(Graph graph, EnumSet<Option> options, String path) throws Exception {

        NodeExportIds sourceIds = new NodeExportIds(options, graph.getSourceNodeset());
        NodeExportIds targetIds = new NodeExportIds(options, graph.getTargetNodeset());

        try (LineFileWriter graphFile = new LineFileWriter(path)) {
            for (int iSource = 0; iSource < graph.getRowCount(); iSource++) {
                int[] targetIndices = graph.getTargetIndices(iSource);
                if (targetIndices == null) {
                    targetIndices = new int[0];
                }
                String[] fields = new String[1 + targetIndices.length];
                
                int field = 0;

                fields[field++] = sourceIds.getId(iSource);

                for (int iTarget : targetIndices) {
                    fields[field++] = targetIds.getId(iTarget);
                }
                graphFile.writeNext(fields);
            }
        }
    }

    /**
     * Remove illegal filename or path characters from a filename.
     * 
     * @param name a name or ID of a nodeset or graph that is part of a filename
     * @return the name or ID, with all illegal filename characters (folder
     * separators, colons, asterisks, question marks, etc.) replaced with
     * hyphens.
     */
    public static String removeIllegalFilenameCharacters(String name) {
        return name.replaceAll(ILLEGAL_FILENAME_CHARS, "-");
    }

    // Returns the path with any file extension removed.
    private String getFilenameBase(String path) {
        return FileUtils.getPathNoExtension(path);
    }

    /**
     * Returns a graph filename based on the specified base path and include
     * file extension.
     * 
     * @param graph the graph whose ID is part of the filename.
     * @param basePath the base path should not include any file extension.
     * @param extension the filename extension, including the period, that will
     * be appended to the end of the generated filename.
     * @return the filename of the graph with the specified extension.
     */
    private String getGraphFilename(Graph graph, String basePath, String extension) {
        return basePath + "-network-" + removeIllegalFilenameCharacters(graph.getId()) + extension;
    }

    private String getAllGraphsFilename(String basePath, String extension) {
        return basePath + "-networks" + extension;
    }

    // returns the nodesets file when using the advanced data export format
    private String getAllNodesetsFilename(String basePath, String extension) {
        return basePath + "-nodesets" + extension;
    }

    /**
     * Return a filename based on the basePath and the specified nodeset for
     * exporting the node list.
     * 
     * @param nodeset the nodeset whose ID is part of the filename.
     * @param basePath the basePath should not include any extension.
     * @param extension the filename extension to append after the nodeset ID.
     * @return filename for nodes belonging to nodeset.
     */
    private String getNodesetFilename(Nodeset nodeset, String basePath, String extension) {
        return basePath + "-nodeset-" + removeIllegalFilenameCharacters(nodeset.getId()) + extension;
    }

    private String getNodesetAttributeMetaDataFilename(Nodeset nodeset, String basePath, String extension) {
        return basePath + "-attribute-meta-data-nodeset-" + removeIllegalFilenameCharacters(nodeset.getId()) + extension;
    }

    private String getCommaSeparatedString(List<?> values) {
        String commaSeparatedValues = "";
        for (Object value : values) {
            if (!commaSeparatedValues.isEmpty()) {
                commaSeparatedValues += ",";
            }
            commaSeparatedValues += value.toString();
        }
        // if the value contains more than one comma separated value, add quotes
        // around it.
        if (values.size() > 1) {
            commaSeparatedValues = "\"" + commaSeparatedValues + "\"";
        }
        return commaSeparatedValues;
    }

    // Export options.
    public enum Option {

        COMBINE_META_NETWORKS("Combine meta-networks", "Export the meta-networks into a combined file."),
        INCLUDE_ROW_HEADERS("Include row headers", "Export networks with Node ID as row headers."),
        INCLUDE_COLUMN_HEADERS("Include column headers", "Export the networks with Node ID as column headers."),
        USE_NODE_NAME("Save links by Node ID", "Export links using the source and target Node IDs."),
        USE_NODE_INDEX_ONE_BASED("Save links by node index (1-based)",
                "Export links using the source and target node indices (nodes numbered from one)."),
        USE_NODE_INDEX_ZERO_BASED("Save links by node index (0-based)",
                "Export links using the source and target node indices (nodes numbered from zero)."), ;

        String label;
        String description;

        private Option(String label, String description) {
            this.label = label;
            this.description = description;
        }

        public String getDescription() {
            return this.description;
        }

        @Override
        public String toString() {
            return label;
        }
    }
    
    // For the export of link values using the node 
    // index instead of Node ID.
    private static class NodeExportIds {

        private final Nodeset nodeset;
        private boolean isByNodeIndex = false;
        private boolean isZeroBasedIndex = false;

        public NodeExportIds(EnumSet<Option> options, Nodeset nodeset) throws Exception {
            this.nodeset = nodeset;
            if (options.contains(Option.USE_NODE_INDEX_ONE_BASED)
                    || options.contains(Option.USE_NODE_INDEX_ZERO_BASED)) {
                isByNodeIndex = true;
                isZeroBasedIndex = options.contains(Option.USE_NODE_INDEX_ZERO_BASED);
            } else if (!options.contains(Option.USE_NODE_NAME)) {
                throw new java.lang.Exception("Unknown export option for node export ids.");
            }
        }
        
        public boolean isByNodeIndex() {
            return isByNodeIndex;
        }
        
        public String getId(int nodeIndex) {
            if (isByNodeIndex) {
                return String.valueOf(isZeroBasedIndex ? nodeIndex : nodeIndex + 1);
            } else {
                return nodeset.getNodeId(nodeIndex);
            }
        }
    }

    // Columns for the advanced nodeset export.
    // Do not change the order as some code depends on the unchanged indexes of 
    // these columns, as in ordinal().
    public enum NodesetAdvancedColumn {
        NODESET_TYPE("Nodeset Class"),
        NODESET_ID("Nodeset ID"),
        NODE_ID("Node ID"),
        ATTRIBUTE_ID("Attribute ID"),
        ATTRIBUTE_TYPE("Attribute Type"),
        ATTRIBUTE_VALUE("Attribute Value"),
        DATE("Date");
        
        String label;
                
        private NodesetAdvancedColumn(String label) {
            this.label = label;
        }
        
        @Override
        public String toString() {
            return label;
        }
    }
    
    // Columns for the advanced edge export.
    // Do not change the order as some code depends on the unchanged indexes of 
    // these columns, as in ordinal().
    public enum EdgesAdvancedColumn {

        SOURCE_CLASS("Source Nodeset Class"),
        SOURCE_NODESET("Source Nodeset ID"),
        SOURCE_NODE("Source Node ID"),
        TARGET_CLASS("Target Nodeset Class"),
        TARGET_NODESET("Target Nodeset ID"),
        TARGET_NODE("Target Node ID"),
        LINK_VALUE("Link Value"),
        NETWORK("Network ID"),
        DATE("Date"),;

        String label;

        private EdgesAdvancedColumn(String label) {
            this.label = label;
        }
        
        @Override
        public String toString() {
            return label;
        }
    }

}
