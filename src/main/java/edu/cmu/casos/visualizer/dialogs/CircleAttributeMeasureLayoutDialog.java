/*
 * Lays out the visible visualizer nodes evenly on one circle, in an order chosen from a measure, a
 * node property or the node label. Each combo-box change handler stores the choice in
 * currentWorkID, logs an event, shows the value range or count and then calls a runCircleLayout
 * variant. Each variant builds an ordered node list for runCircleLayout(List), which stops the
 * controller's layout, places the nodes by angle, repaints and auto-zooms. NodeCompare reads
 * currentWorkID, so that field must be set before a measure sort runs.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.DrawableController;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CircleAttributeMeasureLayoutDialog extends AttributeMeasureDialog {

  /**
   * Grouping key for nodes with no property value in text mode; TreeMap orders String keys
   * naturally, so this group follows keys that compare lower.
   */
  protected String DNE = "zzzzzzz";
  protected String nodeName = "Node Label";
  /**
   * Selected measure id or property name; both change handlers set it and NodeCompare reads it
   * while sorting.
   */
  protected String currentWorkID;

  public CircleAttributeMeasureLayoutDialog(CasosFrame frame, DrawableController controller) {
    super(frame, controller);
    setTitle("Single Circle Dialog");
  }


  @Override
  protected void populatePropertiesComboBox(List<String> propertyNames) {
    // The item listener is detached while items are rebuilt, since removing, adding and selecting
    // items would fire item events back into this dialog; in both branches index 0 is "<select>",
    // then the node-label entry, then any names.
    if (propertiesComboBox != null) {
      propertiesComboBox.removeItemListener(this);
      propertiesComboBox.removeAllItems();

      if (!(propertyNames.size() > 0)) {
        propertiesComboBox.addItem("<select>");
        propertiesComboBox.addItem(nodeName);
      } else {
        propertiesComboBox.addItem("<select>");
        propertiesComboBox.addItem(nodeName);
        for (String name : propertyNames) {
          propertiesComboBox.addItem(name);
        }
      }
      propertiesComboBox.setSelectedIndex(0);
      propertiesComboBox.addItemListener(this);
    }
  }

  @Override
  protected void createInstructionControls(JPanel northPanel) {
    String s = "<html>Circle layout will arrange all nodes on a single circle. ";
    s += "Selecting an attribute or measure will sort the nodes, ";
    s += "starting at the top positionand working clockwise, from largest to smallest.";
    northPanel.add(new JLabel(s));
  }

  /**
   * Puts cos on X and sin on Y at radius times 200 (4000 here). Angle 1.5π gives X 0, Y -4000, the
   * top if Y grows downward; 2π gives X 4000, Y 0, so rising angles run clockwise.
   */
  private void placeNode(float radius, double angle, TGNode tgn) {

    double x = Math.sin(angle);
    double y = Math.cos(angle);

    x = x * radius * 200.0;
    y = y * radius * 200.0;
    tgn.setX(y);
    tgn.setY(x);

  }

  protected String getPropertyValue(OrgNode orgNode, String id) {
    return orgNode.getPropertyValue(id);
  }

  /**
   * String.compareTo compares character codes, so uppercase labels sort before lowercase ones.
   */
  protected class AlphaCompare implements Comparator<TGNode> {

    @Override
    public int compare(TGNode n1, TGNode n2) {
      String l1 = n1.getLabel();
      String l2 = n2.getLabel();
      return (l1.compareTo(l2));

    }
  }

  /**
   * Orders nodes by the current measure, largest value first.
   */
  protected class NodeCompare implements Comparator<TGNode> {

    @Override
    public int compare(TGNode n1, TGNode n2) {
      OrgNode t1 = n1.getOrgNode();
      OrgNode t2 = n2.getOrgNode();

      Float f1 = t1.getMeasure(currentWorkID).getValue();
      Float f2 = t2.getMeasure(currentWorkID).getValue();

      return f2.compareTo(f1);

    }
  }

  /**
   * The argument is not read; NodeCompare orders by the measure in currentWorkID, largest first.
   */
  public void runCircleLayoutMeasure(String l) {

    if (this.controller instanceof VisualizerController) {
      List<TGNode> nodesl = ((VisualizerController) this.controller).getVisibleDrawableNodeList();
      nodesl.sort(new NodeCompare());
      runCircleLayout(nodesl);
    }

  }

  /**
   * Groups nodes by value in a TreeMap and joins the groups in ascending key order, keeping list
   * order inside each group. With values 3, 1, none, 1 on nodes A to D in numeric mode, the keys
   * are 1.0 [B, D], 3.0 [A] and Float.MAX_VALUE [C], giving B, D, A, C.
   */
  public void runCircleLayoutAttribute(String l, boolean numeric) {


    Map<Object, List<TGNode>> t1 = new TreeMap<Object, List<TGNode>>();
    List<TGNode> nodesl;

    if (this.controller instanceof VisualizerController) {
      nodesl = ((VisualizerController) this.controller).getVisibleDrawableNodeList();
      for (TGNode teger : nodesl) {
        OrgNode orgNode = teger.getOrgNode();
        String s1 = this.getPropertyValue(orgNode, l);


        Object s2 = s1;
        // Parsing makes keys compare as numbers, so 10 follows 9 instead of coming before it as
        // text.
        if (numeric && s1 != null) {
          s2 = Float.parseFloat(s1);
        }

        // nodes without a value are grouped at the end
        if (s1 == null) {
          s2 = DNE;
          if (numeric) {
            s2 = Float.MAX_VALUE;
          }
        }

        List<TGNode> l2 = t1.get(s2);

        if (l2 == null) {
          l2 = new ArrayList<TGNode>();


        }
        l2.add(teger);
        t1.put(s2, l2);

      }

      List<TGNode> l2 = new ArrayList<TGNode>();

      for (Map.Entry<Object, List<TGNode>> entry : t1.entrySet()) {
        List<TGNode> value = entry.getValue();
        System.out.println(entry.getKey());
        l2.addAll(value);
      }
      runCircleLayout(l2);
    }
  }


  public void runCircleLayout() {
    if (this.controller instanceof VisualizerController) {
      List<TGNode> nodesl = ((VisualizerController) this.controller).getVisibleDrawableNodeList();
      runCircleLayout(nodesl);
    }
  }




  /**
   * Spacing is 2π over the node count, starting at 1.5π; 4 nodes get 1.5π, 2π, 2.5π and 3π. An
   * empty list gives an infinite spacing, but the loop never runs; a null list skips placement and
   * still repaints.
   */
  public void runCircleLayout(List<TGNode> nodesl) {
    int c = 0;
    float radius = 20f;
    this.controller.stopLayout();
    double d = 0.0;
    // start at the top of the circle
    double fix = 1.5 * Math.PI;
    if (nodesl != null) {
      d = 2 * Math.PI / nodesl.size();

      for (TGNode teger : nodesl) {
        placeNode(radius, fix + (c * d), teger);
        c++;
      }

    }

    if (this.controller instanceof VisualizerController) {
      VisualizerController tg = (VisualizerController) this.controller;
      tg.repaint();
      tg.runAutoZoom();
    }

  }


  @Override
  protected void measuresComboBoxItemChanged() {
    currentWorkID = ((MeasureComboBoxItem) measuresComboBox.getSelectedItem()).measureId;

    String measureTitle = ((MeasureComboBoxItem) measuresComboBox.getSelectedItem()).measureTitle;

    if (this.controller instanceof VisualizerController) {
      VisualizerController vc = (VisualizerController) this.controller;
      vc.getOraController().addEventString("<Visualizer:Node Color Dialog>Nodes colored using the "+currentWorkID+" measure.");
    }


    // The TreeSet sorts and drops duplicates, so first() and last() are the minimum and maximum;
    // values 2, 5, 2 show [2.0,5.0].
    if (!(currentWorkID.equalsIgnoreCase("<select>"))) {
      Collection<Float> l = controller.getMeasureValues(currentWorkID, this.getMeasureParameters());
      TreeSet<Float> test = new TreeSet<Float>();
      test.addAll(l);

      Iterator ug = test.iterator();

      float num = (float) test.last();
      float num2 = (float) test.first();

      statusTextLabel.setText(measureTitle + " Values: [" + num2 + "," + num + "]");
      super.validate();
      super.repaint();
      runCircleLayoutMeasure(currentWorkID);
    }


  }

  @Override
  protected void propertiesComboBoxItemChanged() {

    currentWorkID = (String) propertiesComboBox.getSelectedItem();

    if (this.controller instanceof VisualizerController) {
      VisualizerController vc = (VisualizerController) this.controller;
      vc.getOraController().addEventString("<Visualizer:Node Color Dialog>Nodes colored using the "+currentWorkID+" property.");
    }

    List<TGNode> nodesl;

    // Only the first value's type decides numeric mode for the whole property.
    if (currentWorkID.equalsIgnoreCase(nodeName)) {
      nodesl = ((VisualizerController) this.controller).getVisibleDrawableNodeList();
      nodesl.sort(new AlphaCompare());
      runCircleLayout(nodesl);
    } else if (!(currentWorkID.equalsIgnoreCase("<select>"))) {
      TreeSet test = controller.getPropertyValues(currentWorkID);
      boolean numeric = (test.first() instanceof Float);
      if (numeric) {
        Iterator ug = test.iterator();
        float num = (float) test.last();
        float num2 = (float) test.first();
        statusTextLabel.setText(currentWorkID + " Values: [" + num2 + "," + num + "]");
      } else {
        statusTextLabel.setText("Value Count: " + test.size() + " items");
      }

      runCircleLayoutAttribute(currentWorkID, numeric);

      super.validate();
      super.repaint();

    }


  }


}
