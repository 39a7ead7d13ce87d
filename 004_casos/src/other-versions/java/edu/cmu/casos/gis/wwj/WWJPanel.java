/*
 * Builds a Swing panel holding a World Wind canvas with a status bar along the bottom. Each
 * factory method writes the globe and view class names into World Wind's global Configuration
 * before calling the constructor, because the constructor builds its model from that
 * configuration. The Cartesian factory also empties the configured layer list for that one
 * construction. The globe and view values stay in the configuration after the factory returns.
 */
package edu.cmu.casos.gis.wwj;

import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.examples.ClickAndGoSelectListener;
import gov.nasa.worldwind.globes.Earth;
import gov.nasa.worldwind.globes.EarthFlat;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.SkyColorLayer;
import gov.nasa.worldwind.layers.SkyGradientLayer;
import gov.nasa.worldwind.layers.WorldMapLayer;
import gov.nasa.worldwind.util.StatusBar;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;
import gov.nasa.worldwind.view.orbit.FlatOrbitView;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

public class WWJPanel extends JPanel {
    /**
     * The canvas is created during field initialization, so it exists before the constructor body
     * gives it a model.
     */
    protected final WorldWindowGLCanvas wwd = new WorldWindowGLCanvas();
    protected StatusBar statusBar;

    public WWJPanel(Dimension canvasSize) {
        super(new BorderLayout());
        this.wwd.setPreferredSize(canvasSize);

        // The model is built from whatever globe, view and layer settings the Configuration holds
        // at this moment.
        Model model = (Model) WorldWind.createConfigurationComponent(AVKey.MODEL_CLASS_NAME);
        this.wwd.setModel(model);

        // Replace the sky gradient with a plain sky color layer
        LayerList layers = model.getLayers();
        // Replaces by index, so the sky color layer keeps the gradient layer's place in the
        // drawing order.
        for (int i = 0; i < layers.size(); i++) {
            if(layers.get(i) instanceof SkyGradientLayer) {
                layers.set(i, new SkyColorLayer());
            }
        }

        // Setup a select listener for the worldmap click-and-go feature
        this.wwd.addSelectListener(new ClickAndGoSelectListener(getWwd(), WorldMapLayer.class));

        this.add(wwd, BorderLayout.CENTER);
        this.statusBar = new StatusBar();
        this.add(statusBar, BorderLayout.PAGE_END); // Attach the status bar at the bottom of the application.
        // The status bar updates from the canvas's events.
        this.statusBar.setEventSource(wwd);
    }

    public static WWJPanel createDefaultWWJPanel(Dimension canvasSize) {
        // These settings remain in the global configuration, so later panels built without a
        // factory inherit them.
        Configuration.setValue(AVKey.GLOBE_CLASS_NAME, Earth.class.getName());
        Configuration.setValue(AVKey.VIEW_CLASS_NAME, BasicOrbitView.class.getName());
        return new WWJPanel(canvasSize);
    }

    public static WWJPanel createFlatEarthWWJPanel(Dimension canvasSize) {
        Configuration.setValue(AVKey.GLOBE_CLASS_NAME, EarthFlat.class.getName());
        Configuration.setValue(AVKey.VIEW_CLASS_NAME, FlatOrbitView.class.getName());
        return new WWJPanel(canvasSize);
    }

    public static WWJPanel createCartesianWWJPanel(Dimension canvasSize) {
        Configuration.setValue(AVKey.GLOBE_CLASS_NAME, CartesianGlobe.class.getName());
        Configuration.setValue(AVKey.VIEW_CLASS_NAME, FlatOrbitView.class.getName());
        // Saves the layer setting, then blanks it so the Cartesian panel starts with no default
        // layers. The finally block restores it even if the constructor throws; a null earlier
        // value leaves the empty string in place.
        String previousLayers = Configuration.getStringValue(AVKey.LAYERS_CLASS_NAMES);
        Configuration.setValue(AVKey.LAYERS_CLASS_NAMES, "");

        try {
            return new WWJPanel(canvasSize);
        } finally {
            if (previousLayers != null) {
                Configuration.setValue(AVKey.LAYERS_CLASS_NAMES, previousLayers);
            }
        }
    }

    public WorldWindowGLCanvas getWwd() {
        return this.wwd;
    }

    public StatusBar getStatusBar() {
        return this.statusBar;
    }
}
