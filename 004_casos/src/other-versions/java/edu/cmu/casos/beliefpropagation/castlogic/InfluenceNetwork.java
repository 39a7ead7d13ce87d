/*
 * Builds a CAST-style influence network from a MetaMatrix and writes it out. The constructor turns
 * nodes into INNode objects. It links them layer by layer with a breadth-first search seeded from
 * the chosen belief start nodes, then gives any node the search never reached order 0. Each INEdge
 * carries a positive and a negative probability, taken either from normalized knowledge–belief
 * link weights or from CAST interaction formulas. Once the nodes hold marginalProb values, their
 * mean and spread can be read, and the network can be saved as AddFlow XML.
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

/**
 * Influence network used for CAST logic
 */
public class InfluenceNetwork {

	/**
	 * Default node width and height passed into every node tag by writeAsSLTFileStupidWay; the
	 * local sizeX there shadows this one, hence the qualified name at the call.
	 */
	static final public int sizeX = 100; 
	static final public int sizeY = 50;
	
	//variables to compute
	public List<INNode> nodes;
	public List<INEdge> edges;
	public MetaMatrix inputMetaMatrix;
	
	//for CAST type
	public double influenceNegativeProb;
	/**
	 * Fixed at 1.0 by the main constructor and used as the baseline of every belief start node.
	 */
	public double startNodeBaselineProb;
	public double knowledgeNodeInfluenceProb;
	
	//truth setting related
	public OrgNode[] influenceStartNode;
	public List<BeliefPropagationReport.NodeBeliefTrend> setting;
	/**
	 * Lookup from each OrgNode to its trend in setting; setupNodes and setupEdges read per-node
	 * probabilities from it, so every non-belief node needs an entry.
	 */
	public HashMap<OrgNode, BeliefPropagationReport.NodeBeliefTrend> settingMap;
	
	public void writeAsSLTFileStupidWay(String outPath){
		String SLTString = "";
		// The Nodes and Links counts in the root tag come straight from the current list sizes.
		SLTString += "<AddFlow Nodes=\"" + nodes.size() +"\" Links=\"" + edges.size() +"\">";
		SLTString += "<Version>1.5.0.2</Version>";
		SLTString += "<DefaultNode>";
		SLTString += "<FillColor>-32</FillColor>";
		SLTString += "<TextColor>-12156236</TextColor>";
		SLTString += "<Shape Type =\"RectEdgeRaised\" Orientation = \"so_0\"/>";
		SLTString += "<Alignment>CenterBOTTOM</Alignment>";
		SLTString += "<TextMargin Height = \"10\" Width = \"0\"/>";
		SLTString += "<OwnerDraw>True</OwnerDraw>";
		SLTString += "</DefaultNode>";
		// Grid layout: X wraps back to 1 when it reaches the truncated square root, so each row
		// holds one node fewer than that root. For 10 nodes sizeX is 3, giving two nodes per row
		// at x 150 and 300, with rows 75 units apart.
		int sizeX = (int)Math.sqrt(nodes.size());
		int X=1;
		int Y=1;
		for(int i=0;i<nodes.size();i++){
			if(X == sizeX){
				X=1;
				Y+=1;
			}
			SLTString += nodes.get(i).getSLTTagStupidWay(X*150, Y*75, InfluenceNetwork.sizeX, InfluenceNetwork.sizeY);
			X++;
		}

		for(int i=0;i<edges.size();i++){
			INEdge temp = edges.get(i);
			int childIndex = -1; 
			int parentIndex = -1;
			// Endpoint positions are found by identity in nodes; an endpoint not in the list
			// leaves -1, and a node listed twice keeps its last index.
			for(int j=0;j<nodes.size();j++){
				if(nodes.get(j) == temp.child){
					childIndex = j;
				}
				if(nodes.get(j) == temp.parent){
					parentIndex = j;
				}
			}
			SLTString += temp.getSLTTagStupidWay(parentIndex, childIndex);
		}
		SLTString += "</AddFlow>";
		
		PrintWriter out;
		// Write failures are only printed, so the method returns normally and the file may be
		// absent or partial.
		try {
			out = new PrintWriter(new FileWriter(new File(outPath)));
			out.println(SLTString);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	public void writeAsSLTFile(String outPath){
		
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder;
		try {
			docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("AddFlow");
			// The root reports node and link counts from the list sizes, and the header below
			// matches the string-built writer.
			rootElement.setAttribute("Links", edges.size() + "");
			rootElement.setAttribute("Nodes", nodes.size() + "");

			Element versionGen = getElementWithText(doc, "Version", "1.5.0.2");
			rootElement.appendChild(versionGen);
			
			Element defaultNode = doc.createElement("DefaultNode");
			Element defaultNodeFillColor = getElementWithText(doc, "FillColor", "-32");
			defaultNode.appendChild(defaultNodeFillColor);
			Element TextColor = getElementWithText(doc, "TextColor", "-12156236");
			defaultNode.appendChild(TextColor);
			Element Shape = doc.createElement("Shape");
			Shape.setAttribute("Orientation", "so_0");
			Shape.setAttribute("Type", "RectEdgeRaised");
			defaultNode.appendChild(Shape);

			Element Alignment = getElementWithText(doc, "Alignment", "CenterBOTTOM"); 
			defaultNode.appendChild(Alignment);
			Element TextMargin = doc.createElement("TextMargin");
			TextMargin.setAttribute("Height", "10");
			TextMargin.setAttribute("Width", "0");
			defaultNode.appendChild(TextMargin);
			Element ownerDraw = getElementWithText(doc, "OwnerDraw", "True"); 
			defaultNode.appendChild(ownerDraw);
			rootElement.appendChild(defaultNode);
			
			for(int i=0;i<nodes.size();i++){
				// Every node tag here gets the same fixed coordinates and size arguments rather
				// than a grid position.
				rootElement.appendChild(nodes.get(i).getSLTTag(doc, 100, 200, 100, 200));
			}
			doc.appendChild(rootElement);
			outputScript(doc, outPath);
			
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	private Element getElementWithText(Document doc, String name, String text){
		Element output = doc.createElement(name);
		output.appendChild(doc.createTextNode(text));
        return output;
	}
	
	
	public void outputScript(Document doc, String outPath){
        try
        {
          Transformer trans =
            TransformerFactory.newInstance().newTransformer();
          // Output is indented two spaces per level through the Xalan indent property and encoded
          // as UTF-8; any failure is only printed.
          trans.setOutputProperty(OutputKeys.INDENT, "yes");
          trans.setOutputProperty(
            "{http://xml.apache.org/xalan}indent-amount", "2");

          trans.transform(new DOMSource(doc), new StreamResult(
            new OutputStreamWriter(new FileOutputStream(outPath), "utf-8")));
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
		
	}
	
	public InfluenceNetwork (MetaMatrix metaMatrix, OrgNode[] influenceStartNode, List<BeliefPropagationReport.NodeBeliefTrend> setting, double influenceNegativeProb, double knowledgeNodeInfluenceProb){
		//initializing the variables
		this.influenceNegativeProb = influenceNegativeProb;
		this.influenceStartNode = influenceStartNode;
		this.startNodeBaselineProb = 1.0;
		this.knowledgeNodeInfluenceProb = knowledgeNodeInfluenceProb;
		
		this.inputMetaMatrix = metaMatrix;
		
		this.setting = setting;
		
		// The map must exist before setupNodes, which reads probabilities from it. Node setup must
		// precede edge setup, and isolate handling comes last because it relies on the orders the
		// search leaves.
		this.settingMap = BeliefPropagationAlgorithm.createNodeBeliefTrendMap(setting);
		this.nodes = new ArrayList<INNode>();
		this.edges = new ArrayList<INEdge>();
		
		//initializing the belief nets
		setupNodes();

		setupEdges();
		
		processIsolates();
		
	}
	
	/**
	 * Nodes still at Integer.MAX_VALUE were never reached by the search in setupEdges; moving them
	 * to order 0 puts them in the first evaluation layer with no parents.
	 */
	public void processIsolates(){
		for(int i=0;i<nodes.size();i++){
			if(nodes.get(i).order == Integer.MAX_VALUE){
				nodes.get(i).order = 0;
			}
		}
	}
	
	/**
	 * Overwrites both probabilities on every edge whose endpoint ids match, so duplicate edges all
	 * change; with no match nothing happens. Edges exist only after construction, so call it then.
	 */
	public void enforceEdgeValue(String parentID, String childID, double positiveProb, double negativeProb){
		for(int i=0;i<edges.size();i++){
			if(edges.get(i).parent.node.getId().equals(parentID) && edges.get(i).child.node.getId().equals(childID)){
				edges.get(i).positive = positiveProb;
				edges.get(i).negative = negativeProb;
			}
		}
		
	}
	
	public void setupNodes(){
		
		for(int i=0;i<inputMetaMatrix.getNodesetCount();i++){
			
			Nodeset tempNodeset = inputMetaMatrix.getNodeset(i);
			//it is not a belief type of nodeset, then the influence probability will be computed by CAST model
			if(!tempNodeset.getType().equalsIgnoreCase(BeliefPropagationReport.BELIEF_TYPE)){
				for(OrgNode temp : tempNodeset.getNodeList()){
					// Non-belief nodes take their CAST susceptibility from the setting as baseline
					// and are built with a false flag.
					nodes.add(new INNode(temp, settingMap.get(temp).getProbSusceptible(BeliefPropagationReport.Models.CAST), false));
				}
			}
			//else, it is a belief type of nodeset; only the start nodes are added
			else{
				for(OrgNode temp : tempNodeset.getNodeList()){
					// Belief nodes not listed as start nodes are left out entirely; the break adds
					// a node once even if it appears twice in the start array.
					for(int j=0;j<this.influenceStartNode.length;j++){
						if(this.influenceStartNode[j].equals(temp)){
							INNode INN = new INNode(temp, this.startNodeBaselineProb, true);
							INN.order = 0;
							nodes.add(INN);
							break;
						}
					}
				}
			}
		}
		
	}
	
	
	
	
	public void setupEdges(){
		// Queue for the breadth-first search, seeded with nodes whose knowledgeNode flag is set.
		List<INNode> iterator = new ArrayList<INNode>();
		
		for(int i=0;i<nodes.size();i++){
			if(nodes.get(i).knowledgeNode){
				iterator.add(nodes.get(i));
			}
		}
		
		//use a breadth first search, only search from INNode Knowledge Nodes
		//first, how the nodes belong to which layer
		while(iterator.size() != 0){
			INNode current = iterator.get(0);
			iterator.remove(0);
			
			for(OrgNode temp : current.node.getNeighborNodes()){
				for(int i=0;i<nodes.size();i++){
					if(temp == nodes.get(i).node){
						// A neighbor is linked only while its order exceeds the current node's, so
						// order-0 start nodes never gain parents, and a node gets an edge from
						// every neighbor in the layer just above it. Example: start S reaches A
						// and B at order 1, and a node C next to both becomes order 2 with edges
						// from A and from B.
						if(nodes.get(i).order > current.order){
							nodes.get(i).order = current.order+1;
							
							INEdge tempEdge;
							if(current.knowledgeNode){
								Graph knowledgeToBelief = null;
								Graph beliefToKnowledge = null;
								// Looks up graphs between the neighbor's nodeset and the belief
								// nodeset in both directions, keeping the first graph of each.
								if(this.inputMetaMatrix.getGraphs(temp.getContainer(),this.inputMetaMatrix.getNodeset(BeliefPropagationReport.BELIEF_TYPE)).size() > 0){
									knowledgeToBelief = (Graph) this.inputMetaMatrix.getGraphs(temp.getContainer(),this.inputMetaMatrix.getNodeset(BeliefPropagationReport.BELIEF_TYPE)).get(0);
								}

								if(this.inputMetaMatrix.getGraphs(this.inputMetaMatrix.getNodeset(BeliefPropagationReport.BELIEF_TYPE),temp.getContainer()).size() > 0){
									beliefToKnowledge = (Graph) this.inputMetaMatrix.getGraphs(this.inputMetaMatrix.getNodeset(BeliefPropagationReport.BELIEF_TYPE),temp.getContainer()).get(0);
								}
								
								//take the link value from the knowledge to belief graph, otherwise from the belief to knowledge graph
								double influence = 0.0;
								double totalInfluence = 0.0;
								// A link from the neighbor to the start node wins; otherwise the
								// reverse link is used. The weight is divided by the largest
								// absolute weight in that same graph.
								if(knowledgeToBelief.getLink(temp, current.node) != null){
									influence = knowledgeToBelief.getLink(temp, current.node).getValue();
									for(Edge tempEdgeForTotal : knowledgeToBelief.getLinks()){
										if(totalInfluence < Math.abs(tempEdgeForTotal.getValue())){
											totalInfluence = Math.abs(tempEdgeForTotal.getValue());
										}
									}
								}
								else if(beliefToKnowledge.getLink(current.node,temp) != null){
									influence = beliefToKnowledge.getLink(current.node,temp).getValue();
									for(Edge tempEdgeForTotal : beliefToKnowledge.getLinks()){
										if(totalInfluence < Math.abs(tempEdgeForTotal.getValue())){
											totalInfluence = Math.abs(tempEdgeForTotal.getValue());
										}
									}
								}
								//the sign of the link value decides whether it is a positive or negative edge
								if(influence > 0){
									tempEdge = new INEdge(current,nodes.get(i),influence/totalInfluence,0.0);
								}
								else{
									tempEdge = new INEdge(current,nodes.get(i),0.0,-1*influence/totalInfluence);
								}
							}
							else{
								// From a non-start parent, the positive side is the interaction
								// probability scaled by the parent's influential probability from
								// the setting, and the negative side is the shared
								// influenceNegativeProb.
								tempEdge = new INEdge(current,nodes.get(i),getProbOfInteraction(current, nodes.get(i))*settingMap.get(current.node).getProbInfluential(), influenceNegativeProb);							
							}
							
							edges.add(tempEdge);
							
							current.toChild.add(tempEdge);
							nodes.get(i).toParent.add(tempEdge);
							// The contains check keeps a node from being queued twice when several
							// parents reach it.
							if(!iterator.contains(nodes.get(i))){
								iterator.add(nodes.get(i));
							}						
						}
					}
				}
			}
		}
	}
	/**
	 * Equation used in CAST's paper
	 */
	public double getProbOfInteraction(INNode node1, INNode node2){
		// Averages similarity and expertise. For neighbor sets {a,b,c,d} and {b,c,e}, similarity
		// is 2/4 and expertise 1/3, giving about 0.417.
		return (getRelativeSimilarity(node1.node, node2.node) + getRelativeExpertise(node1.node, node2.node))/2.0;
	}
	
	public double getRelativeSimilarity(OrgNode node1, OrgNode node2){
		Set<OrgNode> neighbor1 = node1.getNeighborNodes();
		Set<OrgNode> neighbor2 = node2.getNeighborNodes();
		
		double temp = 0.0;
		
		for(OrgNode tempNode : neighbor1){
			if(neighbor2.contains(tempNode)){
				temp += 1.0;
			}
		}
		// This is the fraction of node1's neighbors that node2 also has; an empty set for node1
		// yields 0 instead of a division by zero.
		double total = neighbor1.size();
		if(total == 0.0){
			return 0.0;
		}
		return temp/total;
	}
	
	public double getRelativeExpertise(OrgNode node1, OrgNode node2){
		Set<OrgNode> neighbor1 = node1.getNeighborNodes();
		Set<OrgNode> neighbor2 = node2.getNeighborNodes();
		
		double temp = 0.0;
		
		for(OrgNode tempNode : neighbor2){
			if(!neighbor1.contains(tempNode)){
				temp += 1.0;
			}
		}
		// This is the fraction of node2's neighbors unknown to node1, so the measure is not
		// symmetric; an empty set for node2 yields 0.
		double total = neighbor2.size();
		if(total == 0.0){
			return 0.0;
		}
		
		return temp/total;
	}
	
	public double getOverallInfluenceValueMean(){
		//get the mean first;
		double total = 0;
		for(int i=0;i<nodes.size();i++){
			double xValue = nodes.get(i).marginalProb;
			total += xValue;
		}
		// With no nodes this divides zero by zero and returns NaN.
		total = total/nodes.size();
		return total;
	}
	public double getOverallInfluenceValueSD(){

		//get the mean first;
		double total = 0;
		double total2 = 0;
		for(int i=0;i<nodes.size();i++){
			double xValue = nodes.get(i).marginalProb;
			total += xValue;
			total2 += xValue*xValue;
		}
		total2 = total2/nodes.size();
		total = total/nodes.size();
		
		// Population standard deviation as the root of mean square minus squared mean; for values
		// 0.2 and 0.6 that is sqrt(0.2 - 0.16) = 0.2.
		return Math.sqrt(total2 - total*total);
	}
	
	@Override
	public String toString(){
		// Lists every node, then every edge, one per line, in their own toString forms.
		String output = "";
		for(int i=0;i<nodes.size();i++){
			output += nodes.get(i) + "\n";
		}
		for(int i=0;i<edges.size();i++){
			output += edges.get(i) + "\n";
		}
		return output;
	}

	/**
	 * Leaves every field at its default, lists included, so a caller must assign nodes, edges and
	 * the other fields before using other methods.
	 */
	public InfluenceNetwork(){}
		
}
