/*
 * Both initialize overloads pass the array to IncrementalStatistics, and setText copies that
 * object's five results into the labels. setText is public, so a caller holding a ready
 * IncrementalStatistics can fill the panel without passing an array. clear blanks every label.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;

import info.clearthought.layout.TableLayout;

import javax.swing.JLabel;

/** Panel showing the count, min, max, average and standard deviation of a distribution.
 */
public class StatisticsPanel extends WindowUtils.VerticalBoxPanel {
    /**
     * The labels are filled in the same order as the form rows built in the constructor.
     */
    private JLabel sizeLabel = new JLabel();
    private JLabel minLabel = new JLabel();
    private JLabel maxLabel = new JLabel();
    private JLabel meanLabel = new JLabel();
    private JLabel stddevLabel = new JLabel();

    public StatisticsPanel() {
        WindowUtils.VerticalFormPanel form = new WindowUtils.VerticalFormPanel(5, 5,
                TableLayout.PREFERRED,
                TableLayout.PREFERRED);
        form.addRow("Count:", sizeLabel);
        form.addRow("Min:", minLabel);
        form.addRow("Max:", maxLabel);
        form.addRow("Average:", meanLabel);
        form.addRow("Std.dev:", stddevLabel);
        alignLeft(form);
    }

    public void clear() {
        sizeLabel.setText("");
        minLabel.setText("");
        maxLabel.setText("");
        meanLabel.setText("");
        stddevLabel.setText("");
    }

    /**
     * Updates the statistics panel with "Count", "Min", "Max", "Average", "Std.dev" info.
     * @param distribution the values to compute the statistics of
     */
    public void initialize(int[] distribution) {
        IncrementalStatistics stats = new IncrementalStatistics(distribution);
        setText(stats);
    }

    /**
     * Same as the int overload, for float distributions.
     */
    public void initialize(float[] distribution) {
        IncrementalStatistics stats = new IncrementalStatistics(distribution);
        setText(stats);
    }

    /**
     * The count is shown as a plain integer through String.valueOf, while min, max, average and
     * standard deviation go through CasosNumberFormat.
     */
    public void setText(IncrementalStatistics stats) {
        sizeLabel.setText(String.valueOf(stats.getCount()));
        minLabel.setText(CasosNumberFormat.format(stats.getMin()));
        maxLabel.setText(CasosNumberFormat.format(stats.getMax()));
        meanLabel.setText(CasosNumberFormat.format(stats.getAverage()));
        stddevLabel.setText(CasosNumberFormat.format(stats.getStandardDev()));
    }

}
