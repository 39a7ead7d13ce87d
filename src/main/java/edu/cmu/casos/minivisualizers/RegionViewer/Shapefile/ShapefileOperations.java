package edu.cmu.casos.minivisualizers.RegionViewer.Shapefile;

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

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.gis.dialogs.ColorPolyByAttributeDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.minivisualizers.RegionViewer.CartographerController;
import edu.cmu.casos.minivisualizers.RegionViewer.Data.SimpleLocation;
import edu.cmu.casos.ora.OraPropertyIdentity;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.visualizer.components.ColorGenerator;
import edu.cmu.casos.visualizer.dialogs.UniversalLegend;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Central place for determining stats about different geographic areas.
 */
public class ShapefileOperations {

	/**
	 * Determine which of the given locations lie inside any polygon of the list.
	 * @param polyList
	 * @param possibleAgents
	 * @return
	 */
	
	private static Set<SimpleLocation> handleEsriPolyList(EsriPolygonList polyList, List<SimpleLocation> possibleAgents) {
		Set<SimpleLocation> currentAgentUnique = new HashSet<SimpleLocation>();
		
		int polyListNum = polyList.size();
		
		for (int i=0; i < polyListNum; i++) {
			// Each element of the list is cast to EsriPolygon; a location inside several polygons
			// is added only once because the result is a set.
			EsriPolygon poly = (EsriPolygon) polyList.getOMGraphicAt(i);
			double[] latLonArray = poly.getLatLonArray();
			// The same region construction as the other containment checks; the false flag is
			// passed the same way throughout this class.
			GeoRegion g = new GeoRegion.Impl(latLonArray, false);
			
			for (SimpleLocation location : possibleAgents) {
				Geo shouldBeInside = location.getGeometry();
				if (g.isPointInside(shouldBeInside)) {
					currentAgentUnique.add(location);
				}
				
			}
		}
		
		return currentAgentUnique;
	}

	/**
	 * Generate a color based on range between two different colors.
	 * @param min Minimum Color
	 * @param max Maximum Color
	 * @param agents Number of agents that were found
	 * @param minAgents Lower end of the agent range.
	 * @param max_agents Number of agents in the largest polygon.
	 * @return
	 */
	private static Color generatePolyColor(Color min, Color max, float agents, float minAgents, float max_agents) {		
		// Extract colors from the RGB range.
		int minRed = min.getRed();		int minGreen = min.getGreen();		int minBlue = min.getBlue();
		int maxRed = max.getRed();		int maxGreen = max.getGreen();		int maxBlue = max.getBlue();
			
		// find difference between ranges
		float rDiff = maxRed - minRed;
		float gDiff = maxGreen - minGreen;
		float bDiff = maxBlue - minBlue;
		
		// scale agents between 0-1; with an empty range every value maps to the min color.
		float scale01 = (max_agents == minAgents) ? 0f : (agents - minAgents) / (max_agents - minAgents);
		
		// use scale to choose color between the range.
		int redValue = (int) (minRed + rDiff * scale01);
		int greenValue = (int) (minGreen + gDiff * scale01);
		int blueValue = (int) (minBlue + bDiff * scale01);
		
		Color polyColor = null;
		
		// Color rejects components outside 0 to 255, which happens when agents lie outside the
		// given range; such input falls back to black.
		try {
			polyColor = new Color(redValue, greenValue, blueValue);
		} catch (Exception e) {
			e.printStackTrace();
			polyColor = Color.black;
		}
		
		return polyColor;
	}


	/**
	 * Find the locations that lie inside the given graphic.
	 * @param om
	 * @param currentAgentSet
	 * @return null if the graphic is not a polygon or polygon list.
	 */
	
	private static Set<SimpleLocation> computeUniqueAgentsForPoly(OMGraphic om, ArrayList<SimpleLocation> currentAgentSet) {
		if (om instanceof EsriPolygonList) {
			EsriPolygonList polyList = (EsriPolygonList) om;
			// Each location is tested against every polygon, with no extent pre-check.
			return handleEsriPolyList(polyList, currentAgentSet);
		} else if (om instanceof OMPoly) {
			OMPoly aPoly = (OMPoly) om;
			Set<SimpleLocation> currentAgentUnique = new HashSet<SimpleLocation>();
		
			double[] latLonArray = aPoly.getLatLonArray();
			GeoRegion g = new GeoRegion.Impl(latLonArray, false);
			
			for (SimpleLocation location : currentAgentSet) {
				Geo shouldBeInside = location.getGeometry();
				if (g.isPointInside(shouldBeInside)) {
					currentAgentUnique.add(location);
				}
				
			}
		
			return currentAgentUnique;			
		} else {
			return null;
			
		}
		
	}

	
	/**
	 * Check to see the currentLattitude and currentLongitude are within the bounding box of a shape.
	 * @param currentLatitude Current Latitude
	 * @param currentLongitude CUrrent Longitude
	 * @param coords Bounding box.
	 * @return True if inside.
	 */
	private static boolean isLatLonInsideExtents(double currentLatitude, double currentLongitude, double[] coords) {
		// The coords array must hold latitude minimum, longitude minimum, latitude maximum,
		// longitude maximum. Bounds are inclusive, and no wrap across the antimeridian is handled.
		double latMin = coords[0];
		double lonMin = coords[1];
		double latMax = coords[2];
		double lonMax = coords[3];
		
		if (currentLatitude > latMax || currentLatitude < latMin) {
			return false;
		}
		
		if (currentLongitude > lonMax || currentLongitude < lonMin) {
			return false;
		} 
			
		return true;
	}
	
	/** Get the shape which contains this location
	 * 
	 * @param layer
	 * @param location
	 * @return
	 */
	private static OMGraphic getGraphicForLocation(OMGraphicHandlerLayer layer, SimpleLocation location) {

		// Extract the latitude and longitude from the location.
		double currentLatitude = location.getLat();
		double currentLongitude = location.getLon();

		// Don't be so unsafe.
		if (layer.getList() == null) {
			return null;
		}
		
		for (Iterator iterator = layer.getList().iterator(); iterator.hasNext();) {
			OMGraphic om = (OMGraphic) iterator.next();

			if (om instanceof EsriPolygonList) {
				EsriPolygonList polyList = (EsriPolygonList) om;

				int polyListNum = polyList.size();

				// Get extents of the polygon list and verify that the current node is within the
				// extents first. This is a very fast check to make. And if it is not 
				// capable then it enables skipping many nodes that don't require the 
				// reprojection transform.
				double[] coords = polyList.getExtents();
				boolean isInside = isLatLonInsideExtents(currentLatitude, currentLongitude, coords);
				if (!isInside) {
					continue;
				}
				
				// Check every polygon in this list.
				for (int i=0; i < polyListNum; i++) {
					EsriPolygon poly = (EsriPolygon) polyList.getOMGraphicAt(i);
					double[] latLonArray = poly.getLatLonArray();
					GeoRegion g = new GeoRegion.Impl(latLonArray, false);
					
					Geo shouldBeInside = location.getGeometry();
					if (g.isPointInside(shouldBeInside)) {
						// If a shape is found return instantly
						return om;
					}
					
				}
				
			} else {
				// Any top-level graphic that is not a polygon list is assumed to be an OMPoly;
				// another type throws ClassCastException.
				OMPoly aPoly = (OMPoly) om;
			
				double[] latLonArray = aPoly.getLatLonArray();
				GeoRegion g = new GeoRegion.Impl(latLonArray, false);
				
				Geo shouldBeInside = location.getGeometry();
				if (g.isPointInside(shouldBeInside)) {
					return om;
				}
				
				
				
			}
		}
		
		return null;
	}
	
	
	/**
	 * Check to see if this poly contains a certain point
	 * @param om Contained by the layer.
	 * @param myPoint Point to check.
	 * @return True if the point is inside the polygon.
	 */
	private static boolean doesPolyContaintPoint(OMGraphic om, Point2D myPoint) {
		// The point's y is latitude and x is longitude.
		Geo shouldBeInside = new Geo(myPoint.getY(), myPoint.getX());
		
		if (om instanceof EsriPolygonList) {

			EsriPolygonList polyList = (EsriPolygonList) om;

			int polyListNum = polyList.size();

			
			for (int i=0; i < polyListNum; i++) {
				EsriPolygon poly = (EsriPolygon) polyList.getOMGraphicAt(i);
				double[] latLonArray = poly.getLatLonArray();
				GeoRegion g = new GeoRegion.Impl(latLonArray, false);
				
				if (g.isPointInside(shouldBeInside)) {
					return true;
				}
				
			}
		} else {
			// As in getGraphicForLocation, a graphic that is not a polygon list is assumed to be
			// an OMPoly.
			OMPoly aPoly = (OMPoly) om;
			double[] latLonArray = aPoly.getLatLonArray();
			GeoRegion g = new GeoRegion.Impl(latLonArray, false);
			
			if (g.isPointInside(shouldBeInside)) {
				return true;
			}
			
			
		}
		
		return false;
	}

	/**
	 * Compute a measure
	 * @param matrix
	 * @param measureName
	 * @param displayError Whether to display if there is an error computing the measure.
	 * @param controller
	 * @return
	 */
	private static Map<OrgNode, Float> computeMeasure(MetaMatrix matrix,
			String measureName, boolean displayError,
			CartographerController controller) {
		Algorithms.MeasureValue results = Measures.computeMeasure(matrix, measureName);
		// A null result skips scale() and reaches the error branch below.
		if (results != null) {
			results.scale();
		}
		
		// Get the long name of the MeasureName
		String mediaName = controller.getMeasuresModel().getMeasureName(measureName);
		
		// Check to see if there was an error
		boolean isError = (results == null) || !(results.errorMessage == null);
		// With displayError false, an error result does not return here and continues to build a
		// map from the result.
		if (isError && displayError) {
			JOptionPane
			.showMessageDialog(
					null,
					"Could not compute " +mediaName+ ". This can occur if a required input network is missing.");
			return null;
		}

		Map<OrgNode, Float> map = new HashMap<OrgNode, Float>();

		// Note: It's not clear why there's more than one nodeLevel here...
		if (results.nodeLevel != null) {
			// Find the largest value
			double max_val = 0;
			for (int temp = 0; temp < results.nodeLevel.length; temp++) {
				if (results.nodeLevel[temp] != null) {
					for (int i = 0; i < results.nodeLevel[temp].values.length; i++) {
						float currentVal = results.nodeLevel[temp].values[i];
						// max_val starts at 0 and is never used after this loop, so the mapping
						// below stores the raw values.
						if (currentVal > max_val) {
							max_val = currentVal;
						}
					}
				}
			}

			for (int temp = 0; temp < results.nodeLevel.length; temp++) {
				if (results.nodeLevel[temp] != null) {
					Nodeset nodeset1 = matrix.getNodeset(results.nodeLevel[temp].name);
					for (int i = 0; i < results.nodeLevel[temp].values.length; i++) {
						float currentVal = results.nodeLevel[temp].values[i];
						// Node i of the named nodeset is paired with values[i], so the value array
						// must follow the nodeset's node order.
						map.put(nodeset1.getNode(i), currentVal);
					}
				}
			}
		}

		return map;
	}


	/**
	 * 
	 * @param measureName aka represent which measure we are using
	 * @param handler handles multiple agents being inside a single shape.
	 * @param generator aka maps values to different colors.
	 * @param locationMap  mappings of maps to locaations.
	 * @param controller
	 * @param matrix
	 */
	public static Map<OMGraphic, Float> colorByMeasure(String measureName, ColorPolyByAttributeDialog.MultipleAttributeHandler handler, ColorGenerator generator, 
			Map<OMGraphic, List<SimpleLocation>> locationMap, CartographerController controller, MetaMatrix matrix) {
		Map<OMGraphic, Float> nodeValues = new HashMap<OMGraphic, Float>();
		
		// Float.MIN_VALUE is the smallest positive float, not the most negative, so maxValue never
		// falls below about 1.4e-45 even when all values are negative.
		float minValue = Float.MAX_VALUE;
		float maxValue = Float.MIN_VALUE;

		// node, value
		Map<OrgNode, Float> measureResults = computeMeasure(matrix, measureName, true, controller);
		if (measureResults == null)
			return null;
		
		// Iterate over graphic
		for (Map.Entry<OMGraphic, List<SimpleLocation>> pairs : locationMap.entrySet()) {
			
			// Grab all unique agents for this polygon
			List<SimpleLocation> graphicLocations = pairs.getValue();
			Set<OrgNode> currentAgentSet = new HashSet<OrgNode>();
			for (SimpleLocation location : graphicLocations) {
				currentAgentSet.addAll(location.getContainedNodes());
			}
			
			// Measure value for this graphic
			Float valueForGraphic = computeSingleMeasureValue(currentAgentSet, handler, measureResults);

			if (currentAgentSet.size() == 0 || Float.isNaN(valueForGraphic) ) {
				// Float.MIN_NORMAL marks a graphic with no agents or no value. It is kept out of
				// the min/max range and painted white below, so a real value equal to it would
				// also turn white.
				valueForGraphic = Float.MIN_NORMAL;
				
			} else {
				minValue = Math.min(minValue, valueForGraphic);
				maxValue = Math.max(maxValue, valueForGraphic);
			}
			nodeValues.put(pairs.getKey(), valueForGraphic);
		}

		for (Map.Entry<OMGraphic, Float> pairs : nodeValues.entrySet()) {
			float value = pairs.getValue();
			Color currentColor;
			// The marker is compared exactly; this works because the stored value is the same
			// constant.
			if (value == Float.MIN_NORMAL) {
				currentColor = Color.WHITE;
			} else {
				// The range is set once per colored graphic but is the same each time, because min
				// and max are final by this point.
				generator.setRange(minValue, maxValue);
				currentColor = generator.generateColor(value);
			}
			
			pairs.getKey().setFillPaint(currentColor);
		}
		
		// generator is already used above whenever a graphic has a value, so this null check only
		// matters when every graphic was painted white.
		if (generator != null) {
			UniversalLegend.UniversalLegendCard card = UniversalLegend.generateCard(generator, "Color by Attribute");
			UniversalLegend.getUniversalLegend(controller).setCard(card, ViewProperty.NODE_COLOR);
			controller.startupUniversalLegend();
		}
		
		controller.refreshEverything(nodeValues);

		return nodeValues;
	}

	/** Determine the color using values that are already known.
	 * 
	 * 
	 * @param usingOr Use or for logical combination of text/highlightpolys.
	 * @param enableText
	 * @param enableHighlightPolys
	 * @param minTextSliderValue
	 * @param maxTextSliderValue
	 * @param comboboxindex1
	 * @param comboboxindex2
	 * @param nodeValues
	 * @param controller
	 * @param colorSliderData
	 */
	public static void colorByExistingValues(boolean usingOr,
			boolean enableText, boolean enableHighlightPolys,
			float minTextSliderValue, float maxTextSliderValue,
			int comboboxindex1, int comboboxindex2, Map<OMGraphic, Float> nodeValues, CartographerController controller,
			Color colorSliderData) {
		
		for (Map.Entry<OMGraphic, Float> entry : nodeValues.entrySet()) {
			OMGraphic graphic = entry.getKey();
			Float value = entry.getValue();
			
			boolean toColor = colorShapeByOperation(usingOr, enableText, enableHighlightPolys, minTextSliderValue, maxTextSliderValue, 
					comboboxindex1,  comboboxindex2, value);
			
			if (toColor) {
				graphic.setFillPaint(colorSliderData);
			}
			
		}
		
		controller.refreshEverything();
	}
	
	
	/**
	 * Determine the color of a polygon.
	 * @param usingOr
	 * @param enableText
	 * @param enableHighlightRegions
	 * @param minTextSelection
	 * @param maxTextSelection
	 * @param stringSelectedText
	 * @param stringSelectedText2
	 * @param value
	 * @return
	 */
	private static boolean colorShapeByOperation(boolean usingOr, boolean enableText,
			boolean enableHighlightRegions, float minTextSelection,
			float maxTextSelection, int stringSelectedText,
			int stringSelectedText2, float value) {
		// These codes are the indexes a caller passes in as stringSelectedText and
		// stringSelectedText2; any other index leaves that test false.
		final int GREATER_EQUAL = 0;
		final int GREATER = 1;
		final int LESS_EQUAL = 2;
		final int LESS = 3;
		final int EXACT_EQUAL = 4;
		final int NON_EXACT_EQUAL  = 5;

		
		boolean doesAttributePass = false;
		boolean doesAttributePass2 = false;
		
		
		// Focus on the text
		switch (stringSelectedText) {
		case GREATER_EQUAL:
			doesAttributePass = value >= minTextSelection;
			break;
		case GREATER:
			doesAttributePass = value > minTextSelection;
			break;
		case LESS_EQUAL:
			doesAttributePass = value <= minTextSelection;
			break;
		case LESS:
			doesAttributePass = value < minTextSelection;
			break;
		case EXACT_EQUAL:
			doesAttributePass = value == minTextSelection;
			break;
		case NON_EXACT_EQUAL:
			doesAttributePass = value != minTextSelection;
			break;
		}
		
		// Only the first condition applies in this case.
		if (enableHighlightRegions) {
			return doesAttributePass;
		}
		

		switch (stringSelectedText2) {
		case GREATER_EQUAL:
			doesAttributePass2 = value >= maxTextSelection;
			break;
		case GREATER:
			doesAttributePass2 = value > maxTextSelection;
			break;
		case LESS_EQUAL:
			doesAttributePass2 = value <= maxTextSelection;
			break;
		case LESS:
			doesAttributePass2 = value < maxTextSelection;
			break;
		case EXACT_EQUAL:
			doesAttributePass2 = value == maxTextSelection;
			break;
		case NON_EXACT_EQUAL:
			doesAttributePass2 = value != maxTextSelection;
			break;
		}
		
		if (usingOr) {
			// Non-short-circuit operators; both flags are already computed, so the result is the
			// same as with || and &&.
			return doesAttributePass | doesAttributePass2;
		} else {
			return doesAttributePass & doesAttributePass2;
		}

	}
	
	public static Map<OMGraphic, Float> transparencyByAttribute(OMGraphicHandlerLayer layer, 
			String attributeName, ColorPolyByAttributeDialog.MultipleAttributeHandler handler,
			Map<OMGraphic, List<SimpleLocation>> graphicLocationMap,
			CartographerController controller) {
		Map<OMGraphic, Float> nodeValues = new HashMap<OMGraphic, Float>();

		float minValue = Float.MAX_VALUE;
		float maxValue = Float.MIN_VALUE;
		
		for (Map.Entry<OMGraphic, List<SimpleLocation>> pairs : graphicLocationMap.entrySet()) {
			// Grab all unique agents for this shape
			List<SimpleLocation> graphicLocations = pairs.getValue();
			Set<OrgNode> currentAgentSet = new HashSet<OrgNode>();
			
			for (SimpleLocation location : graphicLocations) {
				currentAgentSet.addAll(location.getContainedNodes());
			}
			
			// Attribute value for this graphic
			Float valueForGraphic = computeSingleAttributeValue(currentAgentSet, attributeName, handler);
			
			if (currentAgentSet.size() == 0 || Float.isNaN(valueForGraphic) ) {
				// Same empty marker as colorByMeasure; min and max are gathered but no color is
				// applied here, so only the values go to the controller.
				valueForGraphic = Float.MIN_NORMAL;
			} else {
				minValue = Math.min(minValue, valueForGraphic);
				maxValue = Math.max(maxValue, valueForGraphic);
			}
			
			nodeValues.put(pairs.getKey(), valueForGraphic);
		}
		
		controller.refreshEverything(nodeValues);
		
		return nodeValues;
	}


	/**
	 * Color shapes by a numeric attribute
	 * @param layer
	 * @param attributeName
	 * @param handler
	 * @param generator
	 * @param graphicLocationMap
	 * @param controller
	 */
	public static Map<OMGraphic, Float> colorByAttribute(OMGraphicHandlerLayer layer, 
			String attributeName, ColorPolyByAttributeDialog.MultipleAttributeHandler handler,
			ColorGenerator generator, Map<OMGraphic, List<SimpleLocation>> graphicLocationMap,
			CartographerController controller) {
		Map<OMGraphic, Float> nodeValues = new HashMap<OMGraphic, Float>();

		float minValue = Float.MAX_VALUE;
		float maxValue = Float.MIN_VALUE;
		
		for (Map.Entry<OMGraphic, List<SimpleLocation>> pairs : graphicLocationMap.entrySet()) {
			// Grab all unique agents for this shape
			List<SimpleLocation> graphicLocations = pairs.getValue();
			Set<OrgNode> currentAgentSet = new HashSet<OrgNode>();
			
			for (SimpleLocation location : graphicLocations) {
				currentAgentSet.addAll(location.getContainedNodes());
			}
			
			// Attribute value for this graphic
			Float valueForGraphic = computeSingleAttributeValue(currentAgentSet, attributeName, handler);
			
			if (currentAgentSet.size() == 0 || Float.isNaN(valueForGraphic) ) {
				valueForGraphic = Float.MIN_NORMAL;
			} else {
				minValue = Math.min(minValue, valueForGraphic);
				maxValue = Math.max(maxValue, valueForGraphic);
			}
			
			nodeValues.put(pairs.getKey(), valueForGraphic);
		}
		

		for (Map.Entry<OMGraphic, Float> pairs : nodeValues.entrySet()) {
			float value = pairs.getValue();
			Color currentColor;
			if (value == Float.MIN_NORMAL) {
				currentColor = Color.WHITE;
			} else {
				// Adjust generator range so it scales between min and max value.
				generator.setRange(minValue, maxValue);
				currentColor = generator.generateColor(value);
			}
			
			pairs.getKey().setFillPaint(currentColor);
		}
		
		if (generator != null) {
			UniversalLegend.UniversalLegendCard card = UniversalLegend.generateCard(generator, "Color by Attribute");
			UniversalLegend.getUniversalLegend(controller).setCard(card, ViewProperty.NODE_COLOR);
			controller.startupUniversalLegend();
		}
		
		controller.refreshEverything(nodeValues);
		
		return nodeValues;
	}

	/**
	 * Color by agent attribute
	 * @param layer
	 * @param selectedText Attribute name.
	 * @param generator Number of colors available.
	 * @param geographicAgentMap aka Which polygon maps to which agents
	 * @param controller
	 */
	public static Map<OMGraphic, Float> colorByAttribute(OMGraphicHandlerLayer layer,
			String selectedText, ColorGenerator generator, Map<OMGraphic,List<SimpleLocation>> geographicAgentMap,
			CartographerController controller) {
		Map<OMGraphic, Float> nodeValues = new HashMap<OMGraphic, Float>();
		Map<OMGraphic, List<String>> nodeAttributes = new HashMap<OMGraphic, List<String>>();
		Set<String> allAttributes = new HashSet<String>();
		
		for (Map.Entry<OMGraphic, List<SimpleLocation>> pairs : geographicAgentMap.entrySet()) {
			
			// Grab all unique agents for this polygon
			List<SimpleLocation> graphicLocations = pairs.getValue();
			Set<OrgNode> currentAgentSet = new HashSet<OrgNode>();
			for (SimpleLocation location : graphicLocations) {
				currentAgentSet.addAll(location.getContainedNodes());
			}
			
			if (currentAgentSet.size() == 0) {
				nodeAttributes.put(pairs.getKey(), null);
				continue;
			} 
			
			List<String> attributes = getAttributeValues(currentAgentSet, selectedText);
			allAttributes.addAll(attributes);
			nodeAttributes.put(pairs.getKey(), attributes);
		}
		
		// Now that we have the attributes for each shape.
		List<String> uniqueAttributes = new ArrayList<String>(allAttributes);
		
		for (Map.Entry<OMGraphic, List<String>> pairs : nodeAttributes.entrySet()) {
			
			List<String> attributes = pairs.getValue();
			Color currentColor;
			
			if (attributes == null || attributes.size() == 0) {
				currentColor = Color.WHITE;
				// -1 marks shapes with no agents or no non-null attribute values, in place of a
				// palette index.
				nodeValues.put(pairs.getKey(), -1f);
				
			} else {
				// Find the "majority" attribute
				
				Map<String, Integer> possibleValues = new HashMap<String, Integer>();
				
				for (String attribute : attributes) {
					Integer value = possibleValues.get(attribute);
					if (value == null) {
						
						possibleValues.put(attribute, 1);
					} else {
						possibleValues.put(attribute, value+1);
					}
					
				}


				int max_value = -1;
				String max_attribute = null;
				for (Map.Entry<String, Integer> entries : possibleValues.entrySet()) {
					// A strict greater-than keeps the first entry seen on a tie, and HashMap
					// iteration order decides which one that is.
					if (entries.getValue() > max_value) {
						max_value = entries.getValue();
						max_attribute = entries.getKey();
					}
				}
				
				// Choose color for the unique attribute
				generator.setRange(0.0, uniqueAttributes.size());
				int index = uniqueAttributes.indexOf(max_attribute);
				currentColor = generator.generateColor(index);
				nodeValues.put(pairs.getKey(), (float) index);

					
			}
			
			pairs.getKey().setFillPaint(currentColor);

		}
		
		if (generator != null) {
			UniversalLegend.UniversalLegendCard card = UniversalLegend.generateCard(generator, "Color by Attribute");
			UniversalLegend.getUniversalLegend(controller).setCard(card, ViewProperty.NODE_COLOR);
			controller.startupUniversalLegend();
		}
		
		controller.refreshEverything(nodeValues);
		
		return nodeValues;
	}
	
	public static Map<OMGraphic, Float> colorByNodeCount(OMGraphicHandlerLayer layer,ColorGenerator generator, 
			Map<OMGraphic, List<SimpleLocation>> map, CartographerController controller) {
		Map<OMGraphic, Float> nodeValues = new HashMap<OMGraphic, Float>();

		int minCount = Integer.MAX_VALUE;
		int maxCount = Integer.MIN_VALUE;
		
		for (Map.Entry<OMGraphic, List<SimpleLocation>> pairs : map.entrySet()) {
			
			// Grab all unique agents for this shape
			List<SimpleLocation> graphicLocations = pairs.getValue();
			Set<OrgNode> currentAgentSet = new HashSet<OrgNode>();
			
			for (SimpleLocation location : graphicLocations) {
				currentAgentSet.addAll(location.getContainedNodes());
			}
			
			// Node count for this graphic
			float valueForGraphic = currentAgentSet.size();
			
			minCount = Math.min(minCount, (int)valueForGraphic);
			maxCount = Math.max(maxCount, (int)valueForGraphic);
			
			nodeValues.put(pairs.getKey(), valueForGraphic);
		}
		
		for (Map.Entry<OMGraphic, Float> pairs : nodeValues.entrySet()) {
			float value = pairs.getValue();
			Color currentColor;
			// A count is a whole number and never equals Float.MIN_NORMAL, so empty shapes are not
			// painted white here; a zero count also widens the range down to 0.
			if (value == Float.MIN_NORMAL) {
				currentColor = Color.WHITE;
			} else {
				// Adjust generator range so it scales between min and max value.
				generator.setRange(minCount, maxCount);
				currentColor = generator.generateColor(value);
			}
			
			pairs.getKey().setFillPaint(currentColor);
		}
		
		controller.refreshEverything(nodeValues);
		
		return nodeValues;
	}
	

	private static float computeSingleAttributeValue(Set<OrgNode> currentAgentSet,
			String selectedText, ColorPolyByAttributeDialog.MultipleAttributeHandler handler) {
		List<Float> attributes = new ArrayList<Float>();
		
		for (OrgNode agent : currentAgentSet) {
			String stringValue = agent.getPropertyValue(selectedText);
			if (stringValue != null) {
				// A property that is present but not numeric is skipped.
				try {
					attributes.add(Float.parseFloat(stringValue));
				} catch (NumberFormatException e) {
					// Not a number; leave it out.
				}
			}
		}
		
		// With an empty list the handler decides the result; the callers treat NaN as no value.
		return handler.getValue(attributes);
	}


	/** Get the values for a set of agents with a certain proeprty
	 * 
	 * @param currentAgentSet Set of agents to get values for.
	 * @param selectedText Property name with value.
	 * @return
	 */
	private static List<String> getAttributeValues(Set<OrgNode> currentAgentSet,
			String selectedText) {
		List<String> attributes = new ArrayList<String>();
		
		for (OrgNode agent : currentAgentSet) {
			String attribute = agent.getPropertyValue(selectedText);
			if (attribute != null) {
				attributes.add(attribute);
			}
		}
		
		return attributes;
	}
	
	private static float computeSingleMeasureValue(Set<OrgNode> currentAgentSet, ColorPolyByAttributeDialog.MultipleAttributeHandler handler, Map<OrgNode, Float> values) {
		List<Float> attributes = new ArrayList<Float>();
		
		for (OrgNode agent : currentAgentSet) {
			// Agents with no entry in the measure results are skipped.
			Float attribute = values.get(agent);
			if (attribute == null) continue;
			attributes.add(attribute);
		}
		
		return handler.getValue(attributes);
	}
	
	public static void colorAllShapes(OMGraphicHandlerLayer layer, Color c, MapBean mb) {
		if (layer.getList() != null) {
			for (Iterator iterator = layer.getList().iterator(); iterator
					.hasNext();) {
				OMGraphic om = (OMGraphic) iterator.next();
				
					om.setFillPaint(c);	
					om.setLinePaint(Color.black);
					
			}
		}
		
		// Resetting the center and scale to their own values reprojects the layer so the new
		// paints show. Repaint is suppressed in the meantime so the two set calls redraw once.
		mb.setIgnoreRepaint(true);
		mb.setCenter(mb.getCenter());
		mb.setScale(mb.getScale());		
		mb.setIgnoreRepaint(false);
		mb.repaint();
		
	}
	
	/**
	 * Recolor all the shapes which are NOT over agents.
	 * @param layer
	 * @param c
	 * @param controller
	 */
	public static void colorAllUnOccupiedShapes(OMGraphicHandlerLayer layer, Color c, CartographerController controller) {
		if (layer.getList() != null) {
			for (Iterator iterator = layer.getList().iterator(); iterator
					.hasNext();) {
				OMGraphic om = (OMGraphic) iterator.next();
				
				// Ignore anything that is occupied!
				if (controller.getGraphicLocationMap().containsKey(om)) {
					continue;
				}
				
				om.setFillPaint(c);	
			}
		}
		
		MapBean mb = controller.getMapPanel().getMapBean();
		mb.setIgnoreRepaint(true);
		mb.setCenter(mb.getCenter());
		mb.setScale(mb.getScale());		
		mb.setIgnoreRepaint(false);
		mb.repaint();
		
	}
	
	public static void colorAllOccupiedShapes(OMGraphicHandlerLayer layer, Color c, CartographerController controller) {
		for (OMGraphic om : controller.getGraphicLocationMap().keySet()) {
			om.setFillPaint(c);	
		}
		
		MapBean mb = controller.getMapPanel().getMapBean();
		mb.setIgnoreRepaint(true);
		mb.setCenter(mb.getCenter());
		mb.setScale(mb.getScale());		
		mb.setIgnoreRepaint(false);
		mb.repaint();
		
	}
	
	
	/**
	 * Check to see which shape contains the point.
	 * @param myPoint
	 * @return Graphic containing the point.
	 */
	public static OMGraphic getShapeUnderPoint(Point2D myPoint, CartographerController controller) {
		// Only shapes that hold agents are searched, so an empty shape under the point gives null.
		for (OMGraphic om : controller.getGraphicLocationMap().keySet()) {
			if (doesPolyContaintPoint(om, myPoint)) {
				return om;
			}
		}
		
		return null;
	}
	
	/**
	 * Check to see what colors the shape by the point that we clicked
	 * @param layer
	 * @param c
	 * @param myPoint the point that we clicked.
	 * @return
	 */
	public static boolean colorShapeByPoint(OMGraphicHandlerLayer layer, Color c,
			Point2D myPoint, MapBean mb) {
		boolean isSelected = false;
		
		
		if (layer.getList() != null) {
			for (Iterator iterator = layer.getList().iterator(); iterator
					.hasNext();) {
				OMGraphic om = (OMGraphic) iterator.next();
				
				// Every shape containing the point is painted, not only the first one.
				if (doesPolyContaintPoint(om, myPoint)) {
					om.setFillPaint(c);		
					isSelected = true;
				} 
					
			}
		}
		
		mb.setIgnoreRepaint(true);
		mb.setCenter(mb.getCenter());
		mb.setScale(mb.getScale());		
		mb.setIgnoreRepaint(false);
		mb.repaint();
		
		return isSelected;
	}
	
	/**
	 * Build an agent map that matches shapes with agents.
	 * @param layer
	 * @param locations
	 * @return
	 */
	public static Map<OMGraphic, List<SimpleLocation>> createShapefileMap(OMGraphicHandlerLayer layer, List<SimpleLocation> locations) {
		
		// What latitude and longitude each agent maps to 
		Map<OMGraphic, List<SimpleLocation>> locationMapper = new HashMap<OMGraphic, List<SimpleLocation>>();
		
		// Which shape polygon each agent maps to.
		for (SimpleLocation location : locations) {
			
			// Get the shape for this current agent.
			OMGraphic shape = getGraphicForLocation(layer, location);
			if (shape != null) {
				
				// Determine if there have been other agents inside
				// this shape
				List<SimpleLocation> agents = locationMapper.get(shape);
				if (agents == null) {
					agents = new ArrayList<SimpleLocation>();
				}
				
				// Add this agent to the list.
				agents.add(location);
				// Putting the list back is needed only the first time, when a new list was created
				// for this shape.
				locationMapper.put(shape, agents);
				
			}
			

		}
		
		if (layer.getList() != null) {
			for (Iterator iterator = layer.getList().iterator(); iterator
					.hasNext();) {
				OMGraphic om = (OMGraphic) iterator.next();
				
					// If this graphic contains agents. 
					List<SimpleLocation> containedAgents = locationMapper.get(om);
					// Occupied shapes are red and the rest white, each with a black outline, so
					// earlier coloring is reset.
					if (containedAgents != null && containedAgents.size() > 0) {
						om.setFillPaint(Color.red);
						om.setLinePaint(Color.black);		
					}
					else {
						// Assume no color.
						om.setFillPaint(Color.white);								
						om.setLinePaint(Color.black);						
					}
					
			}
		}
		
		
		return locationMapper;
		
	}
	
	
	/**
	 * Color each shape based on the number of agents inside.
	 * @param layer Layer holding the shapes.
	 * @param locationsForShapeFiles locations pulled from the current metamatrix.
	 */
	public static List<OMGraphic> colorShapefileByValue(OMGraphicHandlerLayer layer, ArrayList<SimpleLocation> locationsForShapeFiles) {
		
		// List of polygon agents (this is semantically the ID
		// for some EsriPoly or EsriPolyList - 
		// number of agents contained within.
		// Use return computeUniqueAgentsForPoly for the actual agent ID.
		Map<OMGraphic,Float> currentAgentsArray = new HashMap<OMGraphic, Float>();
		
		// Get the number of agents in each polygon
		float minValue = Float.MAX_VALUE;
		float maxValue = Float.MIN_VALUE;
		
		// Find the starting and end color.
		Color minColor = Color.blue;
		Color maxColor = Color.red;
		
		
		// Single polygons
		if (layer.getList() != null) {
			for (Iterator iterator = layer.getList().iterator(); iterator
					.hasNext();) {
				OMGraphic om = (OMGraphic) iterator.next();
				
					// Returns null for any graphic that is neither a polygon list nor an OMPoly,
					// and calling size() on that null throws.
					Set<SimpleLocation> uniqueAgents = computeUniqueAgentsForPoly(om, locationsForShapeFiles);
					float currentAgents = uniqueAgents.size();
					
					if (uniqueAgents.size() == 0) {
						currentAgents = Float.MIN_NORMAL;
						
					} else {
						minValue = Math.min(minValue, currentAgents);
						maxValue = Math.max(maxValue, currentAgents);
					}
					
					currentAgentsArray.put(om, currentAgents);
					

			}
		} 
		
		List<OMGraphic> coloredList = new ArrayList<OMGraphic>();
		
		// Set the Paint appropriately.
		for (Map.Entry<OMGraphic,Float> entry : currentAgentsArray.entrySet()) {
			float currentAgents = entry.getValue();
			Color polyColor;
			
			// Zero-agent shapes carry the MIN_NORMAL marker; they are painted white and left out
			// of the returned list.
			if (currentAgents == Float.MIN_NORMAL) {
				polyColor = Color.white;	
			} else {
				coloredList.add(entry.getKey());
				// The color range starts at zero agents.
				polyColor = generatePolyColor(minColor, maxColor, currentAgents, 0f, maxValue);
				
			}
			
			entry.getKey().setFillPaint(polyColor);
			entry.getKey().setLinePaint(Color.black);
		}
		
		return coloredList;
	}
	
	/**
	 * 
	 * @param geo Location to check if in the graphic.
	 * @param currentGraphic Graphic to check, expected to be an EsriPolygon.
	 * @return True if the given point is insde of the given graphic.
	 */
	public static boolean doesGraphicContain(Geo geo, OMGraphic currentGraphic) {
		// The graphic must be an EsriPolygon; anything else throws ClassCastException.
		EsriPolygon esriPoly = (EsriPolygon) currentGraphic;
		
		// Evalutate if in definition. 
		return new GeoRegion.Impl(esriPoly.getLatLonArray(), false)
				.isPointInside(geo);
		
	}

	
	public static OMGraphic findShape(double currentLatitude, double currentLongitude,
			EsriLayer layer) {
		return findShape(currentLatitude, currentLongitude, layer.getList());
	}
	
	/**
	 * Check to see which graphic contains the point.
	 * @param currentLatitude Latitude of the point.
	 * @param currentLongitude Longitude of the point.
	 * @param omList Graphics of the shapefile
	 * @return
	 */
	public static OMGraphic findShape(double currentLatitude, double currentLongitude, 
			List<OMGraphic> omList) {
		if (omList == null || omList.isEmpty()) {
			return null;
		}
		
		Geo presentAt = new Geo(currentLatitude, currentLongitude);
		
		for (OMGraphic graphic : omList) {
			if (graphic instanceof EsriGraphicList) {
				EsriGraphicList polyList = (EsriGraphicList) graphic;
				
				
				// Actually extent arrays uses a different ordering of latitude and longitude
				double[] coords = polyList.getExtents();
				boolean correctLatitude = false;
				boolean correctLongitude = false;
				
				double xMin = coords[0];
				double yMin = coords[1];
				double xMax = coords[2];
				double yMax = coords[3];
				
				// Longitude extents that wrap around the -180/180 border
				// have min > max.
				
				// Check first latitude
				correctLatitude = (currentLatitude <= xMax && currentLatitude >= xMin);
				
				// Check second
				if (yMin > yMax) {
					// When the longitude range crosses the antimeridian, a point passes if it lies
					// on either side. For example, yMin 170 and yMax -170 accept 175 and -175 but
					// reject 0.
					correctLongitude = ((currentLongitude <= yMax && currentLongitude >= -180) == true ||
							(currentLongitude <= 180.0 && currentLongitude >= yMin) == true);
				} else {
					
					correctLongitude = (currentLongitude <= yMax && currentLongitude >= yMin);					
				}
				
				// Skip only when both coordinates are outside the extents.
				if (correctLatitude == false && correctLongitude == false) {
					continue;
				}
			}
			
			// A polygon list matches as a whole; the list itself is returned, not the member
			// polygon that holds the point.
			if (graphic instanceof EsriPolygonList) {
				EsriPolygonList polygons = (EsriPolygonList) graphic;
				int polygonCount = polygons.size();
				for (int i=0; i < polygonCount; i++) {
					if (doesGraphicContain(presentAt, polygons.getOMGraphicAt(i))) {
						return graphic;
					}
				}
				continue;
			}
			
			// assume it is polygon
			if (doesGraphicContain(presentAt, graphic)) {
				return graphic;
			}
		}


		return null;
	}
	
	/**
	 * Get a list of properties for this current shape.
	 * @param currentGraphic Graphic to extract information about.
	 * @param layer layer that has this information
	 * @return Key value pairs for properties.
	 */
	public static Map<String, String> getShapeInfo(OMGraphic currentGraphic, OMGraphicHandlerLayer layer) {
		
		String text = layer.getToolTipTextFor(currentGraphic);
		
		// Split up results  Key, value pairs are split up with ';'
		// Token that is returned is ";';"
		Map<String, String> properties = new HashMap<String, String>();
		// The text is split on the whole ";';" separator, so a single ';' or '\'' inside a column
		// name or value stays in one piece.
		String[] tokens = text.split(";';");
		int next = 0;
		
		String keyField = "asd";
		String valueField = "asd";
		
		try {
			while (next < tokens.length) {
				keyField = tokens[next++];
				
				// A trailing key with no following value is dropped, so an odd token count loses
				// the last key.
				if (next < tokens.length) {
					valueField = tokens[next++];
					properties.put(keyField, valueField);
				}
			}

		} catch (NoSuchElementException e) {
			e.printStackTrace();
		}
		
		return properties;
	}

	
	/**
	 * Get the field names associated with an actual shapes file
	 * @param shapeFile
	 * @return List of  field names the shapefile contains / can contain information from.
	 */
	public static String[] getShapefileFieldNames(File shapeFile) {
		// The attribute table is expected next to the shapefile with the same base name and the
		// extension .dbf.
		String dbfPath = FileUtils.getPathNoExtension(shapeFile.getAbsolutePath()) + ".dbf";
		
		
		String[] columns = null;
		try (FileInputStream in = new FileInputStream(new File(dbfPath));) {
			
			DBFReader reader = new DBFReader(in);
			
			// for every field
			columns = new String[reader.getFieldCount()];
			
			for (int i=0; i < columns.length; i++) {
				columns[i] = reader.getField(i).getName();
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return columns;
	}
	
	
	/**
	 * Look up a property of the shape at each lat/lon point.
	 * @param layer
	 * @param latLonPoints
	 * @param propertyName
	 * @return
	 */
	public static String[] getShapeInformationForLatLon(CustomEsriLayer layer, Point2D.Float[] latLonPoints, String propertyName) {		
		String[] propertyArray = new String[latLonPoints.length];	
		
		for (int i=0; i < latLonPoints.length; i++ ) {
			// The x field of each point is passed as latitude and y as longitude, so callers must
			// store latitude in x.
			OMGraphic shape = ShapefileOperations.findShape(latLonPoints[i].x, latLonPoints[i].y, layer);

			if (shape != null) {
				Map<String, String> map = getShapeInfo(shape, layer);
				propertyArray[i] = map.get(propertyName);
			} else {
				propertyArray[i] = null;
			}
		}
		
		return propertyArray;
	}

	public static String[] getShapeInformationForLatLon(String string, Point2D.Float[] latLonpoints, String classificationField) {
		
		String[] propertyArray = new String[latLonpoints.length];	
		try {
			// The layer is rebuilt from the path on every call, so the shapefile is read again
			// each time. On a malformed path, every entry stays null rather than "Not Found".
			CustomEsriLayer layer = new ShapefileOperations.CustomEsriLayer(string);
			
			for (int i=0; i < latLonpoints.length; i++ ) {
				OMGraphic shape = ShapefileOperations.findShape(latLonpoints[i].x, latLonpoints[i].y, layer);
	
				if (shape != null) {
					Map<String, String> map = getShapeInfo(shape, layer);
					String returnValue = map.get(classificationField);
					
					if (returnValue == null) {
						// A shape without the field and a point outside all shapes both give "Not
						// Found" here, whereas the other overloads return null.
						returnValue = "Not Found";
					}
					propertyArray[i] = returnValue;
				} else {
					propertyArray[i] = "Not Found";
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return propertyArray;
	}
	
	/**
	 * 
	 * @param string String path of shapefile to classify against.
	 * @param latLonpoints Lat long coordinates
	 * @param classificationField Which field to classify against.
	 * @return Value at each location for the given field.
	 */
	public static String[] getShapeInformationForLatLon(String string, Point2D.Double[] latLonpoints, String classificationField) {
		
		String[] propertyArray = new String[latLonpoints.length];	
		try {
			CustomEsriLayer layer = new ShapefileOperations.CustomEsriLayer(string);
			
			for (int i=0; i < latLonpoints.length; i++ ) {
				// As in the other overloads, x holds latitude and y holds longitude.
				Double lat = latLonpoints[i].x;
				Double lon = latLonpoints[i].y;
				
				OMGraphic shape = ShapefileOperations.findShape(lat, lon, layer);
	
				if (shape != null) {
					Map<String, String> map = getShapeInfo(shape, layer);
					String returnValue = map.get(classificationField);
					propertyArray[i] = returnValue;
				} else {
					propertyArray[i] = null;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return propertyArray;
	}
	
	public static String getShapeInformationForLatLon(CustomEsriLayer layer, String classificationField, Double lat, Double lon) {
		if (lat == null || lon == null) {
			return null;
		}
		
		String value = null;

		OMGraphic shape = ShapefileOperations.findShape(lat, lon, layer);

		if (shape != null) {
			Map<String, String> map = getShapeInfo(shape, layer);
			String returnValue = map.get(classificationField);
			value = returnValue;
		} 
		
		return value;
	}
	
	
	/**
	 * Add the given shape fields to the nodes, keeping the field names.
	 * @param layer
	 * @param nodes
	 * @param fieldsToAdd
	 */
	public static void assignShapeInformationForLatLon(CustomEsriLayer layer, Iterable<OrgNode> nodes, 
			String[] fieldsToAdd) {
		String[] newFieldNames = new String[fieldsToAdd.length];
		
		for (int i=0; i < fieldsToAdd.length; i++) {
			// The field names are copied, so properties keep the shapefile's own column names.
			newFieldNames[i] = fieldsToAdd[i];
		}
		
		assignShapeInformationForLatLon(layer, nodes, fieldsToAdd, newFieldNames);
		
	}
	
	/**
	 * Read the latitude of a node.
	 * @param node
	 * @return null if the latitude is missing or not a number.
	 */
	public static Double getLatitude(OrgNode node) {
		try {
			// Any failure, including a value that is not a number, gives null, so callers skip the
			// node instead of failing.
			IProperty property = OraPropertyIdentity.LATITUDE.getProperty(node);
			if (property == null) {
				return null;
			}
			
			return Double.valueOf(property.getValue());
			
		} catch (Exception e) {
			return null;
		}
	}
	

	public static Double getLongitude(OrgNode node) {
		try {
			IProperty property = OraPropertyIdentity.LONGITUDE.getProperty(node);
			if (property == null) {
				return null;
			}
			
			return Double.valueOf(property.getValue());
		} catch (Exception e) {
			return null;
		}
	}

	/** Assign the following properties to this iterable. 
	 *  It will assign the following information to the node based on the shape.
	 * @param layer Current shapefiles
	 * @param nodes Nodes in the agentSet.
	 * @param fieldsToAdd
	 * @param fieldNames Property names to store the fields under.
	 */
	public static void assignShapeInformationForLatLon(CustomEsriLayer layer, Iterable<OrgNode> nodes, 
			String[] fieldsToAdd, String[] fieldNames) {
		
		
		for (OrgNode node : nodes) {
			Double lat = getLatitude(node);
			Double lon = getLongitude(node);
			// Check to see that both lat and long exist
			if (lat == null || lon == null) {
				continue;
			}
			
			OMGraphic shape = ShapefileOperations.findShape(lat, lon, layer);
			
			if (shape != null) {
				Map<String, String> shapeData = getShapeInfo(shape, layer);
				
				// Place these values in the current agent.
				for (int i=0; i < fieldsToAdd.length; i++) {
					String value = shapeData.get(fieldsToAdd[i]);
					// Each field is stored under the name at the same index in fieldNames, so the
					// two arrays must be the same length. A field missing from the shape stores a
					// null value.
					node.addProperty(fieldNames[i], IPropertyIdentity.Type.CATEGORY_TEXT, value);
				}
			}
					
		}
	
	}


	/** Assign the following properties to this iterable. 
	 *  It will assign the following information to the node based on the shape.
	 * @param currentShapefilePath Path of the shapefile
	 * @param nodes Nodes in the agentSet.
	 * @param shapeKey

	 */
	public static void assignShapeInformationForLatLon(String currentShapefilePath, List<OrgNode> nodes, 
			String shapeKey) {
		CustomEsriLayer layer;
		
		// Try to open the shapefile for analysis
		try {
			layer = new CustomEsriLayer(currentShapefilePath);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}
		
		// For every agent in the current set, assign the given properties.
		for (OrgNode node : nodes) {
			IProperty latProp = node.getProperty("latitude");
			IProperty lonProp = node.getProperty("longitude");

			// Check to see that both lat and long exist
			if (latProp == null || lonProp == null) {
				continue;
			}
			
			// These properties are looked up by literal name, not through OraPropertyIdentity as
			// getLatitude does. A node whose value is not numeric is skipped.
			float lat;
			float lon;
			try {
				lat = Float.valueOf(latProp.getValue());
				lon = Float.valueOf(lonProp.getValue());
			} catch (NumberFormatException e) {
				continue;
			}
			
			OMGraphic shape = findShape(lat, lon, layer);

			// This node lies within a shape.
			if (shape != null) {
				Map<String, String> shapeData = getShapeInfo(shape, layer);
				
				// Place these values in the current agent.
				String value = shapeData.get(shapeKey);
				node.addProperty(shapeKey, IPropertyIdentity.Type.CATEGORY_TEXT, value);
			} 
					
		}
	
	}

	
	public static class CustomEsriLayer extends EsriLayer {
		private static final long serialVersionUID = -7187453469032526426L;

		public CustomEsriLayer(URL name, URL url, URL name2) {
			super("name", name, url, name2, DrawingAttributes.DEFAULT);

		}

		public CustomEsriLayer(String path) throws MalformedURLException {
			// The given path stands for the whole shapefile; the .dbf, .shp and .shx companions
			// are found by swapping its extension.
			super(path, FileUtils.getPathNoExtension(path) + ".dbf",
					FileUtils.getPathNoExtension(path) + ".shp", FileUtils.getPathNoExtension(path) + ".shx", 
					DrawingAttributes.DEFAULT );
		} 
		
		public CustomEsriLayer(String path, boolean test) throws MalformedURLException {
			// This overload expects a path with no extension and appends each suffix directly.
			super(path, path + ".dbf",
					path + ".shp", path + ".shx", 
					DrawingAttributes.DEFAULT );
		} 
		
		/**
		 * This is a modified version from EsriLayer.
		 * 
		 */
		@Override
		public String getToolTipTextFor(OMGraphic omg) {
			// indexOf relies on the graphic being a top-level element of this layer's list; a
			// polygon nested inside a list yields -1, and that row is still passed to getValueAt.
			int row = getList().indexOf(omg);
			
			int colCount = _model.getColumnCount();
			String ret = "";
			for (int i = 0; i < colCount; i++) {
				String colName = _model.getColumnName(i);
				if (row < 0) {
					System.out.println("asfasdf");
				}

				String val = _model.getValueAt(row, i).toString().trim();
				// Blank cells are skipped entirely, so that column's key is absent from the map
				// built by getShapeInfo, not mapped to an empty value.
				if (val != null && !val.equalsIgnoreCase("")) {
					// The ;'; separator is split again in getShapeInfo.
					ret += colName + ";';" + val + ";';";
				}
			}
			// Strip the trailing separator.
			if (ret.length() >= 3) {
				// The three characters removed are the ";';" appended after the last value, so the
				// string never ends with a separator.
				ret = ret.substring(0, ret.length() - 3);
			}
			return ret;

		}

		
	}



}
