/*
 * Collects a binarize choice and turns it into a Recoding that maps the chosen links to 1. Three
 * radio buttons pick between binarizing every link, a lower tail or an upper tail. Each tail row
 * pairs its button with an operator combo box and a number field. Callers should run
 * validateControls before getRecoding: a selected tail with an empty or unparsable number yields a
 * null value, and that null cannot be unboxed into an IntervalEndPoint.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.gui.util.WindowUtils.VerticalFormPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class BinarizeRecodingPanel extends VerticalBoxPanel implements IRecodingPanel {
  private JRadioButton binarizeAllButton = new JRadioButton("Binarize all links");
  private VerticalFormPanel tailForm;
  /**
   * The lower tail offers only strict and non-strict less-than, so its end point is the upper
   * limit of the binarized range; the upper tail mirrors this with greater-than.
   */
  private TailComponent binarizeLowerTail = new TailComponent(
      NumberComparison.LESS,
      NumberComparison.LESS_EQUALS);
  private TailComponent binarizeUpperTail = new TailComponent(
      NumberComparison.GREATER,
      NumberComparison.GREATER_EQUALS);

  BinarizeRecodingPanel() {
    alignLeft("<html>Convert all links or a range of links to one (binarize). Links not selected to binarize will be removed.");
    strut(10);
    alignLeft(binarizeAllButton);
    strut(3);
    tailForm = new VerticalFormPanel(5, 3, TableLayout.PREFERRED, TableLayout.PREFERRED, 60, TableLayout.PREFERRED);
    binarizeLowerTail.addToForm(tailForm);
    binarizeUpperTail.addToForm(tailForm);
    alignLeft(tailForm);
    // Grouping the three radio buttons keeps the choice exclusive, and starting on binarize all
    // means a fresh panel needs no number typed.
    WindowUtils.createButtonGroup(binarizeAllButton,
        binarizeLowerTail.button,
        binarizeUpperTail.button);
    binarizeAllButton.setSelected(true);
  }

  public void setEnabled(boolean b) {
    binarizeAllButton.setEnabled(b);
    binarizeLowerTail.setEnabled(b);
    binarizeUpperTail.setEnabled(b);
  }

  /**
   * Only a selected tail checks its number, so an unselected tail with an empty field passes. The
   * first failing tail shows its own dialog and stops the check.
   */
  public boolean validateControls(JComponent controlParent) {
    if (!binarizeLowerTail.validateControls(controlParent)) return false;
    if (!binarizeUpperTail.validateControls(controlParent)) return false;
    return true;
  }
  
  public boolean isBinarizeAllSelected() {
    return binarizeAllButton.isSelected();
  }

  public Recoding getRecoding() throws Exception {
    Recoding recoding = new Recoding();
    RecodeValue value = new RecodeValue((float) 1.0);
    RecodeValue defaultValue = new RecodeValue(true);

    // An Interval built with no bounds skips setBounds, so both ends stay null and contains
    // accepts every value.
    if (binarizeAllButton.isSelected()) {
      recoding.addRule(new Interval(), value);
    } else if (binarizeLowerTail.isSelected()) {
      IntervalEndPoint endPoint = binarizeLowerTail.getIntervalEndPoint();
      RecodeController.addLowerTailRule(recoding, endPoint, value);
      // Flipping the open flag gives the start of the complement. For "less than 5" the tail end
      // point is 5 open, so the complement starts at 5 closed. The rule below therefore covers 5
      // and everything above it, and those links get defaultValue.
      endPoint = new IntervalEndPoint(endPoint.getValue(), !endPoint.isOpen());
      recoding.addRule(new Interval(endPoint, null), defaultValue);
    } else if (binarizeUpperTail.isSelected()) {
      IntervalEndPoint endPoint = binarizeUpperTail.getIntervalEndPoint();
      RecodeController.addUpperTailRule(recoding, endPoint, value);
      // Mirror of the lower case: for "greater than or equal to 2" the tail end point is 2 closed,
      // so the complement is everything below 2, with 2 open.
      endPoint = new IntervalEndPoint(endPoint.getValue(), !endPoint.isOpen());
      recoding.addRule(new Interval(null, endPoint), defaultValue);
    }

    return recoding;
  }

  /**
   * Standalone harness that shows the panel alone in a frame.
   */
  public static void main(String[] args) throws Exception {
    JFrame f = new JFrame("Test");
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    WindowUtils.setNativeLookAndFeel();
    BinarizeRecodingPanel panel = new BinarizeRecodingPanel();
    VerticalBoxPanel panels = new VerticalBoxPanel();
    panels.add(panel);
    f.add(WindowUtils.createNorthPanel(panels), BorderLayout.CENTER);
    f.setSize(300, 200);
    f.setLocationRelativeTo(null);
    f.setVisible(true);
  }

  /**
   * One tail option: its radio button, the operator choices it was built with, and a number field
   * that starts empty. The operator and number field are passed to ButtonTriggerEnable together
   * with the button.
   */
  private static class TailComponent {
    private JRadioButton button = new JRadioButton("Binarize links");
    private JComboBox<NumberComparison> operator;
    private JFormattedTextField value;

    TailComponent(NumberComparison... ops) {
      operator = ComboBoxUtils.createToolTipComboBox(ops);
      value = CasosNumberFormat.createFormattedTextField(null);

      button.setToolTipText("<html>Select a range of links to binarize.<br>Links outside the range are removed.");
      ButtonTriggerEnable.Create(button, operator, value);
    }

    public boolean isSelected() {
      return button.isSelected();
    }

    public void addToForm(VerticalFormPanel form) {
      form.addRow(button, operator, value);
    }

    public NumberComparison getOperation() {
      return (NumberComparison) operator.getSelectedItem();
    }

    /**
     * An empty field has a null value, so the cast and floatValue throw and null is returned.
     * validateControls relies on this null to detect missing input.
     */
    public Float getValue() {
      try {
        return ((Number) value.getValue()).floatValue();
      } catch (Exception e) {
        return null;
      }
    }

    public boolean validateControls(JComponent parent) {
      if (button.isSelected() && getValue() == null) {
        JOptionPane.showMessageDialog(parent,
            "Please enter a valid number.",
            "Invalid Number",
            JOptionPane.ERROR_MESSAGE);
        value.requestFocusInWindow();
        return false;
      }
      return true;
    }

    /**
     * Strict operators exclude the typed number, so they give an open end point, while "or equal"
     * operators give a closed one.
     */
    public boolean isOpen() {
      NumberComparison op = getOperation();
      return op == NumberComparison.GREATER || op == NumberComparison.LESS;
    }

    public IntervalEndPoint getIntervalEndPoint() {
      return new IntervalEndPoint(getValue(), isOpen());
    }

    public void setEnabled(boolean b) {
      button.setEnabled(b);
      value.setEnabled(b);
      operator.setEnabled(b);
    }
  }

}
