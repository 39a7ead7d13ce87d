package edu.cmu.casos.automap;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Master Thesaurus Log is used to create the thesaurus log file used to show what
 * entries are deleted from the master thesaurus
 *
 */
public class MasterThesaurusLog {
    private static FileHandler fileTxt;
    private static Formatter formatterTxt;
    private static String logFile = null;
    private static boolean setupRun = false;
    private static Logger logger = Logger.getLogger(MasterThesaurusLog.class.getName());
    static boolean createLog = false;

    /**
     * Sets a thesaurus log file.  If you don't specify a log file, a default file will be created
     *
     * @param fileName path of the log file
     */
    public static void setup(String fileName) {
        logFile = fileName;

        createLog = true;

        try {
            formatterTxt = new MTLogFormatter();
            Handler handler = new FileHandler(logFile);
            handler.setFormatter(formatterTxt);
            handler.setEncoding("utf-8");
            logger.addHandler(handler);
            logger.setUseParentHandlers(false);
            setupRun = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the thesaurus log line to the log
     *
     * @param message the line to log
     */
    public static void writeToLog(String message) {
        // Nothing is logged unless setup has been called at least once.
        if (createLog == true) {
            if (logFile == null || logFile.equals("")) {

                // With no file name, the log goes to masterThesaurusLog.csv in the user's home
                // directory; on Windows Vista the USERPROFILE variable is used.
                String fileSeparator = File.separator;
                String defaultDirectory;
                if (System.getProperty("os.name").equals("Windows Vista")) {
                    defaultDirectory = System.getenv("USERPROFILE");
                } else {
                    defaultDirectory = System.getProperty("user.home");
                }
                if (!defaultDirectory.endsWith(fileSeparator)) {
                    defaultDirectory += fileSeparator;
                }

                logFile = defaultDirectory + "masterThesaurusLog.csv";
                setup(logFile);
            }
            // Retries setup when an earlier attempt failed; each successful setup adds another
            // handler to the logger.
            if (!setupRun) {
                setup(logFile);
            }

            logger.info(message);
        }
    }
}
