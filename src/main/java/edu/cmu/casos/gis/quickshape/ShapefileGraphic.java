package edu.cmu.casos.gis.quickshape;

import com.bbn.openmap.dataAccess.shape.EsriPolygon;
import com.bbn.openmap.dataAccess.shape.EsriPolygonList;
import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.geo.GeoArray;
import com.bbn.openmap.geo.GeoRegion;
import com.bbn.openmap.omGraphics.OMGraphic;

import edu.cmu.casos.gis.jmap.JMapShapeLayer;
import edu.cmu.casos.gis.jmap.JMapShapePolygon;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.metamatrix.OrgNode;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openstreetmap.gui.jmapviewer.Coordinate;

public class ShapefileGraphic {

	/**
	 * One node of a shape's outline tree: a leaf holds a single ring in mmo, a list node holds
	 * subPaths and only the list's overall extents.
	 */
	private class SFPath {
		public List<SFPath> subPaths;
		public double[] extents;
		public GeoRegion.Impl mmo;

		public void setPath(double[] path) {

			mmo = new GeoRegion.Impl(path, false);

		}
	}

	// The original OpenMap graphic this shape was built from
	public OMGraphic graphic;

	// This is the super-path containing the path for the entire shape
	public SFPath mainPath;

	// This is the list of JMapShapePolygon objects representing the shape of the boundary
	public List<JMapShapePolygon> polygons = new ArrayList<JMapShapePolygon>();

	// This is the set of all nodes contained within this graphic
	public Set<OrgNode> containedNodes = new HashSet<OrgNode>();

	// This is the set of all locations contained within this graphic
	public Set<MetaLocation> containedLocations = new THashSet<MetaLocation>();

	public float currentValue;

	/**
	 * Drops every reference and empties the sets; the object cannot be queried or drawn
	 * afterwards, since later calls hit null fields.
	 */
	public void cleanUp() {

		if (graphic != null) {
			graphic = null;
		}

		if (mainPath != null) {
			mainPath = null;
		}

		if (polygons != null) {
			polygons.clear();
		}
		if (polygons != null) {
			polygons = null;
		}

		if (containedNodes != null) {
			containedNodes.clear();
		}
		if (containedNodes != null) {
			containedNodes = null;
		}

		if (containedLocations != null) {
			containedLocations.clear();
		}
		if (containedLocations != null) {
			containedLocations = null;
		}
	}

	public float getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(float f) {
		currentValue = f;
	}

	/**
	 * Builds the path tree immediately, so a graphic that is neither EsriPolygon nor
	 * EsriPolygonList leaves mainPath with null extents and later point tests fail.
	 */
	public ShapefileGraphic(OMGraphic g) {
		graphic = g;
		mainPath = new SFPath();
		breakupGraphic(mainPath, g);
	}

	public void addContainedNodes(ArrayList<OrgNode> nodes) {
		containedNodes.addAll(nodes);
	}

	public void addContainedMetaLocation(MetaLocation ml) {
		containedLocations.add(ml);
	}

	public Set<MetaLocation> getcontainedLocations() {
		return containedLocations;
	}

	public int getNodeSize() {
		return containedNodes.size();
	}

	/**
	 * Walks the path tree depth first, turning each leaf ring into a polygon that is both
	 * remembered here and added to the layer; calling twice adds duplicates.
	 */
	public void addGraphicsToLayer(JMapShapeLayer layer, SFPath currentPath) {

		if (currentPath.mmo != null) {
			GeoArray GApoints;
			Geo t;

			GApoints = currentPath.mmo.getPoints();
			List<Coordinate> coords = new ArrayList<Coordinate>();
			for (int i = 0; i < GApoints.getSize(); i++) {
				t = GApoints.get(i);
				coords.add(new Coordinate(t.getLatitude(), t.getLongitude()));
			}

			JMapShapePolygon t2 = new JMapShapePolygon(layer, coords);

			polygons.add(t2);
			layer.add(t2);
		}

		if (currentPath.subPaths != null) {

			for (SFPath s : currentPath.subPaths) {
				addGraphicsToLayer(layer, s);
			}
		}
	}

	/**
	 * Recursively mirrors the OpenMap graphic: a polygon becomes a leaf, a polygon list becomes a
	 * node whose children are its members, nested lists included.
	 */
	private void breakupGraphic(SFPath mp, OMGraphic g) {

		// check if it's simple or not
		if (g instanceof EsriPolygon) {
			// if it's simple
			EsriPolygon p = (EsriPolygon) g;
			// get the extents
			double[] extents = p.getExtents();
			// get the path coordinates
			double[] pathArray = p.getLatLonArray();
			// set the path in our structure
			mp.extents = extents;
			mp.setPath(pathArray);
			// no sub paths in this case
			mp.subPaths = null;
		} else if (g instanceof EsriPolygonList) {
			// else if it's multiple
			EsriPolygonList pl = (EsriPolygonList) g;

			// get the extents
			double[] extents = pl.getExtents();

			mp.subPaths = new ArrayList<SFPath>();

			// for each subpath
			for (int i = 0; i < pl.size(); i++) {
				// add it
				OMGraphic subGraphic = pl.get(i);
				SFPath subPath = new SFPath();
				breakupGraphic(subPath, subGraphic);
				// Every child path gets its own extents from its recursive call; this only sets
				// the parent's, so an empty list leaves the parent's extents null.
				mp.extents = extents;

				mp.subPaths.add(subPath);
			}

		}

	}

	/**
	 * Extents are read as {minLat, minLon, maxLat, maxLon}; bounds are inclusive, so a point on
	 * the edge passes the cheap test and goes on to the exact ring check.
	 */
	private boolean doesExtentsContainPoint(double[] extents, double latitude, double longitude) {
		// if the location is contained within the graphic's extents
		if (latitude >= extents[0] && latitude <= extents[2] && longitude >= extents[1] && longitude <= extents[3]) {
			return true;
		}

		return false;
	}

	/**
	 * Bounding box first, then recursion into sub-paths, then the exact point-in-ring test at
	 * leaves; a point inside any single ring counts as inside the shape.
	 */
	public boolean doesGraphicContainPoint(MetaLocation ml, SFPath mp) {

		// check if the location is within this graphic's extents
		boolean queryExtentFlag = doesExtentsContainPoint(mp.extents, ml.getCenterLatitude(), ml.getCenterLongitude());
		// if not, then the point is definitely not within
		if (!queryExtentFlag) {
			return false;
		} else {
			// if the point is within
			if (mp.subPaths != null) {
				// if there are subpaths, check each one
				for (SFPath subPath : mp.subPaths) {
					if (doesGraphicContainPoint(ml, subPath)) {
						// if one of them contains the point, then the whole shape does
						return true;
					}
				}
				// if none of the subpaths contain the point, then this polygon does not contain the point
				return false;
			} else {
				// if there is only one path for the entire shape, then we need to make sure the point is inside
				return mp.mmo.isPointInside(ml.getGeo());
			}
		}
	}

	/**
	 * Same test as the MetaLocation version, with a raw latitude and longitude.
	 */
	public boolean doesGraphicContainPoint(double lat, double lon, SFPath mp) {

		// check if the location is within this graphic's extents
		boolean queryExtentFlag = doesExtentsContainPoint(mp.extents, lat, lon);
		// if not, then the point is definitely not within
		if (!queryExtentFlag) {
			return false;
		} else {
			// if the point is within
			if (mp.subPaths != null) {
				// if there are subpaths, check each one
				for (SFPath subPath : mp.subPaths) {
					if (doesGraphicContainPoint(lat, lon, subPath)) {
						// if one of them contains the point, then the whole shape does
						return true;
					}
				}
				// if none of the subpaths contain the point, then this polygon does not contain the point
				return false;
			} else {
				// if there is only one path for the entire shape, then we need to make sure the point is inside
				return mp.mmo.isPointInside(new Geo(lat, lon));

			}
		}
	}

	public boolean doesGraphicContainPoint(MetaLocation ml) {
		return doesGraphicContainPoint(ml, mainPath);
	}

	public boolean doesGraphicContainPoint(double lat, double lon) {
		return doesGraphicContainPoint(lat, lon, mainPath);
	}

}
