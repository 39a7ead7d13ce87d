/*
 * A panel that shows summary statistics over the edge weights of a collection of graphs, laid out
 * in a grid of name labels and value labels. initialize clears one shared IncrementalStatistics
 * accumulator and feeds it every edge weight from every graph. It then writes formatted results
 * into the value labels, which an EnumMap keys by Statistic. An empty collection blanks the labels
 * instead.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.Graph;

import info.clearthought.layout.TableLayout;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A component that displays graph statistics (min, max, etc.)
 *
 */
class GraphStatisticsComponent extends JPanel {

    /**
     * The labels.
     */
    enum Statistic {
        /**
         * The order of these constants sets the row order in the panel, because the constructor
         * walks values() to build the rows.
         */
        COUNT("Count"),
        MIN("Minimum"),
        MAX("Maximum"),
        MEAN("Mean"),
        STDDEV("Std.Dev"),
        MEAN_PLUS_STDDEV("Mean + Std.Dev"),
        MEAN_MINUS_STDDEV("Mean - Std.Dev");

        String label;

        Statistic(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * The same accumulator is reused on every initialize call. computeStatistics clears it first,
     * so results from an earlier collection never carry over.
     */
    IncrementalStatistics statistics = new IncrementalStatistics();

    EnumMap<Statistic, JLabel> enumControlMap = new EnumMap<Statistic, JLabel>(Statistic.class);


    GraphStatisticsComponent() {
        // GUI Creation
        final double[][] dim = new double[][]{
                {TableLayout.PREFERRED, TableLayout.PREFERRED},
                {},
        };
        TableLayout layout = new TableLayout(dim);
        layout.setHGap(10);
        layout.setVGap(5);

        setLayout(layout);

        for (Statistic e : Statistic.values()) {
            enumControlMap.put(e, new JLabel());
        }

        // count is both the row index and the row part of the "column,row" constraint. For
        // example, COUNT's name label goes to "0,0" and its value to "1,0", and MIN's go to "0,1"
        // and "1,1".
        int count = 0;
        for (Statistic e : Statistic.values()) {
            final String S = String.valueOf(count);
            layout.insertRow(count, TableLayout.PREFERRED);
            add(new JLabel(e.toString() + ": "), "0," + S);
            add(enumControlMap.get(e), "1," + S);
            count++;
        }
    }


    public void clear() {
        for (Map.Entry<Statistic, JLabel> e : enumControlMap.entrySet()) {
            JLabel label = e.getValue();
            label.setText("");
        }
    }

    public void initialize(Collection<Graph> edgeTraits) {
        // With no graphs the labels are blanked and no statistics are computed or shown.
        if (edgeTraits.isEmpty()) {
            clear();
            return;
        }

        computeStatistics(edgeTraits);

        // The count is cast to int so it shows as a whole number, for example "3" rather than a
        // decimal.
        enumControlMap.get(Statistic.COUNT).setText(String.valueOf(((int) statistics.getCount())));
        enumControlMap.get(Statistic.MIN).setText(getNumberText(statistics.getMin()));
        enumControlMap.get(Statistic.MAX).setText(getNumberText(statistics.getMax()));

        enumControlMap.get(Statistic.MEAN).setText(getNumberText(statistics.getAverage()));
        enumControlMap.get(Statistic.STDDEV).setText(getNumberText(statistics.getStandardDev()));
        // These two rows are derived values. For example, a mean of 2.0 and a standard deviation
        // of 0.5 show 2.5 and 1.5.
        enumControlMap.get(Statistic.MEAN_PLUS_STDDEV).setText(getNumberText(statistics.getAverage() + statistics.getStandardDev()));
        enumControlMap.get(Statistic.MEAN_MINUS_STDDEV).setText(getNumberText(statistics.getAverage() - statistics.getStandardDev()));
    }

    /**
     * If formatting throws IllegalArgumentException, the stack trace is printed and the label
     * shows "n/a" instead of a number.
     */
    private String getNumberText(double d) {
        String s = "n/a";
        try {
            s = CasosNumberFormat.format(d);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return s;
    }

    private void computeStatistics(Collection<Graph> edgeTraits) {
        statistics.clear();
        for (Graph edgeTrait : edgeTraits) {
            // For each edge visited over the graph's edge traits, the callback adds the weight to
            // the shared accumulator and returns true.
            edgeTrait.forEachEdge(edgeTrait.getEdgeTraits(), new Graph.IForEachEdge() {

                public boolean edge(int rowId, int columnId, float weight) {
                    statistics.add(weight);
                    return true;
                }
            });
        }
    }

}
