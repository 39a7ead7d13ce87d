/*
 * Lets the user remove the nodes of a graph whose degree meets a comparison against a typed value.
 * setVisible(Graph) makes one pass over the edges to fill an unweighted and a weighted degree
 * table. updateDisplay then picks a degree array according to the chosen degree type and weight
 * option, and shows its statistics. Every control in DegreeTypePanel calls updateDisplay when it
 * changes, so the degrees array follows the choice on screen. On okay, removeNodes tests each node
 * of the row or column nodeset against the filter and passes the matches to the shared
 * confirm-and-delete prompt from the component dialog.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.NumberOperation;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.measures.largescale.DegreeType;
import edu.cmu.casos.measures.largescale.LargeScaleDegreeInfo;
import edu.cmu.casos.measures.largescale.LargeScaleWeightedDegreeInfo;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.StatisticsPanel;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Removes nodes whose degree matches a numeric filter.
 */
public class FilterNodesByDegreeDialog extends OkayCancelCasosDialog {
    private Graph graph;
    private LargeScaleDegreeInfo degreeInfo;
    private LargeScaleWeightedDegreeInfo weightedDegreeInfo;
    /**
     * Degrees of the current choice, one entry per node position. updateDisplay recomputes it, and
     * removeNodes indexes it in parallel with the nodeset it removes from.
     */
    private float[] degrees;
    private DegreeTypePanel degreeTypePanel = new DegreeTypePanel();
    private StatisticsPanel statisticsPanel = new StatisticsPanel();
    private JComboBox<NumberOperation> filterOperationCombobox = new JComboBox<NumberOperation>(NumberOperation.values());
    /**
     * The filter value starts at 0.
     */
    private JTextField filterValueTextField = CasosNumberFormat.createFormattedTextField(0);

    public FilterNodesByDegreeDialog(OraFrame oraFrame) {
        super(oraFrame, true, oraFrame.getPreferencesModel());
        setTitle("Filter Nodes by Degree");
        initialize();
    }

    /**
     * Sets the default bounds of the dialog.
     */
    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 400, 400);
    }

    private void initialize() {
        addOkayButtonListener(BusyCursor.createActionListener(this, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                removeNodes();
            }
        }));
        VerticalBoxPanel vbp = new VerticalBoxPanel();
        vbp.alignLeft(degreeTypePanel);
        vbp.strut(10);

        vbp.alignLeft("<html>These are statistics for all nodes:");
        vbp.strut(10);

        vbp.alignLeft(Integer.valueOf(25), statisticsPanel);
        vbp.strut(15);

        vbp.alignLeft("Remove nodes with degree:");
        vbp.strut(5);
        // Operation and value filter.
        VerticalBoxPanel operationAndValuePanel = new VerticalBoxPanel();
        operationAndValuePanel.alignLeft(filterOperationCombobox, filterValueTextField);

        vbp.alignLeft(operationAndValuePanel);
        this.setNorthComponent(vbp);
    }

    public void setVisible(Graph graph) {
        this.graph = graph;
        // The panel must be rebuilt before updateDisplay, because getDegreeType reads the controls
        // it sets up. It removes its listeners while rebuilding, so changes to its combo boxes
        // cannot trigger updateDisplay against the previous graph's degree tables.
        this.degreeTypePanel.initialize(graph);
        // Compute degree info -- won't change for a single graph and its weights.
        degreeInfo = new LargeScaleDegreeInfo(graph.getRowCount(), graph.getColumnCount());
        weightedDegreeInfo = new LargeScaleWeightedDegreeInfo(graph.getRowCount(), graph.getColumnCount());
        graph.forEachEdge(new Graph.IForEachEdge() {
            @Override
            public boolean edge(int row, int column, float weight) {
                degreeInfo.add(row, column);
                weightedDegreeInfo.add(row, column, weight);
                return true;
            }
        });
        updateDisplay();
        super.setVisible(true);
    }

    private void updateDisplay() {
        // The statistics always describe the degrees that the filter will test.
        degrees = getDegrees(graph, this.degreeTypePanel.isUseEdgeWeights(), this.degreeTypePanel.getDegreeType());
        IncrementalStatistics stats = new IncrementalStatistics();
        for (int i = 0; i < degrees.length; ++i) {
            stats.add(degrees[i]);
        }
        statisticsPanel.setText(stats);
    }

    /**
     * Weighted degrees come back as floats. Unweighted integer degrees are widened to floats, for
     * example 3 becomes 3.0, so the statistics and the filter work on a single array type.
     */
    private float[] getDegrees(Graph graph, boolean useEdgeWeights, DegreeType degreeType) {
        float[] degrees;
        if (useEdgeWeights) {
            degrees = this.weightedDegreeInfo.getDegree(degreeType, graph.getEdgeTraits());
        } else {
            int[] d = this.degreeInfo.getDegree(degreeType, graph.getEdgeTraits());
            degrees = new float[d.length];
            for (int i = 0; i < degrees.length; ++i) {
                degrees[i] = d[i];
            }
        }
        return degrees;
    }

    public FilterFactory.NumberOperation getFilterNumberOperation() {
        return (NumberOperation) filterOperationCombobox.getSelectedItem();
    }

    /**
     * Returns null when the text cannot be parsed; that null is passed to NumberOperation.accept
     * unchanged.
     */
    public Float getFilterNumberValue() {
        try {
            return CasosNumberFormat.floatValue(filterValueTextField.getText());
        } catch (ParseException ex) {
            return null;
        }
    }

    protected void removeNodes() {

        // In-degree refers to column nodes, so removal uses the target nodeset; out-degree and
        // total degree use the source nodeset. This must match the length of the degrees array,
        // which removeNodes indexes by node position.
        Nodeset nodes = (degreeTypePanel.getDegreeType() == DegreeType.IN) ? graph.getTargetNodeset() : graph.getSourceNodeset();

        // Remove nodes whose degree is accepted by the filter.
        NumberOperation operation = getFilterNumberOperation();
        Float value = getFilterNumberValue();

        List<String> nodeIds = new ArrayList<String>();
        for (int i = 0; i < nodes.size(); ++i) {
            // A node is removed when the chosen operation accepts its degree against the typed
            // value.
            boolean remove = NumberOperation.accept(operation, value, degrees[i]);
            if (remove) {
                nodeIds.add(nodes.getNodeId(i));
            }
        }
        FilterNodesByComponentDialog.promptToDeleteNodes(this, nodes, nodeIds);
    }

    /**
     * Shows the degree choices for the current graph. A square directed graph offers out, in and
     * total degree. A square undirected graph shows only text, yet getDegreeType still reads the
     * hidden combo's current selection. A non-square graph offers a choice between its row and
     * column nodesets.
     */
    class DegreeTypePanel extends VerticalBoxPanel {
        static final String OUT_DEGREE = "Out-degree";
        static final String IN_DEGREE = "In-degree";
        static final String TOTAL_DEGREE = "Total-degree";
        private boolean unimodal;
        private JComboBox<String> unimodalDegreeType = new JComboBox<String>();
        private JComboBox<String> bimodalType = new JComboBox<String>();
        private JCheckBox useEdgeWeightsCheckbox = new JCheckBox("Use link weights", true);

        /**
         * One listener is shared by all three controls, so any change recomputes the degrees and
         * statistics.
         */
        private ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateDisplay();
            }
        };

        /**
         * The order of these items sets the default selection: Out-degree comes first.
         */
        DegreeTypePanel() {
            unimodalDegreeType.addItem(OUT_DEGREE);
            unimodalDegreeType.addItem(IN_DEGREE);
            unimodalDegreeType.addItem(TOTAL_DEGREE);
        }

        void addActionListeners() {
            unimodalDegreeType.addActionListener(actionListener);
            bimodalType.addActionListener(actionListener);
            useEdgeWeightsCheckbox.addActionListener(actionListener);
        }

        void removeActionListeners() {
            unimodalDegreeType.removeActionListener(actionListener);
            bimodalType.removeActionListener(actionListener);
            useEdgeWeightsCheckbox.removeActionListener(actionListener);
        }

        void initialize(Graph graph) {
            removeAll();
            removeActionListeners();
            unimodal = graph.isSquare();
            if (unimodal) {
                if (graph.isDirected()) {
                    alignLeft("Calculate ", unimodalDegreeType, " for all nodes:");
                } else {
                    alignLeft("Calculate degree for all nodes (symmetric network):");
                }
            } else {
                // Rebuilt for each graph from its nodeset IDs. Index 0 is the row nodeset and
                // index 1 is the column nodeset.
                bimodalType.removeAllItems();
                bimodalType.addItem(graph.getSourceNodeset().getId() + " (row)");
                bimodalType.addItem(graph.getTargetNodeset().getId() + " (column)");
                alignLeft("Calculate degree for all ", bimodalType, " nodes:");
            }
            alignLeft(useEdgeWeightsCheckbox);
            useEdgeWeightsCheckbox.setText(graph.isBinary() ? "Use link weights (network is binary)" : "Use link weights");
            // The checkbox is ticked and enabled only for weighted graphs, so other graphs always
            // use unweighted degrees.
            useEdgeWeightsCheckbox.setSelected(graph.isWeighted());
            useEdgeWeightsCheckbox.setEnabled(graph.isWeighted());
            addActionListeners();
        }

        public DegreeType getDegreeType() {
            DegreeType degreeType = null;
            if (unimodal) {
                switch (unimodalDegreeType.getSelectedItem().toString()) {
                    case IN_DEGREE:
                        degreeType = DegreeType.IN;
                        break;
                    case OUT_DEGREE:
                        degreeType = DegreeType.OUT;
                        break;
                    case TOTAL_DEGREE:
                        degreeType = DegreeType.TOTAL;
                        break;
                }
            } else {
                // Choosing rows gives out-degree over source nodes; choosing columns gives
                // in-degree over target nodes.
                degreeType = (bimodalType.getSelectedIndex() == 0) ? DegreeType.OUT : DegreeType.IN;
            }
            return degreeType;
        }

        public boolean isUseEdgeWeights() {
            return useEdgeWeightsCheckbox.isSelected();
        }
    }
}
