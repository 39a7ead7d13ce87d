/*
 * Records the 2D canvas to "outfile.mp4" by giving a MovieCreatorGizmo a run loop that encodes the
 * canvas's last image until recording stops.
 */
package edu.cmu.casos.visualizer.moviewizard;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

public class MovieWizard {

    private final TouchgraphCanvas tgcanvas;

    private MovieCreatorGizmo gizmo;

    public MovieWizard(final TouchgraphCanvas tgcanvas) {
        this.tgcanvas = tgcanvas;
        this.gizmo = createGizmo();
    }

    private MovieCreatorGizmo createGizmo() {
        return new MovieCreatorGizmo() {
            @Override
            public void run() {
                while (isRunning()) {
                    encodeImage(MovieWizard.this.tgcanvas.getLastImage());
                }
            }
        };
    }

    public boolean getIsRunning() {
        return gizmo.isRunning();
    }

    public void startRecording() {
        // A Thread can start only once, so a fresh gizmo is made whenever none is running.
        if (!gizmo.isRunning()) {
            gizmo = createGizmo();
        }
        gizmo.startUp(tgcanvas.getWidth(), tgcanvas.getHeight(), "outfile.mp4");
    }

    public void stopRecording() {
        gizmo.shutDown();
    }

}
