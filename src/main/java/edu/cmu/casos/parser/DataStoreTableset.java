/*
 * Groups tables by name under one tableset name and records the input format's type string.
 * isTransaction and isAssembly test that string. addTable builds each table with this tableset as
 * its parent and stores it under its short id, replacing any earlier table with the same id;
 * getDataStoreTableByName reads that same map. The type stays "" until setCasosParserFormatIn is
 * called, so both type tests are false before then.
 */
package edu.cmu.casos.parser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DataStoreTableset {

	HashMap fldsHash = new HashMap();
	String tablesetName = "";
	CasosParserFormatIn formatInObj = null;
	HashMap tables = new HashMap();
	String type = "";

	public DataStoreTableset(String id) {
		this.tablesetName = id;
		System.out.println("ADD TABLESET: " + tablesetName);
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
	
	public String getFld(String id) {
		return (String) fldsHash.get(id);
	}

	public DataStoreTable addTable(String id) {
		DataStoreTable dsT = new DataStoreTable(this, id);
		// A second table with the same id replaces the first in the map.
		tables.put(id, dsT);
		return dsT;

	}

	public void setCasosParserFormatIn(CasosParserFormatIn t) {
		formatInObj = t;
		// The type is read once here; toString and both type tests use this stored copy.
		type = formatInObj.getInType();
	}

	public CasosParserFormatIn getCasosParserFormatIn() {
		return formatInObj;
	}

	public String toString() {
		// No separator is inserted, so the name "sales" with type ASSEMBLY prints "salestype:
		// ASSEMBLY".
		return tablesetName + "type: "+  getType(); 
	}

	public HashMap getTables() {
		// The live map is returned, so changes a caller makes alter this tableset's tables.
		return tables;
	}
	
	public String getName() {
		return tablesetName;
	}
	
	public String getType() {
		return type;
	}
	
	public boolean isTransaction() {
		// Compares string contents, so this is true for any type string equal to the
		// literal.
		return "TRANSACTION".equals(getType());
	}

	public boolean isAssembly() {
		return "ASSEMBLY".equals(getType());
	}

	public DataStoreTable getDataStoreTableByName(String name)
	{
		// Returns null when no table has that short id.
		return (DataStoreTable) tables.get(name);	
	}
}
