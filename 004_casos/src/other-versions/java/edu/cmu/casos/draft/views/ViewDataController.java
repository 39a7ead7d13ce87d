/*
 * Keeps one ViewData per DynamicMetaNetwork in a static map and creates it on the first request,
 * so later calls for the same network get the same instance. removeViewData drops the entry and
 * returns what was there. The MetaMatrix overload sends matrices that have a dynamic network
 * through that same cache.
 */
package edu.cmu.casos.draft.views;

import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.HashMap;

public class ViewDataController {
    /**
     * Shared by all callers and never cleared except through removeViewData, so an entry stays for
     * as long as its network is not removed.
     */
    private static HashMap<DynamicMetaNetwork, ViewData> viewDataMap = new HashMap<DynamicMetaNetwork, ViewData>();

    public static ViewData getViewData(DynamicMetaNetwork dmn) {
        ViewData result = viewDataMap.get(dmn);
        if (result == null) {
            result = new ViewData(dmn);
            viewDataMap.put(dmn, result);
        }
        return result;
    }

    /**
     * Returns null when nothing was cached for dmn, and leaves the map unchanged in that case.
     */
    public static ViewData removeViewData(DynamicMetaNetwork dmn) {
        ViewData result = viewDataMap.get(dmn);
        if (result != null) {
            viewDataMap.remove(dmn);
        }
        return result;
    }

    public static ViewData getViewData(MetaMatrix mm) {
        if (mm.getDynamicMetaMatrix() != null) {
            return getViewData(mm.getDynamicMetaMatrix());
        }
        else {
            // Matrices without a dynamic network share this single null-key entry; it is
            // replaced when it belongs to another matrix.
            ViewData result = viewDataMap.get(null);
            // The owner check compares by reference, so an equal but distinct MetaMatrix still
            // gets a fresh ViewData.
            if (result == null || result.visibleNetwork.getOriginalMetaNetwork() != mm) {
                result = new ViewData(mm);
                viewDataMap.put(null, result);
            }
            return result;
        }
    }
}
