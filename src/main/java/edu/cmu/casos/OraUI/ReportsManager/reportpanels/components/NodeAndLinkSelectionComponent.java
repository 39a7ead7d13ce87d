/*
 * Builds a form with one row per nodeset, each holding a spinner for how many nodes to add or
 * remove. Depending on bottomPanelType, a row can also hold a link-selection panel and a
 * name-prefix field. populate must run before any getter, because it fills three maps keyed by
 * nodeset id that every getter and the focus listener read. The getters turn the current control
 * values into per-nodeset lists and maps. The two node-list getters rank all nodes by degree on
 * demand: when a selector throws the not-sorted exception, they rank and try once more.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.MinMaxPair;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

/**
 * A panel for choosing how many nodes to add or remove per nodeset and how to link them
 *
 */
public class NodeAndLinkSelectionComponent extends JPanel {
	
	//Fields
	public static final int IMPACT_ADDITION = 0;
	/**
	 * The three modes decide which per-nodeset controls createControls builds and which getters
	 * return empty results.
	 */
	public static final int REPLICATION_REMOVAL = 1;
	public static final int REPLICATION_ADDITION = 2;
	/**
	 * Joins a prefix and an index into a new node name. For example, prefix "n" gives n-0, n-1 and
	 * so on, which the focus listener checks against existing ids.
	 */
	public static final String NEW_NODE_SUFFIX_SEPERATOR = "-";
	
	
	//Local Fields
	private List<Nodeset> nodesetList;
	/**
	 * The spinner map gets an entry for every nodeset, while the selector and prefix maps are
	 * filled only in the modes that build those controls.
	 */
	private HashMap<String, JSpinner> numberToAddOrRemoveSpinnerMap;
	private HashMap<String, ImmediateImpactLinkAdditionBase> nodesetLinkSelectorMap;
	private HashMap<String, JTextField> addedNodesNameMap;
	/**
	 * These three stay null under the one-argument constructor; the dialog and panel are handed
	 * only to IMPACT_ADDITION selectors.
	 */
	private JDialog selectorDialog = null;
	private JPanel selectorPanel = null;
	private Window parentWindow = null;
	private int bottomPanelType;
	
	// Construction

	/**
	 * Public constructor
	 */
	public NodeAndLinkSelectionComponent(int bottomPanelType) {
		super();
		initialize(bottomPanelType);
	}
	
	/**
	 * Public constructor with a dialog to act as a parent for link selection
	 * @param bottomPanelType
	 * @param parentWindow
	 * @param selectorDialog
	 */
	public NodeAndLinkSelectionComponent(int bottomPanelType, Window parentWindow, JDialog selectorDialog, JPanel selectorPanel) {
		super();
		this.selectorDialog = selectorDialog;
		this.selectorPanel = selectorPanel;
		this.parentWindow = parentWindow;
		initialize(bottomPanelType);
	}
	
	private void initialize(int bottomPanelType) {
		
		//Initialize local fields
		numberToAddOrRemoveSpinnerMap = new HashMap<String, JSpinner>();
		addedNodesNameMap = new HashMap<String, JTextField>();
		nodesetLinkSelectorMap = new HashMap<String, ImmediateImpactLinkAdditionBase>();
		this.bottomPanelType = bottomPanelType;
		
	}

	/**
	 * Populate this component with data
	 */
	public void populate(List<Nodeset> nodesetList) {
		
		//Assign local field of nodeset list
		this.nodesetList = nodesetList;
		
		//Set layout
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		//Clear settings
		removeAll();
		
		//Create controls
		createControls();
		
		//Layout controls
		layoutControls();
		
	}
	
	/**
	 * Ranks nodes in all node sets by degree
	 */
	public void rankCurrentNodesByDegree() {
		
		//Declare variables
		HashMap<String, TreeSet<OrgNode>> containerNodes = new HashMap<String, TreeSet<OrgNode>>();
		// Holds the nodes of all nodesets, highest degree first, while containerNodes keeps a
		// separate ranking for each nodeset id.
		TreeSet<OrgNode> sortedNodes = new TreeSet<OrgNode>(new HighestDegreeComparator());
		
		//Create container list
		for (Nodeset container : nodesetList) {
			TreeSet<OrgNode> perContainerChart = new TreeSet<OrgNode>(new HighestDegreeComparator());
			containerNodes.put(container.getId(), perContainerChart);
		}
		
		//Populate data sets
		for (Nodeset container : nodesetList) {
			for (OrgNode n : container.getNodeList()) {
				sortedNodes.add(n);
				// Each node is filed under its own container's id, which must be one of the listed
				// nodesets for the lookup to find a set.
				containerNodes.get(n.getContainer().getId()).add(n);
			}
		}
		
		//Loop through nodesets again
		ArrayList<OrgNode> sortedList = new ArrayList<OrgNode>(sortedNodes);
		for (Nodeset container : nodesetList) {
			String id = container.getId();
			// Every selector receives the global ranking plus its own nodeset's ranking, both
			// copied into lists in comparator order.
			nodesetLinkSelectorMap.get(id).setHighestDegreeContainers(sortedList, new ArrayList<OrgNode>(containerNodes.get(id)));
		}
		
	}

	/**
	 * Keeps only positive counts, so spinners a=3 and b=0 produce {a=3}.
	 */
	public Map<String, Integer> getNodesetMap() {
		Map<String, Integer> nodesToAddMap = new HashMap<String, Integer>();
		for (String nodesetId : numberToAddOrRemoveSpinnerMap.keySet()) {
			JSpinner perNodesetSpinner = numberToAddOrRemoveSpinnerMap.get(nodesetId);
			int number = (Integer)perNodesetSpinner.getValue();
			if (number > 0) nodesToAddMap.put(nodesetId, number);
		}
		return nodesToAddMap;
	}
	
	/**
	 * Creates swing controls
	 */
	private void createControls() {
		
		//Clear maps
		numberToAddOrRemoveSpinnerMap.clear();
		nodesetLinkSelectorMap.clear();
		addedNodesNameMap.clear();
		
		//Loop though nodesets
		for (Nodeset nodeset : nodesetList) {
			String id = nodeset.getId();
			NameCheckFocusListener nameCheck = new NameCheckFocusListener(nodeset);
			// Each count ranges from 0 to 10000 in steps of 1.
			JSpinner spinner = new JSpinner(new SpinnerNumberModel(0, 0, 10000, 1));
			spinner.setSize(10, 15);
			spinner.setMaximumSize(new Dimension(10, 15));
			((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().addFocusListener(nameCheck);
			numberToAddOrRemoveSpinnerMap.put(id, spinner);
			// IMPACT_ADDITION builds both a selector and a prefix field, and REPLICATION_ADDITION
			// builds only a selector. Any other value, including REPLICATION_REMOVAL, builds
			// neither.
			switch(bottomPanelType) {
				case IMPACT_ADDITION: {
					ImmediateImpactLinkAdditionBase selector = new ImmediateImpactLinkAdditionSelector(selectorDialog, selectorPanel, nodeset.getMetaMatrix(), 
																							nodeset.getId(), nodeset.getSize());
					nodesetLinkSelectorMap.put(id, selector);
					addedNodesNameMap.put(id, createAddNodesNameTextField(nameCheck));
					break;
				}
				case REPLICATION_ADDITION: {
					ImmediateImpactLinkAdditionBase selector = new ImmediateImpactReplicationLinkAdditionSelector(nodeset.getMetaMatrix(), nodeset.getId(), nodeset.getSize());
					nodesetLinkSelectorMap.put(id, selector);
					break;
				}
				default: {}
			}
		}
		
	}
	
	/**
	 * Creates a JTextField used to set name prefixes for added nodes
	 * @return
	 */
	private JTextField createAddNodesNameTextField(NameCheckFocusListener nameListener) {
		
		//Declare variables
		JTextField tf = new JTextField();
		tf.addFocusListener(nameListener);
		tf.setMaximumSize(new Dimension(125, 20));
		return WindowUtils.alignLeft(tf);
		
	}
	
	/**
	 * Layout swing controls
	 */
	private void layoutControls() {
		Box box = new Box(BoxLayout.Y_AXIS);
		
		//Declare variables
		boolean first = true;
		for (Nodeset nodeset : nodesetList) {
			Box perNodesetBox = new Box(BoxLayout.Y_AXIS);
			Box topBox = new Box(BoxLayout.Y_AXIS);
			Box horizontalBoxNumberAdditions = new Box(BoxLayout.X_AXIS);
			JLabel nodesetLabel = new JLabel("<html><b>" + nodeset.getId() + " (Size: " + nodeset.getSize() + ")</b>");
			nodesetLabel.setMaximumSize(new Dimension(150, 20));
			horizontalBoxNumberAdditions.add(WindowUtils.alignLeft(nodesetLabel));
			horizontalBoxNumberAdditions.add(Box.createRigidArea(new Dimension(15, 5)));
			JSpinner perNodesetSpinner = numberToAddOrRemoveSpinnerMap.get(nodeset.getId());
			horizontalBoxNumberAdditions.add(WindowUtils.alignLeft(perNodesetSpinner));
			horizontalBoxNumberAdditions.add(Box.createHorizontalGlue());
			topBox.add(WindowUtils.alignLeft(horizontalBoxNumberAdditions));
			if (bottomPanelType == IMPACT_ADDITION) {
				Box nameBox = new Box(BoxLayout.X_AXIS);
				// Only the first nodeset's row shows the full prefix hint; later rows show just
				// "Prefix:".
				if (first) {
					nameBox.add(WindowUtils.alignLeft("Prefix of new nodes (suffix is -0, -1, ...): "));
					first = false;
				}
				else nameBox.add(WindowUtils.alignLeft("Prefix:"));
				nameBox.add(addedNodesNameMap.get(nodeset.getId()));
				topBox.add(WindowUtils.alignLeft(nameBox));
			}
			perNodesetBox.add(topBox, BorderLayout.NORTH);
			// In removal mode no selector exists, so a 10-pixel spacer takes its place.
			if (bottomPanelType != REPLICATION_REMOVAL) perNodesetBox.add(nodesetLinkSelectorMap.get(nodeset.getId()), BorderLayout.CENTER);
			else perNodesetBox.add(Box.createRigidArea(new Dimension(0, 10)), BorderLayout.CENTER);
			box.add(perNodesetBox);
		}
		box.setAlignmentY(Component.TOP_ALIGNMENT);
		
		add(box);
		
	}
	
	public List<Nodeset> getAllNodesets() {
		return nodesetList;
	}
	
	public List<Nodeset> getNodesetsToUse() {
		List<Nodeset> usingNodesets = new ArrayList<Nodeset>();
		for (Nodeset nodeset : nodesetList) {
			int number = (Integer)numberToAddOrRemoveSpinnerMap.get(nodeset.getId()).getValue();
			if (number > 0) usingNodesets.add(nodeset);
		}
		return usingNodesets;
	}
	
	/**
	 * Outside IMPACT_ADDITION no prefix fields exist, so the map comes back empty.
	 */
	public HashMap<String, String> getNodeAdditionPrefixesMap() {
		HashMap<String, String> additionMap = new HashMap<String, String>();
		if (bottomPanelType != IMPACT_ADDITION) return additionMap;
		for (Nodeset nodeset : nodesetList) {
			String prefix = addedNodesNameMap.get(nodeset.getId()).getText();
			additionMap.put(nodeset.getId(), prefix);
		}
		return additionMap;
	}

	/**
	 * Removal mode has no selectors and returns an empty list. Otherwise a not-sorted exception
	 * triggers rankCurrentNodesByDegree and one retry, and a second failure returns null.
	 */
	public List<OrgNode> getNodesToLinkToForRankedMeasureMap(String perNodesetKey) {
		if (bottomPanelType == REPLICATION_REMOVAL) return new ArrayList<OrgNode>();
		else {
			List<OrgNode> returnList = null;
			try {
				returnList = nodesetLinkSelectorMap.get(perNodesetKey).getNodesToLinkTo();
				return returnList;
			}
			catch (ImmediateImactDegreeListNotSortedException e) {
				rankCurrentNodesByDegree();
			}
			try {
				returnList = nodesetLinkSelectorMap.get(perNodesetKey).getNodesToLinkTo();
				return returnList;
			}
			catch (ImmediateImactDegreeListNotSortedException e) {
				return null;
			}
		}
	}
	
	/**
	 * Passes the nodeset's current count and prefix to its selector. As above, it ranks once and
	 * retries after a not-sorted exception, but here a second failure returns the empty list.
	 */
	public List<OrgNode> getNodesandLinksForStochasticMeasureMap(String perNodesetKey) {
		List<OrgNode> returnList = new ArrayList<OrgNode>();
		if (bottomPanelType == REPLICATION_REMOVAL) return returnList;
		else {
			try {
				return nodesetLinkSelectorMap.get(perNodesetKey).getStochasticMeasureNodes(
					(Integer)numberToAddOrRemoveSpinnerMap.get(perNodesetKey).getValue(),
					addedNodesNameMap.get(perNodesetKey).getText());
			}
			catch (ImmediateImactDegreeListNotSortedException e) {
				rankCurrentNodesByDegree();
			}
			try {
				return nodesetLinkSelectorMap.get(perNodesetKey).getStochasticMeasureNodes(
						(Integer)numberToAddOrRemoveSpinnerMap.get(perNodesetKey).getValue(),
						addedNodesNameMap.get(perNodesetKey).getText());
			}
			catch (ImmediateImactDegreeListNotSortedException e) {
				return returnList;
			}
		}
	}
	
	public HashMap<String, String> getLinkNetworkTypesMap() {
		HashMap<String, String> networkTypeMap = new HashMap<String, String>();
		if (bottomPanelType == REPLICATION_REMOVAL) return networkTypeMap;
		for (Nodeset nodeset : nodesetList) {
			networkTypeMap.put(nodeset.getId(), nodesetLinkSelectorMap.get(nodeset.getId()).getLinkNetworkType());
		}
		return networkTypeMap;
	}
	
	public HashMap<String, LinkAdditionType> getLinkAdditionTypesMap() {
		HashMap<String, LinkAdditionType> additionTypeMap = new HashMap<String, LinkAdditionType>();
		if (bottomPanelType == REPLICATION_REMOVAL) return additionTypeMap;
		for (Nodeset nodeset : nodesetList) {
			additionTypeMap.put(nodeset.getId(), nodesetLinkSelectorMap.get(nodeset.getId()).getLinkAdditionType());
		}
		return additionTypeMap;
	}
	
	/**
	 * Only REPLICATION_ADDITION yields link ranges; every other mode returns an empty map.
	 */
	public HashMap<String, MinMaxPair> getMinMaxLinksRangeForReplicationAddition() { //get the link ranges for replication addition
		HashMap<String, MinMaxPair> linkRanges = new HashMap<String, MinMaxPair>();
		if (bottomPanelType != REPLICATION_ADDITION) return linkRanges;
		for (Nodeset nodeset : nodesetList) {
			linkRanges.put(nodeset.getId(), nodesetLinkSelectorMap.get(nodeset.getId()).getMinMaxLinkRange());
		}
		return linkRanges;
	}
	
	/**
	 * On focus loss, clears the nodeset's prefix field if any existing node id equals prefix-i for
	 * some i below the count. For example, prefix "n" with count 3 and an existing node "n-1"
	 * shows an error and empties the field.
	 */
	class NameCheckFocusListener implements FocusListener {
		Nodeset nodeset = null;
		
		public NameCheckFocusListener(Nodeset ns) {
			super();
			nodeset = ns;
		}
		
		@Override
		public void focusGained(FocusEvent e) {}

		@Override
		public void focusLost(FocusEvent e) {
			JTextField field = addedNodesNameMap.get(nodeset.getId());
			JSpinner spinner = numberToAddOrRemoveSpinnerMap.get(nodeset.getId());
			// No prefix field exists outside IMPACT_ADDITION, so the check quietly does nothing in
			// the other modes.
			if (field == null || spinner == null) return;
			String prefix = field.getText();
			int newNodes = (Integer)spinner.getValue();
			// A count of zero means no names will be generated, so there is nothing to clash with.
			if (newNodes == 0) return;
			for (OrgNode node : nodeset.getNodeList()) {
				String nodeId = node.getId();
				if (nodeId.startsWith(prefix)) {
					for (int i = 0; i < newNodes; i++) {
						if (nodeId.equals(prefix + NEW_NODE_SUFFIX_SEPERATOR + String.valueOf(i))) {
							JOptionPane.showMessageDialog(parentWindow, "The node name " + nodeId + " is already used. Please enter a different prefix.", "Node Name Exists", JOptionPane.ERROR_MESSAGE);
							field.setText("");
							return;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Comparator used to compare highest degree
	 *
	 */
	class HighestDegreeComparator implements Comparator<OrgNode> {

		@Override
		public int compare(OrgNode o1, OrgNode o2) {
			// Degree counts incoming plus outgoing edges. Returning degree2 minus degree1 sorts
			// higher degrees first: degrees 5 and 3 give -2, so the degree-5 node comes first.
			// Ties fall back to ascending id, so a TreeSet drops only nodes that share both degree
			// and id.
			int degree1 = o1.getIncomingEdges().size() + o1.getOutgoingEdges().size();
			int degree2 = o2.getIncomingEdges().size() + o2.getOutgoingEdges().size();
			int comparison = degree2-degree1;
			if (comparison == 0) return o1.getId().compareTo(o2.getId());
			else return comparison;
		}
		
	}
}
