/*
 * Exposes native graph algorithms through JNI, plus Java helpers that turn native results into
 * MetaMatrix structures: clustering, paths, ego networks, union, topic models, folding and matrix
 * algebra. The native methods hand back small holder classes (Result, HierarchicalClusters,
 * SubMetaMatrix, UnionResult), and callers read their public fields. constructGroups replays the
 * merge sequence in a HierarchicalClusters into one grouping snapshot per step. createMetaMatrix
 * builds a standalone MetaMatrix from a SubMetaMatrix, such as the one computePaths returns. The
 * native library is loaded once, when the class is first used, before any native call can be
 * bound.
 */
package edu.cmu.casos.oradll;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.Utils.WorkQueue;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Algorithms {

    public static final String MATRIX_ADD = "add";
    public static final String MATRIX_SUBTRACT = "subtract";
    public static final String MATRIX_MULTIPLY = "multiply";

    static {
        // Runs once on first use of the class; every native method declared below depends on this
        // load.
        OraConstants.loadOraJNILibrary();
    }

    /**
     * Returns one snapshot per step: index 0 is the initial grouping, and index k+1 is the
     * grouping after joining sourceJoinNodes[k] with targetJoinNodes[k]. Entry ii of
     * initialGroupMembership is paired with the ii-th node of mm.getAllNodes(), so both must
     * follow the same node order. Example: membership {0,1,0} over nodes A,B,C gives [[A,C],[B]];
     * a join of A with B then yields [[A,C,B]].
     */
    public static List<List<List<OrgNode>>> constructGroups(Algorithms.HierarchicalClusters c, MetaMatrix mm) {

        List<List<List<OrgNode>>> result = new ArrayList<List<List<OrgNode>>>();

        // Maps a membership number to its list, so nodes sharing a number land in one group;
        // groups keeps the groups in first-seen order.
        Map<Integer, List<OrgNode>> groupMap = new HashMap<Integer, List<OrgNode>>();
        List<OrgNode> nodeList = new ArrayList<OrgNode>();
        // Copied into a list so nodes can be fetched by position to match the membership array.
        for (OrgNode node : mm.getAllNodes()) nodeList.add(node);
        List<List<OrgNode>> groups = new ArrayList<List<OrgNode>>();

        for (int ii = 0; ii < c.initialGroupMembership.length; ii++) {
            OrgNode n = nodeList.get(ii);
            int gr = c.initialGroupMembership[ii];
            List<OrgNode> grList = groupMap.get(gr);
            if (grList == null) {
                grList = new ArrayList<OrgNode>();
                groups.add(grList);
                groupMap.put(gr, grList);
            }
            grList.add(n);
        }

        // The initial grouping is recorded before any merge is applied.
        result.add(groups);

        // sourceJoinNodes and targetJoinNodes are read as parallel arrays of equal length, one
        // join per index, applied in order.
        for (int ii = 0; ii < c.sourceJoinNodes.length; ii++) {
            OrgNode n1 = c.sourceJoinNodes[ii];
            OrgNode n2 = c.targetJoinNodes[ii];
            List<OrgNode> gr1 = findGroup(n1, groups);
            List<OrgNode> gr2 = findGroup(n2, groups);
            // A fresh list is built, so gr1 and gr2 stay unchanged inside the earlier snapshots
            // that still reference them.
            List<OrgNode> merged = new ArrayList<OrgNode>();
            merged.addAll(gr1);
            merged.addAll(gr2);
            // make a shallow copy of 'groups' for a snapshot since we will be manipulating it
            groups = (List<List<OrgNode>>) ((ArrayList) groups).clone();
            groups.remove(gr1);
            groups.remove(gr2);
            // The merged group is appended at the end, so later snapshots list it after the
            // untouched groups.
            groups.add(merged);
            result.add(groups);
        }
        return result;
    }

    /**
     * Matches by reference (==), not equals, and returns the first group holding that exact node,
     * or null when no group does.
     */
    private static List<OrgNode> findGroup(OrgNode n, List<List<OrgNode>> groups) {
        for (List<OrgNode> group : groups) {
            for (OrgNode node : group) {
                if (node == n)
                    return group;
            }
        }
        return null;
    }

    /**
     * Nodes are added first, each into a nodeset found or created by its container's id and type.
     * Edges come second because getNodeClass looks up those nodesets by the endpoint containers'
     * ids. Each edge goes into a network keyed by its original graph id, with its source, target
     * and value kept.
     */
    public static MetaMatrix createMetaMatrix(String label, SubMetaMatrix sub) {

            MetaMatrix mm = new MetaMatrix(label);
        // Events stay off during the bulk build and are switched back on only after the dirty bit
        // is cleared.
        mm.setEnableEvents(false);

            for (OrgNode n : sub.nodes) {
                mm.getOrCreateNodeClass(n.getContainer().getId(), n.getContainer().getType()).addNode(n);
            }

            for (int ii = 0; ii < sub.edges.length; ii++) {
                Edge e = sub.edges[ii];
                mm.getOrCreateNetwork(e.getGraph().getId(),
                        mm.getNodeClass(e.getSourceNode().getContainer().getId()),
                        mm.getNodeClass(e.getTargetNode().getContainer().getId()))
                        .createEdge(e.getSourceNode(), e.getTargetNode(), e.getValue());
            }

            // Clears the modified flag set by the additions, so the freshly built matrix starts
            // out unmodified.
            mm.clearDirtyBit();
        mm.setEnableEvents(true);
            return mm;
        }

    /**
     * Result and HierarchicalClusters carry success and errorMessage fields for the caller to
     * inspect after these calls.
     */
    public static native Result computeComponents(MetaMatrix mm, String clusterProperty);
    public static native Result computeNewman(MetaMatrix mm, String clusterProperty);
    public static native HierarchicalClusters computeNewmanClusters(MetaMatrix mm);
    public static native HierarchicalClusters computeGirvanNewmanClusters(MetaMatrix mm);
    public static native Result computeConcor(MetaMatrix mm, int iterations);
    public static native GraphGeneration.BoolGraph computeCliques(MetaMatrix mm, int maxClique);
    public static native HierarchicalClusters computeConcorClusters(MetaMatrix mm, boolean directional, boolean diagonal);
    public static native HierarchicalClusters computeJohnsonClusters(MetaMatrix mm, String nodeSubset, String measure);
    public static native Result computeKMeans(MetaMatrix mm, String nodeSubset, String measure, int clusterCount, String[] attributeNames, float weightFactor);
    public static native void computeFogGroups(MetaMatrix mm, Graph groupGraph, int clusterCount, int levelCount) throws DuplicateGraphException, DuplicateNodesetException;

    /**
     * Convenience form: directed, unweighted, no path-length or infinite option, no especiallyItem
     * and no excluded node.
     */
    public static SubMetaMatrix computePaths(MetaMatrix mm, OrgNode source, OrgNode target, int length) {
        return computePaths(mm, source, target, true, false, false, false, length, null, null);
    }

    public static native SubMetaMatrix computePaths(MetaMatrix mm, OrgNode source, OrgNode target, boolean directed, boolean weighted, boolean pathLength, boolean infinite, int length, String especiallyItem, OrgNode excludeNode);
    public static native SubMetaMatrix computeEgoSubNetworks(MetaMatrix mm, OrgNode[] egos, int maxSize, boolean directedLinks);
    public static native MetaMatrix computeEgoNetworks(MetaMatrix mm, OrgNode[] egos, int maxSize, boolean directedLinks);

    public static native Result computeMDS(MetaMatrix mm, String nodeSubset, int dimensions);
    public static native UnionResult computeUnion(IMetaMatrixSeries mm, UnionParameters params, WorkQueue queue);
    public static native UnionResult computeUnionDirectory(String directory, UnionParameters params, WorkQueue queue);
    public static native MetaMatrix computeIntersect(IMetaMatrixSeries mm, String label);

    /**
     * Topic models (latent Dirichlet allocation, latent semantic analysis) over concept-by-text
     * networks. The input is a directory of files, a series of meta-networks or one existing
     * concept-by-text graph. The answer is the resulting MetaMatrix, or another object (a message)
     * when nothing was computed.
     */
    public static native Object computeLDA(String directory, IMetaMatrixSeries series, Graph conceptByText, int numberOfTopics, int iterations, int stepSize, float beta, int numberOfTopicMembers, WorkQueue queue);
    public static native Object computeLSA(String directory, IMetaMatrixSeries series, Graph conceptByText, int numberOfTopics, int numberOfTopicMembers, WorkQueue queue);
    public static native Object computeLda(IMetaMatrixSeries series, int numberOfTopics, int iterations, int stepSize, WorkQueue queue);
    public static native Object computeLdaDirectory(String directory, int numberOfTopics, int iterations, int stepSize, WorkQueue queue);
    public static native MetaMatrix[] conformMatrices(MetaMatrix[] matrixList, String approach);
    public static native MetaMatrix[] partitionByAttribute(MetaMatrix mm, String[] classes, String attributeName, String[] values);

    /**
     * Passes the enum constant's name (for example "DOT_PRODUCT") to native code, not its title,
     * since toString returns the title.
     */
    public static Graph foldGraph(MetaMatrix mm, Graph g, boolean tryCleaning, String prefix, FoldMethod preserveWeights, MetaMatrix result) {
        return foldGraph(mm, g, tryCleaning, prefix, preserveWeights.name(), result);
    }

    private static native Graph foldGraph(MetaMatrix mm, Graph g, boolean tryCleaning, String prefix, String preserveWeights, MetaMatrix result);
    public static native Graph matrixAlgebra(MetaMatrix mm, Graph[] graphs, float[] multipliers, String operation, String label);
    public static native boolean transformMetaMatrix(MetaMatrix mm, TransformParameters params);
    public static native boolean transformGraphs(MetaMatrix mm, String[] graphIds, TransformParameters params);
    public static native boolean mergeNodesets(MetaMatrix mm, String id1, String id2);

    public static native int[] clusterTrails(int[][] timeIndexs, float[][] ids, int nodeCount, int trailCount, float ratio);
    public static native int test();

    /**
     * The title is the display text, and toString returns it so UI lists show "Shared Links" and
     * the like; descriptions may contain a <br> tag.
     */
    public enum FoldMethod {
        DOT_PRODUCT ("Shared Links", "Counts links (non-zero) that nodes have in common.<br>For binary networks this counts the number of shared links for each node pair."),
        PATTERN_MATCH ("Link Pattern", "Counts links (zero and non-zero) that nodes have in common."),
        PEARSON_CORRELATION ("Pearson Correlation", "Computes the Pearson Correlation for each node pair.")
        ;

        String title;
        String description;

        FoldMethod(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public String toString() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * createMetaMatrix reads both arrays: nodes to build the nodesets and edges to build the
     * networks.
     */
    public static class SubMetaMatrix {
        public String description;
        public OrgNode [] nodes;
        public Edge[] edges;
    }

    public static class Result {
        public boolean success = true;
        public String errorMessage;
        public float returnValue = 0;
    }

    /**
     * constructGroups reads initialGroupMembership (group number per node position) and the two
     * join arrays; joinTime is not read in this class.
     */
    public static class HierarchicalClusters {
        public String errorMessage;
        public boolean success = true;
        public int[] initialGroupMembership;
        public OrgNode[] sourceJoinNodes;
        public OrgNode[] targetJoinNodes;
        public int[] joinTime;
    }

    public static class UnionResult {
        public MetaMatrix metaMatrix;
        public int count;
        public String errorMessage;

        /**
         * Only errorMessage decides failure; metaMatrix and count are not checked.
         */
        public boolean isError() {
            return errorMessage != null;
        }
    }

    /**
     * Defaults are a "sum" method for links and numeric attributes, empty strings for text method,
     * dates and save file, and both flags off.
     */
    public static class UnionParameters {
        public String method = "sum";
        public String numericAttributeMethod = "sum";
        public String textAttributeMethod = "";
        public boolean linkPropertiesAndSources = false;
        public boolean semanticNetworks = false;
        public String criteriaDateBegin = "";
        public String criteriaDateEnd = "";
        public String unionSaveFilename = "";
        /**
         * Evaluated separately for each new instance, so it reflects the processors available at
         * construction time.
         */
        public int numberOfThreads  = Runtime.getRuntime().availableProcessors();

        public UnionParameters() {}
        /**
         * Changes only the method; every other field keeps its default.
         */
        public UnionParameters(String method) {
            this.method = method;
        }
    }

    public static class MeasureValue {
        public String errorMessage;
        public boolean isGraphLevel;
        public float graphLevel;
        public boolean isNodeLevel;
        public NodeSetValue[] nodeLevel;
        public float scale;
    }

    public static class NodeSetValue {
        public String type;
        public String name;
        public String[] ids;
        public float[] values;
    }
}
