/*
 * Lets the user choose between the whole meta-network and one of its graphs through two radio
 * buttons, the second set beside a graph combo box. The two buttons share a ButtonGroup, so at
 * most one is selected at a time. populate refills the combo box from a meta-network, optionally
 * keeping square graphs only.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.Dimension;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class MetaMatrixOrSingleGraphSelector extends Box {

    private JLabel title;
    private JRadioButton entireMetaNetwork;
    private ButtonLabeledComponent<JRadioButton, JComboBox<Graph>> singleNetwork;

    public MetaMatrixOrSingleGraphSelector() {
        super(BoxLayout.Y_AXIS);
        createControls();
        layoutControls();
    }

    public void reset() {
        ComboBoxUtils.reset(this.singleNetwork.getComponent());
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Neither button is selected after creation, so isEntireMetaMatrix reads false until one is
     * chosen.
     */
    void createControls() {
        this.title = new JLabel();
        this.entireMetaNetwork = new JRadioButton("Use entire meta-network");
        this.singleNetwork = new ButtonLabeledComponent<JRadioButton, JComboBox<Graph>>(new JRadioButton("Use network:"), new JComboBox<Graph>());

        ButtonGroup group = new ButtonGroup();
        group.add(this.entireMetaNetwork);
        group.add(this.singleNetwork.getButton());
    }

    void layoutControls() {
        this.add(WindowUtils.alignLeft(this.title));
        this.add(this.createVerticalStrut(3));

        // Caps the height at 25, so the BoxLayout does not stretch the labelled combo row
        // vertically.
        this.singleNetwork.setMaximumSize(new Dimension(1000, 25));

        Box box = Box.createVerticalBox();
        {
            // The 20-pixel left inset indents the two choices under the title.
            box.setBorder(new EmptyBorder(0, 20, 0, 0));
            box.add(WindowUtils.alignLeft(entireMetaNetwork));
            box.add(WindowUtils.alignLeft(this.singleNetwork));
        }

        this.add(WindowUtils.alignLeft(box));

    }

    public void populate(MetaMatrix metamatrix) {
        this.populate(metamatrix, false);
    }
    
    public void populate(MetaMatrix metamatrix, boolean squareGraphsOnly) {
        // Items are cleared first, so repeated calls replace rather than add; two calls with the
        // same meta-network still list each graph once.
        this.singleNetwork.getComponent().removeAllItems();

        for (Graph graph : (List<Graph>) (List) metamatrix.getGraphs()) {
            if(squareGraphsOnly && !graph.isSquare())
                continue;
            
            this.singleNetwork.getComponent().addItem(graph);
        }
    }

    public boolean isEntireMetaMatrix() {
        return this.entireMetaNetwork.isSelected();
    }

    public void setEntireMetaNetworkSelected(boolean selected) {
        this.entireMetaNetwork.setSelected(selected);
    }

    public Graph getSelectedGraph() {
        // Returns the combo selection whichever radio button is chosen; isEntireMetaMatrix tells
        // which of the two applies.
        return (Graph) singleNetwork.getComponent().getSelectedItem();
    }
}
