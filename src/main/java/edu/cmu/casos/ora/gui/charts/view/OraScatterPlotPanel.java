/*
 * Shows a scatter plot of two measures, one picked for the X axis and one for the Y axis, with a
 * line of statistics above the chart. Each selector reports changes to this panel, and every
 * change rebuilds the whole chart through resetChart and createScatterPlotPanel. When the
 * trend-line option is on, a best-fit line is drawn over the points, and its slope and intercept
 * are shown with N, r and r² in the stats line. If a chart can't be built because a selector has
 * nothing selected, the chart already shown is kept.
 */
package edu.cmu.casos.ora.gui.charts.view;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.charts.controller.ChartBuilder;
import edu.cmu.casos.ora.gui.charts.model.OraBestFitLineDataset;
import edu.cmu.casos.ora.gui.charts.model.OraXYDataset;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.statistics.Statistics;

public class OraScatterPlotPanel extends JPanel implements ChangeListener, OraChartPanelInterface {


  private final OraChartWindow parent;

  /**
   * Both selectors register this panel as their listener, so a new selection in either one
   * rebuilds the chart.
   */
  private OraChartWindow.ChartMeasureSelector measureSelector1;
  private OraChartWindow.ChartMeasureSelector measureSelector2;
  /**
   * Null until both selectors have a selection. resetChart puts the old value back when a rebuild
   * returns null.
   */
  private ChartPanel chartPanel;


  public OraScatterPlotPanel(OraChartWindow parent) {
    this.parent = parent;
    init();
  }


  private void init() {
    measureSelector1 = new OraChartWindow.ChartMeasureSelector(parent, "X-Axis measure: ");
    measureSelector2 = new OraChartWindow.ChartMeasureSelector(parent, "Y-Axis measure: ");
    measureSelector1.addSelectionListener(this);
    measureSelector2.addSelectionListener(this);
	  // This runs before statsLine is reassigned below, so the first chart reads the trend-line
	  // setting from the StatsLine made by the field initializer, which runs before the
	  // constructor body.
	  chartPanel = createScatterPlotPanel();

    String helpText =
            "<html>Use this panel to view scatter plots of measures. " +
            "Right-click the chart for more options.";

    Box box = Box.createVerticalBox();
    box.add(WindowUtils.alignLeft(helpText));
    box.add(Box.createVerticalStrut(10));
    box.add(WindowUtils.alignLeft(measureSelector1));
    box.add(Box.createVerticalStrut(3));
    box.add(WindowUtils.alignLeft(measureSelector2));
	  statsLine = new StatsLine();
    box.add(Box.createVerticalStrut(3));
    box.add(WindowUtils.alignLeft(statsLine));
    box.add(Box.createVerticalStrut(3));

    setLayout(new BorderLayout());
    add(box, BorderLayout.NORTH);
    if (chartPanel != null) {
      add(WindowUtils.alignLeft(chartPanel), BorderLayout.CENTER);
    }
    setBorder(new EmptyBorder(5, 5, 5, 5));
  }


  public String getFirstMeasure() {
    return measureSelector1.getSelectedItem().toString();
  }

  public String getSecondMeasure(){
    return measureSelector2.getSelectedItem().toString();
  }


  /**
   * Returns null when either axis has no selected measure. Otherwise it builds the point dataset,
   * the axes, the tooltips and, if requested, the best-fit line, and wraps the chart in a zoomable
   * ChartPanel.
   */
  private ChartPanel createScatterPlotPanel() {
    MeasureItem item1 = measureSelector1.getSelectedItem();
    MeasureItem item2 = measureSelector2.getSelectedItem();
    if (item1 == null || item2 == null) {
      return null;
    }

    OraXYDataset dataset = new OraXYDataset(item1, item2, parent);
    String title = "Scatter Plot";
    String domainTitle = "";
    String rangeTitle = "";

    if (item1 != null) {
      domainTitle = item1.toString();
    }

    if (item2 != null) {
      rangeTitle = item2.toString();
    }

    // The last three flags turn the legend off, tooltips on and URLs off.
    JFreeChart chart = ChartFactory.createScatterPlot(title, domainTitle, rangeTitle, dataset, PlotOrientation.VERTICAL, false, true, false);
    XYPlot plot = (XYPlot) chart.getPlot();
    chart.setBackgroundPaint(Color.white);
    plot.setNoDataMessage("NO DATA");


    /** DOMAIN AXIS OBJECT **/
    NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
    // The X axis fits its range to the data only, while the Y axis range always reaches down or up
    // to zero.
    domainAxis.setAutoRangeIncludesZero(false);
    domainAxis.setAutoRange(true);
    plot.getDataRange(domainAxis);

    /** RANGE AXIS OBJECT **/
    NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
    rangeAxis.setAutoRangeIncludesZero(true);
    rangeAxis.setAutoRange(true);


    ChartPanel panel = new ChartPanel(chart);
    panel.setPreferredSize(new Dimension(500, 270));
    panel.setRangeZoomable(true);
    panel.setDomainZoomable(true);

    XYItemRenderer renderer;

    // With no points in series 0 the bare panel is returned, with no tooltips and no trend line,
    // so the plot shows its "NO DATA" message.
    if (dataset.getItemCount(0) == 0) {
      return panel;
    }

    renderer = plot.getRenderer(0);
    renderer.setToolTipGenerator(new OraScatterPlotToolTipGenerator(dataset));

    /*
         This is how the trend line is rendered
    */

    renderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES);

    // The best-fit line goes in dataset slot 1 and is drawn by the lines-only renderer. The stats
    // line is filled in only in this branch.
    if (statsLine.isShowTrendLine()) {
	    OraBestFitLineDataset trendLineDataSet = new OraBestFitLineDataset(dataset);
	    plot.setDataset(1, trendLineDataSet);
	    updateStats(dataset, trendLineDataSet);
    }
    plot.setRenderer(1, renderer);
    // FORWARD draws dataset 0 and then dataset 1, so the trend line is painted over the points.
    plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

    ChartBuilder.configureFont(chart, plot);
    return panel;
  }

	/**
	 * Copies the dataset's X and Y values into Number arrays, which JFreeChart's Statistics needs.
	 * It takes the Pearson r of the points, squares it to get r², takes the slope M and intercept
	 * b from the fitted line, and writes all of them with the point count into the stats label.
	 */
	private void updateStats(OraXYDataset dataset, OraBestFitLineDataset trendLineDataSet) {
		Number[] x = new Number[dataset.getXValues().length];
		Number[] y = new Number[dataset.getYValues().length];
		for (int i = 0; i < x.length; i++) {
			x[i] = new Double(dataset.getXValues()[i]);
		}
		for (int i = 0; i < y.length; i++) {
			y[i] = new Double(dataset.getYValues()[i]);
		}
		double r = Statistics.getCorrelation(x, y);
		double r2 = r * r;
		double slope = trendLineDataSet.getM();
		double b = trendLineDataSet.getB();
		String rStr = Double.toString(r);
		String r2Str = Double.toString(r2);
		String bStr = Double.toString(b);
		String mStr = Double.toString(slope);

		// Values are cut, not rounded, to 6 characters before any exponent, or 7 when negative so the minus sign costs
		// no digit: 0.123456 gives "0.1234" and -0.123456 gives "-0.1234".
		int maxR = 6;
		if (r < 0.0) {
			maxR = 7;
		}

		rStr = cut(rStr, maxR);
		r2Str = cut(r2Str, 6);

		int maxB = 6;
		if (b < 0.0) {
			maxB = 7;
		}
		bStr = cut(bStr, maxB);

		int maxSlope = 6;
		if (slope < 0.0) {
			maxSlope = 7;
		}
		mStr = cut(mStr, maxSlope);

		statsLine.setStats("<html>N = "+ dataset.getItemCount(0) +", r = " + rStr + ", r<sup>2</sup> = " + r2Str + ", M = " + mStr + ", b = " + bStr + "</html>");
		repaint();
	}

	/**
	 * Keeps any exponent whole. For example, "1.2345678E-5" with max 6 gives "1.2345" + "E-5" =
	 * "1.2345E-5", and a string shorter than max is returned as it is.
	 */
	private static String cut(String s, int max) {
		int e = s.indexOf('E');
		if (e < 0) {
			return s.substring(0, Math.min(s.length(), max));
		}
		return s.substring(0, Math.min(e, max)) + s.substring(e);
	}


  /**
   * Reloads available measures to show in list box and sets selection to show data for first measure in list.
   *
   * @return always true
   */
  @Override
  public boolean loadMeasures() {
      // Both selectors are filled from the same list, and the chart is rebuilt afterwards to match
      // their new selections.
      parent.populateMeasuresListBox(measureSelector1);
      parent.populateMeasuresListBox(measureSelector2);

    resetChart();
    return true;
  }

  /**
   * Updates chart with selected measures.
   */
  @Override
  public void resetChart() {
    ChartPanel oldChartPanel = chartPanel; // Save the old chart, in case we can't create the new one.
    chartPanel = createScatterPlotPanel();
    if (chartPanel != null) { // Successfully created a new chart.
      if (oldChartPanel != null) { // Replace old chart.
        remove(oldChartPanel);
      }
      // Added with no constraint, the chart goes to BorderLayout.CENTER below the controls box.
      add(chartPanel); // Add the new one.
    } else { // Failed to create a new chart
      chartPanel = oldChartPanel; // Don't change old chart. Restore it.

    }
    // validate is needed so the layout picks up the swapped child before the repaint.
    validate();
    repaint();
  }

  @Override
  public ChartPanel getChartPanel() {
    return this.chartPanel;
  }


  @Override
  public void stateChanged(ChangeEvent e) {
    // Fired by either measure selector.
    resetChart();
  }


	/**
	 * Made here by the field initializer and replaced by a new instance in init.
	 */
	StatsLine statsLine = new StatsLine();
	/**
	 * A horizontal box that holds the statistics label and the trend-line checkbox state that
	 * createScatterPlotPanel reads.
	 */
	class StatsLine extends Box {
		private JCheckBox showTrendLine = new JCheckBox("Show trend line", true);
		private JLabel statsLabel = new JLabel();

		StatsLine() {
			super(BoxLayout.X_AXIS);

			add(statsLabel);
			showTrendLine.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
				}
			});

		}

		public void setStats(String statsStr) {
			statsLabel.setText(statsStr);
		}

		public boolean isShowTrendLine() {
			// The checkbox starts checked, so the trend line is shown by default.
			return showTrendLine.isSelected();
		}
	}



}
