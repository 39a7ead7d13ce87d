/*
 * Swing panel that gathers key set filters from a free-text General Filter tab and the other tabs
 * of a KeySetFilterTabbedPanel. It offers match-all or match-any rules plus a Reset button.
 * Typing, switching the rule or applying a tab calls runFilters on the controller, which can read
 * back getFilters and getFilterConnector from this panel. setKeySetController must be called
 * before the user interacts, since every listener goes through that controller; it also registers
 * this panel with the controller.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.IKeySetController;
import edu.cmu.casos.OraUI.KeySetSubsystem.controller.KeySetController;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilterTabbedPanel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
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
 * The filter panel for the DynetML Key Set data type. 
 */
public class KeySetFilterPanel<KeySetItemType extends KeySetItem<?>>
    extends JPanel implements IKeySetFilterControlView{
    private IKeySetController<?> keySetController;
    /**
     * Built by this field initializer before the constructor body runs. Its constructor also
     * creates andButton and orButton, so the rule buttons exist by the time getFilterConnector can
     * be called.
     */
    private GlobalFindText textFilter = new GlobalFindText();
    private JRadioButton andButton;
    private JRadioButton orButton;
    private KeySetFilterTabbedPanel<?> filterTabbedPanel;

    public KeySetFilterPanel() {
        this.setLayout(new BorderLayout());

        // Create the tabbed filter panel
        filterTabbedPanel = new KeySetFilterTabbedPanel<KeySetItemType>(this) {
            @Override
            public void applyFilter() {
                keySetController.runFilters();
            }
        };
        JPanel panelSearch = createSearchPanel();
        this.add(panelSearch, BorderLayout.NORTH);
        this.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    }

    @Override
    public JPanel getPanel() {
        return this;
    }

    @Override
    public void initializeFilters(IKeySetGridView<?> keySetGridView) {
        // Existing filter values are cleared before the tabs are set up for the new grid view.
        this.resetFilters();
        if (filterTabbedPanel != null) {
            filterTabbedPanel.initialize(keySetGridView);
        }
    }

    @Override
    public void setKeySetController(IKeySetController<?> theController) {
        this.keySetController = theController;
        // Two-way link: the controller is given this panel back as its filter control view.
        theController.setKeySetFilterControlView(this);
    }

    @Override
    public List<KeySetFilter> getFilters() {
        // Text filters come first, then one combined filter from the tabs. The list is empty when
        // the text is empty and the tabs hold nothing.
        List<KeySetFilter> result = new ArrayList<>();
        if (! textFilter.isEmpty()) {
            result.addAll(textFilter.getFilters());
        }
        if (filterTabbedPanel != null && ! filterTabbedPanel.isEmpty()) {
            result.add(filterTabbedPanel.getKeySetFilter());
        }
        return result;
    }

    @Override
    public void resetFilters()
    {
        textFilter.resetFilters();
        if (filterTabbedPanel != null) {
            filterTabbedPanel.clear();
        }
    }

    @Override
    public FilterFactory.Connector getFilterConnector() {
        // The result is AND unless the user picked the at-least-one button; the ButtonGroup keeps
        // one of the two selected.
        return isAndSelected() ? FilterFactory.Connector.AND : FilterFactory.Connector.OR;
    }

    /**
     * Radio buttons for and or or go by the rule how to combine logical filters
     */
    private boolean isAndSelected()
    {
        return andButton.isSelected();
    }

    /**
     * Creates the search panel holding the filter tabs
     */
    private JPanel createSearchPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        filterTabbedPanel.addUserTab("General Filter", "<html>Show items that contain the text in the ID or any Attribute", textFilter);
        panel.add(WindowUtils.alignLeft(filterTabbedPanel));
        panel.add(Box.createVerticalStrut(3));
        return panel;
    }

    /**
     * Called only from GlobalFindText's constructor, so the rule buttons and Reset sit under the
     * text field in the General Filter tab; OR is placed left of AND.
     */
    private Box createFilterRulePanel()
    {
        ButtonGroup buttonGroup = new ButtonGroup();
        andButton = createAndButton(buttonGroup);
        orButton = createOrButton(buttonGroup);
        Box hb1 = Box.createHorizontalBox();
        hb1.add(orButton);
        hb1.add(andButton);
        hb1.add(Box.createGlue());
        hb1.add(createFilterResetButton());
        return hb1;
    }

    private JRadioButton createOrButton(ButtonGroup theGroup)
    {
        JRadioButton button = new JRadioButton("<html>Match <b>at least one</b>");
        button.setToolTipText("<html>Only show items that match at least one filter.");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent theE)
            {
                keySetController.runFilters();
            }
        });
        button.setSelected(false);
        theGroup.add(button);
        return button;
    }

    private JRadioButton createAndButton(ButtonGroup theGroup)
    {
        JRadioButton button = new JRadioButton("<html>Match <b>all</b>");
        button.setToolTipText("<html>Only show items that match all of the filters.");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent theE)
            {
                keySetController.runFilters();
            }
        });
        // AND starts selected, which makes match-all the default rule.
        button.setSelected(true);
        theGroup.add(button);
        return button;
    }

    private JButton createFilterResetButton()
    {
        JButton button = new JButton("Reset");
        button.setToolTipText("<html>&nbsp;Reset all filters and make all items visible");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent theE)
            {
                // Reset goes through the controller, not straight to this panel's resetFilters.
                keySetController.resetFilters();
            }
        });
        return button;
    }

    @Override
    public void setEnableFilterCreate(boolean value) {
        // Do nothing for now
    }

    /**
     * This always returns false, so callers see filter creation as disabled whatever
     * setEnableFilterCreate received.
     */
    @Override
    public boolean isEnableFilterCreate() {
        // Do nothing for now
        return false;
    }

    private class GlobalFindText extends JPanel implements IKeySetFilterView {
        private final JTextField textField;

        GlobalFindText () {
            super(new BorderLayout());
            this.setBorder(new EmptyBorder(5, 5, 4, 5));
            textField = new JTextField();
            // Each insert, removal or attribute change of the text reruns the filters, so the
            // results follow every keystroke.
            textField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void changedUpdate(DocumentEvent documentEvent) {
                    keySetController.runFilters();
                }

                @Override
                public void insertUpdate(DocumentEvent documentEvent) {
                    keySetController.runFilters();
                }

                @Override
                public void removeUpdate(DocumentEvent documentEvent) {
                    keySetController.runFilters();
                }
            });
            this.add(textField, BorderLayout.NORTH);
            this.add(Box.createGlue(), BorderLayout.CENTER);
            this.add(createFilterRulePanel(), BorderLayout.SOUTH);
            WindowUtils.setOpaqueRecursive(this, false);
        }

        @Override
        public List<KeySetFilter> getFilters() {
            // The whole current text is handed to KeySetController.getFilters each time the
            // filters are read.
            return KeySetController.getFilters(textField.getText());
        }

        @Override
        public void resetFilters() {
            // Clearing a non-empty field fires removeUpdate, so the filters rerun as a side
            // effect.
            textField.setText("");
        }

        @Override
        public FilterFactory.Connector getFilterConnector() {
            // This tab shares the outer panel's AND/OR choice, since the rule buttons live in this
            // tab.
            return KeySetFilterPanel.this.getFilterConnector();
        }

        public boolean isEmpty() {
            return textField.getText().isEmpty();
        }
    }
}
