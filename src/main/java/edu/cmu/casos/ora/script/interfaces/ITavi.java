/*
 * Extends IReport with report, network-picture and sphere-of-influence output. Most methods that
 * take a MetaMatrix have an overload without one, alongside a settable input directory. The
 * sphere-of-influence methods take two node names, a hop count and a standard-deviation flag.
 */
package edu.cmu.casos.ora.script.interfaces;

import edu.cmu.casos.dll.Reports;
import edu.cmu.casos.metamatrix.MetaMatrix;

public interface ITavi extends IReport {
	void setInputDirectory(String filename);
	String getInputDirectory();
	
	Reports.Results createReport(String outputDirectory);	
	Reports.Results createReport(MetaMatrix matrix, String outputDirectory);

	void createNetworkPicture(int trailNumber, int judgementNumber, String filename) throws Exception;
	void createNetworkPicture(MetaMatrix matrix, int trailNumber, int judgementNumber, String filename) throws Exception;
	void createSphereOfInfluencePicture(MetaMatrix matrix, String firstNode, String secondNode, int hops, boolean includeStandardDeviation, String filename) throws Exception;
	String createSphereOfInfluenceDynetml(MetaMatrix matrix, String firstNode, String secondNode, int hops, boolean includeStandardDeviation) throws Exception;
	
	MetaMatrix createNetwork() throws Exception;
}
