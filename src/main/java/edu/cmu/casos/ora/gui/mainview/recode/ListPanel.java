/*
 * Hosts a list of RecodeControl rows, each read as one interval-to-value rule. Rows are added and
 * removed only at the end, and each change rebuilds the whole layout so the grid matches the list.
 * Validation checks every row first, then builds a Recoding to test that no two rule intervals
 * overlap.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class ListPanel extends JPanel {
  private final List<RecodeControl> recodeControls = new ArrayList<RecodeControl>();

  ListPanel() {
    layoutControls();
  }

  public int getControlCount() {
    return recodeControls.size();
  }

  public boolean isEmpty() {
    return getControlCount() == 0;
  }

  public void setEnabled(boolean b) {
    for (RecodeControl c : recodeControls) {
      c.setEnabled(b);
    }
  }

  public boolean validateControls(JComponent controlParent) {
    for (int i = 0; i < getControlCount(); i++) {
      if (!recodeControls.get(i).validateControls(controlParent))
        return false;
    }
    // Rows are validated first, so getRecoding only runs on controls whose fields passed their own
    // checks.
    if (!getRecoding().validateDisjoint()) {
      JOptionPane.showMessageDialog(controlParent,
          "<html>The intervals for the rules overlap.<br>Please check the intervals.",
          "Overlapping Intervals",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

  /**
   * A new Recoding is built on every call, with its rules added in row order.
   */
  public Recoding getRecoding() {
    Recoding recoding = new Recoding();
    for (RecodeControl c : recodeControls) {
      recoding.addRule(c.getInterval(), c.getRecodeValue());
    }
    return recoding;
  }

  public void addNewControl() {
    recodeControls.add(new RecodeControl());
    layoutControls();
  }

  /**
   * On an empty list this does nothing.
   */
  public void removeLastControl() {
    int lastIndex = getControlCount() - 1;
    if (lastIndex >= 0) {
      recodeControls.remove(lastIndex);
      layoutControls();
    }
  }

  /**
   * Layout all control components using layout manager.
   */
  private void layoutControls() {
    // Clearing all children before re-adding them keeps removed rows from staying on screen.
    super.removeAll();

    // Setup grid table layout.
    double layout[][] = {
        {TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
        {TableLayout.PREFERRED}
    };
    TableLayout layoutMgr = new TableLayout(layout);
    layoutMgr.setHGap(5);
    layoutMgr.setVGap(5);
    setLayout(layoutMgr);

    // Layout existing recode controls.
    int row = 0;
    for (int i = 0; i < getControlCount(); i++) {
      // Each insert lands before the starting template row, so control rows take indices 0 to n-1
      // and the template row ends up last.
      layoutMgr.insertRow(row, TableLayout.PREFERRED);
      String rowStr = String.valueOf(row++);
      add(new JLabel("Set values"), "0," + rowStr);
      add(recodeControls.get(i), "1," + rowStr);
    }

  }
}
