/*
 * Supplies the column list and string cell values for the change-list node grid. Node statistics
 * and component clustering are injected through setters and may be null. Until they are set, the
 * status, degree and component cells are null. The column set depends on automapMode, and cell
 * values are chosen by comparing the requested property with the static properties through equals.
 */
package edu.cmu.casos.automap.changelist.gui.keyset;

import edu.cmu.casos.algorithms.Clustering;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.NodeStatus;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Key set model for the change list nodes.
 * 
 */
public class ChangeListKeySetNodeModel extends KeySetModel<OrgNode>
{
	public final static KeySetProperty ENTITY_ID = new KeySetProperty("Node ID");
	public final static KeySetProperty ENTITY_TITLE = new KeySetProperty("Node Label");
	/**
	 * CLASS_TYPE and NODESET carry the same label. Automap mode lists NODESET and otherwise
	 * CLASS_TYPE, so only one of them appears in a given column list.
	 */
	public final static KeySetProperty CLASS_TYPE = new KeySetProperty("Nodeset Class");
	public final static KeySetProperty CLASS_ID = new KeySetProperty("Nodeset ID");
	public final static KeySetProperty NODESET = new KeySetProperty("Nodeset Class");
	public final static KeySetProperty STATUS = new KeySetProperty("Status");
	public final static KeySetProperty ACTION = new KeySetProperty("Action");
	public final static KeySetProperty NODE_TYPE = new KeySetProperty("Node Type");
	public final static KeySetProperty IN_DEGREE = new KeySetProperty("In-Degree");
	public final static KeySetProperty OUT_DEGREE = new KeySetProperty("Out-Degree");
	public final static KeySetProperty COMPONENT = new KeySetProperty("Component");

	/**
	 * Null until setNodeInfo is called. The STATUS, IN_DEGREE and OUT_DEGREE cells return null
	 * while it is unset.
	 */
	private NodeStats nodeInfo;
	/**
	 * Null until setNodeComponents is called. The COMPONENT cell returns null while it is unset.
	 */
	private Clustering<OrgNode> nodeComponents;
	/**
	 * Defaults to false, so a new model lists the nodeset class and ID columns unless the flag is
	 * set.
	 */
	private boolean automapMode = false;

	/**
	 * Package-private; the node view creates it in createKeySetModel.
	 */
	ChangeListKeySetNodeModel()
	{
		super();
	}

	public boolean isAutomapMode() {
		return automapMode;
	}

	public void setAutomapMode(boolean automapMode) {
		this.automapMode = automapMode;
	}

	/**
	 * Passes in the node stats and node is required in order to provide node stat information.
	 * 
	 * @param nodeInfo node stats object created previously on a matrix.
	 * 
	 * @see NodeStats
	 */
	public void setNodeInfo(NodeStats nodeInfo)
	{
		this.nodeInfo = nodeInfo;
	}
	
	/**
	 * Passes in the node components which required in order to provide node component information.
	 * 
	 * @param nodeComponents nodeComponents object created previously on a matrix.
	 * 
	 * @see Clustering
	 */
	public void setNodeComponents(Clustering<OrgNode> nodeComponents)
	{
		this.nodeComponents = nodeComponents;
	}

	@Override
	public List<IPropertyIdentity> getPropertyNames()
	{
		// Example: automap mode yields 8 columns, with NODESET replacing CLASS_TYPE and CLASS_ID.
		// The other mode yields 9.
		List<IPropertyIdentity> list = new ArrayList<IPropertyIdentity>();
		if (isAutomapMode()) {
			list.add(ENTITY_ID);
			list.add(NODESET);
			list.add(ACTION);
			list.add(NODE_TYPE);
			list.add(STATUS);
			list.add(IN_DEGREE);
			list.add(OUT_DEGREE);
			list.add(COMPONENT);
		}
		else
		{
			list.add(ENTITY_ID);
			list.add(CLASS_TYPE);
			list.add(CLASS_ID);
			list.add(ACTION);
			list.add(NODE_TYPE);
			list.add(STATUS);
			list.add(IN_DEGREE);
			list.add(OUT_DEGREE);
			list.add(COMPONENT);
		}
		return list;
	}

	@Override
	public void setPropertyValue(OrgNode obj, IPropertyIdentity prop, Object value)
	{
		// read-only model
	}

	@Override
	public String getPropertyValue(OrgNode node, IPropertyIdentity prop)
	{
		// The first property that matches wins. Each branch reads the node directly, or reads the
		// injected stats or clustering.
		if (prop.equals(ENTITY_ID)) {
			return node.getId();
		} else if (prop.equals(ENTITY_TITLE)) {
			return node.getTitle();
		} else if (prop.equals(CLASS_TYPE)) {
			return node.getContainer().getType();
		} else if (prop.equals(CLASS_ID)) {
			return node.getContainer().getId();
		} else if (prop.equals(STATUS)) {
			// Two null checks: the stats may be unset, or they may hold no status for this node.
			NodeStatus status = nodeInfo == null ? null : nodeInfo.getStatus(node);
			return status == null ? null : status.toString();
		} else if (prop.equals(ACTION)) {
			return ChangeList.getNodeActionString(node);
		} else if (prop.equals(NODE_TYPE)) {
			return ChangeList.getNodeTypeString(node);
		} else if (prop.equals(IN_DEGREE)) {
			Integer degree = nodeInfo == null ? null : nodeInfo.getInDegree(node);
			return degree == null ? null : degree.toString();	
		} else if (prop.equals(OUT_DEGREE)) {
			Integer degree = nodeInfo == null ? null : nodeInfo.getOutDegree(node);
			return degree == null ? null : degree.toString();
		} else if (prop.equals(COMPONENT)) {
			// The component number comes from the clustering's assignment for this node. It is
			// null when the clustering is unset or gives no assignment.
			Integer component = nodeComponents == null ? null : nodeComponents.getAssignment(node);
			return component == null ? null : component.toString();
		} else if (prop.equals(NODESET)) {
			return ChangeList.getNodeClassString(node);
		}
		// A property with no branch gives an empty string, unlike unset stats, which give null.
		return "";
	}
}
