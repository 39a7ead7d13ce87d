/*
 * Builds the right-click menus for the graph canvas and carries out each menu action on the
 * clicked node and the current node selection. One shared instance holds the canvas, layout panel,
 * controller, preferences and clicked node; each static entry point stores its arguments in that
 * instance and then builds a fresh menu. The menu listeners read those fields when fired, not when
 * built, so every action works on whatever the latest build stored. Most actions change the
 * clicked node first and then walk the controller's selection list. They then log an event string
 * and finish by clearing the hover state and repainting.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.OraUI.controller.BrowserLauncher;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.components.CommentPanel;
import edu.cmu.casos.visualizer.dialogs.IconChooser;
import edu.cmu.casos.visualizer.dialogs.NodeFormatterDialog;
import edu.cmu.casos.visualizer.touchgraph.NodeSelectionManager;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachEdge;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Builds the popup menus for the touchgraph canvas. This is a singleton; the menu changes dynamically
 * depending on what node or nodes are selected. 
 */

public class PopUpBuilder 
{
	/**
	 * Created lazily by whichever static entry point runs first, then reused for every later menu,
	 * so all per-menu state below lives in this one object.
	 */
	private static PopUpBuilder builder;
	/**
	 * Set anew on each build from the canvas passed in, together with the canvas and layout panel
	 * fields, so a build against another canvas rebinds every later action to it.
	 */
	private VisualizerController theController;
	private TouchgraphCanvas tgPanel;
	private TouchgraphLayoutPanel glPanel;
	private PreferencesModel thePreferencesModel;
	/**
	 * False only when the four-argument setUpPopup is told the node is a comment; it then relabels
	 * the delete item and leaves out the first four Appearance items.
	 */
	private boolean isNotComment = true;
	
    /**
     * The clicked node, or null for a click on empty space or a comment menu. Nearly every node
     * item is added only when it is non-null, and actions treat it as one more target beside the
     * selection list.
     */
    private TGNode popupNode = null;       
	private JCheckBoxMenuItem cbmiPinNode;
	/**
	 * Kept as fields because the menu's visibility listener updates their check state and
	 * visibility just before the menu shows.
	 */
	private JCheckBoxMenuItem cbmiSelectNode;
	private JMenuItem viewMetaNodeInfo;
	/**
	 * Color last reported by a chooser's change listener; both the edge coloring and the node
	 * coloring dialogs write and read this same field.
	 */
	private Color newEdgeColor;
	/**
	 * Canvas position of the click. Only the first setUpPopup overload sets it, and comment() uses
	 * it to place a new comment panel, so the other entry points leave the earlier position in
	 * place.
	 */
	private int xLoc, yLoc;
	
	//*********************************************************************************************************************************
	private PopUpBuilder() {};
	
	//*********************************************************************************************************************************
	public static JPopupMenu setUpPopup(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel, int xLoc, int yLoc)
	{
		if (builder == null)
			builder = new PopUpBuilder();
		// The coordinates are kept for comment(). popupNode is cleared, so this menu carries only
		// the items that need no clicked node: pin all, add comment, spread out and format.
		builder.xLoc = xLoc;
		builder.yLoc = yLoc;
		builder.popupNode = null;
		builder.isNotComment = true;
		return builder.buildPopUp(glPanel, tgPanel);
	}
	
	//*********************************************************************************************************************************
	public static JPopupMenu setUpPopupForComment(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel, int xLoc, int yLoc, CommentPanel tComment)
	{
		// The comment menu reuses the singleton but leaves popupNode, isNotComment and the click
		// position as the last node menu set them.
		if (builder == null)
			builder = new PopUpBuilder();
		return builder.buildCommentPopUp(glPanel, tgPanel, tComment);
	}
	
	//*********************************************************************************************************************************
	public static JPopupMenu setUpPopup(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel)
	{
		if (builder == null)
			builder = new PopUpBuilder();
		// Uses the first selected node as the popup node when something is selected; otherwise
		// popupNode is cleared.
		if (tgPanel.getController().getNodeSelectionList().size() > 0)
			builder.popupNode = (TGNode)tgPanel.getController().getNodeSelectionList().getNode(0);
		else
			builder.popupNode = null;
		// Resetting the flag is needed because the singleton may still hold false from an earlier
		// comment-node menu, which would relabel delete and drop the appearance dialogs.
		builder.isNotComment = true;
		return builder.buildPopUp(glPanel, tgPanel);
	}
	
	//*********************************************************************************************************************************
	public static JPopupMenu setUpPopup(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel, TGNode popupNode, boolean isComment)
	{
		if (builder == null)
			builder = new PopUpBuilder();
		// isComment is inverted into isNotComment, so passing true removes the first four
		// Appearance items and relabels the delete item.
		builder.popupNode = popupNode;
		builder.isNotComment = !isComment;
		return builder.buildPopUp(glPanel, tgPanel);
	}
	
	//*********************************************************************************************************************************
	public JPopupMenu buildCommentPopUp(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel, final CommentPanel tComment)
	{
		JPopupMenu toReturn;
		
		// These fields are set before anything else, since the controller and the preferences are
		// both reached through the canvas passed in.
		this.glPanel = glPanel;
		this.tgPanel = tgPanel;
		toReturn = new JPopupMenu("Selection Actions");
		this.theController = this.tgPanel.getController();
		this.thePreferencesModel = this.theController.getPreferencesModel();

		
		JMenuItem deleteComment = new JMenuItem("Delete Comment");
		// Removing the panel from the canvas is the whole deletion; the hover reset and repaint
		// make the canvas redraw without it.
		deleteComment.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { PopUpBuilder.this.tgPanel.remove(tComment); popupMenuRepaint(); PopUpBuilder.this.tgPanel.repaint();} });
		toReturn.add(deleteComment);		
		return toReturn;
	}
	
	//*********************************************************************************************************************************
	public JPopupMenu buildPopUp(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel)
	{
		// Builds a new menu on each call from the current fields. The Pin submenu, Add Comment,
		// Spread Out and Format Nodes are always present. The URI, Appearance and Visibility
		// submenus, edge coloring, the node items and delete appear only when popupNode is set.
		JPopupMenu toReturn;
		JMenuItem expandNodeItem;
		JMenuItem combineItems;
		JMenuItem addCommentItem;
		JMenuItem deleteSelection;
		JMenuItem colorIncidentEdges;
		JMenuItem formatNodesItem;
		
		this.glPanel = glPanel;
		this.tgPanel = tgPanel;
		toReturn = new JPopupMenu("Selection Actions");
		this.theController = this.tgPanel.getController();
		this.thePreferencesModel = this.theController.getPreferencesModel();
		
		createPinSubmenu(toReturn);
		
		if (this.popupNode != null)
			createURLSubmenu(toReturn);
		
		if (this.popupNode != null)
			createDisplaySubmenu(toReturn);
		
		if (this.popupNode != null)
			createVisibilitySubmenu(toReturn);
		
		// Items are constructed and wired in every case but added only when a node was clicked, so
		// a menu for empty space simply omits them.
		colorIncidentEdges = new JMenuItem("Color Adjacent Edges");		
		colorIncidentEdges.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { colorIncidentEdges(); } });
		if (this.popupNode != null)
			toReturn.add(colorIncidentEdges);
		
		toReturn.addSeparator();

		// Whether this item shows is decided again by the visibility listener below, which hides
		// it unless the target is a meta node.
		viewMetaNodeInfo = new JMenuItem("View Meta Node Info");
		if (this.popupNode != null)
			toReturn.add(viewMetaNodeInfo);
		viewMetaNodeInfo.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { viewMetaNodeInfo(); } });
		
		cbmiSelectNode = new JCheckBoxMenuItem("Select Node");
		if (this.popupNode != null)
			toReturn.add(cbmiSelectNode);
		cbmiSelectNode.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { selectNode();} });		
		
		JMenuItem centerNode = new JMenuItem("Center Node");
		centerNode.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { centerNode(); } });
		// Centering uses the layout panel's scroller, so the item also requires a non-null
		// glPanel.
		if (this.popupNode != null && this.glPanel != null) 
			toReturn.add(centerNode);
				
		cbmiPinNode = new JCheckBoxMenuItem("Pin Node");
		if (this.popupNode != null)
			toReturn.add(cbmiPinNode);		
		// The check state has already toggled when the action fires, so isSelected gives the new
		// pin state, which the controller applies to the clicked node.
		cbmiPinNode.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { boolean pinFlag = cbmiPinNode.isSelected(); 
		                                                                                                  theController.pinNode(popupNode, pinFlag);
		                                                                                                  popupMenuRepaint(); }  });
		
		
		
		expandNodeItem = new JMenuItem("Expand Node");
		expandNodeItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { expandNode(); } });
		if (this.popupNode != null)
			toReturn.add(expandNodeItem);
		
		combineItems = new JMenuItem("Combine into Meta-Node");
		combineItems.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { createMetaNodes(); } });
		if (this.popupNode != null)
			toReturn.add(combineItems);
		
		addCommentItem = new JMenuItem("Add Comment");
		addCommentItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { comment(); } });
		toReturn.add(addCommentItem);

		JMenuItem spreadOutMenuItem = new JMenuItem("Spread Out");
		spreadOutMenuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { spreadOut(); } });
		toReturn.add(spreadOutMenuItem);
		
		if (this.popupNode != null)
			toReturn.addSeparator();
		
		deleteSelection = new JMenuItem("Delete Selected Node(s)");
		// A new item replaces the first rather than relabelling it, so only the item chosen here
		// gets the listener and is added.
		if (!this.isNotComment)
			deleteSelection = new JMenuItem("Delete Selected Comment(s)");
		deleteSelection.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { deleteAction(); } });
		if (this.popupNode != null)
			toReturn.add(deleteSelection);
		
		toReturn.addSeparator();

		formatNodesItem = new JMenuItem("Format Nodes...");
		toReturn.add(formatNodesItem);
		formatNodesItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { formatNodes();} });
		
		// Runs each time this menu is about to show, refreshing the Select Node check from the
		// target's selected flag and showing View Meta Node Info only for a meta node.
		toReturn.addPopupMenuListener(new PopupMenuListener() {
	            public void popupMenuCanceled(PopupMenuEvent e) { }

	            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }

	            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
				{
	            	TGNode tNode;

	            	
	            	if (popupNode != null)
	            	{
		            	cbmiSelectNode.setSelected(popupNode.isCurrentlySelected());
		            	viewMetaNodeInfo.setVisible(popupNode instanceof MetaNode);
	            	}
	            	else
	        		{
	            		// With no clicked node the first selection entry stands in; a null from
	            		// getNode(0), as with an empty selection, leaves both items as built.
	            		tNode = (TGNode)theController.getNodeSelectionList().getNode(0);
	            		if (tNode != null)
	            		{
	            			cbmiSelectNode.setSelected(tNode.isCurrentlySelected());
	            			viewMetaNodeInfo.setVisible(tNode instanceof MetaNode);
	            		}
	        		}
				}
	        });
		
		return toReturn;
	}

	//*********************************************************************************************************************************
	public void popupMenuRepaint()
	{
		// Dropping the hover lock and hover node stops the canvas from keeping the highlight on
		// whatever node was under the pointer when the menu opened.
		this.tgPanel.setMaintainMouseOver(false);
		this.tgPanel.setMouseOverNode(null);
		this.tgPanel.repaint();
	 }
	//*********************************************************************************************************************************
	private void createVisibilitySubmenu(JPopupMenu mainPopup)
	{
		// Both items act on the clicked node plus the selection list; this submenu is built only
		// when a node was clicked.
		JMenu visSubmenu = new JMenu("Visibility Submenu");
		mainPopup.add(visSubmenu);
		JMenuItem hideNodeMI = new JMenuItem("Hide Node(s)");
		hideNodeMI.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { hideSelections();} });
		visSubmenu.add(hideNodeMI);
		visSubmenu.addSeparator();
		
		JMenuItem hideNeighborNodeMI = new JMenuItem("Hide Adjacent Node(s)");
		hideNeighborNodeMI.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { hideAdjacentNodes();} });
		visSubmenu.add(hideNeighborNodeMI);
	}
	
	//*********************************************************************************************************************************
	private void createDisplaySubmenu(JPopupMenu mainPopup)
	{
		// The first four items open single-property dialogs and are left out for comment nodes;
		// the paired items below are offered in both cases.
		JMenu displaySubmenu = new JMenu("Appearance Submenu");
		
		mainPopup.add(displaySubmenu);
		JMenuItem setPicMI = new JMenuItem("Set Picture");
		setPicMI.addActionListener(new ActionListener () { public void actionPerformed(ActionEvent e) { setPicture(); } });
		if (this.isNotComment) displaySubmenu.add(setPicMI);
		
		JMenuItem setNSMI = new JMenuItem("Set Node Size");
		setNSMI.addActionListener(new ActionListener () { public void actionPerformed(ActionEvent e) { nodeSize(); } });
		if (this.isNotComment) displaySubmenu.add(setNSMI);
		
		JMenuItem setNCMI = new JMenuItem("Set Node Color");
		setNCMI.addActionListener(new ActionListener () { public void actionPerformed(ActionEvent e) { nodeColor(); } });
		if (this.isNotComment) displaySubmenu.add(setNCMI);
		
		JMenuItem setFontMI = new JMenuItem("Set Font Size");
		setFontMI.addActionListener(new ActionListener () { public void actionPerformed(ActionEvent e) { fontSize(); } });
		if (this.isNotComment) displaySubmenu.add(setFontMI);
		
		displaySubmenu.addSeparator();
		
		JMenuItem enlargeMI = new JMenuItem("Enlarge");
		displaySubmenu.add(enlargeMI);
		// Each paired item performs its change first and then logs a line through the controller's
		// event log.
		enlargeMI.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { offsetSizeAction(true); theController.getOraController().addEventString("<Visualizer>Nodes enlarged."); } });
		JMenuItem reduceMI = new JMenuItem("Shrink");
		displaySubmenu.add(reduceMI);
		reduceMI.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { offsetSizeAction(false); theController.getOraController().addEventString("<Visualizer>Nodes shrunk."); } });
		
		displaySubmenu.addSeparator();
		
		JMenuItem brightenMI = new JMenuItem("Brighten");
		displaySubmenu.add(brightenMI);
		brightenMI.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { brightenAction(true); theController.getOraController().addEventString("<Visualizer>Nodes brighten."); } });
		JMenuItem darkMI = new JMenuItem("Darken");
		displaySubmenu.add(darkMI);
		darkMI.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { brightenAction(false); theController.getOraController().addEventString("<Visualizer>Nodes darkened."); } });
		
		displaySubmenu.addSeparator();
		
		JMenuItem hideLabelsMI = new JMenuItem("Hide Labels");
		displaySubmenu.add(hideLabelsMI);
		hideLabelsMI.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { hideLabelsAction(false); theController.getOraController().addEventString("<Visualizer>Nodes had Labels Hidden."); } });
		JMenuItem showLabelsMI = new JMenuItem("Show Labels");
		displaySubmenu.add(showLabelsMI);
		showLabelsMI.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { hideLabelsAction(true); theController.getOraController().addEventString("<Visualizer>Nodes had Labels Revealed."); } });		

		displaySubmenu.addSeparator();
		
		JMenuItem showRingsMI = new JMenuItem("Show Ring(s)");
		displaySubmenu.add(showRingsMI);
		// toggleRings(true) shows rings and false hides them, on the clicked node and every
		// selected node.
		showRingsMI.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { toggleRings(true); theController.getOraController().addEventString("<Visualizer>Nodes had Rings removed."); } });
		JMenuItem hideRingsMI = new JMenuItem("Hide Ring(s)");
		displaySubmenu.add(hideRingsMI);
		hideRingsMI.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { toggleRings(false); theController.getOraController().addEventString("<Visualizer>Nodes had Rings hidden."); } });		
	}
	
	//*********************************************************************************************************************************
	private void createURLSubmenu(JPopupMenu mainPopup)
	{
		JMenu urlSubmenu;
		JMenuItem attachUrlSubmItem;
		JMenuItem gotoUrlSubmItem;

		// Attach prompts once and gives the same text to every target; Go To opens only the first
		// URL stored on each node.
		urlSubmenu = new JMenu("URI Submenu");
		mainPopup.add(urlSubmenu);

		attachUrlSubmItem = new JMenuItem("Attach URI");
		urlSubmenu.add(attachUrlSubmItem);						
		attachUrlSubmItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { attachURL(); } });


		gotoUrlSubmItem = new JMenuItem("Go To URI");
		urlSubmenu.add(gotoUrlSubmItem);				
		gotoUrlSubmItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { goToURL(); } });						

	}
	
	//*********************************************************************************************************************************
	private void createPinSubmenu(JPopupMenu mainPopup)
	{
		JMenuItem pinAllSubmItem;
		JMenuItem unpinAllSubmItem;
		JMenuItem pinSelectedSubmItem;
		JMenuItem unpinSelectedSubmItem;
		JMenu pinSubmenu;

		// The two All items are always offered and touch every visible node; the two Selected
		// items are added only when a node was clicked.
		pinSubmenu = new JMenu("Pin Submenu");
		mainPopup.add(pinSubmenu);
		// //////////////////////////////////////////////
		// this one.. this is the 'Pin All' submenu... //
		// //////////////////////////////////////////////
		pinAllSubmItem = new JMenuItem("Pin All Nodes");
		pinSubmenu.add(pinAllSubmItem);
		pinAllSubmItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { doPinNodes(true, false); theController.getOraController().addEventString("<Visualizer>All nodes pinned."); popupMenuRepaint(); } });

		// ////////////////////////////////////////////////
		// this one is the 'Unpin All submenu	...		//
		// ////////////////////////////////////////////////
		unpinAllSubmItem = new JMenuItem("Unpin All Nodes");
		pinSubmenu.add(unpinAllSubmItem);
		unpinAllSubmItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { doPinNodes(false, false); theController.getOraController().addEventString("<Visualizer>All nodes unpinned."); popupMenuRepaint();} });
		
		// ////////////////////////////////////
		// these ones handle the selected...//
		// ////////////////////////////////////
		pinSelectedSubmItem = new JMenuItem("Pin Selected Node(s)");
		if (this.popupNode != null)
			pinSubmenu.add(pinSelectedSubmItem);
		// The pin uses each visible node's own selected flag, while the logged count is the
		// selection list size read after pinning.
		pinSelectedSubmItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { doPinNodes(true, true); popupMenuRepaint(); int size = theController.getNodeSelectionList().size(); theController.getOraController().addEventString("<Visualizer>" + size + " nodes pinned."); } });

		unpinSelectedSubmItem = new JMenuItem("Unpin Selected Node(s)");
		if (this.popupNode != null)
			pinSubmenu.add(unpinSelectedSubmItem);
		unpinSelectedSubmItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { doPinNodes(false, true); popupMenuRepaint(); int size = theController.getNodeSelectionList().size(); theController.getOraController().addEventString("<Visualizer>" + size + " nodes unpinned."); } });
	}
	
	//*********************************************************************************************************************************
	private void doPinNodes(final boolean pinState, final boolean justSelected)
	{
		// Called once per visible node. With justSelected only nodes whose selected flag is set
		// change; otherwise every visible node is set to pinState.
		TGForEachNode pinFunc = new TGForEachNode() {
			public void forEachNode(TGNode n) {
				if (justSelected) {
					if (n.isCurrentlySelected())
						n.setPinned(pinState);
				} else
					n.setPinned(pinState);
			}
		};
		// Only the canvas's visible nodes are walked, so hidden nodes keep their pin state.
		this.tgPanel.getVisibleNodes().forAllNodes(pinFunc);
	}

	//*********************************************************************************************************************************
	private void hideSelections()
	{
		List<TGNode> theNodes;
		NodeSelectionManager nsl;
		int size;
		TGNode tNode=null;

		theNodes = new ArrayList<TGNode>();
		// The clicked node is deselected before the selection is drained below, so it is collected
		// only once.
		if (this.popupNode != null)
		{
			theNodes.add(this.popupNode);
			this.theController.getNodeSelectionList().clearNodeSelection(this.popupNode);
		}
		
		nsl = this.theController.getNodeSelectionList();
		// Size is read after the clicked node is deselected and before draining. For example, a
		// clicked node selected together with two others leaves 2 here, and the log reports 3.
		size = nsl.size();
		tNode = (TGNode) nsl.getNode(0);
		// The selection is drained by taking index 0 and deselecting it until getNode(0) returns
		// null; indexing upward instead would skip entries as the list shrinks.
		while (tNode != null)
		{
			theNodes.add(tNode);
			this.theController.getNodeSelectionList().clearNodeSelection(tNode);
			tNode = (TGNode) nsl.getNode(0);
		}
		// All collected nodes are hidden in one call, then the layout is jiggled and hover cleared
		// so the canvas redraws without them.
		this.theController.hideTheseNodes(theNodes);
		size++;
		this.theController.getOraController().addEventString("<Visualizer>"+ size + " node(s) hidden.");
		this.theController.jiggle();
		this.tgPanel.setMaintainMouseOver(false);
		this.tgPanel.setMouseOverNode(null);	
		this.tgPanel.repaint();
	}

	//*********************************************************************************************************************************
	private void colorIncidentEdges()
	{
		NodeSelectionManager nsl;
		int size = 0;;
		
		nsl = this.theController.getNodeSelectionList();
		// The count adds the clicked node to the selection size; it only decides whether the
		// chooser opens and feeds the log text.
		size = nsl.size();
		if (this.popupNode != null)
			size++;
		
		final int ssize = size;
		
		if (size > 0)
		{
			// /////////////////////////////////////////
			// configure the color chooser ...		//
			// /////////////////////////////////////////
			final JColorChooser ccDialog = new JColorChooser();
			// don't want to see the 'preview' panel...
			ccDialog.setPreviewPanel(new JPanel());

			// //////////////////////////////////////////
			// want to use this to set the color for	//
			// the adjacent edges...					//
			// ////////////////////////////////////////	
			ColorSelectionModel model = ccDialog.getSelectionModel();
			// The chooser starts at near-white. newEdgeColor changes only when the model reports a
			// change, so OK applies whatever color the listener last stored in the shared field.
			model.setSelectedColor(new Color(254, 254, 254));
			model.addChangeListener(new ChangeListener() {
				
				public void stateChanged(ChangeEvent changeEvent) {
					ColorSelectionModel tmodel = (ColorSelectionModel) changeEvent.getSource();
					newEdgeColor = tmodel.getSelectedColor();
				}
			});

			//
			// what to do if pressing ok on the color dialog...
			ActionListener okListener = new ActionListener() {
				// Edges come from each node's underlying org node and are mapped to drawable
				// edges; each is flagged for a custom color before the color is set. The clicked
				// node goes first, then every selected node, so edges they share are simply set
				// again.
				public void actionPerformed(ActionEvent e)
				{
					if (popupNode != null)
					{
						Set<Edge> edges = popupNode.getOrgNode().getIncidentEdges();
						for (Edge theOrgEdge : edges)
						{
							TGEdge drawableEdge = (TGEdge) theController.getDrawableEdge(theOrgEdge);
							drawableEdge.setUseCustomColor(true);
							drawableEdge.setColorViaLegend(newEdgeColor);
						}
					}
					
					for (int ii = 0; ii < nsl.size(); ii++)
					{
						TGNode tgNode = (TGNode) nsl.getNode(ii);
						Set<Edge> edges = tgNode.getOrgNode().getIncidentEdges();
						for (Edge theOrgEdge : edges)
						{
							TGEdge drawableEdge = (TGEdge) theController.getDrawableEdge(theOrgEdge);
							drawableEdge.setUseCustomColor(true);
							drawableEdge.setColorViaLegend(newEdgeColor);
						}
					}
					theController.getOraController().addEventString("<Visualizer>" + ssize + "node(s) had their incident edges colored.");
					theController.jiggle();
					tgPanel.setMaintainMouseOver(false);
					tgPanel.setMouseOverNode(null);	
					tgPanel.repaint();
				}
			};

			//
			// what to do if cancelling the color dialog...
			ActionListener cancelListener = new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					theController.jiggle();
					tgPanel.setMaintainMouseOver(false);
					tgPanel.setMouseOverNode(null);	
					tgPanel.repaint();
				}
			};

			// The dialog is modal, so setVisible blocks until OK or Cancel, and the matching
			// listener runs before this method returns.
			JDialog ccJDialog = JColorChooser.createDialog(theController.getFrame(), "Select an Edge(s) Color", true, ccDialog, okListener,
					cancelListener);
			ccJDialog.setVisible(true);
		}
	}

	//*********************************************************************************************************************************
	private void hideAdjacentNodes()
	{
		NodeSelectionManager nsl;
		int size = 0;
		OrgNode nodeToHide;
		MetaNode metaNode;
		Set<TGNode> metaNodeComponents;
		Set<Edge> incIdEdges;
		List<OrgNode> allNodes;
		
		nsl = this.theController.getNodeSelectionList();
		// Size here counts the targets but is not used further; the nodes to hide are gathered
		// into allNodes as org nodes.
		size = nsl.size();
		allNodes = new ArrayList<OrgNode>();
		
		if (this.popupNode != null)
		{
			size++;
			// For a clicked meta node its components themselves are hidden, not their neighbours.
			if (this.popupNode instanceof MetaNode)
			{	
				metaNode = (MetaNode)this.popupNode;
				metaNodeComponents = metaNode.getComponentNodesCollection();
				
				for (TGNode tNode : metaNodeComponents)
					allNodes.add(tNode.getOrgNode());
			}
			else
			{
				// For a plain node each incident edge contributes its far end: the source when
				// this node is the target, else the target. A self-loop has both ends equal, so it
				// adds the node itself.
				incIdEdges = this.popupNode.getOrgNode().getIncidentEdges();
			    for (Edge tEdge : incIdEdges)
			    {
			    	if (tEdge.getTargetNode() == this.popupNode.getOrgNode())
			    		nodeToHide = tEdge.getSourceNode();
			    	else
			    		nodeToHide = tEdge.getTargetNode();
			    	allNodes.add(nodeToHide);
			    }
			}
		}
				
		// Selected nodes add their neighbours the same way, without the meta node case; a node
		// reached twice is simply listed twice.
		for (int ii = 0; ii < nsl.size(); ii++)
		{
			TGNode tgNode = (TGNode) nsl.getNode(ii);
			Set<Edge> theIncidentEdges = tgNode.getOrgNode().getIncidentEdges();
			for (Edge tOrgEdge : theIncidentEdges)
			{
				if (tOrgEdge.getTargetNode() == tgNode.getOrgNode())
					nodeToHide = tOrgEdge.getSourceNode();
				else
					nodeToHide = tOrgEdge.getTargetNode();
				
				allNodes.add(nodeToHide);
			}
		}
		// now set this into the viewmodel...
		this.theController.getViewModel().addRule(GenericRules.createByElementListRule(allNodes, false), ViewProperty.NODE_VISIBILITY);
		// Hiding is done by a view model rule with visibility false for the listed org nodes, not
		// by deleting them; jiggling and repainting then lay out and redraw the rest.
		theController.jiggle();
		theController.repaint();
		this.theController.getOraController().addEventString("Visualizer: Nodes hidden by adjacency");
	}
	
	//*********************************************************************************************************************************
	private void offsetSizeAction(final boolean increaseFlag)
	{
		int size;

		// Size is read before any change and used to walk the selection from the last index down;
		// the clicked node is changed separately before that.
		size = this.theController.getNodeSelectionList().size();
		if (this.popupNode != null)
		{
			if (increaseFlag)
				this.popupNode.enlarge();
			else
				this.popupNode.shrink();
		}
		if (size > 0)
		{
			NodeSelectionManager nodeSelectionList;

			nodeSelectionList = this.theController.getNodeSelectionList();

			for (int ii = size - 1; ii >= 0; --ii)
			{
				TGNode nodeToPop = (TGNode) nodeSelectionList.getNode(ii);
				if (increaseFlag)
					nodeToPop.enlarge();
				else
					nodeToPop.shrink();
			}
		}
		
		// Edges are resized too, but only those in the visible locality whose selected flag is
		// set.
		TGForEachEdge initDraw = new TGForEachEdge() {
			public void forEachEdge(TGEdge n)
			{
				if (n.selected == true)
				{
					if (increaseFlag)
						n.enlarge();
					else
						n.shrink();				
				}
			}			
		};
		this.tgPanel.getVisibleLocality().forAllEdges(initDraw);
		// The controller repaint is queued to run on the event thread after this handler returns,
		// while popupMenuRepaint redraws the canvas at once.
		SwingUtilities.invokeLater(new Runnable() { public void run() { theController.repaint(); } });			
		popupMenuRepaint();
	}

	//*********************************************************************************************************************************
	private void hideLabelsAction(final boolean labelFlag)
	{
		int size;
		
		size = this.theController.getNodeSelectionList().size();
		// true shows and false hides the label on the clicked node and each selected node; the
		// controller's label button is turned on first in both cases.
		this.theController.turnOnLabelButtonWithNoChanges();
		if (this.popupNode != null)
		{
			this.popupNode.setShowLabel(labelFlag);
		}
		if (size > 0)
		{
			NodeSelectionManager nodeSelectionList;

			nodeSelectionList = this.theController.getNodeSelectionList();
			for (int ii = size - 1; ii >= 0; --ii)
			{
				TGNode nodeToPop = (TGNode) nodeSelectionList.getNode(ii);
				nodeToPop.setShowLabel(labelFlag);
			}
		}
		SwingUtilities.invokeLater(new Runnable() { public void run() { theController.repaint(); } });			
		popupMenuRepaint();
	}
	
	//*********************************************************************************************************************************
	private void toggleRings(final boolean labelFlag)
	{
		int size;
		
		size = this.theController.getNodeSelectionList().size();
		// Here labelFlag carries the ring state: true shows rings, false hides them. The same
		// label button call runs first, as in hideLabelsAction.
		this.theController.turnOnLabelButtonWithNoChanges();
		if (this.popupNode != null)
		{
			this.popupNode.setShowRing(labelFlag);
		}
		if (size > 0)
		{
			NodeSelectionManager nodeSelectionList;

			nodeSelectionList = this.theController.getNodeSelectionList();
			for (int ii = size - 1; ii >= 0; --ii)
			{
				TGNode nodeToPop = (TGNode) nodeSelectionList.getNode(ii);
				nodeToPop.setShowRing(labelFlag);
			}
		}
		SwingUtilities.invokeLater(new Runnable() { public void run() { theController.repaint(); } });			
		popupMenuRepaint();	
	}
	
	//*********************************************************************************************************************************
	private void brightenAction(final boolean brightenFlag)
	{
		int size;
		
		size = this.theController.getNodeSelectionList().size();
		// Brightening or darkening is applied once per target: the clicked node, then each
		// selected node from the last index down.
		if (this.popupNode != null)
		{
			if (brightenFlag)
				this.popupNode.brighten();
			else
				this.popupNode.darken();
		}
		if (size > 0)
		{
			NodeSelectionManager nodeSelectionList;

			nodeSelectionList = this.theController.getNodeSelectionList();
			for (int ii = size - 1; ii >= 0; --ii)
			{
				TGNode nodeToPop = (TGNode) nodeSelectionList.getNode(ii);
				if (brightenFlag)
					nodeToPop.brighten();
				else
					nodeToPop.darken();
			}
		}
		SwingUtilities.invokeLater(new Runnable() { public void run() { theController.repaint(); } });			
		popupMenuRepaint();
	}

	//*********************************************************************************************************************************
	private void attachURL()
	{
		int size;
		String urlString;
		NodeSelectionManager nodeSelectionList;
		
		size = this.theController.getNodeSelectionList().size();
		urlString = "";
		// The prompt appears only when there is a target. Cancelling gives null and an empty entry
		// is refused too, so no target gets a blank URL.
		if ((this.popupNode != null) || (size > 0))
		{
			urlString = JOptionPane.showInputDialog(this.theController.getFrame(), "Enter a URL for the selected Node");
			if (urlString == null)
				return;
			if (urlString.equalsIgnoreCase(""))
				return;
		}

		if (this.popupNode != null)
		{
			this.popupNode.addURL(urlString);
		}
		if (size > 0)
		{
			nodeSelectionList = this.theController.getNodeSelectionList();
			for (int ii = size - 1; ii >= 0; --ii)
			{
				TGNode nodeToPop = (TGNode) nodeSelectionList.getNode(ii);
				// The clicked node already got the URL above, so it is skipped here when it is
				// also selected.
				if (nodeToPop != this.popupNode)
				{
					nodeToPop.addURL(urlString);
				}
			}
			SwingUtilities.invokeLater(new Runnable() { public void run() { theController.repaint(); } });			
			// The log counts the selection only, so a URL attached to a clicked node alone is not
			// logged.
			this.theController.getOraController().addEventString("<Visualizer>" + size + " nodes had a URI attached.");
		}
		popupMenuRepaint();
	}

	//*********************************************************************************************************************************
	private void goToURL()
	{
		int size;
		NodeSelectionManager nodeSelectionList;
		
		size = this.theController.getNodeSelectionList().size();
		
		// The clicked node takes precedence: the selection is consulted only when no node was
		// clicked.
		if (this.popupNode != null)
		{
			// Only the first attached URL is opened; a node with no URL gets the no-URL message.
			String url = this.popupNode.getURLs().isEmpty() ? null : (String)this.popupNode.getURLs().get(0);
			if ((url != null) && (url.compareTo("") != 0))
			{
				try
				{
					BrowserLauncher.openURL(url);
					this.theController.getOraController().addEventString("<Visualizer>Went to " + this.popupNode.getID() + "'s URI.");
				} catch (IOException e)
				{
					// A launch failure is printed and not logged as an event.
					e.printStackTrace();
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this.theController.getFrame(), "Selected node has no attached URL", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else if (size > 0)
		{
			nodeSelectionList = this.theController.getNodeSelectionList();
			// Each selected node opens its own first URL in turn or shows its own error dialog, so
			// several selected nodes can mean several browser requests or dialogs.
			for (int ii = size - 1; ii >= 0; --ii)
			{
				TGNode nodeToPop = (TGNode) nodeSelectionList.getNode(ii);
				String url = nodeToPop.getURLs().isEmpty() ? null : (String)nodeToPop.getURLs().get(0);
				if ((url != null) && (url.compareTo("") != 0))
				{
					try
					{
						BrowserLauncher.openURL(url);
						this.theController.getOraController().addEventString("<Visualizer>Went to " + nodeToPop.getID() + "'s URL.");
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					JOptionPane.showMessageDialog(this.theController.getFrame(), "Selected node has no attached URL", "Error", JOptionPane.ERROR_MESSAGE);
				}
		    }
			SwingUtilities.invokeLater(new Runnable() { public void run() { theController.repaint(); } });			
		}
		popupMenuRepaint();
	}

	//*********************************************************************************************************************************
	private void selectNode()
	{
		if (this.popupNode != null)
		{
			// The flag is toggled first and the selection list is then brought in line: added
			// through the canvas's list when now selected, cleared through the controller's list
			// otherwise.
			this.popupNode.setCurrentlySelected(!this.popupNode.isCurrentlySelected());
			if (this.popupNode.isCurrentlySelected())
				this.tgPanel.getNodeSelectionList().addNode(this.popupNode);
			else
				this.theController.getNodeSelectionList().clearNodeSelection(this.popupNode);
			this.theController.getOraController().addEventString("<Visualizer>Node " + this.popupNode.getID() + " was (de)selected.");
		}
		popupMenuRepaint();
	}
	
	//*********************************************************************************************************************************
	private void centerNode()
	{
		if (this.popupNode != null)
		{
			// This uses glPanel, which the menu checks before offering the item, and scrolls
			// gradually until the node sits at the center.
			this.glPanel.getHVScroll().slowScrollToCenter((TGNode)this.popupNode);
			this.theController.getOraController().addEventString("<Visualizer>Centered around " + this.popupNode.getID());
		}
		popupMenuRepaint();
	}
	
	//*********************************************************************************************************************************
	private void viewMetaNodeInfo()
	{
		int size;
		TGNode nodeToPop;
		
		if (this.popupNode != null)
		{
			// Cast assumes a meta node; the menu shows this item only when the node is one, and
			// selected plain nodes are skipped in the loop below.
			this.tgPanel.getMetaNodeManager().displayMetaNodeInfo((MetaNode)this.popupNode);
		}
		// Every selected meta node also has its info shown, walking from the last index; plain
		// nodes are skipped.
		size = this.theController.getNodeSelectionList().size();
		if (size > 0)
		{
			NodeSelectionManager nodeSelectionList;

			nodeSelectionList = this.theController.getNodeSelectionList();
			for (int ii = size - 1; ii >= 0; --ii)
			{
				nodeToPop = (TGNode) nodeSelectionList.getNode(ii);
				if (nodeToPop instanceof MetaNode)
					this.tgPanel.getMetaNodeManager().displayMetaNodeInfo((MetaNode)nodeToPop);
			}
		}		
	}

	//*********************************************************************************************************************************
	private void createMetaNodes()
	{
		NodeSelectionManager nodeSelectionList;
		int size;
		TGNode nodeToPop;
		ArrayList<TGNode> metaNodeComponents;
		String metaNodeName;
		MetaNode tMetaNode;
		
		size = this.theController.getNodeSelectionList().size();
		// Nothing happens without at least one selected node, even when a node was clicked.
		if (size <= 0)
			return;
		
		// Cancelling the name dialog gives a null name, and no meta node is created.
		metaNodeName = JOptionPane.showInputDialog(this.theController.getFrame(), "Enter the name of the new MetaNode.");		
		if (metaNodeName == null)
			return;
		// An empty name is accepted. Selected meta nodes are flattened: their components join the
		// new list and the old meta node is deleted, so selected meta nodes are not nested inside
		// the new one.
		metaNodeComponents = new ArrayList<TGNode>();
		nodeSelectionList = this.theController.getNodeSelectionList();
		for (int ii = 0; ii < size; ii++)
		{
			nodeToPop = (TGNode) nodeSelectionList.getNode(ii);
			if (nodeToPop instanceof MetaNode)
			{
				tMetaNode = (MetaNode)nodeToPop;
				
				// add the components of the metanode into the 
				// array of components for the new metanode
				metaNodeComponents.addAll(tMetaNode.getComponentNodesCollection());
				
				// remove the metanode from the tg graph...
				this.theController.getTgPanel().getMetaNodeManager().deleteMetanode((MetaNode)tMetaNode);
			}
			else
				metaNodeComponents.add(nodeToPop);
		}
		
		// The popup node is skipped if it was deleted, for example by being merged already, or if
		// it is already a component.
		if ((this.popupNode != null) && (!this.popupNode.isWasDeleted()) && (!metaNodeComponents.contains(this.popupNode)))
			metaNodeComponents.add(this.popupNode);
		
		// The new meta node is built from the whole list. The log reports its length; for example
		// two plain nodes and a selected meta node of three give 5.
		this.theController.getTgPanel().getMetaNodeManager().createMetaNodeFromList(metaNodeName, metaNodeComponents);
		this.theController.getOraController().addEventString("<Visualizer>MetaNode " + metaNodeName + " created with " + metaNodeComponents.size() + " nodes.");
		SwingUtilities.invokeLater(new Runnable() { public void run() { theController.repaint(); } });
		
        this.tgPanel.setMaintainMouseOver(false);
        this.tgPanel.setMouseOverNode(null);        
        this.tgPanel.repaint();
        // Everything is deselected at the end, since the former selection has been merged into the
        // new meta node or deleted.
        this.theController.deselectAllNodes();
	}
	
	//*********************************************************************************************************************************
	private void deleteAction()
	{
		int size;
		NodeSelectionManager nodeSelectionList;
		boolean deletionWarning;
		
		size = this.theController.getNodeSelectionList().size();
		// The warning and the delete both run only when there is a clicked node or a selection;
		// otherwise only the repaint and deselect at the end happen.
		if ((this.popupNode != null) || (size > 0))
		{
			// /////////////////////////////////////////////
			// get the user preferences if they've been	  //
			// specified for the warning about deleting	  //
			// nodes from the graph					      //
			// /////////////////////////////////////////////
			try
			{
				// A missing or unreadable preference falls back to showing the warning.
				deletionWarning = this.thePreferencesModel.getBooleanValue("NodeDeletionWarning");
			}
			catch (Exception e)
			{
				deletionWarning = true;
			}

			if (deletionWarning)
			{
				// put up a dialog box asking if ok to delete the node from the
				// graph...
				JOptionPane jPane = new JOptionPane();
				JCheckBox persistentBox = new JCheckBox("Hide this message on subsequent node deletions");
				Object[] objects = new Object[] { "Warning:  This will perminantly delete the selected nodes.  \nContinue?", persistentBox };
				jPane.setMessage(objects);
				jPane.setMessageType(JOptionPane.WARNING_MESSAGE);
				jPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
				// The dialog is modal; after it closes getValue holds the pressed option as an
				// Integer, or something else when the window was closed.
				JDialog nodeWarningDialog = jPane.createDialog(this.theController.getFrame(), "Node Deletion Warning");
				nodeWarningDialog.setVisible(true);

				boolean thisPersistentVar = persistentBox.isSelected();
				Object result = jPane.getValue();
				// closing the dialog leaves no Integer value; treat it as a cancel
				if (!(result instanceof Integer))
					return;
				int nodeOption = ((Integer) result).intValue();
				// -1 is CLOSED_OPTION and 2 is CANCEL_OPTION, both abort. 0 is OK_OPTION, and only
				// then is the checkbox stored, inverted, so ticking it stores false and skips the
				// warning next time.
				if (nodeOption == -1)
					return;
				else if (nodeOption == 0) // okay...
				{
					// store their preference...
					this.thePreferencesModel.setBooleanValue("NodeDeletionWarning", !thisPersistentVar);
				}
				else if (nodeOption == 2)
					return;
			}
			
			//  this is where the actual delete occurs...
			int selSize = this.theController.getNodeSelectionList().size();
			nodeSelectionList = this.theController.getNodeSelectionList();
			// Selected nodes go from the last index down. Each is removed from its org-node
			// container, then from the canvas, then flagged deleted so the clicked node is not
			// removed twice below.
			for (int ii = selSize - 1; ii >= 0; --ii)
			{
				TGNode nodeToPop = (TGNode) nodeSelectionList.getNode(ii);
				
				// remove this node from the org node list in the main graph object...
				nodeToPop.getOrgNode().getContainer().removeNode(nodeToPop.getOrgNode());  

				// remove this node from the displayed graph...
				this.theController.getTgPanel().deleteNode(nodeToPop);
				nodeToPop.setWasDeleted(true);
			}

			if ((this.popupNode != null) && (!this.popupNode.isWasDeleted()))
			{
				// remove this node from the org node list in the main graph object...
				this.popupNode.getOrgNode().getContainer().removeNode(this.popupNode.getOrgNode());  
				// remove it from the visible widget...
				this.theController.getTgPanel().deleteNode(this.popupNode);
			}
			
			// The count logged is the selection size only, not including a clicked node that was
			// not selected.
			this.theController.getOraController().addEventString("<Visualizer>" + selSize + " node(s) deleted.");
			SwingUtilities.invokeLater(new Runnable() { public void run() { theController.repaint(); } });
		}
		popupMenuRepaint();
		// Deselecting runs whether or not anything was deleted.
		this.theController.deselectAllNodes();
	}

	//*********************************************************************************************************************************
	private void fontSize()
	{
		JOptionPane jPane;
		JSpinner spinner;
		SpinnerNumberModel spinnerModel;
		Object[] buttons;
		String titleStr, labelStr;
		boolean okFlag = true;

		titleStr = "Set New Font Size";
		labelStr = "Input new Font Size";

		// The spinner starts at the canvas's current font size, within 4 to 100 in steps of 2;
		// SpinnerNumberModel's constructor throws IllegalArgumentException if that start value
		// lies outside the range.
		spinnerModel = new SpinnerNumberModel(tgPanel.getFontSize(), 4, 100, 2);
		spinner = new JSpinner(spinnerModel);

		Object[] array = { labelStr, spinner };
		buttons = new Object[] { "Ok", "Cancel" };
		jPane = new JOptionPane();

		jPane.setMessage(array);
		jPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
		jPane.setOptionType(JOptionPane.DEFAULT_OPTION);
		jPane.setOptions(buttons);
		jPane.setInitialSelectionValue(buttons[0]);

		JDialog dialog = jPane.createDialog(this.theController.getFrame(), titleStr);
		dialog.setVisible(true);
		Object value = jPane.getValue();
		// With custom button strings getValue returns the chosen string; only "Ok" counts, so
		// Cancel or closing the dialog leaves okFlag false.
		if ((value == null) || (!(value.equals("Ok"))))
			okFlag = false;
		if (okFlag)
		{
			// okay, we can do some action
			if (this.popupNode != null)
				this.popupNode.setFontSize((Integer.parseInt(spinner.getValue().toString())));
			// The int constructor gives Integer values, so toString and parseInt yield the size.
			// The clicked node and every selected node get it directly, not through a view model
			// rule.
			NodeSelectionManager nsl = this.theController.getNodeSelectionList();
			for (int i = 0; i < nsl.size(); i++)
				((TGNode) (nsl.getNode(i))).setFontSize(Integer.parseInt(spinner.getValue().toString()));
			this.theController.getOraController().addEventString("<Visualizer>Node(s) given a font size of " + spinner.getValue().toString());
		}
		// Hover is cleared and the canvas repainted whether or not the change was applied.
		this.tgPanel.setMaintainMouseOver(false);
		this.tgPanel.setMouseOverNode(null);
		this.tgPanel.repaint();
	}
	
	//*********************************************************************************************************************************	
	private void nodeSize()
	{
		double defValue;
		JSpinner spinner;
		Object[] buttons;
		String titleStr, labelStr;
		JOptionPane jPane;
		boolean okFlag = true;
		SpinnerNumberModel spinnerModel;
		int i;
		double valToSet;
		OrgNode tNode;
		List<OrgNode> affectedNodes;
		
		// ///////////////////////////////////////
		//generate the spinner, and pop it up   //
		// ///////////////////////////////////////
		titleStr = "Set New Node Size";
		labelStr = "Input new Node Size";
		// -1.0 marks that no node was clicked; it and a stored size of 1.0 both fall back to 11.0.
		// For example a clicked node whose view model size is 1.0 opens the spinner at 11.
		defValue = -1.0;
		if (this.popupNode != null)
		{
			defValue = this.theController.getViewModel().getValue(ViewProperty.NODE_SIZE, this.popupNode.getOrgNode()).doubleValue();
		}
		if ((defValue == -1.0) || (defValue == 1.0))
			defValue = 11.0;
		// Range 4.0 to 100.0 in steps of 1.0; a stored size outside it makes the constructor throw
		// IllegalArgumentException. The double arguments make the values Double, which the cast
		// below relies on.
		spinnerModel = new SpinnerNumberModel(defValue, 4.0, 100.0, 1.0);
		spinner = new JSpinner(spinnerModel);

		Object[] array = { labelStr, spinner };
		buttons = new Object[] { "Ok", "Cancel" };
		jPane = new JOptionPane();

		jPane.setMessage(array);
		jPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
		jPane.setOptionType(JOptionPane.DEFAULT_OPTION);
		jPane.setOptions(buttons);
		jPane.setInitialSelectionValue(buttons[0]);

		JDialog dialog = jPane.createDialog(this.theController.getFrame(), titleStr);
		dialog.setVisible(true);
		Object value = jPane.getValue();
		if ((value == null) || (!(value.equals("Ok"))))
			okFlag = false;
		if (okFlag)
		{
			// Org nodes are collected, not drawable nodes, because the size is applied as a view
			// model rule keyed by element.
			affectedNodes = new ArrayList<OrgNode>();
			if (this.popupNode != null)
			{
				tNode = this.popupNode.getOrgNode();
				affectedNodes.add(tNode);
			}
			
			NodeSelectionManager nsl = this.theController.getNodeSelectionList();
			for (i = 0; i < nsl.size(); i++)
			{
				tNode = ((TGNode) (nsl.getNode(i))).getOrgNode();
				affectedNodes.add(tNode);
			}
			this.theController.getOraController().addEventString("<Visualizer>Node(s) given a size of " + spinner.getValue().toString());
			// /////////////////////////////////////////////////////////
			// now we add this rule into the visualizer model		 //
			// /////////////////////////////////////////////////////////
			valToSet = (Double)spinnerModel.getValue();
			this.theController.getViewModel().addRule(GenericRules.createByElementListRule(affectedNodes, valToSet), ViewProperty.NODE_SIZE);
		}
		this.tgPanel.setMaintainMouseOver(false);
		this.tgPanel.setMouseOverNode(null);
	    this.tgPanel.repaint();
	}

	//*********************************************************************************************************************************	
	private void setPicture()
	{
		// Opens the icon chooser with only the frame and preferences; no node from this menu is
		// passed to it.
		IconChooser.getAFrame(this.theController.getFrame(), this.theController.getPreferencesModel());
	}
	
	//*********************************************************************************************************************************	
	private void nodeColor()
	{
		NodeSelectionManager nsl;
		int size = 0;;
		
		nsl = this.theController.getNodeSelectionList();
		size = nsl.size();
		if (this.popupNode != null)
			size++;
		
		final int ssize = size;

		// Same chooser setup as edge coloring and the same shared color field; here OK adds a
		// NODE_COLOR view model rule for the clicked and selected org nodes instead of coloring
		// edges.
		if (size > 0)
		{
			// /////////////////////////////////////////
			// configure the color chooser ...		//
			// /////////////////////////////////////////
			final JColorChooser ccDialog = new JColorChooser();
			// don't want to see the 'preview' panel...
			ccDialog.setPreviewPanel(new JPanel());

			// //////////////////////////////////////////
			// want to use this to set the color for	//
			// the selected nodes...					//
			// ////////////////////////////////////////	
			ColorSelectionModel model = ccDialog.getSelectionModel();
			model.setSelectedColor(new Color(254, 254, 254));
			model.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent changeEvent) {
					ColorSelectionModel tmodel = (ColorSelectionModel) changeEvent.getSource();
					newEdgeColor = tmodel.getSelectedColor();
				}
			});

			//
			// what to do if pressing ok on the color dialog...
			ActionListener okListener = new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					// ////////////////////////////////////////////////////////////////
					// color this one...
					// ///////////////////////////////////////////////////////////////
					List<OrgNode> affectedNodes = new ArrayList<OrgNode>();
					if (popupNode != null)
						affectedNodes.add(popupNode.getOrgNode());
					
					for (int ii = 0; ii < nsl.size(); ii++)
					{
						TGNode tgNode = (TGNode) nsl.getNode(ii);
						affectedNodes.add(tgNode.getOrgNode());
					}
					theController.getViewModel().addRule(GenericRules.createByElementListRule(affectedNodes, newEdgeColor), ViewProperty.NODE_COLOR);
					theController.jiggle();
					tgPanel.setMaintainMouseOver(false);
					tgPanel.setMouseOverNode(null);	
					tgPanel.repaint();
				}
			};

			//
			// what to do if cancelling the color dialog...
			ActionListener cancelListener = new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					theController.jiggle();
					tgPanel.setMaintainMouseOver(false);
					tgPanel.setMouseOverNode(null);	
					tgPanel.repaint();
				}
			};

			JDialog ccJDialog = JColorChooser.createDialog(theController.getFrame(), "Select an Edge(s) Color", true, ccDialog, okListener,
					cancelListener);
			ccJDialog.setVisible(true);
		}
	}
	
	//*********************************************************************************************************************************	
	private void spreadOut()
	{
		// The TreeSet orders nodes by TGNode's natural ordering and drops elements that compare
		// equal, so a clicked node that is also selected is moved once.
		Set<TGNode> spreadSet = new TreeSet<TGNode>();
		double sumX = 0, sumY = 0, n = 0, centerX = 0, centerY = 0, backMove = 40;;
		TGNode tNode;
		double xTemp, yTemp, angle, dx, dy;
		
		// add in the nodes...
		if (this.popupNode != null)
			spreadSet.add(this.popupNode);
		NodeSelectionManager nsl = this.theController.getNodeSelectionList();
        for (int ii = 0; ii < nsl.size(); ii++)
        	spreadSet.add((TGNode) nsl.getNode(ii));
        
        // calc the center of the mass...
        for (Iterator<TGNode> iterator = spreadSet.iterator(); iterator.hasNext();)
        {
        	tNode = iterator.next();
			sumX += tNode.getDrawX();
			sumY += tNode.getDrawY();
			n++;
		}
		// With no clicked node and no selection n is 0 and the center becomes NaN, but the loop
		// below then has nothing to move.
		centerX = (sumX/n);
		centerY = (sumY/n);
		
		for (Iterator<TGNode> iterator = spreadSet.iterator(); iterator.hasNext();)
        {
			tNode = iterator.next();
			
    		dx = tNode.getDrawX() - centerX;
    		dy = tNode.getDrawY() - centerY;
    		
    		// skip nodes sitting on the center so we don't divide by 0...
    		dx = Math.abs(dx);
    		dy = Math.abs(dy);
    		// Only nodes within 0.01 of the center on both axes are skipped. A node straight above
    		// or below still reaches atan with dx 0, where dy/dx is infinite and atan gives pi/2,
    		// so it moves only vertically.
    		if ((dx < 0.01) && (dy < 0.01))
    			continue;
    		
    		// Absolute offsets give a first-quadrant angle; signs are restored below by comparing
    		// with the center. Example: offset (-30, 40) gives angle atan(4/3), xTemp 24 and yTemp
    		// 32, so the node moves by (-24, +32), 40 units straight away from the center.
    		angle = Math.atan(dy/dx);
    		
    		xTemp = Math.cos(angle)*backMove;
    		yTemp = Math.sin(angle)*backMove;
    		
    		if (tNode.getDrawX() > centerX)
    			tNode.setDrawX(tNode.getDrawX() + xTemp);
    		else
    			tNode.setDrawX(tNode.getDrawX() - xTemp);
    		
    		if (tNode.getDrawY() > centerY)
    			tNode.setDrawY(tNode.getDrawY() + yTemp);
    		else
    			tNode.setDrawY(tNode.getDrawY() - yTemp);
    		
    		// Called after each move to carry the new draw coordinates into the canvas before the
    		// jiggle below.
    		this.tgPanel.updatePosFromDraw(tNode);
        }
		this.theController.jiggle();
		this.tgPanel.setMaintainMouseOver(false);
		this.tgPanel.setMouseOverNode(null);	
		this.tgPanel.repaint();
	}
	
	//*********************************************************************************************************************************
	private void expandNode()
	{
		NodeSelectionManager nsl;
		TGNode tNode;
		
		if (this.popupNode != null)
		{
			// Meta nodes expand through the meta node manager, other nodes through the canvas;
			// each selected node below gets the same choice.
			if (this.popupNode instanceof MetaNode)
			{
				this.tgPanel.getMetaNodeManager().expandMetaNode((MetaNode)this.popupNode);
				this.theController.getOraController().addEventString("<Visualizer>MetaNode " + this.popupNode.getID() + " expanded.");
			}
			else
			{
				this.tgPanel.expandNode(popupNode);
				this.theController.getOraController().addEventString("<Visualizer>Node " + this.popupNode.getID() + " expanded.");
			}
		}
		
		nsl = this.theController.getNodeSelectionList();
		if (nsl.size() > 0)
		{
			for (int ii = 0; ii < nsl.size(); ii++)
			{
				tNode = (TGNode)nsl.getNode(ii);
				if (tNode instanceof MetaNode)
				{
					this.tgPanel.getMetaNodeManager().expandMetaNode((MetaNode)tNode);
					this.theController.getOraController().addEventString("<Visualizer>MetaNode " + tNode.getID() + " expanded.");
				}
				else
				{
					this.tgPanel.expandNode(tNode);
					this.theController.getOraController().addEventString("<Visualizer>Node " + tNode.getID() + " expanded.");
				}
			}
		}
		
		popupMenuRepaint();
	}
	
	//*********************************************************************************************************************************	
	private void formatNodes()
	{
		List<OrgNode> affectedNodes = new ArrayList<OrgNode>();
		if (this.popupNode != null)
			affectedNodes.add(this.popupNode.getOrgNode());
		
		NodeSelectionManager nsl = this.theController.getNodeSelectionList();
		for (int ii = 0; ii < nsl.size(); ii++)
		{
			TGNode tNode = (TGNode) nsl.getNode(ii);
			affectedNodes.add(tNode.getOrgNode());
		}

		// An anonymous subclass whose getSelectedNodes returns the org-node list built above,
		// which is how the clicked and selected nodes reach the dialog; affectedNodes must stay
		// effectively final for this capture.
		NodeFormatterDialog dialog = new NodeFormatterDialog(this.theController.getFrame(), this.thePreferencesModel)
		{
			public List<OrgNode> getSelectedNodes()
			{
				return affectedNodes;
			}
		};
		
		dialog.setVisible(true);
	}
	
	//*********************************************************************************************************************************
	private void comment()
	{
		String commentStr;
		
		commentStr = JOptionPane.showInputDialog(this.theController.getFrame(), "Enter a Comment");		
		// Cancel returns null and creates nothing; an empty string still makes an empty comment.
		if (commentStr == null)
			return;
		
		this.theController.getCurrentCommentColor();
		final CommentPanel tCommentPanel = new CommentPanel();
		tCommentPanel.setText(commentStr);
		tCommentPanel.setTouchgraphCanvas(this.tgPanel);
		this.popupMenuRepaint();
		// The panel is added to the canvas and then placed at the stored click position, 100 by
		// 25; validate lays the new child out before the repaint.
		this.tgPanel.add(tCommentPanel);
		tCommentPanel.setBounds(this.xLoc, this.yLoc, 100, 25);
		this.tgPanel.validate();
		this.tgPanel.repaint();		
	}
}
