package edu.cmu.casos.ora.gui.reports.panels.components;

/**
 * Object used in method addition for determining details on the amount of additional links.
 */
public class LinkAdditionType {

	public String linkAdditionType;
	public boolean isStochasticMethod;
	/**
	 * -1 marks that no probability was supplied; only the three-argument constructor replaces it.
	 */
	public double associatedProbability = -1;

	LinkAdditionType(String linkAdditionMethod, boolean isStochasticMethod) {
		this.linkAdditionType = linkAdditionMethod;
		this.isStochasticMethod = isStochasticMethod;
	}

	public LinkAdditionType(String linkAdditionMethod, boolean isStochasticMethod, Double associatedProbability) {
		this(linkAdditionMethod, isStochasticMethod);
		// Unboxing a null probability here throws NullPointerException.
		this.associatedProbability = associatedProbability;
	}

}
