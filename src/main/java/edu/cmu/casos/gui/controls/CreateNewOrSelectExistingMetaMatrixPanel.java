package edu.cmu.casos.gui.controls;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The panel allows the user to create a new meta-network or select an existing
 * one.
 */
public class CreateNewOrSelectExistingMetaMatrixPanel extends WindowUtils.VerticalBoxPanel {

    /**
     * The "<html>" prefix makes the JLabel render the text as HTML, so long instructions can wrap
     * instead of being clipped on one line.
     */
    static final String INSTRUCTIONS =
            "<html>" +
            "Select a destination: a new Meta-Network, or adding to an existing Meta-Network.";
    private JLabel instructions;

    /**
     * Starts empty, so a panel built with the no-argument constructor begins with "Add to the
     * existing" disabled. populateControls replaces this with the caller's own list rather than a
     * copy.
     */
    private List<MetaMatrix> metaMatrixList = new ArrayList<MetaMatrix>();

    private JRadioButton createNewButton;
    private JTextField createNewId;

    private JRadioButton useExistingButton;
    private JComboBox<MetaMatrix> useExistingIds;

    /**
     * Constructor. Constructs the GUI.
     */
    public CreateNewOrSelectExistingMetaMatrixPanel() {
        createControls();
        layoutControls();
    }

    /**
     * This constructor, given an existing list of meta-networks, will
     * disable selecting an existing meta-network if the list is empty.
     *
     * @param metaMatrixList the list of existing meta-networks
     */
    public CreateNewOrSelectExistingMetaMatrixPanel(List<MetaMatrix> metaMatrixList) {
        // this() must run first: populateControls fills the combo box and enables the radio
        // button, and both are created by createControls.
        this();
        populateControls(metaMatrixList);
    }

    /**
     * Checks if control state is valid. "Create New" must have a valid name defined. "Select existing"
     * must have a valid selection.
     *
     * @return if control state is valid
     */
    public boolean validateControlState() {
        // The check follows whichever radio button is selected. Only one can be selected, since
        // both are in the same button group.
        if(isUseExistingMetaMatrix() && getSelectedExistingMetaMatrix() == null) {
            JOptionPane.showMessageDialog(this,
                                           "Please select an existing meta-network.",
                                           "No Meta-Network Selected", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if(isCreateNewMetaMatrix() && StringUtils.isEmpty(getCreateNewId())) {
            JOptionPane.showMessageDialog(this,
                                           "Please specify a new meta-network name.",
                                           "No Meta-Network Name", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Clears the existing meta-network list.
     */
    public void reset() {
        // Because populateControls keeps the caller's list itself, this also empties that caller's
        // list. The combo box items and the enabled state are left as they are.
        metaMatrixList.clear();
    }

    /**
     * Adds a listener to fire when the create new option is selected.
     * @param listener the event listener to add, react when the create new is selected
     */
    public void addCreateNewActionListener(ActionListener listener) {
        createNewButton.addActionListener(listener);
    }

    /**
     * Adds a listener to fire when the use existing option is selected.
     * @param listener the event listener to add, react when the use existing is selected
     */
    public void addUseExistingButtonActionListener(ActionListener listener) {
        useExistingButton.addActionListener(listener);
    }

    /**
     * Adds a listener to fire when the use existing ID combo box selection has changed.
     * @param listener the event listener to add, react when the selection changes
     */
    public void addUseExistingActionListener(ActionListener listener) {
        useExistingIds.addActionListener(listener);
    }

    /**
     * Sets the instructions to the value given in text.
     * @param text the instructions to display
     */
    public void setInstructions(String text) {
        instructions.setText(text);
    }

    /**
     * Checks if the Create New option is selected.
     * @return if the Create New option is selected
     */
    public boolean isCreateNewMetaMatrix() {
        return createNewButton.isSelected();
    }

    /**
     * Checks if the Selecting an existing Meta-Network option is selected.
     * @return if Selecting an existing Meta-Network option is selected
     */
    public boolean isUseExistingMetaMatrix() {
        return useExistingButton.isSelected();
    }

    /**
     * Makes the meta-matrix the selected item in the existing combo box.
     * @param metaMatrix the meta-matrix to make selected
     */
    public void setSelectedExistingMetaMatrix(MetaMatrix metaMatrix) {
        useExistingIds.setSelectedItem(metaMatrix);
    }

    /**
     * Gets the selected meta-matrix from the existing combo box.
     * @return the selected meta-matrix from the existing combo box
     */
    public MetaMatrix getSelectedExistingMetaMatrix() {
        // Returns null while "Create New" is selected, even if the combo box still holds an item,
        // so callers can't act on a stale selection.
        return isCreateNewMetaMatrix() ? null : (MetaMatrix)useExistingIds.getSelectedItem();
    }

    /**
     * Gets the text defined in the "Create New" ID text field.
     * @return the text defined in the "Create New" ID text field
     */
    public String getCreateNewId() {
        return createNewId.getText();
    }

    /**
     * Sets the text in the "Create New" ID text field to the
     * value given in text.
     * @param text the text to set the create new ID text field to
     */
    public void setCreateNewId(String text) {
        createNewId.setText(text);
    }

    private void createControls() {
        instructions = new JLabel(INSTRUCTIONS);

        // "Create New" starts selected, with a default name, so a valid state exists before any
        // existing meta-network is offered.
        createNewButton = new JRadioButton("Create a new meta-network with name:", true);
        createNewId = new JTextField("Meta Network");

        useExistingButton = new JRadioButton("Add to the existing meta-network:", false);
        useExistingIds = new JComboBox<MetaMatrix>();

        // Grouping the two radio buttons makes them mutually exclusive.
        WindowUtils.createButtonGroup(createNewButton, useExistingButton);
        ButtonTriggerEnable.Create(createNewButton, createNewId);
        ButtonTriggerEnable.Create(useExistingButton, useExistingIds);
    }

    private void layoutControls() {
        alignLeft(instructions);
        strut(5);

        WindowUtils.VerticalFormPanel metaNetworkPanel = new WindowUtils.VerticalFormPanel(0, 5, -2.0, -1.0);
        metaNetworkPanel.addRow(createNewButton, createNewId);
        metaNetworkPanel.addRow(useExistingButton, useExistingIds);
        alignLeft(metaNetworkPanel);

        // Starts disabled to match the default "Create New" choice.
        useExistingIds.setEnabled(false);
        // Nothing can be chosen from an empty list, so the option is turned off.
        useExistingButton.setEnabled(metaMatrixList.size() > 0);
    }

    /**
     * Sets the list of existing meta-networks to the list given in
     * metaMatrixList.
     * @param metaMatrixList the list of existing meta-networks
     */
    public void populateControls(List<MetaMatrix> metaMatrixList) {
        this.metaMatrixList = metaMatrixList;

        // The selection is captured before the combo box is repopulated. It is restored only if it
        // still appears in the new list. It is non-null only while "use existing" is selected,
        // because the getter returns null otherwise.
        MetaMatrix selectedMM = getSelectedExistingMetaMatrix();
        ComboBoxUtils.populate(useExistingIds, metaMatrixList);

        if (selectedMM != null && metaMatrixList.contains(selectedMM)) {
            useExistingIds.setSelectedItem(selectedMM);
        }

        // Re-evaluated on every populate, so an empty list disables the option again.
        useExistingButton.setEnabled(this.metaMatrixList.size() > 0);
    }
}
