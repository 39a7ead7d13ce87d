/*
 * Lets a user pick a single nodeset from a drop-down and tick networks among the graphs offered
 * for it, with the graph list limited to unimodal graphs. Picking a nodeset refreshes the graph
 * checklist from the inherited computeAvailableGraphs and then fires a change event. Ticking a
 * graph only fires the change event. The layout gives the drop-down a row of its preferred height
 * and the rest of the space to the graph list. The create-meta-matrix option is not offered.
 */
package edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork;

import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

public class UnimodalNodesetAndNetworkSelectorPanel extends AbstractNodesetAndNetworkSelectorPanel {

    protected final JComboBox<Nodeset> nodesetSelector = new JComboBox<>();
    protected final GraphSelector graphSelector = new GraphSelector(BorderLayout.SOUTH);
    /**
     * Held in a field and registered with the combo box in the constructor.
     */
    protected final ItemListener nodesetSelectionListener;
    protected final ChangeEvent changeEvent = new ChangeEvent(this);

    public UnimodalNodesetAndNetworkSelectorPanel() {
        nodesetSelectionListener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                // A combo box change fires a DESELECTED event for the old item and a SELECTED
                // event for the new one, so acting only on SELECTED refreshes once per change.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    updateAvailableGraphs();
                    fireChangeEvent();
                }
            }
        };
        nodesetSelector.addItemListener(nodesetSelectionListener);

        graphSelector.addSelectionListener(new ItemSelector.SelectionListener<Graph>() {
            public void selectionChanged(Graph data) {
                fireChangeEvent();
            }
        });

        // Restricts the graph checklist to unimodal graphs from the start.
        graphSelector.setOnlyUnimodal(true);
    }

    @Override
    public void reset() {
        super.reset();
        // Inherited state is reset first, then the drop-down and the graph checklist.
        ComboBoxUtils.reset(nodesetSelector);
        graphSelector.reset();
    }

    @Override
    protected void layoutControls() {
        // First clean up any existing layout.
        super.removeAll();

        final double F = TableLayout.FILL;
        // A preferred-height row for the drop-down and a filling row for the graph list.
        final double[][] size = {
                {F}, // Cols
                {TableLayout.PREFERRED, TableLayout.FILL}}; // rows

        // Define a table layout and pass it as a parameter to the panel.
        TableLayout tableLayout = new TableLayout(size);
        tableLayout.setVGap(5);
        setLayout(tableLayout);

        // The combo box is wrapped in a panel so the titled border and side padding are set on the
        // wrapper.
        JPanel nodesetSelectorPanel = WindowUtils.createNorthPanel(nodesetSelector);
        nodesetSelectorPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Nodeset to analyze:"), BorderFactory.createEmptyBorder(0, 3, 0, 3)));
        graphSelector.setPanelBorder(BorderFactory.createTitledBorder("Networks to analyze:"));
        graphSelector.setScrollBorder(BorderFactory.createEmptyBorder());

        add(nodesetSelectorPanel, "0,0");
        add(graphSelector, "0,1");
    }

    /** Defines the visibility of the nodeset selector */
    public void setNodesetSelectorVisible(boolean visible) {
        nodesetSelector.setVisible(visible);
    }

    /** Defines the visibility of the graph selector */
    public void setGraphSelectorVisible(boolean visible) {
        graphSelector.setVisible(visible);
    }

    /**
     * Only graph counts are compared, since one nodeset is picked at a time.
     */
    public boolean isEverythingSelected() {
        return (graphSelector.getSelectedCount() == allGraphs.size());
    }

    public List<Nodeset> getSelectedSourceNodesets() {
        return getSelectedNodesets();
    }

    public List<Nodeset> getSelectedTargetNodesets() {
        return getSelectedNodesets();
    }

    /**
     * Returns a one-element list holding the picked nodeset. When the combo box is empty,
     * JComboBox.getSelectedItem returns null, so the list then holds null.
     */
    public List<Nodeset> getSelectedNodesets() {
        List<Nodeset> nodesets = new ArrayList<Nodeset>(1);
        nodesets.add((Nodeset) nodesetSelector.getSelectedItem());
        return nodesets;
    }

    public Nodeset getSelectedNodeset() {
        return (Nodeset) nodesetSelector.getSelectedItem();
    }

    public List<Graph> getSelectedGraphs() {
        return graphSelector.getSelectedItems();
    }

    /**
     * This panel has no create-meta-matrix control, so this is always false and the nodeset data
     * below is always null.
     */
    public boolean isCreateMetaMatrix() {
        return false;
    }

    public NodesetInfo getCreateMetaMatrixNodesetData() {
        return null;
    }

    /**
     * Fills the drop-down with every nodeset.
     */
    protected void updateAvailableNodesets() {
        ComboBoxUtils.populate(nodesetSelector, allNodesets);
    }

    /**
     * Recomputes the offered graphs, reloads the checklist, then validates and repaints because
     * the list's contents have changed.
     */
    protected void updateAvailableGraphs() {
        List<Graph> graphs = super.computeAvailableGraphs();
        graphSelector.initialize(graphs);
        validate();
        repaint();
    }

    /**
     * Manual test harness showing the panel with nodeset filtering turned on after initialization.
     */
    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame("Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        WindowUtils.setNativeLookAndFeel();
        MetaMatrix matrix = DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml");

        UnimodalNodesetAndNetworkSelectorPanel panel = new UnimodalNodesetAndNetworkSelectorPanel();
        panel.initialize(matrix);
        panel.setUpdateGraphsBasedOnNodesets(true);

        frame.add(panel, BorderLayout.CENTER);
        frame.setSize(300, 200);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
