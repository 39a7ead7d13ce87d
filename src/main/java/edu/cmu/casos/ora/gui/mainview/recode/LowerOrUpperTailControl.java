/*
 * One optional tail rule row: a check box beside a RecodeTailComponent offering less-than
 * operators for a lower tail or greater-than operators for an upper tail. When the box is checked,
 * addRecodingRule hands the component's end point and value to the matching RecodeController tail
 * method.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;

import info.clearthought.layout.TableLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

class LowerOrUpperTailControl extends JPanel {
    private final boolean isLowerTail;
    private final JCheckBox button = new JCheckBox("Set values", false);
    private final RecodeTailComponent component;

    LowerOrUpperTailControl(boolean isLowerTail) {
      this.isLowerTail = isLowerTail;
      if (isLowerTail) {
        component = new RecodeTailComponent(NumberComparison.LESS, NumberComparison.LESS_EQUALS);
      } else {
        component = new RecodeTailComponent(NumberComparison.GREATER, NumberComparison.GREATER_EQUALS);
      }

      double layout[][] = {{TableLayout.PREFERRED, TableLayout.PREFERRED}, {TableLayout.PREFERRED}};
      TableLayout layoutMgr = new TableLayout(layout);
      layoutMgr.setHGap(3);
      setLayout(layoutMgr);

      add(button, "0,0");
      add(component, "1,0");

      ButtonTriggerEnable.Create(button, component);
    }

    public boolean isSelected() {
      return button.isSelected();
    }

    /**
     * An unchecked row adds nothing and returns true. False means the controller call threw; the
     * exception is printed and not rethrown.
     */
    public boolean addRecodingRule(Recoding recoding) {
      if (isSelected()) {
        try {
          if (isLowerTail) {
            RecodeController.addLowerTailRule(recoding, getIntervalEndPoint(), getRecodeValue());
          } else {
            RecodeController.addUpperTailRule(recoding, getIntervalEndPoint(), getRecodeValue());
          }
        } catch (Exception ex) {
          ex.printStackTrace();
          return false;
        }
      }
      return true;
    }

    public IntervalEndPoint getIntervalEndPoint() {
      return component.getIntervalEndPoint();
    }

    public RecodeValue getRecodeValue() {
      return component.getRecodeValue();
    }

    /**
     * Check value fields of the component.
     * @return true if component is valid, false otherwise.
     */
    public boolean validateComponents(JComponent parent) {
      // An unchecked row always passes, whatever its fields hold.
      if (isSelected() && !component.validateControls(parent))
        return false;
      return true;
    }

  }
