/*
 * Lists the import file formats a user can pick. Each carries a menu title, an HTML description
 * and a Swing file filter built from its comma-separated extension list. The filter and
 * isJsonFormat both read the same extensions array, so changing an entry's list changes which
 * files the chooser shows and whether the format counts as JSON.
 */
package edu.cmu.casos.dataimport.twitter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public enum TwitterFormat {
    TWITTER_JSON("Twitter JSON", "txt,json", "Twitter JSON files",
            "<html>Use this to parse files that contain one JSON tweet per line."),
    TWEET_TRACKER_TSV("Twitter TweetTracker tsv", "tsv", "TweetTracker TSV files",
            "<html>Use this to import TweetTracker files which contains tweet info and tweet links."),
    TWEET_TRACKER_JSON("Twitter TweetTracker json", "txt,json", "TweetTracker JSON files",
            "<html>Use this to import TweetTracker files which contain tweets in JSON format."),
    ITC("Twitter ITC", "json", "ITC twitter files",
            "<html>Use this to parse JSON tweets in the ITC format."),
    SR("Twitter SR", "json", "SR twitter files",
            "<html>Use this to parse JSON tweets in the SR format."),
    GDIT("Twitter GDIT", "json", "GDIT twitter files",
            "<html>Use this to parse JSON tweets in the GDIT format."),
    VK("VK JSON", "json", "VK json files",
            "<html>Use this to parse JSON files that contain messages."),
    TWITONOMY("Twitter twitonomy", "xlsx,tsv,csv", "twitonomy files",
            "<html>Use this to parse files from twitonomy."),
    TWITTE_R("twitteR", "csv,tsv", "twitteR files",
            "<html>Use this to parse files from twitteR."),
    R_TWEET("R Tweet", "csv,tsv", "R Tweet files",
            "<html>Use this to parse files from R Tweet.<br>R Tweet CSV files contain combined user and tweet information.<br>Dates must be formatted as: yyyy-MM-dd HH:mm:ss"),
    LEIDOS_JSON("Leidos Twitter json", "txt,json", "Leidos JSON files",
            "<html>Use this to import Leidos files which contain tweets in JSON."),
    NEXAINTELLIGENCE("NexaIntelligence json", "raw,json", "NexaIntelligence JSON files",
            "<html>Use this to import NexaIntelligence files which contain tweets in JSON."),
    SCRAAWL("Scraawl json", "raw,json,jsonl", "Scrawl JSON files",
            "<html>Use this to import Scraawl files which contain tweets in JSON."),
    TEXT_DELIMITED("Text delimited", "csv,tsv,txt", "Text-delimited files",
            "<html>Use this general-purpose text-delimited tweet importer for one tweet per line delimited text files.");
    /**
     * Shown wherever the enum is printed, since toString returns it.
     */
    private final String title;
    private final java.lang.String description;
    private final javax.swing.filechooser.FileFilter fileFilter;

    /**
     * Extensions without leading dots, e.g. TWITONOMY holds "xlsx", "tsv" and "csv".
     */
    private final String[] extensions;

    TwitterFormat(final String title, final String extensionListDelimiterDelim, final String fileDescription, final String description) {
        this.title = title;
        this.description = description;
        // Split on commas only, so any spaces in the list would stay inside each extension.
        this.extensions = extensionListDelimiterDelim.split(",");
        // The anonymous filter captures this constant's extensions and its file description, so
        // each format gets its own chooser entry.
        this.fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Directories always pass so the chooser can still browse into folders.
                if (file.isDirectory()) {
                    return true;
                }
                for (String string : extensions) {
                    // A plain case-sensitive suffix test: "tweets.json" passes for TWITTER_JSON,
                    // while "tweets.JSON" does not.
                    if (file.getName().endsWith(string)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public String getDescription() {
                return fileDescription;
            }
        };
    }

    /**
     * True when "json" is one of the listed extensions: SCRAAWL and LEIDOS_JSON count as JSON
     * formats, TWITONOMY and TEXT_DELIMITED do not.
     */
    public boolean isJsonFormat() {
        for (String s : extensions) {
            if (s.equals("json")) return true;
        }
        return false;
    }

    public FileFilter getFileFilter() {
        return fileFilter;
    }

    @Override
    public String toString() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
