/*
 * Names the ways two link values for the same edge can be merged into one, and computes that
 * merged value. The only caller shown is UnionMetaMatrix, which applies the rule to the stored
 * value and the incoming value each time a union meets an edge that already exists.
 */
package edu.cmu.casos.algorithms.metamatrix.union;

public enum EdgeValueRule implements IUnionValueRule {
    SUM("Sum values"),
    AVERAGE("Average values"),
    MAXIMUM("Maximum value"),
    MINIMUM("Minimum value"),
    BINARY("Binary value");

    final String title;

    private EdgeValueRule( String title)
    {
       this.title = title;
    }

    public String toString()
    {
       return title;
    }

    /**
     * Unlike the other value rules, the id is the constant's name, such as "SUM", not a separate
     * short id.
     */
    public String getId(){ return name(); };

    public static float apply(EdgeValueRule edgeRule, float value1, float value2)
    {
        switch(edgeRule)
        {
           case AVERAGE: return (value1+value2)/2;
           case MAXIMUM:
               return Math.max(value1, value2);

           case MINIMUM: return Math.min(value1,value2);

           case SUM: return value1+value2;
           // BINARY gives 0 only when both values are exactly zero. Any other pair, negatives
           // included, gives 1.
           case BINARY: return ((value1 == 0.0f && value2 == 0.0f) ? 0.0f : 1.0f);
           default: return 0.0f;
        }
    }
}
