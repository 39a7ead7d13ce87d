/*
 * Holds one named table of a tableset: its columns in the order they were added, a map of string
 * fields, and a link to the base table that holds its rows. The constructor needs a non-null
 * parent, because it builds and stores the id "<tablesetName>.<tableName>" at creation. A later
 * setParentTableset changes the parent but not that stored id. Columns are made through addColumn
 * so that each column knows its table, and they can then be found by position from their name.
 */
package edu.cmu.casos.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DataStoreTable {
	String tableName = "";
	String tableId = "";
	HashMap fldsHash = new HashMap();
	List<DataStoreColumn> columns = new ArrayList<DataStoreColumn>();
	DataStoreTableset parentDataStoreTableset = null;
	DataStoreBaseTable dataStoreBaseTable = null;

	public DataStoreTable(DataStoreTableset parent, String id) {
		this.tableName = id;
		System.out.println("ADD DataStoreTable: " + tableName);
		this.parentDataStoreTableset = parent;
		// The id is fixed here; for example, tableset "sales" and id "orders" give "sales.orders".
		this.tableId = parentDataStoreTableset.getName() + "." + id;
	}

	public DataStoreColumn addColumn(String id) {
		// Adding the same id twice appends a second column, which matters for the name lookup
		// below.
		DataStoreColumn dsC = new DataStoreColumn(this, id);
		columns.add(dsC);
		return dsC;
	}

	public String getFld(String id) {
		// Returns null when the id is absent; the cast assumes that every stored value is a
		// String.
		return (String) fldsHash.get(id);
	}

	public void addFldsHash(HashMap fHash) {
		// For the moment just copy the hash -- there should be no duplicates
		Set keys = fHash.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();
			String val = (String) fHash.get(id);
			fldsHash.put(id, val);
		}
		fldsHash = fHash;
	}

	public void setDataStoreBaseTable(DataStoreBaseTable dsBt) {
		dataStoreBaseTable = dsBt;
	}

	public DataStoreBaseTable getDataStoreBaseTable() {
		return dataStoreBaseTable;
	}

	public String toString() {
		// This is built from the parent's toString, which adds type text, so it differs from
		// getTableId.
		return this.parentDataStoreTableset.toString() + "." + tableName;
	}

	public String getName() {
		return tableName;
	}

	/*
	 * Return the full table id: "<tablesetName>.<tableName>".
	 */
	public String getTableId() {
		return tableId;
	}

	/*
	 * Get the parent Tableset
	 */
	public DataStoreTableset getParentTableset() {
		return parentDataStoreTableset;
	}

	public void setParentTableset(DataStoreTableset p) {
		this.parentDataStoreTableset = p;
	}

	/**
	 * The loop never breaks, so the last matching column wins: for columns a, b, a, the name "a"
	 * gives 2, and an unknown name gives -1. A null colName throws NullPointerException at the
	 * equals call.
	 */
	public int getColumnPosFromColumnName(String colName) {
		int pos = -1;
		Iterator iter = columns.iterator();
		int colNum = 0;
		while (iter.hasNext()) {
			DataStoreColumn col = (DataStoreColumn) iter.next();
			if (colName.equals(col.getName())) {
				pos = colNum;
			}
			colNum++;
		}
		return pos;
	}

}
