/*
 * Builds VisualizerController instances and their frames from one meta-network, a list of them, or
 * a DynamicMetaNetwork, and can first condense large data into group nodes. A list is turned into
 * a DynamicMetaNetwork whose first-date snapshot is shown. A single meta-network over the size
 * limits can be replaced, at the user's choice, by the result of autograph, which runs
 * createAutogroupedMatrix in a progress task. The seven-argument createVisualizer builds the
 * controller and frame and runs visualizeMetaMatrix, either in a progress task or directly.
 * refreshNodesLater then queues layout, zoom and visibility work on the Swing event thread.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importdatawizard.dynamic.DynamicMetaNetworkImporterController;
import edu.cmu.casos.UIelements.UI_SimpleProgressTask;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.oradll.Algorithms;

import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Turns object created by Ora UI -oradll -visualizer packages into a
 * VisualizerController
 * 
 */
public class VisualizerFactory {

	/**
	 * Name of the property identity that createAutogroupedMatrix writes on each grouped node to
	 * store its group label. The same call reads it back to place each edge's endpoints, so the
	 * value must not change while a grouping runs.
	 */
	public static String groupingAlgorithm = "newman";

	/**
	 * Returns a new meta-network with one "Groups" node class holding one node per distinct group
	 * label, plus a "Group x Group" network whose link weights count original links between
	 * groups. With a target network, only a deep copy built for that network is grouped, and nodes
	 * of every other nodeset are pooled into "Everything Else". With no target network, the group
	 * labels are written onto the caller's own nodes.
	 */
	public static MetaMatrix createAutogroupedMatrix(MetaMatrix metaMatrix, Graph targetNetwork) {
		MetaMatrix origMatrix = null;

		if (targetNetwork != null) {
			try {
				// The copy gets its own DynamicMetaNetwork and the source file name. If copying
				// throws, the exception is only printed and origMatrix keeps its null value.
				MetaMatrix copy = metaMatrix.getDeepCopy(targetNetwork);
				copy.setDynamicMetaMatrix(new DynamicMetaNetwork(copy));
				copy.setFileName(metaMatrix.getFileName());
				origMatrix = copy;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			origMatrix = metaMatrix;
		}

		// Labels are matched to nodes by position: label i is taken as the group of the i-th entry
		// of getAllNodesList below. Both must therefore follow the same node order.
		float[] groupLabels = Algorithms.computeNewman(origMatrix, "union").getNodeLevelValues();

		List<OrgNode> allNodes = origMatrix.getAllNodesList();

		// For example, an id of "net" gives "net_grouped".
		MetaMatrix group_newman = new MetaMatrix(origMatrix.getId() + "_grouped");

		Nodeset nodeClass = group_newman.getOrCreateNodeClass("Groups", "Unknown");

		Graph linked_newman = group_newman.getOrCreateNetwork("Group x Group", nodeClass, nodeClass);

		for (int i = 0; i < allNodes.size(); i++) {
			OrgNode theNode = allNodes.get(i);

			// The float label becomes the group's ID and name, for example 3.0f gives "3.0". Every
			// node with the same label lands in the same group node.
			String groupID = Float.toString(groupLabels[i]);

			OrgNode theClass = nodeClass.getNode(groupID);

			// Only the first node carrying a label creates its group node. The group points back
			// at the caller's metaMatrix, not at the copy.
			if (theClass == null) {
				theClass = new VisualizerOrgNode(groupID, groupID, nodeClass);
				((VisualizerOrgNode)theClass).setSourceMatrix(metaMatrix);
				nodeClass.addNode(theClass);
			}

			if (theClass instanceof VisualizerOrgNode) {
				((VisualizerOrgNode) theClass).addContainedNode(theNode);
			}

			// The count is kept as a text property. The first member sets "1", and each later
			// member parses and rewrites it, for example "2" becomes "3".
			Property nodeCount = theClass.getProperty("Node Count");

			if (nodeCount == null) {
				theClass.addProperty("Node Count", "Number", "1");
			} else {
				int count = Integer.parseInt(nodeCount.getValue()) + 1;
				nodeCount.setValue(count + "");
			}

			// The label is stored on the node under groupingAlgorithm, creating a CATEGORY_NUMBER
			// identity when none exists. The edge loop below finds each endpoint's group through
			// this value. If creating the identity throws, the exception is printed and the loop
			// goes on.
			IPropertyIdentity perm = theNode.getPropertyIdentityContainer().getPropertyIdentity(groupingAlgorithm);
			if (perm == null) {
				try {
					perm = theNode
							.getPropertyIdentityContainer()
							.getOrCreateIdentity(groupingAlgorithm, IPropertyIdentity.Type.CATEGORY_NUMBER, true);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			theNode.addProperty(perm, groupID);
		}
		
		// Nodes outside the target network's source and target node classes are not grouped by
		// label. For example, with Agent, Task and Resource nodesets and an Agent x Agent target,
		// every Task and Resource node goes into one "Everything Else" group whose Node Count is
		// their total.
		if (targetNetwork != null) {
			List<Nodeset> otherNodesets = new ArrayList<Nodeset>();
			otherNodesets.addAll(metaMatrix.getNodesets());
			otherNodesets.remove(targetNetwork.getTargetNodeClass());
			otherNodesets.remove(targetNetwork.getSourceNodeClass());
			if (otherNodesets.size() > 0) {
				// Created only when at least one other nodeset exists. The edge loop looks this
				// node up by the same ID for any endpoint it cannot match.
				VisualizerOrgNode otherNode = new VisualizerOrgNode("Everything Else", "Everything Else", nodeClass);
				((VisualizerOrgNode)otherNode).setSourceMatrix(metaMatrix);
				nodeClass.addNode(otherNode);
				for (Nodeset others : otherNodesets) {
					List<OrgNode> otherNodes = others.getNodeList();
					for (OrgNode theNode : otherNodes) {
						otherNode.addContainedNode(theNode);
						Property nodeCount = otherNode.getProperty("Node Count");
						if (nodeCount == null) {
							otherNode.addProperty("Node Count", "Number", "1");
						} else {
							int count = Integer.parseInt(nodeCount.getValue()) + 1;
							nodeCount.setValue(count + "");
						}
					}
				}
			}
		}

		// Edges come from every network of the caller's metaMatrix, not only the target network.
		// getMatchingNode maps each endpoint into origMatrix, and an endpoint with no match is
		// sent to "Everything Else".
		List<Edge> allEdges = metaMatrix.getAllEdgesList();

		for (int i = 0; i < allEdges.size(); i++) {
			Edge temp = allEdges.get(i);

			OrgNode groupID = origMatrix.getMatchingNode(temp.getSourceNode());

			OrgNode sourceClass;

			if (groupID == null) {
				sourceClass = nodeClass.getNode("Everything Else");
			} else {
				// The label written above, for example "3.0", is used as the ID of the group node.
				sourceClass = nodeClass.getNode(groupID.getPropertyValue(groupingAlgorithm));
			}

			groupID = origMatrix.getMatchingNode(temp.getTargetNode());

			OrgNode targetClass;

			if (groupID == null) {
				targetClass = nodeClass.getNode("Everything Else");
			} else {
				targetClass = nodeClass.getNode(groupID.getPropertyValue(groupingAlgorithm));
			}

			// A link with both ends in one group raises that group's Link Count and is recorded as
			// contained in it. Links between two groups are recorded on neither group.
			if (sourceClass == targetClass) {
				Property linkCountProperty = sourceClass.getProperty("Link Count");
				if (linkCountProperty == null) {
					sourceClass.addProperty("Link Count", "Number", "1");
				} else {
					int count = Integer.parseInt(linkCountProperty.getValue()) + 1;
					linkCountProperty.setValue(count + "");
				}
				if (sourceClass instanceof VisualizerOrgNode) {
					((VisualizerOrgNode) sourceClass).addContainedEdge(temp);
				}
			}

			// Every original link, within-group ones included, adds 1 to the weight between its
			// two groups, so within-group links become self-loops. For example, three links from
			// group "1.0" to group "2.0" give one edge of weight 3.
			Edge linked = linked_newman.getLink(sourceClass, targetClass);

			if (linked == null) {
				linked_newman.createEdge(sourceClass, targetClass, 1);
			} else {
				linked.setValue(linked.getValue() + 1);
			}

		}

		return group_newman;
	}

	/**
	 * Wraps each meta-network as an importer source, gives undated sources made-up dates, marks
	 * only the first source as keyframe, and builds the dynamic network from them. Returns null
	 * when building throws, after printing the exception.
	 */
	public static DynamicMetaNetwork convertToDynamicMetaMatrix(List<MetaMatrix> metaMatrixList, OraController controller,
																Date defaultStartDate) {
		// Undated sources get consecutive days, starting the day after the given date
		Calendar defaultDate = new GregorianCalendar();

		// createVisualizer passes the latest date among the inputs, so undated sources follow
		// every dated one. For example, with a latest date of the 10th, the first undated source
		// gets the 11th and the second gets the 12th.
		defaultDate.setTime(defaultStartDate);
		defaultDate.setTime(defaultDate.getTime());
		defaultDate.add(Calendar.DAY_OF_MONTH, 1);		

		List<DynamicMetaNetworkImporterController.IMetaMatrixSource> metaMatrixSourceList;
		metaMatrixSourceList = DynamicMetaNetworkImporterController.createMetaMatrixSourceList(metaMatrixList);
		for (DynamicMetaNetworkImporterController.IMetaMatrixSource metaMatrixSource : metaMatrixSourceList) {
			// Every source is cleared here, so after the check below exactly one keyframe remains:
			// the first source in list order.
			metaMatrixSource.setKeyframe(false);
			// Look to see if we might not have specified the date for this one
			// use bogus dates for this context, if we don't have real dates.
			if (metaMatrixSource.getDate() == null) {
				metaMatrixSource.setDate(defaultDate.getTime());
				defaultDate.add(Calendar.DATE, 1);
			}
		}

		// Set first one to a keyframe
		if (!metaMatrixSourceList.isEmpty()) {
			metaMatrixSourceList.get(0).setKeyframe(true);
		}

		// Create a dynamic meta-network comprised of all the datasets
		try {
			DynamicMetaNetwork dynNetwork = DynamicMetaNetworkImporterController
					.createDynamicMetaNetwork(metaMatrixSourceList);
			dynNetwork.setId("Dynamic Meta-Network");
			return dynNetwork;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Merges the list into one "Time Evaluation" meta-network. Nodesets are merged by lower-cased
	 * ID, and nodes within them by lower-cased nodeset and node ID. Each merged node gets "Graph
	 * Total", the list size, and "Graph Appearances", the number of input nodesets that held it.
	 * Networks are grouped by lower-cased network ID joined to the owning meta-network's ID. For
	 * each group, the first occurrence of each edge ID is copied onto nodes of the merged
	 * nodesets.
	 */
	public static MetaMatrix createSingleMetaMatrix(List<MetaMatrix> metaMatrixList, OraController controller)
    {
        //Creats the outmost nodesets and nets.  
        MetaMatrix mm = new MetaMatrix("Time Evaluation");

        //Creats a map of lists
        Map<String, List<Nodeset>> ourNodeClasses = new HashMap<String, List<Nodeset>>();
        // Network keys include the owning meta-network's ID, so equally named networks from
        // meta-networks with different IDs land in separate lists.
        Map<String, List<Graph>> ourNetworks = new HashMap<String, List<Graph>>();
       
        // For example, with four input meta-networks, a node found in three of them ends with
        // Graph Total 4 and Graph Appearances 3.
        int timeCount = metaMatrixList.size();
        //create a master list of all the network nodeclasses
        //And a master list of all the networks to see if we need to create any.
        
        for(MetaMatrix aMetaMatrix : metaMatrixList)
        {                  
            List<Nodeset> nodeClasses = aMetaMatrix.getNodesets();         
            for(java.util.Iterator<Nodeset> nodeClassesIterator = nodeClasses.iterator(); nodeClassesIterator.hasNext();)
            {
                Nodeset theNodeClass = nodeClassesIterator.next();
                String thisName = theNodeClass.getId();
                // Lower-casing makes "Agent" and "agent" merge into one nodeset.
                thisName = thisName.toLowerCase();
                List<Nodeset> theListSoFar = ourNodeClasses.get(thisName);
                if(theListSoFar == null)
                { 
                    theListSoFar = new ArrayList<Nodeset>();
                    ourNodeClasses.put(thisName, theListSoFar);
                }
                theListSoFar.add(theNodeClass);
            }
               
            List<Graph> networks = aMetaMatrix.getGraphList();
            for(java.util.Iterator<Graph> networksIterator = networks.iterator(); networksIterator.hasNext();)
            {
               Graph theNet = networksIterator.next();
               // For example, network "A x A" in meta-network "Day1" is keyed "a x aday1"; the two
               // IDs are joined with no separator.
               String thisName = theNet.getId() + theNet.getMetaMatrix().getId();
               thisName = thisName.toLowerCase();
               List<Graph> theListSoFar = ourNetworks.get(thisName);
               if(theListSoFar == null)
               { 
                   theListSoFar = new ArrayList<Graph>();
                   ourNetworks.put(thisName, theListSoFar);
               }
               theListSoFar.add(theNet);               
            }               
        }
               
              
        //Run through each list to determine if their are dublicates to that name already in the metamatrix       
         for(java.util.Iterator<Map.Entry<String, List<Nodeset>>> nodeClassesIterator = ourNodeClasses.entrySet().iterator(); nodeClassesIterator.hasNext();)
         {
             Map.Entry<String,List<Nodeset>> nodeClassItem = nodeClassesIterator.next();
             String name = nodeClassItem.getKey();
             name = name.toLowerCase();
               
           
             List<Nodeset> identicalNodeClasses = nodeClassItem.getValue();
             Map<String,OrgNode> ourNodes = new HashMap<String, OrgNode>();

             // The merged nodeset is created from the first nodeset in the list and attached to
             // mm. It is filled with nodes from every nodeset in the list.
             Nodeset nodeClass = new Nodeset((Nodeset)identicalNodeClasses.get(0), mm);
             for(java.util.Iterator<Nodeset> ourNodeClassIterator = identicalNodeClasses.iterator(); ourNodeClassIterator.hasNext();)
             {
                  //now run through the list to identicalNodes prepare to merge.
                   Nodeset currentNodeClass = ourNodeClassIterator.next();
                   List<OrgNode> nodes = currentNodeClass.getNodeList();
                   for (java.util.Iterator<OrgNode> nodeIt = nodes.iterator(); nodeIt.hasNext();)
                   {
                       OrgNode currentNode = nodeIt.next();
                       // Keys are lower-cased, so node "N1" in "Agent" and node "n1" in "agent"
                       // both become "agent n1" and are merged.
                       String nodeID = currentNode.getContainer().getId() + " " +  currentNode.getId();
                       nodeID = nodeID.toLowerCase();
                       OrgNode foundNode = ourNodes.get(nodeID);
                       if(foundNode == null)
                       {
                            // Only the first occurrence is copied into the merged nodeset. Later
                            // occurrences only raise its Graph Appearances.
                            OrgNode addNode = new OrgNode(((OrgNode)currentNode), nodeClass);
                            addNode.addProperty("Graph Total", IPropertyIdentity.Type.NUMBER.getTagName(), "" + timeCount);
                            addNode.addProperty("Graph Appearances",IPropertyIdentity.Type.NUMBER.getTagName(), "1");
                            ourNodes.put(nodeID, addNode);
                            nodeClass.addNode(addNode);
                       }
                       else
                       {
                           int appearances = Integer.parseInt(foundNode.getPropertyValue("Graph Appearances"));
                           appearances++;
                           foundNode.getProperty("Graph Appearances").setValue("" + appearances);
                       }
                   }
               }
               try
               {
                   // A duplicate nodeset ID is printed and that merged nodeset is left out of mm.
                   mm.addNodeset(nodeClass);
               }
               catch (DuplicateNodesetException ex)
               {
                   ex.printStackTrace();
               }
         }
               
          for(java.util.Iterator<Map.Entry<String, List<Graph>>> networksIterator = ourNetworks.entrySet().iterator(); networksIterator.hasNext();)
          {
                Map.Entry<String, List<Graph>> networkItem = networksIterator.next();
                String name = networkItem.getKey();

                List<Graph> identicalNetworks = networkItem.getValue();
                Map<String,Edge> oursEdges = new HashMap<String, Edge>();

                //Grab the first matrix to try to retrieve() the networks it's necessary nodesets
                Graph firstMatrix = identicalNetworks.get(0);

                // The endpoint nodesets are found in mm by the exact IDs of the first network's
                // node classes. These are the merged nodesets built above.
                Nodeset oursSource = mm.getNodeset(firstMatrix.getSourceNodeClass().getId());
                Nodeset oursTarget = mm.getNodeset(firstMatrix.getTargetNodeClass().getId());

                Graph network;

                // A network with this ID can already be in mm when the same network ID came from
                // meta-networks with different IDs and so formed a separate list. Its edges are
                // then added to the existing network, and addGraph is skipped below.
                if(mm.getGraph(firstMatrix.getId()) != null)
                {
                    network = mm.getGraph(firstMatrix.getId());
                }
                else
                {
                    network = new Graph(firstMatrix, oursSource, oursTarget, mm);
                }
                for(java.util.Iterator<Graph> identicalNetworksIterator = identicalNetworks.iterator(); identicalNetworksIterator.hasNext();)
                {
                    Graph currentNetwork = identicalNetworksIterator.next();
                    List<Edge> edges = currentNetwork.getLinks();
                    for (Edge currentEdge: edges)
                    {
                          // Edge keys are local to this list. Only the first edge with a given
                          // network and edge ID is copied, keeping that first edge's value.
                          String edgeID = currentNetwork.getId() + "  " + currentEdge.getId();
                          edgeID = edgeID.toLowerCase();
                          Edge foundEdge = oursEdges.get(edgeID);
                          if(foundEdge == null)
                          {
                              // Endpoints are resolved by ID in the merged nodesets, so they point
                              // at merged nodes rather than the input ones.
                              OrgNode source = oursSource.getNode(currentEdge.getSourceId());
                              OrgNode target = oursTarget.getNode(currentEdge.getTargetId());
                              Edge addedEdge = new Edge(network, source, target, currentEdge.getValue());
                              oursEdges.put(edgeID, addedEdge);                      
                              network.addEdge(addedEdge);
                          }             
                    }
                }

                try
                {
                    if(mm.getGraph(firstMatrix.getId()) == null)
                    {
                        mm.addGraph(network);
                    }
                }
                catch (DuplicateGraphException ex)
                {
                    ex.printStackTrace();
                }
             }
        
           return mm;
    }
    

	/**
	 * Same as the list version below, with zoom set to true.
	 */
	public static VisualizerController createVisualizer(List<MetaMatrix> MetaMatrixList, Graph forceNetwork,
			OraController controller, boolean warnings, boolean runInBackground, boolean[] showTheseIDs)
			throws HeadlessException {
		return createVisualizer(MetaMatrixList, forceNetwork, controller, warnings, runInBackground, true,
                                showTheseIDs);
	}

	/**
	 * Finds the latest date among the inputs to seed made-up dates for undated ones, warns when
	 * any input lacks a date, converts the list to a dynamic network, and shows its first-date
	 * snapshot.
	 */
	public static VisualizerController createVisualizer(List<MetaMatrix> metaMatrixList, Graph forceNetwork,
			OraController controller, boolean warnings, boolean runInBackground, boolean zoom, boolean[] showTheseIDs)
					throws HeadlessException {
		int countOfDated = 0;
		Date latestDate = null;
		for (MetaMatrix metaMatrix : metaMatrixList) {
			if (metaMatrix.getDate() != null) {
				countOfDated++;
				if (latestDate == null || metaMatrix.getDate().after(latestDate)) {
					latestDate = metaMatrix.getDate();
				}
			}
		}
		// With no dated input the current time is used, so undated inputs start on the following
		// day.
		if (latestDate == null) {
			latestDate = new Date();
		}

		// controller must be non-null whenever some input is undated, because its frame is read to
		// parent the message.
		if (countOfDated < metaMatrixList.size()) {
			JOptionPane
			.showMessageDialog(
					controller.getOraFrame(),
					"<html> One or more datasets lack a Date"
							+ "<BR>" + "Dated data will be sorted and placed first, while any data "
							+ "that lacks a date will be viewed in the order in which they were selected."
							+ "<BR>" + "To add a date to your data, use the Click to Create button in the Matrix editor.",
					"Data with No Dates", JOptionPane.PLAIN_MESSAGE);
		}
		DynamicMetaNetwork dynMetaMatrix = convertToDynamicMetaMatrix(metaMatrixList, controller, latestDate);

		return createDynamicVisualizer(dynMetaMatrix, forceNetwork, controller, warnings, runInBackground, zoom,
				showTheseIDs);
	}

	/**
	 * Runs createAutogroupedMatrix in a progress task and returns its result. get returns the
	 * value from doInBackground. If get throws InterruptedException or ExecutionException, the
	 * exception is printed and null is returned.
	 */
	private static MetaMatrix autograph(final OraController controller,
			final MetaMatrix metaMatrix, final Graph forceNetwork) {
		// Do auto-grouping in a progress task
		UI_SimpleProgressTask<MetaMatrix, Object> progressTask = new UI_SimpleProgressTask<MetaMatrix, Object>(
				controller == null ? null : controller.getOraFrame(), "Auto-Grouping the Meta-Network", "Running...") {

			// Perform time-consuming tasks
			@Override
			protected MetaMatrix doInBackground() {
				return createAutogroupedMatrix(metaMatrix, forceNetwork);
			}

			@Override
			protected void done() {

			}
		};
		progressTask.execute();
		progressTask.setVisible(true);
		MetaMatrix groupedMetaMatrix = null;
		try {
			groupedMetaMatrix = progressTask.get();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}
		return groupedMetaMatrix;
	}
	/**
	 * Entry point for one meta-network. Data counts as large above 10000 nodes or 20000 links. The
	 * user can then auto-group, load normally or cancel, and cancelling returns null. Every branch
	 * ends in the seven-argument createVisualizer, which does not repeat this size check.
	 */
	public static VisualizerController createVisualizer(MetaMatrix metaMatrix, Graph forceNetwork,
			OraController controller, boolean warnings, boolean runInBackground) throws HeadlessException {
		boolean zoomIn = true;
		boolean promptForGrouping = true;

		boolean largeData = false;
		// Both limits are strict: exactly 10000 nodes and 20000 links is not large, while 10001
		// nodes with any link count is.
		if ((metaMatrix.getNodeCount() > 10000)
				|| (metaMatrix.getEdgeCount() > 20000)) {
			largeData = true;
		}

		if (largeData && promptForGrouping && forceNetwork == null) {
			// We have a large metamatrix and want to ask them what to do.
			Object[] options = { "Auto-Group", "Load Normally", "Cancel" };
			String msg = "<html>We detected " + metaMatrix.getNodeCount() + " nodes and " + metaMatrix.getEdgeCount()
			+ " links.  Data this large can slow down the visualizer.  <br/>"
			+ "We can automatically group this data to allow for drilling down into interesting subgroups." + "  <br/><br/>Would you like to automatically group your data?";
			int dialogResult = JOptionPane.showOptionDialog(controller == null ? null : controller.getOraFrame(),
					msg, "Auto-Grouping", JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
			// showOptionDialog returns the index of the chosen option, so "Auto-Group" is index 0
			// (YES_OPTION) and "Load Normally" is index 1 (NO_OPTION). "Cancel" and closing the
			// dialog both fall to the last branch.
			if (dialogResult == JOptionPane.YES_OPTION) {
				// The grouped result is shown with no force network and no time-slice selection.
				return createVisualizer(autograph(controller, metaMatrix, null), null, controller, warnings,
						runInBackground, zoomIn, null);
			} else if (dialogResult == JOptionPane.NO_OPTION) {
				return createVisualizer(metaMatrix, forceNetwork, controller, warnings,
						runInBackground, zoomIn, null);
			} else {
				return null;
			}
		} else if (largeData && promptForGrouping && forceNetwork != null) {
			// We have a large force graph and want to ask them what to do.
			Object[] options = { "Auto-Group", "Load Normally", "Cancel" };
			String msg = "<html>We detected " + metaMatrix.getNodeCount() + " nodes and " + metaMatrix.getEdgeCount()
			+ " links.  Data this large can slow down the visualizer.  <br/>"
			+ "We can automatically group this data to allow for drilling down into interesting subgroups.  <br/>"
			+ "Any nodes not in the selected network will be thrown into one single group before grouping."
			+ "<br/><br/>Would you like to automatically group your data?";
			int dialogResult = JOptionPane.showOptionDialog(controller == null ? null : controller.getOraFrame(),
					msg, "Auto-Grouping", JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
			if (dialogResult == JOptionPane.YES_OPTION) {
				// Grouping is limited to the force network, with nodes from other nodesets pooled
				// into "Everything Else". The grouped result has its own Group x Group network, so
				// it is shown with no force network.
				MetaMatrix groupedMatrix = autograph(controller, metaMatrix, forceNetwork);
				return createVisualizer(groupedMatrix, null, controller, warnings,
						runInBackground, zoomIn, null);
			} else if (dialogResult == JOptionPane.NO_OPTION) {
				return createVisualizer(metaMatrix, forceNetwork, controller, warnings,
						runInBackground, zoomIn, null);
			} else {
				return null;
			}
		} else {
			return createVisualizer(metaMatrix, forceNetwork, controller, warnings,
					runInBackground, zoomIn, null);

		}
	}
	/**
	 * Shows the dynamic network's first-date snapshot with zoom on and no time-slice selection.
	 */
	public static VisualizerController createVisualizer(DynamicMetaNetwork dynMetaMatrix, Graph forceNetwork,
			OraController controller, boolean warnings, boolean runInBackground) throws HeadlessException {
		return createDynamicVisualizer(dynMetaMatrix, forceNetwork, controller, warnings, runInBackground, true,
				null);
	}

	/**
	 * Builds the meta-network for the first date and visualizes it. Only when a controller comes
	 * back is the full dynamic network attached to it and the over-time menu opened.
	 */
	private static VisualizerController createDynamicVisualizer(DynamicMetaNetwork dynMetaMatrix,
			Graph forceNetwork, OraController controller, boolean warnings, boolean runInBackground, boolean zoom,
			boolean[] showTheseIDs) throws HeadlessException {
		MetaMatrix firstView = dynMetaMatrix.createMetaMatrix(dynMetaMatrix.getFirstDate());
		// If the user cancels the large-data dialog this returns null.
		VisualizerController vizController = createVisualizer(firstView, forceNetwork, controller, warnings,
				runInBackground, zoom, showTheseIDs);
		if (vizController != null) {
			vizController.setSelectedDynamicMetaNetwork(dynMetaMatrix);
			vizController.dynamicOverTimeMenu();
		}
		return vizController;
	}

	/**
	 * Same as the seven-argument version with no time-slice selection.
	 */
	public static VisualizerController createVisualizer(MetaMatrix metaMatrix, Graph forceNetwork,
			OraController controller, boolean warnings, boolean runInBackground, boolean zoomIn)
					throws HeadlessException {
		return createVisualizer(metaMatrix, forceNetwork, controller, warnings, runInBackground, zoomIn, null);
	}

	/**
	 * Follows the same steps as the seven-argument createVisualizer. It differs in passing an
	 * extra true to the VisualizerFrame constructor and, in the foreground path, always refreshing
	 * against the whole meta-network even when a force network is given.
	 */
	public static VisualizerController createEmptyVisualizer(MetaMatrix metaMatrix, Graph forceNetwork,
			OraController oraController, boolean warnings, boolean runInBackground, boolean zoomIn,
			boolean[] showTheseIDs) throws HeadlessException {
		String title = metaMatrix.getId();
		// System.gc only requests a collection; the JVM may ignore it.
		System.gc();

		boolean weWereGivenAnOraController = true;
		OraController controller;
		// Without a caller's OraController, a new one is built from ".OraPreferences" with the
		// native look and feel. The dialog is told about this through weWereGivenAnOraController.
		if (oraController == null) {
			controller = new OraController(".OraPreferences");
			WindowUtils.setNativeLookAndFeel();
			weWereGivenAnOraController = false;
		} else {
			controller = oraController;
		}

		// Generating Dynamic MetaMatrix
		if (metaMatrix.getDynamicMetaMatrix() == null) {
			metaMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork(metaMatrix));
		}

		boolean proceed = true;

		int numberOfNodes;
		long numberOfEdges;
		// These counts feed the large-data dialog. With a force network only its node classes
		// count, and a shared class is counted once. For example, Agent x Task with 50 agents and
		// 20 tasks gives 70 nodes, and Agent x Agent with 50 agents gives 50.
		if (forceNetwork == null) {
			numberOfNodes = metaMatrix.getNodeCount();
			numberOfEdges = metaMatrix.getEdgeCount();
		} else {
			numberOfNodes = forceNetwork.getSourceNodeClass().getSize();
			if (forceNetwork.getSourceNodeClass() != forceNetwork.getTargetNodeClass()) {
				numberOfNodes = numberOfNodes + forceNetwork.getTargetNodeClass().getSize();
			}
			numberOfEdges = forceNetwork.getEdgeCount();
		}

		List<Boolean> results = new ArrayList<Boolean>();
		boolean hideIsolates = false;
		boolean hidePendants = false;

		if (warnings) {
			results = VisualizerController.showLargeMetaNetworkDialog(numberOfEdges, numberOfNodes,
					weWereGivenAnOraController, controller, controller.getOraFrame());
			proceed = results.get(0);
		}
		if (proceed) {
			// A result of one entry holds only the proceed flag. A longer result must have at
			// least six entries: index 4 hides pendants, index 5 hides isolates, and indexes 1 to
			// 3 go to adjustForLargeGraphs below.
			if (results.size() > 1) {
				hideIsolates = results.get(5);
				hidePendants = results.get(4);
			}

			VisualizerController vizController = new VisualizerController(controller);

			vizController.setCurrentMetaMatrix(metaMatrix);

			// Window for displaying the TGPanel
			VisualizerFrame visualizer = new VisualizerFrame(vizController.getMeasuresModel(), controller,
					vizController, true);
			vizController.addDropTarget(visualizer.getTgPanel());
			// Clear graph
			visualizer.getTgPanel().resetGraph();

			visualizer.getTgPanel().fireResetEvent();

			visualizer.setTitle(title);
			// The panel stays hidden while visualizeMetaMatrix loads the graph and is shown again
			// once loading returns.
			visualizer.getTgPanel().setVisible(false);
			visualizer.getTgPanel().graphTitle = metaMatrix.getId();

			visualizer.loadPreferences();

			if (warnings) {
				if (results.size() > 1) {
					vizController.adjustForLargeGraphs(numberOfEdges, numberOfNodes, results.get(2), results.get(1),
							results.get(3));
				} else {
					vizController.setShowEdges(true);
				}
			} else {
				vizController.setActiveLayout(VisualizerController.Layout.Default);
			}

			// Final copies let the anonymous progress task capture these values.
			final boolean isBackground = runInBackground;
			final OraController uiController = controller;
			final VisualizerController controller_ = vizController;
			final MetaMatrix metaMatrix_ = metaMatrix;
			final Graph forceNetwork_ = forceNetwork;
			final boolean warnings_ = warnings;
			if (isBackground) {
				// Only the background path registers the visualizer with the OraController. The
				// task's result is not read, so an OutOfMemoryError inside it is printed and this
				// method carries on.
				controller.addVisualizer(controller_);
				// Create a new dialog with a progress bar
				UI_SimpleProgressTask<VisualizerController, Object> progressTask = new UI_SimpleProgressTask<VisualizerController, Object>(
						uiController.getOraFrame(), "Ora is Running", "Running...") {

					// Perform tasks
					@Override
					protected VisualizerController doInBackground() {
						try {
							controller_.visualizeMetaMatrix(metaMatrix_, warnings_, false, forceNetwork_);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							return null;
						}
						return controller_;
					}

					@Override
					protected void done() {

					}
				};
				progressTask.execute();
				progressTask.setVisible(true);
			} else {
				// In the foreground, an OutOfMemoryError is printed and null is returned before
				// the frame is shown.
				try {
					controller_.visualizeMetaMatrix(metaMatrix_, warnings_, false, forceNetwork_);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return null;
				}
			}
			// With a force network everything is hidden first. The queued refresh shows only that
			// network again.
			if (forceNetwork != null) {
				vizController.hideAllNodesAndEdges();
			}

			visualizer.getTgPanel().setVisible(true);

			// A time-slice selection takes priority over the force network. Only the background
			// path shows the legend and makes the frame visible here.
			if (isBackground) {
				if (showTheseIDs == null) {
					if (forceNetwork != null) {
						refreshNodesLater(forceNetwork, visualizer, vizController, zoomIn, hideIsolates, hidePendants);
					} else {
						refreshNodesLater(metaMatrix, visualizer, vizController, zoomIn, hideIsolates, hidePendants);
					}
				} else {
					refreshNodesLater(visualizer,vizController, zoomIn, showTheseIDs);
				}
				visualizer.showLegend();
				vizController.repaintLegend();
				visualizer.setVisible(true);
			} else {
				// Unlike createVisualizer, the foreground path refreshes against the whole
				// meta-network even when a force network was given.
				refreshNodesLater(metaMatrix, visualizer, vizController, zoomIn, hideIsolates, hidePendants);

			}
			return vizController;
		}
		return null;

	}

	/**
	 * Main builder. It sizes the data, optionally asks the large-data dialog, creates the
	 * VisualizerController and its frame, loads the graph in a progress task or directly, and
	 * queues the final refresh. Returns null when the dialog says not to proceed or when
	 * foreground loading runs out of memory.
	 */
	public static VisualizerController createVisualizer(MetaMatrix metaMatrix, Graph forceNetwork,
			OraController oraController, boolean warnings, boolean runInBackground, boolean zoomIn,
			boolean[] showTheseIDs) throws HeadlessException {
		String title = metaMatrix.getId();
		System.gc();

		boolean weWereGivenAnOraController = true;
		OraController controller;
		// Without a caller's OraController, a new one is built from ".OraPreferences" with the
		// native look and feel. weWereGivenAnOraController passes this on to the dialog.
		if (oraController == null) {
			controller = new OraController(".OraPreferences");
			WindowUtils.setNativeLookAndFeel();
			weWereGivenAnOraController = false;
		} else {
			controller = oraController;
		}

		// Generating Dynamic MetaMatrix
		if (metaMatrix.getDynamicMetaMatrix() == null) {
			// Every matrix shown here ends up with a dynamic network, built from the matrix itself
			// when none is set.
			metaMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork(metaMatrix));
		}

		boolean proceed = true;

		int numberOfNodes;
		long numberOfEdges;
		if (forceNetwork == null) {
			numberOfNodes = metaMatrix.getNodeCount();
			numberOfEdges = metaMatrix.getEdgeCount();
		} else {
			numberOfNodes = forceNetwork.getSourceNodeClass().getSize();
			if (forceNetwork.getSourceNodeClass() != forceNetwork.getTargetNodeClass()) {
				numberOfNodes = numberOfNodes + forceNetwork.getTargetNodeClass().getSize();
			}
			numberOfEdges = forceNetwork.getEdgeCount();
		}

		List<Boolean> results = new ArrayList<Boolean>();
		boolean hideIsolates = false;
		boolean hidePendants = false;

		// With warnings off, results stays empty, so proceed stays true, both hide flags stay
		// false, and the default layout is used.
		if (warnings) {
			results = VisualizerController.showLargeMetaNetworkDialog(numberOfEdges, numberOfNodes,
					weWereGivenAnOraController, controller, controller.getOraFrame());
			proceed = results.get(0);
		}
		if (proceed) {
			// Index 5 of the dialog result hides isolates and index 4 hides pendants, so a result
			// longer than one entry must have at least six.
			if (results.size() > 1) {
				hideIsolates = results.get(5);
				hidePendants = results.get(4);
			}

			VisualizerController vizController = new VisualizerController(controller);

			vizController.setCurrentMetaMatrix(metaMatrix);

			// Window for displaying the TGPanel
			VisualizerFrame visualizer = new VisualizerFrame(vizController.getMeasuresModel(), controller,
					vizController);
			vizController.addDropTarget(visualizer.getTgPanel());
			// Clear graph
			visualizer.getTgPanel().resetGraph();

			visualizer.getTgPanel().fireResetEvent();

			visualizer.setTitle(title);
			visualizer.getTgPanel().setVisible(false);
			visualizer.getTgPanel().graphTitle = metaMatrix.getId();

			visualizer.loadPreferences();

			if (warnings) {
				if (results.size() > 1) {
					vizController.adjustForLargeGraphs(numberOfEdges, numberOfNodes, results.get(2), results.get(1),
							results.get(3));
				} else {
					vizController.setShowEdges(true);
				}
			} else {
				vizController.setActiveLayout(VisualizerController.Layout.Default);
			}

			final boolean isBackground = runInBackground;
			final OraController uiController = controller;
			final VisualizerController controller_ = vizController;
			final MetaMatrix metaMatrix_ = metaMatrix;
			final Graph forceNetwork_ = forceNetwork;
			final boolean warnings_ = warnings;
			// The visualizer is registered with the OraController before loading starts. The
			// task's return value is not read here, so an OutOfMemoryError in the task is printed
			// and this method still returns the controller.
			if (isBackground) {
				controller.addVisualizer(controller_);
				// Create a new dialog with a progress bar
				UI_SimpleProgressTask<VisualizerController, Object> progressTask = new UI_SimpleProgressTask<VisualizerController, Object>(
						uiController.getOraFrame(), "Ora is Running", "Running...") {

					// Perform tasks
					@Override
					protected VisualizerController doInBackground() {
						try {
							controller_.visualizeMetaMatrix(metaMatrix_, warnings_, false, forceNetwork_);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							return null;
						}
						return controller_;
					}

					@Override
					protected void done() {

					}
				};
				progressTask.execute();
				progressTask.setVisible(true);
			} else {
				// Foreground loading runs on the calling thread, and an OutOfMemoryError makes the
				// method return null.
				try {
					controller_.visualizeMetaMatrix(metaMatrix_, warnings_, false, forceNetwork_);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return null;
				}
			}
			// All nodes and links are hidden right after loading. The queued refresh then shows
			// only the force network.
			if (forceNetwork != null) {
				vizController.hideAllNodesAndEdges();
			}

			visualizer.getTgPanel().setVisible(true);

			// A time-slice selection takes priority over the force network. Only the background
			// path shows the legend and the frame here.
			if (isBackground) {
				if (showTheseIDs == null) {
					if (forceNetwork != null) {
						refreshNodesLater(forceNetwork, visualizer, vizController, zoomIn, hideIsolates, hidePendants);
					} else {
						refreshNodesLater(metaMatrix, visualizer, vizController, zoomIn, hideIsolates, hidePendants);
					}
				} else {
					refreshNodesLater(visualizer,vizController, zoomIn, showTheseIDs);
				}
				visualizer.showLegend();
				vizController.repaintLegend();
				visualizer.setVisible(true);
			} else if (forceNetwork != null) {
				refreshNodesLater(forceNetwork, visualizer, vizController, zoomIn, hideIsolates, hidePendants);
			} else {
				refreshNodesLater(metaMatrix, visualizer, vizController, zoomIn, hideIsolates, hidePendants);
			}
			return vizController;
		}
		return null;

	}

	/**
	 * Queues the refresh with invokeLater, so it runs on the Swing event thread after the events
	 * already queued. A Graph argument narrows the view to that network. Either hierarchy check on
	 * the first nodeset can run the hierarchy layout, and both can run. Zoom, isolate and pendant
	 * hiding, repaint, style and legend follow in that order.
	 */
	static void refreshNodesLater(final MetaMatrixElement forceNetwork, final VisualizerFrame visualizer,
			final VisualizerController vizController, final boolean zoomIn, final boolean hideIsolates,
			final boolean hidePendants) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// If Force Layout then set which nodes are visible
				if (forceNetwork instanceof Graph) {
					vizController.hideAllNodesAndEdges();
					vizController.showGraph((Graph) forceNetwork);
				}
                MetaMatrix visualizedMetaMatrix = vizController.getCurrentMetaMatrix();
                // getNodeset(0) is only safe when at least one nodeset exists, hence this check.
                if (visualizedMetaMatrix.getNodesetCount() > 0) {
                    Nodeset firstNodeClass = visualizedMetaMatrix.getNodeset(0);
                    // Only the first nodeset is checked for the attribute. The two spellings are
                    // tested separately because the property lookup is done by exact name.
                    if ( firstNodeClass.getPropertyIdentity("Hierarchy Level") != null) {
                        HierarchyLayout.runLayoutByAttribute(vizController, visualizedMetaMatrix, "Hierarchy Level");
                    }
                    if ( firstNodeClass.getPropertyIdentity("hierarchy level") != null) {
                        HierarchyLayout.runLayoutByAttribute(vizController, visualizedMetaMatrix, "hierarchy level");
                    }
                }
				if (zoomIn) {
					vizController.runAutoZoom();
				}

				// Check if pendants or isolates should be hidden.
				vizController.adjustLargeVisibility(hideIsolates, hidePendants);

				// Repaint the screen
				visualizer.repaint();
				// Reapplies the current node style to the nodes made visible above.
				vizController.setEntityStyle(vizController.getNodeStyle());
				// Refresh legend
				vizController.repaintLegend();

			}
		});

	}

	/**
	 * Queues, on the Swing event thread, a view limited to the time slices flagged in
	 * showTheseIDs. Unlike the other refresh, it runs no hierarchy layout and applies no isolate
	 * or pendant hiding.
	 */
	static void refreshNodesLater(final VisualizerFrame visualizer,
			final VisualizerController vizController, final boolean zoomIn,final boolean[] showTheseIDs) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				vizController.hideAllNodesAndEdges();
				vizController.showTheseTimeSlices(showTheseIDs);

				// Repaint the screen
				visualizer.repaint();
				if (zoomIn) {
					vizController.runAutoZoom();
				}
				vizController.setEntityStyle(vizController.getNodeStyle());
				// Refresh legend
				vizController.repaintLegend();

			}
		});

	}

	/**
	 * Makes and returns a VisualizerController for the given meta-network
	 * without an OraController.
	 * 
	 * @return A running VisualizerController
	 */
	public static VisualizerController createVisualizer(MetaMatrix metaMatrix) {
		// Goes through the large-data prompt with warnings and background loading on. A new
		// OraController is created because none is passed. A null result, from a cancel, is
		// returned as it is.
		VisualizerController simpleVisController = VisualizerFactory.createVisualizer(metaMatrix, null,
				(OraController) null, true, true);
		if (simpleVisController != null) {
			simpleVisController.removeNodeManipulationAbility();
		}
		return simpleVisController;
	}
}
