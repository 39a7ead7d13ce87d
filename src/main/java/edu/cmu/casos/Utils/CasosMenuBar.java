/*
 * Menu bar that keeps its menu items in a map by key. Asking for an unknown key creates a plain or
 * check box item labelled with the key and registers it, so lookups never return null.
 */
package edu.cmu.casos.Utils;

import edu.cmu.casos.util.MenuBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class CasosMenuBar extends JMenuBar
{
    private final Map<String, JMenuItem> menuMap = new HashMap<String, JMenuItem>();

    public void registerMenu(JMenuItem menuItem, String key)
    {
        menuMap.put(key, menuItem);
    }

    public JMenuItem getMenu(String key)
    {
        return getMenu(key, false);
    }

    /**
     * The flag only matters on a miss; an item already stored under the key is returned whatever
     * its type.
     */
    public JMenuItem getMenu(String key, boolean isCheckBoxMenuItem)
    {
        JMenuItem menuItem = menuMap.get(key);
        if (menuItem == null)
        {
            if (!isCheckBoxMenuItem) {
                menuItem = new JMenuItem(key);
            } else {
                menuItem = new JCheckBoxMenuItem(key);
            }
            menuMap.put(key, menuItem);
        }

        return menuItem;
    }

    /**
     * getMenu never returns null, so the result is null only when the item has no action; any
     * other action type fails the cast.
     */
    public MenuBuilder.CasosAction getAction(String actionKey)
    {
        JMenuItem menu = getMenu(actionKey);
        return (MenuBuilder.CasosAction) (menu == null ? null : menu.getAction());
    }

    /**
     * Returns the live map, so callers' changes affect this menu bar directly.
     */
    public Map<String, JMenuItem> getMenuMap()
    {
        return this.menuMap;
    }

}
