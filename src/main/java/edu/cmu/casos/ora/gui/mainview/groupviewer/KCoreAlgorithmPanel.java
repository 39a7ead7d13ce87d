/*
 * Lets the user pick one square network and the k-core parameters for a k-core grouping.
 * setMetaMatrix fills the combo box with square networks only, and each combo selection passes the
 * chosen network to the parameter panel. Unlike the other algorithm panels, getComponentInfo
 * returns null; the k-core settings are exposed through getKCoreParameters instead. The group
 * nodesets are the source and target of that one network, and labels come from the index alone.
 */
package edu.cmu.casos.ora.gui.mainview.groupviewer;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.largescale.LargeScaleComponentInfo;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.KCoreParameters;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.KCoreParametersPanel;

import gnu.trove.set.hash.THashSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Use a network to compute k-cores of nodes.
 */
public class KCoreAlgorithmPanel extends JPanel implements IAlgorithmPanel {
    private MetaMatrix metaMatrix;
    private JComboBox<Graph> graphSelector;
    private KCoreParametersPanel kcoreParametersPanel;

    public KCoreAlgorithmPanel() {
        createContentPanel();
    }

    public Graph getSelectedGraph() {
        return (Graph) graphSelector.getSelectedItem();
    }

    @Override
    public boolean validateControlState() {
        if (getSelectedGraph() == null) {
            JOptionPane.showMessageDialog(this, "Please select at least one network.", "No Networks Selected", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        ComboBoxUtils.reset(this.graphSelector);
    }

    protected void createContentPanel() {
        setLayout(new BorderLayout(10, 10));

        graphSelector = new JComboBox<>();
        // Created with no network; the combo listener supplies one once a network is selected.
        kcoreParametersPanel = new KCoreParametersPanel(null);
        // Registered at construction, so any selection change reaches the parameter panel,
        // including one made while setMetaMatrix fills the combo.
        graphSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                kcoreParametersPanel.setGraph(getSelectedGraph());
            }
        });

        WindowUtils.VerticalBoxPanel northPanel = new WindowUtils.VerticalBoxPanel();
        northPanel.alignLeft("Choose the network on which to compute K-Cores:");
        northPanel.strut(3);
        northPanel.alignLeft(graphSelector);
        northPanel.strut(10);
        northPanel.alignLeft(kcoreParametersPanel);
        add(northPanel, BorderLayout.NORTH);
    }

    public Component getPanel() {
        return this;
    }

    public void setMetaMatrix(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
        List<Graph> squareGraphs = new ArrayList<>();
        // A null matrix leaves the list empty, and the combo is still repopulated with that empty
        // list.
        if (metaMatrix != null) {
            for (Graph graph : this.metaMatrix.getGraphs()) {    // Only accept square graphs.
                if (graph.isSquare()) {
                    squareGraphs.add(graph);
                }
            }
        }
        ComboBoxUtils.populate(graphSelector, squareGraphs);
    }

    public LargeScaleComponentInfo getComponentInfo() {
        // Always returns null for this algorithm.
        return null;
    }

    public Collection<Nodeset> getGroupNodesets() {
        Set<Nodeset> nodesets = new THashSet<>();
        for (Graph graph : getGroupGraphs()) {
            nodesets.add(graph.getSourceNodeset());
            nodesets.add(graph.getTargetNodeset());
        }
        return nodesets;
    }

    @Override
    public List<Graph> getGroupGraphs() {
        Graph selectedGraph = getSelectedGraph();
        // With nothing selected, the list is empty, so getGroupNodesets returns an empty set.
        // Arrays.asList gives a fixed-size list.
        return (selectedGraph == null) ? new ArrayList<Graph>() : Arrays.asList(selectedGraph);
    }

    public KCoreParameters getKCoreParameters() {
        return kcoreParametersPanel.getParameters();
    }

    public String getGroupLabel(LargeScaleComponentInfo componentInfo, Integer componentIndex) {
        // componentInfo is ignored; for example, index 3 gives "3-Core ".
        return componentIndex + "-Core ";
    }
}
