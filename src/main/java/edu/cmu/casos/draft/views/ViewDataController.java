package edu.cmu.casos.draft.views;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shares one ViewData per dynamic network so all views of it use the same view model and visible
 * network.
 */
public class ViewDataController {
	/**
	 * This is a weak hashmap, that deletes viewdata when the original is deleted. A ViewData refers to
	 * its original, so it is held weakly too and lasts while a view holds it.
	 */
	private static Map<DynamicMetaNetwork, WeakReference<ViewData>> viewDataMap = new WeakHashMap<DynamicMetaNetwork, WeakReference<ViewData>>();

	/**
	 * Returns the ViewData associated with the dynamicMetaNetwork, creating and storing a new one if there is none.
	 * 
	 * @param original the network
	 * @return the associated ViewData
	 */
	public static ViewData getViewData(final DynamicMetaNetwork original) {
		// Not synchronized; concurrent calls for the same network can each create and store a
		// ViewData.
		ViewData viewData = get(original);
		if (viewData == null) {
			viewData = new ViewData(original);
			viewDataMap.put(original, new WeakReference<ViewData>(viewData));
		}
		return viewData;
	}

	/**
	 * Removes the ViewData associated with the dynamicMetaNetwork.
	 * 
	 * @param original the network
	 * @return the removed ViewData, or null if there was none
	 */
	public static ViewData removeViewData(final DynamicMetaNetwork original) {
		ViewData viewData = get(original);
		if (viewData != null) {
			viewDataMap.remove(original);
		}
		return viewData;
	}

	/**
	 * Returns the ViewData for the inMM. A MetaMatrix without a DynamicMetaNetwork uses the entry stored under the null key.
	 * 
	 * @param inMM the network
	 * @return the associated ViewData
	 */
	public static ViewData getViewData(final MetaMatrix inMM) {
		// Matrices from the same dynamic network share its ViewData.
		if (inMM.getDynamicMetaMatrix() != null) {
			return getViewData(inMM.getDynamicMetaMatrix());
		}
		// All matrices without a dynamic network share this single null-key entry; it is replaced
		// when it belongs to another matrix.
		ViewData viewData = get(null);
		if (viewData == null || viewData.visibleNetwork.getOriginalMetaNetwork() != inMM) {
			viewData = new ViewData(inMM);
			viewDataMap.put(null, new WeakReference<ViewData>(viewData));
		}
		return viewData;
	}

	private static ViewData get(final DynamicMetaNetwork original) {
		WeakReference<ViewData> reference = viewDataMap.get(original);
		return reference == null ? null : reference.get();
	}
}
