/*
 * Binds the report id "localPatterns" to the shared report operation; it adds no parameters from
 * the request.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public class LocalPatternsReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() { return "localPatterns"; }

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
    }

}
