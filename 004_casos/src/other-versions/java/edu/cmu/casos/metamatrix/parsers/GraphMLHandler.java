/*
 * Routes GraphML start and end tags to abstract load and end hooks that a subclass implements to
 * build its model. Tag names are matched case-insensitively. Hyperedge, port and unknown tags are
 * ignored, and every text chunk goes to loadCharacterData. A duplicate graph aborts the parse,
 * while a duplicate nodeset is only printed. Shared helpers read attributes without returning
 * null.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

abstract class GraphMLHandler extends DefaultHandler implements ErrorHandler
{
	protected final GraphImporterGraphML graphMLHandler;
	protected String currentOrganizationFileName = "";

	public GraphMLHandler(GraphImporterGraphML gmlir, String filename)
	{
		graphMLHandler = gmlir;
		currentOrganizationFileName = filename;
	}

	abstract public void startDocument() throws SAXException;

	abstract public void endDocument() throws SAXException;

	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs)
			throws SAXException
	{
		if (qName.equalsIgnoreCase("graphml"))
		{
			loadMetaMatrix(attrs);
		}
		else if (qName.equalsIgnoreCase("graph"))
		{
			try
			{
				loadGraph(attrs);
			}
			catch (DuplicateGraphException e)
			{
				// Wrapping the checked exception in SAXException ends the whole parse, and it
				// reaches the caller like any other SAX error.
				throw new SAXException(e);
			}
			catch (DuplicateNodesetException e)
			{
				// catch it as 'handled' for now
				e.printStackTrace();
			}
		}
		else if (qName.equalsIgnoreCase("node"))
		{
			loadNode(attrs);
		}
		else if (qName.equalsIgnoreCase("edge"))
		{
			loadEdge(attrs);
		}
		else if (qName.equalsIgnoreCase("key"))
		{
			loadAttributeKey(attrs);
		}
		else if (qName.equalsIgnoreCase("data"))
		{
			retrieveAttributeKey(attrs);
		}
		else if (qName.equalsIgnoreCase("hyperedge") || qName.equalsIgnoreCase("port"))
		{
			// not handled
		}

		graphMLHandler.buffer.reset();
	}

	public void endElement(String namespaceURI, String sName, String qName) throws SAXException
	{
		if (qName.equalsIgnoreCase("graphml"))
		{
			endMetaMatrix();
		}
		else if (qName.equalsIgnoreCase("graph"))
		{
			endGraph();
		}
		else if (qName.equalsIgnoreCase("node"))
		{
			endNode();
		}
		else if (qName.equalsIgnoreCase("edge"))
		{
			endEdge();
		}
		else if (qName.equalsIgnoreCase("key"))
		{
			endAttributeKey();
		}
		else if (qName.equalsIgnoreCase("data"))
		{
			// Both key and data elements end through endAttributeKey, so the active attribute key
			// is cleared after each one closes.
			endAttributeKey();
		}
		else if (qName.equalsIgnoreCase("hyperedge") || qName.equalsIgnoreCase("port"))
		{
			// not handled
		}
	}

	public void characters(char chars[], int startIndex, int length)
	{
		// SAX may deliver one text node as several chunks, and each chunk reaches
		// loadCharacterData as its own call.
		String charString = new String(chars, startIndex, length);
		loadCharacterData(charString);
	}
	
	abstract void loadCharacterData(String attrs);

	protected abstract void endGraph();

	protected abstract void endNodeset();

	protected abstract void endEdge();

	protected abstract void endNode();

	protected abstract void endAttributeKey();

	protected abstract void endMetaMatrix();

	abstract void loadMetaMatrix(Attributes atts);

	abstract void loadEdge(Attributes atts);

	abstract void loadGraph(Attributes atts) throws DuplicateGraphException, DuplicateNodesetException;

	abstract void loadNode(Attributes atts);

	abstract void loadAttributeKey(Attributes attrs);

	abstract void retrieveAttributeKey(Attributes atts);

	String safeGetValue(Attributes attrs, String key)
	{

		// A missing attribute comes back as an empty string, so callers can test length or call
		// string methods without a null check.
		String result = attrs.getValue(key);

		if (result == null)
		{
			result = "";
		}

		return result;
	}

	boolean safeGetValue(Attributes attrs, String namespace, String key)
	{

		// Reports only whether the attribute named by key is present, that is, whether getValue
		// returned non-null.
		String result = attrs.getValue(key);
		boolean boolResult = false;

		if (result != null)
		{
			boolResult = true;
		}

		return boolResult;
	}
}
