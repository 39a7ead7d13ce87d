/*
 * Provides the optimizer wizard page for building the objective function: for every measure the
 * user can minimize or maximize its network value or its node mean and standard deviation. Each
 * time the page becomes current it rebuilds its two tabs, but only when the set of variable graphs
 * differs from the last build. Two hashtables join the widgets to the result: one maps each
 * minimize/maximize combo to the ObjectiveMeasure it fills in, and the other maps that combo to
 * the combo naming its input graph. On Next the non-empty choices become the model's objective
 * measures, alongside the sum-or-product criterion.
 */
package edu.cmu.casos.ora.gui.reports.panels.optimizer;

import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.configuration.MatrixType;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.reports.panels.optimizer.OptimizerModel.ObjectiveMeasure;
import edu.cmu.casos.ora.gui.reports.panels.optimizer.OptimizerModel.OptimizationCriterion;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

public class OptimizerMeasuresReportPanel extends OptimizerPanel 
{
	/**
	 * NODE_MEAN and NODE_SD are stored as combo names and later copied into statisticToOptimize.
	 */
	private static final String NODE_MEAN = "avg";
	private static final String NODE_SD = "stddev";
	private static final String GRAPH = "network";
	
	private static final String MAXIMIZE = "maximize";
	private static final String MINIMIZE = "minimize";
	private static final String NONE = "------";
	
	/**
	 * Each minimize/maximize combo is a key here, mapped to the ObjectiveMeasure that
	 * getObjectiveMeasures fills in and returns.
	 */
	private Hashtable<JComboBox, ObjectiveMeasure> comboBoxTable = new Hashtable<>();
	/**
	 * Maps an objective combo to the combo naming its input graph; on a node-level row the mean
	 * and standard deviation combos share one graph combo.
	 */
	private Hashtable<JComboBox, JComboBox> squareMatrixTable = new Hashtable<>();
	/**
	 * Field initializers run after the superclass constructor, so the wizard dialog is already
	 * available when this lookup runs.
	 */
	private OraMeasuresModel oraMeasuresModel = getGenerateReportsDialog().getOraFrame().getController().getOraMeasuresModel();
	/**
	 * Holds the graphs from the last build; while null, the first call to initialize always builds
	 * the tabs.
	 */
	private List<Graph> variableGraphs;
	private JTabbedPane tabbedPane = new JTabbedPane();
	private CriterionControl criterionControl = new CriterionControl();
	
	public OptimizerMeasuresReportPanel(OldWizardMainPanel generateReportsDialog, Window window, OptimizerModel reportGeneratorModel) 
	{
		super(generateReportsDialog, window, reportGeneratorModel);
		JPanel reportPanel = new JPanel(new BorderLayout());
		reportPanel.add(WindowUtils.alignLeft("<html>Select the measures you would like to optimize. The objective function is the sum or product of the measure values chosen. Only measures that take as input at least one variable network are shown.<br><br>"), BorderLayout.NORTH);
		reportPanel.add(WindowUtils.alignLeft(tabbedPane), BorderLayout.CENTER);
		reportPanel.add(WindowUtils.alignLeft(criterionControl), BorderLayout.SOUTH);
		getContentPanel().add(reportPanel, BorderLayout.CENTER);
	}


	@Override
	public void onSetCurrentPanel() {
		initialize(getOptimizerModel().getVariableGraphs());
	}
	
	@Override
	public boolean onNextButtonClicked() {
		getOptimizerModel().setObjectiveMeasures(getObjectiveMeasures());
		getOptimizerModel().setOptimizationCriterion(getObjectiveCriterion());
		return true;
	}
	
	/**
	 * Order is ignored: with [A,B] stored, [B,A] needs no rebuild, while [A,C] or a list of
	 * another size does.
	 */
	boolean mustInitialize(List<Graph> variableGraphs) 
	{
		if (this.variableGraphs == null) return true;
		if (this.variableGraphs.size() != variableGraphs.size()) return true;
		for (Graph variableGraph : variableGraphs) {
			if (!this.variableGraphs.contains(variableGraph))
				return true;
		}
		return false;
	}
	
	void initialize(List<Graph> variableGraphs) {
		if (mustInitialize(variableGraphs)) {
			// The new list must be stored before the tabs are built, because the graph combos are
			// filled from this field.
			this.variableGraphs = variableGraphs;
			tabbedPane.removeAll();
			// Clearing both tables keeps combos from the discarded tabs out of the next
			// getObjectiveMeasures call.
			comboBoxTable.clear();
			squareMatrixTable.clear();
			tabbedPane.addTab("Network measures", createGraphLevelComponent());
			tabbedPane.addTab("Node measures", createNodeLevelComponent());
		}
	}
	
	JComponent createGraphLevelComponent() {
		JPanel gridPanel = new JPanel();
		gridPanel.setLayout(new GridBagLayout());
		gridPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		JScrollPane scrollPane = new JScrollPane(gridPanel);
		// Each scroll-arrow or wheel step moves by a full block instead of the default unit step.
		scrollPane.getVerticalScrollBar().setUnitIncrement(scrollPane.getVerticalScrollBar().getBlockIncrement());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 2, 2, 2);
		
		List<OraMeasure> graphLevelMeasures = oraMeasuresModel.getGraphLevelMeasures();
		for (OraMeasure oraMeasure : graphLevelMeasures) {
			// A measure is listed only if it can be computed on the report meta-matrix and fits at
			// least one variable graph.
			if (canComputeMeasure(oraMeasure) && isVariableMeasure(oraMeasure)) {
				// gridy starts at GridBagConstraints.RELATIVE, which is -1, so the first listed
				// measure lands on row 0.
				gridBagConstraints.gridy ++;
				gridBagConstraints.gridx = 0;
				JComboBox measureComboBox = getNewMeasureCombo();
				gridPanel.add(measureComboBox, gridBagConstraints);
				
				gridBagConstraints.gridx = 1;
				gridPanel.add(new JLabel(oraMeasure.getFormattedName()), gridBagConstraints);
				
				JComboBox squareMatrixComboBox;
				gridBagConstraints.gridx = 2;
				
				// Square-input measures get a choice of square variable graphs, unrestricted ones
				// get every variable graph, and any other measure gets no graph combo or table
				// entry.
				if (oraMeasure.isSquareInput()) {
					squareMatrixComboBox = getSquareMatrixCombo();
					gridPanel.add(squareMatrixComboBox, gridBagConstraints);
					squareMatrixTable.put(measureComboBox, squareMatrixComboBox);
				}
				else {				
					if (oraMeasure.isUnrestrictedInput()) {
						squareMatrixComboBox = getAllMatricesCombo();
						gridPanel.add(squareMatrixComboBox, gridBagConstraints);
						squareMatrixTable.put(measureComboBox, squareMatrixComboBox);
					}
				}

				ObjectiveMeasure objectiveMeasure = new ObjectiveMeasure();
				objectiveMeasure.measureId = oraMeasure.getId();
				// getObjectiveMeasures later replaces this with "value", because graph-level
				// combos are left without a name.
				objectiveMeasure.statisticToOptimize = GRAPH;
				comboBoxTable.put(measureComboBox, objectiveMeasure);
			}
		}

		return scrollPane;
	}

	
	
	JComponent createNodeLevelComponent() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(new EmptyBorder(3, 3, 3, 3));
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.getVerticalScrollBar().setUnitIncrement(scrollPane.getVerticalScrollBar().getBlockIncrement());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 2, 2, 2);
		
		List<OraMeasure> nodeLevelMeasures = oraMeasuresModel.getNodeLevelMeasures();
		for (OraMeasure oraMeasure : nodeLevelMeasures) {
			if (canComputeMeasure(oraMeasure) && isVariableMeasure(oraMeasure)) {
				gridBagConstraints.gridy ++;
				JComboBox meanMeasureComboBox = getNewMeasureCombo();
				JComboBox stdMeasureComboBox = getNewMeasureCombo();
				// Naming the combos is what marks them as node-level: getObjectiveMeasures copies
				// the name into statisticToOptimize.
				meanMeasureComboBox.setName(NODE_MEAN);
				stdMeasureComboBox.setName(NODE_SD);

				gridBagConstraints.gridx = 0;
				panel.add(new LabeledComponent("mean:", meanMeasureComboBox), gridBagConstraints);
				gridBagConstraints.gridx = 1;
				panel.add(new LabeledComponent("std dev:", stdMeasureComboBox), gridBagConstraints);

				gridBagConstraints.gridx = 2;
				panel.add(new JLabel(oraMeasure.getFormattedName()), gridBagConstraints);

				
				gridBagConstraints.gridx = 3;
				JComboBox squareMatrixComboBox;
				if (oraMeasure.isSquareInput()) {
					squareMatrixComboBox = getSquareMatrixCombo();
					squareMatrixTable.put(meanMeasureComboBox, squareMatrixComboBox);
					squareMatrixTable.put(stdMeasureComboBox, squareMatrixComboBox);
					panel.add(squareMatrixComboBox, gridBagConstraints);
				}
				else {					
					if (oraMeasure.isUnrestrictedInput()) {
						squareMatrixComboBox = getAllMatricesCombo();
						squareMatrixTable.put(meanMeasureComboBox, squareMatrixComboBox);
						squareMatrixTable.put(stdMeasureComboBox, squareMatrixComboBox);
						panel.add(squareMatrixComboBox, gridBagConstraints);
					}
				}
				
				ObjectiveMeasure meanObjectiveMeasure = new ObjectiveMeasure();
				meanObjectiveMeasure.measureId = oraMeasure.getId();
				// getObjectiveMeasures overwrites this with the chosen minimize or maximize text,
				// and takes the statistic from the combo name instead.
				meanObjectiveMeasure.optimizationType = NODE_MEAN;
				comboBoxTable.put(meanMeasureComboBox, meanObjectiveMeasure);

				ObjectiveMeasure stdDevObjectiveMeasure = new ObjectiveMeasure();
				stdDevObjectiveMeasure.measureId = oraMeasure.getId();
				stdDevObjectiveMeasure.optimizationType = NODE_SD;
				comboBoxTable.put(stdMeasureComboBox, stdDevObjectiveMeasure);
			}
		}
		return scrollPane;	
	}

	/**
	 * Lists the ids of all variable graphs, in the order of the stored list.
	 */
	private JComboBox getAllMatricesCombo() {
		JComboBox matrixCombo = new JComboBox();
		for (Graph matrix : this.variableGraphs) {
			matrixCombo.addItem(matrix.getId());
		}
		return matrixCombo;
	}

	/**
	 * Square-input measures are only shown when isSquareVariableGraph finds a square graph, so for
	 * them this combo has at least one entry.
	 */
	private JComboBox getSquareMatrixCombo() {
		JComboBox squareMatrixCombo = new JComboBox();
		for (Graph matrix : this.variableGraphs) {
			if (matrix.isSquare()) {
				squareMatrixCombo.addItem(matrix.getId());
			}
		}
		return squareMatrixCombo;
	}

	private boolean isSquareVariableGraph() {
		for (Graph graph : this.variableGraphs) {
			if (graph.isSquare()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks to see if a measure is valid for the models current variable graph
	 * selections, 
	 * 
	 * @param measure Measure to check
	 * @return True if measure is valid
	 */
	
	private boolean isVariableMeasure(OraMeasure measure) {

		// measures that don't have any input type restrictions are valid
		if (measure.isUnrestrictedInput()) {
			return true;
		}
		
		// if the measure requires a square input and we have a square variable graph, it is valid, otherwise not
		if (measure.isSquareInput()) {
			return isSquareVariableGraph();
		}
		else {

			// Restricted, non-square measures are valid when some variable graph's source and
			// target nodeset types match one of the input matrix types, ignoring case, so "Agent"
			// matches "agent".
			for (MatrixType matrixType : measure.getInputMatrixTypes()) {
				String sourceType = matrixType.getSourceType();
				String targetType = matrixType.getTargetType();

				for (Graph variableGraph: this.variableGraphs) {
					if (variableGraph.getSourceNodeset().getType().equalsIgnoreCase(sourceType) &&
							variableGraph.getTargetNodeset().getType().equalsIgnoreCase(targetType)) {
						return true;
					}
				}
			}

			return false;
		}
	}

	boolean canComputeMeasure(OraMeasure measure) {
		// Measures that cannot run on the report's meta-matrix are left out of both tabs.
		return measure.canComputeMeasure(getGenerateReportsDialog().getReportMetaMatrix());
	}

		
	JComboBox getNewMeasureCombo() {
		JComboBox comboBox = new JComboBox();
		// NONE is added first, so it is the default selection and rows the user leaves alone are
		// skipped.
		comboBox.addItem(NONE);
		comboBox.addItem(MINIMIZE);
		comboBox.addItem(MAXIMIZE);
		return comboBox;
	}
	
	
	private OptimizationCriterion getObjectiveCriterion() {
		return criterionControl.getCriterion();
	}
	
	
	private List<ObjectiveMeasure> getObjectiveMeasures() {
		List<ObjectiveMeasure> objectiveMeasures = new ArrayList<>();
		// Hashtable key order is not defined, so the returned list need not follow the row order
		// on screen.
		for (JComboBox jComboBox : comboBoxTable.keySet()) {
			String selectedItem = (String)jComboBox.getSelectedItem();
			if (!selectedItem.equals(NONE)) {
				ObjectiveMeasure objectiveMeasure = comboBoxTable.get(jComboBox);
				// The stored ObjectiveMeasure is changed in place, so clicking Next again returns
				// the same objects with their current values.
				objectiveMeasure.optimizationType = selectedItem;
				// A null name means the combo belongs to a network-level row, and such rows
				// optimize the plain "value" statistic.
				if (jComboBox.getName() == null) {
					objectiveMeasure.statisticToOptimize = "value";
				}
				else {
					objectiveMeasure.statisticToOptimize = jComboBox.getName();
				}

				// for square or unrestricted graphs, get input graph and set id
				JComboBox squareMatrixCombo = squareMatrixTable.get(jComboBox);
				// Only rows whose measure is square-input or unrestricted have a graph combo, so
				// only those objectives get an input graph id.
				if (squareMatrixCombo != null) {
					objectiveMeasure.inputGraphId = (String)squareMatrixCombo.getSelectedItem();
				}

				objectiveMeasures.add(objectiveMeasure);
			}
		}
		return objectiveMeasures;
	}
	
	public class CriterionControl extends Box {
		/**
		 * Sum is selected by default.
		 */
		private JRadioButton sumRadioButton = new JRadioButton(OptimizationCriterion.Sum.getName(), true);
		private JRadioButton productRadioButton;

		public CriterionControl() {
			super(BoxLayout.Y_AXIS);
			sumRadioButton.setToolTipText(OptimizationCriterion.Sum.getDescription());
			productRadioButton = new JRadioButton(OptimizationCriterion.Product.getName());
			productRadioButton.setToolTipText(OptimizationCriterion.Product.getDescription());

			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(sumRadioButton);
			buttonGroup.add(productRadioButton);

			add(Box.createVerticalStrut(5));
			add(WindowUtils.alignLeft("<html>Select how to combine measure values in the objective function:"));
			add(WindowUtils.alignLeft(sumRadioButton));
			add(WindowUtils.alignLeft(productRadioButton));
		}

		public OptimizationCriterion getCriterion() {
			// Any state other than Sum being selected maps to the product criterion.
			return sumRadioButton.isSelected() ? OptimizationCriterion.Sum : OptimizationCriterion.Product;
		}
	}

}
