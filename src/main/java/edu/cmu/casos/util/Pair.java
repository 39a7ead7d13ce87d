package edu.cmu.casos.util;

import java.util.Objects;

/**
 * Two values held together; equal when both values are equal, so a pair can serve as a map key.
 */
public class Pair<First, Second> {

    private final First first;
    private final Second second;

    public Pair(First first, Second second) {
        this.first = first;
        this.second = second;
    }

    public First getFirst() {
        return first;
    }

    public Second getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        // The type arguments are not checked, so any Pair with equal components is equal. A null
        // argument fails instanceof and gives false.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        // Matches equals and allows null components. A pair whose components change while it is a
        // map key cannot be found again.
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
