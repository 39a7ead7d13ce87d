/*
 * A tab-level grid that takes its rows from its tabbed parent's model instead of building them
 * from the nodeset. populateKeySetModel clears this model and copies the parent's single-selection
 * mode and default selection state. It registers the parent as a selection listener, then adds
 * each parent item whose node belongs to this tab's nodeset, or every parent item when no nodeset
 * is set. Finally it makes all rows visible. The parent's item objects are added themselves rather
 * than new items.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.controller.KeySetNodeController;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

public class NodeSelectorChildComponent extends NodeSelectorComponent {
  /**
   * Unlike the one-argument factory, this one sets the nodeset and initializes the tab right away.
   */
  public static NodeSelectorChildComponent createBasicNodeSelectorTab(NodeSelectorTabbedComponent parent, Nodeset nodeset) {
    NodeSelectorChildComponent component = new NodeSelectorChildComponent(parent);
    component.setController(new KeySetNodeController(component));
    component.setNodeset(nodeset);
    component.initialize();
    return component;
  }

  /**
   * Leaves the nodeset null and the tab uninitialized, so the caller may set a nodeset and must
   * call initialize itself.
   */
  public static NodeSelectorChildComponent createBasicNodeSelectorTab(NodeSelectorTabbedComponent parent) {
    NodeSelectorChildComponent component = new NodeSelectorChildComponent(parent);
    component.setController(new KeySetNodeController(component));
    return component;
  }


  /**
   * Private, so tabs are made only through the two factories, which always attach a controller.
   */
  private NodeSelectorChildComponent(NodeSelectorTabbedComponent parent) {
    super(parent);
  }


  @Override
  public void populateKeySetModel() {
    keySetModel.removeAll();

    keySetModel.setSingleSelectionMode(parent.getKeySetModel().isSingleSelectionMode());

    keySetModel.setDefaultSelectionState(parent.getKeySetModel().getDefaultSelectionState());
    // With the parent listening, a selection made in this tab reaches the tabbed parent as well.
    keySetModel.addKeySetSelectionListener(parent);

    for (KeySetNodeItem item : parent.getKeySetModel().getKeySetItems()) {
      OrgNode node = item.getObject();
      // Items without a node are skipped, since their container id cannot be read.
      if (node != null) {
        String nodesetId = node.getContainer().getId();
        /** If nodeset has been defined, then populate only according to that parameter. */
        if (nodeset != null && !nodesetId.equalsIgnoreCase(nodeset.getId())) {
          continue;
        }
        ((KeySetNodeModel) keySetModel).addItem(item);
      }
    }
    // Makes all rows visible after a rebuild, whatever their visibility was in the parent's model.
    keySetModel.setAllItemsVisible(true);

  }

}
