/*
 * Save tab of the changelist dialog: a column of buttons that export the changelist or its
 * resolution records, plus a validation check. Each export first asks dialog.promptForSaveFile and
 * returns quietly when that gives null. The changelist-file, meta-network and thesaurus exports
 * report failures in an error dialog. The two CSV exports, of visualizer-removed edges and
 * manually resolved node types, only print the stack trace. The three checkboxes matter only to
 * the changelist-file export, where they become the writer's suppression flags.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.opencsv.CSVWriter;

import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.ChangelistFileWriter;
import edu.cmu.casos.automap.thesaurus.ThesaurusFileWriter;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SavePanel extends JPanel {
   private final ChangelistDialog dialog;
   /**
    * Taken once at construction; save, saveAsMetaMatrix and saveAsThesaurus write this reference,
    * while validation asks the dialog for its changelist again.
    */
   private final ChangeList changelist;
   private JButton validateButton;
   private JButton saveButton;
   private JButton saveAsMetaMatrixButton;
   private JButton saveAsThesaurusButton;
   private JCheckBox suppressNewNodeName = new JCheckBox("Suppress 'Node ID'", false);
   /**
    * Nodeset IDs are suppressed by default; node IDs and no-op lines are written unless their
    * boxes are ticked.
    */
   private JCheckBox suppressNodesetName = new JCheckBox("Suppress 'Nodeset ID'", true);
   private JCheckBox suppressNoOp = new JCheckBox("Suppress No Operation Lines", false);

   SavePanel(ChangelistDialog dialog) {
      super(new BorderLayout(5, 5));
      this.dialog = dialog;
      this.changelist = dialog.getChangelist();
      createControls();
   }

   public void createControls() {
      // Validation button
      validateButton = new JButton("Do a Final Validation");
      validateButton.setToolTipText("<html>Run a final validation before saving.");
      validateButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            validation();
         }
      });
      // Save As Changelist File
      saveButton = new JButton("Save As Changelist File");
      saveButton.setToolTipText("<html>Save the changelist into a changelist file format.");
      saveButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            save();
         }
      });
      saveAsMetaMatrixButton = new JButton("Save As Changelist Meta-Network");
      saveAsMetaMatrixButton.setToolTipText("<html>Save the changelist into a meta-matrix file format.");
      saveAsMetaMatrixButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            saveAsMetaMatrix();
         }
      });
      saveAsThesaurusButton = new JButton("Save As Automap Thesaurus");
      saveAsThesaurusButton.setToolTipText("<html>Save the changelist into the 4-column (conceptFrom, conceptTo, metaOntology, metaType)" +
            "<br>thesaurus CSV format.");
      saveAsThesaurusButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            saveAsThesaurus();
         }
      });
      JButton manuallyRemovedEdgesButton = new JButton("Save Manually Removed Edges");
      manuallyRemovedEdgesButton.setToolTipText("<html>Save the list of edges manually removed during resolution in the visualizer.");
      manuallyRemovedEdgesButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            saveManuallyRemovedVisualizerEdges();
         }
      });
      JButton manuallyResolvedTypesButton = new JButton("Save Manually Resolved Node Types");
      manuallyResolvedTypesButton.setToolTipText("<html>Save the list of sink nodes manually resolved for node type.");
      manuallyResolvedTypesButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            saveManuallyResolvedNodeTypes();
         }
      });

      JButton resolveLaterButton = new JButton("Save Resolve Later Nodes As Meta-Network");
      resolveLaterButton.setToolTipText("<html>Save the changelist meta-network of nodes and links marked as resolve later.");
      resolveLaterButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            saveResolveLaterAsMetaMatrix();
         }
      });

      // Two columns and seven rows, all sized to their preferred size. Buttons take column 0, rows
      // 0 to 6. Constraint strings are "column,row", so "1,1" places the checkbox strip beside the
      // save button.
      double[][] layout = new double[][] {
            {TableLayout.PREFERRED, TableLayout.PREFERRED}, // Columns
            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                  TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED} // Rows
      };
      TableLayout tableLayout = new TableLayout(layout);
      tableLayout.setVGap(5);
      tableLayout.setHGap(5);
      JPanel buttonPanel = new JPanel(tableLayout);

      buttonPanel.add(validateButton, "0,0");
      buttonPanel.add(saveButton, "0,1");
      buttonPanel.add(WindowUtils.wrapLeft(suppressNewNodeName, 5, suppressNodesetName, 5, suppressNoOp), "1,1");
      buttonPanel.add(saveAsMetaMatrixButton, "0,2");
      buttonPanel.add(saveAsThesaurusButton, "0,3");
      buttonPanel.add(manuallyRemovedEdgesButton, "0,4");
      buttonPanel.add(manuallyResolvedTypesButton, "0,5");
      buttonPanel.add(resolveLaterButton, "0,6");

      add(buttonPanel, BorderLayout.NORTH);
   }

   protected void validation() {
      ChangeList changeList = dialog.getChangelist();
      ChangeListValidator validator = dialog.getChangelistValidator();
      try {
         // Three outcomes: validated, not validated (both shown in a message dialog), or an
         // exception, which is reported as a validation error and also printed.
         if (validator.isValidated(changeList)) {
            JOptionPane.showMessageDialog(SavePanel.this, "<html>The changelist is validated.",
                  "Success", JOptionPane.INFORMATION_MESSAGE);
         } else {
            JOptionPane.showMessageDialog(SavePanel.this, "<html>The changelist is not validated.",
                  "Failure", JOptionPane.ERROR_MESSAGE);
         }
      } catch (Exception e1) {
         JOptionPane.showMessageDialog(SavePanel.this, "<html>There was an error validating the changelist.<br>" + e1.getMessage(),
               "Validation Error", JOptionPane.ERROR_MESSAGE);
         e1.printStackTrace();
      }
   }

   protected void saveManuallyRemovedVisualizerEdges() {
      File file = dialog.promptForSaveFile();
      if (file == null) {
         return;
      }
      // The array holds the header first and is then overwritten for each record. Reusing it is
      // safe because writeNext formats the row at the moment it is called.
      final String[] row = {"Source Node ID", "Source Nodeset Class", "Source Nodeset ID", "Target Node ID", "Target Nodeset Class", "Target Nodeset ID"};
      CSVWriter writer = null;
      try {
         writer = new CSVWriter(new FileWriter(file));
         writer.writeNext(row);
         // One row per removed edge: the source node's id, its container's type and id, then the
         // same three values for the target node.
         for (Edge edge : dialog.getVisualizerRemovedEdges()) {
            OrgNode sourceNode = edge.getSourceNode();
            row[0] = sourceNode.getId();
            row[1] = sourceNode.getContainer().getType();
            row[2] = sourceNode.getContainer().getId();
            OrgNode targetNode = edge.getTargetNode();
            row[3] = targetNode.getId();
            row[4] = targetNode.getContainer().getType();
            row[5] = targetNode.getContainer().getId();
            writer.writeNext(row);
         }
         writer.close();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if (writer != null) {
            try {
               writer.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
   }

   protected void saveManuallyResolvedNodeTypes() {
      File file = dialog.promptForSaveFile();
      if (file == null) {
         return;
      }
      final String[] row = {"Node ID", "Nodeset Class", "Nodeset ID", "Node Type"};
      CSVWriter writer = null;
      try {
         writer = new CSVWriter(new FileWriter(file));
         writer.writeNext(row);
         // Rows follow this map's iteration order. The node type column is the MetaType's toString
         // text.
         Map<OrgNode, AutomapConstants.MetaType> manualNodeTypeResolves = dialog.getManualNodeTypeResolves();
         for (Map.Entry<OrgNode, AutomapConstants.MetaType> entry : manualNodeTypeResolves.entrySet()) {
            OrgNode node = entry.getKey();
            row[0] = node.getId();
            row[1] = node.getContainer().getType();
            row[2] = node.getContainer().getId();
            row[3] = entry.getValue().toString();
            writer.writeNext(row);
         }
         writer.close();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if (writer != null) {
            try {
               writer.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
   }

   protected void saveResolveLaterAsMetaMatrix() {
      File file = dialog.promptForSaveFile();
      if (file == null) {
         return;
      }
      try {
         List<OrgNode> resolveLaterNodes = new ArrayList<OrgNode>(dialog.getResolveLaterNodes());
      } catch (Exception e) {
         JOptionPane.showMessageDialog(this,
               "<html>There was an error writing the file: " + file.getAbsolutePath() + "<br>" + e.getMessage(),
               "Save Error", JOptionPane.ERROR_MESSAGE);
         e.printStackTrace();
      }
   }

   protected void saveAsMetaMatrix() {
      File file = dialog.promptForSaveFile();
      if (file == null) {
         return;
      }
      try {
         // The whole changelist is written as DyNetML to the chosen path; failures are shown with
         // the absolute path and the exception message.
         changelist.saveToDynetml(file);
      } catch (Exception e) {
         JOptionPane.showMessageDialog(this,
               "<html>There was an error writing the file: " + file.getAbsolutePath() + "<br>" + e.getMessage(),
               "Save Error", JOptionPane.ERROR_MESSAGE);
         e.printStackTrace();
      }
   }

   protected void saveAsThesaurus() {
      File file = dialog.promptForSaveFile();
      if (file == null) {
         return;
      }
      try {
         // A fresh writer is made for each save and writes the 4-column thesaurus CSV described in
         // the button tooltip.
         ThesaurusFileWriter thesaurusFileWriter = new ThesaurusFileWriter();
         thesaurusFileWriter.write(changelist, file.getAbsolutePath());
      } catch (Exception e) {
         JOptionPane.showMessageDialog(this,
               "<html>There was an error writing the file: " + file.getAbsolutePath() + "<br>" + e.getMessage(),
               "Save Error", JOptionPane.ERROR_MESSAGE);
         e.printStackTrace();
      }
   }

   protected void save() {
      // Get output file.
      File file = dialog.promptForSaveFile();
      if (file == null) {
         return;
      }
      try {
         // The writer comes from the dialog, and the three suppression flags must be set from the
         // checkboxes before write, because they are read at save time rather than kept in sync.
         ChangelistFileWriter writer = dialog.createChangelistFileWriter();
         writer.setSuppressNewNodeId(suppressNewNodeName.isSelected());
         writer.setSuppressNodesetId(suppressNodesetName.isSelected());
         writer.setSuppressNoOpNodes(suppressNoOp.isSelected());
         writer.write(changelist, file.getAbsolutePath());
      } catch (Exception e) {
         JOptionPane.showMessageDialog(this,
               "<html>There was an error writing the file: " + file.getAbsolutePath() + "<br>" + e.getMessage(),
               "Save Error", JOptionPane.ERROR_MESSAGE);
         e.printStackTrace();
      }
   }
}
