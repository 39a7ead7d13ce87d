/*
 * Builds a report-wizard page where the user picks a square network and chooses whether the
 * critical node set should fragment the network or reach other nodes. The user also sets the set
 * size, the iteration count and whether to add a meta-network that marks the set. The constructor
 * creates the controls before laying them out. updatePanel refills the network list with the
 * square graphs from the base panel, then bounds the set-size spinner by the chosen network's node
 * count. Changing the combo box selection triggers the same resize, and the getters read the
 * controls' current state.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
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

public class CriticalSetsReportPanel extends AbstractReportPanel implements ActionListener {

    /**
     * The "<html>" prefix makes Swing render the text as HTML, which lets the long label wrap
     * instead of being clipped.
     */
    private final String INSTRUCTIONS =
            "<html>Select a network and then the type of critical set of nodes to find.";

    private JComboBox graphSelector;
    private JRadioButton withinReachButton;
    private JRadioButton fragmentationButton;
    private LabeledSpinnerComponent criticalSetSizeSpinner;
    private LabeledSpinnerComponent iterationsSpinner;
    private JCheckBox returnCriticalSetNetwork;

    public CriticalSetsReportPanel(OldWizardMainPanel currentWizardPanel, GenerateReportsDialog parent) {
        super(currentWizardPanel, parent);
        // The order matters: layoutControls adds the fields that createControls assigns, so
        // swapping the calls would add null components.
        this.createControls();
        this.layoutControls();
    }

    private void createControls() {
        graphSelector = new JComboBox();
        // Fires whenever the selection changes, including when updatePanel clears and refills the
        // list, so the spinner range follows the network now shown.
        graphSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateCriticalSetSizeSpinner();
            }
        });

        // Fragmentation starts selected, and the ButtonGroup keeps exactly one of the two buttons
        // on, so isFragmentation and isDiffusion always return opposite values.
        fragmentationButton = new JRadioButton("A set whose removal would most fragment the network", true);
        withinReachButton = new JRadioButton("A set that most reaches other nodes in the network");
        ButtonGroup bg = new ButtonGroup();
        bg.add(withinReachButton);
        bg.add(fragmentationButton);

        criticalSetSizeSpinner = new LabeledSpinnerComponent("Size of the critical set to find:");
        iterationsSpinner = new LabeledSpinnerComponent("Number of algorithm iterations:");
        // Iterations default to 100 within 1 to 100000 and step by 100, so one click up from 100
        // gives 200.
        iterationsSpinner.setModel(new SpinnerNumberModel(100, 1, 100000, 100));

        // Ticked by default, so getReturnNetworkCriticalSetRemoved returns true unless the user
        // clears it.
        returnCriticalSetNetwork = new JCheckBox(
                "<html>Add a meta-network where the critical set nodes have the attribute " +
                        "'critical_set' set to value 'true'", true);
    }

    private void layoutControls() {
        Box box = new Box(BoxLayout.Y_AXIS);

        box.add(WindowUtils.alignLeft(INSTRUCTIONS));

        box.add(Box.createVerticalStrut(15));
        box.add(WindowUtils.alignLeft(new LabeledComponent("Select a network:", graphSelector)));

        box.add(Box.createVerticalStrut(15));
        box.add(WindowUtils.alignLeft("<html>Select the type of critical set of nodes to find:"));
        Box groupBox = Box.createVerticalBox();
        groupBox.add(WindowUtils.alignLeft(fragmentationButton));
        groupBox.add(Box.createVerticalStrut(5));
        groupBox.add(WindowUtils.alignLeft(withinReachButton));
        // Indents the radio buttons 20 pixels from the left and 10 pixels below their heading.
        groupBox.setBorder(new EmptyBorder(10, 20, 0, 0));
        box.add(WindowUtils.alignLeft(groupBox));

        box.add(Box.createVerticalStrut(20));
        box.add(WindowUtils.alignLeft("<html>Select the parameters:"));
        groupBox = Box.createVerticalBox();
        groupBox.add(WindowUtils.alignLeft(criticalSetSizeSpinner));
        groupBox.add(Box.createVerticalStrut(5));
        groupBox.add(WindowUtils.alignLeft(iterationsSpinner));
        groupBox.setBorder(new EmptyBorder(10, 20, 0, 0));
        box.add(WindowUtils.alignLeft(groupBox));

        box.add(Box.createVerticalStrut(15));
        box.add(WindowUtils.alignLeft(returnCriticalSetNetwork));

        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        // In the NORTH region the box keeps its preferred height and sits at the top rather than
        // stretching over the whole page.
        p.add(box, BorderLayout.NORTH);
        this.getContentPanel().add(WindowUtils.alignLeft(p), BorderLayout.CENTER);
    }

    @Override
    public void updatePanel() {
        super.updatePanel();

        // Only graphs whose isSquare() is true are offered, because the spinner range comes from
        // the source node class alone.
        List<Graph> squareGraphs = new ArrayList<Graph>();
        for (Graph g : super.getGraphsToAnalyze()) {
            if (g.isSquare()) {
                squareGraphs.add(g);
            }
        }

        // Clearing and re-adding items can itself fire the selection listener, since the first
        // item added to an empty combo box becomes selected.
        graphSelector.removeAllItems();
        for (Graph g : squareGraphs) {
            graphSelector.addItem(g);
        }

        // An explicit call makes sure the spinner is resized even if refilling the combo box fired
        // no event.
        this.updateCriticalSetSizeSpinner();
    }

    /**
     * With nothing selected, for example when no network is square, or with a network of no nodes,
     * the previous spinner model is kept unchanged.
     */
    private void updateCriticalSetSizeSpinner() {
        Graph selectedGraph = this.getSelectedGraph();
        if (selectedGraph != null && selectedGraph.getSourceNodeClass().getSize() > 0) {
            int graphSize = selectedGraph.getSourceNodeClass().getSize();
            // The default is 3, or the node count if that is smaller, and the maximum is the node
            // count; for example, 2 nodes gives value 2 in range 1..2, and 50 nodes gives value 3
            // in range 1..50. Each call replaces the model, so any value the user entered is lost.
            int setSize = Math.min(3, graphSize);
            criticalSetSizeSpinner.setModel(new SpinnerNumberModel(setSize, 1, graphSize, 1));
        }
    }

    public Graph getSelectedGraph() {
        // Returns null when the list is empty, for example when no network passed the square
        // check.
        return (Graph) graphSelector.getSelectedItem();
    }

    public boolean isDiffusion() {
        // "Diffusion" corresponds to the reach option, the button that is not the default.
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

    public boolean getReturnNetworkCriticalSetRemoved() {
        // Reports the state of the checkbox that asks for a meta-network with 'critical_set'
        // attributes.
        return returnCriticalSetNetwork.isSelected();
    }
}
