/*
 * Keeps a graph canvas in step with a view model and a dynamic meta-network. Menu handlers read
 * check-box states from the frame's menu manager and repaint. viewModelChanged sends each property
 * change to a refresher that walks every drawn node or edge and applies the model's value. An
 * anonymous listener copies additions, changes, removals and clears in the network onto drawn
 * nodes and edges. setTime swaps in the meta-matrix for another date, detaching that listener
 * during the swap and attaching it again afterwards.
 */
package edu.cmu.casos.visualizer;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces;
import edu.cmu.casos.draft.views.ViewData;
import edu.cmu.casos.draft.views.ViewModelChangeEvent;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.visualizer.touchgraph.TGException;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.commons.collections.ListUtils;
import org.jfree.ui.FontChooserDialog;

public class VisualizerController extends DrawableController<TGNode, TGEdge>
		implements ViewModelChangeListener{
	
	private VisualizerFrame frame;

	/**
	 * Set from the multiple-links menu item and exposed through the getter and setter below.
	 */
	private boolean showNumberOfCurves;

	/**
	 * While true, viewModelChanged drops every event.
	 */
	private boolean ignoreViewModelUpdates=false;
	/**
	 * Master switch for link labels, read by getLinkLabelStyle and updated only from the
	 * link-weight-labels menu item.
	 */
	private boolean showLinkLabels=false;

	/**
	 * Links count as curved when either curve option (square or no-square) is selected.
	 */
	public boolean areLinksCurved() {
		boolean b1 = frame.getMenuManager().curveLinksYesSquareMenu.isSelected();
		boolean b2 = frame.getMenuManager().curveLinksNoSquareMenu.isSelected();
		return b1 || b2;
	}

	public void showLinkWeightLabelsMenu() {
		showLinkLabels = frame.getMenuManager().showLinkWeightLabelsMenu.isSelected();
		repaint();
	}

	/**
	 * When labels are on, the value option takes priority over the sign option; with labels off,
	 * or neither option selected, no label style is used.
	 */
	public TGEdge.LabelStyle getLinkLabelStyle() {
		if (showLinkLabels) {
			if (frame.getMenuManager().showLinkWeightValueLabelsMenu.isSelected()) {
				return TGEdge.LabelStyle.WeightValue;
			} else if (frame.getMenuManager().showLinkWeightSignLabelsMenu.isSelected()) {
				return TGEdge.LabelStyle.WeightSign;
			}
		}
		return TGEdge.LabelStyle.None;
	}

	/**
	 * Keeps the value and sign options opposite: selecting value clears sign, and clearing value
	 * selects sign.
	 */
	public void showLinkWeightValueLabelsMenu() {
		boolean b1 = frame.getMenuManager().showLinkWeightValueLabelsMenu.isSelected();
		frame.getMenuManager().showLinkWeightSignLabelsMenu.setSelected(!b1);
		repaint();
	}

	/**
	 * Mirror of the value handler, so exactly one of the two options ends up selected.
	 */
	public void showLinkWeightSignLabelsMenu() {
		boolean b2 = frame.getMenuManager().showLinkWeightSignLabelsMenu.isSelected();
		frame.getMenuManager().showLinkWeightValueLabelsMenu.setSelected(!b2);
		repaint();
	}
	
	/**
	 * Runs the node pass before the edge pass; only the edge pass jiggles the layout.
	 */
	public void refreshVisibility() {
		viewModelNodeVisibilityChanged();
		viewModelEdgeVisibilityChanged();		
	}
	
	/**
	 * The type is compared with ==, so an event runs at most one refresher; types not listed here
	 * are ignored.
	 */
	public void viewModelChanged(ViewModelChangeEvent evt) {
		if(ignoreViewModelUpdates) return;
		if(evt.getType()==ViewProperty.NODE_COLOR) { 
			viewModelNodeColorChanged();
		}
		if(evt.getType()==ViewProperty.NODE_VISIBILITY) {
			viewModelNodeVisibilityChanged();
		}
		if(evt.getType()==ViewProperty.EDGE_VISIBILITY){
			viewModelEdgeVisibilityChanged();
		}
		if(evt.getType()==ViewProperty.NODE_SIZE) {
			viewModelNodeSizeChanged();
		}
		if(evt.getType()==ViewProperty.EDGE_COLOR){
			viewModelLinkColorChanged();
		}
	}
	
	private void viewModelNodeSizeChanged() {
		getTgPanel().getAllNodes().forAllNodes(
				new TGForEachNode() {
			public void forEachNode(TGNode tgn) {
				// Size is 12 plus the model value, truncated to int; a value of 5.7 gives 12 + 5.7
				// = 17.7, stored as 17.
				tgn.setNodeSize((int)(12.0+getViewData().getViewModel().getValue(ViewProperty.NODE_SIZE, tgn.getOrgNode()).doubleValue()));
			}
		} 
		);
		refreshNetwork();
	}
	
	/**
	 * The legend is rechecked first, then nodes are recoloured; the final call also reapplies edge
	 * colours and rechecks the legend a second time.
	 */
	public void viewModelNodeColorChanged() {
		frame.getLegendDialog().nodeColorRecheck();
		getTgPanel().getAllNodes().forAllNodes(
				new TGForEachNode() {
					public void forEachNode(TGNode tgn) {
						tgn.setColor(getViewData().getViewModel().getValue(ViewProperty.NODE_COLOR, tgn.getOrgNode()));

					}
				} 
		);

		refreshNetwork();
		viewModelLinkColorChanged();
	}
	
	private void viewModelLinkColorChanged(){
		Iterator<TGEdge> i=getTgPanel().getAllEdges();
		if(i==null) return;
		while(i.hasNext()){
			TGEdge tgEdge =i.next();
			// Custom colour is switched on for every edge, but an edge with no model colour keeps
			// whatever colour it had.
			tgEdge.setUseCustomColor(true);
			Color c = getViewData().getViewModel().getValue(ViewProperty.EDGE_COLOR,tgEdge.getEdge());
			if(c!=null){
				tgEdge.setColorViaLegend(c);
			}
		}
		frame.getLegendDialog().nodeColorRecheck();
		refreshNetwork();
	}
	
	private void viewModelNodeVisibilityChanged() {
		getTgPanel().getAllNodes().forAllNodes(
			new TGForEachNode() {
				public void forEachNode(TGNode tgn) {
					Boolean visibility = getViewData().getViewModel().getValue(ViewProperty.NODE_VISIBILITY,tgn.getOrgNode());
					try {
						if(visibility) showNode(tgn);
						else { 
							hideNode(tgn);
							// A hidden node is also taken out of the selection, so later selection
							// actions do not reach nodes that cannot be seen.
							getNodeSelectionList().clearNodeSelection(tgn);
						}
					} catch (TGException e) {
						// The failure is only printed, and the walk goes on with the next node.
						e.printStackTrace();
					}

				}

			} 
	    );
		refreshNetwork();
	}
	
	private void viewModelEdgeVisibilityChanged(){
		Iterator<TGEdge> i=getTgPanel().getAllEdges();
		if(i==null) return;
		while(i.hasNext()){
			TGEdge tgEdge =(TGEdge)i.next();
			Edge e=tgEdge.getEdge();
			Boolean value = getViewData().getViewModel().getValue(ViewProperty.EDGE_VISIBILITY,e) ;
			if(value){
				showEdge(tgEdge);
			}
			else {
				hideEdge(tgEdge);
			}
		}
		refreshNetwork();
		// The layout is jiggled after edges are shown or hidden.
		jiggle();
	}
	
	
	public ViewData getViewData() {
		return viewData;
	}

	public void setViewData(ViewData viewData) {
		this.viewData = viewData;	
	}
	
	/**
	 * The node is always created in the nodeset. Unless the network is emulating a plain
	 * meta-matrix, an ADD for it is also recorded in the first delta returned for the current
	 * date, under that nodeset's node class opened with MODIFY.
	 */
	public OrgNode createNode(String name, Nodeset nodeset){
		MetaMatrix mm = getCurrentMetaMatrix();
		boolean metaMatrixEmulation = mm.getDynamicMetaMatrix().isMetaMatrixEmulation();
		OrgNode orgNode = nodeset.createNode(name);
		if (metaMatrixEmulation) {
			return orgNode;
		}

		DynamicMetaNetwork dmn = mm.getDynamicMetaMatrix();
		Date date = mm.getDate();
		DeltaMetaNetworkFactory.DeltaMetaNetwork delta = (DeltaMetaNetworkFactory.DeltaMetaNetwork) dmn.getDeltas(date, date, true).toArray()[0];
		DeltaMetaNetworkFactory.DeltaNodeClass deltaNodeClass = delta.getOrCreateNodeClass(nodeset.getId(), nodeset.getType(), DeltaInterfaces.Operation.MODIFY);
		deltaNodeClass.addNode(new DeltaMetaNetworkFactory.DeltaNode(name, deltaNodeClass, DeltaInterfaces.Operation.ADD));
		return orgNode;
	}

	/**
	 * Only the model is changed here; the drawn node is removed by the listener's removal handler
	 * if the network reports the removal.
	 */
	public void deleteNode(TGNode tgNode) {
		OrgNode orgNode = tgNode.getOrgNode();
		orgNode.getContainer().removeNode(orgNode);
	}
	
	public void removeNodeManipulationAbility(){
		frame.hideNodeAdditionDeletionTools();
	}

	/**
	 * Turning the listener off checks for a dynamic network first; turning it on does not.
	 */
	public void toggleDataListener(boolean on) {
		if(!on) {
			if(getCurrentMetaMatrix().getDynamicMetaMatrix() != null)
				getCurrentMetaMatrix().getDynamicMetaMatrix().removeListener(eventListener);
		} else {
			getCurrentMetaMatrix().getDynamicMetaMatrix().addListener(eventListener);
		}
	}

	/**
	 * Builds the single listener shared by toggleDataListener and setTime, then attaches it to
	 * mm's dynamic network if mm has one.
	 */
	private void initializeDataListener(MetaMatrix mm) {
		eventListener = new IDynamicMetaNetworkEventListener() {
			public void addedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) {
				boolean changed = false;
				if(element instanceof OrgNode) {
					OrgNode orgNode = (OrgNode) element;
					// If no drawn node can be made, the event stops here without a jiggle or
					// repaint.
					if(addOrgNode(orgNode) == null) {
						System.out.println("Null node");
						return;
					}
					// All nodes are recoloured only when the view model has a colour for the new
					// node.
					if(getViewData().viewModel.getValue(ViewProperty.NODE_COLOR, orgNode) != null) {
						viewModelNodeColorChanged();
					}
					frame.getEdgeDialog().reload();
					changed = true;
				} else if(element instanceof Edge) {
					Edge e = (Edge) element;
					TGEdge tgEdge = addEdge(e);
					Color c = getViewData().viewModel.getValue(ViewProperty.EDGE_COLOR, e);
					if(c != null) {
						tgEdge.setUseCustomColor(true);
						tgEdge.setColor(c);
					}
					curveLinksNoSquareMenu();
					curveLinksNoSquareMenu();
					changed = true;
				} else if(element instanceof Nodeset) {
					createDrawableNodesForNodeset((Nodeset) element);
					reloadLegend(getNodeStyle());
					changed = true;
				} else if(element instanceof Graph) {
					createDrawableEdgesForGraph((Graph) element);
					reloadLegend(getNodeStyle());
					changed = true;
				}
				// The flag stays false for element types not handled above, so those events cause
				// no jiggle or repaint.
				if(changed) {
					jiggle();
					repaint();
				}
			}

			public void changedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) {
				boolean changed = false;
				if(element instanceof OrgNode) {
					OrgNode orgNode = (OrgNode) element;
					// The drawn node is looked up by its model node, and its label and ID are
					// refreshed from the model.
					TGNode tgn = getTGNode(orgNode);
					tgn.setLabel(orgNode.getTitle());
					tgn.setID(orgNode.getId());
					changed = true;
				} else if(element instanceof Edge) {
					Edge e = (Edge) element;
					TGEdge tgEdge = getTGEdge(e);
					// The drawn edge is rebound to the reported edge object and its value is
					// updated from it.
					tgEdge.setEdge(e);
					tgEdge.setEdgeValue(e.getValue());
					changed = true;
				}
				if(changed) {
					jiggle();
					repaint();
				}
			}

			public void removedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) {
				boolean changed = false;
				if(element instanceof OrgNode) {
					OrgNode orgNode = (OrgNode) element;
					// The node is marked deleted before it is taken off the canvas.
					getTGNode(orgNode).setWasDeleted(true);
					getTgPanel().deleteNode(getTGNode(orgNode));
					changed = true;
				} else if(element instanceof Edge) {
					Edge e = (Edge) element;
					getTgPanel().deleteEdge(getTGEdge(e));
					changed = true;
				} else if(element instanceof Nodeset) {
					for(OrgNode orgNode : ((Nodeset) element).getNodeList()) {
						getTGNode(orgNode).setWasDeleted(true);
						getTgPanel().deleteNode(getTGNode(orgNode));
					}
					// Removing a whole nodeset or graph reloads the legend; removing a single node
					// or edge does not.
					reloadLegend(getNodeStyle());
					changed = true;
				} else if(element instanceof Graph) {
					for(Edge e : ((Graph) element).getLinks()) {
						getTgPanel().deleteEdge(getTGEdge(e));
					}
					reloadLegend(getNodeStyle());
					changed = true;
				}
				if(changed) {
					jiggle();
					repaint();
				}
			}

			// Clearing removes drawn members like a removal does, but leaves the legend as it is
			// and always jiggles and repaints.
			public void clearedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) {
				if(element instanceof Nodeset) {
					for(OrgNode orgNode : ((Nodeset) element).getNodeList()) {
						getTGNode(orgNode).setWasDeleted(true);
						getTgPanel().deleteNode(getTGNode(orgNode));
					}
				} else if(element instanceof Graph) {
					for(Edge e : ((Graph) element).getLinks()) {
						getTgPanel().deleteEdge(getTGEdge(e));
					}
				}
				jiggle();
				repaint();
			}
		};
		if(mm.getDynamicMetaMatrix() != null)
			mm.getDynamicMetaMatrix().addListener(eventListener);
	}

	/**
	 * Curves are computed once for each group of graphs. A graph is skipped when either key made
	 * for it matches, ignoring case, a key already stored. For example, if the transposed key of a
	 * later graph equals the stored key of an earlier one, the later graph is skipped. Otherwise
	 * its key is stored, the graph is appended to its matching list, and calculateCurves runs on
	 * that list.
	 */
	public void showEdgeWeightsByMultipleLinksMenu() {
		showNumberOfCurves = frame.getMenuManager().showEdgeWeightsByMultipleLinksMenu.isSelected();
		List<Graph> graphs = getCurrentMetaMatrix().getGraphList();
		List<String> hashKeys = new ArrayList<String>();
		
		for(Graph g: graphs){
			List<Graph> list=getCurrentMetaMatrix().getGraphsWithMatchingNodesetsIncludingTranspose(g);
			String key = generateKey(g,false);
			String transposedKey = generateKey(g,true);
			boolean alreadyIn =false;
			for(String s: hashKeys){
				if((transposedKey.equalsIgnoreCase(s))||(key.equalsIgnoreCase(s))){
					alreadyIn = true;
				}
			}
			if(!alreadyIn){
				hashKeys.add(key);
				list.add(g);
				calculateCurves(list, false,true);
			}
		}
		
		repaint();
	}

	public boolean isShowNumberOfCurves() {
		return showNumberOfCurves;
	}

	public void setShowNumberOfCurves(boolean showNumberOfCurves) {
		this.showNumberOfCurves = showNumberOfCurves;
	}

	/**
	 * Does nothing if labels are already on. Otherwise it clears every node's own label flag
	 * before switching canvas labels on, so labels are enabled while each node still shows none
	 * until its flag is set.
	 */
	public void turnOnLabelButtonWithNoChanges() {
		if(getFrame().getMenuManager().showLabelsMenu.isSelected())
			return;
		Iterator<TGNode> i = getTgPanel().getAllNodes().getNodes();
		while(i!=null&&i.hasNext()) {
			TGNode tgNode = i.next();
			tgNode.setShowLabel(false);
		}
		getFrame().getToolBar().turnOnLabelButtonWithNoChanges();	
		getTgPanel().setShowLabels(true);
	}

	//////////////////////////////////////
	// Hidden Nodes Manipulation Methods
	/////////////////////////////////////
	private File logFile;

	public void logHiddenNodesToEventMenu() {
	}

	/**
	 * Unchecking the item does nothing here. A cancelled chooser unchecks the item again, and a
	 * chosen file is overwritten with a header line.
	 */
	public void logHiddenNodesToFileMenu() {
		if(!frame.getMenuManager().logHiddenNodesToFileMenu.isSelected()) {
			return;
		}

		CasosFileChooser fc = getOraController().getFileChooser();
		int rc = fc.showOpenDialog(frame);
		if(rc != JFileChooser.APPROVE_OPTION) {
			frame.getMenuManager().logHiddenNodesToFileMenu.setSelected(false);
			return;
		}
		logFile = fc.getSelectedFile();
		try {
			FileWriter fw = new FileWriter(logFile);
			fw.write("Hidden Node Log");
			fw.close();
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Set to true only while setTime rebuilds nodes and edges.
	 */
	private boolean turnOffLegendReload =false;
	private IDynamicMetaNetworkEventListener eventListener;
	private TouchgraphCanvas tgPanel;

	/**
	 * The event log takes priority over the file log. Each file entry is appended after a line
	 * separator, so each one falls on its own line after the header.
	 */
	public void logNodeHidden(TGNode node) {
		if(frame.getMenuManager().logHiddenNodesToEventMenu.isSelected()) {
			Date now = new Date();
			getOraController().addEventString(now+">"+node+" hidden");
		} else if(frame.getMenuManager().logHiddenNodesToFileMenu.isSelected()) {
			Date now = new Date();
			String s = now+">"+node+" hidden";
			try {
				FileWriter fw = new FileWriter(logFile, true);
				fw.write(System.getProperty("line.separator"));
				fw.write(s);
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	////////////////////////////////////////////
	// Node Size, Position, and Color Methods
	////////////////////////////////////////////
	public void sizeNodesUsingMap(Map<TGNode, Integer> map) {
		// The map is expected to hold a size for every drawn node.
		for (TGNode node : getAllNodesAsList())
			node.setNodeSize(map.get(node));
	}

	public void layoutNodesUsingMap(Map<TGNode, Point2D.Double> map) {
		for (TGNode n : getAllNodesAsList()) {
			Point2D.Double p = map.get(n);
			// The draw coordinates are set first, and updatePosFromDraw then carries them into the
			// node's layout position.
			n.setDrawX(p.x);
			n.setDrawY(p.y);
			getTgPanel().updatePosFromDraw(n);
		}
	}

	/**
	 * Colours are looked up by node ID string, not by drawn node.
	 */
	public void colorViaMap(Map<String, Color> map) {
		for (TGNode n : getAllNodesAsList())
			n.setBackgroundColor((Color) map.get(n.getID()));
	}

	public void sizeNodeFontUsingMap(Map<TGNode, Integer> map) {
		for(TGNode n : getAllNodesAsList())
			n.setFontSize(map.get(n));
	}

	public void labelVisibilityUsingMap(Map<TGNode, Boolean> map) {
		List<TGNode> l = getAllNodesAsList();
		// Labels are enabled with every node hidden, and the map then decides each node.
		turnOnLabelButtonWithNoChanges();
		for (TGNode n : l) {
			n.setShowLabel(map.get(n));
		}
	}

	/**
	 * The dialog is modal, so this call waits until the dialog closes; the chosen font is then
	 * applied to the frame and its whole component tree is refreshed.
	 */
	public void changeFontMenu() {
		FontChooserDialog d = new FontChooserDialog(frame, "Font Selector", true, frame.getFont());
		d.setSize(400,500);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
		if(d.isCancelled()) return;
		Font f = d.getSelectedFont();
		frame.setFont(f);
		SwingUtilities.updateComponentTreeUI(frame);
	}

	/**
	 * The listener is detached first so that building and swapping the new matrix does not fire
	 * events at this controller.
	 */
	public void setTime(Date d) {
		if(getCurrentMetaMatrix().getDynamicMetaMatrix() != null)
			getCurrentMetaMatrix().getDynamicMetaMatrix().removeListener(eventListener);
		MetaMatrix nmm = dynamicMetaNetwork.createMetaMatrix(d);
		nmm.setDynamicMetaMatrix(dynamicMetaNetwork);
		turnOffLegendReload = true;
		List<OrgNode> oldNodes = getCurrentMetaMatrix().getAllNodesList();
		List<OrgNode> newNodes = nmm.getAllNodesList();
		// Nodes to add are new minus old, and nodes to remove are old minus new; with old [a,b]
		// and new [b,c], c is added and a is removed.
		List<OrgNode> allNodes= ListUtils.subtract(newNodes, oldNodes);
		List<OrgNode> toRemoveNodes = ListUtils.subtract(oldNodes, newNodes);

		// Remove nodes from the TGPanel as necessary
		for(OrgNode no : toRemoveNodes) {
			TGNode tgn = getTGNode(no);
			getTgPanel().deleteNode(tgn);
		}

		// Remap the remaining drawn nodes to the nodes of the new meta-matrix
		for(OrgNode oo : oldNodes)
			orgNodeMap.remove(oo);
		// This runs after the removals, so only surviving drawn nodes are rebound to their matches
		// in the new matrix, and the node map is rebuilt for them.
		for(TGNode o : getAllNodesAsList()) {
			OrgNode on = nmm.getMatchingNode(o.getOrgNode());
			o.setOrgNode(on);
			orgNodeMap.put(on, o);
		}
		
		for(OrgNode no : allNodes) 
			addOrgNode(no);

		List<Edge> oldLinks = getCurrentMetaMatrix().getAllEdgesList();
		List<Edge> newLinks = nmm.getAllEdgesList();
		// Edges are not diffed: every old drawn edge is deleted, and every new edge is added
		// again.
		List<Edge> allLinks= newLinks;
		List<Edge> toRemoveLinks = oldLinks;
		for(Edge o : toRemoveLinks) {
			TGEdge tge = getTGEdge(o);
			// An old edge may have no drawn counterpart, so null lookups are skipped.
			if(tge != null) getTgPanel().deleteEdge(tge);
		}
		for(Edge o : allLinks) 
			addEdge(o);

		// The matrix is swapped only after the old node and edge lists have been read above.
		setCurrentMetaMatrix(nmm);
		turnOffLegendReload = false;
		reloadLegend(getNodeStyle());
		// The listener is attached again, now to the new matrix's dynamic network, if it has one.
		if(getCurrentMetaMatrix().getDynamicMetaMatrix() != null)
			getCurrentMetaMatrix().getDynamicMetaMatrix().addListener(eventListener);
	}

}
