/*
 * Splits the nodes of the given nodesets into components by their value of one categorical
 * attribute. The component for each node is stored at that node's global offset in the
 * meta-network. compute sizes nodeToComponent from a NodesetOffsetMap and marks every entry -1. It
 * then walks each nodeset whose property exists with the matching type and gives each node the
 * index of its first value. The public fields hold the result after compute returns. A null or
 * non-categorical identity throws instead.
 */
package edu.cmu.casos.ora.gui.mainview.partition;

import edu.cmu.casos.measures.largescale.LargeScaleComponentInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleDataType;
import edu.cmu.casos.metamatrix.largescale.LargeScaleLabelMap;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.MetaNetworkComponentController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttributePartitionInfo {
    public MetaNetworkComponentController.NodesetOffsetMap nodesetOffsetMap;
    public IPropertyIdentity identity;
    public final List<NodesetInfo> incidentNodesets = new ArrayList<NodesetInfo>();
    public LargeScaleLabelMap valueToComponentMap;
    public LargeScaleComponentInfo componentInfo;

    public void compute(MetaMatrix metaMatrix, IPropertyIdentity identity, List<Nodeset> nodesets) throws Exception {
	if (identity != null && identity.getType().isCategorical()) {
	    nodesetOffsetMap = new MetaNetworkComponentController.NodesetOffsetMap(metaMatrix);
	    this.identity = identity;
	    incidentNodesets.clear();
	    valueToComponentMap = new LargeScaleLabelMap(LargeScaleDataType.STRING);
	    componentInfo = new LargeScaleComponentInfo();
	    componentInfo.nodeToComponent = new int[nodesetOffsetMap.getNodeCount()];
	    // Nodes in nodesets that are skipped or not passed in keep -1, meaning they belong to no
	    // component.
	    Arrays.fill(componentInfo.nodeToComponent, -1);

	    for (Nodeset nodeset : nodesets) {
		LargeScaleProperty property = nodeset.getNodeProperties().getProperty(identity.getId());
		if (property == null || property.getIdentity().getType() != identity.getType()) {
		    continue;
		}

		incidentNodesets.add(nodeset.getInfo());
		// Node i of this nodeset sits at offset + i in nodeToComponent.
		int offset = nodesetOffsetMap.get(nodeset);

		for (int i = 0; i < nodeset.size(); i++) {
		    List<String> values = property.getStringValues(i);
		    // Only the first value counts: values [red, blue] give the key red. Every node with no
		    // value joins one shared <Blank> component.
		    String key = values.isEmpty() ? "<Blank>" : values.get(0);
		    componentInfo.nodeToComponent[offset] = valueToComponentMap.getIndex(key);
		    offset++;
		}
	    }

	    // Counts the distinct keys, including <Blank> when any node had no value.
	    componentInfo.componentCount = valueToComponentMap.size();
	    componentInfo.computeComponentMembersCount();
	    componentInfo.componentToLabel = valueToComponentMap.getIndexToLabelArray();
	} else {
	    throw new Exception("AttributePartitionInfo - PropertyIdentity must be defined and categorical");
	}
    }
}
