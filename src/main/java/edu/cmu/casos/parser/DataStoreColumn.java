/*
 * Names one column and keeps the table it belongs to; toString returns the name.
 */
package edu.cmu.casos.parser;

public class DataStoreColumn {
	DataStoreTable parentDataStoreTable = null;
	String name = "";

	public DataStoreColumn(DataStoreTable parent,String id) {
		name = id;
		parentDataStoreTable = parent;
	}

	public String toString() {
		return getName();
	}

    public String getName() {
        return name;
    }
}
