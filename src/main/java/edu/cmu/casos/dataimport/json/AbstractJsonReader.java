package edu.cmu.casos.dataimport.json;

import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.WorkQueue;

import java.io.File;

import org.json.JSONObject;

/**
 * Abstract JSON reader with WorkQueue support and limit of the maximum number
 * of elements to parse.
 *
 *
 */
public abstract class AbstractJsonReader {
    //------------------------------------------------------------
    // PRIVATE VARIABLES //
    //------------------------------------------------------------
    private WorkQueue workQueue;
    private String workQueueFilename;
    private int maximumObjectsToParse = 0; //default: unlimited
    private int objectsParsed = 0;
    private long totalObjectCount = 0;

    //============================================================
    // PUBLIC METHODS //
    //============================================================
    public AbstractJsonReader() {

    }

    public AbstractJsonReader(WorkQueue workQueue) {
        this.workQueue = workQueue;
    }

    //============================================================
    // SETTERS / GETTERS //
    //============================================================
    public WorkQueue getWorkQueue() {
        return workQueue;
    }

    public void setWorkQueue(WorkQueue workQueue) {
        this.workQueue = workQueue;
    }

    public int getMaximumObjectsToParse() {
        return maximumObjectsToParse;
    }

    public void setMaximumObjectsToParse(int maximumObjectsToParse) {
        this.maximumObjectsToParse = maximumObjectsToParse;
    }

    /**
     * Reads and parses the given file.
     *
     * @param path file path
     * @throws Exception
     */
    public final void read(String path) throws Exception {
        // Counting runs only when a work queue is present, since the total is used only for
        // progress reporting.
        final File file = new File(path);
        if (workQueue != null) {
            workQueueFilename = FileUtils.getFilenameNoExtension(path);
            workQueue.setIndeterminate(workQueueFilename + ": counting number of objects...", true);
            totalObjectCount = computeTotalObjectCount(file);
        }

        // The counter is reset per call, so a reader reused across files reports the count for the
        // last file only.
        objectsParsed = 0; //reset
        readImpl(file);
    }

    /**
     * Abstract method to perform the parsing of this JSON file.
     *
     * @param file JSON file object
     * @throws Exception
     */
    protected abstract void readImpl(File file) throws Exception;

    public int getNumberOfObjectsParsed() {
        return objectsParsed;
    }

    /**
     * Update progress and returns whether we reached the max number of
     * elements to parse or the job was cancelled by the user.
     *
     * @return boolean indicator to terminate
     */
    protected boolean incrementProgress() {
        //Check if reached object limit
        ++objectsParsed;
        // A limit of zero or less means unlimited. The check comes after the increment, so with a
        // limit of 10 the 11th call returns false and 10 objects are accepted.
        if (maximumObjectsToParse > 0) {
            if (objectsParsed > maximumObjectsToParse)
                return false; //reached end
        }
        if (workQueue != null) {
            if (workQueue.isCancelled()) return false;

            // Progress is reported every 100 objects to keep queue updates cheap; the total is
            // cast to int for the queue.
            if (0 == objectsParsed % 100) //Update every 100 objects
            {
                workQueue.setProgress(workQueueFilename + ": parsing JSON...",
                        objectsParsed, (int)totalObjectCount, 0, 1);
            }
        }
        // True means parsing may continue; false means the limit was passed or the job was
        // cancelled.
        return true;
    }

    /**
     * Checks if the user has cancelled the job.
     *
     * @return cancellation status
     */
    protected boolean isCancelled() {
        return getWorkQueue() != null && getWorkQueue().isCancelled();
    }

    //============================================================
    // PROTECTED METHODS //
    //============================================================

    /**
     * Compute total number of objects inside JSON file. Used in parsing
     * all JSON objects method.
     *
     * @param file JSON file
     * @return total number of objects inside JSON file
     */
    protected abstract long computeTotalObjectCount(File file);

    public abstract void parse(JSONObject obj);
}
