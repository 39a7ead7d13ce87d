package edu.cmu.casos.ora.gui.mainview.partition;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A tabbed pane to work with the attribute values.
 *
 */
public class AttributeMetaNodeValueTabbedPane extends JPanel {

	/**  Tab types. */
	enum Tab {
		/**
		 * Constant order must match the order of addTab calls, because ordinal() is used as the
		 * tab index.
		 */
		ATTRIBUTE_VALUE("Attribute values", "Each attribute value becomes a meta-node in a new meta-node nodeset."),
		INTERNAL_LINKS("Internal links", "An internal link is between two meta-nodes."),
		EXTERNAL_LINKS("External links", "An external link is between a meta-node and a node from a different nodeset.");

		final String label;
		final String tooltip;

		Tab(String label, String tooltip) {
			this.label = label;
			this.tooltip = tooltip;
		}
	}

	private JTabbedPane tabbedPane;

	private CheckboxItemSelector<String> attributeValueSelector;
	private CheckboxItemSelector<AttributePartitionController.GraphData> attributeUnimodalLinkSelector;
	private CheckboxItemSelector<String> attributeBimodalLinkSelector;

	private ItemSelector.SelectionListener<String> attributeValueSelectorActionListener;

	/**
	 * True when there are too many values for the pair grid. In that case getSelectedUnimodalLinks
	 * returns null, which means all internal links are used.
	 */
	private boolean allUnimodalLinks = false;


	/**
	 * Constructor.
	 */
	public AttributeMetaNodeValueTabbedPane() {
		super(new BorderLayout());
	}

	/**
	 * Create the tabbed pane.
	 */
	public void createControls() {
		// Attribute values
		attributeValueSelector = new CheckboxItemSelector<>(BorderLayout.EAST);
		attributeValueSelectorActionListener = new ItemSelector.SelectionListener<String>() {
			@Override
			public void selectionChanged(String controlActionId) {
				attributeValueSelected();
			}
		};

		// Attribute link values
		attributeBimodalLinkSelector = new CheckboxItemSelector<>(BorderLayout.EAST);
		attributeUnimodalLinkSelector = new CheckboxItemSelector<>(BorderLayout.EAST);

		tabbedPane = new JTabbedPane();

		tabbedPane.addTab(Tab.ATTRIBUTE_VALUE.label, null, attributeValueSelector, Tab.ATTRIBUTE_VALUE.tooltip);

		tabbedPane.addTab(Tab.INTERNAL_LINKS.label, null, attributeUnimodalLinkSelector, Tab.INTERNAL_LINKS.tooltip);

		tabbedPane.addTab(Tab.EXTERNAL_LINKS.label, null, attributeBimodalLinkSelector, Tab.EXTERNAL_LINKS.tooltip);

		add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Clear the attribute values to start anew.
	 */
	public void clear() {
		attributeValueSelector.reset();
		attributeBimodalLinkSelector.reset();
		attributeUnimodalLinkSelector.reset();
		allUnimodalLinks = false;
	}

	/**
	 * Populate the attribute values of the given nodesets and the
	 * graph data depending on the attribute values selected.
	 */
	public void populateAttributeValues(List<Nodeset> nodesets, String attributeName) {

		// Detached so that reset and initialize do not fire selection events. The graph tabs are
		// rebuilt once, explicitly, below.
		attributeValueSelector.removeSelectionListener(attributeValueSelectorActionListener);
		attributeValueSelector.reset();

		if (StringUtils.isNotEmpty(attributeName)) {

			attributeValueSelector.initialize(PropertyValueUtils.getPropertyValues(nodesets, attributeName, true));
			// Built from whatever values the selector has selected right after initialize.
			populateAttributeValueGraphs();
		}

		attributeValueSelector.addSelectionListener(attributeValueSelectorActionListener);

		validate();
		repaint();
	}

	/**
	 * Populate the java tab panes with attribute value graph data.
	 */
	private void populateAttributeValueGraphs() {

 		List<AttributePartitionController.GraphData> graphDataItems = new ArrayList<>();
		List<String> attributeValues = getSelectedAttributeValues();

		// Create data underlying the grid of checkboxes.
		if (attributeValues.size() < 100) {
			for (String rowValue : attributeValues) {
				for (String columnValue : attributeValues) {
					graphDataItems.add(new AttributePartitionController.GraphData(rowValue, columnValue));
				}
			}
			attributeUnimodalLinkSelector.initialize(graphDataItems);
			allUnimodalLinks = false;

		} else {
			// The internal-links selector is not reinitialized here. Any old items are ignored
			// because the getter returns null.
			allUnimodalLinks = true;
		}

		// Enable/disable the unimodal links tab if they are all being used.
		tabbedPane.setEnabledAt(Tab.INTERNAL_LINKS.ordinal(), !allUnimodalLinks);

		// Bimodal links use the selected attribute values.
		attributeBimodalLinkSelector.initialize(attributeValues);

		validate();
		repaint();
	}

	/**
	 * Handle when an action event occurs from the attribute value list selection.
	 */
	private void attributeValueSelected() {
		populateAttributeValueGraphs();
	}

	public List<String> getSelectedAttributeValues() {
		return attributeValueSelector.getSelectedItems();
	}

	public List<AttributePartitionController.GraphData> getSelectedUnimodalLinks() {
		return isAllUnimiodalLinks() ? null : attributeUnimodalLinkSelector.getSelectedItems();
	}

	public List<String> getSelectedBimodalLinks() {
		return attributeBimodalLinkSelector.getSelectedItems();
	}

	private boolean isAllUnimiodalLinks() {
		return allUnimodalLinks;
	}

	/**
	 * The same value and link checks as the page, without the nodeset check.
	 */
	public boolean validateControlState(JComponent jComponent) {
		if (getSelectedAttributeValues().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Please select at least one attribute value.",
					"No Attribute Value Selected", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A null unimodal link list means all internal links are used.
		if (getSelectedBimodalLinks().isEmpty() && getSelectedUnimodalLinks() != null && getSelectedUnimodalLinks().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Please select at least one attribute network.",
					"No Attribute Network Selected", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}
}
