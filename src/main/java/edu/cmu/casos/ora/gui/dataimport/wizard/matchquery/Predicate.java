/*
 * A test on an ordered pair; isSymmetric tells callers whether the order can be ignored.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.matchquery;

public abstract class Predicate<T>
{
	public abstract boolean isSymmetric();

	public abstract boolean evaluate(T x, T y);
}
