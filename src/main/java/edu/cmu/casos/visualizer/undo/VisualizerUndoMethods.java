/*
 * Takes a snapshot of one part of the 2D visualizer state and pushes an undo entry that restores
 * it. On undo the entry calls a controller method by reflection with the saved snapshot. Each
 * method reads the controller's current nodes and builds a map keyed by node, or by node id for
 * colours. It looks up the restoring method with getMethod by name and parameter types, and pushes
 * through Undo.push(Method, Object[], Object), which goes straight onto the undo stack. A lookup
 * failure is printed and no entry is pushed.
 */
package edu.cmu.casos.visualizer.undo;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisualizerUndoMethods {
	
	/**
	 * The two lists returned now are stored as the arguments for showOnlyTheseNodesAndEdges(List,
	 * List) when this entry is undone.
	 */
	public static void pushVisibility(VisualizerController controller, boolean ifOnTop){
    	try {
    		StackEntry stackEntry = Undo.push(controller.getClass().getMethod("showOnlyTheseNodesAndEdges", List.class, List.class), new Object[] {
    				controller.getVisibleDrawableNodeList(), controller.getVisibleDrawableEdgeList() }, (Object) controller);
    		// When true, Undo.pop undoes this entry in the same call that undoes the entry pushed
    		// right after it.
    		stackEntry.setIfOnTopProcess(ifOnTop);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	
	public static void pushColors(VisualizerController controller, boolean ifOnTop){
    	List<TGNode> list = controller.getAllNodesAsList();
    	// Colours are keyed by node id, unlike the other snapshots, which key on the TGNode object
    	// and so match colorViaMap(Map).
    	Map<String, Color> colors = new HashMap<String, Color>( list.size() );
    	for ( TGNode node: list ) {
    		Color color = node.getBackgroundColor();
    		colors.put( node.getID(), color );
    	}
    	
    	try {
    		StackEntry stackEntry = Undo.push(controller.getClass().getMethod("colorViaMap", Map.class), new Object[] {
    				colors }, (Object) controller);
    		stackEntry.setIfOnTopProcess(ifOnTop);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	
	public static void pushLayout(VisualizerController controller, boolean ifOnTop){
    	System.out.println("Push Layout");
    	List<TGNode> list = controller.getAllNodesAsList();
    	Map<TGNode, Point2D> colors = new HashMap<TGNode, Point2D>( list.size() );
    	for ( TGNode node: list ) {
    		// Stores each node's current draw position, for example a node drawn at (10, 20) is
    		// saved as Point2D.Double(10, 20) for layoutNodesUsingMap.
    		colors.put( node, new Point2D.Double( node.getDrawX(), node.getDrawY() ));
    	}

    	try {
    		StackEntry stackEntry = Undo.push(controller.getClass().getMethod("layoutNodesUsingMap", Map.class), new Object[] {
    				colors }, (Object) controller);
    		stackEntry.setIfOnTopProcess(ifOnTop);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	
	public static void pushNodeSize(VisualizerController controller, boolean ifOnTop){
		List<TGNode> list = controller.getAllNodesAsList();
    	Map<TGNode, Double> map = new HashMap<TGNode, Double>( list.size() );
    	
    	for ( TGNode node: list ) {
    		double size = node.getNodeSize();
    		// The double is autoboxed into the map that sizeNodesUsingMap receives on undo.
    		map.put( node, size );
    	}

    	try {
    		StackEntry stackEntry = Undo.push(controller.getClass().getMethod("sizeNodesUsingMap", Map.class), new Object[] {
    				map }, (Object) controller);
    		stackEntry.setIfOnTopProcess(ifOnTop);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	public static void pushNodeFontSize(VisualizerController controller, boolean ifOnTop){
		List<TGNode> list = controller.getAllNodesAsList();
    	Map<TGNode, Integer> map = new HashMap<TGNode, Integer>( list.size() );
    	
    	for ( TGNode node: list ) {
    		// The font size per node is restored through sizeNodeFontUsingMap(Map).
    		int size = node.getFontSize();
    		map.put( node, size );
    	}

    	try {
    		StackEntry stackEntry = Undo.push(controller.getClass().getMethod("sizeNodeFontUsingMap", Map.class), new Object[] {
    				map }, (Object) controller);
    		stackEntry.setIfOnTopProcess(ifOnTop);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	public static void pushLabelVisibility(VisualizerController controller, boolean ifOnTop){
		List<TGNode> list = controller.getAllNodesAsList();
    	Map<TGNode, Boolean> map = new HashMap<TGNode, Boolean>( list.size() );
    	
    	for ( TGNode node: list ) {
    		// Records whether each node's label is shown, so labelVisibilityUsingMap can put every
    		// label back on undo.
    		boolean bool = node.isShowLabel();
    		map.put( node, bool );
    	}

    	try {
    		StackEntry stackEntry = Undo.push(controller.getClass().getMethod("labelVisibilityUsingMap", Map.class), new Object[] {
    				map }, (Object) controller);
    		stackEntry.setIfOnTopProcess(ifOnTop);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	

}
