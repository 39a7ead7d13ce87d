/*
 * Base controller that holds a key-set model, its grid view and a filter-control view, and applies
 * filters from both views to the model. Subclasses supply how a model is created and populated.
 * runFilters and resetFilters use all three references, so the model, the grid view and the
 * filter-control view must all be set first. The static getFilters turns a space-separated string
 * into one substring filter per word.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.controller;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.SubstringGridFilter;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetFilterControlView;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetGridView;
import edu.cmu.casos.Utils.trace;

import java.util.ArrayList;
import java.util.List;

public abstract class KeySetController<KeySetModelType extends KeySetModel<?>>
  implements IKeySetController<KeySetModelType> {

  protected KeySetModelType keySetModel;
  protected IKeySetGridView<KeySetModelType> keySetGridView;
  protected IKeySetFilterControlView filterControlView;

  public KeySetController() {
  }

  public KeySetController(IKeySetGridView<KeySetModelType> keySetGridView) {
    this.keySetGridView = keySetGridView;
    // The model is read from the view once, so if the view gets a new model later, setKeySetModel
    // must be called as well.
    this.keySetModel = keySetGridView.getKeySetModel();
  }

  public abstract KeySetModelType createKeySetModel();

  /** Repopulates the given KeySetModel. */
  public abstract void populateKeySetModel(KeySetModelType keySetModel);

  public KeySetModelType getKeySetModel() {
    return keySetModel;
  }

  public void setKeySetModel(KeySetModelType keySetModel) {
    this.keySetModel = keySetModel;
  }

  public IKeySetGridView<KeySetModelType> getKeySetGridView() {
    return keySetGridView;
  }

  public void setKeySetGridView(IKeySetGridView<KeySetModelType> keySetGridView) {
    this.keySetGridView = keySetGridView;
  }

  public IKeySetFilterControlView getKeySetFilterControlView() {
    return filterControlView;
  }
  public void setKeySetFilterControlView(IKeySetFilterControlView filterControlView) {
    this.filterControlView = filterControlView;
  }


  /** Apply filter to KeySetModel. */
  public void runFilters() {

    trace.out("run filters");
    List<KeySetFilter> filters = new ArrayList<KeySetFilter>();

    filters.addAll(keySetGridView.getFilters());
    // Filters from the grid view come first, followed by those from the filter-control view.
    filters.addAll(filterControlView.getFilters());

    // The filter-control view's connector decides how the combined filters are joined.
    FilterFactory.CompoundFilter filter = new FilterFactory.CompoundFilter(filters, filterControlView.getFilterConnector());
    keySetModel.applyFilter(filter);

    // An empty compound filter makes every item visible again, so no row stays hidden from an
    // earlier filter.
    if (filter.isEmpty()) {
      keySetModel.setAllItemsVisible(true);
    }

    keySetGridView.repaint();
  }


  /**
   * Shows all items in the model first, then clears both views' filters and repaints.
   */
  public void resetFilters() {
    keySetModel.setAllItemsVisible(true);
    keySetGridView.resetFilters();
    filterControlView.resetFilters();
    keySetGridView.repaint();
  }

  public static List<KeySetFilter> getFilters(String filterString) {
    filterString = filterString.trim();
    List<KeySetFilter> filters = new ArrayList<KeySetFilter>();
    // Input "  ab  cd " trims to "ab  cd" and splits into "ab", "" and "cd"; the empty term is
    // skipped, giving two filters. A null string throws at trim.
    String[] filterTerms = filterString.split(" ");
    for (String term : filterTerms) {
      if (!term.isEmpty()) {
        filters.add(new SubstringGridFilter(term));
      }
    }
    return filters;
  }  
}
