package edu.cmu.casos.visualizer;

import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.visualizer.dialogs.MultipleAttributeMeasureDialog;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;
import edu.cmu.casos.visualizer.simulation.MicroSimulationDialog;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.view.AbstractNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;
import edu.cmu.casos.visualizer.touchgraph.view.EdgeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import gnu.trove.set.hash.THashSet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener, UniversalLegendAdaptor {
  /**
   * Indicates whether the user may drag nodes to new locations on the graph
   * panel.
   */
  private boolean allowClickToEdit = false;

  /** The TouchGraph graph drawing panel. */
  private TouchgraphCanvas tgPanel;

  /** The currently visible locality. */
  private VisibleLocality visibleLocality;
  private boolean showEdgeWeights;
  private boolean showComments = true;
  private float edgeWidth = 0.5f;
  private boolean showMeasureCharts = false;
  private Color currentCommentColor = Color.blue;

  private File logFile;

  /**
   * Indicates which layout to use, standard layout or the layout for large
   * graphs.
   */
  public enum Layout { Default, DefaultForLarge }

  /**
   * Logs that a node has been hidden, either to the event window or to the
   * log file, depending on which logging menu item is selected.
   * 
   * @param node
   *          the hidden node
   */
  public void logNodeHidden(TGNode node) {
    // If both logging items are selected, the event window takes precedence and nothing is written
    // to the file.
    if (frame.getMenuManager().logHiddenNodesToEventMenu.isSelected()) {
      Date d = new Date();
      getOraController().addEventString(d + ">" + node + " hidden");
    } else if (frame.getMenuManager().logHiddenNodesToFileMenu.isSelected()) {
      Date d = new Date();
      String msg = d + ">" + node + " hidden";
      try {
        // Opens in append mode and closes after each entry, so no file handle is held between
        // calls. The separator goes before each message, so the header line stays first.
        FileWriter fw = new FileWriter(logFile, true);
        fw.write(System.getProperty("line.separator"));
        fw.write(msg);
        fw.close();
      } catch (IOException ioe) { ioe.printStackTrace(); }
    }
  }

  /**
   * Handles the menu item for logging hidden nodes to the event window. Nothing
   * needs to be done here, as {@link #logNodeHidden(TGNode)} reads the menu
   * state.
   */
  public void logHiddenNodesToEventMenu() {
	  
  }
  
  /**
   * When file logging of hidden nodes is selected, asks for the log file and
   * starts it; if no file is chosen, the menu item is unselected again.
   */
  public void logHiddenNodesToFileMenu() {
    // This runs after the menu item has toggled. Unselecting it just stops file logging and leaves
    // logFile as it was.
    if (!frame.getMenuManager().logHiddenNodesToFileMenu.isSelected()) { return; }
    CasosFileChooser chooser = getOraController().getFileChooser();
    if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
      logFile = chooser.getSelectedFile();
      try {
        // Without append mode, choosing a file replaces its contents with a fresh header.
        FileWriter fw = new FileWriter(logFile);
        fw.write("Hidden Node Log");
        fw.close();
      } catch (IOException ioe) { ioe.printStackTrace(); }
      return;
    } else {
      // Cancelling the chooser unselects the item, so logNodeHidden never writes with a stale or
      // missing logFile.
      frame.getMenuManager().logHiddenNodesToFileMenu.setSelected(false);
      return;
    }
  }

  /**
   * Enables or disables the display of measure charts.
   */
  public void measureChartsEnabledMenu() {
    // The flag follows the menu item's state rather than toggling, so it cannot drift from the
    // menu.
    showMeasureCharts = frame.getMenuManager().measureChartsEnabledMenu.isSelected();
  }

  /**
   * Returns whether measure charts should be shown.
   */
  public boolean showMeasureCharts() {
    return showMeasureCharts;
  }

  /**
   * Computes the edge weights based on the current link data set, comparing the
   * minimum and maximum values of the given link weights and scaling <code>link.display_weight</code> values to range from 0.25 to
   * 1.25.
   * 
   * @param isLog
   *          whether to use a log scale
   * @param minRange
   *          not used
   * @param maxRange
   *          the width of the edges
   */
  public void computeEdgeWeights(boolean isLog, float minRange, float maxRange) {
    // Width and spinner are updated before any early return, so they apply even when the display
    // weights are left unchanged.
    frame.getToolBar().setLinkWidthSpinnerValue(maxRange);
    edgeWidth = maxRange;
    Iterator<TGEdge> edgeEnum = tgPanel.getGraphEltSet().getEdges();
    if (edgeEnum == null) { return; }
    double minValue = Double.MAX_VALUE;
    double maxValue = Double.MIN_VALUE;
    boolean zeroOneLinks = true;
    while (edgeEnum.hasNext()) {
      TGEdge e = edgeEnum.next();
      if (e.isSelfLink()) {
        continue;
      }
      Edge edge = e.getEdge();
      // A link without a meta-network edge stops the whole computation, and no display weight is
      // changed.
      if (edge == null) { return; }
      // Compute minValue and maxValue
      final float edgeValue = edge.getValue();
      maxValue = Math.max(edgeValue, maxValue);
      minValue = Math.min(edgeValue, minValue);
      // If any weight is not zero or one, we don't have binary links
      if (edgeValue != 0 && edgeValue != 1) {
        zeroOneLinks = false;
      }
    }
    // If any value is 0 or negative, or if we only have 0 and 1, don't do
    // anything
    if (minValue <= 0.0 || maxValue <= 0.0 || zeroOneLinks) { return; }
    // Use a log scale if requested
    if (isLog == true) {
      // The logs are taken only after the check above, so every value passed to Math.log is
      // positive. For example, min 1, max 100 and value 10 give ln10 / ln100 = 0.5, so the display
      // weight is 0.75.
      minValue = Math.log(minValue);
      maxValue = Math.log(maxValue);
    }
    // Self-links were skipped while finding the range but are rescaled here like any other link.
    for (Iterator<TGEdge> e = tgPanel.getGraphEltSet().getEdges(); e.hasNext();) {
      TGEdge edge = (TGEdge) e.next();
      double value = edge.getEdge().getValue();
      if (isLog == true) {
        value = Math.log(value);
      }
      // Scale the value
      value = (value - minValue) / (maxValue - minValue);
      // Shift the range to start at 0.25
      value += .25;
      edge.setDisplay_weight((float) value);
    }
  }

  /**
   * Sets the display weights of all links in seven groups, split around the
   * median link value.
   */
  public void computeEdgeWeightsRelative() {
    Iterator<TGEdge> edgeEnum = tgPanel.getGraphEltSet().getEdges();
    if (edgeEnum == null) { return; }
    float maxValue = Float.MIN_VALUE;
    float minValue = Float.MAX_VALUE;
    boolean zeroOneLinks = true;
    ArrayList<Double> valueList = new ArrayList<Double>();
    while (edgeEnum.hasNext()) {
      TGEdge e = (TGEdge) edgeEnum.next();
      Edge edge = e.getEdge();
      if (edge == null) { return; }
      // Compute minValue and maxValue
      final float edgeValue = edge.getValue();
      maxValue = Math.max(edgeValue, maxValue);
      minValue = Math.min(edgeValue, minValue);
      // If any weight is not zero or one, we don't have binary links
      if (edgeValue != 0 && edgeValue != 1) {
        zeroOneLinks = false;
      }
      valueList.add((double) edgeValue);
    }
    // If any value is 0 or negative, or if we only have 0 and 1, don't do
    // anything
    if (minValue <= 0 || maxValue <= 0 || zeroOneLinks) { return; }
    double[] array = new double[valueList.size()];
    for (int i = 0; i < valueList.size(); i++) {
      array[i] = valueList.get(i);
    }
    Arrays.sort(array);
    // Index (length - 1) / 2 takes the lower of the two middle values when the count is even. For
    // example, sorted values 1, 2, 3, 4, 10 give median 3.
    double median = array[(array.length - 1) / 2];
    double leftStep = (median - minValue) / 7;
    double rightStep = (maxValue - median) / 7;
    // This is an array of lower bounds: an edge belongs to the last group
    // whose bound its value reaches.
    // The number of groups is equal to the number of elements +1
    double[] groups = { minValue + leftStep * 2, minValue + leftStep * 4, minValue + leftStep * 6, median + rightStep, median + rightStep * 3, median + rightStep * 5, maxValue };
    for (Iterator<TGEdge> e = tgPanel.getGraphEltSet().getEdges(); e.hasNext();) {
      TGEdge edge = (TGEdge) e.next();
      float value = edge.getEdge().getValue();
      double group = 0;
      // The bounds ascend, so the last one the value reaches wins. In the example, 3 reaches the
      // first three bounds and lands in group 3, and 10 lands in group 7.
      for (int i = 0; i < groups.length; i++) {
        // this edge belongs to this group
        if (value >= groups[i]) {
          group = (i + 1);
        }
      }
      // Dividing by 7 maps groups 0..7 onto 0..1. Group 3 gives about 0.43, and the maximum value
      // always gives 1.
      edge.setDisplay_weight((float) (group / 7));
    }
  }

  /**
   * Turns on edge weights taken from the attribute scale and repaints.
   */
  public void setShowEdgeAttribute() {
    // Sets the flag before computing so that the repaint uses the new weights.
    showEdgeWeights = true;
    computeEdgeAttributes(EdgeRenderer.attributeScale);
    repaint();
  }

  /**
   * Scales the display weight of all links by attribute value.
   * 
   * @param measure
   *          the internal name of the measure to be used for link weighting
   */
  @SuppressWarnings("unused")
  public void computeEdgeAttributes(String measure) {
    Iterator<TGEdge> edgeEnum = tgPanel.getGraphEltSet().getEdges();
    if (edgeEnum == null) { return; }
    float maxValue = Float.MIN_VALUE;
    float minValue = Float.MAX_VALUE;
    while (edgeEnum.hasNext()) {
      TGEdge e = (TGEdge) edgeEnum.next();
      if (e.isSelfLink()) {
        continue;
      }
      Edge edge = e.getEdge();
      if (edge == null) { return; }
      String attr_value = null;
      if (attr_value != null) {
        try {
          float edgeWeight = Float.parseFloat(attr_value);
          maxValue = Math.max(edgeWeight, maxValue);
          minValue = Math.min(edgeWeight, minValue);
        } catch (NumberFormatException ex) {
          continue;
        }
      }
    }
    if (minValue <= 0.0 || maxValue <= 0.0) { return; }
    for (Iterator<TGEdge> e = tgPanel.getGraphEltSet().getEdges(); e.hasNext();) {
      TGEdge edge = (TGEdge) e.next();
      Edge metaedge = edge.getEdge();
      String attr_value = null;
      float edgeWeight = minValue;
      if (attr_value != null) {
        try {
          edgeWeight = Float.parseFloat(attr_value);
          maxValue = Math.max(edgeWeight, maxValue);
          minValue = Math.min(edgeWeight, minValue);
        } catch (NumberFormatException ex) {
          edgeWeight = minValue;
        }
      }
      // Scale the value
      edgeWeight = (edgeWeight - minValue) / (maxValue - minValue);
      edge.setDisplay_weight(edgeWeight);
    }
  }

  /**
   * Computes the edge weights based on the current link data set, comparing the
   * minimum and maximum values of the given link weights and scaling <code>link.display_weight</code> values to range from 0 to
   * 1.
   * 
   * @param isLog
   *          whether to use a log scale
   */
  public void computeEdgeWeights(boolean isLog) {
    Iterator<TGEdge> edgeEnum = tgPanel.getGraphEltSet().getEdges();
    if (edgeEnum == null) { return; }
    float maxValue = Float.MIN_VALUE;
    float minValue = Float.MAX_VALUE;
    boolean zeroOneLinks = true;
    while (edgeEnum.hasNext()) {
      TGEdge e = (TGEdge) edgeEnum.next();
      if (e.isSelfLink()) {
        continue;
      }
      Edge edge = e.getEdge();
      if (edge == null) { return; }
      // Compute minValue and maxValue
      final float edgeValue = edge.getValue();
      maxValue = Math.max(edgeValue, maxValue);
      minValue = Math.min(edgeValue, minValue);
      // If any weight is not zero or one, we don't have binary links
      if (edgeValue != 0 && edgeValue != 1) {
        zeroOneLinks = false;
      }
    }
    // If any value is 0 or negative, or if we only have 0 and 1, don't do
    // anything
    if (minValue <= 0 || maxValue <= 0 || zeroOneLinks) { return; }
    // Both logs are computed even for the linear case. The positivity check above guarantees they
    // are defined.
    double maxValLog = Math.log(maxValue);
    double minValLog = Math.log(minValue);
    for (Iterator<TGEdge> e = tgPanel.getGraphEltSet().getEdges(); e.hasNext();) {
      TGEdge edge = (TGEdge) e.next();
      Edge metaedge = edge.getEdge();
      double cumLine = 0;
      float value = metaedge.getValue();
      if (isLog == true) {
        // Example with min 2, max 8 and value 4: the log scale gives (ln4 - ln2) / (ln8 - ln2) =
        // 0.5. The linear branch gives (4 - 2) / 6 ≈ 0.33.
        cumLine = (Math.log(value) - minValLog) / (maxValLog - minValLog);
      } else {
        cumLine = (value - minValue) / (maxValue - minValue);
      }
      edge.setDisplay_weight((float) cumLine);
    }
  }

  /**
   * Pins all visible nodes.
   */
  public void pinNodesMenu() {
    doPinNodes(true, false);
  }

  /**
   * Unpins all visible nodes.
   */
  public void unpinNodesMenu() {
    doPinNodes(false, false);
  }

  /**
   * Either pins or unpins (depending on the value of state) all visible (or
   * only the selected) nodes, then repaints.
   * 
   * @param state
   *          whether the nodes should be pinned or unpinned
   * @param selectedNodesOnly
   *          whether or not to pin/unpin only selected nodes
   */
  private void doPinNodes(final boolean state, final boolean selectedNodesOnly) {
    TGForEachNode action = new TGForEachNode() {
      public void forEachNode(TGNode n) {
        if (selectedNodesOnly) {
          if (n.isCurrentlySelected()) {
            n.setPinned(state);
          }
        } else {
          n.setPinned(state);
        }
      }
    };
    tgPanel.getVisibleNodes().forAllNodes(action);
    repaint();
  }

  /**
   * Sets the active layout to {@link Layout#Default} if the default layout menu
   * item is now selected, or to {@link Layout#DefaultForLarge} if it is not.
   */
  public void runDefaultLayoutMenu() {
    // Unselecting one layout item selects the other, so one layout is always active.
    if (frame.getMenuManager().runDefaultLayoutMenu.isSelected()) {
      setActiveLayout(Layout.Default);
    } else {
      setActiveLayout(Layout.DefaultForLarge);
    }
  }

  /**
   * Sets the active layout to {@link Layout#DefaultForLarge} if the default
   * layout for large data menu item is now selected, or to
   * {@link Layout#Default} if it is not.
   */
  public void runDefaultLayoutForLargeMenu() {
    if (frame.getMenuManager().runDefaultLayoutForLargeMenu.isSelected()) {
      setActiveLayout(Layout.DefaultForLarge);
    } else {
      setActiveLayout(Layout.Default);
    }
  }

  /**
   * Selects the menu item of the given layout and tells the layout whether the
   * data is large.
   * 
   * @param newLayout
   *          A constant indicating the new active layout. Must be one of {@link Layout#Default} or {@link Layout#DefaultForLarge}.
   */
  public void setActiveLayout(Layout newLayout) {
    // Both items are cleared first so that exactly one is selected afterwards. Any value other
    // than DefaultForLarge, including null, is treated as Default.
    frame.getMenuManager().runDefaultLayoutMenu.setSelected(false);
    frame.getMenuManager().runDefaultLayoutForLargeMenu.setSelected(false);
    if (newLayout == Layout.DefaultForLarge) {
      frame.getMenuManager().runDefaultLayoutForLargeMenu.setSelected(true);
      tgPanel.tgLayout.setIsDataLarge(true);
    } else {
      frame.getMenuManager().runDefaultLayoutMenu.setSelected(true);
      tgPanel.tgLayout.setIsDataLarge(false);
    }
  }

  /**
   * Opens the micro-simulation tool's dialog.
   */
  public void microSimulationMenu() {
    new MicroSimulationDialog(frame, getPreferencesModel(), getCurrentMetaMatrix(), this).setVisible(true);
  }

  /**
   * Opens the multiple attribute and measure dialog.
   */
  public void pieNodesMenu() {
    new MultipleAttributeMeasureDialog(frame, getPreferencesModel(), this).setVisible(true);
  }

  /**
   * Runs an auto zoom.
   */
  public void autoZoomMenu() {
    runAutoZoom();
  }

  /**
   * Runs a layout and sets the run layout button's state from the menu item.
   */
  @Override
  public void runActiveLayoutMenu() {
    // Set the state of the associated button:
    frame.getToolBar().toggleRunLayoutButton(getFrame().getMenuManager().runActiveLayoutMenu.isSelected());
    runLayoutButtonClicked();
  }

  /**
   * Stops a layout and sets the stop layout button's state from the menu item.
   */
  public void stopActiveLayoutMenu() {
    // Set the state of the associated button:
    frame.getToolBar().toggleStopLayoutButton(getFrame().getMenuManager().stopActiveLayoutMenu.isSelected());
    stopLayout();
  }

  /**
   * Pins or unpins visible nodes to their locations.
   * 
   * @param state
   *          whether the nodes should be pinned or unpinned
   * @param selectedNodesOnly
   *          whether or not to pin/unpin only selected nodes
   */
  @Override
  public void pinNodes(final boolean state, final boolean selectedNodesOnly) {
    TGForEachNode action = new TGForEachNode() {
      public void forEachNode(TGNode n) {
        if (selectedNodesOnly) {
          if (n.isCurrentlySelected()) {
            n.setPinned(state);
          }
        } else {
          n.setPinned(state);
        }
      }
    };
    // Unlike doPinNodes, this does not repaint. The caller must do it.
    tgPanel.getVisibleNodes().forAllNodes(action);
  }

  /**
   * Display the designer in a visualizer.
   */
  public void designerMenu() {
    getFrame().getMetaNetworkDesignerDialog().toggle();
  }

  /**
   * Reads the value of the "Allow Click to Edit" menu option.
   */
  public void allowClickEditMenu() {
    // The flag follows the menu item's state rather than toggling, so it cannot drift from the
    // menu.
    allowClickToEdit = frame.getMenuManager().allowClickEdit.isSelected();
  }

  /**
   * Shows a warning that a visualization is very large and that tools exist for
   * various manipulations that might make it more tractable. The purpose of this
   * method is to display the dialog and allow the user to select features or
   * tools to help them. Any features selected are returned in the List of object
   * return.
   * 
   * @param meta_matrix
   *          the meta-network being displayed
   * @param links_count
   *          the number of links being displayed
   * @param nodes_count
   *          the number of nodes being displayed
   * @param includeCancel
   *          indicates whether the Cancel option should be included in the
   *          dialog's options
   * @param oraController the ora controller currently in use
   * @param parent
   *          the parent component for which the dialog should be created
   * @return a list of the options that the user has selected, in the order:
   *         initial visualization, hide labels, hide links, hide arrows, hide
   *         pendants, hide isolates. If the network is small, the list only
   *         holds the initial visualization flag.
   */
  public static List<Boolean> showLargeMetaNetworkDialog(final MetaMatrix meta_matrix,
      final long links_count, final long nodes_count, boolean includeCancel,
      final OraController oraController, Component parent) {
    List<Boolean> result = new ArrayList<Boolean>();
    
    final int MIN_NODES_WARNING = 5000;
    final int MIN_LINKS_WARNING = 10000;
    // The dialog appears when either count reaches its threshold. Below both, the caller gets a
    // single true and no dialog is shown.
    if ((links_count < MIN_LINKS_WARNING) && (nodes_count < MIN_NODES_WARNING)) {
      result.add(true);
      return result;
    }
    String alertTitle = "Display Options for Large Networks";
    String message = "<html>The network you are displaying has " + nodes_count
        + " nodes and " + links_count + " links.<br>"
        + "For networks with more than " + MIN_NODES_WARNING
        + " entities and/or more than " + MIN_LINKS_WARNING
        + " links, display might be very slow.  "
        + "<BR>Consider using meta-nodes (Tools -&gt; Meta-Node Manager), "
        + "visualizing without isolates or pendants, "
        + "<BR>turning off arrows, links, and labels to achieve better "
        + "performance, or selecting a few nodes to begin the display."
        + "<br><br>";
    Object[] options = null;
    if (!includeCancel) {
      options = new Object[] {"Continue"};
    } else {
      options = new Object[] {"Cancel", "Continue"};
    }

    final JCheckBox hideLabels = new JCheckBox("Hide Labels");
    final JCheckBox hideLinks  = new JCheckBox("Hide Links");
    final JCheckBox hideArrows = new JCheckBox("Hide Arrows");
    final JCheckBox hideIsol = new JCheckBox("Hide Isolates");
    final JCheckBox hidePend = new JCheckBox("Hide Pendants");

    final JButton sphereB = new JButton("Sphere of Influence");
    final JButton deleteB = new JButton("Remove Components");
    final JButton selectB = new JButton("Node Selector");
    final JButton pathB = new JButton("Path-Finder");
    final JButton colorB = new JButton("Color Grid");

    ActionListener al = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        JButton source = ((JButton) event.getSource());
        final String text = source.getText();
        if (text.toString().equalsIgnoreCase("Sphere of Influence")) {
          oraController.sphereOfInfluenceMenu();
        }
        else if (text.toString().equalsIgnoreCase("Path-Finder"))
        {
          oraController.pathFinderMenu();
        }
        else if (text.toString().equalsIgnoreCase("Node Selector"))
        {
          oraController.keySetSelectorMenu();
        }
        else if (text.toString().equalsIgnoreCase("Color Grid"))
        {
          oraController.colorGridMenu();        	 
        }
        else if (text.toString().equalsIgnoreCase("Remove Components"))
        {
            oraController.removeComponentsAndVisualize(meta_matrix);
        }
        Component par = source.getParent();
        // now find the JDialog parent and close it
        for (int i = 0; i < 100;) {
          par = par.getParent();
          if (par instanceof JDialog) {
            JDialog dlg = (JDialog) par;
            dlg.setVisible(false);
            dlg.dispose();
            break;
          }
        }
      }
    };

    deleteB.addActionListener(al);
    sphereB.addActionListener(al);
    selectB.addActionListener(al);
    pathB.addActionListener(al);
    colorB.addActionListener(al);

    JTabbedPane jtpToolsMain = new JTabbedPane();
    JPanel jpnlSize = new JPanel();
    jpnlSize.add(hideLabels);
    jpnlSize.add(hideLinks);
    jpnlSize.add(hideArrows);
    jpnlSize.add(hideIsol);
    jpnlSize.add(hidePend);

    JPanel jpnlSub = new JPanel();
    jpnlSub.add(deleteB);
    jpnlSub.add(pathB);
    jpnlSub.add(selectB);
    jpnlSub.add(sphereB);

    JPanel jpnlFind = new JPanel();
    jpnlFind.add(colorB);

    jtpToolsMain.add("Visualize", jpnlSize);
    jtpToolsMain.add("Revise", jpnlSub);
    jtpToolsMain.add("Additional Tools", jpnlFind);

    final Object[] array = {message, jtpToolsMain};

    // create and config the dialog
    JOptionPane op = new JOptionPane();
    op.setMessage(array);
    op.setMessageType(JOptionPane.WARNING_MESSAGE);
    op.setOptionType(JOptionPane.DEFAULT_OPTION);
    op.setOptions(options);

    // With Cancel included, it is the preselected option, so pressing Enter does not proceed.
    op.setInitialSelectionValue(options[0]);

    JDialog dialog = op.createDialog(parent, alertTitle);
    dialog.setVisible(true);

    // act on the result of their selection
    Object findTool = op.getValue();
    // A null value means the dialog was closed from its window. "uninitializedValue" means a tool
    // button closed it. Both give false, so no initial visualization is started.
    if (findTool != null
        && !findTool.toString().equalsIgnoreCase("uninitializedValue")) {
      if (findTool.equals("Cancel")) {
        result.add(false);
      } else if (findTool.equals("Sphere of Influence tool")) {
        oraController.sphereOfInfluenceMenu();
        result.add(false);
      } else if (findTool.equals("Path Finder tool")) {
        oraController.pathFinderMenu();
        result.add(false);
      } else if (findTool.equals("Node Selector tool")) {
        oraController.keySetSelectorMenu();
        result.add(false);
      }
      else
        result.add(true);
    } else
    {
      result.add(false);
    }
    // When the dialog is shown, the result always has six entries: the visualization flag and then
    // the five checkbox states, in the order the callers expect.
    result.add(hideLabels.isSelected());
    result.add(hideLinks.isSelected());
    result.add(hideArrows.isSelected());
    result.add(hidePend.isSelected());
    result.add(hideIsol.isSelected());
    return result;
  }

  /**
   * Returns whether dragging nodes causes anything to move.
   */
  public boolean isAllowClickToEdit() {
    return allowClickToEdit;
  }

  /**
   * Returns the current color for the visualizer's display comments.
   */
  public Color getCurrentCommentColor() {
    return currentCommentColor;
  }

  /**
   * Toggles the display of comments.
   */
  public void showCommentsMenu() {
    // Toggle whether comments should be displayed.
    showComments = !showComments;
    // Repaint to show or hide the comments
    repaint();
  }

  /**
   * Returns whether comments are displayed.
   */
  public boolean isShowComments() {
    return showComments;
  }

  /**
   * Deletes nodes, after optionally displaying a warning message.
   * 
   * @param nodes
   *          the nodes to be deleted
   */
  private void deleteTheseNodes(List<TGNode> nodes) {
    boolean appGreaterThanTwo = true;
    try {
      // A missing or unreadable preference leaves the default true, and the warning is shown.
      appGreaterThanTwo = getPreferencesModel().getBooleanValue("NodeDeletionWarning");
    } catch (Exception ex) {
      // assume they want it to show the warning.
    }
    if (appGreaterThanTwo) {
      JOptionPane op = new JOptionPane();
      final JCheckBox hideOrDeleteCB = new JCheckBox("Hide this message on subsequent node deletions");
      op.setMessage(new Object[] { "Warning:  This will perminantly " + "delete the nodes.  \nContinue?", hideOrDeleteCB });
      op.setMessageType(JOptionPane.WARNING_MESSAGE);
      op.setOptionType(JOptionPane.OK_CANCEL_OPTION);
      JDialog dialog = op.createDialog(getFrame(), "Node Deletion Warning");
      dialog.setVisible(true);
      boolean hideWarning = hideOrDeleteCB.isSelected();
      // Closing the dialog leaves no Integer value
      Object value = op.getValue();
      // Closing the dialog from its window leaves no option chosen. That maps to -1 and deletes
      // nothing.
      int selection = value instanceof Integer ? (Integer) value : -1;
      if (selection == -1) {
        return;
      }
      if (selection == JOptionPane.OK_OPTION) {
        // The preference changes only when the user confirms. Cancelling keeps the warning
        // regardless of the checkbox.
        getPreferencesModel().setBooleanValue("NodeDeletionWarning", !hideWarning);
      } else if (selection == JOptionPane.CANCEL_OPTION) {
        return;
      }
    }
    // Deletion happens only after confirmation, or directly when the warning is turned off.
    for (TGNode hidenode : nodes) {
      deleteNode(hidenode);
    }
  }

  /**
   * Deletes the visible nodes that have no visible alters.
   */
  public void deleteIsolatesVisibleMenu() {
    // Nodes are collected first and deleted after the walk, so the locality is not changed while
    // forAllNodes iterates it.
    final ArrayList<TGNode> deleteList = new ArrayList<TGNode>();
    TGForEachNode action = new TGForEachNode() {
      public void forEachNode(TGNode n) {
        // Counts distinct visible alters, so several links to one hidden neighbour still leave a
        // node isolated here.
        if (n.getUniqueVisibleAlterCount() == 0) {
          deleteList.add(n);
        }
      }
    };
    visibleLocality.forAllNodes(action);
    deleteTheseNodes(deleteList);
  }

  /**
   * Deletes all nodes that have no edges.
   */
  public void deleteIsolatesUnderlyingMenu() {
    final ArrayList<TGNode> deleteList = new ArrayList<TGNode>();
    TGForEachNode action = new TGForEachNode() {
      public void forEachNode(TGNode n) {
        // Counts every edge of the node, visible or not, over all nodes in the graph.
        if (n.edgeCount() == 0) {
          deleteList.add(n);
        }
      }
    };
    tgPanel.getAllNodes().forAllNodes(action);
    deleteTheseNodes(deleteList);
  }

  /**
   * Deletes the visible nodes that have exactly one visible alter.
   */
  public void deletePendantsVisibleMenu() {
    final ArrayList<TGNode> deleteList = new ArrayList<TGNode>();
    TGForEachNode action = new TGForEachNode() {
      public void forEachNode(TGNode n) {
        // Exactly one distinct visible alter, regardless of how many visible links join them.
        if (n.getUniqueVisibleAlterCount() == 1) {
          deleteList.add(n);
        }
      }
    };
    visibleLocality.forAllNodes(action);
    deleteTheseNodes(deleteList);
  }

  /**
   * Deletes all nodes whose edges in the meta-network connect them to exactly
   * one other node.
   */
  public void deletePendantsUnderlyingMenu() {
    final ArrayList<TGNode> deleteList = new ArrayList<TGNode>();
    TGForEachNode action = new TGForEachNode() {
      public void forEachNode(TGNode n) {
        // Both ends of every edge go into the set, so the set holds this node plus its distinct
        // neighbours. A size of 2 means exactly one other node, however many edges lead to it. A
        // node with only a self-loop gives size 1 and is kept.
        Set<Object> tempList = new THashSet<Object>();
        // This counts neighbours in the meta-network, including edges to hidden nodes, rather than
        // the displayed graph.
        java.util.List<Edge> inEdges = getCurrentMetaMatrix().getIncomingEdges(n.getOrgNode());
        java.util.List<Edge> outEdges = getCurrentMetaMatrix().getOutgoingEdges(n.getOrgNode());
        for (Edge tgEdge : inEdges) {
          tempList.add(tgEdge.getSourceNode());
          tempList.add(tgEdge.getTargetNode());
        }
        for (Edge tgEdge : outEdges) {
          tempList.add(tgEdge.getSourceNode());
          tempList.add(tgEdge.getTargetNode());
        }
        if (tempList.size() == 2) {
          deleteList.add(n);
        }
      }
    };
    tgPanel.getAllNodes().forAllNodes(action);
    deleteTheseNodes(deleteList);
  }

  @Override
  public Dimension getNodeDimensions(DrawableNode node, Graphics g) {
    TGNode tgN;
    OrgNode ret_node = node.getOrgNode();
    if (node instanceof TGNode) {
        tgN = (TGNode) node;
    } else {
      // For a node that is not part of the graph, this builds a throwaway TGNode with legend
      // rendering data so that size can be measured the same way. The node is not added to the
      // graph.
      tgN = new TGNode(ret_node.getId(), ret_node.getContainer().toString(), ret_node.getContainer().getType(), this);
      tgN.setNodeDrawingType(getNodeStyle());
      tgN.setOrgNode(ret_node);
      AbstractNodeRenderer.LegendNodeRenderingData data = new AbstractNodeRenderer.LegendNodeRenderingData(tgN);
      tgN.setNodeRenderingData(data);
    }
    // Without a Graphics, the text size from earlier measurements is used as it stands.
    if (g != null)
      tgN.getNodeRenderingData().currentTextWidth = g.getFontMetrics().stringWidth(tgN.getNodeRenderingData().lbl());
    if (g != null)
      tgN.getNodeRenderingData().currentTextHeight = g.getFontMetrics().getHeight();
    Dimension d = new Dimension(tgN.getRenderer().getWidth(), tgN.getRenderer().getHeight());
    return d;
  }
}
