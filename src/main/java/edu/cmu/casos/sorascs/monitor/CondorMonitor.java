/*
 * Implements the monitor operations for jobs run under Condor by calling the Condor class for each
 * job and recording the outcome on the Job. Each operation walks the given list by index, changes
 * or replaces each job, and writes it back to the same slot. It then returns that same list, so
 * callers see their own list modified. Status checks also read the job's condorlog.txt under its
 * log path to fill in the start time, stop time and a progress percentage.
 */
package edu.cmu.casos.sorascs.monitor;

import edu.cmu.casos.condor.Condor;
import edu.cmu.casos.sorascs.util.DateTimeUtils;
import edu.cmu.casos.sorascs.util.FileUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;

/**
 * Monitors and controls jobs that are executed through Condor.
 */
public class CondorMonitor implements IMonitor {

  /**
   * Resets each job's log directory before resubmitting. An existing directory is filtered by
   * clearDirFilter with the three Condor file names and has each subdirectory cleared; a missing
   * one is created. Complete and incomplete jobs alike are restarted.
   */
  @Override
  public List<Job> restartJob(List<Job> joblist) {
    int numberOfJobs = joblist.size();
    for (int i = 0; i < numberOfJobs; i++) {
      Job theJob = joblist.get(i);

      File outDir = new File(theJob.getLogPath());
      if (outDir.exists()) {
        FileUtils.clearDirFilter(outDir,
            "condorlog.txt,condorerr.txt,condorout.txt");
        // exists() also holds for a plain file, and this check keeps list() from returning null.
        if (outDir.isDirectory()) {
          String[] children = outDir.list();
          for (int j = 0; j < children.length; j++) {
            if (new File(outDir, children[j]).isDirectory()) {
              FileUtils.clearDir(new File(outDir, children[j]));
            }

          }
        }
      } else {
        outDir.mkdirs();
      }

      String jobid = Condor.restartJob(theJob.getServiceCall());
      // An empty job id from Condor means the resubmission failed.
      if (jobid.length() > 0) {
        theJob = MonitorService.setRestart(theJob, jobid);
      } else {
        theJob.setStatus(STATUS_RESTART_FAILED);
      }
      joblist.set(i, theJob);
    }
    return joblist;
  }

  /**
   * Complete jobs are skipped and keep their slot unchanged; the others are cancelled by checkId.
   */
  @Override
  public List<Job> cancelJob(List<Job> joblist) {
    int numberOfJobs = joblist.size();
    for (int i = 0; i < numberOfJobs; i++) {
      Job theJob = joblist.get(i);
      if (!theJob.getIsComplete()) {
        boolean status = Condor.cancelJob(theJob.getCheckId());
        if (status) {
          theJob = MonitorService.setCancel(theJob);
        } else {
          theJob.setStatus(STATUS_CANCEL_FAILED);
        }
        joblist.set(i, theJob);
      }
    }
    return joblist;
  }

  /**
   * Refreshes status only for jobs that are neither complete nor paused. Only a non-empty Condor
   * status replaces the stored one, and the log is parsed only when that status says jobs are
   * running or equals completed.
   */
  @Override
  public List<Job> checkStatus(List<Job> joblist) {

    int numberOfJobs = joblist.size();
    for (int i = 0; i < numberOfJobs; i++) {
      Job theJob = joblist.get(i);

      if (theJob.getIsComplete() || theJob.getStatus().equals(STATUS_PAUSE)) // complete or paused,
        continue; // don't check

      String status = Condor.checkStatus(theJob.getCheckId());
      if (status.length() > 0)
        theJob.setStatus(status);
      if (status.contains("Job(s) running") || status.equalsIgnoreCase("completed")) {
        FileInputStream fstream = null;
        DataInputStream in = null;
        BufferedReader br = null;
        try {
          Calendar cal = Calendar.getInstance();
          // logPath is joined to the file name without a separator, so it must already end with
          // one.
          fstream = new FileInputStream(theJob.getLogPath() + "condorlog.txt");
          // Get the object of DataInputStream
          in = new DataInputStream(fstream);
          br = new BufferedReader(new InputStreamReader(in));
          String strLine;
          String logtxt = "";
          float numberOfDone = 0;
          float numberOfRun = 0;
          boolean isStartSet = theJob.getStart() != null;
          // Read File Line By Line
          while ((strLine = br.readLine()) != null) {
            // indexOf > 0 requires the phrase to appear after the line's first character, as in
            // Condor log event lines that begin with an event code.
            if (strLine.indexOf("Job submitted from host") > 0) {
              numberOfRun++;
            }

            // The start time comes from the first executing event, and only when the job has no
            // start yet.
            if (!isStartSet && strLine.indexOf("Job executing on") > 0) {
              // Cuts out the month/day and time between ") " and " Job executing on", then
              // prefixes the current year so the text parses as yyyy/MM/dd HH:mm:ss.
              String exeTime = strLine.substring(strLine.indexOf(")") + 2, strLine.indexOf("Job executing on") - 1);
              exeTime = cal.get(Calendar.YEAR) + "/" + exeTime;
              theJob.setStart(DateTimeUtils
                  .getTimeStamp(exeTime, "yyyy/MM/dd HH:mm:ss"));
              isStartSet = true;
            }
            // Keeps the last terminated line, so the stop time comes from the final termination.
            if (strLine.indexOf("Job terminated") > 0) {
              numberOfDone++;
              logtxt = strLine;
            }

          }

          // A completed status with no terminated line in the log leaves the job incomplete, so
          // the next check looks at it again.
          if (status.equalsIgnoreCase("completed")) {
            if (logtxt.indexOf("Job terminated") > 0) {
              String terTime = logtxt.substring(logtxt.indexOf(")") + 2, logtxt.indexOf("Job terminated") - 1);
              terTime = cal.get(Calendar.YEAR) + "/" + terTime;
              theJob.setStop(DateTimeUtils.getTimeStamp(terTime,
                  "yyyy/MM/dd HH:mm:ss"));
              theJob = MonitorService.setComplete(theJob);
            }
          } else {
            // calculate how far it is
            int percent = (int) (numberOfDone / numberOfRun * 100);
            theJob.setStatus(theJob.getStatus() + "\n " + percent + "% finished.");
          }

        } catch (Exception e) {// Catch exception if any
          // A missing log or a malformed line only aborts the parse; the job is still written back
          // with the fresh status.
          e.printStackTrace();
        } finally {
          try {
            // Close the input stream
            if (br != null)
              br.close();
            if (in != null)
              in.close();
            if (fstream != null)
              fstream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      joblist.set(i, theJob);
    }
    return joblist;
  }

  /**
   * Same pattern as cancelJob: complete jobs are skipped, and a false from Condor records
   * STATUS_PAUSE_FAILED.
   */
  @Override
  public List<Job> pauseJob(List<Job> joblist) {
    int numberOfJobs = joblist.size();
    for (int i = 0; i < numberOfJobs; i++) {
      Job theJob = joblist.get(i);
      if (!theJob.getIsComplete()) {
        boolean status = Condor.pauseJob(theJob.getCheckId());
        if (status) {
          theJob = MonitorService.setPause(theJob);
        } else {
          theJob.setStatus(STATUS_PAUSE_FAILED);
        }
        joblist.set(i, theJob);
      }
    }
    return joblist;
  }

  /**
   * Mirror of pauseJob using Condor.resumeJob; a false result records STATUS_RESUME_FAILED.
   */
  @Override
  public List<Job> resumeJob(List<Job> joblist) {
    int numberOfJobs = joblist.size();
    for (int i = 0; i < numberOfJobs; i++) {
      Job theJob = joblist.get(i);
      if (!theJob.getIsComplete()) {
        boolean status = Condor.resumeJob(theJob.getCheckId());
        if (status) {
          theJob = MonitorService.setResume(theJob);
        } else {
          theJob.setStatus(STATUS_RESUME_FAILED);
        }
        joblist.set(i, theJob);
      }
    }
    return joblist;
  }

}
