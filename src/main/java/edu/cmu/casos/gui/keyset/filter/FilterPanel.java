/*
 * Shows a table of filter rows beside a "New filter" button and And/Or radio buttons, and combines
 * the rows into one compound filter. The table is built first in the constructor, because the
 * button handlers and the layout both refer to it. Table edits other than row inserts and deletes
 * notify the registered FilterEventListeners. Switching the connector also notifies them, but only
 * while some row yields a non-empty filter. getFilter and isEmpty both ask the table for each
 * row's filter, so expression errors found there affect both results.
 */
package edu.cmu.casos.gui.keyset.filter;

import edu.cmu.casos.gui.keyset.filter.FilterFactory.CompoundFilter;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.Connector;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.Field;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.IField;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.IFilter;
import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Customize the FilterPanel for a Net or Keyset Table.
 *
 * T Filter Type
 */
public class FilterPanel<T> extends JPanel {

    /**
     * Implement to know when the filter should be applied. *
     */
    public interface FilterEventListener extends EventListener {

        public void applyFilter();
    }
    /**
     * Owned by this panel and wrapped in scrollTablePane by layoutControls; every filter query
     * reads its rows.
     */
    private final FilterTable<T> table;
    /**
     * Assigned in layoutControls during construction, so getTableScrollPane returns it once the
     * constructor finishes.
     */
    private JScrollPane scrollTablePane;
    private final JButton newButton = new JButton("New filter");
    /**
     * Selected at start, so getConnector yields AND until "Or" is chosen; the ButtonGroup set up
     * in configureButtons keeps the two exclusive.
     */
    private final JRadioButton andButton = new JRadioButton("And", true);
    private final JRadioButton orButton = new JRadioButton("Or");

    /**
     * Create an expanded keyset filter.
     *
     * filterFactory Factory that creates filter objects from expressions
     * fields Fields a filter row can select
     */
    public FilterPanel(FilterFactory<T> filterFactory, List<? extends IField> fields) {

        // Create a filter table
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // Must be created before configureButtons and layoutControls, which both use the table.
        table = new FilterTable<T>(filterFactory, fields);
        TableUtils.setRowHeightWhenFontChanges(table);
        configureButtons();
        layoutControls();

        // Listen for table model changes other than row inserts and deletes
        // so the filter can be reapplied
        table.getModel().addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent evt) {
                // Only update-type events pass, for example a cell edit; adding a row with "New
                // filter" or removing one with its delete button does not notify listeners.
                if (evt.getType() != TableModelEvent.INSERT && evt.getType() != TableModelEvent.DELETE) {
                    fireApplyFilterEvent();
                }
            }
        });
    }

    /**
     * Add listener for filter events.
     *
     * listener Listener.
     */
    public void addFilterEventListener(FilterEventListener listener) {
        // listenerList is the EventListenerList inherited from JComponent, keyed here by the
        // FilterEventListener class.
        listenerList.add(FilterEventListener.class, listener);
    }

    /**
     * Remove listener for filter events.
     *
     * listener Listener
     */
    public void removeFilterEventListener(FilterEventListener listener) {
        listenerList.remove(FilterEventListener.class, listener);
    }

    private void fireApplyFilterEvent() {

        FilterEventListener[] listeners = listenerList.getListeners(FilterEventListener.class);
        // getListeners returns listeners in the order they were added, so walking backwards
        // notifies the most recently added one first.
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].applyFilter();
        }
    }

    /**
     * Determine if there are no filters.
     *
     * @return true if no filter
     */
    public boolean isEmpty() {
        // A row whose filter is null, meaning its expression failed to parse, does not count as a
        // filter, so a panel holding only broken rows reports empty.
        for (int i = 0; i < table.getRowCount(); i++) {
            IFilter<T> filter = table.getFilter(i);

            if (filter != null && !filter.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Clear all filter expressions.
     */
    public void clear() {
        table.clear();
    }

    /**
     * Get a filter based on all the filter rows.
     *
     * @return a compound filter or null if expression errors
     */
    public CompoundFilter<T> getFilter() {
        List<IFilter<T>> filterList = new ArrayList<IFilter<T>>();

        for (int i = 0; i < table.getRowCount(); i++) {
            IFilter<T> filter = table.getFilter(i);

            // One broken row makes the whole result null instead of being skipped, so callers can
            // tell an expression error apart from an empty compound filter.
            if (filter == null) {
                return null;
            }

            // Empty rows are dropped; if every row is empty the compound filter has an empty list.
            if (!filter.isEmpty()) {
                filterList.add(filter);
            }
        }

        // Example: rows "a", an empty row and "b" with Or selected give a CompoundFilter over [a,
        // b] joined by OR.
        return new CompoundFilter<T>(filterList, getConnector());
    }

    private Connector getConnector() {
        return andButton.isSelected() ? Connector.AND : Connector.OR;
    }

    private void layoutControls() {
        scrollTablePane = new JScrollPane(table);
        // Hiding the header on both the table and the scroll pane leaves only the rows visible;
        // filling the viewport lets the table occupy the full height.
        table.setFillsViewportHeight(true);
        table.setTableHeader(null);
        scrollTablePane.setColumnHeaderView(null);
        add(scrollTablePane);
        add(Box.createHorizontalStrut(5));

        Box verticalBox = Box.createVerticalBox();
        verticalBox.add(WindowUtils.alignLeft(newButton));
        andButton.setToolTipText("<html>Logical AND the filter rows");
        orButton.setToolTipText("<html>Logical OR the filter rows");

        Box connectorBox = Box.createHorizontalBox();
        connectorBox.add(andButton);
        connectorBox.add(orButton);
        verticalBox.add(WindowUtils.alignLeft(connectorBox));
        verticalBox.add(Box.createGlue());
        add(verticalBox);

        // Turns off opacity on this panel and its children so the parent's background shows
        // through.
        WindowUtils.setOpaqueRecursive(this, false);
    }

    protected void configureButtons() {
        newButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Adds a row of default values, with an empty expression, and this does not notify
                // listeners because of the insert check in the constructor.
                table.addRow();
                repaint();
            }
        });
        newButton.setToolTipText("<html>Add a new filter row");
        andButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Changing the connector only matters when some row yields a filter, so listeners
                // are not notified while the panel is empty.
                if (!isEmpty()) {
                    fireApplyFilterEvent();
                }
            }
        });
        orButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (!isEmpty()) {
                    fireApplyFilterEvent();
                }
            }
        });

        // Grouping makes the two radio buttons mutually exclusive, so exactly one connector is
        // selected at a time.
        ButtonGroup group = new ButtonGroup();
        group.add(andButton);
        group.add(orButton);
    }

    public FilterTable<T> getTable() {
        return table;
    }

    public JScrollPane getTableScrollPane() {
        return scrollTablePane;
    }

    /**
     * Simple test of the panel.
     *
     * args
     */
    public static void main(String[] args) throws Exception {
        // Standalone demo that shows the panel in a frame with two fields and no factory.
        JFrame f = new JFrame("Filter Panel Test");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        WindowUtils.setNativeLookAndFeel();
        List<Field> fields = new ArrayList<Field>();
        fields.add(new Field(new KeySetProperty("ID")));
        fields.add(new Field(new KeySetProperty("Robin")));
        FilterPanel filterPanel = new FilterPanel(null, fields);
        filterPanel.getTable().setTableHeader(null);
        filterPanel.getTableScrollPane().setColumnHeaderView(null);

        f.add(filterPanel, BorderLayout.CENTER);
        f.setSize(300, 200);
        f.setLocationRelativeTo(null);
        f.setVisible(true);
    }
}
