/*
 * Ranks nodes by degree from the controller's summary info and shows the top N in tabs, rebuilding
 * them when the spinner, the weight checkbox or the Compute button changes. Which tabs appear
 * depends on the network: bimodal networks get source out-degree and target in-degree tabs,
 * symmetric unimodal networks get one tab, and other unimodal networks get out, in and total tabs.
 * Every controller change clears the tabs. The selected nodes can be read back as masks: rows and
 * columns for bimodal networks, or the union across all tabs for unimodal ones.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.largescale.LargeScaleMeasures;
import edu.cmu.casos.measures.largescale.LargeScaleSummaryInfo;
import edu.cmu.casos.metamatrix.largescale.LargeScaleLabelMap;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.BitSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * Panel which displays a ranked list for the degree of each node in the graph.
 * The ranked lists are shown in a tabbed pane.
 */
public class LargeScaleDegreePanel extends LargeScalePanel {
    /**
     * Each degree panel is reused across rebuilds; pullState only changes which of them are added
     * as tabs.
     */
    private JSpinner topSpinner;
    private JCheckBox useEdgeWeightsCheckbox;
    private JButton computeButton;
    private DegreeInfoPanel inDegreeTable;
    private DegreeInfoPanel outDegreeTable;
    private DegreeInfoPanel totalDegreeTable;
    private JTabbedPane tabbedPane;

    public LargeScaleDegreePanel(LargeScaleGuiController g) {
        super(g, "Node Degree");
    }

    @Override
    public JPanel createContentPanel() {
        // spinner for the number of top nodes to display
        //
        topSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 10000, 5));
        topSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                pullState();
            }
        });

        // checkbox option for use edge weights in computing degree
        //
        useEdgeWeightsCheckbox = new JCheckBox("Use link weights", true);
        // Toggling switches every table between the weightedDegreeInfo and degreeInfo arrays and
        // changes the tab titles.
        useEdgeWeightsCheckbox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                pullState();
            }
        });

        // button to recompute degree
        //
        computeButton = new JButton("Compute");
        computeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                pullState();
            }
        });

        // degree tables. these are dynamically added to and removed from
        // the tabbed pane.
        //
        inDegreeTable = new DegreeInfoPanel(getController());
        outDegreeTable = new DegreeInfoPanel(getController());
        totalDegreeTable = new DegreeInfoPanel(getController());

        // tabbed pane holding the degree tables
        //
        tabbedPane = new JTabbedPane();

        // compute button on top
        //
        this.panel.add(computeButton, BorderLayout.NORTH);

        // Content panel contains degree options and the list of of nodes.
        //
        JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
        contentPanel.add(WindowUtils.wrapLeft("Number of top nodes to display:", topSpinner, useEdgeWeightsCheckbox), BorderLayout.NORTH);
        contentPanel.add(tabbedPane, BorderLayout.CENTER);

        this.panel.add(contentPanel, BorderLayout.CENTER);

        return this.panel;
    }

    @Override
    public void pullState() {
        LargeScaleSummaryInfo summaryInfo = getController().getSummaryInfo();
        // Without summary info the method returns before removeAll, so any existing tabs stay as
        // they are.
        if (summaryInfo == null) {
            return;
        }

        // clear the tabbed pane
        //
        tabbedPane.removeAll();

        // Find the appropriate label.
        //
        String label = useEdgeWeights() ? "Weighted Degree" : "Degree";

        LargeScaleLabelMap sourceLabels = getController().getLabels().getSourceMap();
        LargeScaleLabelMap targetLabels = getController().getLabels().getTargetMap();

        // bipartite networks need 2 rank list panels inside a tabbed pane.
        //
        if (getController().isBimodal()) {
            // tabbed pane to display 2 ranked lists, or in-degree on right and
            // out-degree as left tabs in the tabbedPane.
            //
            tabbedPane.addTab(getController().getGraphInfo().sourceNodeset.type + " " + label, outDegreeTable);
            tabbedPane.addTab(getController().getGraphInfo().targetNodeset.type + " " + label, inDegreeTable);

            // Initialize both tables.
            //
            if (useEdgeWeights()) {
                initializeTable(outDegreeTable, summaryInfo.weightedDegreeInfo.out, sourceLabels);
                initializeTable(inDegreeTable, summaryInfo.weightedDegreeInfo.in, targetLabels);
            } else {
                initializeTable(outDegreeTable, summaryInfo.degreeInfo.out, sourceLabels);
                initializeTable(inDegreeTable, summaryInfo.degreeInfo.in, targetLabels);
            }
        } else {
            // if symmetric add one table titled Degree (Symmetric)
            //
            if (getController().isSymmetric()) {
                // In the symmetric case only the out-degree array is ranked, under a single tab.
                tabbedPane.addTab(label + " (Symmetric)", outDegreeTable);

                if (useEdgeWeights()) {
                    initializeTable(outDegreeTable, summaryInfo.weightedDegreeInfo.out, sourceLabels);
                } else {
                    initializeTable(outDegreeTable, summaryInfo.degreeInfo.out, sourceLabels);
                }
            }
            // not symmetric then consider in and out for unimodal network
            //
            else {
                String inLabel = useEdgeWeights() ? "Degree Weighted" : "Degree";

                tabbedPane.addTab("Out-" + inLabel, outDegreeTable);
                tabbedPane.addTab("In-" + inLabel, inDegreeTable);
                tabbedPane.addTab("Total-" + inLabel, totalDegreeTable);
                if (useEdgeWeights()) {
                    // All three unimodal tables take their labels from the source label map.
                    initializeTable(inDegreeTable, summaryInfo.weightedDegreeInfo.in, sourceLabels);
                    initializeTable(outDegreeTable, summaryInfo.weightedDegreeInfo.out, sourceLabels);
                    initializeTable(totalDegreeTable, summaryInfo.weightedDegreeInfo.getTotalDegree(), sourceLabels);

                } else {
                    initializeTable(inDegreeTable, summaryInfo.degreeInfo.in, sourceLabels);
                    initializeTable(outDegreeTable, summaryInfo.degreeInfo.out, sourceLabels);
                    initializeTable(totalDegreeTable, summaryInfo.degreeInfo.getTotalDegree(), sourceLabels);
                }
            }
        }
    }

    private void initializeTable(DegreeInfoPanel panel, int[] degreeArray, LargeScaleLabelMap map) {
        // getIndicesOfTopValues ranks node indices by their values in degreeArray, asking for
        // getTopCount of them; the labels are then looked up for those indices in the same order.
        int[] topNodeIds = LargeScaleMeasures.getIndicesOfTopValues(degreeArray, getTopCount());
        panel.initialize(degreeArray, topNodeIds, map.getIndexToLabelArray(topNodeIds));
    }

    /**
     * Overload for the float arrays in weightedDegreeInfo.
     */
    private void initializeTable(DegreeInfoPanel panel, float[] degreeArray, LargeScaleLabelMap map) {
        int[] topNodeIds = LargeScaleMeasures.getIndicesOfTopValues(degreeArray, getTopCount());
        panel.initialize(degreeArray, topNodeIds, map.getIndexToLabelArray(topNodeIds));
    }

    public int getTopCount() {
        return ((Integer) topSpinner.getValue()).intValue();
    }

    public boolean useEdgeWeights() {
        // Requires the checkbox to be enabled as well as selected; nothing in this class disables
        // it.
        return useEdgeWeightsCheckbox.isEnabled() && useEdgeWeightsCheckbox.isSelected();
    }

    @Override
    void pushState() {
    }

    @Override
    void clearState() {
        // The tabbed pane and the tables exist only after createContentPanel, so they are touched
        // only once the panel is initialized.
        if (isInitialized()) {
            tabbedPane.removeAll();
            inDegreeTable.clear();
            outDegreeTable.clear();
            totalDegreeTable.clear();
        }
    }

    @Override
    void stateChanged(LargeScaleGuiController.ChangeType c) {
        // Every change type clears the tables; they are refilled only through pullState.
        clearState();
    }

    public BitSet getSelectedRowNodeMask() throws Exception {
        // Rows come from the out-degree (source) table, which is shown as a tab only for bimodal
        // networks.
        if (getController().isUnimodal()) {
            throw new Exception("Assumes a bimodal network.");
        } else {
            return outDegreeTable.getSelectedNodeMask();
        }
    }

    public BitSet getSelectedColNodeMask() throws Exception {
        // Columns come from the in-degree (target) table, the second tab in the bimodal layout.
        if (getController().isUnimodal()) {
            throw new Exception("Assumes a bimodal network.");
        } else {
            return inDegreeTable.getSelectedNodeMask();
        }
    }

    public BitSet getSelectedNodeMask() throws Exception {
        if (!getController().isUnimodal()) {
            throw new Exception("Assumes a unimodal network.");
        } else {
            // ORs the selected masks of every tab present; for example, node 3 selected in Out and
            // node 7 in Total both end up set. The BitSet returned by the first tab is the one
            // modified and returned. With no tabs, before pullState or after clearState,
            // getComponentAt(0) throws.
            DegreeInfoPanel dpi = (DegreeInfoPanel) tabbedPane.getComponentAt(0);
            BitSet b = dpi.getSelectedNodeMask();
            for (int i = 1; i < tabbedPane.getTabCount(); i++) {
                dpi = (DegreeInfoPanel) tabbedPane.getComponentAt(i);
                b.or(dpi.getSelectedNodeMask());
            }
            return b;
        }
    }
}
