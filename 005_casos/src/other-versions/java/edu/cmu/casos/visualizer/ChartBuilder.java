/*
 * Static helpers turn plain arrays into JFreeChart charts (XY line, category line, histogram, pie,
 * 3D bar, spider web) and write them as PNG files. Each create...ImageFile method builds a dataset
 * from the arrays and creates the chart through ChartFactory or a direct constructor. It then
 * styles the chart with a white background and fonts from the Swing look-and-feel through
 * configureFont, and passes it to saveChartImage, which renders an image of the requested size and
 * writes it through ImageBuilder. The nested XYLineChartGenerator collects several series in one
 * collection, either raw arrays or distribution curves sampled over a shared domain, and renders
 * them through the same XY line path. Write errors are printed rather than thrown.
 */
package edu.cmu.casos.visualizer;

import cern.jet.stat.Probability;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.UIManager;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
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
	 * Compares case-insensitively, so "RED" and "red" both match. Only red, blue, green, yellow
	 * and orange are recognized. Null, empty or any other name gives null, and createSpiderChart
	 * then keeps the plot's default series colors.
	 */
	public static Color getColorByName(String name){
		if(name != null && !name.isEmpty()){
			if(name.equalsIgnoreCase("red"))
				return Color.red;
			
			else if(name.equalsIgnoreCase("blue"))
				return Color.blue ;
			
			else if(name.equalsIgnoreCase("green"))
				return Color.green;
			
			else if(name.equalsIgnoreCase("yellow"))
				return Color.yellow;
			
			else if(name.equalsIgnoreCase("orange"))
				return Color.orange;
			
			else if(name.equalsIgnoreCase("orange"))
				return Color.orange;
			
		}
		return null;
	}
	
	
	/**
	 * Renders the chart at width by height pixels and writes it as PNG. An IOException from the
	 * write is printed and swallowed, so callers get no sign of whether the file exists.
	 */
	public static void saveChartImage(JFreeChart chart, int width, int height, String filepath){
		
		BufferedImage buffImg = chart.createBufferedImage(width, height);
		try {
			ImageBuilder.writeFileFromImage(filepath, buffImg, ImageBuilder.Format.PNG);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		
	}
	/**
	 * Null or empty xValues or data returns null rather than an empty collection. Every row
	 * data[i] must have exactly xValues.length entries, or an Exception naming that series is
	 * thrown, and data needs at least names.length rows. Example: names {"a","b"}, xValues {0,1},
	 * data {{5,6},{7,8}} gives series a: (0,5),(1,6) and series b: (0,7),(1,8).
	 */
	public static XYDataset createXYDataset(String[] names, float[] xValues, float[][] data) throws Exception
    {
		if(xValues == null || xValues.length == 0)
			return null;
		if(data == null || data.length == 0)
			return null;
        final XYSeriesCollection dataset = new XYSeriesCollection();
        
        int domSize = xValues.length;
        for (int i=0; i < names.length; i++){
            float[] yValues = data[i];
            if (domSize != yValues.length) {
            	throw  new Exception("X and Y arrays have different sizes for function "+names[i]);
            }
            final XYSeries series = new XYSeries(names[i]);
            for (int j=0; j<domSize; j++)
            	series.add(xValues[j], yValues[j]);
            dataset.addSeries(series);
        }
        return dataset;
    }

	public static void createXYLineChartImageFile(String title, String xLabel,String yLabel, String[] yLabels,
			float[] xValues, float[][] yValues, String filepath, int width, int height) throws Exception{
		
		// A null dataset from empty input is passed on unchanged to the overload below.
		XYDataset dataSet = createXYDataset(yLabels, xValues, yValues);
		createXYLineChartImageFile (title,xLabel,yLabel, dataSet, filepath, width, height);
	}
	
	public static void createXYLineChartImageFile (String title, String xLabel, String yLabel, 
		XYDataset dataSet, String filepath, int width, int height) throws Exception {

		// The chart is vertical, with a legend and without tooltips or URLs.
		JFreeChart chart = ChartFactory.createXYLineChart(title, xLabel, yLabel, dataSet, 
												  PlotOrientation.VERTICAL, true, false, false);
        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.white);
        configureFont(chart,plot);
        plot.getDomainAxis().setVisible(true);
        // An empty yLabel hides the range axis and paints its gridlines white, so they vanish into
        // the white background. yLabel must not be null, since isEmpty is called on it.
        plot.getRangeAxis().setVisible(!yLabel.isEmpty());
        plot.setRangeGridlinePaint(yLabel.isEmpty()?Color.white:Color.gray);
	    XYItemRenderer rend = plot.getRenderer();
	    // The cast relies on the renderer that ChartFactory.createXYLineChart installs. The
	    // 2-pixel stroke thickens every series line.
	    XYLineAndShapeRenderer xyl = (XYLineAndShapeRenderer) rend;
	    xyl.setStroke(new BasicStroke(2));
	    
		saveChartImage(chart, width, height, filepath);
	}
	
	
	public static DefaultCategoryDataset createCategoryDataset(String[] names, float[][] data)
			throws Exception {
		// Passing null as the labels numbers the categories "1", "2", "3" and so on.
		return createCategoryDataset(names, data, null);
	}

	/**
	 * Each value data[s][i] goes under row key names[s] and a column key that is xvalues[i] when
	 * given, else the 1-based position as text. Example: names {"A"}, data {{0.2,0.4}} and xvalues
	 * null give (A,"1")=0.2 and (A,"2")=0.4. Rows may differ in length, but a given xvalues needs
	 * at least as many entries as the longest row.
	 */
	public static DefaultCategoryDataset createCategoryDataset(String[] names, float[][] data, String[] xvalues)
			throws Exception {
		DefaultCategoryDataset dataSet = new DefaultCategoryDataset();
		for (int seriesIndex = 0; seriesIndex < names.length; seriesIndex++){    	
			float[] yValues = data[seriesIndex];
			String seriesName = names[seriesIndex];
			for (int i=0; i<yValues.length; i++) {
				String item;
				if(xvalues != null)					
					item = xvalues[i];
				else
					item = Integer.toString(i+1);
				dataSet.addValue(yValues[i], seriesName, item);				
			}    		
		}
		return dataSet;
	}

	public static void createHistogramImageFile(double[] data, String title, String xLabel,
			String yLabel, int binCount, String filepath, int width, int height ){
		
		// Builds a vertical histogram with no legend, tooltips or URLs from data split into
		// binCount bins.
		JFreeChart histChart = ChartFactory.createHistogram(title, xLabel, yLabel,
	            createHistogramDataset(data, binCount), PlotOrientation.VERTICAL, false, false, false);
		histChart.setBackgroundPaint(Color.white);	    
		saveChartImage(histChart, width, height, filepath);
	}
	
	private static IntervalXYDataset createHistogramDataset(double[] data, int binCount) {        
		HistogramDataset dataSet = new HistogramDataset();        
		// Adds the values as one series with an empty key; HistogramDataset spreads the bins
		// evenly between the minimum and maximum of data.
		dataSet.addSeries("",data, binCount);        
		return dataSet;
	 }
	
	public static void createPieChartImageFile(double[] data, String[] labels, String title,
			String filepath, int width, int height, boolean legend, List<Color> colors, int[] indexes){
		
		JFreeChart pieChart = ChartFactory.createPieChart(title,
	    		createPieChartDataset(data, labels), legend, false, false);
		pieChart.setBackgroundPaint(Color.white);
		// Section i gets colors.get(indexes[i]), so indexes picks a palette entry for each section
		// in dataset order. The label font is set only inside this branch, so without both lists
		// the chart keeps JFreeChart's default label font.
		if (colors != null && indexes != null) {
			PiePlot plot = (PiePlot)pieChart.getPlot();
			for(int i=0; i<indexes.length; i++)
				plot.setSectionPaint(i, colors.get(indexes[i]));
			configureFont(pieChart,plot);
		}
		saveChartImage(pieChart, width, height, filepath);
	 }   
    
    private static PieDataset createPieChartDataset(double[] data, String[] labels) {    	
    	// Slices are keyed by label; if a label repeats, the later value replaces the earlier one
    	// in DefaultPieDataset.
    	if (data.length != labels.length)
    		throw new RuntimeException("Length of data array and names array do not match");
    	DefaultPieDataset piedataset = new DefaultPieDataset();
    	for(int i=0; i<data.length; i++)
    		piedataset.setValue(labels[i], data[i]);         
    	return piedataset;     
    }
    
    /**
     * Checks if all values in an array are in
     * the range [0,1] or not
     * @param values
     * @return
     */
    private static boolean isUnitInterval(double [] values){
    	// An empty array returns true, so a bar chart with no values also gets the fixed 0 to 1
    	// axis.
    	for(int i=0; i<values.length; i++){
    		if(values[i] < 0 || values[i] > 1)
    			return false;
    	}
    	return true;
    }
    
	public static void createBarChartImageFile(double[] data, String[] labels, String title, 
			String xLabel, String yLabel, String filepath, int width, int height){
		// A 3D vertical bar chart of one series, with no legend, tooltips or URLs.
		JFreeChart barChart = ChartFactory.createBarChart3D(title, xLabel, yLabel, 
				createBarChartDataset(data, labels), PlotOrientation.VERTICAL, false, false, false);
	    barChart.setAntiAlias(true);
	    CategoryPlot plot = (CategoryPlot) barChart.getCategoryPlot();
	    plot.setBackgroundPaint(Color.white);
	    plot.setRangeGridlinePaint(Color.gray);
	    // "{2}" selects the bar's value, and the DecimalFormat keeps up to two decimals inside
	    // parentheses, so 3.5 is shown as "(3.5)". Only series 0 gets these labels, and it is the
	    // only series createBarChartDataset builds.
	    StandardCategoryItemLabelGenerator generator = new StandardCategoryItemLabelGenerator("{2}",new DecimalFormat("(###.##)"));
	    plot.getRenderer().setSeriesItemLabelGenerator(0, generator );    
	    plot.getRenderer().setItemLabelsVisible(true);
	    configureFont(barChart,plot);
	    // Category labels are tilted 45 degrees once their combined length exceeds 20 characters,
	    // for example five labels of five letters each (25).
	    int totalNameLength = 0;
	    for(int i =0; i < labels.length; i++)
	    	totalNameLength += labels[i].length();
	    if(totalNameLength > 20)
	    	plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);
	    // When every value lies in [0,1], the range axis is fixed to 0..1 instead of fitted to the
	    // data.
	    if(isUnitInterval(data)){
	    	plot.getRangeAxis().setLowerBound(0.0);
	    	plot.getRangeAxis().setUpperBound(1.0);
	    }
	    saveChartImage(barChart, width, height, filepath);
	}
	
	/**
	 * Series become rows and categoriesNames become columns of the dataset. Any exception, from
	 * building the dataset or the chart, is printed and swallowed.
	 */
	public static void createSpiderWebFile(String title, String[] seriesNames, float[][] data,
			String[] categoriesNames, String filepath, float max, String color, 
			int width, int height){		
		 try {			 
			 DefaultCategoryDataset spiderDataset = createCategoryDataset(seriesNames, data, categoriesNames);
			 JFreeChart spiderChart = createSpiderChart(spiderDataset, max, color, title);
			 saveChartImage(spiderChart, width, height, filepath);
		 
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	
	public static JFreeChart createSpiderChart(CategoryDataset dataset, double maxValue, String colorStr,
			String chartTitle) {
		SpiderWebPlot plot = new SpiderWebPlot(dataset);
		// The first spoke starts at 54 degrees, and an interior gap of 0.4 leaves that fraction of
		// the plot area free around the web.
		plot.setStartAngle(54);
		plot.setInteriorGap(0.4);
		Color spiderColor = getColorByName(colorStr);
		// A recognized color name paints every series that one color.
		if(spiderColor != null)
			plot.setSeriesPaint(spiderColor);
		// A positive maxValue fixes the value of the outer ring; zero or a negative value keeps
		// the plot's default.
		if	(maxValue > 0)
			plot.setMaxValue(maxValue);
		// set the tooltip generator
		plot.setToolTipGenerator(new StandardCategoryToolTipGenerator());

		// Passing false here suppresses the default legend, so the bottom LegendTitle added below
		// is the only one.
		JFreeChart result = new JFreeChart(chartTitle,
				TextTitle.DEFAULT_FONT, plot, false);

		LegendTitle legend = new LegendTitle(plot);
		legend.setPosition(RectangleEdge.BOTTOM);
		result.addSubtitle(legend);
		result.setBackgroundPaint(Color.white); 
		Font font = UIManager.getFont("TextField.font");
		if (font != null) {
			legend.setItemFont(font);
		}
		// Rows are the series here, so the legend is removed when there are more than 40 series.
		int numCategories = dataset.getRowCount();
		if(numCategories > 40)//remove legend when there are too many rows in the dataset
			result.removeLegend();
		return result;
	}
	
    private static CategoryDataset createBarChartDataset(double[] data, String[] labels) {    	
    	if (data.length != labels.length)
    		throw new RuntimeException("Length of data array and names array do not match");
        // Every value goes into the single row "Degree", with one column per label. A repeated
        // label shares a column, and the later value wins.
        final String degree = "Degree";       
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (int i = 0; i < data.length; i++)  {
            dataset.setValue(data[i], degree, labels[i]);
        }
        return dataset;
    }
    
	public static JFreeChart createLineChart(CategoryDataset dataSet,
			String title, String xLabel, String yLabel, List<Color> colors, int[] indexes){		
		// A vertical category line chart with a legend and tooltips; the chart is returned without
		// being saved.
		JFreeChart lineChart = ChartFactory.createLineChart(title,
	     			xLabel, yLabel, 
	     			dataSet, PlotOrientation.VERTICAL, true, true, false);		
		CategoryPlot plot = (CategoryPlot) lineChart.getPlot();
		plot.setBackgroundPaint(Color.white);
		// An empty yLabel paints the gridlines white so they disappear; yLabel must not be null.
		plot.setRangeGridlinePaint(yLabel.isEmpty()?Color.white:Color.gray);
		configureFont(lineChart, plot);
		LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
		renderer.setShapesVisible(true);
		renderer.setShapesFilled(true);
		// Series i is painted colors.get(indexes[i]) only when both lists are given.
		if (colors != null && indexes != null) {
			for(int i=0; i<indexes.length; i++)
				renderer.setSeriesPaint(i, colors.get(indexes[i]));			
		}
		int numCategories = dataSet.getRowCount();
		if(numCategories > 40)//remove legend when there are too many rows in the dataset
			lineChart.removeLegend();
		return lineChart;
	}
	
	/**
	 * sets fonts to all the chart elements 
	 * @param chart
	 * @param plot
	 */
	public static void configureFont(JFreeChart chart, CategoryPlot plot) {
		configureFont(chart, plot.getDomainAxis(), plot.getRangeAxis());
	}
	
	/**
	 * sets fonts to all the chart elements 
	 * @param chart
	 * @param plot
	 */
	public static void configureFont(JFreeChart chart, XYPlot plot) {
		configureFont(chart, plot.getDomainAxis(), plot.getRangeAxis());
	}
	
	/**
	 * sets fonts to all the chart elements 
	 * @param chart
	 * @param plot
	 */
	public static void configurePlot(JFreeChart chart, CategoryPlot plot) {
		configureFont(chart, plot.getDomainAxis(), plot.getRangeAxis());
	}
	public static void configureFont(JFreeChart chart, Axis domainAxis, Axis rangeAxis) {
		// Chart and axis titles get a bold copy of the look-and-feel text field font, 4 points
		// larger, and tick labels get the plain font. For example, a 12-point font gives 16-point
		// bold titles. If no such UI default exists, nothing changes.
		Font font = UIManager.getFont("TextField.font");
		if (font != null) {
			Font titleFont =font.deriveFont(Font.BOLD, font.getSize() + 4);
			chart.getTitle().setFont(titleFont);
			domainAxis.setLabelFont(titleFont);
			domainAxis.setTickLabelFont(font);
			rangeAxis.setTickLabelFont(font);
			rangeAxis.setLabelFont(titleFont);			
		}
	}	
	
	public static void configureFont (JFreeChart chart, PiePlot plot) {
		// Only the slice label font changes; the pie chart's title keeps its default font.
		Font font = UIManager.getFont("TextField.font");
		if (font != null)
			plot.setLabelFont(font);
	}

	
	/**
	 * Class that generates XY line chart with function Graphs Supported:
	 * Normal, Gamma, Exponential, uniform, Beta, chi.
	 */
	
	public static class XYLineChartGenerator{
		/**
		 * Every add method appends to this collection. getDataset returns the field itself, so
		 * later renders include everything added so far.
		 */
		private final XYSeriesCollection dataset = new XYSeriesCollection();
		/**
		 * Base used in addExponentialCDF.
		 */
		private static final double EULER = 2.718281828459045;
		/**
		 * The distribution methods sample from domainStart, adding step while the point is below
		 * domainEnd. The defaults give about 100 points: 0, 0.01 and so on, up to just below 1.
		 */
		private double domainStart = 0;
		private double domainEnd = 1;
		private double step = 0.01;		
		
		
		public XYSeriesCollection getDataset(){
			return dataset;
		}
		
		/**
		 * Affects only series added after the call. step must be positive, or a sampling loop with
		 * start below end never ends.
		 */
		public void setDomain(double start, double end, double step){
			domainStart = start;
			domainEnd = end;
			this.step = step;
		}
		
		public void addSeries(String seriesName, float[] xValues, float[] yValues) throws Exception{
			if (xValues.length != yValues.length) {
	        	throw  new Exception("X and Y arrays have different sizes for function "+seriesName);
	        }
	        // Passing false keeps the points in the given order instead of sorting them by x.
	        XYSeries series = new XYSeries(seriesName, false);
	        for (int i=0; i < xValues.length; i++)
	        	series.add(xValues[i], yValues[i]);
	        dataset.addSeries(series);
		}
		
		public void addSeries(String seriesName, double[] xValues, double[] yValues) throws Exception{
			if (xValues.length != yValues.length) {
	        	throw  new Exception("X and Y arrays have different sizes for function "+seriesName);
	        }
	        // Same length rule and unsorted order as the float overload.
	        XYSeries series = new XYSeries(seriesName, false);
	        for (int i=0; i < xValues.length; i++)
	        	series.add(xValues[i], yValues[i]);
	        dataset.addSeries(series);
	        
		}
		
		public void addFourierSeries(String seriesName, double[] xValues, double[] yValues) {
			
			try {
				// Arrays.copyOf pads with 0.0 or truncates yValues to xValues.length, so the
				// lengths always match. Example: 3 y values for 5 x values become y1, y2, y3, 0,
				// 0.
				addSeries(seriesName, xValues, Arrays.copyOf(yValues, xValues.length));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		
		public void addNormalCDF (double mean, double sd){
			XYSeries series = new XYSeries("Normal");
			for(double curr = domainStart; curr < domainEnd; curr+=step)
				series.add(curr,Probability.normal(mean, sd, curr));
			dataset.addSeries(series);
		}
		
		public XYSeries addNormalPDF (double mean, double sd){
			XYSeries series = new XYSeries("Normal PDF");
			
			// The density is computed as 1/(sqrt(sd)·sqrt(2π))·exp(-(x-mean)²/(2·sd)), with sd
			// standing where a variance goes. For example, mean 0 and sd 1 at x=0 give about
			// 0.3989. The series is also returned to the caller.
			double normal_const = (1/(Math.sqrt(sd) * Math.sqrt(2 * Math.PI)));
			for(double curr = domainStart; curr < domainEnd; curr+=step)
				series.add(curr, normal_const * Math.exp(-(curr-mean) * (curr-mean) / (2 * sd)));
			
			dataset.addSeries(series);			
			
			return series;
		}
		
		public void addGammaCDF (double alpha, double beta){
			XYSeries series = new XYSeries("Gamma");
			for(double curr = domainStart; curr < domainEnd; curr+= step)
				series.add(curr, Probability.gamma(alpha, beta, curr));
			dataset.addSeries(series);
		}
		
		public void addChiSquareCDF (double v){
			XYSeries series = new XYSeries("ChiSquare");
			for(double curr = domainStart; curr < domainEnd; curr+= step)
				series.add(curr, Probability.chiSquare(v,curr));
			dataset.addSeries(series);
		}
		
		
		public void addBetaCDF(double alpha, double beta){
			XYSeries series= new XYSeries("Beta");
			for(double curr = domainStart; curr < domainEnd; curr+= step)
				series.add(curr,Probability.beta(alpha, beta, curr));
			dataset.addSeries(series);
		}
		
		public void addExponentialCDF(double beta) {
			XYSeries series = new XYSeries("Exponential");
			for (double x = domainStart; x < domainEnd; x+=step) {
				// Computes 1 - e^(-x/beta). Example: beta 2 at x=2 gives 1 - 1/e, about 0.632.
				series.add(x,1-Math.pow(EULER, (-1*x)/beta));
			}
			dataset.addSeries(series);
		}
		
		public void addUniformCDF(double a, double b) {
			XYSeries series = new XYSeries("Uniform");
			for (double x = domainStart; x < domainEnd; x+=step) {
				// 0 below a, rising linearly to 1 at b, and 1 above b.
				series.add(x, Math.min(1, Math.max(0, (x-a)/(b-a))));
			}
			dataset.addSeries(series);
		}
		
		public void createImageFile(String title, String xLabel, 
				String yLabel, 	String filepath, int width, int	height) throws Exception {
			
			// Renders all series added so far; the collection is not cleared afterwards.
			ChartBuilder.createXYLineChartImageFile(title, xLabel, yLabel, getDataset(), filepath, width, height);
	
		}


	}


	


    
}
