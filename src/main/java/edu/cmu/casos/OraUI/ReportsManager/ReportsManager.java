/*
 * Runs a selected report and turns its results into the output formats the report lists. run picks
 * the report definition, produces results either in Java or through the native Reports library,
 * and keeps the results and script in fields; it then writes PowerPoint and PDF files from the
 * HTML results. generateReport either calls run directly or hands it to TaskWorker, which runs it
 * in the background and then lets finishReport show an error dialog or the results. The
 * errorMessage and reportResults fields carry the outcome from the background run to finishReport.
 */
package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SavePanel;
import edu.cmu.casos.ora.gui.controller.BrowserLauncher;
import edu.cmu.casos.ora.gui.reports.PDFPublicHealthReportFormatter;
import edu.cmu.casos.ora.gui.reports.PDFReportFormatter;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.Utils.WorkQueue;
import edu.cmu.casos.loom.TrailSetReport;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.oradll.Reports;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.xml.sax.SAXException;

/**
 * Handles report generation.
 *
 */
public class ReportsManager {
    /**
     * Source of the definitions for non-custom reports; also passed to the script writer.
     */
    private final MeasureManagerModel measureModel;
    /**
     * Results of the last run; run resets it to null first, so null afterwards means nothing was
     * produced.
     */
    private Reports.Results reportResults;
    private String oraScript = new String();
    /**
     * Stack trace text of the last failure, shown by finishReport when there are no results.
     */
    private String errorMessage = new String();
    /**
     * Read by TaskWorker.done to choose the canceled message; set false after a synchronous run.
     */
    private boolean canceled;

    public ReportsManager(final MeasureManagerModel measModel) {
        measureModel = measModel;
    }

    /**
     * Synchronous run with no progress queue; exceptions are printed and swallowed, so callers
     * check getReportResults afterwards.
     */
    public void generateReport(final DefaultReportStyle reportStyle) {
        try {
            run(reportStyle, null);
            canceled = false;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the report on a background worker and returns at once; results are shown when the
     * worker finishes.
     */
    public void generateReport(final DefaultReportStyle reportStyle, final OraController controller) {
        final TaskWorker loadTask = new TaskWorker(controller, reportStyle);
        loadTask.execute();
    }

    public Reports.Results getReportResults() {
        return reportResults;
    }

    /**
     * Gets the script that the report was run with.
     */
    public String getOraScript() {
        return oraScript;
    }

    public boolean isCanceled()
    {
    	return( canceled );
    }
    
    /**
     * Loads the report definition, produces results, then tries PowerPoint and PDF output. Each
     * output step returns quietly unless the report lists that format and the results are
     * successful with at least one HTML file.
     */
    private void run(DefaultReportStyle reportStyle, WorkQueue workQueue) throws IOException, SAXException, InterruptedException {

        String reportID = reportStyle.getSelectedReport().reportID;
        // A custom report is held by the report data, not by the measures model.
        OraReport report = reportStyle.getSelectedReport().isCustomReport() ? reportStyle.getSelectedReport().customReport : measureModel.getOraMeasuresModel().getReport(reportID);
        // Cleared so a failed run cannot leave the previous script or results behind.
        oraScript = new String();
        reportResults = null;

        // Front-end-only reports are computed in Java; all others go through generateJniReport.
        if (report.getProperties().isFrontEndOnly) {
            generateJavaReport(reportStyle, workQueue);        
        }
        else {
            try {
                // Any Throwable from native report generation is printed and kept as the error
                // message; reportResults then stays null and no output is made.
                generateJniReport(reportStyle, workQueue);
            } catch (Throwable e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw, true));
                errorMessage = sw.toString();
                return;
            }
        }

        // PowerPoint is made before PDF, from the same results.
        createPowerPointOutput(reportStyle, reportResults, workQueue);
        createPdfOutput(reportStyle, reportResults, workQueue);
    }


    /**
     * Shows the selected report's results and accompanying ORA script.
     *
     *
     */
    private void showReportResults(Reports.Results reportResults, DefaultReportStyle reportStyle, OraController controller) {

        // Script and log go to the batch mode controller before any view is updated.
        controller.getBatchModeController().setScript(oraScript);
        controller.getBatchModeController().setLog(reportResults.log);
        
        // A failure in any step below is printed, and the steps after it are skipped.
        try {
            /* If text results are present, add them to the report results view panel */
            if (reportResults.txtResults != null) {
                controller.getOraFrame().getReportResultsViewPanel().addResults(reportStyle.getSelectedReport(), reportResults);
            }

            /* If HTML results are present, display them */
            if (reportResults.htmlResults != null && reportResults.htmlResults.length > 0) {
                // Only the first HTML file is opened in the browser.
                BrowserLauncher.openURL(reportResults.htmlResults[0]);
            }

            /* Add any output datasets to the dataset model */
            if (reportResults.metaMatrices != null) {
                for (int i = 0; i < reportResults.metaMatrices.length; i++) {
                    controller.getDatasetModel().add(reportResults.metaMatrices[i]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Shows a modal error dialog with a message and a log.
     */
    public static void showErrorDialog(final JFrame frame, final String title,  final String message,  final String logMessage){    
        // Modal dialog: setVisible at the end blocks until OK hides it.
        final JDialog dialog = new JDialog(frame, title, true);
        JLabel theMessage = new JLabel(message);
        JButton okButton = new JButton("OK");
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel theMessagePanel = new JPanel(new BorderLayout());
        JPanel scrollPanel = new JPanel(new BorderLayout());
        JPanel southControlPanel = new JPanel();

        scrollPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        JTextArea textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setText(logMessage);
        // Caret set to 0 so the scroll pane opens at the top of the log.
        textArea.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(textArea);

        dialog.getContentPane().setLayout(new BorderLayout());

        theMessagePanel.add(theMessage,BorderLayout.CENTER);
        scrollPanel.add(scrollPane, BorderLayout.CENTER);

        southControlPanel.add(okButton);
        mainPanel.add(theMessagePanel, BorderLayout.NORTH);
        mainPanel.add(scrollPanel, BorderLayout.CENTER);
        mainPanel.add(southControlPanel, BorderLayout.SOUTH);

        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        dialog.getContentPane().add(mainPanel);

        dialog.setSize(550, 450);

        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {dialog.setVisible(false);}
        });

        // null centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    /**
     * Reads the whole log file into an error dialog; if the file cannot be opened or read, the
     * dialog shows a short error line instead.
     */
    public static void showGenerateResultsErrorDialog(JFrame frame)
    {
        File logFile = new File(OraConstants.LOG_FILE_NAME);
        BufferedReader bufReader = null;

        try {
            bufReader = new BufferedReader(new FileReader(logFile));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        String message = "<html>An error occured while generating the results.<br>Please see the log file " + logFile.getAbsolutePath() + " below.</html>";
        String logMessage = new String();

        if (bufReader == null) {
            logMessage = "Error reading log file " + OraConstants.LOG_FILE_NAME;
        } else {
            try {
                String line;
                while((line = bufReader.readLine()) != null)  {
                    logMessage+=line + "\n";
                }
                bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
                logMessage = "Error reading log file " + OraConstants.LOG_FILE_NAME;
            }
        }

        showErrorDialog(frame, "Error Generating Results",  message,  logMessage);    

    }
    /**
     * Generates a front-end only report.
     */
    private void generateJavaReport(DefaultReportStyle reportStyle, WorkQueue workQueue) throws IOException, SAXException {

        OraReport.ReportData report = reportStyle.getSelectedReport();

        // Only the trailSet report is handled here; for any other ID reportResults stays null,
        // which finishReport reports as no results.
        if (report.reportID.equalsIgnoreCase("trailSet")) {

            MetaMatrix mm = reportStyle.getFirstOrganization();

            TrailSet ts = null;

            if (ts != null) {
                TrailSetReport trailSetReport = new TrailSetReport();
                trailSetReport.setTrailSet(ts);
                trailSetReport.setSharedDestinationK(reportStyle.getUniqueTrailsNumberOfLocationClusters());
                trailSetReport.setSharedVisitorK(reportStyle.getUniqueTrailsNumberOfTrailClusters());                    
                
                reportResults = new Reports.Results(); 
                reportResults.isSuccess = false;
                
                try {
                    trailSetReport.compute();

                    reportResults.isSuccess = true;

                    // We set the txtResults after in case there's a problem running the report
                    trailSetReport.getTextResults(mm, reportResults);

                    String html = trailSetReport.getHtmlResults(mm);                                        
                    String filename = report.filename + ".html";
                    FileWriter writer = new FileWriter(filename);
                    writer.write(html);
                    writer.flush();
                    writer.close();
                    reportResults.htmlResults = new String[1];
                    reportResults.htmlResults[0] = filename;

                    trailSetReport.getMetaMatrixResults(mm, reportResults);
                    
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                // Without a trail set the result is unsuccessful with a log line, which
                // finishReport shows.
                reportResults = new Reports.Results();
                reportResults.isSuccess = false;                
                reportResults.log = new String( 
                    "The selected meta-matrix has no associated trail set." );
            }
        }
    }

    /**
     * Builds the ORA script from the style and measures model, keeps it in oraScript, and runs it
     * natively.
     */
    private void generateJniReport(DefaultReportStyle reportStyle, WorkQueue workQueue) throws IOException, SAXException {
        OraScriptFileWriter oraFileWriter = new OraScriptFileWriter(reportStyle, measureModel); 
        oraScript = oraFileWriter.createORAScript().toString();

        System.out.println( oraScript );
        // The measures file location is set before each compute call.
        Reports.setMeasureScriptLocation(OraConstants.getMeasuresFileLocation());

        // With a data source set, only the script is computed; otherwise the style's meta-matrix
        // series is passed in with it.
        if (reportStyle.getDataSource() != null) {
            reportResults = Reports.computeScript(oraScript, workQueue);
        } else {
            reportResults = Reports.computeReport(reportStyle.getMetaMatrixSeries(), oraScript, workQueue);
        }

    }
    /**
     * True when the selected report lists the format's enum name, compared ignoring case, so ppt
     * matches PPT.
     */
    private boolean isReportFormat(final DefaultReportStyle reportStyle, final SavePanel.ReportFormats format) {
        final String[] formats = reportStyle.getSelectedReport().formats;
        for (String formatName : formats) {
            if (formatName.equalsIgnoreCase(format.name())) return true;
        }
        return false;
    }
    /**
     * Converts the first HTML result into a .ppt beside it; conversion errors are printed and not
     * rethrown.
     */
    private void createPowerPointOutput(DefaultReportStyle reportStyle, Reports.Results reportResults, WorkQueue workQueue) 
    	throws InterruptedException, IOException {	    
	    if(!isReportFormat(reportStyle, SavePanel.ReportFormats.PPT)) return;
	    if ( reportResults != null && reportResults.isSuccess && reportResults.htmlResults != null && reportResults.htmlResults.length > 0) {
	        // Absolute path, because the formatter takes the output directory and image directory
	        // from the parent of this path.
	        String reportFilename = new File(reportResults.htmlResults[0]).getAbsolutePath();
	        if ( workQueue != null) {
	            workQueue.setProgress("Creating PowerPoint slides...", 0);
	        }
	        try {
	        	PowerPointReportFormatter.fromUrl(reportFilename);
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
	     }
	}
    
    private void createPdfOutput(DefaultReportStyle reportStyle, Reports.Results reportResults, WorkQueue workQueue) {
        if (!isReportFormat(reportStyle, SavePanel.ReportFormats.PDF)) return;
        if (reportResults != null && reportResults.isSuccess && reportResults.htmlResults != null && reportResults.htmlResults.length > 0) {
            if ( workQueue != null) {
                workQueue.setProgress("Creating PDF output...", 0);
            }
            try {
                // The health report uses its own formatter on the first HTML file; every other
                // report passes all HTML files to the general formatter.
                if("health".equalsIgnoreCase(reportStyle.getSelectedReport().reportID)) {
                    PDFPublicHealthReportFormatter.fromUrl(reportResults.htmlResults[0]);
                } else {
                    PDFReportFormatter.fromFilenames(reportResults.htmlResults);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

    }
        /**
         * Background task: doInBackground runs the report with the inherited workQueue for
         * progress, and done runs afterwards to show the outcome.
         */
        private class TaskWorker extends UI_SimpleProgressTask<Void, Void> {
        private final OraController controller;

        public TaskWorker(OraController controller, DefaultReportStyle reportStyle) {

            super(controller.getOraFrame(), "ORA-NetScenes is running...", "Running...");
            this.controller = controller;
            this.reportStyle = reportStyle;
        }

        @Override
        protected Void doInBackground() throws Exception {
            // Exceptions are kept as stack trace text in the outer errorMessage instead of failing
            // the task, so done still takes the normal finish path.
            try {
                ReportsManager.this.run(reportStyle, workQueue);
            }
            catch (Exception e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw, true);
                e.printStackTrace(pw);
                pw.flush();
                sw.flush();
                errorMessage = sw.toString();
            }
            return null;
        }

        @Override
        protected void done(){
            if (isCanceled()) {
                JOptionPane.showMessageDialog(controller.getOraFrame(), "Generate reports has been canceled.", "Canceled", JOptionPane.INFORMATION_MESSAGE);
            } else {
                finishReport(reportStyle, controller);
            }
        }

        /**
         * Set in the constructor and read in both phases.
         */
        private DefaultReportStyle reportStyle;

    }
    
    /**
     * Three outcomes: no results shows errorMessage, unsuccessful results show their log (empty
     * when null), and success re-enables the main frame and shows the results.
     */
    private void finishReport(DefaultReportStyle reportStyle, OraController controller) {
        
        if ( getReportResults() == null) {
            showErrorDialog(controller.getOraFrame(), "Error Generating Report", 
                    "<html>There was a problem generating the report. No results were produced.<br>Please refer to the log below for more information.", 
                    errorMessage);
        } else {
            if (!getReportResults().isSuccess) {
                String log = "";
                if (getReportResults().log != null) {
                    log = getReportResults().log;
                }
                showErrorDialog(controller.getOraFrame(), "Error Generating Report", 
                        "<html>There was a problem generating the report.<br>Please refer to the log below for more information.", 
                        log);
            } else {                
                controller.getOraFrame().setEnabled(true);
                showReportResults(getReportResults(), reportStyle, controller);
            }
        }
    }

}
