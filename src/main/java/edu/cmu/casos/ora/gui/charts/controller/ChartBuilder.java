/*
 * Builds JFreeChart charts (XY line, category line, bar, histogram, pie and spider web) from plain
 * arrays and writes them as PNG files. The ImageFile methods turn arrays into a dataset, build the
 * chart through ChartFactory or a plot constructor, style it, and hand it to saveChartImage. The
 * other builders return the chart for the caller to show. Styling usually goes through the
 * configureFont overloads, which borrow the look-and-feel text field font. The nested
 * XYLineChartGenerator keeps one series collection and a sampling domain, so setDomain must be
 * called before the distribution methods that sample it.
 */
package edu.cmu.casos.ora.gui.charts.controller;

import cern.jet.stat.Probability;

import edu.cmu.casos.ora.gui.controller.ImageWizard;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.UIManager;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;

/**
 * Utility class to build charts.
 */

public class ChartBuilder {

  public static Color getColorByName(String colorName) {
    // Null, empty and unrecognised names all yield null, which createSpiderChart takes to mean
    // that the plot's default series colour should be kept.
    if (colorName == null || colorName.isEmpty()) {
      return null;
    }
    Color result;
    if (colorName.equalsIgnoreCase("red")) {
      result = Color.red;
    } else if (colorName.equalsIgnoreCase("blue")) {
      result = Color.blue;
    } else if (colorName.equalsIgnoreCase("green")) {
      result = Color.green;
    } else if (colorName.equalsIgnoreCase("yellow")) {
      result = Color.yellow;
    } else if (colorName.equalsIgnoreCase("orange")) {
      result = Color.orange;
    } else if (colorName.equalsIgnoreCase("orange")) {
      result = Color.orange;
    } else {
      result = null;
    }
    return result;
  }

  public static void saveChartImage(JFreeChart chart, int width, int height, String path) {
    BufferedImage image = chart.createBufferedImage(width, height);
    // An IOException is only printed, so callers are never told that the file was not written.
    try {
      ImageWizard.writePixelImage(image, "png", new File(path), false);
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  public static XYDataset createXYDataset(String[] seriesNames, float[] x, float[][] y) throws Exception {
    // A null or empty x or y gives a null dataset instead of an exception, and the chart methods
    // pass that null on to JFreeChart.
    if (x == null || x.length == 0) {
      return null;
    }
    if (y == null || y.length == 0) {
      return null;
    }
    XYSeriesCollection dataset = new XYSeriesCollection();
    int n = x.length;
    // The series count comes from seriesNames, so y needs at least that many rows. Example: names
    // {"sq"}, x {0,1,2}, y {{1,4,9}} gives one series with the points (0,1), (1,4), (2,9).
    for (int j = 0; j < seriesNames.length; j++) {
      if (n != y[j].length) {
        throw new Exception("X and Y arrays have different sizes for function " + seriesNames[j]);
      }
      XYSeries series = new XYSeries(seriesNames[j]);
      for (int i = 0; i < n; i++) {
        series.add(x[i], y[j][i]);
      }
      dataset.addSeries(series);

    }
    return dataset;
  }

  public static void createXYLineChartImageFile(String title, String xLabel, String yLabel, String[] seriesNames, float[] x, float[][] y, String path, int width, int height) throws Exception {
    XYDataset dataset = createXYDataset(seriesNames, x, y);
    createXYLineChartImageFile(title, xLabel, yLabel, dataset, path, width, height);
  }

  public static void createXYLineChartImageFile(String title, String xLabel, String yLabel, XYDataset dataset, String path, int width, int height) throws Exception {
    JFreeChart chart =
            ChartFactory.createXYLineChart(
                    title,
                    xLabel,
                    yLabel,
                    dataset,
                    PlotOrientation.VERTICAL,
                    true,
                    true,
                    false
            );
    XYPlot plot = ((XYPlot) chart.getPlot());
    plot.setBackgroundPaint(Color.white);
    configureFont(chart, plot);
    plot.getDomainAxis().setVisible(true);
    // An empty yLabel hides the range axis and paints its gridlines white on the white background,
    // leaving only the curves. yLabel must not be null.
    plot.getRangeAxis().setVisible(!yLabel.isEmpty());
    plot.setRangeGridlinePaint(yLabel.isEmpty() ? Color.white : Color.gray);
    XYLineAndShapeRenderer r = (XYLineAndShapeRenderer) plot.getRenderer();
    // Draws every series with a 2-pixel line.
    r.setStroke(new BasicStroke(2.0f));
    saveChartImage(chart, width, height, path);
  }

  public static DefaultCategoryDataset createCategoryDataset(String[] seriesNames, float[][] y) throws Exception {
    return createCategoryDataset(seriesNames, y, null);
  }

  public static DefaultCategoryDataset createCategoryDataset(String[] seriesNames,
                                                             float[][] y,
                                                             String[] categories) throws Exception {
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    for (int j = 0; j < seriesNames.length; j++) {
      float[] values = y[j];
      String seriesName = seriesNames[j];
      for (int i = 0; i < values.length; i++) {
        String category;
        // Without a categories array, columns are named "1", "2", ... by position. With one, it
        // must be at least as long as each row of y.
        if (categories != null) {
          category = categories[i];
        } else {
          category = Integer.toString(i + 1);
        }
        // A repeated series and category pair updates the existing cell instead of adding a
        // column.
        dataset.addValue(values[i], seriesName, category);
      }
    }
    return dataset;
  }

  public static JFreeChart createHistogram(String seriesName, double[] data, String title, String xAxisLabel, String yAxisLabel, int numberBins) {
    IntervalXYDataset dataset = createHistogramDataset(seriesName, data, numberBins);

    JFreeChart chart = ChartFactory.createHistogram(
            title,
            xAxisLabel,
            yAxisLabel,
            dataset,
            PlotOrientation.VERTICAL,
            false,
            true,
            false
    );
    XYPlot xyPlot = (XYPlot) chart.getPlot();
    configureFont(chart, xyPlot);

    // When every data value is a whole number, the range axis is limited to integer tick units.
    if (isIntegerValued(data)) {
      xyPlot.getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    }

    chart.setBackgroundPaint(Color.white);
    return chart;
  }

  public static void createHistogramImageFile(double[] data, String title, String xAxisLabel, String yAxisLabel, int numberBins, String path, int width, int height) {
    JFreeChart chart = createHistogram("Series", data, title, xAxisLabel, yAxisLabel, numberBins);
    saveChartImage(chart, width, height, path);
  }

  private static IntervalXYDataset createHistogramDataset(String seriesName, double[] data, int numberBins) {
    HistogramDataset dataset = new HistogramDataset();
    // HistogramDataset splits the span from the smallest to the largest value into numberBins
    // equal bins.
    dataset.addSeries(seriesName, data, numberBins);
    return dataset;
  }

  public static void createPieChartImageFile(double[] data, String[] names, String title, String path, int width, int height, boolean showLegend, List<Color> colorList, int[] colorIndex) {
    JFreeChart chart = ChartFactory.createPieChart(
            title,  // chart title
            createPieChartDataset(data, names),
            showLegend,             // include legend
            false,                // tooltips
            false                // urls
    );
    chart.setBackgroundPaint(Color.white);
    // Section colours, and the pie label font, are applied only when both colorList and colorIndex
    // are given. Section i takes colorList.get(colorIndex[i]), so every index must be valid for
    // the list.
    if (colorList != null && colorIndex != null) {
      PiePlot plot = (PiePlot) chart.getPlot();
      for (int i = 0; i < colorIndex.length; i++) {
        plot.setSectionPaint(i, colorList.get(colorIndex[i]));
      }
      configureFont(chart, plot);
    }
    saveChartImage(chart, width, height, path);
  }

  private static PieDataset createPieChartDataset(double[] data, String[] names) {
    if (data.length != names.length) {
      throw new RuntimeException("Length of data array and names array do not match");
    }
    DefaultPieDataset dataset = new DefaultPieDataset();
    for (int i = 0; i < data.length; i++) {
      // setValue replaces the value of an existing key, so a repeated name leaves one slice
      // holding the last value.
      dataset.setValue(names[i], data[i]);
    }
    return dataset;
  }

  public static boolean isUnitInterval(double[] data) {
    boolean unitInterval = true;
    // An empty array counts as within the unit interval. The loop stops at the first value below 0
    // or above 1, e.g. {0.2, 1.0} gives true and {0.5, 1.2} gives false.
    for (int i = 0; i < data.length; i++) {
      if (data[i] < 0.0 || data[i] > 1.0) {
        unitInterval = false;
        break;
      }
    }
    return unitInterval;
  }

  public static boolean isIntegerValued(double[] data) {
    boolean result = true;
    for (int i = 0; i < data.length; i++) {
      // Math.round returns a long, which is compared back to the double: 3.0 rounds to 3 and
      // passes, while 2.5 rounds to 3 and fails. An empty array gives true.
      if (Math.round(data[i]) != data[i]) {
        result = false;
        break;
      }
    }
    return result;
  }

  public static JFreeChart createBarChart(String seriesName, double[] data, String[] categories, String title, String xAxisLabel, String yAxisLabel) {
    CategoryDataset dataset = createBarChartDataset(seriesName, data, categories);
    JFreeChart chart = ChartFactory.createBarChart(
            title,
            xAxisLabel,
            yAxisLabel,
            dataset,
            PlotOrientation.VERTICAL,
            false,
            true,
            false
    );

    chart.setAntiAlias(true);
    CategoryPlot plot = chart.getCategoryPlot();
    plot.setBackgroundPaint(Color.white);
    plot.setRangeGridlinePaint(Color.gray);
    // The "{2}" pattern shows each bar's value, formatted so that 3.14159 appears as "(3.14)".
    // Labels appear only when there are fewer than 100 categories.
    StandardCategoryItemLabelGenerator labelGenerator = new StandardCategoryItemLabelGenerator("{2}", new DecimalFormat("(###.##)"));
    plot.getRenderer().setSeriesItemLabelGenerator(0, labelGenerator);
    plot.getRenderer().setItemLabelsVisible(categories.length < 100);

    configureFont(chart, plot);
    // Adds up the characters of all category labels. Once the total passes 20 (for example four
    // six-letter labels make 24), the labels are tilted 45 degrees so they don't overlap.
    int totalLength = 0;
    for (int i = 0; i < categories.length; i++) {
      totalLength += categories[i].length();
    }

    CategoryAxis domainAxis = plot.getDomainAxis();
    if (totalLength > 20 && plot.getOrientation() == PlotOrientation.VERTICAL) {
      domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
    }
    // At 200 or more categories, tick marks and labels are hidden altogether.
    domainAxis.setTickMarksVisible(categories.length < 200);
    domainAxis.setTickLabelsVisible(categories.length < 200);

    // Unit-interval data fixes the axis at 0 to 1. Otherwise, whole-number data gets integer
    // ticks, and any other data keeps JFreeChart's automatic range.
    if (isUnitInterval(data)) {
      plot.getRangeAxis().setLowerBound(0.0);
      plot.getRangeAxis().setUpperBound(1.0);
    } else if (isIntegerValued(data)) {
      plot.getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    }
    return chart;
  }

  public static void createBarChartImageFile(double[] data, String[] categories, String title, String xAxisLabel, String yAxisLabel, String path, int width, int height) {
    // Every bar chart written by this method has the single series named "Degree"; the legend is
    // off, so the name is not drawn as a legend.
    JFreeChart chart = createBarChart("Degree", data, categories, title, xAxisLabel, yAxisLabel);
    saveChartImage(chart, width, height, path);
  }


  public static void createSpiderWebFile(String title, String[] seriesNames, float[][] y, String[] categories, String path, float maxValue, String color, int width, int height) {
    // Any failure while building the dataset or the chart is printed and no file is written.
    try {
      CategoryDataset dataset = createCategoryDataset(seriesNames, y, categories);
      final JFreeChart chart = createSpiderChart(dataset, maxValue, color, title);
      saveChartImage(chart, width, height, path);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static JFreeChart createSpiderChart(final CategoryDataset dataset, final double maxValue, final String color, String title) {
    SpiderWebPlot plot = new SpiderWebPlot(dataset);
    // The first axis starts at 54 degrees, and the 0.40 interior gap keeps 40 percent of the plot
    // area as a margin around the web.
    plot.setStartAngle(54.0);
    plot.setInteriorGap(0.40);
    Color color1 = getColorByName(color);
    if (color1 != null) {
      // setSeriesPaint without an index gives one colour to every series.
      plot.setSeriesPaint(color1);
    }

    // A maxValue of zero or less leaves the web's scale to the plot's own default.
    if (maxValue > 0) {
      plot.setMaxValue(maxValue);
    }
    plot.setToolTipGenerator(new StandardCategoryToolTipGenerator());
    // The chart is built without the default legend so that a LegendTitle can be added at the
    // bottom and given the look-and-feel font.
    final JFreeChart chart = new JFreeChart(title, TextTitle.DEFAULT_FONT, plot, false);
    LegendTitle legendTitle = new LegendTitle(plot);
    legendTitle.setPosition(RectangleEdge.BOTTOM);
    chart.addSubtitle(legendTitle);
    chart.setBackgroundPaint(Color.white);

    Font font = UIManager.getFont("TextField.font");
    if (font != null) {
      legendTitle.setItemFont(font);
    }

    // With more than 40 series (dataset rows), the legend is dropped.
    if (dataset.getRowCount() > 40) {
      chart.removeLegend();
    }
    return chart;
  }

  private static CategoryDataset createBarChartDataset(String seriesName, double[] data, String[] names) {
    if (data.length != names.length) {
      throw new RuntimeException("Length of data array and names array do not match");
    }
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    for (int i = 0; i < data.length; i++) {
      // As with the pie dataset, a repeated name overwrites the earlier bar instead of adding a
      // new one.
      dataset.setValue(data[i], seriesName, names[i]);
    }
    return dataset;
  }

  /**
   * @param dataset    the dataset for the chart.
   * @param title      the title for the chart.
   * @param xAxisLabel the domain axis label.
   * @param yAxisLabel the range axis label.
   * @param colorList  the available series colors.
   * @param colorIndex index into the color list for each series.
   * @return A chart.
   */
  public static JFreeChart createLineChart(final CategoryDataset dataset,
                                           final String title,
                                           final String xAxisLabel,
                                           final String yAxisLabel,
                                           final List<Color> colorList,
                                           final int[] colorIndex) {

    final JFreeChart chart = ChartFactory.createLineChart(
            title,       // chart title
            xAxisLabel,                      // domain axis label
            yAxisLabel,                         // range axis label
            dataset,                         // data
            PlotOrientation.VERTICAL,        // orientation
            true,                            // include legend
            true,                            // tooltips
            false                            // urls
    );
    final CategoryPlot plot = (CategoryPlot) chart.getPlot();
    plot.setBackgroundPaint(Color.white);
    // An empty y-axis label turns the range gridlines white, hiding them against the white
    // background.
    plot.setRangeGridlinePaint(yAxisLabel.isEmpty() ? Color.white : Color.gray);

    configureFont(chart, plot);

    final LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
    // Marks each data point with a filled shape on top of the line.
    renderer.setShapesVisible(true);
    renderer.setShapesFilled(true);
    if (colorList != null && colorIndex != null) {
      // Series i takes colorList.get(colorIndex[i]), and colours are set only when both arguments
      // are given.
      for (int i = 0; i < colorIndex.length; i++) {
        renderer.setSeriesPaint(i, colorList.get(colorIndex[i]));
      }
    }
    // With more than 40 series the legend is removed.
    if (dataset.getRowCount() > 40) {
      chart.removeLegend();
    }

    return chart;
  }

  public static void configureFont(JFreeChart chart, CategoryPlot plot) {
    configureFont(chart, plot.getDomainAxis(), plot.getRangeAxis());
  }

  public static void configureFont(JFreeChart chart, XYPlot plot) {
    configureFont(chart, plot.getDomainAxis(), plot.getRangeAxis());
  }

  /**
   * Does the same as the CategoryPlot overload of configureFont.
   */
  public static void configurePlot(JFreeChart chart, CategoryPlot plot) {
    configureFont(chart, plot.getDomainAxis(), plot.getRangeAxis());
  }

  public static void configureFont(JFreeChart chart, Axis domainAxis, Axis rangeAxis) {
    // Titles and axis labels get a bold version of the text field font at the same size, and tick
    // labels keep the plain font. Without such a font, the chart keeps JFreeChart's own fonts.
    Font font = UIManager.getFont("TextField.font");
    if (font != null) {
      Font boldFont = font.deriveFont(Font.BOLD, font.getSize());
      if (chart.getTitle() != null) {
        chart.getTitle().setFont(boldFont);
      }
      domainAxis.setLabelFont(boldFont);
      domainAxis.setTickLabelFont(font);
      rangeAxis.setTickLabelFont(font);
      rangeAxis.setLabelFont(boldFont);
    }
  }

  public static void configureFont(JFreeChart chart, PiePlot plot) {
    Font font = UIManager.getFont("TextField.font");
    if (font != null) {
      plot.setLabelFont(font);
    }
  }

  /**
   * Collects several XY series into one collection so they can be drawn as one line chart. The
   * distribution methods sample the current domain, by default from 0 up to but not including 1 in
   * steps of 0.01, which gives about 100 points.
   */
  public static class XYLineChartGenerator {
    private final XYSeriesCollection dataset;
    private double domainStart;
    private double domainEnd;
    private double step;
    private static final double EULER = Math.E;

    public XYLineChartGenerator() {
      dataset = new XYSeriesCollection();
      domainStart = 0.0;
      domainEnd = 1.0;
      step = 0.01;
    }

    public XYSeriesCollection getDataset() {
      return dataset;
    }

    /**
     * Affects only series added after this call. step must be positive, or the sampling loops
     * never reach end.
     */
    public void setDomain(double start, double end, double step) {
      domainStart = start;
      domainEnd = end;
      this.step = step;
    }

    public void addSeries(String name, float[] x, float[] values) throws Exception {
      if (x.length != values.length) {
        throw new Exception(("X and Y arrays have different sizes for function " + name));
      }
      // The false argument turns off auto-sorting, so points stay in the order given and the line
      // joins them in that order.
      XYSeries series = new XYSeries(name, false);
      for (int j = 0; j < x.length; j++) {
        series.add(x[j], values[j]);
      }
      dataset.addSeries(series);
    }

    public void addSeries(String name, double[] x, double[] values) throws Exception {
      if (x.length != values.length) {
        throw new Exception(("X and Y arrays have different sizes for function " + name));
      }
      XYSeries series = new XYSeries(name, false);
      for (int j = 0; j < x.length; j++) {
        series.add(x[j], values[j]);
      }
      dataset.addSeries(series);
    }

    public void addFourierSeries(String name, double[] frequencies, double[] fcoeffs) {
      try {
        // Arrays.copyOf trims or zero-pads the coefficients to the number of frequencies. Example:
        // 3 frequencies with 5 coefficients keep the first 3, and with 2 coefficients the third
        // value becomes 0.0.
        double[] powerSpectrum = Arrays.copyOf(fcoeffs, frequencies.length);
        addSeries(name, frequencies, powerSpectrum);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public void addNormalCDF(double mean, double variance) {
      XYSeries series = new XYSeries("Normal");
      for (double i = domainStart; i < domainEnd; i += step) {
        // Colt's Probability.normal gives the cumulative normal probability below i for the given
        // mean and variance.
        double prob = Probability.normal(mean, variance, i);
        series.add(i, prob);
      }
      dataset.addSeries(series);
    }

    public XYSeries addNormalPDF(double mean, double variance) {
      XYSeries series = new XYSeries("Normal PDF");
      // The density is 1/(sigma*sqrt(2*pi)) * exp(-(x-mean)^2/(2*variance)); with mean 0 and
      // variance 1 the peak at 0 is about 0.3989. The series is returned so the caller can change
      // it further.
      final double tempFactor = 1.0 / (Math.sqrt(variance) * Math.sqrt(2.0 * Math.PI));

      for (double i = domainStart; i < domainEnd; i += step) {
        double prob = tempFactor * Math.exp(-(i - mean) * (i - mean) / (2.0 * variance));
        series.add(i, prob);
      }
      dataset.addSeries(series);
      return series;
    }

    public void addGammaCDF(double alpha, double k) {
      XYSeries series = new XYSeries("Gamma");
      for (double i = domainStart; i < domainEnd; i += step) {
        // Each point is Colt's cumulative gamma probability at i for the two given parameters.
        double prob = Probability.gamma(alpha, k, i);
        series.add(i, prob);
      }
      dataset.addSeries(series);
    }

    public void addChiSquareCDF(double freedom) {
      XYSeries series = new XYSeries("ChiSquare");
      for (double i = domainStart; i < domainEnd; i += step) {
        // Each point is Colt's cumulative chi-square probability at i for the given degrees of
        // freedom.
        double prob = Probability.chiSquare(freedom, i);
        series.add(i, prob);
      }
      dataset.addSeries(series);
    }

    public void addBetaCDF(double alpha, double beta) {
      XYSeries series = new XYSeries("Beta");
      for (double i = domainStart; i < domainEnd; i += step) {
        // Each point is Colt's cumulative beta probability at i.
        double prob = Probability.beta(alpha, beta, i);
        series.add(i, prob);
      }
      dataset.addSeries(series);
    }

    public void addExponentialCDF(double scale) {
      XYSeries series = new XYSeries("Exponential");
      for (double i = domainStart; i < domainEnd; i += step) {
        // Computes 1 - e^(-x/scale); with scale 2, the point at x = 2 is 1 - e^-1, about 0.632.
        double prob = 1.0 - Math.pow(EULER, (-1.0 * i) / scale);
        series.add(i, prob);
      }
      dataset.addSeries(series);
    }

    public void addUniformCDF(double a, double b) {
      XYSeries series = new XYSeries("Uniform");
      for (double i = domainStart; i < domainEnd; i += step) {
        // Clamps the linear ramp to the range 0 to 1. With a = 0.2 and b = 0.6, x = 0.4 gives 0.5,
        // anything below 0.2 gives 0, and anything above 0.6 gives 1.
        double prob = Math.min(1.0, Math.max(0.0, (i - a) / (b - a)));
        series.add(i, prob);
      }
      dataset.addSeries(series);
    }

    public void createImageFile(String title, String xLabel, String yLabel, String path, int width, int height) throws Exception {
      // Renders every series added so far, using the same styling as the static XY line chart.
      createXYLineChartImageFile(title, xLabel, yLabel, getDataset(), path, width, height);
    }
  }
}
