/*
 * Holds KeySetMeasureItem rows and supplies the column list for the measure grid; lookup by
 * measure ID scans the items linearly.
 */
package edu.cmu.casos.OraUI.MeasureManager;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

public class KeySetMeasureModel extends KeySetModel<KeySetMeasureItem>
{
    /**
     * Returns the first item whose measure ID equals measureID ignoring case, or null when none
     * does.
     */
    public KeySetMeasureItem getItem(String measureID)
    {
        for(KeySetMeasureItem item: getKeySetItems())
        {
          if(item.getObject().getMeasure().getId().equalsIgnoreCase(measureID)) {
            return item;
          }
        }
        return null;
    }

  /**
   * Column order starts with the last name; MEASURE_ID and MEASURE_TITLE are not columns.
   */
  public List<IPropertyIdentity> getPropertyNames()
  {
    List result = new ArrayList();
    result.add(KeySetMeasureItem.LAST_NAME);
    result.add(KeySetMeasureItem.FIRST_NAME);
    result.add(KeySetMeasureItem.IS_NETWORK_LEVEL);
    result.add(KeySetMeasureItem.IS_NODE_LEVEL);
    result.add(KeySetMeasureItem.COMPUTATION_TIME);
    result.add(KeySetMeasureItem.USES_WEIGHTED_DATA);
    return result;
  }
}
