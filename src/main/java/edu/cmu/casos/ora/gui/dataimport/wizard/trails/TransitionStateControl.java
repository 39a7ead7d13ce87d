/*
 * A Swing panel that gathers the settings for one state in a trail import: which table column
 * holds the state node, whether to start a new trail or extend an existing one, the target nodeset
 * class and ID, and entry and exit settings from two EntryExitSimpleControl children.
 * updateControls fills the existing-trail list and the column choices. Choosing a column copies
 * its name into the nodeset ID and new-trail fields. Choosing the existing-trail mode disables the
 * nodeset fields and fills them from that trail. getTransitionStateInfo reads the selected
 * column's ordinal with no null check, and validateControlState is the step that rejects a missing
 * column.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.trails.EgoNodesetTrail;
import edu.cmu.casos.dataimport.trails.EgoTrailsDataset;
import edu.cmu.casos.dataimport.trails.TrailStateInfo;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TransitionStateControl extends JPanel {
    private EntryExitSimpleControl entryControl;
    private EntryExitSimpleControl exitControl;

    private HeaderComboBox targetNodeIdColumn;
    private TrailModeSelector trailModeSelector;
    private JComboBox<NodesetType> targetNodesetClass;
    private JTextField targetNodesetId;
    /**
     * Kept in a field so updateControls can detach it while refilling the column combo; otherwise
     * each refill would fire autoPopulateFields and overwrite the ID fields the user typed.
     */
    private ActionListener targetNodeIdActionColumnListener;

    public TransitionStateControl() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        trailModeSelector = new TrailModeSelector();
        // Starts in the CREATE_NEW layout, which matches the mode combo's default selection
        // because CREATE_NEW is the first enum constant.
        trailModeSelector.layoutAs(TrailMode.CREATE_NEW);
        // Runs alongside the selector's own layout listener; an ItemListener fires for both the
        // deselected and the selected item, so this runs twice per change, which is harmless since
        // the update only sets state.
        trailModeSelector.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                updateBasedOnExistingTrailSelected();
            }
        });

        targetNodeIdColumn = new HeaderComboBox();
        targetNodesetClass = new JComboBox<>(NodesetType.values());
        targetNodesetId = new JTextField();

        // Defaults the class to Unknown rather than to whichever constant happens to come first.
        targetNodesetClass.setSelectedItem(NodesetType.Unknown);

        targetNodeIdActionColumnListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                autoPopulateFields();
            }
        };
        targetNodeIdColumn.addActionListener(targetNodeIdActionColumnListener);

        entryControl = new EntryExitSimpleControl(true);
        exitControl = new EntryExitSimpleControl(false);

        WindowUtils.VerticalBoxPanel top = new WindowUtils.VerticalBoxPanel();
        // Two-column form where each text row labels the control row beneath it.
        WindowUtils.VerticalFormPanel controls = new WindowUtils.VerticalFormPanel(5,5, TableLayout.PREFERRED, TableLayout.FILL);
        controls.addRow("State column:", "Choose how to record the trail:");
        controls.addRow(targetNodeIdColumn, trailModeSelector);
        controls.addRow("Select state Nodeset Class:", "State Nodeset ID");
        controls.addRow(targetNodesetClass, targetNodesetId);
        top.alignLeft(controls);

        top.strut(10);
        WindowUtils.VerticalFormPanel entryExitPanel = new WindowUtils.VerticalFormPanel(10,5, .5, .5);
        entryExitPanel.addRow(entryControl, exitControl);
        top.alignLeft(entryExitPanel);

        add(top, BorderLayout.NORTH);
    }

    /**
     * Switching back to create-new re-enables the fields but keeps any values copied from the
     * trail.
     */
    protected void updateBasedOnExistingTrailSelected() {
        final boolean useExisting = trailModeSelector.isUseExisting();

        // If we're using the existing trail, disable target state controls.
        // since all the values will come from the existing trail.
        targetNodesetClass.setEnabled(!useExisting);
        targetNodesetId.setEnabled(!useExisting);

        if (useExisting) {
            EgoNodesetTrail trail = trailModeSelector.getExistingTrail();
            // Null when the existing-trail combo is empty; the fields then stay disabled with
            // their previous values.
            if (trail != null) {
                targetNodesetClass.setSelectedItem(trail.getTargetNodeset().getNodesetType());
                targetNodesetId.setText(trail.getTargetNodeset().getId());
            }
        }        
    }

    /**
     * Either argument may be null, and that half of the refresh is then skipped.
     */
    public void updateControls(EgoTrailsDataset egoTrailsDataset, HeaderListModel headerModel) {
        if (egoTrailsDataset != null) {
            ComboBoxUtils.populate(trailModeSelector.existingTrailSelector, egoTrailsDataset.getEgoNodesetTrails());
        }
        if (headerModel != null) {
            // Detaching around the repopulate stops the combo's selection events from auto-filling
            // the ID fields.
            targetNodeIdColumn.removeActionListener(targetNodeIdActionColumnListener);
            targetNodeIdColumn.populateWithSelect(headerModel.getHeaderList());
            targetNodeIdColumn.addActionListener(targetNodeIdActionColumnListener);

            entryControl.populateHeaderModel(headerModel);
            exitControl.populateHeaderModel(headerModel);
        }
    }

    /**
     * Example: selecting a column named "Location" sets both the nodeset ID and the new trail name
     * to "Location", replacing whatever was typed there.
     */
    protected void autoPopulateFields() {
        Header selectedColumn = getTargetNodeColumn();
        if (selectedColumn != null) {
            targetNodesetId.setText(selectedColumn.getName());
            trailModeSelector.newTrailField.setText(selectedColumn.getName());
        }
    }

    public Header getTargetNodeColumn() {
        return targetNodeIdColumn.getSelectedHeader();
    }

    public String getTargetNodesetId() {
        return targetNodesetId.getText();
    }

    public NodesetType getNodesetClass() {
        return (NodesetType) targetNodesetClass.getSelectedItem();
    }

    /**
     * Checks run in order (trail mode, column, nodeset ID), and the first failure shows a dialog
     * and returns false; only a zero-length ID is rejected, so an ID made of spaces passes.
     */
    public boolean validateControlState(Component parent) {
        // Validate the trail mode (existing vs create new selected)
        if (!trailModeSelector.validateControlState(parent)) {
            return false;
        }

        // Validate the target node column is set
        if (!targetNodeIdColumn.validateControlState(parent, "Please select a state Nodeset ID column.", "No Target Nodeset ID")) {
            return false;
        }

        // Validate nodeset id
        if (getTargetNodesetId().isEmpty()) {
            targetNodesetId.requestFocusInWindow();
            JOptionPane.showMessageDialog(parent, 
                "Please select a target Nodeset ID for the state.", 
                "No Target Nodeset ID",
                JOptionPane.ERROR_MESSAGE);

            return false;
        }

        return true;
    }

    /**
     * Only one of newTrailId and existingTrail is set, depending on the mode; the other keeps
     * whatever value TrailStateInfo gives it.
     */
    public TrailStateInfo getTransitionStateInfo() {
        TrailStateInfo trailStateInfo = new TrailStateInfo();
        if (trailModeSelector.isCreateNew()) {
            trailStateInfo.newTrailId = trailModeSelector.getNewTrailId();
        } else {
            trailStateInfo.existingTrail = trailModeSelector.getExistingTrail();
        }

        trailStateInfo.targetNodeColumnIndex = getTargetNodeColumn().getOrdinal();
        trailStateInfo.targetNodesetInfo = new NodesetInfo(getTargetNodesetId(), getNodesetClass());
        trailStateInfo.entryInfo = entryControl.getEntryExitInfo();
        trailStateInfo.exitInfo = exitControl.getEntryExitInfo();

        return trailStateInfo;
    }

    /**
     * Shares one mode combo and swaps the second control below it between a text field for a new
     * trail name and a combo of existing trails.
     */
    class TrailModeSelector extends WindowUtils.VerticalBoxPanel {
        private JComboBox<TrailMode> modeSelector;
        private JTextField newTrailField;
        private JComboBox<EgoNodesetTrail> existingTrailSelector;

        TrailModeSelector() {
            super();
            modeSelector = new JComboBox<>(TrailMode.values());
            newTrailField = new JTextField(); 
            existingTrailSelector = new JComboBox<>();

            // Add listener to toggle between new trail and existing trail
            modeSelector.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    layoutAs((TrailMode) modeSelector.getSelectedItem());
                }
            });
        }

        void layoutAs(TrailMode mode) {
            // Components are removed and re-added on each switch, so revalidate and repaint are
            // needed for Swing to lay out and draw the new child.
            removeAll();

            if (mode == TrailMode.CREATE_NEW) {
                alignLeft(modeSelector, newTrailField);
            } 

            if (mode == TrailMode.EXISTING) {
                alignLeft(modeSelector, existingTrailSelector);
            }

            revalidate();
            repaint();
        }

        /**
         * Only the existing-trail mode is checked here; an empty new-trail name passes.
         */
        public boolean validateControlState(Component parent) {
            // Verify that if the user elected to use an existing trail, that they did
            // populate the existing trail selector with an actual trail.
            if (isUseExisting() && getExistingTrail() == null) {
                JOptionPane.showMessageDialog(parent, 
                    "<html>There is no existing trail to extend.<br>Please create a new trail.", "No Trail To Extend",
                    JOptionPane.ERROR_MESSAGE);

                return false;
            }

            return true;
        }

        public void addItemListener(ItemListener listener) {
            modeSelector.addItemListener(listener);
        }

        public boolean isCreateNew() {
            return modeSelector.getSelectedItem() == TrailMode.CREATE_NEW;
        }

        public boolean isUseExisting() {
            return modeSelector.getSelectedItem() == TrailMode.EXISTING;
        }

        public String getNewTrailId() {
            return newTrailField.getText();
        }

        public EgoNodesetTrail getExistingTrail() {
            return (EgoNodesetTrail) existingTrailSelector.getSelectedItem();
        }
    }

    /**
     * toString returns the label, so the mode combo displays the descriptive text rather than the
     * constant name.
     */
    enum TrailMode {
        CREATE_NEW("Create a new trail:"),
        EXISTING("Add to an existing trail:");

        String label;

        TrailMode(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
