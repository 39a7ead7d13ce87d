/*
 * Streams a DynML XML document holding one Concept node class followed by any number of Concept x
 * Concept networks. A state field records the position in the document, and assertions check each
 * call against it. Callers go through the constructor, startNodes, addNode, endNodes and
 * startNetworks, then startNetwork, addRelation and endNetwork for each network, and finally
 * endNetworks and close. Output is buffered UTF-8, and close writes the closing tags.
 */
package edu.cmu.casos.automap.reltypes.io;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.commons.lang.StringEscapeUtils;

public class DynML {

    /**
     * Node states use values in the tens, network states values in the twenties, and a value
     * ending in 9 marks that section closed.
     */
    public final static int STATE_INIT = 0;
    public final static int STATE_NODES = 10;
    public final static int STATE_NODES_IN_NODECLASS = 11;
    private final static int STATE_NODES_CLOSED = 19;
    private final static int STATE_NETWORKS_OPEN = 20;
    private final static int STATE_NETWORKS_IN_NETWORK = 21;
    private final static int STATE_NETWORKS_CLOSED = 29;
    public final static int STATE_END = 50;
    public static String DEFAULT_ENCODING = "UTF-8";
    private PrintStream output;
    private int state;

    public DynML(OutputStream out, String srcid) throws IOException {
	BufferedOutputStream bos = new BufferedOutputStream(out);
	// Autoflush is off, so text may stay in the buffer until close.
	this.output = new PrintStream(bos, false, DEFAULT_ENCODING);
	init(srcid);
    }

    private void init(String srcid) throws IOException {
	// The declaration always says UTF-8; it matches the stream only while DEFAULT_ENCODING keeps
	// its value.
	output.print("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n");
	output.print("<DynamicNetwork><MetaNetwork id=\"reltypes\">\n");
	output.printf("<propertyIdentities></propertyIdentities>");
	output.printf("<sources><source id=\"%s\" /></sources>", srcid);
	this.state = STATE_INIT;
    }

    /**
     * Also opens the single node class, leaving the state inside it, where addNode expects it.
     */
    public void startNodes() {
	assert (state == STATE_INIT);
	output.println("<nodes>");
	state = STATE_NODES;

	// Only one node class can be in the DynML file
	startNodeClass();
    }

    /**
     * Closes the node class first so the state returns to STATE_NODES before the assertion.
     */
    public void endNodes() {
	endNodeClass();
	assert (state == STATE_NODES);
	output.println("</nodes>");
	state = STATE_NODES_CLOSED;
    }

    private void startNodeClass() {
	assert (state == STATE_NODES);
	output.println("<nodeclass type=\"Knowledge\" id=\"Concept\">");
	output.println("<propertyIdentities>");
	output.println("<propertyIdentity id=\"type\" type=\"text\" singleValued=\"false\"/>");
	output.println("</propertyIdentities>");
	state = STATE_NODES_IN_NODECLASS;
    }

    private void endNodeClass() {
	assert (state == STATE_NODES_IN_NODECLASS);
	output.println("</nodeclass>");
	state = STATE_NODES;
    }

    /**
     * Both values pass through escapeXml, so a name such as A&B is written as A&amp;B.
     */
    public void addNode(String entityId, String type) {
	assert (state == STATE_NODES_IN_NODECLASS);
	output.printf("<node id=\"%s\">", StringEscapeUtils.escapeXml(entityId));
	output.println("<properties>");
	output.printf("<property id=\"type\" value=\"%s\"/>", StringEscapeUtils.escapeXml(type));
	output.println("</properties>");
	output.println("</node>");
    }

    public void startNetworks() {
	assert (state == STATE_NODES_CLOSED);
	output.println("<networks>");
	state = STATE_NETWORKS_OPEN;
    }

    public void endNetworks() {
	assert (state == STATE_NETWORKS_OPEN);
	output.println("</networks>");
	state = STATE_NETWORKS_CLOSED;
    }

    @Deprecated
    public void startNetwork(String networkName, String clusterId,
    	    String relation) {
    	startNetwork(networkName);
        }
    
    /**
     * A cluster id c1 yields the network id "Concept x Concept - c1"; a null or empty id leaves
     * "Concept x Concept".
     */
    public void startNetwork(String clusterId) {
	assert (state == STATE_NETWORKS_OPEN);
	String idSuffix = "";
	if (clusterId != null && !clusterId.equals("")){
	    idSuffix = " - "+StringEscapeUtils.escapeXml(clusterId);
	}
	output.printf("<network id=\"Concept x Concept%s\" ", idSuffix);
	output
		.println(" isDirected=\"true\" allowSelfLoops=\"true\" isBinary=\"false\" sourceType=\"Knowledge\" source=\"Concept\" targetType=\"Knowledge\" target=\"Concept\" >");
	state = STATE_NETWORKS_IN_NETWORK;
    }

    public void endNetwork() {
	state = STATE_NETWORKS_IN_NETWORK;
	output.println("</network>");
	state = STATE_NETWORKS_OPEN;
    }

    /**
     * The value is written as the average distance with %f, giving six decimals in the default
     * locale, so 3 becomes 3.000000.
     */
    public void addRelation(String entityA, String entityB, float distance) {
	assert (state == STATE_NETWORKS_IN_NETWORK);
	output.printf("<link source=\"%s\" target=\"%s\">",
		StringEscapeUtils.escapeXml(entityA), StringEscapeUtils.escapeXml(entityB));
	output.printf("<property id=\"average distance\" value=\"%f\"/>",
		distance);
	output
		.println("<property id=\"shortest distance\" value=\"\"/>");
	output.println("</link>");
    }

    /**
     * Closing the PrintStream also closes the buffered stream and the stream given to the
     * constructor.
     */
    public void close() {
	assert (state == STATE_NETWORKS_CLOSED);
	this.output.print("</MetaNetwork></DynamicNetwork>\n");
	this.output.close();
    }
}
