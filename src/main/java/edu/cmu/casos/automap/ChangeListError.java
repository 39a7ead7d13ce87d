/*
 * Declares an empty public class with no fields or methods.
 */
package edu.cmu.casos.automap;

public class ChangeListError {
}
