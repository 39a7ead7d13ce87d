/*
 * Builds the report-wizard page for a QAP (Quadratic Assignment Procedure) analysis, with one
 * dependent network, one or more independent networks, a set of algorithm checkboxes and the seed
 * and permutation settings. The panel first builds its three child controls and then lays them
 * out. When the dialog's meta-network series changes, onMetaMatrixSelection refills the network
 * selectors and recomputes which algorithms are allowed and whether Next is enabled. The report
 * generator reads the user's choices back through the public getters.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.GraphSelectorComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.MetaMatrixAndSingleGraphSelector;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.metamatrix.AbstractMetaMatrixSeries;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Owns the three child controls and keeps the Next button in step with the current network and
 * algorithm selection.
 */
public class QapReportPanel extends AbstractReportPanel implements ActionListener {

	public  InputGraphsControl inputGraphsControl;
	public  ParametersControl parametersControl;
	public AlgorithmControl algorithmControl;


	public QapReportPanel(OldWizardMainPanel oldWizardMainPanel, GenerateReportsDialog generateReportsDialog) {
		super(oldWizardMainPanel, generateReportsDialog);
		createControls();
		layoutControls();
	}

	/**
	 * The controls must exist before layoutControls runs, because the layout adds and borders
	 * these fields.
	 */
	void createControls() {
		inputGraphsControl= new InputGraphsControl();
		algorithmControl = new AlgorithmControl();
		parametersControl = new ParametersControl();
	}

	void layoutControls() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		Box box = Box.createVerticalBox();
		box.add(WindowUtils.alignLeft("<html>Select the unimodal networks for the analysis. The independent networks are taken from each meta-network."));
		box.add(Box.createVerticalStrut(LINESPACE));
		box.add(WindowUtils.alignLeft(inputGraphsControl));
		box.add(Box.createVerticalStrut(LINESPACE));
		box.add(WindowUtils.alignLeft("<html><b>Select the algorithms to run:"));
		box.add(Box.createVerticalStrut(5));
		// A single EmptyBorder instance is shared by the algorithm and parameter controls, so both
		// are indented by the same 20 pixels on the left.
		EmptyBorder indentBorder = new EmptyBorder(0, 20, 0, 0);
		algorithmControl.setBorder(indentBorder);
		box.add(WindowUtils.alignLeft(algorithmControl));
		box.add(Box.createVerticalStrut(LINESPACE));
		box.add(WindowUtils.alignLeft("<html><b>Set the algorithm parameters:"));
		box.add(Box.createVerticalStrut(5));
		parametersControl.setBorder(indentBorder);
		box.add(WindowUtils.wrapLeft(parametersControl));
		panel.add(box, BorderLayout.CENTER);
		getContentPanel().add(panel, BorderLayout.CENTER);
	}

	/**
	 * Dekker regression is allowed only when the number of independent graphs times the number of
	 * meta-networks is at least 2. For example, 1 graph over 2 meta-networks gives 2 and enables
	 * it, while 1 graph over 1 meta-network gives 1 and disables it. Next is enabled only when at
	 * least one independent graph is selected and at least one algorithm is both checked and
	 * enabled.
	 */
	public void updateAlgorithmChoices() {
		int numReportNetworks = getGenerateReportsDialog().getReportMetaMatrixSeries().size();
		algorithmControl.setsEnabledDekker(inputGraphsControl.getSelectedIndependentGraphs().size() * numReportNetworks >= 2);
		boolean nextEnabled = inputGraphsControl.getSelectedIndependentGraphs().size() > 0 && (algorithmControl.isCorrelation() || algorithmControl.isYPermutation() || algorithmControl.isDekker());
		getNextButton().setEnabled(nextEnabled);
	}

	@Override
	public void onMetaMatrixSelection() {
		AbstractMetaMatrixSeries inputMetaMatrixSeries = getGenerateReportsDialog().getReportMetaMatrixSeries();
		// An empty series makes the iterator().next() call in populateDependent throw, and the
		// exception is printed here rather than passed on.
		try {
			inputGraphsControl.initialize(inputMetaMatrixSeries);
			updateAlgorithmChoices();
			validate();
			repaint();
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}


	public Graph getDependentMatrix() {
		return inputGraphsControl.getSelectedDependentGraph();
	}

	public List<Graph> getIndependentMatrices() {
		return inputGraphsControl.getSelectedIndependentGraphs();
	}
	/**
	 * Parses the free text of the seed field, so any non-numeric text throws
	 * NumberFormatException.
	 */
	public double getRandomSeed() {
		return Double.valueOf(parametersControl.randomSeedField.getText());
	}

	/**
	 * Reads the spinner model's value as text and parses it, which gives an int between 1 and
	 * 500000.
	 */
	public int getNumberOfPermutations() {
		return Integer.parseInt(parametersControl.numberOfPermutationsField.getModel().getValue().toString());
	}

	public boolean getCorrelation() {
		return algorithmControl.isCorrelation();
	}

	public boolean getDekker() {
		return algorithmControl.isDekker();
	}

	public boolean getYPermutation() {
		return algorithmControl.isYPermutation();
	}


	/**
	 * Pairs a meta-network-and-graph selector for the dependent network with a multi-select list
	 * of independent graphs. The list of independent graphs is rebuilt whenever the dependent
	 * graph changes.
	 */
	public class InputGraphsControl extends JPanel implements ActionListener {
		MetaMatrixAndSingleGraphSelector dependentControl;
		GraphSelectorComponent independentControl;

		public InputGraphsControl() {
			setLayout(new BorderLayout());

			dependentControl = new MetaMatrixAndSingleGraphSelector();
			dependentControl.getGraphControl().addActionListener(this);
			dependentControl.getMetaMatrixControl().addActionListener(this);
			independentControl = new GraphSelectorComponent(BorderLayout.EAST);
			// Changes to the independent selection feed straight back into the outer panel's Next
			// and Dekker state.
			independentControl.addSelectionListener(new ItemSelector.SelectionListener() {
				public void selectionChanged(Object newSelection) {
					updateAlgorithmChoices();
				}});

			// Dependent Meta-Network and Network:
			Box box = Box.createVerticalBox();
			box.add(WindowUtils.alignLeft("<html><b>Dependent network:"));
			box.add(Box.createVerticalStrut(5));
			dependentControl.setBorder(new EmptyBorder(0, 20, 0, 0));
			box.add(WindowUtils.wrapLeft(dependentControl));
			this.add(WindowUtils.alignLeft(box), BorderLayout.NORTH);       // dependent

			// Independent networks:
			Box box1 = Box.createVerticalBox();
			box1.add(Box.createVerticalStrut(10));
			box1.add(WindowUtils.alignLeft("<html><b>Independent network(s):"));
			box1.add(Box.createVerticalStrut(5));
			independentControl.setBorder(new EmptyBorder(0, 20, 0, 0));
			box1.add(WindowUtils.alignLeft(independentControl));
			this.add(WindowUtils.alignLeft(box1), BorderLayout.CENTER);    // independents
		}

		public Graph getSelectedDependentGraph() {
			return dependentControl.getSelectedGraph();
		}

		/**
		 * The dependent selector must be filled first, because populateIndependent derives its
		 * candidate graphs from the selected dependent graph.
		 */
		public void initialize(Iterable<MetaMatrix>networks) {
			populateDependent(networks);
			populateIndependent();
		}

		/**
		 * The listeners are detached while the selector is repopulated and its first meta-network
		 * is selected, so these programmatic changes do not fire actionPerformed. They are
		 * reattached afterwards, and initialize then refreshes the independent list explicitly.
		 */
		private void populateDependent(Iterable<MetaMatrix> networks) {
			dependentControl.getMetaMatrixControl().removeActionListener(this);
			dependentControl.getGraphControl().removeActionListener(this);
			dependentControl.setSquareGraphsOnly(true);
			dependentControl.populate(networks);
			// select the first element of network for the dependent
			dependentControl.setSelectedMetaMatrix(networks.iterator().next());
			dependentControl.getMetaMatrixControl().addActionListener(this);
			dependentControl.getGraphControl().addActionListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			// Only events from the graph combo rebuild the independent list; events from the
			// meta-network combo reach this method but are ignored.
			if (event.getSource() == dependentControl.getGraphControl()) {
				populateIndependent();
				validate();
			}
		}

		/**
		 * Uses the dependent graph to set the graph type of the independent selector and to supply
		 * its source meta-network. When no dependent graph is selected, the previous independent
		 * list stays as it is.
		 */
		private void populateIndependent() {
			Graph graph = inputGraphsControl.getSelectedDependentGraph();
			if (graph != null) {
				independentControl.setGraphType(graph);
				independentControl.initialize(graph.getMetaMatrix());
			}
		}

		public List<Graph> getSelectedIndependentGraphs() {
			return independentControl.getSelectedItems();
		}
	}


	/**
	 * Each isX method counts a checkbox only when it is both enabled and selected, so a disabled
	 * Dekker box reads as false even if it is ticked.
	 */
	public class AlgorithmControl extends JComponent {		
		public JCheckBox ypermutationCheckbox;
		public JCheckBox dekkerCheckbox;
		public JCheckBox correlationCheckbox;

		public AlgorithmControl() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			correlationCheckbox = new JCheckBox("Correlation");
			correlationCheckbox.setSelected(true);
			ypermutationCheckbox = new JCheckBox("Y-Permutation Regression");
			ypermutationCheckbox.setSelected(true);
			dekkerCheckbox = new JCheckBox("Double-Dekker Semi-Partialling Regression");
			dekkerCheckbox.setSelected(true);

			add(WindowUtils.alignLeft(correlationCheckbox));
			add(WindowUtils.alignLeft(ypermutationCheckbox));
			add(WindowUtils.alignLeft(dekkerCheckbox));
		}

		void setsEnabledDekker(boolean isEnabled) {
			dekkerCheckbox.setEnabled(isEnabled);
		}

		boolean isCorrelation() {
			return correlationCheckbox.isEnabled() && correlationCheckbox.isSelected();
		}

		boolean isYPermutation() {
			return ypermutationCheckbox.isEnabled() && ypermutationCheckbox.isSelected();
		}

		boolean isDekker() {
			return dekkerCheckbox.isEnabled() && dekkerCheckbox.isSelected();
		}
	}


	public class ParametersControl extends VerticalFormPanel {
		public JTextField randomSeedField = new JTextField();
		public JSpinner numberOfPermutationsField;

		/**
		 * The seed starts at 0 and the permutations spinner starts at 100, with a minimum of 1, a
		 * maximum of 500000 and a step of 10.
		 */
		public ParametersControl() {
			super(3);
			randomSeedField.setText("0");
			numberOfPermutationsField = new JSpinner(new SpinnerNumberModel(100, 1, 500000, 10)); // 1 to 500K
			this.add("Random seed value:", randomSeedField);
			this.add("Number of permutations:", numberOfPermutationsField);
		}
	}


	/**
	 * Vertical gap in pixels between the sections of the main layout.
	 */
	private final static int LINESPACE = 15;
}
