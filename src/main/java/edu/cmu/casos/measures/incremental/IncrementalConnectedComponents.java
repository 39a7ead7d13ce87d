package edu.cmu.casos.measures.incremental;

import edu.cmu.casos.measures.largescale.LargeScaleComponentInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Incremental algorithm to determine connected components.
 */
public class IncrementalConnectedComponents {

    private final DisjointSets disjointSets;

    // Post-processed data. Null if dirty.
    private LargeScaleComponentInfo componentInfo;

    /**
     * Constructor for IncrementalConnectedComponents.
     *
     * @param size Number of disjointSets.
     */
    public IncrementalConnectedComponents(int size) {
        disjointSets = new DisjointSets(size);
    }

    /**
     * Getter for disjoint set size.
     *
     * @return Number of disjointSets.
     */
    public int getSize() {
        return disjointSets.getSize();
    }

    /**
     * Connect two nodes.
     *
     * @param nodeA First node.
     * @param nodeB Second node.
     */
    public void union(int nodeA, int nodeB) {
        // We do not check for non-unions
        disjointSets.unionSets(nodeA, nodeB);

        // Invalidate the cached component info
        componentInfo = null;
    }

    /**
     * Copies over components in the DisjointSets.
     */
    private void finish() {
        if (componentInfo == null) {
            componentInfo = new LargeScaleComponentInfo(disjointSets);
        }
    }

    /**
     * Number of components that are not isolates.
     *
     * @return number of components with more than one node.
     */
    public int getNumberOfNonIsolateComponents() {
        finish();
        int count = 0;
        for (int size : componentInfo.componentToSize) {
            if (size > 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Getter for set of nodes in each connected component.
     *
     * @return list of components
     */
    public Collection<List<Integer>> getNonIsolateComponents() {
        finish();
        List<List<Integer>> components = new ArrayList<List<Integer>>();
        int nextIndex = 0;
        // Maps a component id to its position in the result; only entries for non-isolate
        // components are filled.
        int[] componentIDToListIndex = new int[getSize()];
        for (int i = 0; i < componentInfo.componentCount; i++) {
            if (componentInfo.componentToSize[i] > 1) {
                componentIDToListIndex[i] = nextIndex++;
                components.add(new ArrayList<Integer>());
            }
        }
        for (int i = 0; i < getSize(); i++) {
            int component = componentInfo.nodeToComponent[i];
            if (componentInfo.componentToSize[component] > 1) {
                components.get(componentIDToListIndex[component]).add(i);
            }
        }
        return components;
    }

    /**
     * Getter for isolated nodes.
     *
     * @return list of isolated nodes
     */
    public List<Integer> getIsolates() {
        finish();
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < getSize(); i++) {
            if (componentInfo.getNodeComponentSize(i) == 1) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * Getter for the size of the component containing a node.
     *
     * @param id id of node
     * @return component size
     */
    public int getComponentSize(int id) {
        finish();
        return componentInfo.getNodeComponentSize(id);
    }

    /**
     * Get all component sizes in the graph.
     *
     * @return component size array
     */
    public int[] getComponentSizes() {
        finish();
        // Returns the cached array itself, so callers' changes alter the cached info until the
        // next union.
        return componentInfo.componentToSize;
    }

    /**
     * Get the set representative of every node.
     *
     * @return representative per node
     */
    public int[] getParent() {
        int[] parent = new int[getSize()];
        for (int i = 0; i < getSize(); i++) {
            parent[i] = disjointSets.getSet(i);
        }
        return parent;
    }
}
