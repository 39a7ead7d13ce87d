/*
 * Wizard panel where the user picks an agent nodeset, a document nodeset with its authorship
 * network, and the document networks and attributes that feed topic-group computation. Choosing
 * either nodeset runs nodesetChanged, which asks TopicGroupController for candidate graphs and
 * rebuilds the authorship dropdown, the graph lists, the calculation tab and the attribute tab.
 * updatePanel refills the nodeset dropdowns and presets Twitter defaults. onNextButtonClicked then
 * reuses or computes topic groups through the controller once the superclass check passes. The
 * staleTopicGroups flag is the shared state: nodeset and graph changes set it, and a stale flag
 * discards the cached topicGroups before the next run.
 */
package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

import edu.cmu.casos.dataimport.twitter.TwitterNetwork;
import edu.cmu.casos.dataimport.twitter.TwitterNodeset;
import edu.cmu.casos.dataimport.twitter.TwitterSchema;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.AbstractReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.GraphSelectorComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.util.Pair;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class TopicGroupReportPanel extends AbstractReportPanel {
	// This dropdown contains the Agent nodesets to use for topic grouping
	protected JComboBox<Nodeset> agentNodesetSelector = new JComboBox<>();
	// Document nodesets
	protected JComboBox<Object> documentNodesetSelector = new JComboBox<>();
	// Possible authorship graph dropdown (should match documentNodesetSelector)
	protected JComboBox<Object> authorshipGraphSelector = new JComboBox<>();
	
	/**
	 * Built in initialize with a reference back to this panel; it supplies the interaction and
	 * agent x concept graph choices and the compute options read by
	 * getComputeTopicGroupParameters.
	 */
	protected TopicGroupCalculatePanel topicGroupCalculatePanel;
	
	// Multi-select graph lists, rebuilt whenever a nodeset selection changes
	protected GraphSelectorComponent documentConceptGraphSelector = new GraphSelectorComponent(BorderLayout.EAST);
	protected GraphSelectorComponent documentAgentRefenceGraphSelector = new GraphSelectorComponent(BorderLayout.EAST);
	protected GraphSelectorComponent documentDocumentReferenceGraphSelector = new GraphSelectorComponent(BorderLayout.EAST);
	/**
	 * One listener is shared by all three graph lists, so a selection change in any of them marks
	 * the topic groups stale.
	 */
	protected ItemSelector.SelectionListener<Graph> graphSelectionListener;

	// Multi-select indicator properties
	protected TopicGroupAttributePanel attributePanel;
	
	// All tabs
	protected JTabbedPane tabbedPane = new JTabbedPane();
	
	// Stale topic groups that must be computed
	protected boolean staleTopicGroups = true;
	
	// Computed topic groups
	protected TopicGroups topicGroups;

	/**
	 * Tab order must match the order of addTab calls in addTabs, because nodesetChanged selects a
	 * tab by ordinal(): TOPIC_GROUP has ordinal 0 and is the first tab added.
	 */
	protected enum MainTab {
		TOPIC_GROUP("Topic Group Calculation", "<html>Select the input data to compute topic groups."),
		DOCUMENT_CONCEPT("Document concepts", "<html>Select the networks that map documents to the concepts they contain."),
		DOCUMENT_AGENT("Document agent references", "<html>Select the networks that map documents to the agents that they reference."),
		ATTRIBUTES("Node Attributes", "<html>Select document and agent attributes that further define the document content and the identity of the agents.");
		
		final String tabTitle;
		final String tabToolTipText;
		MainTab(String title, String toolTipText) {
			this.tabTitle = title;
			this.tabToolTipText = toolTipText;
		}
		public String getTitle() {
			return tabTitle;
		}
		public String getToolTipText() {
			return tabToolTipText;
		}
	}
	
	/**
	 * initialize runs after the superclass constructor, so getContentPanel is ready when the
	 * layout is attached.
	 */
	public TopicGroupReportPanel(OldWizardMainPanel wizardMainPanel, Window owner) {
		super(wizardMainPanel, owner);
		
		initialize();
	}
	
	/**
	 * The calculation panel and attribute panel are created before the layout code because addTabs
	 * places both of them in tabs.
	 */
	protected void initialize() {
		topicGroupCalculatePanel = new TopicGroupCalculatePanel(this);
		
		agentNodesetSelector.setToolTipText("<html>The collection of agents that send documents or are referenced by documents.");
		agentNodesetSelector.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				// A combo box fires DESELECTED for the old item and SELECTED for the new one;
				// reacting only to SELECTED runs nodesetChanged once per change rather than twice.
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
					nodesetChanged();
				}
			}
		});
		
		documentNodesetSelector.setToolTipText("<html>The collection of document messages created and sent by agents.<br>A document is a collection of concepts and can reference other agents.");
		documentNodesetSelector.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
					nodesetChanged();
				}
			}
		});
		
		authorshipGraphSelector.setToolTipText("<html>This network records the agent authors of each document.");
		
		// Graph selection changes affect only the inputs, so the listener just marks results stale
		// instead of rebuilding any lists.
		graphSelectionListener = new ItemSelector.SelectionListener<Graph>() {
			@Override
			public void selectionChanged(Graph graphSelected) {
				TopicGroupReportPanel.this.setStaleTopicGroups(true);
			}
		};
		documentConceptGraphSelector.addSelectionListener(graphSelectionListener);
		documentConceptGraphSelector.setDefaultSelection(false);
		documentAgentRefenceGraphSelector.addSelectionListener(graphSelectionListener);
		documentAgentRefenceGraphSelector.setDefaultSelection(false);
		documentDocumentReferenceGraphSelector.addSelectionListener(graphSelectionListener);
		documentDocumentReferenceGraphSelector.setDefaultSelection(false);

		attributePanel = new TopicGroupAttributePanel(this);
		
		//
		// Layout
		//
		final JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
		WindowUtils.VerticalBoxPanel westPanel = new WindowUtils.VerticalBoxPanel();
		westPanel.alignLeft("<html>Select the Agent nodeset:");
		westPanel.strut(3);
		westPanel.alignLeft(agentNodesetSelector);
		westPanel.strut(5);
		WindowUtils.VerticalFormPanel formPanel = new WindowUtils.VerticalFormPanel(5, 5, 0.5, 0.5);
		// The first row holds the two labels and the second the two dropdowns, so each label sits
		// above its own control.
		formPanel.addRow("<html>Select a Document nodeset:", "<html>Select an Authorship network:"); formPanel.addRow(documentNodesetSelector, authorshipGraphSelector);
		westPanel.alignLeft(formPanel);
		westPanel.strut(10);
		mainPanel.add(westPanel, BorderLayout.NORTH);
		// Must follow creation of topicGroupCalculatePanel and attributePanel, since addTabs adds
		// both to the tabbed pane.
		addTabs();
		mainPanel.add(tabbedPane, BorderLayout.CENTER);
		super.getContentPanel().add(mainPanel);
	}
	
	protected void addTabs() {
		Border emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);

		// Topic groups calculation tab
		topicGroupCalculatePanel.addTabs();
		addTab(MainTab.TOPIC_GROUP, topicGroupCalculatePanel);
		
		WindowUtils.VerticalBoxPanel conceptsPanel = new WindowUtils.VerticalBoxPanel();
		conceptsPanel.setBorder(emptyBorder);
		conceptsPanel.alignLeft("<html>Select one or more Document x Concept Networks:");
		conceptsPanel.strut(5);
		conceptsPanel.alignLeft("<html>These networks record for each document the concepts that it contains.");
		conceptsPanel.strut(5);
		conceptsPanel.alignLeft(documentConceptGraphSelector);
		addTab(MainTab.DOCUMENT_CONCEPT, conceptsPanel);

		WindowUtils.VerticalBoxPanel referencesPanel = new WindowUtils.VerticalBoxPanel();
		referencesPanel.setBorder(emptyBorder);
		referencesPanel.alignLeft("<html>Select one or more Document x Agent (references) Networks:");
		referencesPanel.strut(5);
		referencesPanel.alignLeft("<html>These networks record for each document the agents it references, such as a Twitter Tweet x Mentions network.");
		referencesPanel.strut(5);
		referencesPanel.alignLeft(documentAgentRefenceGraphSelector);
		addTab(MainTab.DOCUMENT_AGENT, referencesPanel);
		
		// This local name shadows the field, so the field is reached as this.attributePanel and is
		// nested inside this wrapper.
		WindowUtils.VerticalBoxPanel attributePanel = new WindowUtils.VerticalBoxPanel();
		attributePanel.setBorder(emptyBorder);
		attributePanel.alignLeft("<html>Select agent and document attributes on the tabs below.");
		attributePanel.strut(5);
		attributePanel.alignLeft(this.attributePanel);
		addTab(MainTab.ATTRIBUTES, attributePanel);
	}
	
	/**
	 * The tab count read before adding equals the new tab's index; with two tabs present, the new
	 * one gets index 2. The cast holds because every caller passes a JPanel, and the tooltip is
	 * set on that content panel.
	 */
	protected void addTab(MainTab tab, JPanel panel) {
		int tabIndex = tabbedPane.getTabCount();
		tabbedPane.addTab(tab.getTitle(), panel);
		JPanel tabComponent = (JPanel) tabbedPane.getComponentAt(tabIndex);
		tabComponent.setToolTipText(tab.getToolTipText());
	}
	
	public boolean isStaleTopicGroups() {
		return staleTopicGroups;
	}
	public void setStaleTopicGroups(boolean stale) {
		this.staleTopicGroups = stale;
	}
	
	/**
	 * Either nodeset may be null here: getSelectedDocumentNodeset maps the placeholder entry to
	 * null. Every dependent control is rebuilt from the new candidate graphs, so earlier graph
	 * choices are replaced.
	 */
	protected void nodesetChanged() {
		// Returns to the first tab, which stays enabled even when the document tabs are disabled
		// below.
		tabbedPane.setSelectedIndex(MainTab.TOPIC_GROUP.ordinal());

		MetaMatrix metaMatrix = super.getGenerateReportsDialog().getReportMetaMatrix();
		Nodeset agentNodeset = getSelectedAgentNodeset();
		Nodeset inputDocumentNodeset = getSelectedDocumentNodeset();
		TopicGroupController.CandidateGraphs graphs =
				TopicGroupController.collectCandidateGraphs(agentNodeset, inputDocumentNodeset, getGraphsToAnalyze());
		
		// The authorship dropdown is refilled only from candidates for the current nodeset pair.
		ComboBoxUtils.populateWithSelectEnabled(authorshipGraphSelector, graphs.getAuthorshipGraphs());
		
		documentConceptGraphSelector.initialize(graphs.documentConceptGraphs);
		documentAgentRefenceGraphSelector.initialize(graphs.documentAgentGraphs);
		documentDocumentReferenceGraphSelector.initialize(graphs.documentDocumentGraphs);

		// The calculation panel receives the document x concept candidates too, along with the
		// agent x agent and agent x concept candidates.
		topicGroupCalculatePanel.initialize(metaMatrix, agentNodeset,
				graphs.agentAgentGraphs, graphs.agentConceptGraphs, graphs.documentConceptGraphs);

		attributePanel.initialize(agentNodeset, inputDocumentNodeset);

		// Document-related tabs are only usable once a document nodeset is chosen
		boolean enableTabs = inputDocumentNodeset != null;
		// Starts at 1 so the TOPIC_GROUP tab is never disabled; with no document nodeset, tabs 1
		// to 3 are disabled and only the calculation tab remains usable.
		for(int tabIndex=1; tabIndex<tabbedPane.getTabCount(); tabIndex++) {
			tabbedPane.setEnabledAt(tabIndex, enableTabs);
		}
		
		// Any nodeset change invalidates earlier results, so a cached topicGroups is discarded on
		// the next click of Next.
		setStaleTopicGroups(true);
		revalidate();
		repaint();
	}

	@Override
	public void updatePanel() {
		// Clears the agent dropdown and the calculation panel's controls before the dropdowns are
		// refilled.
		resetControls();
		
		// Populate nodeset dropdowns
		ComboBoxUtils.populateAndReselect(agentNodesetSelector, super.getNodesetsToAnalyze());
		ComboBoxUtils.populateWithSelect(documentNodesetSelector, super.getNodesetsToAnalyze());

		// Hard set defaults for Twitter meta-networks
		MetaMatrix metaMatrix = getFirstMetaMatrix();
		// For Twitter data, selecting the agent and tweet nodesets fires SELECTED events that run
		// nodesetChanged and rebuild the lists; the authorship and tweet-graph presets come
		// afterwards so that rebuild does not replace them.
		if (metaMatrix != null && TwitterSchema.isTwitterData(metaMatrix)) {
			agentNodesetSelector.setSelectedItem(metaMatrix.getNodeset(TwitterNodeset.AGENT.getId()));
			documentNodesetSelector.setSelectedItem(metaMatrix.getNodeset(TwitterNodeset.TWEET.getId()));
			authorshipGraphSelector.setSelectedItem(metaMatrix.getGraph(TwitterNetwork.SENDER_TWEET.getId()));
			
			// Defaults for Tweet x X graphs
			documentAgentRefenceGraphSelector.setSelected(metaMatrix.getGraph(TwitterNetwork.TWEET_MENTIONS.getId()), true);
			documentConceptGraphSelector.setSelected(metaMatrix.getGraph(TwitterNetwork.TWEET_HASHTAG.getId()), true);
		}
	}

	/**
	 * Only the agent dropdown is emptied here; the calculation panel resets its own controls.
	 */
	protected void resetControls() {
		// Remove any selections
		agentNodesetSelector.removeAllItems();
		
		topicGroupCalculatePanel.resetControls();
	}

	/**
	 * Full check of user input just prior to computing topic groups
	 * @return true if all input is okay, false if cannot proceed.
	 */
	@Override
	protected boolean validateUserInput() {
		// Required: select an agent nodeset
		if (getSelectedAgentNodeset() == null) {
			// The last argument is the message type, and YES_OPTION's value 0 equals
			// ERROR_MESSAGE, so these dialogs appear as error messages.
			JOptionPane.showMessageDialog(this, "Please select an Agent nodeset.", "No Agent Nodeset", JOptionPane.YES_OPTION);
			return false;
		}

		// The concept requirement depends on the derive mode: deriving agent x concept graphs
		// needs document x concept networks as input; otherwise existing agent x concept networks
		// must be chosen.
		if (isDeriveAgentConceptGraphs()) {
			// Required: select at least one Document x Concept network
			if (this.getSelectedDocumentConceptGraphs().isEmpty()) {
				JOptionPane.showMessageDialog(this, "Please select at least one Document x Concept network.", "No Document x Concept Network", JOptionPane.YES_OPTION);
				return false;
			}
		} else {
			if (this.getSelectedAgentConceptGraphs().isEmpty()) {
				JOptionPane.showMessageDialog(this, "Please select at least one Agent x Concept network.", "No Agent x Concept Network", JOptionPane.YES_OPTION);
				return false;
			}
		}
		// Required: select at least one Agent x Agent Interaction network
		if (getSelectedAgentInteractionGraphs().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Please select at least one Agent x Agent Interaction network.", "No Agent Interaction Network", JOptionPane.YES_OPTION);
			return false;
		}
		
		return true;
	}

	@Override
	public boolean onNextButtonClicked() {
		// Stops when the superclass rejects the step, before any dialog or computation.
		if (! super.onNextButtonClicked()) {
			return false;
		}
		
		// A stale flag throws away the cached result, so the null check below forces a recompute
		// unless the user reuses stored groups.
		if (isStaleTopicGroups()) {
			topicGroups = null;
		}
		MetaMatrix inputMetaMatrix = getFirstMetaMatrix();
		TopicGroupController.ComputeParameters params = getComputeTopicGroupParameters(inputMetaMatrix);
		// For re-computes: check if there are existing topic groups and ask user whether to use
		TopicGroups existingTopicGroups = TopicGroupController.getComputedTopicGroups(inputMetaMatrix, params.agentNodeset);
		if (existingTopicGroups != null) {
			int answer = JOptionPane.showConfirmDialog(
					this,
					"<html>Topic groups have already been computed for this meta-network.<br>"
					+ "Would you like to use the existing topic groups?<br><br>"
					+ "Click Yes to use existing topic groups.<br>Click No to recompute topic groups.",
					"Topic Groups Already Exist", JOptionPane.YES_NO_OPTION);
			// Yes reuses the stored groups and No forces a recompute; closing the dialog leaves
			// topicGroups as it was, which is null after a stale reset, so computation still runs.
			if (answer == JOptionPane.YES_OPTION) {
				topicGroups = existingTopicGroups;
			} else if (answer == JOptionPane.NO_OPTION) {
				topicGroups = null;
				setStaleTopicGroups(true); // recompute topic groups (below)
			}
		}

		if (topicGroups == null) {
			// A null result makes the method return false, so the wizard does not advance.
			topicGroups = TopicGroupController.computeTopicGroupsInBackground(this, inputMetaMatrix, params);
			
			// Add output metanetwork to dataset
            if (topicGroups != null && params.createNewOutputMetaMatrix) {
            	// The output meta-network joins the dataset only for a fresh computation with the
            	// create-new option set; reused groups are not added again.
            	getGenerateReportsDialog().getOraController().getDatasetModel().add(topicGroups.outputMetaMatrix);
            }
		}
		
        return topicGroups != null;
	}

	/**
	 * Copies the calculation panel's options and turns the selected graph ids into Graph objects
	 * of the given meta-network.
	 */
	protected TopicGroupController.ComputeParameters getComputeTopicGroupParameters(MetaMatrix metaMatrix) {
		final TopicGroupController.ComputeParameters parameters = new TopicGroupController.ComputeParameters();
		parameters.minTopicGroupSize = topicGroupCalculatePanel.getMinTopicGroupAgentSize();
		parameters.maxTopicGroups = topicGroupCalculatePanel.getMaxTopicGroups();
		parameters.createNewOutputMetaMatrix = topicGroupCalculatePanel.isCreateNewOutputMetaNetwork();
		parameters.verbose = topicGroupCalculatePanel.isCreateVerboseOutput();
			
		parameters.agentNodeset = getSelectedAgentNodeset();

		// Only the id of each pair is used here; its Boolean is ignored.
		for (Pair<String, Boolean> agentInteraction : getSelectedAgentInteractionGraphs()) {
			final Graph graph = metaMatrix.getGraph(agentInteraction.getFirst());
			parameters.agentInteractionGraphs.add(graph);
		}
		
		// Collect each existing agent x concept graph together with its concept nodeset
		for (String agentConceptGraphId : getSelectedAgentConceptGraphs()) {
			final Graph graph = metaMatrix.getGraph(agentConceptGraphId);
			if (graph != null) {
				parameters.agentConceptGraphs.add(graph);
				parameters.conceptNodesets.add(graph.getTargetNodeset());
			}
		}
		return parameters;
	}
	
	public TopicGroups getTopicGroups() {
		return topicGroups;
	}
	
	//
	// Accessors on the Select tab
	//	
	public Nodeset getSelectedAgentNodeset() {
		return (Nodeset) agentNodesetSelector.getSelectedItem();
	}	
	public Nodeset getSelectedDocumentNodeset() {
		Object documentNodeset = documentNodesetSelector.getSelectedItem();
		// The placeholder entry is compared by identity and reported as null, so callers never
		// receive it as a nodeset.
		if (documentNodeset == ComboBoxUtils.SELECT_ITEM) {
			documentNodeset = null;
		}
		return (Nodeset) documentNodeset;
	}
	public Graph getSelectedAuthorshipGraph() {
		Object selectedAuthorshipGraph = authorshipGraphSelector.getSelectedItem();
		if (selectedAuthorshipGraph == ComboBoxUtils.SELECT_ITEM) {
			selectedAuthorshipGraph = null;
		}
		return (Graph) selectedAuthorshipGraph;
	}
	public boolean isDeriveAgentConceptGraphs() {
		return topicGroupCalculatePanel.isDeriveAgentConceptGraphs();
	}
	/**
	 * The concept nodesets come from the document x concept graphs when deriving, otherwise from
	 * the chosen agent x concept graphs, matching the split in validateUserInput.
	 */
	public List<String> getSelectedConceptNodesetIds() {
		if (isDeriveAgentConceptGraphs()) {
			return TopicGroupController.getTargetNodesetIds(documentConceptGraphSelector.getSelectedGraphs());
		} else {
			return TopicGroupController.getTargetNodesetIds(topicGroupCalculatePanel.getSelectedAgentConceptGraphs());
		}
	}
	public List<String> getSelectedDocumentConceptGraphs() {
		return documentConceptGraphSelector.getSelectedGraphIds();		
	}
	public List<String> getSelectedDocumentAgentReferenceGraphs() {
		return documentAgentRefenceGraphSelector.getSelectedGraphIds();
	}
	public List<String> getSelectedDocumentDocumentReferenceGraphs() {
		return documentDocumentReferenceGraphSelector.getSelectedGraphIds();
	}
	public List<Pair<String, Boolean>> getSelectedAgentInteractionGraphs() {
		return topicGroupCalculatePanel.getSelectedAgentInteractionGraphs();
	}
	/**
	 * Returns ids, while getSelectedAgentConceptGraphsList below returns the same selection as
	 * Graph objects.
	 */
	public List<String> getSelectedAgentConceptGraphs() {
		return MetaMatrixUtils.getIds(topicGroupCalculatePanel.getSelectedAgentConceptGraphs());
	}
	public List<Graph> getSelectedAgentConceptGraphsList() {
		return topicGroupCalculatePanel.getSelectedAgentConceptGraphs();
	}

	/**
	 * These three getters pass through to the attribute panel's current selections.
	 */
	public List<String> getDocumentReferenceIndicatorProperties() {
		return attributePanel.getDocumentReferenceIndicatorProperties();
	}
	public Map<String, String> getDocumentCuesPropertyMap() {
		return attributePanel.getDocumentCuesProperties();
	}
	public Map<String, String> getAgentCharacteristicPropertyMap() {
		return attributePanel.getAgentProperties();
	}
}
