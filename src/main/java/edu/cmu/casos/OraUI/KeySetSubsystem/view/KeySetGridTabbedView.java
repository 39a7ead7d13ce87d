/*
 * Hosts several KeySetGridView tabs under one shared filter panel; every tab component is cast to
 * KeySetGridView. resetGrid fills the model through the controller and has the subclass recreate
 * the tabs. Switching tabs initializes the chosen tab on first view, points the filter panel at
 * that tab's controller and reruns its filters. Selection listeners are kept in a list so tabs
 * made later still get them, and item selections reported by tabs are forwarded to this view's own
 * model.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.KeySetController;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetGridModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.sf.jeppers.grid.SelectionModelListener;

public abstract class KeySetGridTabbedView <KeySetModelType extends KeySetModel, KeySetControllerType extends KeySetController> extends JComponent implements IKeySetGridView, IKeySetSelectionListener, ChangeListener {
    protected KeySetModelType keySetModel;
    protected KeySetControllerType keySetController;
    protected IKeySetFilterControlView filterControlPanel;

    protected JTabbedPane tabbedPane;

    private boolean useSimpleSearchBox;

    /**
     * Holds every listener ever added; resetGrid attaches all of them to each new tab.
     */
    private final List<SelectionModelListener> selectionModelListeners = new ArrayList<SelectionModelListener>();

    /**
     * Specifies if the search box is a simple search box or uses filters.
     */
    public KeySetGridTabbedView(boolean useSimpleSearchBox) {
        this.useSimpleSearchBox = useSimpleSearchBox;

        // This runs inside the constructor, so a subclass override of the create methods executes
        // before that subclass's own fields are initialized.
        createControls();
    }

    public void setController(KeySetControllerType keySetController) {
        this.keySetController = keySetController;
    }

	
	public void addSelectionModelListener(SelectionModelListener listener) {
        // Reaches tabs present now; tabs made later by resetGrid get it from the stored list.
        selectionModelListeners.add(listener);
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
		    getTab(i).addSelectionModelListener(listener);
        }
	}

    public KeySetItem getSelectedItem() {
        return getSelectedTab().getSelectedItem();
    }

    /**
     * Recreates tabs.
     */
    public void resetGrid() {
        if (keySetModel == null) {
            // Needs a controller set through setController first.
            keySetModel = (KeySetModelType)keySetController.createKeySetModel();
        }

        keySetController.populateKeySetModel(keySetModel);

        // The change listener is detached while tabs are removed and recreated. Those changes move
        // the selected index and would otherwise run updateControlsOnTabSelected against a
        // half-built set of tabs.
        tabbedPane.removeChangeListener(this);
        tabbedPane.removeAll();

        createTabs();
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            for (SelectionModelListener listener : selectionModelListeners) {
                getTab(i).addSelectionModelListener(listener);
            }
        }

        tabbedPane.addChangeListener(this);

        // Called directly because the listener was off while the new tabs took the selection.
        updateControlsOnTabSelected();
    }

    /**
     * Adds tabs to tabbedPane.
     */
    public abstract void createTabs();

    /**
     * Sets focus on default on overridden subclass object
     */
    public void setDefaultFocus() {
    }

    /**
     * Creates views top level UI controls.
     */
    protected void createControls() {
        setLayout(new BorderLayout());
        createNorthControls(this);
        createCenterControls(this);
    }

    protected void createNorthControls(Container container) {
        // The filter panel starts in simple or advanced mode, according to the constructor flag.
        filterControlPanel = new KeySetToggleableFilterPanel(this, useSimpleSearchBox ? KeySetToggleableFilterPanel.Mode.SIMPLE : KeySetToggleableFilterPanel.Mode.ADVANCED);
        container.add(WindowUtils.alignLeft(filterControlPanel.getPanel()), BorderLayout.NORTH);
    }

    protected void createCenterControls(Container container) {
        tabbedPane = new JTabbedPane();
        container.add(WindowUtils.alignLeft(tabbedPane), BorderLayout.CENTER);
    }

    protected boolean isSelectedTab() {
        return tabbedPane.getSelectedIndex() >= 0;
    }

    protected KeySetGridView getSelectedTab() {
        int idx = tabbedPane.getSelectedIndex();
        // -1 means no tab is selected, for example before resetGrid has created any tabs; callers
        // then get null.
        if (idx == -1) {
            return null;
        }
        return (KeySetGridView) tabbedPane.getComponent(idx);
    }

    protected KeySetGridView getTab(int idx) {
        return (KeySetGridView) tabbedPane.getComponent(idx);
    }

    public KeySetModelType getKeySetModel() {
        return keySetModel;
    }

    public void setKeySetModel(KeySetModelType keySetModel) {
        this.keySetModel = keySetModel;
    }

    public FilterFactory.Connector getFilterConnector() {
        return filterControlPanel.getFilterConnector();
    }

    public KeySetControllerType getKeySetController() {
        return keySetController;
    }
	
    /**
     * Tabs register this view on their models in KeySetGridView.setController. A selection in any
     * tab is therefore announced again on this view's model, and then the selected tab is
     * repainted.
     */
    public void keySetSelectionPerformed(KeySetItem<?> item) {
        keySetModel.fireItemSelectionEvent(item);
        repaint();
    }

    @Override
    public void repaint() {
        super.repaint();

        // Also repaints the selected tab, whose own repaint resizes its grids and refreshes its
        // status panel.
        KeySetGridView tab = getSelectedTab();
        if (tab != null) {
            tab.repaint();
        }
    }

    public KeySetGridModel<?> getKeySetGridModel() {
        return getSelectedTab().getKeySetGridModel();
    }

    public void stateChanged(ChangeEvent e) {
        // Only selection changes of this view's own tab pane trigger an update.
        if (e.getSource() == tabbedPane) {
            updateControlsOnTabSelected();
        }
    }

    /**
     * Updates controls on tab changed.
     */
    protected void updateControlsOnTabSelected() {
        KeySetGridView selectedTab = getSelectedTab();
        if (selectedTab == null) return;

        // Initialize on first view
        if (!selectedTab.isInitialized()) {
            selectedTab.initialize();
        }

        KeySetController controller = selectedTab.getKeySetController();
        // One filter panel serves all tabs, so it is pointed at the newly selected tab's
        // controller and initialized for that tab before the filters run.
        filterControlPanel.setKeySetController(controller);
        filterControlPanel.initializeFilters(selectedTab);

        // Repopulate the grid, apply filters
        controller.runFilters();
        selectedTab.repaint();
    }

    public List<KeySetFilter> getFilters() {
        return null;
    }

    public void resetFilters() {

    }
    public List<IPropertyIdentity> getColumnNames() {
        return null;
    }
}
