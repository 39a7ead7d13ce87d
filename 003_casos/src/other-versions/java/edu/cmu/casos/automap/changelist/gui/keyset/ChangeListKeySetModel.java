/*
 * Table model for change-list entries where each row is either an OrgNode or an Edge. The
 * constructor creates one KeySetProperty per ChangeListColumn, named after the constant, and keeps
 * them in an EnumMap. getPropertyNames filters those properties by the automap and degree-column
 * flags, and getPropertyValue matches the requested column by identity against the map. Node rows
 * fill cells from the node itself, while edge rows take the current fields from the source node
 * and the new fields from the target node.
 */
package edu.cmu.casos.automap.changelist.gui.keyset;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetProperty;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListColumn;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 *	Model that returns values based on whether the entity is a graph node or
 *	a graph link
 */
public class ChangeListKeySetModel extends KeySetModel<MetaMatrixElement>
{
	//	Display mode
	private boolean automapMode = true;
	/**
	 * Off by default, so the FREQUENCY, TOTAL_DEGREE and TFIDF columns are left out until this is
	 * enabled.
	 */
	private boolean showNodeDegreeColumns = false;
	
	//	Property map
	private EnumMap<ChangeListColumn, KeySetProperty> propertyMap;

	//	Constructor
	public ChangeListKeySetModel(boolean automapMode_)
	{
		//	Init model
		automapMode = automapMode_;
		
		//	Create property map.
		propertyMap = new EnumMap<ChangeListColumn, KeySetProperty>(ChangeListColumn.class);
		// Properties are created once and reused, because getPropertyValue compares columns with
		// == against these exact instances; a property built elsewhere with the same name would
		// not match.
		for(ChangeListColumn column : ChangeListColumn.values())
		{
			KeySetProperty property = new KeySetProperty(column.name());
			propertyMap.put(column, property);
		}
	}

	public boolean isAutomapMode()
	{
		return(automapMode);
	}

	public void setAutomapMode(boolean automapMode_)
	{
		automapMode = automapMode_;
	}

	public boolean isShowNodeDegreeColumns()
	{
		return showNodeDegreeColumns;
	}

	public void setShowNodeDegreeColumns(boolean showNodeDegreeColumns_)
	{
		showNodeDegreeColumns = showNodeDegreeColumns_;
	}

	public List<IPropertyIdentity> getPropertyNames()
	{
		//	Create list of props
		List<IPropertyIdentity> props = new ArrayList<IPropertyIdentity>();

		//	Add all props or trimmed list depending on dataset type
		if(isAutomapMode())
		{
			// EnumMap values come in enum declaration order, so the columns follow the order in
			// which ChangeListColumn declares its constants.
			props.addAll(propertyMap.values());
			// Automap mode drops both nodeset-name columns; with the defaults (automap on, degree
			// columns off) the result is every column minus five.
			props.remove(propertyMap.get(ChangeListColumn.CURRENT_NODESET_NAME));
			props.remove(propertyMap.get(ChangeListColumn.NEW_NODESET_NAME));
		}
		else
		{
			props.addAll(propertyMap.values());
		}

		//	View node degree columns
		if(!isShowNodeDegreeColumns())
		{
			props.remove(propertyMap.get(ChangeListColumn.FREQUENCY));
			props.remove(propertyMap.get(ChangeListColumn.TOTAL_DEGREE));
			props.remove(propertyMap.get(ChangeListColumn.TFIDF));
		}

		//	Return list
		return(props);
	}

	/**
	 * Returns null for a column with no matching branch and for elements that are neither OrgNode
	 * nor Edge.
	 */
	public String getPropertyValue(MetaMatrixElement element, IPropertyIdentity column)
	{
		//	Vars
		String retVal = null;
		if(element instanceof OrgNode)
		{
			//	Cast it to a star
			OrgNode star = (OrgNode)element;

			if(propertyMap.get(ChangeListColumn.ACTION) == column) retVal = ChangeList.getNodeActionString(star);
			else if(propertyMap.get(ChangeListColumn.CURRENT_NODE_CLASS) == column) retVal = ChangeList.getNodeClassString(star);
			else if(propertyMap.get(ChangeListColumn.NEW_NODE_CLASS) == column) retVal = ChangeList.getNodeClassString(star);
			else if(propertyMap.get(ChangeListColumn.CURRENT_NODESET_NAME) == column) retVal = star.getContainer().getId();
			else if(propertyMap.get(ChangeListColumn.CURRENT_NODE_NAME) == column) retVal = star.getId();
			else if(propertyMap.get(ChangeListColumn.CURRENT_NODE_TYPE) == column) retVal = ChangeList.getCurrentNodeTypeString(star);
			else if(propertyMap.get(ChangeListColumn.NEW_NODE_TYPE) == column) retVal = ChangeList.getNodeTypeString(star);
		}
		else if(element instanceof Edge)
		{
			//	Cast to link
			Edge link = (Edge)element;
			OrgNode srcNode = link.getSourceNode();
			OrgNode trgtNode = link.getTargetNode();

			//	Check value
			if(propertyMap.get(ChangeListColumn.ACTION) == column)
			{
				// The source node's action is used when it is non-null and non-empty, otherwise
				// the target's; for example, an empty source action and a non-empty target action
				// give the target's string, and two empty actions leave null.
				String action1 = ChangeList.getNodeActionString(srcNode);
				if((action1 != null) && !action1.isEmpty()) retVal = action1;
				else
				{
					String action2 = ChangeList.getNodeActionString(trgtNode);
					if((action2 != null) && !action2.isEmpty()) retVal = action2;
				}
			}
			else if(propertyMap.get(ChangeListColumn.CURRENT_NODE_CLASS) == column) retVal = ChangeList.getNodeClassString(srcNode);
			else if(propertyMap.get(ChangeListColumn.NEW_NODE_CLASS) == column) retVal = ChangeList.getNodeClassString(trgtNode);
			else if(propertyMap.get(ChangeListColumn.CURRENT_NODESET_NAME) == column) retVal = srcNode.getContainer().getId();
			else if(propertyMap.get(ChangeListColumn.NEW_NODESET_NAME) == column) retVal = trgtNode.getContainer().getId();
			else if(propertyMap.get(ChangeListColumn.CURRENT_NODE_NAME) == column) retVal = srcNode.getId();
			else if(propertyMap.get(ChangeListColumn.NEW_NODE_NAME) == column) retVal = trgtNode.getId();
			else if(propertyMap.get(ChangeListColumn.CURRENT_NODE_TYPE) == column) retVal = ChangeList.getCurrentNodeTypeString(srcNode);
			else if(propertyMap.get(ChangeListColumn.NEW_NODE_TYPE) == column) retVal = ChangeList.getNodeTypeString(trgtNode);
		}

		//	Return it
		return(retVal);
	}

	public void setPropertyValue(MetaMatrixElement element_, IPropertyIdentity column_, Object value_)
	{
		//	Do nothing
	}
}
