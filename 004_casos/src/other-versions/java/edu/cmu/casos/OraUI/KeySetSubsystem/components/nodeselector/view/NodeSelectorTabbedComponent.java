/*
 * Builds one tab for each non-empty nodeset of a meta-matrix, plus a leading ALL tab when there is
 * more than one nodeset. Each tab holds a child grid that takes its rows from this component's
 * model. createTabs reads metaMatrix, so a meta-matrix must be set before tabs are created.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.controller.KeySetNodeController;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridTabbedView;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.Collections;
import java.util.List;

public class NodeSelectorTabbedComponent extends KeySetGridTabbedView<KeySetNodeModel, KeySetNodeController> {

  protected MetaMatrix metaMatrix;


  public NodeSelectorTabbedComponent(boolean usesSelectionCriteria) {
    super(usesSelectionCriteria);
  }

  public static NodeSelectorTabbedComponent createBasicNodeSelectorComponent(boolean usesSelectionCriteria) {
    NodeSelectorTabbedComponent component = new NodeSelectorTabbedComponent(usesSelectionCriteria);
    component.setController(new KeySetNodeController(component));

    return component;
  }

  /**
   * The controller gets the matrix before resetGrid runs, so anything the reset asks of the
   * controller sees the new matrix.
   */
  public void setMetaMatrix(MetaMatrix metaMatrix) {
    keySetController.setMetaMatrix(metaMatrix);
    this.metaMatrix = metaMatrix;
    resetGrid();
    setDefaultFocus();
  }

  @Override
  public void createTabs() {
    List<Nodeset> nodesetList = metaMatrix.getNodesets();
    boolean initialized = false;

    // The count includes empty nodesets, so two nodesets, one of them empty, still get an ALL tab.
    if (nodesetList.size() > 1) {
      NodeSelectorChildComponent component = NodeSelectorChildComponent.createBasicNodeSelectorTab(this);
      component.initialize();
      initialized = true;
      tabbedPane.addTab("<html><b>ALL</b>", component);
    }
    // Sorts the returned list in place by Nodeset's natural order, which fixes the order of the
    // tabs after ALL.
    Collections.sort(nodesetList);
    for (Nodeset nodeset : nodesetList) {
      if (nodeset.size() > 0) {
        NodeSelectorChildComponent component = NodeSelectorChildComponent.createBasicNodeSelectorTab(this);
        component.setNodeset(nodeset);
        // Only the first tab created is initialized here. With nodesets A, B and C, only ALL is
        // initialized; with one non-empty nodeset X, X is.
        if (!initialized) {
          component.initialize();
          initialized = true;
        }
        tabbedPane.addTab(nodeset.getId(), component);
      }
    }
  }
}
