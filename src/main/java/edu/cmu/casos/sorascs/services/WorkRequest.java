/*
 * Binds a worker and a results holder, both fixed at construction, to a synchronous flag taken
 * from waiting; subclasses implement doWork, which receives a worker and returns a result.
 */
package edu.cmu.casos.sorascs.services;

public abstract class WorkRequest<Result, Worker> {
  private final boolean m_isSynchronous;
  protected final Worker m_worker;
  protected final Result m_resultsHolder;
  public WorkRequest(Worker worker, Result resultsHolder, boolean waiting) {
    m_worker = worker;
    m_resultsHolder = resultsHolder;
    m_isSynchronous = waiting;
  }

  public boolean isSynchronous() {
    return m_isSynchronous;
  }

  public Worker getWorker() {
    return m_worker;
  }

  public abstract Result doWork(Worker resultsContainer);
}
