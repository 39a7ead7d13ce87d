package edu.cmu.casos.dataimport.attributes;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.dataimport.table.diagnostic.TableImportMessageLog;
import edu.cmu.casos.dataimport.table.diagnostic.TableReaderValidator;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;
import edu.cmu.casos.ora.OraPropertyIdentity;

import gnu.trove.map.hash.THashMap;
import gnu.trove.set.hash.THashSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads a delimited table and adds its columns as node attributes. The configured match method
 * decides which node or nodes each row applies to.
 */
public class AttributeImporter {
    /**
     * The delimiter for the node attributes file.
     */
    static final char DELIMITER = ',';

    /**
     * The delimiter for automap thesaurus file.
     */
    static final char AUTOMAP_THESAURUS_DELIMITER = ',';

    private char delimiter = DELIMITER;
    private String[] attributeNames;

    private boolean createNewNodes = false;
    /**
     * Stays null until one of the setMatchNodesBy methods is called. getMatchingNodes switches on
     * it, so an import must not run before this is set.
     */
    private NodeMatchMethod nodeMatchMethod;

    private NodeMatcher nodeMatcher = new NodeMatcher();

    //Helper list used in getMatchingNodes.  Used as an optimization so we don't have to allocate
    //a new array list every time a line of attributes is read.  Its cleared every time getMatchingNodes() is called.
    private final List<String> matchingNodes = new ArrayList<>();

    private ExistingValuePolicy existingValuePolicy = ExistingValuePolicy.KEEP_ALL;
    private final StringUtils.StripInvalidXMLCharacters stringCleaner = new StringUtils.StripInvalidXMLCharacters();
    private final TableReaderValidator tableReaderValidator = new TableReaderValidator();

    /**
     * Canceled flag.
     */
    private boolean canceled;

    public char getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * Selecting this method also sets the column that holds the node id. Both createAttributes and
     * the binary import read that column index.
     */
    public void setMatchNodesById(Integer column) {
        nodeMatchMethod = NodeMatchMethod.NODE_ID;
        nodeMatcher.setMatchNodeIdColumnIndex(column);
    }

    /**
     * Matches each data row to the node at the same position in the node set.
     */
    public void setMatchNodesByIndex() {
        nodeMatchMethod = NodeMatchMethod.NODE_INDEX;
    }

    public void setMatchNodesByProperty(String nodePropertyId, Integer column) {
        nodeMatchMethod = NodeMatchMethod.NODE_PROPERTY;
        nodeMatcher.setMatchNodePropertyId(nodePropertyId);
        nodeMatcher.setMatchNodePropertyValueColumnIndex(column);
    }

    public boolean isCreateNewNodes() {
        return createNewNodes;
    }

    public void setCreateNewNodes(boolean createNewNodes) {
        this.createNewNodes = createNewNodes;
    }

    public ExistingValuePolicy getExistingValuePolicy() {
        return existingValuePolicy;
    }

    public void setExistingValuePolicy(ExistingValuePolicy policy) {
        this.existingValuePolicy = policy;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * The statistics are created in the same order as the node sets. The row loop depends on this
     * when it pairs each node set with its iterator element.
     */
    public ImportAttributeDiagnostics importAttributes(File attributesFile, List<TableColumn> attributesTableColumns, List<Nodeset> nodesets)
            throws IOException, Exception {

        ImportAttributeDiagnostics diagnostics = new ImportAttributeDiagnostics(getMessageLog());

        try (ITableReader reader = TableReaderFactory.create(attributesFile.getAbsolutePath(), getDelimiter())) {
            attributeNames = reader.getHeadersAndAdvanceToFirstDataRow();
            tableReaderValidator.initialize(reader);

            // Creates the property identities before any rows are read, so every node set has each
            // attribute column even if no row fills it.
            createAllPropertyIdentities(nodesets, attributesTableColumns);

            for (Nodeset n : nodesets) {
                ImportAttributeStatistics stats = new ImportAttributeStatistics(n, attributesTableColumns);
                diagnostics.statistics.add(stats);
            }

            String[] line;
            int rowNumber = 0;
            while ((line = readAttributeLine(reader)) != null) {
                Iterator<ImportAttributeStatistics> iterStats = diagnostics.statistics.iterator();
                for (Nodeset nodeset : nodesets) {
                    ImportAttributeStatistics stats = iterStats.next();
                    List<String> matchingNodeIds = getMatchingNodes(nodeset, line, rowNumber);
                    for (String nodeId : matchingNodeIds) {
                        createAttributes(nodeset, nodeId, attributesTableColumns, line, stats);
                    }
                }
                rowNumber++;
            }
        }

        // Change events fire only after the reader is closed and all values have been written.
        for (Nodeset n : nodesets) {
            n.fireChangeEvent();
        }

        return diagnostics;
    }

    /**
     * Imports a binary attribute. Every node matched by a row of the table file
     * gets presentValue for the attribute newAttribute; every node of the node
     * sets that is not matched by any row gets missingValue (nothing is added if
     * missingValue is empty/null).
     *
     * @param tableFile    table file used to read values from; its first column holds the node ids
     * @param newAttribute name of the attribute to add to node set
     * @param type         type of new attribute (eg String)
     * @param presentValue value to place for nodes listed in the table file
     * @param missingValue value to place for nodes not listed (empty/null means don't add anything to the node)
     * @return
     * @throws IOException
     * @throws Exception
     */
    public ImportAttributeDiagnostics importBinaryAttribute(File tableFile,
                                                            String newAttribute,
                                                            IPropertyIdentity.Type type,
                                                            String presentValue,
                                                            String missingValue,
                                                            List<Nodeset> nodesets) throws IOException, Exception {

        // check for valid binary attribute
        if (nodeMatcher.getMatchNodeIdColumnIndex() != 0) {
            throw new Exception("Binary attribute import requires the first column to contain node ids.");
        }

        ImportAttributeDiagnostics diagnostics = new ImportAttributeDiagnostics(getMessageLog());

        try (ITableReader reader = TableReaderFactory.create(tableFile.getAbsolutePath(), getDelimiter())) {
            attributeNames = reader.getHeadersAndAdvanceToFirstDataRow();
            tableReaderValidator.initialize(reader);

            List<TableColumn> attributesTableColumns = new ArrayList<TableColumn>();

            final TableColumn newAttributeColumn = new TableColumn();
            newAttributeColumn.setAttribute(true);
            newAttributeColumn.setAttributeName(newAttribute);
            newAttributeColumn.setAttributeType(type);
            attributesTableColumns.add(newAttributeColumn);

            createAllPropertyIdentities(nodesets, attributesTableColumns);

            for (Nodeset n : nodesets) {
                ImportAttributeStatistics stats = new ImportAttributeStatistics(n, attributesTableColumns);
                diagnostics.statistics.add(stats);
            }

            //for each nodeset, create a copy of the node ids
            //at the end, go through the remaining list and set the value for 'missingValue' if it is not null/empty
            Map<Nodeset, Set<String>> nodesIdCopies = new THashMap<>();
            for (Nodeset n : nodesets) {
                nodesIdCopies.put(n, new THashSet<String>(n.getNodeIds()));
            }

            String[] line;

            int rowNumber = 0;
            while ((line = readAttributeLine(reader)) != null) {
                Iterator<ImportAttributeStatistics> iterStats = diagnostics.statistics.iterator();
                for (Nodeset nodeset : nodesets) {
                    ImportAttributeStatistics stats = iterStats.next();
                    List<String> matchingNodes = getMatchingNodes(nodeset, line, rowNumber);
                    for (String node : matchingNodes) {

                        // create the data
                        createAttribute(nodeset, node, newAttributeColumn, presentValue, stats);
                        // Removing from a set is idempotent, so a node listed on several rows is
                        // removed only once.
                        nodesIdCopies.get(nodeset).remove(node);
                    }

                }

                rowNumber++;
            }

            //for each nodeset, go through any remaining nodes that don't have the attribute, and set the 'missingValue' similar to what happens above
            for (Map.Entry<Nodeset, Set<String>> entry : nodesIdCopies.entrySet()) {
                final IPropertyIdentity propId = entry.getKey().getPropertyIdentity(newAttribute);
                // The missing value goes through addProperty. An empty or whitespace missingValue
                // is therefore skipped there, and nothing is added.
                if (propId != null) {
                    for (String nodeId : entry.getValue()) {
                        addProperty(entry.getKey(), nodeId, propId, missingValue);
                    }
                }
            }
        }

        for (Nodeset n : nodesets) {
            n.fireChangeEvent();
        }

        // Set again because the validator's log may be a new instance after initialize.
        diagnostics.messageLog = getMessageLog();

        return diagnostics;
    }

    /**
     * Returns the log with messages from the most recent import.
     *
     * @return
     */
    public TableImportMessageLog getMessageLog() {
        return tableReaderValidator.getMessageLog();
    }

    private void createAllPropertyIdentities(List<Nodeset> nodesets, List<TableColumn> tableColumns) throws Exception {
        for (Nodeset n : nodesets) {
            for (TableColumn tc : tableColumns) {
                if (tc.isAttribute()) {
                    n.getOrCreatePropertyIdentity(tc.getAttributeName(), tc.getAttributeType(), tc.isAttributeSingleValued());
                }
            }
        }
    }

    /**
     * Imports every column of the file (except the node id column) as an attribute
     * of the given type.
     * <p>
     * The attributesFile parameter must not be null.
     *
     * @param attributesFile
     * @param type
     * @param nodeset
     * @return
     * @throws IOException
     * @throws Exception
     */
    public ImportAttributeDiagnostics importAttributes(File attributesFile,
                                                       IPropertyIdentity.Type type,
                                                       Nodeset nodeset) throws IOException, Exception {

        checkForValidParameters();

        ImportAttributeDiagnostics diagnostics = new ImportAttributeDiagnostics(getMessageLog());
        ImportAttributeStatistics stats = new ImportAttributeStatistics(nodeset);
        diagnostics.statistics.add(stats);

        try (ITableReader reader = TableReaderFactory.create(attributesFile.getAbsolutePath(), getDelimiter())) {
            attributeNames = reader.getHeadersAndAdvanceToFirstDataRow();
            tableReaderValidator.initialize(reader);

            String[] line;

            int i = 0;
            while ((line = readAttributeLine(reader)) != null) {
                List<String> matchingNodeIds = getMatchingNodes(nodeset, line, i);
                for (String nodeId : matchingNodeIds) {
                    createAttributes(nodeset, nodeId, type, line, stats);
                }
                i++;
            }
        }

        nodeset.fireChangeEvent();

        return diagnostics;
    }

    /**
     * @param automapThesaurusFile
     * @param nodeset
     * @return
     * @throws IOException
     * @throws Exception
     */
    public ImportAttributeDiagnostics importAutomapThesaurus(File automapThesaurusFile, Nodeset nodeset)
            throws IOException, Exception {
        LargeScaleProperty synonymsProperty = nodeset
                .getOrCreateNodeProperty(OraPropertyIdentity.MERGE_ALIAS.asPropertyIdentity());

        ImportAttributeDiagnostics diagnostics = new ImportAttributeDiagnostics(getMessageLog());

        try (ITableReader reader = TableReaderFactory.create(automapThesaurusFile.getAbsolutePath(), getDelimiter())) {
            // Headers are not read, so the first line is treated as data. Column 0 is the synonym
            // and column 1 is the phrase that names the node.
            tableReaderValidator.initialize(reader);

            String[] line;
            while ((line = readAttributeLine(reader)) != null) {
                if (line.length < 2) {
                    throw new Exception("Automap thesaurus line has less than two columns.");
                }
                String synonym = line[0];
                String phrase = line[1];

                // A phrase that matches no node is silently ignored.
                int node = nodeset.getNodeIndex(phrase);
                if (node >= 0) {
                    synonymsProperty.addValue(node, synonym);
                }
            }
        }

        nodeset.fireChangeEvent();

        return diagnostics;
    }

    /**
     * Returns null at the end of the table. The column count is checked only for rows that were
     * actually read.
     */
    private String[] readAttributeLine(ITableReader reader) throws Exception {
        String[] line = null;
        if (reader.advance()) {
            line = reader.getRow();
        }
        if (line != null) {
            tableReaderValidator.checkColumnCount();
        }
        return line;
    }

    /**
     * Fills nodeIds with the ids of the nodes matching the line, based on the current
     * NodeMatchMethod. Creates a node if necessary when matching by id or index.
     * No checking of the column count or format is done.
     *
     * @param nodeset
     * @param line
     * @param lineNumber
     * @param nodeIds
     */
    protected void getMatchingNodes(Nodeset nodeset, String[] line, int lineNumber, List<String> nodeIds) {
        nodeIds.clear();

        String matchingNode = null;

        // Matching by id or by index yields at most one node. Matching by property may yield
        // several, which the matcher adds straight into nodeIds.
        switch (nodeMatchMethod) {
            case NODE_ID:
                if (isCreateNewNodes()) {
                    matchingNode = nodeMatcher.getOrCreateMatchingNodeById(nodeset, line);

                } else {
                    matchingNode = nodeMatcher.getMatchingNodeById(nodeset, line);
                }
                // Called with a null id too, so the validator sees rows that did not match.
                tableReaderValidator.checkNodeId(matchingNode);
                break;

            case NODE_INDEX:
                // Row n maps to the node at index n. Rows past the end create a node named by its
                // 1-based row number, for example "5" for row index 4, but only when node creation
                // is on.
                if (lineNumber < nodeset.size()) {
                    matchingNode = nodeset.getNodeId(lineNumber);
                } else if (isCreateNewNodes()) {
                    String nodeId = Integer.toString(lineNumber + 1);
                    // If addNode returns false, no node is matched for this row.
                    if (nodeset.addNode(nodeId)) {
                        matchingNode = nodeId;
                    }
                }
                break;

            case NODE_PROPERTY:
                nodeMatcher.getMatchingNodesByProperty(nodeset, line, nodeIds);
                break;

            default:
                break;
        }

        if (matchingNode != null) {
            nodeIds.add(matchingNode);
        }
    }

    //Many callers assume there is only one matching node, but it feels kind of gross to make
    //a new method for them.  We'll just return the helper array allocated agains everyone and fix it someday.
    protected List<String> getMatchingNodes(Nodeset nodeset, String[] line, int lineNumber) {
        getMatchingNodes(nodeset, line, lineNumber, matchingNodes);
        return matchingNodes;
    }

    private void createAttributes(Nodeset nodeset, String nodeId, IPropertyIdentity.Type type, String[] line,
                                  ImportAttributeStatistics stats) throws Exception {
        for (int i = 0; i < line.length; i++) {
            // Skips the id column so that the node id is not stored as an attribute of its own
            // node.
            if (nodeMatchMethod == NodeMatchMethod.NODE_ID && i == nodeMatcher.getMatchNodeIdColumnIndex()) {
                continue;
            }

            // Assumes the row is no wider than the header. attributeNames[i] throws if the row has
            // more columns than the header.
            String attribute = attributeNames[i];
            boolean added = addProperty(nodeset, nodeId, attribute, type, false, line[i]);

            if (added) {
                stats.incrementCount(attribute);
            }
        }
    }

    /**
     * @param nodeset
     * @param nodeId
     * @param columns
     * @param attributes
     * @param stats
     * @return 0
     */
    protected int createAttributes(Nodeset nodeset, String nodeId, List<TableColumn> columns, String[] attributes,
                                   ImportAttributeStatistics stats) throws Exception {
        int rowsAdded = 0;
        for (TableColumn tc : columns) {
            if (tc.isAttribute()) {
                // Uses the column's header ordinal to index the row, so the row must reach that
                // column.
                String value = attributes[tc.getHeader().getOrdinal()];
                createAttribute(nodeset, nodeId, tc, value, stats);
            }
        }
        return rowsAdded;
    }

    /**
     * Adds a single attribute to the specified node, and updates the corresponding
     * statistics.
     *
     * @param nodeset
     * @param nodeId
     * @param column
     * @param attributeValue
     * @param stats
     * @throws Exception
     */
    private void createAttribute(Nodeset nodeset, String nodeId, TableColumn column, String attributeValue,
                                 ImportAttributeStatistics stats) throws Exception {
        String attributeName = column.getAttributeName();
        // Columns with no attribute name are skipped.
        if (StringUtils.isEmpty(attributeName)) {
            return;
        }
        boolean added = addProperty(nodeset, nodeId, attributeName, column.getAttributeType(),
                column.isAttributeSingleValued(), attributeValue);
        if (added) {
            stats.incrementCount(attributeName);
        }
    }

    private boolean addProperty(Nodeset nodeset, String nodeId, String attributeName,
                                IPropertyIdentity.Type type, boolean singleValued, String attributeValue) throws Exception {

        // Skipping empty values here keeps blank cells from creating a property identity.
        if (StringUtils.isEmpty(attributeValue)) {
            return false;
        }

        IPropertyIdentity pid = nodeset.getOrCreatePropertyIdentity(attributeName, type, singleValued);
        return addProperty(nodeset, nodeId, pid, attributeValue);
    }

    /**
     * Returns false if the value is empty or the node is not found, true otherwise
     * (the existing value policy decides whether the value is actually stored).
     *
     * @param nodeset
     * @param nodeId
     * @param pid
     * @param attributeValue
     * @return
     */
    private boolean addProperty(Nodeset nodeset, String nodeId, IPropertyIdentity pid, String attributeValue)
            throws IllegalArgumentException {

        if (pid == null) {
            throw new IllegalArgumentException("IPropertyIdentity cannot be null.");
        }

        // Repeats the empty check because the binary import's missing-value path reaches here
        // directly.
        if (attributeValue == null || attributeValue.trim().isEmpty()) {
            return false;
        }

        // Nodes that are not in the node set are skipped without any message.
        int nodeIndex = nodeset.getNodeIndex(nodeId);
        if (nodeIndex < 0) {
            //be silent if the node is not in the source file(s)
            return false;
        }

        LargeScaleProperty property = nodeset.getNodeProperty(pid.getId());
        // Stripping happens after the empty check, so a value made only of invalid characters is
        // stored as the empty string.
        attributeValue = stringCleaner.run(attributeValue);
        if (null == property) {
            try {
                property = nodeset.getOrCreateNodeProperty(pid);
                property.addValue(nodeIndex, attributeValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (property.hasValue(nodeIndex)) {
            ExistingValuePolicy policy = getExistingValuePolicy();
            if (policy == ExistingValuePolicy.OVERWRITE) {
                property.clearValues(nodeIndex);
                property.addValue(nodeIndex, attributeValue);
            } else if (policy == ExistingValuePolicy.KEEP_FIRST) {
                //keep the current value
            } else if (policy == ExistingValuePolicy.KEEP_ALL) {
                property.addValue(nodeIndex, attributeValue);
            }
        } else {
            property.addValue(nodeIndex, attributeValue);
        }

        // Returns true even under KEEP_FIRST when nothing was stored, so the statistics count the
        // cell anyway.
        return true;
    }

    protected void checkForValidParameters() throws Exception {
        if (NodeMatchMethod.NODE_ID == nodeMatchMethod && -1 == nodeMatcher
                .getMatchNodeIdColumnIndex()) {
            throw new Exception("Node ID column index must be set.");
        }
    }
}
