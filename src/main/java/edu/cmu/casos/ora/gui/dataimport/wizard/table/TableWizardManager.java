/*
 * Abstract wizard page manager for importing a table, whose subclasses report whether the source
 * is an Excel file or a delimited text file and which delimiter to use. createQueryResults turns
 * those answers into a matching reader. Finishing the wizard hands this manager to the shared
 * TablePageController, which runs the import.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table;

import edu.cmu.casos.dataimport.table.data.AbstractTableImportReaderWithText;
import edu.cmu.casos.dataimport.table.data.ITableImportReader;
import edu.cmu.casos.dataimport.table.data.TableImportReaderDelimited;
import edu.cmu.casos.dataimport.table.data.TableImportReaderExcel;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

public abstract class TableWizardManager extends WizardPageManager {

    TablePageController tablePageController;

    public TableWizardManager(TablePageController tablePageController, String title, WizardPageManager backPageController) {
        // The ORA controller passed to the superclass is read from tablePageController, so a null
        // controller throws a NullPointerException before the field is ever set.
        super(tablePageController.getOraController(), title, backPageController);
        this.tablePageController = tablePageController;
    }

    public abstract TableImportScript createTableScript() throws Exception;

    /**
     * Each call builds a new reader: an Excel reader when isExcel() is true, otherwise a delimited
     * reader set to getFileDelimiter(), for example ',' for comma-separated text.
     */
    public ITableImportReader createQueryResults() {
        AbstractTableImportReaderWithText importReader = null;
        if (isExcel())
            importReader = new TableImportReaderExcel();
        else {
            TableImportReaderDelimited delimited = new TableImportReaderDelimited();
            delimited.setDelimiter(getFileDelimiter());
            importReader = delimited;
        }
        return importReader;
    }

    public abstract char getFileDelimiter();


    public abstract boolean isExcel();

    @Override
    public boolean clickFinish() {
        // The finish result is whatever runImporter returns for this manager.
        return tablePageController.runImporter(this);
    }

    public TablePageController getTablePageController() {
        return tablePageController;
    }
}
