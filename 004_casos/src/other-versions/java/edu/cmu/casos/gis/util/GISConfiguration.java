/*
 * Holds, per nodeset id, the GIS attributes that give its nodes a location and the ids of networks
 * that place them, plus a Cartesian extent. Entries arrive through addLocationAttribute and
 * addLocationNetwork, which the XML handler calls while parsing, and queries such as
 * nodesetHasLocation and isLocatedAtNetwork read the two maps. Once any Cartesian attribute is
 * stored, later non-Cartesian ones are refused. Each Cartesian add recomputes the extent from the
 * controller's location network unless setCartesianExtent has fixed it. copyConfiguration gives a
 * copy with its own lists and passes null (DEFAULT) through unchanged.
 */
package edu.cmu.casos.gis.util;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Configuration of the GIS Module for a particular set of networks.
 */
public class GISConfiguration {
	
	// default configuration; currently null
	public static final GISConfiguration DEFAULT = null;
	
	/// Connects location (by reference) to Nodeset or Location network
	HashMap<String, ArrayList<GISAttribute>> locationAttributes = new HashMap();
	/**
	 * Nodeset id to the ids of networks that locate it; a list may hold the same id more than
	 * once, since addLocationNetwork does not check.
	 */
	HashMap<String, ArrayList<String>> locatedAtNetworks = new HashMap();
	/**
	 * The four bounds are either set by setCartesianExtent or recomputed by resetExtent, where X
	 * comes from center index 1 and Y from index 0.
	 */
	private double maxX;
	private double minX;
	private double maxY;
	private double minY;
	/**
	 * When true, resetExtent keeps the explicit bounds instead of recomputing them.
	 */
	private boolean cartesianExtentSet = false;
	private GISController gisController;
	
	public GISConfiguration(GISController gisController) {
		this.gisController = gisController;
	}
	
	/**
	 * Copies the map structure and clones each list, so adding to or removing from a copy's lists
	 * leaves the source untouched; ArrayList.clone is shallow, so the GISAttribute objects
	 * themselves are shared.
	 */
	private GISConfiguration(GISConfiguration configuration) {
		this(configuration.gisController);
		for (Map.Entry<String, ArrayList<GISAttribute>> entry : configuration.locationAttributes.entrySet()) {
			locationAttributes.put(entry.getKey(), (ArrayList<GISAttribute>) entry.getValue().clone());
		}
		for (Map.Entry<String, ArrayList<String>> entry : configuration.locatedAtNetworks.entrySet()) {
			locatedAtNetworks.put(entry.getKey(), (ArrayList<String>) entry.getValue().clone());
		}
		cartesianExtentSet = configuration.cartesianExtentSet;
		// Extent values are copied whether they were set explicitly or computed by resetExtent.
		maxX = configuration.maxX;
		minX = configuration.minX;
		maxY = configuration.maxY;
		minY = configuration.minY;
	}
	
	/**
	 * Null (DEFAULT) is returned as is rather than copied, because the copy constructor would
	 * dereference it.
	 */
	public static GISConfiguration copyConfiguration(GISConfiguration configuration) {
		if (configuration == DEFAULT) {
			return DEFAULT;
		}
		else {
			return new GISConfiguration(configuration);
		}
	}

	
	/**
	 * Returns the live map, not a copy; the handler's writeXML iterates it directly.
	 */
	public HashMap<String, ArrayList<GISAttribute>> getLocationAttributes() {
		return locationAttributes;
	}

	
	public void setLocationAttributes(HashMap<String, ArrayList<GISAttribute>> locationAttributes) {
		this.locationAttributes = locationAttributes;
	}
	
	/**
	 * A key view backed by the map, so it changes as attributes are added or the configuration is
	 * reset.
	 */
	public Set<String> getLocationNodesets() {
		return locationAttributes.keySet();
	}
	

	
	public HashMap<String, ArrayList<String>> getLocatedAtNetworks() {
		return locatedAtNetworks;
	}
	
	/**
	 * An unknown nodeset yields a fresh empty list that is not stored, so adding to it does not
	 * change the configuration.
	 */
	public ArrayList<String> getLocatedAtNetworks(String nodesetId) {
		ArrayList<String> at = locatedAtNetworks.get(nodesetId);
		if (at == null) {
			at = new ArrayList<String>();
		}
		return at;
	}

	
	public void setLocatedAtNetworks(HashMap<String, ArrayList<String>> locatedAtNetworks) {
		this.locatedAtNetworks = locatedAtNetworks;
	}

	public static GISConfiguration getDefaultConfiguration() {
		
		return DEFAULT;
	}
	
	/**
	 * Same fallback as getLocatedAtNetworks(String): unknown ids get an unstored empty list.
	 */
	public ArrayList<GISAttribute> getLocationAttributes(String nodesetId)
	{
		ArrayList<GISAttribute> location =  locationAttributes.get(nodesetId);
		if(location == null)
		{
			return new ArrayList<GISAttribute>();
		}
		return location;
	}
	
	public void addLocationAttribute(String nodesetid, GISAttribute at)
	{
		// Once any stored attribute is Cartesian, a non-Cartesian one is reported on stdout and
		// dropped; the check only looks at what is already stored.
		if (usesCartesianCoordinates()) {
			if (at.type != GISAttributeType.CARTESIAN) {
				System.out.println("Failed to add non-cartesian attribute type to GISConfiguration due to Cartesian coordinates already in use");
				return;
			}
		}
		ArrayList<GISAttribute> location = locationAttributes.get(nodesetid);
		if(location == null)
		{
			location = new ArrayList<GISAttribute>();
			locationAttributes.put(nodesetid, location);
		}
		// Attributes already in the list, as judged by contains and so by GISAttribute equality,
		// are not added twice.
		if (!location.contains(at)) {
			location.add(at);
		}
		// Checked after the add so the first Cartesian attribute also triggers an extent
		// computation.
		if (usesCartesianCoordinates()) {
			resetExtent();
		}
	}
	
	public void addLocationNetwork(String nodesetid, String networkId)
	{
		ArrayList<String> location = locatedAtNetworks.get(nodesetid);
		if(location == null)
		{
			location = new ArrayList<String>();
			locatedAtNetworks.put(nodesetid, location);
		}
		// Appended without a duplicate check; the handler writes a repeated id once per
		// occurrence.
		location.add(networkId);	

	}
	
	public boolean nodesetHasLocation(String nodesetId)
	{
		// A nodeset counts as located when it has at least one attribute or at least one
		// located-at network.
		if(locationAttributes.get(nodesetId) == null || locationAttributes.get(nodesetId).size() <= 0)
		{
			if(locatedAtNetworks.get(nodesetId) == null || locatedAtNetworks.get(nodesetId).size() <= 0)
			{
				return false;

			}
			else
			{
				return true;
			}
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Clears only the two maps; the extent bounds and the cartesianExtentSet flag keep their
	 * values.
	 */
	public void resetConfiguration() {
		this.locationAttributes.clear();
		this.locatedAtNetworks.clear();
	}
	
	public boolean isLocatedAtNetworkForNodeset(Nodeset nodeset, Graph graph) {
		ArrayList<String> locatedAtNetworks = this.locatedAtNetworks.get(nodeset.getId());
		if (locatedAtNetworks == null) {
			return false;
		}
		// Graph ids are matched by equals against the stored network ids.
		if (locatedAtNetworks.contains(graph.getId())) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isLocatedAtNetwork(Graph g) {
		// True if either the graph's source or its target nodeset lists this graph's id.
		return isLocatedAtNetworkForNodeset(g.getSourceNodeClass(), g) || isLocatedAtNetworkForNodeset(g.getTargetNodeClass(), g);
	}
	
	/**
	 * Removes every nodeset that has a non-cartesian location attribute,
	 * together with its location networks, from the GISConfiguration
	 */
	private void removeAllNonCartesianNetworks() {
		if (this.locationAttributes == null) {
			return;
		}
		Iterator<Map.Entry<String, ArrayList<GISAttribute>>> iterator = this.locationAttributes.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ArrayList<GISAttribute>> entry = iterator.next();
			ArrayList<GISAttribute> attributes = entry.getValue();
			boolean foundIllegalAttribute = false;
			for (GISAttribute a : attributes) {
				if (a.type != GISAttributeType.CARTESIAN) {
					foundIllegalAttribute = true;
				}
			}
			// Removing through the iterator avoids a ConcurrentModificationException; the
			// nodeset's network list is removed too, so nodesetHasLocation then reports false for
			// it.
			if (foundIllegalAttribute) {
				this.locatedAtNetworks.remove(entry.getKey());
				iterator.remove();
			}
		}
	}
	
	/**
	 * Scans every attribute list and stops at the first Cartesian one; an empty map gives false.
	 */
	public boolean usesCartesianCoordinates() {
		if (this.locationAttributes == null) {
			return false;
		}
		for (Map.Entry<String, ArrayList<GISAttribute>> entry : this.locationAttributes.entrySet()) {
			for (GISAttribute a : entry.getValue()) {
				if (a.type == GISAttributeType.CARTESIAN) {
					return true;
				}
			}
		}
		return false;
	}
	
	private void resetExtent() {
		// An explicit extent from setCartesianExtent wins while Cartesian attributes are in use;
		// resetCartesianExtent clears the flag so the next Cartesian add recomputes it.
		if (usesCartesianCoordinates() && cartesianExtentSet) {
			return;
		}
		// Starting from opposite extremes lets the first center set all four bounds; with no
		// nodesets or no locations the bounds stay here, with minX = Double.MAX_VALUE above maxX.
		maxX = -Double.MAX_VALUE;
		minX = Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		// The outer loop does not use id, so the same locations are scanned once per nodeset; the
		// result depends only on the location network.
		for (String id : locationAttributes.keySet()) {
			for (MetaLocation l : gisController.getLocationNetwork().getLocations() ) {
				float[] coordinates = l.getCenter();
				// Index 1 of the center feeds X and index 0 feeds Y, so a center of {40.0, -80.0}
				// gives X -80 and Y 40.
				if (coordinates[1] > maxX) {
					maxX = coordinates[1];
				}
				if (coordinates[1] < minX) {
					minX = coordinates[1];
				}
				if (coordinates[0] > maxY) {
					maxY = coordinates[0];
				}
				if (coordinates[0] < minY) {
					minY = coordinates[0];
				}
			}
		}
	}
	
	/**
	 * Sets the four bounds and marks them explicit so that resetExtent leaves them alone.
	 */
	public void setCartesianExtent(double maxX, double minX, double maxY, double minY) {
		this.maxX = maxX;
		this.minX = minX;
		this.maxY = maxY;
		this.minY = minY;
		cartesianExtentSet = true;
	}
	
	/**
	 * Only clears the flag; the bounds stay as they are until the next Cartesian
	 * addLocationAttribute recomputes them.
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
