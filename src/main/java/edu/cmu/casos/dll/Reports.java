/*
 * Declares Java entry points into the native ora library for listing and computing reports. The
 * static initializer loads that library and then passes it the measures file location, so both are
 * done before any other call. Report computations return a Results holder with a success flag,
 * text and HTML outputs, meta-matrices and a log.
 */
package edu.cmu.casos.dll;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.util.WorkQueue;

/**
 * Java interface to the native ora library reports.
 */
public class Reports {

	static {
		OraConstants.loadOraJNILibrary();
		// This must follow the library load, because setMeasureScriptLocation is itself native and
		// needs the library bound.
		setMeasureScriptLocation(OraConstants.getMeasuresFileLocation());
	}

	public static class Results {
		public boolean isSuccess;
		public String[] txtResults;
		public String[] htmlResults;
		public MetaMatrix[] metaMatrices;
		public String log;
	}

	public native static void setMeasureScriptLocation(String s);

	public native static String[] getCreatableReportIds();

	/**
	 * Compute a script report
	 */
	public native static Results computeScript(String script, WorkQueue workQueue);

	/**
	 * Compute a report using a specific report id
	 */
	public native static Results computeReport(IMetaMatrixSeries metamatrixSeries, String reportId, WorkQueue workQueue);

	public native static boolean computeReportDerivedData(IMetaMatrixSeries metamatrixSeries, String reportId, String[] ids, boolean experimental, WorkQueue workQueue);
}
