/*
 * Shows a growable table of two-attribute recoding rules; each row pairs a rule on the first
 * attribute with a rule on the second through AND or OR, plus the value to recode to. Four
 * parallel lists hold the row controls by index, and addNewControl and removeLastControl change
 * all four together, so index i always names one row and the size of firstRuleControls is the row
 * count. Every change rebuilds the whole layout, and getRecodingMap turns the rows into recodings
 * in row order.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.mainview.recode.ValueField;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DualPropertyRuleList extends WindowUtils.VerticalFormPanel {

  /** three parts: first rule, boolean operator (and/or), second rule */
  private final List<SinglePropertySimpleRuleComponent> firstRuleControls = new ArrayList<>();
  private final List<JComboBox<RecodeOperation.BooleanOperator>> booleanControls = new ArrayList<>();
  private final List<SinglePropertySimpleRuleComponent> secondRuleControls = new ArrayList<>();
  /** the value to recode to */
  private final List<ValueField> valueControls = new ArrayList<>();

  /**
   * Rule components added before setIdentities is called are populated against these initial
   * identities.
   */
  private IPropertyIdentity firstInputIdentity = new PropertyIdentity("Attribute");
  private IPropertyIdentity secondInputIdentity = new PropertyIdentity("Attribute");
  private final JLabel firstAttributeLabel = new JLabel("");
  private final JLabel secondAttributeLabel = new JLabel("");

  /**
   * Lower bound that removeLastControl respects; setMinimumControlCount also grows the list up to
   * it.
   */
  private int minimumControls = 0;


  public DualPropertyRuleList() {
    super(5, 5, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, .2);
    // Laid out at once so the header row appears even before any rule rows exist.
    layoutControls();
  }

  public void setMinimumControlCount(int count) {
    this.minimumControls = count;
    // Only grows the list: a count below the current size removes nothing. For example, a count of
    // 1 on an empty list adds one row.
    while (getControlCount() < minimumControls) {
      addNewControl();
    }
  }

  public int getMinimumControlCount() {
    return minimumControls;
  }

  /**
   * Set the input identities that will be recoded, which also updates the combo boxes
   *
   * @param first  the first input identity
   * @param second the second (secondary) input identity
   */
  public void setIdentities(final IPropertyIdentity first, final IPropertyIdentity second) {
    firstInputIdentity = first;
    secondInputIdentity = second;
    for (SinglePropertySimpleRuleComponent comp : firstRuleControls) {
      comp.populate(firstInputIdentity);
    }
    for (SinglePropertySimpleRuleComponent comp : secondRuleControls) {
      comp.populate(secondInputIdentity);
    }
    // A null identity clears the label text instead of showing a null id.
    firstAttributeLabel.setText(first != null ? (first.getId() + ":") : null);
    secondAttributeLabel.setText(second != null ? (second.getId() + ":") : null);

    revalidate(); repaint();
  }


  public int getControlCount() {
    return firstRuleControls.size();
  }


  public boolean isEmpty() {
    return getControlCount() == 0;
  }


  public void setEnabled(boolean state) {
    for (int i = 0; i < getControlCount(); i++) {
      firstRuleControls.get(i).setEnabled(state);
      booleanControls.get(i).setEnabled(state);
      secondRuleControls.get(i).setEnabled(state);
    }
  }

  /**
   * Validates controls and returns true if the controls are OK
   * 
   * @param parent the parent window
   * @param requiredIdentity the identity that holds the recoded value
   */
  public boolean validateControls(final JComponent parent, final IPropertyIdentity requiredIdentity) {
    // Decides whether each row's recode value is checked as a number or as text; requiredIdentity
    // must not be null.
    final boolean numeric = requiredIdentity.getType().isNumerical();
    for (int i = 0; i < getControlCount(); i++) {
      // Stops at the first row whose controls fail, so later rows are not checked.
      if (!firstRuleControls.get(i).validateControls(parent)) {
        return false;
      }
      if (!secondRuleControls.get(i).validateControls(parent)) {
        return false;
      }
      if (!valueControls.get(i).validateControls(parent, numeric)) {
        return false;
      }
    }
    return true;
  }


  public List<RecodeOperation.DualArgumentRecoding> getRecodingMap(IPropertyIdentity requiredIdentity) {
    List<RecodeOperation.DualArgumentRecoding> recodings = new ArrayList<>();
    // Without an output identity there is no type to read the values against, so an empty list is
    // returned.
    if (requiredIdentity == null) {
      return recodings;
    }

    for (int i = 0; i < getControlCount(); i++) {
      RecodeOperation.DoubleArgumentRule rule = new RecodeOperation.DoubleArgumentRule();
      rule.first = firstRuleControls.get(i).getRule();
      rule.operator = (RecodeOperation.BooleanOperator) booleanControls.get(i).getSelectedItem();
      rule.second = secondRuleControls.get(i).getRule();

      // An empty value field gives a null required value for that rule.
      Object requiredValue = ComponentUtils.getValue(valueControls.get(i),
          requiredIdentity.getType().isNumerical());
      recodings.add(new RecodeOperation.DualArgumentRecoding(rule, requiredValue));
    }

    return recodings;
  }


  public void addNewControl() {
    SinglePropertySimpleRuleComponent first = new SinglePropertySimpleRuleComponent();
    first.populate(firstInputIdentity);
    firstRuleControls.add(first);

    JComboBox<RecodeOperation.BooleanOperator> box = new JComboBox<>();
    box.addItem(RecodeOperation.BooleanOperator.AND);
    box.addItem(RecodeOperation.BooleanOperator.OR);
    booleanControls.add(box);
    SinglePropertySimpleRuleComponent second = new SinglePropertySimpleRuleComponent();
    second.populate(secondInputIdentity);
    secondRuleControls.add(second);

    valueControls.add(new ValueField());
    layoutControls();
  }


  public void removeLastControl() {
    final int index = getControlCount() - 1;
    // Removes nothing once the row count would drop below the minimum. With a minimum of 1 and one
    // row, index 0 is below 1; with no rows, index -1 is below any minimum of 0 or more.
    if (index >= minimumControls) {
      firstRuleControls.remove(index);
      booleanControls.remove(index);
      secondRuleControls.remove(index);
      valueControls.remove(index);
      layoutControls();
    }
  }


  private void layoutControls() {
    removeAllRows();
    // Header row; the empty strings keep the boolean and arrow columns aligned with the rule rows
    // below.
    addRow(firstAttributeLabel, "", secondAttributeLabel, "", new JLabel("Recoded to:"));

    Integer i = 0;
    while (i < getControlCount()) {
      addRow(firstRuleControls.get(i), booleanControls.get(i), secondRuleControls.get(i), "<html>&#x2192;",
          valueControls.get(i));
      i++;
    }
  }


}
