package edu.cmu.casos.sorascs.monitor;

import java.sql.Timestamp;

/**
 * A group of monitored jobs (Job.collectionId), stored by MonitorService; the fields are the
 * columns its queries filter on.
 */
public class JobCollection {

    private int collectionId;
    private String name;
    private String category;
    private String serviceName;
    private String user;
    private Timestamp start;
    private Timestamp stop;
    private String status;
    /**
     * Starts false, so a new collection counts as not complete until it is set otherwise.
     */
    private boolean isComplete = false;
}
