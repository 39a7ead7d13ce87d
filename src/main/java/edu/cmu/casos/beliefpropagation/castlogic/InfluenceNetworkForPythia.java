/*
 * Declares an empty public class with no fields or methods.
 */
package edu.cmu.casos.beliefpropagation.castlogic;

public class InfluenceNetworkForPythia {}
