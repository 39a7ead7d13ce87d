/*
 * Runs a selected report and delivers its results either on the caller's thread or through a
 * background progress task that reports back to the user interface. Both entry points lead into
 * run, which looks up the report by ID, resets the shared oraScript and reportResults fields,
 * takes either the frontend-only path or the script-based path of generateJniReport, and then may
 * convert the HTML output into PowerPoint slides. The background path ends in finishReport, which
 * reads those fields, plus errorMessage when run threw, to choose between an error dialog and
 * showing results. The fields belong to the manager, so overlapping runs on one manager would
 * overwrite each other's results.
 */
package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SavePanel;
import edu.cmu.casos.OraUI.controller.BrowserLauncher;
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
import java.io.InputStream;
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
 * Manages running various combinations of measures.  Integrates with the frontend controller so results can be shown to the user.
 */
public class ReportsManager {
	private final MeasureManagerModel measureModel;
	/**
	 * Result of the latest run; set to null at the start of each run, and finishReport treats null
	 * as failure.
	 */
	private Reports.Results reportResults;
	private String oraScript = new String();
	/**
	 * Stack trace text of the last exception thrown by run inside the background task;
	 * finishReport shows it when no results exist.
	 */
	private String errorMessage = new String();
	private boolean canceled;

	/**
	 * Creates a new ReportsManager.
	 */
	public ReportsManager(MeasureManagerModel measureModel) {
		this.measureModel = measureModel;
	}

	/**
	 * Generates reports, blocking until produced. Does not need a controller.
	 */
	public void generateReport(DefaultReportStyle style) {

		// Runs on the caller's thread and prints and swallows checked exceptions, so callers
		// detect failure through getReportResults rather than by catching; canceled is cleared
		// only when run returns normally.
		try {
			run(style, null);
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
	 * Generates reports and may return immediately.  Displays reports when available,
	 * and is interactive with the user.  Uses a controller.
	 */
	public void generateReport(DefaultReportStyle style, OraController controller) {
		// Returns at once; the task calls run with its progress queue and, when done, either
		// reports cancellation or calls finishReport.
		new TaskWorker(controller, style).execute();
	}

	public Reports.Results getReportResults() {
		return reportResults;
	}

	public String getOraScript() {
		return oraScript;
	}

	public boolean isCanceled() {
		return this.canceled;
	}

	private void run(DefaultReportStyle style, WorkQueue queue) throws IOException, SAXException, InterruptedException {
		String reportID = style.getSelectedReport().reportID;
		OraReport report = measureModel.getOraMeasuresModel().getReport(reportID);
		// Reset so a frontend-only run leaves an empty script and no results rather than those
		// from an earlier run.
		oraScript = new String();
		reportResults = null;

		// Frontend-only reports are built in Java; all others go through a generated ORA script.
		if (report.getProperties().isFrontEndOnly) {
			generateJavaReport(style, queue);
		} else {
			generateJniReport(style, queue);
		}

		// Runs after either path so that any HTML file the report step wrote at the report's
		// filename plus .html is in place for the slide converter.
		createPowerPointOutput(style, queue);
	}

	private void showReportResults(Reports.Results results,
								   DefaultReportStyle style, OraController controller) {
		// Script and log are set outside the try block below, so they are handed over even if
		// showing the results throws.
		controller.getBatchModeController().setScript(oraScript);

		controller.getBatchModeController().setLog(results.log);

		try {
			if (results.txtResults != null) {
				controller.getOraFrame().getReportResultsViewPanel().addResults(style.getSelectedReport(), results);
			}

			// Only the first HTML file is opened in the browser.
			if (results.htmlResults != null && results.htmlResults.length > 0) {
				BrowserLauncher.openURL(results.htmlResults[0]);
			}

			if (results.metaMatrices != null) {
				for (int i = 0; i < results.metaMatrices.length; i++) {
					controller.getDatasetModel().add(results.metaMatrices[i]);
				}
			}

		} catch (Exception e) {
			// A failure while displaying results is printed, not shown to the user.
			e.printStackTrace();
		}

	}

	public static void showErrorDialog(JFrame owner, String title, String label, String logText) {
		// The dialog is modal, so setVisible(true) at the end blocks the caller until OK hides it.
		final JDialog dlg = new JDialog(owner, title, true);

		JLabel labelComponent = new JLabel(label);
		JButton okButton = new JButton("OK");
		JPanel contentPanel = new JPanel(new BorderLayout());


		JPanel labelPanel = new JPanel(new BorderLayout());
		JPanel textPanel = new JPanel(new BorderLayout());
		JPanel buttonPanel = new JPanel();

		textPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

		JTextArea textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setText(logText);
		// Keeps the view at the start of a long log instead of at its end.
		textArea.setCaretPosition(0);

		JScrollPane scrollPane = new JScrollPane(textArea);

		dlg.getContentPane().setLayout(new BorderLayout());

		labelPanel.add(labelComponent, BorderLayout.CENTER);
		textPanel.add(scrollPane, BorderLayout.CENTER);
		buttonPanel.add(okButton);

		contentPanel.add(labelPanel, BorderLayout.NORTH);
		contentPanel.add(textPanel, BorderLayout.CENTER);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		dlg.getContentPane().add(contentPanel);

		dlg.setSize(550, 450);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dlg.setVisible(false);
			}
		});

		// Passing null centers the dialog on the screen rather than on the owner.
		dlg.setLocationRelativeTo(null);
		dlg.setVisible(true);

	}

	public static void showGenerateResultsErrorDialog(JFrame owner) {
		File logFile = new File(OraConstants.LOG_FILE_NAME);

		BufferedReader reader = null;

		try {
			// A missing log file leaves reader null; the next block turns that into an IOException
			// so the dialog shows a fixed message in place of the log.
			reader = new BufferedReader(new FileReader(logFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		String label = "<html>An error occured while generating the results.<br>" +
				"Please see the log file " + logFile.getAbsolutePath() + " below.</html>";

		String logFileText = new String();
		String lineText;

		// Copy the log file text into a string.
		try {
			if (reader == null) {
				throw new IOException("Log file could not be opened.");
			}

			while ((lineText = reader.readLine()) != null) {
				logFileText += lineText + "\n";
			}

			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			logFileText = "Error reading log file " + OraConstants.LOG_FILE_NAME;
		}

		showErrorDialog(owner, "Error Generating Results", label, logFileText);

	}

	private void generateJavaReport(DefaultReportStyle style, WorkQueue queue) throws IOException, SAXException {
		OraReport.ReportData report = style.getSelectedReport();

		// Only the trailSet report ID, in any case, is handled; for other frontend-only reports
		// reportResults stays null from run, which finishReport shows as an error.
		if (report.reportID.equalsIgnoreCase("trailSet")) {
			MetaMatrix m = style.getFirstOrganization();
			TrailSet trailSet = null;
			reportResults = new Reports.Results();
			reportResults.isSuccess = false;
			if (trailSet != null) {
				TrailSetReport trailSetReport = new TrailSetReport();
				trailSetReport.setTrailSet(trailSet);
				trailSetReport.setSharedDestinationK(style.getUniqueTrailsNumberOfLocationClusters());
				trailSetReport.setSharedVisitorK(style.getUniqueTrailsNumberOfTrailClusters());
				try {
					trailSetReport.compute();
					reportResults.isSuccess = true;
					trailSetReport.getTextResults(m, reportResults);
					String htm = trailSetReport.getHtmlResults(m);
					String htmPath = report.filename + ".html";
					FileWriter out = new FileWriter(htmPath);
					out.write(htm);
					out.flush();
					out.close();
					reportResults.htmlResults = new String[1];
					reportResults.htmlResults[0] = htmPath;
					trailSetReport.getMetaMatrixResults(m, reportResults);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				reportResults.log = new String("The selected meta-matrix has no associated trail set.");
			}
		}
	}

	private void generateJniReport(DefaultReportStyle style, WorkQueue queue) throws IOException, SAXException {
		oraScript = new OraScriptFileWriter(style, measureModel).createORAScript().toString();
		// With a data source set, the script alone drives the computation; otherwise the style's
		// meta-matrix series and annotate-measures option are passed with it.
		if (style.getDataSource() != null) reportResults = Reports.computeScript(oraScript, queue);
		else {
			reportResults = Reports.computeReport(style.getMetaMatrixSeries(), oraScript, style.getAnnotateMeasures(), queue);
		}
	}

	private void createPowerPointOutput(DefaultReportStyle style, WorkQueue queue) throws InterruptedException, IOException {
		boolean pptRequested = false;
		File slideTemplate = new File(OraConstants.POWERPOINT_CONVERTER_TEMPLATE);
		// PPT output is wanted if any selected format matches the PPT format name, ignoring case.
		for (String s : style.getSelectedReport().formats) {
			if (s.equalsIgnoreCase(SavePanel.ReportFormats.PPT.name())) pptRequested = true;
		}
		File htmlFile = new File(style.getSelectedReport().filename + ".html");
		// Conversion is skipped without notice when the template or the HTML file is missing.
		if (pptRequested && slideTemplate.exists() && htmlFile.exists()) {
			String pptTemplatePath = slideTemplate.getAbsolutePath();
			String htmlFilePath = htmlFile.getAbsolutePath();
			if (queue != null) queue.setProgress("Creating PowerPoint slides...", 0);
			//run the PowerPoint exe
			String[] command = {OraConstants.POWERPOINT_CONVERTER_EXE, pptTemplatePath, htmlFilePath};

			// Start the converter, read its output until it ends, and wait for it to finish.
			ProcessBuilder builder = new ProcessBuilder(command);
			// Merging stderr into stdout lets one read loop drain all output, so the converter
			// cannot stall on a full pipe before waitFor returns.
			builder.redirectErrorStream(true);
			Process process = builder.start();
			InputStream output = process.getInputStream();
			byte[] buffer = new byte[4096];
			while (output.read(buffer) != -1) {
				// output is discarded
			}
			output.close();
			process.waitFor();
		}
	}

	/**
	 * Background task that runs the report with its inherited progress queue; results travel
	 * through the manager's fields, which is why its result type is Void.
	 */
	private class TaskWorker extends UI_SimpleProgressTask<Void, Void> {
		private final OraController controller;
		private DefaultReportStyle reportStyle;

		public TaskWorker(OraController controller, DefaultReportStyle reportStyle) {
			super(controller.getOraFrame(), "ORA is running...", "Running...");
			this.controller = controller;
			this.reportStyle = reportStyle;
		}

		@Override
		protected Void doInBackground() throws Exception {
			try {
				// Exceptions are caught so that done still reaches finishReport, which shows this
				// stack trace if no results were produced.
				ReportsManager.this.run(reportStyle, workQueue);
			} catch (Exception e) {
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
		protected void done() {
			// this.isCanceled() is the task's own method, not the manager's canceled field.
			if (this.isCanceled()) {
				JOptionPane.showMessageDialog(controller.getOraFrame(),
						"Generate reports has been canceled.",
						"Canceled", JOptionPane.INFORMATION_MESSAGE);
			} else {
				finishReport(reportStyle, controller);
			}
		}
	}

	private void finishReport(DefaultReportStyle style, OraController controller) {
		// Three outcomes: no results shows the captured stack trace; results marked unsuccessful
		// show their log, or empty text if the log is null; successful results re-enable the main
		// frame and are displayed.
		if (this.getReportResults() == null) {
			ReportsManager.showErrorDialog(controller.getOraFrame(), "Error Generating Report",
					"<html>There was a problem generating the report.<br>Please refer to the log below for more information.",
					errorMessage);
		} else {
			if (this.getReportResults().isSuccess == false) {
				String logText = "";
				if (this.getReportResults().log != null) {
					logText = this.getReportResults().log;
				}

				ReportsManager.showErrorDialog(controller.getOraFrame(), "Error Generating Report",
						"<html>There was a problem generating the report.<br>Please refer to the log below for more information.",
						logText);
			} else {
				controller.getOraFrame().setEnabled(true);
				showReportResults(this.getReportResults(), style, controller);
			}
		}
	}
}
