/*
 * Collects path-finding settings for a start and an end node and runs the search either inside a
 * visualizer or as a separate ORA result. Each constructor assigns one controller and sets the
 * other to null, and that choice sets the mode: in visualizer mode most option changes rerun the
 * search at once through vizrun, while in ORA mode only the Run button acts, through oraRun. Both
 * run paths read the tab contents into a PathFinderParameters object via getParameters. Each time
 * the dialog is shown or hidden, setVisible first refills all three tabs from the current
 * meta-matrix.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.SingleEntitySelectorComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.algorithms.SubMetaMatrix;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.visualizer.HierarchyLayout;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.Undo;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog box used to query path finding params.
 */
public class PathFinderDialog extends CasosDialog {

  //==== Controllers

  private final VisualizerController visualizerController; // For visualized result
  /**
   * Null in visualizer mode. Used by oraRun, and by updateNodesetPanel when no matrix was passed
   * in.
   */
  private final OraController oraController; // For data result

  //==== Tabs in this dialog

  private EndpointSelector endpointTab;
  private OptionsTab optionsTab;
  private AdvancedOptionsTab advancedOptionsTab;

  /**
   * Shows the shortest path length after a visualizer run, or the error text when an ORA result
   * cannot be shown.
   */
  private JLabel statusLabel;
  private ButtonBox buttonBox;
  /**
   * Holds both option tabs; toggleOptions hides or shows the pane as a whole.
   */
  private JTabbedPane optionsTabbedPane;

  /**
   * Drawable nodes of the endpoints from the previous vizrun; the next run unpins them before it
   * looks up the new endpoints. Both start null.
   */
  private TGNode sourceTgNode = null;
  private TGNode targetTgNode = null;
  /**
   * Set only by the third constructor. When non-null it takes precedence over controller data,
   * both for filling the selectors and as the input to oraRun.
   */
  private MetaMatrix matrix;

  //========================================================
  // Constructors
  //========================================================

  public PathFinderDialog(VisualizerFrame vizFrame, PreferencesModel model) {
    super(vizFrame, false, model);
    this.visualizerController = vizFrame.getController();
    this.oraController = null;
    // initialize runs last because OptionsTab.layoutControls reads visualizerController to decide
    // whether to add the visible-only checkbox, so the final field must already be assigned.
    initialize();
  }

  public PathFinderDialog(OraFrame oraFrame, PreferencesModel model) {
    super(oraFrame, false, model);
    this.oraController = oraFrame.getController();
    this.visualizerController = null;
    initialize();
  }

  public PathFinderDialog(OraFrame oraFrame, PreferencesModel model, MetaMatrix matrix) {
    super(oraFrame, false, model);
    this.matrix = matrix;
    this.oraController = oraFrame.getController();
    this.visualizerController = null;
    initialize();
  }

  //========================================================
  // Private setup methods
  //========================================================

  private void initialize() {
    setTitle("Path Finder");
    // Controls must exist before layoutControls adds them to panels; swapping these two calls
    // would fail on null fields.
    createControls();
    layoutControls();
  }

  private void createControls() {
    this.endpointTab = new EndpointSelector();
    this.optionsTab = new OptionsTab();
    this.advancedOptionsTab = new AdvancedOptionsTab();

    this.statusLabel = new JLabel();
    this.buttonBox = new ButtonBox();

    this.optionsTabbedPane = new JTabbedPane();
  }

  private void layoutControls() {
    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new BorderLayout());
    contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    // Top panel

    Box descBox = new Box(BoxLayout.Y_AXIS);
    descBox.add(WindowUtils.alignLeft(
        "<html>Use this window to find paths between two nodes."
    ));
    descBox.add(Box.createVerticalStrut(10));
    // The endpoint selectors sit above the tab pane, so they stay on screen when toggleOptions
    // hides the tabs.
    descBox.add(WindowUtils.alignLeft(endpointTab));
    descBox.add(Box.createVerticalStrut(10));
    contentPanel.add(descBox, BorderLayout.NORTH);

    // Center panel

    optionsTab.setBorder(new EmptyBorder(5, 5, 5, 5));
    optionsTabbedPane.addTab("Options", optionsTab);
    advancedOptionsTab.setBorder(new EmptyBorder(5, 5, 5, 5));
    optionsTabbedPane.addTab("Advanced Options", advancedOptionsTab);

    contentPanel.add(optionsTabbedPane, BorderLayout.CENTER);

    // Bottom panel

    Box bottomBox = Box.createHorizontalBox();
    bottomBox.add(WindowUtils.wrapLeft(statusLabel));
    bottomBox.add(WindowUtils.wrapRight(buttonBox));
    bottomBox.setBorder(new EmptyBorder(5, 0, 0, 0));

    contentPanel.add(WindowUtils.alignLeft(bottomBox), BorderLayout.SOUTH);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(contentPanel, BorderLayout.CENTER);
  }

  /**
   * Each control wired here reruns the search when clicked. vizrun does nothing without a
   * visualizer controller or while the dialog is hidden, so these listeners only take effect in a
   * visible visualizer dialog.
   */
  private void addActionListenerToRun(AbstractButton b) {
    b.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        vizrun();
      }
    });
  }

  private void addActionListenerToRun(ButtonGroup bg) {
    // ButtonGroup exposes its buttons only as an Enumeration. Each button gets the same rerun
    // listener, so picking any choice in the group triggers vizrun.
    Enumeration e = bg.getElements();
    while(e.hasMoreElements()){
      addActionListenerToRun((AbstractButton) e.nextElement());
    }
  }

  //========================================================
  // Inner classes
  //========================================================
  public class EndpointSelector extends JComponent {
    private SingleEntitySelectorComponent startPoint;
    private SingleEntitySelectorComponent endPoint;

    public EndpointSelector() {
      createControls();
      layoutControls();
    }

    /**
     * Both selectors are refilled from the same meta-matrix each time updateNodesetPanel runs.
     */
    public void populate(MetaMatrix data) {
      startPoint.populate(data);
      endPoint.populate(data);
    }

    public SingleEntitySelectorComponent getStartSelector() {
      return startPoint;
    }

    /**
     * getParameters gives up when either this or getEndNode returns null.
     */
    public OrgNode getStartNode() {
      return startPoint.getSelectedNode();
    }

    public void setStartNode(OrgNode o) {
      startPoint.setSelectedNode(o);
    }

    public SingleEntitySelectorComponent getEndSelector() {
      return endPoint;
    }

    public OrgNode getEndNode() {
      return endPoint.getSelectedNode();
    }

    public void setEndNode(OrgNode o) {
      endPoint.setSelectedNode(o);
    }

    private void createControls() {
      startPoint = new SingleEntitySelectorComponent();
      endPoint = new SingleEntitySelectorComponent();
    }

    private void layoutControls() {
      this.setLayout(new BorderLayout());

      // Top Panel

      startPoint.setBorder(
          new TitledBorder(
              "Start node"
          )
      );
      Box topBox = new Box(BoxLayout.Y_AXIS);
      topBox.add(Box.createVerticalStrut(3));
      topBox.add(WindowUtils.alignLeft(startPoint));
      topBox.add(Box.createVerticalStrut(10));

      endPoint.setBorder(
          new TitledBorder(
              "End node"
          )
      );
      topBox.add(Box.createVerticalStrut(3));
      topBox.add(WindowUtils.alignLeft(endPoint));
      this.add(WindowUtils.alignLeft(topBox), BorderLayout.NORTH);
    }
  }

  //==== Options Tab

  private class OptionsTab extends JComponent {
    private LabeledSpinnerComponent pathLengthSpinner;
    private JCheckBox filterEdges;
    private JCheckBox useLinkDirection;
    private JCheckBox useLinkWeights;
    private JCheckBox useOnlyVisible;

    private JRadioButton removeNegativeLinks;
    private JRadioButton convertNegativeLinks;
    private EntitySetSelectionPanel entitySetSelectionPanel;
    /**
     * Handed to the nodeset panel in populate; its run method calls vizrun.
     */
    private Runnable runnable;

    //========================================================
    // Constructors
    //========================================================

    OptionsTab() {
      createControls();
      layoutControls();
    }

    //========================================================
    // Public methods
    //========================================================

    void populate(MetaMatrix matrix) {
      // The same runnable is passed on every call, and the panel is updated with whichever matrix
      // updateNodesetPanel picked.
      entitySetSelectionPanel.update(matrix, runnable,"");
    }
    
    boolean isFilterEdges(){
      return filterEdges.isSelected();
    }

    boolean isUseOnlyVisible() {
      return useOnlyVisible.isSelected();
    }
    
    boolean isUseLinkDirection() {
      return useLinkDirection.isSelected();
    }
    
    boolean isUseLinkWeights() {
      return useLinkWeights.isSelected();
    }
    
    /**
     * Only the convert button is read, so the default remove choice yields false. The value is
     * read even while both buttons are disabled, so it is passed whether or not Use link weights
     * is checked.
     */
    boolean isConvertNegativeLinks() {
      return convertNegativeLinks.isSelected();
    }
    
    /**
     * Extra length allowed beyond the shortest path. For example, a tolerance of 2 with a shortest
     * length of 3 admits paths up to length 5, and 0 keeps only shortest paths.
     */
    int getTolerance() {
      return pathLengthSpinner.getValue();
    }

    List<Nodeset> getNodesetsToInclude() {
      return entitySetSelectionPanel.getSelectedNodesets();
    }

    //========================================================
    // Private Setup methods
    //========================================================

    void createControls() {
      runnable = new Runnable() {
        @Override
        public void run() {
          vizrun();
        }
      };

      pathLengthSpinner = new LabeledSpinnerComponent("Select a shortest path tolerance:");
      // The model starts at 0, steps by 1 and is bounded to 0..1000000. Every value change fires
      // vizrun, so clicking the up arrow three times reruns the search three times.
      pathLengthSpinner.setModel(new SpinnerNumberModel(0, 0, 1000000, 1));
      pathLengthSpinner.setToolTipText("<html>Set the length above the shortest path length that should be tolerated.<br>" +
          "Use zero to find only shortest paths.");
      pathLengthSpinner.getSpinner().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          vizrun();
        }
      });

      // Starts selected, so a fresh dialog sends filterEdges as true.
      filterEdges = new JCheckBox("Filter cross links", /*selected=*/true);
      filterEdges.setOpaque(false);
      addActionListenerToRun(filterEdges);

      // This box gets no rerun listener, so toggling it takes effect only on the next run started
      // by another control or the Run button.
      useOnlyVisible = new JCheckBox("Use Only Visible Nodes and Links");
      useOnlyVisible.setOpaque(false);

      useLinkDirection = new JCheckBox("Use link direction");
      useLinkDirection.setOpaque(false);
      useLinkDirection.setToolTipText("<html>Consider the direction of links when computing the paths.<br>" +
          "The network is symmetrized.");
      addActionListenerToRun(useLinkDirection);

      useLinkWeights = new JCheckBox("Use link weights");
      useLinkWeights.setOpaque(false);
      useLinkWeights.setToolTipText("<html>Consider the weight of links when computing the paths.");
      addActionListenerToRun( useLinkWeights);

      // Negative link radio button group
      removeNegativeLinks = new JRadioButton("Remove links with negative value");
      removeNegativeLinks.setOpaque(false);
      convertNegativeLinks = new JRadioButton("Convert negative links to absolute value");
      convertNegativeLinks.setOpaque(false);

      // The group makes the two choices exclusive; the default selection is set later, in
      // layoutControls.
      ButtonGroup bg = new ButtonGroup();
      bg.add(removeNegativeLinks);
      bg.add(convertNegativeLinks);
      addActionListenerToRun(bg);

      entitySetSelectionPanel = new EntitySetSelectionPanel();
    }

    void layoutControls() {
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      this.add(WindowUtils.alignLeft(pathLengthSpinner));
      this.add(Box.createVerticalStrut(5));

      this.add(WindowUtils.alignLeft(filterEdges));
      this.add(Box.createVerticalStrut(5));

      // This checkbox is only added for the visualizer (not ora).
      if (visualizerController != null) {
        // In ORA mode this box is never added, so it stays unselected and getParameters reads
        // false for useOnlyVisible.
        this.add(WindowUtils.alignLeft(useOnlyVisible));
        this.add(Box.createVerticalStrut(5));
      }

      this.add(WindowUtils.alignLeft(useLinkDirection));
      this.add(Box.createVerticalStrut(5));

      this.add(WindowUtils.alignLeft(useLinkWeights));
      this.add(Box.createVerticalStrut(3));
      this.add(WindowUtils.indentLeft(removeNegativeLinks, 20));
      this.add(WindowUtils.indentLeft(convertNegativeLinks, 20));
      this.add(Box.createVerticalStrut(5));

      // The negative link radio buttons are enabled only while
      // "Use link weights" is selected.
      ButtonTriggerEnable triggerNegButtons = new ButtonTriggerEnable(useLinkWeights);
      // Selected before the trigger disables the pair, so a default choice exists even though both
      // buttons start disabled.
      removeNegativeLinks.setSelected(true); // Default choice of the radio button group
      triggerNegButtons.addReceiver(removeNegativeLinks);
      triggerNegButtons.addReceiver(convertNegativeLinks);
      // Receivers start disabled to match Use link weights, which starts unselected.
      triggerNegButtons.enableReceivers(false);

      this.add(WindowUtils.alignLeft("Compute shortest paths using only these nodes:"));
      this.add(Box.createVerticalStrut(3));
      this.add(WindowUtils.indentLeft(entitySetSelectionPanel, 20));
    }
  }

  //==== Advanced Options Tab

  private class AdvancedOptionsTab extends JComponent {
    JRadioButton noneButton;
    JRadioButton includeButton;
    JRadioButton excludeButton;
    JRadioButton avoidButton;
    SingleEntitySelectorComponent point;

    public AdvancedOptionsTab() {
      createControls();
      layoutControls();
    }

    /**
     * Resets the choice to Nothing on every refill. setSelected on a radio button does not fire
     * action events, so this reset does not start a run by itself.
     */
    public void populate(MetaMatrix data) {
      point.populate(data);
      noneButton.setSelected(true);
    }

    public OrgNode getOptionNode() {
      return point.getSelectedNode();
    }

    /**
     * Checks the buttons in a fixed order and falls back to None, which also covers the case where
     * no button in the group is selected.
     */
    public VisualizerController.PathFinderParameters.Option getOption() {
      if (includeButton.isSelected()) {
        return VisualizerController.PathFinderParameters.Option.Include;
      } else if (excludeButton.isSelected()) {
        return VisualizerController.PathFinderParameters.Option.Exclude;
      } else if (avoidButton.isSelected()) {
        return VisualizerController.PathFinderParameters.Option.Avoid;
      } else {
        return VisualizerController.PathFinderParameters.Option.None;
      }
    }

    private void createControls() {
      noneButton = new JRadioButton("Nothing");
      includeButton = new JRadioButton("Include the point in all paths");
      excludeButton = new JRadioButton("Exclude the point in all paths");
      avoidButton = new JRadioButton("Avoid the point (find paths maximally distant from it)");

      noneButton.setOpaque(false);
      includeButton.setOpaque(false);
      excludeButton.setOpaque(false);
      avoidButton.setOpaque(false);

      // The group order differs from the layout order below; only the layout order is visible to
      // the user.
      ButtonGroup bg = new ButtonGroup();
      bg.add(noneButton);
      bg.add(includeButton);
      bg.add(avoidButton);
      bg.add(excludeButton);

      addActionListenerToRun(bg);

      point = new SingleEntitySelectorComponent();
    }

    private void layoutControls() {
      this.setLayout(new BorderLayout());

      Box box = new Box(BoxLayout.Y_AXIS);

      point.setBorder(new TitledBorder("Select a node"));
      box.add(WindowUtils.alignLeft(point));
      box.add(Box.createVerticalStrut(10));

      box.add(WindowUtils.alignLeft(noneButton));
      box.add(WindowUtils.alignLeft(includeButton));
      box.add(WindowUtils.alignLeft(excludeButton));
      box.add(WindowUtils.alignLeft(avoidButton));

      WindowUtils.setOpaqueRecursive(box, false);
      this.add(WindowUtils.alignLeft(box), BorderLayout.NORTH);
    }
  }

  //==== Button Box

  private class ButtonBox extends Box {
    static final String SHOW_OPTIONS = "Options >>";
    static final String HIDE_OPTIONS = "Options <<";
    JButton run;
    JButton close;
    JButton options;

    ButtonBox() {
      super(BoxLayout.X_AXIS);
      createControls();
      layoutControls();
    }

    public void toggleOptions() {
      // The label is compared ignoring case and flipped, so the first call turns Options >> into
      // Options <<.
      if (options.getText().equalsIgnoreCase(SHOW_OPTIONS))
        options.setText(HIDE_OPTIONS);
      else
        options.setText(SHOW_OPTIONS);
    }

    void createControls() {
      run = new JButton(" Run ");
      close = new JButton("Close");
      options = new JButton(SHOW_OPTIONS);

      run.setMnemonic('r');
      run.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // In visualizer mode the current visibility and the endpoint pins are recorded for undo
          // before vizrun changes them. In ORA mode the run goes straight to oraRun.
          if (visualizerController != null) {
            VisualizerUndoMethods.pushVisibility(visualizerController, true);
            pushUnPin();
            vizrun();
          } else
            oraRun();
        }
      });
      // setVisible(false) goes through the overridden setVisible, so the tabs are refilled from
      // the current data even while hiding.
      close.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // Bring this dialog box to invisible
          PathFinderDialog.this.setVisible(false);
        }
      });
      options.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          PathFinderDialog.this.toggleOptions();
        }
      });
    }

    /**
     * Looks up pinNode(TGNode, boolean) by reflection and pushes two undo entries whose arguments
     * are the current start and end drawable nodes with false. Only the first entry is marked with
     * setIfOnTopProcess(true). Both lookups finish before either push, so a lookup failure is
     * printed and no entry is pushed.
     */
    private void pushUnPin() {
      OrgNode startOrgNode = endpointTab.getStartNode();
      OrgNode endOrgNode = endpointTab.getEndNode();
      if (visualizerController != null) {
        Method unpinNode;
        Object[] aobj;
        try {
          unpinNode = visualizerController.getClass().getMethod("pinNode", new Class[]{TGNode.class, boolean.class});
          aobj = new Object[]{
              visualizerController.getDrawableNode(startOrgNode),
              Boolean.valueOf(false)
          };

          Method unpinNode2 = visualizerController.getClass().getMethod("pinNode", new Class[]{TGNode.class, boolean.class});
          Object aobj2[] = new Object[]{
              visualizerController.getDrawableNode(endOrgNode),
              Boolean.valueOf(false)
          };

          Undo.push(unpinNode, aobj, visualizerController).setIfOnTopProcess(true);
          Undo.push(unpinNode2, aobj2, visualizerController);
        } catch (SecurityException e) {
          e.printStackTrace();
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
        }
      }
    }

    void layoutControls() {
      // Close is added before Run, so Run ends up rightmost in the box.
      this.add(WindowUtils.alignRight(close));
      this.add(WindowUtils.alignRight(run));
    }
  }

  //========================================================
  // Running the algorithms
  //========================================================

  private VisualizerController.PathFinderParameters getParameters() {
    VisualizerController.PathFinderParameters params = new VisualizerController.PathFinderParameters();
    params.startNode = endpointTab.getStartNode();
    params.endNode = endpointTab.getEndNode();

    // A null result is treated as a silent no-op by both vizrun and oraRun.
    if (params.startNode == null || params.endNode == null) {
      return null;
    }

    params.filterEdges = optionsTab.isFilterEdges();
    params.useLinkDirection = optionsTab.isUseLinkDirection();
    params.useLinkWeights = optionsTab.isUseLinkWeights();
    params.useOnlyVisible = optionsTab.isUseOnlyVisible();
    params.transformNegativeWeights = optionsTab.isConvertNegativeLinks();
    params.tolerance = optionsTab.getTolerance();
    // Always on; oraRun does not pass it to Algorithms.computePaths, so only the visualizer path
    // receives it.
    params.autoZoom = true;
    params.nodesetsToUse = optionsTab.getNodesetsToInclude();

    params.option = advancedOptionsTab.getOption();
    params.optionNode = advancedOptionsTab.getOptionNode();
    return params;
  }  

  private void vizrun() {
    // Guards against reruns fired by control listeners or the refill in setVisible while the
    // dialog is not showing.
    if (!isVisible()) {
      return;
    }

    if (visualizerController != null) {
      VisualizerController.PathFinderParameters params = getParameters();
      // Both end nodes must be selected
      if (params == null) {
        return;
      }
      // The previous endpoints are unpinned before the new ones are looked up; on the first run
      // both fields are still null.
      visualizerController.pinNode(sourceTgNode, false);
      visualizerController.pinNode(targetTgNode, false);

      sourceTgNode = visualizerController.getDrawableNode(params.startNode);
      targetTgNode = visualizerController.getDrawableNode(params.endNode);

      String value = null;

      // The finally block restores the default cursor even when showPathsBetweenNodes throws.
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
        value = visualizerController.showPathsBetweenNodes(params);
      }finally {
        this.setCursor(Cursor.getDefaultCursor());
      }

      // Undo entries for layout and visibility are pushed after showPathsBetweenNodes has changed
      // the view.
      VisualizerUndoMethods.pushLayout(visualizerController, true);
      VisualizerUndoMethods.pushVisibility(visualizerController, false);

      OrgNode on = sourceTgNode.getOrgNode();
      // The visible edges and nodes are laid out as a hierarchy rooted at the start node's
      // drawable node, which is looked up again from its OrgNode.
      HierarchyLayout hl = new HierarchyLayout(visualizerController);
      hl.runForPathFinder(visualizerController.getVisibleEdgeList(),
              visualizerController.getVisibleDrawableNodeList(), false,
              visualizerController.getDrawableNode(on));

      // value is shown as returned, so a null result appears as the text null.
      statusLabel.setText("Shortest path length: " + value);
      visualizerController.jiggle();
    }
  }

  private void oraRun() {
    if (!isVisible()) {
      return;
    }

    VisualizerController.PathFinderParameters params = getParameters();
    // Both end nodes must be selected
    if (params == null) {
      return;
    }

    SubMetaMatrix subMatrixInput;
    // The input is the matrix given to the constructor if any, otherwise the dataset model's
    // selected meta-matrix.
    if (matrix == null) {
      subMatrixInput = new SubMetaMatrix(oraController
          .getDatasetModel().getSelectedMetaMatrix());
    } else {
      subMatrixInput = new SubMetaMatrix(matrix);
    }
    // Only the chosen nodesets are kept, but both endpoints are forced in, so a search between
    // nodes whose nodesets are unchecked still has both ends present.
    subMatrixInput.setIncludeNodesets(params.nodesetsToUse);
    subMatrixInput.addMustIncludeNode(params.startNode);
    subMatrixInput.addMustIncludeNode(params.endNode);

    // This local shadows the matrix field. From here on matrix means the reduced sub-matrix, and
    // its id is the one given to the result.
    MetaMatrix matrix = subMatrixInput.compute();

    // The advanced option is passed in string form together with optionNode, which is passed even
    // when the option is None. useOnlyVisible and autoZoom are not passed.
    Algorithms.SubMetaMatrix resMatrix = Algorithms.computePaths(matrix,
        params.startNode, params.endNode, params.filterEdges,
        params.useLinkDirection, params.useLinkWeights,
        params.transformNegativeWeights, params.tolerance,
        params.option.toString(), params.optionNode);

    // Visualize result
    try {
      // The result matrix keeps the id of the matrix it was computed from. Any exception while
      // building or showing it is reported in the status label.
      MetaMatrix m = Algorithms.createMetaMatrix(matrix.getId(), resMatrix);
      // The result matrix is handed to VisualizerFactory.createVisualizer together with the ORA
      // controller.
      VisualizerFactory.createVisualizer(m, null, oraController, true, true);
    } catch (Exception e) {
      e.printStackTrace();
      statusLabel.setText("Could not show the path result: " + e.getMessage());
    }
  }  

  protected void toggleOptions() {
    // Hides or shows the whole tab pane, and keeps the options button label in step with it.
    optionsTabbedPane.setVisible(!optionsTabbedPane.isVisible());
    buttonBox.toggleOptions();
  }

  //========================================================
  // CasosDialog
  //========================================================

  @Override
  protected void setDefaultBounds() {
    // The default size is 500 by 700 pixels, placed at the top-left corner of the screen.
    this.setBounds(0, 0, 500, 700);
  }

  @Override
  public void setVisible(boolean makeVisible) {
    // Refilling happens before super.setVisible, so on opening isVisible is still false and vizrun
    // ignores any rerun the refill triggers. The refill also runs when hiding.
    updateNodesetPanel();
    super.setVisible(makeVisible);
  }

  private void updateNodesetPanel() {
    MetaMatrix data;
    // Data source priority: the constructor's matrix first, then the visualizer's current
    // meta-matrix, then the ORA dataset controller's selected parent meta-matrix.
    if (matrix != null) {
      data = matrix;
    } else if (visualizerController != null) {
      data = visualizerController.getCurrentMetaMatrix();
    } else {
      data = oraController.getDatasetController().getSelectedParentMetaMatrix();
    }

    // All three tabs are filled from the same data, and the advanced option returns to Nothing
    // each time.
    this.endpointTab.populate(data);
    this.optionsTab.populate(data);
    this.advancedOptionsTab.populate(data);
  }
}
