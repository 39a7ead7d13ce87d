/*
 * A Swing pane for choosing one node-level measure and a subset of nodes, which sends every change
 * to the owning selector panel so its chart is redrawn. The measure combo selector and the
 * filterable checkbox list both call OnUpdateMeasureSelection, which passes the selected measure
 * and the checked nodes to parent.updateChartPanelNodeLevel. The Sort and Select buttons rank
 * nodes by their mean measure value across time, then reorder or check the list. Bulk check
 * operations detach the list's item listener while they run and send one update afterwards.
 * Sorting and auto-selecting read the selected measure, so initialize must have filled the measure
 * selector first.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.components;

import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OverTimeWindow.ComputedMeasureStats;
import edu.cmu.casos.OraUI.OverTimeWindow.OverTimeMeasureSelectorPanel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel.ListItem;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.gui.controls.filtered.FilteredCheckboxList;
import edu.cmu.casos.oradll.Measures.ComputeMeasuresResult.Node;
import edu.cmu.casos.oradll.Measures.ComputeMeasuresResult.NodeClass;
import edu.cmu.casos.oradll.Measures.ComputeMeasuresResult.NodeMeasureValue;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NodeLevelMeasurePane extends AbstractMeasurePane {

    private final OverTimeMeasureSelectorPanel parent;
    private final MeasureSelector measureSelector;
    private final FilteredCheckboxList<Node> nodeSelector;
    private final ItemListener checkSelectionListener;
    private final JButton sortButton = new JButton(" Sort ");
    private final JButton selectButton = new JButton(" Select ");
    /**
     * A change of measure redraws the chart with whatever nodes are currently checked, so the node
     * selection carries over between measures.
     */
    private final ChangeListener measureComboBoxListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            OnUpdateMeasureSelection();
        }
    };

    public NodeLevelMeasurePane(OverTimeMeasureSelectorPanel parent, OraMeasuresModel tn) {
        super(tn);
        this.parent = parent;
        configureSortButton();
        configureSelectButton();

        // create measure selector comboBoxes
        measureSelector = new MeasureSelector(oraMeasuresModel);
        measureSelector.addSelectionListener(measureComboBoxListener);

        // create node selector checkbox list
        nodeSelector = new FilteredCheckboxList<Node>();
        // Fires for single check changes made by the user, and each one triggers a chart update;
        // bulk operations remove this listener so it does not fire for them.
        checkSelectionListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                OnUpdateMeasureSelection();
            }
        };
        nodeSelector.addCheckSelectionListener(checkSelectionListener);

        // layout the main top panel
        Box p = Box.createVerticalBox();
        p.add(WindowUtils.alignLeft(measureSelector));
        p.add(Box.createVerticalStrut(5));
        add(WindowUtils.alignLeft(p), BorderLayout.NORTH);

        // layout node selection panel
        JPanel nodePane = new JPanel(new BorderLayout());
        nodePane.setBorder(new EmptyBorder(3, 0, 0, 0));
        nodePane.setOpaque(false);
        nodePane.add(WindowUtils.alignLeft("Select one or more nodes to display:"), BorderLayout.NORTH);
        nodePane.add(WindowUtils.alignLeft(nodeSelector), BorderLayout.CENTER);
        add(nodePane, BorderLayout.CENTER);
        addSelectButtons(BorderLayout.SOUTH);
    }

    private void configureSortButton() {
        addButton(sortButton);
        sortButton.setToolTipText("<html>Sort the nodes according to average value across time.<br>Highest average nodes are first (descending order).");
        sortButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sort();
            }
        });
    }

    private void configureSelectButton() {
        addButton(selectButton);
        selectButton.setToolTipText("<html>Select nodes according to average value across time.");
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                autoSelect(10);
            }
        });
    }

    /**
     * Reorders the node list by mean value over time, highest first. computeMeanValues returns one
     * mean per node, and each mean is keyed to its Node so the comparator can look it up. For
     * example, means A=2.0, B=5.0 and C=3.5 give the order B, C, A.
     */
    protected void sort() {
        NodeMeasureValue value = (NodeMeasureValue) getSelectedMeasure().getMeasureValue();
        double[] vals = ComputedMeasureStats.computeMeanValues(value);

        final Map<Node, Float> map = new HashMap<Node, Float>();
        // Position i in the means array matches position i in the node class's node list, which is
        // how each mean is paired with its node.
        for (int i = 0; i < vals.length; i++) {
            map.put(value.nodeclass.getNodeList().get(i), (float) vals[i]);
        }

        final Comparator<Node> comparator = new Comparator<Node>() {
            public int compare(Node o1, Node o2) {
                // Negating the natural Float order gives descending order.
                return -map.get(o1).compareTo(map.get(o2));
            }
        };
        nodeSelector.sortItems(comparator);
    }

    /**
     * Checks the nodes whose mean value ranks highest; the Select button asks for 10.
     * computeTopRankedByMeanValue returns positions in the node class's node list, and these are
     * turned back into Node objects for checkItems.
     */
    protected void autoSelect(int numToSelect) {
        NodeMeasureValue value = (NodeMeasureValue) getSelectedMeasure().getMeasureValue();
        int[] ranks = ComputedMeasureStats.computeTopRankedByMeanValue(value, numToSelect);

        Set<Node> newSelected = new HashSet<Node>();
        for (int i = 0; i < ranks.length; i++) {
            newSelected.add(value.nodeclass.getNodeList().get(ranks[i]));
        }

        // The listener is detached so checking many items does not push a chart update for each
        // one. The single update is sent below, once the checks are in place.
        nodeSelector.removeCheckSelectionListener(checkSelectionListener);
        nodeSelector.checkItems(newSelected);
        nodeSelector.addCheckSelectionListener(checkSelectionListener);

        OnUpdateMeasureSelection();
    }

    /**
     * A node class with no nodes leaves the measure selector as it is and disables the node list.
     * The node list is still reinitialized from the (possibly empty) node list.
     */
    public void initialize(Collection<ListItem> list, NodeClass nc) {
        boolean hasData = nc.getSize() > 0;
        if (hasData) measureSelector.initialize(list);
        nodeSelector.initialize(nc.getNodeList());
        nodeSelector.setEnabled(hasData);
    }

    /*===========================================*
     * Model.
     *===========================================*/

    public ListItem getSelectedMeasure() {
        return measureSelector.getSelectedItem();
    }

    public List<Node> getSelectedNodes() {
        return nodeSelector.getCheckedItems();
    }

    /*===========================================*
     *  Measure selection update.
     *===========================================*/
    @Override
    public void OnUpdateMeasureSelection() {
        // Both the measure and the node selection are read fresh at call time, so the chart always
        // reflects the current state of both controls.
        parent.updateChartPanelNodeLevel(getSelectedMeasure(), getSelectedNodes());
    }

    @Override
    public void OnSelectAllClicked() {
        // The listener is removed and re-added around checkAll for the same reason as in
        // autoSelect: one chart update instead of one per item.
        nodeSelector.removeCheckSelectionListener(checkSelectionListener);
        nodeSelector.checkAll();
        nodeSelector.addCheckSelectionListener(checkSelectionListener);
        OnUpdateMeasureSelection();
    }

    @Override
    public void OnUnselectAllClicked() {
        // Same pattern as select-all: uncheck silently, then send a single update.
        nodeSelector.removeCheckSelectionListener(checkSelectionListener);
        nodeSelector.uncheckAll();
        nodeSelector.addCheckSelectionListener(checkSelectionListener);
        OnUpdateMeasureSelection();
    }

    @Override
    public void clearMeasures() {
        measureSelector.clear();
        nodeSelector.clear();
    }

}
