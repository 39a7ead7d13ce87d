/*
 * Specializes the meta-network composer for one keyframe of a dynamic meta-network. It gives the
 * title bar keyframe text and icon, and uses a keyframe date control whose change button opens a
 * dialog. On confirm, KeyframeDateChange applies the chosen method, id option and new date to the
 * keyframe being edited.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import edu.cmu.casos.algorithms.metamatrix.KeyframeDateChange;
import edu.cmu.casos.gui.controls.date.DateControls;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.mainview.DynamicMetaNetworkDialogs;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.view.MetaMatrixTreeCellRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class KeyframeComposerPanel extends MetaMatrixComposerPanel {


  public KeyframeComposerPanel(OraFrame oraFrame) {
    super(oraFrame);
  }

  @Override
  protected void setTitle(MetaMatrix metaMatrix) {
    String title;
    if (metaMatrix == null) {
      // With nothing selected, the title is " No Selection" if any meta-matrix is loaded and " No
      // Dataset Loaded" otherwise.
      title = oraController.getDatasetModel().getMetaMatrixCount() > 0 ? " No Selection" : " No Dataset Loaded";
    } else {
      title = "Keyframe: " + metaMatrix.getId();
    }
    oraController.getOraFrame().setChildViewTitleBar(OraFrame.ChildView.DATASET_EDITOR, title, MetaMatrixTreeCellRenderer.KEYFRAME_ICON);
  }

  @Override
  protected void configureDateControl(JPanel configPanel) {
    DateControls.KeyframeMetaDateControl control = DateControls.KeyframeMetaDateControl.createInstance();
    // Stored in the inherited dateControl field, so the superclass works with the keyframe
    // control.
    this.dateControl = control;
    dateControl.setEnabled(true);
    control.addChangeButtonActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        changeKeyframeDate();
      }
    });
    addLabeledComponent(configPanel, "Meta-Network Time", dateControl);
  }


  protected void changeKeyframeDate() {
    DynamicMetaNetworkDialogs.ChangeKeyframeDateDialog dialog = new DynamicMetaNetworkDialogs.ChangeKeyframeDateDialog(oraController.getOraFrame());
    dialog.initialize(metaMatrix);
    dialog.setVisible(true);
    // A cancelled dialog leaves the keyframe unchanged. The keyframe's date only changes when the
    // user confirms.
    if (dialog.isOkay()) {
      KeyframeDateChange.changeKeyframeDate(metaMatrix, dialog.getChangeMethod(), dialog.isChangeIdToNewTime(), dialog.getMetaDate());
    }
  }

}
