package edu.cmu.casos.gui;

import edu.cmu.casos.util.PreferencesModel;

import java.awt.Window;

/**
 * Saves and restores a window's bounds in the preferences, and tells whether saved bounds were
 * found for it.
 */
public class WindowLocationManager extends edu.cmu.casos.Utils.WindowLocationManager {
    private final Window window;
    private final PreferencesModel model;

    public WindowLocationManager(Window window, PreferencesModel model) {
        super(window, model);
        this.window = window;
        this.model = model;
    }

    /**
     * True when the preferences hold a saved size for this window, so init has restored it.
     */
    public boolean modelLoaded() {
        return model != null && model.loaded() && window.getName() != null
                && model.getIntegerValue(window.getName() + LOCATION_WIDTH) != null;
    }
}
