package edu.cmu.casos.editors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Colours cells and sets tooltips according to which model type the table uses.
 */
class ColorColumnRenderer extends DefaultTableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int displayRow, int displayCol) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, displayRow,
				displayCol);
		// Model lookups need model indices, because sorting or column reordering changes what is
		// displayed.
		int row = table.convertRowIndexToModel(displayRow);
		int col = table.convertColumnIndexToModel(displayCol);

		Color cellCol = Color.WHITE; //Variable for the color that will appear in the background of the cell
		String toolTip = ""; //Variable for the text that will appear in the tool tip

		//If it is part of a table model
		if (table.getModel() instanceof TETableModel) {
			TETableModel model = (TETableModel) table.getModel();

			//Get the color and set it
			cellCol = model.getColorAt(row, col);
			c.setBackground(cellCol);
			c.setForeground(Color.BLACK);

			//Get the tool tip and make it only show up on words that are filtered(colored)
			toolTip = (String)model.getAltValueAt(row, col);
			if(c instanceof JComponent && toolTip != null && cellCol.equals(Color.YELLOW)){
				JComponent jc = (JComponent)c;
				if(toolTip.length() > 0)
					jc.setToolTipText(toolTip);
				else
					jc.setToolTipText(" ");
			}
			else if(c instanceof JComponent && cellCol.equals(Color.ORANGE)){
				JComponent jc = (JComponent)c;
				// Orange marks a spelling problem; column 1 uses suggestion set 1 and every other
				// column uses set 2.
				if(col==1){
					String s = model.getRowAt(row).getSpellingSuggestions(1);
					jc.setToolTipText(s);
				}
				else
				{
					String s = model.getRowAt(row).getSpellingSuggestions(2);
					jc.setToolTipText(s);
				}
			}
			else
			{
				((JComponent)c).setToolTipText(null);
			}
		}

		//If it is a DLTableModel
		else if (table.getModel() instanceof DLTableModel) {
			DLTableModel model = (DLTableModel) table.getModel();
			DLRow dlRow  = model.getRow(row);
			
			cellCol = dlRow.getColor();
			// Column 0 always stays white whatever colour the row has.
			if(col==0)
				c.setBackground(Color.WHITE);
			else
    			c.setBackground(cellCol);
			
			c.setForeground(Color.BLACK);
			if(c instanceof JComponent && cellCol.equals(Color.ORANGE)){
				JComponent jc = (JComponent)c;

				jc.setToolTipText(dlRow.getSpellingSuggestions());
			}
			else if(c instanceof JComponent){
				JComponent jc = (JComponent)c;
				jc.setToolTipText(null);
			}
		}

		//If it is part of a set of Column Tables
		else if(table.getModel() instanceof ColumnTableModel){
			ColumnTableModel model = (ColumnTableModel) table.getModel();			

			// Colours are read at col-1, so view column 1 maps to colour index 0; tooltips still
			// use the unshifted col.
			cellCol = model.getColorAt(row, col-1);
			c.setBackground(cellCol);
			c.setForeground(Color.BLACK);
			
			if(c instanceof JComponent){
				JComponent jc = (JComponent) c;
				
				// Only yellow or orange cells get a tooltip; the rest clear it so an old tooltip
				// does not carry over.
				if(!cellCol.equals(Color.YELLOW) && !cellCol.equals(Color.ORANGE)){
					jc.setToolTipText(null);
				}
				else{
					toolTip = model.getToolTipAt(row, col);
					jc.setToolTipText(toolTip);
				}
			}
		}

		//If it is a simple JTable
		else {
			TableModel model = (TableModel) table.getModel();			

			//Set the color
			cellCol = model.getColorAt(row, col);
			toolTip = (String)model.getAltValueAt(row, col);

			c.setBackground(cellCol);
			c.setForeground(Color.BLACK);
			
			//Sets the tool tip
			if(c instanceof JComponent && toolTip != null){
				((JComponent)c).setToolTipText(toolTip);
			}
			else{
				((JComponent)c).setToolTipText(null);
			}
		}

		return c;
	}
}
