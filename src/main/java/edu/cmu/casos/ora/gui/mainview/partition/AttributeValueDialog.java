/*
 * Hosts the Attribute Value Tool, a dialog with two page lists: one for choosing meta-networks,
 * then one holding the meta-node and partition operation pages. The operation pages call back into
 * the dialog for the chosen meta-networks and for same-id nodesets across them. On Apply, the
 * dialog treats the current page as an IAttributePartitionPage and lets it validate its controls.
 * It then runs the page on each selected meta-network in turn and adds every returned meta-network
 * to the controller's dataset model. Static helpers offer a copy prompt and a factory that copies
 * a meta-network under a new id and registers the copy.
 */
package edu.cmu.casos.ora.gui.mainview.partition;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.SelectMetaMatrixPage;
import edu.cmu.casos.ora.gui.mainview.transform.TransformMetaMatrix;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AttributeValueDialog extends MultiplePagelistCasosDialog {
	private final SelectMetaMatrixPage selectMetaMatrixPage;
	private final AttributePartitionPage attributePartitionPage;
	private final AttributeMetaNodePage attributeMetaNodePage;

	public AttributeValueDialog(OraFrame oraFrame) {
		super(oraFrame, 2);
		this.setTitle("Attribute Value Tool");
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		selectMetaMatrixPage = new SelectMetaMatrixPage(oraFrame.getController());
		attributePartitionPage = new AttributePartitionPage(this);
		attributeMetaNodePage = new AttributeMetaNodePage(this);
		addPageList("Select Meta-Networks", "Select the meta-networks to manipulate.", selectMetaMatrixPage);
		addPageList("Attribute Value Operations", "Select the operations to run.", attributeMetaNodePage, attributePartitionPage);
	}

	public UnionMetaMatrix.MetaMatrixUnionTypes getSelectedMetaMatrixTypes() {
		return selectMetaMatrixPage.getSelectedMetaMatrixTypes();
	}

	public List<MetaMatrix> getSelectedMetaMatrixList() {
		return selectMetaMatrixPage.getSelectedMetaMatrixList();
	}

	/**
	 * Takes the nodeset with the given id from each selected meta-network and skips meta-networks
	 * that lack it, so the list can be shorter than the selection or empty.
	 */
	public List<Nodeset> getMetaMatrixNodesets(String nodesetId) {
		List<Nodeset> nodesetList = new ArrayList<>();
		for (MetaMatrix metaMatrix : this.getSelectedMetaMatrixList()) {
			Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
			if (nodeset != null) {
				nodesetList.add(nodeset);
			}
		}
		return nodesetList;
	}

	@Override
	protected void dialogOpened() {
		super.dialogOpened();
		// Refreshes the meta-network choices each time the dialog opens, after the superclass has
		// done its own opening work.
		selectMetaMatrixPage.populate();
	}

	/**
	 * Returns the JOptionPane choice: YES_OPTION, NO_OPTION, CANCEL_OPTION, or CLOSED_OPTION if
	 * the prompt is dismissed.
	 */
	public static int promptMakeCopy(Component component) {
		return JOptionPane.showConfirmDialog(component, "<html>Make a copy of each meta-network before transforming?", "Transform Options", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	public static TransformMetaMatrix.MetaMatrixFactory createTransformMetaMatrixFactory(final OraController oraController) {
		return new TransformMetaMatrix.MetaMatrixFactory() {
			@Override
			public MetaMatrix copyMetaMatrix(MetaMatrix oldMetaMatrix, String newId) {
				// Copies through the MetaMatrix copy constructor and renames the copy. It also
				// adds the copy to the dataset model before returning it, so the rest of the
				// application can see it.
				MetaMatrix metaMatrix = new MetaMatrix(oldMetaMatrix);
				metaMatrix.setId(newId);
				oraController.getDatasetModel().add(metaMatrix);
				return metaMatrix;
			}
		};
	}

	@Override
	protected void applyClicked() {
		// Any page that can be current when Apply is pressed must implement
		// IAttributePartitionPage, because the page is cast to it here.
		IAttributePartitionPage attributePartitionPage = (IAttributePartitionPage) getCurrentPage();
		if (!attributePartitionPage.validateControlState(this.dialogPane)) {
			return;
		}
		for (MetaMatrix metaMatrix : getSelectedMetaMatrixList()) {
			try {
				// The busy cursor is set and cleared once per meta-network. The finally block
				// restores it even if apply throws, and the exception then ends the loop over the
				// remaining meta-networks.
				BusyCursor.set(this);
				for (MetaMatrix newMetaMatrix : attributePartitionPage.apply(metaMatrix)) {
					this.getOraController().getDatasetModel().add(newMetaMatrix);
				}
			}
			finally {
				BusyCursor.clear(this);
			}
		}
	}

	@Override
	protected void closeClicked() {

	}

	@Override
	protected void setDefaultBounds() {
		this.setBounds(0, 0, 500, 600);
	}

	@Override
	public OraController getOraController() {
		return controller;
	}
}
