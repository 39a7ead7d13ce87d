/*
 * Builds the options page for a local-pattern report. The user picks a square network, chooses
 * between one ego node or all nodes, and ticks which structural patterns to search for, along with
 * their size and density limits. updatePanel fills the network list, and each network change
 * refills the ego list from that network's source node class. Nested panels pair a checkbox with
 * spinners, and PatternParametersPanel gathers their values into a GraphPatternAlgorithmParameters
 * object. It also rejects a run that has no pattern ticked. The outer getters read straight
 * through to those nested controls at call time, so they always reflect what is on screen.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.GraphPatternAlgorithmParameters;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.Utils.controls.FilterComboBox;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class LocalPatternsReportPanel extends AbstractReportPanel implements ActionListener {

    private final String INSTRUCTIONS = "<html>Select a network and then a node within the network to analyze for local patterns.";

    private JComboBox graphSelector;

    private JRadioButton singleEgoModeButton;
    private JRadioButton allEgosModeButton;
    private FilterComboBox<OrgNode> egoSelector;

    private LocalPatternsReportPanel.PatternParametersPanel parametersPanel;
    private JCheckBox returnLocalPatternsGraphs;

    public LocalPatternsReportPanel(OldWizardMainPanel mainPanel, GenerateReportsDialog reportsDialog) {
        super(mainPanel, reportsDialog);
        createControls();
        layoutControls();
    }

    private void createControls() {
        graphSelector = new JComboBox();
        // Any change of the selected network rebuilds the ego list, so the node choices always
        // belong to the current network.
        graphSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                populateEgoNodes();
            }
        });

        singleEgoModeButton = new JRadioButton("Find patterns only for this node:");
        allEgosModeButton = new JRadioButton("Find all nodes with the selected patterns.", true);
        // Grouping makes the two modes exclusive; all-nodes mode starts selected, so isEgoMode is
        // false until the user switches.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(singleEgoModeButton);
        buttonGroup.add(allEgosModeButton);

        egoSelector = new FilterComboBox<OrgNode>();
        parametersPanel = new PatternParametersPanel();
        parametersPanel.setBorder(new TitledBorder("Patterns"));

        returnLocalPatternsGraphs = new JCheckBox("Click to add the local pattern networks to the main interface.", true);
    }

    private void layoutControls() {
        Box box = new Box(BoxLayout.Y_AXIS);

        box.add(WindowUtils.alignLeft(INSTRUCTIONS));
        box.add(Box.createVerticalStrut(15));
        box.add(WindowUtils.alignLeft(new LabeledComponent("Select a network:", graphSelector)));
        box.add(Box.createVerticalStrut(15));

        JPanel reportModePanel = new JPanel();
        reportModePanel.setLayout(new BoxLayout(reportModePanel, BoxLayout.Y_AXIS));
        reportModePanel.setBorder(new TitledBorder("Report mode"));
        reportModePanel.add(Box.createVerticalStrut(5));
        reportModePanel.add(WindowUtils.alignLeft(allEgosModeButton));
        reportModePanel.add(Box.createVerticalStrut(5));
        // The single-node radio button and the ego drop-down are placed together as one labeled
        // component.
        reportModePanel.add(WindowUtils.alignLeft(new ButtonLabeledComponent(singleEgoModeButton, egoSelector)));
        box.add(WindowUtils.alignLeft(reportModePanel));

        box.add(Box.createVerticalStrut(15));
        box.add(WindowUtils.alignLeft(parametersPanel));
        
        box.add(Box.createVerticalStrut(5));
        box.add(WindowUtils.alignLeft(returnLocalPatternsGraphs));

        // Placing the box at NORTH of a BorderLayout keeps the form packed at the top instead of
        // stretched to the panel's height.
        JPanel flushTopPanel = new JPanel();
        flushTopPanel.setLayout(new BorderLayout());
        flushTopPanel.add(box, BorderLayout.NORTH);

        getContentPanel().add(WindowUtils.alignLeft(flushTopPanel), BorderLayout.CENTER);
    }

    @Override
    public void updatePanel() {
        super.updatePanel();
        // The list is rebuilt from scratch on each update. Only square networks from
        // getGraphsToAnalyze are offered; if none are square, nothing is selected and the ego list
        // below ends up empty.
        graphSelector.removeAllItems();
        for (Graph graph : getGraphsToAnalyze()) {
            if (graph.isSquare()) {
                graphSelector.addItem(graph);
            }
        }

        // Run explicitly so the ego list matches whatever network ended up selected after the
        // refill.
        populateEgoNodes();
    }

    private void populateEgoNodes() {
        // The list is cleared first, and with no selected network it stays empty. Otherwise it
        // lists every node of the network's source node class and selects the first, so getEgoNode
        // is non-null whenever that class has nodes.
        egoSelector.removeAllItems();
        final Graph selectedGraph = getSelectedGraph();
        if (selectedGraph != null) {
            egoSelector.addItems(selectedGraph.getSourceNodeClass().getNodeList());
            if (egoSelector.getItemCount() > 0) {
                egoSelector.setSelectedIndex(0);
            }
        }
    }

    public Graph getSelectedGraph() {
        // Returns null when the network list is empty.
        return (Graph) graphSelector.getSelectedItem();
    }

    public boolean isEgoMode() {
        return singleEgoModeButton.isSelected();
    }

    public boolean isAllMode() {
        return allEgosModeButton.isSelected();
    }

    public OrgNode getEgoNode() {
        return egoSelector.getSelectedItem();
    }

    public GraphPatternAlgorithmParameters getPatternAlgorithmParameters() {
        return parametersPanel.getPatternParameters();
    }

    public boolean isClique() {
        return parametersPanel.clique.isSelected();
    }

    public int minCliqueSize() {
        return parametersPanel.clique.getMinSize();
    }

    public boolean isHiddenClique() {
        return parametersPanel.hiddenClique.isSelected();
    }

    public int minHiddenCliqueSize() {
        // These spinner models are built from int arguments, so their values are Integer and the
        // casts hold; a model built from doubles would make the cast throw.
        return (Integer) parametersPanel.hiddenClique.minCliqueSize.getValue();
    }

    public boolean isStar() {
        return parametersPanel.star.isSelected();
    }

    public int minStarSize() {
        return parametersPanel.star.getMinSize();
    }

    public boolean isCheckerboard() {
        return parametersPanel.checkerboard.isSelected();
    }

    public int minCheckerboardTiles() {
        return (Integer) parametersPanel.checkerboard.minNumberOfTiles.getValue();
    }

    public double minCheckerboardTileDensity() {
        // The density spinners use double arguments, so their values are Double.
        return (Double) parametersPanel.checkerboard.minTileDensity.getValue();
    }

    public int minCheckerboardTileSize() {
        return (Integer) parametersPanel.checkerboard.minTileSize.getValue();
    }
    
    public boolean getReturnLocalPatternsNeteworks(){
        return returnLocalPatternsGraphs.isSelected();
    }

    @Override
    protected boolean validateUserInput() {
        return parametersPanel.validateUserInput();
    }

    /**
     * Every pattern starts ticked, so validation fails only after the user has unticked all seven.
     */
    public static class PatternParametersPanel extends JPanel {

        /**
         * Clique size ranges from 3 to 100 and defaults to 3.
         */
        private LocalPatternsReportPanel.MinSizeParameter clique = new LocalPatternsReportPanel.MinSizeParameter("Cliques of minimum size: ", new SpinnerNumberModel(3, 3, 100, 1));
        private LocalPatternsReportPanel.HiddenLinkParameters hiddenClique = new LocalPatternsReportPanel.HiddenLinkParameters("Hidden links with: ");
        /**
         * Star size ranges from 2 to 1000 and defaults to 3, one lower minimum than cliques.
         */
        private LocalPatternsReportPanel.MinSizeParameter star = new LocalPatternsReportPanel.MinSizeParameter("Stars of minimum size: ", new SpinnerNumberModel(3, 2, 1000, 1));
        private LocalPatternsReportPanel.CheckerboardParameters checkerboard = new LocalPatternsReportPanel.CheckerboardParameters("Checkerboards with:");
        private LocalPatternsReportPanel.BallAndChainParameters ballAndChain = new LocalPatternsReportPanel.BallAndChainParameters("Ball and chains with:");
        private LocalPatternsReportPanel.CycleParameters cycles = new LocalPatternsReportPanel.CycleParameters("Cycles with:");
        /**
         * Has no parameter controls of its own, only the checkbox, because the base
         * createParameterControls adds nothing.
         */
        private LocalPatternsReportPanel.EmptyParameters minimumSpanningTree = new LocalPatternsReportPanel.EmptyParameters("Minimum spanning tree");

        public PatternParametersPanel() {
            setLayout(new BorderLayout());

            // The spanning tree is shown first, although getPatternParameters reads it last; the
            // order here only affects display.
            Box box = Box.createVerticalBox();
            box.add(WindowUtils.alignLeft(minimumSpanningTree));
            box.add(Box.createVerticalStrut(5));
            box.add(WindowUtils.wrapLeft(clique));
            box.add(Box.createVerticalStrut(5));
            box.add(WindowUtils.wrapLeft(hiddenClique));
            box.add(Box.createVerticalStrut(5));
            box.add(WindowUtils.wrapLeft(star));
            box.add(Box.createVerticalStrut(5));
            box.add(WindowUtils.alignLeft(checkerboard));
            box.add(Box.createVerticalStrut(5));
            box.add(WindowUtils.alignLeft(ballAndChain));
            box.add(Box.createVerticalStrut(5));
            box.add(WindowUtils.alignLeft(cycles));
            add(box, BorderLayout.NORTH);
        }

        public boolean validateUserInput() {
            // Built fresh from the controls, so the check sees their current state.
            final GraphPatternAlgorithmParameters patternParameters = getPatternParameters();
            if (!patternParameters.runClique
                    && !patternParameters.runHiddenClique
                    && !patternParameters.runStar
                    && !patternParameters.runCheckerboard
                    && !patternParameters.runBallAndChain
                    && !patternParameters.runCycle
                    && !patternParameters.runMinimumSpanningTree) {
                // The dialog has no parent component, so it is placed by JOptionPane's default
                // frame rather than over this panel.
                JOptionPane.showMessageDialog(null, ("<html>Please select at least one pattern."), "No Pattern Selected", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }

        public GraphPatternAlgorithmParameters getPatternParameters() {
            // Each field is read from its control at call time and nothing is cached. Sizes and
            // limits are copied even for unticked patterns, so the receiver must test the run
            // flags.
            GraphPatternAlgorithmParameters patternParameters = new GraphPatternAlgorithmParameters();

            patternParameters.runClique = clique.isSelected();
            patternParameters.minCliqueSize = clique.getMinSize();

            patternParameters.runHiddenClique = hiddenClique.isSelected();
            patternParameters.minHiddenCliqueSize = (Integer) hiddenClique.minCliqueSize.getValue();

            patternParameters.runStar = star.isSelected();
            patternParameters.minStarSize = star.getMinSize();

            patternParameters.runCheckerboard = checkerboard.isSelected();
            patternParameters.minCheckerboardTiles = (Integer) checkerboard.minNumberOfTiles.getValue();
            patternParameters.minCheckerboardDensity = (Double) checkerboard.minTileDensity.getValue();
            patternParameters.minCheckerboardTileSize = (Integer) checkerboard.minTileSize.getValue();

            patternParameters.runBallAndChain = ballAndChain.isSelected();
            patternParameters.minChainBallDensity = (Double) ballAndChain.minBallDensity.getValue();
            patternParameters.minChainBallSize = (Integer) ballAndChain.minBallSize.getValue();
            patternParameters.minChainLength = (Integer) ballAndChain.minChainLength.getValue();

            patternParameters.runCycle = cycles.isSelected();
            patternParameters.minCycleSize = (Integer) cycles.minSize.getValue();
            patternParameters.maxCycleSize = (Integer) cycles.maxSize.getValue();
            
            patternParameters.runMinimumSpanningTree = minimumSpanningTree.isSelected();

            return patternParameters;
        }

    }

    /**
     * Ball size ranges from 1 to 1000 (default 3), ball density from 0.01 to 1 (default 0.9, step
     * 0.1), and chain length from 1 to 100 (default 1).
     */
    public static class BallAndChainParameters extends LocalPatternsReportPanel.EmptyParameters {

        JSpinner minBallSize;
        JSpinner minBallDensity;
        JSpinner minChainLength;

        public BallAndChainParameters(String name) {
            super(name);
        }

        @Override
        public void createParameterControls() {
            minBallSize = new JSpinner(new SpinnerNumberModel(3, 1, 1000, 1));
            minBallDensity = new JSpinner(new SpinnerNumberModel(.9, .01, 1d, .1));
            minChainLength = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));

            addControl("Minimum ball size:", minBallSize);
            addControl("Minimum ball density:", minBallDensity);
            addControl("Minimum chain length:", minChainLength);
        }
    }

    public static class CycleParameters extends LocalPatternsReportPanel.EmptyParameters {

        JSpinner minSize;
        JSpinner maxSize;

        public CycleParameters(String name) {
            super(name);
        }

        @Override
        public void createParameterControls() {
            // Both lengths range from 4 to 1000, each on its own spinner; the defaults are 4 and
            // 50.
            minSize = new JSpinner(new SpinnerNumberModel(4, 4, 1000, 1));
            maxSize = new JSpinner(new SpinnerNumberModel(50, 4, 1000, 1));
            addControl("Minimum cycle length:", minSize);
            addControl("Maximum cycle length:", maxSize);
        }
    }

    public static class HiddenLinkParameters extends LocalPatternsReportPanel.EmptyParameters {

        JSpinner minCliqueSize;

        public HiddenLinkParameters(String name) {
            super(name);
        }

        @Override
        public void createParameterControls() {
            // Uses the same 3 to 100 range and default as the plain clique spinner.
            minCliqueSize = new JSpinner(new SpinnerNumberModel(3, 3, 100, 1));
            addControl("Minimum clique size:", minCliqueSize);
        }
    }

    public static class CheckerboardParameters extends LocalPatternsReportPanel.EmptyParameters {

        JSpinner minTileSize;
        JSpinner minTileDensity;
        JSpinner minNumberOfTiles;

        public CheckerboardParameters(String name) {
            super(name);
        }

        @Override
        public void createParameterControls() {
            // Tile size ranges from 2 to 1000 (default 3), tile density from 0.01 to 1 (default
            // 0.9), and tile count from 2 to 100 (default 2).
            minTileSize = new JSpinner(new SpinnerNumberModel(3, 2, 1000, 1));
            minTileDensity = new JSpinner(new SpinnerNumberModel(.9, .01, 1d, .1));
            minNumberOfTiles = new JSpinner(new SpinnerNumberModel(2, 2, 100, 1));

            addControl("Minimum tile size:", minTileSize);
            addControl("Minimum tile density:", minTileDensity);
            addControl("Minimum tiles:", minNumberOfTiles);
        }
    }

    /**
     * Pairs a checkbox, ticked by default, with one spinner through ButtonLabeledComponent.
     * getMinSize casts to Integer, so the model passed in must be built from int values.
     */
    public static class MinSizeParameter extends Box {

        JCheckBox button;
        JSpinner spinner;

        public MinSizeParameter(String minSizeLabel, SpinnerNumberModel model) {
            super(BoxLayout.Y_AXIS);
            button = new JCheckBox(minSizeLabel, true);
            spinner = new JSpinner(model);
            ButtonLabeledComponent component = new ButtonLabeledComponent(button, spinner);
            add(component);
        }

        public boolean isSelected() {
            return button.isSelected();
        }

        public int getMinSize() {
            return (Integer) spinner.getValue();
        }
    }

    public static class BasicParameters extends LocalPatternsReportPanel.EmptyParameters {

        JSpinner minSize;

        public BasicParameters(String name) {
            // Passes true explicitly, which is the same as the one-argument EmptyParameters
            // constructor.
            super(name, true);
        }

        @Override
        public void createParameterControls() {
            minSize = new JSpinner(new SpinnerNumberModel(3, 3, 1000, 1));
            addControl("Minimum size:", minSize);
        }
    }

    public static class EmptyParameters extends JPanel {

        JCheckBox button;
        /**
         * Created in the field initializer, which runs before the constructor body, so addControl
         * can use it during createParameterControls.
         */
        VerticalFormPanel controlPanel = new VerticalFormPanel(5);

        public EmptyParameters(String name) {
            this(name, true);
        }

        public EmptyParameters(String name, boolean checked) {
            button = new JCheckBox(name, checked);
            // Registers the control panel as a receiver of the checkbox and sets its enabled state
            // to match the initial tick.
            ButtonTriggerEnable enablePanel = new ButtonTriggerEnable(button);
            enablePanel.addReceiver(controlPanel);
            enablePanel.enableReceivers(checked);

            // Called from this constructor before any subclass field initializers run. A spinner
            // field that a subclass assigns here must therefore have no initializer, or that
            // initializer would overwrite it once this constructor returns.
            createParameterControls();
            layoutControls();
        }

        /**
         * The default adds no controls, which leaves only the checkbox.
         */
        public void createParameterControls() {
        }

        public void addControl(String label, JComponent component) {
            controlPanel.add(label, component);
        }

        public void layoutControls() {
            setLayout(new BorderLayout());

            Box parameterBox = Box.createVerticalBox();
            parameterBox.add(WindowUtils.wrapLeft(controlPanel));
            // A 25-pixel left inset indents the parameters under their checkbox.
            parameterBox.setBorder(new EmptyBorder(0, 25, 0, 0));

            Box controls = Box.createVerticalBox();
            controls.add(WindowUtils.alignLeft(button));
            controls.add(WindowUtils.alignLeft(parameterBox));
            add(controls, BorderLayout.NORTH);

        }

        public boolean isSelected() {
            return button.isSelected();
        }
    }
}
