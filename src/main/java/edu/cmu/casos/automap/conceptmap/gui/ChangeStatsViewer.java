/*
 * Shows the outcome of applying the concept map, one entry per input file, in a split view: a list
 * of files on the left and a two-column statistics table on the right. addResult appends a
 * FileState to the list model, and selecting an entry rebuilds the table from that state's stats,
 * while an empty selection shows an empty table. Entries whose message log is non-empty get a
 * yellow background when not selected, so files with errors stand out.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import edu.cmu.casos.automap.ChangeListApplicatorStats;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.Map;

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

    private JList fileList = new JList();
    /**
     * Backs fileList once configureFileList installs it; every element is a FileState, which the
     * listener and renderer cast to without checking.
     */
    private DefaultListModel fileListModel = new DefaultListModel();
    private JTable table = new JTable();

    public ChangeStatsViewer() {
        super(new BorderLayout());

        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(fileList), new JScrollPane(table)));

        this.configureFileList();
        this.configureTable();
    }

    public int getFileCount() {
        return fileListModel.getSize();
    }

    /**
     * Linear scan comparing File objects with equals, so one file reached by two different path
     * strings counts as two.
     */
    public boolean fileExists(File file) {
        for (int i = 0; i < fileListModel.size(); i++) {
            FileState state = (FileState) fileListModel.get(i);
            if (state.file.equals(file)) return true;
        }
        return false;
    }

    private void configureTable() {
    }

    private void configureFileList() {
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Ignoring adjusting events rebuilds the table once per completed selection
                // change.
                if (!e.getValueIsAdjusting()) {
                    int index = fileList.getSelectedIndex();
                    // A selected index of -1, as when nothing is selected, takes the else branch
                    // and shows a table with headers only.
                    if (index < fileListModel.getSize() && index >= 0) {
                        table.setModel(createTableModel((FileState) fileListModel.get(index)));
                    } else {
                        table.setModel(createTableModel(null));
                    }
                }
            }
        });
        fileList.setModel(fileListModel);

        DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (!isSelected) {
                    // Reads the entry from the model by index; it is the same FileState as value
                    // because the list displays this model.
                    FileState state = (FileState) fileListModel.getElementAt(index);
                    if (state.stats.messageLog.length() > 0) {
                        label.setBackground(Color.YELLOW);
                        label.setForeground(Color.black);
                    }
                }
                return label;
            }
        };
        fileList.setCellRenderer(renderer);
    }

    /**
     * Builds six fixed rows plus one per nodeset in nodesetSizeMap; with two nodesets the table
     * has 8 rows, the nodeset rows starting at index 6 in the map's iteration order. Elapsed time
     * is endTime minus startTime, so 1500 and 4200 give 2700. A null state yields headers only.
     */
    protected TableModel createTableModel(FileState state) {
        String[] columnNames = new String[]{"Statistic", "Value"};

        Object[][] data = null;
        TableModel model = null;
        if (state == null) {
            model = new DefaultTableModel(columnNames, 0);
        } else {
            ChangeListApplicatorStats stats = state.stats;

            data = new Object[6 + stats.nodesetSizeMap.size()][2];
            data[0] = new Object[]{"Elapsed Time (milli seconds)", stats.endTime - stats.startTime};
            data[1] = new Object[]{"Case count", stats.nameChangeCount};
            data[2] = new Object[]{"Merge count", stats.mergeCount};
            data[3] = new Object[]{"Delete count", stats.deleteCount};
            data[4] = new Object[]{"Split count", stats.splitCount};
            data[5] = new Object[]{"Error message", stats.messageLog.toString()};

            int offset = 6;
            for (Map.Entry entry : stats.nodesetSizeMap.entrySet()) {
                // Map keys are cast to Nodeset, whose id labels the row.
                data[offset][0] = ((Nodeset) entry.getKey()).getId() + " nodeset change in size";
                data[offset][1] = entry.getValue();
                offset++;
            }

            model = new DefaultTableModel(data, columnNames);
        }

        return model;
    }

    public void showFirstItem() {
        if (fileList.getModel().getSize() > 0) {
            fileList.setSelectedIndex(0);
        }
    }

    /**
     * Selects and scrolls to entry n; an n at or past the list size is ignored.
     */
    public void showItem(int n) {
        if (n < fileList.getModel().getSize()) {
            fileList.setSelectedValue(fileListModel.get(n), true);
        }
    }

    public void clear() {
        fileListModel.clear();
    }

    public void addResult(FileState state) {
        fileListModel.addElement(state);
    }

    /**
     * Pairs an input file with the stats gathered for it; toString gives the path the list
     * displays.
     */
    static class FileState {
        final File file;
        public final ChangeListApplicatorStats stats = new ChangeListApplicatorStats();

        public FileState(File file) {
            this.file = file;
        }

        public String toString() {
            return file.toString();
        }
    }

}
