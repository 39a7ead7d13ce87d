/*
 * Display wrapper for a NumberComparison in a combo box. toString shows the operator's symbol, its
 * long label or a caller-supplied label, while the tooltip always gives the long label.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import edu.cmu.casos.gui.util.IToolTipProvider;

public class NumberComparisonItem implements IToolTipProvider {
  final NumberComparison item;
  private final String label;

  public NumberComparisonItem(boolean symbol, NumberComparison item) {
    this.label = symbol ? item.symbol : item.longLabel;
    this.item = item;
  }

  public NumberComparisonItem(String label, NumberComparison item) {
    this.label = label;
    this.item = item;
  }

  public NumberComparison getItem() {
    return item;
  }

  public String toString() {
    return label;
  }

  public String getToolTipText() {
    return item.getToolTipText();
  }
}
