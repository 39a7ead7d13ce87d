/*
 * Shows a set of meta-network sources in an editable table, where the user names them, dates them
 * and marks keyframes, and checks whether the set can be imported as a dynamic meta-network. The
 * inner table model owns the working list of IMetaMatrixSource entries, which the controller's
 * helpers build and sort by date. initialize must run before any method that touches the model or
 * the table. Right-clicking a column header opens a menu that sets or clears every date or
 * keyframe at once, and a button column deletes single rows. Callers read back a date-sorted copy
 * of the list and can test it with isValidSourceList.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.dynamic;

import static edu.cmu.casos.ora.gui.dataimport.wizard.dynamic.DynamicMetaNetworkImporterController.createMetaMatrixSourceList;
import static edu.cmu.casos.ora.gui.dataimport.wizard.dynamic.DynamicMetaNetworkImporterController.sortSourceListByDate;

import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.dynamic.DynamicMetaNetworkImporterController.IMetaMatrixSource;
import edu.cmu.casos.ora.gui.mainview.DynamicMetaNetworkDialogs;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * UI for importing dynamic meta networks.
 *
 */
public class DynamicMetaNetworkImporterPanel extends JPanel {
	// controls
	private JTable table;
	/**
	 * Holds the working source list; it stays null until initialize builds it, so the list
	 * accessors and addMetaMatrixSource must be called after initialize.
	 */
	private MetaMatrixTableModel model;
	
	// options
	private boolean timePeriodString = false;

	/**
	 * Create the control Panel.
	 *
	 */
	public DynamicMetaNetworkImporterPanel(OraController controller) {
		super(new BorderLayout());
	}

	/**
	 * Builds the model first because createControls binds the new table to it, then lays that
	 * table out.
	 */
	public void initialize(List<MetaMatrix> metaMatrixList) {
		model = new MetaMatrixTableModel(metaMatrixList);
		
		createControls();
		layoutControls();
	}
	
	public boolean isTimePeriodString() {
		return timePeriodString;
	}


	public void setTimePeriodString(boolean timePeriodString) {
		this.timePeriodString = timePeriodString;
	}


	public void initializeFromFilenames(List<String> filenameList) {
		createControls();
		layoutControls();
	}
	
	public List<IMetaMatrixSource> getMetaMatrixSourceList() {
		return model.getMetaMatrixSourceList();
	}
	
	public void addMetaMatrixSource(IMetaMatrixSource source) {
		// Appends at the end without re-sorting, so the new row shows last until a date edit
		// re-sorts the list.
		model.sourceList.add(source);
		model.fireTableDataChanged();
	}


	public boolean isValidSourceList(boolean showMessageDialog) {
		// Works on the date-sorted copy. The method returns false at the first rule that fails, so
		// at most one dialog is shown. For the missing-date rule, only the last entry of this
		// sorted copy is tested.
		List<IMetaMatrixSource> sourceList = getMetaMatrixSourceList();
		
		// make sure there is something to import
		if (sourceList.isEmpty()) {
			if (showMessageDialog) {
				JOptionPane.showMessageDialog(this, "<html>There are no meta-networks to import.", "No Data Error", JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
		
		// make sure each meta-network has a date
		if (sourceList.get(sourceList.size() - 1).getDate() == null) {
			if (showMessageDialog) {
				JOptionPane.showMessageDialog(this, "<html>One or more of the meta-networks has no date.<br>Each meta-network must have a date.", "Missing Date Error", JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
		
		// make sure each meta-network has a unique date
		for (int i = 1; i < sourceList.size(); i++) {
			// Because the copy is sorted by date, equal dates sit next to each other, so comparing
			// each pair of neighbours finds duplicates; for example, dates A, B, B fail at i = 2.
			if (sourceList.get(i-1).getDate().equals(sourceList.get(i).getDate())) {
				if (showMessageDialog) {
					JOptionPane.showMessageDialog(this, "<html>There are meta-networks with identical dates.<br>Each meta-network needs a unique date.", "Duplicate Date Error", JOptionPane.ERROR_MESSAGE);
				}
				return false;
			}
		}
		
		return true;
	}

	private void createControls() {
		table = new JTable(model);
		TableUtils.setDefaultSettings(table);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				// Acts on the right button only; left clicks on the header keep their default
				// behaviour.
				if (evt.getButton() == MouseEvent.BUTTON3) {
					// get the coordinates of the mouse click
					Point p = evt.getPoint();
					
					// get the column index (translated from visual order to model order)
					int vcol = table.getTableHeader().getColumnModel().getColumnIndexAtX(p.x);
					// Converts the view index to the model index, so the menu matches the column
					// even after the user drags columns into a new order.
					int mcol = table.getTableHeader().getColumnModel().getColumn(vcol).getModelIndex();
					showTableColumnMenu(evt, mcol);
				}
			}
		});
		
		// The delete button sits in the REMOVE_COLUMN cell; when it fires, the row the table
		// reports as being edited is removed from the model.
		new TableUtils.ButtonDeleteColumn(table, MetaMatrixTableModel.REMOVE_COLUMN).addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				((MetaMatrixTableModel)table.getModel()).removeRow(table.getEditingRow());
			}
		});
	}

	/**
	 * Called when the Column Header is right-clicked by the user.
	 */
	protected void showTableColumnMenu(MouseEvent evt, int mcol) {
		JPopupMenu menu = new JPopupMenu();
		
		// Only the date and keyframe columns get items; a right-click on any other column shows an
		// empty menu.
		if (mcol == MetaMatrixTableModel.DATE_COLUMN) {
			addMenuItem(menu, "Clear All", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					clearAllDates();
				}
			});
			
			addMenuItem(menu, "Create date ranges", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					createDateRanges();
				}
			});
		} else if (mcol == MetaMatrixTableModel.KEYFRAME_COLUMN) {
			addMenuItem(menu, "Select All", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					selectAllKeyframes();
				}
			});
			
			addMenuItem(menu, "Clear All", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					clearAllKeyframes();
				}
			});
		}
		
		menu.show(this, evt.getX(), evt.getY());
	}


	protected void clearAllKeyframes() {
		model.setAllKeyframes(false);
	}

	protected void selectAllKeyframes() {
		model.setAllKeyframes(true);
	}
	
	protected void clear() {
		model.clear();
	}

	protected void clearAllDates() {
		model.clearAllDates();
	}
	
	/**
	 * Asks for an initial date, then dates the rows in their current table order. The first row
	 * gets the initial date and each later row gets getNextDate of the previous one, so three rows
	 * receive d, next(d) and next(next(d)). Nothing changes if the dialog is not confirmed.
	 */
	protected void createDateRanges() {
		DynamicMetaNetworkDialogs.CreateDateRangeDialog dialog = new DynamicMetaNetworkDialogs.CreateDateRangeDialog(null);
		dialog.setVisible(true);
		
		if (dialog.isOkay()) {
			Date date = dialog.getInitialDate();
			
			for (IMetaMatrixSource source : model.sourceList) {
				source.setDate(MetaDate.createInstance(date));
				date = dialog.getNextDate(date);
			}
			
			model.fireTableDataChanged();
		}
	}

	private void addMenuItem(JPopupMenu menu, String title, ActionListener listener) {
		JMenuItem item = new JMenuItem(title);
		item.addActionListener(listener);
		menu.add(item);
	}


	private void layoutControls() {
		// Removes earlier children so that a repeated initialize call does not stack a second
		// scroll pane.
		removeAll();
		JScrollPane scrollPane = new JScrollPane(table);
		
		table.setFillsViewportHeight(true);
		table.setRowSelectionAllowed(false);
		table.setSurrendersFocusOnKeystroke(true);
		
		add(WindowUtils.alignLeft(scrollPane), BorderLayout.CENTER);
	}

	/**
	 * Each row is one source. The columns are name, date, keyframe flag and a delete button, at
	 * fixed model indexes 0 to 3.
	 */
	class MetaMatrixTableModel extends AbstractTableModel {
		final static int ID_COLUMN = 0;
		final static int DATE_COLUMN = 1;
		final static int KEYFRAME_COLUMN = 2;
		final static int REMOVE_COLUMN = 3;		
		
		private final List<IMetaMatrixSource> sourceList;
		
		/**
		 * Sorts once at creation so the rows start in date order.
		 */
		MetaMatrixTableModel(List<MetaMatrix> filenameOrMetamatrixList) { 
			// copy the meta-networks into an internal list for editing
			sourceList = createMetaMatrixSourceList(filenameOrMetamatrixList);
			
			sortSourceListByDate(sourceList);
		}

		public void removeRow(int row) {
			sourceList.remove(row);
			fireTableRowsDeleted(row, row);
		}

		/**
		 * Sets the flag on every row, then refreshes the whole table in one event.
		 */
		public void setAllKeyframes(boolean keyframe) {
			for (IMetaMatrixSource source : sourceList) {
				source.setKeyframe(keyframe);
			}
			
			fireTableDataChanged();
		}

		public void clear() {
			sourceList.clear();
			fireTableDataChanged();
		}

		public void clearAllDates() {
			for (IMetaMatrixSource source : sourceList) {
				source.setDate(null);
			}
			
			fireTableDataChanged();
		}
		
		/**
		 * Get a copy of the source list sorted by date.
		 */
		public List<IMetaMatrixSource> getMetaMatrixSourceList() {
			// Copies the list so callers can reorder or keep it without changing the table's rows,
			// then re-sorts the copy by date.
			List<IMetaMatrixSource> copyList = new ArrayList<IMetaMatrixSource>(sourceList);
			sortSourceListByDate(copyList);
			return copyList;
		}
		

		//
		// Table Model Implementation 
		//
		
		@Override
		public int getRowCount() {
			return sourceList.size();
		}
		
		@Override
		public int getColumnCount() {
			// Four columns, matching the index constants 0 to 3.
			return 4;
		}

		@Override
		public String getColumnName(int col) {
			// The remove column falls through to the empty title, so its header is blank.
			String title = "";
			
			if (col == ID_COLUMN) {
				title = "Meta-Network Name";
			} else if (col == DATE_COLUMN) {
				title = "Meta Date";
			} else if (col == KEYFRAME_COLUMN) {
				title = "Import as keyframe?";
			}
			
			return title;
		}

		@Override
		public Object getValueAt(int row, int col) {
			IMetaMatrixSource source = sourceList.get(row);
			
			if (col == ID_COLUMN) {
				return source.getId();
			} else if (col == DATE_COLUMN) {
				// Shows the stored MetaDate as a DynetML date string.
				return MetaDateUtils.createDynetmlDateString(source.getDate());
			} else if (col == KEYFRAME_COLUMN) {
				return source.isKeyframe();
			}
			
			return null;
		}
		
		@Override
		public Class<?> getColumnClass(int col) {
			if (col == ID_COLUMN) {
				return String.class;
			} else if (col == DATE_COLUMN) {
				return String.class;
			} else if (col == KEYFRAME_COLUMN) {
				return Boolean.class;
			}
			
			// The remove column and any other index fall back to String.
			return String.class;
		}
		
		/**
		 * Every cell is editable, including the remove column, so the button editor there can take
		 * clicks.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			return true;
		}
		
		@Override
		public void setValueAt(Object text, int row, int col) {
			// ignore rows that are no longer in the model
			if ((row) >= getRowCount()) {
				// Ignores an edit committed after its row was deleted; for example, an edit to row
				// 4 of a list that now has 4 rows.
				return;
			}
			
			IMetaMatrixSource source = sourceList.get(row);
			
			if (col == ID_COLUMN) {
				source.setId((String)text);
				
			} else if (col == DATE_COLUMN) {
				MetaDate date = null;
				// In time-period mode the typed text itself becomes the MetaDate; otherwise the
				// text is parsed as a calendar date.
				if (isTimePeriodString()) {
					date = new MetaDate(text.toString());
				} else {
					date = MetaDateUtils.parseDate(text.toString());
				}
				
				source.setDate(date);
				
				// sort the source lists again and refresh the view if the date changes
				sortSourceListByDate(sourceList);
				// Re-sorting can move the edited row, so the whole table is refreshed, not just
				// this cell.
				fireTableDataChanged();
				
			} else if (col == KEYFRAME_COLUMN) {
				// The Boolean column class gives this column a checkbox editor, so the value
				// arrives as a Boolean.
				source.setKeyframe((Boolean)text);
			}
				
			fireTableCellUpdated(row, col);
		}
	}



}
