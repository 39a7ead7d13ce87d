/*
 * Shows a window with two Swing tables: a status table whose cells are tinted by value and can be
 * sorted by clicking its header, and a summary table under it. The status table is sorted by
 * header clicks; the summary table is not. The constructor fills the per-column value-to-index
 * maps in unique from the status rows. The status renderer turns a value's index, its column and a
 * random offset into a colour from clist. update() extends those maps on the calling thread, then
 * queues the model swaps on the event thread. The status model re-sorts incoming rows by the last
 * chosen column and direction, so a refresh keeps the sort.
 */
package edu.cmu.casos.script;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

public class CondorTable extends JFrame {
	
	private static final Logger logger = Logger.getLogger(CondorTable.class);
	
	private static final long serialVersionUID = 8630973514846765788L;
	
	JTable status;
	JTable summary;
	/**
	 * Tint palette; a cell's colour is clist[(column + offset + valueIndex) % 9], so with offset
	 * 3, column 2 and value index 5 it is clist[10 % 9] = clist[1].
	 */
	Color[] clist = new Color[]
	                          {
			new Color (170, 170, 255),
			new Color (168, 207, 255),
			new Color (140, 239, 253),
			new Color (165, 254, 250),
			new Color (143, 254, 221),
			new Color (255, 255, 181),
			new Color (201, 222, 203),
			new Color (255, 168, 168),
			new Color (255, 172, 236)
	};
	
	/**
	 * One map per status column, in column order, from cell text to the order in which that text
	 * was first seen. Entries are only added, so a value keeps its colour across updates. The
	 * Name, LoadAv, Mem and ActvtyTime columns keep empty maps.
	 */
	ArrayList<Map<String,Integer>> unique;
	
	public CondorTable (ArrayList<String> statusC, ArrayList<ArrayList<String>> statusT, 
			ArrayList<String> summaryC, ArrayList<ArrayList<String>> summaryT)
	{
		super ("Condor Status");
		this.unique = new ArrayList<Map<String,Integer>> ();
		
		// setupHash and the renderer index unique by column position, so one map per status column
		// must exist before setupHash runs.
		for (int i = 0; i < statusC.size(); i++)
		{
			unique.add(new HashMap<String,Integer>());
		}
		
		setupHash (statusC, statusT);
		
		StatusTableModel statusM = new StatusTableModel (statusC, statusT);
		status = new JTable (statusM);
		status.setTableHeader (new StatusTableHeader (status.getColumnModel ()));
		JTableHeader statusHeader = status.getTableHeader ();
		statusHeader.setForeground (Color.white);
		statusHeader.setBackground (Color.black);
		statusHeader.setReorderingAllowed (false);
		// Header clicks re-sort statusM's rows; the listener is an inner instance bound to this
		// model.
		statusHeader.addMouseListener (statusM.new ColumnListener(status));
		
		Random rand = new Random ();
		// nextInt(10) gives an offset of 0 to 9, shifting which colour each value gets per window;
		// with nine colours, offsets 0 and 9 give the same colours.
		TableCellRenderer statusrenderer = new ColorTableCellRendered (rand.nextInt (10));
		try {
			// Registered for String, so it applies to columns whose class, taken from row 0, is
			// String.
			status.setDefaultRenderer (Class.forName ("java.lang.String"), statusrenderer);
		} catch (Exception ex) {
			logger.fatal("A fatal error has occurred.", ex);
			System.exit (1);
		}

		SummaryTableModel summaryM = new SummaryTableModel (summaryC, summaryT);
		summary = new JTable (summaryM);
		summary.setTableHeader (new StatusTableHeader (summary.getColumnModel ()));
		JTableHeader summaryHeader = summary.getTableHeader ();
		summaryHeader.setForeground (Color.white);
		summaryHeader.setBackground (Color.black);
		summaryHeader.setReorderingAllowed (false);
		
		setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
		JPanel panel = new JPanel (new BorderLayout (5, 5));
		JScrollPane scrollstatus = new JScrollPane (status);

		scrollstatus.setPreferredSize (new Dimension (700, 500));
		JScrollPane scrollsummary = new JScrollPane (summary);
		scrollsummary.setPreferredSize (new Dimension (700, 100));
		panel.add(scrollstatus, BorderLayout.CENTER);
		panel.add(scrollsummary, BorderLayout.SOUTH);
		setContentPane(panel);
	}
	
	private void setupHash (ArrayList<String> statusC, ArrayList<ArrayList<String>> statusT)
	{
		for (int i = 0; i < statusC.size(); i++)
		{
			if (statusC.get(i).equals("Name") || statusC.get(i).equals("LoadAv") || statusC.get(i).equals("Mem") || statusC.get(i).equals("ActvtyTime"))
			{
				continue;
			}
			
			Map<String, Integer> map = unique.get(i);
			synchronized (map)
			{
				for (int j = 0; j < statusT.size(); j++)
				{
					if (!map.containsKey(statusT.get(j).get(i)))
					{
						// The new index is the map's current size, so a column reading "Idle",
						// "Busy", "Idle" yields Idle=0 and Busy=1.
						map.put(statusT.get(j).get(i), new Integer(map.keySet().size()));
					}
				}	
			}

		}
	}
	
	public void update (ArrayList<String> statusC, ArrayList<ArrayList<String>> statusT,
			ArrayList<String> summaryC, ArrayList<ArrayList<String>> summaryT)
	{
		// Maps are extended before the models change, so values new in this refresh already have
		// an index when the rows are drawn.
		setupHash (statusC, statusT);
		
		Runnable updatelookstatus = new Runnable () {
			public void run ()
			{
				StatusTableModel statusmodel = (StatusTableModel)status.getModel ();
				statusmodel.update (statusC, statusT);
				
				status.updateUI ();
			}
		};
		// Model swaps run on the event thread; updateUI then resets the table's UI delegate so it
		// lays out and repaints with the new rows.
		SwingUtilities.invokeLater (updatelookstatus);
		
		Runnable updatelooksummary = new Runnable () {
			public void run ()
			{
				SummaryTableModel summarymodel = (SummaryTableModel)summary.getModel ();
				summarymodel.update (summaryC, summaryT);
				
				summary.updateUI ();
			}
		};
		SwingUtilities.invokeLater (updatelooksummary);
		
	}
	
	private class StatusTableHeader extends JTableHeader
	{
		
		private static final long serialVersionUID = -4143098645338978036L;

		public StatusTableHeader (TableColumnModel cm)
		{
			super (cm);
		}
	
	}
	
	private class ColorTableCellRendered extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = -2093657562736556433L;
		
		int offset;
		
		public ColorTableCellRendered (int offset)
		{
			this.offset = offset;
		}
		 
		public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component cell = super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);
			String colname = table.getColumnName (column);
			// These four columns are always white and have nothing in unique.
			if (colname.equals("Name") || colname.equals("LoadAv") || colname.equals("Mem") || colname.equals("ActvtyTime"))
			{
				cell.setBackground(Color.white);
			}
			else if (unique != null)
			{
				
				Map<String, Integer> map = unique.get (column);
				// A value with no index keeps the background set by DefaultTableCellRenderer.
				if (value != null && map!= null && map.containsKey(value))
				{
					int val = map.get (value);
					cell.setBackground (clist[(column + offset + val)%clist.length]);
				}
			}
			return cell;

		}
	}
	
	private class StatusTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 843165888769476658L;
		ArrayList<String> statusC;
		ArrayList<ArrayList<String>> statusT;
		
		/**
		 * -1 means no sort column; RowComparator then returns 0 for every pair, and
		 * Collections.sort is stable, so rows keep the order they arrived in.
		 */
		int columnIndexOrder;
		boolean isSortAsc;
		boolean isNumber;
		
		public StatusTableModel (ArrayList<String> statusC, ArrayList<ArrayList<String>> statusT)
		{
			this.statusC = statusC;
			this.statusT = statusT;
			this.columnIndexOrder = -1;
			this.isSortAsc = false;
			this.isNumber  = false;
		}

		
		public void update (ArrayList<String> statusC, ArrayList<ArrayList<String>> statusT)
		{
			this.statusC = statusC;
			this.statusT = statusT;
			// Sorts the caller's list in place with the remembered column, direction and numeric
			// flag.
			Collections.sort (this.statusT, new RowComparator(isSortAsc, columnIndexOrder, isNumber));
		}
		
		public int getColumnCount() {
			return statusC.size ();
		}

		public int getRowCount() {
			return statusT.size ();
		}

		public Class<? extends Object> getColumnClass (int column)
		{
			// The column type comes from the first row's cell, so at least one row must exist.
			return getValueAt (0, column).getClass ();
		}
		
		public String getColumnName (int columnIndex)
		{
			return statusC.get(columnIndex);
		}
		
		public Object getValueAt (int rowIndex, int colIndex)
		{
			return statusT.get (rowIndex).get (colIndex);
		}
		
		class ColumnListener extends MouseAdapter 
		{
			JTable table;
			
			public ColumnListener(JTable table)
			{
				this.table = table;
			}
			 
			public void mouseClicked(MouseEvent e) 
			{
				TableColumnModel cm = table.getColumnModel();
				int cmindex = cm.getColumnIndexAtX(e.getX());
				int mindex = cm.getColumn(cmindex).getModelIndex();
				
				if (mindex >= 0)
				{
					logger.info("Clicked");
					// A new column starts ascending; clicking the same column again flips the
					// direction.
					if (mindex != columnIndexOrder)
					{
						isSortAsc = true;
					}
					else
					{
						isSortAsc = !isSortAsc;
					}
					
					columnIndexOrder = mindex;
					
					// Mem and LoadAv use RowComparator's numeric path; all other columns compare
					// as text.
					if (statusC.get (columnIndexOrder).equals ("Mem") || statusC.get (columnIndexOrder).equals ("LoadAv"))
					{
						isNumber = true;
					}
					else
					{
						isNumber = false;
					}
					Collections.sort (statusT, new RowComparator(isSortAsc, columnIndexOrder, isNumber));
					// A whole-table change event makes the JTable reread every row after the
					// in-place sort.
					table.tableChanged(new TableModelEvent(StatusTableModel.this));
					table.repaint();
				}
			}
		}
		
	}
	
	class RowComparator implements Comparator<ArrayList<String>>
	{

		boolean isSortAsc;
		boolean isNumber;
		int columnIndex;
		
		public RowComparator (boolean isSortAsc, int columnIndex, boolean isNumber)
		{
			this.isSortAsc = isSortAsc;
			this.columnIndex = columnIndex;
			this.isNumber = isNumber;
		}
		
		public int compare(ArrayList<String> r1, ArrayList<String> r2)
		{
			// With no sort column, or a row too short to hold it, the two rows compare equal.
			if (columnIndex >= 0 && r1.size () > columnIndex && r2.size() > columnIndex)
			{
				if (!isNumber)
				{
					if (isSortAsc)
					{
						return r1.get(columnIndex).compareTo(r2.get(columnIndex));
					}
					else
					{
						return r2.get(columnIndex).compareTo(r1.get(columnIndex));
					}					
				}
				else
				{
					String s1; 
					String s2;
					
					if (isSortAsc)
					{
						s1 = r1.get(columnIndex);
						s2 = r2.get(columnIndex);
					}
					else
					{
						s1 = r2.get(columnIndex);
						s2 = r1.get(columnIndex);
					}
					
					// Numeric order: a shorter string is smaller, then characters are compared in
					// turn, so "9" sorts before "10" (length 1 against 2), unlike text order.
					int diffl = s1.length() - s2.length();
					if (diffl != 0) return diffl;
		
					for (int i = 0; i < s1.length(); i++)
					{
						int diff = s1.charAt(i) - s2.charAt(i);
						if (diff != 0)
						{
							return diff;
						}
					}
					
					return 0;
					
				}
			}
			
			return 0;
			
			
		}
	}
	
	private class SummaryTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 843165888769476658L;
		ArrayList<String> summaryC;
		ArrayList<ArrayList<String>> summaryT;
		public SummaryTableModel (ArrayList<String> summaryC, ArrayList<ArrayList<String>> summaryT)
		{
			this.summaryC = summaryC;
			this.summaryT = summaryT;
		}

		
		public void update (ArrayList<String> summaryC, ArrayList<ArrayList<String>> summaryT)
		{
			this.summaryC = summaryC;
			this.summaryT = summaryT;
		}
		
		public int getColumnCount() {
			// The extra column 0 has a blank header, so each summary row holds a leading cell and
			// then one value per summaryC entry.
			return summaryC.size () + 1;
		}

		public int getRowCount() {
			return summaryT.size ();
		}

		public Class<? extends Object> getColumnClass (int column)
		{
			return getValueAt (0, column).getClass ();
		}
		
		public String getColumnName (int columnIndex)
		{
			if (columnIndex == 0)
			{
				return "";
			}
			// Header names are shifted by one to skip the blank first column.
			return summaryC.get(columnIndex - 1);
		}
		
		public Object getValueAt (int rowIndex, int colIndex)
		{
			return summaryT.get (rowIndex).get (colIndex);
		}
		

		
	}
	

}
