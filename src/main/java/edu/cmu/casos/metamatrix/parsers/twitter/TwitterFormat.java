/*
 * Lists the Twitter import formats a user can pick. Each has a display title, help text and a
 * Swing file filter built from its comma-separated extension list.
 */
package edu.cmu.casos.metamatrix.parsers.twitter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public enum TwitterFormat {

    TWITTER_JSON(
            "Twitter JSON",
            "txt,json",
            "Twitter JSON files",
            "<html>Use this to parse files that contain one JSON tweet per line."),
    TWEET_TRACKER_TSV(
            "Twitter TweetTracker tsv",
            "tsv",
            "TweetTracker TSV files",
            "<html>Use this to import TweetTracker files which contains tweet info and tweet links."),
    TWEET_TRACKER_JSON(
            "Twitter TweetTracker json",
            "txt,json",
            "TweetTracker JSON files",
            "<html>Use this to import TweetTracker files which contain tweets in JSON format."),
    ITC("Twitter ITC", "json", "ITC twitter files", "<html>Use this to parse JSON tweets in the ITC format."),
    SR("Twitter SR", "json", "SR twitter files", "<html>Use this to parse JSON tweets in the SR format.");
    
    private final String title;
    private final String description;
    private final FileFilter fileFilter;

    private TwitterFormat(final String title, final String fileExtensions, final String fileDescription, final String description) {
        this.title = title;
        this.description = description;
        // "txt,json" splits into {"txt", "json"}; entries are not trimmed, so a space would become
        // part of the extension.
        final String[] extensions = fileExtensions.split(",");
        this.fileFilter = new FileFilter() {
                @Override
                public boolean accept(File f) {
                    // Directories always pass so the chooser can navigate; a file passes if its
                    // name ends with any listed extension. The match is case-sensitive and has no
                    // dot, so "notes.JSON" fails while "datajson" passes.
                    boolean retval = f.isDirectory();
                    for (String extension: extensions) {
                        if (!retval) {
                            retval = f.getName().endsWith(extension);
                        }
                    }
                    return retval;
                }

                @Override
                public String getDescription() {
                    return fileDescription;
                }
        };
    }

    public FileFilter getFileFilter() {
        return this.fileFilter;
    }   

    @Override
    public String toString() {
        // Returns the title so list and combo box widgets display it.
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }   
}
