/*
 * Serves the "intelligence" report by building ranked-entity parameters from the request
 * properties and storing them on rs.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public class IntelligenceReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() { return "intelligence"; }

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
        rs.setIntelligenceRankedEntityParameters(CASOSParameterUtilities.getRankedEntityParameters(properties));
    }
}
