/*
 * Lets the user pick one attribute column, check source and target values from that column's
 * distinct non-empty cells, and turns the choice into a RangePredicate on the column's ordinal. A
 * placeholder entry heads the combo box; choosing it hides the value lists, while choosing a
 * column refills both lists from the controller, which may read the file. createRangePredicate
 * returns null while the placeholder or nothing is selected.
 */
package edu.cmu.casos.OraUI.importdatawizard.matchQuery;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;

public class RangeMatchControl extends Box {

    /**
     * Placeholder first entry of the combo box; getSelectedColumn compares the selected item's
     * text to it, ignoring case, and treats a match as no column.
     */
    private static final String SELECT_ATTRIBUTE = "Select attribute...";
    MatchQueryController controller;
    JComboBox attributeSelector;
    CheckboxItemSelector<String> sourceValueSelector;
    CheckboxItemSelector<String> targetValueSelector;

    RangeMatchControl(MatchQueryController controller) {
        super(BoxLayout.Y_AXIS);
        this.controller = controller;
        createControls();
        layoutControls();
    }

    public void initialize(List<Column> columnList) {
        // Clearing first keeps columns from an earlier visit from piling up when the page is
        // initialized again.
        attributeSelector.removeAllItems();
        if (controller.getColumnList() != null) {
            attributeSelector.addItem(SELECT_ATTRIBUTE);
            for (Column col : columnList) {
                // Column objects go in directly, so the combo box shows their toString and
                // getSelectedItem returns the Column itself for the cast in getSelectedColumn.
                attributeSelector.addItem(col);
            }
        }
    }

    public RangePredicate createRangePredicate() {
        Column column = getSelectedColumn();
        if (column == null) {
            return null;
        }
        return new RangePredicate(
                column.getHeader().getOrdinal(),
                getSourceValues(),
                getTargetValues());
    }

    private Set<String> getSourceValues() {
        List<String> selectedValues = sourceValueSelector.getSelectedItems();
        // Copying into a HashSet drops repeated selections and their order.
        return new HashSet(selectedValues);
    }

    private Set<String> getTargetValues() {
        List<String> selectedValues = targetValueSelector.getSelectedItems();
        return new HashSet(selectedValues);
    }

    private Column getSelectedColumn() {
        Object value = attributeSelector.getSelectedItem();
        if (value == null || value.toString().equalsIgnoreCase(SELECT_ATTRIBUTE)) {
            return null;
        }
        return (Column)value;
    }

    private void createControls() {
        attributeSelector = new JComboBox();
        attributeSelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                Column column = getSelectedColumn();
                if (column == null) {
                    clearValueControls();
                }
                else {
                    populateValueControls (column);
                }
                // Revalidating and repainting let the layout adjust after the value lists are
                // shown or hidden.
                validate();
                repaint();
            }
        });
        sourceValueSelector = new CheckboxItemSelector<String>(BorderLayout.SOUTH);
        targetValueSelector = new CheckboxItemSelector<String>(BorderLayout.SOUTH);
    }

    private void layoutControls() {
        add(new LabeledComponent("Select an attribute:", attributeSelector));
        add(Box.createVerticalStrut(10));

        Box hbox = Box.createHorizontalBox();
        Box box = Box.createVerticalBox();
        box.add(WindowUtils.alignLeft("<html><b>Source values:"));
        box.add (WindowUtils.alignLeft(sourceValueSelector));

        Box box2 = Box.createVerticalBox();
        box2.add(WindowUtils.alignLeft("<html><b>Target values:"));
        box2.add (WindowUtils.alignLeft(targetValueSelector));

        hbox.add (WindowUtils.alignLeft(box));
        hbox.add(Box.createHorizontalStrut(10));
        hbox.add (WindowUtils.alignLeft(box2));

        add (hbox);

    }

    void clearValueControls() {
        sourceValueSelector.setVisible(false);
        targetValueSelector.setVisible(false);
    }

    void populateValueControls(Column column) {
        Set<String> valueSet = controller.getValues(column);
        // Copies the set into a list for the selectors; the order follows the HashSet's iteration,
        // not the file.
        List<String> valueList = new ArrayList<String>();
        for (String value: valueSet) {
            valueList.add(value);
        }
        sourceValueSelector.initialize(valueList);
        // Both selectors get the same values, so any value can be a source, a target or both.
        targetValueSelector.initialize(valueList);
        sourceValueSelector.setVisible(true);
        targetValueSelector.setVisible(true);
    }

}
