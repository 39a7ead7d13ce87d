/*
 * Generic tree in which each node holds a label and an ordered list of child trees. The isLeaf
 * flag is updated by addChild, addChildren and removeChild rather than computed. Changes made
 * through getChildrenAsList or setChild therefore do not update it, and getLeaves and
 * toString(String) rely on it.
 */
package edu.cmu.casos.automap;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/** Simple, general-purpose K-ary Tree implementation. */

public class Tree<N> {

    private N label;
    private List<Tree<N>> children;
    private boolean isLeaf;

    public Tree() {
        this(null, new ArrayList<Tree<N>>());
    }

    public Tree(N label) {
        this(label, new ArrayList<Tree<N>>());
    }

    /**
     * Keeps the given list itself as the child list, so later changes to that list show up in the
     * tree; isLeaf is set from its size only now.
     */
    public Tree(N label, ArrayList<Tree<N>> children) {
        this.label = label;
        this.children = children;
        
        if(children.size() == 0) 
            this.isLeaf = true;
        else
        	this.isLeaf = false;

    }

    public void addChild(Tree<N> child) {
        children.add(child);
        isLeaf = false;
    }

    public void addChildren(List<Tree<N>> children) {
        this.children.addAll(children);
        if(children.size() != 0)
            isLeaf = false;        
    }

    /**
     * Removes only the first child whose label equals the given one and marks this node a leaf if
     * that empties it; returns false when no child matches.
     */
    public boolean removeChild(N label) {
    	ListIterator<Tree<N>> iterator = children.listIterator();
    	
    	while( iterator.hasNext() ){
    		Tree<N> tree = iterator.next(); 
        	if(tree.getLabel().equals(label)){
        		iterator.remove();
        		
        		if(children.size() == 0)
                    isLeaf = true;
        		
        		return true;
        	}
    	}
    	return false;

    }
    
    public Tree<N> getChild(int i) {
        return children.get(i);
    }
    
    public void setChild(int index, Tree<N> child){
    	this.children.set(index, child);
    }

    public N getLabel() {
        return label;
    }

    public void setLabel(N label) {
        this.label = label;
    }

    public List<Tree<N>> getChildrenAsList() {
        return children;
    }

    public int numChildren() {
        return children.size();
    }

    public List<Tree<N>> getLeaves() {
        return getLeaves(new ArrayList<Tree<N>>());
    }

    /**
     * Adds leaves to leafList in depth-first, left-to-right order and returns the same list, so
     * leaves from several trees can be gathered into one list.
     */
    public List<Tree<N>> getLeaves(List<Tree<N>> leafList) {
        if(isLeaf()) {
            leafList.add(this);

        } else {
            for(Tree<N> tree : children) {
                tree.getLeaves(leafList);
            }
        }
        return leafList;
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    /**
     * Example: a root a with leaf children b and c prints "(a b)  c) )", because each child closes
     * with its own ") ".
     */
    public String toString() {
        String output = "(" + label;
        for(Tree<N> child : children) {
            output += child.toString("");
        }
        return output + ')';
    }

    public String toString(String prefix) {
        String output = prefix;
        if(isLeaf) {
          output += " " + label;
        } else {
          output +="(" + label;
        }
        for(Tree<N> child : children) {
            output += child.toString(prefix);
        }
        return output + ") ";
    }

}
