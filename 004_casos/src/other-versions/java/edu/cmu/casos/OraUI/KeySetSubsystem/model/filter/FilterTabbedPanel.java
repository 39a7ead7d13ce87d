/*
 * Hosts a tabbed pane laid out as optional user tabs, then one tab per FilterPanel, then a
 * trailing "+" tab that appends another filter panel. FIRST_FILTER_INDEX marks where the filter
 * tabs begin, so once initialize has run the filter tabs run from that index up to the tab count
 * minus two. initialize must run after the factory is set and before getFilter or getFilterList,
 * because it builds the add tab and the first panel from the given fields. The delete button on
 * each filter tab calls applyFilter, which subclasses supply, as main's anonymous subclass does.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeItem;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DeleteButtonPanel;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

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
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Filter tabbed panel uses a JTabbedPane to display one or more FilterPanel panels, followed by a tab that adds
 * a new filter. The FilterTabbedPanel must be initialized with the type of items by specifying the filter factory.
 * After the initialize method is called, the client can get the combined filter by calling getFilter(...).
 */
public abstract class FilterTabbedPanel<T> extends JPanel implements FilterPanel.FilterEventListener
{
    /**
     * Index of the first filter tab; every tab before it is a user tab. After two addUserTab calls
     * it is 2, so the filter loops start at index 2.
     */
    private int FIRST_FILTER_INDEX = 0;

    private FilterFactory<T> filterFactory;
    private final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    /**
     * Kept by initialize and handed to every FilterPanel created later, so panels added through
     * "+" offer the same fields as the first one.
     */
    private List<? extends FilterFactory.IField> fields;

    public FilterTabbedPanel(FilterFactory<T> filterFactory)
    {
        // The factory may be null here; the no-argument path relies on a subclass calling
        // setFilterFactory before initialize creates any panel.
        super(new BorderLayout());
        this.add(tabbedPane, BorderLayout.CENTER);

        setFilterFactory(filterFactory);
    }

    public FilterTabbedPanel()
    {
        this(null);
    }

    public void addUserTab(String title, String tip, Component component)
    {
        // Inserting at the current boundary keeps user tabs in call order ahead of all filter
        // tabs. Raising the index stops the filter loops from casting a user tab to FilterPanel.
        tabbedPane.insertTab(title, null, component, tip, FIRST_FILTER_INDEX);
        FIRST_FILTER_INDEX++;
    }

    void setFilterFactory(FilterFactory<T> filterFactory)
    {
        this.filterFactory = filterFactory;
    }

    public FilterFactory<T> getFilterFactory()
    {
        return filterFactory;
    }

    public boolean isEmpty()
    {
        // The upper bound skips the trailing add tab. With no filter tabs the loop never runs and
        // the panel counts as empty.
        for (int i = FIRST_FILTER_INDEX; i < tabbedPane.getTabCount() - 1; ++i) {
            FilterPanel<T> filterPanel = (FilterPanel<T>) getFilterPanel(i);
            if (!filterPanel.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    public void initialize(List<? extends FilterFactory.IField> fields)
    {
        // Removes the add tab and all filter tabs but keeps user tabs, so calling initialize again
        // rebuilds from scratch.
        for (int i = tabbedPane.getTabCount() - 1; i >= FIRST_FILTER_INDEX; --i) {
            tabbedPane.removeTabAt(i);
        }

        this.fields = fields;
        // The add tab must exist first, because insertFilterPanelTab inserts just before the last
        // tab.
        configureAddTab();
        insertFilterPanelTab();
        // Selects the first user tab if there is one, otherwise the new filter tab.
        tabbedPane.setSelectedIndex(0);
    }

    public List<? extends FilterFactory.IFilter<T>> getFilterList()
    {
        List<FilterFactory.IFilter<T>> filterList = new ArrayList<FilterFactory.IFilter<T>>();
        // Empty panels are included here, unlike in getFilter. One panel returning null discards
        // the whole list and yields null.
        for (int i = FIRST_FILTER_INDEX; i < tabbedPane.getTabCount() - 1; ++i) {
            FilterPanel<T> filterPanel = (FilterPanel<T>) getFilterPanel(i);
            FilterFactory.CompoundFilter<T> filter = filterPanel.getFilter();
            if (filter != null) {
                filterList.add(filter);
            } else {
                return null;
            }
        }
        return filterList;
    }

    public FilterFactory.CompoundFilter<T> getFilter(FilterFactory.Connector and)
    {
        // True when only the add tab follows the user tabs, so there are no filters to combine.
        // Example: with no user tabs and tabs [Filter, +], the count is 2, 2-1=1, and 1 is not 0,
        // so the loop runs for index 0.
        if (tabbedPane.getTabCount() - 1 == FIRST_FILTER_INDEX) {
            return null;
        }

        FilterFactory.CompoundFilter<T> compoundFilter = new FilterFactory.CompoundFilter<T>(and);
        for (int i = FIRST_FILTER_INDEX; i < tabbedPane.getTabCount() - 1; ++i) {
            FilterPanel<T> filterPanel = (FilterPanel<T>) getFilterPanel(i);
            // Empty panels are skipped, so if every panel is empty the result is a compound filter
            // with no members rather than null.
            if (!filterPanel.isEmpty()) {
                FilterFactory.CompoundFilter<T> filter = filterPanel.getFilter();
                if (filter != null) {
                    compoundFilter.add(filter);
                } else {
                    // A non-empty panel that cannot build its filter voids the whole combination.
                    return null;
                }
            }
        }

        return compoundFilter;
    }

    public void clear()
    {
        if (tabbedPane.getTabCount() > FIRST_FILTER_INDEX) {
            // Counts down from the tab just before the add tab so that removals don't shift the
            // indexes still to be visited. Example: FIRST_FILTER_INDEX 1 and tabs [User, F, F, +]
            // remove index 2, then 1, leaving [User, +].
            for (int i = tabbedPane.getTabCount() - 2; i >= FIRST_FILTER_INDEX; i--) {
                tabbedPane.remove(i);
            }
            tabbedPane.setSelectedIndex(0);
        }
    }

    class FilterTabComponent extends Box
    {
        /**
         * Tab header for a filter tab: a label and a delete button. It keeps its panel so deletion
         * finds the tab by component rather than by a stored index, which would go stale as other
         * tabs are removed.
         */
        private final DeleteButtonPanel.DeleteButton deleteButton = new DeleteButtonPanel.DeleteButton();
        private final FilterPanel<T> filterPanel;

        public FilterTabComponent(FilterPanel<T> filterPanel)
        {
            super(BoxLayout.X_AXIS);

            this.filterPanel = filterPanel;

            deleteButton.setBorder(null);
            deleteButton.setMargin(new Insets(0, 3, 0, 3));
            deleteButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // removeTab looks up the panel's current position at click time. The filter is
                    // re-applied only if the removed panel had content, because getFilter ignores
                    // empty panels anyway.
                    removeTab(FilterTabComponent.this.filterPanel);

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

    protected FilterPanel<T> getFilterPanel(int index)
    {
        // Callers pass only indexes in the filter range. User tabs and the add tab's placeholder
        // label are not FilterPanels, and the cast would fail on them.
        Component component = tabbedPane.getComponentAt(index);

        return (FilterPanel<T>) component;
    }

    protected FilterTabComponent getFilterTabComponent(int index)
    {
        return (FilterTabComponent) tabbedPane.getTabComponentAt(index);
    }

    /** Configures the "add attribute filter" tab as the last tab in the pane. */
    protected void configureAddTab()
    {
        // The empty label is only a placeholder for the tab's content; the visible part is the
        // flat "+" button set as the tab component below.
        tabbedPane.addTab("", new JLabel());
        int index = tabbedPane.getTabCount() - 1;
        JButton button = new JButton("+");
        button.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 7));
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);

        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Each click adds a filter tab just before this add tab, so the add tab stays
                // last.
                insertFilterPanelTab();
            }
        });
        button.setToolTipText("<html>Add a new attribute filter");

        tabbedPane.setTabComponentAt(index, button);
    }

    /**
     * Sets up the tab component (instance of FilterTabComponent) and
     * adds it to the second to last position in the tabbedPane component.
     */
    protected void insertFilterPanelTab()
    {
        // Count minus one is the add tab's position; inserting there pushes the add tab right.
        // Example: [Filter, +] has a count of 2, so the new panel goes to index 1, giving [Filter,
        // Filter, +].
        int index = tabbedPane.getTabCount() - 1;
        FilterPanel<T> filterPanel = createFilterPanel();
        tabbedPane.insertTab("Filter", null, filterPanel, "<html>Define an attribute filter.", index);
        tabbedPane.setTabComponentAt(index, new FilterTabComponent(filterPanel));
        tabbedPane.setSelectedIndex(index);
    }

    protected FilterPanel<T> createFilterPanel()
    {
        FilterPanel<T> filterPanel = new FilterPanel<T>(this.filterFactory, this.fields);
        // Registers this panel for the panel's filter events. Subclasses override this method to
        // pre-fill the new panel.
        filterPanel.addFilterEventListener(this);
        filterPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        return filterPanel;
    }

    protected void removeTab(Component component)
    {
        int index = tabbedPane.indexOfComponent(component);
        // Selection handling only matters when the removed tab was the selected one. The next tab
        // then slides into the same index; for the last filter tab the previous index is chosen so
        // the add tab is not selected. Example: with [F0, F1, +], removing the selected F1 (index
        // 1 = 3-2) selects index 0.
        boolean wasSelected = (tabbedPane.getSelectedIndex() == index);
        boolean wasLast = (index == tabbedPane.getTabCount() - 2);
        tabbedPane.remove(index);
        if (wasSelected) {
            if (wasLast) {
                tabbedPane.setSelectedIndex(index - 1);
            } else {
                tabbedPane.setSelectedIndex(index);
            }
        }
    }

    /**
     * Stand-alone harness: loads the "People" nodeset, offers ID, title and each node property as
     * fields, and prints the titles of nodes accepted by the AND-combined filter.
     */
    public static void main(String[] args) throws Exception
    {
        JFrame frame = new JFrame("Filter Panel Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        WindowUtils.setNativeLookAndFeel();
        final Nodeset nodeset = MetaMatrixFactory.readFile("d:/ficta/data/ficta-d.xml").getNodeset("People");

        List<FilterFactory.IField> fields = new ArrayList<FilterFactory.IField>();
        fields.add(new FilterFactory.Field(KeySetNodeItem.ENTITY_ID));
        fields.add(new FilterFactory.Field(KeySetNodeItem.ENTITY_TITLE));
        for (IPropertyIdentity propertyIdentity : nodeset.getPropertyIdentities()) {
            fields.add(new FilterFactory.Field(propertyIdentity));
        }

        FilterFactory.ITextExtractor<OrgNode> textExtractor = new FilterFactory.ITextExtractor<OrgNode>() {
            @Override
            public String get(FilterFactory.IField filterField, OrgNode o)
            {
                // Field ids are compared by reference against the shared KeySetNodeItem constants.
                // Any other field is read as a node property.
                if (filterField.getId() == KeySetNodeItem.ENTITY_ID) {
                    return o.getId();
                } else if (filterField.getId() == KeySetNodeItem.ENTITY_TITLE) {
                    return o.getTitle();
                } else {
                    return o.getPropertyValue(filterField.getId().getId());
                }
            }
        };

        FilterFactory.INumberExtractor<OrgNode> numberExtractor = new FilterFactory.INumberExtractor<OrgNode>() {
            @Override
            public Float get(FilterFactory.IField filterField, OrgNode o)
            {
                String value = o.getPropertyValue(filterField.getId().getId());
                // A missing property gives null. Non-numeric text makes Float.valueOf throw
                // NumberFormatException.
                return value == null ? null : Float.valueOf(value);
            }
        };
        FilterFactory<OrgNode> filterFactory = new FilterFactory<OrgNode>(textExtractor, numberExtractor);
        FilterTabbedPanel<OrgNode> filterTabbedPanel = new FilterTabbedPanel<OrgNode>(filterFactory) {
            public void applyFilter()
            {
                System.out.println("Apply filters.");
                FilterFactory.IFilter<OrgNode> filter = getFilter(FilterFactory.Connector.AND);
                if (filter == null) {
                    System.out.println("  -> Null filter.");
                } else {
                    System.out.println("/n");
                    for (OrgNode on : nodeset.getNodeList()) {
                        if (filter.accept(on)) {
                            System.out.println(on.getTitle());
                        }
                    }
                }
            }
        };

        filterTabbedPanel.initialize(fields);
        frame.add(filterTabbedPanel, BorderLayout.CENTER);
        frame.setSize(300, 200);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
