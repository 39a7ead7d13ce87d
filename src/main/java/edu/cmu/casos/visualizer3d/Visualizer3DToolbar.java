/*
 * Swing toolbar for the 3D view that builds icon buttons and two spinners and applies their
 * settings to every node or edge of a GraphControl's root cluster. The constructor creates the
 * buttons, wires the listeners and adds the controls. setGraphControl must be called before any
 * button or spinner is used, because every handler dereferences graphControl at event time. The
 * font-size model is shared: the label toggle reads it so labels shown again use the current size,
 * and the font spinner reapplies each node's current label so hidden labels stay hidden.
 */
package edu.cmu.casos.visualizer3d;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.CasosMenuManager;
import edu.cmu.casos.gui.CasosToolBar;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.MenuBuilder;
import edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl;
import edu.cmu.casos.visualizer3d.org.wilmascope.viewplugin.ArrowEdgeView;
import edu.cmu.casos.visualizer3d.org.wilmascope.viewplugin.BendyEdgeView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Toolbar for use with the 3D Visualizer Frame
 */
public class Visualizer3DToolbar extends CasosToolBar {

    /**
     * Set once in the constructor and returned by getFrame.
     */
    private CasosFrame parentFrame;
    private GraphControl graphControl;

    // === Spinners
    private SpinnerNumberModel nodeSizeSpinnerModel;
    private SpinnerNumberModel fontSizeSpinnerModel;

    // === Buttons for this toolbar
    private JToggleButton playButton = new JToggleButton();
    private JToggleButton pauseButton = new JToggleButton();
    private JButton autoZoomButton = new JButton();
    private JToggleButton hideLabelButton = new JToggleButton();
    private JToggleButton hideArrowButton = new JToggleButton();

    /**
     * createActionListeners runs before the spinner models exist; this works only because the
     * listeners read fontSizeSpinnerModel when an event fires, not when they are created.
     */
    public Visualizer3DToolbar(CasosFrame parentFrame, OraController controller, CasosMenuManager.ActionMap actionMap) {
        super(controller, actionMap);
        this.parentFrame = parentFrame;
        setBorder(BorderFactory.createCompoundBorder(new BevelBorder(BevelBorder.RAISED), getBorder()));

        /** Create the buttons */
        this.createButton(playButton, "run_layout24", "Start the Layout");
        this.createButton(pauseButton, "stop_layout24", "Stop the Layout");
        this.createButton(autoZoomButton, "autozoom24", "Autozoom");
        this.createButton(hideLabelButton, "show_labels24", "Hide/Show Labels");
        this.createButton(hideArrowButton, "show_arrows24", "Hide/Show Link Arrows");

        // Labels are shown initially
        hideLabelButton.setSelected(true);

        this.createActionListeners();

        // === Add the buttons to the toolbar
        this.add(autoZoomButton);
        this.addSeparator();
        this.add(hideLabelButton);
        this.add(hideArrowButton);
        this.addSeparator();
        // Order of these calls fixes the left-to-right order: font size, a 3-pixel gap, then node
        // size.
        addFontSizeSpinner();
        this.add(Box.createHorizontalStrut(3));
        addEntitySizeSpinner();
    }

    public void setGraphControl(GraphControl graphControl) {
        this.graphControl = graphControl;
    }

    private void createActionListeners() {

        autoZoomButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Recentres the whole graph on each click; no button state is kept.
                graphControl.centreGraph();
            }
        });


        hideLabelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int fontSize = ((Integer) fontSizeSpinnerModel.getNumber()).intValue();
                GraphControl.Node[] nodes = graphControl.getRootCluster().getNodes();

                // Selected means labels are shown: the button starts selected and a selected state
                // writes each node's title.
                boolean hasToHideLabels = hideLabelButton.isSelected();
                for (int i = 0; i < nodes.length; i++) {
                    GraphControl.Node node = nodes[i];

                    if (hasToHideLabels) {
                        node.setLabel(node.getOrgNode().getTitle(), fontSize);
                    } else {
                        // A single space is used as the hidden label, so the label is blanked
                        // without removing it.
                        node.setLabel(" ", fontSize);
                    }
                    node.getView().draw();
                }
            }
        });

        hideArrowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                GraphControl.Edge[] edges = graphControl.getRootCluster().getEdges();

                // Selected draws arrowed edges; unselected puts back the bendy edge view. A new
                // view object is made for each edge on each click.
                boolean hasToHideArrow = hideArrowButton.isSelected();
                for (int i = 0; i < edges.length; i++) {
                    GraphControl.Edge edge = edges[i];
                    if (hasToHideArrow) {
                        edge.setView(new ArrowEdgeView());
                    } else {
                        edge.setView(new BendyEdgeView());
                    }
                    edge.getView().draw();
                }
            }
        });

    }

    private void addFontSizeSpinner() {
        JLabel fontSizeLabel = new JLabel(" Font Size ");

        //default val, min val, max val, increment
        fontSizeSpinnerModel = new SpinnerNumberModel(20, 4, 100, 2);
        JSpinner fontSizeSpinner = new JSpinner(fontSizeSpinnerModel);
        fontSizeLabel.setToolTipText("Adjust the font size");
        JFormattedTextField tf = ((JSpinner.NumberEditor) fontSizeSpinner.getEditor()).getTextField();
        tf.setEditable(true);
        tf.setBackground(Color.white);
        // Height is 16 pixels with small icons and 24 otherwise; width is capped at 40 so the
        // spinner does not stretch across the toolbar.
        int height = 16;
        if (!isSmallIcons()) {
            height = 24;
        }
        fontSizeSpinner.setMaximumSize(new Dimension(40, height));
        this.add(fontSizeLabel);
        this.add(fontSizeSpinner);

        fontSizeSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                fontSizeSpinnerStateChanged();
            }
        });
    }

    /**
     * Adjust the font size.
     */
    private void fontSizeSpinnerStateChanged() {
        // Each node keeps its current label text, so a blanked label stays blank and only the size
        // changes.
        int newFontSize = ((Integer) fontSizeSpinnerModel.getNumber()).intValue();

        /** Get all the nodes */
        GraphControl.Node[] nodes = graphControl.getRootCluster().getNodes();
        for (int i = 0; i < nodes.length; i++) {
            GraphControl.Node node = nodes[i];
            node.setLabel(node.getLabel(), newFontSize);
            node.getView().draw();
        }
    }

    private void addEntitySizeSpinner() {
        JLabel entitySizeLabel = new JLabel(" Node Size ");
        //default val, min val, max val, increment
        nodeSizeSpinnerModel = new SpinnerNumberModel(11, 4, 100, 1);
        JSpinner entitySizeSpinner = new JSpinner(nodeSizeSpinnerModel);
        entitySizeLabel.setToolTipText("Adjust the node size");
        JFormattedTextField tf = ((JSpinner.NumberEditor) entitySizeSpinner.getEditor()).getTextField();
        tf.setEditable(true);
        tf.setBackground(Color.white);
        int height = 16;
        if (!isSmallIcons())
            height = 24;
        entitySizeSpinner.setMaximumSize(new Dimension(40, height));
        this.add(entitySizeLabel);
        this.add(entitySizeSpinner);

        entitySizeSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                entitySizeSpinnerStateChanged();
            }
        });

    }


    /**
     * Adjust the node size
     */
    private void entitySizeSpinnerStateChanged() {
        // The radius is 0.1 + (size − 12) × 0.01, and the == 12 branch gives the same value. The
        // default 11 gives 0.09, the minimum 4 gives 0.02 and the maximum 100 gives 0.98.
        int newNodeSize = ((Integer) nodeSizeSpinnerModel.getNumber()).intValue();

        /** Get all the nodes */
        GraphControl.Node[] nodes = graphControl.getRootCluster().getNodes();

        /** Calculate radius as a function of nodeSize */
        float radius = 0.1f;

        if (newNodeSize == 12) {
            radius = 0.1f;
        } else if (newNodeSize < 12) {
            radius = radius - ((12 - newNodeSize) * 0.01f);
        } else {
            radius = radius + ((newNodeSize - 12) * 0.01f);
        }

        for (int i = 0; i < nodes.length; i++) {
            GraphControl.Node node = nodes[i];
            node.setRadius(radius);
            // Reapplies the existing label text after the radius change, before the node is
            // redrawn.
            node.setLabel(node.getLabel());
            node.getView().draw();
        }

        GraphControl.Cluster rootCluster = graphControl.getRootCluster();

        // Done once after all nodes are resized rather than per node inside the loop.
        rootCluster.unfreeze();

    }

    /**
     * Helper function for setting icon & description for tool bar buttons
     */
    private void createButton(AbstractButton button, String icon, String toolTip) {
        // Shared by all five buttons: no margin and no focus painting keep the icons tight on the
        // toolbar.
        button.setIcon(getIcon(icon));
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setToolTipText(toolTip);
        button.setFocusPainted(false);
    }

    /**
     * Helper function for getting icon inside the createButton function
     */
    private ImageIcon getIcon(String fileName) {
        String iconfileName = "";
        // Example: "autozoom24" becomes MENU_ICONS_FOLDER followed by "autozoom24.png", which
        // ImageIcon loads as a file path.
        iconfileName = OraConstants.MENU_ICONS_FOLDER + fileName + ".png";
        return new ImageIcon(iconfileName);
    }


    protected java.util.List<MenuBuilder.CasosAction> createDefaultActionList() {
        // Supplies no default action list to the superclass; all controls here are built by hand
        // in the constructor.
        return null;
    }


    public CasosFrame getFrame() {
        return this.parentFrame;
    }
}
