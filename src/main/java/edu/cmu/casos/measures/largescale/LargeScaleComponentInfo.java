/*
 * Numbers the sets of a disjoint-set structure as dense components and keeps per-component
 * tallies. initialize gives components ids 0 to componentCount - 1, in the order each root's first
 * member appears, records each node's id, then counts members. initializeComponentTo only
 * allocates zeroed edge and size arrays. A negative component id marks a node with no component
 * and is skipped by the size code.
 */
package edu.cmu.casos.measures.largescale;

import edu.cmu.casos.measures.incremental.DisjointSets;

import java.util.Arrays;
import java.util.BitSet;

public class LargeScaleComponentInfo {

    public int componentCount = 0;
    public int[] nodeToComponent;
    public int[] componentToSize;
    public long[] componentToEdgeCount;
    public double[] componentToEdgeSum;
    public String[] componentToLabel;

    public LargeScaleComponentInfo(){
    }

    /**
     * Initializes class with sizes
     *
     * @param disjointSets Disjoint set data structure
     */
    public LargeScaleComponentInfo(DisjointSets disjointSets) {
        initialize(disjointSets);
    }

    /**
     * Initializes class with sizes
     *
     * @param disjointSets Disjoint set data structure
     */
    public void initialize(DisjointSets disjointSets) {
        nodeToComponent = new int[disjointSets.getSize()];
        // enumerate components
        // Note that disjoint set root indexes may not be in (0,componentCount]
        int[] disjointSetRootToComponent = new int[disjointSets.getSize()];
        Arrays.fill(disjointSetRootToComponent, -1);
        componentCount = 0;
        for (int i = 0; i < disjointSets.getSize(); i++) {
            int node = i;
            int nodeRoot = disjointSets.getSet(node);
            int component = disjointSetRootToComponent[nodeRoot];

            // Example: if nodes 0, 1 and 2 have roots 5, 5 and 2, they get components 0, 0 and 1.
            if (component == -1) {
                component = componentCount;
                disjointSetRootToComponent[nodeRoot] = component;
                componentCount++;
            }
            nodeToComponent[node] = component;
        }
        computeComponentMembersCount();
    }

    /**
     * componentToSize is also reset to zeros here, so computeComponentMembersCount must run again
     * if sizes are needed.
     */
    public void initializeComponentTo() {
        componentToEdgeCount = new long[componentCount];
        componentToEdgeSum = new double[componentCount];
        componentToSize = new int[componentCount];
    }

    public int getNodeCount() {
        return nodeToComponent == null ? 0: nodeToComponent.length;
    }

    public int getNodeComponentSize(int row) {
        int componentId = nodeToComponent[row];
        // A negative id gives 0 instead of indexing the array.
        return componentId >= 0 ? componentToSize[componentId]: 0;
    }

    /**
     * Needs nodeToComponent and componentCount already set, and rebuilds every size from zero.
     */
    public void computeComponentMembersCount() {
        componentToSize = new int[componentCount];
        for (int row = 0; row < nodeToComponent.length; row++) {
            int component = nodeToComponent[row];
            if (component >= 0)
                componentToSize[component]++;
        }
    }

    /**
     * Scans all nodes; a c that no node has gives an empty mask.
     */
    public BitSet getNodeMask(int c) {
        BitSet mask = new BitSet(getNodeCount());
        for(int i = 0; i < nodeToComponent.length; i++)
            if(nodeToComponent[i] == c)
                mask.set(i);
        return mask;
    }
}
