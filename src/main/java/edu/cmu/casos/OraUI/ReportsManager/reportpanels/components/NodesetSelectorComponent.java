/*
 * Checkbox selector over a meta-matrix's nodesets. The one-argument initialize uses a default
 * selection of true, and the getters return the selected nodesets or their IDs.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.List;

/**
 * Component that allows for the selection of nodesets.
 */
public class NodesetSelectorComponent extends CheckboxItemSelector<Nodeset> {
    public NodesetSelectorComponent(){
        super();
    }

    public NodesetSelectorComponent(String position){
        super(position);
    }

    public void initialize(MetaMatrix metaMatrix){
        initialize(metaMatrix, true);
    }

    public void initialize(MetaMatrix metaMatrix, boolean defaultSelection){
        super.initialize(metaMatrix.getNodesets(), defaultSelection);
    }

    public List<Nodeset> getSelectedNodesets(){
        return getSelectedItems();
    }

    /**
     * IDs follow the order of getSelectedNodesets, one per selected nodeset.
     */
    public List<String> getSelectedNodesetIds(){
        List<String> ids = new ArrayList<String>();
        for (Nodeset nodeset : getSelectedNodesets()){
            ids.add(nodeset.getId());
        }
        return ids;
    }
}
