/*
 * Finds nodes whose ID or attribute values match the search bar's wildcard criteria across the
 * chosen meta-networks and nodesets, lists them in a three-column table, and makes the node of a
 * selected row visible in the dataset view. initialize must be called to load the meta-network
 * tree and the nodeset list, because search only visits what those two selectors hold. The Search
 * button and search-bar events both run search and pass its list to showResults, where a null list
 * means the pattern could not be built. Hiding the dialog calls reset, which empties the results
 * table.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.gui.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.keyset.filter.WildcardGridFilter;
import edu.cmu.casos.gui.keyset.view.SearchBar;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PreferencesModel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class SearchNodesDialog
		extends OkayCancelCasosDialog
{
	private final OraController oraController;

	private final SearchBar searchBar = SearchBar.createWithEverything();

	/**
	 * ID matching starts on and attribute matching starts off; validation rejects the state where
	 * both are off.
	 */
	private final JCheckBox searchNodeIdsCheckbox = new JCheckBox("Node IDs", true);
	private final JCheckBox searchAttributesCheckbox = new JCheckBox("Attribute values", false);

	private final JLabel statusComponent = new JLabel();
	private final JTabbedPane selectorTabbedPane = new JTabbedPane();
	private final MetaNetworkTreeSelector metaNetworkSelector = new MetaNetworkTreeSelector();
	/**
	 * Holds nodeset IDs as plain strings, so a nodeset ID found in several meta-networks is one
	 * entry, and checking it searches that nodeset in all of them.
	 */
	private final CheckboxItemSelector<String> nodesetIdSelector = new CheckboxItemSelector<>(BorderLayout.EAST);
	/**
	 * Column 1 of its model holds the OrgNode object itself, which openSearchResult reads back.
	 */
	private final JTable resultsTable = new JTable();

	public SearchNodesDialog(final OraFrame parent, PreferencesModel preferences)
	{
		super(parent, preferences);

		oraController = parent.getController();
		setTitle("Find Nodes");
		// The okay button runs the search, so the dialog stays open afterwards to show the
		// results.
		setCloseAfterOkay(false);

		layoutControls();
		initializeControls();

		addComponentListener(new ComponentAdapter()
		{
			/**
			 * Reset the selections and results when hiding the dialog.
			 */
			@Override
			public void componentHidden(ComponentEvent e)
			{
				reset();
			}
		});
	}

	@Override
	public void setVisible(boolean b)
	{
		// Called for both showing and hiding, so the search text asks for focus either way.
		super.setVisible(b);
		searchBar.setFocusToSearchText();
	}

	private void initializeControls()
	{
		selectorTabbedPane.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// Populate the tab list when the user clicks it
				if (selectorTabbedPane.getSelectedIndex() == 1)
					populateNodesetIds(false);
			}
		});

		super.setOkayButtonText("Search");
		super.setOkayButtonListener(BusyCursor.createActionListener(this, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showResults(search(), true);
			}
		}));
		searchBar.setDetectSearchTextEnter();
		searchBar.addEventListener(new SearchBar.EventListener()
		{
			@Override
			public void searchChanged()
			{
				// Search-bar events run the search directly; with empty text getSearchPattern
				// returns null and showResults reports an invalid string.
				showResults(search(), true);
			}
		});

		super.setValidateListener(new ValidateListener()
		{
			/**
			 * @return <code>true</code> iff the search criteria are valid.
			 */
			@Override
			public boolean validate()
			{
				// The checks run in this order and stop at the first failure, so empty text with
				// no nodeset checked reports only the missing search string.
				if (searchBar.getSearchText().isEmpty())
				{
					JOptionPane.showMessageDialog(SearchNodesDialog.this, "<html>Please enter a search string.", "Invalid Search Criteria", JOptionPane.ERROR_MESSAGE);
					searchBar.setFocusToSearchText();
					return false;
				}

				if (metaNetworkSelector.getSelectedCount() == 0)
				{
					JOptionPane.showMessageDialog(SearchNodesDialog.this, "<html>Please select at least one meta-network to search.", "No Meta-Networks Selected",
											JOptionPane.ERROR_MESSAGE);
					return false;
				}

				if (nodesetIdSelector.getSelectedCount() == 0)
				{
					JOptionPane.showMessageDialog(SearchNodesDialog.this, "<html>Please select at least one nodeset to search.", "No Nodeset Selected",
											JOptionPane.ERROR_MESSAGE);
					return false;
				}

				if (!isSearchNodeIds() && !isSearchNodeAttributes())
				{
					JOptionPane.showMessageDialog(SearchNodesDialog.this, "<html>Please specify at least one:<br><br>Search Node ID<br>Search node attributes.",
											"Invalid Search Criteria", JOptionPane.ERROR_MESSAGE);
					searchNodeIdsCheckbox.requestFocusInWindow();
					return false;
				}

				return true;
			}
		});

		TableUtils.setDefaultSettings(resultsTable);
		// Users can reorder rows with the row sorter, so view indices differ from model indices;
		// openSearchResult converts them before reading the node.
		resultsTable.setAutoCreateRowSorter(true);
		resultsTable.setCellSelectionEnabled(false);
		resultsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		resultsTable.setRowSelectionAllowed(true);
		resultsTable.setColumnSelectionAllowed(false);
		resultsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Only the final selection event opens a node, so a single click does not reach
				// the dataset view several times while the selection is still adjusting.
				if (e.getValueIsAdjusting() == false)
				{
					openSearchResult(resultsTable.getSelectedRow());
				}
			}
		});

		metaNetworkSelector.setRootLabel("<html><b>Select the meta-networks to search:");
		// An empty list with messages off builds a header-only table and sets the status to "0
		// Matching nodes." without a popup.
		showResults(new ArrayList<OrgNode>(), false);
	}

	@Override
	public void reset()
	{
		metaNetworkSelector.reset();
		// The new empty model has no columns, and the status label keeps its last count.
		resultsTable.setModel(new DefaultTableModel());
	}

	/**
	 * Gathers the nodeset IDs of the selected meta-networks into a set and rebuilds the checkbox
	 * list from it. With selectAll true every ID starts checked. With false the IDs start
	 * unchecked, and the IDs that were checked before the rebuild are checked again.
	 */
	private void populateNodesetIds(boolean selectAll)
	{
		Set<String> nodesetIds = new HashSet<String>();
		for (MetaMatrix dynMetaMatrix : getMetaMatricesToSearch())
			nodesetIds.addAll(dynMetaMatrix.getNodesetIds());

		List<String> previouslySelectedIds = nodesetIdSelector.getSelectedItems();

		ItemSelector.Parameters parameters = new ItemSelector.Parameters();
		parameters.defaultSelectionValue = selectAll;
		nodesetIdSelector.initialize(parameters, nodesetIds);

		if (!selectAll)
			nodesetIdSelector.setSelected(previouslySelectedIds, true);
	}

	/**
	 * A null list means the pattern was invalid and leaves the table untouched; otherwise each
	 * node becomes a row of meta-network label, node and container.
	 */
	private void showResults(List<OrgNode> matches, boolean showMessageIfNoMatches)
	{
		if (matches == null)
		{
			JOptionPane.showMessageDialog(this, "<html>The search string is not valid", "Invalid Search String", JOptionPane.ERROR_MESSAGE);
			searchBar.setFocusToSearchText();
			return;
		}

		Vector<String> headers = new Vector<String>();
		headers.add("Meta-Network");
		headers.add("Node");
		headers.add("Class");
		Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		for (OrgNode node : matches)
		{
			Vector<Object> row = new Vector<Object>();
			MetaMatrix dynMetaMatrix = node.getMetaMatrix();
			// An emulated meta-matrix is added as the object itself, while a real dynamic one is
			// labelled with the dynamic ID followed by the meta-matrix ID, for example "D1 (M1)".
			if (dynMetaMatrix.getDynamicMetaMatrix().isMetaMatrixEmulation())
				row.add(dynMetaMatrix);
			else
				row.add(dynMetaMatrix.getDynamicMetaMatrix().getId() + " (" + dynMetaMatrix.getId() + ")");
			row.add(node);
			row.add(node.getContainer());
			data.add(row);
		}

		resultsTable.setModel(new DefaultTableModel(data, headers)
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		});

		if (matches.isEmpty() && showMessageIfNoMatches)
		{
			JOptionPane.showMessageDialog(this, "<html>No nodes were found that match:<br>" + searchBar.getSearchText(), "No Matching Nodes",
									JOptionPane.INFORMATION_MESSAGE);

			searchBar.setFocusToSearchText();

			statusComponent.setText("0 Matching nodes.");
		}
		else
		{
			statusComponent.setText(matches.size() + " Matching nodes.");
		}
	}

	private boolean isSearchNodeIds()
	{
		return searchNodeIdsCheckbox.isSelected();
	}

	private boolean isSearchNodeAttributes()
	{
		return searchAttributesCheckbox.isSelected();
	}

	/**
	 * Walks the selected meta-networks, then their nodesets filtered by the checked IDs, then each
	 * node, so results keep that nesting order. Returns null only when the pattern cannot be
	 * built, and an empty list when nothing matches.
	 */
	private List<OrgNode> search()
	{
		List<OrgNode> results = new ArrayList<OrgNode>();

		Pattern searchPattern = getSearchPattern();
		if (searchPattern == null)
			return null;

		Set<String> nodesetIdsToSearch = getNodesetIdsToSearch();

		for (MetaMatrix dynamicMetaMatrix : getMetaMatricesToSearch())
		{
			for (Nodeset nodeset : dynamicMetaMatrix.getNodesets())
			{
				if (!nodesetIdsToSearch.contains(nodeset.getId()))
					continue;

				for (OrgNode node : nodeset.getNodes())
				{
					// An ID match adds the node and skips its attributes, so a node that matches
					// by ID and by an attribute is listed once.
					if (isSearchNodeIds() && WildcardGridFilter.isMatch(searchPattern, node.getId()))
					{
						results.add(node);
						continue;
					}

					if (isSearchNodeAttributes())
					{
						// The break leaves all of the node's properties, so a node matching
						// in several properties is added once.
						propertyLoop:
						for (IProperty property : node.getProperties())
						{
							for (String propValue : property.getValues())
							{
								if (WildcardGridFilter.isMatch(searchPattern, propValue))
								{
									results.add(node);
									break propertyLoop;
								}
							}
						}
					}
				}
			}
		}

		return results;
	}

	/**
	 * Empty search text and any exception while building the regex both give null, which
	 * showResults reports as an invalid search string.
	 */
	private Pattern getSearchPattern()
	{
		// Get search string from text field
		String searchCriteria = searchBar.getSearchText();

		if (searchCriteria.isEmpty())
			return null;

		// Generate regex pattern
		Pattern searchPattern = null;
		try
		{
			searchPattern = WildcardGridFilter.createRegexPattern(searchCriteria, searchBar.getMatchOperation(), searchBar.getFilterConnector());

		}
		catch (Exception e)
		{
			return null;
		}
		return searchPattern;
	}

	private List<MetaMatrix> getMetaMatricesToSearch()
	{
		return metaNetworkSelector.getSelectedMetaMatrixList();
	}

	private Set<String> getNodesetIdsToSearch()
	{
		Set<String> selection = new HashSet<String>();
		selection.addAll(nodesetIdSelector.getSelectedItems());
		return selection;
	}

	/**
	 * Loads the meta-network tree from the given controller's dataset model, selects every
	 * meta-network, then refills the nodeset list with every ID checked, so a first search covers
	 * everything.
	 */
	public void initialize(OraController oraController)
	{
		metaNetworkSelector.initialize(oraController.getDatasetModel().getDynamicMetaMatrixList());
		metaNetworkSelector.selectAll();

		populateNodesetIds(true);

		searchBar.setFocusToSearchText();
	}

	private void layoutControls()
	{
		// North Panel
		setNorthComponent(new JLabel("Enter a search criteria:"));

		// Center panel
		double[][] sizes = { { TableLayout.FILL }, { TableLayout.PREFERRED, 0.5D, 0.5D } };
		// One full-width column; the first row takes the search controls' preferred height, and
		// the other two rows split the rest evenly between the selector tabs and the results
		// table.
		TableLayout tableLayout = new TableLayout(sizes);
		tableLayout.setVGap(5);
		JPanel centerPanel = new JPanel(tableLayout);

		WindowUtils.VerticalBoxPanel searchPanel = new WindowUtils.VerticalBoxPanel();
		searchPanel.strut(3);
		searchPanel.alignLeft(searchBar);
		searchPanel.strut(5);
		searchPanel.alignLeft("Search within:", searchNodeIdsCheckbox, 5, searchAttributesCheckbox);
		centerPanel.add(searchPanel, "0,0");
		
		// Tab order matters here because the change listener treats index 1 as the nodeset tab.
		selectorTabbedPane.addTab("Select meta-networks to search", metaNetworkSelector);
		selectorTabbedPane.addTab("Select nodesets to search", nodesetIdSelector);
		centerPanel.add(selectorTabbedPane, "0,1");

		centerPanel.add(new JScrollPane(resultsTable), "0,2");
		setCenterComponent(centerPanel);
		super.setSouthStatusComponent(statusComponent);
	}

	@Override
	protected void setDefaultBounds()
	{
		setBounds(0, 0, 400, 600);
	}

	/**
	 * Shows the node of the given result row in the dataset view.
	 */
	private void openSearchResult(int row)
	{
		// Get the corresponding node for this row.
		if (row < 0)
			return;

		// Maps the sorted view row back to the model row; for example, view row 0 after sorting by
		// node may be model row 3.
		row = resultsTable.convertRowIndexToModel(row);
		if (row < 0)
			return;

		OrgNode node = ((OrgNode) resultsTable.getModel().getValueAt(row, 1));

		oraController.getOraFrame().getDatasetViewPanel().makeVisible(node);
	}
}
