/*
 * Named sample date patterns for the pattern selector. toString returns the raw pattern, so a
 * combo box shows it and hands it back as text.
 */
package edu.cmu.casos.gui.controls.date;

public enum DatePatternSample {
    DYNETML("yyyy-MM-dd'T'HH:mm:ssX"),
    DYNETML_2("yyyy-MM-dd HH:mm:ssX"),
    PRETTY("yyyy-MM-dd HH:mm:ss"),
    PRETTY_DATE("yyyy-MM-dd"),
    PRETTY_YEAR_MONTH("yyyy-MM"),
    COMMON("MM/dd/yyyy"),
    TWITTER_JSON("EEE MMM dd HH:mm:ss ZZZZ yyyy");

    private final String format;

    DatePatternSample(String format) {
        this.format = format;
    }

    @Override
    public String toString() {
        return this.format;
    }
}
