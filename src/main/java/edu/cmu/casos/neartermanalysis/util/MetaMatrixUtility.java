/*
 * Static helpers that load a meta-network from a DyNetML file, find or create graphs between
 * nodesets in a given source-to-target direction, and rewrite a MetaMatrix in place. The in-place
 * rewrites make paired graphs mirror each other, derive organization-level links from the links of
 * member agents, and shift agent belief values. Many methods look up graphs through
 * getDirectedGraph or getOrCreateDirectedGraph, which keep only graphs whose nodesets match by
 * reference, and test links with isThereEdge, which counts only positive values. Two methods build
 * a new MetaMatrix instead: one merges each nodeset pair's graphs into one graph, and the other
 * unions several matrices.
 */
package edu.cmu.casos.neartermanalysis.util;

import edu.cmu.casos.dataimport.parsers.AbstractImporter;
import edu.cmu.casos.dataimport.parsers.GraphImporterDynetml;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.neartermanalysis.core.NodesetNameSubstitution;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;

/**
 * Provides methods for manipulating MetaMatrix/DynamicMetaNetworks
 *
 */
public class MetaMatrixUtility {


    /**
     * Returns the first graph that getIncidentGraphs reports for the two named nodesets, or null
     * when there is none; it does not filter by source and target the way getDirectedGraph does.
     */
    public static Graph getFirstGraph(MetaMatrix metaMatrix, String srcNodesetName, String targetNodesetName) {
        List<Graph> graphs = metaMatrix.getIncidentGraphs(metaMatrix.getNodeset(srcNodesetName), metaMatrix.getNodeset(targetNodesetName));
        if(graphs != null && graphs.size() > 0) {
            return graphs.get(0);
        }
        return null;
    }
    
    public static void main(String []args) {
    	// Reads a fixed input file, applies the one-way merging variant of symmetrization, and
    	// writes the result to a fixed output file.
    	MetaMatrix mm = readDataFile("tmpDynet.xml");
    	symmetrizeGraphs2(mm);
    	try {
    		mm.writeToFile(new File("ct-symmetrized.xml"));
    	} catch (IOException e){
    		e.printStackTrace();
    	} catch(XMLStreamException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Builds a new MetaMatrix holding copies of every nodeset and, for each ordered nodeset pair
     * with incident graphs, one graph that carries the id of the first such graph and holds the
     * edges of all of them.
     */
    public static MetaMatrix aggregateMultipleGraph(MetaMatrix mm) {
    	MetaMatrix newMM = new MetaMatrix();
    	
    	List<Nodeset> nodesets = mm.getNodesets();
    	for(Nodeset ns: nodesets) {
    		try {
    			// A duplicate id is reported and skipped, so the copy made under the first
    			// occurrence stays.
    			newMM.copyNodeset(ns, ns.getId());
    		} catch(DuplicateNodesetException e){
    			e.printStackTrace();
    		}
    	}
    	for(Nodeset ns : nodesets) {
    		
    		Nodeset newNS = newMM.getNodeset(ns.getId());
    		for(Nodeset otherNS: nodesets) {
    			Nodeset newOtherNS = newMM.getNodeset(otherNS.getId());
    			List<Graph> graphs = mm.getIncidentGraphs(ns,otherNS);
    			if(graphs.size() == 0)
    				continue;
    			
    			System.out.println("!!! new GRaph " + newNS.getId() + "---" + newOtherNS.getId());
    			// When pairs (A,B) and (B,A) report the same first graph, only the pair visited
    			// first fills it; the later pair finds the id already present and skips.
    			Graph newGraph = newMM.getGraph(graphs.get(0).getId());
    			if(newGraph != null)
    				continue;
    			newGraph = newMM.getOrCreateNetwork(graphs.get(0).getId(), newNS,newOtherNS);
    			for(Graph graph: graphs) {
    				
    				for(Edge e:graph.getLinks()) {
    					OrgNode srcNode = null, destNode=null;
    					// Endpoints are looked up by id in the copied nodesets. When the expected
    					// nodeset lacks the id, the other nodeset of the pair is tried, which
    					// covers graphs that run opposite to the pair being visited.
    					srcNode = newNS.getNode(e.getSourceNode().getId());
    					destNode = newOtherNS.getNode(e.getTargetNode().getId());
    					if(srcNode == null)
    						srcNode = newOtherNS.getNode(e.getSourceNode().getId());
    					if(destNode == null)
    						destNode= newNS.getNode(e.getTargetNode().getId());
    					if(srcNode == null || destNode == null) {
    					System.out.println(e.getSourceNode().getId() +"," + newNS.getId()+
    							"," + newNS.getNode(e.getSourceNode().getId()) + "," + newOtherNS.getNode(e.getSourceNode().getId())
    							+","+ ns.getSize()+"," +newNS.getSize());
    					}
    					newGraph.createEdge(srcNode,destNode, e.getValue());
    					
    				}
    			}
    			
    		}
    	}
    	
    	return newMM;
    }
    
    /**
     * For every ordered pair of distinct nodesets with graphs in both directions, copies each
     * positive edge of the first forward graph, reversed, into the first backward graph, and the
     * reverse. Both orders (A,B) and (B,A) are visited, so each pair is processed twice and sees
     * the edges added on the first visit.
     */
    public static void symmetrizeGraphs(MetaMatrix mm) {
    	
    	for(Nodeset ns: mm.getNodesets()) {
    		for(Nodeset otherNS: mm.getNodesets()) {
    			if(ns == otherNS)
    				continue;
    			List<Graph> graphs = getDirectedGraph(mm,ns, otherNS);
    			List<Graph> revGraphs = getDirectedGraph(mm,otherNS, ns);
    			
    			if(graphs.size() ==0 || revGraphs.size() == 0)
    				continue;
    			
    			
    			for(Edge e: graphs.get(0).getLinks()) {
    				// NaN and non-positive values are not mirrored: 0.0 and -1.0 are skipped,
    				// while 0.5 is copied.
    				if(Float.isNaN(e.getValue()) || e.getValue() <=0)
    					continue;
    				revGraphs.get(0).createEdge(e.getTargetNode(),e.getSourceNode(), e.getValue());
    			}
    			for(Edge e: revGraphs.get(0).getLinks()) {
    				if(Float.isNaN(e.getValue()) || e.getValue() <=0)
    					continue;
    				graphs.get(0).createEdge(e.getTargetNode(),e.getSourceNode(), e.getValue());
    			}
    		}
    		
    	}
    }
    
    /**
     * Like symmetrizeGraphs, but edges flow one way only, from the first ns-to-otherNS graph into
     * the first otherNS-to-ns graph.
     */
    public static void symmetrizeGraphs2(MetaMatrix mm) {
    	
    	for(Nodeset ns: mm.getNodesets()) {
    		for(Nodeset otherNS: mm.getNodesets()) {
    			if(ns == otherNS)
    				continue;
    			List<Graph> graphs = getDirectedGraph(mm,ns, otherNS);
    			List<Graph> revGraphs = getDirectedGraph(mm,otherNS, ns);
    			
    			if(graphs.size() ==0 || revGraphs.size() == 0)
    				continue;
    			
    			
    			for(Edge e: graphs.get(0).getLinks()) {
    				if(Float.isNaN(e.getValue()) || e.getValue() <=0)
    					continue;
    				revGraphs.get(0).createEdge(e.getTargetNode(),e.getSourceNode(), e.getValue());
    			}
    			// The forward graph is removed after its edges were merged into the reverse graph, so
    			// only the otherNS-to-ns direction survives for this pair; a later iteration with the
    			// roles swapped finds no reverse graph and skips.
    			mm.removeGraph(graphs.get(0));
    			
    		}
    		
    	}
    }
    
    /**
     * Derives organization-to-knowledge and organization-to-belief links from member agents. For
     * each organization and item without a positive link, the value is the share of agents with a
     * positive link to the organization that also have a positive link to the item. For example, 4
     * member agents of whom 1 holds the item give 0.25.
     */
    public static void addAggregatedKnowledgeToOrganization(MetaMatrix mm) {
    	Nodeset ns1 = mm.getOrCreateNodeset("agent", "agent");
    	Nodeset ns2 = mm.getOrCreateNodeset("knowledge", "knowledge");
    	Nodeset beliefNS = mm.getOrCreateNodeset("belief", "belief");
    	Nodeset orgNS = mm.getOrCreateNodeset("organization", "belief");
    	
    	Graph orgKBGraph = getOrCreateDirectedGraph(mm, orgNS, ns2);
    	Graph agentOrgGraph = getOrCreateDirectedGraph(mm, ns1, orgNS);
    	Graph agentKBGraph = getOrCreateDirectedGraph(mm, ns1, ns2);
    	Graph orgKBelief = getOrCreateDirectedGraph(mm, orgNS, beliefNS);
    	Graph agentBeliefGraph = getOrCreateDirectedGraph(mm, ns1, beliefNS);
    	
    	for(OrgNode ogn: orgNS.getNodes()) {
    		for(OrgNode kb: ns2.getNodes()) {
    			// Existing positive links are left as they are, so only missing or non-positive
    			// pairs get a derived value.
    			if(isThereEdge(orgKBGraph,ogn, kb))
    				continue;
    			
    			double num = 0;
    			double den = 0;
    			
    			for(OrgNode agn: ns1.getNodes()) {
    				if(isThereEdge(agentOrgGraph, agn, ogn))
    					den++;
    				if(isThereEdge(agentKBGraph, agn, kb) && isThereEdge(agentOrgGraph, agn, ogn))
    					num++;
    			}
    			
    			// Knowledge links are skipped when no member holds the item, while the belief loop
    			// below writes 0.0 in that case, as long as the organization has at least one
    			// agent.
    			if(den == 0 || num == 0)
    				continue;
    			
    			orgKBGraph.createEdge(ogn, kb, (float)(num/den));
    		}
    	}
    	for(OrgNode ogn: orgNS.getNodes()) {
    		for(OrgNode belief: beliefNS.getNodes()) {
    			if(isThereEdge(orgKBelief,ogn, belief))
    				continue;
    			
    			double num = 0;
    			double den = 0;
    			for(OrgNode agn: ns1.getNodes()) {
    				if(isThereEdge(agentOrgGraph, agn, ogn))
    					den++;
    				if(isThereEdge(agentBeliefGraph, agn, belief) && isThereEdge(agentOrgGraph, agn, ogn))
    					num++;
    			}
    			
    			if(den == 0)
    				continue;
    			orgKBelief.createEdge(ogn, belief,(float)(num/den));
    		}
    	}
    	
    	
    }
    
    /**
     * Returns the first graph running exactly from ns1 to ns2, creating one with the id
     * "ns1id---ns2id" when there is none.
     */
    public static Graph getOrCreateDirectedGraph(MetaMatrix mm, Nodeset ns1, Nodeset ns2) {
    	Graph g = null;
    	List<Graph> some = getDirectedGraph(mm, ns1, ns2);
		if(some.size() == 0)
			g = mm.getOrCreateNetwork(ns1.getId()+ "---" + ns2.getId(), ns1, ns2);
    	else
    		g = some.get(0);
    	return g;
    }
    
    /**
     * True only when a link from ogn to kb exists and its value is above zero; a NaN value also
     * fails the greater-than test, so it returns false.
     */
    public static boolean isThereEdge(Graph graph, OrgNode ogn, OrgNode kb) {
    	if(graph.getLink(ogn, kb) != null) {
    		if(graph.getLink(ogn, kb).getValue() != Float.NaN) {
    			if(graph.getLink(ogn, kb).getValue() >0)
    				return true;
    		}
    	}
    	return false;
    	
    }
    
    /**
     * Searches the graphs incident to both nodes' containers, in either argument order, for a link
     * between the two nodes in either direction. Unlike isThereEdge, any existing link counts,
     * whatever its value.
     */
    public static boolean isUndirectedLink(MetaMatrix mm, OrgNode orgNode1, OrgNode orgNode2) {
    	List<Graph> graphs = mm.getIncidentGraphs(orgNode1.getContainer(), orgNode2.getContainer());
    	graphs.addAll(mm.getIncidentGraphs(orgNode2.getContainer(), orgNode1.getContainer()));
    	
    	
    	
    	for(Graph g: graphs) {
    		Edge e1 = g.getLink(orgNode1, orgNode2);
    		Edge e2 = g.getLink(orgNode2, orgNode1);
    		
    		if(e1 != null)
    			return true;
    		if(e2 != null)
    			return true;
    	}
    	
    	return false;
    }
    
    /** 
     * Add the knowledge and resource (abstract as knowledge belief) subject hold to knowledge belief
     */
    public static void addInferredKnowledgeToBelief(MetaMatrix mm) {
    	// Index 0 is agents and index 1 is organizations; in objNS, index 0 is knowledge and index
    	// 1 is resources. agentObjGraph[i][j] and objectBeliefGraph[j] use these same indices.
    	Nodeset[] knowledgeHolder = new Nodeset[2];
    	knowledgeHolder[0] = mm.getNodeset("agent");
    	knowledgeHolder[1] = mm.getNodeset("organization");
    	
    	Nodeset[] objNS = new Nodeset[2];
    	objNS[0] = mm.getNodeset("knowledge");
    	objNS[1] = mm.getNodeset("resource");
    	
    	Nodeset beliefNS = mm.getNodeset("belief");
    	
    	
    	Graph[][] agentObjGraph = new Graph[2][2];
    	for(int i = 0; i < knowledgeHolder.length; i++) {
    		for (int j = 0; j< objNS.length; j++) {
    			
    			
    			List<Graph> somegraphs = getDirectedGraph(mm,knowledgeHolder[i], objNS[j]);
    			
    			if(somegraphs.size() == 0)
    			agentObjGraph[i][j] = mm.getOrCreateNetwork(knowledgeHolder[i].getId()+ "---" + objNS[j].getId(), knowledgeHolder[i], objNS[j]);
    			else
    				agentObjGraph[i][j] = somegraphs.get(0);
    		}
    	}
    	Graph agentBeliefGraph[] = new Graph[2];
    	for(int i = 0; i < knowledgeHolder.length; i++) {
    		
    		 	List<Graph> someG = getDirectedGraph(mm, knowledgeHolder[i], beliefNS);
    		 	if(someG.size() == 0)
    		 		agentBeliefGraph[i] = mm.getOrCreateNetwork(knowledgeHolder[i].getId() + "---" + "belief", knowledgeHolder[i], beliefNS);
    		 	else
    		 		agentBeliefGraph[i] = someG.get(0);
		}
    	
    	Graph objectBeliefGraph[] = new Graph[2];
    	// These two graphs are found or created by fixed id, without the direction filter used for
    	// the holder graphs above.
    	objectBeliefGraph[0] = mm.getOrCreateNetwork("knowledge" + "---" + "belief", objNS[0], beliefNS);
    	objectBeliefGraph[1] = mm.getOrCreateNetwork("resource" + "---" + "belief", objNS[1], beliefNS);
    	
    	// For each holder with a positive link to a belief, every knowledge or resource item that
    	// the holder positively links to gets a link to that belief, created without an explicit
    	// value. Agents and organizations feed the same object-to-belief graphs.
    	for(int i= 0; i < knowledgeHolder.length; i++) {
    		for(OrgNode holder: knowledgeHolder[i].getNodes()) {
    			for(OrgNode kb: beliefNS.getNodes()) {
    				if(isThereEdge(agentBeliefGraph[i], holder, kb)) {
    					System.out.println("!!! "+holder.getId() + "," + kb.getId() +":" + agentBeliefGraph[i].getLink(holder, kb).getValue());
    				
    					for(int j = 0; j < objNS.length; j++) {
    						for(OrgNode obj: objNS[j].getNodes()) {
    							if(isThereEdge(agentObjGraph[i][j], holder, obj)) {
    								objectBeliefGraph[j].createEdge(obj, kb);
    							}
    						}
    					}
    				}
    			}
    		}
    	}
    	System.out.println("!!! finished adding inferred KB");
    	
    	
    }
    
    /**
     * Substitutes the nodeset name in substList with original nodeset or DNA nodeset in mm
     */
    public static void changeToOriginalNodesetName(MetaMatrix mm, List<NodesetNameSubstitution> substList) {
    	// Substitutions are applied in list order, each one changing mm in place.
    	for(NodesetNameSubstitution nsm: substList) {
    		nsm.changeToOriginal(mm);
    	}
    }
    
    
    
    /**
     * Keeps only incident graphs whose source is ns1 and target is ns2, compared by reference. The
     * result is a new list and is empty when nothing matches.
     */
    public static List<Graph> getDirectedGraph(MetaMatrix mm, Nodeset ns1, Nodeset ns2) {
    	List<Graph> graphs = mm.getIncidentGraphs(ns1, ns2);
    	
    	
    	
    	List<Graph> rightDirection = new ArrayList<Graph>();
		
		
		for(Graph g: graphs) {
			if(g.getSourceNodeset() == ns1 && g.getTargetNodeset() == ns2)
				rightDirection.add(g);
		}
				
		return rightDirection;
    }
    
    /**
     * Gives the same answer as checking that getDirectedGraph returns a non-empty list, but stops
     * at the first match.
     */
    public static boolean checkGraphIsThere(MetaMatrix mm, Nodeset ns1, Nodeset ns2) {
    	List<Graph> graphs = mm.getIncidentGraphs(ns1, ns2);
    	if(graphs.size() ==0)
    		return false;
    	
    	
    	for(Graph g: graphs) {
			if(g.getSourceNodeset() == ns1 && g.getTargetNodeset() == ns2)
				return true;
		}
				
		return false;
    }
    
    /**
     * True when getIncidentGraphs finds graphs for the pair in either argument order.
     */
    public static boolean checkUndirectedGraphIsThere(MetaMatrix mm, Nodeset ns1, Nodeset ns2) {
    	List<Graph> graphs = mm.getIncidentGraphs(ns1, ns2);
    	if(graphs.size() ==0)
    		if(mm.getIncidentGraphs(ns2,ns1).size() ==0)
    		return false;
    	
    	return true;
    }
    
    
    
    /**
     * Unions the inputs into a new MetaMatrix. All nodesets and nodes are copied first, so the
     * endpoints of every graph exist before any graph is created; then each graph is found or
     * created by id.
     */
    public static MetaMatrix getAvgMetaMatrix(List<MetaMatrix> mms) throws Exception {
    	
    	MetaMatrix avgMM = new MetaMatrix();
    	
    	for(MetaMatrix mm: mms) {
    		for(Nodeset ns: mm.getNodesets()) {
    			Nodeset nsNew = avgMM.getOrCopyNodeset(ns);
    			for(OrgNode node: ns.getNodes())
    				nsNew.getOrCopyNode(node);
    		}
    	}
    	for(MetaMatrix mm: mms) {
    		for(Graph g: mm.getGraphs()) {
    			Graph gNew = avgMM.getOrCreateNetwork(g.getId(), avgMM.getNodeset(g.getSourceNodeset().getId()), avgMM.getNodeset(g.getTargetNodeset().getId()));
    			for(Edge e: g.getLinks()) {
    				// An edge already contained in the new graph is skipped, so matching edges
    				// from several inputs are not combined here.
    				if(gNew.containsEdge(e))
    					continue;
    				gNew.addEdge(e);
    			}
    		}
    	}
    	
    	return avgMM;
    }
    
    /**
     * Any failure, including a first result that is not a DynamicMetaNetwork, is printed and makes
     * the method return null.
     */
    public static MetaMatrix readDataFile(String filename) { 
        MetaMatrix miningData = null;
        try {
            AbstractImporter importer = new GraphImporterDynetml();
            importer.read(filename);
            DynamicMetaNetwork network = (DynamicMetaNetwork)importer.getFirstResult();
            miningData = network.getMetaMatrix();

        } catch(Exception e) {
            e.printStackTrace();
        }
        return miningData;
    }
    
    /**
     * Adds val to the link value through incrementLinkValue instead of replacing it; the double is
     * narrowed to float.
     */
    public static void changeEdgeValue(Graph g, OrgNode ogn, OrgNode newValue, double val) {
    	g.incrementLinkValue(ogn, newValue, (float)val);
    	
    }
    
    /**
     * Shifts three fixed belief links of agents by 0.5 each. Agents with a positive link to the
     * organization node with a fixed id get -0.5, +0.5 and -0.5. Agents whose ids match the fixed
     * list, ignoring case, get the opposite signs.
     */
    public static void addHamasSpecificBelief(MetaMatrix mm) {
    	
    	Nodeset agents = mm.getNodeset("agent");
    	Nodeset beliefs = mm.getNodeset("belief");
    	Nodeset orgs = mm.getNodeset("organization");
    	
    	Graph agentBelief = getOrCreateDirectedGraph(mm, agents, beliefs);
    	Graph agentOrg = getOrCreateDirectedGraph(mm, agents, orgs);
    	
    	OrgNode hamas = orgs.getNode("hamas");
    	
    	String []memberNames = {"tony_blair", "condoleezza_rice","jack_straw","dick_cheney","clinton"};
    	
    	for(OrgNode agent: agents.getNodes()) {
    		
    		// An agent that is both linked and listed receives both shifts, which cancel out
    		// because changeEdgeValue adds rather than sets.
    		if(isThereEdge(agentOrg, agent, hamas)) {
    			changeEdgeValue(agentBelief,agent, beliefs.getNode("hamas_is_a_terrorist_organization"),-0.5);
    			changeEdgeValue(agentBelief,agent, beliefs.getNode("hamas_is_a_government"),0.5);
    			changeEdgeValue(agentBelief,agent, beliefs.getNode("hamas_is_a_disarm"),-0.5);
    		}
    		
    		for(int i = 0; i < memberNames.length; i++) {
    			if(agent.getId().equalsIgnoreCase(memberNames[i])) {    				
    				changeEdgeValue(agentBelief,agent, beliefs.getNode("hamas_is_a_terrorist_organization"),0.5);
        			changeEdgeValue(agentBelief,agent, beliefs.getNode("hamas_is_a_government"),-0.5);
        			changeEdgeValue(agentBelief,agent, beliefs.getNode("hamas_is_a_disarm"),0.5);
    			}
    		}
    		
    	}
    	
    	
    	
    	
    }


}
