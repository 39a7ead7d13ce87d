/*
 * Wraps a MeasureItem together with the scope it applies to: network level when built from the
 * item alone, otherwise node level with lists of nodes and statistics. The varargs constructor
 * sorts its arguments by type into those two lists and ignores any other objects; the list
 * constructors copy the given entries. The getters return the internal lists themselves, so a
 * caller that changes them changes this object.
 */
package edu.cmu.casos.ora.gui.charts.overtime;

import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItem;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeMeasure;

import java.util.ArrayList;
import java.util.List;

public class OverTimeMeasure implements IOverTimeMeasure {
    private final boolean networkLevel;
    private final MeasureItem listItem;
    private final List<Measures.ComputeMeasuresResult.Node> nodeList = new ArrayList<Measures.ComputeMeasuresResult.Node>();
    private final List<IOverTimeMeasure.Statistic> statisticList = new ArrayList<IOverTimeMeasure.Statistic>();

    public OverTimeMeasure(MeasureItem listItem) {
        this.networkLevel = true;
        this.listItem = listItem;
    }

    /**
     * A call with only the item resolves to the single-argument constructor, so this one runs only
     * with extra arguments or an explicit array, and an empty array still makes the measure node
     * level.
     */
    public OverTimeMeasure(MeasureItem listItem, Object... args) {
        this.networkLevel = false; // since we have args, can't be network level
        this.listItem = listItem;
        for (Object arg : args) {
            if (arg instanceof Measures.ComputeMeasuresResult.Node)
                nodeList.add((Measures.ComputeMeasuresResult.Node) arg);
            else if (arg instanceof IOverTimeMeasure.Statistic)
                statisticList.add((IOverTimeMeasure.Statistic) arg);
        }
    }

    public OverTimeMeasure(MeasureItem listItem, List<Measures.ComputeMeasuresResult.Node> nodeList) {
        this.networkLevel = false;
        this.listItem = listItem;
        this.nodeList.addAll(nodeList);
    }

    public OverTimeMeasure(MeasureItem listItem, List<IOverTimeMeasure.Statistic> statList, List<Measures.ComputeMeasuresResult.Node> nodeList) {
        this.networkLevel = false;
        this.listItem = listItem;
        this.statisticList.addAll(statList);
        this.nodeList.addAll(nodeList);
    }

    public boolean isNetworkLevel() {
        return this.networkLevel;
    }

    public MeasureItem getMeasureItem() {
        return listItem;
    }

    public List<Measures.ComputeMeasuresResult.Node> getNodes() {
        return nodeList;
    }

    public List<IOverTimeMeasure.Statistic> getStatistics() {
        return statisticList;
    }
}
