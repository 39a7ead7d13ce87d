package edu.cmu.casos.dataimport.table.header;

import edu.cmu.casos.dataimport.table.reader.TableReaderDelimited;
import edu.cmu.casos.dataimport.table.reader.TableReaderExcel;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides headers.
 * 
 */
public class HeaderParser {

	/**
	 * The header file information.
	 * 
	 */
	static public class Info { 
		public boolean isExcelFile;
		public char delimiter;
		public String[] headers;
	}
	
	private List<Header> headerList;								//the header list.
	private Map<String, Integer> headerMap = new HashMap<String, Integer>();		//the header map.
	private Map<String, Integer> headerCountMap = new HashMap<String, Integer>();	//the header count map.
	private Info headerInfo = new HeaderParser.Info();
	
	/**
	 * Constructs the header parser.
	 */
	public HeaderParser() {
		;
	}

	/**
	 * Initializes the header parser based on a filename.
	 * 
	 * @param filename the filename.
	 * @throws Exception if there is an error.
	 */
	public void initialize(String filename) throws Exception {
		// parse catches its own errors, so a bad file yields an Info with null headers and an
		// empty header list rather than an exception.
		headerInfo = parse(filename);
		initialize(headerInfo.headers);
	}
	
	/**
	 * Parses a filename.
	 * 
	 * @param filename the filename.
	 * @return the header information.
	 */
	static public Info parse(String filename) {
		Info headerInfo = new Info();
		
		try {
			// An Excel file leaves the delimiter at its default char value of zero.
			if(TableReaderExcel.isMatchingFilenameExtension(filename)) {
				headerInfo.isExcelFile = true;
				headerInfo.headers = TableReaderExcel.getHeaders(filename);
				
			} else {
				headerInfo.delimiter = TableReaderFactory.findDelimiter(filename);
				headerInfo.headers = TableReaderDelimited.getHeaders(filename, headerInfo.delimiter);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return headerInfo;
	}

	/**
	 * Returns the header list.
	 * 
	 * @return the header list.
	 */
	public List<Header> getHeaderList() {
		// This returns a copy, so the caller can change it without affecting the parser. It throws
		// if initialize was never called.
		return new ArrayList<Header>(headerList);
	}
	
	/**
	 * Returns whether the data is from an Excel spreadsheet.
	 * 
	 * @return whether the data is from an Excel spreadsheet.
	 */
	public boolean isExcel() {
		return headerInfo.isExcelFile;
	}
	
	/**
	 * Returns the delimiter for the data.
	 * 
	 * @return the delimiter for the data.
	 */
	public char getDelimiter() {
		return headerInfo.delimiter;
	}
	
	/**
	 * Sets the delimiter for the data.
	 * 
	 * @param delimiter the delimiter for the data.
	 */
	public void setDelimiter(char delimiter) {
		headerInfo.delimiter = delimiter;
	}

	/**
	 * Initializes the header parser with a list of values.
	 * 
	 * @param values the list of values.
	 */
	private void initialize(String[] values) {
		// The stored headers are a copy of the input array.
		headerInfo.headers = (values == null) ? null : Arrays.copyOf(values,  values.length);
		headerList = new ArrayList<Header>();
		if(values != null) {
			// The counts must be built before any names are made unique, because uniqueness
			// depends on how many times a name occurs across the whole row.
			initializeHeaderCountMap(values);
			for(int indexValue = 0; indexValue < values.length; indexValue++) {
				String nameValue = values[indexValue];
				headerList.add(new Header(indexValue, getUniqueName(nameValue)));
			}
		}
	}

	/**
	 * Returns a unique name based on a name.  If the name is not unique, a number is appended to make it unique.
	 * 
	 * @param name the name.
	 * @return a unique header based on a name.
	 */
	private String getUniqueName(String name) {
		// Counts are keyed by trimmed values but looked up by the raw name, so a name with
		// surrounding spaces is treated as unique.
		if(isUniqueHeaderName(name)) {
			return name;
		}
		
    	String uniqueName = name;
    	
		// Every copy of a duplicated name gets a suffix, including the first. For example, "a","a"
		// becomes "a-1","a-2". A suffixed name could itself clash with an existing header.
		Integer count = headerMap.get(name);
		Integer postfix = (count == null) ? 1 : count + 1;
		uniqueName += "-" + postfix;
		headerMap.put(name, postfix);

		return uniqueName;
	}

	/**
	 * Initializes the header count map.
	 * 
	 * @param values the list of header values.
	 */
	private void initializeHeaderCountMap(String[] values) {
		headerCountMap.clear();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				// This throws NullPointerException if any value is null.
				String trimmedValue = values[i].trim();
				Integer count = headerCountMap.get(trimmedValue);
				if (count == null) {
					headerCountMap.put(trimmedValue, 1);
				} else {
					headerCountMap.put(trimmedValue, count + 1);
				}
			}
		}
	}

	/**
	 * Returns whether a header name is unique.
	 * 
	 * @param name the name to be checked.
	 * @return whether a header name is unique.
	 */
	private boolean isUniqueHeaderName(String name) {
		Integer count = headerCountMap.get(name);
		// A name that is absent from the map also counts as unique.
		return (count == null) || (count == 1);
	}
}
