package edu.cmu.casos.OraScript;

import edu.cmu.casos.oradll.Reports;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Executes an Ora script and optionally writes the resulting log to a file.
 *  
 * Command line parameters:
 * 	-l	<filename of log file to write messages to | optional>
 *	-m	<filename that contains measurement script links | optional>
 *	-s	<filename of script file | required>
 */
 
public class OraScriptMain {
	/**
	 * Static class to hold the command line parameters.
	 */
	public static class Parameters {
		public String scriptFilename; // required
		public String measureScriptFilename;
		public String logFilename;

		public Parameters() {
			// Empty strings rather than null, so isValid and the log file check can test length
			// without a null check.
			scriptFilename = new String();
			measureScriptFilename = new String();
			logFilename = new String();
		}

		/**
		 * @param input string array from the command line.
		 */
		public void parse(String [] input) {
			// Arguments are read as flag/value pairs. A flag without a following value throws
			// ArrayIndexOutOfBounds, and an argument shorter than two characters makes substring
			// throw.
			for (int i = 0; i < input.length; i += 2) {
				String argFlag = (input[i]).substring(0, 2);

				if (argFlag.equalsIgnoreCase("-m")) {
					this.measureScriptFilename = input[i + 1];
				} else if (argFlag.equalsIgnoreCase("-s")) {
					this.scriptFilename = input[i + 1];
				} else if (argFlag.equalsIgnoreCase("-l")) {
					this.logFilename = input[i + 1];
				} else {
					System.out.println("Unrecognized input parameter: " + input[i]);
				}
			}
		}

		/**
		 * Prints a message if invalid.
		 */
		public boolean isValid(){
			// Only the script file is required; the measure script and log file may stay empty.
			if (this.scriptFilename.length() == 0){
				System.out.println("ORA script filename must be specified as an input parameter.");
				return false;
			}
			return true;
		}
	}

	public static void main(String[] argv) {
		Parameters args = new Parameters(); 
		args.parse(argv);

		if (args.isValid()) {
			Driver driver = new Driver();
			String oraScriptText = new String();
			try {
				oraScriptText = driver.loadOraScriptFile(args.scriptFilename);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			}

			// Compute the script.
			try {
				driver.computeScript(oraScriptText, args.measureScriptFilename);

				// Get the results.
				Reports.Results results = driver.getReportResults();

				// Write results to console.
				if (results == null) {
					System.out.println("Could not compute the script. No log file was created.");
				} else {
					if (results.isSuccess) {
						System.out.println("Successfully computed the script.");
					} else {
						System.out.println("Could not compute the script; check the log file for details.");
					}

					// Create log file.
					if (results.log != null) {
						// The log is written only when both a log and a non-empty -l filename
						// exist, encoded in the platform default charset.
						if(args.logFilename.length() > 0) {
							FileOutputStream fos = new FileOutputStream(args.logFilename);
							fos.write(results.log.getBytes());
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		// Exits with status 0 on every path, including failures, so callers cannot use the exit
		// code to detect errors.
		System.exit(0);
	}
}
