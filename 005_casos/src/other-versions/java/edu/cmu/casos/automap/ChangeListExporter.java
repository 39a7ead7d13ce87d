/*
 * Writes blank change lists as UTF-8 CSV, one row per node of each requested nodeset. Each row
 * gets degree, frequency, name, class, nodeset name and current type, and the other columns are
 * left empty for a user to fill in. Several meta-networks are first combined with UnionAlgorithms,
 * so each node's degree is counted over the union. Output goes either to one shared file with a
 * single header or to one file per nodeset.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.parsers.GraphImporter;
import edu.cmu.casos.metamatrix.parsers.GraphImporterFactory;
import edu.cmu.casos.oradll.UnionAlgorithms;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ChangeListExporter
{

	public static void exportBlankSingleFile(List<MetaMatrix> metaMatrixList,
	                                         List<String> nodesetIds,
	                                         String filename)
			throws Exception
	{
		// compute a union in order to compute the node degree for each node
		MetaMatrix metaMatrix = computeUnion(metaMatrixList);

		// Degrees are computed once over every edge of the union and shared by all nodesets.
		ChangelistUtils.NodeDegreeInfo nodeDegreeInfo = new ChangelistUtils.NodeDegreeInfo(metaMatrix.getAllEdgesList());


		// After the first nodeset is written, later ones append to the same file and skip the
		// header; a missing nodeset returns false, which leaves the append flag as it was.
		boolean append = false;
		for (String nodesetId : nodesetIds)
		{
			append = exportBlank(metaMatrix, nodeDegreeInfo, nodesetId, filename, append) || append;
		}
	}

	public static void exportBlankOneFilePerNodeset(Collection<MetaMatrix> metaMatrixList,
	                                                Collection<String> nodesetIds,
	                                                String basePath)
			throws Exception
	{
		// This overload always ends files in .csv; the single-network overload lets the caller
		// pass another ending, such as a dated suffix.
		exportBlankOneFilePerNodeset(computeUnion(metaMatrixList), nodesetIds, basePath, ".csv");
	}


	/**
	 * Create a blank change list for each nodeset supplied.
	 *
	 * @param metaMatrix The meta-network to use
	 * @param nodesetIds List of all nodeset ids to include in the blank change list(s)
	 * @param basePath The path of the blank change list files.  Change lists now comprised of one file per nodeset.
	 *         For example c:/my documents/change_file becomes
	 *             c:/my documents/change_file_Areas.csv
	 *             c:/my documents/change_file_Links.csv
	 *             ...
	 * @param endChars The ending characters (e.g., file extension.csv) for the output file is one file per nodeset.
	 * @throws Exception
	 */
	public static void exportBlankOneFilePerNodeset(MetaMatrix metaMatrix,
	                                                Collection<String> nodesetIds,
	                                                String basePath,
	                                                String endChars)
			throws Exception
	{
		ChangelistUtils.NodeDegreeInfo nodeDegreeInfo = new ChangelistUtils.NodeDegreeInfo(metaMatrix.getAllEdgesList());
		for (String nodesetId : nodesetIds)
		{
			// Each nodeset gets its own file and header; an id not found in the meta-network
			// writes no file.
			exportBlank(metaMatrix, nodeDegreeInfo, nodesetId, FileUtils.getPathNoExtension(basePath) + "_" + nodesetId
					+ endChars, false);
		}
	}


	private static MetaMatrix computeUnion(Collection<MetaMatrix> metaMatrixList) throws Exception
	{
		UnionAlgorithms.UnionParameters unionParameters = new UnionAlgorithms.UnionParameters();
		UnionAlgorithms.UnionResult unionResult = UnionAlgorithms.computeUnion(new MetaMatrixCompoundSeries(metaMatrixList), unionParameters, null);
		// A union error becomes an Exception carrying its message, so no file is written.
		if (unionResult.isError())
		{
			throw new Exception(unionResult.errorMessage);
		}
		return unionResult.metaMatrix;

	}

	/**
	 * Returns false without opening the file when the nodeset id is absent, and true after
	 * writing; callers use this to decide whether later nodesets append. The file is opened for
	 * appending only when append is true, and the header is written only when it is false.
	 */
	private static boolean exportBlank(final MetaMatrix metaMatrix, ChangelistUtils.NodeDegreeInfo nodeDegreeInfo, final String nodesetId, final String filename, final boolean append)
			throws Exception
	{
		Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
		if (nodeset == null)
		{
			return false;
		}

		CSVWriter writer = null;
		try
		{
			FileOutputStream fileOutputStream = new FileOutputStream(filename, append);
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "UTF8"));
			writer = new CSVWriter(bufferedWriter, ',');

			ChangeListColumn[] changeListColumns = ChangeListColumn.values();


			if (!append)
			{
				writer.writeNext(getChangeListHeaders());
			}

			// One row array is reused for every node; columns without a case in the switch are
			// never assigned and stay null.
			String[] outputRow = new String[changeListColumns.length];
			for (OrgNode node : nodeset.getNodeList())
			{
				for (ChangeListColumn changeListColumn : changeListColumns)
				{
					Object cellValue = null;

					switch (changeListColumn)
					{
						case TOTAL_DEGREE:
							cellValue = nodeDegreeInfo.getTotalDegree(node);
							break;
						case FREQUENCY:
							cellValue = getFrequency(node);
							break;
						case CURRENT_NODE_NAME:
							cellValue = node.getId();
							break;
						case CURRENT_NODE_CLASS:
							cellValue = nodeset.getType();
							break;
						case CURRENT_NODESET_NAME:
							cellValue = nodeset.getId();
							break;
						case CURRENT_NODE_TYPE:
							AutomapConstants.MetaType nodeType = AutomapUtilities.getMetaType(node);
							// NONE is written as an empty cell rather than as its name.
							cellValue = nodeType == AutomapConstants.MetaType.NONE ? "" : nodeType.toString();
							break;
					}

					if (cellValue != null)
					{
						// ordinal() lines up with the header position because both follow values()
						// declaration order.
						outputRow[changeListColumn.ordinal()] = cellValue.toString();
					}
				}
				writer.writeNext(outputRow);
			}
		}
		finally
		{
			if (writer != null)
			{
				writer.close();
			}
		}

		return true;
	}

	/**
	 * A stored frequency property wins and is parsed as a float, then truncated, so "3.7" gives 3;
	 * a non-numeric value throws NumberFormatException. Without the property, the values of the
	 * node's incoming edges are summed.
	 */
	private static int getFrequency(OrgNode node)
	{
		int tempFrequency = 0;

		String frequencyAsString = node.getPropertyValue("frequency");
		if (frequencyAsString == null)
		{
			for(Edge e : node.getIncomingEdges())
			{
				tempFrequency += e.getValue();
			}
		}
		else
		{
			tempFrequency = Float.valueOf(frequencyAsString).intValue();
		}
		return tempFrequency;

	}

	private static int getTotalDegree(OrgNode node)
	{
		return node.getNeighborNodes().size();
	}

	private static String[] getChangeListHeaders()
	{
		String[] result = new String[ChangeListColumn.values().length];

		int count = 0;
		for (ChangeListColumn changeListColumn : ChangeListColumn.values())
		{
			result[count++] = changeListColumn.toString();
		}
		return result;
	}


	/**
	 * Reads two DynetML files with network loading turned off and gathers all their nodeset ids.
	 * It then writes one blank change list per nodeset over the union of the networks.
	 */
	public static void main(String[] args) throws Exception
	{

		GraphImporter importer = GraphImporterFactory.createGraphImporter(OraFileFormats.DYNETML_FORMAT);
		importer.getFilter().setNetworks(false);
		importer.read("d:/analyst/afghanistan/clean data/interviews_r6_cleaned.xml", 
					"d:/analyst/afghanistan/clean data/articles_r6_cleaned.xml");

		// Ids differing only in case collapse into the first one seen, so only one file is written
		// for them.
		Set<String> allNodesetIds = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		List<MetaMatrix> metaMatrixList = new ArrayList<MetaMatrix>();

		for (DynamicMetaNetwork dmn : importer.getResults())
		{
			MetaMatrix metaMatrix = dmn.getMetaMatrix();
			metaMatrixList.add(metaMatrix);
			allNodesetIds.addAll(metaMatrix.getNodesetIds());
		}
		exportBlankOneFilePerNodeset(metaMatrixList, allNodesetIds, "d:/analyst/afghanistan/blank change files/change_file");

	}


}
