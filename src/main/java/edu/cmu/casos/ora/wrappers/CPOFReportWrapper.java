/*
 * Binds the report id "cpof" to the shared report operation; it reads no request properties of its
 * own.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public class CPOFReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() { return "cpof"; }

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
    }
}
