package edu.cmu.casos.dataimport.table.header;

import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class provides the model for a list of headers.
 * 
 */
public class HeaderListModel {
	public static final String SELECT_ITEM = "<Select...>";
	
	/**
	 * Returns an array of the node types including the "Select...".
	 * 
	 * @return an array of node types including the "Select...".
	 */
	public static String[] getNodesetTypesWithSelect() {
		// The result has one more entry than the canonical types. For example, three types give
		// four entries, with index 0 being SELECT_ITEM and index i being type i-1.
		NodesetType[] ttypes = NodesetType.getCanonicalTypes();
		String[] types = new String[ttypes.length + 1];
		types[0] = SELECT_ITEM;
		for(int i = 1; i < types.length; i++) {
			types[i] = ttypes[i-1].toString();
		}
		
		return types;
	}

	protected List<Header> headerList = new ArrayList<Header>();
	
	protected char delimiter;
	protected boolean excel;
	protected String filename;
	
	/**
	 * Constructs a header list model.
	 */
	public HeaderListModel() {
		
	}

	/**
	 * Creates a header list based on a filename.
	 * 
	 * @param filename the filename.
	 */
	public void create(String filename) {
		// Any failure is only printed, and leaves the header list empty, with the excel flag and
		// delimiter of a new model, so no earlier call's headers stay in use.
		HeaderParser headerParser = new HeaderParser();
		this.filename = filename;
		try {
			headerParser.initialize(filename);
			headerList = headerParser.getHeaderList();
			excel = headerParser.isExcel();
			delimiter = headerParser.getDelimiter();
			
		} 
		catch(Exception e) {
			e.printStackTrace();
			headerList = new ArrayList<Header>();
			excel = false;
			delimiter = 0;
		}
	}
	
	/**
	 * Creates a header list based on a set of list values.
	 * 
	 * @param values the list of values.
	 */
	public void create(String[] values) {
		// A new list replaces the old one, so a list handed out earlier by getHeaderList is not
		// changed. Duplicate names are kept as they are, unlike the file path, which makes them
		// unique.
		headerList = new ArrayList<Header>();
		filename = null;
		for(int i = 0; i < values.length; i++) {
			headerList.add(new Header(i, values[i]));
		}
	}
	
	/**
	 * Adds a header.
	 * 
	 * @param name the name of the header.
	 */
	public void add(String name) {
		// The new header's index is the current size, so indexes stay contiguous only if every
		// header was added through this model.
		headerList.add(new Header(headerList.size(), name));		
	}

	/**
	 * Clears the header list data.
	 */
	public void clear() {
		headerList.clear();
	}
	
	/**
	 * Add a change listener.
	 * 
	 * @param changeListener the change listener.
	 */
	public void addActionListener(ChangeListener changeListener) {
		// Listeners are only notified when fireHeaderListChange is called. The add, create and
		// clear methods never notify them.
		headerListChangeListeners.add(changeListener);
	}
	
	/**
	 * Removes a change listener.
	 * 
	 * @param changeListener the change listener.
	 */
	public void removeActionListener(ChangeListener changeListener) {
		headerListChangeListeners.remove(changeListener);
	}
	
	protected List<ChangeListener> headerListChangeListeners = new ArrayList<ChangeListener>();
	
	/**
	 * Sends an event to inform the listeners that the header list has changed.
	 */
	public void fireHeaderListChange() {
		for(ChangeListener headerListChangeListener : headerListChangeListeners) {
			// Each listener gets a fresh ChangeEvent whose source is this model.
			headerListChangeListener.stateChanged(new ChangeEvent(this));
		}
	}
	
	/**
	 * Returns the list of headers.
	 * 
	 * @return the list of headers.
	 */
	public List<Header> getHeaderList() {
		// This returns the live list, not a copy, so callers' changes affect the model.
		return headerList;
	}
	
	/**
	 * Returns the size of the header list.
	 * 
	 * @return the size of the header list.
	 */
	public int getSize() {
		// The list can be null only if setHeaderList was given null. The other getters do not
		// check for that.
		return (headerList == null) ? 0 : headerList.size();
	}

	/**
	 * Sets the header list.
	 * 
	 * @param headerList the header list.
	 */
	public void setHeaderList(List<Header> headerList) {
		this.headerList = headerList;
	}
	
	/**
	 * Returns a header based on a name.
	 * 
	 * @param name the name of the header.
	 * @return a header based on a name.
	 */
	public Header getHeader(String name) {
		if (name != null) {
			for (Header header : headerList) {
				// The first match wins. The name is matched exactly, with no trimming or case
				// folding.
				if (header.getName().equals(name)) {
					return header;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns a header based on an index.
	 * 
	 * @param index the index of the header.
	 * @return a header based on an index.
	 */
	public Header getHeader(int index) {
		// An index out of range throws IndexOutOfBoundsException.
		return headerList.get(index);
	}
	
	/**
	 * Returns the name of a header based on an index.
	 * 
	 * @param index the index of the header.
	 * @return the name of a header based on an index.
	 */
	public String getHeaderName(int index) {
		return getHeader(index).getName();
	}

	/**
	 * Returns the delimiter.
	 * 
	 * @return the delimiter.
	 */
	public char getDelimiter() {
		return delimiter;
	}
	
	/**
	 * Returns whether the value is excel.
	 * 
	 * @return whether the value is excel.
	 */
	public boolean isExcel() {
		return excel;
	}

	/**
	 * Guesses the attribute type of each column from the file's values: NUMBER when every
	 * non-empty cell reads as a number, otherwise TEXT. Indexed by header ordinal.
	 *
	 * @return the guessed types, one per header.
	 */
	public List<IPropertyIdentity.Type> getHeaderDataTypeGuessList() {
		boolean[] isText = new boolean[getSize()];
		if (filename != null) {
			try (ITableReader reader = TableReaderFactory.create(filename, delimiter)) {
				reader.getHeadersAndAdvanceToFirstDataRow();
				while (reader.advance()) {
					String[] row = reader.getRow();
					for (int i = 0; i < row.length && i < isText.length; i++) {
						if (!isText[i] && row[i] != null && !row[i].trim().isEmpty()) {
							try {
								Double.parseDouble(row[i].trim());
							} catch (NumberFormatException e) {
								isText[i] = true;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		List<IPropertyIdentity.Type> types = new ArrayList<IPropertyIdentity.Type>();
		for (boolean text : isText) {
			types.add(text ? IPropertyIdentity.Type.TEXT : IPropertyIdentity.Type.NUMBER);
		}
		return types;
	}
}
