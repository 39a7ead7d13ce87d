package edu.cmu.casos.oradll;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.Utils.WorkQueue;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

/**
 * Class that handles JNI communications with the native library to compute reports.
 */
public class Reports {
    /**
     * Load the Ora JNI library.
     */
    static {
        OraConstants.loadOraJNILibrary();
    }

    /**
     * Sets the location of the measure scripts.
     * @param scriptLocation Location of the measure scripts.
     */
    public static native void setMeasureScriptLocation(String scriptLocation);

    /**
     * Gets the IDs of the reports that can be created.
     * @return IDs of the reports that can be created.
     */
    public static native String[] getCreatableReportIds();

    /**
     * Data object that represents the results of executing algorithms
     * that create reports (computeScript and computeReport).
     */
    public static class Results {
        public boolean isSuccess;   // Declares if the computation was successfully executed
        public String[] txtResults; // List of result strings (in text format)
        public String[] htmlResults; // List of result strings (in HTML format)
        public MetaMatrix[] metaMatrices; // List of resultant MetaMatrix objects
        public String log; // User log text.
    }

    /**
     * Computes measures using the given analysis script.
     * @param measuresFile Filename to the script
     * @param workQueue workqueue to track progress and check for user interrupt.
     * @return Results of script computation
     */
    public static native Results computeScript(String measuresFile, WorkQueue workQueue);

    /**
     * Computes the requested report for the given metamatrix series
     * @param mmSeries List of metamatrices representing the data.
     * @param measuresFile Filename for the report script to be executed.
     * @param workQueue Workqueue to track progress and check for user interrupt.
     * @return Results of report computation
     */
    public static native Results computeReport(IMetaMatrixSeries mmSeries, String measuresFile, WorkQueue workQueue);
}
