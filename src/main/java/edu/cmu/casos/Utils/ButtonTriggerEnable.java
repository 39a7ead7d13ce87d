/*
 * Keeps a set of components enabled or disabled according to a toggle button's selection:
 * receivers follow the selection and opposite receivers get the inverse. The initial state is
 * computed as each component is added, and later changes arrive through an item listener on the
 * trigger.
 */
package edu.cmu.casos.Utils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

public class ButtonTriggerEnable {
    private AbstractButton trigger;
    private final List<JComponent> receivers = new ArrayList<JComponent>();
    private final List<JComponent> oppositeReceivers = new ArrayList<JComponent>();
    /**
     * Reacts to both SELECTED and DESELECTED events, so deselecting disables receivers and enables
     * opposite receivers.
     */
    private final ItemListener listener = new ItemListener() {
        public void itemStateChanged(ItemEvent event) {
            enableReceivers(event.getStateChange() == ItemEvent.SELECTED);
        }
    };


    public static ButtonTriggerEnable Create(AbstractButton button, JComponent... receiverComponents) {
        ButtonTriggerEnable buttonTriggerEnable = new ButtonTriggerEnable(button);
        for (JComponent component : receiverComponents) {
            buttonTriggerEnable.addReceiver(component);
        }

        return buttonTriggerEnable;
    }

    /**
     * With this constructor, setTrigger must be called before any receiver is added, because
     * adding a receiver reads the trigger's state.
     */
    public ButtonTriggerEnable() {

    }

    public ButtonTriggerEnable(AbstractButton button) {
        setTrigger(button);
    }

    public void setTrigger(AbstractButton button) {
        this.trigger = button;
        button.addItemListener(listener);
    }

    public void addReceiver(JComponent component) {
        receivers.add(component);
        component.setEnabled(isTriggerEnabled());
    }

    public void addOppositeReceiver(JComponent component) {
        oppositeReceivers.add(component);
        component.setEnabled(!isTriggerEnabled());
    }


    /**
     * A selected but disabled trigger counts as off when the initial state is set; item events
     * afterwards look only at selection.
     */
    boolean isTriggerEnabled() {
        return trigger.isSelected() && trigger.isEnabled();
    }

    public void enableReceivers(boolean enabled) {
        for (JComponent component : receivers) {
            component.setEnabled(enabled);
        }

        for (JComponent component : oppositeReceivers) {
            component.setEnabled(!enabled);
        }
    }
}
