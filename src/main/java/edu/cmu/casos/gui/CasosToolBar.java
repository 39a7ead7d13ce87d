/*
 * Maintains a tool bar of buttons built from menu actions, with separators, followed by a button
 * that opens a configuration dialog. The ids of the shown actions are restored from, and saved to,
 * the controller's preferences under a key built from the concrete class name. Subclasses supply
 * the frame and the default list. Components present before createActionControls runs are kept,
 * and each rebuild replaces only what follows firstComponentIndex. The modal configuration dialog
 * lists the shared action map as checkboxes, rebuilds the tool bar on each check change, and the
 * resulting list is saved once it closes.
 */
package edu.cmu.casos.gui;

import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.ListSearchable;
import com.jidesoft.swing.SearchableBar;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.MenuBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The main tool bar
 */
public abstract class CasosToolBar extends JToolBar {

    /**
     * Built from the runtime class, so each subclass stores its own list.
     */
    private final String PREFERENCE_KEY = this.getClass().getCanonicalName() + "ActionList";

    protected final OraController oraController;

    /**
     * All actions the tool bar may show, looked up by id when restoring preferences and listed in
     * the configuration dialog.
     */
    protected final CasosMenuManager<?>.ActionMap allActionMap;

    /**
     * Index of the first component this class manages; components before it survive every rebuild.
     */
    protected int firstComponentIndex = 0;

    /**
     * setActionList always re-adds it as the last component, and getActionList skips it.
     */
    protected final JButton configurationDialogButton = new JButton(OraConstants.DOWN_ARROW);

    private boolean smallIcons;

    public CasosToolBar(OraController oraController, CasosMenuManager<?>.ActionMap actionMap) {
        this.oraController = oraController;
        this.allActionMap = actionMap;
        this.setFloatable(true);
        this.setRollover(true);
        this.setVisible(true);
        configurationDialogButton.setToolTipText("<html>Configure toolbar buttons");
        configurationDialogButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showConfigurationDialog();
            }
        });
        // Add a right-click event handler to show configuration dialog
        this.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Button 3 is the right mouse button in the usual mapping.
                if (e.getButton() == MouseEvent.BUTTON3)
                    showConfigurationDialog();
            }
        });
    }

    public abstract CasosFrame getFrame();

    public boolean isSmallIcons() {
        return smallIcons;
    }

    public void setSmallIcons(boolean smallIcons) {
        this.smallIcons = smallIcons;
    }

    /**
     * Creates the actions and buttons in this tool bar
     */
    public void createActionControls() {
        // Must be called after any fixed components are added, since their count becomes the
        // boundary that later rebuilds keep.
        this.firstComponentIndex = super.getComponentCount();
        List<MenuBuilder.CasosAction> actionList = new ArrayList<MenuBuilder.CasosAction>();
        // Restore the tool bar state from local preferences
        String value = this.oraController.getPreferencesModel().getStringValue(PREFERENCE_KEY);
        if (value != null && !value.isEmpty()) {
            // Ids are comma separated; an id the action map does not know yields null, which
            // setActionList turns into a separator. String.split drops trailing empty entries.
            String[] actionIds = value.split(",");
            for (String id : actionIds)
                actionList.add(this.allActionMap.getAction(id));
        } else
            actionList = this.createDefaultActionList();
        this.setActionList(actionList);
    }

    protected abstract List<MenuBuilder.CasosAction> createDefaultActionList();

    protected void savePreferences() {
        // Separators are written as empty ids between commas, e.g. ids a, separator, b give a,,b.
        String value = "";
        for (Action action : this.getActionList()) {
            if (!value.isEmpty())
                value += ",";
            if (action != null)
                value += ((MenuBuilder.CasosAction) action).getId();
        }
        this.oraController.getPreferencesModel().setStringValue(PREFERENCE_KEY, value);
    }

    /**
     * Reads the list back from the components, so it reflects the tool bar as currently shown.
     */
    public List<MenuBuilder.CasosAction> getActionList() {
        List<MenuBuilder.CasosAction> list = new ArrayList<MenuBuilder.CasosAction>();
        // Non-buttons such as separators yield null entries; the configuration button is skipped.
        for (int i = this.firstComponentIndex; i < super.getComponentCount(); ++i) {
            Component component = this.getComponentAtIndex(i);
            if (component == this.configurationDialogButton)
                continue;
            if (component instanceof AbstractButton) {
                Action action = ((AbstractButton) component).getAction();
                list.add((MenuBuilder.CasosAction) action);
            } else
                list.add(null);
        }
        return list;
    }

    /**
     * Toggle actions get a JToggleButton so their selected state shows; with small icons on, the
     * action's SMALL_ICON replaces whatever icon the button took from the action, and if it is
     * null the button keeps its text.
     */
    public AbstractButton add(MenuBuilder.CasosAction action) {
        AbstractButton button;
        if (action.isToggle())
            button = new JToggleButton(action);
        else
            button = new JButton(action);
        // Note: the text is removed whenever the button shows an icon.
        if (this.isSmallIcons()) {
            Icon icon = (Icon) action.getValue(Action.SMALL_ICON);
            button.setIcon(icon);
        }
        if (button.getIcon() != null)
            button.setText("");
        this.add(button);
        return button;
    }

    public void setActionList(List<MenuBuilder.CasosAction> actionList) {
        // Removes from the end down to firstComponentIndex, leaving earlier components in place.
        while (super.getComponentCount() > this.firstComponentIndex)
            super.remove(super.getComponentCount() - 1);
        if (actionList != null) {
            for (MenuBuilder.CasosAction action : actionList) {
                // Null entries become separators, but consecutive nulls collapse into one because
                // a separator is never added right after another.
                if (action == null) {
                    if (!this.lastComponentIsSeparator())
                        this.addSeparator();
                } else
                    this.add(action);
            }
        }
        // Add the configuration button as the last component in the tool bar
        this.add(this.configurationDialogButton);
        this.revalidate();
        this.repaint();
    }

    /**
     * Separator here is JToolBar.Separator, the type addSeparator adds.
     */
    private boolean lastComponentIsSeparator() {
        return (this.getComponentCount() > 0) &&
                (this.getComponent(this.getComponentCount() - 1) instanceof Separator);
    }

    /**
     * Searches all components, including those before firstComponentIndex, comparing actions by
     * identity; only JButton instances are considered.
     */
    public Component getComponent(Action action) {
        for (int i = 0; i < super.getComponentCount(); ++i) {
            Component component = super.getComponent(i);
            if (component instanceof JButton && ((JButton) component).getAction() == action)
                return component;
        }
        return null;
    }

    /**
     * Does nothing if no button carries the action.
     */
    public void remove(Action action) {
        Component component = this.getComponent(action);
        if (component != null)
            super.remove(component);
    }

    protected void showConfigurationDialog() {
        // The dialog is modal, so setVisible blocks until it is closed and the save below sees the
        // final list.
        ConfigurationDialog dialog = new ConfigurationDialog(this.allActionMap.asCollection(), this.getActionList());
        dialog.setVisible(true);

        // Persists any changes
        this.savePreferences();
    }

    /**
     * Rebuilds from the subclass's default list without saving; saving happens when the dialog
     * closes.
     */
    public void restoreDefault() {
        this.setActionList(this.createDefaultActionList());
    }


    /**
     * Its selected list mirrors the tool bar's action list and drives it on each check change.
     */
    protected class ConfigurationDialog extends JDialog {
        private final Collection<? extends Action> allActionList;
        private List<MenuBuilder.CasosAction> selectedActionList;
        private CheckBoxList listControl = new CheckBoxList();
        private final ListSelectionListener checkboxListSelectionListener;
        private SearchableBar searchableBar;

        ConfigurationDialog(Collection<MenuBuilder.CasosAction> allActionList, List<MenuBuilder.CasosAction> selected) {
            super(CasosToolBar.this.getFrame(), "Configure Toolbar", true);
            this.allActionList = allActionList;
            this.initialize();
            // The selection is set before the listener is registered, so the initial check marks
            // do not rebuild the tool bar.
            this.setSelectionList(selected);
            this.checkboxListSelectionListener = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Reacts only to the final event of a change, then pushes the whole selected
                    // list to the tool bar.
                    if (e.getValueIsAdjusting() == false) {
                        ConfigurationDialog.this.updateSelectedList();
                        CasosToolBar.this.setActionList(ConfigurationDialog.this.getSelectedActionList());
                    }
                }
            };
            this.listControl.getCheckBoxListSelectionModel().addListSelectionListener(this.checkboxListSelectionListener);
            this.listControl.setCellRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                              boolean cellHasFocus) {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    // Every list element is an Action from allActionList, so the cast holds and
                    // each row shows the action's small icon beside the text the default renderer
                    // set.
                    Icon icon = (Icon) ((Action) value).getValue(Action.SMALL_ICON);
                    super.setIcon(icon);
                    return this;
                }
            });
            this.setSize(new Dimension(400, 600));
            this.setLocationRelativeTo(CasosToolBar.this.getFrame());
        }

        private void initialize() {
            DefaultListModel model = new DefaultListModel();
            // Rows follow the collection's iteration order; for the HashMap-backed action map that
            // order is unspecified.
            for (Action action : this.allActionList)
                model.addElement(action);
            this.listControl.setModel(model);

            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(new EmptyBorder(5, 5, 5, 5));
            panel.add(new JLabel("Select the toolbar items:"), BorderLayout.NORTH);
            panel.add(new JScrollPane(this.listControl), BorderLayout.CENTER);
            Box box = Box.createVerticalBox();
            // Lets the user find actions by typing, with only the navigation buttons shown.
            this.searchableBar = new SearchableBar(new ListSearchable(this.listControl));
            this.searchableBar.setVisibleButtons(SearchableBar.SHOW_NAVIGATION);
            box.add(WindowUtils.alignLeft(this.searchableBar));

            Box box2 = Box.createHorizontalBox();
            JButton defaultButton = new JButton("Restore Default");
            defaultButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ConfigurationDialog.this.restoreDefaultActionList();
                }
            });
            JButton closeButton = new JButton("Close");
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ConfigurationDialog.this.setVisible(false);
                }
            });
            box2.add(Box.createGlue());
            box2.add(defaultButton);
            box2.add(Box.createHorizontalStrut(3));
            box2.add(closeButton);
            box2.setBorder(new EmptyBorder(3, 0, 0, 0));
            box.add(WindowUtils.alignLeft(box2));
            panel.add(box, BorderLayout.SOUTH);
            this.getContentPane().add(panel);
        }

        /**
         * The listener is removed because restoring rewrites the check marks, which would
         * otherwise fire it and rebuild the tool bar from a half-updated selection.
         */
        private void restoreDefaultActionList() {
            // Suspend updates to list
            this.listControl.getCheckBoxListSelectionModel().removeListSelectionListener(this.checkboxListSelectionListener);
            // Restore default toolbar list
            CasosToolBar.this.restoreDefault();
            // Update the selected list to reflect the tool bar list
            this.setSelectionList(CasosToolBar.this.getActionList());
            // Resume updates
            this.listControl.getCheckBoxListSelectionModel().addListSelectionListener(this.checkboxListSelectionListener);
        }

        /**
         * Newly checked actions are appended at the end, so the tool bar shows them in the order
         * they were checked, not list order; null separators stay because no list row matches
         * null.
         */
        private void updateSelectedList() {
            // Add checked items that are not in the internal "selected" list
            // Remove items from internal selected list that are not checked
            for (int i = 0; i < this.listControl.getModel().getSize(); ++i) {
                MenuBuilder.CasosAction action = (MenuBuilder.CasosAction) this.listControl.getModel().getElementAt(i);
                boolean isItemSelected = this.selectedActionList.contains(action);
                if (this.listControl.getCheckBoxListSelectionModel().isSelectedIndex(i)) {
                    if (!isItemSelected)
                        this.selectedActionList.add(action);
                } else {
                    if (isItemSelected)
                        this.selectedActionList.remove(action);
                }
            }
        }

        public List<MenuBuilder.CasosAction> getSelectedActionList() {
            return this.selectedActionList;
        }

        /**
         * Copies the list so later edits leave the caller's list unchanged, then checks exactly
         * the values it contains.
         */
        public void setSelectionList(List<MenuBuilder.CasosAction> list) {
            this.selectedActionList = new ArrayList<MenuBuilder.CasosAction>(list);
            this.listControl.clearCheckBoxListSelection();
            this.listControl.addCheckBoxListSelectedValues(this.selectedActionList.toArray());
        }
    }
}
