/*
 * Colors the polygons of a shapefile map layer from data about the network nodes placed inside
 * them, and copies shapefile attribute values onto nodes by location. createShapefileMap tests
 * each graphic of a layer against node locations with point-in-region checks and builds the
 * graphic-to-locations map that the measure, attribute and node-count coloring methods take. Those
 * methods gather the nodes of each shape's locations, reduce their values to one number through
 * the handler, turn numbers into fills with the color generator, and pass the value map to the
 * controller for refresh. The lookup side finds the shape containing a latitude/longitude, parses
 * the layer's tooltip text into field-value pairs, and stores chosen fields on nodes as text
 * properties. The outer class keeps no state of its own; everything lives in the layer graphics,
 * the passed maps and the controller.
 */
package edu.cmu.casos.minivisualizers.RegionViewer.Shapefile;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.dataAccess.shape.EsriPolygon;
import com.bbn.openmap.dataAccess.shape.EsriPolygonList;
import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.geo.GeoRegion;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.plugin.esri.EsriLayer;
import com.linuxense.javadbf.DBFReader;

import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.gis.dialogs.ColorPolyByAttributeDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.minivisualizers.RegionViewer.CartographerController;
import edu.cmu.casos.minivisualizers.RegionViewer.Data.SimpleLocation;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Measures;
import edu.cmu.casos.visualizer.components.ColorGenerator;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * 
 * @description
 * Helper class to contain several methods dealing with measuring by shapefile data.
 */
public class ShapefileOperations {

	/* 
	 * Helper method - Special case if the graphic is of the type EsriPolygonList. For which I have to deal with polygons within polygons.
	 */
	private static Set<SimpleLocation> handleEsriPolyList(EsriPolygonList polyList, ArrayList<SimpleLocation> nodeLocations) {
		
		// Collecting into a set means a location lying in several member polygons of the list is
		// counted once.
		Set<SimpleLocation> uniqueLocations = new HashSet<SimpleLocation>();
		int numGraphics = polyList.size();
		
		for (int i = 0; i < numGraphics; i++) {
			// Each member is cast to EsriPolygon and its lat/lon array becomes a GeoRegion.Impl;
			// the flag false is the same value every region in this class is built with.
			EsriPolygon curresponding = (EsriPolygon)polyList.getOMGraphicAt(i);
			float [] polyLatLons = curresponding.getLatLonArray();
			GeoRegion.Impl region = new GeoRegion.Impl(polyLatLons, false);
			
			// Every location is tested against every member polygon, so the work grows as members
			// times locations.
			for (SimpleLocation location : nodeLocations) {
				Geo current = location.getGeometry();
				if (region.isPointInside(current)) {
					uniqueLocations.add(location);
				}
			}
		}
		
		return uniqueLocations;
		
	}
	
	/* Given a range of colors and a value in a range, 
	 * generate a color in that range proportional to the value
	 */
	private static Color generatePolyColor(Color startColor, Color endColor, float val, float min, float max) {
		// Linear interpolation per channel: with start blue (0,0,255), end red (255,0,0), val 5,
		// min 0 and max 10 the proportion is 0.5 and the result is (127,0,127), because the int
		// cast truncates 127.5.
		int r1 = startColor.getRed();
		int g1 = startColor.getGreen();
		int b1 = startColor.getBlue();
		
		int r2 = endColor.getRed();
		int g2 = endColor.getGreen();
		int b2 = endColor.getBlue();
		
		float dif_r = (float)r2 - (float)r1;
		float dif_g = (float)g2 - (float)g1;
		float dif_b = (float)b2 - (float)b1;
		
		// If max equals min the proportion is NaN when val equals min, which casts to channels of
		// 0, or infinite otherwise, which gives out-of-range channels that the catch below turns
		// into black.
		float proportion = (float)((val - min) / (max - min));
		
		int color_r = (int) (r1 + proportion*dif_r); 
		int color_g = (int) (g1 + proportion*dif_g);
		int color_b = (int) (b1 + proportion*dif_b);
		
		Color retVal;
		// Color's constructor throws IllegalArgumentException for any channel outside 0..255,
		// which happens when val lies outside min..max; black is then returned instead.
		try {
			retVal  = new Color(color_r, color_g, color_b);
		} catch (Exception ex) {
			ex.printStackTrace();
			retVal = Color.black;
		}
		
		return retVal;
	}
	
	/* Compute the unique agents that lie inside the shapefile graphic */
	private static Set<SimpleLocation> computeUniqueAgentsForPoly(OMGraphic graphic, ArrayList<SimpleLocation> agentLocations) {
		// Polygon lists go to the member-by-member helper, a single OMPoly is tested directly, and
		// any other graphic type yields null rather than an empty set.
		if (graphic instanceof EsriPolygonList) {
			return handleEsriPolyList((EsriPolygonList)graphic, agentLocations);
		} else if (graphic instanceof OMPoly) {
			Set<SimpleLocation> uniqueLocations = new HashSet<SimpleLocation>();
			float [] polyLatLons = ((OMPoly) graphic).getLatLonArray();
			GeoRegion.Impl region = new GeoRegion.Impl(polyLatLons, false);
			
			for (SimpleLocation location : agentLocations) {
				Geo current = location.getGeometry();
				if (region.isPointInside(current)) {
					uniqueLocations.add(location);
				}
			}
			
			return uniqueLocations;
		} else {
			return null;
		}
	}
	
	/* Determines if the given polygon contains the given point  */
	private static boolean doesPolyContaintPoint(OMGraphic graphic, LatLonPoint point) {
		// The point is converted once into a Geo and reused for every region test.
		Geo geo = new Geo(point.getLatitude(), point.getLongitude());
		
		// For a polygon list, the first member containing the point ends the search with true.
		if (graphic instanceof EsriPolygonList) {
			EsriPolygonList polyList = (EsriPolygonList)graphic;
			int numGraphics = polyList.size();
			
			for (int i = 0; i < numGraphics; i++) {
				EsriPolygon curresponding = (EsriPolygon)polyList.getOMGraphicAt(i);
				float [] polyLatLons = curresponding.getLatLonArray();
				GeoRegion region = new GeoRegion.Impl(polyLatLons, false);
				
				if (region.isPointInside(geo)) {
					return true;
				}
				
			}
		} else {
			// Any graphic that is not an EsriPolygonList is cast to OMPoly, so callers must pass
			// only polygon graphics.
			float [] polyLatLons = ((OMPoly) graphic).getLatLonArray();
			GeoRegion.Impl region = new GeoRegion.Impl(polyLatLons, false);
			
			if (region.isPointInside(geo)) {
				return true;
			}
		}
		
		
		return false;
	}
	
	/**
	 * Compute the measure internally (without regard to shapefile data)
	 * @param matrix
	 * @param measure
	 * @param showError
	 * @param cartographerController
	 * @return
	 */
	private static Map<OrgNode,Float> computeMeasure(MetaMatrix matrix, String measure, boolean showError, CartographerController cartographerController) {
		// Measures.computeMeasure runs the named measure over the whole meta-matrix; a null result
		// or one carrying an errorMessage counts as a failure.
		Algorithms.MeasureValue result = Measures.computeMeasure(matrix, measure);
		// The display name is used only in the error dialog text.
		String name = cartographerController.getMeasuresModel().getMeasureName(measure);
		boolean success = true;
		
		if (result == null || result.errorMessage != null ) {
			success = false;
		}
		
		// The dialog and the null return happen only when showError is set; with showError false a
		// failed result continues into the code below.
		if (!success && showError) {
			JOptionPane.showMessageDialog(null, "Could not compute " + name + ". This can occur if a required input network is missing.");
			return null;
		}
		
		// Maps each node to its measure value; a result with no node-level values gives an empty
		// map, not null.
		Map<OrgNode,Float> resulting = new HashMap<OrgNode,Float>();
		
		if(result.nodeLevel != null) {
			
			float max = 0;
			for (int i = 0; i < result.nodeLevel.length; i++) {
				if (result.nodeLevel[i] != null) {
					for (int j = 0; j < result.nodeLevel[i].values.length; j++) {
						Float res = result.nodeLevel[i].values[j];
						if (res.floatValue() > max) 
							max = res.floatValue();
					}
				}
			}
			
			// Each non-null node-level entry is matched to the nodeset of the same name, and value
			// j goes to the node at index j, so the value arrays must follow that nodeset's node
			// order and length.
			for (int i = 0; i < result.nodeLevel.length; i++) {
				if (result.nodeLevel[i] != null) {
					Nodeset nodeset = matrix.getNodeset(result.nodeLevel[i].name);
					for (int j = 0; j < result.nodeLevel[i].values.length; j++) {
						Float res = (float) result.nodeLevel[i].values[j];
						resulting.put(nodeset.getNode(j), res);
					}
				}
			}
		}
		
		return resulting;
	}
	
	/**
	 * Measure the shapefile by an internally computed measure.
	 * @param measure
	 * @param handler
	 * @param generator
	 * @param graphicLocationMap
	 * @param cartographerController
	 * @param matrix
	 * @return
	 */
	public static Map<OMGraphic, Float> colorByMeasure(String measure, ColorPolyByAttributeDialog.MultipleAttributeHandler handler, ColorGenerator generator, Map<OMGraphic, List<SimpleLocation>> graphicLocationMap, CartographerController cartographerController, MetaMatrix matrix) {
		// Values are computed per shape first and only then turned into fills, because the color
		// range needs the minimum and maximum over all shapes.
		Map<OMGraphic, Float> graphicColor = new HashMap<OMGraphic, Float>();
		Float minVal = Float.MAX_VALUE;
		Float maxVal = Float.MIN_VALUE;
		
		// Passing true makes a failed measure show a dialog and return null, which ends this
		// method with null before any shape is recolored.
		Map<OrgNode,Float> measureValues = computeMeasure(matrix, measure, true, cartographerController);
		
		if (measureValues == null) return null;
		for (Map.Entry<OMGraphic, List<SimpleLocation>> entry : graphicLocationMap.entrySet()) {

			// A set, so a node reached through several locations of one shape is counted once.
			Set<OrgNode> associatedNodes = new HashSet<OrgNode>();
			
			for (SimpleLocation location : entry.getValue()) {
				associatedNodes.addAll(location.getContainedNodes());
			}
			
			// computeSingleMeasureValue looks up every node in measureValues and skips nodes
			// that have no computed measure.
			Float val = computeSingleMeasureValue(associatedNodes, handler, measureValues);
			
			// Shapes with no nodes, or whose handler value is NaN, get Float.MIN_NORMAL as a
			// marker for no value; markers stay out of the minimum and maximum and are painted
			// white in the second loop.
			if (associatedNodes == null) {
				continue;
			} else if (associatedNodes.size() == 0 || val.isNaN()) {
				val = Float.MIN_NORMAL;
			} else {
				minVal = Math.min(minVal, val);
				maxVal = Math.max(maxVal, val);
			}
			
			graphicColor.put(entry.getKey(), val);
		}
		
		// Second pass: the generator range is set from the collected extremes, e.g. shape values
		// 2, 5 and 8 give the range 2..8 before each value is colored.
		for (Map.Entry<OMGraphic, Float> entry :  graphicColor.entrySet()) {
			
			float val = entry.getValue();
			Color toSet;
			if(val == Float.MIN_NORMAL) {
				toSet = Color.WHITE;
			} else {
				generator.setRange(minVal, maxVal);
				toSet = generator.generateColor(val);
				
			}
			
			// The fill is set on the graphic in the layer itself; the returned map holds the raw
			// values, markers included.
			entry.getKey().setFillPaint(toSet);
			
		}
		
		cartographerController.refreshEverything(graphicColor);
		
		return graphicColor;
	}

	/* Conatiner for comparing with two parameters - consolidates the checkbox logic as well */
	private static boolean colorShapeByOperation(boolean anyAll,
			boolean fixedRange, boolean oneParam, float p1, float p2, int op1,
			int op2, float inputVal) {
		
		// Operator codes 0 to 5 mean >=, >, <=, <, == and != against p1; any other code leaves the
		// test false.
		boolean passParam1 = false;
		switch(op1) {
		case 0:
			passParam1 = inputVal >= p1;
			break;
		case 1:
			passParam1 = inputVal > p1;
			break;
		case 2:
			passParam1 = inputVal <= p1;
			break;
		case 3:
			passParam1 = inputVal < p1;
			break;
		case 4:
			passParam1 = inputVal == p1;
			break;
		case 5:
			passParam1 = inputVal != p1;
			break;
		}
		
		// With oneParam only the first test decides.
		if(oneParam) {
			return passParam1;
		} else {
		
			//Choose comparator
			boolean passParam2 = false;
			// The second test uses the same codes against p2; the two are then joined by OR when
			// anyAll is true and by AND otherwise, e.g. op1 0, p1 2, op2 3, p2 5 under AND passes
			// 4 (4 >= 2 and 4 < 5) but fails 6.
			switch(op2) {
			case 0:
				passParam2 = inputVal >= p2;
				break;
			case 1:
				passParam2 = inputVal > p2;
				break;
			case 2:
				passParam2 = inputVal <= p2;
				break;
			case 3:
				passParam2 = inputVal < p2;
				break;
			case 4:
				passParam2 = inputVal == p2;
				break;
			case 5:
				passParam2 = inputVal != p2;
				break;
			}
			
			//Choose any or all
			if(anyAll) {
				return passParam1 || passParam2;
			} else {
				return passParam1 && passParam2;
			}
			
		}
	}
	
	/**
	 * Color the shapefile by graphics that are already colored per an attribute.
	 * @param anyAll
	 * @param fixedRange
	 * @param oneParam
	 * @param p1
	 * @param p2
	 * @param op1
	 * @param op2
	 * @param graphicValues
	 * @param cartographerController
	 * @param testColor
	 */
	public static void colorByExistingValues(boolean anyAll, boolean fixedRange, boolean oneParam, 
				float p1, float p2, int op1, int op2, Map<OMGraphic, Float> graphicValues, CartographerController cartographerController, Color testColor) {
		
		// Only shapes whose stored value passes the test are repainted with testColor; the others
		// keep their current fill, so repeated calls add highlights on top of earlier ones.
		for (Map.Entry<OMGraphic, Float> entry : graphicValues.entrySet()) {
			float value = entry.getValue();
			if(colorShapeByOperation(anyAll, fixedRange, oneParam, p1, p2, op1, op2, value)) {
				entry.getKey().setFillPaint(testColor);
			}
		}
		
		cartographerController.refreshEverything();
	}
	
	/**
	 * Color the vshapefile by transparency - agent comparison
	 * @param graphicLayer
	 * @param attr
	 * @param handler
	 * @param graphicLocationMap
	 * @param cartographerController
	 * @return
	 */
	public static Map<OMGraphic, Float> tarnsparencyByAttribute(
			OMGraphicHandlerLayer graphicLayer, String attr,
			ColorPolyByAttributeDialog.MultipleAttributeHandler handler,
			Map<OMGraphic, List<SimpleLocation>> graphicLocationMap,
			CartographerController cartographerController) {

		// Shape values are built exactly as in colorByAttribute: a node set per shape, the handler
		// over the parsed attribute values, and the MIN_NORMAL marker for empty or NaN results;
		// the value map goes to the controller's refresh and back to the caller.
		Map<OMGraphic, Float> graphicColor = new HashMap<OMGraphic, Float>();
		Float minVal = Float.MAX_VALUE;
		Float maxVal = Float.MIN_VALUE;
		
		for (Map.Entry<OMGraphic, List<SimpleLocation>> entry : graphicLocationMap.entrySet()) {
			Set<OrgNode> associatedNodes = new HashSet<OrgNode>();
			
			for (SimpleLocation location : entry.getValue()) {
				associatedNodes.addAll(location.getContainedNodes());
			}
			
			Float val = computeSingleAttributeValue(associatedNodes, attr, handler);
			
			if (associatedNodes == null) {
				continue;
			} else if (associatedNodes.size() == 0 || val.isNaN()) {
				val = Float.MIN_NORMAL;
			} else {
				minVal = Math.min(minVal, val);
				maxVal = Math.max(maxVal, val);
			}
			
			graphicColor.put(entry.getKey(), val);
		}
		
		for (Map.Entry<OMGraphic, Float> entry :  graphicColor.entrySet()) {
			
			float val = entry.getValue();
			Color toSet;
			if(val == Float.MIN_NORMAL) {
				toSet = Color.WHITE;
			}
			
		}
		
		cartographerController.refreshEverything(graphicColor);
		
		return graphicColor;
		
	}

	/**
	 * Color the shapefile by continuous node attributes
	 * @param graphicLayer
	 * @param attr
	 * @param handler
	 * @param generator
	 * @param graphicLocationMap
	 * @param cartographerController
	 * @return
	 */
	public static Map<OMGraphic, Float> colorByAttribute(OMGraphicHandlerLayer graphicLayer, String attr, ColorPolyByAttributeDialog.MultipleAttributeHandler handler, ColorGenerator generator, Map<OMGraphic, List<SimpleLocation>> graphicLocationMap, CartographerController cartographerController) {
		
		// Continuous coloring: every shape gets one number reduced from its nodes' numeric
		// attribute values, and fills are spread over the range of those numbers.
		Map<OMGraphic, Float> graphicColor = new HashMap<OMGraphic, Float>();
		Float minVal = Float.MAX_VALUE;
		Float maxVal = Float.MIN_VALUE;
		
		for (Map.Entry<OMGraphic, List<SimpleLocation>> entry : graphicLocationMap.entrySet()) {
			Set<OrgNode> associatedNodes = new HashSet<OrgNode>();
			
			for (SimpleLocation location : entry.getValue()) {
				associatedNodes.addAll(location.getContainedNodes());
			}
			
			// computeSingleAttributeValue parses each node's attr value as a float and lets the
			// handler reduce the list to one number.
			Float val = computeSingleAttributeValue(associatedNodes, attr, handler);
			
			if (associatedNodes == null) {
				continue;
			} else if (associatedNodes.size() == 0 || val.isNaN()) {
				val = Float.MIN_NORMAL;
			} else {
				minVal = Math.min(minVal, val);
				maxVal = Math.max(maxVal, val);
			}
			
			graphicColor.put(entry.getKey(), val);
		}
		
		for (Map.Entry<OMGraphic, Float> entry :  graphicColor.entrySet()) {
			
			float val = entry.getValue();
			Color toSet;
			if(val == Float.MIN_NORMAL) {
				toSet = Color.WHITE;
			} else {
				// The range is set to the same minimum and maximum for every shape, so each value
				// is colored against the full spread of non-marker values.
				generator.setRange(minVal, maxVal);
				toSet = generator.generateColor(val);
				
			}
			
			entry.getKey().setFillPaint(toSet);
			
		}
		
		cartographerController.refreshEverything(graphicColor);
		
		return graphicColor;
	}
	
	/* Compute a vlue for a construct with given attributes */
	private static float computeSingleAttributeValue(Set<OrgNode> agents, String attr, ColorPolyByAttributeDialog.MultipleAttributeHandler handler) {
		
		// An empty agents set, or one where no value parses, hands the handler an empty list; what
		// comes back then is up to the handler, and callers treat a NaN result as no value.
		Iterator<OrgNode> iter = agents.iterator();
		List<Float> values = new ArrayList<Float>();
		
		while(iter.hasNext()) {
			OrgNode next = iter.next();
			String value = next.getPropertyValue(attr);
			// Nodes without the attribute or with a value that is not a number are skipped.
			if (value == null) continue;
			try {
				values.add(Float.parseFloat(value));
			} catch (NumberFormatException e) {
				continue;
			}
		}
		
		return handler.getValue(values);
	}

	/**
	 * Keeps the raw text values, one per node that has the attribute, so duplicates stay and feed
	 * the majority count in the discrete colorByAttribute.
	 */
	private static List<String> getAttributeValues(Set<OrgNode> agents, String attr) {
		
		Iterator<OrgNode> iter = agents.iterator();
		List<String> values = new ArrayList<String>();
		
		while(iter.hasNext()) {
			OrgNode next = iter.next();
			String value = next.getPropertyValue(attr);
			if (value == null) continue;
			values.add(value);
		}
		
		return values;
	}
	
	/* Compute a value for a construct from the precomputed measure values of its nodes */
	private static float computeSingleMeasureValue(Set<OrgNode> agents, ColorPolyByAttributeDialog.MultipleAttributeHandler handler, Map<OrgNode, Float> measureValues) {
		
		Iterator<OrgNode> iter = agents.iterator();
		List<Float> values = new ArrayList<Float>();
		
		while(iter.hasNext()) {
			OrgNode next = iter.next();
			Float measured = measureValues.get(next);
			if (measured == null) continue;
			values.add(measured.floatValue());
		}
		
		return handler.getValue(values);
	}
	
	/**
	 * Method to color the shapefile by discrete agent attributes
	 * @param graphicLayer
	 * @param attr
	 * @param generator
	 * @param graphicLocationMap
	 * @param cartographerController
	 * @return
	 */
	public static Map<OMGraphic, Float> colorByAttribute(OMGraphicHandlerLayer graphicLayer, String attr, ColorGenerator generator, Map<OMGraphic, List<SimpleLocation>> graphicLocationMap, CartographerController cartographerController) {
		
		// Three stages: collect each shape's raw values and the union of all distinct values, give
		// each distinct value a fixed index in one list, then color each shape by the index of its
		// most frequent value.
		Map<OMGraphic, List<String>> pvByGraphic = new HashMap<OMGraphic, List<String>>();
		Set<String> unique = new HashSet<String>();
		Map<OMGraphic, Float> graphicColor = new HashMap<OMGraphic, Float>();
		
		for (Map.Entry<OMGraphic, List<SimpleLocation>> entry : graphicLocationMap.entrySet()) {
			Set<OrgNode> associatedNodes = new HashSet<OrgNode>();
			
			for (SimpleLocation location : entry.getValue()) {
				associatedNodes.addAll(location.getContainedNodes());
			}
			
			// Shapes without nodes store null so the coloring pass paints them white with the
			// value -1.
			if (associatedNodes.size() == 0) {
				pvByGraphic.put(entry.getKey(), null);
				continue;
			}
			List<String> currentValues = getAttributeValues(associatedNodes, attr);
			
			unique.addAll(currentValues);
			pvByGraphic.put(entry.getKey(), currentValues);
		}
		
		// Copying the set into a list fixes one index per distinct value for this call; the order
		// follows HashSet iteration and is not sorted.
		List<String> notNull = new ArrayList<String>();
		
		notNull.addAll(unique);
		
		for(Map.Entry<OMGraphic, List<String>> entry : pvByGraphic.entrySet()) {
			List<String> value = entry.getValue();
			Color color;
			
			// A shape whose nodes all lack the attribute also gets white and -1, the same as a
			// shape with no nodes.
			if(value == null || value.size() == 0) {
				color = Color.WHITE;
				graphicColor.put(entry.getKey(), -1f);
			} else {
				// Counts occurrences of each value, e.g. [a, b, a] gives a=2 and b=1.
				Map<String, Integer> map = new HashMap<String, Integer>();
				
				for (String val : value) {
					Integer myInt = map.get(val);
					if (myInt == null) myInt = 1;
					else myInt++;
					
					map.put(val, myInt);
				}
				
				// Picks the most frequent value; the strict comparison keeps the first one met in
				// HashMap order when counts tie.
				int maxSize = -1;
				String bestString = null;
				
				for (Map.Entry<String, Integer> innerEntry : map.entrySet()) {
					
					if (innerEntry.getValue() > maxSize) {
						maxSize = innerEntry.getValue();
						bestString = innerEntry.getKey();
					}
				}
				
				// The range runs from 0 to the number of distinct values, so with values {x, y, z}
				// the indexes 0 to 2 are colored against a range ending at 3.
				generator.setRange(0, notNull.size());
				int index = notNull.indexOf(bestString);
				color = generator.generateColor(index);
				// The stored value is the category index, not a count, so equal values in the
				// returned map mean the same majority category.
				graphicColor.put(entry.getKey(), (float) index);
			}
			
			entry.getKey().setFillPaint(color);
		}
		

		cartographerController.refreshEverything(graphicColor);
		return graphicColor;
		
	}
	
	/**
	 * Color the shapefile by the number of nodes in a shape
	 * @param graphicLayer
	 * @param generator
	 * @param graphicLocationMap
	 * @param cartographerController
	 * @return
	 */
	public static Map<OMGraphic, Float> colorByNodeCount(OMGraphicHandlerLayer graphicLayer, ColorGenerator generator, Map<OMGraphic, List<SimpleLocation>> graphicLocationMap, CartographerController cartographerController) {
		
		// The value per shape is the number of distinct nodes across its locations; unlike the
		// other coloring methods, shapes with no nodes keep 0 and take part in the minimum and
		// maximum.
		Map<OMGraphic, Float> graphicColor = new HashMap<OMGraphic, Float>();
		int minVal = Integer.MAX_VALUE;
		int maxVal = Integer.MIN_VALUE;
		
		for (Map.Entry<OMGraphic, List<SimpleLocation>> entry : graphicLocationMap.entrySet()) {
			Set<OrgNode> associatedNodes = new HashSet<OrgNode>();
			
			for (SimpleLocation location : entry.getValue()) {
				associatedNodes.addAll(location.getContainedNodes());
			}
			
			int num = associatedNodes.size();
			minVal = Math.min(minVal, num);
			maxVal = Math.max(maxVal, num);
			
			graphicColor.put(entry.getKey(), (float)num);
		}
		
		for (Map.Entry<OMGraphic, Float> entry :  graphicColor.entrySet()) {
			
			float val = entry.getValue();
			Color toSet;
			if(val == Float.MIN_NORMAL) {
				toSet = Color.WHITE;
			}  else {
				// e.g. counts 0, 3 and 6 set the range 0..6 for every shape, so empty shapes sit
				// at the low end of the scale rather than being painted white.
				generator.setRange(minVal, maxVal);
				toSet = generator.generateColor(val);
				
			}
			
			entry.getKey().setFillPaint(toSet);
			
		}
		
		cartographerController.refreshEverything(graphicColor);
		return graphicColor;
	}
	
	/* Helper method - Special case if the graphic is of the type EsriPolygonList. For which I have to deal with polygons within polygons. */
	private static Set<SimpleLocation> handleEsriPolyListForLocations(EsriPolygonList polyList, ArrayList<SimpleLocation> nodeLocations) {
		
		// Same as handleEsriPolyList, except each location's point comes from getLatLonPoint and
		// is converted to a new Geo for every test instead of using getGeometry.
		Set<SimpleLocation> uniqueLocations = new HashSet<SimpleLocation>();
		int numGraphics = polyList.size();
		
		for (int i = 0; i < numGraphics; i++) {
			
			EsriPolygon curresponding = (EsriPolygon)polyList.getOMGraphicAt(i);
			
			float [] polyLatLons = curresponding.getLatLonArray();
			GeoRegion.Impl region = new GeoRegion.Impl(polyLatLons, false);
			
			for (SimpleLocation location : nodeLocations) {
				LatLonPoint current = location.getLatLonPoint();
				if (region.isPointInside(new Geo(current.getLatitude(), current.getLongitude()))) {
					uniqueLocations.add(location);
				}
			}
		}
		
		return uniqueLocations;
		
	}
	
	/* Compute the unique agents that lie inside the shapefile graphic */
	private static Set<SimpleLocation> computeUniqueLocationsForPoly(OMGraphic graphic, ArrayList<SimpleLocation> nodeLocations) {
		// Other graphic types give null; createShapefileMap hands the result straight to addAll,
		// so layers passed there must contain only these two polygon kinds.
		if (graphic instanceof EsriPolygonList) {
			return handleEsriPolyListForLocations((EsriPolygonList)graphic, nodeLocations);
		} else if (graphic instanceof OMPoly) {
			Set<SimpleLocation> uniqueLocations = new HashSet<SimpleLocation>();
			float [] polyLatLons = ((OMPoly) graphic).getLatLonArray();
			GeoRegion.Impl region = new GeoRegion.Impl(polyLatLons, false);
			
			for (SimpleLocation location : nodeLocations) {
				LatLonPoint current = location.getLatLonPoint();
				if (region.isPointInside(new Geo(current.getLatitude(), current.getLongitude()))) {
					uniqueLocations.add(location);
				}
			}
			
			return uniqueLocations;
		} else {
			return null;
		}
	}
	
	/**
	 * Create a map to create the correct shapefiles to agent relationships.
	 * @param graphicLayer
	 * @param nodeLocations
	 * @return
	 */
	public static Map<OMGraphic, List<SimpleLocation>> createShapefileMap(OMGraphicHandlerLayer graphicLayer, ArrayList<SimpleLocation> nodeLocations) {
		
		// Only shapes containing at least one location become keys, so key presence means
		// occupied; this is the sense in which colorAllUnOccupiedShapes tests the controller's
		// map.
		Map<OMGraphic, List<SimpleLocation>> graphicLocationMap = new HashMap<OMGraphic, List<SimpleLocation>>();
		int count = 0;
		
        if(graphicLayer.getList() != null){
            for (Iterator it = graphicLayer.getList().iterator(); it.hasNext();) {
                OMGraphic omg = (OMGraphic) it.next();
                List<SimpleLocation> toFill = new ArrayList<SimpleLocation>();
                toFill.addAll(computeUniqueLocationsForPoly(omg, nodeLocations));
                
                if (toFill.size() > 0) {
                	graphicLocationMap.put(omg, toFill);
                    // Every shape in the layer is repainted as a side effect: red fill when
                    // occupied, white when empty, black outline for both.
                    omg.setFillPaint(Color.red);
                    omg.setLinePaint(Color.black);
                } else {
                	omg.setFillPaint(Color.white);
                    omg.setLinePaint(Color.black);
                }
                count++;
            }       
        }
        
        return graphicLocationMap;
        
	}
	
	/* Shortcut method to do everything at once: compute unique agents in shape, compute the shape's value, color according to value proportionally */
	public static List<OMGraphic> colorShapefileByValue(OMGraphicHandlerLayer graphicLayer, ArrayList<SimpleLocation> nodeLocations) {
		// The value per shape is the number of distinct locations inside it, not nodes; empty
		// shapes get the MIN_NORMAL marker and are painted white.
		Map<OMGraphic, Float> values = new HashMap<OMGraphic, Float>();
		float minVal = Float.MAX_VALUE;
		float maxVal = Float.MIN_VALUE;
		Color minColor = Color.blue;
		Color maxColor = Color.red;
		
		int count = 1;
        if(graphicLayer.getList() != null){
            for (Iterator it = graphicLayer.getList().iterator(); it.hasNext();) {
                OMGraphic omg = (OMGraphic) it.next();
                
                Set<SimpleLocation> resultingAgents = computeUniqueAgentsForPoly(omg, nodeLocations);
                float val = (float) resultingAgents.size();
                
                if (resultingAgents.size() == 0) {
                	val = Float.MIN_NORMAL;
                } else {
                	minVal = Math.min(minVal, val);
                    maxVal = Math.max(maxVal, val);
                }
                
                values.put(omg, val);
                
                if (resultingAgents.size() > 0) count++;
            }       
        }
        
        List<OMGraphic> toFill = new ArrayList<OMGraphic>();
        
        for (Map.Entry<OMGraphic, Float> entry :  values.entrySet()) {
        	float val = entry.getValue();
			
			Color toSet;
			if(val == Float.MIN_NORMAL) {
				toSet = Color.WHITE;
			}  else {
				// Only occupied shapes are returned, in the iteration order of the values map.
				toFill.add(entry.getKey());
				// Colors blend from blue to red with 0 as the floor, not the smallest count: with
				// maxVal 4, a shape holding 1 location gets proportion 0.25, giving (63,0,191).
				toSet  = generatePolyColor(minColor, maxColor, val, 0, maxVal);
			}
			
			entry.getKey().setFillPaint(toSet);
			entry.getKey().setLinePaint(Color.black);
			
		}
        
        return toFill;
        
	}
	
	/* Given a polygon, determine if it contains a given location (av) */
	private static boolean doesGraphicContain(Geo currentGeo, OMGraphic graphic) {
		// Casts straight to EsriPolygon, so it serves only graphics that are EsriPolygon
		// instances, such as the members of an EsriPolygonList.
		EsriPolygon curresponding = (EsriPolygon)graphic;
		float [] polyLatLons = curresponding.getLatLonArray();
		GeoRegion.Impl region = new GeoRegion.Impl(polyLatLons, false);
		
		if (region.isPointInside(currentGeo)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the top-level graphic, the whole list rather than the member polygon that matched;
	 * layer order decides which shape is returned when several contain the point.
	 */
	public static OMGraphic findShapeForNode(double lat, double lon, EsriLayer graphicLayer) {
		Geo currentGeo = new Geo(lat, lon);
		
		if(graphicLayer.getList() != null) {
			
			for(Iterator it = graphicLayer.getList().iterator(); it.hasNext();) {
				OMGraphic omg = (OMGraphic) it.next();
				
				if (omg instanceof EsriPolygonList) {
					EsriPolygonList polyList = (EsriPolygonList) omg;
					int numGraphics = polyList.size();
					
					for (int i = 0; i < numGraphics; i++) {
						OMGraphic graphicContained = polyList.getOMGraphicAt(i);
						boolean containsGraphic = doesGraphicContain(currentGeo, graphicContained);
						
						if (containsGraphic) {
							return omg;
						}
					}
				} else {
					boolean containsGraphic = doesGraphicContain(currentGeo, omg);
					
					if (containsGraphic) {
						return omg;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Overload reached from the float lookups and the node lookup; it reads a graphic list's
	 * extents before the polygon tests.
	 */
	private static OMGraphic findShapeForNode(float lat, float lon, EsriLayer graphicLayer) {
		Geo currentGeo = new Geo(lat, lon);
		
		if(graphicLayer.getList() != null) {
			
			for(Iterator it = graphicLayer.getList().iterator(); it.hasNext();) {
				OMGraphic omg = (OMGraphic) it.next();
				boolean northSouth = true;
				boolean eastWest = true;
				
				if (omg instanceof EsriGraphicList) {
					// The extents entries at indexes 0 and 2 are compared to the latitude, and
					// those at 1 and 3 to the longitude.
					float [] extents = ((EsriGraphicList)omg).getExtents();
					float max_x = extents[0];
					float min_x = extents[2];
					
					float max_y = extents[1];
					float min_y = extents[3];
					
					northSouth = (lat <= min_x) && (lat >= max_x);
					
					// When max_y exceeds min_y the longitude test covers the two outer bands
					// running out to -180 and 180, otherwise the band between the two values.
					if (max_y > min_y) {
						eastWest = (lon <= min_y && lon >=  - 180f) || (lon <= 180f && lon >= max_y);
					} else {
						eastWest = (lon <= min_y && lon >= max_y);
					}
					
				}
				
				// The two flags are joined with OR, so a graphic is skipped only when both tests
				// fail; graphics that are not an EsriGraphicList keep both flags true and always
				// reach the polygon tests.
				if (eastWest || northSouth) { //Short circuit before the polygon check
				
					if (omg instanceof EsriPolygonList) {
						EsriPolygonList polyList = (EsriPolygonList) omg;
						int numGraphics = polyList.size();
						
						for (int i = 0; i < numGraphics; i++) {
							OMGraphic graphicContained = polyList.getOMGraphicAt(i);
							boolean containsGraphic = doesGraphicContain(currentGeo, graphicContained);
							
							if (containsGraphic) {
								return omg;
							}
						}
					} else {
						boolean containsGraphic = doesGraphicContain(currentGeo, omg);
						
						if (containsGraphic) {
							return omg;
						}
					}
				
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Re-applies the map's current center and scale while repaints are suppressed, then repaints
	 * once; the view stays where it was.
	 */
	public static void colorAllShapes(OMGraphicHandlerLayer graphicLayer, Color color, MapBean mapBean) {
        if(graphicLayer.getList() != null){
            for (Iterator it = graphicLayer.getList().iterator(); it.hasNext();) {
                OMGraphic omg = (OMGraphic) it.next();
                omg.setFillPaint(color);
                omg.setLinePaint(Color.black);
            }       
        }
        mapBean.setIgnoreRepaint(true);
        mapBean.setCenter(mapBean.getCenter().getLatitude(), 
        		mapBean.getCenter().getLongitude());
        mapBean.setScale(mapBean.getScale());
        mapBean.setIgnoreRepaint(false);
        mapBean.repaint();
	}
	
	public static void colorAllUnOccupiedShapes(OMGraphicHandlerLayer graphicLayer, Color color, CartographerController cartographerController) {
		// Unoccupied means not a key in the controller's graphic-location map; occupied shapes
		// keep their current fill.
		Map<OMGraphic, List<SimpleLocation>> map = cartographerController.getGraphicLocationMap();
        if(graphicLayer.getList() != null){
            for (Iterator it = graphicLayer.getList().iterator(); it.hasNext();) {
                OMGraphic omg = (OMGraphic) it.next();
                if(!map.containsKey(omg)) {
                	omg.setFillPaint(color);
                }
            }       
        }
        MapBean mapBean = cartographerController.getMapPanel().getMapBean();
        mapBean.setIgnoreRepaint(true);
        mapBean.setCenter(mapBean.getCenter().getLatitude(), 
        		mapBean.getCenter().getLongitude());
        mapBean.setScale(mapBean.getScale());
        mapBean.setIgnoreRepaint(false);
        mapBean.repaint();
	}
	
	public static void colorAllOccupiedShapes(OMGraphicHandlerLayer graphicLayer, Color color, CartographerController cartographerController) {
		Map<OMGraphic, List<SimpleLocation>> map = cartographerController.getGraphicLocationMap();
        // Walks the controller map's keys, so only shapes present there as keys are painted.
        for (OMGraphic omg : map.keySet() ) {
            omg.setFillPaint(color);
        }
        
        MapBean mapBean = cartographerController.getMapPanel().getMapBean();
        mapBean.setIgnoreRepaint(true);
        mapBean.setCenter(mapBean.getCenter().getLatitude(), 
        		mapBean.getCenter().getLongitude());
        mapBean.setScale(mapBean.getScale());
        mapBean.setIgnoreRepaint(false);
        mapBean.repaint();
	}
	
	
	/**
	 * Searches only shapes in the controller's graphic-location map, so a point over a shape with
	 * no locations gives null.
	 */
	public static OMGraphic getShapeUnderPoint(LatLonPoint point, CartographerController cartographerController){

		Map<OMGraphic, List<SimpleLocation>> map = cartographerController.getGraphicLocationMap();
        for (OMGraphic omg : map.keySet() ) {
        	if(doesPolyContaintPoint(omg,point)) return omg;
        }
        return null;
    }
	
	
	/**
	 * Unlike findShapeForNode this does not stop at the first hit: every shape containing the
	 * point is filled, and the result says whether any was.
	 */
	public static boolean colorShapeByPoint(OMGraphicHandlerLayer graphicLayer, Color color, LatLonPoint point, MapBean mapBean) {
		boolean colored = false;
        if(graphicLayer.getList() != null){
            for (Iterator it = graphicLayer.getList().iterator(); it.hasNext();) {
                OMGraphic omg = (OMGraphic) it.next();
                if(doesPolyContaintPoint(omg,point)) {
                	omg.setFillPaint(color);
                	colored = true;
                }
            }     
        }
        mapBean.setIgnoreRepaint(true);
        mapBean.setCenter(mapBean.getCenter().getLatitude(), 
        		mapBean.getCenter().getLongitude());
        mapBean.setScale(mapBean.getScale());
        mapBean.setIgnoreRepaint(false);
        mapBean.repaint();
        
        return colored;
	}
	
	/**
	 * Both constructors build the .dbf, .shp and .shx paths from one base path; the first strips
	 * the extension of the given file, the second appends the extensions to filePath as given.
	 */
	public static class CustomEsriLayer extends EsriLayer{

		private static final long serialVersionUID = -7187453469032526426L;
		
		public CustomEsriLayer(String filePath) throws MalformedURLException {
			super("name", FileUtils.getPathNoExtension(filePath)+".dbf", FileUtils.getPathNoExtension(filePath)+".shp", FileUtils.getPathNoExtension(filePath)+".shx",
					DrawingAttributes.DEFAULT);
			
		}
		public CustomEsriLayer(String filePath, boolean hacker)
				throws MalformedURLException {
			super("name", filePath+".dbf", filePath+".shp", filePath+".shx",
					DrawingAttributes.DEFAULT);

		}
		
		/**
		 * Builds key;';value;'; for each column of the graphic's row, then cuts the final
		 * three-character separator; getShapeInfo splits this string back into a map. The row is
		 * the graphic's index in this layer's list, so the graphic must belong to this layer.
		 * Example: columns NAME=Ohio and POP=11 give NAME;';Ohio;';POP;';11.
		 */
		@Override
		public String getToolTipTextFor(OMGraphic graphic) {

			int index = getList().indexOf(graphic);
			int numCols = _model.getColumnCount();
			String s = "";
			
			for (int i=0; i<numCols; i++){
				String key = _model.getColumnName(i); //getFieldName
				if(index < 0){
					System.out.println("asfasdf");
				}
				// Values are trimmed, and columns left empty after trimming are left out of the
				// text entirely.
				String value = _model.getValueAt(index, i).toString().trim(); //getColRowValue 
				if(value != null && !value.equalsIgnoreCase("")) {
					s = s.concat(key+";';"+value+";';");
				}
			}
			s = s.substring(0, s.length() - 3);
			
			return s;
		}
				
	}
	
	/**
	 * Accepts any EsriLayer, but the key/value split only matches the text layout produced by
	 * CustomEsriLayer's override.
	 */
	public static Map<String, String> getShapeInfo(OMGraphic graphic, EsriLayer graphicLayer) {
		String combined = graphicLayer.getToolTipTextFor(graphic);
		Map<String, String> info = new HashMap<String, String>();
		// The text is split on the whole separator written by getToolTipTextFor, so a key or
		// value holding a single ';' or '\'' stays in one piece.
		String[] tokens = combined.split(";';");
		int next = 0;
		String key="asd";
		String value="asd";
		try{
			while(next + 1 < tokens.length){
				key = tokens[next++];
				// Tokens are taken strictly in pairs. With an odd token count the last token is
				// left out; the pairs already read are kept.
				value = tokens[next++];
				info.put(key, value);
			}
		}catch(NoSuchElementException exception){
			exception.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Reads the field names from the .dbf beside the given file (same base path, extension
	 * swapped) with the javadbf DBFReader; on any failure the stack trace is printed and the
	 * result is null, or a partly filled array if the failure came inside the loop.
	 */
	public static String[] getShapefileFieldNames(File file) {
		String dbfFilepath = FileUtils.getPathNoExtension(file.getAbsolutePath())+".dbf";
		String fields[] = null;
		FileInputStream in;
		try {
			in = new FileInputStream(new File(dbfFilepath));
			DBFReader dbfReader = new DBFReader(in);
			fields = new String[dbfReader.getFieldCount()];
			for(int i = 0; i < fields.length; i++) {
				fields[i] = dbfReader.getField(i).getName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fields;
	}
	
	/**
	 * Method to return the selected attribute value for each latLon provided
	 * 
	 * @param layer				The shapefile layer to search in
	 * @param latLons			An array of points to search against
	 * @param shapeParameter	The specific shapefile parameter to show
	 * @return					The values corresponding to latLons[]
	 */
	public static String[] getShapeInformationForLatLon(CustomEsriLayer layer, Point2D.Float[] latLons, String shapeParameter){
		// Point2D x is read as latitude and y as longitude, and the float overload of
		// findShapeForNode does the search; each result is the shape's value for shapeParameter,
		// or null when no shape contains the point or the shape has no such field.
		String[] info = new String[latLons.length];
		
		for(int i  = 0; i < latLons.length; ++i) {
			Float lat = latLons[i].x;
			Float lon = latLons[i].y;
			
			OMGraphic graphic = findShapeForNode(lat, lon, layer);
			if(graphic != null) {
				Map<String, String> shapeInfo = getShapeInfo(graphic, layer);
				info[i] = shapeInfo.get(shapeParameter);
			} else {
				info[i] = null;
			}
		}
		return info;
	}
	
	/**
	 * Builds a fresh layer from the path on every call; if the layer cannot be built, every entry
	 * of the returned array stays null.
	 */
	public static String[] getShapeInformationForLatLon(String shapeFilepath, Point2D.Float[] latLons, String shapeParameter){
		CustomEsriLayer layer;
		String[] info = new String[latLons.length];
		
		try {
			layer = new CustomEsriLayer(shapeFilepath);
			
			for(int i  = 0; i < latLons.length; ++i) {
				Float lat = latLons[i].x;
				Float lon = latLons[i].y;
				
				OMGraphic graphic = findShapeForNode(lat, lon, layer);
				if(graphic != null) {
					Map<String, String> shapeInfo = getShapeInfo(graphic, layer);
					info[i] = shapeInfo.get(shapeParameter);
				} else {
					info[i] = null;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	/**
	 * Double coordinates select the double overload of findShapeForNode, which tests every shape's
	 * polygons without the extents prefilter.
	 */
	public static String[] getShapeInformationForLatLon(String shapeFilepath, Point2D.Double[] latLons, String shapeParameter){
		CustomEsriLayer layer;
		String[] info = new String[latLons.length];
		
		try {
			layer = new CustomEsriLayer(shapeFilepath);
			
			for(int i  = 0; i < latLons.length; ++i) {
				Double lat = latLons[i].x;
				Double lon = latLons[i].y;
				
				OMGraphic graphic = findShapeForNode(lat, lon, layer);
				if(graphic != null) {
					Map<String, String> shapeInfo = getShapeInfo(graphic, layer);
					info[i] = shapeInfo.get(shapeParameter);
				} else {
					info[i] = null;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	/**
	 * The shape holding the node's "latitude" and "longitude" property values, or null when either
	 * property is missing or not a number.
	 */
	private static OMGraphic findShapeForNode(OrgNode node, EsriLayer layer) {
		Property lat = node.getProperty("latitude");
		Property lon = node.getProperty("longitude");
		if(lat == null || lon == null){
			return null;
		}
		try {
			// Both values are parsed as Float, so this goes through the float overload with its
			// extents prefilter.
			return findShapeForNode(Float.valueOf(lat.getValue()), Float.valueOf(lon.getValue()), layer);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	/**
	 * For each node whose shape is found, a CATEGORY_TEXT property named shapeParameter is added;
	 * a shape lacking that field passes null as the value.
	 */
	public static void assignShapeInformationForLatLon(CustomEsriLayer layer, List<OrgNode> nodes, String shapeParameter){
		
		for(OrgNode node : nodes) {
			// Nodes missing either property, or whose values are not numbers, are skipped.
			OMGraphic graphic = findShapeForNode(node, layer);
			if(graphic != null) {
				Map<String, String> shapeInfo = getShapeInfo(graphic, layer);
				String shapeInfoString = shapeInfo.get(shapeParameter);
				node.addProperty(shapeParameter, IPropertyIdentity.Type.CATEGORY_TEXT.getTagName(), shapeInfoString);
			} 
		}
	}
	
	public static void assignShapeInformationForLatLon(CustomEsriLayer layer, List<OrgNode> nodes, String[] shapeParameters){
		
		// Copies the names so each shape field is stored on the node under its own name; the
		// four-argument overload then does the work.
		String[] shapeParametersToSet = new String[shapeParameters.length];
		for(int i = 0; i < shapeParameters.length; i++) {
			shapeParametersToSet[i] = shapeParameters[i];
		}
		assignShapeInformationForLatLon(layer, nodes, shapeParameters, shapeParametersToSet);
	}
	
	/**
	 * parametersToSetGaps[i] names the node property that receives shape field shapeParameters[i],
	 * so it must be at least as long as shapeParameters.
	 */
	public static void assignShapeInformationForLatLon(CustomEsriLayer layer, List<OrgNode> nodes, String[] shapeParameters, String[] parametersToSetGaps){
		
		for(OrgNode node : nodes) {
			OMGraphic graphic = findShapeForNode(node, layer);
			if(graphic != null) {
				Map<String, String> shapeInfo = getShapeInfo(graphic, layer);
				for(int i = 0; i < shapeParameters.length; i++) {
					String shapeInfoString = shapeInfo.get(shapeParameters[i]);
					node.addProperty(parametersToSetGaps[i], IPropertyIdentity.Type.CATEGORY_TEXT.getTagName(), shapeInfoString);
				}
				
			} 
		}
	}
	
	/**
	 * Same as the layer overload but builds the layer from the path first; a path that cannot form
	 * a URL prints the error and assigns nothing.
	 */
	public static void assignShapeInformationForLatLon(String shapeFilepath, List<OrgNode> nodes, String shapeParameter){
		CustomEsriLayer layer;
		
		try {
			layer = new CustomEsriLayer(shapeFilepath);
			
			for(OrgNode node : nodes) {
				OMGraphic graphic = findShapeForNode(node, layer);
				if(graphic != null) {
					Map<String, String> shapeInfo = getShapeInfo(graphic, layer);
					String shapeInfoString = shapeInfo.get(shapeParameter);
					node.addProperty(shapeParameter, IPropertyIdentity.Type.CATEGORY_TEXT.getTagName(), shapeInfoString);
				} 
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
	}

}
