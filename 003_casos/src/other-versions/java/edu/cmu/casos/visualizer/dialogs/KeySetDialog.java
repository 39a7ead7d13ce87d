/*
 * Shows a node selector above a tabbed set of command panels, and every command acts on the nodes
 * currently checked in that selector. The constructor gets the selector from
 * KeySetVisualizerController, wraps the selector's key set model in its own
 * KeySetVisualizerController, builds the command and appearance panels, and then the tab pane that
 * holds them. The selected items of keySetController are the shared input for all buttons. The
 * color swatch's background carries the chosen color from the chooser dialog to the Change Color
 * action. Each time the dialog is shown, the selector is initialized again before the dialog
 * appears.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.DateMarker;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.keyset.KeySetVisualizerController;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.Color;
import java.awt.Component;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class KeySetDialog extends CasosDialog {

    /**
     * Starts with an html tag so that JLabel renders the text as HTML instead of as a single plain
     * line.
     */
    private static final String INSTRUCTIONS = "" +
            "<html>Use the Node Selector to manipulate aspects of nodes in the visualizer, including visibility and node location.";

    /**
     * Built from the selector's own key set model, so its selected items are exactly the nodes
     * checked in the selector shown in this dialog.
     */
    private final KeySetVisualizerController keySetController;

    private NodeSelectorTabbedComponent nodeSelector;

    private final VisualizerController vizController;

    private final KeySetTabbedPane subPanel;
    private JPanel visibilityCommandsPanel;
    private JPanel locationCommandsPanel;
    private JPanel otherCommandsPanel;
    private JPanel appearancePanel;
    private JButton closeButton;
    /**
     * Acts as a color swatch: its background is the chosen color, and the spaces in its label only
     * give it width.
     */
    private final JButton colorButton = new JButton("      ");
    private JColorChooser colorChoose;
    /**
     * Current swatch color, red at start; the chooser listener updates it as the user picks.
     */
    private Color theColor = Color.RED;
    /**
     * Snapshot of theColor taken when the chooser opens, restored if the chooser is cancelled.
     */
    private Color oldColor;

    /**
     * Constructor for the key set dialog for the visualizer.
     *
     * @param parentFrame visualizer frame this dialog is attached to
     */
    public KeySetDialog(VisualizerFrame parentFrame) {
        super(parentFrame, parentFrame.getController().getOraController().getPreferencesModel());
        try {
            this.nodeSelector = KeySetVisualizerController.createSelectorComponentForVisualizer(parentFrame.getController(), this);
        } catch (Exception e1) {
        }
        keySetController = new KeySetVisualizerController(nodeSelector.getKeySetModel(), parentFrame.getController());
        ((NodeSelectorDialogComponent) nodeSelector).removeSouthPanel();
        setTitle("Node Selector");
        this.vizController = parentFrame.getController();
        // The command panels must exist before the tabbed pane is built.
        createButtons();
        // Also has to run before the tab pane is created, because KeySetTabbedPane reads
        // appearancePanel as well as the three command panels.
        initAppearancePanel();

        subPanel = new KeySetTabbedPane();
        subPanel.setVisible(true);
        subPanel.setMinimumSize(new Dimension(1, 500));
        initialize();
    }

    /**
     * Stacks the instructions at the top, the node selector in the middle, the tab pane above the
     * close button, and the close button in the bottom-right corner; the selector is pinned
     * between the instructions and the tab pane, so it takes up any change in dialog height.
     */
    private void initialize() {
        SpringLayout layout = new SpringLayout();
        JLabel instructionsLabel = new JLabel(INSTRUCTIONS);
        Box smallSouthBox = Box.createHorizontalBox();
        smallSouthBox.add(instructionsLabel);
        setLayout(layout);
        add(smallSouthBox);
        add(this.nodeSelector);
        add(subPanel);
        add(closeButton);
        Container contentPane = getContentPane();
        // Close button sits 5 pixels in from the right and bottom edges of the content pane.
        layout.putConstraint(SpringLayout.EAST, closeButton, -5,
                SpringLayout.EAST, contentPane);
        layout.putConstraint(SpringLayout.SOUTH, closeButton, -5,
                SpringLayout.SOUTH, contentPane);
        layout.putConstraint(SpringLayout.WEST, smallSouthBox, 5,
                SpringLayout.WEST, contentPane);
        layout.putConstraint(SpringLayout.EAST, smallSouthBox, -5,
                SpringLayout.EAST, contentPane);
        layout.putConstraint(SpringLayout.NORTH, smallSouthBox, 5,
                SpringLayout.NORTH, contentPane);
        layout.putConstraint(SpringLayout.WEST, subPanel, 5,
                SpringLayout.WEST, contentPane);
        layout.putConstraint(SpringLayout.EAST, subPanel, -5,
                SpringLayout.EAST, contentPane);
        // The tab pane's bottom follows the close button, 5 pixels above it.
        layout.putConstraint(SpringLayout.SOUTH, subPanel, -5,
                SpringLayout.NORTH, closeButton);
        // Anchors the tab pane's top 150 pixels above its own bottom, so its height is fixed at
        // 150 whatever the dialog size.
        layout.putConstraint(SpringLayout.NORTH, subPanel, -150,
                SpringLayout.SOUTH, subPanel);
        layout.putConstraint(SpringLayout.WEST, nodeSelector, 5, SpringLayout.WEST, contentPane);
        layout.putConstraint(SpringLayout.EAST, nodeSelector, -5, SpringLayout.EAST, contentPane);
        // Selector bottom is 5 pixels above the tab pane and its top is 5 pixels below the
        // instructions, so in a 600-pixel dialog it gets whatever height the instructions, the
        // 150-pixel tab pane, the close button and the gaps leave.
        layout.putConstraint(SpringLayout.SOUTH, nodeSelector, -5, SpringLayout.NORTH, subPanel);
        layout.putConstraint(SpringLayout.NORTH, nodeSelector, 5, SpringLayout.SOUTH, smallSouthBox);
    }

    @Override
    public void setVisible(boolean b) {
        // Only showing re-initializes the selector, and it does so before the superclass makes the
        // dialog visible; hiding leaves it untouched.
        if (b) {
            nodeSelector.initialize();
        }
        super.setVisible(b);
    }

    /**
     * Builds a two-row panel: Show Label(s) with its checkbox and a Set Labels button, then Node
     * Color with the swatch and a Change Color button.
     */
    public void initAppearancePanel() {

        SpringLayout layout = new SpringLayout();
        appearancePanel = new JPanel(layout);
        appearancePanel.setMinimumSize(new Dimension(1, 100));
        JLabel label = new JLabel("Show Label(s)");
        final JCheckBox showLabels = new JCheckBox();
        JButton setLabels = new JButton("Set Labels");
        setLabels.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // The checkbox is read when the button is clicked, not when it is toggled, so
                // ticking it has no effect until Set Labels is pressed.
                boolean selected = showLabels.isSelected();
                vizController.turnOnLabelButtonWithNoChanges();
                // Each checked node is mapped to its visualizer node and given the same label
                // flag; the repaint afterwards makes the change visible.
                for (OrgNode currentNode : keySetController.getKeySetModel().getSelectedItems()) {
                    getTgNode(currentNode).setShowLabel(selected);
                }
                vizController.repaint();
            }
        });
        // Starts checked, so pressing Set Labels without changing anything turns labels on.
        showLabels.setSelected(true);
        appearancePanel.add(label);
        appearancePanel.add(showLabels);
        appearancePanel.add(setLabels);
        layout.putConstraint(SpringLayout.WEST, label, 5, SpringLayout.WEST, appearancePanel);
        layout.putConstraint(SpringLayout.NORTH, label, 5, SpringLayout.NORTH, appearancePanel);
        layout.putConstraint(SpringLayout.WEST, showLabels, 5, SpringLayout.EAST, label);
        layout.putConstraint(SpringLayout.NORTH, showLabels, 3, SpringLayout.NORTH, appearancePanel);
        layout.putConstraint(SpringLayout.EAST, setLabels, -5, SpringLayout.EAST, appearancePanel);
        layout.putConstraint(SpringLayout.NORTH, setLabels, 5, SpringLayout.NORTH, appearancePanel);

        JLabel nodeColorLabel = new JLabel("Node Color");
        final JButton changeColorButton = new JButton("Change Color");
        changeColorButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Maps each checked node through its visualizer node and back to an OrgNode before
                // building the rule.
                List<OrgNode> theNodes = new ArrayList<OrgNode>();
                for (OrgNode currentNode : keySetController.getKeySetModel().getSelectedItems()) {
                    theNodes.add(getTgNode(currentNode).getOrgNode());
                }
                DateMarker when = new DateMarker(vizController.doRulesApplyToAllTimePeriods(),
                        vizController.getCurrentTime());
                // The rule color is read from the swatch's background rather than from theColor;
                // the chooser listeners keep the two equal. The rule is added to the view model
                // under NODE_COLOR for the listed nodes.
                vizController.getViewData().getViewModel().addRule(GenericRules.createByElementListRule(theNodes, colorButton.getBackground()), ViewProperty.NODE_COLOR);

            }
        });
        colorButton.setOpaque(true);
        colorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorButtonClicked();
            }
        });
        colorButton.setBackground(theColor);
        colorButton.setBorder(null);
        // With no border and no filled content area, the opaque button paints only its background,
        // so it looks like a flat color swatch.
        colorButton.setContentAreaFilled(false);
        colorButton.setOpaque(true);
        appearancePanel.add(nodeColorLabel);
        appearancePanel.add(changeColorButton);
        appearancePanel.add(colorButton);

        layout.putConstraint(SpringLayout.WEST, nodeColorLabel, 5, SpringLayout.WEST,
                appearancePanel);
        // The color row sits 10 pixels below the label row; its button and swatch share the row's
        // top edge.
        layout.putConstraint(SpringLayout.NORTH, nodeColorLabel, 10, SpringLayout.SOUTH, label);
        layout.putConstraint(SpringLayout.EAST, changeColorButton, -5,
                SpringLayout.EAST, appearancePanel);
        layout.putConstraint(SpringLayout.NORTH, changeColorButton, 0, SpringLayout.NORTH,
                nodeColorLabel);
        layout.putConstraint(SpringLayout.WEST, colorButton, 5, SpringLayout.EAST,
                nodeColorLabel);
        layout.putConstraint(SpringLayout.NORTH, colorButton, 0, SpringLayout.NORTH,
                nodeColorLabel);
    }

    /**
     * Looks up the visualizer node for an OrgNode through the visualizer controller.
     */
    private TGNode getTgNode(OrgNode currentNode) {
        return vizController.getTGNode(currentNode);
    }

    /**
     * Builds three panels, each with its own SpringLayout, plus the shared close button; the
     * panels become the Visibility, Node Location and Other tabs.
     */
    public void createButtons() {

        SpringLayout layout = new SpringLayout();
        SpringLayout layout2 = new SpringLayout();
        SpringLayout layout3 = new SpringLayout();

        visibilityCommandsPanel = new JPanel(layout);
        locationCommandsPanel = new JPanel(layout2);
        otherCommandsPanel = new JPanel(layout3);

        final JButton renderTheseButton = new JButton("Show Only Checked Items");
        renderTheseButton.setToolTipText("Show only the currently checked key set items in the visualizer");

        renderTheseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each visibility command passes the visualizer controller to
                // VisualizerUndoMethods.pushVisibility before changing what is shown; highlight,
                // meta-node and move commands below do not make this call.
                VisualizerUndoMethods.pushVisibility(vizController, false);
                keySetController.showOnlyCurrentItems();

            }
        });

        // Keep the button from growing beyond its preferred size.
        renderTheseButton.setMaximumSize(renderTheseButton.getPreferredSize());

        final JButton renderAllButCurrentButton = new JButton("Show All But Checked " +
                "Items");
        renderAllButCurrentButton.setToolTipText("Show everything BUT the currently " +
                "checked key set items in the visualizer");

        renderAllButCurrentButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                VisualizerUndoMethods.pushVisibility(vizController, false);
                keySetController.showAllButCurrentItems();
            }
        });
        renderAllButCurrentButton.setMaximumSize(renderAllButCurrentButton
                .getPreferredSize());

        final JButton addCurrentButton = new JButton("Add Checked Items");
        addCurrentButton.setToolTipText("Add the currently checked key set items to the visualizer");
        addCurrentButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                VisualizerUndoMethods.pushVisibility(vizController, false);
                keySetController.addCurrentItems();
            }
        });

        addCurrentButton.setMaximumSize(addCurrentButton.getPreferredSize());

        final JButton removeCurrentButton = new JButton("Hide Checked Items");
        removeCurrentButton.setToolTipText("Hide the currently checked key set items from the visualizer");
        removeCurrentButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                VisualizerUndoMethods.pushVisibility(vizController, false);
                keySetController.removeCurrentItems();

            }
        });
        removeCurrentButton.setMaximumSize(removeCurrentButton.getPreferredSize());

        final JButton highlightSelected = new JButton("Highlight Checked Items");
        highlightSelected.setToolTipText("Highlight the currently checked items in the visualizer");
        highlightSelected.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Acts on the checked items through keySetController; the method name limits it to
                // items that are also visible.
                keySetController.highlightSelectedAndVisibleItems();
            }
        });

        final JButton metaNodeCurrentButton = new JButton("Create Meta-Node");
        metaNodeCurrentButton.setToolTipText("Create a meta-node using the currently checked nodes.");
        metaNodeCurrentButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                keySetController.metaNodeButtonClicked();
            }
        });

        final JButton moveToTheLeft = new JButton("Move to the Left");
        moveToTheLeft.setToolTipText("Move the selected nodes to the left of the visualization.");
        moveToTheLeft.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // true selects the left side; the Move to the Right button passes false.
                keySetController.moveToTheSide(true);
            }
        });

        final JButton moveToTheRight = new JButton("Move to the Right");
        moveToTheRight.setToolTipText("Move the selected nodes to the right of the visualization.");
        moveToTheRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                keySetController.moveToTheSide(false);
            }
        });

        closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Calls the inherited toggle with false instead of disposing the dialog.
                toggle(false);
            }
        });

        visibilityCommandsPanel.add(renderTheseButton);
        visibilityCommandsPanel.add(renderAllButCurrentButton);
        visibilityCommandsPanel.add(addCurrentButton);
        visibilityCommandsPanel.add(removeCurrentButton);

        // Lays out a 2x2 grid: Show Only and Show All But on the first row, Add and Hide on the
        // second row, each 5 pixels below the button above it.
        layout.putConstraint(SpringLayout.WEST, renderTheseButton, 5, SpringLayout.WEST,
                visibilityCommandsPanel);
        layout.putConstraint(SpringLayout.NORTH, renderTheseButton, 5,
                SpringLayout.NORTH, visibilityCommandsPanel);
        layout.putConstraint(SpringLayout.WEST, renderAllButCurrentButton, 5,
                SpringLayout.EAST, renderTheseButton);
        layout.putConstraint(SpringLayout.NORTH, renderAllButCurrentButton, 5,
                SpringLayout.NORTH, visibilityCommandsPanel);
        layout.putConstraint(SpringLayout.WEST, addCurrentButton, 5,
                SpringLayout.WEST, visibilityCommandsPanel);
        layout.putConstraint(SpringLayout.NORTH, addCurrentButton, 5,
                SpringLayout.SOUTH, renderTheseButton);
        // Hide lines up with the left edge of Show All But Checked Items, so the second column
        // stays aligned even though the button labels differ in width.
        layout.putConstraint(SpringLayout.WEST, removeCurrentButton, 0,
                SpringLayout.WEST, renderAllButCurrentButton);
        layout.putConstraint(SpringLayout.NORTH, removeCurrentButton, 5,
                SpringLayout.SOUTH, renderAllButCurrentButton);


        otherCommandsPanel.add(metaNodeCurrentButton);
        otherCommandsPanel.add(highlightSelected);

        // The two Other buttons form one row, with Highlight 5 pixels to the right of Create
        // Meta-Node.
        layout3.putConstraint(SpringLayout.WEST, metaNodeCurrentButton, 5,
                SpringLayout.WEST, otherCommandsPanel);
        layout3.putConstraint(SpringLayout.NORTH, metaNodeCurrentButton, 5,
                SpringLayout.NORTH, otherCommandsPanel);
        layout3.putConstraint(SpringLayout.WEST, highlightSelected, 5,
                SpringLayout.EAST, metaNodeCurrentButton);
        layout3.putConstraint(SpringLayout.NORTH, highlightSelected, 5,
                SpringLayout.NORTH, otherCommandsPanel);

        locationCommandsPanel.add(moveToTheLeft);
        locationCommandsPanel.add(moveToTheRight);

        // Left and right move buttons sit side by side on one row.
        layout2.putConstraint(SpringLayout.WEST, moveToTheLeft, 5,
                SpringLayout.WEST, locationCommandsPanel);
        layout2.putConstraint(SpringLayout.NORTH, moveToTheLeft, 5,
                SpringLayout.NORTH, locationCommandsPanel);
        layout2.putConstraint(SpringLayout.WEST, moveToTheRight, 5,
                SpringLayout.EAST, moveToTheLeft);
        layout2.putConstraint(SpringLayout.NORTH, moveToTheRight, 5,
                SpringLayout.NORTH, locationCommandsPanel);

        // alignmentX is only read by layouts that honor it, such as BoxLayout.
        visibilityCommandsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        locationCommandsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        otherCommandsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    }

    @Override
    protected void setDefaultBounds() {
        // Opens at the top-left corner of the screen, 450 pixels wide and 600 high.
        this.setBounds(0, 0, 450, 600);
    }

    /**
     * Inner class, not static, so its constructor can read the enclosing dialog's panel fields;
     * tab order is Visibility, Node Location, Node Appearance, Other.
     */
    public class KeySetTabbedPane extends JTabbedPane {


        public KeySetTabbedPane() {
            super();

            addTab("Visibility", visibilityCommandsPanel);
            addTab("Node Location", locationCommandsPanel);
            addTab("Node Appearance", appearancePanel);
            addTab("Other", otherCommandsPanel);

        }

        /**
         * Wraps a panel in a left-aligned scroll pane with a gray line border that shows a
         * vertical bar only when the content is taller than the view.
         */
        private JScrollPane buildScrollPane(JPanel contentPanel) {

            JScrollPane panelScrollPane = WindowUtils.alignLeft(new JScrollPane(contentPanel));
            panelScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            panelScrollPane.setBorder(new LineBorder(Color.gray));

            return panelScrollPane;
        }
    }

    /**
     * Opens a modal color chooser for the swatch; a new chooser is created on each click, so
     * listeners never pile up on an old one.
     */
    private void colorButtonClicked() {

        colorChoose = new JColorChooser();

        // Replacing the preview with an empty panel hides the chooser's default preview; the
        // swatch in this dialog shows the color instead.
        colorChoose.setPreviewPanel(new JPanel());
        oldColor = theColor;

        colorChoose.getSelectionModel().addChangeListener(
                new ChangeListener() {
                    // Updates theColor and the swatch live on every change in the chooser, before
                    // OK or Cancel is pressed.
                    public void stateChanged(ChangeEvent e) {
                        ColorSelectionModel model = (ColorSelectionModel) e.getSource();
                        theColor = model.getSelectedColor();
                        colorButton.setBackground(theColor);
                    }
                }
        );

        // OK needs no action, because the change listener has already stored the picked color.
        ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        };

        ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel undoes the live updates: if red was current and the user moved to blue,
                // the swatch goes back to red.
                theColor = oldColor;
                colorButton.setBackground(theColor);
            }
        };

        JDialog dialog = JColorChooser.createDialog(
                this,
                "Select a Node Color",
                true,
                colorChoose,
                okListener,
                cancelListener);
        // The chooser dialog is modal, so this call blocks until the user presses OK or Cancel or
        // closes it.
        dialog.setVisible(true);
    }


}
