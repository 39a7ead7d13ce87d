/*
 * Builds a dialog around a link selector panel and two tabs that restyle, hide or show whichever
 * links the panel has selected. Each button reads the selection when it is pressed. It then either
 * adds a rule to the controller's view model for edge color or visibility, or edits the drawn
 * edges directly for line style and repaints. The custom color is stored in currentColor, which
 * changes only through the modal chooser opened by the swatch button and is read when Apply runs
 * in custom mode. The selector panel is built from the controller's current meta-matrix during
 * construction and reset when the dialog is disposed.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeColorRules;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog that lets users select links and change their appearance and visibility
 */
public class LinkFinderDialog extends CasosDialog {
    /**
     * Owning frame; it must be stored before initializePanels runs, because that method reaches
     * the controller and meta-matrix through it.
     */
    private VisualizerFrame parentFrame;
    /**
     * Every button action takes its selection from this panel; it is created in initializePanels,
     * so dispose relies on construction having finished.
     */
    private LinkSelectorPanel linkPanel;
    private VisualizerController controller;
    /**
     * Swatch that shows currentColor. The combo box listener calls it, so it must be assigned
     * before anything changes the combo selection.
     */
    private JButton colorButton;
    /**
     * Color that custom-mode Apply uses; it starts as a brightened fixed shade and changes only
     * when the chooser's OK button is pressed.
     */
    private Color currentColor = Color.decode("#006090").brighter();
    /**
     * Recreated on every swatch click, so the OK listener reads the chooser that was just shown.
     */
    private JColorChooser colorChoose;

    @Override
    public void dispose() {
        // The window is released first, and the selector panel is reset after it.
        super.dispose();
        linkPanel.reset();
    }

    /**
     * Constructor for LinkFinderDialog
     */
    public LinkFinderDialog(
            VisualizerFrame parentFrame) {
        // The preferences come from the frame's controller chain. Both controller and parentFrame
        // are assigned before initializePanels, which reads parentFrame; the listeners it installs
        // read controller.
        super(parentFrame, parentFrame.getController().getOraController().getPreferencesModel());
        this.setTitle("Link Selector");
        this.controller = parentFrame.getController();
        this.parentFrame = parentFrame;
        initializePanels();
    }

    /**
     * Puts the selector in the center and the tabbed actions at the bottom of a BorderLayout; the
     * selector is bound to the meta-matrix that is current at this moment.
     */
    public void initializePanels() {
        linkPanel = new LinkSelectorPanel(parentFrame.getController().getCurrentMetaMatrix());
        linkPanel.setBorder(new EmptyBorder(10,10,10,10));
        JTabbedPane buttonPanel = createButtonPanel();
        this.setLayout(new BorderLayout());
        this.add(linkPanel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     *
     * @return JTabbedPane w/ "Appearance" tab and "Visibility" tab
     */
    private JTabbedPane createButtonPanel() {
        // SCROLL_TAB_LAYOUT keeps the tabs on one row and scrolls them instead of wrapping.
        JTabbedPane pane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        pane.addTab("Appearance", createAppearanceTab());
        pane.addTab("Visibility", createVisibilityTab());
        return pane;
    }
    /**
     * The ways Apply can color the selected links; the order of the combo entries maps onto these
     * constants.
     */
    private enum ColorOperation {
        BySource,
        ByTarget,
        Custom
    }

    private JPanel createAppearanceTab() {
        final JPanel tab = new JPanel();
        List<String> colorByModes = new ArrayList<String>();
        colorByModes.add("Color by Source Node");
        colorByModes.add("Color by Target Node");
        colorByModes.add("Choose a Custom Color");
        // Entry order matters: the listener below treats index 2 as the custom option, and Apply
        // maps indices 0 and 1 to BySource and ByTarget.
        final JComboBox colorComboBox = new JComboBox(colorByModes.toArray());
        colorComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The swatch is shown only for the custom option, and the tab is revalidated so
                // SpringLayout places or drops it.
                if (((JComboBox)e.getSource()).getSelectedIndex() == 2) {
                    colorButton.setVisible(true);
                } else {
                    colorButton.setVisible(false);
                }

                tab.validate();
            }
        });

        JButton colorizeLinks = new JButton("Apply");
        colorizeLinks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // get the selected mode
                ColorOperation mode;
                // Any index other than 0 or 1, including -1 when nothing is selected, falls
                // through to Custom.
                int index = colorComboBox.getSelectedIndex();
                if (index == 0) mode = ColorOperation.BySource;
                else if (index == 1) mode = ColorOperation.ByTarget;
                else mode = ColorOperation.Custom;
                colorEdges(mode);
            }
        });
        // The color button for color-by-custom option
        colorButton = new JButton("      ");
        colorButton.setOpaque(true);
        colorButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                colorButtonClicked();
            }
        });
        colorButton.setBackground(currentColor);
        colorButton.setBorder(null);
        colorButton.setContentAreaFilled(false);
        colorButton.setOpaque(true);
        // The swatch is hidden here, but the selection change on the next line fires the combo
        // listener, which shows it again because index 2 is the custom option.
        colorButton.setVisible(false);

        // This must come after colorButton is created, since the listener it triggers calls
        // colorButton.setVisible; the dialog therefore opens in custom mode with the swatch
        // visible.
        colorComboBox.setSelectedIndex(2);

        JButton dottedLinks = new JButton("Make Link(s) Dotted-Lines");
        JButton continuousLinks = new JButton("Make Link(s) Continuous Lines");
        dottedLinks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { dottedLinkOperation(true); }
        });
        continuousLinks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { dottedLinkOperation(false); }
        });

        // The constraints below never tie the tab's own east or south edges, so the tab's size is
        // set explicitly to 200 by 100.
        tab.setMinimumSize(new Dimension(200,100));
        tab.setPreferredSize(tab.getMinimumSize());

        tab.add(colorComboBox);
        tab.add(colorButton);
        tab.add(colorizeLinks);
        tab.add(dottedLinks);
        tab.add(continuousLinks);

        SpringLayout layout = new SpringLayout();
        tab.setLayout(layout);

        // First row: the combo box sits 5 px in from the tab's top-left corner.
        layout.putConstraint(SpringLayout.WEST, colorComboBox, 5, SpringLayout.WEST, tab);
        layout.putConstraint(SpringLayout.NORTH, colorComboBox, 5, SpringLayout.NORTH, tab);

        // color button
        layout.putConstraint(SpringLayout.WEST, colorButton, 5, SpringLayout.EAST, colorComboBox);
        layout.putConstraint(SpringLayout.NORTH, colorButton, 5, SpringLayout.NORTH, tab);
        layout.putConstraint(SpringLayout.SOUTH, colorButton, 0, SpringLayout.SOUTH, colorComboBox);
        // The swatch's east edge is 40 px from its own west edge, which fixes its width at 40 px;
        // its top and bottom line up with the combo row.
        layout.putConstraint(SpringLayout.EAST, colorButton, 40, SpringLayout.WEST, colorButton);

        // Apply is pinned 5 px from the tab's right edge on the same row as the combo box.
        layout.putConstraint(SpringLayout.EAST, colorizeLinks, -5, SpringLayout.EAST, tab);
        layout.putConstraint(SpringLayout.NORTH, colorizeLinks, 5, SpringLayout.NORTH, tab);
        layout.putConstraint(SpringLayout.SOUTH, colorizeLinks, 0, SpringLayout.SOUTH, colorComboBox);

        layout.putConstraint(SpringLayout.WEST, dottedLinks, 5, SpringLayout.WEST, tab);
        // The second row starts 20 px below the combo box, with the dotted button on the left and
        // the continuous button right-aligned at the same height.
        layout.putConstraint(SpringLayout.NORTH, dottedLinks, 20, SpringLayout.SOUTH, colorComboBox);

        layout.putConstraint(SpringLayout.EAST, continuousLinks, -5, SpringLayout.EAST, tab);
        layout.putConstraint(SpringLayout.NORTH, continuousLinks, 0, SpringLayout.NORTH, dottedLinks);

        return tab;
    }

    private JPanel createVisibilityTab() {
        JPanel tab = new JPanel();
        //create the two buttons
        JButton hideButton = new JButton("Hide Link(s)");
        hideButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Adds an EDGE_VISIBILITY rule with the value false for the edges selected at
                // click time; an empty selection still adds a rule.
                List<Edge> selectedEdges = getSelectedLinks();
                final ViewProperty attribute = ViewProperty.EDGE_VISIBILITY;
                controller.getViewModel().addRule(
                        GenericRules.createByElementListRule(selectedEdges, false),
                        attribute);
            }
        });

        JButton showButton = new JButton("Show Link(s)");
        showButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Showing goes through the controller rather than through a visibility rule.
                controller.showTheseEdgesWithNodes(getSelectedLinks());
            }
        });

        SpringLayout layout = new SpringLayout();
        tab.setLayout(layout);

        tab.add(hideButton);
        tab.add(showButton);

        layout.putConstraint(SpringLayout.WEST, hideButton, 5, SpringLayout.WEST, tab);
        layout.putConstraint(SpringLayout.NORTH, hideButton, 5, SpringLayout.NORTH, tab);
        layout.putConstraint(SpringLayout.WEST, showButton, 5, SpringLayout.EAST, hideButton);
        layout.putConstraint(SpringLayout.NORTH, showButton, 5, SpringLayout.NORTH, tab);

        tab.setMinimumSize(new Dimension(200, 100));
        tab.setPreferredSize(tab.getMinimumSize());
        return tab;
    }


    // gets the links currently selected
    private List<Edge> getSelectedLinks() {
        // Each call asks the panel again, so a method that calls this more than once sees the
        // selection as it is at each call.
        return linkPanel.getSelectedLinks();
    }

    /**set default dimensions for this dialog*/
    @Override
    protected void setDefaultBounds() {
        // Places the dialog at the screen origin, 450 by 600 pixels.
        this.setBounds(0, 0, 450, 600);
    }


    /**
     * Changes the drawn TGEdge objects directly instead of adding a view rule; jiggle and repaint
     * then make the new line style show.
     */
    private void dottedLinkOperation(boolean dotted) {
        for (Edge e : getSelectedLinks()) {
            controller.getTGEdge(e).setDotted(dotted);
        }
        controller.getTgPanel().jiggle();
        controller.getTgPanel().repaint();
    }
    private void colorEdges(ColorOperation mode) {
        // With an empty selection nothing changes and no rule is added.
        if (getSelectedLinks().size() == 0) return;
        if (mode == ColorOperation.BySource) {
            // map each selected edge to its source node
            HashMap result = new HashMap();
            for (Edge edge : getSelectedLinks()) {
                TGEdge tgEdge = controller.getTGEdge(edge);
                // Both node-based modes set the custom-color flag on each drawn edge; the custom
                // branch below only adds a rule.
                tgEdge.setUseCustomColor(true);
                result.put(edge, tgEdge.from);
            }
            controller.getViewData().getViewModel().addRule(
                    EdgeColorRules.createColorByAttachedNode(result),
                    ViewProperty.EDGE_COLOR);

        } else if (mode == ColorOperation.ByTarget) {
            // map each selected edge to its target node
            HashMap result = new HashMap();
            for (Edge edge : getSelectedLinks()) {
                TGEdge tgEdge = controller.getTGEdge(edge);
                tgEdge.setUseCustomColor(true);
                result.put(edge, tgEdge.to);
            }
            controller.getViewData().getViewModel().addRule(
                    EdgeColorRules.createColorByAttachedNode(result),
                    ViewProperty.EDGE_COLOR);

        } else {
            // Colors every selected edge with currentColor as it stands when Apply is pressed.
            controller.getViewData().getViewModel().addRule(
                    GenericRules.createByElementListRule(getSelectedLinks(), currentColor),
                    ViewProperty.EDGE_COLOR);
        }
    }

    private void colorButtonClicked() {
        // A fresh chooser is built per click, so it opens on the chooser's default color rather
        // than on currentColor.
        colorChoose = new JColorChooser();
        // Replace the preview panel with an empty one
        colorChoose.setPreviewPanel(new JPanel());
        colorChoose.getSelectionModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
            }
        });

        ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Get the currently selected color.
                ColorSelectionModel model = colorChoose.getSelectionModel();
                // Stores the chosen color where Apply reads it and repaints the swatch; links keep
                // their color until Apply is pressed.
                currentColor = model.getSelectedColor();

                colorButton.setBackground(currentColor);
            }
        };

        ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                //do nothing
            }
        };

        // The dialog is modal, so setVisible blocks until OK or Cancel closes it; Cancel leaves
        // currentColor unchanged.
        JDialog d = JColorChooser.createDialog(this, "Select a Link Color",
                true, colorChoose, okListener, cancelListener);
        d.setVisible(true);
    }
}
