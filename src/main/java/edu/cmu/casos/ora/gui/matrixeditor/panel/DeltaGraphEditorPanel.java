/*
 * Extends the graph editor so one network's grid shows and records pending edits held in a
 * DeltaMetaNetwork. setDelta installs the delta and clears the cached delta network and delta
 * nodesets, which are then resolved on first use: getDeltaNetwork only looks an entry up, while
 * getOrCreateDeltaNetwork creates MODIFY entries for the network and both nodesets. Cell queries
 * map source and target indices to nodes of the graph's nodesets, then to delta nodes by id, and a
 * removed incident node makes the whole cell read as REMOVE. setDelta must run before any lookup,
 * since delta is dereferenced without a null check.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel;

import edu.cmu.casos.metamatrix.DeltaLink;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.matrixeditor.grid.DeltaGraphGrid;
import edu.cmu.casos.ora.gui.matrixeditor.grid.DeltaGraphGridModel;
import edu.cmu.casos.ora.gui.matrixeditor.grid.GraphGrid;
import edu.cmu.casos.ora.gui.matrixeditor.grid.GraphGridModel;

public class DeltaGraphEditorPanel extends GraphEditorPanel {

    private DeltaMetaNetwork delta;

    /**
     * Cached entries of delta for this panel's graph and its two nodesets; cleared by setDelta and
     * filled lazily.
     */
    private DeltaNetwork deltaNetwork;
    private DeltaNodeset deltaSourceNodeClass;
    private DeltaNodeset deltaTargetNodeClass;

    public DeltaGraphEditorPanel(OraController controller) {
        super(controller);
    }

    public DeltaMetaNetwork getDelta() {
        return delta;
    }

    /**
     * Clearing the caches matters: entries resolved against the previous delta would otherwise
     * keep receiving this panel's edits.
     */
    public void setDelta(DeltaMetaNetwork delta) {
        this.delta = delta;
        this.deltaNetwork = null;
        this.deltaTargetNodeClass = null;
        this.deltaSourceNodeClass = null;
    }

    @Override
    protected GraphGridModel createGridModel(boolean useColumnLimits) {
        return new DeltaGraphGridModel(this, graph, useColumnLimits);
    }

    @Override
    protected GraphGrid createGrid(int maxColumns, int pageWidth, boolean useColumnLimits) {
        return new DeltaGraphGrid(this, maxColumns, pageWidth, useColumnLimits);
    }

    public DeltaNetwork getOrCreateDeltaNetwork() {
        if (deltaNetwork == null) {
            deltaSourceNodeClass = getOrCreateDeltaNodeClass(getGraph().getSourceNodeset());
            deltaTargetNodeClass = getOrCreateDeltaNodeClass(getGraph().getTargetNodeset());
            // The network and both nodesets are all created as MODIFY, keyed by the graph's id and
            // the nodesets' ids.
            deltaNetwork = delta.getOrCreateNetwork(graph.getId(), deltaSourceNodeClass, deltaTargetNodeClass, DynamicOperation.MODIFY);
        }
        return deltaNetwork;
    }

    private DeltaNodeset getOrCreateDeltaNodeClass(Nodeset nodeset) {
        return delta.getOrCreateNodeClass(nodeset.getId(), nodeset.getType(),  DynamicOperation.MODIFY);
    }

    /**
     * Only looks the nodeset up; unlike getOrCreateDeltaNodeClass it adds nothing to the delta.
     */
    private DeltaNodeset getDeltaNodeClass(Nodeset nodeset) {
        return (DeltaNodeset) (Object) delta.getNodeset(nodeset.getId());
    }

    /**
     * A found network is cached; if none is found the field stays null and the lookup is repeated
     * on the next call.
     */
    public DeltaNetwork getDeltaNetwork() {
        if (deltaNetwork == null) {
            deltaNetwork = delta.getNetwork(graph.getId());
        }

        return deltaNetwork;
    }

    public DeltaNode getSourceDeltaNode(int sourceIndex) {
        return getDeltaNode(getGraph().getSourceNodeset(), sourceIndex);
    }

    public DeltaNode getTargetDeltaNode(int targetIndex) {
        return getDeltaNode(getGraph().getTargetNodeset(), targetIndex);
    }

    /**
     * An index at or past the nodeset size returns null instead of failing, as does a nodeset the
     * delta does not hold; for example index 5 in a nodeset of 5 nodes returns null.
     */
    private DeltaNode getDeltaNode(Nodeset nodeset, int index) {
        DeltaNode node = null;

        if (index < nodeset.size()) {
            DeltaNodeset deltaNodeset = getDeltaNodeClass(nodeset);

            if (deltaNodeset != null) {
                node = (DeltaNode) deltaNodeset.getNode(nodeset.getNode(index).getId());
            }
        }

        return node;
    }

    /**
     * True when either the source or the target delta node is marked REMOVE, the same answer
     * isRemovedIncidentNode gives.
     */
    public boolean isRemoved(int sourceIndex, int targetIndex) {
        if (isDeltaRemoveNode(getSourceDeltaNode(sourceIndex))) {
            return true;
        } else if (isDeltaRemoveNode(getTargetDeltaNode(targetIndex))) {
            return true;
        }
        return false;
    }

    public boolean isRemovedIncidentNode(int sourceIndex, int targetIndex) {
        DeltaNode sourceDeltaNode = getSourceDeltaNode(sourceIndex);
        if (sourceDeltaNode != null && sourceDeltaNode.getOperation() == DynamicOperation.REMOVE) {
            return true;
        }

        DeltaNode targetDeltaNode = getTargetDeltaNode(targetIndex);
        return targetDeltaNode != null && targetDeltaNode.getOperation() == DynamicOperation.REMOVE;
    }

    /**
     * Removal of an incident node overrides the link's own marker, so a link marked ADD whose
     * source node is marked REMOVE reports REMOVE; with no delta link the result is NULL.
     */
    public DynamicOperation getLinkOperation(int sourceIndex, int targetIndex) {
        DynamicOperation operation = DynamicOperation.NULL;

        // If either incident node is removed then remove the link.
        if (isRemovedIncidentNode(sourceIndex, targetIndex)) {
            return DynamicOperation.REMOVE;
        } // else the link operation is what it is

        DeltaLink link = getLink(sourceIndex, targetIndex);
        if (link != null) {
            operation = link.getOperation();
        }

        return operation;
    }

    boolean isDeltaRemoveNode(DeltaNode node) {
        return node != null && node.getOperation() == DynamicOperation.REMOVE;
    }

    /**
     * Null unless the delta has a network for this graph and both endpoints have delta nodes; the
     * link is then looked up by the delta nodes' ids.
     */
    public DeltaLink getLink(int sourceIndex, int targetIndex) {
        if (getDeltaNetwork() == null) {
            return null;
        }

        DeltaNode sourceNode = getSourceDeltaNode(sourceIndex);
        DeltaNode targetNode = getTargetDeltaNode(targetIndex);

        if (sourceNode == null || targetNode == null) {
            return null;
        }

        ILink link = deltaNetwork.getLink(sourceNode.getId(), targetNode.getId());

        if (link == null) {
            return null;
        } else {
            return (DeltaLink) link;
        }
    }

    // The value param is used for a string value.  Numerical link value is implied.
    public void getOrCreateLink(String sourceId, String targetId, String value, DynamicOperation operation) {
        // Ensures deltaNetwork and both delta nodesets exist before the lookup below dereferences
        // deltaNetwork.
        getOrCreateDeltaNetwork();
        ILink link = deltaNetwork.getLink(sourceId, targetId);
        if (link == null) {
            // With no existing delta link, a NULL operation has nothing to record, so the delta is
            // left untouched.
            if (operation == DynamicOperation.NULL) {
                return;
            } else {
                DynamicOperation create = delta.createLink(deltaNetwork, sourceId, targetId, value, operation);
                if (create != DynamicOperation.NULL) {
                    deltaNetwork.getLink(sourceId, targetId);
                }
            }
        } else {
            DeltaLink deltaLink = (DeltaLink) link;
            // When either endpoint was added in this delta, removing the link clears its marker to
            // NULL, and any other operation keeps it as ADD with the new value.
            if (deltaLink.getSourceNode().getOperation() == DynamicOperation.ADD ||
                    deltaLink.getTargetNode().getOperation() == DynamicOperation.ADD) {
                if (operation == DynamicOperation.REMOVE) {
                    deltaLink.setOperation(DynamicOperation.NULL);
                } else {
                    deltaLink.setOperation(DynamicOperation.ADD);
                    // Float.valueOf throws NumberFormatException for non-numeric text, after the
                    // operation has already been set.
                    deltaLink.setValue(Float.valueOf(value));
                }
            } else {
                // Links between nodes not added in this delta record the requested operation as
                // given, including NULL, and take the new value.
                deltaLink.setOperation(operation);
                deltaLink.setValue(Float.valueOf(value));
            }
        }
    }

}
