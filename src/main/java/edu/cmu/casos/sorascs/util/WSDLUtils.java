/*
 * Builds a service's WSDL URL by appending wsdl as a query parameter, using & when a query already
 * exists.
 */
package edu.cmu.casos.sorascs.util;

import java.net.MalformedURLException;
import java.net.URL;

public class WSDLUtils {
	public static URL getWsdlURL(String serviceUrl) throws MalformedURLException {
    	if (serviceUrl.contains("?")) {
    		serviceUrl += "&wsdl";
    	}
    	else {
    		serviceUrl+= "?wsdl";
    	}
    	return new URL(serviceUrl);
    }
}
