/*
 * Builds the Filter tab body: a Clear Filter button in the top row and, below it, either the text
 * filter or the number filter. Callers choose the shown filter with showCustomTextFilter or
 * showCustomNumberFilter. Both filters are still initialized, cleared and read on every call,
 * whichever one is visible. The button empties both filters and then stops editing on the supplied
 * cell editor, so the empty state is what gets committed.
 */
package edu.cmu.casos.gui.keyset.view.dropdown;

import edu.cmu.casos.gui.keyset.filter.FilterFactory;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The panel shown in the dropdown popup for entering a custom filter.
 */
public class CustomFilterPanel extends JPanel {

    private JButton clearButton = new JButton("Clear Filter");
    private CustomTextFilter customTextFilter = new CustomTextFilter();
    private CustomNumberFilter customNumberFilter = new CustomNumberFilter();

    CustomFilterPanel(final CellEditor cellEditor) {
        // One filling column and two rows sized to their content: row 0 holds the button and row 1
        // holds whichever filter is shown.
        double[][] size = { { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED } };
        TableLayout layout = new TableLayout(size);
        layout.setVGap(3);
        setLayout(layout);
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                clear();
                // Clearing must come first, because stopping the edit reads the filter values back
                // through the editor's getValue and would otherwise commit the old filter.
                cellEditor.stopCellEditing();
            }
        });

        add(clearButton, "0, 0");
    }

    /**
     * Show the custom text filter controls.
     */
    public void showCustomTextFilter() {
        // Removing the other filter first keeps exactly one component in row 1. Adding a component
        // that is already a child is harmless, because AWT detaches it before re-adding it.
        remove(customNumberFilter);
        add(customTextFilter, "0, 1");
    }

    /**
     * Show the custom number filter controls.
     */
    public void showCustomNumberFilter() {
        remove(customTextFilter);
        add(customNumberFilter, "0, 1");
    }

    protected void clear() {
        customTextFilter.clear();
        customNumberFilter.clear();
    }

    /**
     * The hidden filter counts too, so leftover number values keep a text column's filter
     * non-empty.
     */
    public boolean isEmptyFilter() {
        return customTextFilter.isEmpty() && customNumberFilter.isEmpty();
    }

    public void initialize(DropdownData dropdownValue) {
        customTextFilter.initialize(dropdownValue);
        customNumberFilter.initialize(dropdownValue);
    }

    public FilterFactory.MatchOperation getTextFilterMatchOperation() {
        return customTextFilter.getMatchOperation();
    }

    public String getTextFilterString() {
        return customTextFilter.getSearchString();
    }

    public NumberFilterValues getNumberFilterValues() {
        return customNumberFilter.getValues();
    }
}
