package edu.cmu.casos.dataimport.reddit;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.EnumUtility.IEnumNodeset;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * A helper class designed to make it easier to 1) verify if a data file
 * contains necessary fields and 2) instantiate nodes and node attributes found
 * in a data line.
 */
class RedditDataLine {

	private String[] line;
	private EnumMap<RedditField, Integer> fieldToColumnMap = new EnumMap<RedditField, Integer>(RedditField.class);
	private Map<IEnumNodeset, OrgNode> nodesetToNodeMap = new HashMap<IEnumNodeset, OrgNode>();

	//=====================================================================
	
	/**
	 * Populates the fieldToColumnMap. If a data file does not contain a column
	 * for a RedditField it will not exist in the map.
	 */
	public RedditDataLine(String [] headers) {
		// A field missing from the headers gets no map entry, and getFieldValue then returns null
		// for it on every line.
		EnumUtility.populateEnumToColumnIndexMap(headers, RedditField.values(), fieldToColumnMap);
	}

	public EnumMap<RedditField, Integer> getColumnMap() {
		return fieldToColumnMap;
	}

	/**
	 * Must be called before each line's nodes are built so nodes from the previous line are never
	 * reused by getNode or createNodeAttribute.
	 */
	public void initialize(String[] line) {
		this.line = line;
		nodesetToNodeMap.clear();
	}
	
	/**
	 * Creates a node for the specified nodeset and adds it to the
	 * nodesetToNodeMap. If the specified nodeset does not have a valid value
	 * for the nodeIdField in the field structure only the specified nodeset
	 * will not have a node created.
	 *
	 * @param nodeset
	 * 			The nodeset of the node to be created.
	 * @param metaMatrix
	 * 			The network the node will be created in.
	 * @return
	 * 			The node created. If the specified nodeset does not have a valid
	 * 			value for the nodeIdField it returns null.
	 */
	public OrgNode getOrCreateNode(RedditNodeset nodeset, MetaMatrix metaMatrix) {
		// The node name comes from the nodeset's nodeIdField column; POST and COMMENT both use the
		// "id" column.
		OrgNode node = EnumUtility.getOrCreateNode(nodeset, metaMatrix, getFieldValue(nodeset.nodeIdField));
		if (node != null) {
			// A failed creation leaves no entry, so later attributes and edges for this nodeset
			// see null for the line.
			nodesetToNodeMap.put(nodeset, node);
		}
		return node;
	}

	public OrgNode getNode(IEnumNodeset nodeset) {
		return nodesetToNodeMap.get(nodeset);
	}

	/**
	 * Creates a single node attribute for the attribute and the data line. The
	 * attribute is created for the attributeType nodeset with the attribute
	 * ID being set to its property ID.
	 *
	 * @param attributeType
	 * @throws Exception
	 */
	public void createNodeAttribute(RedditAttribute attributeType) throws Exception {
		OrgNode node = nodesetToNodeMap.get(attributeType.nodeset);
		if (node != null) {
			String value = getFieldValue(attributeType.field);
			if (value != null) {
				EnumUtility.setValue(attributeType, node, value);
			}
		}
	}

	public String getFieldValue(RedditField fieldType) {
		Integer columnIndex = fieldToColumnMap.get(fieldType);
		// Assumes every row has at least as many cells as the header; a shorter row throws
		// ArrayIndexOutOfBoundsException.
		return columnIndex == null ? null : line[columnIndex];
	}

	/**
	 * Try to determine the file format based of the contents of the line.
	 * @return the RedditFileFormat from the data line
	 */
	public RedditFileFormat getAutoDetectFileFormat() {
		// A file without a body column yields null, which the importer then handles as a post
		// file.
		String body = getFieldValue(RedditField.body);
		if (body == null) {
			return null;
		}
		// Post rows carry the literal "<missing>" (any case) in body; any other value, including
		// an empty string, is read as a comment.
		return "<missing>".equalsIgnoreCase(body) ? 
				RedditFileFormat.POST : RedditFileFormat.COMMENT;
	}
}
