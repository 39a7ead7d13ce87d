/*
 * Shows measure values over time in a tabbed Swing panel built on JFreeChart: a values line chart
 * with a timeline strip beneath it, a Fourier chart, a change-detection chart with control-limit
 * lines, and a color grid. All data comes from the OverTimeManager reached through the owning
 * window. update() asks it for the selected measures and either resets every chart or rebuilds
 * each dataset and chart, while the option panels rebuild only the Fourier and change-detection
 * charts. Date markers live in a shared list that createChart copies onto each new date-based
 * chart, so the list is filled first and update() is called after it.
 */
package edu.cmu.casos.ora.gui.charts.overtime;

import edu.cmu.casos.algorithms.StatisticalNetworkMonitoring;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.controls.timeline.TimelinePanel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixDateFormat;
import edu.cmu.casos.ora.gui.charts.overtime.components.MarkerDialog;
import edu.cmu.casos.ora.gui.charts.overtime.components.MiscComponents;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeSelectedMeasures;
import edu.cmu.casos.ora.gui.controller.ImageWizard;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.visualizer.VisualizerFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.math3.exception.OutOfRangeException;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

import softhema.system.toolkits.ToolkitString;

/**
 * Swing panel whose tabs show the charts; the chart panels are built once and later updates swap
 * the JFreeChart inside them with setChart rather than replacing the panels.
 */
public class OverTimePanel extends javax.swing.JPanel {

    /**
     * Owning window, the only route to the OverTimeManager and the ORA controller; it must be set
     * before any chart is built.
     */
    private OverTimeWindow overTimeWindow;
    private JTabbedPane tabbedPane;
    private ChartPanel valuesChartPanel, fourierChartPanel, statsChartPanel, changeDetectionChartPanel;
    private OverTimeDistributionPanel distributionChartPanel;

    /**
     * Holds the values chart in the centre and the timeline strip in the south of a BorderLayout,
     * and serves as the first tab.
     */
    private JPanel tempChartPanel = new JPanel();

    private TimelinePanel timelinePanel;
    /**
     * Date markers whose value is a time in epoch milliseconds. The list object never changes; it
     * is cleared and refilled or appended to, then attached to each new date-based values chart.
     */
    private final List<ValueMarker> valueMarkerList = new ArrayList<ValueMarker>();

    /**
     * Datasets from the last rebuild, returned by the getters; they stay null until the first
     * rebuild and are not reset by clear().
     */
    private XYSeriesCollection valuesDataset;
    private XYSeriesCollection changeDetectionDataset;
    private XYDataset fourierDataset;

    /**
     * Option panels read on each Fourier or change-detection rebuild; their listeners are wired in
     * initUI.
     */
    private MiscComponents.ChangeDetectionOptions changeOptions;
    private MiscComponents.FourierOptions fourierOptions;

    /**
     * Formatter used by the date-mode tooltips.
     */
    private final MetaMatrixDateFormat dateFormatter = OverTimeManager.DATE_FORMAT;

    /**
     * Constructor
     * Builds the panel with empty charts.
     */
    public OverTimePanel(OverTimeWindow overTimeWindow) {
        // Must come before initUI, because building the first empty chart already asks the
        // window's manager whether dates are in use.
        this.overTimeWindow = overTimeWindow;
        
        initUI();
    }

    /**
     * Replaces every date marker with those in the map, then rebuilds the charts so createChart
     * attaches the new markers. generateDateMarkers reads the current values chart, so that chart
     * must already hold a non-empty first series.
     */
    public void setMarkerMap(MarkerDialog.MarkerMap dateLabelMarkerMap) {

        generateDateMarkers(dateLabelMarkerMap);
        update();

    }

    /** Returns an empty marker map if no markers are found. */
    public MarkerDialog.MarkerMap getMarkerMap() {

        // Each marker's epoch-millisecond value is turned back into a Date and added with its
        // label, one add per marker, so a date with two labels is added twice.
        MarkerDialog.MarkerMap map = new MarkerDialog.MarkerMap();

        for (ValueMarker marker : valueMarkerList) {
            map.add(new Date((long)marker.getValue()), marker.getLabel());
        }

        return map;
    }

    /** Resets all charts to empty ones. */
    public void clear() {
        // One empty chart object is shared by three panels; the Fourier panel gets its own because
        // its axes differ.
        JFreeChart tempChart = createChart(new XYSeriesCollection());
        valuesChartPanel.setChart(tempChart);
        statsChartPanel.setChart(tempChart);
        changeDetectionChartPanel.setChart(tempChart);
        fourierChartPanel.setChart(createFourierChart(MiscComponents.FourierType.ORIGINAL, new DefaultXYDataset()));
        
        // Also resets the color grid and the manager's Fourier analysis, so a later rebuild starts
        // from empty spectral state.
        distributionChartPanel.clear();
        getManager().getFourierAnalysis().clear();
    }
    
    /**
     * Rebuilds the charts from the selected measures, or clears them if none are selected.
     */
    public void update() {
        // A null set and a set with no measures are both treated as nothing selected.
        IOverTimeSelectedMeasures measureSet = getManager().getSelectedMeasures();
        if (measureSet == null || measureSet.getMeasureList().isEmpty()) {
            clear();
        } else {
            updateChartPanels(measureSet);
        }
    }
    
    /**
     * Rebuilds in a fixed order: values, then Fourier, then change detection, then the color grid.
     * Fourier runs before change detection because the change-detection datasets can be asked for
     * Fourier-filtered values, and the option listeners keep the same order.
     */
    private void updateChartPanels(IOverTimeSelectedMeasures measures) {
        valuesDataset = getManager().createValuesDataset(measures);
        valuesChartPanel.setChart(createChart(valuesDataset));
        
        updateFourier(measures, true);
        updateChangeDetection(measures);
        
        distributionChartPanel.update(measures);
        
        this.validate();
        this.repaint();
    }
    
    /**
     * Builds the Fourier dataset from the chosen view type and dominant threshold, then hands the
     * manager's power spectral density back to the option panel. autoSetReferenceValue is passed
     * through: true on a full rebuild, false when the options themselves triggered the call.
     */
    private void updateFourier(IOverTimeSelectedMeasures measures, boolean autoSetReferenceValue) {
        MiscComponents.FourierType type = fourierOptions.getFourierType();
        double val = fourierOptions.getDominantThreshold();
        fourierDataset = getManager().createFourierDataset(measures, type, val);
        fourierOptions.setPowerValues(getManager().getFourierAnalysis().getPowerSpectralDensity(), autoSetReferenceValue);
        fourierChartPanel.setChart(createFourierChart(type, fourierDataset));
    }
    
    /**
     * Builds the change-detection dataset for the chosen method and a pair of horizontal limit
     * lines: red for the upper limit, blue for the lower. If no method matches, the previous
     * dataset is drawn again without limits.
     */
    private void updateChangeDetection(IOverTimeSelectedMeasures measures) {
        OverTimeManager manager = overTimeWindow.getManager();

        final boolean _useFiltered = changeOptions.useFourierFilteredValues();
        final double _alpha = changeOptions.getRisk();

        int _trainingSize = changeOptions.getInControl();
        MiscComponents.ChangeDetectionMethod method = changeOptions.getMethod();
        List<ValueMarker> markerList = new ArrayList<ValueMarker>();
        // EWMA draws one pair of lines for each mean and standard deviation from the manager, at
        // mean plus or minus the control-line coefficient times the deviation. Example: mean 10,
        // deviation 2 and coefficient 3 give lines at 16 and 4.
        if (method == MiscComponents.ChangeDetectionMethod.EWMA) {

            final double _lambda = changeOptions.getWeight();
            changeDetectionDataset = manager.createEWMADataset(measures, _useFiltered, _alpha, _lambda, _trainingSize);

            // If the coefficient cannot be computed, the trace is printed and the chart is still
            // drawn, because the dataset was already made, but without limit lines.
            try {
                Double _coeff = StatisticalNetworkMonitoring.computeEWMAControlLine(_alpha, _lambda);

                for (Point2D.Double meanDev : manager.getEMWAMeansAndStdDevs()) {

                    final double _mean = meanDev.getX();
                    final double _stdDev = meanDev.getY();

                    ValueMarker topMarker = new ValueMarker( _mean + _coeff*_stdDev);
                    ValueMarker bottomMarker = new ValueMarker( _mean - _coeff*_stdDev);
                    topMarker.setPaint(Color.red);
                    topMarker.setLabel("");
                    bottomMarker.setPaint(Color.blue);
                    bottomMarker.setLabel("");
                    markerList.add(topMarker);
                    markerList.add(bottomMarker);
                }

            } catch (OutOfRangeException e) {
                e.printStackTrace();
            }
        } else if (method == MiscComponents.ChangeDetectionMethod.SHEWHART) {
            // Shewhart uses one symmetric pair, plus and minus a threshold derived from the risk
            // level alone.
            changeDetectionDataset = manager.createShewhartDataset(measures, _useFiltered, _alpha, _trainingSize);
            try {
                double _threshold = StatisticalNetworkMonitoring.computeShewhartControlLine(_alpha);
                ValueMarker topMarker = new ValueMarker(_threshold);
                ValueMarker bottomMarker = new ValueMarker(-_threshold);
                topMarker.setPaint(Color.red);
                topMarker.setLabel("");
                bottomMarker.setPaint(Color.blue);
                bottomMarker.setLabel("");
                markerList.add(topMarker);
                markerList.add(bottomMarker);
            } catch (OutOfRangeException e) {
                e.printStackTrace();
            }
        } else if (method == MiscComponents.ChangeDetectionMethod.CUSUM) {

            // CUSUM uses the user's decision interval directly as a symmetric pair of limits; it
            // passes through float precision before being widened back to double.
            double _threshold = changeOptions.getDecisionInterval().floatValue();
            double _drift = changeOptions.getStandardizedChange();
            changeDetectionDataset = manager.createCusumDataset(measures, _useFiltered,
                    _threshold, _trainingSize, _drift);
            
            ValueMarker topMarker = new ValueMarker(_threshold);
            ValueMarker bottomMarker = new ValueMarker(-_threshold);
            topMarker.setPaint(Color.red);
            topMarker.setLabel("");
            bottomMarker.setPaint(Color.blue);
            bottomMarker.setLabel("");
            markerList.add(topMarker);
            markerList.add(bottomMarker);
        }

        // The range is set after the chart is built, because the auto range covers only the data
        // and would leave limit lines outside the view.
        JFreeChart tempChart = this.createChart(changeDetectionDataset);
        XYPlot fPlot = (XYPlot) tempChart.getPlot();

        // Adjust axis to correctly show metric limits
        double lower = fPlot.getRangeAxis().getLowerBound();
        // Widens the range to include every limit line, then pads it by a tenth of the span on
        // each side. Example: data from 0 to 5 with lines at plus and minus 8 gives a span of 16,
        // padding of 1.6, and a range of -9.6 to 9.6.
        double upper = fPlot.getRangeAxis().getUpperBound();
        for (ValueMarker valueMarker : markerList) {
            fPlot.addRangeMarker(valueMarker);
            lower = Math.min(lower, valueMarker.getValue());
            upper = Math.max(upper, valueMarker.getValue());
        }

        final double _EDGE_FACTOR = .1;
        double _diff = (upper - lower) * _EDGE_FACTOR;
        fPlot.getRangeAxis().setRange(lower - _diff, upper + _diff);

        final int _markerSize = markerList.size();
        if ( _markerSize > 0 ) {
        }

        changeDetectionChartPanel.setChart(tempChart);

        this.validate();
        this.repaint();
        
    }
    
    /**
     * Makes one red marker per label per date, so a date with two labels gets two markers on the
     * same line. The labels are anchored at the top right of the line. It then bounds the timeline
     * with the first and last x values of series 0 of the current values chart.
     */
    private void generateDateMarkers(MarkerDialog.MarkerMap map) {
        valueMarkerList.clear();

        for (Map.Entry<Date,List<String>> entry : map.entrySet()) {
            for (String label : entry.getValue()) {
                ValueMarker marker = new ValueMarker(entry.getKey().getTime());
                marker.setPaint(Color.red);
                marker.setLabel(label);
                marker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
                marker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
                valueMarkerList.add(marker);
            }
        }

        // add the dates to the timeline view
        int numDataPoints = this.valuesChartPanel.getChart().getXYPlot().getDataset().getItemCount(0);
        // Requires series 0 to hold at least one item with Double x values, and treats its first
        // and last items as the earliest and latest dates, so the series must be in x order.
        double min = (Double)this.valuesChartPanel.getChart().getXYPlot().getDataset().getX(0, 0);
        double max = (Double)this.valuesChartPanel.getChart().getXYPlot().getDataset().getX(0, numDataPoints - 1);
        Date start = new Date((long)min);
        Date end = new Date((long)max);
        // Dates are loaded before the display bounds are set, and the timeline takes focus so it
        // can react to keys at once.
        timelinePanel.loadDates(map);
        timelinePanel.setMaxDisplayDate(end);
        timelinePanel.setMinDisplayDate(start);
        timelinePanel.setFocusable(true);
        timelinePanel.requestFocusInWindow();
        tempChartPanel.add(timelinePanel, BorderLayout.SOUTH);

    }

    /**
     * Creates a line chart for the dataset, with a date or index domain axis.
     * @param xyDataset the series to plot
     * @return the chart
     */
    private JFreeChart createChart(XYSeriesCollection xyDataset) {

        // The date or index choice is read once here and decides both the axis label and whether
        // markers are attached.
        final boolean useDates = overTimeWindow.getManager().isUseDates();

        /* Creates a line chart with default settings. */
        JFreeChart chart = createLineChart( xyDataset, "",
                useDates ? "Date" : "Index",
                "Value", null, null);

        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setDomainCrosshairVisible(true);
        plot.setDomainCrosshairLockedOnData(false);

        // Each time the chart redraws, the crosshair x is read and the timeline is centred on that
        // value taken as epoch milliseconds. A crosshair at exactly 0 is treated as unset and
        // ignored. The listener reads the timelinePanel field when it fires, so the timeline may
        // be created after this chart.
        chart.addProgressListener(new ChartProgressListener() {
            public void chartProgress(ChartProgressEvent event) {
                JFreeChart tempChart;
                XYPlot fPlot;
                double xx;

                if (!(event.getSource() instanceof JFreeChart)) {
                    return;
                }
                tempChart = (JFreeChart) event.getSource();
                fPlot = (XYPlot) tempChart.getPlot();
                xx = fPlot.getDomainCrosshairValue();
                if (xx == 0) {
                    return;
                }
                timelinePanel.centerOnDate(new Date((long) xx));
            }
        });

        // only add the markers if we're plotting date fields
        if (useDates) {
            // Markers hold epoch-millisecond values, which only fit a date axis, so index charts
            // never get them.
            XYPlot plot2 = (XYPlot) chart.getPlot();
            for (Marker marker : valueMarkerList) {
                plot2.addDomainMarker(marker);
            }
        }

       return chart;
    }

    /**
     * Creates the chart for the Fourier tab.
     * @param type the kind of Fourier data shown, which decides the axes
     * @param fourDataset the data to plot
     * @return the chart
     */
    private JFreeChart createFourierChart(MiscComponents.FourierType type, XYDataset fourDataset) {
        // Creates the chart object using the previous datasets, and static information.
        JFreeChart chart = ChartFactory.createXYLineChart(
                "", // Chart Title
                "Frequency", // X-Axis label
                "Power", // Y-Axis label
                fourDataset, // X, Y Dataset
                PlotOrientation.VERTICAL,
                true, // Show legend
                false, // Show tooltips
                false); // Show URLs

        // Unlike the values chart, tooltips and URLs are off here, and there are no crosshair or
        // timeline links.
        XYPlot fPlot;
        fPlot = chart.getXYPlot();
        fPlot.setDataset(fourDataset);

        chart.setBackgroundPaint(Color.white);
        fPlot = (XYPlot) chart.getPlot();
        fPlot.setBackgroundPaint(Color.white);
        fPlot.setRangeGridlinePaint(Color.gray);

        // Time-domain views get a date axis or integer ticks, matching the values chart, and a
        // "Measure Value" range label. DOMINANT_PERIODS keeps the "Power" range label but uses
        // integer ticks and a period label on the domain. Any type not listed keeps the
        // "Frequency" and "Power" labels.
        switch(type) {
            case ORIGINAL_AND_FILTERED:
            case ORIGINAL:
            case FILTERED:
            case DOMINANT_MEASURE_VALUES:
                
                if (getManager().isUseDates()) {
                    fPlot.setDomainAxis(new DateAxis("Date"));
                } else {
                    fPlot.getDomainAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                }
                fPlot.getRangeAxis().setLabel("Measure Value");
                break;
            case DOMINANT_PERIODS: {
                fPlot.getDomainAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                fPlot.getDomainAxis().setLabel("Period in original time units");
                break;
            }
        }
       return chart;
    }
    
    /**
     * Creates a line chart.
     *
     * @param linePlotDataset - The series to plot
     * @param linePlotTitle - Chart title
     * @param xLabel - X Axis label
     * @param yLabel - Y Axis label
     * @param lineColorList - The colors to pick series colors from
     * @param lineColorIds - For each series, the index of its color in lineColorList
     * @return The chart.
     */
    private JFreeChart createLineChart( XYSeriesCollection linePlotDataset, String linePlotTitle,
            String xLabel, String yLabel, List<Color> lineColorList, int[] lineColorIds) {
        // Creates the chart object using the previous datasets, and static information.
        JFreeChart chart = ChartFactory.createXYLineChart(
                linePlotTitle, // Chart Title
                xLabel, // X-Axis label
                yLabel, // Y-Axis label
                linePlotDataset, // X, Y Dataset
                PlotOrientation.VERTICAL,
                true, // Show legend
                true, // Show tooltips
                true); // Show URLs

        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setBackgroundPaint( Color.white );
        // An empty y label also hides the range gridlines by painting them white.
        plot.setRangeGridlinePaint(yLabel.isEmpty()? Color.white : Color.gray);
        // The legend follows the look-and-feel text field font only when one is defined; otherwise
        // it keeps JFreeChart's default.
        Font font = UIManager.getFont("TextField.font");
        if(font != null)
            chart.getLegend().setItemFont(font);

        XYToolTipGenerator tooltip = null;
        // createXYLineChart installs an XYLineAndShapeRenderer, which this cast depends on;
        // turning shapes on draws a filled dot at each data point.
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
        renderer.setShapesVisible(true);
        renderer.setShapesFilled(true);

        if (getManager().isUseDates()) {
            // Date-mode tooltip: series key, the x value shown as a pretty-printed date, and the
            // formatted y value, as HTML. If formatting throws IOException, the trace is printed
            // and the tooltip is empty.
            tooltip = new XYToolTipGenerator() {
                public String generateToolTip(XYDataset xyDataset, int i, int i1) {
                    try {
                        Number x = xyDataset.getX(i, i1);
                        String y = ToolkitString.format(xyDataset.getYValue(i, i1),5,6);
                        return "<html>" + xyDataset.getSeriesKey(i) + "<br><b>Date:</b> "
                                + dateFormatter.formatPretty(new Date(x.longValue())) + "<br><b>Value:</b> " + y;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            };
            renderer.setBaseToolTipGenerator(tooltip);
        } else {
            // Index-mode tooltip: the same layout, but x is shown as a whole index truncated by
            // intValue.
            tooltip = new XYToolTipGenerator() {
                @Override
                public String generateToolTip(XYDataset xyDataset, int i, int i1) {
                    try {
                        Number x = xyDataset.getX(i, i1);
                        String y = ToolkitString.format(xyDataset.getYValue(i, i1),5,6);
                        return "<html>" + xyDataset.getSeriesKey(i) + "<br><b>Index: </b>" + x.intValue() + "<br><b>Value: </b>" + y;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            };
            renderer.setBaseToolTipGenerator(tooltip);
        }

        // Series i is painted with lineColorList[lineColorIds[i]]; for example, ids {2, 0} give
        // series 0 the third color and series 1 the first. Both arguments are null when called
        // from createChart, so JFreeChart's default colors apply there.
        if ((lineColorList != null) && (lineColorIds != null)) {
            for (int i = 0; i < lineColorIds.length; i++) {
                renderer.setSeriesPaint(i, lineColorList.get(lineColorIds[i]));
            }
        }

        // Date mode gets a DateAxis named after xLabel. Otherwise, when computed measures exist, a
        // SymbolAxis named "Period" shows the i-th label at x value i, so x values must be 0-based
        // indexes into that label list.
        if (getManager().isUseDates()) {
            plot.setDomainAxis(new DateAxis(xLabel));

        }else if ( getManager().getComputedMeasures() != null ) {
            List intervalIds = getManager().getComputedMeasures().getLabelList();
            plot.setDomainAxis(new SymbolAxis("Period",
                    (String[]) intervalIds.toArray(new String[intervalIds.size()])));
        }

        // turn off the legend if the number of series is too big
        final int _MAX_SERIES_SHOWN = 40;
        // More than 40 series drops the legend entirely.
        if ( linePlotDataset.getSeriesCount() > _MAX_SERIES_SHOWN )
            chart.removeLegend();


        return chart;
    }

    private void initUI() {

        // Default empty Chart to bootstrap the view
        JFreeChart tempChart = this.createChart(new XYSeriesCollection());

        timelinePanel = new TimelinePanel();
        timelinePanel.setBackground(UIManager.getColor("Panel.background"));
        timelinePanel.requestFocusInWindow();
        // The timeline only displays dates here; selecting dates in it is turned off.
        timelinePanel.setAllowDateSelection(false);


        // Measure value panel
        valuesChartPanel = new ChartPanel(tempChart);
        valuesChartPanel.setPreferredSize(new Dimension(500, 270));
        valuesChartPanel.setBorder(new EmptyBorder(5,5,5,5));
        // Only the values chart gets the date-line and visualizer items, since both read its
        // crosshair as a date. addSaveAsMenu must run while ChartPanel's default items are still
        // at their indexes, as it replaces the item at index 3.
        JPopupMenu popupMenu = valuesChartPanel.getPopupMenu();
        popupMenu.addSeparator();
        popupMenu.add(createRenameSubmenu(valuesChartPanel));
        addSaveAsMenu(popupMenu, valuesChartPanel);
        addCreateDateMenu(popupMenu, valuesChartPanel);
        addVisualizerMenu(popupMenu, valuesChartPanel);

        // Fast Fourier transform panel
        JFreeChart fourierChart = createFourierChart(MiscComponents.FourierType.ORIGINAL, new DefaultXYDataset());
        fourierChartPanel = new ChartPanel(fourierChart);
        fourierChartPanel.setPreferredSize(new Dimension(500, 270));
        fourierChartPanel.setBorder(new EmptyBorder(5,5,5,5));
        JPopupMenu popupMenu2 = fourierChartPanel.getPopupMenu();
        popupMenu2.addSeparator();
        popupMenu2.add(createRenameSubmenu(fourierChartPanel));
        addSaveAsMenu(popupMenu2, fourierChartPanel);

        // Derived statistics panel
        statsChartPanel = new ChartPanel(tempChart);
        statsChartPanel.setPreferredSize(new Dimension(500, 270));
        statsChartPanel.setBorder(new EmptyBorder(5,5,5,5));
        JPopupMenu popupMenu3 = statsChartPanel.getPopupMenu();
        popupMenu3.addSeparator();
        popupMenu3.add(createRenameSubmenu(statsChartPanel));
        addSaveAsMenu(popupMenu3, statsChartPanel);
        
        // Change detection panel
        changeDetectionChartPanel = new ChartPanel(tempChart);
        changeDetectionChartPanel.setPreferredSize(new Dimension(500, 270));
        changeDetectionChartPanel.setBorder(new EmptyBorder(5,5,5,5));
        JPopupMenu popupMenu4 = changeDetectionChartPanel.getPopupMenu();
        popupMenu4.addSeparator();
        popupMenu4.add(createRenameSubmenu(changeDetectionChartPanel));
        addSaveAsMenu(popupMenu4, changeDetectionChartPanel);
        
        // color distribution panel
        distributionChartPanel = new OverTimeDistributionPanel(getManager());
        distributionChartPanel.setBorder(new EmptyBorder(5,5,5,5));
        
        // Option panels
        changeOptions = new MiscComponents.ChangeDetectionOptions();
        fourierOptions = new MiscComponents.FourierOptions();
        
        fourierOptions = new MiscComponents.FourierOptions();
        // A view-type change rebuilds Fourier without resetting the reference value, then rebuilds
        // change detection, which may use the filtered values.
        fourierOptions.addRadioActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateFourier(getManager().getSelectedMeasures(), false);
                updateChangeDetection(getManager().getSelectedMeasures());
            }
        });
        fourierOptions.addSliderChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Rebuilds only once the slider settles, not on every step of a drag.
                if(! fourierOptions.isSliderValueChanging()) {
                    updateFourier(getManager().getSelectedMeasures(), false);
                    updateChangeDetection(getManager().getSelectedMeasures());
                }
            }
        });
        // Change-detection options affect only their own chart, so Fourier is not recomputed.
        changeOptions.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updateChangeDetection(getManager().getSelectedMeasures());
            }
        });
        
        tempChartPanel.setLayout(new BorderLayout());
        tempChartPanel.add(valuesChartPanel, BorderLayout.CENTER);
        tempChartPanel.add(timelinePanel, BorderLayout.SOUTH);

        // Tab order fixes the indexes that isPlotActive, isFourierActive and isChangeActive test:
        // 0 values, 1 Fourier, 2 change detection, 3 color grid.
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Measure values", tempChartPanel);
        tabbedPane.addTab("Fast Fourier Transform", new MiscComponents.OptionedChartPanel(fourierChartPanel, fourierOptions));
        
        tabbedPane.addTab("Change Detection", new MiscComponents.OptionedChartPanel(changeDetectionChartPanel, changeOptions));
        tabbedPane.addTab("Color Grid", distributionChartPanel);

        this.setLayout(new BorderLayout());
        this.add(tabbedPane, BorderLayout.CENTER);

    }

    /**
     * Adds a menu item that puts a titled date line at the crosshair position.
     * @param chartPanel The chart panel whose crosshair gives the date.
     */
    private void addCreateDateMenu(JPopupMenu popupMenu, final ChartPanel chartPanel) {
        JMenuItem fourierMenuItem = new JMenuItem("Create Date Line...");
        fourierMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancelling the dialog gives a null title; the marker is still added, at the
                // current crosshair x.
                final String title = JOptionPane.showInputDialog(OverTimePanel.this, "Insert Date Title",
                        "Date Title", JOptionPane.QUESTION_MESSAGE);
                double xx = chartPanel.getChart().getXYPlot().getDomainCrosshairValue();
                Date date = new Date((long) xx);
                ValueMarker marker = new ValueMarker(xx);
                marker.setPaint(Color.red);
                marker.setLabel(title);
                marker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
                marker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
                // The marker is only appended to the shared list; update() rebuilds the values
                // chart, and createChart attaches it there in date mode.
                valueMarkerList.add(marker);
                update();
            }
        });
        popupMenu.add(fourierMenuItem);
    }

    private void addVisualizerMenu(JPopupMenu popupMenu, final ChartPanel chartPane) {
        JMenuItem fourierMenuItem = new JMenuItem("Open in Network Visualizer");
        fourierMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The crosshair x is read as epoch milliseconds to find the meta-network for that
                // time; when the manager returns null, nothing opens.
                double xx = chartPane.getChart().getXYPlot().getDomainCrosshairValue();
                Date date = new Date((long) xx);
                MetaMatrix mm = overTimeWindow.getManager().getMetaNetworkForTime(date);
                if (mm != null) {
                    VisualizerFactory.createVisualizer(mm, null, overTimeWindow.getOraController(), true, true);
                }
            }
        });
        popupMenu.add(fourierMenuItem);
    }

    private void addSaveAsMenu(JPopupMenu popupMenu, final ChartPanel chartPane) {
        JMenuItem addValidSamples = new JMenuItem("Save As...");
        addValidSamples.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // setFileFilter also adds each filter to the chooser, so all three appear and
                // TIFF, set last, starts selected.
                CasosFileChooser fc = new CasosFileChooser(overTimeWindow.getOraController().getPreferencesModel());
                fc.setAcceptAllFileFilterUsed(false);
                FileNameExtensionFilter filter = new FileNameExtensionFilter("PNG format", "png");
                fc.setFileFilter(filter);
                filter = new FileNameExtensionFilter("JPEG format", "jpg");
                fc.setFileFilter(filter);
                filter = new FileNameExtensionFilter("TIFF format", "tiff");
                fc.setFileFilter(filter);

                int returnVal = fc.showSaveDialog(OverTimePanel.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // The output format is chosen by matching the selected filter's description,
                    // so these descriptions and the comparisons below must stay identical.
                    String format = fc.getFileFilter().getDescription();
                    File selectedFile = fc.getSelectedFile();
                    String fileSave = selectedFile.getAbsolutePath();
                    if (fileSave.length() == 0) {
                        return;
                    }
                    try {
                        JFreeChart chart = chartPane.getChart();
                        // The image is rendered at the panel's current on-screen size.
                        int h = chartPane.getHeight();
                        int w = chartPane.getWidth();

                        if (format.compareTo("PNG format") == 0) {
                            // Whatever extension was typed is swapped for the one matching the
                            // chosen filter before the chart is written.
                            fileSave = FileUtils.getPathNoExtension(fileSave);
                            fileSave += ".png";
                            ChartUtilities.saveChartAsPNG(new File(fileSave), chart, w, h);
                        } else if (format.compareTo("JPEG format") == 0) {
                            fileSave = FileUtils.getPathNoExtension(fileSave);
                            fileSave += ".jpg";
                            ChartUtilities.saveChartAsJPEG(new File(fileSave), chart, w, h);
                        } else if (format.compareTo("TIFF format") == 0) {
                            fileSave = FileUtils.getPathNoExtension(fileSave);
                            fileSave += ".tiff";
                            ImageWizard.writeTiff(chart.createBufferedImage(w, h),
                                    fileSave, -1, false);
                        }
                        // A filter with no matching description writes nothing, yet still reports
                        // the path as saved.
                        JOptionPane.showMessageDialog(OverTimePanel.this, "<html>Image file saved to: <br>" + fileSave);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(OverTimePanel.this, "<html>Image file could not be saved to: <br>" + fileSave + "<br>" + ex.getMessage(), "Save As", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        // replace the default save-as item with one offering png/jpeg/tiff
        popupMenu.remove(3);
        // Inserting at the same index keeps the new item where the removed one was.
        popupMenu.insert(addValidSamples, 3);
    }

    /**
     * Both items relabel the chart currently in the panel. A rebuild swaps in a new chart, which
     * drops the new labels. An empty or cancelled input leaves the label unchanged.
     */
    private JMenu createRenameSubmenu(final ChartPanel chartPane) {
        JMenu menuItem = new JMenu("Rename Axes");

        JMenuItem item = new JMenuItem("Rename X-Axis");
        menuItem.add(item);
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String xLabel = JOptionPane.showInputDialog(null, "New X-Axis title");
                if (xLabel == null || xLabel.isEmpty()) return;

                XYPlot plot = (XYPlot)chartPane.getChart().getPlot();
                plot.getDomainAxis().setLabel(xLabel);
            }
        });

        item = new JMenuItem("Rename Y-Axis");
        menuItem.add(item);
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String yLabel = JOptionPane.showInputDialog(null, "New Y-Axis title");
                if (yLabel == null || yLabel.isEmpty()) return;

                XYPlot plot = (XYPlot)chartPane.getChart().getPlot();
                plot.getRangeAxis().setLabel(yLabel);
            }
        });

        return menuItem;
    }

    /**
     * Looked up on each call rather than cached, so this follows whatever manager the window
     * holds.
     */
    private OverTimeManager getManager() {
        return overTimeWindow.getManager();
    }

    public boolean isPlotActive() {
        return tabbedPane.getSelectedIndex() == 0;
    }
    public boolean isFourierActive() {
        return tabbedPane.getSelectedIndex() == 1;
    }
    public boolean isChangeActive() {
        return tabbedPane.getSelectedIndex() == 2;
    }
    
    /**
     * Each getter returns the plot of the chart currently installed; a rebuild installs a new
     * chart, so a held reference goes stale.
     */
    public XYPlot getMeasuresPlot() {
        return (XYPlot)valuesChartPanel.getChart().getPlot();
    }

    public XYPlot getFourierPlot() {
        return (XYPlot)fourierChartPanel.getChart().getPlot();
    }
    
    public XYPlot getChangePlot() {
        return (XYPlot)changeDetectionChartPanel.getChart().getPlot();
    }
    
    public JFreeChart getChart() {
        return valuesChartPanel.getChart();
    }

    public JFreeChart getFourierChart() {
        return fourierChartPanel.getChart();
    }

    /**
     * Null before the first rebuild; after clear() it still holds the last dataset built.
     */
    public XYSeriesCollection getDataset() {
        return valuesDataset;
    }

    public XYSeriesCollection getChangeDataset() {
        return changeDetectionDataset;
    }

    public XYDataset getFourierDataset() {
        return fourierDataset;
    }
    
    public ChartPanel getChartPanel() {
        return valuesChartPanel;
    }

    public ChartPanel getFourierPanel() {
        return fourierChartPanel;
    }
    
    public ChartPanel getChangePanel() {
        return changeDetectionChartPanel;
    }

}
