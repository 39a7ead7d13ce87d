/*
 * Shows the dates of a meta-matrix time series on a slider where each date can be toggled into a
 * selection, drawn as a bullet label under its tick. setSeries or initialize must run first,
 * because they fill dateList, which every index-based method reads, and they reset the slider
 * range. The selection is stored in selectedDateTable, keyed by slider index, and each change is
 * passed on to the registered TimelineEventListeners through the fire methods. An optional
 * aggregate dialog can replace dateList with aggregated dates. The static
 * createMetaMatrixTimeSeries then builds a new series from the selection and the aggregation
 * settings.
 */
package edu.cmu.casos.gui.controls.timeline;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.algorithms.metamatrix.aggregation.DynamicMetaMatrixAggregatedTimeSeries;
import edu.cmu.casos.algorithms.metamatrix.aggregation.MetaMatrixTimeSeriesAggregatedByDate;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.ora.gui.mainview.DynamicMetaNetworkDialogs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimelineControl extends Box {
    /**
     * Starts as an empty series, but dateList stays null until setSeries runs.
     */
    private IMetaMatrixTimeSeries series = new MetaMatrixTimeSeries();
    private JLabel instructions;
    private JSlider slider;
    private JLabel selectedDateText;
    private JButton aggregateButton;
    /**
     * Created with no parent; its okay and cancelled state and its parameters are read later by
     * isAggregate, the aggregate button and getAggregateParameters.
     */
    private DynamicMetaNetworkDialogs.AggregateDialog aggregateDialog = new DynamicMetaNetworkDialogs.AggregateDialog(null);
    private JButton selectButton;
    private JButton clearButton;
    /**
     * One bullet label, shared as the value for every selected index in the slider's label table.
     */
    private JComponent selectedSliderLabel;
    /**
     * Dates the slider indexes into: either the series dates or, after aggregation, the aggregated
     * dates, so it can differ from series.getDateList().
     */
    private List<Date> dateList;
    /**
     * Keys are slider positions, not dates; the table doubles as the slider's label table, so an
     * entry here is what draws a bullet.
     */
    private Hashtable<Integer, JComponent> selectedDateTable = new Hashtable();
    private final boolean showAggregationControl;

    /**
     * Instantiate a new timeline control with aggregation functionality
     */
    public TimelineControl() {
        this(true);
    }

    /**
     * Instantiate a new timeline control with the option to turn
     * aggregation functionality on/off
     * @param showAggregationControl Indicates if aggregation control
     *        should be shown
     */
    public TimelineControl(boolean showAggregationControl) {
        super(BoxLayout.Y_AXIS);
        this.showAggregationControl = showAggregationControl;
        createControls();
        layoutControls();
    }

    /**
     * Sets the instructions text
     * @param instructions The instructions to show
     */
    public void setInstructions(String instructions) {
        this.instructions.setText(instructions);
    }

    public void addEventListener(TimelineEventListener l) {
        listenerList.add(TimelineEventListener.class, l);
    }

    public void removeEventListener(TimelineEventListener l) {
        listenerList.remove(TimelineEventListener.class, l);
    }

    public boolean isAggregate() {
        return aggregateDialog.isOkay();
    }

    public AggregationParametersByDate getAggregateParameters() {
        return (AggregationParametersByDate) aggregateDialog.getAggregationParameters();
    }

    public void initialize(DynamicMetaNetwork network) {
        // setSeries clears any existing selection, firing clearTimeline, before the network's
        // marker dates are selected.
        this.setSeries(new DynamicMetaMatrixTimeSeries(network));
        this.selectDates(network.getMarkerDates());
    }

    public IMetaMatrixTimeSeries getSeries() {
        return this.series;
    }

    public void setSeries(IMetaMatrixTimeSeries series) {
        this.series = series;
        // dateList must be set before update, which sizes the slider from it.
        dateList = series.getDateList();
        update();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // JComponent.setEnabled does not reach child components, so each control is set in turn.
        super.setEnabled(enabled);
        this.slider.setEnabled(enabled);
        this.selectedDateText.setEnabled(enabled);
        this.clearButton.setEnabled(enabled);
        this.selectButton.setEnabled(enabled);
        this.aggregateButton.setEnabled(enabled);
    }

    /**
     * Creates the control components
     */
    private void createControls() {
        this.instructions = new JLabel();
        this.selectedDateText = new JLabel("No date selected");
        this.selectedSliderLabel = new JLabel("<html>&#8226;");
        this.slider = new JSlider();
        this.slider.setSnapToTicks(true);
        this.slider.setPaintLabels(true);
        this.slider.setMajorTickSpacing(1);
        this.slider.setPaintTicks(true);
        // No labels yet; updateSlider installs the selection table once dates are chosen.
        this.slider.setLabelTable(null);
        this.slider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Moving the slider only changes the displayed date; selecting needs the space or
                // enter key or the buttons.
                int current = ((JSlider)e.getSource()).getValue();
                displayCurrentDate(current);
            }
        });
        this.slider.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                // If the space key or return key is pressed
                // while the slider is in focus,
                // the current date should be "turned on"
                if (ke.getKeyCode() == KeyEvent.VK_SPACE ||
                        ke.getKeyCode() == KeyEvent.VK_ENTER)  {
                    select(slider.getValue());
                }
            }
        });
        // The buttons keep their natural width but take the date label's height plus 4 pixels, so
        // they line up with it in the bottom row.
        int targetHeight = selectedDateText.getPreferredSize().height + 4;
        aggregateButton = new JButton("Aggregate...");
        aggregateButton.setPreferredSize(new Dimension(aggregateButton.getPreferredSize().width, targetHeight));
        aggregateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The cancelled state is read once setVisible returns; a cancelled dialog leaves
                // the dates and the selection as they were.
                aggregateDialog.setVisible(true);
                if(!aggregateDialog.isCancelled()) {
                    aggregate();
                }
            }
        });
        this.selectButton = new JButton("Select All");
        this.selectButton.setPreferredSize(new Dimension(selectButton.getPreferredSize().width, targetHeight));
        this.selectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectAll();
            }
        });
        this.clearButton = new JButton("Clear All");
        this.clearButton.setPreferredSize(new Dimension(clearButton.getPreferredSize().width, targetHeight));
        this.clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                clear();
            }
        });
    }

    /**
     * Selects the current date, and displays the change in the slider label
     * @param current The current value of the slider
     */
    void select(int current) {
        select(current, true);
    }

    /**
     * Selects the current date, and if updateSlider is set to true,
     * then it will do just that
     * @param current the current value of the slide
     * @param updateSlider A boolean that indicates if the slider label
     * needs to be updated
     */
    void select(int current, boolean updateSlider) {
        // Toggles: an index already in the table is deselected and reported as removed, otherwise
        // it is added and reported. Passing updateSlider false lets callers batch several changes
        // and refresh once, as selectDates does.
        if(selectedDateTable.containsKey(current)) {
            selectedDateTable.remove(current);
            fireRemoveTimelineDate(current);
        } else {
            selectedDateTable.put(current, this.selectedSliderLabel);
            fireAddTimelineDate(current);
        }
        if(updateSlider) {
            updateSlider();
        }
    }

    /**
     * Updates the slider
     */
    void updateSlider() {
        // An empty selection sets the label table to null instead of an empty table; revalidate
        // and repaint make the new bullets appear.
        slider.setLabelTable(this.selectedDateTable.isEmpty() ? null : this.selectedDateTable);
        slider.revalidate();
        slider.repaint();
    }

    /**
     * Aggregates the network by the date
     */
    protected void aggregate() {
        // Clearing first matters because the selected indices refer to the old dateList and would
        // point at the wrong dates afterwards.
        clear();
        if(isAggregate()) {
            // Only dateList is replaced, and series stays the raw series. Any failure while
            // aggregating falls back to the unaggregated dates.
            try {
                dateList = new MetaMatrixTimeSeriesAggregatedByDate(this.series, getAggregateParameters()).getDateList();
            } catch(Exception e) {
                dateList = this.series.getDateList();
            }
        } else {
            dateList = this.series.getDateList();
        }
        // update clears again, resets the slider range to the new list and hides the control if
        // the list is empty, all before listeners hear about the aggregation.
        update();
        fireAggregate(isAggregate());
    }

    /**
     * Selects all of the dates
     */
    protected void selectAll() {
        // Only missing indices are added, but listeners receive the whole dateList: with five
        // dates and two already selected, three entries are added and all five dates are reported.
        for(int i = 0; i < this.dateList.size(); i ++) {
            if(!selectedDateTable.containsKey(i)) {
                this.selectedDateTable.put(i, selectedSliderLabel);
            }
        }
        updateSlider();
        fireAddTimelineDates(dateList);
    }

    /**
     * Clear the selection of the dates
     */
    public void clear() {
        this.selectedDateTable.clear();
        // Listeners are told even when nothing was selected.
        fireClearTimeline();
        updateSlider();
    }

    /**
     * Displays the current date
     * @param current The current value of the slider
     */
    protected void displayCurrentDate(int current) {
        Date date = this.dateList.get(current);
        String text = MetaDateUtils.createDateString(date);
        this.selectedDateText.setText("<html><i>" + text);
    }

    /**
     * Layout the components
     */
    private void layoutControls() {
        setBorder(BorderFactory.createEtchedBorder());
        add(WindowUtils.alignLeft(this.instructions));
        add(Box.createVerticalStrut(3));
        add(WindowUtils.alignLeft(this.slider));
        Box row = Box.createHorizontalBox();
        row.add(selectedDateText);
        // Glue pushes the buttons to the right end of the row, away from the date text.
        row.add(Box.createGlue());
        if(showAggregationControl) {
            row.add(aggregateButton);
        }
        row.add(selectButton);
        row.add(clearButton);
        add(WindowUtils.alignLeft(row));
    }

    /**
     * Update the component
     */
    private void update() {
        clear();
        // An empty date list hides the whole control instead of building a slider with no range.
        if(dateList.isEmpty()) {
            setVisible(false);
        } else {
            setVisible(true);
            // Value 0, extent 0, range 0 to size minus 1: four dates give positions 0 to 3, one
            // per tick.
            this.slider.setModel(new DefaultBoundedRangeModel(0, 0, 0, this.dateList.size() - 1));
            // Shows the first date so the text matches the new model's value of 0.
            displayCurrentDate(0);
        }
    }

    void fireAddTimelineDate(int current) {
        Date date = this.dateList.get(current);



        Object[] listeners = listenerList.getListeners(TimelineEventListener.class);
        for (int i = listeners.length - 1; i >= 0; i--) {
            ((TimelineEventListener) listeners[i]).addTimelineDate(date);
        }
    }

    void fireAddTimelineDates(List<Date> dateList) {
        Object[] listeners = listenerList.getListeners(TimelineEventListener.class);
        for (int i = listeners.length - 1; i >= 0; i--) {
            ((TimelineEventListener) listeners[i]).addTimelineDates(dateList);
        }
    }

    void fireRemoveTimelineDate(int current) {
        Date date = this.dateList.get(current);
        Object[] listeners = listenerList.getListeners(TimelineEventListener.class);
        for (int i = listeners.length - 1; i >= 0; i--) {
            ((TimelineEventListener) listeners[i]).removeTimelineDate(date);
        }
    }

    void fireClearTimeline() {
        Object[] listeners = listenerList.getListeners(TimelineEventListener.class);
        for (int i = listeners.length - 1; i >= 0; i--) {
            ((TimelineEventListener) listeners[i]).clearTimeline();
        }
    }

    void fireAggregate(boolean aggregate) {
        // The parameters are fetched and sent even when aggregate is false.
        AggregationParametersByDate parms = getAggregateParameters();
        Object[] listeners = listenerList.getListeners(TimelineEventListener.class);
        for (int i = listeners.length - 1; i >= 0; i--) {
            ((TimelineEventListener)listeners[i]).aggregate(aggregate, parms);
        }
    }


    public List<Date> getSelectedDateList() {
        List<Date> selectedList = new ArrayList();
        // Dates come out in the Hashtable's key order, which is not guaranteed to match slider
        // order.
        for(Integer index: selectedDateTable.keySet()) {
            selectedList.add(dateList.get(index));
        }
        return selectedList;
    }

    public void selectDate(Date date) {
        selectDate(date, true);
    }

    public void selectDate(Date date, boolean updateSlider) {
        // indexOf matches with Date.equals, so the date must equal a list entry to the
        // millisecond; a date not in the list is ignored.
        Integer dateIndex = dateList.indexOf(date);
		// Unlike select, this never deselects: an index already in the table is left alone.
		if (dateIndex >= 0 && selectedDateTable.get(dateIndex) == null) {
			select(dateIndex, updateSlider);
		}
    }

    public void selectDates(Collection<Date> dateList) {
        // Each date is selected without a slider refresh, and the slider is updated once at the
        // end; the parameter hides the dateList field.
        for(Date date: dateList) {
            selectDate(date, false);
        }
        updateSlider();
    }

    public static IMetaMatrixTimeSeries createMetaMatrixTimeSeries(DynamicMetaNetwork network, TimelineControl timelineControl) {
        return createMetaMatrixTimeSeries(network, timelineControl, false);
    }

    public static IMetaMatrixTimeSeries createMetaMatrixTimeSeries(DynamicMetaNetwork network, TimelineControl timelineControl, boolean copyChangeEvents) {
        // An emulated meta-matrix network returns a series of the whole network, ignoring the
        // timeline's selection and aggregation.
        if(network.isMetaMatrixEmulation()) {
            return new DynamicMetaMatrixTimeSeries(network);
        }
        try {
            List<Date> dateList = timelineControl.getSelectedDateList();
            if(timelineControl.isAggregate()) {
                // The aggregated series is built from the aggregation parameters and the selected
                // dates.
                return new DynamicMetaMatrixAggregatedTimeSeries(network, timelineControl.getAggregateParameters(), dateList);
            }
            DynamicMetaMatrixTimeSeries mtSeries = new DynamicMetaMatrixTimeSeries(network, dateList);
            // copyChangeEvents is passed to setDeepCopy; the two-argument overload passes false.
            mtSeries.setDeepCopy(copyChangeEvents);
            return mtSeries;
        } catch (Exception e) {
            // Any exception yields null, so callers must check the result.
            return null;
        }
    }

    /**
     * Callbacks that report each selection change, clear and aggregation made on the control.
     */
    public interface TimelineEventListener extends EventListener {
        void addTimelineDate(Date date);

        void addTimelineDates(List<Date> dateList);

        void removeTimelineDate(Date date);

        void clearTimeline();

        void aggregate(boolean active, AggregationParametersByDate parameters);
    }
}
