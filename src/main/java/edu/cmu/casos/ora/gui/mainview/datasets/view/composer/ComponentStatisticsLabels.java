/*
 * Holds five labels that show a network's counts of isolates, dyads and triads, its number of
 * larger components, and a size summary for those components. Either configure overload places the
 * labels in a panel, initialize fills them from a ComponentStatistics, and clear blanks them.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.ComponentStatistics;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ComponentStatisticsLabels {
    /**
     * Every label reads "0.0" until initialize or clear runs.
     */
    private final JLabel isolateCountLabel = new JLabel("0.0");
    private final JLabel dyadCountLabel = new JLabel("0.0");
    private final JLabel triadCountLabel = new JLabel("0.0");

    private final JLabel componentCountLabel = new JLabel("0.0");
    private final JLabel componentSizeStatsLabel = new JLabel("0.0");

    /**
     * Configures the appearance of the component statistics labels in a
     * composer panel.
     * @param composerPanel The text of this composer panel may be modified.
     * @param rightLabelPanel The panel that will hold the right-aligned labels.
     */
    public void configure(AbstractComposerPanel composerPanel, JPanel rightLabelPanel) {
        // The rows are added in a fixed order under a heading, with each caption paired with its
        // value label in rightLabelPanel.
        composerPanel.addDividingLine("Component statistics:");
        composerPanel.addVerticalStrut(3);
        composerPanel.addLabeledComponent(rightLabelPanel, "Isolates: ", isolateCountLabel);
        composerPanel.addLabeledComponent(rightLabelPanel, "Dyads: ", dyadCountLabel);
        composerPanel.addLabeledComponent(rightLabelPanel, "Triads: ", triadCountLabel);
        composerPanel.addLabeledComponent(rightLabelPanel, "Larger: ", componentCountLabel);
        composerPanel.addLabeledComponent(rightLabelPanel, "Larger sizes: ", componentSizeStatsLabel);
    }

    public void configure(WindowUtils.VerticalBoxPanel composerPanel) {
        // Adds the same labels in the same order as the other overload, but to a vertical box
        // panel with left-aligned captions.
        composerPanel.alignLeft("Component size statistics:");
        composerPanel.strut(3);
        composerPanel.alignLeft("Isolates: ", isolateCountLabel);
        composerPanel.alignLeft("Dyads: ", dyadCountLabel);
        composerPanel.alignLeft("Triads: ", triadCountLabel);
        composerPanel.alignLeft("Larger: ", componentCountLabel);
        composerPanel.alignLeft("Larger sizes: ", componentSizeStatsLabel);
    }

    /**
     * Initialize labels to values in the componentStats.
     */
    public void initialize(ComponentStatistics componentStats) {
        isolateCountLabel.setText("" + componentStats.getIsolateCount());
        dyadCountLabel.setText("" + componentStats.getDyadCount());
        triadCountLabel.setText("" + componentStats.getTriadCount());

        // The "Larger" label shows how many large components there are, and the next label
        // summarizes their sizes; both come from the same large-component statistics.
        componentCountLabel.setText("" + componentStats.getLargeComponentStats().getCount());
        componentSizeStatsLabel.setText(getStatisticsText(componentStats.getLargeComponentStats()));
    }

    /**
     * Clears the labels.
     */
    public void clear() {
        // Sets empty text rather than the initial "0.0", so a cleared panel shows no values at
        // all.
        isolateCountLabel.setText("");
        dyadCountLabel.setText("");
        triadCountLabel.setText("");

        componentCountLabel.setText("");
        componentSizeStatsLabel.setText("");
    }

    /**
     * Returns a printable String that describes the statistics.
     */
    private String getStatisticsText(IncrementalStatistics stats) {
        // Parts are appended one by one, so if a getter throws, the text built so far is still
        // returned. A failing getAverage leaves only the Min and Max parts, and a failing getMin
        // leaves the empty string.
        String statisticsString = "";
        try {
            double min = stats.getMin();
            statisticsString += "Min: " + CasosNumberFormat.format(min);
            double max = stats.getMax();
            statisticsString += ", Max: " + CasosNumberFormat.format(max);
            double mean = stats.getAverage();
            statisticsString += ", Mean: " + CasosNumberFormat.format(mean);
            double stddev = stats.getStandardDev();
            statisticsString += ", Stddev: " + CasosNumberFormat.format(stddev);
        } catch (Exception e) {
            // stats were not good enough.
        }
        return statisticsString;
    }
}
