/*
 * Names the "statisticalDistribution" report and leaves fillInReportParemeters empty, so no value
 * from the request's Properties is placed on the style.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

/**
 * @brief  Report wrapper for the statistical distribution report
 */	
public class StatisticalDistributionReportWrapper extends AbstractORAReportOperation{
	
	@Override
	public String getReportId() {
		return "statisticalDistribution";
	} 
	
	@Override
	protected void fillInReportParemeters( Properties p, ServiceReportStyle rs) throws SORASCSException {
	
	}

	}
