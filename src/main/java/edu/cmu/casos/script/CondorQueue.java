/*
 * Polls Condor's global queue once a second and turns the count of a job's still-queued processes
 * into a completed-progress figure. main parses name=value arguments, shows a contacting frame,
 * then loops forever, running condor_q -global and counting the lines that begin with the job
 * number and a dot. The first poll replaces that frame with a CondorProgress window. Later polls
 * push a new completed count to it only when the count has changed. Exiting at 100 percent is left
 * to CondorProgress, which ends the program when exit_finish is true.
 */
package edu.cmu.casos.script;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * Tracks the processes of a given job number by polling condor_q
 * and shows the count in a progress window.
 */
public class CondorQueue {
	
	/**
	 * Argument prefixes. A value is read from the text after the prefix length, so a match found
	 * by contains is parsed as if the prefix starts the argument: job_num=42 gives 42.
	 */
	private static String JOB_NUM = "job_num=";
	private static String PROCESSES = "processes=";
    private static String EXIT_FINISH = "exit_finish=";
    
    /**
     * Shown until the first condor_q poll finishes, then disposed when the progress window takes
     * its place.
     */
    public static JFrame workingFrame;
    
	/**
	 * Condor's bin directory comes from the CONDOR_HOME system property, not the environment, and
	 * defaults to a Windows path. The platform separator is appended so executable names can
	 * follow directly.
	 */
	public final static String condorPath = System.getProperty("CONDOR_HOME", "C:\\condor\\bin") + System.getProperty("file.separator");

	public static void main( String[] args ) {
		int total_processes = -1;
		int curr_processes = -1;
		int job_num = -1;
        boolean exit_finish = false; // If true, program exits when tracker reaches 100 percent.
        // One to three arguments are accepted; usage prints help and exits with status 1.
        if (args.length < 1 || args.length > 3) {
            usage();
        }

        /* Parse command line variables */
        for(int i = 0; i < args.length; i++){
          if(args[i].contains(PROCESSES)) {
        	  total_processes = Integer.parseInt(args[i].substring(PROCESSES.length()));
        	  continue;
          }
          else if(args[i].contains(JOB_NUM)) {
        	  job_num = Integer.parseInt(args[i].substring(JOB_NUM.length()));
        	  continue;
          }
          else if(args[i].contains(EXIT_FINISH)){
        	  exit_finish = Boolean.parseBoolean(args[i].substring(EXIT_FINISH.length()));
        	  continue;
          }
          else {
        	  // Any argument without a known prefix ends the program through usage.
        	  usage();
          }
        }

        /* Frame shown while contacting the server; disposed once the progress window appears */
        workingFrame = new JFrame("Initializing...");
		JPanel contactPanel = new JPanel();
	    final JLabel contacting = new JLabel("   Contacting Server...   ");
	    contacting.setFont(new Font("serif", Font.PLAIN, 15));
	    contactPanel.add(contacting);
	    contactPanel.setPreferredSize(new Dimension(300,100));
	    workingFrame.add(contactPanel);
	    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	    workingFrame.pack();
        workingFrame.setLocation((int) (screen.getWidth()) / 2 - workingFrame.getWidth() / 2,
                (int) (screen.getHeight()) / 2 - workingFrame.getWidth() / 2);
        workingFrame.setVisible(true);
        
        List<String> argslist = new ArrayList<String>();
        argslist.add(condorPath + "condor_q.exe");
        argslist.add( "-global" );
        String[] cmd = argslist.toArray(new String[0]);
        
        CondorProgress progressbar = null;
        
        while(true) {
        	try {
            /* Run condor_q.exe and parse output */
        	Process exe = Runtime.getRuntime().exec(cmd);
            BufferedReader input = new BufferedReader(new InputStreamReader(exe.getInputStream()));
            String line;
            int subprocesses = 0;
            while( (line = input.readLine()) != null) {
            	// Each queued process is one line starting with cluster.process, so job 42 counts
            	// lines such as 42.0 and 42.1 once their leading spaces are trimmed.
            	if(line.trim().startsWith(Integer.toString(job_num)+".")) {
            		subprocesses++;
            	}
            }
            System.out.println("Number of subprocesses of job: " + subprocesses);
            // Progress is pushed only when the count changes between polls; a process that has
            // left the queue is completed.
            if(progressbar != null && total_processes - subprocesses != curr_processes) {
            	curr_processes = total_processes - subprocesses;
            	progressbar.updateProgress(curr_processes);
            } else if(progressbar == null) {
            	// Without processes=, the first poll's count becomes the total, so progress starts
            	// at 0 of that count.
            	if(total_processes < 1){
            		total_processes = subprocesses;
            	}
            	// Completed equals total minus still queued: with a total of 10 and 3 queued
            	// lines, 7 show as done.
            	curr_processes = total_processes - subprocesses;
            	workingFrame.dispose(); // Remove the initializing frame
                progressbar = new CondorProgress(curr_processes, total_processes, exit_finish);
                progressbar.pack();
                progressbar.setLocation((int) (screen.getWidth()) / 2 - workingFrame.getWidth() / 2,
                        (int) (screen.getHeight()) / 2 - workingFrame.getWidth() / 2);
                progressbar.setVisible(true);
            }
            // Sleep for a second and check again
            Thread.sleep(1000);
        }
        catch (Exception ex) {
        	// A failed poll is printed and the loop carries on; because the sleep is inside the
        	// try, the next poll starts at once.
        	ex.printStackTrace();
        }
        }
	}

	private static void usage(){
		System.err.println("Usage: java CondorQueue [OPTIONS] job_num=int\n" +
        				   "  job_num=int\t\t\tThe job number\n" +
        				   "  Can optionally specify total number of processes and when to exit:\n" +
        				   "  processes=int \t\tTotal number of processes\n" +
        				   "  exit_finish=boolean\tIf user specifies true, program exits when\n"+
        				   "\t\t\t\t\t\tticker reaches 100 percent.\n");
	    System.exit(1);
	 }
}
