/*
 * One measure chosen for over-time charting: whether it is network-level, its measure item, the
 * statistics to show and the nodes involved.
 */
package edu.cmu.casos.ora.gui.charts.overtime.model;

import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItem;

import java.util.List;

public interface IOverTimeMeasure {
    boolean isNetworkLevel();

    MeasureItem getMeasureItem();

    enum Statistic {
        MEAN("Average"), MAX("Maximum"), MIN("Minimum"), STDDEV("Std.Dev");
        
        String label;

        Statistic(String label) {
            this.label = label;
        }

        /**
         * Returns the display label, so STDDEV prints as Std.Dev.
         */
        public String toString() {
            return this.label;
        }
    }

    List<Statistic> getStatistics();
    
    List<Measures.ComputeMeasuresResult.Node> getNodes();
}
