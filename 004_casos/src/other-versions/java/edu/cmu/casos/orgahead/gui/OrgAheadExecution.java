/*
 * Shows a window with a read-only log and an annealing chart, fed one line at a time through
 * appendText. Each parsed line adds points to four series: performance and hypothetical
 * performance on the left axis, and the move acceptance probability on a second axis. The
 * probability points are split into good moves (probability 1) and risky moves. For risky moves
 * the accepted status is also stored in the accepted array, which the inner renderer reads by item
 * index to color each point. clear resets the series, counters and array between runs, while the
 * chart and its first two renderers are built once and reused.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Frame that displays the OrgAhead output text and plots the annealing progress in a chart.
 */
public class OrgAheadExecution {

    OrgAheadDialog model;
    CasosFrame mainFrame;
    JTextArea textArea;
    ChartPanel chartPanel;
    XYSeries series;
    XYSeries series2;
    XYSeries series3;
    XYSeries series_hyp;

    XYSeriesCollection dataset;
    XYSeriesCollection dataset2;
    XYSeriesCollection dataset3;
    XYSeriesCollection dataset_hyp;

    JFreeChart chart = null;
    OrgAheadExecutionRenderer r1 = null;
    XYLineAndShapeRenderer r2 = null;
    int counter = 0;
    int n_cycle = 0;
    public int simulationRun = 0;
    boolean[] accepted;
    boolean stopFlag = false;
    boolean showAnnealing = false;

    public OrgAheadExecution(OrgAheadDialog model, PreferencesModel preferences, boolean showAnnealing) {
        this.model = model;
        // One slot per task limit divided by cycle, using integer division, so a task limit of
        // 1000 and a cycle of 10 gives 100 slots. A cycle of 0 throws ArithmeticException here.
        accepted = new boolean[(model.getTaskLimit()) / (model.getCycle())];
        this.showAnnealing = showAnnealing;
        mainFrame = new CasosFrame(preferences);
        mainFrame.setTitle("OrgAhead Execution");

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));

        textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setRows(10);
        textArea.setColumns(50);


        // Starts with no chart; appendText supplies one on the first parsed line.
        chartPanel = new ChartPanel(null);

        series = new XYSeries("Performance");
        series2 = new XYSeries("Risky Moves");
        series3 = new XYSeries("Good Moves");
        series_hyp = new XYSeries("Hypothetical");


        Box cancelBox = Box.createHorizontalBox();
        Box closeBox = Box.createHorizontalBox();
        JButton closeButton = new JButton("Close Window");
        JButton cancelButton = new JButton("Cancel Run");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mainFrame.setVisible(false);
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only raises the flag; clear lowers it again before the next run.
                stopFlag = true;
            }
        });

        JPanel p = new JPanel(new BorderLayout());
        closeBox.add(closeButton);
        cancelBox.add(cancelButton);
        p.add(closeBox, BorderLayout.WEST);
        p.add(cancelBox, BorderLayout.EAST);

        mainFrame.getContentPane().add(new JScrollPane(textArea), BorderLayout.NORTH);
        mainFrame.getContentPane().add(chartPanel, BorderLayout.CENTER);
        mainFrame.getContentPane().add(p, BorderLayout.SOUTH);


        // Visibility comes from the dialog's showAnnealing field, and clear reads that field again
        // on each reset.
        chartPanel.setVisible(model.showAnnealing);
        mainFrame.pack();
        mainFrame.setVisible(true);
        System.out.println("creating new OrgAheadExecution");
        System.out.flush();

    }

    /**
     * Always appends the line to the log. When parseData is true, the line is read as
     * comma-separated values and the whole plot is rebuilt. parseData is unboxed, so null throws
     * NullPointerException, and a line with fewer than five fields throws
     * ArrayIndexOutOfBoundsException.
     */
    public void appendText(String text, Boolean parseData) {
        textArea.append(text + "\n");
        textArea.repaint();

        if (!parseData) {
            //the text does not need to be parsed so we simply return in this case
            return;
        }

        /*Parse text*/
        // 0: cycle, 1: performance, 2: hyp performance, 3: status, 4: temperature
        String[] tmp = text.split(",");
        // Field 3, the status, is read only for risky moves. A non-numeric field throws
        // NumberFormatException.
        int x_cycle = Integer.parseInt(tmp[0]);
        double y_performance = Double.valueOf(tmp[1]);
        double y_hypperformance = Double.valueOf(tmp[2]);
        double y_temperature = Double.valueOf(tmp[4]);

        series.add(x_cycle, y_performance);
        dataset = new XYSeriesCollection(series);

        // Acceptance probability exp(-(performance - hypothetical) / temperature), capped at 1.
        // Example: performance 0.8, hypothetical 0.7 and temperature 0.05 give exp(-2), about
        // 0.135, which is a risky move. When the hypothetical value is at least the performance,
        // the exponent is not negative and the result caps at exactly 1.0.
        double move_prob = (Math.min(Math.exp(-(y_performance - y_hypperformance) / y_temperature), 1.0));

        // Only the capped value 1.0 counts as a good move; any lower probability is plotted as a
        // risky move.
        if (move_prob == 1.0) {
            series3.add(x_cycle, move_prob);

        } else {
            series2.add(x_cycle, move_prob);
            // n_cycle counts only risky moves, so each accepted entry lines up with the item index
            // of the same point in series2. Boolean.valueOf gives true only for the text "true",
            // ignoring case.
            accepted[n_cycle++] = Boolean.valueOf(tmp[3]);

        }

        series_hyp.add(x_cycle, y_hypperformance);
        dataset2 = new XYSeriesCollection(series2);
        dataset3 = new XYSeriesCollection(series3);
        dataset_hyp = new XYSeriesCollection(series_hyp);

        // Created once per object; later calls only swap the datasets and the title. The factory's
        // title is replaced just below.
        if (chart == null) {
            chart = ChartFactory.createXYLineChart(
                "Annealing for Simulation " + simulationRun,
                "Cycle",
                "Recent Performance",
                dataset,
                PlotOrientation.VERTICAL,
                true,
                false,
                false
                                      );
        }
        String targetName = "Annealing for Simulation " + simulationRun;
        // The active name is added after a dash only when it is not empty.
        if (!model.getActiveName().equals("")) {
            targetName = targetName + " - " + model.getActiveName();
        }
        chart.setTitle(targetName);

        XYPlot plot = chart.getXYPlot();
        plot.setDataset(0, dataset);

        NumberAxis xaxis = (NumberAxis) plot.getDomainAxis();
        plot.setRangeAxis(1, new NumberAxis("Move Acceptance Probability"));

        // Datasets 1 and 2, the risky and good moves, share the probability axis at index 1.
        // Dataset 3, the hypothetical performance, shares axis 0 with performance.
        plot.setDataset(1, dataset2);
        plot.mapDatasetToRangeAxis(1, 1);

        plot.setDataset(2, dataset3);
        plot.mapDatasetToRangeAxis(2, 1);

        plot.setDataset(3, dataset_hyp);
        plot.mapDatasetToRangeAxis(3, 0);

        if (r1 == null) {
            r1 = new OrgAheadExecutionRenderer();
        }

        if (r2 == null) {
            r2 = new XYLineAndShapeRenderer();
        }

        // The renderer shares this array, so later writes show up on the next repaint. After clear
        // swaps in a new array, this line passes it on.
        r1.accepted = accepted;
        r1.setBaseLinesVisible(true);
        r1.setBaseShapesVisible(true);
        r1.setSeriesPaint(0, Color.green);

        plot.setRenderer(1, r1);
        // Good moves are drawn as blue shapes with no connecting lines.
        r2.setBaseLinesVisible(false);
        r2.setSeriesPaint(0, Color.blue);

        plot.setRenderer(2, r2);

        // A new renderer on every call draws the hypothetical series as a yellow line without
        // shapes.
        XYLineAndShapeRenderer r3 = new XYLineAndShapeRenderer();
        r3.setSeriesPaint(0, Color.yellow);
        r3.setBaseShapesVisible(false);
        plot.setRenderer(3, r3);

        // Extends the domain 2% past the task limit, truncated to an int: a task limit of 1000
        // gives an upper bound of 1020.
        xaxis.setUpperBound((int) (model.getTaskLimit() * 0.02) + model.getTaskLimit());
        chartPanel.setChart(chart);
        chartPanel.repaint();

    }

    // This method is to make sure all the graph is cleared before starting a new run
    public void clear() {
        counter = 0;
        n_cycle = 0;
        series.clear();
        series2.clear();
        series3.clear();
        series_hyp.clear();
        textArea.setText("");
        // The array is resized from the model's current task limit and cycle, so changed settings
        // take effect for the next run.
        this.accepted = new boolean[(model.getTaskLimit()) / (model.getCycle())];
        stopFlag = false;
        chartPanel.setVisible(model.showAnnealing);
        mainFrame.pack();
        mainFrame.repaint();
    }

    public void setVisible() {
        mainFrame.setVisible(true);
    }

    /**
     * Colors each point of the risky-move series green when its accepted flag is true and red
     * otherwise. The series index is ignored, and accepted must be set and at least as long as the
     * series before painting.
     */
    class OrgAheadExecutionRenderer extends XYLineAndShapeRenderer {
        static final long serialVersionUID = 56L;
        public Paint[] colors = {Color.red, Color.green};
        public boolean accepted[];


        public OrgAheadExecutionRenderer() {
            super();
        }

        public Paint getItemPaint(int series, int item) {
            if (accepted[item])
                return colors[1];//since 1 means the risky change is accepted

            else
                return colors[0];
        }
    }
}
