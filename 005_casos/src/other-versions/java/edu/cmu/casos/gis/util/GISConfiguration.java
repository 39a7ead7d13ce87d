package edu.cmu.casos.gis.util;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * GISConfiguration contains the information necessary to render GIS
 * information: the location attributes of each nodeset and the networks
 * used to locate nodesets in geographic space.
 */
public class GISConfiguration {

    /**
     * The default GISConfiguration
     */
    public static final GISConfiguration DEFAULT = null;

    /**
     * Reference to the GIS controller
     */
    private GISController gisController;

    /**
     * Once true, resetExtent leaves the four bounds untouched for as long as Cartesian attributes
     * exist.
     */
    private boolean cartesianExtentSet = false;
    /**
     * The bounds stay 0.0 until setCartesianExtent or resetExtent assigns them.
     */
    private double maxX, minX;
    private double maxY, minY;

    /**
     * The node attributes from the metamatrix used for location.
     * Maps node class ID -> list of location attributes
     */
    HashMap<String, ArrayList<GISAttribute>> locationAttributes = new HashMap<String, ArrayList<GISAttribute>>();

    /**
     * The networks used to index network nodes into geographic space using a metamatrix location() network.
     * Maps source Nodeset ID -> list of Graph IDs
     */
    HashMap<String, ArrayList<String>> locatedAtNetworks = new HashMap<String, ArrayList<String>>();

    /**
     * Create a new empty GISConfiguration
     *
     * @param gisController reference to the GISController that handles map rendering
     */
    public GISConfiguration(GISController gisController) {
        this.gisController = gisController;
    }

    /**
     * Copy the source GISConfiguration.
     *
     * @param that the source GISConfiuration
     */
    private GISConfiguration(GISConfiguration that) {
        // The copy shares the controller, and its maps start empty. Each list is cloned below, so
        // adding to the copy leaves the source lists alone, but the GISAttribute objects are
        // shared.
        this(that.gisController);

        {
            // Clone the locationAttibutes attribute
            for (Map.Entry<String, ArrayList<GISAttribute>> entry : that.locationAttributes.entrySet())
                locationAttributes.put(entry.getKey(), (ArrayList<GISAttribute>) entry.getValue().clone());
        }

        {
            // Clone the locatedAtNetworks attribute
            for (Map.Entry<String, ArrayList<String>> entry : that.locatedAtNetworks.entrySet())
                locatedAtNetworks.put(entry.getKey(), (ArrayList<String>) entry.getValue().clone());
        }

        // Copy the extents
        cartesianExtentSet = that.cartesianExtentSet;
        // Bounds are copied whether they were set manually or computed by resetExtent.
        {
            maxX = that.maxX;
            minX = that.minX;
            maxY = that.maxY;
            minY = that.minY;
        }
    }

    /**
     * Returns the a copy of the specified GISConfiguration
     *
     * @param that the GISConfiguration to copy
     * @return a copy of that GISConfiguration, or DEFAULT if that is DEFAULT
     */
    public static GISConfiguration copyConfiguration(GISConfiguration that) {
        // DEFAULT is null, so a null argument returns null instead of reaching the copy
        // constructor.
        if (that == GISConfiguration.DEFAULT)
            return GISConfiguration.DEFAULT;
        return new GISConfiguration(that);
    }

    /**
     * Get the location GISAttributes data structure
     *
     * @return the source node class ID -> GISAttribute map
     */
    public HashMap<String, ArrayList<GISAttribute>> getLocationAttributes() {
        // This is the live map, so changes made by the caller alter this configuration.
        return locationAttributes;
    }

    /**
     * Set the location attributes map
     *
     * @param locationAttributes the map as specified above
     */
    public void setLocationAttributes(HashMap<String, ArrayList<GISAttribute>> locationAttributes) {
        // The given map itself is stored, not a copy.
        this.locationAttributes = locationAttributes;
    }

    /**
     * Get the nodeset IDs that have location attributes
     *
     * @return a set of nodeset IDs
     */
    public Set<String> getLocationNodesets() {
        // The key set is backed by the map, so it reflects later additions and removals.
        return locationAttributes.keySet();
    }

    /**
     * Get the location networks
     *
     * @return the location network source nodeset/network graph ID map
     */
    public HashMap<String, ArrayList<String>> getLocatedAtNetworks() {
        return locatedAtNetworks;
    }

    /**
     *  Get the graph IDs associated with the given nodeset that contain
     *  location information
     *
     * @param ourNodesetId the given nodeset ID
     * @return the colocation networks associated with the nodeset
     */
    public ArrayList<String> getLocatedAtNetworks(String ourNodesetId) {
        // A missing entry yields a new empty list that is not stored, so adding to it registers
        // nothing.
        ArrayList<String> networkIdList = locatedAtNetworks.get(ourNodesetId);
        if (networkIdList == null)
            networkIdList = new ArrayList<String>();
        return networkIdList;
    }

    /**
     * Set the location network map.
     * 
     * @param newLocatedAtNetworks the new location network map
     */
    public void setLocatedAtNetworks(HashMap<String, ArrayList<String>> newLocatedAtNetworks) {
        locatedAtNetworks = newLocatedAtNetworks;
    }

    /**
     * Returns the default GIS configuration
     *
     * @return the default GIS configuration
     */
    public static GISConfiguration getDefaultConfiguration() {
        return GISConfiguration.DEFAULT;
    }

    /**
     * Return the location attributes for a particular nodeset ID
     * @param nodesetId the nodeset ID
     * @return the location attributes for this nodeset
     */
    public ArrayList<GISAttribute> getLocationAttributes(String nodesetId) {
        // As with networks, a missing entry yields an unstored empty list.
        ArrayList<GISAttribute> nodesetLocations = locationAttributes.get(nodesetId);

        if (nodesetLocations == null)
            nodesetLocations = new ArrayList<GISAttribute>();

        return nodesetLocations;
    }

    /**
     * Add a location GISAttribute to a meta location network.
     * 1.  Add a Node Class ID -> MetaAttribute entry if one does not exist
     * 2.  Add the MetaAttribute to the list of location attributes for the given nodeset
     * 3.  If Cartesian coordinates are used, recalculate the extent
     *
     * @param nodesetId The nodeset ID that is the source of the attribute
     * @param locationAttribute the attribute
     */
    public void addLocationAttribute(String nodesetId, GISAttribute locationAttribute) {
        // Refuse conflicting coordinate systems
        if (usesCartesianCoordinates() && locationAttribute.type != GISAttributeType.CARTESIAN) {
            System.out.println("Failed to add non-cartesian attribute type to GISConfiguration due to Cartesian coordinates already in use");
            return;
        }

        // 1.
        ArrayList<GISAttribute> nodesetLocations = locationAttributes.get(nodesetId);
        // A new nodeset gets a one-element list. The contains check applies only to existing lists
        // and keeps attributes unique per nodeset by equals().
        if (nodesetLocations == null ) {
            nodesetLocations = new ArrayList<GISAttribute>();
            nodesetLocations.add(locationAttribute);
            locationAttributes.put(nodesetId, nodesetLocations);
        }

        // 2.
        else if (!nodesetLocations.contains(locationAttribute))
            nodesetLocations.add(locationAttribute);

        // 3.
        if (usesCartesianCoordinates())
            resetExtent();
    }

    /**
     * Add a location graph to a meta location network
     * 1.  Add a Node Class ID -> network ID entry if one does not exist
     * 2.  Add the network ID to the list of location networks for the given nodeset
     *
     * @param nodesetId The nodeset ID that has the location graph
     * @param ourNetworkId the network ID to add to the list of location networks for the given nodeset
     */
    public void addLocationNetwork(String nodesetId, String ourNetworkId) {
        // 1.
        ArrayList<String> networkList = locatedAtNetworks.get(nodesetId);
        // Network IDs are appended without a duplicate check, so the same ID can be listed twice.
        if (networkList == null) {
            networkList = new ArrayList<String>();
            locatedAtNetworks.put(nodesetId, networkList);
        }

        // 2.
        networkList.add(ourNetworkId);
    }

    /**
     * Check a nodeset for location information:  GISAttribute or a located-at network
     *
     * @param nodesetId the nodeset to check for location data
     * @return true if the nodeset has location information
     */
    public boolean nodesetHasLocation(String nodesetId) {
        // An entry with an empty list counts as no location. Either attributes or networks are
        // enough.
        if ((locationAttributes.get(nodesetId) != null &&
                locationAttributes.get(nodesetId).size() > 0) ||
            (locatedAtNetworks.get(nodesetId) != null &&
                locatedAtNetworks.get(nodesetId).size() > 0))
            return true;
        return false;
    }

    /**
     * Check a nodeset for location GIS attribute information
     *
     * @param nodesetId the nodeset to check for location data
     * @return true if the nodeset has GISAttribute information
     */
    public boolean isLocationNodeset(String nodesetId) {
        // Only attributes count here; located-at networks alone are not enough.
        if (locationAttributes.get(nodesetId) != null && locationAttributes.get(nodesetId).size() > 0)
            return true;
        return false;
    }

    /**
     * Reset all configuration attributes and locations
     *
     */
    public void resetConfiguration() {
        // Only the two maps are cleared; the extent bounds and the manual-extent flag keep their
        // values.
        locationAttributes.clear();
        locatedAtNetworks.clear();
    }

    /**
     * Given a nodeset, check the metamatrix location component and see whether the given
     * network is supposed to be used for indexing into geospace
     *
     * @param ourSourceOrgNodeset the source nodeset
     * @param ourLocationNetwork the location network
     * @return true if the location network can be used to index into geospace
     */
    public boolean isLocatedAtNetworkForNodeset(Nodeset ourSourceOrgNodeset, Graph ourLocationNetwork) {
        // The match is by nodeset ID and network ID, not by object identity.
        ArrayList<String> networkList = locatedAtNetworks.get(ourSourceOrgNodeset.getId());
        if (networkList == null)
            return false;
        return networkList.contains(ourLocationNetwork.getId());
    }

    /**
     * Check the metamatrix location component and see whether the given
     * network is supposed to be used for indexing into geographic space
     *
     * @param ourNetwork the location network
     * @return true if the network can be used to index into geospace
     */
    public boolean isLocatedAtNetwork(Graph ourNetwork) {
        // A network qualifies if it is registered for either its source or its target nodeset.
        if (isLocatedAtNetworkForNodeset(ourNetwork.getSourceNodeClass(), ourNetwork) ||
                isLocatedAtNetworkForNodeset(ourNetwork.getTargetNodeClass(), ourNetwork))
            return true;
        return false;
    }

    /**
     * Remove every nodeset that has a non-Cartesian location attribute, together with
     * its location networks.
     */
    private void removeAllNonCartesianNetworks() {
        if (locationAttributes == null)
            return;
        for (Map.Entry<String, ArrayList<GISAttribute>> entry : locationAttributes.entrySet()) {
            ArrayList<GISAttribute> locationAttribute  =  entry.getValue();
            // A single non-Cartesian attribute is enough to drop the whole nodeset, its Cartesian
            // attributes included.
            boolean nonCartesianExists = false;
            for (GISAttribute locAtt : locationAttribute)
               if (locAtt.type != GISAttributeType.CARTESIAN)
                   nonCartesianExists = true;
            if (nonCartesianExists == true) {
                locatedAtNetworks.remove(entry.getKey());
                locationAttributes.remove(entry.getKey());
            }
        }
    }

    /**
     * Check to see whether we are using Cartesian coordinates
     *
     * @return true if any of the GISAttributes contain Cartesian coordinates
     */
    public boolean usesCartesianCoordinates() {
        if (locationAttributes == null)
            return false;
        // Returns true as soon as any attribute of any nodeset is Cartesian, so mixed nodesets
        // count.
        for (Map.Entry<String, ArrayList<GISAttribute>> entry : locationAttributes.entrySet()) {
            ArrayList<GISAttribute> locationAttribute  =  entry.getValue();
            for (GISAttribute locAtt : locationAttribute)
                if (locAtt.type == GISAttributeType.CARTESIAN)
                    return true;
        }

        return false;
    }

    /**
     * Recalculate the Cartesian extent from the centers of the locations in the
     * location network, unless the extent has been set manually.
     */
    private void resetExtent() {
        // A manually set extent is kept only while Cartesian attributes exist; otherwise it is
        // recomputed.
        if (usesCartesianCoordinates() && cartesianExtentSet)
            return;
        // Starting from opposite extremes lets the first center set both bounds. -Double.MAX_VALUE
        // is used because Double.MIN_VALUE is the smallest positive double. With no locations, max
        // stays below min.
        maxX = -Double.MAX_VALUE;
        minX = Double.MAX_VALUE;
        maxY = -Double.MAX_VALUE;
        minY = Double.MAX_VALUE;
        for (String nodesetId : locationAttributes.keySet()) {
            for (MetaLocation location : gisController.getLocationNetwork().getLocations()) {
                // center[0] is the Y coordinate, center[1] the X coordinate
                float[] center = location.getCenter();
                // Example: centers (y, x) of (2, 5) and (4, 1) give minX 1, maxX 5, minY 2 and
                // maxY 4.
                if (center[1] > maxX)
                    maxX = center[1];
                if (center[1] < minX)
                    minX = center[1];
                if (center[0] > maxY)
                    maxY = center[0];
                if (center[0] < minY)
                    minY = center[0];
            }
        }
    }

    /**
     * For manual setting of Cartesian extents.
     *
     * @param maxX Maximum X coordinate of the Cartesian extent
     * @param minX Minimum X coordinate of the Cartesian extent
     * @param maxY Maximum Y coordinate of the Cartesian extent
     * @param minY Minimum Y coordinate of the Cartesian extent
     */
    public void setCartesianExtent(double maxX, double minX, double maxY, double minY) {
        // Arguments run max then min for each axis. Nothing checks that max is at least min.
        this.maxX = maxX;
        this.minX = minX;
        this.maxY = maxY;
        this.minY = minY;
        // The flag makes later resetExtent calls keep these bounds while Cartesian attributes
        // exist.
        cartesianExtentSet = true;
    }

    /**
     * Reset the Cartesian extent so that it is no longer treated as manually set
     * and can be recalculated by resetExtent().
     */
    public void resetCartesianExtent() {
        // The bounds keep their values until the next resetExtent, which runs when a location
        // attribute is added.
        cartesianExtentSet = false;
    }

    /**
     * Indicates whether the Cartesian extent has been set manually.
     *
     * @return true if we have the minimal x, y and maximal x, y of the Cartesian extent
     */
    public boolean getCartesianExtentSet() {
        return cartesianExtentSet;
    }

    /**
     * Get the max X value for a Cartesian extent.
     *
     * @return Returns the Cartesian extent maxX value
     */
    public double getCartesianMaxX() {
        // This is 0.0 until set or computed, and -Double.MAX_VALUE if computed with no locations.
        return maxX;
    }
    /**
     * Get the min X value for a Cartesian extent.
     *
     * @return Returns the Cartesian extent minX value
     */
    public double getCartesianMinX() {
        return minX;
    }
    /**
     * Get the max Y value for a Cartesian extent.
     *
     * @return Returns the Cartesian extent maxY value
     */
    public double getCartesianMaxY() {
        return maxY;
    }
    /**
     * Get the min Y value for a Cartesian extent.
     *
     * @return Returns the Cartesian extent minY value
     */
    public double getCartesianMinY() {
        return minY;
    }
}
