package edu.cmu.casos.visualizer.Blockmap;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.NewMeasure;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

/** This is the data portion of blocksets. Wraps a node, its node type
 * and the node that carries its measures. */

public class BlockEntity {
    private OrgNode self;
    private OrgNode measuresSelf;
    private String nodeType;
    
    /**
     * measuresOrgNode may differ from thisOrgNode; measure lookups always read from it, never from
     * the wrapped node.
     */
    public BlockEntity(OrgNode thisOrgNode, String thisNodeType,
    		OrgNode measuresOrgNode) {
        self = thisOrgNode;
        nodeType = thisNodeType;
        measuresSelf = measuresOrgNode;
    }

    public OrgNode getOrgNode() {
        return self;
    }
    
    public String getNodeType() {
        return nodeType;
    }

    public String getNodeId() {
        return self.getId();
    }

    
    public String getProperty(String propertyName) {
        trace.out("BlockEntity:getProperty(measure="+propertyName + " nodeId="+self.getId() + " value= " + self.getPropertyValue(propertyName));
        return self.getPropertyValue(propertyName);
    }
      
    
    /** Get the measure value for a particular measure for this node. */
    public String getMeasureValue(String measureName) {
    	
    	// Returns null when the node has no measure of that name; callers treat null as missing.
    	NewMeasure thisMeasure = measuresSelf.getNewMeasure(measureName);
    	return (thisMeasure==null)?null:(new Float(thisMeasure.getValue()).toString());
    }
    
    /** Get list of available measure names. */
    public List<String> getMeasureNames() {
    	// Names come back in the order of the measure node's list.
    	List<NewMeasure> measures = measuresSelf.getNewMeasureList();
    	List<String> nameList = new ArrayList<String>();
    	for (NewMeasure thisMeasure : measures) {
    		nameList.add(thisMeasure.getId());
    	}
    	return nameList;
    }
  
}
