/*
 * Builds and runs the main window of the 2-D network visualizer. The constructor links the frame
 * and its VisualizerController, makes the touchgraph canvas, builds menus, toolbars and an
 * InfoNode docking root, and then applies stored preferences. Docking views sit in a ViewMap under
 * fixed keys for the 2-D, 3-D and legend views, and layoutViews rebuilds the split layout from
 * whichever keys hold a view. Most dialogs are created on first request, tied to a menu toggle,
 * and cached until disposeChildDialogs disposes and clears them. The order matters: createMenus
 * and buildTGPanel must run before loadPreferences or any dialog getter, because those use
 * menuManager, the toolbars and the canvas.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.gui.CasosMenuBar;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.visualizer.Blockmap.BlockmapWindow;
import edu.cmu.casos.visualizer.dialogs.AddEdgeDialog;
import edu.cmu.casos.visualizer.dialogs.AddNodeDialog;
import edu.cmu.casos.visualizer.dialogs.AddNodeSpecialDialog;
import edu.cmu.casos.visualizer.dialogs.AttributeEverythingDialog;
import edu.cmu.casos.visualizer.dialogs.AttributeLayoutDialog;
import edu.cmu.casos.visualizer.dialogs.BackwardsInfluenceDialog;
import edu.cmu.casos.visualizer.dialogs.DynamicOverTimeDialog;
import edu.cmu.casos.visualizer.dialogs.EdgeColorDialog;
import edu.cmu.casos.visualizer.dialogs.EdgeStatusWindow;
import edu.cmu.casos.visualizer.dialogs.GroupViewerWindow;
import edu.cmu.casos.visualizer.dialogs.HideDeleteDialog;
import edu.cmu.casos.visualizer.dialogs.KeySetDialog;
import edu.cmu.casos.visualizer.dialogs.LinkFinderDialog;
import edu.cmu.casos.visualizer.dialogs.MetaNetworkDesigner;
import edu.cmu.casos.visualizer.dialogs.MetaNodeDialog;
import edu.cmu.casos.visualizer.dialogs.MultipleDimensionalLayout;
import edu.cmu.casos.visualizer.dialogs.NodeColorDialog;
import edu.cmu.casos.visualizer.dialogs.NodeShaperDialog;
import edu.cmu.casos.visualizer.dialogs.NodeSizeDialog;
import edu.cmu.casos.visualizer.dialogs.NodeStatusWindow;
import edu.cmu.casos.visualizer.dialogs.OverTimeDialog;
import edu.cmu.casos.visualizer.dialogs.PathFinderDialog;
import edu.cmu.casos.visualizer.dialogs.PropagationDialog;
import edu.cmu.casos.visualizer.dialogs.SceneSelectorDialog;
import edu.cmu.casos.visualizer.dialogs.SceneSelectorVisDialog;
import edu.cmu.casos.visualizer.dialogs.SphereOfInfluenceDialog;
import edu.cmu.casos.visualizer.dialogs.UniversalLegend;
import edu.cmu.casos.visualizer.dialogs.VisualizerLegendDialog;
import edu.cmu.casos.visualizer.dialogs.attributemeasure.AdvancedAttributeMeasureDialog;
import edu.cmu.casos.visualizer.dialogs.attributemeasure.AdvancedAttributeMeasureHelper;
import edu.cmu.casos.visualizer.dialogs.dynamic.DynamicOverTimeV3Dialog;
import edu.cmu.casos.visualizer.drilldownwizard.OldDrillDownWindow;
import edu.cmu.casos.visualizer.toolbar.ComponentViewToolbar;
import edu.cmu.casos.visualizer.toolbar.EdgeFilterToolbar;
import edu.cmu.casos.visualizer.toolbar.MouseToolsToolBar;
import edu.cmu.casos.visualizer.toolbar.ToolBarLayoutManager;
import edu.cmu.casos.visualizer.toolbar.VisualizerToolBar;
import edu.cmu.casos.visualizer.touchgraph.ImageLoader;
import edu.cmu.casos.visualizer.touchgraph.MetaNodeManager;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer3d.org.wilmascope.gui.NodeLocatorDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.ClassicDockingTheme;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.GradientDockingTheme;
import net.infonode.docking.theme.LookAndFeelDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.ViewMap;

/**
 * Main frame for Vis
 *
 */
public class VisualizerFrame extends DrawableFrame {
  /**
   * Tab title of the docking view that holds the 2-D touchgraph layout panel.
   */
  private String visViewText = "2-D Visualizer";
  /**
   * Keys into viewMap. layoutViews looks up the 2-D, 3-D and legend keys and builds splits only
   * from the views it finds, so a key with no view drops out of the layout.
   */
  private final int visIndex = 0;
  private final int vis3DIndex = 1;
  private final int legendIndex = 2; // these indexes are used to assign view
  // position in the root window
  private final int ultimateLegendIndex = 3;

  /**
   * Every controller whose view is shown in this frame. It starts with the 2-D controller, added
   * when the docking frame is built, and add3DToRootPane and replaceRootPane append to it. The
   * advanced attribute dialog walks this list to copy node color rules to each
   * VisualizerController.
   */
  private List<VisualizationController> visualizationControllers = new ArrayList<>();

  private VisualizerToolBar mainToolbar;
  private TouchgraphLayoutPanel touchgraphLayoutPanel;
  private TouchgraphCanvas canvas; // the canvas panel with utility methods

  /**
   * Set by the private loadBackgroundImage and read by the resize listener, which keeps the frame
   * width at height times aspectRatio while an image is loaded.
   */
  private boolean backgroundImageLoaded = false;
  private double aspectRatio = 1.0;

  private Container contentPane; // the main contentpane of the frame
  private JToolBar edgeFilterToolbar;
  private MouseToolsToolBar mouseToolsToolbar;
  private ComponentViewToolbar componentToolbar; // top toolbar
  private KeySetDialog keySetDialog;
  private LinkFinderDialog linkFinderDialog;
  private MetaNodeDialog metanodeDialog;
  private MetaNetworkDesigner metaNetworkDesigner;
  private MetaNodeManager metaNodeManager;
  private NodeColorDialog nodeColorDialog;
  private AttributeEverythingDialog attrEverythingDialog;
  private AdvancedAttributeMeasureDialog advancedAttrEverythingDialog;
  private NodeSizeDialog nodeSizeDialog;
  private HideDeleteDialog hideDeleteDialog;
  private PathFinderDialog pathFinderDialog;
  private NodeStatusWindow entityStatusWindow;
  private EdgeStatusWindow edgeStatusWindow;

  /**
   * If this thread is set, loadPreferences joins it before it reads any preference.
   */
  private Thread loadThread;

  private OraMeasuresModel measuresModel;

  /**
   * The 2-D visualizer controller. The constructor registers this frame and the canvas with it,
   * and most dialogs are built around it.
   */
  private VisualizerController controller;
  private SphereOfInfluenceDialog sphereOfInfluenceDialog;
  private BackwardsInfluenceDialog backwardsInfluenceDialog;
  private OverTimeDialog overTimeDialog;
  private DynamicOverTimeDialog dynamicOverTimeDialog;
  private DynamicOverTimeV3Dialog dynamicOverTime3Dialog;
  private NodeShaperDialog nodeShaperDialog;
  private EdgeColorDialog edgeColorDialog;
  private OldDrillDownWindow drillDownWizard;
  private GroupViewerWindow groupViewerWindow;
  private VisualizerLegendDialog legendDialog;
  private AddNodeDialog nodeDialog;
  private AddNodeSpecialDialog nodeSpecialDialog;
  private AddEdgeDialog edgeDialog;

  private AttributeLayoutDialog attributeLayoutDialog;
  private MultipleDimensionalLayout multiDimensionDialog;
  private VisualizerMenuManager menuManager;
  private NodeLocatorDialog nodeLocatorDialog;
  private SceneSelectorVisDialog sceneSelectorDialog;
  /**
   * Created on first request by getPropagationDialog and getBlockmapDialog. disposeChildDialogs
   * disposes them and sets them back to null.
   */
  private PropagationDialog propagationDialog = null;
  private BlockmapWindow blockmapWindow = null;

  /**
   * Docking root, its view map and the 2-D view, all built in buildInfoNodeDockingFrame.
   * disposeChildDialogs sets them to null, and after that addLegend and removeLegend return
   * without doing anything.
   */
  private RootWindow rootPane;
  private ViewMap viewMap;
  private View tgPanelView;

  /**
   * Constructor Responsible for creating and initializing the VisualizerFrame
   *
   * @param measuresModel The measures model
   * @param oraController The controller for the global model
   * @param visualizerController The controller for the visualizer model
   */
  public VisualizerFrame(OraMeasuresModel measuresModel, OraController oraController,
      VisualizerController visualizerController) {

    // DrawableFrame gets the global controller. The visualizer controller gets this frame before
    // the canvas exists, and setTGCanvas passes the canvas to it once the layout panel has made
    // it.
    super(oraController);
    this.controller = visualizerController;
    controller.setVisualizerFrame(this);
    this.measuresModel = measuresModel;

    // Closing the window hands the whole close handling to the controller's closeMenu.
    addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent e) {
        controller.closeMenu();
      }

    });

    setName("ORA Visualizer");
    // restore window size and position
    super.restorePreferredLocation(); // size set below if invalid

    // A restored size under 20 pixels in either dimension counts as invalid. It is replaced by
    // 900x700, and setLocationRelativeTo(null) centres the frame on the screen.
    if (this.getSize().height < 20 || this.getSize().width < 20) {
      this.setSize(900, 700);
      this.setLocationRelativeTo(null);
    }
    setMinimumSize(new Dimension(400, 400));
    // The layout panel creates the canvas, the controller receives it, and buildTGPanel then
    // builds the menus and toolbars that depend on it. loadPreferences must come after this,
    // because it sets toolbar spinners and menu check items.
    touchgraphLayoutPanel = new TouchgraphLayoutPanel(controller);
    canvas = touchgraphLayoutPanel.getTGPanel();
    controller.setTGCanvas(canvas);
    buildTGPanel();

    loadPreferences();

    // The look-and-feel's text field font becomes the controller's label font at startup.
    Font defaultFont = UIManager.getFont("TextField.font");
    controller.font = defaultFont;

    // When the trial limits do not allow GIS, the GIS entries are taken out of the File menu. Any
    // exception is printed and construction goes on.
    if (!OraConstants.getTrialLimits().isAllowGIS()) {
      try {
        this.removeGISMenuItems();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Scans every top-level menu but acts only on the one titled "File", ignoring case. Each item's
   * text is compared, ignoring case, against each entry of VisualizerConstants.gisActions. getItem
   * returns null for separators, so the null checks skip them.
   */
  private void removeGISMenuItems() throws Exception {
    JMenu mainMenu = null;
    for (int i = 0; i < this.getMenuManager().getMenuBar().getMenuCount(); i++) {
      mainMenu = this.getMenuManager().getMenuBar().getMenu(i);
      if (mainMenu.getText().equalsIgnoreCase("File")) {
        for (String textItem : VisualizerConstants.gisActions) {
          for (int j = 0; j < mainMenu.getItemCount(); j++) {
            JMenuItem menu = mainMenu.getItem(j);
            if (menu != null && menu.getText() != null) {
              if (menu.getText().equalsIgnoreCase(textItem)) {
                mainMenu.remove(j);
              }
            }

          }
        }

      }
    }
  }

  /**
   * Load saved preference values from props.
   */
  void loadPreferences() {
    // Waits for the loading thread if one is set. An interruption is printed and loading goes on.
    if (this.loadThread != null) {
      try {
        this.loadThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    // A stored background color is used when present; otherwise the canvas gets white.
    Color bgColor = this.getBackgroundFromModel();
    if (bgColor != null) {
      this.getTgPanel().setBackgroundAndFont(bgColor);
    } else {
      this.getTgPanel().setBackgroundAndFont(Color.WHITE);
    }

    // Each Boolean preference is applied only if it is stored, so a missing key leaves the
    // controller's current setting. Mouse-overs are the exception: a missing value turns them on.
    Boolean bwOnly = getPreferencesModel().getBooleanValue("Visualizer Black and White Only");
    if (bwOnly != null) {
      this.setBlackAndWhiteOnly(bwOnly.booleanValue());
    }
    // Only a non-empty stored filename loads an image. clearBackgroundImage stores "", so an image
    // the user cleared is not reloaded.
    String bgImageFilename = getPreferencesModel().getStringValue("Visualizer Background Image");
    if (bgImageFilename != null && bgImageFilename.length() > 0) {
      this.loadBackgroundImage(bgImageFilename);
    }
    Boolean showLabels = getPreferencesModel().getBooleanValue("Visualizer Show Labels");
    if (showLabels != null) {
      this.controller.setShowLabels(showLabels);
    }

    Boolean showEdges = getPreferencesModel().getBooleanValue("Visualizer Show Links");
    if (showEdges != null) {
      this.controller.setShowEdges(showEdges);
    }

    Boolean showToolTips = getPreferencesModel().getBooleanValue("Visualizer Show Mouse Overs");
    if (showToolTips != null) {
      this.controller.setShowMouseOvers(showToolTips);
    } else {
      this.controller.setShowMouseOvers(true);
    }

    String entityStyle = getPreferencesModel().getStringValue("Visualizer Node Style");

    // A missing style or "pixel" becomes "medium". Any other stored text, such as "large", is
    // passed through as it is.
    if (entityStyle == null || entityStyle.equalsIgnoreCase("pixel")) {
      this.controller.setEntityStyle("medium");
    } else {
      this.controller.setEntityStyle(entityStyle);
    }

    // Each numeric preference sits in its own try block. A missing or malformed value throws, and
    // only that setting is skipped. Font size goes to both the canvas and the toolbar spinner so
    // the two show the same value.
    try {
      int fontSize = getPreferencesModel().getIntegerValue("Font Size");
      this.controller.getTgPanel().setFontSize(fontSize);
      this.getToolBar().getFontSizeSpinner().getModel().setValue(Integer.valueOf(fontSize));
    } catch (Exception e) {
      // ignore
    }

    try {
      // The link width is stored as a string and parsed here. For example "1.5" sets the edge
      // width to 1.5f and the spinner to the same value.
      float linkWidth = Float.parseFloat(getPreferencesModel().getStringValue("Link Width"));
      this.controller.setEdgeWidth(linkWidth);
      this.getToolBar().setLinkWidthSpinnerValue(Float.valueOf(linkWidth));
    } catch (Exception e) {
      // ignore
    }

    try {
      int size = getPreferencesModel().getIntegerValue("Node Size");
      this.getToolBar().setNodeSizeSpinner(size);
    } catch (Exception e) {
      // ignore
    }

    // The key is specific to each meta-network: the current meta matrix id plus "hasNodeShapes",
    // so id "net1" reads "net1hasNodeShapes". A missing value unboxes to null and throws, as does
    // a missing meta matrix; both are caught and node shapes stay as they are.
    try {
      String hasNodeShapes = this.controller.getCurrentMetaMatrix().getId() + "hasNodeShapes";
      if (getPreferencesModel().getBooleanValue(hasNodeShapes)) {
        this.controller.enforceNodeShapes();
      }
    } catch (RuntimeException e) {
      // ignore
    }

  }

  public TouchgraphLayoutPanel getTouchgraphLayoutPanel() {
    return touchgraphLayoutPanel;
  }

  /**
   * Returns null when no background color is stored. loadPreferences then falls back to white.
   */
  public Color getBackgroundFromModel() {
    Color bgColor = getPreferencesModel().getColorValue("Visualizer Background Color");
    return bgColor;
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    if (!this.isVisible()) {
      return; // too early to set up controller
    }
    // Once the frame is visible, the new font also goes to the controller and the canvas is
    // repainted through it.
    controller.font = font;
    controller.repaint();
  }

  /**
   * Builds the main panel of TGPanel, containing all the graphical components,
   */
  private void buildTGPanel() {
    // createMenus also sets the ToolBarLayoutManager on the content pane, so it must run before
    // the toolbars and the docking root are added with their "North", "West" and "Center"
    // constraints.
    createMenus(this);
    contentPane = this.getContentPane();
    getTgPanel().resetGraph();

    // keep the frame at the background image's aspect ratio
    this.addComponentListener(new ComponentAdapter() {

      @Override
      public void componentResized(ComponentEvent e) {
        // While a background image is loaded, each resize sets the width to height times
        // aspectRatio. For example, height 700 and ratio 1.5 give width 1050.
        if (backgroundImageLoaded) {
          int vSize = getHeight();
          VisualizerFrame.this.setSize(
              new Double(vSize * aspectRatio).intValue(), vSize);
        }
      }
    });

    BevelBorder toolbarBorder = new BevelBorder(BevelBorder.RAISED);

    // add main tool bar
    mainToolbar = new VisualizerToolBar(this, getTgPanel(), touchgraphLayoutPanel);

    // add link filters tool bar
    edgeFilterToolbar = new EdgeFilterToolbar(getTgPanel());

    // add mouse tool bar
    mouseToolsToolbar = new MouseToolsToolBar(this, getTgPanel(), touchgraphLayoutPanel);

    // add component view bar
    componentToolbar = new ComponentViewToolbar(this, getTgPanel(), touchgraphLayoutPanel);

    // Add order is main toolbar, docking root, edge filter toolbar, component toolbar, then mouse
    // toolbar. How several "North" entries stack is decided by ToolBarLayoutManager.
    contentPane.add(mainToolbar, "North");
    buildInfoNodeDockingFrame();

    contentPane.add(edgeFilterToolbar, "North");
    contentPane.add(componentToolbar, "North");
    contentPane.add(mouseToolsToolbar, "West");
    metaNodeManager = new MetaNodeManager(controller);

    // Plugins load only after the menus, toolbars and meta-node manager exist.
    // getEntityStatusWindow then builds the node status window, which needs menuManager for its
    // toggle action.
    controller.loadPlugins();
    getEntityStatusWindow();// open the info pane
  }

  /**
   * Builds the docking root window holding the visualizer view and adds it to the content pane.
   */
  private void buildInfoNodeDockingFrame() {
    // The 2-D layout panel is wrapped in a View under the 2-D key, and the 2-D controller becomes
    // the first entry of visualizationControllers.
    viewMap = new ViewMap();
    tgPanelView = new View(visViewText, null, this.getTouchgraphLayoutPanel());
    viewMap.addView(visIndex, tgPanelView);
    visualizationControllers.add(controller);

    // create root pane
    rootPane = DockingUtil.createRootWindow(viewMap, viewMap, true);

    // The classic theme is the default. On a Mac a gradient theme is used, elsewhere a
    // look-and-feel theme, and if building either throws, the classic theme stays.
    DockingWindowsTheme theme = new ClassicDockingTheme();
    try {
      // Frames are listed before and after the theme is built, and the old list is subtracted from
      // the new one. For example, old [A, B] and new [A, B, C] leave [C], which is then disposed.
      Frame[] oldFrames = Frame.getFrames();

      if (OraConstants.isMac()) {
        theme = new GradientDockingTheme(false, true, true, true);
      } else {
        theme = new LookAndFeelDockingTheme();
      }
      Frame[] newFrames = Frame.getFrames();

      java.util.List<Frame> newFrameList = new ArrayList<Frame>();
      for (Frame f : newFrames) {
        newFrameList.add(f);
      }

      for (Frame f : oldFrames) {
        newFrameList.remove(f);
      }

      // dispose only the frames created while building the theme
      for (Frame frame : newFrameList) {
        frame.dispose();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    // The theme's properties become the super object of a new property set, which in turn becomes
    // a super object of the root window's properties. The root window inherits theme values it
    // does not set itself.
    RootWindowProperties props = new RootWindowProperties();
    props.addSuperObject(theme.getRootWindowProperties());
    rootPane.getRootWindowProperties().addSuperObject(props);

    contentPane.add(rootPane, "Center");

  }

  /**
   * Shows a floating view.
   *
   * @param title the title to display on this view's tab
   * @param container the Component to inject into this view
   * @param width the initial width of the floating view
   * @param height the initial height of the floating view
   */
  public View addFloatingView(String title, Component container, int width, int height) {
    // The floating window opens at screen point (100, 100) with the given size, and its top-level
    // window is made visible. The view is not put in viewMap, so layoutViews never places it.
    View view = new View(title, null, container);
    rootPane.createFloatingWindow(new Point(100, 100), new Dimension(width, height), view).getTopLevelAncestor()
        .setVisible(true);

    return view;
  }

  /**
   * Adds a legend view if none is present.
   *
   * @param container the Component to inject into this view
   * @param title the title to display on this view's tab
   */
  public void addLegend(Container container, String title) {
    // Only the first legend is kept. A later call finds a view under the legend key and leaves it,
    // but still re-runs the layout.
    if (viewMap == null) {
      return;
    }
    if (viewMap.getView(legendIndex) == null) {
      View view = new View(title, null, container);
      viewMap.addView(legendIndex, view);
    }
    layoutViews();
  }

  /**
   * Removes the legend view.
   *
   * @param container the Component (unused)
   * @param title the title of the legend (unused)
   */
  public void removeLegend(Container container, String title) {
    if (viewMap == null) {
      return;
    }

    // Whatever view sits under the legend key is removed, and the layout is rebuilt without the
    // legend split.
    viewMap.removeView(legendIndex);
    layoutViews();
  }

  /**
   * Lays out the 2D, 3D and legend views.
   */
  private void layoutViews() {
    // With both 2-D and 3-D views they split side by side at 50%. With only 3-D that view fills
    // the area; otherwise the 2-D view does. A legend adds an outer split that gives 80% to the
    // visualizations. With all three views each visualization gets 40% of the width and the legend
    // 20%.
    DockingWindow rootWindow = null;
    View legendView = viewMap.getView(legendIndex);
    View tgView = viewMap.getView(visIndex);
    View visualization3dView = viewMap.getView(vis3DIndex);

    if (tgView != null && visualization3dView != null) {
      rootWindow = new SplitWindow(true, 0.5f, tgView, visualization3dView);
    } else if (visualization3dView != null) {
      rootWindow = visualization3dView;
    } else {
      rootWindow = tgView;
    }
    if (legendView != null) {
      rootWindow = new SplitWindow(true, 0.8f, rootWindow, legendView);
    }

    rootPane.setWindow(rootWindow);

    rootPane.setWindow(rootWindow);
    contentPane.add(rootPane, "Center");
  }

  /**
   * Shows the 3D view.
   *
   * @param container the Component to inject into this view
   * @param title the title to display on this view's tab
   * @param c The controller
   */
  public void add3DToRootPane(Container container, String title, VisualizationController c) {
    // The 3-D view takes the 3-D key and replaces any earlier view there. Its controller joins the
    // list after the layout is rebuilt.
    View view = new View(title, null, container);
    viewMap.addView(vis3DIndex, view);

    layoutViews();
    visualizationControllers.add(c);
  }

  /**
   * Replaces the 2D view with another component.
   *
   * @param container the Component to inject into this view
   * @param title the title to display on this view's tab
   * @param c The controller
   */
  public void replaceRootPane(Container container, String title, VisualizationController c) {
    // Removing the 2-D view makes layoutViews take its 3-D-only branch. The new container goes
    // under the 3-D key and its controller is pointed at this frame.
    viewMap.removeView(visIndex);

    View view = new View(title, null, container);
    viewMap.addView(vis3DIndex, view);
    rootPane.setWindow(view);
    visualizationControllers.add(c);
    c.setVisualizerFrame(this);
    layoutViews();
  }

  /**
   * Sets whether the NodeStatusWindow is always shown.
   *
   * Not thread-safe. Intended to be used in initialization methods.
   *
   * @param b whether or not to always show the NodeStatusWindow
   */
  public void setAlwaysShowEntityStatusWindow(boolean b) {
    // Creates the node status window first if it does not exist yet.
    getEntityStatusWindow().setAlwaysShow(b);
  }

  /**
   * returns instance of the NodeStatusWindow, with callback to controller.
   *
   *
   * not thread-safe (intended to be called from initialization methods).
   *
   * @return the instance of NodeStatusWindow for Vis.
   */
  public NodeStatusWindow getEntityStatusWindow() {
    // Built once from the controller's frame, the canvas's node selection list and the
    // preferences, and tied to the entity status menu item. It needs canvas and menuManager, which
    // are set after createMenus and before disposeChildDialogs clears canvas.
    if (entityStatusWindow == null) {
      entityStatusWindow = new NodeStatusWindow(
          controller.getFrame(), canvas.getNodeSelectionList(),
          getPreferencesModel());
      entityStatusWindow.addToggleAction(menuManager.entityStatusMenu);
    }
    return entityStatusWindow;
  }

  /**
   * returns instance of the EdgeStatusWindow, with callback to controller.
   *
   *
   * not thread-safe (intended to be called from initialization methods).
   *
   * @return the instance of EdgeStatusWindow for Vis.
   */
  public EdgeStatusWindow getEdgeStatusWindow() {
    if (edgeStatusWindow == null) {
      // Unlike the node status window, this one gets no menu toggle action.
      edgeStatusWindow = new EdgeStatusWindow(controller.getFrame(),
          this.getPreferencesModel());
    }
    return edgeStatusWindow;
  }

  /**
   * returns instance of the OverTimeDialog.
   *
   * not thread-safe (intended to be called from initialization methods).
   *
   * @return the instance of OverTimeDialog for Vis.
   */
  public OverTimeDialog getOverTimeDialog() {
    // The over-time dialog is tied to overTimeMenu. The dynamic dialog and the V3 dialog below are
    // tied to the same menu item when they are created.
    if (overTimeDialog == null) {
      overTimeDialog = new OverTimeDialog(this, this.getPreferencesModel());
      overTimeDialog.addToggleAction(menuManager.overTimeMenu);
    }
    return overTimeDialog;
  }

  /**
   * Returns instance of the dynamic Over Time Dialog
   *
   * @return DynamicOverTimeDialog
   */
  public DynamicOverTimeDialog getDynamicOverTimeDialog() {
    if (this.dynamicOverTimeDialog == null) {
      this.dynamicOverTimeDialog = new DynamicOverTimeDialog(this, this.getPreferencesModel());
      this.dynamicOverTimeDialog.addToggleAction(menuManager.overTimeMenu);
    }
    return this.dynamicOverTimeDialog;
  }

  public DynamicOverTimeV3Dialog getDynamicOverTimeV3Dialog() {
    if (this.dynamicOverTime3Dialog == null) {
      this.dynamicOverTime3Dialog = new DynamicOverTimeV3Dialog(this, this.getPreferencesModel());
      this.dynamicOverTime3Dialog.addToggleAction(menuManager.overTimeMenu);
    }
    return this.dynamicOverTime3Dialog;
  }

  /**
   * Sets the frame title with the application suffix.
   *
   * @param title title bar string
   */
  @Override
  public void setTitle(String title) {
    // A null or empty title gives "ORA Network Visualizer". "net1" gives "net1 - ORA Network
    // Visualizer".
    if (title == null || title.length() == 0) {
      super.setTitle("ORA" + " Network Visualizer");
    } else {
      super.setTitle(title + " - " + "ORA" + " Network Visualizer");
    }
  }

  /**
   * Force redrawing of all subitems.
   *
   */
  public void repaintItems() {
    // updateUI re-applies the current look and feel to the main, edge filter and mouse toolbars
    // before the content pane is repainted.
    this.mainToolbar.updateUI();
    this.edgeFilterToolbar.updateUI();
    this.mouseToolsToolbar.updateUI();
    this.contentPane.repaint();

  }

  /**
   * Creates the menu bar and sets the content pane layout.
   *
   * @throws HeadlessException in a headless environment
   */

  private void createMenus(JFrame frame) throws HeadlessException {

    // menuManager is first assigned here. Everything that reads its menu fields, such as the
    // dialog getters and setBlackAndWhiteOnly in loadPreferences, depends on this having run.
    menuManager = new VisualizerMenuManager(controller);
    CasosMenuBar menuBar = menuManager.getMenuBar();
    menuManager.registerMenus(menuBar);
    frame.setJMenuBar(menuBar);

    contentPane = frame.getContentPane();

    ToolBarLayoutManager lManager = new ToolBarLayoutManager();
    contentPane.setLayout(lManager);
  }

  /**
   * Attempt to load a new image.
   *
   */
  public void loadBackgroundImage() {
    ImageLoader il = new ImageLoader();

    // Asks the user for an image file through ImageLoader, applies it, and stores the filename so
    // loadPreferences reloads it next time.
    String filename = il.getImageFilename(this, true, true, true, this.getPreferencesModel());
    this.loadBackgroundImage(filename);
    this.getPreferencesModel().setStringValue("Visualizer Background Image",
        filename);
  }

  /**
   * clear any image loaded.
   *
   */
  public void clearBackgroundImage() {
    // Clears the image and the aspect-ratio flag, and blanks the stored filename so it is not
    // reloaded at startup.
    this.getTgPanel().setBackgroundImage(null);
    this.backgroundImageLoaded = false;
    this.getPreferencesModel().setStringValue("Visualizer Background Image", "");
  }

  /**
   * Attempt to load the specified image.
   *
   * @param filename the filename to load
   */
  private void loadBackgroundImage(String filename) {
    // The canvas returns the image's aspect ratio, which is used for resizing. Width is height
    // times ratio, truncated: height 600 and ratio 1.333 give 799.8, so the width becomes 799. A
    // null or empty filename clears the flag and the stored preference instead.
    this.aspectRatio = this.getTgPanel().setBackgroundImage(filename);
    if (filename != null && !filename.equals("")) {
      this.backgroundImageLoaded = true;
      // resize the frame to the image's aspect ratio
      int vSize = this.getHeight();
      this.setSize(new Double(vSize * aspectRatio).intValue(), vSize);
    } else {
      this.backgroundImageLoaded = false;
      this.getPreferencesModel().setStringValue("Visualizer Background Image",
          "");
    }
  }

  public void setBlackAndWhiteOnly(boolean isOn) {
    // synchronize menubar
    if (menuManager.blackAndWhiteOnlyMenu.isSelected() != isOn) {
      menuManager.blackAndWhiteOnlyMenu.setSelected(isOn);
    }
    this.controller.setBlackAndWhiteOnly(isOn);
    getPreferencesModel().setBooleanValue("Visualizer Black and White Only",
        Boolean.valueOf(isOn));
    this.repaint();

  }

  public void setPrimaryColorsOnly(boolean isOn) {
    // synchronize menubar
    if (menuManager.primaryColorMenu.isSelected() != isOn) {
      menuManager.primaryColorMenu.setSelected(isOn);
    }

    this.controller.setPrimaryColorOnly(isOn);

    this.repaint();

  }

  /**
   * @return the 2D touchgraph canvas
   */
  public TouchgraphCanvas getTgPanel() {
    return canvas;
  }

  /**
   * Used to create the Meta Network Designer Window
   *
   * @return MetaNetworkDesigner - the meta network designer dialog
   */
  public MetaNetworkDesigner getMetaNetworkDesignerDialog() {
    // Built once around the meta matrix that is current at the first call, and tied to the
    // "designer" menu action. Later calls return the same designer.
    if (this.metaNetworkDesigner == null) {
      this.metaNetworkDesigner = new MetaNetworkDesigner(
          this,
          this.getPreferencesModel(),
          this.controller.getCurrentMetaMatrix(), this.controller);
      metaNetworkDesigner.addToggleAction(this.getMenuManager().getMenuActionMap().getAction("designer"));
    }
    return metaNetworkDesigner;
  }

  public NodeColorDialog getNodeColorDialog() {
    if (this.nodeColorDialog == null) {
      this.nodeColorDialog = new NodeColorDialog(this, this.controller);
    }
    return this.nodeColorDialog;
  }

  private void createLegendFromRulesContainer(AdvancedAttributeMeasureHelper.RulesContainer container) {
    // Only node color rules produce a legend card; any other property leaves the legend unchanged.
    if (container.getProp() == ViewProperty.NODE_COLOR) {
      UniversalLegend.UniversalLegendCard<Color> colorCard = new UniversalLegend.UniversalLegendCard<Color>(
          "Node Color") {

        @Override
        public JButton generateButton(Object value) {
          Color c = (Color) value;
          // draw a bordered color swatch as the button icon

          int width = 30;
          // Each legend button is a 30x12 swatch. It is filled black, then the color is painted 1
          // pixel in, which leaves a 28x10 colored area inside a 1-pixel black border.
          int height = 12;

          int inset = 1;

          BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
          Graphics2D g = (Graphics2D) image.getGraphics();
          g.setColor(Color.BLACK);

          g.fillRect(0, 0, width, height);
          g.setColor(c);

          g.fillRect(inset, inset, width - 2 * inset, height - 2 * inset);

          ImageIcon buttonIcon = new ImageIcon(image);
          JButton button = new JButton(buttonIcon);
          button.setOpaque(false);
          button.setBorder(null);
          return button;
        }
      };


      // order keys by their leading number, falling back to string order
      Map<String, Color> orderedKeyMap = new TreeMap<String, Color>(
          new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
              // Each key has "[" removed and is split at commas, and the leading numbers are
              // compared as floats. "[2,10)" sorts before "[10,20)" because 2 < 10, whereas plain
              // string order would put "[10" first. If a leading part is not a number, string
              // order is used. Keys with equal leading numbers compare equal, so the TreeMap keeps
              // one entry for them.
              String f[] = o1.toString().replace("[", "").split(",");
              try {
                float f0 = Float.valueOf(f[0]);
                String f2[] = o2.toString().replace("[", "").split(",");
                float s0 = Float.valueOf(f2[0]);

                if (f0 > s0) {
                  return 1;
                } else if (s0 > f0) {
                  return -1;
                } else {
                  return 0;
                }

              } catch (NumberFormatException e) {
                return o1.compareTo(o2);

              }

            }
          });
      // Keys are turned into strings, and only entries whose value is a Color are copied into the
      // card.
      for (Object k : container.getKeyMap().keySet()) {
        String ks = k.toString();
        Object obj = container.getKeyMap().get(k);
        if (obj instanceof Color) {
          orderedKeyMap.put(ks, (Color) obj);
        }
      }

      colorCard.setMapValues(orderedKeyMap);
      UniversalLegend legend = UniversalLegend.getUniversalLegend(this.controller);

      // Add color card
      legend.setCard(colorCard, ViewProperty.EDGE_COLOR);

      // After the card is set, the controller starts the universal legend so the card is shown.
      this.controller.startupUniversalLegend();
    }

  }

  public AdvancedAttributeMeasureDialog getAdvancedAttributeEverythingDialog() {
    if (this.advancedAttrEverythingDialog == null) {
      this.advancedAttrEverythingDialog = new AdvancedAttributeMeasureDialog(this, this.getMeasuresModel()) {

        @Override
        protected void handleRulesContainer(AdvancedAttributeMeasureHelper.RulesContainer container) {
          // Node color rules go to every VisualizerController in the list through
          // colorNodeMirrorProtocol, so each such view colors nodes the same way. Any other
          // property is added as a rule only to this frame's own controller's view model.
          if (container.getProp() == ViewProperty.NODE_COLOR) {
            for (VisualizationController c : visualizationControllers) {
              if (c instanceof VisualizerController) {
                VisualizerController view = (VisualizerController) c;
                view.colorNodeMirrorProtocol(container.getRule());
              }
            }
          } else {
            VisualizerFrame.this.controller.getViewData().getViewModel()
                .addRule(container.getRule(), container.getProp());
          }

          createLegendFromRulesContainer(container);
        }

      };
    }
    return this.advancedAttrEverythingDialog;
  }

  public AttributeEverythingDialog getAttributeEverythingDialog() {
    if (this.attrEverythingDialog == null) {
      this.attrEverythingDialog = new AttributeEverythingDialog(this,
          this.controller);
    }
    return this.attrEverythingDialog;
  }

  public VisualizerController getController() {
    return controller;
  }

  public OraMeasuresModel getMeasuresModel() {
    return this.measuresModel;
  }

  public MetaNodeManager getMetaNodeManager() {
    return this.metaNodeManager;
  }

  public void updateNodeStyleMenus(String style) {
    // All three style items are cleared first. The match is case-sensitive, so a null, unknown or
    // differently cased style such as "Medium" leaves none selected.
    menuManager.smallEntityStyleMenu.setSelected(false);
    menuManager.mediumEntityStyleMenu.setSelected(false);
    menuManager.largeEntityStyleMenu.setSelected(false);

    if (style == null) {
      return;
    }

    if (style.equals("small")) {
      menuManager.smallEntityStyleMenu.setSelected(true);

    } else if (style.equals("medium")) {
      menuManager.mediumEntityStyleMenu.setSelected(true);
    } else if (style.equals("large")) {
      menuManager.largeEntityStyleMenu.setSelected(true);
    }

  }

  public void setImageSize(int iw, int ih) {
    // The canvas is resized to the image size, and the frame grows by the same difference plus 34
    // pixels of height. Frame 900x700 with canvas 800x600 and image 1024x768 becomes 1124 wide and
    // 700 + (768 + 34 - 600) = 902 high.
    int tgPanelWidth = this.canvas.getWidth();
    int tgPanelHeight = this.canvas.getHeight();

    // first set the current graph to the new image size
    canvas.setSize(iw, ih);

    float xAlignment = this.touchgraphLayoutPanel.getAlignmentX();

    // extra frame height around the canvas
    int magicHeight = 34;

    // get the size of the frame
    java.awt.Dimension size = getSize();
    // set the size of the frame to the size the frame should be.
    this.setSize(size.width + (iw - tgPanelWidth),
        size.height + (ih + magicHeight - tgPanelHeight));
    this.validate();
  }

  public PropagationDialog getPropagationDialog() {
    if (this.propagationDialog == null) {
      this.propagationDialog = new PropagationDialog(this, this.getController());
    }
    return this.propagationDialog;
  }

  public BlockmapWindow getBlockmapDialog() {
    if (this.blockmapWindow == null) {
      this.blockmapWindow = new BlockmapWindow(this.getController());
    }
    return this.blockmapWindow;
  }

  /**
   * Synchronized on the frame, so callers on different threads that reach this at the same time
   * get a single legend dialog.
   */
  public synchronized VisualizerLegendDialog getLegendDialog() {
    if (legendDialog == null) {
      legendDialog = new VisualizerLegendDialog(getController());
    }
    return this.legendDialog;
  }


  public void refreshLegend() {
  }

  public void repaintLegend() {
    if (legendDialog != null) {
      legendDialog.repaint();
    }
  }


  /**
   * Creates the legend dialog if needed, loads the current meta matrix with the given string, then
   * repaints.
   */
  public void reloadLegend(String s1) {
    getLegendDialog().loadMetaMatrix(controller.getCurrentMetaMatrix(), s1);
    repaintLegend();
  }

  public VisualizerToolBar getToolBar() {
    return this.mainToolbar;
  }

  public void showLegend() {
  }

  public VisualizerMenuManager getMenuManager() {
    return this.menuManager;
  }

  /**
   * Updates the node count label before repainting.
   */
  @Override
  public void repaint() {
    // The node count label is refreshed before each repaint. canvas is null before the constructor
    // sets it and after disposeChildDialogs, hence the check.
    if (canvas != null) {
      canvas.setNodeCountLabel();
    }
    super.repaint();
  }

  public NodeSizeDialog getNodeSizeDialog() {
    if (nodeSizeDialog == null) {
      nodeSizeDialog = new NodeSizeDialog(this, this.controller);
    }
    return nodeSizeDialog;
  }

  public HideDeleteDialog getHideDeleteDialog() {
    if (hideDeleteDialog == null) {
      hideDeleteDialog = new HideDeleteDialog(this, this.controller);
    }
    return hideDeleteDialog;
  }

  public AttributeLayoutDialog getAttributeLayoutDialog() {
    if (attributeLayoutDialog == null) {
      this.attributeLayoutDialog = new AttributeLayoutDialog(this, false,
          this.getPreferencesModel());
    }
    return attributeLayoutDialog;
  }

  /**
   * Multiple dimension dialog. Kept in a field to prevent new dialog creation.
   *
   * @return the Dialog.
   */
  public MultipleDimensionalLayout getMultiDimensionDialog() {
    if (multiDimensionDialog == null) {
      multiDimensionDialog = new MultipleDimensionalLayout(this, this.controller);
    }
    return multiDimensionDialog;
  }

  public GroupViewerWindow getGroupViewerWindow() {
    if (groupViewerWindow == null) {
      groupViewerWindow = new GroupViewerWindow(this.controller);
      groupViewerWindow.addToggleAction(this.menuManager.groupViewerMenu);
    }
    return groupViewerWindow;
  }

  public AddEdgeDialog getEdgeDialog() {
    if (edgeDialog == null) {
      edgeDialog = new AddEdgeDialog(this.controller.getFrame(),
          this.getPreferencesModel());
      edgeDialog.addToggleAction(this.menuManager.addEdgeMenu);
    }
    return edgeDialog;
  }

  @Override
  public void componentResized(ComponentEvent e) {
    // Runs DrawableFrame's resize handling and then resizes the canvas overlay. Any exception from
    // either step is dropped, so a resize never fails.
    try {
      super.componentResized(e);
      if (canvas != null) {
        canvas.resizeOverlay();
      }
    } catch (Exception er) {
      // ignore
    }
  }

  public void usedDottedLinks() {
    menuManager.saveSpecialMenu.setEnabled(true);
  }

  /**
   * Enables the over-time menus for data with multiple time slices.
   *
   */
  public void multipleTimeSlices() {

    // Data with several time slices enables the over-time and transparency menus, and creates the
    // over-time dialog if needed so it is tied to its menu item.
    menuManager.overTimeMenu.setEnabled(true);
    this.getOverTimeDialog().addToggleAction(menuManager.overTimeMenu);
    menuManager.transparencyMenu.setEnabled(true);

  }

  public void allowGIS() {
    menuManager.visualizeGISMenu.setEnabled(true);
  }

  /**
   * Removes the node and link creation tools.
   *
   */
  public void hideNodeAdditionDeletionTools() {
    // Removes the creator tools from the mouse toolbar and disables the matching add-node,
    // add-special-node and add-link menu items.
    mouseToolsToolbar.removeCreatorTools();
    menuManager.addEdgeMenu.setEnabled(false);
    menuManager.addNodeMenu.setEnabled(false);
    menuManager.addNodeSpecialMenu.setEnabled(false);
  }

  public KeySetDialog getKeySetDialog() {
    if (keySetDialog == null) {
      keySetDialog = new KeySetDialog(this);
      keySetDialog.addToggleAction(this.menuManager.keySetSelectorMenu);
    }
    return keySetDialog;
  }

  public SceneSelectorDialog getSceneSelectorDialog() {
    if (sceneSelectorDialog == null) {
      // The field is a SceneSelectorVisDialog, returned through its SceneSelectorDialog type.
      sceneSelectorDialog = new SceneSelectorVisDialog(this, this.controller);
      sceneSelectorDialog.addToggleAction(this.menuManager.sceneSelectorMenu);
    }
    return sceneSelectorDialog;
  }

  public LinkFinderDialog getLinkFinderDialog() {
    if (linkFinderDialog == null) {
      linkFinderDialog = new LinkFinderDialog(this);
      linkFinderDialog.addToggleAction(this.menuManager.linkFinderMenu);
    }
    return linkFinderDialog;
  }

  public AddNodeDialog getNodeDialog() {
    if (nodeDialog == null) {

      nodeDialog = new AddNodeDialog(this.controller.getFrame(),
          this.getPreferencesModel());
      nodeDialog.addToggleAction(this.menuManager.addNodeMenu);
    }
    return nodeDialog;
  }

  public AddNodeSpecialDialog getNodeSpecialDialog() {
    if (nodeSpecialDialog == null) {

      nodeSpecialDialog = new AddNodeSpecialDialog(
          this.controller.getFrame(), this.getPreferencesModel());
      nodeSpecialDialog.addToggleAction(this.menuManager.addNodeSpecialMenu);
    }
    return nodeSpecialDialog;
  }

  public PathFinderDialog getPathFinderDialog() {
    if (pathFinderDialog == null) {
      pathFinderDialog = new PathFinderDialog(this,
          this.getPreferencesModel());
      pathFinderDialog.addToggleAction(this.menuManager.pathFinderMenu);
    }
    return pathFinderDialog;
  }

  public SphereOfInfluenceDialog getSphereOfInfluenceDialog() {

    if (sphereOfInfluenceDialog == null) {
      sphereOfInfluenceDialog = new SphereOfInfluenceDialog(this,
          this.getPreferencesModel());

      sphereOfInfluenceDialog.addToggleAction(this.menuManager.sphereOfInfluenceMenu);

    }
    return sphereOfInfluenceDialog;
  }

  /**
   * Returns an instance of BackwardsInfluenceDialog.
   *
   * @return the instance
   */
  public BackwardsInfluenceDialog getBackwardsInfluenceDialog() {

    if (backwardsInfluenceDialog == null) {
      backwardsInfluenceDialog = new BackwardsInfluenceDialog(this,
          this.getPreferencesModel());
      backwardsInfluenceDialog.addToggleAction(this.menuManager.backwardsInfluenceMenu);
    }
    return backwardsInfluenceDialog;
  }

  public NodeShaperDialog getNodeShaperDialog() {
    if (nodeShaperDialog == null) {
      nodeShaperDialog = new NodeShaperDialog(this, this.getPreferencesModel());
      nodeShaperDialog.addToggleAction(this.menuManager.nodeShaperMenu);
    }
    return nodeShaperDialog;
  }

  public EdgeColorDialog getEdgeColorDialog() {
    if (edgeColorDialog == null) {
      edgeColorDialog = new EdgeColorDialog(this, this.getPreferencesModel());
      edgeColorDialog.addToggleAction(this.menuManager.showEdgeColorMenu);
    }
    return edgeColorDialog;
  }

  public OldDrillDownWindow getDrillDownWizardDialog() {
    if (drillDownWizard == null) {
      drillDownWizard = new OldDrillDownWindow(this);
      drillDownWizard.addToggleAction(this.menuManager.drillDownWindowMenu);
    }
    return drillDownWizard;
  }

  public NodeLocatorDialog getNodeLocatorDialog() {
    if (nodeLocatorDialog == null) {
      // Unlike the other dialogs, this one takes the controller's preferences model rather than
      // the frame's.
      nodeLocatorDialog = new NodeLocatorDialog(this, this.getController().getPreferencesModel(), this.getController());
      nodeLocatorDialog.addToggleAction(this.menuManager.nodeLocatorMenu);
    }
    return nodeLocatorDialog;
  }

  public List<VisualizationController> getVisualizationControllers() {
    // Returns the frame's own list rather than a copy, so changes made by callers affect which
    // views receive mirrored node color rules.
    return this.visualizationControllers;
  }

  public void disposeChildDialogs() {
    // Tear-down order matters. The canvas's toolbar link is cleared and the layout panel reset
    // before their fields are set to null, and the docking root and view map are dropped before
    // the content pane is emptied.
    this.mainToolbar = null;
    this.canvas.setToolbarControls(null);
    this.touchgraphLayoutPanel.reset();
    this.touchgraphLayoutPanel = null;

    this.mouseToolsToolbar = null;

    this.rootPane = null;
    this.viewMap = null;
    this.contentPane.removeAll();
    this.tgPanelView = null;
    this.canvas = null;

    // Each cached dialog is disposed only if it was created, then set to null. A later getter call
    // would build a new one.
    if (this.sceneSelectorDialog != null) {
      this.sceneSelectorDialog.dispose();
      this.sceneSelectorDialog = null;
    }

    if (this.nodeLocatorDialog != null) {
      this.nodeLocatorDialog.dispose();
      this.nodeLocatorDialog = null;
    }

    if (this.multiDimensionDialog != null) {
      this.multiDimensionDialog.dispose();
      this.multiDimensionDialog = null;
    }

    if (this.attributeLayoutDialog != null) {
      this.attributeLayoutDialog.dispose();
      this.attributeLayoutDialog = null;
    }

    if (this.edgeDialog != null) {
      this.edgeDialog.dispose();
      this.edgeDialog = null;
    }

    if (this.nodeSpecialDialog != null) {
      this.nodeSpecialDialog.dispose();
      this.nodeSpecialDialog = null;
    }

    if (this.nodeDialog != null) {
      this.nodeDialog.dispose();
      this.nodeDialog = null;
    }

    if (this.groupViewerWindow != null) {
      this.groupViewerWindow.dispose();
      this.groupViewerWindow = null;
    }

    if (this.drillDownWizard != null) {
      this.drillDownWizard.dispose();
      this.drillDownWizard = null;
    }

    if (this.edgeColorDialog != null) {
      this.edgeColorDialog.dispose();
      this.edgeColorDialog = null;
    }

    if (this.nodeShaperDialog != null) {
      this.nodeShaperDialog.dispose();
      this.nodeShaperDialog = null;
    }

    if (this.dynamicOverTimeDialog != null) {
      this.dynamicOverTimeDialog.dispose();
      this.dynamicOverTimeDialog = null;
    }

    if (this.overTimeDialog != null) {
      this.overTimeDialog.dispose();
      this.overTimeDialog = null;
    }

    if (this.backwardsInfluenceDialog != null) {
      this.backwardsInfluenceDialog.dispose();
      this.backwardsInfluenceDialog = null;
    }

    if (this.sphereOfInfluenceDialog != null) {
      this.sphereOfInfluenceDialog.dispose();
      this.sphereOfInfluenceDialog = null;
    }


    if (this.edgeStatusWindow != null) {
      this.edgeStatusWindow.dispose();
      this.edgeStatusWindow = null;
    }

    if (this.entityStatusWindow != null) {
      this.entityStatusWindow.dispose();
      this.entityStatusWindow = null;
    }

    if (this.nodeSizeDialog != null) {
      this.nodeSizeDialog.dispose();
      this.nodeSizeDialog = null;
    }

    if (this.advancedAttrEverythingDialog != null) {
      this.advancedAttrEverythingDialog.dispose();
      this.advancedAttrEverythingDialog = null;
    }

    if (this.attrEverythingDialog != null) {
      this.attrEverythingDialog.dispose();
      this.attrEverythingDialog = null;
    }


    if (this.nodeColorDialog != null) {
      this.nodeColorDialog.dispose();
      this.nodeColorDialog = null;
    }


    if (this.metaNetworkDesigner != null) {
      this.metaNetworkDesigner.dispose();
      this.metaNetworkDesigner = null;
    }


    if (this.metanodeDialog != null) {
      this.metanodeDialog.dispose();
      this.metanodeDialog = null;
    }

    // The meta-node manager is only released, not disposed.
    this.metaNodeManager = null;

    if (this.linkFinderDialog != null) {
      this.linkFinderDialog.dispose();
      this.linkFinderDialog = null;
    }



    if (this.keySetDialog != null) {
      this.keySetDialog.dispose();
      this.keySetDialog = null;
    }


    // The legend dialog is reset rather than disposed before its reference is dropped.
    if (this.legendDialog != null) {
      this.legendDialog.reset();
      this.legendDialog = null;
    }

    if (this.blockmapWindow != null) {
      this.blockmapWindow.dispose();
      this.blockmapWindow = null;
    }

    if (this.propagationDialog != null) {
      this.propagationDialog.dispose();
      this.propagationDialog = null;
    }

  }

  public void disableNonFunctionalIn3DStuff() {
    // Mouse tool buttons are disabled, and the toolbar is also removed from the content pane.
    for (AbstractButton button : this.mouseToolsToolbar.getAllButtons()) {
      button.setEnabled(false);
    }
    this.getContentPane().remove(this.mouseToolsToolbar);
    this.mainToolbar.disableNonFunctionalIn3DStuff();
    // Menu items are disabled through menuManager fields and through keys looked up on the menu
    // bar. The keys must match those the menu manager registered.
    menuManager.toggleNodeSizeMenu.setEnabled(false);
    menuManager.runDefaultLayoutMenu.setEnabled(false);
    menuManager.groupViewerMenu.setEnabled(false);
    menuManager.runDefaultLayoutForLargeMenu.setEnabled(false);
    menuManager.runActiveLayoutMenu.setEnabled(false);
    menuManager.stopActiveLayoutMenu.setEnabled(false);
    menuManager.allowClickEdit.setEnabled(false);
    menuManager.backwardsInfluenceMenu.setEnabled(false);
    menuManager.getMenuBar().getAction("openOraImage").setEnabled(false);
    menuManager.getMenuBar().getMenu("saveSpecial").setEnabled(false);
    menuManager.getMenuBar().getAction("saveGroupingToCurrent").setEnabled(false);
    menuManager.getMenuBar().getAction("saveMetaNodesToCurrent").setEnabled(false);
    menuManager.getMenuBar().getAction("visualize3D").setEnabled(false);
    menuManager.getMenuBar().getAction("changeFont").setEnabled(false);
    menuManager.getMenuBar().getAction("pinNodes").setEnabled(false);
    menuManager.getMenuBar().getAction("unpinNodes").setEnabled(false);
    menuManager.getMenuBar().getAction("entityStatus").setEnabled(false);
    menuManager.getMenuBar().getAction("pieNodes").setEnabled(false);
    menuManager.getMenuBar().getAction("designer").setEnabled(false);
    menuManager.getMenuBar().getAction("attributeMeasureViewer").setEnabled(false);
    menuManager.getMenuBar().getMenu("layoutMenu").setEnabled(false);
    menuManager.getMenuBar().getMenu("linkMenuA").setEnabled(false);
    menuManager.getMenuBar().getMenu("linkMenuB").setEnabled(false);
    menuManager.getMenuBar().getMenu("labelStyle").setEnabled(false);
    menuManager.getMenuBar().getMenu("nodeStyle").setEnabled(false);
  }


}
