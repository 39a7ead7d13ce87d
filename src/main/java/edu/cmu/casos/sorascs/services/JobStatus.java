package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.List;

/**************************************************************************
 * <P>Description: This class tracks the state of submitRequest web service method.
 * It can be used by the operation to report on the completion of the underlying 
 * job.</p>
 *
 * 
 **************************************************************************/

public class JobStatus<T> {
	/**
	 * Set by both markComplete and markError, so a completed job is not necessarily a successful
	 * one.
	 */
	private boolean isComplete = false;

	protected T response = null;
	private SORASCSException exception = null;
	private List<String> dataUsed = null;
	
	/**
	 * Marks this job as complete. Sets the response value.
	 * @param results The T object that is the result of this operation.
	 */
	public synchronized void markComplete(T results) {
	    // The response is stored before the flag is set, and both happen under the same lock, so
	    // readers never see completion without a response.
	    this.response = results;
	    this.isComplete = true;
	}
	
	/**
	 * Checks the completion status of an operation. If false, the operation
	 * is not finished.
	 * @return True if the operation is complete, false otherwise.
	 */
	public synchronized boolean isComplete() {
		return this.isComplete;
	}

	/**
	 * Returns the T object that represents the result of this operation.
	 * @return The result of the operation.
	 */
	public synchronized T getResponse() {
		return this.response;
	}
	
	/**
	 * Completes the job without a response, so getResponse stays null unless it was set earlier.
	 * Callers must check getException after isComplete.
	 */
	public synchronized void markError(SORASCSException e) {
		this.exception = e;
		this.isComplete = true;
	}
	
	/**
	 * Returns a SORASCSException that encapsulates any errors that occurred. If there are
	 * no errors during the operation, null is returned. Otherwise, any errors are
	 * wrapped in a SORASCSException
	 * @return The errors that occurred during this operation or null if there were no errors.
	 */
	public SORASCSException getException() {
		return this.exception;
	}
}
