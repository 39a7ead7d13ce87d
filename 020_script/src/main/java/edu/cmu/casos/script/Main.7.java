package edu.cmu.casos.script;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.Log4jWrapperDOMConfigurator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.SwingWorker;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class Main implements PropertyChangeListener
{

	private static final Logger logger = Logger.getLogger(Main.class);

    String textDirectory = "";

    String originalTextDirectory;

    // Path for the temporary workspace. Can be overwritten in the specified
    // config file.
    String tempWorkspace;

    // Path for the current destination for the files in the workspace
    String destination;

    // Path to the input directory the last function used
    String inputDirectory;

    // Path to the directory specified by the config file as the final
    // destination of the processed texts
    String userDirectory;

    // Format for the casing.
    public String caseFormat = null;

    // Boolean for if we are keeping concepts.
    public boolean keepConcepts = false;

    // The master thesaurus for if we are keeping concepts.
    public String thes;

    private boolean showProgress;

    private Task task;

    private static ScriptProgressMonitor progressMonitor = null;

    private static ProcessTerminator processTerminator = null;

    private int inputFileCount;

	private ArrayList<DateFolder> outputDirectories;

	private String currentTask;

	static final String FS = System.getProperty("file.separator");

	// Counter used to give each pre-processing step its own workspace folder
	int t = 1;

	/**
	 * Each pre-processing step writes to tempWorkspace/<nodeName>_t, and an existing folder there
	 * is wiped first, so stale output is not mixed in.
	 */
	private void directorySetupPreProcessing(Element childElement)
	{
		if (childElement.hasAttribute("inputDirectory")
				&& !childElement.getAttributeNode("inputDirectory").getValue().isEmpty())
		{
			textDirectory = childElement.getAttributeNode("inputDirectory").getValue();
		}
		if (childElement.hasAttribute("outputDirectory")
				&& !childElement.getAttributeNode("outputDirectory").getValue().isEmpty())
		{
			destination = destination = tempWorkspace + FS + childElement.getNodeName() + "_" + t;
			userDirectory = childElement.getAttributeNode("outputDirectory").getValue();
			if (!new File(destination).exists())
			{
				new File(destination).mkdirs();
			}
			else
			{
				deleteDir(new File(destination));
				new File(destination).mkdirs();
			}
			if (!new File(userDirectory).exists())
			{
				logger.warn("The output directory " + userDirectory + " does not exists and will be created!");
				new File(userDirectory).mkdirs();
			}
		}
		else if (tempWorkspace == null || tempWorkspace.isEmpty())
		{
			// Without an output directory and without a workspace there is nowhere to write, so
			// the run stops with exit code 1.
			logger.fatal("No outputdirectory has been specified. Please either provide a tempWorkspace or provide an output directory");
			System.exit(1);
		}
		else
		{
			destination = tempWorkspace + FS + childElement.getNodeName() + "_" + t;
			t++;
			new File(destination).mkdirs();
		}
	}

	/**
	 * A non-empty inputDirectory attribute overrides the current text directory; an empty one
	 * counts as absent.
	 */
	public String inputDirectory(Element childElement)
	{
		String directory = textDirectory;
		if (childElement.hasAttribute("inputDirectory")
				&& !childElement.getAttributeNode("inputDirectory").getValue().isEmpty())
		{
			directory = childElement.getAttributeNode("inputDirectory").getValue();
		}
		return directory;
	}

	public String propertiesDirectory(Element childElement)
	{
		// Falls back to the original text directory, not the current one.
		String directory = originalTextDirectory;
		if (childElement.hasAttribute("inputDirectory")
				&& !childElement.getAttributeNode("inputDirectory").getValue().isEmpty())
		{
			directory = childElement.getAttributeNode("inputDirectory").getValue();
		}
		return directory;
	}

	public String outputDirectory(Element childElement)
	{
		String directory = "";
		if (childElement.hasAttribute("outputDirectory")
				&& !childElement.getAttributeNode("outputDirectory").getValue().isEmpty())
		{
			userDirectory = childElement.getAttributeNode("outputDirectory").getValue();
			// With an explicit output directory, the workspace folder has no number and is emptied
			// before reuse.
			directory = tempWorkspace + FS + childElement.getNodeName();
			if (!new File(directory).exists())
			{
				new File(directory).mkdirs();
			}
			else
			{
				deleteDir(new File(directory));
				new File(directory).mkdirs();
			}
			if (!new File(userDirectory).exists())
			{
				logger.warn("The output directory " + userDirectory + " does not exists and will be created!");
				new File(userDirectory).mkdirs();
			}
		}
		else if (tempWorkspace == null || tempWorkspace.isEmpty())
		{
			logger.fatal("No output directory has been specified. Please either provide a tempWorkspace or provide an output directory");
			System.exit(1);
		}
		else
		{
			// find the first numbered folder name that is not taken yet
			File dir = null;
			// Picks the first unused numbered name, e.g. if Stemming1 exists, Stemming2 is used.
			int N = 1;
			do
			{
				directory = tempWorkspace + FS + childElement.getNodeName() + N;
				dir = new File(directory);
				N++;
			} while (dir.exists());
			dir.mkdirs();
		}
		return directory;
	}

	/**
	 * Recursively deletes a file or directory.
	 * @param path the file or directory to delete
	 * @return true if the path itself was deleted
	 */
	public boolean deleteDir(File path)
	{
		// Children are deleted first, because File.delete cannot remove a non-empty directory.
		if (path.exists())
		{
			File[] files = path.listFiles();
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					if (files[i].isDirectory())
						deleteDir(files[i]);
					else
						files[i].delete();
				}
			}
		}
		// Returns false when the path does not exist; failures on children are not reported.
		return path.delete();
	}

	public static void main(String[] args)
	{
		// AUTOMAP_HOME takes precedence over the working directory.
		String amHome = System.getenv("AUTOMAP_HOME");
		if (amHome == null)
		{
			amHome = System.getProperty("user.dir");
		}
		Vars.AM3_HOME = amHome;
		// lib and etc end with a separator, so file names can be appended directly.
		Vars.lib = Vars.AM3_HOME + File.separator + "lib" + File.separator;
		Vars.etc = Vars.AM3_HOME + File.separator + "etc" + File.separator;
		Log4jWrapperDOMConfigurator.configure(Vars.AM3_HOME + "/etc/standardConfig/loggingConfigScript.xml");

		boolean progress = false;
		try
		{
			String nativeLF = UIManager.getSystemLookAndFeelClassName();
			UIManager.setLookAndFeel(nativeLF);
		}
		catch (Exception e)
		{
			logger.warn("Could not change look and feel.");
		}

		for (int i = 0; i < args.length; i++)
		{
			// -showprogress is recognised in any position.
			if (args[i] != null && args[i].equals("-showprogress"))
			{
				progress = true;
			}
		}

		// The monitor is created even when hidden, because the terminator and propertyChange use
		// it.
		progressMonitor = new ScriptProgressMonitor(null, "Preparing Text Files", " ", 0, 100);
		if (progress)
		{
			progressMonitor.setVisible(true);
		}
		processTerminator = new ProcessTerminator();
		processTerminator.setProgressMonitor(progressMonitor);
		processTerminator.start();

		// One or two arguments run the full pipeline; the second can be -showprogress.
		if (args.length >= 1 && args.length <= 2)
		{
			Main m = new Main(args[0]);
			m.showProgress = progress;
			m.execute();
			m.parseSettings();
			m.parseTools();
			m.parseExtractors();
			m.parsePreProcessing();
			m.parseProcessing();
			m.parsePostProcessing();
			m.task.finish();
		}
		else if (args.length == 5)
		{
			// config, keepConcepts flag, thesaurus, case format
			Main m = new Main(args[0]);
			m.showProgress = progress;
			m.execute();
			m.parseSettings();
			if (args[1].equalsIgnoreCase("true"))
			{
				m.keepConcepts = true;
				m.thes = args[2];
			}
			// Only "l" or "u" are accepted as case format; anything else leaves it null.
			if (args[3].equalsIgnoreCase("l") || args[3].equalsIgnoreCase("u"))
			{
				m.caseFormat = args[3];
			}
			m.parseProcessing();
			m.parsePostProcessing();
			m.task.finish();
		}
		else if (new File("script.config").isFile())
		{
			Main m = new Main("script.config");
			m.showProgress = progress;
			m.execute();
			m.parseSettings();
			m.parseTools();
			m.parseExtractors();
			m.parsePreProcessing();
			m.parseProcessing();
			m.parsePostProcessing();
			m.task.finish();
		}
		else
		{
			logger.info("No configuration file exists.  Please provide a valid configuration file. \nUsage: <script.config>");
		}

		if (progress && progressMonitor.isCanceled())
		{
			System.exit(2);
		}
		processTerminator.stop();
	}

    /**
     * Only Main can create positions; the index can still be moved afterwards.
     */
    public class ParserPosition {

        private String type;
        private String command;
        private Map<String,String> params;
        private int index;

        private ParserPosition(String type, String command, Map<String,String> params, int index) {
            this.type = type;
            this.command = command;
            this.params = params;
            this.index = index;
        }

        public String getCommandType() {
            return type;
        }

        public String getCommand() {
            return command;
        }

        public Map<String,String> getParameters() {
            return params;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Windows command line escape method
     * @param arr command array to be escaped (only on Windows)
     * @return the modified array
     */
    public static String[] quoteArray( String[] arr )
	{
        String os = System.getProperty("os.name");
        if ( os.startsWith( "Windows" ) )
		{
            for ( int i = 0 ; i < arr.length ; i++ )
			{
                // On Windows a trailing backslash would escape the closing quote, so one more
                // backslash is added, e.g. C:\dir\ becomes "C:\dir\\".
                if ( arr[i].endsWith( "\\" ) )
                    arr[i] = '"' + arr[i] + "\\\"";
                else // otherwise add the quotes to the string
                    arr[i] = '"' + arr[i] + '"';
            }
        }
        // The array is changed in place, and the same array is returned.
        return arr;
    }

    public File createTempWorkSpace()
	{
        File tempDir = null;

        try
		{
            // A temporary file reserves a unique name, which is then deleted and recreated as a
            // directory.
            tempDir = File.createTempFile("Script", "TempWorkspace");

            tempDir.delete();

            if (!tempDir.mkdir() )
			{
                // Returns null when the directory cannot be created or the temporary file fails.
                tempDir = null;
            }
        }
		catch (IOException e)
		{
            e.printStackTrace();
        }
        return tempDir;
    }

	/**
	 * This takes a generic master thesauri and converts it to a delete
	 * list. It takes the path to the Master Thesauri passed in as file and
	 * runs the conversion, writing the Delete List to a temporary file that
	 * is returned to the caller.
	 *
	 * @param file			The path to the thesauri to convert.
	 * @return				The File containing the delete list or null.
	 */
    private File convertMasterThesToDeleteList(String file)
	{
        File convertedFile = null;
        try
		{
            // The converted file is removed when the JVM exits, so callers must use it before
            // then.
            convertedFile = File.createTempFile("convertedDeleteList", ".txt");
            convertedFile.deleteOnExit();

			// Classpath for the converter, with the jars joined by the platform path separator.
			String libs = Vars.lib + "am3.jar" + File.pathSeparator;
			libs += Vars.lib + "opencsv-2.2.jar";

			String clazz = "edu.cmu.casos.automap.ConvertMasterThesToDeleteList";

			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
			command.clazz = clazz;
			command.args = new String[]{file, convertedFile.getPath()};
			command.libs = libs;
			command.operationName = "ConvertMasterThesToDeleteList";

			// A nonzero exit of the converter yields null instead of a partly written file.
			if(command.runCommand() != 0)
				return null;
        }
        catch(IOException e)
		{
            logger.error("Unable to create temporary file for Master Thesauri"
					+ " Conversion.", e);
            convertedFile = null;
        }
        return convertedFile;
    }

	/**
	 * This takes a generic master thesauri and converts it to a Generalization
	 * Thesaurus. It takes the path to the Master Thesauri passed in as file
	 * and runs the conversion, writing the Generalization Thesaurus to a
	 * temporary file that is returned to the caller.
	 *
	 * @param file       The path to the thesauri to convert.
	 * @return           The File containing the Generalization Thesaurus or null.
	 */
    private File convertMasterThesToGenThes(String file)
	{
        File convertedFile = null;
        try {
           convertedFile = File.createTempFile("convertedGenThes", ".csv");
           convertedFile.deleteOnExit();

		   String libs = Vars.lib + "am3.jar" + File.pathSeparator;
		   libs += Vars.lib + "opencsv-2.2.jar";

		   String clazz = "edu.cmu.casos.automap.ConvertMasterThesToGenThes";

		   ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		   command.clazz = clazz;
		   command.args = new String[]{file, convertedFile.getPath()};
		   command.libs = libs;
		   command.operationName = "ConvertMasterThesToGenThes";

		   if(command.runCommand() != 0) {
			   logger.error("An error occurred when attempting to convert a "
					   + "Master Thesauri to a Generalization Thesaurus.");
			   return null;
		   }
        }
        catch(Exception e)
		{
            logger.error("Unable to create temporary file for Master Thesauri"
					+ " Conversion.", e);
            convertedFile = null;
        }
        return convertedFile;
    }

	/**
	 * This takes a generic master thesauri and converts it to a Meta Network
	 * Thesaurus. It takes the path to the Master Thesauri passed in as file
	 * and runs the conversion, writing the Meta Network Thesaurus to a
	 * temporary file that is returned to the caller.
	 *
	 * @param file       The path to the thesauri to convert.
	 * @return           The File containing the Meta Network or null.
	 */
    private File convertMasterThesToMetaThesaurus(String file) {
        File convertedFile = null;

		try {
            convertedFile = File.createTempFile("convertedMetaThes", ".csv");
            convertedFile.deleteOnExit();

			String libs = Vars.lib + "am3.jar" + File.pathSeparator;
			libs += Vars.lib + "opencsv-2.2.jar";

			String clazz = "edu.cmu.casos.automap.ConvertMasterThesToMetaThesaurus";

			ScriptRunHelper.Command command = new ScriptRunHelper.Command();
			command.clazz = clazz;
			command.args = new String[]{file, convertedFile.getPath()};
			command.libs = libs;
			command.operationName = "ConvertMasterThesToMetaThes";

			if(command.runCommand() != 0) {
				logger.error("An error occurred when attempting to convert a"
						+ " Master Thesauri to a Meta Network Thesaurus.");
				return null;
			}
        }
        catch(Exception e)
		{
            logger.error("Unable to create temporary file for Master Thesauri"
					+ " Conversion.", e);
            convertedFile = null;
        }
        return convertedFile;
    }

	/**
	 * Convert a file into a Master Document formatted thesauri.
	 *
	 * @param inputFile         The File to be converted to a Master Document.
	 * @param outputThes        The File to the Master Document.
	 * @param mode              The conversion mode passed on to the converter.
	 *
	 * @return                  If the operation was successful or not. True is successful.
	 */
    private boolean convertFileToMasterThesaurus(File inputFile, File outputThes,
	int mode) {

		String[] args = new String[3];
		args[0] = inputFile.getPath();
		args[1] = outputThes.getPath();
		// The mode is passed to the converter as a decimal string.
		args[2] = mode + "";

		String Libs = Vars.lib + "am3.jar" + File.pathSeparator;
		Libs += Vars.lib + "opencsv-2.2.jar";

		String clazz = "edu.cmu.casos.automap.ConvertToMaster";

		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = args;
		command.libs = Libs;
		command.operationName = "ConvertToMaster";

		return (command.runCommand() == 0);
    }

	@Override
	public void propertyChange(PropertyChangeEvent e) {

		// A task text is split at its first colon, e.g. "Parsing: a.txt" shows "Parsing" with the
		// note "a.txt".
		int indexOfColon = currentTask.indexOf(':');

		if(indexOfColon != -1) {
			String message = currentTask.substring(0, indexOfColon);
			String note = currentTask.substring(indexOfColon + 1);

			if(progressMonitor != null) {
				progressMonitor.setText(message.trim(),note.trim());
			}
		}
		else if(currentTask.equals("Running")) {
			progressMonitor.setText("Preparing Text Files", "");
		}
		else {
			progressMonitor.setText(currentTask, "");
		}


		if (e.getPropertyName().equals("progress")) {
			int progress = (Integer)e.getNewValue();
			progressMonitor.setProgress(progress);

            // A cancel from the monitor stops the worker and any external process, then exits with
            // code 2, the same code main uses.
            if (task.isCancelled() || progressMonitor.isCanceled()) {
				if (!task.isCancelled()) {
					task.cancel(true);
					logger.info("The script will now abort!");
					if (Vars.process != null) {
						Vars.process.destroy();
					}
					System.exit(2);
				}
            }
		}
	}

	/**
	 * Polls the output folders in the background so the progress bar can move while the pipeline
	 * runs on the calling thread.
	 */
	private class Task extends SwingWorker<Void, Void> {
		private Main owner;

		public Task(Main o) {
			owner=o;
		}
		/*
		 * Main task. Executed in background thread.
		 */
		@Override
		public Void doInBackground() {

			// The loop ends only when finish() sets progress to 100 or the worker is cancelled,
			// because the computed value is capped at 99.
			while (!isCancelled() && owner.task.getProgress()<100) {
				if (owner.inputFileCount > 0 && !owner.outputDirectories.isEmpty()) {
					int numFiles=0;
					for (int i=0; i<owner.outputDirectories.size()
							&& !isCancelled(); i++) {
						DateFolder dateFolder = outputDirectories.get(i);
						// Only files modified at or after the folder's recorded time are counted,
						// so files left from earlier runs do not inflate progress.
						numFiles += (dateFolder.getOutputDirectory()).listFiles(
								new DateFilter(dateFolder.getModifiedTime()) ).length;
					}

					// Progress is the share of visible output files written so far, e.g. 30 new
					// files for 120 input files gives 25.
					double progress = (numFiles+0.0)/(owner.inputFileCount+0.0)*100;
					// The cap keeps 100 reserved for finish(), so polling never stops before the
					// pipeline has actually completed.
					progress = Math.min(progress,99);
					if (owner.showProgress) {
						setProgress((int)progress);
					}
					try {
						Thread.sleep(800);
					} catch (InterruptedException ex) {
						Thread.yield();
					}
				}
			}
			return null;
		}

		/*
		 * Executed in event dispatching thread
		 */
		public void finish() {
			setProgress(100);
		}
	}


	private class DateFilter implements FileFilter {

		private long checkModifiedTime;

		public DateFilter(long time) {
			checkModifiedTime = time;
		}

		@Override
		public boolean accept(File f) {
			// Accepts only visible regular files whose modification time is not older than the
			// given time; directories never count.
			if (f.isFile() && !f.isHidden() && f.lastModified()>=checkModifiedTime)
				return true;

			return false;
		}

	}
	/**
	 * Pairs an output folder with the time from which its files count as new output for the
	 * progress estimate.
	 */
	private class DateFolder {

		private File outputDirectory;
		private long modifiedTime;

		public DateFolder(File outputDir, long modTime) {
			outputDirectory = outputDir;
			modifiedTime=modTime;
		}

		public File getOutputDirectory() {
			return outputDirectory;
		}

		public long getModifiedTime() {
			return modifiedTime;
		}

	}

}
