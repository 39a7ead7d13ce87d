/*
 * An empty class with no members, state or behaviour.
 */
package edu.cmu.casos.metamatrix;

public class Utility {
}
