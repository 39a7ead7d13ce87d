/*
 * Static helpers that let enum-style schema descriptions (IEnumNodeset, IEnumNetwork,
 * IEnumAttribute) create and fill nodesets, networks and node attributes in a MetaMatrix.
 * Attribute helpers first compare the node's nodeset type with the type the attribute declares and
 * throw a plain Exception on mismatch, and the integer helpers also require a numerical attribute
 * type. Further helpers derive data from existing networks (degree attributes, folded networks,
 * binarized copies) and match enum constants to header names.
 */
package edu.cmu.casos.dataimport;

import edu.cmu.casos.measures.EdgeTransformations;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.mainview.algebra.MatrixAlgebraController;

import java.util.EnumMap;
import java.util.List;

public class EnumUtility {
    
    public static Nodeset get(IEnumNodeset enumNodeset, MetaMatrix model) {
		return model.getNodeset(enumNodeset.getId());
	}
	
	public static Nodeset getOrCreate(IEnumNodeset enumNodeset, MetaMatrix model) {
		return model.getOrCreateNodeset(enumNodeset.getId(), enumNodeset.getType().getName());
	}

	/**
	 * Creates the nodeset if needed and trims the id, so " n1 " and "n1" name the same node;
	 * returns null when no nodeset comes back.
	 */
	public static OrgNode getOrCreateNode(IEnumNodeset enumName,
			MetaMatrix model, String nodeId) {
		
		Nodeset nodeset = getOrCreate(enumName, model);
		return nodeset != null ?  nodeset.getOrCreateNode(nodeId.trim()) : null;
		
	}

	/**
	 * After the type check, gets or creates the property with the attribute's id, value type and
	 * single-valued flag.
	 */
	public static IProperty getOrCreate(IEnumAttribute attribute, OrgNode node) throws Exception {
		if (node.getContainer().getNodesetType() != attribute.getNodeset().getType())
		{
			throw new Exception ("Cannot set the attribute for node " + node.getId() +" because the nodeset does not have the correct type = " + attribute.getNodeset().getType());
		}
		return node.getOrCreateProperty(attribute.getPropertyId(), attribute.getType(), attribute.isSingleValued());
	}
	
	/**
	 * An empty value returns before the type check, so it never throws; other values go to the
	 * property's addValue.
	 */
	public static void addValue(IEnumAttribute attribute, OrgNode node, String value) throws Exception {
		if (StringUtils.isEmpty(value))
		{
			return;
		}
		NodesetType nodesetType = attribute.getNodeset().getType();
		if (node.getContainer().getNodesetType() !=  nodesetType)
		{
			throw new Exception ("Cannot set the attribute for node " + node.getId() +" because the nodeset does not have the correct type = " + nodesetType);
		}
		IProperty p = getOrCreate(attribute, node);
		p.addValue(value);
	}
	
	public static String getValue(IEnumAttribute attribute, OrgNode node) throws Exception {
		if (node.getContainer().getNodesetType() !=  attribute.getNodeset().getType())
		{
			throw new Exception ("Cannot set the attribute for node " + node.getId() +" because the nodeset does not have the correct type = " + attribute.getNodeset().getType());
		}
		return node.getPropertyValue(attribute.getPropertyId());
	}
	
	public static String getValue(IEnumAttribute attribute, Nodeset nodeset, String nodeId) throws Exception {
		if (nodeset.getNodesetType() !=  attribute.getNodeset().getType())
		{
			throw new Exception ("Cannot set the attribute for node " + nodeId +" because the nodeset does not have the correct type = " + attribute.getNodeset().getType());
		}
		return nodeset.getNodePropertyValue(nodeId, attribute.getPropertyId());
	}
	
	/**
	 * Keeps the larger of the stored and new integer: stored "3" with 5 becomes "5", with 2 stays
	 * "3". A negative value is ignored before any check, an empty property takes the new value,
	 * and a stored value that is not an integer string makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public static void replaceValueWithMaximum(IEnumAttribute attribute, OrgNode node, int newValue) throws Exception {
		if (newValue <0)
		{
			return;
		}
		if (node.getContainer().getNodesetType() != attribute.getNodeset().getType())
		{
			throw new Exception ("Cannot set the attribute for node " + node.getId() +" because the nodeset does not have the correct type = " + attribute.getNodeset().getType());
		}
		if (! attribute.getType().isNumerical())
		{
			throw new Exception("Cannot set value to maximum for attribute " + attribute.getPropertyId()+" because it is not a number.");
		}
		IProperty p = getOrCreate(attribute, node);
		if (p.size() == 0)
		{
			p.setValue(String.valueOf(newValue));
		}
		else
		{
			String old = p.getValue();
			int oldInt = Integer.valueOf(old);
			oldInt = Math.max(oldInt, newValue);
			p.setValue(String.valueOf(oldInt));
		}
	}
	
	/**
	 * Negative values are dropped silently, so this overload never stores a negative number.
	 */
	public static void setValue(IEnumAttribute attribute, OrgNode node, int value) throws Exception {
		if (value < 0)
		{
			return;
		}
		if (! attribute.getType().isNumerical())
		{
			throw new Exception("Cannot set integer value for attribute " + attribute.getPropertyId()+" because it is not a number.");
		}
		setValue(attribute, node, String.valueOf(value));
	}
	
	public static void setValue(IEnumAttribute attribute, OrgNode node, String value) throws Exception {
		if (node.getContainer().getNodesetType() != attribute.getNodeset().getType())
		{
			throw new Exception ("Cannot set the attribute for node " + node.getId() +" because the nodeset does not have the correct type = " + attribute.getNodeset().getType());
		}
		setValue(attribute, (IPropertyContainer) node, value);
	}
	/**
	 * Skips empty values and writes through setValue with no nodeset type check; the OrgNode
	 * overload above does that check before delegating here.
	 */
	public  static void setValue(IEnumAttribute attribute, IPropertyContainer n, String value) throws Exception
	{
		if (StringUtils.isEmpty(value))
		{
			return;
		}
		IProperty p = n.getOrCreateProperty(attribute.getPropertyId(), attribute.getType(), attribute.isSingleValued());
		
		p.setValue(value);
	}
	/**
	 * Returns true only when the property exists and holds at least one value; like the other
	 * integer helpers it throws for an attribute whose type is not numerical.
	 */
	public static boolean hasValue(IEnumAttribute attribute, OrgNode node) throws Exception {
		if (node.getContainer().getNodesetType() != attribute.getNodeset().getType())
		{
			throw new Exception ("Cannot set the attribute for node " + node.getId() +" because the nodeset does not have the correct type = " + attribute.getNodeset().getType());
		}
		if (! attribute.getType().isNumerical())
		{
			throw new Exception("Cannot set value to maximum for attribute " + attribute.getPropertyId()+" because it is not a number.");
		}
		IProperty p = node.getProperty(attribute.getPropertyId());
		if (p == null)
		{
			return false;
		}
		
		List <String> values = p.getValues();
		return ! values.isEmpty();
	}
	
	/**
	 * Adds to the stored integer: "4" plus 2 gives "6". An empty property starts at the increment,
	 * so an increment of 0 still creates the value "0"; a null node or negative increment returns
	 * with no effect.
	 */
	public static void incrementValue(IEnumAttribute attribute, OrgNode node, int increment) throws Exception {
		if (node == null)
		{
			return;
		}
		if (increment < 0)
		{
			return;
		}
		if (node.getContainer().getNodesetType() != attribute.getNodeset().getType())
		{
			throw new Exception ("Cannot set the attribute for node " + node.getId() +" because the nodeset does not have the correct type = " + attribute.getNodeset().getType());
		}
		if (! attribute.getType().isNumerical())
		{
			throw new Exception("Cannot increment value for attribute " + attribute.getPropertyId()+" because it is not a number.");
		}
		IProperty p = getOrCreate(attribute, node);
		if (p.size() == 0)
		{
			p.setValue(String.valueOf(increment));
		}
		else
		{
			int newValue = Integer.valueOf(p.getValue()) + increment;
			p.setValue(String.valueOf(newValue));
		}
	}


	public static void incrementValue(IEnumAttribute attribute, OrgNode node) throws Exception {
		incrementValue(attribute, node, 1);
	}
	public static Graph get(IEnumNetwork enumNetwork, MetaMatrix model) {
		return model.getGraph(enumNetwork.getId());
	}
	
	public static void createEdge(IEnumNetwork enumNetwork, MetaMatrix model, OrgNode source, OrgNode target) throws Exception {
		createEdge(enumNetwork, model, source, target, 1);
	}
	/**
	 * Uses the two nodes' own nodesets, so the network between them is created if missing; a null
	 * model or node is ignored, while wrong nodeset types throw from getOrCreate.
	 */
	public static void createEdge(IEnumNetwork enumNetwork, MetaMatrix model, OrgNode source, OrgNode target, float weight) throws Exception {
		if (model == null || source == null || target == null)
		{
			return;
		}
		Graph network = getOrCreate(enumNetwork, model, source.getContainer(), target.getContainer());
		if (network != null)
		{
			network.createEdge(source, target, weight);
		}
	}
	public static void createEdge(IEnumNetwork enumNetwork, MetaMatrix model, String sourceId, String targetId, float weight) throws Exception {
		if (model == null )
		{
			return;
		}
		Nodeset source = getOrCreate(enumNetwork.getSource(), model);
		Nodeset target = getOrCreate(enumNetwork.getTarget(), model);
		if (source != null && target != null)
		{
			Graph network = getOrCreate(enumNetwork, model, source,target );
			network.createEdge(sourceId, targetId, weight);
		}
		
		
	}
	/**
	 * Rejects nodesets whose types differ from the description, then reuses or creates the network
	 * and sets its binary flag from the description on every call, overwriting the flag of an
	 * existing network.
	 */
	public static Graph getOrCreate(IEnumNetwork enumNetwork, MetaMatrix model, Nodeset source, Nodeset target) throws Exception {
		String id = enumNetwork.getId();
		if (source.getNodesetType() != enumNetwork.getSource().getType())
		{
			throw new Exception("Cannot create graph "+ id + " because the source nodeset has the wrong type.");
		}
		if (target.getNodesetType() != enumNetwork.getTarget().getType())
		{
			throw new Exception("Cannot create graph "+ id + " because the target nodeset has the wrong type.");
		}
		Graph network = model.getOrCreateNetwork(id, source, target);
		network.setBinary(enumNetwork.isBinary());
		return network;
	}
	
	/**
	 * Joins the ids with " x " and appends " - suffix" when one is given: ids agent and task with
	 * suffix shared give "agent x task - shared".
	 */
	public static String createDefaultNetworkId(IEnumNodeset source,
			IEnumNodeset target, String suffix) {
		String id = source.getId() +" x " + target.getId();
		return StringUtils.isEmpty(suffix)?id: id+ " - "+suffix;
	}
	/**
	 * Unlike the method above, a non-empty suffix replaces the whole id instead of being appended.
	 */
	public static String createDefaultNetworkIdDirect(IEnumNodeset source,
			IEnumNodeset target, String suffix) {
		String id = source.getId() +" x " + target.getId();
		return StringUtils.isEmpty(suffix)?id: suffix;
	}
	

	public interface IEnumNodeset {
		public abstract NodesetType getType();

		public abstract String getId();
	}
	
	public static enum IsBinary {
		TRUE, FALSE
	}

	public interface IEnumNetwork {
		public abstract IEnumNodeset getSource();

		public abstract IEnumNodeset getTarget();

		public abstract String getId();

		public abstract boolean isBinary();
	}

	public interface IEnumAttribute {
		public abstract IEnumNodeset getNodeset();

		public abstract IPropertyIdentity.Type getType();

		public abstract String getPropertyId();

		public abstract boolean isSingleValued();
	}
	/**
	 * The map is cleared first, so a null array leaves it empty. Each constant maps to the first
	 * header equal to its toString ignoring case, and constants without a header stay absent; with
	 * headers {"Name","ID"} a constant printing as "id" maps to 1.
	 */
	public static <K extends Enum<K>> void populateEnumToColumnIndexMap(
			String[] headers, K[] enumHeaders,
			EnumMap<K, Integer> enumToColumnIndex) {
		enumToColumnIndex.clear();
		if(headers == null || enumHeaders == null) {
			return;
		}
		for(K enumHeader: enumHeaders) {
			for(int colIndex = 0;  colIndex < headers.length; colIndex++) {
				if(enumHeader.toString().equalsIgnoreCase(headers[colIndex])) {
					enumToColumnIndex.put(enumHeader, colIndex);
					break;
					
				}
			}
		}
	}


	/**
	 * Each name lands at its constant's ordinal, so the array must hold a full set of one enum's
	 * constants, such as values(); any input order still yields declaration order.
	 */
	public static String[] asStrings(Enum<?>[] enums) {
		String[] strings = new String[enums.length];
		for(Enum<?> e : enums) {
			strings[e.ordinal()] = e.toString();
		}
		return strings;
	}

	/**
	 * Fills an integer attribute with each node's degree. isIn goes to
	 * GraphMeasures.computeDegrees and isOut picks the row array over the column array; degrees
	 * match nodes by index, so nothing is written unless the attribute's nodeset has exactly as
	 * many nodes as the array has entries.
	 */
	public static void createDegreeIntegerAttribute(MetaMatrix model,
			IEnumNetwork enumNetwork, boolean isIn,
			IEnumAttribute attribute, boolean isOut) {
		Graph network = model.getGraph(enumNetwork.getId());
		if (network == null)
		{
			return ;
		}
		GraphMeasures.DegreeResult result = GraphMeasures.computeDegrees(network, isIn);
		float[] degrees = isOut? result.row : result.column;
		Nodeset nodeset = model.getNodeset(attribute.getNodeset().getId());
		if (nodeset == null || nodeset.size() != degrees.length)
		{
			return;
		}
		for (int i =0 ; i < nodeset.size(); i++)
		{
			// Degrees are rounded half up, so 2.5 stores 3 and 2.4 stores 2; a failure on one node
			// is printed and the loop goes on.
			int degree = Math.round(degrees[i]);
			try {
				setValue(attribute, nodeset.getNode(i), degree);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void createRowDegreeIntegerAttribute(MetaMatrix model,
			IEnumNetwork enumNetwork, boolean isIn,
			IEnumAttribute attribute) {
		createDegreeIntegerAttribute(model, enumNetwork, isIn, attribute, true);
		
	}

	public static void createColumnDegreeIntegerAttribute(MetaMatrix model,
			IEnumNetwork enumNetwork, boolean isIn,
			IEnumAttribute attribute) {
		createDegreeIntegerAttribute(model, enumNetwork, isIn, attribute, false);
		
	}
	/**
	 * Only compareRows is chosen at construction; the other switches start off and are set
	 * directly on the fields.
	 */
	public static class SparseFoldOptions {
		public final boolean compareRows;
		public boolean useEdgeWeights = false;
		public boolean onlyTopEdges = false;
		public boolean removeSelfLoops = false;

		public SparseFoldOptions(boolean compareRows) {
			this.compareRows = compareRows;
		}
		
	}
	/**
	 * Returns false when the source network is missing, has no rows or columns, or the fold yields
	 * nothing; otherwise returns true after self-loops are removed from the result, if asked.
	 */
	public static boolean sparseFold(MetaMatrix model,
			SparseFoldOptions sparseFoldOptions, IEnumNetwork networkEnum,
			IEnumNetwork resultEnumNetwork) {
		Graph network = get(networkEnum, model);
		if (network == null)
		{
			return false;
		}
		long rowCount = network.getRowCount();
		long columnCount = network.getColumnCount();
		if(rowCount == 0 || columnCount == 0) {
			return false;
		}
		// Stays 0 unless onlyTopEdges is set, in which case the source network's edge count is
		// passed to foldGraph.
		long topEdgeCount = 0;
		if(sparseFoldOptions.onlyTopEdges) {
			topEdgeCount = GraphMeasures.edgeCount(network);
		}
		Graph result = MatrixAlgebraController.foldGraph(network ,
				resultEnumNetwork.getId(), sparseFoldOptions.compareRows, sparseFoldOptions.useEdgeWeights, topEdgeCount);
		if (result == null)
		{
			return false;
		}
		if (sparseFoldOptions.removeSelfLoops)
		{
			EdgeTransformations.removeSelfLoops(result);
		}
		return true;
	}
	/**
	 * Removes any graph already under the result id before copying, so a rerun replaces the
	 * result; binarize is applied only to the copy.
	 */
	public static void createBinarizedGraph(MetaMatrix model, IEnumNetwork enumNetwork,
			IEnumNetwork resultEnum) throws Exception {
		Graph network = get(enumNetwork, model);
		if (network == null)
		{
			return;
		}
		Graph result = model.getGraph(resultEnum.getId());
		model.removeGraph(result);
		Graph copy = model.copyGraph(network, resultEnum.getId());
		EdgeTransformations.binarize(copy);
		
	}
	


}
