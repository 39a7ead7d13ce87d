/*
 * Supplies the node-specific tabs of an entity formatter dialog; every button acts on the list the
 * subclass's getSelectedNodes returns at click time. The Label tab sets font size and label
 * visibility on each selected node's TG node, and the Visibility tab hides nodes together with
 * their edges or adds a visibility rule for them, then jiggles the layout and clears the
 * mouse-over node. The Appearance tab colors nodes by adding NODE_COLOR rules to the controller's
 * view model, either with the custom color or with each node's nodeset color, and sets
 * transparency and size straight on TG nodes. The Image tab is an empty panel.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

/**
 * Subclasses supply only getSelectedNodes; the tab builders and handlers here do the rest.
 */
public abstract class NodeFormatterDialog extends EntityFormatterDialog {
    /**
     * Taken from the frame when constructed; every handler uses it for node lookups, view-model
     * rules and repaints.
     */
    private VisualizerController controller;

    public NodeFormatterDialog(VisualizerFrame frame, PreferencesModel preferences) {
        super(frame, preferences);
        // Closing the window disposes the dialog instead of only hiding it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        controller = frame.getController();
        setTitle("Node Formatter");
    }

    @Override
    protected void createSupplementalTabs(JTabbedPane tabbedPane) {
        tabbedPane.addTab("Label", createLabelTab());
        tabbedPane.addTab("Image", createImageTab());
    }

    /**
     * An empty panel whose 200x100 minimum also serves as its preferred size.
     */
    protected JPanel createImageTab() {
        JPanel panel = new JPanel();
        panel.setMinimumSize(new Dimension(200,100));
        panel.setPreferredSize(panel.getMinimumSize());
        return panel ;
    }

    protected JPanel createLabelTab() {
        JPanel panel = new JPanel() ;

        final LabeledSpinnerComponent spinner = new LabeledSpinnerComponent("Label Size");
        // Label size runs from 1 to 25 in steps of 1, starting at 10.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(10.0, 1.0, 25.0, 1.0);
        spinner.getSpinner().setModel(spinnerModel);

        JButton applyLabelButton= new JButton("Apply") ;
        applyLabelButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) {
                double labelSize = (Integer) spinner.getValue();

                // The selection is read when the button is pressed, so later selection changes are
                // picked up without rebuilding the tab; the size is cast to int, e.g. 12.0 becomes
                // 12.
                java.util.List<OrgNode> selectedNodes = getSelectedNodes();
                for (OrgNode selectedNode : selectedNodes) {
                    controller.getTGNode(selectedNode).setFontSize((int)labelSize);
                }
                // One repaint after the loop redraws all changed nodes.
                controller.repaint();
            }
        });

        JButton hideLabelsButton = new JButton("Hide Node Label(s)") ;
        hideLabelsButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) {
                java.util.List<OrgNode> selectedNodes = getSelectedNodes();
                for (OrgNode selectedNode : selectedNodes) {
                    controller.getTGNode(selectedNode).setShowLabel(false);
                }
                controller.repaint();
            } });

        JButton showLabelsButton = new JButton("Show Node Label(s)") ;
        showLabelsButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) {
                // Unlike Hide, Show first calls turnOnLabelButtonWithNoChanges on the controller.
                controller.turnOnLabelButtonWithNoChanges();
                java.util.List<OrgNode> selectedNodes = getSelectedNodes();
                for (OrgNode selectedNode : selectedNodes) {
                    controller.getTGNode(selectedNode).setShowLabel(true);
                }
                controller.repaint();
            } 
        });

        SpringLayout layout = new SpringLayout();
        panel.setLayout(layout);
        panel.add(spinner);
        panel.add(applyLabelButton);
        panel.add(hideLabelsButton);
        panel.add(showLabelsButton);

        // The Apply button is pinned 5 px from the top-right; the spinner sits top-left, 250 px
        // wide, with its bottom aligned to the button's.
        layout.putConstraint(SpringLayout.EAST, applyLabelButton, -5, SpringLayout.EAST, panel);
        layout.putConstraint(SpringLayout.NORTH, applyLabelButton, 5, SpringLayout.NORTH, panel);

        layout.putConstraint(SpringLayout.WEST, spinner, 5, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.EAST, spinner, 250, SpringLayout.WEST, spinner);
        layout.putConstraint(SpringLayout.NORTH, spinner, 5, SpringLayout.NORTH, panel);
        layout.putConstraint(SpringLayout.SOUTH, spinner, 0, SpringLayout.SOUTH, applyLabelButton);

        // Hide and Show are stacked at the left below the Apply button, 30 px and then 10 px
        // apart.
        layout.putConstraint(SpringLayout.WEST, hideLabelsButton, 5, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, hideLabelsButton, 30, SpringLayout.SOUTH, applyLabelButton);

        layout.putConstraint(SpringLayout.WEST, showLabelsButton, 5, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, showLabelsButton, 10, SpringLayout.SOUTH, hideLabelsButton);

        panel.setMinimumSize(new Dimension(200,100));
        panel.setPreferredSize(panel.getMinimumSize());
        return panel;
    }

    protected JPanel createAppearanceTab() {
        final JPanel tab = new JPanel();

        // The order matters: the Apply handler reads index 0 as nodeset color and the combo
        // listener shows the swatch only for index 1.
        java.util.List<String> colorOps = new ArrayList<String>() ;
        colorOps.add("Match Nodeset Color");
        colorOps.add("Choose a Custom Color");

        final JComboBox colorComboBox = new JComboBox(colorOps.toArray()); 

        colorComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox)e.getSource();
                if (cb.getSelectedIndex() == 1) {colorButton.setVisible(true);}
                else {colorButton.setVisible(false);}
                // validate re-lays out the tab after the swatch is shown or hidden.
                tab.validate();
            }
        });

        JButton applyColorButton = new JButton("Apply") ;
        applyColorButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) {
                ColorOperation colorOp; 
                // Any index other than 0 means Custom.
                if(colorComboBox.getSelectedIndex() == 0) {
                    colorOp = ColorOperation.ByNodeclass;
                } else {
                    colorOp = ColorOperation.Custom;
                }
                colorNodes(colorOp);
            } 
        });

        // colorButton, currentColor and colorButtonClicked are not declared here, so they come
        // from the base dialog; the swatch starts out in currentColor and hidden.
        colorButton = new JButton("      ");
        colorButton.setOpaque(true);

        colorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                colorButtonClicked() ;
            }
        });
        colorButton.setBackground(currentColor);
        colorButton.setBorder(null);
        colorButton.setContentAreaFilled(false);
        colorButton.setOpaque(true);
        colorButton.setVisible(false);

        final LabeledSpinnerComponent spinner = new LabeledSpinnerComponent("Node Transparency");
        // Transparency runs from 0 to 1 in steps of 0.01, starting at 0.5.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01f);
        spinner.getSpinner().setModel(spinnerModel);

        JButton applyTransparencyButton = new JButton("Apply") ;
        applyTransparencyButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) {
                Double transparencyValueAsDouble = (Double)spinner.getSpinner().getValue();

                // Scaled onto 0..255 with a floor of 64: 0.5 gives 127.5, 0.1 gives 25.5 which is
                // raised to 64, and 1.0 gives 255.
                double transparencyValue = Math.max(transparencyValueAsDouble*255,64);
                java.util.List<OrgNode> selectedNodes = getSelectedNodes();
                for (OrgNode selectedNode : selectedNodes) {
                    // Transparency is switched on and set on each TG node directly rather than
                    // through a view-model rule, as are font size, labels and node size.
                    controller.getTGNode(selectedNode).turnOnTransparency(true,(float)transparencyValue);
                }
                controller.repaint();
            }
        });

        final LabeledSpinnerComponent sizeSpinner = new LabeledSpinnerComponent("Node Size");
        // Node size runs from 0.05 to 10 in steps of 0.05, starting at 1.
        SpinnerNumberModel sizeModel = new SpinnerNumberModel(1.0, 0.05f, 10.0, 0.05f);
        sizeSpinner.getSpinner().setModel(sizeModel);

        JButton applySizeButton = new JButton("Apply") ;
        applySizeButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) {
                double sizeValue = (Double)sizeSpinner.getSpinner().getValue();
                java.util.List<OrgNode> selectedNodes = getSelectedNodes();
                for (OrgNode selectedNode : selectedNodes) {
                    controller.getTGNode(selectedNode).setNodeSize(sizeValue);
                }
                controller.repaint();
            }
        });

        // Fixed 200x100 minimum, reused as the preferred size, like the other tabs.
        tab.setMinimumSize(new Dimension(200,100));
        tab.setPreferredSize(tab.getMinimumSize());

        tab.add(colorComboBox);
        tab.add(colorButton);
        tab.add(applyColorButton);
        tab.add(spinner);
        tab.add(applyTransparencyButton);
        tab.add(sizeSpinner);
        tab.add(applySizeButton);

        SpringLayout layout = new SpringLayout();
        tab.setLayout(layout);

        // Rows from the top: combo box, 40 px swatch and color Apply; then the transparency
        // spinner and its Apply 10 px lower; then the size spinner and its Apply 30 px lower. Each
        // spinner is 250 px wide with its bottom edge matched to its Apply button.
        layout.putConstraint(SpringLayout.WEST, colorComboBox, 5, SpringLayout.WEST, tab);
        layout.putConstraint(SpringLayout.NORTH, colorComboBox, 5, SpringLayout.NORTH, tab);

        layout.putConstraint(SpringLayout.WEST, colorButton, 5, SpringLayout.EAST, colorComboBox);
        layout.putConstraint(SpringLayout.NORTH, colorButton, 5, SpringLayout.NORTH, tab);
        layout.putConstraint(SpringLayout.SOUTH, colorButton, 0, SpringLayout.SOUTH, colorComboBox);
        layout.putConstraint(SpringLayout.EAST, colorButton, 40, SpringLayout.WEST, colorButton);

        layout.putConstraint(SpringLayout.EAST, applyColorButton, -5, SpringLayout.EAST, tab);
        layout.putConstraint(SpringLayout.NORTH, applyColorButton, 5, SpringLayout.NORTH, tab);
        layout.putConstraint(SpringLayout.SOUTH, applyColorButton, 0, SpringLayout.SOUTH, colorComboBox);

        layout.putConstraint(SpringLayout.EAST, applyTransparencyButton, -5, SpringLayout.EAST, tab);
        layout.putConstraint(SpringLayout.NORTH, applyTransparencyButton, 10, SpringLayout.SOUTH, applyColorButton);

        layout.putConstraint(SpringLayout.WEST, spinner, 5, SpringLayout.WEST, tab);
        layout.putConstraint(SpringLayout.EAST, spinner, 250, SpringLayout.WEST, spinner);
        layout.putConstraint(SpringLayout.NORTH, spinner, 10, SpringLayout.SOUTH, applyColorButton);
        layout.putConstraint(SpringLayout.SOUTH, spinner, 0, SpringLayout.SOUTH, applyTransparencyButton);
        
        layout.putConstraint(SpringLayout.EAST, applySizeButton, -5, SpringLayout.EAST, tab);
        layout.putConstraint(SpringLayout.NORTH, applySizeButton, 30, SpringLayout.SOUTH, spinner);

        layout.putConstraint(SpringLayout.WEST, sizeSpinner, 5, SpringLayout.WEST, tab);
        layout.putConstraint(SpringLayout.EAST, sizeSpinner, 250, SpringLayout.WEST, sizeSpinner);
        layout.putConstraint(SpringLayout.NORTH, sizeSpinner, 30, SpringLayout.SOUTH, spinner);
        layout.putConstraint(SpringLayout.SOUTH, sizeSpinner, 0, SpringLayout.SOUTH, applySizeButton);

        return tab ;
    }

    protected JPanel createVisibilityTab() {
        JPanel panel = new JPanel();

        JButton hideNodesButton = new JButton("Hide Node(s)");
        hideNodesButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) {
                java.util.List<OrgNode> selectedNodes = getSelectedNodes();
                // Hiding goes through the controller and takes the nodes' edges with them, while
                // Show adds a view-model rule instead.
                controller.hideTheseOrgNodesWithEdges(selectedNodes);
                // Both buttons then jiggle the layout and clear the mouse-over node, turning off
                // its maintained state.
                controller.jiggle();
                controller.getTgPanel().setMaintainMouseOver(false);
                controller.getTgPanel().setMouseOverNode(null);
            }
        });

        JButton showNodesButton = new JButton("Show Node(s)");
        showNodesButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) {
                java.util.List<OrgNode> selectedNodes = getSelectedNodes();
                // The rule is built for exactly the selected nodes with the value true and added
                // under NODE_VISIBILITY.
                controller.getViewModel().addRule(GenericRules.createByElementListRule(selectedNodes, true), ViewProperty.NODE_VISIBILITY);
                controller.jiggle();
                controller.getTgPanel().setMaintainMouseOver(false);
                controller.getTgPanel().setMouseOverNode(null);
            }
        });

        SpringLayout layout = new SpringLayout();
        panel.setLayout(layout);
        panel.add(hideNodesButton);
        panel.add(showNodesButton);

        layout.putConstraint(SpringLayout.WEST, hideNodesButton, 5, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, hideNodesButton, 5, SpringLayout.NORTH, panel);

        layout.putConstraint(SpringLayout.WEST, showNodesButton, 5, SpringLayout.EAST, hideNodesButton);
        layout.putConstraint(SpringLayout.NORTH, showNodesButton, 5, SpringLayout.NORTH, panel);

        panel.setMinimumSize(new Dimension(200,100));
        panel.setPreferredSize(panel.getMinimumSize());
        return panel ;
    }

    /**
     * Left empty; all work happens in the button handlers.
     */
    protected void run() {
    }

    /**
     * Adds one NODE_COLOR rule covering the current selection.
     */
    private void colorNodes(ColorOperation colorOp) {
        java.util.List<OrgNode> selectedNodes = getSelectedNodes();

        // Custom gives every selected node the same currentColor in a single element-list rule.
        if(colorOp == ColorOperation.Custom) {
            Color color = this.currentColor;
            controller.getViewModel().addRule(GenericRules.createByElementListRule(selectedNodes, color), ViewProperty.NODE_COLOR);
        } else if(colorOp == ColorOperation.ByNodeclass) {
            // Nodeset colors are cached by container id, then stored per node; e.g. five nodes
            // from two nodesets take two lookups and produce a five-entry map for one map-based
            // rule.
            Map<String,Color> containerToColorMap = new HashMap<String,Color>();
            Map<OrgNode,Color> containerToColorDefiniteMap = new HashMap<OrgNode,Color>();
            for (OrgNode selectedNode : selectedNodes) {
                String elementId = selectedNode.getContainer().getId();
                Color nodesetColor = containerToColorMap.get(elementId);
                if(nodesetColor == null) {
                    // Probe node used to look up the nodeset's color
                    OrgNode sharkbait = new OrgNode("Sharkbait", "Sharkbait", selectedNode.getContainer()) ;
                    // A null result is cached as null, so the next node of that nodeset looks it
                    // up again.
                    nodesetColor = controller.getViewModel().getValue(ViewProperty.NODE_COLOR,sharkbait);
                    containerToColorMap.put(elementId, nodesetColor);
                }
                containerToColorDefiniteMap.put(selectedNode,nodesetColor);
            }
            controller.getViewModel().addRule(GenericRules.createByMap(containerToColorDefiniteMap), ViewProperty.NODE_COLOR);
        }
    }

    /**
     * Must return a non-null list, since every handler iterates or passes it on without a null
     * check.
     */
    public abstract java.util.List<OrgNode> getSelectedNodes();

    /**
     * The two ways the Appearance tab can color the selection.
     */
    private static enum ColorOperation { ByNodeclass, Custom }
}
