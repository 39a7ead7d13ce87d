package edu.cmu.casos.textToNetworkWizard.NetMapper;

import com.opencsv.CSVReader;

import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.textToNetworkWizard.T2NErrorReport;
import edu.cmu.casos.textToNetworkWizard.T2NTimer;
import edu.cmu.casos.util.WorkQueue;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.SwingWorker;

public class NetMapperRunner {
	private NetMapperSettings ttnwSettings; //Current netmapper settings used for this run
	private float progressBarInterval; //Amount to increment the progress bar for the running swing task in order for the progress bar to run properly.
	private float totalProgress;
	private boolean taskCancelled = false;
	private boolean taskFailed = false;
	private NMTask nmTask;
	private ArrayList<NetMapperCompletedListener> listenerList;
	private T2NTimer timer;
	private ArrayList<String> errorList = new ArrayList<String>();
	private Process process = null;
	private boolean abrreviateLog = true;
	private int lines=0;
	private int maxLines = 100000;
	private int appendedLines = 10000;
	private ConcurrentLinkedQueue<String> lineQ = new ConcurrentLinkedQueue<>();

	private enum OutputLineType {
		IGNORE,
		UPDATE,
		FINALIZE,
		ERROR
	}

	public NetMapperRunner(NetMapperSettings ttnwSettings){
		this.ttnwSettings = ttnwSettings;
		progressBarInterval = calculateProgressBarInterval(); 
		totalProgress = 0f;
		timer = new T2NTimer(); 
	}

	/**
	 * Runs netmapper libraries.
	 */
	public void runNetMapper(Window parent){
		// The dialog path runs only with a parent window; a null parent starts nothing.
		taskFailed = false;
		taskCancelled = false;
		if (parent!=null) {
			nmTask = new NMTask();
			SwingWorkerProgressPane pane = new SwingWorkerProgressPane(
					nmTask, parent, "Generating networks...");
			nmTask.firePropertyChange("progressNote",
					null, "");
			pane.execute();
			//If you are in this method, an execution of the netmapper task was already called.
		}
	}

	public void runNetMapper(WorkQueue t2nWorkQueue){
		doNetMapperProcess(t2nWorkQueue);
	}

	public boolean isSuccessfulRun(){
		return !isTaskCancelled() && !isTaskFailed();
	}

	/**
	 * Returns whether the SwingWorker task has been cancelled by the user.
	 * @return
	 */
	public boolean isTaskCancelled(){
		return taskCancelled;
	}

	/**
	 * Setting the flag before killing the process lets isSuccessfulRun report false regardless of
	 * how the worker ends.
	 */
	private void cancelTask(){
		taskCancelled = true;
		terminate(true);
		if(nmTask != null) {
			nmTask.cancel(true);
		}	
	}

	/**
	 * Returns whether the SwingWorker task has failed. This can happen if the
	 * netmapper process reports an error or an exception occurs while running it.
	 * @return
	 */
	public boolean isTaskFailed(){
		return taskFailed;
	}

	/**
	 * Registers a listener that is notified when the NetMapper task completes.
	 * @param listener
	 */
	public void addNetMapperCompletedListener(NetMapperCompletedListener listener){
		if (listenerList==null) {
			listenerList = new ArrayList<NetMapperCompletedListener>();
		}
		listenerList.add(listener);
	}
	
	/**
	 * Stops a process with or without the use of force.
	 * @param force wheter to forcefully kill the process or not.
	 */
	public void terminate(boolean force) {
		// Clearing the reference makes repeated calls harmless.
		if (process == null) return ;
		if (force) process.destroyForcibly();
		else       process.destroy();
		process = null;
	}
	
	/**
	 * This is the method that starts the python netmapper process.
	 */
	private void doNetMapperProcess(WorkQueue t2nWorkQueue) {
		taskCancelled = false;
		taskFailed    = false;
		BufferedReader stdOut = null;
		BufferedReader stdErr = null;
		process       = null;
		
		try {  
			lines = 0;
			lineQ.clear();
			
			process = createNetMapperProcess().start();
			
			InputStream       pit = process.getInputStream();
			InputStreamReader pir = new InputStreamReader(pit);
			stdOut                = new BufferedReader(pir);
			
			InputStream       pie = process.getErrorStream();
			InputStreamReader per = new InputStreamReader(pie);
			stdErr                = new BufferedReader(per);

			String line = stdOut.readLine();
			// With the error stream merged into standard output by createNetMapperProcess, this
			// reader normally yields nothing and readLine returns null, which processOutputLine
			// ignores.
			String err  = stdErr.readLine();
		
			// The loop stops as soon as the work queue is cancelled; otherwise it runs while the
			// process is alive and then on until the output still buffered after it exits is read.
			// A null queue means only the process exit and the end of its output end the loop.
			while((process.isAlive() || line != null || err != null) && (t2nWorkQueue == null || !t2nWorkQueue.isCancelled())){
				processOutputLine(line);
				processOutputLine(err);
					
				line = stdOut.readLine();
				err  = stdErr.readLine();
			}
			// The process is force-killed here even on normal exit, so a cancelled queue also
			// stops the external program.
			terminate(true);
			
			appendLog();
			
		} catch (Exception e){			
			e.printStackTrace();
			taskFailed = true;

		}
		// Also reached after an exception, so a started process never outlives this method.
		terminate(true);

		// Errors are reported once per run and then cleared, since errorList is reused by the next
		// run on this instance.
		if(isTaskFailed()) {
			if (nmTask != null) nmTask.cancel(true);
			new T2NErrorReport(ttnwSettings, errorList);
			errorList.clear();
		}
	}
	
	void appendLog() {
		if (abrreviateLog) {
			// The banner prints only when lines were actually held back; the queue is emptied
			// afterwards so a later call does not repeat them.
			if (lineQ.size() > 0) {
				writeLog("-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+ Final "+appendedLines+" lines -+-+-+-+-+-+-+-+-+-+-+-+-+-+-+", true);
			}
			for (String str: lineQ) {
				writeLog(str,true);
			}
		}
		lineQ.clear();
	}
	
	private ProcessBuilder createNetMapperProcess() throws IOException 
	  {
		File   pythonFile = OraConstants.getNetMapperExecutableFile();
		String settings   = ttnwSettings.getSettingsFileName();
		ArrayList<String> commands = new ArrayList<String>();
		commands.add(pythonFile.getAbsolutePath());
		commands.add(settings);
		ProcessBuilder pb = new ProcessBuilder(commands);
		pb.directory(pythonFile.getParentFile());
		// Merging the streams keeps one reader from blocking while the other pipe fills up.
		pb.redirectErrorStream(true);
		// When a redirect file is set, standard output goes to that file and the readers here see
		// no lines.
		if (ttnwSettings.getRedirectOutputFile()!=null) pb.redirectOutput(ttnwSettings.getRedirectOutputFile()); 
		//Adds the netmapper python location to the environment path.
		Map<String, String> newEnvironment = pb.environment();
		// Some platforms spell the variable "Path"; the existing key is reused so no second
		// variable is added. If neither exists, the literal "null" is prefixed to the new value.
		String key="PATH", path = newEnvironment.get(key);
		if (path==null) {key="Path"; path = newEnvironment.get(key);}
		if (path != null) {
		    if (OraConstants.isWindows()) path += ";";
		    else                          path += ":";
		}
		String value = path + OraConstants.getNetMapperLocation() + "python";
		newEnvironment.put(key, value);
		
		return pb;
	  }
	
	/**
	 * Updates the progress bar or outputs the line to the console. 
	 * Will keep track of errors when they exist.
	 * @param line
	 */
	private void processOutputLine(String line) {
		if(line == null) return;
		
		OutputLineType out = determineLineType(line);
		if (out == OutputLineType.ERROR) {
			taskFailed = true;
			// Held-back lines are flushed before the error line so the error appears after the
			// context that led to it.
			appendLog();
			writeLog(line, true);
			return;
		} 

		else if (out == OutputLineType.UPDATE) {
			updateProgressBar();
			System.out.println("Progress Bar Updated " + timer.toMinuteSeconds());
			writeLog(line, false);
		} else {
			writeLog(line, false);
		}
	}
	
	/**
	 * prints to command line or display, if abreviation is formatted with maximum length.
	 * @param line
	 * @param force  forces print
	 */
	void writeLog(String line, boolean force) {
		// Forced lines always print and still count toward maxLines.
		if (force) {
			lines++;
			System.out.println(line);
		} else if (abrreviateLog && lines >= maxLines) {
			lineQ.offer(line);;
			if (lineQ.size() >= appendedLines) lineQ.poll();
		} else {
			lines++;
			System.out.println(line);
		}	
	}
	
	/**
	 * Determines if the line is a-
	 * FINALIZE: the process exiting normally 
	 * UPDATE: a line that tells us to update the progress bar
	 * ERROR: a line that tells us an error occurred
	 * IGNORE: no action
	 * @param line the line to be determined
	 * @return
	 */
	private OutputLineType determineLineType(String line) {
		if(line == null) return OutputLineType.IGNORE;
		// FINALIZE is recognised but handled the same as IGNORE by processOutputLine.
		if(line.equals("Exited normally")) return OutputLineType.FINALIZE;
		if(line.contains("Loading Unicode file:")) return OutputLineType.UPDATE;
		if(line.contains("<NETMAPPER ERROR>")) {
			// Both the raw line and a prefixed message are stored, so each error adds two entries
			// to the report.
			errorList.add(line);
			String errorLine = new String("NetMapper failed with error: " + line);
			errorList.add(errorLine);
			return OutputLineType.ERROR;
		}
		return OutputLineType.IGNORE;
	}

	private void fireNetMapperCompletedEvent(){
		if (listenerList != null) {
			for (NetMapperCompletedListener netlistener : listenerList){
				netlistener.netMapperCompleted();
			}
		}
		// The task is cancelled and dropped so later progress updates are not sent to a finished
		// worker.
		if(nmTask != null) {
			nmTask.cancel(true);
			nmTask = null;
		}
	}

	/**
	 * Calculating how many times you want to increment the number by using all the files selected.
	 *     100
	 * -------------    
	 * # of progress 
	 * calls there need
	 * to be.
	 *     
	 * The # of progress calls is the number of input files plus one for the universal
	 * thesaurus and one for each of the universal delete list, domain thesaurus,
	 * domain delete list and typos that are set.
	 * @return
	 */
	private float calculateProgressBarInterval() {
		int progressCalls = 0;
		progressCalls += ttnwSettings.getInputFiles().size();
		// The toString result is never null, so the universal thesaurus always adds one call.
		if (Paths.get(OraConstants.WORKING_DIRECTORY,"NetMapper","universal","univ_thesaurus.tsv").toString() != null) progressCalls++;
		if (ttnwSettings.getUniversalDeleteList() != null) progressCalls++;
		if (ttnwSettings.getDomainThesaurus() != null) progressCalls++;
		if (ttnwSettings.getDomainDeleteList() != null) progressCalls++;
		if (ttnwSettings.getTypos() != null) progressCalls++;

		// Example: three input files, the universal thesaurus and a domain thesaurus give five
		// calls, so each update adds 20. With no input files and no optional lists the result is
		// 100.
		return 100f/progressCalls;
	}

	/**
	 * This method only updates the visual view of the progress bar in the progress pane in {@link NetMapperRunner}.
	 */
	private void updateProgressBar(){
		totalProgress += progressBarInterval;
		// Clamping keeps the reported progress within 0 to 100 even when more update lines arrive
		// than were counted.
		if(totalProgress < 0) {
			totalProgress = 0;
		} else if (totalProgress > 100) {
			totalProgress = 100;
		}
		if (nmTask!=null) nmTask.firePropertyChange("progress", null, Math.round(totalProgress));
	}

	private NetMapperOutput parseFileMapRecord(String[] nextRecord) {
		File inputFile = null;
		File universalFile = null;
		File domainFile = null;
		File outputFile = null;
		File excludeFile = null;

		inputFile = new File(nextRecord[0]);

		// Fields one and two are treated as empty when they hold a single character or less.
		if(nextRecord[1].length() > 1) {
			universalFile = new File(nextRecord[1]);
		}
		if(nextRecord[2].length() > 1) {
			domainFile = new File(nextRecord[2]);
		}

		outputFile = new File(nextRecord[3]);
		// The exclude file column is optional; rows with only four fields leave it null. Rows
		// shorter than four fields throw and make the whole read return false.
		if(nextRecord.length > 4) {
			excludeFile = new File(nextRecord[4]);
		}

		return new NetMapperOutput(inputFile, outputFile, universalFile, domainFile, excludeFile);
	}

	/**
	 * This method reads the file_map.csv and puts the output records into ttnwSettings.
	 * If there are any errors, this method fails. It is recommended to check for 
	 * netmapper errors before saving the output. 
	 * @return true if it successfully processed the file_map false if it did not.
	 */
	public boolean saveNetMapperOutput(){

		File fileMap = new File(ttnwSettings.getFileMapName());

		if(!fileMap.exists()) {
			return false;
		}

		// UnicodeReader handles a byte order mark so the first input path is not polluted by it.
		try(CSVReader reader = new CSVReader(new UnicodeReader(new FileInputStream(fileMap), "UTF-8"), 
				',', // The default field delimiter character.
				'"', '|'); //The escape character, which shouldn't be the same as the separator.
		) {
			String[] nextRecord;

			//Read the rows one at a time
			nextRecord = reader.readNext(); //0 = input file, 1 = universal file, 2 = domain file, 3 = output file, 4 = exclude file
			while (nextRecord != null) {
				NetMapperOutput record = parseFileMapRecord(nextRecord);
				ttnwSettings.addNetMapperOutputRecord(record);
				nextRecord = reader.readNext();
			}
			reader.close();
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private class NMTask extends SwingWorker<Void, Void>  {
		/*
		 * Main task. Executed in background thread.
		 */
		@Override
		public Void doInBackground() {
			doNetMapperProcess(null);
			return null;
		}

		/*
		 * Executed in event dispatching thread
		 */
		@Override
		public void done() {
			// Cancellation is read from the worker itself, so a task cancelled by
			// doNetMapperProcess on failure is also marked cancelled here.
			taskCancelled = isCancelled();
			fireNetMapperCompletedEvent();
			System.out.println("NetMapper completed " + timer.toMinuteSeconds());
			terminate(true);
		}
	}
}
