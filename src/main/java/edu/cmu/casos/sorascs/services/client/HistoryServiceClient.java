/*
 * Binds the shared WSDL-loading client base to the HistoryService interface, so getPort returns a
 * proxy for the port the superclass constructor resolved or reused.
 */
package edu.cmu.casos.sorascs.services.client;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.history.HistoryService;

import java.net.URL;

public class HistoryServiceClient extends SORASCSSvcClient<HistoryService>{

	public HistoryServiceClient(URL wsdlDocumentLocation, String svc)
			throws SORASCSException {
		super(wsdlDocumentLocation, svc);
	}

	
	@Override
	public HistoryService getPort() {
		return getService().getPort(getServicePort(), HistoryService.class);
	}
}
