/*
 * Builds a Swing window that charts how each node moves across the successive meta-networks of a
 * time series. For each axis the user picks either a node attribute or a node-level measure, and
 * the radio listener shows the matching combo box. Run Layout walks the meta-networks in series
 * order, takes an (x, y) for every node through getCoordForNode, and adds an arrow from the node's
 * previous position to its new one whenever it was seen before. Measure values are computed on
 * first use for each meta-network into measureMapX and measureMapY, keyed by "nodesetId:nodeId".
 * Subclasses supply the measures model through getMeasuresModel.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureListComponent;
import edu.cmu.casos.util.Pair;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.dialogs.CustomVectorRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.VectorSeries;
import org.jfree.data.xy.VectorSeriesCollection;
import org.jfree.data.xy.VectorXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

/**
 * Vector map dialog for meta-matrix results.
 * 
 */
public abstract class VectorMapWindow extends CasosFrame {
  // Common constants
  private IMetaMatrixTimeSeries series;
  /**
   * The leading html tag makes the JLabel render the text as HTML, so the sentence wraps to the
   * label width instead of forcing the window wider.
   */
  private static final String INSTRUCTIONS = "<html>Use this dialog to view a vector map of multiple meta-networks by choosing an attribute " +
      "or measure for the x-coordinate and y-coordinate.";

  /**
   * Always the first row of a filled measure box, as a MeasureComboBoxItem whose id and title are
   * both this text.
   */
  public static final String SELECT = "<select>";
  public static final String NO_PROPERTIES_AVAILABLE = "<no attributes available>";
  /**
   * Added as a plain String, not a MeasureComboBoxItem, when no measure ids are given.
   */
  public static final String NO_MEASURES_AVAILABLE = "<no measures available>";

  /**
   * HTML tool tips indexed by list row of the measure box filled last. The renderer reads them by
   * row index, so they must stay in the same order as the box items, with index 0 for the SELECT
   * row.
   */
  private String[] tooltips;

  // Meta-network currently being laid out
  private MetaMatrix currentMatrix = null;

  // Scatter plot
  private ChartPanel chartPanel;

  /**
   * For each axis only one of the attribute and measure controls is visible at a time, following
   * that axis's radio pair.
   */
  private LabeledComponent<JComboBox> xCoordinateAttributeControl;
  private LabeledComponent<JComboBox> xCoordinateMeasureControl;
  private LabeledComponent<JComboBox> yCoordinateAttributeControl;
  private LabeledComponent<JComboBox> yCoordinateMeasureControl;

  /**
   * Each axis's attribute and measure radios share a ButtonGroup. getCoordForNode reads their
   * selection, not the controls' visibility, to decide where a coordinate comes from.
   */
  protected JRadioButton xAttributeRadio;
  protected JRadioButton yAttributeRadio;
  protected JRadioButton xMeasureRadio;
  protected JRadioButton yMeasureRadio;
  /**
   * Created in the constructor before prepareComponents, which registers it on all four radios.
   */
  protected RadioListener myListener = null;

  protected Box xattribute;
  protected Box yattribute;

  protected JButton runButton;
  protected JButton closeButton;
  protected JComboBox propertiesComboBox = null;

  /**
   * Name of the attribute or measure id last read for each axis. createChart uses them for the
   * axis labels and the title. They stay null until runLayout has processed at least one node.
   */
  private String xCoord, yCoord;

  /**
   * Per-network caches of measure values, keyed by generateKey. Null means the measure has not
   * been computed yet for currentMatrix. runLayout sets both back to null before each
   * meta-network.
   */
  protected HashMap<String, Float> measureMapX;
  protected HashMap<String, Float> measureMapY;

  /**
   * Wraps the dynamic meta-network in a time series. The order matters: the listener must exist
   * before prepareComponents wires it, and the controls must exist before populateControls fills
   * them. The series must hold at least one meta-network, and only the first one is used to fill
   * the boxes.
   */
  public VectorMapWindow(PreferencesModel preferencesModel, DynamicMetaNetwork dynamicMetaNetwork) {
    super(preferencesModel);
    series = new DynamicMetaMatrixTimeSeries(dynamicMetaNetwork);
    setTitle("Vector Mapping");
    setSize(800, 600);
    this.setLayout(new BorderLayout());

    myListener = new RadioListener();

    prepareComponents();
    layoutComponents();
    layoutPanels();
    MetaMatrix first = series.iterator().next();

    populateControls(first, false);
  }

  /**
   * Same set-up as the other constructor, but uses the given series directly. The boxes are filled
   * from its first meta-network.
   */
  public VectorMapWindow(PreferencesModel preferencesModel, IMetaMatrixTimeSeries timeSeries) {
    super(preferencesModel);
    series = timeSeries;
    setTitle("Vector Mapping");
    setSize(800, 600);
    this.setLayout(new BorderLayout());

    myListener = new RadioListener();

    prepareComponents();
    layoutComponents();
    layoutPanels();
    MetaMatrix first = series.iterator().next();

    populateControls(first, false);
  }

  /**
   * Fills the attribute and measure combo boxes for the given meta-network.
   *
   * @param net MetaNetwork
   * @param addAxes whether to add the X-Axis and Y-Axis attributes if missing
   */
  public void populateControls(MetaMatrix net, boolean addAxes) {
    // When addAxes is true, "X-Axis" and "Y-Axis" are appended if absent, so they are offered even
    // though no nodeset defines them. Both constructors pass false.
    List legalProperties = net.getNodesetPropertyNames();

    if (!legalProperties.contains("X-Axis") && addAxes) {
      legalProperties.add("X-Axis");
    }
    if (!legalProperties.contains("Y-Axis") && addAxes) {
      legalProperties.add("Y-Axis");
    }

    // Both axes offer the same attribute names.
    ComboBoxUtils.populateAndEnable(xCoordinateAttributeControl.getComponent(), legalProperties);
    ComboBoxUtils.populateAndEnable(yCoordinateAttributeControl.getComponent(), legalProperties);

    // Get all the node-level measures; computability is checked when filling the boxes
    List currentMeasures = this.getMeasureIds(net);
    // Each box gets a freshly built id list. Because y is filled before x, the shared tooltips
    // array ends up describing the x measure box.
    this.populateMeasuresComboBox(yCoordinateMeasureControl.getComponent(), net, currentMeasures);
    currentMeasures = this.getMeasureIds(net);
    this.populateMeasuresComboBox(xCoordinateMeasureControl.getComponent(), net, currentMeasures);
  }

  /**
   * Returns the id of every node-level measure in the model, in model order. The network is not
   * consulted here; populateMeasuresComboBox later drops measures that cannot be computed.
   */
  protected List<String> getMeasureIds(MetaMatrix net) {
    List<OraMeasure> nodeLevelMeasures = getMeasuresModel().getNodeLevelMeasures();
    List<String> measureIds = new ArrayList<String>();
    for (OraMeasure oraMeasure : nodeLevelMeasures){
      measureIds.add(oraMeasure.getId());
    }
    return measureIds;
    
  }

  /**
   * Supplies the model used to list node-level measures, look them up by id and get their display
   * names.
   */
  public abstract OraMeasuresModel getMeasuresModel();
  
  /**
   * Returns a new list with the same ids in the same order; the given list is left unchanged.
   */
  protected List<String> sortMeasures(List<String> currentMeasures) {
    List<String> measures = new ArrayList<String>();
    for (String measurement : currentMeasures) {
      measures.add(measurement);
    }
    return measures;
  }

  /**
   * Refills the box from scratch. A null box is left alone and tooltips is not touched. Otherwise
   * tips grows in step with the added items, so tips.get(i) belongs to row i. Example: for ids [a,
   * b, c] where b cannot be computed on the matrix, the rows are SELECT, a, c and the tips are
   * SELECT, description of a, description of c.
   */
  protected void populateMeasuresComboBox(JComboBox measuresComboBox,
                                          MetaMatrix matrix,
                                          List<String> currentIds) {
    if (measuresComboBox != null) {
      List<String> tips = new ArrayList<String>();
      measuresComboBox.removeAllItems();
      List<String> ids = sortMeasures(currentIds);
      if (ids.size() > 0) {
        OraMeasuresModel measuresModel = this.getMeasuresModel();
        measuresComboBox.addItem(new MeasureComboBoxItem(SELECT, SELECT));
        tips.add(SELECT);
        for (String measureId : ids) {
          // A failed lookup or computability check drops only that measure; the remaining ids are
          // still tried.
          try {
            OraMeasure curMeasure = measuresModel.getMeasureByID(measureId);
            boolean can = curMeasure.canComputeMeasure(matrix);
            if (can) {
              measuresComboBox.addItem(new MeasureComboBoxItem(curMeasure));
              tips.add(curMeasure.getDescription());
            }
          } catch (Exception ex) {
            // Skip it, cannot get this measure
          }
        }
      } else {
        measuresComboBox.addItem(NO_MEASURES_AVAILABLE);
      }
      // Shows the first row, SELECT or the no-measures text, until the user chooses.
      measuresComboBox.setSelectedIndex(0);
      measuresComboBox.setRenderer(new CustomComboBoxRenderer());
      // Rebuilt on every call, so the tips of an earlier box are replaced.
      tooltips = new String[tips.size()];
      for (int i = 0; i < tips.size(); i++) {
        tooltips[i] = MeasureListComponent.getHtmlToolTip(tips.get(i));
      }
    }

  }

  /**
   * Paints selection colours. For the highlighted row it sets the list's tool tip from
   * tooltips[index]. Swing passes index -1 when painting the closed box's current value, which has
   * no row tool tip.
   */
  private class CustomComboBoxRenderer extends BasicComboBoxRenderer {
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
        if (-1 < index) {
          list.setToolTipText(tooltips[index]);
        }
      }
      else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      setFont(list.getFont());
      // A null value is shown as an empty cell.
      setText((value == null) ? "" : value.toString());
      return this;
    }
  }

  /**
   * Creates all controls and places them in the window. Both axes start on Attribute, which
   * matches the measure controls starting hidden. The action commands xa, ya, xm and ym are the
   * strings RadioListener switches on.
   */
  private void prepareComponents() {

    xAttributeRadio = new JRadioButton("Attribute");
    yAttributeRadio = new JRadioButton("Attribute");
    xMeasureRadio = new JRadioButton("Measure");
    yMeasureRadio = new JRadioButton("Measure");

    ButtonGroup g1 = new ButtonGroup();
    g1.add(xAttributeRadio);
    g1.add(xMeasureRadio);

    ButtonGroup g2 = new ButtonGroup();
    g2.add(yAttributeRadio);
    g2.add(yMeasureRadio);

    xAttributeRadio.setSelected(true);
    yAttributeRadio.setSelected(true);

    xAttributeRadio.addActionListener(myListener);
    xAttributeRadio.setActionCommand("xa");
    yAttributeRadio.addActionListener(myListener);
    yAttributeRadio.setActionCommand("ya");
    xMeasureRadio.addActionListener(myListener);
    xMeasureRadio.setActionCommand("xm");
    yMeasureRadio.addActionListener(myListener);
    yMeasureRadio.setActionCommand("ym");

    // Starts with a plain SELECT string until populateMeasuresComboBox replaces the contents with
    // MeasureComboBoxItem rows. Up to 20 rows show without scrolling.
    JComboBox xMeasureComboBox = new JComboBox();
    xMeasureComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    xMeasureComboBox.setMaximumRowCount(20);
    xMeasureComboBox.addItem(SELECT);
    xCoordinateMeasureControl = new LabeledComponent<JComboBox>("Select x-coordinate measure:", xMeasureComboBox);
    xCoordinateMeasureControl.setVisible(false);

    JComboBox yMeasureComboBox = new JComboBox();
    yMeasureComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    yMeasureComboBox.setMaximumRowCount(20);
    yMeasureComboBox.addItem(SELECT);
    yCoordinateMeasureControl = new LabeledComponent<JComboBox>("Select y-coordinate measure:", yMeasureComboBox);
    yCoordinateMeasureControl.setVisible(false);

    xCoordinateAttributeControl = new LabeledComponent<JComboBox>("Select x-coordinate attribute:", new JComboBox());
    yCoordinateAttributeControl = new LabeledComponent<JComboBox>("Select y-coordinate attribute:", new JComboBox());

    // Editable, so the user can type any property name. getAttributeValue yields 0 for names a
    // node does not have.
    xCoordinateAttributeControl.getComponent().setEditable(true);
    yCoordinateAttributeControl.getComponent().setEditable(true);

    closeButton = new JButton("Close");
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Only hides the frame; it is not disposed.
        setVisible(false);
      }
    });
    runButton = new JButton("Run Layout");
    runButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Rebuilds the vector chart from the current selections for every meta-network in the
        // series.
        runLayout();
      }
    });

    JPanel main = new JPanel();
    main.setBorder(new EmptyBorder(10, 10, 10, 10));
    main.setLayout(new BorderLayout());
    Box instructionLabelBox = new Box(BoxLayout.Y_AXIS);

    instructionLabelBox.add(WindowUtils.alignLeft(
        new JLabel(INSTRUCTIONS)));
    instructionLabelBox.add(Box.createVerticalStrut(15));

    // X attributes.
    xattribute = Box.createVerticalBox();
    xattribute.setBorder(new TitledBorder("X-Attribute"));

    Box horizontalBoxX = Box.createHorizontalBox();
    horizontalBoxX.add(xAttributeRadio);
    horizontalBoxX.add(xMeasureRadio);
    xattribute.add(WindowUtils.alignLeft(horizontalBoxX));
    xattribute.add(WindowUtils.alignLeft(xCoordinateAttributeControl));
    xattribute.add(WindowUtils.alignLeft(xCoordinateMeasureControl));

    // Y attributes.
    yattribute = Box.createVerticalBox();
    yattribute.setBorder(new TitledBorder("Y-Attribute"));

    Box horizontalBox = Box.createHorizontalBox();
    horizontalBox.add(yAttributeRadio);
    horizontalBox.add(yMeasureRadio);
    yattribute.add(WindowUtils.alignLeft(horizontalBox));
    yattribute.add(WindowUtils.alignLeft(yCoordinateAttributeControl));
    yattribute.add(WindowUtils.alignLeft(yCoordinateMeasureControl));

    instructionLabelBox.add(xattribute);
    instructionLabelBox.add(yattribute);

    // Chart.
    chartPanel = generateChartPanel();

    // Main panel layout.
    main.add(WindowUtils.alignLeft(instructionLabelBox) , BorderLayout.NORTH);

    // Run layout buttons.
    Box runLayoutBox = new Box(BoxLayout.X_AXIS);
    runLayoutBox.add(WindowUtils.alignLeft(closeButton));
    runLayoutBox.add(Box.createHorizontalStrut(5));
    runLayoutBox.add(WindowUtils.alignLeft(runButton));
    main.add(WindowUtils.wrapCenter(runLayoutBox), BorderLayout.SOUTH);

    // In the CENTER slot the chart takes whatever space the controls above and the buttons below
    // leave.
    main.add(chartPanel, BorderLayout.CENTER);
    this.add(main, BorderLayout.CENTER);
  }

  private void layoutComponents() {
  }

  /**
   * Starts with an empty scatter plot so the window has a chart before the first run. runLayout
   * later swaps in the vector chart on this same panel with setChart. The method also assigns the
   * chartPanel field.
   */
  private ChartPanel generateChartPanel() {
    JFreeChart chart = createChart(new HashMap<OrgNode, Pair<Float, Float>>());

    chartPanel = new ChartPanel(chart);
    chartPanel.setPreferredSize(new Dimension(500, 270));
    chartPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    return chartPanel;
  }

  /**
   * Each map entry becomes its own single-point XYSeries named by the node title, so the legend
   * has one entry per node. An empty map, as passed by generateChartPanel, gives a plot with no
   * series.
   */
  private JFreeChart createChart(Map<OrgNode, Pair<Float, Float>> vectorMapData) {
    XYSeriesCollection dataSet = new XYSeriesCollection();
    Iterator it = vectorMapData.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pairs = (Map.Entry)it.next();
      // The local name series hides the field of the same name inside this loop.
      XYSeries series = new XYSeries(((OrgNode)pairs.getKey()).getTitle());
      Pair<Float, Float> coord = (Pair<Float, Float>)pairs.getValue();
      series.add((Number)coord.getFirst(), (Number)coord.getSecond());
      dataSet.addSeries(series);
    }

    // HORIZONTAL orientation draws the domain (x) axis vertically and the range axis horizontally.
    JFreeChart chart = ChartFactory.createScatterPlot(
        "Vector Maps", // Name
        " ", // X-Axis name
        " ", // Y-Axis Label
        dataSet, // Dataset for the graph
        PlotOrientation.HORIZONTAL, // Plot orientation
        true,                      // show legend
        true,                      // toolTips
        false);                    // show urls

    return chart;
  }

  private void layoutPanels() {
  }

  /**
   * Missing property gives 0.0. A value that does not parse as a float also gives 0.0, through the
   * caught exception. Otherwise the parsed float is widened to double. Example: "3.5" gives 3.5,
   * "high" gives 0.0.
   */
  private double getAttributeValue(OrgNode node, String attrib) {
    IProperty prop = node.getProperty(attrib);
    if (prop == null) {
      return 0.0;
    }
    float value = 0;
    try {
      value = Float.parseFloat(prop.getValue());
    }
    catch (NumberFormatException e) {
    }
    return value;
  }

 /**
  * Computes the measure for currentMatrix the first time an axis needs it, then serves later nodes
  * from the cache. The cache key holds only the node, not the measure id, so it relies on
  * runLayout clearing it before each network. Warnings are off, so an uncomputable measure leaves
  * the map empty and every node gets 0.0.
  */
 private double getMeasureValue(OrgNode node, String measureId, boolean isX) {

    if (isX) {
      if (measureMapX == null) {
        measureMapX = new HashMap<String, Float>();
        computeMeasure(currentMatrix, measureId, false, measureMapX);
      }
      Float valueX = measureMapX.get(generateKey(node));
      return valueX == null ? 0.0 : (double)valueX.floatValue();
    }
   else {
      if (measureMapY == null) {
        measureMapY = new HashMap<String, Float>();
        computeMeasure(currentMatrix, measureId, false, measureMapY);
      }
      Float valueY = measureMapY.get(generateKey(node));
      return valueY == null ? 0.0 : (double)valueY.floatValue();
    }
  }

  /**
   * Decides from the axis's radio whether to read an attribute name or a measure id, and records
   * that name in xCoord or yCoord for the chart labels. Example: with x on Attribute and "age"
   * typed in, the result is getAttributeValue(node, "age").
   */
  private double getCoordForNode(OrgNode node, boolean isX) {
    // Attribute coordinates are read from the node; measure coordinates are computed.
    boolean isAttribute;
    String text = "";
    if (isX) {
      isAttribute = xAttributeRadio.isSelected();
      if (isAttribute) {
        // In an editable box the selected item may be text the user typed rather than a listed
        // name.
        text = xCoordinateAttributeControl.getComponent().getSelectedItem().toString();
      }
      else {
        MeasureComboBoxItem item =
            (MeasureComboBoxItem) xCoordinateMeasureControl.getComponent().getSelectedItem();
        // If the SELECT row is chosen, the id passed on is SELECT itself.
        text = item.measureId;
      }
      xCoord = text;
    }
    else {
      isAttribute = yAttributeRadio.isSelected();
      if (isAttribute) {
        text = yCoordinateAttributeControl.getComponent().getSelectedItem().toString();
      }
      else {
        MeasureComboBoxItem item =
            (MeasureComboBoxItem) yCoordinateMeasureControl.getComponent().getSelectedItem();
        text = item.measureId;
      }
      yCoord = text;
    }
    if (isAttribute) {
      return getAttributeValue(node, text);
    }
    else {
      return getMeasureValue(node, text, isX);
    }
  }

  /**
   * Example: node "n7" in nodeset "agent" gives "agent:n7". The same node gets the same key in
   * every meta-network, which is how runLayout and the measure caches match it.
   */
  private String generateKey(OrgNode node) {
    Nodeset container = node.getContainer();
    return container.getId() + ":" + node.getId();
  }

  /**
   * prevLoc holds each node's last seen position across all networks processed so far. A node's
   * first appearance adds no vector; each later appearance adds one from the stored position.
   * Example: (1, 2) in network 1 and (4, 0) in network 2 give a vector at (1, 2) with delta (3,
   * -2). A node missing from a network in between links its last position to its next appearance.
   */
  private void runLayout() {
    Iterator iterator = series.iterator();
    // Iterate through, creating the plot coordinates.
    HashMap<String, Point2D.Double> prevLoc = new HashMap<String, Point2D.Double>();
    // All vectors go into one series, so the renderer paints every arrow with series 0's colour.
    VectorSeries vSeries = new VectorSeries("Series 1");
    while (iterator.hasNext()) {
      currentMatrix = (MetaMatrix) iterator.next();
      // Reset the cache.
      measureMapX = null;
      measureMapY = null;

      Iterator nodesets = currentMatrix.getNodesets().iterator();
      while (nodesets.hasNext()) {
        Nodeset nodeset = (Nodeset)nodesets.next();
        for (OrgNode node : (Iterable<OrgNode>) (Iterable) nodeset.getNodes()) {
          double xValue = getCoordForNode(node, true);
          double yValue = getCoordForNode(node, false);
          String nodeKey = generateKey(node);
          // Find the previous set of coordinates.
          Point2D.Double pos = prevLoc.get(nodeKey);
          if (pos != null) {
            vSeries.add(pos.x, pos.y, xValue - pos.x, yValue - pos.y);
          }
          // Stored only after the vector is added, so the next network compares against this one.
          prevLoc.put(nodeKey, new Point2D.Double(xValue, yValue));
        }
      }
    }

    VectorSeriesCollection vectorSeriesData = new VectorSeriesCollection();
    vectorSeriesData.addSeries(vSeries);
    // The VectorXYDataset overload is chosen here. It labels the axes from the xCoord and yCoord
    // values set during the loop above.
    chartPanel.setChart(createChart(vectorSeriesData));
  }

  /**
   * Gives every item the same constant text; the dataset, series and item arguments are not read.
   */
  private class MyToolTipGenerator implements XYToolTipGenerator
  {
    public String generateToolTip(XYDataset dataset, int series, int item)
    {
      // Fixed placeholder tool tip text
      return "kkkkkkkkkkkkkkkkkkkkk";
    }
  }

  /**
   * Builds an XYPlot whose CustomVectorRenderer draws the arrows, with axes labelled by xCoord and
   * yCoord. The title joins both names, e.g. "age x betweenness".
   */
  private JFreeChart createChart(VectorXYDataset dataset) {
    NumberAxis xAxis = new NumberAxis(xCoord);
    // Only whole-number tick sizes are offered, so a range such as 0 to 1 shows ticks only at
    // whole numbers.
    xAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    xAxis.setLowerMargin(0.01); // reduce the default margins
    xAxis.setUpperMargin(0.01);
    // The auto range is not stretched to include zero, so data far from the origin still fills the
    // plot.
    xAxis.setAutoRangeIncludesZero(false);
    NumberAxis yAxis = new NumberAxis(yCoord);
    yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    yAxis.setLowerMargin(0.01);
    yAxis.setUpperMargin(0.01);
    yAxis.setAutoRangeIncludesZero(false);
    CustomVectorRenderer vRenderer = new CustomVectorRenderer();
    vRenderer.setSeriesPaint(0, Color.blue);
    vRenderer.setBaseToolTipGenerator(new MyToolTipGenerator());
    XYPlot plot = new XYPlot(dataset, xAxis, yAxis, vRenderer);
    plot.setBackgroundPaint(Color.lightGray);
    plot.setDomainGridlinePaint(Color.white);
    plot.setRangeGridlinePaint(Color.white);
    plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
    plot.setOutlinePaint(Color.black);
    String chartTitle = xCoord + " x " + yCoord;
    JFreeChart chart = new JFreeChart(chartTitle, plot);
    ChartUtilities.applyCurrentTheme(chart);
    vRenderer.setBaseToolTipGenerator(new MyToolTipGenerator());
    return chart;
  }

  /**
   * Computes the given measure and populates the given map with the node-level results,
   * keyed by nodeset id and node id.  If the measure could not be computed and warnings
   * are requested, pops up a warning and returns false.
   *
   * @param currentNet meta-network to use for computation
   * @param measureId measureId to compute
   * @param showMultiSeriesWarnings whether to show relevant warnings
   * @param valueMap output results map
   */
  public boolean computeMeasure(MetaMatrix currentNet,
                                String measureId,
                                boolean showMultiSeriesWarnings,
                                HashMap<String, Float> valueMap) {
    // Compute the given measure and get value map.
    Algorithms.MeasureValue measureValue = Measures.computeMeasure(currentNet, measureId);
    // scale() is called only on a non-null result.
    if (measureValue != null) {
      measureValue.scale();
    }

    String measureName = getMeasuresModel().getMeasureName(measureId);
    // False when nothing was returned or the result carries an error message.
    boolean canCompute = (measureValue != null && measureValue.errorMessage == null);

    // With warnings off, as getMeasureValue calls it, the method goes on. Node values are still
    // stored if present, and true is returned.
    if (!canCompute && showMultiSeriesWarnings) {
      JOptionPane.showMessageDialog(null, "Could not compute "
          + measureName + ". This can occur if a required input network is missing.");
      return false;
    }
    // If can compute, now, loop through  on all the node levels
    if (measureValue != null && measureValue.nodeLevel != null) {
    	 double max=0.0d;
    	//find max value
    	 for (int i = 0; i < measureValue.nodeLevel.length; i++) {

             if (measureValue.nodeLevel[i] == null) {
                 continue;
             }

             
             for (int j = 0; j < measureValue.nodeLevel[i].values.length; j++) {
               // Each value is formatted with CasosNumberFormat and parsed back, so compared
               // values match what that format renders.
               float val = Float.parseFloat(CasosNumberFormat.format(measureValue.nodeLevel[i].values[j]));
               if(val > max){
            	   max =val;
               }

             }

           }
    	 
    	 
      for (int i = 0; i < measureValue.nodeLevel.length; i++) {

        if (measureValue.nodeLevel[i] == null) {
          continue;
        }
        // Looks up the nodeset by the result's name and pairs values[j] with the nodeset's node j
        // by position, so the values must be in node order.
        Nodeset nodeset = currentNet.getNodeset(measureValue.nodeLevel[i].name);

        
        for (int j = 0; j < measureValue.nodeLevel[i].values.length; j++) {
          // Rounded the same way as in the loop above before it is stored.
          float val = Float.parseFloat(CasosNumberFormat.format(measureValue.nodeLevel[i].values[j]));

         
        //store the value for this node
          valueMap.put(generateKey(nodeset.getNode(j)), val);
        }

      }
    }

    // True even when no values were stored, e.g. for a null result with warnings off.
    return true;
  }

  /**
   * Shows the combo box for the chosen source on one axis and hides the other. It changes
   * visibility only.
   */
  class RadioListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      if (cmd.compareTo("xm") == 0) {
        xCoordinateAttributeControl.setVisible(false);
        xCoordinateMeasureControl.setVisible(true);
      }
      else if (cmd.compareTo("xa") == 0) {
        xCoordinateAttributeControl.setVisible(true);
        xCoordinateMeasureControl.setVisible(false);
      }
      else if (cmd.compareTo("ym") == 0) {
        yCoordinateAttributeControl.setVisible(false);
        yCoordinateMeasureControl.setVisible(true);
      }
      else if (cmd.compareTo("ya") == 0) {
        yCoordinateAttributeControl.setVisible(true);
        yCoordinateMeasureControl.setVisible(false);
      }
    }
  }

  /**
   * A combo box entry that shows the measure's formatted name, while getCoordForNode reads
   * measureId. Items compare by id, not by title.
   */
  protected class MeasureComboBoxItem implements Comparable<MeasureComboBoxItem> {
    public String measureId;
    public String measureTitle;

    public MeasureComboBoxItem(OraMeasure measure) {
      this.measureId = measure.getId();
      this.measureTitle = measure.getFormattedName();
    }

    public MeasureComboBoxItem(String id, String title) {
      this.measureId = id;
      this.measureTitle = title;
    }

    @Override
    public String toString() {
      return measureTitle;
    }

    @Override
    public int compareTo(MeasureComboBoxItem other) {
      return this.measureId.compareTo(other.measureId);
    }
  }
}
