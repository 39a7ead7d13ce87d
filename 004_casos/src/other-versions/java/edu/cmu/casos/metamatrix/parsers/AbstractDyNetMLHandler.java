/*
 * Base SAX handler for DynetML XML. It sends each start and end tag to an abstract hook for
 * subclasses to implement, and matches tag names case-insensitively, so some elements have two
 * accepted names (nodeset/nodeclass, graph/network, edge/link, document/source,
 * MetaMatrix/MetaNetwork). A cancel flag is checked at the start of every element, so parsing
 * stops at the next tag after cancel() is called. A GraphML root element is rejected with an
 * explanatory error.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

abstract class AbstractDyNetMLHandler extends DefaultHandler implements ErrorHandler {
	/**
	 * Set only by cancel() and never reset. Once set, every later startElement throws the shared
	 * cancel exception.
	 */
	private boolean cancelled = false;
	protected int metaMatrixCount = 0;
	protected String currentMetaMatrixName = "";
	/**
	 * Used only to build the GraphML error message, from the text after the last dot.
	 */
	protected String currentMetaMatrixFileName = "";

	public AbstractDyNetMLHandler(String fn) {
		setFilename(fn);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
	}

	public void setFilename(String fn) {
		currentMetaMatrixFileName = fn;
	}

	public abstract void startDocument() throws SAXException;

	public abstract void endDocument() throws SAXException;

	/**
	 * Uses localName, so the parser must be namespace-aware for these comparisons to see the
	 * element names. Elements with unknown names are ignored silently.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (isCancelled())
			throw GraphImporterXML.CANCEL_EXCEPTION;
		if (localName.equalsIgnoreCase("graphml")) {
			// Lets the subclass finish its document-level state before the exception ends the
			// parse. For a file named "net.xml" the message begins "This .xml file is in GraphML
			// format."
			endDocument();
			throw new SAXException("This " + currentMetaMatrixFileName.substring(currentMetaMatrixFileName.lastIndexOf('.'))
					+ " file is in GraphML format.\n" + "Please explicitly select the GraphML file type when loading this file.");
		} else if (localName.equalsIgnoreCase("DynamicNetwork")) {
			loadDynamicNetwork(attributes);
		} else if ((localName.equalsIgnoreCase("document")) || (localName.equalsIgnoreCase("source"))) {
			loadSource(attributes);
		} else if ((localName.equalsIgnoreCase("MetaMatrix")) || (localName.equalsIgnoreCase("MetaNetwork"))) {
			loadMetaMatrix(attributes);
		} else if (localName.equalsIgnoreCase("nodes")) {
			// Grouping element only; nothing to load
		} else if ((localName.equalsIgnoreCase("nodeset")) || (localName.equalsIgnoreCase("nodeclass"))) {
			// A duplicate nodeset is wrapped in a SAXException so it can pass through the parser's
			// callback signature. Its stack trace is printed first, which the duplicate-graph case
			// at the next branch does not do.
			try {
				loadNodeSet(attributes);
			} catch (DuplicateNodesetException e) {
				e.printStackTrace();
				throw new SAXException(e);
			}
		} else if (localName.equalsIgnoreCase("node")) {
			loadNode(attributes);
		} else if (localName.equalsIgnoreCase("networks")) {
			// Grouping element only; nothing to load
		} else if ((localName.equalsIgnoreCase("graph")) || (localName.equalsIgnoreCase("network"))) {
			try {
				loadGraph(attributes);
			} catch (DuplicateGraphException e) {
				throw new SAXException(e);
			}
		} else if ((localName.equalsIgnoreCase("edge")) || (localName.equalsIgnoreCase("link"))) {
			loadEdge(attributes);
		} else if (localName.equalsIgnoreCase("property")) {
			loadProperty(attributes);
		} else if (localName.equalsIgnoreCase("propertyIdentity")) {
			loadPropertyIdentity(attributes);
		} else if (localName.equalsIgnoreCase("measure")) {
			loadMeasure(attributes);
		} else if (localName.equalsIgnoreCase("input")) {
			loadInputAttributes(attributes);
		}
	}

	protected abstract void loadSource(Attributes attributes) throws SAXException;

	protected abstract void closeSource();

	/**
	 * Does not check the cancel flag. Only some elements have an end hook: nodes, networks,
	 * property, propertyIdentity and input have none, so subclasses must finish those inside their
	 * load hooks.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("DynamicNetwork")) {
			endDynamicNetwork();
		} else if ((localName.equalsIgnoreCase("MetaMatrix")) || (localName.equalsIgnoreCase("MetaNetwork"))) {
			endMetaMatrix();
		} else if (localName.equalsIgnoreCase("measure")) {
			endMeasure();
		} else if ((localName.equalsIgnoreCase("document")) || (localName.equalsIgnoreCase("source"))) {
			closeSource();
		} else if (localName.equalsIgnoreCase("node")) {
			endNode();
		} else if ((localName.equalsIgnoreCase("edge")) || (localName.equalsIgnoreCase("link"))) {
			endEdge();
		} else if ((localName.equalsIgnoreCase("nodeset")) || (localName.equalsIgnoreCase("nodeclass"))) {
			endNodeset();
		} else if ((localName.equalsIgnoreCase("graph")) || (localName.equalsIgnoreCase("network"))) {
			endGraph();
		}
	}

	protected abstract void endGraph();

	protected abstract void endNodeset();

	protected abstract void endEdge();

	protected abstract void endNode();

	protected abstract void endMeasure();

	protected abstract void endDynamicNetwork();

	protected abstract void endMetaMatrix();

	/**
	 * These load hooks are package-private, unlike the protected end hooks, so only subclasses in
	 * this package can implement them.
	 */
	abstract void loadPropertyIdentity(Attributes attributes) throws SAXException;

	abstract void loadProperty(Attributes attributes) throws SAXException;

	abstract void loadMeasure(Attributes attributes) throws SAXException;

	abstract void loadInputAttributes(Attributes attributes);

	abstract void loadDynamicNetwork(Attributes attributes);

	abstract void loadMetaMatrix(Attributes attributes);

	abstract void loadEdge(Attributes attributes) throws SAXException;

	abstract void loadGraph(Attributes attributes) throws DuplicateGraphException, SAXException;

	abstract void loadNode(Attributes attributes) throws SAXException;

	abstract void loadNodeSet(Attributes attributes) throws DuplicateNodesetException, SAXException;

	/**
	 * Returns "" for an absent attribute and the trimmed value otherwise. For example, id=" a1 "
	 * gives "a1". Callers therefore cannot tell a missing attribute from an empty one.
	 */
	protected String safeGetValue(Attributes attributes, String key) {
		String value = attributes.getValue(key);
		if (value == null)
			return "";
		return value.trim();
	}
}
