/*
 * Builds one in-memory DOM document and writes it to the file named at construction. Callers refer
 * to elements by integer ids, which are indexes into a list of every element created, in order of
 * creation. addRoot has to come first. Each later element or attribute names its target by such an
 * id, and nothing reaches disk until writeFile.
 */
package edu.cmu.casos.textToNetworkWizard;

import edu.cmu.casos.textToNetworkWizard.gui.T2NUnableToAddElementException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds an XML file element by element; each element is named by the number its add method
 * returns.
 */
public class T2NXMLFileCreator {

    private final String filename;
    private final Document document;
    /**
     * An element's id is its index here. Entries are only ever appended, so ids stay valid for the
     * life of the creator.
     */
    private final List<Element> elements = new ArrayList<Element>();

    public T2NXMLFileCreator(String filename) throws ParserConfigurationException {
        this.filename = filename;
        this.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    public Integer addRoot(String name) {
        Element root = document.createElement(name);
        // A document holds a single root, so a second addRoot call makes appendChild throw a
        // DOMException.
        document.appendChild(root);
        elements.add(root);
        // The callers shown here call addRoot first, so the root gets id 0.
        return elements.size() - 1;
    }

    public Integer addElement(Integer parent, String name) throws T2NUnableToAddElementException {
        // Checking the id against the list raises the checked exception, not an index error, for
        // an unknown parent.
        if (parent == null || parent < 0 || parent >= elements.size()) {
            throw new T2NUnableToAddElementException("No parent element for " + name);
        }
        Element element = document.createElement(name);
        elements.get(parent).appendChild(element);
        elements.add(element);
        // After addRoot (id 0) and one child (id 1), the next element added gets id 2.
        return elements.size() - 1;
    }

    public Integer addTextElement(Integer parent, String name, String text) throws T2NUnableToAddElementException {
        Integer id = addElement(parent, name);
        // setTextContent replaces any existing content. A null text leaves the element empty.
        elements.get(id).setTextContent(text);
        return id;
    }

    public void addAttribute(Integer element, String name, String value) throws T2NUnableToAddElementException {
        if (element == null || element < 0 || element >= elements.size()) {
            throw new T2NUnableToAddElementException("No element for attribute " + name);
        }
        // Setting the same attribute name again overwrites the earlier value.
        elements.get(element).setAttribute(name, value);
    }

    public boolean writeFile() {
        try {
            File file = new File(filename);
            // Parent folders are created first so a new path can be written. If that fails, the
            // transform below fails and false is returned.
            if (file.getAbsoluteFile().getParentFile() != null) {
                file.getAbsoluteFile().getParentFile().mkdirs();
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Indented UTF-8 output, unlike the default transform used by XMLUtilities.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(file));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
