/*
 * Computes network measures over a time series of meta-networks and turns the results into
 * JFreeChart datasets for plain, EWMA, CUSUM, Shewhart and Fourier charts, at graph level or per
 * node. computeMeasures runs first: it optionally aggregates the series by date or by size, runs a
 * progress task, and wraps the result as ComputedMeasures with one slice per meta-network. Each
 * chart method then fetches per-slice values from the MeasureListModel, walks only the slices that
 * pass the restrictor parameters (range and skip), drops missing values, and emits series whose x
 * is either a date in milliseconds or a 1-based position. Slice iteration reads the restrictor
 * parameters and isUseDates each time it runs, so the restrictor parameters must be set before any
 * chart or filtered list is built.
 */
package edu.cmu.casos.OraUI.OverTimeWindow;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MiscComponents;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeComputeParameters;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeDataset;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeRestrictorParameters;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeSelectedMeasures;
import edu.cmu.casos.OraUI.ReportsManager.ComputeMeasuresProgressTask;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.algo.StatisticalNetworkMonitoring;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.oradll.Measures;
import edu.cmu.casos.visualizer.ChartBuilder;

import java.awt.geom.Point2D;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math.MathException;
import org.apache.commons.math.stat.StatUtils;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class OverTimeManager
{
	/**
	 * Used by convertCategoryDataset to turn column keys (slice labels) back into dates when dates
	 * are in use.
	 */
	public final static SimpleDateFormat DATE_FORMAT = MetaMatrixFactory.PRETTY_DATE_FORMAT;
	private final OraController oraController;
	private final IOverTimeDataset dataset;
	private final MeasureListModel measureListModel;
	private final CasosFrame parentFrame;

	/**
	 * Starts as the controller's model and can be replaced by setMeasureModel; computeMeasures
	 * takes its model from the compute parameters instead of this field.
	 */
	private MeasureManagerModel measureManagerModel;

	/**
	 * Rebuilt by each EWMA dataset call: one point per series that got past the EWMA computation,
	 * x holding the mean and y the sample standard deviation of its EWMA values, in processing
	 * order.
	 */
	public List<Point2D.Double> EMWAMeansAndStdDevs;

	private IOverTimeComputeParameters computeParameters;
	private IOverTimeSelectedMeasures selectedMeasures;
	private IOverTimeRestrictorParameters restrictorParameters;
	/**
	 * Null until computeMeasures finishes without cancel, and set back to null when the task is
	 * canceled; the slice-filtering helpers read this field.
	 */
	private ComputedMeasures computedMeasures;

	public OverTimeManager(CasosFrame parentFrame, OraController oraController, IOverTimeDataset dataset)
	{
		this.oraController = oraController;
		this.parentFrame = parentFrame;
		// Measure value arrays from this model are indexed by slice index, so each must be at
		// least as long as the slice list.
		measureListModel = new MeasureListModel(this.oraController.getOraMeasuresModel());
		this.dataset = dataset;
		this.measureManagerModel = this.oraController.getMeasureManagerModel();
	}

	public IMetaMatrixTimeSeries getOriginalMetaMatrices()
	{
		return dataset.getTimeSeries();
	}

	/**
	 * Finds the latest meta-network dated strictly before the given date; an exact match does not
	 * count. With meta-networks at times 1, 5 and 9, asking for 5 gives the one at 1, and asking
	 * for 1 gives null. On equal dates the first one met is kept, because the later test uses a
	 * strict after.
	 */
	public MetaMatrix getMetaNetworkForTime(Date date)
	{
		MetaMatrix result = null;
		for (MetaMatrix m : dataset.getTimeSeries())
		{
			if (result == null && m.getDate().before(date))
			{
				result = m;
			} else if (result != null && m.getDate().after(result.getDate()) && m.getDate().before(date))
			{
				result = m;
			}
		}
		return result;
	}

	/**
	 * getComputedMeasures returns null before a successful computation or after a cancel.
	 */
	public IOverTimeComputeParameters getComputeParameters() { return computeParameters; }
	public ComputedMeasures getComputedMeasures() { return computedMeasures; }
	public IOverTimeSelectedMeasures getSelectedMeasures() { return selectedMeasures; }
	public void setSelectedMeasures(IOverTimeSelectedMeasures selectedMeasures) { this.selectedMeasures = selectedMeasures; }
	public IOverTimeRestrictorParameters getRestrictorParameters() { return restrictorParameters; }
	public void setRestrictorParameters(IOverTimeRestrictorParameters restrictorParameters) { this.restrictorParameters = restrictorParameters; }

	/**
	 * Stores the parameters before anything else so isUseDates reflects them during aggregation
	 * and later charting. Exceptions are printed only; if one occurs before the last step, the new
	 * parameters stay stored while computedMeasures keeps its earlier value.
	 */
	public void computeMeasures(IOverTimeComputeParameters computeParameters)
	{
		try
		{
			this.computeParameters = computeParameters;
			IMetaMatrixSeries data = getOriginalMetaMatrices();

			if (computeParameters.isAggregate())
			{
				AggregationAlgorithm.Parameters pIn = computeParameters.getAggregationParameters();
				// The aggregation parameters must be DateParameters in date mode and
				// SizeParameters otherwise; a mismatched cast throws ClassCastException, which the
				// catch below prints.
				if (isUseDates())
				{
					data = dataset.getTimeSeriesAggregatedByDate((AggregationAlgorithm.DateParameters) pIn);
				} else
				{
					data = dataset.getTimeSeriesAggregatedBySize((AggregationAlgorithm.SizeParameters) pIn);
				}
			}
			ComputeMeasuresProgressTask task = new ComputeMeasuresProgressTask(this.parentFrame, computeParameters.getMeasureManagerModel());
			task.execute(computeParameters.getTransformParameters(), data);
			// get blocks until the task has produced its result.
			Measures.ComputeMeasuresResult result = task.get();
			this.computedMeasures = task.isCanceled() ? null : new ComputedMeasures(result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new list, so callers can change it without touching the result; needs
	 * computedMeasures to be set.
	 */
	public List<Measures.ComputeMeasuresResult.NodeClass> getAggregateNodesetList()
	{
		return new ArrayList<Measures.ComputeMeasuresResult.NodeClass>(computedMeasures.data.getNodeClasses());
	}

	/**
	 * Builds one EWMA series per measure, keyed by the measure's toString, using k and
	 * smoothingWindow. Slices come from the computedMeasures field, not the argument.
	 */
	public XYSeriesCollection createGraphLevelEMWADataset(ComputedMeasures computedMeasures,
														  double lambda,
														  double k,
														  int smoothingWindow,
														  List<MeasureListModel.ListItem> measures)
	{
		DefaultCategoryDataset categoryDataset = new DefaultCategoryDataset();

		// Reset here so the list holds statistics for this call's series only.
		EMWAMeansAndStdDevs = new ArrayList<Point2D.Double>();
		for (MeasureListModel.ListItem measure : measures)
		{
			float[] values = measureListModel.getMeasureValues(measure);
			processEMWA(computedMeasures, values, k, smoothingWindow, categoryDataset, measure.toString());
		}
		// Rows become XY series; see convertCategoryDataset for how the x values are chosen.
		final XYSeriesCollection dataset = convertCategoryDataset(categoryDataset);
		return dataset;
	}

	public XYSeriesCollection createNodeLevelEmwaDataset(ComputedMeasures computedMeasures,
														 MeasureListModel.ListItem measure,
														 List<Measures.ComputeMeasuresResult.Node> nodes,
														 double lambda,
														 double k,
														 int smoothingWindow)
	{
		EMWAMeansAndStdDevs = new ArrayList<Point2D.Double>();
		DefaultCategoryDataset categoryDataset = new DefaultCategoryDataset();


		//have x slices
		//take values for a node across all x slices

		for (Measures.ComputeMeasuresResult.Node node : nodes)
		{
			// Each node is guarded on its own, so one node that fails is left out while the others
			// are still charted.
			try
			{
				float[] values = measureListModel.getMeasureValues(node, measure);
				processEMWA(computedMeasures, values, k, smoothingWindow, categoryDataset, node.getTitle());
			} catch (Exception e)
			{
				System.out.println(e);
			}
		}
		final XYSeriesCollection dataset = convertCategoryDataset(categoryDataset);

		return dataset;
	}

	/**
	 * Drops missing and filtered-out slices, computes EWMA values over what remains, records their
	 * mean and standard deviation, then adds each value under the label of the kept slice at the
	 * same position. A MathException is printed and leaves this title with no entry in either the
	 * dataset or EMWAMeansAndStdDevs.
	 */
	public void processEMWA(ComputedMeasures computedMeasures, float[] values, double k, int smoothingWindow,
							DefaultCategoryDataset categoryDataset, String title)
	{
		try
		{
			final RemoveMissingValuesResult processedValues = removeMissingValues(values);
			double[] ewmaValues = StatisticalNetworkMonitoring.computeEWMAValues(smoothingWindow, processedValues.getDoubleValuesArray(), k);

			double mean = StatUtils.mean(ewmaValues, 0, ewmaValues.length);
			// StatUtils.variance with a given mean is the bias-corrected sample variance (divides
			// by n - 1).
			double variance = StatUtils.variance(ewmaValues, mean, 0, ewmaValues.length);
			double stdDev = Math.sqrt(variance);
			EMWAMeansAndStdDevs.add(new Point2D.Double(mean, stdDev));

			for (int i = 0; i < ewmaValues.length; i++)
			{

				// DefaultCategoryDataset replaces a value added under a row and column key it
				// already holds, so two kept slices with the same label leave one point; columns
				// are ordered by the first series that adds them.
				categoryDataset.addValue(ewmaValues[i], title, processedValues.getLabel(i));
			}
		} catch (MathException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Each measure yields two rows, "<title> decrease" and "<title> increase", from CUSUM over
	 * z-values computed with smoothingWindow, h and lambda.
	 */
	public XYSeriesCollection createGraphLevelCusumDataset(ComputedMeasures computedMeasures,
														   List<MeasureListModel.ListItem> measures,
														   double lambda,
														   int smoothingWindow,
														   double h)
	{
		DefaultCategoryDataset categoryDataset = new DefaultCategoryDataset();

		for (MeasureListModel.ListItem measure : measures)
		{
			float[] values = measureListModel.getMeasureValues(measure);
			processCusum(computedMeasures, values, lambda, smoothingWindow, h, categoryDataset, measure.toString());
		}
		final XYSeriesCollection dataset = convertCategoryDataset(categoryDataset);
		return dataset;
	}

	public XYSeriesCollection createNodeLevelCusumDataset(ComputedMeasures computedMeasures,
														  MeasureListModel.ListItem measure,
														  List<Measures.ComputeMeasuresResult.Node> nodes,
														  double lambda,
														  int smoothingWindow,
														  double h)
	{
		DefaultCategoryDataset categoryDataset = new DefaultCategoryDataset();

		for (Measures.ComputeMeasuresResult.Node node : nodes)
		{
			float[] values = measureListModel.getMeasureValues(node, measure);
			processCusum(computedMeasures, values, lambda, smoothingWindow, h, categoryDataset, node.getTitle());
		}
		final XYSeriesCollection dataset = convertCategoryDataset(categoryDataset);
		return dataset;
	}

	private void processCusum(ComputedMeasures computedMeasures, float[] values, double lambda, int smoothingWindow, double h,
	                          DefaultCategoryDataset categoryDataset, String title)
	{
		try
		{
			final RemoveMissingValuesResult processedValues = removeMissingValues(values);
			double[] zValues = StatisticalNetworkMonitoring.computeZValues(smoothingWindow, processedValues.getDoubleValuesArray());
			StatisticalNetworkMonitoring.CusumValues cusumValues = StatisticalNetworkMonitoring.computeCusumValues(zValues, h, lambda);

			// The loop runs over the z-value count, while each CUSUM list is checked against its
			// own size, so a shorter list just ends its row early. A MathException below is
			// swallowed silently and the title gets no rows.
			for (int i = 0; i < zValues.length; i++)
			{
				if (i < cusumValues.getDecrease().size())
				{
					categoryDataset.addValue(cusumValues.getDecrease().get(i), title + " decrease", processedValues.getLabel(i));
				}
				if (i < cusumValues.getIncrease().size())
				{
					categoryDataset.addValue(cusumValues.getIncrease().get(i), title + " increase", processedValues.getLabel(i));
				}
			}
		} catch (MathException e)
		{
		}
	}

	/**
	 * Shewhart charts plot the z-values from computeZValues directly, one row per measure.
	 */
	public XYSeriesCollection createGraphLevelShewhartDataset(ComputedMeasures computedMeasures,
															  double lambda,
															  int smoothingWindow,
															  List<MeasureListModel.ListItem> measures)
	{
		DefaultCategoryDataset categoryDataset = new DefaultCategoryDataset();

		for (MeasureListModel.ListItem measure : measures)
		{
			float[] values = measureListModel.getMeasureValues(measure);
			processShewhart(computedMeasures, values, categoryDataset, measure.toString(), smoothingWindow);
		}
		final XYSeriesCollection dataset = convertCategoryDataset(categoryDataset);
		return dataset;
	}

	public XYSeriesCollection createNodeLevelShewhartDataset(ComputedMeasures computedMeasures,
															 double lambda,
															 int smoothingWindow,
															 MeasureListModel.ListItem measure,
															 List<Measures.ComputeMeasuresResult.Node> nodes)
	{
		DefaultCategoryDataset categoryDataset = new DefaultCategoryDataset();

		for (Measures.ComputeMeasuresResult.Node node : nodes)
		{
			float[] values = measureListModel.getMeasureValues(node, measure);
			processShewhart(computedMeasures, values, categoryDataset, node.getTitle(), smoothingWindow);
		}
		final XYSeriesCollection dataset = convertCategoryDataset(categoryDataset);
		return dataset;
	}

	/**
	 * Same filtering as processEMWA; z-value i is paired with the i-th kept slice's label, and a
	 * MathException is printed and leaves the title with no rows.
	 */
	private void processShewhart(ComputedMeasures computedMeasures, float[] values, DefaultCategoryDataset categoryDataset, String title, int smoothingWindow)
	{
		try
		{
			final RemoveMissingValuesResult processedValues = removeMissingValues(values);
			double[] zValues = StatisticalNetworkMonitoring.computeZValues(smoothingWindow, processedValues.getDoubleValuesArray());

			for (int i = 0; i < zValues.length; i++)
			{

				categoryDataset.addValue(zValues[i], title, processedValues.getLabel(i));
			}
		} catch (MathException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Plain chart: one XYSeries per measure built straight from the kept slices, without the
	 * category-dataset round trip.
	 */
	public XYSeriesCollection createGraphLevelDataset(List<MeasureListModel.ListItem> measures)
	{

		XYSeriesCollection dataset = new XYSeriesCollection();
		for (MeasureListModel.ListItem measure : measures)
		{
			float[] values = measureListModel.getMeasureValues(measure);
			regularChartProcess(values, computedMeasures, dataset, measure.toString());
		}
		return dataset;
	}

	/**
	 * One entry per slice passing the restrictor, with null where the value is missing, so the
	 * list lines up with getFilteredLabels.
	 */
	public List<Float> getFilteredGraphLevelMeasureValues(MeasureListModel.ListItem measure)
	{
		float[] measureValues = measureListModel.getMeasureValues(measure);
		final List<Float> values = createFilteredValues(measureValues);
		return values;
	}

	/**
	 * Walks the slices under the same range and skip rules as createFilteredValues, so both lists
	 * have the same length and order.
	 */
	public List<String> getFilteredLabels()
	{
		List<String> labels = new ArrayList<String>();
		final ComputedMeasureSlices slices = new ComputedMeasureSlices(computedMeasures);
		for (ComputedMeasures.Slice slice : slices)
		{
			labels.add(slice.getLabel());
		}
		return labels;
	}

	private List<Float> createFilteredValues(float[] measureValues)
	{
		List<Float> values = new ArrayList<Float>();
		ComputedMeasureSlices slices = new ComputedMeasureSlices(computedMeasures);
		for (ComputedMeasures.Slice slice : slices)
		{
			if (measureValues[slice.getIndex()] == MeasureListModel.MISSING_VALUE)
			{
				values.add(null);
			} else
			{
				values.add(measureValues[slice.getIndex()]);
			}
		}
		return values;
	}

	/**
	 * x is the slice date in milliseconds (0 when the date is null) or the original 1-based slice
	 * index. With no dates and skip 1, slices 0, 2 and 4 are kept and plotted at x = 1, 3, 5,
	 * while a category-based chart of the same slices gets columns 1, 2, 3. Missing values are
	 * left out, not added as gaps.
	 */
	private void regularChartProcess(float[] values, ComputedMeasures computedMeasures, XYSeriesCollection dataset, String title)
	{
		XYSeries series = new XYSeries(title);
		ComputedMeasureSlices slices = new ComputedMeasureSlices(computedMeasures);
		for (ComputedMeasures.Slice slice : slices)
		{
			double value = values[slice.getIndex()];
			if (value != MeasureListModel.MISSING_VALUE)
			{
				final long time = slice.getDate() == null ? 0 : slice.getDate().getTime();
				series.add(isUseDates() ? time : slice.getIndex() + 1, value);
			}
		}
		dataset.addSeries(series);
	}

	/**
	 * One call to fourierProcess per measure, all adding to the same generator; the resulting
	 * dataset holds every series added.
	 */
	public XYDataset createGraphLevelFourierDataset(List<MeasureListModel.ListItem> measures, MiscComponents.fourierType type)
	{
		ChartBuilder.XYLineChartGenerator generator = new ChartBuilder.XYLineChartGenerator();
		for (MeasureListModel.ListItem measure : measures)
		{
			float[] values = measureListModel.getMeasureValues(measure);
			fourierProcess(values, computedMeasures, type, generator, measure.toString());
		}

		XYDataset dataset = generator.getDataset();

		return dataset;
	}

	/**
	 * Runs a chain of stages and stops at the one the type asks for: Original plots the kept
	 * values against 1..n; otherwise a forward transform gives coefficients, and later types go on
	 * to threshold them, invert them and subtract the reconstruction from the original. A type
	 * that matches none of the branches adds nothing.
	 */
	private void fourierProcess(float[] values, ComputedMeasures computedMeasures, MiscComponents.fourierType type,
								ChartBuilder.XYLineChartGenerator generator, String title)
	{
		final RemoveMissingValuesResult processedValues = removeMissingValues(values);
		double[] doubleValuesArray = processedValues.getDoubleValuesArray();
		int size = processedValues.size();

		if (type == MiscComponents.fourierType.Original)
		{
			double[] x = new double[doubleValuesArray.length];

			for (int i = 1; i <= doubleValuesArray.length; i++)
			{
				x[i - 1] = i;
			}
			try
			{
				generator.addSeries(title, x, doubleValuesArray);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}

		// A null transform adds no series for this title.
		double[] yValues = StatisticalNetworkMonitoring.computeFourier(doubleValuesArray, false, true);
		if (yValues == null)
		{
			return;
		}

		// The first coefficient is zeroed before any later stage, so it is neither plotted nor
		// part of the mean and deviation used for the thresholds.
		yValues[0] = 0;

		// Arrays.copyOf pads with zeros when the coefficient array is longer than the data, so the
		// original values and the transform can be compared index by index.
		double[] originalValues = Arrays.copyOf(doubleValuesArray, yValues.length);

		// x runs evenly from 0 to 0.5 over the kept values; with 5 values it is 0, 0.125, 0.25,
		// 0.375, 0.5. With a single kept value the lone x is 0.0 / 0, which is NaN.
		double[] x = new double[size];
		double fourierX = 0;
		for (int i = 0; i < size; i++)
		{
			fourierX = (double) i / (2 * (size - 1));
			x[i] = fourierX;
		}

		double[] paddedTruncatedValues;
		if (type == MiscComponents.fourierType.FastFourier)
		{
			// copyOf truncates or zero-pads to size, so every plotted series has exactly as many
			// points as x.
			paddedTruncatedValues = Arrays.copyOf(yValues, size);
			try
			{
				generator.addSeries(title, x, paddedTruncatedValues);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}

		double mean = StatUtils.mean(yValues, 0, yValues.length);
		double variance = StatUtils.variance(yValues, mean, 0, yValues.length);
		double stdDev = Math.sqrt(variance);
		// The band is mean plus or minus 1.66 sample standard deviations of the coefficients. With
		// mean 2 and deviation 1, only coefficients above 3.66 or below 0.34 survive.
		double upperLimit = mean + (1.66 * stdDev);
		double lowerLimit = mean - (1.66 * stdDev);

		// keep only the dominant frequencies, zero out the rest
		double[] valueChunks = new double[yValues.length];
		for (int i = 0; i < yValues.length; i++)
		{
			if (yValues[i] > upperLimit || yValues[i] < lowerLimit)
			{
				valueChunks[i] = yValues[i];
			} else
			{
				valueChunks[i] = 0;
			}
		}

		if (type == MiscComponents.fourierType.Dominant)
		{
			paddedTruncatedValues = Arrays.copyOf(valueChunks, size);
			try
			{
				generator.addSeries(title, x, paddedTruncatedValues);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}

		// Inverse transform of only the kept coefficients, giving the part of the signal made of
		// those frequencies.
		double[] reverse = StatisticalNetworkMonitoring.computeFourier(valueChunks, true, true);

		paddedTruncatedValues = Arrays.copyOf(reverse, size);

		double truncatedOriginalValues[] = Arrays.copyOf(originalValues, size);

		if (paddedTruncatedValues == null)
		{
			return;
		}
		if (type == MiscComponents.fourierType.Period)
		{
			try
			{
				generator.addSeries(title, x, paddedTruncatedValues);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}

		// Filtered is the original minus that reconstruction, point by point over size values.
		double[] filteredValues = new double[paddedTruncatedValues.length];
		for (int i = 0; i < paddedTruncatedValues.length; i++)
		{
			filteredValues[i] = truncatedOriginalValues[i] - paddedTruncatedValues[i];
		}

		if (type == MiscComponents.fourierType.Filtered)
		{
			try
			{
				generator.addSeries(title, x, filteredValues);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
		if (type == MiscComponents.fourierType.PlotAndFiltered)
		{
			try
			{
				generator.addSeries(title + " original", x, truncatedOriginalValues);
				generator.addSeries(title + " filtered", x, filteredValues);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Node-level counterpart of createGraphLevelDataset: one series per node, titled by the node,
	 * for a single measure.
	 */
	public XYSeriesCollection createNodeLevelDataset(MeasureListModel.ListItem measure, List<Measures.ComputeMeasuresResult.Node> nodes)
	{
		XYSeriesCollection dataset = new XYSeriesCollection();
		for (Measures.ComputeMeasuresResult.Node node : nodes)
		{
			float[] values = measureListModel.getMeasureValues(node, measure);
			regularChartProcess(values, computedMeasures, dataset, node.getTitle());
		}
		return dataset;
	}

	/**
	 * Node-level counterpart of getFilteredGraphLevelMeasureValues; the list also lines up with
	 * getFilteredLabels.
	 */
	public List<Float> getFilteredNodeLevelMeasureValues(MeasureListModel.ListItem measure, Measures.ComputeMeasuresResult.Node node)
	{
		float[] measureValues = measureListModel.getMeasureValues(node, measure);
		final List<Float> values = createFilteredValues(measureValues);
		return values;
	}

	/**
	 * One fourierProcess call per node for a single measure, all into one generator.
	 */
	public XYDataset createNodeLevelFourierDataset(MeasureListModel.ListItem measure,
												   List<Measures.ComputeMeasuresResult.Node> nodes,
												   MiscComponents.fourierType type)
	{
		ChartBuilder.XYLineChartGenerator generator = new ChartBuilder.XYLineChartGenerator();
		for (Measures.ComputeMeasuresResult.Node node : nodes)
		{
			float[] values = measureListModel.getMeasureValues(node, measure);
			fourierProcess(values, computedMeasures, type, generator, node.getTitle());
		}

		XYDataset dataset = generator.getDataset();

		return dataset;
	}

	/**
	 * Each category row becomes an XYSeries. In date mode a column's x is its label parsed as a
	 * date, in milliseconds; otherwise, or when the label fails to parse, x is the 1-based column
	 * position, so a series can mix the two if only some labels parse. Cells a row never filled
	 * come back null and are added as null y values, which keeps every series the same length.
	 */
	private XYSeriesCollection convertCategoryDataset(CategoryDataset categoryDataset)
	{
		XYSeriesCollection xySeriesCollection = new XYSeriesCollection();

		for (int j = 0; j < categoryDataset.getRowCount(); j++)
		{
			XYSeries series = new XYSeries(categoryDataset.getRowKey(j));
			int count = categoryDataset.getColumnCount();
			for (int i = 0; i < count; i++)
			{
				Number value = categoryDataset.getValue(j, i);
				String key = categoryDataset.getColumnKey(i).toString();
				Date date = null;
				try
				{
					if (isUseDates())
					{
						date = DATE_FORMAT.parse(key);
						series.add(date.getTime(), value);
					} else
					{
						series.add(i + 1, value);
					}
				} catch (ParseException e)
				{
					series.add(i + 1, value);
				}

			}
			xySeriesCollection.addSeries(series);
		}
		return xySeriesCollection;
	}



	/**
	 * Keeps values and labels in lockstep over the slices that pass the restrictor, skipping
	 * missing values. With values [3, missing, 5, 7] and no restriction, the result is values [3,
	 * 5, 7] with the labels of slices 0, 2 and 3.
	 */
	private RemoveMissingValuesResult removeMissingValues(float[] values)
	{
		RemoveMissingValuesResult processedValues = new RemoveMissingValuesResult();
		final ComputedMeasureSlices slices = new ComputedMeasureSlices(this.computedMeasures);
		for (ComputedMeasures.Slice slice : slices)
		{
			float value = values[slice.getIndex()];
			if (value == MeasureListModel.MISSING_VALUE)
			{
				continue;
			}
			processedValues.values.add(value);
			processedValues.labels.add(slice.getLabel());
		}
		return processedValues;
	}

	public MeasureManagerModel getMeasureModel()
	{
		return measureManagerModel;
	}

	public void setMeasureModel(MeasureManagerModel measureManagerModel)
	{
		this.measureManagerModel = measureManagerModel;
	}


	/**
	 * False until computeMeasures has stored parameters, so index mode is the default.
	 */
	public boolean isUseDates()
	{
		if (this.computeParameters == null)
		{
			return false;
		}
		return this.computeParameters.isUseDates();
	}

	/**
	 * Wraps a computation result with one slice per meta-network: the slice index is its position,
	 * the date and label come from the result's date and id lists at that position. The id list
	 * must be at least as long as the date list, which sets the count.
	 */
	public static class ComputedMeasures
	{
		private final Measures.ComputeMeasuresResult data;
		private final List<Slice> sliceList = new ArrayList<Slice>();


		public ComputedMeasures(Measures.ComputeMeasuresResult computeMeasuresResult)
		{
			this.data = computeMeasuresResult;
			for (int i = 0; i < computeMeasuresResult.getMetaNetworkDates().size(); ++i)
			{
				String id = computeMeasuresResult.getMetaNetworkIds().get(i);
				Date date = (Date) computeMeasuresResult.getMetaNetworkDates().get(i);
				sliceList.add(new Slice(i, date, id));
			}
		}

		public Measures.ComputeMeasuresResult getData()
		{
			return data;
		}

		public int size()
		{
			return sliceList.size();
		}

		public Slice getSlice(int i)
		{
			return sliceList.get(i);
		}

		public List<Date> getDateList()
		{
			List<Date> result = new ArrayList<Date>();
			for (Slice slice : sliceList)
			{
				result.add(slice.getDate());
			}
			return result;
		}

		/**
		 * The slice labels (the meta-network ids), in slice order.
		 */
		public List<String> getLabelList()
		{
			List<String> result = new ArrayList<String>();
			for (Slice slice : sliceList)
			{
				result.add(slice.getLabel());
			}
			return result;
		}

		/**
		 * Indices are 1-based, matching the x values used in index mode.
		 */
		public List<Integer> getIndexList()
		{
			List<Integer> result = new ArrayList<Integer>();
			for (Slice slice : sliceList)
			{
				result.add(slice.getIndex() + 1);
			}
			return result;
		}


		/**
		 * Fields are never reassigned after construction. The copy constructor copies field
		 * references, so a copy shares its Date with the original.
		 */
		public static class Slice
		{
			private Integer index;
			private Date date;
			private String label;

			private Slice(Integer index, Date date, String label)
			{
				this.date = date;
				this.index = index;
				this.label = label;
			}

			public Slice(Slice slice)
			{
				this(slice.index, slice.date, slice.label);
			}

			public Integer getIndex()
			{
				return index;
			}

			public Date getDate()
			{
				return date;
			}

			public String getLabel()
			{
				return label;
			}
		}
	}


	/**
	 * Inner class, so each iteration reads the manager's current isUseDates and restrictor
	 * parameters.
	 */
	private class ComputedMeasureSlices implements Iterable<ComputedMeasures.Slice>
	{
		private ComputedMeasures computedMeasures;

		public ComputedMeasureSlices(ComputedMeasures computedMeasures)
		{
			this.computedMeasures = computedMeasures;
		}

		@Override
		public Iterator<ComputedMeasures.Slice> iterator()
		{
			return new SliceIterator(computedMeasures);
		}

		/**
		 * Look-ahead iterator: nextSlice holds the next slice that passes the filters, or null
		 * once none remain. Calling advance in the constructor makes hasNext correct before the
		 * first call to next.
		 */
		private class SliceIterator implements Iterator<ComputedMeasures.Slice>
		{
			private final Iterator<ComputedMeasures.Slice> sliceIterator;
			private ComputedMeasures.Slice nextSlice = null;
			int counter = 0;

			public SliceIterator(ComputedMeasures computedMeasures)
			{
				this.sliceIterator = computedMeasures.sliceList.iterator();
				advance();
			}

			@Override
			public boolean hasNext()
			{
				return nextSlice != null;
			}

			@Override
			public ComputedMeasures.Slice next()
			{
				// Returns a copy of the slice; past the end it returns null.
				ComputedMeasures.Slice result = null;
				if (hasNext())
				{
					result = new ComputedMeasures.Slice(this.nextSlice);
					advance();
				}
				return result;
			}

			@Override
			public void remove()
			{
				throw new UnsupportedOperationException();
			}

			// moves to the next slice that is inside the restricted range and not skipped
			private void advance()
			{
				this.nextSlice = null;
				while (this.sliceIterator.hasNext())
				{
					this.nextSlice = this.sliceIterator.next();
					// The range check comes before the skip check, so the skip counter advances
					// only for in-range slices: with skip 2, the in-range slices at positions 0, 3
					// and 6 of that run are kept.
					if (isRangeRestricted(this.nextSlice))
					{
						this.nextSlice = null;
						continue;
					}
					if (isSkipped())
					{
						this.nextSlice = null;
						continue;
					} else
					{
						break;
					}
				}
			}

			/**
			 * Index mode compares the 1-based slice index against inclusive bounds: start 2 and
			 * end 4 keep slices with index 1 to 3. Date mode uses the null-aware comparator for
			 * both bounds.
			 */
			private boolean isRangeRestricted(ComputedMeasures.Slice slice)
			{
				boolean result;
				if (isUseDates())
				{
					Date date = slice.getDate();
					Date start = getRestrictorParameters().getStartDate();
					Date end = getRestrictorParameters().getEndDate();
					result = isBefore(date, start) || isAfter(date, end);
				} else
				{
					Integer i = slice.getIndex() + 1;
					Integer start = getRestrictorParameters().getStartIndex();
					Integer end = getRestrictorParameters().getEndIndex();
					result = i < start || i > end;
				}
				return result;
			}

			private boolean isBefore(Date date, Date start)
			{
				return MetaDateUtils.NULL_DATE_COMPARATOR.compare(date, start) < 0;
			}

			private boolean isAfter(Date date, Date end)
			{
				return MetaDateUtils.NULL_DATE_COMPARATOR.compare(date, end) > 0;
			}

			private boolean isSkipped()
			{
				// A skip of 0 gives a step of 1 and keeps every slice. The first in-range slice is
				// always kept because counter starts at 0 for each new iterator.
				int skip = getRestrictorParameters().getSkip() + 1;
				return counter++ % skip != 0;
			}

		}
	}

	/**
	 * Copies the floats into a new double array of the same length, element by element.
	 */
	double[] widen(float[] doubles)
	{
		double[] result = new double[doubles.length];
		for (int i = 0; i < doubles.length; i++)
		{
			result[i] = doubles[i];
		}
		return result;
	}

	/**
	 * Parallel lists built by removeMissingValues; position i in values belongs to position i in
	 * labels.
	 */
	private class RemoveMissingValuesResult
	{
		List<Float> values = new ArrayList<Float>();
		List<String> labels = new ArrayList<String>();

		int size()
		{
			return this.values.size();
		}

		String getLabel(int i)
		{
			return this.labels.get(i);
		}

		/**
		 * Unboxes each stored float into a new double array, in order.
		 */
		double[] getDoubleValuesArray()
		{
			double[] result = new double[values.size()];
			for (int i = 0; i < values.size(); i++)
			{
				result[i] = values.get(i);
			}
			return result;
		}
	}

}
