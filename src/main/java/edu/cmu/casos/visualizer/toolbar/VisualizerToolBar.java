/*
 * Builds the visualizer's toolbar. It holds buttons backed by the frame's menu actions, a rotation
 * knob, and three spinners for font size, node size and link width. Each user change to a spinner
 * or toggle goes through the same steps: it pushes the prior state onto Undo by reflection
 * (setValue or doClick), logs an event string with the ORA controller, and then applies the new
 * state. The constructor needs the canvas and layout panel before any control is built, because
 * the font spinner takes its start value from the canvas and the knob is given the layout panel.
 * The public setters let outside code move a control without running the full user path: they
 * either skip the preference write or detach the listener first.
 */
package edu.cmu.casos.visualizer.toolbar;

import com.jidesoft.popup.JidePopup;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.CasosToolBar;
import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.MenuBuilder;
import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.dialogs.LinkSelectorPanel;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.Undo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * VisualizerToolBar is the panel containing the visualizer's icons/buttons
 */
public class VisualizerToolBar extends CasosToolBar {
    private TouchgraphCanvas tgPanel;
    private TouchgraphLayoutPanel glPanel;
    /**
     * Buttons
     */
    private final AbstractButton copyImageButton;
    /**
     * Kept as a field so setLinkWidthSpinnerValue can remove and re-add this exact listener around
     * a programmatic change.
     */
    private ChangeListener edgeWidthListener;
    /**
     * Kept as a field so turnOnLabelButtonWithNoChanges can detach it while it selects the button.
     */
    private ActionListener labelsListener;
    private JSpinner edgeWidthSpinner;
    private JLabel fontSizeLabel;
    private SpinnerNumberModel fontSizeSpinnerModel;
    private JSpinner fontSizeSpinner;
    private VisualizerController controller;
    private SpinnerNumberModel nodeSizeSpinnerModel;
    /**
     * Node size before the latest spinner change. It is the value Undo restores, and it is updated
     * right after each undo push.
     */
    private int previousNodeSize;
    private SpinnerNumberModel edgeWidthSpinnerModel;
    private final AbstractButton showLabelsButton;
    /**
     * Created here because createButton configures and returns this existing instance rather than
     * making a new one.
     */
    private AbstractButton highlightNodesButton = new JButton();
    private final AbstractButton showArrowsButton;
    private final AbstractButton showEdgesButton;
    /**
     * Rotation knob. It is built in addRotationKnob and is used by resetRotation, addRotation and
     * the 3D disabling method.
     */
    private KnobPanel kp;
    /**
     * When false, entitySizeSpinnerStateChanged skips writing the node size to preferences.
     * setNodeSizeSpinner clears it only for the length of its own setValue call.
     */
    protected boolean saveEntitySizePreferences = true;

    public VisualizerToolBar(VisualizerFrame frame,
                             TouchgraphCanvas tgPanel,
                             TouchgraphLayoutPanel glPanel) {
        // The superclass gets the ORA controller and the frame's action map.
        super(frame.getController().getOraController(), frame.getMenuManager().getMenuActionMap());

        setName("Visualizer Tools");

        new JidePopup();

        this.tgPanel = tgPanel;
        this.glPanel = glPanel;

        controller = frame.getController();

        // Registers this toolbar with the canvas before any control exists. Until the constructor
        // finishes, the fields the canvas might read can still be null.
        tgPanel.setToolbarControls(this);

        //Copy Image to Clipboard
        copyImageButton = add(frame.getMenuManager().getMenuActionMap().getAction("copyImageToClipboard"));
        addSeparator();

        //Run/Stop layout buttons
        add(frame.getMenuManager().runActiveLayoutMenu);
        add(frame.getMenuManager().stopActiveLayoutMenu);
        addSeparator();

        //Auto-zoom
        add(frame.getMenuManager().autoZoomMenu);

        //Rotation
        addRotationKnob();

        addSeparator();

        //Show Labels
        showLabelsButton = add(frame.getMenuManager().showLabelsMenu);
        addSeparator();

        //Show Links
        showEdgesButton = add(frame.getMenuManager().showLinksMenu);
        addSeparator();

        //Show Arrows
        showArrowsButton = add(frame.getMenuManager().showEdgeArrowsMenu);
        addSeparator();

        //Font size
        addFontSizeSpinner();

        add(Box.createHorizontalStrut(3));

        //Entity size
        addEntitySizeSpinner();

        add(Box.createHorizontalStrut(3));

        //Link width
        addEdgeWidthSpinner();

        add(Box.createHorizontalStrut(3));
        addSeparator();

        add(frame.getMenuManager().toggleNodeSizeMenu);
        //Add node highlighter button
        highlightNodesButton = createButton(highlightNodesButton,
                "NodeHighlight2",
                "Select a node to highlight");
        //When clicked, show the pop-up window

        add(highlightNodesButton);

        addSeparator();

        //initial button states
        showLabelsButton.setSelected(true);
        // Stop starts selected, matching a layout that is not running. toggleStopLayoutButton and
        // toggleRunLayoutButton keep run and stop as an opposite pair after this.
        frame.getMenuManager().stopActiveLayoutMenu.setSelected(true);

        // This must come after every button field is assigned. addButtonListeners reads
        // showLabelsButton, showArrowsButton, showEdgesButton and highlightNodesButton, and they
        // would still be null if it ran earlier.
        addButtonListeners();
        createActionControls();
    }

    /**
     * Used when the view is 3D. It disables the links toggle and the highlight button, and both
     * disables and hides the knob. Labels, arrows and the spinners stay active.
     */
    public void disableNonFunctionalIn3DStuff() {
        showEdgesButton.setEnabled(false);
        highlightNodesButton.setEnabled(false);
        kp.setEnabled(false);
        kp.setVisible(false);
    }

    /**
     * Configure a toolbar button with an icon and tooltip
     *
     * @param btnName Button to configure
     * @param name    Title of button icon
     * @param toolTip Message displayed on tooltip
     * @return button Configured button
     */
    protected AbstractButton createButton(AbstractButton btnName,
                                          String name,
                                          String toolTip) {
        // Mutates the button passed in and returns that same object, so the caller's assignment
        // keeps the same instance.
        btnName.setIcon(this.getIcon(name));
        btnName.setToolTipText(toolTip);
        btnName.setFocusPainted(false);
        return btnName;
    }


    /**
     * Return the icon for the given name
     *
     * @param name Name of the icon
     * @return ImageIcon
     */
    protected ImageIcon getIcon(String name) {
        String path = "";
        // The icon is read from a file path, not the classpath. For example, "NodeHighlight2"
        // becomes IMAGE_PATH + "NodeHighlight2.png". If the file is absent, ImageIcon yields an
        // icon with no image rather than throwing.
        path = VisualizerConstants.IMAGE_PATH + name + ".png";
        return new ImageIcon(path);
    }

    private void addFontSizeSpinner() {
        fontSizeLabel = new JLabel(" Font Size ");
        // The range is 4 to 100 in steps of 2, starting from the canvas's current font size.
        // SpinnerNumberModel throws IllegalArgumentException if that start value lies outside 4 to
        // 100.
        fontSizeSpinnerModel =
                new SpinnerNumberModel(tgPanel.getFontSize(), 4, 100, 2);
        fontSizeSpinner = new JSpinner(fontSizeSpinnerModel);
        fontSizeLabel.setToolTipText("Adjust the font size");
        // The cast holds because a JSpinner built on a SpinnerNumberModel gets a NumberEditor.
        JFormattedTextField field = ((JSpinner.NumberEditor) fontSizeSpinner.getEditor()).getTextField();

        field.setEditable(true);
        field.setBackground(Color.white);
        // The spinner height follows the icon size: 16 for small icons, otherwise 24. The width is
        // capped at 40 so the spinner does not stretch across the toolbar.
        int height = 16;
        if (!isSmallIcons())
            height = 24;
        fontSizeSpinner.setMaximumSize(new Dimension(40, height));

        add(fontSizeLabel);
        add(fontSizeSpinner);
        fontSizeSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                fontSizeSpinnerStateChanged();
            }
        });
    }

    private void addEntitySizeSpinner() {
        JLabel nodeSizeLabel = new JLabel(" Node Size ");
        // Always starts at 11, whatever size is stored in preferences. The range is 4 to 100 in
        // steps of 1.
        nodeSizeSpinnerModel =
                new SpinnerNumberModel(11, 4, 100, 1);

        JSpinner spinner = new JSpinner(nodeSizeSpinnerModel);

        nodeSizeLabel.setToolTipText("Adjust the node size");
        // Seeds the undo baseline, so the first change's undo entry restores 11.
        previousNodeSize = ((Integer) nodeSizeSpinnerModel.getValue()).intValue();
        JFormattedTextField field = ((JSpinner.NumberEditor) spinner.getEditor()).getTextField();
        field.setEditable(true);
        field.setBackground(Color.white);
        int height = 16;
        if (!isSmallIcons())
            height = 24;
        spinner.setMaximumSize(new Dimension(40, height));

        add(nodeSizeLabel);
        add(spinner);
        spinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                entitySizeSpinnerStateChanged();
            }
        });
    }

    private void addEdgeWidthSpinner() {
        JLabel linkWidthLabel = new JLabel(" Link Width ");
        edgeWidthSpinnerModel =
                new SpinnerNumberModel(0.5, 0d, 40d, .5);

        edgeWidthSpinner = new JSpinner(edgeWidthSpinnerModel);

        linkWidthLabel.setToolTipText("Adjust the link width");
        JFormattedTextField field = ((JSpinner.NumberEditor) edgeWidthSpinner.getEditor()).getTextField();
        field.setEditable(true);
        field.setBackground(Color.white);
        int height = 16;
        if (!isSmallIcons())
            height = 24;
        edgeWidthSpinner.setMaximumSize(new Dimension(40, height));

        add(linkWidthLabel);
        add(edgeWidthSpinner);
        edgeWidthListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                edgeWidthSpinnerStateChanged();
            }
        };
        edgeWidthSpinner.addChangeListener(edgeWidthListener);
    }

    /**
     * The undo entry uses controller.getEdgeWidth(), which still holds the old width because
     * controller.setEdgeWidth runs only at the end. The Float is turned into a Double so that
     * replaying setValue gives the model its own value type. If the reflection fails, the error is
     * printed and the change is still applied.
     */
    protected void edgeWidthSpinnerStateChanged() {
        Class cls = edgeWidthSpinnerModel.getClass();
        Method stateChangedMethod;
        try {
            stateChangedMethod = cls.getMethod("setValue", new Class[]{Object.class});
            Float flt = controller.getEdgeWidth();
            Undo.push(stateChangedMethod,
                    new Object[]{Double.valueOf(flt.doubleValue())},
                    edgeWidthSpinnerModel);
            Undo.buildIgnoreEntry();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //user changed the Link Width Spinner
        controller.getOraController().addEventString("<Visualizer:Toolbar>Link width changed to " +
                ((Double) edgeWidthSpinnerModel.getValue()).floatValue() + ".");
        // The preference is stored as the Double's text, for example "1.5", not as a number.
        controller.getPreferencesModel().setStringValue("Link Width",
                edgeWidthSpinnerModel.getValue().toString());
        controller.setEdgeWidth(((Double) edgeWidthSpinnerModel.getValue()).floatValue());
    }

    /**
     * Example: if the spinner goes from 11 to 12, Undo gets setValue(11), previousNodeSize becomes
     * 12, and the controller is told through spinnerChanged.
     */
    protected void entitySizeSpinnerStateChanged() {
        Class cls = nodeSizeSpinnerModel.getClass();
        Method stateChangedMethod;
        try {
            stateChangedMethod = cls.getMethod("setValue", new Class[]{Object.class});
            Undo.push(stateChangedMethod,
                    new Object[]{Integer.valueOf(previousNodeSize)},
                    nodeSizeSpinnerModel);
            Undo.buildIgnoreEntry();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        previousNodeSize = ((Integer) nodeSizeSpinnerModel.getValue()).intValue();
        controller.getOraController().addEventString("<Visualizer:Toolbar>Node size changed to " + previousNodeSize + ".");
        // This is false only inside setNodeSizeSpinner. In that case the undo entry, event string
        // and spinnerChanged call still happen, and only the preference write is skipped.
        if (saveEntitySizePreferences) {
            controller.getPreferencesModel().setIntegerValue("Node Size", previousNodeSize);
        }
        controller.spinnerChanged();
    }


    /**
     * Still goes through the change listener, so an undo entry and event string are recorded. If
     * size already equals the current value, SpinnerNumberModel fires no change and nothing else
     * happens. The int is autoboxed to Integer, which matches the model's type.
     */
    public void setNodeSizeSpinner(int size) {
        saveEntitySizePreferences = false;
        nodeSizeSpinnerModel.setValue(size);
        saveEntitySizePreferences = true;
    }

    /**
     * The undo value is read from the canvas before setFontSize changes it, so it is the old size.
     */
    protected void fontSizeSpinnerStateChanged() {
        Class cls = fontSizeSpinnerModel.getClass();
        Method stateChangedMethod;
        try {
            stateChangedMethod = cls.getMethod("setValue", new Class[]{Object.class});
            Undo.push(stateChangedMethod,
                    new Object[]{Integer.valueOf(tgPanel.getFontSize())},
                    fontSizeSpinnerModel);
            Undo.buildIgnoreEntry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int value = ((Integer) fontSizeSpinnerModel.getValue()).intValue();

        //user changed the Font Size Spinner
        controller.getOraController().addEventString("<Visualizer:Toolbar>Font size changed to " + value + ".");
        tgPanel.setFontSize(value);
    }


    private void addRotationKnob() {
        add(new JLabel(" Rotate "));
        int high = 16;
        if (!isSmallIcons())
            high = 24;
        // The knob height matches the spinner height rule (16 or 24), and the knob is handed the
        // layout panel it rotates.
        kp = new KnobPanel(high, 0, glPanel);

        add(kp);
    }

    /**
     * Delegates to the knob. Whatever the knob does to the layout follows from KnobPanel.
     */
    public void resetRotation() {
        kp.center();
    }

    /**
     * Adds degrees through the knob, so its display and the layout it drives move together.
     */
    public void addRotation(double degrees) {
        kp.addRotation(degrees);
    }

    /**
     * Add button listeners
     */
    private void addButtonListeners() {
        // One popup is built here and reused on every click of the highlight button. Its title
        // list is filled once, from the meta-matrix that is current at construction.
        JidePopup popup = new JidePopup();
        popup.setMovable(false);
        popup.getContentPane().setLayout(new BorderLayout());
        final FilterComboBox titleBox = new FilterComboBox();
        titleBox.setStrict(true);
        titleBox.addItems(LinkSelectorPanel.getTitles(
                controller.getCurrentMetaMatrix()));
        titleBox.setMinimumSize(new Dimension(200, 20));
        titleBox.setPreferredSize(titleBox.getMinimumSize());
        popup.getContentPane().add(new JScrollPane(titleBox));

        //set focus to the combo box when the popup opens
        popup.setDefaultFocusComponent(titleBox);

        //When some node is being selected, highlight it with a ring
        titleBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object selectedItem = titleBox.getSelectedItem();
                // A null selection, for example when the box is cleared, is ignored.
                if (selectedItem == null) return;
                // The cast assumes every item from LinkSelectorPanel.getTitles is a ComboEntry.
                LinkSelectorPanel.ComboEntry o = (LinkSelectorPanel.ComboEntry) selectedItem;

                OrgNode node = o.node;
                // Rings are cleared first so that only the chosen node keeps a ring.
                controller.clearAllRingsMenu();
                controller.getDrawableNode(node).setShowRing(true);
                controller.repaint();
            }
        });

        //click the highlightNodesButton listeners
        highlightNodesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The owner is set on each click so the popup is anchored to the button. Then
                // visibility is toggled: a second click hides an open popup.
                popup.updateUI();
                popup.setOwner(highlightNodesButton);
                popup.setResizable(false);
                popup.setMovable(false);
                if (popup.isPopupVisible()) {
                    popup.hidePopup();
                } else {
                    popup.showPopup();
                }

            }
        });

        //when clicked, show or hide (toggle) the node labels
        labelsListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Class cls = showLabelsButton.getClass();
                Method stateChangedMethod;
                try {
                    stateChangedMethod = cls.getMethod("doClick", new Class[0]);
                    Undo.push(stateChangedMethod,
                            new Object[0],
                            showLabelsButton);
                    Undo.buildIgnoreEntry();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (showLabelsButton.isSelected())
                    controller.getOraController().addEventString(
                            "<Visualizer:Toolbar>Show Labels toggled on.");
                else
                    controller.getOraController().addEventString(
                            "<Visualizer:Toolbar>Show Labels toggled off.");

                controller.setShowLabels(showLabelsButton.isSelected());
                // Returns focus to the toolbar after the toggle.
                VisualizerToolBar.this.requestFocus();
            }
        };
        showLabelsButton.addActionListener(labelsListener);

        //when clicked, show or hide (toggle) the edge Arrows
        showArrowsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Class cls = showArrowsButton.getClass();
                Method stateChangedMethod;
                try {
                    stateChangedMethod = cls.getMethod("doClick", new Class[0]);
                    Undo.push(stateChangedMethod,
                            new Object[0],
                            showArrowsButton);
                    Undo.buildIgnoreEntry();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (showArrowsButton.isSelected())
                    controller.getOraController().addEventString(
                            "<Visualizer>Show Arrows toggled on.");
                else
                    controller.getOraController().addEventString(
                            "<Visualizer>Show Arrows toggled off.");

                controller.setShowArrows(showArrowsButton.isSelected());
                VisualizerToolBar.this.requestFocus();
            }
        });

        //when clicked, show or hide (toggle) the links
        showEdgesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Class cls = showEdgesButton.getClass();
                Method stateChangedMethod;
                try {
                    stateChangedMethod = cls.getMethod("doClick", new Class[0]);
                    Undo.push(stateChangedMethod,
                            new Object[0],
                            showEdgesButton);
                    Undo.buildIgnoreEntry();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (showEdgesButton.isSelected())
                    controller.getOraController().addEventString(
                            "<Visualizer:Toolbar>Show Links toggled on.");
                else
                    controller.getOraController().addEventString(
                            "<Visualizer:Toolbar>Show Links toggled off.");

                controller.setShowEdges(showEdgesButton.isSelected());
                VisualizerToolBar.this.requestFocus();
            }
        });
    }

    /**
     * Does nothing when labels are already on. Otherwise it selects the button with labelsListener
     * detached, so no undo entry, event string or setShowLabels call comes from this method.
     */
    public void turnOnLabelButtonWithNoChanges() {
        if (!showLabelsButton.isSelected()) {
            showLabelsButton.removeActionListener(labelsListener);
            showLabelsButton.setSelected(true);
            showLabelsButton.addActionListener(labelsListener);
        }
    }

    /**
     * Toggles the stop layout button
     *
     * @param selected whether the stop layout button is selected
     */
    public void toggleStopLayoutButton(boolean selected) {
        // Stop and run are always set to opposite states. toggleRunLayoutButton does the mirror
        // image.
        controller.getFrame().getMenuManager().stopActiveLayoutMenu.setSelected(selected);
        controller.getFrame().getMenuManager().runActiveLayoutMenu.setSelected(!selected);
    }

    public void toggleRunLayoutButton(boolean selected) {
        controller.getFrame().getMenuManager().stopActiveLayoutMenu.setSelected(!selected);
        controller.getFrame().getMenuManager().runActiveLayoutMenu.setSelected(selected);
    }

    /**
     * @return Current node size
     */
    public int getEntitySize() {
        // The cast holds because the node size model was built from int values.
        return ((Integer) nodeSizeSpinnerModel.getNumber()).intValue();
    }

    public JSpinner getFontSizeSpinner() {
        return fontSizeSpinner;
    }

    @Override
    protected List<MenuBuilder.CasosAction> createDefaultActionList() {
        return null;
    }

    @Override
    public CasosFrame getFrame() {
        return controller.getFrame();
    }

    /**
     * The listener is detached around setValue, so this makes no undo entry, log, preference write
     * or controller call. Example: 2.5f becomes Double 2.5.
     */
    public void setLinkWidthSpinnerValue(float width) {
        edgeWidthSpinner.removeChangeListener(edgeWidthListener);
        edgeWidthSpinnerModel.setValue(Double.valueOf(width));
        edgeWidthSpinner.addChangeListener(edgeWidthListener);
    }

    public void reset() {
        // Only clears this field. The button already added to the toolbar, and its listener, stay
        // in place.
        highlightNodesButton = null;
    }
}
