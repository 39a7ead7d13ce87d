/*
 * Popup for choosing which overall statistics and which nodes to show for one node-level measure.
 * A statistics check-box row sits above a node selector, with a Close button underneath. Both
 * panels report through listeners built in createListeners. Each check-box click or node selection
 * change is passed on to the registered ChangeListeners with a null event. initialize loads an
 * earlier selection into the panels, and callers read the result back through getSelectedNodes and
 * getSelectedStatistics.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import com.jidesoft.popup.JidePopup;

import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeMeasure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

public class NodeLevelSelectorPopup extends JidePopup {

    private NodeLevelStatisticsSelector statsPanel = new NodeLevelStatisticsSelector();
    private KeySetNodeSelector nodePanel = new KeySetNodeSelector();
    private JButton closeButton = new JButton("Close");
    /**
     * fireChange passes these listeners a null event, so they must read the new state through the
     * getters, not from the event.
     */
    private final List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
    private IKeySetSelectionListener<String> nodeListener;
    private ActionListener statsListener;

    public NodeLevelSelectorPopup() {
        super();

        setFocusable(true);
        setResizable(true);
        setMovable(false);
        setGripperLocation(SwingConstants.BOTTOM);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK, 1), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        layoutControls();
    }

    /**
     * Runs from the constructor and ends with createListeners, so nodeListener exists before any
     * call to initialize.
     */
    protected void layoutControls() {

        setLayout(new BorderLayout(5, 5));

        WindowUtils.VerticalBoxPanel statsPanelWrapper = new WindowUtils.VerticalBoxPanel();
        statsPanelWrapper.alignLeft("Select overall statistics to display:");
        statsPanelWrapper.strut(5);
        statsPanelWrapper.alignLeft(statsPanel);
        add(statsPanelWrapper, BorderLayout.NORTH);


        WindowUtils.VerticalBoxPanel nodePanelWrapper = new WindowUtils.VerticalBoxPanel();
        nodePanelWrapper.alignLeft("Select nodes to display:");
        nodePanelWrapper.strut(5);
        nodePanelWrapper.alignLeft(nodePanel);
        add(nodePanelWrapper, BorderLayout.CENTER);

        add(WindowUtils.wrapRight(closeButton), BorderLayout.SOUTH);

        createListeners();
    }

    public void addChangeListener(ChangeListener c) {
        changeListeners.add(c);

    }

    public void removeChangeListener(ChangeListener c) {
        changeListeners.remove(c);
    }

    protected void fireChange() {
        for (ChangeListener c : changeListeners) {
            c.stateChanged(null);
        }
    }

    /**
     * Restores the statistics first, then loads the node panel for the item and marks each
     * selected node id. Node changes are reported only after the first call, because nodeListener
     * is attached here and not in createListeners. Removing it before marking the nodes keeps the
     * restore from firing a change for each node, and also keeps repeated calls from attaching it
     * twice.
     */
    public void initialize(MeasureItem item, Collection<IOverTimeMeasure.Statistic> selectedStats, Collection<Measures.ComputeMeasuresResult.Node> selectedNodes) {

        statsPanel.setSelectedStatistics(selectedStats);

        nodePanel.initialize(item);

        nodePanel.removeKeySetSelectionListener(nodeListener);
        for (Measures.ComputeMeasuresResult.Node n : selectedNodes) {
            nodePanel.getKeySetModel().setSelected(n.id, true);
        }
        nodePanel.addKeySetSelectionListener(nodeListener);

    }

    public Collection<? extends Measures.ComputeMeasuresResult.Node> getSelectedNodes() {
        return nodePanel.getSelectedNodes();
    }

    public Collection<IOverTimeMeasure.Statistic> getSelectedStatistics() {
        return statsPanel.getSelectedStatistics();
    }


    /**
     * The statistics listener is attached at once, while nodeListener is only stored for
     * initialize to attach. Close just hides the popup and leaves the current selection in place.
     */
    public void createListeners() {

        statsListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                fireChange();
            }
        };

        statsPanel.addActionListener(statsListener);


        nodeListener = new IKeySetSelectionListener<String>() {

            @Override
            public void keySetSelectionPerformed(String key, boolean selected) {
                fireChange();
            }

            @Override
            public void keySetSelectionPerformed(Collection<String> keys,
                                                 boolean selected) {
                fireChange();
            }
        };


        closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                hidePopup();
            }
        });

    }
}
