/*
 * Drives a configured TableImportScript over a table reader and hands the results to subclass
 * hooks. For each meta-network script it copies the script's options into this importer, calls
 * startDynamicMetaNetwork, runs every query row by row, and finally closes the reader and calls
 * endDynamicMetaNetwork. For each row, each date found in the row gets a startMetaNetwork call and
 * a pass that turns the query's attribute and graph definitions into addNodeProperty and
 * incrementLink calls, each gated by the filter. Row failures are logged through the shared
 * validator with the current line number. Node lists, nodeset and graph info are reusable fields
 * overwritten on every row.
 */
package edu.cmu.casos.dataimport.table.execute;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.attributes.ExistingValuePolicy;
import edu.cmu.casos.dataimport.table.data.ITableImportReader;
import edu.cmu.casos.dataimport.table.data.TableImportReaderNodes;
import edu.cmu.casos.dataimport.table.diagnostic.TableImportErrorPolicy;
import edu.cmu.casos.dataimport.table.diagnostic.TableImportMessage;
import edu.cmu.casos.dataimport.table.diagnostic.TableImportMessageLog;
import edu.cmu.casos.dataimport.table.diagnostic.TableImportReaderValidator;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.dataimport.table.script.TableImportScript.Column;
import edu.cmu.casos.dataimport.table.script.TableImportScript.MetaMatrixScript;
import edu.cmu.casos.dataimport.table.script.TableImportScript.NodeColumn;
import edu.cmu.casos.dataimport.table.script.TableImportScript.ParsedAttribute;
import edu.cmu.casos.dataimport.table.script.TableImportScript.ParsedGraph;
import edu.cmu.casos.dataimport.table.script.TableImportScript.ParsedMultiAttribute;
import edu.cmu.casos.dataimport.table.script.TableImportScript.ParsedMultiGraph;
import edu.cmu.casos.dataimport.table.script.TableImportScript.Query;
import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.dynetml.IMetaMatrixFilter;
import edu.cmu.casos.metamatrix.dynetml.MetaMatrixFilter;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * This class runs table import script, after it has been configured.
 *
 */
abstract public class AbstractTableImporter {

    final static int PROGRESS_ROW_INTERVAL = 100;

    /**
     * Query script.
     */
    private TableImportScript tableScript;
    private boolean createNewNodes = true;
    private boolean createDeltas = true;
    private TextParsingOptions textParsingOptions;
    private ExistingValuePolicy existingAttributeValuePolicy = ExistingValuePolicy.KEEP_ALL;
    private EventListenerList eventListeners = new EventListenerList();
    private boolean canceled;
    /**
     * Its log is the importer's message log. processScript re-initializes it for every query,
     * which clears the log, so after execute it holds the messages of the last processed query.
     */
    private final TableImportReaderValidator tableReaderValidator = new TableImportReaderValidator();

    private TableImportErrorPolicy errorPolicy = TableImportErrorPolicy.LOG_AND_CONTINUE;
    /**
     * Consulted before every node property and edge is passed to the subclass.
     */
    private IMetaMatrixFilter filter = new MetaMatrixFilter();

    /**
     * Reusable temp variables
     */
    private final NodesetInfo nodesetInfo = new NodesetInfo();
    /**
     * Reused for every graph edge; its two nodeset objects are overwritten in place, so a subclass
     * must copy anything it keeps from it.
     */
    private final GraphInfo graphInfo = new GraphInfo("", new NodesetInfo(), new NodesetInfo());
    /**
     * Filled by reader.getNodeIds for each cell; contents are valid only until the next cell is
     * read.
     */
    private final TableImportReaderNodes sourceNodes = new TableImportReaderNodes(), targetNodes = new TableImportReaderNodes();

    public TableImportScript getTableScript() {
        return tableScript;
    }

    /**
     * @param tableScript the configured query script.
     */
    public void setTableScript(TableImportScript tableScript) {
        this.tableScript = tableScript;
    }

    public TableImportErrorPolicy getErrorPolicy() {
        return this.errorPolicy;
    }

    public void setErrorPolicy(TableImportErrorPolicy method) {
        this.errorPolicy = method;
    }

    public IMetaMatrixFilter getFilter() {
        return filter;
    }

    public void setFilter(IMetaMatrixFilter filter) {
        this.filter = filter;
    }

    public void addEventListener(TableImportEventListener l) {
        this.eventListeners.add(TableImportEventListener.class, l);
    }

    public void removeEventListener(TableImportEventListener l) {
        this.eventListeners.remove(TableImportEventListener.class, l);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean value) {
        canceled = value;
    }

    public boolean isCreateNewNodes() {
        return createNewNodes;
    }

    public void setCreateNewNodes(boolean value) {
        createNewNodes = value;
    }

    /**
     * @return true if imported rows should be placed in a new meta-matrix
     * delta.
     */
    public boolean isCreateDeltas() {
        return createDeltas;
    }

    public void setCreateDeltas(boolean value) {
        createDeltas = value;
    }

    public void setTextParsingOptions(TextParsingOptions value) {
        textParsingOptions = value;
    }

    public TextParsingOptions getTextParsingOptions() {
        return textParsingOptions;
    }

    public ExistingValuePolicy getExistingAttributeValuePolicy() {
        return existingAttributeValuePolicy;
    }

    public void setExistingAttributeValuePolicy(ExistingValuePolicy value) {
        existingAttributeValuePolicy = value;
    }

    public TableImportMessageLog getMessageLog() {
        return tableReaderValidator.getMessageLog();
    }

    /**
     * Called once per meta-network script, before any of its queries are run.
     */
    abstract void startDynamicMetaNetwork(MetaMatrixScript metaMatrixScript) throws Exception;

    /**
     * Called once per row and date; the date is null when the query has no usable date column.
     */
    abstract void startMetaNetwork(MetaDate date, MetaMatrixScript metaMatrixScript);

    abstract void addNodeProperty(NodesetInfo nodesetInfo, String nodeId, String propertyName, IPropertyIdentity.Type attributeType, String value) throws Exception;

    abstract void incrementLink(GraphInfo graphInfo, String fromId, String toId, float weight);

    /**
     * Runs in a finally block, so it is reached even when query processing throws.
     */
    abstract void endDynamicMetaNetwork(MetaMatrixScript metaMatrixScript);

    public void execute(ITableImportReader reader) throws Exception {
        reader.setExistingAttributeValuePolicy(getExistingAttributeValuePolicy());
        tableReaderValidator.initialize(reader);
        // Clears any earlier cancel so a new run is not stopped at once.
        setCanceled(false);

        // Validate query script.
        if (getTableScript() == null) {
            throw new Exception("No query script has been set.");
        }
        List<MetaMatrixScript> scripts = tableScript.getMetaMatrixScripts();
        for (MetaMatrixScript script : scripts) {
            if (script == null) {
                throw new Exception("No dynamic-meta-network query has been set.");
            }
            // Each script overwrites these fields, so with several scripts they hold the options
            // of the script being run.
            setCreateNewNodes(script.createNewNodes);
            setCreateDeltas(script.createDeltas);
            setTextParsingOptions(script.unstructuredTextOptions);
            setExistingAttributeValuePolicy(script.existingPropertyValuePolicy);

            // Called before the try, so if it throws, neither the reader close nor
            // endDynamicMetaNetwork runs for that script.
            startDynamicMetaNetwork(script);
            // Process each query in the script.
            try {
                processQueries(reader, script);
            } finally {
                reader.close();
                endDynamicMetaNetwork(script);
            }
        }
    }

    /**
     * Process queries for a MetaMatrixScript
     */
    protected void processQueries(ITableImportReader reader, MetaMatrixScript script) throws Exception {
        // Cancellation is checked only between queries here; within a query processScript checks
        // it per row.
        for (Query query : script.queries) {
            if (isCanceled()) {
                break;
            }
            // create points the reader at this query's data; it is closed before the next query is
            // created.
            reader.create(script, query);
            processScript(reader, script);
            reader.close();
        }
    }

    /**
     * Process a query
     */
    protected void processScript(ITableImportReader reader, MetaMatrixScript script) throws Exception {
        // Resetting the validator here makes the first row of each query the column-count
        // reference.
        Query query = reader.getQuery();
        tableReaderValidator.initialize(reader);
        try {
            // Reused for every row; parseDates clears it first.
            List<MetaDate> timeSlices = new ArrayList<MetaDate>();
            // Stops when the reader runs out of rows or the import is canceled.
            while (reader.advance() && !isCanceled()) {
                // Under TERMINATE_AND_REPORT, any error already in the log, from any source, stops
                // the query before the next row is processed.
                if (getMessageLog().getErrorCount() > 0
                        && script.errorHandlingMethod == TableImportErrorPolicy.TERMINATE_AND_REPORT) {
                    break;
                }
                tableReaderValidator.checkColumnCount();
                updateProgressMessage();
                try {
                    // A row may carry several dates; it is processed once per date.
                    parseDates(reader, query, timeSlices);
                    // With no date column the list holds a single null, so the row is processed
                    // exactly once.
                    for (MetaDate aggregatedDate : timeSlices) {
                        startMetaNetwork(aggregatedDate, script);
                        processQuery(reader, query);
                    }
                } catch (Exception e) {
                    // Log a row data parsing error. Continue (or stop, based upon the options chosen).
                    logMessage(e.getMessage(), TableImportMessage.Type.ERROR);
                    if (script.errorHandlingMethod == TableImportErrorPolicy.TERMINATE_AND_REPORT) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Log a file reading error.
            logMessage(e.getMessage(), TableImportMessage.Type.ERROR);
        }
    }

    protected void updateProgressMessage() {
        int rowNumber = tableReaderValidator.getLineNumber();
        if (0 == rowNumber % PROGRESS_ROW_INTERVAL) {
            String message = "<html>Processing result row " + rowNumber + " ...";
            int errorCount = getMessageLog().getErrorCount();
            if (errorCount > 0) {
                message += "<br>" + getMessageLog().getErrorCount() + (errorCount == 1 ? " error" : " errors");
            }
            int warningCount = getMessageLog().getWarningCount();
            if (warningCount > 0) {
                message += "<br>" + getMessageLog().getWarningCount() + (warningCount == 1 ? " warning" : " warnings");
            }
            fireProgressEvent(message);
        }
    }

    /**
     * For "a;b", each part goes through DateInfo.getDate. Because String.split drops trailing
     * empty strings, "a;b;" also yields two parts. A value without ';' is read as a date and
     * passed through getAggregatedDate instead. Any parse exception aborts the row.
     */
    private void parseDates(ITableImportReader reader, Query query, List<MetaDate> timeSlices) throws Exception {
        timeSlices.clear();
        if (query.dateColumn == null || query.dateColumn.dateInfo == null) {
            // A null entry stands for "no date" and is passed on to startMetaNetwork.
            timeSlices.add(null);
            return;
        }

        DateInfo dateParser = query.dateColumn.dateInfo;
        String dateString = reader.getAsString(query.dateColumn);
        // A date string may contain multiple dates separated by ';'.
        if (dateString.indexOf(';') >= 0) {
            for (String dateItem : dateString.split(";")) {
                timeSlices.add(dateParser.getDate(dateItem));
            }
        } else {
            timeSlices.add(dateParser.getAggregatedDate(reader.getAsDate(query.dateColumn)));
        }
    }

    /**
     * Called to process each row (base parser) of a query results file.
     */
    private void processQuery(ITableImportReader reader, Query query) throws Exception {
        // Create query output attributes.
        for (ParsedAttribute attribute : query.outputAttributes) {
            // Order is attributes, column-driven attributes, graphs, then column-driven graphs; an
            // exception in any step skips the rest of this row.
            createQueryOutputAttribute(reader, attribute);
        }
        // Create query output attributes whose name, value and type come from table columns.
        for (ParsedMultiAttribute multi : query.outputMultiAttributes) {
            createQueryOutputMultiAttribute(reader, multi);
        }
        // Populate graphs from the from and to node columns.
        for (ParsedGraph multi : query.outputGraphs) {
            populateQueryOutputGraph(reader, multi);
        }
        // Create graphs whose nodesets come from table columns.
        for (ParsedMultiGraph multi : query.outputMultiGraphs) {
            createQueryOutputGraph(reader, multi);
        }
    }

    /**
     * Listeners run synchronously on the importing thread.
     */
    private void fireProgressEvent(String message) {
        TableImportEventListener[] listeners = eventListeners.getListeners(TableImportEventListener.class);
        for (TableImportEventListener listener : listeners) {
            listener.progressUpdate(message);
        }
    }

    /**
     * Creates a node property for each node in the node column.
     */
    private void createQueryOutputAttribute(ITableImportReader reader, ParsedAttribute attribute) throws Exception {
        // Node IDs are checked before the value, so long IDs are warned about even when the row
        // has no value.
        reader.getNodeIds(attribute.nodeColumn, sourceNodes);
        tableReaderValidator.checkNodeIds(sourceNodes);
        String valueString = reader.getAsString(attribute.valueColumn);
        if (StringUtils.isEmpty(valueString)) {
            return;
        }
        // One cell may name several nodes; each gets the same value.
        for (int nodeIndex = 0; nodeIndex < sourceNodes.size(); nodeIndex++) {
            String nodesetId = sourceNodes.getNodesetId(nodeIndex);
            String nodeId = sourceNodes.getNodeId(nodeIndex);
            if (filter.acceptNode(nodesetId, nodeId)) {
                nodesetInfo.id = nodesetId;
                addNodePropertyInternal(nodesetInfo, nodeId, attribute.name, attribute.valueType, valueString);
            }
        }
    }

    /**
     * Creates a node property whose name, value and type come from table columns.
     */
    private void createQueryOutputMultiAttribute(ITableImportReader reader, ParsedMultiAttribute attribute) throws Exception {
        // Throws when neither nodeset column yields a value, so the row is logged as an error.
        getNodesetInfo(reader, attribute.nodesetTypeColumn, attribute.nodesetIdColumn, nodesetInfo);
        String nodeId = reader.getNodeId((NodeColumn) attribute.nodeIdColumn);
        // An empty node ID, property name or property value skips this attribute for the row
        // silently.
        if (StringUtils.isEmpty(nodeId)) {
            return;
        }
        tableReaderValidator.checkNodeId(nodeId);
        String propertyName = reader.getAsString(attribute.attributeNameColumn);
        if (StringUtils.isEmpty(propertyName)) {
            return;
        }
        String propertyValue = reader.getAsString(attribute.attributeValueColumn);
        if (StringUtils.isEmpty(propertyValue)) {
            return;
        }
        // The property type comes from the row's type column string.
        IPropertyIdentity.Type propetyType = IPropertyIdentity.Type.fromString(reader.getAsString(attribute.attributeTypeColumn));
        addNodePropertyInternal(nodesetInfo, nodeId, propertyName, propetyType, propertyValue);
    }

    /**
     * Adds the new property value to the node, if the filter accepts the node.
     */
    private void addNodePropertyInternal(NodesetInfo nodesetInfo, String nodeId, String propertyName, IPropertyIdentity.Type propertyType, String propertyValue) throws Exception {
        if (filter.acceptNode(nodesetInfo.id, nodeId)) {
            addNodeProperty(nodesetInfo, nodeId, propertyName, propertyType, propertyValue);
        }
    }

    /**
     * Creates a set of graph arcs that share the graph ID.
     */
    private void createQueryOutputGraph(ITableImportReader reader, ParsedMultiGraph multi) throws Exception {
        // Both nodesets come from the row's columns. The graph is then filtered once here, and
        // each edge again in populateQueryOutputGraph.
        getNodesetInfo(reader, multi.fromNodesetTypeColumn, multi.fromNodesetColumn, graphInfo.sourceNodeset);
        getNodesetInfo(reader, multi.toNodesetTypeColumn, multi.toNodesetColumn, graphInfo.targetNodeset);
        graphInfo.id=getGraphId(reader, graphInfo.sourceNodeset.id, graphInfo.targetNodeset.id, multi);
        if (filter.acceptGraph(graphInfo.id, graphInfo.sourceNodeset.id, graphInfo.targetNodeset.id)) {
            populateQueryOutputGraph(graphInfo, reader, multi);
        }
    }

    /**
     * Obtain graph ID from schema or script.
     *
     * @return the graph id string.
     */
    private String getGraphId(ITableImportReader reader, String fromNodesetId, String toNodesetId, ParsedGraph multi) throws Exception {
        // With a valid ID column holding "friends", the result is "friends", or
        // createDefaultGraphId("friends", from, to) when appendGraphTypeToId is set. An empty cell
        // falls back to createDefaultGraphId of the script ID. Without the column, the script ID
        // is used with the same append rule; otherwise the default is built from the nodeset IDs.
        String graphId=multi.id;

        if (existsValid(multi.idColumn)) {
            // Use the value of the graph ID column as the graph ID.
            String value = reader.getAsString(multi.idColumn);
            graphId = StringUtils.isNotEmpty(value)
                    ? (multi.appendGraphTypeToId
                    ? MetaMatrixUtils.createDefaultGraphId(value, fromNodesetId, toNodesetId)
                    : value)
                    : MetaMatrixUtils.createDefaultGraphId(graphId, fromNodesetId, toNodesetId);
        } else if (StringUtils.isNotEmpty(graphId)) {
            // Use the ID string from the script.
            graphId = multi.appendGraphTypeToId
                    ? MetaMatrixUtils.createDefaultGraphId(graphId, fromNodesetId, toNodesetId)
                    : graphId;
        } else {
            // Default graph ID built from the two nodeset IDs.
            graphId = MetaMatrixUtils.createDefaultGraphId(graphId, fromNodesetId, toNodesetId);
        }
        return graphId;
    }

    /**
     * Fills nodesetInfo from the class and ID columns. For class "agent" and an empty ID, both id
     * and type become "agent". If both are empty it throws, using the reader's 0-based row index,
     * unlike the 1-based line numbers in the log.
     */
    private void getNodesetInfo(ITableImportReader reader, Column classColumn, Column idColumn, NodesetInfo nodesetInfo) throws Exception {
        // If only one of the class and id columns has a value, use it for both.
        String nodesetType = existsValid(classColumn) ? reader.getAsString(classColumn) : "";
        String nodesetId = existsValid(idColumn) ? reader.getAsString(idColumn) : "";
        String id, pkClass;
        if (!nodesetType.isEmpty() && !nodesetId.isEmpty()) {
            pkClass = reader.getAsString(classColumn);
            id = reader.getAsString(idColumn);
        } else if (!nodesetType.isEmpty()) {
            pkClass = reader.getAsString(classColumn);
            id = pkClass;
        } else if (!nodesetId.isEmpty()) {
            id = reader.getAsString(idColumn);
            pkClass = id;
        } else {
            throw new Exception("Error parsing row: " + reader.getRowIndex()
                    + ". Neither the "
                    + "Nodeset Class"
                    + " nor the "
                    + "Nodeset ID"
                    + " column is specified. No nodeset could be created.");
        }
        nodesetInfo.id = id;
        // The class string is parsed into a NodesetType; the id is kept as given.
        nodesetInfo.type = NodesetType.parse(pkClass);
    }

    /**
     * Guards against null before calling isValid, since columns in a script may be absent.
     */
    private boolean existsValid(Column column) {
        return column != null && column.isValid();
    }

    /**
     * Creates a link between the node identified by FROM column and the node
     * identified by the TO column.
     */
    private void populateQueryOutputGraph(GraphInfo graphInfo, ITableImportReader reader, ParsedGraph graph) throws Exception {
        // Produces at most one edge per row; an empty graph ID, from ID or to ID skips it without
        // a message.
        if (StringUtils.isEmpty(graphInfo.id)) {
            return;
        }

        String fromId = reader.getNodeId((NodeColumn) graph.fromColumn);
        if (StringUtils.isEmpty(fromId)) {
            return;
        }

        String toId = reader.getNodeId((NodeColumn) graph.toColumn);
        if (StringUtils.isEmpty(toId)) {
            return;
        }

        tableReaderValidator.checkNodeId(fromId);
        tableReaderValidator.checkNodeId(toId);

        // The weight is 1.0 unless a valid weight column exists; an empty weight cell skips the
        // edge entirely.
        String graphWeightString = "1.0";
        if (graph.weightColumn != null && graph.weightColumn.isValid()) {
            graphWeightString = reader.getAsString(graph.weightColumn);
            if (StringUtils.isEmpty(graphWeightString)) {
                return;
            }
        }
        // Any exception from parsing the weight propagates and is logged as a row error by
        // processScript.
        float weight = Edge.parseWeight(graphWeightString);

        if (filter.acceptEdge(graphInfo.id, fromId, toId, weight)) {
            incrementLink(graphInfo, fromId, toId, weight);
        }
    }

    /**
     * Create link between each node identified by the from column and the nodes
     * identified by to column.
     */
    private void populateQueryOutputGraph(ITableImportReader reader, ParsedGraph graph) throws Exception {
        // Builds every source-to-target pair: 2 source nodes and 3 target nodes give 6 candidate
        // edges.
        reader.getNodeIds(graph.fromColumn, sourceNodes);
        reader.getNodeIds(graph.toColumn, targetNodes);
        tableReaderValidator.checkNodeIds(sourceNodes);
        tableReaderValidator.checkNodeIds(targetNodes);

        // The weight string is shared by every pair produced from this row.
        String weightString = "1.0";
        if (graph.weightColumn != null && graph.weightColumn.isValid()) {
            weightString = reader.getAsString(graph.weightColumn);
            // Skip the row if the weight column is empty.
            if (StringUtils.isEmpty(weightString)) {
                return;
            }
        }

        for (int fromIndex = 0; fromIndex < sourceNodes.size(); fromIndex++) {
            for (int toIndex = 0; toIndex < targetNodes.size(); toIndex++) {
                graphInfo.sourceNodeset.id = sourceNodes.getNodesetId(fromIndex);
                graphInfo.sourceNodeset.type = sourceNodes.getNodesetType(fromIndex);
                graphInfo.targetNodeset.id = targetNodes.getNodesetId(toIndex);
                graphInfo.targetNodeset.type = targetNodes.getNodesetType(toIndex);
                // Recomputed per pair because each node may belong to a different nodeset, which
                // changes the default graph ID.
                graphInfo.id = getGraphId(reader, graphInfo.sourceNodeset.id, graphInfo.targetNodeset.id, graph);
                String fromId = sourceNodes.getNodeId(fromIndex);
                String toId = targetNodes.getNodeId(toIndex);
                float weight = Edge.parseWeight(weightString);
                if (filter.acceptEdge(graphInfo.id, fromId, toId, weight)) {
                    incrementLink(graphInfo, fromId, toId, weight);
                }
            }
        }
    }

    abstract public void successfullyCompleted(OraController oraController);

    /**
     * Routing through the validator stamps the message with the current 1-based line number.
     */
    protected void logMessage(String message, TableImportMessage.Type messageType) {
        tableReaderValidator.addMessage(message, messageType);
    }

}
