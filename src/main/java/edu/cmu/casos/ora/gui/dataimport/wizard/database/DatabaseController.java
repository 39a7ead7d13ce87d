/*
 * Shares state across the database import pages: it owns the single ConnectionManager, references
 * both page managers, and holds the latest query result reader. The connection page connects
 * through getConnectionManager. executeQuery then builds an SQL table reader from a query string,
 * but only while that manager is connected. setSecondPageManager must be called before
 * setSelectMetaMatrixPageManager, which forwards to the query page's table controller.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.database;

import edu.cmu.casos.dataimport.table.data.TableImportReaderSQL;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.ora.gui.mainview.database.controller.ConnectionManager;

public class DatabaseController {
	private SelectMetaMatrixPageManager selectMetaMatrixPageManager;
	private DatabaseConnectionPageManager firstPageManager;
	private DatabaseQueryPageManager secondPageManager;
	private final OraController oraController;
	private ConnectionManager connectionManager;
	private String statusText;
	private TableImportReaderSQL queryResultsSql;

	public DatabaseController(OraController oraController) {
		this.oraController = oraController;
		// A new manager starts disconnected, so executeQuery throws until the connection page has
		// connected.
		this.connectionManager = new ConnectionManager();
	}
	
	public OraController getOraController() {
		return oraController;
	}
	
	public TableImportReaderSQL getQueryResultsSql() {
		return queryResultsSql;
	}

	/**
	 * This forwards to the second page's controller and does not use the local field, so a null
	 * secondPageManager makes it throw.
	 */
	public void setSelectMetaMatrixPageManager(SelectMetaMatrixPageManager manager) {
		secondPageManager.getTablePageController().setSelectMetaMatrixManager(manager);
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

	public ConnectionManager getConnectionManager(){
		return connectionManager;
	}
	
	/**
	 * A new empty MetaMatrixScript and a Query holding only the query text are passed to create.
	 * Each call replaces queryResultsSql, so getQueryResultsSql returns the reader from the latest
	 * call.
	 */
	public TableImportReaderSQL executeQuery(String query) throws Exception {
		if (!connectionManager.isConnected()) {
			throw new Exception("Could not execute the query because there is no database connection.");
		}
		TableImportScript.MetaMatrixScript script = new TableImportScript.MetaMatrixScript();
		TableImportScript.Query scriptQuery = new TableImportScript.Query();
		scriptQuery.queryString = query;
		queryResultsSql = new TableImportReaderSQL(getConnectionManager());
		queryResultsSql.create(script, scriptQuery);
		return queryResultsSql;
	}
	
	/**
	 * This status text is stored only in this controller; the connection page shows its status in
	 * its own component.
	 */
	public void setStatus(String status){
		this.statusText = status;
	}
	
	public String getStatus(){
		return statusText;
	}

}
