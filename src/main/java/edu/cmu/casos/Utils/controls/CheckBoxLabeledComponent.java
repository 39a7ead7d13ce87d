/*
 * Lays a check box and a component in a row, with the component held to 21 pixels high. The
 * component is enabled only while the box is checked, both on user clicks and through setChecked.
 * Both start unchecked and disabled.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.Utils.WindowUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

// A check box that enables or disables the component beside it ...
public class CheckBoxLabeledComponent<T extends JComponent> extends JComponent implements ActionListener {
  private JCheckBox checkBox;
  private T component;

  public CheckBoxLabeledComponent(String text, T component) {
    this.component = component;
    checkBox = new JCheckBox(text);
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    layoutControls();
    checkBox.addActionListener(this);
    checkBox.setSelected(false);
    component.setEnabled(false);
  }

  private void layoutControls() {
    // Keeps the current maximum width but caps the height at 21, so the row does not stretch the
    // component vertically.
    component.setMaximumSize(new Dimension(component.getMaximumSize().width, 21));
    add(WindowUtils.alignLeft(checkBox));
    add(Box.createHorizontalStrut(3));
    add(WindowUtils.alignLeft(component));
  }

  public JCheckBox getCheckbox() {
    return checkBox;
  }

  public T getComponent() {
    return component;
  }

  public boolean isChecked() {
    // A disabled check box reads as unchecked even while it is selected.
    return checkBox.isEnabled() && checkBox.isSelected();
  }

  public void setChecked(boolean val) {
    checkBox.setSelected(val);
    component.setEnabled(val);
  }

  public void setEnabled(boolean enabled) {
    // Enabling turns the component on even when the box is unchecked.
    checkBox.setEnabled(enabled);
    component.setEnabled(enabled);
  }

  public void actionPerformed(ActionEvent ae) {
    // Only clicks on the check box matter here; setSelected fires no action event, which is why
    // setChecked enables the component itself.
    if(ae.getSource() == checkBox) {
      if (checkBox.isSelected())
        component.setEnabled(true);
      else
        component.setEnabled(false);
    }
  }
}
