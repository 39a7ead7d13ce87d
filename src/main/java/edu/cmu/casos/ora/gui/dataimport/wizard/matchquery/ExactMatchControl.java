/*
 * Lays out a vertical box holding a checkbox list of table columns. initialize loads the columns
 * into the list, and createEqualsPredicates makes one EqualsPredicate for each checked column,
 * using the column header's ordinal as the row index to compare.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.matchquery;

import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class ExactMatchControl extends Box {
    CheckboxItemSelector<TableColumn> attributeSelector;

    /**
     * Controls are created before layout, because layout adds the selector to the box.
     */
    ExactMatchControl() {
        super(BoxLayout.Y_AXIS);
        createControls();
        layoutControls();
    }

    public void initialize(List<TableColumn> attributes) {
        // A null list leaves the selector as it was.
        if (attributes!=null) {
            attributeSelector.initialize(attributes);
        }
    }

    public List<EqualsPredicate> createEqualsPredicates() {
        List<EqualsPredicate> preds = new ArrayList<EqualsPredicate>();
        for (TableColumn sel : getSelected()) {
            // The header ordinal is the index that the predicate reads from each row array.
            preds.add(new EqualsPredicate(sel.getHeader().getOrdinal()));
        }
        return preds;
    }

    private List<TableColumn> getSelected() {
        return attributeSelector.getSelectedItems();
    }

    private void createControls() {
        attributeSelector = new CheckboxItemSelector<TableColumn>(BorderLayout.EAST);
    }

    private void layoutControls() {
        add(attributeSelector);
    }
}
