/*
 * A dialog in which a WorkflowController, built from the given DynadsController, drives a tree
 * panel, an editor panel and a next/previous button bar. All three panels are registered as event
 * listeners before initialize() runs, so any event it fires reaches each of them. The tree sits in
 * a left column at its preferred width, the editor fills the rest, and the button bar takes the
 * place of the hidden Okay button in the status area.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.orgahead.controller.DynadsController;
import edu.cmu.casos.orgahead.controller.OrgAheadController;
import edu.cmu.casos.util.PreferencesModel;

import info.clearthought.layout.TableLayout;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class DynadsDialog extends OkayCancelCasosDialog {
  private final WorkflowController controller;
  private WorkflowTreePanel workflowSelectorPanel;
  private WorkflowEditorPanel workflowEditorPanel;
  private NextPreviousButtonPanel buttonPanel;

  public DynadsDialog(final JFrame parent, final PreferencesModel preferencesModel, final DynadsController dynadsController) {
    super(parent, preferencesModel);
    this.controller = new WorkflowController(dynadsController);
    this.workflowSelectorPanel = new WorkflowTreePanel(controller);
    this.workflowEditorPanel = new WorkflowEditorPanel(controller);
    this.buttonPanel = new NextPreviousButtonPanel(controller);
    this.controller.addEventListener(workflowSelectorPanel);
    this.controller.addEventListener(workflowEditorPanel);
    this.controller.addEventListener(buttonPanel);
    this.controller.initialize();
    setTitle("Dynads Simulator");
    createCenterPanel();
    // The Okay button is hidden; navigation comes from the right-aligned button bar set on the
    // next line instead.
    super.setVisibleOkayButton(false);
    super.setSouthStatusComponent(WindowUtils.wrapRight(buttonPanel));
  }

  private void createCenterPanel() {
    final int PAD = 10;
    // One row fills the height. Of the two columns, the tree takes its preferred width and the
    // editor takes the remaining space, with a 10-pixel gap between them.
    final double[][] layout = new double[][]{
            {TableLayout.PREFERRED, TableLayout.FILL},
            {TableLayout.FILL}
    };

    final TableLayout tableLayout = new TableLayout(layout);
    tableLayout.setHGap(PAD);
    final JPanel panel = new JPanel(tableLayout);
    panel.add(workflowSelectorPanel, "0,0");
    panel.add(workflowEditorPanel, "1,0");
    super.setCenterComponent(panel);
  }

  @Override
  protected void setDefaultBounds() {
    // Set dimensions
    final int dialogWidth = 600;
    final int dialogHeight = 500;
    // Places the dialog at the screen origin with a size of 600 by 500 pixels.
    super.setBounds(0, 0, dialogWidth, dialogHeight);
  }

  /**
   * Launches the dialog on its own, with no parent frame and no preference model, by building the
   * controller chain OraController → OrgAheadController → DynadsController. Constructing the
   * OrgAheadController also creates its default directories, and closing the window ends the JVM.
   */
  public static void main(String[] args) throws Exception {
    WindowUtils.setNativeLookAndFeel();
    try {
      // create controllers
      final OraController oraController = new OraController(null);
      final OrgAheadController orgAheadController = new OrgAheadController(oraController);
      final DynadsController dynadsController = new DynadsController(orgAheadController);

      final DynadsDialog indDialog = new DynadsDialog(null, null, dynadsController);
      indDialog.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          System.exit(0);
        }
      });
      indDialog.setVisible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
