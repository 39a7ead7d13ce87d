package edu.cmu.casos.util;

/**
 * Rounding helpers under this package's name; the methods are those of {@link edu.cmu.casos.Utils.Rounding}.
 */
public class Rounding extends edu.cmu.casos.Utils.Rounding {
}
