/*
 * Comparison operators offered for text filtering, each with a short label, a longer phrase and a
 * display symbol. The longer phrase serves as both toString and tooltip, so a combo box shows it
 * unless the value is wrapped in TextComparisonItem.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.gui.util.IToolTipProvider;

public enum TextComparison implements IToolTipProvider {
    GREATER_EQUALS("greater or equals", "greater than or equal to", "<html>&ge;"),
    GREATER("greater than", "greater than", ">"),
    LESS_EQUALS("less or equals", "less than or equal to", "<html>&le;"),
    LESS("less than", "less than", "<"),
    EQUALS("equals", "equal to", "="),
    NOT_EQUALS("not equals", "not equal to", "<html>&ne;"),
    CONTAINS("contains", "text contains", "contains"),
    STARTS_WITH("starts", "text starts with", "starts"),
    ENDS_WITH("ends", "text ends with", "ends");

    final String label;
    final String longLabel;
    final String symbol;

    /**
     * Going by the code, the first argument becomes label and the second becomes longLabel.
     */
    private TextComparison(String string, String label, String symbol) {
        this.label = string;
        this.longLabel = label;
        this.symbol = symbol;
    }

    /**
     * Uses one string for all three texts.
     */
    private TextComparison(String string) {
        this.label = string;
        this.longLabel = string;
        this.symbol = string;
    }

    public String toString( ) {
        return longLabel;
    }

    public String getLongLabel() {

        return longLabel;
    }

    public String getSymbol() {

        return symbol;
    }

    public String getToolTipText() {

        return longLabel;
    }

}
