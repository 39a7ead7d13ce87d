/*
 * Binds the report id "subGroup" to the shared report operation; it adds no parameters from the
 * request.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public class LocateSubGroupsReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() { return "subGroup"; }

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
    }
}
