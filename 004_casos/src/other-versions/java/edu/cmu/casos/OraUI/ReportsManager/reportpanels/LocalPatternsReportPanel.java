/*
 * Collects the settings for a local-patterns report: a square network, whether to search all nodes
 * or one chosen ego node, which patterns (cliques, hidden-clique links, stars, checkerboards) to
 * look for with their limits, and whether to return the pattern networks. When the dialog's
 * meta-network selection changes, onMetaMatrixSelection refills the network list from the dialog's
 * meta-matrix series. Each change of network then refills the ego list from that network's source
 * nodes. The public getters read the widgets' current state directly, and validateUserInput
 * rejects only the case where no pattern is ticked.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.Utils.controls.FilterComboBox;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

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
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class LocalPatternsReportPanel extends AbstractReportPanel implements ActionListener {
    private final String INSTRUCTIONS = "<html>Select a network and then a node within the network to analyze for local patterns.";

    // first panel
    private JComboBox graphSelector;
    /**
     * Grouped with allEgosModeButton in one ButtonGroup, with the all-nodes button starting
     * selected, so exactly one of isEgoMode and isAllMode is true.
     */
    private JRadioButton singleEgoModeButton;
    private JRadioButton allEgosModeButton;

    // ego selection
    private FilterComboBox<OrgNode> egoSelector;
    private ParametersPanel parametersPanel;
    private JCheckBox returnLocalPatternsGraphs;

    @SuppressWarnings("unchecked")
    public LocalPatternsReportPanel(final OldWizardMainPanel aMainPanel,  final GenerateReportsDialog reportsDialog) {
        super(aMainPanel, reportsDialog);
        // createControls must run before layoutControls, because the layout adds the fields it
        // creates; in the other order the layout would add null components.
        createControls();
        layoutControls();
    }

    // this method creates all of the controls on the screen
    private void createControls() {
        graphSelector = new JComboBox();
        // Each change of the selected network rebuilds the ego list, so it never offers nodes from
        // a different network.
        graphSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                populateEgoNodes();
            }
        });
        // single ego mode radio button
        singleEgoModeButton = new JRadioButton("Find patterns only for this node:");
        allEgosModeButton = new JRadioButton("Find all nodes with the selected patterns.", true);
        final ButtonGroup group = new ButtonGroup();
        group.add(singleEgoModeButton);
        group.add(allEgosModeButton);
        egoSelector = new FilterComboBox<OrgNode>();
        parametersPanel = new ParametersPanel();
        returnLocalPatternsGraphs = new  JCheckBox("Click to add the local pattern networks to the main interface.", true);
    }

    private void layoutControls() {
        // create main box
        final Box mainBox = new Box(BoxLayout.Y_AXIS);
        // create instructions
        mainBox.add(WindowUtils.alignLeft(INSTRUCTIONS));
        mainBox.add(Box.createVerticalStrut(15));

        // add graph selector
        mainBox.add(WindowUtils.alignLeft(new LabeledComponent("Select a network:", graphSelector)));
        mainBox.add(Box.createVerticalStrut(15));

        // Mode box: the all-nodes option sits above the single-node option, and the single-node
        // option is paired with the ego selector.
        final JPanel modePanel = new JPanel();
        modePanel.setLayout(new BoxLayout(modePanel,  BoxLayout.Y_AXIS));
        modePanel.setBorder(new TitledBorder("Report mode"));
        modePanel.add(Box.createVerticalStrut(5));
        modePanel.add(WindowUtils.alignLeft(allEgosModeButton));
        modePanel.add(Box.createVerticalStrut(5));
        modePanel.add(WindowUtils.alignLeft(new ButtonLabeledComponent(singleEgoModeButton, egoSelector)));
        mainBox.add(WindowUtils.alignLeft(modePanel));
        mainBox.add(Box.createVerticalStrut(15));
        mainBox.add(WindowUtils.alignLeft(parametersPanel));
        mainBox.add(Box.createVerticalStrut(5));
        mainBox.add(WindowUtils.alignLeft(returnLocalPatternsGraphs));


        // Placing the box at NORTH of a BorderLayout panel keeps the controls at their preferred
        // heights at the top, instead of stretching them over the content panel.
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(mainBox, BorderLayout.NORTH);
        getContentPanel().add(WindowUtils.alignLeft(mainPanel), BorderLayout.CENTER);
    }

    @Override
    public void onMetaMatrixSelection() {
        // pull all graphs which can be used in local patterns
        final List<Graph> graphs = new ArrayList<Graph>();
        // Only graphs whose isSquare() is true are offered, gathered from every meta-matrix in the
        // dialog's report series. A series with no such graph leaves the selector empty.
        final Iterable<MetaMatrix> metaMatrices = getGenerateReportsDialog().getReportMetaMatrixSeries();
        for (final MetaMatrix metaMatrix : metaMatrices) {
            for (final Graph graph : metaMatrix.getGraphList()) {
                if (graph.isSquare()) {
                    graphs.add(graph);
                }
            }
        }

        // add graphs to the selector
        graphSelector.removeAllItems();
        for (Graph graph : graphs) {
            graphSelector.addItem(graph);
        }

        // pull all source nodes of the selected graph
        populateEgoNodes();
    }

    /**
     * Clears the ego list, fills it from the selected network's source node class and selects the
     * first node; with no network selected, the list stays empty.
     */
    private void populateEgoNodes() {
        egoSelector.removeAllItems();
        Graph selectedGraph = getSelectedGraph();
        if (selectedGraph != null) {
            egoSelector.addItems(selectedGraph.getSourceNodeClass().getNodeList());
            if (egoSelector.getItemCount() > 0) {
                egoSelector.setSelectedIndex(0);
            }
        }
    }

    public Graph getSelectedGraph() {
        // JComboBox returns null here when the selector is empty.
        return (Graph) graphSelector.getSelectedItem();
    }

    public boolean isEgoMode() {
        return singleEgoModeButton.isSelected();
    }

    public boolean isAllMode() {
        return allEgosModeButton.isSelected();
    }

    public OrgNode getEgoNode() {
        return (OrgNode) egoSelector.getSelectedItem();
    }

    public boolean isClique() {
        // Each pattern getter reads the checkbox of its row in ParametersPanel, while the size
        // getters read the spinners whether or not the row is ticked.
        return parametersPanel.clique.isSelected();
    }

    public int minCliqueSize() {
        return parametersPanel.clique.getMinSize();
    }

    public boolean isHiddenClique() {
        return parametersPanel.hiddenClique.isSelected();
    }

    public int minHiddenCliqueSize() {
        return parametersPanel.hiddenClique.getMinSize();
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
        // The tile-count and tile-size models are built from ints, so their values are Integers
        // and these casts hold.
        return (Integer) parametersPanel.checkerboard.minNumberOfTiles.getValue();
    }

    public double minCheckerboardTileDensity() {
        // The density model is built from double arguments (.9, .01, 1, .1), so it holds Double
        // values between 0.01 and 1.
        return (Double) parametersPanel.checkerboard.minTileDensity.getValue();
    }

    public int minCheckerboardTileSize() {
        return (Integer) parametersPanel.checkerboard.minTileSize.getValue();
    }

    public boolean getReturnLocalPatternsNeteworks() {
        return returnLocalPatternsGraphs.isSelected();
    }

    @Override
    protected boolean validateUserInput() {
        // All four pattern checkboxes start ticked, so this fails only after the user clears every
        // one; sizes need no check here, because the spinner models keep them in range.
        if (!isClique() && !isHiddenClique() &&  !isStar() && !isCheckerboard()) {
            showMessageDialog("No Pattern Selected", "<html>Please select at least one pattern.");
            return false;
        }
        return true;
    }

    /**
     * A panel for editing pattern parameters.
     *
     */
    private class ParametersPanel extends JPanel {
        /**
         * Spinner models are (initial, min, max, step): cliques and hidden cliques start at 3
         * within 3 to 100, while stars start at 3 but allow 2 up to 1000.
         */
        MinSizeParameter clique = new MinSizeParameter("Cliques of minimum size: ", new SpinnerNumberModel(3, 3, 100, 1));
        MinSizeParameter hiddenClique = new MinSizeParameter("Hidden links from cliques of minimum size: ", new SpinnerNumberModel(3, 3, 100, 1));
        MinSizeParameter star = new MinSizeParameter("Stars of minimum size: ", new SpinnerNumberModel(3, 2, 1000, 1));
        CheckerboardParameters checkerboard = new CheckerboardParameters("Checkerboards with:");

        /**
         * Stacks the four rows vertically with 5-pixel gaps under a titled border, pinned to the
         * top by BorderLayout.NORTH.
         */
        ParametersPanel() {
            this.setLayout(new BorderLayout());
            this.setBorder(new TitledBorder("Patterns"));
            final Box controlBox = Box.createVerticalBox();
            controlBox.add(WindowUtils.wrapLeft(clique));
            controlBox.add(Box.createVerticalStrut(5));
            controlBox.add(WindowUtils.wrapLeft(hiddenClique));
            controlBox.add(Box.createVerticalStrut(5));
            controlBox.add(WindowUtils.wrapLeft(star));
            controlBox.add(Box.createVerticalStrut(5));
            controlBox.add(WindowUtils.alignLeft(checkerboard));
            this.add(controlBox, BorderLayout.NORTH);
        }
    }

    /**
     * Checkerboard row: one checkbox heading an indented form of three spinners.
     */
    private class CheckerboardParameters extends EmptyParameters {

        JSpinner minTileSize;
        JSpinner minTileDensity;
        JSpinner minNumberOfTiles;

        public CheckerboardParameters(final String label) {
            super(label);
        }

        @Override
        public void createParameterControls() {
            // Tile size starts at 3 within 2 to 1000, density at 0.9 within 0.01 to 1 in steps of
            // 0.1, and tile count at 2 within 2 to 100.
            minTileSize = new JSpinner(new SpinnerNumberModel(3, 2, 1000, 1));
            minTileDensity = new JSpinner(new SpinnerNumberModel(.9, .01, 1, .1));
            minNumberOfTiles = new JSpinner(new SpinnerNumberModel(2, 2, 100, 1));
            addControl("Minimum tile size:", minTileSize);
            addControl("Minimum tile density:", minTileDensity);
            addControl("Minimum tiles:", minNumberOfTiles);
        }
    }


    /**
     * One pattern row: a checkbox, ticked by default, labelling a spinner whose model comes from
     * the caller.
     */
    private class MinSizeParameter extends Box {
        JCheckBox button;
        JSpinner spinner;

        public MinSizeParameter(final String label, final SpinnerNumberModel model) {
            super(BoxLayout.Y_AXIS);
            button = new JCheckBox(label, true);
            spinner = new JSpinner(model);
            this.add(new ButtonLabeledComponent(button, spinner));
        }

        public boolean isSelected() {
            return button.isSelected();
        }

        public int getMinSize() {
            // The cast holds because every model passed to this class in ParametersPanel is built
            // from ints.
            return (Integer) spinner.getValue();
        }
    }


    /**
     * A checkbox row with one spinner (default 3, range 3 to 1000); it passes enabled true, as the
     * one-argument EmptyParameters constructor does.
     */
    private class BasicParameters extends EmptyParameters {
        JSpinner minSize;

        public BasicParameters(final String label) {
            super(label, true);
        }

        @Override
        public void createParameterControls() {
            minSize = new JSpinner(new SpinnerNumberModel(3, 3, 1000, 1));
            addControl("Minimum size:", minSize);
        }
    }

    /**
     * Base row: a checkbox heading over a form of controls indented 25 pixels. Subclasses supply
     * their controls by overriding createParameterControls and calling addControl.
     */
    private class EmptyParameters extends JPanel {

        JCheckBox button;

        /**
         * The field initializer runs before the constructor body, so the form exists when it is
         * registered with the trigger and when createParameterControls adds to it.
         */
        VerticalFormPanel controlPanel = new VerticalFormPanel(5);

        public EmptyParameters(final String label) {
            this(label, true);
        }

        public EmptyParameters(final String label, final boolean enabled) {
            button = new JCheckBox(label, enabled);
            // Registers controlPanel as a receiver of the checkbox's ButtonTriggerEnable and sets
            // its starting state from enabled, so the form starts in step with the checkbox.
            final ButtonTriggerEnable triggerEnable = new ButtonTriggerEnable(button);
            triggerEnable.addReceiver(controlPanel);
            triggerEnable.enableReceivers(enabled);

            // This hook runs before subclass fields are initialized (see CheckerboardParameters).
            // The unqualified layoutControls call resolves to this class's own method, not the
            // outer panel's private one.
            createParameterControls();
            layoutControls();

        }

        public void createParameterControls() {}

        public void addControl(final String label, final JComponent component) {
            controlPanel.add(label, component);
        }

        public void layoutControls() {
            this.setLayout(new BorderLayout());

            final Box controlBox = Box.createVerticalBox();

            controlBox.add(WindowUtils.wrapLeft(controlPanel));
            controlBox.setBorder(new EmptyBorder(0, 25, 0, 0));

            final Box mainBox = Box.createVerticalBox();
            mainBox.add(WindowUtils.alignLeft(button));
            mainBox.add(WindowUtils.alignLeft(controlBox));
            this.add(mainBox, BorderLayout.NORTH);
        }

        /**
         * Reflects only the checkbox; the spinner values can still be read while it is off.
         */
        public boolean isSelected() {
            return button.isSelected();
        }


    }


}
