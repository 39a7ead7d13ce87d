/*
 * Provides the table-import wizard page that builds one import script from several selected table
 * files using a single column mapping. The outer manager creates the page lazily and passes its
 * script to setSelectedMetaMatrix. The page pairs a multi-select file chooser with a control
 * panel; choosing files loads one file's headers into the panel, where the user maps columns to
 * networks or attributes. When the script is built, the panel's single mapping is applied in turn
 * to every selected file.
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
import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * import data from a table
 */
public class TablePageMultiModeManager extends TablePageSingleModeManager {

    /**
     * Stays null until getPageComponent first runs, so createTableScript depends on the page
     * having been requested before it.
     */
    TableMultiPage tableMultiPage;

    public TablePageMultiModeManager(TablePageController controller, String value, WizardPageManager wizardPageManager, WizardManager wizardManager) {
        super(controller, value, wizardPageManager, wizardManager);
    }


    /**
     * Builds the page on the first call and returns that same instance afterwards, so the user's
     * choices survive repeated calls.
     */
    public JComponent getPageComponent() {
        if (tableMultiPage == null) {
            tableMultiPage = new TableMultiPage();
        }
        return tableMultiPage;
    }

    /**
     * The page fills the script with one meta-matrix entry per selected file, and
     * setSelectedMetaMatrix then receives the finished script.
     */
    public TableScript createTableScript() throws Exception {
        TableScript script = tableMultiPage.createTableScript();
        setSelectedMetaMatrix(script);
        return script;
    }



    public class TableMultiPage extends JComponent {

        ControlPanel controlPanel;
        /**
         * Multi-selection is on, but its change listener reads only getFilename, so the mapping
         * headers come from that one file.
         */
        TableResultsFileChooserTextField fileChooser;

        public TableMultiPage() {
            createControls();
            layoutControls();
        }

        private void createControls() {
            // The text field is turned off and the label is blanked, so files can be chosen only
            // through the chooser itself.
            fileChooser = new TableResultsFileChooserTextField(oraController);
            fileChooser.setEnableTextField(false);
            fileChooser.setLabel("");
            fileChooser.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent event) {
                    // Each change in the selection reloads the panel's headers from the chooser's
                    // current single filename.
                    loadFile(fileChooser.getFilename());
                }
            });
            fileChooser.setMultiSelectionEnabled(true);
            // One panel holds the column mapping shared by every selected file, so the files
            // should have matching headers.
            controlPanel = new ControlPanel(oraController, headerListModel);
        }

        protected void layoutControls() {
            setLayout(new BorderLayout());
            Box content = Box.createVerticalBox();
            content.add(WindowUtils.alignLeft("<html><b>Step 1:</b> Select a file containing table data <b>with</b> column headers:"));
            content.add(Box.createVerticalStrut(3));
            content.add(WindowUtils.alignLeft(fileChooser));
            content.add(Box.createVerticalStrut(5));

            add(content, BorderLayout.NORTH);
            add(controlPanel, BorderLayout.CENTER);
        }

        /**
         * The loop changes only the panel's query string for each file and reuses all other panel
         * state. For example, with files a.csv and b.csv, two meta-matrix scripts are added, with
         * ids "a" and "b". With no files selected, the script is returned empty.
         */
        public TableScript createTableScript() throws Exception {
            TableScript script = new TableScript();
            List<String> filenames = fileChooser.getFilenames();
            for (String filename:filenames) {
                controlPanel.setQueryString(filename);
                TableScript.MetaMatrixScript metaMatrixScript = controlPanel.createAndAddMetaMatrixScript(script);
                // With a single file, the id is left as createAndAddMetaMatrixScript set it; the
                // filename-based id is applied only when several files need distinct ids.
                if (filenames.size() > 1) {
                    metaMatrixScript.id = FileUtils.getFilenameNoExtension(filename);

                }
            }
            return script;
        }

        void loadFile(String filename) {
            controlPanel.populate(filename);
        }


    }


    public class ControlPanel  extends edu.cmu.casos.OraUI.importcsvtable.view.ControlPanel{
        protected static final String TABLE_VIEW_INSTRUCTIONS = "<html><b>Step 2:</b> Define networks and attributes based on the columns:";

        protected CreateMultiGraphPanel multiGraphPanel;
        protected CreateMultiAttributePanel multiAttributePanel;
        protected DateColumn.DateColumnControl dateControl;

        public ControlPanel(OraController oraController, HeaderListModel headerListModel) {
            super(oraController, headerListModel);
        }

        /**
         * Only the definitions on the visible tab go into the query, so entries made on the hidden
         * tab are dropped. The date settings are added in every case.
         */
        protected void populateScript(TableScript.MetaMatrixScript script, TableScript.Query query) throws Exception {
            if (tabbedPane.getSelectedComponent() == multiGraphPanel) {
                populateScript(multiGraphPanel, script, query);
            }
            if (tabbedPane.getSelectedComponent() == multiAttributePanel) {
                populateScript(multiAttributePanel, script, query);
            }

            populateQueryDate(this.getDateControl(), script, query);

        }

        /**
         * Overrides the base creation step and builds the header view, both definition panels, the
         * new-nodes checkbox (checked by default) and the date control. The tabbedPane used in
         * layoutControls is not created here.
         */
        protected void createControls() {
            headerView = new HeaderView(headerListModel);
            multiGraphPanel = new CreateMultiGraphPanel(this);
            multiAttributePanel = new CreateMultiAttributePanel(this);
            createNewNodesCheckbox = new JCheckBox("Create new nodes for unrecognized node names", true);
            dateControl = new DateColumn.DateColumnControl();
            dateControl.setBorder(BorderFactory.createEtchedBorder());
        }

        public void update() {
            super.update();
            // The date control is given the header model after the base update, so its column
            // choices follow the headers that were just loaded.
            dateControl.setHeaderListModel(headerListModel);

        }

        protected DateColumn.IDateControl getDateControl() {
            return dateControl;
        }

        /**
         * lay out controls
         */
        protected void layoutControls() {
            Box topBox = Box.createVerticalBox();

            setLayout(new BorderLayout());
            add(topBox, BorderLayout.NORTH);

            Box content = Box.createVerticalBox();
            content.add(WindowUtils.alignLeft(TABLE_VIEW_INSTRUCTIONS));
            content.add(Box.createVerticalStrut(3));

            // add tabbed pane with networks and attributes tabs
            tabbedPane.addTab("<html><b>Networks", multiGraphPanel);
            tabbedPane.addTab("<html><b>Attributes", multiAttributePanel);
            content.add(WindowUtils.alignLeft(tabbedPane));

            content.add(Box.createVerticalStrut(3));
            content.add(WindowUtils.alignLeft(this.dateControl));


            Box createNewNodesBox = Box.createHorizontalBox();
            createNewNodesBox.add(createNewNodesCheckbox);
            content.add(WindowUtils.alignLeft(createNewNodesBox));

            add(content, BorderLayout.CENTER);
        }


        /**
         * Marks every column returned by the header view as a node column. It changes those Column
         * objects in place rather than copying them.
         */
        public List<Column> getColumnList() {
            List<Column> columnList = headerView.getColumnList();
            for (Column column:columnList) {
                column.setNode(true);
            }
            return columnList;
        }


        /**
         * Adds one ParsedMultiGraph to the query for each network definition. The source and
         * target node name columns use the two-argument createTableScriptColumn, while the other
         * columns pass false. The string arguments are the labels for each role.
         */
        protected void populateScript(CreateMultiGraphPanel multiGraphPanel, TableScript.MetaMatrixScript script, TableScript.Query query) throws Exception {

            for (CreateMultiGraphPanel.Graph graph : multiGraphPanel.getObjects()) {
                TableScript.ParsedMultiGraph parsedMultiGraph = new TableScript.ParsedMultiGraph();

                parsedMultiGraph.idColumn = createTableScriptColumn(graph.id, "Network Name", false);
                parsedMultiGraph.fromNodesetTypeColumn = createTableScriptColumn(graph.sourceNodesetTypeColumn, "Source Nodeset Type", false);
                parsedMultiGraph.fromNodesetColumn = createTableScriptColumn(graph.sourceNodesetIdColumn, "Source Nodeset Name", false);
                parsedMultiGraph.fromColumn = createTableScriptColumn(graph.sourceNodeIdColumn, "Source Node Name");
                parsedMultiGraph.toNodesetTypeColumn = createTableScriptColumn(graph.targetNodesetTypeColumn, "Target Nodeset Type", false);
                parsedMultiGraph.toNodesetColumn = createTableScriptColumn(graph.targetNodesetIdColumn, "Target Nodeset Name", false);
                parsedMultiGraph.toColumn = createTableScriptColumn(graph.targetNodeIdColumn, "Target Node Name");
                parsedMultiGraph.weightColumn = createTableScriptColumn(graph.weightColumn, "Link Value", false);
                query.outputMultiGraphs.add(parsedMultiGraph);
            }
        }

        /**
         * Adds one ParsedMultiAttribute for each attribute definition. Node name, attribute name,
         * type and value use the two-argument form, and only the nodeset type and nodeset name
         * columns pass false.
         */
        protected void populateScript(CreateMultiAttributePanel multiAttributePanel, TableScript.MetaMatrixScript script, TableScript.Query query) throws Exception {

            for (CreateMultiAttributePanel.Attribute attribute : multiAttributePanel.getObjects()) {

                TableScript.ParsedMultiAttribute parsedMultiAttribute = new TableScript.ParsedMultiAttribute();
                parsedMultiAttribute.nodesetTypeColumn = createTableScriptColumn(attribute.nodesetTypeColumn, "Nodeset Type", false);
                parsedMultiAttribute.nodesetIdColumn = createTableScriptColumn(attribute.nodesetIdColumn, "Nodeset Name", false);
                parsedMultiAttribute.nodeIdColumn = createTableScriptColumn(attribute.nodeColumn, "Node Name");
                parsedMultiAttribute.attributeNameColumn = createTableScriptColumn(attribute.attributeNameColumn, "Attribute Name");
                parsedMultiAttribute.attributeTypeColumn = createTableScriptColumn(attribute.attributeTypeColumn, "Attribute Type");
                parsedMultiAttribute.attributeValueColumn = createTableScriptColumn(attribute.attributeValueColumn, "Attribute Value");
                query.outputMultiAttributes.add(parsedMultiAttribute);
            }
        }
    }



}
