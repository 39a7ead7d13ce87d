/*
 * Turns a change list into rows of change-list columns, and also exports blank change lists as
 * CSV. The write method makes three passes over the inherited change list and hands each row to
 * the listener: first isolate nodes, then merge edges, then the remaining delete and add nodes.
 * The first two passes remove nodes from the delete and add sets, so the last pass writes only
 * nodes they did not cover. The export methods first compute the union of the given meta matrices.
 * They then write one row per node for each requested nodeset.
 */
package edu.cmu.casos.automap;

import com.opencsv.CSVWriter;

import edu.cmu.casos.automap.conceptmap.AbstractLineFileWriter;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.FileUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChangelistFileWriter
        extends AbstractChangelistFileWriter {

    @Override
    protected void write(AbstractLineFileWriter.IWriteEventListener writeListener) throws Exception {
        // One slot per change-list column, indexed by the column's ordinal. The same array is
        // refilled and passed to the listener for every row.
        String[] values = new String[ChangeListColumn.values().length];

        // Nodes handled by the isolate and merge passes are removed from these two sets, so the
        // final pass does not write them a second time.
        Set<OrgNode> toBeDeleted = changeList.getDeleteNodes();
        Set<OrgNode> toBeAdded = changeList.getAddNodes();

        // first process nodes that are going to be isolated
        {
            Arrays.fill(values, null);

            for (OrgNode child : changeList.getIsolateNodes()) {
                ChangeListAction action = ChangeList.getNodeAction(child);
                // A NONE action leaves the action column empty rather than writing its name.
                values[ChangeListColumn.ACTION.ordinal()] = (action == ChangeListAction.NONE) ? null : action.toString();

                // An isolate node that is also being added or deleted gets its action on this row,
                // so it is dropped from that set before the final pass.
                if (action == ChangeListAction.ADD) {
                    toBeAdded.remove(child);
                } else if (action == ChangeListAction.DELETE) {
                    toBeDeleted.remove(child);
                }

                values[ChangeListColumn.CURRENT_NODE_ID.ordinal()] = child.getId();
                values[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()] = getNodeClass(child);
                values[ChangeListColumn.CURRENT_NODESET_ID.ordinal()] = getNodesetId(child);
                values[ChangeListColumn.CURRENT_NODE_TYPE.ordinal()] = ChangeList.getCurrentNodeTypeString(child);
                values[ChangeListColumn.NEW_NODE_TYPE.ordinal()] = ChangeList.getNodeTypeString(child);

                this.onlyShowChanges(values);
                // onlyShowChanges runs first, and the row is written only if suppressIsolateLine
                // does not reject the adjusted values.
                if (!suppressIsolateLine(values)) {
                    writeListener.writeNext(values);
                }
            }

        }

        // second process nodes that are going to be moved together possibly with merge action
        for (Edge child : changeList.getMergeEdges()) {
            // Cleared for each edge so that no value from the previous row carries into this one.
            Arrays.fill(values, null);
            ChangeListAction action0 = ChangeList.getNodeAction(child.getSourceNode());
            ChangeListAction action1 = ChangeList.getNodeAction(child.getTargetNode());
            {
                // A split source takes precedence; otherwise a deleted target marks the row DELETE
                // and leaves the final pass. Example: a SPLIT source with a DELETE target gives
                // SPLIT, so the target stays in the delete set and later gets its own row.
                ChangeListAction action = ChangeListAction.NONE;
                if (action0 == ChangeListAction.SPLIT) {
                    action = ChangeListAction.SPLIT;
                } else if (action1 == ChangeListAction.DELETE) {
                    action = ChangeListAction.DELETE;
                    toBeDeleted.remove(child.getTargetNode());
                }

                values[ChangeListColumn.ACTION.ordinal()] = (action == ChangeListAction.NONE) ? null : action.toString();
            }


            // The source endpoint fills the current columns and the target endpoint fills the new
            // columns.
            values[ChangeListColumn.CURRENT_NODE_ID.ordinal()] = child.getSourceId();
            values[ChangeListColumn.NEW_NODE_ID.ordinal()] = child.getTargetId();
            values[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()] = getNodeClass(child.getSourceNode());
            values[ChangeListColumn.NEW_NODE_CLASS.ordinal()] = getNodeClass(child.getTargetNode());
            values[ChangeListColumn.CURRENT_NODESET_ID.ordinal()] = getNodesetId(child.getSourceNode());
            values[ChangeListColumn.NEW_NODESET_ID.ordinal()] = getNodesetId(child.getTargetNode());
            values[ChangeListColumn.CURRENT_NODE_TYPE.ordinal()] = ChangeList.getCurrentNodeTypeString(child.getSourceNode());
            values[ChangeListColumn.NEW_NODE_TYPE.ordinal()] = ChangeList.getNodeTypeString(child.getTargetNode());

            this.onlyShowChanges(values);
            writeListener.writeNext(values);
        }

        // third process nodes that are being either deleted (including
        // merged) or added
        {
            Arrays.fill(values, null);
            // The union is built in a hash set, so a node that is in both the delete and the add
            // set gets a single row.
            Set<OrgNode> children = new HashSet<OrgNode>();
            children.addAll(toBeDeleted);
            children.addAll(toBeAdded);
            for (OrgNode child : children) {

                ChangeListAction action = ChangeList.getNodeAction(child);
                values[ChangeListColumn.ACTION.ordinal()] = (action == ChangeListAction.NONE) ? null : action.toString();
                values[ChangeListColumn.CURRENT_NODE_ID.ordinal()] = child.getId();
                values[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()] = getNodeClass(child);
                values[ChangeListColumn.CURRENT_NODESET_ID.ordinal()] = getNodesetId(child);
                values[ChangeListColumn.CURRENT_NODE_TYPE.ordinal()] = ChangeList.getCurrentNodeTypeString(child);
                this.onlyShowChanges(values);
                writeListener.writeNext(values);
            }
        }
    }

    @Override
    protected String getNodesetId(OrgNode node) {
        return node.getContainer().getId();
    }

    @Override
    protected String getNodeClass(OrgNode node) {
        // The node class is the containing nodeset's type in lower case, so a type of Agent yields
        // agent.
        return node.getContainer().getType().toLowerCase();
    }

    /**
     * Writes a blank change list for all the given nodesets of the union of the
     * meta matrices into a single file.
     */
    public void exportBlankSingleFile(List<MetaMatrix> metaMatrices, List<String> nodesetIds, String filename) throws Exception {
        // The union is computed once and shared by every nodeset written to the file.
        MetaMatrix unionMetaMatrix = computeUnion(metaMatrices);
        boolean append = false;
        for (String nodesetId : nodesetIds) {
            // append starts false, so the first nodeset that exists truncates the file and writes
            // the header. After that, the OR keeps append true. Example: for ids [missing, agent,
            // task] where no nodeset missing exists, missing returns false and leaves append
            // false. agent then creates the file with a header, and task appends rows without one.
            append = exportBlank(unionMetaMatrix, nodesetId, filename, append) || append;
        }
    }

    /**
     * Writes a blank change list for each of the given nodesets of the union of
     * the meta matrices into its own file.
     */
    public void exportBlankOneFilePerNodeset(Collection<MetaMatrix> metaMatrices, Collection<String> nodesetIds, String filename) throws Exception {
        exportBlankOneFilePerNodeset(computeUnion(metaMatrices), nodesetIds, filename);
    }

    /**
     * Writes a blank change list for each of the given nodesets into its own
     * file named after the nodeset.
     */
    public void exportBlankOneFilePerNodeset(MetaMatrix unionMetaMatrix, Collection<String> nodesetIds, String filename) throws Exception {
        for (String nodesetId : nodesetIds) {
            // Each file is opened with append false, so each gets its own header. The name is the
            // result of getPathNoExtension followed by an underscore, the nodeset id and .csv. A
            // nodeset id absent from the union produces no file.
            exportBlank(unionMetaMatrix, nodesetId, FileUtils.getPathNoExtension(filename) + "_" + nodesetId + ".csv", false);
        }
    }

    private MetaMatrix computeUnion(Collection<MetaMatrix> metaMatrices) throws Exception {
        UnionAlgorithms.UnionParameters unionParams = new UnionAlgorithms.UnionParameters();
        MetaMatrixCompoundSeries mmcs = new MetaMatrixCompoundSeries(metaMatrices);
        // Default union parameters are used, and a failed union becomes an Exception carrying the
        // result's error message.
        UnionAlgorithms.UnionResult unionResult = UnionAlgorithms.computeUnion(mmcs, unionParams, null);
        if (unionResult.isError()) {
            throw new Exception(unionResult.errorMessage);
        }
        return unionResult.metaMatrix;
    }

    /**
     * Writes one CSV row per node of the named nodeset and returns true. If the meta matrix has no
     * such nodeset, it returns false without opening the file. With append true, the file is
     * extended and no header is written.
     */
    private boolean exportBlank(MetaMatrix metaMatrix, String nodesetId, String filename, boolean append) throws Exception {
        Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
        if (nodeset == null) {
            return false;
        }
        CSVWriter csvWriter = null;
        try {
            FileOutputStream fos = new FileOutputStream(filename, append);
            // Output is UTF-8 and comma separated. Closing the CSVWriter in the finally block also
            // flushes and closes the buffered writer and stream beneath it.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
            csvWriter = new CSVWriter(writer, ',');
            ChangeListColumn[] values = ChangeListColumn.values();

            if (!append) {
                csvWriter.writeNext(getHeaderStrings());
            }
            // buf is reused across nodes. Only the six columns handled in the switch are ever
            // filled; the other slots stay null and are written as empty fields.
            String[] buf = new String[values.length];
            for (OrgNode node : nodeset.getNodes()) {
                for (ChangeListColumn column : values) {
                    // Degree and frequency come back as ints and the ids and types as strings; all
                    // are stored through toString.
                    Object value = null;   // either an int or a string
                    switch (column) {
                        case TOTAL_DEGREE:
                            value = getTotalDegree(node);
                            break;
                            
                        case FREQUENCY:
                            value = getFrequency(node);
                            break;

                        case CURRENT_NODE_ID:
                            value = node.getId();
                            break;

                        // this is really the nodeset type or meta ontology
                        case CURRENT_NODE_CLASS:
                            value = nodeset.getType();
                            break;

                        case CURRENT_NODESET_ID:
                            value = nodeset.getId();
                            break;

                        case CURRENT_NODE_TYPE:
                            value = (ChangeList.getNodeTypeString(node));
                            break;
                    }
                    if (value != null) {
                        buf[column.ordinal()] = value.toString();
                    }
                }
                csvWriter.writeNext(buf);
            }
        } finally {
            if (csvWriter != null) {
                csvWriter.close();
            }
        }
        return true;
    }

    private int getFrequency(OrgNode node) {
        int frequency = 0;
        // A missing frequency property counts as 0, while text that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        String s = node.getPropertyValue("frequency");
        if (s != null) {
            frequency = Integer.valueOf(s);
        }
        return frequency;
    }

    private int getTotalDegree(OrgNode node) {
        int totalDegree = 0;

        // Degree is the number of distinct neighbor nodes, not the number or weight of edges, so
        // two edges to the same neighbor count once.
        Set<OrgNode> neighbors = node.getNeighborNodes();
        // for undirected (default) behavior
        totalDegree = neighbors.size();

        return totalDegree;
    }

}
