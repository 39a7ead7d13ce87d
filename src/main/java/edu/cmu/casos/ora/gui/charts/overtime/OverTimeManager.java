/*
 * Holds the state of one over-time chart session (the dataset of meta-networks over time, the last
 * compute parameters, the selected measures and the computed measures) and turns per-slice measure
 * values into JFreeChart datasets for raw values, Shewhart z-values, CUSUM, EWMA and Fourier
 * views. computeMeasures reads the time series from the dataset, so setDataset must come first.
 * Each chart builder asks MeasureItemModel.getMeasureValues to call it back once per property with
 * a float array indexed by slice index, walks the slices through ComputedMeasureSlices built over
 * this manager, and skips MISSING_VALUE entries. The FourierAnalysis instance and the EWMA
 * mean/deviation list are shared, so each build overwrites what the previous one left there.
 */
package edu.cmu.casos.ora.gui.charts.overtime;

import edu.cmu.casos.algorithms.FourierAnalysis;
import edu.cmu.casos.algorithms.StatisticalNetworkMonitoring;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParameters;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersBySize;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixDateFormat;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.ora.gui.charts.controller.ChartBuilder;
import edu.cmu.casos.ora.gui.charts.controller.ComputeMeasuresProgressTask;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItemModel;
import edu.cmu.casos.ora.gui.charts.overtime.components.MiscComponents;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeComputeParameters;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeDataset;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeRestrictorParameters;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeSelectedMeasures;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.stat.StatUtils;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class OverTimeManager {

    /**
     * Used by convertCategoryDataset to parse category column keys, which are slice labels, back
     * into dates when dates are in use.
     */
    public static final MetaMatrixDateFormat DATE_FORMAT = new MetaMatrixDateFormat();

    private final OraController oraController;
    private final MeasureItemModel measureItemModel;
    private final CasosFrame parentFrame;

    private IOverTimeDataset dataset;

    private IOverTimeComputeParameters computeParameters;
    private IOverTimeSelectedMeasures selectedMeasures;
    private IOverTimeRestrictorParameters restrictorParameters;

    /**
     * Null until computeMeasures completes, and set back to null on cancel or reset.
     */
    private OverTimeComputedMeasures computedMeasures;

    /**
     * Shared across calls: fourierProcess recomputes only when the values differ from the last
     * analysis, while createFourierValues always recomputes, replacing whatever a chart build left
     * in it.
     */
    private final FourierAnalysis fourierAnalysis = new FourierAnalysis();
    /**
     * Cleared at the start of each createEWMADataset and filled with one point per property that
     * yields EWMA values: x is the mean, y the standard deviation.
     */
    private final List<Point2D.Double> EWMAMeansAndStdDevs = new ArrayList<Point2D.Double>();

    public OverTimeManager(CasosFrame parentFrame, OraController oraController) {
        this.oraController = oraController;
        this.parentFrame = parentFrame;
        this.measureItemModel = new MeasureItemModel(this.oraController.getOraMeasuresModel());
    }

    public MeasureItemModel getMeasureItemModel() {
        return measureItemModel;
    }

    public void setDataset(IOverTimeDataset dataset) {
        this.dataset = dataset;
    }

    public IOverTimeDataset getDataset() {
        return dataset;
    }

    /**
     * computeParameters and restrictorParameters are kept, so isUseDates still reports the last
     * compute.
     */
    public void reset() {
        this.dataset = null;
        this.computedMeasures = null;
        this.selectedMeasures = null;
    }

    public IMetaMatrixTimeSeries getOriginalMetaMatrices() {
        return dataset.getTimeSeries();
    }

    /**
     * Returns the latest meta-network dated strictly before the given date, or null if none is; a
     * meta-network dated exactly at the date never matches. Example with dates 1, 3, 5 and a query
     * of 4: 1 is taken, 3 is later and before 4 so it replaces it, 5 is later but not before 4, so
     * the result is 3.
     */
    public MetaMatrix getMetaNetworkForTime(Date date) {
        MetaMatrix resultMm = null;
        for (Iterator<MetaMatrix> it = dataset.getTimeSeries().iterator(); it.hasNext();) {
            MetaMatrix mm = it.next();
            if (resultMm == null && mm.getDate().before(date)) {
                resultMm = mm;
            } else if (resultMm != null && mm.getDate().after(resultMm.getDate())) {
                if (mm.getDate().before(date)) {
                    resultMm = mm;
                }
            }
        }
        return resultMm;
    }

    public IOverTimeComputeParameters getComputeParameters() {
        return computeParameters;
    }

    public OverTimeComputedMeasures getComputedMeasures() {
        return computedMeasures;
    }

    public IOverTimeSelectedMeasures getSelectedMeasures() {
        return selectedMeasures;
    }

    public void setSelectedMeasures(IOverTimeSelectedMeasures selectedMeasures) {
        this.selectedMeasures = selectedMeasures;
    }

    public IOverTimeRestrictorParameters getRestrictorParameters() {
        return restrictorParameters;
    }

    public void setRestrictorParameters(IOverTimeRestrictorParameters restrictorParameters) {
        this.restrictorParameters = restrictorParameters;
    }

    public void setScaledMeasures(boolean scaledMeasures) {
        measureItemModel.setScaled(scaledMeasures);
    }

    public boolean isScaledMeasures() {
        return measureItemModel.isScaled();
    }

    /**
     * False until computeMeasures has stored parameters.
     */
    public boolean isUseDates() {
        return computeParameters == null ? false : computeParameters.isUseDates();
    }

    public List<Point2D.Double> getEMWAMeansAndStdDevs() {
        return EWMAMeansAndStdDevs;
    }

    public FourierAnalysis getFourierAnalysis() {
        return fourierAnalysis;
    }

    /**
     * Stores the parameters first so isUseDates reflects them during aggregation, optionally
     * replaces the series with a date- or size-aggregated one, then runs the measures under a
     * progress task. Any exception is printed and swallowed, leaving computedMeasures at its
     * earlier value while computeParameters already holds the new ones.
     */
    public void computeMeasures(IOverTimeComputeParameters computeParameters) {
        try {
            this.computeParameters = computeParameters;
            IMetaMatrixSeries mms = getOriginalMetaMatrices();
            if (computeParameters.isAggregate()) {
                AggregationParameters parameters = computeParameters.getAggregationParameters();
                parameters.setPropertiesAndSources(false);
                // The cast must match the mode: date aggregation expects
                // AggregationParametersByDate, size aggregation AggregationParametersBySize,
                // otherwise a ClassCastException ends up in the catch.
                if (isUseDates()) {
                    mms = dataset.getTimeSeriesAggregatedByDate((AggregationParametersByDate) parameters);
                } else {
                    mms = dataset.getTimeSeriesAggregatedBySize((AggregationParametersBySize) parameters);
                }
            }

            ComputeMeasuresProgressTask task = new ComputeMeasuresProgressTask(parentFrame, computeParameters.getMeasureManagerModel());
            task.execute(computeParameters.getTransformParameters(), mms);

            // A cancelled task clears the results instead of keeping stale ones.
            this.computedMeasures = task.isCanceled() ? null : new OverTimeComputedMeasures(task.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each property's values may first be replaced by Fourier-filtered ones, then pass through
     * processEWMA into a category dataset keyed by slice label, which is converted to XY series at
     * the end.
     */
    public XYSeriesCollection createEWMADataset(IOverTimeSelectedMeasures selectedMeasures, final boolean useFilteredFourierValues, final double base, final double ewmaFilter, final int controlVals) {
        final DefaultCategoryDataset ewmaDataset = new DefaultCategoryDataset();
        EWMAMeansAndStdDevs.clear();

        measureItemModel.getMeasureValues(selectedMeasures, new MeasureItemModel.IMeasureValuesEvent() {
            public void process(float[] measureValues, String property) {
                // createFourierValues returns one value per slice in slice order, and the result
                // is indexed again by slice index downstream.
                if (useFilteredFourierValues)
                    measureValues = asFloatArray(createFourierValues(measureValues));
                processEWMA(measureValues, ewmaFilter, controlVals, ewmaDataset, property);
            }

        });
        return convertCategoryDataset(ewmaDataset);
    }

    /**
     * Missing slices are dropped through SliceResults before the EWMA is computed; a null result
     * adds nothing, neither to the dataset nor to the mean/deviation list. StatUtils.variance with
     * a given mean is the n-1 sample variance: EWMA values 1, 2, 3 give mean 2, variance (1+0+1)/2
     * = 1, deviation 1.
     */
    private void processEWMA(float[] measureValues, double ewmaFilter, int controlVals, DefaultCategoryDataset ewmaDataset, String property) {
        SliceResults sliceResults = new SliceResults(measureValues);
        double[] ewmaValues = StatisticalNetworkMonitoring.computeEWMAValues(controlVals, sliceResults.values, ewmaFilter);
        if (ewmaValues == null)
            return;
        double m = StatUtils.mean(ewmaValues, 0, ewmaValues.length);
        double sDev = Math.sqrt(StatUtils.variance(ewmaValues, m, 0, ewmaValues.length));
        EWMAMeansAndStdDevs.add(new Point2D.Double(m, sDev));
        // Value i is paired with the label of the i-th non-missing slice.
        for (int i = 0; i < ewmaValues.length; i++) {
            ewmaDataset.addValue(ewmaValues[i], property, sliceResults.getLabel(i));
        }
    }

    public XYSeriesCollection createCusumDataset(IOverTimeSelectedMeasures selectedMeasures, final boolean useFilteredFourierValues, final double h, final int k, final double target) {
        final DefaultCategoryDataset cusumDataset = new DefaultCategoryDataset();

        measureItemModel.getMeasureValues(selectedMeasures, new MeasureItemModel.IMeasureValuesEvent() {
            public void process(float[] measureValues, String property) {
                if (useFilteredFourierValues)
                    measureValues = asFloatArray(createFourierValues(measureValues));
                processCusum(measureValues, h, k, target, cusumDataset, property);
            }
        });
        return convertCategoryDataset(cusumDataset);
    }

    private float[] asFloatArray(double[] fvs) {
        float[] dest = new float[fvs.length];
        for (int i = 0; i < fvs.length; i++) {
            dest[i] = (float) fvs[i];
        }
        return dest;
    }

    /**
     * Computes z-values from the first k control values, then CUSUM against target with threshold
     * h, and adds two series per property, named with " decrease" and " increase". The size checks
     * cover CUSUM lists shorter than the z-values.
     */
    private void processCusum(float[] measureValues, double h, int k, double target, DefaultCategoryDataset cusumDataset, String property) {
        SliceResults sliceResults = new SliceResults(measureValues);
        double[] shewhartValues = StatisticalNetworkMonitoring.computeZValues(k, sliceResults.values);
        if (shewhartValues == null)
            return;
        StatisticalNetworkMonitoring.CusumValues cusumValues = StatisticalNetworkMonitoring.computeCusumValues(shewhartValues, target, h);
        for (int i = 0; i < shewhartValues.length; i++) {
            if (i < cusumValues.getDecrease().size())
                cusumDataset.addValue(cusumValues.getDecrease().get(i), property + " decrease", sliceResults.getLabel(i));
            if (i < cusumValues.getIncrease().size())
                cusumDataset.addValue(cusumValues.getIncrease().get(i), property + " increase", sliceResults.getLabel(i));
        }
    }

    public XYSeriesCollection createShewhartDataset(IOverTimeSelectedMeasures selectedMeasures, final boolean useFilteredFourierValues, final double SigmaLimit, final int controlValues) {
        final DefaultCategoryDataset shewhartDataset = new DefaultCategoryDataset();

        measureItemModel.getMeasureValues(selectedMeasures, new MeasureItemModel.IMeasureValuesEvent() {
            public void process(float[] measureValues, String property) {
                if (useFilteredFourierValues)
                    measureValues = asFloatArray(createFourierValues(measureValues));
                processShewhart(measureValues, shewhartDataset, property, controlValues);
            }
        });

        return convertCategoryDataset(shewhartDataset);
    }

    /**
     * Same compaction as processEWMA; a null z-value result leaves this property out of the chart.
     */
    private void processShewhart(float[] measureValues, DefaultCategoryDataset shewhartDataset, String property, int controlValues) {
        SliceResults sliceResults = new SliceResults(measureValues);
        double[] shewhartValues = StatisticalNetworkMonitoring.computeZValues(controlValues, sliceResults.values);
        if (shewhartValues == null)
            return;
        for (int i = 0; i < shewhartValues.length; i++) {
            shewhartDataset.addValue(shewhartValues[i], property, sliceResults.getLabel(i));
        }
    }

    public XYSeriesCollection createValuesDataset(IOverTimeSelectedMeasures selectedMeasures) {
        final XYSeriesCollection valuesDataset = new XYSeriesCollection();

        measureItemModel.getMeasureValues(selectedMeasures, new MeasureItemModel.IMeasureValuesEvent() {
            public void process(float[] measureValues, String property) {
                valuesChartProcess(measureValues, valuesDataset, property);
            }
        });

        return valuesDataset;
    }

    /**
     * x is epoch milliseconds when dates are in use (0 for a slice without a date), otherwise the
     * slice index. Missing values are skipped, so a series can have gaps.
     */
    private void valuesChartProcess(float[] measureValues, XYSeriesCollection dataset, String property) {
        XYSeries xySeries = new XYSeries(property);
        for (OverTimeComputedMeasures.Slice slice : new ComputedMeasureSlices(this)) {
            double measureValue = measureValues[slice.getIndex()];
            if (measureValue == MeasureItemModel.MISSING_VALUE)
                continue;
            long xLabel = slice.getDate() == null ? 0 : slice.getDate().getTime();
            xySeries.add(isUseDates() ? xLabel : slice.getIndex(), measureValue);
        }
        dataset.addSeries(xySeries);
    }

    public List<String> getSliceLabels() {
        List<String> keys = new ArrayList<String>();
        for (OverTimeComputedMeasures.Slice slice : new ComputedMeasureSlices(this)) {
            keys.add(slice.getLabel());
        }
        return keys;
    }

    /**
     * Returns the measure value of each slice. Missing values are skipped, or kept as null
     * when retainPositions is set.
     */
    public List<Float> getSliceValues(float[] measureValues, boolean retainPositions) {
        // With retainPositions the list has one entry per slice, in the same order as
        // getSliceLabels, so positions line up.
        List<Float> values = new ArrayList<Float>();
        for (OverTimeComputedMeasures.Slice slice : new ComputedMeasureSlices(this)) {
            if ((double) measureValues[slice.getIndex()] != MeasureItemModel.MISSING_VALUE)
                values.add(measureValues[slice.getIndex()]);
            else if (retainPositions)
                values.add(null);
        }
        return values;
    }

    /**
     * Every property is added to the same line chart generator; the threshold is narrowed to
     * float.
     */
    public XYDataset createFourierDataset(IOverTimeSelectedMeasures selectedMeasures, final MiscComponents.FourierType fourierType, final double dominantThreshhold) {
        final ChartBuilder.XYLineChartGenerator xyLineChartGen = new ChartBuilder.XYLineChartGenerator();
        measureItemModel.getMeasureValues(selectedMeasures, new MeasureItemModel.IMeasureValuesEvent() {
            public void process(float[] measureValues, String property) {
                fourierProcess(measureValues, fourierType, (float) dominantThreshhold, xyLineChartGen, property);
            }
        });
        return xyLineChartGen.getDataset();
    }

    /**
     * Returns only the range half of the plot values: the filtered value at each slice index, in
     * slice order.
     */
    public double[] createFourierValues(float[] measureValues) {
        fourierAnalysis.compute(measureValues);
        return computeFourierPlotValues(fourierAnalysis.getFilteredMeasureValues()).range;
    }

    /**
     * Parallel arrays of equal length, one entry per slice: x values and y values.
     */
    class PlotValues {
        double[] domain;
        double[] range;
    }

    /**
     * values is indexed by slice index; x is epoch milliseconds when dates are in use (0 for an
     * undated slice), else the slice index.
     */
    private PlotValues computeFourierPlotValues(double[] values) {
        PlotValues returnValues = new PlotValues();
        List<Double> xValues = new ArrayList<Double>();
        List<Double> yValues = new ArrayList<Double>();
        for (OverTimeComputedMeasures.Slice slice : new ComputedMeasureSlices(this)) {
            yValues.add(values[slice.getIndex()]);
            double xValue = slice.getDate() == null ? 0 : slice.getDate().getTime();
            xValues.add(isUseDates() ? xValue : slice.getIndex());
        }
        returnValues.domain = asArray(xValues);
        returnValues.range = asArray(yValues);
        return returnValues;
    }

    /**
     * ORIGINAL bypasses the Fourier analysis and charts raw values. A failed analysis adds no
     * series for this property.
     */
    private void fourierProcess(float[] measureValues, MiscComponents.FourierType fourierType, float dominantThreshhold, ChartBuilder.XYLineChartGenerator lineChartGen, String property) {
        if (fourierType == MiscComponents.FourierType.ORIGINAL) {
            valuesChartProcess(measureValues, lineChartGen.getDataset(), property);
        } else {
            /*
            *  Recompute only when the values differ from the previous analysis.
            */
            if (fourierAnalysis.areDifferentValues(measureValues))
                fourierAnalysis.compute(measureValues);

            // Set on every call, including when the recompute was skipped because the values were
            // unchanged.
            fourierAnalysis.setDominantThreshhold(dominantThreshhold);
            if (!fourierAnalysis.isSuccess())
                return;
            // Number of non-negative frequency bins of a real-input transform: 10 values give 6
            // bins (0 to 5), 11 values also give 6.
            int fourierLength = measureValues.length / 2 + 1;
            if (MiscComponents.FourierType.POWER_SPECTRAL_DENSITY == fourierType) {
                double[] psd = Arrays.copyOfRange(fourierAnalysis.getPowerSpectralDensity(), 0, fourierLength);
                lineChartGen.addFourierSeries(property, fourierAnalysis.getFrequencyAxis(), psd);
            } else if (MiscComponents.FourierType.DOMINANT_FREQUENCIES == fourierType) {
                double[] df = Arrays.copyOfRange(fourierAnalysis.getDominantFrequencies(), 0, fourierLength);
                lineChartGen.addFourierSeries(property, fourierAnalysis.getFrequencyAxis(), df);
            } else if (MiscComponents.FourierType.DOMINANT_PERIODS == fourierType) {
                // Starts at bin 1, leaving out the zero-frequency bin whose period would be
                // infinite, and is paired with the axis from getInvertedFrequencyAxis(1). With 10
                // values this plots bins 1 to 5.
                double[] df = Arrays.copyOfRange(fourierAnalysis.getDominantFrequencies(), 1, fourierLength);
                lineChartGen.addFourierSeries(property, fourierAnalysis.getInvertedFrequencyAxis(1), df);
            } else if (MiscComponents.FourierType.DOMINANT_MEASURE_VALUES == fourierType) {
                PlotValues pvs = computeFourierPlotValues(fourierAnalysis.getDominantMeasureValues());
                lineChartGen.addFourierSeries(property, pvs.domain, pvs.range);
            } else if (MiscComponents.FourierType.FILTERED == fourierType) {
                PlotValues pvs = computeFourierPlotValues(fourierAnalysis.getFilteredMeasureValues());
                lineChartGen.addFourierSeries(property, pvs.domain, pvs.range);
            } else if (MiscComponents.FourierType.ORIGINAL_AND_FILTERED == fourierType) {
                PlotValues pvs = computeFourierPlotValues(fourierAnalysis.getOriginalMeasureValuesAsDouble());
                lineChartGen.addFourierSeries(property + " original", pvs.domain, pvs.range);
                pvs = computeFourierPlotValues(fourierAnalysis.getFilteredMeasureValues());
                lineChartGen.addFourierSeries(property + " filtered", pvs.domain, pvs.range);
            }
        }
    }

    /**
     * Each category row becomes one XY series. When dates are in use, each column key is parsed
     * back into a date for x; when dates are off or the parse yields null, x is the 1-based column
     * position, so the third column gets x = 3. A row without a value in some column adds that
     * point with a null y.
     */
    private XYSeriesCollection convertCategoryDataset(CategoryDataset dataset) {
        XYSeriesCollection xySeries = new XYSeriesCollection();
        for (int rowIndex = 0; rowIndex < dataset.getRowCount(); rowIndex++) {
            XYSeries series = new XYSeries(dataset.getRowKey(rowIndex));
            int columns = dataset.getColumnCount();
            for (int columnIndex = 0; columnIndex < columns; columnIndex++) {
                Number value = dataset.getValue(rowIndex, columnIndex);
                String key = dataset.getColumnKey(columnIndex).toString();
                Date date = isUseDates() ? DATE_FORMAT.parse(key) : null;
                if (date != null)
                    series.add(date.getTime(), value);
                else
                    series.add(columnIndex + 1, value);
            }
            xySeries.addSeries(series);
        }
        return xySeries;
    }

    private double[] asArray(List<Double> values) {
        double[] returnValues = new double[values.size()];
        for (int i = 0; i < returnValues.length; i++) {
            returnValues[i] = values.get(i);
        }
        return returnValues;
    }

    /**
     * Compacts one property's per-slice values by dropping missing ones while keeping labels
     * aligned. Arrays start at full length and are trimmed to the count kept: with 5 slices and
     * the second missing, values has length 4 and labels[1] is the third slice's label.
     */
    private class SliceResults {
        double[] values;
        String[] labels;

        SliceResults(float[] measureValues) {
            values = new double[measureValues.length];
            labels = new String[measureValues.length];
            int i = 0;
            ComputedMeasureSlices slices = new ComputedMeasureSlices(OverTimeManager.this);
            for (OverTimeComputedMeasures.Slice slice : slices) {
                float v = measureValues[slice.getIndex()];
                if (v != MeasureItemModel.MISSING_VALUE) {
                    values[i] = v;
                    labels[i] = slice.getLabel();
                    i++;
                }
            }
            values = Arrays.copyOf(values, i);
            labels = Arrays.copyOf(labels, i);
        }

        String getLabel(int i) {
            return labels[i];
        }
    }
}
