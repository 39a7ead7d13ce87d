package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

/**
 * @brief       Performs the SNA Report
 */
public class StandardNetworkAnalysisReportWrapper extends AbstractORAReportOperation {

	@Override
	public String getReportId() {
		return "sna";
	}

	@Override
	protected void fillInReportParemeters(Properties p, ServiceReportStyle rs) throws SORASCSException {
		// Ranked entity parameters are set before the network list is rewritten, so that reading
		// does not see the numbered keys added here.
		rs.setSNARankedEntityParameters(CASOSParameterUtilities.getRankedEntityParameters(p));
		
		// workaround: the parameter may arrive as a comma delimited entry
		// instead of numbered networks, so split it into numbered entries.
		String selectedNetworks = p.getProperty("network");
		// "n1,n2" becomes network0=n1 and network1=n2, so getSquareNetworks can find them as
		// numbered entries.
		if(selectedNetworks!=null) {
		    String selectedNetworksArr[]=selectedNetworks.split(",");
	        for(int j=0;j<selectedNetworksArr.length;j++){
	            p.setProperty("network"+j, selectedNetworksArr[j]);
	        }
        }
		rs.setSNAInputGraphs(CASOSParameterUtilities.getSquareNetworks(p, "network", rs));
		// end workaround
	}

}
