/*
 * Wraps the XML reader of a namespace-aware parser made by the platform's default
 * SAXParserFactory; as an XMLFilterImpl with no overrides, it passes events and settings through
 * to that reader.
 */
package edu.cmu.casos.db;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * The SAX parser GetPreferredSaxXMLReader tries last: the platform's own namespace-aware parser.
 */
public class SAXParser extends XMLFilterImpl {

	public SAXParser() throws ParserConfigurationException, SAXException {
		super(newFactory().newSAXParser().getXMLReader());
	}

	private static SAXParserFactory newFactory() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory;
	}
}
