package edu.cmu.casos.parser;


import edu.cmu.casos.parser.configuration.Table;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
* This is a formatIn class, making tableset objects from CSV messages 
*
*/
public class formatLinkedInCSVTableset extends CasosParserFormatIn {
	int msgCount = 0;
	int i = 0;
	/**
	 * One parser is shared across every line, and parse() hands back its internal list, so each
	 * result must be used before the next call.
	 */
	CSV csv = new CSV();
	BufferedReader br;
	String line;
	String inputFilePath;
	String nodeName = "";
	int numPreHeaderLinesToSkip = 0;
	int numHeaderLines = 1;
	Properties props = new Properties();
	String egoName = "";
	
	/**
	 * Get the specific fields
	 */
	public void setFields() {
		inputFilePath = tableset.getFld("InputFile");
		egoName = tableset.getFld("EgoName");
	}
	public void setInputFile(String f) {
		inputFilePath = f;
	}
	public void getInputValues() {}
	
	public String getInType() {
		return "TRANSACTION";
	}
	
	public void askValues() {
		
	}
	public String[] getTableNames() {
		String[] x = { "TABLE1" };
		return x;
	}
	public String[] getColumnNamesForTable (String table) {
		String[] x = { "col1","col2","col3" };
		if(table.equalsIgnoreCase("TABLE1")){
			return x;
		}
		else{
			return null;}

	}

	
	/**
	 *  Open the file that is being read one message at a time
	 */
	public void open() {
		try {
			InputStream inputStream;
			if(ParserUtils.isURL(inputFilePath)){
				URL url;
				if(ParserUtils.isSSL(inputFilePath)){
					Security.addProvider(Security.getProvider("SunJSSE"));

					System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
					url = new URL(inputFilePath);

					URLConnection con = null;
					try {
						con = url.openConnection();
					} catch (IOException e) {
						System.out.println("ERROR:"+e);
						
					}
				}
				else{
					url = new URL(inputFilePath);	
				}
				inputStream = url.openStream();
			}
			else{
				File inFile = new File(inputFilePath);
				inputStream = new FileInputStream(inFile);
			}

			br = new BufferedReader(new InputStreamReader(inputStream));
			
			// Lines before the header are read and discarded; with the default of zero this loop
			// does nothing.
			for(int i = 1; i <= numPreHeaderLinesToSkip; i++) {
				line = br.readLine();
			}
			
			// header lines are parsed but their values are not kept
			for(int i = 1; i <= numHeaderLines; i++) {
				line = br.readLine();
				if(line != null){
					Iterator e = csv.parse(line).iterator();
					while (e.hasNext()) {
						e.next();
					}
				}
			}
		} catch (Exception e) {
			System.out.println("exception in TXT open" + e);
		}
	}
	
	public boolean getNext() {
		System.out.println("IN formatLinkedInCSVTableset.getNext()");
		try {
			line = br.readLine();
			if (line == null) {
				
				System.out.println("formatLinkedInCSVTableset.getNext() line == null");
				return false;
			} else {

				System.out.println("IN formatLinkedInCSVTableset.getNext() line != null: (msgCount):(" + msgCount + "):" + line);
				msgCount++;

				// These replace the literal two-character texts "/n" and "/r", not newline or
				// carriage return; readLine has already stripped the line terminator.
				line = line.replace("/n", "");
				line = line.replace("/r", "");
				// A parse failure is caught below, and the method then returns false, so reading
				// stops at a bad line.
				Iterator e = csv.parse(line).iterator();
				fldList = new ArrayList();
				while (e.hasNext()) {
					String fldVal = (String)e.next();
					fldList.add(fldVal);
				}
			}
		} catch (Exception e) {
			System.out.println("exception in formatLinkedInCSVTableset getNext" + e);
			return false;
		}
		System.out.println("IN formatLinkedInCSVTableset.getNext() leaving method with a TRUE");
		return true;
	}
	
	public void close() {}
	
	public void parseSingleMessageToTables(DataStoreTableset dsTs) {
		System.out.println("IN formatLinkedInCSVTableset.PARSEINGSINGLEMESG TO TABLES");
		
		Table tableObj = (Table) tablesObjs.get(0);
		String tableName = tableObj.getId();
		DataStoreTable dsT = dsTs.getDataStoreTableByName(tableName);
		DataStoreBaseTable dsBt = dsT.getDataStoreBaseTable();
		
		//STEP 1: need JUST a list of Strings for the ROW to add.
		List subFldList = new ArrayList();
		subFldList.add(egoName);
		// Field 0 and field 2 are joined into one name; apostrophes in field 2 become spaces, so
		// "O'Neil" becomes "O Neil".
		String fName = (String) fldList.get(0);
		String lName = ((String) fldList.get(2)).replaceAll("'", " ");
		subFldList.add(fName +" "+lName); //(at 1)first name and last name mushed
		
		// Every parsed field follows the ego and the joined name, so a row of n fields becomes n +
		// 2 values.
		Iterator e = fldList.iterator();
		while (e.hasNext()) {
			String fldVal = (String)e.next();
			subFldList.add(fldVal);
		}
		
		
		String[] row = (String[]) subFldList.toArray(new String[subFldList.size()]);

		dsBt.addRow(row, true);

		//////////////////////////
		//SECOND TABLE
		/////////////////////////////////////
		
		Table tableObj2 = (Table) tablesObjs.get(1);
		String tableName2 = tableObj2.getId();
		DataStoreTable dsT2 = dsTs.getDataStoreTableByName(tableName2);
		DataStoreBaseTable dsBt2 = dsT2.getDataStoreBaseTable();
		
		//STEP 1: need JUST a list of Strings for the ROW to add.
		List subFldList2 = new ArrayList();
		subFldList2.add(egoName);
		//at 1
		String fName2 = (String) fldList.get(0);
		String lName2 = ((String) fldList.get(2)).replaceAll("'", " ");
		// This uses fName and lName from the first table, which hold the same values as fName2 and
		// lName2.
		subFldList2.add(fName +" "+lName);
		
		//at 2
		subFldList2.add(fldList.get(0));
		
		//at 3
		subFldList2.add( ((String) fldList.get(2)).replaceAll("'", " ") );
		
		//at 4
		subFldList2.add( fldList.get(4) );
		
		//at 5
		subFldList2.add( fldList.get(20) );
		
		//at 6
		subFldList2.add( fldList.get(21) );
		
		
 
		
		String[] row2 = (String[]) subFldList2.toArray(new String[subFldList2.size()]);

		dsBt2.addRow(row2, true);
		
		System.out.println("IN formatLinkedInCSVTablesett.parseSingleMessageToTables LEAVING!!!!");

		
	}

	public void doDatabase(CasosParserFormatOut formatOut) {
	}
	
	
	
	
	public class CSV {
		public static final char DEFAULT_SEP = ',';
		
		public CSV() { this(DEFAULT_SEP); }
		public CSV(char sep) { fieldSep = sep; }
		
		protected List list = new ArrayList();
		protected char fieldSep;
		
		public List parse(String line) {
			StringBuffer sb = new StringBuffer();
			// The same list object is returned on every call, so a caller keeping the result sees
			// it overwritten by the next parse.
			list.clear();  // recycle to reduce garbage
			int i = 0;
			
			// An empty line yields one empty field, not an empty list.
			if(line.length() == 0) {
				list.add(line);
				return list;
			}
			
			do {
				sb.setLength(0);
				if( i<line.length() && line.charAt(i) == '\"') 
					i = advQuoted(line, sb, ++i); // skip quote
				else i = advPlain(line, sb, i);
				list.add(sb.toString());
				// This steps past the separator; a trailing separator, as in "a,", runs the loop
				// once more to add an empty last field.
				i++;
			} while(i<line.length() || (i==line.length() && line.charAt(i-1)==fieldSep));
			
			return list;
		}
		
		// advance & return index past Quoted string
		protected int advQuoted(String s, StringBuffer sb, int i)
		{
			int j;
			int len = s.length();
			for(j=i; j<len; j++) {
				if(s.charAt(j) == '\"' && j+1<len) {
					// A doubled quote inside a quoted field is skipped once here, and the second
					// quote is appended, so "" becomes ".
					if(s.charAt(j+1) == '\"') j++; // skip escape char
					else if(s.charAt(j+1) == fieldSep) { //next delimeter
						j++; // skip end quotes
						break;
					}			                          
				}
				else if(s.charAt(j) == '\"' && j+1==len) { // end quotes at end of line
					break; //done
				}
				sb.append(s.charAt(j));	// regular character.
			}
			return j;
		}
		
		// advance & return index to next fieldDelim (or EOL)
		protected int advPlain(String s, StringBuffer sb, int i)
		{
			// With no separator left, the rest of the line is the field and the returned index
			// equals the length, which ends parse.
			int j = s.indexOf(fieldSep, i); // look for separator
			if( j == -1) { // none found
				sb.append(s.substring(i));
				return s.length();
			}
			else {
				sb.append(s.substring(i, j));
				return j;
			}
		} 
	}

	@Override
	public void loadTable(String cmdStr, DataStoreBaseTable rt) {
		
	}
	
}
