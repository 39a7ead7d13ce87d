package edu.cmu.casos.dataimport.c3trace;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * A C3Trace is a spreadsheet (Excel) workbook that describes 
 * C3 (Command and Control) processes, tasks and functions.
 * 
 * The common aspects of converting a C3Trace to any output format are implemented here.
 */
public abstract class C3TraceConverter 
{
	// Worksheet names; columns are located by their header, not by their order.
	protected enum WorkSheet
	{
		TASK_NETWORK("Task Network"),
		OPERATORS("Operators"),
		COMMUNICATIONS("Communications");

		private String name;
		private WorkSheet(String name) 
		{
			this.name=name;
		}

		public String getName()
		{
			return name;
		}
	}

	// Parse the sheets according to the output.
	protected abstract void parseOperators(HSSFSheet sheet) throws Exception;
	protected abstract void parseTaskNetwork(HSSFSheet sheet) throws Exception;
	protected abstract void parseCommunications(HSSFSheet sheet) throws Exception;

	/**
	 * Maps each header text to its column index, so columns are found by header name whatever
	 * their order. Empty header cells are left out. If two headers have the same text, the
	 * rightmost column wins because put overwrites. Header cells are read as rich strings, so
	 * headers are expected to be text.
	 */
	protected Map<String, Integer> createHeaderIndexMap(HSSFRow row)
	{
		Map<String, Integer> headerIndexMap = new HashMap<String, Integer>();

		// getLastCellNum is one past the last cell index, so a row with cells in columns 0..4
		// gives 5 and the loop visits 0..4.
		short colCount = row.getLastCellNum();

		for (int i = 0; i < colCount; i++) {
			HSSFCell cell = row.getCell(i);

			if (cell != null) { // Create a map of headers with an index
				headerIndexMap.put(cell.getRichStringCellValue().getString(), i);
			}
		}

		return headerIndexMap;
	}

	// Creates any column properties that have a value for this row.
	protected void createProperties(OrgNode node, HSSFRow row, Map<String, Integer> headerIndexMap) throws Exception
	{
		String value;

		// Every mapped column, Name and ID included, becomes a TEXT property named after its
		// header. Empty cells add nothing.
		for (Map.Entry<String, Integer> entry : headerIndexMap.entrySet()) {
			// Set the cell's value
			value = this.getCellValue(row, entry.getValue());

			if (value != null && !value.isEmpty()) {

				node.addProperty(entry.getKey(), IPropertyIdentity.Type.TEXT, value); 
			}
		}

		// Set the node's title
		String name = this.getCellValue(row, headerIndexMap.get("Name"));
		String id = this.getCellValue(row, headerIndexMap.get("ID"));

		// The title is set only when both Name and ID columns exist and hold cells. Name "Radio"
		// with a text ID "7" gives "Radio (7)". A numeric ID cell gives "Radio (7.0)" because
		// getCellValue formats numbers as doubles.
		if (name != null && id != null) {
			node.setTitle(name + " (" + id + ")");
		}
	}

	/**
	 * Indexes nodes by the first value of their ID property. Nodes without an ID are left out, and
	 * a later node with the same ID replaces an earlier one.
	 */
	protected Map<String, OrgNode> createPropertyMap(Nodeset nodeset, String propName)
	{
		Map<String, OrgNode> map = new HashMap<String, OrgNode>();

		for(OrgNode node : nodeset.getNodes()) {
			IProperty property;

			property = node.getProperty("ID");
			// populate the map with ID's and their nodes.
			if (property != null) {

				map.put(property.getValues().get(0), node);
			}
		}

		return map;	
	}

	/**
	 * Open the C3Trace workbook for reading.
	 * 
	 * @param fileName
	 * @return 
	 * @throws IOException
	 */
	protected HSSFWorkbook openWorkbook(String fileName) throws IOException
	{
		FileInputStream fis = null;
		POIFSFileSystem fs = null;
		HSSFWorkbook wb = null;

		try {

			// POIFSFileSystem reads the whole stream when it is built, so the stream can be closed
			// in finally once the workbook exists, or after any failure.
			fis = new FileInputStream(fileName);
			fs = new POIFSFileSystem(fis);
			wb = new HSSFWorkbook(fs);

		} finally {

			if (fis != null) {
				fis.close();
			}
		}

		return wb;
	}

	/**
	 * Returns null when the column is absent (null index) or the cell is empty. Numbers come back
	 * as double text, so 3 becomes "3.0". Formula, blank and other types fall through to the rich
	 * string value.
	 */
	protected String getCellValue(HSSFRow row, Integer index) throws Exception
	{
		String value = null;
		HSSFCell cell = null;

		if (index == null) {
			return null;
		}

		// An index outside the row's cell range is an empty cell, so a short row with a mapped
		// header past its last cell gives null.
		if (index < row.getFirstCellNum()|| index >= row.getLastCellNum()) {
			return null;
		}

		cell = row.getCell(index);	

		if (cell != null) {

			switch (cell.getCellType()) {

			case HSSFCell.CELL_TYPE_NUMERIC:
				value = String.valueOf(cell.getNumericCellValue());
				break;

			case HSSFCell.CELL_TYPE_BOOLEAN:
				value = Boolean.toString(cell.getBooleanCellValue());
				break;

			default:
				value = cell.getRichStringCellValue().getString();
			}
		}

		return value;
	}

	// We won't worry about dates.
	protected void createCell(HSSFRow row, Integer index, Object value) throws Exception
	{
		if (index == null) {

			throw new Exception("Cannot create a cell at a null index.");
		}
		
		// Only cells beyond the row's current range can be created. An index inside the range
		// throws even when that cell is empty.
		if (index >= row.getFirstCellNum() && index < row.getLastCellNum()) {
			throw new Exception("Cell already exists and cannot be created.");
		}
		
		HSSFCell cell = row.createCell(index);

		// Only Integer, String, Boolean and Float are accepted. Anything else, Double and Date
		// included, throws.
		if (value instanceof Integer) {
			
			cell.setCellValue((Integer)value);
			
		} else if (value instanceof String) {
			
			cell.setCellValue((String)value);
			
		} else if (value instanceof Boolean) {
			
			cell.setCellValue((Boolean)value);
			
		} else if (value instanceof Float) {
			
			cell.setCellValue((Float)value);
			
		} else {
			
			throw new Exception("createCell: unrecognized cell value type");
		}
	}
}
