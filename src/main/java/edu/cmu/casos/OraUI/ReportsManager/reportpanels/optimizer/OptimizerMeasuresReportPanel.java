/*
 * Builds the wizard page where the user marks measures to minimize or maximize, and chooses
 * whether their values are summed or multiplied. Each time the page is shown it reads the variable
 * graphs from the shared OptimizerModel. Only when that set has changed does it rebuild two tabs:
 * network-level measures with one choice per row, and node-level measures with separate mean and
 * standard-deviation choices. Two hashtables keyed by combo box link each choice combo to a partly
 * filled ObjectiveMeasure and to the combo that picks its input graph. On Next, every combo not
 * left at the placeholder becomes a completed ObjectiveMeasure in the model, along with the chosen
 * criterion.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer;

import edu.cmu.casos.OraUI.MatrixType;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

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

/**
 * This class creates and handles the edit panel for the objective measures of
 * the optimizer.
 * 
 */

public class OptimizerMeasuresReportPanel extends OptimizerPanel {

	/** Supported measure statistics */
	private static final String NODE_MEAN = "avg";
	/**
	 * The two node statistic names are also set as the node combo boxes' names, which is how
	 * getObjectiveMeasures tells them apart.
	 */
	private static final String NODE_SD = "stddev";
	private static final String GRAPH = "network";
	/** Optimization type */
	private static final String MAXIMIZE = "maximize";
	private static final String MINIMIZE = "minimize";
	/**
	 * The placeholder item that every choice combo starts on; a combo left here contributes no
	 * objective measure.
	 */
	private static final String NONE = "------";

	/**
	 * Maps each minimize/maximize combo to the ObjectiveMeasure it fills in; these same objects
	 * are completed and returned by getObjectiveMeasures.
	 */
	private Hashtable<JComboBox, OptimizerModel.ObjectiveMeasure> comboBoxTable = new Hashtable<JComboBox, OptimizerModel.ObjectiveMeasure>();
	/**
	 * Maps a choice combo to the combo listing candidate input graphs. Both node combos of a row
	 * map to one shared graph combo, and measures with fixed input types have no entry.
	 */
	private Hashtable<JComboBox, JComboBox> squareMatrixTable = new Hashtable<JComboBox, JComboBox>();
	/**
	 * Field initializers run after the superclass constructor returns, so the dialog and its
	 * controller must already be reachable at that point.
	 */
	private OraMeasuresModel oraMeasuresModel = getGenerateReportsDialog().getOraFrame().getController()
			.getOraMeasuresModel();


	/**
	 * The variable graphs the tabs were last built from; null until the first initialize, which
	 * forces the first build.
	 */
	private List<Graph> variableGraphs;
	private JTabbedPane    tabbedPane = new JTabbedPane();
    private CriterionControl criterionControl;

	public OptimizerMeasuresReportPanel(OldWizardMainPanel fatherDialog, Window frame, OptimizerModel model) {
		super(fatherDialog, frame, model);

        criterionControl = new CriterionControl();

        JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(WindowUtils.alignLeft("<html>Select the measures you would like to optimize. " +
                                           "The objective function is the sum or product of the measure values chosen. " +
                                           "Only measures that take as input at least one variable network are shown." +
                                           "<br><br>"),
                     BorderLayout.NORTH);
        topPanel.add(WindowUtils.alignLeft(tabbedPane), BorderLayout.CENTER);
        topPanel.add(WindowUtils.alignLeft(criterionControl), BorderLayout.SOUTH);

        getContentPanel().add(topPanel, BorderLayout.CENTER);
	}

    /**
     * Runs when the page is shown, so the tabs track variables chosen on earlier pages.
     */
    @Override
    public void onSetCurrentPanel() {

        List<Graph> variables = getOptimizerModel().getVariableGraphs();
        initialize(variables);
    }

    @Override
	public boolean onNextButtonClicked() {

        OptimizerModel model = getOptimizerModel();
        model.setObjectiveMeasures(getObjectiveMeasures());
        // Both values are written every time; returning true lets the page be left without any
        // measure selected.
        model.setOptimizationCriterion(getObjectiveCriterion());

		return true;
	}

    /**
     * A rebuild is needed when there is no stored list, the sizes differ, or any new graph is
     * missing from the stored list (checked with contains, so Graph equality decides). A list of
     * the same size whose every graph appears in the stored list counts as unchanged.
     */
    boolean mustInitialize(List<Graph> variableGraphs) {
        if (this.variableGraphs == null) {
            return true;
        }

        if (this.variableGraphs.size() != variableGraphs.size()) {
            return true;
        }
        for (Graph variableGraph : variableGraphs) {
            if (!this.variableGraphs.contains(variableGraph)) {
                return true;
            }
        }

        return false;
    }

	void initialize(List<Graph> variableGraphs) {
        // Skipping the rebuild when the graphs are unchanged keeps the user's earlier combo
        // choices when they revisit the page.
        if (mustInitialize(variableGraphs)) {

            // The list must be stored before building the tabs, because the filter and graph-combo
            // helpers read this.variableGraphs.
            this.variableGraphs = variableGraphs;

            tabbedPane.removeAll();
            // Both tables are cleared with the tabs so no entries point at combos from the old
            // tabs.
            comboBoxTable.clear();
            squareMatrixTable.clear();

            tabbedPane.addTab("Network measures", createGraphLevelComponent());
            tabbedPane.addTab("Node measures", createNodeLevelComponent());

        }
	}

    JComponent createGraphLevelComponent() {

        JPanel graphStatTab = new JPanel();
        graphStatTab.setLayout(new GridBagLayout());
        graphStatTab.setBorder(new EmptyBorder(3, 3, 3, 3));

        JScrollPane scrollPane = new JScrollPane(graphStatTab);
        // Scrolling by one arrow click moves as far as a block, so long measure lists scroll
        // faster.
        scrollPane.getVerticalScrollBar().setUnitIncrement(scrollPane.getVerticalScrollBar().getBlockIncrement());

        GridBagConstraints gridBag = new GridBagConstraints();
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.insets = new Insets(0, 2, 2, 2);


        // Only measures that can be computed on the report meta-network and that take some
        // variable graph as input get a row.
        for (OraMeasure measure : oraMeasuresModel.getGraphLevelMeasures()) {
            if ((canComputeMeasure(measure)) && (isVariableMeasure(measure)) ) {
                // gridy starts at GridBagConstraints.RELATIVE, which is -1, so the first row lands
                // at 0, the next at 1, and so on.
                gridBag.gridy++;

                // first column: combo box for selecting either no, maximize, or minimize
                gridBag.gridx = 0;

                JComboBox newMeasureCombo = getNewMeasureCombo();
                graphStatTab.add(newMeasureCombo, gridBag);

                // second column: measure label
                gridBag.gridx++;
                graphStatTab.add(new JLabel(measure.getFormattedName()), gridBag);

                // third column: combo box for selecting the matrix where to measure is computed
                gridBag.gridx++;
                // Square-input measures may only use square variable graphs, while unrestricted
                // ones may use any variable graph. Other measures get no graph combo, since their
                // input types fix the matrices.
                if (measure.isSquareInput()) {
                    JComboBox squareMatrixCombo = getSquareMatrixCombo();
                    graphStatTab.add(squareMatrixCombo, gridBag);
                    squareMatrixTable.put(newMeasureCombo, squareMatrixCombo);

                } else if (measure.isUnrestrictedInput()) {
                    JComboBox allMatricesCombo = getAllMatricesCombo();
                    graphStatTab.add(allMatricesCombo, gridBag);
                    squareMatrixTable.put(newMeasureCombo, allMatricesCombo);
                }

                OptimizerModel.ObjectiveMeasure objectiveMeasure = new OptimizerModel.ObjectiveMeasure();
                objectiveMeasure.measureId = measure.getId();
                // This GRAPH value is later replaced in getObjectiveMeasures: these combos are
                // given no name, so statisticToOptimize becomes "value" there.
                objectiveMeasure.statisticToOptimize = GRAPH;
                comboBoxTable.put(newMeasureCombo, objectiveMeasure);

            }

        }
        return scrollPane;
    }

    JComponent createNodeLevelComponent() {

        JPanel nodeStatTab = new JPanel();
        nodeStatTab.setLayout(new GridBagLayout());
        nodeStatTab.setBorder(new EmptyBorder(3, 3, 3, 3));

        JScrollPane scrollPane = new JScrollPane(nodeStatTab);
        scrollPane.getVerticalScrollBar().setUnitIncrement(scrollPane.getVerticalScrollBar().getBlockIncrement());

        GridBagConstraints gridBag = new GridBagConstraints();
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.insets = new Insets(0, 2, 2, 2);

        for (OraMeasure measure : oraMeasuresModel.getNodeLevelMeasures()) {
            if ((canComputeMeasure(measure) ) && (isVariableMeasure(measure))){

                // Each node row has four columns: mean choice, std dev choice, measure name, and
                // optional graph combo.
                gridBag.gridy++;

                JComboBox newMeasureCombo = getNewMeasureCombo();
                JComboBox newStdDevMeasureCombo = getNewMeasureCombo();

                // The combo names carry the statistic ("avg" or "stddev") into statisticToOptimize
                // when selections are collected.
                newMeasureCombo.setName(NODE_MEAN);
                newStdDevMeasureCombo.setName(NODE_SD);

                // first and second columns: combo boxes for the mean and the standard deviation
                gridBag.gridx = 0;
                nodeStatTab.add(new LabeledComponent("mean:", newMeasureCombo), gridBag);

                gridBag.gridx++;
                nodeStatTab.add(new LabeledComponent("std dev:", newStdDevMeasureCombo), gridBag);

                // third column: measure label
                gridBag.gridx++;
                nodeStatTab.add(new JLabel(measure.getFormattedName()), gridBag);

                // fourth column: combo box for selecting the matrix where to measure is computed
                gridBag.gridx++;
                if (measure.isSquareInput()) {
                    JComboBox squareMatrixCombo = getSquareMatrixCombo();
                    // Both statistics of a measure read their input graph from one shared combo,
                    // so they always use the same graph.
                    squareMatrixTable.put(newMeasureCombo, squareMatrixCombo);
                    squareMatrixTable.put(newStdDevMeasureCombo, squareMatrixCombo);
                    nodeStatTab.add(squareMatrixCombo, gridBag);

                } else if (measure.isUnrestrictedInput()) {
                    JComboBox allMatricesCombo = getAllMatricesCombo();
                    squareMatrixTable.put(newMeasureCombo, allMatricesCombo);
                    squareMatrixTable.put(newStdDevMeasureCombo, allMatricesCombo);
                    nodeStatTab.add(allMatricesCombo, gridBag);
                }

                OptimizerModel.ObjectiveMeasure meanMeasure = new OptimizerModel.ObjectiveMeasure();
                meanMeasure.measureId = measure.getId();
                // This preset optimizationType is overwritten by the selected combo item in
                // getObjectiveMeasures.
                meanMeasure.optimizationType = NODE_MEAN;
                comboBoxTable.put(newMeasureCombo, meanMeasure);

                OptimizerModel.ObjectiveMeasure stdDevMeasure = new OptimizerModel.ObjectiveMeasure();
                stdDevMeasure.measureId = measure.getId();
                stdDevMeasure.optimizationType = NODE_SD;
                comboBoxTable.put(newStdDevMeasureCombo, stdDevMeasure);

            }
        }
        return scrollPane;
    }

    private JComboBox getAllMatricesCombo() {
        JComboBox allMatricesCombo = new JComboBox();
        // Lists every variable graph id in list order; the list is empty when there are no
        // variable graphs.
        for (Graph graph : this.variableGraphs) {
            allMatricesCombo.addItem(graph.getId());
        }
        return allMatricesCombo;
    }

    private JComboBox getSquareMatrixCombo() {
        JComboBox squareMatrixCombo = new JComboBox();
        for (Graph graph : this.variableGraphs) {
            // Only square graphs are listed, so the combo can be empty when no variable graph is
            // square.
            if (graph.isSquare())
                squareMatrixCombo.addItem(graph.getId());
        }
        return squareMatrixCombo;
    }

    /**
     * True as soon as any variable graph is square; false for an empty list.
     */
    private boolean isSquareVariableGraph() {
        boolean retval = false;
        for (Graph graph : this.variableGraphs) {
            if (graph.isSquare()) {
                retval = true;
                break;
            }
        }
        return retval;
    }

    /**
     * Decides whether a measure takes at least one variable graph as input, which determines
     * whether it is worth listing.
     */
    private boolean isVariableMeasure(OraMeasure measure) {
        boolean retval = false;

        // check whether this measure depends at least on one variable matrix
        if (measure.isUnrestrictedInput()) {
            // Unrestricted-input measures count as variable even when the variable list is empty.
            retval = true;
        }
         else if (measure.isSquareInput()) {
            retval = isSquareVariableGraph();
        } else {
            // For fixed input types, one input type whose source and target node-class types match
            // a variable graph (ignoring case) is enough. The break leaves only the inner loop,
            // which does not change the result.
            for (MatrixType matrixType : measure.getInputMatrixTypes()) {
                String sourceType = matrixType.getSourceType();
                String targetType = matrixType.getTargetType();
                for (Graph graph : this.variableGraphs) {
                    if ( (graph.getSourceNodeClass().getType().equalsIgnoreCase(sourceType)) &&
                         (graph.getTargetNodeClass().getType().equalsIgnoreCase(targetType)) ) {
                        retval = true;
                        break;
                    }
                }
            }
        }
        return retval;
    }

	/**
	 * Checks whether the report meta-network has a graph for every input matrix type of the measure.
	 */
	boolean canComputeMeasure(OraMeasure measure) {
        MetaMatrix reportMetaMatrix = this.getGenerateReportsDialog().getReportMetaMatrix();
        boolean isUnrestrictedInput = measure.isUnrestrictedInput();
        boolean isSquareInput = measure.isSquareInput();
        // Square and unrestricted measures pass here without checking the meta-network; their
        // graph is chosen later from the variable graphs.
        if (isUnrestrictedInput)
            return true;

        if (isSquareInput)
            return true;

        // Each input matrix type needs some graph whose source and target node-class types match
        // it, ignoring case. The first type with no match returns false, and a measure listing no
        // input types returns true.
        for (MatrixType matrixType : measure.getInputMatrixTypes()) {
            String sourceType = matrixType.getSourceType();
            String targetType = matrixType.getTargetType();
            boolean found = false;
            for (Graph graph : reportMetaMatrix.getGraphList()) {
                if ( (graph.getSourceNodeClass().getType().equalsIgnoreCase(sourceType)) &&
                     (graph.getTargetNodeClass().getType().equalsIgnoreCase(targetType)) ) {
                    found = true;
                    break;
                }
            }
            if (!found)
                return false;
        }
        return true;
	}

	/**
	 * A new combo is built per use because a Swing component can sit in only one container; items
	 * appear as placeholder, minimize, maximize.
	 */
	JComboBox getNewMeasureCombo() {
		JComboBox newMeasureCombo = new JComboBox();

		newMeasureCombo.addItem(NONE);
		newMeasureCombo.addItem(MINIMIZE);
		newMeasureCombo.addItem(MAXIMIZE);

		return newMeasureCombo;
	}

    private OptimizerModel.OptimizationCriterion getObjectiveCriterion() {
        return criterionControl.getCriterion();
    }

    /**
     * Completes and returns the ObjectiveMeasure objects stored in comboBoxTable itself, not
     * copies, so a later call updates the same objects. Hashtable key order is unspecified, so the
     * list order need not match the row order.
     */
    private List<OptimizerModel.ObjectiveMeasure> getObjectiveMeasures() {
		List<OptimizerModel.ObjectiveMeasure> objectiveMeasures = new ArrayList<OptimizerModel.ObjectiveMeasure>();
        Set<JComboBox> comboBoxKeys = comboBoxTable.keySet();
        for (JComboBox currentCombo : comboBoxKeys) {
            // Items are only the three strings from getNewMeasureCombo, and a new combo starts on
            // its first item, so this is one of them.
            String optimizationType = (String) currentCombo.getSelectedItem();
            if (!optimizationType.equals(NONE)) {
                OptimizerModel.ObjectiveMeasure objectiveMeasure = comboBoxTable.get(currentCombo);
                objectiveMeasure.optimizationType = optimizationType;

                // Graph-level combos have no name and get "value"; node combos supply "avg" or
                // "stddev".
                if (currentCombo.getName() == null) {
                    objectiveMeasure.statisticToOptimize = "value";
                } else {
                    objectiveMeasure.statisticToOptimize = currentCombo.getName();
                }

                // set the input matrix of the measure
                JComboBox phCombo = squareMatrixTable.get(currentCombo);
                // Measures with fixed input types have no graph combo and keep inputGraphId null.
                // An empty graph combo selects null, which is also stored.
                if (phCombo != null) {
                    objectiveMeasure.inputGraphId = (String) phCombo.getSelectedItem();

                }
                objectiveMeasures.add(objectiveMeasure);
            }
        }
		
		return objectiveMeasures;
	}

    public class CriterionControl extends Box {

        private JRadioButton sumButton;
        private JRadioButton productButton;

        public CriterionControl() {
            super(BoxLayout.Y_AXIS);

            // Sum starts selected, and the group keeps exactly one button selected, so
            // getCriterion can test only sumButton.
            sumButton = new JRadioButton(OptimizerModel.OptimizationCriterion.Sum.getName(), true);
            sumButton.setToolTipText(OptimizerModel.OptimizationCriterion.Sum.getDescription());

            productButton = new JRadioButton(OptimizerModel.OptimizationCriterion.Product.getName());
            productButton.setToolTipText(OptimizerModel.OptimizationCriterion.Product.getDescription());

            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(sumButton);
            buttonGroup.add(productButton);

            add(Box.createVerticalStrut(5));
            add(WindowUtils.alignLeft("<html>Select how to combine measure values in the objective function:"));
            add(WindowUtils.alignLeft(sumButton));
            add(WindowUtils.alignLeft(productButton));
        }

        public OptimizerModel.OptimizationCriterion getCriterion() {
            return sumButton.isSelected() ? OptimizerModel.OptimizationCriterion.Sum
                                          : OptimizerModel.OptimizationCriterion.Product;
        }
    }

}
