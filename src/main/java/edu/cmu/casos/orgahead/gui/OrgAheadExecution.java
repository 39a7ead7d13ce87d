/*
 * Builds a window that streams ORGAHEAD output text and plots an annealing chart from the output
 * lines. The constructor sizes the accepted array as taskLimit/cycle, lays out the text area, the
 * chart panel and the Close and Cancel buttons, and shows the frame. Each appendText call logs the
 * line. For output lines it also parses the comma fields, adds points to four series and
 * reconfigures one lazily created chart with two range axes. The accepted array is shared by
 * reference with the custom renderer, which colours risky moves by it. clear resets the series,
 * counters, flag and array between runs.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.util.PreferencesModel;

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
 * Display the output from ORGAHEAD as it is received; plus, this brings up a
 * window with a Cancel button that allows the user to cancel running
 * ORGAHEAD.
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
    /**
     * The chart and both renderers are created on the first output line and then reused on later
     * calls.
     */
    JFreeChart chart = null;
    OrgAheadExecutionRenderer r1 = null;
    XYLineAndShapeRenderer r2 = null;

    int counter = 0;
    /**
     * Index of the next slot in accepted; it advances only for risky moves.
     */
    int n_cycle = 0;
    /**
     * Shown in the chart title.
     */
    public int simulationRun=0;
    /**
     * One slot per cycle recording whether each risky move was accepted; the renderer reads it to
     * colour points.
     */
    boolean[] accepted;
    /**
     * Set by Cancel Run and reset to false by clear.
     */
    boolean stopFlag=false;
    boolean showAnnealing=false;

    /**
     *
     * @param dialog  pointer back to the dialog
     */
    public OrgAheadExecution(OrgAheadDialog dialog, PreferencesModel preferencesModel, boolean showAnnealing)
    {
        model =dialog;
        // Integer division: a task limit of 1000 with a cycle of 10 gives 100 slots. A cycle of 0
        // throws ArithmeticException.
        accepted = new boolean[model.getTaskLimit() / model.getCycle()];
        this.showAnnealing=showAnnealing;
        mainFrame = new CasosFrame(preferencesModel);
        mainFrame.setTitle ("OrgAhead Execution");
        JPanel mainPanel = new JPanel ( ) ;
        mainPanel.setLayout (new BoxLayout (mainPanel, BoxLayout.Y_AXIS) );
        textArea = new JTextArea ( ) ;
        textArea.setEditable (false) ; textArea.setRows (10) ; textArea.setColumns (50) ;

        // Starts with no chart; one is assigned on the first output line.
        chartPanel = new ChartPanel(null);

        series = new XYSeries("Performance");
        series2 = new XYSeries("Risky Moves");
        series3 = new XYSeries("Good Moves");
        series_hyp = new XYSeries("Hypothetical");
        Box startPanel = Box.createHorizontalBox();
        Box stopPanel = Box.createHorizontalBox();

        JButton startButton = new JButton("Close Window");
        JButton stopButton = new JButton("Cancel Run");

        startButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Only hides the frame; setVisible() shows it again.
                mainFrame.setVisible(false);
            }
        });

        stopButton.addActionListener (new ActionListener()
        {
            public void actionPerformed (ActionEvent ae)
            {
                stopFlag=true;
            }
        });

        JPanel buttonPanel = new JPanel(new BorderLayout());
        startPanel.add(startButton);
        stopPanel.add(stopButton);

        buttonPanel.add(startPanel,BorderLayout.WEST);
        buttonPanel.add(stopPanel, BorderLayout.EAST);

        mainFrame.getContentPane().add(new JScrollPane(textArea), BorderLayout.NORTH) ;
        mainFrame.getContentPane().add(chartPanel, BorderLayout.CENTER) ;
        mainFrame.getContentPane().add(buttonPanel, BorderLayout.SOUTH) ;
        // Visibility follows the dialog's showAnnealing field.
        chartPanel.setVisible(model.showAnnealing);
        mainFrame.pack ( ) ;
        mainFrame.setVisible (true) ;
        System.out.println("creating new OrgAheadExecution");
        System.out.flush();
    }


    /**
     * When isOutput is false the line is only logged; a null isOutput throws on unboxing.
     * Otherwise text must hold at least five comma fields: cycle (int), performance, hypothetical
     * performance, an accept flag, and temperature. A malformed line throws a parse or index
     * exception after it has been logged.
     */
    public void appendText (String text, Boolean isOutput)
    {
        textArea.append(text + "\n");
        textArea.repaint();

        if (isOutput==false)
        {
            return;
        }
        else
        {
            String[] stringParts = text.split(",");
            int x = Integer.parseInt(stringParts[0]);
            double y = (Double.valueOf(stringParts[1]));
            double y_hyp = (Double.valueOf(stringParts[2]));
            double temp = (Double.valueOf(stringParts[4]));


            series.add(x,y);


            dataset = new XYSeriesCollection(series);

            // The acceptance probability is exp(-(y - y_hyp)/temp), capped at 1. For example,
            // y=0.6, y_hyp=0.5 and temp=0.1 give exp(-1)≈0.37, a risky move. With a positive
            // temperature, y_hyp ≥ y gives 1, a good move.
            double prob_accept = Math.min(Math.exp(-(y-y_hyp)/temp), 1);

            if(prob_accept==1){
                series3.add(x,prob_accept);

            }
            else{


                series2.add(x, prob_accept);
                // Boolean.valueOf is true only for "true" in any case. Because n_cycle counts only
                // risky moves, slot k matches the k-th point of series2, which is the column the
                // renderer is asked about.
                accepted[n_cycle++] = Boolean.valueOf(stringParts[3]);

            }
            series_hyp.add(x,y_hyp);

            // Each call wraps the same growing series in new collections.
            dataset2 = new XYSeriesCollection(series2);
            dataset3 = new XYSeriesCollection(series3);
            dataset_hyp = new XYSeriesCollection(series_hyp);

            if (chart==null)
            {
                // Created once, with a legend and without tooltips or URLs.
                chart = ChartFactory.createXYLineChart("Annealing for Simulation "+simulationRun, "Cycle", "Recent Performance", dataset, PlotOrientation.VERTICAL, true, false, false);
            }

            // set the title
            String title="Annealing for Simulation "+simulationRun;
            // The active name is appended only when it is non-empty.
            if (!model.getActiveName().equals(""))
                title+=" - "+model.getActiveName();

            chart.setTitle(title);

            // add the main dataset
            XYPlot plot = (XYPlot)chart.getPlot();
            plot.setDataset(0,dataset);
            NumberAxis axis = (NumberAxis)plot.getDomainAxis();


            // add the move acceptance datasets on a second range axis
            NumberAxis axis2 = new NumberAxis("Move Acceptance Probability");
            // Dataset 0 (performance) and dataset 3 (hypothetical) use range axis 0. Datasets 1
            // and 2 (probabilities) use the new axis 1, which is replaced on every call.
            plot.setRangeAxis(1,axis2);
            plot.setDataset(1,dataset2);
            plot.mapDatasetToRangeAxis(1,1);
            plot.setDataset(2,dataset3);
            plot.mapDatasetToRangeAxis(2,1);
            plot.setDataset(3,dataset_hyp);
            plot.mapDatasetToRangeAxis(3,0);


            if (r1==null)
                r1 = new OrgAheadExecutionRenderer();
            if (r2==null)
                r2 = new XYLineAndShapeRenderer();

            // Reassigned on every call because clear replaces the array, and r1 would otherwise
            // keep colouring from the old run.
            r1.accepted = accepted;
            r1.setBaseLinesVisible(true);
            r1.setBaseShapesVisible(true);
            r1.setSeriesPaint(0, Color.green);
            // r1 draws risky moves, with each point coloured by getItemPaint. r2 draws good moves
            // as blue points without lines. r3 draws the hypothetical series as a yellow line
            // without shapes.
            plot.setRenderer(1,r1);
            r2.setBaseLinesVisible(false);
            r2.setSeriesPaint(0, Color.blue);
            plot.setRenderer(2,r2);
            XYLineAndShapeRenderer r3 = new XYLineAndShapeRenderer();
            r3.setSeriesPaint(0,Color.yellow);
            r3.setBaseShapesVisible(false);
            plot.setRenderer(3,r3);

            // Leaves 2% headroom on the x axis: a task limit of 1000 gives 20 + 1000 = 1020.
            int maxVal = (int)(model.getTaskLimit()*.02)+model.getTaskLimit();
            axis.setUpperBound((double)maxVal);

            chartPanel.setChart(chart);
            chartPanel.repaint();
        }
    }

    /**
     * Colours each point of its series green when accepted[column] is true and red otherwise; the
     * row is ignored.
     */
    class OrgAheadExecutionRenderer  extends XYLineAndShapeRenderer
    {
        static final long serialVersionUID = 56L;

        /** The colors. */
        public Paint[] colors;
        public boolean[] accepted;

        public OrgAheadExecutionRenderer()
        {
            colors = new Paint[]{Color.red, Color.green};

        }

        public Paint getItemPaint(int row, int column) {
            if(accepted[column]){
                return this.colors[1];
            } else {
                return this.colors[0];
            }
        }
    }

    /**
     * Prepares for the next simulation: the series are emptied in place so the chart keeps them,
     * the accepted array is reallocated at the same size, and the chart is reconfigured on the
     * next output line.
     */
    public void clear ( ) {
        counter=0;
        n_cycle=0;
        series.clear();
        series2.clear();
        series3.clear();
        series_hyp.clear();
        textArea.setText("");
        accepted = new boolean[model.getTaskLimit()/model.getCycle()];
        stopFlag=false;

        chartPanel.setVisible(model.showAnnealing);
        mainFrame.pack();
        mainFrame.repaint();
    }

    /**
     *  Make the frame visible.
     */
    public void setVisible ( ) {
        mainFrame.setVisible (true) ;
    }
}
