package edu.cmu.casos.ora.gui.reports.panels.subgroup;

/**
 * This enum indicates how k-means algorithm will use network data:
 * none,
 * the Pearson distance network (indirect), or
 * the same data used as features (direct).
 */
public enum KMeansNetworkDataUsage implements ISubgroupParameter {
	/**
	 * NONE leaves network data out of k-means; the other two use the network either through row
	 * correlation or as features directly.
	 */
	NONE("None", "none"),
	INDIRECT_PEARSON_DISTANCE("Pearson correlation of the network rows", "indirectPearsonDistance"),
	DIRECT_FEATURE_SET("Directly use the network links", "directFeatureSet");

	String title;
	String tagName;

	KMeansNetworkDataUsage(String title, String tagName) {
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
