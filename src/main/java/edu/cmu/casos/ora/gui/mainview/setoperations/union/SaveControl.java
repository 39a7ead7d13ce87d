/*
 * Lets the user either add the union result to the meta-network manager or save it to a file, and
 * writes that choice into the union parameters. The two radio buttons share one button group, so
 * only one can be on at a time, and the file field matters only when saving is chosen. Owning
 * pages check isSaveUnion and getSaveFilename to reject an empty filename before running the
 * union.
 */
package edu.cmu.casos.ora.gui.mainview.setoperations.union;

import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
* Display a radio group with adding to meta-network list or create a meta-network
* file in the file system.
*/
class SaveControl extends JPanel implements MetaMatrixUnionDialog.IUnionParameterComponent
{
  /**
   * Selected from the start, so a fresh control sends the result to the manager.
   */
  private final JRadioButton returnUnion = new JRadioButton("Add the union to the meta-network manager", true);
  private final JRadioButton saveUnion = new JRadioButton("Save to file:", false);
  private final CasosFileChooserTextField saveField;

  public SaveControl(OraController oraController)
  {
    super(new BorderLayout());
    this.saveField = new CasosFileChooserTextField(oraController);
    saveField.setFileChooserType(JFileChooser.SAVE_DIALOG);
    saveField.setLabel("");

    ButtonGroup radioButtonGroup = new ButtonGroup();
    radioButtonGroup.add(returnUnion);
    radioButtonGroup.add(saveUnion);
    WindowUtils.VerticalBoxPanel controlPanel = new WindowUtils.VerticalBoxPanel();
    controlPanel.alignLeft(returnUnion);
    controlPanel.strut(3);
    controlPanel.alignLeft(new ButtonLabeledComponent(saveUnion, saveField));
    this.add(controlPanel, BorderLayout.NORTH);
  }

  public boolean isAddToManager()
  {
    return returnUnion.isSelected();
  }
  
  public boolean isSaveUnion()
  {
    return saveUnion.isSelected();
  }

  public String getSaveFilename()
  {
    return saveField.getFilename();
  }

  public void setUnionParameters(UnionAlgorithms.UnionParameters parameters)
  {
    // An empty filename means no file, so processUnionResults adds the result to the workspace
    // only when this is empty.
    if (isSaveUnion())
      parameters.unionSaveFilename = getSaveFilename();
    else
      parameters.unionSaveFilename = "";
  }
}
