/*
 * Runs WorkRequests on a fixed set of threads that share this one Runnable and one unbounded
 * queue. offerWork enqueues a request, and each thread started by start() takes requests in FIFO
 * order and calls doWork with the request's worker. After processing, a synchronous request gets
 * notifyAll on itself even if processing failed, so a caller waiting on it wakes.
 * RuntimeExceptions are logged and the thread keeps going.
 */
package edu.cmu.casos.sorascs.util;

import edu.cmu.casos.sorascs.services.WorkRequest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

// worker queue class that processes WorkRequests on its own threads
public class WorkerThread implements Runnable {
	public static final int MAX_EXCEPTIONS = 5;
	public static Logger logger = Logger.getLogger(WorkerThread.class.toString());
	
	BlockingQueue<WorkRequest> m_requestQ = new LinkedBlockingQueue<WorkRequest>();
	
	protected boolean m_running = true;
	
	public int m_numExceptionsThrown = 0;
	
	private ThreadGroup group;
	private Thread[] threads;

	public WorkerThread(String name) {
		this(name, 1);
	}
	
	/**
	 * Each thread gets its own new ThreadGroup with the same name, and group keeps only the last
	 * one; threads run only after start().
	 */
	public WorkerThread(String name, int instances) {
		threads = new Thread[instances];
		for (int i=0; i<instances; i++) {
		    Thread t;
			group = new ThreadGroup(name);
			t = new Thread(group, this, name+i);
			threads[i] = t;
		}
	}
	
	protected static String getThreadName() { return "ORAWorkerThread"; }
	
	@Override
	public void run() {
		while(m_running) {
			try {
				WorkRequest<?, ?> wr = m_requestQ.take();
				try {
					processWorkRequest(wr);
				} catch (RuntimeException e) {
					logger.warning("Work request failed: " + e);
				} finally {
					if (wr.isSynchronous()) {
						synchronized(wr) {
							wr.notifyAll();
						}
					}
				}
				
			} catch (InterruptedException e) {
			}
		}
	}

	private void processWorkRequest(WorkRequest wr) {
		wr.doWork(wr.getWorker());
	}

	public void offerWork(WorkRequest<?, ?> wr) {
		m_requestQ.offer(wr);
	}

	protected static void setInstance(WorkerThread instance) {
		// no-op
	}

	public void start() {
		for (Thread thread : threads) {
			thread.start();
		}
	}

	public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler h) {
		for (Thread thread : threads) {
			thread.setUncaughtExceptionHandler(h);
		}
	}
}
