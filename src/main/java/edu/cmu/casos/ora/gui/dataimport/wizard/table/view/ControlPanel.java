/*
 * Turns a delimited table file and the user's column settings into a table-import script, and
 * loads such scripts back into the form. The column header view holds one script column per table
 * header, and the four tab panels hold network and attribute rows that refer to those columns by
 * header name. On save, createTableScript resolves each name through the header model to a header
 * ordinal, then to the view's column at that position. It adds nodesets, graphs to create, parsed
 * graphs and attributes to one meta-network script with a single query. On load, the first query
 * of the first meta-network script is read, and its schema and outputs refill the view and the
 * panels.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.schema.SchemaColumnType;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.dataimport.table.script.TableImportScriptParser;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.LoadSaveConfigurationButtonPanel;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.model.ColumnListModel;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header.ColumnHeaderView;
import edu.cmu.casos.util.FileUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.table.TableModel;

public class ControlPanel extends JPanel implements ColumnListModel
{
    protected static final String HEADER_VIEW_INSTRUCTIONS = "<html><b>Step 2:</b> Configure the columns according to the data they contain:";
    protected static final String TABLE_VIEW_INSTRUCTIONS = "<html><b>Step 3:</b> Define networks and attributes based on the columns:";

    /**
     * Shared with every Create*Panel, which receive this panel as their ColumnListModel and read
     * the column list through getColumnList.
     */
    protected final OraController oraController;
    protected final HeaderListModel headerListModel;
    protected ColumnHeaderView columnHeaderView;
    protected JTabbedPane tabbedPane = new JTabbedPane();
    protected CreateGraphPanel graphPanel;
    protected CreateGraphAndLabelsPanel graphAndLabelsPanel;
    protected CreateGraphMultiColumnPanel graphMultiColumnPanel;
    protected CreateAttributePanel attributePanel;
    /**
     * Path of the loaded table; it doubles as the query string written into and read from scripts.
     */
    protected String tableFilename;

    protected LoadSaveConfigurationButtonPanel buttonPanel;
    
    /**
     * Builds the child components before laying them out, because layoutControls adds the
     * components that createControls creates.
     */
    public ControlPanel(OraController oraController, HeaderListModel headerListModel)
    {
        this.oraController = oraController;
        this.headerListModel = headerListModel;
        createControls();
        layoutControls();
    }

    public OraController getOraController()
    {
        return oraController;
    }

    public HeaderListModel getHeaderListModel()
    {
        return headerListModel;
    }

    /**
     * Records the file as the query string, rebuilds the header model from that file, then
     * refreshes the header view so it shows the new headers.
     */
    public void populate(String tableFilename)
    {
        this.tableFilename = tableFilename;
        headerListModel.create(tableFilename);
        update();        
    }

    /**
     * Refreshes the header view and then revalidates and repaints this panel so size changes in
     * the header view take effect.
     */
    public void update()
    {
        columnHeaderView.update();
        validate();
        repaint();
    }


    /**
     * Returns a script holding exactly one meta-network script; any validation error from the
     * panels propagates as an Exception carrying the message to show the user.
     */
    public TableImportScript createTableScript() throws Exception
    {
        TableImportScript tableScript = new TableImportScript();
        createAndAddMetaMatrixScript(tableScript);
        return tableScript;
    }


    public TableImportScript.MetaMatrixScript createAndAddMetaMatrixScript(TableImportScript tableScript) throws Exception
    {
        // A null argument fails here rather than after the nodesets and query have been built.
        if (tableScript == null) throw new Exception("TableScript cannot be null.");

        TableImportScript.MetaMatrixScript metaMatrixScript = new TableImportScript.MetaMatrixScript();
        // Every script written here uses this fixed meta-network id.
        metaMatrixScript.id = "Meta Network";
        // Nodesets are added before the panels add graphs, so each graph's source and target
        // nodeset ids already appear in createNodesets.
        addTableScriptNodesetsToCreate(metaMatrixScript);

        TableImportScript.Query query = new TableImportScript.Query();
        // Fills the query's schema and outputs, and also appends graphs to
        // metaMatrixScript.createGraphs; one bad panel row aborts the whole script with its
        // message.
        populateScript(metaMatrixScript, query);
        query.queryString = getQueryString();
        metaMatrixScript.queries.add(query);
        tableScript.addMetaMatrixScript(metaMatrixScript);
        return metaMatrixScript;
    }

    protected void populateScript(TableImportScript.MetaMatrixScript metaMatrixScript, TableImportScript.Query query) throws Exception
    {
        // The schema is the full column list from the header view, in view order, so the ordinals
        // used by createTableScriptColumn line up with it.
        query.schema.addAll(columnHeaderView.getColumnList());
        populateScript(graphPanel, metaMatrixScript, query);
        populateScript(graphAndLabelsPanel, metaMatrixScript, query);
        populateScript(graphMultiColumnPanel, metaMatrixScript, query);
        populateScript(attributePanel, metaMatrixScript, query);
    }

    public String getQueryString()
    {
        return tableFilename;
    }

    public void setQueryString(String queryString)
    {
        this.tableFilename = queryString;
    }



    /**
     * Does nothing when the user cancels the file prompt; any parse or populate failure is printed
     * and shown in an error dialog, and the form keeps whatever had already been changed.
     */
    protected void loadConfiguration()
    {
        File loadFile = buttonPanel.promptLoad();
        if (loadFile == null) return;

        try
        {
            TableImportScriptParser parser = new TableImportScriptParser();
            TableImportScript tableScript = parser.read(loadFile.getAbsolutePath());

            // With no columns yet, the table named in the saved script's first query is loaded
            // first, so header names in the script can be resolved against real headers.
            if (columnHeaderView.isEmpty())
            {
                // Only the first query of the first meta-network script is used
                List<TableImportScript.MetaMatrixScript> metaMatrixScripts = tableScript.getMetaMatrixScripts();
                TableImportScript.MetaMatrixScript script = metaMatrixScripts.get(0);
                populate(script.queries.get(0).queryString);
            }

            // The same first-script, first-query rule applies when refilling the header view and
            // the panels.
            populateControls(tableScript);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "<html>The configuration could not be loaded:<br>"+e.getMessage(), "Error Loading Configuration", JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Builds the script before writing, so a validation message such as "Please specify a Network
     * ID." appears in the error dialog and nothing is written.
     */
    protected void saveConfiguration()
    {
        File saveFile = buttonPanel.promptSave();
        if (saveFile == null) return;

        try
        {
            TableImportScriptParser parser = new TableImportScriptParser();
            TableImportScript tableScript = createTableScript();
            // The chosen path's extension is replaced with xml, so picking "config.txt" writes
            // "config.xml".
            parser.write(tableScript, FileUtils.getPathReplaceExtension(saveFile.getAbsolutePath(), "xml"));
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this, "<html>The configuration could not be saved:<br>"+e.getMessage(), "Error Saving Configuration", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * An empty script list leaves the controls untouched; otherwise only the first meta-network
     * script is used.
     */
    protected void populateControls(TableImportScript tableScript)
    {
        if (tableScript.getMetaMatrixScripts().isEmpty()) return;
        TableImportScript.MetaMatrixScript script = tableScript.getMetaMatrixScripts().get(0);
        populateHeaderView(script);
        populateCreateControls(script);
    }


    /**
     * Clears and refills the Networks and Attributes tabs from the first query's parsed graphs and
     * attributes, turning each stored column index back into a header name.
     */
    private void populateCreateControls(TableImportScript.MetaMatrixScript metaMatrixScript)
    {
        // TODO: this should be done for all Query objects; it assumes there is only one?
        TableImportScript.Query query = metaMatrixScript.queries.get(0);

        graphPanel.clear();
        for (TableImportScript.ParsedGraph parsedGraph : query.outputGraphs)
        {
            CreateGraphPanel.Graph graph = graphPanel.createObject();
            graph.id = parsedGraph.id;
            graph.sourceColumn = headerListModel.getHeaderName(parsedGraph.fromColumn.getIndex());
            graph.targetColumn = headerListModel.getHeaderName(parsedGraph.toColumn.getIndex());
            // Id and weight columns are optional: a null or invalid column leaves the row field
            // unset.
            if (parsedGraph.idColumn!=null && parsedGraph.idColumn.isValid())
                graph.idColumn = headerListModel.getHeaderName(parsedGraph.idColumn.getIndex());
            if (parsedGraph.weightColumn!=null && parsedGraph.weightColumn.isValid())
                graph.weightColumn = headerListModel.getHeaderName(parsedGraph.weightColumn.getIndex());
            graphPanel.addObject(graph);
        }
        graphPanel.repaint();

        attributePanel.clear();
        for (TableImportScript.ParsedAttribute parsedAttribute : query.outputAttributes)
        {
            CreateAttributePanel.Attribute attribute = attributePanel.createObject();
            attribute.name = parsedAttribute.name;
            attribute.nodeColumn = headerListModel.getHeaderName(parsedAttribute.nodeColumn.getIndex());
            attribute.valuesColumn = headerListModel.getHeaderName(parsedAttribute.valueColumn.getIndex());
            attribute.valueType = parsedAttribute.valueType;
            attributePanel.addObject(attribute);
        }
        attributePanel.repaint();
    }


    /**
     * Rebuilds the column header view from the saved schema so column types and nodeset settings
     * match the saved script.
     */
    protected void populateHeaderView(TableImportScript.MetaMatrixScript script)
    {
        // TODO: this should be done for all Query objects; it assumes there is only one?
        TableImportScript.Query query = script.queries.get(0);

        columnHeaderView.initialize(query.schema);
        columnHeaderView.validate();
        columnHeaderView.repaint();
    }




    /**
     * Every row always yields a parsed graph; a graph-to-create entry is added only when both
     * columns have a uniform node type and no network-id column is set. A missing source or target
     * header throws "Please specify a Source Node." or "Please specify a Target Node.".
     */
    protected void populateScript(CreateGraphPanel graphPanel, TableImportScript.MetaMatrixScript metaMatrixScript, TableImportScript.Query query) throws Exception
    {
        // TODO: use the graphs and graphNodesets lists so that we don't have to rely on the schema structure to know whether a row is a graph or not

        Map<String, String> columnNameToNodesetIdMap = createColumnNameToNodesetIdMap();
        for (CreateGraphPanel.Graph panelGraph : graphPanel.getObjects())
        {
            TableImportScript.Column sourceColumn = createTableScriptColumn(panelGraph.sourceColumn, "Source Node");
            TableImportScript.Column targetColumn = createTableScriptColumn(panelGraph.targetColumn, "Target Node");

            // Uniform node columns map to one nodeset, so the graph's nodesets are known now; with
            // an id column, the graphs are left to the parsed-graph output alone.
            if (SchemaColumnType.isUniformNodeType(sourceColumn.getType()) &&
                SchemaColumnType.isUniformNodeType(targetColumn.getType()) &&
                panelGraph.idColumn == null)
            {
                // TODO: should a graph be created if there is an id column?
                GraphInfo createGraph = new GraphInfo();
                createGraph.id = panelGraph.id;

                createGraph.sourceNodeset = new NodesetInfo(columnNameToNodesetIdMap.get(panelGraph.sourceColumn));
                createGraph.targetNodeset = new NodesetInfo(columnNameToNodesetIdMap.get(panelGraph.targetColumn));
                metaMatrixScript.createGraphs.add(createGraph);
            }

            TableImportScript.ParsedGraph parsedGraph = new TableImportScript.ParsedGraph();
            // The id check follows the source and target lookups, so a row missing both an id and
            // a source reports the missing source.
            if (panelGraph.id == null) throw new Exception("Please specify a Network ID.");
            parsedGraph.id = panelGraph.id;
            parsedGraph.fromColumn = sourceColumn;
            parsedGraph.toColumn = targetColumn;
            // When either endpoint is a NODE_TEXT column, appendGraphTypeToId is set on the parsed
            // graph.
            if (sourceColumn.getType()==SchemaColumnType.NODE_TEXT || targetColumn.getType()==SchemaColumnType.NODE_TEXT)
            {
                parsedGraph.appendGraphTypeToId = true;
            }
            // isValidColumn only checks for a non-empty name; createTableScriptColumn then still
            // throws if that name is not a known header.
            if (isValidColumn(panelGraph.idColumn))
            {
                parsedGraph.idColumn = createTableScriptColumn(panelGraph.idColumn, "Network ID");
            }
            if (isValidColumn(panelGraph.weightColumn))
            {
                parsedGraph.weightColumn = createTableScriptColumn(panelGraph.weightColumn, "Link Value");
            }
            query.outputGraphs.add(parsedGraph);
        }
    }

    /**
     * Each row always adds a graph to create, using the nodeset ids of its source and target
     * columns; a column that is not a uniform node column is absent from the map and yields a null
     * id.
     */
    protected void populateScript(CreateGraphAndLabelsPanel graphPanel, TableImportScript.MetaMatrixScript metaMatrixScript, TableImportScript.Query query) throws Exception
    {
        Map<String, String> columnNameToNodesetIdMap = createColumnNameToNodesetIdMap();
        for (CreateGraphAndLabelsPanel.Graph panelGraph : graphPanel.getObjects())
        {
            GraphInfo createGraph = new GraphInfo();
            createGraph.id = panelGraph.id;

            createGraph.sourceNodeset = new NodesetInfo(columnNameToNodesetIdMap.get(panelGraph.sourceColumn));
            createGraph.targetNodeset = new NodesetInfo(columnNameToNodesetIdMap.get(panelGraph.targetColumn));
            metaMatrixScript.createGraphs.add(createGraph);

            TableImportScript.ParsedGraph parsedGraph = new TableImportScript.ParsedGraph();
            if (panelGraph.id == null) throw new Exception("Please specify a Network ID.");
            parsedGraph.id = panelGraph.id;
            parsedGraph.fromColumn = createTableScriptColumn(panelGraph.sourceColumn, "Source Node");
            parsedGraph.toColumn = createTableScriptColumn(panelGraph.targetColumn, "Target Node");

            if (isValidColumn(panelGraph.weightColumn))
            {
                parsedGraph.weightColumn = createTableScriptColumn(panelGraph.weightColumn, "Link Value");
            }
            query.outputGraphs.add(parsedGraph);
        }

        // A second pass turns each label column into a "title" attribute on the matching endpoint
        // column; a row with both labels adds two attributes.
        for (CreateGraphAndLabelsPanel.Graph panelGraph : graphPanel.getObjects())
        {
            if (isValidColumn(panelGraph.sourceLabelColumn))
            {
                TableImportScript.ParsedAttribute parsedAttribute = new TableImportScript.ParsedAttribute();
                parsedAttribute.name = "title";
                parsedAttribute.valueColumn = createTableScriptColumn(panelGraph.sourceLabelColumn, "Source Label");
                parsedAttribute.nodeColumn = createTableScriptColumn(panelGraph.sourceColumn, "Source Name");
                query.outputAttributes.add(parsedAttribute);
            }

            if (isValidColumn(panelGraph.targetLabelColumn))
            {
                TableImportScript.ParsedAttribute parsedAttribute = new TableImportScript.ParsedAttribute();
                parsedAttribute.name = "title";
                parsedAttribute.valueColumn = createTableScriptColumn(panelGraph.targetLabelColumn, "Target Label");
                parsedAttribute.nodeColumn = createTableScriptColumn(panelGraph.targetColumn, "Target Name");
                query.outputAttributes.add(parsedAttribute);
            }
        }
    }



    /**
     * Each row names up to two source and two target headers, combined into one node column per
     * side; the graph to create takes its nodesets from the first source and first target only.
     */
    protected void populateScript(CreateGraphMultiColumnPanel panel, TableImportScript.MetaMatrixScript metaMatrixScript, TableImportScript.Query query) throws Exception
    {
        Map<String, String> columnNameToNodesetIdMap = createColumnNameToNodesetIdMap();
        for (CreateGraphMultiColumnPanel.Graph panelGraph : panel.getObjects())
        {
            // Create the Graph info and add it to the Metamatrix Script.
            GraphInfo createGraph = new GraphInfo();
            createGraph.id = panelGraph.id;

            createGraph.sourceNodeset = new NodesetInfo(columnNameToNodesetIdMap.get(panelGraph.source1Column));
            createGraph.targetNodeset = new NodesetInfo(columnNameToNodesetIdMap.get(panelGraph.target1Column));
            metaMatrixScript.createGraphs.add(createGraph);

            // Add the graph to the Table Script Query.
            TableImportScript.ParsedGraph parsedGraph = new TableImportScript.ParsedGraph();
            if (panelGraph.id == null) throw new Exception("Please specify a Network ID.");
            parsedGraph.id = panelGraph.id;

            // Invalid or blank header names are skipped, so with source1 blank and source2 valid
            // the from column holds just source2.
            parsedGraph.fromColumn = new TableImportScript.NodeColumn();
            if (isValidHeader(panelGraph.source1Column))
                parsedGraph.fromColumn.addHeader(getHeader(panelGraph.source1Column));

            if (isValidHeader(panelGraph.source2Column))
                parsedGraph.fromColumn.addHeader(getHeader(panelGraph.source2Column));

            // The row fails only when neither source header is valid; the same rule applies to the
            // targets below.
            if (parsedGraph.fromColumn.isEmpty())
                throw new Exception("At least one source column must be specified.");

            parsedGraph.toColumn = new TableImportScript.NodeColumn();
            if (isValidHeader(panelGraph.target1Column))
                parsedGraph.toColumn.addHeader(getHeader(panelGraph.target1Column));

            if (isValidHeader(panelGraph.target2Column))
                parsedGraph.toColumn.addHeader(getHeader(panelGraph.target2Column));

            if (parsedGraph.toColumn.isEmpty())
                throw new Exception("At least one target column must be specified.");
            
            query.outputGraphs.add(parsedGraph);
        }
    }


    /**
     * Both the value and node columns are required; a missing one throws "Please specify a
     * Attribute Value." or "Please specify a Attribute Name.".
     */
    protected void populateScript(CreateAttributePanel attributePanel, TableImportScript.MetaMatrixScript metaMatrixScript, TableImportScript.Query query) throws Exception
    {
        for (CreateAttributePanel.Attribute panelAttr : attributePanel.getObjects())
        {
            TableImportScript.ParsedAttribute parsedAttribute = new TableImportScript.ParsedAttribute();
            parsedAttribute.name = panelAttr.name;
            // The name is copied before this check, but the exception aborts the whole script, so
            // the partly filled attribute is never added.
            if (panelAttr.name == null) throw new Exception("Please specify an attribute Name.");
            parsedAttribute.valueColumn = createTableScriptColumn(panelAttr.valuesColumn, "Attribute Value");
            parsedAttribute.nodeColumn = createTableScriptColumn(panelAttr.nodeColumn, "Attribute Name");
            parsedAttribute.valueType = panelAttr.valueType;
            query.outputAttributes.add(parsedAttribute);
        }
    }


    /**
     * Rebuilt from the header view on each call so it reflects the current column types; a column
     * name that appears twice keeps the nodeset id of the later column.
     */
    protected Map<String, String> createColumnNameToNodesetIdMap()
    {
        // This map is between the column names and the NODESET ID for each given column.
        Map<String, String> columnNameToNodesetIdMap = new HashMap<String, String>();
        for (int columnIndex=0; columnIndex<columnHeaderView.getColumnCount(); columnIndex++)
        {
            TableImportScript.Column column = columnHeaderView.getColumn(columnIndex);
            if (SchemaColumnType.isUniformNodeType(column.getType()))
            {
                // The cast assumes every column of a uniform node type is a NodeColumn.
                TableImportScript.NodeColumn nodeColumn = (TableImportScript.NodeColumn)column;
                columnNameToNodesetIdMap.put(column.getName(), nodeColumn.nodesetId);
            }
        }
        return columnNameToNodesetIdMap;
    }


    /**
     * Adds one nodeset per uniform node column, in column order; two columns naming the same
     * nodeset id produce two entries.
     */
    protected void addTableScriptNodesetsToCreate(TableImportScript.MetaMatrixScript metaMatrixScript)
    {
        for (TableImportScript.Column column : columnHeaderView.getColumnList())
        {
            if (SchemaColumnType.isUniformNodeType(column.getType()))
            {
                TableImportScript.NodeColumn nodeColumn = (TableImportScript.NodeColumn)column;
                NodesetInfo nodeset = new NodesetInfo();
                nodeset.id = nodeColumn.nodesetId;
                nodeset.type = NodesetType.parse(nodeColumn.nodesetType);
                metaMatrixScript.createNodesets.add(nodeset);
            }
        }
    }


    /**
     * Checks only that a name is present, not that it matches a header.
     */
    protected boolean isValidColumn(String columnName)
    {
        return (columnName != null && !columnName.isEmpty());
    }

    /**
     * A name is valid only if the header model knows it; null and empty names are assumed to find
     * no header.
     */
    protected boolean isValidHeader(String headerName)
    {
        return (headerListModel.getHeader(headerName) != null);
    }


    /**
     * Unlike isValidHeader, an unknown name throws with the name in the message.
     */
    protected Header getHeader(String name) throws Exception
    {
        Header header = headerListModel.getHeader(name);
        if (header == null) throw new Exception("No such header exists: "+name);
        return header;
    }


    protected int getHeaderIndex(String name) throws Exception
    {
        return getHeader(name).getOrdinal();
    }


    /**
     * Shorthand for the required case, which throws when the header is unknown.
     */
    protected TableImportScript.Column createTableScriptColumn(String columnName, String columnDescription) throws Exception
    {
        return createTableScriptColumn(columnName, columnDescription, true);
    }

    /**
     * Maps a header name to its ordinal and returns the header view's column at that index,
     * relying on the view's columns following header order; when not required, an unknown name
     * returns null instead of throwing.
     */
    protected TableImportScript.Column createTableScriptColumn(String columnName, String columnDescription, boolean required) throws Exception
    {
        if (!isValidHeader(columnName))
        {
            if (required) throw new Exception("Please specify a "+columnDescription+".");
            return null;
        }

        int i = getHeaderIndex(columnName);
        return columnHeaderView.getColumn(i);
    }




    protected void createControls()
    {
        // All four panels get this panel as their column source so their combo boxes list the
        // header view's columns.
        columnHeaderView = new ColumnHeaderView(headerListModel);

        graphPanel = new CreateGraphPanel(this);

        graphAndLabelsPanel = new CreateGraphAndLabelsPanel(this);
        graphMultiColumnPanel = new CreateGraphMultiColumnPanel(this);

        attributePanel = new CreateAttributePanel(this);

        // Generates default network ids from the source and target columns
		TableModel tableModel = graphPanel.getTableModel();
		// The listener watches the Networks table's source and target cells and fills the id cell
		// through GraphIdGenerator, which looks up the columns' nodeset ids.
		tableModel.addTableModelListener(CreateGraphPanel.createDefaultGraphIdListener(tableModel, CreateGraphPanel.SOURCE_COLUMN, CreateGraphPanel.TARGET_COLUMN, CreateGraphPanel.ID_TEXT, new GraphIdGenerator()));

        // The load and save buttons call back into loadConfiguration and saveConfiguration.
        buttonPanel = new LoadSaveConfigurationButtonPanel(oraController);
        buttonPanel.setLoadActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                loadConfiguration();
            }
        });
        buttonPanel.setSaveActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                saveConfiguration();
            }
        });
    }


    protected void layoutControls()
    {
        // One column; rows are the header view at 40 percent of the height, the tabs taking the
        // rest, and the button bar at its preferred height.
        double[][] size =
        {
            {TableLayout.FILL},
            {0.4, TableLayout.FILL, TableLayout.PREFERRED}
        };
        TableLayout layout = new TableLayout(size);
        layout.setVGap(10);
        setLayout(layout);


        WindowUtils.VerticalBoxPanel columnHeaderPanel = new WindowUtils.VerticalBoxPanel();
        JScrollPane columnHeaderScrollPane = new JScrollPane(columnHeaderView);
        columnHeaderScrollPane.setBorder(null);
        columnHeaderScrollPane.setPreferredSize(new Dimension(100, 150));
        columnHeaderPanel.alignLeft(HEADER_VIEW_INSTRUCTIONS);
        columnHeaderPanel.strut(5);
        columnHeaderPanel.alignLeft(columnHeaderScrollPane);
        columnHeaderPanel.strut(10);
        add(columnHeaderPanel, "0,0");



        WindowUtils.VerticalBoxPanel createGraphAndAttributePanel = new WindowUtils.VerticalBoxPanel();
        createGraphAndAttributePanel.alignLeft(TABLE_VIEW_INSTRUCTIONS);
        createGraphAndAttributePanel.strut(3);

        tabbedPane.addTab("<html><b>Networks", graphPanel);
        tabbedPane.addTab("<html><b>Networks and Labels", graphAndLabelsPanel);
        tabbedPane.addTab("<html><b>Networks combined names", graphMultiColumnPanel);
        tabbedPane.addTab("<html><b>Attributes", attributePanel);
        tabbedPane.setPreferredSize(new Dimension(50, 100));
        JScrollPane tabbedScrollPane = new JScrollPane(tabbedPane);
        WindowUtils.setOpaqueRecursive(tabbedScrollPane, false);
        tabbedScrollPane.setBorder(null);
        createGraphAndAttributePanel.alignLeft(tabbedScrollPane);
        createGraphAndAttributePanel.strut(5);
        add(createGraphAndAttributePanel, "0,1");

        // Button bar sits in the last row, aligned to the left and top of its cell.
        add(buttonPanel, "0,2,l,t");


    }

    /**
     * The column list comes from the header view, so panels reading it see the same columns that
     * the script schema uses.
     */
    @Override
    public List<TableImportScript.Column> getColumnList()
    {
        return columnHeaderView.getColumnList();
    }
    
	/**
	 * Supplies nodeset ids for the Networks tab's default-id listener by mapping the chosen column
	 * names through the current nodeset map.
	 */
	private class GraphIdGenerator extends CreateGraphPanel.GraphIdGenerator
	{
		/**
		 * Null until the first getGraphId call; getSourceId and getTargetId read whatever map that
		 * call built.
		 */
		private Map<String, String> columnNameToNodesetId;

		@Override
		public String getGraphId(int rowIndex, Object firstColumnValue, Object secondColumnValue)
		{
			// The map is rebuilt on each request so column type or nodeset changes made since the
			// last request are seen.
			columnNameToNodesetId = createColumnNameToNodesetIdMap();
			return super.getGraphId(rowIndex, firstColumnValue, secondColumnValue);
		}

		@Override
		public String getSourceId(int rowIndex, Object firstColumnValue)
		{
			// A column that is not a uniform node column is missing from the map and yields null.
			return columnNameToNodesetId.get(firstColumnValue);
		}

		@Override
		public String getTargetId(int rowIndex, Object secondColumnValue)
		{
			return columnNameToNodesetId.get(secondColumnValue);
		}
	}
}
