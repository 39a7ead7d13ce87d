/*
 * Collects tables, tablesets, base tables and row requests, then runs them. In execute, only
 * tables named by a request become live, along with their parent tablesets. Each request is then
 * registered as a listener on its base table, with a column position mapping. Input is read for
 * the live transaction tablesets first and the live assembly tablesets after that. setInFormat
 * should be called before setBaseTables, because setBaseTables hands the current inFormat to every
 * base table. The progress methods forward to the parser that execute stores, so they need execute
 * to have run first.
 */
package edu.cmu.casos.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DataStore {
    // dataStore holds results of dataRequests in an easily accessible way
    String[] tableIds;
    /**
     * A column name found in several base tables keeps only the table id stored last, because put
     * overwrites. Which table that is follows HashMap iteration order.
     */
    public HashMap columnId2TableMap = new HashMap();  // holds the ID of the base table where the column can be found
    HashMap baseResultTables = new HashMap();  // holds the base tables, keyed by table id
    HashMap tablesets = new HashMap();
    List <DataStoreRequest> requests = new ArrayList <DataStoreRequest> ();  // holds the list of dataRequests made
    HashMap tables = new HashMap();  // holds the tables added to this store, keyed by table id
    /**
     * Used as a set: key and value are both the table id passed to addRequest. execute checks it
     * to decide which added tables become live.
     */
    HashMap requestedTables = new HashMap();
    /**
     * Filled only by execute: the tables that were both added with addTable and requested with
     * addRequest.
     */
    HashMap liveTables = new HashMap();
    HashMap liveTablesets = new HashMap();
    /**
     * A live tableset can be both assembly and transaction, so it may appear in this map and in
     * liveTablesetsTRANSACTION.
     */
    HashMap liveTablesetsASSEMBLY = new HashMap();
    HashMap liveTablesetsTRANSACTION = new HashMap();
    CasosParserFormatIn inFormat;
    int reqNum = 0;
    CasosParser hostCasosParser = null;

    public DataStore() {
    }

    public void setInFormat(CasosParserFormatIn inFormat) {
        this.inFormat = inFormat;
    }

    public void incrementProgressCounter() {
        hostCasosParser.incrementCurrentStatusCounter();
    }

    public void setProgressCounter(int i) {
        hostCasosParser.setCurrentStatusCounter(i);
    }

    /**
     * The passed map is stored as given, not copied. Entries already in columnId2TableMap from
     * earlier calls are kept or overwritten, never cleared.
     */
    public void setBaseTables( HashMap baseTables ) {
        baseResultTables = baseTables;

        Set set = baseResultTables.keySet();
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            DataStoreBaseTable bt = (DataStoreBaseTable) baseResultTables.get(key);
            // Gives each base table whatever inFormat holds now; before any setInFormat call that
            // is null.
            bt.setInFormat(inFormat);

            // now adding map records for each column id to the tableid where it is defined
            String tableId = bt.getId();
            String[] fields = bt.getFields();
            for (int i = 0; i < fields.length; i++) {
                columnId2TableMap.put(fields[i], tableId);
            }
        }
    }

    // create a ViewTable
    public DataStoreViewTable getViewTable(String cmdStr) {

        // determine region (base table) needed for cmdStr so we can create a VIEW table
        String tableId = determineTableIdFromCommand(cmdStr);
        // When no base table covers cmdStr, the lookup uses the empty not-found id from
        // determineTableIdFromCommand.
        DataStoreBaseTable baseTableObj = (DataStoreBaseTable) baseResultTables.get(tableId);

        // create viewtable from parent baseTable and the cmdStr needed from it
        return new DataStoreViewTable(cmdStr, baseTableObj);
    }

    public DataStoreViewTable getViewTable2(String cmdStr, DataStoreBaseTable baseTableObj) {
        // create viewtable from parent baseTable and the cmdStr needed from it
        return new DataStoreViewTable(cmdStr, baseTableObj);
    }

    /**
     * Returns the first base table, in HashMap iteration order, whose fields include every
     * comma-separated name in cmdStr. For example, "a,b" matches a table with fields {a,b,c} but
     * not one with {a,c}. If several tables match, which one wins is not fixed.
     */
    public String determineTableIdFromCommand(String cmdStr) {
        // go throud list of baseTables and see if cmdStr is contained
        // return base table id where cmdStr is found
        Set set = baseResultTables.keySet();
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            String tableId = (String) iter.next();
            DataStoreBaseTable bt = (DataStoreBaseTable) baseResultTables.get(tableId);
            if (bt.hasCmdStr(cmdStr)) {
                return tableId;
            }
        }
        return "";
    }

    // register requests and load the live tablesets
    public void execute(CasosParser hToCasosParser) {
        DataStoreTableset dsTs;
        DataStoreTable tb;
        DataStoreRequest req;

        // Stored first so progress calls made while tables load can reach the host parser.
        hostCasosParser = hToCasosParser;
        Set set = tables.keySet();
        Iterator iter9 = set.iterator();
        while (iter9.hasNext()) {
            tb = (DataStoreTable) tables.get(iter9.next());

            // A tableset becomes live as soon as any one of its tables is requested. Its other
            // tables stay out of liveTables, and executeTableset skips them for assembly input.
            if (requestedTables.containsKey(tb.getTableId())) {
                dsTs = tb.getParentTableset();
                liveTables.put(tb.getTableId(), tb);
                liveTablesets.put(dsTs.getName(), dsTs);
                if (dsTs.isTransaction()) {
                    liveTablesetsTRANSACTION.put(dsTs.getName(), dsTs);
                }
                if (dsTs.isAssembly()) {
                    liveTablesetsASSEMBLY.put(dsTs.getName(), dsTs);
                }
            }
        }

        // register our dataStoreRequests with the dataStoreBaseTable
        for (int i = 0; i < requests.size(); i++ ) {
            req = requests.get(i);
            String tableId = req.getTableId();
            System.out.println("REQ TABLEID: " + tableId );
            // Each requested id must also have been added with addTable, or dsTb is null. The
            // NullPointerException that follows is thrown outside the try below.
            DataStoreTable dsTb = (DataStoreTable) liveTables.get(  tableId  );
            DataStoreBaseTable dsBTb = dsTb.getDataStoreBaseTable();
            // Listeners are registered before any input is read, so every row loaded afterwards
            // reaches them.
            int[] columnPositionMapping = determineColumnPostionMapping(req, dsTb);
            // Stored on the request as well, because fireEvent2 reads the mapping back from the
            // request, not from the list registerExec2 keeps.
            req.setColumnPostionMapping(columnPositionMapping);
            dsBTb.registerExec2( req, req.getDataStoreEvent2ListenerInterfaceCasosParserFormatOutObj(), req.getDataStoreEvent2ListenerInterfaceObj(), columnPositionMapping );
        }

        // Transaction tablesets are read before assembly ones. An exception in any tableset ends
        // this method and skips the tablesets not yet read.
        try {
            Iterator iter = liveTablesetsTRANSACTION.keySet().iterator();
            while (iter.hasNext()) {
                DataStoreTableset tableset = (DataStoreTableset) liveTablesetsTRANSACTION.get(iter.next());
                CasosParserFormatIn useInFormat = tableset.getCasosParserFormatIn();
                // The tableset's own input format must also report the same type; otherwise that
                // tableset is not read in this pass.
                if (useInFormat.getInType().equals("TRANSACTION")) {
                    executeTableset(tableset);
                }
            }

            Iterator iter2 = liveTablesetsASSEMBLY.keySet().iterator();
            while (iter2.hasNext()) {
                DataStoreTableset tableset = (DataStoreTableset) liveTablesetsASSEMBLY.get(iter2.next());
                CasosParserFormatIn useInFormat = tableset.getCasosParserFormatIn();
                if (useInFormat.getInType().equals("ASSEMBLY")) {
                    executeTableset(tableset);
                }
            }
        }
        catch (Exception e) {
            System.out.println("PARSING Error DataStore.execute: " + e);
        }
    }

    // perform tableset read file
    public void executeTableset(DataStoreTableset dsTs) {
        System.out.println("IN DataStore.executeTableset() dsTs:" + dsTs );
        CasosParserFormatIn useInFormat = dsTs.getCasosParserFormatIn();
        String stage = "1";
        try {
            useInFormat.open();
            stage = "2";
            if (useInFormat.getInType().equals("TRANSACTION")) {

                stage = "3A";
                if (useInFormat.getCurrentMsgObj() != null) {
                System.out.println("USEINFORMATGETCURRENTMSG" + useInFormat.getCurrentMsgObj());
                }
                stage = "4A";
                System.out.println("IN DataStore.executeTableset() transaction dsTs:" + dsTs );
                stage = "5A";
                useInFormat.loadTableset(dsTs);
                stage = "6A";
            } else if (useInFormat.getInType().equals("ASSEMBLY")) {
                System.out.println("IN DataStore.executeTableset() ASSEMBLY" );
                stage = "3B";
                HashMap tableList;
                tableList = dsTs.getTables();
                stage = "4B";
                Iterator iter3 = tableList.keySet().iterator();
                stage = "5B";
                while (iter3.hasNext() ) {
                stage = "6B";
                    DataStoreTable table = (DataStoreTable) tableList.get(iter3.next());
                stage = "7B";
                    // Only tables made live by execute are loaded; the tableset's other tables are
                    // skipped.
                    if (liveTables.containsKey( table.getTableId() )) {
                stage = "8B";
                        DataStoreBaseTable dsBt = table.getDataStoreBaseTable();
                stage = "9B";
                        useInFormat.loadTable( dsBt.getCmd(), dsBt);
                stage = "10B";
                    }
                }
                stage = "11B";
            }
            stage = "12";
        // close runs only when every earlier step succeeded. After an exception, the catch below
        // prints the stage instead.
        useInFormat.close();
        }
        catch (Exception e) {
            System.out.println("PARSING Error DataStore executeTableset LAST STAGE("+stage+") " + e);
        }

    }

    /**
     * A second call with the same id replaces the stored tableset with a new, empty one.
     */
    public DataStoreTableset addTableset( String id ) {
        DataStoreTableset dsT = new DataStoreTableset(id);
        tablesets.put(id, dsT);
        return dsT;
    }

    /**
     * tableId must have the form "tableset.table", because DataStoreRequest splits it on the dot.
     * Adding the same id twice gives two requests but only one entry in requestedTables.
     */
    public DataStoreRequest addRequest(String tableId) {
        DataStoreRequest r = new DataStoreRequest(tableId);
        reqNum++;
        requests.add(r);
        requestedTables.put(tableId, tableId);
        return r;
    }

    /**
     * Unlike setBaseTables, this sets no inFormat and adds nothing to columnId2TableMap.
     */
    public void addToBaseResultTables(String id, DataStoreBaseTable dsBt) {
        System.out.println("ADDED in addToBaseResultTables: " + id);
        baseResultTables.put(id, dsBt);            
    }

    /**
     * Entries are numbered from 1 in HashMap iteration order, so the numbering can differ from
     * insertion order.
     */
    public void dumpTablesets() {
        System.out.println("@@@@@@@@@@ dump datastore tablesets@@@@@@@@" );
        Set set = tablesets.keySet();
        Iterator iter = set.iterator();
        int i = 1;
        while (iter.hasNext()) {
            DataStoreTableset ts = (DataStoreTableset) tablesets.get(iter.next());
            System.out.println(i + ": " + ts.toString() );
            i++;
        }
    }

    /**
     * Numbered from 0 in the order addRequest was called.
     */
    public void dumpRequests() {
        DataStoreRequest req;

        System.out.println("@@@@@@@@@@ dump datastore requests@@@@@@@@" );
        for (int i = 0; i < requests.size(); i++ ) {
            req = requests.get(i);
            System.out.println(i + ": " + req.toString() );
        }
    }

    public void dumpBaseResultTables() {
        System.out.println("@@@@@@@@@@ dump datastore baseResultTables@@@@@@@@" );
        Set set = baseResultTables.keySet();
        Iterator iter = set.iterator();
        int i = 1;
        while (iter.hasNext()) {
            DataStoreBaseTable ts = (DataStoreBaseTable) baseResultTables.get(iter.next());
            System.out.println(i + ": " + ts.toString() );
            i++;
        }
    }

    public void dumpLiveTables() {
        System.out.println("@@@@@@@@@@ dump datastore liveTables@@@@@@@@" );
        Set set = liveTables.keySet();
        Iterator iter = set.iterator();
        int i = 1;
        while (iter.hasNext()) {
            DataStoreTable ts = (DataStoreTable) liveTables.get(iter.next());
            System.out.println(i + ": " + ts.getTableId() );
            i++;
        }
    }

    public void dumpLiveTablesets() {
        System.out.println("@@@@@@@@@@ dump datastore liveTablesets@@@@@@@@" );
        Set set = liveTablesets.keySet();
        Iterator iter = set.iterator();
        int i = 1;
        while (iter.hasNext()) {
            DataStoreTableset ts = (DataStoreTableset) liveTablesets.get(iter.next());
            System.out.println(i + ": " + ts.getName() );
            i++;
        }
    }

    /**
     * A table whose id is already present replaces the earlier one.
     */
    public void addTable(DataStoreTable dsT) {
        tables.put( dsT.getTableId(), dsT );
    }

    public void dealWithNewRow(DataStoreBaseTable dsBt, String[] rowOfData) {
        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!dataStore.dealWithNewRow");
    }


    /**
     * Entry k is the table position of the request's k-th column, as reported by
     * getColumnPosFromColumnName. For example, if that method gives 3 for column x and 0 for
     * column y, requesting [x, y] yields [3, 0]. fireEvent2 then builds each listener's row from
     * origRow[3] and origRow[0].
     */
    public int[] determineColumnPostionMapping(DataStoreRequest r, DataStoreTable t ) {
        List <String> columnNames = r.getColumnNames();
        int[] positions = new int[columnNames.size()];
        
        Iterator iter = columnNames.iterator();
        int posNum = 0;

        while (iter.hasNext() ) {
            String colName = (String) iter.next();
            positions[posNum] = t.getColumnPosFromColumnName(colName);
            posNum++;
        }
        return positions;
    }
}
