/*
 * Builds a timestamped event graph from the selected networks of a dynamic meta-network and passes
 * it to a snapshot-statistics routine. It then reads the per-bin output files back and plots
 * consistency measures against aggregation size. The dialog must receive its meta-network through
 * setVisible(boolean, DynamicMetaNetwork) before Compute is pressed, because computeMulti reads
 * that field. The output files are state shared on disk: matching files from earlier runs are
 * deleted, the routine writes new ones under a fixed prefix, and the same prefix picks them out
 * for parsing. The resulting charts go to the nested PlotPanel, which pages through them one at a
 * time, while AggregationComponent is a separate panel holding the same two aggregation controls.
 */
package edu.cmu.casos.OraUI.mainview.analysis;

import com.google.inject.Guice;
import com.google.inject.Injector;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodeclassAndNetworkSelectorPanel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.visualizer.ChartBuilder;
import edu.uci.ics.jung.graph.util.EdgeType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

import net.sf.eventgraphj.comparable.NavigableGraph;
import net.sf.eventgraphj.comparable.NavigableGraphModule;
import net.sf.eventgraphj.tools.SnapshotStatistics;

import org.apache.commons.math.linear.ArrayRealVector;
import org.apache.commons.math.linear.BlockRealMatrix;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.commons.math.linear.RealVector;
import org.apache.commons.math.stat.StatUtils;
import org.apache.commons.math.stat.correlation.Covariance;
import org.apache.commons.math.stat.correlation.PearsonsCorrelation;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Dialog for running the Aggregation Consistency Analysis.
 * This dialog sets the parameters for dynamically generated snapshots
 * and invokes tools from the EventGraphJ library package to perform snapshot statistics
 * calculations.
 */

public class ConsistencyAnalysisDialog extends OkayCancelCasosDialog {
    /**
     * Each chart's collection gets two series named by the first two keys, and they are looked up
     * again by name when points are added; the third key names the information-loss series.
     */
    public static final String CORRELATION_KEY = "Pearson's Correlation";
    public static final String CRONBACH_KEY = "Cronbach's Alpha";
    public static final String INFOLOSS_KEY = "% Information Loss";

    /**
     * Prefix for the statistics output files. It holds no separator, so the files sit in the
     * working directory; the same prefix also selects which files are deleted and which are read.
     */
    public static final String TEMP_FILE_LOCATION = "tmp-aggregate-measures";

    private static String INSTRUCTIONS =
            "<html>"
            + "Analyze the consistency of the network over time, comparing multiple levels of "
            + "temporal aggregation.  Several network measures are computed on snapshots of varying "
            + "sizes, which are then correlated and compared with the temporal information loss.";

    private final OraController controller;
    NodeclassAndNetworkSelectorPanel networkSelector;

    /**
     * Set by setVisible(boolean, DynamicMetaNetwork) and null until then; computeMulti
     * dereferences it without a check.
     */
    DynamicMetaNetwork metaNetwork = null;

    private JComboBox timePeriodComboBox;
    private JSpinner timePeriodAmountSpinner;
    private PlotPanel plotPanel;
    private final JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * Supplies the NavigableGraph implementation bound by the edge-navigable module; computeMulti
     * requests one graph per run.
     */
    private final Injector injector = Guice.createInjector(
            new NavigableGraphModule.EdgeNavigableModule()
    );

    /**
     * Create the dialog.
     */
    public ConsistencyAnalysisDialog(final OraFrame oraFrame, final PreferencesModel preferencesModel) {
        super(oraFrame, preferencesModel);
        this.controller = oraFrame.getController();

        setTitle("Aggregation Consistency Analysis");
        // Keeps the dialog open after Compute so the results tab can be shown in place.
        setCloseAfterOkay(false);

        createControls();
        layoutControls();
    }


    private void createControls() {
        networkSelector = new NodeclassAndNetworkSelectorPanel();
        timePeriodComboBox = new JComboBox(MetaDateUtils.DateIncrementOption.values());
        // The aggregation amount runs from 1 to 100 in steps of 1, and the model holds Integer
        // values.
        timePeriodAmountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));

        plotPanel = new PlotPanel();

        // The Okay button acts as Compute; each press reruns the full analysis and replaces the
        // earlier charts.
        setOkayButtonText("Compute");
        addOkayButtonListener(BusyCursor.createListener(controller.getOraFrame(), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                computeMulti();
            }
        }));
    }

    /**
     * The Compute tab holds the aggregation and network choices. The View Plot tab, at index 1,
     * holds PlotPanel, and computeMulti selects it when it finishes.
     */
    private void layoutControls() {
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(new EmptyBorder(10, 10, 10, 10));
        Box verticalBox = Box.createVerticalBox();
        verticalBox.add(Box.createVerticalStrut(10));
        {
            Box aggregateBox = Box.createHorizontalBox();
            aggregateBox.add(timePeriodAmountSpinner);
            aggregateBox.add(Box.createHorizontalStrut(3));
            aggregateBox.add(timePeriodComboBox);

            aggregateBox.setBorder(BorderFactory.createTitledBorder("Choose the baseline level of aggregation:"));
            verticalBox.add(WindowUtils.alignLeft(aggregateBox));
        }
        verticalBox.add(Box.createVerticalStrut(10));
        verticalBox.add(WindowUtils.alignLeft("Select the portion of the meta-network to analyze:"));
        verticalBox.add(Box.createVerticalStrut(3));
        verticalBox.add(WindowUtils.alignLeft(networkSelector));

        verticalBox.add(Box.createVerticalStrut(10));
        content.add(WindowUtils.alignLeft(verticalBox), BorderLayout.CENTER);
        tabbedPane.addTab("Compute", content);
        tabbedPane.addTab("View Plot", plotPanel);

        setNorthComponent(WindowUtils.alignLeft(INSTRUCTIONS));
        setCenterComponent(tabbedPane);
        setCancelButtonText(" Close ");
        // Closing only resets the plot area to its placeholder; the chart list held by PlotPanel
        // is kept.
        addCancelButtonListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                plotPanel.clear();
            }
        });
        setPreferredSize(new Dimension(200, 100));
    }

    /**
     * Showing the dialog always reselects the Compute tab, so a reopened dialog starts on the
     * inputs rather than old plots.
     */
    public void setVisible(final boolean b) {
        if (b) {
            tabbedPane.setSelectedIndex(0);
        }
        super.setVisible(b);
    }

    /**
     * Stores the network and loads its meta-matrix into the selector before showing. metaNetwork
     * must not be null, because getMetaMatrix is called on it.
     */
    public void setVisible(final boolean b, final DynamicMetaNetwork metaNetwork) {
        this.metaNetwork = metaNetwork;
        networkSelector.initialize(metaNetwork.getMetaMatrix());
        setVisible(b);
    }

    /**
     * Runs the analysis end to end: it builds the event graph, derives the snapshot length,
     * deletes old output files, runs SnapshotStatistics, parses each output file into chart
     * series, and shows the first chart.
     */
    private void computeMulti() {
        final NavigableGraph eventGraph = this.injector.getInstance(NavigableGraph.class);

        // Collect the IDs of the selected networks
        final HashSet<String> selectedNetworkIds = new HashSet<String>();
        // The HashSet drops duplicate IDs, so a network's links are not added twice for the same
        // keyframe.
        for (final Graph g : networkSelector.getSelectedGraphs()) {
            selectedNetworkIds.add(g.getId());
        }

        // Make an event graph out of the time series
        for (final IMetaNetwork m : metaNetwork.getKeyframeDeltaList()) {
            // Each link of each selected network in each keyframe delta becomes one directed edge
            // stamped with that delta's date in milliseconds; a network absent from a delta is
            // skipped.
            for (final String networkId : selectedNetworkIds) {
                final INetwork network = m.getNetwork(networkId);
                if (network == null) {continue;}
                for (final ILink link : network.getLinks()) {
                    eventGraph.addEdge(new Long(m.getDate().getTime()), link.getSourceId(), link.getTargetId(), EdgeType.DIRECTED);
                }
            }
        }

        // Time period: aggregation amount * duration of date increment (one increment from the epoch)
        final long timePeriodMiliseconds =
                (long)(MetaDateUtils.incrementDate(new java.util.Date(0), MetaDateUtils.DateIncrementOption.values()[timePeriodComboBox.getSelectedIndex()]).getTime()
                * Double.parseDouble(timePeriodAmountSpinner.getValue().toString()));

        // The constant holds no separator, so lastIndexOf returns -1: pathPart stays "./" and
        // basename below becomes the whole constant.
        String pathPart = "./";
        String filePart = TEMP_FILE_LOCATION;
        if (filePart.lastIndexOf(File.separator) >= 0) {
            pathPart = filePart.substring(0, filePart.lastIndexOf(File.separator));
        }
        final String basename = filePart.substring(filePart.lastIndexOf(File.separator) + 1);

        final File outputDirectory = new File(pathPart);
        // Matches by prefix only, since the rest of each name carries the bin size and the
        // statistic.
        final FilenameFilter outputFiles = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.startsWith(basename)) {
                    return true;
                }
                return false;
            }
        };

        // Remove output files of earlier runs so that only this run's results are read below.
        final File[] oldFiles = outputDirectory.listFiles(outputFiles);
        // listFiles returns null when the directory cannot be listed, and then nothing is deleted.
        if (oldFiles != null) {
            for (final File oldFile : oldFiles) {
                oldFile.delete();
            }
        }

            try {
                // timePeriodMiliseconds is one date increment measured from the epoch times the
                // spinner amount: if one increment lands at 86,400,000 ms, an amount of 3 gives
                // 259,200,000 ms. The combo index matches values() because the box was filled from
                // values(). The files this writes are found below by the shared prefix.
                SnapshotStatistics.computeStatistics(eventGraph, TEMP_FILE_LOCATION, timePeriodMiliseconds, 2);
            } catch (final IOException e) {
                // An IOException is only printed; parsing still goes ahead on whatever matching
                // files exist.
                e.printStackTrace();
            }

        // Each statistic gets its own plot
        // x-axis: snapshot binsize
        // y-axis: mean correlation / cronbach's alpha / information loss

        System.out.println("Searching " + pathPart + " for files \"" + TEMP_FILE_LOCATION + "*\"");

        // Every file whose name starts with the base name is read; files of earlier runs were
        // removed above. If the directory cannot be listed, the array is null and the loop
        // that follows throws.
        final String[] filesToPlot = outputDirectory.list(outputFiles);

        // For each statistic, a collection of series plotted over the bin sizes
        final Map<String, XYSeriesCollection> statisticMap = new HashMap<String, XYSeriesCollection>();
        // Maps each bin size to its summed information loss; maxInfoLoss keeps the largest sum for
        // the normalising step below.
        final Map<Double, Double> informationLossBins = new HashMap<Double, Double>();
        double maxInfoLoss = Double.NEGATIVE_INFINITY;

        for (final String file : filesToPlot) {
            // Splitting on "_" relies on the prefix having no underscore. For example,
            // tmp-aggregate-measures_2.5_s.txt splits into "tmp-aggregate-measures", "2.5" and
            // "s.txt", giving binSize 2.5 and statistic s.
            final String[] parts = file.split("_");
            // prefix _ binsize _ statistic . txt
            final Double binSize = Double.parseDouble(parts[1]);
            final String statistic = parts[2].replaceAll(".txt", ""); // remove ".txt"

            System.out.println(file + " contains binsize " + binSize + " for statistic " + statistic );

            try {
                final Scanner scanner = new Scanner(new File(outputDirectory, file));
                final List<RealVector> rows = new ArrayList<RealVector>();
                double d;
                String[] valueStrings;
                // Stays -1 when the file has no lines, which the check below turns into an
                // exception.
                int columnSize = -1;
                // An information-loss file is reduced to one number: the sum of every
                // comma-separated value on every line.
                if (statistic.equals("infoloss")) {
                    double sum = 0;
                    while (scanner.hasNextLine()) {
                        valueStrings = scanner.nextLine().split(",");
                        columnSize = valueStrings.length;
                        for (int i = 0; i < valueStrings.length; i++) {
                            d = Double.parseDouble(valueStrings[i]);
                            sum += d;
                        }
                    }
                    if (sum > maxInfoLoss) {
                        maxInfoLoss = sum;
                    }
                    // Add value to global bins
                    informationLossBins.put(binSize, sum);
                } else {
                    // Every other statistic file is read as one vector per line. The matrix is
                    // sized by the length of the last line read, so every line needs the same
                    // number of values.
                    while (scanner.hasNextLine()) {
                        valueStrings = scanner.nextLine().split(",");
                        columnSize = valueStrings.length;
                        RealVector vector = new ArrayRealVector(valueStrings.length);
                        for (int i = 0; i < valueStrings.length; i++) {
                            d = Double.parseDouble(valueStrings[i]);
                            vector.setEntry(i, d);
                        }
                        rows.add(vector);
                    }


                    // Only an empty file reaches this. The exception is not caught by the
                    // FileNotFoundException handler, so it leaves computeMulti.
                    if (columnSize <= 0) {
                        throw new IllegalArgumentException("Invalid format for statistics: No data");
                    }
                    // Each file line becomes a column, so columns are the variables and the values
                    // within a line are observations. A file of 3 lines with 10 values each gives
                    // a 10 x 3 matrix.
                    final BlockRealMatrix matrix = new BlockRealMatrix(columnSize, rows.size());
                    for (int i = 0; i < rows.size(); i++) {
                        matrix.setColumnVector(i, rows.get(i));
                    }
                    System.out.println("Data matrix: " + matrix.getRowDimension() + " x " + matrix.getColumnDimension());

                    // Covariance works across columns, so both it and the correlation matrix are k
                    // x k, where k is the number of lines in the file.
                    final Covariance computeCovariance = new Covariance(matrix);
                    final PearsonsCorrelation computeCorrelation = new PearsonsCorrelation(computeCovariance);
                    final RealMatrix correlationMatrix = computeCorrelation.getCorrelationMatrix();

                    System.out.println(correlationMatrix);

                    // Mean correlation

                    int matrixRows = rows.size();

                    // Averages the off-diagonal correlations. For k = 3 there are 6 such entries,
                    // so the sum is divided by 3 * 2.
                    double correlationSum = 0;
                    for (int i = 0; i < matrixRows; i++) {
                        for (int j = 0; j < matrixRows; j++) {
                            if (i != j) { correlationSum += correlationMatrix.getEntry(i, j); }
                        }
                    }
                    final double meanCorrelation = correlationSum / (matrixRows * (matrixRows - 1));

                    // Used to compute cronbach's alpha below
                    final RealMatrix covarianceMatrix = computeCovariance.getCovarianceMatrix();

                    System.out.println(covarianceMatrix);

                    // compute variance
                    double sumedVariance = 0;
                    // The covariance diagonal holds each line's variance, and their sum is the
                    // item-variance term of Cronbach's alpha.
                    for (int i = 0; i < matrixRows; i++) {
                        double variance = covarianceMatrix.getEntry(i, i);
                        sumedVariance += variance;
                    }

                    final double [] transformedDatapoints = new double[columnSize];

                    // Totals each observation across all k variables; the variance of these totals
                    // is the denominator in the alpha ratio.
                    for(int i =0; i < columnSize; i++) {
                        RealVector transformedValue = matrix.getRowVector(i);
                        // Sum of each row of the data matrix
                        transformedDatapoints[i] = StatUtils.sum(transformedValue.toArray());
                    }

                    // StatUtils.variance uses the n-1 denominator, as Covariance does by default,
                    // so numerator and denominator agree.
                    final double variance = StatUtils.variance(transformedDatapoints);

                    // (n/n-1)(1-sumedVariance / variance)

                    final double cronbachAlpha = ((double) matrixRows / (matrixRows - 1)) * (1.0 - sumedVariance / variance);
                    System.out.println("for statistic " + statistic + " with binsize " + binSize + ": \n\t"
                            + "mean correlation: " + meanCorrelation + "\n\t"
                            + "cronbach alpha: " + cronbachAlpha);

                    // Series for mean correlation and cronbach's alpha of this statistic
                    XYSeriesCollection xySeries = statisticMap.get(statistic);

                    // The first file for a statistic creates its collection with empty correlation
                    // and alpha series; later bin sizes of that statistic append points to the
                    // same series.
                    if (xySeries == null) {
                        xySeries = new XYSeriesCollection();
                        xySeries.addSeries(new XYSeries(CORRELATION_KEY));
                        xySeries.addSeries(new XYSeries(CRONBACH_KEY));

                        statisticMap.put(statistic, xySeries);

                    }

                    xySeries.getSeries(CORRELATION_KEY).add(binSize.doubleValue(), meanCorrelation);

                    xySeries.getSeries(CRONBACH_KEY).add(binSize.doubleValue(), cronbachAlpha);
                }


            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Each loss sum is divided by the largest one, so the biggest bin plots at 1.0: sums of 2,
        // 5 and 10 plot as 0.2, 0.5 and 1.0.
        XYSeries informationLossSeries = new XYSeries(INFOLOSS_KEY);
        for (final Map.Entry<Double, Double> infoLoss : informationLossBins.entrySet()) {
            informationLossSeries.add(infoLoss.getKey().doubleValue(), infoLoss.getValue().doubleValue() / maxInfoLoss);
        }

        final List<ChartPanel> chartPanels = new ArrayList<ChartPanel>();

        // Makes one chart per statistic other than infoloss. HashMap iteration order decides the
        // order in which PlotPanel pages through them.
        for (final Map.Entry<String, XYSeriesCollection> charts : statisticMap.entrySet()) {
            final String statistic = charts.getKey();
            final XYSeriesCollection data = charts.getValue();

            // The same information-loss series object is added to every chart's collection.
            data.addSeries(informationLossSeries);

            final JFreeChart chart = ChartFactory.createXYLineChart(
                    "Consistency Under Temporal Aggregation of " + statistic,
                    "Temporal Aggregation/Snapshot Size",
                    "Value",
                    data,
                    PlotOrientation.VERTICAL,
                    true,
                    true,
                    false
                    );
            // Replaces the default domain axis with a logarithmic one, so bin sizes of very
            // different magnitudes share one chart.
            chart.getXYPlot().setDomainAxis(new LogarithmicAxis("Temporal Aggregation/Snapshot Size (Log)"));

            chart.setBackgroundPaint(Color.white);

            final ChartPanel panel = new ChartPanel(chart);

            chartPanels.add(panel);
        }

        // initialize swaps in the new charts and shows the first; then the View Plot tab is
        // brought forward.
        plotPanel.initialize(chartPanels);

        // Display the plot
        tabbedPane.setSelectedIndex(1);
    }

    /**
     * Default size is 600 by 600 at the top-left corner.
     */
    protected void setDefaultBounds() {
        setBounds(0, 0, 600, 600);
    }

    private void populateXYDataset(final Nodeset contentProvider,
            final ChartBuilder.XYLineChartGenerator chartGenerator) throws Exception {
    }

    // ============================================================================
    // AggregationComponent
    // ============================================================================
    public static class AggregationComponent extends JPanel {
        private JRadioButton byTimePeriod;
        private JComboBox timePeriodComboBox;
        private JSpinner timePeriodAmountSpinner;

        public AggregationComponent() {
            super();

            setOpaque(false);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            initialize();
        }

        /**
         * Rebuilds the panel's layout; the series argument is not read.
         */
        public void setSeries(IMetaMatrixTimeSeries series) {
            layoutControls();
        }

        private void initialize() {
            timePeriodComboBox = new JComboBox(MetaDateUtils.DateIncrementOption.values());
            timePeriodAmountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
        }

        /**
         * Lays out the components in the AggregationComponent panel.
         */
        private void layoutControls() {
            // removeAll runs first, so repeated setSeries calls do not stack duplicate controls.
            removeAll();
            add(Box.createVerticalStrut(5));

            {
                Box timePeriodBox = Box.createHorizontalBox();
                timePeriodBox.add(new JLabel("Choose baseline level of aggregation"));
                timePeriodBox.add(timePeriodAmountSpinner);
                timePeriodBox.add(Box.createHorizontalStrut(3));
                timePeriodBox.add(timePeriodComboBox);
                add(WindowUtils.alignLeft(timePeriodBox));
                add(Box.createVerticalStrut(5));
            }
        }

        /**
         * @return the date increment selected in the time period combo box
         */
        public MetaDateUtils.DateIncrementOption getDateAggregate() {
            return (MetaDateUtils.DateIncrementOption)timePeriodComboBox.getSelectedItem();
        }

        /**
         * The cast holds because the spinner model was built from int values and so yields
         * Integer.
         */
        public int getDateAggregateAmount() {
            return (Integer)timePeriodAmountSpinner.getValue();
        }
    }

    /**
     * Shows one chart at a time from list, with index marking the chart on display; the navigation
     * buttons move index and redraw.
     */
    class PlotPanel extends JPanel {
        List<ChartPanel> list = new ArrayList<ChartPanel>();
        String networkId;

        int index = 0;

        JPanel plot = new JPanel();

        JButton startButton = new JButton("|<<");
        JButton previousButton = new JButton("<<");

        JLabel statusField = new JLabel("    ");

        JButton nextButton = new JButton(">>");
        JButton endButton = new JButton(">>|");

        public PlotPanel() {
            super(new BorderLayout());

            createControls();
            layoutControls();
        }

        void createControls() {
            startButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    plot(0);
                }
            });

            previousButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    // Stays on the first chart rather than stepping below index 0.
                    if (index > 0) {
                        plot(index - 1);
                    }
                }
            });

            statusField.setBorder(BorderFactory.createLineBorder(Color.BLACK));

            nextButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    // Only advances while a further chart exists. Before initialize is called,
                    // list is empty and nothing happens.
                    if (index < list.size() - 1) {
                        plot(index + 1);
                    }
                }
            });

            endButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    // Jumps to the last chart in the list.
                    plot(list.size() - 1);
                }
            });
        }

        void layoutControls() {
            add(plot, BorderLayout.CENTER);
            Box nav = Box.createHorizontalBox();
            nav.add(startButton);
            nav.add(previousButton);
            nav.add(statusField);
            nav.add(nextButton);
            nav.add(endButton);

            add(WindowUtils.wrapCenter(nav), BorderLayout.SOUTH);
        }

        /**
         * Replaces the chart list and clears the placeholder state, then plot(0) puts the first
         * chart in its place.
         */
        public void initialize(final List<ChartPanel> list) {
            this.list = list;
            clear();
            plot(0);
        }

        /**
         * Sets index even when i is past the end of the list, which leaves the area empty. The
         * status is one-based, so i = 0 displays "1".
         */
        void plot(final int i) {
            this.index = i;
            plot.removeAll();
            // Adds a chart only for an index below the list size.
            if (i < list.size()) {
                plot.add(list.get(i));
            }

            validate();
            repaint();

            statusField.setText("  " + Integer.toString(i + 1) + "  ");
        }

        /**
         * Shows the placeholder text without touching list or index, so the navigation buttons can
         * still bring the charts back after a clear.
         */
        void clear() {
            plot.removeAll();
            plot.add(WindowUtils.wrapCenter(new JLabel("<html>Click <b>Compute</b> to analyze the selected network.<br><br>Click <b>Plot</b> to display existing results.")));
            validate();
            repaint();
        }
    }
}
