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
    	URL wsdl = new URL(serviceUrl);
    	return wsdl;
    }
}
