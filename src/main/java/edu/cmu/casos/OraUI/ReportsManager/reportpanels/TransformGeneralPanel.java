/*
 * Report page offering the general meta-network transformations through one
 * TransformParametersControl under an instruction label. The control is built from a preset group
 * of flags in initUI. onMetaMatrixSelection then limits which transforms can be toggled by how
 * many meta-matrices the report covers, and getTransformParameters reads the user's choices back.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.Updatable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.TransformParametersControl;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TransformGeneralPanel extends AbstractReportPanel implements Updatable {
	
	static final String INSTRUCTIONS =
		"<html>" +
		"<b>General transformations</b>: select one or more of the following transformations to apply " +
		"to each meta-network. The transformations are applied to the meta-network as a whole, " +
		"and are done in the order listed.";
  
  private TransformParametersControl transformParametersControl;

	public TransformGeneralPanel(OldWizardMainPanel mainPanel, GenerateReportsDialog dialog) {
		super(mainPanel, dialog);
		initUI();
	}
  public void onMetaMatrixSelection() {
  	// Conform is enabled only when the series holds more than one meta-matrix, and partition
  	// matrices are never enabled on this page; every other transform stays enabled. With a single
  	// meta-matrix, count is 1, so conform is disabled.
  	int count = getGenerateReportsDialog().getReportMetaMatrixSeries().size();
    TransformParameters enabled = new TransformParameters(true); // all enabled
    enabled.conform = (count > 1);
    enabled.createPartitionMatrices = false;
    transformParametersControl.setEnabled(enabled);
  }
  public TransformParameters getTransformParameters() {
    return transformParametersControl.getParameters();
  }
  
  public TransformParametersControl getTransformControl(){
	  return transformParametersControl;
  }
  
  private void initUI() {

    // Starts from all flags false and sets seven of them; the rest, including dichotomize and
    // createPartitionMatrices, stay false in the set handed to the control.
    TransformParameters values = new TransformParameters(false); // all disabled
    values.binarize = true;
    values.filterEdges = true;
    values.conform = true;
    values.createUnionMatrices = true;
    values.symmetrize = true;
    values.removeIsolates = true;
    values.removePendants = true;
    transformParametersControl = new TransformParametersControl(values);

    Box centerBox = new Box(BoxLayout.Y_AXIS);
    centerBox.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS)));
    centerBox.add(Box.createVerticalStrut(15));
    centerBox.add(WindowUtils.alignLeft(transformParametersControl));
    	
    JPanel mainPanel = getContentPanel();
    mainPanel.add(WindowUtils.alignLeft(centerBox), BorderLayout.CENTER);

  }

  protected boolean validateUserInput() {
		return true;
	}
  /**
   * Lays out and repaints the page again after its contents change.
   */
  public void update() {
    validate();
    repaint();
    
  }
}
