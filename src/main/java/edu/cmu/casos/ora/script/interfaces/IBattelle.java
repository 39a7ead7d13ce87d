/*
 * Declares report generators that each take a matrix file and a map from output Format to target
 * File, and return a Results object or throw BattelleAPIException. The sphere-of-influence
 * generator also takes a list of network URIs to contrast with. Results wraps a Reports.Results
 * and exposes its success flag, meta-matrices and log.
 */
package edu.cmu.casos.ora.script.interfaces;

import edu.cmu.casos.dll.Reports;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Map;

public interface IBattelle {
	Results generateStandardNetworkAnalysisReport(File matrixFile, Map<IReport.Format, File> outputs) throws BattelleAPIException;
	Results generateKCentralitiesReport(File matrixFile, Map<IReport.Format, File> outputs) throws BattelleAPIException;
	Results generateKeyEntitiesReport(File matrixFile, Map<IReport.Format, File> outputs) throws BattelleAPIException;
	Results generateLocalPatternsReport(File matrixFile, Map<IReport.Format, File> outputs) throws BattelleAPIException;
	Results generateGroupsReport(File matrixFile, Map<IReport.Format, File> outputs) throws BattelleAPIException;
	Results generateSphereOfInfluenceReport(File matrixFile, Map<IReport.Format, File> outputs, List<URI> networksToContrastWith) throws BattelleAPIException;

	public static class BattelleAPIException extends Exception {
		private static final long serialVersionUID = 1L;

    	public BattelleAPIException(String msg) {
    		super(msg);
    	}
    }
	
	@SuppressWarnings("unused")
	public static class Results {
		/**
		 * The constructor always replaces this default instance. Each getter reads a field of the
		 * wrapped object directly, so a null constructor argument fails on the first getter call.
		 */
		private Reports.Results result = new Reports.Results();
		public Results(Reports.Results results) {
			this.result = results;
		}
		
	    public boolean isSuccess() {
	    	return result.isSuccess;
	    }
	    
	    public MetaMatrix[] getMatrices() {
	    	return result.metaMatrices;
	    }
	    
	    public String getLog() {
	    	return result.log;
	    }
	}
}
