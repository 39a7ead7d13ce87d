/*
 * Shows the results of applying changelist files: a single-selection list of FileState entries on
 * the left and, on the right, a two-column table rebuilt from the selected entry's stats whenever
 * the selection settles. With no valid selection the table is swapped for an empty one. Entries
 * whose stats hold a non-empty message log are drawn yellow while unselected. Callers add entries
 * with addResult and move the selection with showFirstItem or showItem.
 */
package edu.cmu.casos.automap.changelist.gui;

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

/** 
 * Display change list file stats.
 */
class ChangeStatsViewer extends JPanel
{
	/** list of files */
	private JList fileList = new JList();
	/**
	 * Holds only FileState objects; the casts in fileExists, the listener and the renderer depend
	 * on that.
	 */
	private DefaultListModel fileListModel = new DefaultListModel();

	/** stats for currently selected file */
	private JTable table = new JTable();

	public ChangeStatsViewer() {
		super(new BorderLayout());
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(fileList), new JScrollPane(table));
		this.add(splitPane);

		configureFileList();
		configureTable();
	}
	
	public int getFileCount() {
		return this.fileListModel.getSize();
	}

	/**
	 * Linear scan that compares File objects with equals rather than by name alone.
	 */
	public boolean fileExists(File file) {
		boolean found = false;
		for (int i = 0; i < this.fileListModel.size(); ++i) {
			FileState state = (FileState)this.fileListModel.get(i);
			if (state.file.equals(file)) {
				found = true;
				break;
			}
		}
		return found;
	}

	private void configureTable() {
	}

	private void configureFileList() {
		this.fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.fileList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Waits until the selection stops adjusting so the table is rebuilt once per
				// change.
				if (e.getValueIsAdjusting() == false) { // finished adjusting
					int index = fileList.getSelectedIndex();
					// getSelectedIndex gives -1 when nothing is selected, which falls through to
					// the empty table.
					if (index < fileListModel.getSize() && index >= 0) {
						FileState state = (FileState)fileListModel.get(index);
						TableModel tableModel = createTableModel(state);
						table.setModel(tableModel);
					}
					else { // clear the table
						TableModel tableModel = createTableModel(null);
						table.setModel(tableModel);
					}
				}
			}
		});
		this.fileList.setModel(this.fileListModel);

		DefaultListCellRenderer cellRenderer = new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value,
					int index, boolean isSelected, boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list,
						value, index, isSelected, cellHasFocus);

				// Selected rows keep the normal selection colours, so the highlight still shows
				// which file is selected.
				if (isSelected == false) {
					FileState state = (FileState)fileListModel.getElementAt(index);
					if (state.stats.messageLog.length() > 0) {
						label.setBackground(Color.YELLOW);
						label.setForeground(Color.black);
					}
				}

				return label;
			}
		};
		this.fileList.setCellRenderer(cellRenderer);
	}

	protected TableModel createTableModel(FileState state) {
		String[] columnNames = {"Statistic", "Value"};
		Object[][] data = null;
		TableModel tableModel = null;
		if (state == null) {
			tableModel = new DefaultTableModel(columnNames, 0);
		}
		else {
			ChangeListApplicatorStats stats = state.stats;
			// Five fixed rows plus one per nodeset; e.g. stats covering two nodesets give a
			// seven-row table.
			data = new Object[5 + stats.nodesetSizeMap.size()][2];
			// Elapsed time is endTime minus startTime as the stats record them.
			data[0] = new Object[] { "Elapsed Time (milli seconds)", stats.endTime - stats.startTime };
			data[1] = new Object[] { "Merge count", stats.mergeCount };
			data[2] = new Object[] { "Delete count", stats.deleteCount };
			data[3] = new Object[] { "Split count", stats.splitCount };
			data[4] = new Object[] { "Error message", stats.messageLog.toString() };
			int index = 5;
			for (Map.Entry<Nodeset, Integer> entry : stats.nodesetSizeMap.entrySet()) {
				data[index][0] = entry.getKey().getId() + " nodeset change in size";
				data[index][1] = entry.getValue();
				index++;
			}
			tableModel = new DefaultTableModel(data, columnNames);
		}
		return tableModel;
	}

	public void showFirstItem() {
		if (this.fileList.getModel().getSize() > 0) {
			this.fileList.setSelectedIndex(0);
		}
	}
	
	public void showItem(int index) {
		// Selects the entry and scrolls it into view when the index is below the list size.
		if (index < this.fileList.getModel().getSize()) {
			this.fileList.setSelectedValue(this.fileListModel.get(index), true);
		}
	}

	public void clear() {
		this.fileListModel.clear();
	}

	public void addResult(FileState state) {
		this.fileListModel.addElement(state);
	}

	/**
	 * Pairs a file with a fresh stats object; toString gives the file path, which is the label
	 * shown in the list.
	 */
	static class FileState {
		public FileState(File file) {
			this.file = file;
			this.stats = new ChangeListApplicatorStats();
		}
		public String toString() {
			return file.toString();
		}
		final File file;
		public final ChangeListApplicatorStats stats;
	}
}
