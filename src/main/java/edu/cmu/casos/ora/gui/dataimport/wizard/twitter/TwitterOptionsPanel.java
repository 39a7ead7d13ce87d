/*
 * Builds the tabbed options form for a Twitter import and copies the user's choices into an
 * AbstractGraphImporterTwitter. The constructor creates every control and then lays them out into
 * four tabs: general options, derived networks, custom JSON attributes and an import error list.
 * The getters read the controls' current state. setOptions gathers those values into one importer,
 * and validateControls checks the panels that hold free-form input. Tabs are addressed by the
 * ordinal of OptionTabs. initializeUponFileSelection only loads the JSON attribute panel while
 * initializeUponFormatSelection has left the Custom Attributes tab enabled.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.dataimport.twitter.AbstractGraphImporterTwitter;
import edu.cmu.casos.dataimport.twitter.FilterOptions;
import edu.cmu.casos.dataimport.twitter.TweetMessageParser;
import edu.cmu.casos.dataimport.twitter.TwitterCustomAttribute;
import edu.cmu.casos.dataimport.twitter.TwitterFormat;
import edu.cmu.casos.dataimport.twitter.TwitterNetworkDerived;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.TextParsingOptionsPanel;
import edu.cmu.casos.ora.gui.mainview.schema.MetaNetworkSchemaDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class TwitterOptionsPanel extends JComponent {
    /**
     * Each constant's ordinal doubles as its tab index, because layoutControls adds the tabs in
     * declaration order; reordering either the constants or the addTab calls breaks every index
     * lookup in this class.
     */
    public enum OptionTabs {
        GENERAL_OPTIONS("General Options"),
        DERIVED_NETWORKS("Derived Networks"),
        CUSTOM_ATTRIBUTES("Custom Attributes"),
        ERROR_LIST("Import Error List");

        String label;
        OptionTabs(String label) {
            this.label = label;
        }
        /**
         * Returning the label lets a constant be passed straight to addTab as the tab title.
         */
        public String toString() {
            return label;
        }
    }

    private final OraController oraController;
    private TimePeriodControl timePeriodControl;
    private JsonAttributePanel jsonAttributePanel;
    private OutputLogPanel outputLogPanel;
    /**
     * layoutControls replaces this instance with a new pane, and every method called after
     * construction works on that replacement.
     */
    private JTabbedPane centerTabbedPane = new JTabbedPane();
    private JCheckBox createOnlyNodes;
    private JCheckBox storeTweetText;
    private JCheckBox parseTweetText;

    private JCheckBox anonymizeTweeters;
    private JCheckBox autoLocateState;
    private JCheckBox autoLocateCountry;
    private TwitterCreateDerivedNetworksPanel createDerivedNetworksPanel;
    private FilterOptionsControl filterOptions;
    private TextParsingOptionsPanel textParsingOptions;


    /**
     * Creates a new TwitterOptionsPanel object.
     */
    public TwitterOptionsPanel(final OraController oraController) {
        this.oraController = oraController;

        // createControls must run first, since layoutControls places the controls it builds and
        // would otherwise meet null fields.
        this.createControls();
        this.layoutControls();
    }

    /**
     * Sets the user-given options into the provided importer.
     * @param importer
     * @return true iff successful, false if some inputs caused an error (which was reported to the user).
     */
    public boolean setOptions(AbstractGraphImporterTwitter importer) {
        // Values are copied in a fixed order. If the text parsing options throw, the settings
        // applied above remain on the importer and those below are not applied.
        importer.setStoreTweetText(isStoreTweetText());
        importer.setParseTweetText(isParseTweetText());
        importer.setAnonymizeTweeters(isAnonymizeTweeters());
        // The importer flag is the inverse of the check box: a ticked "Create only nodes" means
        // edges are not created.
        importer.setCreateEdges(!isOnlyCreateNodes());
        // The derived-network selection is passed on even while "Create only nodes" has disabled
        // that panel.
        importer.setCreateDerivedNetworks(getDerivedNetworksToCreate());
        importer.setAutoState(isCreateUSStates());
        importer.setAutoCountry(isCreateCountries());
        importer.setFilterOptions(getFilterOptions());
        try {
            // This receives null when tweet parsing is unticked; see getTextParsingOptions.
            importer.setTextParsingOptions(getTextParsingOptions());
        } catch (Exception e) {
            // The exception message is shown in a modal error dialog, and false reports the
            // failure to the caller.
            JOptionPane.showMessageDialog(this, e.getMessage(), "Text Parsing Options Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        importer.setAggregate(isAggregate());
        importer.setAggregationParameters(getAggregationParameters());
        importer.setCreateRetweetedNodesInCreationTimePeriod(isCreateRetweetsInCreationTimePeriod());
        importer.setDateFormatter(getDateFormatter());
        importer.setCreateEmptyIntermediaryKeyframes(isCreateIntermediaryDates());
        // Each custom attribute from the JSON attribute panel is handed to the importer
        // separately.
        for (TwitterCustomAttribute tca : getCustomAttributes()) {
            importer.addCustomAttribute(tca);
        }

        return true;
    }

    public boolean isOnlyCreateNodes() {
        return createOnlyNodes.isSelected();
    }

    public boolean isStoreTweetText() {
        return storeTweetText.isSelected();
    }

    public boolean isCreateCountries() {
        return autoLocateCountry.isSelected();
    }

    public boolean isCreateUSStates() {
        return autoLocateState.isSelected();
    }
    public boolean isParseTweetText() {
        return parseTweetText.isSelected();
    }

    public boolean isAnonymizeTweeters() {
        return anonymizeTweeters.isSelected();
    }

    public boolean isAggregate() {
        // Aggregation follows the selection state of the time period control itself, not that of
        // any separate check box.
        return timePeriodControl.isSelected();
    }

    public AggregationParametersByDate getAggregationParameters() {
        return timePeriodControl.getParameters();
    }

    public boolean isCreateRetweetsInCreationTimePeriod() {
        return timePeriodControl.isCreateRetweetsInCreationTimePeriod();
    }

    public boolean isCreateDerivedNetwork(TwitterNetworkDerived network) {
        return createDerivedNetworksPanel.isSelected(network);
    }

    public List<TwitterNetworkDerived> getDerivedNetworksToCreate() {
        return createDerivedNetworksPanel.getSelectedItems();
    }

    public boolean isCreateIntermediaryDates() {
        return timePeriodControl.isCreateIntermediaryDates();
    }

    public FilterOptions getFilterOptions() {
        return filterOptions.getOptions();
    }

    public TextParsingOptions getTextParsingOptions() {
        // Null means no word parsing. The panel's options are read only when the parse box is
        // ticked, so an exception from getOptions can only occur when parsing is requested.
        if (isParseTweetText()) {
            return textParsingOptions.getOptions();
        } else {
            return null;
        }
    }


    public void setOutputErrorList(List<AbstractGraphImporterTwitter.ParsingError> list) {
        // A null list is replaced by an empty one, so load always receives a list.
        outputLogPanel.load(list != null ? list : new ArrayList<AbstractGraphImporterTwitter.ParsingError>());
    }


    private void createControls() {
        createDerivedNetworksPanel = new TwitterCreateDerivedNetworksPanel();

        createOnlyNodes = new JCheckBox("Create only nodes");
        createOnlyNodes.setToolTipText("<html>Only create nodes during the import, and do not create links or networks.");
        // This disables the derived-network choices while only nodes are created, and re-enables
        // them when the box is unticked again.
        createOnlyNodes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean enabled = !createOnlyNodes.isSelected();
                createDerivedNetworksPanel.setEnabled(enabled);
            }
        });

        // Defaults are: names not anonymized, tweet text stored but not parsed, and both
        // geolocation options off.
        anonymizeTweeters = new JCheckBox("Anonymize tweeter names", false);
        storeTweetText = new JCheckBox("Store the tweet message as a tweet node attribute", true);
        parseTweetText = new JCheckBox("Parse the tweet message into words with options:", false);
        // Every derived network kind is offered for selection.
        createDerivedNetworksPanel.initialize(Arrays.asList(TwitterNetworkDerived.values()));

        autoLocateCountry = new JCheckBox("Automatically locate country and add as an attribute", false);
        autoLocateState = new JCheckBox("Automatically locate US state and add as an attribute", false);

        this.timePeriodControl = new TimePeriodControl();

        jsonAttributePanel = new JsonAttributePanel();
        outputLogPanel = new OutputLogPanel();
        filterOptions = new FilterOptionsControl();

        // The parsing panel takes its defaults from the application's preferences model, shows
        // only its domain controls, and starts with the tweet parser's default characters to
        // strip.
        textParsingOptions = new TextParsingOptionsPanel(oraController.getPreferencesModel());
        textParsingOptions.layoutOnlyDomainControls();
        textParsingOptions.setCharactersToRemoveBeforehand(TweetMessageParser.DEFAULT_CHARACTERS_TO_REMOVE);
    }

    public void initializeUponFileSelection(String[] files) {
        // The check depends on OptionTabs order. The JSON panel is initialized only while the
        // Custom Attributes tab is enabled and at least one file was chosen, and only the first
        // file is passed; for example, with files {"a.json", "b.json"}, only "a.json" is used.
        if (centerTabbedPane.isEnabledAt(OptionTabs.CUSTOM_ATTRIBUTES.ordinal())) {
            if (files.length > 0) {
                jsonAttributePanel.initialize(files[0]);
            }
        }
    }

    /**
     * Jumping to General Options first moves the view off Custom Attributes, which is then
     * disabled for any format that is not JSON.
     */
    public void initializeUponFormatSelection(TwitterFormat twitterFormat) {
        // select the first tab since there may have been an error
        centerTabbedPane.setSelectedIndex(OptionTabs.GENERAL_OPTIONS.ordinal());

        // enable tabs appropriately
        centerTabbedPane.setEnabledAt(OptionTabs.CUSTOM_ATTRIBUTES.ordinal(), twitterFormat.isJsonFormat());
    }


    protected void layoutControls() {
        this.setLayout(new BorderLayout(5, 5));

        // main outer container
        WindowUtils.VerticalBoxPanel c = new WindowUtils.VerticalBoxPanel();
        {
            // The sections are stacked top to bottom, with struts as vertical gaps and each
            // section's contents indented beneath its titled separator.
            c.alignLeft(new TitledSeparator("<html><b>General options:"));
            c.strut(10);
            WindowUtils.VerticalBoxPanel p = new WindowUtils.VerticalBoxPanel();
            {
                p.alignLeft(timePeriodControl);
                p.strut(5);
                p.alignLeft(createOnlyNodes);
                p.strut(5);
                p.alignLeft(anonymizeTweeters);
            }
            c.indentLeft(p, 10);
            c.strut(10);

            c.alignLeft(new TitledSeparator("<html><b>Filter options:"));
            c.strut(10);
            c.indentLeft(filterOptions, 10);

            c.strut(10);
            c.alignLeft(new TitledSeparator("<html><b>Tweet message options:"));
            c.strut(10);
            c.alignLeft(10, storeTweetText);
            c.strut(5);
            c.alignLeft(10, parseTweetText);
            c.strut(5);
            c.alignLeft(35, textParsingOptions);
            ButtonTriggerEnable.Create(parseTweetText, textParsingOptions);
            c.strut(10);

            c.alignLeft(new TitledSeparator("<html><b>Date aggregation options:"));
            c.strut(10);
            WindowUtils.VerticalBoxPanel p2 = new WindowUtils.VerticalBoxPanel();
            {
                p2.alignLeft(timePeriodControl);
            }
            c.indentLeft(p2, 10);
            c.strut(10);

            c.alignLeft(new TitledSeparator("<html><b>Geospatial options:"));
            c.strut(10);
            WindowUtils.VerticalBoxPanel p3 = new WindowUtils.VerticalBoxPanel();
            {
                p3.alignLeft(autoLocateCountry);
                p3.strut(3);
                p3.alignLeft(autoLocateState);
            }
            c.indentLeft(p3, 10);
        }

        Border border = BorderFactory.createEmptyBorder(5,5,5,5);
        JScrollPane scroll = new JScrollPane(c);
        scroll.setBorder(border);
        // The scroll pane and its contents are made non-opaque so the background of the enclosing
        // component shows through.
        WindowUtils.setOpaqueRecursive(scroll, false);

        // Tabs must be added in OptionTabs order, because other methods address them by ordinal.
        centerTabbedPane = new JTabbedPane();
        centerTabbedPane.addTab(OptionTabs.GENERAL_OPTIONS.toString(), scroll);

        // The derived-networks tab puts the shared schema instructions, plus import-specific
        // guidance, above the selection panel.
        JPanel p = WindowUtils.createBorderPanel(new JLabel("<html>" + MetaNetworkSchemaDialog.DERIVED_NETWORKS_INSTRUCTIONS + "<br>Select the derived networks to create during import; ORA automatically creates any derived networks when creating Twitter measures for reports. Un-check these to save memory during import."),
                createDerivedNetworksPanel, null, 10, 10);
        p.setBorder(border);
        centerTabbedPane.addTab(OptionTabs.DERIVED_NETWORKS.toString(), p);

        jsonAttributePanel.setBorder(border);
        centerTabbedPane.addTab(OptionTabs.CUSTOM_ATTRIBUTES.toString(), jsonAttributePanel);

        outputLogPanel.setBorder(border);
        centerTabbedPane.addTab(OptionTabs.ERROR_LIST.toString(), outputLogPanel);

        // The tabbed pane fills the centre of this component's BorderLayout, so it takes all of
        // the component's space.
        this.add(centerTabbedPane, BorderLayout.CENTER);


    }

    public void showGeneralOptionsTab() {
        centerTabbedPane.setSelectedIndex(OptionTabs.GENERAL_OPTIONS.ordinal());

    }

    public void showOutputLogTab() {
        // This tab is selected by component rather than by ordinal, so it does not depend on tab
        // order.
        centerTabbedPane.setSelectedComponent(outputLogPanel);

    }

    public SimpleDateFormat getDateFormatter() {
        return timePeriodControl.getDateFormatter();
    }

    /**
     *
     * @return true iff all controls have valid contents.
     */
    public boolean validateControls() {
        // Checks run in order and stop at the first invalid panel, so later panels are not checked
        // once one fails. The text parsing panel is validated even when parsing is unticked.
        if (!filterOptions.validateControlState()) {
            return false;
        }
        if (!jsonAttributePanel.validateControlState()) {
            return false;
        }
        if (!textParsingOptions.validateControlState()) {
            return false;
        }
        return true;
    }


    public List<TwitterCustomAttribute> getCustomAttributes() {
        // The attributes are read from the JSON panel whether or not the Custom Attributes tab is
        // currently enabled.
        return jsonAttributePanel.getCustomAttributes();
    }
}
