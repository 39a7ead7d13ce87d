/*
 * Builds the multi-mode page of the table import wizard, where the table gives node classes as
 * well as node IDs. The manager creates, on first request, a page with a file chooser above a
 * control panel, and choosing a file loads that file's column headers into the panel. On finish,
 * the panel turns its network and attribute definitions into a TableScript, and the inherited
 * setSelectedMetaMatrix then writes the target meta-network id into it. The headerListModel
 * created by the single-mode superclass is shared with the panel and also answers the delimiter
 * and Excel checks.
 */
package edu.cmu.casos.OraUI.importdatawizard.table;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.OraUI.importcsvtable.view.CreateMultiAttributePanel;
import edu.cmu.casos.OraUI.importcsvtable.view.CreateMultiGraphPanel;
import edu.cmu.casos.OraUI.importcsvtable.view.DateColumn;
import edu.cmu.casos.OraUI.importcsvtable.view.HeaderView;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.TableResultsFileChooserTextField;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TablePageMultiModeManager extends TablePageSingleModeManager {
	/**
	 * Built on the first call to getPageComponent and reused after that. Because getPageComponent
	 * is overridden, this class never builds the inherited tablePage.
	 */
	TableMultiPage tableMultiPage;

	public TablePageMultiModeManager(TablePageController tablePageController,
			String wizardName, WizardPageManager prevManager,
			WizardManager wizardManager) {
		super(tablePageController, wizardName, prevManager, wizardManager);
	}

	@Override
	public JComponent getPageComponent() {
		// Creating the page only once means repeated calls return the same page, with the choices
		// already made on it.
		if (tableMultiPage == null) {
			tableMultiPage = new TableMultiPage();
		}
		return tableMultiPage;
	}

	@Override
	public TableScript createTableScript() throws Exception {
		// getPageComponent must have run first, because this field is null until then. Exceptions
		// from the panel or from setSelectedMetaMatrix propagate to runImporter, which shows them
		// in a dialog.
		TableScript script = tableMultiPage.createTableScript();
		setSelectedMetaMatrix(script);
		return script;
	}

	public class TableMultiPage extends JComponent {
		TableResultsFileChooserTextField fileChooser;
		/**
		 * This type resolves to the nested multi-mode ControlPanel declared below, not to the
		 * importcsvtable base class.
		 */
		ControlPanel controlPanel;

		public TableMultiPage() {
			createControls();
			layoutControls();
		}

		private void createControls() {
			fileChooser = new TableResultsFileChooserTextField(oraController);
			fileChooser.setEnableTextField(false);
			fileChooser.setLabel("");
			// Each change of the selected file reloads the panel through loadFile, so the columns
			// offered always come from the latest file.
			fileChooser.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					loadFile(fileChooser.getFilename());
				}
			});
			// The panel receives the manager's shared headerListModel, which is the same model
			// read by getFileDelimiter and isExcel.
			controlPanel = new ControlPanel(oraController, headerListModel);
		}

		protected void layoutControls() {
			setLayout(new BorderLayout());

			Box vBox = Box.createVerticalBox();
			vBox.add(WindowUtils
					.alignLeft("<html><b>Step 1:</b> Select a file containing table data <b>with</b> column headers:"));
			vBox.add(Box.createVerticalStrut(3));
			vBox.add(WindowUtils.alignLeft(fileChooser));
			vBox.add(Box.createVerticalStrut(5));

			add(vBox, BorderLayout.NORTH);
			add(controlPanel, BorderLayout.CENTER);
		}

		public TableScript createTableScript() throws Exception {
			return controlPanel.createTableScript();
		}

		void loadFile(String filename) {
			controlPanel.populate(filename);
		}

	}

	public class ControlPanel extends
			edu.cmu.casos.OraUI.importcsvtable.view.ControlPanel {
		protected static final String TABLE_VIEW_INSTRUCTIONS = "<html><b>Step 2:</b> Define networks and attributes based on the columns:";
		protected CreateMultiGraphPanel multiGraphPanel;
		protected CreateMultiAttributePanel multiAttributePanel;
		protected DateColumn.DateColumnControl dateControl;

		public ControlPanel(OraController oraController,
				HeaderListModel headerListModel) {
			super(oraController, headerListModel);
		}

		/**
		 * Fills the query in a fixed order: one parsed multi-graph for each network row, then one
		 * parsed multi-attribute for each attribute row, then the date setting from the date
		 * control. Each overload appends to the query's output lists rather than replacing them.
		 */
		@Override
		protected void populateScript(
				TableScript.MetaMatrixScript metaMatrixScript, TableScript.Query query)
				throws Exception {
			populateScript(multiGraphPanel, metaMatrixScript, query);
			populateScript(multiAttributePanel, metaMatrixScript, query);
			populateQueryDate(getDateControl(), metaMatrixScript, query);
		}

		@Override
		protected void createControls() {
			// Replaces the base panel's controls with the two multi-mode editors and a date
			// control, and hands this panel to both editors.
			headerView = new HeaderView(headerListModel);
			multiGraphPanel = new CreateMultiGraphPanel(this);
			multiAttributePanel = new CreateMultiAttributePanel(this);
			// The option to create new nodes for unrecognized IDs starts checked.
			createNewNodesCheckbox = new JCheckBox(
					"Create new nodes for unrecognized node IDs", true);
			dateControl = new DateColumn.DateColumnControl();
			dateControl.setBorder(BorderFactory.createEtchedBorder());
		}

		@Override
		public void update() {
			// After the base update runs, the date control is given the header model, so its
			// column choices come from the current headers.
			super.update();
			dateControl.setHeaderListModel(headerListModel);
		}

		@Override
		protected DateColumn.IDateControl getDateControl() {
			return dateControl;
		}

		@Override
		protected void layoutControls() {
			Box vBox = Box.createVerticalBox();
			setLayout(new BorderLayout());
			add(vBox, BorderLayout.NORTH);

			Box vBox2 = Box.createVerticalBox();
			vBox2.add(WindowUtils.alignLeft(TABLE_VIEW_INSTRUCTIONS));
			vBox2.add(Box.createVerticalStrut(3));

			JTabbedPane tabby = new JTabbedPane();
			tabby.addTab("<html><b>Networks", multiGraphPanel);
			tabby.addTab("<html><b>Attributes", multiAttributePanel);
			vBox2.add(WindowUtils.alignLeft(tabby));

			vBox2.add(Box.createVerticalStrut(3));
			vBox2.add(WindowUtils.alignLeft(dateControl));

			Box hBox = Box.createHorizontalBox();
			hBox.add(createNewNodesCheckbox);
			vBox2.add(WindowUtils.alignLeft(hBox));

			add(vBox2, BorderLayout.CENTER);
		}

		@Override
		public List<Column> getColumnList() {
			// Each column from the header view is marked as a node column in place, and the same
			// list that the header view returned is passed back.
			List<Column> columnList = headerView.getColumnList();
			for (Column column : columnList) {
				column.setNode(true);
			}
			return columnList;
		}

		/**
		 * Maps each network row onto a ParsedMultiGraph. The ID column is optional and is skipped
		 * when null, the source and target class and node columns are always converted, and the
		 * weight column is added only when isValidColumn accepts it. The text argument labels the
		 * role of the column. If createTableScriptColumn throws, the loop stops, and any graphs
		 * already added stay in the query.
		 */
		protected void populateScript(CreateMultiGraphPanel panel,
				TableScript.MetaMatrixScript metaMatrixScript, final TableScript.Query query) throws Exception {
			for (CreateMultiGraphPanel.Graph graph : panel.getObjects()) {
				TableScript.ParsedMultiGraph parsedMultiGraph = new TableScript.ParsedMultiGraph();
				if (graph.id != null) {
					parsedMultiGraph.idColumn = createTableScriptColumn(
							graph.id, "Network ID");
				}
				parsedMultiGraph.fromNodesetColumn = createTableScriptColumn(
						graph.sourceNodesetIdColumn, "Source Class ID");
				parsedMultiGraph.fromColumn = createTableScriptColumn(
						graph.sourceNodeIdColumn, "Source ID");
				parsedMultiGraph.toNodesetColumn = createTableScriptColumn(
						graph.targetNodesetIdColumn, "Target Class ID");
				parsedMultiGraph.toColumn = createTableScriptColumn(
						graph.targetNodeIdColumn, "Target ID");
				if (isValidColumn(graph.weightColumn)) {
					parsedMultiGraph.weightColumn = createTableScriptColumn(
							graph.weightColumn, "Link Weight");
				}
				query.outputMultiGraphs.add(parsedMultiGraph);
			}
		}

		/**
		 * Uses the same mapping for attributes: the name, class, node and value columns are all
		 * converted with no condition, and the value type is copied from the row.
		 */
		protected void populateScript(CreateMultiAttributePanel panel,
				TableScript.MetaMatrixScript metaMatrixScript, final TableScript.Query query) throws Exception {
			for (CreateMultiAttributePanel.Attribute attribute : panel.getObjects()) {
				TableScript.ParsedMultiAttribute parsedMultiAttribute = new TableScript.ParsedMultiAttribute();
				parsedMultiAttribute.nameColumn = createTableScriptColumn(
						attribute.nameColumn, "Attribute ID");
				parsedMultiAttribute.nodesetColumn = createTableScriptColumn(
						attribute.nodesetColumn, "Node Class ID");
				parsedMultiAttribute.nodeColumn = createTableScriptColumn(
						attribute.nodeColumn, "Node ID");
				parsedMultiAttribute.valueColumn = createTableScriptColumn(
						attribute.valuesColumn, "Attribute Value");
				parsedMultiAttribute.valueType = attribute.valueType;
				query.outputMultiAttributes.add(parsedMultiAttribute);
			}
		}

	}



}
