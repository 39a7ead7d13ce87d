/*
 * Static helpers that create, parse, query and serialise DOM documents with the default JAXP
 * factories. Parsing from a string and every write print their failures and swallow them, while
 * loadXml and getNodeXpath throw to the caller.
 */
package edu.cmu.casos.sorascs.util;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers for the service settings and parameter files.
 */
public class XMLUtilities {

    private static DocumentBuilder newBuilder() throws ParserConfigurationException {
        // A new factory and builder are made on each call, so no builder is shared between
        // callers. The default factory is not namespace-aware.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    public static Document createDom() {
        try {
            return newBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            // Wrapped in an unchecked exception, so callers of createDom declare no checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Parses XML text; null when it is no well-formed XML.
     */
    public static Document strToDom(String xml) {
        try {
            // A null xml makes the StringReader constructor throw. That is caught by the handler
            // below and also gives null.
            return newBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Document loadXml(String fileName) throws ParserConfigurationException, SAXException, IOException {
        return newBuilder().parse(new File(fileName));
    }

    public static String domToStr(Document document) {
        StringWriter out = new StringWriter();
        // write only prints transform errors, so on failure this returns whatever was written
        // before the error, possibly an empty string.
        write(document, new StreamResult(out));
        return out.toString();
    }

    public static void domToXml(Document document, String fileName) {
        // Any failure, such as a path that cannot be written, is printed inside write and never
        // reaches the caller.
        write(document, new StreamResult(new File(fileName)));
    }

    private static void write(Document document, Result result) {
        try {
            // The identity transformer copies the tree unchanged with default output settings, and
            // no indenting is set here.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(document), result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static NodeList getNodeXpath(Document document, String expression) throws XPathExpressionException {
        // No NamespaceContext is installed on this XPath, so the expression should use unprefixed
        // names. NODESET is what makes the NodeList cast hold.
        return (NodeList) XPathFactory.newInstance().newXPath().evaluate(expression, document, XPathConstants.NODESET);
    }
}
