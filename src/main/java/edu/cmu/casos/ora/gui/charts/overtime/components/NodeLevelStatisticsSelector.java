/*
 * Row of four check boxes mapped to the MIN, MEAN, MAX and STDDEV statistics, used to choose which
 * overall statistics go with the per-node values. The selection is read and written as a
 * collection of Statistic values. One action listener can be shared across all four boxes, so it
 * hears a click on any of them.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeMeasure;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class NodeLevelStatisticsSelector extends JPanel {
    private JCheckBox minButton = new JCheckBox("Minimum", false);
    private JCheckBox meanButton = new JCheckBox("Mean", false);
    private JCheckBox maxButton = new JCheckBox("Maximum", false);
    private JCheckBox stddevButton = new JCheckBox("Stddev", false);


    public NodeLevelStatisticsSelector() {
        layoutControls();
    }

    /**
     * Adds the same listener to all four boxes; removeActionListener needs that same instance to
     * undo it.
     */
    public void addActionListener(ActionListener l) {
        minButton.addActionListener(l);
        meanButton.addActionListener(l);
        maxButton.addActionListener(l);
        stddevButton.addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
        minButton.removeActionListener(l);
        meanButton.removeActionListener(l);
        maxButton.removeActionListener(l);
        stddevButton.removeActionListener(l);
    }

    private void layoutControls() {
        // Four equal quarter-width columns and one row of preferred height. The boxes show as
        // Minimum, Maximum, Mean, Stddev from left to right, which is not the order
        // getSelectedStatistics reports.
        double[][] tableSize = {{.25, .25, .25, .25}, {TableLayout.PREFERRED}};
        TableLayout tableLayout = new TableLayout(tableSize);
        tableLayout.setHGap(3);
        setLayout(tableLayout);

        add(minButton, "0,0");
        add(maxButton, "1,0");
        add(meanButton, "2,0");
        add(stddevButton, "3,0");

    }


    /**
     * The result order is always MIN, MEAN, MAX, STDDEV, whatever the order of the clicks. For
     * example, Maximum and Minimum checked gives [MIN, MAX], and nothing checked gives an empty
     * list.
     */
    public Collection<IOverTimeMeasure.Statistic> getSelectedStatistics() {
        List<IOverTimeMeasure.Statistic> result = new ArrayList<IOverTimeMeasure.Statistic>();
        if (minButton.isSelected()) {
            result.add(IOverTimeMeasure.Statistic.MIN);
        }
        if (meanButton.isSelected()) {
            result.add(IOverTimeMeasure.Statistic.MEAN);
        }

        if (maxButton.isSelected()) {
            result.add(IOverTimeMeasure.Statistic.MAX);
        }

        if (stddevButton.isSelected()) {
            result.add(IOverTimeMeasure.Statistic.STDDEV);
        }

        return result;
    }

    /**
     * Sets all four boxes, so any statistic missing from the collection is cleared, and an empty
     * collection unchecks them all. setSelected does not fire ActionEvents, so the action
     * listeners hear nothing.
     */
    public void setSelectedStatistics(Collection<IOverTimeMeasure.Statistic> selectedStatistics) {
        minButton.setSelected(selectedStatistics.contains(IOverTimeMeasure.Statistic.MIN));
        meanButton.setSelected(selectedStatistics.contains(IOverTimeMeasure.Statistic.MEAN));
        maxButton.setSelected(selectedStatistics.contains(IOverTimeMeasure.Statistic.MAX));
        stddevButton.setSelected(selectedStatistics.contains(IOverTimeMeasure.Statistic.STDDEV));

    }

}
