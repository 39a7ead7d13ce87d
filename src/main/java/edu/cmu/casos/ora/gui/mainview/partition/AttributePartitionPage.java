/*
 * Provides the "Partition" page of the attribute value dialog, which splits a meta-network into
 * several meta-networks by the values of a category attribute. Each time the page opens, it fills
 * its partition component with the nodesets of the meta-networks chosen on the dialog's selection
 * page. The component asks back, through an anonymous subclass, for attribute names and values,
 * and these are gathered from every selected meta-network's copy of the chosen nodesets. The
 * dialog calls validateControlState before apply, and apply passes each meta-network to the
 * component's compute.
 */
package edu.cmu.casos.ora.gui.mainview.partition;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AttributePartitionPage extends MultiplePageCasosDialog.ApplyPage implements IAttributePartitionPage {
	/**
	 * Owning dialog; it supplies the selected meta-networks and looks up their nodesets by id.
	 */
	private final AttributeValueDialog attributePartitionDialog;
	/**
	 * Created in createContentPanel, so it stays null until the content panel exists.
	 */
	private AttributePartitionComponent attributePartitionComponent;

	public AttributePartitionPage(AttributeValueDialog attributePartitionDialog) {
		this.setTitle("Partition");
		this.attributePartitionDialog = attributePartitionDialog;
	}

	@Override
	public void release() {
		// Guards against release running before the content panel was ever built.
		if (attributePartitionComponent != null) {
			attributePartitionComponent.reset();
		}
	}

	@Override
	protected JPanel createContentPanel() {
		JPanel contentPanel = new JPanel(new BorderLayout());
		WindowUtils.VerticalBoxPanel descriptionPanel = new WindowUtils.VerticalBoxPanel();

		descriptionPanel.alignLeft("<html>This page splits a meta-network into new meta-networks based on attribute values.");
		descriptionPanel.strut(10);
		contentPanel.add(descriptionPanel, BorderLayout.NORTH);

		attributePartitionComponent = new AttributePartitionComponent() {
			// Maps each selected nodeset to the same-id nodeset in every selected meta-network, so
			// names and values come from all of them. For example, two meta-networks that both
			// hold a nodeset with the selected id give two entries for one selection.
			List<Nodeset> getAllNodesets(List<Nodeset> selectedNodesets) {
				List<Nodeset> allNodesets = new ArrayList<>();
				for (Nodeset nodeset : selectedNodesets) {
					allNodesets.addAll(attributePartitionDialog.getMetaMatrixNodesets(nodeset.getId()));
				}
				return allNodesets;
			}

			@Override
			protected List<String> getAttributeNames(List<Nodeset> selectedNodesets) {

				return PropertyValueUtils.getCategoryPropertyNames(getAllNodesets(selectedNodesets));
			}

			@Override
			protected List<String> getAttributeValues(List<Nodeset> selectedNodesets, String selectedAttributeName) {
				return PropertyValueUtils.getPropertyValues(getAllNodesets(selectedNodesets), selectedAttributeName);
			}
		};
		contentPanel.add(attributePartitionComponent, BorderLayout.NORTH);
		return contentPanel;
	}

	@Override
	protected void pageOpened() {
		// Repopulates on every opening so that a changed meta-network selection on the earlier
		// page takes effect; nodesetSelected then refreshes the lists that depend on the nodeset.
		attributePartitionComponent.populateNodesets(attributePartitionDialog.getSelectedMetaMatrixTypes().getNodesets());
		attributePartitionComponent.nodesetSelected();
	}

	@Override
	public boolean validateControlState(JComponent parent) {
		// Checks run in the order nodeset, attribute name, values. The first failure shows its
		// error and returns, so at most one message appears.
		if (attributePartitionComponent.getSelectedNodesetIds().isEmpty()) {
			JOptionPane.showMessageDialog(parent, "Please select a nodeset.", "No Nodeset Selected", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (attributePartitionComponent.getSelectedAttributeName().length() == 0) {
			JOptionPane.showMessageDialog(parent, "Please select an attribute name.", "No Attribute Name Selected", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (attributePartitionComponent.getSelectedAttributeValues().isEmpty()) {
			JOptionPane.showMessageDialog(parent, "Please select one or more attribute value.", "No Attribute Values Selected", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	@Override
	public List<MetaMatrix> apply(MetaMatrix metaMatrix) {
		// The dialog, not this page, adds the returned meta-networks to the dataset.
		return attributePartitionComponent.compute(metaMatrix);
	}
}
