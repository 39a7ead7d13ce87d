/*
 * String tab of the attribute transform panel: the user picks a string operation and fills in its
 * inputs, and the choices are handed back as PropertyTransformParameters. lazyInitialize must run
 * before populate, because populate calls into the input panel that lazyInitialize creates.
 * populate collects the node ID identity plus each non-numerical attribute of the Nodeset. Both
 * populate and every change of operation rebuild the input panel from that shared list.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetNodeModel;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class StringOperationPanel extends AbstractOperationPanel {
    private JComboBox<StringController.StringOperation> operationSelector;
    private StringOperationInputPanel inputPanel;
    /**
     * The same list object is handed to the input panel; populate clears and refills it in place.
     */
    private List<IPropertyIdentity> propertyIdentities = new ArrayList<IPropertyIdentity>();

    public StringOperationPanel(PropertyTransformPanel parent) {
        super(parent);
    }

    @Override
    public void lazyInitialize() {
        operationSelector = new JComboBox<StringController.StringOperation>();
        ComboBoxUtils.populate(operationSelector, StringController.StringOperation.values());

        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft("Operation:");
        panel.strut(5);
        panel.alignLeft(operationSelector);
        add(panel, BorderLayout.NORTH);

        inputPanel = new StringOperationInputPanel();
        add(inputPanel, BorderLayout.CENTER);

        // A combo box fires one event for the item leaving the selection and one for the item
        // entering it. Acting only on SELECTED rebuilds the input panel once per change.
        operationSelector.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    operationSelected();
                }
            }
        });
    }

    protected void operationSelected() {
        inputPanel.initialize(propertyIdentities, getSelectedStringOperation());
        validate();
        repaint();
    }

    @Override
    public boolean populate(Nodeset matrix) {
        // For a null matrix the list stays empty and populate returns false. Otherwise ENTITY_ID
        // is always added, so the result is true even when the Nodeset has no text attributes.
        propertyIdentities.clear();
        if (matrix != null) {
            propertyIdentities.add(KeySetNodeModel.ENTITY_ID);
            // The identities come back as a raw collection and are cast through Collection to get
            // typed elements; numerical ones are left out.
            for (IPropertyIdentity property: (Collection<IPropertyIdentity>) (Collection) matrix.getNodeProperties().getPropertyIdentities()) {
                if (!property.getType().isNumerical()) {
                    propertyIdentities.add(property);
                }
            }
        }

        inputPanel.initialize(propertyIdentities, getSelectedStringOperation());
        return propertyIdentities.size() > 0;
    }

    /**
     * Accepts every control state, so no input is rejected at this level.
     */
    public boolean validateControlState(JComponent c) {
        return true;
    }

    public StringController.StringOperation getSelectedStringOperation() {
        return (StringController.StringOperation) operationSelector.getSelectedItem();
    }

    public InputIdentities getSelectedPropertyIdentities() {
        return inputPanel.getSelectedIdentities();
    }

    public StringController.SplitPart getSplitPart() {
        return inputPanel.getSplitPart();
    }

    public String getDelimiter() {
        return inputPanel.getDelimiter();
    }

    @Override
    public PropertyTransformParameters getTransformParameters() {
        // Every string field is filled from the current controls whatever the operation, so split
        // part and delimiter are set even for operations that do not read them.
        PropertyTransformParameters p = new PropertyTransformParameters(PropertyTransformOperation.STRING, getOutputPropertyIdentity());

        p.stringOperation = getSelectedStringOperation();
        p.inputIdentities = getSelectedPropertyIdentities();
        p.stringDelimiter = getDelimiter();
        p.stringSplitPart = getSplitPart();

        return p;
    }
}
