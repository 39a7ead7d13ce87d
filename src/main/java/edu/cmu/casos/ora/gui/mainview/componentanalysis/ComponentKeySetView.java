/*
 * Lists computed components in a key-set grid, one row per component, using ComponentKeySetModel
 * for the columns. setDataModel must supply a Components object before the grid is populated, and
 * reset drops it again.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.List;

public class ComponentKeySetView extends KeySetGridView<List<OrgNode>>
{
    private Components components;

    public ComponentKeySetView()
    {

    }

    public void reset()
    {
        super.reset();
        components = null;
    }

    public void setDataModel( Components components )
    {
        this.components = components;
    }

    @Override
    protected KeySetModel<List<OrgNode>> createKeySetModel()
    {
        return new ComponentKeySetModel();
    }

    @Override
    protected void populateKeySetModel(KeySetModel<List<OrgNode>> model)
    {
        model.removeAll();
        // components must be non-null here, so setDataModel has to run before any repopulation;
        // the model is emptied first so rows never accumulate across recomputations.
        for ( List<OrgNode> component : components.getComponents() ) {
            model.addItem( component );
        }
    }
}
