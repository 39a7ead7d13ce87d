/*
 * Holds the ordered field list read from a schema XML file and turns it into an initial
 * MetaMatrix. fields mixes NodeField and AttributeField objects in file order, and TableParser
 * matches them to the table columns that follow the ID column. createMetaMatrix creates a node for
 * each NodeField and stores it back in the field, where edge creation later finds it.
 */
package edu.cmu.casos.OraUI.importcsvtable;

import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TableSchema {
    ArrayList<Object> fields;

    /**
     * Replaces fields with the list from a fresh TableSchemaParser; parse errors propagate to the
     * caller.
     */
    public void parseSchema(String filename) throws Exception {

        TableSchemaParser parser = new TableSchemaParser();
        parser.parse(filename);
        fields = parser.getFields();
    }

    /**
     * Each NodeField's nodeset is created on first use, with its name as both id and type. Fields
     * sharing an id within a nodeset share one node, and their attributes build up on it as string
     * properties. AttributeFields are skipped here.
     */
    public MetaMatrix createMetaMatrix() {
        MetaMatrix metaMatrix = new MetaMatrix();
        for (Object object : getFields()) {
            if (object instanceof TableSchema.NodeField) {
                TableSchema.NodeField nodeField = (TableSchema.NodeField) object;

                Nodeset nodeset = metaMatrix.getNodeset(nodeField.nodeset);
                if (nodeset == null) {
                    try {
                        nodeset = metaMatrix.createNodeset(nodeField.nodeset, nodeField.nodeset);
                    } catch (DuplicateNodesetException e) {
                        e.printStackTrace();
                    }
                }

                OrgNode orgNode = nodeset.getNode(nodeField.id);
                if (orgNode == null) {
                    orgNode = nodeset.createNode(nodeField.id, nodeField.title);
                }
                nodeField.orgNode = orgNode;
                for (Map.Entry<String, String> entry : nodeField.attributes.entrySet()) {
                    orgNode.addProperty(entry.getKey(), "string", entry.getValue());
                }
            }
        }
        return metaMatrix;
    }

    public ArrayList<Object> getFields() {
        return fields;
    }

    public void setFields(ArrayList<Object> fields) {
        this.fields = fields;
    }

    /**
     * orgNode stays null until createMetaMatrix sets it; addEdgeToGraph names the graph that
     * receives this column's edges.
     */
    public static class NodeField {
        String id;
        String nodeset;
        String title;
        String addEdgeToGraph;
        HashMap<String, String> attributes = new HashMap<String, String>();
        OrgNode orgNode;

        @Override
        public String toString() {
            return nodeset + ":" + id + " -> " + addEdgeToGraph;
        }
    }

    public static class AttributeField {
        String id;
        /**
         * Maps integer cell codes to the text stored as the property value.
         */
        HashMap<Integer, String> cellValueMap = new HashMap<Integer, String>();

        @Override
        public String toString() {
            return id;
        }
    }
}
