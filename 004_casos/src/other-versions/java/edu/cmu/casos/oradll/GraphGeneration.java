/*
 * Generates random graphs and wraps native analysis routines. Most generators are native methods
 * returning a BoolGraph. Each generator has a companion that builds a GenerateGraphParameterList
 * of named defaults, and an overload that reads those values back by position and forwards them.
 * The fixed degree distribution generator is written in Java: it expands a degree list into stubs
 * and pairs them at random, retrying up to ten times. createGraphFromBoolGraph turns a BoolGraph
 * into a Graph between two given node sets and adds it to the data model. The static block loads
 * the native library when the class is initialized.
 */
package edu.cmu.casos.oradll;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * This class holds a reference to the native OraDLL graph generation routines. Most functions here
 * act as wrappers to call OraDLL to generate a new graph and return it to java.
 */
public class GraphGeneration {

	/**
	 * Generator result: edges is an adjacency list in which edges[i] holds the column indices tied
	 * to row i, and a row may be null. success starts true and errorMessage stays null unless the
	 * producing code sets them.
	 */
	public static class BoolGraph {
		public String errorMessage;
		public boolean success = true;
		public int rows, cols;
		public int[][] edges;
	}

	static {
        OraConstants.loadOraJNILibrary();
	}

	/**
	 * Row i maps to rowNodeSet.getNode(i) and each stored index to colNodeSet.getNode(index), so
	 * both node sets must hold enough nodes for every index used. Event firing is off while edges
	 * are created and is put back to its previous value before the graph is added to dataModel.
	 */
	public static Graph createGraphFromBoolGraph(BoolGraph inGraph, MetaMatrix dataModel, String name, Nodeset rowNodeSet, Nodeset colNodeSet) throws DuplicateGraphException {
		boolean previousEventFiringState = dataModel.setEnableEvents(false);
		Graph graph = new Graph(name, rowNodeSet, colNodeSet, dataModel);
		// create the output graph.
		for (int i = 0; i < inGraph.edges.length; i++) {
			int[] ci = inGraph.edges[i];
			// Null rows, such as those a failed fixed degree run leaves, add no edges.
			if (ci != null) {
				for (int j = 0; j < ci.length; j++) {
					int to_index = inGraph.edges[i][j];
					graph.createEdge(rowNodeSet.getNode(i), colNodeSet.getNode(to_index));
				}
			}
		}
		dataModel.setEnableEvents(previousEventFiringState);
		dataModel.addNetwork(graph);
		return graph;
	}

	public static native BoolGraph createErdosGraph(int rows, int cols, double density, boolean allowDiagonal,
			boolean symmetric);

	/**
	 * Reads by position, so order and types must match getErdosGraphParameters: index 0 a Double
	 * density, 1 and 2 Booleans; another type throws ClassCastException.
	 */
	public static BoolGraph createErdosGraph(int rows, int cols,
			GenerateGraphParameterList parameterList) {
		double density = ((Double) parameterList.getParameterValue(0)).doubleValue();
		boolean allowDiagonal = ((Boolean) parameterList.getParameterValue(1)).booleanValue();
		boolean symmetric = ((Boolean) parameterList.getParameterValue(2)).booleanValue();
		return createErdosGraph(rows, cols, density, allowDiagonal, symmetric);
	}

	public static GenerateGraphParameterList getErdosGraphParameters() {
		GenerateGraphParameterList parameterList = new GenerateGraphParameterList();
		parameterList.setTitle("Erdos");
		parameterList.addParams("Density", new Double(0.05));
		parameterList.addParams("Allow diagonal links?", new Boolean(false));
		parameterList.addParams("Create a symmetric network?", new Boolean(true));
		return parameterList;
	}

	/**
	 * Pairs degree stubs at random into an adjacency list with one row per entry of degrees. A
	 * stub is drawn and given a partner; when some stub finds none, the whole construction
	 * restarts, up to ten tries. After ten failures success is false, errorMessage is Illogical
	 * request and every row of edges is null.
	 */
	public static BoolGraph createFixedDegreeDistributionGraph(
			boolean allowSelfLoops, boolean directed,
			boolean reverseDirection,Vector degrees) {
		BoolGraph g = new BoolGraph();
		g.rows = degrees.size();
		g.cols=g.rows;
		int tries=0;
		boolean done=false;
		ArrayList links=null;
		do { 
			tries++;
			System.out.println("Start fixed degree graph construction, try: "+tries);
			// Each try starts with fresh link lists and a fresh usedLinks table, so nothing from a
			// failed try carries over.
			g.edges= new int[g.rows][];
			links= new ArrayList();
			for (int i=0;i<g.rows;i++)
				links.add(new ArrayList());

			//Construct outdegree
			Hashtable usedLinks = new Hashtable();
			int[] outDegreeTally = new int[g.rows];

			for (int i=0;i<g.rows;i++){			
				outDegreeTally[i]=-1;
			}
			//Each node appears once for every tie it still has to place
			Enumeration e = degrees.elements();
			// Example: degrees [2,1,1] give stubs [0,0,1,2]. With all-zero degrees the list is
			// empty and the loop below never runs, so done stays false and all ten tries run,
			// while success keeps its default true and every row ends up empty.
			Vector targetVectorTries = new Vector();
			for(int i=0;i<g.rows;i++){
				int numberOfTies = (Integer) e.nextElement();
				for(int k=0;k<numberOfTies;k++){
					targetVectorTries.add(i);
				}
			}


			Random r = new Random();


			while(!targetVectorTries.isEmpty()){ 
				int sourceIndex = -1;
				int targetIndex = -1;
				int vectorIndex = r.nextInt(targetVectorTries.size()); 
				int source = (Integer) targetVectorTries.get(vectorIndex);
				targetVectorTries.removeElementAt(vectorIndex);
				System.out.println("grabbed source tie: "+source);
				// Undirected: the partner is another remaining stub, and a draw is rejected when
				// that tie already exists or is a disallowed self-loop. Example: from [0,1,2]
				// after drawing 0, partner 1 gives tie 0-1 and leaves [0,2].
				if (!directed){
					// pick the partner from the remaining ties, giving up after a bounded number of attempts
					int attempts=1;
					int tempDegreeSum=targetVectorTries.size()*10;
					while (attempts < tempDegreeSum && targetIndex==-1 && targetVectorTries.size()>0) {
						attempts++;
						sourceIndex = r.nextInt(targetVectorTries.size());
						targetIndex = (Integer) targetVectorTries.get(sourceIndex);
						if (usedLinks.containsKey(source+"\t"+targetIndex) ||(!allowSelfLoops && targetIndex==source)) {//fail 
							targetIndex=-1;
						}
					}

				}
				else {
					// In the directed case any node can be the target, and only the source's stubs
					// are used up. The number of attempts is capped at ten times the number of
					// nodes, so a source with no acceptable target ends the loop.
					int attempts=1;
					int tempDegreeSum=g.rows*10;
					while (attempts < tempDegreeSum && targetIndex==-1) {
						attempts++;
						targetIndex = r.nextInt(g.rows);
						// Groups as (source-to-target exists and not reversed) or
						// (target-to-source exists and reversed) or a disallowed self-loop, so the
						// key checked is the one the tie is stored under after the swap below.
						// With a single node a self-loop is let through, as no other target
						// exists.
						if (usedLinks.containsKey(source+"\t"+targetIndex) && !reverseDirection|| 
								usedLinks.containsKey(targetIndex+"\t"+source) && reverseDirection
								 || (!allowSelfLoops && targetIndex==source && g.rows>1)) {//fail 
							targetIndex=-1;
						}
					}
					// Reversed: the drawn node becomes the source, so the stub owner receives the
					// tie and the degree list counts inbound ties.
					if (reverseDirection && targetIndex>-1){
						int temp=source;
						source=targetIndex;
						targetIndex=temp;
					}
				}
				// Only the undirected branch sets sourceIndex, so only there is the partner's stub
				// removed too; in the directed case one stub makes one tie.
				if (targetIndex>-1){
					if (sourceIndex>-1) targetVectorTries.removeElementAt(sourceIndex);

					outDegreeTally[source]++;
					((ArrayList)links.get(source)).add(targetIndex);
					usedLinks.put(source+"\t"+targetIndex,1);
					System.out.println("added tie: "+source+" to "+targetIndex);
					// An undirected tie goes into both rows and both keys of usedLinks, so later
					// draws reject it either way round.
					if (!directed){
						outDegreeTally[targetIndex]++;
						((ArrayList)links.get(targetIndex)).add(source);
						usedLinks.put(targetIndex+"\t"+source,1);
						System.out.println("added symmetric tie: "+targetIndex+" to "+source);
					}
					// A failure clears the remaining stubs, ending the inner loop with done false
					// so the outer loop starts another try.
					done=true;
					g.errorMessage="";
					g.success = true;
				} else {
					System.out.println("Has an orphaned tie");
					done=false;
					g.errorMessage="Illogical request";
					g.success = false;
					targetVectorTries.clear();
				}
			}
		} while (!done && tries<10);

		// Copies each node's link list into an int array in the order ties were added.
		if (g.success){
			g.edges=new int[g.rows][];
			for (int i=0;i<g.rows;i++){
				ArrayList inner = (ArrayList) links.get(i);
				int w = inner.size();
				g.edges[i] = new int[w];
				for (int j=0;j<w;j++){
					int x = (Integer) inner.get(j);
					g.edges[i][j]=(Integer)inner.get(j);
				}
			}
		}
		return g;
	}

	public static BoolGraph createFixedDegreeDistributionGraph(
			GenerateGraphParameterList parameterList) {
		// Positions follow getFixedDegreeDistributionGraphParameters; the node count is the size
		// of the expanded degree list.
		boolean allowSelfLoops = (Boolean) parameterList.getParameterValue(0);
		boolean directed = (Boolean) parameterList.getParameterValue(1);
		boolean reverseDirection = (Boolean) parameterList.getParameterValue(2);
		Vector degrees = degreeListStrToVector((String)parameterList.getParameterValue(3));
		// Appends a Rows entry with the node count; each call on the same list appends another one
		// after index 3.
		parameterList.addParams("Rows", degrees.size());
		return createFixedDegreeDistributionGraph(allowSelfLoops, directed, reverseDirection, degrees);
	}

	public static GenerateGraphParameterList getFixedDegreeDistributionGraphParameters() {
		GenerateGraphParameterList parameterList = new GenerateGraphParameterList();
		parameterList.setTitle("Fixed Degree Distribution");
		parameterList.addParams("Allow self-loops?", new Boolean(false));
		parameterList.addParams("Construct directed-tie network", new Boolean(false));
		parameterList.addParams("If Directed, then count is inbound, else outbound", new Boolean(false));
		
		parameterList.addParams("Degree list (Comma seperated values; n@t format)", new String("The length of this string hack indicates the length of the string in the JTextField                                "));
		return parameterList;
	}

	/**
	 * Expands a comma separated degree list where n@t means n nodes of degree t and a plain t
	 * means one node. Spaces are removed first, so "3@2, 5" gives [2,2,2,5]; an empty string gives
	 * an empty vector, a part after a second @ is ignored, and a non-integer part throws
	 * NumberFormatException.
	 */
	public static Vector degreeListStrToVector(String strValue){
		Vector v = new Vector();
		strValue=strValue.replaceAll(" ", "");
		if (strValue.length()>0){
			String[] csvArray = strValue.split(",");
			for (int a=0;a<csvArray.length;a++){
				String[] tempArray = csvArray[a].split("@");
				int count=1;
				int val = new Integer(tempArray[0]);
				if (tempArray.length>1) {
					count=new Integer(tempArray[0]);
					val = new Integer(tempArray[1]);
				}
				for (int b=0;b<count;b++){
					v.add(val);
				}

			}
		}
		return v;
	}




	public static native BoolGraph createCorePeripheryGraph(int numNodes, double coreProportion, double coreDensity);

	/**
	 * Index 0 is the core proportion and 1 the core density, both Double, as set by
	 * getCorePeripheryGraphParameters.
	 */
	public static BoolGraph createCorePeripheryGraph(int numNodes,
			GenerateGraphParameterList parameterList) {
		double coreProportion = ((Double) parameterList.getParameterValue(0)).doubleValue();
		double coreDensity = ((Double) parameterList.getParameterValue(1)).doubleValue();
		return createCorePeripheryGraph(numNodes, coreProportion, coreDensity);
	}

	public static GenerateGraphParameterList getCorePeripheryGraphParameters() {
		GenerateGraphParameterList parameterList = new GenerateGraphParameterList();
		parameterList.setTitle("Core Periphery");
		parameterList.addParams("Proportion of core nodes", new Double(0.15));
		parameterList.addParams("Density of core nodes", new Double(0.3));
		return parameterList;
	}

	public static native BoolGraph createScaleFreeGraph(int numNodes, double density, int numInitialNodes, double initialDensity);

	/**
	 * Reads density, the Integer initial node count and initial density in the order of
	 * getScaleFreeGraphParameters.
	 */
	public static BoolGraph createScaleFreeGraph(int numNodes, GenerateGraphParameterList parameterList) {
		double density = ((Double) parameterList.getParameterValue(0)).doubleValue();
		int numInitialNodes = ((Integer) parameterList.getParameterValue(1)).intValue();
		double initialDensity = ((Double) parameterList.getParameterValue(2)).doubleValue();
		return createScaleFreeGraph(numNodes, density, numInitialNodes, initialDensity);
	}

	public static GenerateGraphParameterList getScaleFreeGraphParameters() {
		GenerateGraphParameterList parameterList = new GenerateGraphParameterList();
		parameterList.setTitle("Scale Free");
		parameterList.addParams("Density", new Double(0.05));
		parameterList.addParams("Initial node count", new Integer(10));
		parameterList.addParams("Initial density", new Double(0.05));
		return parameterList;
	}

	public static native BoolGraph createCellularGraph(int numNodes, int numCells, double innerDensity, double outerDensity);

	/**
	 * Reads the Integer cell count, then inner and outer Double densities, in the order of
	 * getCellularGraphParameters.
	 */
	public static BoolGraph createCellularGraph(int numNodes, GenerateGraphParameterList parameterList) {
		int numCells = ((Integer) parameterList.getParameterValue(0)).intValue();
		double innerDensity = ((Double) parameterList.getParameterValue(1)).doubleValue();
		double outerDensity = ((Double) parameterList.getParameterValue(2)).doubleValue();
		return createCellularGraph(numNodes, numCells, innerDensity, outerDensity);
	}

	public static GenerateGraphParameterList getCellularGraphParameters() {
		GenerateGraphParameterList parameterList = new GenerateGraphParameterList();
		parameterList.setTitle("Cellular");
		parameterList.addParams("Number of cells", new Integer(10));
		parameterList.addParams("Inner density", new Double(0.4));
		parameterList.addParams("Outer density", new Double(0.1));
		return parameterList;
	}

	public static native BoolGraph createLatticeGraph(int numNodes, int numNeighbors);

	public static GenerateGraphParameterList getLatticeGraphParameters() {
		GenerateGraphParameterList parameterList = new GenerateGraphParameterList();
		parameterList.setTitle("Lattice");
		parameterList.addParams("Number of neighbors", new Integer(10));
		return parameterList;
	}

	/**
	 * Index 0 must be the Integer neighbor count set by getLatticeGraphParameters.
	 */
	public static BoolGraph createLatticeGraph(int numNodes, GenerateGraphParameterList parameterList) {
		int numNeighbors = ((Integer) parameterList.getParameterValue(0)).intValue();
		return createLatticeGraph(numNodes, numNeighbors);
	}

	public static native BoolGraph createSmallWorldGraph(int numNodes, int numNeighbors, double removeProbability, double addProbability,
			double exponent);

	public static GenerateGraphParameterList getSmallWorldGraphParameters() {
		GenerateGraphParameterList parameterList = new GenerateGraphParameterList();
		parameterList.setTitle("Small World");
		parameterList.addParams("Number of neighbors", new Integer(10));
		parameterList.addParams("Probability of removing neighbor", new Double(0.05));
		parameterList.addParams("Probability of adding far neighbor", new Double(0.01));
		parameterList.addParams("Power law exponent", new Double(0.01));
		return parameterList;
	}

	/**
	 * Reads the Integer neighbor count, then both probabilities and the exponent as Double, in the
	 * order of getSmallWorldGraphParameters.
	 */
	public static BoolGraph createSmallWorldGraph(int numNodes,
			GenerateGraphParameterList parameterList) {
		int numNeighbors = ((Integer) parameterList.getParameterValue(0)).intValue();
		double removeProbability = ((Double) parameterList.getParameterValue(1)).doubleValue();
		double addProbability = ((Double) parameterList.getParameterValue(2)).doubleValue();
		double exponent = ((Double) parameterList.getParameterValue(3)).doubleValue();
		return createSmallWorldGraph(numNodes, numNeighbors, removeProbability, addProbability, exponent);
	}

	public static native MetaMatrix createRandomizedNetwork(MetaMatrix dataSet);

	/**
	 * Passes true for flag2 and false for flag3 to the native routine and returns its result.
	 */
	public static boolean addInferredLinks(Graph g1, boolean flag, Graph g2,
			boolean g2_is_linkage, Graph g_result) {
		return addInferredLinks(g1, flag, g2, g2_is_linkage, true, false, g_result);
	}

	public static native boolean addInferredLinks(Graph g1, boolean flag, Graph g2,
			boolean g2_is_linkage, boolean flag2, boolean flag3, Graph g_result);

	public static native boolean addInferredLocationBeliefs(Graph g1, boolean flag, Graph g2,
			boolean g2_is_linkage, Graph g3, boolean g3_is_linkage, Graph g4,
			boolean g4_is_linkage, Graph g_result);

	public static native boolean latentSemanticAnalysis(Graph g, int dimensions, boolean flag,
			Graph g_result);

	public static native boolean correspondenceAnalysis(Graph g1);

	/**
	 * Ordered named values for one generator; each index is the insertion position, which the
	 * create overloads rely on when reading values back. Each entry is a two-element list of name
	 * then value.
	 */
	public static class GenerateGraphParameterList {

		private final ArrayList parameterList; // store tuples as String, Object

		String title;

		public GenerateGraphParameterList() {
			parameterList = new ArrayList();
		}

		public String getTitle() {
			return title;
		}

		public void addParams(String param, Object value) {
			ArrayList entry = new ArrayList(); // tuples
			entry.add(param);
			entry.add(value);
			parameterList.add(entry);
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getParameterCount() {
			return parameterList.size();
		}

		public String getParameterName(int index) {
			ArrayList entry = (ArrayList) parameterList.get(index);
			return (String) entry.get(0);
		}

		public Object getParameterValue(int index) {
			ArrayList entry = (ArrayList) parameterList.get(index);
			return entry.get(1);
		}

		/**
		 * Replaces only the value, keeping name and position; an index out of range throws
		 * IndexOutOfBoundsException.
		 */
		public void setParameterValue(int index, Object value) {
			ArrayList entry = (ArrayList) parameterList.get(index);
			entry.set(1, value);
		}
	}

}
