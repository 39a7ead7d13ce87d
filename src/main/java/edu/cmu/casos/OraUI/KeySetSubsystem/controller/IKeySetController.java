/*
 * Contract for a key-set controller that links a model with a grid view and a filter-control view,
 * exposes a getter and setter for each, and runs or resets filtering over the model.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.controller;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetFilterControlView;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetGridView;

public interface IKeySetController<KeySetModelType extends KeySetModel<?>> {

  public KeySetModelType getKeySetModel();
  public void setKeySetModel(KeySetModelType keySetModel);

  public IKeySetGridView<KeySetModelType> getKeySetGridView();
  public void setKeySetGridView(IKeySetGridView<KeySetModelType> keySetView);

  public IKeySetFilterControlView getKeySetFilterControlView();
  public void setKeySetFilterControlView(IKeySetFilterControlView keySetFilterControlView);

  /**
   * Implementations read the filters from both views and apply them to the model.
   */
  public void runFilters();
  public void resetFilters();
}
