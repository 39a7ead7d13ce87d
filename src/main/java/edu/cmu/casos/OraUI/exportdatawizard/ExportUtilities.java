package edu.cmu.casos.OraUI.exportdatawizard;

import edu.cmu.casos.algo.util.ConcatenatedIterator;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExportUtilities {
    /**
     * Creates an iterator of the MetaMatrix nodes.
     */
    public static ConcatenatedIterator<OrgNode> createNodeIterator(MetaMatrix mm) {
        // Nodes come nodeset by nodeset, in the order getNodesets returns them.
        return createNodeIterator(mm.getNodesets());
    }

    /**
     * Creates an iterator of the nodes in the nodesets.
     */
    public static ConcatenatedIterator<OrgNode> createNodeIterator(List<Nodeset> nodesets) {
        List<Iterator<OrgNode>> iterators = new ArrayList<Iterator<OrgNode>>();
        for (Nodeset ns : nodesets) {
            iterators.add(ns.getNodeList().iterator());
        }
        ConcatenatedIterator<OrgNode> iterator = new ConcatenatedIterator<OrgNode>(iterators);
        return iterator;
    }

    /**
     * Generate a id string for the given node.
     * <p>
     * If the metamatrix contains more than one nodeset, the node key is used as id.
     * <p>
     * Otherwise the plain node id is used.
     */
    public static class NodeIdGenerator {
        private final boolean prefixNodeIds;

        public NodeIdGenerator(MetaMatrix mm) {
            // With one nodeset the plain id is unique; with several, ids can collide across
            // nodesets, so the node key is used.
            this.prefixNodeIds = mm.getNodesetCount() > 1;
        }

        public String getId(OrgNode n) {
            return prefixNodeIds ? OrgNode.getNodeKey(n) : n.getId();
        }
    }

    /**
     * Keeps track of unique keys in a collection and
     * provides an index for each key.
     * <p>
     * Supports converting the keys into an array
     * in which each key is stored at its index.
     */
    public static class HeaderIndexMap {
        private final Map<String, Integer> indexMap = new HashMap<String, Integer>();

        /**
         * Adds the key to the map if it hasn't been added before.
         * <p>
         * If the key already exists, nothing is updated.
         */
        public void add(String key) {
            getOrCreateIndex(key);
        }

        public void addAll(Collection<String> keys) {
            for (String key : keys) {
                add(key);
            }
        }

        /**
         * Get the integer index of the given key.
         * <p>
         * If the key isn't in the list prior to being called, the
         * key is added to the list.
         */
        public Integer getOrCreateIndex(String key) {
            Integer index = indexMap.get(key);
            if (index == null) {
                // New keys take the next free index, so indexes are 0, 1, 2, ... in the order keys
                // are first added, with no gaps.
                index = indexMap.size();
                indexMap.put(key, index);
            }
            return index;
        }

        public int size() {
            return indexMap.size();
        }

        /**
         * Returns a string array of the keys, each key at its index.
         */
        public String[] getKeyArray() {
            String[] keys = new String[size()];
            for (Map.Entry<String, Integer> e : indexMap.entrySet()) {
                // Indexes have no gaps, so every slot is filled; for example, keys added as A, B,
                // C give the array A, B, C.
                keys[e.getValue()] = e.getKey();
            }
            return keys;
        }
    }

}
