/*
 * Lists dynamic meta-networks as rows. Each row is a check box and, unless the network is a
 * meta-matrix emulation, a date timeline below it. Checking a row enables its timeline. Any change
 * to the box or to the marked dates notifies the row's listeners, which the base ItemSelector
 * passes on to its own listeners. Rows that are both checked and enabled become meta-matrix series
 * through TimelineControl.createMetaMatrixTimeSeries. These are gathered into one compound series,
 * and the sizes of those series give the selected count.
 */
package edu.cmu.casos.Utils.controls.itemselectors;

import edu.cmu.casos.Utils.controls.TimelineControl;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * This class is to show datasets and allow the user to select the datasets
 * for further analysis.
 *
 * It is customized for the Dynamic MetaMatrix.
 */
public class DynamicMetaMatrixItemSelector extends ItemSelector<DynamicMetaNetwork> {

    /**
     * Through the implicit base no-argument constructor, the button panel location becomes
     * NOT_DISPLAYED.
     */
    public DynamicMetaMatrixItemSelector()  {

    }

    /**
     * Construct an DynamicMetaMatrixItemSelector
     * @param selectorLocation the selector panel location (Valid East or South)
     */
    public DynamicMetaMatrixItemSelector(String selectorLocation) {
        super(selectorLocation);
    }

    /**
     * The cast holds because createItemComponent builds only DynamicMetaMatrixItem rows; an item
     * with no row, or any call before initialize, is ignored.
     */
    public void selectDate(DynamicMetaNetwork item, Date date) {
        DynamicMetaMatrixItem mmItem = (DynamicMetaMatrixItem)getItemComponent(item);
        if (mmItem != null) {
            mmItem.selectDate(date);
        }
    }

    /**
     * Get the list of selected MetaMatrixes
     * @return
     */
    public List<MetaMatrix> getSelectedMetaMatrixList() {
        // Flattens the compound series into one list of meta-matrices.
        return getSelectedCollection().asList();
    }

    /**
     * Only rows returned by getSelectedItemComponents contribute, so checked but disabled rows are
     * left out; each row adds the series built from its current timeline.
     */
    public MetaMatrixCompoundSeries getSelectedCollection() {
        MetaMatrixCompoundSeries collection = new MetaMatrixCompoundSeries();

        List<ItemComponent<DynamicMetaNetwork>> items = this.getSelectedItemComponents();
        for (ItemComponent<DynamicMetaNetwork> item : items) {
            collection.add(((DynamicMetaMatrixItem)item).getMetaMatrixTimeSeries());
        }
        return collection;
    }

    /**
     * Total number of meta-matrix datasets for the selected items
     * @return
     */
    public int getSelectedCount() {
        // Counts meta-matrices rather than rows: two selected networks whose series hold 3 and 4
        // matrices give 7, where the base count would give 2. Every selected row's series is
        // rebuilt on each call.
        List<ItemComponent<DynamicMetaNetwork>> selectedItemComponents = getSelectedItemComponents();
        int selectedCount = 0;
        for (ItemComponent<DynamicMetaNetwork> item : selectedItemComponents) {
            selectedCount += ((DynamicMetaMatrixItem)item).getTimelineSize();
        }

        return selectedCount;
    }

    @Override
    public ItemComponent<DynamicMetaNetwork> createItemComponent(DynamicMetaNetwork item) {
        return new DynamicMetaMatrixItem(item);
    }

    /**
     * One row: a vertical box holding the check box and, for non-emulation networks, a timeline
     * indented beneath it; selection state lives in the check box.
     */
    private class DynamicMetaMatrixItem  extends Box implements ItemComponent<DynamicMetaNetwork> {
        private DynamicMetaNetwork item;
        private JCheckBox checkbox;
        private TimelineControl timeline;

        public DynamicMetaMatrixItem (DynamicMetaNetwork item)
        {
            super(BoxLayout.Y_AXIS);
            setItem(item);
            checkbox = new JCheckBox(item.toString());
            checkbox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    fireSelectionEvent();
                    // The timeline field is assigned below, before any state change can reach this
                    // listener; the timeline is usable only while the box is checked.
                    timeline.setEnabled(event.getStateChange() == ItemEvent.SELECTED);
                }
            });
            // Created for every row, even emulations, where it is never initialized or added, so
            // getMetaMatrixTimeSeries always receives a non-null control.
            timeline = new TimelineControl(false);
            // Starts disabled to match the unchecked box; a later setSelected(true) from
            // ItemSelector enables it through the listener above.
            timeline.setEnabled(false);

            this.add(checkbox);

            if (!item.isMetaMatrixEmulation()) {
                checkbox.setText(item.toString() + " - Select the dates to analyze:");
                checkbox.setToolTipText("<html>Mark the dates to analyze in the report<br>by sliding and then pressing <i>SPACE</i> or <i>ENTER</i>");
                timeline.initialize(item);
                // A 22-pixel left inset places the timeline under the check box text rather than
                // under the box itself.
                timeline.setBorder(new EmptyBorder(0, 22, 3, 3));
                this.add(timeline);

                // Each change to the marked dates re-fires the row event, so selection listeners
                // learn that the row's series has changed.
                timeline.addEventListener(new TimelineControl.TimelineEventListener() {
                    public void addTimelineDate(Date date) { fireSelectionEvent(); }
                    public void removeTimelineDate(Date date) { fireSelectionEvent(); }
                    public void clearTimeline() { fireSelectionEvent(); }

                    public void addTimelineDates(List<Date> dates) {
                        fireSelectionEvent();
                    }

                    // Aggregation requests are ignored here.
                    public void aggregate(boolean force, AggregationAlgorithm.DateParameters dateParameters) {
                    }
                });
            }

        }

        public IMetaMatrixSeries getMetaMatrixTimeSeries() {
            // Built fresh on each call from the network and the timeline's current state.
            return TimelineControl.createMetaMatrixTimeSeries(item, timeline);
        }

        public int getTimelineSize() {
            // Builds the whole series just to take its size.
            return getMetaMatrixTimeSeries().size();
        }

        public JComponent getComponent() { return this; }
        public DynamicMetaNetwork getItem() { return item; }
        public void setItem(DynamicMetaNetwork item) { this.item = item; }
        public void addSelectionListener(SelectionListener<DynamicMetaNetwork> listener) {
            listenerList.add(SelectionListener.class, listener);
        }
        public void removeSelectionListener(SelectionListener<DynamicMetaNetwork> listener) {
            listenerList.remove(SelectionListener.class, listener);
        }

        /**
         * Get whether the item is selected or not
         * @return  is this item selected?
         */
        public boolean isSelected() {
            // Reads the check box, not the enclosing Box.
            return checkbox.isSelected();
        }

        /**
         * Selects or deselects the item depending on the boolean.
         * @param selected  is this item selected
         */
        public void setSelected(boolean selected) {
            // Goes through the check box, so its item listener fires and also enables or disables
            // the timeline.
            checkbox.setSelected(selected);
        }

        public void fireSelectionEvent() {
            // Notifies in reverse registration order, reading the listener list inherited from
            // JComponent.
            SelectionListener[] listeners = getListeners(SelectionListener.class);
            for (int i=listeners.length-1; i >= 0; i--) {
                listeners[i].selectionChanged(getItem());
            }
        }

        public void selectDate(Date date) {
            // Delegates to the timeline; for emulation rows this reaches a timeline that was never
            // initialized.
            timeline.selectDate(date);
        }

    }

}
