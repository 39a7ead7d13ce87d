package edu.cmu.casos.ora.gui.mainview.setoperations.union;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

/**
* Display options for a general purpose meta-network union.
*/
class GeneralUnionPage extends MultiplePageCasosDialog.ApplyPage implements MetaMatrixUnionDialog.IParameterPage
{
  private MetaMatrixUnionDialog dialog;
  private LinkOptionsControl linkOptions;
  private AttributeOptionsPanel attributeOptions;
  private CustomAttributePanel customAttributePanel;
  private SaveControl saveControl;

  /**
  * Construct a new page for the general meta-network union.
  *
  * @param dialog the owner dialog
  */
  GeneralUnionPage(MetaMatrixUnionDialog dialog)
  {
    this.dialog = dialog;
    setTitle("General Union");
    setDescription("General purpose meta-network union.");
  }


  /**
   * Nothing to refresh when this page is shown.
   */
  @Override
  public void pageOpened()
  {
  }

  /**
  * Build the content panel.
  */
  protected JPanel createContentPanel()
  {
    // One border object is shared by the three tab panels.
    Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);

    linkOptions = new LinkOptionsControl();
    linkOptions.setBorder(border);

    attributeOptions = new AttributeOptionsPanel();
    attributeOptions.setBorder(border);

    customAttributePanel = new CustomAttributePanel();
    customAttributePanel.setBorder(border);

    saveControl = new SaveControl(dialog.getOraController());

    // Settings from every tab are applied, not only from the visible one.
    JLabel descriptionPrompt = new JLabel("<html>Set the parameters for the union using the tab " +
      "pages below. The settings across all tabs will be used.");

    // The tabs for holding the union parameters
    JTabbedPane tabs = new JTabbedPane();
    // Wrapped to the top so the short link panel is not stretched over the tab height.
    tabs.addTab("Link Options", WindowUtils.wrapTop(linkOptions));
    tabs.addTab("Attribute Options", attributeOptions);
    tabs.addTab("Custom Attributes", customAttributePanel);

    // The panel for describing where to put the result
    WindowUtils.VerticalBoxPanel savePanel = new WindowUtils.VerticalBoxPanel();
    savePanel.alignLeft(new TitledSeparator("Where should the union meta-network result go?"));
    savePanel.indentLeft(saveControl, 20);
    savePanel.strut(10);

    // Build the full page
    return WindowUtils.createBorderPanel(descriptionPrompt, tabs, savePanel, 0, 5);
  }

  /**
  * Set the parameters for the meta-network union based on the chosen
  * criteria.
  *
  * @param parameters stores the result options
  */
  public void setUnionParameters(UnionAlgorithms.UnionParameters parameters)
  {
    // Each part writes its own fields; the save control runs last, and no two parts write the same
    // field.
    linkOptions.setUnionParameters(parameters);
    attributeOptions.setUnionParameters(parameters);
    customAttributePanel.setUnionParameters(parameters);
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
    // The same filename check as the Automap page; without it the save would get an empty
    // filename.
    if (saveControl.isSaveUnion() && saveControl.getSaveFilename().isEmpty())
    {
      JOptionPane.showMessageDialog(dialog, "Please specify an output filename.",
        "No Save Filename", JOptionPane.ERROR_MESSAGE);
      saveControl.requestFocus();
      return false;
    }
    return true;
  }
}
