/*
 * Three constants, TOTAL, IN and OUT, for choosing a degree kind.
 */
package edu.cmu.casos.measures.largescale;

public enum DegreeType {
    TOTAL, IN, OUT;
}
