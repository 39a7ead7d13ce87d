/*
 * Builds a horizontal search bar for a graph editor: a combo box picks one of three operations,
 * and a card layout swaps in the matching sub-panel. The two node-search panels turn filter text,
 * a filter connector and a results option into row and/or column search events. The link-finder
 * panel shows the value of the edge between a chosen source and target node and writes edits back
 * to the graph. Every sub-panel reports through the outer fire methods to listeners registered
 * with addEventListener. initialize must be given a graph before the link finder is used, since
 * its lookups read the shared graph field.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.SimpleFilterPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DocumentTimerDecorator;
import edu.cmu.casos.Utils.controls.FilterComboBox;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

public class GraphEditorSearchPanel extends JPanel {
        private Graph graph;

    /**
     * Entries of the operation selector; each card is registered and shown under the constant's
     * name(), not its label, so the two search entries with the same text still open different
     * panels.
     */
    private enum Operation {
        SEARCH_ALL("Search nodes..."),
        SEARCH_DUAL("Search nodes..."),
        FIND_LINK("Find a link...");

        String label;

        private Operation(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    ;

    /**
     * Lists the operations in declaration order, so SEARCH_ALL is selected first, and its card,
     * the first one added, is the one a CardLayout shows at start.
     */
    private final JComboBox operationSelector = new JComboBox(Operation.values());

    private final CardLayout operationPanelCardLayout = new CardLayout();
    private final JPanel operationPanel = new JPanel();

    /**
     * A single filter whose text drives both row and column searches; DualFilterPanel instead
     * keeps a separate filter per axis.
     */
    private NodeFilterPanel allFilterPanel = new NodeFilterPanel(NodeFilterType.BOTH);
    private DualFilterPanel dualFilterPanel = new DualFilterPanel();

    private LinkFinderPanel linkFinderPanel = new LinkFinderPanel();


    /**
     * Callbacks are made directly on every registered listener by the fire methods; a row search
     * and a column search arrive as separate calls even when one filter changed.
     */
    public interface EventListener extends java.util.EventListener {
        public void searchRowNodes(SearchResultsOption option, String searchText, FilterFactory.Connector connector);

        public void searchColumnNodes(SearchResultsOption option, String searchText, FilterFactory.Connector connector);

        public void findLink(OrgNode sourceNode, OrgNode targetNode);
    }

    /**
     * Stored in the component's listener list, which all three fire methods read back by this
     * interface type.
     */
    public void addEventListener(final EventListener listener) {
        listenerList.add(EventListener.class, listener);
    }

    public void removeEventListener(final EventListener listener) {
        listenerList.remove(EventListener.class, listener);
    }

    public GraphEditorSearchPanel() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(operationSelector);
        add(Box.createHorizontalStrut(5));
        add(operationPanel);

        WindowUtils.setOpaqueRecursive(this, false);

        operationPanel.setLayout(operationPanelCardLayout);
        operationPanel.add(allFilterPanel, Operation.SEARCH_ALL.name());
        operationPanel.add(dualFilterPanel, Operation.SEARCH_DUAL.name());
        operationPanel.add(linkFinderPanel, Operation.FIND_LINK.name());

        // The selected constant's name() matches the key used when its card was added, so picking
        // an operation brings that card to the front.
        operationSelector.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                operationPanelCardLayout.show(operationPanel, ((Operation) operationSelector.getSelectedItem()).name());
            }
        });

    }

    /**
     * The field is set before the link finder is initialized because LinkFinderPanel.initialize
     * ends in findLink, which reads this graph to look up the current edge.
     */
    public void initialize(final Graph graph) {
        this.graph = graph;

        linkFinderPanel.initialize(graph);
    }

    /**
     * Sent with each search event to say what listeners should do with the results; toString
     * returns the label, so the combo boxes show readable text.
     */
    public enum SearchResultsOption {
        HIGHLIGHT_RESULTS("Highlight results"),
        SHOW_ONLY_RESULTS("Show results"),
        HIDE_RESULTS("Hide results");

        String label;

        private SearchResultsOption(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * Combo box over all SearchResultsOption values; a JComboBox built from an array selects its
     * first item, so HIGHLIGHT_RESULTS starts selected, and the getter casts the selection back to
     * the enum.
     */
    private class SearchResultsOptionSelector extends JComboBox {
        SearchResultsOptionSelector() {
            super(SearchResultsOption.values());
        }

        public SearchResultsOption getSearchResultsOption() {
            return (SearchResultsOption) getSelectedItem();
        }

    }

    /**
     * Edits a single link: two combo boxes pick the source and target nodes, and the text field
     * both shows and sets that edge's value.
     */
    private class LinkFinderPanel extends JPanel {
        private final FilterComboBox<OrgNode> sourceSelector = new FilterComboBox<OrgNode>();
        private final FilterComboBox<OrgNode> targetSelector = new FilterComboBox<OrgNode>();
        private final JTextField valueField = new JTextField();

        private final ActionListener selectorListener;
        private final DocumentListener valueListener;

        public LinkFinderPanel() {

            setOpaque(false);
            final int gap = 3;
            final double[][] ds = new double[2][];
            // TableLayout splits the width left after the two 3-pixel gaps by these fractions; for
            // example, 306 px leaves 300, giving source 120, target 120 and value 60. Components
            // go into columns 0, 2 and 4, so the gap columns stay empty.
            ds[0] = new double[]{0.4, gap, 0.4, gap, 0.2};
            ds[1] = new double[]{TableLayout.FILL};
            setLayout(new TableLayout(ds));

            add(sourceSelector, "0,0");
            add(targetSelector, "2,0");
            add(valueField, "4,0");

            // Any change of source or target re-reads the edge and refreshes the value field.
            selectorListener = new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    findLink();
                }
            };
            sourceSelector.addActionListener(selectorListener);
            targetSelector.addActionListener(selectorListener);

            // Text edits reach setLinkValue through DocumentTimerDecorator; the returned listener
            // is kept so setValueNoUpdate can remove and re-add it.
            valueListener = DocumentTimerDecorator.decorate(valueField.getDocument(), new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    setLinkValue();
                }
            });

        }

        /**
         * Refills both selectors from the graph's source and target node classes, then clears the
         * field and runs findLink so the field matches the selected pair.
         */
        public void initialize(final Graph graph) {
            populateSelector(sourceSelector, graph.getSourceNodeClass().getNodeList());
            populateSelector(targetSelector, graph.getTargetNodeClass().getNodeList());

            setValueNoUpdate("");
            findLink();
        }

        /**
         * Changes the text with the value listener detached, so showing an existing value or
         * clearing the field never runs setLinkValue and adds an edge to the graph.
         */
        private void setValueNoUpdate(final String value) {
            valueField.getDocument().removeDocumentListener(valueListener);
            valueField.setText(value);
            valueField.getDocument().addDocumentListener(valueListener);
        }

    /**
     * Replaces all items and selects the first; an empty collection leaves the selector with
     * nothing selected.
     */
    private void populateSelector(final FilterComboBox<OrgNode> selector, final Collection<OrgNode> nodes) {
            selector.removeAllItems();
            selector.addItems(nodes);
            if (selector.getItemCount() > 0) {
                selector.setSelectedIndex(0);
            }
        }

        /**
         * Looks up the edge between the selected nodes: with no edge the field is cleared,
         * otherwise it shows the edge's value string. Listeners are told about the pair in either
         * case.
         */
        private void findLink() {
            final OrgNode sourceNode = sourceSelector.getSelectedItem();
            final OrgNode targetNode = targetSelector.getSelectedItem();

            final Edge link = graph.getLink(sourceNode, targetNode);

            setValueNoUpdate(link == null ? "" : link.getValueString());

            fireFindLink(sourceNode, targetNode);
        }

        /**
         * Parses the typed text into a float weight and adds a new edge for the selected pair; how
         * an existing edge between them is treated is left to Graph.addEdge.
         */
        private void setLinkValue() {
            final OrgNode sourceNode = sourceSelector.getSelectedItem();
            final OrgNode targetNode = targetSelector.getSelectedItem();
            final float weight = Edge.parseWeight(valueField.getText());
            final Edge edge = new Edge(graph, sourceNode, targetNode, weight);
            graph.addEdge(edge);
        }

    }

    /**
     * Two filters, one for rows and one for columns, share one results-option selector; each
     * filter fires only its own axis.
     */
    private class DualFilterPanel extends JPanel {
        private SimpleFilterPanel rowFilterPanel = new SimpleFilterPanel("");
        private SimpleFilterPanel columnFilterPanel = new SimpleFilterPanel("");
        private final SearchResultsOptionSelector searchResultsOptionSelector = new SearchResultsOptionSelector();

        public DualFilterPanel() {
            setOpaque(false);
            final int gap = 3;
            final double[][] ds = new double[2][];
            ds[0] = new double[]{TableLayout.FILL, gap, TableLayout.FILL, gap, TableLayout.PREFERRED};
            ds[1] = new double[]{TableLayout.FILL};
            setLayout(new TableLayout(ds));

            add(rowFilterPanel, "0,0");
            add(columnFilterPanel, "2,0");
            add(searchResultsOptionSelector, "4,0");


            rowFilterPanel.addEventListener(new SimpleFilterPanel.EventListener() {
                public void searchChanged() {
                    fireSearchRowNodes(getSearchResultsOption(), rowFilterPanel.getSearchText(), rowFilterPanel.getFilterConnector());
                }

                public void createFromSearch() {
                }
            });

            columnFilterPanel.addEventListener(new SimpleFilterPanel.EventListener() {
                public void searchChanged() {
                    fireSearchColumnNodes(getSearchResultsOption(), columnFilterPanel.getSearchText(), columnFilterPanel.getFilterConnector());
                }

                public void createFromSearch() {
                }
            });

            // A new results option applies to both axes, so both searches are re-sent with their
            // current text and connector.
            searchResultsOptionSelector.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    fireSearchRowNodes(getSearchResultsOption(), rowFilterPanel.getSearchText(), rowFilterPanel.getFilterConnector());
                    fireSearchColumnNodes(getSearchResultsOption(), columnFilterPanel.getSearchText(), columnFilterPanel.getFilterConnector());
                }
            });
        }

        public SearchResultsOption getSearchResultsOption() {
            return searchResultsOptionSelector.getSearchResultsOption();
        }
    }

    /**
     * Which axes a NodeFilterPanel reports searches for.
     */
    private enum NodeFilterType {
        ROWS,
        COLUMNS,
        BOTH
    }

    ;

    private class NodeFilterPanel extends JPanel {
        private final NodeFilterType filterType;
        private final SimpleFilterPanel filterPanel = new SimpleFilterPanel("");
        private final SearchResultsOptionSelector searchResultsOptionSelector = new SearchResultsOptionSelector();

        public NodeFilterPanel(final NodeFilterType filterType) {
            setOpaque(false);
            this.filterType = filterType;
            final double[][] ds = new double[2][];
            ds[0] = new double[]{TableLayout.FILL, 3, TableLayout.PREFERRED};
            ds[1] = new double[]{TableLayout.FILL};
            setLayout(new TableLayout(ds));

            add(filterPanel, "0,0");
            add(searchResultsOptionSelector, "2,0");

            filterPanel.addEventListener(new SimpleFilterPanel.EventListener() {
                public void searchChanged() {
                    fireSearchEvent();
                }

                public void createFromSearch() {
                }
            });

            searchResultsOptionSelector.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    fireSearchEvent();
                }
            });
        }

        /**
         * For BOTH, both if blocks run, so listeners get searchRowNodes and then searchColumnNodes
         * with identical arguments; ROWS or COLUMNS fires only one of them.
         */
        private void fireSearchEvent() {
            if (filterType == NodeFilterType.ROWS || filterType == NodeFilterType.BOTH) {
                fireSearchRowNodes(getSearchResultsOption(), filterPanel.getSearchText(), filterPanel.getFilterConnector());
            }
            if (filterType == NodeFilterType.COLUMNS || filterType == NodeFilterType.BOTH) {
                fireSearchColumnNodes(getSearchResultsOption(), filterPanel.getSearchText(), filterPanel.getFilterConnector());
            }
        }

        private SearchResultsOption getSearchResultsOption() {
            return searchResultsOptionSelector.getSearchResultsOption();
        }
    }

    /**
     * getListeners returns an array, so the loop walks that snapshot even if a listener is added
     * or removed while the calls run.
     */
    private void fireSearchRowNodes(final SearchResultsOption option, final String searchText, final FilterFactory.Connector connector) {
        final EventListener[] listeners = listenerList.getListeners(EventListener.class);
        for (final EventListener listener : listeners) {
            listener.searchRowNodes(option, searchText, connector);
        }
    }

    private void fireSearchColumnNodes(final SearchResultsOption option, final String searchText, final FilterFactory.Connector connector) {
        final EventListener[] listeners = listenerList.getListeners(EventListener.class);
        for (final EventListener listener : listeners) {
            listener.searchColumnNodes(option, searchText, connector);
        }
    }

    /**
     * Called from findLink after the value field has been updated, so listeners hear about a pair
     * once the panel already shows its value.
     */
    private void fireFindLink(final OrgNode sourceNode, final OrgNode targetNode) {
        final EventListener[] listeners = listenerList.getListeners(EventListener.class);
        for (final EventListener listener : listeners) {
            listener.findLink(sourceNode, targetNode);
        }
    }

}
