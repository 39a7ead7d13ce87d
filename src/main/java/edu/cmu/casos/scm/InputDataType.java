/*
 * Names the four kinds of input a frequency network can be built from. Each kind carries a display
 * title, a longer description, and a flag saying whether it is read from an existing network
 * rather than from a nodeset.
 */
package edu.cmu.casos.scm;

public enum InputDataType {
	FREQUENCY_GRAPH("Frequency network", true, "A network whose links are frequency values. Link (i,j) is the frequency of nodes i and j. The network can be unimodal or bimodal, and binary or weighted."),
	FEATURE_MATRIX("Attribute value network", true, "A network whose columns nodes are interpreted as attributes for the row nodes, and whose links are therefore attribute values. Link (i,j) is the value that node i has for attribute j. The resulting frequency network is unimodal and weighted."),
	/**
	 * Both nodeset kinds are built from node attributes rather than from an existing graph. That
	 * is why they pass false here, which isNodesetBased reports as true.
	 */
	FEATURE_NODESET("Attribute value nodeset", false, "A nodeset from which attributes are chosen and a frequency network constructed where link (i,j) is the similarity of attribute values for nodes i and j. The resulting frequency network is unimodal and weighted."),
	FEATURE_NODESET_JOINT("Joint attribute frequency", false, "A nodeset from which are chosen two sets of attributes, row and column, and a frequency network constructed where link (i,j) is the joint frequency of node values for row attribute i and column attribute j. The resulting frequency network is bimodal and weighted.");
	
	private final String title;
	private final String description;
	private final boolean networkBased;
	
	private InputDataType(String title, boolean networkBased, String description) {
		this.title = title;
		this.networkBased = networkBased;
		this.description = description;
	}
	
	/**
	 * Shorter form that gives a constant declared without a description an empty one.
	 */
	private InputDataType(String title, boolean networkBased) {
		this(title, networkBased, "");
	}
	
	public boolean isNetworkBased () {
		return networkBased;
	}
	
	public boolean isNodesetBased () {
		return !isNetworkBased();
	}
	
	public String getDescription () {
		return description;
	}
	
	/**
	 * Returns the title, so the constant reads as that title wherever it is turned into text.
	 */
	@Override
	public String toString() {
		return title;
	}
}
