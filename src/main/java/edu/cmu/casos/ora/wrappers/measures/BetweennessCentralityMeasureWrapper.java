/*
 * Concrete wrapper whose measure id is betweennessCentrality; doService is inherited from the
 * base.
 */
package edu.cmu.casos.ora.wrappers.measures;

public class BetweennessCentralityMeasureWrapper extends AbstractORAMeasureWrapper {

    public String getMeasureId() {
        return "betweennessCentrality";
    }
}
