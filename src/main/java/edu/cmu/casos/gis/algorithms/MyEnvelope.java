/*
 * JTS Envelope extended with a cluster id and the BoundingRegion accessors, so rectangles can be
 * compared by area growth, distance to a point and per-axis bounds. copy, union and
 * calculateEnlargement all build on the copy constructor.
 */
package edu.cmu.casos.gis.algorithms;

import com.vividsolutions.jts.geom.Envelope;

import edu.cmu.casos.gis.util.BoundingRegion;

public class MyEnvelope extends Envelope implements BoundingRegion<Envelope> {
	/**
	 * Set to -2 in every constructor, the copy constructor included, so copy() and union() results
	 * never carry over the source's id.
	 */
	public int clusterId;

	{
		clusterId = -2;
	}

	public MyEnvelope() {
		super();
	}

	public MyEnvelope(Envelope other) {
		super(other);
	}

	/**
	 * Creates an envelope spanning the corner points (x1, y1) and (x2, y2).
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	public MyEnvelope(double x1, double y1, double x2, double y2) {
		// JTS takes (x1, x2, y1, y2) and orders each pair itself, so the corners may be given in
		// any order.
		super(x1, x2, y1, y2);
	}

	/**
	 * Adds a new Envelope, adding to an empty envelope is treated as creating a new envelope.
	 * 
	 * @param newEnvelope
	 */
	public void expandToInclude(Envelope newEnvelope) {
		super.expandToInclude(newEnvelope);
	}

	/**
	 * Extra area needed to cover the new envelope, measured on a copy so this one is unchanged;
	 * e.g. 0..2 by 0..2 (area 4) taking in point (3,1) becomes 0..3 by 0..2 (area 6), giving 2.
	 */
	public double calculateEnlargement(Envelope newEnvelope) {
		MyEnvelope copy = new MyEnvelope(this);
		copy.expandToInclude(newEnvelope);
		return copy.getArea() - getArea();
	}

	public double getArea() {
		return getHeight() * getWidth();
	}

	/**
	 * datum[0] is x and datum[1] is y, wrapped as a zero-size envelope; the result is 0 when the
	 * point lies inside.
	 */
	public double getDistance(float[] datum) {
		return this.distance(new Envelope(datum[0], datum[0], datum[1], datum[1]));
	}

	/**
	 * Axis 0 is x and axis 1 is y; any other axis gives NaN.
	 */
	public double getMax(int axis) {
		if (axis == 0) {
			return getMaxX();
		} else if (axis == 1) {
			return getMaxY();
		} else {
			return Double.NaN;
		}
	}

	public double getMin(int axis) {
		if (axis == 0) {
			return getMinX();
		} else if (axis == 1) {
			return getMinY();
		} else {
			return Double.NaN;
		}
	}

	/**
	 * Only rect[0] and rect[1] are read, and they are tested as a single point.
	 */
	public boolean contains(double[] rect) {
		return contains(rect[0], rect[1]);
	}

	public MyEnvelope union(Envelope other) {
		MyEnvelope result = new MyEnvelope(this);
		result.expandToInclude(other);
		return result;
	}

	public boolean contains(Envelope other) {
		return super.contains(other);
	}

	public boolean intersects(Envelope other) {
		return super.intersects(other);
	}

	/**
	 * init overwrites the bounds in place and leaves clusterId unchanged.
	 */
	public void set(Envelope e) {
		// fast -- don't allocate
		init(e);
	}

	public MyEnvelope copy() {
		return new MyEnvelope(this);
	}

	public String toString() {
		return "(" + getMinX() + ", " + getMinY() + "), (" + getMaxX() + ", " + getMaxY() + ")";
	}

	/**
	 * Compares bounds only; clusterId is ignored.
	 */
	public boolean equals(Object o) {
		if (o instanceof MyEnvelope) {
			MyEnvelope e = (MyEnvelope) o;
			return this.getMinX() == e.getMinX() && this.getMaxX() == e.getMaxX()
					&& this.getMinY() == e.getMinY() && this.getMaxY() == e.getMaxY();
		} else {
			return false;
		}
	}
}
