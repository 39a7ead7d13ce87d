/*
 * Reads a schema XML file with JDOM into the ordered list of NodeField and AttributeField objects
 * that TableSchema and TableParser rely on. parse(filename) resets fields, builds the document and
 * walks it from the root. Field elements are converted and appended in document order, and any
 * other element is searched recursively for fields. Each converted field is printed to standard
 * output with a running count.
 */
package edu.cmu.casos.OraUI.importcsvtable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.ErrorHandler;
import org.xml.sax.helpers.DefaultHandler;

public class TableSchemaParser extends DefaultHandler implements ErrorHandler {

    static final String ELEMENT_SCHEMA = "schema";
    static final String ELEMENT_ATTRIBUTEFIELD = "attributeField";
    static final String ELEMENT_NODEFIELD = "nodeField";
    static final String ELEMENT_ATTRIBUTE = "attribute";
    static final String ELEMENT_CELL = "cell";
    static final String ELEMENT_ADDEDGETOGRAPH = "addEdgeToGraph";

    TableSchema.AttributeField currentAttributeField = new TableSchema.AttributeField();
    TableSchema.NodeField currentNodeField = new TableSchema.NodeField();
    ArrayList<Object> fields;
    private int objectNumber = 0;

    /**
     * Prints one nodeField per agent from 1 to numberOfAgents, each sending edges to the
     * Information Exchange graph; for example, 2 prints fields for ids 1 and 2, and zero or a
     * negative number prints nothing.
     */
    public static void parseAndPrintAgents(int numberOfAgents) {
        for (Integer i = 1; i <= numberOfAgents; i++) {
            System.out.println("<nodeField id='" + i.toString() + "' nodeset='agent'>");
            System.out.println("<addEdgeToGraph id='Information Exchange'/>");
            System.out.println("</nodeField>");
        }
    }


    /**
     * Returns true on success; a malformed or unreadable file surfaces as the exception thrown by
     * build.
     */
    public boolean parse(String filename) throws Exception {
        SAXBuilder saxBuilder = new SAXBuilder();
        // Do not resolve external entities or DTDs.
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document xmlDoc = null;
        // Reset on each call, so a parser reused for a second file does not keep the earlier
        // fields.
        fields = new ArrayList<Object>();

        xmlDoc = saxBuilder.build(filename);
        if (xmlDoc == null) {
            return false;
        } else {
            return parse(xmlDoc.getRootElement());
        }
    }

    ArrayList<Object> getFields() {
        return fields;
    }


    @SuppressWarnings("unchecked")
    boolean parse(Element element) {
        Object object;
        List<Element> children = element.getChildren();
        Iterator<Element> iterator = children.iterator();
        while (iterator.hasNext()) {
            Element next = iterator.next();
            if (next.getName().equalsIgnoreCase(ELEMENT_ATTRIBUTEFIELD)) {
                object = parseAttributeField(next);
                fields.add(object);
            } else if (next.getName().equalsIgnoreCase(ELEMENT_NODEFIELD)) {
                object = parseNodeField(next);
                fields.add(object);
            } else {
                parse(next);
            }
        }
        return true;
    }

    private TableSchema.AttributeField parseAttributeField(Element element) {
        TableSchema.AttributeField attributeField = new TableSchema.AttributeField();
        // Unlike the other values, this reads name directly, so a missing name leaves id null
        // rather than empty.
        attributeField.id = element.getAttributeValue("name");

        for (Element cell : (List<Element>) element.getChildren(ELEMENT_CELL)) {
            // A missing code reads as empty, so parseInt throws NumberFormatException; a repeated
            // code overwrites the earlier value.
            Integer code = Integer.parseInt(safeGetValue(cell, "code"));
            String value = safeGetValue(cell, "value");
            attributeField.cellValueMap.put(code, value);
        }
        trace(attributeField);
        return attributeField;
    }

    private TableSchema.NodeField parseNodeField(Element element) {
        TableSchema.NodeField nodeField = new TableSchema.NodeField();
        nodeField.id = safeGetValue(element, "id");
        nodeField.title = safeGetValue(element, "title");
        nodeField.nodeset = safeGetValue(element, "nodeset");

        for (Element attribute : (List<Element>) element.getChildren(ELEMENT_ATTRIBUTE)) {
            String name = safeGetValue(attribute, "name");
            String value = safeGetValue(attribute, "value");
            nodeField.attributes.put(name, value);
        }

        // Only the first addEdgeToGraph child is used; a field without one creates no edges.
        Element addEdge = element.getChild(ELEMENT_ADDEDGETOGRAPH);
        if (addEdge != null) {
            nodeField.addEdgeToGraph = safeGetValue(addEdge, "id");
        }
        trace(nodeField);
        return nodeField;
    }

    String safeGetValue(Element element, String name) {
        String value = element.getAttributeValue(name);
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * The counter keeps running across all parse calls on this instance.
     */
    void trace(Object object) {
        objectNumber++;
        System.out.println(objectNumber + " " + object.toString());
    }
}
