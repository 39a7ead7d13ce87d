/*
 * Records the 3D graph canvas to "outfile3d.mp4" by using a Robot to capture the canvas's
 * on-screen area on each pass of the gizmo's run loop, until recording stops.
 */
package edu.cmu.casos.visualizer.moviewizard;

import edu.cmu.casos.visualizer3d.org.wilmascope.view.GraphCanvas;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;

public class MovieWizard3D {

    private MovieCreatorGizmo gizmo;
    private GraphCanvas gc;
    private Robot robot;

    public MovieWizard3D(final GraphCanvas gc) {
        this.gc = gc;
        try {
            this.robot = new Robot();
            this.gizmo = createGizmo();
        } catch (AWTException e) {
            e.printStackTrace();
        }
    }

    private MovieCreatorGizmo createGizmo() {
        return new MovieCreatorGizmo() {
            @Override
            public void run() {
                while (isRunning()) {
                    int width = MovieWizard3D.this.gc.getWidth();
                    int height = MovieWizard3D.this.gc.getHeight();

                    // The capture size is trimmed to even values to match the even frame size the
                    // encoder was opened with.
                    if (width % 2 == 1) {
                        --width;
                    }
                    if (height % 2 == 1) {
                        --height;
                    }

                    // The capture uses screen coordinates, so it records whatever is shown at the
                    // canvas's position on screen.
                    Rectangle screenRect = new Rectangle(MovieWizard3D.this.gc.getLocationOnScreen().x, MovieWizard3D.this.gc.getLocationOnScreen().y, width, height);
                    encodeImage(MovieWizard3D.this.robot.createScreenCapture(screenRect));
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
        gizmo.startUp(gc.getWidth(), gc.getHeight(), "outfile3d.mp4");
    }

    public void stopRecording() {
        gizmo.shutDown();
    }

}
