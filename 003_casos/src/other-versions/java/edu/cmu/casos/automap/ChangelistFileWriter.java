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
 * Change list file is a delimited file containing the administrator's proposed alignment between two meta networks.
 * This class exports the current meta network to a changeListfile.
 */
public class ChangelistFileWriter extends AbstractChangelistFileWriter
{
	/**
	 * Returns an array of strings one for each "column" in the changelist file.
	 * The order of the column headers is the same as the order of the columns.
	 *
	 * @return An array of column headers.
	 */
	@Override
	public String[] getHeaderStrings()
	{
		// One header per ChangeListColumn in declaration order, so each header's index equals the
		// ordinal used to fill row arrays.
		String[] headers = new String[ChangeListColumn.values().length];
		int i = 0;
		for (ChangeListColumn changeListColumn : ChangeListColumn.values())
		{
			headers[i++] = changeListColumn.name();
		}
		return headers;
	}

	public interface IWriteEventListener
	{
		void writeHeaders(String[] columnHeaders);
		void writeNext(String[] columns);
	}

	/**
	 * Routes listener calls to a CSVWriter; headers and rows use the same writeNext call.
	 */
	private class WriteAdapter implements IWriteEventListener
	{
		final CSVWriter csvWriter;
		WriteAdapter(CSVWriter csvWriter)
		{
			this.csvWriter = csvWriter;
		}

		@Override
		public void writeHeaders(String[] headers)
		{
			csvWriter.writeNext(headers);
		}

		@Override
		public void writeNext(String[] columns)
		{
			csvWriter.writeNext(columns);
		}
	}

	/**
	 * Export the change list to a file.
	 */
	@Override
	public void write(ChangeList changeList, AbstractChangelistFileWriter.IWriteEventListener writeBridge) throws Exception
	{
		// One row buffer reused for every row; slots not set in a loop keep their earlier value
		// unless refilled.
		String[] columns = new String[ChangeListColumn.values().length];
		// These sets are altered below: nodes already written are removed so the final section
		// does not write them twice.
		Set<OrgNode> deleteNodes = changeList.getDeleteNodes();
		Set<OrgNode> addNodes = changeList.getAddNodes();

		// ---------------- Isolate Nodes ----------------
		// Write a row for each isolate node in the meta network.
		Arrays.fill(columns, null);
		// The buffer is cleared only once before this loop, so every slot set here is overwritten
		// on each pass.
		for (OrgNode currentNode : changeList.getIsolateNodes())
		{
			ChangeListAction nodeAction = ChangeList.getNodeAction( currentNode );
			if (nodeAction == ChangeListAction.NONE)
			{
				columns[ChangeListColumn.ACTION.ordinal()] = null;
			}
			else
			{
				columns[ChangeListColumn.ACTION.ordinal()] = nodeAction.toString();
				if (nodeAction == ChangeListAction.ADD)
				{
					// Removing from addNodes marks the node as written.
					addNodes.remove(currentNode);
				}
				else if (nodeAction == ChangeListAction.DELETE)
				{
					deleteNodes.remove(currentNode);
				}
			}
			columns[ChangeListColumn.CURRENT_NODE_NAME.ordinal()] = currentNode.getId();
			columns[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()] = getNodeClass(currentNode);
			columns[ChangeListColumn.CURRENT_NODESET_NAME.ordinal()] = getNodesetName(currentNode);
			columns[ChangeListColumn.CURRENT_NODE_TYPE.ordinal()] = ChangeList.getCurrentNodeTypeString(currentNode);
			columns[ChangeListColumn.NEW_NODE_TYPE.ordinal()] = ChangeList.getNodeTypeString(currentNode);

			// Called before the suppress check, so the check sees the already reduced row.
			onlyShowChanges(columns);

			if (!suppressIsolateLine(columns)) writeBridge.writeNext(columns);
		}

		// ---------------- Merge Nodes ----------------
		// Export the merge and split edges, one row per edge from the current node to its target.
		for (Edge mergeNode : changeList.getMergeEdges())
		{
			// Cleared per edge because merge rows also fill NEW_NODE_NAME, NEW_NODE_CLASS and
			// NEW_NODESET_NAME.
			Arrays.fill(columns, null);

			ChangeListAction leadingNodeAction = ChangeList.getNodeAction( mergeNode.getSourceNode() );
			ChangeListAction trailingNodeAction = ChangeList.getNodeAction( mergeNode.getTargetNode() );
			ChangeListAction action = ChangeListAction.NONE;
			// SPLIT on the source wins over DELETE on the target; a deleted target is removed from
			// deleteNodes only when the source is not split.
			if (leadingNodeAction == ChangeListAction.SPLIT)
			{
				action = ChangeListAction.SPLIT;
			}
			else if (trailingNodeAction == ChangeListAction.DELETE)
			{
				action = ChangeListAction.DELETE;
				deleteNodes.remove( mergeNode.getTargetNode() );
			}
			columns[ChangeListColumn.ACTION.ordinal()] = action == ChangeListAction.NONE ? null : action.toString();
			columns[ChangeListColumn.CURRENT_NODE_NAME.ordinal()] = mergeNode.getSourceId();
			columns[ChangeListColumn.NEW_NODE_NAME.ordinal()] = mergeNode.getTargetId();
			columns[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()] = getNodeClass(mergeNode.getSourceNode());
			columns[ChangeListColumn.NEW_NODE_CLASS.ordinal()] = getNodeClass(mergeNode.getTargetNode());
			columns[ChangeListColumn.CURRENT_NODESET_NAME.ordinal()] = getNodesetName(mergeNode.getSourceNode());
			columns[ChangeListColumn.NEW_NODESET_NAME.ordinal()] = getNodesetName(mergeNode.getTargetNode());
			columns[ChangeListColumn.CURRENT_NODE_TYPE.ordinal()] = ChangeList.getCurrentNodeTypeString(mergeNode.getSourceNode());
			columns[ChangeListColumn.NEW_NODE_TYPE.ordinal()] = ChangeList.getNodeTypeString(mergeNode.getTargetNode());

			onlyShowChanges(columns);

			// Write the columns
			writeBridge.writeNext(columns);
		}

		// ---------------- deleteNodes ----------------
		// Write the remaining delete and add nodes that were not already written above.
		Arrays.fill(columns, null);
		// Union of leftover deletes and adds; a node in both sets is written once.
		Set<OrgNode> singleDeleteNodes = new HashSet<OrgNode>();
		singleDeleteNodes.addAll(deleteNodes);
		singleDeleteNodes.addAll(addNodes);
		for (OrgNode node : singleDeleteNodes)
		{
			ChangeListAction nodeAction = ChangeList.getNodeAction( node );
			// Only the current-node slots are set, and the buffer is cleared once before the loop,
			// so other slots keep whatever earlier code left in them.
			columns[ChangeListColumn.ACTION.ordinal()] = nodeAction == ChangeListAction.NONE ? null : nodeAction.toString();
			columns[ChangeListColumn.CURRENT_NODE_NAME.ordinal()] = node.getId();
			columns[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()] = getNodeClass(node);
			columns[ChangeListColumn.CURRENT_NODESET_NAME.ordinal()] = getNodesetName(node);
			columns[ChangeListColumn.CURRENT_NODE_TYPE.ordinal()] = ChangeList.getCurrentNodeTypeString(node);

			onlyShowChanges(columns);

			// Write the columns
			writeBridge.writeNext(columns);
		}
	}

	@Override
	protected String getNodesetName(OrgNode node)
	{
		// Nodeset name is the id of the node's container.
		return node.getContainer().getId();
	}

	/**
	 * Get the type of the node's container.
	 * @param node Node
	 * @return node type as a lower-case string
	 */
	@Override
	protected String getNodeClass(OrgNode node)
	{
		return node.getContainer().getType().toLowerCase();
	}

	/**
	 * Export a change list containing all nodes in all nodes sets.
	 * Because this could be a huge number of nodes, the caller specifies the nodesets to export.
	 */
	public void exportBlankSingleFile(List<MetaMatrix> metaMatrices, List<String> nodesetNames, String changelistPath) throws Exception {
		// The union is computed once and shared by all nodesets written into the one file.
		MetaMatrix unionMetamatrix = computeUnion(metaMatrices);
		boolean append = false;
		for (String nodesetName : nodesetNames) {
			// Once any nodeset has been written, later ones append without a header; a nodeset
			// missing from the union leaves the flag unchanged, so the first one found creates the
			// file.
			append = exportBlank(unionMetamatrix, nodesetName, changelistPath, append) || append;
		}
	}

	/**
	 * Export change list for the set of nodesets specified by the caller.
	 * If the set of nodesets is large, the number of nodes exported will be huge.
	 */
	public void exportBlankOneFilePerNodeset(Collection<MetaMatrix> metaMatrices, Collection<String> nodesetNames, String path) throws Exception {
		MetaMatrix unionMetamatrix = computeUnion(metaMatrices);
		exportBlankOneFilePerNodeset(unionMetamatrix, nodesetNames, path);
	}

	public void exportBlankOneFilePerNodeset(MetaMatrix unionMetamatrix, Collection<String> nodesetNames, String path) throws Exception {
		for (String nodesetName : nodesetNames) {
			// Each nodeset gets its own file, for example "out.csv" and nodeset "agent" give
			// "out_agent.csv"; each file is overwritten and gets a header.
			exportBlank(unionMetamatrix, nodesetName, FileUtils.getPathNoExtension(path) + "_" + nodesetName + ".csv", false);
		}
	}

	/**
	 * Performs a full union of metaMatrices, which requires reading all nodesets included in all metamatrices.
	 *
	 * <p/>
	 * Be wary of this method if handling big data sets.
	 *
	 * @return metamatrix containing union of param {@code metaMatrices}
	 * @throws Exception on error computing union.
	 */
	private MetaMatrix computeUnion(Collection<MetaMatrix> metaMatrices) throws Exception
	{
		UnionAlgorithms.UnionParameters parameters = new UnionAlgorithms.UnionParameters();
		final UnionAlgorithms.UnionResult unionResult = UnionAlgorithms.computeUnion(new MetaMatrixCompoundSeries(metaMatrices), parameters, null);
		// A failed union is turned into an exception carrying the union's message.
		if (unionResult.isError())
		{
			throw new Exception(unionResult.errorMessage);
		}
		return unionResult.metaMatrix;
	}

	/**
	 *
	 * @return True if the nodeset was found in the union and written
	 * @throws Exception if error writing file
	 */
	private boolean exportBlank(MetaMatrix unionMetamatrix, String nodesetName, String changelistPath, boolean append) throws Exception
	{
		Nodeset nodeset = unionMetamatrix.getNodeset(nodesetName);
		// Nothing to write if the nodeset is not in the union.
		if (nodeset == null)
		{
			// Returns before opening the file, so no file is created or truncated for a missing
			// nodeset.
			return false;
		}
		CSVWriter csvWriter = null;
		try
		{
			FileOutputStream fileOutputStream = new FileOutputStream(changelistPath, append);
			OutputStreamWriter stream2 = new OutputStreamWriter(fileOutputStream, "UTF8");
			BufferedWriter output2 = new BufferedWriter(stream2);
			csvWriter = new CSVWriter(output2, ',');

			// Set the format
			final ChangeListColumn[] changeListColumns = ChangeListColumn.values();

			// Write the header to the changelist file
			if (!append) csvWriter.writeNext(getHeaderStrings());

			// Get the row we'll use to write the common columns.
			String[] commonColumns = new String[changeListColumns.length];

			// Loop through the nodes in the nodeset
			for (OrgNode node : nodeset.getNodeList())
			{
				// Added the common columns
				for (ChangeListColumn changeListColumn : changeListColumns)
				{
					Object object = null;
					switch (changeListColumn)
					{
						case TOTAL_DEGREE:
							object = getTotalDegree(node);
							break;
						case FREQUENCY:
							object = getFrequency(node);
							break;
						case CURRENT_NODE_NAME:
							object = node.getId();
							break;
						case CURRENT_NODE_CLASS:
							object = nodeset.getType();
							break;
						case CURRENT_NODESET_NAME:
							object = nodeset.getId();
							break;
						case CURRENT_NODE_TYPE:
							object = ChangeList.getNodeTypeString(node);
							break;
					}
					// Columns with no case stay null, so those cells stay blank.
					if (object != null) commonColumns[changeListColumn.ordinal()] = object.toString();
				}
				// Write the common columns
				csvWriter.writeNext(commonColumns);
			}
		}
		finally {
			// Closing flushes the buffered writer and also closes the underlying stream.
			if (csvWriter != null) csvWriter.close();
		}
		return true;
	}

	private int getFrequency(OrgNode node)
	{
		int frequency = 0;
		// A missing property counts as zero; a non-numeric value throws NumberFormatException.
		String sFrequency = node.getPropertyValue("frequency");
		if (sFrequency != null)
		{
				frequency = Integer.valueOf(sFrequency);
		}
		return frequency;
	}

	private int getTotalDegree(OrgNode node)
	{
		// Counts distinct neighbor nodes, not edges or edge weights.
		return node.getNeighborNodes().size();
	}
}
