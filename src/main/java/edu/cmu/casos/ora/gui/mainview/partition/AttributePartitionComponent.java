package edu.cmu.casos.ora.gui.mainview.partition;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.gui.controls.attribute.AttributeSelector;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttributePartitionComponent extends AttributeSelector {

    public AttributePartitionComponent() {
	super();
	
	setNodesetSelectorLabel("<html>Select the nodesets to partition by attribute value. "
		+ "Nodesets not selected will be added in their entirety to each new meta-network.");

	setAttributeValuesSelectorLabel("<html>Each attribute value selected below creates a new meta-network "
		+ "that contains only the nodes with the value.");
	
    }
 
    /**
     * Compute partition by attribute metamatrices.
     *
     * @param metaMatrix super meta-matrix that is partitioned into meta-matrices
     * @return list of meta-matrices by attribute value
     */
    public List<MetaMatrix> compute(MetaMatrix metaMatrix) {

	List<MetaMatrix> partitionByAttributeMetaMatrices = new ArrayList<MetaMatrix>();

	// Nodeset selected to partition by attribute value.
	List<String> selectedNodesetIds = getSelectedNodesetIds();
	// Returns an empty list without calling the algorithm when no nodeset or no value is selected.
	if (selectedNodesetIds.size() == 0) {
	    return partitionByAttributeMetaMatrices;
	}
	// Converted to arrays because Algorithms.partitionByAttribute takes arrays.
	String[] selectedNodesetIdArray = selectedNodesetIds.toArray(new String[selectedNodesetIds.size()]);

	// Attribute name to partition by
	String attributeName = getSelectedAttributeName();

	// Attributes to partition by
	List<String> attributeValues = getSelectedAttributeValues();
	if (attributeValues.size() == 0) {
	    return partitionByAttributeMetaMatrices;
	}

	String[] attributeValueArray = attributeValues.toArray(new String[attributeValues.size()]);

	// Partition by node attribute
	MetaMatrix[] metaMatrices = Algorithms.partitionByAttribute(metaMatrix, selectedNodesetIdArray,
		attributeName, attributeValueArray);

	// Whatever the algorithm returns is appended in its own order.
	partitionByAttributeMetaMatrices.addAll(Arrays.asList(metaMatrices));

	return partitionByAttributeMetaMatrices;
    }

}
