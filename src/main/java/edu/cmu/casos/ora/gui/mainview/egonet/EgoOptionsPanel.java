package edu.cmu.casos.ora.gui.mainview.egonet;

import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A control panel to choose the radius and direction of arcs to determine the neighbors of an ego node.
 *
 */
public class EgoOptionsPanel extends WindowUtils.VerticalBoxPanel {
    private JSpinner radiusSpinner;
    private JCheckBox useOutEdgesCheckBox;
    private JCheckBox useInEdgesCheckBox;
    private JCheckBox showIntraRadiusNeighborLinksCheckBox;
    private JCheckBox onlyCommonNeighborsCheckBox;

    /**
     * Initializes the panel based on the number of ego nodes selected.
     *
     * @param egoCount The number of ego nodes selected.
     */
    public void initialize(int egoCount) {
        // Requiring common neighbors only makes sense with two or more egos, so the option is
        // disabled for a single ego. Its checked state is left as it is.
        onlyCommonNeighborsCheckBox.setEnabled(egoCount > 1);
    }

    public void create() {
        // The radius starts at 1 and ranges from 0 to 100 in steps of 1.
        radiusSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 100, 1));
        radiusSpinner.setToolTipText("<html>Neighbor nodes are defined as nodes within this many links of an ego node.");
        useOutEdgesCheckBox = new JCheckBox("Use out-links to determine neighbors", true);
        useOutEdgesCheckBox.setToolTipText("<html>Use links going out of an ego node to determine neighbor nodes.");
        useInEdgesCheckBox = new JCheckBox("Use in-links to determine neighbors", true);
        useInEdgesCheckBox.setToolTipText("<html>Use links coming into an ego node to determine neighbor nodes.");
        // Checked by default. The worker passes the negation of this flag to the algorithm,
        // because that parameter means hiding the links.
        showIntraRadiusNeighborLinksCheckBox = new JCheckBox("Show links between neighbors at the same radius", true);
        showIntraRadiusNeighborLinksCheckBox.setToolTipText("<html>Check this to show all links between ego and neighbor nodes.<br>" +
                "Otherwise, links between neighbors the same radius from the ego will be hidden to.");
        showIntraRadiusNeighborLinksCheckBox.setEnabled(true);
        onlyCommonNeighborsCheckBox = new JCheckBox("Neighbors must link to all ego nodes");
        onlyCommonNeighborsCheckBox.setToolTipText("<html>Only use neighbors common to all egos.<br>" +
                "This is similar to the intersection of ego networks.");

        layoutAll();
    }

    /**
     * Lays out all the options. That is, radius, arc directions, links between neighbor nodes,
     * and the neighbors must link to all ego nodes.
     */
    public void layoutAll() {
        layoutSimple();
        alignLeft(showIntraRadiusNeighborLinksCheckBox);
        strut(3);
        alignLeft(onlyCommonNeighborsCheckBox);
    }

    /**
     * Lays out just the ego radius and check box for the arc directions.
     */
    public void layoutSimple() {
        // Existing children are removed first, so that switching between the simple and the full
        // layout does not add the controls twice.
        removeAll();
        alignLeft("Select a radius:", WindowUtils.wrapLeft(radiusSpinner));
        strut(5);
        alignLeft(useOutEdgesCheckBox);
        strut(3);
        alignLeft(useInEdgesCheckBox);
        strut(3);
    }

    /**
     * Gets the radius (number of hops) to traverse from an ego to determine its neighbors.
     *
     * @return The radius (number of hops) to travers from an ego to determine its neighbors.
     */
    public int getRadius() {
        // The cast is safe because the spinner's model is a SpinnerNumberModel with Integer
        // bounds.
        return (Integer) radiusSpinner.getValue();
    }

    /**
     * True if a directed link from an ego node is used to determine neighbors.
     *
     * @return True if a directed link from an ego node is used to determine neighbors.
     */
    public boolean isOutNeighbors() {
        return useOutEdgesCheckBox.isSelected();
    }

    /**
     * True if a directed link to an ego node is used to determine neighbors.
     *
     * @return True if a directed link to an ego node is used to determine neighbors.
     */
    public boolean isInNeighbors() {
        return useInEdgesCheckBox.isSelected();
    }

    /**
     * Determines whether links between neighbor nodes should be included.
     * The default is to show them.
     *
     * @return True, if links between neighbor nodes will be included.
     */
    public boolean isShowIntraRadiusNeighborLinks() {
        return showIntraRadiusNeighborLinksCheckBox.isSelected();
    }

    /**
     * Determines whether all neighbors must link to all ego nodes.
     * That is, a neighbor must link to every ego node to be included in the extracted
     * ego network.
     *
     * @return True, if all the neighbors must link to all the ego nodes to be included in the extracted network.
     */
    public boolean isOnlyIntersectionNeighbors() {
        return onlyCommonNeighborsCheckBox.isSelected();
    }
}
