package edu.cmu.casos.ora.gui.charts.overtime;

import edu.cmu.casos.ora.gui.charts.controller.ChartBuilder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.UIManager;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.CategoryLineAnnotation;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Builds over time (trend) line charts from data and saves them as image files.
 * <p/>
 * This is actually a wrapper around the ChartBuilder, which is more general for ORA.
 */
public class OverTimeBuilder {


  /**
   * Create the annotated trend chart.
   * Red threshold lines are drawn at +threshold and -threshold, with a gray line at zero.
   *
   * @param chartTitle       the chart title
   * @param categoryName     the category (domain) axis label
   * @param valueAxisName    the value axis name
   * @param categoryLabels   the labels for each category in the chart
   * @param values           the values for the chart
   * @param threshold        set the threshold of significance for the annotations
   * @param outputPath       the output path where the image file is stored
   * @param rowSetSize       passed to ChartBuilder.saveChartImage
   * @param numberColumnSets passed to ChartBuilder.saveChartImage
   */
  public static void createOverTimeAnnotatedFile(
      String chartTitle,
      String categoryName,
      String valueAxisName,
      String[] categoryLabels,
      float[][] values,
      float threshold,
      String outputPath,
      int rowSetSize,
      int numberColumnSets) {

    createOverTimeAnnotatedFile(
        chartTitle,
        categoryName,
        valueAxisName,
        null,
        categoryLabels,
        values,
        threshold,
        outputPath,
        rowSetSize,
        numberColumnSets);
  }

  public static void createOverTimeAnnotatedFile(
      String chartTitle,
      String categoryName,
      String valueAxisName,
      String[] seriesNames,
      String[] categoryLabels,
      float[][] values,
      float threshold,
      String outputPath,
      int rowSetSize,
      int numberColumnSets) {

    try {

      // Series names may be null; the two-color list below colors at most two series, and only if
      // the dataset has exactly two.
      DefaultCategoryDataset dataset = ChartBuilder.createCategoryDataset(seriesNames, values, categoryLabels);

      List<Color> colors = new ArrayList<Color>();
      colors.add(Color.blue);
      colors.add(Color.green);

      int[] colorIndexes = new int[2];
      colorIndexes[0] = 0;
      colorIndexes[1] = 1;

      JFreeChart chart = OverTimeBuilder.createLineChart(
          dataset,
          chartTitle,
          categoryName,
          valueAxisName,
          colors,
          colorIndexes
      );

      // Everything below assumes at least one column; with empty values there is nothing to
      // rescale or annotate.
      if (values.length > 0) {
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        double valuesRangeLow = plot.getRangeAxis().getLowerBound();
        // allow the range to be set by a threshold passed in
        double max = Math.max(threshold,
            Math.max(Math.abs(valuesRangeLow), Math.abs(plot.getRangeAxis().getUpperBound())));
        if (valuesRangeLow >= 0) { // all values are non-negative, force axis to go from 0 to positive max
          plot.getRangeAxis().setRange(0.0, max);
        } else {
          plot.getRangeAxis().setRange(-max, max);
        }

        // rotate the category labels by 45 degrees
        plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);

        String firstCat = dataset.getColumnKey(0).toString();
        String lastCat = dataset.getColumnKey(dataset.getColumnCount() - 1).toString();

        // The annotations go from the first category to the last, so every line spans the full
        // width of the chart.
        plot.addAnnotation(new CategoryLineAnnotation(firstCat, threshold, lastCat, threshold, Color.red, new BasicStroke(2.0f)));
        plot.addAnnotation(new CategoryLineAnnotation(firstCat, 0.0, lastCat, 0.0, Color.gray, new BasicStroke(1.0f)));
        plot.addAnnotation(new CategoryLineAnnotation(firstCat, -threshold, lastCat, -threshold, Color.red, new BasicStroke(2.0f)));
      }

      ChartBuilder.saveChartImage(chart, rowSetSize, numberColumnSets, outputPath);

    } catch (Exception e) {
      // Failures are only printed, so the caller gets no sign that the image was not written.
      e.printStackTrace();
    }
  }

  public static void createOverTimeFile(
          String chartTitle,
          String categoryName,
          String valueAxisName,
          String[] categoryLabels,
          float[][] values,
          String outputPath,
          int rowSetSize,
          int numberColumnSets) {

    // A null colors list and null colorIndexes select the default palette in createLineChart.
    createOverTimeFile(
            chartTitle,
            categoryName,
            valueAxisName,
            categoryLabels,
            values,
            outputPath,
            rowSetSize,
            numberColumnSets,
            null,
            null);
  }

  public static void createOverTimeFile(
          String chartTitle,
          String categoryName,
          String valueAxisName,
          String[] categoryLabels,
          float[][] values,
          String outputPath,
          int rowSetSize,
          int numberColumnSets,
          List<Color> colors,
          int[] colorIndexes
          ) {
    createOverTimeFile(
            chartTitle,
            categoryName,
            valueAxisName,
            null,
            categoryLabels,
            values,
            outputPath,
            rowSetSize,
            numberColumnSets,
            colors,
            colorIndexes
    );
  }

  public static void createOverTimeFile(
          String chartTitle,
          String categoryName,
          String valueAxisName,
          String[] seriesNames,
          String[] categoryLabels,
          float[][] values,
          String outputPath,
          int rowSetSize,
          int numberColumnSets) {
    createOverTimeFile(
            chartTitle,
            categoryName,
            valueAxisName,
            seriesNames,
            categoryLabels,
            values,
            outputPath,
            rowSetSize,
            numberColumnSets,
            null,
            null
    );
  }

  public static void createOverTimeFile(
          String chartTitle,
          String categoryName,
          String valueAxisName,
          String[] seriesNames,
          String[] categoryLabels,
          float[][] values,
          String outputPath,
          int rowSetSize,
          int numberColumnSets,
          List<Color> colors,
          int[] colorIndexes
          ) {
    try {
      CategoryDataset dataset = ChartBuilder.createCategoryDataset(seriesNames, values, categoryLabels);

      JFreeChart chart = OverTimeBuilder.createLineChart(
              dataset,
              chartTitle,
              categoryName,
              valueAxisName,
              colors,
              colorIndexes
      );

      ChartBuilder.saveChartImage(chart, rowSetSize, numberColumnSets, outputPath);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Create the Over Time line chart.
   *
   * @param dataset          the dataset to create the line chart
   * @param chartTitle       the chart title
   * @param domainAxisName   the category (domain) axis label
   * @param valueAxisName    the value axis name
   * @param colors           the colors to pick series colors from, or null for the defaults
   * @param colorIndexes     the index into colors for each series, or null for the defaults
   * @return JFreeChart the chart created
   */
  public static JFreeChart createLineChart(
          CategoryDataset dataset,
          String chartTitle,
          String domainAxisName,
          String valueAxisName,
          List<Color> colors,
          int[] colorIndexes
  ) {

    boolean disableLegend = false;

    JFreeChart chart = ChartFactory.createLineChart(
        chartTitle,
        domainAxisName,
        valueAxisName,
        dataset,
        PlotOrientation.VERTICAL,
        !disableLegend,  // legend
        true,    // tooltips
        false    // URLs
    );

    // Get a reference to the plot for further customization...
    CategoryPlot plot = (CategoryPlot) chart.getPlot();
    plot.setBackgroundPaint(Color.white);

    // grid line for value axis
    plot.setRangeGridlinePaint(valueAxisName.isEmpty() ? Color.white : Color.gray);

    Font theChartFont = UIManager.getFont("TextField.font"); // current theme font, if available
    if (theChartFont != null) {
      plot.getDomainAxis().setTickLabelFont(theChartFont);
      plot.getRangeAxis().setTickLabelFont(theChartFont);
      // The font is applied to the legend before the legend may be removed below, so getLegend()
      // is not null at this point.
      chart.getLegend().setItemFont(theChartFont);
    }

    LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
    renderer.setShapesVisible(true);
    renderer.setShapesFilled(true);
    // The stroke loop counts columns (categories), not rows (series), so series beyond the column
    // count keep the default stroke.
    for (int i = 0; i < dataset.getColumnCount(); i++) {
      renderer.setSeriesStroke(i, new BasicStroke(3.0f));
    }

    // Custom colors are used only when both are given and their sizes match. Each series i gets
    // colors[colorIndexes[i]], so every index must be within the list.
    if(colors!=null && colorIndexes!=null && colorIndexes.length==colors.size()){
      for (int i = 0 ; i<colorIndexes.length;i++) {
        renderer.setSeriesPaint(i, colors.get(colorIndexes[i]));
      }
    } else {
      List<Color> defaultColors = Arrays.asList(Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW.darker(), Color.MAGENTA);

      // The default palette is applied only when there are at most five columns; otherwise
      // JFreeChart's own series colors remain.
      if (dataset.getColumnCount() <= defaultColors.size()) {
        for (int i = 0; i < defaultColors.size(); i++) {
          renderer.setSeriesPaint(i, defaultColors.get(i));
        }
      }
    }

    // Legends do not show up well for large data sets. Turn them off.
    if (dataset.getRowCount() > 40) {
      chart.removeLegend();
    }

    if (dataset.getColumnCount()>5) {
      // rotate the category labels when there are many categories
      plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);
    }

    return chart;

  }

}
