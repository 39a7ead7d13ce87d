package edu.cmu.casos.util;

/**
 * Debugging output under this package's name; the methods are those of {@link edu.cmu.casos.Utils.trace}.
 */
public class trace extends edu.cmu.casos.Utils.trace {
}
