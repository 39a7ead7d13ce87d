/*
 * Connects the generic single-mode table import to the database path. It builds its own
 * TablePageController, lazily creates a DatabaseQueryPage on the inherited headerListModel, and
 * turns that page into a TableScript. The QueryExecuteSQL it returns carries the shared
 * controller's last query results and connection manager.
 */
package edu.cmu.casos.OraUI.importdatawizard.database;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importdatawizard.table.TablePageController;
import edu.cmu.casos.OraUI.importdatawizard.table.TablePageSingleModeManager;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.QueryExecute;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.QueryExecuteSQL;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;

import javax.swing.JComponent;

public class DatabaseQueryPageManager extends TablePageSingleModeManager {
    DatabaseController databaseController;
    DatabaseQueryPage queryPage;

    public DatabaseQueryPageManager(OraController oraController, String pageTitle,
                                    WizardPageManager wizardPageManager,
                                    WizardManager wizardManager,
                                    DatabaseController dbController){
        super(new TablePageController(oraController), pageTitle, wizardPageManager, wizardManager);
        this.databaseController = dbController;
    }

    public QueryExecute createQueryExecute(){
        // The results come from DatabaseController.getQueryResultsSql, which stays null until that
        // controller's executeQuery has run.
        QueryExecuteSQL execute = new QueryExecuteSQL();
        execute.setQueryResults(databaseController.getQueryResultsSql());
        execute.setConnectionManager(databaseController.getConnectionManager());
        return execute;
    }

    public TableScript createTableScript() throws Exception {
        // The cast holds because getPageComponent always returns the DatabaseQueryPage. The script
        // is recorded through setSelectedMetaMatrix before it is returned.
        TableScript script = ((DatabaseQueryPage)getPageComponent()).createTableScript();
        setSelectedMetaMatrix(script);
        return script;
    }

    public JComponent getPageComponent(){
        // Created on first request and reused after that, so the query and column settings persist
        // while the wizard is open.
        if(queryPage==null) {
            queryPage = new DatabaseQueryPage(databaseController, headerListModel);
        }
        return queryPage;
    }

}
