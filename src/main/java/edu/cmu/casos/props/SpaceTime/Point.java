/*
 * Base point where equality means the same object, and the hash comes from Object.
 */
package edu.cmu.casos.props.SpaceTime;

public class Point {

    public boolean equals(Point b) {
        return this == b;
    }

    public int hashCode() {
        return super.hashCode();
    }

}
