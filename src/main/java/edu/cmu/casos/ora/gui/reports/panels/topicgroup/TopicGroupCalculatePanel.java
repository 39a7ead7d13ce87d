/*
 * Collects the inputs for a topic group calculation: agent x agent interaction graphs, each
 * carrying a boolean flag, and agent x concept graphs or the choice to derive them. It also holds
 * a minimum group size, a maximum group count, and verbose and new-meta-network flags. The
 * constructor only sets the layout, so addTabs() must be called to build the controls, and
 * initialize(...) to load the graphs. A selection change in either graph selector marks the owning
 * report panel's topic groups stale. The getters return live control values for the caller that
 * starts the calculation.
 */
package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

import edu.cmu.casos.dataimport.twitter.TwitterNetworkDerived;
import edu.cmu.casos.dataimport.twitter.TwitterSchema;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.components.GraphSelectorComponent;
import edu.cmu.casos.util.Pair;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;

/**
 * CONTAINS: AgentConceptUsagePanel.
 **/
public class TopicGroupCalculatePanel extends JPanel {
    /**
     * Owning report panel; the selection listeners use it to flag stale results.
     */
    final TopicGroupReportPanel reportPanel;

    // Calculate controls
    protected GraphSelectorTransposeComponent agentInteractionGraphSelector = new GraphSelectorTransposeComponent(BorderLayout.EAST);
    protected AgentConceptUsagePanel agentConceptUsagePanel = new AgentConceptUsagePanel();
    /**
     * Default 3, range 3..100000, step 1, so a value below 3 cannot be entered.
     */
    protected JSpinner minTopicGroupAgentSizeSpinner = new JSpinner(new SpinnerNumberModel(3, 3, 100000, 1));
    /**
     * Default 500, range 1..100000; per the tooltip, the largest groups are returned first.
     */
    protected JSpinner maxTopicGroupsSpinner = new JSpinner(new SpinnerNumberModel(500, 1, 100000, 1));
    protected JCheckBox computeVerboseCheckbox = new JCheckBox("Return all calculated networks", false);

    /**
     * Unchecked by default, which per its tooltip adds results to the input meta-network.
     */
    protected JCheckBox outputToNewMetaMatrixCheckbox = new JCheckBox("Create topic groups in new meta-network", false);

    public TopicGroupCalculatePanel(TopicGroupReportPanel reportPanel) {
        // 10-pixel gaps between the tabs in CENTER and the compute settings in SOUTH, both added
        // later by addTabs().
        super(new BorderLayout(10, 10));
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.reportPanel = reportPanel;
    }

    /**
     * Throw all calculate controls in a tab panel.
     */
    public void addTabs() {
        JTabbedPane tabbedPane = new JTabbedPane();
        // The overload fills the pane, so its tab-building logic can also target a pane owned by
        // another container.
        addTabs(tabbedPane);

        outputToNewMetaMatrixCheckbox.setToolTipText("<html>Save topic group data to a new meta-network.<br>Otherwise it is added to the input meta-network.");
        computeVerboseCheckbox.setToolTipText("<html>Return all computed networks during the topic group calculation.<br>This shows in detail how topic groups were computed.");
        minTopicGroupAgentSizeSpinner.setToolTipText("<html>Select the minimum number of agents each topic group must have.");
        maxTopicGroupsSpinner.setToolTipText("<html>Select the maximum number of topic groups to find and return.<br>The groups with the most nodes are returned first.");


        this.add(tabbedPane, BorderLayout.CENTER);

        WindowUtils.VerticalBoxPanel compute = new WindowUtils.VerticalBoxPanel();

        compute.alignLeft("Minimum agents:",
                WindowUtils.wrapLeft(minTopicGroupAgentSizeSpinner),
                "Maximum topic groups:",
                WindowUtils.wrapLeft(maxTopicGroupsSpinner),
                WindowUtils.wrapRight(computeVerboseCheckbox));

        this.add(compute, BorderLayout.SOUTH);

    }

    /**
     * This contains the logic to put calculate controls in tabs.
     *
     * @param tabbedPane the pane that receives the calculate tabs
     */
    public void addTabs(JTabbedPane tabbedPane) {
        Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);

        WindowUtils.VerticalBoxPanel agentInteractionPanel = new WindowUtils.VerticalBoxPanel();
        agentInteractionPanel.setBorder(border);
        agentInteractionPanel.alignLeft("<html>Select one or more Agent x Agent interaction networks. " +
                "An interaction link (i,j) should mean that node i increases the importance of node j. " +
                "Examples of interation networks are: emails-to, talks-to, replies, mentions, or retweets.");
        agentInteractionPanel.strut(5);
        agentInteractionPanel.alignLeft(agentInteractionGraphSelector);
        tabbedPane.addTab("Agent Interaction", agentInteractionPanel);

        WindowUtils.VerticalBoxPanel agentConceptPanel = new WindowUtils.VerticalBoxPanel();
        agentConceptPanel.setBorder(border);
        agentConceptPanel.alignLeft(agentConceptUsagePanel);
        tabbedPane.addTab("Agent Concept Usage", agentConceptPanel);

        // Both listeners ignore the new item and only set the stale flag, so any selection change
        // made after a calculation means the results must be calculated again.
        ItemSelector.SelectionListener agentConceptGraphSelectorListener = new ItemSelector.SelectionListener<Graph>() {
            @Override
            public void selectionChanged(Graph newItem) {
                reportPanel.setStaleTopicGroups(true);
            }
        };

        ItemSelector.SelectionListener agentInteractionGraphSelectorListener = new ItemSelector.SelectionListener<GraphSelectorTransposeItem>() {
            @Override
            public void selectionChanged(GraphSelectorTransposeItem newItem) {
                reportPanel.setStaleTopicGroups(true);
            }
        };


        // Let TopicGroupReportPanel know when to turn off Calculate button
        boolean allSelectedDefault = false;
        agentInteractionGraphSelector.addSelectionListener(agentInteractionGraphSelectorListener);
        agentConceptUsagePanel.agentConceptGraphSelector.addSelectionListener(agentConceptGraphSelectorListener);
        // Passes false as the agent concept selector's default selection.
        agentConceptUsagePanel.agentConceptGraphSelector.setDefaultSelection(allSelectedDefault);

    }

    public void initialize(MetaMatrix metaMatrix, Nodeset agentNodeset, List<Graph> agentInteractionGraphs,
                           List<Graph> agentConceptGraphs, List<Graph> documentConceptGraphs) {
        // Expects addTabs() to have run so the listeners are already attached when the selectors
        // are loaded.
        agentInteractionGraphSelector.initializeFalse(agentInteractionGraphs);
        agentConceptUsagePanel.initialize(agentConceptGraphs, documentConceptGraphs);

        // Defaults for Twitter data sets
        if (TwitterSchema.isTwitterData(metaMatrix)) {
            // If the meta-network lacks this graph, getGraph may return null, contains then fails,
            // and the interaction selection is left as initializeFalse set it.
            Graph allCommGraph = metaMatrix.getGraph(TwitterNetworkDerived.AA_ALL_COMMUNICATION.getId());
            if (agentInteractionGraphs.contains(allCommGraph)){
                // Clears every selection first so that only the all-communication graph stays
                // selected, with its item's flag set to true.
                agentInteractionGraphSelector.setAllSelected(false);
                agentInteractionGraphSelector.setSelected(new GraphSelectorTransposeItem(allCommGraph.getId(), true), true);
            }
            // The agent x hashtag network becomes the preselected agent concept input for Twitter
            // data.
            agentConceptUsagePanel.agentConceptGraphSelector.setSelected(metaMatrix.getGraph(TwitterNetworkDerived.AGENT_HASHTAG.getId()), true);
        }

    }

    public void resetControls() {
        // Empties both graph selectors; the spinners and checkboxes keep their values.
        agentInteractionGraphSelector.initialize(new ArrayList<>());
        agentConceptUsagePanel.resetControls();
    }

    public List<Pair<String, Boolean>> getSelectedAgentInteractionGraphs() {
        // Each pair holds a selected graph id and that item's boolean flag.
        return agentInteractionGraphSelector.getSelectedItemsAsPairs();
    }


    /**
     * True means the agent x concept networks are to be derived from the authorship and document x
     * concept networks rather than taken from the selected graphs.
     */
    public boolean isDeriveAgentConceptGraphs() {
        return agentConceptUsagePanel.isDeriveDocumentConceptGraphs();
    }

    public List<Graph> getSelectedAgentConceptGraphs() {
        return agentConceptUsagePanel.getSelectedAgentConceptGraphs();
    }

    public boolean isCreateNewOutputMetaNetwork() {
        return outputToNewMetaMatrixCheckbox.isSelected();
    }


    public boolean isCreateVerboseOutput() {
        return computeVerboseCheckbox.isSelected();
    }

    public int getMinTopicGroupAgentSize() {
        // The cast holds because the model was built from int arguments, so its values are
        // Integer.
        return (Integer) minTopicGroupAgentSizeSpinner.getValue();
    }

    public int getMaxTopicGroups() {
        return (Integer) maxTopicGroupsSpinner.getValue();
    }

    /**
     * Agent concept nodeset usage controls.
     */
    static class AgentConceptUsagePanel extends WindowUtils.VerticalBoxPanel {

        /**
         * Derive agent concept networks from authorship and document concept networks.
         */
        protected JCheckBox useDocumentConceptGraphs = new JCheckBox("Derive the Agent x Concept networks from Authorship and Document x Concept networks", false);
        protected JLabel agentConceptLabel = new JLabel("<html>Select one or more Agent x Concept Networks:");
        protected GraphSelectorComponent agentConceptGraphSelector = new GraphSelectorComponent(BorderLayout.EAST);

        /**
         * The listener keeps the selector's visibility in step with the derive checkbox.
         */
        public AgentConceptUsagePanel() {
            // Show or hide the agent concept controls when the derive option changes.
            useDocumentConceptGraphs.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setAgentConceptVisible();
                }
            });

        }

        public void resetControls() {
            agentConceptGraphSelector.initialize(new ArrayList<>());
        }

        /**
         * Rebuilds the agent concept controls and loads the agent concept graphs.
         *
         * @param agentConceptGraphs graphs offered in the agent concept selector
         * @param documentConceptGraphs document concept graphs
         */
        public void initialize(List<Graph> agentConceptGraphs, List<Graph> documentConceptGraphs) {
            // removeAll() comes first so that repeated calls do not stack duplicate controls; this
            // version always shows the label and selector, and never adds the derive checkbox.
            this.removeAll();
            addAgentConceptControls();
            agentConceptGraphSelector.initialize(agentConceptGraphs);
        }


        /**
         * Chooses the layout from which lists are empty. For example, with no agent concept graphs
         * and one document concept graph, only the derive checkbox is shown, checked and disabled,
         * so isDeriveDocumentConceptGraphs() returns true.
         */
        public void initialize2(List<Graph> agentConceptGraphs, List<Graph> documentConceptGraphs) {

            // Allow user selecting agent or document concepts provided both document
            // concept and agent concept networks exists.


            this.removeAll();

            // Re-enabled first because a previous call may have disabled it.
            useDocumentConceptGraphs.setEnabled(true);

            // No concepts
            if (agentConceptGraphs.isEmpty() && documentConceptGraphs.isEmpty()) {
                this.alignLeft("<html>There is insufficient data to compute agent concept usage using the current document nodeset.");

            }
            // Document concepts, but no agent concepts
            else if (agentConceptGraphs.isEmpty()) {
                this.alignLeft(useDocumentConceptGraphs);
                useDocumentConceptGraphs.setSelected(true);
                useDocumentConceptGraphs.setEnabled(false);
            }
            // Agent concepts, but no document concepts
            else if (documentConceptGraphs.isEmpty()) {
                addAgentConceptControls();
                // Unchecked so the getters report the selected agent concept graphs as the input.
                useDocumentConceptGraphs.setSelected(false);
            }
            // Both agent concepts and document concepts
            else {
                this.alignLeft(useDocumentConceptGraphs);
                this.strut(5);
                addAgentConceptControls();
            }

            // The selector is loaded in every case, even when it was not added to the panel.
            agentConceptGraphSelector.initialize(agentConceptGraphs);

        }

        protected void setAgentConceptVisible() {
            // The label and selector are hidden while deriving is chosen, and shown otherwise.
            boolean showUseDocumentConcept = !isDeriveDocumentConceptGraphs();
            agentConceptLabel.setVisible(showUseDocumentConcept);
            agentConceptGraphSelector.setVisible(showUseDocumentConcept);
        }

        protected void addAgentConceptControls() {
            this.alignLeft(agentConceptLabel);
            this.strut(5);
            this.alignLeft(agentConceptGraphSelector);
        }


        public boolean isDeriveDocumentConceptGraphs() {
            return useDocumentConceptGraphs.isSelected();
        }

        public List<Graph> getSelectedAgentConceptGraphs() {
            return agentConceptGraphSelector.getSelectedGraphs();
        }
    }

}
