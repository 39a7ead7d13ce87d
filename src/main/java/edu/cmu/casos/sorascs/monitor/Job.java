/*
 * Mutable record of one monitored job: identifiers, service details, owner, three timestamps,
 * free-text status and result, a completion flag and a log directory. Monitors such as
 * CondorMonitor read checkId, serviceCall and logPath to drive Condor. They write status, start,
 * stop and completion back through the setters. toString dumps every field as name=value lines.
 */
package edu.cmu.casos.sorascs.monitor;

import java.sql.Timestamp;

public class Job
{
    private int jobId;
    private String clientId;
    /**
     * Passed to Condor to check, cancel, pause and resume this job.
     */
    private String checkId;
    private String name;
    private String category;
    private String serviceName; // the name of the service to monitor
    private String serviceCall; // to direct condor to the correct script
    private String monitorClass;
    private String user;
    private Timestamp submit;
    private Timestamp start;
    private Timestamp stop;
    /**
     * Holds whatever Condor last reported, possibly followed by a progress line added by
     * CondorMonitor.checkStatus; only an exact match to STATUS_PAUSE changes what checkStatus
     * does.
     */
    private String status;
    private String result;
    /**
     * Once true, CondorMonitor skips the job for status, cancel, pause and resume, but restartJob
     * still restarts it.
     */
    private boolean isComplete = false;
    /**
     * Used as a prefix for condorlog.txt by plain concatenation, so it needs a trailing separator.
     */
    private String logPath;
    private int collectionId;

    /**
     * Leaves every field at its default: numeric IDs 0, references null, isComplete false.
     */
    public Job()
    {
    }
    
    /**
     * Sets only the five given fields; the IDs, timestamps, status, log path and service call stay
     * unset.
     */
    public Job(
        String clientId, 
        String category, 
        String serviceName,
        String monitorClass,
        String user)
    {
        this.clientId = clientId;
        this.category = category;
        this.serviceName = serviceName;
        this.monitorClass = monitorClass;
        this.user = user;
    }
       
    public int getJobId()
    {
        return jobId;
    }
    
    public void setJobId(int jobId)
    {
        this.jobId = jobId;
    }
    
    public String getClientId()
    {
        return clientId;
    }
    
    public void setClientId(String clientId)
    {
        this.clientId = clientId;
    }
    
    public String getCheckId()
    {
        return checkId;
    }
    
    public void setCheckId(String checkId)
    {
        this.checkId = checkId;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getCategory()
    {
        return category;
    }
    
    public void setCategory(String category)
    {
        this.category = category;
    }
    
    public String getServiceName()
    {
        return serviceName;
    }
    
    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    public String getServiceCall()
    {
        return serviceCall;
    }
    
    public void setServiceCall(String serviceCall)
    {
        this.serviceCall = serviceCall;
    }

    public String getMonitorClass()
    {
        return monitorClass;
    }
    
    public void setMonitorClass(String monitorClass)
    {
        this.monitorClass = monitorClass;
    }
    
    public String getUser()
    {
        return user;
    }
    
    public void setUser(String user)
    {
        this.user = user;
    }
    
    public Timestamp getSubmit()
    {
        return submit;
    }
    
    public void setSubmit(Timestamp submit)
    {
        this.submit = submit;
    }
    
    public Timestamp getStart()
    {
        return start;
    }
    
    public void setStart(Timestamp start)
    {
        this.start = start;
    }
    
    public Timestamp getStop()
    {
        return stop;
    }
    
    public void setStop(Timestamp stop)
    {
        this.stop = stop;
    }
    
    public String getStatus()
    {
        return status;
    }
    
    public void setStatus(String status)
    {
        this.status = status;
    }
    
    public String getresult()
    {
        return result;
    }
    
    public void setResult(String result)
    {
        this.result = result;
    }

    public boolean getIsComplete()
    {
        return isComplete;
    }
    
    public void setIsComplete(boolean isComplete)
    {
        this.isComplete = isComplete;
    }
    
    public String getLogPath()
    {
        return logPath;
    }
    
    public void setLogPath(String logPath)
    {
        this.logPath = logPath;
    }
    
    public int getCollectionId()
    {
        return collectionId;
    }
    
    public void setCollectionId(int collectionId)
    {
        this.collectionId = collectionId;
    }
    
    /**
     * One name=value line per field using the platform line separator, with null fields printed as
     * null; the lines follow their own order rather than the field order.
     */
    public String toString()
    {
        StringBuilder out = new StringBuilder();
        String NEW_LINE = System.getProperty("line.separator");
        out.append("jobId="+jobId+NEW_LINE);
        out.append("clientId="+clientId+NEW_LINE);
        out.append("checkId="+checkId+NEW_LINE);
        out.append("user="+user+NEW_LINE);
        out.append("name="+name+NEW_LINE);
        out.append("category="+category+NEW_LINE);
        out.append("serviceName="+serviceName+NEW_LINE);
        out.append("monitorClass="+monitorClass+NEW_LINE);
        out.append("submit="+submit+NEW_LINE);
        out.append("start="+start+NEW_LINE);
        out.append("stop="+stop+NEW_LINE);
        out.append("status="+status+NEW_LINE);
        out.append("result="+result+NEW_LINE);
        out.append("logpath="+logPath+NEW_LINE);
        out.append("serviceCall="+serviceCall+NEW_LINE);
        out.append("isComplete="+isComplete+NEW_LINE);
        out.append("collectionId="+collectionId+NEW_LINE);
        return out.toString();
    }
}
