/*
 * Builds a network from a MetaMatrix for spreading influence out from chosen start nodes, then
 * writes it as AddFlow XML or reports statistics over the nodes' marginal probabilities. The
 * constructor runs its steps in a fixed order. First it builds settingMap from the settings.
 * setupNodes then wraps each non-belief node with its susceptibility, plus each start node from
 * the belief nodeset. setupEdges runs a breadth-first search out of the flagged nodes, giving each
 * reached node an order and an edge from every neighbor one order lower. Finally processIsolates
 * resets the nodes the search never reached.
 */
package edu.cmu.casos.beliefpropagation.castlogic;

import edu.cmu.casos.beliefpropagation.BeliefPropagationAlgorithm;
import edu.cmu.casos.beliefpropagation.BeliefPropagationReport;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class InfluenceNetwork {
   /**
    * Node width and height passed to every node tag by writeAsSLTFileStupidWay.
    */
   public final static int sizeX = 100;
    public final static int sizeY = 50;
    /**
     * Builds the XML text by string concatenation and writes it in one go. An IOException is
     * printed, and the file may then be missing or empty.
     */
    public void writeAsSLTFileStupidWay(String filename){
        
        String result = "";
  
        result += "<AddFlow Nodes=\"" + nodes.size() + "\" Links=\"" + edges.size() + "\">";
        result += "<Version>1.5.0.2</Version>";
        result += "<DefaultNode>";
        result += "<FillColor>-32</FillColor>";
        result += "<TextColor>-12156236</TextColor>";
        result += "<Shape Type =\"RectEdgeRaised\" Orientation = \"so_0\"/>";
        result += "<Alignment>CenterBOTTOM</Alignment>";
        result += "<TextMargin Height = \"10\" Width = \"0\"/>";
        result += "<OwnerDraw>True</OwnerDraw>";
        result += "</DefaultNode>";
        // Nodes go in a grid spaced 150 across and 75 down. countX starts at 1 and wraps when it
        // reaches the truncated square root, so each row holds gridWidth - 1 nodes. With 9 nodes
        // gridWidth is 3: the first two nodes sit at (150,75) and (300,75) and the third at
        // (150,150). With 1 to 3 nodes gridWidth is 1, so every node wraps, giving one node per
        // row starting at y 150.
        int gridWidth = (int)Math.sqrt(nodes.size());
        int countX = 1;
        int offsetY = 1;
        
        
        for (int i = 0; i < nodes.size(); i++) {
            if(countX == gridWidth){
                offsetY++;
                countX=1;
            }
                        
            result += nodes.get(i).getSLTTagStupidWay(countX * 150, offsetY * 75, sizeX, sizeY);
            countX++;
            
        }
        
        for (int i = 0; i < edges.size(); i++) {
            INEdge e = edges.get(i);
            
            // Edges refer to their end nodes by list index, found by identity. An index stays -1
            // when that node is not in nodes, and a node listed twice gives its last position.
            int p0loc = -1;
            int p1loc = -1;
            for(int j = 0; j < nodes.size(); j++){
                if(nodes.get(j) == e.child){
                    p1loc = j;
                }
                if(nodes.get(j) == e.parent){
                    p0loc = j;
                }
            }
            
            result += e.getSLTTagStupidWay(p0loc,p1loc);
        }
        
        result += "</AddFlow>";
        
        try{
            PrintWriter out = new PrintWriter(new FileWriter(new File(filename)));
            out.println(result);
            out.close();
        } catch(IOException e){
            e.printStackTrace();
        }
    }
  

    /**
     * Builds the same root and default-node block through DOM and appends one element per node,
     * each placed with the fixed arguments 100, 200, 100, 200. No edge elements are added,
     * although the Links attribute counts the edges.
     */
    public void writeAsSLTFile(String fileName){
        try {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();       
        
		// root element
		Document doc = docBuilder.newDocument();
                Element mainRootElement = doc.createElement("AddFlow");
                mainRootElement.setAttribute("Links", edges.size()+"");
                mainRootElement.setAttribute("Nodes", nodes.size()+"");
                mainRootElement.appendChild(getElementWithText(doc, "Version", "1.5.0.2"));
                
                Element defaultNode = doc.createElement("DefaultNode");
                
                
                defaultNode.appendChild(getElementWithText(doc, "FillColor", "-32"));
                defaultNode.appendChild(getElementWithText(doc, "TextColor", "-12156236"));
                Element shape = doc.createElement("Shape");
                shape.setAttribute("Orientation", "so_0");
                shape.setAttribute("Type", "RectEdgeRaised");
                defaultNode.appendChild(shape);
                defaultNode.appendChild(getElementWithText(doc, "Alignment", "CenterBOTTOM"));
                Element margin = doc.createElement("TextMargin");
                margin.setAttribute("Height", "10");
                margin.setAttribute("Width", "0");
                defaultNode.appendChild(margin);
                defaultNode.appendChild(getElementWithText(doc, "OwnerDraw", "True"));
                mainRootElement.appendChild(defaultNode);
                

        
                for (int i = 0; i < nodes.size(); i++) {
                    mainRootElement.appendChild(nodes.get(i).getSLTTag(doc, 100, 200, 100, 200));
                }

                doc.appendChild(mainRootElement);
                outputScript(doc, fileName);
        } catch (ParserConfigurationException e) {
        e.printStackTrace();
        } 
    }
    
    private Element getElementWithText(Document doc, String label, String value){
        Element element = doc.createElement(label);
        element.appendChild(doc.createTextNode(value));
        return element;
    }
    
    /**
     * Serialises the document to the file as UTF-8 with two-space indentation. Any failure,
     * including a bad path, is printed and not rethrown.
     */
    public void outputScript(Document doc, String fileName) {
        Transformer transformer;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");

            //initialize StreamResult with a UTF-8 writer to the file
            StreamResult result = new StreamResult(new OutputStreamWriter(new FileOutputStream(fileName),"utf-8"));
            DOMSource source = new DOMSource(doc);
            transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
            transformer.transform(source, result);


        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    public MetaMatrix inputMetaMatrix;
    public List<INNode> nodes;
    public List<INEdge> edges;
    public double influenceNegativeProb;    //probability of influence is negative
    public double startNodeBaselineProb;
    public double knowledgeNodeInfluenceProb; //probability of influence in knowledge nodes;
    /**
     * The start nodes; these are the only nodes taken from the belief nodeset.
     */
    public OrgNode[] influenceStartNode;
    public List<BeliefPropagationReport.NodeBeliefTrend> setting;
    /**
     * Settings looked up by node. setupNodes needs an entry for every non-belief node, and
     * setupEdges needs one for every unflagged node that becomes a parent; otherwise get returns
     * null and the call made on it throws.
     */
    public HashMap<OrgNode, BeliefPropagationReport.NodeBeliefTrend> settingMap;

    /**
     * Nodes the search never reached still hold Integer.MAX_VALUE as their order. They are set to
     * 0, the same order the start nodes have.
     */
    public void processIsolates() {


        for (int l = 0; l < this.nodes.size(); l++) {
            if (this.nodes.get(l).order == Integer.MAX_VALUE) {
                this.nodes.get(l).order = 0;
            }
        }

    }

    /**
     * Overwrites both strengths of every edge whose parent and child ids match. If no edge
     * matches, nothing changes and no edge is added.
     */
    public void enforceEdgeValue(String parentID, String childID, double e, double ne) {
        for (int l = 0; l < this.edges.size(); l++) {
            if (this.edges.get(l).parent.node.getId().equals(parentID) && this.edges.get(l).child.node.getId().equals(childID)) {
                this.edges.get(l).positive = e;
                this.edges.get(l).negative = ne;
            }
        }
    }

    /**
     * Every node of a non-belief nodeset is added with its CAST susceptibility. Belief nodes are
     * added only when they are among the start nodes, and then with probability
     * startNodeBaselineProb, the flag true and order 0.
     */
    public void setupNodes() {
        for (int t = 0; t < this.inputMetaMatrix.getNodesetCount(); t++) {
            Nodeset ns = this.inputMetaMatrix.getNodeset(t);

            if (!ns.getType().equalsIgnoreCase(BeliefPropagationReport.BELIEF_TYPE)) {




                for (OrgNode n : ns.getNodes()) {
                    nodes.add(new INNode(n, settingMap.get(n).getProbSusceptible(BeliefPropagationReport.Models.CAST), false));
                }
            } else {
                for (OrgNode n : ns.getNodes()) {
                    for (int k = 0; k < influenceStartNode.length; k++) {
                        // The break stops a node that appears twice among the start nodes from
                        // being added twice.
                        if (this.influenceStartNode[k].equals(n)) {
                            INNode sn = new INNode(n, startNodeBaselineProb, true);
                            sn.order = 0;
                            nodes.add(sn);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Breadth-first search seeded with every node whose knowledgeNode flag is set.
     */
    public void setupEdges() {

        List<INNode> que = new ArrayList<INNode>();

        //add knowledge type to que
        for (int s = 0; s < this.nodes.size(); s++) {
            if (this.nodes.get(s).knowledgeNode == true) {
                que.add(this.nodes.get(s));
            }
        }
        // bfs to find neighbors
        while (que.size() != 0) {
            // Always taking from the front makes the list a first-in, first-out queue.
            INNode l_n = que.get(0);
            que.remove(0);

            for (OrgNode neighbor : l_n.node.getNeighborNodes()) {
                for (int x = 0; x < nodes.size(); x++) {
                    // Neighbors are matched by identity to the wrapped nodes. Neighbors that were
                    // never wrapped, such as belief nodes that are not start nodes, are skipped.
                    if (neighbor == nodes.get(x).node) {

                        //if order is greater than current, set it to the next order
                        if (this.nodes.get(x).order > (l_n.order) ) {
                            nodes.get(x).order = l_n.order + 1;
                            INEdge tempEdge;

                            if (l_n.knowledgeNode == true) {
                                //if from knowledge node
                                Graph guse = null;
                                Graph user = null;

                                // guse is the first graph getIncidentGraphs returns for the
                                // neighbor's nodeset and the belief nodeset, and user is the first
                                // for the reverse pair. Each stays null when there is none.
                                if (this.inputMetaMatrix.getIncidentGraphs(neighbor.getContainer(), this.inputMetaMatrix.getNodeset(BeliefPropagationReport.BELIEF_TYPE)).size() > 0) {
                                    guse = this.inputMetaMatrix.getIncidentGraphs(neighbor.getContainer(), this.inputMetaMatrix.getNodeset(BeliefPropagationReport.BELIEF_TYPE)).get(0);
                                }
                                if (this.inputMetaMatrix.getIncidentGraphs(this.inputMetaMatrix.getNodeset(BeliefPropagationReport.BELIEF_TYPE), neighbor.getContainer()).size() > 0) {
                                    user = this.inputMetaMatrix.getIncidentGraphs(this.inputMetaMatrix.getNodeset(BeliefPropagationReport.BELIEF_TYPE), neighbor.getContainer()).get(0);
                                }

                                double tempWeight = 0;
                                double max = 0;

                                // A direction with no graph found is skipped. The weight is scaled
                                // by the largest absolute weight in that graph, so a weight of -3
                                // with a maximum of 6 gives a negative strength of 0.5.
                                if (guse != null && guse.getLink(neighbor, l_n.node) != null) {
                                    tempWeight = guse.getLink(neighbor, l_n.node).getValue();

                                    for (Edge e : guse.getLinks()) {  //for nomalize
                                        if (max < Math.abs(e.getValue())) {
                                            max = Math.abs(e.getValue());
                                        }
                                    }
                                } else if (user != null && user.getLink(l_n.node, neighbor) != null) {
                                    tempWeight = user.getLink(l_n.node, neighbor).getValue();

                                    for (Edge e : user.getLinks()) {
                                        if (max < Math.abs(e.getValue())) {
                                            max = Math.abs(e.getValue());
                                        }
                                    }
                                }


                                // When the node is linked to the start node in neither graph, the
                                // weight stays 0 and max stays 0, and the edge gets no strength.
                                if (max == 0) {
                                    tempEdge = new INEdge(l_n, nodes.get(x), 0, 0);
                                } else if (tempWeight > 0) {
                                    // For example, a weight of 4 in a graph whose largest absolute
                                    // weight is 8 gives a positive strength of 0.5 and a negative
                                    // strength of 0.
                                    tempEdge = new INEdge(l_n, nodes.get(x), tempWeight / max, 0);
                                } else {
                                    tempEdge = new INEdge(l_n, nodes.get(x), 0, -1 * tempWeight / max);
                                }
                            } else {

                                // From an unflagged node, the positive strength is the interaction
                                // probability times the parent's influential probability, and the
                                // negative strength is the fixed influenceNegativeProb.
                                tempEdge = new INEdge(l_n, nodes.get(x), getProbOfInteraction(l_n, nodes.get(x)) * this.settingMap.get(l_n.node).getProbInfluential(), influenceNegativeProb);
                            }
                            edges.add(tempEdge);

                            l_n.toChild.add(tempEdge);
                            nodes.get(x).toParent.add(tempEdge);

                            // A node is queued again only when it is not already waiting, so
                            // several parents reaching it in turn do not enqueue it more than once
                            // at a time.
                            if (!que.contains(nodes.get(x))) {
                                que.add(nodes.get(x));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Average of similarity and expertise. For example, if n1 has neighbors {A,B,C,D} and n2 has
     * {B,C,E}, similarity is 2/4 = 0.5 and expertise is 1/3, giving about 0.417.
     */
    public double getProbOfInteraction(INNode n1, INNode n2) {
        double interaction = (this.getRelativeSimilarity(n1.node, n2.node) + this.getRelativeExpertise(n1.node, n2.node)) / 2;
        return interaction;
    }

    /**
     * Share of n1's neighbors that n2 also has. Returns 0 when n1 has no neighbors, so there is no
     * division by zero.
     */
    public double getRelativeSimilarity(OrgNode n1, OrgNode n2) {

        //get neighbor of n1
        Set<OrgNode> nb1 = n1.getNeighborNodes();
        Set<OrgNode> nb2 = n2.getNeighborNodes();
        double nb1count = 0;


        for (OrgNode e : nb1) {
            if (nb2.contains(e)) {
                nb1count++;
            }
        }
        double nb1size = nb1.size();

        if (nb1size == 0) {
            return 0;
        }

        return nb1count / nb1size;
    }

    /**
     * Share of n2's neighbors that n1 lacks, so swapping the arguments changes the result. Returns
     * 0 when n2 has no neighbors.
     */
    public double getRelativeExpertise(OrgNode n1, OrgNode n2) {

        //get neighbor of n2
        Set<OrgNode> nb1 = n1.getNeighborNodes();
        Set<OrgNode> nb2 = n2.getNeighborNodes();

        double nb2count = 0;

        for (OrgNode e : nb2) {
            if (!nb1.contains(e)) {
                nb2count++;
            }
        }

        double nb2size = nb2.size();

        if (nb2size == 0) {
            return 0;
        }

        return nb2count / nb2size;

    }

    /**
     * Arithmetic mean of marginalProb. With no nodes this is 0/0, which gives NaN in double
     * arithmetic.
     */
    public double getOverallInfluenceValueMean(){
        double total=0;
        for(int i=0; i< this.nodes.size(); i++){
            total += this.nodes.get(i).marginalProb;
        }
    
        double mean = total/((double)this.nodes.size());
        return mean;
    }
    
    /**
     * Population standard deviation, computed as the mean of the squares minus the squared mean.
     * For example, values 0.2 and 0.6 give a mean of 0.4, a mean square of 0.2, a variance of 0.04
     * and an sd of 0.2.
     */
    public double getOverallInfluenceValueSD(){
        double total=0, totalPow=0;
        for(int i=0; i< this.nodes.size(); i++){
            total += this.nodes.get(i).marginalProb;
            totalPow += (this.nodes.get(i).marginalProb * this.nodes.get(i).marginalProb);
        }
        double var = (totalPow/((double)this.nodes.size())) - ((total/(double)this.nodes.size()) * ( total/(double)this.nodes.size()));
        
        double sd = Math.sqrt(var);
        
        return sd;
    }
    
    public String toString() {

        String s = "";
        for (int i = 0; i < nodes.size(); i++) {
            s += nodes.get(i) + "\n";
        }

        for (int j = 0; j < edges.size(); j++) {
            s += edges.get(j) + "\n";
        }

        return s;

    }

    /**
     * Leaves every field unset. The setup methods cannot run until inputMetaMatrix, nodes, edges
     * and settingMap are assigned.
     */
    public InfluenceNetwork() {
    }

    public InfluenceNetwork(MetaMatrix inputMetaMatrix, OrgNode[] startNodeID, List<BeliefPropagationReport.NodeBeliefTrend> setting,
            double influenceNegativeProb, double knowledgeInfluenceProb) 
    {
        this.influenceNegativeProb = influenceNegativeProb;
        influenceStartNode = startNodeID;
        // Start nodes get probability 1. This must be set before setupNodes reads it.
        startNodeBaselineProb = 1;
        this.knowledgeNodeInfluenceProb = knowledgeInfluenceProb;
        this.inputMetaMatrix = inputMetaMatrix;

        this.setting = setting;
        // Built before setupNodes, which reads susceptibility from it.
        this.settingMap = BeliefPropagationAlgorithm.createNodeBeliefTrendMap(setting);

        nodes = new ArrayList<INNode>();
        edges = new ArrayList<INEdge>();

        // setupEdges relies on the wrapped nodes and their orders from setupNodes. processIsolates
        // must run after the search so that it resets only the nodes left unreached.
        this.setupNodes();
        this.setupEdges();


        this.processIsolates();

    }
}
