/*
 * Holds the rows of one base table in memory and pushes each added row to registered listeners.
 * addRow first notifies the Observable model, then lets fireEvent2 hand every listener the row
 * reduced to its own request's columns, and only then queues the row. Queued rows can be read in
 * order through hasNext and getNext, or by index through hasRecNum and getRecNum. On first use,
 * hasRecNum asks the input format to load the table with cmd. registerExec2 keeps three lists
 * aligned with the listener order in eventModel2.
 */
package edu.cmu.casos.parser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;

import javax.swing.event.EventListenerList;

public class DataStoreBaseTable  {
	String[] fields;
	String tableId;
	String cmd;
	CasosParserFormatIn inFormat;
	/**
	 * curRow is the index of the next row getNext returns. totalRows counts addRow calls, so it
	 * matches dataQue's size.
	 */
	int curRow;
	int totalRows;
	/**
	 * Makes hasRecNum trigger the load at most once.
	 */
	boolean cmdExecuted = false;
	DataStore parentDataStore = null;
	DataStoreEvent eventModel = new DataStoreEvent();
	protected EventListenerList eventModel2 = new EventListenerList( );  // holds DataStoreEvent2ListenerInterface listeners
	protected EventListenerList eventModel2b = new EventListenerList( );  // holds DataStoreEvent2ListenerInterface listeners
	/**
	 * Entry k belongs to the k-th listener added to eventModel2. fireEvent2 relies on that
	 * alignment.
	 */
	List <CasosParserFormatOut> eventModel2FormatOut = new ArrayList <CasosParserFormatOut> ();  // holds the CasosParserFormatOut of each listener
	List <int[]> eventModel2ColumnPositionMapping = new ArrayList <int[]> ();  // holds ColumPositionMapping listeners
	List <DataStoreRequest> eventModel2DataStoreRequest = new ArrayList <DataStoreRequest> ();  // holds the DataStoreRequest of each listener

	/**
	 * addRow adds each row; getNext and getRecNum index it.
	 */
	LinkedList dataQue = new LinkedList();    // keeps list of rows to putput

    public void publishRowOfTable( DataStoreTable dsT, String[] rowOfData) {
    }

	public void setParentDataStore(DataStore ds) {
        parentDataStore = ds;
	}

    public DataStoreBaseTable(String tId, String inx, String[] fields) {
        tableId = tId;
        totalRows = 0;
        cmd = inx;
        this.fields = fields;
    }

    public DataStoreBaseTable(String tId) {
        tableId = tId;
        totalRows = 0;
    }

    public void registerExecXXXXX(Observer o) {
        eventModel.addObserver(o);
    }
    
    /**
     * Appends to the listener list and to the three side lists in a single step, keeping their
     * indexes aligned.
     */
    public void registerExec2(DataStoreRequest dsR,
							CasosParserFormatOut f,
							DataStoreEvent2ListenerInterface o,
							int[] columnPositionMapping) {
        eventModel2.add(DataStoreEvent2ListenerInterface.class, o);
        eventModel2FormatOut.add(f);
        eventModel2ColumnPositionMapping.add(columnPositionMapping);
        eventModel2DataStoreRequest.add(dsR);
    }

    public void setCmd(String sql) {
        cmd = sql;
	}

    public void setFields(String[] fields) {
        this.fields = fields;
	}

    public String getCmd() {
        return cmd;
	}

    public void setInFormat(CasosParserFormatIn i)     {
        inFormat = i;
	}

	//
    //  returns true if another row is available else
    //  false.
    //
    public boolean hasNext() {
        // totalRows counts rows passed to addRow, each of which is kept in dataQue.
        return curRow < totalRows;
	}

    public String getId() {
        return tableId;
	}

    /**
     * No bounds check here: callers must test hasNext first, or LinkedList.get throws.
     */
    public String[] getNext() {
        String[] row = (String[]) dataQue.get(curRow++);
        return row;
    }

    public void addRow(String[] r) {
        eventModel.setDataRow(r);
        eventModel.setChanged();

        // Listeners run before the row is queued and counted, so during a callback hasNext and
        // dataQue do not yet include this row.
        DataStoreEvent2 dse2 = new DataStoreEvent2(r);
        dse2.setDataRow(r);
        fireEvent2( dse2 );

		dataQue.add(r);
		totalRows++;
	}


    public void addRow(String[] r, Boolean wantToIncrementCounter) {
        // A null Boolean throws on unboxing. Incrementing needs parentDataStore set, and that
        // store's execute to have run.
        if (wantToIncrementCounter) parentDataStore.incrementProgressCounter();
    	addRow(r);
	}

	public void fireEvent2(DataStoreEvent2 evt) {

		try {
        	Object[] listeners = eventModel2.getListenerList();
        	// Process the listeners first to last, notifying those
        	// that are interested in this event
        	int formatNum = 0;
        	// EventListenerList stores (class, listener) pairs side by side, hence the step of 2
        	// and the listener at i+1. formatNum counts matching listeners and indexes the aligned
        	// lists.
        	for (int i = 0; i < listeners.length; i+=2) {
				if (listeners[i]==DataStoreEvent2ListenerInterface.class) {
					int[] columnPostionMapping;
					DataStoreRequest dsR = eventModel2DataStoreRequest.get(formatNum);
					String[] origDataRow = evt.getDataRow();
					columnPostionMapping = dsR.getColumnPostionMapping();
					String [] newDataRow = new String[columnPostionMapping.length];
					for (int j = 0; j < columnPostionMapping.length; j++) {
						// For example, mapping [2,0] on row {"a","b","c"} gives {"c","a"}. A
						// position of -1, or one past the row's end, throws. The catch below then
						// stops notification of the remaining listeners for this row.
						newDataRow[j] = origDataRow[columnPostionMapping[j]];
					}
					// The same event object is reused for every listener. A listener that keeps
					// evt will later see the mapped row and request set for the next listener.
					evt.setMappedDataRow(newDataRow);
					evt.setDataStoreRequest(dsR);

					((DataStoreEvent2ListenerInterface)listeners[i+1]).dataRowWasAdded(evt, eventModel2FormatOut.get(formatNum));
					formatNum++;
            	}
        	}
		} catch(Exception e) {
			System.out.println("In EX DataStoreBaseTable.fireEvent2: EXCEPTION:" + e);
		}
	}

    /**
     * The first call makes the input format load the whole table. After that, rNum is only
     * compared with the number of queued rows.
     */
    public boolean hasRecNum(int rNum) {
        if (! cmdExecuted) {
            inFormat.loadTable(cmd, this);
            cmdExecuted = true;
        }
        return rNum < dataQue.size();
	}

    public String[] getRecNum(int rNum) {
        String[] row = (String[]) dataQue.get(rNum);
        return row;
    }

    public String[] getFields() {
        return fields;
    }

    public boolean hasField(String wantFld) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equals(wantFld)) return true;
        }
        return false;
    }

    public int getFieldPos(String wantFld) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equals(wantFld)) return i;
        }
        return -1;
    }
     
    /**
     * Names are split on commas without trimming, so "a, b" looks for a field called " b". The
     * result is true only if every part is a field; "a,b" against fields {a,b,c} is true.
     */
    public boolean hasCmdStr(String cmdStr) {
        // determines if this base table contains a cmdStr
        // cmdStr may have multiple field names separated by commas

        String[] parts = cmdStr.split(",");

        int numFound = 0;

        for (int i = 0; i < parts.length; i++) {
            if (hasField(parts[i])) {
                numFound++;
            }
        }

        if (numFound == parts.length) return true;
        else return false;
    }

    /**
     * A name that matches no field gets -1 at its position.
     */
    public int[] getCmdStrPositions(String cmdStr) {
        System.out . println("In DataStoreBaseTable.getCmdStrPositions():" + cmdStr );
        String[] parts = cmdStr.split(",");
        int[] places = new int[parts.length];
        for (int i = 0; i < places.length; i++) {
            places[i] = getFieldPos(parts[i]);
        }
        return places;
    }

    @Override
    public String toString() {
        return tableId;
    }
}
