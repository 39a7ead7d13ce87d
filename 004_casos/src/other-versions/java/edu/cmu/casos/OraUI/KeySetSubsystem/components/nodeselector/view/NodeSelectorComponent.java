/*
 * Shows the nodes of one Nodeset as rows of a key-set grid, with id and title columns followed by
 * the nodeset's node properties sorted by id, ignoring case. populateKeySetModel rebuilds the
 * model from the nodeset and carries over the selection and visibility of items whose node was
 * already listed. initialize calls updateGrid and then registers the component as a selection
 * listener on its own model, so every selection change repaints it. createBasicNodeSelectorTab
 * wires a controller, sets the nodeset and initializes, in that order. createNodeSelectorComponent
 * only wires the controller and leaves the rest to the caller.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.controller.KeySetNodeController;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridView;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeSelectorComponent
  extends KeySetGridView<KeySetNodeModel, KeySetNodeController>
  implements IKeySetSelectionListener {

  /**
   * Null means no nodeset is chosen: getColumnNames then adds class columns, and
   * populateKeySetModel leaves the model untouched.
   */
  protected Nodeset nodeset = null;

  public static NodeSelectorComponent createBasicNodeSelectorTab(Nodeset nodeset) {
    NodeSelectorComponent component = new NodeSelectorComponent();
    component.setController(new KeySetNodeController(component));
    component.setNodeset(nodeset);
    component.initialize();
    return component;
  }

  public static NodeSelectorComponent createNodeSelectorComponent() {
    NodeSelectorComponent component = new NodeSelectorComponent();
    component.setController(new KeySetNodeController(component));
    return component;
  }

  public NodeSelectorComponent() {
    super();

  }

  public NodeSelectorComponent(NodeSelectorTabbedComponent parent) {
    super(parent);
  }

  @Override
  public void initialize() {
    updateGrid();
    getKeySetModel().addKeySetSelectionListener(this);
  }

  @Override
  public boolean isInitialized() {
    // keySetGrid is not assigned here, so this stays false until code elsewhere sets it.
    return keySetGrid != null;
  }

  public void setNodeset(Nodeset nodeset) {
    this.nodeset = nodeset;
  }

  public Nodeset getNodeset() {
    return nodeset;
  }


  @Override
  public List<IPropertyIdentity> getColumnNames() {
    List<IPropertyIdentity> columnNames = new ArrayList<IPropertyIdentity>();
    columnNames.add(KeySetNodeItem.ENTITY_ID);
    columnNames.add(KeySetNodeItem.ENTITY_TITLE);
    /** If nodeset hasn't been defined, then display nodeset. */
    if (nodeset == null) {
      columnNames.add(KeySetNodeItem.CLASS_ID);
      columnNames.add(KeySetNodeItem.CLASS_TYPE);
    }
    if (nodeset != null) {
      // Sorting a new list leaves the container's own collection in its order.
      List<IPropertyIdentity> propertyIdentities = new ArrayList<IPropertyIdentity>(nodeset.getNodePropertyIdentityContainer().getPropertyIdentities());

      Collections.sort(propertyIdentities, new Comparator<IPropertyIdentity>() {
        @Override
        public int compare(IPropertyIdentity o1, IPropertyIdentity o2) {
          // Comparing ids case-insensitively puts "age" and "Age" next to each other rather than
          // splitting them by case.
          return String.CASE_INSENSITIVE_ORDER.compare(o1.getId(), o2.getId());
        }
      });
      columnNames.addAll(propertyIdentities);
    }
    return columnNames;
  }

  /** Populate items into the KeySetModel, preserving the
   * selection and visibility of previously existing items. */
  @Override
  public void populateKeySetModel() {
    if (nodeset == null) {
      return;
    }

    // Old items are indexed by node before removeAll clears the model, so their state can still be
    // read afterwards.
    Map<OrgNode, KeySetNodeItem> map = new HashMap<OrgNode, KeySetNodeItem>();
    for (KeySetNodeItem item : ((KeySetNodeModel) getKeySetModel()).getKeySetItems()) {
      map.put(item.getObject(), item);
    }

    keySetModel.removeAll();

    for (OrgNode node : nodeset.getNodeList()) {
      // Only nodes whose container id equals this nodeset's id, ignoring case, become rows.
      if (node.getContainer().getId().equalsIgnoreCase(nodeset.getId())) {

        KeySetNodeItem item = createKeySetNodeItem(node);

        // Set default selection state
        item.setSelected(keySetModel.getDefaultSelectionState(), false);
        // Set default visibility to true
        item.setVisible(true);

        // A node seen before keeps its old visibility and selection in place of the defaults set
        // above; a new node keeps the defaults.
        KeySetNodeItem oldItem = map.get(node);
        if (oldItem != null) {
          item.setVisible(oldItem.isVisible());
          item.setSelected(oldItem.isSelected(), false);
        }
        ((KeySetNodeModel) (keySetModel)).addItem(item);
      }
    }
  }

  /**
   * Subclasses can override this to supply a different item for each node.
   */
  public KeySetNodeItem createKeySetNodeItem(OrgNode node) {
    return new KeySetNodeItem(node);
  }

  @Override
  public void keySetSelectionPerformed(KeySetItem<?> item) {
    // We just accept any selection and force a repaint
    repaint();
  }
}
