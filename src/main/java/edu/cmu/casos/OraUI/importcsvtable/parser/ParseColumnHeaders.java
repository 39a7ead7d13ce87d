package edu.cmu.casos.OraUI.importcsvtable.parser;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsCsv;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsExcel;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parse column headers from an Excel or CSV file, save column headers into a list.
 * 
 *
 */
public class ParseColumnHeaders {
	private List<Header> headerList;
	/**
	 * Neither map is cleared, so counts carry over if parse runs twice on one instance.
	 */
	private Map<String, Integer> headerMap = new HashMap<String, Integer>();
	private Map<String, Integer> headerCountMap = new HashMap<String, Integer>();
	private boolean excel;
	private char delimiter;

	public ParseColumnHeaders() {
	}

	/**
	 * Excel is chosen by filename extension alone. The delimiter is only detected for other files,
	 * so for Excel it keeps its earlier value.
	 */
	public void parse(String filename) throws Exception {
		String[] headers = null;
		
		if (TableResultsExcel.isMatchingFilenameExtension(filename)) {
			headers = TableResultsExcel.getHeaders(filename);
			excel = true;
		}
		else {
			excel = false;
			delimiter = TableResultsFactory.findDelimiter(filename);
			headers = TableResultsCsv.getHeaders(filename, delimiter);
		}
		initialize(headers);
	}

	/**
	 * @return List of Headers, with a unique name for each column.
	 */
	public List<Header> getHeaderList() {
		// Returns a copy, so callers can change the list without touching this parser's list.
		return new ArrayList<Header>(headerList);
	}
	
	/**
	 * @return true iff the input file has a recognizable Excel filename extension.
	 */
	public boolean isExcel() {
		return excel;
	}
	
	/**
	 * @return meaningful only for CSV files, the delimiter character for the column, E.g., ','.
	 */
	public char getDelimiter() {
		return delimiter;
	}

	/**
	 * A null names array gives an empty list.
	 */
	private void initialize(String[] names) {
		this.headerList = new ArrayList<Header>();

		if (names != null) {
			initializeHeaderCountMap(names);
			for (int i = 0; i < names.length; i++) {
				headerList.add(new Header(i,getUniqueName(names[i])));
			}
		}
	}

	/**
	 * A name that repeats, after trimming, gets a running suffix. For example, "a","b","a" gives
	 * "a-1","b","a-2". The suffix counter is keyed by the untrimmed name.
	 */
	private String getUniqueName(String name) {
		if (isUniqueHeaderName(name))
			return name;

		String uniqueName = name;
		Integer count = headerMap.get(name);
		if (count == null)
			count = 1;
		else
			count++;
		uniqueName = name + "-" + count;
		headerMap.put(name, count);

		return uniqueName;

	}

	private void initializeHeaderCountMap(String[] names) {
		for (int i = 0; i < names.length; i++) {
			// Every entry must be non-null, or trim throws NullPointerException.
			String name = names[i].trim();
			Integer count = headerCountMap.get(name);
			if (count == null)
				headerCountMap.put(name, 1);
			else
				headerCountMap.put(name, count + 1);
		}
	}

	/**
	 * Determine whether header name is unique based on its occurrence.
	 */
	private boolean isUniqueHeaderName(String name) {
		// the count map is keyed by trimmed names
		Integer count = headerCountMap.get(name.trim());
		return count == null || count == 1;
	}
}
