/*
 * Package-private holder grouping a soapIsDone value, a client ID and a service URL, set by its
 * constructor.
 */
package edu.cmu.casos.sorascs.events;

class ServiceToCheck
{
    String soapIsDone;
    String clientId;
    String serviceUrl;
    
    public ServiceToCheck(String soapIsDone, String clientId, String serviceUrl)
    {
        this.soapIsDone = soapIsDone;
        this.clientId = clientId;
        this.serviceUrl = serviceUrl;
    }
    
}
