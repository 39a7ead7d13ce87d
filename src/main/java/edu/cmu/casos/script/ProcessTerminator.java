/*
 * Runs as a background thread that checks once per second whether the attached progress monitor
 * was cancelled and, if so, destroys whichever process was last set; both are set through the
 * setters at any time while it runs.
 */
package edu.cmu.casos.script;

import org.apache.log4j.Logger;

public class ProcessTerminator extends Thread {
    private final static Logger logger = Logger.getLogger(ProcessTerminator.class);

    ScriptProgressMonitor progressMonitor = null;
    Process currentProcess = null;

    ProcessTerminator() {
    }

    public void setProgressMonitor(ScriptProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }

    public void setCurrentProcess(Process currentProcess) {
        this.currentProcess = currentProcess;
    }

    @Override
    public void run() {
        // An interrupt only cuts one sleep short; polling then resumes.
        while (true) {
            if (progressMonitor != null && progressMonitor.isCanceled()) {
                if (currentProcess != null) {
                    // This repeats on every pass while cancelled, so a process set later is also
                    // destroyed.
                    currentProcess.destroy();
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
