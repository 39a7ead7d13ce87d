/*
 * Panel for picking which category values stay visible: a caption, a CategoricalSelectionTable and
 * a toolbar. The three toolbar buttons call selectAll(true), selectAll(false) and toggleVisible on
 * the table, and initialize and the three getters pass straight through to it, so the table holds
 * all of the selection state.
 */
package edu.cmu.casos.gui.keyset.view.dropdown;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class SelectionFilterPanel extends JPanel {
	private JButton selectAllButton = new JButton("Show All");
	private JButton selectNoneButton = new JButton("Show None");
	private JButton toggleVisibleButton = new JButton("Toggle Visible");
	private CategoricalSelectionTable selectionControl = new CategoricalSelectionTable();

	SelectionFilterPanel(CellEditor editor) {
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		// Caption and toolbar take their preferred height and the table fills the space between
		// them, with a 5-pixel gap between rows.
		double[][]table = {
				{TableLayout.FILL},
				{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}
		};
		TableLayout layout = new TableLayout(table);
		layout.setVGap(5);
		setLayout(layout);

		selectAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectAll();
			}
		});
		selectNoneButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectNone();
			}
		});
		toggleVisibleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				toggleVisible();
			}
		});

		// Not floatable, so the buttons cannot be dragged out of the panel.
		final JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		bar.add(selectAllButton);
		bar.addSeparator();
		bar.add(selectNoneButton);
		bar.addSeparator();
		bar.add(toggleVisibleButton);

		add(new JLabel("Show nodes having these values:"), "0, 0");
		add(selectionControl, "0, 1");
		// The toolbar is centered horizontally and aligned to the top of its row.
		add(bar, "0,2, c, t");
	}

	protected void selectAll() {
		selectionControl.selectAll(true);
	}

	protected void selectNone() {
		selectionControl.selectAll(false);
	}

	protected void toggleVisible() {
		selectionControl.toggleVisible();
	}

	public void initialize(DropdownData data) {
		selectionControl.initialize(data);
	}

	public boolean isAllSelected() {
		return selectionControl.isAllSelected();
	}

	public boolean isBlankSelected() {
		return selectionControl.isBlankSelected();
	}

	public List<String> getSelectedItems() {
		return selectionControl.getSelectedItems();
	}

}
