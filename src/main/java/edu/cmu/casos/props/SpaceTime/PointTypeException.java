/*
 * IllegalArgumentException subtype with the four usual message and cause constructors, each
 * passing its arguments straight to the superclass.
 */
package edu.cmu.casos.props.SpaceTime;

public class PointTypeException extends IllegalArgumentException {

    public PointTypeException() {
        super();
    }

    public PointTypeException(String s) {
        super(s);
    }

    public PointTypeException(Throwable throwable) {
        super(throwable);
    }

    public PointTypeException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
