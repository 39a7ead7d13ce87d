/*
 * Holds the controls that set how many edges a new node gets: a number spinner and a selector for
 * percent or constant. initialize must run before any other call. setMethod rebuilds the layout,
 * showing both controls for the degree-based and random methods and nothing for other methods.
 * Changing the quantity type replaces the spinner model.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Defines controls for specifying how to create edges on new nodes.
 *
 */
public class AddNodeCreateEdgesPanel extends WindowUtils.VerticalBoxPanel {
	private AddNodeEdgeMethod method;
	private JComboBox<QuantityType> quantityTypeSelector;
	private JSpinner quantitySpinner;

	private static enum QuantityType {
		PERCENT("Connect to this percent of nodes"),
		CONSTANT("Connect to a constant number of nodes");

		final String label;

		private QuantityType(String label) { this.label = label; }

		@Override
		public String toString() { return label; }
	}

	AddNodeCreateEdgesPanel() {
	}

	public void initialize() {
		this.quantityTypeSelector = new JComboBox<QuantityType>(QuantityType.values());
		// Runs on every item event, so switching the type throws away the current number and loads
		// the defaults for the new type.
		this.quantityTypeSelector.addItemListener(new ItemListener() { @Override
			public void itemStateChanged(ItemEvent e) { configureQuantitySpinner(); } });
		this.quantitySpinner = new JSpinner();
		configureQuantitySpinner();
	}

	protected void configureQuantitySpinner() {
		// A constant count starts at 3 with a range of 1–1000; a percent starts at 10 with a range
		// of 1–100.
		if (isQuantityConstant()) { this.quantitySpinner.setModel(new SpinnerNumberModel(3, 1, 1000, 1)); }
		else { this.quantitySpinner.setModel(new SpinnerNumberModel(10, 1, 100, 1)); }
	}

	private void layoutControls() {
		// Clearing first stops controls from piling up when the method changes more than once.
		this.removeAll();

		switch (this.method) {
		case HIGHEST_DEGREE:
		case LOWEST_DEGREE:
		case RANDOM:
			alignLeft(quantitySpinner, quantityTypeSelector);
			break;

		default:
			break;
		}
	}

	public AddNodeEdgeMethod getMethod() { return method; }

	/**
	 * m must not be null, because a switch on a null enum throws NullPointerException.
	 */
	public void setMethod(AddNodeEdgeMethod m) {
		this.method = m;
		layoutControls();
		// The child components have changed, so the layout and the painting must be redone to show
		// them.
		this.revalidate();
		this.repaint();
	}

	public boolean isQuantityPercent() { return (this.quantityTypeSelector.getSelectedItem() == QuantityType.PERCENT); }

	public boolean isQuantityConstant() { return (this.quantityTypeSelector.getSelectedItem() == QuantityType.CONSTANT); }

	/**
	 * Both spinner models are built with int values, so the cast to Integer holds.
	 */
	public int getQuantity() { return (Integer) this.quantitySpinner.getValue(); }
}
