/*
 * Measure selector that creates node-level item selectors and keeps the node class whose nodes
 * those selectors can offer, next to the fixed list of summary statistics. initialize must run
 * before getNodeValues, because the node class is only set there.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeMeasure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NodeLevelMeasureSelector extends AbstractMeasureSelector<NodeLevelMeasureItemSelector> {

    private Measures.ComputeMeasuresResult.NodeClass nodes;

    public NodeLevelMeasureSelector(OraMeasuresModel oraMeasuresModel) {
        super(oraMeasuresModel);
        setInstructions("<html>Use the Add and Clear buttons below to display measures.");
    }

    @Override
    protected NodeLevelMeasureItemSelector createNewMeasureSelector() {
        return new NodeLevelMeasureItemSelector(this);
    }

    /**
     * The base class takes the measure list first; getNodeValues throws a NullPointerException
     * until this has stored a node class.
     */
    public void initialize(Collection<MeasureItem> measureList, Measures.ComputeMeasuresResult.NodeClass nodes) {
        super.initializeMeasures(measureList);
        this.nodes = nodes;
    }

    /**
     * Copies the node list into a new ArrayList, so callers can change the result without altering
     * the node class's own list.
     */
    public List<Object> getNodeValues() {
        return new ArrayList<Object>(nodes.getNodeList());
    }

    /**
     * Returns every Statistic constant in declaration order, in a fresh list the caller may
     * change.
     */
    public List<Object> getStatisticsValues() {
        List<Object> result = new ArrayList<Object>();

        IOverTimeMeasure.Statistic[] statArray = IOverTimeMeasure.Statistic.values();

        for (IOverTimeMeasure.Statistic stat : statArray) {
            result.add(stat);
        }

        return result;

    }

}
