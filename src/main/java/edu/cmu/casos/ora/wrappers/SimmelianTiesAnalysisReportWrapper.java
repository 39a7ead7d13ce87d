/*
 * Fills the style for the "simmelianTies" report from a request's Properties: first the networks
 * named under "network", then three boolean switches.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.PropertiesUtilities;

import java.util.List;
import java.util.Properties;

/**
 * @brief       Performs the Simmelian ties analysis
 */

public class SimmelianTiesAnalysisReportWrapper extends AbstractORAReportOperation {
    
	@Override
    public String getReportId() {
        return "simmelianTies";
    }
    
    @Override
    protected void fillInReportParemeters(Properties p, ServiceReportStyle rs) throws SORASCSException {
    			
		List<Graph> g = CASOSParameterUtilities.getNetworks(p, "network", rs);
		rs.setSimmelianGraphs(g);
		
		// Each switch passes true as the fallback, so a request that omits a key turns that option
		// on; the keys read are "assymmetric", "simmelian" and "sole_symmetric".
		rs.setSimmelianAsymmetric (PropertiesUtilities.safeGetBoolean(p, "assymmetric", true) ); //todo: wrong name
		rs.setSimmelianDoSimmelian(PropertiesUtilities.safeGetBoolean(p, "simmelian", true)) ;
		rs.setSimmelianDoSymmetric(PropertiesUtilities.safeGetBoolean(p, "sole_symmetric", true));
		
	}
    
}
