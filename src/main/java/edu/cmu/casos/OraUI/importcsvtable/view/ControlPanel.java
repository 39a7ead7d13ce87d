/*
 * Turns a parsed table file into an import script and back. populate parses the file's headers
 * into the shared HeaderListModel and refreshes the HeaderView, where the user marks node columns;
 * the tab in front then lists graphs or attributes by column name. createTableScript turns that
 * state into one MetaMatrixScript: nodesets come from the marked columns, graphs or attributes
 * from the front tab, plus the date settings. Column names become indexes through header ordinals,
 * and those ordinals also index the header view's column list, so both lists must stay in the same
 * order. loadConfiguration does the reverse, pushing a saved script into the header view, then
 * into the graph and attribute panels.
 */
package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.ColumnListModel;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.QueryScriptParser;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

/**
 * Builds the import script from the header view (steps 2 and 3 of the import) and the active
 * network or attribute tab, and loads and saves that script as a configuration file.
 */
public class ControlPanel extends JPanel implements ColumnListModel {
    protected final static String HEADER_VIEW_INSTRUCTIONS      = "<html><b>Step 2:</b> Check the columns that contain node names and enter the nodeset information:";
    protected final static String TABLE_VIEW_INSTRUCTIONS      = "<html><b>Step 3:</b> Define networks and attributes based on the columns:";
    protected OraController                oraController;
    /**
     * Shared with the HeaderView built in createControls; populate re-parses into this same
     * instance, and every name-to-index lookup in this panel goes through it.
     */
    protected HeaderListModel              headerListModel;
    /**
     * Its column list carries the node flag, nodeset name and type, and make-unique flag for each
     * table column; getColumnList hands that list out directly.
     */
    protected HeaderView                   headerView;
    /**
     * Created with the field, so it exists before createControls and layoutControls run; which of
     * its components is selected decides what populateScript writes.
     */
    protected JTabbedPane                  tabbedPane               = new JTabbedPane();
    protected CreateGraphPanel             graphPanel;
    protected CreateGraphAndLabelsPanel    graphAndLabelsPanel;
    protected CreateGraphMultiColumnPanel  graphMultiColumnPanel;
    protected CreateAttributePanel         attributePanel;
    /**
     * Written into each script as the query string, so a script saved before any file is chosen
     * carries a null query string.
     */
    protected String                       tableFilename;
    /**
     * Copied into script.createNewNodes each time a script is built; it starts out checked.
     */
    protected JCheckBox                    createNewNodesCheckbox;
    protected JButton                      loadScriptFileButton;
    protected JButton                      saveScriptFileButton;
    
    public ControlPanel(OraController oraController, 
                        HeaderListModel headerListModel){
        // Both references are stored before createControls runs, because the header view and the
        // GraphIdGenerator read them there.
        this.oraController = oraController;
        this.headerListModel = headerListModel;
        // createControls must come first: layoutControls adds the components it creates, and would
        // add nulls otherwise.
        createControls();
        layoutControls();
    }
    
    /**
     * The file name doubles as the query string written into the script.
     */
    public void populate(String tableFilename){
        // Stored before parsing, so getQueryString returns this name even when create fails and
        // leaves the header list empty.
        this.tableFilename = tableFilename;
        // create catches its own parse errors, so a bad file leaves an empty model instead of
        // throwing.
        headerListModel.create(tableFilename);
        update();
    }
    
    public void update(){
        // Rebuilds the header view from the model just parsed; validate and repaint then show the
        // change.
        headerView.update();
        validate();
        repaint();
    }
    
    public TableScript createTableScript()
        throws Exception {
        // A new script is built on each call, so saving twice does not stack nodesets or graphs
        // from an earlier save.
        TableScript tableScript = new TableScript();
        createAndAddMetaMatrixScript(tableScript);
        return tableScript;
    }
    
    /**
     * Nodesets are added before the query is filled so that graphs and attributes can refer to
     * nodeset ids taken from the same header view.
     */
    public TableScript.MetaMatrixScript createAndAddMetaMatrixScript(TableScript tableScript)
            throws Exception {
        if (tableScript == null){
            throw new Exception("TableScript cannot be null.");
        }
        TableScript.MetaMatrixScript script = new TableScript.MetaMatrixScript();
        // Each script gets this fixed id, whatever file it came from.
        script.id = "Meta Network";
        // Nodesets are taken from the header view's node columns before the tabs are read.
        addTableScriptNodesetsToCreate(script);
        TableScript.Query query = new TableScript.Query();
        populateScript(script, query);
        // Read after populateScript, so a validation error from a tab stops the build before this
        // point.
        script.createNewNodes = createNewNodesCheckbox.isSelected();
        query.queryString = getQueryString();
        // The single query is attached only after it is complete.
        script.queries.add(query);
        // This runs last, so when any earlier step throws, the caller's TableScript is left
        // without a partial script.
        tableScript.addMetaMatrixScript(script);
        return script;
    }
    
    /**
     * Only the tab in front contributes graphs or attributes; the other tabs' rows are ignored.
     * The date settings are always applied.
     */
    protected void populateScript(TableScript.MetaMatrixScript script, TableScript.Query query)
        throws Exception {
        // The test is by reference against the four panel instances made in createControls.
        if (tabbedPane.getSelectedComponent() == graphPanel){
            populateScript(graphPanel, script, query);
        }
        else if (tabbedPane.getSelectedComponent() == graphAndLabelsPanel){
            populateScript(graphAndLabelsPanel, script, query);
        }
        else if (tabbedPane.getSelectedComponent() == graphMultiColumnPanel){
            populateScript(graphMultiColumnPanel, script, query);
        }
        else if (tabbedPane.getSelectedComponent() == attributePanel){
            populateScript(attributePanel, script, query);
        }
        // This runs after whichever branch was taken, even when no tab matched, so date settings
        // are written in every case.
        populateQueryDate(headerView.getDateControl(), script, query);
    }
    
    public String getQueryString(){
        return tableFilename;
    }

    public void setQueryString(String queryString){
        this.tableFilename = queryString;
    }
    
    /**
     * With an empty header view the table named in the first script's first query is parsed first,
     * so that column indexes in the script can be mapped to header names.
     */
    protected void loadConfiguration(){
        // A new chooser is made on each call, using the preferences model from the controller.
        CasosFileChooser fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
        int fileChooserReturn = fileChooser.showOpenDialog(this);
        // On cancel or a chooser error, the panel is left exactly as it was.
        if (JFileChooser.APPROVE_OPTION != fileChooserReturn){
            return;
        }
        try {
            QueryScriptParser parser = new QueryScriptParser();
            TableScript tableScript = parser.read(fileChooser.getSelectedFile().getAbsolutePath());
            // An empty script list or query list throws here and is reported through the error
            // dialog.
            if (headerView.isEmpty()){
                TableScript.MetaMatrixScript script = tableScript.getMetaMatrixScripts().get(0);
                // populate re-parses the table named in the script and replaces tableFilename with
                // that name.
                populate(script.queries.get(0).queryString);
            }
            // Runs whether or not the header view was already filled, so a script loaded over an
            // already-parsed file is mapped against that file's headers.
            populateControls(tableScript);
        } 
        catch (Exception exception) {
            JOptionPane.showMessageDialog(this, 
                                          "<html>The configuration could not be loaded:<br>" + exception.getMessage(),
                                          "Error Loading Configuration", 
                                          JOptionPane.ERROR_MESSAGE);
        }
    }
    
    protected void saveConfiguration(){
        CasosFileChooser fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
        // Save mirrors load: nothing is written unless the user approves a file.
        int fileChooserReturn = fileChooser.showSaveDialog(this);
        if (JFileChooser.APPROVE_OPTION != fileChooserReturn){
            return;
        }
        try {
            QueryScriptParser parser = new QueryScriptParser();
            // Validation failures from the tabs, such as a missing network name, end up in the
            // error dialog below with their message text.
            TableScript tableScript = createTableScript();
            // The chosen path is saved with an xml extension whatever extension was typed.
            parser.write(tableScript, FileUtils.getPathReplaceExtension(fileChooser.getSelectedFile().getAbsolutePath(), "xml"));
        } 
        catch (Exception exception) {
            JOptionPane.showMessageDialog(this, 
                                          "<html>The configuration could not be saved:<br>" + exception.getMessage(),
                                          "Error Saving Configuration", 
                                          JOptionPane.ERROR_MESSAGE);
        } 
    }
    
    protected void populateControls(TableScript tableScript){
        // An empty script list leaves every control unchanged and shows no message.
        if (tableScript.getMetaMatrixScripts().isEmpty()){
            return;
        }
        // Only the first meta-network script is read; any later ones are ignored.
        TableScript.MetaMatrixScript script = tableScript.getMetaMatrixScripts().get(0);
        // The header view is filled first, so node columns and nodesets are marked before the
        // panels that refer to them by name.
        populateHeaderView(script);
        populateCreateControls(script);
    }

    /**
     * Column indexes from the script are looked up in the current header list; an index beyond it
     * throws.
     */
    private void populateCreateControls(TableScript.MetaMatrixScript script) {
        // Only the first query is read, and get(0) throws when the script has no queries.
        TableScript.Query query = script.queries.get(0);
        // Loaded graphs always go to the plain Networks tab and loaded attributes to the
        // Attributes tab, whichever tab produced the script.
        graphPanel.clear();
        for (TableScript.ParsedGraph parsedGraph : query.outputGraphs){
            CreateGraphPanel.Graph uiGraph = graphPanel.createObject();
            uiGraph.id = parsedGraph.id;
            // An index becomes a name by position in the header list, e.g. index 2 gives the third
            // header's name.
            uiGraph.sourceColumn = headerListModel.getHeaderList().get(parsedGraph.fromColumn.index).getName();
            uiGraph.targetColumn = headerListModel.getHeaderList().get(parsedGraph.toColumn.index).getName();
            // The weight column is optional, so it is copied only when present and valid.
            if (parsedGraph.weightColumn != null && parsedGraph.weightColumn.isValid()){
                uiGraph.weightColumn = headerListModel.getHeaderList().get(parsedGraph.weightColumn.index).getName();
            }
            graphPanel.addObject(uiGraph);
        }
        graphPanel.repaint();
        attributePanel.clear();
        for (TableScript.ParsedAttribute parsedAttribute : query.outputAttributes){
            CreateAttributePanel.Attribute uiAttribute = attributePanel.createObject();
            uiAttribute.name = parsedAttribute.name;
            uiAttribute.nodeColumn = headerListModel.getHeaderList().get(parsedAttribute.nodeColumn.index).getName();
            uiAttribute.valuesColumn = headerListModel.getHeaderList().get(parsedAttribute.valueColumn.index).getName();
            // The value type is copied unchanged from the script.
            uiAttribute.valueType = parsedAttribute.valueType;
            attributePanel.addObject(uiAttribute);
        }
        attributePanel.repaint();
    }

    /**
     * Marks every column used by a graph or attribute as a node column with its nodeset; a graph
     * or nodeset id missing from the script leaves a null that throws here.
     */
    protected void populateHeaderView(TableScript.MetaMatrixScript script) {
        TableScript.Query query = script.queries.get(0);
        for (TableScript.ParsedGraph parsedGraph : query.outputGraphs){
            // Nodeset ids are not stored on the parsed graph, so they are found through the graph
            // entry with the same id.
            TableScript.CreateGraph createGraph = getCreateGraph(script, parsedGraph.id);
            TableScript.CreateNodeset fromNodeset = getCreateNodeset(script, createGraph.sourceNodesetId);
            TableScript.CreateNodeset toNodeset = getCreateNodeset(script, createGraph.targetNodesetId);
            setHeaderViewColumn(parsedGraph.fromColumn, fromNodeset);
            setHeaderViewColumn(parsedGraph.toColumn, toNodeset);
        }
        for (TableScript.ParsedAttribute parsedAttribute : query.outputAttributes){
            TableScript.CreateNodeset nodeset = getCreateNodeset(script, parsedAttribute.nodesetId);
            // Each attribute marks only its node column; value columns stay as they were.
            setHeaderViewColumn(parsedAttribute.nodeColumn, nodeset);
        }
        // Runs after all node columns are marked; a script without a date column leaves the date
        // settings untouched.
        setHeaderViewDateColumn(query.dateColumn);
        headerView.validate();
        headerView.repaint();
    }
    
    private void setHeaderViewDateColumn(TableScript.DateColumn dateColumn){
        if (dateColumn != null){
            // Restores the column position, the time-period flag and the format string together.
            headerView.updateDateColumn(dateColumn.column.index, dateColumn.isTimePeriod, dateColumn.format);
        }
    }

    private void setHeaderViewColumn(TableScript.Column column,
                                     TableScript.CreateNodeset createNodeset) {
        // A multi-column graph marks only the column held in index, not the others in its index
        // list.
        setHeaderViewColumn(column.index, createNodeset.id, createNodeset.type, column.makeUnique);
    }

    /**
     * Indexes past the end of the column list are ignored, so a script written for a wider table
     * does not fail here.
     */
    private void setHeaderViewColumn(int columnIndex,
                                     String createNodesetId,
                                     String createNodesetType,
                                     boolean makeUnique) {
        if (columnIndex < headerView.getColumnList().size()){
            headerView.updateColumn(columnIndex, true, createNodesetId, createNodesetType, makeUnique);
        }
    }

    /**
     * Returns the first graph with a matching id, or null when none matches.
     */
    private TableScript.CreateGraph getCreateGraph(TableScript.MetaMatrixScript script,
                                                   String id) {
        TableScript.CreateGraph createGraph = null;
        for (TableScript.CreateGraph curCreateGraph : script.createGraphs){
            if (curCreateGraph.id.equals(id)){
                createGraph = curCreateGraph;
                break;
            }
        }
        return createGraph;
    }

    /**
     * Returns the first nodeset with a matching id, or null when none matches.
     */
    private TableScript.CreateNodeset getCreateNodeset(TableScript.MetaMatrixScript script,
                                                       String id) {
        // Linear scan over the script's nodesets; duplicate ids resolve to the first entry.
        TableScript.CreateNodeset createNodeset = null;
        for (TableScript.CreateNodeset curCreateNodeset : script.createNodesets){
            if (curCreateNodeset.id.equals(id)){
                createNodeset = curCreateNodeset;
                break;
            }
        }
        return createNodeset;
    }
    
    /**
     * The CreateGraph entry is added before the id check, so a row without a name still leaves an
     * entry in the script when the exception is thrown.
     */
    protected void populateScript(CreateGraphPanel panel, 
                                  TableScript.MetaMatrixScript script, 
                                  TableScript.Query query)
        throws Exception {
        // Built once per call from the header view's current node columns.
        Map<String, String> columnToNodesetIdMap = createColumnNameToNodesetIdMap();
        for (CreateGraphPanel.Graph uiGraph : panel.getObjects()){
            TableScript.CreateGraph createGraph = new TableScript.CreateGraph();
            createGraph.id = uiGraph.id;
            // Null when the source column is not marked as a node column.
            createGraph.sourceNodesetId = columnToNodesetIdMap.get(uiGraph.sourceColumn);
            createGraph.targetNodesetId = columnToNodesetIdMap.get(uiGraph.targetColumn);
            script.createGraphs.add(createGraph);
            TableScript.ParsedGraph parsedGraph = new TableScript.ParsedGraph();
            if (uiGraph.id == null){
                throw new Exception("Please specify a network name.");
            }
            parsedGraph.id = uiGraph.id;
            // Required: a missing or unknown source name throws "Please specify a Source Node
            // Name."
            parsedGraph.fromColumn = createTableScriptColumn(uiGraph.sourceColumn, "Source Node Name");
            parsedGraph.toColumn   = createTableScriptColumn(uiGraph.targetColumn, "Target Node Name");
            // isValidColumn only checks for a non-empty name, so a non-empty name that matches no
            // header still throws "Please specify a Link Value." inside createTableScriptColumn.
            if (isValidColumn(uiGraph.weightColumn)){
                parsedGraph.weightColumn = createTableScriptColumn(uiGraph.weightColumn, "Link Value");
            }
            // Graphs are added in table row order.
            query.outputGraphs.add(parsedGraph);
        }
    }
    
    /**
     * Graphs are created first; a second pass adds a "title" attribute for each source or target
     * label column that is set.
     */
    protected void populateScript(CreateGraphAndLabelsPanel panel, 
                                  TableScript.MetaMatrixScript script, 
                                  TableScript.Query query)
        throws Exception {
        Map<String, String> columnToNodesetIdMap = createColumnNameToNodesetIdMap();
        for (CreateGraphAndLabelsPanel.Graph uiGraph : panel.getObjects()){
            TableScript.CreateGraph createGraph = new TableScript.CreateGraph();
            createGraph.id = uiGraph.id;
            createGraph.sourceNodesetId = columnToNodesetIdMap.get(uiGraph.sourceColumn);
            createGraph.targetNodesetId = columnToNodesetIdMap.get(uiGraph.targetColumn);
            script.createGraphs.add(createGraph);
            TableScript.ParsedGraph parsedGraph = new TableScript.ParsedGraph();
            if (uiGraph.id == null){
                throw new Exception("Please specify a network name.");
            }
            parsedGraph.id = uiGraph.id;
            parsedGraph.fromColumn = createTableScriptColumn(uiGraph.sourceColumn, "Source Node Name");
            parsedGraph.toColumn   = createTableScriptColumn(uiGraph.targetColumn, "Target Node Name");
            if (isValidColumn(uiGraph.weightColumn)){
                parsedGraph.weightColumn = createTableScriptColumn(uiGraph.weightColumn, "Link Value");
            }
            query.outputGraphs.add(parsedGraph);
        }
        // A second pass over the same rows, so all label attributes follow all graphs in the
        // query.
        for (CreateGraphAndLabelsPanel.Graph uiGraph : panel.getObjects()){
            if (isValidColumn(uiGraph.sourceLabelColumn)){
                TableScript.ParsedAttribute parsedLabel = new TableScript.ParsedAttribute();
                // Both sides use the fixed name "title", so source and target labels on one
                // nodeset write the same attribute.
                parsedLabel.name = "title";
                // The nodeset is that of the labeled node column, and is null if that column is
                // not marked as a node.
                parsedLabel.nodesetId = columnToNodesetIdMap.get(uiGraph.sourceColumn);
                parsedLabel.valueColumn = createTableScriptColumn(uiGraph.sourceLabelColumn, "Source Label");
                parsedLabel.nodeColumn = createTableScriptColumn(uiGraph.sourceColumn, "Source Name");
                query.outputAttributes.add(parsedLabel);
            }
            if (isValidColumn(uiGraph.targetLabelColumn)){
                TableScript.ParsedAttribute parsedLabel = new TableScript.ParsedAttribute();
                parsedLabel.name = "title";
                parsedLabel.nodesetId = columnToNodesetIdMap.get(uiGraph.targetColumn);
                parsedLabel.valueColumn = createTableScriptColumn(uiGraph.targetLabelColumn, "Target Label");
                parsedLabel.nodeColumn = createTableScriptColumn(uiGraph.targetColumn, "Target Name");
                query.outputAttributes.add(parsedLabel);
            }
        }
    }
    
    /**
     * Each side may combine up to two header columns; an unknown or empty name is skipped, and a
     * side with neither column throws.
     */
    protected void populateScript(CreateGraphMultiColumnPanel panel, 
                                  TableScript.MetaMatrixScript script, 
                                  TableScript.Query query)
        throws Exception {
        Map<String, String> columnToNodesetIdMap = createColumnNameToNodesetIdMap();
        for (CreateGraphMultiColumnPanel.Graph graph : panel.getObjects()){
            TableScript.CreateGraph uiGraph = new TableScript.CreateGraph();
            uiGraph.id = graph.id;
            // Nodeset ids come only from the first source and target columns; the second columns
            // add indexes but no nodeset.
            uiGraph.sourceNodesetId = columnToNodesetIdMap.get(graph.source1Column);
            uiGraph.targetNodesetId = columnToNodesetIdMap.get(graph.target1Column);
            script.createGraphs.add(uiGraph);
            TableScript.ParsedGraph parsedGraph = new TableScript.ParsedGraph();
            if (graph.id == null){
                throw new Exception("Please specify a network name.");
            }
            parsedGraph.id = graph.id;

            parsedGraph.fromColumn = new TableScript.Column();
            if (isValidHeader(graph.source1Column)){
                // getHeaderIndex cannot throw here because isValidHeader just matched the name.
                // For example, source names with ordinals 0 and 1 give a from column with indexes
                // 0 and 1.
                parsedGraph.fromColumn.addIndex(getHeaderIndex(graph.source1Column));
            }
            if (isValidHeader(graph.source2Column)){
                parsedGraph.fromColumn.addIndex(getHeaderIndex(graph.source2Column));
            }
            // A null indexList means addIndex was never called for this side.
            if (parsedGraph.fromColumn.indexList == null){
                throw new Exception("At least one source column must be specified.");
            }
            parsedGraph.toColumn = new TableScript.Column();
            if (isValidHeader(graph.target1Column)){
                parsedGraph.toColumn.addIndex(getHeaderIndex(graph.target1Column));
            }
            if (isValidHeader(graph.target2Column)){
                parsedGraph.toColumn.addIndex(getHeaderIndex(graph.target2Column));
            }
            if (parsedGraph.toColumn.indexList == null){
                throw new Exception("At least one target column must be specified.");
            }
            // These graphs get no weight column.
            query.outputGraphs.add(parsedGraph);
        }
    }
    
    /**
     * The nodeset id is looked up from the node column, so an attribute on a column not marked as
     * a node gets a null nodeset id.
     */
    protected void populateScript(CreateAttributePanel panel, 
                                  TableScript.MetaMatrixScript script, 
                                  TableScript.Query query)
        throws Exception {
        Map<String, String> columnToNodesetIdMap = createColumnNameToNodesetIdMap();
        for (CreateAttributePanel.Attribute attribute : panel.getObjects()){
            TableScript.ParsedAttribute parsedAttribute = new TableScript.ParsedAttribute();
            parsedAttribute.name = attribute.name;
            if (attribute.name == null){
                throw new Exception("Please specify an attribute Name.");
            }
            parsedAttribute.nodesetId = columnToNodesetIdMap.get(attribute.nodeColumn);
            // Both columns are required, so an empty or unknown value column throws before the
            // node column is checked.
            parsedAttribute.valueColumn = createTableScriptColumn(attribute.valuesColumn, "Attribute Value");
            parsedAttribute.nodeColumn = createTableScriptColumn(attribute.nodeColumn, "Attribute Name");
            // Copied unchanged from the panel row.
            parsedAttribute.valueType = attribute.valueType;
            query.outputAttributes.add(parsedAttribute);
        }
    }
    
    /**
     * Delegates to the header view, which owns the date controls.
     */
    protected DateColumn.IDateControl getDateControl(){
        return headerView.getDateControl();
    }
    
    protected void populateQueryDate(DateColumn.IDateControl dateControl, 
                                     TableScript.MetaMatrixScript script, 
                                     TableScript.Query query)
        throws Exception {
        // Delta creation is copied even when no date column is selected.
        if (dateControl.isDateSelected()){
            // A DateColumn is created only when a date is selected; otherwise the query keeps its
            // default.
            query.dateColumn = new TableScript.DateColumn();
            // Required: an empty or unknown date column name throws "Please specify a Date."
            query.dateColumn.column = createTableScriptColumn(dateControl.getDateColumnName(), "Date");
            query.dateColumn.format = dateControl.getDateFormatString();
            query.dateColumn.isTimePeriod = dateControl.isTimePeriod();
        }
        script.createDeltas = dateControl.isCreateDeltas();
    }
    
    /**
     * Only node columns appear, keyed by header name; two columns with the same header name keep
     * the last one's nodeset.
     */
    protected Map<String, String> createColumnNameToNodesetIdMap(){
        // A new map on each call, so it always reflects the header view at that moment.
        Map<String, String> columnToNodesetIdMap = new HashMap<String, String>();
        for (Column column : headerView.getColumnList()){
            if (column.isNode()){
                columnToNodesetIdMap.put(column.getHeader().getName(), column.getNodesetName());
            }
        }
        return columnToNodesetIdMap;
    }
    
    protected void addTableScriptNodesetsToCreate(TableScript.MetaMatrixScript script){
        // One CreateNodeset per node column, in column order; two columns naming the same nodeset
        // give two entries with the same id, and getCreateNodeset later picks the first.
        for (Column column : headerView.getColumnList()){
            if (column.isNode()){
                TableScript.CreateNodeset createNodeset = new TableScript.CreateNodeset();
                createNodeset.id = column.getNodesetName();
                createNodeset.type = column.getNodesetType();
                script.createNodesets.add(createNodeset);
            }
        }
    }
    
    /**
     * Checks only that a name is given, not that it matches a header.
     */
    protected boolean isValidColumn(String columnName){
        // A name made only of spaces still passes.
        return (columnName != null) && !columnName.isEmpty();
    }

    protected boolean isValidHeader(String columnName){
        // True only for an exact, case-sensitive match through getHeader; a null name gives false.
        return (headerListModel.getHeader(columnName) != null);
    }
    
    protected int getHeaderIndex(String columnName)
        throws Exception {
        Header header = headerListModel.getHeader(columnName);
        // Callers that check isValidHeader first never reach this; it guards direct calls.
        if (header == null){
            throw new Exception("No such header exists: " + columnName);
        }
        // The ordinal is the header's position in the parsed file, starting at 0.
        return header.getOrdinal();
    }

    /**
     * Required by default: a missing or unknown column throws with the type text in the message.
     */
    protected TableScript.Column createTableScriptColumn(String columnName, String type) throws Exception {
        return createTableScriptColumn(columnName, type, true);
    }

    protected TableScript.Column createTableScriptColumn(String columnName, String type, boolean required) 
    throws Exception {
        // A null name also lands here, since getHeader returns null for it.
        if (!isValidHeader(columnName)){
            if (required){
                throw new Exception("Please specify a " + type + ".");
            }
            else{
                // Optional columns report absence as null instead of throwing.
                return null;
            }
        }
        // Uses the header ordinal as an index into the column list, so both lists must be in the
        // same order.
        int columnIndex = getHeaderIndex(columnName);
        TableScript.Column column = new TableScript.Column();
        column.index = columnIndex;
        // The make-unique flag comes from the header view's column at that same position.
        column.makeUnique = getColumnList().get(columnIndex).isMakeUnique();
        return column;
    }

    /**
     * The header view must exist before the panels because graph id generation reads its columns.
     */
    protected void createControls() {
        // Wraps the shared model, so parsing in populate shows up here after update.
        headerView = new HeaderView(headerListModel);
        // Each panel gets this panel as its ColumnListModel and so sees the header view's column
        // list.
        graphPanel = new CreateGraphPanel(this);
        graphAndLabelsPanel = new CreateGraphAndLabelsPanel(this);
        graphMultiColumnPanel = new CreateGraphMultiColumnPanel(this);
        attributePanel = new CreateAttributePanel(this);
        // Checked by default, so new nodes are created unless the user clears it.
        createNewNodesCheckbox = new JCheckBox("Create new nodes for unrecognized node names", true);
        TableModel tableModel = graphPanel.getTableModel();
        // The listener is attached only to the Networks tab's table, so only that tab fills graph
        // ids automatically, using the source, target and id column positions.
        tableModel.addTableModelListener(CreateGraphPanel.createDefaultGraphIdListener(tableModel, 
                                                                                       CreateGraphPanel.SOURCE_COLUMN, 
                                                                                       CreateGraphPanel.TARGET_COLUMN, 
                                                                                       CreateGraphPanel.ID_COLUMN, 
                                                                                       new GraphIdGenerator()));
        loadScriptFileButton = new JButton("Load configuration");
        // Alt+L loads and Alt+S saves a configuration.
        loadScriptFileButton.setMnemonic('l');
        loadScriptFileButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                loadConfiguration();
            }            
        });
        saveScriptFileButton = new JButton("Save configuration");
        saveScriptFileButton.setMnemonic('s');
        saveScriptFileButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                saveConfiguration();
            }            
        });
    }

    protected void layoutControls() {
        Box headerViewBox = Box.createVerticalBox();
        JScrollPane headerScrollPane = new JScrollPane(headerView);
        // The header list scrolls inside a fixed preferred height of 150 pixels.
        headerScrollPane.setPreferredSize(new Dimension(100, 150));
        headerViewBox.add(WindowUtils.alignLeft(HEADER_VIEW_INSTRUCTIONS));
        headerViewBox.add(Box.createVerticalStrut(3));
        headerViewBox.add(WindowUtils.alignLeft(headerScrollPane));
        headerViewBox.add(Box.createVerticalStrut(10));
        setLayout(new BorderLayout());
        add(headerViewBox, BorderLayout.NORTH);
        Box createBox = Box.createVerticalBox();
        createBox.add(WindowUtils.alignLeft(TABLE_VIEW_INSTRUCTIONS));
        createBox.add(Box.createVerticalStrut(3));
        tabbedPane.addTab("<html><b>Networks", graphPanel);
        tabbedPane.addTab("<html><b>Networks and Labels", graphAndLabelsPanel);
        tabbedPane.addTab("<html><b>Networks combined names", graphMultiColumnPanel);
        tabbedPane.addTab("<html><b>Attributes", attributePanel);
        // The small preferred size lets the surrounding layout decide how big the tabs are.
        tabbedPane.setPreferredSize(new Dimension(50, 100));
        JScrollPane tabbedPaneScrollPane = new JScrollPane(tabbedPane);
        // Making the scroll pane and its children non-opaque lets the panel background show
        // through.
        WindowUtils.setOpaqueRecursive(tabbedPaneScrollPane, false);
        tabbedPaneScrollPane.setBorder(new EmptyBorder(0,0,0,0));
        createBox.add(WindowUtils.alignLeft(tabbedPaneScrollPane));
        add(createBox, BorderLayout.CENTER);
        Box saveBox = Box.createHorizontalBox();
        // The checkbox and the load and save buttons share one row under the tabs.
        saveBox.add(createNewNodesCheckbox);
        saveBox.add(Box.createHorizontalStrut(15));
        saveBox.add(loadScriptFileButton);
        saveBox.add(saveScriptFileButton);
        add(WindowUtils.alignLeft(saveBox), BorderLayout.SOUTH);
    }
    
    /**
     * The nodeset map is rebuilt on every getGraphId call so that source and target ids reflect
     * the header view as it is at that moment.
     */
    private class GraphIdGenerator extends CreateGraphPanel.GraphIdGenerator {
        /**
         * Null until the first getGraphId call.
         */
        private Map<String, String> columnToNodesetIdMap;

        public GraphIdGenerator() {
            super();
        }

        public String getGraphId(int row, Object sourceName, Object targetName) {
            // Refreshed before delegating, so lookups made during this call see the current node
            // columns.
            columnToNodesetIdMap = createColumnNameToNodesetIdMap();
            return super.getGraphId(row, sourceName, targetName);
        }

        /**
         * Valid only after getGraphId has filled the map; called before that, the map is null and
         * this throws.
         */
        @Override
        public String getSourceId(int row, Object sourceName) {
            return columnToNodesetIdMap.get(sourceName);
        }

        @Override
        public String getTargetId(int row, Object targetName) {
            // Like getSourceId, this returns null for a column not marked as a node, and throws if
            // getGraphId has not run yet.
            return columnToNodesetIdMap.get(targetName);
        }
    }

    public List<Column> getColumnList() {
        // Returns the header view's own list, which createTableScriptColumn indexes by header
        // ordinal.
        return headerView.getColumnList();
    }
}
