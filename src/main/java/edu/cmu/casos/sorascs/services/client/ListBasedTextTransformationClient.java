/*
 * Deprecated typed client for IListBasedTransformation: the superclass constructor locates or
 * reuses the service and port from the WSDL, and getPort returns a proxy for that port.
 */
package edu.cmu.casos.sorascs.services.client;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.IListBasedTransformation;

import java.net.URL;

@Deprecated
public class ListBasedTextTransformationClient extends SORASCSSvcClient<IListBasedTransformation>{

	public ListBasedTextTransformationClient(URL wsdlDocumentLocation, String svc)
			throws SORASCSException {
		super(wsdlDocumentLocation, svc);
	}

	@Override
	public IListBasedTransformation getPort() {
		return getService().getPort(getServicePort(), IListBasedTransformation.class);
	}

}
