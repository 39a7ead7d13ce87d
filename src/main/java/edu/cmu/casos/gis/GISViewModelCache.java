package edu.cmu.casos.gis;

import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.ViewModelChangeEvent;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.LocationNetworkEvent;
import edu.cmu.casos.gis.model.LocationNetworkListener;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.model.MetaLocationEdge;
import edu.cmu.casos.gis.util.MeasureAggregator;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * This notifier determines the node size, node color, and link color
 * information from the view model and applies it to the locations and links
 * of the location network.
 */
public class GISViewModelCache implements ViewModelChangeListener,
		LocationNetworkListener {

	/** The view model displayed in the map */
	IViewModel viewModel;
	/**
	 * The location network whose locations and links are updated
	 */
	LocationNetwork locationNetwork;

	/**
	 * Listeners for changes in the node cache: node size, color, or link color
	 */
	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * The controller for the GIS Visualization
	 */
	private GISController gisController;
	/**
	 * A map from MetaLocation to the node size value of each MetaLocation.
	 */
	private HashMap<MetaLocation, Double> nodeValueMap = new HashMap<MetaLocation, Double>();
	/**
	 * The smallest node size
	 */
	protected int minimumNodeSize = 1;
	/**
	 * The largest node size
	 */
	protected int maximumNodeSize = 1;

	/**
	 * Registration on the network happens before the view model is set, so a network change
	 * arriving in between would compute sizes with a null view model.
	 */
	public GISViewModelCache(LocationNetwork locationNetwork,
			IViewModel viewModel) {
		this(locationNetwork);
		setViewModel(viewModel);
	}

	/**
	 * Registers this cache as a network listener, so every network change recomputes the node
	 * sizes.
	 */
	public GISViewModelCache(LocationNetwork locationNetwork) {
		this.locationNetwork = locationNetwork;
		locationNetwork.addNetworkChangeListener(this);
		this.gisController = locationNetwork.getGisController();
	}

	/**
	 * On changes to the view model, update the node sizes, colors, or link
	 * colors
	 */
	public void viewModelChanged(ViewModelChangeEvent evt) {
		// Each property is tested on its own, so one event runs only the update for its type;
		// other types are ignored.
		if (evt.getType() == ViewProperty.NODE_COLOR) {
			updateNodeColors();
		}
		if (evt.getType() == ViewProperty.NODE_SIZE) {
			updateNodeSizes();
		}
		if (evt.getType() == ViewProperty.EDGE_COLOR) {
			updateLinkColors();
		}
	}
	
	/**
	 * Update the link color information
	 */
	private void updateLinkColors() {
		for (MetaLocationEdge link : locationNetwork.getLocationLinks()) {
			link.updateEdgeColor(getViewModel());
		}
		fireChangeEvent();
	}

	/**
	 * Update the node size by computing the node sizes for each of the
	 * MetaLocations, noting the largest size, then dividing each node size by
	 * this size to compute the relative size. Finally, update the viewable size
	 * of each MetaLocation using the dynamically scaled node size (between the
	 * range of {@link #getMinimumNodeSize()} and {@link #getMaximumNodeSize()})
	 */
	private void updateNodeSizes() {
		// Cleared first so locations that left the network keep no stale size.
		nodeValueMap.clear();
		// Starting at 0 means negative sums never become the largest; they give negative ratios
		// below the minimum size.
		double largestNodeSize = 0;
		for (MetaLocation location : locationNetwork.getLocations()) {
			double nodeSize = computeNodeSize(location);
			nodeValueMap.put(location, nodeSize);
			if (nodeSize > largestNodeSize) {
				largestNodeSize = nodeSize;
			}
		}
		// Guards against division by zero when every location sums to 0 or the network is empty;
		// all ratios then stay 0 and every node gets the minimum size.
		if (largestNodeSize == 0) {
			largestNodeSize = 1;
		}
		for (MetaLocation location : locationNetwork.getLocations()) {
			// Normalises to the largest value, e.g. sums 2, 5 and 10 become 0.2, 0.5 and 1.0.
			double aValue = nodeValueMap.get(location) / largestNodeSize;
			nodeValueMap.put(location, aValue);
		}

		// Rescaling also fires the change event, so listeners hear about new sizes only once both
		// passes are done.
		rescaleNodeSizes();
	}

	/**
	 * Update the color of the nodes
	 */
	private void updateNodeColors() {
		for (MetaLocation location : locationNetwork.getLocations()) {
			location.updateNodeColor(viewModel);
		}

		fireChangeEvent();
	}

	/**
	 * Rescale the node sizes within the range of the minimum node size and
	 * maximum node size.
	 */
	private void rescaleNodeSizes() {
		// Reads the ratios left by updateNodeSizes; a location with no entry yet is skipped.
		for (MetaLocation location : locationNetwork.getLocations()) {
			Double value = nodeValueMap.get(location);
			if (value == null) continue;
			location.setViewableSize(getScaledNodeSize(value));
		}

		fireChangeEvent();
	}

	/**
	 * Retrieves the size of a node to be displayed in the GIS visualization.
	 * This scales the node size percentage (between 0 and 1) to the range
	 * between min and max node size.
	 */
	public double getScaledNodeSize(double nodeSize) {
		// Linear map from a 0..1 ratio to the min..max range, e.g. ratio 0.5 with min 2 and max 10
		// gives 0.5 * 8 + 2 = 6. With the default 1 and 1 every node is size 1.
		return nodeSize * (getMaximumNodeSize() - getMinimumNodeSize())
				+ getMinimumNodeSize();
	}

	/**
	 * Computes the size of the node using the sum of the node sizes for each of
	 * the nodes in the {@link MetaLocation}
	 */
	protected double computeNodeSize(MetaLocation metaLocation) {
		// A location with no nodes gives an empty array; its size is whatever the SUM aggregator
		// returns for no values.
		ArrayList nodeSet = metaLocation.getAllNodes();
		double[] results = new double[nodeSet.size()];
		for (int i = 0; i < nodeSet.size(); i++) {
			OrgNode node = (OrgNode) nodeSet.get(i);
			results[i] = getViewModel().getValue(ViewProperty.NODE_SIZE,
					node).doubleValue();
		}
		return MeasureAggregator.SUM.computeAggregateValue(results);
	}

	public void setViewModel(IViewModel viewModel) {
		// Detach from the previous model first so it no longer drives this cache after the swap.
		if (this.viewModel != null) {
			this.viewModel.removeViewModelChangeListener(this,
					ViewProperty.NODE_COLOR);
			this.viewModel.removeViewModelChangeListener(this,
					ViewProperty.NODE_SIZE);
			this.viewModel.removeViewModelChangeListener(this,
					ViewProperty.EDGE_COLOR);
		}
		// A null view model throws on the add calls below.
		this.viewModel = viewModel;
		this.viewModel.addViewModelChangeListener(this,
				ViewProperty.NODE_COLOR);
		this.viewModel
				.addViewModelChangeListener(this, ViewProperty.NODE_SIZE);
		this.viewModel.addViewModelChangeListener(this,
				ViewProperty.EDGE_COLOR);
	}

	public IViewModel getViewModel() {
		return viewModel;
	}

	/* 
	 * @see LocationNetworkListener#networkChanged(LocationNetworkEvent)
	 */
	public void networkChanged(LocationNetworkEvent evt) {
		updateNodeSizes();
	}

	/**
	 * Returns the minimum size of a node in the GIS visualization.
	 */
	public int getMinimumNodeSize() {
		return minimumNodeSize;
	}

	/**
	 * Returns the maximum size of a node in the GIS visualization.
	 */
	public int getMaximumNodeSize() {
		return maximumNodeSize;
	}

	/**
	 * Setting min above max is not rejected; ratios then map in reverse, with the largest location
	 * drawn smallest.
	 */
	public void setMaximumNodeSize(int maximumNodeSize) {
		this.maximumNodeSize = maximumNodeSize;
		rescaleNodeSizes();
	}

	public void setMinimumNodeSize(int minimumNodeSize) {
		this.minimumNodeSize = minimumNodeSize;
		rescaleNodeSizes();
	}

	public synchronized void addChangeListener(ChangeListener changeListener) {
		listenerList.add(ChangeListener.class, changeListener);
	}

	public synchronized void removeNetworkChangeListener(
			ChangeListener changeListener) {
		listenerList.remove(ChangeListener.class, changeListener);
	}

	/**
	 * Notify all change listeners of a change in the cached view information
	 */
	protected synchronized void fireChangeEvent() {
		ChangeEvent event = new ChangeEvent(this);
		EventListener[] listeners = listenerList.getListeners(ChangeListener.class);
		for (int i = 0; i < listeners.length; i++) {
			((ChangeListener) listeners[i]).stateChanged(event);
		}
	}

}
