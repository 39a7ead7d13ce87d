/*
 * Converts a CAESAR XML file and its companion flow file into a meta-network with agent and
 * organization node classes and six networks. The main file's matrices are read as 0/1 arrays: e
 * and s as single rows, and F, G, H and C as square agent-by-agent grids. Agent names come from
 * the dmNode entries of the flow file, in document order, so index i names row and column i of
 * every matrix. Edges are created wherever a cell is 1. main runs the conversion on a fixed input
 * and writes the result as XML.
 */
package edu.cmu.casos.caesar.importcae;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ImportCAESARFile {
	public static void main(String args[]) throws Exception, SAXException {
		// Both paths are relative to the working directory.
		MetaMatrix metamatrix = convertCAESARtoORA( "Kenya1.cae");
		File xmlFile = new File("kenya.xml");
		metamatrix.writeToFile(xmlFile);
	}
	public static MetaMatrix convertCAESARtoORA( String caesarFileName ) {
		MetaMatrix metamatrix = new MetaMatrix();
		// XML parsing & Edge Extraction
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// refuse external entities and external DTDs
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e1) {
			// If the parser does not support a feature, the error is printed and parsing continues
			// with the factory's default settings.
			e1.printStackTrace();
		}
		Document orgDoc = null;
		try {
			orgDoc = dbFactory.newDocumentBuilder().parse(new File(caesarFileName));
		} catch (SAXException e1) {
			// A SAXException may wrap an underlying exception; when present, that cause is printed
			// instead of the wrapper.
			Exception handleThis = e1;
			if( e1.getException() != null )
				handleThis = e1.getException();
			handleThis.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Element rootElement = orgDoc.getDocumentElement();
		// The OM attribute gives the agent count; it sizes agentNames and bounds every matrix loop
		// below, and a non-numeric value throws NumberFormatException.
		int numAgents = new Integer(rootElement.getAttribute("OM"));
		Element matricesElement = (Element) rootElement.getElementsByTagName("Matrices").item(0);
		Element eElement = (Element) matricesElement.getElementsByTagName("e").item(0);
		Element sElement = (Element) matricesElement.getElementsByTagName("s").item(0);
		Element fElement = (Element) matricesElement.getElementsByTagName("F").item(0);
		Element gElement = (Element) matricesElement.getElementsByTagName("G").item(0);
		Element hElement = (Element) matricesElement.getElementsByTagName("H").item(0);
		Element cElement = (Element) matricesElement.getElementsByTagName("C").item(0);
		// The e and s matrices use only their first row element, giving one flag per agent.
		int eMatrix[] = getRowVector( (Element) eElement.getElementsByTagName("row").item(0) );
		int sMatrix[] = getRowVector( (Element) sElement.getElementsByTagName("row").item(0) );
		int fMatrix[][] = get2DMatrix( fElement );
		int gMatrix[][] = get2DMatrix( gElement );
		int hMatrix[][] = get2DMatrix( hElement );
		int cMatrix[][] = get2DMatrix( cElement );
		
		// Get Flow File
		String agentNames[] = new String[numAgents];
		Element addFlowElement = (Element) rootElement.getElementsByTagName("AddFlowFiles").item(0);
		Element addFlowFile = (Element) addFlowElement.getElementsByTagName("AddFlowFile").item(0);
		String flowFileName = addFlowFile.getAttribute("File");
		// The flow file path replaces the main file's last extension, so "data/Kenya1.cae" with
		// File "afl" becomes "data/Kenya1.afl"; a name with no '.' makes substring throw.
		String flowFileAddress = caesarFileName.substring(0, caesarFileName.lastIndexOf('.')) + "." + flowFileName;
		Document flowDoc = null;
		try {
			flowDoc = dbFactory.newDocumentBuilder().parse( new File(flowFileAddress) );
		} catch (SAXException e1) {
			Exception e = e1;
			if( e1.getException() != null )
				e = e1.getException();
			e.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		NodeList flowifNodeList = flowDoc.getDocumentElement().getElementsByTagName("Node");
		int temp = 0;
		// Only Node elements whose Type is "dmNode" become agents; more such nodes than OM
		// overflows agentNames, and fewer leave trailing null names.
		for( int i = 0; i < flowifNodeList.getLength(); i++ ) {
			Element na = (Element) flowifNodeList.item(i);
			if( na.getElementsByTagName("Type").item(0).getTextContent().equals("dmNode") ) {
				agentNames[temp] = na.getElementsByTagName("Text").item(0).getTextContent(); 
				temp++;
			}
		}
		
		// initialize nodesets and graphs
		Nodeset agent = metamatrix.getOrCreateNodeset("agent","agent");
		Nodeset organization = metamatrix.getOrCreateNodeset("organization","organization");
		// Agents are added in name order, so agent.getNode(i) matches matrix row and column i.
		for( String name :  agentNames )
			agent.addNode(new OrgNode(name,name,agent));
		// IN is added first and OUT second, which is why the edges below use organization nodes 0
		// and 1.
		organization.addNode(new OrgNode("IN","IN",organization));
		organization.addNode(new OrgNode("OUT","OUT",organization));
		// From_outside gets IN-to-agent edges where e is 1, and To_outside gets OUT-to-agent edges
		// where s is 1.
		Graph flow_out = metamatrix.getOrCreateNetwork("From_outside",organization,agent);
		Graph flow_in = metamatrix.getOrCreateNetwork("To_outside",organization,agent);
		Graph information_sharing = metamatrix.getOrCreateNetwork("information_sharing",agent,agent);
		Graph result_sharing = metamatrix.getOrCreateNetwork("result_sharing",agent,agent);
		Graph response_sharing = metamatrix.getOrCreateNetwork("response_sharing",agent,agent);
		Graph command_chain = metamatrix.getOrCreateNetwork("command_chain",agent,agent);
		for( int i = 0; i < eMatrix.length; i++ ) {
			if( eMatrix[i] == 1 )
				flow_out.createEdge(organization.getNode(0),agent.getNode(i));
		}
		for( int i = 0; i < sMatrix.length; i++ ) {
			if( sMatrix[i] == 1 )
				flow_in.createEdge(organization.getNode(1),agent.getNode(i));
		}
		// Each matrix must have at least OM rows of at least OM entries, or the index access
		// throws.
		for( int i = 0; i < numAgents; i++ )
			for( int j = 0; j < numAgents; j++ )
				if( fMatrix[i][j] == 1 )
					information_sharing.createEdge(agent.getNode(i),agent.getNode(j));
		// H feeds result_sharing and G feeds response_sharing, so the matrix order differs from
		// the network order.
		for( int i = 0; i < numAgents; i++ )
			for( int j = 0; j < numAgents; j++ )
				if( hMatrix[i][j] == 1 )
					result_sharing.createEdge(agent.getNode(i),agent.getNode(j));
		for( int i = 0; i < numAgents; i++ )
			for( int j = 0; j < numAgents; j++ )
				if( gMatrix[i][j] == 1 )
					response_sharing.createEdge(agent.getNode(i),agent.getNode(j));
		for( int i = 0; i < numAgents; i++ )
			for( int j = 0; j < numAgents; j++ )
				if( cMatrix[i][j] == 1 )
					command_chain.createEdge(agent.getNode(i),agent.getNode(j));
				
		return metamatrix;
	}
	/**
	 * "YES" and "VARIABLE" map to 1 and any other text maps to 0; getElementsByTagName matches
	 * column elements at any depth, in document order.
	 */
	public static int[] getRowVector( Element row ) {
		NodeList nlRow = row.getElementsByTagName("column");
		int rowVector[] = new int[nlRow.getLength()];
		for( int i = 0; i < nlRow.getLength(); i++ ) {
			Element columnEntry = (Element) nlRow.item(i);
			if( columnEntry.getTextContent().equals("YES") ||
			    columnEntry.getTextContent().equals("VARIABLE") )		
				rowVector[i] = 1;
			else
				rowVector[i] = 0;
		}
		return rowVector;
	}
	public static int[][] get2DMatrix( Element e ) {
		NodeList nlRow = e.getElementsByTagName("row");
		// Rows are allocated separately, so each row's length is its own column count and the grid
		// may be ragged.
		int newMatrix[][] = new int[nlRow.getLength()][];
		for( int i = 0; i < nlRow.getLength(); i++ )
			newMatrix[i] = getRowVector( (Element) nlRow.item(i) );
		return newMatrix;
	}
}
