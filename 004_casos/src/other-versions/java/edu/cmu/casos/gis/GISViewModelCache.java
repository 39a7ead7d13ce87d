/*
 * Keeps each MetaLocation's drawn size and color in step with a view model and a LocationNetwork,
 * and notifies ChangeListeners when they change. It listens to the view model for NODE_COLOR and
 * NODE_SIZE changes and to the network for any change. A size update sums the NODE_SIZE values of
 * a location's nodes, divides by the largest sum, and maps the result onto the minimum-to-maximum
 * node size range before setting it on the location. A color update lets each location recolor
 * itself from the view model. A view model must be set before sizes are computed.
 */
package edu.cmu.casos.gis;

import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.ViewModelChangeEvent;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.LocationNetworkEvent;
import edu.cmu.casos.gis.model.LocationNetworkListener;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.util.MeasureAggregator;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class GISViewModelCache implements ViewModelChangeListener, LocationNetworkListener {

	LocationNetwork ln;
	IViewModel viewModel;
	protected EventListenerList listenerList = new EventListenerList();
	private GISController gisController;
	/**
	 * Per-location values after division by the largest sum; rescaleNodeSizes reads them again
	 * when only the size range changes.
	 */
	private HashMap<MetaLocation, Double> nodeValueMap = new HashMap<MetaLocation, Double>();

	/**
	 * Both start at 1, so every scaled size is 1 until setMaximumNodeSize raises the top of the
	 * range.
	 */
	protected int minimumNodeSize = 1;
	protected int maximumNodeSize = 1;

	public GISViewModelCache(LocationNetwork ln, IViewModel viewModel) {
		this(ln);
		setViewModel(viewModel);
	}

	/**
	 * This constructor leaves viewModel null; setViewModel must follow before any size update
	 * runs, since computeNodeSize reads it.
	 */
	public GISViewModelCache(LocationNetwork ln) {
		this.ln = ln;
		ln.addNetworkChangeListener(this);
		this.gisController = ln.getGisController();
	}

	@Override
	public void viewModelChanged(ViewModelChangeEvent e) {
		System.out.println("reacting to new rule");

		if (e.getType() == ViewProperty.NODE_COLOR) {
			System.out.println("reacting to new color rule");
			updateNodeColors();
		}
		if (e.getType() == ViewProperty.NODE_SIZE) {
			System.out.println("reacting to new size rule");
			updateNodeSizes();
		}
	}

	private void updateNodeSizes() {
		//update node value map
		nodeValueMap.clear();
		double maxValue = 0;
		for(MetaLocation ml : ln.getLocations()) {
			double size = computeNodeSize(ml);
			nodeValueMap.put(ml, size);
			if(size > maxValue) {
				maxValue = size;
			}
		}
		System.out.println("Max MetaLocation value: " + maxValue);
		// With no locations, or every sum zero, the divisor becomes 1 and the values pass through
		// unchanged.
		if(maxValue == 0) maxValue = 1; //so we don't divide by 0
		
		//normalize the values to (0,1)
		for(MetaLocation ml: ln.getLocations()) {
			nodeValueMap.put(ml, nodeValueMap.get(ml) / maxValue);
		}

		rescaleNodeSizes();
	}

	private void updateNodeColors() {
		for (MetaLocation ml : ln.getLocations()) {
			ml.updateNodeColor(viewModel);
		}
		fireChangeEvent();
	}

	/**
	 * Needs nodeValueMap filled by updateNodeSizes; a location missing from the map is skipped.
	 */
	private void rescaleNodeSizes() {
		for (MetaLocation ml : ln.getLocations()) {
			Double value = nodeValueMap.get(ml);
			if (value == null) continue;
			double scaledValue = getScaledNodeSize(value);
			ml.setViewableSize(scaledValue);
		}
		fireChangeEvent();
	}

	/**
	 * Call this method from users of this cache to determine their actual
	 * display radius.
	 * 
	 * @param value
	 *            , normalized to (0,1)
	 * @return the actual rendered size, based on the MIN and MAX size
	 */
	public double getScaledNodeSize(double value) {
		// Linear map from value onto the size range: with minimum 1 and maximum 9, 0.5 gives 0.5 *
		// 8 + 1 = 5, 0 gives 1 and 1 gives 9.
		return value * (getMaximumNodeSize() - getMinimumNodeSize())
				+ getMinimumNodeSize();
	}

	protected double computeNodeSize(MetaLocation ml) {
		ArrayList<OrgNode> nodes = ml.getAllNodes();
		double[] values = new double[nodes.size()];
		for (int i = 0; i < nodes.size(); i++) {
			OrgNode n = nodes.get(i);
			values[i] = getViewModel().getValue(ViewProperty.NODE_SIZE, nodes.get(i)).doubleValue();
		}
		// Totals the node values with the SUM aggregator; a location with no nodes passes it an
		// empty array.
		return MeasureAggregator.SUM.computeAggregateValue(values);
	}

	public void setViewModel(IViewModel viewModel) {
		// Unsubscribing from the old model stops it from still driving this cache after the
		// switch; the new model must not be null, since it is subscribed to at once.
		if (this.viewModel != null) {
			this.viewModel.removeViewModelChangeListener(this, ViewProperty.NODE_COLOR);
			this.viewModel.removeViewModelChangeListener(this, ViewProperty.NODE_SIZE);
		}
		
		this.viewModel = viewModel;
		
		this.viewModel.addViewModelChangeListener(this, ViewProperty.NODE_COLOR);
		this.viewModel.addViewModelChangeListener(this, ViewProperty.NODE_SIZE);
	}

	public IViewModel getViewModel() {
		return this.viewModel;
	}
	
	public void networkChanged(LocationNetworkEvent e) {
		// Sizes are updated before colors, and each step fires its own change event, so listeners
		// hear twice for each network change.
		updateNodeSizes();
		updateNodeColors();
	}

	public int getMinimumNodeSize() {
		return minimumNodeSize;
	}

	public int getMaximumNodeSize() {
		return maximumNodeSize;
	}
	
	public void setMaximumNodeSize(int size) {
		// Reuses the stored normalized values, so a new maximum takes effect without summing the
		// node values again.
		maximumNodeSize = size;
		rescaleNodeSizes();
	}

	// /////////////////////////// A very simple event model ////////////////////////////

	public synchronized void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	public synchronized void removeNetworkChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	protected synchronized void fireChangeEvent() {
		ChangeEvent e = new ChangeEvent(this);
		// Listeners are called on the calling thread, which need not be the Swing event thread;
		// the messages below report which thread it is.
		EventListener[] listeners = listenerList
				.getListeners(ChangeListener.class);
		System.out.println("pre-firing change in EDT? " + EventQueue.isDispatchThread()
				+", "+Thread.currentThread().getId());
		System.out.println("firing location network change in EDT? " + EventQueue.isDispatchThread());
		for (int i = 0; i < listeners.length; i++) {
			((ChangeListener) listeners[i]).stateChanged(e);
		}
	}

}
