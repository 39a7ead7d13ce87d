package edu.cmu.casos.gis.wwj;

import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.globes.Earth;
import gov.nasa.worldwind.globes.EarthFlat;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.SkyColorLayer;
import gov.nasa.worldwind.layers.SkyGradientLayer;
import gov.nasa.worldwind.layers.StarsLayer;
import gov.nasa.worldwind.layers.WorldMapLayer;
import gov.nasa.worldwind.util.StatusBar;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;
import gov.nasa.worldwind.view.orbit.FlatOrbitView;
import gov.nasa.worldwindx.examples.ClickAndGoSelectListener;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Panel holding a World Wind canvas with a status bar below it; the factory methods pick the globe
 * and view classes.
 */
public class WWJPanel extends JPanel
{
	protected final WorldWindowGLCanvas wwd;
	protected StatusBar statusBar;

	public WWJPanel(Dimension canvasSize)
	{
		super(new BorderLayout());

		// Create the WorldWindow.
		this.wwd = new WorldWindowGLCanvas();
		this.wwd.setPreferredSize(canvasSize);

		// Create the default model as described in the current worldwind properties.
		Model m = (Model) WorldWind.createConfigurationComponent(AVKey.MODEL_CLASS_NAME);
		this.wwd.setModel(m);

		// Replace sky gradients with a plain sky color and drop the stars layer
		LayerList layers = m.getLayers();

		
	    // Replaced in place so the sky layer keeps its position in the drawing order.
	    for (int i=0; i < layers.size(); i++) 
	    {
	      if (layers.get(i) instanceof SkyGradientLayer)
	        layers.set(i, new SkyColorLayer());
	    }
	    // Stars are dropped by copying every other layer into a new list and setting it on the
	    // model.
	    LayerList safelayers = new LayerList();
	    for (int i=0; i < layers.size(); i++) 
	    {
	    	if (!(layers.get(i) instanceof StarsLayer))
	    		safelayers.add(layers.get(i));
		}
	    m.setLayers(safelayers);
		 
		// Setup a select listener for the worldmap click-and-go feature
		this.wwd.addSelectListener(new ClickAndGoSelectListener(this.getWwd(), WorldMapLayer.class));
		
		this.add(wwd, BorderLayout.CENTER);

		// Install a status bar to  show mouse hover info
		this.statusBar = new StatusBar();
		
		this.add(statusBar, BorderLayout.PAGE_END);
		this.statusBar.setEventSource(wwd);
	}

	
	public static WWJPanel createDefaultWWJPanel(Dimension canvasSize)
	{
		// These are global settings, so every later panel is built with them until a factory
		// method sets them again.
		Configuration.setValue(AVKey.GLOBE_CLASS_NAME, Earth.class.getName());		
		Configuration.setValue(AVKey.VIEW_CLASS_NAME, BasicOrbitView.class.getName());
		return new WWJPanel(canvasSize);
	}
	

	public static WWJPanel createFlatEarthWWJPanel(Dimension canvasSize)
	{
		Configuration.setValue(AVKey.GLOBE_CLASS_NAME, EarthFlat.class.getName());		
		Configuration.setValue(AVKey.VIEW_CLASS_NAME, FlatOrbitView.class.getName());
		return new WWJPanel(canvasSize);
	}

	public static WWJPanel createCartesianWWJPanel(Dimension canvasSize)
	{
		Configuration.setValue(AVKey.GLOBE_CLASS_NAME, CartesianGlobe.class.getName());		
		Configuration.setValue(AVKey.VIEW_CLASS_NAME, FlatOrbitView.class.getName());
		// An empty layer class list leaves the cartesian model without default layers; this
		// setting is global, so it is put back once the panel is built.
		String previousLayers = Configuration.getStringValue(AVKey.LAYERS_CLASS_NAMES);
		Configuration.setValue(AVKey.LAYERS_CLASS_NAMES, "");
		try {
			return new WWJPanel(canvasSize);
		} finally {
			if (previousLayers != null)
				Configuration.setValue(AVKey.LAYERS_CLASS_NAMES, previousLayers);
		}
	}
	
	public WorldWindowGLCanvas getWwd()
	{
		return wwd;
	}

	public StatusBar getStatusBar()
	{
		return statusBar;
	}
}
