package edu.cmu.casos.OraUI.MatrixEditor;

import info.clearthought.layout.TableLayout;

import javax.swing.JComponent;

/**
 * This is the widget that renders the columns and rows labels in the Metamatrix
 *
 */
class Renderer extends JComponent 
{
	HeaderLabel headerLabel = new HeaderLabel();

	Renderer() 
	{
		double[][] size =
			{
				{-1},
				{-1}
			};

		setLayout(new TableLayout(size));
		add(headerLabel, "0,0");
	}

	public void setValue(Object value) 
	{
		// Any other value leaves the label showing whatever the previous cell set.
		if (value instanceof ExcelDropdown.Data) 
		{
			final ExcelDropdown.Data data = (ExcelDropdown.Data) value;
			headerLabel.initialize(data);
		} 
	}

}
