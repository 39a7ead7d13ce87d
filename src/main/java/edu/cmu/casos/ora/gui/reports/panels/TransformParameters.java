/*
 * Holds the settings for a chain of network transforms that run before reports are generated. The
 * caller turns operations on or off in an ordered list and sets the values each operation reads,
 * such as criteria, cutoffs, methods, graph ids and node, nodeset or graph lists.
 * TransformParametersXML walks that list in order and reads the matching values to write one XML
 * element per operation. Values tied to an operation that is not in the list are kept but never
 * written.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransformParameters {
	/**
	 * Each constant carries the XML element name that TransformParametersXML uses for it. The
	 * declaration order is also the order in which addAllOperations appends the constants.
	 */
	public enum Operation {
		REMOVE_ISOLATES("removeIsolates"),
		REMOVE_PENDANTS("removePendants"),
		REMOVE_SELF_LOOPS("removeSelfLoops"),
		SYMMETRIZE("symmetrize"), 
		BINARIZE("binarize"),
		FILTER_EDGES("filterEdges"),
		SUBSET_NODES("subsetNodes"),
		REMOVE_NODES("removeNodes"), 
		SUBSET_GRAPHS("subsetGraphs"),
		REMOVE_GRAPHS("removeGraphs"),
		DICHOTOMIZE("dichotomize"),
		CONFORM("conform"),
		CREATE_UNION_GRAPHS("createUnionGraphs"),
		CREATE_IMPLICIT_LOCATION_GRAPHS("createImplicitLocationGraphs"),
		CREATE_ATTRIBUTE_PARTITION_GRAPHS("createAttributePartitionGraphs"),
		TRANSPOSE("transpose"),
		TRANSPOSE_BY_NODESET_ORDER("transposeByNodesetOrder"),
		COMBINE_UNIMODAL_GRAPHS_BY_TYPE("combineUnimodalGraphsByType"),
		COMBINE_BIMODAL_GRAPHS_BY_TYPE("combineBimodalGraphsByType"),
		CREATE_METAMATRIX("createMetaMatrix"),
		TRANSFORM_NEGATIVE_EDGES("transformNegativeEdges");

		Operation(String xmlElementName) {
			this.xmlElementName = xmlElementName;
		}

		private final String xmlElementName;

		/**
		 * @return the xmlElementName
		 */
		public String getXmlElementName() {
			return xmlElementName;
		}
	};
	
	/**
	 * The order of entries is insertion order, and it becomes the order of elements in the written
	 * XML. addOperation keeps this list free of duplicates; addAllOperations does not.
	 */
	private final List<Operation> operationList = new ArrayList<Operation>();

	/**
	 * Shared by the dichotomize and filter-edges settings. toString returns the label for display,
	 * while the XML writer stores name(), so lessThanEquals is written rather than "Less than or
	 * equal to".
	 */
	public enum DichotomizeCriteria {
		lessThan("Less than"), 
		lessThanEquals("Less than or equal to"), 
		equals("Equal to"), 
		notEquals("Not equal to"), 
		greaterThanEquals("Greater than or equal to"), 
		greaterThan("Greater than");

		String displayName;

		DichotomizeCriteria(String displayName) {
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			return displayName;
		}

	}
	
	private DichotomizeCriteria dichotomizeCriteria;
	/**
	 * Keeps the float default of 0.0 until set, and is written as String.valueOf of the float.
	 */
	private float dichotomizeCutoff;
	
	public enum ConformMethod {
		None, Union, Intersect;
	}

	/**
	 * This field and the other enum-valued method fields start as null. The XML writer calls
	 * name() on the one that matches each listed operation, so it has to be set before that
	 * operation is serialized.
	 */
	private ConformMethod conformMethod;
	
	// controls how unimodal and bimodal networks are combined by relation type
	public enum UnionIntersectMethod {
		Sum, Binary, Average, Minimum, Maximum;
	}
	private UnionIntersectMethod combineUnimodalGraphsByTypeMethod;
	private UnionIntersectMethod combineBimodalGraphsByTypeMethod;
	private NodesetInfo createMetaMatrixNodesetData;
	/**
	 * Defaults to the canonical type order. Arrays.asList gives a fixed-size list, so adding to or
	 * removing from the default list throws; replace it through the setter instead.
	 */
	private List<NodesetType> transposeNodesetOrder = Arrays.asList(NodesetType.getCanonicalTypes());
	
	/**
	 * These graph ids are optional. A null or empty value leaves the graphId attribute out of the
	 * written element.
	 */
	private String removeIsolatesGraphId;
	private String removePendantsGraphId;
	private String createPartitionGraphsAttribute; // str attrib ID
	
	public enum SymmetrizeMethod {
		Maximum, Minimum, Sum, Average;
	}

	private SymmetrizeMethod symmetrizeMethod;
	private DichotomizeCriteria filterEdgesCriteria;
	private float filterEdgesCutoff;
	/**
	 * The lists start empty. Their getters return the fields themselves and the setters store the
	 * caller's list, so changes made through either reference are shared with this object.
	 */
	private List<OrgNode> subsetNodeList = new ArrayList<OrgNode>();
	private List<Nodeset> subsetNodesetList = new ArrayList<Nodeset>();
	private List<OrgNode> removeNodeList = new ArrayList<OrgNode>();
	private List<Nodeset> removeNodesetList = new ArrayList<Nodeset>();
	private List<Graph> removeGraphsList = new ArrayList<Graph>();
	private List<Graph> subsetGraphList = new ArrayList<Graph>();
	
	/**
	 * The display strings are Swing labels. The scaleToUnit label uses HTML so that it can show a
	 * half character.
	 */
	public enum TransformNegativeEdgesMethod {
		remove("Remove negative links"),
		absoluteValue("Make them positive (absolute value)"),
		scaleToUnit("<html>Scale negative into (0,&frac12) and positive into (&frac12,1)"),
		partition("Partition links into positive and negative networks");
		
		String displayName;

		TransformNegativeEdgesMethod(String displayName) {
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			return displayName;
		}

	}
	private TransformNegativeEdgesMethod transformNegativeEdgesMethod;

	
  /**
   * Starts with no operations selected and every value at its default.
   */
  public TransformParameters() {
  }

  /**
   * Passing true selects every Operation in declaration order, which is the same as calling
   * addAllOperations.
   */
  public TransformParameters(boolean allByDefault) {
    if (allByDefault) {
      addAllOperations();
    }
  }
  
  public void clearAllOperations() {
  	operationList.clear();
  }
  
  /**
   * Appends every constant without checking whether it is already present, so calling this on a
   * non-empty list repeats entries. Call clearAllOperations first to get each operation exactly
   * once.
   */
  public void addAllOperations() {
  	for (Operation operation : Operation.values()) {
  		operationList.add(operation);
  	}
  }
  
	/**
	 * List.remove(Object) drops only the first matching entry, and it does nothing if the
	 * operation is absent.
	 */
	public void removeOperation(Operation operation) {
		operationList.remove(operation);
	}

	public boolean isOperation(Operation operation) {
		return operationList.contains(operation);
	}
	
	/**
	 * Skipping entries already present keeps each operation once, so it is serialized once.
	 */
	public void addOperation(Operation operation) {
		if (!operationList.contains(operation)) {
			operationList.add(operation);
		}
	}

	/**
	 * Returns a copy, so a caller that changes the returned list does not change the selected
	 * operations.
	 */
	public List<Operation> getOperationList() {
		return new ArrayList<Operation>(operationList);
	}

  /**
   * Replaces the whole selection with five operations in this order: self-loop removal,
   * symmetrize, transpose by nodeset order, bimodal combine and unimodal combine. Each method it
   * needs is set to Sum. All other fields are left as they were.
   */
  public void setDefaultReducedForm() {
    clearAllOperations();
    addOperation(Operation.REMOVE_SELF_LOOPS);
    addOperation(Operation.SYMMETRIZE);
    setSymmetrizeMethod(TransformParameters.SymmetrizeMethod.Sum);
    addOperation(Operation.TRANSPOSE_BY_NODESET_ORDER);
    addOperation(Operation.COMBINE_BIMODAL_GRAPHS_BY_TYPE);
    setCombineBimodalGraphsByTypeMethod(TransformParameters.UnionIntersectMethod.Sum);
    addOperation(Operation.COMBINE_UNIMODAL_GRAPHS_BY_TYPE);
    setCombineUnimodalGraphsByTypeMethod(TransformParameters.UnionIntersectMethod.Sum);
  }

	public SymmetrizeMethod getSymmetrizeMethod() {
		return symmetrizeMethod;
	}

	public DichotomizeCriteria getDichotomizeCriteria() {
		return dichotomizeCriteria;
	}

	public ConformMethod getConformMethod() {
		return conformMethod;
	}

	public DichotomizeCriteria getFilterEdgesCriteria() {
		return filterEdgesCriteria;
	}

	public UnionIntersectMethod getCombineUnimodalGraphsByTypeMethod() {
		return combineUnimodalGraphsByTypeMethod;
	}

	public float getDichotomizeCutoff() {
		return dichotomizeCutoff;
	}

	public void setDichotomizeCutoff(float dichotomizeCutoff) {
		this.dichotomizeCutoff = dichotomizeCutoff;
	}

	public UnionIntersectMethod getCombineBimodalGraphsByTypeMethod() {
		return combineBimodalGraphsByTypeMethod;
	}

	public void setCombineBimodalGraphsByTypeMethod(
			UnionIntersectMethod combineBimodalGraphsByTypeMethod) {
		this.combineBimodalGraphsByTypeMethod = combineBimodalGraphsByTypeMethod;
	}

	public NodesetInfo getCreateMetaMatrixNodesetData() {
		return createMetaMatrixNodesetData;
	}
	public void setCreateMetaMatrixNodesetData(
			NodesetInfo createMetaMatrixNodesetData) {
		this.createMetaMatrixNodesetData = createMetaMatrixNodesetData;
	}
	public String getRemoveIsolatesGraphId() {
		return removeIsolatesGraphId;
	}
	public void setRemoveIsolatesGraphId(String removeIsolatesGraphId) {
		this.removeIsolatesGraphId = removeIsolatesGraphId;
	}
	public String getRemovePendantsGraphId() {
		return removePendantsGraphId;
	}
	public void setRemovePendantsGraphId(String removePendantsGraphId) {
		this.removePendantsGraphId = removePendantsGraphId;
	}
	public String getCreatePartitionGraphsAttribute() {
		return createPartitionGraphsAttribute;
	}
	public void setCreatePartitionGraphsAttribute(String str) {
		this.createPartitionGraphsAttribute = str;
	}

	public float getFilterEdgesCutoff() {
		return filterEdgesCutoff;
	}

	public void setFilterEdgesCutoff(float filterEdgesCutoff) {
		this.filterEdgesCutoff = filterEdgesCutoff;
	}

	public List<OrgNode> getSubsetNodeList() {
		return subsetNodeList;
	}

	public void setSubsetNodeList(List<OrgNode> subsetNodeList) {
		this.subsetNodeList = subsetNodeList;
	}

	public List<Nodeset> getSubsetNodesetList() {
		return subsetNodesetList;
	}

	public void setSubsetNodesetList(List<Nodeset> subsetNodesetList) {
		this.subsetNodesetList = subsetNodesetList;
	}

	public List<OrgNode> getRemoveNodeList() {
		return removeNodeList;
	}

	public void setRemoveNodeList(List<OrgNode> removeNodeList) {
		this.removeNodeList = removeNodeList;
	}

	public List<Nodeset> getRemoveNodesetList() {
		return removeNodesetList;
	}

	public void setRemoveNodesetList(List<Nodeset> removeNodesetList) {
		this.removeNodesetList = removeNodesetList;
	}

	public List<Graph> getRemoveGraphsList() {
		return removeGraphsList;
	}

	public void setRemoveGraphsList(List<Graph> remoteGraphsList) {
		this.removeGraphsList = remoteGraphsList;
	}

	public List<Graph> getSubsetGraphList() {
		return subsetGraphList;
	}

	public void setSubsetGraphList(List<Graph> subsetGraphList) {
		this.subsetGraphList = subsetGraphList;
	}

	public void setDichotomizeCriteria(DichotomizeCriteria dichotomizeCriteria) {
		this.dichotomizeCriteria = dichotomizeCriteria;
	}

	public void setConformMethod(ConformMethod conformMethod) {
		this.conformMethod = conformMethod;
	}

	public void setCombineUnimodalGraphsByTypeMethod(
			UnionIntersectMethod method) {
		this.combineUnimodalGraphsByTypeMethod = method;
	}

	public void setSymmetrizeMethod(SymmetrizeMethod symmetrizeMethod) {
		this.symmetrizeMethod = symmetrizeMethod;
	}

	public void setFilterEdgesCriteria(DichotomizeCriteria filterEdgesCriteria) {
		this.filterEdgesCriteria = filterEdgesCriteria;
	}

	public List<NodesetType> getTransposeNodesetOrder() {
		return transposeNodesetOrder;
	}

	public void setTransposeNodesetOrder(List<NodesetType> transposeNodesetOrder) {
		this.transposeNodesetOrder = transposeNodesetOrder;
	}
	
	public void setTransformNegativeEdgesMethod(
			TransformNegativeEdgesMethod method) {
		this.transformNegativeEdgesMethod = method;
	}
	public TransformNegativeEdgesMethod getTransformNegativeEdgesMethod() {
		return transformNegativeEdgesMethod;
	}

  /**
   * True when no operation is selected, whatever values are set.
   */
  public boolean isEmpty() {
    return operationList.isEmpty();
  }

}
