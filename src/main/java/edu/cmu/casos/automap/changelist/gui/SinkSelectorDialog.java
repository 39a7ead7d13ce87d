/*
 * Modal dialog for picking or typing a sink node for the parent's changelist. populate recomputes
 * node information on the parent, lists the sink nodes in sorted order and selects the first.
 * Selecting a list entry copies that node into the TargetNodeSelector below, where it can be
 * edited. On OK, the validate listener rejects a node the validator says cannot be a sink.
 * getSelectedSinkNode then returns the validator's getOrCreateSinkNode result for the entered node
 * info. populate must run before the dialog is shown for the list to be filled.
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Dialog;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for choosing a sink node.
 */
public class SinkSelectorDialog extends OkayCancelDialog {

   private final ChangelistDialog parent;
   private final ChangeListValidator validator;
   private final JList sinkList = new JList();
   private final DefaultListModel sinkListModel = new DefaultListModel();
   private final TargetNodeSelector sinkSelector = new TargetNodeSelector();

   SinkSelectorDialog(ChangelistDialog parent) {
      super(parent, Dialog.ModalityType.APPLICATION_MODAL);
      this.parent = parent;
      this.validator = parent.getChangelistValidator();

      sinkSelector.setBorder(BorderFactory.createTitledBorder("Sink node:"));
      setTitle("Select Sink Node");
      configureList();
      super.setValidateListener(new OkayCancelDialog.ValidateListener() {
         @Override
         public boolean validate() {
            return validateCurrentSinkNode();
         }
      });

      setNorthComponent(new JLabel("<html>Choose an existing sink node from the list. " +
            "It can be used directly, or modified below. An existing non-sink node cannot be used."));
      setCenterComponent(new JScrollPane(sinkList));
      setSouthComponent(sinkSelector);
      setBounds(0, 0, 350, 500);
   }

   private void configureList() {
      sinkList.setModel(sinkListModel);
      sinkList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      sinkList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         @Override
         public void valueChanged(ListSelectionEvent e) {
            // Clearing the selection reports index -1; that case is ignored so the selector keeps
            // whatever the user typed.
            if (sinkList.getSelectedIndex() >= 0) {
               sinkSelector.initialize((OrgNode)sinkList.getSelectedValue());
            }
         }
      });
   }

   public void populate() {
      parent.computeAllNodeInfo();
      List<OrgNode> sinkNodes = parent.getAllNodeInfo().getSinkNodes();
      // Sorts in natural order, which relies on OrgNode being Comparable; the list obtained from
      // the parent's node info is reordered in place.
      sinkNodes.sort(null);
      sinkListModel.clear();
      for (OrgNode node : sinkNodes) {
         sinkListModel.addElement(node);
      }
      // With no sink nodes, nothing is selected and the selector keeps its current contents for
      // manual entry.
      if (sinkListModel.getSize() > 0) {
         sinkList.setSelectedIndex(0);
      }
   }

   protected boolean validateCurrentSinkNode() {
      ChangeList changeList = parent.getChangelist();
      // A false result keeps OK from succeeding and shows the reason; only the validator decides,
      // so a node never listed can still pass.
      if (!validator.isPotentialSinkNode(changeList, sinkSelector.getNodeInfo())) {
         JOptionPane.showMessageDialog(this,
               "<html>The node specified cannot be a sink node<br>" +
                     "because it does already exists as a non-sink node.",
               "Node Exists As Non-Sink Node", JOptionPane.ERROR_MESSAGE);
         return false;
      }
      return true;
   }

   public OrgNode getSelectedSinkNode() {
      // Called after OK; the node info is read from the selector at call time, so later edits to
      // the selector would change the result.
      return validator.getOrCreateSinkNode(parent.getChangelist(), sinkSelector.getNodeInfo());
   }
}
