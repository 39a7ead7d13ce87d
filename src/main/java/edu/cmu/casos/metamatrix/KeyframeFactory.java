/*
 * Applies a delta metanetwork to a MetaMatrix in place, changing it rather than building a copy.
 * applyDelta handles metanetwork properties first, then nodesets, then networks, and each level
 * descends into its own properties and children (nodes, links). Every delta element carries an
 * operation, and the isAddOperation/isRemoveOperation/isModifyOperation predicates pick the branch
 * that runs. Those predicates apply the enable flags and the union/intersect aggregate flags,
 * which can turn a modify into an add or a remove. Nodesets and graphs are matched by id, or by
 * type and endpoints when the id is empty.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaElement;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNode;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNodeset;
import edu.cmu.casos.metamatrix.interfaces.IDeltaProperty;
import edu.cmu.casos.metamatrix.interfaces.IDeltaPropertyValueOperation;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KeyframeFactory {

  // By default, an "add" operation will create a missing element.
  // Other add policies are allowed.
  public enum AddPolicy { CREATE_ONLY, GET_OR_CREATE }
  private AddPolicy add_policy = AddPolicy.CREATE_ONLY;

  // By default, a "modify" operation retrieves only an existing element,
  // but other modify policies are allowed.
  // Note that a "remove" operation only retrieves existing elements.
  public enum ModifyPolicy { GET_ONLY, GET_OR_CREATE  }
  private ModifyPolicy modify_policy = ModifyPolicy.GET_ONLY;

  // Optionally, some operations can be enabled or disabled, e.g., to test out variants of the data.
  // By default, all operations are enabled.
  private boolean enable_add = true;
  /**
   * Each enable flag is read only inside its matching isXxxOperation predicate, so turning one off
   * makes every element of that kind, at every level, fall through its branch and do nothing.
   */
  private boolean enable_modify = true;
  private boolean enable_remove = true;

  // Optionally, some operations can be aggregated, so that modify is split into either add or remove operations.
  // By default, no operations are aggregated.
  private boolean union_aggregate_modify = false; // if true then convert all modify operations into add operations
  /**
   * With both aggregate flags set, a modify element counts as both add and remove, while add and
   * remove elements count as neither, so only modify elements have any effect. Aggregation depends
   * on isModifyOperation, so with enable_modify off nothing is converted.
   */
  private boolean intersect_aggregate_modify = false; // if true then convert all modify operations into remove operations

  //----------------------------------------------------------------------------

  public KeyframeFactory() {
  }

  public AddPolicy getAddPolicy() {
    return add_policy;
  }

  public void setAddPolicy(AddPolicy policy) {
    add_policy = policy;
  }

  public ModifyPolicy getModifyPolicy() {
    return modify_policy;
  }

  public void setModifyPolicy(ModifyPolicy policy) {
    modify_policy = policy;
  }

  public boolean isEnableAdd() { return enable_add; }
  public void setEnableAdd(boolean enable_add) { this.enable_add = enable_add; }
  public boolean isEnableModify() { return enable_modify; }
  public void setEnableModify(boolean enable_modify) { this.enable_modify = enable_modify; }
  public boolean isEnableRemove() { return enable_remove; }
  public void setEnableRemove(boolean enable_remove) { this.enable_remove = enable_remove; }

  public boolean isUnionAggregate() { return union_aggregate_modify; }
  public void setUnionAggregate(boolean union_aggregate) { union_aggregate_modify = union_aggregate; }
  public boolean isIntersectAggregate() { return intersect_aggregate_modify; }
  public void setIntersectAggregate(boolean intersect_aggregate) { intersect_aggregate_modify = intersect_aggregate; }

  //----------------------------------------------------------------------------
  // Public interface
  //----------------------------------------------------------------------------

  public void applyDelta(MetaMatrix metamatrix, IDeltaMetaNetwork deltaMetaNetwork) throws Exception {

    // Metanetwork properties
    applyDeltaPropertyList(metamatrix, deltaMetaNetwork.getProperties());

    // Nodesets
    for (IDeltaNodeset deltaNodeset : deltaMetaNetwork.getNodesets()) {
      // Nodesets are applied before networks because applyDeltaLink skips any link whose endpoint
      // nodes are missing, so nodes added in this delta must already exist. The casts require the
      // concrete delta classes and throw ClassCastException for any other implementation.
      applyDeltaNodeclass(metamatrix, (DeltaNodeset)deltaNodeset);
    }

    // Networks
    for (IDeltaNetwork deltaNetwork : deltaMetaNetwork.getNetworks()) {
      applyDeltaNetwork(metamatrix, (DeltaNetwork)deltaNetwork);
    }
  }

  //----------------------------------------------------------------------------
  // Nodes and nodeclasses
  //----------------------------------------------------------------------------

  protected void applyDeltaNodeclass(MetaMatrix metamatrix, DeltaNodeset deltaNodeclass) {

    final String class_id = deltaNodeclass.getId();
    final String class_type = deltaNodeclass.getType();

    // Add goes through getOrCreateNodeset, so adding an existing nodeset merges the delta into it.
    // Remove and modify act on every nodeset that getMatchingNodesets returns, so an empty id
    // removes or modifies all nodesets of that type.
    if (isAddOperation(deltaNodeclass)) { // ADD

      Nodeset nodeclass = metamatrix.getOrCreateNodeset(class_id, class_type);
      applyDeltaNodeClass(nodeclass, deltaNodeclass);

    } else {

      List<Nodeset> matching_nodesets = getMatchingNodesets(metamatrix, class_id, class_type);

      for (Nodeset nodeclass : matching_nodesets) {

        // Remove is tested before modify, so under intersect aggregation a modify nodeset takes
        // this branch and is removed.
        if (isRemoveOperation(deltaNodeclass)) { // REMOVE

          metamatrix.removeNodeset(nodeclass);

        } else if (isModifyOperation(deltaNodeclass)) { // MODIFY

          applyDeltaNodeClass(nodeclass, deltaNodeclass);

        }
      }
    }
  }

  /**
   * Applies the class properties, then each node delta in the order given; the node operations
   * decide per node whether to add, remove or modify.
   */
  protected void applyDeltaNodeClass(Nodeset nodeclass, DeltaNodeset deltaNodeclass) {

    // Class property list
    applyDeltaPropertyList(nodeclass, deltaNodeclass.getProperties());

    // Nodes
    for (IDeltaNode node : deltaNodeclass.getNodes()) {
      applyDeltaNode(nodeclass, node);
    }
  }

  /**
   * A null title leaves the current title in place, so a delta that names only properties does not
   * clear the title.
   */
  protected void setNodeTitle(OrgNode node, String title) {
    if (title != null) {
      node.setTitle(title);
    }
  }

  /**
   * Add uses getOrCreateNode, so adding a node that already exists updates its title and
   * properties instead of failing. Modify skips unknown ids, and remove is by id alone.
   */
  protected void applyDeltaNode(Nodeset nodeclass, IDeltaNode deltaNode) {

    final String node_id = deltaNode.getId();
    final String node_title = deltaNode.getTitle();

    if (isAddOperation(deltaNode)) {
      OrgNode node = nodeclass.getOrCreateNode(node_id);
      setNodeTitle(node, node_title);
      applyDeltaPropertyList(node, deltaNode.getProperties());
    } else if (isRemoveOperation(deltaNode)) { // REMOVE
      nodeclass.removeNode(node_id);
    } else if (isModifyOperation(deltaNode)) { // MODIFY
      // Only modify an already existing node
      OrgNode node = nodeclass.getNode(node_id);
      if (node != null) {
        setNodeTitle(node, node_title);
        applyDeltaPropertyList(node, deltaNode.getProperties());
      }
    }
  }  

  //----------------------------------------------------------------------------
  // Networks and graphs
  //----------------------------------------------------------------------------

  protected void applyDeltaNetwork(MetaMatrix metamatrix, DeltaNetwork deltaNetwork) throws Exception {

    final String graph_id = deltaNetwork.getId();
    final String src_class_id = deltaNetwork.getSourceNodeset().getId();
    final String src_class_type = deltaNetwork.getSourceNodeset().getType();
    final String tgt_class_id = deltaNetwork.getTargetNodeset().getId();
    final String tgt_class_type = deltaNetwork.getTargetNodeset().getType();

    // The three operation checks are separate ifs rather than an else-if chain, so with both
    // aggregate flags set a modify network is first added and then removed.
    if (isAddOperation(deltaNetwork)) { // ADD

      List<Nodeset> matching_src_nodesets = getMatchingNodesets(metamatrix, src_class_id, src_class_type);
      // More than one match can happen only when the id is empty and several nodesets share the
      // type. An added network needs exactly one endpoint, so that case throws rather than
      // choosing one.
      if (matching_src_nodesets.size() > 1) {
        throw new Exception("Could not add a network because the source nodeset was not well-defined");
      }

      List<Nodeset> matching_tgt_nodesets = getMatchingNodesets(metamatrix, tgt_class_id, tgt_class_type);
      if (matching_tgt_nodesets.size() > 1) {
        throw new Exception("Could not add a network because the target nodeset was not well-defined");
      }

      final Nodeset src_nodeset;
      // With no match, the endpoint nodeset is created from the delta's id and type, so a network
      // add can bring in its own nodesets.
      if (matching_src_nodesets.size() == 0) {
        src_nodeset = metamatrix.getOrCreateNodeset(src_class_id, src_class_type);
      } else {
        src_nodeset = matching_src_nodesets.get(0);
      }

      final Nodeset tgt_nodeset;
      if (matching_tgt_nodesets.size() == 0) {
        tgt_nodeset = metamatrix.getOrCreateNodeset(tgt_class_id, tgt_class_type);
      } else {
        tgt_nodeset = matching_tgt_nodesets.get(0);
      }

      // An existing graph with this id is reused, and the delta content is merged into it.
      Graph graph = metamatrix.getOrCreateNetwork(graph_id, src_nodeset, tgt_nodeset);
      applyDeltaNetwork(graph, deltaNetwork);
    }

    if (isRemoveOperation(deltaNetwork)) { // REMOVE

      List<Graph> matching_graphs = getMatchingGraphs(metamatrix, deltaNetwork);
      for (Graph graph : matching_graphs) {
        metamatrix.removeGraph(graph);
      }
    }

    // Under union aggregation this modify was already applied as an add above. Applying it again
    // would rerun every link add and sum those link values twice.
    if (isModifyOperation(deltaNetwork) && !isUnionAggregate()) { // MODIFY

      List<Graph> matching_graphs = getMatchingGraphs(metamatrix, deltaNetwork);
      for (Graph graph : matching_graphs) {
        applyDeltaNetwork(graph, deltaNetwork);
      }
    }
  }

  /**
   * Applies network properties first, then each link in order. The cast requires DeltaLink
   * instances.
   */
  protected void applyDeltaNetwork(Graph matrix, DeltaNetwork deltaNetwork) {

    // Network property list
    applyDeltaPropertyList(matrix, deltaNetwork.getProperties());

    // Links
    for (ILink link : deltaNetwork.getLinks()) {
      applyDeltaLink(matrix, (DeltaLink)link);
    }

  }

  protected void applyDeltaLink(Graph matrix, DeltaLink deltaLink) {

    // Endpoints are looked up by id in the graph's own source and target nodesets. If either node
    // is missing the link is ignored, so link deltas never create nodes.
    OrgNode src = matrix.getSourceNodeset().getNode(deltaLink.getSourceNode().getId());
    OrgNode tgt = matrix.getTargetNodeset().getNode(deltaLink.getTargetNode().getId());
    if ((src == null) || (tgt == null)) {
      return;
    }

    Edge link = matrix.getLink(src, tgt);

    // Add creates the edge with the delta value when none exists. Otherwise it sums the values: an
    // existing 2.0 plus a delta of 3.0 gives 5.0, so repeated adds accumulate.
    if (isAddOperation(deltaLink)) { // ADD
      if (link == null) {
        matrix.createEdge(src, tgt, deltaLink.getValue());
      } else {
        // If a link with that type, source and target already exists then *add* a value
        link.setValue(link.getValue()+deltaLink.getValue());
      }
    } else {
      // Remove and modify only act on an existing edge; for an absent one they do nothing.
      if (link == null) { // nothing to do
        return;
      } else {
        if (isRemoveOperation(deltaLink)) {
          if (link != null) {
            matrix.removeEdge(link);
          }
        } else if (isModifyOperation(deltaLink)) {
          // Modify replaces the value instead of summing: an existing 5.0 with a delta of 1.0
          // becomes 1.0.
          link.setValue(deltaLink.getValue());
        }
      }
    }
  }

  //----------------------------------------------------------------------------
  // Get*() methods
  //----------------------------------------------------------------------------

  protected List<Nodeset> getMatchingNodesets(MetaMatrix metamatrix, String nodeset_id, String nodeset_type) {
    // Always returns a list, empty when nothing matches. An empty id matches every nodeset whose
    // type equals nodeset_type ignoring case. Otherwise only the exact id is looked up and the
    // type is ignored, so the list holds at most one nodeset.
    List<Nodeset> nodesets = new ArrayList<Nodeset>();
    if ((nodeset_id.isEmpty())) {
      // Match any nodeset with the same type
      for (Nodeset ns : metamatrix.getNodesets()) {
        if (ns.getType().equalsIgnoreCase(nodeset_type)) {
          nodesets.add(ns);
        }
      }
    } else {
      Nodeset nodeset = metamatrix.getNodeset(nodeset_id);
      if (nodeset != null) {
        nodesets.add(nodeset);
      }
    }
    return nodesets;
  }

  protected List<Graph> getMatchingGraphs(MetaMatrix metamatrix, DeltaNetwork deltaNetwork) {

    final String graph_id = deltaNetwork.getId();
    final String src_class_id = deltaNetwork.getSourceNodeset().getId();
    final String src_class_type = deltaNetwork.getSourceNodeset().getType();
    final String tgt_class_id = deltaNetwork.getTargetNodeset().getId();
    final String tgt_class_type = deltaNetwork.getTargetNodeset().getType();

    List<Graph> graphs = new ArrayList<Graph>();

    // With an empty graph id, graphs are collected for every pair of matched source and target
    // nodesets. For example, 2 source nodesets and 1 target nodeset give 2 getIncidentGraphs
    // calls. With an id, only that graph is looked up and the endpoints are ignored.
    if ((graph_id.isEmpty())) {

      // Match any graph with the same source and target nodeset

      List<Nodeset> src_nodesets = getMatchingNodesets(metamatrix, src_class_id, src_class_type);
      List<Nodeset> tgt_nodesets = getMatchingNodesets(metamatrix, tgt_class_id, tgt_class_type);

      for (Nodeset src_nodeset : src_nodesets) {
        for (Nodeset tgt_nodeset : tgt_nodesets) {
          graphs.addAll(metamatrix.getIncidentGraphs(src_nodeset, tgt_nodeset)); // if none then nothing to do
        }
      }

    } else {

      Graph graph = metamatrix.getGraph(graph_id);
      if (graph != null) {
        graphs.add(graph);
      }

    }

    return graphs;
  }

  //----------------------------------------------------------------------------
  // Properties
  //----------------------------------------------------------------------------

  protected void applyDeltaPropertyList(IDynamicMetaNetworkPropertyElement matrix, Collection<? extends IProperty> deltaPropertyList) {
    // Properties are applied one at a time, in the collection's order. Each one is cast to
    // IDeltaProperty.
    for (IProperty deltaProperty : deltaPropertyList) {
      applyDeltaProperty(matrix, (IDeltaProperty)deltaProperty);
    }
  }

  protected void applyDeltaProperty(IDynamicMetaNetworkPropertyElement matrix, IDeltaProperty deltaProperty) {

    // The type stays in this variable across loop iterations, so a type resolved by the first add
    // is reused by later adds of the same property.
    final String property_id = deltaProperty.getIdentity().getId();
    IPropertyIdentity.Type property_type = deltaProperty.getIdentity().getType(); // may be null

    // Retrieve an existing property (if any)
    IProperty property = matrix.getProperty(property_id);

    // Value operations are processed in list order against the same property. An add early in the
    // list makes the property visible to a remove or modify later in that list.
    for (IDeltaPropertyValueOperation deltaPropertyValueOp : deltaProperty.getValueOperationList()) {

      // The value is compared as text. An empty string tells remove and modify to drop the whole
      // property rather than one value.
      String property_value = deltaPropertyValueOp.getValue().toString();

      if (isAddOperation(deltaPropertyValueOp)) {

        // Sanity check the property type
        IPropertyIdentity identity = matrix.getPropertyIdentityContainer().getPropertyIdentity(property_id); // may be null if the property doesn't exist
        // Type resolution: with no existing identity and no delta type, the type becomes TEXT;
        // with an existing identity and no delta type, the existing type is used; a delta type
        // that differs from the existing one causes this value to be skipped.
        if (identity == null) {
          if (property_type == null) {
            property_type = IPropertyIdentity.Type.TEXT; // Assume a text type
          }
          // Create a new property with the specified type.
          // Note that this works even if the property already exists, since getOrCreateProperty() retrieves if existing.
        } else {
          if (property_type == null) {
            property_type = identity.getType();
          } else if (property_type != identity.getType()) {
            // Type conflicts with the existing property: skip this value
            continue;
          }
        }

        // Reassigning property lets later operations in the same list see a property created here.
        property = matrix.getOrCreateProperty(property_id, property_type, false);
        property.addValue(property_value);
      }

      // A non-empty remove drops one value, and only when the property was found before the loop
      // or created by an earlier add.
      if (isRemoveOperation(deltaPropertyValueOp)) {
        if (property_value.isEmpty()) {
          matrix.removeProperty(property_id);
        } else {
          if (property != null) {
            property.removeValue(property_value);
          }
        }
      }

      // Under either aggregation this modify was already handled by the add or remove branch
      // above. Modify never creates a property: a missing property is left alone, and an empty
      // value deletes the property.
      if (isModifyOperation(deltaPropertyValueOp) && !isUnionAggregate() && !isIntersectAggregate()) {
        if (property != null) {
          if (property_value.isEmpty()) {
            matrix.removeProperty(property_id); // just like a "remove" operation
          } else {
            property.setValue(property_value);
          }
        }
      }
    }
  }

  //----------------------------------------------------------------------------
  // Operations
  //----------------------------------------------------------------------------

  protected boolean isAddOperation(IDeltaElement deltaElement) {
    // Union turns an enabled modify into an add. An ADD element still reaches the last branch and
    // passes if enable_add is set. Intersect makes every element a non-add, even ADD ones.
    if (isUnionAggregate() && isModifyOperation(deltaElement)) {
      return true;
    } else if (isIntersectAggregate()) {
      return false;
    } else {
      return (isEnableAdd() && (deltaElement.getOperation() == DynamicOperation.ADD));
    }
  }

  /**
   * Mirrors isAddOperation: intersect turns an enabled modify into a remove, and union makes every
   * element a non-remove, even REMOVE ones.
   */
  protected boolean isRemoveOperation(IDeltaElement deltaElement) {
    if (isIntersectAggregate() && isModifyOperation(deltaElement)) {
      return true;
    } else if (isUnionAggregate()) {
      return false;
    } else {
      return (isEnableRemove() && (deltaElement.getOperation() == DynamicOperation.REMOVE));
    }
  }

  protected boolean isModifyOperation(IDeltaElement deltaElement) {
    // Ignores the aggregate flags. Callers either test add and remove first in an else-if chain,
    // so a converted modify takes that branch, or check the aggregate flags themselves before
    // running a modify.
    return (isEnableModify() && (deltaElement.getOperation() == DynamicOperation.MODIFY));
  }

  protected DynamicOperation getOperation(IDeltaElement deltaElement) {
    return DynamicOperation.NULL;
  }

}
