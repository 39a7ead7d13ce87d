/*
 * Common type for the union value rules, so callers can read a rule's id without knowing which
 * enum it is.
 */
package edu.cmu.casos.algorithms.metamatrix.union;

public interface IUnionValueRule
{
   public abstract String getId();
}
