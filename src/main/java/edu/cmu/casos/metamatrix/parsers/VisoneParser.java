/*
 * Converts a GraphML file into a MetaMatrix written to another file, all inside the constructor.
 * SAX events drive VHandler, which builds the matrix in the outer fields and writes it in
 * endDocument. Each graph element becomes an "agent" nodeset and each node element a node. Edges
 * are buffered and turned into links of a self-to-self graph at the graph's end tag, once every
 * node exists. Data elements are named through the key declarations and stored as properties on
 * the open node or edge, or on the nodeset when neither is open. The fields elem, property and
 * innerData track the element currently being filled.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.PropertyContainer;
import edu.cmu.casos.metamatrix.PropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLStreamException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class VisoneParser {

	private MetaMatrix	mm;
	/**
	 * Nodeset of the graph being parsed; null once its end tag is handled.
	 */
	private Nodeset		nodes;
	/**
	 * Edges of the current graph, held until the graph closes.
	 */
	private List<IPropertyContainer> edges = new ArrayList<IPropertyContainer>();
	/**
	 * Node or edge receiving data; set to nodes briefly for graph-level data and reset to null
	 * afterwards.
	 */
	private IPropertyContainer		elem;
	/**
	 * Dotted path of the current data key plus any nested element names, for example
	 * "graphics.y:Shape".
	 */
	private String					property     = new String("");
	private String					innerData    = new String("");
	private SAXParser				parser;
	private File					outfile;
	/**
	 * Maps each key id to its display name, which data elements look up by their key attribute.
	 */
	private HashMap<String, String> keys = new HashMap<String, String>();
	
	/**
	 * Parses the input file and writes the resulting MetaMatrix
	 * @param input The input file to read
	 * @param output The place to store the MetaMatrix file
	 * @throws Exception
	 */
	public VisoneParser( File input, File output ) throws Exception {
		
		outfile = output;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Turns off external entity and external DTD loading for the parser.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser  = factory.newSAXParser();

		// Parsing and the file write both happen during this call, so exceptions from either reach
		// the constructor's caller.
		parser.parse(input.toString(), new VHandler() );
	}
	
	public static void main( String[] argv ) {

		File input  = new File( "d:/data/visone.graphml" );
		File output = new File( "d:/data/visone.xml" );
		
		if( !input.exists() ) {
			System.out.println( "Invalid input file!" );
			System.exit(1);
		}
		
		try {
			new VisoneParser( input, output );
		} catch( Exception e ) {
			e.printStackTrace();
		}

	}
	
	private class VHandler extends DefaultHandler {

		public void startDocument() {
			mm = new MetaMatrix();
		}
		
		public void endDocument() throws SAXException {
			try {
				mm.writeToFile(outfile);
			} catch (IOException | XMLStreamException e) {
				throw new SAXException(e);
			}
		}
		
		public void startElement( String uri, String name, String qName, Attributes atts )
			throws SAXException {

			if( qName.equals("key") ) {
				
				String val = atts.getValue("attr.name");
				// The name falls back from attr.name to yfiles.type to visone.type, then to the id
				// itself.
				if( val == null ) val = atts.getValue("yfiles.type");
				if( val == null ) val = atts.getValue("visone.type");
				if( val == null ) val = atts.getValue("id");
				
				keys.put(atts.getValue("id"), val);
				
			} else if( qName.equals("graph") ) {
				
				try {
					// A repeated graph id raises DuplicateNodesetException, which is wrapped and
					// ends parsing.
					nodes = mm.createNodeset(atts.getValue("id"), "agent");
				} catch (DuplicateNodesetException e) {
					throw new SAXException(e);
				}
				
				// Every graph attribute becomes a nodeset property: "12" is typed number, while
				// "G" or "1.5" are text because Integer.parseInt rejects them.
				for( int i=0 ; i<atts.getLength() ; i++ ) {
					try {
						Integer.parseInt(atts.getValue(i));
						nodes.addProperty(atts.getQName(i), "number", atts.getValue(i));
					} catch (NumberFormatException e) {
						nodes.addProperty(atts.getQName(i), "text", atts.getValue(i));
					}
				}
				
			} else if( qName.equals("node") ) {

				elem = nodes.createNode(atts.getValue("id"));

			} else if( qName.equals("edge") ) {
				
				elem = new EdgePropertyContainer(atts.getValue("source"), atts.getValue("target"));

			} else if( qName.equals("data") ) {

				innerData = "";
				// A key never declared maps to the empty string, so endElement stores nothing for
				// this data.
				property = keys.get(atts.getValue("key"));
				if( property == null ) property = "";
				

			} else  if( property.length() > 0 ) {

				// A child element inside data extends the path. A key named "graphics" with child
				// y:Shape gives "graphics.y:Shape", and its type attribute is stored as
				// "graphics.y:Shape.type".
				property += "."+qName;
				if( elem == null && nodes != null ) elem = nodes;
				
				for( int i=0 ; elem != null && i<atts.getLength() ; i++ ) {
					try {
						Integer.parseInt(atts.getValue(i));
						elem.getOrCreateProperty(property+"."+atts.getQName(i), IPropertyIdentity.Type.NUMBER, false).addValue(atts.getValue(i));
					} catch (NumberFormatException e) {
						elem.getOrCreateProperty(property+"."+atts.getQName(i), IPropertyIdentity.Type.TEXT, false).addValue(atts.getValue(i));
					}
				}
				
				if( elem == nodes ) elem = null;

			}
			
		}
		
		public void characters (char[] ch, int start, int length) {
			// SAX may deliver one text run in several calls, so the pieces are appended; the
			// buffer is cleared at each data start.
			innerData += new String(ch, start, length);
		}
		
		public void endElement( String uri, String name, String qName ) {
			
			if( qName.equals("graph") ) {

				try {
					
					// A graph id seen before throws DuplicateGraphException, which is printed and
					// skips this graph's edges and the clear below.
					Graph graph = mm.createGraph("Visone Graph - "+nodes.getId(), nodes, nodes);

					for( EdgePropertyContainer epc : (List<EdgePropertyContainer>) (List) edges ) {
						
						// Endpoints are looked up by id only now, when every node of the graph has
						// been created.
						graph.createEdge(nodes.getNode(epc.getNode1()), nodes.getNode(epc.getNode2()));
						Edge edge = graph.getLink(nodes.getNode(epc.getNode1()), nodes.getNode(epc.getNode2()));
						for (IProperty p : epc.getProperties()) for (String v : p.getValues()) edge.addProperty(p.getIdentity(), v);
						
					}

					// Cleared so the next graph's edges do not reuse this graph's buffer.
					edges.clear();

				} catch (DuplicateGraphException e) {
					e.printStackTrace();
				}
				nodes = null;

			} else if( qName.equals("data") ) {

				if( elem == null && nodes != null ) elem = nodes;
				
				// Text made only of newlines, commas and spaces is ignored. The untrimmed text
				// goes to parseInt, so "42" is stored as number but " 42" as text.
				if( elem != null && property.length() > 0 && innerData.replaceAll("[\n, ]", "").length() > 0 ) {
					try {
						Integer.parseInt(innerData);
						elem.getOrCreateProperty(property, IPropertyIdentity.Type.NUMBER, false).addValue(innerData);
					} catch (NumberFormatException e) {
						elem.getOrCreateProperty(property, IPropertyIdentity.Type.TEXT, false).addValue(innerData);
					} finally {
						property = "";
					}
				}
				
				if( elem == nodes ) elem = null;

			} else if( qName.equals("node") ) {
				
					elem = null;

			} else if( qName.equals("edge") ) {
				
					// The edge's container waits in the buffer until the graph end tag.
					edges.add(elem);
					elem = null;
				
			} else if( property.length() > 0 && property.indexOf("."+qName) > 0 ) {
				
				// Closing a nested element removes its segment, so "graphics.y:Shape" becomes
				// "graphics" when y:Shape ends.
				property = property.substring(0, property.indexOf("."+qName));
				
			}
			
		}

		public void warning (SAXParseException e) {
			System.out.println("Warning: "+e.getMessage());
		}

		public void error (SAXParseException e) {
			System.out.println("Error: "+e.getMessage());
		}

		public void fatalError (SAXParseException e) {
			
			System.out.println("A fatal error has occured while parsing the input file:");
			System.out.println(e.getMessage());
			
			// A fatal parse error stops parsing and skips the file write.
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Holds an edge's endpoint ids and data properties until the graph closes. Its id reads
	 * "source - target", for example "n0 - n1".
	 */
	private class EdgePropertyContainer extends PropertyContainer {
		
		private String node1;
		private String node2;
		
		public EdgePropertyContainer(String node1, String node2) {
			
			this.node1 = node1;
			this.node2 = node2;
		}
		
		public String getNode1() {
			
			return node1;
		}
		
		public String getNode2() {
			
			return node2;
		}

		public IPropertyIdentityContainer getPropertyIdentityContainer() {

			return new PropertyIdentityContainer();
		}

		public MetaMatrix getMetaMatrix() {

			return mm;
		}

		public String getId() {

			return node1 + " - " + node2;
		}

		public IDynamicMetaNetworkElement getContainer() {

			return null;
		}

	}

}
