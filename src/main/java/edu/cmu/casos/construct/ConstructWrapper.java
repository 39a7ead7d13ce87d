/*
 * Builds a Condor job description from a bundled template, makes one run folder per run under the
 * output folder, and passes the job file to the submit program named in the bundled
 * construct.properties. main and submitCondorJobs follow the same sequence: load the properties,
 * make paths absolute, call createRunDirs and then setCondorJobFile, and start the submit program
 * only when both report success. submitCondorJobs returns the submit program's standard output
 * with the lines run together, or a string that starts with "Error: ".
 */
package edu.cmu.casos.construct;

import edu.cmu.casos.sorascs.util.IOUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Properties;

public class ConstructWrapper {

	/**
	 * Fills the template's tags and writes the result to condorJob<current millis>.txt in
	 * outputDir, returning that path, or null if writing fails. For input "/d/in.xml" with "/" as
	 * separator, %INPUT_NAME% becomes "in.xml"; with no separator, lastIndexOf gives -1, so the
	 * whole string is used.
	 */
	public String setCondorJobFile(String inputFile, String outputDir, String pathToConstruct, int numberOfRun) throws IOException { 
		String pathToFile = null;
		IOUtilities io = new IOUtilities();
		//Read an stream from condorJobTemplate file
		String condorJobStr = io.convertStreamToString(ConstructWrapper.class.getResourceAsStream("condorJobTemplate.txt"));
		//Replace special tag from template file with data.
		condorJobStr = condorJobStr.replace("%INPUT_NAME%", inputFile.substring(inputFile.lastIndexOf(System.getProperty("file.separator"))+1));
		condorJobStr = condorJobStr.replace("%INPUT_FILE%", inputFile);
		// $(Process) is left for Condor to expand per queued job, so job k writes to runk, one of
		// the folders createRunDirs makes.
		condorJobStr = condorJobStr.replace("%OUTPUT_DIR%", outputDir+System.getProperty("file.separator")+"run$(Process)");
		condorJobStr = condorJobStr.replace("%CONSTRUCT_EXE%", pathToConstruct);
		condorJobStr = condorJobStr.replace("%NUMBER_OF_RUN%", Integer.toString(numberOfRun));
		
		String currentTime = Long.toString(Calendar.getInstance().getTime().getTime());
		// Skips the separator when outputDir already ends with one, so the path never has a
		// doubled separator.
		String fileSeparator = (outputDir.endsWith(System.getProperty("file.separator"))) ? "" : System.getProperty("file.separator");
		pathToFile = outputDir + fileSeparator + "condorJob" + currentTime + ".txt";
		try{
			// Create file
			FileWriter fstream = new FileWriter(pathToFile);
		  	BufferedWriter out = new BufferedWriter(fstream);
		  	out.write(condorJobStr);
		  	//Close the output stream
		  	out.close();
		 }catch (Exception e){//Catch exception if any
			System.err.println("Error: " + e.getMessage());
			pathToFile = null;
		 }
		return pathToFile;	
	}
	
	/**
	 * Makes rootDir/run0 through run(numberOfRun-1). It ignores the result of mkdirs and returns
	 * true in every case, and a count of zero or less makes no folders.
	 */
	public boolean createRunDirs(String rootDir, int numberOfRun){
		boolean isSuccess = false;
		String fileSeparator = (rootDir.endsWith(System.getProperty("file.separator"))) ? "" : System.getProperty("file.separator");
		for(int runSeq = 0 ; runSeq < numberOfRun ; runSeq ++){
			File theDir = new File(rootDir + fileSeparator + "run" + Integer.toString(runSeq));
			if (!theDir.exists()) {
					theDir.mkdirs();
			}
		}
		isSuccess = true;
		return isSuccess;
	}
	
	public static void main(String[] args) throws IOException, FileNotFoundException {
		
		if (args.length < 3)
			System.out.println("ERROR:  Must enter three command line arguments (the pathname of an input file and an output file).");
		else {
			Properties props = new Properties();
			props.load(ConstructWrapper.class.getResourceAsStream("construct.properties"));
			
			String pathToCondorSubmit = props.getProperty("CONDOR_SUBMIT_EXE").trim();
			String pathToConstruct = props.getProperty("CONSTRUCT_EXE").trim();
			
			String inputFile = args[0].trim();
			String outputDir = args[1].trim();
			// This runs before the try block, so a non-numeric run count ends main with a
			// NumberFormatException.
			int numberOfRun = Integer.parseInt(args[2].trim());
            inputFile = new File(inputFile).getAbsolutePath();
            outputDir = new File(outputDir).getAbsolutePath();
		
			try{
				boolean isDirsExist = new ConstructWrapper().createRunDirs(outputDir,numberOfRun);
				String pathToCondorJob = new ConstructWrapper().setCondorJobFile(inputFile, outputDir, pathToConstruct,numberOfRun);
				
				if (pathToCondorJob != null && isDirsExist){
					Runtime rt = Runtime.getRuntime();
					Process proc = rt.exec(new String[] { pathToCondorSubmit, pathToCondorJob });
					BufferedReader stdInput = new BufferedReader(new 
				             InputStreamReader(proc.getInputStream()));
					String s = "";
					String line = "";
					// Reads the child's output to the end before waitFor, so the child is not left
					// blocked on a full output pipe.
					while ((s = stdInput.readLine()) != null) {
						line += s;
					}
					proc.waitFor(); 
					proc.destroy();
					
				}else{
					System.err.println("Error: Cannot generate condor job file or the directories for result don't exist!"); 
				}
			}catch(Exception e){
				System.err.println(e.getMessage());
	        }
		}
	}

	public static String submitCondorJobs(String inputFile, String outputDir, int numberOfRun, String dataFile) 
		throws IOException, FileNotFoundException {
		String runMessage = "";
		Properties props = new Properties();
		props.load(ConstructWrapper.class.getResourceAsStream("construct.properties"));
		
		String pathToCondorSubmit = props.getProperty("CONDOR_SUBMIT_EXE").trim();
		String pathToConstruct = props.getProperty("CONSTRUCT_EXE").trim();

        inputFile = new File(inputFile).getAbsolutePath();
        outputDir = new File(outputDir).getAbsolutePath();
        // A non-empty dataFile becomes its absolute path plus a comma and is put in front of
        // inputFile, so %INPUT_FILE% becomes, for example, "/d/data.txt,/d/in.xml". An empty
        // dataFile adds nothing.
        if (dataFile.length() > 0)
        	dataFile =  new File(dataFile).getAbsolutePath() + ",";
	
		try{
			boolean isDirsExist = new ConstructWrapper().createRunDirs(outputDir,numberOfRun);
			String pathToCondorJob = new ConstructWrapper().setCondorJobFile(dataFile+inputFile, outputDir, pathToConstruct,numberOfRun);
			
			if (pathToCondorJob != null && isDirsExist){
				Runtime rt = Runtime.getRuntime();
				Process proc = rt.exec(new String[] { pathToCondorSubmit, pathToCondorJob });
				BufferedReader stdInput = new BufferedReader(new 
			             InputStreamReader(proc.getInputStream()));
				String s = "";
				
				while ((s = stdInput.readLine()) != null) {
					runMessage += s;
				}
				proc.waitFor(); 
				proc.destroy();

			}else{
				System.err.println("Error: Cannot generate condor job file or the directories for result don't exist!"); 
			}
            // Empty when the job was not submitted, since only the submit branch adds text.
            return runMessage;
		}catch(Exception e){
			System.err.println(e.getMessage());
			return "Error: " + e.getMessage();
        }
	}
}
