/*
 * Panel for choosing where nodes come from: a radio pair picks either an existing nodeset from a
 * combo box or a new one described by a NewNodesetControl. The two buttons share a ButtonGroup,
 * and the new-nodeset fields are enabled only while the "Create" button is selected. Callers
 * populate the combo from a meta-matrix, then call getOrCreateNodeset to get the nodeset for the
 * current choice. When no nodesets exist, the panel falls back to the create option.
 */
package edu.cmu.casos.ora.gui.mainview.graphgeneration.random;

import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeListener;

public class NewOrExistingNodesetControl extends WindowUtils.VerticalBoxPanel {

    protected ButtonLabeledComponent<JRadioButton, JComboBox<Nodeset>> existingComponent;
    protected JRadioButton existingButton;
    protected JComboBox<Nodeset> existingNodesetCombobox;

    protected boolean showSpinner;

    protected JRadioButton newButton;
    protected NewNodesetControl newNodesetControl;

    public NewOrExistingNodesetControl() {
        this(true);
    }

    /**
     * showSpinner must be set before createControls, which passes it on to the NewNodesetControl.
     */
    public NewOrExistingNodesetControl(boolean showSpinner) {
        this.showSpinner = showSpinner;
        createControls();
        layoutControls();
    }

    /**
     * Only the existing-nodeset combo box is reset; the new-nodeset id, type and size keep their
     * values.
     */
    public void reset() {
        ComboBoxUtils.reset(existingNodesetCombobox);
    }

    /**
     * The same listener fires for both radio buttons and for any combo selection, and it always
     * passes a null event, so the listener must not read its argument.
     */
    public void addChangeListener(final ChangeListener changeListener) {
        ActionListener buttonListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                changeListener.stateChanged(null);
            }
        };
        existingButton.addActionListener(buttonListener);
        existingNodesetCombobox.addActionListener(buttonListener);
        newButton.addActionListener(buttonListener);
    }

    protected void createControls() {
        // The panel starts on "create new", with the existing option disabled until populate finds
        // nodesets.
        existingButton = new JRadioButton("Existing:", false);
        existingNodesetCombobox = new JComboBox<>();
        existingComponent = new ButtonLabeledComponent<>(existingButton, existingNodesetCombobox);
        existingComponent.setEnabled(false);

        newButton = new JRadioButton("Create the nodeset:", true);
        newNodesetControl = new NewNodesetControl(showSpinner);
    }

    protected void layoutControls() {
        add(WindowUtils.wrapLeft(existingComponent));
        strut(3);
        alignLeft(newButton);
        indentLeft(newNodesetControl, 25);

        ButtonGroup existingNewRadioGroup = new ButtonGroup();
        existingNewRadioGroup.add(existingButton);
        existingNewRadioGroup.add(newButton);

        // Links the enabled state of the new-nodeset fields to newButton, and enables them now to
        // match its initial selection.
        ButtonTriggerEnable enableAssociatedComponents = new ButtonTriggerEnable(newButton);
        enableAssociatedComponents.addReceiver(newNodesetControl);
        enableAssociatedComponents.enableReceivers(true);
    }

    public void populate(MetaMatrix metaMatrix) {
        // With at least one nodeset, the existing option is enabled and selected; with none, it is
        // disabled and "create new" is selected.
        int nodesetCount = ComboBoxUtils.populateAndEnable(existingNodesetCombobox, metaMatrix.getNodesets());
        existingComponent.setEnabled(nodesetCount > 0);
        (nodesetCount > 0 ? existingButton : newButton).setSelected(true);
    }

    /**
     * Disabling the existing option also selects "create new", so the radio group never stays on
     * an option that is unavailable.
     */
    public void setChooseExistingEnabled(boolean enabled) {
        existingComponent.setEnabled(enabled);
        newButton.setSelected(!enabled);
    }

    // Access selected stuff

    public boolean isExisting() {
        return existingComponent.isSelected();
    }

    public boolean isCreateNew() {
        return !isExisting();
    }

    public Nodeset getExistingNodeset() {
        // Returns null when nothing is selected in the combo box.
        return (Nodeset)existingNodesetCombobox.getSelectedItem();
    }

    public NodesetInfo getNewNodesetInfo() {
        return new NodesetInfo(newNodesetControl.getId(), newNodesetControl.getNodesetType());
    }

    public int getNewNodesetSize() {
        return newNodesetControl.getNumberOfNodes();
    }

    public AbstractButton getNewButton() {
        return newButton;
    }

    public NewNodesetControl getNewNodesetControl() {
        return newNodesetControl;
    }

    public AbstractButton getExistingButton() {
        return existingButton;
    }
    public JComboBox<Nodeset> getExistingComboBox() {
        return existingNodesetCombobox;
    }

    public void setNewNodesetType(NodesetType type) {
        newNodesetControl.setType(type);
    }

    public void setNewNodesetId(String id) {
        newNodesetControl.setId(id);
    }

    /**
     * A new nodeset is resolved through NodesetInfo.getOrCreate, using the id and type from the
     * new-nodeset control. An existing one is the combo selection, which may be null.
     */
    public Nodeset getOrCreateNodeset(MetaMatrix metaMatrix) {
        Nodeset nodeset = null;
        if (isCreateNew()) {
            nodeset = getNewNodesetInfo().getOrCreate(metaMatrix);
        } else {
            nodeset = getExistingNodeset();
        }

        return nodeset;
    }
}
