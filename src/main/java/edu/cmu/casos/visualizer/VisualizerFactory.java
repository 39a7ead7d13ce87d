/*
 * Builds and opens network visualizer windows for a single meta-network, a list of meta-networks
 * or a dynamic meta-network. A list is first given dates and turned into a DynamicMetaNetwork,
 * which opens on its first time slice with the full network attached afterwards. A large single
 * meta-network can instead be auto-grouped into a matrix of community groups. All single-matrix
 * paths meet in the MetaMatrixBundle overload, which may prune the data through the large-data
 * dialog, builds a VisualizerController and VisualizerFrame, loads the data on a progress worker
 * or on the calling thread, and then queues a final refresh on the Swing event thread.
 * createSingleMetaMatrix separately merges a list of meta-networks into one, counting how many
 * inputs each node appears in.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.dynamic.DynamicMetaNetworkImporterController;
import edu.cmu.casos.ora.gui.dataimport.wizard.dynamic.DynamicMetaNetworkImporterController.IMetaMatrixSource;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.MetaNetworkComponentController;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.LargeDataVizOptions.LargeDataParams;
import edu.cmu.casos.visualizer.VisualizerController.MetaMatrixBundle;

import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Factory to generate visualizer based on a network
 * 
 */
public class VisualizerFactory {

	/**
	 * Name of the property identity under which createAutogroupedMatrix stores each node's cluster
	 * value, and which it reads back in the same call to map edge endpoints to their groups.
	 */
	public static String groupingAlgorithm = "newman";

	/**
	 * Create a grouped metamatrix object based on the original metamatrix
	 * 
	 * @param matrix
	 *            original metamatrix

	 * @return MetaMatrixBundle representing the newly created metamatrix and the
	 *         node map 
	 */
	public static MetaMatrixBundle createAutogroupedMatrix(MetaMatrix matrix, Graph graph) {
		// Keys are the group nodes that groupNodes.getNode returns for a cluster id; values are
		// the VisualizerOrgNode built for that cluster, which collects the member nodes. Edge
		// endpoints are resolved through this map, so each group must be registered here when it
		// is created.
		Map<OrgNode, OrgNode> nodeMap = new HashMap<OrgNode, OrgNode>();
		MetaMatrix chosenMatrix = null;
		// With a graph, a deep copy built from that graph is grouped and given its own
		// DynamicMetaNetwork. Without one, the caller's matrix is used directly, so its own nodes
		// receive the cluster property written below.
		if (graph != null) {
			try {
				MetaMatrix newMatrix = matrix.getDeepCopy(graph); 
				DynamicMetaNetwork dynMatrix = new DynamicMetaNetwork(newMatrix);
				newMatrix.setDynamicMetaMatrix(dynMatrix);
				newMatrix.setFileName(matrix.getFileName());
				chosenMatrix = newMatrix;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			chosenMatrix = matrix;
		}
		
		
		// Newman community detection over the union of the networks yields one value per node. The
		// loop pairs results[i] with the i-th node returned by getAllNodes(), so both must list
		// nodes in the same order.
		Algorithms.MeasureValue communityAlgorithms = Algorithms.computeNewman(chosenMatrix, "union");
		float[] results = communityAlgorithms.getNodeLevelValues();
		int nodeCounter = 0;

		MetaMatrix newMatrix = new MetaMatrix(chosenMatrix.getId() + "_grouped");
		Nodeset groupNodes = newMatrix.getOrCreateNodeset("Groups", "Unknown");
		Graph groupLinks = newMatrix.getOrCreateNetwork("Group x Group", groupNodes, groupNodes);

		for (OrgNode node : chosenMatrix.getAllNodes()) {
			// A cluster value of 3 becomes the string "3.0", which serves as the group node's id
			// and title.
			String clusterVal = Float.toString(results[nodeCounter]);
			OrgNode searchNode = groupNodes.getNode(clusterVal);
			OrgNode group = nodeMap.get(searchNode);

			// The first member of a cluster creates its group node and registers it in nodeMap;
			// later members of that cluster find it through getNode and the map.
			if (group == null) {
				VisualizerOrgNode vOrgNode = new VisualizerOrgNode(clusterVal, clusterVal, groupNodes);
				vOrgNode.setSourceMatrix(matrix);
				groupNodes.addNode(vOrgNode);
				nodeMap.put(groupNodes.getNode(vOrgNode.getId()), vOrgNode);
				searchNode = vOrgNode;
				group = vOrgNode;
			}

			if (group instanceof VisualizerOrgNode) {
				VisualizerOrgNode vOrgNode = (VisualizerOrgNode) group;
				vOrgNode.addContainedNode(node);
				nodeMap.put(searchNode, vOrgNode);

			}

			// Counts the members per group as a numeric string property: the third member of a
			// group turns "2" into "3".
			IProperty tmp = searchNode.getProperty("Total Node Count");
			if (tmp == null) {
				searchNode.addProperty("Total Node Count", IPropertyIdentity.Type.NUMBER, "1");
			} else {
				int oldValue = Integer.parseInt(tmp.getValue());
				int newValue = oldValue + 1;
				tmp.setValue("" + newValue);
			}

			// Tags the source node with its cluster value under groupingAlgorithm, creating a
			// CATEGORY_NUMBER identity on the node's container the first time. The edge loop below
			// depends on this tag to locate the node's group.
			IPropertyIdentity identity = node.getPropertyIdentityContainer().getPropertyIdentity(groupingAlgorithm);
			if (identity == null) {
				try {
					identity = node.getPropertyIdentityContainer().getOrCreatePropertyIdentity(groupingAlgorithm,
							IPropertyIdentity.Type.CATEGORY_NUMBER, true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			node.addProperty(identity, clusterVal);
			nodeCounter++;
		}

		// Nodesets that the graph does not use as source or target are collected into one extra
		// "Everything Else" group, with the same node counting as the clusters.
		if (graph != null) {
			List<Nodeset> separateNodes = new ArrayList<Nodeset>();
			separateNodes.addAll(matrix.getNodesets());
			separateNodes.remove(graph.getTargetNodeset());
			separateNodes.remove(graph.getSourceNodeset());
			if (separateNodes.size() > 0)

			{
				VisualizerOrgNode vOrgNode = new VisualizerOrgNode("Everything Else", "Everything Else", groupNodes);
				vOrgNode.setSourceMatrix(matrix);
				groupNodes.addNode(vOrgNode);
				nodeMap.put(groupNodes.getNode(vOrgNode.getId()), vOrgNode);

				for (Nodeset aSet : separateNodes) {
					for (OrgNode node : aSet.getNodes()) {
						vOrgNode.addContainedNode(node);
						IProperty tmp = vOrgNode.getProperty("Total Node Count");
						if (tmp == null) {
							vOrgNode.addProperty("Total Node Count", IPropertyIdentity.Type.NUMBER, "1");
						} else {
							int oldValue = Integer.parseInt(tmp.getValue());
							int newValue = oldValue + 1;
							tmp.setValue("" + newValue);
						}

					}
				}
			}
		}
		// Walks the original matrix's edges. An endpoint with no match in chosenMatrix falls into
		// "Everything Else". Any other endpoint reads its stored cluster tag, parses it as a float
		// and formats it back, so "3.0" looks up the same group id that Float.toString created.
		for (Edge aLink : matrix.getAllEdges()) {

			OrgNode origSource = null;
			OrgNode origTarget = null;

			OrgNode copyOrigSource = chosenMatrix.getMatchingNode(aLink.getSourceNode());
			if (copyOrigSource == null) {
				origSource = groupNodes.getNode("Everything Else");
				if (origSource != null) {
					origSource = nodeMap.get(origSource);
				}
			} else {
				String groupSource = copyOrigSource.getPropertyValue(groupingAlgorithm);
				origSource = groupNodes.getNode("" + Float.parseFloat(groupSource));
				if (origSource != null) {
					origSource = nodeMap.get(origSource);
				}
			}

			OrgNode copyOrigTarget = chosenMatrix.getMatchingNode(aLink.getTargetNode());

			if (copyOrigTarget == null) {
				origTarget = groupNodes.getNode("Everything Else");
				if (origTarget != null) {
					origTarget = nodeMap.get(origTarget);
				}

			} else {
				String groupTarget = copyOrigTarget.getPropertyValue(groupingAlgorithm);
				origTarget = groupNodes.getNode("" + Float.parseFloat(groupTarget));
				if (origTarget != null) {
					origTarget = nodeMap.get(origTarget);
				}
			}

			// An edge whose endpoints fall in the same group counts toward that group's "Total
			// Link Count" and is stored as one of the group's contained edges.
			if (origSource == origTarget) {
				IProperty tmp = origSource.getProperty("Total Link Count");

				if (tmp == null) {
					origSource.addProperty("Total Link Count", IPropertyIdentity.Type.NUMBER, "1");
				} else {
					int oldValue = Integer.parseInt(tmp.getValue());
					int newValue = oldValue + 1;
					tmp.setValue("" + newValue);
				}
				if (origSource instanceof VisualizerOrgNode) {
					((VisualizerOrgNode) origSource).addContainedEdge(aLink);
				}

			}

			// Each original edge adds 1.0 between its two groups, so a link weight equals the
			// number of edges between the groups; four edges from "1.0" to "2.0" give weight 4.
			// Internal edges produce a self-loop on the group.
			groupLinks.incrementLinkValue(origSource, origTarget, 1.0f);

		}
		// A group with no internal edges is retitled "Isolates". Its per-nodeset-type member
		// counts are written as "<type> count" properties, and existing ones are not overwritten.
		for (OrgNode node : nodeMap.values()) {
			if (node instanceof VisualizerOrgNode) {
				VisualizerOrgNode vnode = (VisualizerOrgNode) node;

				if (vnode.getContainedEdges() == null || vnode.getContainedEdges().size() == 0) {
					vnode.setTitle("Isolates");
				}
				Map<NodesetType, Integer> dist = vnode.getNodeDistribution();
				for (Map.Entry<NodesetType, Integer> entry : dist.entrySet()) {
					IProperty prop = vnode.getProperty(entry.getKey() + " count");
					if (prop == null) {
						vnode.addProperty(entry.getKey() + " count", IPropertyIdentity.Type.NUMBER, entry.getValue() + "");

					}

				}

			}
		}

		MetaMatrixBundle bundle = new MetaMatrixBundle();
		bundle.matrix = newMatrix;
		bundle.nodeMap = nodeMap;

		return bundle;

	}

	/**
	 * Convert a metamatrix into a dynamicmetanetwork
	 * 
	 * @param list
	 *            list of metamatrix
	 * @param aController
	 *            OraController
	 * @param aDate
	 *            given date
	 * @return dynamicmetamatrix
	 */

	public static DynamicMetaNetwork convertToDynamicMetaMatrix(List<MetaMatrix> list, OraController aController,
			Date aDate) {
		// plus one day
		Calendar cal = new GregorianCalendar();
		// Undated sources get consecutive days starting one day after aDate: given day D and three
		// undated sources, they receive D+1, D+2 and D+3. Dated sources keep their own dates.
		cal.setTime(aDate);
		cal.setTime(cal.getTime());
		cal.add(Calendar.DATE, 1);

		List<IMetaMatrixSource> sourceList = DynamicMetaNetworkImporterController.createMetaMatrixSourceList(list);

		// Every source is first marked as not a key frame, so only the first source is a key frame
		// once the step below runs.
		for (IMetaMatrixSource kid : sourceList) {
			// mark them NOT as key frames
			kid.setKeyframe(false);

			// If the kid doesn't posess a date, assign temp dates (i.e.
			// duplicates)
			// so that each file can be visualized
			if (kid.getDate() == null) {

				MetaDate date = MetaDate.createInstance(cal.getTime());
				kid.setDate(date);
				// plus one day
				cal.add(Calendar.DATE, 1);
			}
		}

		// Since we are not using dates, the indicator of the first key frame
		// should be
		// the first file
		if (!sourceList.isEmpty()) {
			IMetaMatrixSource first = sourceList.get(0);
			first.setKeyframe(true);
		}

		// Create meta network
		DynamicMetaNetwork net = null;
		// If the dynamic network cannot be built, the error is printed and null is returned.
		try {
			net = DynamicMetaNetworkImporterController.createDynamicMetaNetwork(sourceList);
			net.setId("Dynamic Meta-Network");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return net;

	}
	
	/**
	 * Merges every meta-network in the list into one matrix named "Time Evaluation". Nodesets are
	 * merged by case-insensitive id. Graphs are merged only when both the graph id and the owning
	 * meta-network id match, ignoring case. Each merged node records the list size as "Graph
	 * Total" and, as "Graph Appearances", the number of inputs containing it: a node found in 2 of
	 * 3 inputs ends with 3 and 2.
	 */
	public static MetaMatrix createSingleMetaMatrix(List<MetaMatrix> list, OraController aController) throws DuplicateNodesetException, DuplicateGraphException {

		MetaMatrix newMatrix = new MetaMatrix("Time Evaluation");

		Map<String, Object> seen = new HashMap<String, Object>();
		Map<String, Object> graphsSeen = new HashMap<String, Object>();
		int size = list.size();
		for (MetaMatrix mat : list) {
			for (Nodeset set : mat.getNodesets()) {
				String key = set.getId().toLowerCase();
				List<Nodeset> ns = (List<Nodeset>) seen.get(key);
				if (ns == null) {
					ns = new ArrayList<Nodeset>();
					seen.put(key, ns);
				}
				ns.add(set);
			}
			for (Graph set : mat.getGraphs()) {
				String key = (set.getId() + set.getMetaMatrix().getId()).toLowerCase();
				List<Graph> ns = (List<Graph>) graphsSeen.get(key);
				if (ns == null) {
					ns = new ArrayList<Graph>();
					graphsSeen.put(key, ns);
				}
				ns.add(set);

			}

		}
		
		for (Iterator<Map.Entry<String, Object>> it = seen.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey().toLowerCase();
			List<Nodeset> value = (List<Nodeset>) entry.getValue();
			Map<String, OrgNode> storedNodes = new HashMap<String, OrgNode>();
			// The merged nodeset is copied from the first nodeset with this id. Nodes are then
			// de-duplicated by container id plus node id, so only the first copy of a repeated
			// node is added.
			Nodeset newSet = newMatrix.getOrCopyNodeset(value.get(0));
			for (Nodeset aNodeSet : value) {
				for (OrgNode node : aNodeSet.getNodes()) {
					String compoundKey = (node.getContainer().getId() + " " + node.getId()).toLowerCase();
					OrgNode stored = storedNodes.get(compoundKey);
					if (stored == null) {
						OrgNode copy = newSet.copyNode(node);
						copy.addProperty("Graph Total", IPropertyIdentity.Type.NUMBER, "" + size);
						copy.addProperty("Graph Appearances", IPropertyIdentity.Type.NUMBER, "1");
						storedNodes.put(compoundKey, copy);
						newSet.addNode(copy);
					} else {
						// get the appearances property and increment
						int appearances = Integer.parseInt(stored.getPropertyValue("Graph Appearances"));
						appearances++;

						IProperty tmp = stored.getProperty("Graph Appearances");
						tmp.setValue("" + appearances);

					}

				}
			}

		}
		for (Iterator<Map.Entry<String, Object>> it = graphsSeen.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			List<Graph> value = (List<Graph>) entry.getValue();
			Map<String, Edge> storedEdges = new HashMap<String, Edge>();
			Graph firstGraph = value.get(0);
			// Endpoint nodesets are looked up by id in the merged matrix, so the nodeset merge
			// above must run before the graph merge.
			Nodeset sourcenodeset = newMatrix.getNodeset(firstGraph.getSourceNodeset().getId());
			Nodeset targetnodeset = newMatrix.getNodeset(firstGraph.getTargetNodeset().getId());
			
			Graph newGraph = newMatrix.getOrCopyGraph(firstGraph);

			for (Graph aGraph : value) {
				for (Edge link : aGraph.getLinks()) {
					// Edges are de-duplicated by graph id plus link id. The first occurrence's
					// value is kept, and the new edge is recorded only when createEdge reports an
					// ADD.
					String compoundKey = (aGraph.getId() + "  " + link.getId()).toLowerCase();
					Edge stored = storedEdges.get(compoundKey);
					if (stored == null) {
						OrgNode source = sourcenodeset.getNode(link.getSourceId());
						OrgNode target = targetnodeset.getNode(link.getTargetId());
						DynamicOperation op = newGraph.createEdge(source, target, link.getValue());
						if (DynamicOperation.ADD == op) {
							Edge copyLink = newGraph.getLink(source, target);
							storedEdges.put(compoundKey, copyLink);
							newGraph.addEdge(copyLink);

						}

					}

					
				}

			}

		}
		return newMatrix;
	}

	/**
	 * Same as the seven-argument list overload with zoomToFit set to true.
	 */
	public static VisualizerController createVisualizer(List<MetaMatrix> list, Graph graph, OraController aController,
			boolean askIfLarge, boolean inbackground, boolean[] allowVisualizing)
			throws HeadlessException {
		return createVisualizer(list, graph, aController, askIfLarge, inbackground, true,allowVisualizing);

	}
	
	public static VisualizerController createVisualizer(List<MetaMatrix> list, Graph graph, OraController aController,
			boolean askIfLarge, boolean inbackground, boolean zoomToFit, boolean[] allowVisualizing)
			throws HeadlessException {

		// in this case, we've been passed a list of metamatrices
		// without any dynamic component; they are converted into a
		// true dynamic metanetwork below
		int datedCount = 0;
		Date latest = null;
		for (MetaMatrix m : list) {
			if (m.getDate() != null) {
				datedCount++;
				if (latest == null || m.getDate().after(latest))
					latest = m.getDate();

			}
		}

		if (latest == null)
			latest = new Date();

		if (datedCount < list.size()) {
			JOptionPane
					.showMessageDialog(
							aController.getOraFrame(),
							"<html> One or more datasets lack a Date<BR>Dated data will be sorted and placed first, while any data that lacks a date will be viewed in the order in which they were selected.<BR>To add a date to your data, use the Click to Create button in the Matrix editor.",
							"Data with No Dates", JOptionPane.PLAIN_MESSAGE);
		}

		// convert these to a dynamic set of metamatrices

		return createDynamicVisualizer(convertToDynamicMetaMatrix(list, aController, latest), graph, aController, askIfLarge,
				inbackground, zoomToFit, allowVisualizing);
	}

	/**
	 * Runs createAutogroupedMatrix on a UI_SimpleProgressTask worker while its progress window is
	 * shown. get() then waits for the bundle. Interruption or a failure inside the worker is
	 * printed, and null is returned.
	 */
	private static MetaMatrixBundle autograph(final OraController ctrl, final MetaMatrix metaMatrix,
			final Graph graph) {
		UI_SimpleProgressTask<MetaMatrixBundle, Object> task = new UI_SimpleProgressTask<MetaMatrixBundle, Object>(
				ctrl == null ? null : ctrl.getOraFrame(), "Auto-Grouping the Meta-Network", "Running...") {

			@Override
			protected MetaMatrixBundle doInBackground() {
				MetaMatrixBundle bundle = VisualizerFactory.createAutogroupedMatrix(metaMatrix, graph);
				return bundle;
			}

			@Override
			protected void done() {

			}
		};
		task.execute();
		task.setVisible(true);
		MetaMatrixBundle bundle = null;
		try {
			bundle = task.get();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}
		return bundle;

	}

	/**
	 * A meta-network counts as large when it has more than 10000 nodes or more than 20000 links.
	 * Only large data gets the auto-group prompt, and the two prompts differ only in text.
	 * "Auto-Group" opens the grouped bundle with no graph, since the grouping already applied it.
	 * "Load Normally" opens the original. Cancel, or closing the dialog (which returns -1), yields
	 * null. askIfLarge is passed on, so the large-data dialog can still follow.
	 */
	public static VisualizerController createVisualizer(final MetaMatrix metaMatrix, Graph graph,
			final OraController aController, boolean askIfLarge, boolean inbackground) throws HeadlessException {
		boolean zoomToFit = true;
		final int numNodes = 10000;
		final int numLinks = 20000;
		boolean doAutoglouping = true;
		trace.out("Visualizing a meta-network with " + metaMatrix.getNodeCount() + " nodes and "
				+ metaMatrix.getEdgeCount() + " links.");

		boolean large = metaMatrix.getNodeCount() > numNodes || metaMatrix.getEdgeCount() > numLinks;
		if (large && doAutoglouping && graph == null) {

			Object[] options = { "Auto-Group", "Load Normally", "Cancel" };
			String msg = "<html>We detected " + metaMatrix.getNodeCount() + " nodes and " + metaMatrix.getEdgeCount()
					+ " links.  Data this large can slow down the visualizer.  <br/>"
					+ "We can automatically group this data to allow for drilling down into interesting subgroups.  "
					+ "<br/><br/>Would you like to automatically group your data?";

			int n = JOptionPane.showOptionDialog(aController == null ? null : aController.getOraFrame(), msg, "Auto-Grouping",
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
			if (n == 0) {
				return createVisualizer(autograph(aController, metaMatrix, graph), null, aController, askIfLarge,
						inbackground, zoomToFit, null);
			} else if (n == 1) {
				return createVisualizer(metaMatrix, graph, aController, askIfLarge, inbackground, zoomToFit, null);
			} else
				return null;

		} else if (large && doAutoglouping && graph != null) {
			Object[] options = { "Auto-Group", "Load Normally", "Cancel" };
			String msg = "<html>We detected " + metaMatrix.getNodeCount() + " nodes and " + metaMatrix.getEdgeCount()
					+ " links.  Data this large can slow down the visualizer.  <br/>"
					+ "We can automatically group this data to allow for drilling down into interesting subgroups.  <br/>"
					+ "Any nodes not in the selected network will be thrown into one single group before grouping."
					+ "<br/><br/>Would you like to automatically group your data?";

			int n = JOptionPane.showOptionDialog(aController == null ? null : aController.getOraFrame(), msg, "Auto-Grouping",
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
			if (n == 0) {
				return createVisualizer(autograph(aController, metaMatrix, graph), null, aController, askIfLarge,
						inbackground, zoomToFit, null);
			} else if (n == 1) {
				return createVisualizer(metaMatrix, graph, aController, askIfLarge, inbackground, zoomToFit, null);
			} else
				return null;

		} else {
			return createVisualizer(metaMatrix, graph, aController, askIfLarge, inbackground, zoomToFit, null);
		}
	}

	/**
	 * Opens a dynamic meta-network with zoom-to-fit on and every time slice handled by the default
	 * refresh.
	 */
	public static VisualizerController createVisualizer(final DynamicMetaNetwork metaMatrix, Graph graph,
			final OraController aController, boolean askIfLarge, boolean inbackground) throws HeadlessException {
		return createDynamicVisualizer(metaMatrix, graph, aController, askIfLarge, inbackground, true, null);
	}

	/**
	 * Builds the meta-network for the first date, opens it through the single-matrix path and, on
	 * success, attaches the full dynamic network and builds the over-time menu.
	 */
	private static VisualizerController createDynamicVisualizer(final DynamicMetaNetwork metaMatrix, Graph graph,
			final OraController aController, boolean askIfLarge, boolean inbackground, boolean zoomToFit,
			boolean[] allowVisualizing) throws HeadlessException {

		// The visualizer opens on the first time slice. The full dynamic network is attached
		// afterwards for the over-time controls. A cancelled load returns null.
		MetaMatrix initMatrix = metaMatrix.createMetaMatrix(metaMatrix.getFirstDate());
		VisualizerController controller = createVisualizer(initMatrix, graph, aController, askIfLarge, inbackground,
				zoomToFit, allowVisualizing);
		if (controller != null) {
			controller.setSelectedDynamicMetaNetwork(metaMatrix);
			controller.dynamicOverTimeMenu();
		}

		return controller;
	}

	/**
	 * Same as the seven-argument matrix overload with no time-slice selection.
	 */
	public static VisualizerController createVisualizer(final MetaMatrix metaMatrix, Graph graph,
			final OraController aController, boolean askIfLarge, boolean inbackground, boolean zoomToFit) throws HeadlessException {

		return createVisualizer(metaMatrix, graph, aController, askIfLarge, inbackground, zoomToFit, null);
	}

	/**
	 * Create an empty visualizer for the given dataset.
	 */
	public static VisualizerController createEmptyVisualizer(final MetaMatrix metaMatrix, final Graph graph,
			OraController oraController, boolean askIfLarge, boolean inbackground, boolean zoomToFit,
			boolean[] allowVisualizing) throws HeadlessException {
		// With no controller, a new OraController is built from the ".OraPreferences" file and the
		// native look and feel is applied.
		final String id = metaMatrix.getId();
		final VisualizerController visualizer;
		final VisualizerFrame visualizerFrame;

		System.gc();
		final boolean usingExistingOraController;

		if (oraController == null) {
			usingExistingOraController = false;
			String preferenceFileName = ".OraPreferences";
			oraController = new OraController(preferenceFileName);
			WindowUtils.setNativeLookAndFeel();
		} else {
			usingExistingOraController = true;
		}

		// A matrix without a dynamic network is given a one-slice DynamicMetaNetwork, so
		// getDynamicMetaMatrix is non-null afterwards.
		if (metaMatrix.getDynamicMetaMatrix() == null) {
			DynamicMetaNetwork network = new DynamicMetaNetwork(metaMatrix);
			metaMatrix.setDynamicMetaMatrix(network);
		}

		// dialog to turn off ui components entirely
		boolean continueLoading = true;
		final OraController aController = oraController;

		// edge and node count
		int nodeCount = 0;
		long edgeCount = 0;
		// With a graph, only its nodesets are counted, each shared nodeset once: a 50-node by
		// 20-node graph counts 70, and a 50-node square graph counts 50.
		if (graph == null) {
			nodeCount = metaMatrix.getNodeCount();
			edgeCount = metaMatrix.getEdgeCount();
		} else {
			nodeCount = graph.getSourceNodeset().getSize();
			if (graph.getSourceNodeset() != graph.getTargetNodeset())
				nodeCount += graph.getTargetNodeset().getSize();
			edgeCount = graph.getEdgeCount();
		}

		// The dialog result is a positional list. Index 0 means continue, 1 to 3 are passed to
		// adjustForLargeGraphs, 4 removes pendents and 5 removes isolates. The list stays empty
		// when askIfLarge is false, which is why its size is checked before indexing.
		List<Boolean> faster = new ArrayList<Boolean>();
		boolean removeIsolates = false, removePendents = false;
		if (askIfLarge) {
			faster = VisualizerController.showLargeMetaNetworkDialog(metaMatrix, edgeCount, nodeCount,
					usingExistingOraController, aController, aController.getOraFrame());
			continueLoading = faster.get(0).booleanValue();

		}
		if (continueLoading) {

			if (faster.size() > 1) {
				removeIsolates = faster.get(5).booleanValue();
				removePendents = faster.get(4).booleanValue();
			}

			visualizer = new VisualizerController(aController);
			visualizer.setCurrentMetaMatrix(metaMatrix);
			visualizerFrame = new VisualizerFrame(visualizer.getMeasuresModel(), oraController, visualizer);

			// inject the drop handler
			visualizer.addDropTarget(visualizerFrame.getTgPanel());

			visualizerFrame.getTgPanel().resetGraph();
			visualizerFrame.getTgPanel().fireResetEvent();
			visualizerFrame.setTitle(id);
			// set not visible before loading data
			visualizerFrame.getTgPanel().setVisible(false);
			visualizerFrame.getTgPanel().graphTitle = metaMatrix.getId();
			visualizerFrame.loadPreferences();

			if (askIfLarge) {
				if (faster.size() > 1)
					visualizer.adjustForLargeGraphs(edgeCount, nodeCount, faster.get(2),
							faster.get(1), faster.get(3));
				else
					visualizer.setShowEdges(true);
			} else {
				visualizer.setActiveLayout(VisualizerController.Layout.Default);

			}

			final MetaMatrix finalMetaMatrix = metaMatrix;
			final boolean finalAskIfLarge = askIfLarge;
			// In the background path, the visualizer is registered with the controller and the
			// data is loaded on a progress worker. Otherwise the data loads on the calling thread,
			// and running out of memory there returns null.
			if (inbackground) {

				oraController.addVisualizer(visualizer);

				UI_SimpleProgressTask<VisualizerController, Object> task = new UI_SimpleProgressTask<VisualizerController, Object>(
						aController.getOraFrame(), "Ora is Running", "Running...") {
					protected VisualizerController doInBackground() {
						try {
							visualizer.visualizeMetaMatrix(finalMetaMatrix, finalAskIfLarge, false, graph);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							return null;
						}

						return visualizer;

					}

					@Override
					protected void done() {

					}

				};
				task.execute();
				task.setVisible(true);

			} else {
				try {
					visualizer.visualizeMetaMatrix(finalMetaMatrix, finalAskIfLarge, false, graph);
				} catch (OutOfMemoryError e) {

					e.printStackTrace();
					return null;
				}
			}

			// With a graph, everything is hidden first; the queued refresh then shows only that
			// graph.
			if (graph != null) {
				visualizer.hideAllNodesAndEdges();

			}

			// all of this is wrapped in a runlater so that it doesn't
			// begin until after visualizeMetaMatrix is done and has called
			// revalidate on its components
			visualizerFrame.getTgPanel().setVisible(true);
			// Only the background path picks between a time-slice refresh and a graph or matrix
			// refresh, and shows the legend and the frame here. The foreground path always
			// refreshes from the whole matrix.
			if (inbackground) {
				if (allowVisualizing == null) {
					if (graph != null)
						refreshNodesLater(graph, visualizerFrame, visualizer, zoomToFit, removeIsolates,
								removePendents);
					else
						refreshNodesLater(metaMatrix, visualizerFrame, visualizer, zoomToFit, removeIsolates,
								removePendents);
				} else {

					refreshNodesLater(visualizerFrame, visualizer, zoomToFit, allowVisualizing);
				}
				visualizerFrame.showLegend();
				visualizer.repaintLegend();
				visualizerFrame.setVisible(true);
			} else {
				refreshNodesLater(metaMatrix, visualizerFrame, visualizer, zoomToFit, removeIsolates, removePendents);
			}

			return visualizer;

		}

		return null;

	}

	/**
	 * Returns the input unchanged when no pruning flag is set and every graph is allowed.
	 * Otherwise it works on a deep copy holding only the allowed graphs, and the copy's id gets a
	 * "-modified" suffix.
	 */
	private static MetaMatrix createSmallerMetaMatrix(MetaMatrix metaMatrix, LargeDataParams params) {
		if (!params.removeComponents && !params.removeLinks && !params.removePendants
				&& params.allowedGraphs.size() == metaMatrix.getGraphCount())
			return metaMatrix;

		MetaMatrix toReturn = metaMatrix.getDeepCopy(params.allowedGraphs);

		try {
			if (params.removeLinks) {
				// Links at or below the limit are zeroed. With a limit of 1.0, values 0.5 and 1.0
				// become 0 and 2.0 is kept.
				final Double minValue = params.linkLimit;
				List<Graph> copyGraphs = toReturn.getGraphs();

				for (Graph copy : copyGraphs)
					copy.transformEachEdge(new Graph.ITransformEachEdge() {

						@Override
						public float edge(int row, int col, float value) {
							if (value <= minValue.doubleValue())

								return 0f;
							else
								return value;
						}
					});
			}
			if (params.removeComponents) {
				// The limit is raised by one, so with componentLimit 2 components are removed when
				// smaller than 3, meaning those of size 2 or less.
				int minSize = params.componentLimit + 1;

				MetaNetworkComponentController.removeComponentsSmallerThan(toReturn, minSize);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Events are switched back on for the copy whether or not pruning threw.
			toReturn.setEnableEvents(true);
		}

		toReturn.setId(toReturn.getId() + "-modified");

		return toReturn;

	}

	/**
	 * Wraps the matrix in a bundle with no node map and continues in the bundle overload.
	 */
	public static VisualizerController createVisualizer(MetaMatrix metaMatrix, Graph graph,
			final OraController aController, boolean askIfLarge, boolean inbackground, boolean zoomToFit, boolean[] allowVisualizing) throws HeadlessException {

		MetaMatrixBundle bundle = new MetaMatrixBundle();
		bundle.matrix = metaMatrix;

		return createVisualizer(bundle, graph, aController, askIfLarge, inbackground, zoomToFit, allowVisualizing);
	}

	/**
	 * Main loading path. A null result from the large-data dialog cancels the load and returns
	 * null. A result marked tooSmall is discarded, and the data loads unchanged. Any other result
	 * replaces bundle.matrix with the pruned copy, which is added to the dataset list when save is
	 * set.
	 */
	public static VisualizerController createVisualizer(MetaMatrixBundle bundle, Graph graph,
			final OraController aController, boolean askIfLarge, boolean inbackground, boolean zoomToFit, boolean[] allowVisualizing)
			throws HeadlessException {

		final String id = bundle.matrix.getId();
		final VisualizerController visualizer;
		final VisualizerFrame visualizerFrame;

		System.gc();
		final OraController oraController;
		final boolean usingExistingOraController;

		if (aController == null) {
			usingExistingOraController = false;
			String preferenceFileName = ".OraPreferences";
			oraController = new OraController(preferenceFileName);
			WindowUtils.setNativeLookAndFeel();
		} else {
			usingExistingOraController = true;
			oraController = aController;
		}

		if (bundle.matrix.getDynamicMetaMatrix() == null) {

			DynamicMetaNetwork network = new DynamicMetaNetwork(bundle.matrix);
			bundle.matrix.setDynamicMetaMatrix(network);
		}

		// dialog to turn off ui components entirely
		boolean continueLoading = true;

		// edge and node count
		int nodeCount = 0;
		long edgeCount = 0;
		if (graph == null) {
			nodeCount = bundle.matrix.getNodeCount();
			edgeCount = bundle.matrix.getEdgeCount();
		} else {
			nodeCount = graph.getSourceNodeset().getSize();
			if (graph.getSourceNodeset() != graph.getTargetNodeset())
				nodeCount += graph.getTargetNodeset().getSize();
			edgeCount = graph.getEdgeCount();
		}

		LargeDataParams faster = null;
		boolean removeIsolates = false, removePendents = false;
		if (askIfLarge) {

			faster = LargeDataVizOptions.showLargeDataVizOptions(oraController.getOraFrame(), usingExistingOraController,
					nodeCount, edgeCount, bundle.matrix);
			if (faster == null)
				continueLoading = false;
			else if (faster != null && faster.tooSmall)
				faster = null;
			else {
				try {
					// The busy cursor is cleared in finally, so it does not stay on if pruning
					// throws.
					BusyCursor.set(oraController.getOraFrame());

					bundle.matrix = createSmallerMetaMatrix(bundle.matrix, faster);
				} finally {

					BusyCursor.clear(oraController.getOraFrame());
				}

				if (faster.save)
					oraController.getDatasetModel().add(bundle.matrix);
			}

		}

		if (continueLoading) {

			// When the dialog pruned the data, the final refresh is told to remove neither
			// isolates nor pendents.
			if (faster != null) {
				removeIsolates = false;
				removePendents = false;
			}

			visualizer = new VisualizerController(oraController);
			visualizer.setCurrentMetaMatrix(bundle.matrix);
			visualizerFrame = new VisualizerFrame(visualizer.getMeasuresModel(), oraController, visualizer);

			// inject the drop handler
			visualizer.addDropTarget(visualizerFrame.getTgPanel());

			visualizerFrame.getTgPanel().resetGraph();
			visualizerFrame.getTgPanel().fireResetEvent();
			visualizerFrame.setTitle(id);
			// set not visible before loading data
			visualizerFrame.getTgPanel().setVisible(false);
			visualizerFrame.getTgPanel().graphTitle = bundle.matrix.getId();
			visualizerFrame.loadPreferences();

			if (askIfLarge) {
				// Link and label hiding come from the dialog. When the dialog returned nothing
				// usable, edges are shown.
				if (faster != null)
					visualizer.adjustForLargeGraphs(edgeCount, nodeCount, faster.hideLinks, faster.hideLabels, true);
				else
					visualizer.setShowEdges(true);
			} else {
				visualizer.setActiveLayout(VisualizerController.Layout.Default);

			}

			final OraController controller = oraController;
			final boolean warnings = askIfLarge;
			// The background path registers the visualizer and loads through a progress task. The
			// foreground path loads on the calling thread and returns null if memory runs out.
			if (inbackground) {

				oraController.addVisualizer(visualizer);

				finishLoadingVisualizer(controller, visualizer, warnings, bundle, graph);

			} else {
				try {
					visualizer.visualizeMetaMatrix(bundle, warnings, false, graph);
				} catch (OutOfMemoryError e) {

					e.printStackTrace();
					return null;
				}
			}

			// With a graph, everything is hidden so that the queued refresh can show only that
			// graph.
			if (graph != null) {
				visualizer.hideAllNodesAndEdges();

			}

			// all of this is wrapped in a runlater so that it doesn't
			// begin until after visualizeMetaMatrix is done and has called
			// revalidate on its components
			visualizerFrame.getTgPanel().setVisible(true);
			// Unlike createEmptyVisualizer, the foreground path here also refreshes from the graph
			// when one is given. Only the background path shows the legend and the frame.
			if (inbackground) {
				if (allowVisualizing == null) {
					if (graph != null)
						refreshNodesLater(graph, visualizerFrame, visualizer, zoomToFit, removeIsolates,
								removePendents);
					else
						refreshNodesLater(bundle.matrix, visualizerFrame, visualizer, zoomToFit, removeIsolates,
								removePendents);
				} else {

					refreshNodesLater(visualizerFrame, visualizer, zoomToFit, allowVisualizing);
				}
				visualizerFrame.showLegend();
				visualizer.repaintLegend();
				visualizerFrame.setVisible(true);
			} else if (graph != null) {
				refreshNodesLater(graph, visualizerFrame, visualizer, zoomToFit, removeIsolates, removePendents);
			} else {
				refreshNodesLater(bundle.matrix, visualizerFrame, visualizer, zoomToFit, removeIsolates, removePendents);
			}

			return visualizer;
		}

		return null;

	}

	/**
	 * Loads the bundle into the visualizer on a UI_SimpleProgressTask. The task's done() disposes
	 * its progress dialog once loading finishes or fails. Running out of memory is printed and the
	 * task's result is null.
	 */
	private static void finishLoadingVisualizer(final OraController controller, final VisualizerController visualizer,
			final boolean warnings, final MetaMatrixBundle bundle, final Graph graph) {
		UI_SimpleProgressTask<VisualizerController, Object> task = new UI_SimpleProgressTask<VisualizerController, Object>(
				controller.getOraFrame(), "Ora is Running", "Running...") {
			protected VisualizerController doInBackground() {
				try {
					visualizer.visualizeMetaMatrix(bundle, warnings, false, graph);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return null;
				}

				return visualizer;

			}

			@Override
			protected void done() {
				dialog.dispose();
			}

		};
		task.execute();
		task.setVisible(true);

	}

	/**
	 * Queued with invokeLater, so it runs on the Swing event thread after work already queued
	 * there. A Graph argument restricts the view to that graph. If the first nodeset defines
	 * "Hierarchy Level" or "hierarchy level", a hierarchy layout runs for each spelling present.
	 * The view is then zoomed, trimmed of isolates or pendents as requested, repainted, restyled
	 * and given a fresh legend.
	 */
	static void refreshNodesLater(final MetaMatrixPropertyElement ltm, final VisualizerFrame vF,
			final VisualizerController aVC, final boolean zoomToFit, final boolean removeIsolates,
			final boolean removePendents) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				if (ltm instanceof Graph) {
					aVC.hideAllNodesAndEdges();
					aVC.showGraph((Graph) ltm);
				}

				MetaMatrix metaMatrix = aVC.getCurrentMetaMatrix();
				if (metaMatrix != null && metaMatrix.getNodesetCount() > 0) {
					Nodeset first = metaMatrix.getNodeset(0);
					if (first.getPropertyIdentity("Hierarchy Level") != null)
						HierarchyLayout.runLayoutByAttribute(aVC, metaMatrix, "Hierarchy Level");
					if (first.getPropertyIdentity("hierarchy level") != null)
						HierarchyLayout.runLayoutByAttribute(aVC, metaMatrix, "hierarchy level");
				}

				if (zoomToFit) {
					aVC.runAutoZoom();
				}

				aVC.adjustLargeVisibility(removeIsolates, removePendents);
				// repaint so the frame displays the changes
				
				
				try {
					// A failure while repainting is ignored, so the styling and legend steps still
					// run.
					vF.repaint();
				} catch (Exception ex) {

				}

				aVC.setEntityStyle(aVC.getNodeStyle());
				aVC.repaintLegend();

			}

		});
	}

	/**
	 * Time-slice variant: hides everything, then shows the slices flagged in showTheseMetas before
	 * zooming, restyling and repainting the legend.
	 */
	static void refreshNodesLater(final VisualizerFrame vF, final VisualizerController aVC, final boolean zoomToFit,
			final boolean[] showTheseMetas) {

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				aVC.hideAllNodesAndEdges();
				aVC.showTheseTimeSlices(showTheseMetas);

				vF.repaint();

				if (zoomToFit) {
					aVC.runAutoZoom();
				}

				aVC.setEntityStyle(aVC.getNodeStyle());
				aVC.repaintLegend();

			}

		});
	}

	/**
	 * 
	 * @param metaMatrix
	 * @return Visualizer Controller with a null parent controller.
	 */
	public static VisualizerController createVisualizer(final MetaMatrix metaMatrix) {

		// No controller is passed, so a new OraController is created further down and the
		// large-data prompts have no parent frame. Loading runs in the background. Node
		// manipulation is switched off only when a visualizer was actually created.
		VisualizerController controller = createVisualizer(metaMatrix, null, null, true, true);
		if (controller != null) {
			controller.removeNodeManipulationAbility();
		}
		return controller;
	}




	
}
