/*
 * A Swing panel that collects the settings for aggregating the meta-networks of a dynamic
 * meta-network, either into chunks of a fixed count or by date periods. The constructor builds the
 * controls but does not add them to the panel. One of the initialize variants must then select a
 * radio button, set the count limit and lay out the rows. getAggregationParameters reads the radio
 * selection to choose a by-date or by-size parameter object, then copies the entry method, the
 * combine method and the empty-period choice into it.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationCombineMethod;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationEntryMethod;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParameters;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersBySize;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class AggregationComponent extends WindowUtils.VerticalBoxPanel {
	private static String AGGREGATE_BY_PERIOD = "Aggregate by periods of";
	private static String AGGREGATE_BY_CHUNKS = "Aggregate by chunks of";

	/**
	 * Chooses which rows layoutControls shows: the count row alone, the period row alone, or both
	 * rows with radio buttons as their labels.
	 */
	public static enum LayoutMethod {
		COUNT, PERIOD, COUNT_OR_PERIOD
	};

	/**
	 * INCLUDE is the only value for which isIncludeEmptyAggregations returns true.
	 */
	public static enum EmptyMethod {
		INCLUDE, EXCLUDE
	};

	private JRadioButton countButton;
	private JSpinner countSpinner;
	private SpinnerNumberModel countSpinnerModel;

	private JRadioButton periodButton;
	private JComboBox<MetaDateUtils.DateIncrementOption> periodComboBox;
	private JSpinner dateAmountSpinner;

	private JComboBox<AggregationCombineMethod> combineMethodComboBox;
	private JComboBox<AggregationEntryMethod> entryMethodComboBox;
	private JComboBox<EmptyMethod> includeEmptyMetaNetworks;

	public AggregationComponent() {
		setOpaque(false);
		initialize();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Enable/disable subcontrols
		countButton.setEnabled(enabled);
		countSpinner.setEnabled(enabled);
		periodButton.setEnabled(enabled);
		dateAmountSpinner.setEnabled(enabled);
		periodComboBox.setEnabled(enabled);
		combineMethodComboBox.setEnabled(enabled);
		entryMethodComboBox.setEnabled(enabled);
		includeEmptyMetaNetworks.setEnabled(enabled);
	}

	public void initialize(DynamicMetaNetwork dmn) {
		// Gives the upper bound for chunk size; for example, 3 keyframes and 7 deltas allow chunks
		// of 2 to 10.
		int meta_network_count = dmn.getKeyframeCount() + dmn.getDeltaCount();

		// Time period networks are aggregated by count only;
		// otherwise default to aggregating by period.
		if (dmn.getDateMode() == MetaDate.Mode.TIME_PERIOD) {
			initializeByCount(meta_network_count);
		} else {
			initializeByDateOrCount(meta_network_count);
		}
	}

	public void initializeByCount(int meta_network_count) {
		// The COUNT layout shows no radio buttons, but the selection still matters because
		// getAggregationParameters tests periodButton.
		countButton.setSelected(true);
		updateCountSpinner(meta_network_count);
		layoutControls(LayoutMethod.COUNT);
	}

	public void initializeByDate() {
		// The count maximum is left unchanged here, so the count spinner still allows only 2.
		periodButton.setSelected(true);
		layoutControls(LayoutMethod.PERIOD);

	}

	public void initializeByDateOrCount(int meta_network_count) {
		periodButton.setSelected(true);
		updateCountSpinner(meta_network_count);
		layoutControls(LayoutMethod.COUNT_OR_PERIOD);
	}

	private void updateCountSpinner(int meta_network_count) {
		// Only the upper bound changes, and the minimum and starting value stay at 2; for example,
		// a count of 10 gives a range of 2 to 10.
		countSpinnerModel.setMaximum(meta_network_count);
	}

	private void initialize() {

		countButton = new JRadioButton(AGGREGATE_BY_CHUNKS);
		// Value, minimum and maximum are all 2, so the spinner allows only 2 until
		// updateCountSpinner raises the maximum.
		countSpinnerModel = new SpinnerNumberModel(2, 2, 2, 1);
		countSpinner = new JSpinner(countSpinnerModel);

		periodButton = new JRadioButton(AGGREGATE_BY_PERIOD);
		periodComboBox = new JComboBox<>(MetaDateUtils.DateIncrementOption.values());
		// The period multiplier runs from 1 to 100, for example 3 with a month option.
		dateAmountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));

		combineMethodComboBox = new JComboBox<>(AggregationCombineMethod.values());
		entryMethodComboBox = new JComboBox<>(AggregationEntryMethod.values());
		includeEmptyMetaNetworks = new JComboBox<>(EmptyMethod.values());

		// Enable subcontrols when the by Period button
		// is pressed and disable subcontrols when the
		// by Count button is pressed.
		ButtonTriggerEnable bte = new ButtonTriggerEnable(periodButton);
		bte.addReceiver(periodComboBox);
		bte.addReceiver(dateAmountSpinner);
		bte.addReceiver(entryMethodComboBox);
		bte.addReceiver(includeEmptyMetaNetworks);
		bte.addOppositeReceiver(countSpinner);
		// Sets the starting state of the linked controls before any radio button is chosen;
		// combineMethodComboBox is not linked, so its state does not follow the radio buttons.
		bte.enableReceivers(false);

		countButton
				.setToolTipText("<html>Aggregate by chunking consecutive meta-networks.");
		periodButton
				.setToolTipText("<html>Aggregate meta-networks by date range.");
		
		// Makes the two radio buttons exclusive, so once one is selected exactly one of
		// isDateAggregate and isCountAggregate is true.
		ButtonGroup bg = new ButtonGroup();
		bg.add(countButton);
		bg.add(periodButton);

	}

	private void layoutControls(LayoutMethod layoutMethod) {
		// The same control instances are reused on every call, so the old rows are removed first
		// to keep them from being added twice.
		removeAll();

		// Upper Controls
		WindowUtils.VerticalFormPanel vf = new WindowUtils.VerticalFormPanel(5, 3, TableLayout.PREFERRED, TableLayout.PREFERRED);
		// This first form panel is added above the second vf; both are passed to alignLeft.
		vf.addRow("Start aggregation period with:", entryMethodComboBox);
		vf.addRow("Empty aggregation periods?", includeEmptyMetaNetworks);
		alignLeft(vf);

		// Tile Controls
		vf = new WindowUtils.VerticalFormPanel(5, 3, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED);

		switch (layoutMethod) {
		case COUNT:
			// In single-mode layouts a plain text label takes the place of the radio button.
			vf.addRow(AGGREGATE_BY_CHUNKS, countSpinner, "meta-networks");
			break;
		case PERIOD:
			vf.addRow(AGGREGATE_BY_PERIOD, dateAmountSpinner, periodComboBox);
			break;
		case COUNT_OR_PERIOD:
			// Only this layout lets the user switch modes, with the radio buttons serving as row
			// labels.
			vf.addRow(periodButton, dateAmountSpinner, periodComboBox);
			vf.strut(10);
			vf.addRow(countButton, countSpinner);
			break;
		}
		vf.strut(15);
		vf.addRow("Combine meta-networks by", combineMethodComboBox);
		alignLeft(vf);
	}
	
	public boolean isDateAggregate() {
		return periodButton.isSelected();
	}

	public boolean isCountAggregate() {
		return countButton.isSelected();
	}
	
	public AggregationParameters getAggregationParameters() {
		AggregationParameters ap = null;
		if (isDateAggregate()) {
			ap = new AggregationParametersByDate(this.getDateAggregate(), this.getDateAggregateAmount());
		} else {
			ap = new AggregationParametersBySize(getAggregationCount());
		}
		ap.setEntryMethod(this.getEntryMethod());
		ap.setCombineMethod(this.getCombineMethod());
		ap.setIncludeEmptyPeriods(this.isIncludeEmptyAggregations());
		return ap;
	}

	public boolean isIncludeEmptyAggregations() {
		return this.includeEmptyMetaNetworks.getSelectedItem() == EmptyMethod.INCLUDE;
	}
	
	public Integer getAggregationCount() {
		// The spinner model was built with int values, so the value is an Integer.
		return ((Integer) countSpinner.getValue());
	}

	public MetaDateUtils.DateIncrementOption getDateAggregate() {
		return (MetaDateUtils.DateIncrementOption) periodComboBox.getSelectedItem();
	}

	public int getDateAggregateAmount() {
		return ((Integer) dateAmountSpinner.getValue()).intValue();
	}

	public AggregationCombineMethod getCombineMethod() {
		return (AggregationCombineMethod) combineMethodComboBox.getSelectedItem();
	}

	public AggregationEntryMethod getEntryMethod() {
		return (AggregationEntryMethod) entryMethodComboBox.getSelectedItem();
	}
}
