/*
 * Base for typed web-service clients: the constructor fetches a WSDL, picks the first wsdl:service
 * whose name starts with svc and the first wsdl:port inside it, and creates a JAX-WS Service for
 * them. The Service, port QName and parsed WSDL are kept in static maps keyed by WSDL URL and
 * shared by every subclass, so a later client for the same URL and a matching name skips the fetch
 * and parse. Subclasses implement getPort with getService and getServicePort.
 * getParametersForMethod reads only the cached WSDL, so it returns null until a constructor has
 * loaded that URL.
 */
package edu.cmu.casos.sorascs.services.client;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.DocumentNamespaceContext;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.Service;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class SORASCSSvcClient<T> {

    private QName m_servicePort;
    private final Service m_service;
    /**
     * Each map holds one entry per WSDL URL; loading the same URL again for a non-matching svc
     * overwrites all three entries.
     */
    static Map<URL, Service> svcMap = new HashMap<URL, Service>();
    static Map<URL, QName> svcPortMap = new HashMap<URL, QName>();
    static Map<URL, Document> svcWsdlMap = new HashMap<URL, Document>();

    public SORASCSSvcClient(URL wsdlDocumentLocation, String svc) throws
            SORASCSException {

        // Cache is keyed by URL only, so a cached service is reused only when its name matches svc.
        Service service = svcMap.get(wsdlDocumentLocation);

        // Prefix match, e.g. a cached service named "IDataManagerService" is reused for svc
        // "IDataManager", while svc "Report" triggers a fresh fetch and parse.
        if (service != null && service.getServiceName().getLocalPart().startsWith(svc)) {
            m_service = service;
            m_servicePort = svcPortMap.get(wsdlDocumentLocation);
        } else {
            try {

                InputStream in = wsdlDocumentLocation.openStream();

                DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();

                domFactory.setNamespaceAware(true); // never forget this!

                // do not resolve external entities of the fetched WSDL
                domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                domFactory.setExpandEntityReferences(false);

                DocumentBuilder builder = domFactory.newDocumentBuilder();

                Document document = builder.parse(in);

                String tns = document.getDocumentElement().getAttribute("targetNamespace");

                NamespaceContext nsc = new DocumentNamespaceContext(document);

                String xPath = "/wsdl:definitions/wsdl:service";

                XPathFactory factory = XPathFactory.newInstance();
                XPath xpath = factory.newXPath();

                xpath.setNamespaceContext(nsc);

                XPathExpression expr = xpath.compile(xPath);

                NodeList result = (NodeList) expr.evaluate(document, XPathConstants.NODESET);

                String svcName = null;
                String svcPort = null;

                // The loop stops at the first service whose name begins with svc; if none matches,
                // both names stay null and the QName constructor below throws
                // IllegalArgumentException, which the catch wraps.
                for (int i = 0; i < result.getLength() && svcPort == null; i++) {

                    Element svcXML = (Element) result.item(i);
                    String name = svcXML.getAttribute("name");
                    if (name.startsWith(svc)) {

                        svcName = name;
                        // getElementsByTagName matches the literal qualified name, so only ports
                        // written with the wsdl prefix are found; the first one is used.
                        NodeList ports = svcXML.getElementsByTagName("wsdl:port");

                        svcPort = ((Element) ports.item(0)).getAttribute("name");
                    }
                }

                QName serviceName = new QName(tns, svcName);

                m_service = Service.create(wsdlDocumentLocation, new QName(tns, svcName));
                m_servicePort = new QName(tns, svcPort);

                // The maps are filled only after Service.create succeeds, so a failed load leaves
                // the cache unchanged.
                svcMap.put(wsdlDocumentLocation, m_service);
                svcPortMap.put(wsdlDocumentLocation, m_servicePort);
		svcWsdlMap.put(wsdlDocumentLocation, document);
            } catch (Exception e) {
                // Parse, XPath, I/O and service-creation failures all surface as SORASCSException
                // with the original as cause.
                throw new SORASCSException(e.getMessage(), e);
            }
        }
    }

	/**
	 * Finds the wsdl:message named method, takes the element attribute of its first wsdl:part,
	 * strips the prefix, and returns the child element of the matching xsd:complexType found from
	 * its end; returns null when the WSDL is not cached or any lookup finds nothing.
	 */
	public Element getParametersForMethod(URL wsdl, final String method) {
		try {
			Document document = svcWsdlMap.get(wsdl);
			if (null==document) return null;
			NamespaceContext nsc = new DocumentNamespaceContext(document);

			String xPath="/wsdl:definitions/wsdl:message[@name=$name]";

			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();

			xpath.setNamespaceContext(nsc);
			// the method name is passed as a variable, not as part of the expression
			xpath.setXPathVariableResolver(new XPathVariableResolver() {
				// Every variable resolves to method, which works because the expression uses only
				// $name.
				public Object resolveVariable(QName variableName) {
					return method;
				}
			});

			XPathExpression expr = xpath.compile(xPath);

			NodeList result = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
			if (result.getLength()==0) return null;
                    
			String svcName = null;
			String svcType = null;
			Element methodXML=(Element)result.item(0);

			result=methodXML.getElementsByTagName("wsdl:part");
			if (result.getLength()==0) return null;
                    
			String typeName=((Element)result.item(0)).getAttribute("element");
			// Removes exactly the first four characters whatever the prefix is, e.g. "tns:run"
			// becomes "run".
			typeName=typeName.substring("tns:".length());
			final String complexTypeName = typeName;

			xPath="/wsdl:definitions/wsdl:types/xsd:schema/xsd:complexType[@name=$name]";
			xpath.setXPathVariableResolver(new XPathVariableResolver() {
				public Object resolveVariable(QName variableName) {
					return complexTypeName;
				}
			});

			expr=xpath.compile(xPath);
			result=(NodeList)expr.evaluate(document, XPathConstants.NODESET);
			if (result.getLength()==0) return null;
			Element ctXML=(Element)result.item(0);
			// Relies on whitespace text after the last child element: the last child is that text
			// node, so its previous sibling is taken as the sequence element.
			Node sequence = ctXML.getLastChild().getPreviousSibling();
			return ((Element)sequence);
		} catch (XPathExpressionException e) {
			// Only XPath errors are caught here; they are printed and reported as null, the same
			// as a missing match.
			e.printStackTrace();
			return null;
		}
	}

	protected QName getServicePort()
    {
        return m_servicePort;
    }

    protected Service getService()
    {
        return m_service;
    }
	
    /**
     * Subclasses return a proxy of T, typically getService().getPort(getServicePort(), T.class).
     */
    public abstract T getPort();
}
