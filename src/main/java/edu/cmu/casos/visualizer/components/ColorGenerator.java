/*
 * Abstract mapping from a number within a settable min/max range to a Color; subclasses implement
 * generateColor by reading minValue and maxValue. generateColors reuses that mapping to produce a
 * fixed number of colors.
 */
package edu.cmu.casos.visualizer.components;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public abstract class ColorGenerator {
    protected double minValue;
    protected double maxValue;

    public void setRange(double min, double max) {
        this.minValue = min;
        this.maxValue = max;
    }

    public abstract Color generateColor(double value);

    public double getMaxValue() {
        return maxValue;
    }

    public double getMinValue() {
        return minValue;
    }
    
    /**
     * Temporarily sets the range to 1..size, asks for colors at 1 through size, then restores the
     * previous range. For example, size 3 yields the colors for 1, 2 and 3 over the range 1..3,
     * and size 0 yields an empty list.
     */
    public List<Color> generateColors(int size) {
        // save stuff
        double oMin = minValue;
        double oMax = maxValue;
        
        List<Color> result = new ArrayList<Color>();
        
        minValue = 1;
        maxValue = size;
        for(int x = 1; x <= size; x++) {
            result.add(generateColor(x));
        }
        
        minValue = oMin;
        maxValue = oMax;
        
        return result;
    }
}
