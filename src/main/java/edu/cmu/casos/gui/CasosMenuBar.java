/*
 * Keeps a map from string ids to menu items so that items can be found again by id. Looking up an
 * unknown id creates a plain or checkbox item labelled with the id and registers it, so getMenu
 * never returns null.
 */
package edu.cmu.casos.gui;

import edu.cmu.casos.util.MenuBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * MenuBar component that retains references to its children for allowing
 * retrieval and caching
 */

public class CasosMenuBar extends JMenuBar {

    private final Map<String, JMenuItem> menuMap = new HashMap<String, JMenuItem>();

    public void registerMenu(JMenuItem menu, String id) {
        // Registering an id again replaces the earlier item.
        this.menuMap.put(id, menu);

    }

    public JMenuItem getMenu(String id) {
        return this.getMenu(id, false);
    }

    public JMenuItem getMenu(String id, boolean createCheckbox) {
        JMenuItem menu = this.menuMap.get(id);
        if (menu == null) {
            // Unknown ids get a new item that is registered under that id
            if (!createCheckbox)
                menu = new JMenuItem(id);
            else
                menu = new JCheckBoxMenuItem(id);
            this.menuMap.put(id, menu);
        }
        return menu;
    }

    /**
     * Because getMenu creates missing items, an unknown id yields a new item that has no action,
     * and this returns null.
     */
    public MenuBuilder.CasosAction getAction(String id) {
        JMenuItem item = getMenu(id);
        Action ret = (item == null) ? null : item.getAction();
        return (MenuBuilder.CasosAction) ret;
    }

    /**
     * Returns the live map, so changes made through it affect later lookups.
     */
    public Map<String, JMenuItem> getMenuMap() {
        return this.menuMap;
    }
}
