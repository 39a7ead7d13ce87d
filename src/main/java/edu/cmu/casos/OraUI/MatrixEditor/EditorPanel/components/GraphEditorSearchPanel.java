/*
 * Provides the matrix editor's search bar, where a combo box switches a card panel between node
 * search and link finding, and each choice is reported to registered listeners rather than acted
 * on here. The dual panel sends row and column text searches, with their filter connector and a
 * display option, through fireSearchRowNodes and fireSearchColumnNodes. The link finder looks up
 * the link between a chosen source and target node in the shared graph, shows its value, and
 * reports the pair through fireFindLink. It also writes edited values back to the graph.
 * initialize must be called before the link selectors are used, since findLink reads the graph
 * field.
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

/**
 * Search controls panel for the Matrix Editor.
 */
@SuppressWarnings({"SuspiciousMethodCalls", "unchecked"})
public class GraphEditorSearchPanel extends JPanel {


    private Graph graph;
    // Shows each Operation's label through its toString; the card to show is chosen by the enum's
    // name(), which must match the constraint each card was added under.
    private final JComboBox operationSelector = new JComboBox(
				Operation.values());
    private final CardLayout operationPanelCardLayout = new CardLayout();
    private final JPanel operationPanel = new JPanel();

    // Search panels
    private NodeFilterPanel allFilterPanel = new NodeFilterPanel(
				NodeFilterType.BOTH);
    private DualFilterPanel dualFilterPanel = new DualFilterPanel();
    private LinkFinderPanel linkFinderPanel = new LinkFinderPanel();


    // CardLayout shows the first card added, SEARCH_DUAL, which matches the selector's initial
    // first item.
    public GraphEditorSearchPanel() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(operationSelector);
		add(Box.createHorizontalStrut(5));
		add(operationPanel);
		WindowUtils.setOpaqueRecursive(this, false);

		operationPanel.setLayout(operationPanelCardLayout);
		operationPanel.add(dualFilterPanel, Operation.SEARCH_DUAL.name());
		operationPanel.add(linkFinderPanel, Operation.FIND_LINK.name());

		operationSelector.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				operationPanelCardLayout.show(operationPanel,
						((Operation) operationSelector.getSelectedItem())
								.name());
			}
		});
    }

    public void clear() {
		allFilterPanel.clear();
		dualFilterPanel.clear();
    }

    // Listeners are kept in JComponent's own listenerList under the EventListener class key, which
    // is where the fire methods look them up.
    public void addEventListener(EventListener listener) {
		listenerList.add(EventListener.class, listener);
    }

    public void removeEventListener(EventListener listener) {
		listenerList.remove(EventListener.class, listener);
    }

    // The graph field must be set before initializing the link finder, because that call runs
    // findLink, which reads it.
    public void initialize(Graph graph) {
		this.graph = graph;
		linkFinderPanel.initialize(graph);
    }

    // Notifies every registered listener in turn; with no listeners registered, nothing happens.
    private void fireSearchRowNodes(SearchResultsOption searchResultsOption,
				    String pattern, FilterFactory.Connector connector) {
		for (EventListener listener : listenerList
				.getListeners(EventListener.class)) {
			listener.searchRowNodes(searchResultsOption, pattern, connector);
		}
    }

    private void fireSearchColumnNodes(SearchResultsOption searchResultsOption,
				       String pattern, FilterFactory.Connector connector) {
		for (EventListener listener : listenerList
				.getListeners(EventListener.class)) {
			listener.searchColumnNodes(searchResultsOption, pattern, connector);
		}
    }

    private void fireFindLink(OrgNode source, OrgNode target) {
		for (EventListener listener : listenerList
				.getListeners(EventListener.class)) {
			listener.findLink(source, target);
		}
    }


    // Picks a source and target node, shows the weight of the link between them, and lets the user
    // type a new weight. The value field is watched through a timed document decorator, so edits
    // are written to the graph by setLinkValue, while text set by the code goes through
    // setValueNoUpdate.
    private class LinkFinderPanel extends JPanel {
		private final ActionListener selectorListener;
		private final FilterComboBox<OrgNode> sourceSelector = new FilterComboBox();
		private final FilterComboBox<OrgNode> targetSelector = new FilterComboBox();
		private final JTextField valueField = new JTextField();
		private final DocumentListener valueListener;

		public LinkFinderPanel() {
			setOpaque(false);
			int gap = 3;
			// TableLayout reads values between 0 and 1 as shares of the width left after the fixed
			// 3-pixel gaps. At 306 pixels, 300 remain, giving the source and target 120 each and
			// the value field 60.
			double[][] ds = { { 0.4, gap, 0.4, gap, 0.2 }, // Columns
			{ TableLayout.FILL } // Rows
			};
			setLayout(new TableLayout(ds));
			add(sourceSelector, "0,0");
			add(targetSelector, "2,0");
			add(valueField, "4,0");

			// A change to either selector looks up the link for the new pair and reports it.
			selectorListener = new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					findLink();
				}
			};
			sourceSelector.addActionListener(selectorListener);
			targetSelector.addActionListener(selectorListener);

			valueListener = DocumentTimerDecorator.decorate(
			valueField.getDocument(), new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					setLinkValue();
				}
			});
		}

		/**
		 * Fills each selector from its graph node class and selects its first node, if any. It
		 * then clears the value without writing to the graph and shows the value for the initial
		 * pair.
		 */
		public void initialize(Graph graph) {
			populateSelector(sourceSelector, graph.getSourceNodeClass()
					.getNodeList());
			populateSelector(targetSelector, graph.getTargetNodeClass()
					.getNodeList());
			setValueNoUpdate("");
			findLink();
		}

		/**
		 * Detaching the listener while setting the text stops the shown value from being parsed
		 * and written back to the graph as an edit.
		 */
		private void setValueNoUpdate(String value) {
			valueField.getDocument().removeDocumentListener(valueListener);
			valueField.setText(value);
			valueField.getDocument().addDocumentListener(valueListener);
		}

		private void populateSelector(FilterComboBox<OrgNode> selector,
				Collection<OrgNode> nodes) {
			selector.removeAllItems();
			selector.addItems(nodes);
			if (selector.getItemCount() > 0)
				selector.setSelectedIndex(0);
		}

		/**
		 * When there is no link, an empty field is shown; listeners are notified either way.
		 */
		private void findLink() {
			OrgNode source = sourceSelector.getSelectedItem();
			OrgNode target = targetSelector.getSelectedItem();
			Edge link = graph.getLink(source, target);
			setValueNoUpdate(link == null ? "" : link.getValueString());
			fireFindLink(source, target);
		}

		/**
		 * Every timed edit sets the link between the pair to the weight parsed from the text.
		 */
		private void setLinkValue() {
			OrgNode source = sourceSelector.getSelectedItem();
			OrgNode target = targetSelector.getSelectedItem();
			float weight = Edge.parseWeight(valueField.getText());
			graph.setLinkValue(source, target, weight);
		}
    }

    // Searches rows and columns separately, each with its own text and connector, under one shared
    // display option.
    private class DualFilterPanel extends JPanel {
		private SimpleFilterPanel rowFilterPanel = new SimpleFilterPanel();
		private SimpleFilterPanel columnFilterPanel = new SimpleFilterPanel();
		private final SearchResultsOptionSelector searchResultsOptionSelector =
				new SearchResultsOptionSelector();

		public DualFilterPanel() {
			setOpaque(false);
			// Both filters split the free width equally; the -2 value is TableLayout's preferred
			// size, so the option selector keeps its natural width.
			double[][] ds = { { TableLayout.FILL, TableLayout.FILL, -2 }, // Columns
			{ TableLayout.FILL } // Rows
			};
			TableLayout tableLayout = new TableLayout(ds);
			tableLayout.setHGap(5);
			setLayout(tableLayout);
			add(rowFilterPanel, "0,0");
			add(columnFilterPanel, "1,0");
			add(searchResultsOptionSelector, "2,0");

			rowFilterPanel.setToolTipText("<html>Search and filter row nodes.");
			columnFilterPanel.setToolTipText("<html>Search and filter column nodes.");
			rowFilterPanel.addEventListener(new SimpleFilterPanel.EventListener() {
				public void searchChanged() {
					fireSearchRowNodes(getSearchResultsOption(),
							rowFilterPanel.getSearchText(),
							rowFilterPanel.getFilterConnector());
				}

				// Creating from a search is not supported here, so this event is ignored.
				public void createFromSearch() {
				}
			});

			columnFilterPanel.addEventListener(new SimpleFilterPanel.EventListener() {
				public void searchChanged() {
					fireSearchColumnNodes(getSearchResultsOption(),
							columnFilterPanel.getSearchText(),
							columnFilterPanel.getFilterConnector());
				}

				public void createFromSearch() {
				}
			});

			// Changing the display option re-sends both current searches, so each picks up the new
			// option.
			searchResultsOptionSelector.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					fireSearchRowNodes(getSearchResultsOption(),
							rowFilterPanel.getSearchText(),
							rowFilterPanel.getFilterConnector());
					fireSearchColumnNodes(getSearchResultsOption(),
							columnFilterPanel.getSearchText(),
							columnFilterPanel.getFilterConnector());
				}
			});
		}

		public void clear() {
			rowFilterPanel.clearSearchText();
			columnFilterPanel.clearSearchText();
		}

		public SearchResultsOption getSearchResultsOption() {
			return searchResultsOptionSelector.getSearchResultsOption();
		}
    }

    /**
     * Filter panel for node 'Filter', 'All', searches, etc.
     */
    private class NodeFilterPanel extends JPanel {
		private final NodeFilterType filterType;
		private final SimpleFilterPanel filterPanel = new SimpleFilterPanel();
		private final SearchResultsOptionSelector searchResultsOptionSelector =
				new SearchResultsOptionSelector();

		public NodeFilterPanel(NodeFilterType filterType) {
			setOpaque(false);
			this.filterType = filterType;

			double[][] ds = { { TableLayout.FILL, 3, -2 }, // Columns
			{ TableLayout.FILL } // Rows
			};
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

				public void actionPerformed(ActionEvent actionEvent) {
					fireSearchEvent();
				}
			});
		}

		public void clear() {
			filterPanel.clearSearchText();
		}

		private void fireSearchEvent() {
			// With BOTH, the same text, connector and option go out as a row search and then as a
			// column search; ROWS or COLUMNS sends only one.
			if (filterType == NodeFilterType.ROWS
					|| filterType == NodeFilterType.BOTH)
				fireSearchRowNodes(getSearchResultsOption(),
						filterPanel.getSearchText(), filterPanel.getFilterConnector());
			if (filterType == NodeFilterType.COLUMNS
					|| filterType == NodeFilterType.BOTH)
				fireSearchColumnNodes(getSearchResultsOption(),
						filterPanel.getSearchText(), filterPanel.getFilterConnector());
		}

		private SearchResultsOption getSearchResultsOption() {
			return searchResultsOptionSelector.getSearchResultsOption();
		}
    }

    private enum NodeFilterType {
		ROWS, COLUMNS, BOTH
    }

    private class SearchResultsOptionSelector extends JComboBox {
		SearchResultsOptionSelector() {
			super(SearchResultsOption.values());
		}

		public SearchResultsOption getSearchResultsOption() {
			return (SearchResultsOption) getSelectedItem();
		}
    }

    private enum Operation {
		SEARCH_DUAL("Find nodes"), FIND_LINK("Find links");
		String label;

		Operation(String label) {
			this.label = label;
		}

		public String toString() {
			return label;
		}
    }

    // Tells listeners how matches are displayed; the labels returned by toString are what the
    // selector combo boxes show.
    public enum SearchResultsOption {
		SHOW_ONLY_RESULTS("Show matches"), HIGHLIGHT_RESULTS(
				"Highlight matches"), HIDE_RESULTS("Hide matches");

		String label;

		SearchResultsOption(String label) {
			this.label = label;
		}

		public String toString() {
			return label;
		}
    }

    public interface EventListener extends java.util.EventListener {

		void searchRowNodes(SearchResultsOption searchResultsOption, String query,
				FilterFactory.Connector connector);

		void searchColumnNodes(SearchResultsOption searchResultsOption, String query,
				FilterFactory.Connector connector);

		void findLink(OrgNode source, OrgNode target);
    }


}
