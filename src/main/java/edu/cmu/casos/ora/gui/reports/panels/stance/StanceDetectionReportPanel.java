/*
 * Builds the first wizard page of a stance-detection report, where the user picks an Agent
 * nodeset, an optional Document nodeset, and networks on three tabs. Choosing either nodeset runs
 * nodesetChanged, which asks TopicGroupController for candidate graphs that fit that pair of
 * nodesets and refills every graph selector on the tabs. updatePanel refills the nodeset lists
 * each time the page is shown. For Twitter data it also pre-selects the agent, tweet and
 * sender-tweet items. validateUserInput gates leaving the page, and the public getters expose the
 * choices; the concept nodesets feed the seed page.
 */
package edu.cmu.casos.ora.gui.reports.panels.stance;

import edu.cmu.casos.dataimport.twitter.TwitterNetwork;
import edu.cmu.casos.dataimport.twitter.TwitterNodeset;
import edu.cmu.casos.dataimport.twitter.TwitterSchema;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.gui.util.WindowUtils.VerticalFormPanel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.AbstractReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.GraphSelectorComponent;
import edu.cmu.casos.ora.gui.reports.panels.topicgroup.GraphSelectorTransposeComponent;
import edu.cmu.casos.ora.gui.reports.panels.topicgroup.TopicGroupController;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.util.Pair;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import static edu.cmu.casos.gui.util.ComboBoxUtils.SELECT_ITEM;
import static edu.cmu.casos.gui.util.ComboBoxUtils.populateAndReselect;
import static edu.cmu.casos.gui.util.ComboBoxUtils.populateWithSelect;
import static edu.cmu.casos.gui.util.ComboBoxUtils.populateWithSelectEnabled;
import static edu.cmu.casos.gui.util.ComboBoxUtils.safeSelectIndex;

public class StanceDetectionReportPanel extends AbstractReportPanel {

    protected JComboBox<Nodeset> agentNodesetSelector = new JComboBox<>();

    /**
     * Typed Object rather than Nodeset so it can also hold the SELECT_ITEM entry, which
     * getSelectedDocumentNodeset maps to null. The two graph combo boxes below work the same way.
     */
    protected JComboBox<Object> documentNodesetSelector = new JComboBox<>();
    /**
     * Filled from the candidate Agent x Concept graphs on each nodeset change. Its selection
     * decides which concept nodesets appear on the seed page.
     */
    protected GraphSelectorComponent agentConceptGraphSelector = new GraphSelectorComponent(BorderLayout.EAST);
    /**
     * Filled with the candidate Agent x Agent graphs through initializeFalse. Its choices are read
     * back as graph id and Boolean pairs.
     */
    protected GraphSelectorTransposeComponent agentInteractionGraphSelector = new GraphSelectorTransposeComponent(BorderLayout.EAST);
    protected JComboBox<Object> documentWordGraphSelector = new JComboBox<>();
    protected JComboBox<Object> authorshipGraphSelector = new JComboBox<>();

    /**
     * Tab order must follow the MainTab declaration order, because tabs are selected and enabled
     * by MainTab.ordinal().
     */
    protected JTabbedPane tabbedPane = new JTabbedPane();

    public StanceDetectionReportPanel(OldWizardMainPanel oldWizardMainPanel, Window frame) {
        super(oldWizardMainPanel, frame);
        initialize();
    }

    protected void initialize() {
        // Shared by both nodeset boxes. It reacts only to SELECTED, which skips the DESELECTED
        // event that a selection change also fires, so nodesetChanged runs once per change.
        final ItemListener populateGraphsItemListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    nodesetChanged();
                }
            }
        };

        agentNodesetSelector.addItemListener(populateGraphsItemListener);
        documentNodesetSelector.addItemListener(populateGraphsItemListener);
        JPanel contentPanel = new JPanel(new BorderLayout(10, 10));

        VerticalBoxPanel box1 = new VerticalBoxPanel();
        box1.alignLeft("<html>Detect stance values for nodes using an Agent nodeset, Agent x "
                + "Concept networks, and initial (seed) stance values. Using (optional) "
                + "Agent x Document authorship and Document x Word networks can improve results.");
        box1.strut(15);
        VerticalFormPanel box1a = new VerticalFormPanel(5, 5, 0.5, 0.495);
        box1a.addRow("<html>Select the Agent nodeset:", "<html>Select the Document nodeset:");
        box1a.addRow(agentNodesetSelector, documentNodesetSelector);
        box1.alignLeft(box1a);
        box1.strut(10);
        contentPanel.add(box1, BorderLayout.NORTH);

        VerticalBoxPanel box2 = new VerticalBoxPanel();
        box2.alignLeft("<html>Select one or more Agent x Concept usage networks. Concept is " +
                "a general term and means anything associated with the agent which can be " +
                "used to identify the agent's stance. Nodes from these nodesets will be " +
                "assigned an initial seed pro/con stance on the next panel.");
        box2.strut(10);
        box2.alignLeft(agentConceptGraphSelector);
        // Tabs are added in the order AGENT_CONCEPT, AGENT_INTERACTION, DOCUMENTS, which matches
        // the MainTab ordinals.
        addTab(MainTab.AGENT_CONCEPT, box2);

        VerticalBoxPanel box3 = new VerticalBoxPanel();
        box3.alignLeft("<html>Select one or more Agent x Agent interaction networks to " +
                "compute how an agent's stance influences other agents. An interaction " +
                "link (i,j) should mean that node i increases the importance of " +
                "node j. Examples of interation networks are: emails-to, talks-to, replies, " +
                "mentions, or retweets.");
        box3.strut(10);
        box3.alignLeft(agentInteractionGraphSelector);
        addTab(MainTab.AGENT_INTERACTION, box3);

        VerticalBoxPanel box4 = new VerticalBoxPanel();
        box4.alignLeft("<html>Select the networks relating a document to its author and to " +
                "the words in its text. The Word nodeset is typically not one of the Concept " +
                "nodesets.");
        box4.strut(10);
        VerticalFormPanel box4form = new VerticalFormPanel(5, 5, 0.5, 0.5);
        box4form.addRow("<html>Agent x Document Authorship network:", "<html>Document x Word network:");
        box4form.addRow(authorshipGraphSelector, documentWordGraphSelector);
        box4.alignLeft(box4form);
        addTab(MainTab.DOCUMENTS, box4);

        contentPanel.add(tabbedPane, BorderLayout.CENTER);
        super.getContentPanel().add(contentPanel);
    }

    /**
     * The tab count is read before adding, so tabIndex is the new tab's index. The tooltip is set
     * on the tab's content panel, so it shows while hovering the panel body rather than the tab
     * header.
     */
    private void addTab(final MainTab tabInfo, JPanel contentPanel) {
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        int tabIndex = tabbedPane.getTabCount();
        tabbedPane.addTab(tabInfo.getTitle(), contentPanel);
        JPanel tabComponent = (JPanel) tabbedPane.getComponentAt(tabIndex);
        tabComponent.setToolTipText(tabInfo.getToolTipText());
    }
    
    @Override
    public void updatePanel() {
        // Only the agent list is emptied here. The populate helpers then refill both lists from
        // the nodesets currently offered for analysis.
        resetControls();
        populateAndReselect(agentNodesetSelector, super.getNodesetsToAnalyze());
        populateWithSelect(documentNodesetSelector, super.getNodesetsToAnalyze());
        MetaMatrix mm = getFirstMetaMatrix();
        // For Twitter data, the defaults are picked by their fixed ids. Each setSelectedItem that
        // changes a nodeset fires nodesetChanged and repopulates the graph boxes, so the
        // authorship graph must be set last or it would be overwritten.
        if (mm != null && TwitterSchema.isTwitterData(mm)) {
            agentNodesetSelector.setSelectedItem(mm.getNodeset(TwitterNodeset.AGENT.getId()));
            documentNodesetSelector.setSelectedItem(mm.getNodeset(TwitterNodeset.TWEET.getId()));
            authorshipGraphSelector.setSelectedItem(mm.getGraph(TwitterNetwork.SENDER_TWEET.getId()));
        }
    }

    /**
     * Resets the controls in the panel.
     */
    protected void resetControls() {
        agentNodesetSelector.removeAllItems();
    }
    
    protected void nodesetChanged() {
        // Jumps back to the first tab, because all graph lists below are rebuilt for the new
        // nodeset pair.
        tabbedPane.setSelectedIndex(MainTab.AGENT_CONCEPT.ordinal());
        Nodeset agentNodeset = getSelectedAgentNodeset();
        Nodeset documentNodeset = getSelectedDocumentNodeset();
        // A null agent or document nodeset, meaning the SELECT_ITEM entry, is passed on as is.
        // TopicGroupController decides which graphs qualify.
        TopicGroupController.CandidateGraphs candidateGraphs =
                TopicGroupController.collectCandidateGraphs(
                        agentNodeset, documentNodeset, getGraphsToAnalyze());

        agentConceptGraphSelector.initialize(
                candidateGraphs.agentConceptGraphs);
        agentInteractionGraphSelector.initializeFalse(
                candidateGraphs.agentAgentGraphs);
        populateWithSelectEnabled(
                authorshipGraphSelector, candidateGraphs.getAuthorshipGraphs());
        // Pre-selects index 1, the entry after the first, rather than leaving index 0 chosen. The
        // Document x Word box below is handled the same way.
        safeSelectIndex(authorshipGraphSelector, 1);
        populateWithSelectEnabled(
                documentWordGraphSelector, candidateGraphs.documentConceptGraphs);
        safeSelectIndex(documentWordGraphSelector, 1);

        // Document options are only "enabled" when there is a document nodeset.
        tabbedPane.setEnabledAt(MainTab.DOCUMENTS.ordinal(), (documentNodeset != null));

        // The selectors' contents changed, so the layout is recomputed and redrawn.
        revalidate();
        repaint();
    }

    /**
     * Checks run in tab order and stop at the first failure with an error dialog, so the user
     * fixes one problem at a time. The authorship and Document x Word networks are required only
     * when a Document nodeset is chosen.
     */
    @Override
    protected boolean validateUserInput() {
        if (getSelectedAgentNodeset() == null) {
            JOptionPane.showMessageDialog(this,
                    "Please select an Agent nodeset.",
                    "No Agent Nodeset", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (getSelectedAgentConceptGraphsList().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "Please select at least one Agent x Concept network.",
                    "No Agent x Concept Network", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (getSelectedDocumentNodeset() != null) {
            if (getSelectedAuthorshipGraph() == null) {
                JOptionPane.showMessageDialog(this,
                        "Please select a document authorship network.",
                        "No Agent x Document Network", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (getSelectedDocumentWordGraph() == null) {
                JOptionPane.showMessageDialog(this,
                        "<html>Please select a Document x Word network,<br>" +
                        "or un-select the Document nodeset.",
                        "No Document x Word Network", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * SELECT_ITEM is compared by identity and means no choice, which is returned as null. Any
     * other item is cast to the expected type. The agent and authorship getters below follow the
     * same rule.
     */
    public Nodeset getSelectedDocumentNodeset() {
        Object item = documentNodesetSelector.getSelectedItem();
        return (item == SELECT_ITEM) ? null : (Nodeset) item;
    }

    public Nodeset getSelectedAgentNodeset() {
        Object item = agentNodesetSelector.getSelectedItem();
        return (item == SELECT_ITEM) ? null : (Nodeset) item;
    }

    /**
     * Derived from the currently selected Agent x Concept graphs, as the target nodesets
     * TopicGroupController reports for them. The seed page calls this each time it is shown, so
     * changing the graph selection changes the seed table's rows.
     */
    public List<Nodeset> getSelectedConceptNodesets() {
        return TopicGroupController.getTargetNodesets(getSelectedAgentConceptGraphsList());
    }

    public List<Graph> getSelectedAgentConceptGraphsList() {
        return agentConceptGraphSelector.getSelectedGraphs();
    }

    public Graph getSelectedAuthorshipGraph() {
        Object item = authorshipGraphSelector.getSelectedItem();
        return (item == SELECT_ITEM) ? null : (Graph) item;
    }

    public List<Pair<String, Boolean>> getSelectedAgentInteractionGraphs() {
        return agentInteractionGraphSelector.getSelectedItemsAsPairs();
    }

    /**
     * Unlike the authorship getter, this returns the graph's id rather than the Graph.
     */
    public String getSelectedDocumentWordGraph() {
        Object item = documentWordGraphSelector.getSelectedItem();
        return (item == SELECT_ITEM) ? null : ((Graph) item).getId();
    }

    /**
     * Declaration order doubles as tab index. addTab is called in this order, and nodesetChanged
     * uses ordinal() to select and enable tabs, so reordering the constants without reordering the
     * addTab calls would target the wrong tab.
     */
    protected enum MainTab {
        AGENT_CONCEPT("Agent Concept Usage", "<html>Select the networks that map agents to the concepts they used."),
        AGENT_INTERACTION("Agent Interaction", "<html>Select the networks that describe how agents interact."),
        DOCUMENTS("Document Networks", "<html>Select the networks that relate documents to authors and content words.");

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
}
