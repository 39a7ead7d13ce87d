package edu.cmu.casos.OraUI.MatrixEditor;

import com.jidesoft.swing.JideButton;

import edu.cmu.casos.gui.keyset.view.GridUtilities;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.infonode.gui.icon.button.ArrowIcon;
import net.infonode.util.Direction;

/**
 * A gui element, which shows the property name and colors it yellow if the property has an active filter.
 * The button on the right of the header label is also used for generating the dropdown menu.
 *
 */
class HeaderLabel extends JPanel 
{
	JLabel textLabel = new JLabel();
	JideButton iconButton = new JideButton("", new ArrowIcon(Direction.DOWN));

	HeaderLabel() 
	{
		setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(Color.LIGHT_GRAY),
						BorderFactory.createEmptyBorder(2, 2, 2, 2)
				)
		);



		iconButton.setButtonStyle(2);
		iconButton.setHorizontalTextPosition(SwingConstants.LEFT);
		iconButton.setContentAreaFilled(false);


		// The label takes the remaining width and the button only its preferred width.
		double[][] size =
			{
				{-1, -3},
				{-1}
			};

		setLayout(new TableLayout(size));
		add(textLabel, "0,0");
		add(iconButton, "1,0");
	}

	public void initialize(ExcelDropdown.Data data) 
	{
		// highlight the header if a filter is active
		setBackground(data.isEmptyFilter() ? GridUtilities.HEADER_BACKGROUND_COLOR : Color.YELLOW);
		// Shows the identity's current id, not an unsaved edited id.
		textLabel.setText(data.getId());
		setSortState(data.getSortState());
	}

	public void addActionListener(ActionListener listener) 
	{
		iconButton.addActionListener(listener);
	}

	
	private void setSortState(ExcelDropdown.SortState sortState) 
	{
		// A null sort state clears the arrow text.
		if (sortState == ExcelDropdown.SortState.DESCENDING)
		{
			iconButton.setText("<html>&darr;");
		} 
		else if (sortState == ExcelDropdown.SortState.ASCENDING) 
		{
			iconButton.setText("<html>&uarr;");
		}
		else 
		{
			iconButton.setText("");			
		}
		
	}

}
