package edu.cmu.casos.metamatrix.interfaces;

/**
 * A measure value stored under its identity.
 */
public interface IMeasure extends Comparable<IMeasure> {
	public IMeasureIdentity getIdentity();
	public Float getValue();
}
