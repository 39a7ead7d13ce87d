/*
 * Drives a Condor pool by running its command-line tools as child processes and reading what they
 * print. submitCondorJobs makes paths absolute, creates one run directory per run through
 * createRunDirs, fills a job-file template through setCondorJobFile, and only then runs
 * condor_submit on that file. restartJob resubmits an existing job file and returns the cluster id
 * it parses from the output. cancelJob, pauseJob and resumeJob run condor_rm, condor_hold and
 * condor_release and judge success by a phrase in the output, while checkStatus counts queued
 * processes and falls back to getHistory once none are queued. Every call builds its tool path
 * from the static props table, which is filled once when the class loads.
 */
package edu.cmu.casos.condor;

import edu.cmu.casos.sorascs.util.IOUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class Condor  {
	
	/**
	 * Holds CONDOR_BIN_DIR, the Condor home directory with a trailing separator, so each tool path
	 * below is built by appending an executable name.
	 */
	static Properties props = new Properties();

	static
	{
		// CONDOR_HOME must be set as a system property before this class is first used; a null
		// value makes the endsWith call below throw during class initialization.
		String condor_home = System.getProperty("CONDOR_HOME");
		String fs = System.getProperty("file.separator");
		// Appends the separator only when it is missing, e.g. "C:\condor" becomes "C:\condor\"
		// while "C:\condor\" is kept as is.
		condor_home = condor_home.endsWith(fs)?condor_home:condor_home + fs;
		props.put("CONDOR_BIN_DIR", condor_home);
		
	}

	
    /**
     * Replaces each %...% placeholder in the template and writes the result to condorJobFile,
     * returning that path, or null when writing fails; the log directory comes from the
     * CONDOR_LOG_DIR entry of params.
     */
    public String setCondorJobFile(String inputFile, String outputDir, String pathToTool, int numberOfRun, String condorJobFile, Properties params) throws IOException
    {
    	String pathToFile = null;
        IOUtilities iou = new IOUtilities();
    
        // The template is loaded from the classpath, next to this class.
        String condor_job_str = iou.convertStreamToString(Condor.class.getResourceAsStream("condorJobTemplate.txt"));
        String logDir = params.getProperty("CONDOR_LOG_DIR");

    
        // Keeps only the text after the last separator: for "C:\data\a.csv,C:\in\net.xml" this
        // yields "net.xml"; with no separator lastIndexOf gives -1 and the whole string is used.
        condor_job_str = condor_job_str.replace("%INPUT_NAME%", inputFile.substring(inputFile.lastIndexOf(System.getProperty("file.separator"))+1));
        condor_job_str = condor_job_str.replace("%INPUT_FILE%", inputFile);
        condor_job_str = condor_job_str.replace("%LOG_DIR%", logDir + System.getProperty("file.separator"));
        // Each queued process writes to run$(Process), Condor's per-process number starting at 0,
        // which lines up with the run0 to run{numberOfRun-1} folders that createRunDirs makes.
        condor_job_str = condor_job_str.replace("%OUTPUT_DIR%", outputDir+System.getProperty("file.separator")+"run$(Process)");
        condor_job_str = condor_job_str.replace("%TOOL_EXE%", pathToTool);
        condor_job_str = condor_job_str.replace("%NUMBER_OF_RUN%", Integer.toString(numberOfRun));
    
    
        pathToFile = condorJobFile;
        try{
        // Create condor job file
        FileWriter fstream = new FileWriter(pathToFile);
            BufferedWriter out = new BufferedWriter(fstream);
          out.write(condor_job_str);
          //Close the output stream
          out.close();
        }catch(Exception e){
            System.err.println("Error: " + e.getMessage());
            // The null return is the only failure signal, and it makes submitCondorJobs skip
            // submission.
            pathToFile = null;
        }
        return pathToFile;
    }
    
    
    
    /**
     * Creates rootDir/run0 through rootDir/run{numberOfRun-1}; existing folders are left alone,
     * and a zero or negative count creates nothing.
     */
    public boolean createRunDirs(String rootDir, int numberOfRun)
    {
        boolean isSuccess = false;
        // Adds a separator only when rootDir lacks one, so "/out" and "/out/" both give
        // "/out/run0".
        String fs = rootDir.endsWith(System.getProperty("file.separator"))?"":System.getProperty("file.separator");
        
        for(int runSeq=0;runSeq<numberOfRun;runSeq++)
        {
            File theDir = new File(rootDir+fs+"run"+Integer.toString(runSeq));
            if (!theDir.exists()) {
                theDir.mkdirs();
            }
        }
        
        isSuccess = true;
        return isSuccess;
    }
    

    /**
     * Submits numberOfRun copies of the tool whose executable path is stored in the system
     * property named by toolName. Returns the submit output with its lines joined and no line
     * breaks, an empty string when the job file or directories were not produced, or "Error: "
     * plus the message when an exception is caught.
     */
    public static String submitCondorJobs(String inputFile, String outputDir, int numberOfRun, String dataFile, String toolName, String condorJobFile, Properties params) throws IOException, FileNotFoundException{
        String runMessage = "";
        String pathToCondorSubmit = props.getProperty("CONDOR_BIN_DIR").trim()+"condor_submit.exe";
        String pathToTool = System.getProperty(toolName);
        
        // Relative paths are resolved here against this JVM's working directory, so the job file
        // holds absolute paths.
        inputFile = new File(inputFile).getAbsolutePath();
        outputDir = new File(outputDir).getAbsolutePath();
        
        
        if(dataFile.length()>0)
       {
           // Each comma-separated data file is made absolute and keeps a trailing comma, so
           // "a.csv,b.csv" becomes "/w/a.csv,/w/b.csv," and is later prefixed to the input file as
           // one list; an empty dataFile stays empty.
           String[] dataFiles = dataFile.split(",");
           dataFile="";
           for(int i=0;i<dataFiles.length;i++)
           {
               dataFile+=new File(dataFiles[i]).getAbsolutePath()+",";
           }
       }
        
        
        
        try{
            // Both results below gate submission; the job file receives the data files and the
            // input file as one comma-separated value.
            boolean isDirsExist = new Condor().createRunDirs(outputDir, numberOfRun);
            //create condor_job file by using the template
            String pathToCondorJob = new Condor().setCondorJobFile(dataFile+inputFile, outputDir, pathToTool, numberOfRun, condorJobFile, params);
            if(pathToCondorJob!=null && isDirsExist){
                //Trigger condor job
                Runtime rt = Runtime.getRuntime();
                
                // Passing the arguments as an array keeps paths that contain spaces whole.
                Process proc = rt.exec(new String[]{pathToCondorSubmit, pathToCondorJob});
                
                
                BufferedReader stdInput = new BufferedReader(new 
                                     InputStreamReader(proc.getInputStream()));
                
                String s = null;
                // Standard output is read to its end before waitFor, so the child cannot block on
                // a full output pipe.
                while ((s = stdInput.readLine()) != null) {
                    runMessage += s;
                }
                // waitFor blocks until condor_submit exits; destroy then releases the process.
                proc.waitFor();
                proc.destroy();
            }else{
                //report the failure
                System.err.println("Error: Cannot generate condor job file or the directories for result don't exist!");
            }
            return runMessage;
        }catch(Exception e){
            System.err.println(e.getMessage());
            runMessage = "Error: "+e.getMessage();
            return runMessage;
        }
    }

    /**
     * Resubmits an existing job file and returns the cluster id parsed from the condor_submit
     * output, or an empty string when the file is missing, the command fails or the output lacks
     * "submitted to cluster".
     */
    public static String restartJob(String jobfile){
        
        String message="";
        String jobid = "";
        
        try{
            String pathToCondorSubmit = props.getProperty("CONDOR_BIN_DIR").trim()+"condor_submit.exe";
            
            if(new File(jobfile).exists()){
                Runtime rt = Runtime.getRuntime();
                Process proc = rt.exec(new String[]{pathToCondorSubmit, jobfile});
                BufferedReader stdInput = new BufferedReader(new 
                                     InputStreamReader(proc.getInputStream()));
            String s = null;
                while ((s = stdInput.readLine()) != null) {
                    message += s;
                }
                proc.waitFor();
                proc.destroy();
            }else{
                System.err.println("Error: Condor job file <"+jobfile+"> doesn't exist!");
            }
            
        }catch(Exception e){
            System.err.println(e.getMessage());
        }finally
        {
            // Runs in finally, so any output read before an exception is still parsed.
            if(message.contains("submitted to cluster"))
            {
                // Takes everything after "cluster " and drops a final period: output ending in "1
                // job(s) submitted to cluster 42." gives "42".
                jobid = message.substring(message.indexOf("cluster ")+"cluster ".length()).trim();
                jobid=(jobid.endsWith("."))?jobid.substring(0,jobid.length()-1):jobid;
            }
        }
        return jobid;
        
    }

    /**
     * Runs condor_rm on the id and returns true only when its output contains "marked for
     * removal"; a null or empty id skips the command and returns false.
     */
    public static boolean cancelJob(String jobid)
    {
        String message = "";
        boolean status = false;
        
        try{
            String pathToCondorRM = props.getProperty("CONDOR_BIN_DIR").trim()+"condor_rm.exe";


            if(jobid!=null && jobid.length()>0)
            {
                //Trigger condor_rm command
                 Runtime rt = Runtime.getRuntime();
                 Process proc = rt.exec(new String[]{pathToCondorRM, jobid});
                 BufferedReader stdInput = new BufferedReader(new 
                                      InputStreamReader(proc.getInputStream()));
                 String s = null;
                 while ((s = stdInput.readLine()) != null) {
                     message += s;
                 }
                 proc.waitFor();
                 proc.destroy();
            }else{
                System.err.println("Error: Condor jobid <"+jobid+"> is not set!");
            }
        }catch(Exception e){
            System.err.println(e.getMessage());
        }
        finally{
            if(message.contains("marked for removal")){
                status = true;
            }
        }
        return status;
    }
    /**
     * Returns "completed" when any condor_history output line contains the id followed by a
     * period, as process entries such as "42.0" do, and an empty string otherwise.
     */
    public static String getHistory(String jobid){
            String message = "";
            String status = "";
            try{
            String pathToCondorHistory = props.getProperty("CONDOR_BIN_DIR").trim()+"condor_history.exe";
            
            
            if(jobid!=null && jobid.length()>0){
                //trigger condor_history command
                        Runtime rt = Runtime.getRuntime();
                Process proc = rt.exec(new String[]{pathToCondorHistory, jobid});
                BufferedReader stdInput = new BufferedReader(new 
                     InputStreamReader(proc.getInputStream()));

            String s = null;
                while ((s = stdInput.readLine()) != null) {
                    // Only the current line is tested, so message is overwritten rather than
                    // accumulated.
                    message = s;
                    if(message.contains(jobid+".")){
                        status = "completed";
                    }
                }
                
                proc.waitFor();
                    proc.destroy();
                
            }else{
                System.err.println("Error: Condor jobid <"+jobid+"> is not set!");
            }
                
                
            }catch(Exception e){
                    System.err.println(e.getMessage());
            }
            return status;
    }
    
        /**
         * Reports queue state from condor_q for a cluster id, or defers to getHistory when no
         * queued line matches, so a finished cluster yields "completed" and an unknown one an
         * empty string.
         */
        public static String checkStatus(String jobid){
            String status = "";
                
            try{
                String pathToCondorQ = props.getProperty("CONDOR_BIN_DIR").trim()+"condor_q.exe";
                
                
                if(jobid!=null && jobid.length()>0){
                    //trigger condor_q command
                    Runtime rt = Runtime.getRuntime();
                    Process proc = rt.exec(new String[]{pathToCondorQ, jobid});
                    BufferedReader stdInput = new BufferedReader(new 
                                         InputStreamReader(proc.getInputStream()));

            String s = null;
                    int numberOfRun = 0, numberOfIdle = 0;
                    boolean isRunning = false;
                            while ((s = stdInput.readLine()) != null) {
                            // Skips the submitter header and counts lines that name a process of
                            // this cluster; a line with neither " R " nor " I " still marks the
                            // cluster as queued but adds to no count.
                            if(!s.contains("-- Submitter:") && s.contains(jobid+".")){
                            if(s.contains(" R "))
                                numberOfRun++;
                            else if(s.contains(" I "))
                                numberOfIdle++;
                            isRunning = true;
                        }
                            }
                    
                    proc.waitFor();
                    proc.destroy();
            
                    if(isRunning){
                        // With jobid "42" and lines "42.0 ... R ..." and "42.1 ... I ...", this
                        // yields "1 Job(s) running\n1 Job(s) Idle\n".
                        status = numberOfRun +" Job(s) running\n";
                        status += numberOfIdle +" Job(s) Idle\n";	
                    }
                    else{
                        status = getHistory(jobid);			
                    }
                }else{
                    System.err.println("Error: Condor jobid <"+jobid+"> is not set!");
                }
                    

            }catch(Exception e){
                System.err.println(e.getMessage());
            }
            return status;
        }

    
    /**
     * Holds the cluster with condor_hold and returns true only when the output contains "Cluster
     * <jobid> held"; a null or empty id returns false without running anything.
     */
    public static boolean pauseJob(String jobid)
    {
        String message = "";
        boolean status = false;
        
        try{
            String pathToCondorRM = props.getProperty("CONDOR_BIN_DIR").trim()+"condor_hold.exe";


            if(jobid!=null && jobid.length()>0)
            {
                //Trigger condor_hold command
                 Runtime rt = Runtime.getRuntime();
                 Process proc = rt.exec(new String[]{pathToCondorRM, jobid});
                 BufferedReader stdInput = new BufferedReader(new 
                                      InputStreamReader(proc.getInputStream()));
                 String s = null;
                 while ((s = stdInput.readLine()) != null) {
                     message += s;
                 }
                 proc.waitFor();
                 proc.destroy();
            }else{
                System.err.println("Error: Condor jobid <"+jobid+"> is not set!");
            }
        }catch(Exception e){
            System.err.println(e.getMessage());
        }
        finally{
            if(message.contains("Cluster " + jobid+" held")){
                status = true;
            }
        }
        return status;
    }
    
    /**
     * Releases the cluster with condor_release and returns true only when the output contains
     * "Cluster <jobid> released"; a null or empty id returns false without running anything.
     */
    public static boolean resumeJob(String jobid)
    {
        String message = "";
        boolean status = false;
        
        try{
            String pathToCondorRM = props.getProperty("CONDOR_BIN_DIR").trim()+"condor_release.exe";


            if(jobid!=null && jobid.length()>0)
            {
                //Trigger condor_release command
                 Runtime rt = Runtime.getRuntime();
                 Process proc = rt.exec(new String[]{pathToCondorRM, jobid});
                 BufferedReader stdInput = new BufferedReader(new 
                                      InputStreamReader(proc.getInputStream()));
                 String s = null;
                 while ((s = stdInput.readLine()) != null) {
                     message += s;
                 }
                 proc.waitFor();
                 proc.destroy();
            }else{
                System.err.println("Error: Condor jobid <"+jobid+"> is not set!");
            }
        }catch(Exception e){
            System.err.println(e.getMessage());
        }
        finally{
            if(message.contains("Cluster " + jobid+" released")){
                status = true;
            }
        }
        return status;
    }
}
