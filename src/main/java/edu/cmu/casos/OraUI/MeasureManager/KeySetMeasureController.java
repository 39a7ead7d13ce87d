/*
 * Builds the measure key-set model from an OraMeasuresModel. populateKeySetModel clears the model,
 * then adds one item per measure in sorted order and decides each item's selection.
 */
package edu.cmu.casos.OraUI.MeasureManager;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.KeySetController;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;

import java.util.Collections;
import java.util.List;

/**
 * Controller that populates the KeySetModel with measures
 *
 */
public class KeySetMeasureController extends KeySetController<KeySetMeasureModel>
{
  OraMeasuresModel oraMeasuresModel;

  public KeySetMeasureController(OraMeasuresModel oraMeasuresModel)
  {
    this.oraMeasuresModel = oraMeasuresModel;
  }

  public KeySetMeasureModel createKeySetModel()
  {
    // Also stored in the inherited keySetModel field, so the returned model is the one this
    // controller keeps.
    keySetModel = new KeySetMeasureModel();
    return keySetModel;
  }

  public void populateKeySetModel(KeySetMeasureModel keySetModel)
  {
    keySetModel.removeAll();
    boolean defaultSelectionState = keySetModel.getDefaultSelectionState();
    List<OraMeasure> allMeasures = oraMeasuresModel.getAllMeasures();
    // Sorts the returned list in place by OraMeasure's natural ordering.
    Collections.sort(allMeasures);
    for(OraMeasure measure: allMeasures) {
      KeySetMeasureItem item = new KeySetMeasureItem(measure);
      // Any one of the three checks deselects the item: single-selection mode, a false default
      // state, or a measure not enabled by default. Only an item that passes all three keeps its
      // initial state.
      if(keySetModel.isSingleSelectionMode()) {
        item.setSelected(false, false);
      }
      if(!defaultSelectionState) {
        item.setSelected(false, false);
      }
      if(!measure.isEnabledByDefault()) {
        item.setSelected(false, false);
      }
      keySetModel.addItem(item);
    }
  }

  public OraMeasuresModel getOraMeasuresModel()
  {
    return oraMeasuresModel;
  }

  public void setOraMeasuresModel(OraMeasuresModel oraMeasuresModel)
  {
    this.oraMeasuresModel = oraMeasuresModel;
  }
}
