/*
 * Builds the general page of the Twitter import wizard as a scrolling column of titled sections:
 * general, filter, tweet message, date aggregation and geospatial options. The constructor only
 * stores the controller, and initialize must be called afterwards. createControls needs the
 * controller's preferences model, and layoutControls needs the controls that createControls made.
 * The controls are package-visible fields with no getters. validateControls delegates to the
 * filter and text-parsing children.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.dataimport.twitter.TweetMessageParser;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.TextParsingOptionsPanel;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class GeneralOptionsPanel extends JPanel {
    /**
     * Supplies the preferences model that the text-parsing options panel is built from.
     */
    final OraController oraController;

    TimePeriodControl timePeriodControl;
    JCheckBox createOnlyNodes;

    JCheckBox storeTweetText;
    JCheckBox parseTweetText;
    JCheckBox anonymizeTweeters;
    JCheckBox autoLocateState;
    JCheckBox autoLocateCountry;

    FilterOptionsControl filterOptions;
    TextParsingOptionsPanel textParsingOptions;

    JCheckBox createUsageMeasuresTweetAttributes;

    GeneralOptionsPanel(OraController oraController) {
        this.oraController = oraController;
    }

    void initialize() {
        createControls();
        layoutControls();
    }

    void createControls() {
        createOnlyNodes = new JCheckBox("Create only nodes");
        createOnlyNodes.setToolTipText("<html>Only create nodes during the import, and do not create links or networks.");

        anonymizeTweeters = new JCheckBox("Anonymize tweeter names", false);
        storeTweetText = new JCheckBox("Store the tweet message as a tweet node attribute", true);
        parseTweetText = new JCheckBox("Parse the tweet message into words with options:", false);

        autoLocateCountry = new JCheckBox("Automatically locate country and add as an attribute", false);
        autoLocateState = new JCheckBox("Automatically locate US state and add as an attribute", false);

        timePeriodControl = new TimePeriodControl();
        filterOptions = new FilterOptionsControl();

        textParsingOptions = new TextParsingOptionsPanel(oraController.getPreferencesModel());

        // Seeds the characters-to-remove setting with the tweet parser's defaults, overriding
        // whatever the preferences model supplied.
        textParsingOptions.setCharactersToRemoveBeforehand(TweetMessageParser.DEFAULT_CHARACTERS_TO_REMOVE);
        
        createUsageMeasuresTweetAttributes = new JCheckBox("Create usage measures tweet node attributes", false);
        createUsageMeasuresTweetAttributes.setToolTipText("<html>Count the number of abusive, exclusive, absolutist, positive, etc. words.<br>This can be used in topic group analysis.");
    }

    void layoutControls() {
        setLayout(new BorderLayout(5,5));

        WindowUtils.VerticalBoxPanel contents = new WindowUtils.VerticalBoxPanel();

        TitledSeparator generTitle = new TitledSeparator("<html><b>General options:");
        contents.alignLeft(generTitle);
        contents.strut(10);

        WindowUtils.VerticalBoxPanel generalPanel = new WindowUtils.VerticalBoxPanel();
        // The same timePeriodControl is added again to datePanel further down; because a Swing
        // component can have only one parent, the later add moves it, so it shows under date
        // aggregation.
        generalPanel.alignLeft(timePeriodControl);
        generalPanel.strut(5);
        generalPanel.alignLeft(createOnlyNodes);
        generalPanel.strut(5);
        generalPanel.alignLeft(anonymizeTweeters);
        contents.indentLeft(generalPanel, 10);

        contents.strut(10);
        final TitledSeparator filterOptionsTitle = new TitledSeparator("<html><b>Filter options:");
        contents.alignLeft(filterOptionsTitle);
        contents.strut(10);
        contents.indentLeft(filterOptions, 10);


        contents.strut(10);
        final String tweetTextTitle = "<html><b>Tweet message options:";
        contents.alignLeft(new TitledSeparator(tweetTextTitle));
        contents.strut(10);
        contents.alignLeft(10, storeTweetText);
        contents.strut(5);
        contents.alignLeft(10, parseTweetText);
        contents.strut(5);
        contents.alignLeft(35, textParsingOptions);
        contents.strut(5);
        contents.alignLeft(35, createUsageMeasuresTweetAttributes);
        // The parse checkbox drives whether the parsing options and the usage-measures checkbox
        // are enabled; parsing starts unchecked.
        ButtonTriggerEnable.Create(parseTweetText, textParsingOptions, createUsageMeasuresTweetAttributes);

        contents.strut(10);
        final String dateAggregationTitle = "<html><b>Date aggregation options:";
        contents.alignLeft(new TitledSeparator(dateAggregationTitle));
        contents.strut(10);
        WindowUtils.VerticalBoxPanel datePanel = new WindowUtils.VerticalBoxPanel();
        datePanel.alignLeft(timePeriodControl);
        contents.indentLeft(datePanel, 10);

        contents.strut(10);
        final TitledSeparator geoTitle = new TitledSeparator("<html><b>Geospatial options:");
        contents.alignLeft(geoTitle);
        contents.strut(10);
        WindowUtils.VerticalBoxPanel geoPanel = new WindowUtils.VerticalBoxPanel();
        geoPanel.alignLeft(autoLocateCountry);
        geoPanel.strut(3);
        geoPanel.alignLeft(autoLocateState);
        contents.indentLeft(geoPanel, 10);

        // Wrapped in a scroll pane because the stacked sections can be taller than the wizard
        // page.
        JScrollPane scroller = WindowUtils.createScrollPane(contents);
        add(scroller, BorderLayout.CENTER);
    }

    /**
     * Filter options are checked before text parsing, and the first failure ends the check.
     */
    public boolean validateControls() {
        if (!filterOptions.validateControlState()) {
            return false;
        }

        if (!textParsingOptions.validateControlState()) {
            return false;
        }

        // We are good.
        return true;
    }
}
