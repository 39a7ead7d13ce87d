/*
 * Lays out the visible graph as a treemap of its connected components, with the largest placed
 * first in the top-left corner. runLayout finds the components from the visible nodes and edges,
 * turns isolates into one-node components and sorts them largest first. calculateArea then cuts
 * the panel into rectangles: allocateArea takes batches of components, and divyUpArea slices a
 * strip off the remaining space for each batch. Finally, layoutAllocation rescales each
 * component's current positions to fit inside its rectangle. The remaining area, the component
 * list and totalNodes are shared state that these calls change in turn.
 */
package edu.cmu.casos.visualizer.layout;

import edu.cmu.casos.measures.incremental.IncrementalConnectedComponents;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class ComponentLayout {
	/**
	 * Smallest share of the still-unplaced nodes that a batch of components must reach before it
	 * gets its own strip; 0.1 means at least 10 percent.
	 */
	private double threshold = 0.1d;
	private VisualizerController controller;
	/**
	 * Number of visible nodes in the last layout; it stays -1 until calculateArea runs.
	 */
	private int totalNodes = -1; 
	

	public ComponentLayout() {
	
	}

	
	/** runs a component layout on the current visualization that plots the largest component on
	   * the top left corner, and subsequent components as nested rectangles */
	public void runLayout(VisualizerController controller) {
		this.controller = controller;
		MetaMatrix metaMatrix = controller.getCurrentMetaMatrix();
		List<TGNode> nodes = controller.getVisibleDrawableNodeList();
		List<TGEdge> edges = controller.getVisibleDrawableEdgeList();
		Components connectedComponents = computeComponents(metaMatrix, nodes, edges);
		// Isolates are added as one-node components before sorting, so they sort to the end and
		// share the space left over after larger components.
		connectedComponents.mergeIsolatesWithComponentList();
		connectedComponents.sortComponents();

		int currentWidth = controller.getTgPanel().getWidth();
		int currentHeight = controller.getTgPanel().getHeight();
		
		calculateArea(connectedComponents, nodes.size(), currentWidth,currentHeight);
		
		this.controller.repaint();
		controller.runAutoZoom();		
	}


	/**
	 * Starts with one area covering the whole panel, whose size is the number of nodes not yet
	 * placed, then carves it up until no components remain.
	 */
	private void calculateArea(Components connectedComponents, int nodeSize, int controlWidth, int controlHeight) {
		ComponentArea firstArea = new ComponentArea();
			firstArea.height= controlHeight;
			firstArea.width = controlWidth;
			firstArea.x = 0;
			firstArea.y = 0;
			firstArea.size = nodeSize;
			totalNodes = nodeSize;
		List<ComponentArea> areaList = new ArrayList();
		List<List<TGNode>> components = connectedComponents.getComponents();	
		
		while(allocateArea(components, firstArea, areaList));

		// The while loop above has now removed every component from the list and given each one a
		// rectangle in areaList; only the node positions inside each rectangle are left to set.
		for(ComponentArea area : areaList)
			layoutAllocation(area);
	}


	/**
	 * Fits one component into its rectangle, using the bounding box of its current coordinates as
	 * the source range, so the component keeps its shape but is scaled to the padded size.
	 */
	private void layoutAllocation(ComponentArea area) {
		double maxX = Integer.MIN_VALUE;
		double minX = Integer.MAX_VALUE;
		double minY = Integer.MAX_VALUE;
		double maxY = Integer.MIN_VALUE;
		for(TGNode node : area.containedNodes) {
			minX = Math.min(node.getX(), minX);
			minY = Math.min(node.getY(), minY);
			maxX = Math.max(node.getX(), maxX);
			maxY = Math.max(node.getY(), maxY);
		}
		double rangeX = maxX - minX;
		double rangeY = maxY - minY;
		// Padding is 20 percent of a side, capped at 20; for example, a 500-wide area gets 20 of
		// padding and a 460 layout width, so a node halfway across lands at area.x + 230.
		double xPaddingAmount = Math.min(area.width * 0.2, 20.0);
		double yPaddingAmount = Math.min(area.height * 0.2, 20.0);
		double layoutWidth = area.width - xPaddingAmount*2;
		double layoutHeight = area.height - yPaddingAmount*2;
		int areaXCoord = area.x;
		int areaYCoord = area.y;
		// A single node has no range to scale, so it goes to half the padded width and height
		// measured from the area's corner.
		if (area.containedNodes.size() == 1){
			for(TGNode node : area.containedNodes) {
				node.setX(areaXCoord + layoutWidth/2);
				node.setY(areaYCoord + layoutHeight/2);
			}			
			return;
			
		}else{
			for(TGNode node : area.containedNodes) {
				// If all nodes in a larger component share an x or a y, the range is zero and those
				// nodes are set to the middle of that padded side.
				double nodePercentX = rangeX == 0 ? 0.5 : (node.getX() - minX) / rangeX;
				double nodePercentY = rangeY == 0 ? 0.5 : (node.getY() - minY) / rangeY;
				
				node.setX(areaXCoord + layoutWidth*nodePercentX);
				node.setY(areaYCoord + layoutHeight*nodePercentY);
			}
		}
	}


	/**
	 * Opens a 1200 by 800 window that draws the panel's size in white over red and each allocated
	 * area as a gray rectangle with a black border.
	 */
	private void testFrame(final List<ComponentArea> areaList) {
		JPanel panel = 
			new JPanel(){
				@Override
				public void paintComponent(Graphics g) {
					g.setColor(Color.red);
					g.fillRect(0, 0, this.getWidth(), this.getHeight());
					g.setColor(Color.white);
					g.fillRect(0, 0, controller.getTgPanel().getWidth(), controller.getTgPanel().getHeight());
										
					for(ComponentArea area : areaList) {
						g.setColor(Color.GRAY);
						g.fillRect(area.x, area.y, area.width, area.height);
						g.setColor(Color.BLACK);
						g.drawRect(area.x, area.y, area.width, area.height);
						
					}
					
				}
				
			
			};
			
		JFrame testFrame = new JFrame();
		testFrame.setSize(1200,800);
		testFrame.setLayout(new BorderLayout());
		testFrame.add(panel, BorderLayout.CENTER);
		testFrame.setVisible(true);
	}


	/**
	 * Takes components from the front of the sorted list until their combined size reaches the
	 * threshold share of the remaining nodes, then gives that batch a strip. For example, with 100
	 * nodes in components of 50, 30, 15 and 5, the calls place 50 (50/100), then 30 (30/50), then
	 * 15 (15/20), then 5 (5/5). The next call finds the list empty and returns false, which ends
	 * the loop.
	 */
	private boolean allocateArea(List<List<TGNode>> components, ComponentArea area,
			List<ComponentArea> areaList) {
		boolean thresholdReached = false;

		List<List<TGNode>> allocedComponents = new ArrayList<List<TGNode>>();
		int sumSize = 0;
		int availableNodes = area.size;		
		for (List<TGNode> component : components) {
			allocedComponents.add(component);
			sumSize += component.size();
			double sumPercentage = (double)sumSize / (double)availableNodes;
			
			if(sumPercentage >= threshold) {
				// divyUpArea must run before area.size is reduced, because it sizes the strip as
				// sumSize / area.size.
				this.divyUpArea(allocedComponents, sumSize, area,
						areaList);
				
				area.size -= sumSize;
				for(List<TGNode> allocedComponent : allocedComponents)
					components.remove(allocedComponent);
				// The last batch always reaches exactly 1.0, so a true result only means more
				// calls are needed; the empty call that follows returns false.
				thresholdReached = sumPercentage <= 1.0;
				break;				
			}
			
		}
		
		return thresholdReached;
	}

	/**
	 * Slices one strip off the remaining area along its longer side, sized by the batch's share of
	 * the remaining nodes. Inside the strip, each component gets a share matching its own size.
	 * For example, in a 1000 by 600 area holding 100 nodes, a batch of 50 gets a 500-wide strip on
	 * the left, and the remaining area becomes x = 500, width 500. The int casts truncate, so the
	 * pieces can come up a few pixels short.
	 */
	private void divyUpArea(List<List<TGNode>> allocationArea, int sumSize,
			ComponentArea area, List<ComponentArea> areaList) {
		if (area.width > area.height) {
			double widthPercentage = ((double)sumSize / (double)area.size);
			int newWidth= (int) (area.width * widthPercentage);
			int floatingHeight = area.y;
			
			for(List<TGNode> component : allocationArea){
				double heightPercentage = (double)component.size() / (double)sumSize;
				int newHeight = (int)(area.height * heightPercentage);
				ComponentArea componentArea = new ComponentArea();
				componentArea.height = newHeight;
				componentArea.width = newWidth;
				componentArea.x = area.x;
				componentArea.y = floatingHeight;
				floatingHeight += componentArea.height;
				componentArea.containedNodes = component;			
				areaList.add(componentArea);
			}
			
			// The remaining area shrinks from the left here, or from the top in the branch below,
			// so the next strip starts where this one ended.
			area.width = area.width - newWidth;
			area.x += newWidth;
			
		}else {
			double heightPercentage = ((double)sumSize / (double)area.size);
			int newHeight = (int) (area.height * heightPercentage);
			int floatingWidth = area.x;
			
			for(List<TGNode> component : allocationArea){
				double widthPercentage = (double)component.size() / (double)sumSize;
				int newWidth = (int)(area.width * widthPercentage);
				ComponentArea componentArea = new ComponentArea();
				componentArea.height = newHeight;
				componentArea.width = newWidth;
				componentArea.x = floatingWidth;
				componentArea.y = area.y;
				floatingWidth += componentArea.width;
				componentArea.containedNodes = component;			
				areaList.add(componentArea);
			}
			
			area.height = area.height - newHeight;
			area.y += newHeight;
			
		}
	}
	
	/**
	 * Turns edges into unions of node indexes, then maps each index group back to TGNodes. Nodes
	 * with no union partner come back as isolates, not as components.
	 */
	public static Components computeComponents(MetaMatrix metaMatrix,
			List<TGNode> nodes, List<TGEdge> edges) {
		IncrementalConnectedComponents components =
			new IncrementalConnectedComponents(nodes.size());
	
		 for (TGEdge edge : edges){	
			 // The index is the node's position in the nodes list, found by a linear search for
			 // each endpoint of each edge.
			 Integer sourceIndex = nodes.indexOf(edge.from);
			 Integer targetIndex = nodes.indexOf(edge.to);
			 components.union(sourceIndex, targetIndex);
		 }
		 Components componentList = new Components();
		 Collection<List<Integer>> nonIsolateComponentList = components.getNonIsolateComponents();
		 for(List<Integer> componentIndexes : nonIsolateComponentList) {
			 List<TGNode> component = new ArrayList<TGNode>();
			 for(Integer componentIndex : componentIndexes)
				 component.add(nodes.get(componentIndex));
			 componentList.addComponent(component);
		 }
		 for(Integer isoIndex : components.getIsolates()) {
			 TGNode isolate = nodes.get(isoIndex);
			 componentList.addIsolate(isolate);
		 }
		 return componentList;
	}


	/**
	 * Builds the same components as the list version, but reads the edges from an iterator.
	 */
	public static Components computeComponents(MetaMatrix metaMatrix,
			List<TGNode> nodes, Iterator<TGEdge> edges) {
		IncrementalConnectedComponents components =
			new IncrementalConnectedComponents(nodes.size());
	
		 while(edges.hasNext()) {
			 TGEdge edge = edges.next();
			 Integer sourceIndex = nodes.indexOf(edge.from);
			 Integer targetIndex = nodes.indexOf(edge.to);
			 components.union(sourceIndex, targetIndex);
		 }
		 Components componentList = new Components();
		 Collection<List<Integer>> nonIsolateComponentList = components.getNonIsolateComponents();
		 for(List<Integer> componentIndexes : nonIsolateComponentList) {
			 List<TGNode> component = new ArrayList<TGNode>();
			 for(Integer componentIndex : componentIndexes)
				 component.add(nodes.get(componentIndex));
			 componentList.addComponent(component);
		 }
		 for(Integer isoIndex : components.getIsolates()) {
			 TGNode isolate = nodes.get(isoIndex);
			 componentList.addIsolate(isolate);
		 }
		 return componentList;
	}
	
	/**
	 * A pixel rectangle. For the shrinking remaining area, size counts the nodes not yet placed;
	 * for an allocated area, containedNodes holds the component drawn in it.
	 */
	private class ComponentArea {
		int x=-1,y=-1, height=-1, width=-1, size;
		List<TGNode> containedNodes;
	}
	
	/**
	 * Holds the multi-node components and the isolates in separate lists until
	 * mergeIsolatesWithComponentList joins them.
	 */
	private static class Components {
		private final List<Nodeset> nodesets = new ArrayList<Nodeset>();
		private final List<List<TGNode>> componentList;
		private final List<TGNode> isolateList;
		
		public Components() {
			componentList = new ArrayList<List<TGNode>>();
			isolateList = new ArrayList<TGNode>();
		}

		public List<Nodeset> getNodesets() {
			return nodesets;
		}
		public void setNodesets(Collection<Nodeset> ns) {
			nodesets.clear();
			nodesets.addAll(ns);
		}
		
		/**
		 * Clears only the component list; isolates and node sets are left in place.
		 */
		public void clear() {
			componentList.clear();
		}
		
		public void addComponent(List<TGNode> component) {
			componentList.add(component);
		}

		public void addIsolate(TGNode isolateNode) {
			isolateList.add(isolateNode);

		}

		public List<TGNode> getIsolates() {
			return isolateList;
		}

		/**
		 * Adds each isolate as a one-node component but keeps it in the isolate list too.
		 */
		public void mergeIsolatesWithComponentList() {
			for(TGNode node : getIsolates()) {
				List<TGNode> component = new ArrayList<TGNode>();
				component.add(node);
				this.addComponent(component);
			}
			
		}


		/** sorts the components by size, largest first */
		public void sortComponents() {
			Collections.sort(componentList, new Comparator<List<TGNode>>(){

				@Override
				public int compare(List<TGNode> componentA,
						List<TGNode> componentB) {
					// Subtracting B's size from A's gives a descending order; list sizes are never
					// negative, so the difference cannot overflow.
					return (componentB.size()-componentA.size());
				}
				
			});
		}


		public List<List<TGNode>> getComponents() {
			return componentList;
		}
		
	}
	
}
