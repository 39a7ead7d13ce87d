package edu.cmu.casos.draft.views;

import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.SubMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

/**
 * A container class holding the model that views need to function: the
 *    dynamic meta network, the view model and the visible network.
 */
public class ViewData {

	/** A discretized set of view modes that effect the controller (such as when it
	 * renders certain kinds of elements versus two-mode networks.
	 */
	public enum ControllerViewMode {
		UseAll,
		UseOnlyThisType,
		UseOnlyThis
	}

	/**
	 * Null when built from a single MetaMatrix, so callers must check it before use.
	 */
	public final DynamicMetaNetwork dynamicMetaNetwork;
	public final IViewModel viewModel;

	public final SubMetaNetwork visibleNetwork;

	public ViewData(DynamicMetaNetwork dynamicMetaNetwork, IViewModel viewModel, SubMetaNetwork visibleNetwork) {
		this.dynamicMetaNetwork = dynamicMetaNetwork;
		this.viewModel = viewModel;
		this.visibleNetwork = visibleNetwork;
	}

	/**
	 * This constructor assumes a default implementation of IViewModel, as
	 * specified by @link edu.cmu.casos.draft.views.SimpleViewModel. If there
	 * are no deltas and at least one keyframe, the visible network is the
	 * first keyframe; otherwise a meta matrix is created for the first date.
	 * @param dynamicMetaNetwork
	 */
	public ViewData(final DynamicMetaNetwork dynamicMetaNetwork) {
		this.dynamicMetaNetwork = dynamicMetaNetwork;
		this.viewModel = new SimpleViewModel();

		// A keyframe is used directly only when there are no deltas. Otherwise the network is
		// built for the first date.
		if (dynamicMetaNetwork.getDeltaCount() == 0 && dynamicMetaNetwork.getKeyframeCount() > 0) {
			this.visibleNetwork = new SubMetaNetwork((MetaMatrix) dynamicMetaNetwork.getKeyframeList().get(0));
		} else {
			this.visibleNetwork = new SubMetaNetwork(dynamicMetaNetwork.createMetaMatrix(dynamicMetaNetwork.getFirstDate()));
		}
	}

	/**
	 * A static network with no dynamic source; a fresh SimpleViewModel is created here as well.
	 */
	public ViewData(final MetaMatrix metamatrix) {
		this.dynamicMetaNetwork = null;
		this.viewModel = new SimpleViewModel();
		this.visibleNetwork = new SubMetaNetwork(metamatrix);
	}

	public IViewModel getViewModel() {
		return viewModel;
	}
}
