package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.UnionAlgorithms;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class for creating a changelist CSV file.
 * 
 */
public class ChangelistFileWriter {

  private static final String EMPTY_STRING = "";

  public static interface IWriteEventListener {
    void writeHeaders(String[] headers);
    void writeNext(String[] values);
  }

  /**
   * Adapter that writes to a CSV file.
   */
  private class WriteAdapter implements IWriteEventListener {
    final CSVWriter csvWriter;

    WriteAdapter(CSVWriter csvWriter) {
      this.csvWriter = csvWriter;
    }

    @Override
    public void writeHeaders(String[] headers) {
      csvWriter.writeNext(headers);
    }

    @Override
    public void writeNext(String[] values) {
      csvWriter.writeNext(values);
    }
  }

  /**
   * If true, do not record the new node name when it is the same as the current node name.
   */
  private boolean suppressNewNodeName = false;

  /**
   * If true (the default) then do not report a nodeset name if it is the same as the node class.
   */
  private boolean suppressNodesetName = true;

  /**
   * If true, suppress isolate nodes with "no-op" actions (i.e., the old node type was the same as the new node type).
   */
  private boolean suppressNoOpNodes = false;

  public boolean isSuppressNoOpNodes() {
    return suppressNoOpNodes;
  }

  public void setSuppressNoOpNodes(boolean suppressNoOpNodes) {
    this.suppressNoOpNodes = suppressNoOpNodes;
  }

  public boolean isSuppressNewNodeName() {
    return suppressNewNodeName;
  }

  public void setSuppressNewNodeName(boolean suppressNewNodeName) {
    this.suppressNewNodeName = suppressNewNodeName;
  }

  public boolean isSuppressNodesetName() {
    return suppressNodesetName;
  }

  public void setSuppressNodesetName(boolean suppressNodesetName) {
    this.suppressNodesetName = suppressNodesetName;
  }

  /**
   * Construct the changelist file.
   *
   * @param changelist
   * @param path
   * @throws Exception
   */
  public void write(ChangeList changelist, String path) throws Exception {
    CSVWriter writer = null;
    try {
      FileOutputStream stream = new FileOutputStream(path);
      // Output is always UTF-8 regardless of platform default.
      BufferedWriter buffer = new BufferedWriter(new OutputStreamWriter(stream, "UTF8"));
      writer = new CSVWriter(buffer, ',');
      write(changelist, new WriteAdapter(writer));
    } finally {
      if (writer != null) {
        writer.close();
      }
    }
  }

  /**
   * Construct the changelist.
   *
   * @param changelist
   * @param writeListener
   * @throws Exception
   */
  public void write(ChangeList changelist, IWriteEventListener writeListener) throws Exception {
    // Rows come out in three sections: isolate nodes, merge edges, then remaining adds and
    // deletes.
    writeListener.writeHeaders(getChangeListHeaders());

    // One array is reused for all lines
    String[] lineValues = new String[ChangeListColumn.values().length];
    // These sets are trimmed below as nodes are reported; if the ChangeList hands out its own
    // sets, the ChangeList itself is modified.
    Set<OrgNode> deleteNodes = changelist.getDeleteNodes();
    Set<OrgNode> addNodes = changelist.getAddNodes();

    // Write isolate nodes
    Arrays.fill(lineValues, null);
    for (OrgNode node : changelist.getIsolateNodes()) {
      ChangeListAction action = ChangeList.getNodeAction(node);
      lineValues[ChangeListColumn.ACTION.ordinal()] = (action == ChangeListAction.NONE) ? null : action.toString();
      if (action == ChangeListAction.ADD) {
        // Removing reported nodes keeps the final add/delete section from writing the same node
        // twice.
        addNodes.remove(node);
      } else if (action == ChangeListAction.DELETE) {
        deleteNodes.remove(node);
      }

      lineValues[ChangeListColumn.CURRENT_NODE_NAME.ordinal()] = node.getId();

      // With the default false, NEW_NODE_CLASS stays null for isolate rows.
      if (isolateNodePossibleMerge()) {
        lineValues[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()] = getIsolateCurrentNodeClass(node);
        lineValues[ChangeListColumn.NEW_NODE_CLASS.ordinal()] = getIsolateNewNodeClass(node);
      } else {
        lineValues[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()] = getNodeClass(node);
      }

      lineValues[ChangeListColumn.CURRENT_NODESET_NAME.ordinal()] = getNodesetName(node);
      lineValues[ChangeListColumn.CURRENT_NODE_TYPE.ordinal()] = ChangeList.getCurrentNodeTypeString(node);
      lineValues[ChangeListColumn.NEW_NODE_TYPE.ordinal()] = ChangeList.getNewNodeTypeString(node);
      // Also nulls repeated values, so a row whose new type equals its current type ends with
      // NEW_NODE_TYPE null and becomes a suppression candidate.
      onlyShowChanges(lineValues);

      if (! suppressIsolateLine(lineValues)) {
        writeListener.writeNext(lineValues);
      }
    }

    // Write changlist edges
    for (Edge edge : changelist.getMergeEdges()) {
      Arrays.fill(lineValues, null);
      lineValues[ChangeListColumn.CURRENT_NODE_NAME.ordinal()] = edge.getSourceId();
      lineValues[ChangeListColumn.NEW_NODE_NAME.ordinal()] = edge.getTargetId();

      ChangeListAction sourceAction = ChangeList.getNodeAction(edge.getSourceNode());
      ChangeListAction targetAction = ChangeList.getNodeAction(edge.getTargetNode());

      // Splits take precedence over deletes
      ChangeListAction action = ChangeListAction.NONE;
      if (sourceAction == ChangeListAction.SPLIT) {
        action = ChangeListAction.SPLIT;
      } else if (targetAction == ChangeListAction.DELETE) {
        action = ChangeListAction.DELETE;
        deleteNodes.remove(edge.getTargetNode());
      }

      lineValues[ChangeListColumn.ACTION.ordinal()] = (action == ChangeListAction.NONE) ? null : action.toString();
      lineValues[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()] = getNodeClass(edge.getSourceNode());
      lineValues[ChangeListColumn.NEW_NODE_CLASS.ordinal()] = getNodeClass(edge.getTargetNode());
      lineValues[ChangeListColumn.CURRENT_NODESET_NAME.ordinal()] = getNodesetName(edge.getSourceNode());
      lineValues[ChangeListColumn.NEW_NODESET_NAME.ordinal()] = getNodesetName(edge.getTargetNode());
      lineValues[ChangeListColumn.CURRENT_NODE_TYPE.ordinal()] = ChangeList.getCurrentNodeTypeString(edge.getSourceNode());
      lineValues[ChangeListColumn.NEW_NODE_TYPE.ordinal()] = ChangeList.getNewNodeTypeString(edge.getTargetNode());
      onlyShowChanges(lineValues);
      writeListener.writeNext(lineValues);
    }

    // Write add/delete nodes
    Arrays.fill(lineValues, null);
    // A HashSet merges a node present in both sets into one row and leaves row order unspecified.
    Set<OrgNode> allAddDeleteNodes = new HashSet<OrgNode>();
    allAddDeleteNodes.addAll(deleteNodes);
    allAddDeleteNodes.addAll(addNodes);

    for (OrgNode node : allAddDeleteNodes) {
      ChangeListAction action = ChangeList.getNodeAction(node);
      lineValues[ChangeListColumn.ACTION.ordinal()] = (action == ChangeListAction.NONE) ? null : action.toString();

      // Add and delete use the "current node" columns and set the action. Merge is reported in the edges section.
      lineValues[ChangeListColumn.CURRENT_NODE_NAME.ordinal()] = node.getId();
      lineValues[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()] = getNodeClass(node);
      lineValues[ChangeListColumn.CURRENT_NODESET_NAME.ordinal()] = getNodesetName(node);
      lineValues[ChangeListColumn.CURRENT_NODE_TYPE.ordinal()] = ChangeList.getCurrentNodeTypeString(node);
      onlyShowChanges(lineValues);
      writeListener.writeNext(lineValues);
    }
  }

  /**
   * Return true if it is possible for the two matrices to merge isolate nodes. If true, then the {@link #getIsolateNewNodeClass} and {@link #getIsolateCurrentNodeClass} methods must be implemented.
   * <p>
   * This returns false by default.
   * 
   * @return
   */
  protected boolean isolateNodePossibleMerge() {
    return false;
  }

  protected String getIsolateNewNodeClass(OrgNode node) {
    return null;
  }

  protected String getIsolateCurrentNodeClass(OrgNode node) {
    return null;
  }

  protected String getNodesetName(OrgNode orgNode) {
    return orgNode.getContainer().getId();
  }

  protected String getNodeClass(OrgNode orgNode) {
    // Lower-cased so the class compares case-insensitively with the nodeset name in
    // onlyShowChanges.
    return orgNode.getContainer().getType().toLowerCase();
  }


  /**
   * Return true iff this is an isolate line that should be suppressed.
   *
   * @param changelistLine
   * @return
   */
  private boolean suppressIsolateLine(String[] changelistLine) {
    // If the isolate node's type changes, it should not be suppressed.
    if (changelistLine[ChangeListColumn.NEW_NODE_TYPE.ordinal()] != null) {
      return false;
    }

    if (changelistLine[ChangeListColumn.NEW_NODE_TYPE.ordinal()] != null) {
      return false;
    }

    return isSuppressNoOpNodes();
  }

  /**
   * Within a given line of the changelist, only set values in columns undergoing a change. If a column's value is identical for both the current and newer matrices, the value should be null.
   * 
   * @param lineValues
   */
  private void onlyShowChanges(String[] lineValues) {
    // Order matters: current-versus-new comparisons run before nodeset-versus-class ones, so a
    // nodeset name is dropped only after both sides have been compared in full.
    if (suppressNewNodeName) {
      setSecondColumnNullIfSame(lineValues, ChangeListColumn.CURRENT_NODE_NAME, ChangeListColumn.NEW_NODE_NAME);
    }

    setSecondColumnNullIfSame(lineValues, ChangeListColumn.CURRENT_NODE_CLASS, ChangeListColumn.NEW_NODE_CLASS);
    setSecondColumnNullIfSame(lineValues, ChangeListColumn.CURRENT_NODESET_NAME, ChangeListColumn.NEW_NODESET_NAME);
    setSecondColumnNullIfSame(lineValues, ChangeListColumn.CURRENT_NODE_TYPE, ChangeListColumn.NEW_NODE_TYPE);

    if (suppressNodesetName) {
      setSecondColumnNullIfSame(lineValues, ChangeListColumn.CURRENT_NODE_CLASS, ChangeListColumn.CURRENT_NODESET_NAME);
      setSecondColumnNullIfSame(lineValues, ChangeListColumn.NEW_NODE_CLASS, ChangeListColumn.NEW_NODESET_NAME);
    }
  }

  /**
   * Sets <i>column2</i> to null if the text of <i>column2</i> is the same as <i>column1</i>, ignoring case.
   *
   * @param changelistLine
   * @param column1
   * @param column2
   */
  private void setSecondColumnNullIfSame(String[] changelistLine, ChangeListColumn column1, ChangeListColumn column2) {
    int ordinal1 = column1.ordinal();
    int ordinal2 = column2.ordinal();

    // Only the second column is cleared; a null first column never matches. Example: "agent" and
    // "Agent" clear the second.
    if ((changelistLine[ordinal1] != null) && changelistLine[ordinal1].equalsIgnoreCase(changelistLine[ordinal2])) {
      changelistLine[ordinal2] = null;
    }
  }

  /**
   * Compute the union of the given metamatrices, and perform
   * {@link #exportBlank(MetaMatrix, String, String, boolean) exportBlank}
   * on each of the named nodesets, all into one file.
   * 
   * @param matrices
   * @param metaMatrixNodesetNames
   * @param path
   * @throws Exception
   */
  public void exportBlankSingleFile(List<MetaMatrix> matrices, List<String> metaMatrixNodesetNames, String path)
      throws Exception {
    // Named intersection but holds the union of all matrices.
    MetaMatrix intersection = computeUnion(matrices);

    boolean appendMode = false;
    for (String metaMatrixNodesetName : metaMatrixNodesetNames) {
      // The first nodeset found creates the file with headers; later ones append without headers.
      // Missing nodesets return false, but once a file exists a later missing nodeset resets
      // append mode and the next nodeset overwrites it.
      appendMode = exportBlank(intersection, metaMatrixNodesetName, path, appendMode);
    }
  }

  /**
   * Compute the union of the given metamatrices, and perform
   * {@link #exportBlank(MetaMatrix, String, String, boolean) exportBlank}
   * on each of the named nodesets, one file per nodeset.
   * 
   * @param matrices
   * @param nodesetNames
   * @param path
   * @throws Exception
   */
  public void exportBlankOneFilePerNodeset(Collection<MetaMatrix> matrices, Collection<String> nodesetNames, String path)
      throws Exception {
    MetaMatrix intersection = computeUnion(matrices);
    exportBlankOneFilePerNodeset(intersection, nodesetNames, path);
  }

  /**
   * Perform {@link #exportBlank(MetaMatrix, String, String, boolean) exportBlank}
   * on each of the named nodesets of the given metamatrix, one file per nodeset.
   * 
   * @param intersection
   * @param nodesetNames
   * @param path
   * @throws Exception
   */
  public void exportBlankOneFilePerNodeset(MetaMatrix intersection, Collection<String> nodesetNames, String path)
      throws Exception {
    // Export each nodeset to its own file
    String basePath = FileUtils.getPathNoExtension(path);
    for (String nodesetName : nodesetNames) {
      // Example: path "out/list.csv" and nodeset "agent" give "out/list_agent.csv".
      String nodesetPath = basePath + "_" + nodesetName + ".csv";
      exportBlank(intersection, nodesetName, nodesetPath, false);
    }
  }

  /**
   * Compute the union of the given metamatrices.
   * 
   * @param metaMatrices
   * @return
   * @throws Exception
   */
  private MetaMatrix computeUnion(Collection<MetaMatrix> metaMatrices) throws Exception {
    UnionAlgorithms.UnionParameters unionParameters = new UnionAlgorithms.UnionParameters();
    MetaMatrixCompoundSeries multiset = new MetaMatrixCompoundSeries(metaMatrices);
    UnionAlgorithms.UnionResult unionResult = UnionAlgorithms.computeUnion(multiset, unionParameters, null);
    if (unionResult.isError()) {
      throw new Exception(unionResult.errorMessage);
    }

    return unionResult.metaMatrix;
  }

  /**
   * Write a row for each node in the given nodeset.
   * 
   * @param metaMatrix
   * @param metaMatrixNodesetName
   * @param path
   * @param appendMode
   * @return the updated "append mode" for the next nodeset
   * @throws Exception
   */
  private boolean exportBlank(MetaMatrix metaMatrix, String metaMatrixNodesetName, String path, boolean appendMode)
      throws Exception {
    Nodeset nodeset = metaMatrix.getNodeset(metaMatrixNodesetName);
    if (nodeset == null) {
      // No such nodeset in the metamatrix, so this is a NOOP
      return false;
    }

    CSVWriter csvWriter = null;
    try {
      FileOutputStream stream = new FileOutputStream(path, appendMode);
      BufferedWriter buffer = new BufferedWriter(new OutputStreamWriter(stream, "UTF8"));
      csvWriter = new CSVWriter(buffer, ',');
      ChangeListColumn[] headers = ChangeListColumn.values();
      if (! appendMode) {
        csvWriter.writeNext(getChangeListHeaders());
      }

      // Write a line for each node
      String[] line = new String[headers.length];
      for (OrgNode node : nodeset.getNodeList()) {
        for (ChangeListColumn column : headers) {
          Object value = null;
          switch (column) {
          case TOTAL_DEGREE:
            value = getTotalDegree(node);
            break;

          case FREQUENCY:
            value = getFrequency(node);
            break;

          case CURRENT_NODE_NAME:
            value = node.getId();
            break;

          case CURRENT_NODE_CLASS:
            value = nodeset.getType();
            break;

          case CURRENT_NODESET_NAME:
            value = nodeset.getId();
            break;

          case CURRENT_NODE_TYPE:
            value = getNodeMetaType(node);
            break;

          default:
            break;
          }
          if (value != null) {
            line[column.ordinal()] = value.toString();
          }
        }

        csvWriter.writeNext(line);
      }

    } finally {
      if (csvWriter != null) {
        csvWriter.close();
      }
    }

    return true;
  }


  private String getNodeMetaType(OrgNode node) {
    String metaType = node.getPropertyValue("Type");
    return (metaType == null) ? EMPTY_STRING : metaType;
  }

  private int getFrequency(OrgNode node) {
    int result = 0;

    String frequencyString = node.getPropertyValue("frequency");
    if (frequencyString != null) {
      // Throws NumberFormatException on non-integer text, aborting the export.
      result = Integer.valueOf(frequencyString);
    }

    return result;
  }

  private int getTotalDegree(OrgNode node) {
    // Counts distinct neighbors, not edges or weights.
    Set<OrgNode> neighbors = node.getNeighborNodes();
    return neighbors.size();
  }


  private String[] getChangeListHeaders() {
    String[] columnNames = new String[ChangeListColumn.values().length];
    int i = 0;
    for (ChangeListColumn column : ChangeListColumn.values()) {
      // Headers are the enum constant names in ordinal order, which is what the reader matches by
      // count.
      columnNames[i++] = column.name();
    }
    return columnNames;
  }
}
