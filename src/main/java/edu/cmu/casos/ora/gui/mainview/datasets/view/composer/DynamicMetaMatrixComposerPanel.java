/*
 * Builds the dataset-editor panel for a dynamic meta-network. It shows a name field, a filename
 * browse field, and buttons that hand off to the controller's reports, visualizer, charts and
 * trails actions. It also holds a date/period selector, a nodeset display-attribute selector and a
 * statistics block. loadEditor stores the element, sets the title and id, and calls updateEditor,
 * which refreshes the filename, the counts and dates, and both inner controls from that same
 * network. resetEditor drops the element and resets the over-time chart window if one was opened.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.CasosIconManager;
import edu.cmu.casos.gui.CasosMenuManager;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.OraMenuIcons;
import edu.cmu.casos.ora.gui.charts.overtime.OverTimeWindow;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.view.MetaMatrixTreeCellRenderer;
import edu.cmu.casos.util.MenuBuilder;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Composer for DynamicMetaNetwork objects.
 */


public class DynamicMetaMatrixComposerPanel extends AbstractComposerPanel {

  /**
   * The element being edited. loadEditor sets it and resetEditor clears it to null. The button
   * handlers, setId and the date-mode control all read it, so they need a loaded network.
   */
  private DynamicMetaNetwork dynamicMetaMatrix;
  private BrowseField filenameControl;

  private final JButton visualizeButton = new JButton();
  /**
   * Only supplies the visualize button's text and icon. Clicks reach runVisualizer through the
   * listener added in the constructor, not through this action.
   */
  private final Action visualizeAction;

  /**
   * Built as a dropdown of three over-time actions, but hidden below, so it takes no space in the
   * button row.
   */
  private final SplitButton viewButton = new SplitButton("Analyze Selected Meta-Networks");
  private final JButton reportsButton = new JButton();
  private final JButton chartsButton = new JButton();
  private final JButton trailsButton = new JButton();

  /**
   * Filled by updateEditor. They stay empty strings until an element is loaded.
   */
  private final JLabel keyframeCountLabel, deltaCountLabel, earliestDateLabel, latestDateLabel;

  private final MetaDateViewControl metaDateControl = new MetaDateViewControl();
  private final DisplayNodesByControl displayNodesByControl = new DisplayNodesByControl();

  /**
   * Created lazily by the first runCharts and reused afterwards, so it stays null until the charts
   * button is pressed.
   */
  private OverTimeWindow overTimeWindow;


  public DynamicMetaMatrixComposerPanel(OraFrame oraFrame) {
    super(oraFrame.getController());

    // Sets a generic title before any element exists. loadEditor later replaces it with the
    // element's id.
    setTitle("Dynamic Meta-Network");

    JPanel configPanel = addSubPanel("");
    addLabeledComponent(configPanel, "Name", idControl);
    filenameControl = addBrowseField(configPanel, "Filename", 0,
            OraConstants.USER_HOME_DIRECTORY, OraFileFormat.DYNETML, oraFrame, oraFrame.getController());
    filenameControl.configureBrowseButton("Load...", CasosIconManager.getSmallIcon(OraMenuIcons.OPEN_META_NETWORK));

    // Buttons borrow text and icons from the frame's named menu actions, so they match the menu
    // entries.
    CasosMenuManager.ActionMap actionMap = oraController.getOraFrame().getMenuManager().getMenuActionMap();

    configureButton(reportsButton, 'r', actionMap.getAction("generateReports"));
    configureButton(chartsButton, 'c', actionMap.getAction("charts"));
    configureButton(trailsButton, 't', actionMap.getAction("viewTrails"));

    // make 'Analyze Selected Meta-Networks' a menu exclusively
    viewButton.setAlwaysDropdown(true);
    viewButton.addMenuItem(actionMap.getAction("viewNetworksOverTime"));
    viewButton.addMenuItem(actionMap.getAction("viewMeasuresOverTime"));
    viewButton.addMenuItem(actionMap.getAction("viewTrails"));
    // hide the menu button for now
    viewButton.setVisible(false);
    // With a null action, configureButton only sets the taller 4/3 margin. The button keeps its
    // constructor text, and the mnemonic 'n' is not applied.
    configureButton(viewButton, 'n', null);

    visualizeAction = new MenuBuilder.CasosAction("Visualize", OraConstants.VIZ_ICON);
    configureButton(visualizeButton, 'v', visualizeAction);

    keyframeCountLabel = new JLabel("");
    deltaCountLabel = new JLabel("");
    earliestDateLabel = new JLabel("");
    latestDateLabel = new JLabel("");

    addButtonRow(configPanel, reportsButton, viewButton, visualizeButton, chartsButton, trailsButton);

    // Starts the date/period radios disabled. initialize later changes only which one is selected,
    // not whether they are enabled.
    metaDateControl.setEnabled(false);
    addLabeledComponent(configPanel, "", WindowUtils.wrapLeft(metaDateControl));

    addLabeledComponent(configPanel, "", WindowUtils.wrapLeft(displayNodesByControl));

    addVerticalStrut(5);

    JPanel panel = addSubPanel("Statistics:");
    addLabeledComponent(panel, "Keyframe count:", keyframeCountLabel);
    addLabeledComponent(panel, "Delta count:", deltaCountLabel);
    addLabeledComponent(panel, "Earliest date:", earliestDateLabel);
    addLabeledComponent(panel, "Latest date:", latestDateLabel);
    // Runs after every row and sub-panel has been added, so the layout is completed over the full
    // set.
    fillPanel(this);


    reportsButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
          oraController.generateReportsMenu();
      }
    });

    visualizeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        runVisualizer();
      }
    });

    chartsButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        runCharts();
      }
    });
    trailsButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        runTrails();
      }
    });
  }


  /**
   * Copies the action's NAME and SMALL_ICON onto the button and sets the mnemonic and a 2/8
   * margin. The action is not attached, so its enabled state and its actionPerformed do not drive
   * the button; each handler is added separately.
   */
  private void configureButton(JButton button, char mnemonic, Action action) {
    if (action != null) {
      button.setMnemonic(mnemonic);
      button.setText((String) action.getValue(Action.NAME));
      button.setIcon((Icon) action.getValue(Action.SMALL_ICON));
      button.setMargin(new Insets(2, 8, 2, 8));
    } else {
      button.setMargin(new Insets(4, 8, 3, 8));
    }
  }

  /**
   * Builds the over-time window once and reuses it. Each call passes a null dataset to it before
   * showing it.
   */
  void runCharts() {
    if (overTimeWindow == null) {
      overTimeWindow = new OverTimeWindow(oraController);
    }
    overTimeWindow.setDataset(null);
    overTimeWindow.setVisible(true);
  }

  /**
   * An empty date list means there is nothing to trace. In that case the user gets an information
   * dialog and the controller is never called.
   */
  void runTrails() {
    if (dynamicMetaMatrix.getAllDatesList().isEmpty()) {
      JOptionPane.showMessageDialog(oraController.getOraFrame(), "<html>The dynamic meta-network is empty.<br>" +
        "There are no trails.", "No Trails", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    oraController.loomMenuSingle(dynamicMetaMatrix);
  }



  private void setTitle(String text) {
    oraController.getOraFrame().setChildViewTitleBar(OraFrame.ChildView.DATASET_EDITOR, text, MetaMatrixTreeCellRenderer.DYNAMIC_META_NETWORK_ICON);
  }


  @Override
  public void loadEditor(IDynamicMetaNetworkElement element) {
    // Lets the superclass record the element first. This panel then keeps its own typed copy.
    super.loadEditor(element);
    // The element must be a DynamicMetaNetwork, or this cast throws ClassCastException.
    this.dynamicMetaMatrix = (DynamicMetaNetwork) element;
    setTitle(" Dynamic-Meta-Network: " + dynamicMetaMatrix.getId());
    idControl.setText(dynamicMetaMatrix.getId());
    idControl.setEnabled(true);
    updateEditor();
  }


  @Override
  public void resetEditor() {
    // Clears the element so getId returns null; the chart window is only reset if runCharts has
    // created it.
    dynamicMetaMatrix = null;
    if (overTimeWindow != null) {
      overTimeWindow.reset();
    }
  }

  @Override
  public IDynamicMetaNetworkElement getEditorElement() {
    return dynamicMetaMatrix;
  }


  @Override
  public void updateEditor() {
    // If preUpdateEditor returns false, nothing is refreshed and postUpdateEditor is not called
    // either.
    if (!preUpdateEditor()) {
      return;
    }
    filenameControl.setFilename(dynamicMetaMatrix.getFilename());

    keyframeCountLabel.setText("" + dynamicMetaMatrix.getKeyframeCount());
    deltaCountLabel.setText("" + dynamicMetaMatrix.getDeltaCount());
    // The first and last dates come straight from the network and are formatted by MetaDateUtils
    // for the earliest/latest labels.
    earliestDateLabel.setText(MetaDateUtils.createDateString(dynamicMetaMatrix.getFirstDate()));
    latestDateLabel.setText(MetaDateUtils.createDateString(dynamicMetaMatrix.getLastDate()));
    // Both inner controls are re-initialized on every update, so their selections always follow
    // the current network.
    metaDateControl.initialize(dynamicMetaMatrix);
    displayNodesByControl.initialize(dynamicMetaMatrix);
    postUpdateEditor();
  }


  @Override
  public void updateEditor(IDynamicMetaNetworkEventSource.EventType type, IDynamicMetaNetworkElement... elements) {
    // Any event type and any set of changed elements triggers the same full refresh.
    updateEditor();
  }


  @Override
  protected String getId() {
    // Returns null when nothing is loaded, because this may be called before loadEditor or after
    // resetEditor.
    return dynamicMetaMatrix == null ? null : dynamicMetaMatrix.getId();
  }


  @Override
  protected void setId(String text) {
    dynamicMetaMatrix.setId(text);
  }


  private IMetaMatrixTimeSeries getMetaMatrixTimeSeries(boolean deepCopy) {
    DynamicMetaMatrixTimeSeries series = new DynamicMetaMatrixTimeSeries(dynamicMetaMatrix);
    series.setDeepCopy(deepCopy);
    return series;
  }

  private void runVisualizer() {
    oraController.visualizerMenu();
  }

  /**
   * Converts each keyframe's date in place, skipping keyframes that have no date. Only after the
   * loop is the network's mode switched to TIME_PERIOD.
   */
  private void convertToTimePeriod() {
    for (MetaMatrix keyframe : (List<MetaMatrix>) (List) dynamicMetaMatrix.getKeyframeList()) {
      MetaDate date = keyframe.getDate();
      if (date != null) {
        date.convertToTimePeriod();
      }
    }
    dynamicMetaMatrix.setDateMode(MetaDate.Mode.TIME_PERIOD);
  }


  /**
   * A pair of radio buttons showing whether the network's time stamps are dates or periods.
   * Choosing Period converts the enclosing panel's network.
   */
  class MetaDateViewControl extends WindowUtils.VerticalBoxPanel {

    private JRadioButton dateButton = new JRadioButton("Date");
    private JRadioButton timePeriodButton = new JRadioButton("Period");

    public MetaDateViewControl() {
      // Grouping makes the two radios mutually exclusive.
      WindowUtils.createButtonGroup(dateButton, timePeriodButton);
      alignLeft("Keyframes and deltas time stamped by:", dateButton, timePeriodButton);

      timePeriodButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          convertToTimePeriod();
        }
      });
    }

    @Override
    public void setEnabled(boolean enabled) {
      dateButton.setEnabled(enabled);
      timePeriodButton.setEnabled(enabled);
    }

    /**
     * Any mode other than DATE selects Period. Because setSelected fires no ActionEvent, this call
     * does not re-run convertToTimePeriod.
     */
    public void initialize(DynamicMetaNetwork dynamicMetaMatrix) {
      boolean dateMode = dynamicMetaMatrix.getDateMode() == MetaDate.Mode.DATE;
      dateButton.setSelected(dateMode);
      timePeriodButton.setSelected(!dateMode);
    }

  }


  /**
   * Pairs a nodeset combo with an attribute selector. The chosen attribute becomes the node title
   * property for that nodeset in every keyframe.
   */
  class DisplayNodesByControl extends WindowUtils.VerticalBoxPanel {

    private JComboBox<Nodeset> nodesetSelector = new JComboBox<Nodeset>();
    private ActionListener nodesetActionListener;
    private DisplayAttributeSelector attributeSelector;
    /**
     * Union of the nodesets and their property ids across all keyframes, rebuilt from scratch on
     * each initialize.
     */
    private final UnionMetaMatrix.MetaMatrixUnionTypes types = new UnionMetaMatrix.MetaMatrixUnionTypes();
    private DynamicMetaNetwork dynamicMetaMatrix;


    DisplayNodesByControl() {
      nodesetActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          populateAttributes();
        }
      };
      // Any change of attribute is applied at once to all keyframes through setDisplayNodesBy.
      attributeSelector = new DisplayAttributeSelector(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          setDisplayNodesBy();
        }
      });
      alignLeft("Nodeset ", nodesetSelector, " nodes display by ", attributeSelector);
    }


    protected void setDisplayNodesBy() {
      // Nothing to apply before initialize has stored a network, or when no nodeset is selected.
      if (dynamicMetaMatrix == null) {
        return;
      }
      String attribute = attributeSelector.getSelectedAttribute();
      Nodeset nodesetType = (Nodeset) nodesetSelector.getSelectedItem();
      if (nodesetType == null) {
        return;
      }
      NodesetInfo nodesetInfo = nodesetType.getInfo();
      for (MetaMatrix keyframe : (List<MetaMatrix>) (List) dynamicMetaMatrix.getKeyframeList()) {
        // NodesetInfo finds this nodeset's counterpart in each keyframe. Keyframes without it are
        // skipped.
        Nodeset nodeset = nodesetInfo.get(keyframe);
        if (nodeset != null) {
          // The triggered-event flag is set only while this one title property changes, then
          // cleared again.
          setTriggeredEvent(true);
          nodeset.setNodeTitlePropertyId(attribute);
          setTriggeredEvent(false);
        }
      }
    }


    @Override
    public void setEnabled(boolean enabled) {
      // intentionally does nothing
    }


    /**
     * Recall this updates the nodeset nodes to display the designated property.
     *
     * @param dynamicMetaMatrix the dynamic meta-network being edited
     */
    public void initialize(DynamicMetaNetwork dynamicMetaMatrix) {
      // Keeps its own reference to the network, separate from the enclosing panel's field.
      this.dynamicMetaMatrix = dynamicMetaMatrix;
      // Cleared first so nodesets from a previously loaded network do not stay in the union.
      types.clear();
      types.addAll(dynamicMetaMatrix.getKeyframeList());

      // repopulate nodeset selector
      nodesetSelector.removeActionListener(nodesetActionListener); // avoid property changes due to add/remove items in combo
      // Repopulating and selecting index 0 happen while the listener is detached, so attributes
      // are rebuilt once by the call below rather than once per combo change.
      ComboBoxUtils.populate(nodesetSelector, types.getNodesets());
      ComboBoxUtils.safeSelectIndex(nodesetSelector, 0);
      nodesetSelector.addActionListener(nodesetActionListener);

      // repopulate attribute list
      populateAttributes();
    }


    /**
     * Repopulates the attributes comboBox.
     */
    protected void populateAttributes() {
      // Cleared first, so a null nodeset selection leaves the attribute list empty.
      attributeSelector.removeAllItems();
      Nodeset selectedNodeset = (Nodeset) nodesetSelector.getSelectedItem();
      if (selectedNodeset != null) {
        // Offers the union of property ids that this nodeset has across all keyframes.
        attributeSelector.populate(types.getNodesetPropertyIdentityMap().getOrCreate(selectedNodeset).getCollection());
        // The guard keeps get(0) from running on an empty keyframe list. The preselected attribute
        // is the title property of the first keyframe's nodeset with the same id.
        if (dynamicMetaMatrix.getKeyframeCount() > 0) {
          MetaMatrix firstKeyframe = dynamicMetaMatrix.getKeyframeList().get(0);
          Nodeset matchingNodeset = firstKeyframe.getNodeset(selectedNodeset.getId());
          if (matchingNodeset != null) {
            String title = matchingNodeset.getNodeTitlePropertyId();
            attributeSelector.setSelectedAttribute(title);
          }
        }
      }
    }

  }
}
