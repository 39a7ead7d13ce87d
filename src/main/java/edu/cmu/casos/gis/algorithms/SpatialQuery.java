/*
 * Defines location-based queries that take one OrgNode and return matching nodes from a fixed
 * target Nodeset. Callers pick a SpatialQueryType, fill a Properties object with that type's
 * required property names plus "queryId", and call getQuery. That call returns an anonymous
 * SpatialQuery whose query method looks up locations through GeometryUtilities.getOrgNodeLocation
 * with the supplied GISConfiguration. Target nodes without a location are always skipped.
 */
package edu.cmu.casos.gis.algorithms;

import com.vividsolutions.jts.geom.Geometry;

import edu.cmu.casos.gis.util.GISConfiguration;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Spatial query: takes one org node and spits out a nodeset
 *
 */
public abstract class SpatialQuery {

    /**
     * Taken from the "queryId" property when a SpatialQueryType builds the query; it is null if
     * that property is absent.
     */
    private final String name;
    private final Nodeset target;

    public String getName() {
        return name;
    }

    public SpatialQuery(String name, Nodeset target) {
        this.name = name;
        this.target = target;
    }

    // Returns the matching target nodes; nearest queries return them ordered by distance.
    public abstract ArrayList<OrgNode> query(OrgNode n);

    public Nodeset getTarget() {
        return target;
    }

    /**
     * Spatial query types
     *
     */
    public static enum SpatialQueryType {

        NEAREST {
            public final String[] requiredProps = { "Max Number Nearest(K)" };

            // K is parsed once, when the query is built; a missing or non-integer value makes
            // Integer.parseInt throw NumberFormatException. K must be at least 1, because the
            // admission test reads index K-1.
            public SpatialQuery getQuery(final Nodeset target, final Properties props, final GISConfiguration configuration) {
                // the desired K parameter
                final int desiredK = Integer.parseInt(props.getProperty(requiredProps[0]));
                return new SpatialQuery(props.getProperty("queryId"), target) {
                    public ArrayList<OrgNode> query(OrgNode n) {
                        Geometry queryGeo = GeometryUtilities.getOrgNodeLocation(n, configuration);
                        ArrayList<OrgNode> resultNodes = new ArrayList();
                        // Kept parallel to resultNodes, this list holds each result's geometry
                        // rather than its distance, so distances are recomputed against queryGeo
                        // at every comparison.
                        ArrayList<Geometry> resultDistances = new ArrayList();
                        for (OrgNode n2: target.getNodes()) {
                            Geometry targetGeometry = GeometryUtilities.getOrgNodeLocation(n2, configuration);
                            if (targetGeometry == null) continue; // no location for this one
                            double distance = targetGeometry.distance(queryGeo);
                            // A target is admitted while fewer than K are held, or when it is
                            // strictly closer than the current K-th; a tie with the K-th is
                            // dropped.
                            if (resultNodes.size() < desiredK || distance < resultDistances.get(desiredK-1).distance(queryGeo)) {
                                if (resultNodes.size() >= desiredK) {
                                    resultNodes.remove(desiredK - 1);
                                    resultDistances.remove(desiredK - 1);
                                }
                                // The scan walks back from the farthest result to keep the list
                                // sorted by distance. Example with K=2 and distances 5, 3, 4: the
                                // lists become [5], then [3,5], then 5 is evicted and 4 is
                                // inserted after 3, giving [3,4]. Equal distances keep the earlier
                                // target first.
                                int addIndex = resultNodes.size() - 1;
                                while (addIndex >= 0 && distance < resultDistances.get(addIndex).distance(queryGeo)) {
                                    addIndex--;
                                }
                                resultNodes.add(addIndex + 1, n2);
                                resultDistances.add(addIndex + 1, targetGeometry);
                            }
                        }
                        return(resultNodes);
                    }
                };
            }

            public String[] getRequiredProperties() {
                return requiredProps;
            }

            public String getUserName() {
                return "Nearest Query";
            }
        },

        CONTAINS {
            public final String[] requiredProps = { };

            public SpatialQuery getQuery(Nodeset target, Properties props, final GISConfiguration configuration) {
                return new SpatialQuery(props.getProperty("queryId"), target) {
                    public ArrayList<OrgNode> query(OrgNode n) {
                        Geometry queryGeo = GeometryUtilities.getOrgNodeLocation(n, configuration);
                        ArrayList<OrgNode> results = new ArrayList();
                      
                        // Results follow the target nodeset's iteration order; they are not
                        // sorted.
                        for (OrgNode n2: target.getNodes()) {
                            Geometry targetGeometry = GeometryUtilities.getOrgNodeLocation(n2, configuration);
                            if (targetGeometry == null) continue; // no location for this thing.
                            // The query node's geometry must contain the target's geometry, not
                            // the reverse.
                            if (queryGeo.contains(targetGeometry)) {
                                results.add(n2);
                            }
                        }
                        return(results);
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
            public final String[] requiredProps = { };

            public SpatialQuery getQuery(Nodeset target, Properties props, final GISConfiguration configuration) {
                return new SpatialQuery(props.getProperty("queryId"), target) {
                    public ArrayList<OrgNode> query(OrgNode n) {
                        Geometry queryGeo = GeometryUtilities.getOrgNodeLocation(n, configuration);
                        ArrayList<OrgNode> results = new ArrayList();
                      
                        for (OrgNode n2: target.getNodes()) {
                            Geometry targetGeometry = GeometryUtilities.getOrgNodeLocation(n2, configuration);
                            if (targetGeometry == null) continue; // no location for this one
                            // Unlike contains, intersects also matches targets that only touch or
                            // partly overlap the query geometry.
                            if (queryGeo.intersects(targetGeometry)) {
                                results.add(n2);
                            }
                        }
                        return(results);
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
         * Each constant supplies a display name, a query factory and the property names its
         * factory reads.
         */
        public abstract String getUserName();

        public abstract SpatialQuery getQuery(Nodeset ns, Properties props, final GISConfiguration configuration);

        public abstract String[] getRequiredProperties();

    }
}
