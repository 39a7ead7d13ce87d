/*
 * Indexes shapefile graphics by their extents in a latitude/longitude quadtree to speed up
 * point-in-polygon lookups. A node keeps graphics in its own list until it holds more than ten. It
 * then splits once into four quadrants and pushes each graphic to the first child that wholly
 * encloses its extents, leaving graphics no child encloses at the node. Lookups test a node's own
 * graphics first, then descend on the point's side of the midlines, searching both sides when the
 * point lies exactly on one.
 */
package edu.cmu.casos.gis.quickshape;

import com.bbn.openmap.dataAccess.shape.EsriPolygon;
import com.bbn.openmap.dataAccess.shape.EsriPolygonList;
import com.bbn.openmap.omGraphics.OMGraphic;

import edu.cmu.casos.gis.model.MetaLocation;

import java.util.ArrayList;
import java.util.List;

public class ShapefileQuadrant {
	private double westBounds;
	private double eastBounds;
	private double northBounds;
	private double southBounds;

	private ShapefileQuadrant nwQuad;
	private ShapefileQuadrant neQuad;
	private ShapefileQuadrant swQuad;
	private ShapefileQuadrant seQuad;

	/**
	 * Graphics stored at this node; after a split, only those no child fully encloses, with no
	 * size limit.
	 */
	List<ShapefileGraphic> containedGraphics;

	boolean hasSplit = false;

	/**
	 * Children are released first, then every graphic stored here; each inserted graphic sits in
	 * one node's list, so each is cleaned once. The node cannot be queried afterwards because its
	 * list is null.
	 */
	public void cleanUp() {

		if (nwQuad != null) {
			nwQuad.cleanUp();
		}
		if (neQuad != null) {
			neQuad.cleanUp();
		}
		if (swQuad != null) {
			swQuad.cleanUp();
		}
		if (seQuad != null) {
			seQuad.cleanUp();
		}

		nwQuad = null;
		neQuad = null;
		swQuad = null;
		seQuad = null;

		for (ShapefileGraphic sfg : containedGraphics) {
			sfg.cleanUp();
		}

		containedGraphics.clear();
		containedGraphics = null;
	}

	/**
	 * Parameters come in north, south, east, west order.
	 */
	public ShapefileQuadrant(double north, double south, double east, double west) {
		westBounds = west;
		eastBounds = east;
		northBounds = north;
		southBounds = south;

		containedGraphics = new ArrayList<ShapefileGraphic>();
	}

	public void insert(ShapefileGraphic g) {
		if (!hasSplit) {
			containedGraphics.add(g);
			// The eleventh graphic triggers the split; hasSplit keeps a node from splitting twice.
			if (containedGraphics.size() > 10) {
				split();
			}
		} else {
			handOffToChildren(g);
		}
	}

	private void handOffToChildren(ShapefileGraphic g) {
		double[] bounds;
		OMGraphic omg = g.graphic;
		if (omg instanceof EsriPolygonList) {
			bounds = ((EsriPolygonList) omg).getExtents();
			handOffHelper(bounds, g);
		} else if (omg instanceof EsriPolygon) {
			bounds = ((EsriPolygon) omg).getExtents();
			handOffHelper(bounds, g);
		} else {
			// Graphics other than EsriPolygon or EsriPolygonList are only printed and stored
			// nowhere, so lookups never find them.
			System.out.println(omg.getClass());
		}
	}

	private void handOffHelper(double[] bounds, ShapefileGraphic g) {
		// Child bounds are inclusive and share the midlines, so extents touching a midline can fit
		// two children and go to the first in NE, SE, NW, SW order.
		if (neQuad.envelopesExtents(bounds)) {
			neQuad.insert(g);
		} else if (seQuad.envelopesExtents(bounds)) {
			seQuad.insert(g);
		} else if (nwQuad.envelopesExtents(bounds)) {
			nwQuad.insert(g);
		} else if (swQuad.envelopesExtents(bounds)) {
			swQuad.insert(g);
		} else {
			// no single child holds it, so it stays here
			containedGraphics.add(g);
		}
	}

	private boolean envelopesExtents(double[] bounds) {
		double nb = bounds[0];
		double eb = bounds[2];
		double wb = bounds[1];
		double sb = bounds[3];
		// Despite the local names, indices 0 and 2 are checked against the latitude range and 1
		// and 3 against the longitude range, the min-lat, min-lon, max-lat, max-lon layout
		// ShapefileGraphic reads; all four must fall inside.
		if (nb <= northBounds && nb >= southBounds
				&& eb <= northBounds && eb >= southBounds
				&& wb <= eastBounds && wb >= westBounds
				&& sb <= eastBounds && sb >= westBounds) {
			return true;
		}
		return false;
	}

	public ShapefileGraphic getGraphicForPoint(double latitude, double longitude) {

		ShapefileGraphic retval = null;

		// Check if any contained graphics contain this point		
		for (ShapefileGraphic sg : containedGraphics) {
			// The first containing graphic is returned, so overlapping shapes resolve by list
			// order.
			if (sg.doesGraphicContainPoint(latitude, longitude)) {
				return sg;
			}
		}

		// Check if the children contain this point
		double midLatitude = (southBounds + northBounds) / 2;
		// Unsplit nodes have no children and stop here. From the root (180, -180, 180, -180), a
		// point at latitude 40, longitude -75 lies above midpoint 0 and goes to checkNorth, whose
		// midpoint longitude 0 sends it to the north-west child.
		if (hasSplit) {
			if (latitude > midLatitude) {
				retval = checkNorth(latitude, longitude);
			} else if (latitude < midLatitude) {
				retval = checkSouth(latitude, longitude);
			} else {
				ShapefileGraphic nq = checkNorth(latitude, longitude);
				ShapefileGraphic sq = checkSouth(latitude, longitude);
				if (nq != null) {
					return nq;
				} else {
					return sq;
				}
			}
		}
		return retval;
	}

	private ShapefileGraphic checkNorth(double lat, double lon) {
		double midLon = (eastBounds + westBounds) / 2;

		if (lon < midLon) {
			return nwQuad.getGraphicForPoint(lat, lon);
		} else if (lon > midLon) {
			return neQuad.getGraphicForPoint(lat, lon);
		} else {
			ShapefileGraphic nq = nwQuad.getGraphicForPoint(lat, lon);
			ShapefileGraphic sq = neQuad.getGraphicForPoint(lat, lon);
			if (nq != null) {
				return nq;
			} else {
				return sq;
			}
		}
	}

	private ShapefileGraphic checkSouth(double lat, double lon) {
		double midLon = (eastBounds + westBounds) / 2;

		if (lon < midLon) {
			return swQuad.getGraphicForPoint(lat, lon);
		} else if (lon > midLon) {
			return seQuad.getGraphicForPoint(lat, lon);
		} else {
			ShapefileGraphic nq = swQuad.getGraphicForPoint(lat, lon);
			ShapefileGraphic sq = seQuad.getGraphicForPoint(lat, lon);
			if (nq != null) {
				return nq;
			} else {
				return sq;
			}
		}
	}

	public ShapefileGraphic getGraphicForPoint(MetaLocation ml) {

		ShapefileGraphic retval = null;

		// Check if any contained graphics contain this point		
		for (ShapefileGraphic sg : containedGraphics) {
			// Containment here is tested with the location's own Geo, while routing below uses its
			// center coordinates.
			if (sg.doesGraphicContainPoint(ml)) {
				return sg;
			}
		}

		// Check if the children contain this point
		double midLatitude = (southBounds + northBounds) / 2;
		if (hasSplit) {
			if (ml.getCenterLatitude() > midLatitude) {
				retval = checkNorth(ml);
			} else if (ml.getCenterLatitude() < midLatitude) {
				retval = checkSouth(ml);
			} else {
				ShapefileGraphic nq = checkNorth(ml);
				ShapefileGraphic sq = checkSouth(ml);
				if (nq != null) {
					return nq;
				} else {
					return sq;
				}
			}
		}
		return retval;
	}

	private ShapefileGraphic checkNorth(MetaLocation ml) {
		double midLon = (eastBounds + westBounds) / 2;

		if (ml.getCenterLongitude() < midLon) {
			return nwQuad.getGraphicForPoint(ml);
		} else if (ml.getCenterLongitude() > midLon) {
			return neQuad.getGraphicForPoint(ml);
		} else {
			ShapefileGraphic nq = nwQuad.getGraphicForPoint(ml);
			ShapefileGraphic sq = neQuad.getGraphicForPoint(ml);
			if (nq != null) {
				return nq;
			} else {
				return sq;
			}
		}
	}

	private ShapefileGraphic checkSouth(MetaLocation ml) {
		double midLon = (eastBounds + westBounds) / 2;

		if (ml.getCenterLongitude() < midLon) {
			return swQuad.getGraphicForPoint(ml);
		} else if (ml.getCenterLongitude() > midLon) {
			return seQuad.getGraphicForPoint(ml);
		} else {
			ShapefileGraphic nq = swQuad.getGraphicForPoint(ml);
			ShapefileGraphic sq = seQuad.getGraphicForPoint(ml);
			if (nq != null) {
				return nq;
			} else {
				return sq;
			}
		}
	}

	private void split() {
		double midLatitude = (southBounds + northBounds) / 2;
		double midLongitude = (eastBounds + westBounds) / 2;

		hasSplit = true;

		// Children share the midlines as edges; from the root, the north-west child spans
		// latitudes 0 to 180 and longitudes -180 to 0.
		nwQuad = new ShapefileQuadrant(northBounds, midLatitude, midLongitude, westBounds);
		neQuad = new ShapefileQuadrant(northBounds, midLatitude, eastBounds, midLongitude);
		swQuad = new ShapefileQuadrant(midLatitude, southBounds, midLongitude, westBounds);
		seQuad = new ShapefileQuadrant(midLatitude, southBounds, eastBounds, midLongitude);

		// A copy is iterated because handOffToChildren adds graphics no child encloses back to
		// containedGraphics, which would otherwise change the list during the loop.
		List<ShapefileGraphic> containedGraphicsClone = new ArrayList<ShapefileGraphic>();
		containedGraphicsClone.addAll(containedGraphics);
		containedGraphics.clear();
		for (ShapefileGraphic g : containedGraphicsClone) {
			handOffToChildren(g);
		}
	}

	public double getWestBounds() {
		return westBounds;
	}

	public double getEastBounds() {
		return eastBounds;
	}

	public double getNorthBounds() {
		return northBounds;
	}

	public double getSouthBounds() {
		return southBounds;
	}

}
