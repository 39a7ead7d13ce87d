package edu.cmu.casos.OraUI.MatrixEditor.Grid;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Collection of nodes whose order corresponds to their display order in grid.
 * The list may contain only a subset of the nodes in the container.
 */
public class NodeList {
	/** Data structure where the node data is being pulled from.*/
	private Nodeset container;
	
	/** List of nodes currently in grid.*/
	private final List<OrgNode> list = new ArrayList<OrgNode>();

	/** Ctor intended for loading the node list lazily.*/
	public NodeList() {
	}
	
	/**
	 * Create a new node list using the given nodeset as the container.  Automatically
	 * load all nodes from the container.
	 * @param container Data structure from which to pull the node data from.
	 */
	public NodeList(final Nodeset container) {
		// Loads the container's full node list, so the list below is filled a second time from the
		// same source; both calls replace the contents rather than append.
		setContainerAndList(container);		
		setList(container.getNodeList());
	}

	/**
	 * Return the container being used by this node list.
	 * @return Node data container.
	 */
	public Nodeset getContainer() {
		return this.container;
	}
	
	/**
	 * Set the new container to pull node data from and clear the list.
	 * @param container New node container being used.
	 */
	public void setContainer(final Nodeset container) {
		// Clears rather than reloads, so after this call the list is empty until setList, add or
		// append fills it; hasHiddenNode then reports true whenever the container holds any node.
		this.container = container;
		this.list.clear();		
	}
	
	/**
	 * Set the container to pull node ids from and set the list of nodes in a particular order.
	 * @param container New container.
	 */
	public void setContainerAndList(final Nodeset container) {
		this.container = container;		
		// Copies the container's nodes into the existing list; later changes to this list do not
		// reorder or remove nodes in the container's own list object.
		setList(container.getNodeList());
	}
	
	/**
	 * Returns the live backing list, so callers that modify it change the grid order directly.
	 */
	public List<OrgNode> getList() {
		return this.list;
	}
	
	/**
	 * Completely changes the nodes contained in the list.
	 * @param newList Nodes that replace the current contents.
	 */
	public void setList(final List<OrgNode> newList) {
		// Clearing first means passing this object's own list would leave it empty, since addAll
		// would then copy from an already cleared list.
		this.list.clear();
		this.list.addAll(newList);
	}
	
	/**
	 * Add nodes from the given list to the end of this list.
	 * @param newList Nodelist to add nodes from.
	 */
	public void add(final List<OrgNode> newList) {
		// Same effect as append(List); duplicates are kept, so a node already present will appear
		// twice.
		this.list.addAll(newList);
	}
	
	/**
	 * Add nodes from the given list at the end of this list.
	 * @param newList Nodes to add.
	 */
	public void append(final List<OrgNode> newList) {
		this.list.addAll(newList);
	}
	
	/**
	 * Append the given node at the end of the list.
	 * @param node Node to add.
	 */
	public void append(final OrgNode node) {
		this.list.add(node);
	}
	
	/**
	 * Remove the node at the given index.
	 * @param index Index of node to remove.
	 */
	public void removeNode(final int index) {
		this.list.remove(index);
	}
	
	/**
	 * Remove the given node.
	 * @param node Node to remove.
	 */
	public void removeNode(final OrgNode node) {
		// Removes only the first matching occurrence when the node appears more than once.
		this.list.remove(node);
	}
	
	/**
	 * Return the <code>OrgNode</code> at the specified display index 
	 * @param index index of Node to query
	 * @return OrgNode at the given index
	 */
	public OrgNode getNode(final int index) {
		return this.list.get(index);
		
	}
	
	public int getSize() {
		return this.list.size();
	}
	
	/**
	 * Returns true if this NodeList contains fewer nodes than the container (Nodeset).
	 * @return Boolean value indicating if the number of nodes in the current view less than 
	 * the container's node count.
	 */
	public boolean hasHiddenNode() {
		// Compares counts only: a list holding duplicates can match the container's size while
		// still leaving some container nodes out.
		return getSize() < getContainer().getSize();
	}
	
	/**
	 * Apply the given comparator to the node list.  The list remains unchanged
	 * if the comparator is null.
	 * @param comparator Comparator to use in sorting.
	 */
	public void applyComparator(final Comparator<OrgNode> comparator) {
		// Collections.sort is stable, so nodes with equal titles keep their current relative
		// order.
		if(comparator != null)
			Collections.<OrgNode>sort(this.list, comparator);
	}
	
	/**
	 * Replaces the current order and any removals with the container's full list in container
	 * order.
	 */
	public void setAllVisible() {
		setList(getContainer().getNodeList());
	}

	/**
	 * Make the node list show values in ascending order.
	 */
	public void sortAscending() {
		applyComparator(new NodeTitleComparator(true));
	}
	
	/**
	 * Make the node list show values in descending order.
	 */
	public void sortDescending() {
		applyComparator(new NodeTitleComparator(false));
	}
	
	/**
	 * Orders nodes by title with alphanumeric comparison, so "n2" sorts before "n10".
	 */
	class NodeTitleComparator implements Comparator<OrgNode> {
		/** Object used to compare node titles alphanumerically.*/
		private final AlphanumComparator alphaNumComparator = new AlphanumComparator(false);
		
		private boolean ascending = true;
		
		NodeTitleComparator(final boolean ascending) {
			this.ascending = ascending;
		}
		
		void setAscending() {
			this.ascending = true;
		}
		
		void setDescending() {
			this.ascending = false;
		}
		
		/**
		 * Descending order negates the result instead of swapping the arguments, which inverts the
		 * whole ordering.
		 */
		public int compare(final OrgNode node1, final OrgNode node2) {
	        final int compareResult = 
	        	alphaNumComparator.compare(node1.getTitle(), node2.getTitle());
	        //negate result depending the sort order.
	        return this.ascending ? compareResult : -compareResult;
	    }				
	}
}
