/*
 * Wraps a one-line search box that drives the filters of whichever key-set controller is attached.
 * Each change to the search text reruns the controller's filters. When filter creation is enabled,
 * a create button appears once the text matches no visible item, and pressing it asks the model to
 * create an item from that text. The filters themselves are built from the search text by
 * KeySetController.getFilters.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.IKeySetController;
import edu.cmu.casos.OraUI.KeySetSubsystem.controller.KeySetController;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JPanel;

public class KeySetSimpleFilterPanel extends JPanel implements IKeySetFilterControlView {
    private  IKeySetController<?> keySetController;

    private final SimpleFilterPanel searchPanel;
    private boolean enableFilterCreate = false;

    public KeySetSimpleFilterPanel(String label) {
        super();
        setLayout(new BorderLayout());
        this.searchPanel = new SimpleFilterPanel(label);
        add(searchPanel, BorderLayout.NORTH);
        setAlignmentX(Component.LEFT_ALIGNMENT);
        // The listener is attached last, after searchPanel has been set.
        createSearchPanelEventListener();
    }

    protected void createSearchPanelEventListener() {
        searchPanel.addEventListener(new SimpleFilterPanel.EventListener() {
            public void searchChanged() {
                // The text can change before a controller is attached, so each step checks for
                // one.
                if(keySetController != null) {
                    keySetController.runFilters();
                }

                if(isEnableFilterCreate() && keySetController != null) {
                    String filterText = searchPanel.getSearchText();
                    int resultsCount = keySetController.getKeySetModel().getVisibleItemCount();
                    // Text "abc" that leaves 0 visible items shows the button; empty text or any
                    // match hides it.
                    searchPanel.setCreateButtonVisible(filterText.length() > 0 && resultsCount == 0);
                }
            }

            public void createFromSearch() {
                if(keySetController != null) {
                    keySetController.getKeySetModel().fireCreateKeySetItemEvent(searchPanel.getSearchText());
                    // The button is hidden after the create event so it is not offered again for
                    // the same text.
                    searchPanel.setCreateButtonVisible(false);
                }

            }
        });
    }

    public KeySetSimpleFilterPanel() {
        this("Search:");
        setOpaque(false);
    }

    public JPanel getPanel() {
        return this;
    }

    public void initializeFilters(IKeySetGridView<?> parent) {
        // parent is not used; the search text is simply cleared.
        resetFilters();
    }

    public List<KeySetFilter> getFilters() {
        return KeySetController.getFilters(searchPanel.getSearchText());
    }

    public void resetFilters() {
        searchPanel.clearSearchText();
    }

    public FilterFactory.Connector getFilterConnector() {
        return searchPanel.isAndSelected() ?
                FilterFactory.Connector.AND :
                FilterFactory.Connector.OR;
    }

    public void setKeySetController(IKeySetController<?> keySetController) {
        this.keySetController = keySetController;
        // Registers this panel back on the controller, which links the two in both directions.
        keySetController.setKeySetFilterControlView(this);
    }

    public void setEnableFilterCreate(boolean enableFilterCreate) {
        this.enableFilterCreate = enableFilterCreate;
    }

    public boolean isEnableFilterCreate() {
        return enableFilterCreate;
    }
}
