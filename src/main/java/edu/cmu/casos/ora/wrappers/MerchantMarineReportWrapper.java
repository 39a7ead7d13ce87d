/*
 * Binds the report id "merchantMarineVessel" to the shared report operation; no request properties
 * are read here.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public class MerchantMarineReportWrapper extends AbstractORAReportOperation {

    @Override
    public String getReportId() { return "merchantMarineVessel"; }

    @Override
    protected void fillInReportParemeters(Properties properties, ServiceReportStyle rs) throws SORASCSException {
    }

}
