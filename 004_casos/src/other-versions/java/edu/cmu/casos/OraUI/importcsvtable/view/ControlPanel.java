/*
 * Builds the CSV-table import screen and turns it into a TableScript, and can also rebuild the
 * screen from a saved script. The top holds a header view where the user marks node columns and
 * names their nodesets. The centre holds four tabs for networks and attributes, and the bottom
 * holds the create-new-nodes checkbox and the load and save buttons. createTableScript reads the
 * header view's node columns into nodesets. Each tab's populateScript then adds graphs and
 * attributes to one MetaMatrixScript and one Query, turning column names into header ordinals
 * through the shared HeaderListModel. Loading runs the other way: the parsed script's column
 * indexes are mapped back onto header names and header-view columns.
 */
package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.ColumnListModel;
import edu.cmu.casos.OraUI.importcsvtable.model.Header;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.QueryScriptParser;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.FileUtils;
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
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Implements ColumnListModel by passing calls to the header view, so the tab panels, which are
 * built with this panel, see the same column list the user edits at the top.
 */
public class ControlPanel extends JPanel implements ColumnListModel {
    protected static final String HEADER_VIEW_INSTRUCTIONS = "<html>" +
        "<b>Step 2:</b> Check the columns that contain node IDs and enter the node class information:";
	protected static final String TABLE_VIEW_INSTRUCTIONS = "<html>" +
        "<b>Step 3:</b> Define networks and attributes based on the columns:";

	protected OraController oraController;
	/**
	 * Shared with the header view; populate fills it through create, and name lookups through
	 * getHeader supply the ordinals written into scripts.
	 */
	protected HeaderListModel headerListModel;
	/**
	 * Holds the per-column node marks, nodeset names and types, make-unique flags and the date
	 * control that every script build reads.
	 */
	protected HeaderView headerView;
    protected CreateGraphPanel graphPanel;
    protected CreateGraphAndLabelsPanel graphAndLabelsPanel;
    protected CreateGraphMultiColumnPanel graphMultiColumnPanel;
    protected CreateAttributePanel attributePanel;

	/**
	 * Stays null until populate is called, and getQueryString returns it unchanged as the script's
	 * query string.
	 */
	protected String tableFilename;

    protected JCheckBox createNewNodesCheckbox;
	protected JButton loadScriptFileButton, saveScriptFileButton;

	/**
	 * The model is assigned before createControls because the header view is constructed from it,
	 * and controls are created before layout because layoutControls adds those same instances.
	 */
	public ControlPanel(OraController oraController, HeaderListModel headerListModel) {
		this.oraController = oraController;
		this.headerListModel = headerListModel;

		createControls();
		layoutControls();
	}
	
	
	/* *********************************************************************************************
	 * Helpers
	 ********************************************************************************************* */
	/**
	 * Populates the controls with the header data
	 *
	 * @param tableFilename The name of the table file with the actual data
	 */
	public void populate(String tableFilename) {
		this.tableFilename = tableFilename;
		// Loads the headers for the given table into the shared model, so the header view rebuilt
		// in update shows that table's columns.
		headerListModel.create(tableFilename);
		update();
	}


	/**
	 * Updates the controls and redraws the view
	 */
	public void update() {
		// The header view is refreshed before validate and repaint so the new layout includes its
		// current columns.
		headerView.update();

		validate();
		repaint();
	}


	/**
	 * Creates and populates a {@link TableScript} object
	 *
	 * @return Returns the {@link TableScript} object
	 * @throws Exception if the controls do not describe a valid script
	 */
	public TableScript createTableScript() throws Exception {
		// Populate list of nodeset columns to create
        TableScript.MetaMatrixScript metaMatrixScript = new TableScript.MetaMatrixScript();
        metaMatrixScript.id = "Meta Network";
        // Nodesets are taken from every header-view column marked as a node, before any graph or
        // attribute is added.
        addTableScriptNodesetsToCreate(metaMatrixScript);

        // Populate queries
        TableScript.Query query = new TableScript.Query();
        // Any validation exception from a tab or the date control leaves this method here, so no
        // partly filled TableScript is ever returned.
        populateScript(metaMatrixScript, query);

        // Add configurations
        metaMatrixScript.createNewNodes = createNewNodesCheckbox.isSelected();
        query.queryString = getQueryString();
        // Only one query is built, and it is added after all tabs have filled it.
        metaMatrixScript.queries.add(query);

        // Return object
        TableScript tableScript = new TableScript();
        tableScript.addMetaMatrixScript(metaMatrixScript);
        return tableScript;
	}

    /**
     * Tabs are visited in tab order, so outputGraphs lists Networks entries, then Networks and
     * Labels, then combined-ID entries; the date control is read last.
     */
    protected void populateScript(TableScript.MetaMatrixScript metaMatrixScript, TableScript.Query query) throws Exception {
        populateScript(graphPanel, metaMatrixScript, query);
        populateScript(graphAndLabelsPanel, metaMatrixScript, query);
        populateScript(graphMultiColumnPanel, metaMatrixScript, query);
        populateScript(attributePanel, metaMatrixScript, query);
        populateQueryDate(headerView.getDateControl(), metaMatrixScript, query);
    }

	public String getQueryString() {
		return tableFilename;
	}

    /**
     * Cancelling the dialog returns without touching the controls; any exception while reading or
     * applying the file is shown in an error dialog instead of propagating.
     */
    protected void loadConfiguration() {
        CasosFileChooser fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
        if(JFileChooser.APPROVE_OPTION != fileChooser.showOpenDialog(this)) {
            return;
        }

        try {
            QueryScriptParser parser = new QueryScriptParser();
            TableScript tableScript = parser.read(fileChooser.getSelectedFile().getAbsolutePath());

            // Populate header view
            if(headerView.isEmpty()) {
                // The table named by the first query's queryString is loaded only when the header
                // view is empty, so an already-loaded table keeps its headers and the script's
                // column indexes are applied to it.
                populate(tableScript.getMetaMatrixScripts().get(0).queries.get(0).queryString);
            }

            // Populate controls based on script
            populateControls(tableScript);

        } catch(Exception ex) {
            JOptionPane.showMessageDialog(this,
                "<html>The configuration could not be loaded:<br>" + ex.getMessage(),
                "Error Loading Configuration", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The chosen path's extension is replaced by xml before writing, so choosing "config.txt"
     * writes "config.xml".
     */
    protected void saveConfiguration() {
        CasosFileChooser fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
        if(JFileChooser.APPROVE_OPTION != fileChooser.showSaveDialog(this)) {
            return;
        }

        try {
            QueryScriptParser parser = new QueryScriptParser();
            // Validation failures from createTableScript, such as "Please specify a Source ID.",
            // end up as the message text of the error dialog.
            parser.write(createTableScript(), FileUtils.getPathReplaceExtension(fileChooser.getSelectedFile().getAbsolutePath(), "xml"));
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(this,
                "<html>The configuration could not be saved:<br>" + ex.getMessage(),
                "Error Saving Configuration", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Populates the controls based on the contents of the {@link TableScript}
     * @param tableScript The table script
     */
    protected void populateControls(TableScript tableScript) {
        // A script with no meta-network entries leaves all controls unchanged; only the first
        // entry is used otherwise.
        if(tableScript.getMetaMatrixScripts().isEmpty()) {
            return;
        }
        TableScript.MetaMatrixScript metaMatrixScript = tableScript.getMetaMatrixScripts().get(0);

        // The header view is filled first, marking node columns from the script, and then the tab
        // panels are filled.
        populateHeaderView(metaMatrixScript);
        populateCreateControls(metaMatrixScript);
    }

    /**
     * Populates the graph and attribute panels based on the contents of the script
     * @param metaMatrixScript
     */
    private void populateCreateControls(TableScript.MetaMatrixScript metaMatrixScript) {
        // Use the first query
        TableScript.Query query = metaMatrixScript.queries.get(0);

        // Graphs
        graphPanel.clear();
        // Each parsed graph's column indexes are turned back into header names, so index 0 becomes
        // the name of the first header; every parsed graph, whichever tab produced it, goes into
        // the Networks tab.
        for(TableScript.ParsedGraph parsedGraph : query.outputGraphs) {
            CreateGraphPanel.Graph graph = graphPanel.createObject();
            graph.id = parsedGraph.id;
            graph.sourceColumn = headerListModel.getHeaderList().get(parsedGraph.fromColumn.index).getName();
            graph.targetColumn = headerListModel.getHeaderList().get(parsedGraph.toColumn.index).getName();
            // The weight column is optional and is copied only when the script has one that
            // reports itself valid.
            if(parsedGraph.weightColumn != null && parsedGraph.weightColumn.isValid()) {
                graph.weightColumn = headerListModel.getHeaderList().get(parsedGraph.weightColumn.index).getName();
            }
            graphPanel.addObject(graph);
        }
        // Only the Networks tab is cleared before filling; loaded attributes, including "title"
        // attributes from the labels tab, are added as rows of the Attributes tab.
        graphPanel.repaint();

        // Attributes
        for(TableScript.ParsedAttribute parsedAttribute : query.outputAttributes) {
            CreateAttributePanel.Attribute attribute = attributePanel.createObject();
            attribute.name = parsedAttribute.name;
            attribute.nodeColumn = headerListModel.getHeaderList().get(parsedAttribute.nodeColumn.index).getName();
            attribute.valuesColumn = headerListModel.getHeaderList().get(parsedAttribute.valueColumn.index).getName();
            attribute.valueType = parsedAttribute.valueType;
            attributePanel.addObject(attribute);
        }
        attributePanel.repaint();
    }

    /**
     * Populates the header view based on the contents of the script
     * @param metaMatrixScript
     */
    protected void populateHeaderView(TableScript.MetaMatrixScript metaMatrixScript) {
        // Use the first query
        TableScript.Query query = metaMatrixScript.queries.get(0);

        // For each graph the CreateGraph with the same id gives the source and target nodeset ids,
        // and those give the nodeset name and type written into the header view.
        for(TableScript.ParsedGraph parsedGraph : query.outputGraphs) {
            // Get the nodesets
            TableScript.CreateGraph createGraph = getCreateGraph(metaMatrixScript, parsedGraph.id);
            TableScript.CreateNodeset fromNodeset = getCreateNodeset(metaMatrixScript, createGraph.sourceNodesetId);
            TableScript.CreateNodeset toNodeset = getCreateNodeset(metaMatrixScript, createGraph.targetNodesetId);

            // Update the header view
            setHeaderViewColumn(parsedGraph.fromColumn, fromNodeset);
            setHeaderViewColumn(parsedGraph.toColumn, toNodeset);
        }

        // An attribute's node column is marked as a node column of the attribute's nodeset, so a
        // column used only by attributes is still marked.
        for(TableScript.ParsedAttribute parsedAttribute : query.outputAttributes) {
            // Get the nodesets
            TableScript.CreateNodeset nodeset = getCreateNodeset(metaMatrixScript, parsedAttribute.nodesetId);

            // Update the header view
            setHeaderViewColumn(parsedAttribute.nodeColumn, nodeset);
        }

        // Dates
        setHeaderViewDateColumn(query.dateColumn);

        // The header view is validated and repainted here because its column rows were changed
        // directly through updateColumn.
        headerView.validate();
        headerView.repaint();
    }

    /**
     * A null date column means the script held no date, so the header view's date settings stay as
     * they are.
     */
    private void setHeaderViewDateColumn(TableScript.DateColumn dateColumn) {
        if(dateColumn != null) {
            headerView.updateDateColumn(dateColumn.column.index, dateColumn.format);
        }
    }

    /**
     * Carries the script column's make-unique flag into the header view together with the nodeset
     * id and type.
     */
    private void setHeaderViewColumn(TableScript.Column column, TableScript.CreateNodeset nodeset) {
        setHeaderViewColumn(column.index, nodeset.id, nodeset.type, column.makeUnique);
    }

    /**
     * Indexes beyond the header view's column count are skipped silently; for example a script
     * index 7 against a 5-column table changes nothing.
     */
    private void setHeaderViewColumn(int index, String nodesetName, String nodesetType, boolean isMakeUnique) {
        if(index < headerView.getColumnList().size()) {
            // Passing true marks the column as a node column.
            headerView.updateColumn(index, true, nodesetName, nodesetType, isMakeUnique);
        }
    }

    /**
     * Linear search by id that returns the first match, or null when no CreateGraph has that id.
     */
    private TableScript.CreateGraph getCreateGraph(TableScript.MetaMatrixScript metaMatrixScript, String graphId) {
        TableScript.CreateGraph createGraph = null;
        for(TableScript.CreateGraph cg : metaMatrixScript.createGraphs) {
            if(cg.id.equals(graphId)) {
                createGraph = cg;
                break;
            }
        }
        return createGraph;
    }

    /**
     * Linear search by id that returns the first match, or null when no nodeset has that id.
     */
    private TableScript.CreateNodeset getCreateNodeset(TableScript.MetaMatrixScript metaMatrixScript, String nodesetId) {
        TableScript.CreateNodeset createNodeset = null;
        for(TableScript.CreateNodeset cn : metaMatrixScript.createNodesets) {
            if(cn.id.equals(nodesetId)) {
                createNodeset = cn;
                break;
            }
        }
        return createNodeset;
    }

    /**
     * Populates the graph portion of a {@link TableScript.MetaMatrixScript} object based on a panel.
     *
     * @param panel
     * @param metaMatrixScript
     * @param query
     * @throws Exception
     */
    protected void populateScript(CreateGraphPanel panel, TableScript.MetaMatrixScript metaMatrixScript, TableScript.Query query) throws Exception {
        // Columns not marked as nodes are absent from the map, so a graph whose source column is
        // unmarked gets a null source nodeset id.
        Map<String, String> columnNameToNodesetName = createColumnNameToNodesetIdMap();

        // Add graphs
        for(CreateGraphPanel.Graph graph : panel.getObjects()) {
            // Add to create graphs
            TableScript.CreateGraph createGraph = new TableScript.CreateGraph();
            createGraph.id = graph.id;
            createGraph.sourceNodesetId = columnNameToNodesetName.get(graph.sourceColumn);
            createGraph.targetNodesetId = columnNameToNodesetName.get(graph.targetColumn);
            // The CreateGraph is appended before the id check below; if that check throws, the
            // exception leaves createTableScript and the script being built is dropped.
            metaMatrixScript.createGraphs.add(createGraph);

            // Add to query output graphs
            TableScript.ParsedGraph parsedGraph = new TableScript.ParsedGraph();
            if(graph.id == null) {
                throw new Exception("Please specify a network ID.");
            }
            parsedGraph.id = graph.id;
            // Each endpoint must name an existing header; otherwise the message uses the readable
            // name, as in "Please specify a Source ID."
            parsedGraph.fromColumn = createTableScriptColumn(graph.sourceColumn, "Source ID");
            parsedGraph.toColumn = createTableScriptColumn(graph.targetColumn, "Target ID");

            // Add weight column if present
            if(isValidColumn(graph.weightColumn)) {
                parsedGraph.weightColumn = createTableScriptColumn(graph.weightColumn, "Link Weight");
            }

            query.outputGraphs.add(parsedGraph);
        }
    }

    /**
     * Populates the graph portion of a {@link TableScript.MetaMatrixScript} object based on a panel.
     *
     * @param panel
     * @param metaMatrixScript
     * @param query
     * @throws Exception
     */
    protected void populateScript(CreateGraphAndLabelsPanel panel, TableScript.MetaMatrixScript metaMatrixScript, TableScript.Query query) throws Exception {
        // Builds graphs exactly as the Networks tab does, then makes a second pass that turns
        // label columns into attributes.
        Map<String, String> columnNameToNodesetName = createColumnNameToNodesetIdMap();

        // Add graphs
        for(CreateGraphAndLabelsPanel.Graph graph : panel.getObjects()) {
            // Add to create graphs
            TableScript.CreateGraph createGraph = new TableScript.CreateGraph();
            createGraph.id = graph.id;
            createGraph.sourceNodesetId = columnNameToNodesetName.get(graph.sourceColumn);
            createGraph.targetNodesetId = columnNameToNodesetName.get(graph.targetColumn);
            metaMatrixScript.createGraphs.add(createGraph);

            // Add to query output graphs
            TableScript.ParsedGraph parsedGraph = new TableScript.ParsedGraph();
            if(graph.id == null) {
                throw new Exception("Please specify a network ID.");
            }
            parsedGraph.id = graph.id;
            parsedGraph.fromColumn = createTableScriptColumn(graph.sourceColumn, "Source ID");
            parsedGraph.toColumn = createTableScriptColumn(graph.targetColumn, "Target ID");

            // Add weight column if present
            if(isValidColumn(graph.weightColumn)) {
                parsedGraph.weightColumn = createTableScriptColumn(graph.weightColumn, "Link Weight");
            }

            query.outputGraphs.add(parsedGraph);
        }

        // Add labels and values
        for(CreateGraphAndLabelsPanel.Graph graph : panel.getObjects()) {
            // Add "title" attribute
            if(isValidColumn(graph.sourceLabelColumn)) {
                TableScript.ParsedAttribute parsedAttribute = new TableScript.ParsedAttribute();
                parsedAttribute.name = "title";
                parsedAttribute.nodesetId = columnNameToNodesetName.get(graph.sourceColumn);
                parsedAttribute.valueColumn = createTableScriptColumn(graph.sourceLabelColumn, "Source Label");
                parsedAttribute.nodeColumn = createTableScriptColumn(graph.sourceColumn, "Source ID");
                query.outputAttributes.add(parsedAttribute);
            }
            // Target labels follow the same rule as source labels, using the target column's
            // nodeset and ID column.
            if(isValidColumn(graph.targetLabelColumn)) {
                TableScript.ParsedAttribute parsedAttribute = new TableScript.ParsedAttribute();
                parsedAttribute.name = "title";
                parsedAttribute.nodesetId = columnNameToNodesetName.get(graph.targetColumn);
                parsedAttribute.valueColumn = createTableScriptColumn(graph.targetLabelColumn, "Target Label");
                parsedAttribute.nodeColumn = createTableScriptColumn(graph.targetColumn, "Target ID");
                query.outputAttributes.add(parsedAttribute);
            }
        }
    }

    /**
     * Populates the graph portion of a {@link TableScript.MetaMatrixScript} object based on a panel.
     *
     * @param panel
     * @param metaMatrixScript
     * @param query
     * @throws Exception
     */
    protected void populateScript(CreateGraphMultiColumnPanel panel, TableScript.MetaMatrixScript metaMatrixScript, TableScript.Query query) throws Exception {
        Map<String, String> columnNameToNodesetName = createColumnNameToNodesetIdMap();

        // Add graphs
        for(CreateGraphMultiColumnPanel.Graph graph : panel.getObjects()) {
            // Add to create graphs
            TableScript.CreateGraph createGraph = new TableScript.CreateGraph();
            createGraph.id = graph.id;
            // The nodeset ids of the CreateGraph come only from the first source and first target
            // columns; the second columns add indexes but not nodesets.
            createGraph.sourceNodesetId = columnNameToNodesetName.get(graph.source1Column);
            createGraph.targetNodesetId = columnNameToNodesetName.get(graph.target1Column);
            metaMatrixScript.createGraphs.add(createGraph);

            // Add to query output graphs
            TableScript.ParsedGraph parsedGraph = new TableScript.ParsedGraph();
            if(graph.id == null) {
                throw new Exception("Please specify a network ID.");
            }
            parsedGraph.id = graph.id;
            // The endpoint column collects up to two header ordinals through addIndex; names that
            // are not headers, such as an empty second column, are skipped.
            parsedGraph.fromColumn = new TableScript.Column();
            if(isValidHeader(graph.source1Column)) {
                parsedGraph.fromColumn.addIndex(getHeaderIndex((graph.source1Column)));
            }
            if(isValidHeader(graph.source2Column)) {
                parsedGraph.fromColumn.addIndex(getHeaderIndex(graph.source2Column));
            }
            // The check treats a null indexList as no source column having been added, which
            // raises the error.
            if(parsedGraph.fromColumn.indexList == null) {
                throw new Exception("At least one source column must be specified.");
            }
            parsedGraph.toColumn = new TableScript.Column();
            if(isValidHeader(graph.target1Column)) {
                parsedGraph.toColumn.addIndex(getHeaderIndex((graph.target1Column)));
            }
            if(isValidHeader(graph.target2Column)) {
                parsedGraph.toColumn.addIndex(getHeaderIndex((graph.target2Column)));
            }
            // Likewise, a null indexList means neither target column named an existing header.
            if(parsedGraph.toColumn.indexList == null) {
                throw new Exception("At least one target column must be specified.");
            }
            query.outputGraphs.add(parsedGraph);
        }
    }

    /**
     * Populates the attribute portion of a {@link TableScript.MetaMatrixScript} object based on a panel.
     *
     * @param panel
     * @param metaMatrixScript
     * @param query
     * @throws Exception
     */
    protected void populateScript(CreateAttributePanel panel, TableScript.MetaMatrixScript metaMatrixScript, TableScript.Query query) throws Exception {
        // Attributes reuse the node-column-to-nodeset map, so an attribute on an unmarked column
        // gets a null nodeset id.
        Map<String, String> columnNameToNodesetName = createColumnNameToNodesetIdMap();

        // Add attributes
        for(CreateAttributePanel.Attribute attribute : panel.getObjects()) {
            TableScript.ParsedAttribute parsedAttribute = new TableScript.ParsedAttribute();
            parsedAttribute.name = attribute.name;
            // The name is assigned before the null check, but a throw here abandons the whole
            // script build.
            if(attribute.name == null) {
                throw new Exception("Please specify an attribute Name.");
            }
            parsedAttribute.nodesetId = columnNameToNodesetName.get(attribute.nodeColumn);
            // The value column is validated before the node column, so when both are missing the
            // error asks for the "Attribute Value".
            parsedAttribute.valueColumn = createTableScriptColumn(attribute.valuesColumn, "Attribute Value");
            parsedAttribute.nodeColumn = createTableScriptColumn(attribute.nodeColumn, "Attribute ID");
            parsedAttribute.valueType = attribute.valueType;
            query.outputAttributes.add(parsedAttribute);
        }
    }

    protected DateColumn.IDateControl getDateControl() {
        return headerView.getDateControl();
    }

    /**
     * Populates the date portion of a {@link TableScript.MetaMatrixScript} object based on a date control.
     *
     * @param dateControl
     * @param metaMatrixScript
     * @param query
     * @throws Exception
     */
    protected void populateQueryDate(DateColumn.IDateControl dateControl, TableScript.MetaMatrixScript metaMatrixScript, TableScript.Query query) throws Exception {
        // A date column and its format are written only when a date is selected, while
        // createDeltas is copied from the control either way.
        if(dateControl.isDateSelected()) {
            query.dateColumn = new TableScript.DateColumn();
            query.dateColumn.column = createTableScriptColumn(dateControl.getDateColumnName(), "Date");
            query.dateColumn.format = dateControl.getDateFormatString();
        }
        metaMatrixScript.createDeltas = dateControl.isCreateDeltas();
    }

    /**
     * Keys are header names, so if two node columns share a header name the later column's nodeset
     * name overwrites the earlier one.
     */
    protected Map<String, String> createColumnNameToNodesetIdMap() {
        Map<String, String> columnNameToNodesetName = new HashMap<String, String>();
        for(Column column : headerView.getColumnList()) {
            if(column.isNode()) {
                columnNameToNodesetName.put(column.getHeader().getName(), column.getNodesetName());
            }
        }
        return columnNameToNodesetName;
    }

    /**
     * Adds one CreateNodeset per node column, so two columns with the same nodeset name add two
     * entries with the same id.
     */
    protected void addTableScriptNodesetsToCreate(TableScript.MetaMatrixScript metaMatrixScript) {
        // Create nodesets list
        for(Column column : headerView.getColumnList()) {
            if(column.isNode()) {
                // Add to nodeset creation list
                TableScript.CreateNodeset createNodeset = new TableScript.CreateNodeset();
                createNodeset.id = column.getNodesetName();
                createNodeset.type = column.getNodesetType();
                metaMatrixScript.createNodesets.add(createNodeset);
            }
        }
    }

    /**
     * Only null and the empty string are rejected; a name of spaces counts as valid here.
     */
    protected boolean isValidColumn(String columnName) {
        return columnName != null && !columnName.isEmpty();
    }

    /**
     * Validity means the shared header model finds a header with exactly this name.
     */
    protected boolean isValidHeader(String headerName) {
        return headerListModel.getHeader(headerName) != null;
    }

    /**
     * Returns the header's ordinal, which scripts store as the column index; an unknown name
     * throws with that name in the message.
     */
    protected int getHeaderIndex(String headerName) throws Exception {
        Header header = headerListModel.getHeader(headerName);
        if(header != null) {
            return header.getOrdinal();
        }
        else {
            throw new Exception("No such header exists: " + headerName);
        }
    }

    /**
     * Validates the name and reports the readable name on failure, then stores the header's
     * ordinal as the column index.
     */
    protected TableScript.Column createTableScriptColumn(String headerName, String prettyHeaderName) throws Exception {
        if(!isValidHeader(headerName)) {
            throw new Exception("Please specify a " + prettyHeaderName + ".");
        }
        // The validity check above means this lookup finds the header and does not throw.
        int headerIndex = getHeaderIndex(headerName);

        TableScript.Column column = new TableScript.Column();
        column.index = headerIndex;
        // The ordinal is also used as a position in the header view's column list to read the
        // make-unique flag; a header with ordinal 2 takes the flag of column list entry 2.
        column.makeUnique = getColumnList().get(headerIndex).isMakeUnique();
        return column;
    }
	
	
	/* *********************************************************************************************
	 * Control Wrangling
	 ********************************************************************************************* */
	/**
	 * Creates controls and wires up listeners
	 */
	protected void createControls() {
        // The header view is created first because the tab panels below are given this panel and
        // read its column list through the header view.
        headerView = new HeaderView(headerListModel);

        graphPanel = new CreateGraphPanel(this);
        graphAndLabelsPanel = new CreateGraphAndLabelsPanel(this);
        graphMultiColumnPanel = new CreateGraphMultiColumnPanel(this);
        attributePanel = new CreateAttributePanel(this);

		createNewNodesCheckbox = new JCheckBox("Create new nodes for unrecognized node IDs", true);

		// Configure default ID generator
		TableModel tableModel = graphPanel.getTableModel();
		// Only the Networks tab gets this listener, which fills the ID column from the source and
		// target column cells using the generator below.
		TableModelListener graphIdListener = CreateGraphPanel.createDefaultGraphIdListener(tableModel,
			CreateGraphPanel.SOURCE_COLUMN,
			CreateGraphPanel.TARGET_COLUMN,
			CreateGraphPanel.ID_COLUMN,
			new GraphIdGenerator());
        tableModel.addTableModelListener(graphIdListener);

		loadScriptFileButton = new JButton("Load configuration");
		loadScriptFileButton.setMnemonic('l');
		// The buttons only forward to loadConfiguration and saveConfiguration, which handle their
		// own dialogs and errors.
		loadScriptFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				loadConfiguration();
			}
		});
		saveScriptFileButton = new JButton("Save configuration");
		saveScriptFileButton.setMnemonic('s');
		saveScriptFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				saveConfiguration();
			}
		});
	}

	/**
	 * Top holds the step 2 instructions and header view, centre holds the step 3 instructions and
	 * the tabs, and bottom holds the checkbox and buttons.
	 */
	protected void layoutControls() {
		Box box = Box.createVerticalBox();
		{
			JScrollPane scrollPane = new JScrollPane(headerView);
			// The fixed preferred height keeps the header view's scroll pane at 160 pixels.
			scrollPane.setPreferredSize(new Dimension(100, 160));

			box.add(WindowUtils.alignLeft(HEADER_VIEW_INSTRUCTIONS));
			box.add(Box.createVerticalStrut(3));
			box.add(WindowUtils.alignLeft(scrollPane));
			box.add(Box.createVerticalStrut(10));
		}
		setLayout(new BorderLayout());
		add(box, BorderLayout.NORTH);

		box = Box.createVerticalBox();
		{
            box.add(WindowUtils.alignLeft(TABLE_VIEW_INSTRUCTIONS));
			box.add(Box.createVerticalStrut(3));
			JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.addTab("<html><b>Networks", graphPanel);
		    tabbedPane.addTab("<html><b>Networks and Labels", graphAndLabelsPanel);
			tabbedPane.addTab("<html><b>Networks combined IDs", graphMultiColumnPanel);
		    tabbedPane.addTab("<html><b>Attributes", attributePanel);
			tabbedPane.setPreferredSize(new Dimension(50, 100));

            JScrollPane scrollPane = new JScrollPane(tabbedPane);
            // The scroll pane around the tabs is made non-opaque throughout and has no border.
            WindowUtils.setOpaqueRecursive(scrollPane, false);
            scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
            box.add(WindowUtils.alignLeft(scrollPane));
		}
		add(box, BorderLayout.CENTER);

		Box buttonBox = Box.createHorizontalBox();
		{
			buttonBox.add(createNewNodesCheckbox);
            buttonBox.add(Box.createHorizontalStrut(15));

			buttonBox.add(loadScriptFileButton);
			buttonBox.add(saveScriptFileButton);
		}
		add(WindowUtils.alignLeft(buttonBox), BorderLayout.SOUTH);
	}


	/* *********************************************************************************************
	 * ColumnListModel Implementation
	 ********************************************************************************************* */
	@Override
	public List<Column> getColumnList() {
		// Returns the header view's list as is, so callers such as createTableScriptColumn read
		// the current node marks and flags.
		return headerView.getColumnList();
	}


    /* *********************************************************************************************
     * Graph ID Generation
      ********************************************************************************************* */
    private class GraphIdGenerator extends CreateGraphPanel.GraphIdGenerator {
        /**
         * Assigned only in getGraphId; getSourceId and getTargetId read whatever map that call
         * built most recently.
         */
        private Map<String, String> columnNameToNodesetName;

        @Override
        public String getGraphId(int row, Object acceptOldValue, Object acceptNewValue) {
            // The map is rebuilt on each call before the superclass runs, so nodeset names reflect
            // the header view as it is at that moment.
            columnNameToNodesetName = createColumnNameToNodesetIdMap();
            return super.getGraphId(row, acceptOldValue, acceptNewValue);
        }

        @Override
        public String getSourceId(int row, Object value) {
            // Maps a column name to its nodeset name, giving null for a column not marked as a
            // node.
            return columnNameToNodesetName.get(value);
        }

        @Override
        public String getTargetId(int row, Object value) {
            return columnNameToNodesetName.get(value);
        }
    }
}
