package edu.cmu.casos.gis.jmap;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.UIEvent;
import edu.cmu.casos.gis.UIListener;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.LocationNetworkEvent;
import edu.cmu.casos.gis.model.LocationNetworkListener;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.model.MetaLocationEdge;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openstreetmap.gui.jmapviewer.Layer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapObject;

/**
 * Extension of JMapViewer's Layer class needed to display the location network, i.e.
 * locations and links.  It listens to the GISController's location network and
 * rebuilds its map objects whenever the network changes.
 * 
 * @see edu.cmu.casos.gis.GISController
 * @see edu.cmu.casos.gis.model.LocationNetwork
 */
public class JMapLayer extends Layer implements LocationNetworkListener, UIListener, ChangeListener {

	/** Local reference of the GisController. */
	private GISController gisController;

	/** All the locations in the network. */
	protected LocationNetwork locationNetwork;

	/**
	 * The largest location size in the location network.
	 */
	protected int maxLocationSize;
	
	protected JMapCustomViewer viewer;
	/**
	 * Constructor for the layer.
	 * 
	 * @param name Layer's name.
	 * @param gisController Controller for the Gis.
	 * @param viewer The map viewer that displays this layer.
	 */
	public JMapLayer(final String name, final GISController gisController,final JMapCustomViewer viewer) {
		// Registers as a listener only after the viewer is set, so a network change fired right
		// away can already call viewer.updateLayer.
		super(name);
		this.gisController = gisController;
		this.viewer = viewer;
		this.locationNetwork = this.gisController.getLocationNetwork();
		this.locationNetwork.addNetworkChangeListener(this);
		gisController.getViewModelCache().addChangeListener(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void stateChanged(final ChangeEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * @see edu.cmu.casos.gis.UIListener#uiChanged(edu.cmu.casos.gis.UIEvent)
	 */
	@Override
	public void uiChanged(final UIEvent uiEvent) {		
	}
	
	/**
	 * Reads the controller flag on every call, so toggling labels takes effect on the next paint
	 * without rebuilding the markers.
	 */
	@Override
	public Boolean isVisibleTexts(){
		return gisController.getShowLabels();
	}

	/*
	 * (non-Javadoc)
	 * @see edu.cmu.casos.gis.model.LocationNetworkListener#networkChanged(edu.cmu.casos.gis.model.LocationNetworkEvent)
	 */
	@Override
	public void networkChanged(final LocationNetworkEvent networkEvent) {
		gisController.getFrame().getProgressBar();
		// Starts at Integer.MIN_VALUE so the first location's size always wins; with no locations
		// it stays at Integer.MIN_VALUE.
		this.maxLocationSize = Integer.MIN_VALUE;
		// Clears the existing list in place; the null check covers a layer whose element list has
		// not been created yet.
		if(null != super.getElements()) {
			super.getElements().clear();
		}
		
		for(final MetaLocation metaLocation : this.locationNetwork.getLocations()) {			
			final MapObject mapm = JMapUtilities.getMapMarkerForLocation(metaLocation, this);
			// Locations without a marker are skipped but still count toward maxLocationSize.
			if(null != mapm) {
				this.add(mapm);
			}
			this.maxLocationSize = Math.max(this.maxLocationSize,
					metaLocation.getSize());
		}

		// Links are added after all markers, so they follow every marker in the element list.
		for(final MetaLocationEdge metaLocationEdge : this.locationNetwork.getLocationLinks()) {
			this.add(new JMapLinkPolygon(metaLocationEdge, this.gisController, this.viewer));
		}
		
		this.viewer.updateLayer(this);
	}


}
