/*
 * Holds an edge-creation method and a quantity, plus a flag that marks the quantity as a
 * percentage. The empty constructor leaves these as null, 0 and false.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

public class ImmediateImpactCreateEdges {
    public AddNodeEdgeMethod method;
    public int quantity;
    public boolean isQuantityPercent;

    public ImmediateImpactCreateEdges(){}
    public ImmediateImpactCreateEdges(AddNodeEdgeMethod method, int quantity, boolean isQuantityPercent){
        this.method = method;
        this.quantity = quantity;
        this.isQuantityPercent = isQuantityPercent;
    }
}
