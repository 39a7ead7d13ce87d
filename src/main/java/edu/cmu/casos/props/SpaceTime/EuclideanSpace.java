/*
 * Computes the straight-line distance between two vectors of equal dimension; a mismatch throws
 * DimException.
 */
package edu.cmu.casos.props.SpaceTime;

/**
 * Euclidean distance for real values vectors.
 */
public class EuclideanSpace implements MetricSpace<VectorPoint> {

    public double distance(VectorPoint a, VectorPoint b) {
        if (a.getDim() != b.getDim())
            throw new DimException("Point dims must be equal");

        double sum = 0;
        double[] a_vec = a.getVector();
        double[] b_vec = b.getVector();
        for (int i=0; i < a.dim; i++ ) {
            // Example: (0,0) and (3,4) give 9 + 16 = 25, and its square root is 5.
            sum += Math.pow(a_vec[i] - b_vec[i],2);
        }
        return Math.sqrt(sum);
    }
}
