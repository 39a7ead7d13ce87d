/*
 * Builds a Swing dialog that puts a node selector above a tabbed set of command panels and a close
 * button. The buttons act on the items checked in the selector, either through a key set
 * controller built over the selector's model or directly through the visualizer controller, to
 * change visibility, location, labels, color, merging, deletion and highlighting. The constructor
 * must create the selector and that controller first, then the command and appearance panels, and
 * only then the tabbed pane, because the pane's constructor reads the panel fields. The color
 * swatch button and the chooser dialog share theColor and oldColor, so a cancelled pick restores
 * the earlier color.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.DateMarker;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetAnyNodeModel;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.keyset.KeySetVisualizerController;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A dialog that uses the Node Selector to manipulate the visibility, location,
 * appearance and other aspects of nodes in the visualizer.
 */
public class KeySetDialog extends CasosDialog {
    /**
     * The HTML describing what to do in the dialog.
     */
    private final static String INSTRUCTIONS =
        "<html>Use the Node Selector to manipulate aspects of nodes in " +
        "the visualizer, including visibility and node location.";
    
    
    /**
     * Built in the constructor from the selector's key set model and the visualizer controller;
     * the command handlers send their actions through it, and the label and color handlers read
     * the checked item indices from its model.
     */
    private final KeySetVisualizerController keySetController;

    /**
     * The widget used to choose the nodes involved.
     */
    private NodeSelectorTabbedComponent nodeSelector;

    /**
     * An object to talk to the visualizer.
     */
    private final VisualizerController vizController;

    /**
     * The tabbed pane holding the command panels.
     */
    private final KeySetTabbedPane subPanel;
    /**
     * Filled by createButtons and initAppearancePanel; they must be set before KeySetTabbedPane is
     * constructed, since its constructor reads these fields as the tab contents.
     */
    private JPanel visibilityCommandsPanel, cleaningCommandsPanel, locationCommandsPanel, otherCommandsPanel, appearancePanel;

    /**
     * The button that closes the dialog.
     */
    private JButton closeButton;

    /**
     * The button to click to set the color of a node in a rule.
     */
    private final JButton colorButton = new JButton("      ");

    /**
     * The color picker that we will use.
     */
    private JColorChooser colorChoose;

    /**
     * The current color of the selected item.
     */
    private Color theColor = Color.RED;

    /**
      * The old color to revert to if the user cancels the color selection.
      */
    private Color oldColor;

    /**
     * Order matters here: the key set controller wraps the selector's model, so the selector must
     * exist first, and both panel-building calls must run before the tabbed pane is created
     * because that pane adds the panel fields as tabs.
     */
    public KeySetDialog(final VisualizerFrame frame) {
        super(frame, frame.getController().getOraController().getPreferencesModel());
        try {
            nodeSelector = KeySetVisualizerController.createSelectorComponentForVisualizer(frame.getController(), this);
        } catch (Exception ex) {
        }
        // The cast on the next line requires the factory to have returned a
        // NodeSelectorDialogComponent; it removes that component's south panel before the selector
        // is placed in this dialog.
        keySetController = new KeySetVisualizerController(nodeSelector.getKeySetModel(), frame.getController());
        ((NodeSelectorDialogComponent) nodeSelector).removeSouthPanel();
        setTitle("Node Selector");

        // Assigned before createButtons and initAppearancePanel run; their listeners only read
        // this field when clicked, but it is in place well before any click can happen.
        vizController = frame.getController();
        
        createButtons();
        initAppearancePanel();

        // Created after both panel-building calls; the inner class reads the five panel fields
        // from this dialog in its constructor.
        subPanel = new KeySetTabbedPane();
        subPanel.setVisible(true);
        // Only the height matters for this minimum; a width of 1 lets the layout shrink the pane
        // sideways freely.
        subPanel.setMinimumSize(new Dimension(1, 500));
        initialize();
    }

    /**
     * This function creates the dialog.
     */
    private void initialize() {
        // The content pane is laid out by pinning edges: the instructions at the top, the close
        // button at the bottom right, the tab pane directly above the close button, and the node
        // selector filling whatever height is left between the instructions and the tab pane.
        SpringLayout layout = new SpringLayout();
        JLabel label = new JLabel(INSTRUCTIONS);
        Box labelBox = Box.createHorizontalBox();
        labelBox.add(label);

        // On a JDialog, setLayout and add are forwarded to the content pane by default, which is
        // why every constraint below is anchored to getContentPane() rather than to the dialog.
        setLayout(layout);

        add(labelBox);
        add(nodeSelector);
        add(subPanel);

        add(closeButton);
        Container c = getContentPane();
        // Anchors the close button 5 pixels in from the right and bottom edges; the tab pane and,
        // through it, the selector are positioned relative to this button.
        layout.putConstraint(SpringLayout.EAST, closeButton, -5, SpringLayout.EAST, c);
        layout.putConstraint(SpringLayout.SOUTH, closeButton, -5, SpringLayout.SOUTH, c);

        layout.putConstraint(SpringLayout.WEST, labelBox, 5, SpringLayout.WEST, c);
        layout.putConstraint(SpringLayout.EAST, labelBox, -5, SpringLayout.EAST, c);
        layout.putConstraint(SpringLayout.NORTH, labelBox, 5, SpringLayout.NORTH, c);

        layout.putConstraint(SpringLayout.WEST, subPanel, 5, SpringLayout.WEST, c);
        layout.putConstraint(SpringLayout.EAST, subPanel, -5, SpringLayout.EAST, c);
        layout.putConstraint(SpringLayout.SOUTH, subPanel, -5, SpringLayout.NORTH, closeButton);
        // Ties the tab pane's top to 150 pixels above its own bottom, fixing its height at 150
        // whatever the window size. For example, with a 560-pixel content pane and a 25-pixel
        // close button, the button's top is at 530, the tab pane spans 375 to 525, and the
        // selector ends at 370.
        layout.putConstraint(SpringLayout.NORTH, subPanel, -150, SpringLayout.SOUTH, subPanel);

        layout.putConstraint(SpringLayout.WEST, nodeSelector, 5, SpringLayout.WEST, c);
        layout.putConstraint(SpringLayout.EAST, nodeSelector, -5, SpringLayout.EAST, c);
        layout.putConstraint(SpringLayout.SOUTH, nodeSelector, -5, SpringLayout.NORTH, subPanel);
        // The selector starts 5 pixels below the instructions and ends 5 pixels above the tab
        // pane, so it alone grows or shrinks when the dialog is resized vertically.
        layout.putConstraint(SpringLayout.NORTH, nodeSelector, 5, SpringLayout.SOUTH, labelBox);
    }

    /**
     * Each time the dialog is shown, the selector is reinitialized before the superclass makes the
     * window visible; hiding the dialog skips this step.
     */
    public void setVisible(boolean vis) {
        if (vis) {
            nodeSelector.initialize();
        }
        super.setVisible(vis);
    }

    /**
     * This function creates the panel for appearance options.
     */
    public void initAppearancePanel() {
        // Builds two rows on a SpringLayout: a label checkbox with its Set Labels button, and
        // below it a color swatch with its Change Color button.
        SpringLayout layout = new SpringLayout();
        appearancePanel = new JPanel(layout);
        appearancePanel.setMinimumSize(new Dimension(1, 100));

        JLabel nodeLabel = new JLabel("Show Label(s)");
        final JCheckBox showLabels = new JCheckBox();

        JButton setButton = new JButton("Set Labels");
        setButton.addActionListener(new ActionListener() {
                                        /**
                                         * Applies the show label checkbox value to the
                                         * currently selected nodes.
                                         *
                                         * @param e The ActionEvent to store the event information in.
                                         */
                                        public void actionPerformed(ActionEvent e) {
                                            // The checkbox is read at click time, so whatever
                                            // state it has when Set Labels is pressed is applied
                                            // to every checked node.
                                            boolean showNodeLabel = showLabels.isSelected();
                                            // The label button is turned on in the visualizer
                                            // before the per-node flags are set.
                                            vizController.turnOnLabelButtonWithNoChanges();
                                            KeySetAnyNodeModel keySetModel = keySetController.getKeySetModel();
                                            // getSelectedItems yields integer indices into the key
                                            // set model; each is converted to an OrgNode and then
                                            // to its visualizer node. When nothing is checked the
                                            // loop does nothing and only the repaint runs.
                                            for (Integer i : keySetModel.getSelectedItems()) {
                                                getTgNode(keySetModel.getItemAsOrgNode(i)).setShowLabel(showNodeLabel);
                                            }
                                            // One repaint after all flags are set, rather than one
                                            // per node.
                                            vizController.repaint();
                                        }
                                    }
        );

        // Starts checked, so pressing Set Labels without touching the box shows the labels.
        showLabels.setSelected(true);
        appearancePanel.add(nodeLabel);
        appearancePanel.add(showLabels);
        appearancePanel.add(setButton);

        //Layout nodeLabelCheckBox and Button
        layout.putConstraint(SpringLayout.WEST, nodeLabel, 5, SpringLayout.WEST, appearancePanel);
        layout.putConstraint(SpringLayout.NORTH, nodeLabel, 5, SpringLayout.NORTH, appearancePanel);
        layout.putConstraint(SpringLayout.WEST, showLabels, 5, SpringLayout.EAST, nodeLabel);
        layout.putConstraint(SpringLayout.NORTH, showLabels, 3, SpringLayout.NORTH, appearancePanel);
        layout.putConstraint(SpringLayout.EAST, setButton, -5, SpringLayout.EAST, appearancePanel);
        layout.putConstraint(SpringLayout.NORTH, setButton, 5, SpringLayout.NORTH, appearancePanel);

        //Color
        JLabel colorLabel = new JLabel("Node Color");
        // This button turns the swatch color into a rule; the swatch button (colorButton) only
        // picks the color.
        JButton colorButton1 = new JButton("Change Color");
        colorButton1.addActionListener(new ActionListener() {
                                           /**
                                            * Adds a node color rule that gives the selected nodes
                                            * the color shown on the color button.
                                            *
                                            * @param e The ActionEvent to store the event information in.
                                            */
                                           public void actionPerformed(ActionEvent e) {
                                               // Collects the OrgNodes of the checked items by
                                               // resolving each index through its visualizer node
                                               // and reading that node's OrgNode.
                                               List<OrgNode> selectedOrgNodes = new ArrayList<OrgNode>();
                                               KeySetAnyNodeModel keySetModel = keySetController.getKeySetModel();
                                               for (Integer i : keySetModel.getSelectedItems()) {
                                                   selectedOrgNodes.add(getTgNode(keySetModel.getItemAsOrgNode(i)).getOrgNode());
                                               }

                                               new DateMarker(vizController.doRulesApplyToAllTimePeriods(),
                                                       vizController.getCurrentTime());

                                               // Registers a rule for the NODE_COLOR property that
                                               // covers the collected nodes. The color is read from
                                               // the swatch's background at click time, which the
                                               // chooser keeps equal to theColor; before any pick
                                               // it is red.
                                               vizController.getViewData().getViewModel().addRule(
                                                       GenericRules.createByElementListRule
                                                               (selectedOrgNodes, colorButton.getBackground()),
                                                       ViewProperty.NODE_COLOR);
                                           }
                                       }
        );
        // The swatch button opens the color chooser; its background is the color that Change Color
        // will apply.
        colorButton.setOpaque(true);
        colorButton.addActionListener(new ActionListener() {
            /**
             * Opens the color chooser.
             *
             * @param e The ActionEvent to store the event information in.
             */
            public void actionPerformed(ActionEvent e) {
                colorButtonClicked();
            }
        });
        colorButton.setBackground(theColor);
        // With no border, no filled content area and opaque left on, the button paints as a flat
        // block of its background color.
        colorButton.setBorder(null);
        colorButton.setContentAreaFilled(false);
        colorButton.setOpaque(true);

        appearancePanel.add(colorLabel);
        appearancePanel.add(colorButton1);
        appearancePanel.add(colorButton);

        //Layout colorButtons
        layout.putConstraint(SpringLayout.WEST, colorLabel, 5, SpringLayout.WEST, appearancePanel);
        // The color row sits 10 pixels below the label row, with the swatch 5 pixels right of its
        // label and both buttons sharing the label's top edge.
        layout.putConstraint(SpringLayout.NORTH, colorLabel, 10, SpringLayout.SOUTH, nodeLabel);
        layout.putConstraint(SpringLayout.EAST, colorButton1, -5, SpringLayout.EAST, appearancePanel);
        layout.putConstraint(SpringLayout.NORTH, colorButton1, 0, SpringLayout.NORTH, colorLabel);
        layout.putConstraint(SpringLayout.WEST, colorButton, 5, SpringLayout.EAST, colorLabel);
        layout.putConstraint(SpringLayout.NORTH, colorButton, 0, SpringLayout.NORTH, colorLabel);
    }

    /**
     * @param node Node to get the corresponding TGNode.
     * @return Returns the TGNode corresponding to the given node.
     */
    private TGNode getTgNode(OrgNode node) {
        // The single lookup that both the label and the color handlers use to reach a node in the
        // visualizer.
        return vizController.getTGNode(node);
    }

    /**
     * Creates the visibility, location, other and cleaning commands panels.
     */
    public void createButtons() {
        //The visibility panel
        SpringLayout visLayout = new SpringLayout();
        //The location panel
        SpringLayout locLayout = new SpringLayout();
        //The other commands panel.
        SpringLayout otherLayout = new SpringLayout();
        //The cleaning panel.
        SpringLayout cleaningLayout = new SpringLayout();
        // Each command panel gets its own SpringLayout, and every button's constraints below are
        // set on the layout of the panel that holds it.
        visibilityCommandsPanel = new JPanel(visLayout);
        locationCommandsPanel = new JPanel(locLayout);
        otherCommandsPanel = new JPanel(otherLayout);
        cleaningCommandsPanel = new JPanel(cleaningLayout);

        JButton showOnlyButton = new JButton("Show Only Checked Items");
        showOnlyButton.setToolTipText("Show only the currently checked key set items in the visualizer");
        showOnlyButton.addActionListener(new ActionListener() {
                                             public void actionPerformed(ActionEvent e) {
                                                 // The visibility handlers first pass the current
                                                 // visibility to the undo helper, with false in each
                                                 // case; the merge, delete, highlight, meta-node and
                                                 // move handlers make no such call.
                                                 VisualizerUndoMethods.pushVisibility(vizController, false);
                                                 keySetController.showOnlyCurrentItems();
                                             }
                                         }
        );
        // Capping the maximum at the preferred size keeps the button from growing if the springs
        // around it are stretched.
        showOnlyButton.setMaximumSize(showOnlyButton.getPreferredSize());

        JButton mergeButton = new JButton("Merge Checked Items");
        mergeButton.setToolTipText("Merge the currently checked key set items in the visualizer and the meta-network");
        mergeButton.addActionListener(new ActionListener() {
                                          public void actionPerformed(ActionEvent e) {
                                              // The merge receives this dialog; afterwards the
                                              // selector is reinitialized because merging alters
                                              // the items in the meta-network that the selector
                                              // lists.
                                              keySetController.mergeCurrentItems(KeySetDialog.this);
                                              nodeSelector.initialize();
                                          }
                                      }
        );
        mergeButton.setMaximumSize(mergeButton.getPreferredSize());

        JButton deleteButton = new JButton("Delete Checked Items");
        deleteButton.setToolTipText("Delete the currently checked key set items from the visualizer and the meta-network");
        deleteButton.addActionListener(new ActionListener() {
                                           public void actionPerformed(ActionEvent e) {
                                               // Deletion also changes the meta-network, so the
                                               // selector is reinitialized right after it, as with
                                               // merge.
                                               keySetController.deleteCurrentItems();
                                               nodeSelector.initialize();
                                           }
                                       }
        );
        deleteButton.setMaximumSize(deleteButton.getPreferredSize());

        JButton showAllButCurrentButton = new JButton("Show All But Checked Items");
        showAllButCurrentButton.setToolTipText("Show everything BUT the currently checked key set items in the visualizer");
        showAllButCurrentButton.addActionListener(new ActionListener() {
                                                      public void actionPerformed(ActionEvent e) {
                                                          VisualizerUndoMethods.pushVisibility(vizController, false);
                                                          keySetController.showAllButCurrentItems();
                                                      }
                                                  }
        );
        showAllButCurrentButton.setMaximumSize(showAllButCurrentButton.getPreferredSize());

        JButton addButton = new JButton("Add Checked Items");
        addButton.setToolTipText("Add the currently checked key set items to the visualizer");
        addButton.addActionListener(new ActionListener() {
                                        public void actionPerformed(ActionEvent e) {
                                            VisualizerUndoMethods.pushVisibility(vizController, false);
                                            keySetController.addCurrentItems();
                                        }
                                    }
        );
        addButton.setMaximumSize(addButton.getPreferredSize());

        JButton removeButton = new JButton("Hide Checked Items");
        removeButton.setToolTipText("Hide the currently checked key set items from the visualizer");
        removeButton.addActionListener(new ActionListener() {
                                           public void actionPerformed(ActionEvent e) {
                                               VisualizerUndoMethods.pushVisibility(vizController, false);
                                               keySetController.removeCurrentItems();
                                           }
                                       }
        );
        removeButton.setMaximumSize(removeButton.getPreferredSize());

        JButton highlightButton = new JButton("Highlight Checked Items");
        highlightButton.setToolTipText("Highlight the currently checked items in the visualizer");
        highlightButton.addActionListener(new ActionListener() {
                                              public void actionPerformed(ActionEvent e) {
                                                  keySetController.highlightSelectedAndVisibleItems();
                                              }
                                          }
        );
        
        JButton metaNodeButton = new JButton("Create Meta-Node");
        metaNodeButton.setToolTipText("Create a meta-node using the currently checked nodes.");
        metaNodeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                keySetController.metaNodeButtonClicked();
            }
        }
        );

        JButton leftButton = new JButton("Move to the Left");
        leftButton.setToolTipText("Move the selected nodes to the left of the visualization.");
        leftButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // true moves the nodes to the left side and false to the right, matching the two
                // button labels.
                keySetController.moveToTheSide(true);
            }
        }
        );

        JButton rightButton = new JButton("Move to the Right");
        rightButton.setToolTipText("Move the selected nodes to the right of the visualization.");
        rightButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                keySetController.moveToTheSide(false);
            }
        }
        );

        // Created here rather than in initialize because initialize both adds this button and
        // anchors the tab pane to it. toggle is not defined in this class, so it comes from
        // CasosDialog or one of its ancestors.
        closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggle(false);
            }
        });

        cleaningCommandsPanel.add(deleteButton);
        cleaningCommandsPanel.add(mergeButton);
        // Delete sits at the top left and Merge directly below it, 5 pixels apart.
        cleaningLayout.putConstraint(SpringLayout.WEST, deleteButton, 5, SpringLayout.WEST, cleaningCommandsPanel);
        cleaningLayout.putConstraint(SpringLayout.NORTH, deleteButton, 5, SpringLayout.NORTH, cleaningCommandsPanel);
        cleaningLayout.putConstraint(SpringLayout.WEST, mergeButton, 5, SpringLayout.WEST, cleaningCommandsPanel);
        cleaningLayout.putConstraint(SpringLayout.NORTH, mergeButton, 5, SpringLayout.SOUTH, deleteButton);

        visibilityCommandsPanel.add(showOnlyButton);
        visibilityCommandsPanel.add(showAllButCurrentButton);
        visibilityCommandsPanel.add(addButton);
        visibilityCommandsPanel.add(removeButton);
        // The four buttons form a two-by-two grid: Show Only and Show All But in the top row, and
        // Add and Hide below them.
        visLayout.putConstraint(SpringLayout.WEST, showOnlyButton, 5, SpringLayout.WEST, visibilityCommandsPanel);
        visLayout.putConstraint(SpringLayout.NORTH, showOnlyButton, 5, SpringLayout.NORTH, visibilityCommandsPanel);
        visLayout.putConstraint(SpringLayout.WEST, showAllButCurrentButton, 5, SpringLayout.EAST, showOnlyButton);
        visLayout.putConstraint(SpringLayout.NORTH, showAllButCurrentButton, 5, SpringLayout.NORTH, visibilityCommandsPanel);
        visLayout.putConstraint(SpringLayout.WEST, addButton, 5, SpringLayout.WEST, visibilityCommandsPanel);
        visLayout.putConstraint(SpringLayout.NORTH, addButton, 5, SpringLayout.SOUTH, showOnlyButton);
        // Hide is lined up with the left edge of Show All But rather than with Hide's own
        // neighbour, so the second column stays aligned whatever the first column's widths.
        visLayout.putConstraint(SpringLayout.WEST, removeButton, 0, SpringLayout.WEST, showAllButCurrentButton);
        visLayout.putConstraint(SpringLayout.NORTH, removeButton, 5, SpringLayout.SOUTH, showAllButCurrentButton);

        otherCommandsPanel.add(metaNodeButton);
        otherCommandsPanel.add(highlightButton);
        // Meta-Node and Highlight sit side by side along the top of the panel.
        otherLayout.putConstraint(SpringLayout.WEST, metaNodeButton, 5, SpringLayout.WEST, otherCommandsPanel);
        otherLayout.putConstraint(SpringLayout.NORTH, metaNodeButton, 5, SpringLayout.NORTH, otherCommandsPanel);
        otherLayout.putConstraint(SpringLayout.WEST, highlightButton, 5, SpringLayout.EAST, metaNodeButton);
        otherLayout.putConstraint(SpringLayout.NORTH, highlightButton, 5, SpringLayout.NORTH, otherCommandsPanel);

        locationCommandsPanel.add(leftButton);
        locationCommandsPanel.add(rightButton);
        // The two move buttons sit side by side along the top of the panel, Left first.
        locLayout.putConstraint(SpringLayout.WEST, leftButton, 5, SpringLayout.WEST, locationCommandsPanel);
        locLayout.putConstraint(SpringLayout.NORTH, leftButton, 5, SpringLayout.NORTH, locationCommandsPanel);
        locLayout.putConstraint(SpringLayout.WEST, rightButton, 5, SpringLayout.EAST, leftButton);
        locLayout.putConstraint(SpringLayout.NORTH, rightButton, 5, SpringLayout.NORTH, locationCommandsPanel);

        // alignmentX is a hint that is read only by layouts that use it, such as BoxLayout.
        visibilityCommandsPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        cleaningCommandsPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        locationCommandsPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        otherCommandsPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    }

    /**
     * Sets the size and position of this dialog to a default.
     */
    protected void setDefaultBounds()  {
        // Places the dialog at the screen origin with a width of 450 and a height of 600.
        setBounds(0, 0, 450, 600);
    }

    /**
     * Starts the color choose dialog.
     */
    private void colorButtonClicked() {
        // A fresh chooser is built on each click. Setting an empty JPanel as the preview panel
        // removes the standard preview, so the swatch button itself serves as the preview.
        colorChoose = new JColorChooser();
        colorChoose.setPreviewPanel(new JPanel());
        // Saved before any change so the cancel handler can restore it.
        oldColor = theColor;
        ColorSelectionModel selModel = colorChoose.getSelectionModel();
        // Updates theColor and the swatch live on every change in the chooser, before OK or Cancel
        // is pressed.
        selModel.addChangeListener(
            new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    ColorSelectionModel theModel = (ColorSelectionModel)e.getSource();
                    theColor = theModel.getSelectedColor();
                    colorButton.setBackground(theColor);
                }
            }
        );
        // OK needs no action, because the change listener has already applied the chosen color.
        ActionListener o = new ActionListener() {
            public void actionPerformed(ActionEvent e) {}
        };
        // Cancel undoes the live updates by restoring the color saved when the chooser was opened.
        ActionListener c = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                theColor = oldColor;
                colorButton.setBackground(oldColor);
            }
        };
        // The dialog is modal with this dialog as its parent, so setVisible blocks until the user
        // closes it. Picking a color here does not change any node until Change Color is pressed.
        JDialog getColorDialog = JColorChooser.createDialog(this, "Select a Node Color", true, colorChoose, o, c);
        getColorDialog.setVisible(true);
    }

    /**
     * The panel that contains all of the commands.
     */
    public class KeySetTabbedPane extends JTabbedPane {

        /**
         * An inner class, so the constructor reads the enclosing dialog's panel fields; the tabs
         * appear in the order they are added, with Visibility first.
         */
        public KeySetTabbedPane() {
            addTab("Visibility", visibilityCommandsPanel);
            addTab("Node Location", locationCommandsPanel);
            addTab("Node Appearance", appearancePanel);
            addTab("Node Cleaning", cleaningCommandsPanel);
            addTab("Other", otherCommandsPanel);
        }

        /**
         * Wraps a panel in a left-aligned scroll pane that shows a vertical scroll bar only when
         * the content is taller than the view, and gives it a gray line border.
         */
        private JScrollPane buildScrollPane(JPanel panel) {
            JScrollPane sp = WindowUtils.alignLeft(new JScrollPane(panel));
            sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            sp.setBorder(new LineBorder(Color.gray));
            return sp;
        }
    }
}
