/*
 * Report page for splitting meta-matrices into partitions by a node attribute. It holds an
 * AttributePartitionComponent and a checkbox asking whether the created meta-matrices go to the
 * main interface. onMetaMatrixSelection prepares the component from the dialog's report
 * meta-matrix. computePartitionMetaMatrices then runs it over a group of meta-matrices and stores
 * the results, which getPartitionMetaMatrices hands back.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.Updatable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.AttributePartitionComponent;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class TransformPartitionEntitiesPanel extends AbstractReportPanel implements Updatable{

	private AttributePartitionComponent attributePartitionComponent;
	private JCheckBox returnMetaMatricesCheckBox;
	private final List<MetaMatrix> partitionMetaMatrices = new ArrayList<MetaMatrix>();

	public TransformPartitionEntitiesPanel(OldWizardMainPanel mainPanel, GenerateReportsDialog dialog) {
		super(mainPanel, dialog);
		initUI();
	}
	
	public void onMetaMatrixSelection() {
		IMetaMatrixSeries metaMatrixSeries = getGenerateReportsDialog().getReportMetaMatrixSeries();
		int count = metaMatrixSeries.size();
		// The component is refreshed only for a single meta-matrix that has nodeset properties;
		// with none or several it keeps whatever it held before.
		if (count > 0) {
			MetaMatrix metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
			boolean enableAttributeAnalysis = !metaMatrix.getNodesetPropertyNames().isEmpty();
			if ((count == 1) && enableAttributeAnalysis) {
				attributePartitionComponent.populateNodesets(metaMatrix);
				attributePartitionComponent.deselectAll();
				attributePartitionComponent.nodesetSelected();
			}
		}
	}

	private void initUI() {
		Box centerBox = new Box(BoxLayout.Y_AXIS);
		
		attributePartitionComponent = new AttributePartitionComponent(this);
		centerBox.add(WindowUtils.alignLeft(attributePartitionComponent));
		centerBox.add(Box.createVerticalStrut(10));
		
		returnMetaMatricesCheckBox = new JCheckBox("Add created partition meta matrices to the main interface");
		centerBox.add(WindowUtils.alignLeft(returnMetaMatricesCheckBox));
		
		JPanel mainPanel = getContentPanel();
		mainPanel.add(centerBox, BorderLayout.CENTER);
	}
	
	protected boolean validateUserInput() {
		return true;
	}
	
	public void update() {
		validate();
		repaint();
	}

	public void computePartitionMetaMatrices(Iterable<MetaMatrix> metaMatrices) {
		// Earlier results are cleared first, then each input's partitions are appended in input
		// order; two inputs giving 3 and 2 partitions leave 5 entries.
		partitionMetaMatrices.clear();
		for (MetaMatrix metaMatrix : metaMatrices) {
			partitionMetaMatrices.addAll(attributePartitionComponent.compute(metaMatrix));
		}
	}

	/**
	 * Returns the stored list itself, which the next computePartitionMetaMatrices call clears and
	 * refills.
	 */
	public List<MetaMatrix> getPartitionMetaMatrices() {
		return partitionMetaMatrices;
	}
	
	public boolean isReturnPartitionMetaMatrices() {
		return returnMetaMatricesCheckBox.isSelected();
	}
}
