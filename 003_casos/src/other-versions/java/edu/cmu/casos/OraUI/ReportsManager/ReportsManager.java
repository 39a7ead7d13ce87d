/*
 * Runs one selected report, either on the calling thread or in a background progress task, and
 * turns its results into output files and screen updates. run clears the previous script and
 * results, then takes one of two paths: a front-end Java path, or a script that the Reports
 * library computes. After that it tries PowerPoint and PDF output. The background path ends in
 * finishReport, which shows an error dialog or hands the results to the controller. reportResults,
 * oraScript and errorMessage are instance state that run writes and later calls read, so each new
 * run overwrites the previous run's values.
 */
package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SavePanel;
import edu.cmu.casos.OraUI.controller.ApplicationLauncher;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.UIelements.UI_SimpleProgressTask;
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

public class ReportsManager {
	private final MeasureManagerModel measureModel;

	/**
	 * Null until a run stores results. It stays null when the native path throws, and finishReport
	 * treats that as "no results were produced".
	 */
	private Reports.Results reportResults;
	private String oraScript = new String();
	/**
	 * Holds the stack-trace text captured when a run fails. finishReport shows it only when
	 * reportResults is null.
	 */
	private String errorMessage = new String();
	private boolean canceled;

	public ReportsManager(MeasureManagerModel measureModel) {
		this.measureModel = measureModel;
	}

	/**
	 * The synchronous variant runs with a null work queue, so no progress is reported. Exceptions
	 * are only printed and no dialog is shown, so callers must read getReportResults afterward.
	 */
	public void generateReport(DefaultReportStyle reportStyle) {
		try {
			this.run(reportStyle, null);
			this.canceled = false;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The asynchronous variant returns at once. The worker calls run off the calling thread, and
	 * its done() reports cancellation or calls finishReport.
	 */
	public void generateReport(DefaultReportStyle reportStyle, OraController oraController) {
		TaskWorker task = new TaskWorker(oraController, reportStyle);
		task.execute();
	}

	public Reports.Results getReportResults() {
		return this.reportResults;
	}
	public String getOraScript() {
		return this.oraScript;
	}
	public boolean isCanceled() {
		return this.canceled;
	}

	private void run(DefaultReportStyle reportStyle, WorkQueue workQueue)
			throws IOException, SAXException, InterruptedException {
		String reportID = reportStyle.getSelectedReport().reportID;
		OraReport report = measureModel.getOraMeasuresModel().getReport(reportID);
	    // Both fields are reset before dispatch so the getters never return the previous run's
	    // values. On the front-end path the script stays empty.
	    this.oraScript = new String();
	    this.reportResults = null;
		if (report.getProperties().isFrontEndOnly) {
			generateJavaReport(reportStyle, workQueue);
		} else {
			// Any Throwable is caught here, Errors included. Its trace is kept as errorMessage and
			// the method returns early, which skips PowerPoint and PDF output and leaves
			// reportResults null.
			try{
				generateJniReport(reportStyle, workQueue);
			}catch (Throwable e) {
				e.printStackTrace();
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors, true));
				this.errorMessage = errors.toString();
				return;
			}
		}

		// Each output step checks the report's format list itself, so it does nothing unless that
		// format is listed.
		createPowerPointOutput(reportStyle, this.reportResults, workQueue);
		createPdfOutput(reportStyle, this.reportResults, workQueue);
	}

	/**
	 * The script and log are pushed to the batch-mode controller first. Then only the parts that
	 * are present are shown: text goes to the results panel, the first HTML file is opened, and
	 * each meta-matrix is added to the dataset model. An exception stops the remaining steps and
	 * is only printed.
	 */
	private void showReportResults(Reports.Results results, DefaultReportStyle reportStyle, OraController oraController) {
		oraController.getBatchModeController().setScript(this.oraScript);
		oraController.getBatchModeController().setLog(results.log);
		try {
			if (results.txtResults != null) {
				oraController.getOraFrame().getReportResultsViewPanel().addResults(reportStyle.getSelectedReport(), results);
			}
			if (results.htmlResults != null && results.htmlResults.length > 0) {
				ApplicationLauncher.openURL(results.htmlResults[0], null, null);
			}
			if(results.metaMatrices != null){
				for(int i =0; i < results.metaMatrices.length; i++){
					oraController.getDatasetModel().add(results.metaMatrices[i]);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} 
	}

	// -- U T I L I T I E S -------------------------------------------------------------------------------------------
	
	public static void showErrorDialog(JFrame parent, String title, String errorShortMessage,
	        final String errorLongMessage) {
        // Create a dialog to show the error message.
        final JDialog dialog = new JDialog(parent, title, true);
        JLabel ShortLabel = new JLabel(errorShortMessage);
        JButton okButton = new JButton("OK");
        JPanel panel = new JPanel(new BorderLayout());
        JPanel labelPanel = new JPanel(new BorderLayout());
        JPanel textAreaPanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        textAreaPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        JTextArea textArea = new JTextArea();

        textArea.setEditable(false);
        textArea.setText(errorLongMessage);
        // Moving the caret to 0 keeps the scroll pane at the start of a long message rather than
        // at its end.
        textArea.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(textArea);
        // Show the error message and text area.
        dialog.getContentPane().setLayout(new BorderLayout());
        labelPanel.add(ShortLabel, BorderLayout.CENTER);
        textAreaPanel.add(scrollPane, BorderLayout.CENTER);
        buttonPanel.add(okButton);
        panel.add(labelPanel, BorderLayout.NORTH);
        panel.add(textAreaPanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        dialog.getContentPane().add(panel);

        // Add an action listener to dismiss the dialog when OK is clicked.
        dialog.setSize(550, 450);
        // The dialog is modal, so setVisible(true) below blocks until this listener hides it.
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent Evt) {
                dialog.setVisible(false);
            }
        });

        dialog.setLocationRelativeTo(parent);
        // Display the dialog.
        dialog.setVisible(true);
    }
	/**
	 * Reads the whole log file into the dialog's detail text. If the file cannot be opened or
	 * read, the detail text becomes a one-line "Error reading log file" note. The short message
	 * shows the file's absolute path.
	 */
	public static void showGenerateResultsErrorDialog(JFrame dad) {
        File logFile = new File(OraConstants.LOG_FILE_NAME);
        BufferedReader bufferedLogFileReader = null;
        String errorMessage = new String();
        String logFileString = new String();

        try {
            bufferedLogFileReader = new BufferedReader(new FileReader(logFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        errorMessage = "<html>An error occured while generating the results.<br>Please see the log file "
                + logFile.getAbsolutePath() + " below.</html>";
        String line;

        try {
            // The log file could not be opened above.
            if (bufferedLogFileReader == null) {
                // A failed open is raised here so that the single IOException handler below covers
                // both the open and the read.
                throw new FileNotFoundException(OraConstants.LOG_FILE_NAME);
            }
            while ((line = bufferedLogFileReader.readLine()) != null) {
                // The newline is added back because readLine strips line terminators.
                logFileString += line + "\n";
            }
            bufferedLogFileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            logFileString = "Error reading log file " + OraConstants.LOG_FILE_NAME;
        }
        showErrorDialog(dad, "Error Generating Results", errorMessage, logFileString);
    }

	/**
	 * Acts only when the report id equals "trailSet", ignoring case; for any other id
	 * reportResults keeps the null that run set. Results start out unsuccessful. The else branch
	 * puts an explanation in the log, which finishReport then shows.
	 */
	private void generateJavaReport(DefaultReportStyle reportStyle, WorkQueue workQueue) throws IOException, SAXException {
		OraReport.ReportData reportData = reportStyle.getSelectedReport();
		if (reportData.reportID.equalsIgnoreCase("trailSet")) {
			MetaMatrix mm = reportStyle.getFirstOrganization();
			TrailSet ts = null;
			reportResults = new Reports.Results();
			reportResults.isSuccess = false;
			if (ts != null) {
				TrailSetReport tsReport = new TrailSetReport();
				tsReport.setTrailSet(ts);
				tsReport.setSharedDestinationK(reportStyle.getUniqueTrailsNumberOfLocationClusters());
				tsReport.setSharedVisitorK(reportStyle.getUniqueTrailsNumberOfTrailClusters());
				try {
					tsReport.compute();
					reportResults.isSuccess = true;
					tsReport.getTextResults(mm, reportResults);
					String html = tsReport.getHtmlResults(mm);
					// The HTML is written to the report's filename plus ".html", and that name
					// becomes the only entry in htmlResults, which the PowerPoint and PDF steps
					// then read.
					String filename = reportData.filename + ".html";
					FileWriter filewriter = new FileWriter(filename);
					filewriter.write(html);
					filewriter.flush();
					filewriter.close();
					reportResults.htmlResults = new String[1];
					reportResults.htmlResults[0] = filename;
					tsReport.getMetaMatrixResults(mm, reportResults);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				reportResults.log = new String("The selected meta-matrix has no associated trail set.");
			}
		}

	}

	private void generateJniReport(DefaultReportStyle reportStyle, WorkQueue workQueue) throws IOException, SAXException {
        // The script is built from the style and the measure model, then kept in oraScript so the
        // batch-mode view can show it afterward.
        this.oraScript = new OraScriptFileWriter(reportStyle, this.measureModel).createORAScript().toString();
        System.out.println(this.oraScript);
        Reports.setMeasureScriptLocation(OraConstants.getMeasuresFileLocation());
		// When the style has a data source, only the script is passed in. Otherwise the style's
		// meta-matrix series is passed along with the script.
		if (reportStyle.getDataSource() != null) {
			this.reportResults = Reports.computeScript(this.oraScript, workQueue);
		} else {
			this.reportResults = Reports.computeReport(reportStyle.getMetaMatrixSeries(), oraScript, workQueue);
		}

	}

	/**
	 * Compares the enum constant's name to each listed format, ignoring case, so a listed "ppt"
	 * matches PPT. An empty format list gives false.
	 */
	private boolean isReportFormat(DefaultReportStyle reportStyle, SavePanel.ReportFormats reportFormat) {

		String[] reportFormats = reportStyle.getSelectedReport().formats;

		for (String format : reportFormats) {
			if (format.equalsIgnoreCase(reportFormat.name())) {
				return true;
			}
		}

		return false;
	}

	private void createPowerPointOutput(DefaultReportStyle reportStyle, Reports.Results results, WorkQueue workQueue) throws InterruptedException, IOException {
		// If no output was selected or if PPT wasn't selected, then do nothing and return.
		if (!this.isReportFormat(reportStyle, SavePanel.ReportFormats.PPT)) {
			return;
		}

		// Output needs a successful result with at least one HTML file, and it converts only the
		// first one, using its absolute path. Progress is reported only when a work queue exists,
		// which the synchronous path does not supply.
		if (results.isSuccess && results.htmlResults != null && results.htmlResults.length > 0) {
			File file = new File(results.htmlResults[0]);
			String url = file.getAbsolutePath();
			if (workQueue != null)
				workQueue.setProgress("Creating PowerPoint slides...", 0);

			// Formatter failures are printed and not passed on, so PDF output is still attempted
			// afterward.
			try {
				PowerPointReportFormatter.fromUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void createPdfOutput(DefaultReportStyle reportStyle, Reports.Results results, WorkQueue workQueue) {
		// If no output was selected or PDF wasn't selected, then do nothing and return.
		if (!this.isReportFormat(reportStyle, SavePanel.ReportFormats.PDF)) {
			return;
		}

		if (results.isSuccess && results.htmlResults != null && results.htmlResults.length > 0) {
			if (workQueue != null)
				workQueue.setProgress("Creating PDF output...", 0);

			try {
				// A report with id "health" uses a separate formatter on the first HTML file only.
				// Every other report passes the whole htmlResults array.
				if ("health" .equalsIgnoreCase(reportStyle.getSelectedReport().reportID)) {
					PDFPublicHealthReportFormatter.fromUrl(results.htmlResults[0]);
				} else {
					PDFReportFormatter.fromFilenames(results.htmlResults);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * There are three outcomes. With null results, the captured errorMessage is shown. With an
	 * unsuccessful result, its log is shown, or an empty text when the log is null. With a
	 * successful result, the frame is re-enabled and the results are shown.
	 */
	private void finishReport(DefaultReportStyle reportStyle, OraController oraController) {
		if (this.getReportResults() == null) {
			showErrorDialog(oraController.getOraFrame(), "Error Generating Report",
					"<html>There was a problem generating the report. No results were produced.<br>Please refer to the log below for more information.",
					this.errorMessage);
		} else if (!this.getReportResults().isSuccess) {
			String errorLog = "";
			if (this.getReportResults().log != null) {
				errorLog = this.getReportResults().log;
			}
			showErrorDialog(oraController.getOraFrame(), "Error Generating Report",
					"<html>There was a problem generating the report.<br>Please refer to the log below for more information.",
					errorLog);
		} else {
			oraController.getOraFrame().setEnabled(true);
			showReportResults(this.getReportResults(), reportStyle, oraController);
		}
	}

	/**
	 * Background task that gives run the inherited workQueue for progress messages. Exceptions
	 * from run become errorMessage text, so done() can still report through finishReport.
	 */
	private class TaskWorker extends UI_SimpleProgressTask<Void, Void> {
		private final OraController ctrl;
		private DefaultReportStyle reportStyle;

		public TaskWorker(OraController ctrl, DefaultReportStyle reportStyle) {
			super(ctrl.getOraFrame(), "ORA-NetScenes is running...", "Running...");
			this.ctrl = ctrl;
			this.reportStyle = reportStyle;
		}

		@Override
		protected Void doInBackground() throws Exception {
			try {
				ReportsManager.this.run(this.reportStyle, workQueue);
			} catch (Exception e) {
				StringWriter errors = new StringWriter();
				PrintWriter error2 = new PrintWriter(errors, true);
				e.printStackTrace(error2);
				error2.flush();
				errors.flush();
				ReportsManager.this.errorMessage = errors.toString();
			}

			return null;
		}

		@Override
		protected void done() {
			// When the task was cancelled, only an information message is shown and finishReport
			// is skipped.
			if (this.isCanceled()) {
				JOptionPane.showMessageDialog(this.ctrl.getOraFrame(),
						"Generate reports has been canceled.", "Canceled",
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				ReportsManager.this.finishReport(this.reportStyle, this.ctrl);
			}
		}

	}

}
