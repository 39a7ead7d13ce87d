/*
 * Collects series of numbers from graphs and nodeset attributes and turns them into JFreeChart bar
 * charts and histograms, shown in dialogs or saved to a file. Most set methods first clear the
 * shared state: the series map, the key sets and the axis labels. They then store one SeriesData
 * per graph, attribute or node and record the chart title and axis labels. The create, build, show
 * and save methods read that state, so a set call must come first. keys gathers every tallied
 * value, and keysToShow filters which of them the bar chart dataset includes.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.charts;

import edu.cmu.casos.automap.conceptmap.AbstractLineFileWriter;
import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;
import edu.cmu.casos.ora.gui.charts.controller.ChartBuilder;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.Histogram;

import gnu.trove.list.array.TFloatArrayList;
import gnu.trove.map.hash.THashMap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.HistogramDataset;

public class ChartController
{

    private final OraController oraController;
    
    /**
     * Series by name: a graph id, attribute id or node id. addSeries stores only non-empty series,
     * so isEmpty tells whether any tally produced data.
     */
    final Map<String, SeriesData> seriesDataMap = new THashMap<String, SeriesData>();

    private String domainAxisLabel;
    private String rangeAxisLabel;
    /**
     * Source of the node titles that save writes; only the list-based setData assigns it.
     */
    private Nodeset nodeset;

	public ChartController(OraController oraController)
	{
		this.oraController = oraController;
	}

	public OraController getOraController()
	{
		return oraController;
	}

    /**
     * Resets everything the set methods fill except chartTitle and nodeset, which keep their last
     * values until overwritten.
     */
    public void clear()
    {
    	seriesDataMap.clear();
        keys.clear();
        keysToShow.clear();
        domainAxisLabel = null;
        rangeAxisLabel = null;
    }

    public boolean isCategorical(IPropertyIdentity pi)
    {
    	// Dates count as categorical, so a date attribute is tallied as distinct values for a bar
    	// chart rather than binned.
    	return pi.getType().isCategorical() || pi.getType() == IPropertyIdentity.Type.DATE;
    }
    
    /**
     * Builds a histogram for the distribution of link values.
     * @param g
     */
    public void setLinkValueCategoricalData(final Graph g)
    {
        clear();
        chartTitle = g.getId();
        domainAxisLabel = "Link Value";
        rangeAxisLabel = "Frequency";
        
        // Each distinct link value becomes one key with the number of edges carrying it; for
        // example, edges valued 1, 1 and 3 give 1 twice and 3 once.
        final Histogram<Float> histogram = new Histogram<Float>(Float.class);
        g.forEachEdge(g.getEdgeTraits(), new Graph.IForEachEdge() {
            public boolean edge(int row, int col, float value) {
                histogram.increment(value);
                return true;
            }
        });

        // This fills keys but not keysToShow, so the bar chart filter stays empty, which
        // createBarchartDataset treats as showing every key.
        keys.addAll(histogram.getKeys());
        addSeries(g.getId(), SeriesData.createCategorical(histogram));
    }

    private void addSeries(String key, SeriesData data)
    {
    	// Empty series are dropped, so a graph with no edges or an attribute with no values leaves
    	// the map empty, and the build methods then return null.
    	if (data.size > 0) seriesDataMap.put(key, data);
    }

    public void setLinkValueHistogramData(final Graph g)
    {
        clear();
        chartTitle = g.getId();
        domainAxisLabel = "Link Value";
        rangeAxisLabel = "Frequency";
        
        int edgeCount = (int) g.getEdgeCount();
        // The array is sized to the edge count and filled in traversal order. Returning false once
        // it is full stops forEachEdge before any write past the end; with 4 edges the callback
        // returns true three times and false on the fourth.
        final SeriesData seriesData = new SeriesData(edgeCount, false);

        final GraphMeasures.Counter index = new GraphMeasures.Counter();
        g.forEachEdge(g.getEdgeTraits(), new Graph.IForEachEdge() {
            @Override
            public boolean edge(int row, int col, float value)
            {
            	seriesData.values[(int) index.count] = value;
            	index.count++;
                return index.count < seriesData.size;
            }
        });
        addSeries(g.getId(), seriesData);
    }

    private String chartTitle;
    
    public void setRowSumData(Graph g, final boolean weighted, boolean categorical)
    {
        // Unlike the other set methods this does not call clear, so a series under the same graph
        // id is replaced and any others stay. weighted goes to computeDegrees, and categorical
        // chooses a tally of distinct row degrees over a raw array for binning.
        GraphMeasures.DegreeResult degree = GraphMeasures.computeDegrees(g, weighted);
        chartTitle = g.getId();
        domainAxisLabel = weighted ? "Row Sum" : "Row Sum (count)";
        rangeAxisLabel = "Frequency";
        SeriesData seriesData = categorical ? SeriesData.createCategorical(degree.row) : SeriesData.createHistogram(degree.row);
       	addSeries(g.getId(), seriesData);
    }

    public void setColumnSumData(Graph g, final boolean weighted, boolean categorical)
    {
        // Same steps as setRowSumData, but over the column degrees.
        GraphMeasures.DegreeResult measures = GraphMeasures.computeDegrees(g, weighted);
        chartTitle = g.getId();
        domainAxisLabel = weighted ? "Column Sum" : "Column Sum (count)";
        rangeAxisLabel = "Frequency";
        SeriesData seriesData = categorical ? SeriesData.createCategorical(measures.column) : SeriesData.createHistogram(measures.column);
       	addSeries(g.getId(), seriesData);
    }
    
    public boolean setNodePropertyCategoricalData(Nodeset nodeset, String attributeName, boolean shouldShowBlankValues)
    {
        clear();
        LargeScaleProperty lsp = nodeset.getNodeProperty(attributeName);
        if (lsp == null)
        {
            JOptionPane.showMessageDialog(null, "There is no attribute data for " + attributeName, "No Attribute Values", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        if (!isCategorical(lsp.getIdentity()))
        {
            JOptionPane.showMessageDialog(null, "The attribute values for " + attributeName + " are not categorical.",
            		"Incompatible Data", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        
        // The identity's id, not the requested name, becomes the series key, the title suffix and
        // the domain label.
        String pid = lsp.getIdentity().getId();
        chartTitle = "Attribute: " + pid;
        domainAxisLabel = pid;
        rangeAxisLabel = "Frequency";
        
        Histogram<String> histogram = new Histogram<String>(String.class);
        // Each of a node's string values is counted separately, so multi-valued nodes add several
        // entries. For example, nodes holding {a,b}, {} and {a} give a twice and b once, plus
        // <Blank> once when blanks are shown.
        for (int i = 0; i < nodeset.getSize(); i++)
        {
            if (lsp.getStringValues(i).isEmpty())
            {
                if (shouldShowBlankValues) histogram.increment("<Blank>");
            }
            else
            {
                for (String v : (List<String>) (List) lsp.getStringValues(i)) histogram.increment(v);
            }
        }
        addSeries(pid, SeriesData.createCategorical(histogram));
        return true;
    }

    public boolean setNodePropertyHistogramData(Nodeset nodeset, String attributeName, boolean shouldShowZeroValues)
    {
        clear();
        LargeScaleProperty lsp = nodeset.getNodeProperty(attributeName);
        if (lsp == null)
        {
        	JOptionPane.showMessageDialog(null, "There is no attribute data for " + attributeName, "No Attribute Values", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        if (!lsp.getIdentity().getType().isNumerical())
        {
        	JOptionPane.showMessageDialog(null, "The attribute values for " + attributeName + " are not numerical.",
            		"Incompatible Data", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        
        String pid = lsp.getIdentity().getId();
        chartTitle = "Attribute: " + pid;
        domainAxisLabel = pid;
        rangeAxisLabel = "Frequency";
        
        // For single-valued attributes, Float.MAX_VALUE marks a node with no value. It becomes 0
        // when zeros are requested and is otherwise left out, so values 2, MAX, 5 give [2, 5], or
        // [2, 0, 5] with zeros shown.
        boolean isSingleValued = lsp.getIdentity().isSingleValued();
        TFloatArrayList list = new TFloatArrayList();
        for (int i = 0; i < nodeset.getSize(); i++)
        {
            if (isSingleValued)
            {
                float value = lsp.getNumberValue(i);
                if ((value == Float.MAX_VALUE) && shouldShowZeroValues) value = 0;
                if (value != Float.MAX_VALUE) list.add(value);
            }
            else
            {
                TFloatArrayList fal = lsp.getNumberValues(i);
 
                // A null list marks a multi-valued node without values; when zeros are requested
                // it adds a single 0, not one per missing value.
                if (fal == null)
                {
                	if (shouldShowZeroValues) list.add((float) 0);
                }
                else
                {
                    list.addAll(fal);
                }
            }
        }
        addSeries(pid, SeriesData.createHistogram(list.toArray()));
        return true;
    }

    /**
     * Sorted sets of tallied values. keys collects every value seen, and keysToShow holds the
     * subset the bar chart dataset includes, where an empty set means no filter.
     */
    private Set<Float> keys = new TreeSet<Float>();
    private Set<Float> keysToShow = new TreeSet<Float>();
    
    public void setData(Graph g, boolean isRows, List<Integer> indices)
    {
        clear();

        // For rows, each listed source node is read across every column; for columns, each target
        // node is read down every row.
        Nodeset ns = isRows ? g.getSourceNodeset() : g.getTargetNodeset();
        int count = isRows ? g.getColumnCount() : g.getRowCount();

        for (Integer i : indices)
        {
            String key = ns.getNodeId(i);
            Histogram<Float> histogram = new Histogram<Float>(Float.class);

            // Every cell counts, with a missing edge counted as 0, so each series totals count.
            // For example, a row of 5 columns with edges 1 and 2 gives 0 three times, 1 once and 2
            // once.
            for (int j = 0; j < count; j++)
            {
                Edge edge = isRows ? g.getEdge(i, j) : g.getEdge(j, i);
                if (edge != null)
                {
                    histogram.increment(edge.getValue());
                }
                else
                {
                    histogram.increment((float) 0);
                }
            }
            keys.addAll(histogram.getKeys());
            addSeries(key, SeriesData.createCategorical(histogram));
        }
        // Starts with every value shown; setValuesToShow can narrow this later.
        keysToShow.addAll(keys);
    }

    /**
     * @param isRows true if row list
     */
    public void setData(Graph g, boolean isRows, List<String> list1, List<String> list2)
    {
        clear();
        nodeset = isRows ? g.getSourceNodeset() : g.getTargetNodeset();

        for (String node1 : list1)
        {
            Histogram<Float> hist = new Histogram<Float>(Float.class);
            for (String node2 : list2)
            {
                // A missing link counts as 0, so each series totals list2's size. Nodes are named
                // by id here rather than by index, and each node1 id becomes a series key.
                Float value = isRows ? g.getLinkValue(node1, node2) : g.getLinkValue(node2, node1);
                if (value != null) 
                {
                	hist.increment(value);
                }
                else
                {
                	hist.increment((float) 0);
                }
            }
            keys.addAll(hist.getKeys());
            addSeries(node1, SeriesData.createCategorical(hist));
        }
        keysToShow.addAll(keys);
    }

    public boolean save(Component c, File file)
    {
        // Writes one output row per tallied key of each series: the series name, that node's title
        // in nodeset, the key, and its formatted count.
        AbstractLineFileWriter writer = new AbstractLineFileWriter()
        {
            @Override
            protected String[] getHeaderStrings()
            {
                return new String[] { "Node", "Title", "Value", "Frequency" };
            }

            @Override
            protected void write(IWriteEventListener writeEventListener)
                throws Exception
            {
                for (Map.Entry<String, SeriesData> e : seriesDataMap.entrySet())
                {
                	String nodeId = e.getKey();
                	String nodeTitle = nodeset.getNodeTitle(nodeId);
                	SeriesData dp = e.getValue();
                	for (int i = 0; i < dp.size; i++)
                	{
                        writeEventListener.writeNext(nodeId, nodeTitle, dp.keys[i], CasosNumberFormat.format(dp.values[i]));
                	}
                }
            }
        };

        // Any failure while writing is printed, reported in a dialog over c, and turned into a
        // false return.
        try
        {
            writer.write(file.getAbsolutePath());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(c, "There was an unexpected error.","Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public HistogramDataset createHistogramDataset(int binCount)
    {
        HistogramDataset histData = new HistogramDataset();
        // Every stored series is binned into binCount bins by JFreeChart's HistogramDataset, which
        // takes each series' range from its own minimum and maximum.
        for (Map.Entry<String, SeriesData> e : seriesDataMap.entrySet())
        {
        	histData.addSeries(e.getKey(), e.getValue().values, binCount);
        }
        return histData;
    }

    public DefaultCategoryDataset createBarchartDataset()
    {
        DefaultCategoryDataset barChartData = new DefaultCategoryDataset();
         for (Map.Entry<String, SeriesData> e : seriesDataMap.entrySet())
         {
        	 String key = e.getKey();
             SeriesData seriesData = e.getValue();

             for (int j = 0; j < seriesData.size; j++) 
             {
                 // A key passes when no filter is set or the filter holds it; the float key is
                 // boxed to match the Float set.
                 if (keysToShow.isEmpty() || keysToShow.contains(Float.valueOf(seriesData.keys[j])))
                 {
                     barChartData.setValue(seriesData.values[j], key, seriesData.keys[j]);
                 }
             }
         }
        return barChartData;
    }

    public JFreeChart createHistogramChart(int binCount)
    {
        // Legend and tooltips are on and URLs are off; the dataset includes every stored series.
        JFreeChart histChart = ChartFactory.createHistogram(
        	chartTitle,
                domainAxisLabel,
                rangeAxisLabel,
                createHistogramDataset(binCount),
                PlotOrientation.VERTICAL,
                true,
                true,
                false);
        histChart.setBackgroundPaint(Color.white);

        return histChart;
    }

    public JFreeChart buildHistogram(int binCount)
    {
    	// TODO: need to properly handle the multiple series case or at least show the title of the series
        if (seriesDataMap.isEmpty()) return null;
        
    	// Only the first series in the map's iteration order is charted, and ChartBuilder receives
    	// its raw values for binning.
    	String key = seriesDataMap.keySet().iterator().next();
    	SeriesData seriesData = seriesDataMap.get(key);
        return ChartBuilder.createHistogram(key, seriesData.values, chartTitle, domainAxisLabel, rangeAxisLabel, binCount);
    }
    
    public JFreeChart createBarChart()
    {
        JFreeChart barChart = ChartFactory.createBarChart3D(
        	chartTitle,
                domainAxisLabel,
                rangeAxisLabel,
                createBarchartDataset(),
                PlotOrientation.VERTICAL,
                true,
                true,
                false);
        barChart.setAntiAlias(true);
        
        return barChart;
   }

    public JFreeChart buildBarChart()
    {
    	// TODO: need to properly handle the multiple series case or at least show the name of the series
        if (seriesDataMap.isEmpty()) return null;
        
        List<String> categories = null;
    	String key = seriesDataMap.keySet().iterator().next();
    	SeriesData seriesData = seriesDataMap.get(key);
    	// The series is sorted by key before its keys and values are handed to ChartBuilder as
    	// categories and bar heights.
    	seriesData.sortByKey();
        return ChartBuilder.createBarChart(key, seriesData.values, seriesData.keys, chartTitle,
        		domainAxisLabel, rangeAxisLabel);
    }

    /**
     * Draws a caller-supplied dataset with no title but with the current axis labels.
     */
    public JFreeChart createBarChart(DefaultCategoryDataset barChartData)
    {
        JFreeChart barChart = ChartFactory.createBarChart3D(
                null,
                domainAxisLabel,
                rangeAxisLabel,
                barChartData,
                PlotOrientation.VERTICAL,
                true,
                true,
                false);
        barChart.setAntiAlias(true);
        return barChart;
    }

    public void showHistogram(Frame owner, int binCount)
    {
        // Uses createHistogramChart, which bins every series, whereas showBarChart draws only the
        // first series.
        ChartPanel histogramChartPanel = new ChartPanel(createHistogramChart(binCount));

        OkayCancelDialog dlg = new OkayCancelDialog(owner);
        dlg.setTitle("Histogram");
        dlg.setCenterComponent(histogramChartPanel);
        dlg.setSize(400, 400);
        dlg.setLocationRelativeTo(owner);
        dlg.setVisible(true);
    }

    public void showBarChart(Frame owner)
    {
        // buildBarChart returns null when no series is stored, so the panel then holds no chart.
        ChartPanel barchartPanel = new ChartPanel(buildBarChart());

        OkayCancelDialog dlg = new OkayCancelDialog(owner);
        dlg.setTitle("Bar Chart");
        dlg.setCenterComponent(barchartPanel);
        dlg.setSize(400, 400);
        dlg.setLocationRelativeTo(owner);
        dlg.setVisible(true);
    }

    public void showHistogramAndBarchart(Frame owner, boolean isRowNodes, int binCount)
    {
        // Both charts come from the create methods, so all series appear and the bar chart honours
        // keysToShow.
        final ChartPanel barchartPanel = new ChartPanel(createBarChart());
        final ChartPanel histogramChartPanel = new ChartPanel(createHistogramChart(binCount));

        WindowUtils.VerticalBoxPanel description = new WindowUtils.VerticalBoxPanel();
        if (isRowNodes) description.alignLeft("<html>This shows the distribution of link values from the selected row nodes to the visible column nodes.");
        else description.alignLeft("<html>This shows the distribution of link values from the selected target nodes to the visible row nodes.");
        description.strut(10);
        
        JTabbedPane tabs = new JTabbedPane();
        tabs.add("Bar Chart", barchartPanel);
        tabs.add("Histogram", histogramChartPanel);

        final OkayCancelDialog dlg = new OkayCancelDialog(owner);
        dlg.setTitle(isRowNodes ? "Row Node Link Value Distribution" : "Columm Node Link Value Distribution");
        dlg.setCenterComponent(WindowUtils.createBorderPanel(description, tabs, null));
        dlg.setSize(400, 400);
        dlg.removeCancelButton();

        // The option panel is offered every tallied value from keys, along with the starting bin
        // count.
        final OptionPanel optionPanel = new OptionPanel(null, keys, binCount);
        dlg.setSouthComponent(optionPanel);

        dlg.setLocationRelativeTo(owner);
        dlg.setVisible(true);

        optionPanel.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // Each change re-applies the chosen values and bin count, then swaps fresh charts
                // into the existing panels.
                setValuesToShow(optionPanel.getValuesToShow());
                barchartPanel.setChart(createBarChart());
                histogramChartPanel.setChart(createHistogramChart(optionPanel.getBinCount()));
                dlg.revalidate();
                dlg.repaint();
            }
        });
    }

    /**
     * Replaces the bar chart filter; an empty list removes filtering, since createBarchartDataset
     * then shows every key.
     */
    public void setValuesToShow(List<Float> values)
    {
        keysToShow.clear();
        keysToShow.addAll(values);
    }

	public boolean isEmpty()
	{
		return seriesDataMap.isEmpty();
	}
}
