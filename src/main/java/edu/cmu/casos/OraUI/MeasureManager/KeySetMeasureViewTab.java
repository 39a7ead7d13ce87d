/*
 * One grid tab of the measure view. Its own model is filled from the parent view's items, keeping
 * only those the current filter accepts, and the parent is registered as a selection listener so
 * that selections in the tab reach it. Selection mode and default state are copied from the
 * parent's model on each populate, and column widths are set once, on the first paint.
 */
package edu.cmu.casos.OraUI.MeasureManager;

import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridTabbedView;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridView;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab for tabbed view with one tab for each MeasureCategory
 *
 */
public class KeySetMeasureViewTab extends KeySetGridView<KeySetMeasureModel, KeySetMeasureController>
{
   protected boolean isDefaultSizeHeader = false;
   /**
    * Defaults to the accept-everything filter until setMeasureComparator replaces it.
    */
   protected KeySetMeasureViewTab.Comparator measureComparator = new KeySetMeasureViewTab.Comparator();

   public static KeySetMeasureViewTab createBasicTab(KeySetMeasureView parent, OraMeasuresModel oraMeasuresModel)
   {
      KeySetMeasureViewTab tab = new KeySetMeasureViewTab(parent);
      KeySetMeasureController controller = new KeySetMeasureController(oraMeasuresModel);
      tab.setController(controller);
      controller.setKeySetGridView(tab);
      return tab;
   }

   public KeySetMeasureViewTab(KeySetGridTabbedView<KeySetMeasureModel, KeySetMeasureController> keySetGridTabbedView)
   {
      super(keySetGridTabbedView);
   }

   public Comparator getMeasureComparator()
   {
      return measureComparator;
   }

   public void setMeasureComparator(KeySetMeasureViewTab.Comparator measureComparator)
   {
      this.measureComparator = measureComparator;
   }

   /**
    * The model's six property names become the columns, in the model's order.
    */
   public List<IPropertyIdentity> getColumnNames()
   {
      return new ArrayList(keySetModel.getPropertyNames());
   }

   public void populateKeySetModel()
   {
      keySetModel.removeAll();
      keySetModel.setSingleSelectionMode(parent.getKeySetModel().isSingleSelectionMode());
      keySetModel.setDefaultSelectionState(parent.getKeySetModel().getDefaultSelectionState());
      keySetModel.addKeySetSelectionListener(parent);
      // The parent's own item instances are added, not copies.
      List<KeySetMeasureItem> items = parent.getKeySetModel().getKeySetItems();
      for(KeySetMeasureItem item: items)
      {
        OraMeasure measure = item.getObject().getMeasure();
        if(getMeasureComparator().isMeasure(measure))
          keySetModel.addItem(item);
      }
      keySetModel.setAllItemsVisible(true);
   }

   protected void createControls()
   {
      super.createControls();
      keySetGrid.setToggleSelectionWithSpaceKeyPressedOnRow(true);
      keySetGrid.setHighlightFocusRow(true);
   }

   protected void onSelectedRowChanged(int selectedRow)
   {
   }

   public void paint(Graphics gr)
   {
      super.paint(gr);
      // Column sizes are applied only on the first paint; the flag keeps later repaints from
      // resetting the widths.
      if(!isDefaultSizeHeader) {
         setDefaultColumnSizes(6);
         isDefaultSizeHeader = true;
      }
   }

   /**
    * Base Comparator class that returns all
    */
   public static class Comparator
   {
      /**
       * Not a java.util.Comparator: it acts as a filter on measures. isMeasure is package-private,
       * so subclasses in this package, such as the anonymous one in KeySetMeasureView, can
       * override it.
       */
      boolean isMeasure(OraMeasure measure)
      {
         return true;
      }
   }

   public static class CategoryComparator extends Comparator
   {
      OraMeasuresModel.MeasuresGroup category;

      CategoryComparator(OraMeasuresModel.MeasuresGroup category)
      {
         this.category = category;
      }

      /**
       * Accepts a measure only if it is in the group's measure list.
       */
      boolean isMeasure(OraMeasure measure)
      {
        return category.getMeasureList().contains(measure);
      }
   }
}
