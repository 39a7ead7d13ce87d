/*
 * Builds MetaMatrix networks from delimited text files: a concept list whose rows become nodes
 * with properties, an optional link file whose rows become weighted edges, and an optional file of
 * source properties. The concept list is always parsed first, because link rows are resolved
 * against the nodes it creates. Each header row is mapped to column positions, stored in instance
 * fields and read by the row parsers. The positions therefore always describe the most recently
 * read header.
 */
package edu.cmu.casos.ora.script;

import com.opencsv.CSVReader;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlUtils;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.ISourceIdentity;
import edu.cmu.casos.ora.script.interfaces.IAutomap;
import edu.cmu.casos.util.FileUtils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class AutomapProcessor implements IAutomap {
	/**
	 * Headers are matched to these names case-insensitively by fromName. Any header that matches
	 * none of them is kept as a custom column and becomes a text property.
	 */
	enum ConceptListColumn {
		CONCEPT("concept", false), PART_OF_SPEECH("pos", false), FREQUENCY("frequency", false), GRAM_TYPE("gram_type",
				false), META_TYPE("meta", false);

		private final String name;
		private final boolean optional;

		private ConceptListColumn(String name, boolean optional) {
			this.name = name;
			this.optional = optional;
		}

		public String getName() {
			return this.name;
		}

		public boolean isOptional() {
			return this.optional;
		}

		public static ConceptListColumn fromName(String name) {
			for (ConceptListColumn column : ConceptListColumn.values()) {
				if (column.getName().equalsIgnoreCase(name)) {
					return column;
				}
			}
			return null;
		}
	}

	enum CombineEdgeMethod {
		Minimum, Average, Maximum, Sum
	}

	/**
	 * Only source_id and target_id are required, and that is enforced by
	 * parseSemanticNetworkColumnHeaders rather than by the optional flag. Headers that match none
	 * of these names are ignored.
	 */
	enum SemanticNetworkColumn {
		SOURCE_ID("source_id", false), TARGET_ID("target_id", false), FREQUENCY("frequency",
				true), SHORTEST_DISTANCE("shortest_distance", true), AVERAGE_DISTANCE("average_distance",
						true), NETWORK_ID("network_id", true);

		private final String name;
		private boolean optional;

		private SemanticNetworkColumn(String name, boolean optional) {
			this.name = name;
			this.optional = optional;
		}

		public String getName() {
			return this.name;
		}

		public boolean isOptional() {
			return this.optional;
		}

		public static SemanticNetworkColumn fromName(String name) {
			for (SemanticNetworkColumn column : values()) {
				if (column.getName().equalsIgnoreCase(name)) {
					return column;
				}
			}
			return null;
		}
	}

	static final char DELIMITER = ',';

	/**
	 * A distinct String instance used as an identity marker: incrementOrCreateEdge compares
	 * against it with ==, so a missing frequency column gives weight 1, while an empty cell read
	 * from the file is a different object and goes to Edge.parseWeight.
	 */
	private static final String EMPTY_STRING = new String("");

	/**
	 * These positions are filled by the header parsers and read by getOrCreateNode and the edge
	 * parsers, so a header must be parsed before any data row of the same file.
	 */
	private final EnumMap<ConceptListColumn, Integer> conceptListIndices = new EnumMap<ConceptListColumn, Integer>(
			ConceptListColumn.class);
	private final Map<String, Integer> customConceptListIndices = new HashMap<String, Integer>();
	private final EnumMap<SemanticNetworkColumn, Integer> semanticNetworkIndices = new EnumMap<SemanticNetworkColumn, Integer>(
			SemanticNetworkColumn.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see edu.cmu.casos.ora.script.interfaces.IAutomap#createSemanticNetwork(edu.cmu.casos.ora.script.interfaces.IAutomap.
	 * InputFilenames, boolean)
	 */
	@Override
	public MetaMatrix createSemanticNetwork(InputFilenames filenames, boolean combine) throws Exception {
		// --- Initialize the metamatrix
		String name = MetaMatrixUtils.getFilenameNoExtension(filenames.conceptList);
		// The matrix is named after the concept list file without its extension.
		MetaMatrix metaMatrix = new MetaMatrix(name);

		// --- Concept List
		try {
			// Failures in each stage are rethrown as a new Exception whose message holds the file
			// name and the cause's message. A concept list failure ends the build before any links
			// or sources are read.
			parseConceptList(filenames.conceptList, metaMatrix);
		} catch (Exception e) {
			String message = "Failed parsing the concept list file: "
					+ MetaMatrixUtils.getFilenameNoExtension(filenames.conceptList) + "\n" + e.getMessage();
			throw new Exception(message);
		}

		// --- Semantic Network
		if (filenames.semanticNetwork != null) {
			try {
				// This must run after the concept list, since every source_id and target_id must
				// already be a node in the Concept nodeset, or the row throws.
				parseSemanticNetwork(filenames.semanticNetwork, combine, metaMatrix);
			} catch (Exception e) {
				String message = "Failed parsing the semantic network file: "
						+ MetaMatrixUtils.getFilenameNoExtension(filenames.semanticNetwork) + "\n" + e.getMessage();
				throw new Exception(message);
			}
		}

		// --- Source
		if (filenames.sourceProperties != null) {
			try {
				parseSource(filenames.sourceProperties, metaMatrix);
			} catch (Exception e) {
				String message = "Failed parsing the source properties file: "
						+ MetaMatrixUtils.getFilenameNoExtension(filenames.sourceProperties) + "\n" + e.getMessage();
				throw new Exception(message);
			}
		}

		// --- return value
		return metaMatrix;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see edu.cmu.casos.ora.script.interfaces.IAutomap#createMetaNetwork(edu.cmu.casos.ora.script.interfaces.IAutomap.InputFilenames
	 * , boolean)
	 */
	@Override
	public MetaMatrix createMetaNetwork(InputFilenames filenames, boolean combine) throws Exception {
		// --- Initialize the metamatrix
		String name = MetaMatrixUtils.getFilenameNoExtension(filenames.conceptList);
		MetaMatrix metaMatrix = new MetaMatrix(name);

		// --- Concept List
		Map<String, OrgNode> orgNodeMap = null;
		try {
			// The returned map from node id to node is the only way parseMetaNetwork finds link
			// endpoints, so nodes from every nodeset can be linked.
			orgNodeMap = parseConceptListAsClassified(filenames.conceptList, metaMatrix);
		} catch (Exception e) {
			String message = "Failed parsing the concept list file: "
					+ MetaMatrixUtils.getFilenameNoExtension(filenames.conceptList) + "\n" + e.getMessage();
			throw new Exception(message);
		}
		// --- Semantic Network
		if (filenames.semanticNetwork != null) {
			try {
				parseMetaNetwork(filenames.semanticNetwork, orgNodeMap, combine, metaMatrix);
			} catch (Exception e) {
				String message = "Failed parsing the semantic network file: "
						+ MetaMatrixUtils.getFilenameNoExtension(filenames.semanticNetwork) + "\n" + e.getMessage();
				e.printStackTrace();
				throw new Exception(message);
			}
		}

		// --- Source
		if (filenames.sourceProperties != null) {
			try {
				parseSource(filenames.sourceProperties, metaMatrix);
			} catch (Exception e) {
				String message = "Failed parsing the source properties file: "
						+ MetaMatrixUtils.getFilenameNoExtension(filenames.sourceProperties) + "\n" + e.getMessage();
				throw new Exception(message);
			}
		}
		return metaMatrix;
	}

	private void parseConceptList(String filename, MetaMatrix metaMatrix) throws Exception {
		try (CSVReader reader = FileUtils.createDelimitedReaderUTF8(filename, DELIMITER)) {
			// --- Read the header (our constants need to match those in the file)
			String[] row = reader.readNext();
			// An empty file makes readNext return null here, and header parsing then fails. The
			// caller wraps that failure.
			parseConceptListColumnHeaders(row);

			// --- Add the concepts
			final Nodeset concepts = metaMatrix.getOrCreateNodeset("Concept", "Knowledge");
			for (row = reader.readNext(); row != null; row = reader.readNext()) {
				getOrCreateNode(row, concepts);
			}
		}
	}

	private Map<String, OrgNode> parseConceptListAsClassified(String filename, MetaMatrix metaMatrix) throws Exception {
		Map<String, OrgNode> nodesMap = new HashMap<String, OrgNode>();
		// --- Concepts
		try (CSVReader reader = FileUtils.createDelimitedReaderUTF8(filename, DELIMITER)) {
			// --- Read the header (our constants need to match those in the file)
			String[] row = reader.readNext();
			parseConceptListColumnHeaders(row);

			// --- Add the concepts
			Nodeset nodeset = null;
			// The meta column is optional. Without it, or when a row's cell is empty, the concept
			// goes into the Unknown nodeset.
			Integer metaIndex = conceptListIndices.get(ConceptListColumn.META_TYPE);
			for (row = reader.readNext(); row != null; row = reader.readNext()) {
				NodesetType nodesetType = NodesetType.Unknown;
				if (metaIndex != null) {
					String metaStr = row[metaIndex];
					if (metaStr != null && !metaStr.isEmpty()) {
						nodesetType = NodesetType.parse(row[metaIndex]);
					}
				}
				// Get the correct nodeset
				nodeset = metaMatrix.getOrCreateNodeset(nodesetType.getName(), nodesetType.getName());
				OrgNode node = getOrCreateNode(row, nodeset);
				// Ids are keys across all nodesets, so if the same id appears under two meta
				// types, the later row's node replaces the earlier one in the map.
				nodesMap.put(node.getId(), node);
			}
		}
		return nodesMap;
	}

	/**
	 * The concept cell identifies the node. A repeated concept row reaches the same node and adds
	 * its properties again. A row shorter than a mapped column's position throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private OrgNode getOrCreateNode(String[] row, Nodeset concepts) {
		// --- Create (or retrieve) the node
		final OrgNode node = concepts.getOrCreateNode(row[conceptListIndices.get(ConceptListColumn.CONCEPT)]);

		// --- Add (any) properties
		// --- PARTS OF SPEECH
		Integer pIndex = conceptListIndices.get(ConceptListColumn.PART_OF_SPEECH);
		if (pIndex != null) {
			// Parts of speech can be separated by space, no comma separation
			String pos[] = row[pIndex].split(" ");
			for (int i = 0; i < pos.length; i++) {
				node.addProperty(ConceptListColumn.PART_OF_SPEECH.getName(), IPropertyIdentity.Type.TEXT, pos[i]);
			}
		}

		// --- FREQUENCY
		Integer fIndex = conceptListIndices.get(ConceptListColumn.FREQUENCY);
		if (fIndex != null) {
			node.addProperty(ConceptListColumn.FREQUENCY.getName(), IPropertyIdentity.Type.NUMBER, row[fIndex]);

		}
		// --- GRAM_TYPE - a single category text property
		Integer gIndex = conceptListIndices.get(ConceptListColumn.GRAM_TYPE);
		if (gIndex != null) {
			node.addProperty(ConceptListColumn.GRAM_TYPE.getName(), IPropertyIdentity.Type.CATEGORY_TEXT, row[gIndex]);
		}

		// --- Any custom properties
		Iterator<Entry<String, Integer>> iCustom = this.customConceptListIndices.entrySet().iterator();
		while (iCustom.hasNext()) {
			final Entry<String, Integer> next = iCustom.next();
			node.addProperty(next.getKey(), IPropertyIdentity.Type.TEXT, row[next.getValue()]);

		}

		// --- Return the node
		return node;
	}

	private void parseSemanticNetwork(String filename, boolean combine, MetaMatrix metaMatrix) throws Exception {
		// --- Semantic Network
		try (CSVReader reader = FileUtils.createDelimitedReaderUTF8(filename, DELIMITER)) {
			// --- Read the header (our constants need to match those in the file)
			String[] row = reader.readNext();
			parseSemanticNetworkColumnHeaders(row);

			// --- Initialize the graph and concepts nodeset - all semantic networks exist on the concepts
			final Nodeset concepts = metaMatrix.getOrCreateNodeset("Concept", "Knowledge");
			final Graph graph = metaMatrix.getOrCreateNetwork("Semantic Network", concepts, concepts);
			// When combining, the graph is set to undirected with no self-loops before any edge is
			// added.
			if (combine) {
				graph.setDirected(false);
				graph.setAllowSelfLoops(false);
			}
			// --- Parse through the semantic network file and add the (weighted) edges
			Integer sIndex = semanticNetworkIndices.get(SemanticNetworkColumn.SOURCE_ID);
			Integer tIndex = semanticNetworkIndices.get(SemanticNetworkColumn.TARGET_ID);
			Integer wIndex = semanticNetworkIndices.get(SemanticNetworkColumn.FREQUENCY);
			for (row = reader.readNext(); row != null; row = reader.readNext()) {
				final String sId = row[sIndex];
				final String tId = row[tIndex];
				final String w = (wIndex == null) ? EMPTY_STRING : row[wIndex];

				OrgNode source = concepts.getNode(sId);
				if (source == null) {
					throw new Exception(
							"Error creating the link: (" + sId + ", " + tId + ") - Source node is not a concept.");
				}
				OrgNode target = concepts.getNode(tId);
				if (target == null) {
					throw new Exception(
							"Error creating the link: (" + sId + ", " + tId + ") - Target node is not a concept.");
				}
				incrementOrCreateEdge(graph, source, target, w, row);
			}
		}
	}

	private void parseMetaNetwork(String filename, Map<String, OrgNode> nodesMap, boolean combine,
			MetaMatrix metaMatrix) throws Exception {
		// --- Semantic Network
		try (CSVReader reader = FileUtils.createDelimitedReaderUTF8(filename, DELIMITER)) {
			// --- Read the header (our constants need to match those in the file)
			String[] row = reader.readNext();
			parseSemanticNetworkColumnHeaders(row);
			// --- Parse through the semantic network file and add the (weighted) edges
			Integer sIndex = semanticNetworkIndices.get(SemanticNetworkColumn.SOURCE_ID);
			Integer tIndex = semanticNetworkIndices.get(SemanticNetworkColumn.TARGET_ID);
			Integer wIndex = semanticNetworkIndices.get(SemanticNetworkColumn.FREQUENCY);
			Integer nIndex = semanticNetworkIndices.get(SemanticNetworkColumn.NETWORK_ID);
			for (row = reader.readNext(); row != null; row = reader.readNext()) {
				final String sId = row[sIndex];
				final String tId = row[tIndex];
				final String w = (wIndex == null) ? EMPTY_STRING : row[wIndex];
				OrgNode sNode = nodesMap.get(sId);
				if (sNode == null) {
					throw new Exception(
							"Error creating the link: (" + sId + ", " + tId + ") - Source node is not recognized.");
				}
				OrgNode tNode = nodesMap.get(tId);
				if (tNode == null) {
					throw new Exception(
							"Error creating the link: (" + sId + ", " + tId + ") - Target node is not recognized.");
				}
				// When combining, the endpoints are swapped unless their nodesets are already in
				// reduced-form order, so links between two nodesets in either direction fall into
				// one graph.
				if (combine && !DynetmlUtils.isReducedFormOrder(sNode.getContainer(), tNode.getContainer())) {
					OrgNode temp = sNode;
					sNode = tNode;
					tNode = temp;
				}
				// A default graph id is derived from the two nodesets. Without combining, a
				// non-empty network_id cell such as "2" makes the name that id followed by " - 2",
				// splitting links into separate graphs. When combining, network_id is ignored.
				String networkName = MetaMatrixUtils.createDefaultGraphId(sNode.getContainer(), tNode.getContainer());
				if (!combine && nIndex != null) {
					if (row[nIndex] != null && !row[nIndex].isEmpty()) {
						networkName = networkName + " - " + row[nIndex];
					}
				}
				final Graph graph = metaMatrix.getOrCreateNetwork(networkName, sNode.getContainer(),
						tNode.getContainer());
				// The undirected, no-self-loop settings are applied each time a graph is fetched,
				// so a graph first created by any row gets them.
				if (combine) {
					graph.setDirected(false);
					graph.setAllowSelfLoops(false);
				}
				incrementOrCreateEdge(graph, sNode, tNode, w, row);
			}
		}
	}

	private void incrementOrCreateEdge(Graph graph, OrgNode sourceNode, OrgNode targetNode, String weightStr,
			String[] row) {
		// --- Create (or retrieve) the relationship
		float weight = (weightStr == EMPTY_STRING) ? 1.0f : Edge.parseWeight(weightStr);
		graph.incrementLinkValue(sourceNode, targetNode, weight);
	}

	private void parseSource(String filename, MetaMatrix metaMatrix) throws Exception {
		// --- Create the source
		final ISourceIdentity source = metaMatrix
				.getOrCreateSourceIdentity(MetaMatrixUtils.getFilenameNoExtension(filename));

		// --- For each row in the source file, populate the property
		try (CSVReader reader = FileUtils.createDelimitedReaderUTF8(filename, DELIMITER)) {
			// This file has no header row: every row is data, with the property name in cell 0,
			// the value in cell 1 and an optional type name in cell 2. A row with fewer than two
			// cells throws.
			for (String[] row = reader.readNext(); row != null; row = reader.readNext()) {
				// -- There should be a concept and a value
				String concept = row[0];
				String value = row[1];
				// -- The type is optional (default is TEXT)
				IPropertyIdentity.Type type = (row.length > 2) ? IPropertyIdentity.Type.fromString(row[2])
						: IPropertyIdentity.Type.TEXT;
				// Rows with the same name and type reach the same property, so repeated names add
				// further values to it.
				final IProperty property = source.getOrCreateProperty(concept, type, false);
				property.addValue(value);
			}
		}
	}

	private void parseConceptListColumnHeaders(String[] row) throws Exception {
		// Both maps are cleared first so that columns from an earlier file cannot carry over.
		this.customConceptListIndices.clear();
		this.conceptListIndices.clear();

		// --- For each column, determine what type (if any) it is
		for (int i = 0; i < row.length; i++) {
			final String columnName = row[i];
			final ConceptListColumn type = ConceptListColumn.fromName(columnName);
			if (type != null) {
				// If two headers map to the same column type, the later position overwrites the
				// earlier one. The same happens with custom columns.
				this.conceptListIndices.put(type, i);
			} else {
				// --- This is a custom column
				this.customConceptListIndices.put(columnName, i);
			}
		}

		// --- Ensure that the required columns exist
		if (this.conceptListIndices.get(ConceptListColumn.CONCEPT) == null) {
			throw new Exception("The Concept List file does not contain a concept column.");
		}
	}

	private void parseSemanticNetworkColumnHeaders(String[] row) throws Exception {
		this.semanticNetworkIndices.clear();
		for (int i = 0; i < row.length; i++) {
			final String columnName = row[i];
			final SemanticNetworkColumn type = SemanticNetworkColumn.fromName(columnName);
			if (type != null) {
				this.semanticNetworkIndices.put(type, i);
			}
		}

		// --- Ensure that the required columns exist
		if (this.semanticNetworkIndices.get(SemanticNetworkColumn.SOURCE_ID) == null) {
			throw new Exception("The Semantic Network file does not contain a source_id column.");
		}
		if (this.semanticNetworkIndices.get(SemanticNetworkColumn.TARGET_ID) == null) {
			throw new Exception("The Semantic Network file does not contain a target_id column.");
		}
	}

}
