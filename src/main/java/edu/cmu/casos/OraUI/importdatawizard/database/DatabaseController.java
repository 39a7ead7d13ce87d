/*
 * Holds the state shared across the database import wizard. It owns one ConnectionManager, created
 * in the constructor, which the connection page connects and the query page later uses. It also
 * keeps references to both page managers through setters and the last QueryResultsSQL produced by
 * executeQuery, which DatabaseQueryPageManager hands to its QueryExecuteSQL. The status text is
 * only stored and returned.
 */
package edu.cmu.casos.OraUI.importdatawizard.database;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importdatawizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.controller.ConnectionManager;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.QueryResultsSQL;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;

public class DatabaseController {
    private SelectMetaMatrixPageManager selectMetaMatrixPageManager;
    private DatabaseConnectionPageManager firstPageManager;
    private DatabaseQueryPageManager secondPageManager;
    private final OraController oraController;
    private ConnectionManager connectionManager;
    private String statusText;
    private QueryResultsSQL queryResultsSql;

    public DatabaseController(OraController oraController) {
        this.oraController = oraController;
        // One ConnectionManager for the controller's lifetime, so a connection made on the first
        // page stays available to the second.
        connectionManager = new ConnectionManager();
    }

    public OraController getOraController() {
        return oraController;
    }

    /**
     * Returns null until executeQuery has succeeded once.
     */
    public QueryResultsSQL getQueryResultsSql() {
        return queryResultsSql;
    }

    /**
     * Forwards to the second page manager's table controller, so setSecondPageManager must be
     * called first or this call throws NullPointerException.
     */
    public void setSelectMetaMatrixPageManager(
        SelectMetaMatrixPageManager selectMetaMatrixPageManager) {
        this.secondPageManager.getTablePageController().setSelectMetaMatrixManager(selectMetaMatrixPageManager);
    }

    public DatabaseConnectionPageManager getFirstPageManager() {
        return firstPageManager;
    }

    public void setFirstPageManager(DatabaseConnectionPageManager firstPageManager) {
        this.firstPageManager = firstPageManager;
    }

    public DatabaseQueryPageManager getSecondPageManager() {
        return secondPageManager;
    }

    public void setSecondPageManager(DatabaseQueryPageManager secondPageManager) {
        this.secondPageManager = secondPageManager;
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    /**
     * Throws when there is no connection. Otherwise it wraps the SQL text in a TableScript.Query,
     * runs it through a new QueryResultsSQL, and replaces the stored result with it.
     */
    public QueryResultsSQL executeQuery (String queryString) throws Exception {
        if(!connectionManager.isConnected()){
            throw new Exception("Could not execute the query because there is no database connection." );
        }

        TableScript.Query query = new TableScript.Query();
        query.queryString = queryString;

        queryResultsSql = new QueryResultsSQL(getConnectionManager());
        queryResultsSql.create(query);

        return queryResultsSql;
    }

    public void setStatus(String statusText){
        this.statusText = statusText;
    }

    public String getStatus(){
        return statusText;
    }
}
