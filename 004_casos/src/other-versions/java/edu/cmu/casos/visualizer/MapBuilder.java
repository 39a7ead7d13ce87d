package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.OraGIS;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;

import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * Class for automatically generating a map from the command line.
 *
 */
public class MapBuilder {
    public static void main(String[] args) {
        // just a main method for testing...
        try {
            MetaMatrix metaMatrix = MetaMatrixFactory.readFile("C:\\Documents and Settings\\sample_user\\Desktop\\geospatial\\Testing\\spatial_bet_cent\\bet_cent_test.xml");
            createGeoSpatialMap(metaMatrix, 500, 500, "C:\\Documents and Settings\\sample_user\\Desktop\\map_gen_test.png");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * We have to use a runnable to get us inside the event-handling loop
     */
    private static class RunnableCreateGeoSpatialMap implements Runnable {
        final MetaMatrix metaMatrix;
        final int height;
        final int width;
        final String outputFilename;
        /**
         * Starts as true; only setSuccess can change it.
         */
        private boolean success = true;
        public RunnableCreateGeoSpatialMap(MetaMatrix metaMatrix, int height, int width, String outputFilename) {
            this.metaMatrix = metaMatrix;
            this.height = height;
            this.width = width;
            this.outputFilename = outputFilename;
        }

        public void run() {
            GISController.GISMode mode = GISController.GISMode.DEFAULT;
            // A controller with a null argument, created just to satisfy createGISVisualizer for
            // this headless export.
            OraController oraController = new OraController(null);

            GISController gisController = OraGIS.createGISVisualizer(metaMatrix, oraController, false, mode);

            try {
                // Note the argument order: height comes before width here, the same order as the
                // constructor.
                gisController.getFrame().saveMapToPNG(outputFilename, height, width);
            } catch (IOException e) {
                e.printStackTrace();
                setSuccess(false);
            }
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    /**
     *
     * @param metaMatrix
     * @param height
     * @param width
     * @return - true if the process was successful, otherwise false
     */
    public static boolean createGeoSpatialMap(MetaMatrix metaMatrix, int height, int width, String outputFilename) {
        // The map is built on the Swing event thread, and this call blocks until it finishes. So
        // the result is known on return, and this must not be called from the event thread itself.
        RunnableCreateGeoSpatialMap runnable = new RunnableCreateGeoSpatialMap(metaMatrix, height, width, outputFilename);
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (Exception e) {
            // A failure of invokeAndWait itself clears the flag. An IOException from saving
            // the PNG is printed inside run() and clears it there as well.
            runnable.setSuccess(false);
        }
        return runnable.isSuccess();
    }

}
