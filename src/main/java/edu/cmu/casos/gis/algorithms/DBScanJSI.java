package edu.cmu.casos.gis.algorithms;

import com.infomatiq.jsi.rtree.RTree;

import edu.cmu.casos.metamatrix.OrgNode;

import gnu.trove.procedure.TObjectObjectProcedure;

import edu.cmu.casos.gis.util.BoundingRegion;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Implementation of the DBSCAN algorithm as
 * described in the paper "A Density-Based Algorithm for Discovering
 * Clusters in Large Spatial Databases with Noise" on a 2D field.
 * <ul>
 * <li>Supports {@link BoundingRegion} for region data</li>
 * <li>Uses {@link RTree} for region queries</li>
 * </ul>
 */

public class DBScanJSI<R extends BoundingRegion<R>> {

    /**
     * Cluster ids start at 0; these negative markers and null never collide with a real id.
     */
    private static final Integer NOISE = -1;
    /**
     * Null stands for unclassified; map lookups return it for nodes never seen, and the == checks
     * compare references.
     */
    private static final Integer UNCLASSIFIED =  null;
    private static final Integer NEW = -2;

    private final double epsilon;
    private final int minPoints;
    private int clusterID;
    HashMap<OrgNode, Integer> clusterMap;
    RTree<R, OrgNode > spatialIndex ;
    ArrayList<AbstractMap.SimpleEntry<R,OrgNode>> noise;
    ArrayList<AbstractMap.SimpleEntry<R,OrgNode>>[] clusters;

    /**
     * Constructor.
     * 
     * @param epsilon
     *            Maximum radius of the neighborhood to be considered.
     * @param minPoints
     *            Minimum number of points needed for a neighborhood to be
     *            considered as a cluster.
     */
    public DBScanJSI(final double epsilon, final int minPoints) {
        this.epsilon = epsilon;
        this.minPoints = minPoints;
    }

    /**
     * Collects every entry whose region lies within epsilon of the given region, the given
     * region's own entry included.
     */
    List<AbstractMap.SimpleEntry<R, OrgNode>> rangeQuery(final R sector) {
        final var rangeList = new ArrayList<AbstractMap.SimpleEntry<R,OrgNode>>();
        R target = sector;
        spatialIndex.visitAll(new TObjectObjectProcedure<R, OrgNode>() {
            @Override
            public boolean execute(R region, OrgNode node) {
                // the gap between the two regions along each axis, 0 where they overlap
                double gap0 = Math.max(0, Math.max(region.getMin(0) - target.getMax(0), target.getMin(0) - region.getMax(0)));
                double gap1 = Math.max(0, Math.max(region.getMin(1) - target.getMax(1), target.getMin(1) - region.getMax(1)));
                if (Math.hypot(gap0, gap1) <= epsilon)
                    rangeList.add(new AbstractMap.SimpleEntry<>(region,node));
                return true;
            }
        });
        return rangeList;
    }

    List<AbstractMap.SimpleEntry<R, OrgNode>> rangeQuery(AbstractMap.SimpleEntry<R, OrgNode> entry) {
        return rangeQuery(entry.getKey());
    }


    /**
     * Try to build an entire cluster for a given query object.
     * 
     * @param queryObject
     *            Object for which a cluster should be built.
     * @return True if a cluster could be built for this object, False
     *         otherwise (probably because not enough neighbors for this object).
     */
    private boolean expandCluster(AbstractMap.SimpleEntry<R, OrgNode> queryObject) {
        // The list that will contain all the objects in the neighborhood of
        // queryObject.
        // This list is initialized with all the objects in the neighborhood of
        // queryObject.
        final List<AbstractMap.SimpleEntry<R, OrgNode>> seedList = rangeQuery(queryObject);
        // The query object counts itself, so minPoints includes it.
        if (seedList.size() < minPoints) {
            // Not enough objects in the neighborhood of the query object,
            // so mark it as noise.
            clusterMap.put(queryObject.getValue(), NOISE);
            return false;
        }
        for (int i = 0; i < seedList.size(); i++) {
            AbstractMap.SimpleEntry<R, OrgNode> potentialSeed = seedList.get(i);
            // Add all the objects in the neighborhood of queryObject
            // to its cluster assignments.
            // -2 == NEW
            // -1 == NOISE
            // null == UNCLASSIFIED
            clusterMap.put(potentialSeed.getValue(), clusterID);
            // Removing while iterating forward needs the index step back so the next entry is not
            // skipped.
            if (potentialSeed.equals(queryObject)) {
                // Make sure the original queryObject is not in the seedList since
                // it is already part of the new cluster.
                seedList.remove(i);
                i--; // Adjust index since the removal moves items back one spot.
            }
        }
        // Visit all objects in the seedList and determine if the actual
        // objects in seedList should be added to the current cluster.
        // This means that once we're done here,
        // the complete cluster for the current query object will be built.
        while (seedList.size() > 0) {
            final AbstractMap.SimpleEntry<R, OrgNode> nextSeed = seedList.get(0);
            // Look at the neighbors of nextSeed.
            final List<AbstractMap.SimpleEntry<R, OrgNode>> seedNeighbors = rangeQuery(nextSeed);
            if (seedNeighbors.size() >= minPoints) {
                // The seed's neighborhood must also include enough items.
                // The NEIGHBORHOOD OF THE CURRENT SEEDS
                // must also be added to the cluster.
                for (int i = 0; i < seedNeighbors.size(); i++) {
                    AbstractMap.SimpleEntry<R, OrgNode> p = seedNeighbors.get(i);
                    // A neighbour never classified reads as NEW.
                    final int newNeighborCluster = clusterMap.getOrDefault(p.getValue(), NEW);
                    // New and former noise points join the cluster; points already in this or
                    // another cluster are left as they are.
                    if (newNeighborCluster == NEW || newNeighborCluster == NOISE) {
                        // A new neighbor is also added to the seeds, so its own
                        // neighborhood is looked at in turn.
                        if (newNeighborCluster == NEW) {
                            // The contains check keeps a point from being queued twice.
                            if (!seedList.contains(p))
                                seedList.add(p);
                        }
                        clusterMap.put(p.getValue(), clusterID);
                    }
                }
            }
            // Remove nextSeed from the SeedList
            seedList.remove(0);
        }
        // All the elements in seedList are exhausted-
        // meaning that all objects in the current cluster are found.
        return true;
    }

    /**
     * Performs the DBSCAN algorithm on the entries of the given R-tree.
     * The results are available through {@link #getClusters()} and
     * {@link #getNoise()}.
     * 
     * @param data
     *            The spatial index holding the regions and their nodes.
     */
    public void executeClustering(RTree data) {
        // State is rebuilt on each call, so one instance can cluster several indexes in turn, but
        // only one at a time.
        clusterID = 0;
        spatialIndex = data;
        clusterMap = new HashMap<>();

        // Scramble the data points in order to avoid artificial ordering
        // effects.

        Vector<AbstractMap.SimpleEntry<R,OrgNode>> dataset = new Vector<>();
        TObjectObjectProcedure<R,OrgNode> itemVisitor = new TObjectObjectProcedure<R, OrgNode>() {
            @Override
            public boolean execute(R region, OrgNode node) {
                dataset.add(new AbstractMap.SimpleEntry<>(region,node));
                return true;
            }
        };

        data.visitAll(itemVisitor);

        // Shuffling makes border-point assignment and cluster numbering vary between runs on
        // identical data.
        Collections.shuffle(dataset);

        for (AbstractMap.SimpleEntry<R, OrgNode> nextObject: dataset) {
            // Points already claimed as noise or by an earlier cluster are skipped; noise may
            // still be pulled into a later cluster.
            if (clusterMap.get(nextObject.getValue())==UNCLASSIFIED ) {
                if (expandCluster(nextObject)) {
                    // The id advances only when a cluster is actually formed, so ids stay dense
                    // from 0 to clusterID minus 1 and size the array below.
                    clusterID++;
                }
            }
        }

        // For example three clusters yield clusters[0..2]; with none formed the array is empty and
        // every point is noise.
        clusters = new ArrayList[clusterID];
        noise = new ArrayList<>();

        for (int i=0;i < clusters.length;i++)
            clusters[i] = new ArrayList<>();

        // These counters are only tallied and never returned.
        int noiseCount = 0;
        int notKnownCount = 0;
        int clusteredCount = 0;

        for (AbstractMap.SimpleEntry<R,OrgNode> nextObject: dataset) {
            Integer nextClusterId = clusterMap.get(nextObject.getValue());
            if (nextClusterId == UNCLASSIFIED) {
                notKnownCount += 1;
                continue;
            } else if (nextClusterId == NOISE) {
                noise.add(nextObject);
                noiseCount += 1;
                continue;
            } else if (nextClusterId >= 0) {
                clusters[nextClusterId].add(nextObject);
                clusteredCount += 1;
            }
        }
    }

    public ArrayList<AbstractMap.SimpleEntry<R,OrgNode>> getNoise() {
        return noise;
    }

    public ArrayList<AbstractMap.SimpleEntry<R,OrgNode>>[] getClusters() {
        return clusters;
    }
}
