/*
 * Lists the one-, two- and three-dimensional choices, each pairing the title that toString returns
 * with the integer count from getDimension.
 */
package edu.cmu.casos.scm;

public enum SCMDimension {
    ONE("1-Dimensional", 1), TWO("2-Dimensional", 2), THREE("3-Dimensional", 3);

    private final int dimension;
    private final String title;

    SCMDimension(String title, int dimension) {
        this.title = title;
        this.dimension = dimension;
    }
    
    public int getDimension() {
        return dimension;
    }
    public String toString() {
        return title;
    }
}
