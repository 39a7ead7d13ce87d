package edu.cmu.casos.gis.util;

import gov.nasa.worldwind.geom.Angle;

/**
 * An angle range represents an east-bound range of angles. A range of angles is
 * defined by a minimum angle and a maximum angle. The range is inclusive of
 * both. Since only the minimum and maximum angles are specified, if
 * <i>Angle(<sub>max</sub>)</i> &lt; <i>Angle(<sub>min</sub>)</i>, then any
 * angle ≥ Angle(<sub>min</sub>) or ≤ Angle(<sub>max</sub>) is contained in the
 * range. Thus, the angles spanned by the range is the eastward distance from
 * <i>Angle(<sub>min</sub>)</i> to <i>Angle(<sub>max</sub>)</i>.
 */
public class AngleRange {

	/**
	 * The minimum value of the range.
	 */
	private Angle min;

	/**
	 * The maximum value of the range.
	 */
	private Angle max;

	/**
	 * Constructs an instance using the given minimum and maximum values.
	 * 
	 * @param min
	 * @param max
	 */
	public AngleRange(Angle min, Angle max) {
		// Angles are stored as given, with no normalisation.
		this.min = min;
		this.max = max;
	}

	/**
	 * @param angle
	 * @return <code>true</code> if the given angle is contained in this angle
	 *         range, or <code>false</code> otherwise.
	 */
	public boolean contains(Angle angle) {
		// check for sufficient space
		if (GISAngle.eastwardAngularDistanceTo(this.min, angle).degrees
				+ GISAngle.eastwardAngularDistanceTo(angle, this.max).degrees < 360) {
			// Reached when going east from min to the angle and on to max stays under one full
			// turn. With min 350 and max 10, angle 5 gives 15 + 5 = 20 and is inside. Angle 20
			// gives 30 + 350 = 380 and is outside.
			return true;
		}
		// not enough space exists to fit the given angle
		return false;
	}

	/**
	 * @param other
	 * @return <code>true</code> if the this angle range contains the given
	 *         range, or <code>false</code> otherwise.
	 */
	public boolean contains(AngleRange other) {
		// check for sufficient space
		Angle minDistance = GISAngle.eastwardAngularDistanceTo(this.min, other.min);
		// The other range fits when the eastward path min, other.min, other.max, max covers at
		// most one turn. Example: this 350..20 and other 355..10 give 5 + 15 + 10 = 30.
		double minDistanceToUse = minDistance.degrees;
		double rangeDistance = other.getRangeWidth().degrees;
		double maxDistanceToUse = GISAngle.eastwardAngularDistanceTo(other.max, this.max).degrees;
		if (minDistanceToUse + rangeDistance + maxDistanceToUse <= 360.0) {
			return true;
		}
		// not enough space exists to fit the given range
		return false;
	}

	/**
	 * @return the angle spanned by this range.
	 */
	public Angle getRangeWidth() {
		// Equal min and max give width 0, so a full circle cannot be represented.
		return GISAngle.eastwardAngularDistanceTo(this.min, this.max);
	}

	/**
	 * @return the midpoint of this angle range.
	 */
	public Angle getMidPoint() {
		double width = getRangeWidth().degrees;
		// The result is not wrapped. Min 350 with width 20 gives 360, not 0.
		return Angle.fromDegrees(min.degrees + width/2);
	}
	/**
	 * It is assumed in this method that the given angle has been checked to
	 * make sure that it cannot be added to an existing range by constructing a
	 * new range.
	 * 
	 * @param angle the angle to add to this range.
	 */
	public void expandToInclude(Angle angle) {
		// The gap outside the range is split in half, and the end on the angle's side of the gap
		// moves. Range 0..90 has gap 270, half 135. Angle 200 is 160 west of min but 110 east of
		// max, so max becomes 200. An angle already inside leaves the range unchanged.
		double halfOfEmptyRange = (360.0 - getRangeWidth().degrees) / 2.0;
		double minToAngleDistance = GISAngle.eastwardAngularDistanceTo(angle, min).degrees;
		// Expand the end of the range that is closer to the given angle.
		if (minToAngleDistance <= halfOfEmptyRange){
			min = angle;
		}
		else if (GISAngle.eastwardAngularDistanceTo(max, angle).degrees <= halfOfEmptyRange){
			max = angle;
		}
	}

	/**
	 * @param range
	 * @return <code>true</code> if the given range overlaps this range.
	 */
	public boolean intersects(AngleRange range) {
		// True when this range lies wholly inside the other, or when either end of the other lies
		// inside this one.
		if (range.contains(this)) {
			return true;
		}
		if (this.contains(range.getMin())) {
			return true;
		}
		if (this.contains(range.getMax())) {
			return true;
		}
		return false;
	}

	/**
	 * @param range
	 */
	public void expandToInclude(AngleRange range) {
		// Check for intersection.
		if (range.contains(this)) {
			// When the other range encloses this one, it is adopted whole.
			this.min = range.min;
			this.max = range.max;
			return;
		}
		if (this.contains(range)){
			return;
		}
		// extend whichever end requires the smaller expansion
		if (GISAngle.eastwardAngularDistanceTo(max, range.max).degrees < GISAngle.eastwardAngularDistanceTo(range.min, min).degrees){
			max = range.max;			
		}
		else {
			// On a tie, min is the end that moves.
			min = range.min;
		}
	}

	/**
	 * @param angle
	 * @return the angular distance from this range to the given angle, or zero
	 *         if the angle is contained in this range.
	 */
	public Angle getDistance(Angle angle) {
		if (contains(angle)) {
			return Angle.fromDegrees(0.0);
		}
		// This is the shorter of the westward gap to min and the eastward gap past max. Range
		// 0..90 with angle 100 gives min(260, 10) = 10.
		double minToAngle = GISAngle.eastwardAngularDistanceTo(angle, min).degrees;
		double angleToMax = GISAngle.eastwardAngularDistanceTo(max, angle).degrees;
		if (minToAngle< angleToMax){			
			return Angle.fromDegrees(minToAngle);
		}
		return Angle.fromDegrees(angleToMax);
	}

	/**
	 * @param range
	 * @return the angular distance between this range and the given range.
	 */
	public Angle getDistance(AngleRange range) {
		// An enclosing range gives the sum of both overhangs, not zero. Other 0..100 around this
		// 10..50 gives 10 + 50 = 60.
		if (range.contains(this)) {
			// the sum of the distances
			Angle startDistance = GISAngle.eastwardAngularDistanceTo(range.min, this.min);
			Angle endDistance = GISAngle.eastwardAngularDistanceTo(this.max, range.max);
			startDistance = startDistance.add(endDistance);
			return startDistance;
		}
		if (contains(range)) {
			return Angle.fromDegrees(0.0);
		}
		// Otherwise the result is the smaller growth needed at either end to reach the other
		// range.
		Angle startDistance = GISAngle.eastwardAngularDistanceTo(max, range.max);
		Angle endDistance = GISAngle.eastwardAngularDistanceTo(range.min, min);
		if (startDistance.compareTo(endDistance) <=0){
			return startDistance;
		}
		return endDistance;
	}

	/**
	 * @return the min
	 */
	public Angle getMin() {
		return min;
	}

	/**
	 * @return the max
	 */
	public Angle getMax() {
		return max;
	}

}
