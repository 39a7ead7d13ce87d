/*
 * Shared parameter panel for the fog subgroup algorithms. It holds an optional network selector,
 * two tree spinners and a source/target radio pair, and shows or hides them to suit the chosen
 * data. createControls must run before any method that touches the spinners or radio buttons,
 * because those fields stay null until then. After that, either an analysis mode passed to
 * initialize or a pick in the network combo box decides which controls are visible. Callers read
 * the results through the getters, and validateValues requires a real network only while the
 * selector is shown.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SpinnerNumberModel;

public class AbstractFogParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm> {
    /**
     * Always the first combo item, so nothing real is selected until the user picks a network;
     * getSelectedGraph maps it to null.
     */
    private static final String PLACEHOLDER = "<Select a Network>";
    protected final JLabel clusterLabel = new JLabel("Nodeset to cluster:");
    protected LabeledSpinnerComponent treesPerNode;
    protected LabeledSpinnerComponent treeSize;
    protected final JComboBox<Graph> graphSelector = new JComboBox<Graph>();
    protected JRadioButton source;
    protected JRadioButton target;

    public AbstractFogParametersControl(SubgroupAlgorithm algorithm) {
        super(algorithm);
    }

    @Override
    public void reset() {
        super.reset();
        ComboBoxUtils.reset(graphSelector);
    }

    public void initialize(MetaMatrix metamatrix) {
        List<Object> items = new ArrayList<Object>();
        items.add(PLACEHOLDER);
        items.addAll(metamatrix.getGraphs());
        // The model is raw because its items mix the placeholder string with Graph objects, and
        // index 0 yields the placeholder.
        graphSelector.setModel(new DefaultComboBoxModel(items.toArray()));
    }

    public void setShowGraphSelector(boolean showGraphSelector) {
        graphSelector.setVisible(showGraphSelector);
    }

    public Graph getSelectedGraph() {
        Object value = graphSelector.getSelectedItem();
        // Returns null both when nothing is selected and when the placeholder is selected, and
        // callers treat the two cases alike.
        return value == null || value.equals(PLACEHOLDER) ? null : (Graph) value;
    }

    public boolean isSourceSelected() {
        return source.isSelected();
    }

    public Integer getTreesPerNode() {
        return treesPerNode.getValue();
    }

    public void setTreesPerNode(int value) {
        treesPerNode.setValue(value);
    }

    public Integer getTreeSize() {
        return treeSize.getValue();
    }

    public void setTreeSize(int value) {
        treeSize.setValue(value);
    }

    protected void createControls() {
        // Each selection change reruns the visibility rules: the placeholder hides every option,
        // and a real network goes to graphSelected.
        graphSelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Graph graph = getSelectedGraph();
                if (graph == null) {
                    graphPlaceholderSelected();
                } else {
                    graphSelected(graph);
                }
            }
        });
        source = new JRadioButton("source", true);
        source.setOpaque(false);
        target = new JRadioButton("target");
        target.setOpaque(false);

        // The group makes the two roles mutually exclusive; source starts selected, so
        // isSourceSelected is true until target is chosen.
        ButtonGroup roles = new ButtonGroup();
        roles.add(source);
        roles.add(target);

        treesPerNode = new LabeledSpinnerComponent("Trees per node:");
        // Both spinners start at 4 and accept whole numbers from 1 to 1000.
        treesPerNode.setModel(new SpinnerNumberModel(4, 1, 1000, 1));
        treeSize = new LabeledSpinnerComponent("Tree size:");
        treeSize.setModel(new SpinnerNumberModel(4, 1, 1000, 1));
    }

    public void initialize(SelectDataPage.AnalysisMode mode, List<Nodeset> nodesets, List<Graph> graphs) {
        // Two-mode modes hide every option, and one-mode and multi-mode show only the tree
        // spinners. Any other mode leaves visibility as it was.
        switch (mode) {
            case TWO_MODE_ATTRIBUTES_ONLY:
            case TWO_MODE:
                layoutBimodal();
                break;
            case ONE_MODE:
            case MULTI_MODE:
                layoutUnimodal();
                break;
        }
    }

    private void layoutUnimodal() {
        treesPerNode.setVisible(true);
        treeSize.setVisible(true);
        source.setVisible(false);
        target.setVisible(false);
        clusterLabel.setVisible(false);
    }

    private void layoutBimodal() {
        treesPerNode.setVisible(false);
        treeSize.setVisible(false);
        source.setVisible(false);
        target.setVisible(false);
        clusterLabel.setVisible(false);
    }

    protected void graphPlaceholderSelected() {
        treesPerNode.setVisible(false);
        source.setVisible(false);
        target.setVisible(false);
        treeSize.setVisible(false);
        clusterLabel.setVisible(false);
    }

    protected void graphSelected(Graph graph) {
        // A square network is laid out like one-mode data. Otherwise the user picks which side to
        // cluster, and the radio buttons are relabelled with the source and target nodeset IDs.
        if (graph.isSquare()) {
            layoutUnimodal();
        } else {
            treesPerNode.setVisible(false);
            treeSize.setVisible(false);
            source.setVisible(true);
            target.setVisible(true);
            clusterLabel.setVisible(true);
            source.setText(graph.getSourceNodeset().getId());
            target.setText(graph.getTargetNodeset().getId());
        }
    }

    public boolean validateValues() {
        // A missing network is invalid only while the selector is visible, so subclasses that hide
        // the selector always pass this check.
        if (this.graphSelector.isVisible()) {
            return getSelectedGraph() != null;
        }
        return true;
    }
}
