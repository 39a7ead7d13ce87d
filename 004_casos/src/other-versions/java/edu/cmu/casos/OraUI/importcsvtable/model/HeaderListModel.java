/*
 * Holds the column headers of one tabular file, along with whether the file was Excel and, for
 * CSV, its delimiter. The headers come either from parsing the file with ParseColumnHeaders or
 * from a given array of names. Registered ChangeListeners are told of changes only when a caller
 * invokes fireHeaderListChange, since neither create nor setHeaderList fires it. The list starts
 * null, so create or setHeaderList must run before getHeader.
 */
package edu.cmu.casos.OraUI.importcsvtable.model;

import edu.cmu.casos.OraUI.importcsvtable.parser.ParseColumnHeaders;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Data model for the column headers of a CSV or Excel file.
 *
 */
public class HeaderListModel {
  public static final String SELECT_ITEM = "<Select...>";

  protected char delimiter;
  protected boolean excel;
  protected List<Header> headerList;

  protected List<ChangeListener> headerListChangeListeners = new ArrayList<ChangeListener>();

  /**
   * Puts the placeholder at index 0 and shifts each canonical type up by one. For example, three
   * canonical types give an array of four with the types at indexes 1 to 3.
   */
  public static String[] getNodesetTypesWithSelect() {
    OrganizationFactory.NodesetType[] nodesetTypes = OrganizationFactory.NodesetType.getCanonicalTypes();
    String[] types = new String[nodesetTypes.length + 1];
    types[0] = SELECT_ITEM;
    for (int i = 1; i < types.length; ++i) {
      types[i] = nodesetTypes[i - 1].toString();
    }
    return types;
  }

  public HeaderListModel() {
  }

  /**
   * Parse failures are printed, not thrown; the list is then left empty, with the excel flag and
   * delimiter of a new model, so no earlier file's headers stay in use.
   */
  public void create(String filename) {
    ParseColumnHeaders parser = new ParseColumnHeaders();
    try {
      parser.parse(filename);
      this.headerList = parser.getHeaderList();
      this.excel = parser.isExcel();
      this.delimiter = parser.getDelimiter();
    } catch (Exception e) {
      e.printStackTrace();
      this.headerList = new ArrayList<Header>();
      this.excel = false;
      this.delimiter = 0;
    }
  }

  /**
   * Names are used as given, so duplicates are not renamed as they are by the parser. The excel
   * flag and delimiter keep their earlier values.
   */
  public void create(String[] headers) throws Exception {
    if (headers == null) {
      throw new Exception("Cannot create header list model from null headers.");
    }

    headerList = new ArrayList<Header>();
    for (int i = 0; i < headers.length; ++i) {
      headerList.add(new Header(i,headers[i]));
    }
  }

  public void addActionListener(ChangeListener listener) {
    headerListChangeListeners.add(listener);
  }

  public void removeActionListener(ChangeListener listener) {
    headerListChangeListeners.remove(listener);
  }

  /**
   * Each listener gets its own new event, in the order the listeners were registered.
   */
  public void fireHeaderListChange() {
    for (ChangeListener listener : headerListChangeListeners) {
      listener.stateChanged(new ChangeEvent(this));
    }
  }

  public List<Header> getHeaderList() {
    return headerList;
  }

  public void setHeaderList(List<Header> headerList) {
    this.headerList = headerList;
  }

  /**
   * Returns the first header whose name equals the argument exactly, or null when none matches.
   */
  public Header getHeader(String name) {
    for (Header header : headerList) {
      if (header.getName().equals(name)) {
        return header;
      }
    }
    // if we get this far, we didn't find that name
    return null;
  }

  public char getDelimiter() {
    return delimiter;
  }

  public boolean isExcel() {
    return excel;
  }
}
