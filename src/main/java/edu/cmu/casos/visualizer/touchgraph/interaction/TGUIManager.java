package edu.cmu.casos.visualizer.touchgraph.interaction;

import java.util.Hashtable;

/**
 * Holds the mouse modes of the canvas by name and keeps one of them active.
 */
public class TGUIManager {
    private final Hashtable<String, TGUserInterface> uis = new Hashtable<String, TGUserInterface>();
    private TGUserInterface active;

    public void addUI(TGUserInterface ui, String name) {
        // A name already in use is replaced.
        uis.put(name, ui);
    }

    /** Deactivates the active mode and activates the one registered under name. */
    public void activate(String name) {
        if (active != null) {
            active.deactivate();
        }
        // name must be registered. An unknown name leaves active null and throws on the next line,
        // after the old mode has already been deactivated.
        active = uis.get(name);
        active.activate();
    }
}
