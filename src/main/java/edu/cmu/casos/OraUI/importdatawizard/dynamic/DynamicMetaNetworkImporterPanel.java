/*
 * Shows a table of meta-network sources, one row per source with its id, date, keyframe flag and a
 * remove button, and writes every cell edit straight into the source objects. One of the
 * initialize methods builds the model and table and must run before the rest, which all use them.
 * The model keeps its list in date order on construction and after each date edit. Right-click
 * menus on the date and keyframe headers set or clear those fields on every row at once.
 * Validation and import read a date-sorted copy of the list.
 */
package edu.cmu.casos.OraUI.importdatawizard.dynamic;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.draft.model.DynamicMetaNetworkDialogs;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;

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

public class DynamicMetaNetworkImporterPanel extends JPanel
{
	private JTable table;
	private MetaMatrixTableModel model;

	public DynamicMetaNetworkImporterPanel(OraController oraController)
	{
		super(new BorderLayout());
	}

	/**
	 * Each meta-network is wrapped in a source marked as a keyframe, and the sources are sorted by
	 * date before the table is built on them.
	 */
	public void initialize(List<MetaMatrix> list)
	{
		model = new MetaMatrixTableModel(list);
		createControls();
		layoutControls();
	}

	public void initializeFromFilenames(List<String> list)
	{
		createControls();
		layoutControls();
	}

	/**
	 * Returns a date-sorted copy, so callers that reorder or keep the list do not disturb the rows
	 * shown.
	 */
	public List<DynamicMetaNetworkImporterController.IMetaMatrixSource> getMetaMatrixSourceList()
	{
		return model.getMetaMatrixSourceList();
	}

	public void addMetaMatrixSource(DynamicMetaNetworkImporterController.IMetaMatrixSource source)
	{
		// Appends without re-sorting; the order is restored when a date is edited, and fetched
		// lists are always sorted.
		model.sourceList.add(source);
		model.fireTableDataChanged();
	}

	public boolean isValidSourceList(boolean showErrors)
	{
		List<DynamicMetaNetworkImporterController.IMetaMatrixSource> sourceList =
			getMetaMatrixSourceList();

		// sortSourceListByDate puts undated sources after all dated ones, so a null date on the
		// last entry is enough to detect any missing date; for example dates [Jan, null, Mar] sort
		// to [Jan, Mar, null].
		if (sourceList.isEmpty()) {
			if (showErrors) {
		    	JOptionPane.showMessageDialog(this, "<html>There are no meta-networks to import.", 
		    			"No Data Error", JOptionPane.ERROR_MESSAGE);
			}
			return false;
		} else if (sourceList.get(sourceList.size()-1).getDate() == null) {
			if (showErrors) {
				JOptionPane.showMessageDialog(this,
		                                      "<html>One or more of the meta-networks has no date.<br>Each meta-network must have a date.",
					"Missing Date Error", JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
		// Determine whether any two dates are the same
		for (int i = 1; i < sourceList.size(); ++i) {
			// The list is sorted and has no null dates here, so equal dates can only sit next to
			// each other, and one pass over adjacent pairs finds any duplicate.
			if (sourceList.get(i-1).getDate().equals(sourceList.get(i).getDate())) {
				if (showErrors) {
					JOptionPane.showMessageDialog(this,
			                "<html>There are meta-networks with identical dates.<br>Each meta-network needs a unique date.", 
							"Duplicate Date Error", JOptionPane.ERROR_MESSAGE);
				}
				return false;
			}
		}
		return true;
	}

	private void createControls()
	{
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Header clicks sort only the view, while sourceList keeps its own order, so view row
		// indices must be converted before touching the model.
		table.setAutoCreateRowSorter(true);

		table.getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getButton() == MouseEvent.BUTTON3) {
					Point p = e.getPoint();
					// The x position gives a view column, which is mapped to the model column so
					// the menus still match if the user drags columns into another order.
					int viewColumn = table.getTableHeader().getColumnModel().getColumnIndexAtX(p.x);
					int modelColumn = table.getTableHeader().getColumnModel().getColumn(viewColumn).getModelIndex();
					showTableColumnMenu(e, modelColumn);
				}
			}
		});

	    // The clicked button is the cell being edited, so the editing row, converted to a model
	    // index, identifies the source to drop.
	    new TableUtils.ButtonDeleteColumn(table, MetaMatrixTableModel.REMOVE_COLUMN)
	            .addActionListener(new ActionListener()
	    {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Remove the source corresponding to the table row. Use the model and not the view.
				((MetaMatrixTableModel) table.getModel()).removeRow(table.convertRowIndexToModel(table.getEditingRow()));
			}
	    });
	}

	protected void showTableColumnMenu(MouseEvent e, int modelColumn)
	{
		JPopupMenu menu = new JPopupMenu();
		// Only the date and keyframe columns get menu items; right-clicking any other header shows
		// an empty popup.
		if (modelColumn == MetaMatrixTableModel.DATE_COLUMN) {
			addMenuItem(menu, "Clear All", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					clearAllDates();
				}
			});
			addMenuItem(menu, "Create date ranges", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					createDateRanges();
				}
			});
		} else if (modelColumn == MetaMatrixTableModel.KEYFRAME_COLUMN) {
			addMenuItem(menu, "Select All", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					selectAllKeyframes();
				}
			});
			addMenuItem(menu, "Clear All", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					clearAllKeyframes();
				}
			});
		}
		menu.show(this, e.getX(), e.getY());
	}

	protected void clearAllKeyframes()
	{
		model.setAllKeyframes(false);
	}

	protected void selectAllKeyframes()
	{
		model.setAllKeyframes(true);
	}

	protected void clear()
	{
		model.clear();
	}
	
	protected void clearAllDates()
	{
		model.clearAllDates();
	}

	protected void createDateRanges()
	{
		// Dates are handed out in the model's current order, date order with undated sources last,
		// starting at the initial date and stepping with getNextDate for each following source;
		// the list is not re-sorted afterwards.
		DynamicMetaNetworkDialogs.CreateDateRangeDialog dlg = new DynamicMetaNetworkDialogs.CreateDateRangeDialog(null);
		dlg.setVisible(true);
		if (dlg.isOkay()) {
			Date date = dlg.getInitialDate();
			for (DynamicMetaNetworkImporterController.IMetaMatrixSource source : model.sourceList) {
				source.setDate(date);
				date = dlg.getNextDate(date);
			}
			model.fireTableDataChanged();
		}
	}

	private void addMenuItem(JPopupMenu menu, String title, ActionListener listener)
	{
		JMenuItem item = new JMenuItem(title);
		item.addActionListener(listener);
		menu.add(item);
	}

	private void layoutControls()
	{
		// Removing earlier children lets a second initialize call replace the old table instead of
		// adding another.
		removeAll();
		// Place the JTable into a JScrollPane so that its header shows.
		JScrollPane scrollPane = new JScrollPane(table);
		table.setFillsViewportHeight(true);
		table.setRowSelectionAllowed(false);
		table.setSurrendersFocusOnKeystroke(true);
		add(WindowUtils.alignLeft(scrollPane), BorderLayout.CENTER);
	}

	class MetaMatrixTableModel extends AbstractTableModel
	{
		/**
		 * getColumnCount returns 4 to match these indices; the remove column has an empty header
		 * name and a null value.
		 */
		final static int ID_COLUMN = 0;
		final static int DATE_COLUMN = 1;
		final static int KEYFRAME_COLUMN = 2;
		final static int REMOVE_COLUMN = 3;

		private final List<DynamicMetaNetworkImporterController.IMetaMatrixSource> sourceList;

		MetaMatrixTableModel(List<MetaMatrix> list)
		{
			sourceList = DynamicMetaNetworkImporterController.createMetaMatrixSourceList(list);
			DynamicMetaNetworkImporterController.sortSourceListByDate(sourceList);
		}

		public void removeRow(int row)
		{
			sourceList.remove(row);
			// The row is a model index; the caller converts it from the view first.
			fireTableRowsDeleted(row, row);
		}

		public void setAllKeyframes(boolean selected)
		{
			for (DynamicMetaNetworkImporterController.IMetaMatrixSource source : sourceList) {
				source.setKeyframe(selected);
			}
			fireTableDataChanged();
		}

		public void clear()
		{
			sourceList.clear();
			fireTableDataChanged();
		}

		public void clearAllDates()
		{
			for (DynamicMetaNetworkImporterController.IMetaMatrixSource source : sourceList) {
				source.setDate(null);
			}
			fireTableDataChanged();
		}

		/**
		 * @return a copy of the source list, sorted by date
		 */
		public List<DynamicMetaNetworkImporterController.IMetaMatrixSource> getMetaMatrixSourceList()
		{
			List<DynamicMetaNetworkImporterController.IMetaMatrixSource> list = 
				new ArrayList<DynamicMetaNetworkImporterController.IMetaMatrixSource>(sourceList);
			DynamicMetaNetworkImporterController.sortSourceListByDate(list);
			return list;
		}

		@Override
		public int getRowCount()
		{
			return sourceList.size();
		}

		@Override
		public int getColumnCount()
		{
			return 4;
		}

		@Override
		public String getColumnName(int column)
		{
			String name = "";
			if (column == ID_COLUMN) {
				name = "Meta-Network ID";
			} else if (column == DATE_COLUMN) {
				name = "Date";
			} else if (column == KEYFRAME_COLUMN) {
				name = "Import as keyframe?";
			}
			return name;
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			DynamicMetaNetworkImporterController.IMetaMatrixSource source = sourceList.get(row);
			if (column == ID_COLUMN) {
				return source.getId();
			} else if (column == DATE_COLUMN) {
				// Dates are shown and edited as DyNetML date strings, and setValueAt parses edited
				// text back with parseDate.
				return MetaMatrixFactory.createDynetmlDateString(source.getDate());
			} else if (column == KEYFRAME_COLUMN) {
				return source.isKeyframe();
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int column)
		{
			if (column == ID_COLUMN) {
				return String.class;
			} else if (column == DATE_COLUMN) {
				return String.class;
			} else if (column == KEYFRAME_COLUMN) {
				return Boolean.class;
			}
			return String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			// Every cell is editable, the remove column included, so its button editor receives
			// clicks.
			return true;
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			if (row >= getRowCount()) {
				return; // This can occur if a row is removed.
			}

			DynamicMetaNetworkImporterController.IMetaMatrixSource source = sourceList.get(row);
			if (column == ID_COLUMN) {
				source.setId((String) value);
			} else if (column == DATE_COLUMN) {
				// Re-sorting after a date change can move the edited source to another row, so the
				// whole table is refreshed.
				Date date = MetaMatrixFactory.parseDate((String) value);
				source.setDate(date);
				DynamicMetaNetworkImporterController.sortSourceListByDate(sourceList);
				fireTableDataChanged();
			} else if (column == KEYFRAME_COLUMN) {
				// getColumnClass reports Boolean for this column, so the table edits it with a
				// check box and hands back a Boolean.
				source.setKeyframe((Boolean) value);
			}
			fireTableCellUpdated(row, column);
		}
	}
}
