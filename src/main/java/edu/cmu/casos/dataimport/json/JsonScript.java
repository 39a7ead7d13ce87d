/*
 * Collects what an import does with each JSON object: the nodesets to create, plus bindings that
 * tie JSON fields to nodesets, one optional date, node attributes and graph links. Each add method
 * wraps its arguments in a small binding object and appends it, so bindings keep the order they
 * were added in and duplicates are kept. The getters return the live lists, not copies, so
 * anything a caller changes through them changes the script itself.
 */
package edu.cmu.casos.dataimport.json;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.PropertyIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Which JSON fields become nodes, attributes, links and the date of each imported JSON object.
 */
public class JsonScript {

	/** The nodes of a nodeset are the values of a field. */
	public static class NodesetBinding {
		public NodesetInfo nodesetInfo;
		public JsonField nodeIdField;
	}

	/** The date of each object is the value of a field. */
	public static class DateBinding {
		public DateInfo dateInfo;
		public JsonField dateField;
	}

	/** The attribute of the nodes of a nodeset binding is the value of a field. */
	public static class AttributeBinding {
		public NodesetBinding nodesetBinding;
		public PropertyIdentity attributeInfo;
		public JsonField valueField;
	}

	/** A link from each source field value to each target field value. */
	public static class GraphBinding {
		public GraphInfo graphInfo;
		public JsonField sourceIdField;
		public JsonField targetIdField;
		public JsonField edgeValueField;
		public JsonField edgeTypeField;
	}

	/**
	 * Only lists the nodesets; adding one here binds no JSON field to it.
	 */
	private final List<NodesetInfo> nodesetsToCreate = new ArrayList<NodesetInfo>();
	private final List<NodesetBinding> nodesetBindings = new ArrayList<NodesetBinding>();
	/**
	 * Null until setDateBinding runs and again after clearDateBinding, so users of getDateBinding
	 * must handle null; a later set replaces the earlier binding.
	 */
	private DateBinding dateBinding;
	private final List<AttributeBinding> attributeBindings = new ArrayList<AttributeBinding>();
	private final List<GraphBinding> graphBindings = new ArrayList<GraphBinding>();

	public void addNodesetToCreate(NodesetInfo nodesetInfo) {
		nodesetsToCreate.add(nodesetInfo);
	}

	public List<NodesetInfo> getNodesetsToCreate() {
		return nodesetsToCreate;
	}

	public void addNodesetBinding(NodesetInfo nodesetInfo, JsonField nodeIdField) {
		nodesetBindings.add(createNodesetBinding(nodesetInfo, nodeIdField));
	}

	public List<NodesetBinding> getNodesetBindings() {
		return nodesetBindings;
	}

	/**
	 * Replaces all current bindings with the elements of the given collection, in its iteration
	 * order; the collection itself is not kept, so later changes to it do not reach the script.
	 */
	public void setNodesetBindings(Collection<NodesetBinding> bindings) {
		nodesetBindings.clear();
		nodesetBindings.addAll(bindings);
	}

	public void setDateBinding(DateInfo dateInfo, JsonField dateField) {
		dateBinding = new DateBinding();
		dateBinding.dateInfo = dateInfo;
		dateBinding.dateField = dateField;
	}

	public DateBinding getDateBinding() {
		return dateBinding;
	}

	public void clearDateBinding() {
		dateBinding = null;
	}

	/**
	 * The nodeset binding built here belongs only to this attribute binding and is not added to
	 * nodesetBindings.
	 */
	public void addAttributeBinding(NodesetInfo nodesetInfo, JsonField nodeIdField, PropertyIdentity attributeInfo, JsonField valueField) {
		AttributeBinding binding = new AttributeBinding();
		binding.nodesetBinding = createNodesetBinding(nodesetInfo, nodeIdField);
		binding.attributeInfo = attributeInfo;
		binding.valueField = valueField;
		addAttributeBinding(binding);
	}

	public void addAttributeBinding(AttributeBinding binding) {
		attributeBindings.add(binding);
	}

	public List<AttributeBinding> getAttributeBindings() {
		return attributeBindings;
	}

	public void addGraphBinding(GraphInfo graphInfo, JsonField sourceIdField, JsonField targetIdField) {
		// Leaves the edge value and edge type fields null in the binding.
		addGraphBinding(graphInfo, sourceIdField, targetIdField, null, null);
	}

	public void addGraphBinding(GraphInfo graphInfo, JsonField sourceIdField, JsonField targetIdField,
			JsonField edgeValueField, JsonField edgeTypeField) {
		GraphBinding binding = new GraphBinding();
		binding.graphInfo = graphInfo;
		binding.sourceIdField = sourceIdField;
		binding.targetIdField = targetIdField;
		binding.edgeValueField = edgeValueField;
		binding.edgeTypeField = edgeTypeField;
		addGraphBinding(binding);
	}

	public void addGraphBinding(GraphBinding binding) {
		graphBindings.add(binding);
	}

	public List<GraphBinding> getGraphBindings() {
		return graphBindings;
	}

	public void clearGraphBindings() {
		graphBindings.clear();
	}

	/**
	 * Each call makes a new object, so two bindings built from the same arguments are separate,
	 * unshared instances.
	 */
	private static NodesetBinding createNodesetBinding(NodesetInfo nodesetInfo, JsonField nodeIdField) {
		NodesetBinding binding = new NodesetBinding();
		binding.nodesetInfo = nodesetInfo;
		binding.nodeIdField = nodeIdField;
		return binding;
	}
}
