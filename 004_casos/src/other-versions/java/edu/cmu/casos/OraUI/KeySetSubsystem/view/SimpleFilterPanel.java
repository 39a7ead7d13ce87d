/*
 * Builds a one-row search bar from a text field, a create button that starts hidden, and an AND/OR
 * selector. Edits to the field's document, passed through DocumentTimerDecorator, and changes to
 * the selector both fire searchChanged to every registered EventListener. The create button fires
 * createFromSearch. Listeners are held in the listenerList inherited from JComponent. Callers read
 * the text and the connector back through the getters when they handle an event.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DocumentTimerDecorator;
import edu.cmu.casos.Utils.controls.LabeledComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Simple panel with a search text field, a create button and an AND/OR filter rule selector. */
public class SimpleFilterPanel extends JPanel {
    private JTextField searchBox;
    private JButton createButton;
    private JComboBox andOrComboBox;

    /** Listener for search events. */
    public interface EventListener extends java.util.EventListener { void searchChanged(); void createFromSearch(); }

    /** Construct a default SearchPanel. */
    public SimpleFilterPanel() { this("Search:"); setOpaque(false); }

    /** Custom constructor that adds a custom label to the filter.
     *
     *  @param label Label on filter.  */
    public SimpleFilterPanel(final String label) {
        // The search row sits in the north region, so it keeps its preferred height when the panel
        // grows.
        setLayout(new BorderLayout());
        add(createSearchPanel(label), BorderLayout.NORTH);
        setAlignmentX(Component.LEFT_ALIGNMENT);
    }

    public JTextField getSearchTextField() { return searchBox; }

    public JButton getCreateButton() { return createButton; }

    public void setCreateButtonVisible( final boolean display ) {
        // Hiding the button moves focus back to the search field so typing can continue there.
        if ( ! display ) searchBox.requestFocus();
        createButton.setVisible(display);
    }

    /** Add an search event handler.  * @param l Handler to add.  * @see #removeEventListener */
    public void addEventListener(final EventListener l) { listenerList.add(EventListener.class, l); }

    /** Remove an search event handler.  * @param l Handler to remove.  * @see #addEventListener */
    public void removeEventListener(final EventListener l) { listenerList.remove(EventListener.class, l); }

    /** @return Return the search text. */
    public String getSearchText() { return searchBox.getText(); }

    public void clearSearchText() { searchBox.setText(""); }

    public FilterFactory.Connector getFilterConnector() {
        // Maps the selector onto the filter connector: AND when the AND entry is chosen, otherwise
        // OR.
        return isAndSelected() ? FilterFactory.Connector.AND : FilterFactory.Connector.OR;
    }

    public boolean isAndSelected() { return andOrComboBox.getSelectedItem().toString() == "AND"; }

    private Box createSearchPanel(final String label) {
        final Box c = Box.createHorizontalBox();

        searchBox = new JTextField();
        // Document changes are handed to the decorator, and its action is what finally notifies
        // the listeners.
        DocumentTimerDecorator.decorate(searchBox.getDocument(), new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ev) { fireChangedEvent(); }
        });
        // An empty label adds the bare field; any other label wraps the field in a
        // LabeledComponent.
        if ( label.isEmpty() ) c.add( WindowUtils.alignLeft(searchBox) );
        else c.add( WindowUtils.alignLeft(new LabeledComponent(label, searchBox)) );

        this.createButton = new JButton("Create a new node"); this.createButton.setBackground(Color.GREEN);
        // Starts hidden; only setCreateButtonVisible(true) shows it.
        this.createButton.setVisible(false);
        this.createButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) { fireCreateEvent(); }
        });
        c.add(createButton);

        andOrComboBox = new JComboBox();
        andOrComboBox.setToolTipText(
                "<html>Select a filter rule:<br>&bull; AND to match <b>all</b> filters<br>&bull; OR to match <b>at least one</b> filter"
        );
        // AND is added first, so it becomes the initial selection and the default connector is
        // AND.
        andOrComboBox.addItem("AND"); andOrComboBox.addItem("OR");
        // A change of rule is reported as a search change, so listeners re-run the filters under
        // the new connector.
        andOrComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { fireChangedEvent(); }
        });
        c.add(andOrComboBox);

        return c;
    }

    private void fireChangedEvent() {
        // getListeners returns a new array, so adding or removing listeners during dispatch does
        // not affect this loop.
        final EventListener[] listeners = listenerList.getListeners(EventListener.class);
        for (EventListener obj : listeners) obj.searchChanged();
    }

    private void fireCreateEvent() {
        final EventListener[] listeners = listenerList.getListeners(EventListener.class);
        for (EventListener obj : listeners) obj.createFromSearch();
    }

}
