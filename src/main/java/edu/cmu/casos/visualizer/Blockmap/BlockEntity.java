/*
 * Wraps a network node for the block map, pairing it with a node type label and a second node from
 * which measure values are read, and exposes both nodes' data as strings.
 */
package edu.cmu.casos.visualizer.Blockmap;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMeasure;
import edu.cmu.casos.util.trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BlockEntity {

		private OrgNode self;
		/**
		 * Measures are looked up on this node, while the id and properties come from self; the
		 * constructor takes them separately.
		 */
		private OrgNode measuresSelf;
		private String nodeType;
		
		
		public BlockEntity(OrgNode self, String entityType, OrgNode measuresSelf){
			this.self = self;
			this.nodeType = entityType;
			this.measuresSelf = measuresSelf;
		}
		
		public OrgNode getOrgNode(){
			return this.self;
		}
		
		public String getNodeType(){
			return this.nodeType;
		}
		public String getNodeId(){
			return this.self.getId();
		}
		
		public String getProperty(String propertyName){
			trace.out("BlockEntity:getProperty(measure=" + propertyName + " nodeId=" + this.self.getId() + " value= " + this.self.getPropertyValue(propertyName));
			return this.self.getPropertyValue(propertyName);
		}
		
		public String getMeasureValue(String measureName){

			IMeasure result = measuresSelf.getMeasure(measureName);
			// A missing measure yields null; otherwise the value is narrowed to float and printed,
			// so 0.25 becomes "0.25".
			return (result == null) ? null : new Float(result.getValue().floatValue()).toString();
		}
		public Collection<String> getMeasureNames(){
			List<String> result = new ArrayList<String>();
			for (IMeasure measure : (Collection<IMeasure>) (Collection) measuresSelf.getMeasures()){
				result.add(measure.getIdentity().getId());
			}
			return result;
		}
	
}
