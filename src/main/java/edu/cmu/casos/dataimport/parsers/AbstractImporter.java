/*
 * Holds the state shared by all importers: the result list, cancel flag, error message and title,
 * filter, free-form parameters and an optional WorkQueue. Subclasses implement read, clear and
 * fill results through clearResults and addResult, and report progress through the fireProgress
 * helpers. Those helpers do nothing when no queue is attached. Cancellation is read from the queue
 * when one is attached and from the local flag otherwise.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.dynetml.IMetaMatrixFilter;
import edu.cmu.casos.metamatrix.dynetml.MetaMatrixFilter;
import edu.cmu.casos.util.WorkQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractImporter<T> {
	/**
	 * setFilter replaces null with a new MetaMatrixFilter, so getFilter never returns null.
	 */
	private IMetaMatrixFilter filter = new MetaMatrixFilter();
	private final Map<Object, Object> parameterMap = new HashMap<Object, Object>();
	private boolean createSeparateResultPerFile = false;
	private boolean canceled = false;
	private String errorMessage = null;
	private String errorMessageTitle = null;
	private final List<T> resultList = new ArrayList<T>();
	private WorkQueue workQueue;

	public void setParameter(Object key, Object value) {
		parameterMap.put(key, value);
	}

	public Object getParameter(Object key) {
		return parameterMap.get(key);
	}

	public DynamicMetaNetwork getDynamicMetaNetworkToExtend() {
		return null;
	}
	
	public boolean isCanceled() {
		// ask the work queue, if it has one attached
		return workQueue == null ? canceled : workQueue.isCancelled();
	}

	/**
	 * The local flag is set as well, so isCanceled still returns true if the queue is later
	 * detached.
	 */
	public void cancel() {
		if (workQueue != null) {
			workQueue.stop();
		}
		this.canceled = true;
	}

	/**
	 * Any non-null message counts as an error, including an empty one.
	 */
	public boolean isError() {
	   return errorMessage != null;
	}
	
	public boolean isSuccess() {
		return ! isError();
	}
	
	/**
	 * Also prints the message to standard error; passing null clears the error state.
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		System.err.println(errorMessage);
	}
	
	public String getErrorMessage() {
	   return errorMessage;
	}
	
	public String getErrorMessageTitle() {
	   return errorMessageTitle;
	}
	
	public void setErrorMessageTitle(String title) {
	   errorMessageTitle = title;
	}

	public IMetaMatrixFilter getFilter() {
		return filter;
	}

	public void setFilter(IMetaMatrixFilter filter) {
		this.filter = filter == null ? new MetaMatrixFilter() : filter;
	}

	/**
	 * Returns the internal list itself, so callers see later additions and clearing.
	 */
	public List<T> getResults() {
		return resultList;
	}
	
	/**
	 * Unlike getResults, this throws instead of returning an empty answer when nothing was
	 * imported.
	 */
	public T getFirstResult() throws Exception {
		if (resultList.isEmpty()){
			throw new Exception("There are no parser results.");
		}
		return resultList.get(0);
	}
	
	protected void clearResults() {
		resultList.clear();
	}

	/**
	 * Null results are ignored, and once the import is canceled no further results are kept.
	 */
	protected void addResult(T result) {
		if (!isCanceled() && result != null) {
			resultList.add(result);
		}
	}
	
	public boolean isCreateSeparateResultPerFile() {
		return createSeparateResultPerFile;
	}

	public void setCreateSeparateResultPerFile(boolean b) {
		createSeparateResultPerFile = b;
	}

	public abstract void read(String... filenames) throws Exception;
	
	public WorkQueue getWorkQueue() {
		return workQueue;
	}
	
	public void setWorkQueue(WorkQueue workQueue) {
		this.workQueue = workQueue;
	}

	/**
	 * Sets the fractional progress value display on the WorkQueue.
	 * 
	 * @param message
	 * @param currentItem
	 * @param totalItems
	 */
	protected void fireProgress(String message, int currentItem, int totalItems) {
		if (this.workQueue != null) {
			// A single item shows an indeterminate spinner rather than a one-of-one bar.
			if (totalItems == 1) {
			    this.workQueue.setIndeterminate(message, true);
			} else {
				this.workQueue.setProgress(message, currentItem, totalItems, 0, 1);
			}
		}
	}
	
	/**
	 * Sets the progress value display on the WorkQueue.
	 * 
	 * @param message
	 * @param value
	 */
	protected void fireProgress(String message, int value) {
		if (this.workQueue != null) {
		    this.workQueue.setProgress(message, value);
		}
	}
	
	/**
	 * Sets an indeterminate progress spinner on the WorkQueue.
	 * 
	 * @param message
	 * @param isIndeterminate
	 */
	protected void fireProgressIndeterminate(String message, boolean isIndeterminate) {
		if (this.workQueue != null) {
		   this.workQueue.setIndeterminate(message, isIndeterminate);
		}
	}
}
