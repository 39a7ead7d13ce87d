/*
 * Reads a delimited text file row by row for the shared table-results base class. The file is
 * decoded as UTF-8 through UnicodeReader and split by an opencsv CSVReader. The delimiter must be
 * set before initialize is called, because it is fixed when the reader is built.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;

public class TableResultsCsv extends AbstractTableResults implements ITableResults {
	private char delimiter = ',';
	private CSVReader csvReader;
	
	/**
	 * Opens the file, reads only the header row, then closes the reader; the table is used for
	 * nothing else.
	 */
	public static String[] getHeaders(String filename, char delimiter) throws Exception
	{
		TableResultsCsv table = new TableResultsCsv();
		table.setDelimiter(delimiter);
		table.initialize(filename);
		String[] headers = table.getHeadersAndAdvanceToFirstDataRow();
		table.close();
		return headers;
	}

	public TableResultsCsv() {
	}
	
	public TableResultsCsv(String filename, char delimiter) throws Exception {
		// Set first because initialize passes the delimiter to the CSVReader constructor.
		setDelimiter(delimiter);
		initialize(filename);
	}

	public char getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(char delimiter) {
		this.delimiter = delimiter;
	}
	
	@Override
	public void initialize(String filename) throws Exception {
		Reader re = new UnicodeReader(new FileInputStream(filename), "UTF-8");
		csvReader = new CSVReader(re, getDelimiter()); 
	}

	@Override
	protected boolean readNextRowIntoCurrentRow() throws Exception {
		// Each call replaces currentRow with a new array from readNext, so rows can differ in
		// length; a null at end of file ends the reading.
		currentRow = csvReader.readNext();
		if (currentRow == null)
			return false;
		return true;
	}

	/**
	 * Tolerates a table that was never initialized; a failed close is only printed.
	 */
	@Override
	public void close() {
		if (csvReader != null) {
			try {
				csvReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}



}
