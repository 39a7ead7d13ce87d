/*
 * Holds the settings for one imported column: its header, whether it yields nodes or an attribute,
 * and the target nodeset's type, name, size and uniqueness flag. The attribute accessors all
 * delegate to one PropertyIdentity object, so the attribute's name, type and single-valued flag
 * live there rather than in fields of this class. Columns print and sort by their header alone.
 */
package edu.cmu.casos.dataimport.table;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

/**
 * A TableColumn defines a column of data that is extracted from a data source.
 * It holds the column's header, its node settings and its attribute identity.
 */
public class TableColumn implements Comparable<TableColumn> {
    /**
     * Must be set before toString or compareTo is called, since both dereference it directly.
     */
    protected Header header;
    protected boolean isNode = false;
    protected boolean isAttribute = false;

    protected String nodesetType;
    protected String nodesetId;
    protected int nodesetSize = 0;              // Determines the number of nodes to index multivalued
    protected boolean makeUnique = false;
    /**
     * Created with an empty id so the attribute setters can be called at once without a null
     * check.
     */
    protected PropertyIdentity propertyIdentity = new PropertyIdentity("");

    /**
     * The Common Header for the column.
     */
    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public boolean isNode() {
        return isNode;
    }

    public void setNode(boolean node) {
        isNode = node;
    }

    public String getNodesetType() {
        return nodesetType;
    }

    public void setNodesetType(String nodesetType) {
        this.nodesetType = nodesetType;
    }

    /**
     * The nodeset name to be used for the nodes in the nodeset.
     */
    public String getNodesetName() {
        // Name and id are one value: this getter and setNodesetName both use the nodesetId field.
        return nodesetId;
    }

    public void setNodesetName(String nodesetId) {
        this.nodesetId = nodesetId;
    }

    public boolean isMakeUnique() {
        return makeUnique;
    }

    public void setMakeUnique(boolean makeUnique) {
        this.makeUnique = makeUnique;
    }

    public int getNodesetSize() {
        return nodesetSize;
    }

    public void setNodesetSize(int nodesetSize) {
        this.nodesetSize = nodesetSize;
    }

    public IPropertyIdentity getPropertyIdentity() {
        return propertyIdentity;
    }

    public IPropertyIdentity.Type getAttributeType() {
        return propertyIdentity.getType();
    }

    public void setAttributeType(IPropertyIdentity.Type attributeType) {
        // Writes into the shared identity object, so the change shows through getPropertyIdentity
        // as well.
        propertyIdentity.setType(attributeType);
    }

    public String getAttributeName() {
        return propertyIdentity.getId();
    }

    public void setAttributeName(String attributeName) {
        propertyIdentity.setId(attributeName);
    }

    public boolean isAttribute() {
        return isAttribute;
    }

    public void setAttribute(boolean attribute) {
        isAttribute = attribute;
    }

    public boolean isAttributeSingleValued() {
        return propertyIdentity.isSingleValued();
    }

    public void setIsAttributeSingleValued(boolean isAttributeSingleValued) {
        propertyIdentity.setSingleValued(isAttributeSingleValued);
    }

    @Override
    public String toString() {
        return getHeader().toString();
    }

    @Override
    public int compareTo(TableColumn tableColumn) {
        // Order follows the headers' own order, so two columns with equal headers compare as 0
        // whatever their node or attribute settings.
        return getHeader().compareTo(tableColumn.getHeader());
    }

}
