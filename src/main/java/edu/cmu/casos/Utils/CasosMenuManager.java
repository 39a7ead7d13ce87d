/*
 * Builds a menu bar for a controller from a menu file through MenuBuilder, then indexes each
 * item's action by its menu key in an ActionMap. createMenubar must run before getMenuBar returns
 * anything but null, and before createMenuItem can find actions, since the map starts empty. Each
 * rebuild replaces both the menu bar and the action map.
 */
package edu.cmu.casos.Utils;

import edu.cmu.casos.OraUI.controller.OraMain;
import edu.cmu.casos.gui.CasosMenuBar;
import edu.cmu.casos.util.MenuBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;

public class CasosMenuManager<ControllerType>
{
    protected final ControllerType controller;
    /**
     * Starts empty and is replaced by each createMenubar call, so a map fetched earlier keeps the
     * old actions.
     */
    protected ActionMap menuActionMap;
    protected CasosMenuBar menuBar;

    public CasosMenuManager(ControllerType controller)
    {
        this.controller = controller;
        this.menuActionMap = new ActionMap();
    }

   /**
     * Builds the menubar from the application's menu file.
     */
    public void createMenubar(String menuName)
    {
        // Uses the menu file supplied by OraMain for the application.
        String menuFile = OraMain.getMenuFile();
        createMenubar(menuFile, menuName);
    }
    /**
     * Builds the menubar from the given menu file.
     */
    public void createMenubar(String menuFile, String menuName)
    {
        menuBar = MenuBuilder.createMenuBar(menuFile, controller, menuName);
        // Depends on the menu bar built just above; running it first would index the previous bar.
        menuActionMap = createActionMap(menuBar);
    }

    /**
     * Creates a menu action map from a menu bar.
     */
    public ActionMap createActionMap(CasosMenuBar menuBar)
    {
        ActionMap actionMap = new ActionMap();
        // Items without an action are skipped, so the map can hold fewer entries than the menu
        // bar.
        for (Map.Entry<String, JMenuItem> menuEntry : menuBar.getMenuMap().entrySet())
        {
            JMenuItem menuItem = menuEntry.getValue();
            // Throws ClassCastException if an item's action is not a CasosAction.
            MenuBuilder.CasosAction casosAction = (MenuBuilder.CasosAction) menuItem.getAction();
            if (casosAction != null)
            {
                actionMap.addAction(menuEntry.getKey(), casosAction);
            }
        }
        return actionMap;
    }

    /**
     * Returns the menu bar.
     */
    public CasosMenuBar getMenuBar()
    {
        return menuBar;
    }

    /**
     * Returns the menu action map.
     */
    public ActionMap getMenuActionMap()
    {
        return menuActionMap;
    }

    /**
     * An unknown name gives a null action, so the item is created without one.
     */
    public JMenuItem createMenuItem(String menuName)
    {
        return new JMenuItem(this.getMenuActionMap().getAction(menuName));
    }

    /**
     * An inner class, so each map belongs to an instance of the enclosing manager; a second action
     * under the same key replaces the first.
     */
    public class ActionMap implements IActionMap
    {
        private final Map<String, MenuBuilder.CasosAction> actionMap = new HashMap<String, MenuBuilder.CasosAction>();
        public void addAction(String key, MenuBuilder.CasosAction action)
        {
            actionMap.put(key, action);
        }

        public void clearActions()
        {
            actionMap.clear();
        }

        public MenuBuilder.CasosAction getAction(String key)
        {
            return actionMap.get(key);
        }

        public Collection<MenuBuilder.CasosAction> asCollection()
        {
            // Returns a live view of the values, so later additions or clearActions show through
            // it.
            return actionMap.values();
        }
    }

    /**
     * Lets callers add, look up, clear and list actions by key without depending on the map class
     * itself.
     */
    public interface IActionMap
    {
        public void addAction(String key, MenuBuilder.CasosAction action);

        public MenuBuilder.CasosAction getAction(String key);

        public void clearActions();

        public Collection<MenuBuilder.CasosAction> asCollection();
    }
}
