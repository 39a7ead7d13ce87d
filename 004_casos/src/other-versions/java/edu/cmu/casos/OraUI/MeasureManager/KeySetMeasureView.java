/*
 * Tabbed measure grid that builds and fills its model through a KeySetMeasureController the first
 * time resetGrid runs, then rebuilds its single "All Measures" tab on every reset. That tab gets
 * its own controller over the same OraMeasuresModel and a filter that accepts every measure.
 */
package edu.cmu.casos.OraUI.MeasureManager;

import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridTabbedView;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;

/**
 * Tabbed view of measures
 *
 */
public class KeySetMeasureView extends KeySetGridTabbedView<KeySetMeasureModel, KeySetMeasureController>
{
   /**
    * The view and the controller must reference each other, so both setters run before the view is
    * returned.
    */
   public static KeySetMeasureView createBasicView(boolean multipleSelection, OraMeasuresModel oraMeasuresModel)
   {
      KeySetMeasureView tabbedView = new KeySetMeasureView(multipleSelection);
      KeySetMeasureController controller = new KeySetMeasureController(oraMeasuresModel);
      tabbedView.setController(controller);
      controller.setKeySetGridView(tabbedView);
      return tabbedView;
   }

   public KeySetMeasureView(boolean multipleSelection)
   {
      super(multipleSelection);
   }

   public void resetGrid()
   {
      if(keySetModel == null)  {
        keySetModel = keySetController.createKeySetModel();
        keySetController.populateKeySetModel(keySetModel);
      }
      // The change listener is detached while tabs are removed and re-added, so those changes
      // don't reach this view's tab-change handling. It is reattached before the controls are
      // updated for the new selection.
      tabbedPane.removeChangeListener(this);
      tabbedPane.removeAll();
      createTabs();
      tabbedPane.addChangeListener(this);
      updateControlsOnTabSelected();
   }

    public void createTabs()
    {
       KeySetMeasureViewTab gridView = KeySetMeasureViewTab.createBasicTab(this, getKeySetController().getOraMeasuresModel());
       gridView.initialize();
       gridView.setMeasureComparator(new KeySetMeasureViewTab.Comparator()
       {
          boolean isMeasure(OraMeasure measure)
          {
             return true;
          }
       });
       tabbedPane.addTab("<html><b>All Measures</b>", gridView);
    }
}
