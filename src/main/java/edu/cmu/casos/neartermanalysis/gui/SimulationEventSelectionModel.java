/*
 * Table model for choosing event instances, with one row per instance of an Event. Each row has an
 * editable checkbox column, followed by read-only node type, node title, timing and event-type
 * name taken from the Event's parallel arrays. The selection array holds one flag per row and is
 * the only state the table edits. setEvent swaps in a new event; it keeps existing flags when the
 * new event has at least as many instances, and adds unchecked flags for the new rows.
 */
package edu.cmu.casos.neartermanalysis.gui;

import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;

import javax.swing.table.AbstractTableModel;

public class SimulationEventSelectionModel extends AbstractTableModel
{
	private Event event;
	private String[] head = 
	{
		"Selection",
		"Node type",
		"Node name",
		"Timing",
		"Event Type"
	};
	
	public boolean[] selection;
	
	public void setEvent(Event event)
	{
		// A null event is replaced by an empty Event, and all flags are dropped.
		if(event==null)
		{
			this.event = new Event();
			selection = new boolean[0];
			return;
		}
		// If the new event has fewer instances than there are flags, the event is stored, all flags
		// are cleared and the method returns.
		if(event.length<selection.length)
		{
			this.event = event;
			selection = new boolean[event.length];
			for(int i=0;i<event.length;i++)
			{
				selection[i]=false;
			}
			
			return;
		}
		
		this.event = event;
		
		// Example: with flags [true, false] and an event of 4 instances, tmp becomes [true, false,
		// false, false].
		boolean[] tmp = new boolean[event.length];
		for(int i=0;i<selection.length;i++)
		{
			tmp[i]=selection[i];
		}
		for(int i=selection.length;i<event.length;i++)
		{
			tmp[i]=false;
		}
		for(int i=0;i<event.length;i++)
		{
			for(int j=0;j<head.length;j++)
			{
				fireTableCellUpdated(i, j);
			}
		}
		
		selection = tmp;
		
	}
	
	public SimulationEventSelectionModel(Event event)
	{
		this.event = event;
		// event must be non-null here, because its length sizes the flags.
		selection = new boolean[event.length];
		for(int i=0;i<selection.length;i++) selection[i]=false;
	}

	@Override
	public int getColumnCount()
	{
		return head.length;
	}

	@Override
	public int getRowCount() 
	{
		return event.length;
	}
	
	@Override
    public String getColumnName(int column) 
	{
        return head[column];
    }

	@Override
	public Object getValueAt(int row, int column)
	{
		if(column==0) return new Boolean(selection[row]);
		if(column==1) return event.nodeType[row];
		if(column==2) return event.nodeTitle[row];
		if(column==3) return event.timing[row];
		// The stored event type is an index into Event.eventName.
		if(column==4) return Event.eventName[event.eventType[row]];
		return null;
	}
	
	/**
	 * Returning Boolean for column 0 lets JTable draw and edit that column as a checkbox; the
	 * other columns are strings.
	 */
	public Class getColumnClass(int column)
    {
		if(column==0)
		{
			return ((new Boolean(false)).getClass());
		}
		else
		{
			return ((new String()).getClass());
		}
    }
	
	public boolean isCellEditable(int row, int column) 
	{
		if(column==0)
		{
			return(true);
		}
		else
		{
			return(false);
		}
    }

	public void setValueAt(Object value, int row, int column) 
	{
		// Only the checkbox column is written; calls for the other, read-only columns are ignored.
		if(column==0)
		{
			boolean s_v = ((Boolean)value).booleanValue(); 
		    selection[row] = s_v;
			fireTableCellUpdated(row, column);
		}
    }
}
