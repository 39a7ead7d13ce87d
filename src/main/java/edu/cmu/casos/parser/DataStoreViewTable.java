package edu.cmu.casos.parser;

/*
 * This table interface assumes the following:
 * Each thread gets a new object
 * No other thread can/will add any additional data.
 */
public class DataStoreViewTable {

	int nextRow = 0;
	DataStoreBaseTable baseTableObj;
	String origCmdStr;
	int[] useFieldNums;
	int numCmdFields;
	
	/**
	 * Reads rows of a base table in order, restricted to the fields the comma-separated
	 * command string lists.
	 */
	public DataStoreViewTable( String cmdStr, DataStoreBaseTable bTObj) {
		baseTableObj =  bTObj;
		origCmdStr = cmdStr;
		baseTableObj.getFields( );
		String[] cols = cmdStr.split(","); 
		numCmdFields = cols.length;
		// Generate a fieldNum-to-Position mapping
		useFieldNums = bTObj.getCmdStrPositions( cmdStr ); 
	}
	
	public boolean hasNext( ) {
		return baseTableObj.hasRecNum( nextRow );
	}
	
	public String[] getNext( ) {
		// Copies the numCmdFields requested values of the base row, located via useFieldNums.
		String[] baseRow = baseTableObj.getRecNum( nextRow++ );
		// Create new row.
		String[] viewRow = new String[numCmdFields];
		int i;
		for( i = 0; i < numCmdFields; i++ ) {
			viewRow[i] = baseRow[useFieldNums[i]];
		}
		return viewRow;
	}
	
	
} // EOF
