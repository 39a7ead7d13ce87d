/*
 * Builds the parameters page for a belief propagation report, where the user picks one or both
 * Friedkin-style propagation algorithms with their settings and the belief nodes to propagate.
 * ParametersPage.lazyInitialize creates the algorithm selector and the belief node selector and
 * stores the per-algorithm parameter controls in fields of the outer panel. updatePanel then takes
 * the report's meta-network and fills those controls from it, so it depends on lazyInitialize
 * having run first. validateUserInput checks the choices, and the public getters pass the settings
 * to the report code.
 */
package edu.cmu.casos.beliefpropagation;

import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.keyset.view.KeySetSimpleFilterPanel;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorComponent;
import edu.cmu.casos.ora.gui.reports.panels.RankedEntitiesReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.AlgorithmTabComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.SubgroupParametersComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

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

public class BeliefPropagationReportPanel
        extends RankedEntitiesReportPanel
{

    /**
     * Created with the panel, but its tabs and parameter controls are only built when
     * ParametersPage.lazyInitialize calls initializeUserInterface.
     */
    private AlgorithmSelector algorithmSelector = new AlgorithmSelector();
    /**
     * Assigned in ParametersPage.lazyInitialize from the selector's FRIEDKIN control, so it stays
     * null until that page is initialized.
     */
    private AlgorithmSelector.FriedkinControl friedkinParameters;
    private AlgorithmSelector.FriedkinExtendedControl friedkinExtendedParameters;

    /**
     * Set on each updatePanel call; the nodeset getters below read it and expect it to be
     * non-null.
     */
    private MetaMatrix metaMatrix;
    private BeliefNodeSelectorControl beliefNodeSelectorPanel;

    public BeliefPropagationReportPanel(final OldWizardMainPanel wizard, final Window owner)
    {
        super(wizard, owner);

        initializePages(new ParametersPage());
    }

    /**
     * Refreshes the controls from the report's current meta-network and leaves them untouched when
     * there is none.
     */
    public void updatePanel()
    {
        super.updatePanel();
        metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
        if (metaMatrix != null)
        {
            // Uses the field that lazyInitialize assigns, so this line needs the parameters page
            // to be built before a meta-network arrives.
            beliefNodeSelectorPanel.populate(getBeliefsNodeset());
            // Both parameter controls list the networks that target this meta-network's belief
            // nodeset as choices for alpha.
            friedkinParameters.initialize(metaMatrix);
            friedkinExtendedParameters.initialize(metaMatrix);

        }
    }

    /**
     * Gives the manual selection whatever tab is showing, so callers should check
     * isAutomaticallyComputeBeliefNodes first.
     */
    public List<String> getBeliefNodeList()
    {
        return beliefNodeSelectorPanel.getBeliefNodeList();
    }

    public boolean isAutomaticallyComputeBeliefNodes()
    {
        return beliefNodeSelectorPanel.isAutomatic();
    }

    public int getAutomaticNumberOfNodes()
    {
        return beliefNodeSelectorPanel.getAutomaticNumberOfNodes();
    }

    /**
     * Looks up the nodeset by the Belief type name and returns null when the meta-network has
     * none, which validateUserInput reports to the user.
     */
    public Nodeset getBeliefsNodeset()
    {
        return this.metaMatrix.getNodesetByType(NodesetType.Belief.toString());
    }

    /**
     * Collects the agent and organization nodesets in meta-network order, matching the type
     * case-insensitively; the list is empty when neither type is present.
     */
    public List<Nodeset> getNodesetList()
    {
        List<Nodeset> nodesetList = new ArrayList<>();
        for (Nodeset nodeset : metaMatrix.getNodesets())
        {
            String nodesetType = nodeset.getType();
            if (nodesetType.equalsIgnoreCase("agent") || nodesetType.equalsIgnoreCase("organization"))
                nodesetList.add(nodeset);
        }
        return nodesetList;
    }

    public List<BeliefPropagationReport.NodeBeliefTrend> getBeliefTrendList()
    {
        return new ArrayList<>();
    }

    /**
     * Enabled means the algorithm is among the selector's selected algorithms, so both this and
     * isEnabledFriedkinExtended can be true together.
     */
    public boolean isEnabledFriedkin()
    {
        return algorithmSelector.getSelectedAlgorithms().contains(Algorithm.FRIEDKIN);
    }


    public AlgorithmSelector.FriedkinControl getFriedkinParameters()
    {
        return friedkinParameters;
    }

    public boolean isEnabledFriedkinExtended()
    {
        return algorithmSelector.getSelectedAlgorithms().contains(Algorithm.FRIEDKIN_EXTENDED);
    }


    public AlgorithmSelector.FriedkinExtendedControl getFriedkinExtendedParameters()
    {
        return friedkinExtendedParameters;
    }

    //===================================================================================================================
    // Class BeliefNodeSelectorControl
    //===================================================================================================================
    class BeliefNodeSelectorControl
            extends JTabbedPane
    {

        final AutomaticPanel automaticPanel = new AutomaticPanel();
        final ManualPanel manualPanel = new ManualPanel();

        public BeliefNodeSelectorControl()
        {
            super();
            this.addTab("Automatic", automaticPanel);
            this.addTab("Manual", manualPanel);
        }

        //----------------------------------------------------------
        public void populate(Nodeset nodeset)
        {
            automaticPanel.populate(nodeset);
            manualPanel.populate(nodeset);
        }

        //----------------------------------------------------------
        public boolean isAutomatic()
        {
            return this.getSelectedComponent() == automaticPanel;
        }


        //----------------------------------------------------------
        public List<String> getBeliefNodeList()
        {
            return manualPanel.getBeliefNodeList();
        }

        //----------------------------------------------------------
        public int getAutomaticNumberOfNodes()
        {
            return automaticPanel.getNumberOfNodes();
        }


        //------------------------------------------------------------------------------------------------------------------
        class ManualPanel extends JPanel
        {
            private final NodeSelectorComponent beliefSelector = new NodeSelectorComponent();

            public ManualPanel()
            {
                super(new BorderLayout());

                beliefSelector.setGridFilterViewControl(new KeySetSimpleFilterPanel());

                add(beliefSelector, "Center");

            }

            /**
             * The nodeset has to be set before initialize so the selector builds its list from
             * these beliefs.
             */
            public void populate(Nodeset beliefsNodeset)
            {
                beliefSelector.setNodeset(beliefsNodeset);
                beliefSelector.initialize();
            }

            /**
             * Returns the items selected in the selector's key set model; an empty list means
             * nothing was picked.
             */
            public List<String> getBeliefNodeList()
            {
                return beliefSelector.getKeySetModel().getSelectedItems();
            }
        }

        //------------------------------------------------------------------------------------------------------------------
        class AutomaticPanel extends Box
        {
            /**
             * Defaults to 3 beliefs and allows 1 to 100 in steps of 1.
             */
            private final LabeledSpinnerComponent numberOfNodesSpinner = new LabeledSpinnerComponent("Number of nodes:", new SpinnerNumberModel(3, 1, 100, 1));

            public AutomaticPanel()
            {
                super(BoxLayout.Y_AXIS);

                setBorder(new EmptyBorder(10, 10, 10, 10));
                add(WindowUtils.alignLeft("<html>This computes how contentious each belief is " +
                        "and chooses the top ranked beliefs."));
                add(Box.createVerticalStrut(5));
                add(WindowUtils.alignLeft(numberOfNodesSpinner));
            }

            public void populate(Nodeset beliefsNodeset)
            {
            }

            public int getNumberOfNodes()
            {
                return Integer.valueOf(numberOfNodesSpinner.getValue());
            }
        }

        //------------------------------------------------------------------------------------------------------------------
        class BeliefsNodesetComboBox extends JComboBox
        {
            public void populate(MetaMatrix dataMetaMatrix)
            {
                this.removeAllItems();
                for (Nodeset nodeset : dataMetaMatrix.getNodesets())
                    if (nodeset.getType().equalsIgnoreCase("belief"))
                        addItem(nodeset);
            }

            public Nodeset getNodeset()
            {
                Object selectedObject = getSelectedItem();
                return selectedObject == null ? null : (Nodeset) selectedObject;
            }

            public String getNodesetId()
            {
                final Nodeset nodeset = getNodeset();
                return nodeset == null ? null : nodeset.getId();
            }
        }
    }


    //===================================================================================================================
    //  Enum for Algorithm Types
    //===================================================================================================================
    public enum Algorithm
    {
        FRIEDKIN("Friedkin's"),
        FRIEDKIN_EXTENDED("Friedkin's Extended");

        String label;

        Algorithm(String label)
        {
            this.label = label;
        }

        /**
         * Returns the readable label, so for example FRIEDKIN_EXTENDED shows as "Friedkin's
         * Extended" instead of the constant name.
         */
        public String toString()
        {
            return label;
        }
    }


    //===================================================================================================================
    // Algorithm Selector Control
    //===================================================================================================================
    class AlgorithmSelector
            extends AlgorithmTabComponent<Algorithm>
    {

        //--------------------------------------------------------------
        public AlgorithmSelector()
        {
            // Passes every Algorithm constant, so each one gets its own parameters control.
            super(BeliefPropagationReportPanel.this, Algorithm.values());
        }

        //--------------------------------------------------------------
        public SubgroupParametersComponent<Algorithm> createControl(Algorithm algorithmType)
        {
            FriedkinControl control = null;

            switch (algorithmType)
            {
                case FRIEDKIN:
                    control = new FriedkinControl(Algorithm.FRIEDKIN);
                    break;
                case FRIEDKIN_EXTENDED:
                    control = new FriedkinExtendedControl();
                    break;
            }

            // initUI runs here, after the constructor has returned, so the FriedkinExtendedControl
            // override of getControlList finds its checkbox fields already set; called from the
            // FriedkinControl constructor, it would see them still null.
            control.initUI();
            return control;
        }


        //--------------------------------------------------------------
        public class FriedkinExtendedControl
                extends FriedkinControl
        {
            private JCheckBox knowledgeCheckbox = new JCheckBox("Use Knowledge in the interaction network (W)");
            private JCheckBox beliefsCheckbox = new JCheckBox("Use Beliefs in the interaction network (W)");

            public FriedkinExtendedControl()
            {
                super(Algorithm.FRIEDKIN_EXTENDED);

                // These two checkboxes are made transparent here because only the three base
                // components pass through setOpaqueRecursive in the parent's getControlList.
                knowledgeCheckbox.setOpaque(false);
                beliefsCheckbox.setOpaque(false);
            }

            //--------------------------------------------------------------
            protected List<JComponent> getControlList()
            {
                // Appends after the base controls, so the checkboxes appear below the
                // max-iterations spinner.
                List<JComponent> list = super.getControlList();
                list.add(knowledgeCheckbox);
                list.add(beliefsCheckbox);
                return list;
            }

            public boolean useKnowledgeInteraction()
            {
                return knowledgeCheckbox.isSelected();
            }

            public boolean useBeliefsInteraction()
            {
                return beliefsCheckbox.isSelected();
            }

            //--------------------------------------------------------------
            public boolean validateValues()
            {
                return true;
            }

        }

        //--------------------------------------------------------------
        public class FriedkinControl
                extends SubgroupParametersComponent<Algorithm>
        {

            private JRadioButton alphaUniformButton = new JRadioButton("Uniform value:", true);
            /**
             * Uniform alpha defaults to 0.5 and ranges from 0.0 to 1.0 in steps of 0.1.
             */
            private JSpinner alphaUniformSpinner = new JSpinner(new SpinnerNumberModel(0.5, 0.0, 1.0, 0.1));
            private JRadioButton alphaNetworkButton = new JRadioButton("Network values:");
            private JComboBox alphaNetworkCombo = new JComboBox();
            /**
             * Defaults to 100 iterations and allows 1 to 1000.
             */
            private LabeledSpinnerComponent iterationsSpinner = new LabeledSpinnerComponent("Max iterations:",
                    new SpinnerNumberModel(100, 1, 1000, 1));


            //--------------------------------------------------------------
            public FriedkinControl(Algorithm algorithm)
            {
                super(algorithm);

                alphaUniformSpinner.setToolTipText("<html>The degree to which each node's beliefs are determined" +
                        "<br>by the beliefs of neighboring nodes." +
                        "<br>0 means not at all" +
                        "<br>1 means completely");
                alphaNetworkCombo.setToolTipText("<html>Set each node's susceptibility alpha directly from a Node x Belief network.");

                iterationsSpinner.setToolTipText("<html>The maximum algorithm iterations." +
                        "<br>The algorithm might terminate in fewer iterations.");

                // Grouping the two alpha radio buttons means selecting one clears the other, so at
                // most one alpha source is active.
                ButtonGroup buttonGroup = new ButtonGroup();
                buttonGroup.add(alphaUniformButton);
                buttonGroup.add(alphaNetworkButton);

                alphaUniformButton.setSelected(true);
            }

            //--------------------------------------------------------------
            public void initialize(MetaMatrix metaMatrix)
            {
                alphaNetworkCombo.removeAllItems();
                Nodeset beliefNodeset = metaMatrix.getNodesetByType("Belief");
                for (Graph network : metaMatrix.getNetworks())
                {
                    // Compares by reference, so a network is listed only when its target is the
                    // exact belief nodeset object; for example, an Agent x Belief network is
                    // listed and an Agent x Agent network is not.
                    if (network.getTargetNodeset() == beliefNodeset)
                        alphaNetworkCombo.addItem(network);
                }
                // With no candidate networks, the selection falls back to the uniform value so a
                // network choice cannot remain selected with nothing to pick.
                if (alphaNetworkCombo.getItemCount() == 0)
                {
                    alphaNetworkButton.setSelected(false);
                    alphaUniformButton.setSelected(true);
                }
            }

            //--------------------------------------------------------------
            protected void initUI()
            {

                Box box = Box.createVerticalBox();
                for (JComponent component : getControlList())
                {
                    box.add(WindowUtils.alignLeft(component));
                    box.add(Box.createVerticalStrut(3));
                }
                add(box, BorderLayout.NORTH);
            }

            //--------------------------------------------------------------
            protected List<JComponent> getControlList()
            {
                List<JComponent> controlList = new ArrayList<>();
                // Each radio button is paired with its input, the spinner for a uniform value and
                // the combo for a network.
                controlList.add(new ButtonLabeledComponent(alphaUniformButton, alphaUniformSpinner));
                controlList.add(new ButtonLabeledComponent(alphaNetworkButton, alphaNetworkCombo));
                controlList.add(iterationsSpinner);
                for (final JComponent component : controlList)
                    WindowUtils.setOpaqueRecursive(component, false);
                return controlList;
            }

            //--------------------------------------------------------------
            public int getMaxIterations()
            {
                return Integer.valueOf(iterationsSpinner.getValue());
            }

            //--------------------------------------------------------------
            public boolean isAlphaUniformSelected()
            {
                return alphaUniformButton.isSelected();
            }

            //--------------------------------------------------------------
            public double getAlpha()
            {
                // The cast works because the spinner model was built from double values and so
                // holds Doubles.
                return (Double) alphaUniformSpinner.getValue();
            }

            //--------------------------------------------------------------
            public boolean isAlphaNetworkSelected()
            {
                return alphaNetworkButton.isSelected();
            }

            //--------------------------------------------------------------
            public Graph getAlphaNetwork()
            {
                return !isAlphaNetworkSelected() ? null : (Graph) alphaNetworkCombo.getSelectedItem();
            }

            //--------------------------------------------------------------
            @Override
            public boolean validateValues()
            {
                if (isAlphaNetworkSelected() && null == getAlphaNetwork())
                {
                    JOptionPane.showMessageDialog(this, "No network can be selected for alpha values.",
                            "No Alpha Network", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                return true;
            }

        }

    }


    //===================================================================================================================
    // ParametersPage Class
    //===================================================================================================================
    class ParametersPage
            extends PageListPanel.Page
    {

        //----------------------------------------------------------
        public ParametersPage()
        {
            super("Parameters");
        }

        //----------------------------------------------------------
        public void lazyInitialize()
        {
            super.lazyInitialize();

            // Has to run before the two getParametersComponent calls, since createControl builds
            // those controls during this step.
            algorithmSelector.initializeUserInterface();
            // The casts match the types createControl returns for each algorithm, with
            // FriedkinControl for FRIEDKIN and its subclass for FRIEDKIN_EXTENDED.
            friedkinParameters = (AlgorithmSelector.FriedkinControl) algorithmSelector.getParametersComponent(Algorithm.FRIEDKIN);
            friedkinExtendedParameters = (AlgorithmSelector.FriedkinExtendedControl) algorithmSelector.getParametersComponent(Algorithm.FRIEDKIN_EXTENDED);

            setLayout(new BorderLayout());

            WindowUtils.VerticalBoxPanel topPanel = new WindowUtils.VerticalBoxPanel();
            topPanel.alignLeft("Select one or both propagation algorithms:");
            topPanel.strut(10);
            topPanel.alignLeft(algorithmSelector.getPanel());
            add(topPanel, BorderLayout.NORTH);


            // Created here, not when the panel is constructed, so beliefNodeSelectorPanel stays
            // null until this page has been initialized.
            beliefNodeSelectorPanel = new BeliefNodeSelectorControl();

            WindowUtils.VerticalBoxPanel centerPanel = new WindowUtils.VerticalBoxPanel();
            centerPanel.alignLeft("Select the beliefs to propagate:");
            centerPanel.strut(10);
            centerPanel.alignLeft(beliefNodeSelectorPanel);
            add(centerPanel, BorderLayout.CENTER);
        }

        //------------------------------------------------------------------------------
        public boolean validateUserInput()
        {
            // Checked first because the manual selection check has no meaning without a belief
            // nodeset.
            if (getBeliefsNodeset() == null)
            {
                showMessageDialog("No Belief Node Class",
                        "<html>The input meta-network does not have a beliefs node class." +
                                "<br>There are no beliefs to propagate.");
                return false;
            }

            if (!isAutomaticallyComputeBeliefNodes() && getBeliefNodeList().isEmpty())
            {
                showMessageDialog("No Belief Nodes Selected",
                        "<html>Please select at least one belief node to propagate.");
                return false;
            }

            return true;
        }

        //------------------------------------------------------------------------------
        public void updatePanel()
        {
        }

        ;

        //------------------------------------------------------------------------------
        public void release()
        {
        }

        ;


        //============================================================================
    }


}
