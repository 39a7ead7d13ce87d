/*
 * Gathers the settings for a k-centrality report in a wizard step: which square networks to
 * analyze, a space-separated list of whole-number radius values, and whether to create network
 * pictures. The constructor builds the widgets once, and updatePanel refills the network selector
 * from the graphs the base panel supplies. Before the report runs, validateUserInput requires at
 * least one selected network and at least one parsable radius. The getters return the current
 * choices.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.gui.reports.panels.components.GraphSelectorComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class KCentralityReportPanel extends AbstractReportPanel {
    /**
     * The default text gives three radii, 1, 2 and 3, unless the user edits it.
     */
    private JTextField radiusField = new JTextField("1 2 3");
    private GraphSelectorComponent graphSelector = new GraphSelectorComponent();
    protected final JCheckBox createNetworkPictures = new JCheckBox("Create network pictures", true);

    public KCentralityReportPanel(OldWizardMainPanel container, Window parent) {
        super(container, parent);
        // Each call to initialize adds another layout to the content panel, so it runs once, here.
        initialize();
    }

    public void initialize() {
        // Only square networks are offered, since k-centrality follows paths among nodes of one
        // type.
        graphSelector.setOnlySquareGraphs(true);
        radiusField.setToolTipText("<html>The number of links to examine from each node in the shortest path.<br>This is the number of 'hops'.<br>Radius does not consider link values.");

        JPanel layout = new JPanel(new BorderLayout(10, 10));

        //these are the unimodal networks selector
        WindowUtils.VerticalBoxPanel topPanel = new WindowUtils.VerticalBoxPanel();
        topPanel.alignLeft("<html>Select the networks to analyze:");
        topPanel.strut(5);
        topPanel.alignLeft(graphSelector);
        layout.add(topPanel, BorderLayout.CENTER);

        WindowUtils.VerticalBoxPanel radiusPanel = new WindowUtils.VerticalBoxPanel();
        radiusPanel.alignLeft("Enter the k-centrality values to compute (separate values by a space):");
        radiusPanel.strut(3);
        radiusPanel.alignLeft(radiusField);
        radiusPanel.strut(5);
        radiusPanel.alignLeft(createNetworkPictures);
        layout.add(radiusPanel, BorderLayout.SOUTH);

        super.getContentPanel().add(layout);
    }

    @Override
    public void updatePanel() {
        // The selector is rebuilt from the base panel's current graphs each time the panel is
        // updated, so the choices offered follow what the base panel returns.
        graphSelector.initialize(super.getGraphsToAnalyze());
    }

    @Override
    protected boolean validateUserInput() {
        // Checks run in order, networks first, then radii; the first failure shows one dialog and
        // returns false.
        if (getSelectedGraphs().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select at least one unimodal network to analyze.", "No Network", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // An empty or blank field yields an empty list here, which blocks the report from running.
        List<Integer> radiusValues;
        try {
            radiusValues = getRadiusValues();
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Please enter whole-number k-centrality values separated by spaces.", "Invalid Parameters", JOptionPane.ERROR_MESSAGE);
            // Focus goes back to the radius field so the user can correct the entry straight away.
            radiusField.requestFocus();
            return false;
        }
        if (radiusValues.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please enter at least one k-centrality (radius value).", "Invalid Parameters", JOptionPane.ERROR_MESSAGE);
            radiusField.requestFocus();
            return false;
        }

        return true;
    }

    public List<Graph> getSelectedGraphs() {
        return graphSelector.getSelectedGraphs();
    }

    public List<Integer> getRadiusValues() {
        List<Integer> radiusValues = new ArrayList();

        // Trimming drops outer whitespace, so " 2 3 " gives the tokens "2" and "3".
        String radiusString = radiusField.getText().trim();
        // Splitting is on single spaces, and the empty tokens that repeated spaces produce are
        // skipped; "1  3" gives [1, 3].
        String[] radiusStringArray = radiusString.split(" ");
        for (String token : radiusStringArray) {
            if (token.isEmpty()) {
                continue;
            }
            // A non-integer token such as "2.5" throws NumberFormatException, which
            // validateUserInput catches and reports to the user.
            int radius = Integer.parseInt(token);
            // No range check is made: "0" and "-1" parse and are kept.
            radiusValues.add(radius);
        }

        // Entry order and duplicates are kept, so "2 2" gives [2, 2].
        return radiusValues;
    }

    public boolean isCreateNetworkPictures() {
        // Reads the checkbox at call time, so it reflects its latest state.
        return createNetworkPictures.isSelected();
    }
}
