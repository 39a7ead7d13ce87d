/*
 * Spatial lookups that take a source node and return the nodes of a fixed target nodeset whose
 * locations pass a geometric test. Each SpatialQueryType constant builds an anonymous SpatialQuery
 * from a Properties bag. The query's name comes from the "queryId" property, and any type-specific
 * settings come from the keys listed by getRequiredProperties. Every query resolves locations
 * through GeometryUtilities with the same GISConfiguration, scans the whole target node list and
 * skips targets with no location.
 */
package edu.cmu.casos.gis.algorithms;

import com.vividsolutions.jts.geom.Geometry;

import edu.cmu.casos.gis.util.GISConfiguration;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Properties;

/*
 * The goal here is to be able to easily plug in nearest, intersect, containment queries here.
 */
public abstract class SpatialQuery {
    /**
     * Label returned by getName; when built through SpatialQueryType it comes from the "queryId"
     * property.
     */
    private final String name;
    private final Nodeset target;

    public String getName() {
        return name;
    }

    /**
     * @param name identifies the query, in case you need to manage and disable it.
     */
    public SpatialQuery(String name, Nodeset target) {
        this.name = name;
        this.target = target;
    }

    /**
     * You might want to optimize this for the types of queries you need.
     *
     * @param source organization node to query with
     */
    abstract public ArrayList<OrgNode> query(OrgNode source);

    public Nodeset getTarget() {
        return target;
    }

    /**
     * One factory per query kind; each constant body declares its own requiredProps field,
     * reachable from outside only through getRequiredProperties.
     */
    public enum SpatialQueryType {
        NEAREST {
            public final String[] requiredProps = {"Max Number Nearest(K)"};

            public SpatialQuery getQuery(final Nodeset target, Properties properties, final GISConfiguration configuration) {
                // Integer.parseInt throws NumberFormatException when the property is absent or not
                // an integer, so no nearest query is created without a k.
                final int k = Integer.parseInt(properties.getProperty(requiredProps[0]));
                return new SpatialQuery(properties.getProperty("queryId"), target) {

                    public ArrayList<OrgNode> query(OrgNode source) {
                        Geometry sourceGeo = GeometryUtilities.getOrgNodeLocation(source, configuration);
                        // nearestNodes and nearestGeo are parallel lists kept sorted by ascending
                        // distance from the source, with at most k entries.
                        ArrayList<OrgNode> nearestNodes = new ArrayList<OrgNode>();
                        ArrayList<Geometry> nearestGeo = new ArrayList<Geometry>();
                        // just brute-force it. We assume this is usually pretty small..
                        for (OrgNode target : super.getTarget().getNodeList()) {
                            Geometry targetGeo = GeometryUtilities.getOrgNodeLocation(target, configuration);
                            if (targetGeo == null) {
                                continue;
                            }
                            double distance = targetGeo.distance(sourceGeo);
                            // Once k entries are held, a candidate must be strictly closer than
                            // the current farthest one at index k-1; on a tie the node already
                            // held stays.
                            if (nearestNodes.size() >= k && !(distance < nearestGeo.get(k - 1).distance(sourceGeo))) {
                                continue;
                            }
                            // The farthest entry is dropped before inserting, so the lists never
                            // grow past k.
                            if (nearestNodes.size() >= k) {
                                nearestNodes.remove(k - 1);
                                nearestGeo.remove(k - 1);
                            }
                            // Scans back from the farthest entry to find the slot; the strict
                            // comparison puts a new node after any at equal distance. Example with
                            // k=2 and distances 5, 3, 4: first [5], then 3 goes to slot 0 giving
                            // [3,5], then 4 evicts 5 and lands after 3 giving [3,4].
                            int i = nearestNodes.size() - 1;
                            for (; 0 <= i && distance < nearestGeo.get(i).distance(sourceGeo); i--) ;
                            nearestNodes.add(i + 1, target);
                            nearestGeo.add(i + 1, targetGeo);
                        }
                        return nearestNodes;
                    }
                };
            }

            // Returns the constant's own array; its entries are the property keys that getQuery
            // reads.
            public String[] getRequiredProperties() {
                return requiredProps;
            }

            public String getUserName() {
                return "Nearest Query";
            }
        },
        CONTAINS {
            // No settings beyond queryId.
            public final String[] requiredProps = new String[0];

            public SpatialQuery getQuery(final Nodeset target, Properties properties, final GISConfiguration configuration) {

                return new SpatialQuery(properties.getProperty("queryId"), target) {

                    public ArrayList<OrgNode> query(OrgNode source) {
                        Geometry sourceGeo = GeometryUtilities.getOrgNodeLocation(source, configuration);
                        ArrayList<OrgNode> matchingNodes = new ArrayList<OrgNode>();
                        // just brute-force it. We assume this is usually pretty small..
                        for (OrgNode target : super.getTarget().getNodeList()) {
                            Geometry targetGeo = GeometryUtilities.getOrgNodeLocation(target, configuration);
                            if (targetGeo == null) {
                                continue;
                            }

                            // Matches only when every point of the target lies within the source
                            // geometry, so a target that only touches it from outside is left out.
                            if (sourceGeo.contains(targetGeo)) {
                                matchingNodes.add(target);
                            }
                        }
                        return matchingNodes;
                    }
                };
            }

            public String[] getRequiredProperties() {
                return requiredProps;
            }

            public String getUserName() {
                return "Contains Query";
            }
        },
        INTERSECTS {
            // No settings beyond queryId.
            public final String[] requiredProps = new String[0];

            public SpatialQuery getQuery(final Nodeset target, final Properties properties, final GISConfiguration configuration) {

                return new SpatialQuery(properties.getProperty("queryId"), target) {

                    public ArrayList<OrgNode> query(OrgNode source) {
                        Geometry sourceGeo = GeometryUtilities.getOrgNodeLocation(source, configuration);
                        ArrayList<OrgNode> matchingNodes = new ArrayList<OrgNode>();
                        // just brute-force it. We assume this is usually pretty small..
                        for (OrgNode target : super.getTarget().getNodeList()) {
                            Geometry targetGeo = GeometryUtilities.getOrgNodeLocation(target, configuration);
                            if (targetGeo == null) {
                                continue;
                            }

                            // Any shared point counts, boundary contact included, so for the same
                            // source this returns every node CONTAINS would and possibly more.
                            if (sourceGeo.intersects(targetGeo)) {
                                matchingNodes.add(target);
                            }
                        }
                        return matchingNodes;
                    }
                };
            }

            public String[] getRequiredProperties() {
                return requiredProps;
            }

            public String getUserName() {
                return "Intersection Query";
            }
        };

        /**
         * Creates a query of this type over the target nodeset.
         *
         * @return the query
         */
        public abstract SpatialQuery getQuery(final Nodeset target, final Properties properties, final GISConfiguration configuration);

        /**
         * @return the properties required by the query parameters
         */
        public abstract String[] getRequiredProperties();

        /**
         * Display label for the query kind, separate from each query's own name.
         */
        public abstract String getUserName();
    }
}
