/*
 * Starts the ORA desktop application. main takes one of two paths: the trial path, which may first
 * show a launcher once a month, or a direct start. mainOra runs on the Swing event thread and
 * parses the command line into Parameters. It then either hands off to OraMainRemoteControl or
 * builds the controller and main frame, loads any files, narrows the report list and shows the
 * frame. Subclasses set the trial limits and the KML flag, may redirect console output with
 * startLog, and then call mainOra or trialVersion.
 */
package edu.cmu.casos.ora.gui.controller;

import edu.cmu.casos.dll.Reports;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraTrialLimits;
import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.util.PropertiesManager;
import edu.cmu.casos.util.trace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.SwingUtilities;

import net.extranetsoftware.libraries.rampart.AppLauncher;

import org.jfree.util.Log;

public class OraMain {
    /**
     * Any argument that starts with this prefix is skipped during parsing, so "-splash:img.png"
     * counts as neither a file nor a report id.
     */
    public static String SPLASH_SCREEN = "-splash";

    /**
     * Command line keywords
     */
    public static String NO_FILES = "NoFiles";
    public static String NO_REPORTS = "NoReports";
    public static String REMOTE_CONTROL = "RemoteControl";

    /**
     * The original streams are kept so that endLog can restore them after startLog has redirected
     * both to the log file.
     */
    protected static PrintStream console1 = System.out;
    protected static PrintStream console2 = System.err;

    static {

        // Must run before the MENU_FILE initializer below, which reads a property; static
        // initializers run in textual order.
        PropertiesManager.loadProperties(OraConstants.PROPERTIES);
    }

    private static final String MENU_FILE = OraConstants.ORAFILES_PREFIX + "xml" + OraConstants.FILE_SEPARATOR + PropertiesManager.getProperty("MENU_FILE");

    public static void main(String argv[]) throws InterruptedException, InvocationTargetException {
        // Any trial limit other than NONE turns KML export off and goes through the monthly
        // launcher check; an unlimited build starts at once.
        if(OraConstants.getTrialLimits() != OraTrialLimits.NONE) {
            OraConstants.ALLOW_KML_EXPORT = false;
            trialVersion(argv);
        } else {
            mainOra(argv);
        }
    }

    protected static void startLog() {
        try {
            // The file is opened without append, so each start overwrites the previous log. Stdout
            // and stderr both go to the same stream; if the file cannot be opened, both consoles
            // stay unchanged.
            String consoleOutPath = OraConstants.USER_HOME_DIRECTORY + OraConstants.FILE_SEPARATOR + "ora_startup_log.txt";
            File consoleOutFile = new File(consoleOutPath);
            FileOutputStream fos = new FileOutputStream(consoleOutFile);
            PrintStream ps = new PrintStream(fos);
            System.setOut(ps);
            System.setErr(ps);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected static void endLog() {
        System.setOut(console1);
        System.setErr(console2);
    }

    protected static void mainOra(final String argv[]) throws InterruptedException, InvocationTargetException {

        // invokeAndWait blocks the calling thread until the frame is built and shown, so this
        // method returns only after startup has finished; it throws if called from the event
        // thread itself.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {

                try {
                    System.out.println("Starting ORA Load");
                    Parameters parameters = null;
                    if (argv == null) {
                        String[] temp = new String[]{};
                        parameters = new Parameters(temp);
                    } else {
                        parameters = new Parameters(argv);

                    }
                    trace.out("Loaded Parameters");
                    if (parameters.isRemoteControl) {
                        // Only argv[1] is passed to OraMainRemoteControl; the rest of the command
                        // line is not used in this mode.
                        String[] args = new String[]{argv[1]};
                        OraMainRemoteControl.main(args);
                        return;
                    }
                    trace.out("Starting ORA Controller Load");
                    Reports.setMeasureScriptLocation(OraConstants.getMeasuresFileLocation());
                    OraController oraController = new OraController(".OraPreferences");
                    trace.out("Starting Restore Workspace");
                    // With no arguments this is true. With "NoFiles" alone it is false and the
                    // file list is empty, so nothing is loaded. With an existing file path it is
                    // false and that file is loaded.
                    boolean startEmpty = (parameters.loadNoFiles == false) && parameters.fileList.isEmpty();
                    trace.out("Starting ORAFrame");
                    OraFrame oraFrame = new OraFrame(oraController, startEmpty);

                    trace.out("ORAFrame Started");
                    if (!startEmpty) {
                        loadFiles(oraController, parameters.fileList);
                    }
                    trace.out("Starting Reports");
                    // "NoReports" clears the report list; otherwise the listed ids narrow it, and
                    // an empty id list leaves it untouched.
                    if (parameters.enableNoReports) {
                        enableNoReports(oraController);
                    } else {
                        enableReports(oraController, parameters.reportList);
                    }
                    trace.out("Visualizing ORA");
                    oraFrame.setVisible(true);
                    System.out.println("Ora Loaded Fine");
                } catch (Throwable t) {
                    // Every failure during startup, including Errors, is wrapped, logged at debug
                    // level and printed, so invokeAndWait returns normally instead of passing the
                    // failure on.
                    Exception exp = new Exception(t);
                    Log.debug("Exception caught Runnable::run()", exp);
                    exp.printStackTrace();
                }
            }
        });

    }

    /**
     * Reads the last launch time, stored as epoch milliseconds under LastTrialDate. The
     * AppLauncher is shown only when that value is missing, cannot be parsed, or falls in a
     * different calendar month or year than now. For example, a saved time from last month, or
     * from this month last year, starts the launcher.
     */
    protected static void trialVersion(final String argv[]) throws InterruptedException, InvocationTargetException {
        String key = "LastTrialDate";
        boolean startAppLauncher = true;

        final PreferencesModel pModel = new PreferencesModel(".OraPreferences");

        if(pModel != null) {
            String savedPreference = pModel.getStringValue(key);
            if(savedPreference != null) {
                try {
                    long savedDate = Long.parseLong(savedPreference);
                    Date lastTrial = new Date(savedDate);
                    Date curDate = new  Date();

                    Calendar lastTrialCal = new GregorianCalendar();
                    lastTrialCal.setTime(lastTrial);
                    Calendar curDateCal = new GregorianCalendar();
                    curDateCal.setTime(curDate);

                    // the launcher is skipped if it already ran this month
                    boolean sameMonth = (lastTrialCal.get(Calendar.MONTH) == curDateCal.get(Calendar.MONTH));
                    boolean sameYear = (lastTrialCal.get(Calendar.YEAR) == curDateCal.get(Calendar.YEAR));
                    if (sameMonth && sameYear) {
                        startAppLauncher = false;
                    }
                    System.out.println("");
                } catch (Exception e) {
                    /* Exception thrown don't interfere with the application */
                }
            }

        }
        // Whichever path runs it, this first saves the current time and then calls mainOra, so a
        // later start in the same month skips the launcher; a failure while saving or starting is
        // only printed.
        Runnable launchApp = new Runnable() {
            public void run() {
                try {
                    Date curDate = new Date();
                    pModel.setStringValue(key, curDate.getTime() + "");
                    pModel.saveToDisk();
                    mainOra(argv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if(startAppLauncher) {
            AppLauncher.launchApp(launchApp);
        } else {
            // Runs on the current thread, so mainOra's invokeAndWait is called directly from here.
            launchApp.run();
        }

    }

    public static void loadFiles(OraController oraController, List<File> fileList) {
        oraController.getDatasetController().loadMetaNetworks(fileList);
    }

    public static void enableNoReports(OraController oraController) {
        // Replace the list of report configs instead of enabling/disabling
        oraController.getOraMeasuresModel().setReportList(new ArrayList<OraReport>());
    }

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

    /**
     * Holds the parsed flags and lists in package-private fields, which OraMain and OraApplet read
     * directly.
     */
    public static class Parameters {
        /**
         * The list of files to load
         */
        final List<File> fileList = new ArrayList<File>();
        /**
         * The flag indicating whether to load no files
         */
        boolean loadNoFiles = false;
        /**
         * The list of report ids to load
         */
        final List<String> reportList = new ArrayList<String>();
        /**
         * The flag indicating whether to enable no reports
         */
        boolean enableNoReports = false;

        /**
         * The flag indicating whether to start in remote control mode
         */
        boolean isRemoteControl = false;


        /**
         * Constructs an object to hold processed command line options.
         *
         * @param argv The raw command line arguments to parse.
         */
        Parameters(String argv[]) {
            parse(argv);
        }

        /**
         * Parse/preprocess the raw command line parameters.
         *
         * @param argv The raw command line arguments to parse.
         */
        private void parse(String argv[]) {
            fileList.clear();
            reportList.clear();

            if (argv != null) {
                String arg;
                for (int i = 0; i < argv.length; i++) {
                    arg = argv[i];
                    // Keywords are checked first, ignoring case, so they win over files of the
                    // same name. After that, any argument naming an existing path becomes a file,
                    // and everything else is taken as a report id, including a file path that does
                    // not exist.
                    if (!arg.startsWith(SPLASH_SCREEN)) {
                        if (arg.equalsIgnoreCase(NO_FILES)) {
                            loadNoFiles = true;
                        } else if (arg.equalsIgnoreCase(NO_REPORTS)) {
                            enableNoReports = true;
                        } else if (arg.equalsIgnoreCase(REMOTE_CONTROL)) {
                            isRemoteControl = true;
                        } else {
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

    }

    public static String getMenuFile() {
        return MENU_FILE;
    }

}
