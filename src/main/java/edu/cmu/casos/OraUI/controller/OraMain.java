/*
 * Starts the ORA desktop application. main picks the trial path, which validates a license and
 * runs mainOra through AppLauncher, or calls mainOra directly. mainOra sends standard output and
 * error to ora_startup_log.txt in the user home, then on the Swing thread parses the arguments,
 * builds the controller and frame, loads any given files, narrows the report list and restores the
 * original streams once the frame is visible. Arguments are classified by Parameters as flags,
 * existing files or report ids.
 */
package edu.cmu.casos.OraUI.controller;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.util.PropertiesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import net.extranetsoftware.libraries.rampart.AppLauncher;
import net.extranetsoftware.libraries.rampart.ExpiredLicenseException;
import net.extranetsoftware.libraries.rampart.InvalidLicenseException;
import net.extranetsoftware.libraries.rampart.LicenseManager;

import org.jfree.util.Log;

/**
 * Main Ora Application
 */
public class OraMain {
	static
	{
		// Static initializers run in textual order, so loading the properties here makes them
		// available when MENU_FILE reads its property below.
		PropertiesManager.loadProperties(OraConstants.PROPERTIES);
	}
	
	static public String SPLASH_SCREEN = "-splash";
	static public String NO_FILES = "NoFiles";
	static public String NO_REPORTS = "NoReports";
	static public String REMOTE_CONTROL = "RemoteControl";
    private static final String MENU_FILE = OraConstants.ORAFILES_PREFIX + "xml" + OraConstants.FILE_SEPARATOR +
        PropertiesManager.getProperty("MENU_FILE");

	public static void main(String argv[]) throws InterruptedException, InvocationTargetException {
		if (OraConstants.IS_TRIAL_VERSION) {  
			OraConstants.ALLOW_KML_EXPORT = false;
			trialVersion(argv);
		}
		else {
			mainOra(argv);
		}
	}

	/** Execute the swing thread to run ORA GUI. **/
	protected static void mainOra(final String[] argv) throws InterruptedException, InvocationTargetException {
		
	    // The original streams are saved so they can be restored once the frame is shown; if
	    // startup throws, output stays in the log file.
	    PrintStream originalout  = System.out;
	    PrintStream oraerr = System.err;
		try
	    {
		    
	    	String resultfile = OraConstants.USER_HOME_DIRECTORY+OraConstants.FILE_SEPARATOR+"ora_startup_log.txt";
	    	File rf = new File(resultfile);
		    FileOutputStream rfos = new FileOutputStream(rf);
		    PrintStream put     = new PrintStream(rfos);
	    	System.setOut(put);
	    	System.setErr(put);
		    
		}
	    catch(FileNotFoundException fnfe)
	    {
	      fnfe.printStackTrace();
	    }
		
		// invokeAndWait blocks the calling thread until the GUI has been built on the event
		// dispatch thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					System.out.println("Starting ORA Load");
					final Parameters params = new Parameters(argv);

                    if (params.isRemoteControl) {
                        OraMainRemoteControl.main(new String[] { argv[1] });
                        return;
                    }

                    final OraController controller = new OraController(".OraPreferences");

					// No-files mode is chosen only when the NoFiles flag is absent and no existing
					// file was named.
					final boolean startInNoFilesMode = !params.loadNoFiles && params.fileList.isEmpty();
					OraFrame oraFrame = new OraFrame(controller, startInNoFilesMode);
					if(!startInNoFilesMode) {
						loadFiles(controller, params.fileList);
					}
					if (params.enableNoReports) {
						enableNoReports(controller);
					} else {
						enableReports(controller, params.reportList);
					}
					oraFrame.setVisible(true);
					System.out.println("Ora Loaded Fine");
					
					System.setOut(originalout);
					System.setErr(oraerr);
				} catch (Throwable throwable) {
					Exception e = new Exception(throwable);
					Log.debug("Exception caught Runnable::run()", e);
					e.printStackTrace();
				}
			}


		});
    }

	protected static void trialVersion(final String[] argv) throws InterruptedException, InvocationTargetException {
		try {
			LicenseManager.validateLicense();
		} catch (InvalidLicenseException e) {
		} catch (ExpiredLicenseException e) {
			e.printStackTrace();
		}
		AppLauncher.launchApp( new Runnable() {
			public void run() {
				try {
					mainOra(argv);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		} );

	}



	public static void loadFiles(final OraController controller, final List<File> files) {
		controller.getDatasetController().loadMetaNetworks(files);
	}

	public static void enableNoReports(final OraController controller) {
		controller.getOraMeasuresModel().setReportList(new ArrayList<OraReport>());
	}

	/**
	 * An empty list keeps every report; otherwise the model's list is filtered to the named ids in
	 * the model's order, and ids that match no report are ignored.
	 */
	public static void enableReports(final OraController controller, final List<String> reportList) {
		if(reportList.isEmpty()) {
			return;
		}
		List<OraReport> list = new ArrayList<OraReport>();
		for(OraReport report : controller.getOraMeasuresModel().getReportList()) {
			if(reportList.contains(report.getId())) {
				list.add(report);
			}
		}
		controller.getOraMeasuresModel().setReportList(list);
	}
  
	public static class Parameters {
		final List<File> fileList = new ArrayList<File>();
		boolean loadNoFiles = false;
		final List<String> reportList = new ArrayList<String>();
		boolean enableNoReports = false;
		boolean isRemoteControl = false; // Is this a remote control invocation?
		Parameters(String[] argv) {
			parse(argv);
		}

		private void parse(final String[] argv) {
			fileList.clear();
			reportList.clear();
			if(argv == null) {
				return;
			}
			// Checks run in order: splash options, the three case-insensitive flags, then any
			// argument naming an existing file becomes a file and everything else a report id;
			// e.g. data.xml (present) and centrality give one file and one report id.
			for(int i=0; i< argv.length; ++i) {
				String filename = argv[i];
				if(filename.startsWith(OraMain.SPLASH_SCREEN)) {
					continue;
				}
				if(filename.equalsIgnoreCase(OraMain.NO_FILES)) {
					loadNoFiles = true;
					continue;
				}
				if(filename.equalsIgnoreCase(OraMain.NO_REPORTS)) {
					enableNoReports = true;
					continue;
				}
				if (filename.equalsIgnoreCase(OraMain.REMOTE_CONTROL)) {
					isRemoteControl = true;
					continue;
				}
				File file = new File(filename);
				if(file.exists()) {
					fileList.add(file);
				} else {
					reportList.add(filename);
				}
			}
		}
	}

    public static String getMenuFile() {
        return MENU_FILE;
    }
}
