/*
 * Lets the user pick DynamicMetaNetwork items for analysis: the base ItemSelector builds one
 * DynamicMetaMatrixItem per network, a checkbox plus, for networks that are not meta-matrix
 * emulations, a TimelineControl for choosing dates. Checking a box enables its timeline, and
 * checkbox and timeline changes are reported through the base selector's shared listener to the
 * selector's own listeners. Selected, enabled items are turned into meta-matrix series through
 * TimelineControl and gathered into a MetaMatrixCompoundSeries, whose sizes also give the selected
 * count.
 */
package edu.cmu.casos.gui.controls.itemselector;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.gui.controls.timeline.TimelineControl;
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
 * Item selector for {@link DynamicMetaNetwork} items (selections of dates of the network for analysis).
 * Each DynamicMetaNetwork item is displayed as a check box with the network name; networks that are not
 * meta-matrix emulations also get a timeline control below it for selecting the dates to analyze.
 * <p/>
 * You can select / unselect the checkbox for each network to select it for analysis.
 */
public class DynamicMetaMatrixItemSelector extends ItemSelector<DynamicMetaNetwork> {

    public DynamicMetaMatrixItemSelector() {
        super();
    }

    public DynamicMetaMatrixItemSelector(String orientation) {
        super(orientation);
    }

    /**
     * Selects the date in the timeline of the given network.
     */
    public void selectDate(DynamicMetaNetwork item, Date date) {
        // The cast holds because createItemComponent only makes DynamicMetaMatrixItem; a network
        // not in the selector gives null and nothing happens.
        DynamicMetaMatrixItem itemComponent = (DynamicMetaMatrixItem) this.getItemComponent(item);
        if (itemComponent != null) {
            itemComponent.selectDate(date);
        }
    }

    /**
     * Flattens the compound series of all selected networks into one list of meta-matrices.
     */
    public List<MetaMatrix> getSelectedMetaMatrixList() {
        MetaMatrixCompoundSeries selectedCollection = getSelectedCollection();
        return selectedCollection.asList();
    }

    /**
     * Only rows that are checked and enabled contribute, each adding a series built fresh from its
     * timeline at call time.
     */
    public MetaMatrixCompoundSeries getSelectedCollection() {
        MetaMatrixCompoundSeries result = new MetaMatrixCompoundSeries();
        for (ItemComponent component : getSelectedItemComponents()) {
            DynamicMetaMatrixItem item = (DynamicMetaMatrixItem) component;
            IMetaMatrixSeries metaMatrixTimeSeries = item.getMetaMatrixTimeSeries();
            result.add(metaMatrixTimeSeries);
        }
        return result;
    }

    /**
     * Sums series sizes instead of counting checkboxes: two selected networks whose series hold 3
     * and 2 entries give 5, not 2.
     */
    public int getSelectedCount() {
        int result = 0;
        for (ItemComponent component : getSelectedItemComponents()) {
            DynamicMetaMatrixItem item = (DynamicMetaMatrixItem) component;
            result += item.getTimelineSize();
        }
        return result;
    }

    @Override
    public ItemComponent<DynamicMetaNetwork> createItemComponent(DynamicMetaNetwork item) {
        return new DynamicMetaMatrixItem(item);
    }

    /**
     * ItemComponent that is being used by this selector for a Dynamic Meta Network object.
     */
    private class DynamicMetaMatrixItem extends Box implements ItemSelector.ItemComponent<DynamicMetaNetwork> {
        private DynamicMetaNetwork item;
        private JCheckBox checkbox;
        private TimelineControl timeline;

        public DynamicMetaMatrixItem(DynamicMetaNetwork dynamicMetaNetwork) {
            super(BoxLayout.Y_AXIS);

            this.setItem(dynamicMetaNetwork);
            checkbox = new JCheckBox(dynamicMetaNetwork.toString());
            // The listener reads timeline, which is assigned below; this works because no item
            // event fires before the constructor ends. When the base selector preselects the row,
            // the SELECTED event enables the timeline before any selection listener is registered.
            checkbox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    fireSelectionEvent();
                    timeline.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
                }
            });

            timeline = new TimelineControl(false);
            // Stays disabled until the checkbox is checked, so dates of an unchecked network
            // cannot be edited.
            timeline.setEnabled(false);

            this.add(checkbox);

            // Non MetaMatrix networks get a timeline
            if (!dynamicMetaNetwork.isMetaMatrixEmulation()) {
                // Only these networks show the timeline; emulations keep an unattached,
                // uninitialized TimelineControl, which getMetaMatrixTimeSeries still passes on.
                checkbox.setText(dynamicMetaNetwork.toString() + " - Select the dates to analyze:");
                checkbox.setToolTipText("<html>Mark the dates to analyze in the report<br>by sliding and then pressing <i>SPACE</i> or <i>ENTER</i>");
                timeline.initialize(dynamicMetaNetwork);
                // The 22-pixel left inset indents the timeline under the checkbox.
                timeline.setBorder(new EmptyBorder(0, 22, 3, 3));
                this.add(timeline);
                // Date adds, removes, bulk adds and clears re-fire the selection event, so
                // listeners hear of date changes as well as checkbox changes; aggregation fires
                // nothing.
                timeline.addEventListener(new TimelineControl.TimelineEventListener() {
                    @Override
                    public void addTimelineDate(Date date) {
                        fireSelectionEvent();
                    }

                    @Override
                    public void removeTimelineDate(Date date) {
                        fireSelectionEvent();
                    }

                    @Override
                    public void addTimelineDates(List<Date> dates) {
                        fireSelectionEvent();
                    }

                    @Override
                    public void aggregate(boolean isReversible, AggregationParametersByDate aggregationParameters) {

                    }

                    @Override
                    public void clearTimeline() {
                        fireSelectionEvent();
                    }
                });
            }
        }

        /**
         * Builds a new series from the network and the timeline's current state on every call;
         * nothing is cached.
         */
        public IMetaMatrixSeries getMetaMatrixTimeSeries() {
            IMetaMatrixSeries timeSeries = TimelineControl.createMetaMatrixTimeSeries(this.item, timeline);
            return timeSeries;
        }

        /**
         * Costs a full series build just to read its size.
         */
        public int getTimelineSize() {
            return getMetaMatrixTimeSeries().size();
        }

        @Override
        public JComponent getComponent() {
            return this;
        }

        @Override
        public DynamicMetaNetwork getItem() {
            return item;
        }

        @Override
        public void setItem(DynamicMetaNetwork item) {
            this.item = item;
        }

        @Override
        public void addSelectionListener(SelectionListener<DynamicMetaNetwork> listener) {
            // listenerList is the EventListenerList this Box inherits from JComponent, shared with
            // Swing's own listeners but keyed here by SelectionListener.class.
            listenerList.add(SelectionListener.class, listener);
        }

        @Override
        public void removeSelectionListener(SelectionListener<DynamicMetaNetwork> listener) {
            listenerList.remove(SelectionListener.class, listener);
        }

        @Override
        public boolean isSelected() {
            return checkbox.isSelected();
        }

        @Override
        public void setSelected(boolean is) {
            checkbox.setSelected(is);
        }

        /**
         * Notifies the most recently added listener first, passing the network each time.
         */
        public void fireSelectionEvent() {
            SelectionListener[] listenerArray = listenerList.getListeners(SelectionListener.class);
            for (int i = listenerArray.length - 1; i >= 0; i--) {
                listenerArray[i].selectionChanged(getItem());
            }
        }

        public void selectDate(Date date) {
            timeline.selectDate(date);
        }
    }

}
