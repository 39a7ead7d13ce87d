/*
 * Opens the Loom window: the constructors pick the trail set and an optional ORA frame, and run
 * builds a LoomFrame, initializes its display, passes the trail set in, then shows it. The
 * no-argument constructors start from an empty TrailSet.
 */
package edu.cmu.casos.loom;

import edu.cmu.casos.loom.gui.view.LoomFrame;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

public class LoomMain  implements Runnable {
    TrailSet trailSet;
    OraFrame oraFrame = null;


    public LoomMain() {
        trailSet = new TrailSet();
    }

    public LoomMain(TrailSet trailSet) {
        this.trailSet = trailSet;
    }

    public LoomMain(OraFrame oraFrame) {
        this();
        this.oraFrame = oraFrame;
    }

    public TrailSet getTrailSet() {
        return trailSet;
    }

    public void setTrailSet(TrailSet trailSet) {
        this.trailSet = trailSet;
    }

    public static void main(String[] ignored) {
        try {
            LoomMain loomMain = new LoomMain();
            loomMain.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        LoomFrame loomFrame = new LoomFrame(oraFrame);
        loomFrame.initDisplay();
        // A null trail set, set through the constructor or setter, is simply not passed to the
        // frame.
        if (trailSet != null) {
            loomFrame.setTrailSet(trailSet);
        }
        loomFrame.setVisible(true);
    }
}
