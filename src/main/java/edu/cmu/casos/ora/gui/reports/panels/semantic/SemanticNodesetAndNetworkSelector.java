/*
 * Builds the Swing form in which the semantic report picks its concept, document and author
 * nodesets, the three networks that link concepts to those nodesets, and how concept frequency is
 * counted. Callers must run initialize() first to build the controls, then initialize(Collection,
 * Collection) to load candidate nodesets and graphs, then read the choices through the getters or
 * getSemanticParameters(). Picking a nodeset fires nodesetListener, which refills the network
 * combo boxes with graphs joining the chosen pair in either direction. Picking a concept x
 * document graph fires graphListener, which switches the two frequency radio buttons. reset()
 * empties the stored lists and combo boxes between uses.
 */
package edu.cmu.casos.ora.gui.reports.panels.semantic;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.gui.util.WindowUtils.VerticalFormPanel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * This panel is used by the semantic report to setup the data it uses inside the GenerateReportsDialog.
 */
public class SemanticNodesetAndNetworkSelector extends JPanel {
    /**
     * Placeholder put first in every nodeset list and every non-empty graph list; it is recognised
     * by reference (==), so it must be this same instance that goes into the combo boxes.
     */
    private static String SELECT_ITEM = "<Select...>";
    /**
     * Candidate nodesets and graphs from the last initialize(Collection, Collection) call; the
     * lists are refilled in place, never replaced.
     */
    private final List<Nodeset> nodesetTypes = new ArrayList<Nodeset>();
    private final List<Graph> graphTypes = new ArrayList<Graph>();
    /**
     * The three nodeset pickers share nodesetListener, and the three graph pickers share
     * graphListener; the field names tell the two listeners which control fired.
     */
    private JComboBox<Object> conceptSelector;
    private JComboBox<Object> documentSelector;
    private JComboBox<Object> authorSelector;
    private ItemListener nodesetListener;
    private ItemListener graphListener;
    private JRadioButton conceptFrequencyAttributeCheckbox;
    private JComboBox<String> conceptFrequencyCombobox;
    private JRadioButton conceptFrequencyNetworkCheckbox;
    private JComboBox<Object> conceptDocumentSelector;
    private JComboBox<Object> conceptAuthorSelector;
    private JComboBox<Object> conceptConceptSharedDocumentSelector;


    /**
     * Builds only the layout; no control exists until initialize() runs, so every other method
     * needs that call first.
     */
    public SemanticNodesetAndNetworkSelector() {
        super(new BorderLayout(10, 10));
    }

    public void initialize() {
        // Swing sends both a DESELECTED and a SELECTED event on each change, and both trigger the
        // same handler, which reads the current selection rather than the event state.
        nodesetListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                Object item = e.getSource();

                if (item == conceptSelector)
                    conceptSelected();
                else if (item == documentSelector)
                    documentSelected();
                else if (item == authorSelector)
                    authorSelected();
            }
        };

        // Only conceptDocumentSelector changes anything here, even though all three graph pickers
        // register this listener.
        graphListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getSource() == conceptDocumentSelector) {
                    // With a concept x document graph chosen, counting by node degree becomes
                    // possible and is preferred; without one, the network option is disabled and
                    // the attribute option is reselected.
                    boolean selected = isSelected(conceptDocumentSelector);

                    conceptFrequencyNetworkCheckbox.setEnabled(selected);
                    conceptFrequencyNetworkCheckbox.setSelected(selected);
                    conceptFrequencyAttributeCheckbox.setSelected(!selected);
                }
            }
        };

        conceptSelector = new JComboBox<Object>();
        conceptSelector.addItemListener(nodesetListener);
        documentSelector = new JComboBox<Object>();
        documentSelector.addItemListener(nodesetListener);
        authorSelector = new JComboBox<Object>();
        authorSelector.addItemListener(nodesetListener);
        conceptFrequencyAttributeCheckbox = new JRadioButton("By attribute value:", true);
        conceptFrequencyCombobox = new JComboBox<String>();
        conceptFrequencyNetworkCheckbox = new JRadioButton("By node degree in the document usage network", false);

        conceptDocumentSelector = new JComboBox<Object>();
        conceptDocumentSelector.addItemListener(graphListener);
        conceptAuthorSelector = new JComboBox<Object>();
        conceptAuthorSelector.addItemListener(graphListener);
        conceptConceptSharedDocumentSelector = new JComboBox<Object>();
        conceptConceptSharedDocumentSelector.addItemListener(graphListener);

        conceptDocumentSelector.setToolTipText("<html>Specify a Concept x Document network.<br>" +
                "Links give the number of times a concept occurs in each document.");
        conceptAuthorSelector.setToolTipText("<html>Specify a Concept x Author network.<br>" +
                "Links give the number of times an author uses a concept.");
        conceptConceptSharedDocumentSelector.setToolTipText("<html>Specify a Concept x Concept - shared document network.<br>" +
                "Links give which concepts co-occur in documents.");

        VerticalFormPanel nodesets = new VerticalFormPanel(5, 5, TableLayout.PREFERRED, TableLayout.FILL);
        nodesets.addRow("Concepts:", conceptSelector);
        nodesets.addRow("Documents:", documentSelector);
        nodesets.addRow("Authors:", authorSelector);
        VerticalBoxPanel top = new VerticalBoxPanel();
        top.alignLeft("Select the nodesets to use in the analysis:");
        top.strut(10);
        top.alignLeft(nodesets);
        add(top, BorderLayout.NORTH);


        VerticalBoxPanel x = new VerticalBoxPanel();
        x.alignLeft("Semantic network - shared documents:");
        x.strut(3);
        x.alignLeft(conceptConceptSharedDocumentSelector);
        x.strut(8);
        x.alignLeft("Usage network for documents:");
        x.strut(3);
        x.alignLeft(conceptDocumentSelector);
        x.strut(8);
        x.alignLeft("Usage network for authors:");
        x.strut(3);
        x.alignLeft(conceptAuthorSelector);

        JScrollPane scrollPane = new JScrollPane(x);
        scrollPane.setBorder(null);
        WindowUtils.setOpaqueRecursive(scrollPane, false);
        add(scrollPane, BorderLayout.CENTER);

        VerticalBoxPanel y = new VerticalBoxPanel();
        y.alignLeft("<html>Determine the number of times each concept occurs in a document:");
        y.strut(5);
        y.alignLeft(10, conceptFrequencyAttributeCheckbox, conceptFrequencyCombobox);
        y.strut(3);
        y.alignLeft(10, conceptFrequencyNetworkCheckbox);

        // Couples the attribute radio button with the attribute combo box, and groups the two
        // radio buttons so that selecting one clears the other.
        ButtonTriggerEnable.Create(conceptFrequencyAttributeCheckbox, conceptFrequencyCombobox);
        WindowUtils.createButtonGroup(conceptFrequencyAttributeCheckbox, conceptFrequencyNetworkCheckbox);
        add(y, BorderLayout.SOUTH);
    }

    /**
     * Must follow initialize(), because it fills combo boxes that method creates.
     */
    public void initialize(Collection<Nodeset> nodesetTypes, Collection<Graph> graphTypes) {
        this.nodesetTypes.clear();
        this.nodesetTypes.addAll(nodesetTypes);

        this.graphTypes.clear();
        this.graphTypes.addAll(graphTypes);

        //special case -- disable conceptFrequencyNetworkCheckbox
        List<Object> params = new ArrayList<Object>();
        // The same list, with the placeholder first, feeds all three nodeset pickers, so each
        // starts at "<Select...>" and no graph picker has anything to offer yet.
        params.add(SELECT_ITEM);
        params.addAll(this.nodesetTypes);
        ComboBoxUtils.populate(conceptSelector, params);
        ComboBoxUtils.populate(documentSelector, params);
        ComboBoxUtils.populate(authorSelector, params);
        conceptDocumentSelector.removeAllItems();
        conceptConceptSharedDocumentSelector.removeAllItems();
        conceptAuthorSelector.removeAllItems();
        conceptFrequencyNetworkCheckbox.setEnabled(false);

        selectDefaultItems();
    }

    /**
     * Shows an error dialog and returns false at the first failed check. A missing document or
     * author nodeset passes, since only the concept nodeset is required.
     */
    public boolean validateControlState() {
        if (!isSelected(conceptSelector)) {
            JOptionPane.showMessageDialog(this, "Please select a Concept nodeset.", "No Concept Nodeset", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Both helpers also require the button to be enabled. For example, a concept nodeset with
        // no numeric attribute and no concept x document graph leaves both buttons disabled, so
        // this check fails.
        if (!isConceptFrequencyByAttribute() && !isConceptFrequencyByNetwork()) {
            JOptionPane.showMessageDialog(this, "Please select how to determine attribute frequency.", "No Attribute Frequency", JOptionPane.ERROR_MESSAGE);
            return false;
        }


        return true;
    }

    public Nodeset getConcepts() {
        return getSelectedNodeset(conceptSelector);
    }

    public Nodeset getDocuments() {
        return getSelectedNodeset(documentSelector);
    }

    public Nodeset getAuthors() {
        return getSelectedNodeset(authorSelector);
    }

    public boolean isConceptFrequencyByAttribute() {
        return conceptFrequencyAttributeCheckbox.isEnabled() && conceptFrequencyAttributeCheckbox.isSelected();
    }

    public boolean isConceptFrequencyByNetwork() {
        return conceptFrequencyNetworkCheckbox.isEnabled() && conceptFrequencyNetworkCheckbox.isSelected();
    }

    public String getConceptFrequencyAttributeId() {
        // Returns the text of the attribute id chosen in the combo box that conceptSelected()
        // fills with the numeric property ids.
        return conceptFrequencyCombobox.getSelectedItem().toString();
    }

    public Graph getSemanticSharedDocument() {
        return getSelectedGraph(conceptConceptSharedDocumentSelector);
    }

    public Graph getConceptByDocument() {
        return getSelectedGraph(conceptDocumentSelector);
    }

    public Graph getConceptByAuthor() {
        return getSelectedGraph(conceptAuthorSelector);
    }

    /**
     * Wraps each chosen nodeset and graph in an info object, leaving null where only the
     * placeholder is chosen. The attribute id is filled only when frequency is not taken from the
     * concept x document graph.
     */
    public DefaultReportStyle.SemanticParameters getSemanticParameters() {
        DefaultReportStyle.SemanticParameters semanticParameters = new DefaultReportStyle.SemanticParameters();

        semanticParameters.conceptNodeset = (getConcepts() == null) ? null : new NodesetInfo(getConcepts());
        semanticParameters.documentNodeset = (getDocuments() == null) ? null : new NodesetInfo(getDocuments());
        semanticParameters.authorNodeset = (getAuthors() == null) ? null : new NodesetInfo(getAuthors());
        semanticParameters.semanticSharedDocumentGraph = (getSemanticSharedDocument() == null) ? null : new GraphInfo(getSemanticSharedDocument());
        semanticParameters.conceptByDocumentGraph = (getConceptByDocument() == null) ? null : new GraphInfo(getConceptByDocument());
        semanticParameters.conceptByAuthorGraph = (getConceptByAuthor() == null) ? null : new GraphInfo(getConceptByAuthor());
        semanticParameters.isComputeConceptFrequencyFromConceptByDocumentGraph = isConceptFrequencyByNetwork();
        semanticParameters.conceptFrequencyAttributeId = (semanticParameters.isComputeConceptFrequencyFromConceptByDocumentGraph) ? null : getConceptFrequencyAttributeId();

        return semanticParameters;
    }

    private Nodeset getSelectedNodeset(JComboBox<Object> nodesets) {
        Object obj = nodesets.getSelectedItem();
        // An empty combo box returns null here, and casting null also yields null, so "nothing
        // chosen" and "placeholder chosen" both come back as null.
        return (obj == SELECT_ITEM) ? null : (Nodeset) obj;
    }

    private Graph getSelectedGraph(JComboBox<Object> graphs) {
        Object obj = graphs.getSelectedItem();
        return (obj == SELECT_ITEM) ? null : (Graph) obj;
    }

    /**
     * The output is filled only when both pickers hold a real, enabled choice; otherwise it
     * receives an empty list. The placeholder is put at the front only when at least one graph
     * matches, so an empty result stays empty.
     */
    private void populateGraphComboBoxIfNodesetsSelected(JComboBox<Object> nodesets1, JComboBox<Object> nodesets2, JComboBox<Object> output) {
        List<Object> list = new ArrayList<Object>();

        //put together the list of graphs
        if (isSelected(nodesets1) && isSelected(nodesets2)) {
            list.addAll(getGraphsWithMatchingNodesetsIncludingTranspose((Nodeset) nodesets1.getSelectedItem(), (Nodeset) nodesets2.getSelectedItem()));
            if (!list.isEmpty()) list.add(0, SELECT_ITEM);
        }

        //populate the output combobox
        ComboBoxUtils.populateAndEnable(output, list);
        // Size 2 means the placeholder plus exactly one graph, so that graph is picked
        // automatically; for a concept x document picker this fires graphListener and turns on the
        // network frequency option.
        if (list.size() == 2) {
            output.setSelectedIndex(1);
        }
    }

    private boolean isSelected(JComboBox<Object> nodesets) {
        Object obj = nodesets.getSelectedItem();
        // A disabled combo box counts as unselected even if it still shows a real nodeset.
        return (nodesets.isEnabled() && obj != null && obj != SELECT_ITEM);
    }

    /**
     * Nodesets are compared by reference, and graphs keep their order from graphTypes. Each graph
     * is tested once, so a graph from a nodeset to itself (source == target) is added only once
     * even though both directions match.
     */
    private List<Graph> getGraphsWithMatchingNodesetsIncludingTranspose(Nodeset source, Nodeset target) {
        List<Graph> graphs = new ArrayList<Graph>();
        for (Graph g : graphTypes) {
            if ((g.getSourceNodeset() == source && g.getTargetNodeset() == target) ||
                    (g.getSourceNodeset() == target && g.getTargetNodeset() == source)) {
                graphs.add(g);
            }
        }
        return graphs;
    }

    @SuppressWarnings("unchecked")
    private void conceptSelected() {
        // Passing conceptSelector twice asks for graphs running from the concept nodeset to
        // itself, that is, concept x concept networks.
        populateGraphComboBoxIfNodesetsSelected(conceptSelector, conceptSelector, conceptConceptSharedDocumentSelector);
        populateGraphComboBoxIfNodesetsSelected(conceptSelector, documentSelector, conceptDocumentSelector);
        populateGraphComboBoxIfNodesetsSelected(conceptSelector, authorSelector, conceptAuthorSelector);

        Nodeset concepts = getConcepts();
        List<String> numericProperties = new ArrayList<String>();

        if (concepts != null) {
            // The double cast goes through a raw Collection to view the property identities as
            // IPropertyIdentity, which is why the method suppresses unchecked warnings.
            for (IPropertyIdentity pi : (Collection<IPropertyIdentity>) (Collection) concepts.getPropertyIdentities()) {
                if (pi.getType().isNumerical()) {
                    numericProperties.add(pi.getId());
                }
            }
        }

        // With no numeric attribute the attribute option is disabled and the network option is
        // selected, though the network option may itself be disabled until a concept x document
        // graph exists.
        boolean hasNumericProperties = (numericProperties.size() > 0);
        conceptFrequencyAttributeCheckbox.setEnabled(hasNumericProperties);
        if (hasNumericProperties) {
            conceptFrequencyAttributeCheckbox.setSelected(true);
        } else {
            conceptFrequencyNetworkCheckbox.setSelected(true);
        }

        // The property ids are the attribute choices returned by getConceptFrequencyAttributeId().
        ComboBoxUtils.populate(conceptFrequencyCombobox, numericProperties);
    }

    private void documentSelected() {
        populateGraphComboBoxIfNodesetsSelected(conceptSelector, documentSelector, conceptDocumentSelector);

        //the network option is only available when a concept x document graph can be chosen
        conceptFrequencyNetworkCheckbox.setEnabled(conceptDocumentSelector.isEnabled());
    }

    private void authorSelected() {
        // The argument order is the reverse of conceptSelected(), but the matching accepts either
        // direction, so both find the same graphs.
        populateGraphComboBoxIfNodesetsSelected(authorSelector, conceptSelector, conceptAuthorSelector);
    }

    private void selectDefaultItems() {
    }

    /**
     * The frequency radio buttons and attribute combo box are left untouched here;
     * initialize(Collection, Collection) and the next concept choice set them again.
     */
    public void reset() {
        nodesetTypes.clear();
        graphTypes.clear();

        ComboBoxUtils.reset(conceptSelector);
        ComboBoxUtils.reset(documentSelector);
        ComboBoxUtils.reset(authorSelector);
        ComboBoxUtils.reset(conceptConceptSharedDocumentSelector);
        ComboBoxUtils.reset(conceptAuthorSelector);
        ComboBoxUtils.reset(conceptDocumentSelector);
    }

    /**
     * Function for testing semantic control panel layout.
     */
    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame("Semantic Control Test");
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        WindowUtils.setNativeLookAndFeel();

        //create the control
        SemanticNodesetAndNetworkSelector panel = new SemanticNodesetAndNetworkSelector();
        // The no-argument initialize() must come first, because the data-loading overload fills
        // the controls it creates.
        panel.initialize();

        MetaMatrix mm = DynetmlImporter.readFileAsMetaMatrix("d:/summer institute 2017/data/2016-02.xml");
        panel.initialize(mm.getNodesets(), mm.getGraphs());

        JComponent comp = WindowUtils.createBorderPanel(panel, null, null);

        frame.add(comp, BorderLayout.CENTER);

        // This second call replaces EXIT_ON_CLOSE, so closing the frame disposes it rather than
        // exiting.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.setSize(400, 400);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
