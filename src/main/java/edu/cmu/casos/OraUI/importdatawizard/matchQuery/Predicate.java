package edu.cmu.casos.OraUI.importdatawizard.matchQuery;

/**
 * This class represents a logical predicate that can be evaluated.
 * Can evaluate over a pair of objects.
 *
 * @param <T> The type of the objects to evaluate.
 */

public abstract class Predicate <T> {

    /**
     * Returns true if the predicate is symmetric (i.e., f(a,b) == f(b,a)).
     * @return True if symmetric.
     */
    public abstract boolean isSymmetric();

    /**
     * Evaluates for arguments a and b.
     *
     * @param a First value.
     * @param b Second value.
     * @return  True/false.
     */
    public abstract boolean evaluate(T a, T b);
}
