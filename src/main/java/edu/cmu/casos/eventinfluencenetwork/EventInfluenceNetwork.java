/*
 * Builds a directed network of EventNode objects joined by EventLink objects around one target
 * node of a MetaMatrix, and gives each event node a baseline probability picked by threshold rules
 * from an EventInfluenceNetworkSetting. The four-argument constructor first maps shortest incoming
 * paths from the target. It then walks predecessor links inside the target's own nodeset to create
 * the mode 0 objective events, and only after that adds the derived events, because every later
 * setup method gathers its origins by scanning the shared nodes list for mode 0. The nodes and
 * edges lists are the shared state, and writeAsSLTFileStupidWay serializes them to an AddFlow XML
 * file.
 */
package edu.cmu.casos.eventinfluencenetwork;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.neartermanalysis.util.MetaMatrixUtility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.xml.stream.XMLStreamException;

public class EventInfluenceNetwork {

	/**
	 * Width and height handed to every node tag written by writeAsSLTFileStupidWay.
	 */
	public static final int sizeX = 100, sizeY = 50;

	/**
	 * Every event node created by the setup methods, in creation order; link ends in the SLT
	 * output are positions in this list, and objective nodes come first because
	 * setupObjectiveEventNodesAndLinks runs first.
	 */
	public List<EventNode> nodes = new ArrayList<EventNode>();
	/**
	 * All links; setupObjectiveEventNodesAndLinks also registers its links on the source node
	 * through addEventLink, while the other setup methods add links only here.
	 */
	public List<EventLink> edges = new ArrayList<EventLink>();
	/**
	 * Shortest incoming-path map from the target over any node type, and the same map restricted
	 * to OBJECTIVETYPE nodes; the constructor fills both once.
	 */
	public HashMap<OrgNode, EventInfluencePath> shortest = new HashMap<OrgNode, EventInfluencePath>();	public HashMap<OrgNode, EventInfluencePath> shortestInObj = new HashMap<OrgNode, EventInfluencePath>();
	public MetaMatrix mat;
	public EventInfluenceNetworkSetting setting;
	public OrgNode targetTask;
	//if the influence network type is single agent
	public String[] OBJECTIVETYPE = {"task"};
	public String[] AGENTTYPE = {"agent"};
	public String[] KNOWLEDGETYPE = {"knowledge"};
	public String[] RESOURCETYPE = {"resource"};
	public String[] ORGANIZATIONTYPE = {"organization"};
	public String[] LOCATIONTYPE = {"location"};
	public String[] EVENTTYPE = {"event"};
	public String[] BELIEFTYPE = {"belief"};
	/**
	 * When true, setupObjectiveEventNodesAndLinks creates only the target's own objective node, so
	 * every derived event hangs off that single origin.
	 */
	public boolean elementTaskAnalysis;

	/**
	 * Sets only the setting; mat and targetTask stay null and the lists stay empty, so mat must be
	 * assigned before the shortest-path or setup methods are called.
	 */
	public EventInfluenceNetwork(EventInfluenceNetworkSetting setting){
		this.setting = setting;
	}
	public EventInfluenceNetwork(MetaMatrix mat, EventInfluenceNetworkSetting setting, OrgNode targetTask) {
		this(mat, setting, targetTask, false);
	}

	/**
	 * Any influenceNetworkType other than 0 or 1 stores the arguments but builds nothing. Type 0
	 * reads the positive and negative influence probabilities at indices 0 to 5 and type 1 reads
	 * them at 0 to 12, so both arrays must be at least that long.
	 */
	public EventInfluenceNetwork (MetaMatrix mat, EventInfluenceNetworkSetting setting, OrgNode targetTask, boolean elementTaskAnalysis) {
		// initialize objects
		this.elementTaskAnalysis = elementTaskAnalysis;
		this.mat = mat;
		this.setting = setting;
		this.targetTask = targetTask;

		// single agent influence network
		if(setting.influenceNetworkType == 0){
			// initialize shortest path info
			shortest = setupShortestPathFromNode(targetTask);
			// initialize shortest path info from task node to task node
			shortestInObj = setupShortestPathFromNode(targetTask,OBJECTIVETYPE);

			// initialize and setup links and edges
			// initialize EN CT<- OT
			setupObjectiveEventNodesAndLinks(mat, targetTask, setting.positiveInfluenceProb[0], setting.negativeInfluenceProb[0]);
			//initialize EN A->K
			setupPairNodesAndLinks(mat, AGENTTYPE, KNOWLEDGETYPE, 5, setting.positiveInfluenceProb[5],setting.negativeInfluenceProb[5],3);
			//initialize EN A-R
			setupPairNodesAndLinks(mat, AGENTTYPE, RESOURCETYPE, 1,setting.positiveInfluenceProb[4], setting.negativeInfluenceProb[4],3);
			//initialize U OT<-EN	(sufficients whether a agent can do this task, and the number of tasks assigned to this agent (more is better))
			//initialize U OT->EN	(importance of the task / higher = higher probability to be considered good agent node)
			// initialize C OT<-EN	(complex node, node that is result of domain expert (hard formalization and the same to importance node) A<->K<->Resource or A<->L)
			setupAssignemntNodesAndLinks(mat, AGENTTYPE, setting.positiveInfluenceProb[3],setting.negativeInfluenceProb[3], 4);

			// Importance and complexity run after the pair and assignment setup but read only mode
			// 0 nodes, so the nodes added by those earlier calls do not change their result.
			setupImportanceNodesAndLinks(mat,setting.positiveInfluenceProb[2],setting.negativeInfluenceProb[2]);
			//importance
			//Complex
			setupComplexNodesAndLinks(mat,setting.positiveInfluenceProb[1],setting.negativeInfluenceProb[1]);

		// multi agent influence network
		}else if(setting.influenceNetworkType == 1){
			// Widening the objective types lets shortestInObj paths pass through event nodes as
			// well as tasks, so it has to happen before the shortest-path calls below.
			OBJECTIVETYPE = new String[2];
			OBJECTIVETYPE[0] = "event";	OBJECTIVETYPE[1] = "task";	// initialize shortest path info

			shortest = setupShortestPathFromNode(targetTask);
			// initialize shortest path info from task node to task node
			shortestInObj = setupShortestPathFromNode(targetTask,OBJECTIVETYPE);

			// initialize and setup links
			// initialize EN CT<- OT
			setupObjectiveEventNodesAndLinks(mat, targetTask, setting.positiveInfluenceProb[0], setting.negativeInfluenceProb[0]);
			//initialize EN A->K
			setupPairNodesAndLinks(mat, AGENTTYPE, KNOWLEDGETYPE, 5, setting.positiveInfluenceProb[5],setting.negativeInfluenceProb[5],3);
			//initialize EN A-R
			setupPairNodesAndLinks(mat, AGENTTYPE, RESOURCETYPE, 1,setting.positiveInfluenceProb[4], setting.negativeInfluenceProb[4],2);
			//initialize EN O-K
			setupPairNodesAndLinks(mat, ORGANIZATIONTYPE, KNOWLEDGETYPE, 7, setting.positiveInfluenceProb[8],setting.negativeInfluenceProb[8],7);
			//initialize EN O-R
			setupPairNodesAndLinks(mat, ORGANIZATIONTYPE, RESOURCETYPE, 6, setting.positiveInfluenceProb[9],setting.negativeInfluenceProb[9],8);
			//initialize EN L-K
			setupPairNodesAndLinks(mat, LOCATIONTYPE, KNOWLEDGETYPE, 10, setting.positiveInfluenceProb[11],setting.negativeInfluenceProb[11],10);
			//initialize EN L-R
			setupPairNodesAndLinks(mat, LOCATIONTYPE, RESOURCETYPE, 9, setting.positiveInfluenceProb[12],setting.negativeInfluenceProb[12],11);


			//initialize U/C OT<-EN	(sufficiency of personnel, resource, availability of knowledge)
			setupAssignemntNodesAndLinks(mat, AGENTTYPE, setting.positiveInfluenceProb[3],setting.negativeInfluenceProb[3], 4);
			// Organization and location holders use their own parameter rows, baselines and
			// created node types, chosen by nodeMode 6 and 9.
			setupAssignemntNodesAndLinks(mat, ORGANIZATIONTYPE, setting.positiveInfluenceProb[7],setting.negativeInfluenceProb[7], 6);
			setupAssignemntNodesAndLinks(mat, LOCATIONTYPE, setting.positiveInfluenceProb[10],setting.negativeInfluenceProb[10], 9);
			//importance
			setupImportanceNodesAndLinks(mat,setting.positiveInfluenceProb[2],setting.negativeInfluenceProb[2]);

			//Complex
			setupComplexNodesAndLinks(mat,setting.positiveInfluenceProb[1],setting.negativeInfluenceProb[1]);
		}
	}
	/**
	 * For each objective event, counts the task's knowledge or resource neighbours (numK) and
	 * agent neighbours (numA), then adds a mode 4 complexity node linked from that objective. The
	 * level is the last i from 1 upward whose thresholds paramHeuristic[1][i-1] and
	 * paramHeuristic[0][i-1] are both met, or 0 if none is. Example: agent thresholds {1,3},
	 * knowledge thresholds {2,4}, numA 2 and numK 5; i=1 passes and i=2 fails, giving level 1.
	 */
	public void setupComplexNodesAndLinks(MetaMatrix mat,
			double positiveInfluenceProb, double negativeInfluenceProb) {
		List<EventNode> origins = new ArrayList<EventNode>();
		// get objective type event nodes
		for(EventNode event : nodes){
			// Only objective events serve as origins, so the importance and other derived nodes
			// already in the list get no complexity node of their own.
			if(event.mode == 0) origins.add(event);
		}
		for(EventNode origin : origins){
			OrgNode OriginNode = origin.getOrgNodeFromObjType();
			Set<OrgNode> neighbors = OriginNode.getNeighborNodes();
			int numK = 0, numA = 0;
			for(OrgNode neighbor : neighbors){
				if(isNodeThisType(neighbor, KNOWLEDGETYPE)||isNodeThisType(neighbor, RESOURCETYPE)){
					numK++;
				}
				if(isNodeThisType(neighbor, AGENTTYPE)){
					numA++;
				}
			}
			EventNode complexEvent = new EventNode(OriginNode, 4);
			int level = 0;
			// The loop never breaks, so a later level that passes overrides an earlier one even
			// when a level in between failed.
			for(int i = 1; i < setting.baselineProbComplexity.length; i++){
				if(numK >= setting.paramHeuristic[1][i-1]
						&&numA >= setting.paramHeuristic[0][i-1]){
					level = i;
				}
			}
			this.nodes.add(complexEvent);
			complexEvent.baseline = setting.baselineProbComplexity[level];
			edges.add(new EventLink(origin, complexEvent, positiveInfluenceProb, negativeInfluenceProb));
		}
	}
	/**
	 * Builds a separate directed meta-matrix whose nodes are the objective nodes and whose edges
	 * copy each objective's outgoing eventLinks. It computes out-degree and betweenness centrality
	 * on it and gives each objective a mode 3 importance node whose baseline depends on those two
	 * values.
	 */
	public void setupImportanceNodesAndLinks(MetaMatrix mat, double positiveInfluenceProb, double negativeInfluenceProb) {
		// get objective type event nodes
		List<EventNode> origins = new ArrayList<EventNode>();
		for(EventNode event : nodes){
			if(event.mode == 0) origins.add(event);
		}
		// create a new meta-matrix to caluclate centrality measures with sub-network

		MetaMatrix subNetwork = new MetaMatrix();
		// The nodeset has id and type agent while its nodes carry the objective node ids; the
		// measure results are matched back by id only.
		Nodeset nodeset = subNetwork.getOrCreateNodeset("agent", "agent");
		for(EventNode origin : origins){
			nodeset.getOrCreateNode(origin.getOrgNodeFromObjType().getId());
		}
		Graph net = subNetwork.getOrCreateNetwork("task-to-task", nodeset, nodeset);
		net.setDirected(true);
		for(EventNode origin : origins){
			// Only links whose from end is the origin become edges, each with weight 1.
			for(EventLink link : origin.eventLinks){
				if(link.from==origin){
					net.createEdge(origin.getOrgNodeFromObjType().getId(), link.to.getOrgNodeFromObjType().getId(), 1.0f);
				}
			}
		}
		// Writes the sub-network to a.xml in the working directory; a failed write is printed and
		// the measures are still computed.
		try {
			subNetwork.writeToFile(new File("a.xml"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
		// calculate two measures (out-degree centrality / between centrality)
		String[] measures = new String[2]	;
		measures[0] = "outDegreeCentrality";
		measures[1] = "betweennessCentrality";

		Algorithms.MeasureValue[] results = new Algorithms.MeasureValue[measures.length];
		// nodeLevel[0] of each result holds parallel ids and values arrays, which the lookup below
		// reads.
		for(int i = 0 ; i < measures.length; i++){
			results[i] = Measures.computeMeasure(subNetwork, measures[i]);
		}
		// get the maximum value of the measure
		double[] max = new double[measures.length];
		for(int i = 0 ; i < measures.length; i++){
			for(int n = 0 ; n < results[i].nodeLevel[0].values.length; n++){
				if(max[i] < results[i].nodeLevel[0].values[n]){
					max[i] = results[i].nodeLevel[0].values[n];
				}
			}
		}
		// create event nodes and link to the objective events
		for(EventNode origin : origins){
			OrgNode OriginNode = origin.getOrgNodeFromObjType();
			double[] values = new double[measures.length];
			for(int i = 0 ; i < values.length; i++){
				// Ids are compared ignoring case; a node with no matching id keeps the value 0.
				for(int n = 0 ; n < results[i].nodeLevel[0].ids.length; n++){
					if(results[i].nodeLevel[0].ids[n].equalsIgnoreCase(OriginNode.getId())){
						values[i] = results[i].nodeLevel[0].values[n];
					}
				}
			}
			// pick the first level whose thresholds neither measure exceeds, otherwise the last level
			boolean stop = false;
			int baselineProbDefinedIndex = 0;
			// Example: out-degree thresholds {0.2,0.5}, betweenness thresholds {0.1,0.4} and three
			// baselines. Values (0.3,0.05) fail at i=0 because 0.3 exceeds 0.2 and pass at i=1, so
			// index 1 is used, while (0.6,0.05) fail both and fall through to index 2.
			for(int i = 0 ; i < setting.baselineProbImportance.length -1; i++){
				if(!(values[0] > setting.paramHeuristic[2][i]
						|| values[1] > setting.paramHeuristic[3][i])){
					baselineProbDefinedIndex = i;
					stop = true;
					break;
				}
			}
			if(stop == false){
				baselineProbDefinedIndex = setting.baselineProbImportance.length -1;
			}

			EventNode importanceNode = new EventNode(OriginNode, 3);
			this.nodes.add(importanceNode);
			importanceNode.baseline = setting.baselineProbImportance[baselineProbDefinedIndex];
			edges.add(new EventLink(origin, importanceNode, positiveInfluenceProb, negativeInfluenceProb));
		}
	}

	/**
	 * Resource : agent nodes have link to task nodes and resources / knowledge
	 */
	public void setupAssignemntNodesAndLinks(MetaMatrix mat, String[] node_types, double positiveInfluenceProb,
			double negativeInfluenceProb, int nodeMode) {
		// nodeMode picks the parameter rows, the baseline array and the created node type: 4 for
		// agents, 6 for organizations, 9 for locations. Any other value leaves these arrays null,
		// so reading personnelBoundMode[0] below throws NullPointerException. All three modes
		// share the personnel bound rows 23 and 24.
		double[] maxAssignedTasks = null;
		double[] param_NumPersonnelBoundPairOfTaskAgent = null;
		double[] numResourcesVec = null;
		double[] personnelBoundMode = null;
		double[] baseline_affected_by_resource = null;
		int influenceNodeType = 2;

		if(nodeMode == 4){
			maxAssignedTasks = setting.paramHeuristic[4];
			numResourcesVec = setting.paramHeuristic[5];
			param_NumPersonnelBoundPairOfTaskAgent = setting.paramHeuristic[23];
			personnelBoundMode = setting.paramHeuristic[24];
			baseline_affected_by_resource =  setting.baselineProbSufficientPersonnel;
			influenceNodeType = 2;
		}else if (nodeMode == 6){
			maxAssignedTasks = setting.paramHeuristic[11];
			numResourcesVec = setting.paramHeuristic[12];
			param_NumPersonnelBoundPairOfTaskAgent = setting.paramHeuristic[23];
			personnelBoundMode = setting.paramHeuristic[24];
			baseline_affected_by_resource =  setting.baselineProbOrgSufficientPersonnel;
			influenceNodeType = 8;
		}else if (nodeMode == 9){
			maxAssignedTasks = setting.paramHeuristic[17];
			numResourcesVec = setting.paramHeuristic[18];
			param_NumPersonnelBoundPairOfTaskAgent = setting.paramHeuristic[23];
			personnelBoundMode = setting.paramHeuristic[24];
			baseline_affected_by_resource =  setting.baselineProbLocSufficientPersonnel;
			influenceNodeType = 11;
		}
		// get objective type event nodes
		List<EventNode> origins = new ArrayList<EventNode>();
		for(EventNode event : nodes){
			if(event.mode == 0) origins.add(event);
		}
		// zero selects the resource coverage heuristic, otherwise the personnel count bounds are used
		if(personnelBoundMode[0] == 0){
			// For each resource or knowledge neighbour of the task, counts how many neighbours of
			// type node_types are also adjacent to it. The node and link are created before the
			// baseline is chosen, so a task with no such holders still gets a node, with baseline
			// index 0.
			for(EventNode origin : origins){
				OrgNode OriginNode = origin.getOrgNodeFromObjType();
				Set<OrgNode> neighborNodes = OriginNode.getNeighborNodes();
				List<OrgNode> agents = new ArrayList<OrgNode>();
				List<OrgNode> resources = new ArrayList<OrgNode>();
				for(OrgNode node : neighborNodes){
					if(isNodeThisType(node, node_types)) agents.add(node);
					if(isNodeThisType(node, RESOURCETYPE)||isNodeThisType(node, KNOWLEDGETYPE)) resources.add(node);
				}
				int[] numAgentswithResource = new int[resources.size()];
				for(int i = 0 ; i < resources.size(); i++){
					OrgNode resource = resources.get(i);
					for( OrgNode agent : agents){
						if( agent.getNeighborNodes().contains(resource)){
							numAgentswithResource[i]++;
						}
					}
				}
				EventNode max_assigned_events = new EventNode(agents, OriginNode, influenceNodeType);
				this.nodes.add(max_assigned_events);
				edges.add(new EventLink(origin, max_assigned_events, positiveInfluenceProb, negativeInfluenceProb));
				if(agents.size()==0){
					max_assigned_events.baseline = baseline_affected_by_resource[0];
					continue;
				}
				boolean whenduringAgentHasValue = false;
				boolean whenMoreThanAgentHasValue = false;
				int numWhenDuringAgentHasValue = 0;
				// Flags whether any resource has exactly maxAssignedTasks[0] holders and whether
				// any has more than that plus one. Example: maxAssignedTasks[0]=1 and counts
				// {1,0,3} give one exact match and 3 > 2, so both flags are true and the ratio is
				// 1/3; against numResourcesVec[0]=0.5 this picks index 2.
				for( int i = 0 ; i < numAgentswithResource.length; i++){
					if(numAgentswithResource[i] == maxAssignedTasks[0]){
						whenduringAgentHasValue = true;
						numWhenDuringAgentHasValue++;
					}
					if(numAgentswithResource[i] > maxAssignedTasks[0]+1){
						whenMoreThanAgentHasValue = true;
					}
				}
				// With no resource or knowledge neighbours this divides 0 by 0 and gives NaN, but
				// both flags are then false, so index 3 is chosen and the ratio is never read.
				double ratioAgentsSatisitfy = ((double)numWhenDuringAgentHasValue)/((double)numAgentswithResource.length);
				// A count of exactly maxAssignedTasks[0]+1 sets neither flag, so a task whose
				// resources all have that count lands on index 3.
				if(whenduringAgentHasValue == false && whenMoreThanAgentHasValue == true){
					max_assigned_events.baseline = baseline_affected_by_resource[4];
				}else if(whenduringAgentHasValue == false && whenMoreThanAgentHasValue == false ){
					max_assigned_events.baseline = baseline_affected_by_resource[3];
				}else if(whenduringAgentHasValue == true ){
					if(ratioAgentsSatisitfy < numResourcesVec[0]){
						max_assigned_events.baseline = baseline_affected_by_resource[2];
					}else{
						max_assigned_events.baseline = baseline_affected_by_resource[1];
					}
				}
			}
		}else{

			for(EventNode origin : origins){
				OrgNode OriginNode = origin.getOrgNodeFromObjType();
				Set<OrgNode> neighborNodes = OriginNode.getNeighborNodes();
				List<OrgNode> agents = new ArrayList<OrgNode>();
				for(OrgNode node : neighborNodes){
					if(isNodeThisType(node, node_types)) agents.add(node);
				}
				EventNode max_assigned_events = new EventNode(agents, OriginNode, influenceNodeType);
				this.nodes.add(max_assigned_events);
				edges.add(new EventLink(origin, max_assigned_events, positiveInfluenceProb, negativeInfluenceProb));
				boolean alreadystop = false;
				// Picks the first bound strictly above the number of holders: with bounds {1,3}
				// and three baselines, 0 holders give index 0, 2 give index 1 and 5 give the last.
				// The baseline array must have at least as many entries as there are bounds.
				for(int i = 0 ; i < param_NumPersonnelBoundPairOfTaskAgent.length; i++){
					if(agents.size() < param_NumPersonnelBoundPairOfTaskAgent[i]){
						max_assigned_events.baseline = baseline_affected_by_resource[i];
						alreadystop = true;
						break;
					}
				}
				if(alreadystop == false){
					max_assigned_events.baseline = baseline_affected_by_resource[ baseline_affected_by_resource.length-1];
				}
			}
		}
	}

	/**
	 * For each objective task, adds one nodeType node per node_types2 neighbour, linked from that
	 * objective. Its baseline depends on how many of the task's node_types1 neighbours have an
	 * undirected link to it. pairType picks the match, mismatch and baseline rows; a value other
	 * than 2, 3, 7, 8, 10 or 11 leaves them null, and the first comparison then throws.
	 */
	public void setupPairNodesAndLinks(MetaMatrix mat, String[] node_types1,String[] node_types2, int nodeType,
			double positiveInfluenceProb, double negativeInfluenceProb, int pairType) {
		double[] match=null, mismatch = null, baseline=null;
		if(pairType == 7){	// organization - knowledge
			match = setting.paramHeuristic[15];
			mismatch = setting.paramHeuristic[16];
			baseline = setting.baselineProbOrgSufficientExpertise;
		}else if(pairType == 8){	// organization - resource
			match = setting.paramHeuristic[13];
			mismatch = setting.paramHeuristic[14];
			baseline = setting.baselineProbOrgSufficientResource;
		}else if(pairType == 10){	// location - knowledge
			match = setting.paramHeuristic[21];
			mismatch = setting.paramHeuristic[22];
			baseline = setting.baselineProbLocSufficientExpertise;
		}else if(pairType == 11){	// location - resource
			match = setting.paramHeuristic[19];
			mismatch = setting.paramHeuristic[20];
			baseline = setting.baselineProbLocSufficientResource;
		}else if(pairType == 3){
			match = setting.paramHeuristic[8];	//	match
			mismatch = setting.paramHeuristic[9];	// mismatch
			baseline = setting.baselineProbSufficientExpertise;
		}else if(pairType == 2){
			match = setting.paramHeuristic[6];	//	match
			mismatch = setting.paramHeuristic[7];
			baseline = setting.baselineProbSufficientResource;
		}
		// get objective type event nodes
		List<EventNode> origins = new ArrayList<EventNode>();
		for(EventNode event : nodes){
			if(event.mode == 0) origins.add(event);
		}
		// compute the number of matches and mismatches
		for(EventNode origin : origins){
			// A knowledge or resource node shared by two tasks yields two separate event nodes,
			// one under each objective.
			Set<OrgNode> neighborNodes = origin.getOrgNodeFromObjType().getNeighborNodes();
			List<OrgNode> agents = new ArrayList<OrgNode>();
			List<OrgNode> knowledges = new ArrayList<OrgNode>();
			for(OrgNode node : neighborNodes){
				if(isNodeThisType(node, node_types1)) agents.add(node);
				if(isNodeThisType(node, node_types2)) knowledges.add(node);
			}
			for(OrgNode knowledge : knowledges){
				int num = 0;
				for(OrgNode agent : agents){
					if(MetaMatrixUtility.isUndirectedLink(mat, agent, knowledge) == true){
						num ++;
					}
				}
				EventNode keyDifferenceNode = new EventNode(knowledge, nodeType);
				this.nodes.add(keyDifferenceNode);	// add matches/mismatches nodes info
				edges.add(new EventLink(origin, keyDifferenceNode, positiveInfluenceProb, negativeInfluenceProb));	// add edge between origin to this node
				// Example with match[0]=1 and mismatch[0]=0: one holder gives baseline[0], none
				// gives baseline[1] and three give baseline[2]. A count below mismatch[0] that
				// differs from match[0] leaves the baseline unassigned here.
				if(num == match[0]){
					keyDifferenceNode.baseline = baseline[0];
				}else if(num == mismatch[0]) {
					keyDifferenceNode.baseline = baseline[1];
				} else if(num > mismatch[0]) {
					keyDifferenceNode.baseline = baseline[2];
				}
			}
		}
	}
	// create the shortest path {A => B} and {B => A}
	public HashMap<OrgNode, EventInfluencePath> setupShortestPathFromNode(OrgNode origin ){
		return setupShortestPathFromNode(origin, null);
	}
	/**
	 * Breadth-first search from origin over nodes that have an edge into the current node; each
	 * reached node gets an EventInfluencePath built by extending its parent's path. A neighbour is
	 * accepted only if an edge exists in either direction in the first graph listed between the
	 * two nodesets. When pathNodetypes is given, its type must also be listed. Origin always maps
	 * to a path from the no-argument constructor. Reads this.mat, so mat must be set.
	 */
	public HashMap<OrgNode, EventInfluencePath> setupShortestPathFromNode(OrgNode origin, String[] pathNodetypes ){
		HashMap<OrgNode, EventInfluencePath> result = new HashMap<OrgNode, EventInfluencePath>();
		result.put(origin, new EventInfluencePath());

		List<OrgNode> shortestPathQueue = new ArrayList<OrgNode>();
		shortestPathQueue.add(origin);

		while(!shortestPathQueue.isEmpty()){
			OrgNode currentNode = shortestPathQueue.get(0);
			shortestPathQueue.remove(0);
			EventInfluencePath currentPath = result.get(currentNode);
			Set<OrgNode> neighbors = currentNode.getNeighborNodesFromIncomingEdge();
			for(OrgNode neighborNode : neighbors){
				// An empty graph list for the pair of nodesets makes get(0) throw.
				Graph G1 = mat.getIncidentGraphs(neighborNode.getContainer(), currentNode.getContainer()).get(0);
				Graph G2 = mat.getIncidentGraphs( currentNode.getContainer(),neighborNode.getContainer()).get(0);
				if( MetaMatrixUtility.isThereEdge(G1, neighborNode, currentNode)
						||	MetaMatrixUtility.isThereEdge(G2, currentNode, neighborNode)){
					if(pathNodetypes != null){
						if(isNodeThisType(neighborNode, pathNodetypes)){

						}else{
							continue;
						}
					}
					if(result.get(neighborNode) ==null){
						result.put(neighborNode,new EventInfluencePath(currentPath, neighborNode));
						shortestPathQueue.add(neighborNode);
					}else{
						// A node already reached is queued again only when the current path plus
						// one step is strictly shorter, so stored lengths only decrease and the
						// search ends.
						if(result.get(neighborNode).length() >  currentPath.length()+1){
							shortestPathQueue.add(neighborNode);
							result.remove(neighborNode);
							result.put(neighborNode,new EventInfluencePath(currentPath, neighborNode));
						}
					}
				}
			}
		}

		return result;
	}
	/**
	 * Compares the node's nodeset type with each entry ignoring case; an empty array matches
	 * nothing.
	 */
	public boolean isNodeThisType(OrgNode node, String[] type){
		String nodeType = node.getContainer().getType();
		for (int i = 0 ; i < type.length; i++){
			if(nodeType.equalsIgnoreCase(type[i])){
				return true;
			}
		}
		return false;
	}
	/**
	 * Creates the target's objective node, then walks backwards through links inside the target's
	 * own nodeset. Each link into a processed node, except links leaving the target, yields an
	 * objective node for its source, reused if one exists, and a link from the later node to that
	 * predecessor. sourceNode and children are parallel queues, so they must always be added to
	 * and removed from together.
	 */
	public void setupObjectiveEventNodesAndLinks(MetaMatrix mat, OrgNode targetNode,
			double positiveInfluenceProb, double negativeInfluenceProb) {
		Graph original = mat.getIncidentGraphs(targetNode.getContainer(), targetNode.getContainer()).get(0);

		Vector<OrgNode> sourceNode = new Vector<OrgNode>();
		Vector<EventNode> children = new Vector<EventNode>();
		sourceNode.add(targetNode);
		EventNode eventTarget = new EventNode(targetNode, 0);
		eventTarget.baseline = setting.baselineProbForTask;
		this.nodes.add(eventTarget);
		children.add(eventTarget);
		// Returning here leaves exactly one objective node, so all derived events attach to the
		// target alone.
		if(this.elementTaskAnalysis) return;
		while(sourceNode.size() > 0){
			OrgNode source = sourceNode.remove(0);
			EventNode eventSource = children.remove(0);
			for (Edge e : original.getLinks()) {
				// Excluding the target as a source stops a cycle through the target from adding it
				// as its own predecessor.
				if(e.getTargetNode() == source && e.getSourceNode()!=targetNode){
					OrgNode newSource =  e.getSourceNode();
					// check the source node are matched with any sourcenode in Nodes
					EventNode eventNewSource = null;
					for(EventNode event : nodes){
						// Lookup is by identity on each node's first related node; when called
						// from the constructor, only objective nodes are in the list yet.
						if(event.relatedNode.get(0) == newSource){
							eventNewSource = event;
							break;
						}
					}
					if(eventNewSource == null){
						eventNewSource = new EventNode(newSource, 0);
						eventNewSource.baseline = setting.baselineProbForTask;;
						this.nodes.add(eventNewSource);
						sourceNode.add(newSource);
						children.add(eventNewSource);
					}
					boolean alreadyExistLink = false;
					// Scans every existing link, so each new link costs time in proportion to
					// edges.size().
					for(EventLink linkEvents : this.edges){
						if(linkEvents.from == eventNewSource && linkEvents.to == eventSource){
							alreadyExistLink = true;
							break;
						}
					}
					if(alreadyExistLink == true) continue;
					// The link goes from the later task to its predecessor and is stored both on
					// eventSource through addEventLink and in edges; setupImportanceNodesAndLinks
					// reads the eventSource copy.
					EventLink link = new EventLink(eventSource, eventNewSource, positiveInfluenceProb, negativeInfluenceProb);
					eventSource.addEventLink(link);
					edges.add(link);
				}
			}
		}
	}

	/**
	 * Return true if there is a directed path from node1 to node2
	 */
	private boolean isReachableFromTo(OrgNode node1, OrgNode node2) {
		List<OrgNode> queue = new ArrayList<>();
		Set<OrgNode> visited = new HashSet<>();
		queue.add(node1);
		while (!queue.isEmpty()) {
			OrgNode currentNode = queue.get(0);
			queue.remove(0);
			visited.add(currentNode);
			if (currentNode == node2) return true;
			Set<OrgNode> directedClosureSet = currentNode.getNeighborNodesFromOutgoingEdge();
			for (OrgNode orgNode : directedClosureSet) {
				if (!visited.contains(orgNode)) {
					queue.add(orgNode);
				}
			}
		}
		return false;
	}

	/**
	 * Builds the whole AddFlow XML document as one string: a header with node and link counts and
	 * default node style, one tag per node placed on a grid, and one tag per link that refers to
	 * nodes by their index in nodes.
	 */
	public void writeAsSLTFileStupidWay(String title){
		String content = "";
		content = content + "<AddFlow Nodes=\""+nodes.size()+"\" Links=\""+edges.size()+"\">";
		content = content + "<Version>1.5.0.2</Version>";
		content = content + "<DefaultNode>";
		content = content + "<FillColor>-32</FillColor>";
		content = content + "<TextColor>-12156236</TextColor>";
		content = content + "<Shape Type =\"RectEdgeRaised\" Orientation = \"so_0\"/>";
		content = content + "<Alignment>CenterBOTTOM</Alignment>";
		content = content + "<TextMargin Height = \"10\" Width = \"0\"/>";
		content = content + "<OwnerDraw>True</OwnerDraw>";
		content = content + "</DefaultNode>";
		int countX = 1, countY = 1, spacingX = 150, spacingY = 75;
		// Each row holds squareSetup-1 nodes because countX resets on reaching squareSetup: with
		// 10 nodes squareSetup is 3, so nodes sit at x 150 and 300 in rows at y 75, 150 and
		// onward. With one to three nodes squareSetup is 1, so only the first node triggers a row
		// change and all of them sit in one row at y 150.
		int squareSetup = (int)Math.sqrt(nodes.size());
		for(int i = 0 ; i < nodes.size(); i++){
			if(countX == squareSetup){
				countY++;
				countX = 1 ;
			}
			content = content + nodes.get(i).getSLTTagStupidWay(countX*spacingX, countY*spacingY, sizeX, sizeY);
			countX++;
		}
		for(int i = 0 ; i < edges.size(); i++){
			EventLink currentEdge = edges.get(i);
			int from = -1,to=-1;
			// Indices are found by identity; an end that is not in nodes gets -1. The target index
			// is passed first, then the source.
			for(int n = 0 ; n < nodes.size(); n++){
				if(nodes.get(n) == currentEdge.from) from = n;
				if(nodes.get(n) == currentEdge.to) to = n;
			}
			content = content + currentEdge.getSLTTagStupidWay(to, from);
		}
		content = content + "</AddFlow>";
		// An IOException is printed and rethrown as a RuntimeException.
		try {
			File file = new File(title);
			PrintWriter pwriter;
			pwriter = new PrintWriter(new FileWriter(file));
			pwriter.println(content);
			pwriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	/**
	 * Reads a meta-matrix file from the working directory, builds the network around one named
	 * task with default settings and writes the result to hey.slt.
	 */
	public static void main(String[] args) {
		MetaMatrix mat = MetaMatrixUtility.readDataFile("tanzania_3_bomb_procedure.xml");
		Nodeset taskNodeset = mat.getNodeset("task");
		OrgNode targetNode = taskNodeset.getNode("bomb_preparation");
		EventInfluenceNetworkSetting init = new EventInfluenceNetworkSetting();
		EventInfluenceNetwork oe = new EventInfluenceNetwork(mat, init, targetNode);
		oe.writeAsSLTFileStupidWay("hey.slt");
	}

}
