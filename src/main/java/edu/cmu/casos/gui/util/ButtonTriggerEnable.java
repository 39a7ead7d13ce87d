/*
 * Keeps components enabled in step with a toggle button. Normal receivers are enabled while the
 * button is selected, and opposite receivers are enabled while it is not. An item listener on the
 * trigger passes each selection change to both lists. A receiver added later takes its first state
 * from the trigger right away, so the trigger must be set before any receiver is added.
 */
package edu.cmu.casos.gui.util;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * Enable/disable components based on the state of a button.
 *
 */
public class ButtonTriggerEnable {
    private AbstractButton trigger;
    private final List<Component> receivers = new ArrayList<Component>();
    private final List<Component> oppositeReceivers = new ArrayList<Component>();
    /**
     * Item events look only at the selection state. The initial state set in addReceiver also
     * requires the trigger to be enabled, so a selected but disabled trigger gives new receivers a
     * disabled state until the next event.
     */
    private final ItemListener listener = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            enableReceivers(e.getStateChange() == ItemEvent.SELECTED);
        }
    };

    /**
     * Example: Create(checkBox, field) with checkBox unchecked leaves field disabled, and it
     * becomes enabled once the box is checked.
     */
    public static ButtonTriggerEnable Create(AbstractButton trigger, Component... receivers) {
        ButtonTriggerEnable buttonTriggerEnable = new ButtonTriggerEnable(trigger);
        for (Component component : receivers) {
            buttonTriggerEnable.addReceiver(component);
        }
        return buttonTriggerEnable;
    }

    public static ButtonTriggerEnable CreateOpposite(AbstractButton trigger, Component... receivers) {
        ButtonTriggerEnable buttonTriggerEnable = new ButtonTriggerEnable(trigger);
        for (Component component : receivers) {
            buttonTriggerEnable.addOppositeReceiver(component);
        }
        return buttonTriggerEnable;
    }

    public ButtonTriggerEnable() {
    }

    public ButtonTriggerEnable(AbstractButton trigger) {
        setTrigger(trigger);
    }

    /**
     * The shared listener is added to the given button. A button passed earlier stays registered,
     * so each such button keeps driving the receivers. A null trigger throws here.
     */
    public void setTrigger(AbstractButton trigger) {
        this.trigger = trigger;
        trigger.addItemListener(listener);
    }

    public void addReceiver(Component receiver) {
        receiver.setEnabled(isTriggerEnabled());
        receivers.add(receiver);
    }

    public void addOppositeReceiver(Component receiver) {
        receiver.setEnabled(!isTriggerEnabled());
        oppositeReceivers.add(receiver);
    }

    /**
     * True only when the trigger is both selected and enabled.
     */
    boolean isTriggerEnabled() {
        return trigger.isSelected() && trigger.isEnabled();
    }

    public void enableReceivers(boolean enable) {
        for (Component receiver : receivers) {
            receiver.setEnabled(enable);
        }
        for (Component receiver : oppositeReceivers) {
            receiver.setEnabled(!enable);
        }
    }
}
