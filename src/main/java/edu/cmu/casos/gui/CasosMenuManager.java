/*
 * Builds the menu bar from a menu file for a controller, then gathers the actions attached to its
 * menu items into an id-keyed action map. Until createMenubar runs, getMenuBar returns null and
 * the action map is empty. Menu items created later by id are bound to the same action objects as
 * the bar's items.
 */
package edu.cmu.casos.gui;

import edu.cmu.casos.ora.gui.controller.OraMain;
import edu.cmu.casos.util.MenuBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Builds the menu bar and keeps the actions created for it.
 */
public class CasosMenuManager<ControllerType> {

    protected final ControllerType controller;

    protected ActionMap menuActionMap;

    protected CasosMenuBar menuBar;

    public CasosMenuManager(ControllerType controller) {
        this.controller = controller;
        // Starts empty so getMenuActionMap returns a usable map even before any bar is built.
        this.menuActionMap = new ActionMap();
    }

    /**
     * @return the controller
     */
    public ControllerType getController() {
        return this.controller;
    }

    public void createMenuBar(String extensionPoint) {
        // Uses the menu file supplied by OraMain.
        this.createMenubar(OraMain.getMenuFile(), extensionPoint);
    }

    public void createMenubar(String menuFile, String extensionPoint) {
        this.menuBar = MenuBuilder.createMenuBar(menuFile, this.controller, extensionPoint);
        // Replaces the previous action map, so actions gathered from an earlier bar are dropped.
        this.menuActionMap = createActionMap(this.menuBar);
    }

    public void updateMenuBar() {
    }


    /**
     * Walks the bar's id-to-item map and keeps only items that carry an action, under the same id;
     * each such action must be a CasosAction or the cast throws ClassCastException.
     */
    public ActionMap createActionMap(CasosMenuBar menuBar) {
        ActionMap actionMap = new ActionMap();
        Map menuMap = menuBar.getMenuMap();
        for (Iterator it = menuMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            JMenuItem mi = (JMenuItem) entry.getValue();
            Action action = mi.getAction();
            if (action != null) {
                actionMap.addAction((String) entry.getKey(), (MenuBuilder.CasosAction) action);
            }
        }
        return actionMap;
    }

    /**
     * Action Map used to store the actions created when the menubar is built
     */
    public interface IActionMap {

        void addAction(String id, MenuBuilder.CasosAction action);

        MenuBuilder.CasosAction getAction(String id);

        void clearActions();

        Collection<MenuBuilder.CasosAction> asCollection();
    }

    public CasosMenuBar getMenuBar() {
        return menuBar;
    }

    public CasosMenuManager<ControllerType>.ActionMap getMenuActionMap() {
        return this.menuActionMap;
    }

    /**
     * Map from action ids to the actions of this menu manager
     */
    public class ActionMap implements IActionMap {
        /**
         * Adding an existing id replaces its action.
         */
        private final Map<String, MenuBuilder.CasosAction> actionMap;

        public ActionMap() {
            this.actionMap = new HashMap<String, MenuBuilder.CasosAction>();
        }

        public void addAction(String id, MenuBuilder.CasosAction action) {
            this.actionMap.put(id, action);
        }

        public void clearActions() {
            this.actionMap.clear();
        }

        public MenuBuilder.CasosAction getAction(String id) {
            return this.actionMap.get(id);
        }

        public Collection<MenuBuilder.CasosAction> asCollection() {
            // A live view of the map's values, so later additions and clears show up in it.
            return this.actionMap.values();
        }
    }

    public JMenuItem createMenuItem(String id) {
        // The new item is bound to the stored action, so it shares that action's text and enabled
        // state with the bar's item for the same id.
        return new JMenuItem(this.getMenuActionMap().getAction(id));
    }
}
