/*
 * Lets the user pick dates from a time series with a slider: each slider position is an index into
 * dateList, and pressing Space or Enter toggles that index in selectedDateTable. The same table is
 * installed as the slider's label table, so every selected position shows a bullet. setSeries and
 * aggregate rebuild dateList and call update, which clears the selection and resets the slider
 * range. Every selection change is broadcast to TimelineEventListeners held in the inherited
 * listenerList, and the static helpers turn a network plus the current selection and aggregation
 * settings into a time series.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.OraUI.OverTimeWindow.MetaMatrixTimeSeriesAggregatedByDate;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm.DateParameters;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.DynamicMetaNetworkDialogs.AggregateDialog;
import edu.cmu.casos.draft.model.iterators.DynamicMetaMatrixAggregatedTimeSeries;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.MetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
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

	// the meta matrix time series
	private IMetaMatrixTimeSeries series = new MetaMatrixTimeSeries();
	// the controls on the panel
	private JLabel instructions;
	private JSlider slider;
	private JLabel selectedDateText;
	private JButton aggregateButton;
    /**
     * The dialog keeps the aggregation choice between openings; isAggregate and
     * getAggregateParameters read it straight from there.
     */
    private AggregateDialog aggregateDialog = new AggregateDialog(null);
	private JButton selectButton;
	private JButton clearButton;

	/**
	 * One shared bullet label is the value for every selected index; only the keys carry meaning.
	 */
	private JComponent selectedSliderLabel;
	/**
	 * Stays null until setSeries or aggregate assigns it, so the selection methods need one of
	 * those called first.
	 */
	private List<Date> dateList;
	/**
	 * Keyed by slider index; a Hashtable fits because JSlider.setLabelTable takes a Dictionary.
	 */
	private Hashtable<Integer,JComponent> selectedDateTable = new Hashtable<Integer,JComponent>();
	private final boolean showAggregationControl;

	/*
	 * The default constructor shows aggregation controls.
	 */
	public TimelineControl() {
		this(true);
	}

	public TimelineControl(boolean showAggregationControl) {
		super(BoxLayout.Y_AXIS);
		this.showAggregationControl = showAggregationControl;
		createControls();
		layoutControls();
	}

	public void setInstructions(String instructions) {
		this.instructions.setText(instructions);
	}

	public void addEventListener(TimelineEventListener listener) {
		// listenerList is the EventListenerList inherited from JComponent.
		listenerList.add(TimelineEventListener.class, listener);
	}

    public void removeEventListener(TimelineEventListener listener) {
        listenerList.remove(TimelineEventListener.class, listener);
    }

	public boolean isAggregate() {
        return aggregateDialog.isAggregate();
	}

	public DateParameters getAggregateParameters() {
        return aggregateDialog.getAggregationParameters();
	}

	/**
	 * The series is set before the markers are selected, because setSeries clears the selection;
	 * marker dates that are not in the series' dates are skipped by selectDate.
	 */
	public void initialize(DynamicMetaNetwork dmn) {
		// set the default time series values 
		setSeries(new DynamicMetaMatrixTimeSeries(dmn));
		// select dynamic network's keyframes
		selectDates(dmn.getMarkerDates());
	}

	public IMetaMatrixTimeSeries getSeries() {
		return series;
	}

	public void setSeries(IMetaMatrixTimeSeries series) {
		this.series = series;		
		dateList = series.getDateList();
		update();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		slider.setEnabled(enabled);
		selectedDateText.setEnabled(enabled);
		clearButton.setEnabled(enabled);
		selectButton.setEnabled(enabled);
		aggregateButton.setEnabled(enabled);
	}
	
	private void createControls() {
		instructions = new JLabel();

		selectedDateText = new JLabel("No date selected");
		selectedSliderLabel = new JLabel("<html>&#8226;");

		slider = new JSlider();
		slider.setSnapToTicks(true);
		slider.setPaintLabels(true);
		slider.setMajorTickSpacing(1);
		slider.setPaintTicks(true);
		// No labels are shown until a date is selected; updateSlider installs the table later.
		slider.setLabelTable(null);
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int value = ((JSlider)e.getSource()).getValue();
				// Moving the slider only updates the date text; the selection does not change
				// here.
				displayCurrentDate(value);
			}
		});
		slider.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if ((evt.getKeyCode() == KeyEvent.VK_SPACE)
						|| (evt.getKeyCode() == KeyEvent.VK_ENTER )) {
					int value = slider.getValue();
					// Space or Enter toggles the current position, so pressing twice unselects it
					// again.
					select(value);
				}
			}
		});

		// Buttons get the date label's height plus 4 pixels so the row lines up; a 16-pixel label
		// gives 20-pixel buttons.
		int buttonHeight = selectedDateText.getPreferredSize().height + 4;
		aggregateButton = new JButton("Aggregate...");
		aggregateButton.setPreferredSize(new Dimension(
				aggregateButton.getPreferredSize().width, buttonHeight));
		aggregateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
                aggregateDialog.setVisible(true);
                // Aggregation runs only when the dialog was not cancelled after being shown.
                if (!aggregateDialog.isCancelled()) {
                    aggregate();
				}
			}
		});
		
		selectButton = new JButton("Select All");
		selectButton.setPreferredSize(new Dimension(
				selectButton.getPreferredSize().width, buttonHeight));
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				selectAll();
			}
		});
		
		clearButton = new JButton("Clear All");
		clearButton.setPreferredSize(new Dimension(
				clearButton.getPreferredSize().width, buttonHeight));
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clear();
			}
		});
	}

	void select(int index) {
		select(index, true);
	}

	/**
	 * Toggles the index: if present it is removed and a removal is fired, otherwise it is added
	 * and an addition is fired. Example: with index 2 selected, select(2) unselects it.
	 */
	void select(int index, boolean doUpdate) {
		if (selectedDateTable.containsKey(index)) {
			selectedDateTable.remove(index);
			fireRemoveTimelineDate(index);
		}
		else {
			selectedDateTable.put(index, selectedSliderLabel);
			fireAddTimelineDate(index);
		}
		// Callers selecting many indexes pass false and call updateSlider once at the end.
		if (doUpdate) {
			updateSlider();			
		}
	}

	void updateSlider() {
		// An empty table is replaced by null so the slider paints no labels at all.
		slider.setLabelTable(selectedDateTable.isEmpty() ? null :
			selectedDateTable);
		slider.revalidate();
		slider.repaint();
	}



	// aggregation functions
	protected void aggregate() {
		// Selections are cleared first, since indexes into the old dateList mean nothing in the
		// new one.
		clear();
		if (isAggregate()) {
			// Only dateList changes and series is kept; if building the aggregated series throws,
			// the raw dates are used instead.
			try {
				MetaMatrixTimeSeriesAggregatedByDate aggSeries = new MetaMatrixTimeSeriesAggregatedByDate(series, getAggregateParameters());
				dateList = aggSeries.getDateList();
			} catch (Exception ex) {
				dateList = series.getDateList();
			}
		}
		else {
			dateList = series.getDateList();
		}
		update();
		// Listeners hear about aggregation only after the slider has been rebuilt.
		fireAggregate(isAggregate());
	}

	protected void selectAll() {
		// Only missing indexes are added and no per-index event fires; listeners get the whole
		// dateList in one call, already selected dates included.
		for (int i=0; i < dateList.size(); i++) {
			if (!selectedDateTable.containsKey(i)) {
				selectedDateTable.put(i, selectedSliderLabel);
			}
		}
		updateSlider();
		fireAddTimelineDates(dateList);
	}

	public void clear() {
		selectedDateTable.clear();
		// Listeners are told even when nothing was selected.
		fireClearTimeline();
		updateSlider();
	}

	protected void displayCurrentDate(int i) {
		// The index must lie within dateList; slider values do, because update sets the range to 0
		// through size minus 1.
		Date date = dateList.get(i);
		String s = MetaMatrixFactory.createDateString(date);
		selectedDateText.setText("<html><i>" + s);
	}

	private void layoutControls() {
		setBorder(BorderFactory.createEtchedBorder());
		add(WindowUtils.alignLeft(instructions));
		add(Box.createVerticalStrut(3));
		add(WindowUtils.alignLeft(slider));

		Box b = Box.createHorizontalBox();
		b.add(selectedDateText);
		b.add(Box.createGlue());
		if (showAggregationControl) {
			b.add(aggregateButton);
		}
		b.add(selectButton);
		b.add(clearButton);
		add(WindowUtils.alignLeft(b));
	}

	private void update() {
		clear();
		if (dateList.isEmpty()) {
			// An empty date list hides the whole control rather than showing a slider with no
			// range.
			setVisible(false);
		}
		else {
			setVisible(true);
			// Value 0, extent 0, range 0 to size minus 1: five dates give positions 0 through 4.
			BoundedRangeModel brm = new DefaultBoundedRangeModel(0, 0, 0, dateList.size() - 1);
			slider.setModel(brm);
			// The text for position 0 is set here directly.
			displayCurrentDate(0);
		}
	}

	void fireAddTimelineDate(int index) {
		// The index is turned into its Date before notifying, so listeners receive dates and never
		// slider positions.
		Date date = dateList.get(index);
		Object[] listeners = listenerList.getListeners(TimelineEventListener.class);
		// Process the listeners last to first, notifying  those
		// that are interested in this event
		for (int i = listeners.length-1; i >= 0; i--) {
			((TimelineEventListener)listeners[i]).addTimelineDate(date);
		}
	}

	/**
	 * The parameter shadows the dateList field; selectAll passes the field itself.
	 */
	void fireAddTimelineDates(List<Date> dateList) {
		Object[] listeners = listenerList.getListeners(TimelineEventListener.class);
		for (int i = listeners.length-1; i >= 0; i--) {
			((TimelineEventListener)listeners[i]).addTimelineDates(dateList);
		}
	}

	void fireRemoveTimelineDate(int index) {
		Date date = dateList.get(index);
		Object[] listeners = listenerList.getListeners(TimelineEventListener.class);
		// Process the listeners last to first, notifying  those
		// that are interested in this event
		for (int i = listeners.length-1; i >= 0; i--) {
			((TimelineEventListener)listeners[i]).removeTimelineDate(date);
		}
	}

	void fireClearTimeline() {
		Object[] listeners = listenerList.getListeners(TimelineEventListener.class);
		// Process the listeners last to first, notifying  those
		// that are interested in this event
		for (int i = listeners.length-1; i >= 0; i--) {
			((TimelineEventListener)listeners[i]).clearTimeline();
		}
	}

	void fireAggregate(boolean isAggregate) {
		// Parameters are read from the dialog and sent even when isAggregate is false.
		DateParameters dateParameters = getAggregateParameters();
		Object[] listeners = listenerList.getListeners(TimelineEventListener.class);
		// Process the listeners last to first, notifying  those
		// that are interested in this event
		for (int i = listeners.length-1; i >= 0; i--) {
			((TimelineEventListener)listeners[i]).aggregate(isAggregate, dateParameters);
		}
	}

	public List<Date> getSelectedDateList() {
		List<Date> selectedDateList = new ArrayList<Date>();
		// Hashtable keys come in no set order, so the returned dates need not be in timeline
		// order.
		Set<Integer> intSet = selectedDateTable.keySet();
		for (Integer i : intSet) {
			selectedDateList.add(dateList.get(i));
		}		
		return selectedDateList;
	}
	
	public void selectDate(Date date) {
		selectDate(date, true);
	}
	
	public void selectDate(Date date, boolean doUpdate) {
		// indexOf matches by Date.equals, so only an exact time selects; -1 means the date is not
		// on the timeline and nothing happens.
		Integer index = dateList.indexOf(date);
		if (index >= 0) {
			// Only unselected indexes are passed to select, since select toggles and would
			// otherwise unselect.
			if (selectedDateTable.get(index) == null) {
				select(index, doUpdate);
			}
		}
	}
	
	public void selectDates(Collection<Date> keySet) {
		Iterator<Date> itr = keySet.iterator();
		while (itr.hasNext()) {
			Date date = itr.next();
			selectDate(date, false);
		}
		// One repaint after the whole batch, because each selectDate call passed false.
		updateSlider();
	}

	public static IMetaMatrixTimeSeries createMetaMatrixTimeSeries(DynamicMetaNetwork dmn, TimelineControl timelineControl) {
		return createMetaMatrixTimeSeries(dmn, timelineControl,false);
	}

	/**
	 * Emulating networks get a series over the whole network and ignore the timeline. Otherwise
	 * the selected dates feed an aggregated series when aggregation is on, or a plain one whose
	 * deep-copy flag is set from alignGroups. Any exception yields null, so callers must expect
	 * null.
	 */
	public static IMetaMatrixTimeSeries createMetaMatrixTimeSeries(DynamicMetaNetwork dmn, TimelineControl timelineControl, boolean alignGroups) {
		IMetaMatrixTimeSeries series = null;
		if (dmn.isMetaMatrixEmulation()) {
			series = new DynamicMetaMatrixTimeSeries(dmn);
		}
		else {
			try {
				List<Date> selectedDateList = timelineControl.getSelectedDateList();
				if (timelineControl.isAggregate()) {
					series = new DynamicMetaMatrixAggregatedTimeSeries(dmn, 
							timelineControl.getAggregateParameters(), selectedDateList);
				}
				else {
					DynamicMetaMatrixTimeSeries dMTS = new DynamicMetaMatrixTimeSeries(dmn, selectedDateList);
					dMTS.setDeepCopy(alignGroups);
					series = dMTS;
				}
			} catch (Exception ex) {
				series = null;
			}
		}
		return series;
	}
	
	/**
	 * Callbacks fired by TimelineControl, from the last registered listener to the first, for
	 * single adds and removals, select-all, clear and aggregation.
	 */
	public interface TimelineEventListener extends EventListener {
		void addTimelineDate(Date date);
		void addTimelineDates(List<Date> dateList);
		void removeTimelineDate(Date date);
		void clearTimeline();
		void aggregate(boolean isAggregate, DateParameters dateParameters);
	}

}
