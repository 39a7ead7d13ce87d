/*
 * Shows an instructions label above a row of aggregation controls and hides the whole box whenever
 * the current date list is empty. A series is supplied through setSeries or initialize, and the
 * series' own date list becomes the working list. A change to the checkbox, the increment option
 * or the amount spinner fires a change event from AggregateControl to this box's listener, which
 * runs aggregate. That method either rebuilds the date list from a date-based aggregation of the
 * series or falls back to the raw series dates, then refreshes visibility.
 */
package edu.cmu.casos.gui.controls;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AbstractDateAggregationAlgorithm;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationCombineMethod;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationEntryMethod;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.algorithms.metamatrix.aggregation.MetaMatrixTimeSeriesAggregatedByDate;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MetaMatrixTimeSeriesControl extends Box {
    /**
     * Starts as an empty series and is replaced by setSeries; dateList stays null until setSeries
     * or aggregate assigns it, so reset and update need one of those calls first.
     */
    private IMetaMatrixTimeSeries series = new MetaMatrixTimeSeries();
    private JLabel instructions;

    private AggregateControl aggregateControl;

    /**
     * Set only when aggregation succeeds; a failed attempt leaves the previously built aggregator
     * in place.
     */
    private AbstractDateAggregationAlgorithm aggregationAlgorithm;

    /**
     * Dates currently in effect, either the raw series dates or the aggregated ones; its emptiness
     * alone decides whether the box is visible.
     */
    private List<Date> dateList;

    public MetaMatrixTimeSeriesControl() {
        super(BoxLayout.Y_AXIS);
        createControls();
        layoutControls();
    }

    public void reset() {
        dateList.clear();
        series = null;
    }

    public void setInstructions(String s){
        instructions.setText(s);
    }

    /**
     * setSeries must run first so that the series and dateList are in place before the network's
     * marker dates are passed on for selection.
     */
    public void initialize(DynamicMetaNetwork mn) {
        setSeries(new DynamicMetaMatrixTimeSeries(mn));
        selectDates(mn.getMarkerDates());
    }

    public IMetaMatrixTimeSeries getSeries() {
        return series;
    }


    public void setSeries(IMetaMatrixTimeSeries series){
        this.series = series;
        dateList = series.getDateList();
        update();
    }

    /**
     * Programmatic setSelected on a check box fires no ActionEvent, so this does not trigger
     * aggregate by itself.
     */
    public void setAggregate(boolean b) {
        aggregateControl.setSelected(b);
    }

    public boolean isAggregate() {
        return aggregateControl.isSelected();
    }

    public AggregationParametersByDate getAggregationParameters() {
        return aggregateControl.getParameters();
    }

    public void setEnabled(boolean b) {
        // The child row is enabled separately because Box.setEnabled does not propagate to
        // contained components.
        super.setEnabled(b);
        aggregateControl.setEnabled(b);
    }

    private void createControls() {
        instructions = new JLabel();
        aggregateControl = new AggregateControl();
        // Every change event from the aggregate row re-runs aggregation, so the date list always
        // reflects the current checkbox, option and amount.
        aggregateControl.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                aggregate();
            }
        });

    }

    /**
     * Builds the aggregation from the parameters read at call time. For example, with the box
     * checked, an increment option chosen and amount 2, dateList becomes the aggregator's date
     * list; unchecking restores the series' own dates.
     */
    protected void aggregate() {
        clear();
        if (aggregateControl.isSelected()) {
            try {
                aggregationAlgorithm = new MetaMatrixTimeSeriesAggregatedByDate(series, aggregateControl.getParameters());
                dateList = aggregationAlgorithm.getDateList();
            } catch (Exception ex) {
                // Any exception while building the aggregation falls back to the unaggregated
                // dates, so the control still shows something usable.
                dateList = series.getDateList();
            }

        } else {
            dateList = series.getDateList();
        }
        update();
    }


    public void clear() {
    }


    private void layoutControls() {
        add(WindowUtils.alignLeft(instructions));
        add(Box.createVerticalStrut(3));
        add(WindowUtils.alignLeft(aggregateControl));
        add(Box.createVerticalStrut(10));
    }

    /**
     * A series with zero dates hides the instructions and the aggregate row together; any
     * non-empty list shows them again.
     */
    private void update() {

        if (dateList.isEmpty()) {
            setVisible(false);

        } else {
            setVisible(true);
        }
    }

    public List<Date> getSelectedDateList() {
        return new ArrayList<Date>();
    }

    public void selectDate(Date date) {

    }

    public void selectDates(Collection<Date> dateList) {
        for (Date date : dateList) {
            selectDate(date);
        }
    }


    /**
     * Horizontal row whose own change events are what the outer control listens to; it reuses the
     * JComponent listener list inherited from Box.
     */
    public class AggregateControl extends Box
            implements ActionListener, ChangeListener {
        private final JCheckBox aggregateButton = new JCheckBox("Aggregate");
        private final JComboBox aggregateOption = new JComboBox(MetaDateUtils.DateIncrementOption.values());

        /**
         * Spinner starts at 1 and is limited to 1..100 in steps of 1, so the amount read in
         * getParameters is always a positive Integer.
         */
        private final JSpinner aggregateAmount = new JSpinner(
                new SpinnerNumberModel(1, 1, 100, 1));


        private final JComboBox entryMethod = new JComboBox(AggregationEntryMethod.values());
        private final JComboBox combineMethod = new JComboBox(AggregationCombineMethod.values());


        AggregateControl() {
            super(BoxLayout.X_AXIS);
            add(aggregateButton);
            add(WindowUtils.alignLeft("by "));
            add(aggregateOption);
            add(Box.createHorizontalStrut(3));
            add(WindowUtils.alignLeft(aggregateAmount));
            add(Box.createHorizontalStrut(10));
            add(WindowUtils.alignLeft("Entry:"));
            add(WindowUtils.alignLeft(entryMethod));
            add(Box.createHorizontalStrut(5));
            add(WindowUtils.alignLeft("Combine:"));
            add(WindowUtils.alignLeft(combineMethod));


            // Only these three widgets fire change events; the entry and combine choices are read
            // the next time getParameters runs.
            aggregateButton.addActionListener(this);
            aggregateOption.addActionListener(this);
            aggregateAmount.addChangeListener(this);

            // The four option widgets are registered with a trigger tied to the checkbox, and
            // enableReceivers(false) makes them start disabled.
            ButtonTriggerEnable buttonTriggerEnable = new ButtonTriggerEnable(aggregateButton);
            buttonTriggerEnable.addReceiver(aggregateOption);
            buttonTriggerEnable.addReceiver(aggregateAmount);
            buttonTriggerEnable.addReceiver(entryMethod);
            buttonTriggerEnable.addReceiver(combineMethod);
            buttonTriggerEnable.enableReceivers(false);
        }

        /**
         * Builds a fresh parameter object on each call from the current widget values, so callers
         * get a snapshot, not a live view.
         */
        public AggregationParametersByDate getParameters() {
            AggregationParametersByDate agg =
                    new AggregationParametersByDate(getIncrementOption(),
                            (Integer) aggregateAmount.getValue());
            agg.setEntryMethod((AggregationEntryMethod) entryMethod.getSelectedItem());
            agg.setCombineMethod((AggregationCombineMethod) combineMethod.getSelectedItem());
            return agg;
        }

        public MetaDateUtils.DateIncrementOption getIncrementOption() {
            return (MetaDateUtils.DateIncrementOption) aggregateOption.getSelectedItem();
        }

        public void setSelected(boolean b) {
            aggregateButton.setSelected(b);
        }

        public boolean isSelected() {
            return aggregateButton.isSelected();
        }

        /**
         * Sets all five widgets to the same state regardless of whether the checkbox is currently
         * selected.
         */
        public void setEnabled(boolean b) {
            aggregateButton.setEnabled(b);
            aggregateOption.setEnabled(b);
            aggregateAmount.setEnabled(b);
            entryMethod.setEnabled(b);
            combineMethod.setEnabled(b);
        }

        public void addChangeListener(ChangeListener changeListener) {
            listenerList.add(ChangeListener.class, changeListener);
        }


        public void actionPerformed(ActionEvent actionEvent) {
            fireChangeEvent();
        }

        public void stateChanged(ChangeEvent changeEvent) {
            fireChangeEvent();
        }

        private void fireChangeEvent() {
            // A single event whose source is this row is shared by every listener notified in the
            // loop.
            ChangeEvent evt = new ChangeEvent(this);
            // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListeners(ChangeListener.class);
            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length - 1; i >= 0; i -= 1) {
                ((ChangeListener) listeners[i]).stateChanged(evt);
            }
        }
    }
}
