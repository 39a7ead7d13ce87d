/*
 * Provides an abstract Swing toolbar whose buttons come from a user-chosen list of actions, stored
 * in the preferences model as a comma-separated list of action ids. createActionControls reads
 * that list, or the subclass default, and hands it to setActionList. setActionList rebuilds every
 * component from firstComponentIndex onward and appends the configuration button last. That
 * button, or a right-click on the toolbar, opens a modal ConfigurationDialog whose checkbox
 * changes rebuild the toolbar live, and savePreferences writes the list back once the dialog
 * closes. In every action list a null entry stands for a separator.
 */
package edu.cmu.casos.Utils;

import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.ListSearchable;
import com.jidesoft.swing.SearchableBar;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.util.MenuBuilder.CasosAction;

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
 * Base toolbar class.
 */
public abstract class CasosToolBar extends JToolBar {

    /**
     * The key is built from the runtime class's canonical name, so each toolbar subclass keeps its
     * own saved list.
     */
    private final String PREFERENCE_KEY = getClass().getCanonicalName() + "ActionList";

    /// Method for getting the parent top-level frame
    public abstract CasosFrame getFrame();

    protected final OraController oraController;
    protected final CasosMenuManager<?>.ActionMap allActionMap;
    private boolean smallIcons;
    /**
     * Components added before createActionControls sit below this index, and setActionList and
     * getActionList never remove or report them.
     */
    protected int firstComponentIndex = 0;
    /**
     * A single shared button that setActionList re-appends after every rebuild, so it always
     * trails the action buttons; getActionList skips it by identity.
     */
    protected final JButton configurationDialogButton = new JButton(OraConstants.DOWN_ARROW);

    /**
     * Sets up only the toolbar and its configuration triggers; no action buttons exist until a
     * subclass calls createActionControls.
     */
    public CasosToolBar(final OraController oraController, final CasosMenuManager<?>.ActionMap allActionMap) {
        this.oraController = oraController;
        this.allActionMap = allActionMap;

        setFloatable(true);
        setRollover(true);
        setVisible(true);

        // add configure toolbar menu, both as button and right click
        configurationDialogButton.setToolTipText("<html>Configure toolbar buttons");
        configurationDialogButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                showConfigurationDialog();
            }
        });
        // A right-click (button 3) on the toolbar's own surface opens the same dialog as the arrow
        // button.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3) { //right-click
                	showConfigurationDialog();
                }
            }
        });
    }

    public boolean isSmallIcons() {
        return smallIcons;
    }

    /**
     * The flag is read only when add creates a button, so buttons already on the toolbar keep
     * their icons until the next setActionList.
     */
    public void setSmallIcons(boolean smallIcons) {
        this.smallIcons = smallIcons;
    }

    public void createActionControls() {
        // Records the current count so that whatever the subclass added before this call stays
        // fixed ahead of the action slots.
        firstComponentIndex = super.getComponentCount();
        List<CasosAction> actionList = new ArrayList<CasosAction>();

        String actionNameList = oraController.getPreferencesModel().getStringValue(PREFERENCE_KEY);
        if (actionNameList != null && !actionNameList.isEmpty()) {
            // Each id is looked up in allActionMap and the result is added as returned;
            // setActionList treats any null as a separator.
            String[] names = actionNameList.split(",");
            for (String each : names) {
            	actionList.add(allActionMap.getAction(each));
            }
        } else {
            // A missing or empty saved list falls back to the subclass default.
            actionList = createDefaultActionList();
        }

        setActionList(actionList);
    }

    /**
     * Sub-classes must implement to set the default actions for the toolbar.
     * These actions will be set when the toolbar is first created or
     * restore-default is used
     */
    protected abstract List<CasosAction> createDefaultActionList();

    /**
     * Writes ids in toolbar order, and a separator (null) adds no id: for example, [a, null, b] is
     * saved as "a,,b", which createActionControls splits back into three names with an empty one
     * in the middle.
     */
    protected void savePreferences() {
        String actionNameList = "";
        for (CasosAction action : getActionList()) {
            if (!actionNameList.isEmpty()) {
                actionNameList += ",";
            }
            if (action != null) {
                actionNameList += action.getId();
            }
        }
        oraController.getPreferencesModel().setStringValue(PREFERENCE_KEY, actionNameList);
    }

    /**
     * Rebuilds the list from the live components rather than from a stored copy, so it reflects
     * whatever setActionList or the dialog last built.
     */
    public List<CasosAction> getActionList() {
        List<CasosAction> actionList = new ArrayList<CasosAction>();
        // The trailing configuration button is a JButton without a CasosAction, so it is skipped
        // and never comes back as a separator slot.
        for (int i = firstComponentIndex; i < super.getComponentCount(); ++i) {
            Component comp = getComponentAtIndex(i);
            if (comp == configurationDialogButton) {
                continue;
            }
            if (comp instanceof AbstractButton) {
                actionList.add((CasosAction) ((AbstractButton) comp).getAction());
            } else {
                // separator
                actionList.add(null);
            }
        }
        return actionList;
    }

    /**
     * Adds a toggle or plain button for the action.
     */
    public AbstractButton add(CasosAction act) {
        // Toggle actions get a JToggleButton and all others a JButton, both bound to the action.
        AbstractButton button;
        if ( act.isToggle()) {
        	button = new JToggleButton(act);
        }
        else {
        	button = new JButton(act);
        }
        // With small icons on, the action's SMALL_ICON replaces whatever icon the button took from
        // the action.
        if (isSmallIcons()) {
            button.setIcon((Icon) act.getValue(Action.SMALL_ICON));
        }
        // A button with an icon is shown icon-only, while one without an icon keeps its action's
        // text.
        if (button.getIcon() != null) {
            button.setText("");
        }
        // This calls JToolBar's component add rather than this overload, so the button lands after
        // the current last component.
        add(button);
        return button;
    }

    public void setActionList(List<CasosAction> selectedActionList) {
        // remove all action components, starting at the end
        while(getComponentCount() > firstComponentIndex) {
            // Removing from the end leaves indexes below firstComponentIndex untouched; the
            // configuration button is removed here as well and re-added after the loop.
            super.remove(getComponentCount() - 1);
        }
        if (selectedActionList != null) {
            for (CasosAction action : selectedActionList) {
                if (action == null) {
                    // Consecutive nulls collapse into one separator: [a, null, null, b] gives a,
                    // one separator, b.
                    if (!lastComponentIsSeparator()) {
                        addSeparator();
                    }
                } else {
                    add(action);
                }
            }
        }
        // The button is re-added after every rebuild, so it is always the last component.
        add(configurationDialogButton);
        // revalidate and repaint are needed because the components change while the toolbar may
        // already be on screen.
        revalidate();
        repaint();
    }

    private boolean lastComponentIsSeparator() {
        return getComponentCount() > 0 && getComponent(getComponentCount() - 1) instanceof Separator;
    }

    /**
     * Returns the button bound to the given action, or null if there is none.
     */
    public Component getComponent(Action action) {
        // The search starts at index 0, so fixed components ahead of the action slots are checked
        // too; JButton instances are matched by action identity.
        for (int index = 0; index < super.getComponentCount(); ++index) {
            Component comp = super.getComponent(index);
            if (comp instanceof JButton) {
                if (((JButton) comp).getAction() == action) {
                    return comp;
                }
            }
        }
        return null;
    }

    /**
     * Removes the button bound to the given action.
     */
    public void remove(Action action) {
        Component component = getComponent(action);
        if (component != null) {
            super.remove(component);
        }
    }

    /**
     * The dialog is modal, so setVisible blocks until it closes and only then is the list saved;
     * the dialog's listener has already applied each change to the toolbar.
     */
    protected void showConfigurationDialog() {
        (new ConfigurationDialog(allActionMap.asCollection(), getActionList())).setVisible(true);
        savePreferences();
    }

    /**
     * Rebuilds the toolbar from the subclass default without saving; the preferences change only
     * when showConfigurationDialog saves afterwards.
     */
    public void restoreDefault() {
    	this.setActionList(this.createDefaultActionList());
    }

    /**
     * A modal dialog that lists every action as a checkbox with its small icon; selectedActionList
     * mirrors the checked actions in toolbar order, and each settled change replaces the toolbar's
     * actions with that list.
     */
    protected class ConfigurationDialog extends JDialog {

        private final Collection<? extends Action> allActionList;
        /**
         * Its order becomes the toolbar's order: new checks are appended at the end, and null
         * separators copied from the initial list stay in place.
         */
        private List<CasosAction> selectedActionList;
        private CheckBoxList listControl = new CheckBoxList();
        private final ListSelectionListener checkboxListSelectionListener;
        private SearchableBar searchableBar;

        /// Call with initial state
        ConfigurationDialog(
        		final Collection<CasosAction> allActionList,
                final List<CasosAction> initialActionList
        ) {
            super(getFrame(), "Configure Toolbar", true);
            this.allActionList = allActionList;
            initialize();
            // The checks are set before the listener is attached, so this initial selection does
            // not rebuild the toolbar.
            setSelectionList(initialActionList);
            // setup after dialog so dynamic updates only when dialog is created
            checkboxListSelectionListener = new ListSelectionListener() {
                @Override
                public void valueChanged(final ListSelectionEvent e) {
                 // Intermediate events fired while a selection is still adjusting are ignored, so
                 // the toolbar is rebuilt once for each settled change.
                 if ( ! e.getValueIsAdjusting()) {
                     updateSelectedList();
                     CasosToolBar.this.setActionList(getSelectedActionList());
                 }
                }
            };
            listControl.getCheckBoxListSelectionModel().addListSelectionListener(checkboxListSelectionListener);
            // setup to include tool bar icon
            listControl.setCellRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                        final boolean isSelected, final boolean cellHasFocus) {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    // The cast relies on initialize filling the model only with entries from
                    // allActionList.
                    this.setIcon((Icon) ((Action) value).getValue(Action.SMALL_ICON));
                    return this;
                }
            });
            setSize(new Dimension(400, 600));
            setLocationRelativeTo(getFrame());
        }

        private void initialize() {
            // setup list items
            final DefaultListModel model = new DefaultListModel();
            for (Action a : allActionList) {
            	model.addElement(a);
            }
            listControl.setModel(model);

            // build up GUI
            final JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(new EmptyBorder(5,5,5,5));
            panel.add(new JLabel("Select the toolbar items:"), BorderLayout.NORTH);
            panel.add(new JScrollPane(listControl), BorderLayout.CENTER);

            // create searchable bar
            final Box box = Box.createVerticalBox();
            // The search bar finds actions in the checkbox list by text, and only its navigation
            // buttons are shown.
            searchableBar = new SearchableBar(new ListSearchable(listControl));
            searchableBar.setVisibleButtons(SearchableBar.SHOW_NAVIGATION);
            box.add(WindowUtils.alignLeft(searchableBar));

            // add close and default buttons
            final Box buttonBox = Box.createHorizontalBox();
            final JButton restoreDefaultButton = new JButton("Restore Default");
            restoreDefaultButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    restoreDefaultActionList();
                }
            });
            final JButton closeButton = new JButton("Close");
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    // Hiding the modal dialog releases showConfigurationDialog, which then saves
                    // the preferences.
                    setVisible(false);
                }
            });
            buttonBox.add(Box.createGlue());
            buttonBox.add(restoreDefaultButton);
            buttonBox.add(Box.createHorizontalStrut(3));
            buttonBox.add(closeButton);
            buttonBox.setBorder(new EmptyBorder(3,0,0,0));
            box.add(WindowUtils.alignLeft(buttonBox));

            panel.add(box,BorderLayout.SOUTH);

            getContentPane().add(panel);
        }

        /**
         * The listener is detached while the checks are reset; otherwise each selection change
         * would rebuild the toolbar from a half-updated list. The selection is then read back from
         * the toolbar so it matches the default now shown.
         */
        private void restoreDefaultActionList() {
            listControl.getCheckBoxListSelectionModel().removeListSelectionListener(checkboxListSelectionListener);
            CasosToolBar.this.restoreDefault();
            setSelectionList(CasosToolBar.this.getActionList());
            listControl.getCheckBoxListSelectionModel().addListSelectionListener(checkboxListSelectionListener);
        }

        // when list changes, toggle the selected objects in the selectedActionList
        private void updateSelectedList() {
            // Newly checked actions are appended and unchecked ones removed, while actions already
            // present keep their place: with [b, a] and c newly checked, the list becomes [b, a,
            // c].
            for (int index = 0; index < listControl.getModel().getSize(); ++index) {
                CasosAction action = (CasosAction) listControl.getModel().getElementAt(index);
                boolean inSelectedList = selectedActionList.contains(action);
                if (listControl.getCheckBoxListSelectionModel().isSelectedIndex(index)) {
                    if (!inSelectedList) {
                        selectedActionList.add(action);
                    }
                } else {
                    if (inSelectedList) {
                        selectedActionList.remove(action);
                    }
                }
            }
        }

        public List<CasosAction> getSelectedActionList() {
            return selectedActionList;
        }

        public void setSelectionList(List<CasosAction> selectedActionList) {
            // Keeps a private copy so that later edits leave the caller's list alone; the
            // checkboxes are cleared before the given actions are checked.
            this.selectedActionList = new ArrayList<CasosAction>(selectedActionList);
            listControl.clearCheckBoxListSelection();
            listControl.addCheckBoxListSelectedValues(selectedActionList.toArray());
        }

    }

}
