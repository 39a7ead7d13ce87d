/*
 * Renders category line charts of values over time and writes them to image files through
 * ChartBuilder. The createOverTimeFile overloads fill in null row keys and null colors, and each
 * reaches the version that builds the dataset, styles the chart with createLineChart and saves it.
 * The annotated variant adds fixed blue and green series colors, a symmetric range axis, and
 * horizontal lines at plus and minus a threshold and at zero. Failures in either path are printed
 * and swallowed, so callers get no error back.
 */
package edu.cmu.casos.OraUI.OverTimeWindow;

import edu.cmu.casos.visualizer.ChartBuilder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.util.ArrayList;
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

public class OverTimeBuilder {

    public static void createOverTimeFile(String title, String domainLabel, String rangeLabel, String columnKeys[], float[][] data,
            String imageFileName, int width, int height) {
        createOverTimeFile(title, domainLabel, rangeLabel, null, columnKeys, data, imageFileName, width, height, null, null);
    }

    public static void createOverTimeFile(String title, String domainLabel, String rangeLabel, String columnKeys[], float[][] data,
            String imageFileName, int width, int height, List<Color> colorsList, int[] colorsIndeces) {
        createOverTimeFile(title, domainLabel, rangeLabel, null, columnKeys, data, imageFileName, width, height, colorsList, colorsIndeces);
    }

    public static void createOverTimeFile(String title, String domainLabel, String rangeLabel, String rowKeys[], String columnKeys[], float[][] data,
            String imageFileName, int width, int height) {
        createOverTimeFile(title, domainLabel, rangeLabel, rowKeys, columnKeys, data, imageFileName, width, height, null, null);
    }

    /**
     * Passes data with columnKeys and rowKeys to ChartBuilder.createCategoryDataset. Colors are
     * applied only when both colorsList and colorsIndeces are non-null.
     */
    public static void createOverTimeFile(String title, String domainLabel, String rangeLabel, String rowKeys[], String columnKeys[], float[][] data,
            String imageFileName, int width, int height, List<Color> colorsList, int[] colorsIndeces) {

        try {
            // Create Dataset
            DefaultCategoryDataset dataset = ChartBuilder.createCategoryDataset(columnKeys, data, rowKeys);

            // Create Chart
            JFreeChart chart = createLineChart(dataset, title, domainLabel, rangeLabel, colorsList, colorsIndeces);

            // Save Chart
            ChartBuilder.saveChartImage(chart, width, height, imageFileName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void createOverTimeAnnotatedFile(String pTitle, String domainLabel, String rangeLabel, String pColumnKeys[], float[][] pData,
            float threshold, String imageFileName, int width, int height) {
        createOverTimeAnnotatedFile(pTitle, domainLabel, rangeLabel, null, pColumnKeys, pData, threshold, imageFileName, width, height);
    }

    public static void createOverTimeAnnotatedFile(String pTitle, String domainLabel, String rangeLabel, String pRowKeys[], String pColumnKeys[], float[][] pData,
            float threshold, String imageFileName, int width, int height) {

        try {
            // Create Dataset
            DefaultCategoryDataset dataset = ChartBuilder.createCategoryDataset(pColumnKeys, pData, pRowKeys);

            // Create Colors List
            List<Color> colorsList = new ArrayList<Color>();
            colorsList.add(Color.blue);
            colorsList.add(Color.green);

            // Series 0 is drawn blue and series 1 green; any further series keep the renderer's
            // default paint.
            int[] colorIndeces = new int[2];
            colorIndeces[0] = 0;
            colorIndeces[1] = 1;

            // Create Chart
            JFreeChart chart = createLineChart(dataset, pTitle, domainLabel, rangeLabel, colorsList, colorIndeces);

            // Add threshold lines
            if (pData.length > 0) {
                CategoryPlot plot = (CategoryPlot) chart.getPlot();

                double min = plot.getRangeAxis().getLowerBound();

                // Make sure threshold fits inside the graph
                double bound = Math.max(Math.abs(min), Math.abs(plot.getRangeAxis().getUpperBound()));
                bound = Math.max(threshold, bound);

                // Set Ranges
                if (min >= 0) {
                    // With a non-negative lower bound the axis starts at zero, so the negative
                    // threshold line lies below the visible range.
                    plot.getRangeAxis().setRange(0, bound);
                } else {
                    plot.getRangeAxis().setRange(-bound, bound);
                }

                // Set Domain Labels orientation
                plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);

                //
                // Add Threshold Annotations
                //

                // Upper threshold
                String startColumnKey = dataset.getColumnKey(0).toString();
                String endColumnKey = dataset.getColumnKey(dataset.getColumnCount() - 1).toString();
                CategoryLineAnnotation positiveThreshold = new CategoryLineAnnotation(startColumnKey, threshold, endColumnKey, threshold, Color.red, new BasicStroke(2.0f));
                plot.addAnnotation(positiveThreshold);

                // Zero line
                CategoryLineAnnotation zeroLine = new CategoryLineAnnotation(startColumnKey, 0, endColumnKey, 0, Color.gray, new BasicStroke(1.0f));
                plot.addAnnotation(zeroLine);

                // Lower threshold
                CategoryLineAnnotation negativeThreshold = new CategoryLineAnnotation(startColumnKey, -threshold, endColumnKey, -threshold, Color.red, new BasicStroke(2.0f));
                plot.addAnnotation(negativeThreshold);

            }

            // Save Chart
            ChartBuilder.saveChartImage(chart, width, height, imageFileName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the plot's renderer to be a LineAndShapeRenderer, as ChartFactory.createLineChart
     * installs. rangeLabel must be non-null, because isEmpty is called on it.
     */
    public static JFreeChart createLineChart(CategoryDataset dataset, String title,
            String domainLabel, String rangeLabel,
            List<Color> colorList, int[] colorIndeces) {

        // create the chart...
        JFreeChart lineChart = ChartFactory.createLineChart(title, domainLabel, rangeLabel, dataset, PlotOrientation.VERTICAL, true, true, false);

        // set grid background
        CategoryPlot plot = (CategoryPlot) lineChart.getPlot();
        plot.setBackgroundPaint(Color.white);

        // range gridlines are hidden (painted white) when there is no range label
        Paint gridLinePaint = Color.gray;
        if (rangeLabel.isEmpty()) {
            gridLinePaint = Color.white;
        }

        plot.setRangeGridlinePaint(gridLinePaint);

        // change label fonts
        Font font = UIManager.getFont("TextField.font");
        if (font != null) {
            plot.getDomainAxis().setTickLabelFont(font);
            plot.getRangeAxis().setTickLabelFont(font);
            lineChart.getLegend().setItemFont(font);
        }

        LineAndShapeRenderer lineRenderer = (LineAndShapeRenderer) plot.getRenderer();
        lineRenderer.setShapesVisible(true);
        lineRenderer.setShapesFilled(true);

        // Set Colors
        if ((null != colorList) && (null != colorIndeces)) {
            int seriesIndex = 0;
            // colorIndeces maps series position to a colorList entry: {0, 1} paints series 0 with
            // colorList.get(0) and series 1 with colorList.get(1). An index outside colorList
            // throws, and that exception reaches the caller of createLineChart.
            for (int colorIndex : colorIndeces) {
                lineRenderer.setSeriesPaint(seriesIndex, colorList.get(colorIndex));
                seriesIndex++;
            }

        }

        // Set Legend to Invisible if data series are more than 40
        int verticalAxisLimit = 40;
        // With more than 40 rows (series), the legend is removed entirely.
        if (dataset.getRowCount() > verticalAxisLimit) {
            lineChart.removeLegend();
        }

        return lineChart;
    }
}
