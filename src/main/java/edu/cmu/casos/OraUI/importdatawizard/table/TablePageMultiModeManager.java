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
import edu.cmu.casos.util.FileUtils;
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

/**
 * A class that holds and displays the multi-file version of the multiple-column table wizard page.
 *
 */
public class TablePageMultiModeManager extends TablePageSingleModeManager {
    /**
     * Null until getPageComponent is first called; createTableScript depends on it having been
     * created.
     */
    TableMultiPage tableMultiPage;

    public TablePageMultiModeManager(TablePageController pageController, String title, WizardPageManager prev, WizardManager wiz) {
        super(pageController, title, prev, wiz);
    }

    /**
     * Returns the page's component.
     * Lazily creates the table page.
     * @return A TableMultiPage.
     */
    @Override
    public JComponent getPageComponent() {
        if (tableMultiPage == null) {
            tableMultiPage = new TableMultiPage();
        }
        return tableMultiPage;
    }

    /**
     * Creates and returns a TableScript given the state of the multiple-file multiple-column page.
     * @return TableScript that represents the user's choices in the multiple-file multiple-column page.
     * @throws Exception if the script cannot be created
     */
    @Override
    public TableScript createTableScript() throws Exception {
        // Runs only after getPageComponent has built the page; called earlier, tableMultiPage is
        // still null and this throws a NullPointerException.
        TableScript tableScript = tableMultiPage.createTableScript();

        // The script is passed on to setSelectedMetaMatrix only after every file's meta-network
        // script has been added to it.
        setSelectedMetaMatrix(tableScript);

        return tableScript;
    }

    /**
     * A ControlPanel representing the user interface of the multiple-file table wizard import page.
     */
    public class ControlPanel extends edu.cmu.casos.OraUI.importcsvtable.view.ControlPanel {

        protected static final String TABLE_VIEW_INSTRUCTIONS =
                "<html><b>Step 2:</b> Define networks and attributes based on the columns:";
        protected CreateMultiGraphPanel multiGraphPanel;
        protected CreateMultiAttributePanel multiAttributePanel;
        protected DateColumn.DateColumnControl dateControl;

        public ControlPanel(OraController oraController, HeaderListModel headerListModel) {
            super(oraController, headerListModel);
        }

        /**
         * Populates the MetaMatrixScript with information from the Create Multiple Networks and Create Multiple Attributes tabs.
         * @param script The MetaMatrixScript to add information to.
         * @param query The Query that the MetaMatrixScript needs to refer to.
         * @throws Exception if the script cannot be populated.
         */
        @Override
        protected void populateScript(TableScript.MetaMatrixScript script, TableScript.Query query)
                throws Exception {
            // Networks are added to the query first, then attributes, then the date column, each
            // read from its own control.
            populateScript(multiGraphPanel, script, query);
            populateScript(multiAttributePanel, script, query);
            populateQueryDate(getDateControl(), script, query);
        }

        @Override
        protected void createControls() {
            // Builds the controls that layoutControls later places, so it must run before layout;
            // dateControl in particular must exist before update or getDateControl is called.
            headerView = new HeaderView(headerListModel);
            multiGraphPanel = new CreateMultiGraphPanel(this);
            multiAttributePanel = new CreateMultiAttributePanel(this);
            createNewNodesCheckbox = new JCheckBox("Create new nodes for unrecognized node names", true);
            dateControl = new DateColumn.DateColumnControl();
            dateControl.setBorder(BorderFactory.createEtchedBorder());
        }

        @Override
        public void update() {
            super.update();

            // The date control gets the shared header model again on each update, so its column
            // choices follow the file that was last loaded.
            dateControl.setHeaderListModel(headerListModel);
        }

        @Override
        protected DateColumn.IDateControl getDateControl() {
            return dateControl;
        }

        @Override
        protected void layoutControls() {
            Box columnSelect = Box.createVerticalBox();

            setLayout(new BorderLayout());
            add(columnSelect, BorderLayout.NORTH);

            Box mainPanel = Box.createVerticalBox();

            mainPanel.add(WindowUtils.alignLeft(TABLE_VIEW_INSTRUCTIONS));
            mainPanel.add(Box.createVerticalStrut(3));

            JTabbedPane multiPane = new JTabbedPane();

            multiPane.addTab("<html><b>Networks", multiGraphPanel);
            multiPane.addTab("<html><b>Attributes", multiAttributePanel);

            mainPanel.add(WindowUtils.alignLeft(multiPane));
            mainPanel.add(Box.createVerticalStrut(3));
            mainPanel.add(WindowUtils.alignLeft(dateControl));

            Box checkBoxes = Box.createHorizontalBox();

            checkBoxes.add(createNewNodesCheckbox);
            mainPanel.add(WindowUtils.alignLeft(checkBoxes));

            add(mainPanel, BorderLayout.CENTER);
        }

        /**
         * Returns a List of the column descriptions from the HeaderView in the ControlPanel.
         * @return A List of Columns, representing the different columns in the input file.
         */
        @Override
        public List<Column> getColumnList() {
            // Every column is marked as a node before it is returned. The same Column objects from
            // the header view are changed in place, not copies.
            List<Column> columns = headerView.getColumnList();
            for (Column column: columns) {
                column.setNode(true);
            }
            return columns;
        }

        /**
         * Populates the MetaMatrixScript with data from the Create Multiple Networks tab.
         * @param panel The CreateMultiGraphPanel that has the data.
         * @param script The script to populate.
         * @param query The Query that the script refers to.
         * @throws Exception if a column cannot be added to the script.
         */
        protected void populateScript(CreateMultiGraphPanel panel, TableScript.MetaMatrixScript script, TableScript.Query query)
                throws Exception {
            List<CreateMultiGraphPanel.Graph> objectList = panel.getObjects();
            for (CreateMultiGraphPanel.Graph graph: objectList) {
                TableScript.ParsedMultiGraph parsedGraph = new TableScript.ParsedMultiGraph();
                // A network name column is optional; when graph.id is null, idColumn is left
                // unset.
                if (graph.id != null) {
                    parsedGraph.idColumn = createTableScriptColumn(graph.id, "Network Name");
                }
                // The source and target nodeset and node columns are always converted, so each
                // graph entry must supply all four.
                parsedGraph.fromNodesetColumn = createTableScriptColumn(graph.sourceNodesetIdColumn, "Source Nodeset Name");
                parsedGraph.fromColumn = createTableScriptColumn(graph.sourceNodeIdColumn, "Source Node Name");
                parsedGraph.toNodesetColumn = createTableScriptColumn(graph.targetNodesetIdColumn, "Target Nodeset Name");
                parsedGraph.toColumn = createTableScriptColumn(graph.targetNodeIdColumn, "Target Node Name");

                // A link value column is added only when isValidColumn accepts it; otherwise the
                // graph has no weightColumn.
                if (isValidColumn(graph.weightColumn)) {
                    parsedGraph.weightColumn = createTableScriptColumn(graph.weightColumn, "Link Value");
                }
                // Graphs go into the query rather than the script, in the order the panel lists
                // them.
                query.outputMultiGraphs.add(parsedGraph);
            }
        }

        /**
         * Populates the MetaMatrixScript with data from the Create Multiple Attributes tab.
         * @param panel The CreateMultiAttributePanel that has the data.
         * @param script The script to populate.
         * @param query The Query that the script refers to.
         * @throws Exception if a column cannot be added to the script.
         */
        protected void populateScript(CreateMultiAttributePanel panel, TableScript.MetaMatrixScript script, TableScript.Query query)
                throws Exception {
            List<CreateMultiAttributePanel.Attribute> objectList = panel.getObjects();
            for (CreateMultiAttributePanel.Attribute attribute: objectList) {
                TableScript.ParsedMultiAttribute parsedAttribute = new TableScript.ParsedMultiAttribute();
                // All four attribute columns are required; any one that cannot be converted throws
                // and stops the whole population step.
                parsedAttribute.nameColumn = createTableScriptColumn(attribute.nameColumn, "Attribute Name");
                parsedAttribute.nodesetColumn = createTableScriptColumn(attribute.nodesetColumn, "Nodeset Name");
                parsedAttribute.nodeColumn = createTableScriptColumn(attribute.nodeColumn, "Node Name");
                parsedAttribute.valueColumn = createTableScriptColumn(attribute.valuesColumn, "Attribute Value");
                parsedAttribute.valueType = attribute.valueType;

                // Attributes go into the query in the order the panel returns them.
                query.outputMultiAttributes.add(parsedAttribute);
            }
        }
    }

    /**
     * A JComponent representing the entire multiple file table wizard page.
     */
    public class TableMultiPage extends JComponent {
        TableResultsFileChooserTextField fileChooser;
        ControlPanel controlPanel;

        /**
         * Sets up the GUI of the Table Page.
         */
        public TableMultiPage() {
            createControls();
            layoutControls();
        }

        private void createControls() {
            // The text field is disabled, so files can only be chosen through the chooser. Each
            // change reloads the page from getFilename, which supplies the headers for every file.
            fileChooser = new TableResultsFileChooserTextField(oraController);
            fileChooser.setEnableTextField(false);
            fileChooser.setLabel("");
            fileChooser.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent changeEvent) {
                    loadFile(fileChooser.getFilename());
                }
            });

            // With multi-selection enabled, createTableScript makes one meta-network script per
            // selected file.
            fileChooser.setMultiSelectionEnabled(true);

            controlPanel = new ControlPanel(oraController, headerListModel);
        }

        protected void layoutControls() {
            setLayout(new BorderLayout());

            Box topBox = Box.createVerticalBox();
            String fileSelectInstructions = "<html><b>Step 1:</b> Select a file containing table data <b>with</b> column headers:";
            topBox.add(WindowUtils.alignLeft(fileSelectInstructions));
            topBox.add(Box.createVerticalStrut(3));
            topBox.add(WindowUtils.alignLeft(fileChooser));
            topBox.add(Box.createVerticalStrut(5));

            add(topBox, BorderLayout.NORTH);
            add(controlPanel, BorderLayout.CENTER);
        }

        /**
         * Creates a TableScript representing the user's choices in the multiple-file multiple-column table wizard page.
         * @return The created TableScript.
         * @throws Exception if the script cannot be created.
         */
        public TableScript createTableScript() throws Exception {
            TableScript tableScript = new TableScript();

            // If no files are selected, the returned TableScript has no meta-network scripts.
            List<String> filenames = fileChooser.getFilenames();

            for (String filename: filenames) {
                // The control panel is reused for every file. The query string is switched first,
                // so each script added next points at its own file.
                controlPanel.setQueryString(filename);
                TableScript.MetaMatrixScript script = controlPanel.createAndAddMetaMatrixScript(tableScript);
                // A script id is set only when there are several files; it is the file name
                // without its extension, for example "a.csv" becomes "a". A single file leaves the
                // id unset.
                if (filenames.size() > 1) {
                    script.id = FileUtils.getFilenameNoExtension(filename);
                }
            }

            return tableScript;
        }

        void loadFile(String filename) {
            controlPanel.populate(filename);
        }
    }
}
