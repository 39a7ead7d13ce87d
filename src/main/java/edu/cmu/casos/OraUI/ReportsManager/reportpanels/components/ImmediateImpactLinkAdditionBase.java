package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.MinMaxPair;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer3d.org.wilmascope.global.RandomGenerator;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Base class for components used in the addition of links in impact reports.  Includes a method for
 * generating nodes based on a set chance that a randomly chosen node is linked to, if
 * appropriate for the link type.
 */
public abstract class ImmediateImpactLinkAdditionBase extends JPanel {
    protected MetaMatrix metaMatrix;
    protected int nodesetSize;

    // list of nodes with highest degree in our network.  used for quick lookup during calculations.
    // will be sorted by total degree and ascending node-sets after nodeset selection is made.
    private List<OrgNode> listOfHighestDegreeWholeNetwork;

    // list of nodes with highest degree in only the current nodeset.  used for quick lookup during
    // calculations.  will be sorted by total degree.
    private List<OrgNode> listOfHighestDegreeOnlyThisNodeset;
    private String nodesetID;
    
    // controls appearance sections for both single and multiple node addition and can be called by
    // the calling class which has access to both of them.
    private JComboBox classOrNetwork;
    private JComboBox linkMethod;
    private Box linkTypeComponent;
    
    // contains the sub-element asking for the chance of linking to an isolate when allowed.
    private Box isolateProbabilityComponent;
    private JSpinner isolateProbabilitySpinner;
    
    // current node-count sub elements through between node-counts for nodeset and matrix
    private ArrayList<JSpinner> linkSpinners;
    private HashMap<JSpinner, SpinnerNumberModel> matrixNodeCounts;
    private HashMap<JSpinner, SpinnerNumberModel> nodesetNodeCounts;

    private static final String[] linkMethodOptions = { "with no restrictions", "with the highest total degree",
            "with the lowest total degree", "using linear preferential attachment",
            "using second order preferential attachment"};
    private static final String[] nodeclassOrNetwork = { "in the meta-network", "of the same class"};

    protected static final boolean STOCHASTIC = true;

    /**
     * Creates our component which holds the appearance elements and the programmatic calculations
     * for linking new bits of metamatrix data.  To be extended by components that either provide a
     * fixed set of numbered node links, or none at all.
     * @param metaMatrix the current {@link MetaMatrix} being edited by the framework.
     * @param nodesetID the ID of the current nodeset being examined.
     * @param nodesetSize the size of the current nodeset being examined.
     */
    public ImmediateImpactLinkAdditionBase(MetaMatrix metaMatrix, String nodesetID, int nodesetSize) {
    	this.metaMatrix = metaMatrix;
        this.nodesetSize = nodesetSize;
        this.nodesetID = nodesetID;

        // setup our tracker for spinners.  (the spinners are views switching between matrix nodes
        // and nodeset nodes)  this lets us track what these displays were at when switched off.
        linkSpinners = new ArrayList<JSpinner>();
        matrixNodeCounts = new HashMap<JSpinner, SpinnerNumberModel>();
        nodesetNodeCounts = new HashMap<JSpinner, SpinnerNumberModel>();

        // initControls must run before layoutControls, which adds the combo boxes and isolate
        // spinner it creates; a subclass overriding initControls must still create them.
        initControls();
        layoutControls();
    }

    /**
     * Returns the current value of linking method elements.
     * @return {@link javax.swing.JComboBox} containing the linking methods.
     */
    public JComboBox getLinkMethod() {
        return linkMethod;
    }

    /**
     * Returns the current value of linking scope (matrix or nodeset)
     * @return {@link javax.swing.JComboBox} containing the linking scope.
     */
    public JComboBox getClassOrNetwork() {
        return classOrNetwork;
    }

    /**
     * Returns the element for selecting likelihood of isolate, when linking by PA.
     * @return {@link javax.swing.JSpinner} for isolate likelihood of linking.
     */
    public JSpinner getIsolateProbabilitySpinner() {
        return isolateProbabilitySpinner;
    }
    
    /**
     * Returns the container with all selectors needed for link addition.
     * @return {@link javax.swing.Box} as Component.
     */
    public JComponent getLinkTypeComponent() {
        return linkTypeComponent;
    }

    /**
     * Returns a string identifying the class of network (matrix or same nodesets) selected.  This
     * is to be used in describing this component.
     * @return String description of network.
     */
    public String getLinkNetworkType() {
    	// Index 0 is "in the meta-network" and index 1 is "of the same class", matching the order
    	// of nodeclassOrNetwork.
    	switch (classOrNetwork.getSelectedIndex()) {
	    	case 0: return "whole network";
	    	case 1: return "same network";
	    	default: return "";
    	}
    }

    /**
     * Returns a record that describes how this link addition is done.  The attributes of this part
     * of the link addition will specify qualities depending on the chosen kind of link.
     * @return {@link LinkAdditionType} object.
     */
    public LinkAdditionType getLinkAdditionType() {
    	// The case indexes follow the order of linkMethodOptions; reordering that array changes
    	// which record each entry returns.
    	switch (linkMethod.getSelectedIndex()) {
    		//						text description					stochastic?	 		probability
    		case 0: return new LinkAdditionType("random", 				STOCHASTIC);
    		case 1: return new LinkAdditionType("highest total degree", !STOCHASTIC);
    		case 2: return new LinkAdditionType("lowest total degree", 	!STOCHASTIC);
    		// Only the preferential attachment methods carry the isolate probability; the spinner
    		// model holds Double values, so the cast holds.
    		case 3:	return new LinkAdditionType("linear preferential attachment", 		STOCHASTIC, 
    				(Double)isolateProbabilitySpinner.getValue());
    		case 4:	return new LinkAdditionType("second order preferential attachment", STOCHASTIC, 
    				(Double)isolateProbabilitySpinner.getValue());
    		default: return new LinkAdditionType("error", STOCHASTIC);
    	}
    }

    /**
     * Must fill out these lists.
     * @param listOfHighestDegreeWholeNetwork contains entire metamatrix sorted by nodesets
     * ascending and then by degree descending.
     * @param listOfHighestDegreeOnlyThisNodeset contains only entities of the current nodeset,
     * sorted by degree descending.
     */
    public void setHighestDegreeContainers(List<OrgNode> listOfHighestDegreeWholeNetwork, List<OrgNode> listOfHighestDegreeOnlyThisNodeset) {
    	// The lists are stored as given, not copied, and the degree-based and stochastic methods
    	// throw until both are set.
    	this.listOfHighestDegreeWholeNetwork = listOfHighestDegreeWholeNetwork;
    	this.listOfHighestDegreeOnlyThisNodeset = listOfHighestDegreeOnlyThisNodeset;
    }
    
    /**
     * Function to be implemented by the subclass in their choice of how to interperate user
     * selections to get a specific list of nodes to link to.
     * @return {@link java.util.List} of {@link edu.cmu.casos.metamatrix.OrgNode}s of all nodes
     * selected by the user or generated automatically to be used in calculating node impact.
     * @throws edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.ImmediateImactDegreeListNotSortedException
     */
    public abstract List<OrgNode> getNodesToLinkTo() throws ImmediateImactDegreeListNotSortedException;

    /**
     * This function must be implemented to generate the node(s) using stochastic measures.
     * @param newNodeCount the number of nodes to be created by some generated method.
     * @param createNodePrefix the text prefix used in generating ids to be unique to this run of the report.
     * Example: code might create node ids as "CRT-0", "CRT-1", ... where "CRT" is this option.
     * @return List of {@link edu.cmu.casos.metamatrix.OrgNode}s to be added to the network.
     * @throws edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.ImmediateImactDegreeListNotSortedException
     */
    public abstract List<OrgNode> getStochasticMeasureNodes(int newNodeCount, String createNodePrefix) throws ImmediateImactDegreeListNotSortedException;

    /**
     * Minimum and maximum value for the number of links to be added for each node.
     * @return {@link edu.cmu.casos.Utils.controls.MinMaxPair} of integer values.
     */
    public abstract MinMaxPair getMinMaxLinkRange();


    /**
     * Index 0 selects the whole-matrix model, anything else the nodeset model, so a spinner shows
     * the range of the current scope.
     */
    private SpinnerNumberModel getCurrentSpinnerModel(JSpinner jSpinner) {
        return (classOrNetwork.getSelectedIndex() == 0) ? matrixNodeCounts.get(jSpinner) : nodesetNodeCounts.get(jSpinner);
    }

    /**
     * **MUST** Be called after initialization of the above to define elements for number such as
     * the value for number of nodes chosen by the user (must be set to automatic to have access to
     * the spinner for this value).  This is done so that this class view switching can have access
     * to these values automatically and not be provided them when they change from a radio-button
     * in the execution framework.  Can refer to these values across functions here with setValue
     * and getValue.
     * @param spinners the number spinner(s) used to get / set number of links created for this
     * add-nodes component.
     */
    public void addLinkSpinners(JSpinner ... spinners) {
        // Each spinner gets two models, 0..node count of the matrix and 0..nodesetSize, both
        // starting at 0 with step 1.
        for (JSpinner jSpinner : spinners) {
            //  update lists to have this in it and in both maps.
            linkSpinners.add(jSpinner);

            // put on both a matrix version and also a nodeset version
            matrixNodeCounts.put(jSpinner, new SpinnerNumberModel(0, 0, metaMatrix.getNodeCount(), 1));
            nodesetNodeCounts.put(jSpinner, new SpinnerNumberModel(0, 0, nodesetSize, 1));

            // The model must already be in the map before this call, or the spinner would be given
            // a null model.
            jSpinner.setModel(getCurrentSpinnerModel(jSpinner));
            jSpinner.setMaximumSize(new Dimension(20, 20));
        }
    }
    /**
     * Standard component creation for providing ways of choosing a number of nodes to be added.
     * Use attach listener here so that a number spinner works together with the buttons for auto
     * behavior and manual selection behavior (this is handled by this class here).
     */
    protected void initControls() {
        classOrNetwork = new JComboBox(nodeclassOrNetwork);
        classOrNetwork.setMaximumSize(new Dimension(175, 20));        
        linkMethod = new JComboBox(linkMethodOptions);
        linkMethod.setMaximumSize(new Dimension(250, 20));
        linkTypeComponent = new Box(BoxLayout.Y_AXIS);
        isolateProbabilityComponent = new Box(BoxLayout.X_AXIS);
        // The isolate probability starts at 0.01 and ranges 0.000 to 0.999 in steps of 0.001; it
        // never reaches 1, which keeps the denominator in calculateIsolateProbability away from 1
        // - 1*n for a single node.
        isolateProbabilitySpinner = new JSpinner(new SpinnerNumberModel(0.01, 0.000, 0.999, 0.001));
        
        // add listener to update the spinner models when a different network class is selected to
        // add the the node or the node network.
        classOrNetwork.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if (classOrNetwork.getSelectedIndex() == 0) {
                    for (JSpinner jSpinner : linkSpinners) {
                        // The value is read before the model swap so the count entered under the
                        // nodeset model carries over to the matrix model.
                        Integer nodeCount = (Integer)jSpinner.getValue();
                        jSpinner.setModel(matrixNodeCounts.get(jSpinner));
                        jSpinner.setValue(nodeCount);
                    }
                } else {
                    // in switching to the smaller set the previous matrix node count could be
                    // larger than the node count in the nodeset model.  in this case the value is
                    // reduced to the nodeset maximum after switching the model.

                    for (JSpinner jSpinner : linkSpinners) {
                        Integer nodeCount = (Integer)jSpinner.getValue();
                        SpinnerNumberModel model = nodesetNodeCounts.get(jSpinner);
                        jSpinner.setModel(model);
                        // For example a matrix count of 40 with a nodeset of 25 nodes becomes 25
                        // after switching.
                        jSpinner.setValue((nodeCount < (Integer) model.getMaximum()) ? nodeCount : model.getMaximum());
                    }
                }
            }
        });
    }

    /**
     * Lays out the link scope and link method selectors along with the isolate probability field,
     * which is only shown while a preferential attachment method is selected.
     */
    private void layoutControls() {
    	Box classOrNetworkBox = new Box(BoxLayout.X_AXIS);
    	classOrNetworkBox.add(Box.createRigidArea(new Dimension(7, 7)));
    	classOrNetworkBox.add(classOrNetwork);
    	classOrNetworkBox.add(linkMethod);

    	isolateProbabilityComponent.add(Box.createRigidArea(new Dimension(15, 0)));
    	isolateProbabilityComponent.add(new JLabel("Probability of linking to isolate: "));
    	isolateProbabilityComponent.add(isolateProbabilitySpinner);
    	isolateProbabilitySpinner.setMaximumSize(new Dimension(150, 20));
    	
    	// if we're using preferential attachment show the field for the
    	// probability of linking to the isolate, otherwise hide it.
        linkMethod.addActionListener(new ActionListener() {
        	// Remembers the last method so the isolate field is toggled only when crossing between
        	// a preferential attachment method (3 or 4) and the others.
        	int prevSelected = 0;
			public void actionPerformed(ActionEvent e) {
				
				int selectedIndex = linkMethod.getSelectedIndex();
				if (selectedIndex == 3 || selectedIndex == 4) {
					if (prevSelected == 3 || prevSelected == 4) return;
					isolateProbabilityComponent.setVisible(true);
				} else {
					if (prevSelected != 3 && prevSelected != 4) return;
					isolateProbabilityComponent.setVisible(false);
				}
				prevSelected = selectedIndex;
				isolateProbabilityComponent.updateUI();
			}
		});

        // consolidates links methods i.e., classOrNetwork and linking model called "random", etc.;
        // then the sub-component for the isolate probability selection when that model of linking
        // is enabled.
        linkTypeComponent.add(WindowUtils.alignLeft(classOrNetworkBox));
        
        linkTypeComponent.add(WindowUtils.alignLeft(isolateProbabilityComponent));        
        // Hidden at start because the default method, index 0, is not preferential attachment;
        // this matches prevSelected starting at 0.
        isolateProbabilityComponent.setVisible(false);
    }

    /**
     * Based on the selected options of link method and also scope of the search (matrix or nodeset)
     * generate a list of nodes to be linked to based on user selections.  (does not deal with
     * stochastic items such as random and preferential attachment)
     * @param numLinksPerNode user entered number of links per node.
     * @return {@link java.util.List} of {@link edu.cmu.casos.metamatrix.OrgNode} objects to be
     * selected for new node and link addition.
     * @throws edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.ImmediateImactDegreeListNotSortedException
     * thrown when the degree list containers have not been set.
     */
    public List<OrgNode> getNodesToLinkTo(int numLinksPerNode) throws ImmediateImactDegreeListNotSortedException
    {
    	// Only the highest and lowest degree methods are handled here; all other methods,
    	// including the stochastic ones, return null.
    	boolean matrixView = classOrNetwork.getSelectedIndex() == 0;

    	// fix our selection of which set of nodes and how to sample from it.
    	switch (linkMethod.getSelectedIndex()) {
    		case 1: return listOfLinksUsingDegree(true, numLinksPerNode, matrixView);	// highest degree
    		case 2: return listOfLinksUsingDegree(false, numLinksPerNode, matrixView); 	// lowest degree
    		default: return null;
    	}
    }
    
    /**
     * Entry point for all stochastic model link creators.  These can be measures such as filling
     * the network with nodes whose links follow random or preferential attachment patterns
     * assigned by chance.
     * @param prefix general name to denote label of new node set.
     * @param newNodeCount the number of nodes to add during impact testing.
     * @param linksPerNode user selected number of links per node added.
     * @return {@link java.util.List} of {@link edu.cmu.casos.metamatrix.OrgNode} objects to be used
     * as the new nodes to be added.
     * @throws edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.ImmediateImactDegreeListNotSortedException
     * thrown when the degree list containers have not been set.
     */
    public List<OrgNode> getNewNodes(String prefix, int newNodeCount, int linksPerNode)
    		throws ImmediateImactDegreeListNotSortedException	
    {
    	return newNodesAndLinksStochastic(prefix, linkMethod.getSelectedIndex(), newNodeCount, linksPerNode, classOrNetwork.getSelectedIndex() == 0);
    }

    /**
     * Follows basic instructions for addition based on choice and sets up basic elements needed in
     * choosing which nodes will be able to be linked to by the new node we're making.  Should only
     * be called for "stochastic" measures of adding nodes, i.e., those where some aspect of the
     * choice is not made by the user (except then to opt for either the whole network or only the
     * same nodeset).
     * @param prefix name prefix for the set of nodes created.
     * @param linkMethod index of the list entry the user chose for the method of node addition.
     * @param newNodeCount number of new nodes to be created using stochastic measures.
     * @param linksPerNode integer number of links each new node will use when generated.
     * @param matrix true if we're searching throughout the whole matrix, or false if we're only
     * searching through nodes of the same nodeset type as our new nodes.
     * @return {@link java.util.List} of {@link edu.cmu.casos.metamatrix.OrgNode} objects which make
     * up the nodes that were generated along with their links.
     * @throws edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.ImmediateImactDegreeListNotSortedException
     * thrown when the degree list containers have not been set.
     */
    private List<OrgNode> newNodesAndLinksStochastic(String prefix, int linkMethod, int newNodeCount, int linksPerNode, boolean matrix) throws ImmediateImactDegreeListNotSortedException
    {
    	// Both lists are required even though only one is used, matching the check in
    	// listOfLinksUsingDegree.
    	if (listOfHighestDegreeOnlyThisNodeset == null || listOfHighestDegreeWholeNetwork == null) {
    		throw new ImmediateImactDegreeListNotSortedException();
    	}
    	
    	List<OrgNode> newNodeList = createOrgNodes(prefix, newNodeCount);
    	List<OrgNode> listOfNodesToLinkTo = matrix ? listOfHighestDegreeWholeNetwork : listOfHighestDegreeOnlyThisNodeset;
        // Edges for the new nodes are made on the graph of the current nodeset, whichever scope
        // was chosen for the targets.
        Graph graph = metaMatrix.getGraph(nodesetID);
    	
    	switch (linkMethod) {
    	
    			case 0: // randomly chossen
    				return newNodesAndLinksUsingRandom(linksPerNode, graph, listOfNodesToLinkTo, newNodeList);
    		
    			case 3: // First order Preferential Attachment
    				return newNodesAndLinksUsingPreferentialAttachment(	newNodeCount, linksPerNode, graph, listOfNodesToLinkTo,
    						newNodeList, new LinearPreferentialAttachmentCalculator(metaMatrix.getAllEdgesList().size(), metaMatrix.getNodeCount(), (Double)isolateProbabilitySpinner.getValue()));

    			case 4: // Second Order Preferential Attachment
    				return newNodesAndLinksUsingPreferentialAttachment( newNodeCount, linksPerNode, graph, listOfNodesToLinkTo,
    					newNodeList, new SecondOrderPreferentialAttachmentCalculator(metaMatrix.getNodeCount(), (Double)isolateProbabilitySpinner.getValue()));
    	}

    	// if our link measure was not something we predefined, don't do any linking.
    	return newNodeList;
    }

    /**
     * Again, for linking by selections based on degree, not chance of being linked to by already
     * existing nodes because of their probability of linking due to total degree.
     * @param highest if true make our list with the highest degree, else make it with lowest degree.
     * @param numLinksPerNode number of links selected by the user per newly generated node.
     * @param matrix true if we should follow following through network for links, or false if
     * we only want nodes belonging to the same nodeset as the new node.
     * @return {@link java.util.List} of {@link edu.cmu.casos.metamatrix.OrgNode} objects to be used
     * as our link choices for a new node.
     * @throws edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.ImmediateImactDegreeListNotSortedException
     * thrown when the degree list containers have not been set.
     */
    private List<OrgNode> listOfLinksUsingDegree(boolean highest, int numLinksPerNode, boolean matrix) throws ImmediateImactDegreeListNotSortedException
    {
    	
    	if (listOfHighestDegreeOnlyThisNodeset == null || listOfHighestDegreeWholeNetwork == null) {
    		throw new ImmediateImactDegreeListNotSortedException();
    	}

    	List<OrgNode> listOfLinks = matrix ? listOfHighestDegreeWholeNetwork : listOfHighestDegreeOnlyThisNodeset;
    	int listSize = listOfLinks.size();
    	
    	// When the list has no more nodes than requested, the whole list is returned, so the
    	// result may be shorter than numLinksPerNode.
    	if (listOfLinks.size() <= numLinksPerNode) {
    		
    		return listOfLinks;
    		
    	} else if (highest) {
    		
    		// in highest, we're taking from the start of the list
    		return listOfLinks.subList(0, numLinksPerNode);
    		
    	} else {
    		
    		// in lowest, we're taking from the end of the list
    		return listOfLinks.subList(listSize - numLinksPerNode, listSize);
    	}
    }
    
    /**
     * Returns a list of new {@link edu.cmu.casos.metamatrix.OrgNode}s in the current nodeset that
     * will later be added to a network.
     * @param NodeSizePrefix used to name the new nodes.
     * @param nodeSize number of new nodes to create.
     * @return {@link java.util.List} of {@link edu.cmu.casos.metamatrix.OrgNode} objects denoting new
     * nodes to be added.
     */
    private List<OrgNode> createOrgNodes(String NodeSizePrefix, int nodeSize)
    {
    	List<OrgNode> ourNewNodes = new ArrayList<OrgNode>();
        Nodeset nodeset = metaMatrix.getNodeset(nodesetID);

    	// create the nodes, each with an ID based on the prefix.
    	for (int i = 0; i < nodeSize; i++) {
        	// IDs are prefix-0, prefix-1, ... so they are unique only within one call; the prefix
        	// must differ between runs.
        	String newID = NodeSizePrefix + "-" + Integer.toString(i);
        	OrgNode newNode = new OrgNode(newID, newID, nodeset);
        	ourNewNodes.add(newNode);
        }
    	return ourNewNodes;
    }

    /**
     * Returns a list of {@link edu.cmu.casos.metamatrix.OrgNode} objects for our new random nodes,
     * based on a list of nodes to allow our link selection to be made from.  This is used when the
     * node selection model for adding links is strictly a random one.
     * @param numLinksPerNode number of nodes to be linked to by each of the newly generated nodes.
     * @param graph {@link edu.cmu.casos.metamatrix.Graph} container for all links to the newly generated nodes.
     * @param listOfNodesToLinkTo List of {@link edu.cmu.casos.metamatrix.OrgNode} objects that
     * the new nodes may be linked to.
     * @param newNodesList List of {@link edu.cmu.casos.metamatrix.OrgNode} objects to be added to
     * and linked to for return and later processing in other tasks.
     * @return {@link java.util.List} of {@link edu.cmu.casos.metamatrix.OrgNode} objects to be
     * added to the network at a later date.
     */
    private List<OrgNode> newNodesAndLinksUsingRandom(int numLinksPerNode, Graph graph, List<OrgNode> listOfNodesToLinkTo, List<OrgNode> newNodesList)
    {
        int listOfLinksSize = listOfNodesToLinkTo.size();
        
 		// keep a record of the links we already made from this node, then link to the next newest node.
		Set<Integer> timesAdded = new TreeSet<Integer>();

		for (OrgNode orgNode : newNodesList) {
            for (int i = 0; i < numLinksPerNode; i++) {
                int addGuy;
                // Draws with rejection until an index unused for this node appears; if
                // numLinksPerNode exceeds the list size this loop never ends, and an empty list
                // makes nextInt throw.
                do {
                    addGuy = RandomGenerator.getRandom().nextInt(listOfLinksSize);
                } while (!timesAdded.add(addGuy));
                Edge newEdge = new Edge(graph, orgNode, listOfNodesToLinkTo.get(addGuy));
                orgNode.addNeighbor(newEdge);
            }
            // The set is cleared per new node, so different new nodes may link to the same target.
            timesAdded.clear();
        }
    	return newNodesList;
    }
    
    /**
     * For nodes being linked with preferential attachment, save a generator of the probability a
     * node gets to link relative to that of the other nodes based on their current link count.
     * Then using this probability generate our links from each newly created node using ordered
     * list searching, with search complexity of log(n), where n is the number of total nodes.
     * Selections are made without replacement for each new node.
     * @param numNewNodes the number of new nodes to find links for.
     * @param numLinksPerNode the number of links each node is allowed to select based on their
     * probability of linking.
     * @param graph the matrix from where relations will be applied between the selected links of
     * nodes being compared from newNodesList.
     * @param listOfNodesToLinkTo nodes within this container could possibly have
     * entries from newNodesList linking to them.
     * @param newNodesList list of all new nodes to be added.
     * @param calculator class used as either the first-order or second-order calculator for returning
     * the preference of each node.  This class controls how preference
     * is given to link a node based on the number of edges or information about their neighbors.
     * @return {@link List} of {@link edu.cmu.casos.metamatrix.OrgNode} objects to be added as
     * new nodes using a PA policy.
     */
    private List<OrgNode> newNodesAndLinksUsingPreferentialAttachment(
    		int numNewNodes, int numLinksPerNode, Graph graph, List<OrgNode> listOfNodesToLinkTo, List<OrgNode> newNodesList,
    		PreferentialAttachmentCalculator calculator)
	{
        Random random = RandomGenerator.getRandom();
        double nodeChances[];
        double sumOfAllPreferences;
        double sumOfAllPreferencesPlusIsolates;
        Integer closest;
        List<OrgNode> linkNewNodesTo;

        // for this, don't allow linking to isolates, instead just take them out of the list we're
        // making the selection from.
        if (calculator.getProbabilityForIsolates() == 0.0) {
        	linkNewNodesTo = removeIsolates(listOfNodesToLinkTo);
        } else {
        	linkNewNodesTo = listOfNodesToLinkTo;
        }
        nodeChances = new double[linkNewNodesTo.size()];

        int i = 0;
        sumOfAllPreferences = 0.0;

		// nodeChances becomes the cumulative sum of preferences; for preferences 2, 0, 3 it holds
		// 2, 2, 5 and the total is 5.
		for (OrgNode node : linkNewNodesTo) {
			double pref = calculator.generatePreference(node);
			sumOfAllPreferences += pref;
	        nodeChances[i++] = sumOfAllPreferences;
		}
		// For the second order model this also adds the isolate constant into nodeChances, so it
		// must run before the splits are generated.
		sumOfAllPreferencesPlusIsolates = calculator.accountForIsolateConstant(sumOfAllPreferences, nodeChances);

		// find the first split of the whole list so that we can use a binary search to get
		// the closest spot to our random number searching for the closest on an endpoint.
		int start = generateSplit(0, nodeChances.length - 1, nodeChances);

    	// tracking of nodes the current new node has linked to; reset between new nodes.
		Set<Integer> timesAdded = new TreeSet<Integer>();

		for (OrgNode orgNode : newNodesList) {
            int j=0;

            // With exactly as many links as candidates every node is linked directly, skipping
            // sampling.
            if (numLinksPerNode == linkNewNodesTo.size()) {
            	//
            	// if we have the same number of links as there are options, just add them all.
            	//
            	for (OrgNode node : linkNewNodesTo) {
            		Edge newEdge = new Edge(graph, orgNode, node);
                    orgNode.addNeighbor(newEdge);
				}
            	continue;
            }

            // while we don't have found our all of our links yet, add another.
			while (j < numLinksPerNode && j < linkNewNodesTo.size()) {
				// A random value in [0, total) picks the index whose cumulative interval contains
				// it, so each node is chosen in proportion to its preference.
				closest = findClosest(random.nextDouble() * sumOfAllPreferencesPlusIsolates, nodeChances, 0, nodeChances.length - 1, start);
				if (timesAdded.add(closest)) {
					Edge newEdge = new Edge(graph, orgNode, linkNewNodesTo.get(closest));
                    orgNode.addNeighbor(newEdge);
					j++;
				}
			}
			timesAdded.clear();
		}

		return newNodesList;
	}
    
    /**
     * Removes all nodes with no relations to other nodes and returns a copy of the list without them.
     * @param listOfNodesToLinkTo original list that may have isolates.
     * @return {@link java.util.List} of {@link edu.cmu.casos.metamatrix.OrgNode}s without any nodes
     * with 0 edges adjacent to them.
     */
    private List<OrgNode> removeIsolates(List<OrgNode> listOfNodesToLinkTo)
    {
    	ArrayList<OrgNode> nodesWithNoIsolates = new ArrayList<OrgNode>();
    	
    	for (OrgNode node : listOfNodesToLinkTo) {
    		// A node counts as an isolate when it has no incident edges.
    		if (node.getIncidentEdges().size() != 0) nodesWithNoIsolates.add(node);
    	}

    	return nodesWithNoIsolates;
    }
    
    /**
     * Dissect the ordered list by splits of two until getting the closest value to our randomly chosen value.
     * @param value a double value for this random selection.
     * @param arr ordered list of node's build up of probability.
     * @param start the starting index to search in the arr that this iteration of this function will search in.
     * @param finish the next value to be searched in.
     * @param search the index into the array of node choices.
     * @return index into the array of the node chosen by this value.
     */
    private  int findClosest(double value, double[] arr, int start, int finish, int search)
	{
        // Index search is the match when the value lies in [arr[search-1], arr[search]).
        if (value < arr[search] && (search == 0 || value >= arr[search - 1])) {
        	// closest matches index
        	return search;
        } else if (value > arr[search] && (search == arr.length || value <= arr[search + 1])) {
        	// closest matches the next index
        	return search + 1;
        }
        
        // The match lies below search or above search + 1, so the next window leaves search out
        // and each call searches the middle of a smaller window.
        if (value < arr[search]) {
        	return findClosest(value, arr, start, search - 1, (start + search - 1) / 2);
        } else {
        	return findClosest(value, arr, search + 1, finish, (search + 1 + finish) / 2);
        }        
    }

    /**
     * Generate a split using a binary search of the linearly increasing double probability.
     * @param lowIndex the starting index in this cumulative preference list.
     * @param highIndex the ending (finish) index in this cumulative preference list.
     * @param cumulativeRandomChances cumulative (ascending) list of preferences for nodes being selected.
     * @return integer of the index of the lowest entry where a new random node is between this found spot (within the bounds
     * provided) and the previous index.
     */
    private Integer generateSplit(int lowIndex, int highIndex, double[] cumulativeRandomChances)
    {
    	// note that with a lowIndex = 0 at the start, buckets start at 0.
    	double lowestBound = (lowIndex == 0) ? 0 : cumulativeRandomChances[lowIndex];

		// the value halfway between the low and the high of the window which we're searching,
		// not with respect to the entire range set.
		double randomSelection = lowestBound + ((cumulativeRandomChances[highIndex] - lowestBound) / 2.0);
		
		// start in the middle of the window.
    	int searchValue = (highIndex - lowIndex) / 2 + lowIndex;

		// OneUp is set when the midpoint value is not below the entry, meaning the search must
		// move up; OneDown when it is below the previous entry, meaning it must move down.
		int OneUp, OneDown;
		boolean keepGoing = true;

		// find the spot in the window (the search takes the value ln(n) times, for n, size of set.)
		while (keepGoing) {
			// search for match, make sure we don't go too high
			if (randomSelection < cumulativeRandomChances[searchValue]) {
				OneUp = 0;
			} else {
				OneUp = 1;
			}

			// search for match, make sure we don't go too low
			if (searchValue== 0 || randomSelection >= cumulativeRandomChances[searchValue - 1]) {
				OneDown = 0;
			} else {
				OneDown = 1;
			}

			// if our point is okay, don't search anymore, else make our motion to search again.
			if (OneUp + OneDown == 0) {
				keepGoing = false;
			} else if (OneDown != 0) {
				highIndex = searchValue;
				searchValue = (highIndex - lowIndex) / 2 + lowIndex;
			} else {
				lowIndex = searchValue + 1;
				searchValue = (highIndex - lowIndex) / 2 + lowIndex;
			}
		}
    	
    	return searchValue;
    }

    /**
     * Generalizes preferential attachment.  Classes derived from this display PA and the methods
     * by which they find link choices.  Each node is given a preference of being linked too over
     * another node and from that a cumulative probability made to be used to dissect the node list
     * (enumerate) when trying to find a node to link to by a randomly chosen number between 0 and
     * the total cumulative preference of all nodes.
     */
    abstract class PreferentialAttachmentCalculator {
    	protected double probabilityForIsolates;
    	protected double totalNodeSize;
    	
    	public PreferentialAttachmentCalculator(double probabilityForIsolates, double totalNodeSize) {
    		this.probabilityForIsolates = probabilityForIsolates;
    		this.totalNodeSize = totalNodeSize;
    	}
    	/**
    	 * Implemented to approximate the probability of selecting a particular node in preferential attachment.
    	 * @param node node of the metamatrix data which is being linked to.
    	 * @return double preference value to be added to the ordered, 0-based set.
    	 */
    	public abstract double generatePreference(OrgNode node);
    	
    	/**
    	 * Implemented to approximate the probability of selecting a particular node in preferential attachment.
    	 * @param total the current running total of preferences.
    	 * @param nodeChances double array of the preferences we've seen so far in this run.
    	 * @return new addition (which is then used as the end point of the search range).
    	 */
    	public abstract double accountForIsolateConstant(double total, double[] nodeChances);
    	
    	public double getProbabilityForIsolates() {
    		return probabilityForIsolates;
    	}
    		
    	/**
    	 * Returns the probability that a randomly chosen node is selected as a node we're trying to link to.
    	 * @param added double value that is yet to be added to our initial value.
    	 * @return double value likelihood we're trying to find.
    	 */
		protected double calculateIsolateProbability(double added) {
			// Scales the added amount by p / (1 - p * n); for example p = 0.01, n = 50, added =
			// 200 gives 2 / 0.5 = 4.
			return ((probabilityForIsolates * added) / (1 - (probabilityForIsolates * totalNodeSize)));
		}
    }
    
    /**
     * Returns the chances of selecting a random node.  The chances of a node being selected to have
     * a new link created for it involves a constant value assigned for each node plus the node's
     * total degree.
     */
    class LinearPreferentialAttachmentCalculator extends PreferentialAttachmentCalculator {
    	double constantForIsolates;
    	
    	public LinearPreferentialAttachmentCalculator(int numMatrixEdges, int numMatrixNodes, double probabilityForIsolates) {
    		super(probabilityForIsolates, numMatrixNodes);
    		// 2 times the edge count is the total degree; the result is the constant added to
    		// every node's preference.
    		constantForIsolates = calculateIsolateProbability(2.0 * numMatrixEdges);
    	}
    	
    	/**
    	 * The linear model already adds the constant per node in generatePreference, so the total
    	 * is returned unchanged.
    	 */
    	public double accountForIsolateConstant(double total, double[] nodeChances) {
    		return total;
    	}
    	
    	public double generatePreference(OrgNode node) {
    		// our model is a + (degree of selected node) where a is some constant
    		// value while degree is how many total edges are adjacent to the node at this run in time.
    		return node.getIncidentEdges().size() + constantForIsolates;
    	}
    }
    
    /**
     * Returns the chances of selecting a random node contained in the list of nodes.  The chances
     * of a node being selected to have a new link created for it depend both on its own degree and
     * on the degrees of the nodes it has a link to ---- so have to consider second-order neighbors.
     */
    class SecondOrderPreferentialAttachmentCalculator extends PreferentialAttachmentCalculator {
    	
    	public SecondOrderPreferentialAttachmentCalculator(int numMatrixNodes, double probabilityForIsolates) {
    		super(probabilityForIsolates, numMatrixNodes);
    		// Repeats the value already passed to the super constructor.
    		totalNodeSize = numMatrixNodes;
    	}
    	public double generatePreference(OrgNode node) {
    		// the preference is the sum of the degrees of the node's neighbors plus its own degree.
    		double preferenceNetOfSelectedNode = 0;
    		// A neighbor reached through several edges is counted as often as getNeighborNodes
    		// returns it.
    		for (OrgNode neighbor : node.getNeighborNodes()) {
    			// add the edge count for each node that is adjacent to the starting point.
				preferenceNetOfSelectedNode += neighbor.getIncidentEdges().size();
			}
    		preferenceNetOfSelectedNode += node.getIncidentEdges().size();
    		return preferenceNetOfSelectedNode;
    	}
    	
    	public double accountForIsolateConstant(double total, double[] nodeChances) {

    		// every node gets the isolate constant added to its own preference, so the cumulative
    		// entry at index i grows by (i + 1) times the constant.
    		double plusThis = calculateIsolateProbability(total);
    		
    		for (int i = 0; i < nodeChances.length; i++) {
    			// For example a constant of 4 turns cumulative values 2, 2, 5 into 6, 10, 17.
    			nodeChances[i] += (i+1) * plusThis;
    		}
    			
    		// Throws on an empty node list, since there is no last entry.
    		return nodeChances[nodeChances.length - 1];
    	}
    	
    	public double getProbabilityForIsolates() {
    		return probabilityForIsolates;
    	}
    }
}
