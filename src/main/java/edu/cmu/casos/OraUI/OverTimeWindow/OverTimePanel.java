/*
 * Builds a tabbed Swing panel that charts measure values over time with JFreeChart. Alongside that
 * chart it offers a Fourier view, a change-detection view with control-limit lines, and a color
 * grid. update() reads the selected measures from the manager reached through the owning window
 * and dispatches to a graph-level or node-level refresh. Each refresh asks the manager for
 * datasets, rebuilds the charts and stores its inputs in fields, so the option listeners can
 * repeat it later. Date markers live in valueMarkerList and are copied onto every dated chart that
 * createChart builds, while a timeline under the measures chart follows the chart's domain
 * crosshair.
 */
package edu.cmu.casos.OraUI.OverTimeWindow;

import edu.cmu.casos.OraUI.OverTimeWindow.components.MarkerDialog;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MiscComponents;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeSelectedMeasures;
import edu.cmu.casos.OraUI.controller.ImageWizard;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.gui.controls.timeline.TimelinePanel;
import edu.cmu.casos.algo.StatisticalNetworkMonitoring;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.oradll.Measures;
import edu.cmu.casos.visualizer.VisualizerFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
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
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.math.MathException;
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

public class OverTimePanel extends JPanel {
	private OverTimeWindow overTimeWindow;
	private JTabbedPane tabbedPane;
	/**
	 * The measures, stat and change panels start out sharing one chart instance built in initUI;
	 * each later setChart call gives a panel a chart of its own.
	 */
	private ChartPanel chartPanel, fourierPanel, statPanel, changePanel;

	private OverTimeDistributionPanel colorGridPanel;
	/**
	 * Holds the measures chart in its center and the timeline in its south region, and is shown as
	 * the first tab.
	 */
	private JPanel tempChartPanel = new JPanel();
	private TimelinePanel timelinePanel;
	/**
	 * Measures dataset built by the last refresh; it stays null until update finds selected
	 * measures.
	 */
	private XYSeriesCollection dataset;
	private XYSeriesCollection changeDataset;
	private XYDataset fourierDataset;
	private MiscComponents.ChangeOptions changeOptions;
	private MiscComponents.FourierOptions fourierOptions;
	/**
	 * True after a node-level refresh; the option listeners read it to choose which refresh to
	 * repeat.
	 */
	private boolean nodeLevel = false;
	/**
	 * Inputs of the last graph-level refresh, kept so the Fourier and change options can rebuild
	 * the charts without a new selection.
	 */
	private List<MeasureListModel.ListItem> listItems;
	/**
	 * Single measure of the last node-level refresh; together with nodes it is read back by the
	 * option listeners.
	 */
	private MeasureListModel.ListItem listItem;
	private List<Measures.ComputeMeasuresResult.Node> nodes;
	/**
	 * Date markers whose values are epoch milliseconds; createChart adds each one to the domain of
	 * a dated chart, and getMarkerMap turns them back into dates.
	 */
	private List<ValueMarker> valueMarkerList = new ArrayList<>();
	private final SimpleDateFormat dateFormatter = OverTimeManager.DATE_FORMAT;

	/**
	 * Creates new form OverTimePanel
	 * @param overTimeWindow
	 */
	public OverTimePanel(OverTimeWindow overTimeWindow) {
		// The window must be set before initUI runs, because chart creation asks it for the
		// manager.
		this.overTimeWindow = overTimeWindow;
		initUI();
	}

	/**
	 * The marker list is rebuilt from the map first, so the charts that update() creates already
	 * carry the new markers.
	 */
	public void setMarkerMap(MarkerDialog.MarkerMap markerMap) {
		generateDateMarkers(markerMap);
		update();
	}

	public MarkerDialog.MarkerMap getMarkerMap() {
		MarkerDialog.MarkerMap retn = new MarkerDialog.MarkerMap();
		// Each marker becomes one date entry holding its label; for example, a marker at 5000.0
		// maps to new Date(5000L).
		for (ValueMarker aValueMarkerList : this.valueMarkerList) {
			retn.add(new Date((long) aValueMarkerList.getValue()), aValueMarkerList.getLabel());
		}
		return retn;
	}

	public void clear() {
		// The measures, stat and change panels receive the same empty chart instance, so they show
		// identical empty axes until a refresh replaces each one.
		JFreeChart freeChart = createChart(new XYSeriesCollection());
		chartPanel.setChart(freeChart);
		statPanel.setChart(freeChart);
		changePanel.setChart(freeChart);
		fourierPanel.setChart(createFourierChart(MiscComponents.fourierType.Original, new DefaultXYDataset()));
	}

	/**
	 * Update the charts in response to new measures being selected
	 *
	 */
	public void update() {
		IOverTimeSelectedMeasures selectedMeasures = getManager().getSelectedMeasures();
		// An absent selection or an empty measure list empties every chart instead of refreshing
		// it.
		if (selectedMeasures == null || selectedMeasures.getMeasureList().isEmpty()) {
			clear();
			return;
		}
		// Network level plots every selected measure, while node level plots only the first
		// measure across the chosen nodes.
		if (selectedMeasures.isNetworkLevel()) {
			updateChartPanelGraphLevel(selectedMeasures.getMeasureList());
		} else {
			updateChartPanelNodeLevel(selectedMeasures.getMeasureList().get(0), selectedMeasures.getNodeList());
		}
	}

	/**
	 * Update the graph-level panels in response to new measures being selected
	 *
	 * @param listItems
	 */
	private void updateChartPanelGraphLevel(List<MeasureListModel.ListItem> listItems) {
		// Fields are set before the datasets are built, so the change-detection step and the
		// option listeners see this selection.
		nodeLevel = false;
		this.listItems = listItems;
		dataset = getManager().createGraphLevelDataset(listItems);
		JFreeChart freeChart = createChart(dataset);
		chartPanel.setChart(freeChart);

		//update fft measuresLine
		MiscComponents.fourierType fft = fourierOptions.getFourierType();
		fourierDataset = getManager().createGraphLevelFourierDataset(listItems, fft);
		JFreeChart fChart = createFourierChart(fft, fourierDataset);
		fourierPanel.setChart(fChart);

		//update change detectionType measuresLine
		updateChangeDetectionGraphLevel();

		//update color grid
		colorGridPanel.updateGraphLevel(listItems);

		// validate and repaint make Swing lay out and draw the swapped-in charts.
		validate();
		repaint();
	}

	/**
	 * Update the node-level panels in response to new measures being selected
	 *
	 * @param listItem
	 * @param nodes
	 */
	private void updateChartPanelNodeLevel(MeasureListModel.ListItem listItem, List<Measures.ComputeMeasuresResult.Node> nodes) {
		// Mirrors the graph-level path; listItem and nodes are stored first, because
		// updateChangeDetectionNodeLevel returns early while nodes is null.
		nodeLevel = true;
		this.listItem = listItem;
		this.nodes = nodes;
		dataset = getManager().createNodeLevelDataset(listItem, nodes);
		JFreeChart freeChart = createChart(dataset);
		chartPanel.setChart(freeChart);

		//update fft measuresLine
		MiscComponents.fourierType fft = fourierOptions.getFourierType();
		fourierDataset = getManager().createNodeLevelFourierDataset(listItem, nodes, fft);
		JFreeChart fChart = createFourierChart(fft, fourierDataset);
		fourierPanel.setChart(fChart);

		//update change detectionType measuresLine
		updateChangeDetectionNodeLevel();

		//update color grid
		colorGridPanel.updateNodeLevel(listItem, nodes);

		validate();
		repaint();
	}

	/**
	 * Update the change detection panel in response to new measures being selected
	 * G = Graph-level measure
	 *
	 */
	private void updateChangeDetectionGraphLevel() {
		// The listItems check also covers the compute button being pressed before any graph-level
		// selection exists.
		if (this.changePanel == null || this.listItems == null) {
			return; // When called in constructor
		}

		OverTimeManager etm = overTimeWindow.getManager();
		// All option values are read from the change options at call time, so the chart reflects
		// whatever the user has entered when compute is pressed.
		double risk = changeOptions.getRisk();
		double weight = changeOptions.getWeight();
		int inControl = changeOptions.getInControl();
		MiscComponents.graphType method = changeOptions.getGraphType();

		// Horizontal lines collected here are added to the range axis of the new chart, red for an
		// upper limit and blue for a lower one, each with an empty label.
		List<Marker> markers = new ArrayList<>();
		OverTimeManager.ComputedMeasures computedMeasures = etm.getComputedMeasures();
		if (method == MiscComponents.graphType.EMWA) { // G
			changeDataset = etm.createGraphLevelEMWADataset(computedMeasures, risk, weight, inControl, listItems);
			try {
				// The EWMA limit acts as a multiplier of the standard deviation; for each mean and
				// deviation pair held by the manager, lines are drawn at mean ± deviation × limit.
				// Example: mean 10, deviation 2 and limit 3 give lines at 16 and 4.
				Double limit = StatisticalNetworkMonitoring.computeEWMAControlLine(risk, weight);
				for (Point2D.Double stats : etm.EMWAMeansAndStdDevs) {
					double mean = stats.getX();
					double stdDev = stats.getY();
					Marker upper = new ValueMarker(mean + (stdDev * limit));
					Marker lower = new ValueMarker(mean - (stdDev * limit));
					upper.setPaint(Color.red);
					upper.setLabel("");
					lower.setPaint(Color.blue);
					lower.setLabel("");
					markers.add(upper);
					markers.add(lower);
				}
			} catch (MathException ex) {
				ex.printStackTrace();
			}
		} else if (method == MiscComponents.graphType.Shewhart) { // G
			changeDataset = etm.createGraphLevelShewhartDataset(computedMeasures, risk, inControl, listItems);
			try {
				// The Shewhart limit is used directly as a symmetric bound around zero; for
				// example, a limit of 2.5 draws lines at 2.5 and -2.5.
				double limit = StatisticalNetworkMonitoring.computeShewhartControlLine(risk);
				Marker upper = new ValueMarker(limit);
				Marker lower = new ValueMarker(-limit);
				upper.setPaint(Color.red);
				upper.setLabel("");
				lower.setPaint(Color.blue);
				lower.setLabel("");
				markers.add(upper);
				markers.add(lower);
			} catch (MathException ex) {
				ex.printStackTrace();
			}
		} else if (method == MiscComponents.graphType.CUSUM) { // G
			// The decision interval passes through float before widening back to double, so a
			// value such as 0.1 arrives as about 0.10000000149. That same value sets both the
			// dataset and the lines at plus and minus the interval.
			double decisionInterval = changeOptions.getDecisionInterval().floatValue();
			double standardizedChange = changeOptions.getStandardizedChange();
			changeDataset = etm.createGraphLevelCusumDataset(computedMeasures, listItems, decisionInterval, inControl, standardizedChange);
			Marker upper = new ValueMarker(decisionInterval);
			Marker lower = new ValueMarker(-decisionInterval);
			upper.setPaint(Color.red);
			upper.setLabel("");
			lower.setPaint(Color.blue);
			lower.setLabel("");
			markers.add(upper);
			markers.add(lower);
		}

		// When none of the three methods matches, the dataset left from the previous run is
		// charted again, with no limit lines.
		JFreeChart freeChart = this.createChart(changeDataset);
		final XYPlot plot = (XYPlot) freeChart.getPlot();
		for (Marker marker : markers) {
			plot.addRangeMarker(marker);
		}
		changePanel.setChart(freeChart);
		validate();
		repaint();
	}

	/**
	 * Update the change detection panel in response to new measures being selected
	 * D = Node-level dynamic measure
	 *
	 */
	private void updateChangeDetectionNodeLevel() {
		// Nothing is computed until a node-level refresh has stored a node list.
		if (this.changePanel == null || this.nodes == null) {
			return; // When called in constructor
		}

		OverTimeManager etm = overTimeWindow.getManager();
		// Risk and weight appear here under the names alpha and lambda and go to the same
		// control-line routines as in the graph-level path.
		double alpha = changeOptions.getRisk();
		double lambda = changeOptions.getWeight();
		int inControl = changeOptions.getInControl();
		MiscComponents.graphType method = changeOptions.getGraphType();

		List<Marker> markers = new ArrayList<>();
		OverTimeManager.ComputedMeasures computedMeasures = etm.getComputedMeasures();
		// Uses the same three methods and limit lines as the graph-level version, but each dataset
		// is built from the single measure and the node list.
		if (method == MiscComponents.graphType.EMWA) {
			changeDataset = etm.createNodeLevelEmwaDataset(computedMeasures, listItem, nodes, alpha, lambda, inControl);
			try {
				Double limit = StatisticalNetworkMonitoring.computeEWMAControlLine(alpha, lambda);
				// One point per period: x = mean, y = standard deviation
				for (Point2D.Double stats : etm.EMWAMeansAndStdDevs) {
					double mean = stats.getX();
					double stdDev = stats.getY();
					Marker upper = new ValueMarker(mean + (stdDev * limit));
					Marker lower = new ValueMarker(mean - (stdDev * limit));
					upper.setPaint(Color.red);
					upper.setLabel("");
					lower.setPaint(Color.blue);
					lower.setLabel("");
					markers.add(upper);
					markers.add(lower);
				}
			} catch (MathException ex) {
				ex.printStackTrace();
			}
		} else if (method == MiscComponents.graphType.Shewhart) {
			changeDataset = etm.createNodeLevelShewhartDataset(computedMeasures, alpha, inControl, listItem, nodes);
			try {
				double limit = StatisticalNetworkMonitoring.computeShewhartControlLine(alpha);
				Marker upper = new ValueMarker(limit);
				Marker lower = new ValueMarker(-limit);
				upper.setPaint(Color.red);
				upper.setLabel("");
				lower.setPaint(Color.blue);
				lower.setLabel("");
				markers.add(upper);
				markers.add(lower);
			} catch (MathException ex) {
				ex.printStackTrace();
			}
		} else if (method == MiscComponents.graphType.CUSUM) {
			double decisionInterval = changeOptions.getDecisionInterval().floatValue();
			double standardizedChange = changeOptions.getStandardizedChange();
			changeDataset = etm.createNodeLevelCusumDataset(computedMeasures, listItem, nodes, decisionInterval, inControl, standardizedChange);
			Marker upper = new ValueMarker(decisionInterval);
			Marker lower = new ValueMarker(-decisionInterval);
			upper.setPaint(Color.red);
			upper.setLabel("");
			lower.setPaint(Color.blue);
			lower.setLabel("");
			markers.add(upper);
			markers.add(lower);
		}

		JFreeChart freeChart = this.createChart(changeDataset);
		final XYPlot plot = (XYPlot) freeChart.getPlot();
		for (Marker marker : markers) {
			plot.addRangeMarker(marker);
		}
		changePanel.setChart(freeChart);
		validate();
		repaint();
	}


	/**
	 * Create markers on the timeline for each date
	 * @param markerMap
	 */
	private void generateDateMarkers(MarkerDialog.MarkerMap markerMap) {
		// The list is replaced, not extended, so markers added earlier through the Create Date
		// Line menu are dropped unless the map repeats them.
		valueMarkerList = new ArrayList<>();
		// One marker is made per title, so a date holding two titles yields two markers at the
		// same x.
		for (Map.Entry<Date, List<String>> entry : markerMap.entrySet()) {
			for (String title : entry.getValue()) {
				// Marker positions are epoch milliseconds, which matches the x values of a dated
				// chart.
				ValueMarker marker = new ValueMarker(entry.getKey().getTime());
				marker.setPaint(Color.red);
				marker.setLabel(title);
				marker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
				marker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
				valueMarkerList.add(marker);
			}
		}

		// Reads the first and last x of series 0 of the chart currently shown, and these set the
		// range the timeline displays; that chart must already hold at least one item. numSeries
		// is the item count of series 0, so numSeries - 1 is its last item index.
		int numSeries = chartPanel.getChart().getXYPlot().getDataset().getItemCount(0);
		double firstDate = (Double) chartPanel.getChart().getXYPlot().getDataset().getX(0, 0);
		Date firstDateAsDate = new Date((long) firstDate);
		double lastDate = (Double) chartPanel.getChart().getXYPlot().getDataset().getX(0, numSeries - 1);
		Date lastDateAsDate = new Date((long) lastDate);
		// The timeline takes a MarkerMap type from another package, so the entries are copied into
		// one of those with putAll.
		edu.cmu.casos.ora.gui.charts.overtime.components.MarkerDialog.MarkerMap timelineDates = new edu.cmu.casos.ora.gui.charts.overtime.components.MarkerDialog.MarkerMap();
		timelineDates.putAll(markerMap);
		timelinePanel.loadDates(timelineDates);
		timelinePanel.setMaxDisplayDate(lastDateAsDate);
		timelinePanel.setMinDisplayDate(firstDateAsDate);
		timelinePanel.setFocusable(true);
		timelinePanel.requestFocusInWindow();

		// Set the timelinePanel at the South
		tempChartPanel.add(timelinePanel, BorderLayout.SOUTH);
	}

	/**
	 * Create JFreeChart.
	 *
	 * @param dataset
	 * @return
	 */
	private JFreeChart createChart(XYSeriesCollection dataset) {
		// The manager's dating flag decides both the x-axis title and whether date markers are
		// drawn.
		boolean getIsComputedMeasuresDated = overTimeWindow.getManager().isUseDates();
		JFreeChart freeChart = createLineChart(dataset,
				"",
				getIsComputedMeasuresDated ? "Date" : "Index", "Value", null, null);
		final XYPlot plot = (XYPlot) freeChart.getPlot();
		// The crosshair is unlocked from the data, so it sits wherever the user clicks; the popup
		// menu actions read its value as the chosen position.
		plot.setDomainCrosshairVisible(true);
		plot.setDomainCrosshairLockedOnData(false);

		// On each progress event, the timeline is centered on the crosshair's x value read as
		// epoch milliseconds.
		freeChart.addProgressListener(
			new ChartProgressListener() {
				@Override
				public void chartProgress(ChartProgressEvent cpe) {
					if (!(cpe.getSource() instanceof JFreeChart)) return;
					double newajustPosition = ((JFreeChart)cpe.getSource()).getXYPlot().getDomainCrosshairValue();
					if (newajustPosition == 0) return; // Avoid set up result to 1970
					timelinePanel.centerOnDate(new Date((long)newajustPosition));
				}
			}
		);
		// Markers are added only to dated charts, since their values are epoch milliseconds.
		if (getIsComputedMeasuresDated) {
			XYPlot tPlot = (XYPlot) freeChart.getPlot();
			for (ValueMarker aValueMarkerList : this.valueMarkerList) {
				tPlot.addDomainMarker(aValueMarkerList);
			}
		}
		return freeChart;
	}

	/**
	 * Create the Fourier chart.
	 *
	 * @param fourierType
	 * @param dataset
	 * @return
	 */
	private JFreeChart createFourierChart(MiscComponents.fourierType fourierType, XYDataset dataset) {
		JFreeChart chart;
		// Builds a plain line chart over any XYDataset, with a legend but no tooltips or URLs,
		// then sets its axes by transform type.
		chart = ChartFactory.createXYLineChart(
				"",
				"Frequency",
				"Power",
				dataset,
				PlotOrientation.VERTICAL,
				true, false, false);
		chart.getXYPlot().setDataset(dataset);
		chart.setBackgroundPaint(Color.white);
		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setRangeGridlinePaint(Color.gray);

		// X-Axis
		switch (fourierType) {
			case Original:
			case Filtered:
			case PlotAndFiltered:
				if (getManager().isUseDates()) {
					plot.setDomainAxis(new DateAxis("Date"));
				} else {
					plot.getDomainAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
				}
				plot.getRangeAxis().setLabel("Value");
				break;
			case Period:
				plot.getDomainAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
				plot.getDomainAxis().setLabel("Time");
				break;
			default:
				break;
		}
		return chart;
	}

	/**
	 * Create plot
	 *
	 * @param dataset
	 * @param title
	 * @param xTitle
	 * @param yTitle
	 * @param seriesColors
	 * @param seriesColorIndices
	 * @return
	 */
	private JFreeChart createLineChart(XYSeriesCollection dataset,
	                                   String title,
	                                   String xTitle,
	                                   String yTitle,
	                                   List<Color> seriesColors,
	                                   int[] seriesColorIndices) {
		// Legend, tooltips and URLs are all turned on; the tooltip generators set below replace
		// the default tooltip text.
		JFreeChart chart = ChartFactory.createXYLineChart(
			title,
			xTitle,
			yTitle,
			dataset,
			PlotOrientation.VERTICAL,
			true,
			true,
			true);
		final XYPlot plot = (XYPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		// An empty y title hides the horizontal gridlines by painting them white; createChart
		// always passes Value, so its gridlines are gray.
		plot.setRangeGridlinePaint(yTitle.isEmpty() ? Color.white : Color.gray);

		// The legend uses the look-and-feel's text field font when one is defined, and otherwise
		// keeps the chart default.
		final Font font = javax.swing.UIManager.getFont("TextField.font");
		if (font != null) {
			chart.getLegend().setItemFont(font);
		}

		// The cast holds because createXYLineChart installs an XYLineAndShapeRenderer; the filled
		// shapes mark each data point.
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		renderer.setShapesVisible(true);
		renderer.setShapesFilled(true);
		// Dated tooltips show the series key, the x value formatted as a date and the y value;
		// undated ones show x as an integer index in place of the date.
		if (getManager().isUseDates()) {
			renderer.setBaseToolTipGenerator(new XYToolTipGenerator() {
				@Override
				public String generateToolTip(XYDataset xyd, int i, int i1) {
					try {
						Number xValue = xyd.getX(i, i1);
						String yValue = ToolkitString.format(xyd.getYValue(i, i1), 5, 6);

						return "<html>" + xyd.getSeriesKey(i) +
							"<br><b>Date:</b> " + dateFormatter.format(new Date(xValue.longValue())) +
							"<br><b>Value:</b> " + yValue;
					} catch (IOException ex) {
						ex.printStackTrace();
						return "";
					}
				}
			});
		} else {
			renderer.setBaseToolTipGenerator(new XYToolTipGenerator() {
				@Override
				public String generateToolTip(XYDataset xyd, int i, int i1) {
					try {
						Number xValue = xyd.getX(i, i1);
						String yValue = ToolkitString.format(xyd.getYValue(i, i1), 5, 6);
						return "<html>" + xyd.getSeriesKey(i) +
								"<br><b>Index: </b>" + xValue.intValue() +
								"<br><b>Value: </b>" + yValue;
					} catch (IOException ex) {
						ex.printStackTrace();
						return "";
					}
				}
			});
		}

		if ((seriesColors != null) && (seriesColorIndices != null)) {
			for (int i = 0; i < seriesColorIndices.length; i++) {
				// Series i takes the color seriesColors[seriesColorIndices[i]]; with colors [red,
				// blue] and indices {1, 0}, series 0 is blue and series 1 is red. createChart
				// passes null for both, so this loop is skipped there.
				renderer.setSeriesPaint(i, seriesColors.get(seriesColorIndices[i]));
			}
		}

		// The domain axis is replaced last, overriding the default number axis. Dated data gets a
		// DateAxis; otherwise a SymbolAxis shows the manager's period labels at integer x
		// positions 0, 1, 2 and onward.
		if (getManager().isUseDates()) {
			plot.setDomainAxis(new DateAxis(xTitle));
		} else if (getManager().getComputedMeasures() != null) {
			List<String> labels = getManager().getComputedMeasures().getLabelList();
			plot.setDomainAxis(new SymbolAxis("Period", labels.toArray(new String[labels.size()])));
		}

		// More than 40 series remove the legend entirely: 41 series have no legend, while 40 still
		// do.
		if (dataset.getSeriesCount() > 40) {
			chart.removeLegend();
		}
		return chart;
	}

	private void initUI() {
		// One empty chart is built first and shared by several panels until the first refresh.
		XYSeriesCollection dataset = new XYSeriesCollection();
		JFreeChart freeChart = createChart(dataset);
		timelinePanel = new TimelinePanel();
		timelinePanel.setBackground(javax.swing.UIManager.getColor("Panel.background"));
		timelinePanel.requestFocusInWindow();
		// Date selection on the timeline is turned off; its position is driven from the chart
		// crosshair.
		timelinePanel.setAllowDateSelection(false);

		//plot to see the change over time
		this.chartPanel = new ChartPanel(freeChart);
		chartPanel.setPreferredSize(new Dimension(500, 270));
		chartPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Popup Menu
		final JPopupMenu popupMenu = chartPanel.getPopupMenu();
		popupMenu.addSeparator();
		popupMenu.add(createRenameSubmenu(chartPanel));
		addSaveAsMenu(popupMenu, chartPanel);
		addCreateDateMenu(popupMenu, chartPanel);
		addVisualizerMenu(popupMenu, chartPanel);

		//chart for fourier
		JFreeChart fourierChart = createFourierChart(MiscComponents.fourierType.Original, new DefaultXYDataset());
		this.fourierPanel = new ChartPanel(fourierChart);
		fourierPanel.setPreferredSize(new Dimension(500, 270));
		fourierPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Popup Menu
		final JPopupMenu fftPopupMenu = fourierPanel.getPopupMenu();
		fftPopupMenu.addSeparator();
		fftPopupMenu.add(createRenameSubmenu(fourierPanel));
		addSaveAsMenu(fftPopupMenu, fourierPanel);

		this.statPanel = new ChartPanel(freeChart);
		statPanel.setPreferredSize(new Dimension(500, 270));
		statPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Popup Menu
		final JPopupMenu sPopupMenu = statPanel.getPopupMenu();
		sPopupMenu.addSeparator();
		sPopupMenu.add(createRenameSubmenu(statPanel));
		addSaveAsMenu(sPopupMenu, statPanel);

		this.changePanel = new ChartPanel(freeChart);
		changePanel.setPreferredSize(new Dimension(500, 270));
		changePanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Popup Menu
		final JPopupMenu chPopupMenu = changePanel.getPopupMenu();
		chPopupMenu.addSeparator();
		chPopupMenu.add(createRenameSubmenu(changePanel));
		addSaveAsMenu(chPopupMenu, changePanel);

		//color grid
		this.colorGridPanel = new OverTimeDistributionPanel(getManager());
		colorGridPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		changeOptions = new MiscComponents.ChangeOptions(overTimeWindow);
		fourierOptions = new MiscComponents.FourierOptions();

		// Options
		this.fourierOptions = new MiscComponents.FourierOptions();
		// Changing the transform type reruns the whole refresh at the current level, which
		// rebuilds every chart, not only the Fourier one.
		this.fourierOptions.addRadioActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (nodeLevel && listItem != null) {
					updateChartPanelNodeLevel(listItem, nodes);
				} else if (listItems != null) {
					updateChartPanelGraphLevel(listItems);
				}
			}
		});
		// The compute button redraws only the change-detection chart, using whichever level was
		// refreshed last.
		changeOptions.getComputeButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!nodeLevel) { // Graph level
					updateChangeDetectionGraphLevel();
				} else { // Node level
					updateChangeDetectionNodeLevel();
				}
			}
		});

		// Tab order sets the indices 0 to 3 that isPlotActive, isFourierActive and isChangeActive
		// test, so reordering the tabs means updating those checks.
		this.tempChartPanel.setLayout(new BorderLayout());
		this.tempChartPanel.add(chartPanel, BorderLayout.CENTER);
		this.tempChartPanel.add(timelinePanel, BorderLayout.SOUTH);
		this.tabbedPane = new JTabbedPane();
		this.tabbedPane.addTab("Measure values", tempChartPanel);
		this.tabbedPane.addTab("Fast Fourier Transform", new MiscComponents.OptionedChartPanel(this.fourierPanel, this.fourierOptions));
		this.tabbedPane.addTab("Change Detection", new MiscComponents.OptionedChartPanel(this.changePanel, changeOptions));
		this.tabbedPane.addTab("Color Grid", colorGridPanel);
		this.setLayout(new BorderLayout());
		this.add(this.tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Add Create data line to mouse right click menu.
	 *
	 * @param popupMenu
	 */
	private void addCreateDateMenu(JPopupMenu popupMenu, final ChartPanel panel) {
		final JMenuItem item = new JMenuItem("Create Date Line...");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String dateTitle =
						JOptionPane.showInputDialog(OverTimePanel.this, "Insert Date Title", "Date Title", JOptionPane.QUESTION_MESSAGE);

				// The marker lands at the crosshair x, and update() then rebuilds the charts so
				// that createChart adds it. A cancelled dialog gives a null title, and the marker
				// is still added with that label.
				double newDatePosition = panel.getChart().getXYPlot().getDomainCrosshairValue();
				Date newDate = new Date((long) newDatePosition);
				ValueMarker marker = new ValueMarker(newDatePosition);
				marker.setPaint(Color.red);
				marker.setLabel(dateTitle);
				marker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
				marker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
				valueMarkerList.add(marker);
				update();
			}
		});
		popupMenu.add(item);
	}

	/**
	 * Add Open in Visualizer to mouse right click menu
	 *
	 * @param menu  the component to add the menu item
	 * @param panel the corresponding panel
	 */
	private void addVisualizerMenu(JPopupMenu menu, final ChartPanel panel) {
		final JMenuItem menuItem = new JMenuItem("Open in Network Visualizer");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The crosshair x is read as epoch milliseconds; when the manager returns no
				// network for that time, nothing opens.
				double curPosition = panel.getChart().getXYPlot().getDomainCrosshairValue();
				Date date = new Date((long) curPosition);
				MetaMatrix network = overTimeWindow.getManager().getMetaNetworkForTime(date);
				if (network != null) {
					VisualizerFactory.createVisualizer(network, null, overTimeWindow.getOraController().getOraGuiController(), true, true);
				}
			}
		});
		menu.add(menuItem);
	}
	
	/**
	 * Add action to the 'Save As...' menu item.
	 *
	 * @param menu
	 */
	private void addSaveAsMenu(JPopupMenu menu, final ChartPanel panel) {
		final JMenuItem item = new JMenuItem("Save As...");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only the three image formats are offered. The save branch is chosen by comparing
				// the selected filter's description, so the descriptions here and in the checks
				// below must match exactly.
				CasosFileChooser fileChooser = new CasosFileChooser(overTimeWindow.getOraController().getPreferencesModel());
				fileChooser.setAcceptAllFileFilterUsed(false);
				fileChooser.setFileFilter(new FileNameExtensionFilter("PNG format", "png"));
				fileChooser.setFileFilter(new FileNameExtensionFilter("JPEG format", "jpg"));
				fileChooser.setFileFilter(new FileNameExtensionFilter("TIFF format", "tiff"));
	
				int retVal = fileChooser.showSaveDialog(OverTimePanel.this);
				if (retVal == JFileChooser.APPROVE_OPTION) {
					String type = fileChooser.getFileFilter().getDescription();
					File file = fileChooser.getSelectedFile();
					String path = file.getAbsolutePath();
					if (path.length() != 0) {
						try {
							JFreeChart chart = panel.getChart();
							// The image is written at the panel's current on-screen size.
							int h = panel.getHeight();
							int w = panel.getWidth();
							if (type.compareTo("PNG format") == 0) {
								// The saved path always ends with the extension of the chosen
								// format.
								path = FileUtils.getPathNoExtension(path) + ".png";
								ChartUtilities.saveChartAsPNG(new File(path), chart, w, h);
							} else if (type.compareTo("JPEG format") == 0) {
								path = FileUtils.getPathNoExtension(path) + ".jpg";
								ChartUtilities.saveChartAsJPEG(new File(path), chart, w, h);
							} else if (type.compareTo("TIFF format") == 0) {
								path = FileUtils.getPathNoExtension(path) + ".tiff";
								BufferedImage bufferedImage = chart.createBufferedImage(w, h);
								ImageWizard.writeTiff(bufferedImage, path, -1, false);
							}
							// The message names the path with the extension of the chosen format.
							JOptionPane.showMessageDialog(OverTimePanel.this, "<html>Image file saved to: <br>" + path);
						} catch (IOException ex) {
							ex.printStackTrace();
							JOptionPane.showMessageDialog(OverTimePanel.this, "<html>Image file could not be saved to: <br>" + path + "<br>" + ex.getMessage(), "Save As", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		});
		// Whatever item sits at index 3 of the popup is replaced by this Save As item at the same
		// position.
		menu.remove(3);
		menu.insert(item, 3);
	}

	/**
	 * Create rename sub menu and add to the popup menu for the chart.
	 *
	 * @param chartPane
	 * @return
	 */
	private JMenu createRenameSubmenu(final ChartPanel chartPane) {
		final JMenu submenu;
		JMenuItem item;

		submenu = new JMenu("Rename Axes");
		item = new JMenuItem("Rename X-Axis");
		submenu.add(item);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A cancelled or empty entry leaves the title unchanged. The new label applies
				// only to the chart currently shown, so a later refresh that builds a new chart
				// restores the default titles.
				String title = JOptionPane.showInputDialog(null, "New X-Axis title");
				if (title != null && !title.isEmpty()) {
					XYPlot plot = (XYPlot) (chartPane.getChart().getPlot());
					plot.getDomainAxis().setLabel(title);
				}
			}
		});
	
		item = new JMenuItem("Rename Y-Axis");
		submenu.add(item);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String title = JOptionPane.showInputDialog(null, "New Y-Axis title");
				if (title != null && !title.isEmpty()) {
					XYPlot plot = (XYPlot) (chartPane.getChart().getPlot());
					plot.getRangeAxis().setLabel(title);
				}
			}
		});
		return submenu;
	}

	/**
	 * A handy method to get measuresLine manager
	 *
	 */
	private OverTimeManager getManager() {
		return this.overTimeWindow.getManager();
	}

	public boolean isPlotActive() {
		// Index 0 is the measures tab, the first one added in initUI.
		return this.tabbedPane.getSelectedIndex() == 0;
	}

	public boolean isFourierActive() {
		return this.tabbedPane.getSelectedIndex() == 1;
	}

	public boolean isChangeActive() {
		return this.tabbedPane.getSelectedIndex() == 2;
	}

	public XYPlot getMeasuresPlot() {
		// Each plot getter reads the chart currently installed, which is replaced on every
		// refresh, so a plot obtained before an update no longer belongs to the displayed chart.
		return (XYPlot) this.chartPanel.getChart().getPlot();
	}

	public XYPlot getFourierPlot() {
		return (XYPlot) this.fourierPanel.getChart().getPlot();
	}

	public XYPlot getChangePlot() {
		return (XYPlot) this.changePanel.getChart().getPlot();
	}

	public JFreeChart getChart() {
		return this.chartPanel.getChart();
	}

	public JFreeChart getFourierChart() {
		return this.fourierPanel.getChart();
	}

	public XYSeriesCollection getDataset() {
		// The dataset getters return what the last refresh built, or null before the first one.
		return this.dataset;
	}

	public XYSeriesCollection getChangeDataset() {
		return this.changeDataset;
	}

	public XYDataset getFourierDataset() {
		return this.fourierDataset;
	}

	public ChartPanel getChartPanel() {
		return this.chartPanel;
	}

	public ChartPanel getFourierPanel() {
		return this.fourierPanel;
	}

	public ChartPanel getChangePanel() {
		return this.changePanel;
	}
}
