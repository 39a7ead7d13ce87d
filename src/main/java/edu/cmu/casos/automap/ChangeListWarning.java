/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package edu.cmu.casos.automap;

public class ChangeListWarning {
}
