/*
 * Shows how many isolates, dyads, triads and larger components a network has, followed by a
 * statistics panel for the larger ones. The constructor builds the labels once. initialize fills
 * them from an array of component sizes through ComponentStatistics, and clear blanks every label
 * and the statistics panel, so one panel can be refilled many times.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.ComponentStatistics;

import info.clearthought.layout.TableLayout;

import javax.swing.JLabel;

public class ComponentInfoSummaryPanel extends WindowUtils.VerticalBoxPanel
{
    private JLabel isolates = new JLabel();
    private JLabel dyads = new JLabel();
    private JLabel triads = new JLabel();
    private JLabel larger = new JLabel();
    private final StatisticsPanel statisticsPanel;

    /**
     * componentLabel is placed in both bold headings, so passing "clusters" gives "Number of
     * clusters:" and "Larger size clusters:".
     */
    public ComponentInfoSummaryPanel(String componentLabel)
    {
        this.statisticsPanel = new StatisticsPanel();

        alignLeft("<html><b>Number of " + componentLabel + ":");
        strut(5);
        WindowUtils.VerticalFormPanel summaryPanel = new WindowUtils.VerticalFormPanel(5, 5,
            TableLayout.PREFERRED, TableLayout.PREFERRED);
        summaryPanel.addRow("Isolates:", isolates);
        summaryPanel.addRow("Dyads:", dyads);
        summaryPanel.addRow("Triads:", triads);
        summaryPanel.addRow("Larger:", larger);
        alignLeft(summaryPanel);
        strut(10);
        alignLeft("<html><b>Larger size " + componentLabel + ":");
        strut(5);
        alignLeft(this.statisticsPanel);
    }

    public ComponentInfoSummaryPanel()
    {
        // Uses "components" as the label in both headings.
        this("components");
    }

    public void initialize(int[] componentSizes)
    {
        // All counts come from ComponentStatistics; the panel itself only converts them to text.
        ComponentStatistics compStats = new ComponentStatistics(componentSizes);
        this.isolates.setText(String.valueOf(compStats.getIsolateCount()));
        this.dyads.setText(String.valueOf(compStats.getDyadCount()));
        this.triads.setText(String.valueOf(compStats.getTriadCount()));
        // The "Larger" count and the statistics panel both read the same large-component
        // statistics object, so they describe the same set.
        this.larger.setText(String.valueOf(compStats.getLargeComponentStats().getCount()));
        this.statisticsPanel.setText(compStats.getLargeComponentStats());
    }

    public void clear()
    {
        this.isolates.setText("");
        this.dyads.setText("");
        this.triads.setText("");
        this.larger.setText("");
        this.statisticsPanel.clear();
    }
}
