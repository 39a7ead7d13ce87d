/*
 * Turns arrays of numbers into JFreeChart charts (XY line, histogram, pie, 3D bar, spider web and
 * category line) and writes them as PNG files. Each dataset builder converts arrays into a
 * JFreeChart dataset. Each chart method styles the plot with a white background, gridlines and
 * fonts from the Swing look-and-feel, then hands the chart to saveChartImage, which renders it and
 * writes the file. The nested XYLineChartGenerator collects several series, either given points or
 * distribution curves sampled over a configurable domain, into one collection and renders them
 * through the same XY line path. Write failures are printed, not thrown.
 */
package edu.cmu.casos.visualizer;

import cern.jet.stat.Probability;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import javax.swing.UIManager;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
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

public class ChartBuilder {

	/**
	 * Saves the image
	 *
	 * @param chart
	 * @param width
	 * @param height
	 * @param imageFileString
	 */
	public static void saveChartImage(JFreeChart chart, int width,
			int height, String imageFileString) {
		// The chart is rendered at exactly the requested pixel size, and the file is always PNG
		// whatever extension the name has.
		BufferedImage bufferedImage = chart.createBufferedImage(width, height);
		try {
			ImageBuilder.writeFileFromImage(imageFileString, bufferedImage,
					ImageBuilder.Format.PNG);
		} catch (IOException ioe) {
			// Callers get no signal of a failed write; a missing file after return is the only
			// symptom.
			ioe.printStackTrace();
		}
	}

	/**
	 * function to create the data set for an XY Plot
	 *
	 */  
	public static XYDataset createXYDataset( String[] functionNames, float[] xValues, float[][] yValues) throws Exception {
		// Missing or empty x or y arrays give a null dataset rather than an exception.
		if (xValues == null || xValues.length == 0)
			return null;

		if (yValues == null || yValues.length == 0)
			return null;


		XYSeriesCollection dataset = new XYSeriesCollection();

		// cycle over the various functions
		int nValues = xValues.length;

		// Row i of yValues belongs to functionNames[i], so yValues needs at least as many rows as
		// there are names; extra rows are ignored.
		for (int i = 0; i < functionNames.length; i++) {

			// Every row must match the x length: 5 x values and a 4-value row throw, naming that
			// function.
			if (nValues != yValues[i].length) {
				throw new Exception("X and Y arrays have different sizes for function "+functionNames[i]);
			}

			XYSeries data1 = new XYSeries(functionNames[i]);

			for (int j = 0; j < nValues; j++) {
				data1.add(xValues[j], yValues[i][j]);
			}

			dataset.addSeries(data1);
		}

		return dataset;
	}

	public static void createXYLineChartImageFile(
			String title,
			String xAxisLabel,
			String yAxisLabel,
			String[] functionNames, 
			float[] xValues,
			float[][] yValues,
			String imageFileString,
			int width,
			int height) throws Exception {

		// A null dataset from empty input is passed straight on to the chart method.
		XYDataset dataset = createXYDataset(functionNames, xValues, yValues);

		createXYLineChartImageFile(title, xAxisLabel, yAxisLabel, dataset, imageFileString, width, height);
	}

	/**
	 * saves an XY Plot as a image file
	 * 
	 * 
	 */
	public static void createXYLineChartImageFile(
			String title,
			String xAxisLabel,
			String yAxisLabel,
			XYDataset dataset,
			String fileName,
			int width,
			int height) throws Exception {

		// The chart goes to a static image, so tooltips and URLs are off; the legend stays on to
		// tell the functions apart.
		JFreeChart chart = ChartFactory.createXYLineChart(title, xAxisLabel, yAxisLabel, dataset,
				PlotOrientation.VERTICAL,
				true,   // legend
				false,  // tooltips
				false); // URLs

		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);

		configureFont(chart, plot);

		plot.getDomainAxis().setVisible(true);
		// show the rangeAxis only if has label
		plot.getRangeAxis().setVisible(!yAxisLabel.isEmpty());
		// With an empty y label the range axis is hidden and the gridlines are painted white,
		// which makes them invisible on the white background. The label must not be null, because
		// isEmpty is called on it.
		plot.setRangeGridlinePaint(yAxisLabel.isEmpty() ? Color.white : Color.gray);

		// The cast relies on createXYLineChart installing an XYLineAndShapeRenderer; the 2-pixel
		// stroke below then applies to every series.
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		float w = 2.0f;
		renderer.setStroke(new BasicStroke(w));

		saveChartImage(chart, width, height, fileName);

	}

	public static DefaultCategoryDataset createCategoryDataset(String[] series, float values[][]) throws Exception {
		// With no category names the columns are labelled "1", "2", and so on.
		return createCategoryDataset(series, values, null);
	}

	/**
	 * Create category data set
	 *
	 * @param series
	 * @param values
	 * @param categories
	 * @return
	 * @throws Exception
	 */
	public static DefaultCategoryDataset createCategoryDataset(String[] series, float values[][], String[] categories) throws Exception {

		String category = null;

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		// Each row of values is one series; rows may differ in length, but values needs at least
		// series.length rows.
		for (int i = 0; i < series.length; i++) {
			float[] vals = values[i]; 
			String s = series[i];
			float value;
			for (int j = 0; j < vals.length; j++) {
				if (categories != null){
					// Given names must cover the longest row, since column j reads categories[j].
					category = categories[j];
				}else{
					// Labels are 1-based: a row of 3 values yields the categories "1", "2" and
					// "3".
					category = Integer.toString(j + 1);
				}
				value = vals[j];
				// A repeated series/category pair replaces the earlier value, so duplicate
				// category names keep only the last value.
				dataset.addValue(value, s, category);
			}
		}

		return dataset;
	}

	/**
	 * creates an image file for a histogram
	 * 
	 * 
	 */
	public static void createHistogramImageFile( 
			double[] data,
			String title,
			String xAxisLabel,
			String yAxisLabel,
			int numberOfBins,
			String imageFileString,
			int width,
			int height) {

		// The histogram is a single series, so no legend is drawn.
		JFreeChart chart = ChartFactory.createHistogram(
				title, 
				xAxisLabel, 
				yAxisLabel,
				createHistogramDataset(data, numberOfBins), 
				PlotOrientation.VERTICAL,
				false, // legend
				false, // tooltips
				false // urls
				);

		chart.setBackgroundPaint(Color.white);

		saveChartImage(chart, width, height, imageFileString);

	}

	/**
	 * Facade to encapsulate data set for histograms.
	 * 
	 * 
	 */
	private static IntervalXYDataset createHistogramDataset(double[] data, int numberOfBins) {

		HistogramDataset dataset = new HistogramDataset();
		// HistogramDataset splits the span from the smallest to the largest data value into
		// numberOfBins bins of equal width.
		dataset.addSeries("", data, numberOfBins);

		return dataset;
	}

	public static void createPieChartImageFile(double[] data, String[] itemNames,
			String title, String imageFileString, int width, int height, boolean drawLegend, List<Color> colors, int[] nodeColorIndexes) {

		// Throws a RuntimeException if the two arrays differ in length.
		PieDataset dataset = createPieChartDataset(data, itemNames);

		JFreeChart chart = ChartFactory.createPieChart(title, dataset, drawLegend, false, false);

		chart.setBackgroundPaint(Color.white);

		// Colors and the label font are applied only when both the palette and the index array are
		// given.
		if (colors != null && nodeColorIndexes != null) {
			PiePlot plot = (PiePlot) chart.getPlot();

			for (int i=0; i<nodeColorIndexes.length; i++)
			{
				// Section i is painted with the palette entry at nodeColorIndexes[i]: for indexes
				// {2, 0}, the first slice gets colors.get(2) and the second gets colors.get(0).
				plot.setSectionPaint(i, colors.get(nodeColorIndexes[i]));
			}

			configureFont(chart, plot);
		}

		saveChartImage(chart, width, height, imageFileString);
	}

	private static PieDataset createPieChartDataset(double[] data, String[] itemNames) {

		if (data.length != itemNames.length) {
			throw new RuntimeException("Length of data array and names array do not match");
		}

		DefaultPieDataset dataset = new DefaultPieDataset();

		for (int i = 0; i < data.length; ++i) {
			// Setting a name that is already present replaces its value, so duplicate item names
			// merge into one slice that holds the last value.
			dataset.setValue(itemNames[i], data[i]);
		}

		return dataset;
	}
	
	/**
	 * Check if all values are in unit interval [0,1]
	 * 
	 * @param values
	 * @return
	 */
	private static boolean isUnitInterval(double[] values) {
		// An empty array counts as inside the unit interval.
		boolean isUnitInterval = true;
		for (int i = 0; i < values.length; i++) {
			if (values[i] < 0 || values[i] > 1) {
				isUnitInterval = false;
				break;
			}
		}		
		return isUnitInterval;
	}

	/**
	 * Create the bar chart image.
	 *
	 * @param data
	 * @param itemNames
	 * @param title
	 * @param xAxisLabel
	 * @param yAxisLabel
	 * @param imageFilename
	 * @param width
	 * @param height
	 */
	public static void createBarChartImageFile(double[] data, String[] itemNames, String title, String xAxisLabel, String yAxisLabel, String imageFilename, int width, int height) {

		// The single series is named "Degree" (see createBarChartDataset), so the legend is turned
		// off.
		JFreeChart chart = ChartFactory.createBarChart3D(title,
				xAxisLabel, 
				yAxisLabel,
				createBarChartDataset(data, itemNames),
				PlotOrientation.VERTICAL, 
				false, // legend
				false, // tooltips
				false // urls
				);

		CategoryPlot categoryPlot = chart.getCategoryPlot();

		categoryPlot.setBackgroundPaint(Color.WHITE);
		categoryPlot.setRangeGridlinePaint(Color.gray);

		configureFont(chart, categoryPlot);
		
		// If all labels together are extra long, we need to tilt them
		// just a bit, up at 45 degrees.
		int total_length = 0;
		for (int i = 0; i < itemNames.length; i++)
			total_length += itemNames[i].length();
		// Labels are tilted when their combined length exceeds 20 characters: four 6-character
		// names total 24 and are drawn at 45 degrees.
		if (total_length > 20) {
			CategoryPlot categoryPlot1 = chart.getCategoryPlot();
			CategoryAxis domainAxis = categoryPlot1.getDomainAxis();
			domainAxis.setCategoryLabelPositions(
					CategoryLabelPositions.UP_45);
		}

		// if all values in the range [0,1], set the lower and upper bound for the plot
		if (isUnitInterval(data)) {
			// Pinning the axis to 0..1 keeps small fractions from being auto-scaled to fill the
			// plot, so charts of proportions stay comparable.
			categoryPlot.getRangeAxis().setLowerBound(0);
			categoryPlot.getRangeAxis().setUpperBound(1);
		}

		saveChartImage(chart, width, height, imageFilename);
	}

	/**
	 * Create spider chart as png file
	 * 
	 * @param groupNames, memberNames, memberValues, fileName, width, height
	 */
	public static void createSpiderWebFile(String title, String[] groupNames, float[][] memberValues,
			String[] memberNames, String fileName, int width, int height) {
		try {
			// Group names become rows (one polygon each) and member names become columns (the
			// spokes), so memberValues[g][m] is group g's value for member m.
			CategoryDataset dataset = createCategoryDataset(groupNames, memberValues, memberNames);
			JFreeChart spiderWebChart = createSpiderChart(dataset, title);
			saveChartImage(spiderWebChart, width, height, fileName);
		} catch (Exception e) {
			// Any failure while building or saving is printed and the method returns normally.
			e.printStackTrace();
		}
	}

	public static JFreeChart createSpiderChart(CategoryDataset dataset, String title) {

		SpiderWebPlot plot = new SpiderWebPlot(dataset);

		// rotate the first axis by 54 degrees
		plot.setStartAngle(54);

		// gap between the plot area and the web
		plot.setInteriorGap(0.4);
		plot.setToolTipGenerator(new StandardCategoryToolTipGenerator());

		// Passing false skips the automatic legend, so a legend can be added by hand at the bottom
		// edge.
		JFreeChart chart = new JFreeChart(title, TextTitle.DEFAULT_FONT, plot, false);

		LegendTitle legendTitle = new LegendTitle(plot);
		legendTitle.setPosition(RectangleEdge.BOTTOM);
		chart.addSubtitle(legendTitle);
		chart.setBackgroundPaint(Color.white);

		// If the look-and-feel has no "TextField.font" entry, JFreeChart's default legend font
		// stays in place.
		Font font = UIManager.getFont("TextField.font");
		if (font != null) {
			legendTitle.setItemFont(font);
		}
				
		// Reduce decoration on large graphs.
		if (dataset.getRowCount() > 40)
			chart.removeLegend();

		return chart;
	}

	private static CategoryDataset createBarChartDataset(double[] data, String[] itemNames) {

		if (data.length != itemNames.length) {
			throw new RuntimeException("Length of data array and names array do not match");
		}

		DefaultCategoryDataset dataset = new DefaultCategoryDataset(); 

		for (int i = 0; i < data.length; ++i) {
			// Every bar belongs to one series keyed "Degree", with item names as categories; a
			// repeated name overwrites the earlier bar.
			dataset.setValue(data[i], "Degree", itemNames[i]);
		} 

		return dataset;
	}


	public static JFreeChart createLineChart(
			CategoryDataset dataset,
			String title,
			String xAxisLabel,
			String yAxisLabel,
			List<Color> colors, int[] nodeColorIndices) {
		JFreeChart chart = ChartFactory.createLineChart(title, 
				xAxisLabel, 
				yAxisLabel, 
				dataset,
				PlotOrientation.VERTICAL, 
				true,   // legend
				true,   // tooltips
				false); // URLs

		CategoryPlot plot = (CategoryPlot) chart.getPlot();   
		plot.setBackgroundPaint(Color.white);
		// When the y label is empty the gridlines blend into the white background, but the range
		// axis stays visible, unlike the XY line chart.
		plot.setRangeGridlinePaint(yAxisLabel.isEmpty() ? Color.white : Color.gray);

		configureFont(chart, plot);

		LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
		// Each data point gets a filled marker on top of the connecting line.
		renderer.setShapesVisible(true);
		renderer.setShapesFilled(true);

		if (colors != null && nodeColorIndices != null) {
			for (int i = 0; i < nodeColorIndices.length; i++) {
				// Series i is painted with colors.get(nodeColorIndices[i]), so the indices map row
				// order to palette entries.
				renderer.setSeriesPaint(i, colors.get(nodeColorIndices[i]));
			}
		}

		// Reduce decoration on large graphs.
		if (dataset.getRowCount() > 40)
			chart.removeLegend();

		return chart;  
	}

	/**
	 * Configure scale and font for plot labels
	 * 
	 * @param chart
	 * @param plot
	 */
	public static void configureFont(JFreeChart chart, CategoryPlot plot) {
		configureFont(chart, plot.getDomainAxis(), plot.getRangeAxis());
	}

	public static void configureFont(JFreeChart chart, XYPlot plot) {
		configureFont(chart, plot.getDomainAxis(), plot.getRangeAxis());
	}

	public static void configurePlot(JFreeChart chart, CategoryPlot plot) {
		// Does the same as configureFont for a category plot.
		configureFont(chart, plot.getDomainAxis(), plot.getRangeAxis());
	}


	/**
	 * Configure scale and font for plot labels
	 * 
	 * @param chart
	 * @param domainAxis
	 * @param rangeAxis
	 */
	public static void configureFont(JFreeChart chart, Axis domainAxis, Axis rangeAxis) {
		// Fonts come from the Swing UIManager; when the key is absent, all JFreeChart defaults are
		// left untouched.
		Font labelFont = UIManager.getFont("TextField.font");
		if (labelFont != null) {
			// The title font is a bold, slightly larger version of the label font.
			Font titleFont = labelFont.deriveFont(Font.BOLD, labelFont.getSize() + 4);
			chart.getTitle().setFont(titleFont);
			domainAxis.setLabelFont(titleFont);
			domainAxis.setTickLabelFont(labelFont);
			rangeAxis.setTickLabelFont(labelFont);
			rangeAxis.setLabelFont(titleFont);
		}
	}

	/**
	 * Configure scale and font for plot labels
	 * 
	 * @param chart
	 * @param plot
	 */
	public static void configureFont(JFreeChart chart, PiePlot plot) {
		Font labelFont = UIManager.getFont("TextField.font");
		if (labelFont != null) {
			// Only the slice label font is changed; the chart title keeps its default.
			plot.setLabelFont(labelFont);
		}
	}

	/**
	 * Holds one growing series collection. The sampling domain defaults to [0, 1) with step 0.01,
	 * so setDomain must be called before the add methods for it to take effect. Each curve samples
	 * from domainMin while x is less than domainMax, giving about 100 points by default. The step
	 * must be positive or the loops never end.
	 */
	public static class XYLineChartGenerator {
		private static final double EULER = Math.E;
		private final XYSeriesCollection dataset = new XYSeriesCollection();
		private double domainMin = 0;
		private double domainMax = 1;
		private double step = 0.01;

		public XYDataset getDataset() {
			return dataset;
		}

		public void setDomain(double min, double max, double step) {
			this.domainMin = min;
			this.domainMax = max;
			this.step = step;
		}

		public void addSeries(String seriesName, float[] xValues , float[] yValues) throws Exception {
			if (xValues.length != yValues.length) {
				throw new Exception("X and Y arrays have different sizes for function "+seriesName);
			}

			// Passing false turns off auto-sorting, so points stay in the given order and the line
			// joins them in that order.
			XYSeries series = new XYSeries(seriesName, false);
			for (int j = 0; j < xValues.length; j++) {
				series.add(xValues[j], yValues[j]);
			}
			dataset.addSeries(series);
		}

		public void addSeries(String seriesName, double[] xValues , double[] yValues) throws Exception {
			if (xValues.length != yValues.length) {
				throw new Exception("X and Y arrays have different sizes for function "+seriesName);
			}

			XYSeries series = new XYSeries(seriesName, false);
			for (int j = 0; j < xValues.length; j++) {
				series.add(xValues[j], yValues[j]);
			}
			dataset.addSeries(series);
		}

		public void addNormalCDF(double mean, double variance) {
			String seriesName = "Normal";
			XYSeries series = new XYSeries(seriesName);
			for (double i = domainMin; i < domainMax; i+= step) {
				// Colt's normal(mean, variance, x) is the cumulative probability up to x.
				series.add(i, Probability.normal(mean, variance, i));
			}
			dataset.addSeries(series);
		}

		public XYSeries addNormalPDF(double mean, double variance) {
			String seriesName = "Normal PDF";
			XYSeries series = new XYSeries(seriesName);
			// The density is coeff times exp(-(x-mean)^2/(2 variance)), with coeff equal to
			// 1/(sigma times the square root of 2 pi); for variance 1 the peak at x = mean is
			// about 0.399.
			double coeff = 1. / (Math.sqrt(variance) * Math.sqrt(2 * Math.PI)); 
			for (double i = domainMin; i < domainMax; i+= step) {
				series.add(i, coeff * Math.exp(-(i - mean) * (i - mean) / (2 * variance)));
			}
			dataset.addSeries(series);
			// The series is returned so the caller can adjust it after it has been added.
			return series;
		}

		public void addGammaCDF(double mean, double variance) {
			String seriesName = "Gamma";
			XYSeries series = new XYSeries(seriesName);
			for (double i = domainMin; i < domainMax; i+= step) {
				// Moment matching: the rate is mean/variance and the shape is mean^2/variance. For
				// mean 2 and variance 1 this gives rate 2 and shape 4.
				series.add(i, Probability.gamma(mean / variance, mean * mean / variance, i));
			}
			dataset.addSeries(series);
		}

		public void addChiSquareCDF(double mean) {
			String seriesName = "ChiSquare";
			XYSeries series = new XYSeries(seriesName);
			for (double i = domainMin; i < domainMax; i+= step) {
				// A chi-square distribution's mean equals its degrees of freedom, so the mean is
				// passed as the degrees of freedom.
				series.add(i, Probability.chiSquare(mean, i));
			}
			dataset.addSeries(series);
		}
		
		public void addBetaCDF(double v1, double v2) {
			String seriesName = "Beta";
			XYSeries series = new XYSeries(seriesName);
			// Points are sampled over the configured domain; v1 and v2 are the shape parameters.
			for (double i = domainMin; i < domainMax; i+= step) {
				series.add(i, Probability.beta(v1, v2, i));
			}
			dataset.addSeries(series);
		}

		public void addExponentialCDF(double param) {
			String seriesName = "Exponential";
			XYSeries series = new XYSeries(seriesName);
			double mean;
			for (double i = domainMin; i < domainMax; i+= step) {
				// This computes e^(-x/param), so param acts as the mean; at x = param = 2 the CDF
				// is 1 - e^-1, about 0.632.
				mean = Math.pow(EULER, -1 * i / param);
				series.add(i, 1 - mean);
			}
			dataset.addSeries(series);
		}

		public void addUniformCDF(double v1, double v2) {
			String seriesName = "Uniform";
			XYSeries series = new XYSeries(seriesName);
			for (double i = domainMin; i < domainMax; i+= step) {
				// A linear ramp clamped to [0, 1]: for v1 = 0 and v2 = 4, x = 1 gives 0.25 and any
				// x of 4 or more gives 1.
				series.add(i, Math.min(1, Math.max(0, (i - v1) / (v2 - v1))));
			}
			dataset.addSeries(series);
		}

		public void createImageFile(String title,
				String xAxisLabel,
				String yAxisLabel,
				String fileName,
				int width,
				int height) throws Exception {

			// The dataset is never cleared, so each image includes every series added so far.
			ChartBuilder.createXYLineChartImageFile(title, xAxisLabel, yAxisLabel, getDataset(), fileName, width, height);
		}
	}
}
