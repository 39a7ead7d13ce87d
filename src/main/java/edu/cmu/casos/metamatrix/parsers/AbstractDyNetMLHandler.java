package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An abstract SAX handler for DyNetML files. It dispatches the start and end of each
 * known element to the load and end methods that subclasses implement.
 *
 */
abstract class AbstractDyNetMLHandler extends DefaultHandler implements ErrorHandler {
	
	/**
	 * Empty string
	 */
	protected static final String EMPTY_STRING = "";
	
	private boolean cancelled = false;
	
	/**
	 * Number of meta-matrix items parsed and created.
	 */
	protected int metaMatrixCount = 0;
	
	/**
	 * Name of the current meta-matrix being parsed
	 */
	protected String currentMetaMatrixName = EMPTY_STRING;
	
	/**
	 * Name of the current meta-matrix file (xml) being parsed
	 */
	protected String currentMetaMatrixFileName = EMPTY_STRING;
	
	/**
	 * Create a parser for the given filename.
	 * @param filename - name of file to create parser with
	 */
	public AbstractDyNetMLHandler(String filename) {
		super();
		
		setFilename(filename);
	}
	
	/**
	 * Query whether this was cancelled.
	 * @return True if cancelled. False, otherwise.
	 */
	public boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 * Cancel the import. Subclasses should implement by checking the cancelled flag in their processing. If cancelled then the parsing user should
	 * cancel and throw away any partial processing that has occurred up to "now".
	 */
	public void cancel() {
		this.cancelled = true;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	public abstract void startDocument() throws SAXException;
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	public abstract void endDocument() throws SAXException;

	

	
	/**
	 * Set the filename of the filename being parsed.
	 * @param filename - the filename (xml filename) being parsed.
	 */
	public void setFilename(String filename) {
		this.currentMetaMatrixFileName = filename;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(java.lang.String uri, java.lang.String localName, java.lang.String qName, Attributes attributes)throws org.xml.sax.SAXException {
		
		// Check to see if we have been cancelled
		if (isCancelled()) {
			// A shared exception instance is thrown, so cancellation takes effect at the next
			// element start and parsing stops there.
			throw GraphImporterXML.CANCEL_EXCEPTION;
		}

		// A GraphML root is rejected before any loading happens. endDocument is called first so
		// the subclass can finish its document handling before the error is raised.
		if (localName.equalsIgnoreCase("graphml")){
			endDocument();
			// The message quotes the file extension with substring from the last '.'. A file name
			// with no dot gives -1 here, and substring throws StringIndexOutOfBoundsException.
			throw new SAXException("This " + currentMetaMatrixFileName.substring(currentMetaMatrixFileName.lastIndexOf('.')) + " file is in GraphML format.\nPlease explicitly select the GraphML file type when loading this file.");
		} else if (localName.equalsIgnoreCase("DynamicNetwork")) {
			loadDynamicNetwork(attributes);
		} else if (localName.equalsIgnoreCase("document") || localName.equalsIgnoreCase("source")) {
			loadSource(attributes);
		} else if (localName.equalsIgnoreCase("MetaMatrix") || localName.equalsIgnoreCase("MetaNetwork")) {
			loadMetaMatrix(attributes);
		} else if (localName.equalsIgnoreCase("nodes")) {
			// Container of the node classes; nothing to load
		} else if (localName.equalsIgnoreCase("nodeset") || localName.equalsIgnoreCase("nodeclass")) {
			try {
				loadNodeSet(attributes);
			} catch (DuplicateNodesetException e) {
				// The duplicate node class error is logged and then wrapped, so the SAX parse
				// aborts.
				e.printStackTrace();
				throw new SAXException(e);
			}
		} else if (localName.equalsIgnoreCase("node")) {
			loadNode(attributes);
		} else if (localName.equalsIgnoreCase("networks")) {
			// Container of the networks; nothing to load
		} else if (localName.equalsIgnoreCase("graph") || localName.equalsIgnoreCase("network")) {
			try {
				loadGraph(attributes);
			} catch (DuplicateGraphException e) {
				// A duplicate network aborts the parse like a duplicate node class, but nothing is
				// logged.
				throw new SAXException(e);
			}
		} else if (localName.equalsIgnoreCase("edge") || localName.equalsIgnoreCase("link")) {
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
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName)throws org.xml.sax.SAXException {
		
		// If the item is closed by name of a known type then end its processing
		if (localName.equalsIgnoreCase("DynamicNetwork")) {
			endDynamicNetwork();
		} else if (localName.equalsIgnoreCase("MetaMatrix") || localName.equalsIgnoreCase("MetaNetwork")) {
			endMetaMatrix();
		} else if (localName.equalsIgnoreCase("measure")){
			endMeasure();
		} else if (localName.equalsIgnoreCase("document") || localName.equalsIgnoreCase("source")) {
			closeSource();
		} else if (localName.equalsIgnoreCase("node")) {
			endNode();
		} else if (localName.equalsIgnoreCase("edge") || localName.equalsIgnoreCase("link")) {
			endEdge();
		} else if (localName.equalsIgnoreCase("nodeset") || localName.equalsIgnoreCase("nodeclass")) {
			endNodeset();
		} else if (localName.equalsIgnoreCase("graph") ||  localName.equalsIgnoreCase("network")) {
			endGraph();
		}
	}

	/**
	 * End the processing of a graph.
	 */
	protected abstract void endGraph();
	
	/**
	 * End the processing of a node set.
	 */
	protected abstract void endNodeset();
	
	/**
	 * End the processing of a graph edge.
	 */
	protected abstract void endEdge();
	
	/**
	 * End the processing of a graph node.
	 */
	protected abstract void endNode();
	
	/**
	 * End the processing of a measure.
	 */
	protected abstract void endMeasure();
	
	/**
	 * End the processing of a DynamicNetwork.
	 */
	protected abstract void endDynamicNetwork();
	
	/**
	 * End the processing of a meta-matrix.
	 */
	protected abstract void endMetaMatrix();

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
	 * Safe get of a string. This function safeguards from nulls and always returns a string.
	 * @param attributes
	 * @param key
	 * @return the value, or empty string.
	 */
	protected String safeGetValue(Attributes attributes, String key) {
		
		// Missing attributes come back as the empty string and present ones are trimmed, so
		// callers cannot tell an absent attribute from a blank one.
		String value = attributes.getValue(key);
		if (value == null) {
			return EMPTY_STRING;
		} else {
			return value.trim();
		}
	}
	
}
