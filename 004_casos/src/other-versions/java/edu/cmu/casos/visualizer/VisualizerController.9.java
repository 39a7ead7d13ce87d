/*
 * Connects the graph canvas (tgPanel) and the frame's menus and toolbar to operations on the
 * displayed network. Most handlers either flip a state field, delegate to the canvas, layout or
 * Motifs helpers, or open a dialog built from the current meta-matrix and preferences. The four
 * isolate and pendant deletion handlers gather their target nodes into a list and send it through
 * one confirmation step before deleting. Legend measuring and painting build a temporary node from
 * an OrgNode each time, so no canvas state is touched. Static helpers warn about large networks
 * and copy the visible part of a network into a new MetaMatrix.
 */
package edu.cmu.casos.visualizer;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.visualizer.moviewizard.MovieWizard;
import edu.cmu.casos.visualizer.pluginrelated.PluginClassLoader;
import edu.cmu.casos.visualizer.pluginrelated.RunnableLayout;
import edu.cmu.casos.visualizer.simulation.MicroSimulationDialog;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.view.AbstractNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener {

    /**
     * Read and written here only through isIgnoreViewModelUpdates and setIgnoreViewModelUpdates.
     */
    private boolean ignoreViewModelUpdates = false;



    /**
     * Raw list of RunnableLayout instances, filled by loadPlugins in the same order as their items
     * are added to runnablePluginMenu; each call replaces it.
     */
    private List plugins;



    /**
     * Mirrors the allowClickEdit menu checkbox; updated only by allowClickEditMenu.
     */
    private boolean allowClickToEdit = false;



    /**
     * Starts true and is inverted by each showCommentsMenu call.
     */
    private boolean showComments = true;
    /**
     * Only read through getCurrentCommentColor in this code.
     */
    private Color currentCommentColor = Color.blue;



    /**
     * Scans the plugin layout directory and loads each ".class" file in it. A class is
     * instantiated and given a runnable-plugin menu item, titled by its toString, only when the
     * name of its direct superclass ends in "RunnableLayout". A class that extends a subclass of
     * RunnableLayout is therefore not picked up. A missing directory leaves an empty plugin list.
     */
    public void loadPlugins() {
            File myFile = new File(VisualizerConstants.PLUGIN_LAYOUT_PATH);
    	// The list is replaced before the directory check, so a later call never keeps layouts
    	// from an earlier one.
    	plugins = new ArrayList();

            ClassLoader cl = new PluginClassLoader(myFile);
    		
		if(myFile.exists() && myFile.isDirectory()) {
                String[] files = myFile.list();
				
			for (int i = 0; i < files.length; i++) {
				try {
					if(files[i].endsWith(".class")) {
						// The class name is the file name up to its first dot, so "MyLayout.class"
						// loads "MyLayout" and "a.b.class" loads "a".
						Class sc = cl.loadClass(files[i].substring(0, files[i].indexOf(".")));
						
						if((sc.getSuperclass().getName()).endsWith("RunnableLayout")) {
		    		        // newInstance needs a no-argument constructor it can reach; a failure
		    		        // here lands in the catch below like any other.
		    		        RunnableLayout layout = (RunnableLayout)sc.newInstance();
     					plugins.add(layout);
                                    getFrame().getMenuManager().runnablePluginMenu.add(new JMenuItem(layout.toString()));
                            }
					}
				} catch (Exception ex) {
					// Errors are handled per file, so one bad class skips only that file and the
					// scan goes on.
					ex.printStackTrace();
				}
			}
		}
    }


    /**
     * Plain holder of path-finding settings with public fields; option starts at None with no
     * optionNode, and negative weights are not transformed unless the caller sets that field.
     */
    public static class PathFinderParameters {
        public enum Option { None, Include, Exclude, Avoid }
        public OrgNode startNode;
        public OrgNode endNode;
        public int tolerance;
        public boolean filterEdges;
        public boolean autoZoom;
        public boolean useLinkDirection;
        public boolean useLinkWeights;
        public boolean useOnlyVisible;
        public List<Nodeset> nodesetsToUse;
        public boolean transformNegativeWeights = false;
        public PathFinderParameters.Option option = PathFinderParameters.Option.None;
        public OrgNode optionNode = null;
    }


    /**
     * Accepts directories, so the chooser can move through folders, and files whose names end in
     * ".xml" or ".dynetml". The match is case-sensitive, so "NET.XML" is rejected.
     */
    class xmlFileFilter extends FileFilter {
        public String getDescription() {
            return "XML Files (*.xml, *.dynetml)";
        }
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            } else if (f.getName().endsWith(".xml")) {
                return true;
            } else if (f.getName().endsWith(".dynetml")) {
                return true;
            } else {
                return false;
            }
        }
    }



    /**
     * setActiveLayout maps Default to a false large-data flag on tgLayout and DefaultForLarge to
     * true.
     */
    public enum Layout { Default, DefaultForLarge }
    private VisualizerFrame frame;
    private TouchgraphCanvas tgPanel;
    /**
     * Scanned by the visible isolate and pendant deletion handlers.
     */
    private VisibleLocality visibleLocality;



    /**
     * Two passes over the canvas edges. The first finds the min and max values and notes whether
     * every value is 0 or 1. The second maps each value into 0..1, linearly or by logarithm, and
     * stores it plus 0.25 as the display weight. Example with values 1, 10 and 100: linear gives
     * 10 as (10-1)/99 ≈ 0.091, stored as 0.341; log gives ln10/ln100 = 0.5, stored as 0.75.
     */
    public void computeEdgeWeights(boolean logScale) {
        Iterator edgesIter = tgPanel.getGraphEltSet().getEdges();
        if(edgesIter == null) return;

        float max = Float.MIN_VALUE;
        float min = Float.MAX_VALUE;

        boolean binary = true;
        while (edgesIter.hasNext()) {
            Edge edge = ((TGEdge) edgesIter.next()).getEdge();
            // An edge with no underlying Edge ends the method before any weight is written, so all
            // weights stay as they were.
            if(edge == null) return;
            float value = edge.getValue();
            max = Math.max(value, max);
            min = Math.min(value, min);
            // Any value other than 0 or 1 marks the data as weighted; all-binary data keeps its
            // existing weights.
            if(value != 0 && value != 1) binary = false;
        }

        // when all values are equal (e.g. all 1.0), this would cause a divide by zero below
        if(min <= 0 || max <= 0 || binary || max == min) return;

        // The guard above ensures min > 0, so both logarithms are finite.
        double logMax = Math.log(max);
        double logMin = Math.log(min);


        // A fresh iterator is needed because the first pass used the earlier one up.
        edgesIter = tgPanel.getGraphEltSet().getEdges();
        while (edgesIter.hasNext()) {
            TGEdge tgEdge = (TGEdge) edgesIter.next();
            float value = tgEdge.getEdge().getValue();
            double weight;
            if (logScale) {
                weight = (Math.log(value) - logMin) / (logMax - logMin);
            } else {
                weight = (value - min) / (max - min);
            }
            // The 0.25 offset keeps the smallest edge at a nonzero weight; results run from 0.25
            // to 1.25.
            tgEdge.setDisplay_weight((float)(weight + 0.25));
        }
    }


    /**
     * Pins or unpins every visible node, selected or not, then repaints.
     */
    public void pinNodesMenu() {
        doPinNodes(true, false);
    }
    public void unpinNodesMenu() {
        doPinNodes(false, false);
    }


    /**
     * Applies pinState to every visible node, or only to the currently selected ones when
     * justSelected is true, and repaints afterwards.
     */
    private void doPinNodes(final boolean pinState, final boolean justSelected) {
        TGForEachNode pinNodes = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                if (justSelected) {
                    if (n.isCurrentlySelected()) {
                        n.setPinned(pinState);
                    }
                } else {
                    n.setPinned(pinState);
                }
            }
        };
        tgPanel.getVisibleNodes().forAllNodes(pinNodes);
        repaint();
    }


    /**
     * Unticking this item switches to the large-data layout, so one of the two items always stays
     * selected.
     */
    public void runDefaultLayoutMenu() {
        if (frame.getMenuManager().runDefaultLayoutMenu.isSelected()) {
            setActiveLayout(Layout.Default);
        } else {
            setActiveLayout(Layout.DefaultForLarge);
        }
    }


    /**
     * Counterpart of runDefaultLayoutMenu: unticking this item falls back to Default.
     */
    public void runDefaultLayoutForLargeMenu() {
        if (frame.getMenuManager().runDefaultLayoutForLargeMenu.isSelected()) {
            setActiveLayout(Layout.DefaultForLarge);
        } else {
            setActiveLayout(Layout.Default);
        }
    }


    /**
     * Clears both menu items before ticking one, which keeps them exclusive. Any value other than
     * DefaultForLarge is treated as Default.
     */
    public void setActiveLayout(Layout layout) {
        frame.getMenuManager().runDefaultLayoutMenu.setSelected(false);
        frame.getMenuManager().runDefaultLayoutForLargeMenu.setSelected(false);
        if (layout == Layout.DefaultForLarge) {
            frame.getMenuManager().runDefaultLayoutForLargeMenu.setSelected(true);
            tgPanel.tgLayout.setIsDataLarge(true);
        } else {
            frame.getMenuManager().runDefaultLayoutMenu.setSelected(true);
            tgPanel.tgLayout.setIsDataLarge(false);
        }
    }


    public void microSimulationMenu() {
        new MicroSimulationDialog(frame, this.getPreferencesModel(), this.getCurrentMetaMatrix(), this).setVisible(true);
    }


    public void autoZoomMenu() {
        runAutoZoom();
    }


    /**
     * The toolbar run button is synced to the menu checkbox before the layout is started, so both
     * controls show the same state.
     */
    public void runActiveLayoutMenu() {
        frame.getToolBar().toggleRunLayoutButton(getFrame().getMenuManager().runActiveLayoutMenu.isSelected());
        runLayoutButtonClicked();
    }


    /**
     * Same syncing as runActiveLayoutMenu, for the stop button, before the layout is stopped.
     */
    public void stopActiveLayoutMenu() {
        frame.getToolBar().toggleStopLayoutButton(getFrame().getMenuManager().stopActiveLayoutMenu.isSelected());
        stopLayout();
    }


    /**
     * Same node walk as doPinNodes, but without a repaint; callers must repaint to show the
     * change.
     */
    public void pinNodes(final boolean pinState, final boolean justSelected) {
        TGForEachNode pinNodes = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                if (justSelected) {
                    if (n.isCurrentlySelected()) {
                        n.setPinned(pinState);
                    }
                } else {
                    n.setPinned(pinState);
                }
            }
        };
        tgPanel.getVisibleNodes().forAllNodes(pinNodes);
    }


    public void designerMenu() {
        getFrame().getMetaNetworkDesignerDialog().toggle();
    }


    /**
     * Copies the checkbox state; isAllowClickToEdit reports it to other code.
     */
    public void allowClickEditMenu() {
        allowClickToEdit = frame.getMenuManager().allowClickEdit.isSelected();
    }


    /**
     * Warns about large networks and offers display options. The first entry of the
     * returned list tells whether to go on displaying; the rest are the hide labels,
     * hide links, hide arrows, hide pendants and hide isolates choices.
     */
    public static List<Boolean> showLargeMetaNetworkDialog(long linkCount, long nodeCount, boolean allowCancel,
            final OraController oraController, Component parentComponent) {
        // Below both limits no dialog opens and the list holds the single entry true, so callers
        // must not expect six entries. Example: 9,999 links and 4,999 nodes return [true]; 10,000
        // links open the dialog.
        List<Boolean> result = new ArrayList<Boolean>();
        if (linkCount < 10000L && nodeCount < 5000L) {
            result.add(true);
            return result;
        }
        String title = "Display Options for Large Networks";
        String message = "<html>The network you are displaying has " + nodeCount + " nodes and " + linkCount + " links.<br>"
                + "For networks with more than " + 5000L + " entities and/or more than " + 10000L
                + " links, display might be very slow.  "
                + "<BR>Consider using meta-nodes (Tools -&gt; Meta-Node Manager), "
                + "visualizing without isolates or pendants, "
                + "<BR>turning off arrows, links, and labels to achieve better performance, or selecting a few nodes to begin the display.<br><br>";
        Object[] options;
        // Without cancel, "Continue" is the only button.
        if (!allowCancel) {
            options = new Object[] { "Continue" };
        } else {
            options = new Object[] { "Cancel", "Continue" };
        }
        JOptionPane optionPane = new JOptionPane();
        JCheckBox hideLabels = new JCheckBox("Hide Labels");
        JCheckBox hideLinks = new JCheckBox("Hide Links");
        JCheckBox hideArrows = new JCheckBox("Hide Arrows");
        JCheckBox hideIsolates = new JCheckBox("Hide Isolates");
        JCheckBox hidePendants = new JCheckBox("Hide Pendants");
        JButton sphereOfInfluenceButton = new JButton("Sphere of Influence");
        JButton nodeSelectorButton = new JButton("Node Selector");
        JButton pathFinderButton = new JButton("Path-Finder");
        JButton colorGridButton = new JButton("Color Grid");
        // Shared by the four tool buttons. It picks the controller action from the button's text,
        // compared case-insensitively against the labels created above, and then closes the
        // enclosing dialog.
        ActionListener toolListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JButton source = (JButton) e.getSource();
                String text = source.getText();
                if (text.equalsIgnoreCase("Sphere of Influence")) {
                    oraController.sphereOfInfluenceMenu();
                } else if (text.equalsIgnoreCase("Path-Finder")) {
                    oraController.pathFinderMenu();
                } else if (text.equalsIgnoreCase("Node Selector")) {
                    oraController.keySetSelectorMenu();
                } else if (text.equalsIgnoreCase("Color Grid")) {
                    oraController.colorGridMenu();
                }
                // climb up to the enclosing dialog and close it
                Component container = source.getParent();
                int i = 0;
                while (i < 100) {
                    container = container.getParent();
                    if (container instanceof JDialog) {
                        JDialog dialog = (JDialog) container;
                        dialog.setVisible(false);
                        dialog.dispose();
                        return;
                    }
                }
            }
        };
        sphereOfInfluenceButton.addActionListener(toolListener);
        nodeSelectorButton.addActionListener(toolListener);
        pathFinderButton.addActionListener(toolListener);
        colorGridButton.addActionListener(toolListener);
        JTabbedPane tabs = new JTabbedPane();
        JPanel visualizePanel = new JPanel();
        visualizePanel.add(hideLabels);
        visualizePanel.add(hideLinks);
        visualizePanel.add(hideArrows);
        visualizePanel.add(hideIsolates);
        visualizePanel.add(hidePendants);
        JPanel revisePanel = new JPanel();
        revisePanel.add(pathFinderButton);
        revisePanel.add(nodeSelectorButton);
        revisePanel.add(sphereOfInfluenceButton);
        JPanel toolsPanel = new JPanel();
        toolsPanel.add(colorGridButton);
        tabs.add("Visualize", visualizePanel);
        tabs.add("Revise", revisePanel);
        tabs.add("Additional Tools", toolsPanel);
        // JOptionPane shows each array element in turn: the HTML text first, then the tabs.
        optionPane.setMessage(new Object[] { message, tabs });
        optionPane.setMessageType(JOptionPane.WARNING_MESSAGE);
        optionPane.setOptionType(JOptionPane.DEFAULT_OPTION);
        optionPane.setOptions(options);
        optionPane.setInitialSelectionValue(options[0]);
        // The dialog from createDialog is modal, so this call blocks until the user closes it; the
        // value and checkbox reads below happen afterwards.
        optionPane.createDialog(parentComponent, title).setVisible(true);
        Object value = optionPane.getValue();
        // A null value or the "uninitializedValue" marker means the window was closed without a
        // button; that case and "Cancel" both give false as the first entry, and "Continue" gives
        // true.
        if (value != null && !value.toString().equalsIgnoreCase("uninitializedValue")) {
            if (value.equals("Cancel")) {
                result.add(false);
            } else if (value.equals("Sphere of Influence tool")) {
                oraController.sphereOfInfluenceMenu();
                result.add(false);
            } else if (value.equals("Path Finder tool")) {
                oraController.pathFinderMenu();
                result.add(false);
            } else if (value.equals("Node Selector tool")) {
                oraController.keySetSelectorMenu();
                result.add(false);
            } else {
                result.add(true);
            }
        } else {
            result.add(false);
        }
        // The five checkbox flags are appended whatever the choice was. Their order is labels,
        // links, arrows, pendants, isolates, which differs from the panel's order.
        result.add(hideLabels.isSelected());
        result.add(hideLinks.isSelected());
        result.add(hideArrows.isSelected());
        result.add(hidePendants.isSelected());
        result.add(hideIsolates.isSelected());
        return result;
    }


    public boolean isAllowClickToEdit() {
        return allowClickToEdit;
    }


    public Color getCurrentCommentColor() {
        return currentCommentColor;
    }


    /**
     * Inverts the flag and repaints so comments appear or vanish at once.
     */
    public void showCommentsMenu() {
        showComments = !showComments;
        repaint();
    }


    public boolean isShowComments() {
        return showComments;
    }


    public enum LabelStyle {
        Default, Center, Top, Bottom, Right, Left 
    }



    /**
     * Deletes every node in the list after an optional confirmation. The "NodeDeletionWarning"
     * preference decides whether to ask; if reading it fails, the warning is shown. The dialog is
     * shown even for an empty list.
     */
    private void deleteTheseNodes(List<TGNode> deleteList) {
        boolean showWarning;
        try {
            showWarning = getPreferencesModel().getBooleanValue("NodeDeletionWarning");
        } catch (Exception e) {
            showWarning = true;
        }


        if (showWarning) {
            JOptionPane optionPane = new JOptionPane();
            JCheckBox checkBox = new JCheckBox("Hide this message on subsequent node deletions");
            optionPane.setMessage(new Object[] { "Warning:  This will perminantly delete the nodes.  \nContinue?", checkBox });
            optionPane.setMessageType(JOptionPane.WARNING_MESSAGE);
            optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
            JDialog dialog = optionPane.createDialog(getFrame(), "Node Deletion Warning");
            dialog.setVisible(true);
            boolean hideFurtherWarnings = checkBox.isSelected();
            Object value = optionPane.getValue();
            if (!(value instanceof Integer)) {
                return;
            }
            // JOptionPane codes: 0 is OK, 2 is Cancel, -1 is a closed window; a non-Integer value
            // also aborts.
            int result = (Integer) value;
            if (result == -1) {
                return;
            }
            if (result == 0) {
                // Only OK stores the checkbox: ticking it saves false, so later deletions skip the
                // dialog. Cancel and close discard the checkbox choice.
                getPreferencesModel().setBooleanValue("NodeDeletionWarning", !hideFurtherWarnings);
            } else if (result == 2) {
                return;
            }
        }


        for (TGNode drawableNode : deleteList) {
            deleteNode(drawableNode);
        }
    }


    /**
     * Isolates by visible structure: nodes in visibleLocality with no visible neighbours.
     */
    public void deleteIsolatesVisibleMenu() {
        final List<TGNode> deleteList = new ArrayList<TGNode>();
        TGForEachNode markIsolates = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                if (n.getUniqueVisibleAlterCount() == 0) {
                    deleteList.add(n);
                }
            }
        };
        visibleLocality.forAllNodes(markIsolates);
        deleteTheseNodes(deleteList);
    }


    /**
     * Isolates by underlying structure: any node on the canvas with no edges at all, visible or
     * not.
     */
    public void deleteIsolatesUnderlyingMenu() {
        final List<TGNode> deleteList = new ArrayList<TGNode>();
        TGForEachNode markIsolates = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                if (n.edgeCount() == 0) {
                    deleteList.add(n);
                }
            }
        };
        tgPanel.getAllNodes().forAllNodes(markIsolates);
        deleteTheseNodes(deleteList);
    }


    /**
     * Pendants by visible structure: nodes in visibleLocality with exactly one unique visible
     * neighbour.
     */
    public void deletePendantsVisibleMenu() {
        final List<TGNode> deleteList = new ArrayList<TGNode>();
        TGForEachNode markIsolates = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                if (n.getUniqueVisibleAlterCount() == 1) {
                    deleteList.add(n);
                }
            }
        };
        visibleLocality.forAllNodes(markIsolates);
        deleteTheseNodes(deleteList);
    }


    /**
     * Pendants by the meta-matrix. Both endpoints of every edge into and out of the node's OrgNode
     * go into one set, so the node counts itself. Example: edges A→B and B→A give {A, B}, size 2,
     * a pendant; A→B and C→A give size 3. A node with only a self-loop gives size 1 and is kept.
     */
    public void deletePendantsUnderlyingMenu() {
        final List<TGNode> deleteList = new ArrayList<TGNode>();
        TGForEachNode markIsolates = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                Set<OrgNode> neighbors = new HashSet<OrgNode>();
                List<Edge> ins = getCurrentMetaMatrix().getEdgesEndingWith(n.getOrgNode());
                List<Edge> outs = getCurrentMetaMatrix().getEdgesStartingWith(n.getOrgNode());
                for (Edge edge : ins) {
                    neighbors.add(edge.getSourceNode());
                    neighbors.add(edge.getTargetNode());
                }
                for (Edge edge : outs) {
                    neighbors.add(edge.getSourceNode());
                    neighbors.add(edge.getTargetNode());
                }
                // the node itself plus exactly one other node
                if (neighbors.size() == 2) {
                    deleteList.add(n);
                }
            }
        };
        tgPanel.getAllNodes().forAllNodes(markIsolates);
        deleteTheseNodes(deleteList);
    }


    /**
     * Sizes a legend entry. A temporary TGNode is built from the OrgNode and given the current
     * node style and legend rendering data. When g is present, the label's width and the font
     * height are measured. The renderer reports the resulting size. With g null the text sizes
     * keep the rendering data's own defaults.
     */
    @Override
    public Dimension getNodeDimensions(DrawableNode drawableNode, Graphics g) {
        OrgNode orgNode = drawableNode.getOrgNode();
        TGNode node = new TGNode(orgNode.getId(), orgNode.getContainer().toString(), orgNode.getContainer().getType(), this);
        node.setNodeDrawingType(getNodeStyle());
        node.setOrgNode(orgNode);
        AbstractNodeRenderer.LegendNodeRenderingData renderingData = new AbstractNodeRenderer.LegendNodeRenderingData(node);
        node.setNodeRenderingData(renderingData);
        if (g != null) {
            node.getNodeRenderingData().currentTextWidth =
                    g.getFontMetrics().stringWidth(node.getNodeRenderingData().lbl());
        }
        if (g != null) {
            node.getNodeRenderingData().currentTextHeight = g.getFontMetrics().getHeight();
        }
        return new Dimension(node.getRenderer().getWidth(), node.getRenderer().getHeight());
    }


    /**
     * Paints a legend entry from a temporary TGNode placed at drawX, drawY, labelled with its
     * container's toString rather than the node's own title.
     */
    @Override
    public void paintNode(Graphics g, DrawableNode drawableNode, double drawX, double drawY) {
        OrgNode orgNode = drawableNode.getOrgNode();
        TGNode node = new TGNode(orgNode.getId(), orgNode.getContainer().toString(), orgNode.getContainer().getType(), this);
        node.setOrgNode(orgNode);
        node.setNodeRenderingData(new AbstractNodeRenderer.LegendNodeRenderingData(node));
        node.setDrawX(drawX);
        node.setNodeDrawingType(getNodeStyle());
        node.setDrawY(drawY);
        String label = node.getOrgNode().getContainer().toString();
        node.getRenderer().paint(g, 5, label);
    }


    /**
     * Each call registers another MovieWizard on the canvas, so repeated calls add more listeners.
     */
    public void recordImagesMenu() {
        MovieWizard movieWizard = new MovieWizard();
        tgPanel.addRepaintListener(movieWizard);
    }


    @Override
    public boolean isGrayscale() {
        return getTgPanel().isGrayscale();
    }


    @Override
    public Color getFontColor() {
        return getTgPanel().getFontColor();
    }


    @Override
    public Color getBackgroundColor() {
        // Reads the colour through the frame's canvas rather than the tgPanel field.
        return getFrame().getTgPanel().getBackgroundColor();
    }


    /**
     * The motif menu handlers pass this controller to the matching Motifs routine, which works on
     * the controller's current graph.
     */
    public void showAlltoAllCliquesMenu() {
        Motifs.showAllToAllCliques(this);
    }


    public void showButterfliesMenu() {
    }


    public void showStarsMenu() {
        Motifs.showStars(this, 3);
    }


    public void showLongChainsMenu() {
        Motifs.showChains(this);
    }


    public void showCyclesMenu() {
        Motifs.showCycles(this);
    }


    public void showTriadsMenu() {
        Motifs.showTriads(this);
    }


    public void showDyadsMenu() {
        Motifs.showDyads(this);
    }


    public void showIsolatesMenu() {
        Motifs.showIsolates(this);        
    }


    public boolean isIgnoreViewModelUpdates() {
        return ignoreViewModelUpdates;
    }


    public void setIgnoreViewModelUpdates(boolean ignoreViewModelUpdates) {
        this.ignoreViewModelUpdates = ignoreViewModelUpdates;
    }


    /**
     * Reapplies the colours that saveNodeColorMenu stored under the same "Node Color" property.
     */
    public void loadNodeColorMenu() {
        colorNodesByColorProperty("Node Color");
    }


    /**
     * Stores each drawable node's colour as the decimal string of Color.getRGB, a packed ARGB int;
     * for example opaque red becomes "-65536". An existing property is overwritten; otherwise a
     * String-typed property is added.
     */
    public void saveNodeColorMenu() {
        for (TGNode node : getAllDrawableNodeList()) {
            Color c = node.getColor();
            Property nodeColor = node.getOrgNode().getProperty("Node Color");
            if (nodeColor != null) {
                nodeColor.setValue(c.getRGB() + "");
            } else {
                node.getOrgNode().addProperty("Node Color", "String", c.getRGB() + "");
            }
        }
    }


    public void linkSelectorMenu() {
        getFrame().getLinkFinderDialog().toggle();
    }

    /**
     * Copies the controller's current meta-matrix, limited to its visible nodes and edges.
     */
    public static MetaMatrix createTrueVisibleMetaMatrix(VisualizerController controller) {
    	return createTrueVisibileMetaMatrix(controller.getCurrentMetaMatrix(), controller.getVisibleOrgNodeList(),
    			controller.getVisibleEdgeList());
    }

    /**
     * Builds a new MetaMatrix with the source's id. Nodes are added first, grouped into nodesets
     * by their container's id and type, because the edge loop looks those nodesets up by id. Each
     * edge is then recreated by source and target id, with its value turned into a string.
     * Example: visible agents a1 and a2 with an edge a1→a2 of value 2.0 give one network holding
     * one edge with value "2.0".
     */
    public static MetaMatrix createTrueVisibileMetaMatrix(MetaMatrix currentMetaMatrix,
														  List<OrgNode> visibleOrgNodeList,
														  List<Edge> visibleEdgeList) {
        MetaMatrix metaMatrix = new MetaMatrix(currentMetaMatrix.getId());
        for (OrgNode orgNode : visibleOrgNodeList) {
            metaMatrix.getOrCreateNodeClass(orgNode.getContainer().getId(), orgNode.getContainer().getType())
                    .getOrCreateNode(orgNode.getId(), orgNode.getTitle());
        }
        for (Edge edge : visibleEdgeList) {
            Nodeset sourceNodeset = metaMatrix.getNodeset(edge.getContainer().getSourceNodeClass().getId());
            Nodeset targetNodeset = metaMatrix.getNodeset(edge.getContainer().getTargetNodeClass().getId());
            metaMatrix.getOrCreateNetwork(edge.getContainer().getId(), sourceNodeset, targetNodeset)
                    .createEdge(edge.getSourceId(), edge.getTargetId(), edge.getValue() + "");
        }
        return metaMatrix;
    }
}
