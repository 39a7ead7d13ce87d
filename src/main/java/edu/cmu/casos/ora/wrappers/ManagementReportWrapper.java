/*
 * Sets up the management report: its only setting is the ranked-entity parameters that
 * CASOSParameterUtilities builds from numberOfRankedEntities, criticalAttribute and
 * criticalAttributeValue.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

/**
 * Management report; the ranked-entity parameters come from the request.
 */
public class ManagementReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() { return "management"; }

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
        rs.setManagementRankedEntityParameters(CASOSParameterUtilities.getRankedEntityParameters(properties));
    }
}
