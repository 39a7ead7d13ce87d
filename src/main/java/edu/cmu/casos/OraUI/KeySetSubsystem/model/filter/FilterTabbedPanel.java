/*
 * Lays out a JTabbedPane in three bands: user tabs first, then one tab per FilterPanel, then a
 * last tab whose header is a "+" button that adds another filter tab. FIRST_FILTER_INDEX marks
 * where the filter tabs start, and each loop over filter tabs runs from it up to, but not
 * including, the last tab. initialize must run before filters are read, because it creates the "+"
 * tab and the first filter panel with the given fields. getFilter merges the filters of the
 * non-empty panels through a CompoundFilter, and deleting a tab that held a filter calls
 * applyFilter.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DeleteButtonPanel;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * A tabbed panel that can contain several filter panels.
 * <p/>
 * User tabs are placed before the filter tabs; the last tab is the add tab.
 */
public abstract class FilterTabbedPanel<T> extends JPanel implements FilterPanel.FilterEventListener {

	/**
	 * Number of user tabs, which equals the index of the first filter tab; only addUserTab changes
	 * it, by incrementing it.
	 */
	private int FIRST_FILTER_INDEX = 0;

	private final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

	private FilterFactory<T> filterFactory;

	private List<? extends FilterFactory.IField> fields;

	/**
	 * filterFactory may be null, as with the empty constructor, and is passed as is to each new
	 * FilterPanel.
	 */
	public FilterTabbedPanel(FilterFactory<T> filterFactory) {
		super(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);

		setFilterFactory(filterFactory);
	}

	/**
	 * Empty constructor
	 */
	public FilterTabbedPanel() {
		this(null);
	}

	/**
	 * A convenience method for adding components as user tabs
	 */
	public void addUserTab(String title, String toolTip, Component component) {
		// add the component as part of the tab
		addUserTab(title, null, toolTip, component);
	}


	/**
	 * Inserts the component as a user tab with the title and tool tip text
	 */
	public void addUserTab(String title, Icon icon, String toolTip, Component component) {
		// Inserting at the current boundary puts each user tab after the earlier ones and before
		// the filters; after two calls the boundary is 2, so filter tabs start at index 2.
		tabbedPane.insertTab(title, icon, component, toolTip, FIRST_FILTER_INDEX);
		FIRST_FILTER_INDEX++;
	}

	void setFilterFactory(FilterFactory<T> filterFactory) {
		this.filterFactory = filterFactory;
	}

	public FilterFactory<T> getFilterFactory() {
		return filterFactory;
	}

	/**
	 * Checks if all of the filter panels contain the accepted default values.
	 */
	public boolean isEmpty() {
		// The upper bound skips the trailing "+" tab, whose body is a plain JLabel rather than a
		// FilterPanel.
		for (int i=FIRST_FILTER_INDEX; i < tabbedPane.getTabCount() - 1; i++) {

			FilterPanel<T> panel = getFilterPanel(i);
			if (!panel.isEmpty()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Tabs are removed from the end down to FIRST_FILTER_INDEX so that lower indices stay valid
	 * during the loop; user tabs are kept.
	 */
	public void initialize(List<? extends FilterFactory.IField> fields) {
		// Remove all filter tabs and the add tab
		for (int i=tabbedPane.getTabCount() - 1; i >= FIRST_FILTER_INDEX; i--) {
			tabbedPane.removeTabAt(i);
		}

		this.fields = fields;

		// Initialize the add tab
		configureAddTab();

		// Add a new filter panel tab
		insertFilterPanelTab();

		// Selects tab 0, a user tab if any were added, overriding the selection made by
		// insertFilterPanelTab.
		tabbedPane.setSelectedIndex(0);
	}

	/**
	 * Loops through the filter tabs and gets the list of filters for each tab
	 */
	public List<? extends FilterFactory.IFilter<T>> getFilterList() {

		// Holds one filter per filter tab, empty panels included; the method returns null as soon
		// as any panel yields a null filter.
		List<FilterFactory.IFilter<T>> list = new ArrayList<FilterFactory.IFilter<T>>();

		// Loops through the filter panel tabs
		for (int i=FIRST_FILTER_INDEX; i < tabbedPane.getTabCount() - 1; i++) {

			FilterPanel<T> panel = getFilterPanel(i);
			FilterFactory.CompoundFilter<T> tabFilter = panel.getFilter();

			// Error
			if (tabFilter == null) {
				return null;
			}
			list.add(tabFilter);
		}

		return list;
	}


	/**
	 * Returns null when there are no filter tabs or when a non-empty panel yields null. Empty
	 * panels are skipped, so if every panel is empty the result has no children and accepts
	 * everything, because acceptIfEmpty defaults to true.
	 */
	public FilterFactory.CompoundFilter<T> getFilter(FilterFactory.Connector connector) {
		if (tabbedPane.getTabCount() - 1 == FIRST_FILTER_INDEX) {
			// No filters to apply
			return null;
		}

		FilterFactory.CompoundFilter<T> filter = new FilterFactory.CompoundFilter<T>(connector);

		// Loops through the filter tabs
		for (int i=FIRST_FILTER_INDEX; i < tabbedPane.getTabCount() - 1; i++) {
			FilterPanel<T> panel = getFilterPanel(i);

			// Ignore an empty panel
			if (panel.isEmpty()) {
				continue;
			}

			FilterFactory.CompoundFilter<T> tabFilter = panel.getFilter();

			// Error
			if (tabFilter == null) {
				return null;
			}
			else {
				filter.add(tabFilter);
			}
		}

		return filter;
	}

	/**
	 * Removes the filters
	 */
	public void clear() {
		// Removes filter tabs from the one just before "+" down to FIRST_FILTER_INDEX, keeping the
		// user tabs and the "+" tab; unlike initialize, it adds no blank filter tab back.
		if (tabbedPane.getTabCount() > FIRST_FILTER_INDEX) {
			for (int i=tabbedPane.getTabCount()-2; i >= FIRST_FILTER_INDEX; i--) {
				tabbedPane.remove(i);
			}

			// Sets the selected tab to the first index
			tabbedPane.setSelectedIndex(0);
		}
	}


	/**
	 * Valid only for indexes in the filter band, since user tabs and the "+" tab fail the cast.
	 */
	protected FilterPanel<T> getFilterPanel(int i) { return (FilterPanel) tabbedPane.getComponentAt(i); }

	protected FilterTabComponent getFilterTabComponent(int i) { return (FilterTabComponent) tabbedPane.getTabComponentAt(i); }

	
	//
	// Implementation
	//

	protected void configureAddTab() {
		// The JLabel is only a placeholder body; the visible header is the button set on this tab
		// below.
		tabbedPane.addTab("", new JLabel());

		int index = tabbedPane.getTabCount() - 1;
		JButton addButton = new JButton("+");
		addButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 7));
		addButton.setBorderPainted(false);
		addButton.setContentAreaFilled(false);
		addButton.setFocusPainted(false);
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				insertFilterPanelTab();
			}
		});

		addButton.setToolTipText("<html>Add a new attribute filter");
		tabbedPane.setTabComponentAt(index, addButton);

	}

	/**
	 * Initializes a tab filter panel
	 */
	protected void insertFilterPanelTab() {
        // Uses the "+" tab's position, so the new panel lands just before it and "+" moves one
        // place right.
        final int index = tabbedPane.getTabCount() - 1;
		FilterPanel<T> panel = createFilterPanel();
        tabbedPane.insertTab("Filter", null, panel, "<html>Define an attribute filter.", index);
		tabbedPane.setTabComponentAt(index, new FilterTabComponent(panel));
		tabbedPane.setSelectedIndex(index);
	}


	protected FilterPanel<T> createFilterPanel() {
		FilterPanel<T> panel = new FilterPanel<T>(filterFactory, fields);
		panel.addFilterEventListener(this);
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		return panel;
	}

	protected void removeTab(Component component) {
		// If the removed tab was selected and sat just before "+", the previous tab is selected so
		// that "+" is not; otherwise the tab that slides into its index is selected. With [F0, F1,
		// +] and F1 selected, removing F1 selects F0.
		int componentIndex = tabbedPane.indexOfComponent(component);
		boolean componentSelected = tabbedPane.getSelectedIndex() == componentIndex;
		boolean selectPreviousTab = (componentIndex == tabbedPane.getTabCount() - 2);
		tabbedPane.remove(componentIndex);

		if (componentSelected) {
			if (selectPreviousTab) {
				tabbedPane.setSelectedIndex(componentIndex - 1);
			}
			else {
				tabbedPane.setSelectedIndex(componentIndex);
			}
		}
	}

	/**
	 * Builds fields for the entity id, the title and each node property, then prints the titles of
	 * the nodes accepted by the AND of all filter tabs whenever applyFilter runs.
	 */
	public static void main(String[] args) throws Exception {

		JFrame frame = new JFrame("Filter Panel Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		WindowUtils.setNativeLookAndFeel();

		// Ficta
		Nodeset nodeset = MetaMatrixFactory.readFile("d:/ficta/data/ficta-d.xml").getNodeset("People");

		List<FilterFactory.IField> fields = new ArrayList<FilterFactory.IField>();

		// Entity id
		fields.add(new FilterFactory.Field(KeySetNodeModel.ENTITY_ID));
		fields.add(new FilterFactory.Field(KeySetNodeModel.ENTITY_TITLE));

		for (IPropertyIdentity id : nodeset.getPropertyIdentities()) {
			fields.add(new FilterFactory.Field(id));
		}


		FilterFactory.ITextExtractor<OrgNode> textExtractor = new FilterFactory.ITextExtractor<OrgNode>() {

			@Override
			public String get(FilterFactory.IField field, OrgNode node) {
				// Fields are matched by reference against the two fixed identities; any other
				// field is read as a node property.
				if (field.getId() == KeySetNodeModel.ENTITY_ID) {
					return node.getId();
				}
				else if (field.getId() == KeySetNodeModel.ENTITY_TITLE) {
					return node.getTitle();
				}
				else {
					return node.getPropertyValue(field.getId().getId());
				}
			}
		};

		FilterFactory.INumberExtractor<OrgNode> numberExtractor = new FilterFactory.INumberExtractor<OrgNode>() {
			@Override
			public Float get(FilterFactory.IField field, OrgNode node) {
				String value = node.getPropertyValue(field.getId().getId());
				// A missing property gives null, which the number filter rejects; non-numeric text
				// makes Float.valueOf throw.
				return value == null ? null : Float.valueOf(value);
			}
		};

		FilterFactory<OrgNode> factory = new FilterFactory<OrgNode>(textExtractor, numberExtractor);
		FilterTabbedPanel<OrgNode> p = new FilterTabbedPanel<OrgNode>(factory) {
			@Override
			public void applyFilter() {
				System.out.println("Apply filters.");
				FilterFactory.IFilter<OrgNode> filter = getFilter(FilterFactory.Connector.AND);

				if (filter == null) {
					System.out.println("  -> Null filter.");
				}
				else {
					System.out.println("/n");
					for (OrgNode node : nodeset.getNodeList()) {
						if (filter.accept(node)) {
							System.out.println(node.getTitle());
						}
					}
				}
			}
		};
		p.initialize(fields);

		frame.add(p, BorderLayout.CENTER);

		frame.setSize(300, 200);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}


	/**
	 * Tab header for one filter panel: a label plus a delete button that removes the tab holding
	 * filterPanel.
	 */
	class FilterTabComponent extends Box {
		private final DeleteButtonPanel.DeleteButton deleteButton = new DeleteButtonPanel.DeleteButton();
		private final FilterPanel<T> filterPanel;

		public FilterTabComponent(final FilterPanel<T> filterPanel) {
			super(BoxLayout.X_AXIS);

			this.filterPanel = filterPanel;

			deleteButton.setBorder(null);
			deleteButton.setMargin(new Insets(0, 3, 0, 3));
			deleteButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					removeTab(FilterTabComponent.this.filterPanel);

					// getFilter skips empty panels, so deleting an empty tab leaves its result
					// unchanged and applyFilter is not called.
					if (!filterPanel.isEmpty()) {
						FilterTabbedPanel.this.applyFilter();
					}
				}
			});

			super.add(new JLabel("Attribute Filter"));
			super.add(Box.createHorizontalStrut(10));
			super.add(deleteButton);
		}
	}
}
