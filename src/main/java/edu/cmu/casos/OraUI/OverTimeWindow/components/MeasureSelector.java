/*
 * Lets the user pick a computed measure in two steps: one combo box lists distinct measure names,
 * and the other lists the inputs (graph ids, nodeset ids, parameters) of every item that shares
 * the chosen id. Choosing an id refills the input combo, and choosing an input notifies the
 * registered ChangeListeners. Each combo's listener is detached while it is refilled and
 * reattached before index 0 is selected, so listeners react to the first entry and not to the
 * items added during the refill.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.components;

import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.Utils.controls.FilterComboBox;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Selector of measures + inputs
 * Fires an event when selection has changed
 */
public class MeasureSelector extends JPanel {
    public enum Layout {HORIZONTAL, VERTICAL}

    private final FilterComboBox<IdItem> idSelector;  // Choices of ids
    private final JLabel idLabel;
    private final JComboBox inputSelector; // Choices of inputs associated to selected id
    private final JLabel inputLabel;

    /**
     * This stays null until initialize or clear runs, and getMeasureCount needs it to be set.
     */
    private Collection<MeasureListModel.ListItem> measures;

    private final OraMeasuresModel oraMeasuresModel;

    public MeasureSelector(OraMeasuresModel oraMeasuresModel) {
        // Uses the vertical layout when no layout is given.
        this(oraMeasuresModel, Layout.VERTICAL);
    }

    public MeasureSelector(OraMeasuresModel oraMeasuresModel, Layout layout) {
        idSelector = new FilterComboBox<IdItem>();
        idSelector.setMaximumRowCount(20);
        idLabel = new JLabel("Measure:");
        inputSelector = new JComboBox();
        inputLabel = new JLabel("Networks:");
        this.oraMeasuresModel = oraMeasuresModel;

        if (layout == Layout.VERTICAL) {
            layoutVertical();
        } else {
            layoutHorizontal();
        }
    }

    public void layoutVertical() {
        // removeAll lets either layout method be called again to switch an existing panel.
        removeAll();
        // Two rows: labels in a column of preferred width, selectors filling the remaining width.
        double[][] size = new double[][]{
                {TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.PREFERRED, TableLayout.PREFERRED}
        };
        final TableLayout tl = new TableLayout(size);
        tl.setHGap(3);
        tl.setVGap(3);
        this.setLayout(tl);
        this.add(idLabel, "0,0");
        this.add(idSelector, "1,0");
        this.add(inputLabel, "0,1");
        this.add(inputSelector, "1,1");
        this.setOpaque(false);
    }

    public void layoutHorizontal() {
        removeAll();
        // One row where both selectors split the leftover width, each taking 0.5 of it.
        double[][] size = new double[][]{
                {TableLayout.PREFERRED, 0.5, TableLayout.PREFERRED, 0.5},
                {TableLayout.PREFERRED}
        };
        final TableLayout tl = new TableLayout(size);
        tl.setHGap(3);
        tl.setVGap(3);
        this.setLayout(tl);
        this.add(idLabel, "0,0");
        this.add(idSelector, "1,0");
        this.add(inputLabel, "2,0");
        this.add(inputSelector, "3,0");
        this.setOpaque(false);
    }

    public void setIdLabel(String label) {
        idLabel.setText(label);
    }

    public void setInputLabel(String s) {
        inputLabel.setText(s);
    }

    public void initialize(Collection<MeasureListModel.ListItem> measures) {
        this.measures = measures;
        populateIds();
    }

    public int getMeasureCount() {
        return measures.size();
    }

    public void clear() {
        measures = new ArrayList<MeasureListModel.ListItem>();
        populateIds();
    }

    public void addSelectionListener(ChangeListener changeListener) {
        listenerList.add(ChangeListener.class, changeListener);
    }

    /**
     * Returns the item behind the selected input entry, or null when the input combo has no
     * selection.
     */
    public MeasureListModel.ListItem getSelectedItem() {
        Object object = inputSelector.getSelectedItem();
        if (object == null) {
            return null;
        }
        final InputItem inputItem = (InputItem) object;
        return inputItem.item;
    }

    private final ActionListener idSelectionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            populateInputs();
        }
    };

    private final ActionListener inputSelectionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            fireSelectionEvent();
        }
    };

    /**
     * Items are ordered and deduplicated by title in a TreeSet, so every item with the same
     * measure name becomes one entry; different ids with the same name also merge, and only the
     * surviving id is matched later.
     */
    private class IdItem implements Comparable<IdItem> {
        final String id, title;

        IdItem(MeasureListModel.ListItem listItem) {
            id = listItem.getMeasureKey().getId();
            title = oraMeasuresModel.getMeasureName(listItem.getMeasureKey().getId());
        }

        @Override
        public String toString() {
            return title;
        }

        @Override
        public int compareTo(IdItem other) {
            return title.compareTo(other.title);
        }
    }

    private class InputItem {
        final MeasureListModel.ListItem item;
        String title;

        /**
         * The title is the ListItem title without the measure name, e.g. graphs {"g1"}, nodesets
         * {"agent"} and alpha=0.5 give "g1agent [alpha = 0.5]".
         */
        InputItem(MeasureListModel.ListItem listItem) {
            item = listItem;
            this.title = new String();
            title += MeasureListModel.createCommaSeparatedString(listItem.getMeasureKey().graphIds);
            title += MeasureListModel.createCommaSeparatedString(listItem.getMeasureKey().nodesetIds);
            for (Map.Entry<String, Object> me : listItem.getMeasureKey().getParameters().entrySet()) {
                title += " [" + me.getKey() + " = " + me.getValue() + "]";
            }
        }

        @Override
        public String toString() {
            return title;
        }
    }

    private void populateIds() {
        idSelector.removeActionListener(idSelectionListener);
        Set<IdItem> idItems = new TreeSet<IdItem>();
        for (MeasureListModel.ListItem listItem : measures) {
            idItems.add(new IdItem(listItem));
        }
        // When there are no ids, the input combo is disabled and the id listener stays detached.
        if (populate(idSelector, idItems) > 0) {
            idSelector.addActionListener(idSelectionListener);
            idSelector.setSelectedIndex(0);
        } else {
            inputSelector.setEnabled(false);
        }
    }

    private void populateInputs() {
        if (idSelector.getItemCount() > 0) {
            IdItem selectedItem = idSelector.getSelectedItem();
            List<InputItem> inputItems = new ArrayList<InputItem>();
            for (MeasureListModel.ListItem listItem : measures) {
                // Uses an exact, case-sensitive id match against the selected IdItem.
                if (listItem.getMeasureKey().getId().equals(selectedItem.id)) {
                    inputItems.add(new InputItem(listItem));
                }
            }

            inputSelector.removeActionListener(inputSelectionListener);
            // When no input matches, the input listener stays detached and no selection event
            // fires.
            if (populate(inputSelector, inputItems) > 0) {
                inputSelector.addActionListener(inputSelectionListener);
                inputSelector.setSelectedIndex(0);
            }
        }
    }

    private void fireSelectionEvent() {
        ChangeEvent changeEvent = new ChangeEvent(this);
        // Every registered listener gets the same event instance, in the order the listener list
        // returns them.
        ChangeListener[] changeListeners = listenerList.getListeners(ChangeListener.class);
        for (ChangeListener listener : changeListeners) {
            listener.stateChanged(changeEvent);
        }
    }

    /**
     * Refills the combo from the collection's iteration order, disables it when the collection is
     * empty, and returns the item count.
     */
    private <T> int populate(JComboBox comboBox, Collection<T> items) {
        int res = 0;

        comboBox.setMaximumRowCount(20);
        comboBox.setEnabled(items.size() > 0);
        comboBox.removeAllItems();
        for (T item : items) {
            comboBox.addItem(item);
        }
        res = items.size();

        return res;
    }
}
