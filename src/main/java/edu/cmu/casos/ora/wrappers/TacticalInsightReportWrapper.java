/*
 * Identifies the report as "tacticalInsight"; fillInReportParemeters is empty, so no request
 * property reaches the style through this class.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

/**
 * @brief       Tactical Insight Report Wrapper
 */

public class TacticalInsightReportWrapper extends AbstractORAReportOperation {
    
    @Override
    public String getReportId() {
        return "tacticalInsight";
    }
    
    @Override
    protected void fillInReportParemeters(Properties p,ServiceReportStyle rs) throws SORASCSException {
		
	}

}
