/*
 * Builds a tabbed editor in which each tab holds a TransitionStateControl describing one trail
 * state. updateControls stores the dataset and header model and pushes them to the existing
 * controls, and createTransitionStateControl hands them to each new control. validateControlState
 * and getEgoTargetGraphInfoList then walk the same range of tabs to check their input and collect
 * one TrailStateInfo per tab.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.trails.DateMode;
import edu.cmu.casos.dataimport.trails.EgoTrailsDataset;
import edu.cmu.casos.dataimport.trails.TrailStateInfo;
import edu.cmu.casos.gui.controls.AddDeleteTabbedPane;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class ImportTrailsTabbedPane extends AddDeleteTabbedPane {

  /**
   * Last values passed to updateControls, kept so that tabs added later start with the same
   * dataset and header model as the existing ones.
   */
  private HeaderListModel model;
  private EgoTrailsDataset dataset;

  public ImportTrailsTabbedPane() {
    super("Add State", "Click to import a new state column");

    // This tab is added with addTab rather than addDeletableTab, and the dataset and model fields
    // are still null at this point, so this control receives updateControls(null, null).
    this.addTab("State Info", createTransitionStateControl());
  }

  @Override
  protected void addNewTabClicked() {
    // Tabs added through the add button are deletable and get the dataset and model stored by the
    // latest updateControls call.
    super.addDeletableTab("State Info", createTransitionStateControl());
  }

  protected TransitionStateControl createTransitionStateControl() {
    TransitionStateControl tableControl = new TransitionStateControl();
    tableControl.updateControls(dataset, model);
    // Making the control and its children non-opaque lets the tabbed pane's background show
    // through.
    WindowUtils.setOpaqueRecursive(tableControl, false);
    return tableControl;
  }

  public void updateControls(EgoTrailsDataset dataset, HeaderListModel model) {
    this.dataset = dataset;
    this.model = model;
    // Each control in the range returned by getTransitionStateControls gets the new data, so it
    // refreshes in place instead of being rebuilt.
    for (TransitionStateControl transitionStateControl : getTransitionStateControls()) {
      transitionStateControl.updateControls(dataset, model);
    }
  }

  public boolean validateControlState(Component parent) {
    for (TransitionStateControl transitionStateControl : getTransitionStateControls()) {
      // Checking stops at the first invalid control and selects its tab so the user sees the
      // problem; controls after it are not checked.
      if (!transitionStateControl.validateControlState(parent)) {
        setSelectedComponent(transitionStateControl);
        return false;
      }
    }
    return true;
  }

  private List<TransitionStateControl> getTransitionStateControls() {
    List<TransitionStateControl> result = new ArrayList<TransitionStateControl>();
    // Only indices 1 through getTabCount() - 2 are collected, skipping index 0 and the last tab;
    // with 4 tabs this yields the components at indices 1 and 2. The cast requires every tab in
    // that range to hold a TransitionStateControl.
    for (int i = 1; i < this.getTabCount() - 1; i++) {
      result.add((TransitionStateControl) this.getComponentAt(i));
    }
    return result;
  }

  public List<TrailStateInfo> getEgoTargetGraphInfoList() {
    List<TrailStateInfo> egoTargetGraphInfoList = new ArrayList<TrailStateInfo>();
    for (TransitionStateControl transitionStateControl : getTransitionStateControls()) {
      // The list keeps tab order, one TrailStateInfo per collected control.
      TrailStateInfo trailStateInfo = transitionStateControl.getTransitionStateInfo();
      egoTargetGraphInfoList.add(trailStateInfo);
    }
    return egoTargetGraphInfoList;
  }

  /**
   * Stand-alone demo: three header names and one Location trail in PERIOD date mode are fed to the
   * pane inside a scrolling 500x500 frame.
   */
  public static void main(String[] args) {
    try {
      JFrame frame = new JFrame("HelloWorldSwing");

      // create header list model
      HeaderListModel model = new HeaderListModel();
      model.add("Service");
      model.add("Flavor");
      model.add("Price");

      EgoTrailsDataset dataset = new EgoTrailsDataset(new NodesetInfo("Agent", NodesetType.Agent));
      dataset.getOrCreateEgoNodesetTrail(dataset.getOrCreateTargetNodeset(new NodesetInfo("Location", NodesetType.Location)), "Train Stations", DateMode.PERIOD, null, null);

      ImportTrailsTabbedPane importTrailsTabbedPane = new ImportTrailsTabbedPane();

      importTrailsTabbedPane.updateControls(dataset, model);
      JScrollPane scrollPane = new JScrollPane(importTrailsTabbedPane);
      frame.getContentPane().add(scrollPane);
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setSize(500, 500);
      frame.setLocationRelativeTo(null);
      frame.setVisible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
