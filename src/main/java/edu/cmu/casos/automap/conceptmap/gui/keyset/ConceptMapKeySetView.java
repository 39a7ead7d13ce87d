/*
 * Lists a concept map's merge edges followed by its isolate nodes in one read-only, filterable
 * grid whose cells come from ConceptMapKeySetModel. initialize rebuilds the row list from the map
 * before calling the base initialize, and populateKeySetModel hands that list to the model.
 */
package edu.cmu.casos.automap.conceptmap.gui.keyset;

import edu.cmu.casos.automap.conceptmap.ConceptMap;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.gui.keyset.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * KeySet grid panel that displays the elements in an ConceptMap.
 */
public class ConceptMapKeySetView extends KeySetGridView<MetaMatrixElement> {
    private final List<MetaMatrixElement> itemList = new ArrayList<MetaMatrixElement>();
    
    public ConceptMapKeySetView() {
        super();
        super.setGridFilterViewControl(new KeySetToggleableFilterPanel<MetaMatrixElement>(true));
    }
    
    public void initialize(ConceptMap conceptMap)
    {
        itemList.clear();
        // Edges are added first and isolates after, so the rows follow that order; the list is
        // cleared first so a repeated initialize does not duplicate rows.
        IteratorUtils.addAll(itemList, conceptMap.getMergeEdges());
        itemList.addAll(conceptMap.getIsolateNodes());
        super.initialize();
        keySetGrid.setToggleSelectionWithMouseClickAnywhereOnRow(true);
        configureToolTips();
    }
    
    private void configureToolTips() {
    }
    
    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Cells are never editable, matching the model's setPropertyValue, which ignores input.
        return false;
    }
    
    @Override
    public ConceptMapKeySetModel createKeySetModel()
    {
        return new ConceptMapKeySetModel();
    }

    @Override
    public void populateKeySetModel(KeySetModel<MetaMatrixElement> model)
    {
        model.initialize(itemList);
    }

    @Override
    public List<IPropertyIdentity> getColumnNames() {
        return getKeySetModel().getPropertyNames();
    }

}
