package edu.cmu.casos.draft.views;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;

/**
 * <p>This class is a helper class for implementing IViews that want
 * to act like an IViewModel.</p>
 *
 * <p>Each type of view needs to decide how it wants data that has been
 * requested by a viewModel to be stored internally.</p>
 * 
 * <p>Any measure can have a yes/no value and a numeric value.</p>
 *
*/
public abstract class AbstractMeasuresViewModel implements IViewModel {
	/**
	 * <p>Computes the given viewModel measure and stores
	 * it in the MetaNetwork's base nodes as properties.</p>
	 * 
	 * @return false if the measure could not be computed and isSilent is set, true otherwise
	 */
	public boolean computeMeasure(MetaMatrix mn, String measure, boolean isSilent) {
		Algorithms.MeasureValue value = Measures.computeMeasure(mn, measure);
		// A null result or an error message stops here only when isSilent is set; otherwise
		// execution continues, and a null value then stores no node values.
		if(value==null || value.errorMessage != null) {
			if(isSilent)
				return false;
		}
		
		/******************************
		 * Current model measures compute a float for every node
		 ******************************/
		if(value!=null && value.nodeLevel!=null) {
			// Each nodeLevel entry names a nodeset, and values[j] belongs to that nodeset's node
			// at index j.
			for(int i=0; i<value.nodeLevel.length; ++i) {
				if(value.nodeLevel[i]==null) continue;
				// The nodeset is not null-checked, so a name missing from mn throws at getNode.
				Nodeset nodeset = mn.getNodeset(value.nodeLevel[i].name);
				for(int j=0; j<value.nodeLevel[i].values.length; ++j) {
					float val = value.nodeLevel[i].values[j];
					OrgNode node = nodeset.getNode(j);
					// Values are stored raw, not normalized, under the subclass-chosen property
					// name.
					if(node!= null)
						node.addProperty(getViewModelMeasureName(measure), "double", ""+val);
				}
			}
		}

		return true;
	}
	
	/**
	 * <p>Subclassers should return whether the measure that they
	 * compute is current.</p>
	 * 
	 * @param measure the measure that subclassers are computing
	 * @return true iff the measure is current, false otherwise.
	 */
	public abstract boolean getMeasureIsCurrent(String measure); 
	
	/**
	 * <p>Helper function to construct measure names in a modular
	 * way.  Subclassers should override; used by computeMeasure.</p>
	 * 
	 * @param measure The suggested generic measure name.
	 * @return The property name under which the measure is stored.
	 */
	public abstract String getViewModelMeasureName(String measure);
}
