/*
 * Abstract formatter dialog that supplies the link appearance and visibility tabs, while
 * subclasses decide which links are selected through getSelectedLinks. The tab builders and hooks
 * are overrides, so the superclass decides when they run; run and createSupplementalTabs add
 * nothing. Apply, hide, show and the two line-style buttons each read the selection at click time.
 * They then either add a rule to the controller's view model or edit the drawn edges. The swatch
 * button, its color and the chooser it opens are inherited rather than declared here.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeColorRules;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.WindowConstants;

/**
 * Dialog that allows users to determine link formatting.
 */
public abstract class LinkFormatterDialog extends EntityFormatterDialog {
    private static final long serialVersionUID = 8650469423002787293L;

    /**
     * Taken from the frame at construction; every button handler reaches the view model and the
     * drawn edges through it.
     */
    private VisualizerController controller;
    /**
     * The combo entries map, in order, onto these three ways Apply colors links.
     */
    private enum ColorOperation {
        BySource,
        ByTarget,
        Custom
    }

    /**
     * Constructor for LinkFormatterDialog.
     */
    public LinkFormatterDialog(VisualizerFrame parentFrame, PreferencesModel preferencesModel) {
        // Closing the window disposes the dialog instead of only hiding it.
        super(parentFrame, preferencesModel);
        this.controller = parentFrame.getController();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Link Formatter");
    }

    /**
     *  LinkFormatterDialog does not need to add any additional tabs or locations
     */
    @Override protected void run() {}
    /**
     * Both hooks are empty: this dialog adds no tabs beyond appearance and visibility, and run
     * does nothing extra.
     */
    @Override protected void createSupplementalTabs(JTabbedPane tabbedPane) {}

    // -------------------------- TABS -------------------------
    @Override protected JPanel createAppearanceTab() {
        // No initial selection is set here, so the combo opens on Color by Source Node and the
        // swatch stays hidden until the custom entry is picked.
        final JPanel tab = new JPanel();
        List<String> colorByModes = new ArrayList<String>();
        colorByModes.add("Color by Source Node");
        colorByModes.add("Color by Target Node");
        colorByModes.add("Choose a Custom Color");
        final JComboBox colorComboBox = new JComboBox(colorByModes.toArray());
        colorComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Index 2 is the custom entry; revalidating the tab makes its SpringLayout account
                // for the swatch being shown or hidden.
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
                int index = colorComboBox.getSelectedIndex();
                // Indices 0 and 1 pick the node-based modes; every other index, including -1,
                // means Custom.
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
        // The swatch starts in whatever currentColor holds and stays hidden while a non-custom
        // entry is selected.
        colorButton.setBackground(currentColor);
        colorButton.setBorder(null);
        colorButton.setContentAreaFilled(false);
        colorButton.setOpaque(true);
        colorButton.setVisible(false);

        JButton dottedLinks = new JButton("Make Link(s) Dotted-Lines");
        JButton continuousLinks = new JButton("Make Link(s) Continuous Lines");
        dottedLinks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { dottedLinkOperation(true); }
        });
        continuousLinks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { dottedLinkOperation(false); }
        });

        // No constraint ties the tab's own east or south edge, so its size is set explicitly to
        // 200 by 100.
        tab.setMinimumSize(new Dimension(200,100));
        tab.setPreferredSize(tab.getMinimumSize());

        tab.add(colorComboBox);
        tab.add(colorButton);
        tab.add(colorizeLinks);
        tab.add(dottedLinks);
        tab.add(continuousLinks);

        SpringLayout layout = new SpringLayout();
        tab.setLayout(layout);

        layout.putConstraint(SpringLayout.WEST, colorComboBox, 5, SpringLayout.WEST, tab);
        layout.putConstraint(SpringLayout.NORTH, colorComboBox, 5, SpringLayout.NORTH, tab);

        // color button
        layout.putConstraint(SpringLayout.WEST, colorButton, 5, SpringLayout.EAST, colorComboBox);
        layout.putConstraint(SpringLayout.NORTH, colorButton, 5, SpringLayout.NORTH, tab);
        layout.putConstraint(SpringLayout.SOUTH, colorButton, 0, SpringLayout.SOUTH, colorComboBox);
        // The swatch has a fixed width of 40 px, sits 5 px right of the combo box and matches the
        // combo's bottom edge.
        layout.putConstraint(SpringLayout.EAST, colorButton, 40, SpringLayout.WEST, colorButton);

        layout.putConstraint(SpringLayout.EAST, colorizeLinks, -5, SpringLayout.EAST, tab);
        layout.putConstraint(SpringLayout.NORTH, colorizeLinks, 5, SpringLayout.NORTH, tab);
        layout.putConstraint(SpringLayout.SOUTH, colorizeLinks, 0, SpringLayout.SOUTH, colorComboBox);

        layout.putConstraint(SpringLayout.WEST, dottedLinks, 5, SpringLayout.WEST, tab);
        // The dotted and continuous buttons share a second row 20 px below the combo box, one on
        // each side of the tab.
        layout.putConstraint(SpringLayout.NORTH, dottedLinks, 20, SpringLayout.SOUTH, colorComboBox);

        layout.putConstraint(SpringLayout.EAST, continuousLinks, -5, SpringLayout.EAST, tab);
        layout.putConstraint(SpringLayout.NORTH, continuousLinks, 0, SpringLayout.NORTH, dottedLinks);

        return tab;
    }

    @Override protected JPanel createVisibilityTab() {
        JPanel tab = new JPanel();
        //create the two buttons
        JButton hideButton = new JButton("Hide Link(s)");
        hideButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Adds an EDGE_VISIBILITY rule with the value false for the current selection;
                // nothing checks for an empty list here.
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
                // Showing is left to the controller rather than done with a visibility rule.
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

    /**
     * Edits the drawn edges directly, then jiggles and repaints the graph panel so the new line
     * style appears.
     */
    private void dottedLinkOperation(boolean dotted) {
        for (Edge e : getSelectedLinks()) {
            controller.getTGEdge(e).setDotted(dotted);
        }
        controller.getTgPanel().jiggle();
        controller.getTgPanel().repaint();
    }
    private void colorEdges(ColorOperation mode) {
        // With no selection nothing changes. Each later getSelectedLinks call asks the subclass
        // again, so the list is fetched anew for the loop or rule that uses it.
        if (getSelectedLinks().size() == 0) return;
        if (mode == ColorOperation.BySource) {
            // map each selected edge to its source node
            HashMap result = new HashMap();
            for (Edge edge : getSelectedLinks()) {
                TGEdge tgEdge = controller.getTGEdge(edge);
                // Both node-based modes flag each drawn edge for custom color before adding the
                // rule; the custom branch only adds a rule.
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
            // Uses the inherited currentColor as last confirmed in the color chooser.
            controller.getViewData().getViewModel().addRule(
                    GenericRules.createByElementListRule(getSelectedLinks(), currentColor),
                    ViewProperty.EDGE_COLOR);
        }
    }

    // ------------------------- ABSTRACT METHODS ----------------------------------
    public abstract List<Edge> getSelectedLinks();
}
