/*
 * Identifies the report as "trails"; its parameter step reads nothing from the request's
 * Properties and sets nothing on the style.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

/**
 * Report wrapper for the trails report
 */

public class TrailsReportWrapper extends AbstractORAReportOperation{
    
    @Override
    public String getReportId() {
		return "trails";
	}  
    
    @Override
    protected void fillInReportParemeters(Properties p, ServiceReportStyle rs) throws SORASCSException {  
    	
  
    }
	
}
