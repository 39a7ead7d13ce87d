/*
 * Lets the user edit a table in which each row maps a source column to a transition nodeset class
 * and nodeset id, and turns the rows into TrailStateInfo objects. setHeaderListModel must run
 * first: it supplies the column choices used by the combo box editor and by the add button's
 * default row, and it clears any existing rows. Selecting a transition column also copies that
 * header into the id column through the overridden setValueAt.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.trails.TrailStateInfo;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ImportTrailsTargetTablePanel extends JPanel {

  private HeaderListModel model;
  private JTable table;

  //Each row describes one transition state: its source column, nodeset class and nodeset id
  private TableModel tableModel = new TableModel();

  public ImportTrailsTargetTablePanel() {
    super(true);
    setLayout(new BorderLayout(5, 5));

    table = new JTable(tableModel);
    TableUtils.setDefaultSettings(table);
    // The delete-button column lets a single row be removed without selecting it, which fits with
    // row selection being turned off.
    TableUtils.addDeleteButtonColumn(table, tableModel);
    table.setRowSelectionAllowed(false);
    
    final JButton addButton = new JButton("Add Transition");
    addButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The new row defaults to the first header and the Unknown class. Only the first three
        // values land in cells, because DefaultTableModel trims every inserted row to its column
        // count.
        tableModel.addRow(new Object[]{
                model.getHeader(0),
                NodesetType.Unknown,
                NodesetType.Unknown.getName(),
                "",
                ""
        });
      }
    });

    add(new JScrollPane(table), BorderLayout.CENTER);
    add(addButton, BorderLayout.SOUTH);
  }

  public void setHeaderListModel(HeaderListModel model) {
    this.model = model;

    // Combo box choices for the transition column are the Header objects themselves, so cells in
    // that column hold Header instances that getEgoTargetGraphInfoList later casts.
    TableUtils.createComboBoxColumn(table, Column.TRANSITION_COLUMN.ordinal(), model.getHeaderList().toArray(new Header[0]));
    TableUtils.createComboBoxColumn(table, Column.TRANSITION_NODESET_CLASS.ordinal(), NodesetType.values());
    // Existing rows may refer to headers of the previous model, so they are dropped whenever a
    // model is set.
    tableModel.setRowCount(0);  // remove all content from table
  }

  public List<TrailStateInfo> getEgoTargetGraphInfoList() {
    List<TrailStateInfo> egoTargetGraphInfo = new ArrayList<TrailStateInfo>();
    for (int row = 0; row < tableModel.getRowCount(); row++) {
      TrailStateInfo trailStateInfo = new TrailStateInfo();
      // The stored Header's ordinal becomes the source column index for this state.
      trailStateInfo.targetNodeColumnIndex = ((Header) tableModel.getValueAt(row, Column.TRANSITION_COLUMN.ordinal())).getOrdinal();
      // The id is the toString of whatever the id cell holds: NodesetType.Unknown.getName() for a
      // new row, or the chosen Header after a transition column is picked.
      trailStateInfo.targetNodesetInfo = new NodesetInfo(tableModel.getValueAt(row, Column.TRANSITION_NODESET_ID.ordinal()).toString(), (NodesetType) tableModel.getValueAt(row, Column.TRANSITION_NODESET_CLASS.ordinal()));
      egoTargetGraphInfo.add(trailStateInfo);
    }
    return egoTargetGraphInfo;
  }

  /**
   * Stand-alone demo of the panel with three header names.
   */
  public static void main(String[] args) {
    JFrame frame = new JFrame("HelloWorldSwing");
    final ImportTrailsTargetTablePanel panel = new ImportTrailsTargetTablePanel();
    // create header list model
    HeaderListModel model = new HeaderListModel();
    model.add("Service");
    model.add("Flavor");
    model.add("Price");
    panel.setHeaderListModel(model);
    frame.getContentPane().add(panel);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.pack();
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }

  //Use an enum to give meaning to table columns.
  enum Column {
    /**
     * Ordinals must match the column-name order in the TableModel constructor, because every cell
     * access uses ordinal() as the column index.
     */
    TRANSITION_COLUMN, TRANSITION_NODESET_CLASS, TRANSITION_NODESET_ID
  }

  class TableModel extends DefaultTableModel {

    TableModel() {
      // The table starts with zero rows; rows come only from the add button.
      super(new String[]{"Transition Column", "Transition Nodeset Class", "Transition Nodeset ID"}, 0);
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
      super.setValueAt(aValue, row, column);
      // choosing a transition column also uses it as the nodeset id
      if (column == Column.TRANSITION_COLUMN.ordinal()) {
        // This calls the DefaultTableModel implementation directly, so writing the id cell goes
        // through the parent's setter and does not pass back through this override's column check.
        super.setValueAt(aValue, row, Column.TRANSITION_NODESET_ID.ordinal());
      }
    }
  }
}
