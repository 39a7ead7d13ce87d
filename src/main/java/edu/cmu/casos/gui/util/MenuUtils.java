/*
 * Builds Swing actions from IEnumAction descriptors. The descriptor's name, accelerator and
 * tooltip are copied onto the action, and each action event is forwarded to a supplied listener.
 * addMenuItem adds such an action to a menu.
 */
package edu.cmu.casos.gui.util;

import edu.cmu.casos.util.MenuBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Utils for working with the menu
 *
 */
public class MenuUtils {

    public static AbstractAction createAction(final IEnumAction enumAction, final ActionListener actionListener) {
        AbstractAction action = new AbstractAction(enumAction.getId()) {
            public void actionPerformed(ActionEvent e) {
                actionListener.actionPerformed(e);
            }
        };

        // The id given to the constructor is the action's first NAME. It is replaced here, so the
        // menu shows getName rather than getId.
        action.putValue(Action.NAME, enumAction.getName());
        action.putValue(Action.ACCELERATOR_KEY, MenuBuilder.getAcceleratorKey(enumAction.getShortcut()));
        action.putValue(Action.SHORT_DESCRIPTION, enumAction.getTooltip());

        return action;
    }

    public static JMenuItem addMenuItem(JMenu menu, IEnumAction enumAction, ActionListener actionListener) {
        return menu.add(createAction(enumAction, actionListener));
    }

    public static interface IEnumAction {
        String getId();
        String getName();
        String getShortcut();
        String getTooltip();
    }
    
    
}
