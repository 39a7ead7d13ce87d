/*
 * Hands each WorkRequest to a fixed-size ExecutorService rather than a private queue and threads.
 * After doWork returns or throws, waiting callers are woken by notifyAll on the request, whether
 * or not it is synchronous. Exceptions are not caught here and end that task.
 */
package edu.cmu.casos.sorascs.util;

import edu.cmu.casos.sorascs.services.WorkRequest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

public class WorkerThreadPool {
	public static Logger logger = Logger.getLogger(WorkerThread.class.toString());

	BlockingQueue<WorkRequest> m_requestQ = new LinkedBlockingQueue<WorkRequest>();

	protected boolean m_running = true;

	public int m_numExceptionsThrown = 0;

	private ExecutorService m_threadExecutor;

	public WorkerThreadPool(String name) {
		this(name, 1);
	}

	public WorkerThreadPool(String name, int maxInstances) {
		m_threadExecutor = Executors.newFixedThreadPool(maxInstances);
	}

	public void offerWork(final WorkRequest wr) {
		m_threadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					wr.doWork(wr.getWorker());
				} finally {
					synchronized (wr) {
						wr.notifyAll();
					}
				}
			}
		});
	}
}
