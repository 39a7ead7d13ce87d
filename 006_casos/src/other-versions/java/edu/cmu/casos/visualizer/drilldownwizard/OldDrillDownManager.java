/*
 * Connects the drill-down checklist page to the visualizer. It gives the page the current
 * meta-matrix's nodesets, and each call to run clears the key-set selection and asks the
 * visualizer to show one level of influence around the nodesets checked on the page. The page is
 * built in the constructor and calls back into this object, so each holds the other.
 */
package edu.cmu.casos.visualizer.drilldownwizard;

import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.keyset.KeySetVisualizerController;

import java.util.List;

public class OldDrillDownManager {

  private VisualizerController visualizerController;

  private OldDrillDownPage pageComponent;

  private KeySetVisualizerController keySetController;

  public OldDrillDownManager(VisualizerController controller,
      KeySetVisualizerController skController) {
    this.visualizerController = controller;
    this.keySetController = skController;

    pageComponent = new OldDrillDownPage(this);
  }

  public OldDrillDownPage getDrillDownPage() {
    return pageComponent;
  }

  public List getAllNodesets() {
    return visualizerController.getCurrentMetaMatrix().getNodesets();
  }

  public List getSelectedNodesets() {
    return pageComponent.getSelectedNodesets();
  }

  /**
   * Selected items are cleared first, so the sphere-of-influence call starts from an empty key-set
   * selection. The checked nodesets are read live from the page on every run.
   */
  protected void run() {
    trace.out("run");
    keySetController.clearSelectedItems();
    keySetController.highlightSelectedAndVisibleItems();

    int numberLevels = 1;
    boolean isVisible = false;
    boolean isHiddenByCommand = false;
    boolean isNodesetLink = true;
    boolean isVisibleWithThis = false;

    List selectedList = this.getSelectedNodesets();
    visualizerController.showSphereOfInfluence(numberLevels, selectedList,
        isVisible, isHiddenByCommand, isNodesetLink, isVisibleWithThis);
  }

}
