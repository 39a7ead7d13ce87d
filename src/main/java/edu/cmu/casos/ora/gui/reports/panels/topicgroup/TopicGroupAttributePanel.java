/*
 * Builds a tabbed panel where the user maps numeric document and agent node attributes onto fixed
 * attribute categories, and hands those choices back as string maps and lists. The constructor
 * lays out the tabs once through the no-argument initialize(). initialize(Nodeset, Nodeset) must
 * then be called to fill the selectors with attribute identities taken from the given nodesets.
 * The getters read the selectors' current state each time they are called. The private helpers
 * return an empty list when a nodeset is null.
 */
package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class TopicGroupAttributePanel extends JPanel {
    final TopicGroupReportPanel reportPanel;

    /**
     * Offers document attributes of type CATEGORY_NUMBER and NUMBER; its selected names are
     * returned as strings by getDocumentReferenceIndicatorProperties().
     */
    private CheckboxItemSelector<IPropertyIdentity> documentReferenceIndicatorPropertySelector = new CheckboxItemSelector<IPropertyIdentity>();
    /**
     * Pairs each DocumentCuesAttributes value with one of the documents' NUMBER attributes.
     */
    private MappedAttributeTable documentCuesIndicatorPropertySelector = new MappedAttributeTable();
    /**
     * Pairs each AgentAttributes value with one of the agents' CATEGORY_NUMBER or NUMBER
     * attributes.
     */
    private MappedAttributeTable agentLikelihoodPropertySelector = new MappedAttributeTable();

    /**
     * The center panel contains tabs for document and agent attribute selection
     */
    private JTabbedPane tabbedPane = new JTabbedPane();

    public TopicGroupAttributePanel(TopicGroupReportPanel topicGroupReportPanel) {
        // 5-pixel gaps; the tabbed pane fills the CENTER region.
        super(new BorderLayout(5, 5));
        this.reportPanel = topicGroupReportPanel;
        initialize();
    }

    public void initialize() {
        // Gives both tabs 5 pixels of empty padding on every side.
        Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);

        WindowUtils.VerticalBoxPanel docCuesTab = new WindowUtils.VerticalBoxPanel();
        docCuesTab.setBorder(border);
        // The "<html>" prefix makes Swing render the label as HTML, so the long text wraps instead
        // of widening the panel.
        docCuesTab.alignLeft("<html>Select numeric document attributes that indicate the number of times a certain category of concept occurs in a document.");
        docCuesTab.strut(5);
        docCuesTab.alignLeft(documentCuesIndicatorPropertySelector);
        tabbedPane.addTab("Document CUES", docCuesTab);

        WindowUtils.VerticalBoxPanel agentAttrTab = new WindowUtils.VerticalBoxPanel();
        agentAttrTab.setBorder(border);
        agentAttrTab.alignLeft("<html>Select agent attributes that indicate the likelihood (binary is a special case) an agent is Bot, News Agency, Gov't official, etc.");
        agentAttrTab.strut(5);
        agentAttrTab.alignLeft(agentLikelihoodPropertySelector);

        tabbedPane.addTab("Agent attributes", agentAttrTab);


        documentReferenceIndicatorPropertySelector.setButtonPanelLocation(ItemSelector.ButtonPanelLocation.RIGHT);


        this.add(tabbedPane, BorderLayout.CENTER);

    }

    public List<String> getDocumentReferenceIndicatorProperties() {
        return documentReferenceIndicatorPropertySelector.getSelectedItemsAsStringList();
    }

    public Map<String, String> getDocumentCuesProperties() {
        return documentCuesIndicatorPropertySelector.getMapping();
    }

    public Map<String, String> getAgentProperties() {
        return agentLikelihoodPropertySelector.getMapping();
    }

    /**
     * Loads the candidates into the selectors; the document nodeset feeds two selectors and the
     * agent nodeset feeds one.
     */
    public void initialize(Nodeset agentsNodeset, Nodeset documentsNodeset) {
        documentReferenceIndicatorPropertySelector.initialize(getDocumentReferenceIndicatorProperties(documentsNodeset), false);
        documentCuesIndicatorPropertySelector.initialize(DocumentCuesAttributes.values(), getDocumentCuesProperties(documentsNodeset));
        agentLikelihoodPropertySelector.initialize(AgentAttributes.values(), getAgentLikelihoodProperties(agentsNodeset));
    }

    private List<IPropertyIdentity> getDocumentReferenceIndicatorProperties(Nodeset documentsNodeset) {
        List<IPropertyIdentity> properties = new ArrayList<IPropertyIdentity>();
        if(documentsNodeset!=null) {
            // CATEGORY_NUMBER identities are added before NUMBER ones, which fixes the list order;
            // duplicates are not removed.
            properties.addAll(documentsNodeset.getNodePropertyIdentities(IPropertyIdentity.Type.CATEGORY_NUMBER));
            properties.addAll(documentsNodeset.getNodePropertyIdentities(IPropertyIdentity.Type.NUMBER));
        }
        return properties;

    }


    private List<IPropertyIdentity> getDocumentCuesProperties(Nodeset documentsNodeset) {
        List<IPropertyIdentity> properties = new ArrayList<IPropertyIdentity>();
        if(documentsNodeset!=null) {
            // Only NUMBER attributes are offered, because cues are counts of concept occurrences.
            properties.addAll(documentsNodeset.getNodePropertyIdentities(IPropertyIdentity.Type.NUMBER));
        }
        return properties;

    }


    private List<IPropertyIdentity> getAgentLikelihoodProperties(Nodeset agentsNodeset) {
        List<IPropertyIdentity> properties = new ArrayList<IPropertyIdentity>();
        if(agentsNodeset!=null) {
            properties.addAll(agentsNodeset.getNodePropertyIdentities(IPropertyIdentity.Type.CATEGORY_NUMBER));
            properties.addAll(agentsNodeset.getNodePropertyIdentities(IPropertyIdentity.Type.NUMBER));
        }
        return properties;
    }
}
