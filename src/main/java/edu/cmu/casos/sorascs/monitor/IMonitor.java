/*
 * Defines the five list-in, list-out operations a job monitor supports and the status strings they
 * record on a Job. CondorMonitor writes these constants into Job status, and its checkStatus skips
 * jobs whose status equals STATUS_PAUSE.
 */
package edu.cmu.casos.sorascs.monitor;

import java.util.List;

public interface IMonitor {

	public static final String STATUS_SUBMIT = "submitted";
	public static final String STATUS_RESTART = "restarted";
	public static final String STATUS_CANCEL = "canceled";
	public static final String STATUS_COMPLETE = "completed";
	public static final String STATUS_RUNNING = "running";
	public static final String STATUS_CANCEL_FAILED = "cancel failed"; 
	public static final String STATUS_RESTART_FAILED = "restart failed";
	public static final String STATUS_PAUSE = "paused"; 
	public static final String STATUS_PAUSE_FAILED = "pause failed";
	public static final String STATUS_RESUME = "resumed";
	public static final String STATUS_RESUME_FAILED = "resumed failed";
	
	/**
	 * CondorMonitor returns the same list instance it was given, with each job updated in place.
	 */
	public abstract List<Job> restartJob(List<Job> joblist);
	
	public abstract List<Job> cancelJob(List<Job> joblist);

	public abstract List<Job> checkStatus(List<Job> joblist);

	public abstract List<Job> pauseJob(List<Job> joblist);

	public abstract List<Job> resumeJob(List<Job> joblist);

}
