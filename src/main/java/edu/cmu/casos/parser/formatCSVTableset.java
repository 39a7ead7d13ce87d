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
 * Reads a delimited text file or URL one line per record; each record becomes one row of the first
 * configured table.
 */
class formatCSVTableset extends CasosParserFormatIn 
{
	 

	int msgCount = 0;
	int i = 0;
	
	CSV csv = new CSV();
	
	BufferedReader br; 
	String line;
	
	
	String inputFilePath;
	String nodeName = "";
	int numPreHeaderLinesToSkip = 0;
	int numHeaderLines = 0; 
	
	Properties props = new Properties();


	public formatCSVTableset() {
		
		
	}
	
	public void setFields ()
	{
		inputFilePath = tableset.getFld("InputFile");
		// Prefixing "0" lets an empty field parse as 0; "5" becomes "05", which is still 5. A
		// negative value such as "-1" becomes "0-1" and throws.
		numPreHeaderLinesToSkip = Integer.parseInt("0"+tableset.getFld("numPreHeaderLinesToSkip"));
		numHeaderLines = Integer.parseInt("0"+tableset.getFld("numHeaderLines"));
		
		
			 
	}
	
	public void setInputFile(String f)
	{
		inputFilePath=f;
		
		
	}
	
	public void getInputValues()
	{
	}
	
	public String getInType()
	{
		return ("TRANSACTION");
	}

	public String getNodeType()
	{
		return "TXT";
	}
	
	public String getNodeName()
	{
		return nodeName;
	}
	public void setNodeName(String s)
	{
		nodeName = s;
	}
	
	public void askValues()
	{	
	}
	
	public String[] getTableNames()
	{
		String[] x = {"TABLE1"};
		return x;
	}

	public String[] getColumnNamesForTable(String table)
	{
		String[] x = {"col1", "col2", "col3"};
		if (table.equalsIgnoreCase("TABLE1"))
		{
			return x;
		}
		else
		{
			return null;
		}
	}
	/**
	 * Leaves the reader positioned at the first data row. Any failure is printed and br stays
	 * null, so a later getNext prints an exception and returns false.
	 */
	public void open()
	{
		
		
		try
		{
			InputStream inputStream;

			if (ParserUtils.isURL(inputFilePath))
			{
				URL url;
				URLConnection con;
	
				if (ParserUtils.isSSL(inputFilePath))
				{
					Security.addProvider(Security.getProvider("SunJSSE"));
					System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
					url = new URL(inputFilePath);
				
				
	
					con = null;
					try{
						con = url.openConnection();
						} catch (IOException e) { System.out.println("ERROR:"+e);}	
				}
				else
				{
					url = new URL(inputFilePath);
				}
				inputStream = url.openStream();
			}
			else 
			{
				File inFile = new File(inputFilePath);
				inputStream = new FileInputStream(inFile);
				
			}
			br = new BufferedReader(new InputStreamReader(inputStream));
			int i;
			// Pre-header lines are discarded unparsed; reaching end of file here just yields null
			// lines.
			for (i=1;i<=numPreHeaderLinesToSkip;i++)
			{
				line = br.readLine();
			}
			// header lines are parsed but their fields are not kept
			for (i=1;i<=numHeaderLines;i++)
			{
				line = br.readLine();
				if (line != null)
				{
					Iterator e = csv.parse(line).iterator();
					while (e.hasNext())
					{
						e.next();
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("exception in TXT open"+e);
		}

	}



	/**
	 * Returns false at end of input. After a read or parse exception it also returns false.
	 */
	public boolean getNext()
	{
		System.out.println("IN formatCSVTablest.getNext()");
		try
		{
			line = br.readLine();
			
			if (line == null)
			{
				System.out.println("IN formatCSVTablest.getNext() line == null");
				return false;
			}
			else
			{
				System.out.println("IN formatCSVTablest.getNext() line != null: (msgCount):("+msgCount+"):"+line);
				msgCount++;
			}

			// readLine already strips line terminators, so these only remove stray characters
			// inside the line.
			line=line.replace("\n","");
			line=line.replace("\r","");
			
			
			
			Iterator e = csv.parse(line).iterator();
			// A fresh list is required because csv.parse reuses and clears one shared list on
			// every call.
			fldList = new ArrayList();
			String fldVal;
			while (e.hasNext())
			{
				fldVal = (String) e.next();
				fldList.add(fldVal);
			}
		}
		catch (Exception e)
		{
			System.out.println("exception in CSV getNext"+e);
			return false;
		}
		System.out.println("IN formatCSVTablest.getNext() leaving method with a TRUE");
		return true;
	}

	public void close()
	{
	}
	public void loadTable(String cmdStr, DataStoreBaseTable rt)
	{
	}
	public void doDatabase(CasosParserFormatOut outObj)
	{
	}
	
	/**
	 * Only tablesObjs.get(0) is written to; the row holds exactly as many columns as the line had
	 * fields.
	 */
	public void parseSingleMessageToTables(DataStoreTableset dsTs)
	{
		System.out.println("IN formatCSVTablest.PARSEINGSINGLEMESG TO TABLES");
			Table tableObj = (Table)tablesObjs.get(0);
			String tableName = tableObj.getId();
			DataStoreTable dsT = dsTs.getDataStoreTableByName(tableName);
			DataStoreBaseTable dsBt = dsT.getDataStoreBaseTable();
					
			String[] row = (String[]) fldList.toArray(new String[fldList.size()]);
			dsBt.addRow(row, true);
				
		System.out.println("IN formatCSVTablest.parseSingleMessageToTables LEAVING!!!!");
	}
	
	public class CSV {
		public static final char DEFAULT_SEP = ',';

		public CSV() {
			this(DEFAULT_SEP);
		}

		public CSV(char sep) {
			fieldSep = sep;
		}

		protected List list = new ArrayList();
		protected char fieldSep;

		/**
		 * Returns the same List instance on every call, so callers must copy it before parsing the
		 * next line. An empty line yields one empty field. For "a,,b" the fields are "a", "", "b".
		 * A trailing separator adds an empty last field: "a," gives "a", "".
		 */
		public List parse(String line) {
			StringBuffer sb = new StringBuffer();
			list.clear();
			int i = 0;

			if (line.length() == 0) {
				list.add(line);
				return list;
			}

			do {
				sb.setLength(0);
				// A field is quoted only when its very first character is a quote; for example
				// "x\"y" stays literal.
				if (i < line.length() && line.charAt(i) == '"')
					i = advQuoted(line, sb, ++i); // skip quote
				else
					i = advPlain(line, sb, i);
				list.add(sb.toString());
				i++;
			} while (i < line.length() || (i == line.length() && line.charAt(i - 1) == fieldSep));

			return list;
		}

		/**
		 * Starts just after the opening quote and returns the index of the separator or of the
		 * closing quote. "" inside the field becomes a single quote. A quote followed by anything
		 * other than a quote or the separator is kept literally.
		 */
		protected int advQuoted(String s, StringBuffer sb, int i) {
			int j;
			int len = s.length();
			for (j = i; j < len; j++) {
				if (s.charAt(j) == '"' && j + 1 < len) {
					if (s.charAt(j + 1) == '"') {
						j++; // skip escape char
					
					} else if (s.charAt(j + 1) == fieldSep) { //next delimeter
						j++; // skip end quotes
						break;
					}
				} else if (s.charAt(j) == '"' && j + 1 == len) { // end quotes at
																								 // end of line
					break; //done
				}
				sb.append(s.charAt(j)); // regular character.
			}
			return j;
		}

		protected int advPlain(String s, StringBuffer sb, int i) {
			int j;
			j = s.indexOf(fieldSep, i); // look for separator
			if (j == -1) { // none found
				sb.append(s.substring(i));
				return s.length();
			}
			else {
				sb.append(s.substring(i, j));
				return j;
			}
		}
	}
	

};
