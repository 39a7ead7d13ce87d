package edu.cmu.casos.OraScript;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.OraScript.interfaces.IAutomap;
import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.Source;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.parsers.UnicodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The Processor takes CSV files from AutoMap and generates a meta-network.
 * Requires the following subset of files:
 * 	conceptlist.csv, semantic network .csv, source.csv
 *
 */
public class AutomapProcessor implements IAutomap {
	private final static String CONCEPT_TYPE = "Knowledge";
	private final static String CONCEPT_ID = "Concept";
	private final static String SEMANTIC_NETWORK_ID = "Semantic Network";
	
	// Map the meta concept ID to the concept node.
	private final Map<String, OrgNode> conceptClassifiedMap = new HashMap<String, OrgNode>();
	/**
	 * Columns whose headers match no ConceptListHeader, keyed by header text; each one becomes a
	 * TEXT property on every concept node.
	 */
	private final Map<String, Integer> customColumnHeaderMap = new HashMap<String, Integer>();
	
	/**
	 * Column positions taken from the header row, null when the column is absent. They are
	 * reset for each header row.
	 */
	private Integer conceptIndex = null;
	private Integer partOfSpeechIndex = null;
	private Integer frequencyIndex = null;
	private Integer gramTypeIndex = null;
	private Integer metaIndex = null;
	
	private boolean createReducedForm = false;
	
	enum ConceptListHeader {
		CONCEPT("concept"),
		PART_OF_SPEECH("pos"),
		FREQUENCY("frequency"),
		GRAM_TYPE("gram_type"),
		META_TYPE("meta");
		
		private final String name;
		
		private ConceptListHeader(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		/** 
		 * Case insensitive
		 * @return enum or null if not found
		 */
		public static ConceptListHeader fromName(String headerName) {
			for (ConceptListHeader header : ConceptListHeader.values()) {
				if (header.name.equalsIgnoreCase(headerName)) {
					return header;
				}
			}
			return null;
		}
	}
	
	/**
	 * Create a new MetaMatrix file following the AutoMap CSV input files.
	 * 
	 * MetaMatrix's name will be the name of the conceptlist file without its extension.
	 * If all content specified in input params is parsed, then a valid metamatrix is created.  If 
	 * there are any format errors, then an exception is thrown.
	 * 
	 * @param files Generate value object that contains the files to process.
	 * @return a new metamatrix.
	 * @throws Exception if there are any errors in the file content.
	 * 	Exception message will contain why.
	 */
	public MetaMatrix createMetaNetwork(InputFilenames files) throws Exception {
		// The meta-network takes its name from the concept list file; the semantic network and
		// source files are optional and parsed only when given.
		final String metaMatrixName = FileUtils.getFilenameNoExtension(files.conceptList);
		MetaMatrix metaMatrix = new MetaMatrix(metaMatrixName);
		
		// Each stage's exception is rethrown with the file name prefixed, so the message tells
		// which file failed. The semantic network stage relies on the concepts created here.
		try {
			parseConceptList(files.conceptList, metaMatrix);
		} catch (Exception e) {
			throw new Exception(
					"Failed parsing the concept list file: " + FileUtils.getFilenameNoExtension(files.conceptList)
					+ "\n" + e.getMessage());
		}
		if (files.semanticNetwork != null) {
			try {
				parseSemanticNetwork(files.semanticNetwork, metaMatrix);
			} catch (Exception e) {
				throw new Exception(
						"Failed parsing the semantic network file: " + FileUtils.getFilenameNoExtension(files.semanticNetwork)
						+ "\n" + e.getMessage());
			}
		}
		if (files.sourceProperties != null) {
			try {
				parseSource(files.sourceProperties, metaMatrix);			
			} catch (Exception e) {
				throw new Exception(
						"Failed parsing the source properties file: " + FileUtils.getFilenameNoExtension(files.sourceProperties)
						+ "\n" + e.getMessage());
			}
		}
		
		return metaMatrix;
	}

	/** 
	 * Supports extended user-defined headers.
	 *  
	 * @throws Exception if missing CONCEPT header.
	 */
	private void parseColumnHeaders(String[] headers) throws Exception {
		// The custom map and the fixed column indexes are cleared for each header row.
		customColumnHeaderMap.clear();
		conceptIndex = null;
		partOfSpeechIndex = null;
		frequencyIndex = null;
		gramTypeIndex = null;
		metaIndex = null;

		for (int i = 0; i < headers.length; i++) {
			final String headerName = headers[i];
			final ConceptListHeader header = ConceptListHeader.fromName(headerName);

			if (header != null) {
				if (header == ConceptListHeader.CONCEPT) {
					conceptIndex = i;
				} else if (header == ConceptListHeader.PART_OF_SPEECH) {
					partOfSpeechIndex = i;
				} else if (header == ConceptListHeader.FREQUENCY) {
					frequencyIndex = i;
				} else if (header == ConceptListHeader.GRAM_TYPE) {
					gramTypeIndex = i;
				} else if (header == ConceptListHeader.META_TYPE) {
					metaIndex = i;
				}
			} else {
				customColumnHeaderMap.put(headerName, i);
			}			
		}
		
		if (conceptIndex == null) {
			throw new Exception("The Concept List file does not contain a concept column.");
		}
	}
	
	/**
	 * Read the concept list from .csv
	 * Add each concept node and flag all meta classifications.
	 * 
	 */
	private void parseConceptList(String conceptListFilename, MetaMatrix metaMatrix) throws Exception {
		// Cleared so classifications from an earlier concept list do not link into this one.
		conceptClassifiedMap.clear();
		
		final File csvFile = new File(conceptListFilename);
		final UnicodeReader ur = new UnicodeReader(new FileInputStream(csvFile), "UTF-8");
		final CSVReader reader = new CSVReader(ur);
		
		// Parse the column headers.
		parseColumnHeaders(reader.readNext());
		
		Nodeset conceptNodeset = metaMatrix.getOrCreateNodeClass(CONCEPT_ID, CONCEPT_TYPE);
		
		// First create concept and meta nodes.
		// Capture the meta nodes, then link the two.
		String[] strs = reader.readNext();
		
		while (strs != null) {			
			getOrCreateNode(strs, conceptNodeset);
			
			if (metaIndex != null) {
				final String metaValue = strs[metaIndex];
				
				// Blank or "UNKNOWN" (any case) meta values leave the concept unclassified; any
				// other value names a nodeset whose id and type are both that value.
				if (!metaValue.isEmpty() && !metaValue.equalsIgnoreCase("UNKNOWN")) {
					Nodeset metaNodeset = metaMatrix.getOrCreateNodeClass(metaValue, metaValue);
					OrgNode node = getOrCreateNode(strs, metaNodeset);
					
					// Used for linking meta concepts later.
					conceptClassifiedMap.put(node.getId(), node);
				}				
			}
	
			strs = reader.readNext();
		}
		reader.close();
	}

	/**
	 * Find or create the node and update all properties.
	 * 
	 * @param strs parsed row from the Concept List spreadsheet
	 * @param nodeset
	 */
	private OrgNode getOrCreateNode(String[] strs, Nodeset nodeset) {
		// Not null once parseColumnHeaders has passed, because it throws when no concept column
		// exists. Every row must reach each indexed column, or the array access throws.
		final String id = strs[conceptIndex]; // never null
		final OrgNode node = nodeset.getOrCreateNode(id);

		// Add node properties.
		if (partOfSpeechIndex != null) {
			final String posStr = strs[partOfSpeechIndex];
			// A part-of-speech cell such as "NN VB" yields two "pos" properties, one per
			// space-separated token; consecutive spaces produce empty tokens.
			final String[] posSplit = posStr.split(" ");

			for (int i=0; i<posSplit.length; i++) {
				// Use multiple property entries to represent multiple values.
				node.addProperty(
						ConceptListHeader.PART_OF_SPEECH.getName(), 
						IPropertyIdentity.Type.TEXT.getTagName(), 
						posSplit[i]);
			}
		}
		if (frequencyIndex != null) {
			node.addProperty(
					ConceptListHeader.FREQUENCY.getName(), 
					IPropertyIdentity.Type.NUMBER.getTagName(),
					strs[frequencyIndex]);
		}
		if (gramTypeIndex != null) {
			node.addProperty(
					ConceptListHeader.GRAM_TYPE.getName(),
					IPropertyIdentity.Type.CATEGORY_TEXT.getTagName(),
					strs[gramTypeIndex]);
		}
		// Custom column order follows HashMap iteration, not the file's column order.
		for (Map.Entry<String, Integer> entry : customColumnHeaderMap.entrySet()) {
			node.addProperty(
					entry.getKey(),
					IPropertyIdentity.Type.TEXT.getTagName(),
					strs[entry.getValue()]);
		}

		return node;
	}
	
	/**
	 * Create an edge-list in the meta-network between concepts.
	 * Create an edge between the classified meta nodes when both ends of a link are classified.
	 * 
	 * @param filename the Semantic Network .csv file.
	 * @param matrix call by reference - matrix will be modified.
	 * @throws Exception if cannot find the specified nodes in the specified semantic network.
	 */
	private void parseSemanticNetwork(String filename, MetaMatrix matrix) throws Exception {
		final File csvFile = new File(filename);
		final UnicodeReader ur = new UnicodeReader(new FileInputStream(csvFile), "UTF-8");
		final CSVReader reader = new CSVReader(ur);
		
		// Skip first row w/ column headers
		reader.readNext();
		
		Nodeset conceptNodeset = matrix.getOrCreateNodeClass(CONCEPT_ID, CONCEPT_TYPE);
		Graph semanticNetwork = matrix.getOrCreateNetwork(SEMANTIC_NETWORK_ID, conceptNodeset, conceptNodeset);
			
		String[] strs = reader.readNext();
		while (strs != null) {
			// Each row needs at least three cells; a shorter row throws an index exception that
			// createMetaNetwork wraps as a parse failure.
			final String source = strs[0]; // required
			final String target = strs[1]; // required
			final String type = strs[2]; // required
			
			// Both ends must already be concepts from the concept list, so the concept list has to
			// be parsed before this file.
			final OrgNode sourceNode = conceptNodeset.getNode(source);
			if (sourceNode == null) {
				throw new Exception("Error creating the link: (" + source + ", " + target + ") - " +
						"Source node is not a concept.");
			}
			final OrgNode targetNode = conceptNodeset.getNode(target);
			if (targetNode == null) {
				throw new Exception("Error creating the link: (" + source + ", " + target + ") - " +
						"Target node is not a concept.");
			}
			
			// Create concept knowledge edge and edge properties.
			Edge edge = semanticNetwork.createEdge(sourceNode, targetNode, type);
			createSemanticNetworkLinkProperties(edge, strs);

			// Create edge in the meta-meta-matrix
			OrgNode sourceClassifyNode = conceptClassifiedMap.get(source);
			OrgNode targetClassifyNode = conceptClassifiedMap.get(target);
			
			// A meta-level edge is created only when both concepts carry a meta classification,
			// and it gets the same distance properties as the concept edge.
			if (sourceClassifyNode != null && targetClassifyNode != null) {
				Edge classEdge = createMetaNetworkEdge(matrix, sourceClassifyNode, targetClassifyNode, type);
				createSemanticNetworkLinkProperties(classEdge, strs);
			}
				
			strs = reader.readNext();
		}
		reader.close();
	}
	
	/**
	 * Create a new edge in the meta-meta network. In reduced form the edge direction
	 * is chosen by the ordinal of the nodeset types.
	 */
	private Edge createMetaNetworkEdge(MetaMatrix matrix, OrgNode nodeA, OrgNode nodeB, String edgeType) {
		OrgNode edgeStart = nodeA;
		OrgNode edgeEnd = nodeB;
				
		// In reduced form the edge always points from the nodeset type with the higher ordinal to
		// the lower; equal ordinals keep the file's direction.
		if (createReducedForm) {
			final OrganizationFactory.NodesetType classA = edgeStart.getContainer().getNodesetType();
			final OrganizationFactory.NodesetType classB = edgeEnd.getContainer().getNodesetType();
				
			if (classA.ordinal() < classB.ordinal()) {
				// Switch direction of arrow
				edgeStart = nodeB;
				edgeEnd = nodeA;
			}
		}
		
		return getOrCreateGraph(matrix, edgeStart, edgeEnd).createEdge(edgeStart, edgeEnd, edgeType);
	}
	
	/**
	 * Update edge properties based on parsed CSV.
	 */
	private void createSemanticNetworkLinkProperties(Edge edge, String[] strs) {
		// Optional fourth and fifth cells hold the average and shortest distance; rows with only
		// three cells get no properties.
		if (strs.length > 3) {
			edge.addProperty(
					"average distance",
					IPropertyIdentity.Type.NUMBER.getTagName(),
					strs[3]);
		}
		
		if (strs.length > 4) {
			edge.addProperty(
					"shortest distance",
					IPropertyIdentity.Type.NUMBER.getTagName(),
					strs[4]);
		}
	}
	
	/**
	 * Create a graph, or return an existing graph.
	 */
	private Graph getOrCreateGraph(MetaMatrix matrix, OrgNode nodeA, OrgNode nodeB) {
		// The id is built from the start and end nodesets, e.g. "Agent x Location", so a reversed
		// edge falls in a different graph than the unreversed one.
		Graph graph = matrix.getOrCreateNetwork(getGraphId(nodeA, nodeB), nodeA.getContainer(), nodeB.getContainer());
		
		// In reduced form, a square network (nodesetA == nodesetB) is made directed.
		if (createReducedForm && graph.isSquare()) {
			graph.setDirected(true);
		}
		
		return graph;
	}
	
	private String getGraphId(OrgNode edgeStart, OrgNode edgeEnd) {
		return edgeStart.getContainer().getId() + " x " + edgeEnd.getContainer().getId();
	}

	/**
	 * Process the source.csv file.
	 * 
	 * Read the key,value,type from the source.csv and create properties from it.
	 * 
	 * @param metaMatrix a new source is added to the metamatrix.  call by reference - matrix will be modified.
	 */
	private void parseSource(String sourceFilename, MetaMatrix metaMatrix) throws Exception {
		final Source source = new Source(metaMatrix, FileUtils.getFilenameNoExtension(sourceFilename));
		final File csvFile = new File(sourceFilename);
		final UnicodeReader ur = new UnicodeReader(new FileInputStream(csvFile), "UTF-8");
		final CSVReader reader = new CSVReader(ur);
		
		String[] strs;
		// Unlike the other files, no header row is skipped; every row, including the first,
		// becomes a property. Rows need at least a key and a value.
		while ((strs = reader.readNext()) != null) {
			String key = strs[0]; // key
			String value = strs[1]; // value
			
			IPropertyIdentity.Type type;
			// The type cell is optional; without it the value is stored as TEXT.
			if (strs.length > 2) {
				type = IPropertyIdentity.Type.fromString(strs[2]);
			} else {
				type = IPropertyIdentity.Type.TEXT;
			}
			source.addProperty(key, type.getTagName(), value);
		}
		reader.close();
		metaMatrix.addSource(source);
	}
	
	/**
	 * For debug
	 */
	public static void main(String[] args) throws Exception {	
		final File csvFile = new File("d:/sample user/utf-8 test/conceptlist/conceptlist.csv");
		final UnicodeReader ur = new UnicodeReader(new FileInputStream(csvFile), "UTF-8");
		final CSVReader reader = new CSVReader(ur);
		
		String[] strs = reader.readNext();
		while (strs != null) {
			
			for (String str : strs) {
				System.out.print(str);
			}
			System.out.println();

			strs = reader.readNext();
		}
		reader.close();
	}
}
