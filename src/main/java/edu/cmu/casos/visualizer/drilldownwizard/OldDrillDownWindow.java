/*
 * Pairs the drill-down checklist with a key-set node selector for the same visualizer. A change to
 * the selector's key-set selection, for one key or many, reruns the drill-down, as does a click on
 * the checklist; both paths end in OldDrillDownManager.run. Showing the dialog first deselects all
 * keys and reinitializes the selector.
 */
package edu.cmu.casos.visualizer.drilldownwizard;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetAnyNodeModel;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.keyset.KeySetVisualizerController;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class OldDrillDownWindow extends CasosDialog {

  private OldDrillDownManager drillDownManager;

  private NodeSelectorTabbedComponent nodeSelector;

  private KeySetAnyNodeModel keySetModel;

  private VisualizerController siController;

  private KeySetVisualizerController keySetController;

  public OldDrillDownWindow(VisualizerFrame visualizerFrame) {
    super(visualizerFrame, true, visualizerFrame.getController().getOraController()
        .getPreferencesModel());
    this.siController = visualizerFrame.getController();

    this.nodeSelector =
        KeySetVisualizerController.createSelectorComponentForVisualizer(visualizerFrame
            .getController(), this);
    this.keySetModel = this.nodeSelector.getKeySetModel();
    this.keySetController =
        new KeySetVisualizerController(nodeSelector.getKeySetModel(), siController);

    // createTopSubCommands must run before any selection event arrives, since both handlers use
    // drillDownManager, which that method creates.
    keySetModel.addKeySetSelectionListener(new IKeySetSelectionListener<Integer>() {
      public void keySetSelectionPerformed(Integer key, boolean value) {
        drillDownManager.run();
      }

      public void keySetSelectionPerformed(Collection<Integer> keys, boolean value) {
        drillDownManager.run();
      }
    });

    this.setLayout(new BorderLayout());
    Box vbox = new Box(BoxLayout.Y_AXIS);

    createTopSubCommands(vbox);
    this.add(vbox, BorderLayout.NORTH);
    this.add(this.nodeSelector, BorderLayout.CENTER);
  }

  /**
   * Clearing every key before showing starts each opening with no nodes selected, whatever was
   * chosen the previous time.
   */
  public void setVisible(boolean b) {
    keySetModel.setAllItemsSelected(false);
    nodeSelector.initialize();

    super.setVisible(b);
  }

  protected void setDefaultBounds() {
    this.setBounds(225, 200, 500, 400);
  }

  public void createTopSubCommands(Box vbox) {
    this.drillDownManager = new OldDrillDownManager(siController, keySetController);
    this.setTitle("Drill Down Wizard");
    // Set non-modal here so the visualizer window stays usable while the wizard is open.
    super.setModal(false);

    vbox.add(drillDownManager.getDrillDownPage());
  }

}
