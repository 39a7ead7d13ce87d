/*
 * Holds one table row, a table id plus field values keyed by column name, which
 * SpecialTemplateAnyNodeAttrTieToTableField fills and reads.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import java.util.HashMap;

class TiedRow {

  //String columnName to String value
  HashMap<String, String> values = new HashMap<String, String>();
  
  
  String tableId = "";
  
  TiedRow(String tId) {
      this.setTableId(tId);
      System.out.println("in SpecialTemplateAnyNodeAttrTieToTableField.TiedRow.TiedRow() tableId:" + tableId);
  }
  public void setValue(String columnName, String val) {
      values.put(columnName, val);
      System.out.println("in SpecialTemplateAnyNodeAttrTieToTableField.TiedRow.setValue(): " + columnName + " " + val);
  }
  
  /**
   * Null for a column never set; the write-back turns that into an empty entry.
   */
  public String getValueByColumnId(String wantId) {    
      return values.get(wantId);
  }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String t) {
        this.tableId = t;
    }
}
