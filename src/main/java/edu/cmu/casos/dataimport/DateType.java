/*
 * Lists the ways a date column can be encoded; DateInfo picks its parsing path from these values,
 * toString shows the label, and each tooltip starts with <html> so Swing renders its <br> tags as
 * line breaks.
 */
package edu.cmu.casos.dataimport;

import edu.cmu.casos.gui.util.IToolTipProvider;

public enum DateType implements IToolTipProvider {
    DATE_STRING ("Date pattern", "<html>" +
            "Date patterns such as:<br>09/2016<br>2012-09-23<br>Feb 13, 2009", true),
    TIME_PERIOD_STRING ("Time periods", "<html>" +
            "Time periods such as:<br>A, B, C<br>Apple, Orange, Banana, ...<br>1,2,3,4, ...", false),
    EPOCH_SECONDS ("Unix timestamp", "<html>" +
            "Seconds elapsed since January 1, 1970.<br>For example:<br>" +
            "timestamp 1517498615 is from the morning of Feb 1, 2018", true),
    EXCEL("Excel dates", "<html>" +
            "Indicates that the file is an Excel file<br>with the date column " +
            "formatted with Excel dates.", true);

    private final String label;
    private final String tooltipText;
    /**
     * False only for TIME_PERIOD_STRING, whose values are labels rather than points in time, so
     * date arithmetic cannot apply to them.
     */
    private final boolean allowsArithmetic;

    DateType(String label, String tooltipText, boolean allowsArithmetic) {
        this.label = label;
        this.tooltipText = tooltipText;
        this.allowsArithmetic = allowsArithmetic;
    }

    public String toString() {
        return label;
    }

    public boolean isAllowsArithmetic() {
        return allowsArithmetic;
    }

    public String getToolTipText() {
        return tooltipText;
    }
}
