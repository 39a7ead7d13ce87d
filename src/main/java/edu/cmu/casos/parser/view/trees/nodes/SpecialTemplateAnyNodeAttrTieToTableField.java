/*
 * Keeps one AnyNode attribute that holds a comma-separated list of table ids in step with several
 * other AnyNode attributes, whose bracketed comma lists give one value per table, and treats them
 * as table rows. addAttrTie registers each field attribute and loadCurrentDataFromParserNodes
 * parses the attributes into TiedRow objects. changeValueAtRowCol and the getters edit and read
 * those rows, and loadCurrentDataToParserNodes writes them back. The rows list is the shared state
 * and each load rebuilds it, so edits not yet written back are lost.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.configuration.AnyNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SpecialTemplateAnyNodeAttrTieToTableField {
     ParserNode tableIdAttrHostParserNode;
     String tableAttrHostAnyNodeAttrId;
     /**
      * The AnyNode and attribute id whose value lists the table ids, one per row.
      */
     AnyNode tableIdAttrHostAnyNode;

     HashMap<String, ParserNode> fieldIdHostParserNodes = new HashMap<String, ParserNode>();

    //fieldId (AnyNode col attribute name) to host anyNode attr id
    HashMap<String, String> fieldIdHostAnyNodeAttrIds = new HashMap<String, String>();
    /**
     * Field attribute id to the AnyNode that holds it; the write-back looks nodes up by column
     * name, so keys must match the ordered list entries.
     */
    HashMap<String, AnyNode> fieldIdHostAnyNodes = new HashMap<String, AnyNode>();

    /**
     * One row per table id, in parsed order; each row holds the field values found at the same
     * list position.
     */
    LinkedList<TiedRow> rows = new LinkedList<TiedRow>();

    /**
     * Sets column order: entry i here is column i+1 in changeValueAtRowCol, since column 0 is the
     * table id.
     */
    LinkedList<String> fieldIdHostAnyNodeAttrIdsOrderedList = new LinkedList<String>();
    
    public  SpecialTemplateAnyNodeAttrTieToTableField(ParserNode tableAttrHostParserNode, 
                                                            AnyNode tableAttrHostAnyNode,
                                                            String tableAttrHostAnyNodeAttrId) {
        this.tableIdAttrHostParserNode = tableAttrHostParserNode;
        this.tableIdAttrHostAnyNode = tableAttrHostAnyNode;
        this.tableAttrHostAnyNodeAttrId = tableAttrHostAnyNodeAttrId;
    }
    /**
     * The attribute id is the key in all three maps and the column name inside rows. Tying the
     * same id twice replaces the map entries but appends it to the ordered list again, so
     * getNumFields counts it once while getListOfColumns shows it twice.
     */
    public void addAttrTie(ParserNode attrHostParserNode, AnyNode attrHostAnyNode,
                                   String attrHostAnyNodeAttrId) {

        fieldIdHostParserNodes.put(attrHostAnyNodeAttrId, attrHostParserNode);
        fieldIdHostAnyNodes.put(attrHostAnyNodeAttrId, attrHostAnyNode);
        fieldIdHostAnyNodeAttrIds.put(attrHostAnyNodeAttrId, attrHostAnyNodeAttrId);
        fieldIdHostAnyNodeAttrIdsOrderedList.add(attrHostAnyNodeAttrId);
    }


    /**
     * Table ids are parsed first because their count sets the number of rows; each field's values
     * are then placed by position.
     */
    public void loadCurrentDataFromParserNodes() {
        System.out.println("in SpecialTemplateAnyNodeAttrTieToTableField.loadCurrentDataFromParserNodes()");
        rows = new LinkedList<TiedRow>();
        //parse tables

        String pTABLEVal = tableIdAttrHostAnyNode.getAttr(tableAttrHostAnyNodeAttrId);
        List<String> pTABLES = parseMultipleMappings(pTABLEVal);

        for(int i = 0; i < pTABLES.size(); i++) {
            rows.add(new TiedRow(pTABLES.get(i)));
        }

        System.out.println("in 2: SpecialTemplateAnyNodeAttrTieToTableField.loadCurrentDataFromParserNodes()");
        //special fields

        Set set = fieldIdHostAnyNodeAttrIds.keySet();
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            String attrId = (String) iter.next();
            AnyNode fieldHostAnyNode = fieldIdHostAnyNodes.get(attrId);
            String fieldHostAnyNodeAttrId = fieldIdHostAnyNodeAttrIds.get(attrId);

            // Entries beyond the number of rows in the table list are ignored; with fewer
            // entries, the later rows keep no value for that field.
            List<String> pValueFIELDS = parseMultipleMappings(fieldHostAnyNode.getAttr(fieldHostAnyNodeAttrId));
            for(int i = 0; i < pValueFIELDS.size() && i < rows.size(); i++) {
                TiedRow curRow = rows.get(i);
                curRow.setValue(fieldHostAnyNodeAttrId, pValueFIELDS.get(i));
            }
        }
    }

    /**
     * The table id attribute is written as a plain comma list, while each field attribute is
     * wrapped in brackets; parseMultipleMappings strips brackets, so both read back alike.
     * Example: rows (t1, x) and (t2, unset) give table value "t1,t2" and field value "[x,]".
     */
    public void loadCurrentDataToParserNodes() {
        System.out.println("in SpecialTemplateAnyNodeAttrTieToTableField.loadCurrentDataToParserNodes()");
        //tables
        String pTABLEVal = "";
        Iterator iter = rows.iterator();
        while(iter.hasNext()) {
            TiedRow row = (TiedRow)iter.next();
            String tableId = row.getTableId();
            System.out.println("in 2 SpecialTemplateAnyNodeAttrTieToTableField.loadCurrentDataToParserNodes() tableId:" + tableId);
            // Checking identity against the first row puts a comma before every entry but the
            // first; with no rows the loop body never runs.
            if (row != rows.getFirst()) {
                pTABLEVal = pTABLEVal + ",";
            }
            pTABLEVal = pTABLEVal + tableId;
            
        }
        System.out.println("in  SpecialTemplateAnyNodeAttrTieToTableField.loadCurrentDataToParserNodes() set tableIdAttr:" + tableAttrHostAnyNodeAttrId + " :" + pTABLEVal );
        tableIdAttrHostAnyNode.setAttr(tableAttrHostAnyNodeAttrId, pTABLEVal);


        int numCols = fieldIdHostAnyNodeAttrIdsOrderedList.size();
        for (int i = 0; i < numCols; i++) {
            String newVal = "";
            String colName = getColumnNameFromColNum(i);
            Iterator iter2 = rows.iterator();
            while(iter2.hasNext()) {
                TiedRow row = (TiedRow)iter2.next();
                // A row that never had this column set gives null, which is written out as an
                // empty entry.
                String val = row.getValueByColumnId(colName);
                if (val == null) {
                    val = "";
                }

                if (row != rows.getFirst()) {
                    newVal = newVal + ",";
                }
                newVal = newVal + val;
              
            }
            
            AnyNode fieldHostAnyNode = fieldIdHostAnyNodes.get(colName);
            fieldHostAnyNode.setAttr(colName, "[" + newVal + "]");
        
        }
    }

    /**
     * One entry per row for the given column, null where that row has no value for it.
     */
    public String[] getDataList(String colId) {
        System.out.println("in SpecialTemplateAnyNodeAttrTieToTableField.getDataList() rows.size():" + rows.size());
        String[] list = new String[rows.size()];
        for (int i = 0; i < list.length; i++) {
            TiedRow curRow = rows.get(i);
            list[i] = curRow.getValueByColumnId(colId);
            System.out.println("inside SpecialTemplateAnyNodeAttrTieToTableField.getDataList() list[i]:" + list[i]);
        }
        
        System.out.println("leaving SpecialTemplateAnyNodeAttrTieToTableField.getDataList() rows.size():" + rows.size());
        return list;

    }
       public String[] getListOfColumns() {
        String[] dList = new String[fieldIdHostAnyNodeAttrIdsOrderedList.size()];
        for (int i = 0; i < fieldIdHostAnyNodeAttrIdsOrderedList.size(); i++) {
            dList[i] = fieldIdHostAnyNodeAttrIdsOrderedList.get(i);
        }
        return dList;
    }
           public String[] getTablesDataList() {
        String[] list = new String[rows.size()];
        for (int i = 0; i < list.length; i++) {
            TiedRow curRow = rows.get(i);
            list[i] = curRow.getTableId();
        }
        return list;

    }

     /**
      * Removes every bracket anywhere in the string, then splits on commas without trimming
      * spaces. String.split drops trailing empty entries but keeps inner ones: "[a,,b,]" gives a,
      * "", b. An empty string gives one empty entry, so loading makes one row with an empty table
      * id. A null string throws NullPointerException.
      */
     public List<String> parseMultipleMappings(String mappingStr) {
        System.out.println("IN specialPARSEMULTIPLEMAPPINGS.parseMultipleMappings() :" + mappingStr);
        String noBrackets = mappingStr.replace("[", "");
        noBrackets = noBrackets.replace("]", "");

        List<String> maps = new ArrayList<String>();
        String[] parts = noBrackets.split(",");
        for (int i = 0; i < parts.length; i++) {
            maps.add(parts[i]);
        }

        return maps;
    }

     public int getNumFields() {
        Set set = fieldIdHostAnyNodeAttrIds.keySet();
        return set.size();
     }

     /**
      * Column 0 edits the table id; any higher column c edits field c-1 in tie order. A row index
      * equal to the row count appends one row with an empty table id; a larger index still throws
      * IndexOutOfBoundsException from rows.get.
      */
     public void changeValueAtRowCol(int row, int col, String newData) {

         System.out.println("in SpecialTemplateAnyNodeAttrTieToTableField.changeValueAtRowCol():r,c,data: " + row + "," + col + "," + newData);
         if (row >= rows.size()) {
             rows.add(new TiedRow(""));
         }
         TiedRow r = rows.get(row);
         if (col == 0) {
             System.out.println("in SpecialTemplateAnyNodeAttrTieToTableField.changeValueAtRowCol():tableId " + newData );
             r.setTableId(newData);
         } else {
             col--;

             String cName = getColumnNameFromColNum(col);
             System.out.println("in SpecialTemplateAnyNodeAttrTieToTableField.changeValueAtRowCol():cName " + cName );
             r.setValue(cName, newData);
         }
     }


    /**
     * An out-of-range number gives the empty name; a value set under it stays in the row but is
     * never written back, because write-back uses only the tied names.
     */
    public String getColumnNameFromColNum(int colNum) {
        if (colNum < fieldIdHostAnyNodeAttrIdsOrderedList.size()) {
            return fieldIdHostAnyNodeAttrIdsOrderedList.get(colNum);
        }
        return "";
    }
}
