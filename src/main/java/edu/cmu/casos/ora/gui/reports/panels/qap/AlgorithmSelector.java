/*
 * Panel of three significance-test check boxes, all checked at start; callers read the choice
 * through the is* methods rather than the boxes.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;

import javax.swing.JCheckBox;

class AlgorithmSelector extends VerticalBoxPanel {
  public JCheckBox correlationCheckbox = new JCheckBox("Correlation (using Permutation significance testing)", true);
  public JCheckBox ypermutationCheckbox = new JCheckBox("Regression (using Y-Permutation significance testing)", true);
  public JCheckBox dekkerCheckbox = new JCheckBox("Regression (using Double-Dekker Semi-Partialling significance testing)", true);

  public AlgorithmSelector() {
    alignLeft(correlationCheckbox);
    alignLeft(ypermutationCheckbox);
    alignLeft(dekkerCheckbox);
  }

  /**
   * Disabling only greys the box out and keeps its checked state, so re-enabling restores the
   * earlier choice.
   */
  void setsEnabledDekker(boolean enabled) {
    dekkerCheckbox.setEnabled(enabled);
  }

  /**
   * A box counts only when it is both enabled and checked, so a disabled Dekker box reads false
   * even if ticked.
   */
  boolean isCorrelation() {
    return correlationCheckbox.isEnabled() && correlationCheckbox.isSelected();
  }

  boolean isYPermutation() {
    return ypermutationCheckbox.isEnabled() && ypermutationCheckbox.isSelected();
  }

  boolean isDekker() {
    return dekkerCheckbox.isEnabled() && dekkerCheckbox.isSelected();
  }
}
