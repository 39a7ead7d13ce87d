/*
 * Dialog titled Networks Over Time, owned by the visualizer frame, whose default bounds are 250 by
 * 400 pixels at the origin.
 */
package edu.cmu.casos.visualizer.dialogs.dynamic;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerFrame;

public class DynamicOverTimeV3Dialog extends CasosDialog {

    public DynamicOverTimeV3Dialog(VisualizerFrame visualizerFrame, PreferencesModel prefs) {
        super(visualizerFrame, false, prefs);
        setTitle("Networks Over Time");
    }

    protected void setDefaultBounds() {
        setBounds(0, 0, 250, 400);
    }
}
