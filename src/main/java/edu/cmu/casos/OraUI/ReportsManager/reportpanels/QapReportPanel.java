/*
 * Gathers the inputs for a QAP run. These are a square dependent graph picked from the
 * meta-network series, independent graphs offered from that graph's own meta-network, which of
 * three algorithms to run, a random seed and a permutation count. The constructor creates and then
 * lays out three nested controls. updatePanel repopulates the graph selectors from the current
 * series and recomputes which algorithms and the Next button are enabled. A new dependent graph
 * rebuilds the independent list, and any change to the independent selection calls back into
 * updateAlgorithmChoices, so the inner controls drive the outer panel's state.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.GraphSelectorComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.MetaMatrixAndSingleGraphSelector;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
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
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Panel for running Quadratic Assignment Procedure (QAP)
 */
public class QapReportPanel extends AbstractReportPanel implements ActionListener {

    public InputGraphsControl inputGraphsControl;
    public ParametersControl parametersControl;
    public AlgorithmControl algorithmControl;

    /**
     * Vertical gap in pixels between the panel's sections.
     */
    final private static int LINESPACE = 15;

    /**
     * Create a QAP report panel.
     *
     * @param oldWizardMainPanel an OldWizardMainPanel
     * @param parentDialog       a Dialog
     */
    public QapReportPanel(final OldWizardMainPanel oldWizardMainPanel, final GenerateReportsDialog parentDialog) {
        super(oldWizardMainPanel, parentDialog);

        // Creation must come first, because layoutControls adds the fields that createControls
        // assigns.
        createControls();
        layoutControls();
    }

    void createControls() {
        inputGraphsControl = new InputGraphsControl();

        algorithmControl = new AlgorithmControl();
        parametersControl = new ParametersControl();
    }

    void layoutControls() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        final Box bottomBox = Box.createVerticalBox();

        bottomBox.add(WindowUtils.alignLeft("<html>Select the unimodal networks for the analysis. The independent networks are taken from each meta-network."));
        bottomBox.add(Box.createVerticalStrut(LINESPACE));
        bottomBox.add(WindowUtils.alignLeft(inputGraphsControl));
        bottomBox.add(Box.createVerticalStrut(LINESPACE));

        bottomBox.add(WindowUtils.alignLeft("<html><b>Select the algorithms to run:"));
        bottomBox.add(Box.createVerticalStrut(5));
        algorithmControl.setBorder(new EmptyBorder(0, 20, 0, 0));
        bottomBox.add(WindowUtils.alignLeft(algorithmControl));
        bottomBox.add(Box.createVerticalStrut(LINESPACE));

        bottomBox.add(WindowUtils.alignLeft("<html><b>Set the algorithm parameters:"));
        bottomBox.add(Box.createVerticalStrut(5));

        parametersControl.setBorder(new EmptyBorder(0, 20, 0, 0));
        bottomBox.add(WindowUtils.wrapLeft(parametersControl));

        panel.add(bottomBox, BorderLayout.CENTER);

        getContentPanel().add(panel, BorderLayout.CENTER);
    }

    /**
     * Update the algorithm choices based on the initial selections
     */
    public void updateAlgorithmChoices() {
        // Number of meta-networks in the series. It multiplies the independent-graph count below.
        final int numtimes = getMetaMatrixSeries().size();

        // Double-Dekker needs at least two independent inputs counted across the series. For
        // example, one graph over two meta-networks gives 1*2=2 and enables it, while one graph
        // over one meta-network gives 1 and disables it. Disabling also makes isDekker read false
        // even while the box is checked.
        final boolean enableDekker = inputGraphsControl.getSelectedIndependentGraphs().size() * numtimes >= 2;
        algorithmControl.setsEnabledDekker(enableDekker);

        // Next is allowed only with at least one independent graph and at least one algorithm that
        // is both enabled and checked.
        final boolean enableNext = inputGraphsControl.getSelectedIndependentGraphs().size() > 0
                && (algorithmControl.isCorrelation() || algorithmControl.isYPermutation() || algorithmControl.isDekker());

        getNextButton().setEnabled(enableNext);
    }

    @Override
    public void updatePanel() {
        super.updatePanel();
        // Any exception raised while refreshing, such as NoSuchElementException from an empty
        // series in populateDependent, is printed to standard output and not rethrown.
        try {
            inputGraphsControl.initialize(getMetaMatrixSeries());
            updateAlgorithmChoices();
            validate();
            repaint();
        } catch (final Exception err) {
            System.out.println(err);
        }
    }

    public Graph getDependentMatrix() {
        return inputGraphsControl.getSelectedDependentGraph();
    }

    public List<Graph> getIndependentMatrices() {
        return inputGraphsControl.getSelectedIndependentGraphs();
    }

    public double getRandomSeed() {
        // Parses the text field as a double; blank or non-numeric text falls back to the
        // field's default value of 0.
        try {
            return Double.valueOf(parametersControl.randomSeedField.getText()).doubleValue();
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

    public int getNumberOfPermutations() {
        // The spinner model keeps the value between 1 and 500000. Its text form is parsed back
        // into an int.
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
     * All three algorithms start checked. Each query requires its box to be both enabled and
     * selected, so only Dekker, the one box ever disabled, can read false while checked.
     */
    public class AlgorithmControl extends JComponent {
        public JCheckBox correlationCheckbox;
        public JCheckBox ypermutationCheckbox;
        public JCheckBox dekkerCheckbox;

        public AlgorithmControl() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            correlationCheckbox = new JCheckBox("Correlation");
            correlationCheckbox.setSelected(true);
            ypermutationCheckbox = new JCheckBox("Y-Permutation Regression");
            ypermutationCheckbox.setSelected(true);
            dekkerCheckbox = new JCheckBox("Double-Dekker Semi-Partialling Regression");
            dekkerCheckbox.setSelected(true);

            this.add(WindowUtils.alignLeft(correlationCheckbox));
            this.add(WindowUtils.alignLeft(ypermutationCheckbox));
            this.add(WindowUtils.alignLeft(dekkerCheckbox));
        }

        void setsEnabledDekker(final boolean isEnabled) {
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
        public JTextField randomSeedField;
        public JSpinner numberOfPermutationsField;

        public ParametersControl() {
            super(3);

            randomSeedField = new JTextField();
            randomSeedField.setText("0");

            final int max = 500000;
            final int min = 1;
            final int step = 10;
            final int val = 100;
            // Starts at 100 and moves in steps of 10 between 1 and 500000, so one arrow click
            // turns 100 into 110.
            final SpinnerModel model = new SpinnerNumberModel(val, min, max, step);
            numberOfPermutationsField = new JSpinner(model);

            add("Random seed value:", randomSeedField);
            add("Number of permutations:", numberOfPermutationsField);
        }
    }

    /**
     * Listens to its own dependent selectors so that a new dependent graph can refresh the
     * independent list.
     */
    public class InputGraphsControl extends JPanel implements ActionListener {
        MetaMatrixAndSingleGraphSelector dependentControl;
        GraphSelectorComponent independentControl;

        public InputGraphsControl() {
            setLayout(new BorderLayout());

            // dependent

            dependentControl = new MetaMatrixAndSingleGraphSelector();
            dependentControl.getGraphControl().addActionListener(this);
            dependentControl.getMetaMatrixControl().addActionListener(this);

            // independent

            independentControl = new GraphSelectorComponent(BorderLayout.EAST);
            // Rechecks the outer panel's Dekker and Next state whenever the independent selection
            // changes.
            independentControl.addSelectionListener(new ItemSelector.SelectionListener() {
                @Override
                public void selectionChanged(final Object object) {
                    updateAlgorithmChoices();
                }
            });
            independentControl.setBorder(null);

            WindowUtils.VerticalBoxPanel dependentVbox = new WindowUtils.VerticalBoxPanel();
            dependentVbox.alignLeft("<html><b>Dependent network:");
            dependentVbox.strut(5);
            dependentVbox.indentLeft(dependentControl, 20);
            add(WindowUtils.alignLeft(dependentVbox), BorderLayout.NORTH);

            WindowUtils.VerticalBoxPanel independentVbox = new WindowUtils.VerticalBoxPanel();
            independentVbox.strut(10);
            independentVbox.alignLeft("<html><b>Independent network(s):");
            independentVbox.strut(5);
            independentVbox.indentLeft(independentControl, 20);
            add(WindowUtils.alignLeft(independentVbox), BorderLayout.CENTER);
        }

        public Graph getSelectedDependentGraph() {
            return dependentControl.getSelectedGraph();
        }

        public void initialize(final Iterable<MetaMatrix> iterable) {
            populateDependent(iterable);
            populateIndependent();
        }

        private void populateDependent(final Iterable<MetaMatrix> iterable) {
            // The listeners are detached while repopulating, so the events fired by populate and
            // setSelectedMetaMatrix do not rebuild the independent list midway. initialize
            // rebuilds it explicitly afterwards.
            dependentControl.getMetaMatrixControl().removeActionListener(this);
            dependentControl.getGraphControl().removeActionListener(this);

            // Only square graphs qualify as the dependent network.
            dependentControl.setSquareGraphsOnly(true);
            dependentControl.populate(iterable);
            // Preselects the first meta-network in the series. An empty iterable throws here.
            dependentControl.setSelectedMetaMatrix(iterable.iterator().next());

            dependentControl.getMetaMatrixControl().addActionListener(this);
            dependentControl.getGraphControl().addActionListener(this);
        }

        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            // Only graph-selector events rebuild the independent list. Meta-network selector
            // events are ignored here.
            if (actionEvent.getSource() == dependentControl.getGraphControl()) {
                populateIndependent();
                validate();
            }
        }

        private void populateIndependent() {
            // Reads through the outer panel's field, which refers to this same control once
            // construction has finished.
            final Graph dependentGraph = inputGraphsControl.getSelectedDependentGraph();
            if (dependentGraph != null) {
                // The independent choices are matched to the dependent graph's type and drawn from
                // its own meta-network. With no dependent graph, the list is left as it was.
                independentControl.setGraphType(dependentGraph);
                independentControl.initialize(dependentGraph.getMetaMatrix());
            }
        }

        public List<Graph> getSelectedIndependentGraphs() {
            return independentControl.getSelectedItems();
        }
    }
}
