/*
 * A check box followed by a combo box in a row, where checking the box enables the combo and
 * unchecking disables it. Both start unchecked and disabled, and the combo is capped at 500 by 21
 * pixels so the row does not stretch it. Item and selection calls go straight to the combo box.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.Utils.WindowUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class CheckComboBoxControl extends JComponent {

  private JCheckBox checkBox;
  private JComboBox comboBox;

  public CheckComboBoxControl(String text) {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    createControls(text);
    layoutControls();
    // setSelected fires no action event, so setChecked updates the combo itself rather than
    // relying on this listener.
    checkBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        comboBox.setEnabled(checkBox.isSelected());
      }
    });
    checkBox.setSelected(false);
    comboBox.setEnabled(false);
  }

  private void createControls(String text) {
    checkBox = new JCheckBox(text);
    comboBox = new JComboBox();
    comboBox.setMaximumSize(new Dimension(500, 21));
  }

  private void layoutControls() {
    add(WindowUtils.alignLeft(checkBox));
    add(Box.createHorizontalStrut(3));
    add(WindowUtils.alignLeft(comboBox));
  }

  public JComboBox getComboBox() {
    return comboBox;
  }

  public void removeAllItems() {
    comboBox.removeAllItems();
  }

  public <T> void addItems(T[] items) {
    for (T t : items) {
      comboBox.addItem(t);
    }
  }

  public void addItem(Object item) {
    comboBox.addItem(item);
  }

  public boolean isChecked() {
    // Reads false whenever the check box is disabled, whatever its selection.
    return checkBox.isEnabled() && checkBox.isSelected();
  }

  public void setChecked(boolean val) {
    checkBox.setSelected(val);
    comboBox.setEnabled(val);
  }

  public void setEnabledCheckbox(boolean enabled) {
    // Leaves the combo box's enabled state as it is.
    checkBox.setEnabled(enabled);
  }

  public void setEnabled(boolean enabled) {
    // Enabling also turns the combo on even when the box is unchecked.
    checkBox.setEnabled(enabled);
    comboBox.setEnabled(enabled);
  }

  public Object getSelectedItem() {
    return comboBox.getSelectedItem();
  }

  public void setSelectedItem(Object obj) {
    comboBox.setSelectedItem(obj);
  }

  public void setToolTipText(String text) {
    // Only the check box gets the tooltip; the combo box keeps its own.
    checkBox.setToolTipText(text);
  }

}
