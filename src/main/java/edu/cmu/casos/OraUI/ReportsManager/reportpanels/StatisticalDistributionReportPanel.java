/*
 * Builds the options panel for the statistical distribution report: the user picks a network, then
 * a node-level measure that fits that network, then the distributions to fit. Choosing a
 * meta-network fills the network list from the first meta-network in the report series. Selecting
 * a network rebuilds the measure list through updateMeasures. The getters hand back the selected
 * network, the measure ID and the distribution IDs; validation requires at least one distribution.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.FilterComboBox;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.metamatrix.Graph;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class StatisticalDistributionReportPanel extends AbstractReportPanel {
    private JComboBox graphSelector;
    private JComboBox measureSelector;
    /**
     * Holds the enum constants directly; getDistributions turns the checked ones into their string
     * IDs.
     */
    private CheckboxItemSelector<Distributions> distributionSelector;


    /**
     * Constructor. Creates and lays out the controls.
     */
    public StatisticalDistributionReportPanel(OldWizardMainPanel oldWizardMainPanel, Window generateReportsDialog) {
        super(oldWizardMainPanel, generateReportsDialog);

        createControls();
        layoutControls();
    }

    protected OraMeasuresModel getOraMeasuresModel() {
        // The measure catalogue comes from the application's controller, reached through the
        // dialog, so it must be set up before updateMeasures runs.
        return getGenerateReportsDialog().getOraFrame().getController().getOraMeasuresModel();
    }

    /**
     * Create controls for this panel.
     */
    protected void createControls() {
        graphSelector = new FilterComboBox();
        // Every network change, including the programmatic selection in onMetaMatrixSelection,
        // refreshes the measure list.
        graphSelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateMeasures();
            }
        });

        measureSelector = new FilterComboBox();

        distributionSelector = new CheckboxItemSelector<Distributions>();
        // The checkbox list is filled once with all enum constants in declaration order and does
        // not depend on the meta-network.
        distributionSelector.initialize(Arrays.asList(Distributions.values()));
        distributionSelector.setBorder(new EmptyBorder(0, 20, 0, 0));
    }

    @Override
    public void onMetaMatrixSelection() {
        // Both lists are cleared first, so an empty series leaves them empty rather than stale.
        graphSelector.removeAllItems();
        measureSelector.removeAllItems();
        if (getGenerateReportsDialog().getReportMetaMatrixSeries().size() > 0) {
            // Only the first meta-network in the series supplies the networks.
            for (Graph graph : getGenerateReportsDialog().getReportMetaMatrixSeries().first().getGraphList())
                graphSelector.addItem(graph);

            if (graphSelector.getItemCount() > 0)
                graphSelector.setSelectedIndex(0);
            updateMeasures();
        }
    }

    /**
     * Update the list of measures that can be computed on the current input graph
     */
    protected void updateMeasures() {

        // Clearing first means a null input network leaves the measure list empty.
        measureSelector.removeAllItems();

        Graph inputGraph = getInputGraph();
        if (inputGraph != null) {
            for (OraMeasure measure : getOraMeasuresModel().getAllMeasures()) {
                // Only show measures with output of node level results
                if (measure.getOutputLevels().contains("nodeLevel")) {
                    // A square-input measure is listed only for a square network; otherwise a
                    // measure is listed only if it accepts unrestricted input. For example, a
                    // square-only measure on a 10 x 20 network is skipped.
                    if(measure.isSquareInput() && inputGraph.isSquare())
                        measureSelector.addItem(measure);
                    else if(measure.isUnrestrictedInput())
                        measureSelector.addItem(measure);
                }
            }
            if (measureSelector.getItemCount() > 0)
                measureSelector.setSelectedIndex(0);
        }
    }

    /**
     * Layout the GUI components into the content panel.
     */
    protected void layoutControls() {
        Box boxForControls = Box.createVerticalBox();


        boxForControls.add(WindowUtils.alignLeft("Select an input network:"));
        boxForControls.add(WindowUtils.alignLeft(graphSelector));
        boxForControls.add(Box.createVerticalStrut(10));

        boxForControls.add(WindowUtils.alignLeft("Select an input measure:"));
        boxForControls.add(WindowUtils.alignLeft(measureSelector));
        boxForControls.add(Box.createVerticalStrut(10));

        boxForControls.add(WindowUtils.alignLeft("Select the distributions to fit:"));
        boxForControls.add(WindowUtils.alignLeft(distributionSelector));

        JPanel controlsPanel = new JPanel();
        controlsPanel.setLayout(new BorderLayout());
        controlsPanel.add(boxForControls, BorderLayout.NORTH);

        this.getContentPanel().add(WindowUtils.alignLeft(controlsPanel), BorderLayout.CENTER);
    }

    public Graph getInputGraph() {
        return (Graph) graphSelector.getSelectedItem();
    }

    public String getInputMeasureId() {

        // Returns null when no measure is selected, for example when no network is chosen or no
        // measure passed the filter.
        if(measureSelector.getSelectedItem() == null)
            return null;

        else
            return ((OraMeasure) measureSelector.getSelectedItem()).getId();
    }

    public List<String> getDistributions() {
        List<String> shapes = new ArrayList<String>();
        // Maps each checked constant to its ID, so checking Normal and Gamma gives ["normal",
        // "gamma"].
        for (Distributions shape : distributionSelector.getSelectedItems()) {
            shapes.add(shape.getId());
        }
        return shapes;
    }

    @Override
    protected boolean validateUserInput() {
        // Only the distribution choice is checked here; the network and the measure are not.
        if (getDistributions().isEmpty()) {
            showMessageDialog("No Distribution Selected",
                    "Please select a distribution.");
            return false;
        }
        return true;
    }

    // Supported distributions.
    private enum Distributions {
        /**
         * The first string is the label shown in the checkbox list, through toString, and the
         * second is the ID returned by getDistributions.
         */
        Normal ("Normal (Gaussian)",  "normal"),
        Uniform("Uniform",                 "uniform"),
        Exponential("Exponential",        "exponential"),
        Gamma("Gamma",                           "gamma"),
        Beta("Beta",                                 "beta"),
        ChiSquare("ChiSquare",                 "chiSquare");

        private final String name;
        private final String id;

        private Distributions(String name, String id) {
            this.name = name;
            this.id = id;
        }

        public String toString() {
            return name;
        }

        public String getId() {
            return id;
        }
    }
}
