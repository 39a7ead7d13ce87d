/*
 * Unchecked exception for vectors of unequal length, and a subtype of IllegalArgumentException, so
 * catching either one handles it.
 */
package edu.cmu.casos.props.SpaceTime;

/**
 * VectorPoint dimensions mismatch
 */
public class DimException extends IllegalArgumentException {
    public DimException() {
        super();
    }

    public DimException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public DimException(String s) {
        super(s);
    }

    public DimException(Throwable throwable) {
        super(throwable);
    }
}
