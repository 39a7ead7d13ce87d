/*
 * Lays out one tail rule as a comparison choice, a number field, a label and a recode value
 * control, and reads them back as an interval endpoint and a RecodeValue. The endpoint is open for
 * the strict comparisons and closed otherwise.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RecodeTailComponent extends JPanel {

  private JComboBox<NumberComparison> operator;
  private ValueField value;
  private RecodeValueControl recodeValue;

  RecodeTailComponent(NumberComparison... comparison) {
    this.operator = new JComboBox<NumberComparison>(comparison);
    this.value = new ValueField();
    this.recodeValue = new RecodeValueControl();

    double edge = TableLayoutConstants.PREFERRED;
    double premium_width = 50;
    double op_width = 50;
    double op_height = 175;
    // Column widths in pixels: 175 for the comparison box, 50 for the value field, preferred for
    // the label, 50 for the recode control.
    double[][] premium_size = {{op_height, op_width, edge, premium_width},
        {edge}};

    TableLayout layout = new TableLayout(premium_size);
    layout.setHGap(3);
    this.setLayout(layout);

    this.add(this.operator, "0, 0");
    this.add(this.value, "1, 0");
    this.add(new JLabel("to value:"), "2, 0");
    this.add(this.recodeValue, "3, 0");
  }

  public NumberComparison getOperation() {
    return (NumberComparison) this.operator.getSelectedItem();
  }

  public IntervalEndPoint getIntervalEndPoint() {
    // The number is null when the field does not parse as a float.
    return new IntervalEndPoint(this.value.getNumberValue(), isOpen());
  }

  public RecodeValue getRecodeValue() {
    if (this.recodeValue.isDelete()) {
      return new RecodeValue(true);
    } else {
      // A value of zero or an unparsable entry also yields a DELETE, through the RecodeValue
      // constructor.
      return new RecodeValue(this.recodeValue.getValue());
    }
  }

  public boolean validateControls(JComponent parent) {
    if (!this.value.validateControls(parent, true)) {
      return false;
    }
    if (!this.recodeValue.validateControls(parent)) {
      return false;
    }
    return true;
  }

  public boolean isOpen() {
    NumberComparison operation = getOperation();
    // Only GREATER and LESS exclude the bound, e.g. "> 2" gives an open end at 2 while ">= 2"
    // includes it.
    return (operation == NumberComparison.GREATER)
        || (operation == NumberComparison.LESS);
  }

  @Override
  public void setEnabled(boolean b) {
    this.value.setEnabled(b);
    this.operator.setEnabled(b);
    this.recodeValue.setEnabled(b);
  }

}
