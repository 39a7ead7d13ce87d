/*
 * Table model for picking nodes of one intelligence node set to act on. Rows come from that set's
 * input CSV file. The first four columns are selection, timing, event name and node name; the rest
 * show the CSV values. Selection and event name stay in step: ticking a row sets its event to the
 * second allowed event, and choosing the first event name clears the tick. setupEventSelection
 * must run before any selection edit, because setValueAt reads possibleEvent, which only that
 * method sets.
 */
package edu.cmu.casos.neartermanalysis.gui;

import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.IntelNodeSet;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.IntelligenceReport;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.IsolationNodeSelection;

import java.awt.Color;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class IsolationNodeSelectionModel extends AbstractTableModel implements IsolationNodeSelection{
	
	//"data" : Selection, timing, event, node name, other header info
	private IntelligenceReport intel;
	/**
	 * Kept as the caller's array, not copied; edits here change the caller's view too.
	 */
	private boolean[] selection;
	private int[] timing;
	private String[] eventName;
	private int nodeSetIndex;
	/**
	 * Stays null until setupEventSelection fills it.
	 */
	private String[] possibleEvent;
	
	public static final int NODE_ASCEND = 0;
	public static final int NODE_DESCEND = 1;
	public static final int MEASURE_ASCEND = 2;
	public static final int MEASURE_DESCEND = 3;
	public JTable table;
	public IntelNodeSet nodeSet;
	
	public IsolationNodeSelectionModel(IntelligenceReport intel, int nodeSetIndex,boolean selection[], int defaultTimingValue, JTable table, IntelNodeSet nodeSet)
	{
		this.nodeSet = nodeSet;
		this.table = table;
		this.intel = intel;
		this.nodeSetIndex = nodeSetIndex;
		this.selection = selection;
		
		// Sized to the CSV row count, so each row has its own timing and event name.
		timing = new int[intel.intelNodes.get(nodeSetIndex).inputCSVFile.length];
		eventName = new String[timing.length];
		for(int i=0; i<timing.length; i++)
			timing[i] = defaultTimingValue;
		
		// Each row starts with the first event name, which setValueAt treats as unselected.
		for(int i=0; i<timing.length; i++)
			eventName[i] = Event.eventName[0];
		
	}

	public int getColumnCount() {
		// Adds 4 to the header count, as getColumnName and getValueAt map CSV columns from
		// index 4.
		return intel.intelNodes.get(nodeSetIndex).inputCSVFile.headers.length+4;
	}
	
	public int getRowCount() {
		return intel.intelNodes.get(nodeSetIndex).inputCSVFile.length;
	}
	
	public String getColumnName(int column) {
		if(column ==0)
			return "Selection";
		else if(column ==1)
			return "Timing";
		else if(column ==2)
			return "Event";
		else if(column ==3)
			return "Name";
		else
			return intel.intelNodes.get(nodeSetIndex).inputCSVFile.headers[column-4];
	}
	
	/**
	 * Columns from 4 read the CSV values by offset, so column 4 is values[row][0].
	 */
	public Object getValueAt(int row, int column) {
		if(column == 0)
			return new Boolean(selection[row]);
		else if(column ==1)
			return new Integer(timing[row]);
		else if(column == 2)
			return eventName[row];
		else if(column ==3)
			return intel.intelNodes.get(nodeSetIndex).inputCSVFile.nodeName[row];
		else
			return new Double(intel.intelNodes.get(nodeSetIndex).inputCSVFile.values[row][column-4]);
	}
	
	// * choice to event type
	// agent, organization : event types 0 and 1
	// resource, knowledge : event types 0, 2 and 3
	public void setupEventSelection(JTable table)
	{
		JComboBox eventTypes = new JComboBox();
		
		eventTypes.setBackground(Color.yellow);
		// Built locally and stored in the field only at the end.
		String[] possibleEvent;
		// Node set ids are compared ignoring case; any id other than the four named ones gives an
		// empty list, so the combo box has no choices.
		if(	nodeSet.matNodeset.getId().equalsIgnoreCase("agent") ||
			nodeSet.matNodeset.getId().equalsIgnoreCase("organization"))
		{
			possibleEvent = new String[2];
			possibleEvent[0] = Event.eventName[0];
			possibleEvent[1] = Event.eventName[1];
		}
		else if(	nodeSet.matNodeset.getId().equalsIgnoreCase("resource") ||
					nodeSet.matNodeset.getId().equalsIgnoreCase("knowledge"))
		{
			possibleEvent = new String[3];
			possibleEvent[0] = Event.eventName[0];
			possibleEvent[1] = Event.eventName[2];
			possibleEvent[2] = Event.eventName[3];
		}
		else
			possibleEvent = new String[0];
		
		for(int i=0; i<possibleEvent.length; i++)
			eventTypes.addItem(possibleEvent[i]);
		
		// Relies on the view's column 2 being the Event column, as in the model order.
		TableColumn eventColumn = table.getColumnModel().getColumn(2);
		eventColumn.setCellEditor(new DefaultCellEditor(eventTypes));
		
		this.possibleEvent = possibleEvent;
	}
	
	// * the first three columns are editable
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Selection, timing and event are editable; the name and CSV columns are read only.
		if(columnIndex>2)
			return false;
		return true;
	}
	
		
	
	
	public void setupCellColor(JTable table){ 
		//setup render class type
		Color[] renderColor = new Color[table.getColumnCount()];
		// cell color
		for(int i=0; i<table.getRowCount(); i++)
			for(int j=0; j<table.getColumnCount(); j++)
				if( j >= 3)
					renderColor[j] = Color.lightGray;
				else
					renderColor[j] = Color.yellow;
		    	
		table.setDefaultRenderer(Color.class, new DefaultTableCellRenderer()); 
	}
	
	
	public Class getColumnClass(int columnIndex)
	{
		if(columnIndex==0)
			return (new Boolean(false)).getClass();
		else if(columnIndex==1)
			return (new Integer(1)).getClass();
		else if(columnIndex==2)
			return (new String()).getClass();
		else if(columnIndex==3)
			return (new String()).getClass();
		else
			return (new Double(1.0)).getClass();
	}
	
	// * jtable update
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// Edits to the name and CSV columns are dropped.
		if( columnIndex >= 3 )
			return;
		
		if(columnIndex ==0)
		{
			selection[rowIndex] = ((Boolean)aValue).booleanValue();
			
			// With two or more allowed events, ticking picks the second allowed event and
			// unticking picks the first. For an agent set, ticking sets the row to the second
			// event name. With zero or one allowed event, only the tick changes.
			if(possibleEvent.length > 1)
			{
				if(selection[rowIndex])
					eventName[rowIndex] = possibleEvent[1];
				else
					eventName[rowIndex] = possibleEvent[0];
			}
		}
		if(columnIndex ==1)
		{
			try
			{
				// The editor supplies an Integer here because getColumnClass reports Integer for
				// column 1.
				timing[rowIndex] = ((Integer)aValue).intValue();
			}
			catch(java.lang.NumberFormatException e)
			{
				JOptionPane.showMessageDialog(null, "Integer values are needed for the isolation timing",  "Parameter setting error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
		}
		if(columnIndex ==2)//eventType
		{
			eventName[rowIndex] = (String)aValue;
			// Any event other than the first counts as selected.
			if(eventName[rowIndex].equals(Event.eventName[0]))
				selection[rowIndex] = false;
			else
				selection[rowIndex] = true;
		}
		
		// Repaints the whole table instead of firing a model event, so the linked Selection or
		// Event cell is redrawn too.
		table.repaint();
	}
	
}
