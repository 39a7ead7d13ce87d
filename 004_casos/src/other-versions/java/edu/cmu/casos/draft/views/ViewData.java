package edu.cmu.casos.draft.views;

import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.SubMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

/**
 * <p>The initial structure for storing the data that
 * the model of a newer structured view has.</p>
 * 
 *
 */
public class ViewData {
	/**
	 * Modes by which a controller can restrict which parts of the network it uses.
	 */
	public enum ControllerViewMode {
		UseAll,
		UseOnlyThisType,
		UseOnlyThis
	};

	/**
	 * <p>The "visible" subnetwork for this viewdata.</p>
	 */
	public final SubMetaNetwork visibleNetwork;
	/**
	 * <p>If not null, this viewdata is a member of this 
	 * dynamic.</p>
	 */
	public final DynamicMetaNetwork dynamicMetaNetwork;

	
	public final IViewModel viewModel;
	
	public ViewData(MetaMatrix visibleNetwork) {
		this.dynamicMetaNetwork = null;
		this.viewModel = new SimpleViewModel();
		this.visibleNetwork = new SubMetaNetwork(visibleNetwork);
	}
	/**
	 * Shows the dynamic network as it is at its first date.
	 */
	public ViewData(DynamicMetaNetwork dynamicMetaNetwork) {
		this.dynamicMetaNetwork = dynamicMetaNetwork;
		this.viewModel = new SimpleViewModel();
		this.visibleNetwork = 
			new SubMetaNetwork
				(dynamicMetaNetwork.createMetaMatrix(dynamicMetaNetwork.getFirstDate()));
	}
	/**
	 * The arguments are stored unchanged; this constructor creates no default view model.
	 */
	public ViewData(DynamicMetaNetwork dynamicMetaNetwork, IViewModel viewModel, SubMetaNetwork visibleNetwork) {
		this.dynamicMetaNetwork = dynamicMetaNetwork;
		this.viewModel = viewModel;
		this.visibleNetwork = visibleNetwork;
	}

	/**
	 * @return the viewModel
	 */
	public IViewModel getViewModel() {
		return viewModel;
	} 
}
