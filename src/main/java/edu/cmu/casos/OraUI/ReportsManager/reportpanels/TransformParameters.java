/*
 * Value object carrying which meta-network transforms to run and the options each one needs,
 * passed between the transform panels and their TransformParametersControl. Each transform has a
 * public boolean flag, with option fields beside it such as a method, a cutoff, a graph id or a
 * node list. isOperation maps the Operation names onto the flags, and isEmpty checks all of them.
 * The constructors set the flags all at once, and setDefaultReducedForm switches to a fixed
 * symmetrize-only selection. Option enums start null, so the name getters need them assigned
 * first.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

public class TransformParameters {

	/**
	 * Names for the transforms that have a flag here, so code written against the operation-list
	 * form of these parameters can ask for them with {@link #isOperation(Operation)}.
	 */
	public enum Operation {
		DICHOTOMIZE, CONFORM, CREATE_UNION_GRAPHS, SYMMETRIZE, CREATE_METAMATRIX, TRANSPOSE,
		SYMMETRIZE_BIPARTITE, REMOVE_ISOLATES, REMOVE_PENDANTS, CREATE_ATTRIBUTE_PARTITION_GRAPHS,
		BINARIZE, FILTER_EDGES, SUBSET_NODES, REMOVE_NODES, REMOVE_GRAPHS
	}

	public enum UnionIntersectMethod {
		Sum,
		Binary,
		Average,
		Minimum,
		Maximum
	}
	
	public enum ConformMethod {
		None,
		Union,
		Intersect
	}

	public enum SymmetrizeMethod {
		Maximum,
		Minimum,
		Sum,
		Average
	}
	
	/**
	 * toString returns the readable label for display, while the getters below return name(). For
	 * example, greaterThanEquals shows as Greater than or equal to but is read back as
	 * greaterThanEquals.
	 */
	public enum DichotomizeCriteria {
		lessThan				("Less than"), 
		lessThanEquals			("Less than or equal to"),
		equals					("Equal to"),
		notEquals				("Not equal to"),
		greaterThanEquals		("Greater than or equal to"),
		greaterThan				("Greater than");
	
		String displayName;
		private DichotomizeCriteria(String displayName) {
			this.displayName = displayName;
		}
		public String toString() {
			return displayName;
		}
	}

	public boolean dichotomize;
	public DichotomizeCriteria dichotomizeCriteria;
	public float dichotomizeCutoff;
	public boolean conform;
	public ConformMethod conformMethod;
	public boolean createUnionMatrices;
	public boolean symmetrize;
	public boolean createMetaMatrix;
	public boolean transpose;
	public boolean symmetrizeBipartite;
	/**
	 * Node class names in priority order; the constructor fills it with eight defaults.
	 */
	public List<String> symmetrizeBipartiteOrder;
	public SymmetrizeMethod symmetrizeMethod;
	public boolean removeIsolates;
	public String removeIsolatesGraphId;
	public boolean removePendants;
	public String removePendantsGraphId;
	public boolean createPartitionMatrices;
	public String createPartitionMatricesAttribute;
	public boolean binarize;
	public boolean filterEdges;
	public DichotomizeCriteria filterEdgesCriteria;
	public float filterEdgesCutoff;
	public boolean subsetNodes;
	public List<OrgNode> subsetNodeList;
	public boolean removeNodes;
	public List<OrgNode> removeNodeList;
	public List<Nodeset> removeNodesetList;
	public boolean removeGraphs;
	public List<Graph> removeGraphsList;
	
	public TransformParameters() {
		this(false);
	}
	
	/**
	 * Sets each transform flag to enabled except transpose, which always starts false. Option
	 * fields such as methods, criteria, graph ids and lists stay null, and cutoffs stay zero; the
	 * bipartite order is the only option that gets a value.
	 */
	public TransformParameters(boolean enabled) {
		this.dichotomize = enabled;
		this.conform = enabled;
		this.createUnionMatrices = enabled;
		this.createPartitionMatrices = enabled;
		this.symmetrize = enabled;
		this.symmetrizeBipartite = enabled;
		this.removeIsolates = enabled;
		this.removePendants = enabled;
		this.binarize = enabled;
		this.filterEdges = enabled;
		this.subsetNodes = enabled;
		this.removeNodes = enabled;
		this.createMetaMatrix = enabled;
		this.removeGraphs = enabled;
		this.transpose = false;
		
		// A fresh list per instance, so changing one object's order leaves other instances alone.
		symmetrizeBipartiteOrder = new ArrayList<String>();
		symmetrizeBipartiteOrder.add("Agent");
		symmetrizeBipartiteOrder.add("Organization");
		symmetrizeBipartiteOrder.add("Knowledge");
		symmetrizeBipartiteOrder.add("Resource");
		symmetrizeBipartiteOrder.add("Belief");
		symmetrizeBipartiteOrder.add("Event");
		symmetrizeBipartiteOrder.add("Task");
		symmetrizeBipartiteOrder.add("Location");

	}
	
	/**
	 * Throws NullPointerException while symmetrizeMethod is unset; the same holds for the three
	 * getters below and their fields.
	 */
	public String getSymmetrizeMethod(){
		return this.symmetrizeMethod.name();
	}
	
	public String getDichotomizeCriteria(){
	    return this.dichotomizeCriteria.name();
	}
	
	public String getConformMethod(){
		return this.conformMethod.name();
	}
	
	public String getFilterEdgesCriteria(){
		return this.filterEdgesCriteria.name();
	}
	
	/**
	 * Returns a new array copied from the order list, or null if the list was set to null.
	 */
	public String[] getSymmetrizeBipartiteOrder(){
		if(symmetrizeBipartiteOrder == null){
			return null;
		}
		return symmetrizeBipartiteOrder.toArray(new String[symmetrizeBipartiteOrder.size()]);
	}

	/**
	 * Whether the flag for the given transform is set.
	 */
	public boolean isOperation(Operation operation) {
		switch (operation) {
		case DICHOTOMIZE: return dichotomize;
		case CONFORM: return conform;
		case CREATE_UNION_GRAPHS: return createUnionMatrices;
		case SYMMETRIZE: return symmetrize;
		case CREATE_METAMATRIX: return createMetaMatrix;
		case TRANSPOSE: return transpose;
		case SYMMETRIZE_BIPARTITE: return symmetrizeBipartite;
		case REMOVE_ISOLATES: return removeIsolates;
		case REMOVE_PENDANTS: return removePendants;
		case CREATE_ATTRIBUTE_PARTITION_GRAPHS: return createPartitionMatrices;
		case BINARIZE: return binarize;
		case FILTER_EDGES: return filterEdges;
		case SUBSET_NODES: return subsetNodes;
		case REMOVE_NODES: return removeNodes;
		case REMOVE_GRAPHS: return removeGraphs;
		default: return false;
		}
	}

	/**
	 * True when no transform flag is set; the option fields are not looked at.
	 */
	public boolean isEmpty() {
		// Stops at the first set flag. With only removeGraphs set, all fifteen operations are
		// checked and the last one makes it return false.
		for (Operation operation : Operation.values()) {
			if (isOperation(operation)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces any earlier selection with the reduced form: uni-modal networks symmetrized by sum
	 * and bi-modal networks that are transposes of each other combined (in the default nodeset
	 * order).
	 */
	public void setDefaultReducedForm() {
		// The current order is kept so a custom ordering survives the reset; the fresh default is
		// used only when it was null.
		List<String> order = symmetrizeBipartiteOrder;
		// A disabled instance supplies the cleared values, so every flag copied below is false.
		TransformParameters none = new TransformParameters(false);
		dichotomize = none.dichotomize;
		conform = none.conform;
		createUnionMatrices = none.createUnionMatrices;
		createPartitionMatrices = none.createPartitionMatrices;
		removeIsolates = none.removeIsolates;
		removePendants = none.removePendants;
		binarize = none.binarize;
		filterEdges = none.filterEdges;
		subsetNodes = none.subsetNodes;
		removeNodes = none.removeNodes;
		createMetaMatrix = none.createMetaMatrix;
		removeGraphs = none.removeGraphs;
		transpose = false;
		symmetrize = true;
		// Option fields other than symmetrizeMethod and the order, such as criteria, cutoffs and
		// node lists, keep their previous values.
		symmetrizeMethod = SymmetrizeMethod.Sum;
		symmetrizeBipartite = true;
		symmetrizeBipartiteOrder = order != null ? order : none.symmetrizeBipartiteOrder;
	}
}
