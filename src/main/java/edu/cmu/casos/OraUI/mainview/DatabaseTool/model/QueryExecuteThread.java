package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Worker thread that populates a meta-matrix by executing a table query.
 */
public class QueryExecuteThread extends UI_SimpleProgressTask<Void,Void>
{
	private final Component parent;
	protected final QueryExecute queryExecute;
	protected final OraController oraController;

	private boolean error = false;		
	private String errorMessage;
	
	/**
	 * A subclass with functionality for notifying parent of status updates.
	 */
	public void updateStatus(String statusMessage)
	{}
	
	private void sendStatusUpdate(final String statusMessage)
	{
		// updateStatus always runs later on the Swing event thread, never on the caller's thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			/* Delivers the status update on the event dispatch thread. */
			@Override
			public void run() 
			{
				updateStatus(statusMessage);
			}
		});
    	
	}

	
	
	// ---------------------------------------------------------------- //
	//  Construction --         								   		//
	// ---------------------------------------------------------------- //
	
	/**
	 * Returns a new worker thread instance.
	 *
	 * @param parent the component the dialogs are shown over.
	 * @param oraController receives the imported meta-network.
	 * @param title the title of the progress dialog.
	 * @param queryExecute the import to run.
	 */
	public QueryExecuteThread(Component parent, OraController oraController, String title, QueryExecute queryExecute)
	{
		/* The title is used as the progress dialog title and the second parameter
		 * is its message. */
		super(parent, title, "Importing...");
		this.oraController = oraController;
		this.parent = parent;
		this.queryExecute = queryExecute;

		// Import progress is forwarded to the progress dialog's work queue.
		queryExecute.addEventListener(new QueryExecute.EventListener()
		{
			@Override
			public void progressUpdate(String progressUpdate) 
			{
				workQueue.setProgress(progressUpdate);			
			}
		});
	}

	public void setMonitorNote(String note) 
	{
		workQueue.setProgress(note);			
	}
	
	// ---------------------------------------------------------------- //
	//  Methods --                                    					//
	// ---------------------------------------------------------------- //	
	
	/**
	 * Adds the imported dynamic meta-network to the dataset, or notifies
	 * listeners if an existing one was updated.
	 */
	public void successfullyCompleted()
	{		
		/* Test for results and then add DynamicMetaNetwork to dataset.
		 */
		if (oraController != null)
		{
			DynamicMetaNetwork outputDynamicMetaNetwork = queryExecute.getOutputDynamicMetaNetwork();
			if (outputDynamicMetaNetwork != null)
			{
				// A new network is added to the dataset once. Importing into an existing input
				// network only fires a change event on it.
				if (queryExecute.getInputDynamicMetaNetwork() == null)
					oraController.getDatasetModel().add(outputDynamicMetaNetwork);
				else
					outputDynamicMetaNetwork.fireChangeEvent();
			}
		}
	}
	
	/* Runs the import and records any error.
	 */
	@Override
	protected Void doInBackground() throws Exception
	{
		// Exceptions are caught and recorded so that done can report them in a dialog.
		try
		{
			queryExecute.runDynamic();
		}
		catch (Exception e)
		{
			System.out.println(e);
			error = true;
			errorMessage = e.getMessage();
		}
		return null;
	}

	@Override
    protected void done()
    {
    	// An error is checked before cancel, so a failed import is never offered as truncated
    	// results.
    	if (isError())
    	{
	  		JOptionPane.showMessageDialog(parent, 
				"<html>There was an import error:<br>" +
				getErrorMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
	  		sendStatusUpdate("There was an import error: " + getErrorMessage());
    	}
    	else if (isCanceled())
    	{
    		// Passes the cancel on to the import, which checks it between queries and between
    		// rows.
    		queryExecute.setCanceled(true);
    		// Only "Yes" (option 0) keeps the partial results. "No", "Cancel" or closing the
    		// dialog leaves them out of the dataset.
    		boolean keep = (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parent, "Do you want to keep the results already parsed?")); 
    		if (keep)
    		{
        		successfullyCompleted();
    			sendStatusUpdate("The import was truncated.");
    		}
    		else
    		{
    			sendStatusUpdate("The import was canceled.");
    		}
    	}
    	else
    	{
    		successfullyCompleted();
			sendStatusUpdate("The import was successfull.");
    	}
    }

	public boolean isError() 						{ return error; }
	public String getErrorMessage() 				{ return errorMessage; }
}
