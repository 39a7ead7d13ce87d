package edu.cmu.casos.visualizer.drilldownwizard;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.keyset.KeySetVisualizerController;

import java.util.List;

/**
 * This class creates the drilldown wizard.
 * It controls nodeset selection and creates and updates  the sphere of influence subgraph visualization
 * and keyset highlighting.
 *
 */
public class OldDrillDownManager {
	
	//A reference to the wizard page GUI that appears in the dialog.
	private OldDrillDownPage pageComponent;
	private VisualizerController socialInsightController;
	private KeySetVisualizerController keySetController;


	/**
	 * Class constructor. Initializes the page component.
	 *
	 * @param vc Visualizer controller.
	 * @param kc KeySet controller.
	 */
	public OldDrillDownManager(VisualizerController vc, KeySetVisualizerController kc) {
		socialInsightController = vc;
		keySetController =kc;
		// The page is built last because its constructor calls getAllNodesets(), which reads
		// socialInsightController; both controllers must already be assigned.
		pageComponent = new OldDrillDownPage(this);
	}

	/**
	 * Access wizard page component.
	 *
	 * @return Reference to wizard page.
	 */
	public OldDrillDownPage getDrillDownPage() { return pageComponent;}


	/**
	 * Reads the current meta-matrix on every call, so callers see its nodesets at that moment.
	 */
	public List getAllNodesets() {
		List nodesets = socialInsightController.getCurrentMetaMatrix().getNodesets();
		return nodesets;
	}


	public List getSelectedNodesets() {
		return pageComponent.getSelectedNodesets();
	}


	/**
	 * Highlights the selected key set items and shows the sphere of influence
	 * of the selected nodesets.
	 */
	protected void run() {
		trace.out("run");

		// The canvas selection is cleared first because the highlight call only adds nodes.
		// Without it, nodes from earlier runs would stay highlighted.
		keySetController.clearSelectedItems();
		keySetController.highlightSelectedAndVisibleItems();

		int degree = 1;
		List nodesets = getSelectedNodesets();
		boolean unlink = false;
		boolean hideAll = false;
		boolean includeInfluencers = true;

		socialInsightController.showSphereOfInfluence(degree, nodesets, unlink, hideAll, includeInfluencers, false);


	}

}
