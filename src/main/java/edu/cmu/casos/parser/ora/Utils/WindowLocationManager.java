/*
 * Saves a window's position and size in a PreferencesModel and restores them later. The
 * constructor adds a listener, so each move or resize writes integer values under keys made from
 * the component name plus " x", " y", " width" or " height". init reads the same keys back and
 * applies them. A name must be set on the window before init or any resize, or an Error is thrown.
 * With a null model no listener is added and init returns at once.
 */
package edu.cmu.casos.parser.ora.Utils;

import edu.cmu.casos.Utils.PreferencesModel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

/**
 * A class to track the window movements and changes on preferences file,
 * to remember the window location, and to set the window location based on
 * saved preferences.
 */
public class WindowLocationManager {
    private Window window;
    private PreferencesModel model;

    /**
     * With a null model no listener is attached, so this window never calls moved or resized.
     */
    public WindowLocationManager(Window frame, PreferencesModel model) {
        this.window = frame;
        this.model = model;
        if (model == null) {
            return;
        }
        window.addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                moved(e);
            }
            public void componentResized(ComponentEvent e) {
                resized(e);
            }
        });
    }
    public void moved(ComponentEvent e) {
        Component source = (Component)e.getSource();
        // Events whose source is a Swing JComponent are skipped, so only top-level windows save a
        // position.
        if (source instanceof JComponent) {
            return;
        }
        String name = source.getName();
        if (name == null) {
            // With no name, the key falls back to the class name, such as "javax.swing.JFrame x",
            // while resized throws instead.
            name = source.getClass().getName();
        }
        int x = source.getLocation().x;
        int y = source.getLocation().y;
        model.setIntegerValue(name + " x", x);
        model.setIntegerValue(name + " y", y);
    }
    public void resized(ComponentEvent e) {
        Component source = (Component)e.getSource();
        String name = source.getName();
        int height = source.getSize().height;
        int width = source.getSize().width;
        if (name == null) {
            throw new Error("WindowLocationManager: name must be set using setName()");
        }
        model.setIntegerValue(name + " width", width);
        model.setIntegerValue(name + " height", height);
    }

    public void init() {
        if (model == null) {
            return;
        }
        if (!model.loaded()) {
            model.loadFromDisk();
        }
        String name = window.getName();
        if (name == null) {
            throw new Error("WindowListener: name must be set using setName()");
        }
        Integer x = model.getIntegerValue(name + " x");
        Integer y = model.getIntegerValue(name + " y");
        // The location is applied only when both coordinates are stored, so one missing value
        // leaves the window's current position.
        if (x != null && y != null) {
            window.setLocation(x.intValue(), y.intValue());
        }
        Integer width = model.getIntegerValue(name + " width");
        Integer height = model.getIntegerValue(name + " height");
        if (width != null && height != null) {
            window.setSize(width.intValue(), height.intValue());
        }
    }

}
