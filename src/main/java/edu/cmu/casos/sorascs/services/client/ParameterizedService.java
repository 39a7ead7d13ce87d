/*
 * Typed client for ISORASCSParameterizedSvc; construction loads or reuses the service and port
 * from the WSDL, and each getPort call asks the Service for a proxy.
 */
package edu.cmu.casos.sorascs.services.client;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.ISORASCSParameterizedSvc;

import java.net.URL;

public class ParameterizedService extends
		SORASCSSvcClient<ISORASCSParameterizedSvc> {

	public ParameterizedService(URL wsdlDocumentation, String svc)
			throws SORASCSException {
		super(wsdlDocumentation, svc);
	}

	@Override
	public ISORASCSParameterizedSvc getPort() {
		return getService().getPort(getServicePort(), ISORASCSParameterizedSvc.class);
	}

}
