/*
 * Lays out a vertical form of label and control pairs in a two-column TableLayout. add appends to
 * the parallel labels and controls lists, and every change to the pairs, the gap or the style
 * rebuilds the inner panel from scratch. That panel sits at BorderLayout.NORTH, so spare height
 * stays below the form.
 */
package edu.cmu.casos.Utils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class VerticalFormPanel extends JPanel {

	public enum LayoutStyle {
		PREFFERED(TableLayout.PREFERRED), FILL(TableLayout.FILL), ;

		/**
		 * The TableLayout size constant applied to the control column.
		 */
		double tableLayoutStyle;

		LayoutStyle(double tableLayoutStyle) {
			this.tableLayoutStyle = tableLayoutStyle;
		}
	}

	/**
	 * Parallel lists: index i of labels and index i of controls form row i of the form.
	 */
	private List<JLabel> labels;
	private List<JComponent> controls;
	private int verticalStrutSize;
	private LayoutStyle componentLayoutStyle = LayoutStyle.PREFFERED;

	public VerticalFormPanel(int verticalStrutSize) {
		super(new BorderLayout());
		labels = new ArrayList<JLabel>();
		controls = new ArrayList<JComponent>();
		this.verticalStrutSize = verticalStrutSize;
	}

	public void setVerticalStrutSize(int verticalStrutSize) {
		this.verticalStrutSize = verticalStrutSize;
		layoutFormControls();
	}

	public LayoutStyle getComponentLayoutStyle() {
		return componentLayoutStyle;
	}

	public void setComponentLayoutStyle(LayoutStyle componentLayoutStyle) {
		this.componentLayoutStyle = componentLayoutStyle;
		layoutFormControls();
	}

	// Adds a JLabel and a component to the panel, reruns layout, and returns
	// the component for easy fluent style.
	public JComponent add(String label, JComponent component) {
		labels.add(new JLabel(label));
		controls.add(component);
		layoutFormControls();
		return component;
	}

	public void setLabel(int n, String label) {
		// An index at or beyond the row count is ignored.
		if (n < labels.size()) {
			labels.get(n).setText(label);
		}
	}

	/**
	 * Removes the components and rows but does not rebuild, so the panel stays empty until the
	 * next add or setter call.
	 */
	public void clear() {
		this.removeAll();
		labels.clear();
		controls.clear();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only the controls are toggled; labels keep their state and the panel's own enabled flag
		// is not changed.
		for (JComponent control : controls) {
			control.setEnabled(enabled);
		}
	}

	private void layoutFormControls() {
		this.removeAll();
		
		// A fresh layout each time, so the column and row counts always match the current lists.
		TableLayout layout = new TableLayout();
		layout.setHGap(3);
		layout.setVGap(verticalStrutSize);

		// Setup columns.
		layout.setColumn(new double[] { TableLayout.PREFERRED,
				getComponentLayoutStyle().tableLayoutStyle });

		// Setup the rows.
		double[] rows = new double[labels.size()];
		Arrays.fill(rows, 0, rows.length, TableLayout.PREFERRED);
		layout.setRow(rows);

		JPanel panel = new JPanel(layout);

		// Add components
		for (Integer i = 0; i < labels.size(); i++) {
			// Constraint format is column,row,horizontal,vertical: labels go in column 0,
			// right-aligned and vertically centred, and controls in column 1 with no alignment
			// given.
			panel.add(labels.get(i), "0," + i + ",r,c");
			panel.add(controls.get(i), "1," + i);
		}

		add(panel, BorderLayout.NORTH);
		return;
	}
}
