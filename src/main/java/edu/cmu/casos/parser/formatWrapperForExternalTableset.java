/*
 * Adapts an external class, given as a Class object, to the parser's input-format interface by
 * calling that class's public no-argument open, getNext and close methods through reflection. The
 * expected call order is open, then getNext repeatedly, with parseSingleMessageToTables after each
 * true result, then close. Each getNext stores the external String[] in row, and
 * parseSingleMessageToTables appends that array to the first configured table. The reported schema
 * is fixed: one table, TABLE1, with columns col1 to col3.
 */
package edu.cmu.casos.parser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class formatWrapperForExternalTableset extends edu.cmu.casos.parser.CasosParserFormatIn{
    int count=0;
    /**
     * Holds the record from the latest getNext; parseSingleMessageToTables reads it, so getNext
     * must run first.
     */
    String[] row = null;
     /**
      * The three handles are looked up once in the constructor; one catch covers all three
      * lookups, so when one name is missing it and any later ones stay null.
      */
     Method openMethod;
     Method getNextMethod;
     Method closeMethod;
     Class externalClass;
     Object externalInstance;
    
    public formatWrapperForExternalTableset(Class cls)
    {
        super();
        this.externalClass = cls;
        try {
            // Needs an accessible no-argument constructor; on failure the error is printed and
            // externalInstance stays null.
            externalInstance = externalClass.newInstance();
        } catch (InstantiationException ex) {
            System.out.println("in formatWrapperForExternalTableset InstantiationException EXCEPT2"+ex);
        } catch (IllegalAccessException ex) {
            System.out.println("in formatWrapperForExternalTableset IllegalAccessException"+ex);
        }
        try {
            openMethod = externalClass.getMethod("open");
            getNextMethod = externalClass.getMethod("getNext");
            closeMethod = externalClass.getMethod("close");
        } catch (NoSuchMethodException ex) {
           System.out.println("in formatWrapperForExternalTableset() METHOD NOT FOUND");
        }
    }
    public void setInputFile(String f){}

    @Override
    public void getInputValues() {}

    @Override
    public String getInType() {
        return "TRANSACTION";
    }

    @Override
    public String getNodeType() {

        return "TXT";
    }

    @Override
    public String getNodeName() {

        return "";
    }

    @Override
    public void setNodeName(String s) {

    }

    @Override
    public void askValues() { }

    @Override
    public String[] getTableNames() {
        // The only table name reported; getColumnNamesForTable matches it case-insensitively.
        String [] x = {"TABLE1"};
        return x;
    }

    @Override
    public String[] getColumnNamesForTable(String table) {
        String [] x = {"col1","col2","col3"};
        // Any other name, such as TABLE2, gives null rather than an empty array.
        if(table.equalsIgnoreCase("TABLE1"))
            return x;
        else
            return null;
    }

    @Override
    public void open() {
        try {
            // Reflection errors and exceptions thrown inside the external open are caught and
            // dropped.
            openMethod.invoke(externalInstance);
        } catch (IllegalAccessException ex) {
        } catch (InvocationTargetException ex) {
        }
        
    }

    @Override
    public boolean getNext() {
        System.out.println("In formatWrapperForExternalTableset.getNext()");
        // Cleared first so that a failed call leaves null and returns false, rather than leaving
        // the previous record to be added again.
        row = null;
        try {
            //the external getNext returns a String[]
            row = (String[])getNextMethod.invoke(externalInstance);
        } catch (IllegalAccessException ex) {
            System.out.println("In formatWrapperForExternalTableset.getNext() IllegalAccessException"+ex);
        } catch (InvocationTargetException ex) {
            System.out.println("In formatWrapperForExternalTableset.getNext() InvocationTargetException"+ex);
        }
        System.out.println("leaving formatWrapperForExternalTableset.getNext()");
        // A null result, whether returned by the external method or left by a caught exception,
        // gives false.
        if(row==null)
            return false;

        return true;
    }

    @Override
    public void parseSingleMessageToTables(DataStoreTableset dsTs) {
        //ASSUMPTION!!!!! there is only one table in the tables Vector
        System.out.println("IN formatWrapperForExternalTableset.PARSEINGSINGLEMESG TO TABLES");
        // Takes the first entry of the inherited tablesObjs list; its id selects the target table
        // in dsTs.
        edu.cmu.casos.parser.configuration.Table tableObj = (edu.cmu.casos.parser.configuration.Table)tablesObjs.get(0);
        String tableName = tableObj.getId();
        //can perform many safety checks through datastoretableset object
        //here but don't bother
        DataStoreTable dsT = dsTs.getDataStoreTableByName(tableName);
        DataStoreBaseTable dsBt = dsT.getDataStoreBaseTable();

        // Adds the array as it stands, without copying it here; a second call with no getNext in
        // between passes the same array again.
        dsBt.addRow(row, true);
        System.out.println("IN formatWrapperForExternalTableset.parseSingleMessageToTables LEAVING!!!!");
    }
    @Override
    public void close() {
        try {
            // Failures in the external close are caught and dropped, like those in open.
            closeMethod.invoke(externalInstance);
        } catch (IllegalAccessException ex) {
        } catch (InvocationTargetException ex) {
        }

    }
}
