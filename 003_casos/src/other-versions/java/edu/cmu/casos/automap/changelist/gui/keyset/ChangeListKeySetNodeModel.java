/*
 * Node table model for the change-list node views. It picks the column set by mode and computes
 * each cell from the node itself, ChangeList's static helpers, node statistics and a component
 * clustering that callers supply through setters. Until setNodeInfo or setNodeComponents is
 * called, the status, degree and component cells come back null.
 */
package edu.cmu.casos.automap.changelist.gui.keyset;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetProperty;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListValidator;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.props.Clustering;

import java.util.ArrayList;
import java.util.List;

public class ChangeListKeySetNodeModel extends KeySetNodeModel
{
	//	Constant properties
	public static final KeySetProperty NODESET = new KeySetProperty("Node Class");
	public static final KeySetProperty STATUS = new KeySetProperty("Status");
	public static final KeySetProperty ACTION = new KeySetProperty("Action");
	public static final KeySetProperty NODE_TYPE = new KeySetProperty("Node Type");
	public static final KeySetProperty IN_DEGREE = new KeySetProperty("In-Degree");
	public static final KeySetProperty OUT_DEGREE = new KeySetProperty("Out-Degree");
	public static final KeySetProperty COMPONENT = new KeySetProperty("Component");

	//	Member variables
	private NodeStats nodeInfo;
	private Clustering<OrgNode> nodeComponents;

	//	Stand alone type
	private boolean automapMode = false;

	//	Constructor
	ChangeListKeySetNodeModel()
	{
		super.setUseNodeTitle(false);
	}

	//	Methods
	public boolean isAutomapMode()
	{
		return(automapMode);
	}

	public void setAutomapMode(boolean automapMode_)
	{
		automapMode = automapMode_;
	}

	public void setNodeInfo(NodeStats info)
	{
		nodeInfo = info;
	}

	public void setNodeComponents(Clustering<OrgNode> components)
	{
		nodeComponents = components;
	}

	//	Override methods
	public List<IPropertyIdentity> getPropertyNames()
	{
		// Automap mode shows the nodeset column from ChangeList, while the other mode shows the
		// container's type and id in its place, giving nine columns instead of eight.
		List<IPropertyIdentity> props =  new ArrayList<IPropertyIdentity>();
		if(isAutomapMode())
		{
			props.add(ENTITY_ID);
			props.add(NODESET);
			props.add(ACTION);
			props.add(NODE_TYPE);
			props.add(STATUS);
			props.add(IN_DEGREE);
			props.add(OUT_DEGREE);
			props.add(COMPONENT);
		}
		else
		{
			props.add(ENTITY_ID);
			props.add(CLASS_TYPE);
			props.add(CLASS_ID);
			props.add(ACTION);
			props.add(NODE_TYPE);
			props.add(STATUS);
			props.add(IN_DEGREE);
			props.add(OUT_DEGREE);
			props.add(COMPONENT);
		}
		return props;
	}

	public String getPropertyValue(OrgNode element, IPropertyIdentity column)
	{
		// Starts as an empty string, so a column that matches no branch yields "", while missing
		// statistics or assignments yield null.
		String retVal = "";
		if(column.equals(ENTITY_ID)) retVal = element.getId();
		else if(column.equals(ENTITY_TITLE)) retVal = element.getRealTitle();
		else if(column.equals(CLASS_TYPE)) retVal = element.getContainer().getType();
		else if(column.equals(CLASS_ID)) retVal = element.getContainer().getId();
		else if(column.equals(STATUS)) 
		{
			ChangeListValidator.NodeStatus status = (nodeInfo == null) ? null : nodeInfo.getStatus(element);
			retVal = (status == null) ? null : status.toString();
		}
		else if(column.equals(ACTION))
		{
			// ACTION and NODE_TYPE return straight from ChangeList instead of going through
			// retVal.
			return ChangeList.getNodeActionString(element);
		}
		else if(column.equals(NODE_TYPE))
		{
			return ChangeList.getNodeTypeString(element);
		}
		else if(column.equals(IN_DEGREE))
		{
			Integer degree = (nodeInfo == null) ? null : nodeInfo.getInDegree(element);
			retVal = (degree == null) ? null : degree.toString();
		}
		else if(column.equals(OUT_DEGREE))
		{
			Integer degree = (nodeInfo == null) ? null : nodeInfo.getOutDegree(element);
			retVal = (degree == null) ? null : degree.toString();
		}
		else if(column.equals(COMPONENT))
		{
			// Shows the clustering's assignment for the node, so a node assigned to component 3
			// shows "3"; if no clustering is set or getAssignment returns null, the cell is null.
			Integer comp = (nodeComponents == null) ? null : nodeComponents.getAssignment(element);
			retVal = (comp == null) ? null : comp.toString();
		}
		else if(column.equals(NODESET)) retVal = ChangeList.getNodeClassString(element);
		return retVal;
	}

	public void setPropertyValue(OrgNode nodeElement, IPropertyIdentity column, Object value)
	{
	}
}
