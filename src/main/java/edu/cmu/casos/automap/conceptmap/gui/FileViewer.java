/*
 * Shows loaded files in a single-selection list beside a table of the selected file's logged
 * problems. Each list element is a FileState that pairs a file with a copy of its LogEntry list.
 * Selecting an element points the table model at it and fires a full data change, and when nothing
 * is selected the table shows no rows. Files with any problems are painted yellow while they are
 * not selected.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import edu.cmu.casos.automap.conceptmap.LogEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
import javax.swing.table.AbstractTableModel;

class FileViewer extends JPanel {
    private JList fileList = new JList();
    /**
     * Holds only FileState elements; fileExists and the cell renderer cast every element to
     * FileState.
     */
    private DefaultListModel fileListModel = new DefaultListModel();

    private JTable problemTable = new JTable();
    private ProblemTableModel problemTableModel = new ProblemTableModel();

    public FileViewer() {
        super(new BorderLayout());
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(fileList), new JScrollPane(problemTable)));

        configureFileList();
        configureProblemTable();
    }

    public int getFileCount() {
        return fileListModel.getSize();
    }

    /**
     * A linear scan using File.equals, which compares abstract pathnames, so two different path
     * spellings of one file count as distinct.
     */
    public boolean fileExists(final File file) {
        for (int i = 0; i < fileListModel.size(); i++) {
            if (((FileState)fileListModel.get(i)).file.equals(file)) {
                return true;
            }
        }

        return false;
    }

    private void configureProblemTable() {
        problemTable.setModel(problemTableModel);
    }

    private void configureFileList() {
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                // Events fired while the selection is still changing are ignored, so the table
                // reloads once per final selection.
                if (!evt.getValueIsAdjusting()) {
                    final int selectedIndex = fileList.getSelectedIndex();
                    // An index of -1 means nothing is selected, for example after clear; the
                    // model's file is then null and the table shows zero rows.
                    if (selectedIndex < fileListModel.getSize() && selectedIndex >= 0) {
                        problemTableModel.setFileState((FileState) fileListModel.get(selectedIndex));
                    } else {
                        problemTableModel.setFileState(null);
                    }
                    // A full data change is fired because the row count depends on the newly
                    // selected file's problem count.
                    problemTableModel.fireTableDataChanged();
                }
            }
        });

        fileList.setModel(fileListModel);
        final DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Selected rows keep the normal selection colors; only unselected rows with at
                // least one problem are highlighted.
                if (!isSelected) {
                    if (((FileState)fileListModel.getElementAt(index)).problemList.size() > 0) {
                        component.setBackground(Color.YELLOW);
                        component.setForeground(Color.black);
                    }
                }

                return component;
            }
        };
        fileList.setCellRenderer(renderer);
    }

    public void showFirstItem() {
        if (fileList.getModel().getSize() > 0) {
            fileList.setSelectedIndex(0);
        }
    }

    public void showItem(final int index) {
        // Only an index at or beyond the list size is rejected here; setSelectedValue also scrolls
        // the item into view.
        if (index < fileList.getModel().getSize()) {
            fileList.setSelectedValue(fileListModel.get(index), true);
        }
    }

    public void clear() {
        fileListModel.clear();
    }

    public void addFile(final File file, final List<LogEntry> problemList) {
        final FileState state = new FileState();
        state.file = file;
        // The problems are copied into the state's own list, so later changes to the caller's list
        // do not alter the table.
        state.problemList.addAll(problemList);
        fileListModel.addElement(state);
    }

    class FileState {
        File file;
        List<LogEntry> problemList = new ArrayList<LogEntry>();

        @Override
        public String toString() {
            // The file list displays each entry as its file path through this toString.
            return file.toString();
        }
    }

    class ProblemTableModel extends AbstractTableModel {
        private FileState fileState = null;

        public FileState getFileState() {
            return fileState;
        }

        public void setFileState(FileState fileState) {
            this.fileState = fileState;
        }

        @Override
        public String getColumnName(int column) {
            // Column 0 is titled Line; every other index is titled Problem.
            return column == 0 ? "Line" : "Problem";
        }

        public int getRowCount() {
            return fileState != null ? fileState.problemList.size() : 0;
        }

        public int getColumnCount() {
            return 2;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (fileState != null) {
                final LogEntry problem = fileState.problemList.get(rowIndex);
                // Column 0 shows the entry's line, and every other column shows its description.
                return columnIndex == 0 ? problem.getLine() : problem.getDescription();
            }

            return null;
        }
    }
}
