/*
 * Panel showing an instruction label, an Import Attributes button and a node selector for one
 * nodeset. initialize builds a new Nodeset from the given info and IDs and hands it to the
 * selector. clear, refresh and reset act on that nodeset and the grid. The button asks the
 * controller to show the import dialog for this panel.
 */
package edu.cmu.casos.ora.gui.reports.panels.trails;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorComponent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Let the user select nodes of a nodeset, below a label with instructions
 * and a button to import attributes.
 */
class NodeSelectorPanel extends JPanel {
    private final TrailsReportPanel controller;
    /**
     * Built by initialize; null before then and after reset.
     */
    private Nodeset nodeset;
    private NodeSelectorComponent selector;
    private JLabel instructionsField;
    private JButton importAttributesButton;

    NodeSelectorPanel(TrailsReportPanel controller) {
        super(new BorderLayout(10, 10));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.controller = controller;

        selector = new NodeSelectorComponent();
        selector.getKeySetModel().setDefaultSelectionState(true);
        instructionsField = new JLabel();
        importAttributesButton = new JButton("Import Attributes");

        importAttributesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passes this panel so the controller knows which nodeset the attributes are for.
                controller.displayImportAttributesDialog(NodeSelectorPanel.this);
            }
        });

        final WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft(instructionsField, Box.createGlue(), importAttributesButton);

        add(panel, BorderLayout.NORTH);
        add(selector, BorderLayout.CENTER);
    }

    public void setInstructions(String instructions) {
        instructionsField.setText(instructions);
    }

    /**
     * Does nothing before initialize; otherwise empties the nodeset and redraws the grid so no
     * nodes stay shown.
     */
    public void clear() {
        if (nodeset != null) {
            nodeset.clearNodes();
            selector.updateGrid();
        }
    }

    void initialize(NodesetInfo nodesetInfo, List<String> nodeIds) {
        // Makes a new Nodeset with the same id and type, so clearNodes in clear affects only this
        // copy.
        nodeset = new Nodeset(nodesetInfo.id, nodesetInfo.type);
        nodeset.addNodes(nodeIds);
        selector.setNodeset(nodeset);
        selector.initialize();
    }

    /**
     * Redraws the grid without rebuilding the nodeset.
     */
    void refresh() {
        selector.updateGrid();
    }

    /**
     * Drops the nodeset, so clear does nothing until initialize runs again.
     */
    void reset() {
        nodeset = null;
        selector.reset();
    }

    Nodeset getNodeset() {
        return nodeset;
    }

    List<String> getSelectedNodes() {
        return selector.getSelectedItems();
    }
}
