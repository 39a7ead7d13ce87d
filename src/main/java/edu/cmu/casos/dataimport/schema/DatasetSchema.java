/*
 * Describes a named dataset layout: the nodesets, graphs and typed node properties a meta-matrix
 * must contain, plus the graphs and properties derived from it. Setters turn enum entries into
 * NodesetInfo, GraphInfo and PropertyIdentity values and replace earlier contents. Getters hand
 * back the live collections, which DatasetSchemaController reads directly. A side map keeps
 * tooltip text for schema items.
 */
package edu.cmu.casos.dataimport.schema;

import edu.cmu.casos.dataimport.EnumUtility.IEnumAttribute;
import edu.cmu.casos.dataimport.EnumUtility.IEnumNetwork;
import edu.cmu.casos.dataimport.EnumUtility.IEnumNodeset;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MapList;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatasetSchema implements IDatasetSchema {

	private final String name;

	private final List<NodesetInfo> nodesets = new ArrayList<>();
	private final List<GraphInfo> graphs = new ArrayList<>();
	/**
	 * Required properties, grouped under the info of the nodeset that owns each one.
	 */
	private final MapList<NodesetInfo, IPropertyIdentity> properties = new MapList<>();

	private final List<GraphInfo> derivedGraphs = new ArrayList<>();
	private final MapList<NodesetInfo, IPropertyIdentity> derivedProperties = new MapList<>();
	
	/**
	 * Tooltip text keyed by schema item, filled by setToolTip and by the IDatasetSchemaGraph
	 * overload of setDerivedGraphs.
	 */
	private final Map<Object, String> descriptionMap = new HashMap<>();
			

	public DatasetSchema(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the backing list itself, so changes made by the caller alter this schema.
	 */
	public List<NodesetInfo> getRequiredNodesets() {
		return nodesets;

	}

	public List<GraphInfo> getRequiredGraphs() {
		return graphs;
	}

	public MapList<NodesetInfo, IPropertyIdentity> getProperties() {
		return properties;
	}
	
	public List<GraphInfo> getDerivedGraphs() {
		return derivedGraphs;
	}
	
	public MapList<NodesetInfo, IPropertyIdentity> getDerivedProperties() {
		return derivedProperties;
	}

	/**
	 * Each setter clears its collection first, so a second call replaces rather than appends, and
	 * a call with no arguments leaves the collection empty.
	 */
	public void setNodesets(IEnumNodeset... enumNodesets) {
		nodesets.clear();
		for (IEnumNodeset nodeset : enumNodesets) {
			nodesets.add(asInfo(nodeset));
		}
	}

	public void setProperties(IEnumAttribute... enumServices) {
		properties.clear();
		for (IEnumAttribute service : enumServices) {
			// The attribute's own nodeset is converted too and used as the grouping key.
			properties.put(asInfo(service.getNodeset()), asInfo(service));
		}
	}
	
	public void setDerivedProperties(IEnumAttribute... enumServices) {
		derivedProperties.clear();
		for (IEnumAttribute service : enumServices) {
			derivedProperties.put(asInfo(service.getNodeset()), asInfo(service));
		}
	}

	public void setGraphs(IEnumNetwork... enumGraphs) {
		graphs.clear();
		for (IEnumNetwork graph : enumGraphs) {
			graphs.add(asInfo(graph));
		}
	}

	private IPropertyIdentity asInfo(IEnumAttribute enumAttribute) {
		return new PropertyIdentity(enumAttribute.getPropertyId(), enumAttribute.getType(), enumAttribute
				.isSingleValued());
	}
	
	public void setDerivedGraphs(IEnumNetwork... enumGraphs) {
		derivedGraphs.clear();
		for (IEnumNetwork graph : enumGraphs) {
			derivedGraphs.add(asInfo(graph));
		}
	}
	
	/**
	 * Chosen over the IEnumNetwork overload when the arguments are IDatasetSchemaGraph, which
	 * extends IEnumNetwork. It also records each graph's tooltip under the GraphInfo it builds.
	 */
	public void setDerivedGraphs(IDatasetSchemaGraph... enumGraphs) {
		derivedGraphs.clear();
		for (IDatasetSchemaGraph graph : enumGraphs) {
			GraphInfo info = asInfo(graph);
			derivedGraphs.add(info);
			descriptionMap.put(info, graph.getToolTipText());
		}
	}

	public NodesetInfo asInfo(IEnumNodeset enumNodeset) {
		return new NodesetInfo(enumNodeset.getId(), enumNodeset.getType());
	}

	public GraphInfo asInfo(IEnumNetwork enumNetwork) {
		// Source and target are converted with the nodeset overload of asInfo.
		return new GraphInfo(enumNetwork.getId(), asInfo(enumNetwork.getSource()), asInfo(enumNetwork.getTarget()));
	}

	public void setToolTip(Object object, String toolTipText) {
		descriptionMap.put(object, toolTipText);
	}

	/**
	 * Returns null for an item with no recorded text.
	 */
	public String getDescription(Object item) {
		return descriptionMap.get(item);
	}

}
