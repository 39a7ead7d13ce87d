/*
 * Builds the save tab of the changelist dialog, which writes out the shared ChangeList and data
 * the dialog gathered during resolution. Each save button asks the dialog for a target file
 * through promptForSaveFile and does nothing if that returns null. Changelist files go through the
 * dialog's ChangelistFileWriter with the three suppress checkboxes applied; meta-networks go
 * through DynetML writers; manually removed edges and manually resolved node types go to CSV files
 * with a header row. Validation only reports the validator's verdict and writes nothing.
 */
package edu.cmu.casos.automap.changelist.gui;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.ChangelistFileWriter;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.OrgNode;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SavePanel extends JPanel {
    private final ChangelistDialog dialog;
    private final ChangeList changelist;
    private JButton validateButton;
    private JButton saveButton;
    private JButton saveAsMetaMatrixButton;
    /**
     * The three suppress boxes affect only the changelist-file save and are read when Save is
     * pressed; by default only the nodeset name is suppressed.
     */
    private JCheckBox suppressNewNodeName = new JCheckBox("Suppress 'New Node Name'", false);
    private JCheckBox suppressNodesetName = new JCheckBox("Suppress 'Nodeset Name'", true);
    private JCheckBox suppressNoOp = new JCheckBox("Suppress No Operation Lines", false);

    SavePanel(ChangelistDialog dialog) {
        super(new BorderLayout(5, 5));
        this.dialog = dialog;
        // Cached once; the save methods use this reference, while validation fetches the
        // changelist from the dialog again.
        changelist = dialog.getChangelist();
        createControls();
    }

    public void createControls() {
        validateButton = new JButton("Do a Final Validation");
        validateButton.setToolTipText("<html>Run a final validation before saving.");
        validateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                validation();
            }
        });


        saveButton = new JButton("Save As Changelist File");
        saveButton.setToolTipText("<html>Save the changelist into a changelist file format.");
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                save();
            }
        });

        saveAsMetaMatrixButton = new JButton("Save As Changelist Meta-Network");
        saveAsMetaMatrixButton.setToolTipText("<html>Save the changelist into a meta-matrix file format.");
        saveAsMetaMatrixButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                saveAsMetaMatrix();
            }
        });

        JButton saveEdgesButton = new JButton("Save Manually Removed Edges");
        saveEdgesButton.setToolTipText("<html>Save the list of edges manually removed during resolution in the visualizer.");
        saveEdgesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                saveManuallyRemovedVisualizerEdges();
            }
        });

        JButton saveNodeTypesButton = new JButton("Save Manually Resolved Node Types");
        saveNodeTypesButton.setToolTipText("<html>Save the list of sink nodes manually resolved for node type.");
        saveNodeTypesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                saveManuallyResolvedNodeTypes();
            }
        });

        JButton saveResolveLaterButton = new JButton("Save Resolve Later Nodes As Meta-Network");
        saveResolveLaterButton.setToolTipText("<html>Save the changelist meta-network of nodes and links marked as resolve later.");
        saveResolveLaterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                saveResolveLaterAsMetaMatrix();
            }
        });

        // Two columns and six rows, all at preferred size. Constraints below are written as
        // "column,row", so the suppress boxes sit in column 1 beside the Save button they affect.
        double[][] size = {{TableLayout.PREFERRED, TableLayout.PREFERRED}, //columns
                {TableLayout.PREFERRED, TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED}}; //rows


        TableLayout formLayout = new TableLayout(size);
        formLayout.setVGap(5);
        formLayout.setHGap(5);
        JPanel formPanel = new JPanel(formLayout);
        formPanel.add(validateButton, "0,0");
        formPanel.add(saveButton, "0,1");
        formPanel.add(WindowUtils.wrapLeft(suppressNewNodeName, 5, suppressNodesetName, 5, suppressNoOp), "1,1");
        formPanel.add(saveAsMetaMatrixButton, "0,2");
        formPanel.add(saveEdgesButton, "0,3");
        formPanel.add(saveNodeTypesButton, "0,4");
        formPanel.add(saveResolveLaterButton, "0,5");

        add(formPanel, BorderLayout.NORTH);
    }

    /**
     * Shows Success or Failure depending on isValidated; an exception from the validator is shown
     * as a separate error message and printed.
     */
    protected void validation() {
        ChangeList changelist = dialog.getChangelist();
        ChangeListValidator changelistValidator = dialog.getChangelistValidator();
        try {
            if (changelistValidator.isValidated(changelist)) {
                JOptionPane.showMessageDialog(SavePanel.this, "<html>The changelist is validated.", "Success", JOptionPane.INFORMATION_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(SavePanel.this, "<html>The changelist is not validated.", "Failure", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(SavePanel.this, "<html>There was an error validating the changelist.<br>" + ex.getMessage(), "Validation Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }


    protected void saveManuallyRemovedVisualizerEdges() {
        File outfile = dialog.promptForSaveFile();
        if (outfile != null) {
            // The header row is written first, and the same array is then overwritten for each
            // edge, six fields per row: the source node's id, nodeset type and nodeset id, then
            // the same three for the target.
            String[] strings = new String[]{"Source Node Name", "Source Nodeset Class", "Source Nodeset Name", "Target Node Name", "Target Nodeset Type", "Target Nodeset Name"};
            CSVWriter csvWriter = null;
            try {
                csvWriter = new CSVWriter(new FileWriter(outfile));
                int ii = 0;
                csvWriter.writeNext(strings);
                // Each removed edge adds one row, so an empty collection leaves a file holding
                // only the header.
                for (Edge edge : dialog.getVisualizerRemovedEdges()) {
                    OrgNode orgNode = edge.getSourceNode();
                    strings[ii++] = orgNode.getId();
                    strings[ii++] = orgNode.getContainer().getType();
                    strings[ii++] = orgNode.getContainer().getId();
                    orgNode = edge.getTargetNode();
                    strings[ii++] = orgNode.getId();
                    strings[ii++] = orgNode.getContainer().getType();
                    strings[ii++] = orgNode.getContainer().getId();
                    csvWriter.writeNext(strings);
                    // Reset so the next edge writes again from field 0; without it, the seventh
                    // write would run past the six-slot array.
                    ii = 0;
                }
                csvWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Ensures the writer is closed even when a write throws; IO errors here are
                // printed, not shown to the user.
                try {
                    if (csvWriter != null) {
                        csvWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    protected void saveManuallyResolvedNodeTypes() {
        File outfile = dialog.promptForSaveFile();
        if (outfile != null) {
            // Four columns per row: the node's id, its nodeset type and id, and the manually
            // chosen MetaType as text. The header is written from the same array before the array
            // is reused.
            String[] strings = new String[]{"Node Name", "Nodeset Class", "Nodeset Name", "Node Type"};
            CSVWriter csvWriter = null;
            try {
                csvWriter = new CSVWriter(new FileWriter(outfile));
                int ii = 0;
                csvWriter.writeNext(strings);
                // Row order follows the map's iteration order.
                for (Map.Entry<OrgNode, AutomapConstants.MetaType> entry : dialog.getManualNodeTypeResolves().entrySet()) {
                    OrgNode orgNode = entry.getKey();
                    strings[ii++] = orgNode.getId();
                    strings[ii++] = orgNode.getContainer().getType();
                    strings[ii++] = orgNode.getContainer().getId();
                    AutomapConstants.MetaType metaType = entry.getValue();
                    strings[ii++] = metaType.toString();
                    csvWriter.writeNext(strings);
                    ii = 0;
                }
                csvWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (csvWriter != null) {
                        csvWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    protected void saveResolveLaterAsMetaMatrix() {
        File file = dialog.promptForSaveFile();
        if (file != null) {
            try {
                // The resolve-later nodes are copied into a list for toDynetML, which receives the
                // whole changelist meta-network together with these nodes and the resolve-later
                // edges.
                ArrayList nodeList = new ArrayList(dialog.getResolveLaterNodes());
                MetaMatrixWriter.toDynetML(changelist.getMetaMatrix(), file, nodeList, dialog.getResolveLaterEdges());
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(SavePanel.this, "<html>There was an error writing the file: " + file.getAbsolutePath() + "<br>" + ex.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Writes the full changelist as a DynetML meta-network; on error the target path and message
     * are shown and the stack trace is printed.
     */
    protected void saveAsMetaMatrix() {
        File file = dialog.promptForSaveFile();
        if (file != null) {
            try {
                changelist.saveToDynetml(file);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(SavePanel.this, "<html>There was an error writing the file: " + file.getAbsolutePath() + "<br>" + ex.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }
    }

    /**
     * The writer comes from the dialog and gets the three checkbox states just before writing, so
     * each save uses the boxes as they stand at that moment.
     */
    protected void save() {
        File file = dialog.promptForSaveFile();
        if (file != null) {
            try {
                ChangelistFileWriter writer = dialog.createChangelistFileWriter();
                writer.setSuppressNewNodeName(suppressNewNodeName.isSelected());
                writer.setSuppressNodesetName(suppressNodesetName.isSelected());
                writer.setSuppressNoOpNodes(suppressNoOp.isSelected());

                writer.write(changelist, file.getAbsolutePath());
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(SavePanel.this, "<html>There was an error writing the file: " + file.getAbsolutePath() + "<br>" + ex.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }
    }

}
