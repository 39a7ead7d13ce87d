package edu.cmu.casos.Utils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

// triggers the enablement of a bunch of components based on the state of a button
// note that these components could be radio buttons, i.e. other buttons
public class ButtonTriggerEnable {

    AbstractButton trigger;
    List<JComponent> receivers = new ArrayList<JComponent>();

    ItemListener listener =  new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            // Only the selection change is used here. The trigger's enabled state is read only
            // when a receiver is added.
            boolean enabling = (e.getStateChange() == ItemEvent.SELECTED);
            enableReceivers(enabling);
        }
    };

    public ButtonTriggerEnable() {}

    public ButtonTriggerEnable(AbstractButton trigger_button) {
        setTrigger(trigger_button);
    }

    /**
     * Must run before addReceiver, which reads the trigger through isTriggerEnabled.
     */
    public void setTrigger(AbstractButton trigger_button) {
        trigger = trigger_button;
        trigger.addItemListener(listener);
    }

    public void addReceiver(JComponent receiver) {
        receivers.add(receiver);
        // A new receiver starts in step with the trigger instead of waiting for the next item
        // event.
        receiver.setEnabled(isTriggerEnabled());
    }


    /**
     * Receivers start enabled only when the trigger is both selected and enabled.
     */
    boolean isTriggerEnabled() {
        return (trigger.isSelected() && trigger.isEnabled());
    }

    public void enableReceivers(boolean b) {
        for (JComponent jc :receivers) {
            jc.setEnabled(b);
        }
    }
}
