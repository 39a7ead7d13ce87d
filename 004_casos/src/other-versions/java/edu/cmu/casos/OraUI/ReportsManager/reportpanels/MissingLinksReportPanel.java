/*
 * Builds the wizard page that collects settings for a missing-link report on one square network:
 * which detection algorithms to run, an optional shared-attribute setup, correlation measures with
 * their input networks, and optional replication parameters. The constructor creates the controls
 * and then lays them out. onMetaMatrixSelection later fills the network combo box from the first
 * meta-matrix of the report series. Any change of selection in that combo box, whether made by the
 * user or by onMetaMatrixSelection, refreshes the inner CorrelationComponent with the other
 * networks that share the chosen network's source nodeset. The public getters read the controls'
 * current state so report code can pull the choices afterwards.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AttributeComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.GraphSelectorComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.CheckBoxLabeledComponent;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class MissingLinksReportPanel extends AbstractReportPanel {

    /**
     * Holds only the square graphs added in onMetaMatrixSelection; its selection drives the list
     * of correlation input networks.
     */
    JComboBox graphSelector;

    JCheckBox uniformRandomLinksAlgorithm;

    JCheckBox popularityAlgorithm;

    JCheckBox heidarianBalanceAlgorithm;

    /**
     * Sits beside the balance checkbox in the layout but is read on its own through
     * isHeidarianBalanceToQuiesence.
     */
    JCheckBox heidarianBalanceAlgorithmQuiesence;

    CheckBoxLabeledComponent<AttributeComponent> sharedAttributesComponent;

    CorrelationComponent correlationComponent;

    JCheckBox replication;

    /**
     * Both replication spinners are registered with a trigger on the replication checkbox in
     * layoutControls and start disabled.
     */
    JSpinner replicationCount;
    JSpinner replicationPercentLinksToRemove;


    /**
     * createControls must run before layoutControls because the layout adds the fields it creates.
     * CorrelationComponent's constructor asks getGenerateReportsDialog for the measures model, so
     * the dialog has to be reachable once the superclass constructor returns.
     */
    public MissingLinksReportPanel(OldWizardMainPanel wizardMainPanel, Window owner) {
        super(wizardMainPanel, owner);
        createControls();
        layoutControls();
    }

    private void createControls() {
        graphSelector = new JComboBox();
        // Rebuilds the correlation input-network list for the newly selected graph, including
        // after the automatic selection made in onMetaMatrixSelection.
        graphSelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                populateCorrelationControl();
            }
        });

        uniformRandomLinksAlgorithm = new JCheckBox("Uniform random links");
        popularityAlgorithm = new JCheckBox("Popularity");
        heidarianBalanceAlgorithm = new JCheckBox("Heidarian balance");
        heidarianBalanceAlgorithmQuiesence = new JCheckBox("to quiesence");
        sharedAttributesComponent = new CheckBoxLabeledComponent<AttributeComponent>("Shared values for attribute:", new AttributeComponent());
        // Hides the value combo box, blanks the label and drops the border, so only the attribute
        // id chooser shows next to the checkbox label.
        sharedAttributesComponent.getComponent().setDisplayValueCombobox(false);
        sharedAttributesComponent.getComponent().setLabel("");
        sharedAttributesComponent.getComponent().setBorder(new EmptyBorder(0, 0, 0, 0));
        correlationComponent = new CorrelationComponent();
        replication = new JCheckBox("<html><b>Click to do replication analysis:");
        // Starts at 100 replications and accepts 1 to 100000; each arrow click moves the value by
        // 100.
        replicationCount = new JSpinner(new SpinnerNumberModel(100, 1, 100000, 100));
        // Starts at 10 percent and is limited to 1 through 99 percent.
        replicationPercentLinksToRemove = new JSpinner(new SpinnerNumberModel(10, 1, 99, 1));
    }

    private void layoutControls() {
        getContentPanel().setLayout(new BorderLayout());
        getContentPanel().add(new JLabel("<html>Detects missing links in a unimodal network by " +
                "running a collection of algorithms. The accuracy of each algorithm is computed."), BorderLayout.NORTH);
        // Putting vBox at NORTH keeps the form at its preferred height at the top of the scroll
        // area instead of stretching it.
        JPanel scrollablePanel = new JPanel(new BorderLayout());
        Box vBox = Box.createVerticalBox();
        vBox.add(Box.createVerticalStrut(20));
        vBox.add(WindowUtils.alignLeft("<html><b>Select the network to analyze:"));
        vBox.add(WindowUtils.alignLeft(graphSelector));
        vBox.add(Box.createVerticalStrut(20));
        vBox.add(WindowUtils.alignLeft("<html><b>Select the missing link detection algorithms:"));
        vBox.add(Box.createVerticalStrut(5));
        Box algorithmsBox = new Box(BoxLayout.Y_AXIS);
        algorithmsBox.setBorder(new EmptyBorder(0,20,0,0));
        algorithmsBox.add(WindowUtils.alignLeft(uniformRandomLinksAlgorithm));
        algorithmsBox.add(WindowUtils.alignLeft(popularityAlgorithm));
        Box heidarianBalanceBox = Box.createHorizontalBox();
        heidarianBalanceBox.add(WindowUtils.alignLeft(heidarianBalanceAlgorithm));
        heidarianBalanceBox.add(WindowUtils.alignLeft(heidarianBalanceAlgorithmQuiesence));
        algorithmsBox.add(WindowUtils.alignLeft(heidarianBalanceBox));
        algorithmsBox.add(WindowUtils.alignLeft(sharedAttributesComponent));
        algorithmsBox.add(WindowUtils.alignLeft(correlationComponent));
        vBox.add(algorithmsBox);
        vBox.add(Box.createVerticalStrut(10));
        vBox.add(WindowUtils.alignLeft(replication));
        VerticalFormPanel replicationParametersPanel = new VerticalFormPanel(3);
        replicationParametersPanel.add("Number of replications:", replicationCount);
        replicationParametersPanel.add("Percent of links to remove:", replicationPercentLinksToRemove);
        replicationParametersPanel.setBorder(new EmptyBorder(0, 20, 0, 0));
        vBox.add(WindowUtils.alignLeft(replicationParametersPanel));
        // Hands the two spinners to a trigger on the replication checkbox; enableReceivers(false)
        // makes them start disabled to match the unchecked box.
        ButtonTriggerEnable parametersTrigger = new ButtonTriggerEnable(replication);
        parametersTrigger.addReceiver(replicationCount);
        parametersTrigger.addReceiver(replicationPercentLinksToRemove);
        parametersTrigger.enableReceivers(false);
        scrollablePanel.add(vBox, BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane(scrollablePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(new EmptyBorder(0,0,0,0));
        getContentPanel().add(scrollPane, BorderLayout.CENTER);
    }

    @Override
    public void onMetaMatrixSelection() {
        super.onMetaMatrixSelection();
        IMetaMatrixSeries reportMetaMatrixSeries = getGenerateReportsDialog().getReportMetaMatrixSeries();
        // An empty series returns before the combo box is touched, so any graphs listed earlier
        // stay.
        if (reportMetaMatrixSeries.isEmpty()) {
            return;
        }
        // Only the first meta-matrix in the series supplies the graph choices and attributes.
        MetaMatrix metaMatrix = (MetaMatrix) reportMetaMatrixSeries.iterator().next();
        // Clearing first keeps repeated selections from piling up duplicate entries.
        graphSelector.removeAllItems();
        for (Graph graph : metaMatrix.getGraphList()) {
            // Graphs whose isSquare is false are skipped and never offered.
            if (graph.isSquare()) {
                graphSelector.addItem(graph);
            }
        }
        // With no square graph, no selection is made and the correlation list is not refreshed,
        // but the attribute chooser is still filled.
        if (graphSelector.getItemCount() > 0) {
            graphSelector.setSelectedIndex(0);
            populateCorrelationControl();
        }
        sharedAttributesComponent.getComponent().populateControls(Arrays.asList(metaMatrix));
    }

    private void populateCorrelationControl() {
        // The null check covers a combo box with nothing selected, such as when no square graph
        // was found.
        Graph graph = getSelectedGraph();
        if (graph != null) {
            // Takes graphs from getReportMetaMatrix, not from the first series element that
            // onMetaMatrixSelection used.
            correlationComponent.populateGraphs(getGenerateReportsDialog().getReportMetaMatrix(), graph);
        }
    }


    /******* General utility functions  *********************************************************************/
    public Graph getSelectedGraph() {
        // Returns null when nothing is selected.
        return (Graph) this.graphSelector.getSelectedItem();
    }

    public boolean isUniformRandomLinks() {
        return uniformRandomLinksAlgorithm.isSelected();
    }

    public boolean isPopularity() {
        return popularityAlgorithm.isSelected();
    }

    public boolean isHeidarianBalance() {
        return heidarianBalanceAlgorithm.isSelected();
    }

    public boolean isHeidarianBalanceToQuiesence() {
        return heidarianBalanceAlgorithmQuiesence.isSelected();
    }

    public boolean isAttribute() {
        return sharedAttributesComponent.isChecked();
    }

    public String getAttributeId() {
        return sharedAttributesComponent.getComponent().getId();
    }

    public List<String> getCorrelationMeasures() {
        return correlationComponent.getSelectedMeasureIds();
    }

    public List<String> getCorrelationInputGraphs() {
        return correlationComponent.getSelectedGraphIds();
    }

    public boolean isReplicationAnalysis() {
        return replication.isSelected();
    }

    public int getReplicationCount() {
        // Reads the spinner value through its string form; for example, 300 becomes "300" and then
        // 300.
        return Integer.parseInt(replicationCount.getValue().toString());
    }

    public int getReplicationPercentLinksToRemove() {
        return Integer.parseInt(replicationPercentLinksToRemove.getValue().toString());
    }

    /**
     * Box that pairs the correlation measure checkboxes with a chooser of input networks. As a
     * non-static inner class, it reaches the outer panel's dialog while it is being constructed.
     */
    class CorrelationComponent extends Box {
        CheckboxItemSelector<OraMeasure> measureSelector;
        GraphSelectorComponent inputGraphSelector;

        public CorrelationComponent() {
            super(BoxLayout.X_AXIS);
            createControls();
            layoutControls();
        }

        private void createControls() {
            // Looks up the four correlation measures by fixed IDs in the application's measures
            // model.
            OraMeasuresModel measuresModel = getGenerateReportsDialog().getOraFrame().getController().getOraMeasuresModel();
            measureSelector = new CheckboxItemSelector<OraMeasure>();
            List<OraMeasure> correlationMeasures = new ArrayList<OraMeasure>();
            correlationMeasures.add(measuresModel.getMeasureByID("correlationSimilarity"));
            correlationMeasures.add(measuresModel.getMeasureByID("correlationDistinctiveness"));
            correlationMeasures.add(measuresModel.getMeasureByID("correlationExpertise"));
            correlationMeasures.add(measuresModel.getMeasureByID("correlationResemblance"));
            ItemSelector.Parameters parameters = new ItemSelector.Parameters();
            // Every measure starts unchecked.
            parameters.defaultSelectionValue = false;
            measureSelector.initialize(parameters, correlationMeasures);
            inputGraphSelector = new GraphSelectorComponent(BorderLayout.SOUTH);
        }

        private void layoutControls() {
            setBorder(new TitledBorder("Correlation Measures"));
            measureSelector.setBorder(new EmptyBorder(0,0,0,0));
            add(WindowUtils.alignCenter(measureSelector));
            Box inputGraphBox = Box.createVerticalBox();
            inputGraphBox.add(WindowUtils.alignLeft("Input networks:"));
            inputGraphBox.add(WindowUtils.alignLeft(inputGraphSelector));
            add(inputGraphBox);
        }

        public void populateGraphs(MetaMatrix metaMatrix, Graph selectedGraph) {
            Nodeset nodeClass = selectedGraph.getSourceNodeClass();
            List<Graph> graphs = new ArrayList<Graph>();
            for (Graph graph : metaMatrix.getGraphList()) {
                // Nodesets are compared by reference, and the selected graph itself is excluded.
                // For an agent×agent selection, agent×knowledge is kept, while knowledge×agent and
                // the selected graph are dropped.
                if (graph.getSourceNodeClass() == nodeClass && graph != selectedGraph) {
                    graphs.add(graph);
                }
            }
            inputGraphSelector.initialize(graphs);
         }

        public List<String> getSelectedMeasureIds() {
            // Maps each checked measure to its ID; the result is an empty list when none are
            // checked.
            List<OraMeasure> measures = measureSelector.getSelectedItems();
            List<String> measureIds = new ArrayList<String>();
            for (OraMeasure measure : measures) {
                measureIds.add(measure.getId());
            }
            return measureIds;
        }

        public List<String> getSelectedGraphIds() {
            // Returns the IDs of the input networks the user checked among those supplied by
            // populateGraphs.
            return inputGraphSelector.getSelectedGraphIds();
        }
    }

}
