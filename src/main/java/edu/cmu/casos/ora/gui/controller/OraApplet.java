/*
 * Embeds the ORA main window's content pane and menu bar in an applet. init builds the controller
 * and frame the same way OraMain does, but from an empty argument list, so no files are loaded and
 * the report list is left as configured. The frame itself is never shown; only its parts are added
 * to the applet.
 */
package edu.cmu.casos.ora.gui.controller;

import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An applet version of ORA. This will load ORA into any web page. (assuming Java plugin is installed).
 */
public class OraApplet extends Applet {

    public void init() {
        this.setSize(800, 600);
        OraController oraController = new OraController(".OraPreferences");
        OraMain.Parameters parameters = new OraMain.Parameters(new String[]{});
        boolean startEmpty = (parameters.loadNoFiles == false) && parameters.fileList.isEmpty();
        OraFrame oraFrame = new OraFrame(oraController, startEmpty);

        if (!startEmpty) {
            loadFiles(oraController, parameters.fileList);
        }

        if (parameters.enableNoReports) {
            enableNoReports(oraController);
        } else {
            enableReports(oraController, parameters.reportList);
        }

        setLayout(new BorderLayout());
        // A Swing component has only one parent, so adding the content pane here moves it out of
        // the frame and into the applet.
        add(oraFrame.getContentPane(), BorderLayout.CENTER);
        add(oraFrame.getJMenuBar(), BorderLayout.NORTH);
    }


    public static void loadFiles(OraController oraController, List<File> fileList) {
        oraController.getDatasetController().loadMetaNetworks(fileList);
    }

    public static void enableNoReports(OraController oraController) {
        // Replace the list of report configs instead of enabling/disabling
        oraController.getOraMeasuresModel().setReportList(new ArrayList<OraReport>());
    }

    /**
     * Keeps the reports in their existing order and drops any whose id is not listed; an empty id
     * list returns early and leaves the report list as it is, rather than clearing it.
     */
    public static void enableReports(OraController oraController, List<String> reportIds) {
        if (reportIds.isEmpty()) {
            return;
        }
        List<OraReport> newList = new ArrayList<OraReport>();
        for (OraReport report : oraController.getOraMeasuresModel().getReportList()) {
            if (reportIds.contains(report.getId())) {
                newList.add(report);
            }
        }
        // Replace the list of report configs instead of enabling/disabling
        oraController.getOraMeasuresModel().setReportList(newList);
    }
}
