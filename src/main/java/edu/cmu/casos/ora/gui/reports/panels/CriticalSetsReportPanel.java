/*
 * Builds a report panel where the user picks a network, chooses between a fragmentation and a
 * reach style of critical set, and sets the set size, the iteration count and whether to add a
 * marked meta-network. updatePanel refills the network list from the graphs to analyze, keeping
 * only square ones, and then rebuilds the set-size spinner for the selected network. The combo's
 * listener does that same rebuild on each new selection, so the spinner's upper bound follows the
 * chosen network. The getters read the controls' current state for whatever runs the report.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Contains the parameters for the critical sets criterion set measure
 */
public class CriticalSetsReportPanel extends AbstractReportPanel implements ActionListener {
	private final String INSTRUCTIONS = "<html>Select a network and then the type of critical set of nodes to find."; 

	private JComboBox<Graph> graphSelector;
	private JRadioButton withinReachButton;
	private JRadioButton fragmentationButton;
	private LabeledSpinnerComponent criticalSetSizeSpinner;
	private LabeledSpinnerComponent iterationsSpinner;
	private JCheckBox returnCriticalSetNetwork;

	/**
	 * The controls must exist before layoutControls places them, so these two calls must stay in
	 * this order.
	 */
	public CriticalSetsReportPanel(OldWizardMainPanel wizard, GenerateReportsDialog dialog) {
		super(wizard, dialog);
		createControls();
		layoutControls();
	}

	@Override
	public void release() {
		// Resets the network combo through ComboBoxUtils after the base class has done its own
		// release.
		super.release();
		ComboBoxUtils.reset(graphSelector);
	}

	private void createControls() {
		this.graphSelector = new JComboBox<Graph>();
		// Each change of network rebuilds the set-size spinner, so its maximum matches the new
		// network's source node count.
		graphSelector.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateCriticalSetSizeSpinner();
			}
		});
		
		// Fragmentation starts selected, and both buttons share one group, so selecting either
		// clears the other and isDiffusion and isFragmentation are never true together.
		this.fragmentationButton = new JRadioButton("A set whose removal would most fragment the network", true);
		this.withinReachButton = new JRadioButton("A set that most reaches other nodes in the network");

		ButtonGroup group = new ButtonGroup();
		group.add(withinReachButton);
		group.add(fragmentationButton);

		this.criticalSetSizeSpinner = new LabeledSpinnerComponent("Size of the critical set to find:");
		this.iterationsSpinner = new LabeledSpinnerComponent("Number of algorithm iterations:");
		// Iterations start at 100 and range from 1 to 100000, stepping by 100.
		iterationsSpinner.setModel(new SpinnerNumberModel(100, 1, 100000, 100));

		returnCriticalSetNetwork = new JCheckBox(
			"<html>Add a meta-network where the critical set nodes have the attribute 'critical_set'" 
			+ " set to value 'true'",
			true
		);
	}

	private void layoutControls() {
		Box mainPanel = new Box(BoxLayout.Y_AXIS);
		mainPanel.add(WindowUtils.alignLeft(INSTRUCTIONS));
		mainPanel.add(Box.createVerticalStrut(15));
		mainPanel.add(WindowUtils.alignLeft(new LabeledComponent("Select a network:", graphSelector)));
		mainPanel.add(Box.createVerticalStrut(15));
		mainPanel.add(WindowUtils.alignLeft("<html>Select the type of critical set of nodes to find:"));
		Box typePanel = Box.createVerticalBox();
		typePanel.add(WindowUtils.alignLeft(fragmentationButton));
		typePanel.add(Box.createVerticalStrut(5));
		typePanel.add(WindowUtils.alignLeft(withinReachButton));
		typePanel.setBorder(new EmptyBorder(10, 20, 0, 0));
		mainPanel.add(WindowUtils.alignLeft(typePanel));
		mainPanel.add(Box.createVerticalStrut(20));
		mainPanel.add(WindowUtils.alignLeft("<html>Select the parameters:"));
		Box parametersPanel = Box.createVerticalBox();
		parametersPanel.add(WindowUtils.alignLeft(criticalSetSizeSpinner));
		parametersPanel.add(Box.createVerticalStrut(5));
		parametersPanel.add(WindowUtils.alignLeft(iterationsSpinner));
		parametersPanel.setBorder(new EmptyBorder(10, 20, 0, 0));
		mainPanel.add(WindowUtils.alignLeft(parametersPanel));
		mainPanel.add(Box.createVerticalStrut(15));
		mainPanel.add(WindowUtils.alignLeft(returnCriticalSetNetwork));

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(mainPanel, BorderLayout.NORTH);

		getContentPanel().add(WindowUtils.alignLeft(panel), BorderLayout.CENTER);
	}

	@Override
	public void updatePanel() {
		super.updatePanel();
		
		List<Graph> squareGraphs = new ArrayList<Graph>();
		// Graphs for which isSquare is false are skipped; if none qualify, the combo is left empty
		// and the set-size spinner keeps its previous model.
		for (Graph graph : super.getGraphsToAnalyze()) {
			if (graph.isSquare()) {
				squareGraphs.add(graph);
			}
		}
		
		ComboBoxUtils.populate(graphSelector, squareGraphs);
		
		// Recomputes the spinner bounds for whichever graph the refilled combo now selects.
		updateCriticalSetSizeSpinner();
	}

	private void updateCriticalSetSizeSpinner() {
		Graph graph = getSelectedGraph();
		// With no selection or an empty source node set, the spinner keeps its previous model. For
		// example, 10 source nodes give a start of 3 and a range of 1 to 10, while 2 source nodes
		// give a start of 2 and a range of 1 to 2, so the start value never exceeds the maximum.
		if (graph != null && graph.getSourceNodeset().getSize() > 0) {
			int size = graph.getSourceNodeset().getSize();
			int initialValue = Math.min(3, size);
			criticalSetSizeSpinner.setModel(new SpinnerNumberModel(initialValue, 1, size, 1));
		}
	}

	public Graph getSelectedGraph() {
		return (Graph) graphSelector.getSelectedItem();
	}

	/**
	 * Reports the state of the button for a set that most reaches other nodes.
	 */
	public boolean isDiffusion() {
		return withinReachButton.isSelected();
	}

	public boolean isFragmentation() {
		return fragmentationButton.isSelected();
	}

	public int getCriticalSetSize() {
		return criticalSetSizeSpinner.getValue();
	}

	public int getIterations() {
		return iterationsSpinner.getValue();
	}

	/**
	 * Returns whether the meta-network checkbox, which marks critical set nodes with the
	 * critical_set attribute, is ticked; it starts ticked.
	 */
	public boolean getReturnNetworkCriticalSetRemoved() {
		return returnCriticalSetNetwork.isSelected();
	}

}
