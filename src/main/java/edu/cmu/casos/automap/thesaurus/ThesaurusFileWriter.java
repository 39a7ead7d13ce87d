package edu.cmu.casos.automap.thesaurus;

import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.conceptmap.AbstractConceptMapFileWriter;
import edu.cmu.casos.automap.conceptmap.AbstractLineFileWriter;
import edu.cmu.casos.automap.conceptmap.ConceptMap;
import edu.cmu.casos.automap.conceptmap.ConceptPropertyUtils;
import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Write a ConceptMap as a thesaurus file.
 * <p/>
 * Write two sets of special-case nodes:
 * <ol>
 * <li>Merge edges: ConceptMap.getMergeEdges()</li>
 * <li>"Isolate" nodes: ConceptMap.getIsolateNodes(), or all sink nodes if printAllSinkNodes is set</li>
 * </ol>
 * By default, the ThesaurusFileWriter writes isolate nodes but does not write sink nodes.
 */
public class ThesaurusFileWriter extends AbstractConceptMapFileWriter {
    // Include node properties for the node and all non-ThesaurusColumns property columns.
    protected final List<String> propertyIds = new ArrayList<String>();
    /**
     * Reused for every output line and sized by getHeaderStrings, which must run before any write.
     */
    protected String[] line;
    // Write all sink nodes instead of only isolate nodes.
    private boolean printAllSinkNodes = false;

    @Override
    public String[] getHeaderStrings(ConceptMap map) {
        final int fixedColumnCount = ThesaurusColumn.values().length;
        propertyIds.clear();
        // Property ids not in the CASOS standard are ordered by ASCII lowercase.
        Set<String> propertyIdSet = new TreeSet<String>(AsciiLowercase.STRING_COMPARATOR);
        // Sorted with ASCII lowercase ordering, so ids that differ only in case collapse to one
        // entry.
        propertyIdSet.addAll(map.getNodesetPropertIds());
        // Add CASOS standard properties in conventional order.
        for (ThesaurusAttributeColumn standardAttr : ThesaurusAttributeColumn.values()) {
            // Every standard attribute becomes a column even if no node uses it, so the standard
            // columns always come first in the same order.
            propertyIds.add(standardAttr.toString());
            propertyIdSet.remove(standardAttr.toString());
        }
        // Remove "metaType", "Meta Type", "nodeType", and "Node Type" property ids from the property set, to prevent
        // overwriting the "nodeType" column.
        propertyIdSet.remove("nodeType");
        propertyIdSet.remove("Node Type");
        propertyIdSet.remove("metaType");
        propertyIdSet.remove("Meta Type");
        // Move any standard attribute still in propertyIdSet to the property id list.
        for (ThesaurusAttributeColumn standardAttr : ThesaurusAttributeColumn.values()) {
            if (propertyIdSet.contains(standardAttr.toString())) {
                propertyIds.add(standardAttr.toString());
                propertyIdSet.remove(standardAttr.toString());
            }
        }
        // Add all remaining (non-standard CASOS attribute) properties in the set.
        propertyIds.addAll(propertyIdSet);

        // Four fixed columns plus one per property id; recordPropertyValuesToLine depends on this
        // layout.
        line = new String[fixedColumnCount + propertyIds.size()];
        int lineIndex = 0;
        // Write the Thesaurus conceptFrom, conceptTo, metaOntology, and nodeType columns.
        for (ThesaurusColumn c : ThesaurusColumn.values()) {
            line[lineIndex++] = c.toString();
        }
        // Then the property columns.
        for (String propertyId : propertyIds) {
            line[lineIndex++] = propertyId;
        }
        // Return the header line.
        return line;
    }

    public boolean isPrintAllSinkNodes() {
        return printAllSinkNodes;
    }

    public void setPrintAllSinkNodes(boolean printAllSinkNodes) {
        this.printAllSinkNodes = printAllSinkNodes;
    }

    /**
     * Writes a line for each isolate (or sink) node and each merge edge of the given map.
     */
    @Override
    public void write(ConceptMap thesaurus, AbstractLineFileWriter.IWriteEventListener listener) throws Exception {
        List<Object> allSpecialNodes = new ArrayList<Object>();
        if (isPrintAllSinkNodes()) {
            // Sink nodes include isolates, so only one of the two sets is added.
            allSpecialNodes.addAll(thesaurus.getSinkNodes());
        }
        else {
            allSpecialNodes.addAll(thesaurus.getIsolateNodes());
        }

        // Merge edges and isolate nodes are special in Thesaurus files.
        IteratorUtils.addAll(allSpecialNodes, thesaurus.getMergeEdges());

        //sort the list so entries with longer ids are output first
        allSpecialNodes.sort(new Comparator<Object>() {
            @Override
            public int compare(Object node1, Object node2) {

                String nodeId1;
                if (node1 instanceof OrgNode) {
                    nodeId1 = ((OrgNode) node1).getId();
                }
                else {
                    // For a merge edge the source id is the conceptFrom written for that line.
                    nodeId1 = ((Edge) node1).getSourceId();
                }

                String nodeId2;
                if (node2 instanceof OrgNode) {
                    nodeId2 = ((OrgNode) node2).getId();
                }
                else {
                    nodeId2 = ((Edge) node2).getSourceId();
                }

                // Negated so the order is descending; for example lengths 8 and 3 give -5, putting
                // the 8-character id first.
                return -(nodeId1.length() - nodeId2.length());
            }
        });

        // Write a line for each node and merge edge.
        for (Object obj : allSpecialNodes) {
            writeObject(obj, listener);
        }
    }

    protected String getNodeType(OrgNode node) {
        AutomapConstants.MetaType nodeType = ConceptPropertyUtils.getNodeType(node);
        if (nodeType == null || nodeType == AutomapConstants.MetaType.NONE) {
            return null;
        }
        else {
            return nodeType.toString();
        }
    }

    protected void writeObject(Object o, AbstractLineFileWriter.IWriteEventListener listener) {
        if (o instanceof OrgNode) {
            writeNode((OrgNode) o, listener);
        }
        else if (o instanceof Edge) {
            writeEdge((Edge) o, listener);
        }

    }

    /**
     * Write a node as an isolate node.
     */
    protected void writeNode(OrgNode node, AbstractLineFileWriter.IWriteEventListener listener) {
        // Clear the shared line so values from the previous node do not leak into columns this
        // node lacks.
        Arrays.fill(line, null);
        line[ThesaurusColumn.CONCEPT_FROM.ordinal()] = node.getId();
        // conceptFrom equal to conceptTo marks the node as an isolate.
        line[ThesaurusColumn.CONCEPT_TO.ordinal()] = node.getId();
        line[ThesaurusColumn.META_ONTOLOGY.ordinal()] = getNodeClass(node);
        line[ThesaurusColumn.NODE_TYPE.ordinal()] = getNodeType(node);
        recordPropertyValuesToLine(node, line);
        listener.writeNext(line);
    }

    /**
     * Write an edge (which is a "merge edge" on a thesaurus) as a line from its source to its target.
     */
    protected void writeEdge(Edge edge, AbstractLineFileWriter.IWriteEventListener listener) {
        Arrays.fill(line, null);
        line[ThesaurusColumn.CONCEPT_FROM.ordinal()] = edge.getSourceId();
        line[ThesaurusColumn.CONCEPT_TO.ordinal()] = edge.getTargetId();
        // Class, type and properties come from the merge target, not the source.
        line[ThesaurusColumn.META_ONTOLOGY.ordinal()] = getNodeClass(edge.getTargetNode());
        line[ThesaurusColumn.NODE_TYPE.ordinal()] = getNodeType(edge.getTargetNode());
        recordPropertyValuesToLine(edge.getTargetNode(), line);
        listener.writeNext(line);
    }

    /**
     * This assumes propertyIds has already been populated and line is a string array with length of
     * ThesaurusColumn.values().length plus propertyIds.size().
     */
    protected void recordPropertyValuesToLine(OrgNode node, String[] line) {
        int lineIndex = ThesaurusColumn.values().length;
        for (String propertyId : propertyIds) {
            IProperty property = node.getProperty(propertyId);
            if (property != null) {
                // Only the first value of a multi-valued property is written, via getValue.
                line[lineIndex] = property.getValue();
            }
            lineIndex++;
        }
    }
}
