/*
 * Presents the change list's merge edges and isolate nodes as rows of a read-only grid, one column
 * per ChangeListColumn constant. The constructor builds one property object per constant.
 * getPropertyNames starts from all of them and drops columns according to two flags.
 * getPropertyValue matches the requested property by reference against the map. A node row is
 * resolved from the node itself. An edge row is resolved with the source node as the current side
 * and the target node as the new side. The flags are read on every getPropertyNames call, so
 * changing them affects the next column list requested.
 */
package edu.cmu.casos.automap.changelist.gui.keyset;

import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangeListColumn;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * The model to show the ChangeList merge actions: merge edges and isolate nodes.
 * 
 */
public class ChangeListKeySetModel extends KeySetModel<MetaMatrixElement> {
	// if true, the nodeset id columns are not shown.
	private boolean automapMode = true;

	/**
	 * When false, the FREQUENCY, TOTAL_DEGREE and TFIDF columns are left out of the column list.
	 */
	private boolean showNodeDegreeColumns = false;
	
	/**
	 * getPropertyValue compares with ==, so callers must pass back these exact instances; a new
	 * KeySetProperty with the same name will not match and yields null.
	 */
	private EnumMap<ChangeListColumn, KeySetProperty> propertyMap = new EnumMap<ChangeListColumn, KeySetProperty>(ChangeListColumn.class);


	public ChangeListKeySetModel(boolean automapMode) {
		super();
		this.automapMode = automapMode;
		// EnumMap iterates in enum declaration order, so getPropertyNames lists the columns in the
		// order the ChangeListColumn constants are declared.
		for(ChangeListColumn column : ChangeListColumn.values()) {
			propertyMap.put(column, new KeySetProperty(column.name()));
		}
	}

	public boolean isAutomapMode() {
		return automapMode;
	}

	public void setAutomapMode(boolean automapMode) {
		this.automapMode = automapMode;
	}


	public boolean isShowNodeDegreeColumns() {
		return showNodeDegreeColumns;
	}

	public void setShowNodeDegreeColumns(boolean showNodeDegreeColumns) {
		this.showNodeDegreeColumns = showNodeDegreeColumns;
	}

	@Override
	public List<IPropertyIdentity> getPropertyNames() {
		// A fresh list is built on each call, so removing entries never touches propertyMap.
		List<IPropertyIdentity> list = new ArrayList<IPropertyIdentity>();
		if (isAutomapMode()) {
			// Remove these two, they do not matter in an automap list
			list.addAll(propertyMap.values());
			list.remove(propertyMap.get(ChangeListColumn.CURRENT_NODESET_ID));
			list.remove(propertyMap.get(ChangeListColumn.NEW_NODESET_ID));
		} else {
			list.addAll(propertyMap.values());
		}
		// This filter applies in both modes. getPropertyValue has no branch for these three
		// columns, so when they are shown their cells are null.
		if (!isShowNodeDegreeColumns()) {
			list.remove(propertyMap.get(ChangeListColumn.FREQUENCY));
			list.remove(propertyMap.get(ChangeListColumn.TOTAL_DEGREE));
			list.remove(propertyMap.get(ChangeListColumn.TFIDF));

		}
		return list;
	}


	/**
	 * Read-only model, values are not changed.
	 */
	@Override
	public void setPropertyValue(MetaMatrixElement changeListOrOrgElement, IPropertyIdentity prop, Object value) {
	}


	/**
	 * get by column value
	 */
	@Override
	public String getPropertyValue(MetaMatrixElement changeListOrOrgElement, IPropertyIdentity prop) {
		// Node rows have a single node, so the current and new class columns both show that node's
		// class string. NEW_NODESET_ID and NEW_NODE_ID have no node branch and fall through to
		// null.
		if (changeListOrOrgElement instanceof OrgNode) {
			OrgNode node = (OrgNode) changeListOrOrgElement;
			if (propertyMap.get(ChangeListColumn.ACTION) == prop) {
				return ChangeList.getNodeActionString(node);
			} else if (propertyMap.get(ChangeListColumn.CURRENT_NODE_CLASS) == prop) {
				return ChangeList.getNodeClassString(node);
			} else if (propertyMap.get(ChangeListColumn.NEW_NODE_CLASS) == prop) {
				return ChangeList.getNodeClassString(node);
			} else if (propertyMap.get(ChangeListColumn.CURRENT_NODESET_ID) == prop) {
				return node.getContainer().getId();
			} else if (propertyMap.get(ChangeListColumn.CURRENT_NODE_ID) == prop) {
				return node.getId();
			} else if (propertyMap.get(ChangeListColumn.CURRENT_NODE_TYPE) == prop) {
				return ChangeList.getCurrentNodeTypeString(node);
			} else if (propertyMap.get(ChangeListColumn.NEW_NODE_TYPE) == prop) {
				return ChangeList.getNodeTypeString(node);
			}
		} else if (changeListOrOrgElement instanceof Edge) {
			// The source node fills the CURRENT_* columns and the target node fills the NEW_*
			// columns.
			Edge edge = (Edge) changeListOrOrgElement;
			OrgNode sourceNode = edge.getSourceNode();
			OrgNode targetNode = edge.getTargetNode();

			if (propertyMap.get(ChangeListColumn.ACTION) == prop) {
				// The action comes from the target node. An empty string is turned into null, so a
				// missing action and an empty one render the same.
				final String action = ChangeList.getNodeActionString(targetNode);
				return (action != null && !action.isEmpty()) ? action : null;
			} else if (propertyMap.get(ChangeListColumn.CURRENT_NODE_CLASS) == prop) {
				return ChangeList.getNodeClassString(sourceNode);	
			} else if (propertyMap.get(ChangeListColumn.NEW_NODE_CLASS) == prop) {
				return ChangeList.getNodeClassString(targetNode);
			} else if (propertyMap.get(ChangeListColumn.CURRENT_NODESET_ID) == prop) {
				return sourceNode.getContainer().getId();
			} else if (propertyMap.get(ChangeListColumn.NEW_NODESET_ID) == prop) {
				return targetNode.getContainer().getId();
			} else if (propertyMap.get(ChangeListColumn.CURRENT_NODE_ID) == prop) {
				return sourceNode.getId();
			} else if (propertyMap.get(ChangeListColumn.NEW_NODE_ID) == prop) {
				return targetNode.getId();
			} else if (propertyMap.get(ChangeListColumn.CURRENT_NODE_TYPE) == prop) {
				return ChangeList.getCurrentNodeTypeString(sourceNode);
			} else if (propertyMap.get(ChangeListColumn.NEW_NODE_TYPE) == prop) {
				return ChangeList.getNodeTypeString(targetNode);
			}
		}
		
		
		// all other columns have no value here
		return null;
	}

}
