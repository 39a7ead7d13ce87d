/*
 * Comparison operators offered by the recode controls, each with a short label, a long label and a
 * display symbol. toString and the tooltip both return the long label, so a combo box holding the
 * bare constants shows text such as "less than or equal to".
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import edu.cmu.casos.gui.util.IToolTipProvider;

public enum NumberComparison implements IToolTipProvider {
  /**
   * The html prefix makes Swing render the entity in symbol labels as the math sign.
   */
  GREATER_EQUALS("greater or equals", "greater than or equal to", "<html>&ge;"),
  GREATER("greater than", "greater than", ">"),
  LESS_EQUALS("less or equals", "less than or equal to", "<html>&le;"),
  LESS("less than", "less than", "<"),
  EQUALS("equals", "equal to", "="),
  NOT_EQUALS("not equals", "not equal to", "<html>&ne;");

  final String label;
  final String longLabel;
  final String symbol;

  NumberComparison(String label, String longLabel, String symbol) {
    this.label = label;
    this.longLabel = longLabel;
    this.symbol = symbol;
  }

  public String toString() {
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
