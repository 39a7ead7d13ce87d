/*
 * Collects a unit's parameters and advanced options, runs a four-step DYNADS/OrgAhead pipeline
 * into a chosen output folder, and shows per-unit results as tabbed tables. The inner panels
 * become workflow items that share this dialog as their controller. The Run Simulation item's
 * runnable calls runSimulation, which writes a parameter file, converts it into an OrgAhead
 * argument file, runs OrgAhead, computes performance and then reloads the results. Each step reads
 * the file the step before it wrote, and every file name is built from the output folder and the
 * unit name, so the steps must run in this order. Results are read from a folder through UnitData
 * and rebuilt in ResultsPanel, whose tab list and saved-table list are kept in step.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.automap.conceptmap.LineFileWriter;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.dialogs.WorkflowCasosDialog;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.orgahead.controller.DynadsController;
import edu.cmu.casos.orgahead.controller.DynadsController.OutputParameterId;
import edu.cmu.casos.orgahead.controller.DynadsController.OutputPerformanceId;
import edu.cmu.casos.orgahead.controller.DynadsController.UnitData;
import edu.cmu.casos.orgahead.controller.OrgAheadController;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import softhema.system.toolkits.ToolkitString;

/**
 * Modal workflow dialog that owns one instance of each panel and acts as their controller, so
 * panels reach shared state and actions through getController().
 */
public class DynadsWorkflowDialog extends WorkflowCasosDialog {

    /**
     * Shared with every panel; their constructors read its preferences model or build sub-panels
     * from it.
     */
    private final OrgAheadController orgaheadController;
    private ParametersPanel parametersPanel;
    private NetworkPanel networkPanel;
    private AdvancedParametersPanel advancedParametersPanel;
    private SimulationPanel simulationPanel;
    private ResultsPanel resultsPanel;

    public DynadsWorkflowDialog(JFrame parent, OrgAheadController controller) {
        super(parent, true, null);
        this.orgaheadController = controller;
        // Panels are created after orgaheadController is assigned, because their constructors call
        // dialog.getOrgaheadController() and would otherwise get null.
        this.parametersPanel = new ParametersPanel(this);
        this.networkPanel = new NetworkPanel(this);
        this.advancedParametersPanel = new AdvancedParametersPanel(this);
        this.simulationPanel = new SimulationPanel(this);
        this.resultsPanel = new ResultsPanel(this);
        setTitle("DYNADS");
        super.setCloseAfterOkay(false);
    }

    @Override
    protected void setDefaultBounds() {
        // left, top, width, height
        this.setBounds(0, 0, 600, 500);
    }

    @Override
    public List<WorkflowCasosDialog.IWorkflowItem> getWorkflowItems() {
        // The four items are numbered 0 to 3 in display order; only the simulation item is
        // runnable, and it drives runSimulation through SimulationPanel.getRunnable().
        List<WorkflowCasosDialog.IWorkflowItem> list = new ArrayList<WorkflowCasosDialog.IWorkflowItem>();
        list.add(new DefaultWorkflowItem(0, "Unit Parameters  ", "<html>Specify a unit name and the characterizing statistics about the unit.", parametersPanel));
        list.add(new DefaultWorkflowItem(1, "Advanced Options  ", "<html>These options let you control more carefully the simulation testing of the unit organization.", advancedParametersPanel));
        list.add(new RunnableWorkflowItem(2, "Run Simulation  ", "<html>Run the OrgAhead simulation to measure the performance of the organization.", simulationPanel));
        list.add(new DefaultWorkflowItem(3, "View Results  ", "<html>View the results of the simulation.", resultsPanel));
        return list;
    }


    /**
     * Runs the pipeline step by step; any failing step shows an error dialog and returns, so later
     * steps and the results reload never run on missing or stale files.
     */
    private void runSimulation()
    {
        // A fresh controller is built for each run, wrapping the shared OrgAhead controller.
        DynadsController dynadsController = new DynadsController(orgaheadController);

        String outputDirectory = simulationPanel.getOutputDirectory();
        String unitName = parametersPanel.getUnitName();
        // getOutputDirectory already ends with a separator, so an output folder "out" and unit
        // "U1" give "out" + separator + "U1_dynads_parameters.txt".
        String dynadsParametersFilePath = outputDirectory + unitName + "_dynads_parameters.txt";
        File orgaheadArgFilePath =new File(outputDirectory + unitName + "_orgahead_output.txt");
        File orgaheadPerfCsvFilePath = new File(outputDirectory + unitName + "_performance_output.csv");

        // Create the Dynads parameters file.
        try {
            // Basic values are put first and advanced values second, so if both panels supply the
            // same parameter, the advanced value wins.
            Map<DynadsController.IDynadsParameter,String> parameterValues = new HashMap<>();
            parameterValues.putAll(parametersPanel.getParameterValues());
            parameterValues.putAll(advancedParametersPanel.getParameterValues());
            DynadsController.createParameterFile(unitName, parameterValues, dynadsParametersFilePath);
        } catch (IOException e) {
            showError("Error Saving Dynads Parameters", "<html>There was an error saving the dynads parameters to the file:<br>" + dynadsParametersFilePath + ".<br><br>" + e.getMessage());
            return;
        }


        File arguments;
        try {
             // The argument file returned here is the only link to the next step; any exception,
             // checked or not, ends the run.
             arguments = dynadsController.executeDynads2OrgaheadToCreateOrgaheadArgFile(unitName, dynadsParametersFilePath, outputDirectory);
        } catch (Exception e) {
            showError("Error Creating OrgAhead File", "<html>There was an error creating the OrgAhead arguments<br>file from the dynads parameters in: " + dynadsParametersFilePath + ".");
            return;
        }

        try {
            // OrgAhead reads the argument file and writes its output to orgaheadArgFilePath, which
            // the performance step then reads.
            dynadsController.executeOrgaheadArgFile(arguments, orgaheadArgFilePath);
        } catch (IOException e) {
            showError("Error Executing OrgAhead", "<html>OrgAhead failed unexpectedly<br>" + e.getMessage());
            return;
        }

        try {
            // Turns the OrgAhead output into the performance CSV inside the same output folder.
            dynadsController.executeOrgaheadPerf(orgaheadArgFilePath, orgaheadPerfCsvFilePath);
        } catch (Exception e) {
            showError("Error Calculating Performance", "<html>OrgAhead performance failed unexpectedly<br>" + e.getMessage());
            return;
        }
        showSuccess("Success", "OrgAhead successfully completed.");
        // Reloads the tables from the output folder just written, so the results page reflects
        // this run.
        showResults();
    }


    /**
     * Loads results from the simulation page's output folder, not from the folder chosen on the
     * results page.
     */
    public void showResults()
    {
        showResults(simulationPanel.getOutputDirectory());
    }

    /**
     * Rebuilds the four fixed tables from the unit data found in the directory; each column is a
     * parameter or performance id, and addTable decides how to read each one by its type.
     */
    private void showResults(String directory)
    {
        UnitData unitData = new UnitData();
        unitData.initialize(directory);

        // Clearing first drops tabs and saved tables from any earlier load, so repeated runs do
        // not pile up duplicates.
        resultsPanel.clearTables();

        resultsPanel.addTable("Table 1a", "Sample statistics", unitData,
                OutputPerformanceId.TC,
                OutputParameterId.RNWORKLOAD,
                OutputParameterId.TURBULENCE,
                OutputPerformanceId.ABS,
                OutputPerformanceId.AVG_COMP
        );
        resultsPanel.addTable("Table 1b", "Sample statistics", unitData,
                OutputPerformanceId.TC,
                OutputPerformanceId.TP,
                OutputPerformanceId.MC,
                OutputPerformanceId.SOP0,
                OutputPerformanceId.SOP1,
                OutputPerformanceId.SOP2,
                OutputPerformanceId.ABS,
                OutputPerformanceId.AVG_COMP
        );
        resultsPanel.addTable("Table 2", "Sample statistics", unitData,
                OutputParameterId.DISTANCE,
                OutputParameterId.TOT12PEU,
                OutputParameterId.TOTUNRESP,
                OutputParameterId.TOTLEAVE,
                OutputParameterId.RNWORKLOAD,
                OutputParameterId.TURBULENCE,
                OutputPerformanceId.TC
                );
        resultsPanel.addTable("Table 5", "Sample statistics", unitData,
                OutputPerformanceId.TP,
                OutputPerformanceId.MC,
                OutputPerformanceId.ABS
                );
    }

    private void showSuccess(String title, String message)
    {
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    private void showError(String title, String message)
    {
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Stand-alone launch with no parent frame; closing the window exits the JVM, since nothing
     * else would end the program.
     */
    public static void main(String[] args) throws Exception {
        WindowUtils.setNativeLookAndFeel();
        try {
            // The ORA controller is built with null, and the OrgAhead controller is layered on top
            // of it.
            OraController oraController = new OraController(null);
            OrgAheadController controller = new OrgAheadController(oraController);
            DynadsWorkflowDialog dynadsWorkflowDialog = new DynadsWorkflowDialog(null, controller);
            // createWorkflow builds the workflow pages from getWorkflowItems before the dialog is
            // shown.
            dynadsWorkflowDialog.createWorkflow();
            dynadsWorkflowDialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent windowEvent) {
                    System.exit(0);
                }
            });
            dynadsWorkflowDialog.setVisible(true);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public OrgAheadController getOrgaheadController() {
        return orgaheadController;
    }

    /**
     * Common base that binds each editor to this dialog, so getController() in the panels returns
     * the dialog.
     */
    class DynadsPanel extends DefaultWorkflowEditor<DynadsWorkflowDialog> {

        public DynadsPanel(DynadsWorkflowDialog dialog) {
            super(dialog);
        }
    }

    /**
     * Wraps a DynadsParameterPanel and passes on its unit name and parameter values to
     * runSimulation.
     */
    class ParametersPanel extends DynadsPanel {

        private final DynadsParameterPanel center;

        public ParametersPanel(DynadsWorkflowDialog dialog) {
            super(dialog);
            this.center = new DynadsParameterPanel(dialog.getOrgaheadController());
            this.add(center, BorderLayout.CENTER);
        }


        public String getUnitName() {
            return center.getUnitName();
        }

        public Map<DynadsController.IDynadsParameter, String> getParameterValues() {
            return center.getParameterValues();
        }
    }

    /**
     * Offers a choice between building a network from the parameters and picking an already loaded
     * meta-network.
     */
    class NetworkPanel extends DynadsPanel {
        JRadioButton createFromParameters = new JRadioButton("Create a network based on the parameters", true);
        JRadioButton chooseExistingButton = new JRadioButton("Choose a meta-network already loaded:", false);
        MetaMatrixAndDoubleGraphSelector metaMatrixSelector = new MetaMatrixAndDoubleGraphSelector();

        public NetworkPanel(DynadsWorkflowDialog dialog) {
            super(dialog);

            // Put the buttons in a button group so that they act like radio buttons.
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(createFromParameters);
            buttonGroup.add(chooseExistingButton);

            // Links the meta-network selector to the choose-existing button.
            ButtonTriggerEnable.Create(chooseExistingButton, metaMatrixSelector);

            Box vbox = Box.createVerticalBox();
            vbox.add(createFromParameters);
            vbox.add(chooseExistingButton);
            vbox.add(WindowUtils.indentLeft(metaMatrixSelector, 25));

            // Put the box in a JPanel so that it is displayed at the top not stretched out.
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(vbox, BorderLayout.NORTH);

            this.add(panel, BorderLayout.CENTER);
        }
    }

    /**
     * Wraps a DynadsAdvancedParameterPanel; its values are merged after the basic ones in
     * runSimulation.
     */
    class AdvancedParametersPanel extends DynadsPanel {

        private final DynadsAdvancedParameterPanel center;

        public AdvancedParametersPanel(DynadsWorkflowDialog dialog) {
            super(dialog);
            this.center = new DynadsAdvancedParameterPanel(dialog.getOrgaheadController());
            this.add(center, BorderLayout.CENTER);
        }

        public Map<DynadsController.IDynadsParameter, String> getParameterValues() {
            return center.getParameterValues();
        }
    }

    /**
     * Holds the output folder chooser, and its runnable starts the simulation.
     */
    class SimulationPanel extends DynadsPanel {
        private final CasosFileChooserTextField fileChooser;

        public SimulationPanel(DynadsWorkflowDialog dialog) {
            super(dialog);
            // The chooser is tied to the shared preferences model under the key "dynads"; the same
            // key is used on the results page.
            fileChooser = new CasosFileChooserTextField(dialog.getOrgaheadController().getPreferencesModel(), "dynads", true);
            fileChooser.setLabel("");
            // Only folders can be chosen, because every pipeline file is created inside the chosen
            // folder.
            fileChooser.getCasosFileChooser().setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.getCasosFileChooser().setDialogTitle("Select Output Folder");

            WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
            panel.alignLeft("Choose an output folder:");
            panel.strut(3);
            panel.alignLeft(fileChooser);

            this.add(panel, BorderLayout.NORTH);
        }

        @Override
        public Runnable getRunnable() {
            return new Runnable() {
                @Override
                public void run() {
                    // Runs the whole pipeline, including its error and success dialogs, when the
                    // workflow triggers this item.
                    getController().runSimulation();
                }
            };
        }

        /**
         * Appends the file separator so that callers can join file names directly to the result.
         */
        public String getOutputDirectory() {
            return this.fileChooser.getFilename() + OraConstants.FILE_SEPARATOR;
        }

    }

    /**
     * Shows result tables as tabs, lets the user pick another results folder, add a custom table
     * or save every table; tables holds one entry per tab, in the same order.
     */
    class ResultsPanel extends DynadsPanel {
        private final CasosFileChooserTextField fileChooser;
        private JTabbedPane tabbedPane = new JTabbedPane();
        private JButton saveButton = new JButton("Save Tables");
        private JButton createCustomTable = new JButton("Create Custom Table");
        List<TableData> tables = new ArrayList<>();

        public ResultsPanel(DynadsWorkflowDialog dialog) {
            super(dialog);

            fileChooser = new CasosFileChooserTextField(dialog.getOrgaheadController().getPreferencesModel(), "dynads", true);
            fileChooser.setLabel("");
            fileChooser.getCasosFileChooser().setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.getCasosFileChooser().setDialogTitle("Select Output Folder");

            // Choosing a different folder reloads the fixed tables from it right away, replacing
            // the current tabs.
            fileChooser.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent changeEvent) {
                    getController().showResults(getResultsDirectory());
                }
            });

            WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
            panel.alignLeft("Choose the results folder:");
            panel.strut(3);
            panel.alignLeft(fileChooser);
            panel.strut(5);

            saveButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    save();
                }
            });

            createCustomTable.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    createCustomTable();
                }
            });

            this.add(panel, BorderLayout.NORTH);
            this.add(tabbedPane, BorderLayout.CENTER);
            this.add(WindowUtils.wrapLeft(createCustomTable, 5, saveButton), BorderLayout.SOUTH);
        }

        /**
         * Asks for columns in a modal dialog; on okay, reads the results-page folder again and
         * adds one more "Custom" tab without clearing the existing tables.
         */
        protected void createCustomTable() {
            CustomTableInputDialog dialog = new CustomTableInputDialog(getController().getOwner());
            dialog.setVisible(true);
            if (dialog.isOkay()) {
                UnitData unitData = new UnitData();
                unitData.initialize(getResultsDirectory());
                // The selected ids are passed as varargs, so each becomes one column after the
                // "Unit" column.
                addTable("Custom", "", unitData, dialog.getSelectedColumns().toArray());
            }

        }

        /**
         * Asks for a target file and reports success only when saveTables returns true; saveTables
         * reports failures itself.
         */
        private void save() {
            CasosFileChooser fileChooser = new CasosFileChooser(getController().getOrgaheadController().getPreferencesModel());
            fileChooser.setDialogTitle("Save Tables");
            if (JFileChooser.APPROVE_OPTION == fileChooser.showSaveDialog(this)) {
                if (saveTables(fileChooser.getSelectedFile())) {
                    JOptionPane.showMessageDialog(this, "Save was successful.", "Success", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }

        /**
         * Writes each table as a title line, a description line, the table rows and a blank line;
         * the first exception stops writing, shows an error and returns false, and anything
         * written before the failure is left in the file.
         */
        protected boolean saveTables(File selectedFile) {
            boolean allSuccess = true;
            try (LineFileWriter writer = new LineFileWriter(selectedFile)) {
                // An empty row written after each table separates tables in the output.
                String []emptyLine = {};
                for (TableData tableData : tables) {
                    writer.writeNext(tableData.title);
                    writer.writeNext(tableData.description);
                    TableUtils.saveTable(writer, tableData.table);
                    writer.writeNext(emptyLine);
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "<html>Could not save the output:<br><br>" + e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
                allSuccess = false;
            }
            return allSuccess;
        }


        public String getResultsDirectory() {
            return this.fileChooser.getFilename() + OraConstants.FILE_SEPARATOR;
        }

        /**
         * Both collections are cleared together so that tabs and saved tables stay in step.
         */
        public void clearTables()
        {
            this.tabbedPane.removeAll();
            this.tables.clear();
        }

        public void addTable(String title, String description, JTable table)
        {
            // TableLayout takes columns then rows: one filling column, a preferred-height row for
            // the description and a filling row for the table.
            double[][] rows = {{-1.0}, {-2.0, -1.0}};
            TableLayout layout = new TableLayout(rows);
            layout.setVGap(5);
            JPanel panel = new JPanel(layout);
            panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
            panel.add(new JLabel("<html>" + description), "0,0");
            panel.add(new JScrollPane(table), "0,1");
            tabbedPane.addTab(title, panel);

            // Recorded in the same order as the tabs, which is the order saveTables writes them
            // in.
            tables.add(new TableData(title, description, table));
        }

        @Override
        public Runnable getRunnable() {
            return new Runnable() {
                @Override
                public void run() {
                    // Reloads the fixed tables from the simulation output folder whenever this
                    // item is run.
                    getController().showResults();
                }
            };
        }

        /**
         * Keeps the title, description and table of each tab so they can be written out later.
         */
        class TableData {
            public TableData(String title, String description, JTable table) {
                this.title = title;
                this.description = description;
                this.table = table;
            }

            public String title;
            public String description;
            public JTable table;
        }

        /**
         * Builds one row per unit, with the unit key first and one text cell per requested column,
         * then adds the resulting table as a tab.
         */
        private void addTable(String title, String description, UnitData unitData, Object... cols)
        {
            // The array is sized from unitData.size(), which must match the number of entries
            // iterated below, or rows are left null or the index overflows.
            Object [][]rows = new Object[unitData.size()][1 + cols.length];

            int rowIndex = 0;
            for (Map.Entry<String, UnitData.Data> row : unitData.entrySet())
            {
                int colIndex = 0;
                rows[rowIndex][colIndex++] = row.getKey();
                for (Object col : cols)
                {
                    Double value = null;
                    // Parameter columns read a single stored value by id, while performance
                    // columns below use the average of the stored statistics.
                    if (col instanceof OutputParameterId)
                    {
                        if (row.getValue().parameters != null) {
                            Double v = row.getValue().parameters.get(((OutputParameterId) col).id);
                            if (v != null) {
                                value = v;
                            }
                        }
                    }
                    else if (col instanceof OutputPerformanceId)
                    {
                        if (row.getValue().performance != null) {
                            IncrementalStatistics stats = row.getValue().performance.get(((OutputPerformanceId) col).id);
                            if (stats != null) {
                                value = stats.getAverage();
                            }
                        }
                    }

                    // Any missing map, missing id or column of another type leaves the cell as
                    // "N/A".
                    String v = "N/A";
                    if (value != null)
                    {
                        // Whole numbers are shown without decimals, so 3.0 becomes "3"; other
                        // values, such as 2.456, go to ToolkitString.format with 2 and 2 as its
                        // arguments.
                        if (value == (double) value.intValue()) {
                            v = Integer.toString(value.intValue());
                        }
                        else {
                            try {
                                v = ToolkitString.format(value, 2, 2);
                            } catch (IOException e) {
                                // If formatting throws, the stack trace is printed and the cell
                                // keeps "N/A".
                                e.printStackTrace();
                            }
                        }
                    }
                    rows[rowIndex][colIndex++] = v;
                }

                rowIndex++;
            }

            int colIndex = 0;
            String []headers = new String[1 + cols.length];
            headers[colIndex++] = "Unit";
            for (Object col : cols)
            {
                // Headers are the ids' toString text, after the fixed "Unit" heading.
                headers[colIndex++] = col.toString();
            }
            DefaultTableModel tableModel = new DefaultTableModel(rows, headers);
            JTable table = new JTable();
            table.setModel(tableModel);

            addTable(title, description, table);
        }
    }

    /**
     * Lets the user tick any mix of parameter and performance ids to form a custom table's
     * columns.
     */
    class CustomTableInputDialog extends OkayCancelDialog {
        private ItemSelector<Column> columnSelector = new CheckboxItemSelector<>("East");

        public CustomTableInputDialog(Window parent) {
            super(parent, Dialog.ModalityType.APPLICATION_MODAL);
            super.setLocationRelativeTo(parent);
            super.setSize(300,400);
            super.setNorthComponent(WindowUtils.alignLeft("<html>Select the columns for the table:"));
            super.setCenterComponent(WindowUtils.alignLeft(columnSelector));


            // Options list every parameter id, then every performance id, each wrapped so the
            // selector shows its text.
            List<Column> options = new ArrayList<>();
            for (OutputParameterId id : OutputParameterId.values())
            {
                options.add(new Column(id));
            }
            for (OutputPerformanceId id : OutputPerformanceId.values())
            {
                options.add(new Column(id));
            }
            columnSelector.initialize(options);
        }

        /**
         * Unwraps the ticked options back to their raw ids, which addTable uses to decide how to
         * read each value.
         */
        public List<Object> getSelectedColumns()
        {
            List<Object> list = new ArrayList<>();
            for (Column col: columnSelector.getSelectedItems()) {
                list.add(col.object);
            }
            return list;
        }

        /**
         * Wraps an id so that it is displayed and ordered by its toString text.
         */
        class Column implements Comparable<Column> {
            Object object;

            Column(Object object) {
                this.object = object;
            }

            @Override
            public int compareTo(Column column) {
                return this.toString().compareTo(column.toString());
            }

            @Override
            public String toString() {
                return object.toString();
            }
        }
    }
}
