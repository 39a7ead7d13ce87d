/*
 * Declares native entry points, with the ORA JNI library loaded when the class initializes: one
 * sets a measure-script folder, and two compute a script or a named report over a meta-matrix
 * series. Each compute call returns a Results holder of text, HTML, meta-matrices and a log.
 */
package edu.cmu.casos.oradll;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.Utils.WorkQueue;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

public class Reports {
	static {
		OraConstants.loadOraJNILibrary();
	}

	public static native void setMeasureScriptLocation(String folderPath);

	public static native Results computeScript(String script, WorkQueue wq);
	
	public static native Results computeReport(IMetaMatrixSeries metaMatrix, String reportType, boolean isAllFields, WorkQueue wq);

	public static class Results {
		public boolean isSuccess;
		public String [] txtResults;
		public String [] htmlResults;
		public MetaMatrix [] metaMatrices;
		public String log;
	}
}
