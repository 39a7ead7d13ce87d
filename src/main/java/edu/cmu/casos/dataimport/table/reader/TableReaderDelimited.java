package edu.cmu.casos.dataimport.table.reader;

import com.opencsv.CSVReader;

import edu.cmu.casos.util.FileUtils;

import java.io.IOException;
import java.io.Reader;

/**
 * This class reads a delimited table from a file.
 * 
 */
public class TableReaderDelimited extends AbstractTableReader implements ITableReader {
    /**
     * Returns the headers from a file using a specified delimiter character.
     * 
     * @param filename the filename.
     * @param delimiter the delimiter character.
     * @return the headers.
     * @throws Exception if there is an error.
     */
	static public String[] getHeaders(String filename, char delimiter) throws Exception {
		// Try-with-resources closes the reader even when header reading fails.
		try(TableReaderDelimited tableReaderDelimited = new TableReaderDelimited()) {
			// The delimiter must be set before initialize, because initialize builds the CSV
			// reader with it.
			tableReaderDelimited.setDelimiter(delimiter);
			tableReaderDelimited.initialize(filename);
			return tableReaderDelimited.getHeadersAndAdvanceToFirstDataRow();
		}
	}
	
	/**
	 * Comma is the default if setDelimiter is never called.
	 */
	private char delimiter = ',';
	private CSVReader csvReader;

	/**
	 * Constructs a default delimited table reader.
	 */
	public TableReaderDelimited() {
		;
	}
	
	/**
	 * Constructs a table reader for a filename and delimiter character.
	 * 
	 * @param filename the filename.
	 * @param delimiter the delimiter character.
	 * @throws Exception if there is an error.
	 */
	public TableReaderDelimited(String filename, char delimiter) throws Exception {
		setDelimiter(delimiter);
		initialize(filename);
	}
	
	/**
	 * Constructs a delimited table reader for a reader and delimiter character.
	 * 
	 * @param reader the reader.
	 * @param delimiter the delimiter character.
	 * @throws Exception if there is an error.
	 */
	public TableReaderDelimited(Reader reader,  char delimiter) throws Exception {
		setDelimiter(delimiter);
		initialize(reader);
	}
	
	/**
	 * Returns the delimiter character.
	 * 
	 * @return the delimiter character.
	 */
	public char getDelimiter() {
		return delimiter;
	}

	/**
	 * Sets the delimiter character.
	 * 
	 * @param delimiter the delimiter character.
	 */
	public void setDelimiter(char delimiter) {
		this.delimiter = delimiter;
	}	

	/* (non-Javadoc)
	 * @see edu.cmu.casos.dataimport.table.reader.ITableReader#initialize(java.lang.String)
	 */
	@Override
	public void initialize(String filename) throws Exception {
		// This resets rowIndex. A reader left open by an earlier initialize call is not closed
		// here.
		csvReader = FileUtils.createDelimitedReaderUTF8(filename, getDelimiter());
		rowIndex = 0;
	}

	/**
	 * Initializes the delimited table reader from a reader.
	 * 
	 * @param reader the reader.
	 * @throws Exception if there is an error.
	 */
	public void initialize(Reader reader) throws Exception {
		csvReader = FileUtils.createDelimitedReader(reader, getDelimiter());
		rowIndex = 0;
	}
	
	/**
	 * Advances to the next row of the table.
	 * 
	 * @return whether there is a next row.
	 * @throws Exception if there is an error.
	 */
	@Override
	public boolean advance() throws Exception {
		// readNext returns null at the end of input. rowIndex is still incremented in that case.
		currentRow = csvReader.readNext();
		rowIndex++;
		return currentRow != null;
	}

	/**
	 * Closes the delimited table reader.
	 */
	@Override
	public void close() {
		if(csvReader != null) {
			try {
				// Only IOException is printed. The reader is not set to null afterwards.
				csvReader.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				
			}
		}		
	}
	
}
