/*
 * Generates random networks and turns them into meta-matrix graphs. Each get...Parameters method
 * returns an ordered list of named defaults. The matching create... wrapper reads those values
 * back by position and passes them either to a native generator or to the Java fixed-degree
 * builder. Both kinds of generator return a BoolGraph adjacency list, which
 * createGraphFromBoolGraph then writes into a graph as unit-weight links. The static initializer
 * loads the native library when the class is initialized. The remaining natives act directly on
 * existing graphs or meta-matrices.
 */
package edu.cmu.casos.dll;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.OraConstants;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Holds graph generation routines, most of them native calls into the ORA JNI library.
 */
public class GraphGeneration {
	// not ideal -- should create List<Boolean> in this case
	// should allow different row and column node arrays for 
	// bipartite class
	public static class BoolGraph {
		public String errorMessage;
		/**
		 * Only the fixed-degree builder in this class assigns this field and errorMessage; a
		 * BoolGraph starts out marked successful.
		 */
		public boolean success = true;
		public int rows;
		public int cols;
		/**
		 * One array per row, holding the 0-based column indices that row links to. A row may be
		 * null, and createGraphFromBoolGraph skips null rows.
		 */
		public int edges[][];
	}

	/**
	 * Values are read back by index rather than by name, so the order of addParams calls in each
	 * factory fixes which argument each value feeds.
	 */
	public static class GenerateGraphParameterList {
		private String title = null;
		private final List<List<Object>> parameterList = new ArrayList<List<Object>>();

		public String getTitle() {
			return title;
		}

		/**
		 * Always appends a new pair without checking for an existing name, so adding the same name
		 * twice gives two entries.
		 */
		public void addParams(String parameterName, Object parameterValue) {
			List<Object> p = new ArrayList<Object>();
			p.add(parameterName);
			p.add(parameterValue);
			parameterList.add(p);
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getParameterCount() {
			return parameterList.size();
		}

		public String getParameterName(int i) {
			return (String) parameterList.get(i).get(0);
		}

		public Object getParameterValue(int i) {
			return parameterList.get(i).get(1);
		}

		/**
		 * Replaces only the value and keeps the name. An index outside the list throws
		 * IndexOutOfBoundsException.
		 */
		public void setParameterValue(int i, Object value) {
			parameterList.get(i).set(1, value);
		}
	}
	
	static {
		// Runs once, when the class is initialized, so the native methods below are bound before
		// they can be called.
		OraConstants.loadOraJNILibrary();
	}
	
	/**
	 * Create an edu.cmu.casos.metamatrix.Graph from a BoolGraph
	 */
	public static Graph createGraphFromBoolGraph(BoolGraph bg, MetaMatrix mm, String matrixName, Nodeset rows, Nodeset columns) throws DuplicateGraphException {
		// An existing network with this name is reused, so new edges are added to whatever it
		// already holds.
		Graph g = mm.getOrCreateNetwork(matrixName, rows, columns);
		// Create edges
		for (int row = 0; row < bg.edges.length; row++) {
			int[] columnEdges = bg.edges[row];
			if (columnEdges != null) {
				for (int col = 0; col < columnEdges.length; col++) {
					int endVertex = bg.edges[row][col];
					// Row and column positions are mapped to node ids through the nodesets, so
					// every index in edges must be a valid position in those nodesets. Each edge
					// gets weight 1.0.
					g.createEdge(rows.getNodeId(row), columns.getNodeId(endVertex), 1.0F);
				}
			}
		}
		return g;
	}

	static public native BoolGraph createErdosGraph(int numberNodes, int maxIterations,
			double erdosProbability, boolean allowSelfLoop, boolean symmetric);

	public static BoolGraph createErdosGraph(int networkSize, int maxIterations,
			boolean allowSelfLoops, GenerateGraphParameterList parameters) {
		// Index 0 is the density, read as a Double.
		double erdosProbability = (Double) parameters.getParameterValue(0);
		boolean selfLoops = false;
		boolean symmetric = false;
		// Indices 1 and 2 are read only when allowSelfLoops is true. Otherwise both flags stay
		// false, so the default list, whose symmetric flag is true, still yields an unsymmetric
		// request.
		if(allowSelfLoops) {
			selfLoops = ((Boolean) parameters.getParameterValue(1)).booleanValue();
			symmetric = ((Boolean) parameters.getParameterValue(2)).booleanValue();
		} 
		return createErdosGraph(networkSize, maxIterations,
				erdosProbability,
				selfLoops,
				symmetric);
	}

	public static GenerateGraphParameterList getErdosGraphParameters() {
		GenerateGraphParameterList result = new GenerateGraphParameterList();
		result.setTitle("Erdos");
		result.addParams("Approximate density", new Double(0.05));
		result.addParams("Allow diagonal links?", new Boolean(false));
		result.addParams("Create a symmetric network?", new Boolean(true));
		return result;
	}

	public static BoolGraph createFixedDegreeDistributionGraph(boolean selfLoopsPermitted,
				boolean directedNetwork, boolean countInbound, java.util.Vector countList) {
		boolean legitimate = false;
		int ties;
		int maximumAttempts = 10;
		int attempt = 0;
		Hashtable tiesList = null;
		int rowOrigin;
		int colDestination;
		int rowDestination;
		int destinationNodeStubNumber;
		java.util.Vector availableStubs;

		BoolGraph bG = new BoolGraph();
		bG.rows = countList.size();
		bG.cols = bG.rows; // should allow for rectangular

		ArrayList connections = null;
		// Tries up to 10 times. A failed attempt clears the stub pool, and the next attempt
		// rebuilds all state from countList. If countList has no stubs at all, legitimate never
		// becomes true, so all 10 attempts run and the result keeps success true with empty rows.
		while(legitimate == false && attempt < maximumAttempts) {
			attempt++; // this will skip over problems where one node cannot find another eligible node
			System.out.println("Start fixed degree graph construction, try: " + attempt);
			// Reset on every attempt. If no attempt succeeds, edges keeps these null rows, because
			// the copy at the end runs only on success.
			bG.edges = new int[bG.rows][]; // might start out like this

			connections = new ArrayList();
			for(rowOrigin = 0; rowOrigin < bG.rows; rowOrigin++) {
				connections.add(new ArrayList());
			}
			tiesList = new Hashtable();

			int[] originatingStubs = new int[bG.rows];
			for (rowOrigin = 0; rowOrigin < bG.rows; rowOrigin++) {
				originatingStubs[rowOrigin] = -1;
			}

			Enumeration ties2origin = countList.elements();
			availableStubs = new java.util.Vector();
			// Each node index is added once per unit of its degree. Example: countList [2,1,1]
			// gives the stub pool [0,0,1,2]. Every element of countList must be an Integer.
			for (rowOrigin = 0; rowOrigin < bG.rows; rowOrigin++) {
				ties = ((Integer) ties2origin.nextElement()).intValue();
				for (int stub = 0; stub < ties; stub++) {
					availableStubs.add(new Integer(rowOrigin));
				}
			}

			Random r = new Random();

			while (availableStubs.isEmpty() == false) {
				// pick a random stub as the origin, then find an eligible destination
				int random_position = r.nextInt(availableStubs.size());
				rowOrigin = ((Integer) availableStubs.get(random_position)).intValue();
				// The origin stub is removed before a partner is searched for. With an odd stub
				// total, the last stub therefore finds an empty pool and becomes an orphan.
				availableStubs.removeElementAt(random_position); // being grabbed
				// clear the selected destination
				rowDestination = -1;
				destinationNodeStubNumber = -1;
				if (!directedNetwork) {
					// The undirected search makes at most maxTries - 1 draws, because select
					// starts at 1. Example: with 3 stubs left, maxTries is 30 and at most 29 draws
					// are made. It gives up sooner if the pool is empty.
					int maxTries = availableStubs.size() * 10;
					int select = 1;
					while (select < maxTries && rowDestination == -1 && availableStubs.size() > 0) {
						select++;
						int listPosition = r.nextInt(availableStubs.size());
						// Remembering the position lets the matched stub be removed from the pool
						// further down. The directed branch never sets it, so a directed tie
						// consumes only the origin's stub.
						destinationNodeStubNumber = listPosition; // to allow unreferencing below, if valid
						rowDestination = ((Integer) availableStubs.get(destinationNodeStubNumber)).intValue();
						if (tiesList.containsKey(rowOrigin + "\t" + rowDestination)
								|| (rowDestination == rowOrigin && selfLoopsPermitted == false)) 
						{
							rowDestination = -1; // reset for while
						}
					}
				} else {
					// In the directed case the target is any node, not a stub. When every
					// candidate would be rejected, for example when the origin already links to
					// all other nodes, no draw is made and the tie is orphaned.
					boolean anyDestination = false;
					for (int k = 0; k < bG.rows && !anyDestination; k++) {
						anyDestination = !isRejectedDestination(tiesList, rowOrigin, k, countInbound, selfLoopsPermitted, bG.rows);
					}
					while (rowDestination == -1 && anyDestination) {
						rowDestination = r.nextInt(bG.rows);
						if (isRejectedDestination(tiesList, rowOrigin, rowDestination, countInbound, selfLoopsPermitted, bG.rows))
						{
							rowDestination = -1; // reset for while
						}
					}
					// For inbound counts the stored tie is reversed, so the stub's node becomes
					// the target. Example: stub node 2 drawing node 5 stores the tie 5 -> 2.
					if (countInbound == true && rowDestination > -1) {
						colDestination = rowOrigin;
						rowOrigin = rowDestination;
						rowDestination = colDestination;
					}
				}
				if (rowDestination > -1) {
					if (destinationNodeStubNumber > -1) {
						availableStubs.removeElementAt(destinationNodeStubNumber);
					}
					// could be updating these in hashtable, instead of
					// filtering by index later
					originatingStubs[rowOrigin] = originatingStubs[rowOrigin] + 1;
					((ArrayList)connections.get(rowOrigin)).add(new Integer(rowDestination));
					// The "origin\tdestination" keys are what duplicate checks look up. Undirected
					// ties also store the reverse key, so neither direction can be drawn again.
					tiesList.put(rowOrigin + "\t" + rowDestination, 1);
					if (!directedNetwork) {
						originatingStubs[rowDestination] = originatingStubs[rowDestination] + 1;
						((ArrayList)connections.get(rowDestination)).add(new Integer(rowOrigin));
						tiesList.put(rowDestination + "\t" + rowOrigin, 1);
					}
					// These values are overwritten on every placement. An orphan ends the inner
					// loop at once, so legitimate can only be true after an attempt if every stub
					// in it was placed.
					legitimate = true;
					bG.errorMessage = "";
					bG.success = true;
				}
				else {
					System.out.println("Has an orphaned tie");
					legitimate = false;
					bG.errorMessage = "Illogical request";
					bG.success = false;
					// Emptying the pool ends the current attempt. success stays false only if this
					// also happens on the last allowed attempt.
					availableStubs.clear();
				}
			}
		}
		
		if (bG.success) {
			bG.edges = new int[bG.rows][];

			// Copies each node's connection list in the order the ties were placed; an undirected
			// tie shows up in both endpoints' lists.
			for ( rowOrigin = 0; rowOrigin < bG.rows; rowOrigin++) {
				ArrayList node = (ArrayList)connections.get(rowOrigin);
				int length = node.size();
				bG.edges[rowOrigin] = new int[length];
				for (int j = 0; j < length; j++) {
					int target_index = ((Integer)node.get(j)).intValue();
					bG.edges[rowOrigin][j] = ((Integer)node.get(j)).intValue(); // 0-based column index of the jth tie
				}
				
			}
		}
		return bG;
	} // createFixedDegreeDistribution

	// True when the tie is already made in the direction it will be stored (reversed for inbound
	// counts), or is a self-loop that is not permitted in a graph of more than one node.
	private static boolean isRejectedDestination(Hashtable tiesList, int rowOrigin, int rowDestination,
			boolean countInbound, boolean selfLoopsPermitted, int rows) {
		return (tiesList.containsKey(rowOrigin + "\t" + rowDestination) && countInbound == false)
				|| (tiesList.containsKey(rowDestination + "\t" + rowOrigin) && countInbound == true)
				|| (selfLoopsPermitted == false && rowDestination == rowOrigin && rows > 1);
	}

	public static BoolGraph createFixedDegreeDistributionGraph(GenerateGraphParameterList parameters) {
		// Positions 0 to 3 must hold, in order, three Booleans and the degree string, matching
		// getFixedDegreeDistributionGraphParameters.
		boolean selfLoopsPermitted = ((Boolean) parameters.getParameterValue(0)).booleanValue();
		boolean directedNetwork = ((Boolean) parameters.getParameterValue(1)).booleanValue();
		boolean countInbound = ((Boolean) parameters.getParameterValue(2)).booleanValue();
		String countStr = (String) parameters.getParameterValue(3);
	
		// should have some validation here
		Vector localVector = degreeListStrToVector(countStr);
		// Appends the parsed node count under "Rows" to the caller's list, so the caller can read
		// it after the call. Each call adds another entry.
		parameters.addParams("Rows", localVector.size());
		return createFixedDegreeDistributionGraph(selfLoopsPermitted,
				directedNetwork,countInbound,localVector);
	}

	public static GenerateGraphParameterList getFixedDegreeDistributionGraphParameters() {
			GenerateGraphParameterList result = new GenerateGraphParameterList();
			result.setTitle("Fixed Degree Distribution");
			result.addParams("Allow self-loops?", new Boolean(false));
			result.addParams("Construct directed-tie network", new Boolean(false));
			result.addParams("If Directed, then count is inbound, else outbound", new Boolean(false));
			result.addParams("Degree list (Comma seperated values; n@t format)", new String("The length of this string hack indicates the length of the string in the JTextField                                "));
			return result;
	}

	// parses "degree" or "count@degree" entries, separated by commas
	static public Vector degreeListStrToVector(String anArrayOfInts) {
		Vector countList = new Vector();
		String noSpaces = anArrayOfInts.replaceAll(" ", ""); // remove spaces
		// A string that is empty, or only spaces, gives an empty list and so a graph with zero
		// rows.
		if (noSpaces.length() > 0) {
			String[] pieces, item;
			pieces = noSpaces.split(",");

			int count, degree;
			for (int j = 0; j < pieces.length; j++) {
				count = 1;
				item = pieces[j].split("@");
				// For an "n@t" piece, item[0] is first taken as the degree and then overwritten,
				// so the count is the part before "@" and the degree is the part after. Example:
				// "2@3, 1" becomes "2@3,1", which yields [3, 3, 1]. A non-numeric piece throws
				// NumberFormatException.
				degree = new Integer(item[0]).intValue();
				if (item.length > 1) {
					count = new Integer(pieces[j].split("@")[0]).intValue();
					degree = new Integer(pieces[j].split("@")[1]).intValue();
				}
				for (int k = 0; k < count; k++) {
					countList.add(new Integer(degree));
				}
			}
		}
		return countList;
	}

	static public native BoolGraph createCorePeripheryGraph(
			int networkSize, double coreFraction, double pCorePeriphery);

	public static BoolGraph createCorePeripheryGraph(int networkSize,
					GenerateGraphParameterList parameters) {
		// Both values must be stored as Double, in the order set by
		// getCorePeripheryGraphParameters; any other type throws ClassCastException.
		double coreFraction = ((Double)parameters.getParameterValue(0)).doubleValue();
		double pCorePeriphery = ((Double)parameters.getParameterValue(1)).doubleValue();
		return createCorePeripheryGraph(networkSize, coreFraction, pCorePeriphery);
	}

	public static GenerateGraphParameterList getCorePeripheryGraphParameters() {
			GenerateGraphParameterList result = new GenerateGraphParameterList();
			result.setTitle("Core Periphery");
			result.addParams("Proportion of core nodes", new Double(0.15));
			result.addParams("Density of core nodes", new Double(0.3));
			return result;
	}

	static public native BoolGraph createScaleFreeGraph(int networkSize, double pln, int coreSize, double pInCore);

	public static BoolGraph createScaleFreeGraph(int networkSize,
					GenerateGraphParameterList parameters) {
		double pln = ((Double)parameters.getParameterValue(0)).doubleValue();
		// The core size is stored as an Integer, unlike the two probabilities on either side of
		// it.
		int coreSize = ((Integer)parameters.getParameterValue(1)).intValue();
		double pInCore = ((Double)parameters.getParameterValue(2)).doubleValue();
		return createScaleFreeGraph(networkSize, pln, coreSize, pInCore);
	}

	public static GenerateGraphParameterList getScaleFreeGraphParameters() {
			GenerateGraphParameterList result = new GenerateGraphParameterList();
			result.setTitle("Scale Free");
			result.addParams("Probability of a node connecting to core", new Double(0.05));
			result.addParams("Initial node count (core)", new Integer(10));
			result.addParams("Initial density (core)", new Double(0.05));
			return result;
	}

	static public native BoolGraph createCellularGraph(int networkSize, int nGroups, double pInGroup, double pOutGroup);

	public static BoolGraph createCellularGraph(int networkSize,
					GenerateGraphParameterList parameters) {
		// The number of groups comes first as an Integer, followed by the inner and outer
		// densities as Doubles.
		int nGroups = ((Integer)parameters.getParameterValue(0)).intValue();
		double pInGroup = ((Double)parameters.getParameterValue(1)).doubleValue();
		double pOutGroup = ((Double)parameters.getParameterValue(2)).doubleValue();
		return createCellularGraph(networkSize, nGroups, pInGroup, pOutGroup);
	}

	public static GenerateGraphParameterList getCellularGraphParameters() {
			GenerateGraphParameterList result = new GenerateGraphParameterList();
			result.setTitle("Cellular");
			result.addParams("Number of cells", new Integer(10));
			result.addParams("Inner density", new Double(0.4));
			result.addParams("Outer density", new Double(0.1));
			return result;
	}

	static public native BoolGraph createLatticeGraph(int networkSize, int nNeighbors);

	public static GenerateGraphParameterList getLatticeGraphParameters() {
			GenerateGraphParameterList result = new GenerateGraphParameterList();
			result.setTitle("Lattice");
			result.addParams("Number of neighbors", new Integer(10));
			return result;
	}

	public static BoolGraph createLatticeGraph(int networkSize,
					GenerateGraphParameterList parameters) {
		// The only entry is the neighbor count, an Integer.
		int nNeighbors = ((Integer)parameters.getParameterValue(0)).intValue();
		return createLatticeGraph(networkSize, nNeighbors);
	}

	static public native BoolGraph createSmallWorldGraph(int networkSize, int nNeighbors, 
			double pConnect, double pDisconnect, double beta);

	public static GenerateGraphParameterList getSmallWorldGraphParameters() {
			GenerateGraphParameterList result = new GenerateGraphParameterList();
			result.setTitle("Small World");
			result.addParams("Number of neighbors", new Integer(10));
			result.addParams("Probability of removing neighbor", new Double(0.05));
			result.addParams("Probability of adding far neighbor", new Double(0.01));
			result.addParams("Power law exponent", new Double(0.01));
			return result;
	}

	public static BoolGraph createSmallWorldGraph(int networkSize,
					GenerateGraphParameterList parameters) {
		// The four values are passed to the native call in list order: an Integer first, then
		// three Doubles.
		int nNeighbors = ((Integer)parameters.getParameterValue(0)).intValue();
		double pConnect = ((Double)parameters.getParameterValue(1)).doubleValue();
		double pDisconnect = ((Double)parameters.getParameterValue(2)).doubleValue();
		double beta = ((Double)parameters.getParameterValue(3)).doubleValue();
		return createSmallWorldGraph(networkSize, nNeighbors, 
				pConnect, pDisconnect, beta);
	}

	public static native MetaMatrix createRandomizedNetwork(MetaMatrix inputMetaMatrix);

	public static boolean addInferredLinks(Graph positiveCognitionCube, boolean includeNegativeCognition, Graph modelNetworkA, boolean useModelNetworkAWeights, Graph modelNetworkB) {
		// Uses the defaults recurrence of transactive memory on and cosine normalization off.
		return addInferredLinks(positiveCognitionCube, includeNegativeCognition, modelNetworkA, useModelNetworkAWeights, true /* recurrence of transactive */, false /* cosine normalize */, modelNetworkB);
	}

	public native static boolean addInferredLinks(
			Graph positiveCognitionCube,
			boolean includeNegativeCognition,
			Graph modelNetworkA,
			boolean useModelNetworkAWeights,
			boolean recurrenceOfTransactiveMemory,
			boolean cosineNormalize,
			Graph modelNetworkB
			);
	
	public native static boolean addInferredLocationBeliefs (
			Graph currentKnowledgeMatrix,
			boolean useS1Weights,
			Graph biasedKnowledgeMatrix,
			boolean useS2Weights,
			Graph organizationMatrix,
			boolean useS3Weights,
			Graph currentKnowledgeCube,
			boolean includeNegativeCognition,
			Graph projectedKnowledgeMatrix
	);

	public native static boolean correspondenceAnalysis (Graph bipartite);

	public native static boolean sparsifyGraph (MetaMatrix mm, Graph sourceGraph, String aspectXML, String[] nodesToLeaveOutAsStringArray);

}
