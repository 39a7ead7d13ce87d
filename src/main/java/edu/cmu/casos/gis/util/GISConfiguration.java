/*
 * Holds per-node-set settings for placing nodes on a map, all keyed by node set ID: which property
 * attributes give a node set a location, and which networks locate it. createOpenConfiguration
 * builds one from a MetaMatrix by recognising latitude/longitude, MGRS or UTM property names.
 * Cartesian attributes are not mixed with other types: once one is present, other types are
 * refused. Adding an attribute while Cartesian coordinates are in use recomputes the x/y extent
 * from the controller's location centres, unless setCartesianExtent has fixed it. DEFAULT is null,
 * and copyConfiguration passes it through unchanged.
 */
package edu.cmu.casos.gis.util;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GISConfiguration {
    /**
     * getDefaultConfiguration also returns this null value, so callers compare against DEFAULT
     * rather than call methods on it.
     */
    public static final GISConfiguration DEFAULT = null;

    /**
     * Element 1 of a location centre feeds the X bounds and element 0 the Y bounds, as computed in
     * resetExtent.
     */
    private double maxX, minX, maxY, minY;
    /**
     * Once setCartesianExtent sets this to true, resetExtent keeps the given values.
     */
    private boolean cartesianExtentSet = false;
    private GISController gisController;

    // Keyed by node set ID; values are the location attributes of that node set.
    HashMap<String, ArrayList<GISAttribute>> locationAttributes = new HashMap<String, ArrayList<GISAttribute>>();

    // Keyed by node set ID; values are IDs of the networks that locate that node set.
    HashMap<String, ArrayList<String>> locatedAtNetworks = new HashMap<String, ArrayList<String>>();

    public GISConfiguration(GISController controller) {
        gisController = controller;
    }

    /**
     * Each list is cloned with ArrayList.clone, which is shallow. The two configurations then own
     * separate lists but share the GISAttribute objects and the controller.
     */
    private GISConfiguration(GISConfiguration config) {
        this(config.gisController);
        for (Map.Entry<String, ArrayList<GISAttribute>> entry : config.locationAttributes.entrySet())
            locationAttributes.put(entry.getKey(), (ArrayList<GISAttribute>) entry.getValue().clone());

        for (Map.Entry<String, ArrayList<String>> entry : config.locatedAtNetworks.entrySet())
            locatedAtNetworks.put(entry.getKey(), (ArrayList<String>) entry.getValue().clone());

        cartesianExtentSet = config.cartesianExtentSet;
        // Extent values are copied whether fixed or computed by resetExtent.
        maxX = config.maxX;
        minX = config.minX;
        maxY = config.maxY;
        minY = config.minY;
    }

    public void setGISController(GISController controller) {
        gisController = controller;
    }

    public static GISConfiguration copyConfiguration(GISConfiguration original) {
        if (original == GISConfiguration.DEFAULT)
            return GISConfiguration.DEFAULT;
        return new GISConfiguration(original);
    }

    /**
     * Returns the live map, so changes made through it affect this configuration directly.
     */
    public HashMap<String, ArrayList<GISAttribute>> getLocationAttributes() {
        return locationAttributes;
    }

    /**
     * Replaces the reference without copying, and the extent is not recomputed.
     */
    public void setLocationAttributes(HashMap<String, ArrayList<GISAttribute>> locationAttributes) {
        this.locationAttributes = locationAttributes;
    }

    /**
     * 
     * @return Set of node sets that are designated as having location attributes.
     */
    public Set<String> getLocationNodesets() {
        // HashMap.keySet is a live view, so removing a key from it also removes that node set's
        // attributes.
        return locationAttributes.keySet();
    }

    public HashMap<String, ArrayList<String>> getLocatedAtNetworks() {
        return locatedAtNetworks;
    }

    /**
     * A missing key yields a new empty list that is not stored, so adding to it does not change
     * the configuration. Use addLocationNetwork instead.
     */
    public ArrayList<String> getLocatedAtNetworks(String nodesetId) {
        ArrayList<String> al = locatedAtNetworks.get(nodesetId);
        if (al == null) {
            al = new ArrayList<String>();
        }
        return al;
    }

    public void setLocatedAtNetworks(HashMap<String, ArrayList<String>> locatedAtNetworks) {
        this.locatedAtNetworks = locatedAtNetworks;
    }

    public static GISConfiguration getDefaultConfiguration() {
        return GISConfiguration.DEFAULT;
    }

    /**
     * 
     * @param m
     *            MetaMatrix to parse
     * @return null if nothing in metamatrix is mappable or every mappable node
     *         set is of type location, otherwise return default mapping
     */
    public static GISConfiguration createOpenConfiguration(MetaMatrix m) {
        // The cast picks the public constructor over the private copy constructor, since both take
        // one argument. With no controller, resetExtent leaves the extent at its sentinel values.
        GISConfiguration configuration = new GISConfiguration((GISController) null);

        // Stays true when no node set is recognised, or when every recognised one has type
        // "location". In either case, null is returned.
        boolean assumeEntireTableIsLocation = true;

        for (Nodeset ns : m.getNodesets()) {

            GISAttribute c = GISConfiguration.getAttributeForNodeset(ns);
            if (c != null) {
                if (!ns.getType().equalsIgnoreCase("location")) {
                    assumeEntireTableIsLocation = false;
                }
                configuration.addLocationAttribute(ns.getId(), c);
            }

        }
        if (assumeEntireTableIsLocation) {
            return null;
        }
        return configuration;

    }

    /**
     * Property names are matched case-insensitively, but the property's own spelling is kept as
     * the cue. Among same-named properties differing in case, the last one wins. The order of
     * priority is latitude/longitude, then lat/long, then mgrs, then utm. For example, properties
     * "LAT", "Long" and "MGRS" give Latitude_Longitude with cues {"LAT", "Long"}. CARTESIAN is
     * never produced here, and an empty string means the name was not found.
     */
    private static GISAttribute getAttributeForNodeset(Nodeset ns) {
        GISAttribute c = null;
        List<String> l = ns.getNodePropertyNames();
        String possibleLatitude = "";
        String possibleLat = "";
        String possibleLongitude = "";
        String possibleLon = "";
        String possibleMGRS = "";
        String possibleUTM = "";
        for (String s : l) {
            if (s.equalsIgnoreCase("latitude"))
                possibleLatitude = s;
            else if (s.equalsIgnoreCase("longitude"))
                possibleLongitude = s;

            else if (s.equalsIgnoreCase("lat"))
                possibleLat = s;
            else if (s.equalsIgnoreCase("long"))
                possibleLon = s;

            else if (s.equalsIgnoreCase("mgrs"))
                possibleMGRS = s;

            else if (s.equalsIgnoreCase("utm"))
                possibleUTM = s;
        }

        if (possibleLatitude.length() > 0 && possibleLongitude.length() > 0) {
            String[] cues = { possibleLatitude, possibleLongitude };
            c = new GISAttribute(GISAttributeType.Latitude_Longitude, cues);

        } else if (possibleLat.length() > 0 && possibleLon.length() > 0) {
            String[] cues = { possibleLat, possibleLon };
            c = new GISAttribute(GISAttributeType.Latitude_Longitude, cues);

        } else if (possibleMGRS.length() > 0) {
            String[] cues = { possibleMGRS };
            c = new GISAttribute(GISAttributeType.MGRS, cues);

        } else if (possibleUTM.length() > 0) {
            String[] cues = { possibleUTM };
            c = new GISAttribute(GISAttributeType.UTM, cues);

        }
        return c;
    }

    public ArrayList<GISAttribute> getLocationAttributes(String nodesetId) {
        ArrayList<GISAttribute> al = locationAttributes.get(nodesetId);
        if (al == null) {
            al = new ArrayList<GISAttribute>();
        }
        return al;
    }

    /**
     * The refusal is printed to standard output rather than thrown, so callers get no signal. An
     * attribute already in the list (by contains) is not added again.
     */
    public void addLocationAttribute(String nodesetId, GISAttribute attr) {
        // A non-Cartesian attribute is refused while Cartesian coordinates are in use.
        if (usesCartesianCoordinates() && attr.type != GISAttributeType.CARTESIAN) {
            System.out
                    .println("Failed to add non-cartesian attribute type to GISConfiguration due to Cartesian coordinates already in use");
            return;
        }
        ArrayList<GISAttribute> AL = locationAttributes.get(nodesetId);
        if (AL == null) {
            ArrayList<GISAttribute> al = new ArrayList<GISAttribute>();
            al.add(attr);
            locationAttributes.put(nodesetId, al);
        } else if (!AL.contains(attr)) {
            AL.add(attr);
        }

        // The extent is recomputed after adding, so it covers the current locations unless a fixed
        // extent was set.
        if (usesCartesianCoordinates()) {
            resetExtent();
        }
    }

    /**
     * Unlike the getter, this stores a new list for an unknown node set. The same network ID can
     * be added more than once.
     */
    public void addLocationNetwork(String nodesetId, String gId) {
        ArrayList<String> list = locatedAtNetworks.get(nodesetId);
        if (list == null) {
            list = new ArrayList<String>();
            locatedAtNetworks.put(nodesetId, list);
        }
        list.add(gId);
    }

    /**
     * True if the node set has any attribute or any locating network. isLocationNodeset below
     * checks attributes only.
     */
    public boolean nodesetHasLocation(String nsId) {
        if (this.locationAttributes.get(nsId) != null && this.locationAttributes.get(nsId).size() > 0) {
            return true;
        }
        if (this.locatedAtNetworks.get(nsId) != null && this.locatedAtNetworks.get(nsId).size() > 0) {
            return true;
        }
        return false;
    }

    public boolean isLocationNodeset(String nsId) {

        if (this.locationAttributes.get(nsId) != null && this.locationAttributes.get(nsId).size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * The extent values and cartesianExtentSet are left unchanged.
     */
    public void resetConfiguration() {
        locationAttributes.clear();
        locatedAtNetworks.clear();
    }

    public boolean isLocatedAtNetworkForNodeset(Nodeset ns, Graph g) {
        ArrayList<String> networks = locatedAtNetworks.get(ns.getId());
        if (networks == null)
            return false;
        else
            return networks.contains(g.getId());
    }

    /**
     * Checks the source node set's list first, then the target's, for this graph's ID.
     */
    public boolean isLocatedAtNetwork(Graph g) {
        Nodeset sourceNodeset = g.getSourceNodeset();
        if (isLocatedAtNetworkForNodeset(sourceNodeset, g))
            return true;

        Nodeset targetNodeset = g.getTargetNodeset();
        if (isLocatedAtNetworkForNodeset(targetNodeset, g))
            return true;

        return false;
    }

    private void removeAllNonCartesianNetworks() {
        if (locationAttributes == null)
            return;
        for (Map.Entry<String, ArrayList<GISAttribute>> entry : locationAttributes.entrySet()) {
            ArrayList<GISAttribute> list = entry.getValue();
            boolean containsNonCartesian = false;
            for (GISAttribute att : list) {
                if (att.type != GISAttributeType.CARTESIAN) {
                    containsNonCartesian = true;
                }
            }
            if (containsNonCartesian) {
                locatedAtNetworks.remove(entry.getKey());
                locationAttributes.remove(entry.getKey());
            }
        }

    }

    /**
     * True as soon as any node set has a CARTESIAN attribute.
     */
    public boolean usesCartesianCoordinates() {
        if (locationAttributes == null) {
            return false;
        }
        for (Map.Entry<String, ArrayList<GISAttribute>> entry : locationAttributes.entrySet()) {
            ArrayList<GISAttribute> list = entry.getValue();
            for (GISAttribute attr : list) {
                if (attr.type == GISAttributeType.CARTESIAN)
                    return true;
            }
        }
        return false;
    }

    /**
     * Bounds start at the opposite extremes, so the first centre sets both min and max. With no
     * controller or no node sets, they stay at those extremes. The inner loop does not depend on
     * nsId, so each pass gives the same bounds. For example, centres {10, 5} and {2, 7} give minX
     * 5, maxX 7, minY 2 and maxY 10.
     */
    private void resetExtent() {
        if (usesCartesianCoordinates() && cartesianExtentSet) {
            return;
        }
        maxX = -Double.MAX_VALUE;
        minX = Double.MAX_VALUE;
        maxY = -Double.MAX_VALUE;
        minY = Double.MAX_VALUE;
        if (gisController == null)
            return;

        for (String nsId : locationAttributes.keySet()) {
            for (MetaLocation loc : gisController.getLocationNetwork().getLocations()) {
                float[] latlon = loc.getCenter();
                if (latlon[1] > maxX)
                    maxX = latlon[1];
                if (latlon[1] < minX)
                    minX = latlon[1];
                if (latlon[0] > maxY)
                    maxY = latlon[0];
                if (latlon[0] < minY)
                    minY = latlon[0];

            }
        }

    }

    /**
     * The argument order is max before min for each axis. The flag stops later attribute additions
     * from overwriting these values.
     */
    public void setCartesianExtent(double maxX, double minX, double maxY, double minY) {
        this.maxX = maxX;
        this.minX = minX;
        this.maxY = maxY;
        this.minY = minY;
        cartesianExtentSet = true;
    }

    /**
     * Only clears the flag. The old values stay until addLocationAttribute next triggers
     * resetExtent.
     */
    public void resetCartesianExtent() {
        cartesianExtentSet = false;
    }

    public boolean getCartesianExtentSet() {
        return cartesianExtentSet;
    }

    public double getCartesianMaxX() {
        return maxX;
    }

    public double getCartesianMinX() {
        return minX;
    }

    public double getCartesianMaxY() {
        return maxY;
    }

    public double getCartesianMinY() {
        return minY;
    }

}
