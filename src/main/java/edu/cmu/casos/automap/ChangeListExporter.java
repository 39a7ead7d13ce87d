/*
 * Builds blank change-list CSV files from one or more meta-matrices. The matrices are first merged
 * with UnionAlgorithms, and edge degrees are gathered once into a NodeDegreeInfo. exportBlank then
 * writes one row per node of each requested nodeset. Each row fills only the columns that describe
 * the node as it is now (frequency, id, class, nodeset id, node type, total degree) and leaves the
 * action, TFIDF and every "new" column unset. The two public paths differ only in whether all
 * nodesets share one file with a single header, or each nodeset gets its own file named after it.
 */
package edu.cmu.casos.automap;

import com.opencsv.CSVWriter;

import edu.cmu.casos.dataimport.filter.GraphImporterFilter;
import edu.cmu.casos.dataimport.parsers.AbstractImporter;
import edu.cmu.casos.dataimport.parsers.GraphImporterFactory;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.util.FileUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class ChangeListExporter {

    /**
     * Exports a blank change list for the union of the matrices and nodesets.
     * All nodesets are in the same file.
     *
     * @param matrices
     * @param nodesetIds
     * @param outputPath
     */
    public static void exportBlankSingleFile(
            List<MetaMatrix> matrices, List<String> nodesetIds,
            String outputPath) throws Exception {
        // Merging first means a node found in several input matrices yields a single row, with
        // degrees taken from the merged edges; a failed union throws before any file is opened.
        MetaMatrix matrix = computeUnion(matrices);
        NodeDegreeInfo degreeInfo = new NodeDegreeInfo(matrix.getAllEdges());
        boolean append = false;
        // Example with ids [agent, missing, location]: agent truncates the file and writes the
        // header, missing returns false so append stays false, and location is appended without a
        // header. Had agent been absent, location would have been the one to truncate the file and
        // write the header. If no id exists, no file is touched.
        for (String nodesetId : nodesetIds) {
            // Once something has been written, later nodesets are appended.
            append = exportBlank(matrix, degreeInfo, nodesetId, outputPath, append) || append;
        }
    }

    /**
     * Exports a blank change list for the union of the matrices and nodesets.
     * Every nodeset is in its own CSV file.
     *
     * @param matrices
     * @param nodesetIds
     * @param outputPath
     */
    public static void exportBlankOneFilePerNodeset(
            Collection<MetaMatrix> matrices, Collection<String> nodesetIds, String outputPath)
            throws Exception {

        // Uses the ".csv" extension after merging; the overload below builds each file name.
        exportBlankOneFilePerNodeset(computeUnion(matrices), nodesetIds, outputPath, ".csv");
    }

    /**
     * Exports a blank change list for the nodesets of the matrix. Every
     * nodeset is in its own file.
     *
     * @param matrix
     * @param nodesetIds
     * @param outputPath
     * @param extension
     */
    public static void exportBlankOneFilePerNodeset(
            MetaMatrix matrix, Collection<String> nodesetIds,
            String outputPath, String extension) throws Exception {
        // Degree data is computed once from every edge of the matrix and shared by all nodesets.
        NodeDegreeInfo degreeInfo = new NodeDegreeInfo(matrix.getAllEdges());
        for (String nodesetId : nodesetIds) {
            // The file name is what FileUtils.getPathNoExtension returns for outputPath, then "_",
            // the nodeset id and the extension; with ".csv" and nodeset "agent" the name ends in
            // "_agent.csv".
            String newOutputPath = FileUtils.getPathNoExtension(outputPath) + "_"
                    + nodesetId + extension;
            // append is false, so each file is created or truncated and gets its own header; a
            // nodeset the matrix lacks produces no file.
            exportBlank(matrix, degreeInfo, nodesetId, newOutputPath, false);
        }
    }

    /**
     * Computes the union of the matrices.
     *
     * @param matrices
     * @return
     */
    private static MetaMatrix computeUnion(Collection<MetaMatrix> matrices) throws Exception {
        // Default union parameters are used, over a series holding the matrices in iteration
        // order.
        UnionAlgorithms.UnionParameters parameters = new UnionAlgorithms.UnionParameters();
        MetaMatrixCompoundSeries metaMatrixInputSeries = new MetaMatrixCompoundSeries(matrices);
        UnionAlgorithms.UnionResult unionResult = UnionAlgorithms.computeUnion(metaMatrixInputSeries, parameters, null);
        // The union reports errors through its result object, so they are turned into an Exception
        // here that carries its message.
        if (unionResult.isError()) {
            throw new Exception(unionResult.errorMessage);
        }
        return unionResult.metaMatrix;
    }

    /**
     * Exports a blank change list for the nodeset to the outputPath using the
     * append value.
     *
     * @param metaMatrix
     * @param degreeInfo
     * @param nodesetId
     * @param outputPath
     * @param append
     * @return false if the nodeset does not exist, true otherwise
     */
    private static boolean exportBlank(
            MetaMatrix metaMatrix, NodeDegreeInfo degreeInfo, String nodesetId,
            String outputPath, boolean append) throws Exception {
        // Checked before the stream is opened, so a missing nodeset neither creates nor truncates
        // the output file.
        Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
        if (nodeset == null) {
            return false;
        }

        CSVWriter writer = null;
        try {
            // With append true, rows go to the end of an existing file; with false, the file is
            // truncated.
            FileOutputStream fos = new FileOutputStream(outputPath, append);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
            writer = new CSVWriter(bw, ',');
            ChangeListColumn[] columns = ChangeListColumn.values();
            // The header is written only for a fresh file, so nodesets appended in a single-file
            // export do not repeat it.
            if (!append) {
                String[] headers = getChangeListHeaders();
                writer.writeNext(headers);
            }
            // One array is reused for every row: the columns filled below are overwritten for each
            // node, and the rest are never assigned, so they stay null in every row.
            String[] partialLines = new String[columns.length];
            for (OrgNode node : nodeset.getNodes()) {
                for (ChangeListColumn column : columns) {
                    // newValue stays null for the columns a blank change list leaves for the user
                    // to fill: TFIDF, action and every "new" column.
                    Object newValue = null;
                    switch (column) {
                        case FREQUENCY:
                            newValue = getFrequency(node);
                            break;
                        case TFIDF:
                            break;
                        case ACTION:
                            break;
                        case CURRENT_NODE_ID:
                            newValue = node.getId();
                            break;
                        case NEW_NODE_ID:
                            break;
                        case CURRENT_NODE_CLASS:
                            newValue = nodeset.getType();
                            break;
                        case NEW_NODE_CLASS:
                            break;
                        case CURRENT_NODESET_ID:
                            newValue = nodeset.getId();
                            break;
                        case NEW_NODESET_ID:
                            break;
                        case CURRENT_NODE_TYPE:
                            // A node whose meta type is NONE gets an empty cell rather than the
                            // NONE name.
                            AutomapConstants.MetaType metaType = AutomapUtilities.getMetaType(node);
                            newValue = metaType == AutomapConstants.MetaType.NONE ? AutomapConstants.EMPTY_STRING : metaType.toString();
                            break;
                        case NEW_NODE_TYPE:
                            break;
                        case TOTAL_DEGREE:
                            // Degree comes from the shared NodeDegreeInfo built from all edges of
                            // the merged matrix.
                            newValue = degreeInfo.getTotalDegree(node);
                            break;
                    }
                    if (newValue != null) {
                        partialLines[column.ordinal()] = newValue.toString();
                    }
                }
                writer.writeNext(partialLines);
            }
        } finally {
            if (writer != null) {
                // Closing the CSVWriter also closes the buffered writer and file stream it wraps,
                // including when a write throws.
                writer.close();
            }
        }
        return true;
    }

    /**
     * A "frequency" property is parsed as a float and truncated, so "3.7" gives 3, while
     * non-numeric text throws NumberFormatException. Without the property, a node with no incoming
     * edges gets 0.
     */
    private static int getFrequency(OrgNode node) {
        int frequency = 0;
        String frequencyString = node.getPropertyValue("frequency");
        if (frequencyString == null) {
            // Without a frequency property, sum the incoming edge values.
            for (Object object : node.getIncomingEdges()) {
                Edge edge = (Edge) object;
                frequency += edge.getValue();
            }
        } else {
            frequency = Float.valueOf(frequencyString).intValue();
        }
        return frequency;
    }

    private static int getTotalDegree(OrgNode node) {
        return node.getNeighborNodes().size();
    }

    /**
     * Headers come from each column's toString in ordinal order, the same order exportBlank uses
     * to place values, so header i labels cell i of every row.
     */
    private static String[] getChangeListHeaders() {
        String[] headers = new String[ChangeListColumn.values().length];
        int i = 0;
        for (ChangeListColumn column : ChangeListColumn.values()) {
            headers[i++] = column.toString();
        }
        return headers;
    }

    public static void main(String[] args) throws Exception {
        // Reads two DyNetML files through a filter whose networks flag is off, then writes one
        // blank change list per nodeset over their union.
        AbstractImporter importer = GraphImporterFactory.createGraphImporter(OraFileFormat.DYNETML);
        GraphImporterFilter filter = new GraphImporterFilter();
        filter.setNetworks(false);
        importer.setFilter(filter);

        importer.read(
                "d:/analyst/afghanistan/clean data/interviews_r6_cleaned.xml",
                "d:/analyst/afghanistan/clean data/articles_r6_cleaned.xml");

        // Case-insensitive ordering keeps ids that differ only in case, such as "Agent" and
        // "agent", once (the first one added), and files are written in alphabetical order of id.
        SortedSet<String> nodesetIds = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        List<MetaMatrix> metaMatrices = new ArrayList<MetaMatrix>();
        // Each result adds its matrix to the union and its nodeset ids to the set.
        for (DynamicMetaNetwork dynamicMetaNetwork : (List<DynamicMetaNetwork>) importer.getResults()) {
            MetaMatrix metaMatrix = dynamicMetaNetwork.getMetaMatrix();
            metaMatrices.add(metaMatrix);
            nodesetIds.addAll(metaMatrix.getNodesetIds());
        }

        exportBlankOneFilePerNodeset(metaMatrices, nodesetIds, "d:/analyst/afghanistan/blank change files/change_file");
    }
}
