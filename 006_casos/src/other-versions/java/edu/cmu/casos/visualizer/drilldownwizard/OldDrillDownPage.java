/*
 * Shows the nodesets as a scrolling list of checkboxes under a prompt label and turns each click
 * into a toggle of the clicked item followed by a drill-down run on the manager. Check state lives
 * in the CheckableItem objects of the list model, not in the JList selection, and
 * getSelectedNodesets reads it back as the items' user objects in list order.
 */
package edu.cmu.casos.visualizer.drilldownwizard;

import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.drilldownwizard.CheckListExample2.CheckListRenderer;
import edu.cmu.casos.visualizer.drilldownwizard.CheckListExample2.CheckableItem;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class OldDrillDownPage extends JComponent {

  private OldDrillDownManager manager;

  private JList nodesetJList;

  public OldDrillDownPage(OldDrillDownManager manager) {
    this.manager = manager;
    setup();
  }

  private void setup() {
    Box vbox = new Box(BoxLayout.Y_AXIS);

    JLabel topLabel = new JLabel("Select one or more entity classes below: ");
    topLabel.setAlignmentX(0.0f);

    // The manager must already hold its controller here, because the constructor calls setup and
    // this line asks for the nodesets at once.
    Object[] objects = this.manager.getAllNodesets().toArray();
    nodesetJList = new JList(CheckListExample2.createData(objects));
    nodesetJList.setOpaque(false);
    nodesetJList.setCellRenderer(new CheckListRenderer());
    nodesetJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    nodesetJList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent event) {
        OldDrillDownPage.this.listBoxClicked(nodesetJList, event);
      }
    });

    JScrollPane scrollPane = new JScrollPane(nodesetJList);
    scrollPane.setAlignmentX(0.0f);
    nodesetJList.setAlignmentX(0.0f);

    vbox.add(topLabel);
    vbox.add(Box.createVerticalStrut(5));
    vbox.add(scrollPane);

    this.setLayout(new BorderLayout());
    this.add(vbox, BorderLayout.CENTER);
  }

  /**
   * Toggles the item under the click and repaints its cell before the manager rebuilds the view,
   * so the checkbox shows its new state. locationToIndex returns the closest cell, so a click
   * below the last item toggles that last item.
   */
  private void listBoxClicked(JList list, MouseEvent event) {
    Rectangle bounds = null;
    int index = list.locationToIndex(event.getPoint());
    ListModel model = list.getModel();
    CheckableItem checkedItem = (CheckableItem) model.getElementAt(index);
    checkedItem.setSelected(!checkedItem.isSelected());
    bounds = list.getCellBounds(index, index);
    list.repaint(bounds);
    this.repaint();
    trace.out("repaint");
    manager.run();
  }

  /**
   * Builds a new list on each call; it is empty when nothing is checked.
   */
  public List getSelectedNodesets() {
    ListModel model = nodesetJList.getModel();
    int size = model.getSize();

    List values = new ArrayList();

    for (int i = 0; i < size; i++) {
      CheckableItem checkedItem = (CheckableItem) model.getElementAt(i);
      if (checkedItem.isSelected()) {
        values.add(checkedItem.getUserObject());
      }
    }
    return values;
  }
}
