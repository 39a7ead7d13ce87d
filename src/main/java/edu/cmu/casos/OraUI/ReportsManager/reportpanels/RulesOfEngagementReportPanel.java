package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Panel in ROE report wizard.
 */
public class RulesOfEngagementReportPanel extends RankedEntitiesReportPanel implements ActionListener {
    /**
     * The first button starts selected, so getAnalysisType returns SPECIFIC until the user picks
     * another option.
     */
    private final JRadioButton specificButton = new JRadioButton(AnalysisType.SPECIFIC.toString(), true);
    private final JRadioButton searchButton = new JRadioButton(AnalysisType.SEARCH.toString());
    private final JRadioButton compareButton = new JRadioButton(AnalysisType.COMPARE.toString());
    /**
     * The html prefix lets the Swing label wrap the title text; the other buttons show their
     * titles as plain text.
     */
    private final JRadioButton missionAnalysisButton = new JRadioButton("<html>" + AnalysisType.MISSION_ANALYSIS.toString());

    private final ArticleComboBox specificArticleSelector = new ArticleComboBox();
    private final SearchTextField searchTextField = new SearchTextField();
    private final MissionAnalysisPanel missionAnalysisPanel = new MissionAnalysisPanel();

    /**
     * Create a RulesOfEngagementReportPanel
     * @param wizardFrame
     */
    public RulesOfEngagementReportPanel(final OldWizardMainPanel wizardFrame, final GenerateReportsDialog dialog) {
        super(wizardFrame, dialog);
        initUI();
    }

    /**
     * Initialize for display
     */
    @Override
    public void initUI() {
        super.initUI();

        final ButtonGroup group = new ButtonGroup();
        group.add(specificButton);
        group.add(searchButton);
        group.add(compareButton);
        group.add(missionAnalysisButton);

        final JPanel typePanel = new JPanel();
        typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.Y_AXIS));
        typePanel.setBorder(new TitledBorder("Select a type of analysis"));

        typePanel.add(WindowUtils.alignLeft(specificButton));
        // Indented by 25 pixels to sit under its radio button.
        typePanel.add(WindowUtils.indentLeft(specificArticleSelector, 25));

        // The selector is enabled only while its radio button is selected, so only the active
        // option's input can be edited.
        final ButtonTriggerEnable pingSpecific = new ButtonTriggerEnable(specificButton);
        pingSpecific.addReceiver(specificArticleSelector);

        typePanel.add(Box.createVerticalStrut(5));

        typePanel.add(WindowUtils.alignLeft(searchButton));
        typePanel.add(WindowUtils.indentLeft(searchTextField, 25));

        final ButtonTriggerEnable pingSearch = new ButtonTriggerEnable(searchButton);
        pingSearch.addReceiver(searchTextField);

        typePanel.add(Box.createVerticalStrut(5));

        typePanel.add(WindowUtils.alignLeft(compareButton));

        typePanel.add(WindowUtils.alignLeft(missionAnalysisButton));
        typePanel.add(WindowUtils.indentLeft(missionAnalysisPanel, 25));

        final ButtonTriggerEnable pingMission = new ButtonTriggerEnable(missionAnalysisButton);
        pingMission.addReceiver(missionAnalysisPanel);

        final JPanel boxPanel = new JPanel(new BorderLayout());
        boxPanel.add(WindowUtils.alignLeft(typePanel), BorderLayout.NORTH);

        // The type panel sits at the top of a BorderLayout NORTH slot so it keeps its preferred
        // height instead of stretching.
        getContentPanel().add(WindowUtils.alignLeft(boxPanel), BorderLayout.CENTER);
    }

    /**
     * Toggle visibility of the mission analysis option.
     * This input requires that we have at least 3 networks.
     * @param isVisible
     */
    private void setVisibleMissionAnalysis(final boolean isVisible) {
        missionAnalysisButton.setVisible(isVisible);
        missionAnalysisPanel.setVisible(isVisible);
    }

    /**
     * Update panel state based on networks.
     *
     * If we have more than two networks, then we can do Mission Analysis.
     */
    @Override
    public void updatePanel() {
        super.updatePanel();

        specificArticleSelector.initialize(getFirstMetaMatrix());

        final IMetaMatrixSeries series = getMetaMatrixSeries();
        // Mission analysis needs three distinct inputs, so it is shown only for three or more
        // networks, e.g. visible for 3, hidden for 2.
        setVisibleMissionAnalysis(series.size() > 2);
        missionAnalysisPanel.initialize(series);
    }

    /**
     * Types of analysis supported by ROE.
     */
    public enum AnalysisType {
        SPECIFIC("Analyze a specific article", "analyzeSpecificArticle"),
        SEARCH("Search for matching articles by term", "searchArticles"),
        COMPARE("Compare all articles", "compareArticles"),
        MISSION_ANALYSIS("Mission analysis", "missionAnalysis");

        String title;
        String tagName;

        AnalysisType(final String title, final String tagName) {
            this.title = title;
            this.tagName = tagName;
        }

        @Override
        public String toString() { return title; }

        public String getTagName() { return tagName; }
    }

    /**
     * Get currently selected ROE analysis type from the radio buttons.
     * @return
     */
    public AnalysisType getAnalysisType() {
        if (specificButton.isSelected())
            return AnalysisType.SPECIFIC;
        if (searchButton.isSelected())
            return AnalysisType.SEARCH;
        if (compareButton.isSelected())
            return AnalysisType.COMPARE;
        if (missionAnalysisButton.isSelected())
            return AnalysisType.MISSION_ANALYSIS;

        // Unreachable in practice because the button group starts with one selection and a group
        // never returns to none by user clicks.
        return null;
    }

    /**
     * Combobox for selecting a specific article (Text node) to analyze.
     */
    static class ArticleComboBox extends JComboBox {
        private final static AlphanumComparator ALPHANUM_COMPARATOR = new AlphanumComparator();

        /**
         * Initialize combobox from MetaMatrix
         * @param matrix
         */
        void initialize(final MetaMatrix matrix) {
            // Cleared first so repeated initialization never duplicates items; a null matrix or
            // missing "Text" nodeset leaves the box empty.
            this.removeAllItems();

            if (matrix != null) {
                final Nodeset nodeset = matrix.getNodeset("Text");
                if (nodeset != null) {
                    // Sorted on a copy so the nodeset's own order is untouched.
                    final List<OrgNode> list = new ArrayList(nodeset.getNodeList());

                    Collections.sort(list, new Comparator<OrgNode>() {
                        public int compare(final OrgNode a, final OrgNode b) {
                            // Alphanumeric order places "a2" before "a10", unlike plain string
                            // order.
                            return ALPHANUM_COMPARATOR.compare(a.getId(), b.getId());
                        }
                    });

                    for (final OrgNode node : list)
                        addItem(node);
                }
            }
        }

        /**
         * Get currently selected article from the combobox.
         * @return
         */
        OrgNode getSelectedArticle() {
            // Returns null when the box is empty.
            return (OrgNode)getSelectedItem();
        }
    } // ArticleComboBox

    /**
     * Only accept one specific entity as a parameter for ROE.
     * @return
     */
    public OrgNode getSpecificArticle() {
        return specificArticleSelector.getSelectedArticle();
    }

    /**
     * Text entry widget for specifying search terms for ROE.
     */
    class SearchTextField extends JTextField {
        /**
         * Get the list of search terms.
         * @return
         */
        public List<String> getSearchItems() {
            final String text = getText();
            final String delimiter = getDelimiter(text);
            // The delimiter is used as a regex; "," and " " have no special meaning there.
            final String tokens[] = text.split(delimiter);

            final List<String> terms = new ArrayList();
            for (final String token : tokens)
                terms.add(token.trim());

            return terms;
        }

        /**
         * Choose the delimiter for splitting the search text: comma, tab or semicolon,
         * checked in that order, if the text contains one; otherwise space.
         *
         * @param text
         * @return
         */
        private String getDelimiter(final String text) {
            if (text.indexOf(',') >= 0)
                return ",";
            if (text.indexOf('\t') >= 0)
                return "\t";
            if (text.indexOf(';') >= 0)
                return ";";
            // Several spaces in a row produce empty terms, e.g. "a  b" gives "a", "", "b".
            return " ";
        }
    } // SearchTextField

    /**
     * Three inputs need to be chosen by the user for mission analysis: the historical body of law,
     * the mission rules of engagement and current applicable laws of the sea.
     */
    class MissionAnalysisPanel extends AbstractFormPanel {
        JComboBox historical = new JComboBox();
        JComboBox mission = new JComboBox();
        JComboBox current = new JComboBox();

        MissionAnalysisPanel() {
            setBorder(BorderFactory.createTitledBorder(""));
            addLabel(this, "Analyze the differences between an historic body of law, mission " +
                    "rules of engagement, and current applicable laws of the sea.");
            addLabeledComponent(this, "Historical:", historical);
            addLabeledComponent(this, "Mission:", mission);
            addLabeledComponent(this, "Current:", current);
        }

        /**
         * Initialize these mission analysis combobox inputs from the list of networks available in
         * the series.
         * @param series
         */
        void initialize(final IMetaMatrixSeries series) {
            populate(historical, series);
            populate(mission, series);
            populate(current, series);
        }

        /**
         * Get the network currently selected in the historical slot for mission analysis.
         * @return
         */
        MetaMatrix getHistorical() {
            return (MetaMatrix)historical.getSelectedItem();
        }

        /**
         * Get the network currently selected in the mission slot for mission analysis.
         * @return
         */
        MetaMatrix getMission() {
            return (MetaMatrix)mission.getSelectedItem();
        }

        /**
         * Get the network currently selected in the current slot for mission analysis.
         * @return
         */
        MetaMatrix getCurrent() {
            return (MetaMatrix)current.getSelectedItem();
        }

        /**
         * Make sure combobox is initialized with list of MetaMatrix input data objects.
         * @param combo
         * @param series
         */
        private void populate(final JComboBox combo, final IMetaMatrixSeries series) {
            combo.removeAllItems();
            // All three combo boxes list every network of the series, so the same network can be
            // picked in more than one slot.
            for (final MetaMatrix matrix : series)
                combo.addItem(matrix);
        }
    }

    /**
     * These throw NullPointerException when the matching combo box has no selection, e.g. when the
     * series is empty.
     */
    public String getHistoricalNetworkId() { return missionAnalysisPanel.getHistorical().getId(); }
    public String getCurrentNetworkId() { return missionAnalysisPanel.getCurrent().getId(); }
    public String getMissionNetworkId() { return missionAnalysisPanel.getMission().getId(); }

    public List<DefaultReportStyle.ParameterNode> getSearchTerms() {
        final List<DefaultReportStyle.ParameterNode> nodes = new ArrayList<DefaultReportStyle.ParameterNode>();

        final List<String> terms = searchTextField.getSearchItems();
        for (final String term : terms)
            nodes.add(new DefaultReportStyle.ParameterNode("Subject", term));

        return nodes;
    }
}
