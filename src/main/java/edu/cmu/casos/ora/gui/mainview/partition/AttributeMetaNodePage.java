/*
 * Builds one new meta-network in which the chosen values of an attribute become meta-nodes.
 * Opening the page fills the nodeset combo box. Choosing a nodeset reloads the attribute names,
 * and choosing an attribute asks AttributeMetaNodeValueTabbedPane to list that attribute's values
 * and the internal and external links between them. Each combo box's listener is detached while
 * the box is refilled, so filling it does not start a second reload. validateControlState rejects
 * incomplete selections, and apply hands every selection to AttributePartitionController, which
 * returns the new meta-network.
 */
package edu.cmu.casos.ora.gui.mainview.partition;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Page that creates a new meta-network with meta-nodes built from attribute values.
 *
 */
public class AttributeMetaNodePage extends MultiplePageCasosDialog.ApplyPage implements IAttributePartitionPage {

	/**
	 * Supplies the selected meta-matrix types for the nodeset list, and the nodesets that match a
	 * given nodeset id.
	 */
	private final AttributeValueDialog attributePartitionDialog;

	private JComboBox<Object> nodesetSelector;
	private JComboBox<Object> attributeSelector;

	private AttributeMetaNodeValueTabbedPane attributeValueTabbedPane;

	private JCheckBox createMetaNodes;
	private JComboBox<PropertyMetaGraph.EdgeMethod> metaNodeMethod;
	private JCheckBox createDomainGraphs;

	/**
	 * Kept in fields so that populateNodesets and populateAttributeNames can remove and re-add the
	 * same listener objects around each refill.
	 */
	private ActionListener nodesetSelectorActionListener;
	private ActionListener attributeSelectorActionListener;

	/**
	 * Constructor.
	 *
	 * @param attributePartitionDialog	The AttributeValueDialog.
	 */
	public AttributeMetaNodePage(AttributeValueDialog attributePartitionDialog) {
		this.attributePartitionDialog = attributePartitionDialog;
		setTitle("Meta-Nodes");
	}

	@Override
	public void release() {
		ComboBoxUtils.reset(attributeSelector);
		ComboBoxUtils.reset(nodesetSelector);
	}

	private void createControls() {

		// Create select nodeset, attribute and attribute values.
		nodesetSelector = new JComboBox<>();
		nodesetSelectorActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// A nodeset change cascades: the attribute names are reloaded, and
				// populateAttributeNames then reloads the attribute values as well.
				populateAttributeNames(getSelectedNodeset());
			}
		};

		attributeSelector = new JComboBox<>();
		attributeSelectorActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				populateAttributeValues();
			}
		};

		// Original attribute value graph data.
		attributeValueTabbedPane = new AttributeMetaNodeValueTabbedPane();
		attributeValueTabbedPane.createControls();

		// Create meta-nodes checkbox
		createMetaNodes = new JCheckBox("Create meta-nodes with link values", true);
		// Every EdgeMethod constant is offered, and ButtonTriggerEnable ties this combo box to the
		// createMetaNodes checkbox.
		metaNodeMethod = new JComboBox<>(PropertyMetaGraph.EdgeMethod.values());
		ButtonTriggerEnable.Create(createMetaNodes, metaNodeMethod);

		// Create graphs checkbox
		createDomainGraphs = new JCheckBox("Copy the input networks and links used",  true);
		createDomainGraphs.setToolTipText("<html>Click this to copy the networks and links from the input<br>meta-network that were used to create the meta-node networks.");
	}

	@Override
	protected JPanel createContentPanel() {
		// The controls must exist before the panels below add them.
		createControls();

		JPanel dialogPanel = new JPanel(new BorderLayout());

		// Page head - description label and nodeset/attribute selectors
		WindowUtils.VerticalBoxPanel headPanel = new WindowUtils.VerticalBoxPanel();
		headPanel.alignLeft("<html>This page creates a new meta-network that uses the attribute values to create meta-nodes.");
		headPanel.strut(10);

		WindowUtils.VerticalFormPanel attributeSelectionPanel = new WindowUtils.VerticalFormPanel(5,5,TableLayout.PREFERRED,TableLayout.FILL);
		attributeSelectionPanel.addRow("Nodeset:", nodesetSelector);
		attributeSelectionPanel.addRow("Attribute:", attributeSelector);

		headPanel.alignLeft(attributeSelectionPanel);
		headPanel.strut(10);
		dialogPanel.add(headPanel, BorderLayout.NORTH);

		// Attribute value and graph maps panel
		WindowUtils.VerticalBoxPanel graphDataPanel = new WindowUtils.VerticalBoxPanel();
		graphDataPanel.alignLeft("<html>Select the attribute values to use when creating meta-nodes, and also which links to create:");
		graphDataPanel.strut(5);
		graphDataPanel.alignLeft(attributeValueTabbedPane);

		dialogPanel.add(graphDataPanel, BorderLayout.CENTER);

		// Option checkbox panel.
		WindowUtils.VerticalBoxPanel buttonPanel = new WindowUtils.VerticalBoxPanel();
		buttonPanel.alignLeft(createDomainGraphs);
		buttonPanel.alignLeft(createMetaNodes, metaNodeMethod);

		dialogPanel.add(buttonPanel, BorderLayout.SOUTH);

		return dialogPanel;
	}

	@Override
	protected void pageOpened() {
		// The nodeset list is rebuilt from the dialog's current meta-matrix types each time the
		// page opens.
		populateNodesets();
	}

	private void populateNodesets() {
		// Get and populate the nodesets.
		nodesetSelector.removeActionListener(nodesetSelectorActionListener);

		// A nodeset change made while the box is being filled does not reach
		// populateAttributeNames, because that listener is detached at this point.
		Object[] choices = attributePartitionDialog.getSelectedMetaMatrixTypes().getNodesets().toArray();
		ComboBoxUtils.populate(nodesetSelector, ComboBoxUtils.createSelectItems(choices));

		nodesetSelector.addActionListener(nodesetSelectorActionListener);
	}

	private void populateAttributeNames(Nodeset nodeset) {
		attributeSelector.removeActionListener(attributeSelectorActionListener);

		// Stays null when no nodeset is chosen, so the attribute box gets only what
		// createSelectItems builds from null.
		Object[] choices = null;
		List<String> attributeValues = new ArrayList<>();
		if (nodeset != null) {
			// The dialog returns a list of nodesets for this id, and the attribute names are
			// gathered from all of them.
			List<Nodeset> nodesets = attributePartitionDialog.getMetaMatrixNodesets(nodeset.getId());
			choices = PropertyValueUtils.getCategoryPropertyNames(nodesets).toArray();
		}

		ComboBoxUtils.populate(attributeSelector, ComboBoxUtils.createSelectItems(choices));

		// The listener is re-attached before the explicit call below, so the value tabs are
		// refreshed even if filling the box fired no event.
		attributeSelector.addActionListener(attributeSelectorActionListener);
		populateAttributeValues();
	}

	/**
	 * Method called when the attribute name is selected - find the attribute values.
	 */
	private void populateAttributeValues() {
		// Clearing first means that with no nodeset or no attribute the tabs stay empty, and the
		// pane's all-internal-links flag goes back to false.
		attributeValueTabbedPane.clear();

		Nodeset nodeset = getSelectedNodeset();
		if (nodeset !=null &&
				getSelectedAttribute() != null) {
			List<Nodeset> nodesets = attributePartitionDialog.getMetaMatrixNodesets(nodeset.getId());
			attributeValueTabbedPane.populateAttributeValues(nodesets, getSelectedAttribute());
		}

		validate();
		repaint();

	}

	/**
	 * Get the selected nodeset
	 * @return	the selected nodeset or null
	 */
	private Nodeset getSelectedNodeset() {
		Object selectedNodeset = nodesetSelector.getSelectedItem();
		// The placeholder select item is compared by identity and mapped to null, so callers treat
		// it as nothing selected.
		return selectedNodeset == ComboBoxUtils.SELECT_ITEM ? null : (Nodeset) selectedNodeset;
	}

	/**
	 * Get the selected attribute.
	 * @return return the attribute name or null.
	 */
	private String getSelectedAttribute() {
		return attributeSelector.getSelectedItem() == ComboBoxUtils.SELECT_ITEM ? null :(String) attributeSelector.getSelectedItem();
	}

	/**
	 * Get the selected attribute values.
	 *
	 * @return	The selected values.
	 */
	private List<String> getSelectedAttributeValues() {
		return attributeValueTabbedPane.getSelectedAttributeValues();
	}

	private List<AttributePartitionController.GraphData> getSelectedUnimodalLinks() {
		return attributeValueTabbedPane.getSelectedUnimodalLinks();
	}

	private List<String> getSelectedBimodalLinks() {
		return attributeValueTabbedPane.getSelectedBimodalLinks();
	}

	private PropertyMetaGraph.EdgeMethod getSelectedMetaEdgeMethod() {
		// Null tells the controller to create no meta-node nodeset and no meta-graphs. With the
		// box checked, the chosen EdgeMethod is passed to PropertyMetaGraph.
		if (createMetaNodes.isSelected()) {
			return (PropertyMetaGraph.EdgeMethod) metaNodeMethod.getSelectedItem();
		}
		return null;
	}

	private boolean isCreateDomainGraphs() {
		return createDomainGraphs.isSelected();
	}

	@Override
	public boolean validateControlState(JComponent jComponent) {
		// The checks run in order and stop at the first failure, each showing one error dialog:
		// first the nodeset, then at least one value, then at least one link.
		if (getSelectedNodeset() == null) {
			JOptionPane.showMessageDialog(this, "Please select a nodeset.", "No Nodeset Selected",  JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (getSelectedAttributeValues().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Please select at least one attribute value.",
					"No Attribute Value Selected", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A null unimodal link list means all internal links are used.
		if (getSelectedBimodalLinks().isEmpty() && getSelectedUnimodalLinks() != null && getSelectedUnimodalLinks().isEmpty()) {
			// Reached only when no external link is checked and the internal-link tab lists pairs
			// but none of them is checked. With 100 or more selected values, for example 120, the
			// pane returns null for the internal links, so this check passes.
			JOptionPane.showMessageDialog(this, "Please select at least one attribute network.",
					"No Attribute Network Selected", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	@Override
	public List<MetaMatrix> apply(MetaMatrix metaMatrix) {

		// The result is empty when the controller returns null (no matching nodeset or property)
		// and when any exception is thrown. Otherwise it holds the single new meta-network.
		List<MetaMatrix> newMetaMatrices = new ArrayList<>();

		// Create the meta-node meta-matrix.
		MetaMatrix newMetaMatrix = null;
		try {
			// The cursor is cleared in finally, so it is restored even when the controller throws.
			BusyCursor.set(this);
			AttributePartitionController controller = new AttributePartitionController();
			// This needs a selected nodeset. validateControlState rejects the page without one,
			// and otherwise the exception lands in the catch below.
			newMetaMatrix = controller.createMetaNodeMetaMatrix(metaMatrix,
					getSelectedNodeset().getId(),
					getSelectedAttribute(),
					getSelectedAttributeValues(),
					getSelectedUnimodalLinks(),
					getSelectedBimodalLinks(),
					getSelectedMetaEdgeMethod(),
					isCreateDomainGraphs());

			if (newMetaMatrix != null) {
				newMetaMatrices.add(newMetaMatrix);
			}

		} catch (Exception e) {
			System.out.println(e);
			newMetaMatrices.clear();
		} finally {
			BusyCursor.clear(this);
		}

		return newMetaMatrices;
	}
}
