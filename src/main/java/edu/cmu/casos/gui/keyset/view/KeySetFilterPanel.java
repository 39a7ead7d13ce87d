/*
 * Builds the key set filter area: a tabbed filter panel whose user tab holds a global search box,
 * match-all and match-any radio buttons, and a reset button. Typing, switching the rule or
 * applying a tab filter each call the controller's runFilters, while the reset button calls its
 * resetFilters. getFilters gathers the search text filters and the tabbed panel's combined filter,
 * and getFilterConnector reports which rule button is chosen. The textFilter field initializer
 * builds the search tab, and with it the rule buttons, before the constructor body runs.
 */
package edu.cmu.casos.gui.keyset.view;

import edu.cmu.casos.gui.keyset.controller.IKeySetFilterController;
import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.keyset.filter.KeySetFilter;
import edu.cmu.casos.gui.keyset.filter.KeySetFilterTabbedPanel;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.OraConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Contains the default global text filter and the tabbed panel containing filtering options.
 *
 * @param <ItemType> the underlying item class - e.g. Agent, Task, Resource
 */
public class KeySetFilterPanel<ItemType extends Comparable<ItemType>> extends JPanel implements IKeySetFilterViewControl<ItemType> {

    private IKeySetFilterController<ItemType> keySetController;
    /**
     * Built during field initialization. Its constructor calls createFilterRulePanel, so andButton
     * and orButton exist before any constructor code or getFilterConnector call.
     */
    private KeySetFilterPanel<ItemType>.GlobalFindText textFilter = new GlobalFindText();
    private JRadioButton andButton;
    private JRadioButton orButton;
    private KeySetFilterTabbedPanel<ItemType> filterTabbedPanel;

    public KeySetFilterPanel() {

        setLayout(new BorderLayout());

        // Created before createSearchPanel, which adds the search tab to it; applyFilter is routed
        // to the controller's runFilters.
        filterTabbedPanel = new KeySetFilterTabbedPanel<ItemType>(this) {
            public void applyFilter() {
                // Run the controller's filters
                keySetController.runFilters();
            }
        };
        add(createSearchPanel(), BorderLayout.NORTH);
        setAlignmentX(Component.LEFT_ALIGNMENT);
    }

    public JPanel getPanel() {
        return (this);
    }

    public void initializeFilters(IKeySetGridView<ItemType> gridView) {

        // Filters are cleared before the tabbed panel is initialized against the new grid view.
        resetFilters();
        if (filterTabbedPanel != null) {
            filterTabbedPanel.initialize(gridView);
        }
    }

    public List<KeySetFilter<ItemType>> getFilters() {
        // The search text contributes its filters first, then the tabbed panel adds one combined
        // filter; when both are empty, the list is empty.
        List<KeySetFilter<ItemType>> result = new ArrayList<KeySetFilter<ItemType>>();

        if (!textFilter.isEmpty()) {
            result.addAll(textFilter.getFilters());
        }

        if (filterTabbedPanel != null && !filterTabbedPanel.isEmpty()) {
            result.add(filterTabbedPanel.getKeySetFilter());
        }

        return (result);
    }

    /**
     * Reset the filters
     */
    public void resetFilters() {
        textFilter.resetFilters();
        if (filterTabbedPanel != null) {
            filterTabbedPanel.clear();
        }
    }

    public FilterFactory.Connector getFilterConnector() {
        // AND unless the 'at least one' button is selected, and the AND button starts out
        // selected.
        return (isAndSelected() ? FilterFactory.Connector.AND : FilterFactory.Connector.OR);
    }

    private boolean isAndSelected() {
        return (andButton.isSelected());
    }

    private JPanel createSearchPanel() {

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // The search box becomes a user tab of the tabbed panel rather than a separate component.
        filterTabbedPanel.addUserTab("General Filter", OraConstants.SEARCH_ICON,
                "<html>Show items whose name or attribute value contains the search text", textFilter);
        panel.add(WindowUtils.alignLeft(filterTabbedPanel));

        panel.add(Box.createVerticalStrut(3));

        return (panel);
    }

    private Box createFilterRulePanel() {
        // Sharing one ButtonGroup makes the two rule buttons mutually exclusive.
        ButtonGroup buttonGroup = new ButtonGroup();
        andButton = createAndButton(buttonGroup);
        orButton = createOrButton(buttonGroup);

        Box box = Box.createHorizontalBox();
        box.add(orButton);
        box.add(andButton);
        box.add(createFilterResetButton());
        return (box);
    }

    private JRadioButton createOrButton(ButtonGroup buttonGroup) {
        JRadioButton result = new JRadioButton("<html>Match <b>at least one</b>");
        result.setToolTipText("<html>Only show items that match at least one filter.");
        result.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Choosing a rule reruns the filters so the visible items follow the new
                // connector.
                keySetController.runFilters();
            }
        });
        result.setSelected(false);
        buttonGroup.add(result);
        return (result);
    }

    private JRadioButton createAndButton(ButtonGroup buttonGroup) {
        JRadioButton result = new JRadioButton("<html>Match <b>all</b>");
        result.setToolTipText("<html>Only show items that match all of the filters.");
        result.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                keySetController.runFilters();
            }
        });
        result.setSelected(true);
        buttonGroup.add(result);
        return (result);
    }

    private JButton createFilterResetButton() {

        JButton result = new JButton("Reset");
        result.setToolTipText("<html>&nbsp;Reset all filters and make all items visible");
        result.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Reset is handed to the controller's resetFilters rather than to this panel's own
                // resetFilters.
                keySetController.resetFilters();
            }
        });
        return result;
    }

    public void setKeySetFilterController(IKeySetFilterController<ItemType> control) {
    }

    public IKeySetFilterController<ItemType> getKeySetFilterController() {
        return null;
    }

    private class GlobalFindText extends JPanel implements IKeySetFilterView<ItemType> {

        private final JTextField textField = new JTextField();

        GlobalFindText() {
            super(new BorderLayout());
            setBorder(new EmptyBorder(5, 5, 4, 5));
            // Every document change, including each typed or deleted character, reruns the filters
            // immediately.
            textField.getDocument().addDocumentListener(new DocumentListener() {

                public void changedUpdate(DocumentEvent e) {
                    keySetController.runFilters();
                }

                public void insertUpdate(DocumentEvent e) {
                    keySetController.runFilters();
                }

                public void removeUpdate(DocumentEvent e) {
                    keySetController.runFilters();
                }
            });
            add(textField, BorderLayout.NORTH);
            add(Box.createGlue(), BorderLayout.CENTER);
            // The rule buttons and the reset button sit below the text field inside the search
            // tab.
            add(createFilterRulePanel(), BorderLayout.SOUTH);

            // Making the tab's components non-opaque lets the container's background show through.
            WindowUtils.setOpaqueRecursive(this, false);
        }

        public void resetFilters() {
            // Clearing non-empty text fires a removal event, which reruns the filters.
            textField.setText("");
        }

        public boolean isEmpty() {
            // Empty text means the search tab contributes no filter to getFilters.
            return (textField.getText().isEmpty());
        }

        public List<KeySetFilter<ItemType>> getFilters() {
            return null;
        }

        public FilterFactory.Connector getFilterConnector() {
            return (null);
        }
    }
}
