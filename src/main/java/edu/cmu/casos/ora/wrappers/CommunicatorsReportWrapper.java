/*
 * Binds the report id "communicators" to the shared report operation; it adds no parameters from
 * the request.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public class CommunicatorsReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() { return "communicators"; }

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
    }

}
