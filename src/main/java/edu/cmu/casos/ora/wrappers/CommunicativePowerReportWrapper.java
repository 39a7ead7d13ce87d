/*
 * Binds the report id "communicativePower" to the shared report operation; no request properties
 * are read here.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public class CommunicativePowerReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() { return "communicativePower"; }

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
    }

}
