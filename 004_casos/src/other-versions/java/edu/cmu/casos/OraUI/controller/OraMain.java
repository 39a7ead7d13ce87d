package edu.cmu.casos.OraUI.controller;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.PropertiesManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class OraMain {

	// Properties
	static {PropertiesManager.loadProperties(OraConstants.PROPERTIES);}

	public static String SPLASH_SCREEN = "-splash";
	public static String NO_FILES = "NoFiles";
	public static String NO_REPORTS = "NoReports";
	public static String REMOTE_CONTROL = "RemoteControl";


	/**
	 * The static block above must load the properties first; static initializers run in source
	 * order, so moving this field above it would read MENU_FILE before loading.
	 */
	private static final String MENU_FILE = OraConstants.ORAFILES_PREFIX
		+ "xml" + OraConstants.FILE_SEPARATOR
		+ PropertiesManager.getProperty("MENU_FILE");


	/** Main method.
	 * 
	 * @param argv
	 * @throws InvocationTargetException 
	 * @throws InterruptedException 
	 */
	public static void main(final String[] argv) throws InterruptedException, InvocationTargetException {

		// main blocks until the frame is built; exceptions in run reach the caller wrapped in
		// InvocationTargetException.
		SwingUtilities.invokeAndWait(new Runnable() {

			public void run() {
				Parameters parameters = new Parameters(argv);

				if (parameters.isRemoteControl) {
					// Uses argv[1] wherever the switch appeared; with fewer than two arguments
					// this throws ArrayIndexOutOfBoundsException.
					OraMainRemoteControl.main(new String[] {argv[1]});
					return;
				}

				OraController controller = new OraController(".OraPreferences");
				// The splash is shown only when no files were given and NoFiles was not set;
				// NoFiles alone skips the splash and loads an empty list.
				boolean showSplashScreen = !(parameters.loadNoFiles) && parameters.fileList.isEmpty();
				OraFrame frame = new OraFrame(controller, showSplashScreen);

				if (!showSplashScreen) {
					loadFiles(controller, parameters.fileList);
				}
				// NoReports takes precedence over any report IDs given.
				if (parameters.enableNoReports) {
					enableNoReports(controller);
				} else {
					enableReports(controller, parameters.reportList);
				}

				frame.setVisible(true);
			}
		});
	}


	/** OraMain.Parameters identifies these types of command-line arguments:
	 * 	1) file arguments specify meta-network files to be loaded;
	 *  2) report arguments specify report IDs to enable;
	 *  3) NoFiles switch means initialize without loading analysis files
	 *  4) NoReports switch means initialize without any measurement reports
	 *  5) RemoteControl switch means run the remote controller instead
	 *  Arguments starting with -splash are ignored; switches are matched
	 *  case-insensitively.
	 *  
	 *  If no report arguments are given, all reports stay enabled.
	 *  
	 *  The 'reportList' is a subset of the ORA measurement reports. It is not
	 *  an ordered list. Each value selects (via a string comparison) a report.
	 *  
	 *  The file and report arguments can occur in any order. File arguments
	 *  are strings that refer to existing OS files. Measurement report IDs
	 *  are any user-specified strings that do not identify any existing OS file.
	 *  
	 */
	public static class Parameters {

		final List<File> fileList = new ArrayList<File>();
		boolean loadNoFiles = false;
		final List<String> reportList = new ArrayList<String>();
		boolean enableNoReports = false;
		boolean isRemoteControl = false;

		Parameters(String[] argv) {
			parse(argv);
		}

		private void parse(String[] argv) {
			fileList.clear();
			reportList.clear();
			if (argv != null) {
				for (int index = 0; index < argv.length;  index++) {
					String arg = argv[index];
					// This prefix test is case-sensitive, unlike the switches below;
					// "-splash:img.png" is skipped.
					if (arg.startsWith(SPLASH_SCREEN)) { // Ignore parameters that start with -splash
					} else if (arg.equalsIgnoreCase(NO_FILES)) {
						loadNoFiles = true;
					} else if (arg.equalsIgnoreCase(NO_REPORTS)) {
						enableNoReports = true;
					} else if (arg.equalsIgnoreCase(REMOTE_CONTROL)) {
						isRemoteControl = true;
					} else {
						// Existence is checked relative to the working directory; a misspelled
						// file path becomes a report ID.
						File file = new File(arg);
						if (file.exists()) {
							fileList.add(file);
						} else {
							reportList.add(arg);
						}
					}
				}
			}
		}
	}


	/**
	 * Loads the given files as meta-networks.
	 * @param controller
	 */
	public static void loadFiles(OraController controller, List<File> fileList) {
		controller.getDatasetController().loadMetaNetworks(fileList);
	}


	/**
	 * This method sets the measurement report list to an empty list,
	 * so that no measurement reports are enabled.
	 */
	public static void enableNoReports(OraController controller) {
		controller.getOraMeasuresModel().setReportList(new ArrayList<OraReport>());
	}


	/**
	 * This method selects active measurement reports so that only
	 * those that are given in 'reportList' are active.
	 * If 'reportList' is empty, then this method does nothing and
	 * all reports remain enabled.
	 */
	public static void enableReports(OraController controller, List<String> reportList) {
		if (reportList.isEmpty()) {
			return;
		}
		List<OraReport> selectedList = new ArrayList<OraReport>();
		for (OraReport report: controller.getOraMeasuresModel().getReportList()) {
			// IDs must match exactly; unknown IDs are ignored, and if none match, the list ends up
			// empty, as with NoReports.
			if (reportList.contains(report.getId())) {
				selectedList.add(report);
			}
		}
		controller.getOraMeasuresModel().setReportList(selectedList);
	}


	public static String getMenuFile() { return OraConstants.getFilename(MENU_FILE); }
}
