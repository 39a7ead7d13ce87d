package edu.cmu.casos.gui.worker;

import java.awt.EventQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

/**
 * A task to run
 *
 * @param <T>   some class you want returned after task completes
 *              <p>
 *              See {@link #doTask} to define the task.
 *              Call {@link #execute} to run the task.
 *              To wait (and get the results) call {@link #getExecutable()} and use {@link java.util.concurrent.Future} functions
 */
public abstract class UI_Task<T> {
    private final UI_MultiProgressMonitor monitor;
    private final FutureTask<T> future;

    /**
     * Creates a single {@link UI_Task}
     * <p>
     * The hard work is not inside. You need to supply {@link #finished()} and {@link #doTask()} to have it run.
     * <p>
     * Define an operation with doTask
     * Add finished action ( run later on Swing thread) to the finished call
     * Call execute to run the task and show on multi-progress
     *
     * @param co_multiProgressMonitor Associated multiprogress monitor
     */
    protected UI_Task(final UI_MultiProgressMonitor co_multiProgressMonitor) {
        // Raw type, kept so the inner done() can pass this task to the monitor.
        final UI_Task task = this;

        monitor = co_multiProgressMonitor;
        future = new FutureTask<T>(new Callable<T>() {
            @Override
            public T call() {
                // Logs which thread runs the task; registerTask decides the executor.
                if (EventQueue.isDispatchThread()) {
                    System.out.println("executing in EDT");
                } else {
                    System.out.println("executing in " + Thread.currentThread().getId());
                }
                try {
                    return doTask();
                } catch (Exception e) {
                    // exceptions are only reported; the result is then null
                    e.printStackTrace();
                    // A failure gives a normal null result, so get() never throws
                    // ExecutionException for exceptions from doTask().
                    return null;
                }
            }
        }) {
            @Override
            protected void done() {
                // done() also runs on cancel; finished() is then still called.
                if (EventQueue.isDispatchThread()) {
                    System.out.println("done in EDT");
                } else {
                    System.out.println("done in " + Thread.currentThread().getId());
                }
                // Unregistering and finished() run together on the event thread, unregister first.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        monitor.unregisterTask(task);
                        finished();
                    }
                });

            }
        };
    }

    /**
     * Execute the task
     */
    public void execute() {
        // Only registers; running the future is left to the monitor.
        monitor.registerTask(this);
    }

    /**
     * Override this method in order to have an implementation to execute in the background.
     * <p>
     * Exceptions thrown here are only printed and the result becomes null, so handle them yourself
     * if you need to interpret them.
     *
     * @return the result of the task
     * @throws Exception
     */
    protected abstract T doTask() throws Exception;

    /**
     * Override this method in order to activate any functionality after the {@link #doTask()} is completed.
     * <p>
     * GUI panels should create new instances and add the instance to the panel.  This works better because sometimes
     * the panel has been removed.
     */
    protected abstract void finished();

    /**
     * The executable version for getting the value back
     *
     * @return Future task.  It can be cast to this generic class
     * <pre>
     *         <code>
     *         UI_Task t = new UI_Task {...} {}
     *         //...
     *         T value = t.getExecutable.get(); //This will wait and block.
     *         value will be the type you are waiting for.
     *         </pre>
     */
    public FutureTask<T> getExecutable() {
        // get() on this blocks; calling it on the event thread can freeze the GUI.
        return future;
    }

}
