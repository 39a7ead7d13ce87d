/*
 * Renders network data to PNG map images without user interaction. The 2D entry points build or
 * receive a MetaMatrix, wrap it in a RunnableCreateGeoSpatialMap and run it on the Swing event
 * thread through invokeAndWait, so the caller blocks until the save calls finish and then reads
 * the runner's success flag. The 3D entry points call Runnable3DCreateGeoSpatialMap.run on the
 * calling thread, which opens a WorldWind view and starts a background thread that loads each
 * dated network and sets a screenshot target for it, so those methods return while the screenshots
 * are still pending. Both runners share the static gisController, closing any previous one before
 * creating a new visualizer.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.OraGIS;
import edu.cmu.casos.gis.wwj.ScreenshotCustomAction;
import edu.cmu.casos.gis.wwj.WWJMapManager;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.ConnectionTester;

import gov.nasa.worldwind.View;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class MapBuilder {

    /**
     * Shared by both runner classes and killGIS. Only one visualizer is held at a time; each
     * runner closes the one already stored here before storing its own.
     */
    static GISController gisController;

    /**
     * Builds a new MetaMatrix holding copies of only the nodesets whose type is "Location",
     * compared ignoring case. Graphs and all other nodesets are left out. A
     * DuplicateNodesetException is printed and that nodeset is skipped. A new DynamicMetaNetwork
     * wrapping the result is attached, so callers can read it back with getDynamicMetaMatrix, as
     * the cleaning createGeoSpatialMap3D overload does.
     */
    private static MetaMatrix cleanMatrix(MetaMatrix metaMatrix) {
        MetaMatrix locationsOnly = new MetaMatrix();
        for (Nodeset nodeset : metaMatrix.getNodesets()) {
            if (nodeset.getType().equalsIgnoreCase("Location")) {
                try {
                    locationsOnly.copyNodeset(nodeset, nodeset.getId());
                } catch (DuplicateNodesetException ex) {
                    ex.printStackTrace();
                }
            }
        }
        locationsOnly.setDynamicMetaMatrix(new DynamicMetaNetwork(locationsOnly));
        return locationsOnly;
    }

    /**
     * Closes the given controller and then asks the JVM to collect garbage. Assigning null to the
     * parameter changes only this method's local copy.
     */
    public static void killGIS(GISController g) {
        g.close();
        g = null;
        System.gc();
    }

    private static boolean generateFakeImage(int height, int width, String filename) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        img.getGraphics().setColor(Color.red);
        img.getGraphics().fillRect(0, 0, width, height);
        try {
            ImageIO.write(img, "png", new File(filename));
        } catch (IOException e) {
        }
        return true;
    }

    /**
     * Uses the same defaults as the runner's fields: a scale of 1000000000 and a map centre at
     * latitude 0, longitude 0.
     */
    public static boolean createGeoSpatialMap(MetaMatrix metaMatrix, int width, int height, boolean hex, boolean shape, String outputFileName) {
        return createGeoSpatialMap(metaMatrix, width, height, 1000000000, 0, 0, hex, shape, outputFileName);
    }

    /**
     * invokeAndWait runs the render on the event thread and blocks until run returns. Any
     * exception it reports, including interruption, marks the result as failed. The call returns
     * true only if a runner was built and none of its save steps cleared the success flag.
     */
    public static boolean createGeoSpatialMap(MetaMatrix metaMatrix, int width, int height, float scale, float latitude, float longitude, boolean hex, boolean shape, String outputFileName) {
        RunnableCreateGeoSpatialMap r = null;
        try {
            r = new RunnableCreateGeoSpatialMap(metaMatrix, width, height, outputFileName, hex, shape);
            r.setScale(scale);
            r.setCenterLatitude(latitude);
            r.setCenterLongitude(longitude);
            SwingUtilities.invokeAndWait(r);
        } catch (Exception ex) {
            r.setSuccess(false);
        }
        return r != null && r.isSuccess();
    }

    /**
     * Copies the graph's source nodeset under the id "Agent" and its target nodeset under
     * "Location", then the graph itself. The runner later looks up nodes by the "Location" type.
     * Copy failures are only printed, and rendering still goes ahead with whatever was copied. It
     * renders with hex false and shape true, so exactly one shape image is written to
     * outputFileName.
     */
    public static boolean createGeoSpatialInfluenceShapeMap(Graph influence, int width, int height, String outputFileName) {
        MetaMatrix metaMatrix = new MetaMatrix();
        System.out.println("asfdasfd");
        try {
            metaMatrix.copyNodeset(influence.getSourceNodeset(), "Agent");
            metaMatrix.copyNodeset(influence.getTargetNodeset(), "Location");
            metaMatrix.copyGraph(influence, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        RunnableCreateGeoSpatialMap r = null;
        try {
            r = new RunnableCreateGeoSpatialMap(metaMatrix, width, height, outputFileName, false, true);
            SwingUtilities.invokeAndWait(r);
        } catch (Exception ex) {
            r.setSuccess(false);
        }
        return r != null && r.isSuccess();
    }

    /**
     * Same copying as the shape variant, but it renders with hex true and shape false. Only the
     * hex image is written, directly to outputFileName.
     */
    public static boolean createGeoSpatialInfluenceHexMap(Graph influence, int width, int height, String outputFileName) {
        MetaMatrix metaMatrix = new MetaMatrix();
        System.out.println("asfdasfd");
        try {
            metaMatrix.copyNodeset(influence.getSourceNodeset(), "Agent");
            metaMatrix.copyNodeset(influence.getTargetNodeset(), "Location");
            metaMatrix.copyGraph(influence, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        RunnableCreateGeoSpatialMap r = null;
        try {
            r = new RunnableCreateGeoSpatialMap(metaMatrix, width, height, outputFileName, true, false);
            SwingUtilities.invokeAndWait(r);
        } catch (Exception ex) {
            r.setSuccess(false);
        }
        return r != null && r.isSuccess();
    }

    /**
     * The five-argument runner constructor sets both hex and shape to false and turns on
     * overlapping polygons. That forces OPENMAP mode and draws every node at a fixed size of 10 in
     * one plain render.
     */
    public static boolean createGeoSpatialOverlappingPolyMap(MetaMatrix metaMatrix, int width, int height, String outputFileName) {
        RunnableCreateGeoSpatialMap r = null;
        System.out.println("asfdasfd");
        try {
            r = new RunnableCreateGeoSpatialMap(metaMatrix, width, height, outputFileName, true);
            SwingUtilities.invokeAndWait(r);
        } catch (Exception ex) {
            r.setSuccess(false);
        }
        return r != null && r.isSuccess();
    }

    /**
     * Builds an Agent/Location MetaMatrix from the influence graph in the same way as the
     * influence hex and shape methods, then renders it as overlapping polygons.
     */
    public static boolean createGeoSpatialOverlappingPolyMap(Graph influence, int width, int height, String outputFileName) {
        MetaMatrix metaMatrix = new MetaMatrix();
        System.out.println("asfdasfd");
        try {
            metaMatrix.copyNodeset(influence.getSourceNodeset(), "Agent");
            metaMatrix.copyNodeset(influence.getTargetNodeset(), "Location");
            metaMatrix.copyGraph(influence, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        RunnableCreateGeoSpatialMap r = null;
        try {
            r = new RunnableCreateGeoSpatialMap(metaMatrix, width, height, outputFileName, true);
            SwingUtilities.invokeAndWait(r);
        } catch (Exception ex) {
            r.setSuccess(false);
        }
        return r != null && r.isSuccess();
    }

    /**
     * run() only builds the controller and starts the screenshot thread before returning. The
     * result therefore reflects only the setup steps, not whether any screenshot file was
     * produced.
     */
    public static boolean createGeoSpatialMap3D(DynamicMetaNetwork date, int width, int height, String outputFolderP, double latitude, double longitude, double altitude) {
        Runnable3DCreateGeoSpatialMap r = null;
        System.out.println("asfdasfd");
        try {
            r = new Runnable3DCreateGeoSpatialMap(date, width, height, outputFolderP, latitude, longitude, altitude);
            r.run();
        } catch (Exception ex) {
            r.setSuccess(false);
        }
        return r != null && r.isSuccess();
    }

    /**
     * When clean is set, the input is replaced by a network built from only the Location nodesets
     * of the snapshot at its last date. That replacement is then rendered instead of the full
     * network.
     */
    public static boolean createGeoSpatialMap3D(DynamicMetaNetwork date, boolean clean, int width, int height, String outputFolderP, double latitude, double longitude, double altitude) {
        System.out.println("asfdasfd");
        if (clean) {
            MetaMatrix cleanMetaMatrix = cleanMatrix(date.createMetaMatrix(date.getLastDate()));
            date = cleanMetaMatrix.getDynamicMetaMatrix();
        }
        Runnable3DCreateGeoSpatialMap r = null;
        try {
            r = new Runnable3DCreateGeoSpatialMap(date, width, height, outputFolderP, latitude, longitude, altitude);
            r.run();
        } catch (Exception ex) {
            r.setSuccess(false);
        }
        return r != null && r.isSuccess();
    }

    /**
     * Exceptions from reading the DyNetML file go to the caller, unlike the other 3D overloads,
     * which report failure through their return value.
     */
    public static boolean createGeoSpatialMap3D(String XMLFile, int width, int height, String outputFolderP, double latitude, double longitude, double altitude) throws Exception {
        System.out.println("asfdasfd");
        return createGeoSpatialMap3D(DynetmlImporter.readFile(XMLFile), width, height, outputFolderP, latitude, longitude, altitude);
    }

    /**
     * Sample run that renders a 1000 by 1000 plain map, with neither hex nor shape. The current
     * time in milliseconds is added to the file name so that repeated runs write new files.
     */
    public static void main(String[] args) {
        new MetaMatrix();
        try {

            DynamicMetaNetwork dm = DynetmlImporter.readFile("C:\\Users\\exampleuser\\Google Drive\\Work Stuff\\Data\\Flightpaths.xml");
            int size = 1000;
            MapBuilder.createGeoSpatialMap(dm.getMetaMatrix(), size, size, false, false, "C:\\Users\\exampleuser\\Documents\\Ora Screenshots\\testgen" + System.currentTimeMillis() + ".png");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds one 2D render request. Fields are set by the constructor and setters before
     * invokeAndWait, then read in run on the event thread.
     */
    private static class RunnableCreateGeoSpatialMap implements Runnable {

        final MetaMatrix metaMatrix;
        final int width;
        final int height;
        float scale = 1000000000;
        float centerLatitude = 0;
        float centerLongitude = 0;
        final String outputFileName;
        final boolean isHex;
        /**
         * True when hex or shape output was requested. It chooses between the multi-image cluster
         * branch and the single plain save in run.
         */
        final boolean isCluster;
        final boolean isShape;
        private boolean success = true;
        private boolean overlappingPoly = false;

        public RunnableCreateGeoSpatialMap(MetaMatrix metaMatrix, int width, int height, String outputFileName, boolean isHex, boolean isShape) {
            this.metaMatrix = metaMatrix;
            this.width = width;
            this.height = height;
            this.outputFileName = outputFileName;
            this.isHex = isHex;
            this.isShape = isShape;
            // For example, hex true with shape false gives isCluster true, which takes the cluster
            // branch and writes a single hex file.
            this.isCluster = isHex || isShape;
        }

        public RunnableCreateGeoSpatialMap(MetaMatrix metaMatrix, int width, int height, String outputFileName, boolean overlappingpoly) {
            this.metaMatrix = metaMatrix;
            this.width = width;
            this.height = height;
            this.outputFileName = outputFileName;
            this.isHex = false;
            this.isShape = false;
            // Both flags are false here, so isCluster is always false, and overlapping-polygon
            // requests always take the plain save branch.
            this.isCluster = isHex || isShape;
            this.overlappingPoly = overlappingpoly;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setCenterLatitude(float c) {
            this.centerLatitude = c;
        }

        public void setCenterLongitude(float c) {
            this.centerLongitude = c;
        }

        @Override
        public void run() {
            // OPENMAP is the default. JMAP is chosen only when the connection test succeeds, and
            // an overlapping-polygon request switches back to OPENMAP either way.
            GISController.GISMode mode = GISController.GISMode.OPENMAP;
            if (ConnectionTester.testInternetConnection()) {
                mode = GISController.GISMode.JMAP;
            }

            if (overlappingPoly) {
                mode = GISController.GISMode.OPENMAP;
            }
            Thread.currentThread().setName("Geospatial Map Generator");
            OraController oc = new OraController(null);

            // Gives the matrix a dynamic wrapper if it lacks one. The deferred cleanup at the end
            // of run passes that wrapper to ViewDataController.removeViewData.
            if (metaMatrix.getDynamicMetaMatrix() == null) {
                metaMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork(metaMatrix.getId()));
            }
            if (gisController == null) {
                gisController = OraGIS.createGISVisualizer(metaMatrix, oc, false, mode);
            } else {
                gisController.close();
                gisController = OraGIS.createGISVisualizer(metaMatrix, oc, false, mode);
            }

            if (gisController == null) {
                setSuccess(false);
                return;
            }
            if (isCluster) {
                // Expects the output name to be at least four characters long, ending in an
                // extension such as ".png". For example, "map.png" splits into "map" and ".png",
                // giving "map.hex.png" and "map.shape.png" when both styles are requested.
                String noPng = outputFileName.substring(0, outputFileName.length() - 4);
                String png = outputFileName.substring(outputFileName.length() - 4, outputFileName.length());
                // In JMAP mode the hex image is saved here, with edges hidden and before the
                // Location nodes are passed to the location network. In other modes the hex image
                // is saved after that step, further below.
                if (isHex && mode == GISController.GISMode.JMAP) {
                    String targetFileName;
                    if (isShape) {
                        targetFileName = noPng + ".hex" + png;
                    } else {
                        targetFileName = outputFileName;
                    }
                    try {
                        gisController.setShowEdges(false);

                        // saveMapToPNG takes height before width, and every call in run passes
                        // them in that order.
                        gisController.getFrame().saveMapToPNG(targetFileName, height, width, scale, centerLatitude, centerLongitude);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        setSuccess(false);
                    }
                }
                // Maps a single placeholder OrgNode, with empty strings and a null third argument,
                // to the full node list of the Location nodeset. The result is passed to the
                // location network. The matrix must contain a nodeset of type "Location" for this
                // lookup to succeed.
                Map collapsedEntries = new HashMap();
                collapsedEntries.put(new OrgNode("", "", null), metaMatrix.getNodesetByType("Location").getNodes());
                gisController.getLocationNetwork().updateAccordingToMapModel(collapsedEntries);
                if (isHex) {
                    // Outside JMAP, the hex image is drawn with shape rendering off, after the
                    // update above.
                    if (mode != GISController.GISMode.JMAP) {
                        gisController.setRenderAsShape(false);
                        String targetFileName;
                        if (isShape) {
                            targetFileName = noPng + ".hex" + png;
                        } else {
                            targetFileName = outputFileName;
                        }
                        try {
                            gisController.getFrame().saveMapToPNG(targetFileName, height, width, scale, centerLatitude, centerLongitude);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            setSuccess(false);
                        }
                    }
                }
                // The shape image is saved last with shape rendering on. When hex was also
                // requested, this gives a second file with the ".shape" suffix. Otherwise this
                // image takes the plain output name.
                if (isShape) {
                    String targetFileName;
                    if (isHex) {
                        targetFileName = noPng + ".shape" + png;
                    } else {
                        targetFileName = outputFileName;
                    }
                    gisController.setRenderAsShape(true);
                    try {
                        gisController.getFrame().saveMapToPNG(targetFileName, height, width, scale, centerLatitude, centerLongitude);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        setSuccess(false);
                    }
                }
            } else {
                try {
                    if (overlappingPoly) {
                        // Overlapping-polygon output pins the maximum and minimum node size to 10,
                        // so every node is drawn at the same size.
                        gisController.setRenderAsOverlappingPolygon(true);
                        gisController.setMaximumNodeSize(10);
                        gisController.setMinimumNodeSize(10);
                    }
                    gisController.getFrame().saveMapToPNG(outputFileName, height, width, scale, centerLatitude, centerLongitude);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    setSuccess(false);
                }
            }
            // Queued on the event thread, so it runs only after this run call, and all of its
            // saves, has finished. It then closes the controller held in gisController at that
            // moment and removes the view data for this matrix's dynamic network.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    gisController.close();
                    ViewDataController.removeViewData(metaMatrix.getDynamicMetaMatrix());
                }
            });
        }

        /**
         * @return the success
         */
        public boolean isSuccess() {
            return success;
        }

        /**
         * @param success the success to set
         */
        public void setSuccess(boolean success) {
            this.success = success;
        }

    }

    /**
     * Not a Runnable. Callers invoke run directly, which sets up the WorldWind controller on the
     * calling thread and leaves the timed work to a separate thread.
     */
    private static class Runnable3DCreateGeoSpatialMap {

        final DynamicMetaNetwork dynamo;
        final int width;
        final int height;
        final String outputFolder;
        ScreenshotCustomAction action;
        final double latitude;
        final double longitude;
        final double altitude;
        /**
         * Milliseconds per second, used by every sleep in this class. For example, 60 * milli
         * pauses for 60 seconds.
         */
        int milli = 1000;
        private boolean success = true;

        /**
         * The argument order is (width, height), as the callers in MapBuilder pass them.
         */
        public Runnable3DCreateGeoSpatialMap(DynamicMetaNetwork m, int width, int height, String outputFolder, double latitude, double longitude, double altitude) {
            dynamo = m;
            this.width = width;
            this.height = height;
            this.outputFolder = outputFolder;
            this.altitude = altitude;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        /**
         * Builds a starting network with one Location node, "Origin", at latitude 0.0 and
         * longitude 0.0, plus a dynamic wrapper. The WorldWind visualizer is created from this
         * network, and the real networks are loaded later by screenshotMatrix.
         */
        private MetaMatrix generateBlankMatrix() {
            MetaMatrix metaMatrix = new MetaMatrix();
            try {
                Nodeset locationNodeset = metaMatrix.createNodeset("Location", "Location");
                OrgNode n = locationNodeset.getOrCreateNode("Origin");
                n.addProperty("Latitude", IPropertyIdentity.Type.NUMBER, "0.0");
                n.addProperty("Longitude", IPropertyIdentity.Type.NUMBER, "0.0");
            } catch (DuplicateNodesetException ex) {
                ex.printStackTrace();
            }
            if (metaMatrix.getDynamicMetaMatrix() == null) {
                metaMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork(metaMatrix.getId()));
            }
            return metaMatrix;
        }

        /**
         * Creates the WORLDWIND-mode visualizer, sizes its frame to width by height and iconifies
         * the frame. The returned map manager is cast to WWJMapManager, which assumes WORLDWIND
         * mode yields that type.
         */
        private WWJMapManager startController() {
            GISController.GISMode mode = GISController.GISMode.WORLDWIND;
            OraController oc = new OraController(null);

            MetaMatrix m = generateBlankMatrix();
            if (gisController == null) {
                gisController = OraGIS.createGISVisualizer(m, oc, true, mode);
            } else {
                gisController.close();
                gisController = OraGIS.createGISVisualizer(m, oc, true, mode);
            }

            gisController.getFrame().setSize(width, height);
            gisController.getFrame().setState(JFrame.ICONIFIED);
            gisController.setNetworkScale(0);
            return (WWJMapManager) gisController.getMapManager();
        }

        /**
         * Targets a file named after the matrix plus the current milliseconds, inside
         * outputFolder. For example, a matrix "net1" gives outputFolder/net1-<millis>.png. An
         * IOException from setFile is printed and no retry is made.
         */
        private void takeScreenshot(final String matrixname, final WWJMapManager wwjm) {
            action = new ScreenshotCustomAction(wwjm.getMapPanel().getWwd());
            try {
                String foldername = outputFolder + File.separator;
                String filename = matrixname + "-" + System.currentTimeMillis();
                action.setFile(foldername + filename + ".png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Loads a Location-only copy of the matrix into the shared controller and hides labels. It
         * then waits 60 seconds before setting the screenshot target.
         */
        private void screenshotMatrix(MetaMatrix m, final String matrixname, final WWJMapManager wwjm) {
            MetaMatrix cleanMatrix = cleanMatrix(m);
            gisController.loadMetaMatrix(cleanMatrix);
            gisController.setShowLabels(false);

            try {
                Thread.sleep(60 * milli);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            takeScreenshot(matrixname, wwjm);

        }

        /**
         * Timeline of the thread: wait 10 seconds, move the camera, spend 60 seconds on each
         * network, wait another 120 seconds, then close the controller. For example, three dates
         * holding GIS data take about 10 + 3 × 60 + 120 = 310 seconds. The caller has already
         * returned by then.
         */
        public void run() {
            final WWJMapManager wwjm = startController();
            Thread t = new Thread("ScreenshotThread") {

                @Override
                public void run() {
                    try {
                        sleep(10 * milli);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    View view = wwjm.getMapPanel().getWwd().getView();
                    try {
                        // Latitude and longitude are read as degrees and altitude as the eye
                        // height. If building or setting the position fails, the error is printed
                        // and the view is still reapplied and redrawn.
                        view.setEyePosition(new Position(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude), Runnable3DCreateGeoSpatialMap.this.altitude));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    wwjm.getMapPanel().getWwd().setView(view);
                    wwjm.getMapPanel().getWwd().redraw();
                    // An emulated single-matrix network gives exactly one screenshot. Otherwise
                    // the loop visits every date and skips snapshots that OraGIS.isGISMetaMatrix
                    // rejects.
                    if (dynamo.isMetaMatrixEmulation()) {
                        MetaMatrix current = dynamo.getMetaMatrix();
                        screenshotMatrix(current, current.getId(), wwjm);
                    } else {
                        List<Date> allDatesList = dynamo.getAllDatesList();
                        for (Date date : allDatesList) {
                            MetaMatrix current = dynamo.getOrCreateMetaMatrix(date);
                            if (!OraGIS.isGISMetaMatrix(current)) {
                                continue;
                            }
                            screenshotMatrix(current, current.getId(), wwjm);
                        }
                    }
                    try {
                        sleep(120 * milli);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    // Runs only after the final 120-second wait, and closes the controller held in
                    // the shared static field at that moment.
                    killGIS(gisController);
                }

            };
            t.start();

        }

        /**
         * @return the success
         */
        public boolean isSuccess() {
            return success;
        }

        /**
         * @param success the success to set
         */
        public void setSuccess(boolean success) {
            this.success = success;
        }
    }
}
