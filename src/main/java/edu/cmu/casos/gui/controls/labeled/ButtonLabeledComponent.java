/*
 * Pairs a toggle-style button with a component it controls, laid out through the VerticalBoxPanel
 * base class. initialize stores both, registers the component with a ButtonTriggerEnable built on
 * the button, and starts the component enabled only if the button is already selected.
 */
package edu.cmu.casos.gui.controls.labeled;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

public class ButtonLabeledComponent<ButtonType extends AbstractButton, ComponentType extends JComponent> extends WindowUtils.VerticalBoxPanel {

    private ButtonType button;
    private ComponentType component;

    public ButtonLabeledComponent(ButtonType button, ComponentType component) {
        initialize(button, component);
        alignLeft(button, component);
    }

    public ButtonLabeledComponent(ButtonType button, ComponentType component, int gap) {
        initialize(button, component);
        alignLeft(gap, button, component);
    }

    public void initialize(ButtonType button, ComponentType component) {
        this.button = button;
        this.component = component;
        new ButtonTriggerEnable(button).addReceiver(component);
        component.setEnabled(button.isSelected());
    }

    public ButtonType getButton() {
        return this.button;
    }

    public ComponentType getComponent() {
        return this.component;
    }

    /**
     * Reports false for a disabled button even when it is ticked, so callers see a disabled option
     * as off.
     */
    public boolean isSelected() {
        return button.isEnabled() && button.isSelected();
    }

    public void setSelected(boolean checked) {
        button.setSelected(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling turns both parts on, whether or not the button is selected.
        button.setEnabled(enabled);
        component.setEnabled(enabled);
    }

}
