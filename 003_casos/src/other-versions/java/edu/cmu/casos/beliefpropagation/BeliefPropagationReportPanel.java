/*
 * Wizard page for a belief propagation report that lets the user pick one or both Friedkin
 * algorithm variants with their parameters and choose which belief nodes to propagate. initUI
 * builds the algorithm tab component at the top and a belief selector below it, and keeps typed
 * references to the two parameter panels. Each time the page becomes current, onSetCurrentPanel
 * reads the report meta-network and refills the belief node selector and the alpha network lists
 * from it. validateUserInput checks the belief nodeset and the selection, and the public getters
 * expose the chosen settings.
 */
package edu.cmu.casos.beliefpropagation;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.RankedEntitiesReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AlgorithmTabComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.Utils.controls.NodeSelectorPanel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class BeliefPropagationReportPanel extends RankedEntitiesReportPanel {

    /**
     * Holds one parameter panel per Algorithm; the two fields below are typed references to its
     * panels, assigned in initUI.
     */
    private AlgorithmSelector algorithmSelector = new AlgorithmSelector();
    private AlgorithmSelector.FriedkinControl friedkinParameters;
    private AlgorithmSelector.FriedkinExtendedControl friedkinExtendedParameters;

    /**
     * Assigned in onSetCurrentPanel; getBeliefsNodeset and getNodesetList read it, so they depend
     * on that call having run.
     */
    private MetaMatrix metaMatrix;
    private BeliefNodeSelectorControl beliefNodeSelectorPanel;

    public BeliefPropagationReportPanel(OldWizardMainPanel wizard, Window owner) {
        super(wizard, owner);
        initUI();
    }

    @Override
    public void onSetCurrentPanel() {
        super.onSetCurrentPanel();
        // Re-read every time the page is shown so a changed report meta-network is picked up; when
        // it is null the controls keep their previous contents.
        this.metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
        if (metaMatrix != null) {
            beliefNodeSelectorPanel.populate(getBeliefsNodeset());
            friedkinParameters.initialize(metaMatrix);
            friedkinExtendedParameters.initialize(metaMatrix);    // Re-initialize to update Networks list
        }
    }

    public void initUI() {
        super.initUI();

        algorithmSelector.initUI();
        // The casts match createControl, which builds a FriedkinControl for FRIEDKIN and a
        // FriedkinExtendedControl, a subclass, for FRIEDKIN_EXTENDED.
        friedkinParameters = (AlgorithmSelector.FriedkinControl) algorithmSelector.getParametersComponent(Algorithm.FRIEDKIN);
        friedkinExtendedParameters = (AlgorithmSelector.FriedkinExtendedControl) algorithmSelector.getParametersComponent(Algorithm.FRIEDKIN_EXTENDED);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        final WindowUtils.VerticalBoxPanel propagatorPanel = new WindowUtils.VerticalBoxPanel();
        propagatorPanel.alignLeft("Algorithms");
        propagatorPanel.strut(5);
        propagatorPanel.alignLeft(algorithmSelector);
        mainPanel.add(propagatorPanel, BorderLayout.NORTH);

        beliefNodeSelectorPanel = new BeliefNodeSelectorControl();
        JPanel beliefNodePanel = new JPanel();
        beliefNodePanel.setLayout(new BoxLayout(beliefNodePanel, BoxLayout.Y_AXIS));
        TitledBorder beliefNodeBorder = new TitledBorder("Select the beliefs to propagate:");
        beliefNodePanel.setBorder(beliefNodeBorder);
        beliefNodePanel.add(WindowUtils.alignLeft(beliefNodeSelectorPanel));
        mainPanel.add(beliefNodePanel, BorderLayout.CENTER);

        getContentPanel().add(WindowUtils.alignLeft(mainPanel), BorderLayout.CENTER);
    }

    /**
     * Checks run in order: a missing Belief nodeset fails first; then a manual selection must
     * contain at least one node, while the Automatic tab skips that check because nodes are chosen
     * by count.
     */
    protected boolean validateUserInput() {
        if (getBeliefsNodeset() == null) {
            showMessageDialog("No Belief Node Class", "<html>The input meta-network does not have a beliefs node class.<br>There are no beliefs to propagate.");
            return false;
        }
        if (isAutomaticallyComputeBeliefNodes() == false && getBeliefNodeList().isEmpty()) {
            showMessageDialog("No Belief Nodes Selected", "<html>Please select at least one belief node to propagate.");
            return false;
        }
        return true;
    }

    /**
     * Returns the Manual tab's selection even when the Automatic tab is active.
     */
    public List<OrgNode> getBeliefNodeList() {
        return beliefNodeSelectorPanel.getBeliefNodeList();
    }

    public boolean isAutomaticallyComputeBeliefNodes() {
        return beliefNodeSelectorPanel.isAutomatic();
    }

    public int getAutomaticNumberOfNodes() {
        return beliefNodeSelectorPanel.getAutomaticNumberOfNodes();
    }

    /**
     * Looked up by the Belief type name from OrganizationFactory; validateUserInput treats a null
     * result as no beliefs to propagate.
     */
    public Nodeset getBeliefsNodeset() {
        return metaMatrix.getNodesetByType(OrganizationFactory.NodesetType.Belief.toString());
    }

    /**
     * Keeps nodesets whose type is agent or organization, compared ignoring case; for example
     * types Agent, Belief and Organization yield the first and third.
     */
    public List<Nodeset> getNodesetList() {
        List<Nodeset> nodesetList = new ArrayList<>();
        for (Nodeset nodeclass : metaMatrix.getNodesets()) {
            String type = nodeclass.getType();

            if (type.equalsIgnoreCase("agent")
                    || type.equalsIgnoreCase("organization")) {
                nodesetList.add(nodeclass);
            }
        }
        return nodesetList;
    }

    /**
     * Returns a new empty list on each call.
     */
    public List<BeliefPropagationReport.NodeBeliefTrend> getBeliefTrendList() {
        return new ArrayList<>();
    }

    public boolean isEnabledFriedkin() {
        return algorithmSelector.getSelectedAlgorithms().contains(Algorithm.FRIEDKIN);
    }

    public AlgorithmSelector.FriedkinControl getFriedkinParameters() {
        return friedkinParameters;
    }

    public boolean isEnabledFriedkinExtended() {
        return algorithmSelector.getSelectedAlgorithms().contains(Algorithm.FRIEDKIN_EXTENDED);
    }

    public AlgorithmSelector.FriedkinExtendedControl getFriedkinExtendedParameters() {
        return friedkinExtendedParameters;
    }

    /**
     * The label is what toString returns, so it is the text Swing shows wherever an Algorithm is
     * rendered.
     */
    public enum Algorithm {
        FRIEDKIN("Friedkin's"), FRIEDKIN_EXTENDED("Friedkin's Extended");

        String label;

        Algorithm(String pLabel) {
            this.label = pLabel;
        }

        public String toString() {
            return label;
        }
    }

    public static class AlgorithmSelector extends AlgorithmTabComponent<Algorithm> {

        public AlgorithmSelector() {
            super(Algorithm.values());
        }

        /**
         * The local is typed FriedkinControl because FriedkinExtendedControl extends it; both enum
         * values are covered, and initUI runs before the panel is returned so its controls are
         * laid out.
         */
        public AbstractParametersComponent createControl(Algorithm algorithm) {
            FriedkinControl component = null;
            switch (algorithm) {
                case FRIEDKIN:
                    component = new FriedkinControl(Algorithm.FRIEDKIN);
                    break;
                case FRIEDKIN_EXTENDED:
                    component = new FriedkinExtendedControl();
                    break;
            }
            component.initUI();
            return component;
        }

        /**
         * Parameters shared by both variants: alpha, taken either as one uniform value or from a
         * network, plus an iteration cap.
         */
        public class FriedkinControl extends AbstractParametersComponent {

            private JRadioButton alphaUniformButton = new JRadioButton("Uniform value:", true);
            /**
             * Alpha defaults to 0.5 within 0.0 to 1.0 in steps of 0.1; the model is built from
             * doubles, which is why getAlpha can cast its value to Double.
             */
            private JSpinner alphaUniformSpinner = new JSpinner(new SpinnerNumberModel(0.5, 0.0, 1.0, 0.1));
            private JRadioButton alphaNetworkButton = new JRadioButton("Network values:");
            private JComboBox alphaNetworkCombo = new JComboBox();
            /**
             * Iterations default to 100, limited to 1 through 1000.
             */
            private LabeledSpinnerComponent iterationsSpinner = new LabeledSpinnerComponent("Max iterations:", new SpinnerNumberModel(100, 1, 1000, 1));

            public FriedkinControl(Algorithm algo) {
                super(algo);

                alphaUniformSpinner.setToolTipText("<html>The degree to which each node's beliefs are determined<br>by the beliefs of neighboring nodes.<br>0 means not at all<br>1 means completely");
                alphaNetworkCombo.setToolTipText("<html>Set each node's susceptibility alpha directly from a Node x Belief network.");
                iterationsSpinner.setToolTipText("<html>The maximum algorithm iterations.<br>The algorithm might terminate in fewer iterations.");

                // The group makes the two alpha sources mutually exclusive; uniform starts
                // selected.
                ButtonGroup alphaButtons = new ButtonGroup();
                alphaButtons.add(alphaUniformButton);
                alphaButtons.add(alphaNetworkButton);
                alphaUniformButton.setSelected(true);
            }

            /**
             * Rebuilds the network list from scratch on each call. Only networks whose target
             * nodeset is the very same object as the Belief nodeset qualify; if none do, the
             * selection falls back to the uniform value.
             */
            public void initialize(MetaMatrix meta) {
                alphaNetworkCombo.removeAllItems();
                Nodeset beliefClass = meta.getNodesetByType("Belief");
                for (Graph network : meta.getNetworkList()) {
                    if (network.getTargetNodeClass() == beliefClass) {
                        alphaNetworkCombo.addItem(network);
                    }
                }
                if (alphaNetworkCombo.getItemCount() == 0) {
                    alphaNetworkButton.setSelected(false);
                    alphaUniformButton.setSelected(true);
                }
            }

            /**
             * Stacks the controls from getControlList top to bottom with 3-pixel gaps, so a
             * subclass adds controls just by overriding getControlList.
             */
            protected void initUI() {
                Box alignment = Box.createVerticalBox();
                for (JComponent component : getControlList()) {
                    alignment.add(WindowUtils.alignLeft(component));
                    alignment.add(Box.createVerticalStrut(3));
                }
                add(alignment, BorderLayout.NORTH);
            }

            /**
             * Builds a fresh list on each call, pairing each radio button with its spinner or
             * combo. Only these base components are made non-opaque here; the extended checkboxes
             * do that in their own constructor.
             */
            protected List<JComponent> getControlList() {
                List<JComponent> list = new ArrayList<>();
                list.add(new ButtonLabeledComponent(alphaUniformButton, alphaUniformSpinner));
                list.add(new ButtonLabeledComponent(alphaNetworkButton, alphaNetworkCombo));
                list.add(iterationsSpinner);
                for (JComponent component : list) {
                    WindowUtils.setOpaqueRecursive(component, false);
                }
                return list;
            }

            public int getMaxIterations() {
                return Integer.valueOf(iterationsSpinner.getValue());
            }

            public boolean isAlphaUniformSelected() {
                return alphaUniformButton.isSelected();
            }

            public double getAlpha() {
                return (Double) alphaUniformSpinner.getValue();
            }

            public boolean isAlphaNetworkSelected() {
                return alphaNetworkButton.isSelected();
            }

            /**
             * Null when uniform alpha is selected, or when network mode is on but the combo has no
             * selection.
             */
            public Graph getAlphaNetwork() {
                return isAlphaNetworkSelected() ? (Graph) alphaNetworkCombo.getSelectedItem() : null;
            }

            /**
             * Only network mode can fail: with no network chosen it shows an error dialog and
             * returns false.
             */
            public boolean validateValues() {
                if (isAlphaNetworkSelected()) {
                    if (null == getAlphaNetwork()) {
                        JOptionPane.showMessageDialog(this,
                                "No network can be selected for alpha values.", "No Alpha Network", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
                return true;
            }
        }

        /**
         * Adds two switches for what goes into the interaction network W, appended after the
         * inherited controls.
         */
        public class FriedkinExtendedControl extends FriedkinControl {

            private JCheckBox knowledgeCheckbox = new JCheckBox("Use Knowledge in the interaction network (W)");
            private JCheckBox beliefsCheckbox = new JCheckBox("Use Beliefs in the interaction network (W)");

            public FriedkinExtendedControl() {
                super(Algorithm.FRIEDKIN_EXTENDED);

                knowledgeCheckbox.setOpaque(false);
                beliefsCheckbox.setOpaque(false);
            }

            @Override
            protected List<JComponent> getControlList() {
                List<JComponent> list = super.getControlList();
                list.add(knowledgeCheckbox);
                list.add(beliefsCheckbox);
                return list;
            }

            public boolean useKnowledgeInteraction() {
                return knowledgeCheckbox.isSelected();
            }

            public boolean useBeliefsInteraction() {
                return beliefsCheckbox.isSelected();
            }

            /**
             * Overrides the base check, so no alpha-network dialog is shown for this variant.
             */
            public boolean validateValues() {
                return true;
            }
        }
    }

    /**
     * Two tabs for choosing beliefs: Automatic takes a number of top-ranked beliefs, Manual lets
     * the user pick nodes; the selected tab decides which one applies.
     */
    class BeliefNodeSelectorControl extends JTabbedPane {

        final AutomaticPanel automaticPanel = new AutomaticPanel();
        final ManualPanel manualPanel = new ManualPanel();

        public BeliefNodeSelectorControl() {
            addTab("Automatic", automaticPanel);
            addTab("Manual", manualPanel);
        }

        public void populate(Nodeset beliefClass) {
            automaticPanel.populate(beliefClass);
            manualPanel.populate(beliefClass);
        }

        public boolean isAutomatic() {
            // Compares against the panel instance, so the order of the tabs does not matter.
            return getSelectedComponent() == automaticPanel;
        }

        public List<OrgNode> getBeliefNodeList() {
            return manualPanel.getBeliefNodeList();

        }

        public int getAutomaticNumberOfNodes() {
            return automaticPanel.getNumberOfNodes();
        }


        class ManualPanel extends JPanel {

            private final NodeSelectorPanel beliefSelector = new NodeSelectorPanel();

            public ManualPanel() {
                super(new BorderLayout());
                add(beliefSelector, BorderLayout.CENTER);
            }

            public void populate(Nodeset beliefClass) {
                beliefSelector.initialize(beliefClass);
            }

            public List<OrgNode> getBeliefNodeList() {
                return beliefSelector.getSelectedNodes();
            }
        }

        class AutomaticPanel extends Box {

            /**
             * Defaults to 3 nodes, limited to 1 through 100.
             */
            private final LabeledSpinnerComponent numberOfNodesSpinner = new LabeledSpinnerComponent("Number of nodes:", new SpinnerNumberModel(3, 1, 100, 1));

            public AutomaticPanel() {
                super(BoxLayout.Y_AXIS);
                setBorder(new EmptyBorder(10, 10, 10, 10));
                add(WindowUtils.alignLeft("<html>This computes how contentious each belief is and chooses the top ranked beliefs."));
                add(Box.createVerticalStrut(5));
                add(WindowUtils.alignLeft(numberOfNodesSpinner));
            }

            public void populate(Nodeset beliefClass) {
            }

            public int getNumberOfNodes() {
                return Integer.valueOf(numberOfNodesSpinner.getValue());
            }
        }

        /**
         * Combo of every nodeset whose type equals belief, ignoring case.
         */
        class BeliefsNodesetComboBox extends JComboBox {

            public BeliefsNodesetComboBox() {
            }

            public void populate(MetaMatrix meta) {
                removeAllItems();
                for (Nodeset nodeclass : meta.getNodesets()) {
                    if (nodeclass.getType().equalsIgnoreCase("belief")) {
                        addItem(nodeclass);
                    }
                }
            }

            /**
             * Null when nothing is selected; getNodesetId passes that null through.
             */
            public Nodeset getNodeset() {
                Object value = getSelectedItem();
                return value == null ? null : (Nodeset) value;
            }

            public String getNodesetId() {
                Nodeset nodeclass = getNodeset();
                return nodeclass == null ? null : nodeclass.getId();
            }
        }
    }
}
