package edu.cmu.casos.visualizer.touchgraph.mirror;

import edu.cmu.casos.draft.views.viewmodel.rules.LocalRule;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizationController;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to hold data for mirror panels.
 *
 */
public class MirrorManager {
    /**
     * Mapping from controller to mirror panels.
     */
    public static Map<VisualizationController, List<MirrorPanel>> mirrorMap = new HashMap<VisualizationController, List<MirrorPanel>>();

    /**
     * Register the mirror panel to keep track of the controller the mirror points to.
     *
     * @param controller the controller the mirror is watching
     * @param mirrorPanel the mirror
     */
    public static void registerMirrorPanel(VisualizationController controller, MirrorPanel mirrorPanel) {
        // The list is created on first registration and only stored in the map by the put at the
        // end.
        List<MirrorPanel> panels = mirrorMap.get(controller);
        if (panels == null) {
            panels = new ArrayList<MirrorPanel>();
        }
        panels.add(mirrorPanel);
        // Initial colors are applied as soon as the panel is registered, so the mirror first shows
        // the source's colors.
        colorMirrorPanelInitial(controller, mirrorPanel);
        // For a controller already in the map this replaces the list with itself; for a new one it
        // stores the list made above.
        mirrorMap.put(controller, panels);
    }

    /**
     * Provide a initial set up for the mirror panel.
     *
     * @param controller the controller the mirror is watching
     * @param mirror the mirror
     */
    public static void colorMirrorPanelInitial(VisualizationController controller, final MirrorPanel mirror) {
        // An existing profile is reused, so only its colors change and any size set earlier stays.
        // Every node starts with its current source background color.
        TGForEachNode forEachNode = (new TGForEachNode() {
            public void forEachNode(final TGNode node) {
                MirrorNodeProfile profile = node.getMirrorProfile(mirror);
                if (profile == null) {
                    profile = new MirrorNodeProfile();
                }
                final Color color = node.getBackgroundColor();
                profile.setBackgroundColor(color);
                // Each darker() scales the RGB channels by 0.7, so the border is about half as
                // bright: a channel of 200 becomes 140, then 98.
                Color darker = color.darker().darker();
                profile.setBorderColor(darker);
                node.addMirrorProfile(mirror, profile);
            }
        });

        // Walks all nodes of the source canvas, not just the visible ones, so nodes shown later
        // already have a profile.
        mirror.getSourcePanel().getAllNodes().forAllNodes(forEachNode);
    }

    /**
     * Does the controller have mirror panels?
     *
     * @param controller the controller the mirror is watching
     *
     * @return true if at least one mirror panel is registered for the controller
     */
    public static boolean hasMirrorMinions(VisualizationController controller) {
        // An unregistered controller and one whose mirrors have all been pruned by getMirrorTitles
        // both count as having none.
        List<MirrorPanel> panels = mirrorMap.get(controller);
        if (panels == null) {
            return false;
        } else if (panels.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Get the mirror panel names from the controller.
     *
     * @param controller the controller the mirror is watching
     *
     * @return the list of all the mirror panel names
     */
    public static List<String> getMirrorTitles(VisualizationController controller) {
        // Along with building the list, this prunes panels whose view is no longer showing. Their
        // repaint listener is detached and their view emptied, and only showing panels' titles are
        // returned.
        List<String> retList = new ArrayList<String>();
        List<MirrorPanel> panels = mirrorMap.get(controller);
        if (panels == null) {
            return retList;
        }
        // Removals are collected and applied after the loop, because removing from the list inside
        // the for-each would throw ConcurrentModificationException.
        List<MirrorPanel> toRemove = new ArrayList<MirrorPanel>();
        for (MirrorPanel panel : panels) {
            if (panel.getView().isShowing()) {
                retList.add(panel.getTitle());
            } else {
                panel.removeListener();
                toRemove.add(panel);
            }
        }
        for (MirrorPanel panel : toRemove) {
            panel.getView().removeAll();
            panels.remove(panel);
        }
        mirrorMap.put(controller, panels);
        return retList;
    }


    /**
     * Handle the node color rules for the mirrored panels.
     *
     * @param controller the controller the mirror is watching
     * @param mirrorPanelTitle the title of the mirror panel
     * @param colorRule the color represented as a rule
     */
    public static void handleNodeColorRule(VisualizationController controller, String mirrorPanelTitle,
            LocalRule<OrgNode, Color> colorRule) {
        // Titles are matched case-insensitively, and only the first matching panel is changed.
        final List<MirrorPanel> panels = mirrorMap.get(controller);
        for (MirrorPanel panel : panels) {
            if (panel.getTitle().equalsIgnoreCase(mirrorPanelTitle)) {
                colorPanelNodes(panel, colorRule);
                return;
            }
        }
    }

    /**
     * Handle the node size rule for the mirrored panels.
     *
     * @param controller the controller the mirror is watching
     * @param mirrorPanelTitle the title of the mirror panel
     * @param sizeRule the size represented as a rule
     */
    public static void handleNodeSizeRule(VisualizationController controller, String mirrorPanelTitle,
            LocalRule<OrgNode, Double> sizeRule) {
        final List<MirrorPanel> panels = mirrorMap.get(controller);
        for (MirrorPanel panel : panels) {
            if (panel.getTitle().equalsIgnoreCase(mirrorPanelTitle)) {
                sizePanelNodes(panel, sizeRule);
                return;
            }
        }
    }

    /**
     * Colors the panel.
     *
     * @param mirror the mirror panel
     * @param colorRule the color represented as a rule
     */
    private static void colorPanelNodes(final MirrorPanel mirror,
            final LocalRule<OrgNode, Color> colorRule) {
        TGForEachNode forEachNode = (new TGForEachNode() {
            public void forEachNode(final TGNode node) {
                // Nodes the rule does not apply to keep whatever profile they already had.
                if (colorRule.ruleApplies(node.getOrgNode())) {
                    MirrorNodeProfile profile = node.getMirrorProfile(mirror);
                    if (profile == null) {
                        profile = new MirrorNodeProfile();
                    }
                    final Color color = colorRule.applyRule(node
                            .getOrgNode());
                    profile.setBackgroundColor(color);
                    // The border is derived from the rule's color the same way as in the initial
                    // setup, two darker() steps.
                    final Color newBorderColor = color.darker().darker();
                    profile.setBorderColor(newBorderColor);
                    node.addMirrorProfile(mirror, profile);
                }
            }
        });
        mirror.getSourcePanel().getAllNodes().forAllNodes(forEachNode);
    }

    /**
     * Sizes the panel.
     *
     * @param mirror the mirror panel
     * @param sizeRule the size represented as a rule
     */
    private static void sizePanelNodes(final MirrorPanel mirror,
            final LocalRule<OrgNode, Double> sizeRule) {
        TGForEachNode forEachNode = new TGForEachNode() {
            public void forEachNode(final TGNode node) {
                if (sizeRule.ruleApplies(node.getOrgNode())) {
                    MirrorNodeProfile profile = node.getMirrorProfile(mirror);
                    if (profile == null) {
                        profile = new MirrorNodeProfile();
                    }
                    Double size = sizeRule.applyRule(node.getOrgNode());
                    // intValue truncates toward zero, so a rule value of 7.9 gives size 7.
                    profile.setSize(size.intValue());
                    node.addMirrorProfile(mirror, profile);
                }
            }
        };
        mirror.getSourcePanel().getAllNodes().forAllNodes(forEachNode);
    }

}
