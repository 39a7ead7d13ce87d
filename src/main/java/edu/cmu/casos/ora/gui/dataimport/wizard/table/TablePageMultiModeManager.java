package edu.cmu.casos.ora.gui.dataimport.wizard.table;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.schema.SchemaColumnType;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.TimePeriodAggregateControl;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.CreateMultiAttributePanel;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.CreateMultiGraphPanel;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.DateColumnControl;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.IDateControl;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header.ColumnHeaderView;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Main model behavior used for maintaining the state of the GUI/user interaction
 * associated with the Table Page GUI, which presents the central hub of actions to
 * take in a multi mode (node and nodeset class columns) table data import scenario:
 * <ol>
 * <li>Open a file</li>
 * <li>Inspect the data</li>
 * <li>Configure the desired results</li>
 * <li>Import</li>
 * </ol>
 *
 */
public class TablePageMultiModeManager extends TablePageSingleModeManager
{


	TableMultiPage tableMultiPage;
	
	public TablePageMultiModeManager(TablePageController controller, String pageName, WizardPageManager previousPage,WizardManager wizardManager)
	{
		super(controller, pageName, previousPage,wizardManager);
	}

	@Override
	public JComponent getPageComponent()
	{
		// Built on first request; createTableScript reads tableMultiPage, so getPageComponent must
		// run before it.
		if (tableMultiPage == null)
			tableMultiPage = new TableMultiPage();
		return tableMultiPage;
	}

	/**
	 * @return TableImportScript supplied from GUI configuration settings, as well as other information
	 * based on the results of the UI interaction.
	 */
	@Override
	public TableImportScript createTableScript() throws Exception
	{
		/* What this returns is a Script that will require clientCode to run it. The following allows us to
		 * supply the id of the selected meta-network, once it has been decided. */
		TableImportScript tableScript = tableMultiPage.createTableScript();
		// Fills in the output meta-network id after the page has built the script; this throws
		// when extending an existing network and none is selected.
		setSelectedMetaMatrix(tableScript);
		return tableScript;
	}
	  
	
	/**
	 * Control panel for multi mode, where nodesets and classes come from the table columns rather
	 * than from fixed settings.
	 */
	public class ControlPanel extends edu.cmu.casos.ora.gui.dataimport.wizard.table.view.ControlPanel
	{

		protected static final String TABLE_VIEW_INSTRUCTIONS = "<html><b>Step 2:</b> Define networks and attributes based on the columns:";

		protected CreateMultiGraphPanel multiGraphPanel;
		protected CreateMultiAttributePanel multiAttributePanel;
		protected DateColumnControl dateControl;
		protected TimePeriodAggregateControl aggregationControl;
		private JCheckBox createNewNodesCheckbox;

		public ControlPanel(OraController oraController, HeaderListModel headerListModel)
		{
			super(oraController, headerListModel);
		}


		@Override
		protected void createControls()
		{
			this.columnHeaderView = new ColumnHeaderView(headerListModel);
			// In this mode a new column defaults to the node type.
			this.columnHeaderView.setDefaultSchemaColumnType(SchemaColumnType.NODE);

			this.multiGraphPanel = new CreateMultiGraphPanel(this);
			this.multiAttributePanel = new CreateMultiAttributePanel(this);

			// Checked by default, so unrecognized node IDs make new nodes unless the user opts
			// out.
			this.createNewNodesCheckbox = new JCheckBox("Create new nodes for unrecognized Node IDs", true);
			this.dateControl = new DateColumnControl();
			this.aggregationControl = new TimePeriodAggregateControl();
		}

		@Override
		public void update()
		{
			// The date control is given the header model after every update so its column choices
			// match the current file.
			super.update();
			dateControl.setHeaderListModel(headerListModel);
		}

		protected IDateControl getDateControl()
		{
			return dateControl;
		}


		@Override
		protected void populateScript(TableImportScript.MetaMatrixScript metaMatrixQuery, TableImportScript.Query query) throws Exception
		{
			// Graphs go in first, then attributes, then the date; each call adds to the same
			// query.
			this.populateScript(multiGraphPanel, metaMatrixQuery, query);
			this.populateScript(multiAttributePanel, metaMatrixQuery, query);
			// dateControl, aggregationControl
			populateQueryDate(getDateControl(), metaMatrixQuery, query);
			// Written on each populate, so the checkbox state at script time is what counts.
			metaMatrixQuery.createNewNodes = createNewNodesCheckbox.isSelected();
			
		}

		// Puts the selected date column, with optional aggregation, into the query;
		// the create deltas option goes into the meta-network script.
		protected void populateQueryDate(IDateControl dateControl, TableImportScript.MetaMatrixScript metaMatrixQuery, TableImportScript.Query query) throws Exception
		{
			if (dateControl.isDateSelected())
			{
				// The date column is only set when a date is selected; otherwise the query keeps
				// whatever date column it had.
				query.dateColumn = new TableImportScript.DateColumn(getHeader(dateControl.getDateColumnName()));
				query.dateColumn.dateInfo = new DateInfo(dateControl.getDateType(), dateControl.getDateFormatString());
				// Aggregation only applies when a date column is set too.
				if (aggregationControl.isSelected())
				{
					query.dateColumn.dateInfo.setAggregationOption(aggregationControl.getIncrementOption());
					query.dateColumn.dateInfo.setAggregationAmount(aggregationControl.getAmount());
				}
			}
			// Create deltas is written whether or not a date is selected.
			metaMatrixQuery.createDeltas = dateControl.isCreateDeltas();
		}

		@Override
		protected void layoutControls()
		{
			setLayout(new BorderLayout());

			WindowUtils.VerticalBoxPanel controlsPanel = new WindowUtils.VerticalBoxPanel();
			controlsPanel.alignLeft(TABLE_VIEW_INSTRUCTIONS);
			controlsPanel.strut(3);


			add(controlsPanel, BorderLayout.NORTH);

			// Graphs and attributes go on separate tabs; the date and node options stay visible
			// below both.
			this.tabbedPane.addTab("<html><b>Networks", this.multiGraphPanel);
			this.tabbedPane.addTab("<html><b>Attributes", this.multiAttributePanel);

			add(this.tabbedPane, BorderLayout.CENTER);

			// Controls at the bottom, storing information for the queryOutput
			controlsPanel = new WindowUtils.VerticalBoxPanel();


			controlsPanel.strut(3);
			controlsPanel.alignLeft(dateControl);
			controlsPanel.strut(3);
			controlsPanel.alignLeft(aggregationControl);
			controlsPanel.strut(3);
			controlsPanel.alignLeft(createNewNodesCheckbox);
			add(controlsPanel, BorderLayout.SOUTH);

		}


		/**
		 * Left empty on purpose: in multi mode the nodesets come from the table columns, so none
		 * are added here.
		 */
		@Override
		protected void addTableScriptNodesetsToCreate(TableImportScript.MetaMatrixScript tableScript)
		{
		}

		// Adds one parsed multi-graph to the query for each graph row of the panel.
		protected void populateScript(CreateMultiGraphPanel control, TableImportScript.MetaMatrixScript script, TableImportScript.Query query) throws Exception
		{
			for (CreateMultiGraphPanel.Graph row : control.getObjects())
			{
				TableImportScript.ParsedMultiGraph graph = new TableImportScript.ParsedMultiGraph();
				// A false third argument marks the column as optional; the source and target node
				// columns use the two-argument form.
				graph.idColumn = createTableScriptColumn(row.id, "Network ID", false);

				// sourceNodesetType sourceNodesetName sourceNodeId targetNodesetType targetNodesetName targetNodeId value

				graph.fromNodesetTypeColumn = createTableScriptColumn(row.sourceNodesetTypeColumn, "Source Class", false);
				graph.fromNodesetColumn = createTableScriptColumn(row.sourceNodesetIdColumn, "Source Nodeset", false);
				graph.fromColumn = createTableScriptColumn(row.sourceNodeIdColumn, "Source Node");

				graph.toNodesetTypeColumn = createTableScriptColumn(row.targetNodesetTypeColumn, "Target Class", false);
				graph.toNodesetColumn = createTableScriptColumn(row.targetNodesetIdColumn, "Target Nodeset", false);
				graph.toColumn = createTableScriptColumn(row.targetNodeIdColumn, "Target Node");

				graph.weightColumn = createTableScriptColumn(row.weightColumn, "Link Value", false);
				query.outputMultiGraphs.add(graph);
			}
		}

		// Adds one parsed multi-attribute to the query for each attribute row of the panel.
		protected void populateScript(CreateMultiAttributePanel control, TableImportScript.MetaMatrixScript script, TableImportScript.Query query) throws Exception
		{
			for (CreateMultiAttributePanel.Attribute row : control.getObjects())
			{
				TableImportScript.ParsedMultiAttribute parsedAttribute = new TableImportScript.ParsedMultiAttribute();
				// nodesetType nodesetName nodeID attributeName dataType value
				parsedAttribute.nodesetTypeColumn = createTableScriptColumn(row.nodesetTypeColumn, "Nodeset Class", false);
				parsedAttribute.nodesetIdColumn = createTableScriptColumn(row.nodesetIdColumn, "Nodeset ID", false);
				// Node ID, attribute name, type and value use the two-argument form, while the
				// nodeset class and ID columns are passed false.
				parsedAttribute.nodeIdColumn = createTableScriptColumn(row.nodeColumn, "Node ID");
				parsedAttribute.attributeNameColumn = createTableScriptColumn(row.attributeNameColumn, "Attribute ID");
				parsedAttribute.attributeTypeColumn = createTableScriptColumn(row.attributeTypeColumn, "Attribute Type");
				parsedAttribute.attributeValueColumn = createTableScriptColumn(row.attributeValueColumn, "Attribute Value");
				query.outputMultiAttributes.add(parsedAttribute);
			}
		}
	}


	@SuppressWarnings("serial")
	public class TableMultiPage extends AbstractTablePage
	
	{
		public TableMultiPage()
		{
			super();
			// Uses the outer manager's controller and header model, so the panel and the manager
			// share one header state.
			initialize(new ControlPanel(TablePageMultiModeManager.this.oraController, TablePageMultiModeManager.this.headerListModel));
		}
		
		@Override
		protected void layoutControls()
		{
			setLayout(new BorderLayout());
			WindowUtils.VerticalBoxPanel controlsPanel = new WindowUtils.VerticalBoxPanel();
			controlsPanel.alignLeft("<html><b>Step 1:</b> Select a file containing table data <b>with</b> column headers:");


			controlsPanel.strut(3);
			controlsPanel.alignLeft(fileChooser);
			controlsPanel.strut(5);
			add(controlsPanel, BorderLayout.NORTH);
			add(controlPanel, BorderLayout.CENTER);
		}
	}

}
