/*
 * Builds a Recoding that copies links of each listed value into separate destinations, with one
 * rule per value typed in the text field. Each rule is a single-point interval. Its RecodeValue
 * carries a name suffix built from the value, plus a new link weight: 1 when binarizing is
 * checked, otherwise the original value. It also records whether the origin link is deleted.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class CreateCategoryGraphsPanel extends VerticalBoxPanel implements IRecodingPanel {
  private JCheckBox removeLinksButton = new JCheckBox("Remove links from origin network", false);
  private JCheckBox binarizeLinksButton = new JCheckBox("Binarize links in destination networks", false);
  private JTextField edgeValuesTextField = new JTextField();

  CreateCategoryGraphsPanel() {
    initialize();
  }

  public void initialize() {
    alignLeft("<html>Copies links of the same value into new networks.");
    strut(5);
    alignLeft("<html>For example: links encoded as {1=HighSchool, 2=College, 3=PostGraduate} would be copied to three new networks.");
    strut(10);
    alignLeft("<html>Enter space-separated link values to recode to new networks:");
    strut(3);
    alignLeft(edgeValuesTextField);
    strut(5);
    alignLeft(binarizeLinksButton);
    strut(3);
    alignLeft(removeLinksButton);
    // Binarize starts checked and removing from the origin starts unchecked.
    binarizeLinksButton.setSelected(true);
  }

  public void setEnabled(boolean b) {
    binarizeLinksButton.setEnabled(b);
    edgeValuesTextField.setEnabled(b);
    removeLinksButton.setEnabled(b);
  }

  public boolean validateControls(JComponent controlParent) {
    // The field is reparsed on each call rather than cached, so the check reflects the current
    // text.
    if (getCategoryEdgeValues().isEmpty()) {
      JOptionPane.showMessageDialog(this,
          "Please enter at least one category link value.",
          "No Link Values",
          JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    return true;
  }

  public boolean isBinarizeSelected() {
    return binarizeLinksButton.isSelected();
  }

  public boolean isRemoveFromOrigin() {
    return removeLinksButton.isSelected();
  }

  public List<Float> getCategoryEdgeValues() {
    return StringUtils.splitToFloats(edgeValuesTextField.getText());
  }

  public Recoding getRecoding() throws Exception {
    Recoding recoding = new Recoding();
    for (float edgeValue : getCategoryEdgeValues()) {
      String label;
      // Whole numbers print without a decimal: 2.0 gives " - 2" and 2.5 gives " - 2.5". Values
      // beyond int range saturate in the cast, fail the equality and fall back to Float.toString.
      if ((int)edgeValue == edgeValue)
        label = Integer.toString((int)edgeValue);
      else
        label = Float.toString(edgeValue);
      RecodeValue recodeValue = new RecodeValue(" - " + label,
          isBinarizeSelected() ? (float) 1.0 : edgeValue);
      recodeValue.setDeleteOriginEdge(isRemoveFromOrigin());
      // Interval(edgeValue) uses one closed end point as both bounds, so the rule matches exactly
      // that value. Every listed value, repeats included, is passed to addRule.
      recoding.addRule(new Interval(edgeValue), recodeValue);
    }
    return recoding;
  }

  /**
   * Standalone harness that shows the panel alone in a packed frame.
   */
  public static void main(String[] args) throws Exception {

    JFrame f = new JFrame("Test");
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    WindowUtils.setNativeLookAndFeel();
    CreateCategoryGraphsPanel panel = new CreateCategoryGraphsPanel();
    VerticalBoxPanel panels = new VerticalBoxPanel();
    panels.add(panel);
    f.add(WindowUtils.createNorthPanel(panels), BorderLayout.CENTER);
    f.pack();
    f.setLocationRelativeTo(null);
    f.setVisible(true);
  }

}
