/*
 * Modal dialog that hosts a RecodingPanel and exposes its validation and resulting Recoding. The
 * panel exists only after initialize runs, so isValidControlState and getRecoding must not be
 * called before it.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;

import java.awt.Dialog;
import java.awt.Window;

public class MatrixRecodeDialog extends OkayCancelDialog {
  private RecodingPanel recodingPanel;

  public MatrixRecodeDialog(Window parent) {
    super(parent, Dialog.ModalityType.APPLICATION_MODAL);
    setTitle("Matrix Recoding");
  }

  public void initialize() {
    VerticalBoxPanel instructions = new VerticalBoxPanel();
    instructions.alignLeft("<html>Use this dialog to change link values in networks. Only the options from currently active tab below will be applied.");
    instructions.strut(10);
    setNorthComponent(instructions);

    // Center panel has tabbed pane of control panels.
    recodingPanel = new RecodingPanel();
    // Making the panel and its children non-opaque lets the dialog background show through.
    WindowUtils.setOpaqueRecursive(recodingPanel, false);
    setCenterComponent(recodingPanel);

    setBounds(0, 0, 500, 500);
  }

  public boolean isValidControlState() {
    // The panel itself serves as the parent for any error dialogs its checks raise.
    return recodingPanel.validateComponents(recodingPanel);
  }

  public Recoding getRecoding() throws Exception {
    return recodingPanel.getRecoding();
  }
}
