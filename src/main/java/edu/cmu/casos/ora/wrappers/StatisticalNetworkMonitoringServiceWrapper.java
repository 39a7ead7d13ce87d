/*
 * Supplies the "statisticalNetworkMonitoring" report id and sets no style values, because
 * fillInReportParemeters reads nothing from the request.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public class StatisticalNetworkMonitoringServiceWrapper extends AbstractORAReportOperation{
	
    @Override
    public String getReportId() {
		return "statisticalNetworkMonitoring";
	}
	
	@Override
	protected void fillInReportParemeters( Properties p, ServiceReportStyle rs) throws SORASCSException {
		
	}

	}
