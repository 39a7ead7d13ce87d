/*
 * Exposes meta-network analysis routines as static native methods backed by the ORA JNI library,
 * together with the plain result holders those routines return and a few Java-side helpers. Native
 * calls hand back MeasureValue, Result, HierarchicalClusters or SubMetaMatrix objects, whose
 * public fields carry a success flag, an error message and the computed numbers or node and edge
 * lists. Several Java overloads only fill in default flags and forward to a native method. The
 * transform methods first turn TransformParameters into an XML string. constructGroups turns a
 * HierarchicalClusters result into one snapshot of the partition per join step.
 */
package edu.cmu.casos.dll;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;
import edu.cmu.casos.ora.gui.reports.panels.TransformParametersXML;
import edu.cmu.casos.scm.worker.ISwingWorkerCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * A general collection of algorithms used to analyze the meta-network.
 */
public class Algorithms
{
    /**
     * Runs once when the class is initialised, which happens before any of its static methods can
     * be called, so the native library is loaded before the first native call.
     */
    static
    {
        OraConstants.loadOraJNILibrary();
    }

    /**
     * Holds a measure's result at graph level, node level or both; isGraphLevel and isNodeLevel
     * say which fields apply, and each NodeSetValue holds one nodeset's values.
     */
    public static class MeasureValue
    {
        public boolean success = true;
        public String errorMessage;
        public boolean isGraphLevel;
        public float graphLevel;
        public boolean isNodeLevel;
        public NodeSetValue[] nodeLevel;
        /**
         * A scale of zero means scale() leaves the matching values unchanged.
         */
        public float nodeLevelScale;
        public float graphLevelScale;

        /**
         * Divides in place by each non-zero scale factor, for example graphLevel 6 with
         * graphLevelScale 2 becomes 3; calling it twice divides twice.
         */
        public void scale()
        {
            if (graphLevelScale != 0.0f) graphLevel /= graphLevelScale;

            if (nodeLevelScale != 0.0f)
            {
                for (NodeSetValue data : nodeLevel)
                {
                    for (int i = 0;  i < data.size();  i++) data.values[i] /= nodeLevelScale;
                }
            }
        }

        /**
         * Sums the value counts of all nodesets; zero when nodeLevel is null.
         */
        public int getTotalNodes()
        {
            int totalNodes = 0;
            if (nodeLevel != null)
                for (NodeSetValue nodeSetValue : nodeLevel) totalNodes += nodeSetValue.size();
            return totalNodes;
        }

        /**
         * Concatenates each nodeset's values in array order into one flat array, so nodesets of
         * sizes 2 and 3 give five values with the second nodeset's starting at position 2; a null
         * nodeLevel gives an empty array.
         */
        public float[] getNodeLevelValues()
        {
            float[] data = new float[getTotalNodes()];
            if (nodeLevel == null) return data;

            int i = 0;
            for (NodeSetValue nodeSetValue : nodeLevel)
                for (int j = 0;  j < nodeSetValue.size();  j++)
                    data[i++] = nodeSetValue.values[j];

            return data;
        }

        /**
         * Returns a copy of the values of the nodeset whose name matches case-insensitively, so
         * changing the copy leaves this result unchanged; if several match the last one wins, and
         * null comes back when none match or nodeLevel is null.
         */
        public float[] getNodeLevelValues(String nodesetName)
        {
            float[] data = null;
            if (nodeLevel == null) return data;
            for (NodeSetValue nodeSetValue : nodeLevel)
            {
                if (nodeSetValue.name.equalsIgnoreCase(nodesetName))
                    data = Arrays.copyOf(nodeSetValue.values, nodeSetValue.values.length);
            }

            return data;
        }
    }

    /**
     * One nodeset's node-level values, with ids and values read as parallel arrays; size() counts
     * values only.
     */
    public static class NodeSetValue
    {
        public String type;
        public String name;
        public String[] ids;
        public float[] values;

        public int size() { return values.length; }
    }

    /**
     * Scalar outcome of a native call: a success flag, an error message and a single float that
     * defaults to zero.
     */
    public static class Result
    {
        public boolean success = true;
        public String errorMessage;
        public float returnValue = 0;
    }

    /**
     * Collects a subset of a meta-network's nodes and edges. Nodesets must be registered through
     * setNodeset or setNodesetByIndices before setGraph, because setGraph resolves its row and
     * column positions through the maps those calls store.
     */
    public static class SubMetaMatrix
    {
        public String description = "";
        public List<OrgNode> nodes = new ArrayList<OrgNode>();
        public List<Edge> edges = new ArrayList<Edge>();

        /**
         * Keyed by nodeset ID; registering the same nodeset again replaces its map but does not
         * remove nodes already appended to nodes.
         */
        private final Map<String,IndexMap> nodesetIndexMap = new HashMap<String, IndexMap>();

        /**
         * Maps each position in the array given to a constructor to the node found there;
         * positions whose ID or index matches no node are not stored, so getNode returns null for
         * them.
         */
        private class IndexMap
        {
            private final Nodeset nodeset;
            private final Map<Integer,OrgNode> map = new HashMap<Integer, OrgNode>();

            public IndexMap(Nodeset nodeset, String[] ids)
            {
                this.nodeset = nodeset;
                for (int i = 0;  i < ids.length;  i++)
                {
                    OrgNode node = nodeset.getNode(ids[i]);
                    if (node != null) map.put(i, node);
                }
            }
            public IndexMap(Nodeset nodeset, int[] indices)
            {
                this.nodeset = nodeset;
                for (int i = 0;  i < indices.length;  i++)
                {
                    OrgNode node = nodeset.getNode(indices[i]);
                    if (node != null) map.put(i, node);
                }
            }
            
            public OrgNode getNode(Integer index) { return map.get(index); }
            public Collection<OrgNode> getNodes() { return map.values(); }
        }
        
        /**
         * @param nodesetName   the nodeset name
         * @param ids      string IDs 
         */
        public void setNodeset(MetaMatrix metaMatrix, String nodesetName, String[] ids)
        {
            Nodeset nodeset = metaMatrix.getNodeset(nodesetName);
            if (nodeset == null) return;
            IndexMap indexMap = new IndexMap(nodeset, ids);
            nodesetIndexMap.put(nodeset.getId(), indexMap);
            nodes.addAll(indexMap.getNodes());
        }

        /**
         * @param nodesetName   the nodeset name
         * @param indices   list of node indices within the nodeset
         */
        public void setNodesetByIndices(MetaMatrix metaMatrix, String nodesetName, int[] indices)
        {
            Nodeset nodeset = metaMatrix.getNodeset(nodesetName);
            if (nodeset == null) return;
            IndexMap indexMap = new IndexMap(nodeset, indices);
            nodesetIndexMap.put(nodeset.getId(), indexMap);
            nodes.addAll(indexMap.getNodes());
        }

        /**
         * Adds the graph's edges between paired positions, where rowIndices[i] and colIndices[i]
         * are positions in the arrays registered for the graph's source and target nodesets, not
         * nodeset indices: after setNodesetByIndices with {4, 9}, row position 1 means the node at
         * index 9. Pairs with no link are skipped, and nothing is added when the graph is not
         * found or the two arrays differ in length.
         */
        public void setGraph(MetaMatrix metaMatrix, String graphName, int[] rowIndices, int[] colIndices)
        {
            Graph graph = metaMatrix.getGraph(graphName);
            if ((graph == null) || (rowIndices.length != colIndices.length)) return;

            IndexMap rowNodesetIndexMap = nodesetIndexMap.get(graph.getSourceNodeset().getId());
            IndexMap colNodesetIndexMap = nodesetIndexMap.get(graph.getTargetNodeset().getId());
            for (int i = 0;  i < colIndices.length;  i++)
            {
                Edge edge = graph.getLink(rowNodesetIndexMap.getNode(rowIndices[i]), colNodesetIndexMap.getNode(colIndices[i]));
                if (edge != null) edges.add(edge);
            }
        }
    }

    // Cluster Algorithms
    public static class HierarchicalClusters
    {
        public String errorMessage;
        public boolean success = true;
        /**
         * Group number of each node, indexed in the order of MetaMatrix.getAllNodes(), which is
         * how constructGroups reads it.
         */
        public int[] initialGroupMembership;
        /**
         * Parallel with targetJoinNodes: entry i names one node from each of the two groups joined
         * at step i.
         */
        public OrgNode[] sourceJoinNodes;
        public OrgNode[] targetJoinNodes;
        public int[] joinTime;
    }
    
    /**
     * Returns one partition per stage: element 0 is the initial grouping built from
     * initialGroupMembership, and element k is the grouping after the k-th join. Groups in the
     * first partition appear in the order their group number first occurs.
     */
    public static List<List<List<OrgNode>>> constructGroups(HierarchicalClusters clusters, MetaMatrix m)
    {
        List<List<List<OrgNode>>> groups = new ArrayList<List<List<OrgNode>>>();
        Map<Integer,List<OrgNode>> map = new HashMap<Integer, List<OrgNode>>();
        List<List<OrgNode>> section = new ArrayList<List<OrgNode>>();
        
        int index = 0;
        for (OrgNode node : m.getAllNodes())
        {
            int groupNum = clusters.initialGroupMembership[index];
            List<OrgNode> group = map.get(groupNum);
            if (group == null)
            {
                group = new ArrayList<OrgNode>();
                section.add(group);
                map.put(groupNum, group);
            }
            group.add(node);
            index++;
        }
        groups.add(section);

        // Each join copies the previous partition before changing it, so earlier snapshots keep
        // their contents; the two joined groups are removed and their union is appended. For
        // example, [{a},{b},{c}] joined on a and b gives [{c},{a,b}].
        for (int i = 0;  i < clusters.sourceJoinNodes.length;  i++)
        {
            OrgNode sourceJoinNode = clusters.sourceJoinNodes[i];
            OrgNode targetJoinNode = clusters.targetJoinNodes[i];
            
            List<OrgNode> group1 = findGroup(sourceJoinNode, section);
            List<OrgNode> group2 = findGroup(targetJoinNode, section);
            List<OrgNode> mergedGroup = new ArrayList<OrgNode>();
            mergedGroup.addAll(group1);
            mergedGroup.addAll(group2);
            
            // The copy is shallow, so unchanged groups are shared between snapshots; no group list
            // is edited here, because each merge builds a new list.
            section = (List<List<OrgNode>>) ((ArrayList<List<OrgNode>>)section).clone();
            section.remove(group1);
            section.remove(group2);
            section.add(mergedGroup);
            groups.add(section);
        }
        return groups;
    }

    /**
     * Finds the group holding this exact node object, compared by reference, or returns null if no
     * group does.
     */
    private static List<OrgNode> findGroup(OrgNode node, List<List<OrgNode>> groups)
    {
        for (List<OrgNode> group : groups)
            for (OrgNode node2 : group)
                if (node2 == node) return group;

        return null;
    }

    // Community Detection Algorithms
    public static native MeasureValue computeComponents(MetaMatrix m, boolean inclIsolates);
    public static native MeasureValue computeDenseSubgraphs(MetaMatrix m, int weak, double min);
    public static native MeasureValue computeNewman(MetaMatrix m, String graphName, boolean run);
    /**
     * Runs Newman with run set to true.
     */
    public static MeasureValue computeNewman(MetaMatrix m, String graphName) {
        return computeNewman(m, graphName, true);
    }
    public static native MeasureValue computeLouvain(MetaMatrix m, Graph[] graphs, String attrName, boolean run);
    public static native MeasureValue computeLeiden(MetaMatrix m, Graph[] graphs, String attrName, boolean run);
    public static native MeasureValue computeConcor(MetaMatrix m, int splits);
    public static native HierarchicalClusters computeNewmanClusters(MetaMatrix m);
    public static native HierarchicalClusters computeGirvanNewmanClusters(MetaMatrix m);
    public static native GraphGeneration.BoolGraph computeCliques(MetaMatrix m, int minClique);
    public static native HierarchicalClusters computeConcorClusters(MetaMatrix m, boolean isRows, boolean isDir);
    public static native HierarchicalClusters computeJohnsonClusters(MetaMatrix m, String graphName, String diffName);

    /**
     * Compute K Means
     */
    public static native Result computeKMeans(MetaMatrix m, String nodeset, String propName, int k, String[] axes, float tolerance);
    public static native void computeFogGroups(MetaMatrix m, Graph graph, int irrelevantSize, int potentialSize) throws DuplicateGraphException, DuplicateNodesetException;
    /**
     * Path search with only the source-to-target direction on, no fixed constraint or
     * intermediary, and weight passed as the threshold.
     */
    public static SubMetaMatrix computePaths(MetaMatrix metaMatrix, OrgNode node1, OrgNode node2, float weight) {
        return computePaths(metaMatrix, node1, node2, true, false, false, false, false, weight, null, null);
    }

    /**
     * Finds the paths between two nodes.
     *
     * @return the nodes and edges on the paths
     */
    public static native SubMetaMatrix computePaths(MetaMatrix m, OrgNode node1, OrgNode node2,
                                                    boolean sourceToTarget, boolean targetToSource, boolean twoMode, boolean adjacent,
                                                    boolean subgraphGiantComponent, float threshold, String fixedConstraint,
                                                    OrgNode fixedIntermediary);

    public static native SubMetaMatrix computeEgoSubNetworks(MetaMatrix m, Graph[] graphs, OrgNode[] egos, int distance, boolean directed, boolean dropIsolates, boolean direction, boolean filterEgo);
    /**
     * Passes null for the graph array, keeps isolates, and turns direction and filterEgo on.
     */
    public static SubMetaMatrix computeEgoSubNetworks(MetaMatrix m, OrgNode[] egos, int distance, boolean directed) {
        return computeEgoSubNetworks(m, null, egos, distance, directed, false, true, true);
    }
    /**
     * Same defaults as the overload above, with directed set to false.
     */
    public static SubMetaMatrix computeEgoSubNetworks(MetaMatrix m, OrgNode[] egos, int distance) {
        return computeEgoSubNetworks(m, null, egos, distance, false, false, true, true);
    }
    public static native MetaMatrix[] computeEgoNetworks(MetaMatrix m, Graph[] graphs, OrgNode[] egos, boolean includeEgos, int distance, boolean directed, boolean dropIsolates, boolean direction, boolean filterEgo);
    public static native float[][] computeMDS(MetaMatrix m, String graphName, int dim);
    public static native MetaMatrix computeIntersect(IMetaMatrixSeries series, String outputGraphName);
    public static native MetaMatrix[] computeSymmetricDifference(IMetaMatrixSeries series, boolean conform);
    public static native MetaMatrix[] conformMatrices(MetaMatrix[] matrices, String attribute);
    public static native MetaMatrix[] partitionByAttribute(MetaMatrix master, String[] graphNames, String nodesetName, String[] attributes);
    public static native Graph matrixAlgebra(MetaMatrix m, Graph[] graphs, boolean[] doUseGraph, boolean[] doTranspose, float[] thresholds, String expression, String dupOldName);
    /**
     * Serialises the parameters to a transform XML string and runs the native transform; an
     * IOException or SAXException while building the XML is printed and reported as false.
     */
    public static boolean transformMetaMatrix(MetaMatrix m, TransformParameters xfParams) {
        try {
            return transformMetaMatrix(m, TransformParametersXML.createTransformXML(xfParams));
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        catch (SAXException e) {
            e.printStackTrace();
            return false;
        }
    }
    public static native boolean transformMetaMatrix(MetaMatrix m, String xfStr);
    /**
     * Unlike transformMetaMatrix, lets the XML-building exceptions propagate to the caller.
     */
    public static boolean transformGraphs(MetaMatrix m, String[] graphNames, TransformParameters xfParams) throws IOException, SAXException {
        return transformGraphs(m, graphNames, TransformParametersXML.createTransformXML(xfParams));
    }
    public static native boolean transformGraphs(MetaMatrix m, String[] graphNames, String xfStr);
    public static native boolean mergeNodesets(MetaMatrix m, String nodeset1, String nodeset2);
    public static native int[] clusterTrails(int[][] groups, float[][] trails, int numGroups, int numKmeans, float minMembership);

    public static native void createSocioCulturalMapFrequencyData(MetaMatrix meta, String graphName, MetaMatrix outputMeta);
    public static native MetaMatrix[] computeSocioCulturalMap(MetaMatrix meta, String topicNodeset);
    public static native void computeSocioCulturalMap(MetaMatrix meta, String topicNodeset, ISwingWorkerCallback callback);

    public static native void createDecisionTree(boolean[] dependents, float[] weights,
                                                 int[] xGraphIndices, int[] yIndices,
                                                 int minLeafNodes, int maxDepth,
                                                 String outGraphPrefix,
                                                 MetaMatrix meta, MetaMatrix output,
                                                 String pathName, String treeName);
    public static native void loadAndRunDecisionTree(MetaMatrix meta, String treePathName,
                                                     MetaMatrix testMeta, MetaMatrix output,
                                                     String outGraphPrefix, String dupOldGraphName);

    public static native void createRandomForest(boolean[] dependents, float[] weights,
                                                 int[] xGraphIndices, int[] yIndices,
                                                 int randomSize, int minLeafNodes, int maxDepth,
                                                 String outGraphPrefix,
                                                 MetaMatrix meta, MetaMatrix output,
                                                 String pathName, String forestName);
    public static native void loadAndRunRandomForest(MetaMatrix meta, String forestPathName,
                                                     MetaMatrix testMeta, MetaMatrix output,
                                                     String outGraphPrefix, String dupOldGraphName);

    public static native MetaMatrix createTopicGroups(MetaMatrix meta, String topicNodesetName,
                                                      String[] dodSocioOnto, String[] domainOnto, String[] micSeedWords,
                                                      String tfidfFn, int numTopics, int numTerms, boolean dfBased, boolean isTopicGroups);
}
