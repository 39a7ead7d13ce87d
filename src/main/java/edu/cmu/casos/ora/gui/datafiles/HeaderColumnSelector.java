/*
 * Column picker that shows one checkbox per header name in a single horizontally scrolling row,
 * with buttons that check or clear them all. initialize wires and lays out the buttons and must
 * run once before use, and setHeaders rebuilds the checkboxes for a new header row.
 * getSelectedColumns turns the checked boxes into zero-based column positions, and
 * validateControlState rejects an empty selection.
 */
package edu.cmu.casos.ora.gui.datafiles;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HeaderColumnSelector extends JPanel {
	/**
	 * Kept in header order, so a checkbox's list index is its column position.
	 */
	private final List<JCheckBox> headerCheckBoxes = new ArrayList<>();
	private final JButton selectAllButton = new JButton("Select All");
	private final JButton selectNoneButton = new JButton("Select None");
	private final Box checkboxPanel = Box.createHorizontalBox();

	public void initialize() {
		selectAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAll(true);
			}
		});
		
		selectNoneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAll(false);
			}
		});

		this.setLayout(new BorderLayout());
		VerticalBoxPanel north = new VerticalBoxPanel();
		north.alignLeft(selectAllButton, selectNoneButton);
		north.strut(3);
		this.add(north, BorderLayout.NORTH);
		int footprintHeight = WindowUtils.getFontHeightMax(this, 5, 5);
		// With vertical scrolling disabled, the checkboxes stay in one row that scrolls sideways
		// when it is wider than the panel; the strut next to them adds vertical space sized from
		// the font height.
		JScrollPane scrollPane = new JScrollPane(
							WindowUtils.createBorderPanel(checkboxPanel, Box.createVerticalStrut(footprintHeight), null), 
							JScrollPane.VERTICAL_SCROLLBAR_NEVER, 
							JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(null);
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(WindowUtils.wrapCenter(selectAllButton, selectNoneButton), BorderLayout.SOUTH);
    }

	public void setHeaders(String[] headers) {
		// Old boxes are removed from both the panel and the list, so columns from a previous file
		// never count as selected.
		checkboxPanel.removeAll();
		headerCheckBoxes.clear();
		for (String header : headers) {
			// New boxes start checked, so by default every column is used.
			final JCheckBox cb = new JCheckBox(header, true);
			headerCheckBoxes.add(cb);
			checkboxPanel.add(cb);
			// A "|" label follows each box, the last one included, as a visual separator.
			checkboxPanel.add(new JLabel("|"));
		}
        revalidate();
        repaint();
    }
	
	public void selectAll(boolean isSelected) {
		for (JCheckBox cb : headerCheckBoxes) {
			cb.setSelected(isSelected);
		}
	}
	
	public boolean validateControlState() {
		// This also fails before any headers are set, since there are then no boxes to check.
		if (getSelectedColumns().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Please select at least one column.", "No Columns Selected", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	public List<Integer> getSelectedColumns() {
		List<Integer> columns = new ArrayList<>();
		int column = 0;
		for (JCheckBox cb : headerCheckBoxes) {
			if (cb.isSelected()) {
				columns.add(column);
			}
			// Counting every box, checked or not, keeps positions aligned with the header row:
			// headers A, B and C with B cleared give [0, 2].
			column++;
		}
		
		return columns;
	}
	
}
