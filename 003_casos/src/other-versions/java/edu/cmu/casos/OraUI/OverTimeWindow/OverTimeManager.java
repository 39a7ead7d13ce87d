/*
 * Computes measures over a time series of meta-networks, optionally aggregated by date or by size,
 * and turns the values for each time slice into JFreeChart datasets for the over-time window.
 * computeMeasures must run first: it stores the parameters and a ComputedMeasures holding one
 * slice per network. Every chart builder then walks those slices through ComputedMeasureSlices,
 * which needs restrictor parameters to be set, drops slices outside the date or index range and
 * thins the rest by the skip count. Value arrays come from the MeasureListModel, indexed by slice
 * index, with MISSING_VALUE entries dropped before plotting. EWMA, CUSUM and Shewhart series are
 * built as category datasets keyed by slice label and converted to XY series, while Fourier views
 * share one FourierAnalysis.
 */
package edu.cmu.casos.OraUI.OverTimeWindow;

import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MiscComponents;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeComputeParameters;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeDataset;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeRestrictorParameters;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeSelectedMeasures;
import edu.cmu.casos.OraUI.ReportsManager.ComputeMeasuresProgressTask;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.algo.FourierAnalysis;
import edu.cmu.casos.algo.StatisticalNetworkMonitoring;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.draft.model.DynamicMetaMatrixFactory;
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

import org.apache.commons.math.exception.MathInternalError;
import org.apache.commons.math.stat.StatUtils;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * OvertimeManager is the model of the OverTime parts of the application.  It computes the measures and builds the
 * chart datasets for the UI.
 */
public class OverTimeManager {
  /**
   * Used by convertCategoryDataset to parse column keys, which are slice labels, back into dates
   * when the X axis shows dates.
   */
  public static final SimpleDateFormat DATE_FORMAT = MetaMatrixFactory.PRETTY_DATE_FORMAT;
  // The Ora controller for the application
  private final OraController oraController;
  private final IOverTimeDataset dataset;
  /**
   * Supplies the float value arrays for a measure, or for a node and a measure; every array is
   * read at a slice's index, so it needs one entry for each computed slice.
   */
  private final MeasureListModel measureListModel;
  private final CasosFrame parentFrame;

  /**
   * Holds one point per series handled by processEMWA, with x as the mean and y as the standard
   * deviation of its EWMA values. Each EMWA dataset builder resets it, and a series that throws
   * MathInternalError adds no point.
   */
  public List<Point2D.Double> EMWAMeansAndStdDevs;

  // a model of the parameters need to compute the measures
  private IOverTimeComputeParameters computeParameters;
  // a model of the measures you selected
  private IOverTimeSelectedMeasures selectedMeasures;
  // a model of the parameters you selected that restrict the data to display for the chart
  private IOverTimeRestrictorParameters restrictorParameters;
  // This is a copy of the measures that were computed, this sort of model is shared by other classes.
  private ComputedMeasures computedMeasures;

  /**
   * One instance is shared by every Fourier chart, so its results persist from one fourierProcess
   * call to the next.
   */
  private FourierAnalysis fourierAnalysis = new FourierAnalysis();
  /**
   * Constructs a model of high level things for the OverTime Window.
   *
   * @param parentFrame   mainwindow
   * @param oraController model of the main app
   * @param dataset       the time series to work on
   */
  public OverTimeManager(CasosFrame parentFrame, OraController oraController, IOverTimeDataset dataset) {
    this.oraController = oraController;
    this.parentFrame = parentFrame;
    // The list model wraps the controller's measures model, so the controller must be non-null
    // here.
    this.measureListModel = new MeasureListModel(this.oraController.getOraMeasuresModel());
    this.dataset = dataset;
  }

  public IMetaMatrixTimeSeries getOriginalMetaMatrices() {
    return this.dataset.getTimeSeries();
  }

  /**
   * Returns the network with the latest date strictly before the given date, or null if there is
   * none. For networks dated the 1st, 5th and 9th and a query for the 6th, the 1st is taken first,
   * then replaced by the 5th, and the 9th is rejected. A network dated exactly on the query date
   * is never returned.
   */
  public MetaMatrix getMetaNetworkForTime(Date date) {
    MetaMatrix metaNetwork = null;
    for (MetaMatrix m :  dataset.getTimeSeries()) {
      if (metaNetwork == null && m.getDate().before(date))
        metaNetwork = m;
      else if (metaNetwork != null && m.getDate().after(metaNetwork.getDate()) && m.getDate().before(date))
        metaNetwork = m;
    }
    return metaNetwork;
  }

  public IOverTimeComputeParameters getComputeParameters() {
    return computeParameters;
  }

  public ComputedMeasures getComputedMeasures() {
    return computedMeasures;
  }

  public IOverTimeSelectedMeasures getSelectedMeasures() {
    return selectedMeasures;
  }

  public void setSelectedMeasures(IOverTimeSelectedMeasures selected) {
    this.selectedMeasures = selected;
  }

  public IOverTimeRestrictorParameters getRestrictorParameters() {
    return restrictorParameters;
  }

  public void setRestrictorParameters(IOverTimeRestrictorParameters restriction) {
    this.restrictorParameters = restriction;
  }

  public void setScaledMeasures(boolean scaledMeasures) {
    this.measureListModel.setScaled(scaledMeasures);
  }

  public boolean isScaledMeasures() {
    return this.measureListModel.isScaled();
  }

  /**
   * User wants us to compute measures on some meta networks.  So we'll do that and share the results.
   *
   * @param parameters compute parameters
   */
  public void computeMeasures(IOverTimeComputeParameters parameters) {
    try {
      // This must be stored before isUseDates is called below, because isUseDates reads this field
      // to choose between date and size aggregation.
      this.computeParameters = parameters;

      IMetaMatrixSeries metaNets = this.getOriginalMetaMatrices();

      // aggregate networks or not?
      if (parameters.isAggregate()) {
        AggregationAlgorithm.Parameters p = parameters.getAggregationParameters();
        // The shared parameter object is changed in place before aggregation runs.
        p.setPropertiesAndSources(false);

        if (isUseDates()) {
          // The cast expects the parameter object to match the mode: date parameters when dates
          // are used, size parameters otherwise. A mismatch throws ClassCastException, which the
          // catch below prints.
          metaNets = this.dataset.getTimeSeriesAggregatedByDate((AggregationAlgorithm.DateParameters) p);
        }
        else {
          metaNets = this.dataset.getTimeSeriesAggregatedBySize((AggregationAlgorithm.SizeParameters) p);

        }
      }

      // now that we have the correct network, we can do the real measures task
      ComputeMeasuresProgressTask task = new ComputeMeasuresProgressTask(parentFrame, parameters.getMeasureManagerModel());
      // Runs the measures task on the original or aggregated series; its result is fetched with
      // task.get() below.
      task.execute(parameters.getTransformParameters(), metaNets);

      // Cancelling clears the earlier results. If an exception is thrown before this line, the
      // previous computedMeasures stays in place while computeParameters already holds the new
      // parameters.
      this.computedMeasures = task.isCanceled() ? null : new ComputedMeasures(task.get()); // if user canceled, then forget it!
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  /**
   * Builds one EWMA series per selected measure into a category dataset, then converts it to XY
   * series. The alpha and tmp arguments are not read here.
   */
  public XYSeriesCollection createGraphLevelEMWADataset(ComputedMeasures tmp, double alpha, double k, int binomialFilterPeriods, List<MeasureListModel.ListItem> measures) {
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();

    this.EMWAMeansAndStdDevs = new ArrayList<Point2D.Double>();
    for (MeasureListModel.ListItem listItem : measures) {
      processEMWA(tmp, this.measureListModel.getMeasureValues(listItem), k, binomialFilterPeriods, dataset, listItem.toString());
    }

    return convertCategoryDataset(dataset);
  }


  /**
   * Same as the graph-level EWMA builder but with one series per node for a single measure. An
   * exception for one node is printed and that node is skipped, so the other nodes still get
   * charted.
   */
  public XYSeriesCollection createNodeLevelEmwaDataset(ComputedMeasures tmp, MeasureListModel.ListItem m, List<edu.cmu.casos.oradll.Measures.ComputeMeasuresResult.Node> nodes, double alpha, double k, int binomialFilterPeriods) {
    this.EMWAMeansAndStdDevs = new ArrayList<Point2D.Double>();
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();

    for (edu.cmu.casos.oradll.Measures.ComputeMeasuresResult.Node n : nodes) {
      try {
        processEMWA(tmp, this.measureListModel.getMeasureValues(n,m), k, binomialFilterPeriods, dataset, n.getTitle());
      }
      catch (Exception ex) {
        System.out.println(ex);
      }
    }

    return convertCategoryDataset(dataset);
  }

  /**
   * Drops missing values over the restricted slices, then smooths what is left with the EWMA
   * routine. It records the mean and deviation of the smoothed values and adds one category value
   * per slice, under the row name and the slice label.
   */
  public void processEMWA(ComputedMeasures tmp, float[] array, double k, int binomialFilterPeriods, DefaultCategoryDataset dataset, String name) {
    try {
      // Strip missing values from array
      RemoveMissingValuesResult measureValues = removeMissingValues(array);

      double[] series = StatisticalNetworkMonitoring.computeEWMAValues(binomialFilterPeriods, measureValues.getDoubleValuesArray(), k);
      double mean = StatUtils.mean(series, 0, series.length);
      // The square root of the variance around the mean just computed gives the standard deviation
      // stored in the point.
      double stdev = Math.sqrt(StatUtils.variance(series, mean, 0, series.length));
      this.EMWAMeansAndStdDevs.add(new Point2D.Double(mean, stdev));
      for (int i = 0; i < series.length; i++) {
        // Index i of the smoothed series lines up with label i because both come from the same
        // RemoveMissingValuesResult, assuming the EWMA routine keeps the input length.
        dataset.addValue(series[i], name, measureValues.getLabel(i));
      }
    }
    catch (MathInternalError ex) {
      ex.printStackTrace();
    }
  }

  /**
   * One pair of CUSUM rows per selected measure, named with " decrease" and " increase" suffixes.
   */
  public XYSeriesCollection createGraphLevelCusumDataset(ComputedMeasures tmp, List<MeasureListModel.ListItem> measures, double k, int binomialFilterPeriods, double h) {
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();

    for (MeasureListModel.ListItem listItem : measures) {
      processCusum(tmp, this.measureListModel.getMeasureValues(listItem), k, binomialFilterPeriods, h, dataset, listItem.toString());
    }

    return convertCategoryDataset(dataset);
  }

  /**
   * One pair of CUSUM rows per node for the given measure.
   */
  public XYSeriesCollection createNodeLevelCusumDataset(ComputedMeasures tmp, MeasureListModel.ListItem m, List<edu.cmu.casos.oradll.Measures.ComputeMeasuresResult.Node> nodes, double k, int binomialFilterPeriods, double h) {
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();

    for (edu.cmu.casos.oradll.Measures.ComputeMeasuresResult.Node n : nodes) {
      processCusum(tmp, this.measureListModel.getMeasureValues(n,m), k, binomialFilterPeriods, h, dataset, n.getTitle());
    }


    return convertCategoryDataset(dataset);
  }

  /**
   * Converts the values left after removing missing ones into z-values, then runs CUSUM over them
   * with threshold h and reference k. A MathInternalError is swallowed silently, so that series is
   * simply absent from the chart.
   */
  private void processCusum(ComputedMeasures tmp, float[] values, double k, int binomialFilterPeriods, double h, DefaultCategoryDataset dataset, String name) {
    try {
      // Strip missing values from array
      RemoveMissingValuesResult measureValues = removeMissingValues(values);

      double[] series = StatisticalNetworkMonitoring.computeZValues(binomialFilterPeriods, measureValues.getDoubleValuesArray());

      StatisticalNetworkMonitoring.CusumValues cusumValues = StatisticalNetworkMonitoring.computeCusumValues(series, h, k);
      for (int i = 0; i < series.length; i++) {
        // Each list is written only up to its own size, so a CUSUM list shorter than the z-series
        // leaves the later columns of that row unset.
        if (i < cusumValues.getDecrease().size())
          dataset.addValue((Number) cusumValues.getDecrease().get(i), name + " decrease", measureValues.getLabel(i));
        if (i < cusumValues.getIncrease().size())
          dataset.addValue((Number) cusumValues.getIncrease().get(i), name + " increase", measureValues.getLabel(i));
      }
    }
    catch (MathInternalError ex) {
    }
  }

  /**
   * Shewhart charts plot the z-values directly; k is accepted but not passed on.
   */
  public XYSeriesCollection createGraphLevelShewhartDataset(ComputedMeasures tmp, double k, int binomialFilterPeriods, List<MeasureListModel.ListItem> measures) {
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();

    for (MeasureListModel.ListItem listItem : measures) {
      processShewhart(tmp, this.measureListModel.getMeasureValues(listItem), dataset, listItem.toString(), binomialFilterPeriods);
    }

    return convertCategoryDataset(dataset);
  }

  /**
   * One z-value row per node for the given measure.
   */
  public XYSeriesCollection createNodeLevelShewhartDataset(ComputedMeasures tmp, double k, int binomialFilterPeriods, MeasureListModel.ListItem m, List<edu.cmu.casos.oradll.Measures.ComputeMeasuresResult.Node> nodes) {
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();

    for (edu.cmu.casos.oradll.Measures.ComputeMeasuresResult.Node n : nodes) {
      processShewhart(tmp, this.measureListModel.getMeasureValues(n,m), dataset, n.getTitle(), binomialFilterPeriods);
    }

    return convertCategoryDataset(dataset);
  }

  /**
   * Converts the non-missing values into z-values and adds them one by one under the slice labels.
   */
  private void processShewhart(ComputedMeasures tmp, float[] values, DefaultCategoryDataset dataset, String name, int binomialFilterPeriods) {
    try {
      // Strip missing values from array
      RemoveMissingValuesResult measureValues = removeMissingValues(values);

      double[] series = StatisticalNetworkMonitoring.computeZValues(binomialFilterPeriods, measureValues.getDoubleValuesArray());
      for (int i = 0; i < series.length; i++) {
        dataset.addValue(series[i], name, measureValues.getLabel(i));
      }
    }
    catch (MathInternalError ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Plots the raw values directly as XY series, one per measure, without a category step.
   */
  public XYSeriesCollection createGraphLevelDataset(List<MeasureListModel.ListItem> measures) {
    XYSeriesCollection dataset = new XYSeriesCollection();

    for (MeasureListModel.ListItem listItem : measures) {
      regularChartProcess(this.measureListModel.getMeasureValues(listItem), dataset, listItem.toString());
    }

    return dataset;
  }

  /**
   * The result lines up one-to-one with getFilteredLabels, because both walk the same restricted
   * slices.
   */
  public List<Float> getFilteredGraphLevelMeasureValues(MeasureListModel.ListItem measure) {
    return createFilteredValues(this.measureListModel.getMeasureValues(measure));
  }

  /**
   * Collects the labels of the slices that pass the range and skip filters, in slice order.
   */
  public List<String> getFilteredLabels() {
    List<String> filteredLabels = new ArrayList<String>();

    ComputedMeasureSlices sliceIterator = new ComputedMeasureSlices(this.computedMeasures);
    for (ComputedMeasures.Slice s : sliceIterator) {
      filteredLabels.add(s.getLabel());
    }

    return filteredLabels;
  }

  /**
   * Unlike removeMissingValues, a missing value becomes a null entry here instead of being
   * dropped, so the list keeps one entry per restricted slice.
   */
  private List<Float> createFilteredValues(float[] values) {
    List<Float> filteredValues = new ArrayList<Float>();

    ComputedMeasureSlices sliceIterator = new ComputedMeasureSlices(this.computedMeasures);
    for (ComputedMeasures.Slice s : sliceIterator) {
      if (values[s.getIndex()] == MeasureListModel.MISSING_VALUE)
        filteredValues.add(null);
      else
        filteredValues.add(values[s.getIndex()]);
    }
    return filteredValues;
  }

  /**
   * Adds one XY point per restricted slice whose value is not MISSING_VALUE.
   */
  private void regularChartProcess(float[] values, XYSeriesCollection dataset, final String measure) {
    XYSeries series = new XYSeries(measure);

    ComputedMeasureSlices sliceList = new ComputedMeasureSlices(this.computedMeasures);
    for (ComputedMeasures.Slice slice : sliceList) {
      // get the value based on the measure and index of data
      double value = values[slice.getIndex()];

      // only add the value of it's not the MISSING_VALUE
      if (value != MeasureListModel.MISSING_VALUE) {
        // A slice with no date is placed at x = 0 when dates are used.
        long dateMillis = slice.getDate() == null ? 0 : slice.getDate().getTime();
        // When dates are not used, x is the slice index, so a gap after filtering shows as a jump,
        // e.g. indexes 0, 3, 6 with a skip of 2.
        long tmpUseUnitValue = this.isUseDates() ? dateMillis : slice.getIndex();
        series.add(tmpUseUnitValue, value);
      }
    }
    dataset.addSeries(series);
  }


  /**
   * Builds one Fourier view per selected measure into one generator and returns the generator's
   * dataset.
   */
  public XYDataset createGraphLevelFourierDataset(List<MeasureListModel.ListItem> measures, MiscComponents.FourierType type) {
    ChartBuilder.XYLineChartGenerator generator = new ChartBuilder.XYLineChartGenerator();
    for (MeasureListModel.ListItem listItem : measures) {
      fourierProcess(this.measureListModel.getMeasureValues(listItem), type, generator, listItem.toString());
    }

    return generator.getDataset();
  }

  /**
   * This gets the regular values and filters out the missing values.
   * @param values: regular values that might have missing values
   * @return the values without the missing values
   */
  private double[] getRegularFourierValues(double[] values) {
    // Compacts the clone in place: kept values move to the front and j counts them. For [1, M, 3],
    // where M is MISSING_VALUE, the clone becomes [1, 3, 3] with j = 2, and the copy returns [1,
    // 3].
    double[] filtered = values.clone();
    int j = 0;
    for (int i = 0; i < values.length; i++) {
      if (filtered[i] != MeasureListModel.MISSING_VALUE) {
        filtered[j] = filtered[i];
        j++;
      }
    }
    return Arrays.copyOf(filtered, j);
  }

  /**
   * This gets the regular x-axis values and it will remove all missing values;
   * @param values: the values whose missing entries decide which x-axis points are dropped
   * @return the x-axis values of the slices that have a value
   */
  private double[] getRegularFourierAxis(double[] values) {
    // Reads values at each restricted slice's index, so the array must cover every slice index.
    List<Double> xAxis = new ArrayList<Double>();
    ComputedMeasureSlices sliceList = new ComputedMeasureSlices(this.computedMeasures);
    for (ComputedMeasures.Slice slice : sliceList) {
      // get the value based on the measure and index of data
      double value = values[slice.index];

      // only add the value of it's not the MISSING_VALUE
      if (value != MeasureListModel.MISSING_VALUE) {
        long dateMillis = slice.getDate() == null ? 0 : slice.getDate().getTime();
        long tmpUseUnitValue = this.isUseDates() ? dateMillis : slice.getIndex();
        xAxis.add((double) tmpUseUnitValue);
      }
    }

    // Unboxes the list into a primitive array for the chart generator.
    double[] homeboy = new double[xAxis.size()];
    for (int i = 0; i < homeboy.length; i++)
      homeboy[i] = xAxis.get(i);
    return homeboy;
  }

  /**
   * Numbers the restricted slices 1, 2, 3 and so on; only the count of slices matters, not their
   * contents.
   */
  private double[] getPeriodAxis() {
    List<Double> xAxis = new ArrayList<Double>();
    ComputedMeasureSlices sliceList = new ComputedMeasureSlices(this.computedMeasures);
    int period = 1;
    for (ComputedMeasures.Slice s : sliceList) {
      xAxis.add((double) period++);
    }

    double[] homeboy = new double[xAxis.size()];
    for (int i = 0; i < homeboy.length; i++)
      homeboy[i] = xAxis.get(i);
    return homeboy;
  }


  private void fourierProcess(float[] values, MiscComponents.FourierType fourierType, ChartBuilder.XYLineChartGenerator generator, String objectName) {
    // The ORIGINAL view reuses the raw plot, writing directly into the generator's dataset.
    if (fourierType == MiscComponents.FourierType.ORIGINAL) {
      regularChartProcess(values, generator.getDataset(), objectName);
    }
    else {
      // Apply Fourier Algorithm
      if (fourierAnalysis.areDifferentValues(values))
        fourierAnalysis.compute(values);

      // If the last compute did not succeed, no series is added for this object.
      if (fourierAnalysis.isSuccess()) {
        switch (fourierType) {
          case FAST_FOURIER:
            generator.addFourierSeries(objectName, fourierAnalysis.getFrequencyAxis(), fourierAnalysis.getPowerSpectralDensity());
            break;
          case DOMINANT:
            generator.addFourierSeries(objectName, fourierAnalysis.getFrequencyAxis(), fourierAnalysis.getDominantPowers());
            break;
          case PERIOD:
            generator.addFourierSeries(objectName, getPeriodAxis(), fourierAnalysis.getDominantPeriods());
            break;
          case FILTERED:
            double[] filteredValues = fourierAnalysis.getFilteredValues();
            // The filtered output still carries MISSING_VALUE markers; the axis and value helpers
            // each drop them.
            generator.addFourierSeries(objectName, getRegularFourierAxis(filteredValues), getRegularFourierValues(filteredValues));
            break;
          case ORIGINAL_AND_FILTERED:
            // The original and filtered values become two series, distinguished by suffixes on the
            // object name.
            double[] actualOriginalValues = fourierAnalysis.getInputMeasureValuesAsDouble();
            double[] lovelyFilteredValues = fourierAnalysis.getFilteredValues();

            generator.addFourierSeries(objectName + " original", getRegularFourierAxis(actualOriginalValues), getRegularFourierValues(actualOriginalValues));
            generator.addFourierSeries(objectName + " filtered", getRegularFourierAxis(lovelyFilteredValues), getRegularFourierValues(lovelyFilteredValues));
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Plots raw values of one measure, with one XY series per node.
   */
  public XYSeriesCollection createNodeLevelDataset(MeasureListModel.ListItem m, List<edu.cmu.casos.oradll.Measures.ComputeMeasuresResult.Node> nodes) {
    XYSeriesCollection dataset = new XYSeriesCollection();

    for (edu.cmu.casos.oradll.Measures.ComputeMeasuresResult.Node n : nodes) {
      regularChartProcess(this.measureListModel.getMeasureValues(n,m), dataset, n.getTitle());
    }
    return dataset;
  }

  /**
   * Per-node counterpart of getFilteredGraphLevelMeasureValues; it lines up with getFilteredLabels
   * in the same way.
   */
  public List<Float> getFilteredNodeLevelMeasureValues(MeasureListModel.ListItem m, edu.cmu.casos.oradll.Measures.ComputeMeasuresResult.Node n) {
    return createFilteredValues(this.measureListModel.getMeasureValues(n,m));
  }

  /**
   * Per-node counterpart of the graph-level Fourier builder, using one generator for all nodes.
   */
  public XYDataset createNodeLevelFourierDataset(MeasureListModel.ListItem measure, List<edu.cmu.casos.oradll.Measures.ComputeMeasuresResult.Node> nodes, MiscComponents.FourierType fourierType) {
    ChartBuilder.XYLineChartGenerator generator = new ChartBuilder.XYLineChartGenerator();

    for (edu.cmu.casos.oradll.Measures.ComputeMeasuresResult.Node n : nodes) {
      fourierProcess(this.measureListModel.getMeasureValues(n, measure), fourierType, generator, n.getTitle());
    }
    return generator.getDataset();
  }

  /**
   * Turns each category row into an XY series. Columns are the union of slice labels in
   * first-insertion order, so a row that lacks a label gets a null y value from getValue at that
   * column.
   */
  private XYSeriesCollection convertCategoryDataset(CategoryDataset categoryDataSet) {
    XYSeriesCollection dataset = new XYSeriesCollection();
    for (int i = 0; i < categoryDataSet.getRowCount(); i++) {
      XYSeries series = new XYSeries(categoryDataSet.getRowKey(i));
      int columnCount = categoryDataSet.getColumnCount();
      for (int j = 0; j < columnCount; j++) {
        Number value = categoryDataSet.getValue(i, j);
        String dateXAxisValue = categoryDataSet.getColumnKey(j).toString();
        Date date = null;
        try {
          // When dates are used, the column key, a slice label, is parsed with DATE_FORMAT into
          // milliseconds; otherwise x is the 1-based column position.
          if (isUseDates())
            series.add(DATE_FORMAT.parse(dateXAxisValue).getTime(), value);
          else
            series.add(j + 1, value);
        }
        catch (ParseException e) {
          // A label that does not parse as a date falls back to its column position, so date and
          // position x values can end up in the same series.
          series.add(j + 1, value);
        }
      }
      dataset.addSeries(series);
    }

    return dataset;
  }


  /**
   * Removes the missing values of the restricted slices and keeps the label of every remaining value.
   */
  private RemoveMissingValuesResult removeMissingValues(float[] array) {
    // Walks the restricted slices and keeps each value that is not missing together with its
    // label, so values and labels stay parallel lists.
    RemoveMissingValuesResult removeMissingValuesResult = new RemoveMissingValuesResult();

    ComputedMeasureSlices sliceList = new ComputedMeasureSlices(this.computedMeasures);
    for (ComputedMeasures.Slice s : sliceList) {
      // get the value based on the measure and index of data
      float value = array[s.getIndex()];
      // only add the value of it's not the MISSING_VALUE
      if (value != MeasureListModel.MISSING_VALUE) {
        removeMissingValuesResult.values.add(value);
        removeMissingValuesResult.labels.add(s.getLabel());
      }
    }

    return removeMissingValuesResult;
  }

  /**
   * False until computeMeasures has stored parameters, so charts built before that use index axes.
   */
  public boolean isUseDates() {
    if (this.computeParameters == null)
      return false;
    return this.computeParameters.isUseDates();
  }

  /**
   * Copies float data into a double array.
   *
   * @param array float data
   * @return copied double data
   */
  double[] widen(float[] array) {
    double[] a = new double[array.length];
    for (int i = 0; i < array.length; i++) {
      a[i] = array[i];
    }
    return a;
  }

  /**
   * Parallel lists: the value at position i belongs to the slice whose label is at position i.
   */
  private class RemoveMissingValuesResult {
    private List<Float> values = new ArrayList<Float>();
    List<String> labels = new ArrayList<String>();

    String getLabel(int i) {
      return this.labels.get(i);
    }

    double[] getDoubleValuesArray() {
      // Widens the boxed floats into a primitive double array for the monitoring routines.
      double[] homeboy = new double[values.size()];
      for (int i = 0; i < values.size(); i++) {
        homeboy[i] = values.get(i);
      }
      return homeboy;
    }

  }

  /**
   * Every slice is a data point on a chart, keep all the expensive data in here.  The only thing that this provides
   * is a convenience to doing things like getting a list of dates or getting a list of indexes
   */
  public static class ComputedMeasures {
    /**
     * One slice per meta-network date, in the order the result lists them, with slice i pointing
     * at value index i.
     */
    private final List<Slice> sliceList = new ArrayList<Slice>();
    private final Measures.ComputeMeasuresResult data;

    public ComputedMeasures(Measures.ComputeMeasuresResult data) {
      this.data = data;
      // Loops over the date list, so the id list must have at least as many entries; each slice
      // takes the id as its label.
      for (int i = 0; i < data.getMetaNetworkDates().size(); i++) {
        String id = (String) data.getMetaNetworkIds().get(i);
        Date date = (Date) data.getMetaNetworkDates().get(i);
        sliceList.add(new Slice(i, date, id));
      }
    }

    public Measures.ComputeMeasuresResult getData() {
      return data;
    }

    public int size() {
      return this.sliceList.size();
    }

    public Slice getSlice(int i) {
      return this.sliceList.get(i);
    }

    public List<Slice> getSliceList() {
      return sliceList;
    }

    public List<Date> getDateList() {
      List<Date> dateList = new ArrayList<Date>();
      for (Slice slice : sliceList) {
        dateList.add(slice.getDate());
      }
      return dateList;
    }

    public List<String> getLabelList() {
      List<String> labelList = new ArrayList<String>();
      for (Slice slice : sliceList) {
        labelList.add(slice.getLabel());
      }
      return labelList;
    }

    public static class Slice {
      private Integer index;
      private Date date;
      private String label;

      private Slice(Integer index, Date date, String label) {
        this.date = date;
        this.index = index;
        this.label = label;
      }

      /**
       * Used by the iterator so that callers receive copies, not the slices held in sliceList.
       */
      public Slice(Slice s) {
        this(s.index, s.date, s.label);
      }

      public Integer getIndex() {
        return index;
      }

      public Date getDate() {
        return date;
      }

      public String getLabel() {
        return label;
      }
    }
  }

  /**
   * Filtered view over the slices, rebuilt for each chart. It reads the outer restrictor and
   * compute parameters, so those must be set before iterating.
   */
  private class ComputedMeasureSlices implements Iterable<ComputedMeasures.Slice> {
    private OverTimeManager.ComputedMeasures computedMeasures;

    public ComputedMeasureSlices(ComputedMeasures computedMeasures) {
      this.computedMeasures = computedMeasures;
    }

    @Override
    public Iterator<OverTimeManager.ComputedMeasures.Slice> iterator() {
      return new SliceIterator(this.computedMeasures);
    }

    // an iterator of slices
    private class SliceIterator implements Iterator<ComputedMeasures.Slice> {
      private final Iterator<ComputedMeasures.Slice> sliceIterator;
      private ComputedMeasures.Slice nextSlice = null;
      /**
       * Counts only the slices that pass the range test, because isSkipped is called only after
       * isRangeRestricted returns false.
       */
      int counter = 0;

      public SliceIterator(OverTimeManager.ComputedMeasures cm) {
        this.sliceIterator = cm.sliceList.iterator();
        // Finds the first slice that passes before hasNext is ever called, so hasNext only needs
        // to check nextSlice.
        advance();
      }

      public boolean hasNext() {
        return nextSlice != null;
      }

      /**
       * Returns null rather than throwing when no slice is left.
       */
      public OverTimeManager.ComputedMeasures.Slice next() {
        ComputedMeasures.Slice currentSlice = null;
        if (hasNext()) {
          currentSlice = new ComputedMeasures.Slice(nextSlice);
          advance();
        }
        return currentSlice;
      }

      public void remove() {
        throw new UnsupportedOperationException();
      }


      /**
       * Pulls slices until one passes both the range and the skip tests; if none is left,
       * nextSlice stays null and iteration ends.
       */
      private void advance() {
        nextSlice = null;
        while (sliceIterator.hasNext()) {
          nextSlice = sliceIterator.next();
          if (this.isRangeRestricted(nextSlice))
            nextSlice = null;
          else if (this.isSkipped())
            nextSlice = null;
          else break;
          // else, we're good!
        }

      }

      private boolean isRangeRestricted(ComputedMeasures.Slice slice) {
        boolean rangeRestricted = false;

        if (isUseDates()) {
          Date sliceDate = slice.getDate();
          Date startDate = getRestrictorParameters().getStartDate();
          Date endDate = getRestrictorParameters().getEndDate();

          // The bounds are inclusive: a slice dated on the start or end date is kept, as the
          // comparator decides it.
          rangeRestricted = isBefore(sliceDate, startDate) || isAfter(sliceDate, endDate);
        }
        else {
          Integer sliceIndex = slice.getIndex();
          Integer startIndex = getRestrictorParameters().getStartIndex();
          Integer endIndex = getRestrictorParameters().getEndIndex();

          // Inclusive index bounds: a start of 2 and an end of 5 keep indexes 2 through 5.
          rangeRestricted = (sliceIndex < startIndex) || (sliceIndex > endIndex);
        }
        return rangeRestricted;
      }

      private boolean isBefore(Date date1, Date date2) {
        return DynamicMetaMatrixFactory.METADATE_COMPARATOR.compare(date1, date2) < 0;
      }

      private boolean isAfter(Date date1, Date date2) {
        return DynamicMetaMatrixFactory.METADATE_COMPARATOR.compare(date1, date2) > 0;
      }

      private boolean isSkipped() {
        // Keeps one in-range slice and then skips getSkip() more. With a skip of 2, the counters
        // 0, 3 and 6 are kept and 1, 2, 4 and 5 are dropped. A skip of 0 keeps every slice.
        int skip = getRestrictorParameters().getSkip() + 1;
        return ((this.counter++) % skip) != 0;
      }
    }
  }
}
