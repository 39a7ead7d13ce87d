/*
 * Builds a white row of search controls: an icon label, a text field, a connector combo box and a
 * match-operation combo box. It tells registered listeners whenever a search input changes. The
 * constructor configures all four controls, and each static factory then lays out only the items
 * it wants, in order. Combo box selections always fire a change event. Text edits fire one only
 * after setDetectSearchTextTyping or setDetectSearchTextEnter has been called. Listeners live in
 * the inherited listenerList and read the current state back through the getters.
 */
package edu.cmu.casos.gui.keyset.view;

import edu.cmu.casos.gui.controls.DocumentTimerDecorator;
import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.OraConstants;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A highly customizable search bar with building customizable search widgets.
 */
@SuppressWarnings("serial")
public class SearchBar extends WindowUtils.VerticalBoxPanel {

    /**
     * The callback carries no data, so a listener must pull the current text, connector and
     * operation from the bar itself.
     */
    public interface EventListener extends java.util.EventListener {

        void searchChanged();

    }

    protected final JLabel iconLabel = new JLabel();

    protected final JTextField searchTextField = new JTextField();

    protected final JComboBox<FilterFactory.Connector> connectorSelector = new JComboBox<>(FilterFactory.Connector.values());

    protected final JComboBox<FilterFactory.MatchOperation> matchOperationSelector = new JComboBox<>();

    public SearchBar() {
        // This reads the text field's default border before configureSearchText replaces it with
        // an empty one, so the bar takes over the field's frame; swapping these two steps would
        // leave the bar without that border.
        setBorder(searchTextField.getBorder());
        configureLabel();
        configureSearchText();
        configureConnectorSelector();
        configureMatchOperationSelector();
        // Called with no items, so alignLeft receives an empty array here; the factories call
        // layoutControls again with the controls they want.
        layoutControls();
        setBackground(Color.white);
        setOpaque(true);
    }

    public void setFocusToSearchText() {
        searchTextField.requestFocus();
    }

    /**
     * The tooltip goes only to the text field and replaces the default text that
     * configureSearchText set there; the panel itself keeps no tooltip.
     */
    @Override
    public void setToolTipText(String tooltip) {
        this.searchTextField.setToolTipText(tooltip);
    }

    /**
     * Each constant stands for one control that layoutControls places, in the order the constants
     * are passed.
     */
    public enum Item {

        ICON,
        SEARCH_TEXT,
        CONNECTOR,
        OPERATION

    }

    /**
     * Only this factory turns on typing detection; bars from the other factories report text
     * changes only once a detect method is called.
     */
    public static SearchBar createWithConnector() {
        SearchBar searchBar = new SearchBar();
        searchBar.layoutControls(Item.ICON, Item.SEARCH_TEXT, Item.CONNECTOR);
        searchBar.setDetectSearchTextTyping();
        return searchBar;
    }

    public static SearchBar createWithMatchOperation() {
        SearchBar searchBar = new SearchBar();
        searchBar.layoutControls(Item.ICON, Item.SEARCH_TEXT, Item.OPERATION);
        return searchBar;
    }

    public static SearchBar createWithEverything() {
        SearchBar searchBar = new SearchBar();
        searchBar.layoutControls(Item.ICON, Item.SEARCH_TEXT, Item.CONNECTOR, Item.OPERATION);
        return searchBar;
    }

    public static SearchBar createWithIcon() {
        SearchBar searchBar = new SearchBar();
        searchBar.layoutControls(Item.ICON, Item.SEARCH_TEXT);
        return searchBar;
    }

    public void setLabelIcon(Icon icon) {
        this.iconLabel.setIcon(icon);
    }

    protected void configureLabel() {
        iconLabel.setIcon(OraConstants.SEARCH_ICON);
        iconLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 5));
        iconLabel.setBackground(Color.white);
    }

    protected void configureSearchText() {
        searchTextField.setToolTipText("<html>List one or more search words separated by a space.<br>" +
                "Use quotation marks to search for a phrase.");
        searchTextField.setBorder(BorderFactory.createEmptyBorder());
    }

    protected void configureConnectorSelector() {
        connectorSelector.setToolTipText("<html>Select how to search for multiple words:<br>" +
                "<b>OR</b> matches at least one word<br>" +
                "<b>AND</b> matches all words");
        // JComboBox fires an action event for programmatic selection changes as well as user ones,
        // so setting the connector in code also notifies listeners.
        connectorSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireChangedEvent();
            }
        });
    }

    protected void configureMatchOperationSelector() {
        setMatchOperations(FilterFactory.MatchOperation.CONTAINS, FilterFactory.MatchOperation.EQUALS);

        matchOperationSelector.setToolTipText("<html>Select how to find each word:<br>" +
                "<b>Contains</b> matches embedded words<br>" +
                "<b>Equals</b> matches only complete words");
        matchOperationSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireChangedEvent();
            }
        });
    }


    /**
     * Each Item is mapped to its control at the same position, so the layout order follows the
     * argument order, e.g. (ICON, SEARCH_TEXT) puts the icon first.
     */
    protected void layoutControls(Item... items) {
        JComponent[] selectedItems = new JComponent[items.length];

        for (int i = 0; i < items.length; i++) {
            selectedItems[i] = getComponentItem(items[i]);
        }
        alignLeft(selectedItems);
    }

    private JComponent getComponentItem(Item item) {
        switch (item) {
            case ICON:
                return iconLabel;
            case CONNECTOR:
                return connectorSelector;
            case OPERATION:
                return matchOperationSelector;
            case SEARCH_TEXT:
                return searchTextField;
        }
        // Not reached for any Item constant, since all four are handled; a null item throws
        // NullPointerException at the switch instead.
        return null;
    }

    /**
     * The change event is fired from the timer callback that DocumentTimerDecorator attaches to
     * the document, not directly on each edit.
     */
    public void setDetectSearchTextTyping() {
        DocumentTimerDecorator.decorate(searchTextField.getDocument(), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireChangedEvent();
            }
        });
    }
    
    /**
     * One key adapter is shared by the text field and both combo boxes, so Enter in any of them
     * fires a change.
     */
    public void setDetectSearchTextEnter() {
        KeyAdapter keyAdapter = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    fireChangedEvent();
                }
            }
        };
        searchTextField.addKeyListener(keyAdapter);
        matchOperationSelector.addKeyListener(keyAdapter);
        connectorSelector.addKeyListener(keyAdapter);
    }

    /**
     * The old items are removed first, so the combo box ends up holding only the given operations,
     * in argument order.
     */
    public void setMatchOperations(FilterFactory.MatchOperation... matchOperations) {
        matchOperationSelector.removeAllItems();
        ComboBoxUtils.populate(matchOperationSelector, Arrays.asList(matchOperations));
    }

    public String getSearchText() {
        return searchTextField.getText();
    }

    public void clearSearchText() {
        searchTextField.setText("");
    }

    public FilterFactory.Connector getFilterConnector() {
        // Returns null if the combo box has no selection.
        return (FilterFactory.Connector) connectorSelector.getSelectedItem();
    }

    /**
     * False when OR is selected or nothing is selected.
     */
    public boolean isAndSelected() {
        return getFilterConnector() == FilterFactory.Connector.AND;
    }

    public FilterFactory.MatchOperation getMatchOperation() {
        return (FilterFactory.MatchOperation) matchOperationSelector.getSelectedItem();
    }

    public void addEventListener(EventListener listener) {
        listenerList.add(EventListener.class, listener);
    }

    public void removeEventListener(EventListener listener) {
        listenerList.remove(EventListener.class, listener);
    }

    /**
     * getListeners returns a new array, so a listener that adds or removes listeners during
     * searchChanged does not disturb this loop.
     */
    private void fireChangedEvent() {
        for (EventListener listener : listenerList.getListeners(EventListener.class)) {
            listener.searchChanged();
        }
    }

}
