package edu.cmu.casos.OraUI.importattributes;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.TableResultsFileChooserTextField;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ImportAttributesDialog tries to import attributes from a delimited file. See
 * the INSTRUCTIONS for specific details on the file format.
 */
public class ImportAttributesDialog extends CasosDialog {
    private static final String INSTRUCTIONS1 =
            "<html>Import attributes from a file in the following format: columns " +
                "contain values for a single attribute, and rows contain values for a single node. " +
                    "The first row must be attribute names.";

    private static final String INSTRUCTIONS2 =
            "<html>Select a nodeset below. The attributes will be added to the nodeset " +
                    "in all of the currently loaded meta-networks.";

    OraController controller;

    TableResultsFileChooserTextField fileChooser;
    ImportAttributesPanel controlPanel;
    private JComboBox idSelectionBox;
    
    /**
     * An optional instance variable that may be set to import
     * attributes into a single nodeset.
     * If null, import the attributes into all nodesets with a matching ID.
     */
    private Nodeset nodeset = null;

    public ImportAttributesDialog(OraController controller, Nodeset nodeset) {
        // The owner frame and preferences come from the controller, so controller must be
        // non-null. The nodeset is stored before createControls and layoutControls because layout
        // reads it to decide whether to show the nodeset ID chooser.
        super(controller.getOraFrame(), true, controller.getPreferencesModel());
        this.controller = controller;
        this.nodeset = nodeset;
        createControls();
        layoutControls();
    }

    public ImportAttributesDialog(OraController controller) {
        this(controller, null);
    }

    public Nodeset getNodeset() {
        return nodeset;
    }

    public void setNodeset(Nodeset nodeset) {
        this.nodeset = nodeset;
    }

    void createControls() {
        fileChooser = new TableResultsFileChooserTextField(controller);
        fileChooser.setEnableTextField(false);
        fileChooser.setLabel("");
        fileChooser.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Repopulating the panel from the chosen file rebuilds the column list, and the
                // property types are then matched against the fixed nodeset. When nodeset is null
                // no matching is done.
                controlPanel.populate(fileChooser.getFilename());
                if (nodeset != null)
                    controlPanel.initializeMatchingPropertyTypes(nodeset);
            }
        });

        // The file chooser listener above refers to controlPanel lazily, so creating the panel
        // after registering the listener is fine as long as no change event fires before this
        // line.
        controlPanel = new ImportAttributesPanel(controller);
        // The ID list is built once, at construction. Nodesets added to the data set later will
        // not appear until a new dialog is made.
        idSelectionBox = new JComboBox(getNodesetIds());
    }

    void layoutControls() {
        setTitle("Import Attributes");

        // create the various components
        Box componentHolder = new Box(BoxLayout.Y_AXIS);

        JLabel label = new JLabel(INSTRUCTIONS1);
        componentHolder.add(WindowUtils.alignLeft(label));
        componentHolder.add(Box.createVerticalStrut(15));

        componentHolder.add(WindowUtils.alignLeft("<html><b>Step 1:</b> Select an attributes file:"));
        componentHolder.add(Box.createVerticalStrut(3));
        componentHolder.add(WindowUtils.alignLeft(fileChooser));
        componentHolder.add(Box.createVerticalStrut(10));

        componentHolder.add(WindowUtils.alignLeft(controlPanel));

        // The ID chooser is only shown when no nodeset was given, matching the two cases in
        // importAttributes().
        if (nodeset == null) {
            JLabel label3 = new JLabel(INSTRUCTIONS2);
            componentHolder.add(WindowUtils.alignLeft(label3));
            componentHolder.add(WindowUtils.alignLeft(idSelectionBox));
            componentHolder.add(Box.createVerticalStrut(15));
        }

        JButton okButton = new JButton("Import");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButtonClicked();
            }
        });

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonClicked();
            }
        });

        Box buttonHolder = new Box(BoxLayout.X_AXIS);
        buttonHolder.add(okButton);
        buttonHolder.add(Box.createHorizontalStrut(5));
        buttonHolder.add(cancelButton);

        // assemble all the components and finish setting up the dialog
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
        contentPane.setLayout(new BorderLayout());

        contentPane.add(WindowUtils.alignLeft(componentHolder), BorderLayout.NORTH);

        contentPane.add(WindowUtils.wrapRight(buttonHolder), BorderLayout.SOUTH);
    }

    protected void okButtonClicked() {
        // An empty column list means no file has been read yet (or it had no headers), so
        // importing is refused before any work is done.
        if (controlPanel.getColumnList().size() == 0) {
            JOptionPane.showMessageDialog(this,
                    "Please select an input file",
                    "Select an Input File", JOptionPane.WARNING_MESSAGE);
            return;
        }

        List<MetaMatrix> metaMatrices = importAttributes();

        // notify listeners of every meta-network that received attributes
        for (MetaMatrix networkToNotify : metaMatrices) {
            networkToNotify.fireChangeEvent();
        }

        // The dialog stays open when nothing was imported, for example after a file error or when
        // no meta-network had the chosen ID, so the user can retry.
        if (!metaMatrices.isEmpty()) {
            close();
        }
    }

    private boolean importAttributes(File file, Nodeset nodeset) {
        AttributeImporter attributeImporter = new AttributeImporter();
        attributeImporter.setDelimiter(controlPanel.getDelimiter());
        // Column headers are always required here, matching the instructions that the first row
        // holds attribute names.
        attributeImporter.setUseColumnHeadersForAttributeNames(true);
        attributeImporter.setHasColumnHeaders(true);
        attributeImporter.setUseNodeIdColumn(controlPanel.getUseNodeColumnId());
        attributeImporter.setNodeIdColumn(controlPanel.getNodeColumnIndex());
        attributeImporter.setCreateNewNodes(isCreateNewNodes());

        List<Column> columnList = controlPanel.getColumnList();
        String filename = file.getName();

        try {
            List<Nodeset> nodesets = new ArrayList<Nodeset>();
            // The importer takes a list, but each call passes exactly one nodeset, so a result
            // dialog is shown once per nodeset imported.
            nodesets.add(nodeset);

            List<AttributeImporter.ImportStatistics> results =
                    attributeImporter.importAttributes(
                            file,
                            columnList,
                            nodesets);
            displayImportStatisticsResults(this,
                    false,
                    results);

        } catch (IOException e) {
            JOptionPane.showMessageDialog(this,
                    "<html>An error occurred when opening file: <br>" +
                        filename + "<br><br>" +
                        "Please check the file and try again.",
                        "Error Opening File",
                        JOptionPane.WARNING_MESSAGE);
            return false;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this,
                    "An unexpected error occured. Some or all of the attributes may not have been loaded.",
                    "Unexpected Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    public static void displayImportStatisticsResults(Window owner, boolean suppressErrorDialog,
                                                      List<AttributeImporter.ImportStatistics> importStatisticsList) {
        // determine if there are any potential error entries
        List<AttributeImporter.ImportStatistics> importErrorsList = new ArrayList<AttributeImporter.ImportStatistics>();
        for (AttributeImporter.ImportStatistics importStatistics : importStatisticsList) {
            if (!importStatistics.getPotentialErrorEntryList().isEmpty()) {
                importErrorsList.add(importStatistics);
            }
        }

        // With suppressErrorDialog set to true and errors present, the else branch still runs and
        // reports success; only the detailed error dialog is suppressed.
        if(importErrorsList.size()>0 && !suppressErrorDialog) {
            // Display to the user.
            OkayCancelDialog dialog = new OkayCancelDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
            dialog.setTitle("Potential Import Errors");
            dialog.setVisibleCancelButton(false);

            WindowUtils.VerticalBoxPanel northPanel = new WindowUtils.VerticalBoxPanel();
            northPanel.alignLeft("<html>These attributes did not import a value for all of the nodes. The number of values " +
                    "that were imported is shown.");
            northPanel.strut(5);
            dialog.setNorthComponent(northPanel);

            ImportStatisticsNodesetPanel centerPanel = new ImportStatisticsNodesetPanel(importErrorsList);
            dialog.setCenterComponent(centerPanel);

            // size the dialog relative to its owner
            if(owner != null) {
                // The dialog is half the owner's size, e.g. an 800x600 owner gives a 400x300
                // dialog.
                dialog.setSize((int)(owner.getWidth()*0.5), (int)(owner.getHeight()*0.5));
            } else {
                dialog.setSize(400, 400);
            }

            dialog.setLocationRelativeTo(owner);
            dialog.setVisible(true);
        } else {
            // no potential errors to show
            JOptionPane.showMessageDialog(owner,
                    "<html>All nodes received an imported value for each attribute.",
                    "Success", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Import attributes.
     * There are two cases:
     * 1. if the dialog was given a particular nodeset
     *    then we import to only this nodeset
     * 2. if the dialog has no nodeset
     *    then we import to all nodesets with the ID selected in the idSelectionBox
     * @return list of meta matrices with nodesets that were imported
     */
    private List<MetaMatrix> importAttributes() {
        List<MetaMatrix> metaMatrices = new ArrayList<MetaMatrix>();

        File file = new File(fileChooser.getFilename());
        // case 1: we have a nodeset, so we will import to only this
        if(nodeset != null) {
            if(importAttributes(file, nodeset)) {
                metaMatrices.add(nodeset.getMetaMatrix());
            }
        }
        // case 2: import to all nodesets with the ID selected in the idSelectionBox
        else {
            String nodesetId = (String) idSelectionBox.getSelectedItem();

            for(MetaMatrix mm : controller.getDatasetModel().getMetaMatrixSeries()) {
                // Meta-networks without a nodeset of this ID are skipped; the local nodeset
                // shadows the field, which stays null in this branch.
                Nodeset nodeset = mm.getNodeset(nodesetId);
                // The null check comes first so importAttributes is never called with a missing
                // nodeset.
                if((nodeset != null) && importAttributes(file, nodeset)) {
                    metaMatrices.add(mm);
                }
            }
        }

        return metaMatrices;
    }

    protected void cancelButtonClicked() {
        close();
    }

    private void close() {
        this.setVisible(false);
    }

    /**
     * Retrieve a sorted list of nodeset IDs from ALL nodesets in the current data set
     */
    private Object[] getNodesetIds() {
        // A TreeSet removes IDs shared by several meta-networks and keeps them sorted for the
        // combo box.
        Set<String> idSet = new TreeSet<String>();

        for(MetaMatrix mm : controller.getDatasetModel().getMetaMatrixSeries()) {
            for(Nodeset ns : mm.getNodesets()) {
                idSet.add(ns.getId());
            }
        }

        return idSet.toArray();
    }

    /**
     * Whether the importer should create new nodes for names that
     * do not match existing nodes.
     */
    private boolean isCreateNewNodes() {
        return controlPanel.isCreateNewNodes();
    }

    public static class ImportStatisticsNodesetPanel extends JPanel {
        public ImportStatisticsNodesetPanel(List<AttributeImporter.ImportStatistics> importStatisticsList) {
            super(new BorderLayout());

            // if there is only a single nodeset then just populate the panel with the importStatisticsList
            if(importStatisticsList.size() == 1) {
                populatePanel(this, importStatisticsList.get(0));
            }
            // if there are multiple nodesets, then create tabs for each
            else {
                JTabbedPane tabbedPane = new JTabbedPane();

                for(AttributeImporter.ImportStatistics importStatistics : importStatisticsList) {
                    JPanel panel = new JPanel();
                    populatePanel(panel, importStatistics);

                    tabbedPane.addTab(importStatistics.getNodeset().toString(), panel);
                }

                add(tabbedPane, BorderLayout.CENTER);
            }
        }

        private void populatePanel(JPanel panel, AttributeImporter.ImportStatistics importStatistics) {
            panel.setLayout(new BorderLayout());

            // convert the potential error entries to a 2D Object array for the table view
            List<Map.Entry<String,Integer>> importErrorsList = importStatistics.getPotentialErrorEntryList();

            // Each row holds two cells: the attribute name and the count of values imported.
            Object[][] tableData = new Object[importErrorsList.size()][2];
            int row = 0;
            for(Map.Entry<String,Integer> importErrorsEntry : importErrorsList) {
                // where column 1 is attribute name (key) and column 2 is number of values imported (value)
                tableData[row][0] = importErrorsEntry.getKey();
                tableData[row][1] = importErrorsEntry.getValue();

                row++;
            }

            JTable importErrorsTable = new JTable(tableData, new String[] { "Attribute Name",
                    "# Values Imported" });
            // The table is disabled so the result is read-only.
            importErrorsTable.setEnabled(false);
            TableUtils.setDefaultSettings(importErrorsTable);

            panel.add(new JScrollPane(importErrorsTable), BorderLayout.CENTER);

            // finally report how many new nodes were created
            int numNodesCreated = importStatistics.getNumberOfNodesCreated();
            String text = "No new nodes were created.";
            // Zero created nodes gets its own message instead of "0 nodes were created."
            if(numNodesCreated > 0) {
                text = numNodesCreated + " nodes were created.";
            }
            panel.add(WindowUtils.alignLeft(text), BorderLayout.SOUTH);
        }
    }

    @Override
    protected void setDefaultBounds() {
        // Default size of 700x550 placed at the screen origin.
        setBounds(0, 0, 700, 550);    
    }
}
