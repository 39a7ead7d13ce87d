/*
 * Serves the "communicationAssessment" report by building ranked-entity parameters from the
 * request properties and storing them on rs for communication assessment.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public class CommunicationsNetworkAssessmentReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() { return "communicationAssessment";}

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
        rs.setCommunicationAssessmentRankedEntityParameters(CASOSParameterUtilities.getRankedEntityParameters(properties));
    }

}
