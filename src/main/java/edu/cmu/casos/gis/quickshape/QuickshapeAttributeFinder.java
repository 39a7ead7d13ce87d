/*
 * Finds which country or US state polygon contains a latitude/longitude point. It lazily loads one
 * ShapefileManager per shapefile into static fields so later lookups reuse it, and cleanUp
 * releases both so the next call reloads.
 */
package edu.cmu.casos.gis.quickshape;

import edu.cmu.casos.gis.GISConstants;

public class QuickshapeAttributeFinder {

	// use these to keep from re-initializing the same map
	private static ShapefileManager countryManager;
	private static ShapefileManager stateManager;

	public static String findCountry(double lat, double lon) {
		if (countryManager == null) {
			// Country names come from the ADMIN column; null means no polygon holds the point.
			countryManager = new ShapefileManager(GISConstants.COUNTRY_SHAPEFILE + ".shp", "ADMIN");
		}
		return countryManager.getNameForLocation(lat, lon);
	}

	public static String findUSState(double lat, double lon) {
		if (stateManager == null) {
			// State names come from the NAME column.
			stateManager = new ShapefileManager(GISConstants.STATE_SHAPEFILE + ".shp", "NAME");
		}
		return stateManager.getNameForLocation(lat, lon);
	}

	public static void cleanUp() {
		if (stateManager != null) {
			stateManager.cleanUp();
			stateManager = null;
		}
		if (countryManager != null) {
			countryManager.cleanUp();
			countryManager = null;
		}
		System.gc();
	}
}
