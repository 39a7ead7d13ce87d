/*
 * Builds one recoding rule row: a lower comparison and value, an optional upper comparison and
 * value, and the control for the new value. Choosing equality in the first comparison rebuilds the
 * row without the upper part, and getInterval then makes a single-point interval. validateControls
 * checks each visible sub-control in order, then builds the interval and rejects it if it is null
 * or unbounded on either side, showing one error dialog for the first failure. main shows the row
 * in a test window with a Validate button.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class RecodeControl extends JPanel {

	/**
	 * Offers greater-or-equal, greater and equals; its selection decides both the layout and how
	 * getInterval reads the endpoints.
	 */
	private final NumberComparisonComponent greaterOperator = new NumberComparisonComponent(
			true, new NumberComparison[] { NumberComparison.GREATER_EQUALS, NumberComparison.GREATER,
			NumberComparison.EQUALS });
	/**
	 * Supplies the upper endpoint, and is only shown and read when the first operator is not
	 * equals.
	 */
	private final NumberComparisonComponent lessOperator = new NumberComparisonComponent(
			true, new NumberComparison[] { NumberComparison.LESS, NumberComparison.LESS_EQUALS });
	private final RecodeValueControl recodeValueControl = new RecodeValueControl();

	RecodeControl() {
		layoutControls();
		greaterOperator.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events trigger a relayout, so a change that also delivers a
				// DESELECTED event rebuilds the row once.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					layoutControls();
				}
			}
		});
	}

	public boolean validateControls(JComponent parent) {
		if (!greaterOperator.validateControls(parent)) {
			return false;
		}
		if (!isEquality()) {
			if (!lessOperator.validateControls(parent)) {
				return false;
			}
		}

		if (!recodeValueControl.validateControls(parent)) {
			return false;
		}
		
		// getInterval returns null when the Interval constructor throws, which the message below
		// reports as a start not below the end.
		Interval interval = getInterval();
		if(interval == null) {
			JOptionPane.showMessageDialog(parent,
					"<html>The interval is not valid.<br>"
							+ "Check that the start value is less than the end value.",
					"Invalid Interval", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(interval.isUnboundedBelow()) {
			JOptionPane.showMessageDialog(parent, 
					"<html>The interval is not valid.<br>Please specify a"
					+ " start value.", "Invalid Interval", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(interval.isUnboundedAbove()) {
			JOptionPane.showMessageDialog(parent, 
					"<html>The interval is not valid.<br>"
					+ "Please specify an end value.","Invalid Interval", 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	public boolean isEquality() {
		return this.greaterOperator.getOperation() == NumberComparison.EQUALS;
	}
	public Interval getInterval() {
		IntervalEndPoint lowerValue;
		IntervalEndPoint upper;
		// Equality uses the one value for both ends, both closed, so "= 3" becomes the single
		// point [3, 3]; the closed flag is false, as in RecodeTailComponent.isOpen.
		if (isEquality()) {
			Float value = this.greaterOperator.getValue();
			lowerValue = new IntervalEndPoint(value, false);
			upper = new IntervalEndPoint(value, false);
		} else {
			lowerValue = this.greaterOperator.getIntervalEndPoint();
			upper = this.lessOperator.getIntervalEndPoint();
		}

		Interval interval = null;
		// A construction failure becomes null so validateControls can show its own message.
		try {
			interval = new Interval(lowerValue, upper);
		} catch (Exception ignore) {
		}
		return interval;
	}

	public RecodeValue getRecodeValue() {
		return this.recodeValueControl.getRecodeValue();
	}

	/**
	 * Called again on each operator change, so the old children are removed before the grid is
	 * rebuilt.
	 */
	private void layoutControls() {
		super.removeAll();
		double edge = TableLayoutConstants.PREFERRED;
		double premium_width = 50;
		double[][] premium_size = { { edge, edge, edge, edge, premium_width },
				{ edge } };

		TableLayout layout = new TableLayout(premium_size);
		layout.setHGap(3);

		setLayout(layout);

		add(greaterOperator, "0, 0");
		// Equals fills columns 0 to 2; the range form uses all five, with the last one 50 pixels
		// wide.
		if (greaterOperator.getOperation() == NumberComparison.EQUALS) {
			add(new JLabel("to value:"), "1, 0");
			add(recodeValueControl, "2, 0");
		} else {
			add(new JLabel("and"), "1, 0");
			add(lessOperator, "2, 0");
			add(new JLabel("to value:"), "3, 0");
			add(recodeValueControl, "4, 0");
		}

		// The children change after the panel may already be showing, so it is relaid out and
		// repainted.
		validate();
		repaint();
	}

	public static void main(String[] args) throws Exception {
		final JFrame frame = new JFrame("Test");
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		WindowUtils.setNativeLookAndFeel();

		final RecodeControl control = new RecodeControl();
		final WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.add(control);
		JButton validate = new JButton("Validate");
		validate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				control.validateControls(panel);
			}
		});
		panel.alignLeft(validate);

		frame.add(WindowUtils.createNorthPanel(panel), BorderLayout.CENTER);

		frame.setSize(300, 200);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

}
