/*
 * Converts two delimited tables, one of entities and one of links, into a meta-matrix. A caller
 * sets zero-based column positions through the setters and then calls parse. parse validates the
 * required columns, reads the entity table and then reads the link table. The entity pass creates
 * one nodeset per type value and records each node in nodeMap by its trimmed identity. The link
 * pass finds both endpoints through nodeMap, so a link reaches only entities read in the same
 * call. All results go into the shared output matrix, which setMetaMatrix can replace before
 * parsing.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public class AnalystNotebookConverter {
    /**
     * Nodeset id used when no type column is set or the row's type cell is blank.
     */
    private static final String DEFAULT_NODESET_ID = "Not Specified";
    /**
     * parse returns this same object, so repeated parse calls keep adding to one matrix.
     */
    private MetaMatrix output = new MetaMatrix("Analyst Notebook");
    /**
     * Keyed by identity alone, not by type: if one identity appears under two types, the later
     * row's node replaces the earlier one here, and links then reach only that later node.
     */
    private Map<String,OrgNode> nodeMap = new HashMap<String, OrgNode>();

    /**
     * These are zero-based column positions, and null means unset. An index past a row's length
     * makes that row throw ArrayIndexOutOfBoundsException out of parse.
     */
    private Integer nodeIdentityIndex;
    private Integer nodeLabelIndex;
    private Integer nodeTypeIndex;
    private Integer linkSourceIndex;
    private Integer linkTargetIndex;
    private Integer linkWeightIndex;
    private Integer linkTypeIndex;

    /**
     * Must be called before parse to merge into an existing matrix; nodesets and networks with
     * matching ids are then reused rather than duplicated.
     */
    public void setMetaMatrix(MetaMatrix metaMatrix) {
        this.output = metaMatrix;
    }

    public MetaMatrix parse(String nodesetFile, String networkFile) throws Exception {
        // Runs before any file is opened, so a missing required column fails without reading
        // anything.
        validateParameters();

        // Entities must come first because parseLinks resolves endpoints only through the nodeMap
        // built here.
        parseEntities(nodesetFile);
        parseLinks(networkFile);

        return this.output;
    }

    public MetaMatrix getMetaMatrix() {
        return output;
    }

    // verify required fields
    public void validateParameters() throws Exception {
        if (nodeIdentityIndex == null) {
            throw new Exception("Please specify a column for the Entity Identity");
        }
        if (linkSourceIndex == null) {
            throw new Exception("Please specify a column for the Link Source");
        }
        if (linkTargetIndex == null) {
            throw new Exception("Please specify a column for the Link Target");
        }
    }

    private void parseEntities(String nodesetFile) throws Exception {
        try (ITableReader reader = TableReaderFactory.create(nodesetFile)) {
            // Cleared so links cannot resolve to entities from an earlier call, even though those
            // nodes stay in the matrix.
            nodeMap.clear();
            reader.getHeadersAndAdvanceToFirstDataRow();
            while (reader.advance()) {
                String nextRow[] = reader.getRow();
                // Blank rows are skipped before any column is indexed.
                if (StringUtils.isBlankLine(nextRow)) continue;

                String type = getNodesetId(nextRow);

                // The type value serves as both nodeset id and nodeset type, so a cell of "Person"
                // gives a nodeset "Person". The nodeset is created even if the row is skipped just
                // below.
                Nodeset nodeset = this.output.getOrCreateNodeset(type, type);
                OrgNode node = getOrCreateNode(nodeset, nextRow[getNodeIdentityIndex()].trim());
                // A row whose identity trims to empty yields null and is dropped.
                if (node == null) continue;
                if (getNodeLabelIndex()!= null) {
                    // A repeated identity within one type reuses the node, so the later row's
                    // label overwrites the title.
                    node.setTitle(nextRow[getNodeLabelIndex()].trim());
                }
                nodeMap.put(node.getId(), node);
            }
        }
    }

    /**
     * For example, type column 3 with a cell of " Event " gives "Event"; with no type column, or a
     * blank cell, it gives "Not Specified".
     */
    private String getNodesetId(String[] nextRow) {
        String type = null;
        Integer nodeTypeIndex = getNodeTypeIndex();
        if (nodeTypeIndex == null) {
            type = DEFAULT_NODESET_ID;
        } else {
            type = nextRow[nodeTypeIndex].trim();
        }

        if (type.isEmpty()) {
            type = DEFAULT_NODESET_ID;
        }
        return type;
    }

    /**
     * A repeated id in the same nodeset returns the existing node instead of a second one.
     */
    private OrgNode getOrCreateNode(Nodeset nodeset, String id) {
        if (StringUtils.isEmpty(id)) return null;
        OrgNode node = nodeset.getNode(id);
        if (node == null) {
            node = nodeset.createNode(id);
        }
        return node;
    }

    private void parseLinks(String networkFile) throws Exception {
        try (ITableReader reader = TableReaderFactory.create(networkFile)) {
            reader.getHeadersAndAdvanceToFirstDataRow();
            while (reader.advance()) {
                String nextRow[] = reader.getRow();
                if (StringUtils.isBlankLine(nextRow)) continue;
                String sourceId = nextRow[getLinkSourceIndex()].trim();
                OrgNode source = nodeMap.get(sourceId);

                String targetId = nextRow[getLinkTargetIndex()].trim();
                OrgNode target = nodeMap.get(targetId);

                // A row naming an identity missing from the entity table is dropped without error.
                if (source == null || target == null) continue;

                // One network exists per pair of endpoint nodesets, plus the link type if that
                // column is set. For example, Person to Event with a type cell of "attended" gives
                // "Person x Event attended".
                String type = getNetworkId(nextRow, source, target);
                Graph network = this.output.getOrCreateNetwork(
                        type,
                        source.getContainer(),
                        target.getContainer());

                float link_value = getEdgeWeight(nextRow);
                // Every row calls incrementLinkValue, including rows that repeat a source and
                // target pair.
                network.incrementLinkValue(source, target, link_value);
            }
        }
    }

    private float getEdgeWeight(String[] nextRow) {
        float link_value = 1.0f;
        Integer linkWeightIndex = getLinkWeightIndex();
        // Without a weight column, or with a blank cell, the weight is 1.0; "2.5" gives 2.5. A
        // non-numeric cell throws NumberFormatException out of parse.
        if (linkWeightIndex != null && !nextRow[linkWeightIndex].trim().isEmpty()) {
            link_value = Float.parseFloat(nextRow[linkWeightIndex]);
        }
        return link_value;
    }

    private String getNetworkId(String[] nextRow, OrgNode source, OrgNode target) {
        String type = null;

        Integer linkTypeIndex = getLinkTypeIndex();
        if (linkTypeIndex == null) {
            type = getDefaultNetworkId(source, target);
        } else {
            type = getDefaultNetworkId(source, target) + " " + nextRow[linkTypeIndex].trim();
        }

        if (type.isEmpty()) {
            type = getDefaultNetworkId(source, target);
        }

        return type;
    }

    private String getDefaultNetworkId(OrgNode source, OrgNode target) {
        // Joins the two container ids, such as "Person x Event".
        return source.getContainer().getId() + " x " + target.getContainer().getId();
    }

    /**
     * This sample run uses column 2 as both entity identity and link source, then writes the
     * result as DynetML. Any failure is printed rather than rethrown.
     */
    static public void main(String[] args) throws IOException, SAXException {
        AnalystNotebookConverter converter = new AnalystNotebookConverter();

        try {
            converter.setNodeIdentityIndex(2);
            converter.setNodeLabelIndex(1);
            converter.setNodeTypeIndex(3);
            converter.setLinkSourceIndex(2);
            converter.setLinkTargetIndex(4);
            converter.setLinkWeightIndex(9);
            converter.setLinkTypeIndex(0);

            final MetaMatrix parse =
                    converter.parse("d:/sample/entities.csv", "d:/sample/links.csv");
            MetaMatrixWriter.toDynetML(
                    parse, new File("d:/sample/results.xml"));
            System.out.println("Completed.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Integer getNodeIdentityIndex() {
        return nodeIdentityIndex;
    }

    public void setNodeIdentityIndex(Integer nodeIdentityIndex) {
        this.nodeIdentityIndex = nodeIdentityIndex;
    }

    public Integer getNodeLabelIndex() {
        return nodeLabelIndex;
    }

    public void setNodeLabelIndex(Integer nodeLabelIndex) {
        this.nodeLabelIndex = nodeLabelIndex;
    }

    public Integer getNodeTypeIndex() {
        return nodeTypeIndex;
    }

    public void setNodeTypeIndex(Integer nodeTypeIndex) {
        this.nodeTypeIndex = nodeTypeIndex;
    }

    public Integer getLinkSourceIndex() {
        return linkSourceIndex;
    }

    public void setLinkSourceIndex(Integer linkSourceIndex) {
        this.linkSourceIndex = linkSourceIndex;
    }

    public Integer getLinkTargetIndex() {
        return linkTargetIndex;
    }

    public void setLinkTargetIndex(Integer linkTargetIndex) {
        this.linkTargetIndex = linkTargetIndex;
    }

    public Integer getLinkWeightIndex() {
        return linkWeightIndex;
    }

    public void setLinkWeightIndex(Integer linkWeightIndex) {
        this.linkWeightIndex = linkWeightIndex;
    }

    public Integer getLinkTypeIndex() {
        return linkTypeIndex;
    }

    public void setLinkTypeIndex(Integer linkTypeIndex) {
        this.linkTypeIndex = linkTypeIndex;
    }
}
