/*
 * Lets the user pick topic groups and agents from the topic groups held by the linked
 * TopicGroupReportPanel, in one of two orders chosen by the radio buttons. In topic-groups-first
 * mode, picking topic groups narrows the agent tab to their members through the
 * topic-group-to-agent graph. In agents-first mode, picking agents narrows the topic group tab to
 * groups with an edge to any picked agent. Selected topic groups can be extracted as ego
 * meta-networks into the dataset model. When the report panel marks its topic groups stale, the
 * selectors are reloaded from it as the panel is activated.
 */
package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.largescale.LargeScaleUtils;
import edu.cmu.casos.ora.gui.reports.panels.AbstractReportPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

/**
 * Generate reports showing details about a set of {@link TopicGroups}.
 */
public class TopicGroupDisplayReportPanel extends AbstractReportPanel {
	/**
	 * Supplies the topic groups, the agent concept graphs and property map, and the stale flag
	 * that decides whether activation reloads the selectors.
	 */
	private final TopicGroupReportPanel bendReportPanel;
	private JRadioButton topicGroupsThenAgentsButton = new JRadioButton(
			"Select topic groups and then from among their member agents", true);
	private JRadioButton agentsThenTopicGroupsButton = new JRadioButton(
			"Select agents and then from among their topic groups", false);

	private TopicGroupTable topicGroupSelector = new TopicGroupTable();

	private JButton addMetaNetworksToInterfaceButton = new JButton("Extract Topic Group Meta-Networks");

	private TopicGroupAgentTable agentSelector = new TopicGroupAgentTable();

	/**
	 * These two listeners are only attached to whichever selector drives the other;
	 * populateTabPanels moves them when the mode changes.
	 */
	private IKeySetSelectionListener<String> topicGroupSelectionListener;
	private IKeySetSelectionListener<String> agentSelectionListener;

	private JTabbedPane tabbedPane = new JTabbedPane();

	private JPanel agentPanel = new JPanel(new BorderLayout(5, 5));
	private JPanel topicGroupPanel = new JPanel(new BorderLayout(5, 5));

	public TopicGroupDisplayReportPanel(OldWizardMainPanel oldWizardMainPanel, Window parentFrame,
	                                    TopicGroupReportPanel bendReportPanel) {
		super(oldWizardMainPanel, parentFrame);
		this.bendReportPanel = bendReportPanel;
		initialize();
	}

	private void initialize() {
		agentSelector.initialize();
		topicGroupSelector.initialize();

		WindowUtils.createButtonGroup(topicGroupsThenAgentsButton, agentsThenTopicGroupsButton);

		// Both radio buttons share this listener, so switching mode reorders the tabs and
		// repopulates both selectors.
		ActionListener rebuildListener = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				toggleTabs();
			}
		};
		topicGroupsThenAgentsButton.addActionListener(rebuildListener);
		agentsThenTopicGroupsButton.addActionListener(rebuildListener);

		topicGroupSelectionListener = new IKeySetSelectionListener<String>() {
			public void keySetSelectionPerformed(String id, boolean selected) {
				populateAgentSelectorFromTopicGroupSelection();
			}

			public void keySetSelectionPerformed(Collection<String> ids, boolean selected) {
				populateAgentSelectorFromTopicGroupSelection();
			}
		};

		// Unlike the two cross listeners, this one is never detached, so the extract button stays
		// enabled only while at least one topic group is selected.
		topicGroupSelector.addKeySetSelectionListener(new IKeySetSelectionListener<String>() {
			public void keySetSelectionPerformed(String key, boolean selected) {
				addMetaNetworksToInterfaceButton.setEnabled(topicGroupSelector.getKeySetModel().getSelectedCount() > 0);
			}

			public void keySetSelectionPerformed(Collection<String> keys, boolean selected) {
				addMetaNetworksToInterfaceButton.setEnabled(topicGroupSelector.getKeySetModel().getSelectedCount() > 0);
			}
		});

		agentSelectionListener = new IKeySetSelectionListener<String>() {
			public void keySetSelectionPerformed(String id, boolean selected) {
				populateTopicGroupSelectorFromAgentSelection();
			}

			public void keySetSelectionPerformed(Collection<String> ids, boolean selected) {
				populateTopicGroupSelectorFromAgentSelection();
			}
		};

		addMetaNetworksToInterfaceButton.setToolTipText("<html>Add the selected topic groups to the main " +
				"interface<br>as separate meta-networks.");
		addMetaNetworksToInterfaceButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				addSelectedTopicGroupMetaNetworksToInterface(bendReportPanel.getTopicGroups());
			}
		});

		topicGroupPanel.add(topicGroupSelector, BorderLayout.CENTER);
		topicGroupPanel.add(WindowUtils.wrapLeft(addMetaNetworksToInterfaceButton), BorderLayout.SOUTH);

		agentPanel.add(agentSelector, BorderLayout.CENTER);

		WindowUtils.VerticalBoxPanel instructionPanel = new WindowUtils.VerticalBoxPanel();
		instructionPanel.alignLeft("<html>Select topic groups and agents to analyze in detail.");
		instructionPanel.strut(5);
		instructionPanel.alignLeft(topicGroupsThenAgentsButton);
		instructionPanel.strut(3);
		instructionPanel.alignLeft(agentsThenTopicGroupsButton);

		// Adds the two tabs for the first time so the tabbed pane is filled before the panel is
		// shown.
		toggleTabs();

		super.getContentPanel().add(WindowUtils.createBorderPanel(instructionPanel, tabbedPane, null, 10, 10));
	}

	/**
	 * JTabbedPane removes a component that is already present before inserting it again, so
	 * re-adding both panels reorders the two tabs rather than duplicating them. The first tab is
	 * always the selector that drives the other.
	 */
	protected void toggleTabs() {
		if (this.agentsThenTopicGroupsButton.isSelected()) {
			this.tabbedPane.addTab("Select Agents", agentPanel);
			this.tabbedPane.addTab("Select Topic Groups", topicGroupPanel);
		} else {
			this.tabbedPane.addTab("Select Topic Groups", topicGroupPanel);
			this.tabbedPane.addTab("Select Agents", agentPanel);
		}

		populateTabPanels();
	}

	/**
	 * Does nothing until topic groups exist. Otherwise it clears both selections and detaches both
	 * cross listeners, so filling the lists cannot trigger the opposite population. The driving
	 * selector then gets all nodes and its listener, and the dependent selector starts empty.
	 */
	protected void populateTabPanels() {
		if (this.bendReportPanel.getTopicGroups() == null) {
			return;
		}

		this.topicGroupSelector.getKeySetModel().setAllItemsSelected(false);
		this.agentSelector.getKeySetModel().setAllItemsSelected(false);

		this.agentSelector.removeKeySetSelectionListener(agentSelectionListener);
		this.topicGroupSelector.removeKeySetSelectionListener(topicGroupSelectionListener);

		if (this.agentsThenTopicGroupsButton.isSelected()) {
			this.agentSelector.setAllNodes();
			this.agentSelector.addKeySetSelectionListener(agentSelectionListener);
			this.topicGroupSelector.setNoNodes();
		} else {
			this.topicGroupSelector.setAllNodes();
			this.topicGroupSelector.addKeySetSelectionListener(topicGroupSelectionListener);
			this.agentSelector.setNoNodes();
		}
	}

	/**
	 * Marks a topic group when any of its edges reaches a selected agent, in one pass over all
	 * edges. Example: agents 2 and 5 are selected and the edges are (0,2), (1,3) and (4,5); topic
	 * groups 0 and 4 are shown.
	 */
	protected void populateTopicGroupSelectorFromAgentSelection() {
		final TopicGroups topicGroups = this.bendReportPanel.getTopicGroups();
		if (topicGroups == null) {
			return;
		}

		final BitSet topicGroupIndices = new BitSet(topicGroups.getTopicGroupCount());
		final BitSet selectedAgentIndices = new BitSet(topicGroups.agentNodeset.getSize());

		// Convert ids to indices
		for (String id : this.agentSelector.getSelectedItems()) {
			selectedAgentIndices.set(topicGroups.agentNodeset.getNodeIndex(id));
		}

		topicGroups.outputTopicGroupAgentGraph.forEachEdge(new Graph.IForEachEdge() {
			// source = topic groups; target = agents
			public boolean edge(int s, int t, float weight) {
				if (selectedAgentIndices.get(t)) {
					topicGroupIndices.set(s);
				}
				return true;
			}
		});

		// getPositions turns the set bits into the index array the selector lists.
		this.topicGroupSelector.setNodes(LargeScaleUtils.getPositions(topicGroupIndices));
	}

	/**
	 * Builds the union of the member agents of the selected topic groups. Ids not found in the
	 * topic group nodeset, and groups with no target indices, add nothing.
	 */
	private void populateAgentSelectorFromTopicGroupSelection() {
		final TopicGroups topicGroups = this.bendReportPanel.getTopicGroups();
		if (topicGroups == null) {
			return;
		}

		final Nodeset agentNodeset = topicGroups.agentNodeset;
		List<String> selectedTopicGroupIds = this.topicGroupSelector.getSelectedItems();

		final BitSet agentIndices = new BitSet(agentNodeset.size());
		for (String groupId : selectedTopicGroupIds) {
			final int groupIndex = topicGroups.outputTopicGroupNodeset.getNodeIndex(groupId);
			if (groupIndex < 0) {
				continue;
			}

			int[] agentIndexes = topicGroups.outputTopicGroupAgentGraph.getTargetIndices(groupIndex);
			if (agentIndexes == null) {
				continue;
			}

			for (int agentIndex : agentIndexes) {
				agentIndices.set(agentIndex);
			}
		}

		// The bit set collapses shared members. Example: group 1 targets {3,7} and group 2 targets
		// {7,9}, giving positions [3,7,9].
		int[] agentPositions = LargeScaleUtils.getPositions(agentIndices);
		this.agentSelector.setNodes(agentPositions);
	}

	/**
	 * Computes ego networks around the selected topic group nodes in the meta-matrix that owns the
	 * agent nodeset, with a minimum of one node. Each resulting meta-matrix is added to the
	 * controller's dataset model.
	 */
	protected void addSelectedTopicGroupMetaNetworksToInterface(TopicGroups topicGroups) {
		final MetaMatrix metaMatrix = topicGroups.agentNodeset.getMetaMatrix();

		List<OrgNode> topicGroupList = new ArrayList<>();
		for (String id : this.topicGroupSelector.getSelectedItems()) {
			topicGroupList.add(topicGroups.outputTopicGroupNodeset.getNode(id));
		}

		try {
			final int minNodes = 1;
			BusyCursor.set(this);
			MetaMatrix[] metaMatrices = Algorithms.computeEgoNetworks(metaMatrix,
					null,
					topicGroupList.toArray(new OrgNode[0]),
					false, minNodes, false, false, true, true);
			// A null result adds nothing to the dataset model.
			if (metaMatrices != null) {
				for (MetaMatrix currentMetaMatrix : metaMatrices) {
					getGenerateReportsDialog().getOraController()
					                          .getDatasetModel()
					                          .add(currentMetaMatrix);
				}
			}
		} finally {
			// Runs in finally, so the busy cursor is cleared even if the computation throws.
			BusyCursor.clear(this);
		}
	}

	/**
	 * Callback method for when the panel is activated to the foreground.
	 */
	public void onSetCurrentPanel() {
		// Repopulates from the current data and selects the first tab, which is the driving
		// selector's tab. The selectors are reloaded only when the topic groups are stale.
		super.onSetCurrentPanel();

		populateTabPanels();
		this.tabbedPane.setSelectedIndex(0);

		if (this.bendReportPanel.isStaleTopicGroups()) {
			updatePanel();
		}
	}

	public void onSetDefaultFocus() {
		this.topicGroupSelector.autoSizeColumnWidths();
		this.agentSelector.autoSizeColumnWidths();
	}

	/**
	 * Resets both selectors. When no meta-matrix is loaded, it returns early and the stale flag
	 * stays set, so the next activation tries again. Otherwise it loads both selectors and clears
	 * the flag.
	 */
	public void updatePanel() {
		resetControls();
		if (getFirstMetaMatrix() == null) {
			// No networks loaded
			return;
		}

		final TopicGroups topicGroups = this.bendReportPanel.getTopicGroups();

		this.topicGroupSelector.setTopicGroups(topicGroups);
		this.agentSelector.initialize(topicGroups,
				this.bendReportPanel.getSelectedAgentConceptGraphsList(),
				this.bendReportPanel.getAgentCharacteristicPropertyMap());

		this.bendReportPanel.setStaleTopicGroups(false);
	}

	protected void resetControls() {
		this.topicGroupSelector.reset();
		this.agentSelector.reset();
	}

	/**
	 * Any selection, including an empty one, is accepted.
	 */
	protected boolean validateUserInput() {
		return true;
	}

	/**
	 * Reads through getSelectedTopicGroups rather than the getSelectedItems call used for agents.
	 */
	public List<String> getSelectedTopicGroupIds() {
		return this.topicGroupSelector.getSelectedTopicGroups();
	}

	public List<String> getTopicGroupAgentIds() {
		return this.agentSelector.getSelectedItems();
	}
}
