/*
 * Builds the Swing controls that decide how trial links are attached for the immediate impact
 * measure, and turns the chosen settings into either existing target nodes or new nodes wired into
 * the nodeset's graph. The two combo boxes drive everything: getNodesToLinkTo slices a
 * degree-sorted list the caller supplies, while getNewNodes creates nodes named from a prefix and
 * links them by uniform or preferential-attachment sampling through one of two inner calculator
 * classes. Subclasses register count spinners with addLinkSpinners, and each spinner's limits
 * switch with the scope combo box. setHighestDegreeContainers must be called before either link
 * path runs, or that path throws ImmediateImactDegreeListNotSortedException; reset clears those
 * lists again.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.MinMaxPair;
import edu.cmu.casos.visualizer3d.org.wilmascope.global.RandomGenerator;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * This class contains most of the core functionality necessary to get the
 * proper nodes/links for the immediate impact measure.  This inherits
 * to use its functionality to select a number of nodes to randomly
 * attach/immediately affect.
 * 
 */
public abstract class ImmediateImpactLinkAdditionBase extends JPanel {

	protected MetaMatrix metaMatrix;
	protected int nodesetSize;
	/**
	 * Node lists the caller supplies, one for the whole meta-network and one for this nodeset
	 * only. The first entries are treated as the highest degree and the last as the lowest. Both
	 * stay null until setHighestDegreeContainers runs.
	 */
	private List<OrgNode> listOfHighestDegreeWholeNetwork, listOfHighestDegreeOnlyThisNodeset;
	private String nodesetID;
	private JComboBox<String> classOrNetwork, linkMethod;
	private Box linkTypeComponent, isolateProbabilityComponent;
	private JSpinner isolateProbabilitySpinner;
	private List<JSpinner> linkSpinners;
	/**
	 * Each registered spinner owns two models, one capped at the meta-network node count and one
	 * at the nodeset size; the scope combo box decides which model is installed.
	 */
	private Map<JSpinner, SpinnerNumberModel> matrixNodeCounts, nodesetNodeCounts;
	/**
	 * Index positions matter: getLinkAdditionType, getNodesToLinkTo, newNodesAndLinksStochastic
	 * and the visibility listener all switch on them, and 3 and 4 are the preferential attachment
	 * methods.
	 */
	private final static String[] linkMethodOptions = { "with no restrictions", "with the highest total degree", "with the lowest total degree"
			,"using linear preferential attachment", "using second order preferential attachment" };
	private final static String[] nodeclassOrNetwork = { "in the meta-network", "of the same nodeset" };
	/**
	 * Passed to LinkAdditionType; the degree-based choices, and the subclass's manual choice, pass
	 * its negation.
	 */
	protected final static boolean STOCHASTIC = true;
	
	public ImmediateImpactLinkAdditionBase(MetaMatrix metaMatrix, String nodesetID, int nodesetSize) {
		this.metaMatrix = metaMatrix;
		this.nodesetSize = nodesetSize;
		this.nodesetID = nodesetID;
		linkSpinners = new ArrayList<JSpinner>();
		matrixNodeCounts = new HashMap<JSpinner, SpinnerNumberModel>();
		nodesetNodeCounts = new HashMap<JSpinner, SpinnerNumberModel>();
		// initControls must run first, because layoutControls places the combo boxes and the
		// spinner that it creates.
		initControls();
		layoutControls();
	}
	
	/**
	 * Resets the internal data structures - this should be called before the panel gets reused.
	 */
	public void reset() {
		// With these null, the degree-based and stochastic paths throw
		// ImmediateImactDegreeListNotSortedException until setHighestDegreeContainers is called
		// again.
		listOfHighestDegreeWholeNetwork = null;
		listOfHighestDegreeOnlyThisNodeset = null;
		metaMatrix = null;
	}

	public JComboBox<String> getLinkMethod() { return linkMethod;}
	public JComboBox<String> getClassOrNetwork() { return classOrNetwork; }
	public JSpinner getIsolateProbabilitySpinner() { return isolateProbabilitySpinner; }
	public JComponent getLinkTypeComponent() { return linkTypeComponent; }
	
	public String getLinkNetworkType() {
		// An index of -1, when nothing is selected, falls through to the empty string.
		switch (classOrNetwork.getSelectedIndex()) {
			case 0: return "whole network";
			case 1: return "same network";
		}
		return "";
	}
	
	public LinkAdditionType getLinkAdditionType() {
		// Only the preferential attachment choices carry the isolate probability from the spinner;
		// an index outside 0..4 yields an "error" type.
		switch (linkMethod.getSelectedIndex()) {
			case 0: return new LinkAdditionType("random", STOCHASTIC);
			case 1: return new LinkAdditionType("highest total degree", !STOCHASTIC);
			case 2: return new LinkAdditionType("lowest total degree", !STOCHASTIC);
			case 3: return new LinkAdditionType("linear preferential attachment", STOCHASTIC, (Double) isolateProbabilitySpinner.getValue());
			case 4: return new LinkAdditionType("second order preferential attachment", STOCHASTIC, (Double) isolateProbabilitySpinner.getValue());
		}
		return new LinkAdditionType("error", STOCHASTIC);
	}
	
	public void setHighestDegreeContainers(List<OrgNode> wholeNetwork, List<OrgNode> nodeset) {
		listOfHighestDegreeWholeNetwork = wholeNetwork;
		listOfHighestDegreeOnlyThisNodeset = nodeset;
	}
	
	public abstract List<OrgNode> getNodesToLinkTo() throws ImmediateImactDegreeListNotSortedException;

	public abstract List<OrgNode> getStochasticMeasureNodes(int matrixNodes, String prefix) throws ImmediateImactDegreeListNotSortedException;
	
	public abstract MinMaxPair getMinMaxLinkRange();

	private SpinnerNumberModel getCurrentSpinnerModel(JSpinner spinner) {
		// Index 0 means the whole meta-network, so the spinner gets the model capped at the
		// meta-network node count; any other index gets the nodeset-capped model.
		return (classOrNetwork.getSelectedIndex() == 0 ? matrixNodeCounts.get(spinner) : nodesetNodeCounts.get(spinner));	
	}

	public void addLinkSpinners(JSpinner... spinners) {
		for (JSpinner spinner : spinners) {
			linkSpinners.add(spinner);
			// Needs metaMatrix to be set. Both models start at 0 with step 1: a 40-node
			// meta-network and a 6-node nodeset give ranges 0..40 and 0..6.
			matrixNodeCounts.put(spinner, new SpinnerNumberModel(0, 0, metaMatrix.getNodeCount(), 1));
			nodesetNodeCounts.put(spinner, new SpinnerNumberModel(0, 0, nodesetSize, 1));
			spinner.setModel(getCurrentSpinnerModel(spinner));
			spinner.setMaximumSize(new Dimension(20,20));
		}
	}

	/**
	 * Inits all of the necessary controls internal to this class.
	 */
	protected void initControls() {
		classOrNetwork = new JComboBox<String>(nodeclassOrNetwork);
		classOrNetwork.setMaximumSize(new Dimension(175,20));
		linkMethod = new JComboBox<String>(linkMethodOptions);
		linkMethod.setMaximumSize(new Dimension(250, 20));
		linkTypeComponent = new Box(BoxLayout.Y_AXIS);
		isolateProbabilityComponent = new Box(BoxLayout.X_AXIS);
		// Default 0.01, limits 0 to 0.999, step 0.001; the calculators read the value as a Double.
		isolateProbabilitySpinner = new JSpinner(new SpinnerNumberModel(0.01, 0, 0.999, 0.001));
		classOrNetwork.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (classOrNetwork.getSelectedIndex() == 0) {
					for (JSpinner spinner : linkSpinners) {
						Integer oldValue = (Integer)spinner.getValue();
						spinner.setModel((SpinnerModel) matrixNodeCounts.get(spinner));
						// A newly installed model starts at 0, so the old value is written back to
						// keep the user's count across the swap.
						spinner.setValue(oldValue);
					}
				} else {
					for (JSpinner spinner : linkSpinners) {
						Integer oldValue = (Integer)spinner.getValue();
						SpinnerNumberModel model = nodesetNodeCounts.get(spinner);
						spinner.setModel(model);
						// The nodeset model may have a smaller ceiling, so the old value is
						// clamped: with a nodeset of 5 and a value of 12, the spinner shows 5.
						spinner.setValue(oldValue < (Integer)model.getMaximum() ? oldValue : model.getMaximum());
					}					
				}
			}
		});
	}

	/**
	 * Positions the different components on the different panels needed.
	 */
	private void layoutControls() {
		Box internalLinkBox = new Box(BoxLayout.X_AXIS);
		internalLinkBox.add(Box.createRigidArea(new Dimension(7,7)));
		internalLinkBox.add(classOrNetwork);
		internalLinkBox.add(linkMethod);
		isolateProbabilityComponent.add(Box.createRigidArea(new Dimension(15,0)));
		isolateProbabilityComponent.add(new JLabel("Probability of linking to isolate: "));
		isolateProbabilityComponent.add(isolateProbabilitySpinner);
		isolateProbabilitySpinner.setMaximumSize(new Dimension(150, 20));
		linkMethod.addActionListener(new ActionListener() {
			// Remembers the last group shown, so the isolate row is toggled only when the
			// selection crosses between the preferential attachment methods and the others. Moving
			// from 3 to 4 returns early and leaves prevSelected in the same group.
			int prevSelected = 0;
			@Override
			public void actionPerformed(ActionEvent e) {
				//the isolate probability is only shown for the preferential attachment methods
				int selected = linkMethod.getSelectedIndex();
				if (selected == 3 || selected == 4) {
					if (prevSelected == 3 || prevSelected == 4) return;
					isolateProbabilityComponent.setVisible(true);
				} else {
					if (prevSelected != 3 && prevSelected != 4) return;
					isolateProbabilityComponent.setVisible(false);
				}
				prevSelected = selected;
				// Refreshes the row after its visibility changes.
				isolateProbabilityComponent.updateUI();
			}
		});
		
		linkTypeComponent.add(WindowUtils.alignLeft(internalLinkBox));
		linkTypeComponent.add(WindowUtils.alignLeft(isolateProbabilityComponent));
		// Hidden at start because the default method, index 0, is not preferential attachment.
		isolateProbabilityComponent.setVisible(false);
	}
	
	/**
	 * Returns the nodes neccesary to link to that are most (or least) connected.
	 * This node list is in sorted order for the given condition.
	 * @param number - The number of list entries.
	 * @return - List of org nodes in the matrix.
	 * @throws ImmediateImactDegreeListNotSortedException 
	 */
	public List<OrgNode> getNodesToLinkTo(int number) throws ImmediateImactDegreeListNotSortedException {
		// Only the degree-based methods 1 and 2 produce a list here; every other method index
		// returns null.
		boolean wholeNetwork = (classOrNetwork.getSelectedIndex() == 0);
		switch (linkMethod.getSelectedIndex()) {
			case 1: return listOfLinksUsingDegree(true, number, wholeNetwork);
			case 2: return listOfLinksUsingDegree(false, number, wholeNetwork);
		}
		return null;
	}
	
	/**
	 * Returns a list of nodes each with the specified number of links to random nodes in the specified desired network
	 * @param number - The number of nodes in the experimental trial.
	 * @param links - The number of links to generate for each new node.
	 * @return - The list of nodes each with links to random current nodes in the desired network.
	 */
	public List<OrgNode> getNewNodes(String prefix, int number, int links) throws ImmediateImactDegreeListNotSortedException {
		return newNodesAndLinksStochastic(prefix, linkMethod.getSelectedIndex(), number, links, classOrNetwork.getSelectedIndex() == 0);
	}
	
	private List<OrgNode> newNodesAndLinksStochastic(String prefix, int selectedMethod, int numberOfTrials, int numLinks, boolean wholeNetwork) throws ImmediateImactDegreeListNotSortedException {
		// Both lists are checked even though only one is used, so the caller must supply both.
		if (listOfHighestDegreeOnlyThisNodeset == null || listOfHighestDegreeWholeNetwork == null) throw new ImmediateImactDegreeListNotSortedException();
		List<OrgNode> newNodes = createOrgNodes(prefix, numberOfTrials);
		List<OrgNode> linkableNodes = (wholeNetwork ? listOfHighestDegreeWholeNetwork : listOfHighestDegreeOnlyThisNodeset);
		// New edges go into the graph keyed by this panel's nodeset id.
		Graph graph = metaMatrix.getGraph(nodesetID);
		// Methods 1 and 2 reach the final return and get their new nodes back without any links.
		switch (selectedMethod) {
			case 0: return newNodesAndLinksUsingRandom(numLinks, graph, linkableNodes, newNodes);
			case 3:
				// The isolate constant is sized from the whole meta-network's edge and node
				// counts, not from linkableNodes.
				LinearPreferentialAttachmentCalculator calculator = new LinearPreferentialAttachmentCalculator(metaMatrix.getEdgeCount(),metaMatrix.getNodeCount() ,(Double) isolateProbabilitySpinner.getValue());
				return newNodesAndLinksUsingPreferentialAttachment(numberOfTrials, numLinks, graph, linkableNodes, newNodes, calculator);
			case 4:
				SecondOrderPreferentialAttachmentCalculator calculator2 = new SecondOrderPreferentialAttachmentCalculator(metaMatrix.getNodeCount(), (Double) isolateProbabilitySpinner.getValue());
				return newNodesAndLinksUsingPreferentialAttachment(numberOfTrials, numLinks, graph, linkableNodes, newNodes, calculator2);
		}
		return newNodes;
	}

	private List<OrgNode> listOfLinksUsingDegree(boolean most, int number, boolean wholeNetwork) throws ImmediateImactDegreeListNotSortedException {
		if (listOfHighestDegreeOnlyThisNodeset == null || listOfHighestDegreeWholeNetwork == null) throw new ImmediateImactDegreeListNotSortedException();
		List<OrgNode> highestDegreeComponents = (wholeNetwork ? listOfHighestDegreeWholeNetwork : listOfHighestDegreeOnlyThisNodeset);
		int endDegreeList = highestDegreeComponents.size();
		// A request at least as large as the list returns the list object itself.
		if (highestDegreeComponents.size() <= number) return highestDegreeComponents;
		if (most) {
			return highestDegreeComponents.subList(0, number);
		} else {
			// Lowest degree takes the tail: with 10 entries and number 3, this is indices 7 to 9.
			// subList returns a view backed by the caller's list.
			return highestDegreeComponents.subList(endDegreeList - number, endDegreeList);
		}
	}

	private List<OrgNode> createOrgNodes(String prefix, int number) {
		List<OrgNode> newOrgNodes = new ArrayList<OrgNode>();
		Nodeset nodeset = metaMatrix.getNodeset(nodesetID); 
		for (int i = 0; i < number; i++) {
			// Names run from prefix-0 to prefix-(number-1), and the same string is passed as both
			// of the first two constructor arguments.
			String orgName = prefix + "-" + String.valueOf(i);
			OrgNode orgNode = new OrgNode(orgName, orgName, nodeset);
			newOrgNodes.add(orgNode);
		}
		return newOrgNodes;
	}
	
	/**
	 * Links numLinks new, random edges from each new node to distinct linkable nodes
	 * @param numLinks The number of random links to create per new node
	 * @return A list of all newly created nodes
	 */
	private List<OrgNode> newNodesAndLinksUsingRandom(int numLinks, Graph graph, List<OrgNode> linkableNodes, List<OrgNode> newNodes) {
		int linkRange = linkableNodes.size();
		// Holds the indices already used for the current new node so that its links go to distinct
		// targets; it is cleared after each node.
		TreeSet<Integer> chosen = new TreeSet<Integer>();
		for (OrgNode orgNode : newNodes) {
			int countMade = 0;
			while (countMade < numLinks) {
				int choice;
				while (!chosen.add(choice = RandomGenerator.getRandom().nextInt(linkRange)));
				graph.createEdge(orgNode, linkableNodes.get(choice));
				countMade++;
			}
			chosen.clear();
		}
		return newNodes;
	}

	/**
	 * Turns a node into a sampling weight and adjusts the cumulative weights so that isolates,
	 * which have zero degree, can still be drawn with the configured probability.
	 */
	abstract class PreferentialAttachmentCalculator {
		protected double probabilityForIsolates;
		protected double totalNodeSize;
		public PreferentialAttachmentCalculator(double probabilityForIsolates, double totalNodeSize) {
			this.probabilityForIsolates = probabilityForIsolates;
			this.totalNodeSize = totalNodeSize;
		}
		//for a given org node, return preference after accounting for the required isolate probability
		public abstract double generatePreference(OrgNode orgNode);
		public abstract double accountForIsolateConstant(double totalPref, double[] sums);
		public double getProbabilityForIsolates(){ return probabilityForIsolates; }
		/**
		 * Solves for the constant c added to every node's weight so that a zero-weight node gets
		 * share p: c/(k + N*c) = p gives c = p*k/(1 - p*N). For p = 0.01, k = 100 and N = 20, c =
		 * 1.25, and 1.25/125 = 0.01.
		 */
		protected double calculateIsolateProbability(double k) { return probabilityForIsolates * k / (1 - probabilityForIsolates * totalNodeSize); }
	}

	class SecondOrderPreferentialAttachmentCalculator extends PreferentialAttachmentCalculator {
		@SuppressWarnings("unused")
		public SecondOrderPreferentialAttachmentCalculator(int nodeCount, double probForIsolates) {
			super(probForIsolates, nodeCount);
			totalNodeSize = nodeCount;
		}

		@Override
		public double generatePreference(OrgNode orgNode) {
			double secondOrderDegree = 0.0;
			// The weight is the sum of the neighbours' degrees plus the node's own degree: a node
			// of degree 2 whose neighbours have degrees 3 and 4 scores 9. The double cast
			// reinterprets the raw neighbour set.
			for (OrgNode node : (Set<OrgNode>) (Set) orgNode.getNeighborNodes()) {
				secondOrderDegree += node.getIncidentEdges().size();
			}
			secondOrderDegree += orgNode.getIncidentEdges().size();
			return secondOrderDegree;
		}

		@Override
		public double accountForIsolateConstant(double totalPref, double[] sums) {
			double prob = calculateIsolateProbability(totalPref);
			//change each unit's probability to account for the isolates
			for (int i = 0; i < sums.length; i++) {
				// Adding (i+1)*prob to the i-th cumulative sum is the same as adding prob to every
				// individual weight. For T = 80, p = 0.01 and N = 20, prob is 1.0, and sums [10,
				// 30] become [11, 32].
				sums[i] += (i+1)*prob;
			}
			// The new last sum becomes the upper bound for sampling.
			return sums[sums.length - 1];
		}

		@Override
		public double getProbabilityForIsolates(){ return probabilityForIsolates; }
	}

	class LinearPreferentialAttachmentCalculator extends PreferentialAttachmentCalculator {
		double constantForIsolates;
		@SuppressWarnings("unused")
		public LinearPreferentialAttachmentCalculator(int edgeCount, int nodeCount, double probForIsolates) {
			super(probForIsolates, nodeCount);
			// Each edge adds 2 to the degree total, so the constant is sized against 2 *
			// edgeCount; it is computed once and then added to every node in generatePreference.
			constantForIsolates = calculateIsolateProbability(2*(double)edgeCount);
		}

		@Override
		public double generatePreference(OrgNode orgNode) {
			return orgNode.getIncidentEdges().size() + constantForIsolates;
		}

		//the isolate constant is already part of each node's preference
		@Override
		public double accountForIsolateConstant(double totalPref, double[] sums) { return totalPref; }
	}
	
    private List<OrgNode> newNodesAndLinksUsingPreferentialAttachment(int numberOfTrials, int numLinks, Graph graph, List<OrgNode> linkableNodes, List<OrgNode> newNodes, PreferentialAttachmentCalculator calculator) {
        //the isolate constant allows any isolate to be selected with probability of calculator.getProbabilityForIsolates()
        Random random = RandomGenerator.getRandom();
        List<OrgNode> preferentialNodes = linkableNodes;
    	// With a zero isolate probability, degree-zero nodes are dropped so they are never drawn.
    	if (calculator.getProbabilityForIsolates() == 0) {
        	preferentialNodes = removeIsolates(linkableNodes);
        }
        // sums[i] is the running total of weights for nodes 0..i, so node i owns the interval from
        // sums[i-1] to sums[i]; weights 2, 3, 4 and 1 give [2, 5, 9, 10].
        double[] sums = new double[preferentialNodes.size()];
        double totalPreference = 0.0;
        int counter = 0;
        for (OrgNode orgNode : preferentialNodes) {
        	totalPreference += calculator.generatePreference(orgNode);
            sums[counter] = totalPreference;
            counter++;
        }
        // For both calculators, the returned value equals the last cumulative sum, which bounds
        // the random draw.
        double maxPref = calculator.accountForIsolateConstant(totalPreference, sums);
        
        // Computed once from the final sums and reused as the starting guess for every search.
        int split = generateSplit(0, sums.length - 1, sums);
        TreeSet<Integer> chosenNodes = new TreeSet<Integer>();
        for (OrgNode orgNode : newNodes) {
        	int nodesMade = 0;
        	int choice = 0;
        	// When every candidate is wanted, all of them are linked directly instead of sampled.
        	if (numLinks == preferentialNodes.size()) {
        		for (OrgNode node : preferentialNodes) {
        			graph.createEdge(orgNode, node);
        		}
        		continue;
        	}
        	while (nodesMade < numLinks && nodesMade < preferentialNodes.size()) {  //we don't want an infinite loop if we ask for too many links
        		// A draw in [0, maxPref) lands in node i's interval with probability equal to its
        		// weight divided by maxPref.
        		double chosenPref = random.nextDouble() * maxPref; 
        		choice = findClosest(chosenPref, sums, 0, sums.length - 1, split);
        		// A repeated index is discarded without advancing nodesMade, so one new node's
        		// links always go to distinct targets.
        		if (!chosenNodes.add(choice)) continue;
                graph.createEdge(orgNode, preferentialNodes.get(choice));
                nodesMade++;
        	}
        	chosenNodes.clear();
        }
        return newNodes;
    }

	private List<OrgNode> removeIsolates(List<OrgNode> linkableNodes) {
		List<OrgNode> tempList = new ArrayList<OrgNode>();
		for (OrgNode node : linkableNodes) {
			// An isolate is a node with no incident edges.
			if (node.getIncidentEdges().size() == 0) continue;
			tempList.add(node);
		}
		return tempList;
	}
	
	/**
	 * Recursive search for the first cumulative entry above value. Each call searches the middle
	 * of a smaller window that leaves guess out.
	 */
	private int findClosest(double value, double[] preferenceList, int min, int max, int guess) {
		// Returns guess when value lies below sums[guess] and at or above the previous sum, or
		// guess+1 when value lies just above. With sums [2, 5, 9, 10] and guess 2, value 6.3
		// returns 2 and 9.5 returns 3, while value 1 recurses into indices 0..1 with guess 0 and
		// returns 0.
		if (value < preferenceList[guess]) {
			if ((guess == 0 || value >= preferenceList[guess - 1])) return guess;
		} else if (value > preferenceList[guess]) {
			if ((guess == preferenceList.length || value <= preferenceList[guess + 1])) return guess + 1;
		}

		// Otherwise the window narrows to one side of guess, and its midpoint becomes the next
		// guess.
		if (value < preferenceList[guess]) {
			return findClosest(value, preferenceList, min, guess - 1, (min + guess - 1) / 2);
		} else {
			return findClosest(value, preferenceList, guess + 1, max, (guess + 1 + max) / 2);
		}
	}
	
	/**
	 * Binary search for the first index whose cumulative sum exceeds the middle of the range;
	 * starting from min 0, that middle is half the total.
	 */
	private Integer generateSplit(int min, int max, double[] preferenceList) {
		// With sums [2, 5, 9, 10], min 0 and max 3, midPreference is 5. Guess 1 fails because 5 is
		// not below 5, so min moves to 2, and guess 2 holds because 5 < 9 and 5 >= 5, so 2 is
		// returned.
		double midPreference = (min == 0 ? 0 : preferenceList[min]) + ((preferenceList[max] - (min == 0 ? 0 : preferenceList[min]))/2);
		int guess = min + ((max - min)/2);
		while(!(midPreference < preferenceList[guess] && (guess == 0 || midPreference >= preferenceList[guess - 1]))) {
			if (midPreference < preferenceList[guess]) {
				max = guess;
				guess = min + ((max - min)/2);
			} else { //must be midPreference >= preferenceList[guess]
				min = guess + 1;
				guess = min + ((max - min)/2);
			}
		}
		return guess;
	}
}
