/*
 * Drives the Twitter import page inside the import wizard. It lazily creates the TwitterPage, and
 * on finish it validates the page, builds the importer that matches the selected format, copies
 * the page's per-file flag and options into it, and runs it through a GraphImporterProgressTask
 * over the expanded file list. The task calls back into showDiagnosticDialog, which turns the
 * importer's diagnostics into an HTML summary dialog and passes any parsing errors to the options
 * panel's log. getPageComponent must create the page before clickFinish is called, because
 * clickFinish reads the twitterPage field directly.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter;

import edu.cmu.casos.dataimport.twitter.AbstractGraphImporterTwitter;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterGDIT;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterITC;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterJSON;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterLeidos;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterNexaIntelligence;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterRTweet;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterSR;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterScraawl;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTextDelimited;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTweetTrackerJSON;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTweetTrackerTsv;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTwitonomy;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTwitteR;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterVK;
import edu.cmu.casos.dataimport.twitter.TwitterFormat;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.GraphImporterProgressTask;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import javax.swing.JOptionPane;

public class TwitterPageManager extends WizardPageManager {
    /**
     * Created on the first call to getPageComponent and null until then.
     */
    protected TwitterPage twitterPage;

    public TwitterPageManager(OraController oraController, String text, WizardPageManager nextPage, WizardManager wizardManager) {
        super(oraController, text, nextPage);
        // wizardManager is an inherited field; it supplies the dialog that owns the messages and
        // controls the finish state.
        this.wizardManager = wizardManager;
    }

    /**
     * Next does nothing; all the work happens on finish.
     */
    public void clickNext() {}

    public void finishActionPerformed() {
        clickFinish();
    }

    /**
     * Returns true only when the import reported no parsing errors; it returns false when
     * validation fails, before any import starts.
     */
    public boolean clickFinish() {
        // Verify all fields are populated with valid data.
        if (!twitterPage.validateControls()) {
            return false;
        }

        // The format picks the importer class; the text-delimited importer also takes its script
        // from the options panel at this point.
        AbstractGraphImporterTwitter graphImporter =
                createGraphImporter(twitterPage.getFormat());
        graphImporter.setCreateSeparateResultPerFile(twitterPage.isCreateSeparateResultPerFile());
        // Options are applied before the task runs so that the import uses them.
        twitterPage.getOptionsPanel().setOptions(graphImporter);

        GraphImporterProgressTask task = new GraphImporterProgressTask(this, "Importing tweets") {
            @Override
            protected void showDiagnosticDialog() {
                // Casts the task's importer back to the Twitter type so that the summary can read
                // its Twitter diagnostics.
                TwitterPageManager.this.showDiagnosticDialog((AbstractGraphImporterTwitter)importer);
            }
        };
        // The file list is expanded again from the current selection, so folders are read a second
        // time after validation already read them.
        task.execute(graphImporter, twitterPage.getTwitterDataFilenames());

        // Success depends only on parsing errors, so a cancelled import with no errors still
        // counts as successful.
        boolean success = graphImporter.getDiagnostics().getParsingErrors().isEmpty();
        if (!success) {
            // Unsuccessful.  Show the error list tab so the user can review it.
            twitterPage.getOptionsPanel().showOutputLogTab();
        }

        return success;
    }

    /**
     * Show message dialog with an import summary and, optionally, an errors summary.
     */
    private void showDiagnosticDialog(AbstractGraphImporterTwitter graphImporter) {
        // Clears the wizard dialog's busy cursor before the message appears.
        BusyCursor.clear(wizardManager.getWizardDialog());

        String message = "<html>";
        final AbstractGraphImporterTwitter.Diagnostics diagnostics = graphImporter.getDiagnostics();
        int parsingErrorCount = diagnostics.getParsingErrors().size();
        // Cancellation is reported in both branches, but the error list is stored only when errors
        // exist and cleared only after a completed import without errors; a cancelled import with
        // no errors leaves the previous list in place.
        if (parsingErrorCount > 0) {
            if (graphImporter.isCanceled()) {
                message += "The import was cancelled.<br>";
            }
            message += "There were " + parsingErrorCount + " parsing errors.<br>";
            message += "Error lines were skipped (ignored).<br>";
            message += "Refer to the log for error details.<br><br>";

            // Store the error list in the options panel.
            twitterPage.getOptionsPanel().setOutputErrorList(graphImporter.getDiagnostics().getParsingErrors());
        } else {
            if (graphImporter.isCanceled()) {
                message += "The import was cancelled.<br><br>";
            } else {
                twitterPage.getOptionsPanel().setOutputErrorList(null);
                message += "The import was successful.<br><br>";
            }
        }

        // Example: 3 parsing errors and 120 parsed tweets with both dates known give the error
        // lines, then a table with the tweet count and the earliest and latest dates formatted by
        // the importer's date formatter, all shown under the Errors title as a warning.
        int numTweetsParsed = diagnostics.getNumberOfTweetsParsed();
        if (numTweetsParsed == 0) {
            message += "No tweets were parsed.";
        } else {
            message += "<table cellpadding=2 cellspacing=2>";
            message += "<tr><td>Tweets parsed:<td>" + numTweetsParsed;
            // When every parsed tweet was filtered out, the table is closed and a note is appended
            // before the date rows.
            if (diagnostics.getNumberOfTweetsAccepted() == 0) {
                message += "</table>";
                message += "All tweets were filtered out.";
            }
            if (diagnostics.getEarliestDate() != null) {
                message += "<tr><td>Earliest date:<td>" + graphImporter.getDateFormatter().format(diagnostics.getEarliestDate());
            }
            if (diagnostics.getLatestDate() != null) {
                message += "<tr><td>Latest date:<td>" + graphImporter.getDateFormatter().format(diagnostics.getLatestDate());
            }
            message += "</table><br>";

            int numRetweetsFromDifferentPeriod = diagnostics.getNumberOfRetweetsFromDifferentTimePeriod();
            // The extra sentence appears only when the importer is set to put retweeted nodes in
            // their creation period as well.
            if (numRetweetsFromDifferentPeriod > 0) {
                message += numRetweetsFromDifferentPeriod + " retweets were in a time period after the original tweet.<br>";
                if (graphImporter.isCreateRetweetedNodesInCreationTimePeriod()) {
                    message += "The nodes and links of the original tweet were imported<br>";
                    message += "into the time period of their creation, and also into the<br>";
                    message += "time period of the retweet.";
                }
                message += "<br>";
            }
        }

        // The title and icon depend only on the error count, not on cancellation.
        if (parsingErrorCount == 0) {
            JOptionPane.showMessageDialog(wizardManager.getWizardDialog(), message,
                    "Success", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(wizardManager.getWizardDialog(), message,
                    "Errors", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Maps each listed format to a new importer; a format with no case returns null. Only
     * TEXT_DELIMITED needs extra setup, reading its script from the page's options panel, so the
     * page must already exist.
     */
    private AbstractGraphImporterTwitter createGraphImporter(TwitterFormat format) {
        AbstractGraphImporterTwitter result = null;
        switch (format) {
            case TWITTER_JSON:
                result = new GraphImporterTwitterJSON();
                break;
            case ITC:
                result = new GraphImporterTwitterITC();
                break;
            case TWEET_TRACKER_TSV:
                result = new GraphImporterTwitterTweetTrackerTsv();
                break;
            case TWEET_TRACKER_JSON:
                result = new GraphImporterTwitterTweetTrackerJSON();
                break;
            case SR:
                result = new GraphImporterTwitterSR();
                break;
            case GDIT:
                result = new GraphImporterTwitterGDIT();
                break;
            case VK:
                result = new GraphImporterTwitterVK();
                break;
            case TWITONOMY:
                result = new GraphImporterTwitterTwitonomy();
                break;
            case TWITTE_R:
                result = new GraphImporterTwitterTwitteR();
                break;
            case R_TWEET:
                result = new GraphImporterTwitterRTweet();
                break;
            case LEIDOS_JSON:
                result = new GraphImporterTwitterLeidos();
                break;
            case NEXAINTELLIGENCE:
                result = new GraphImporterTwitterNexaIntelligence();
                break;
            case SCRAAWL:
                result = new GraphImporterTwitterScraawl();
                break;
            case TEXT_DELIMITED:
                GraphImporterTwitterTextDelimited importer = new GraphImporterTwitterTextDelimited();
                importer.setScript(twitterPage.getOptionsPanel().getTextDelimitedScript());
                result = importer;
                break;
            default:
                break;
        }
        return result;
    }

    public void resetWizardManager() {
        // Re-enables Finish and returns the options pane to its first tab, creating the page if it
        // does not exist yet.
        wizardManager.setFinishable(true);
        getPageComponent().getOptionsPanel().showFirstTab();
    }

    public TwitterPage getPageComponent() {
        // Every later call returns the same instance, so selections made on the page persist.
        if (twitterPage == null) {
            twitterPage = new TwitterPage(this);
        }
        return twitterPage;
    }
}
