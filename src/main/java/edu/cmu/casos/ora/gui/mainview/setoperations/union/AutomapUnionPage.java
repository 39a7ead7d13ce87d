package edu.cmu.casos.ora.gui.mainview.setoperations.union;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
* Display options for Automap meta-network and semantic network unions.
*/
class AutomapUnionPage extends MultiplePageCasosDialog.ApplyPage implements MetaMatrixUnionDialog.IParameterPage
{
  private MetaMatrixUnionDialog dialog;
  private JCheckBox semanticNetworkCheckbox;
  private JComboBox<EdgeValueRule> edgeValueRuleComboBox;
  private SaveControl saveControl;

  /**
  * Construct a new page for the Automap union operation.
  *
  * @param dialog the owner dialog
  */
  AutomapUnionPage(MetaMatrixUnionDialog dialog)
  {
    this.dialog = dialog;
    setTitle("Automap Union");
    setDescription("Union of Automap generated meta-networks or semantic networks.");
  }

  /**
   * No banner is shown for this page.
   */
  protected JPanel createBannerPanel()
  {
    return null;
  }

  protected JPanel createContentPanel()
  {
    // Semantic-network mode starts checked; it also makes a union added to the workspace be named
    // "Consolidated".
    this.semanticNetworkCheckbox = new JCheckBox("Treat the meta-networks as semantic networks", true);
    this.edgeValueRuleComboBox = new JComboBox<>(EdgeValueRule.values());
    // SUM is the default, matching LinkOptionsControl on the general page.
    edgeValueRuleComboBox.setSelectedItem(EdgeValueRule.SUM);

    // SaveControl needs the dialog's controller, so this must run after the constructor has stored
    // the dialog.
    saveControl = new SaveControl(dialog.getOraController());

    WindowUtils.VerticalBoxPanel controlPanel = new WindowUtils.VerticalBoxPanel();
    controlPanel.alignLeft(new TitledSeparator("Options"));
    controlPanel.strut(5);
    controlPanel.alignLeft(20, "Link values combine method:", edgeValueRuleComboBox);
    controlPanel.strut(3);
    controlPanel.indentLeft(semanticNetworkCheckbox, 20);
    controlPanel.strut(10);
    controlPanel.alignLeft(new TitledSeparator("Result options"));
    controlPanel.strut(5);
    controlPanel.indentLeft(saveControl, 20);
    controlPanel.strut(10);

    return WindowUtils.createNorthPanel(controlPanel);
  }

  /**
  * Set the parameters for the meta-network union based on the chosen
  * criteria.
  *
  * @param parameters stores the result options
  */
  public void setUnionParameters(UnionAlgorithms.UnionParameters parameters)
  {
    // Called before validateControlState, so parameters get filled even when validation later
    // fails.
    parameters.semanticNetworks = semanticNetworkCheckbox.isSelected();
    parameters.edgeValueRule = (EdgeValueRule) edgeValueRuleComboBox.getSelectedItem();
    saveControl.setUnionParameters(parameters);
  }

  /**
  * Validate the control state. Report errors and position the focus to the bad
  * control if not valid.
  *
  * @return <code>true</code> if this page is validated, <code>false</code> otherwise
  */
  public boolean validateControlState()
  {
    // Only the file choice needs a name; adding to the manager never needs one.
    if (saveControl.isSaveUnion() && saveControl.getSaveFilename().isEmpty())
    {
      JOptionPane.showMessageDialog(dialog, "Please specify an output filename.",
        "No Save Filename", JOptionPane.ERROR_MESSAGE);
      // Focus moves to the save control so the user can type the missing filename.
      saveControl.requestFocus();
      return false;
    }
    return true;
  }
}
