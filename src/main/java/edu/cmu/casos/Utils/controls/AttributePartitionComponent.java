package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.Utils.Updatable;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.oradll.Algorithms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttributePartitionComponent extends AttributeSelector {

	public AttributePartitionComponent(Updatable parent) {
		super(parent);
	}

	/**
	 * Add more infomation to labels
	 */
	protected void initUI() {
		super.initUI();
		
		setNodesetSelectorLabel("Select the node classes to partition by attribute value. Node classes not selected will be added in their entirety to each new meta-network.");
		setAttributeValuesSelectorLabel("For each attribute value selected below, a meta-network will be created to contain only those nodes with the value.");
	}

	/**
	 * @param inputMatrix Original network that is to be partitioned by the selected nodes/attribute value.
	 * @return Empty or populated list of partitioned meta-networks. 
	 */
	public List<MetaMatrix> compute(MetaMatrix inputMatrix) {
		MetaMatrix mm = inputMatrix;

		List<MetaMatrix> resultMatrixList = new ArrayList<MetaMatrix>();
		List<String> selectedNodesetIds = getSelectedNodesetIds();

		// No node classes selected: return the empty list without partitioning.
		if (selectedNodesetIds.size() == 0) {
			// Nothing selected so return empty list.
			return resultMatrixList;
		}
		
		// The attribute name may be an empty string when the combo is empty, but then no values
		// can be checked and the check below returns first.
		final String [] nodesetIds = selectedNodesetIds.toArray(new String [selectedNodesetIds.size()]);
		String attributeName = getSelectedAttributeName();

		List<String> attributeValues = getSelectedAttributeValues();

		// Values start unchecked after each attribute change, so this returns empty until the user
		// checks at least one.
		if (attributeValues.size() == 0) {
			// Nothing selected so return empty list.
			return resultMatrixList;
		}

		MetaMatrix [] partitions = Algorithms.partitionByAttribute(mm, nodesetIds, attributeName,
		      attributeValues.toArray(new String [attributeValues.size()]));

		// The result holds exactly what partitionByAttribute returns, in its order.
		resultMatrixList.addAll(Arrays.asList(partitions));
		
		return resultMatrixList;
	}
	
}
