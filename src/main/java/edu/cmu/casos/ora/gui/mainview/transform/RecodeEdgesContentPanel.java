/*
 * Panel for recoding link values. A graph selector lists networks from the selected meta-networks,
 * a button computes link-value statistics over those networks, and a recoding panel holds the new
 * value mapping. RecodeEdgesPage fills the selector through populate, checks it through
 * validateControlState, and reads back getSelectedGraphIds and getRecoding to build its task list.
 * The dialog supplies the meta-network list that the statistics are gathered from.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.mainview.recode.Recoding;
import edu.cmu.casos.ora.gui.mainview.recode.RecodingPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.GraphSelectorComponent;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class RecodeEdgesContentPanel extends JPanel {
    private final MetaMatrixTransformDialog dialog;
    private GraphSelectorComponent graphSelector;
    private JButton computeStatsButton;
    private GraphStatisticsComponent graphStats;
    private RecodingPanel recodingPanel;

    public RecodeEdgesContentPanel(MetaMatrixTransformDialog dialog) {
        this.dialog = dialog;

        setBackground(Color.white);

        graphSelector = new GraphSelectorComponent(BorderLayout.SOUTH);
        graphSelector.setDefaultSelection(false);

        graphStats = new GraphStatisticsComponent();

        recodingPanel = new RecodingPanel();

        computeStatsButton = new JButton("Compute link statistics");
        computeStatsButton.setToolTipText("<html>Compute statistics on link values for the<br>selected networks across all meta-networks:");
        computeStatsButton.setBorderPainted(false);
        computeStatsButton.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                computeGraphStats();
            }
        });
        layoutControls();
    }

    /**
     * Only the graph selector is reset; the recoding panel and the computed statistics keep their
     * state.
     */
    public void reset() {
        graphSelector.reset();
    }

    private void computeGraphStats() {

        // Every graph with a selected id is gathered from every selected meta-network, and
        // meta-networks lacking an id are skipped; for example, two meta-networks with ids {A, B},
        // where only the first has B, give three graphs.
        Collection<String> selectedGraphIds = getSelectedGraphIds();
        List<Graph> list = new ArrayList<Graph>();
        for (MetaMatrix matrix : dialog.getSelectedMetaMatrixList()) {
            for (String graphId : selectedGraphIds) {
                Graph graph = matrix.getGraph(graphId);
                if (graph != null) {
                    list.add(graph);
                }
            }
        }
        // The cursor is cleared in finally so an exception from initialize does not leave the busy
        // cursor showing.
        try {
            BusyCursor.set(this);
            graphStats.initialize(list);
        } finally {
            BusyCursor.clear(this);
        }
    }

    public boolean validateControlState(JComponent parent) {
        // An empty selection fails before the recoding panel is checked, so each click shows at
        // most one of the two error messages.
        if (getSelectedGraphIds().isEmpty()) {
            JOptionPane.showMessageDialog(parent,
                    "<html>Please select at least one network.",
                    "No Networks Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (!recodingPanel.validateComponents(parent)) {
            return false;
        }
        return true;
    }

    public Recoding getRecoding() {
        // An exception from the recoding panel is printed and turned into null, so a task list
        // built from this can carry a null recoding.
        try {
            return recodingPanel.getRecoding();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void populate(UnionMetaMatrix.MetaMatrixUnionTypes types) {
        graphSelector.initialize(types);
    }

    public List<String> getSelectedGraphIds() {
        return graphSelector.getSelectedGraphIds();
    }

    private void layoutControls() {
        // The selector column fills the remaining width and the statistics column takes its
        // preferred width; the top row gets half the height and the recoding row fills the rest.
        double[][] sizes = {{TableLayout.FILL, TableLayout.PREFERRED},           // Columns
                {.5, TableLayout.FILL},   // Rows
        };
        TableLayout layout = new TableLayout(sizes);
        layout.setHGap(20);
        setLayout(layout);

        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft("<html>Select the networks to recode:");
        panel.strut(5);
        panel.alignLeft(graphSelector);
        panel.strut(15);
        add(panel, "0,0");

        WindowUtils.VerticalBoxPanel panel1 = new WindowUtils.VerticalBoxPanel();
        panel1.alignLeft(computeStatsButton);
        panel1.strut(5);
        panel1.alignLeft(graphStats);
        // The constraint "1,0,r,t" puts the statistics column in the top row, aligned right and
        // top.
        add(panel1, "1,0,r,t");

        // The constraint "0,1,1,1" spans the recoding panel across both columns of the bottom row.
        add(recodingPanel, "0,1,1,1");
    }
}
