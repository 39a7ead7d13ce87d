/*
 * Wraps the registry web service: the base class is given the WSDL location and service name, and
 * getPort turns them into a callable RegistryService proxy.
 */
package edu.cmu.casos.sorascs.registry.client;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.registry.service.RegistryService;
import edu.cmu.casos.sorascs.services.client.SORASCSSvcClient;

import java.net.URL;

/**
 * Client for the registry web service.
 *
 */
public class RegistryServiceClient extends SORASCSSvcClient<RegistryService> {

    public RegistryServiceClient(URL wsdlDocumentLocation, String svc) throws SORASCSException {
        super(wsdlDocumentLocation, svc);
    }

    @Override
    public RegistryService getPort() {
        // Each call asks the service object built by the base class for a new typed port.
        return this.getService().getPort(this.getServicePort(), RegistryService.class);
    }

}
