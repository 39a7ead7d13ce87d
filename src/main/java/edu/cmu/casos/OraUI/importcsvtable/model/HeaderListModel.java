/*
 * Holds the column headers of an imported table, with the delimiter and Excel flag found while
 * parsing, and notifies registered ChangeListeners on request. Headers come either from parsing a
 * file through ParseColumnHeaders or from an array of column names, and each create call replaces
 * the whole list. Notification is not automatic: callers must call fireHeaderListChange after
 * changing the list. Lookups match header names exactly.
 */
package edu.cmu.casos.OraUI.importcsvtable.model;

import edu.cmu.casos.OraUI.importcsvtable.parser.ParseColumnHeaders;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HeaderListModel {
    /**
     * Placeholder entry that getNodesetTypesWithSelect puts at index 0, ahead of the canonical
     * nodeset types.
     */
    public final static String SELECT_ITEM = "<Select...>";
    protected List<Header>     headerList;
    protected List<ChangeListener>         headerListChangeListeners;
    protected char             delimiter;
    protected boolean          excel;

    public HeaderListModel() {
        super();
        headerListChangeListeners = new ArrayList<ChangeListener>();
        headerList = new ArrayList<Header>();
    }

    /**
     * Parse failures are only printed; on error the header list is left empty, with the delimiter
     * and Excel flag of a new model, so no earlier file's headers stay in use.
     */
    public void create(String tableFilename) {
        ParseColumnHeaders parseHeaders = new ParseColumnHeaders();
        try {
            parseHeaders.parse(tableFilename);
            headerList = parseHeaders.getHeaderList();
            excel = parseHeaders.isExcel();
            delimiter = parseHeaders.getDelimiter();
        } catch (Exception exception) {
            exception.printStackTrace();
            headerList = new ArrayList<Header>();
            excel = false;
            delimiter = 0;
        }
    }
    
    public static String[] getNodesetTypesWithSelect(){
        OrganizationFactory.NodesetType[] values = OrganizationFactory.NodesetType.getCanonicalTypes();
        // One extra slot for the placeholder, so each type shifts up by one; for example, 3
        // canonical types give 4 entries, with values[0] at index 1.
        String[] displayValues = new String[values.length + 1];
        displayValues[0] = SELECT_ITEM;
        for (int index = 1; index < displayValues.length; ++index){
            displayValues[index] = values[index - 1].toString();
        }
        return displayValues;
    }

    /**
     * Each name becomes a Header indexed by its position, so {"a","b"} gives Header(0,"a") and
     * Header(1,"b"), and an empty array gives an empty list. The delimiter and Excel flag keep
     * their earlier values.
     */
    public void create(String[] columns) 
        throws Exception {
        if (columns == null){
            throw new Exception("Cannot create header list model from null headers.");
        }
        headerList = new ArrayList<Header>();
        for (int index = 0; index < columns.length; ++index) {
            headerList.add(new Header(index, columns[index]));
        }
    }
    
    public void addActionListener(ChangeListener listener){
        headerListChangeListeners.add(listener);
    }

    public void removeActionListener(ChangeListener listener){
        headerListChangeListeners.remove(listener);
    }

    public void fireHeaderListChange(){
        for (ChangeListener listener : headerListChangeListeners){
            listener.stateChanged(new ChangeEvent(this));
        }
    }

    public List<Header> getHeaderList() {
        return headerList;
    }
    
    public int getSize(){
        // The list can be null after setHeaderList(null), which counts as size 0.
        return (headerList == null) ? 0 : headerList.size();
    }

    public void setHeaderList(List<Header> headerList) {
        this.headerList = headerList;
    }

    public Header getHeader(String columnName){
        if (columnName != null){
            for (Header header : headerList){
                // The comparison is case-sensitive and the first match wins on duplicate names; a
                // null name or no match returns null.
                if (header.getName().equals(columnName)){
                    return header;
                }
            }
        }
        return null;
    }
    
    public char getDelimiter(){
        return delimiter;
    }
    
    public boolean isExcel(){
        return excel;
    }
}
