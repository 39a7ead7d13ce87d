/*
 * Combines an operator combo box with a ValueField so the user can state one bound, such as at
 * most 10. Choices are wrapped in NumberComparisonItem so they show either symbols or long labels.
 * The combo tooltip tracks the selected operator's long label. getIntervalEndPoint turns the pair
 * into an end point, open for strict operators.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

class NumberComparisonComponent extends JPanel {
  private JComboBox<NumberComparisonItem> operator = new JComboBox<>();
  private ValueField value;

  NumberComparisonComponent(NumberComparison... ops) {
    this(false, ops);
  }

  /**
   * At least one op is required: with none there is no selected item, and reading its operation
   * for the tooltip throws.
   */
  NumberComparisonComponent(boolean showSymbols, NumberComparison... ops) {
    for (NumberComparison op : ops) {
      operator.addItem(new NumberComparisonItem(showSymbols, op));
    }
    operator.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent itemEvent) {
        // Item listeners also fire on deselection; filtering to SELECTED updates the tooltip once
        // per change.
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
          operator.setToolTipText(getOperation().longLabel);
        }
      }
    });
    operator.setToolTipText(getOperation().longLabel);
    value = new ValueField();

    double layout[][] = {
        {TableLayout.PREFERRED, 50},
        {TableLayout.PREFERRED}
    };
    TableLayout layoutMgr = new TableLayout(layout);
    layoutMgr.setHGap(3);
    setLayout(layoutMgr);

    add(operator, "0,0");
    add(value, "1,0");
  }

  public void addItemListener(ItemListener listener) {
    operator.addItemListener(listener);
  }

  public NumberComparison getOperation() {
    return ((NumberComparisonItem)operator.getSelectedItem()).item;
  }

  public Float getValue() {
    return value.getNumberValue();
  }

  public boolean validateControls(JComponent parent) {
    if (!value.validateControls(parent, true)) return false;
    return true;
  }

  public boolean isOpen() {
    NumberComparison op = getOperation();
    return op == NumberComparison.GREATER || op == NumberComparison.LESS;
  }

  /**
   * Call only after validateControls passes, since a null number cannot unbox into the float end
   * point.
   */
  public IntervalEndPoint getIntervalEndPoint() {
    return new IntervalEndPoint(getValue(), isOpen());
  }

  public void setEnabled(boolean b) {
    value.setEnabled(b);
    operator.setEnabled(b);
  }
}
