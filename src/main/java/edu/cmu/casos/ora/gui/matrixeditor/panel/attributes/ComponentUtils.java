/*
 * Static helpers shared by the rule components: one fills a comparison combo box to suit an
 * attribute's type, and the other reads a ValueField as a number or as text.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.mainview.recode.NumberComparison;
import edu.cmu.casos.ora.gui.mainview.recode.NumberComparisonItem;
import edu.cmu.casos.ora.gui.mainview.recode.ValueField;

import javax.swing.JComboBox;

public class ComponentUtils {


  public static void populateItems(final IPropertyIdentity identity, final JComboBox<Object> comboBox) {
    comboBox.removeAllItems();
    // A null identity leaves the box empty rather than guessing a type.
    if (identity == null) {
      return;
    }

    // Numerical identities get NumberComparison items; every other type gets TextComparison items.
    if (identity.getType().isNumerical()) {
      for (final NumberComparison n : NumberComparison.values()) {
        comboBox.addItem(new NumberComparisonItem(n.getSymbol(), n));
      }
    } else {
      for (final TextComparison t : TextComparison.values()) {
        comboBox.addItem(new TextComparisonItem(t.getSymbol(), t));
      }
    }
    // show all items without scrolling
    comboBox.setMaximumRowCount(comboBox.getItemCount());
    ComboBoxUtils.initializeToolTips(comboBox);
  }

  public static Object getValue(ValueField requiredField, boolean numeric) {
    Object value = null;
    // An empty field yields null, which DualPropertyRuleList passes on as the recoded value.
    if (!requiredField.getText().isEmpty()) {
      if (numeric) {
        value = requiredField.getNumberValue();
      } else {
        value = requiredField.getTextValue();
      }
    }
    return value;
  }


}
