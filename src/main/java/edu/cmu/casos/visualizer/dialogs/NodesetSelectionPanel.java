/*
 * Supplies the selection panel with a meta-matrix's nodesets, leaving out every nodeset whose size
 * is zero.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.List;

public class NodesetSelectionPanel extends AbstractSelectionPanel<Nodeset>
{

	@Override
	protected List<Nodeset> getItems(MetaMatrix mm) {
		List<Nodeset> nodesets = mm.getNodesets();
		// Empty nodesets are gathered first and removed after the loop, since removing from the
		// list inside the for-each would break its iteration.
		List<Nodeset> removedItems = new ArrayList<Nodeset>();
		for (Nodeset nodeset : nodesets){
			int size = nodeset.getSize();
			if (size==0) {
				removedItems.add(nodeset);
			}
		}
		
		nodesets.removeAll(removedItems);
		
		return nodesets;
	}

}
