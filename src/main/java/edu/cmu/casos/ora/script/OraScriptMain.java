/*
 * Command-line entry point. It parses flag/value pairs, checks that a script was named, loads and
 * runs the script through Driver, prints a status line, and writes the log to a file when one was
 * requested. The process exits with status 0 whether or not the script succeeded.
 */
package edu.cmu.casos.ora.script;

import edu.cmu.casos.dll.Reports;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class OraScriptMain {

    public OraScriptMain() {
    }
    
    public static void main(String args[]) {

		Parameters params = new Parameters();
		params.parse(args);

		if (params.isValid()) {
			Driver driver = new Driver();
			String oraScript = new String();
			try {
				oraScript = driver.loadOraScriptFile(params.scriptFilename);
			} catch (FileNotFoundException fe) {
				fe.printStackTrace();
				return;
			}
			try {
				driver.computeScript(oraScript, params.measureScriptFilename);
	
				Reports.Results reportResults = driver.getReportResults();
				if (reportResults == null) {
					System.out.println("Could not compute the script. No log file was created.");
				} else {
					
					if(reportResults.isSuccess) {
						System.out.println("Successfully computed the script.");
					} else {
						System.out.println("Could not compute the script; check the log file for details.");
					}
					// The log is written only when -l was given and the results carry a log text,
					// using the platform default charset.
					if (reportResults.log != null && params.logFilename.length() > 0) {
						FileOutputStream oStream = new FileOutputStream(params.logFilename);
						oStream.write(reportResults.log.getBytes());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		System.exit(0);
	}
    
    public static class Parameters {
    	public String scriptFilename;
    	public String measureScriptFilename;
    	public String logFilename;

    	public Parameters() {
    		scriptFilename = new String();
    		measureScriptFilename = new String();
    		logFilename = new String();
    	}
    	
    	public void parse(String args[]) {
    		// should be -m <measure_script> -s <ora_script_file> -l <log_file>
    		for (int i=0; i<args.length; i +=2) {
    			// Only the first two characters of each argument are compared, ignoring case, so
    			// "-script" counts as -s.
    			String paramStr = args[i].substring(0, 2);
    			
    			if (paramStr.equalsIgnoreCase("-m")) { measureScriptFilename = args[i+1]; }
    			else if (paramStr.equalsIgnoreCase("-s")) { scriptFilename = args[i+1]; }
    			else if (paramStr.equalsIgnoreCase("-l")) { logFilename = args[i+1]; }
    			else {
    				System.out.println("Unrecognized input parameter: "+args[i]);
    			}
    		}    	
    	}
    	
    	public boolean isValid() {
    		// Only the ORA script is required; an unset measure script location is passed on as an
    		// empty string.
    		if (scriptFilename.length() == 0) {
    			System.out.println("ORA script filename must be specified as an input parameter.");
    			return false;
    		}
    		return true;
    	}
    }
}
