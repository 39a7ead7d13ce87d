/*
 * Runs a modal dialog that imports node attributes from a table file into a target nodeset.
 * Choosing a file refills the central ImportAttributesPanel from that file and the nodeset's
 * existing attribute ids, then presets types from matching identities. Validation requires a
 * filename and at least one selected column. The Import button hands the file, nodeset and panel
 * to AttributePageController.run. A nested panel shows per-nodeset import counts afterwards.
 */
package edu.cmu.casos.ora.gui.dataimport.attributes;

import edu.cmu.casos.dataimport.attributes.ImportAttributeStatistics;
import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.attributes.AttributePageController;
import edu.cmu.casos.ora.gui.mainview.database.view.TableResultsFileChooserTextField;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ImportAttributesDialog extends OkayCancelCasosDialog {
    private static final String INSTRUCTIONS1 = "<html>Import attributes from a file in the following format: columns contain values for a single attribute, and rows contain values for a single node. The first row must be attribute names.";

    private OraController controller;

    private TableResultsFileChooserTextField fileChooser;
    private ImportAttributesPanel importAttributesPanel;

    /**
     * setNodeset also refreshes the panel's types from the new nodeset; the constructor's
     * assignment does not.
     */
    private Nodeset nodeset = null;

    public ImportAttributesDialog(OraController theOraController, Nodeset targetNodeset) {
        super(theOraController.getOraFrame(), true, theOraController.getPreferencesModel());
        this.controller = theOraController;
        this.nodeset = targetNodeset;
        createControls();
        layoutControls();
    }

    public Nodeset getNodeset() {
        return nodeset;
    }

    public void setNodeset(Nodeset nodeset) {
        this.nodeset = nodeset;
        this.importAttributesPanel.initializeMatchingPropertyTypes(nodeset);
    }

    /**
     * Must run before layoutControls. The change listener is added before importAttributesPanel is
     * assigned; this works because the field is read only when a change fires.
     */
    void createControls() {
        this.fileChooser = new TableResultsFileChooserTextField(this, controller);
        this.fileChooser.setEnableTextField(false);
        this.fileChooser.setLabel("");

        fileChooser.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Gathers the ids of the nodeset's existing attributes. The nodeset must be
                // non-null by the time the file changes.
                List idListFound = new ArrayList();
                for (IPropertyIdentity nodeAttributeIdentity : (Collection<IPropertyIdentity>) (Collection) nodeset.getPropertyIdentities()) {
                    idListFound.add(nodeAttributeIdentity.getId());
                }
                // Repopulates on every file change: first from the file, then with the existing
                // ids. Type matching runs last, on whatever those two calls set up.
                importAttributesPanel.populate(fileChooser.getFilename());
                importAttributesPanel.populate(idListFound);
                importAttributesPanel.initializeMatchingPropertyTypes(nodeset);
            }
        });
        importAttributesPanel = new ImportAttributesPanel();
        importAttributesPanel.layoutControlsAsMatchExisting();
    }

    void layoutControls() {
        setTitle("Import Attributes");

        WindowUtils.VerticalBoxPanel instructions1Panel = new WindowUtils.VerticalBoxPanel();
        instructions1Panel.alignLeft(INSTRUCTIONS1);
        instructions1Panel.strut(15);
        instructions1Panel.alignLeft("<html><b>Step 1:</b> Select an attributes file:");
        instructions1Panel.strut(3);
        instructions1Panel.alignLeft(fileChooser);
        instructions1Panel.strut(10);

        super.setNorthComponent(instructions1Panel);

        super.setCenterComponent(importAttributesPanel);

        super.setValidateListener(new ValidateListener() {
            @Override
            public boolean validate() {
                // Rejects an empty filename first, then an empty column selection; each case shows
                // a warning and returns false.
                if (fileChooser.getFilename().isEmpty()) {
                    JOptionPane.showMessageDialog(ImportAttributesDialog.this, "Please select an input file", "Select an Input File", JOptionPane.WARNING_MESSAGE);
                    return false;
                }
                //find if any columns were selected for importing
                List<TableColumn> selectedAttributeColumnList = importAttributesPanel.getSelectedAttributeColumns();
                if (selectedAttributeColumnList.isEmpty()) {
                    JOptionPane.showMessageDialog(ImportAttributesDialog.this, "Please select at least one attribute to import.", "Select an Attribute", JOptionPane.WARNING_MESSAGE);
                    return false;
                }
                return true;
            }
        });
        super.setOkayButtonText("Import");
        super.setOkayButtonListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The File is built from the chooser's current text, and getNodeset supplies the
                // target, so an earlier setNodeset changes where the attributes go.
                File fileToImport = new File(fileChooser.getFilename());
                importAttributes(fileToImport, getNodeset());
            }
        });
    }

    private boolean importAttributes(File fileToImport, Nodeset nodeset) {
        // Passes the whole import to AttributePageController.run, including the panel that holds
        // the user's column choices.
        return AttributePageController.run(this, fileToImport, nodeset, importAttributesPanel);
    }

    protected void setDefaultBounds() {
        // Fixed 700 by 550 size, placed at the origin.
        setBounds(0, 0, 700, 550);
    }

    /**
     * Lists, for each nodeset, how many values were imported per attribute and how many nodes were
     * created.
     */
    public static class ImportStatisticsNodesetPanel extends JPanel {
        public ImportStatisticsNodesetPanel(List<ImportAttributeStatistics> importAttributeStatisticsList) {
            super(new BorderLayout());
            // Exactly one entry fills this panel directly. Otherwise each entry gets its own tab,
            // titled by its nodeset's toString, so an empty list shows an empty tab pane.
            if (importAttributeStatisticsList.size() == 1) {
                //adds nodesetPanel to the ImportStatisticsNodesetPanel directly
                populatePanel(this, importAttributeStatisticsList.get(0));
            } else {
                //add each nodesetPanel to separate tabs
                JTabbedPane nodesetTabbedPane = new JTabbedPane();
                for (ImportAttributeStatistics importAttributeStatistics : importAttributeStatisticsList) {
                    JPanel nodesetPanel = new JPanel();
                    populatePanel(nodesetPanel, importAttributeStatistics);
                    nodesetTabbedPane.addTab(importAttributeStatistics.getNodeset().toString(), nodesetPanel);
                }
                add(nodesetTabbedPane, BorderLayout.CENTER);
            }
        }

        //fills the panel with the import statistics of one nodeset
        private void populatePanel(JPanel nodesetPanel, ImportAttributeStatistics importAttributeStatistics) {
            nodesetPanel.setLayout(new BorderLayout(5, 5));
            List<Map.Entry<String, Integer>> errorEntryList = importAttributeStatistics.getPotentialErrorEntryList();
            // One row per entry, holding the attribute name and its count, in the order the
            // statistics list gives them. Example: entries Age=12 and Role=3 give two rows.
            Object data[][] = new Object[errorEntryList.size()][2];
            int rowIndex = 0;
            for (Map.Entry<String, Integer> entry : errorEntryList) {
                data[rowIndex][0] = entry.getKey();
                data[rowIndex][1] = entry.getValue();
                rowIndex++;
            }
            JTable table = new JTable(data, new String[]{"Attribute Name", "# Values Imported"});
            // Disabled so the table only displays the counts.
            table.setEnabled(false);
            TableUtils.setDefaultSettings(table);
            nodesetPanel.add(WindowUtils.createScrollPane(table), BorderLayout.CENTER);

            int numNodesCreated = importAttributeStatistics.getNumberOfNodesCreated();
            // Example: a count of 4 shows "4 nodes were created." with the number in bold; a count
            // of 0 or less shows the no-new-nodes text.
            nodesetPanel.add(WindowUtils.alignLeft(
                    (numNodesCreated > 0) ? "<html><b>" + numNodesCreated + "</b> nodes were created." : "No new nodes were created."),
                    BorderLayout.SOUTH);
        }
    }
}
