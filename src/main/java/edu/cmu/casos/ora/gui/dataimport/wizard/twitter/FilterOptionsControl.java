/*
 * Collects Twitter import filter settings: optional begin and end tweet dates, each switched on by
 * its own checkbox, whether to import location and URL nodes, and five accept/reject lists for
 * words, languages, senders, mentions and hashtags. getOptions builds a fresh FilterOptions on
 * each call, turning an unchecked date into null and splitting each text field into the option's
 * lists. validateControlState performs no checks and always returns true.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter;

import edu.cmu.casos.dataimport.twitter.FilterOptions;
import edu.cmu.casos.gui.controls.date.DateControls;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class FilterOptionsControl extends WindowUtils.VerticalBoxPanel {
    private JCheckBox filterByBeginTweetDate;
    private DateControls.BasicDateControl beginTweetDate;
    private JCheckBox filterByEndTweetDate;
    private DateControls.BasicDateControl endTweetDate;
    private JCheckBox importUrls;
    private JCheckBox importLocations;
    private StringFilterControl wordFilterControl = new StringFilterControl();
    private StringFilterControl languageFilterControl = new StringFilterControl();
    private StringFilterControl senderFilterControl = new StringFilterControl();
    private StringFilterControl mentionFilterControl = new StringFilterControl();
    private StringFilterControl hashtagFilterControl = new StringFilterControl();

    /**
     * Holds one accept field and one reject field; getStrings copies both into the matching lists
     * of a FilterStrings.
     */
    class StringFilterControl extends WindowUtils.VerticalFormPanel {
        private JTextField acceptField;
        private JTextField rejectField = new JTextField("");

        StringFilterControl() {
            super(3,5,TableLayout.PREFERRED,TableLayout.FILL);
            acceptField = new JTextField("");
            addRow("Accept:", acceptField);
            addRow("Reject:", rejectField);
        }

        public void getStrings(FilterOptions.FilterStrings strings) {
            parseList(acceptField.getText(), strings.accept);
            parseList(rejectField.getText(), strings.reject);
        }

        private void parseList(String list, List<String> output) {
            // Splits on each single semicolon, comma or space, so adjacent separators yield empty
            // pieces: "cat, dog;;bird" splits into cat, "", dog, "", bird, and the empty pieces
            // are then dropped to leave cat, dog and bird.
            String [] values = list.split("[;, ]");
            // Cleared first so each call replaces the list rather than appending to it; a blank
            // field leaves the list empty, which disables that filter.
            output.clear();
            for (String value: values) {
                value = value.trim();
                if (!value.isEmpty()) {
                    output.add(value);
                }
            }
        }
    }

    public FilterOptionsControl() {
        createControls();
        layoutControls();
    }

    private void createControls() {
        filterByBeginTweetDate = new JCheckBox("Ignore tweets before:");
        beginTweetDate = DateControls.BasicDateControl.createInstance();
        // Both dates start at today; ButtonTriggerEnable ties each date control to its checkbox.
        beginTweetDate.setTodaysDate();
        ButtonTriggerEnable.Create(filterByBeginTweetDate, beginTweetDate);

        filterByEndTweetDate = new JCheckBox("Ignore tweets after:");
        endTweetDate = DateControls.BasicDateControl.createInstance();
        endTweetDate.setTodaysDate();
        ButtonTriggerEnable.Create(filterByEndTweetDate, endTweetDate);

        // Location and URL import both default to on.
        importLocations = new JCheckBox("Import Location nodes and networks", true);

        importUrls = new JCheckBox("Import URL nodes and networks", true);
    }

    private void layoutControls() {
        WindowUtils.VerticalFormPanel filters = new WindowUtils.VerticalFormPanel(3,5,TableLayout.PREFERRED,TableLayout.PREFERRED);
        filters.addRow(filterByBeginTweetDate, beginTweetDate);
        filters.addRow(filterByEndTweetDate, endTweetDate);
        alignLeft(filters);
        strut(10);

        alignLeft(importLocations);
        strut(5);
        alignLeft(importUrls);
        strut(10);

        String message = "<html>The controls below Accept and Reject tweets based on its contents. Separate values by a space, semi-colon, or comma. Leave a list blank to disable the filter."; 
        alignLeft(message);

        strut(10);
        alignLeft("Filter by tweet message words:");
        strut(5);
        alignLeft(10, wordFilterControl);
        strut(10);

        alignLeft("Filter by tweet language:");
        strut(5);
        alignLeft(10, languageFilterControl);
        strut(10);

        alignLeft("Filter by tweet sender:");
        strut(5);
        alignLeft(10, senderFilterControl);
        strut(10);

        alignLeft("Filter by tweet mentions:");
        strut(5);
        alignLeft(10, mentionFilterControl);
        strut(10);

        alignLeft("Filter by tweet hashtags:");
        strut(5);
        alignLeft(10, hashtagFilterControl);
        strut(5);
    }

    public FilterOptions getOptions() {
        FilterOptions options = new FilterOptions();
        // An unchecked box yields null, leaving that side of the date range unbounded.
        options.beginTweetDate = (filterByBeginTweetDate.isSelected() ? beginTweetDate.getMetaDate() : null);
        options.endTweetDate = (filterByEndTweetDate.isSelected() ? endTweetDate.getMetaDate() : null);
        options.importLocations = importLocations.isSelected();
        options.importUrls = importUrls.isSelected();

        wordFilterControl.getStrings(options.filterWords);
        languageFilterControl.getStrings(options.filterLanguages);
        senderFilterControl.getStrings(options.filterSenders);
        mentionFilterControl.getStrings(options.filterMentions);
        hashtagFilterControl.getStrings(options.filterHashtags);

        return options;
    }

    public boolean validateControlState() {
        return true;
    }
}
