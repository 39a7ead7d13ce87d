package edu.cmu.casos.ora.gui.mainview.setoperations.union;

import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.JComboBox;

/**
* Display choices for how the resulting meta-network will handle similar links in the
* union.
*/
class LinkOptionsControl extends WindowUtils.VerticalBoxPanel implements MetaMatrixUnionDialog.IUnionParameterComponent {

  private final JComboBox<EdgeValueRule> linkMethodComboBox;

  /**
  * Construct the link option panel for the meta-network union.
  */
  LinkOptionsControl()
  {
    // All EdgeValueRule values are offered; SUM is preselected.
    this.linkMethodComboBox = new JComboBox<>(EdgeValueRule.values());
    this.linkMethodComboBox.setSelectedItem(EdgeValueRule.SUM);

    alignLeft("Link values combine method:", linkMethodComboBox);
  }

  public void setUnionParameters(UnionAlgorithms.UnionParameters parameters) {
    // Combo box only holds EdgeValueRule values, so the cast holds.
    parameters.edgeValueRule = (EdgeValueRule) linkMethodComboBox.getSelectedItem();
	}
}
