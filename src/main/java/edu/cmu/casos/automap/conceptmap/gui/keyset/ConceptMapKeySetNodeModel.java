/*
 * Supplies the cells of a read-only node grid: getPropertyNames fixes the column order, and
 * getPropertyValue answers each cell either from the node itself or from three optional sources
 * passed in through setters. The sources are NodeStats for merge status and degrees, a Clustering
 * for component numbers, and a map from node ID to the nodes sharing that ID. The sources may be
 * set at any time or left null. A cell that depends on a missing source comes back null, so the
 * grid can be drawn before its statistics are ready.
 */
package edu.cmu.casos.automap.conceptmap.gui.keyset;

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
import java.util.Map;

/**
 * KeySet grid for displaying the nodes in an OrgNet.
 * The model has a hard-coded list of columns specific to an OrgNet.
 */
@SuppressWarnings("rawtypes")
public class ConceptMapKeySetNodeModel extends KeySetModel<OrgNode> {
    
    public static final KeySetProperty ENTITY_ID = new KeySetProperty("Node ID");
    public static final KeySetProperty ENTITY_TITLE = new KeySetProperty("Node Label");
    public static final KeySetProperty CLASS_TYPE = new KeySetProperty("Nodeset Class");
    public static final KeySetProperty CLASS_ID = new KeySetProperty("Nodeset ID");
    public static final KeySetProperty NODESET = new KeySetProperty("Nodeset Class");
    public static final KeySetProperty STATUS = new KeySetProperty("Merge Status");
    public static final KeySetProperty NODE_TYPE = new KeySetProperty("Node Type");
    public static final KeySetProperty NODE_NAME_DUPLICATES = new KeySetProperty("Name Duplicates");
    public static final KeySetProperty IN_DEGREE = new KeySetProperty("In-Degree");
    public static final KeySetProperty OUT_DEGREE = new KeySetProperty("Out-Degree");
    public static final KeySetProperty COMPONENT = new KeySetProperty("Component");
    
    /**
     * Source of merge status, in-degree and out-degree; while it is null those three cells are
     * null.
     */
    private NodeStats nodeInfo;
    private Clustering<OrgNode> nodeComponents;
    /**
     * Keyed by node ID; the duplicates cell reports the list size minus one, counting the list as
     * including the node itself.
     */
    private Map<String, List<OrgNode>> duplicateNodeIdMap;
    
    public ConceptMapKeySetNodeModel(){
    }

    public void setNodeInfo(NodeStats nodeInfo) {
        this.nodeInfo = nodeInfo;
    }
    
    public void setNodeComponents(Clustering<OrgNode> components) {
        this.nodeComponents = components;
    }
    
    public void setDuplicateNodeIds(Map<String, List<OrgNode>> map){
        duplicateNodeIdMap = map;
    }

    @Override
    public List<IPropertyIdentity> getPropertyNames()
    {
        // A new list is built on each call, so a caller may change it without affecting the model.
        List<IPropertyIdentity> names = new ArrayList<IPropertyIdentity>();
        names.add(ENTITY_ID);
        names.add(CLASS_TYPE);
        names.add(CLASS_ID);
        names.add(NODE_TYPE);
        names.add(NODE_NAME_DUPLICATES);
        names.add(STATUS);
        names.add(IN_DEGREE);
        names.add(OUT_DEGREE);
        names.add(COMPONENT);
        return names;
    }

    @Override
    public String getPropertyValue(OrgNode bean, IPropertyIdentity propertyName)
    {
        if( propertyName.equals(ENTITY_ID)){
            return bean.getId();
        }
        else if( propertyName.equals(ENTITY_TITLE)){
            return bean.getTitle();
        }
        else if( propertyName.equals(CLASS_TYPE)){
            return bean.getContainer().getType();
        }
        else if( propertyName.equals(CLASS_ID)){
            return bean.getContainer().getId();
        }
        else if( propertyName.equals(STATUS)){
            // Status comes from nodeInfo when present; a node that nodeInfo has no status for also
            // yields null.
            NodeStatus status = nodeInfo == null? null: nodeInfo.getStatus(bean);
            return status == null? null: status.toString();
        }
        else if( propertyName.equals(NODE_TYPE)){
            return ChangeList.getNodeTypeString(bean);
        }        
        else if( propertyName.equals(IN_DEGREE)){
            Integer degree = nodeInfo == null? null: nodeInfo.getInDegree(bean);
            return degree == null? null: degree.toString();
        }
        else if( propertyName.equals(OUT_DEGREE)){
            Integer degree = nodeInfo == null? null: nodeInfo.getOutDegree(bean);
            return degree == null? null: degree.toString();
        }
        else if( propertyName.equals(COMPONENT)){
            // The component cell shows the node's cluster assignment as text; an unassigned node
            // or a missing clustering gives null.
            Integer assignment = nodeComponents == null? null: nodeComponents.getAssignment(bean);
            return assignment == null? null: assignment.toString();
        }
        else if( propertyName.equals(NODESET)){
            return ChangeList.getNodeClassString(bean);
        }
        else if( propertyName.equals(NODE_NAME_DUPLICATES)){
            // Tally with duplicate name stats
            if(duplicateNodeIdMap == null){
                // Without a duplicate map the count is unknown, so null is returned rather than 0.
                return null;
            }
            List<OrgNode> duplicateList = duplicateNodeIdMap.get(bean.getId());
            if(duplicateList == null){
                return "0";
            }
            else {
                // Example: three nodes share ID "x", so the list size is 3 and each of them shows
                // "2"; an ID absent from the map shows "0".
                return String.valueOf((duplicateList.size() - 1));
            }
        }
        // Any column not matched above yields an empty string rather than null.
        return "";
    }

    /**
     * Editing is a no-op; the view also reports every cell as not editable.
     */
    @Override
    public void setPropertyValue(OrgNode bean, IPropertyIdentity propertyName, Object value)
    {
    	// We don't support editing
    }
    
}
