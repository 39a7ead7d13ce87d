/*
 * Holds the choice between setting a link to a number and deleting it, grouped as one pair of
 * radio buttons, and turns that choice into a RecodeValue.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RecodeValueControl extends JPanel {
	
	/**
	 * Selected at start, so isDelete is false until the delete choice is made.
	 */
	private JRadioButton setValueButton = 
		new JRadioButton("Set link value to:", true);
	private ValueField setValueField = new ValueField();
	private JRadioButton deleteButton = 
		new JRadioButton("Delete link");
	
	RecodeValueControl() {
		double edge = TableLayoutConstants.PREFERRED;
		double premium_width = 50;
		double[][] premium_size = {{premium_width},{edge}};
		
		this.setLayout(new TableLayout(premium_size));
		WindowUtils.createButtonGroup(this.deleteButton,this.setValueButton);
		ButtonTriggerEnable.Create(this.setValueButton,this.setValueField);
		this.add(this.setValueField, "0, 0");
	}
	
	
	public boolean validateControls(JComponent parent) {
		// The number is only checked when setting a value; a blank or non-numeric entry fails
		// unless blanks are allowed.
		if(!this.isDelete()) {
			if(!this.setValueField.validateControls(parent,true)) {
				return false;
			}
		}
		return true;
	}
	
	
	@Override
	public void setEnabled(boolean b) {
		this.setValueField.setEnabled(b);
	}
	
	public boolean isDelete() {
		return this.deleteButton.isSelected();
	}
	
	public Float getValue() {
		return this.setValueField.getNumberValue();
	}
	
	public RecodeValue getRecodeValue() {
	  if(isDelete()) {
	    return new RecodeValue(true);
	  } else {
	    // Entering 0 also gives a DELETE, since the RecodeValue constructor maps zero to delete.
	    return new RecodeValue(getValue());
	  }
	}

}
