/*
 * Shared base for turning a C3Trace Excel workbook into meta-network nodes. Subclasses implement
 * one parser per worksheet. These use the helpers here to map header text to column indexes, read
 * cells as text, copy a row's cells onto a node as text properties, and index nodes by a property
 * value. Numeric cells always read as double text, such as "7.0", so ids written by
 * createProperties and ids looked up through getCellValue match.
 */
package edu.cmu.casos.metamatrix.parsers.c3trace;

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

public abstract class C3TraceConverter {
	protected static enum WorkSheet {
		TASK_NETWORK("Task Network"), OPERATORS("Operators"), COMMUNICATIONS("Communications");

		private String name;

		WorkSheet(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Parses the metadata about each C3Trace operator.
	 * @param worksheet
	 * @throws Exception
	 */
	protected abstract void parseOperators(HSSFSheet worksheet) throws Exception;

	/**
	 * Parses the task network, which includes:
	 * <ol>
	 *   <li>metadata about each task</li>
	 *   <li>links between tasks, including the parent-child network for the functional hierarchy and triggers</li>
	 *   <li>links between operators and tasks</li>
	 * </ol>
	 */
	protected abstract void parseTaskNetwork(HSSFSheet worksheet) throws Exception;

	/**
	 * Parses the info about communications, including:
	 * <ol>
	 *    <li>which information is carried by a communication</li>
	 *    <li>whhich triggers to tasks</li>
	 * </ol>
	 */
	protected abstract void parseCommunications(HSSFSheet worksheet) throws Exception;

	/**
	 * Maps each header's text to its column index, looping up to getLastCellNum, which POI reports
	 * as one past the last cell. If two columns share a header, the later column wins.
	 */
	protected Map<String, Integer> createHeaderIndexMap(HSSFRow row) {
		Map<String, Integer> headerMap = new HashMap<String, Integer>();
		final short firstCellNumber = row.getLastCellNum();
		for (int index = 0; index < firstCellNumber; index++) {
			HSSFCell cell = row.getCell(index);
			if (cell != null) {
				String header = cell.getRichStringCellValue().getString();
				headerMap.put(header, index);
			}
		}
		return headerMap;
	}

	/**
	 * Each non-empty cell becomes a TEXT property named by its header. When both "Name" and "ID"
	 * cells exist, the title becomes, for example, "Radar (7.0)" for a numeric ID of 7. This
	 * replaces any title set earlier.
	 */
	protected void createProperties(OrgNode node, HSSFRow row, Map<String, Integer> headerIndexMap) throws Exception {
		for (Map.Entry<String, Integer> entry : headerIndexMap.entrySet()) {
			String value = getCellValue(row, entry.getValue());
			if (value != null && !value.isEmpty()) {
				node.addProperty(entry.getKey(), IPropertyIdentity.Type.TEXT.getTagName(), value);
			}
		}

		String name = getCellValue(row, headerIndexMap.get("Name"));
		String id = getCellValue(row, headerIndexMap.get("ID"));

		if (name != null && id != null) {
			node.setTitle(name + " (" + id + ")");
		}
	}

	/**
	 * Keys nodes by the first value of the given property. Nodes without it are left out, and if
	 * two nodes share a value, the later one in the node list wins.
	 */
	protected Map<String, OrgNode> createPropertyMap(Nodeset nodeset, String propertyName) {
		Map<String, OrgNode> idMap = new HashMap<String, OrgNode>();
		for (OrgNode node : nodeset.getNodeList()) {
			IProperty property = node.getProperty(propertyName);
			if (property != null) {
				idMap.put(property.getValues().get(0), node);
			}
		}
		return idMap;
	}

	/**
	 * POIFSFileSystem reads the whole stream while it is built, so the stream can be closed before
	 * the workbook is used.
	 */
	protected HSSFWorkbook openWorkbook(String location) throws IOException {
		FileInputStream inp = null;
		try {
			inp = new FileInputStream(location);
			POIFSFileSystem fs = new POIFSFileSystem(inp);
			return new HSSFWorkbook(fs);
		} finally {
			if (inp != null) {
				inp.close();
			}
		}
	}

	/**
	 * Returns null for a null index, an index outside the row's cell range, or a missing cell.
	 * Numbers come back as double text ("3" reads as "3.0"). Booleans come back as "true" or
	 * "false", and every other cell type goes through the rich-string reader.
	 */
	protected String getCellValue(HSSFRow row, Integer index) throws Exception {
		if (index == null) {
			return null;
		} else if (index < row.getFirstCellNum() || index >= row.getLastCellNum()) {
			return null;
		}

		String value = null;
		HSSFCell cell = row.getCell(index);
		if (cell != null) {
			switch (cell.getCellType()) {
				case HSSFCell.CELL_TYPE_NUMERIC: {
					value = String.valueOf(cell.getNumericCellValue());
					break;
				}
				case HSSFCell.CELL_TYPE_BOOLEAN: {
					value = Boolean.toString(cell.getBooleanCellValue());
					break;
				}
				default: {
					value = cell.getRichStringCellValue().getString();
					break;
				}
			}
		}
		return value;
	}

	/**
	 * Only creates cells outside the row's current first-to-last range. Any index inside that
	 * range is refused, even if that cell is empty. Integer and Float values are stored as
	 * numbers.
	 */
	protected void createCell(HSSFRow row, Integer index, Object value) throws Exception {
		if (index == null) {
			throw new Exception("Cannot create a cell at a null index.");
		} else if (index >= row.getFirstCellNum() && index < row.getLastCellNum()) {
			throw new Exception("Cell already exists and cannot be created.");
		}

		HSSFCell cell = row.createCell(index);
		if (value instanceof Integer) {
			cell.setCellValue(((Integer) value).intValue());
		} else if (value instanceof String) {
			cell.setCellValue((String) value);
		} else if (value instanceof Boolean) {
			cell.setCellValue(((Boolean) value).booleanValue());
		} else if (value instanceof Float) {
			cell.setCellValue(((Float) value).floatValue());
		} else {
			throw new Exception("createCell: unrecognized cell value type");
		}
	}
}
