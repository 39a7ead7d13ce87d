/*
 * Panel that lists processed files on the left and, for the selected file, a two-column table of
 * its change statistics on the right. Each list entry is a FileState whose stats were filled in by
 * the worker. Selecting an entry rebuilds the table model from those stats. Entries with a
 * non-empty message log are drawn with a yellow background while unselected.
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.automap.ChangeListApplicator;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

class ChangeStatsViewer extends JPanel {

  /**
   * One processed file and its statistics; toString returns the file path, which the default list
   * renderer shows as the entry text.
   */
  static class FileState {

    final File file;
    public final ChangeListApplicator.ChangeStats stats = new ChangeListApplicator.ChangeStats();

    public FileState(File file) {
      this.file = file;
    }

    @Override
    public String toString() {
      return file.toString();
    }
  }
  
  private JList fileList = new JList();
  private DefaultListModel fileListModel = new DefaultListModel();
  private JTable table = new JTable();

  public ChangeStatsViewer() {
    super(new BorderLayout());
    final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
      new JScrollPane(fileList),
      new JScrollPane(table));
    add(splitPane);
    configureFileList();
    configureTable();
  }

  public int getFileCount() {
    return fileListModel.getSize();
  }

  /**
   * Linear scan comparing with File.equals, so cost grows with the number of entries.
   */
  public boolean fileExists(File f) {
    for(int i = 0; i < fileListModel.size(); ++i) {
      if(((FileState)fileListModel.get(i)).file.equals(f)) {
        return true;
      }
    }
    return false;
  }

  private void configureTable() {
    
  }

  private void configureFileList() {
    fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    fileList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        // Waits until the selection settles so the table is rebuilt once per change rather than
        // for each intermediate event.
        if (!e.getValueIsAdjusting()) {
          int selectedIndex = fileList.getSelectedIndex();
          // A cleared selection gives index -1 and falls to the else branch, which shows a table
          // with only the two column headers.
          if (selectedIndex < fileListModel.getSize() && selectedIndex >= 0) {
            table.setModel(createTableModel((FileState)fileListModel.get(selectedIndex)));
          } else {
            table.setModel(createTableModel(null));
          }
        }
      }
    });

    fileList.setModel(fileListModel);

    // highlight files whose processing logged an error
    final DefaultListCellRenderer fileListRenderer = new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Selected rows keep the normal selection colours; the yellow highlight applies only to
        // unselected rows with a logged message.
        if(!isSelected) {
          FileState result = (FileState)fileListModel.getElementAt(index);
          if(result.stats.messageLog.length() > 0) {
            label.setBackground(Color.YELLOW);
            label.setForeground(Color.black);
          }
        }
        return label;
      }
    };
    fileList.setCellRenderer(fileListRenderer);

  }

  /**
   * Rows are elapsed time, merge, delete and split counts, the message log, then one row per
   * nodeset-size entry; with 3 nodeset entries the array has 5 + 3 = 8 rows.
   */
  protected TableModel createTableModel(FileState result) {
    final String []columnNames = {"Statistic", "Value"};
    Object [][]data = null;
    TableModel tableModel = null;
    if(result == null) {
      tableModel = new DefaultTableModel(columnNames, 0);
    } else {
      ChangeListApplicator.ChangeStats changeStats = result.stats;
      data = new Object[5 + changeStats.nodesetSizeMap.size()][2];
      // Elapsed time is endTime minus startTime; with start 1000 and end 1250 the row shows 250.
      data[0] = new Object[]{"Elapsed Time (milli seconds)", (changeStats.endTime - changeStats.startTime)};
      data[1] = new Object[]{"Merge count", changeStats.mergeCount};
      data[2] = new Object[]{"Delete count", changeStats.deleteCount};
      data[3] = new Object[]{"Split count", changeStats.splitCount};
      data[4] = new Object[]{"Error message", changeStats.messageLog.toString()};
      int i = 5;
      // Nodeset rows follow the map's own iteration order, filling from row 5, labelled by nodeset
      // id.
      final Set<Map.Entry<Nodeset,Integer>> entries = changeStats.nodesetSizeMap.entrySet();
      for(Map.Entry<Nodeset, Integer> e : entries) {
        data[i][0] = e.getKey().getId() + " nodeset change in size";
        data[i][1] = e.getValue();
        i++;
      }
      tableModel = new DefaultTableModel(data, columnNames);
    }
    return tableModel;
  }

  /**
   * Selecting index 0 fires the selection listener, which fills the table for the first file.
   */
  public void showFirstItem() {
    if(fileList.getModel().getSize() > 0) {
      fileList.setSelectedIndex(0);
    }
  }
  
  /**
   * setSelectedValue also scrolls the entry into view, and the selection change refreshes the
   * table.
   */
  public void showItem(int i) {
    if(i < fileList.getModel().getSize()) {
      fileList.setSelectedValue(fileListModel.get(i), true);
    }
  }

  public void clear() {
    fileListModel.clear();
  }

  public void addResult(FileState result) {
    fileListModel.addElement(result);
  }

}
