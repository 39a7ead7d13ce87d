package edu.cmu.casos.gis.algorithms;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.ItemBoundableVisitor;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * DBSCAN implementation using the JTS implementation of a STRTree 
 * 
 * Major differences with original DBSCAN:
 * - Key is an SimpleEntry<Envelope, OrgNode>
 *
 */
public class DBScanJTS {
  
  /**
   * Note that these values are swapped compared with ClusterableLocation's constants.
   */
  private static final int NOISE = -1;
  private static final int UNCLASSIFIED = -2;
  
  // Distance threshold
  private final double epsilon;
  // Density threshold
  private final int minPoints;
  // Cluster identifier counter (All lower values are allocated)
  private int clusterID;
  // Tree
  MySTRTree spatialIndex;
  // Output
  ArrayList<AbstractMap.SimpleEntry<Envelope, OrgNode>> noise;
  ArrayList<AbstractMap.SimpleEntry<Envelope, OrgNode>>[] clusters;
  
  public DBScanJTS(double epsilon, int minPoints) {
    this.epsilon = epsilon;
    this.minPoints = minPoints;
  }

  /**
   * Find all point of interest within a given distance from the target
   * 
   * @param env the point of interest
   * @return List of Neighbors
   */
  List<AbstractMap.SimpleEntry<Envelope, OrgNode>> rangeQuery(final Envelope env) {
    final ArrayList<AbstractMap.SimpleEntry<Envelope, OrgNode>> out =
            new ArrayList<>();

    // Extend the env of interest by epsilon in every cardinal direction
    Envelope target = new Envelope(env.getMinX() - epsilon, env.getMaxX() + epsilon,
            env.getMinY() - epsilon, env.getMaxY() + epsilon);

    // Visitor Pattern
    ItemBoundableVisitor visitor = new ItemBoundableVisitor<Envelope>() {
      // The distance is measured from the widened box, so any item that touches it scores 0; the
      // actual test is the distanceQuery below.
      @Override
      public void visitItemBoundable(Envelope obj, Object metadata) {
        // Calculating the epsilon distance to remove points mapped within the
        // bounding box (but not within the epsilon)
        final double distance = target.distance(obj);

        // Valid neighbour
        if (distance <= epsilon) {
          // Envelope and node from the tree
          out.add(new AbstractMap.SimpleEntry<>(obj, (OrgNode) metadata));
        }
      }
    };

    // This requires the tree to be built with an item distance.
    spatialIndex.distanceQuery(env, epsilon, visitor);
    return out;
  }
  
  List<AbstractMap.SimpleEntry<Envelope, OrgNode>> rangeQuery(
          AbstractMap.SimpleEntry<Envelope, OrgNode> pair) {
    return rangeQuery(pair.getKey());
  }

  /**
   * Attempt to find all neighbours of a given Point of interest. If the number
   * of point is sufficient a Cluster is created. Otherwise, it's tagged as
   * noise
   *
   * @param seed the point of interest
   * @return true if a cluster was created
   */
  private boolean expandCluster(AbstractMap.SimpleEntry<Envelope, OrgNode> seed) {
    List<AbstractMap.SimpleEntry<Envelope, OrgNode>> seeds = rangeQuery(seed);

    // Check if seed is a core point
    if (seeds.size() < minPoints) {
      ((MyEnvelope)seed.getKey()).clusterId = NOISE;
      return false;
    } else {
      // all neighbors are direct density-reachable from a core point (neighborhoods = seeds)
      for (int i = 0; i < seeds.size(); i++) {
        AbstractMap.SimpleEntry<Envelope, OrgNode> current = seeds.get(i);
        ((MyEnvelope)current.getKey()).clusterId = clusterID;
        // SimpleEntry equality compares both key and value, so an entry made for the same item
        // matches.
        if (current.equals(seed)) { // Removing seed point to start recursive analysis. 
          seeds.remove(i--);
        }
      }

      // Process every seed point apart from the starting point
      while (seeds.size() > 0) {
        AbstractMap.SimpleEntry<Envelope, OrgNode> current = seeds.get(0);
        List<AbstractMap.SimpleEntry<Envelope, OrgNode>> result = rangeQuery(current);
        if (result.size() >= minPoints) {
          for (int i = 0; i < result.size(); i++) {
            AbstractMap.SimpleEntry<Envelope, OrgNode> resultPoint = result.get(i);
            Integer resultPointClusterID = ((MyEnvelope)resultPoint.getKey()).clusterId;

            // A point that was labelled noise joins the cluster as a border point, but is not
            // queued, since it is no core point.
            if (resultPointClusterID == UNCLASSIFIED
                    || resultPointClusterID == NOISE) {
              if (resultPointClusterID == UNCLASSIFIED) {
                // Entries are new objects for each query, but value equality lets contains find
                // duplicates.
                if (!seeds.contains(resultPoint)) {
                  seeds.add(resultPoint);
                }
              }
              ((MyEnvelope)resultPoint.getKey()).clusterId = clusterID;
            }
          }
        }
        seeds.remove(0); // Removing element since it has been fully processes
      }
    }
    return true;
}

  /**
   * MAIN METHOD FOR EXECUTION
   *
   * @param strTree the tree holding the points to cluster
   */
  public void executeClustering(MySTRTree strTree) {
    // Initialize cluster counter
    clusterID = 0;
    spatialIndex = strTree;

    // An empty tree yields no clusters and empty noise, instead of querying empty bounds.
    if (strTree.size() == 0) {
      clusters = new ArrayList[0];
      noise = new ArrayList<>();
      return;
    }
    
    // Extracting dataset from STRTree
    final Vector<AbstractMap.SimpleEntry<Envelope, OrgNode>> dataset = 
            new Vector<>();
    
    // Visitor to gather elements from strtree
    ItemBoundableVisitor visitor = new ItemBoundableVisitor<Envelope>() {
      @Override
      public void visitItemBoundable(Envelope envelope, Object obj) {
        // Unclassified point in this new clustering run. 
        ((MyEnvelope)envelope).clusterId = UNCLASSIFIED;

        // Tuple with Envelope and node
        dataset.add(new AbstractMap.SimpleEntry<>(envelope, (OrgNode) obj));
      }
    };

    // Assemble
    spatialIndex.intersectQuery(strTree.getBounds(), visitor);

    // Shuffle the processing order
    Collections.shuffle(dataset);

    // Processing all points in the dataset. If the point is unclassified and
    // a valid cluster is generated increase cluster counter.
    for (AbstractMap.SimpleEntry<Envelope, OrgNode> p : dataset) {
      if (((MyEnvelope)p.getKey()).clusterId == UNCLASSIFIED) {
        if (expandCluster(p)) {
          clusterID++;
        }
      }
    }

    //Convert the Points to an array of ArrayLists
    clusters = new ArrayList[clusterID];
    // The top value comprehends 0..(clusterID - 1) valid IDs.
    noise = new ArrayList<>();
    
    for (int i = 0; i < clusters.length; i++) {
      // Creating ArrayLists
      clusters[i] = new ArrayList<>();
    }

    int cntUnclassified = 0;
    int cntNoise = 0;
    int cntClustered = 0;

    // Adding points to their respective category
    for (AbstractMap.SimpleEntry<Envelope, OrgNode> p : dataset) {
      // Unboxing to Integer; the == comparisons against int constants compare numerically.
      Integer clusterValue = ((MyEnvelope)(p.getKey())).clusterId;
      
      if ( ( clusterValue ) == UNCLASSIFIED ) {
        cntUnclassified++;
      } else if ( ( clusterValue ) == NOISE ) {
        noise.add(p);
        cntNoise++;
      } else if ( ( clusterValue ) >= 0 ) {
        clusters[clusterValue ].add(p);
        cntClustered++;
      }
    }

    System.out.println(clusterID + " clusters with " + cntClustered
            + " clustered\t" + cntNoise + " noise\t" + cntUnclassified + " unknown\t" +
            dataset.size() + " total");

  }

  public ArrayList<AbstractMap.SimpleEntry<Envelope, OrgNode>> getNoise() {
    return noise;
  }

  public ArrayList<AbstractMap.SimpleEntry<Envelope, OrgNode>>[] getClusters() {
    return clusters;
  }
}
