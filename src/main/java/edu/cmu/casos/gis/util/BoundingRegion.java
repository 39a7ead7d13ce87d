package edu.cmu.casos.gis.util;

/**
 * Represents a generic shape in a `k`-dimensional space where k is the length
 * of the arrays passed as arguments.
 * 
 * @param <K>
 *            The region type (shape or area, etc.).
 */
public interface BoundingRegion<K> {

	/**
	 * Sets this bounding region to have the same min/max as the given bounding
	 * region.
	 * 
	 * @param region
	 */
	public void set(K region);

	/**
	 * Returns an instance that is a copy of this bounding area
	 */
	public K copy();
	
	/**
	 * @return the area of this bounding area
	 */
	public double getArea();

	/**
	 * @return the bounding region formed by combining this region with the
	 *         given one.
	 */
	public K union(K other);
	
	/**
	 * @param i The index of the minimum dimension of interest.
	 * @return the minimum along the given `i`th dimension.
	 */
	public double getMin(int i);

	/**
	 * @param i The index of the maximum dimension of interest.
	 * @return the maximum along the given `i`th dimension.
	 */
	public double getMax(int i);
	
	/**
	 * Returns whether this region contains the given <tt>shape</tt>.
	 * 
	 * @param shape
	 */
	public boolean contains(K shape);

	/**
	 * Returns whether this region contains the point at the given
	 * <tt>location</tt>.
	 * 
	 * @param location
	 */
	public boolean contains(double[] location);

	/**
	 * Returns whether this region intersects the given <tt>shape</tt>.
	 * 
	 * @param shape
	 */
	public boolean intersects(K shape);

	/**
	 * Returns the distance to the given <tt>location</tt>. If the location is
	 * inside the region, the distance will be <code>0</code>.
	 * 
	 * @param location
	 */
	public double getDistance(float[] location);

	/**
	 * For algorithms that add pointers to the this bounding area, we need to
	 * ensure that the stored data is copied and pointers are not simply used.
	 * 
	 * @param newRegion
	 *            the new region to include in this bounding region.
	 */
	public void expandToInclude(K newRegion);
	
	/**
	 * Takes the given <tt>newRegion</tt> and computes the enlargement cost to
	 * this area.
	 * 
	 * @param newRegion
	 *            the new region whose enlargement cost is to be considered.
	 * 
	 * @return the minimum enlargement cost -- should be zero if this bounding
	 *         region contains newRegion and positive otherwise.
	 */
	public double calculateEnlargement(K newRegion);

}
