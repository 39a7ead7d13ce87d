/*
 * A text field whose input verifier blocks focus leaving while the text is not a parseable float,
 * using the tooltip to show or clear the error message.
 */
package edu.cmu.casos.OraUI.MatrixEditor;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

class NumberField extends JTextField 
{
	public NumberField() 
	{
		super();
		setInputVerifier(new InputVerifier() 
		{
			public boolean verify(JComponent component) 
			{
				if (!isValidNumber()) 
				{
					setToolTipText("Please enter a valid number.");
					return false;
				}
				else
				{
					setToolTipText("");
					return true;
				}
			}
		});
	}

	public void clear() 
	{
		setText("");
	}

	public boolean isValidNumber() 
	{
		try 
		{
			String s = getText();
			// Empty or null text counts as valid, so a cleared field passes verification.
			if(s == null || s.isEmpty()) 
			{
				return true;
			}
			else
			{
				Float.parseFloat(getText());
				return true;
			}
		}
		catch (NumberFormatException e) 
		{
			return false;
		}
	}

}
