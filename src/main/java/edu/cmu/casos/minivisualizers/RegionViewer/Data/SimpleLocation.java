/*
 * Holds one map location: latitude and longitude, an OpenMap Geo point built from them, a title, a
 * set of OrgNodes placed there and a processed flag. Coordinates are fixed at construction, either
 * given directly or taken from a JTS geometry's bounding envelope. After that, nodes are added one
 * at a time and the lat/lon point is built on first request.
 */
package edu.cmu.casos.minivisualizers.RegionViewer.Data;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.HashSet;
import java.util.Set;

/**
 * The basic data structure used to represent a single location. Geo location
 * is stored as a Geo point, with its latitude/longitude kept alongside.
 * 
 *
 */
public class SimpleLocation {
	private double lat = 0.0;
	private double lon = 0.0;
	/**
	 * Every constructor assigns geo again, so this default point at 0,0 lasts only until the
	 * constructor body runs.
	 */
	private Geo geo = new Geo(lat, lon);
	private String title;
	private boolean isProcessed = false;

	/**
	 * A HashSet, so adding the same node twice keeps one entry; getContainedNodes returns this
	 * same set, not a copy.
	 */
	private Set<OrgNode> containedNodes;
	private LatLonPoint.Double llPoint;

	/**
	 * Constructor initializes parameters and empty contained nodes set.
	 * 
	 * @param nodeName
	 * @param lat
	 * @param lon
	 */
	public SimpleLocation(double lat, double lon, String nodeName) {
		this.lat = lat;
		this.lon = lon;
		geo = new Geo(this.lat, this.lon);
		this.title = nodeName;
		containedNodes = new HashSet<OrgNode>();

	}

	public SimpleLocation(Geometry geo, String nodeName) {
		Envelope env = geo.getEnvelopeInternal();
		// Uses the envelope's minimum corner, so a shape spanning longitudes 10 to 12 and
		// latitudes 40 to 41 is placed at lat 40, lon 10.
		this.geo = new Geo(env.getMinY(), env.getMinX());
		this.title = nodeName;
		this.lat = this.geo.getLatitude();
		this.lon = this.geo.getLongitude();
		containedNodes = new HashSet<OrgNode>();

	}

	public SimpleLocation(Geometry geo) {
		Envelope env = geo.getEnvelopeInternal();
		this.geo = new Geo(env.getMinY(), env.getMinX());
		this.title = "";
		this.lat = this.geo.getLatitude();
		this.lon = this.geo.getLongitude();
		containedNodes = new HashSet<OrgNode>();

	}

	/**
	 * Add node to location.
	 * 
	 * @param o
	 */
	public void addNode(OrgNode o) {
		containedNodes.add(o);
	}

	public Set<OrgNode> getContainedNodes() {
		return containedNodes;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String str) {
		this.title = str;
	}

	public Geo getGeometry() {
		return geo;
	}

	public LatLonPoint.Double getLatLonPoint(){
		
			// Cached on first call; lat and lon have no setters, so the cached point keeps
			// matching them.
			if (llPoint ==null) llPoint = new LatLonPoint.Double(lat, lon);
		return llPoint;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public void setProcessed(boolean isProcessed) {
		this.isProcessed = isProcessed;
	}

	public boolean isProcessed() {
		return this.isProcessed;
	}
}
