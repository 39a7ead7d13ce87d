/*
 * Shows an attribute ID combobox and, optionally, a value combobox, filled from the node
 * attributes of meta matrices. populateControls scans the nodesets accepted by useNodeset in the
 * leading meta matrices and collects attribute names, only categorical ones when categoricalOnly
 * is set. It then sorts them and puts them behind a placeholder entry. Choosing a real ID fires
 * the item listener, which fills the value combobox with the sorted, distinct, non-blank values
 * that nodes hold for that attribute. getId and getValue return an empty string until a real
 * attribute is chosen and the value combobox is enabled.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.PropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * Component that displays comboboxes to let the user select a custom attribute set.
 *
 */
public class AttributeComponent extends JComponent implements ItemListener {

    private static final String SELECT_ID = "<Select an attribute...>";
    // this component needs to show a consistent set of attribute IDs and values.
    // so it only uses attributes or values that are in the first several meta matrices.
    private static final int META_MATRIX_SERIES_CUTOFF = 3;
    /**
     * Kept from the last populateControls call so populateValue can rescan the same matrices; it
     * is null until that first call.
     */
    private Iterable<MetaMatrix> metaMatrices;
    private JComboBox idCombo;
    private LabeledComponent<JComboBox> idControl;
    private JComboBox valueCombo;
    private LabeledComponent<JComboBox> valueControl;
    /**
     * Read only during the populateControls scan, so it must be set before that call to take
     * effect.
     */
    private boolean categoricalOnly = false;
    // valid inputs are used from nodesets whose ID is in nodesetIds; an empty list means all nodesets.
    private List<String> nodesetIds = new ArrayList<String>();
    private boolean displayValueCombobox = true;

    public AttributeComponent() {
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.setEtchedBorder();

        this.idCombo = new JComboBox();
        this.idCombo.addItemListener(this);
        this.idControl = new LabeledComponent<JComboBox>("ID:", this.idCombo);

        this.valueCombo = new JComboBox();
        this.valueControl = new LabeledComponent<JComboBox>("Value:", this.valueCombo);

        this.layoutControls();
    }

    /**
     * Rebuilds the children from scratch, so it can run again whenever the value combobox is shown
     * or hidden.
     */
    private void layoutControls() {
        this.removeAll();
        this.add(WindowUtils.alignLeft(this.idControl));

        if (this.isDisplayValueCombobox()) {
            this.add(Box.createHorizontalStrut(5));
            this.add(WindowUtils.alignLeft(this.valueControl));
        }
    }

    public JComboBox getIdControl() {
        return this.idCombo;
    }

    public JComboBox getValueControl() {
        return this.valueCombo;
    }

    /**
     * Get whether this control should only allow the user to select from categorical attributes. By default,
     * the control will display all attributes.
     *
     */
    public boolean isCategoricalOnly() {
        return categoricalOnly;
    }

    /**
     * Set whether this control should only allow the user to select from categorical attributes. By default,
     * the control will display all attributes.
     *
     */
    public void setCategoricalOnly(boolean categoricalOnly) {
        this.categoricalOnly = categoricalOnly;
    }

    public void setEtchedBorder() {
        this.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    }

    public void setEmptyBorder(int size) {
        this.setBorder(new EmptyBorder(size, size, size, size));
    }

    public boolean isDisplayValueCombobox() {
        return displayValueCombobox;
    }

    public void setDisplayValueCombobox(boolean displayValueCombobox) {
        this.displayValueCombobox = displayValueCombobox;

        this.layoutControls();
    }

    // Sets the nodeset IDs to use as input meta data to this component.
    public void setNodesetIds(List<String> nodesetIds) {
        // Keeps the caller's list object itself rather than a copy of it.
        this.nodesetIds = nodesetIds;
    }

    // Uses all nodesets as input meta data to this component.
    public void setAllNodesetIds() {
        // Clears the list in place, so a list earlier passed to setNodesetIds is emptied as well.
        this.nodesetIds.clear();
    }

    public void setLabel(String label) {
        this.idControl.getLabel().setText(label);
    }

    public void setSelectedId(String selectedId) {
        // A new item that is in the list fires the item listener, so a real ID fills the value
        // combobox; an ID not in the list leaves the selection unchanged because the combobox is
        // not editable.
        this.idControl.getComponent().setSelectedItem(selectedId);
    }

    /**
     * Returns an empty string for the placeholder entry, for a disabled combobox, or when nothing
     * is selected.
     */
    public String getId() {
        String id = new String();
        if (isValidAttributeSelected()) {
            // only returns a non-empty id if a valid attribute is selected
            id = this.idCombo.getSelectedItem().toString();
        }
        return id;
    }

    /**
     * The value combobox is disabled when no attributes exist or when the placeholder ID is
     * chosen.
     */
    public String getValue() {
        String value = new String();
        if (this.valueCombo.isEnabled()) {
            // only returns a non-empty value if the combo is enabled - otherwise it might just contain
            // an error message
            Object selectedItem = this.valueCombo.getSelectedItem();
            if (selectedItem != null) {
                value = (String) selectedItem;
            }
        }
        return value;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        this.idCombo.setEnabled(enabled);
        this.valueCombo.setEnabled(enabled);
    }

    /**
     * Wraps the single meta matrix in a list so both overloads share one scan.
     */
    public void populateControls(MetaMatrix metaMatrix) {
        List<MetaMatrix> metaMatrices = new ArrayList<MetaMatrix>();
        metaMatrices.add(metaMatrix);
        this.populateControls(metaMatrices);
    }

    public void populateControls(Iterable<MetaMatrix> metaMatrices) {
        this.metaMatrices = metaMatrices;

        // The listener is detached while the old items are cleared and is reattached before the
        // new items are added.
        this.idCombo.removeItemListener(this);
        int count = 0;
        Set<String> attributes = new HashSet<String>();
        for (MetaMatrix metaMatrix : metaMatrices) {
            // Only the leading meta matrices of the series are read, bounded by
            // META_MATRIX_SERIES_CUTOFF.
            if (count++ > META_MATRIX_SERIES_CUTOFF) break;
            for (Nodeset nodeset : metaMatrix.getNodesets()) {
                if (useNodeset(nodeset)) {

                    PropertyIdentityContainer pidc = nodeset.getNodePropertyIdentityContainer();

                    // Categorical mode collects only CATEGORY_NUMBER and CATEGORY_TEXT properties,
                    // while the other mode takes every property name; the set keeps a name
                    // repeated across nodesets or matrices only once.
                    if (this.isCategoricalOnly()) {
                        attributes.addAll(pidc.getPropertyNames(IPropertyIdentity.Type.CATEGORY_NUMBER));
                        attributes.addAll(pidc.getPropertyNames(IPropertyIdentity.Type.CATEGORY_TEXT));

                    } else {
                        attributes.addAll(pidc.getPropertyNames());
                    }
                }
            }
        }

        this.idCombo.removeAllItems();
        this.valueCombo.removeAllItems();
        this.idCombo.addItemListener(this);

        // With no attributes found, both comboboxes are disabled and show only placeholder text,
        // which getId and getValue ignore because they check the enabled state.
        boolean enabled = !attributes.isEmpty();

        this.setEnabled(enabled);

        if (enabled) {
            // Sorted so the list order does not depend on HashSet iteration order.
            List<String> attributeList = new ArrayList<String>(attributes);
            Collections.sort(attributeList);

            this.idCombo.removeAllItems();
            if (attributeList.size() > 0) {
                this.idCombo.addItem(AttributeComponent.SELECT_ID);
            }

            for (String id : attributeList) {
                this.idCombo.addItem(id);
            }

            String firstId = this.idCombo.getSelectedItem().toString();
            if (firstId != null) {
                this.populateValue(firstId);
            }
        } else {
            this.idCombo.addItem("<There are no attributes>");
            this.valueCombo.addItem("<None exist>");
        }
    }

    private void populateValue(String id) {
        this.valueCombo.removeAllItems();


        int count = 0;
        Set<String> valueSet = new HashSet<String>();
        // Uses the same cutoff and nodeset filter as populateControls, so values come from the
        // same matrices as the IDs.
        for (MetaMatrix metaMatrix : metaMatrices) {
            if (count++ > META_MATRIX_SERIES_CUTOFF) break;
            for (Nodeset nodeset : metaMatrix.getNodesets()) {
                if (useNodeset(nodeset)) {
                    for (OrgNode node : nodeset.getNodeList()) {
                        String value = node.getPropertyValue(id);

                        // Null and whitespace-only values are dropped, and each distinct value is
                        // kept once; for example, nodes holding "a", "b", "a" and " " give a and
                        // b.
                        if (value != null && value.trim().length() > 0) {
                            valueSet.add(value);
                        }
                    }
                }
            }
        }

        List<String> values = new ArrayList<String>(valueSet);
        Collections.sort(values);
        for (String value : values) {
            this.valueCombo.addItem(value);
        }
    }

    /**
     * Acts only on SELECTED events from the ID combobox; the DESELECTED event for the previous
     * item is ignored, so each change fills the values once.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == this.idCombo && e.getStateChange() == ItemEvent.SELECTED) {
            if (isValidAttributeSelected()) {
                this.valueCombo.setEnabled(true);
                this.populateValue(this.getId());
            } else {
                this.valueCombo.setEnabled(false);
            }
        }
    }

    /**
     * A disabled combobox counts as no selection, and the placeholder is matched ignoring case.
     */
    private boolean isValidAttributeSelected() {
        // only return true if the ID combo has a real value selected
        if (this.idCombo.isEnabled() == false) return false;

        Object item = this.idCombo.getSelectedItem();
        if (item == null) return false;
        if (((String) item).equalsIgnoreCase(SELECT_ID)) {
            return false;
        } else return true;
    }

    /**
     * An empty nodesetIds accepts every nodeset; otherwise a nodeset is used when its ID equals
     * any listed ID ignoring case, so "agent" matches "Agent".
     */
    private boolean useNodeset(Nodeset nodeset) {
        if (this.nodesetIds.isEmpty()) return true;

        for (String nodesetId : this.nodesetIds) {
            if (nodesetId.equalsIgnoreCase(nodeset.getId())) return true;
        }
        return false;
    }
}
