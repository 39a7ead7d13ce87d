/*
 * Finds a usable SAX XMLReader by asking XMLReaderFactory for a fixed list of implementation class
 * names in turn. The static XMLParserName records each name as it is tried. After a successful
 * call it holds the name that worked, which GetPreferredXMLReaderName reports. It holds "" before
 * any call and "none" once every name has failed, and every call rewrites this one shared field.
 */
package edu.cmu.casos.metamatrix.parsers;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class GetPreferredSaxXMLReader {

    private static String XMLParserName = "";

    /**
     * The private constructor leaves only the static methods for use.
     */
    private GetPreferredSaxXMLReader() {
    }

    // Tries the known SAX parser classes in order and returns the first one that can be created
    public static XMLReader GetPreferredXMLReader() {
        try {
            XMLParserName = "javax.xml.parsers.SAXParser";
            // A missing or unloadable class shows up as a SAXException, and the method then moves
            // on to the next name.
            return XMLReaderFactory.createXMLReader(XMLParserName);
        } catch (SAXException ignored) {
        }

        try {
            XMLParserName = "org.apache.xerces.parsers.SAXParser";
            return XMLReaderFactory.createXMLReader(XMLParserName);
        } catch (SAXException ignored) {
        }

        try {
            XMLParserName = "org.apache.crimson.parser.XMLReaderImpl";
            return XMLReaderFactory.createXMLReader(XMLParserName);
        } catch (SAXException ignored) {
        }
        try {
            XMLParserName = "gnu.xml.aelfred2.XmlReader";
            return XMLReaderFactory.createXMLReader(XMLParserName);
        } catch (SAXException ignored) {
        }
        try {
            XMLParserName = "com.bluecast.xml.Piccolo";
            return XMLReaderFactory.createXMLReader(XMLParserName);
        } catch (SAXException ignored) {
        }

        try {
            // Oracle specific
            XMLParserName = "oracle.xml.parser.v2.SAXParser";
            return XMLReaderFactory.createXMLReader(XMLParserName);
        } catch (SAXException ignored) {
        }
        try {
            XMLParserName = "default";
            return XMLReaderFactory.createXMLReader(XMLParserName);
        } catch (SAXException ignored) {
        }

        try {
            // Home brewed
            XMLParserName = "edu.cmu.casos.db.SAXParser";
            return XMLReaderFactory.createXMLReader(XMLParserName);
        } catch (SAXException ignored) {
        }
        XMLParserName = "none";

        // When no name works, an Error is thrown, so callers that catch only Exception do not
        // catch it.
        throw new NoClassDefFoundError("No SAX parser is available");
    }

    public static String GetPreferredXMLReaderName() {
        return XMLParserName;
    }

}
