/*
 * A latitude/longitude bounding box on the globe, usable as a region through the BoundingRegion
 * interface (containment, intersection, union, enlargement, per-axis min and max). Latitude bounds
 * are two Angle fields, while longitude bounds live in an AngleRange, so every longitude test,
 * width and midpoint is decided by that class. A sector with null fields is empty: the no-argument
 * constructor makes one, and the first expandToInclude call seeds it to a single point, which is
 * how createBoundingSector grows a box over points. Array forms take latitude at index 0 and
 * longitude at index 1, in degrees.
 */
package edu.cmu.casos.gis.util;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;

public class GlobeSector implements BoundingRegion<GlobeSector> {

	public static final GlobeSector FULL_SPHERE = new GlobeSector(Angle.NEG90,
			Angle.POS90, Angle.NEG180, Angle.POS180);

	/**
	 * A zero-size sector at latitude 0, longitude 0; its fields are non-null, so isEmpty() is
	 * false for it.
	 */
	public static final GlobeSector EMPTY_SECTOR = new GlobeSector(Angle.ZERO,
			Angle.ZERO, Angle.ZERO, Angle.ZERO);

	private Angle southLatitude;
	private Angle northLatitude;
	private AngleRange westEastRange;

	/**
	 * Arguments arrive west, south, east, north but are forwarded in south, north, west, east
	 * order; the checks below reorder the bounds, so GlobeSector(0, 50, 10, 40) ends with south 40
	 * and north 50.
	 */
	public GlobeSector(double westLongitude, double southLatitude,
			double eastLongitude, double northLatitude) {
		this(Angle.fromDegrees(southLatitude), Angle.fromDegrees(northLatitude),
				Angle.fromDegrees(westLongitude), Angle.fromDegrees(eastLongitude));
		// Swap minimum and maximum latitudes.
		if (this.northLatitude.compareTo(this.southLatitude) < 0) {

			Angle tempSouth = this.southLatitude;
			this.southLatitude = this.northLatitude;
			this.northLatitude = tempSouth;
		}
		
		// When the range's max compares below its min, the range is rebuilt with its two ends
		// passed in reverse.
		if (this.westEastRange.getMax().compareTo(this.westEastRange.getMin()) < 0) {
			Angle tempMax = this.westEastRange.getMax();
			Angle tempMin = this.westEastRange.getMin();
			
			this.westEastRange = new AngleRange(tempMax, tempMin);
		}
		
	}

	public GlobeSector(Angle southLatitude, Angle northLatitude,
			Angle westLongitude, Angle eastLongitude) {
		this.southLatitude = southLatitude;
		this.northLatitude = northLatitude;
		this.westEastRange = new AngleRange(westLongitude, eastLongitude);
	}

	/**
	 * Empty sector; it must be seeded by expandToInclude or set before methods that read its
	 * bounds.
	 */
	public GlobeSector() {
		this.southLatitude = null;
		this.northLatitude = null;
		this.westEastRange = null;
	}

	public GlobeSector(LatLon latLon) {
		this(new Angle(latLon.getLatitude()), new Angle(latLon.getLatitude()),
				new Angle(latLon.getLongitude()), new Angle(latLon.getLongitude()));
	}

	public GlobeSector(GlobeSector sector) {
		this(new Angle(sector.getSouthLatitude()), new Angle(
				sector.getNorthLatitude()), new Angle(sector.getWestLongitude()),
				new Angle(sector.getEastLongitude()));
	}

	/**
	 * A null iterable throws; an empty one returns an empty sector.
	 */
	public static GlobeSector createBoundingSector(Iterable<LatLon> points) {
		if (points == null)
			throw new IllegalArgumentException(
					"Can't create a bounding sector for a null list");

		GlobeSector extent = new GlobeSector();
		for (LatLon point : points) {
			extent.expandToInclude(point);
		}
		return extent;
	}

	@Override
	public GlobeSector copy() {
		return new GlobeSector(this);
	}

	/*
	 * Will expand to include the latlon
	 */
	public static GlobeSector createBoundingSector(LatLon southWestPoint,
			LatLon northEastPoint) {
		if (southWestPoint == null || northEastPoint == null) {
			throw new IllegalArgumentException(
					"Can't create a bounding sector for a null point.");

		}

		// The points may come in either order: the sector starts at the first and expandToInclude
		// stretches it to the second.
		GlobeSector extent = new GlobeSector(southWestPoint);
		extent.expandToInclude(northEastPoint);
		return extent;
	}

	public Angle getSouthLatitude() {
		return southLatitude;
	}

	public Angle getNorthLatitude() {
		return northLatitude;
	}

	public Angle getEastLongitude() {
		return this.westEastRange.getMax();
	}

	public Angle getWestLongitude() {
		return this.westEastRange.getMin();
	}

	public void expandToInclude(LatLon latlon) {
		expandToInclude(latlon.getLatitude(), latlon.getLongitude());
	}
	
	/**
	 * Latitude is the arithmetic mean, e.g. south 10 and north 30 give 20.
	 */
	public final LatLon getCentroid() {
		double midLat = 0.5 * (this.getNorthLatitude().degrees + this.getSouthLatitude().degrees);
		Angle latitude = Angle.fromDegrees((midLat));		
		Angle longitude = this.westEastRange.getMidPoint();
		return new LatLon(latitude, longitude);
	}

	public void expandToInclude(Angle latitude, Angle longitude) {

		// The first point into an empty sector makes a zero-size sector at that point.
		if (isEmpty()) {
			this.southLatitude = new Angle(latitude);
			this.northLatitude = new Angle(latitude);
			this.westEastRange = new AngleRange(new Angle(longitude), new Angle(
					longitude));
			return;
		}

		// Only one latitude bound can move: a latitude at or below south lowers south, else one at
		// or above north raises north. With bounds 10 and 20, 5 gives 5–20, 25 gives 10–25, 15
		// changes nothing.
		if (this.southLatitude.compareTo(latitude) >= 0) {
			this.southLatitude = new Angle(latitude);
		} else {
			if (this.northLatitude.compareTo(latitude) <= 0) {
				this.northLatitude = new Angle(latitude);
			}
		}

		this.westEastRange.expandToInclude(new Angle(longitude));

	}

	public boolean isEmpty() {
		if (this.northLatitude == null || this.southLatitude == null
				|| this.westEastRange == null) {
			return true;
		}
		return false;
	}

	public boolean contains(Angle latitude, Angle longitude) {

		// An empty sector or a null angle is never contained; latitude bounds are inclusive.
		if (isEmpty() || latitude == null || longitude == null) {
			return false;
		} else if (this.southLatitude.compareTo(latitude) <= 0
				&& this.northLatitude.compareTo(latitude) >= 0
				&& westEastRange.contains(longitude)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean contains(GlobeSector other) {
		// Unlike the point test, this compares degrees directly, and both sectors must be
		// non-empty.
		if (other.northLatitude.degrees <= this.northLatitude.degrees
				&& other.southLatitude.degrees >= this.southLatitude.degrees
				&& this.westEastRange.contains(other.westEastRange)) {
			return true;
		}
		return false;
	}

	public boolean contains(LatLon latLon) {
		return this.contains(new Angle(latLon.getLatitude()), new Angle(
				latLon.getLongitude()));
	}

	public LatLon getSouthWestCorner() {
		return new LatLon(this.getSouthLatitude(), this.getWestLongitude());
	}

	public LatLon getSouthEastCorner() {
		return new LatLon(this.getSouthLatitude(), this.getEastLongitude());
	}

	public LatLon getNorthWestCorner() {
		return new LatLon(this.getNorthLatitude(), this.getWestLongitude());
	}

	public LatLon getNorthEastCorner() {
		return new LatLon(this.getNorthLatitude(), this.getEastLongitude());
	}
	
	public LatLon[] getCorners() {
		// Order is south-west, south-east, north-west, north-east.
		LatLon[] corners = new LatLon[] {
				this.getSouthWestCorner(), this.getSouthEastCorner(),
				this.getNorthWestCorner(), this.getNorthEastCorner(),
		};
		
		
		return corners;
	}


	@Override
	public boolean intersects(GlobeSector other) {
		if (other  == null) {
			return false;
		}
		
		// Longitude overlap is tested first; latitudes overlap unless one sector lies wholly north
		// or south of the other, so shared edges count: north 20 against another's south 20
		// intersects.
		if (this.westEastRange.intersects(other.westEastRange)) {
			
			if (this.northLatitude.compareTo(other.southLatitude) < 0) {
				return false;
			}
			if (this.southLatitude.compareTo(other.northLatitude) > 0) {
				return false;
			}
			return true;
			
		}
		return false;
	}

	@Override
	public final GlobeSector union(GlobeSector other) {
		// A null argument returns this same object, not a copy; otherwise the union is a new
		// sector and neither input changes.
		if (other == null) {
			return this;
		}
		GlobeSector union = new GlobeSector(this);
		union.expandToInclude(other);
		return union;
	}

	@Override
	public double getArea() {
		// Area is not computed; always zero.
		return 0;
	}

	@Override
	public String toString() {
		return "(" + (float) this.getWestLongitude().degrees + ", "
				+ (float) this.getSouthLatitude().degrees + "), ("
				+ (float) this.getEastLongitude().degrees + ", "
				+ (float) this.getNorthLatitude().degrees + ")";
	}

	public static void main(String[] args) {
		
	}

	public double getDistance(Angle latitude, Angle longitude) {
		if (isEmpty()) {
			return Double.NaN;
		}
		double dlat = 0;
		double dlong = 0;
		
		// The latitude gap is zero inside the bounds, else the distance to the nearer bound; it is
		// combined with the AngleRange's longitude gap as a flat Euclidean length in degrees, e.g.
		// bounds 10–20, latitude 24 and a longitude gap of 3 give sqrt(9 + 16) = 5.
		if (this.southLatitude.compareTo(latitude) >= 0) {
			dlat = this.southLatitude.angularDistanceTo(latitude).degrees;
		} else {
			if (this.northLatitude.compareTo(latitude) <= 0) {
				dlat = this.northLatitude.angularDistanceTo(latitude).degrees;
			}
		}

		dlong = this.westEastRange.getDistance(new Angle(longitude)).degrees;
		return Math.sqrt(dlong * dlong + dlat * dlat);
		
	}

	@Override
	public void expandToInclude(GlobeSector sector) {
		
		// set shares the argument's Angle objects, which never change, and copies its AngleRange, so
		// later expansion of this sector leaves the source sector as it was.
		if (isEmpty()) {
			set(sector);
			return;
		}
		
		// An empty argument leaves this unchanged; the empty-this check runs first, so two empty
		// sectors still go through set.
		if (sector.isEmpty()) {
			return;
		}
		
		if (this.southLatitude.compareTo(sector.southLatitude) >= 0) {
			this.southLatitude = sector.southLatitude;
		} 
		
		if (this.northLatitude.compareTo(sector.northLatitude) <= 0) {
			this.northLatitude = sector.northLatitude;
		}
	
		this.westEastRange.expandToInclude(sector.westEastRange);
	}

	@Override
	public void set(GlobeSector sector) {
		northLatitude = sector.northLatitude;
		southLatitude = sector.southLatitude;
		// A null source range stays null, so setting from an empty sector leaves this empty.
		westEastRange = sector.westEastRange == null ? null : new AngleRange(
				sector.getWestLongitude(), sector.getEastLongitude());
	}

	public double getEnlargement(GlobeSector sector) {
		// NaN when either sector is empty.
		if (isEmpty()) {
			return Double.NaN;
		}
		
		if (sector.isEmpty()) {
			return Double.NaN;
		}

		double dlat = 0;
		double dlong = 0;
		
		// dlat adds how far the other sector reaches below south and above north; dlong is the
		// AngleRange's gap between the two longitude ranges.
		if (this.southLatitude.compareTo(sector.southLatitude) >= 0) {
			dlat += this.southLatitude.angularDistanceTo(sector.southLatitude).degrees;
		}

		if (this.northLatitude.compareTo(sector.northLatitude) <= 0) {
			dlat += this.northLatitude.angularDistanceTo(sector.northLatitude).degrees;
		}

		dlong = this.westEastRange.getDistance(sector.westEastRange).degrees;
		// The result is the enlarged box's width times height in degrees, and since getArea is
		// zero the subtraction changes nothing. Bounds 10–20 with width 10 against a sector
		// spanning 5–25 with no longitude gap: dlat = 5 + 5 = 10, result 10 × 20 = 200.
		return (westEastRange.getRangeWidth().degrees + dlong) * (dlat + (northLatitude.degrees - southLatitude.degrees)) - getArea();

	}

	@Override
	public double getMin(int axis) {
		// Axis 0 is latitude, axis 1 longitude; any other axis gives NaN.
		if (axis == 0) {
			return this.getSouthLatitude().degrees;
		}
		else if (axis == 1) {
			return this.getWestLongitude().degrees;
		}
		else {
			return Double.NaN;
		}
	}


	@Override
	public double getMax(int axis) {
		if (axis == 0) {
			return this.getNorthLatitude().degrees;
		}
		else if (axis == 1) {
			return this.getEastLongitude().degrees;
		}
		else {
			return Double.NaN;
		}
	}

	
	public double getDistance(LatLon latLon) {
		return getDistance(latLon.getLatitude(), latLon.getLongitude());
	}

	@Override
	public boolean contains(double[] doubleData) {
		// Exactly two values are required, latitude then longitude in degrees; any other length
		// throws.
		if (doubleData.length != 2) {
			throw new IllegalArgumentException();
		}
		return contains(LatLon.fromDegrees(doubleData[0], doubleData[1]));
	}

	public double getDistance(double[] doubleData) {
		if (doubleData.length != 2) {
			throw new IllegalArgumentException();
		}
		return getDistance(LatLon.fromDegrees(doubleData[0], doubleData[1]));
	}

	@Override
	public double calculateEnlargement(GlobeSector region) {
		return getEnlargement(region);
	}

	@Override
	public double getDistance(float[] floatData) {
		// Same two-value rule as the double array forms.
		if (floatData.length != 2) {
			throw new IllegalArgumentException();
		}
		return getDistance(LatLon.fromDegrees(floatData[0], floatData[1]));
	}

}
