package edu.cmu.casos.OraUI.importdatawizard.matchQuery;

import java.util.ArrayList;

/**
 * This represents a list of logical predicates for a match query.
 *
 * @param <T> The type of objects to compare.
 */
public class PredicateList<T> extends ArrayList<Predicate<T>> {

    /**
     * Predicates are combined by the operator, And by default; isSymmetric holds only when every
     * member predicate is symmetric, and is true for an empty list.
     */
    public enum Operator { And, Or };
    
    private Operator operator = Operator.And;
    private boolean symmetric;

    public boolean isSymmetric () {
        for (Predicate<T> predicate: this) {
            if (! predicate.isSymmetric())
                return false;
        }
        return true;
    }

    /**
     * Evaluates a pair of objects against the predicates, combined by the operator.
     * @param a First object.
     * @param b Second object.
     * @return True if the combined predicates hold; true for an empty list.
     */
    public boolean evaluate (T a, T b) {
        // An empty list matches every pair, so with no predicates each pair of distinct rows is
        // linked.
        if (isEmpty())
            return true;  // short-circuit.
        for (Predicate<T> predicate: this) {
            boolean value = predicate.evaluate(a, b);
            if (getOperator() == Operator.Or) {
                if (value)
                    return true;
            }
            else {
                if (! value) {
                    return false;
                }
            }
        }
        // Reached only when no predicate decided early: under And all held, so true; under Or none
        // held, so false.
        return (getOperator() == Operator.And);
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

}
