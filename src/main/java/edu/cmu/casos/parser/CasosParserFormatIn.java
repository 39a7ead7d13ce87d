/*
 * Base class for an input format. It holds the configuration node, data store, host parser and the
 * tables of one tableset. Its reading hooks do nothing and return false, null or empty strings.
 * loadTableset drives a read loop: getNext advances to the next message and
 * parseSingleMessageToTables stores it. setHostCasosParser must be called before doInit, because
 * doInit ends in setFields, which reads a setting from the host.
 */
package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.CasosCemapConfiguration;
import edu.cmu.casos.parser.configuration.Table;
import edu.cmu.casos.parser.configuration.Tables;
import edu.cmu.casos.parser.configuration.Tableset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CasosParserFormatIn {

	HashMap inputValues = new HashMap();
	CasosCemapConfiguration parentNode = null;
	/**
	 * Filled by doInit with the "table" children of the tableset's "tables" node, in sequence
	 * order.
	 */
	List tablesObjs = new ArrayList();
	HashMap dbFlds = new HashMap();
	List fldList;
	DataStore dataStore = null;
	CasosParser hostCasosParser = null;
	/**
	 * Copied from the host by setFields; logToExecutionConsoleDisplay reads the host setting
	 * directly instead.
	 */
	Boolean remoteDebugging = false;
	Tableset tableset = null;
	
	/**
	 * Children are looked up by sequence numbers 1 through the child count. Example: with three
	 * children, one of them not a "table", two tables are collected.
	 */
	public void doInit(Tableset ts){
		this.tableset = ts;
		Tables tablesObj = (Tables)tableset.getFirstChildByTagName("tables");
		HashMap tempHash = tablesObj.getChildren();
		int numTables = tempHash.size();
		// children are addressed by sequence number starting at 1
		for(int i = 1; i <= numTables; i++){
			AnyNode thisNode = tablesObj.getChildBySeqNum(i);
			if(thisNode.getTagName().equals("table"))
				tablesObjs.add((Table)thisNode);
		}
		dbFlds = tableset.getFldsHash(); 
		setFields();
	}
	
	public void setFields() {
		remoteDebugging = getHostCasosParser().getRemoteDebuggingSetting();
	}
	
	public void setParentCasosCemapConfiguration(CasosCemapConfiguration p) {
		parentNode = p;
	}
	
	public CasosCemapConfiguration getParentCasosCemapConfiguration() {
		return parentNode;
	}

	public void setDataStore(DataStore ds) {
		dataStore = ds;
	}
	
	public DataStore getDataStore() {
		return dataStore;
	}
	
	public void setHostCasosParser(CasosParser pCP) {
		hostCasosParser = pCP;
	}
	
	public CasosParser getHostCasosParser() {
		return hostCasosParser;
	}
	
	public String getInType() {
		return "";
	}

	public void open()
	throws Exception
	{
	}
	
	
	/**
	 * The base version returns false, so loadTableset's loop runs zero times unless a format
	 * overrides it.
	 */
	public boolean getNext()
	throws Exception
	{
		return false;
	}

	
	public void close() {
		
	}
	
	public msgObj getCurrentMsgObj() {
		
		return null;
	}
	
	
	public void doDatabase(CasosParserFormatOut outObj)
	{
		
	}
	
	public void getInputValues() {
	}
	
	
	public void loadTable(String indexName, DataStoreBaseTable rt){	
	}
	
	public void parseSingleMessageToTables(DataStoreTableset dsTs){
		
	}
	
	
	/**
	 * Any exception from getNext or parsing is printed with the tableset name and not rethrown, so
	 * the loop stops and the remaining messages are skipped.
	 */
	public void loadTableset(DataStoreTableset dsTs)
	{
		try{
			
			while(getNext()){
				parseSingleMessageToTables(dsTs);
			}
		
		}catch(Exception e){
			System.out.println("EXCEPTION IN CasosParserFormatIn.loadTableset():" + dsTs.tablesetName  + ";" + e);
		}		
		
	}
	
	
	public String getNodeType() {
		return "";
	}
	
	public String getNodeName() {
		return "";
	}

	public void setNodeName(String s) {
		
	}
	
	public void askValues() {
		
	}
	
	/**
	 * Returns null rather than an empty array, so callers must check before iterating.
	 */
	public String[] getTableNames() {
		return null;
	}

	public String[] getColumnNamesForTable(String table) {
		return null;
	}

	public void setTableset(Tableset ts) {
		this.tableset = ts;
	}
	
	public Tableset getTableset() {
		return this.tableset;
	}
	
	public void helloWorld() {
		System.out.println("hello WorldFormatIn");
	}
	
	/**
	 * Does nothing without a host parser. Otherwise it writes to the main frame's console if one
	 * exists, and also prints to standard output when remote debugging is on.
	 */
	public void logToExecutionConsoleDisplay(String msg)
	{
		if (null != hostCasosParser)
		{
			if (null != hostCasosParser.getHostPMainFrame())
			{
				hostCasosParser.getHostPMainFrame().logToExecutionConsoleDisplay(msg);
			}
			if (hostCasosParser.getRemoteDebuggingSetting()) 
			{
				System.out.println("EXEC LOG:"+msg);
			}
		}
	}
	
}
