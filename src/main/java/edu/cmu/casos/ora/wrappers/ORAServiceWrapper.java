/*
 * Exposes visualization and analysis actions on network files through the shared controller, frame
 * and file cache held by OraControllerWrapper. visualizeGraph and visualizeGraphs feed
 * visualizeGraphWithAlgorithm, which loads the matrices and builds one visualizer per file. It
 * writes a PNG per file plus an HTML index into the output directory. The interactive methods
 * replace the controller's dataset with the loaded matrices before opening their window, and
 * findPaths blocks until its dialog is closed.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.wrappers.util.Util;
import edu.cmu.casos.sorascs.util.GUID;
import edu.cmu.casos.visualizer.ImageBuilder;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.animation.NetworkAnimation;
import edu.cmu.casos.visualizer.dialogs.PathFinderDialog;

import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ORAServiceWrapper {

    // in order for this to work.. the "ora.exe" property must be set.
    public String launchOra() {
        // The command is a single element holding only the executable path. "success" is returned
        // once executeProcess returns, whatever the launched process then does.
        String[] cmd = new String[1];
        cmd[0] = System.getProperty("ora.exe");
        if (cmd[0] == null) {
            return "Could not find ora executable. Please set system variable 'ora.exe' to point to the executable";
        }

        Util.executeProcess(cmd);
        return "success";
    }

    public String visualizeGraph(String graphFile, String outDir) {
        // Wraps the one file in an array and passes no algorithm, so the default visualizer with
        // no extra coloring is used.
        return visualizeGraphs(new String[]{graphFile}, outDir);
    }

    /**
     *
     * @param graphFiles
     * @param props - parameters with the following keys: SORASCS_outDir - target directory for the image files.
     * "algorithm" - either "newman" or "sphereOfInfluence" or "agent x agent". For sphereOfInfluence, "nodeSetID"
     * (default "agent"), "nodeID" and "soiRadius" (default "2") form the ego network as [nodeset],[nodeID],[radius].
     *
     * @return URI of the generated HTML page, or an empty string on failure
     */
    public String visualizeGraphWithAlgorithm(String[] graphFiles, Properties props) {
        // Every failure in the body, including bad paths or unreadable files, is logged and turns
        // into an empty string result.
        try {
            String outDir = props.getProperty("SORASCS_outDir");
            String algorithm = props.getProperty("algorithm", "");
            // One id is shared by every image and the index page of this call, which keeps
            // repeated calls into the same directory from overwriting each other's files.
            String id = GUID.newGUID();
            OraController controller = OraControllerWrapper.getOraController();

            ImageBuilder.ImageParameters params = new ImageBuilder.ImageParameters();
            // set dimensions for image
            params.width = 600;
            params.height = 600;
            params.backgroundColor = "white";
            params.showLabels = true;
            params.entitySize = "small";
            params.timeDelay = 4000;
            params.showSelfLoops = false;
            params.showArrows = false;

            // Matrices come from the path-keyed cache, so a file already loaded earlier is reused
            // rather than reread.
            MetaMatrix[] matrices = OraControllerWrapper.getMetaMatricesFromFiles(graphFiles);

            File outF = new File(outDir);
            if (!outF.exists()) {
                outF.mkdirs();
            }

            // These three arrays run parallel to graphFiles, so index i describes the same input
            // in each.
            File[] files = new File[graphFiles.length];
            String[] imageRefs = new String[files.length];
            String[] comments = new String[graphFiles.length];
            for (int i = 0; i < files.length; i++) {

                files[i] = new File(graphFiles[i]);

                VisualizerController vis;
                if ("agent x agent".equals(algorithm)) {
                    // agent x agent

                    Graph aaGraph = null;

                    Nodeset agentNodeset = matrices[i].getNodesetByType("agent");
                    // The first graph incident to the agent nodeset is taken as a fallback. It is
                    // replaced by the first graph whose source and target classes are both that
                    // same nodeset object; the comparison is by identity.
                    aaGraph = matrices[i].getIncidentGraphs(agentNodeset, agentNodeset).get(0);
                    for (Graph g : matrices[i].getGraphs()) {
                        if (g.getSourceNodeClass() == agentNodeset && g.getTargetNodeClass() == agentNodeset) {
                            aaGraph = g;
                            break;
                        }
                    }

                    vis = safeCreateVisualizer(matrices[i], controller, aaGraph);

                } else if ("sphereOfInfluence".equals(algorithm)) {
                    // params is shared across loop iterations, so this ego filter stays set for
                    // every later file of the call. With nodeID "n1" and the defaults, egoNetwork
                    // becomes "agent,n1,2"; a missing nodeID yields the text "null" in its place.
                    params.egoNetworkFilterEdges = true;
                    String radius = props.getProperty("soiRadius", "2");
                    String nodeset = props.getProperty("nodeSetID", "agent");
                    String nodeId = props.getProperty("nodeID");
                    params.egoNetwork = nodeset + "," + nodeId + "," + radius;

                    vis = safeCreateVisualizer(matrices[i], controller, null);
                } else {
                    vis = safeCreateVisualizer(matrices[i], controller, null);
                }

                // Newman coloring runs on the default visualizer from the else branch above. Its
                // graph-level modularity is kept as the caption for this file's section of the
                // page.
                if ("newman".equals(algorithm)) {
                    float result = vis.colorEntitiesByNewman().graphLevel;

                    comments[i] = "The Newman Modularity value measures the degree to which the grouping<br>has found community structure<br><br>Newman Modularity value is " + result;
                }

                String name = files[i].getName();
                // add directory
                name = outDir + File.separator + name;
                // remove extension

                name = name.substring(0, name.lastIndexOf("."));
                // add id and extension
                name = name + id.toString() + ".png";
                File iF = ImageBuilder.writeFileFromImage(params, name, vis, ImageBuilder.Format.PNG);
                // Only the bare file name is kept, so the image link is relative and resolves
                // because the index page is written to the same directory.
                imageRefs[i] = iF.getName();

            }

            // Each input gets a heading and an image, both labelled with its path, and a caption
            // only when Newman coloring produced one.
            StringBuffer htmlFile = new StringBuffer("<html><head><title>Graph file output</title></head><body>");
            for (int i = 0; i < files.length; i++) {

                htmlFile.append("<h1>Graph for ");
                htmlFile.append(graphFiles[i]);
                htmlFile.append("</h1><p><img src='");
                htmlFile.append(imageRefs[i]);
                htmlFile.append("' alt='");
                htmlFile.append(graphFiles[i]);
                htmlFile.append("'/>");
                if (comments[i] != null) {
                    htmlFile.append("<p>" + comments[i] + "</p>");
                }
            }
            htmlFile.append("</body></html>");

            String outFilename = "index-" + id.toString() + ".html";
            File mainFile = new File(outDir + File.separator + outFilename);
            BufferedWriter out = new BufferedWriter(new FileWriter(mainFile));
            out.write(htmlFile.toString());
            out.close();
            // The result is a file: URI pointing at index-<id>.html inside outDir.
            return mainFile.toURI().toString();
        } catch (Exception ex) {
            Logger.getLogger(ORAServiceWrapper.class.getName()).log(Level.SEVERE, null, ex);
        }

        return "";
    }

    public String visualizeGraphs(String[] graphFiles, String outDir) {
        Properties params = new Properties();
        params.put("SORASCS_outDir", outDir);
        return visualizeGraphWithAlgorithm(graphFiles, params);
    }

    public void showOverTime(String[] graphFiles) {
        try {
            // The dataset model is cleared and refilled with the loaded matrices, and the main
            // frame is created if needed, before the animation is built from the controller.
            OraController oraController = OraControllerWrapper.getOraController();
            ArrayList<MetaMatrix> matrices = new ArrayList<MetaMatrix>(Arrays.asList(
                    OraControllerWrapper.getMetaMatricesFromFiles(graphFiles)));
            OraControllerWrapper.getOraFrame();
            oraController.getDatasetModel().clear();
            for (MetaMatrix matrix : matrices) {
                oraController.getDatasetModel().add(matrix);
            }
            NetworkAnimation na = new NetworkAnimation(oraController);
            final Object lock = new Object();
            na.getWindow().setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
            // Closing the animation window disposes it and notifies lock. The method itself
            // returns as soon as this listener is attached.
            na.getWindow().addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosed(WindowEvent e) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            });

        } catch (Exception ex) {
            Logger.getLogger(ORAServiceWrapper.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    // not completed...
    public void viewMesasuresOverTime(String[] graphFiles) {

    }

    public void findPaths(String graphFile) {
        try {
            OraController oraController = OraControllerWrapper.getOraController();
            ArrayList<MetaMatrix> matrices = new ArrayList<MetaMatrix>(Arrays.asList(
                    OraControllerWrapper.getMetaMatricesFromFiles(new String[]{graphFile})));
            OraFrame frame = OraControllerWrapper.getOraFrame();
            oraController.getDatasetModel().clear();
            for (MetaMatrix matrix : matrices) {
                oraController.getDatasetModel().add(matrix);
            }

            // The dialog works on the matrices just placed in the controller's dataset, so the
            // call must follow the clear-and-add above.
            PathFinderDialog dialog = new PathFinderDialog(frame, oraController.getPreferencesModel());
            dialog.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
            final Object lock = new Object();
            // The flag is a one-element array so the anonymous listener can change it. Setting it
            // under the lock means a close that happens before the wait begins is still seen.
            final boolean[] closed = {false};
            dialog.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosed(WindowEvent e) {
                    synchronized (lock) {
                        closed[0] = true;
                        lock.notifyAll();
                    }
                }
            });
            dialog.setVisible(true);

            synchronized (lock) {
                // The loop re-checks the flag so a spurious wakeup does not end the wait. An
                // interrupt breaks out early and the method returns with the dialog possibly still
                // open.
                while (!closed[0]) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        break;
                    } // wait for the dialog to close
                }
            }

        } catch (Exception ex) {
            Logger.getLogger(ORAServiceWrapper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void loadMetaMatricesFromFiles(String[] graphFiles) {
        try {
            // Only fills the shared file cache for later calls; read errors are logged and not
            // reported to the caller.
            OraControllerWrapper.getMetaMatricesFromFiles(graphFiles);
        } catch (Exception ex) {
            Logger.getLogger(ORAServiceWrapper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Creates a visualizer, retrying once if the first attempt fails.
     */
    protected VisualizerController safeCreateVisualizer(MetaMatrix matrix, OraController controller, Graph g) throws HeadlessException {
        VisualizerController vis;
        try {
            // The retry uses identical arguments. If it also fails, that exception propagates to
            // the caller, which in visualizeGraphWithAlgorithm is caught and logged there.
            vis = VisualizerFactory.createVisualizer(matrix, g, controller, false, false);
        } catch (Exception e) {
            vis = VisualizerFactory.createVisualizer(matrix, g, controller, false, false);
        }
        return vis;
    }
}
