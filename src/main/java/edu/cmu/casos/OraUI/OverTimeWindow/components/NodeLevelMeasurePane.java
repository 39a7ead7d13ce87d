/*
 * Lets the user pick one measure and any number of nodes, and passes each change on to the parent
 * panel so it can redraw the node-level chart. A change in the measure selector, or a finished
 * change to the node checkboxes, calls OnUpdateMeasureSelection, which sends the selected measure
 * and the checked nodes to parent.updateChartPanelNodeLevel. initialize loads both selectors from
 * a node class, and clearMeasures empties them again.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.components;

import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OverTimeWindow.OverTimeMeasureSelectorPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.oradll.Measures;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Contains nodes (vertices) meta measures in time series.
 */
public class NodeLevelMeasurePane extends AbstractMeasurePane {

    private final MeasureSelector measureSelector;
    private final CheckboxListComponent<Measures.ComputeMeasuresResult.Node> nodeSelector;
    /**
     * Receives every chart update from this pane; it is set once in the constructor.
     */
    private final OverTimeMeasureSelectorPanel parent;

    /**
     * Shared listener, so a new measure choice redraws the chart with the nodes that are already
     * checked.
     */
    private final ChangeListener measureComboBoxListener = new ChangeListener() {
        @Override
        public void stateChanged(final ChangeEvent e) {
            OnUpdateMeasureSelection();
        }
    };

    /**
     * Constructor
     */
    public NodeLevelMeasurePane(final OverTimeMeasureSelectorPanel parent,
                                final OraMeasuresModel oraMeasuresModel) {
        super(oraMeasuresModel);
        this.parent = parent;
        this.measureSelector = new MeasureSelector(this.oraMeasuresModel);
        measureSelector.addSelectionListener(measureComboBoxListener);
        this.nodeSelector = new CheckboxListComponent<Measures.ComputeMeasuresResult.Node>();
        nodeSelector.addCheckSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Ignore extra messages.
                if (!e.getValueIsAdjusting()) {
                    OnUpdateMeasureSelection();
                }
            }
        });

        // init the measure & node selectors
        final Box comboBoxBox = Box.createVerticalBox();
        comboBoxBox.add(WindowUtils.alignLeft(measureSelector));
        comboBoxBox.add(Box.createVerticalStrut(5));

        // The measure selector goes in the north region, the node list in the centre, and the
        // select buttons in the south.
        add(WindowUtils.alignLeft(comboBoxBox), BorderLayout.NORTH);

        final JPanel nodePanel = new JPanel(new BorderLayout());
        nodePanel.setBorder(new EmptyBorder(3, 0, 0, 0));
        nodePanel.setOpaque(false);
        nodePanel.add(WindowUtils.alignLeft("Select one or more nodes to display:"), BorderLayout.NORTH);
        nodePanel.add(WindowUtils.alignLeft(nodeSelector), BorderLayout.CENTER);
        add(nodePanel, BorderLayout.CENTER);
        addSelectButtons(BorderLayout.SOUTH);
    }

    /**
     * Initializes GUI item.
     *
     * @param selectedMeasures selected measures
     * @param selectedNodes    selected nodes
     */
    public void initialize(final Collection<MeasureListModel.ListItem> selectedMeasures,
                           final Measures.ComputeMeasuresResult.NodeClass selectedNodes) {
        // With an empty node class (size 0), the measure selector keeps its old items. The node
        // selector is still loaded from getNodeList but then disabled, so nothing can be checked.
        final boolean hasNodes = selectedNodes.getSize() > 0;
        if (hasNodes) {
            measureSelector.initialize(selectedMeasures);
        }
        nodeSelector.initialize(selectedNodes.getNodeList());
        nodeSelector.setEnabled(hasNodes);
    }

    /**
     * @return current selected measure item
     */
    public MeasureListModel.ListItem getSelectedMeasure() {
        return measureSelector.getSelectedItem();
    }

    /**
     * @return current selected node items
     */
    public List<Measures.ComputeMeasuresResult.Node> getSelectedNodes() {
        return nodeSelector.getCheckedItems();
    }

    /**
     * Update measure chart panel for node levels.
     */
    @Override
    public void OnUpdateMeasureSelection() {
        // update node measure chart panel
        parent.updateChartPanelNodeLevel(getSelectedMeasure(), getSelectedNodes());
    }

    /**
     * Checks every node in the list. Any resulting check events reach the same listener and redraw
     * the chart.
     */
    @Override
    public void OnSelectAllClicked() {
        nodeSelector.checkAll();
    }

    @Override
    public void OnUnselectAllClicked() {
        nodeSelector.uncheckAll();
    }

    @Override
    public void clearMeasures() {
        // Empties both selectors, so getSelectedNodes reflects an empty node list until initialize
        // is called again.
        this.measureSelector.clear();
        this.nodeSelector.clear();
    }

}
