/*
 * Reads one worksheet of an .xlsx workbook with Apache POI and turns each row into an array of
 * strings for the shared table-results base class. A filename may carry a sheet name after its
 * last colon; the static helpers split it and use it to pick the worksheet, list the sheet names
 * or read the header row. After initialize opens the workbook and selects the sheet,
 * readNextRowIntoCurrentRow reads the sheet row whose index equals the base class's row count, and
 * getCellValue formats each cell as text.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.Pair;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class TableResultsExcel extends AbstractTableResults implements ITableResults {
	private FileInputStream fileInputStream;
	private XSSFWorkbook workbook;
	private XSSFSheet worksheet;
	private XSSFRow worksheetRow;

	/**
	 * Checks only the extension of the file part. For example, "data.xlsx:Sheet2" matches, but
	 * "data.csv" and "data.xls" do not.
	 */
	public static boolean isMatchingFilenameExtension(String filename) {
		Pair<String, String> fileAndSheet = parseFilenameAndWorksheet(filename);
		filename = fileAndSheet.getFirst();
 		if (filename == null || !"xlsx".equalsIgnoreCase(FileUtils.getExtension(filename, false)))
			return false;
		return true;
	}

	public static Pair<String,String> parseFilenameAndWorksheet(String filenameAndSheet) {
		String filename = null;
		String worksheetName = null;
		// For "book.xlsx:Sheet1" the colon is at position 9, which is more than 5, so the result
		// is "book.xlsx" and "Sheet1". For "C:\book.xlsx" the colon is at position 1, so the whole
		// string is the filename and the sheet is null.
		int position = filenameAndSheet.lastIndexOf(':');
		if (position > ".xlsx".length())  {
			filename = filenameAndSheet.substring(0, position);
			worksheetName = filenameAndSheet.substring(position + 1);
		}
		else
			filename = filenameAndSheet;
		
		return new Pair<String,String>(filename, worksheetName);
	}
	
	/**
	 * Returns null if the workbook cannot be opened; the error is only printed, and the stream is
	 * closed either way.
	 */
	public static String[] getWorksheets(String filename) {
		String[] worksheets = null;
		
		TableResultsExcel table = null;
		try {
			table = new TableResultsExcel(filename);
			worksheets = table.getWorksheetNames();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (table != null)
				table.close();
		}
		
		return worksheets;
	}

	/**
	 * Opens the workbook, reads the header row of the selected sheet, and closes it again.
	 */
	public static String[] getHeaders(String filename) throws Exception
	{
		TableResultsExcel table = new TableResultsExcel();
		table.initialize(filename);
		String[] headers = table.getHeadersAndAdvanceToFirstDataRow();
		table.close();
		return headers;
	}

	
	public TableResultsExcel() {
	}
	
	public TableResultsExcel(String filename) throws Exception {
		initialize(filename);
	}

	@Override
	public void initialize(String filename) throws Exception {
		Pair<String, String> fileAndSheet = parseFilenameAndWorksheet(filename);
		filename = fileAndSheet.getFirst();
		String worksheetName = fileAndSheet.getSecond();
		
		// Any failure while opening is rethrown as a plain Exception that keeps only the message;
		// the stream is closed first.
		try {
			fileInputStream = new FileInputStream(filename);
			workbook = new XSSFWorkbook(fileInputStream);		
		}
		catch (Exception e) {
			close();
			throw new Exception("Could not open the workbook: " + e.getMessage());
		}
		// With this policy, missing cells and blank cells are returned as null and are skipped by
		// the cell iterator. Such cells keep the empty-string default that is set in the row loop.
		workbook.setMissingCellPolicy(Row.RETURN_BLANK_AS_NULL);
		
		if (worksheetName != null) {
			worksheet = workbook.getSheet(worksheetName);
			if (worksheet == null)
				throw new Exception("Could not find the worksheet with name " + worksheetName);
		}
		else {
			// With no sheet name given, the first sheet is used.
			worksheet = workbook.getSheetAt(0);
			if (worksheet == null)
				throw new Exception("The workbook does not have a worksheet.");			
		}
	}
	
	protected boolean readNextRowIntoCurrentRow() throws Exception {
		// The sheet row is chosen by the base class's row count, so the reading position depends
		// on that counter. A missing physical row at that index ends the reading, even if later
		// rows exist.
		worksheetRow = worksheet.getRow(getRowCount());
		if (worksheetRow == null)
			return false;
		
		if (currentRow == null) {
			// The buffer is sized once, from the first row read (usually the header), by its last
			// cell number. Later rows reuse the same array.
			currentRow = new String[worksheetRow.getLastCellNum()];
		}
		
		// The buffer is reset because the array is shared between rows; otherwise values from the
		// previous row would remain in its empty cells.
		for (int i = 0; i < currentRow.length; i++)
			currentRow[i] = EMPTY_STRING;
		
		boolean rowHasCells = false;
		Iterator<Cell> cells = worksheetRow.cellIterator();
		while (cells.hasNext()) {
			rowHasCells = true;
			Cell cell = cells.next();
			
			// Check the cell type and format accordingly, and then store in buffer.
			int column = cell.getColumnIndex();
			// Cells to the right of the first row's width are dropped, so every row has the same
			// length.
			if (column < currentRow.length) {
				currentRow[column] = getCellValue(cell);
			}
		}				

		// A row with no cells returns false and ends the reading, just like a missing row.
		return rowHasCells;
	}

	private String getCellValue(Cell cell) throws Exception {
		if (cell == null)
			new Exception("cell cannot be null");
		
		String value = null;
 
		if (cell != null) {
			// Numbers are written by String.valueOf, so 42 becomes "42.0", and dates appear as
			// their serial number. Error cells become empty strings.
			switch (cell.getCellType()) {
			case Cell.CELL_TYPE_NUMERIC :
				value = String.valueOf(cell.getNumericCellValue());
				break;
			case Cell.CELL_TYPE_BOOLEAN :
				value = Boolean.toString(cell.getBooleanCellValue());
				break;
				case Cell.CELL_TYPE_ERROR :
					value = EMPTY_STRING;
					break;
				case Cell.CELL_TYPE_FORMULA :
					// A formula is shown by its cached result, not by its text; the formula is not
					// evaluated again here.
					int resultType = cell.getCachedFormulaResultType();
					if (resultType == Cell.CELL_TYPE_NUMERIC)
						value = String.valueOf(cell.getNumericCellValue());
					else if (resultType == Cell.CELL_TYPE_BOOLEAN)
						value = Boolean.toString(cell.getBooleanCellValue());
					else if (resultType == Cell.CELL_TYPE_ERROR)
						value = EMPTY_STRING;
					else
						value = cell.getRichStringCellValue().getString();
					break;
				case Cell.CELL_TYPE_STRING :
				case Cell.CELL_TYPE_BLANK :
				default :
					value = cell.getRichStringCellValue().getString(); 
					break;
			}
		}
		
		return value;
	}

	/**
	 * Closes only the file stream.
	 */
	@Override
	public void close() {
		if (fileInputStream != null) {
			try {
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lists the names in sheet order, from index 0 up to the sheet count minus one.
	 */
	private String[] getWorksheetNames() {
		String[] worksheets = new String[workbook.getNumberOfSheets()];
		for (int i = 0; i < worksheets.length; i++)
			worksheets[i] = workbook.getSheetName(i);
		return worksheets;
	}
	
}
