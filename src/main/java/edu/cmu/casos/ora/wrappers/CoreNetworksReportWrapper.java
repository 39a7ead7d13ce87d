/*
 * Supplies the "coreNetwork" report with the graphs that getNetworks selects. They come from the
 * network, network0, network1 properties, or from property names ending in network when those
 * select nothing.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.sorascs.SORASCSException;

import java.util.List;
import java.util.Properties;

public class CoreNetworksReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() { return "coreNetwork"; }

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
        String key = "network";
        List<Graph> selectedGraphs = CASOSParameterUtilities.getNetworks(properties, key, rs);

        rs.setCoreNetworkGraphs(selectedGraphs);
    }

}
