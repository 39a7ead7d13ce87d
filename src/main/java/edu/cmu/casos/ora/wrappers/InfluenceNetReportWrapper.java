/*
 * Binds the report id "influenceNetwork" to the shared report operation; no request properties are
 * read here.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public class InfluenceNetReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() { return "influenceNetwork"; }

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
    }

}
