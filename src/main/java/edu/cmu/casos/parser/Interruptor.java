package edu.cmu.casos.parser;

/**
 * Interrupter/Interruptor is the interface
 * to allow a separate thread to stop an existing thread
 */

public interface Interruptor {     // set up a "dispatch" interface so can call common methods
   /**
    * Polled by the worker; once it returns false the task should stop at its next check.
    */
   public boolean getAllowWorkerToRun();  
}
