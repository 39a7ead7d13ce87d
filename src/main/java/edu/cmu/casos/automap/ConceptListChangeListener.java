/*
 * Declares one void, no-argument callback, conceptListChanged, for implementers.
 */
package edu.cmu.casos.automap;

public interface ConceptListChangeListener {
	public void conceptListChanged();
}
