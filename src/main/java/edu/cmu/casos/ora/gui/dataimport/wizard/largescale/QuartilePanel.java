/*
 * Shows the lower quartile, median and upper quartile of a distribution in three labeled rows.
 * Both initialize overloads widen the values to double and hand them to commons-math
 * DescriptiveStatistics. setText then formats its 25th, 50th and 75th percentiles into the labels,
 * and clear blanks all three.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.JLabel;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class QuartilePanel extends WindowUtils.VerticalBoxPanel {
    private JLabel lowerQuartile = new JLabel();
    private JLabel median = new JLabel();
    private JLabel upperQuartile = new JLabel();

    public QuartilePanel() {
        WindowUtils.VerticalFormPanel form = new WindowUtils.VerticalFormPanel(5, 5,
                TableLayout.PREFERRED,
                TableLayout.PREFERRED);
        form.addRow("Lower:", lowerQuartile);
        form.addRow("Median:", median);
        form.addRow("Upper:", upperQuartile);
        alignLeft(form);
    }

    public void clear() {
        lowerQuartile.setText("");
        median.setText("");
        upperQuartile.setText("");
    }

    public void initialize(int[] values) {
        // DescriptiveStatistics takes a double array, so the ints are copied into one element by
        // element.
        double[] d = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            d[i] = (double) values[i];
        }
        DescriptiveStatistics stats = new DescriptiveStatistics(d);
        setText(stats);
    }

    public void initialize(float[] values) {
        // Same widening as the int overload, for float input.
        double[] d = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            d[i] = (double) values[i];
        }
        DescriptiveStatistics stats = new DescriptiveStatistics(d);
        setText(stats);
    }

    private void setText(DescriptiveStatistics stats) {
        // Each label is filled from its own percentile query on the same statistics object, e.g.
        // values 1, 2, 3, 4 give a median of 2.5 before formatting.
        lowerQuartile.setText(CasosNumberFormat.format(stats.getPercentile(25)));
        median.setText(CasosNumberFormat.format(stats.getPercentile(50)));
        upperQuartile.setText(CasosNumberFormat.format(stats.getPercentile(75)));
    }
}
