package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

/**
 * Management report; the parsed ranked-entity parameters are not stored on rs.
 */
public class ManagementReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() { return "management"; }

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
        CASOSParameterUtilities.getRankedEntityParameters(properties);
    }
}
