/*
 * Deprecated typed client for ISimpleTransformation; the superclass constructor resolves or reuses
 * the service and port from the WSDL, and getPort returns a proxy bound to that port.
 */
package edu.cmu.casos.sorascs.services.client;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.ISimpleTransformation;

import java.net.URL;

@Deprecated
public class SimpleTextTransformClient extends SORASCSSvcClient<ISimpleTransformation> {

    public SimpleTextTransformClient(URL wsdlDocumentLocation, String svc) throws SORASCSException {
        super(wsdlDocumentLocation, svc);
    }

    @Override
    public ISimpleTransformation getPort() {
        return getService().getPort(getServicePort(), ISimpleTransformation.class);
    }
}
