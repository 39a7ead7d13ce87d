package edu.cmu.casos.ora.gui.mainview.recode;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ValueField extends JTextField {
  
  private boolean allowBlankValue = false; 
  
  public String getTextValue() {
    return this.getText();
  }
  
  /**
   * Returns null for blank or non-numeric text rather than throwing an exception.
   */
  public Float getNumberValue() {
    try {
      return Float.valueOf(this.getText());
    } catch(Exception ex) {
      return null;
    }
  }
  
  public void setAllowBlank(boolean b) {
    this.allowBlankValue = b;
  }
  
  public boolean isAllowBlank() {
    return this.allowBlankValue;
  }
  
  public boolean isDelete(boolean isNumber) {
    if(isNumber) {
      Float value = this.getNumberValue();
      // A blank or non-numeric field has no value and is treated like an empty one.
      return value == null || value == 0;
    } else {
      return this.getTextValue().isEmpty();
    }
    
  }
  
  public boolean validateControls(JComponent parent,boolean isNumber) { 
    // When blank values are allowed, an empty field passes before the number check. In that case
    // getNumberValue will later return null.
    if(this.isAllowBlank() && this.getText().isEmpty()) {
      return true;
    } 
    //want to make sure if it is a number it actually is, 
    //or if it is text that it is nonempty
    if(isNumber) {
      Float value = this.getNumberValue();
      if(value == null) {
        JOptionPane.showMessageDialog(parent, "Please enter a valid number."
            , "Invalid Number", JOptionPane.ERROR_MESSAGE);
        this.requestFocusInWindow();
        return false;
      }
    } else if(this.getTextValue().isEmpty()) {
      JOptionPane.showMessageDialog(parent, "Please enter a text value."
          , "Empty Text Value", JOptionPane.ERROR_MESSAGE);
      this.requestFocusInWindow();
      return false;
    }
    return true;
  }
}
