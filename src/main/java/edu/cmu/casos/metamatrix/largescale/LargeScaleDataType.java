/*
 * Enumerates value formats a column may hold, separating zero-based and one-based int and long
 * indices from general numbers and free strings. The two static methods return new arrays each
 * time, listing the formats allowed for node names and for edge weights.
 */
package edu.cmu.casos.metamatrix.largescale;

public enum LargeScaleDataType {
    INTEGER_ZERO_BASED,  // 23456 or 0, 1000
    INTEGER_ONE_BASED,  // 23456 or 1, 1000
    LONG_ZERO_BASED,  // 1427190860 or 0, 1967
    LONG_ONE_BASED,  // 1427190860 or 1, 1967
    NUMBER,  // Real numbers, could be integers or floats  3.1415926535897932384
    STRING,;  // anything

    public static LargeScaleDataType[] getNodeNameTypes() {

        return new LargeScaleDataType[]{
                INTEGER_ZERO_BASED,
                INTEGER_ONE_BASED,
                LONG_ZERO_BASED,
                LONG_ONE_BASED,
                STRING
        };
    }

    public static LargeScaleDataType[] getEdgeWeightTypes() {
        return new LargeScaleDataType[]{
                NUMBER,
                INTEGER_ZERO_BASED,
                LONG_ZERO_BASED,};
    }

}
