/*
 * Point backed by a double array of fixed dimension. The dim field is set once in a constructor,
 * and setVector accepts only arrays of that length. equals and hashCode both work component by
 * component.
 */
package edu.cmu.casos.props.SpaceTime;

public class VectorPoint extends Point {
    protected int dim;
    protected double[] vector;

    public int getDim() {
            return dim;
        }

    /**
     * Points of different dimension raise DimException instead of returning false.
     */
    public boolean equals(VectorPoint b) {
        if (this.getDim() != b.getDim()) {
            throw new DimException("Point dimensions must be equal.");
        }
        double[] b_vec = b.getVector();

        for(int i=0; i<this.getDim(); i++) {
            if(this.vector[i] != b_vec[i]) return false;
        }
        return true;
    }

    public int hashCode() {
            int result = 1;

            // Combines the components in order with multiplier 31, so points holding the same
            // values in a different order usually hash differently.
            for(double e : vector) {
                result = 31 * result + new Double(e).hashCode();
            }
            return result;
        }

    public double[] getVector() {
            return vector;
        }

    public void setVector(double[] vector) {
        if (vector.length != this.dim) {
            throw new DimException(
                    "Point dim (" + this.dim + ") and vector dim (" + vector.length +
                            ") must be equal!");
        }
        else {
            // Stores the caller's array itself, so later writes to that array change this point.
            this.vector = vector;
        }
    }

    public VectorPoint(int dim) {
        this.dim = dim;
        this.vector = new double[dim];
    }

    public VectorPoint(double[] vector) {
        this.dim = vector.length;
        this.vector = vector;
    }
}
