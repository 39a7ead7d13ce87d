/*
 * A wizard page that lets the user choose a nodeset attribute for partitioning, and then splits
 * meta-matrices by that choice. Its Swing components are built in lazyInitialize, so the other
 * methods that use them need that call to have happened first. updatePanel fills the chooser from
 * the dialog's single report meta-matrix. computePartitionMetaMatrices stores the split results
 * for later reading through the getter and the checkbox query.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.mainview.partition.AttributePartitionComponent;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TransformPartitionNodesPage extends PageListPanel.Page {
	private final GenerateReportsDialog dialog;
	private AttributePartitionComponent attributePartitionComponent;
	private JCheckBox returnMetaMatricesCheckBox;
	/**
	 * The list is final and is cleared in place rather than replaced. A list obtained from
	 * getPartitionMetaMatrices therefore sees later recomputes and clears.
	 */
	private final List<MetaMatrix> partitionMetaMatrices;

	public TransformPartitionNodesPage(GenerateReportsDialog dialog) {
		super("Partition Nodesets");
		this.dialog = dialog;
		partitionMetaMatrices = new ArrayList<MetaMatrix>();
	}

	/* (non-Javadoc)
	 * @see edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel.Page#lazyInitialize()
	 */
	@Override
	public void lazyInitialize() {
		// Building the components here instead of in the constructor means that compute,
		// updatePanel and isReturnPartitionMetaMatrices rely on this method having run.
		super.lazyInitialize();
		attributePartitionComponent = new AttributePartitionComponent();
		// Re-lays out and repaints the page whenever the partition component reports a change.
		attributePartitionComponent.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				update();
			}
		});
		returnMetaMatricesCheckBox = new JCheckBox("Add created partition meta matrices to the main interface");

		WindowUtils.VerticalBoxPanel center = new WindowUtils.VerticalBoxPanel();
		center.alignLeft(attributePartitionComponent);
		center.strut(10);
		center.alignLeft(returnMetaMatricesCheckBox);
		
		setLayout(new BorderLayout());
		add(center, BorderLayout.CENTER);
	}

	/* (non-Javadoc)
	 * @see edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel.Page#updatePanel()
	 */
	@Override
	public void updatePanel() {
		// The chooser is refreshed only when the dialog has exactly one meta-matrix with at least
		// one nodeset property name. With zero or several meta-matrices it keeps its previous
		// contents.
		int count = dialog.getReportMetaMatrixCount();
		if (count > 0) {
			MetaMatrix metaMatrix = dialog.getReportMetaMatrix();
			boolean hasProperties = (metaMatrix.getNodesetPropertyNames().isEmpty() ? false : true);

			if (count == 1 && hasProperties) {
				attributePartitionComponent.populateNodesets(metaMatrix.getNodesets());
				// Clears any earlier selection before nodesetSelected refreshes the component for
				// the new nodesets.
				attributePartitionComponent.deselectAll();
				attributePartitionComponent.nodesetSelected();
			}
		}
	}

	/* (non-Javadoc)
	 * @see edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel.Page#release()
	 */
	@Override
	public void release() {
		// Does nothing before lazyInitialize. Otherwise it resets the chooser and drops any
		// computed partitions.
		if (attributePartitionComponent != null) {
			attributePartitionComponent.reset();
			partitionMetaMatrices.clear();			
		}
	}

	/* (non-Javadoc)
	 * @see edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel.Page#validateUserInput()
	 */
	@Override
	public boolean validateUserInput() {
		return true;
	}

	private void update() {
		validate();
		repaint();
	}

	/**
	 * Clears earlier results, then appends each source's partitions in iteration order. An empty
	 * iterable leaves the list empty.
	 */
	public void computePartitionMetaMatrices(Iterable<MetaMatrix> sourceMetaMatrices) {
		partitionMetaMatrices.clear();
		for (MetaMatrix metaMatrix : sourceMetaMatrices) {
			partitionMetaMatrices.addAll(attributePartitionComponent.compute(metaMatrix));
		}
	}

	public List<MetaMatrix> getPartitionMetaMatrices() {
		return partitionMetaMatrices;
	}

	/**
	 * Reads the checkbox built in lazyInitialize, so the page must be initialized first.
	 */
	public boolean isReturnPartitionMetaMatrices() {
		return returnMetaMatricesCheckBox.isSelected();
	}
}
