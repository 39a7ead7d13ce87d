/*
 * Wraps a TextComparison with the text a combo box should display: its symbol, its long label, or
 * a string the caller chooses. The tooltip always comes from the wrapped comparison's long label.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.gui.util.IToolTipProvider;

public class TextComparisonItem implements IToolTipProvider {
    final TextComparison item;
    private final String label;

    public TextComparisonItem(boolean showSymbol, TextComparison item) {

        super();
        // The symbol may be HTML such as "<html>&ge;", which Swing renders as a glyph.
        this.label = showSymbol ? item.symbol : item.longLabel;
        this.item = item;

    }

    /**
     * The caller supplies any display text, while getItem still returns the wrapped comparison.
     */
    public TextComparisonItem(String label, TextComparison item) {

        super();
        this.label = label;
        this.item = item;

    }

    public TextComparison getItem( ) {

        return item;

    }

    public String toString() {

        return label;

    }

    public String getToolTipText() {

        return item.getToolTipText();

    }
}
