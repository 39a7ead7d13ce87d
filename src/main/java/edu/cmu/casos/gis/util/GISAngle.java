package edu.cmu.casos.gis.util;

import gov.nasa.worldwind.geom.Angle;

/**
 * 
 * Angle helper methods used by the other objects of the GIS package.
 */
public class GISAngle extends Angle {

	public GISAngle(Angle angle) {
		super(angle);
	}

	/**
	 * Returns the angular distance travelled eastward (+longitude) from start
	 * to end. Negative differences are wrapped by adding 360 degrees.
	 * 
	 * @param start
	 *            the starting angle.
	 * @param end
	 *            the ending angle.
	 * @return the eastward angular distance from start to end.
	 */
	public static Angle eastwardAngularDistanceTo(Angle start, Angle end) {
		// Only one turn is added, so the result lies in [0, 360) only when the inputs differ by
		// less than 360. Equal angles give 0, and start 350 with end 10 gives -340 + 360 = 20.
		Angle distance = end.subtract(start);
		if (distance.degrees < 0) {
			// distance should be positive, so wrap around the circle
			distance = Angle.fromDegrees(360 + distance.degrees);
		}
		return distance;
	}

}
