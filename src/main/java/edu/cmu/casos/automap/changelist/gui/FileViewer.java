package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.automap.ChangelistFileReader.Problem;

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

/**
 * A view of all the files and their corresponding problems.
 */
class FileViewer extends JPanel {
    private JList fileList;
    private DefaultListModel fileListModel;
    private JTable problemTable;
    private ProblemTableModel problemTableModel;

    /**
     * Constructor.
     */
    public FileViewer() {
        super(new BorderLayout());
        fileList = new JList();
        fileListModel = new DefaultListModel();
        problemTable = new JTable();
        problemTableModel = new ProblemTableModel();

        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(fileList), new JScrollPane(problemTable)));

        configureFileList();
        configureProblemTable();
    }

    /**
     * Return the number of files currently in the list.
     *
     * @return the number of files currently in the list.
     */
    public int getFileCount() {
        return fileListModel.getSize();
    }

    /**
     * Return whether the file is already in the list.
     *
     * @param file the file to look for
     * @return true if the file is already in the list, otherwise false.
     */
    public boolean fileExists(File file) {
        // Uses File.equals, which compares abstract pathnames, so a relative and an absolute path
        // to the same file count as different files.
        boolean exists = false;

        for (int i = 0; i < fileListModel.size(); i++) {
            FileState fileState = (FileState)fileListModel.get(i);
            if (fileState.file.equals(file)) {
                exists = true;
                break;
            }
        }

        return exists;
    }

    /**
     * Internal method that initializes the problem table.
     */
    private void configureProblemTable() {
        problemTable.setModel(problemTableModel);
    }

    /**
     * Internal method that initializes the file list.
     */
    private void configureFileList() {
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // Acts only once the selection has settled. An out-of-range index, such as -1 when
                // nothing is selected, empties the problem table.
                if (!event.getValueIsAdjusting()) {
                    int selectedIndex = fileList.getSelectedIndex();

                    if (selectedIndex < fileListModel.getSize() && selectedIndex >= 0) {
                        problemTableModel.setFileState((FileState) fileListModel.get(selectedIndex));
                    } else {
                        problemTableModel.setFileState(null);
                    }

                    // The model does not fire events when its file state changes, so the table
                    // must be told here to refresh.
                    problemTableModel.fireTableDataChanged();
                }
            }
        });
        fileList.setModel(fileListModel);

        DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Only unselected rows are recoloured so that selection highlighting stays
                // visible. The super call sets the default colours again on every render, so a
                // reused label never keeps a stale yellow background.
                if (!isSelected) {
                    FileState fileState = (FileState) fileListModel.getElementAt(index);
                    if (fileState.problemList.size() > 0) {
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
     * Show the first item (file) in the list.
     */
    public void showFirstItem() {
        if (fileList.getModel().getSize() > 0) {
            fileList.setSelectedIndex(0);
        }
    }

    /**
     * Show the file at the given index in the list.
     * @param index the index of the file to show
     */
    public void showItem(int index) {
        // An index at or beyond the list size is ignored. The selected file is scrolled into view.
        if (index < fileList.getModel().getSize()) {
            fileList.setSelectedValue(fileListModel.get(index), true);
        }
    }

    /**
     * Remove all the files in the list.
     */
    public void clear() {
        fileListModel.clear();
    }

    /**
     * Add the file to the list of files in the viewer.
     * @param file the file to add.
     * @param problemList the problem list associated with the file.
     */
    public void addFile(File file, List<Problem> problemList) {
        FileState fileState = new FileState();
        fileState.file = file;
        // The problems are copied into the FileState's own list, so later changes to the caller's
        // list are not shown.
        fileState.problemList.addAll(problemList);
        fileListModel.addElement(fileState);
    }

    /**
     * The table model for the viewer.
     */
    class ProblemTableModel extends AbstractTableModel {
        /**
         * Null means no file is selected. The table then has zero rows and every cell is null.
         */
        private FileState fileState = null;

        public FileState getFileState() {
            return fileState;
        }

        public void setFileState(FileState fileState) {
            this.fileState = fileState;
        }

        @Override
        public String getColumnName(int column) {
            String columnName = null;
            // Column 0 holds the line; every other column index is labelled as the problem.
            if (column == 0) {
                columnName = "Line";
            } else {
                columnName = "Problem";
            }
            return columnName;
        }

        @Override
        public int getRowCount() {
            int rowCount = 0;
            if (fileState != null) {
                rowCount = fileState.problemList.size();
            }
            return rowCount;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Object obj = null;

            if (fileState != null) {
                Problem problem = fileState.problemList.get(rowIndex);
                if (columnIndex == 0) {
                    obj = problem.line;
                } else {
                    obj = problem.description;
                }
            }

            return obj;
        }
    }

    /**
     * Keeps the state associated with a file.
     */
    class FileState {
        File file;
        List<Problem> problemList;

        FileState() {
            problemList = new ArrayList<Problem>();
        }

        @Override
        public String toString() {
            // This is the text the file list displays, so file must be set before the state is
            // added; addFile always sets it.
            return file.toString();
        }
    }
}
