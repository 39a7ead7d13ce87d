/*
 * Reads the graph, set size, iteration count and critical-set type from the request into rs for
 * the "criticalSets" report.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.PropertiesUtilities;

import java.util.Properties;

public class CriticalSetsReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() { return "criticalSets";}

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {

        Graph graph = CASOSParameterUtilities.getGraph(properties, rs);

        rs.setCriticalSetSelectedGraph(graph);
        // 3 and 100 are passed to safeGetInteger as the defaults for set size and iterations.
        rs.setCriticalSetsSetSize(PropertiesUtilities.safeGetInteger(properties, "criticalSetSize", 3));
        rs.setCriticalSetIterations(PropertiesUtilities.safeGetInteger(properties, "numIterations", 100));
        String type = properties.getProperty("criticalSetType", "fragmentNetwork");

        // Only the exact string "fragmentNetwork", which is also the default, enables
        // fragmentation. Any other value enables diffusion.
        if(type.equals("fragmentNetwork"))
            rs.setCriticalSetsFragmentation(true);
        else
            rs.setCriticalSetsDiffusion(true);
    }

}
