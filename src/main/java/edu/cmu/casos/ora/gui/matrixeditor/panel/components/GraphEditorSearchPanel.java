/*
 * Provides a search bar for a matrix editor that lets the user filter row nodes and column nodes
 * by text and choose whether matches are shown, hidden or selected, then reports each search to
 * registered listeners. The inner panels own the SearchBar and option controls, and their change
 * handlers call the outer fireSearchRowNodes and fireSearchColumnNodes methods. Those methods pass
 * the current option, the search text and the connector to every EventListener in the inherited
 * listenerList. Filter panels are placed as cards in operationPanel, keyed by Operation.name().
 * clear() empties the search text of both filter panels.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.keyset.view.SearchBar;
import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class GraphEditorSearchPanel extends JPanel {

    /**
     * Lists every Operation; the combo displays each one's label through Operation.toString().
     */
    private final JComboBox<Operation> operationSelector = new JComboBox<Operation>(Operation.values());
    private final CardLayout operationPanelCardLayout = new CardLayout();
    private final JPanel operationPanel = new JPanel();

    /**
     * Built with BOTH, so each change in this panel fires a row search and then a column search
     * with the same text.
     */
    private NodeFilterPanel allFilterPanel = new NodeFilterPanel(NodeFilterType.BOTH);
    private DualFilterPanel dualFilterPanel = new DualFilterPanel();

    public GraphEditorSearchPanel() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(operationPanel);

        // Runs before the cards are added; DualFilterPanel and NodeFilterPanel call
        // setOpaque(false) in their own constructors.
        WindowUtils.setOpaqueRecursive(this, false);

        operationPanel.setLayout(operationPanelCardLayout);
        // The card name must equal Operation.name(), because the selector's listener shows cards
        // by looking up the selected Operation's name().
        operationPanel.add(dualFilterPanel, Operation.SEARCH_DUAL.name());

        operationSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Switches the visible card to the one registered under the selected operation's
                // enum name.
                operationPanelCardLayout.show(operationPanel, ((Operation) operationSelector.getSelectedItem()).name());
            }
        });

    }

    public void clear() {
        allFilterPanel.clear();
        dualFilterPanel.clear();
    }

    /**
     * toString() returns the label, so a combo box of these values shows "Find nodes" and "Find
     * links" rather than the constant names.
     */
    private enum Operation {
        SEARCH_DUAL("Find nodes"),
        FIND_LINK("Find links")
        ;

        String label;

        Operation(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * Passed with every search event, so listeners know whether to show only the matches, hide
     * them or select them.
     */
    public enum SearchResultsOption {
        SHOW_ONLY_RESULTS("Show matches"),
        HIDE_RESULTS("Hide matches"),
        SELECT_RESULTS("Select matches")
        ;

        String label;

        SearchResultsOption(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Combo box preloaded with all SearchResultsOption values, with a typed getter in place of a
     * cast at each call site.
     */
    private class SearchResultsOptionSelector extends JComboBox<SearchResultsOption> {

        SearchResultsOptionSelector() {
            super(SearchResultsOption.values());
        }

        public SearchResultsOption getSearchResultsOption() {
            return (SearchResultsOption) getSelectedItem();
        }

    }

    /**
     * Decides which events NodeFilterPanel fires: ROWS fires row searches only, COLUMNS fires
     * column searches only, and BOTH fires both.
     */
    private enum NodeFilterType {
        ROWS,
        COLUMNS,
        BOTH
    }

    /**
     * Extends java.util.EventListener so implementations can be stored in the component's
     * EventListenerList under this class key.
     */
    public interface EventListener extends java.util.EventListener {
        void searchRowNodes(SearchResultsOption searchResultsOption, String searchText, FilterFactory.Connector connector);
        void searchColumnNodes(SearchResultsOption searchResultsOption, String searchText, FilterFactory.Connector connector);
    }

    public void addEventListener(EventListener listener) {
        // Uses the EventListenerList inherited from JComponent, keyed by EventListener.class,
        // which is the key both fire methods read.
        listenerList.add(EventListener.class, listener);
    }

    public void removeEventListener(EventListener listener) {
        listenerList.remove(EventListener.class, listener);
    }

    private void fireSearchRowNodes(SearchResultsOption searchResultsOption, String searchText, FilterFactory.Connector connector) {
        // getListeners returns a new array, so a listener added or removed during dispatch does
        // not change this loop.
        EventListener[] listeners = listenerList.getListeners(EventListener.class);
        for (EventListener listener : listeners) {
            listener.searchRowNodes(searchResultsOption, searchText, connector);
        }
    }
    private void fireSearchColumnNodes(SearchResultsOption searchResultsOption, String searchText, FilterFactory.Connector connector) {
        EventListener[] listeners = listenerList.getListeners(EventListener.class);
        for (EventListener listener : listeners) {
            listener.searchColumnNodes(searchResultsOption, searchText, connector);
        }
    }

    /**
     * Two search bars side by side, one for rows and one for columns, which share a single
     * results-option selector.
     */
    private class DualFilterPanel extends JPanel {

        private SearchBar rowFilterPanel = SearchBar.createWithConnector();
        private SearchBar columnFilterPanel = SearchBar.createWithConnector();
        private final SearchResultsOptionSelector searchResultsOptionSelector = new SearchResultsOptionSelector();

        public DualFilterPanel() {
            setOpaque(false);

            // The two FILL columns split the leftover width equally between the search bars, the
            // selector takes its preferred width, and the single row fills the height.
            double[][] size = new double[][]{
                    {
                            TableLayout.FILL, TableLayout.FILL,
                            TableLayout.PREFERRED
                    },
                    {
                            TableLayout.FILL
                    }
            };
            TableLayout layout = new TableLayout(size);
            layout.setHGap(5);
            setLayout(layout);

            add(rowFilterPanel, "0,0");
            add(columnFilterPanel, "1,0");
            add(searchResultsOptionSelector, "2,0");

            rowFilterPanel.setToolTipText("<html>Search and filter row nodes.");
            columnFilterPanel.setToolTipText("<html>Search and filter column nodes.");

            // Each bar reports only its own axis: the row bar fires row searches and the column
            // bar fires column searches.
            rowFilterPanel.addEventListener(new SearchBar.EventListener() {
                @Override
                public void searchChanged() {
                    fireSearchRowNodes(getSearchResultsOption(), rowFilterPanel.getSearchText(), rowFilterPanel.getFilterConnector());
                }
            });
            columnFilterPanel.addEventListener(new SearchBar.EventListener() {
                @Override
                public void searchChanged() {
                    fireSearchColumnNodes(getSearchResultsOption(), columnFilterPanel.getSearchText(), columnFilterPanel.getFilterConnector());
                }
            });

            // Changing the option fires both axes again with their current text, so the new show,
            // hide or select mode applies to searches already typed.
            searchResultsOptionSelector.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    fireSearchRowNodes(getSearchResultsOption(), rowFilterPanel.getSearchText(), rowFilterPanel.getFilterConnector());
                    fireSearchColumnNodes(getSearchResultsOption(), columnFilterPanel.getSearchText(), columnFilterPanel.getFilterConnector());
                }
            });

        }

        /**
         * Only the text is cleared; the results option stays as it was.
         */
        public void clear() {
            rowFilterPanel.clearSearchText();
            columnFilterPanel.clearSearchText();
        }

        public SearchResultsOption getSearchResultsOption() {
            return searchResultsOptionSelector.getSearchResultsOption();
        }

    }

    /**
     * A single search bar whose text is applied to rows, columns or both, depending on filterType.
     */
    private class NodeFilterPanel extends JPanel {
        private final NodeFilterType filterType;
        private final SearchBar searchBar = SearchBar.createWithConnector();
        private final SearchResultsOptionSelector searchResultsOptionSelector = new SearchResultsOptionSelector();

        public NodeFilterPanel(NodeFilterType filterType) {
            setOpaque(false);
            this.filterType = filterType;
            // The middle column is a fixed 3-pixel spacer between the bar and the selector, used
            // here in place of the horizontal gap that DualFilterPanel sets.
            double[][] size = new double[][]{
                    {
                        TableLayout.FILL, 3,
                        TableLayout.PREFERRED
                    },
                    {
                        TableLayout.FILL
                    }
            };
            setLayout(new TableLayout(size));
            add(searchBar, "0,0");
            add(searchResultsOptionSelector, "2,0");

            searchBar.addEventListener(new SearchBar.EventListener() {
                @Override
                public void searchChanged() {
                    fireSearchEvent();
                }
            });
            searchResultsOptionSelector.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    fireSearchEvent();
                }
            });
        }

        public void clear() {
            searchBar.clearSearchText();
        }

        /**
         * With BOTH, both conditions hold, so the row event fires first and then the column event
         * with the same text and connector.
         */
        private void fireSearchEvent() {
            if (filterType == NodeFilterType.ROWS || filterType == NodeFilterType.BOTH)
                fireSearchRowNodes(getSearchResultsOption(), searchBar.getSearchText(), searchBar.getFilterConnector());
            if (filterType == NodeFilterType.COLUMNS || filterType == NodeFilterType.BOTH)
                fireSearchColumnNodes(getSearchResultsOption(), searchBar.getSearchText(), searchBar.getFilterConnector());
        }

        private SearchResultsOption getSearchResultsOption() {
            return searchResultsOptionSelector.getSearchResultsOption();
        }

    }

}
