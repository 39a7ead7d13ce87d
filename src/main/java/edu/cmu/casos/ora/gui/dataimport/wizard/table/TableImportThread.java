/*
 * Runs a table importer against a reader off the UI thread, then settles the outcome in done.
 * Progress strings from the importer go to the progress dialog. Exceptions in doInBackground are
 * caught and kept as an error flag and message instead of being rethrown. done handles the error,
 * cancel and success cases in that order, and calls successfullyCompleted, which hands results to
 * the controller, only when the user accepts the outcome.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table;

import edu.cmu.casos.dataimport.table.data.ITableImportReader;
import edu.cmu.casos.dataimport.table.diagnostic.TableImportMessageLog;
import edu.cmu.casos.dataimport.table.execute.AbstractTableImporter;
import edu.cmu.casos.dataimport.table.execute.TableImportEventListener;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.diagnostic.TableImportMessageDialog;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs a table import in the background with a progress dialog.
 *
 * @param <TableImporterType>
 */
public class TableImportThread<TableImporterType extends AbstractTableImporter> extends UI_SimpleProgressTask<Void, Void>
{
    protected final OraController oraController;
    private final Window parent;
    protected final TableImporterType tableImporter;

    protected final ITableImportReader tableReader;

    private boolean error = false;
    private String errorMessage;

    public TableImportThread(Window parent, OraController oraController, String title, TableImporterType tableImporter,
            ITableImportReader tableReader)
    {
        super(parent, title, "Importing...");
        this.oraController = oraController;
        this.parent = parent;
        this.tableImporter = tableImporter;
        this.tableReader = tableReader;
        // Forwards each progress message from the importer to the progress dialog's note.
        tableImporter.addEventListener(new TableImportEventListener()
        {

            @Override
            public void progressUpdate(String progress)
            {
                workQueue.setProgress(progress);
            }

        });
    }

    public void setMonitorNote(String note)
    {
        workQueue.setProgress(note);
    }

    public void updateStatus(String status)
    {
        // override this method for updating the status
    }

    /**
     * Queued with invokeLater, so the overridable updateStatus runs on the event thread after the
     * current handler returns.
     */
    private void sendStatusUpdate(final String status)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                updateStatus(status);
            }
        });
    }

    public void successfullyCompleted()
    {
        // With no controller there is nowhere to deliver results, so the call is skipped.
        if (oraController != null)
        {
            tableImporter.successfullyCompleted(oraController);
        }
    }

    @Override
    protected Void doInBackground() throws Exception
    {

        try
        {
            tableImporter.execute(tableReader);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            error = true;
            errorMessage = ex.getMessage();
        }

        return null;
    }

    @Override
    protected void done()
    {
        // The error check comes before cancellation, so a failed import that was also canceled is
        // reported only as an error.
        if (isError())
        {
            JOptionPane.showMessageDialog(
                parent,
                "<html>There was an import error:<br>" + getErrorMessage(),
                "Import Error", JOptionPane.ERROR_MESSAGE);
            sendStatusUpdate("There was an import error: " + getErrorMessage());

        }
        else if (isCanceled())
        {
            // The importer is marked canceled before deciding whether to keep partial results.
            tableImporter.setCanceled(true);

            boolean proceedWithImport;
            // If messages were logged, the message dialog decides. Otherwise a confirm prompt is
            // shown, and only Yes keeps the parsed data.
            if (tableImporter.getMessageLog().size() > 0)
            {
                proceedWithImport = showMessageDialog();
            }
            else
            {
                proceedWithImport = (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parent,
                    "Do you want to keep what has already been parsed?"));
            }

            if (proceedWithImport)
            {
                successfullyCompleted();
                sendStatusUpdate("The import was truncated.");
            }
            else
            {
                sendStatusUpdate("The import was canceled.");
            }
            return;
        }
        else
        {
            // the import was successful

            if (!showMessageDialog())
            {
                return;
            }

            successfullyCompleted();
        }
    }

    public boolean isError()
    {
        return error;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    protected boolean showMessageDialog()
    {
        boolean proceedWithImport;
        TableImportMessageLog messages = tableImporter.getMessageLog();
        // With an empty log there is nothing to review, so the import proceeds without a dialog.
        if (messages.isEmpty())
        {
            proceedWithImport = true;
        }
        else
        {
            TableImportMessageDialog dialog = new TableImportMessageDialog(parent);
            dialog.setLog(messages);
            dialog.setVisible(true);
            // The choice is read from the dialog once setVisible returns.
            proceedWithImport = dialog.isOkay();
        }
        return proceedWithImport;
    }

}
