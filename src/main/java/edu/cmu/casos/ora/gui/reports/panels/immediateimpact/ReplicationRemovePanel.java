/*
 * Shows one spinner per nodeset being analyzed, setting how many nodes to remove from it. The
 * spinners are turned into a map of the nodesets whose count is positive. updatePanel() rebuilds
 * every row from the controller, discarding earlier values. Validation shows an error dialog and
 * fails when no count is above zero.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class ReplicationRemovePanel extends JPanel {
    private final ImmediateImpactReportPanel controller;
    private WindowUtils.VerticalFormPanel spinnerPanel;
    private Map<Nodeset, JSpinner> spinnerMap;

    ReplicationRemovePanel(ImmediateImpactReportPanel controller) {
        this.spinnerPanel = new WindowUtils.VerticalFormPanel(5, 5, TableLayout.PREFERRED, TableLayout.PREFERRED);
        this.spinnerMap = new HashMap<Nodeset, JSpinner>();

        this.controller = controller;
        setLayout(new BorderLayout());
        add(spinnerPanel, BorderLayout.NORTH);
    }

    public void release() {
        spinnerPanel.removeAllRows();
        spinnerMap.clear();
    }

    public boolean validateUserInput() {
        // Because the map keeps only positive counts, leaving every spinner at 0 reaches this
        // error.
        if (getNodesetMap().isEmpty()) {
            JOptionPane.showMessageDialog(controller.getGenerateReportsDialog(), "<html>Please select at least one nodeset<br>from which to remove nodes.",
                    "No Nodes Removed", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public void updatePanel() {
        spinnerPanel.removeAllRows();
        spinnerMap.clear();
        for (Nodeset nodeset : this.controller.getNodesetsToAnalyze()) {
            // Each count starts at 0 and ranges from 0 to 100000 in steps of 1, so a nodeset left
            // untouched stays out of the map.
            final JSpinner spinner = new JSpinner(new SpinnerNumberModel(0, 0, 100000, 1));
            spinnerMap.put(nodeset, spinner);
            spinnerPanel.addRow("Nodeset " + nodeset.getId() + ":", spinner);
        }
        // The rows were replaced after layout, so the panel is laid out and drawn again.
        validate();
        repaint();
    }

    public Map<Nodeset, Integer> getNodesetMap() {
        Map<Nodeset, Integer> nodesetMap = new HashMap<Nodeset, Integer>();
        for (Map.Entry<Nodeset, JSpinner> entry : spinnerMap.entrySet()) {
            // The cast works because this integer spinner model holds Integer values. For example,
            // counts of 3 and 0 for two nodesets give a one-entry map holding 3.
            int nodesToRemove = (Integer) entry.getValue().getValue();
            if (nodesToRemove > 0) {
                nodesetMap.put(entry.getKey(), nodesToRemove);
            }
        }

        return nodesetMap;
    }
}
