/*
 * Groups a network, its view model and the SubMetaNetwork of visible items; both convenience
 * constructors start with a new, empty SimpleViewModel.
 */
package edu.cmu.casos.draft.views;

import edu.cmu.casos.draft.model.SubMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

public class ViewData {
	public static enum ControllerViewMode {
		UseAll,
		UseOnlyThisType,
		UseOnlyThis,
	}
	
	public final DynamicMetaNetwork dynamicMetaNetwork;
	public final IViewModel viewModel;
	public final SubMetaNetwork visibleNetwork;

	public ViewData(final DynamicMetaNetwork inDN, final IViewModel viewModel, final SubMetaNetwork visibleNetwork) {
		this.dynamicMetaNetwork = inDN;
		this.viewModel = viewModel;
		this.visibleNetwork = visibleNetwork;
	}

	public ViewData(final DynamicMetaNetwork inDN) {
		this.dynamicMetaNetwork = inDN;
		this.viewModel = new SimpleViewModel();
		// With 0 deltas and 3 keyframes, keyframe 0 is shown; with 2 deltas, or with no keyframes,
		// a matrix is built at the first date.
		if (inDN.getDeltaCount() == 0 && inDN.getKeyframeCount() > 0) {
			this.visibleNetwork = new SubMetaNetwork(inDN.getKeyframeList().get(0));
		} else {
			this.visibleNetwork = new SubMetaNetwork(inDN.createMetaMatrix(inDN.getFirstDate()));
		}
	}

	public ViewData(final MetaMatrix inMM) {
		// A plain matrix has no dynamic network, so this field is null.
		this.dynamicMetaNetwork = null;
		this.viewModel = new SimpleViewModel();
		this.visibleNetwork = new SubMetaNetwork(inMM);
	}

	public IViewModel getViewModel() {
		return viewModel;
	}
}
