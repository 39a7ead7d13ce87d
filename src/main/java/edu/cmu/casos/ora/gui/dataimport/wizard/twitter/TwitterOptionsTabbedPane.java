/*
 * Groups the Twitter import options into tabs and copies them into an importer. initializeControls
 * builds every option panel once and stores it in tabComponentMap under its TabInfo. createTabs
 * only changes which panels are shown, so their settings survive a format change.
 * initializeUponFormatSelection must come before initializeUponFileSelection, whose JSON step
 * depends on the tab set it chose. setOptions then reads the public controls of the general,
 * derived network and JSON attribute panels, and setOutputErrorList and showOutputLogTab present
 * errors after an import.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.dataimport.twitter.AbstractGraphImporterTwitter;
import edu.cmu.casos.dataimport.twitter.FilterOptions;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTextDelimited;
import edu.cmu.casos.dataimport.twitter.TwitterCustomAttribute;
import edu.cmu.casos.dataimport.twitter.TwitterFormat;
import edu.cmu.casos.dataimport.twitter.TwitterNetworkDerived;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.twitter.delimited.TextDelimitedScriptPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class TwitterOptionsTabbedPane extends JComponent {
    private final OraController oraController;
    private TextDelimitedScriptPanel textDelimitedPanel;
    private GeneralOptionsPanel generalOptionsPanel;
    private DerivedNetworksPanel derivedNetworksPanel;
    private JsonAttributePanel jsonAttributePanel;
    private OutputLogPanel outputLogPanel;
    private JTabbedPane tabbedPane;
    /**
     * Holds every panel, shown or not; getTabIndex and createTabs find components here.
     */
    private Map<TabInfo,JComponent> tabComponentMap = new HashMap<>();

    public TwitterOptionsTabbedPane(OraController oraController) {
        tabbedPane = new JTabbedPane();
        this.oraController = oraController;
        // Builds all panels and shows the JSON tab set by default.
        initializeControls();
    }

    public void setOutputErrorList(List<AbstractGraphImporterTwitter.ParsingError> errorList) {
        // A null list leaves the log empty.
        if (errorList == null) {
            outputLogPanel.load(new ArrayList<>());
        }
        outputLogPanel.load(errorList);
    }

    /**
     * Selects whichever tab createTabs put first.
     */
    public void showFirstTab() {
        tabbedPane.setSelectedIndex(0);
    }

    public void showOutputLogTab() {
        // ERROR_LIST is in both tab sets that createTabs is given, so the log panel is always a
        // tab here.
        tabbedPane.setSelectedComponent(outputLogPanel);
    }

    private void initializeControls() {
        tabbedPane = new JTabbedPane();
        // One empty five-pixel border is shared by the option panels.
        Border border2 = BorderFactory.createEmptyBorder(5,5,5,5);
        generalOptionsPanel = new GeneralOptionsPanel(oraController);
        generalOptionsPanel.initialize();
        generalOptionsPanel.setBorder(border2);
        // Non-opaque panels let the tab background show through.
        WindowUtils.setOpaqueRecursive(generalOptionsPanel, false);
        tabComponentMap.put(TabInfo.GENERAL_OPTIONS, generalOptionsPanel);

        derivedNetworksPanel = new DerivedNetworksPanel();
        derivedNetworksPanel.setBorder(border2);
        WindowUtils.setOpaqueRecursive(derivedNetworksPanel, false);
        tabComponentMap.put(TabInfo.DERIVED_NETWORKS, derivedNetworksPanel);

        jsonAttributePanel = new JsonAttributePanel();
        jsonAttributePanel.setBorder(border2);
        tabComponentMap.put(TabInfo.CUSTOM_ATTRIBUTES, jsonAttributePanel);

        textDelimitedPanel = new TextDelimitedScriptPanel(oraController);
        textDelimitedPanel.setBorder(border2);
        tabComponentMap.put(TabInfo.TEXT_DELIMITED, textDelimitedPanel);

        outputLogPanel = new OutputLogPanel();
        tabComponentMap.put(TabInfo.ERROR_LIST, outputLogPanel);

        // While only nodes are created, setOptions turns off edge creation, and the derived
        // networks panel is disabled to match.
        generalOptionsPanel.createOnlyNodes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                derivedNetworksPanel.setEnabled(!isOnlyCreateNodes());
            }
        });

        setLayout(new BorderLayout(5,5));
        add(tabbedPane, BorderLayout.CENTER);
        // Default set for JSON formats, with no text delimited tab.
        createTabs(TabInfo.GENERAL_OPTIONS, TabInfo.DERIVED_NETWORKS, TabInfo.CUSTOM_ATTRIBUTES, TabInfo.ERROR_LIST);
    }

    /** Set the actual set of tabs displayed. */
    private void createTabs(TabInfo... tabs) {
        // removeAll only detaches the panels; they stay in tabComponentMap with their settings.
        tabbedPane.removeAll();
        for (TabInfo ti : tabs) {
            JComponent component = tabComponentMap.get(ti);
            int n = tabbedPane.getTabCount();
            // Inserting at the current count appends, so tab order follows argument order; the
            // label becomes the title and the description the tooltip.
            tabbedPane.insertTab(ti.toString(), null, component, ti.getDescription(), n);
        }

        if (tabs.length > 0) {
            // Shows the first tab after each rebuild; with no tabs the pane stays empty.
            tabbedPane.setSelectedIndex(0);
        }
    }

    /**
     * Finds a tab by component identity and returns -1 when the panel is unmapped or not in the
     * current set; with the text delimited set, CUSTOM_ATTRIBUTES gives -1.
     */
    private int getTabIndex(TabInfo tab) {
        JComponent component = tabComponentMap.get(tab);
        if (component == null) {
            return -1;
        }

        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            if (component == tabbedPane.getComponentAt(i)) {
                return i;
            }
        }
        return -1;
    }

    public void initializeUponFormatSelection(TwitterFormat format) {
        // Text delimited files get the column mapping tab first and no custom attributes tab,
        // which lists JSON fields.
        if (format == TwitterFormat.TEXT_DELIMITED) {
            createTabs(TabInfo.TEXT_DELIMITED, TabInfo.GENERAL_OPTIONS, TabInfo.DERIVED_NETWORKS, TabInfo.ERROR_LIST);
        }
        else {
            createTabs(TabInfo.GENERAL_OPTIONS, TabInfo.DERIVED_NETWORKS, TabInfo.CUSTOM_ATTRIBUTES, TabInfo.ERROR_LIST);
        }
    }

    public void initializeUponFileSelection(TwitterFormat twitterFormat, final String[] files) {
        // For text delimited input, files must hold at least one path, since files[0] is read
        // unconditionally.
        if (twitterFormat == TwitterFormat.TEXT_DELIMITED) {
            this.textDelimitedPanel.initialize(files[0]);
        }

        // The JSON fields are read from the first file only, and only while the custom attributes
        // tab is shown, which is for every format except text delimited.
        if (getTabIndex(TabInfo.CUSTOM_ATTRIBUTES) >= 0) {
            if (files.length > 0) {
                jsonAttributePanel.initialize(files[0]);
            }
        }
    }

    /** Set the options from the panel into the input twitter definition. */
    public boolean setOptions(AbstractGraphImporterTwitter twitterImporter) {
        // Plain flags are copied first, and edges are created unless only nodes were requested.
        twitterImporter.setStoreTweetText(isStoreTweetText());
        twitterImporter.setParseTweetText(isParseTweetText());
        twitterImporter.setAnonymizeTweeters(isAnonymizeTweeters());
        twitterImporter.setCreateEdges(!isOnlyCreateNodes());
        twitterImporter.setCreateDerivedNetworks(this.getDerivedNetworksToCreate());
        twitterImporter.setAutoState(isCreateUSStates());
        twitterImporter.setAutoCountry(isCreateCountries());
        twitterImporter.setFilterOptions(this.getFilterOptions());
        // If the text parsing options fail, the error is shown and false is returned. Settings
        // already copied stay on the importer, and the later ones are not applied.
        try {
            twitterImporter.setTextParsingOptions(this.getTextParsingOptions());
            twitterImporter.setCreateTweetNodeUsageMeasureAttributes(isCreateTweetNodeUsageMeasureAttributes());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Text Parsing Options Error", JOptionPane.ERROR_MESSAGE);
            return false; // canceled
        }
        // All the aggregation settings come from the time period control on the general options
        // tab.
        twitterImporter.setAggregate(isAggregate());
        twitterImporter.setAggregationParameters(this.getAggregationParameters());
        twitterImporter.setCreateRetweetedNodesInCreationTimePeriod(isCreateRetweetsInCreationTimePeriod());
        twitterImporter.setDateFormatter(getDateFormatter());
        twitterImporter.setCreateEmptyIntermediaryKeyframes(isCreateIntermediaryDates());

        List<TwitterCustomAttribute> customAttributes = getCustomAttributes();
        // Custom attributes are added one by one from the JSON attribute panel.
        for (TwitterCustomAttribute id : customAttributes) {
            twitterImporter.addCustomAttribute(id);
        }
        return true;
    }

    public boolean isOnlyCreateNodes() {
        // This getter and the ones below read the general options panel's public controls
        // directly.
        return generalOptionsPanel.createOnlyNodes.isSelected();
    }

    public boolean isStoreTweetText() {
        return generalOptionsPanel.storeTweetText.isSelected();
    }

    public boolean isCreateCountries() {
        return generalOptionsPanel.autoLocateCountry.isSelected();
    }

    public boolean isCreateUSStates() {
        return generalOptionsPanel.autoLocateState.isSelected();
    }

    public boolean isParseTweetText() {
        return generalOptionsPanel.parseTweetText.isSelected();
    }

    public boolean isAnonymizeTweeters() {
        return generalOptionsPanel.anonymizeTweeters.isSelected();
    }

    public boolean isAggregate() {
        return generalOptionsPanel.timePeriodControl.isSelected();
    }

    public SimpleDateFormat getDateFormatter() {
        return generalOptionsPanel.timePeriodControl.getDateFormatter();
    }

    public AggregationParametersByDate getAggregationParameters() {
        return generalOptionsPanel.timePeriodControl.getParameters();
    }

    public boolean isCreateRetweetsInCreationTimePeriod() {
        return generalOptionsPanel.timePeriodControl.isCreateRetweetsInCreationTimePeriod();
    }

    public boolean isCreateDerivedNetwork(TwitterNetworkDerived derivedNetwork) {
        // Tests membership in the checked items of the derived networks selector.
        return derivedNetworksPanel.createPanel.isSelected(derivedNetwork);
    }

    public List<TwitterNetworkDerived> getDerivedNetworksToCreate() {
        return derivedNetworksPanel.createPanel.getSelectedItems();
    }

    public boolean isCreateIntermediaryDates() {
        return generalOptionsPanel.timePeriodControl.isCreateIntermediaryDates();
    }

    public FilterOptions getFilterOptions() {
        return generalOptionsPanel.filterOptions.getOptions();
    }

    public TextParsingOptions getTextParsingOptions() {
        // Returns null unless tweet text parsing is checked, even if parsing options are set.
        return isParseTweetText() ? generalOptionsPanel.textParsingOptions.getOptions() : null;
    }

    public boolean isCreateTweetNodeUsageMeasureAttributes() {
        return generalOptionsPanel.createUsageMeasuresTweetAttributes.isSelected();
    }

    public boolean validateControls() {
        // Only the JSON attribute rows are checked, whichever tab set is shown.
        if (!jsonAttributePanel.validateControlState()) {
            return false;
        }
        return true;
    }

    public List<TwitterCustomAttribute> getCustomAttributes() {
        return jsonAttributePanel.getCustomAttributes();
    }

    public GraphImporterTwitterTextDelimited.Script getTextDelimitedScript() {
        return textDelimitedPanel.getScript();
    }

    /**
     * Lists each possible tab with its title text and hover description; enum order is not display
     * order, which createTabs sets.
     */
    enum TabInfo {
        TEXT_DELIMITED("Text Delimited Fields", "<html>Map the file's columns to standard Twitter fields to use during import."),
        GENERAL_OPTIONS("General Options", "<html>Set the general import options: filtering, time aggregation, etc."),
        DERIVED_NETWORKS("Derived Networks", "<html>Additional networks to create from the standard import networks using matrix operations."),
        CUSTOM_ATTRIBUTES("Custom Attributes", "<html>Import additional JSON fields as Tweet and Agent attributes."),
        ERROR_LIST("Import Error List", "<html>Details of any errors from the last import.");

        final String label;
        final String description;
        TabInfo(String label, String description) {
            this.label = label;
            this.description = description;
        }

        @Override
        public String toString() {
            return label;
        }

        public String getDescription() {
            return description;
        }
    }
}
