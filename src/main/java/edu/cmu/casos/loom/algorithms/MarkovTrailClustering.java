package edu.cmu.casos.loom.algorithms;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Clusters trails by comparing the frequencies of their sequences of consecutive locations
 * (Markov states of the given depth).
 */
public class MarkovTrailClustering {

    /**
     * Starts at 0, which the positive-depth check in setDepth can never match, so the constructor
     * always builds the model.
     */
    private int depth;
    private final TrailSet trailSet;
    private final List<MarkovStateFrequency> markovStateFrequencyList = new ArrayList();

    /**
     * Convenience constructor wrapping one graph as a TrailSet
     */
    public MarkovTrailClustering(Graph graph, int depth) throws Exception {
        this(new TrailSet(Arrays.asList(graph)), depth);
    }

    /**
     * Constructor
     *
     * @param trailSet trails for all subjects of interest
     * @param _depth number of consecutive moves to consider
     * @throws Exception if the depth is not positive
     */
    public MarkovTrailClustering(TrailSet trailSet, int _depth) throws Exception {
        this.trailSet = trailSet;
        setDepth(_depth);
    }

    public JniAdaptor createJniAdaptor() {
        return new JniAdaptor(this);
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Set desired depth and recompute Markov model
     *
     * @param d - New depth. Must be positive
     */
    public void setDepth(int d) throws Exception {
        if (d <= 0) {
            throw new Exception("Depth must be positive.");
        }
        // Skips the rebuild only when the depth is unchanged; the model is built before depth is
        // assigned, so depth keeps its old value if building throws.
        if (getDepth() != d) {
            computeMarkovModel(d);
            this.depth = d;
        }
    }

    /**
     * Subjects for which we are tracking movements
     *
     * @return set of tracked subjects.
     */
    private Set<OrgNode> getTrackedSubjects() {
        return trailSet.getTrackedSubjects();
    }

    private Nodeset getSubjectsNodeset() {
        return trailSet.getSubjects();
    }

    /**
     * Compute the frequencies of the movements
     *
     * @param d - Number of consecutive moves to consider
     */
    private void computeMarkovModel(int d) throws Exception {
        // Cleared first so that a rebuild at a new depth never mixes states of different lengths.
        markovStateFrequencyList.clear();
        for (OrgNode s : getTrackedSubjects()) {
            Trail trail = trailSet.getOrCreateTrail(s);
            markovStateFrequencyList.add(new MarkovStateFrequency(s, trail, d));
        }
    }

    /**
     * @param s subject to find markov information for
     * @return MarkovStateFrequency of subject, or null if no match.
     */
    private MarkovStateFrequency getMarkovStateFrequency(OrgNode s) {
        for (MarkovStateFrequency msf : markovStateFrequencyList) {
            // Matches by object identity, so s must be the same OrgNode instance as a tracked
            // subject.
            if (msf.getSubject() == s) {
                return msf;
            }
        }
        return null;
    }

    public List<Similarity> computeSimilarityList(OrgNode s) throws Exception {
        List<Similarity> simList = new ArrayList<>();
        MarkovStateFrequency msf = getMarkovStateFrequency(s);
        for (MarkovStateFrequency other : markovStateFrequencyList) {
            if (other.getSubject() != s) {
                Similarity ss = similarity(msf, other);
                if (ss != null) {
                    simList.add(ss);
                }
            }
        }
        simList.sort(new Comparator<Similarity>() {
            @Override
            public int compare(Similarity t, Similarity t1) {
                // Sorts by descending value. signum keeps small gaps from truncating to zero:
                // values 0.3 and 0.1 differ by 0.2, which a plain int cast would turn into 0.
                return (int) Math.signum(t1.getValue() - t.getValue());
            }
        });
        return simList;
    }

    public List<Similarity> createSimilarityList() throws Exception {
        return createSimilarityListMultiThreaded(Runtime.getRuntime().availableProcessors());
    }

    public List<Similarity> createSimilarityListMultiThreaded(int nThreads) {
        // nThreads must be positive whenever there are items, since zero makes the modulus in
        // createPartition throw ArithmeticException.
        List<List<Integer>> partitionList = createPartition(markovStateFrequencyList.size(), nThreads);
        List<SimilarityThread> threadList = new ArrayList<>();
        // Create threads and run.
        for (int i = 0; i < nThreads; i++) {
            // Threads only read the shared frequency list; each one fills its own result list,
            // which is read only after join.
            SimilarityThread t = new SimilarityThread(markovStateFrequencyList, partitionList.get(i));
            threadList.add(t);
            t.start();
        }
        // Wait for all threads
        for (Thread t : threadList) {
            try {
                t.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Collect and aggregate results.
        List<Similarity> simList = new ArrayList<>();
        for (SimilarityThread t : threadList) {
            simList.addAll(t.getSimilarityList());
        }
        return simList;
    }

    /**
     * Partition a number of items into chunks of relatively equal sizes.
     */
    public List<List<Integer>> createPartition(int nItems, int nThreads) {
        List<List<Integer>> partitionList = new ArrayList<>(nThreads);
        // Create an empty list for indexing and to hold chunk of work
        for (int i = 0; i < nThreads; i++) {
            partitionList.add(new ArrayList<Integer>());
        }
        // Partition
        for (int i = 0; i < nItems; i++) {
            int listIndex = i % nThreads;
            List<Integer> partition = partitionList.get(listIndex);
            partition.add(i);
        }
        return partitionList;
    }

    /**
     * Compute the similarity graph, where the accepted subject-subject similarities are represented by edges.
     *
     * @param filterParameters
     * @throws Exception
     */
    public Graph createSimilarityGraph(FilterParameters filterParameters) throws Exception {
        List<Similarity> similarityList = createSimilarityList();
        return createSimilarityGraph(similarityList, filterParameters);
    }

    /**
     * Transform the list of similarity measures between pairs of trails into a simple graph (nodes are subjects; similarities are edges; weight = similarity)
     *
     * @param similarityList
     * @param filterParameters
     * @throws Exception
     */
    public Graph createSimilarityGraph(List<Similarity> similarityList, FilterParameters filterParameters) throws Exception {
        MetaMatrix metaMatrix = new MetaMatrix("Trail Similarity");
        // The new nodeset copies the id and type of the subjects nodeset, and only tracked
        // subjects are added. Edges therefore link tracked subjects only.
        Nodeset nodeset = metaMatrix.createNodeset(getSubjectsNodeset().getId(), getSubjectsNodeset().getType());
        for (OrgNode node : getTrackedSubjects()) {
            nodeset.addNode(node);
        }
        Graph graph = metaMatrix.createGraph("similarity", nodeset, nodeset);
        for (Similarity s : similarityList) {
            if (filterParameters.accept(s)) {
                graph.createEdge(s.getSource(), s.getTarget(), s.getValue());
            }
        }
        return graph;
    }

    /**
     * Compute and partition on weakly connected components with at least minimumSize members.
     */
    private Map<String, List<OrgNode>> computeWeakComponentClusters(Graph graph, int minimumSize) throws Exception {
        // The graph's meta-matrix is the one built by createSimilarityGraph, so components are
        // computed over the similarity graph alone.
        Algorithms.MeasureValue mv = Algorithms.computeComponents(graph.getMetaMatrix(), true);
        Map<String, List<OrgNode>> result;
        if (mv == null || !mv.success) {
            throw new Exception("Could not compute weak-component algorithm.");
        } else {
            result = createGroupMap(graph, mv);
            removeToMinimumSize(result, minimumSize);
        }
        return result;
    }

    /**
     * Put the group members into a map based on the measure's value.
     */
    private Map<String, List<OrgNode>> createGroupMap(Graph graph, Algorithms.MeasureValue mv) {
        Map<String, List<OrgNode>> map = new HashMap<>();
        // Split into groups
        int j = 0;
        float[] nodeValues = mv.getNodeLevelValues();
        // Assumes the node-level values come in the same order as the source nodeset's nodes.
        for (OrgNode n : (Iterable<OrgNode>) (Iterable) graph.getSourceNodeset().getNodes()) {
            // An isolate still creates its group key, so a group may end up empty; the
            // minimum-size pass removes it unless minimumSize is 0 or less.
            String key = String.valueOf(nodeValues[j]);
            List<OrgNode> group = map.get(key);
            if (group == null) {
                group = new ArrayList<>();
                map.put(key, group);
            }
            // Add to the group if not an isolate
            if (!isIsolateNode(graph, n)) {
                group.add(n);
            }
            j++;
        }
        return map;
    }

    /**
     * Remove groups with less than minimum size.
     */
    private void removeToMinimumSize(Map<String, List<OrgNode>> map, int minimumSize) {
        List<String> toRemove = new ArrayList<>();
        for (String key : map.keySet()) {
            if (map.get(key).size() < minimumSize) {
                toRemove.add(key);
            }
        }
        for (String r : toRemove) {
            map.remove(r);
        }
    }

    private boolean isIsolateNode(Graph graph, OrgNode node) {
        return graph.getOutgoingEdges(node).isEmpty() && graph.getIncomingEdges(node).isEmpty();
    }

    /**
     * Thresholds are whole percentages. Hits, misses and value are multiplied by 100 before
     * comparison, so minimumHits = 1 means hits of at least 0.01, and maximumMisses = 100 means
     * misses of at most 1.0.
     */
    public static class FilterParameters {

        public boolean identicalStates;
        public int minimumHits, maximumMisses, minimumValue;

        public FilterParameters() {
            identicalStates = false;
            minimumHits = 1;
            maximumMisses = 100;
            minimumValue = 1;
        }

        public void validate() throws Exception {
            if (minimumHits <= 0) {
                throw new Exception("Minimum hits must be positive");
            }
            if (minimumValue <= 0) {
                throw new Exception("Minimum value (similarity) must be postiive");
            }
        }

        public boolean accept(Similarity s) {
            boolean accept = false;
            if (s != null) {
                // When identicalStates is required, only pairs whose two trails have exactly the
                // same set of states pass.
                if (s.identicalStates || !identicalStates) {
                    if ((100.0f * s.hits) >= minimumHits) {
                        if ((100.0f * s.misses) <= maximumMisses) {
                            if ((100.0f * s.getValue()) >= minimumValue) {
                                accept = true;
                            }
                        }
                    }
                }
            }
            return accept;
        }
    }

    /**
     * Given two Markov state frequencies, sum the shared frequencies as hits and the unshared ones as misses.
     *
     * @return the similarity, or null if there are not more hits than misses
     */
    public static Similarity similarity(MarkovStateFrequency msf1, MarkovStateFrequency msf2) throws Exception {
        float hits = 0.0f;
        float misses = 0.0f;
        boolean identicalStates = true;

        List<Map.Entry<MarkovState, Float>> list1 = msf1.getList();
        List<Map.Entry<MarkovState, Float>> list2 = msf2.getList();

        int i1 = 0, i2 = 0;
        // Iterate through common locations both i1 and i2 in range.
        while (i1 < list1.size() && i2 < list2.size()) {
            MarkovState ms1 = list1.get(i1).getKey();
            MarkovState ms2 = list2.get(i2).getKey();
            Float f1 = list1.get(i1).getValue();
            Float f2 = list2.get(i2).getValue();
            int cmp = ms1.compareTo(ms2);
            if (cmp > 0) {
                // Move list 2 up to catch up
                identicalStates = false;
                misses += f2;
                i2++;
            } else if (cmp < 0) {
                // Move list 1 up to catch up
                identicalStates = false;
                misses += f1;
                i1++;
            } else {
                // Update and move both i1 and i2
                // i1 and i2 hold the same state.
                hits += Math.min(f1, f2);
                i1++;
                i2++;
            }
        }
        // At least one of the i1 or i2 is exhausted.
        if (i1 < list1.size() || i2 < list2.size()) {
            identicalStates = false;
        }
        // First list is caught up
        while (i1 < list1.size()) {
            misses += list1.get(i1).getValue();
            i1++;
        }
        // Second list is caught up.
        while (i2 < list2.size()) {
            misses += list2.get(i2).getValue();
            i2++;
        }
        // Must have more hits than misses.
        Similarity similarity = null;
        // The Similarity constructor throws unless hits exceed misses, so this check keeps it from
        // throwing.
        if (hits > misses) {
            similarity = new Similarity(msf1.getSubject(), msf2.getSubject(), identicalStates, hits, misses);
        }
        return similarity;
    }

    /**
     * One stage in a Markov chain, identified by its sequence of location ids.
     */
    private class MarkovState implements Comparable<MarkovState> {

        // Unique identifier for this Markov chain made of multiple locations,
        // separated by arrow.
        private final String id;

        /**
         * Joins the ids of seqlen consecutive locations starting at begin with " -> "; begin +
         * seqlen must not exceed the list size.
         */
        public MarkovState(List<OrgNode> locationList, int begin, int seqlen) {
            StringBuffer sb = new StringBuffer();
            for (int i = begin; i < begin + seqlen; i++) {
                if (sb.length() > 0) {
                    sb.append(" -> ");
                }
                sb.append(locationList.get(i).getId());
            }
            id = sb.toString();
        }

        @Override
        public String toString() {
            return id;
        }

        @Override
        public int compareTo(MarkovState ms2) {
            // The comparison ignores case, so ids that differ only in case are treated as the same
            // state and sort together.
            return this.id.compareToIgnoreCase(ms2.id);
        }

        @Override
        public boolean equals(Object obj) {
            boolean equals = false;
            if (obj instanceof MarkovState) {
                equals = 0 == this.compareTo((MarkovState) obj);
            }
            return equals;
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    /**
     * A map of the states sorted in ascending lexical order
     */
    private class MarkovStateFrequency {

        private final OrgNode subject;
        private final Map<MarkovState, Float> map = new TreeMap<>();

        public MarkovStateFrequency(OrgNode s, Trail trail, int depth) {
            subject = s;
            // Locations of the trail in order, for access by index.
            List<OrgNode> locationList = new ArrayList<>();
            // Trail order is the iteration order of the point map's values.
            for (Waypoint waypoint : trail.getPointMap().values()) {
                locationList.add(waypoint.getLocation());
            }
            // A trail of n locations has n - depth + 1 windows, and each one gets an equal share,
            // so the frequencies sum to 1. For example, n = 4 and depth = 2 give 3 windows of 1/3
            // each. A trail shorter than depth adds no states at all.
            float stepFrequency = (float) (1.0 / (locationList.size() - depth + 1));
            for (int i = 0; i + depth <= locationList.size(); i++) {
                createOrIncrement(new MarkovState(locationList, i, depth), stepFrequency);
            }
        }

        public boolean isEmpty() {
            return map.isEmpty();
        }

        public int getNumberOfVisitLocations() {
            return map.size();
        }

        private void createOrIncrement(MarkovState state, Float n) {
            Float f = map.get(state);
            if (f == null) {
                map.put(state, n);
            } else {
                map.put(state, f + n);
            }
        }

        public OrgNode getSubject() {
            return subject;
        }

        /**
         * Returns a fresh copy in the TreeMap's ascending state order, which the merge in
         * similarity relies on.
         */
        public List<Map.Entry<MarkovState, Float>> getList() {
            return new ArrayList<>(map.entrySet());
        }
    }  // MarkovStateFrequency

    public static class Similarity {

        private final OrgNode source, target;
        private final boolean identicalStates;
        private final float hits, misses;

        /**
         * Rejects any pair that similarity would have dropped, so every Similarity has a positive
         * value.
         */
        public Similarity(OrgNode source, OrgNode target, boolean identicalStates, float hits, float misses) throws Exception {
            if (hits <= misses) {
                throw new Exception("Hits must be larger than misses.");
            }
            this.identicalStates = identicalStates;
            this.source = source;
            this.target = target;
            this.hits = hits;
            this.misses = misses;
        }

        public OrgNode getSource() {
            return source;
        }

        public OrgNode getTarget() {
            return target;
        }

        public boolean isIdenticalStates() {
            return identicalStates;
        }

        public float getHits() {
            return hits;
        }

        public float getMisses() {
            return misses;
        }

        public float getValue() {
            return hits - misses;
        }
    } // Similarity


    /**
     * Convenience object to hold data required to compute Markov clusters.
     */
    public static class JniMarkovData {

        public int depth, totalLocations;
        public int[][] locations;
        public float[][] frequencies;

        public JniMarkovData() {

        }
    }

    /**
     * Translate internal markov representation into form that another program (e.g. c) can easily process.
     *
     */
    public static class JniAdaptor {
        // Index assigned to each Markov state.

        private Map<MarkovState, Integer> markovStateIndexMap = new HashMap<>();
        // Map of indices to their subjects.
        private Map<Integer, OrgNode> indexSubjectMap = new HashMap<>();
        private JniMarkovData markovData;

        private JniAdaptor(MarkovTrailClustering markovTrailClustering) {
            // Takes a snapshot of the model as it is now; a later setDepth does not update this
            // adaptor.
            markovData = createJniMarkovData(markovTrailClustering.depth, markovTrailClustering.markovStateFrequencyList);
        }

        public JniMarkovData getJniMarkovData() {
            return markovData;
        }

        /**
         * Convert the MarkovStateFrequency list to a simple format to pass
         * to external apps.
         */
        private JniMarkovData createJniMarkovData(int depth, List<MarkovStateFrequency> markovStateFrequencyList) {
            JniMarkovData jniMarkovData = new JniMarkovData();
            jniMarkovData.depth = depth;
            jniMarkovData.locations = new int[markovStateFrequencyList.size()][];
            jniMarkovData.frequencies = new float[markovStateFrequencyList.size()][];
            int subjectIndex = 0;
            for (MarkovStateFrequency msf : markovStateFrequencyList) {
                int num = msf.getNumberOfVisitLocations();
                // Subjects without states are skipped, so a subject's index here can differ from
                // its position in the frequency list; indexSubjectMap maps the index back.
                if ( num > 0 ) {
                    int si = subjectIndex++;
                    indexSubjectMap.put(si, msf.subject);
                    jniMarkovData.locations[si] = new int[msf.getNumberOfVisitLocations()];
                    jniMarkovData.frequencies[si] = new float[msf.getNumberOfVisitLocations()];
                    int locationIndex = 0;
                    for (Map.Entry<MarkovState, Float> entry : msf.getList()) {
                        jniMarkovData.locations[si][locationIndex] = getOrCreateMarkovStateIndex(entry.getKey());
                        jniMarkovData.frequencies[si][locationIndex] = entry.getValue();
                        locationIndex++;
                    }
                }
            }
            // This is the number of distinct states across all subjects. State indices run from 0
            // to totalLocations - 1 in order of first appearance.
            jniMarkovData.totalLocations = markovStateIndexMap.size();
            // Trim arrays.
            jniMarkovData.locations = Arrays.copyOf(jniMarkovData.locations, subjectIndex);
            jniMarkovData.frequencies = Arrays.copyOf(jniMarkovData.frequencies, subjectIndex);
            return jniMarkovData;
        }

        /**
         * Given an array of trail cluster assignments (0-index holds cluster label for trail 0) create a map matching cluster label (e.g. 3) to lists of trail nodes
         *
         * @param trailClusters cluster label per trail index
         */
        public Map<String, List<OrgNode>> computeClusterMembership(int[] trailClusters) {
            // Map cluster labels to subject lists.
            Map<String, List<OrgNode>> clusterToSubjectListMap = new HashMap<>();
            // For each subject.
            for (Integer i = 0; i < trailClusters.length; i++) {
                // Get cluster label.
                String clusterLabel = String.valueOf(trailClusters[i]);
                // Get associated list
                List<OrgNode> subjectList = clusterToSubjectListMap.get(clusterLabel);
                // Not there yet? Then create one.
                if (subjectList == null) {
                    subjectList = new ArrayList<>();
                    clusterToSubjectListMap.put(clusterLabel, subjectList);
                }
                // Add subject.
                subjectList.add(indexSubjectMap.get(i));
            }
            return clusterToSubjectListMap;
        }

        private Integer getOrCreateMarkovStateIndex(MarkovState markovState) {
            Integer index = markovStateIndexMap.get(markovState);
            if (index == null) {
                // Uses the current size as the new index, which keeps indices dense and in
                // first-seen order.
                index = markovStateIndexMap.size();
                markovStateIndexMap.put(markovState, index);
            }
            return index;
        }
    }

    /**
     * Runs the clustering on a sample file and writes the meta-matrix out.
     */
    public static void main(String[] args) {
        try {
            MetaMatrix metaMatrix = DynetmlImporter.readFile("d:/tavi2/output2.xml").getKeyframeList().get(0);
            Graph g = metaMatrix.getGraph(0);

            long t1 = System.currentTimeMillis();

            MarkovTrailClustering mtc = new MarkovTrailClustering(g, 1);
            
            Graph graph;
            FilterParameters filterParameters = new FilterParameters();
            List<Similarity> similarityList = mtc.createSimilarityList();
            graph = mtc.createSimilarityGraph(similarityList, filterParameters);
            
            mtc.computeWeakComponentClusters(graph, 2);
            long t2 = System.currentTimeMillis();
            System.out.println((t2 - t1) / 1000 + "seconds");
            
            MetaMatrixWriter.toDynetML(g.getMetaMatrix(), new File("d:/tavi2/output2-clusters.xml"));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e);
        }
    } // main

    private static class SimilarityThread extends Thread {

        private final List<MarkovStateFrequency> markovStateFrequencyList;
        private final List<Integer> indices;
        private final List<Similarity> similarityList = new ArrayList<>();

        public SimilarityThread(List<MarkovStateFrequency> markovStateFrequencyList, List<Integer> indices) {
            this.markovStateFrequencyList = markovStateFrequencyList;
            this.indices = indices;
        }

        @Override
        public void run() {
            for (Integer i : indices) {
                // Comparing only with lower indices computes each unordered pair once and skips
                // self-comparison.
                for (int j = 0; j < i; j++) {
                    // For thread safety; do not hit up the graph.
                    try {
                        Similarity s = MarkovTrailClustering.similarity(markovStateFrequencyList.get(i), markovStateFrequencyList.get(j));
                        if (s != null) {
                            similarityList.add(s);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        public List<Similarity> getSimilarityList() {
            return similarityList;
        }
    }
}
