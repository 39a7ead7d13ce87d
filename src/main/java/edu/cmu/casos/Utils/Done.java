package edu.cmu.casos.Utils;

public class Done {

	/*
	 *	Schedule all workers in a group and wait for them to finish as follows:
	 *
	 *	public void all_done() {
	 * 		_done.waitBegin();
	 * 		for ( each of n workers ) {
	 * 			_done.workerBegin();
	 * 			create and start worker;
	 * 		}
	 * 		_done.waitDone();
	 * 		for ( each of n workers ) {
	 * 			join and destroy worker;
	 * 		}
	 *	}
	 *
	 *	Individual workers do:
	 *
	 *	public void run() {
	 *		setDaemon( true );
	 *		... do your thing ...
	 *		_done.workerEnd();
	 *	}
	 *
	 *	If you reuse workers (e.g. a thread pool) you can reuse the Done
	 *	objects but be sure to invoke reset() as follows:
	 *
	 *	public void all_done() {
	 *		_done.reset(); // !!
	 *		_done.waitBegin();
	 *		for ( each of n workers ) {
	 *			_done.workerBegin();
	 *			give worker a task;
	 *		}
	 *		_done.waitDone();
	 *	}
	 *
	 */

	private int _activeThreads = 0;
	/**
	 * Set by the first workerBegin and never cleared, not even by reset, so waitBegin returns at
	 * once on later rounds.
	 */
	private boolean _started = false;

	/**
	 * An interrupt ends the wait silently, so callers may return while workers are still active.
	 */
	synchronized public void waitDone() {
		try {
			while ( _activeThreads > 0 )
				wait();
		}
		catch ( InterruptedException e ) {
		}
	}

	synchronized public void waitBegin() {
		try {
			while ( ! _started )
				wait();
		}
		catch ( InterruptedException e ) {
		}
	}

	/**
	 * Each worker must call this before it starts, otherwise waitDone can see zero and return
	 * early.
	 */
	synchronized public void workerBegin() {
		++ _activeThreads;
		_started = true;
		// notify wakes a single waiter, so only one thread should wait on a given instance.
		notify();
	}

	synchronized public void workerEnd() {
		-- _activeThreads;
		notify();
	}

	synchronized public void reset() {
		_activeThreads = 0;
		// _started keeps its value
	}

}
