/*
 * Wizard panel for setting up a critical-sets report: the user picks a square network, a goal
 * (fragmentation or reach), a set size, an iteration count and whether to add a marked
 * meta-network. Each time the panel becomes current, onSetCurrentPanel refills the network list
 * from the graphs to analyze, keeping only square ones. Changing the selected network rebounds the
 * set-size spinner to that network's node count. The report code then reads the choices back
 * through the getters, which only query the live Swing controls.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.Graph;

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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public class CriticalSetsReportPanel extends AbstractReportPanel implements ActionListener {
    private final String INSTRUCTIONS = "<html>Select a network and then the type of critical set of nodes to find.";

    /**
     * Holds only square graphs; each selection change rebuilds the set-size spinner's model.
     */
    private JComboBox graphSelector;
    private JRadioButton withinReachButton;
    private JRadioButton fragmentationButton;
    private LabeledSpinnerComponent criticalSetSizeSpinner;
    private LabeledSpinnerComponent iterationsSpinner;
    private JCheckBox returnLocalPatternsGraphs;

    public CriticalSetsReportPanel(OldWizardMainPanel parent, GenerateReportsDialog dlg) {
        super(parent, dlg);
        createControls();
        layoutControls();
    }

    private void createControls() {
        graphSelector = new JComboBox();
        graphSelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateCriticalSetSizeSpinner();
            }
        });

        // Created selected, so fragmentation is the default goal; the ButtonGroup below keeps
        // exactly one of the two goals selected.
        fragmentationButton = new JRadioButton("A set whose removal would most fragment the network", true);
        withinReachButton = new JRadioButton("A set that most reaches other nodes in the network");
        ButtonGroup anOptimization = new ButtonGroup();
        anOptimization.add(withinReachButton);
        anOptimization.add(fragmentationButton);

        // Gets its real model only in updateCriticalSetSizeSpinner, once a network is selected.
        criticalSetSizeSpinner = new LabeledSpinnerComponent("Size of the critical set to find:");
        iterationsSpinner = new LabeledSpinnerComponent("Number of algorithm iterations:");

        // Starts at 100 and allows 1 to 100000 iterations, stepping by 100.
        iterationsSpinner.setModel(new SpinnerNumberModel(100, 1, 100000, 100));

        returnLocalPatternsGraphs = new JCheckBox("<html>Add a meta-network where the critical set nodes have the attribute 'critical_set' set to value 'true'", true);
    }

    private void layoutControls() {
        Box dialogBox = new Box(BoxLayout.Y_AXIS);

        dialogBox.add(WindowUtils.alignLeft(INSTRUCTIONS));
        dialogBox.add(Box.createVerticalStrut(15));
        dialogBox.add(WindowUtils.alignLeft(new LabeledComponent("Select a network:", graphSelector)));

        dialogBox.add(Box.createVerticalStrut(15));
        dialogBox.add(WindowUtils.alignLeft("<html>Select the type of critical set of nodes to find:"));
        Box aBox = Box.createVerticalBox();
        aBox.add(WindowUtils.alignLeft(fragmentationButton));
        aBox.add(Box.createVerticalStrut(5));
        aBox.add(WindowUtils.alignLeft(withinReachButton));
        aBox.setBorder(new EmptyBorder(10, 20, 0, 0));
        dialogBox.add(WindowUtils.alignLeft(aBox));

        dialogBox.add(Box.createVerticalStrut(20));
        dialogBox.add(WindowUtils.alignLeft("<html>Select the parameters:"));
        Box parameterBox = Box.createVerticalBox();
        parameterBox.add(WindowUtils.alignLeft(criticalSetSizeSpinner));
        parameterBox.add(Box.createVerticalStrut(5));
        parameterBox.add(WindowUtils.alignLeft(iterationsSpinner));
        parameterBox.setBorder(new EmptyBorder(10, 20, 0, 0));
        dialogBox.add(WindowUtils.alignLeft(parameterBox));

        dialogBox.add(Box.createVerticalStrut(15));

        dialogBox.add(WindowUtils.alignLeft(returnLocalPatternsGraphs));

        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BorderLayout());
        dialogPanel.add(dialogBox, BorderLayout.NORTH);
        getContentPanel().add(WindowUtils.alignLeft(dialogPanel), BorderLayout.CENTER);
    }

    /**
     * Refilled each time the panel is shown, so the list follows the current set of graphs to
     * analyze.
     */
    @Override
    public void onSetCurrentPanel() {
        List<Graph> graphs = new ArrayList<Graph>();
        for (Graph g : super.getGraphsToAnalyze()) {
            if (g.isSquare()) {
                graphs.add(g);
            }
        }

        graphSelector.removeAllItems();
        for (Graph g : graphs) {
            graphSelector.addItem(g);
        }

        // Called explicitly after refilling so the spinner bounds match whatever network ends up
        // selected.
        updateCriticalSetSizeSpinner();
    }

    /**
     * Does nothing when no network is selected, leaving the previous spinner model in place.
     */
    private void updateCriticalSetSizeSpinner() {
        Graph g = getSelectedGraph();
        if (g != null) {
            int size = g.getSourceNodeClass().getSize();
            // Defaults to 3 but never above the node count: 10 nodes gives a default of 3 within
            // 1..10, while 2 nodes gives 2 within 1..2.
            int setting = Math.min(3, size);
            criticalSetSizeSpinner.setModel(new SpinnerNumberModel(setting, 1, size, 1));
        }
    }


    /**
     * Returns null when the list is empty.
     */
    public Graph getSelectedGraph() {
        return (Graph) graphSelector.getSelectedItem();
    }

    /**
     * True when the reach option is chosen; it and isFragmentation are mutually exclusive because
     * both buttons share one ButtonGroup.
     */
    public boolean isDiffusion() {
        return withinReachButton.isSelected();
    }

    public boolean isFragmentation() {
        return fragmentationButton.isSelected();
    }

    public int getCriticalSetSize() {
        return criticalSetSizeSpinner.getValue();
    }

    public int getIterations() {
        return iterationsSpinner.getValue();
    }

    /**
     * Reports the state of the checkbox that asks for a meta-network with the critical-set nodes
     * marked; it is checked by default.
     */
    public boolean getReturnNetworkCriticalSetRemoved() {
        return returnLocalPatternsGraphs.isSelected();
    }
}
