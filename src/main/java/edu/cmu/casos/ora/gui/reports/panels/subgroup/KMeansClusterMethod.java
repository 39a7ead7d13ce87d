/*
 * Lists the k-means distance choices; toString gives each one's display title, such as "Euclidean
 * distance", and getTagName gives its identifier, such as "euclidean".
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

/**
 * An enum for k-means cluster methods.
 */
public enum KMeansClusterMethod implements ISubgroupParameter {
	EUCLIDEAN("Euclidean distance", "euclidean"),
	KL_DIVERGENCE("KL-Divergence", "KLDivergence"),
	ANGLE_NORM("Angle norm", "angleNorm");

	String title;
	String tagName;

	KMeansClusterMethod(String title, String tagName) {
		this.title = title;
		this.tagName = tagName;
	}

	public String toString() {
		return this.title;
	}

	public String getTagName() {
		return this.tagName;
	}
}
