/*
 * Lets the user pick dates from a meta-network time series, optionally after aggregating the
 * series by a date increment. It holds the current series and the dateList shown in a
 * KeySetDateView grid; setSeries, initialize and every change reported by AggregateControl reload
 * that list and call update, which hides the whole box when there are no dates. AggregateControl
 * re-broadcasts its widget events as ChangeEvents to aggregate, which clears the grid selection
 * and takes dates from either MetaMatrixTimeSeriesAggregatedByDate or the raw series. Callers read
 * the picked dates and the aggregation settings back through getters.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.dateselector.KeySetDateItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.dateselector.KeySetDateModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.dateselector.KeySetDateView;
import edu.cmu.casos.OraUI.OverTimeWindow.MetaMatrixTimeSeriesAggregatedByDate;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.draft.algorithms.AbstractDateAggregationAlgorithm;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.MetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

import java.awt.Dimension;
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
	 * Starts as a new MetaMatrixTimeSeries because createControls reads its date list before any
	 * setSeries call.
	 */
	private IMetaMatrixTimeSeries series;

	private JLabel instructions;

	private AggregateControl aggregateControl;
	private AbstractDateAggregationAlgorithm aggregationAlgorithm;

	private KeySetDateView keysetDateView;
	/**
	 * Dates currently shown in the grid; null until setSeries or aggregate assigns it, and update
	 * reads it without a null check.
	 */
	private List<Date> dateList;

	/**
	 * series must be set before createControls, and the controls created before layoutControls
	 * adds them.
	 */
	public MetaMatrixTimeSeriesControl() {
		super(BoxLayout.Y_AXIS);
		this.series = new MetaMatrixTimeSeries();
		createControls();
		layoutControls();
	}

	public void setInstructions(String instructions) {
		this.instructions.setText(instructions);
	}

	/**
	 * Marker dates are matched against the grid with equals; a marker date absent from the grid is
	 * ignored.
	 */
	public void initialize(DynamicMetaNetwork metaNetwork) {
		setSeries(new DynamicMetaMatrixTimeSeries(metaNetwork));
		selectDates(metaNetwork.getMarkerDates());
	}

	public IMetaMatrixTimeSeries getSeries() {
		return series;
	}

	/**
	 * Shows the series' own dates even while Aggregate is checked; aggregated dates are recomputed
	 * only on the next aggregate call.
	 */
	public void setSeries(IMetaMatrixTimeSeries series) {
		this.series = series;
		dateList = series.getDateList();
		update();
	}

	/**
	 * setSelected on a checkbox fires no ActionEvent, so aggregate is called directly; an
	 * unchanged value does nothing.
	 */
	public void setAggregate(boolean b) {
		if (aggregateControl.isSelected() != b) {
			aggregateControl.setSelected(b);
			aggregate();
		}
	}

	public boolean isAggregate() {
		return aggregateControl.isSelected();
	}

	public AggregationAlgorithm.DateParameters getAggregationParameters() {
		return aggregateControl.getParameters();
	}

	/**
	 * Box's setEnabled does not reach children, so the date grid and instructions keep their
	 * state; only the aggregate row is switched.
	 */
	@Override
	public void setEnabled(boolean e) {
		super.setEnabled(e);
		aggregateControl.setEnabled(e);
	}

	private void createControls() {
		instructions = new JLabel();
		keysetDateView = KeySetDateView.createBasicView(true, series.getDateList());
		aggregateControl = new AggregateControl();
		aggregateControl.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				aggregate();
			}
		});
	}

	/**
	 * Selection is cleared first because the grid's dates are about to be replaced. If building
	 * the aggregation throws, the raw series dates are shown instead, with no error reported.
	 */
	protected void aggregate() {
		clear();

		if (aggregateControl.isSelected()) {
			try {
				aggregationAlgorithm = new MetaMatrixTimeSeriesAggregatedByDate(series, aggregateControl.getParameters());
				dateList = aggregationAlgorithm.getDateList();
			} catch (Exception e) {
				dateList = series.getDateList();
			}
		} else {
			dateList = series.getDateList();
		}

		update();
	}

	/**
	 * Deselects every grid item; dateList and the grid contents stay as they are.
	 */
	public void clear() {
		keysetDateView.getKeySetModel().setAllItemsSelected(false);
	}

	private void layoutControls() {



		add(WindowUtils.alignLeft(instructions));
		add(Box.createVerticalStrut(3));
		add(WindowUtils.alignLeft(aggregateControl));
		add(Box.createVerticalStrut(10));
		keysetDateView.setPreferredSize(new Dimension(400, 400));
		add(WindowUtils.alignLeft(keysetDateView));
	}

	/**
	 * An empty list hides the whole box, aggregate row included; the next non-empty update shows
	 * it again and rebuilds the grid.
	 */
	private void update() {
		if (dateList.isEmpty()) {
			setVisible(false);
		} else {
			setVisible(true);
			keysetDateView.getKeySetController().setDateList(dateList);
			keysetDateView.resetGrid();
		}
	}

	public List<Date> getSelectedDateList() {
		List<Date> selectedDateList = new ArrayList<Date>();

		KeySetDateModel model = keysetDateView.getKeySetModel();
		List<KeySetDateItem> dateItemList = model.getSelectedItems();
		for (KeySetDateItem dateItem : dateItemList) {
			selectedDateList.add(dateItem.getDate());
		}

		return selectedDateList;
	}
	
	/**
	 * Every item whose date equals the argument is selected; no match leaves the selection
	 * unchanged.
	 */
	public void selectDate(Date date) {
		KeySetDateModel model = keysetDateView.getKeySetModel();
		List<KeySetDateItem> dateItemList = model.getKeySetItems();
		for (KeySetDateItem dateItem : dateItemList) {
			if (dateItem.getDate().equals(date)) {
				model.setSelected(dateItem, true);
			}
		}
	}

	public void selectDates(Collection<Date> dateList) {
		for (Date date : dateList) {
			selectDate(date);
		}
	}

	/**
	 * Row of aggregation settings that re-broadcasts its own widget events as ChangeEvents to
	 * listeners added with addChangeListener.
	 */
	public class AggregateControl extends Box implements ActionListener, ChangeListener {
		private final JCheckBox aggregateButton;
		private final JComboBox aggregateOption;
		private final JSpinner aggregateAmount;
		private final JComboBox entryMethod;
		private final JComboBox combineMethod;

		AggregateControl() {
			super(BoxLayout.X_AXIS);
			aggregateButton = new JCheckBox("Aggregate");
			aggregateOption = new JComboBox(MetaDateUtils.DateIncrementOption.values());
			// The spinner runs from 1 to 100 in steps of 1, starting at 1; its values are
			// Integers, which getParameters casts.
			aggregateAmount = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
			entryMethod = new JComboBox(AggregationAlgorithm.EntryMethod.values());
			combineMethod = new JComboBox(AggregationAlgorithm.CombineMethod.values());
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
			// Only the checkbox, option combo and spinner are watched; changing the entry or
			// combine method fires nothing and takes effect on the next aggregation triggered by
			// another widget.
			aggregateButton.addActionListener(this);
			aggregateOption.addActionListener(this);
			aggregateAmount.addChangeListener(this);

			ButtonTriggerEnable buttonTriggerEnable = new ButtonTriggerEnable(aggregateButton);
			buttonTriggerEnable.addReceiver(aggregateOption);
			buttonTriggerEnable.addReceiver(aggregateAmount);
			buttonTriggerEnable.addReceiver(entryMethod);
			buttonTriggerEnable.addReceiver(combineMethod);
			buttonTriggerEnable.enableReceivers(false);
		}

		/**
		 * Builds fresh DateParameters from the widgets on each call, whether or not the checkbox
		 * is ticked.
		 */
		public AggregationAlgorithm.DateParameters getParameters() {
			AggregationAlgorithm.DateParameters parameters = new AggregationAlgorithm.DateParameters(getIncrementOption(), (Integer) aggregateAmount.getValue());
			parameters.setEntryMethod((AggregationAlgorithm.EntryMethod) entryMethod.getSelectedItem());
			parameters.setCombineMethod((AggregationAlgorithm.CombineMethod) combineMethod.getSelectedItem());
			return parameters;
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

		public void setEnabled(boolean e) {
			aggregateButton.setEnabled(e);
			aggregateOption.setEnabled(e);
			aggregateAmount.setEnabled(e);
			entryMethod.setEnabled(e);
			combineMethod.setEnabled(e);
		}

    	/* ChangeListener part */

		public void addChangeListener(ChangeListener l) {
			// Stored in JComponent's inherited listenerList, where getListeners finds them in
			// fireChangeEvent.
			this.listenerList.add(ChangeListener.class, l);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			fireChangeEvent();
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			fireChangeEvent();
		}

		/**
		 * A new event with this row as source goes to listeners in reverse order, so the last one
		 * added is notified first.
		 */
		private void fireChangeEvent() {
			ChangeEvent e = new ChangeEvent(this);
			ChangeListener[] listeners = getListeners(ChangeListener.class);
			for (int i = listeners.length - 1; i >= 0; i--) {
				listeners[i].stateChanged(e);
			}
		}
	}
}
