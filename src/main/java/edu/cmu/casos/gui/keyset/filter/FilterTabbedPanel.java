package edu.cmu.casos.gui.keyset.filter;

import edu.cmu.casos.gui.controls.DeleteButton;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.CompoundFilter;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.Connector;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.IField;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.IFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Tab layout: user tabs occupy [0, FIRST_FILTER_INDEX), filter tabs follow them, and the "+" add
 * tab is always last. For this reason the filter loops stop at getTabCount() - 1.
 */
public abstract class FilterTabbedPanel<T> extends JPanel implements FilterPanel.FilterEventListener {

    /**
     * This counts the user tabs, which also makes it the index of the first filter tab. For
     * example, after two addUserTab calls, filter tabs start at 2.
     */
    private int FIRST_FILTER_INDEX = 0;
    private FilterFactory<T> filterFactory;
    private List<? extends IField> fields;
    private final JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

    /**
     * Create an empty tabbed filter panel with no type of filter expressions.
     * The subclass should override how to get a filter from compound user tabs
     * in getFilterList() make calls to setFilterFactory and createFilterPanel.
     */
    public FilterTabbedPanel() {
        this(null);
    }

    /**
     * Create a tabbed filter panel. The subclass should override how to get a
     * filter from compound user tabs in getFilterList().
     *
     * filterFactory A factory that knows how to create filter objects from
     * array of expressions.
     */
    public FilterTabbedPanel(FilterFactory<T> filterFactory) {
        super(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
        setFilterFactory(filterFactory);
    }

    /**
     * Add a tab for the user. This is useful when creating compound tabs of
     * filter panels.
     *
     * title Tab title
     * description Tab tool tip description of the filters
     * component Compound tab
     */
    public void addUserTab(String title, String description, Component component) {
        addUserTab(title, null, description, component);
    }

    /**
     * Add a tab for the user. This is useful when creating compound tabs of
     * filter panels.
     *
     * title Tab title
     * icon Tab icon
     * description Tab tool tip description of the filters
     * component Compound tab
     */
    public void addUserTab(String title, Icon icon, String description, Component component) {
        // Each user tab goes in just before the filter tabs, so user tabs keep their call order
        // (0, then 1) ahead of them.
        tabbedPane.insertTab(title, icon, component, description, FIRST_FILTER_INDEX);
        FIRST_FILTER_INDEX++;
    }

    /**
     * Set the factory to create filter expressions.
     *
     * filterFactory Factory to create filter expressions.
     */
    void setFilterFactory(FilterFactory<T> filterFactory) {
        this.filterFactory = filterFactory;
    }

    /**
     * Get the panels factory.
     *
     * @return The factory
     */
    public FilterFactory<T> getFilterFactory() {
        return filterFactory;
    }

    /**
     * Determine if there are no filters.
     *
     * @return true if no filter
     */
    public boolean isEmpty() {
        // The last tab is the add tab and holds no FilterPanel, so it is excluded.
        for (int i = FIRST_FILTER_INDEX; i < tabbedPane.getTabCount() - 1; i++) {
            if (!getFilterPanel(i).isEmpty()) {
                return false;
            }
        }

        // All panels are empty
        return true;
    }

    /**
     * Clear all tabs and insert one filter tab.
     *
     * fields Fields.
     */
    public void initialize(List<? extends IField> fields) {
        // Remove filter tabs and the add tab from the last time
        for (int i = tabbedPane.getTabCount() - 1; i >= FIRST_FILTER_INDEX; i--) {
            tabbedPane.removeTabAt(i);
        }

        this.fields = fields;
        // The add tab must exist first, because insertFilterPanelTab() places the new tab just
        // before the current last tab.
        configureAddTab();
        insertFilterPanelTab();
        // Index 0 is the first user tab if any exist; otherwise it is the new filter tab.
        tabbedPane.setSelectedIndex(0);
    }

    public List<? extends IFilter<T>> getFilterList() {
        List<IFilter<T>> filterList = new ArrayList<IFilter<T>>();

        // Unlike getFilter(Connector), empty panels are kept here as empty compound filters. Any
        // panel with a parse error makes the whole list null.
        for (int i = FIRST_FILTER_INDEX; i < tabbedPane.getTabCount() - 1; i++) {
            CompoundFilter<T> filter = getFilterPanel(i).getFilter();

            if (filter == null) {
                return null;
            }
            filterList.add(filter);
        }

        return filterList;
    }

    /**
     * Get the filter composed of each tab (one for each left tab attribute) and
     * this filter is a compound AND or OR.
     *
     * connector AND or OR
     * @return NULL if error in a filter
     */
    public CompoundFilter<T> getFilter(Connector connector) {
        // Only the add tab follows the user tabs. The same null is returned here as for a parse
        // error.
        if (tabbedPane.getTabCount() - 1 == FIRST_FILTER_INDEX) {
            // No tabs
            return null;
        }

        // Make a new compound filter
        CompoundFilter<T> compoundFilter = new CompoundFilter<T>(connector);

        for (int i = FIRST_FILTER_INDEX; i < tabbedPane.getTabCount() - 1; i++) {
            // Retrieve the individual components first tab attribute filter
            FilterPanel<T> panel = getFilterPanel(i);

            // A panel whose rows all failed to parse counts as empty, so it is skipped here
            // instead of producing null.
            if (!panel.isEmpty()) {
                // Note: If the expressions are wrong, this filter will be null
                CompoundFilter<T> filter = panel.getFilter();

                // If a NULL filter, is a format error in the expression string
                if (filter == null) {
                    return null;
                }

                // Add the filter
                compoundFilter.add(filter);
            }
        }

        return compoundFilter;
    }

    /**
     * Clear all filter tabs except the last (plus) tab.
     */
    public void clear() {
        // Index getTabCount() - 2 is the last filter tab, so the add tab survives. Afterwards no
        // filter tabs remain.
        if (tabbedPane.getTabCount() > FIRST_FILTER_INDEX) {
            // Remove individual tabs
            for (int i = tabbedPane.getTabCount() - 2; i >= FIRST_FILTER_INDEX; i--) {
                tabbedPane.remove(i);
            }

            // Set the selected index to the first tab
            tabbedPane.setSelectedIndex(0);
        }
    }

    protected FilterPanel<T> getFilterPanel(int tab) {
        // The cast holds only for filter-tab indexes; user tabs and the add tab's JLabel are not
        // FilterPanels.
        return (FilterPanel<T>) tabbedPane.getComponentAt(tab);
    }

    protected FilterTabComponent getFilterTabComponent(int tab) {
        return (FilterTabComponent) tabbedPane.getTabComponentAt(tab);
    }

    protected void configureAddTab() {
        tabbedPane.addTab("", new JLabel());
        int index = tabbedPane.getTabCount() - 1;
        JButton addButton = new JButton("+");
        addButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 7));
        addButton.setBorderPainted(false);
        addButton.setContentAreaFilled(false);
        addButton.setFocusPainted(false);
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                insertFilterPanelTab();
            }
        });
        addButton.setToolTipText("<html>Add a new attribute filter");
        tabbedPane.setTabComponentAt(index, addButton);
    }

    protected void insertFilterPanelTab() {
        // Inserting at the add tab's index pushes it right, so it stays last.
        int index = tabbedPane.getTabCount() - 1;
        final FilterPanel<T> filterPanel = createFilterPanel();
        tabbedPane.insertTab("Filter", null, filterPanel, "<html>Define an attribute filter.", index);
        tabbedPane.setTabComponentAt(index, new FilterTabComponent(filterPanel));
        tabbedPane.setSelectedIndex(index);
    }

    protected FilterPanel<T> createFilterPanel() {
        FilterPanel<T> filterPanel = new FilterPanel<T>(filterFactory, fields);
        // Edits in the panel call this class's applyFilter().
        filterPanel.addFilterEventListener(this);
        filterPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        return filterPanel;
    }

    protected void removeTab(Component component) {
        int tabIndex = tabbedPane.indexOfComponent(component);
        // Save state in case the tab removed was selected
        boolean removedTabSelected = tabbedPane.getSelectedIndex() == tabIndex;
        // Index getTabCount() - 2 is the last filter tab. If that tab is removed while selected,
        // reselecting the same index would land on the add tab, so the previous index is selected
        // instead.
        boolean wasLastTab = tabIndex == tabbedPane.getTabCount() - 2;

        // Remove tab
        tabbedPane.remove(tabIndex);

        if (removedTabSelected) {
            // If the tab selected was the last, select the new last tab
            if (wasLastTab) {
                // If the removed tab was the only tab left before the add tab at index 0, this
                // passes -1, which clears the selection.
                tabbedPane.setSelectedIndex(tabIndex - 1);
            } else {
                // Set the remove tab selection
                tabbedPane.setSelectedIndex(tabIndex);
            }
        }
    }

    class FilterTabComponent extends Box {

        private final DeleteButton deleteButton = new DeleteButton();
        private final FilterPanel<T> filterPanel;

        public FilterTabComponent(final FilterPanel<T> filterPanel) {
            super(BoxLayout.X_AXIS);
            this.filterPanel = filterPanel;
            deleteButton.setBorder(null);
            deleteButton.setMargin(new Insets(0, 3, 0, 3));
            deleteButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    removeTab(FilterTabComponent.this.filterPanel);
                    // The check runs on the panel already removed. Only a panel that contributed a
                    // filter changes the result, so only then is the filter reapplied.
                    if (!filterPanel.isEmpty()) {
                        applyFilter();
                    }
                }
            });

            add(new JLabel("Attribute Filter"));
            add(Box.createHorizontalStrut(10));
            add(deleteButton);
        }
    }
}
