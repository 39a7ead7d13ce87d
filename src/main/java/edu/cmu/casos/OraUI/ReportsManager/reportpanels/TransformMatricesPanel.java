/*
 * Report page with tabs for general transformations and, when it applies, attribute partitioning
 * of a meta-network. onMetaMatrixSelection rebuilds the tabs from the selection in the main
 * window's meta-matrix selector. It enables transform options by how many meta-matrices are
 * selected and remembers the first selected one in selectedOrg. computeMetaMatrices later splits
 * that remembered meta-matrix through the AttributePartitionComponent, and getAddMatrices reports
 * whether the results should be added to the main interface.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.Updatable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.AttributePartitionComponent;
import edu.cmu.casos.Utils.controls.TransformParametersControl;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

public class TransformMatricesPanel extends AbstractReportPanel implements Updatable {

	private TransformParametersControl transformParametersControl;
	/**
	 * Main application panel. Its meta-matrix selector, not the report dialog's series, sets this
	 * page's selection count.
	 */
	private final MainPanel mainPanel;
	private AttributePartitionComponent attributePartitionComponent;
	private MetaMatrix selectedOrg;
	private JCheckBox addMatricesCheckBox;
	private JTabbedPane tabPane;
	private JPanel attributeAnalysisPanel;
	private JPanel generalTransformationsPanel;

	public TransformMatricesPanel(OldWizardMainPanel mainPanel, GenerateReportsDialog dialog, MainPanel oraMainPanel) {
		super(mainPanel, dialog);
		this.mainPanel = oraMainPanel;
		initUI();
	}

	public void onMetaMatrixSelection() {
		// All tabs are removed and the general tab is added back on each call, so the attribute
		// tab appears only while the current selection qualifies.
		tabPane.removeAll();
		tabPane.addTab("General Transformations", generalTransformationsPanel);

		// Conform is enabled only with two or more selected, and partition matrices only with
		// exactly one; three selected gives conform on and partitioning off.
		int count = mainPanel.metaMatrixSelector.getSelectedItems().size();
		TransformParameters enabled = new TransformParameters(true); // all enabled
		enabled.conform = (count > 1);
		enabled.createPartitionMatrices = (count == 1);
		transformParametersControl.setEnabled(enabled);

		// Uses the first selected DynamicMetaNetwork. An empty selection
		// leaves only the general tab.
		if (count == 0) {
			return;
		}
		selectedOrg = mainPanel.metaMatrixSelector.getSelectedItems().get(0).getMetaMatrix();
		// Attribute analysis needs at least one nodeset property on the first selected
		// meta-matrix.
		boolean enableAttributeAnalysis = !selectedOrg.getNodesetPropertyNames().isEmpty();

		if ((count == 1) && enableAttributeAnalysis) {
			tabPane.addTab("Attribute Analysis", attributeAnalysisPanel);
			// The transform control and the component's node classes are both filled from the same
			// meta-matrix before its choices are cleared and nodesetSelected runs.
			transformParametersControl.populate(selectedOrg);
			attributePartitionComponent.populateNodesets(selectedOrg);
			attributePartitionComponent.deselectAll();
			attributePartitionComponent.nodesetSelected();
		}
	}

	public TransformParameters getTransformParameters() {
		return transformParametersControl.getParameters();
	}

	public TransformParametersControl getTransformControl() {
		return transformParametersControl;
	}

	private void initUI() {
		tabPane = new JTabbedPane();
		tabPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		attributeAnalysisPanel = new JPanel();
		attributeAnalysisPanel.setLayout(new BorderLayout());
		attributeAnalysisPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		generalTransformationsPanel = new JPanel();
		generalTransformationsPanel.setLayout(new BorderLayout());
		generalTransformationsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		attributePartitionComponent = new AttributePartitionComponent(this);
		attributeAnalysisPanel.add(WindowUtils.alignLeft(attributePartitionComponent), BorderLayout.CENTER);

		addMatricesCheckBox = new JCheckBox("Add created partition meta-networks to the main interface");
		addMatricesCheckBox.setSelected(false);
		attributeAnalysisPanel.add(WindowUtils.alignLeft(addMatricesCheckBox), BorderLayout.SOUTH);

		// These flags are passed to the control; unlike the general page, this set also includes
		// createPartitionMatrices.
		TransformParameters values = new TransformParameters(false); // all disabled
		values.binarize = true;
		values.filterEdges = true;
		values.conform = true;
		values.createPartitionMatrices = true;
		values.createUnionMatrices = true;
		values.symmetrize = true;
		values.removeIsolates = true;
		values.removePendants = true;
		transformParametersControl = new TransformParametersControl(values);
		
		generalTransformationsPanel.add(WindowUtils.alignLeft(transformParametersControl));

		setLayout(new BorderLayout());

		getContentPanel().add(tabPane, BorderLayout.CENTER);
		// The wizard's next button only reaches finishClicked, which writes a trace line.
		getNextButton().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				finishClicked();
				
			}
		});
	}

	protected void finishClicked() {
		trace.out("finish button clicked");
		
	}

	protected boolean validateUserInput() {
		return true;
	}

	public void update() {
		validate();
		repaint();
	}
	
	/**
	 * Partitions selectedOrg, the meta-matrix kept by the last onMetaMatrixSelection call that had
	 * a selection; it is null until such a call.
	 */
	public List<MetaMatrix> computeMetaMatrices() {
		return attributePartitionComponent.compute(selectedOrg);
	}

	public boolean getAddMatrices() {
		return addMatricesCheckBox.isSelected();
	}

}
