/*
 * Builds a per-nodeset form where the user picks how many nodes to add or remove and, depending on
 * the mode fixed at construction, a link selector and a name-prefix field for each nodeset, then
 * reads those choices back as maps keyed by nodeset id. populate must run before any getter,
 * because it stores the nodeset list and createControls fills the spinner, selector and prefix
 * maps that layoutControls and the getters read. When a count or prefix field loses focus, planned
 * names are checked against existing node ids. When a selector reports its degree list unsorted,
 * the getters rank every node by degree and retry once.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.MinMaxPair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class NodeAndLinkSelectionComponent extends JPanel {
	

	/**
	 * Stored by reference in populate, so reset clears the caller's list too.
	 */
	private List<Nodeset> nodesetList;
	
	/**
	 * Keyed by nodeset id; every mode gets one spinner per nodeset, holding the count of nodes to
	 * add or remove.
	 */
	private Map<String, JSpinner> numberToAddOrRemoveSpinnerMap;
	
	/**
	 * Filled only in IMPACT_ADDITION and REPLICATION_ADDITION and empty in REPLICATION_REMOVAL,
	 * which is why several getters return early in that mode.
	 */
	private Map<String, ImmediateImpactLinkAdditionBase> nodesetLinkSelectorMap;
	
	/**
	 * Prefix fields exist only in IMPACT_ADDITION; the focus listener and
	 * getNodesandLinksForStochasticMeasureMap treat a missing entry as having no prefix field.
	 */
	private Map<String, JTextField> addedNodesNameMap;
	
	/**
	 * Passed only to the impact-addition selector; null when the one-argument constructor is used.
	 */
	private JDialog selectorDialog = null;
	private JPanel selectorPanel = null;
	
	/**
	 * Owner of the duplicate-name error dialog; may be null.
	 */
	private Window parentWindow = null;
	
	/**
	 * Set once in initialize and read by createControls, layoutControls and the getters to decide
	 * which controls exist.
	 */
	private int bottomPanelType; //for impact addition, replication removal, or replication addition
	
	public static final int IMPACT_ADDITION=0;
	public static final int REPLICATION_REMOVAL=1;
	public static final int REPLICATION_ADDITION=2;
	
	
	/**
	 * Leaves the dialog, panel and parent window null, so impact selectors receive null for them.
	 */
	public NodeAndLinkSelectionComponent(int bottomPanelType) {
		super();
		initialize(bottomPanelType);
	}
	
	public NodeAndLinkSelectionComponent(int bottomPanelType, Window parentWindow, JDialog selectorDialog, JPanel selectorPanel){
		super();
		this.selectorDialog = selectorDialog;
		this.selectorPanel = selectorPanel;
		this.parentWindow = parentWindow;
		initialize(bottomPanelType);
	}
	
	
	/**
	 * Only the list and the selectors are reset; spinners and prefix fields keep their values
	 * until the next populate.
	 */
	public void reset(){
		if (nodesetList!=null){
			nodesetList.clear();
		}
		for(ImmediateImpactLinkAdditionBase info : nodesetLinkSelectorMap.values()){
			info.reset();
		}
	}
	
	
	private void initialize(int bottomPanelType){
		numberToAddOrRemoveSpinnerMap = new HashMap<String, JSpinner>();
		addedNodesNameMap = new HashMap<String, JTextField>();
		nodesetLinkSelectorMap = new HashMap<String, ImmediateImpactLinkAdditionBase>();
		this.bottomPanelType = bottomPanelType;
	}
	
	/**
	 * Replaces any earlier controls: removeAll drops the old components, and createControls clears
	 * the maps before rebuilding them.
	 */
	public void populate(List<Nodeset> nodesetList){
		this.nodesetList = nodesetList;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		removeAll();
		createControls();
		layoutControls();

	}
	
	/**
	 * Sorts nodes by degree, highest first, both across all nodesets and within each nodeset, and
	 * hands both lists to each nodeset's selector. Every node's container must be one of the
	 * listed nodesets, and each nodeset needs a selector, so this is only reached outside
	 * REPLICATION_REMOVAL.
	 */
	public void rankCurrentNodesByDegree(){
		//first sort the nodes in this network by degree, each group of nodes in the same network
		Map<String, Set <OrgNode> > highestDegreePerContainerMap = new HashMap<String, Set <OrgNode> >();
		for(Nodeset nodeset : nodesetList){
			Set <OrgNode> modifiedNodesAll = new TreeSet<OrgNode>(new HighestDegreeComparator());
			highestDegreePerContainerMap.put(nodeset.getId(), modifiedNodesAll);
		}
		
		// Because the comparator breaks ties by id, nodes from different nodesets with the same id
		// and degree count as one entry here.
		Set <OrgNode> modifiedNodesAll = new TreeSet<OrgNode>(new HighestDegreeComparator());
		
		for(Nodeset nodeset : nodesetList){
			for(OrgNode node : nodeset.getNodes()){
				modifiedNodesAll.add(node);
				Set <OrgNode> modifiedNodesSet = highestDegreePerContainerMap.get(node.getContainer().getId());
				modifiedNodesSet.add(node);
			}
		}		
		
		List <OrgNode> modifiedNodesAllList =new ArrayList<OrgNode>(modifiedNodesAll);
		
		for(Nodeset nodeset : nodesetList){
			String networkId = nodeset.getId();
			ImmediateImpactLinkAdditionBase selector = nodesetLinkSelectorMap.get(networkId);	
			Set <OrgNode> modifiedNodesSet = highestDegreePerContainerMap.get(networkId);
			List <OrgNode> modifiedNodesList=new ArrayList<OrgNode>(modifiedNodesSet);
			selector.setHighestDegreeContainers(modifiedNodesAllList, modifiedNodesList);		
		}

	}

	/**
	 * Only positive counts are returned; for example, spinners a=3 and b=0 give {a=3}.
	 */
	public Map<String, Integer> getNodesetMap() {
		Map<String,Integer> map = new HashMap<String, Integer>();
		for(String nodesetId : numberToAddOrRemoveSpinnerMap.keySet()){
			JSpinner spinner = numberToAddOrRemoveSpinnerMap.get(nodesetId);
			Integer numToAdd = (Integer)spinner.getValue();
			if(numToAdd > 0){
				map.put(nodesetId, numToAdd);
			}
		}
		return map;
	}
	
	private void createControls() {
		numberToAddOrRemoveSpinnerMap.clear();
		nodesetLinkSelectorMap.clear();
		addedNodesNameMap.clear();
		
		for (Nodeset nodeset : nodesetList) {
			String nodesetId = nodeset.getId();
			//Common to add/remove section
			NameCheckFocusListener listener = new NameCheckFocusListener(nodeset);
			// Starts at 0 and allows 0 to 10000 in steps of 1; a value of 0 means getNodesetMap
			// and getNodesetsToUse skip the nodeset.
			SpinnerNumberModel model = new SpinnerNumberModel(0,0,10000,1);
			// The same listener is attached to this spinner's editor and to the prefix field, so
			// leaving either one reruns the name check with the current count and prefix.
			JSpinner spinner = new JSpinner(model);
			spinner.setSize(10,15);
			spinner.setMaximumSize(new Dimension(10, 15));
			((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().addFocusListener(listener);
			numberToAddOrRemoveSpinnerMap.put(nodesetId, spinner);
			
			// IMPACT_ADDITION gets a selector and a prefix field, REPLICATION_ADDITION only a
			// selector, and REPLICATION_REMOVAL neither; any other value creates just the spinner.
			switch(bottomPanelType){
			case NodeAndLinkSelectionComponent.IMPACT_ADDITION:
				ImmediateImpactLinkAdditionBase selector= new ImmediateImpactLinkAdditionSelector(selectorDialog, selectorPanel, nodeset.getMetaMatrix(), nodeset.getId(), nodeset.getSize());
				nodesetLinkSelectorMap.put(nodesetId, selector);
				JTextField textField= createAddNodesNameTextField(listener);
				addedNodesNameMap.put(nodesetId, textField);
				break;
			
			case NodeAndLinkSelectionComponent.REPLICATION_REMOVAL:
				//no link selector or prefix field
				break;
				
			case NodeAndLinkSelectionComponent.REPLICATION_ADDITION:
				ImmediateImpactLinkAdditionBase selectorRep = new ImmediateImpactReplicationLinkAdditionSelector(nodeset.getMetaMatrix(), nodeset.getId(), nodeset.getSize());
				nodesetLinkSelectorMap.put(nodesetId, selectorRep);
				break;
			
			default:
				//do nothing
			
			}
		}
    }


	private JTextField createAddNodesNameTextField(NameCheckFocusListener listener){
		JTextField addNodesNameTextField = new JTextField();
		addNodesNameTextField.addFocusListener(listener);
		addNodesNameTextField.setMaximumSize(new Dimension(125, 20));
		return WindowUtils.alignLeft(addNodesNameTextField);		
	}
	

	/**
	 * Stacks one block per nodeset in list order: a bold label with the count spinner, then the
	 * prefix row in IMPACT_ADDITION, then the link selector, or a 10-pixel spacer in
	 * REPLICATION_REMOVAL.
	 */
	private void layoutControls() {
		boolean isFirstNodeset = true;
		
		Box nodesetBox = new Box(BoxLayout.Y_AXIS);
        for (Nodeset nodeset : nodesetList) {	    
	        Box nodesetRootBox = new Box(BoxLayout.Y_AXIS);
	        
	        Box controlsRootBox = new Box(BoxLayout.Y_AXIS);
	        Box currentLabelBox = new Box(BoxLayout.X_AXIS);
	        JLabel currentLabel = new JLabel("<html><b>" + nodeset.toString() + "</b>");
	
	        currentLabel.setMaximumSize(new Dimension(150, 20));
	        currentLabelBox.add(WindowUtils.alignLeft(currentLabel));
	        currentLabelBox.add(Box.createRigidArea(new Dimension(15,5)));
	        
	        JSpinner addOrRemoveSpinner=numberToAddOrRemoveSpinnerMap.get(nodeset.getId());
	        
	        currentLabelBox.add(WindowUtils.alignLeft(addOrRemoveSpinner));
	        currentLabelBox.add(Box.createHorizontalGlue());
	
	        controlsRootBox.add(WindowUtils.alignLeft(currentLabelBox));	        
	        
	        
	        if(bottomPanelType == NodeAndLinkSelectionComponent.IMPACT_ADDITION){
	        	//add text field to specify the prefix of new nodes to add (e.g. Agent, and new nodes will be Agent-0, Agent-1, etc.)	        	
		        Box addNodesControlsBox = new Box(BoxLayout.X_AXIS);		         
		        // Only the first nodeset's row spells out the naming scheme, e.g. suffix is -0,
		        // -1, ...; later rows just say Prefix.
		        if(isFirstNodeset){
		        	addNodesControlsBox.add(WindowUtils.alignLeft("Prefix of new nodes (suffix is " + NodeAndLinkSelectionComponent.NEW_NODE_SUFFIX_SEPERATOR + "0, " + NodeAndLinkSelectionComponent.NEW_NODE_SUFFIX_SEPERATOR + "1, ...): "));
		        	isFirstNodeset = false;
		        }
		        else{
		        	addNodesControlsBox.add(WindowUtils.alignLeft("Prefix:"));
		        }
		        
		        addNodesControlsBox.add(addedNodesNameMap.get(nodeset.getId()));	        	        	
		        controlsRootBox.add(WindowUtils.alignLeft(addNodesControlsBox));
	        }
	
	        nodesetRootBox.add(controlsRootBox, BorderLayout.NORTH);
	
	        if(bottomPanelType != NodeAndLinkSelectionComponent.REPLICATION_REMOVAL){
	        	nodesetRootBox.add((nodesetLinkSelectorMap.get(nodeset.getId())), BorderLayout.CENTER);
	        }else{
	        	nodesetRootBox.add(Box.createRigidArea(new Dimension(0, 10)), BorderLayout.CENTER);
	        }
	        
	        nodesetBox.add(nodesetRootBox);        
		
		} 
        nodesetBox.setAlignmentY(TOP_ALIGNMENT);
        add(nodesetBox);
	
	}
	
	
	
	/**
	 * When a count or prefix field loses focus, checks that none of the names prefix-0 through
	 * prefix-(count-1) already exists in this nodeset.
	 */
	class NameCheckFocusListener implements FocusListener {

		Nodeset nodeset;
		public NameCheckFocusListener(Nodeset nodeset) {
			this.nodeset = nodeset;
		}

		public void focusGained(FocusEvent arg0) {
		}

		public void focusLost(FocusEvent arg0) {
			JTextField netNodesNameTextField=addedNodesNameMap.get(nodeset.getId());
			JSpinner addNodesNumCountSpinner=numberToAddOrRemoveSpinnerMap.get(nodeset.getId());
			
			// Outside IMPACT_ADDITION there is no prefix field, so the check does nothing.
			if (netNodesNameTextField == null || addNodesNumCountSpinner == null){
				return;
			}

			String newNodePrefix = netNodesNameTextField.getText();
			
			int numNewNodesNeeded = ((Integer) addNodesNumCountSpinner.getValue()).intValue();
			// With a count of 0 no names are planned, so nothing can clash.
			if(numNewNodesNeeded == 0){
				return;
			}
			
			
			Nodeset currentNetwork = nodeset;
				
				for (OrgNode node : currentNetwork.getNodes()){
					String currentNodeID = node.getId();
					// Only ids that start with the prefix can equal a planned name, so the inner
					// loop runs just for those.
					if(currentNodeID.startsWith(newNodePrefix)){
					
						//check to see if node with this ID exists
						for(int i = 0; i < numNewNodesNeeded; i++){
							// Example: prefix Agent with count 3 tests Agent-0, Agent-1 and
							// Agent-2; an existing Agent-1 triggers the error.
							String newNodeName = newNodePrefix + NodeAndLinkSelectionComponent.NEW_NODE_SUFFIX_SEPERATOR + String.valueOf(i);
							if(currentNodeID.equals(newNodeName)){
								JOptionPane.showMessageDialog(parentWindow,
								    "The node " + currentNodeID + " already exists. Please enter a different prefix.",
								    "Node ID Exists",
								    JOptionPane.ERROR_MESSAGE);
								// Clearing the prefix makes the user choose another one; the
								// spinner value is kept.
								netNodesNameTextField.setText("");
								return;
							}
						}
										
					}
				}	
				
				return;
		}

	}
	
	public List<Nodeset> getAllNodesets() {
		return nodesetList;
	}
	

	
	/**
	 * Keeps list order and drops nodesets whose spinner is 0.
	 */
	public List<Nodeset> getNodesetsToUse() {
		
		List<Nodeset> nodesetsToUse = new ArrayList<Nodeset>();
		
		for(Nodeset nodeset : nodesetList){	
			int numberToUse = ((Integer)numberToAddOrRemoveSpinnerMap.get(nodeset.getId()).getValue()).intValue();
		
			//skip zero value counts
			if(numberToUse > 0){
				nodesetsToUse.add(nodeset);
			}
	
		}
		
		return nodesetsToUse;
	}

	
	
	/**
	 * Maps each nodeset id to its prefix text as typed, which may be empty; in other modes the map
	 * is empty.
	 */
	public Map<String,String> getNodeAdditionPrefixesMap(){
		
		Map <String,String> nodeAdditionPrefixesMap=new HashMap<String,String>();
		
		if(bottomPanelType!=NodeAndLinkSelectionComponent.IMPACT_ADDITION)
			return nodeAdditionPrefixesMap;
		
		for(Nodeset nodeset : nodesetList){
			nodeAdditionPrefixesMap.put(nodeset.getId(), addedNodesNameMap.get(nodeset.getId()).getText());
		}
		
		return nodeAdditionPrefixesMap;
		
	}

	
	/**
	 * Returns an empty list in REPLICATION_REMOVAL. If the selector throws because its degree
	 * lists are not sorted, all nodes are ranked and the call is retried once; a second failure
	 * returns null.
	 */
	public List<OrgNode> getNodesToLinkToForRankedMeasureMap(String nodesetId) {
		if (bottomPanelType == NodeAndLinkSelectionComponent.REPLICATION_REMOVAL)
			return new ArrayList<OrgNode>();
		
		try{
			return nodesetLinkSelectorMap.get(nodesetId).getNodesToLinkTo();
		}
		catch(ImmediateImactDegreeListNotSortedException e){
			rankCurrentNodesByDegree();
			
			try{
				return nodesetLinkSelectorMap.get(nodesetId).getNodesToLinkTo();
			}
			catch(ImmediateImactDegreeListNotSortedException ex){
				return null;
			}
		}

	}
	
	/**
	 * Passes the spinner count and prefix to the selector, with the same single retry after
	 * ranking, but a second failure returns an empty list rather than null.
	 */
	public List<OrgNode> getNodesandLinksForStochasticMeasureMap(String nodesetId) {
		List<OrgNode> nodesandLinks = new ArrayList<OrgNode>();
		
		if (bottomPanelType == NodeAndLinkSelectionComponent.REPLICATION_REMOVAL)
			return nodesandLinks;
		
		JTextField prefixField = addedNodesNameMap.get(nodesetId);
		// REPLICATION_ADDITION has no prefix field, so an empty prefix is passed.
		String prefix = prefixField == null ? "" : prefixField.getText();
		
		try{
			return nodesetLinkSelectorMap.get(nodesetId).getStochasticMeasureNodes((Integer)(numberToAddOrRemoveSpinnerMap.get(nodesetId).getValue()),
					prefix);
		}
		catch(ImmediateImactDegreeListNotSortedException e){
			rankCurrentNodesByDegree();
			
			try{
				return nodesetLinkSelectorMap.get(nodesetId).getStochasticMeasureNodes((Integer)(numberToAddOrRemoveSpinnerMap.get(nodesetId).getValue()),
						prefix);
			}
			catch(ImmediateImactDegreeListNotSortedException ex){
				return nodesandLinks;
			}
		}

	}
	
	
	/**
	 * Holds one entry per nodeset, taken from its selector; empty in REPLICATION_REMOVAL.
	 */
	public Map<String, String> getLinkNetworkTypesMap() {
		Map <String, String> linkNetworkTypesMap=new HashMap<String, String>();
		
		if (bottomPanelType == NodeAndLinkSelectionComponent.REPLICATION_REMOVAL)
			return linkNetworkTypesMap;
		
		for(Nodeset nodeset : nodesetList){
			linkNetworkTypesMap.put(nodeset.getId(), nodesetLinkSelectorMap.get(nodeset.getId()).getLinkNetworkType());						
		}
		
		return linkNetworkTypesMap;
		 
	}
	
	/**
	 * Has the same shape as getLinkNetworkTypesMap, but collects each selector's link addition
	 * type.
	 */
	public Map<String, LinkAdditionType> getLinkAdditionTypesMap() {
		Map <String, LinkAdditionType> linkAdditionMap=new HashMap<String, LinkAdditionType>();
		
		if (bottomPanelType == NodeAndLinkSelectionComponent.REPLICATION_REMOVAL)
			return linkAdditionMap;
		
		for(Nodeset nodeset : nodesetList){
			LinkAdditionType linkAdditionType = nodesetLinkSelectorMap.get(nodeset.getId()).getLinkAdditionType();			
			linkAdditionMap.put(nodeset.getId(), linkAdditionType);	
									
		}
		
		return linkAdditionMap;
		 
	}
	
	/**
	 * Filled only in REPLICATION_ADDITION, from each replication selector's link range.
	 */
	public Map<String, MinMaxPair> getMinMaxLinksRangeForReplicationAddition(){
		Map <String, MinMaxPair> mapMinMaxRange = new HashMap<String, MinMaxPair>();
		
		if(bottomPanelType != NodeAndLinkSelectionComponent.REPLICATION_ADDITION)
			return mapMinMaxRange;
		
		for(Nodeset nodeset : nodesetList){		
			
			MinMaxPair minMaxPair =  nodesetLinkSelectorMap.get(nodeset.getId()).getMinMaxLinkRange();
			
			mapMinMaxRange.put(nodeset.getId(), minMaxPair);
			
		}		
		
		return mapMinMaxRange;
		
	}
	
	
	    
	/**
	 * Joins prefix and index in new node names, so Agent, -, 0 gives Agent-0; the prefix label
	 * also shows it.
	 */
	public static final String NEW_NODE_SUFFIX_SEPERATOR = "-";
	

	/**
	 * Orders by total degree, incoming plus outgoing edges, highest first, then by id ascending.
	 */
	class HighestDegreeComparator implements Comparator<OrgNode> {
		public int compare(OrgNode node1, OrgNode node2) {
			int degreeNode1 = node1.getIncomingEdges().size()
					+ node1.getOutgoingEdges().size();
			int degreeNode2 = node2.getIncomingEdges().size()
					+ node2.getOutgoingEdges().size();
			// Example: A with 3 incoming and 2 outgoing edges (5) against B with 2: 2 - 5 = -3, so
			// A sorts first.
			int compared=degreeNode2-degreeNode1;//highest first
			if (compared == 0) {
				// Ties in degree fall back to id order, so the TreeSet merges only nodes with
				// equal id and degree.
				return node1.getId().compareTo(node2.getId());
			}
			return compared;
		}
	}
	
	

	
}
