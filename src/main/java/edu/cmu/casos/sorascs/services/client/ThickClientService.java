/*
 * Typed client for ThickClientLauncher; construction finds or reuses the WSDL service and port,
 * and getPort returns a proxy for that port.
 */
package edu.cmu.casos.sorascs.services.client;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.ThickClientLauncher;

import java.net.URL;

public class ThickClientService extends SORASCSSvcClient<ThickClientLauncher> {

	public ThickClientService(URL wsdlDocumentLocation, String svc)
			throws SORASCSException {
		super(wsdlDocumentLocation, svc);
	}

	@Override
	public ThickClientLauncher getPort() {
		return getService().getPort(getServicePort(), ThickClientLauncher.class);
	}

}
