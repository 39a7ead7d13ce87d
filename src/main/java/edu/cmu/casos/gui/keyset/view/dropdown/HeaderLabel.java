/*
 * Column header cell that shows a text label beside a flat arrow button and reflects a
 * DropdownData's filter and sort state. initialize sets the background, the label text and the
 * sort arrow in one pass, and clicks on the button reach listeners added through
 * addActionListener.
 */
package edu.cmu.casos.gui.keyset.view.dropdown;

import com.jidesoft.swing.JideButton;

import edu.cmu.casos.gui.keyset.view.GridUtilities;
import edu.cmu.casos.ora.gui.matrixeditor.grid.AbstractGrid;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.infonode.gui.icon.button.ArrowIcon;
import net.infonode.util.Direction;

class HeaderLabel extends JPanel {
	JLabel textLabel = new JLabel();
	JideButton iconButton = new JideButton("", new ArrowIcon(Direction.DOWN));

	HeaderLabel() {
		setBorder(BorderFactory.createCompoundBorder(
									BorderFactory.createLineBorder(Color.LIGHT_GRAY), 
									BorderFactory.createEmptyBorder(2, 2, 2, 2)
									));
		// The button is not focusable and fills no content area, so clicking the arrow does not
		// take focus and the panel's background shows through.
		iconButton.setButtonStyle(2);
		iconButton.setHorizontalTextPosition(JideButton.LEFT);
		iconButton.setContentAreaFilled(false); 
		iconButton.setFocusable(false);

		double[][] table = {
				{ -1, -3 },
				{ -1 }
		};

		setLayout(new TableLayout(table));
		add(textLabel, "0, 0");
		add(iconButton, "1, 0");
	}

	public void initialize(DropdownData data) {
		// An empty filter keeps the usual header color; an active filter switches to the highlight
		// color.
		setBackground(data.isEmptyFilter() ? GridUtilities.HEADER_BACKGROUND_COLOR : AbstractGrid.HIGHLIGHT_BACKGROUND_COLOR);
		textLabel.setText(data.getId());
		setSortState(data.getSortState());
	}

	public void addActionListener(ActionListener listener) {
		iconButton.addActionListener(listener);
	}
	
	private void setSortState(ColumnSortState sortState) {
		// The sort state appears as an arrow glyph to the left of the dropdown icon; any other
		// state, including null, clears it.
		if (sortState == ColumnSortState.DESCENDING) {
			iconButton.setText("<html>&darr;");
		} else if (sortState == ColumnSortState.ASCENDING) {
			iconButton.setText("<html>&uarr;");
		} else {
			iconButton.setText("");
		}
	}



}
