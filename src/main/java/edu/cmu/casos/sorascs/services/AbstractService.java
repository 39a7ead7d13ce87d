package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.GUID;
import edu.cmu.casos.sorascs.util.WorkerThreadPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract representation of an entity containing a service implementation
 * @param <ResultType>
 */
public abstract class AbstractService<ResultType> extends AbstractParameterizedService {

	/**
	 * Status of the asynchronous jobs, keyed by client identifier. The JobStatus objects are stored internally
	 * and only given back to the user of the (service) instance that created them.
	 */
	Map<String, JobStatus<ResultType>> results = new HashMap<String, JobStatus<ResultType>>();

    /**
     * Gets the service threaded pool that will be used for this service.
     *
     * @return Threaded pool as a <code>WorkerThreadPool</code>.
     */
    public abstract WorkerThreadPool getServiceThread();

	/**
	 * Performs an operation in a synchronous way.
	 *
	 * @param operation
	 *            Object that is executed representing the operation behavior of the operation.
	 * @return Result of performing the operation.
	 */
	protected ResultType doSynchronousOperation(IOperation<ResultType> operation) throws SORASCSException {
		if (!operation.isBuilt()) {
			throw new IllegalStateException("The operation has not been constructed fully");
		}

		// A synchronous job is never put in results, so id-based lookups cannot see it.
		JobStatus<ResultType> js = new JobStatus<ResultType>();
		this.checkUserValidity(operation.getProperties());
		WorkRequest r = getWorkRequest(operation, js);

		// Default wait is 120000 ms. SORASCS.timeout overrides it in milliseconds, "infinity"
		// waits with no limit, and a value that does not parse falls back to 2 minutes.
		int timeout = 1000 * 60 * 2; // 2 minutes
		boolean waitEternally = false;
		try {
			String to = operation.getProperties().getProperty("SORASCS.timeout", "" + timeout);
			if ("infinity".equals(to)) {
				waitEternally = true;
				System.out.println("Waiting infinitely");
			} else {
				timeout = Integer.valueOf(to);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			timeout = 1000 * 60 * 2;
		}
		System.out.println("waitEternally=" + waitEternally);
		System.out.println("timeout = " +timeout);
		// Holding r's monitor across offerWork and wait stops a fast worker from notifying before
		// this thread waits, as long as that notify is made while holding r.
		synchronized (r) {
			getServiceThread().offerWork(r);
			try {
				if (waitEternally) {
					r.wait();
				} else {
					r.wait(timeout); // blocking call, notify from run must be called
				}
			} catch (InterruptedException e) {
			} // don't do anything, just break -- or consider that an exception occurred 
		}
		// Completion is checked instead of trusting the wait, because wait(timeout) returns the
		// same way on notify, on timeout and on interrupt.
		if (js.isComplete()) {
			if (js.getException() != null) {
				js.getException().printStackTrace();
				throw js.getException();
			}
			return js.getResponse();
		} else {
			// Reports whole seconds: a timeout of 90000 ms is shown as 90sec.
			throw new SORASCSException("The service did not complete with in the specified time: " + timeout / 1000 + "sec");
		}
	}

	private WorkRequest getWorkRequest(IOperation<ResultType> operation, JobStatus<ResultType> js) {
		WorkRequest r = new WorkRequest<JobStatus<ResultType>, IOperation<ResultType>>(operation, js, true) {

			@Override
			public JobStatus<ResultType> doWork(IOperation<ResultType> operation) {
				// runs the operation and records its result or error in the job status
				ResultType result = null;
				try {
					result = operation.doOperation();
				} catch (SORASCSException s) {
					m_resultsHolder.markError(s);
				} catch (Throwable e) {
					m_resultsHolder.markError(new SORASCSException("The Service threw an excetion ", e));
				}
				// Runs after markError as well, with a null result, so a failed job is also
				// complete and callers check getException before the response.
				m_resultsHolder.markComplete(result);
                    operation.cleanup();
                return m_resultsHolder;
            }
        };
        return r;
    }

	/**
	 * Executes a (long-running) asynchronous operation on this service.
	 *
	 * @param operation Operation to perform.
	 *
	 * @return Identifier for the operation.
	 * @throws SORASCSException
	 */
	protected String makeAsynchronousRequest(IOperation<ResultType> operation) throws SORASCSException {
		if (!operation.isBuilt()) {
			throw new IllegalStateException("The operation has not been constructed fully");
		}

		// A fresh id per request; it is returned only after the job is already in results.
		String clientId = GUID.newGUID();

		JobStatus<ResultType> js = new JobStatus<ResultType>();

		// make sure to add it to the results data structure
		synchronized (this.results) {
			// The user is checked before the job is stored, so a rejected request leaves no entry.
			this.checkUserValidity(operation.getProperties());

			this.results.put(clientId, js);
		}

		WorkRequest r = getWorkRequest(operation, js);

		Map<String, JobStatus<ResultType>> theresults = this.results;

		getServiceThread().offerWork(r);

		return clientId;
	}

	// returns true if it is done or there was an exception (i.e. if you want to
	// keep waiting), return false if it is not done
	/**
	 * Verifies if an asynchronous operation is finished.
	 *
	 * @param clientId
	 *            Identifier for the operation.
	 * @return <code>true</code> if the operation is finished, otherwise <code>false</code>.
	 * @throws SORASCSException If the identifier is unknown.
	 */
	protected boolean isAsynchronousRequestDone(String clientId) throws SORASCSException {
		JobStatus rr = null;
		synchronized (this.results) {
			rr = this.results.get(clientId);
		}

		// Unknown ids throw here, whereas getAsynchronousRequestResult returns null for them.
		if (rr == null) {
			throw new SORASCSException("Unknown client: " + clientId);
		}
		return (rr != null && rr.isComplete()) ;
	}

	/**
	 * Gets the result of an asynchronous operation.
	 * @param clientId Identifier for the operation to get the result for.
	 * @return Result of performing the operation.
	 */
	protected ResultType getAsynchronousRequestResult(String clientId) throws SORASCSException {
		// Nothing here removes the entry, so a finished result can be read more than once.
		JobStatus<ResultType> rr = this.results.get(clientId);
		if (rr != null) {
			// A stored exception takes precedence over any response.
			if (rr.getException() != null) {
				throw rr.getException();
			}

			return rr.getResponse();
            }
            else
                return null;
    }
}
