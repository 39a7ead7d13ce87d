/*
 * Supplies the graph-level version of the abstract measure selector: it hands the measures model
 * to the base class, sets the instruction text, and creates each new item selector bound to
 * itself.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.ora.configuration.OraMeasuresModel;

/**
 * Graph level measure series selector
 */
public class GraphLevelMeasureSelector extends AbstractMeasureSelector<GraphLevelMeasureItemSelector> {
    public GraphLevelMeasureSelector(OraMeasuresModel model) {
        super(model);
        setInstructions("<html>Use the Add and Clear buttons below to display measures.");
    }

    @Override
    protected GraphLevelMeasureItemSelector createNewMeasureSelector() {
        return new GraphLevelMeasureItemSelector(this);
    }
}
