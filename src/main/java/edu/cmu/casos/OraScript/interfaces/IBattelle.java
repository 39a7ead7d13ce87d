/*
 * Declares report calls that each read one input file, write the requested formats to the mapped
 * output files, and either return a Results wrapper or throw BattelleAPIException. Results exposes
 * the success flag, meta-networks and log of the wrapped Reports.Results.
 */
package edu.cmu.casos.OraScript.interfaces;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.oradll.Reports;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Map;

public interface IBattelle {

    Results generateStandardNetworkAnalysisReport(File inputFile, Map<IReport.Format, File> outputFiles) throws BattelleAPIException;

	Results generateKCentralitiesReport(File inputFile, Map<IReport.Format, File> outputFiles) throws BattelleAPIException;


	Results generateKeyEntitiesReport(File inputFile, Map<IReport.Format, File> outputFiles) throws BattelleAPIException;

	Results generateLocalPatternsReport(File inputFile, Map<IReport.Format, File> outputFiles) throws BattelleAPIException;

	Results generateGroupsReport(File inputFile, Map<IReport.Format, File> outputFiles) throws BattelleAPIException;


    Results generateSphereOfInfluenceReport(File inputFile, Map<IReport.Format, File> outputFiles, List<URI> nodesInEgoNetwork) throws BattelleAPIException;

    public static class BattelleAPIException extends Exception {
        private static final long serialVersionUID = 1L;

        public BattelleAPIException(String message) {
            super(message);
        }
    }

    public static class Results {
    	/**
    	 * The only constructor replaces this initial object, so a null argument leaves result null
    	 * and each getter then throws a NullPointerException.
    	 */
    	private Reports.Results result = new Reports.Results();
    	
		public Results(Reports.Results result) {
			this.result = result;
		}

		public boolean isSuccess() {
    		return result.isSuccess;
    	}
    	
    	/**
    	 * Hands back the wrapped array itself, so changes the caller makes are visible through the
    	 * wrapped result.
    	 */
    	public MetaMatrix[] getMatrices() {
    		return result.metaMatrices;
    	}
    	
    	public String getLog() {
    		return result.log;
    	}
    }
}
