/*
 * Serves the "capabilities" report by copying the ranked-entity count and the critical attribute
 * settings from the request properties into rs.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public class CapabilitiesReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() { return "capabilities"; }

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
        rs.setCapabilitiesRankedEntityParameters(CASOSParameterUtilities.getRankedEntityParameters(properties));
    }
}
