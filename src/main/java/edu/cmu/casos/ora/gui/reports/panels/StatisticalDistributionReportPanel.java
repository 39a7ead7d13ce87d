/*
 * Gathers the inputs for a statistical distribution report: one network, one node-level measure
 * that applies to it, and the distributions to fit to that measure's values. Selecting a network
 * fires its combo listener, which rebuilds the measure list, so the measure choices follow the
 * selected network. updatePanel refills the networks on each display and then rebuilds the
 * measures directly. The distribution checklist is fixed at construction from the nested enum, and
 * getDistributions hands the report the enum ids rather than the display names.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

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

/**
 * The StatisticalDistributionReportPanel builds user input GUI for a statistical distribution report.
 */
public class StatisticalDistributionReportPanel extends AbstractReportPanel { 
    private JComboBox<Graph> graphSelector;
    private JComboBox<OraMeasure> measureSelector;
    private CheckboxItemSelector<Distributions> distributionSelector;

    /**
     * A report panel that supports the Statistical Distribution report.
     *
     * @param parent the wizard parent containing the panel.
     * @param dialog the report dialog containing the panel.
     */
    public StatisticalDistributionReportPanel(OldWizardMainPanel parent, Window dialog)
    {
        super(parent, dialog);
        createControls();
        layoutControls();
    }

    /**
     * Don't retain any data from this run
     */
    @Override
    public void release() {
        super.release();
        ComboBoxUtils.reset(graphSelector);
    }

    /**
     * Reaches the shared measure catalogue through the dialog, frame and controller chain.
     */
    protected OraMeasuresModel getOraMeasuresModel() {
        return getGenerateReportsDialog().getOraFrame().getController().getOraMeasuresModel();
    }


    protected void createControls() {
        graphSelector = new FilterComboBox<>();
        graphSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
              // Any network change rebuilds the measure list for the newly selected network.
              updateMeasures();
            }
        });

        measureSelector = new FilterComboBox<>();
        distributionSelector = new CheckboxItemSelector<>();
        // Every enum constant is offered, in declaration order, labelled by its toString.
        distributionSelector.initialize(Arrays.asList(Distributions.values()));
        distributionSelector.setBorder(new EmptyBorder(0, 20, 0, 0));
    }

    /**
     * this gets called on panel display
     */
    @Override
    public void updatePanel() {
        super.updatePanel();
        ComboBoxUtils.reset(measureSelector);
        // The explicit call below rebuilds the measures for the selected network whether or not
        // populating the combo fired the listener.
        ComboBoxUtils.populateAndSelect(graphSelector, getGraphsToAnalyze());
        updateMeasures();
    }


    protected void updateMeasures() {
        // Cleared first, so when no network is selected the measure list stays empty.
        measureSelector.removeAllItems();
        final Graph inputGraph = getInputGraph();
        if (inputGraph != null) {
            for (final OraMeasure oraMeasure : getOraMeasuresModel().getAllMeasures()) {
                // Only measures with node-level output qualify; the else-if adds each measure at
                // most once, so a square-input measure is skipped for a non-square network while
                // an unrestricted one is kept.
                if (oraMeasure.getOutputLevels().contains("nodeLevel")) {
                    if (oraMeasure.isSquareInput() && inputGraph.isSquare()) {
                        measureSelector.addItem(oraMeasure);
                    } else if (oraMeasure.isUnrestrictedInput()) {
                        measureSelector.addItem(oraMeasure);
                    }
                }
            }
            if (measureSelector.getItemCount() > 0) {
                measureSelector.setSelectedIndex(0);
            }
        }
    }

    /**
     * Layout the Comboboxes and check boxes vertically
     */
    protected void layoutControls() {
        // The main Box layout controls
        Box mainBox = Box.createVerticalBox();

        // graph selector
        mainBox.add(WindowUtils.alignLeft("Select an input network:"));
        mainBox.add(WindowUtils.alignLeft(graphSelector));
        mainBox.add(Box.createVerticalStrut(10));

        mainBox.add(WindowUtils.alignLeft("Select an input measure:"));
        mainBox.add(WindowUtils.alignLeft(measureSelector));
        mainBox.add(Box.createVerticalStrut(10));

        mainBox.add(WindowUtils.alignLeft("Select the distributions to fit:"));
        mainBox.add(WindowUtils.alignLeft(distributionSelector));

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(mainBox, BorderLayout.NORTH);

        getContentPanel().add(WindowUtils.alignLeft(panel), BorderLayout.CENTER);
    }

    public Graph getInputGraph() {
        return (Graph) graphSelector.getSelectedItem();
    }

    public String getInputMeasureId() {
        // Returns null when no measure is available, for example when no network is selected or
        // none qualifies.
        if (measureSelector.getSelectedItem() == null) {
            return null;
        }
        return ((OraMeasure) measureSelector.getSelectedItem()).getId();
    }

    public List<String> getDistributions() {
        List<String> distributions = new ArrayList<>();
        // Maps each checked entry to its id, so "Normal (Gaussian)" becomes "normal".
        for (StatisticalDistributionReportPanel.Distributions distribution : distributionSelector.getSelectedItems()) {
            distributions.add(distribution.getId());
        }
        return distributions;
    }


    @Override
    protected boolean validateUserInput() {
        // Validation requires at least one distribution; the network and measure choices are not
        // checked here.
        if (this.getDistributions().isEmpty()) {
            this.showMessageDialog("No Distribution Selected", "Please select a distribution.");
            return false;
        }
        return true;
    }


    /**
     * Each constant pairs the label shown in the checklist, returned by toString, with the id
     * passed to the report.
     */
    private static enum Distributions {
        Normal("Normal (Gaussian)", "normal"),
        Uniform("Uniform", "uniform"),
        Exponential("Exponential", "exponential"),
        Gamma("Gamma", "gamma"),
        Beta("Beta", "beta"),
        ChiSquare("ChiSquare", "chiSquare"),
        ;

        private final String name;
        private final String id;

        Distributions(final String name, String id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString() {
            return name;
        }

        public String getId() {
            return id;
        }
    }
}
