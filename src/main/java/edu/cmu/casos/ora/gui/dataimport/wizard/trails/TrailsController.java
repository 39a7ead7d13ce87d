/*
 * Owns the single EgoTrailsDataset shared by the trails wizard pages and notifies registered views
 * when it changes. Each mutating call creates, clears, or imports into the dataset and then marks
 * every view dirty, so views refresh the next time they open. The dataset object is final and is
 * initialized and cleared in place, so references from getDataset stay valid across imports.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.dataimport.attributes.ImportAttributeDiagnostics;
import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.dataimport.trails.EgoInfo;
import edu.cmu.casos.dataimport.trails.EgoTrailsDataset;
import edu.cmu.casos.dataimport.trails.TrailDateInfo;
import edu.cmu.casos.dataimport.trails.TrailImporter;
import edu.cmu.casos.dataimport.trails.TrailStateInfo;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrailsController {

  private final EgoTrailsDataset dataset;
  private final OraController oraController;
  private final List<IModelView> modelViews = new ArrayList<IModelView>();

  /**
   * Tracks whether initialize has run since construction or the last clearDataset; importEgoTrails
   * relies on it to set up the ego nodeset only once.
   */
  private boolean isDatasetInitialized = false;

  public TrailsController(OraController oraController) {
    this.oraController = oraController;
    this.dataset = new EgoTrailsDataset();
  }

  public OraController getOraController() {
    return oraController;
  }

  public void addModelView(IModelView view) {
    modelViews.add(view);
  }

  public void setModelViewsDirty(boolean isDirty) {
    for (IModelView modelView : modelViews) {
      modelView.setDirtyView(isDirty);
    }
  }

  public void refreshModelViews() {
    for (IModelView modelView : modelViews) {
      modelView.refreshView();
    }
  }

  public void createDataset(NodesetInfo nodesetInfo) {
    this.isDatasetInitialized = true;
    this.dataset.initialize(nodesetInfo);
    // Views are marked dirty only after the dataset has been reinitialized, so a refresh triggered
    // by the flag sees the new state.
    setModelViewsDirty(true);
  }

  public void clearDataset() {
    // Resetting the flag makes the next importEgoTrails call initialize the dataset again from its
    // ego nodeset.
    this.isDatasetInitialized = false;
    this.dataset.clear();
    setModelViewsDirty(true);
  }

  public EgoTrailsDataset getDataset() {
    return dataset;
  }

  public TrailImporter.ImportTrailStatus importEgoTrails(String trailsPath, EgoInfo egoInfo, boolean mergeTrailsIntoEgoNetwork, TrailDateInfo trailsDateInfo, List<TrailStateInfo> trailStateInfo) throws Exception {
    if (!isDatasetInitialized) {
      // The first import after construction or clearing initializes the dataset from the ego's
      // nodeset; later imports add into the existing one.
      createDataset(egoInfo.nodesetInfo);
    }
    TrailImporter.ImportTrailStatus status = TrailImporter.importEgoTrails(dataset, trailsPath, egoInfo, mergeTrailsIntoEgoNetwork, trailsDateInfo, trailStateInfo);
    // If the importer throws, this line is skipped and views stay unmarked.
    this.setModelViewsDirty(true);
    return status;
  }

  public ImportAttributeDiagnostics importEgoAttributes(String attrsFilePath, int egoNameColumn, List<TableColumn> attributeColumns, boolean isNodeIdCaseSensitive) throws IOException, Exception {
    // Unlike importEgoTrails, this does not check or set isDatasetInitialized.
    ImportAttributeDiagnostics status = TrailImporter.importEgoAttributes(dataset, attrsFilePath, egoNameColumn, attributeColumns, isNodeIdCaseSensitive);
    this.setModelViewsDirty(true);
    return status;
  }
}
