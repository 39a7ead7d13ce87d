/*
 * Panel offering a choice between the whole meta-network and one network from it, with a title
 * label above two indented radio buttons. The buttons share a ButtonGroup, so at most one is
 * selected, and neither is selected until the user or a caller picks one. populate refills the
 * network combo box from a meta-network's graph list, optionally keeping only square graphs.
 * Callers then read isEntireMetaMatrix and getSelectedGraph.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Panel where the user chooses between the entire meta-network and a single
 * network
 */
public class MetaMatrixOrSingleGraphSelector extends Box {

    JLabel title;
    public JRadioButton entireMetaNetwork;
    /**
     * Radio button paired with the combo box of graphs; populate fills the combo.
     */
    public ButtonLabeledComponent<JRadioButton, JComboBox> singleNetwork;


    public MetaMatrixOrSingleGraphSelector() {
        super(BoxLayout.Y_AXIS);
        createControls();
        layoutControls();
    }

    public void setTitle(String titleText) {
        title.setText(titleText);
    }


    void createControls() {
        title = new JLabel();
        entireMetaNetwork = new JRadioButton("Use entire meta-network");
        singleNetwork = new ButtonLabeledComponent<JRadioButton, JComboBox>(new JRadioButton("Use network:"), new JComboBox());

        ButtonGroup group = new ButtonGroup();
        group.add(entireMetaNetwork);
        // Grouping makes the two buttons exclusive; with neither selected, isEntireMetaMatrix
        // returns false.
        group.add(singleNetwork.getButton());
    }


    void layoutControls() {
        add(WindowUtils.alignLeft(title));
        add(createVerticalStrut(3));
        // Caps the height at 25 so the combo row does not stretch vertically in the box layout.
        singleNetwork.setMaximumSize(new Dimension(1000, 25));
        Box otherControls = Box.createVerticalBox();
        // The left inset of 20 indents the buttons under the title.
        otherControls.setBorder(new EmptyBorder(0, 20, 0, 0));
        otherControls.add(WindowUtils.alignLeft(entireMetaNetwork));
        otherControls.add(WindowUtils.alignLeft(singleNetwork));

        add(WindowUtils.alignLeft(otherControls));
    }


    public void populate(MetaMatrix metaMatrix) {
        populate(metaMatrix, false);
    }

    public void populate(MetaMatrix metaMatrix, boolean hideRectangularGraphs) {
        // Clearing first means repeated calls replace the list rather than append to it.
        singleNetwork.getComponent().removeAllItems();
        for (Graph graph : metaMatrix.getGraphList()) {
            // Non-square graphs are skipped only when the flag is true; the one-argument overload
            // keeps them all.
            if (hideRectangularGraphs && !graph.isSquare()) continue;
            singleNetwork.getComponent().addItem(graph);
        }
    }



    public boolean isEntireMetaMatrix() {
        return (entireMetaNetwork.isSelected());
    }


    /**
     * Returns the combo's current item whether or not the single-network button is selected, and
     * null when the combo is empty.
     */
    public Graph getSelectedGraph() {
        return (Graph) singleNetwork.getComponent().getSelectedItem();
    }


}
