/*
 * Identifies the report as "tavi"; no request property is copied onto the style, since
 * fillInReportParemeters has no body.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

/** Contains methods to run a TAVI report. */
public class TAVIReportWrapper extends AbstractORAReportOperation {

	@Override
	public String getReportId() {
		return "tavi";
	}

	@Override
	protected void fillInReportParemeters( Properties p, ServiceReportStyle rs) throws SORASCSException {
		
	}

}
