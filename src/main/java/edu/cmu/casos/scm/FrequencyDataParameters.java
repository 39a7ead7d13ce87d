/*
 * Holds the inputs for building a frequency network in public fields, and scmType decides which
 * field is the data source. The two getters turn that choice into row and column nodesets. They
 * return the graph's own source or target nodeset, or featureNodeset on both sides.
 */
package edu.cmu.casos.scm;

import edu.cmu.casos.gui.controls.attribute.AttributeValueExtractor;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.List;

public class FrequencyDataParameters {
    public InputDataType scmType; // Data source
    public Graph frequencyGraph;
    public Graph featureMatrix;
    public List<String> featureMatrixColNodeIds;
    public Nodeset featureNodeset;
    public List<AttributeValueExtractor.AttributeValue> featureAttributes;
    public List<AttributeValueExtractor.AttributeValue> rowFeatureAttributes;
    public List<AttributeValueExtractor.AttributeValue> columnFeatureAttributes;
    public Nodeset getSourceNodeset () {
    	Nodeset nodeset = null;
    	// Set scmType before calling. Switching on a null enum throws NullPointerException, and
    	// FEATURE_NODESET_JOINT has no case here, so it returns null.
    	switch (scmType) {
	    	case FREQUENCY_GRAPH:
	    		nodeset = (frequencyGraph == null ? null : frequencyGraph.getSourceNodeset());
	    		break;
	    	case FEATURE_MATRIX:
	    		nodeset = (featureMatrix == null ? null : featureMatrix.getSourceNodeset());
	    		break;
	    	case FEATURE_NODESET:
	    		nodeset = featureNodeset;
	    		break;
    	}
    	return nodeset;
    }
    public Nodeset getTargetNodeset () {
    	Nodeset nodeset = null;
    	switch (scmType) {
	    	case FREQUENCY_GRAPH:
	    		nodeset = (frequencyGraph == null ? null : frequencyGraph.getTargetNodeset());
	    		break;
	    	case FEATURE_MATRIX:
	    		nodeset = (featureMatrix == null ? null : featureMatrix.getTargetNodeset());
	    		break;
	    	case FEATURE_NODESET:
	    		nodeset = featureNodeset;
	    		break;
    	}
    	return nodeset;
    }
}
