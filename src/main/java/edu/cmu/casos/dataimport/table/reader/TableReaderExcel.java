package edu.cmu.casos.dataimport.table.reader;

import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.Pair;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * This class reads a table from an Excel spreadsheet.
 * 
 */
public class TableReaderExcel extends AbstractTableReader implements ITableReader {
    /**
     * Returns whether the filename has an Excel extension.
     * 
     * @param filename the filename.
     * @return whether the filename has an Excel extension.
     */
    static public boolean isMatchingFilenameExtension(String filename) {
    	Pair<String, String> filenameAndWorksheet = TableReaderExcel.parseFilenameAndWorksheet(filename);
    	String filenameValue = filenameAndWorksheet.getFirst();
    	// Only .xlsx files match, case-insensitively. Any worksheet suffix is stripped first.
    	return (filenameValue != null) && "xlsx".equalsIgnoreCase(FileUtils.getExtension(filenameValue, false));
    }

    /**
     * Parses a filename to return the filename and worksheet name.
     */
    static public Pair<String, String> parseFilenameAndWorksheet(String filename) {
    	String worksheetValue = null;
    	String filenameValue = null;
    	// The last colon separates a worksheet name, as in "book.xlsx:Sheet1".
    	int colon = filename.lastIndexOf(':');
    	// Only a colon past index 5 splits the name, so a short prefix such as a Windows drive
    	// letter ("C:\x.xlsx") stays part of the filename.
    	if((colon > ".xlsx".length())) {
    		filenameValue = filename.substring(0, colon);
    		worksheetValue = filename.substring(colon+1);
    		
    	} else {
    		filenameValue = filename;
    		
    	}
    	
    	return new Pair<String, String>(filenameValue, worksheetValue);
    }
    
    /**
     * Returns the worksheets in an Excel spreadsheet.
     * 
     * @param filename the file name.
     * @return the worksheets in an Excel spreadsheet.
     */
	static public String[] getWorksheets(String filename) {
		try(TableReaderExcel tableReaderExcel = new TableReaderExcel(filename)) {
			return tableReaderExcel.getWorksheetNames();
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// This returns null if the workbook cannot be opened.
		return null;
	}

	/**
	 * Returns the headers from an Excel spreadsheet.
	 * 
	 * @param filename the filename.
	 * @return the headers from an Excel spreadsheet.
	 * @throws Exception if there is an error.
	 */
	static public String[] getHeaders(String filename) throws Exception {
		try(TableReaderExcel tableReaderExcel = new TableReaderExcel()) {
			tableReaderExcel.initialize(filename);
			return tableReaderExcel.getHeadersAndAdvanceToFirstDataRow();
		}
	}
    
	private FileInputStream fileInputStream;
	private XSSFWorkbook workbook; 
	private XSSFSheet worksheet;
	private XSSFRow worksheetRow;
	
	/**
	 * Constructs a default table reader for Excel spreadsheet.
	 */
	public TableReaderExcel() {
		;
	}
	
	/**
	 * Constructs a table reader for an Excel spreadsheet based on a filename.
	 * 
	 * @param filename the filename.
	 * @throws Exception if there is an error.
	 */
	public TableReaderExcel(String filename) throws Exception {
		initialize(filename);
	}
	
	/* (non-Javadoc)
	 * @see edu.cmu.casos.dataimport.table.reader.ITableReader#initialize(java.lang.String)
	 */
	@Override
	public void initialize(String filename) throws Exception {
    	Pair<String, String> filenameAndWorksheet = TableReaderExcel.parseFilenameAndWorksheet(filename);
    	String filenameValue = filenameAndWorksheet.getFirst();
    	String worksheetValue = filenameAndWorksheet.getSecond();
		
		try {
			fileInputStream = new FileInputStream(filenameValue);
			workbook = new XSSFWorkbook(fileInputStream);
		} catch(Exception e) {
			// The original exception is wrapped, and only its message is kept.
			throw new Exception("Could not open the workbook: " + e.getMessage());
		}
		
		// Blank cells come back as null and are skipped by the cell iterator, so those columns
		// keep the empty value.
		workbook.setMissingCellPolicy(Row.RETURN_BLANK_AS_NULL);
		if(worksheetValue != null) {
			worksheet = workbook.getSheet(worksheetValue);
			if(worksheet == null) {
				throw new Exception("Could not find the worksheet with name " + worksheetValue);
			}
		} else {
			// If no worksheet is named, the first sheet is used.
			worksheet = workbook.getSheetAt(0);
			if(worksheet == null) {
				throw new Exception("The workbook does not have a worksheet.");
			}
		}
		
		rowIndex = 0;
	}
	
	/* (non-Javadoc)
	 * @see edu.cmu.casos.dataimport.table.reader.ITableReader#advance()
	 */
	@Override
	public boolean advance() throws Exception {
		if(currentRow != null) {
			// Because the row array is reused, it is cleared first so that values from the
			// previous row cannot leak into cells that are missing in this one.
			Arrays.fill(currentRow, getEmptyCellValue());
		}
		
		// getRowIndex is read before the increment, so sheet rows are read from 0 upward.
		worksheetRow = worksheet.getRow(getRowIndex());
		rowIndex++;
		if(worksheetRow == null) {
			int lastRow = worksheet.getLastRowNum();
			// A missing row means a gap in the sheet, and reading continues while rows remain.
			// currentRow then stays filled with empty values.
			return getRowIndex() <= lastRow;
		
		} else { 
			if(currentRow == null) {
				// The width is fixed by the first non-missing row that is read. Cells beyond that
				// width in later rows are dropped.
				currentRow = new String[worksheetRow.getLastCellNum()];
			}
			
			Iterator<Cell> cellIterator = worksheetRow.cellIterator();
			while(cellIterator.hasNext()) {
				Cell cell = cellIterator.next();
				int columnIndex = cell.getColumnIndex();
				if(columnIndex < currentRow.length) {
					currentRow[columnIndex] = getCellValue(cell);
				}
			}
			return true;
		}
	}
	
	private String getCellValue(Cell cell) throws Exception {
		
    	if(cell == null) {
    		new Exception("cell cannot be null");
    	}
    	
    	String cellValue = null;
    	// For a formula cell, the cached result type is used so that the value reflects the last
    	// computed result.
    	int type = cell.getCellType() == Cell.CELL_TYPE_FORMULA 
    			? cell.getCachedFormulaResultType()
    			: cell.getCellType();
    	
    	switch(type) {
    		case Cell.CELL_TYPE_NUMERIC:
    			cellValue = getNumericValue(cell.getNumericCellValue());
    			break;
    		case Cell.CELL_TYPE_BOOLEAN:
    			cellValue = Boolean.toString(cell.getBooleanCellValue());
    			break;
    		case Cell.CELL_TYPE_ERROR:
    			cellValue = getEmptyCellValue();
    			break;
    		default:
    			// String and blank types fall through to the rich-string read.
    			cellValue = cell.getRichStringCellValue().getString();
    			
    	}
    	
    	return cellValue;
    }
	
    private String getNumericValue(double doubleValue) {
    	String stringValue = null;
    	// Whole numbers are printed without a decimal part. For example, 3.0 becomes "3", while
    	// 2.5 stays "2.5".
    	if(Math.round(doubleValue) == doubleValue) {
    		stringValue = String.valueOf((long)doubleValue);
    	
    	} else {
    		stringValue = String.valueOf(doubleValue);
    		
    	}
    	
    	return stringValue;
    }

	/* (non-Javadoc)
	 * @see edu.cmu.casos.dataimport.table.reader.ITableReader#close()
	 */
    @Override
	public void close() {
		if(fileInputStream != null) {
			try {
				// Only the input stream is closed. The workbook is not closed here.
				fileInputStream.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				
			}
		}
	}

    /**
     * Returns the Excel worksheets.
     * 
     * @return the Excel worksheets.
     */
	private String[] getWorksheetNames() {
		String[] sheetNames = new String[workbook.getNumberOfSheets()];
		for(int i = 0; i < sheetNames.length; i++) {
			sheetNames[i] = workbook.getSheetName(i);
		}
		
		return sheetNames;
	}
	
}
