package edu.cmu.casos.ora.gui.controller;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.util.PropertiesManager;

import javax.swing.SwingUtilities;

/**
 * Load files and select the reports on startup.
 */
public class OraMainLoadAndSelectedReports {
    static {
        PropertiesManager.loadProperties(OraConstants.PROPERTIES);
    }

    /**
     * Main program executable method.
     *
     * @param argv Command line arguments. These name the files to load and the reports to enable.
     */
    public static void main(final String[] argv) {
        // Everything that creates or shows Swing components runs on the event dispatch thread.
        // Files are loaded before the frame is shown, so the first view already has them.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The frame is built before the files load, so loading and enabling reports act on
                // a controller that already has its frame.
                OraController oraController = new OraController(".OraPreferences");
                OraFrame oraFrame = new OraFrame(oraController, false);
                OraMain.Parameters parameters = new OraMain.Parameters(argv);
                OraMain.loadFiles(oraController, parameters.fileList);
                OraMain.enableReports(oraController, parameters.reportList);
                oraFrame.setVisible(true);
            }
        });
    }
}
