/*
 * Lays a button and a component side by side and registers the component as a receiver of a
 * ButtonTriggerEnable built on the button. The component's starting enabled state is copied from
 * the button's selection.
 */
package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.Utils.ButtonTriggerEnable;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

public class ButtonLabeledComponent<ButtonType extends AbstractButton, ComponentType extends JComponent> extends Box {  
  private ButtonType button;
  
  private ComponentType component;
  
  public ButtonLabeledComponent(ButtonType button, ComponentType component) {
    super(BoxLayout.X_AXIS);
    this.button = button;
    this.component = component;
    layoutControls();
    new ButtonTriggerEnable(button).addReceiver(component);
    // The component starts enabled only when the button is already selected.
    component.setEnabled(button.isSelected());
  }
  
  public ButtonLabeledComponent(ButtonType button, ComponentType component, int leftIndent) {
    this(button,component);
    setBorder(new EmptyBorder(0,leftIndent,0,0));
  }
  
  private void layoutControls() {
    add(this.button);
    this.createHorizontalStrut(3);
    add(this.component);
  }
  
  public ButtonType getButton() {
    return button;
  }
  
  public ComponentType getComponent() {
    return component;
  }
  
  /**
   * A disabled button reads as unselected even while it is selected.
   */
  public boolean isSelected() {
    return button.isEnabled() && button.isSelected();
  }
  
  public void setSelected(boolean selected) {
    button.setSelected(selected);
  }
  
  /**
   * Enabling turns the component on even when the button is unselected.
   */
  public void setEnabled(boolean enabled) {
    button.setEnabled(enabled);
    component.setEnabled(enabled);
  }
}
