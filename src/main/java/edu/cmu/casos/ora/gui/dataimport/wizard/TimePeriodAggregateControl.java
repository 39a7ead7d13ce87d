/*
 * Presents an aggregate checkbox, an amount spinner and an AggregationPeriod combo in one form
 * row, and turns them into AggregationParametersByDate, or null when the checkbox is off. Any
 * click, selection or spinner change is re-sent as a ChangeEvent with this panel as source to
 * listeners added through addChangeListener. initialize loads saved parameters back into the
 * controls, and getDateFormatter picks a date format that matches the current choice.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.dataimport.AggregationPeriod;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTweetTrackerTsv;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaDateUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimePeriodAggregateControl extends WindowUtils.VerticalFormPanel implements ActionListener, ChangeListener {
	private final JCheckBox aggregateButton = new JCheckBox("Aggregate by", false);
	private final JComboBox<AggregationPeriod> aggregateOption = new JComboBox<AggregationPeriod>(AggregationPeriod.values());
	/**
	 * The amount ranges from 1 to 100 in steps of 1; the constructor later moves it to 6.
	 */
	private final JSpinner aggregateAmount = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));

	public TimePeriodAggregateControl() {
		super(3, 3, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED);
		addRow(aggregateButton, aggregateAmount, aggregateOption);

		// listener setup
		aggregateButton.addActionListener(this);
		aggregateOption.addActionListener(this);
		aggregateAmount.addChangeListener(this);

		// UI
		final ButtonTriggerEnable enabler = new ButtonTriggerEnable(aggregateButton);
		enabler.addReceiver(aggregateOption);
		enabler.addReceiver(aggregateAmount);
		enabler.enableReceivers(false);
        // Setting these defaults (HOURLY and 6) fires the combo and spinner listeners, but no
        // ChangeListener can have been added yet, so fireChangeEvent notifies nobody.
        aggregateOption.setSelectedItem(AggregationPeriod.HOURLY);
        aggregateAmount.setValue(6);
	}

	public void initialize(AggregationParametersByDate aggregate) {
		// A null argument unchecks the box and leaves period and amount as they were, such as the
		// constructor's HOURLY and 6.
		setSelected(aggregate != null);
		if (aggregate != null) {
			setIncrementOption(aggregate.getAggregationOption());
            setAmount(aggregate.getAggregationAmount());
		}
	}

	public void setLabel(String label) {
		aggregateButton.setText(label);
	}

	public AggregationParametersByDate getParameters() {
		// When checked, pairs the period's DateIncrementOption with the spinner value, e.g. HOURLY
		// and 6 give parameters with amount 6; unchecked gives null.
		return isSelected() ? new AggregationParametersByDate(getIncrementOption(), (Integer) aggregateAmount.getValue()) : null;
	}

	public MetaDateUtils.DateIncrementOption getIncrementOption() {
		final AggregationPeriod option = (AggregationPeriod) aggregateOption.getSelectedItem();
		return option.getDateIncrementOption();
	}

	public void setIncrementOption(MetaDateUtils.DateIncrementOption option) {
		// Maps the increment option back to an AggregationPeriod before selecting it in the combo.
		final AggregationPeriod timePeriod = AggregationPeriod.getTwitterTimePeriod(option);
        setTimePeriod(timePeriod);
	}

	public void setSelected(boolean val) {
		aggregateButton.setSelected(val);
	}

	public boolean isSelected() {
		return aggregateButton.isSelected();
	}

	public SimpleDateFormat getDateFormatter() {
		// When unchecked, falls back to the tweet tracker importer's DATE_FORMAT.
		return isSelected() ? ((AggregationPeriod) aggregateOption.getSelectedItem()).getPrettyDateFormat() :
				GraphImporterTwitterTweetTrackerTsv.DATE_FORMAT;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Sets all three controls directly, so enabling the panel also enables the combo and
		// spinner even while the checkbox is unchecked.
		super.setEnabled(enabled);
		aggregateButton.setEnabled(enabled);
		aggregateOption.setEnabled(enabled);
		aggregateAmount.setEnabled(enabled);
	}

	@Override
	public void setToolTipText(String toolTipText) {
		// Only the checkbox receives the tooltip; super is not called, so the panel itself keeps
		// none.
		aggregateButton.setToolTipText(toolTipText);
	}

	public void addChangeListener(ChangeListener changeListener) {
		// Stored in JComponent's listenerList, which getListeners reads back in fireChangeEvent.
		listenerList.add(ChangeListener.class, changeListener);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		fireChangeEvent();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		fireChangeEvent();
	}

	private void fireChangeEvent() {
		final ChangeEvent evt = new ChangeEvent(this);
		final ChangeListener[] listeners = getListeners(ChangeListener.class);
		// Process the listeners last to first, notifying those that are interested in the event
		for (int i = listeners.length - 1; i >= 0; --i) {
			listeners[i].stateChanged(evt);
		}
	}

    /**
     * Get the aggregate button
     *
     * @return aggregate button
     */
    public AbstractButton getAggregateButton() {
        return aggregateButton;
    }

    public void setTimePeriod(AggregationPeriod period) {
        aggregateOption.setSelectedItem(period);
    }

    public AggregationPeriod getTimePeriod() {
        return (AggregationPeriod) aggregateOption.getSelectedItem();
    }

    public void setAmount(int amount) {
        aggregateAmount.setValue(amount);
    }

    public int getAmount() {
        return (Integer) aggregateAmount.getValue();
    }
}
