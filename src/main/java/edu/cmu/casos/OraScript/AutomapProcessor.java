/*
 * Builds a MetaMatrix from CSV files: a required concept list, an optional link file and an
 * optional source-properties file. Both public entry points parse the concept list first, because
 * later steps look up link endpoints among the nodes it created. Header parsing fills the
 * instance's column-index maps, and the row loops that follow read through those maps. Because the
 * maps are shared fields, two interleaved calls on one instance would overwrite each other's
 * column positions. Each parse error is rethrown as a plain Exception that names the file and
 * keeps only the original message.
 */
package edu.cmu.casos.OraScript;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.OraScript.interfaces.IAutomap;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.Source;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.dynetml.DynetmlUtils;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class AutomapProcessor implements IAutomap {

    /**
     * A distinct String instance rather than the literal, so the reference check in
     * incrementOrCreateEdge can tell "no frequency column" apart from an empty frequency cell read
     * from a file.
     */
    private static final String EMPTY_STRING = new String("");

    /**
     * Positions of recognised concept-list headers in the current file. Rebuilt by each header
     * parse.
     */
    private final EnumMap<ConceptListColumn, Integer> conceptListIndices;
    /**
     * Every concept-list header that ConceptListColumn does not recognise, mapped to its position.
     * Each one becomes a TEXT property named after the header.
     */
    private final Map<String, Integer> customConceptListIndices;

    /**
     * Positions of recognised link-file headers. Unrecognised link columns are ignored.
     */
    private final EnumMap<SemanticNetworkColumn, Integer> semanticNetworkIndices;

    private final Map<String, OrgNode> conceptMetaTypeMap;

    public AutomapProcessor() {
        this.conceptListIndices = new EnumMap<ConceptListColumn, Integer>(ConceptListColumn.class);
        this.customConceptListIndices = new HashMap<String, Integer>();
        this.semanticNetworkIndices = new EnumMap<SemanticNetworkColumn, Integer>(SemanticNetworkColumn.class);
        this.conceptMetaTypeMap = new HashMap<String, OrgNode>();
    }

    @Override
    public MetaMatrix createSemanticNetwork(InputFilenames files, boolean isUndirected) throws Exception {
        // The network id is the concept list's file name without its extension. For example,
        // "news.csv" gives "news".
        String metamatrixId = FileUtils.getFilenameNoExtension(files.conceptList);
        MetaMatrix mm = new MetaMatrix(metamatrixId);

        try {
            // Puts every concept into one "Concept" nodeset of type "Knowledge".
            // parseSemanticNetwork then looks up endpoints in that same nodeset.
            parseConceptList(files.conceptList, mm);
        } catch (Exception e) {
            // Only the message is carried over, so the cause's stack trace is not part of the
            // thrown exception.
            String message = "Failed parsing the concept list file: " + FileUtils.getFilenameNoExtension(files.conceptList) + "\n"
                    + e.getMessage();
            throw new Exception(message);
        }

        if (files.semanticNetwork != null) {
            try {
                parseSemanticNetwork(files.semanticNetwork, isUndirected, mm);
            } catch (Exception e) {
                String message = "Failed parsing the semantic network file: " + FileUtils.getFilenameNoExtension(files.semanticNetwork)
                        + "\n" + e.getMessage();
                throw new Exception(message);
            }
        }

        if (files.sourceProperties != null) {
            try {
                parseSource(files.sourceProperties, mm);
            } catch (Exception ex) {
                String message = "Failed parsing the source properties file: "
                        + FileUtils.getFilenameNoExtension(files.sourceProperties) + "\n" + ex.getMessage();
                throw new Exception(message);
            }
        }

        return mm;
    }

    @Override
    public MetaMatrix createMetaNetwork(InputFilenames files, boolean isUndirected) throws Exception {
        String metamatrixId = FileUtils.getFilenameNoExtension(files.conceptList);
        MetaMatrix mm = new MetaMatrix(metamatrixId);

        Map<String, OrgNode> orgNodes = null;
        try {
            // Unlike parseConceptList, this spreads the nodes over one nodeset per meta type. It
            // returns them by id so parseMetaNetwork can resolve endpoints whatever their nodeset.
            orgNodes = parseConceptListAsClassified(files.conceptList, mm);
        } catch (Exception e) {
            String message = "Failed parsing the concept list file: " + FileUtils.getFilenameNoExtension(files.conceptList) + "\n"
                    + e.getMessage();
            throw new Exception(message);
        }

        if (files.semanticNetwork != null) {
            try {
                // orgNodes holds nodes from the concept list just parsed. A link naming any other
                // id fails the whole parse.
                parseMetaNetwork(files.semanticNetwork, orgNodes, isUndirected, mm);
            } catch (Exception e) {
                String message = "Failed parsing the semantic network file: " + FileUtils.getFilenameNoExtension(files.semanticNetwork)
                        + "\n" + e.getMessage();
                e.printStackTrace();
                throw new Exception(message);
            }
        }

        if (files.sourceProperties != null) {
            try {
                parseSource(files.sourceProperties, mm);
            } catch (Exception ex) {
                String message = "Failed parsing the source properties file: "
                        + FileUtils.getFilenameNoExtension(files.sourceProperties) + "\n" + ex.getMessage();
                throw new Exception(message);
            }
        }

        return mm;
    }

    private void parseConceptList(String file, MetaMatrix mm) throws Exception {
        File conceptFile = new File(file);
        CSVReader reader = null;
        try {
            UnicodeReader u = new UnicodeReader(new FileInputStream(conceptFile), "UTF-8");
            reader = new CSVReader(u);

            // The first row must be the header. It sets the column positions that getOrCreateNode
            // uses for every later row.
            String[] row = reader.readNext();
            parseConceptListColumnHeaders(row);

            Nodeset conceptNodes = mm.getOrCreateNodeClass("Concept", "Knowledge");
            row = reader.readNext();
            while (row != null) {
                // Each data row's properties are added to the node named in its concept column.
                getOrCreateNode(row, conceptNodes);
                row = reader.readNext();
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    private Map<String, OrgNode> parseConceptListAsClassified(String file, MetaMatrix mm) throws Exception {
        Map<String, OrgNode> orgNodes = new HashMap<String, OrgNode>();
        File conceptFile = new File(file);
        CSVReader reader = null;
        try {
            UnicodeReader u = new UnicodeReader(new FileInputStream(conceptFile), "UTF-8");
            reader = new CSVReader(u);

            String[] row = reader.readNext();
            parseConceptListColumnHeaders(row);

            // Stays null when the file has no "meta" column, and then every node goes into the
            // Unknown nodeset.
            Integer metaTypeIndex = conceptListIndices.get(ConceptListColumn.META_TYPE);
            row = reader.readNext();
            while (row != null) {
                OrganizationFactory.NodesetType nodesetType = OrganizationFactory.NodesetType.Unknown;
                if (metaTypeIndex != null) {
                    String metaType = row[metaTypeIndex];
                    // An empty meta cell is treated the same as a missing column and falls back to
                    // Unknown.
                    if (metaType != null && !metaType.isEmpty()) {
                        nodesetType = OrganizationFactory.NodesetType.parse(row[metaTypeIndex]);
                    }
                }

                // The nodeset's id and type are both the parsed type's name, so all rows with the
                // same meta type share one nodeset.
                Nodeset owner = mm.getOrCreateNodeClass(nodesetType.getName(), nodesetType.getName());
                OrgNode conceptNode = getOrCreateNode(row, owner);
                // Keyed only by node id. If the same concept appears under two meta types, the
                // later row's node replaces the earlier one in this map.
                orgNodes.put(conceptNode.getId(), conceptNode);
                row = reader.readNext();
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return orgNodes;
    }

    /**
     * 
     * @param row
     * @param nodes
     * @return the concept node for the row, created if it did not exist yet.
     */
    private OrgNode getOrCreateNode(String[] row, Nodeset nodes) {
        // Only the concept column is certain to be mapped, because the header parse throws without
        // it. A row shorter than any mapped column index throws ArrayIndexOutOfBoundsException.
        OrgNode conceptNode = nodes.getOrCreateNode(row[conceptListIndices.get(ConceptListColumn.CONCEPT)]);

        Integer posIndex = conceptListIndices.get(ConceptListColumn.PART_OF_SPEECH);
        if (posIndex != null) {
            // Splits on single spaces, and each token is added as its own part-of-speech property.
            // For example, "NN VB" adds "NN" and then "VB". Two spaces in a row produce an empty
            // token between them.
            String[] parsedPOS = row[posIndex].split(" ");
            for (int i = 0; i < parsedPOS.length; i++) {
                conceptNode.addProperty(ConceptListColumn.PART_OF_SPEECH.getName(), IPropertyIdentity.Type.TEXT.getTagName(),
                        parsedPOS[i]);
            }
        }

        Integer frequencyIndex = conceptListIndices.get(ConceptListColumn.FREQUENCY);
        if (frequencyIndex != null) {
            String strWeight = row[frequencyIndex];
            // The frequency cell is stored as text tagged NUMBER and is not parsed here.
            conceptNode.addProperty(ConceptListColumn.FREQUENCY.getName(), IPropertyIdentity.Type.NUMBER.getTagName(), strWeight);
        }

        Integer gramTypeIndex = conceptListIndices.get(ConceptListColumn.GRAM_TYPE);
        if (gramTypeIndex != null) {
            String gramType = row[gramTypeIndex];
            conceptNode.addProperty(ConceptListColumn.GRAM_TYPE.getName(), IPropertyIdentity.Type.CATEGORY_TEXT.getTagName(), gramType);
        }

        // The meta column is not stored as a property. It only chooses the nodeset in
        // parseConceptListAsClassified.
        for (Map.Entry<String, Integer> entry : customConceptListIndices.entrySet()) {
            conceptNode.addProperty(entry.getKey(), IPropertyIdentity.Type.TEXT.getTagName(), row[entry.getValue()]);
        }

        return conceptNode;
    }

    private void parseSemanticNetwork(String file, boolean isUndirected, MetaMatrix mm) throws Exception {
        File networkFile = new File(file);
        CSVReader reader = null;
        try {
            UnicodeReader u = new UnicodeReader(new FileInputStream(networkFile), "UTF-8");
            reader = new CSVReader(u);

            String[] row = reader.readNext();
            parseSemanticNetworkColumnHeaders(row);

            // Gets the same nodeset that parseConceptList filled, so link endpoints must be
            // concept names from that list.
            Nodeset conceptNodes = mm.getOrCreateNodeClass("Concept", "Knowledge");
            Graph semanticNetwork = mm.getOrCreateNetwork("Semantic Network", conceptNodes, conceptNodes);
            if (isUndirected) {
                // Undirected mode also forbids self-loops on this graph.
                semanticNetwork.setDirected(false);
                semanticNetwork.setAllowSelfLoops(false);
            }
            Integer sourceIndex = semanticNetworkIndices.get(SemanticNetworkColumn.SOURCE_ID);
            Integer targetIndex = semanticNetworkIndices.get(SemanticNetworkColumn.TARGET_ID);
            Integer freqIndex = semanticNetworkIndices.get(SemanticNetworkColumn.FREQUENCY);
            row = reader.readNext();
            while (row != null) {
                String sourceID = row[sourceIndex];
                String targetID = row[targetIndex];
                // When there is no frequency column, the sentinel reference is passed on, so every
                // row counts as weight 1.
                String strWeight = (freqIndex == null) ? EMPTY_STRING : row[freqIndex];

                OrgNode source = conceptNodes.getNode(sourceID);
                // One unknown endpoint stops the whole file, and rows already read keep their
                // links in the graph.
                if (source == null) {
                    throw new Exception("Error creating the link: (" + sourceID + ", " + targetID
                            + ") - Source node is not a concept.");
                }

                OrgNode target = conceptNodes.getNode(targetID);
                if (target == null) {
                    throw new Exception("Error creating the link: (" + sourceID + ", " + targetID
                            + ") - Target node is not a concept.");
                }

                // Rows repeating a pair add their weights together instead of making a second
                // edge.
                incrementOrCreateEdge(semanticNetwork, source, target, strWeight, row);

                row = reader.readNext();
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    private void parseMetaNetwork(String file, Map<String, OrgNode> orgNodes, boolean isUndirected, MetaMatrix mm) throws Exception {
        File networkFile = new File(file);
        CSVReader reader = null;
        try {
            UnicodeReader u = new UnicodeReader(new FileInputStream(networkFile), "UTF-8");
            reader = new CSVReader(u);

            String[] row = reader.readNext();
            // The same header rules apply here, so a network_id column is optional.
            parseSemanticNetworkColumnHeaders(row);

            Integer sourceIndex = semanticNetworkIndices.get(SemanticNetworkColumn.SOURCE_ID);
            Integer targetIndex = semanticNetworkIndices.get(SemanticNetworkColumn.TARGET_ID);
            Integer freqIndex = semanticNetworkIndices.get(SemanticNetworkColumn.FREQUENCY);
            Integer networkIDIndex = semanticNetworkIndices.get(SemanticNetworkColumn.NETWORK_ID);

            row = reader.readNext();
            while (row != null) {
                String sourceID = row[sourceIndex];
                String targetID = row[targetIndex];
                String strWeight = (freqIndex == null) ? EMPTY_STRING : row[freqIndex];

                OrgNode source = orgNodes.get(sourceID);
                if (source == null) {
                    throw new Exception("Error creating the link: (" + sourceID + ", " + targetID
                            + ") - Source node is not recognized.");
                }

                OrgNode target = orgNodes.get(targetID);
                if (target == null) {
                    throw new Exception("Error creating the link: (" + sourceID + ", " + targetID
                            + ") - Target node is not recognized.");
                }

                // In undirected mode the endpoints are swapped when their nodesets are not in
                // reduced-form order. That way rows A-B and B-A between two nodesets fall into one
                // graph instead of two.
                if (isUndirected && !DynetmlUtils.isReducedFormOrder(source.getContainer(), target.getContainer())) {
                    OrgNode temp = source;
                    source = target;
                    target = temp;
                }

                // The graph id comes from the (possibly swapped) pair of nodesets, so each ordered
                // pair of nodesets gets its own network.
                String graphID = MetaMatrixFactory.createDefaultGraphId(source.getContainer(), target.getContainer());
                // A non-empty network_id splits a directed pair into separate graphs. For example,
                // value "trust" makes the id "<default id> - trust". Undirected mode ignores
                // network_id, so all links between two nodesets share one graph.
                if (!isUndirected && networkIDIndex != null && row[networkIDIndex] != null && !row[networkIDIndex].isEmpty()) {
                    graphID += " - " + row[networkIDIndex];
                }

                Graph semanticNetwork = mm.getOrCreateNetwork(graphID, source.getContainer(), target.getContainer());
                // This runs for every row because the graph may have just been created for this
                // row's nodesets.
                if (isUndirected) {
                    semanticNetwork.setDirected(false);
                    semanticNetwork.setAllowSelfLoops(false);
                }
                incrementOrCreateEdge(semanticNetwork, source, target, strWeight, row);

                row = reader.readNext();
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Sets or increments the edge weight. The built graphs keep no per-edge properties, so the
     * distance columns are not stored.
     */
    private void incrementOrCreateEdge(Graph network, OrgNode source, OrgNode target, String strWeight, String[] row) {
        // identity check: only the sentinel marks a missing frequency column
        float freqWeight = strWeight == EMPTY_STRING ? 1.0F : Edge.parseWeight(strWeight);

        // An absent frequency column counts each row as weight 1, so three rows for the same pair
        // of concepts give weight 3.
        network.incrementLinkValue(source, target, freqWeight);
    }

    private void parseSource(String file, MetaMatrix mm) throws Exception {
        // The source takes the properties file's name without its extension.
        String filename = FileUtils.getFilenameNoExtension(file);
        Source metadata = new Source(filename, mm);

        CSVReader reader = null;
        try {
            File metaFile = new File(file);

            reader = new CSVReader(new UnicodeReader(new FileInputStream(metaFile), "UTF-8"));

            String[] row = reader.readNext();
            // Unlike the other files, this one has no header row. Each row is key, value and an
            // optional third column naming the property type. A row with fewer than two cells
            // throws.
            while (row != null) {
                String key = row[0];
                String val = row[1];
                // Without a third cell the type defaults to TEXT.
                String type = row.length > 2 ? IPropertyIdentity.Type.fromString(row[2]).getTagName() : IPropertyIdentity.Type.TEXT.getTagName();
                metadata.addProperty(key, type, val);

                row = reader.readNext();
            }

            // Added only after every row is read, so a failure partway through adds no source to
            // the network.
            mm.addSource(metadata);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    private void parseConceptListColumnHeaders(String[] columns) throws Exception {
        // Both maps are cleared first so columns from a previously parsed file cannot carry over
        // to this one.
        customConceptListIndices.clear();
        conceptListIndices.clear();
        for (int i = 0; i < columns.length; i++) {
            String col = columns[i];
            // Matching ignores case, so "Concept" and "CONCEPT" both map to CONCEPT. With
            // duplicate headers, the later position wins.
            ConceptListColumn knownColumn = ConceptListColumn.fromName(col);
            if (knownColumn != null) {
                conceptListIndices.put(knownColumn, i);
            } else {
                customConceptListIndices.put(col, i);
            }
        }

        // The concept column is the only one required. All others are read only when present.
        if (conceptListIndices.get(ConceptListColumn.CONCEPT) == null) {
            throw new Exception("The Concept List file does not contain a concept column.");
        }
    }

    private void parseSemanticNetworkColumnHeaders(String[] columns) throws Exception {
        // Only this map is cleared, because unrecognised link columns are not kept.
        semanticNetworkIndices.clear();
        for (int i = 0; i < columns.length; i++) {
            String col = columns[i];
            SemanticNetworkColumn knownColumn = SemanticNetworkColumn.fromName(col);
            if (knownColumn != null) {
                semanticNetworkIndices.put(knownColumn, i);
            }
        }

        // source_id and target_id are required, and the row loops index them without a null check.
        // frequency and network_id are checked before use.
        if (semanticNetworkIndices.get(SemanticNetworkColumn.SOURCE_ID) == null) {
            throw new Exception("The Semantic Network file does not contain a source_id column.");
        }

        if (semanticNetworkIndices.get(SemanticNetworkColumn.TARGET_ID) == null) {
            throw new Exception("The Semantic Network file does not contain a target_id column.");
        }
    }

    /**
     * Header names recognised in a concept list. The optional flags are not consulted by the
     * header parsers, which enforce required columns with explicit checks.
     */
    static enum ConceptListColumn {

        CONCEPT("concept", false), PART_OF_SPEECH("pos", false), FREQUENCY("frequency", false), GRAM_TYPE("gram_type", false), META_TYPE(
                "meta", false);

        private final String name;
        private final boolean optional;

        private ConceptListColumn(String name, boolean isOptional) {
            this.name = name;
            this.optional = isOptional;
        }

        public String getName() {
            return name;
        }

        public boolean isOptional() {
            return optional;
        }

        /**
         * A linear, case-insensitive scan that returns null for an unknown name. A null name also
         * returns null, because equalsIgnoreCase(null) is false.
         */
        public static ConceptListColumn fromName(String name) {
            for (ConceptListColumn col : ConceptListColumn.values()) {
                if (col.name.equalsIgnoreCase(name)) {
                    return col;
                }
            }
            return null;
        }
    }

    static enum SemanticNetworkColumn {

        /**
         * shortest_distance and average_distance are recognised so they are not treated as
         * unknown, but no parser reads them.
         */
        SOURCE_ID("source_id", false), TARGET_ID("target_id", false), FREQUENCY("frequency", true), SHORTEST_DISTANCE("shortest_distance", true), AVERAGE_DISTANCE(
                "average_distance", true), NETWORK_ID("network_id", true);

        private final String name;
        private boolean optional;

        private SemanticNetworkColumn(String name, boolean isOptional) {
            this.name = name;
            this.optional = isOptional;
        }

        public String getName() {
            return name;
        }

        public boolean isOptional() {
            return optional;
        }

        /**
         * Works like ConceptListColumn.fromName: null means the header is not a recognised link
         * column.
         */
        public static SemanticNetworkColumn fromName(String name) {
            for (SemanticNetworkColumn col : SemanticNetworkColumn.values()) {
                if (col.name.equalsIgnoreCase(name)) {
                    return col;
                }
            }
            return null;
        }
    }
}
