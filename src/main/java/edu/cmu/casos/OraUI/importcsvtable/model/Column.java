package edu.cmu.casos.OraUI.importcsvtable.model;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

/**
 * Contains data for a column in a headerList file.
 *
 */
public class Column implements Comparable<Column> {
	protected Header header;
	/**
	 * Both flags start false; the setters change each one on its own.
	 */
	protected boolean isNode = false;// node or not
	protected boolean isAttribute = false;// whether this column represents attribute
	protected String nodesetType;// nodeset type
	/**
	 * Read and written through getNodesetName and setNodesetName.
	 */
	protected String nodesetId; // for nodeset table, item id
	/**
	 * Stays 0 until setNodesetSize is called.
	 */
	protected int nodesetSize = 0;// nodeset size
	protected boolean makeUnique = false;// make unique id
	protected String attributeName; 
	protected IPropertyIdentity.Type attributeType; // for attribute column, item type
	
	public Column() {
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public boolean isNode() {
		return isNode;
	}

	public void setNode(boolean isNode) {
		this.isNode = isNode;
	}

	public String getNodesetType() {
		return nodesetType;
	}

	public void setNodesetType(String type) {
		this.nodesetType = type;
	}

	public String getNodesetName() {
		return nodesetId;
	}

	public void setNodesetName(String id) {
		this.nodesetId = id;
	}

	public boolean isMakeUnique() {
		return makeUnique;
	}

	public void setMakeUnique(boolean unique) {
		this.makeUnique = unique;
	}

	/**
	 * @return the nodesetSize
	 */
	public int getNodesetSize() {
		return nodesetSize;
	}

	/**
	 * @param nodesetSize the nodesetSize to set
	 */
	public void setNodesetSize(int nodesetSize) {
		this.nodesetSize = nodesetSize;
	}

	/*
	 * @return the attributeType
	 */
	public IPropertyIdentity.Type getAttributeType() {
		return attributeType;
	}

	/**
	 * @param attributeType the attributeType to set
	 */
	public void setAttributeType(IPropertyIdentity.Type attributeType) {
		this.attributeType = attributeType;
	}

	/**
	 * @return the attributeName
	 */
	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * @param attributeName the attributeName to set
	 */
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	/**
	 * @return the isAttribute
	 */
	public boolean isAttribute() {
		return isAttribute;
	}

	/**
	 * @param isAttribute the isAttribute to set
	 */
	public void setAttribute(boolean isAttribute) {
		this.isAttribute = isAttribute;
	}

	/**
	 * Delegates to the header, so a column whose header was never set throws NullPointerException
	 * here.
	 */
	public String toString() {
		return getHeader().toString();
	}

	/**
	 * Columns sort in their headers' order; both columns need a header set, or this throws
	 * NullPointerException.
	 */
	public int compareTo(Column c) {
		return getHeader().compareTo(c.getHeader());
	}
}
