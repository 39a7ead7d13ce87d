/*
 * Shows the attribute columns as a checkbox list and turns each checked column into an
 * EqualsPredicate on that column's ordinal, so two rows match only when they agree on every
 * checked column.
 */
package edu.cmu.casos.OraUI.importdatawizard.matchQuery;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;

//
// 2nd Page - Exact matching
//
public class ExactMatchControl extends Box {
    CheckboxItemSelector<Column> attributeSelector;

    ExactMatchControl() {
        super(BoxLayout.Y_AXIS);
        createControls();
        layoutControls();
    }

    public void initialize(List<Column> columnList) {
        // A null list leaves the selector's current items in place.
        if (columnList != null) {
            attributeSelector.initialize(columnList);
        }
    }

    public List<EqualsPredicate> createEqualsPredicates() {
        // With nothing checked the result is empty, and an empty predicate list matches every pair
        // of rows.
        List<EqualsPredicate> result = new ArrayList<EqualsPredicate>();
        List<Column> columnList = getSelected();
        for (Column col : columnList) {
            result.add (new EqualsPredicate(col.getHeader().getOrdinal()));
        }
        return result;
    }

    private List<Column> getSelected() {
        return attributeSelector.getSelectedItems();
    }

    private void createControls() {
        attributeSelector = new CheckboxItemSelector<Column>(BorderLayout.EAST);
    }

    private void layoutControls() {
        add(attributeSelector);
    }

}
