/*
 * Lists the k-means initialization choices; toString gives each one's display title, such as
 * "KMeans++", and getTagName gives its identifier, such as "plusPlus".
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

/**
 * An enum for k-means initialize type.
 */
public enum KMeansInitializeType implements ISubgroupParameter {
	KMEANS_PLUS_PLUS("KMeans++", "plusPlus"),
	RANDOM_DATA("Random data", "randomData"),
	RANDOM_CLUSTER("Random cluster", "randomCluster");

	String title;
	String tagName;

	KMeansInitializeType(String title, String tagName) {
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
