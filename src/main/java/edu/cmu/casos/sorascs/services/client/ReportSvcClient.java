/*
 * Deprecated typed client that exposes the IReport port of the service named by svc, found in or
 * cached from the WSDL by the superclass.
 */
package edu.cmu.casos.sorascs.services.client;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.reports.IReport;

import java.net.URL;

@Deprecated
public class ReportSvcClient extends SORASCSSvcClient<IReport> {

	public ReportSvcClient(URL wsdlDocumentLocation, String svc)
			throws SORASCSException {
		super(wsdlDocumentLocation, svc);
	}

	@Override
	public IReport getPort() {
		return getService().getPort(getServicePort(), IReport.class);
	}

}
