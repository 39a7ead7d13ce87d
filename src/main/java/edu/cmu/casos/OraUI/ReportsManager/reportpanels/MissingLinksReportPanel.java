package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AttributeComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.GraphSelectorComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.CheckBoxLabeledComponent;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * MissingLinksReportPanel shows controls for the missing links report.
 */
public class MissingLinksReportPanel extends AbstractReportPanel {
    // GUI controls
    JComboBox graphSelector;
    JCheckBox uniformRandomLinksAlgorithm;
    JCheckBox popularityAlgorithm;
    JCheckBox heidarianBalanceAlgorithm;
    JCheckBox heidarianBalanceAlgorithmQuiesence;
    CheckBoxLabeledComponent<AttributeComponent> sharedAttributesComponent;
    CorrelationComponent correlationComponent;
    JCheckBox replication;
    JSpinner replicationCount;
    JSpinner replicationPercentLinksToRemove;

    /**
     * Constructor for the report panel. Handles creation and laying out of the GUI controls.
     */
    public MissingLinksReportPanel(OldWizardMainPanel wizard, Window window) {
        super(wizard, window);

        createControls();
        layoutControls();
    }

    /**
     * Creates the GUI controls and adds any listeners if needed.
     */
    private void createControls() {
        // The combo box holds only square graphs, added by updatePanel; each selection change
        // repopulates the correlation input networks for the new graph.
        graphSelector = new JComboBox();
        graphSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Also fires when removeAllItems clears the list, so populateCorrelationControl
                // must tolerate a null selection.
                populateCorrelationControl();
            }
        });

        uniformRandomLinksAlgorithm = new JCheckBox("Uniform random links");
        popularityAlgorithm = new JCheckBox("Popularity");
        heidarianBalanceAlgorithm = new JCheckBox("Heidarian balance");
        // Drawn beside the balance check box in layoutControls, but nothing here links their
        // enabled states, so it can be checked on its own.
        heidarianBalanceAlgorithmQuiesence = new JCheckBox("to quiesence");
        sharedAttributesComponent = new CheckBoxLabeledComponent<AttributeComponent>("Shared values for attribute:",
            new AttributeComponent());
        // Only the attribute is chosen for the shared attribute algorithm, so the value combo box
        // is hidden.
        sharedAttributesComponent.getComponent().setDisplayValueCombobox(false);
        sharedAttributesComponent.getComponent().setLabel("");
        sharedAttributesComponent.getComponent().setBorder(new EmptyBorder(0, 0, 0, 0));
        correlationComponent = new CorrelationComponent();
        // HTML label so the prompt renders in bold like the other section headings.
        replication = new JCheckBox("<html><b>Click to do replication analysis:");
        // Defaults to 100 replications, range 1 to 100000, step 100.
        replicationCount = new JSpinner(new SpinnerNumberModel(100, 1, 100000, 100));
        // Range 1 to 99 so at least one link is removed and at least one is kept; default 10
        // percent.
        replicationPercentLinksToRemove = new JSpinner(new SpinnerNumberModel(10, 1, 99, 1));
    }

    /**
     * Creates a panel for the controls and lays them out.
     */
    private void layoutControls() {
        getContentPanel().setLayout(new BorderLayout());

        // Info label.
        getContentPanel().add(
            new JLabel("<html>" + "Detects missing links in a unimodal network by running a collection of algorithms. " +
                "The accuracy of each algorithm is computed."), BorderLayout.NORTH);

        // Content.
        JPanel contentPanel = new JPanel(new BorderLayout());
        Box box = Box.createVerticalBox();
        box.add(Box.createVerticalStrut(20));
        box.add(WindowUtils.alignLeft("<html><b>Select the network to analyze:"));
        box.add(WindowUtils.alignLeft(graphSelector));
        box.add(Box.createVerticalStrut(20));
        box.add(WindowUtils.alignLeft("<html><b>Select the missing link detection algorithms:"));
        box.add(Box.createVerticalStrut(5));

        Box innerBox1 = new Box(BoxLayout.Y_AXIS);
        innerBox1.setBorder(new EmptyBorder(0, 20, 0, 0));
        innerBox1.add(WindowUtils.alignLeft(uniformRandomLinksAlgorithm));
        innerBox1.add(WindowUtils.alignLeft(popularityAlgorithm));
        Box innerBox2 = Box.createHorizontalBox();
        innerBox2.add(WindowUtils.alignLeft(heidarianBalanceAlgorithm));
        innerBox2.add(WindowUtils.alignLeft(heidarianBalanceAlgorithmQuiesence));
        innerBox1.add(WindowUtils.alignLeft(innerBox2));
        innerBox1.add(WindowUtils.alignLeft(sharedAttributesComponent));
        innerBox1.add(WindowUtils.alignLeft(correlationComponent));
        box.add(innerBox1);

        box.add(Box.createVerticalStrut(10));
        box.add(WindowUtils.alignLeft(replication));
        VerticalFormPanel form = new VerticalFormPanel(3);
        form.add("Number of replications:", replicationCount);
        form.add("Percent of links to remove:", replicationPercentLinksToRemove);
        form.setBorder(new EmptyBorder(0, 20, 0, 0));
        box.add(WindowUtils.alignLeft(form));

        // Enable the replication spinners when the replication check box is clicked
        ButtonTriggerEnable replicationEnabler = new ButtonTriggerEnable(replication);
        replicationEnabler.addReceiver(replicationCount);
        replicationEnabler.addReceiver(replicationPercentLinksToRemove);
        // The replication spinners start disabled to match the unchecked replication box;
        // ButtonTriggerEnable re-enables them when it is checked.
        replicationEnabler.enableReceivers(false);

        contentPanel.add(box, BorderLayout.NORTH);
        // Vertical scrolling only, so long attribute or graph lists never widen the dialog.
        JScrollPane scrollPane = new JScrollPane(contentPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        getContentPanel().add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Updates the content of this panel. Sets the list of square networks that can be analyzed.
     */
    public void updatePanel() {
        super.updatePanel();

        // graph selector
        graphSelector.removeAllItems();
        for (Graph graph : getGraphsToAnalyze()) {
            // only allow square networks
            if (graph.isSquare()) {
                // Missing links are predicted within one unimodal network, so only square graphs
                // are offered.
                graphSelector.addItem(graph);
            }
        }
        // With no square graph the selector stays empty and the correlation control keeps its
        // previous graphs.
        if (graphSelector.getItemCount() > 0) {
            graphSelector.setSelectedIndex(0);
            // Called explicitly as well, because setSelectedIndex fires no action event when index
            // 0 was already the selected item.
            populateCorrelationControl();
        }

        sharedAttributesComponent.getComponent().populateControls(getMetaMatrixSeries(), getNodesetIdsToAnalyze());
    }

    /**
     * Populates the correlation component with possible input networks.
     */
    private void populateCorrelationControl() {
        // update correlation control
        Graph graph = getSelectedGraph();
        // Null when the selector is empty.
        if (graph != null) {
            correlationComponent.populateGraphs(getGenerateReportsDialog().getReportMetaMatrix(), graph);
        }
    }

    /**
     * Gets the user-selected graph.
     *
     * @return The graph object selected by the user.
     */
    public Graph getSelectedGraph() {
        // Null when no square graph is available.
        return (Graph) graphSelector.getSelectedItem();
    }

    /**
     * Gets whether to run the uniform random links algorithm or not.
     *
     * @return true if the checkbox is checked, false otherwise.
     */
    public boolean isUniformRandomLinks() {
        return uniformRandomLinksAlgorithm.isSelected();
    }

    /**
     * Gets whether to run the popularity algorithm or not.
     *
     * @return true if the checkbox is checked, false otherwise.
     */
    public boolean isPopularity() {
        return popularityAlgorithm.isSelected();
    }

    /**
     * Gets whether to run the Heidarian Balance algorithm or not.
     *
     * @return true if the checkbox is checked, false otherwise.
     */
    public boolean isHeidarianBalance() {
        return heidarianBalanceAlgorithm.isSelected();
    }

    /**
     * Gets whether to run the Heidarian Balance algorithm to quiesence or not.
     *
     * @return true if the checkbox is checked, false otherwise.
     */
    public boolean isHeidarianBalanceToQuiesence() {
        return heidarianBalanceAlgorithmQuiesence.isSelected();
    }

    /**
     * Gets whether to run the Shared Attribute algorithm or not.
     *
     * @return true if the checkbox is checked, false otherwise.
     */
    public boolean isAttribute() {
        return sharedAttributesComponent.isChecked();
    }

    /**
     * Gets the user-selected attribute to use with the Shared Attribute algorithm.
     *
     * @return id of the selected attribute.
     */
    public String getAttributeId() {
        return sharedAttributesComponent.getComponent().getId();
    }

    /**
     * Gets the user-selected correlation measures.
     *
     * @return list of measure ids selected by the user.
     */
    public List<String> getCorrelationMeasures() {
        return correlationComponent.getSelectedMeasureIds();
    }

    /**
     * Gets the user-selected graphs used compute correlation measures with.
     *
     * @return list of graph ids selected by the user.
     */
    public List<String> getCorrelationInputGraphs() {
        return correlationComponent.getSelectedGraphIds();
    }

    /**
     * Gets whether to do replication analysis or not.
     *
     * @return true if the checkbox is checked, false otherwise.
     */
    public boolean isReplicationAnalysis() {
        return replication.isSelected();
    }

    /**
     * Gets the user-requested number of replications to perform.
     *
     * @return number of replications to be performed.
     */
    public int getReplicationCount() {
        // The spinner value is a Number from its SpinnerNumberModel; parsing its string form
        // yields the int.
        return Integer.parseInt(replicationCount.getValue().toString());
    }

    /**
     * Gets the percent of links to remove from the graph for replication analysis.
     *
     * @return percent of links to remove.
     */
    public int getReplicationPercentLinksToRemove() {
        return Integer.parseInt(replicationPercentLinksToRemove.getValue().toString());
    }

    /**
     * CorrelationComponent displays measures that can be selected by the user and a list of networks
     * that can be used when computing a measure.
     */
    class CorrelationComponent extends Box {
        CheckboxItemSelector<OraMeasure> measureSelector;
        GraphSelectorComponent inputGraphSelector;

        /**
         * Constructor for the correlation component.
         */
        public CorrelationComponent() {
            // Lays the measure list and the input network list side by side.
            super(BoxLayout.X_AXIS);

            createControls();
            layoutControls();
        }

        /**
         * Creates the GUI controls.
         */
        private void createControls() {
            // Built during the outer panel's construction, so the report dialog and its controller
            // must already be reachable.
            OraMeasuresModel measuresModel =
                getGenerateReportsDialog().getOraFrame().getController().getOraMeasuresModel();

            measureSelector = new CheckboxItemSelector<OraMeasure>();
            List<OraMeasure> correlationMeasures = new ArrayList<OraMeasure>();
            // Each id is looked up once; a lookup that returns nothing is added to the list
            // unchanged.
            correlationMeasures.add(measuresModel.getMeasureByID("correlationSimilarity"));
            correlationMeasures.add(measuresModel.getMeasureByID("correlationDistinctiveness"));
            correlationMeasures.add(measuresModel.getMeasureByID("correlationExpertise"));
            correlationMeasures.add(measuresModel.getMeasureByID("correlationResemblance"));
            ItemSelector.Parameters parameters = new ItemSelector.Parameters();
            // No correlation measure starts selected.
            parameters.defaultSelectionValue = false;
            measureSelector.initialize(parameters, correlationMeasures);

            inputGraphSelector = new GraphSelectorComponent("South");
        }

        /**
         * Creates a panel for the controls and lays them out.
         */
        private void layoutControls() {
            setBorder(new TitledBorder("Correlation Measures"));
            measureSelector.setBorder(new EmptyBorder(0, 0, 0, 0));
            add(WindowUtils.alignCenter(measureSelector));

            Box box = Box.createVerticalBox();
            box.add(WindowUtils.alignLeft("Input networks:"));
            box.add(WindowUtils.alignLeft(inputGraphSelector));
            add(box);
        }

        /**
         * Populates the correlation measure's input network list with the other networks that have the
         * same source nodeset as the selected graph.
         *
         * @param metaMatrix report's meta-matrix.
         * @param graph      user-selected graph.
         */
        public void populateGraphs(MetaMatrix metaMatrix, Graph graph) {
            Nodeset nodeset = graph.getSourceNodeClass();
            List<Graph> validGraphs = new ArrayList<Graph>();
            for (Graph g : metaMatrix.getGraphList()) {
                // Matches by reference, so only graphs that share the very same source nodeset
                // instance qualify; the selected graph itself is excluded.
                if (g.getSourceNodeClass() == nodeset && g != graph) validGraphs.add(g);
            }
            inputGraphSelector.initialize(validGraphs);
        }

        /**
         * Gets the ids of the measures selected by the user.
         *
         * @return list of measure ids requested by the user.
         */
        public List<String> getSelectedMeasureIds() {
            List<OraMeasure> selectedMeasures = measureSelector.getSelectedItems();
            List<String> ids = new ArrayList<String>();
            for (OraMeasure measure : selectedMeasures) {
                ids.add(measure.getId());
            }
            return ids;
        }

        /**
         * Gets the ids of the input networks selected by the user.
         *
         * @return list of input network ids requested by the user.
         */
        public List<String> getSelectedGraphIds() {
            return inputGraphSelector.getSelectedGraphIds();
        }
    }

}
