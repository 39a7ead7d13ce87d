/*
 * SAX handler that builds the same mixed list of NodeField and AttributeField objects as
 * TableSchemaParser, one event at a time. An opening nodeField or attributeField tag starts a new
 * current object, and nested attribute, cell and addEdgeToGraph tags fill it in. The closing field
 * tag appends the object to fields and clears it. Tags are matched on qName ignoring case, and
 * fields is created only at startDocument.
 */
package edu.cmu.casos.OraUI.importcsvtable;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TableSchemaHandler extends DefaultHandler implements ErrorHandler {
    static final String TAG_ATTRIBUTEFIELD = "attributeField";
    static final String TAG_NODEFIELD = "nodeField";
    static final String TAG_ATTRIBUTE = "attribute";
    static final String TAG_CELL = "cell";
    static final String TAG_ADDEDGETOGRAPH = "addEdgeToGraph";

    /**
     * Before the first field tag, nested tags write into these initial objects; once a field
     * closes, the current object is null and such tags are ignored.
     */
    TableSchema.AttributeField currentAttributeField = new TableSchema.AttributeField();
    TableSchema.NodeField currentNodeField = new TableSchema.NodeField();
    ArrayList<Object> fields;

    public TableSchemaHandler() {
        super();
    }

    @Override
    public void startDocument() throws SAXException {
        fields = new ArrayList<Object>();
    }


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equalsIgnoreCase(TAG_ATTRIBUTEFIELD)) {
            loadAttributeField(attributes);

        } else if (qName.equalsIgnoreCase(TAG_NODEFIELD)) {
            loadNodeField(attributes);

        } else if (qName.equalsIgnoreCase(TAG_ATTRIBUTE)) {
            loadAttribute(attributes);

        } else if (qName.equalsIgnoreCase(TAG_CELL)) {
            loadCell(attributes);

        } else if (qName.equalsIgnoreCase(TAG_ADDEDGETOGRAPH)) {
            loadAddEdgeToGraph(attributes);
        }
    }

    /**
     * Applies to whichever node field is open; a second addEdgeToGraph overwrites the first.
     */
    private void loadAddEdgeToGraph(Attributes attributes) {
        if (currentNodeField != null) {
            currentNodeField.addEdgeToGraph = safeGetValue(attributes, "id");
        }
    }

    private void loadCell(Attributes attributes) {
        if (currentAttributeField != null) {
            // A missing code reads as the empty string, so parseInt throws NumberFormatException;
            // a repeated code overwrites the earlier value.
            Integer code = Integer.parseInt(safeGetValue(attributes, "code"));
            String value = safeGetValue(attributes, "value");
            currentAttributeField.cellValueMap.put(code, value);
        }
    }

    private void loadAttribute(Attributes attributes) {
        if (currentNodeField != null) {
            String name = safeGetValue(attributes, "name");
            String value = safeGetValue(attributes, "value");
            // A repeated name replaces the earlier value.
            currentNodeField.attributes.put(name, value);
        }
    }

    private void loadNodeField(Attributes attributes) {
        currentNodeField = new TableSchema.NodeField();
        currentNodeField.id = safeGetValue(attributes, "id");
        currentNodeField.title = safeGetValue(attributes, "title");
        currentNodeField.nodeset = safeGetValue(attributes, "nodeset");
    }

    private void loadAttributeField(Attributes attributes) {
        currentAttributeField = new TableSchema.AttributeField();
        // This handler takes the attribute field's id from its id attribute.
        currentAttributeField.id = safeGetValue(attributes, "id");
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equalsIgnoreCase(TAG_ATTRIBUTEFIELD)) {
            endAttributeField();
        } else if (qName.equalsIgnoreCase(TAG_NODEFIELD)) {
            endNodeField();
        } else if (qName.equalsIgnoreCase(TAG_ATTRIBUTE)) {
            endAttribute();
        } else if (qName.equalsIgnoreCase(TAG_CELL)) {
            endCell();
        }
    }

    private void endCell() {
    }

    protected void endAttribute() {
    }

    /**
     * Clearing the current field after appending it makes stray nested tags outside any field do
     * nothing.
     */
    protected void endAttributeField() {
        fields.add(currentAttributeField);
        currentAttributeField = null;
    }

    protected void endNodeField() {
        fields.add(currentNodeField);
        currentNodeField = null;
    }

    /**
     * A missing XML attribute reads as the empty string, never null.
     */
    String safeGetValue(Attributes attributes, String name) {
        String value = attributes.getValue(name);
        if (value == null) {
            value = "";
        }
        return value;
    }
}
