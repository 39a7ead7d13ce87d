package edu.cmu.casos.script;

import edu.cmu.casos.automap.FileExtensionFilter;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.ExecutionTimer;
import edu.cmu.casos.logging.FrameworkLauncher;
import edu.cmu.casos.logging.TimingXMLInfo;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import edu.cmu.casos.gui.CopyFiles;
import java.util.HashMap;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Attr;
import java.io.FilenameFilter;
import edu.cmu.casos.logging.Log4jWrapperDOMConfigurator;
import java.beans.PropertyChangeEvent;
import java.io.FileFilter;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

/**
 * Script runner: reads the settings and commands from the XML script file
 * and runs the file, text and program steps that it describes.
 *
 * Runs the script steps read from an XML document. Each element child of the first Procedures
 * element is one step, dispatched by element name. The fields below carry one step's output to
 * later steps.
 *
 * Runs the steps of a script document. textDirectory is the folder the next step reads and
 * destination the folder it writes. Progress comes from inputFileCount, numSteps and currentTask,
 * which each step resets.
 *
 * Runs the steps of an XML script in document order. Each step reads textDirectory and usually
 * makes its output the next step's textDirectory.
 *
 * Runs a script config file step by step, tracking the output folders, progress totals and state
 * that later steps reuse.
 *
 * Run a post processing instructions that are stored in an XML config file.
 */
public class Main implements PropertyChangeListener {

    /**
     * The timer is static and shared by every instance. Each command brackets its work with start
     * and end before logging the timing entry.
     */
    private final static Logger timingLogger = Logger.getLogger("timingLogger");
    private final static Logger logger = Logger.getLogger(Main.class);

	/**
	 * One static timer is shared by all steps and instances. start and end must pair within a
	 * single step.
	 */
	private static final ExecutionTimer timer = new ExecutionTimer();

    /**
     * Loaded lazily on the first parseProcessing call and reused afterwards, so saved positions
     * stay valid across calls.
     */
    Document doc;
    String fileName = "script.config";
	
	/**
	 * An empty string means that network type has not been produced in this run. The union, belief
	 * and attribute steps then require an inputDirectory attribute.
	 */
	String metaNetworkDirectory       = "";
    // generated for the configuration
    String semanticNetworkDirectory = "";
    String conceptNetworkDirectory = "";

    /**
     * The directory the next step reads. Most steps overwrite it with their own output directory.
     */
    String textDirectory = ""; //input file(s)
    /**
     * Set to the sentence-split output by VibesParser and PDFConverter, and left unchanged by
     * other steps.
     */
    String originalTextDirectory;

    // Path for the temporary workspace. Can be overwritten in the specified
    // config file.
    String tempWorkspace;

    // Path for the current destination for the files in the workspace
    String destination;

    //Holds the user-defined input directory from the config file.
    String inputDirectory;
    String splitTextDir;
    /**
     * Zero until SplitTextFiles runs, then the count of original files it split.
     */
    int numSplitFiles;

    // Path to the directory specified by the config file as the final
    // destination of the processed texts
    String userDirectory;
    String encoding = "autodetect";
	/**
	 * null until FormatCase runs, then "l" or "u".
	 */
	public String caseFormat = null;
    //Whether only concepts in masterthesauri format should be kept in every concept list. 
    public boolean keepConcepts = false;
    PreProcessingUtilities ppu = new PreProcessingUtilities();
    /**
     * Set only by POSExtraction with csv output. Several later elements reuse posDirectory when
     * this is true.
     */
    boolean posRun = false;
    private boolean clRun = false;

    //Variable to hold the masterthesauri file if necessary
    public String thes;
    String genDir;
    String keyEntity;

    // for instances that need to run on a single text file, keep track of the semantic and concept lists
    String semanticListLocationRun = "";
    String conceptListLocationRun = "";
    /**
     * Collects a record of every element processed so far. Network elements fall back to it when
     * they have no steps attribute.
     */
    StringBuilder stepsBuffer = new StringBuilder();

    /**
     * Passed unchanged to every semanticlist call in this class.
     */
    String textDirection = "LT";

    // Get the generated thesaurus temp location for the current program run
	/**
	 * Set by the thesaurus-producing steps. ThesaurusAsDelete, CloseNameApproximation and
	 * ConvertUTFEntriesToASCIIEntries may read it.
	 */
	private File generatedThesaurus = null;
    /**
     * When set, the single-step name-thesaurus commands read this file in place of their
     * inputThesaurus or inputList attribute.
     */
    private File nameThesaurus = null;

	private String unionConceptDir;
    private String unionNamedEntitiesDir;
	private boolean unionConceptListCreated;
    private boolean unionNamedEntitiesCreated;
    /**
     * Creation times of the two union concept lists. When both exist the newer one is used, with
     * ties going to the named-entities union.
     */
    private long timeConceptListCreated;
    private long timeNamedEntitiesCreated;
    private boolean dataExtractionRan;
    private String dataExtractionDir;
    // status-related members
    private boolean showProgress;
    private Task task;

    /**
     * Static and shared. It must be set before any fatal branch runs, since every one of them
     * closes it.
     */
    private static ScriptProgressMonitor progressMonitor = null;
    // ProcessTerminator that will help stop the currently-running process
    private static ProcessTerminator processTerminator = null;
    /**
     * Progress total for the current step: counted files, multiplied by the step's passes where it
     * has several.
     */
    private int inputFileCount;
    /**
     * Stamped on every registered output folder. The network elements move it forward part-way
     * through.
     */
    private long startTime;
    private int numSteps;

	/**
	 * Folders written by the current step, each stamped with startTime. It is emptied after every
	 * child node.
	 */
	private ArrayList<DateFolder> outputDirectories;
    /**
     * Progress label; multi-pass steps update it before each pass.
     */
    private String currentTask;
    private boolean filterText, filterOverride;
    /**
     * The platform path separator, the same value that File.separator gives.
     */
    static final String FS = System.getProperty("file.separator");

	// Counter used to give each pre-processing step its own workspace folder
	int t = 1;

    /**
     * A point in the script: command type, command name, its parameters, and the child index to
     * start from.
     */
    public class ParserPosition
    {
    	private String type;
    	private String command;
    	private Map<String, String> params;
    	private int index;
    	
    	/**
    	 * Private, so only code in Main can create positions.
    	 */
    	private ParserPosition(String type, String command, Map<String, String> params, int index)
    	{
    		this.type = type;
    		this.command = command;
    		this.params = params;
    		this.index = index;
    	}
    	
    	public String getCommandType()
    	{
    		return type;
    	}
    	
    	public String getCommand()
    	{
    		return command;
    	}
    	
    	/**
    	 * Returns the stored map itself, so changes through it show up in this position.
    	 */
    	public Map<String, String> getParameters()
    	{
    		return params;
    	}
    	
    	public int getIndex()
    	{
    		return index;
    	}
    	
    	/**
    	 * The only mutable part; lets a caller move the resume point.
    	 */
    	public void setIndex(int index)
    	{
    		this.index = index;
    	}
    }
    
    public Main(String config) {
        fileName = config;
        task = new Task(this);
        task.addPropertyChangeListener(this);
	    //initialize progress bar
        if (progressMonitor == null) {
            progressMonitor = new ScriptProgressMonitor(null, "Preparing Text Files", " ", 0, 100);
        }
        // -1 marks that no input files have been counted yet.
        inputFileCount = -1;
        numSteps = 1;
        outputDirectories = new ArrayList<DateFolder>();
        currentTask = new String("Running");
        filterText = true;
        filterOverride = false;
        timeConceptListCreated = 0;
        timeNamedEntitiesCreated = 0;

        // Without AUTOMAP_HOME, the jar and etc paths are resolved against the working directory.
        String amHome = System.getenv("AUTOMAP_HOME");
        if (amHome == null) {
            // AUTOMAP_HOME is not set in the environment; use the working directory
            amHome = System.getProperty("user.dir");
        }
        logger.info("AutoMap home directory: " + amHome);
        Vars.AM3_HOME = amHome;
        // lib and etc end with a separator so callers can append a jar or file name directly, as
        // in Vars.lib + "am3.jar".
        Vars.lib = Vars.AM3_HOME + File.separator + "lib" + File.separator;
        Vars.etc = Vars.AM3_HOME + File.separator + "etc" + File.separator;
    }
    
    public void execute(){
    	// The start time is taken before the task runs; preprocessing output folders are stamped
    	// with it.
    	startTime = System.currentTimeMillis();
        task.execute();
    }

    /**
     * Forces text filtering off for the next settings pass, regardless of the intermediate
     * attribute.
     */
    public void enableFilterOverride() {
        filterOverride = true;
    }

    public void disableFilterOverride() {
        filterOverride = false;
    }
    
    /**
     * class DateFolder
     * Date Stamping Output Folder from XML.
     */
    private class DateFolder {

        private File outputDirectory;
        /**
         * Milliseconds since the epoch, taken from startTime when the step queued this folder.
         */
        private long modifiedTime;

        public DateFolder(File outputDir, long modTime) {
            outputDirectory = outputDir;
            modifiedTime = modTime;
        }

        public File getOutputDirectory() {
            return outputDirectory;
        }

        public long getModifiedTime() {
            return modifiedTime;
        }
    }

    /**
     * Parses the script file without loading external entities or DTDs. Any failure exits the JVM,
     * with separate messages for a missing file and a malformed one.
     */
    private void loadFile() {
        // Initiate methods needed to parse an xml document
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
            // do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            db = dbf.newDocumentBuilder();
            File f = new File(fileName);
            doc = db.parse(f);
        }

        //if xml file can't be parsed
        catch (Exception e) {
            if (e instanceof FileNotFoundException) {
                logger.fatal("The specified script file does not exist; please ensure that the script file is in the chosen directory.", e);
                System.exit(1);
            } else {
                logger.fatal("The specified script file is incorrectly formatted; please check the formatting of the script before running it again.", e);
                System.exit(1);
            }
        }
    }

    /**
     * Each recognised element name is handled by its own if block, and unrecognised names are
     * ignored. A missing or blank required attribute logs a fatal message and exits the JVM.
     */
    private void anywhereCommand(Element e) {
        if (e.getNodeName().equals("print")) {
            timer.start();
            if (!e.hasAttribute("msg")) {
                logger.fatal("Please make sure that print contains a msg attribute");
                System.exit(1);
            }

            String msg = e.getAttribute("msg");
            // With progress shown, the message appears in a separate SimpleWindow process instead
            // of the log.
            if (showProgress) {
                ScriptRunHelper.Command command = new ScriptRunHelper.Command();
                command.clazz = "edu.cmu.casos.gui.SimpleWindow";
                command.args = new String[]{msg};
                command.libs = Vars.lib + "am3gui.jar";
                command.operationName = "Print";
                command.runCommand();
            } else {
                logger.info(msg);
            }
            timer.end();
            timingLogger.info(new TimingXMLInfo(e, timer));
        }

        if (e.getNodeName().equals("CopyFile")) {
            timer.start();

            if (!e.hasAttribute("inputFile")) {
                logger.fatal("Please make sure that CopyFile contains an inputFile attribute.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            if (!e.hasAttribute("outputFile")) {
                logger.fatal("Please make sure that CopyFile contains an outputFile attribute.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            String inputFile = e.getAttribute("inputFile");
            String outputFile = e.getAttribute("outputFile");

            if (inputFile == null || inputFile.trim().isEmpty()) {
                logger.fatal("CopyFile's inputFile is not valid.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            if (outputFile == null || outputFile.trim().isEmpty()) {
                logger.fatal("CopyFile's outputFile is not valid.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            ScriptRunHelper.Command command = new ScriptRunHelper.Command();
            command.clazz = "edu.cmu.casos.automap.CopyFile";
            command.args = new String[]{inputFile, outputFile};
            command.libs = Vars.lib + "am3.jar";
            command.operationName = "CopyFile";

            command.runCommand();
            timer.end();
            timingLogger.info(new TimingXMLInfo(e, timer));
        }

        if (e.getNodeName().equals("CopyAllFiles")) {
            timer.start();

            if (!e.hasAttribute("inputLocation")) {
                logger.fatal("Please make sure that CopyAllFiles contains an inputLocation attribute.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            if (!e.hasAttribute("outputLocation")) {
                logger.fatal("Please make sure that CopyAllFiles contains an outputLocation attribute.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            String inputLocation = e.getAttribute("inputLocation");
            String outputLocation = e.getAttribute("outputLocation");

            if (inputLocation == null || inputLocation.trim().isEmpty()) {
                logger.fatal("CopyAllFiles' inputLocation is not valid.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            if (outputLocation == null || outputLocation.trim().isEmpty()) {
                logger.fatal("CopyAllFiles' outputLocation is not valid.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            ScriptRunHelper.Command command = new ScriptRunHelper.Command();
            command.clazz = "edu.cmu.casos.gui.CopyFiles";
            command.args = new String[]{inputLocation, outputLocation};
            command.libs = Vars.lib + "am3gui.jar";
            command.operationName = "CopyFiles";

            command.runCommand();
            timer.end();
            timingLogger.info(new TimingXMLInfo(e, timer));
        }

        if (e.getNodeName().equals("MoveFile")) {
            timer.start();

            if (!e.hasAttribute("inputFile")) {
                logger.fatal("Please make sure that CopyFile contains an inputFile attribute.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            if (!e.hasAttribute("outputLocation")) {
                logger.fatal("Please make sure that CopyFile contains an outputLocation attribute.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            String inputFile = e.getAttribute("inputFile");
            String outputLocation = e.getAttribute("outputLocation");

            if (inputFile == null || inputFile.trim().isEmpty()) {
                logger.fatal("MoveFile's inputFile is not valid.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            if (outputLocation == null || outputLocation.trim().isEmpty()) {
                logger.fatal("MoveFile's outputLocation is not valid.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            ScriptRunHelper.Command command = new ScriptRunHelper.Command();
            command.clazz = "edu.cmu.casos.automap.MoveFile";
            command.args = new String[]{inputFile, outputLocation};
            command.libs = Vars.lib + "am3.jar";
            command.operationName = "MoveFile";

            command.runCommand();
            timer.end();
            timingLogger.info(new TimingXMLInfo(e, timer));
        }

        if (e.getNodeName().equals("RenameFile")) {
            timer.start();

            if (!e.hasAttribute("inputFile")) {
                logger.fatal("Please make sure that CopyFile contains an inputFile attribute.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            if (!e.hasAttribute("outputFile")) {
                logger.fatal("Please make sure that CopyFile contains an outputFile attribute.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            String inputFile = e.getAttribute("inputFile");
            String outputFile = e.getAttribute("outputFile");

            if (inputFile == null || inputFile.trim().isEmpty()) {
                logger.fatal("RenameFile's inputFile is not valid.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            if (outputFile == null || outputFile.trim().isEmpty()) {
                logger.fatal("RenameFile's outputFile is not valid.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            ScriptRunHelper.Command command = new ScriptRunHelper.Command();
            command.clazz = "edu.cmu.casos.automap.MoveFile";
            command.args = new String[]{inputFile, outputFile};
            command.libs = Vars.lib + "am3.jar";
            command.operationName = "RenameFile";

            command.runCommand();
            timer.end();
            timingLogger.info(new TimingXMLInfo(e, timer));
        }

        if (e.getNodeName().equals("run")) {
            timer.start();

            if (!e.hasAttribute("path")) {
                logger.fatal("Please make sure that run contains a path attribute");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            String path = e.getAttribute("path");
            String args = "";
            if (e.hasAttribute("args")) {
                args = e.getAttribute("args");
            }

            if (path == null || path.trim().isEmpty()) {
                logger.fatal("Specified path does not point to a valid program; please provide a program to run.");
                progressMonitor.close();
                task.cancel(true);
                System.exit(1);
            }

            logger.info("Running " + path + "...");

            // Programs launched by run start in the script.home directory if that property is set,
            // otherwise in the current directory. The call blocks until the program ends.
            String runningDir = System.getProperty("script.home");
            if (runningDir == null)
                runningDir = ".";

            FrameworkLauncher.launchProcessBlocking(path, args, logger, ScriptRunHelper.Command.processForwarder, ScriptRunHelper.Command.environmentSetter, new File(runningDir));

            timer.end();
            timingLogger.info(new TimingXMLInfo(e, timer));
        }

        if (e.getNodeName().equals("RunTargetScript")) {
            timer.start();

            File scriptFile = null;
            if (!e.hasAttribute("scriptFile")) {
                logger.fatal("Please make sure that RunTargetScript contains a scriptFile attribute.");
                System.exit(1);
            } else
                scriptFile = new File(e.getAttributeNode("scriptFile").getValue());

            // The script is rewritten only when newTextDirectory exists. UpdateTextset writes a
            // copy pointing at that directory into a temp .aos file, and that copy is what runs.
            // If the directory is missing, the original script runs unchanged and nothing is
            // logged.
            if (e.hasAttribute("newTextDirectory")) {
                File newTextDirectory = new File(e.getAttributeNode("newTextDirectory").getValue());

                if (newTextDirectory.exists()) {
                    File tempFile = null;
                    String[] args = new String[3];
                    try {
                        do {
                            // Names are built from nanoTime; for example, 123456789 gives
                            // TEMP_DIRECTORY/123456789.aos. The loop retries until createNewFile
                            // succeeds, so an existing file is never reused.
                            tempFile = new File(GlobalEventManager.TEMP_DIRECTORY + File.separator + new Long(System.nanoTime()).toString() + ".aos");
                        } while (!tempFile.createNewFile());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // The rewritten script lives only as long as this JVM.
                    tempFile.deleteOnExit();
                    args[0] = newTextDirectory.getPath();
                    args[1] = scriptFile.getPath();
                    args[2] = tempFile.getPath();
                    UpdateTextset.main(args);
                    scriptFile = tempFile;
                }
            }

            logger.info("Running Script with script file " + scriptFile.getName());

            // The target script runs as a separate Main process with a fixed 1024 MB heap, not
            // Vars.heapSize. Its jar path is relative to the working directory, not Vars.lib.
            ScriptRunHelper.Command command = new ScriptRunHelper.Command();
            command.clazz = "edu.cmu.casos.script.Main";
            command.jvmArgs = new String[]{"-Xmx1024m"};
            command.args = new String[]{scriptFile.getPath()};
            command.libs = "lib" + File.separator + "script.jar";
            command.operationName = "Run Target Script";

            command.runCommand();
            timer.end();
            timingLogger.info(new TimingXMLInfo(e, timer));
        }
    }

    public void parseSettings() {
        ParserPosition pos = null;
        // The one-argument overload only ever returns null, so this loop makes a single settings
        // pass and its body never runs.
        while ((pos = parseSettings(pos)) != null) {
            logger.info("Hanging");
        }
    }

    // the following set of methods are for separating xml steps into
    // tasks.

    public ParserPosition parseSettings(ParserPosition pos) {
        if (doc == null) {
            loadFile();
        }

        // Only the first Settings element is read, and only its AutoMap children change state.
        NodeList nl = doc.getElementsByTagName("Settings");
        if (nl != null && nl.getLength() > 0) {
            Node n = nl.item(0);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) n;
                NodeList childList = element.getChildNodes();
                int index = 0;
                // A position resumes the scan at its child index instead of the first child.
                if (pos != null)
                    index = pos.index;
                // Cancelling the task stops the scan before the next child.
                for (int i = index; i < childList.getLength() && !task.isCancelled(); i++) {
                    Node childNode = childList.item(i);

                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element childElement = (Element) childNode;
                        if (childElement.getNodeName().equals("AutoMap") && !task.isCancelled()) {

                            /**
                             * AM TEXT DIRECTORY
                             * gets the directory name in the <AutoMap> tag;
                             * throws warning if no directory is specified
                             */
                            if (childElement.hasAttribute("textDirectory")) {
                                // originalTextDirectory starts as the raw input path and is kept
                                // when textDirectory is redirected to preprocessed output.
                                textDirectory = childElement.getAttributeNode("textDirectory").getValue();
                                originalTextDirectory = textDirectory;
                            } else {
                                logger.warn("No textDirectory was specified in configuration file!");
                            }

                            /**
                             * ENCODING
                             * get encoding type
                             */

                            // check for correct tag
                            if (childElement.hasAttribute("textEncoding") && !task.isCancelled()) {
                                // An empty textEncoding becomes "AutoDetect" and a missing one
                                // becomes "utf-8". The field default "autodetect" only survives
                                // when there is no AutoMap element. Later checks use
                                // equalsIgnoreCase, so both spellings select auto-detection.
                                encoding = childElement.getAttributeNode("textEncoding").getValue();
                                // if empty, auto-detect the encoding
                                if (encoding.equals(""))
                                    encoding = "AutoDetect";
                            } else   // default to utf-8
                                encoding = "utf-8";

                            /**
                             * DIRECTION
                             */

                            if (childElement.hasAttribute("textDirection") && !task.isCancelled()) {
                                textDirection = childElement.getAttributeNode("textDirection").getValue();
                            }

                            /**
                             * TEMPORARY WORKSPACE
                             * check for temporary workspace; throws warning if directory
                             * does not exist
                             */
                            if (childElement.hasAttribute("tempWorkspace") && !childElement.getAttributeNode("tempWorkspace").getValue().isEmpty() &&
                                    !task.isCancelled()) {
                                tempWorkspace = childElement.getAttributeNode("tempWorkspace").getValue();
                                if (!new File(tempWorkspace).exists()) {
                                    logger.warn("The output directory " + tempWorkspace + " does not exists and will be created!");
                                    new File(tempWorkspace).mkdirs();
                                } else {
                                    File tmpDir = new File(tempWorkspace);
                                    logger.warn("The output directory \"" + tmpDir.getPath() + "\" will have its contents deleted.");
                                    if (!childElement.hasAttribute("deleteTemp"))
                                        deleteDir(tmpDir);
                                    else {
                                        String delete = childElement.getAttribute("deleteTemp").trim();
                                        if (delete.equals("y"))
                                            deleteDir(tmpDir);
                                        else if (!delete.equals("n")) {
                                            logger.fatal("Automap's deleteTemp attribute must be y or n.");
                                            progressMonitor.close();
                                            task.cancel(true);
                                            System.exit(1);
                                        }
                                    }
                                    // The directory is recreated so it exists whether or not
                                    // deleteDir removed it.
                                    tmpDir.mkdirs();
                                }
                            }
                            // if no specified temporary workspace, use a default workspace
                            else {
                                // If no workspace can be created, tempWorkspace keeps its previous
                                // value, which may be null.
                                File tempFile = createTempWorkSpace();
                                if (tempFile != null) {
                                    logger.info("Temporary Workspace created: " + tempFile.getPath());
                                    tempWorkspace = tempFile.getPath();
                                }
                            }

                            if (childElement.hasAttribute("intermediate")) {
                                // The logic is inverted relative to the name: intermediate="n"
                                // turns filtering on, and any other value, such as "y", turns it
                                // off. When the attribute is absent, filtering is on.
                                filterText = childElement.getAttributeNode("intermediate").getValue().equalsIgnoreCase("n");
                            } else
                                filterText = true;

                            // The heap value is clamped to the range 128 to 1024 MB on a 32-bit
                            // JVM, with only the 128 MB floor on 64-bit. For example, "2048" on
                            // 32-bit gives -Xmx1024m, "64" or "-5" gives -Xmx128m, and "4096" on
                            // 64-bit gives -Xmx4096m.
                            if (childElement.hasAttribute("heapSize")) {
                                String value = childElement.getAttributeNode("heapSize").getValue().trim();
                                int memorySize = -1;

                                //parse input file for integer; throw fatal exception if not integer
                                try {
                                    memorySize = Integer.parseInt(value);
                                } catch (NumberFormatException nfe) {
                                    logger.fatal("Invalid integer value specified for the heapSize tag; please provide an integer for the heapSize.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }

                                //check whether the JVM is 64-bit
                                boolean is64Bit = false;
                                // The JVM is treated as 64-bit only when java.vm.name contains
                                // "64-bit"; any other name gets the 1024 MB cap.
                                String property = System.getProperty("java.vm.name").toLowerCase();
                                if (property.contains("64-bit")) {
                                    is64Bit = true;
                                }

                                //set uppermost memory for 32-bit AutoMap
                                if (!is64Bit && memorySize > 1024) {
                                    logger.warn("Specified memory size exceeds maximum allowed value for 32-bit Java; defaulting to maximum memory size of 1024m.");
                                    memorySize = 1024;
                                }

                                //set minimum memory for both 32- and 64-bit
                                if (memorySize < 128) {
                                    logger.warn("Specified memory size falls below the minimum value recommended for AutoMap; defaulting to minimum size of 128m.");
                                    memorySize = 128;
                                }

                                //set heapsize value
                                Vars.heapSize = "-Xmx" + memorySize + "m";
                            } else {
                                logger.warn("No heap size specified for the script; defaulting to a value of 1024m.");
                                Vars.heapSize = "-Xmx1024m";
                            }
                        }
                    }
                }

                // The override is applied after all settings are read, so it wins over the
                // intermediate attribute whatever the script says.
                if (filterOverride)
                    filterText = false;

                // Check if there is filtered text in the temporary workspace (there will be if you run the same script twice with the same workspace.)
                if (filterText) {
                    File filteredText = new File(tempWorkspace, "filterText");
                    if (filteredText.exists()) {
                        deleteDir(filteredText);
                        filteredText.delete();
                    }
                    File ssText = new File(tempWorkspace, "sentSplitText");
                    if (ssText.exists()) {
                        deleteDir(ssText);
                        ssText.delete();
                    }
                    // Recreate the filtered text folder after making sure it's empty.
                    if (!filteredText.mkdirs()) {
                        logger.fatal("Unable to create filtered text directory.");
                        task.cancel(true);
                        progressMonitor.close();
                        System.exit(1);
                    }
                    // Recreate the sentence split folder
                    if (!ssText.mkdirs()) {
                        logger.fatal("Unable to create sentence-split text directory.");
                        task.cancel(true);
                        progressMonitor.close();
                        System.exit(1);
                    }

                    PreProcessingUtilities p = new PreProcessingUtilities();
                    if (textDirectory != null && !task.isCancelled()) {
                        File txtDir = new File(textDirectory);
                        // Files are taken through the txt extension filter. An empty or unreadable
                        // directory is fatal.
                        File[] inputFiles = txtDir.listFiles(new FileExtensionFilter("txt"));
                        if (inputFiles == null || inputFiles.length == 0) {
                            logger.fatal("Specified input directory is empty -- please check your input directory.");
                            task.cancel(true);
                            progressMonitor.close();
                            System.exit(1);
                        } else {
                            // Only visible regular files are counted, and the total is multiplied
                            // by the three preprocessing steps. For example, 10 files give
                            // inputFileCount = 30. The value stays -1 when no AutoMap text
                            // directory is processed.
                            inputFileCount = 0;
                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden())
                                    inputFileCount++;
                            }
                        }
                        numSteps = 3;
                        inputFileCount *= numSteps;

                        currentTask = "Importing Text Files:Converting Text File Encodings";

                        // if the text directory exists
                        if (txtDir.exists() && txtDir.isDirectory()) {
                            // if the text is already utf-8, only filter and split it
                            if (encoding.equalsIgnoreCase("utf-8")) {
                                // This check is by file name suffix only: "a.txt" and "b.TXT"
                                // match, and so does "notes_txt", but "c.Txt" does not. If nothing
                                // matches, textDirectory keeps pointing at the raw input.
                                String[] fileList = txtDir.list();
                                boolean hasTXT = false;
                                for (int x = 0; x < fileList.length; x++) {
                                    if (fileList[x].endsWith("txt") || fileList[x].endsWith("TXT")) {
                                        hasTXT = true;
                                        break;
                                    }
                                }

                                // if there are .txt files, do pre-processing
                                if (hasTXT) {
                                    // filter text
                                    p.filterText(textDirectory, filteredText.getAbsolutePath());
                                    originalTextDirectory = textDirectory;
                                    // split text
                                    p.sentenceSplit(filteredText.getAbsolutePath(), ssText.getAbsolutePath());
                                    // From here on textDirectory names the sentence-split output,
                                    // so later steps read preprocessed text; originalTextDirectory
                                    // keeps the raw input path.
                                    textDirectory = ssText.getAbsolutePath();
                                }
                            }
                            // if encoding needs to be changed
                            else {
                                // Old converted text is cleared so files from a previous run are
                                // not filtered again.
                                File convertedTextDir = new File(tempWorkspace, "convertedText");
                                if (convertedTextDir.exists())
                                    deleteDir(convertedTextDir);
                                convertedTextDir.mkdirs();
                                // encoding / filtering / sentence splitting
                                outputDirectories.add(new DateFolder(convertedTextDir, startTime));
                                // Case-insensitive, so "AutoDetect", "autodetect" and "AUTODETECT"
                                // all take the automatic path; any other value is passed through
                                // as a charset name.
                                if (encoding.equalsIgnoreCase("AutoDetect"))
                                    p.AutomaticCharsetEncoding(textDirectory, convertedTextDir.getAbsolutePath());
                                else
                                    p.convertCharsetEncoding(textDirectory, convertedTextDir.getAbsolutePath(), encoding);

                                outputDirectories.add(new DateFolder(filteredText, startTime));
                                outputDirectories.add(new DateFolder(ssText, startTime));

                                currentTask = "Importing Text Files:Filtering Text Files";
                                p.filterText(convertedTextDir.getAbsolutePath(), filteredText.getAbsolutePath());
                                currentTask = "Importing Text Files:Splitting Sentences";
                                p.sentenceSplit(filteredText.getAbsolutePath(), ssText.getAbsolutePath());
                                originalTextDirectory = textDirectory;
                                // As in the utf-8 branch, later steps now read from sentSplitText,
                                // not from the converted or raw text.
                                textDirectory = ssText.getAbsolutePath();
                            }
                            // outputDirectories only tracks folders while a conversion is in
                            // progress; it is emptied after every settings pass, including the
                            // utf-8 path, which never adds to it.
                            outputDirectories.clear();
                        }
                        // textDirectory was not found
                        else
                            logger.warn("The text directory specified in the configuration file does not exist!");
                    }
                }
            }
        }
        return null;
    }

    public void parseTools() {
        ParserPosition pos = null;
        // Repeats until the one-argument overload returns null.
        while ((pos = parseTools(pos)) != null) {

        }
    }

	
	
	/**
	 * Processes steps from pos, or from the start when pos is null, until a step returns a
	 * position, the list ends or the task is cancelled. Most invalid input logs, cancels and calls
	 * System.exit(1); some cases only cancel.
	 */
	public ParserPosition  parseTools(ParserPosition pos) {

		// The document is loaded on first use and then reused, which keeps resume indexes valid
		// across calls.
		if (doc == null) {
			loadFile();
		}

		Tools tool = new Tools();
		PostProcessingUtilities pspu = new PostProcessingUtilities();
		String outDir="";
		String userDir="";
		String unionMetaDirectory     = "";
		String unionSemanticDirectory = "";
		String unionConceptDirectory  = "";
		// These are locals, reset on every call. Only fields carry state from one call to the
		// next.
		String conceptListLocation    = "";
		String posDirectory           = "";
		Element element;
		Node childNode, n;
		Element childElement;
		ProcessingUtilities pu = new ProcessingUtilities();

		NodeList nl = doc.getElementsByTagName("Procedures");

		if (nl != null) {
			if (nl.getLength() > 0) {
				n = nl.item(0); // only the first Procedures element is processed
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element) n;
					NodeList childList = element.getChildNodes();

					int index = 0;
					if (pos != null) 
						index = pos.index;

					// Resumes at pos.index. That is a position in getChildNodes(), which also
					// holds whitespace text and comment nodes, so the index only means something
					// against this same parsed document. The loop re-checks cancellation on every
					// pass, so a step that cancels the task ends the run once its own pass
					// finishes.
					for (int i = index; i < childList.getLength() && ! task.isCancelled(); i++ ) {
						childNode = childList.item(i);
						if (childNode.getNodeType() == Node.ELEMENT_NODE) {
							childElement = (Element) childNode;

							if (childElement.getNodeName().equals("UnionDynetml") && ! task.isCancelled()) {
								timer.start();
								logger.info("Union...");

								// unionType is compared case-insensitively, so "S" and "s" select
								// the same union.
								String unionType = childElement.getAttribute("unionType");

								// Semantic Network Union
								if(unionType.equalsIgnoreCase("s")){
									currentTask = "Generating Semantic Network Union";
									inputFileCount = 1;
									// A missing source logs and cancels without exiting. The loop
									// condition then stops on cancellation, and no ParserPosition
									// is returned.
									if(semanticNetworkDirectory.isEmpty() && !childElement.hasAttribute("inputDirectory")){
										logger.error("Please generate semantic Network");
										task.cancel(true);
										progressMonitor.close();
									}
									else{
										outDir = outputDirectory(childElement) + "/unionSemanticNetwork";
										userDir = outDir;
										// With an outputDirectory attribute, the userDirectory
										// field replaces the derived path.
										if(childElement.hasAttribute("outputDirectory"))
											userDir = userDirectory;
										new File(userDir).mkdirs();
										if(childElement.hasAttribute("inputDirectory")){
											// Both branches register the same folder and differ
											// only in the source. An inputDirectory attribute wins
											// over the directory produced earlier in the run.
											outputDirectories.add(new DateFolder(new File(userDir), startTime));
											pspu.union(childElement.getAttributeNode("inputDirectory").getValue(), userDir, "union_semantic_network.xml", unionType);      //Need to check to make sure that the semantic network directory has files in it
										}

										else{
											outputDirectories.add(new DateFolder(new File(userDir), startTime));
											pspu.union(semanticNetworkDirectory, userDir, "union_semantic_network.xml", unionType);      //Need to check to make sure that the semantic network directory has files in it
										}
										unionSemanticDirectory = userDir;

										HashMap<String,String> params = new HashMap<String,String>();
										NamedNodeMap attribs = childElement.getAttributes();
										for(int j = 0; j < attribs.getLength(); j++){
											Node node = attribs.item(j);
											params.put(node.getNodeName(), node.getNodeValue());
										}

										// Replaces any outputDirectory attribute with the folder
										// actually written. With the attribute present, this is
										// the userDirectory field rather than the attribute's raw
										// text, so the caller always reads the real location.
										params.put("outputDirectory", userDir);

										// Returning here hands control back with i+1, so the next
										// call continues with the sibling after this union. This
										// return also skips timer.end, anywhereCommand, the
										// stepsBuffer entry and outputDirectories.clear() for this
										// element, so this union's folder is still in
										// outputDirectories when the caller gets the position.
										return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i+1);
									}
								}

								// Meta Network Union
								else if(unionType.equalsIgnoreCase("m")){
									currentTask = "Generating MetaNetwork Union File";
									inputFileCount = 1;
									// A missing meta network also stops any running external
									// process before the loop ends on cancellation.
									if(metaNetworkDirectory.isEmpty() && !childElement.hasAttribute("inputDirectory")){
										logger.error("Please generate MetaNetwork");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										
									}
									else{
										outDir = outputDirectory(childElement)+"/unionMetaNetwork";
										userDir = outDir;
										if(childElement.hasAttribute("outputDirectory"))
											userDir = userDirectory;
										new File(userDir).mkdirs();
										if(childElement.hasAttribute("inputDirectory")){
											outputDirectories.add(new DateFolder(new File(userDir), startTime));
											pspu.union(childElement.getAttributeNode("inputDirectory").getValue(), userDir, "union_meta_network.xml", unionType);      //Need to check to make sure that the meta network directory has files in it
										}
										else{
											outputDirectories.add(new DateFolder(new File(userDir), startTime));
											pspu.union(metaNetworkDirectory, userDir, "union_meta_network.xml", unionType);      //Need to check to make sure that the meta network directory has files in it
										}

										unionMetaDirectory = userDir;

										HashMap<String,String> params = new HashMap<String,String>();
										NamedNodeMap attribs = childElement.getAttributes();
										for(int j = 0; j < attribs.getLength(); j++){
											Node node = attribs.item(j);
											params.put(node.getNodeName(), node.getNodeValue());
										}

										params.put("outputDirectory", userDir);

										return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i+1);
									}
								}

								// Concept Network Union
								else if(unionType.equalsIgnoreCase("c")){ 
									currentTask = "Generating Concept Network Union File";
									inputFileCount = 1;
									// Proceeds when a concept network directory is known or an
									// inputDirectory is given. Otherwise it cancels in the else
									// branch below.
									if(conceptNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")){
										outDir =outputDirectory(childElement)+ File.separator +"unionConceptNetwork";
										userDir = outDir;
										if(childElement.hasAttribute("outputDirectory"))
											userDir = userDirectory;
										new File(userDir).mkdirs();
										if(childElement.hasAttribute("inputDirectory")){
											outputDirectories.add(new DateFolder(new File(userDir), startTime));
											pspu.union(childElement.getAttributeNode("inputDirectory").getValue(), userDir, "union_concept_network.xml", unionType);      //Need to check to make sure that the concept network directory has files in it
										}
										else{
											outputDirectories.add(new DateFolder(new File(userDir), startTime));
											pspu.union(conceptNetworkDirectory, userDir, "union_concept_network.xml", unionType);      //Need to check to make sure that the concept network directory has files in it
										}

										unionConceptDirectory = userDir;

										HashMap<String,String> params = new HashMap<String,String>();
										NamedNodeMap attribs = childElement.getAttributes();
										for(int j = 0; j < attribs.getLength(); j++){
											Node node = attribs.item(j);
											params.put(node.getNodeName(), node.getNodeValue());
										}
										params.put("outputDirectory", userDir);

										return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i+1);
									}
									else{
										logger.error("Please generate Concept Networks");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
									}
								}

								// Reached only when the union did not return: either its input
								// check failed or unionType was none of s, m or c. A successful
								// union returns before this point, so it writes no timing entry.
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							// Each handler is its own if, and a child has one name, so at most one
							// handler runs per element.
							if(childElement.getNodeName().equals("PictureIt") && ! task.isCancelled()){
								timer.start();
								logger.info("Changing images...");

								// All four attributes must be present. Their values are not
								// checked for blank.
								if(!childElement.hasAttribute("networkFile") || !childElement.hasAttribute("outputFile") || !childElement.hasAttribute("imageDirectory") || !childElement.hasAttribute("preserveExistingImages")){
									logger.fatal("Please verify that the config file includes networkFile, outputFile, imageDir, and preserveExistingImages attributes.");
									task.cancel(true);
									progressMonitor.close();
									System.exit(1);
								}

								inputFileCount = 1;
								currentTask = "Adding Icon References";
								String network       = childElement.getAttributeNode("networkFile").getValue();
								String output        = childElement.getAttributeNode("outputFile").getValue();
								String imageDir      = childElement.getAttributeNode("imageDirectory").getValue();
								String preserve      = childElement.getAttributeNode("preserveExistingImages").getValue();

								// A bare outputFile name has no parent, so a null folder would be
								// recorded.
								outputDirectories.add(new DateFolder(new File(output).getParentFile(), startTime));
								pspu.pictureIt(network, output, imageDir, preserve);

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ClickIt") && ! task.isCancelled()){
								timer.start();
								logger.info("Changing source locations...");

								if(!childElement.hasAttribute("networkFile") || !childElement.hasAttribute("outputFile") || !childElement.hasAttribute("location")){
									logger.fatal("Please verify that the config file includes networkFile, outputFile, and location attributes.");
									task.cancel(true);
									progressMonitor.close();
									System.exit(1);
								}

								inputFileCount = 1;
								currentTask = "Relocating Source Material";
								String network       = childElement.getAttributeNode("networkFile").getValue();
								String output        = childElement.getAttributeNode("outputFile").getValue();
								String location      = childElement.getAttributeNode("location").getValue();
								// A bare outputFile name has no parent, so a null folder would be
								// recorded.
								outputDirectories.add(new DateFolder(new File(output).getParentFile(), startTime));
								pspu.clickIt(network, output, location);

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("BeliefEnhancement") && ! task.isCancelled()){
								timer.start();
								logger.info("Adding Beliefs...");

								currentTask = "Enhancing Beliefs";
								inputFileCount = 0;
								// Without an inputDirectory, this step reads the meta networks
								// produced earlier in the run.
								if((metaNetworkDirectory == "") && !childElement.hasAttribute("inputDirectory")){
									logger.error("No networks to are available!");
									task.cancel(true);
									progressMonitor.close();
								}
								else{
									File inDir;
									File[] inputFiles;
									outDir =outputDirectory(childElement);
									userDir = outDir;
									if(childElement.hasAttribute("outputDirectory"))
										userDir = userDirectory;

									if(childElement.hasAttribute("inputDirectory")){
										inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
										inputFiles = inDir.listFiles();
										// listFiles() returns null only when the path is not a
										// readable directory. An existing empty folder gives a
										// zero-length array and continues with a count of 0.
										if(inputFiles == null){ 
											logger.fatal("Specified input directory is empty -- please check your input directory.");
											task.cancel(true);
											progressMonitor.close();
											System.exit(1);
										}
										// Only visible regular files are counted for progress.
										// Subfolders and hidden files are left out.
										for(int x =0; x < inputFiles.length; x++){
											if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
												inputFileCount++;
										}
										outputDirectories.add(new DateFolder(new File(userDir), startTime));
										pspu.addBeliefs(childElement.getAttributeNode("inputDirectory").getValue(), userDir, childElement.getAttributeNode("beliefFile").getValue());
									}
									else{
										inDir = new File(metaNetworkDirectory);
										inputFiles = inDir.listFiles();
										if(inputFiles == null){ 
											logger.fatal("Specified input directory is empty -- please check your input directory.");
											task.cancel(true);
											progressMonitor.close();
											System.exit(1);
										}
										for(int x =0; x < inputFiles.length; x++){
											if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
												inputFileCount++;
										}
										outputDirectories.add(new DateFolder(new File(userDir), startTime));
										pspu.addBeliefs(metaNetworkDirectory, userDir, childElement.getAttributeNode("beliefFile").getValue());
									}

									// Later meta-network steps read this step's output by default,
									// so belief and attribute steps chain one after another.
									metaNetworkDirectory = userDir;
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							// AddAttributes for 3 column files
							if(childElement.getNodeName().equals("AddAttributes3Col") && ! task.isCancelled()){
								timer.start();
								logger.info("Adding Attributes...");

								if((metaNetworkDirectory == "") && !childElement.hasAttribute("inputDirectory")){
									logger.error("No networks to are available!");
									task.cancel(true);
									progressMonitor.close();
								}
								else{
									File inDir;
									File[] inputFiles;
									String nodeClass = null;
									String type = null;
									
									// Determine the nodeclass
									if(!childElement.hasAttribute("nodeClass")){
										// nodeClass and type are required, and either one missing
										// exits.
										logger.fatal("Please ensure that the AddAttributes tag includes a nodeClass tag.");
										task.cancel(true);
										progressMonitor.close();
										System.exit(1);
									}
									else{
										nodeClass = childElement.getAttributeNode("nodeClass").getValue();
									}
									
									// Determine the type
									if(!childElement.hasAttribute("type")){
										logger.fatal("Please ensure that the AddAttributes tag includes a type tag.");
										task.cancel(true);
										progressMonitor.close();
										System.exit(1);
									}
									else{
										type = childElement.getAttributeNode("type").getValue();
									}

									outDir =outputDirectory(childElement);
									userDir = outDir;

									// currentTask and inputFileCount are reset only when an
									// outputDirectory attribute is present. Otherwise the file
									// counts below add to the value left by the previous step.
									if(childElement.hasAttribute("outputDirectory")){
										userDir = userDirectory;
										currentTask = "Adding Multiple Attributes to MetaNetwork Files";
										inputFileCount = 0;
									}

									if(childElement.hasAttribute("inputDirectory")){
										inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
										inputFiles = inDir.listFiles();
										if(inputFiles == null){ 
											logger.fatal("Specified input directory is empty -- please check your input directory.");
											task.cancel(true);
											progressMonitor.close();
											System.exit(1);
										}
										for(int x =0; x < inputFiles.length; x++){
											if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
												inputFileCount++;
										}
										outputDirectories.add(new DateFolder(new File(userDir), startTime));
										pspu.addAtts(childElement.getAttributeNode("inputDirectory").getValue(), userDir, childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
									}
									else{
										inDir = new File(metaNetworkDirectory);
										inputFiles = inDir.listFiles();
										if(inputFiles == null){ 
											logger.fatal("Specified input directory is empty -- please check your input directory.");
											task.cancel(true);
											progressMonitor.close();
											System.exit(1);
										}
										for(int x =0; x < inputFiles.length; x++){
											if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
												inputFileCount++;
										}
										outputDirectories.add(new DateFolder(new File(userDir), startTime));
										pspu.addAtts(metaNetworkDirectory, userDir, childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
									}

									// Later meta-network steps read the attributed files from
									// here.
									metaNetworkDirectory = userDir;
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}
							
							// AddAttributes 
							if(childElement.getNodeName().equals("AddAttributes") && ! task.isCancelled()){
								timer.start();
								logger.info("Adding Attributes...");

								if((metaNetworkDirectory == "") && !childElement.hasAttribute("inputDirectory")){
									logger.error("No networks to are available!");
									task.cancel(true);
									progressMonitor.close();
								}
								else{
									File inDir;
									File[] inputFiles;
									outDir =outputDirectory(childElement);
									userDir = outDir;
									File copyDir = null;
									String nodeClass = null;
									String type = null;
									
									// Determine the nodeclass
									if(!childElement.hasAttribute("nodeClass")){
										logger.fatal("Please ensure that the AddAttributes tag includes a nodeClass tag.");
										task.cancel(true);
										progressMonitor.close();
										System.exit(1);
									}
									else{
										nodeClass = childElement.getAttributeNode("nodeClass").getValue();
									}
									
									// Determine the type
									if(!childElement.hasAttribute("type")){
										logger.fatal("Please ensure that the AddAttributes tag includes a type tag.");
										task.cancel(true);
										progressMonitor.close();
										System.exit(1);
									}
									else{
										type = childElement.getAttributeNode("type").getValue();
									}
									
									currentTask = "Adding Single Attributes to MetaNetwork Files";
									inputFileCount = 0;
									
									// With outputDirectory set, the source files are copied there
									// first and attributes are applied to the copies, leaving the
									// source folder as it was. The copy is skipped only when the
									// two paths are equal as strings.
									if(childElement.hasAttribute("outputDirectory")){
										copyDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
										String fromDir = null;
										if(childElement.hasAttribute("inputDirectory")){
											fromDir = childElement.getAttributeNode("inputDirectory").getValue();
										}
										else{
											fromDir = metaNetworkDirectory;
										}
										
										if(!copyDir.getPath().equals(fromDir))
											CopyFiles.copyFiles(fromDir, copyDir.getPath());
										userDir = userDirectory;
									}

									if(childElement.hasAttribute("inputDirectory")){
										inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
										
										inputFiles = null;
										// When a copy was made, the files are counted in the copy
										// rather than in the source folder.
										if(copyDir != null){
											inputFiles = copyDir.listFiles();
										}
										else{
											inputFiles = inDir.listFiles();
										}
										// This branch also exits on a folder with no entries, not
										// only on an unreadable one.
										if(inputFiles == null || inputFiles.length == 0){ 
											logger.fatal("Specified input directory is empty -- please check your input directory.");
											task.cancel(true);
											progressMonitor.close();
											System.exit(1);
										}
										for(int x =0; x < inputFiles.length; x++){
											if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
												inputFileCount++;
										}
										outputDirectories.add(new DateFolder(new File(userDir), startTime));
										if(copyDir == null){
											pspu.addAtts(inDir.getPath(), userDir, childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
										}
										else{
											pspu.addAtts(copyDir.getPath(), userDir, childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
										}
									}
									else{
										inDir= new File(metaNetworkDirectory);
										inputFiles = null;
										if(copyDir != null){
											inputFiles = copyDir.listFiles();
										}
										else{
											inputFiles = inDir.listFiles();
										}
										for(int x =0; x < inputFiles.length; x++){
											if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
												inputFileCount++;
										}
										outputDirectories.add(new DateFolder(new File(userDir), startTime));
										if(copyDir == null){
											pspu.addAtts(metaNetworkDirectory, userDir, childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
										}
										else{
											pspu.addAtts(copyDir.getPath(), userDir, childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
										}
									}

									// Later meta-network steps read the attributed files from
									// here.
									metaNetworkDirectory = userDir;
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("NameThesaurusRevision") && ! task.isCancelled()){
								timer.start();
								logger.info("Name Thesaurus Revision...");

								File inputFile = null;

								// The thesaurus produced earlier in the run is used unless this
								// step names a non-blank inputThesaurus, which then wins. The
								// single-stage handlers below do the opposite: they give
								// nameThesaurus precedence and ignore the attribute.
								if(nameThesaurus != null && (!childElement.hasAttribute("inputThesaurus") || childElement.getAttributeNode("inputThesaurus").getValue().trim().isEmpty())){
									inputFile = nameThesaurus;
								}
								//Else we must take the inputThesaurus attribute
								else if(childElement.hasAttribute("inputThesaurus")){
									String value = childElement.getAttributeNode("inputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										inputFile = new File(value);
									}
									else{
										logger.fatal("No valid input file specified for NameThesaurusRevision; please provide an input file to use.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									logger.fatal("No valid input file specified for NameThesaurusRevision; please provide an input file to use.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output thesaurus specified for NameThesaurusRevision; please provide a output thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									logger.fatal("No valid output thesaurus specified for NameThesaurusRevision; please provide a output thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File deleteThesaurus = null;
								if(childElement.hasAttribute("deleteThesaurus")){
									String value = childElement.getAttributeNode("deleteThesaurus").getValue();
									if(!value.trim().isEmpty()){
										deleteThesaurus = new File(value);
									}
									else{
										logger.fatal("No valid delete thesaurus specified for NameThesaurusRevision; please provide a delete thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									logger.fatal("No valid delete thesaurus specified for NameThesaurusRevision; please provide a delete thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								//Get the output attributes file; default to <outputFile>_attributes.csv
								File outputAttributesFile = null;
								if(childElement.hasAttribute("outputAttributesFile")){
									String value = childElement.getAttributeNode("outputAttributesFile").getValue();
									if(!value.trim().isEmpty()){
										outputAttributesFile = new File(value);
									}
									else{
										// Example: an outputThesaurus of out/names.csv gives
										// out/names_attributes.csv, and a dotless name such as
										// names gives names_attributes.csv. Only the file name is
										// searched for the dot, so dots in folder names have no
										// effect.
										String name = outputFile.getName();
										if(name.lastIndexOf('.') != -1){
											name = name.substring(0, name.lastIndexOf('.'));
										}
										name = name + "_attributes.csv";
										outputAttributesFile = new File(outputFile.getParentFile(), name);
									}
								}
								else{
									String name = outputFile.getName();
									if(name.lastIndexOf('.') != -1){
										name = name.substring(0, name.lastIndexOf('.'));
									}
									name = name + "_attributes.csv";
									outputAttributesFile = new File(outputFile.getParentFile(), name);
								}

								//Get the output number thesaurus file
								File outputNumberThesaurus = null;
								if(childElement.hasAttribute("outputNumberThesaurus")){
									String value = childElement.getAttributeNode("outputNumberThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputNumberThesaurus = new File(value);
									}
									else{
										String name = outputFile.getName();
										if(name.lastIndexOf('.') != -1){
											name = name.substring(0, name.lastIndexOf('.'));
										}
										name = name + "_numberThesaurus.csv";
										outputNumberThesaurus = new File(outputFile.getParentFile(), name);
									}
								}
								else{
									String name = outputFile.getName();
									if(name.lastIndexOf('.') != -1){
										name = name.substring(0, name.lastIndexOf('.'));
									}
									name = name + "_numberThesaurus.csv";
									outputNumberThesaurus = new File(outputFile.getParentFile(), name);
								}

								//Create a temp work dir. to put the intermediate files in; delete previous ones if they exist...
								File tempWorkDir = new File(tempWorkspace, "NameThesaurusDelete");
								if(tempWorkDir.exists()){
									deleteDir(tempWorkDir);
								}
								tempWorkDir.mkdirs();

								//SET INPUT FILE COUNT & CURRENT TASK
								inputFileCount = 13;
								numSteps = 11;

								// outputThesaurus needs a parent folder. getParentFile() is null
								// for a bare file name, and the mkdirs call below then has no
								// directory to work on.
								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//Remove the numbers from inputFile and put the output in removeNumberConceptOutput
								File removeNumberConceptOutput = new File(tempWorkDir, "removeNumberThesaurus.csv");
								currentTask = "Name Thesaurus Revision:Remove Numbers From Concept List";
								// The stage order is fixed. Each stage reads the previous stage's
								// output, so reordering or dropping one changes the input of every
								// later stage.
								pspu.removeNumbersFromConceptList(inputFile.getPath(), removeNumberConceptOutput.getPath());

								//Apply the noise list to removeNumberConceptOutput and put the output in deleteListOutput
								File deleteListOutput = new File(tempWorkDir, "applyDeleteListThesaurus.csv");
								// The noise list, roles and rules are read from fixed files under
								// Vars.etc/namedEntity, never from attributes of the step.
								File noiseWords = new File(Vars.etc+"namedEntity"+FS+"namedEntityDelete.aef");
								currentTask = "Name Thesaurus Revision:Apply Delete List to Concept List";
								pspu.applyDeleteListToConceptList(noiseWords.getPath(), removeNumberConceptOutput.getPath(), deleteListOutput.getPath(), true);

								//Apply the delete thesaurus to deleteListOutput (Thesaurus As Delete) and put the output in deleteThesaurusOutput
								File deleteThesaurusOutput = new File(tempWorkDir, "deleteThesaurus.csv");
								currentTask = "Name Thesaurus Revision:Applying Thesaurus As Delete List";
								pspu.thesaurusAsDelete(deleteListOutput.getPath(), deleteThesaurusOutput.getPath(), deleteThesaurus.getPath());

								//Apply the derole to deleteThesaurusOutput and put the output in deroleOutput
								File deroleOutput = new File(tempWorkDir, "deroleThesaurus.csv");
								File rolesFile = new File(Vars.etc+"namedEntity"+FS+"roles.aef");
								currentTask = "Name Thesaurus Revision:Derole Thesaurus";
								// Only this stage registers tempWorkDir in outputDirectories. The
								// final outputs land in outputFile's folder, which this step never
								// registers.
								outputDirectories.add(new DateFolder(tempWorkDir, startTime));
								pspu.derole(deleteThesaurusOutput.getPath(), deroleOutput.getPath(), outputAttributesFile.getPath(), rolesFile.getPath());

								//Apply the rules to deroleOutput and put the output in frontBackOutput
								File frontBackOutput = new File(tempWorkDir, "frontBackThesaurus.csv");
								File rulesFile = new File(Vars.etc+"namedEntity"+FS+"rules.aef");
								currentTask = "Name Thesaurus Revision:Applying Rules";
								pspu.applyRules(deroleOutput.getPath(), frontBackOutput.getPath(), rulesFile.getPath());

								//Remove the patterns from frontBackOutput and put the output in patternStripOutput
								File patternStripOutput = new File(tempWorkDir, "patternStripThesaurus.csv");
								currentTask = "Name Thesaurus Revision:Removing Patterns";
								pspu.removePatterns(frontBackOutput.getPath(), patternStripOutput.getPath());

								//Separate the numbers from patternStripOutput and put the output in numberSeparatorOutput
								//The separated numbers are put in outputNumberThesaurus
								currentTask = "Name Thesaurus Revision:Separating Numbers";
								File numberSeparatorOutput = new File(tempWorkDir, "numberSeparateThesaurus.csv");
								pspu.separateNumbers(patternStripOutput.getPath(), numberSeparatorOutput.getPath(), outputNumberThesaurus.getPath(), rulesFile.getPath());

								//Process name entities and put the output in nameResolutionOutput
								currentTask = "Name Thesaurus Revision:Resolving Names";
								File nameResolutionOutput = new File(tempWorkDir, "nameResolutionThesaurus.csv");
								pspu.nameResolution(numberSeparatorOutput.getPath(), nameResolutionOutput.getPath());

								//Remove the prefixes from nameResolutionOutput and put the output in prefixRemoveOutput
								currentTask = "Name Thesaurus Revision:Removing Prefixes";
								File prefixRemoveOutput = new File(tempWorkDir, "prefixRemoveThesaurus.csv");
								pspu.prefixRemoval(nameResolutionOutput.getPath(), prefixRemoveOutput.getPath());

								//Split compound prefixes and put the output in splitCompoundOutput
								File splitCompoundOutput = new File(tempWorkDir, "splitCompoundConcepts.csv");
								currentTask = "Name Thesaurus Revision:Splitting Compound Prefixes";
								pspu.splitConcepts(prefixRemoveOutput.getPath(), splitCompoundOutput.getPath());

								//Remove the date entries and put the output in outputFile
								//The date entries are put in removedEntries
								currentTask = "Name Thesaurus Revision:Remove Date Entries";
								String removeName = outputFile.getName();
								if(removeName.lastIndexOf('.') != -1){
									removeName = removeName.substring(0, removeName.lastIndexOf('.'));
								}
								removeName = removeName + "_removedDateEntries.csv";
								File removedEntries = new File(outputFile.getParentFile(), removeName);
								// The last stage writes the finished thesaurus to outputFile.
								// Entries removed as dates go to a sibling file; for example,
								// out/names.csv gives out/names_removedDateEntries.csv.
								pspu.dateRemoval(splitCompoundOutput.getPath(), outputFile.getPath(), removedEntries.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}


							if(childElement.getNodeName().equals("SplitCompoundConcepts") && ! task.isCancelled()){
								timer.start();
								logger.info("Split Compound Concepts...");

								File inputFile = null;

								// nameThesaurus, when set, takes precedence, and the
								// inputThesaurus attribute is not read at all.
								if(nameThesaurus == null){
									if(childElement.hasAttribute("inputThesaurus")){
										String value = childElement.getAttributeNode("inputThesaurus").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for SplitCompoundConcepts; please provide an input file.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for SplitCompoundConcepts; please provide an input file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = nameThesaurus;
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output file specified for SplitCompoundConcepts; please provide an output file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}	
								}
								else{
									logger.fatal("No valid output file specified for SplitCompoundConcepts; please provide an output file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								// Creates the output folder when missing. A bare file name has no
								// parent here.
								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Splitting Compound Concepts";
								inputFileCount = 1;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								pspu.splitConcepts(inputFile.getPath(), outputFile.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("PrefixRemoval") && ! task.isCancelled()){
								timer.start();
								logger.info("Prefix Removal...");

								File inputFile = null;

								// nameThesaurus, when set, takes precedence over the
								// inputThesaurus attribute.
								if(nameThesaurus == null){
									if(childElement.hasAttribute("inputThesaurus")){
										String value = childElement.getAttributeNode("inputThesaurus").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for PrefixRemoval; please provide an input file.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for PrefixRemoval; please provide an input file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = nameThesaurus;
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output file specified for PrefixRemoval; please provide an output file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}	
								}
								else{
									logger.fatal("No valid output file specified for PrefixRemoval; please provide an output file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Removing Prefixes";
								inputFileCount = 1;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								pspu.prefixRemoval(inputFile.getPath(), outputFile.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("NumberSeparator") && ! task.isCancelled()){
								timer.start();
								logger.info("Number Separator...");

								File inputFile = null;

								// nameThesaurus, when set, takes precedence over the
								// inputThesaurus attribute.
								if(nameThesaurus == null){
									if(childElement.hasAttribute("inputThesaurus")){
										String value = childElement.getAttributeNode("inputThesaurus").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for NumberSeparator; please provide an input file to use.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for NumberSeparator; please provide an input file to use.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = nameThesaurus;
								}

								//Get the output number thesaurus file
								File numberList = null;
								// The numbers separated out of the thesaurus are written to this
								// file. Both it and outputThesaurus are required.
								if(childElement.hasAttribute("outputNumberThesaurus")){
									String value = childElement.getAttributeNode("outputNumberThesaurus").getValue();
									if(!value.trim().isEmpty()){
										numberList = new File(value);
									}
									else{
										logger.fatal("No valid output number thesaurus specified for NumberSeparator; please provide an output number thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									logger.fatal("No valid output number thesaurus specified for NumberSeparator; please provide an output number thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output thesaurus specified for NumberSeparator; please provide a output thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}	
								}
								else{
									logger.fatal("No valid output thesaurus specified for NumberSeparator; please provide a output thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Separating Numbers:"+inputFile.getName();
								inputFileCount = 1;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								File rulesFile = new File(Vars.etc+"namedEntity"+FS+"rules.aef");
								// The rules file is fixed under Vars.etc/namedEntity, the same one
								// the revision pipeline uses.
								pspu.separateNumbers(inputFile.getPath(), outputFile.getPath(), numberList.getPath(), rulesFile.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("RemovePatterns") && ! task.isCancelled()){
								timer.start();
								logger.info("Remove Patterns...");

								File inputFile = null;

								// nameThesaurus, when set, takes precedence over the
								// inputThesaurus attribute.
								if(nameThesaurus == null){
									if(childElement.hasAttribute("inputThesaurus")){
										String value = childElement.getAttributeNode("inputThesaurus").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for RemovePatterns; please provide an input file.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for RemovePatterns; please provide an input file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = nameThesaurus;
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output file specified for RemovePatterns; please provide an output file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}	
								}
								else{
									logger.fatal("No valid output file specified for RemovePatterns; please provide an output file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Removing Patterns";
								inputFileCount = 1;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								pspu.removePatterns(inputFile.getPath(), outputFile.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ApplyRules") && ! task.isCancelled()){
								timer.start();
								logger.info("Apply Front/Back Rules...");

								File inputFile = null;

								// nameThesaurus, when set, takes precedence over the
								// inputThesaurus attribute.
								if(nameThesaurus == null){
									if(childElement.hasAttribute("inputThesaurus")){
										String value = childElement.getAttributeNode("inputThesaurus").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for ApplyRules; please provide an input file.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for ApplyRules; please provide an input file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = nameThesaurus;
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output file specified for ApplyRules; please provide an output file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}	
								}
								else{
									logger.fatal("No valid output file specified for ApplyRules; please provide an output file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Applying Rules";
								inputFileCount = 1;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								File rulesFile = new File(Vars.etc+"namedEntity"+FS+"rules.aef");
								pspu.applyRules(inputFile.getPath(), outputFile.getPath(), rulesFile.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ThesaurusAsDelete") && ! task.isCancelled()){
								timer.start();
								logger.info("Thesaurus As Delete...");

								File inputFile = null;
								// This step reads generatedThesaurus, not nameThesaurus, and
								// prefers it over inputThesaurus. MergeThesauri, SortThesaurus,
								// MasterThesaurusMerge and the Convert...ToMasterThes steps set
								// that field.
								if(generatedThesaurus == null){
									if(childElement.hasAttribute("inputThesaurus")){
										String value = childElement.getAttributeNode("inputThesaurus").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for DeleteAsThesaurus; please provide an input file to use.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for DeleteAsThesaurus; please provide an input file to use.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = generatedThesaurus;
								}

								//Get the delete thesaurus
								File deleteThesaurus = null;
								if(childElement.hasAttribute("deleteThesaurus")){
									String value = childElement.getAttributeNode("deleteThesaurus").getValue();
									if(!value.trim().isEmpty()){
										deleteThesaurus = new File(value);
									}
									else{
										logger.fatal("No valid delete thesaurus specified for DeleteAsThesaurus; please provide a delete thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									logger.fatal("No valid delete thesaurus specified for DeleteAsThesaurus; please provide a delete thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output thesaurus specified for DeleteAsThesaurus; please provide a output thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}	
								}
								else{
									logger.fatal("No valid output thesaurus specified for DeleteAsThesaurus; please provide a output thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Thesaurus As Delete:"+deleteThesaurus.getName();
								inputFileCount = 1;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								pspu.thesaurusAsDelete(inputFile.getPath(), outputFile.getPath(), deleteThesaurus.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("DeroleThesaurus") && ! task.isCancelled()){
								timer.start();
								logger.info("Derole...");

								File inputFile = null;
								// This step reads inputList and outputList rather than the
								// inputThesaurus and outputThesaurus names used by its neighbours.
								// nameThesaurus still takes precedence.
								if(nameThesaurus == null){
									if(childElement.hasAttribute("inputList")){
										String value = childElement.getAttributeNode("inputList").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for Derole Thesaurus; please provide an input file to derole.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for Derole Thesaurus; please provide an input file to derole.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = nameThesaurus;
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputList")){
									String value = childElement.getAttributeNode("outputList").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output file specified for Derole Thesaurus; please provide an output file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									logger.fatal("No valid output file specified for Derole Thesaurus; please provide an output file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								//Get the output attributes file; default to <outputFile>_attributes.csv
								File outputAttributesFile = null;
								// This uses the same default naming as NameThesaurusRevision:
								// out/list.csv gives out/list_attributes.csv.
								if(childElement.hasAttribute("outputAttributesFile")){
									String value = childElement.getAttributeNode("outputAttributesFile").getValue();
									if(!value.trim().isEmpty()){
										outputAttributesFile = new File(value);
									}
									else{
										String name = outputFile.getName();
										if(name.lastIndexOf('.') != -1){
											name = name.substring(0, name.lastIndexOf('.'));
										}
										name = name + "_attributes.csv";
										outputAttributesFile = new File(outputFile.getParentFile(), name);
									}
								}
								else{
									String name = outputFile.getName();
									if(name.lastIndexOf('.') != -1){
										name = name.substring(0, name.lastIndexOf('.'));
									}
									name = name + "_attributes.csv";
									outputAttributesFile = new File(outputFile.getParentFile(), name);
								}

								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Deroling File:"+inputFile.getName();
								inputFileCount = 2;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								File rolesFile = new File(Vars.etc+"namedEntity"+FS+"roles.aef");
								pspu.derole(inputFile.getPath(), outputFile.getPath(), outputAttributesFile.getPath(), rolesFile.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("CloseNameApproximation") && ! task.isCancelled()){
								timer.start();
								logger.info("Closeness of Names Approximation...");

								File inputThes = null;
								File outputThes = null;
								int threshold = 0;

								// An attribute that is present but empty still yields File(""),
								// which is not null. In that case generatedThesaurus is not used,
								// and the isFile check below exits.
								if(childElement.hasAttribute("inputThesaurus")){
									inputThes = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
								}

								if(childElement.hasAttribute("outputThesaurus")){
									outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
								}

								if(childElement.hasAttribute("nameDistanceThreshold")){
									String value = childElement.getAttributeNode("nameDistanceThreshold").getValue().trim();
									try{
										threshold = Integer.parseInt(value);
									}
									catch(NumberFormatException nfe){
										logger.fatal("Please provide a valid integer for the nameDistanceThreshold");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}

									// Accepts 1 to 100 inclusive; 0, negative values and 101 all
									// exit. A missing attribute exits too, so threshold never
									// reaches closeNameApproximation as 0.
									if(threshold <= 0 || threshold > 100){
										logger.fatal("Please provide a value of 1-100 for the nameDistanceThreshold");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									logger.fatal("Please provide a value of 1-100 for the nameDistanceThreshold");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								// An explicit inputThesaurus wins. generatedThesaurus is used only
								// when the attribute is absent.
								if(inputThes == null && generatedThesaurus == null){
									logger.fatal("Please provide an input thesaurus for CloseNameApproxmiation.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}
								else if(inputThes == null && generatedThesaurus != null){
									inputThes = generatedThesaurus;
								}

								if(outputThes == null){
									logger.fatal("Please provide an output thesaurus for CloseNameApproximation");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(!inputThes.isFile()){
									logger.fatal("Specified input thesaurus is not a valid file; please select a valid input thesaurus for CloseNameApproxmiation.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								inputFileCount = 2;
								currentTask = "Approximating Closeness of Names";
								outputDirectories.add(new DateFolder(outputThes.getParentFile(), startTime));
								pspu.closeNameApproximation(inputThes.getPath(), outputThes.getPath(), threshold);

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("NameResolution") && ! task.isCancelled()){
								timer.start();
								logger.info("Name Resolution...");

								File inputFile = null;

								// nameThesaurus, when set, takes precedence over the
								// inputThesaurus attribute.
								if(nameThesaurus == null){
									if(childElement.hasAttribute("inputThesaurus")){
										String value = childElement.getAttributeNode("inputThesaurus").getValue();
										if(!value.trim().isEmpty()){
											inputFile = new File(value);
										}
										else{
											logger.fatal("No valid input file specified for NameResolution; please provide an input file.");
											task.cancel(true);
											progressMonitor.close();
											if (Vars.process != null) {
												Vars.process.destroy();
											}
											System.exit(1);
										}
									}
									else{
										logger.fatal("No valid input file specified for NameResolution; please provide an input file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
								}
								else{
									inputFile = nameThesaurus;
								}

								//Get the output file
								File outputFile = null;
								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									if(!value.trim().isEmpty()){
										outputFile = new File(value);
									}
									else{
										logger.fatal("No valid output file specified for NameResolution; please provide an output file.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}	
								}
								else{
									logger.fatal("No valid output file specified for NameResolution; please provide an output file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File outputDirectory = outputFile.getParentFile();
								if (!outputDirectory.exists()) {
									outputDirectory.mkdirs();
								}

								//SET INPUT FILE COUNT & CURRENT TASK
								currentTask = "Resolving Names";
								inputFileCount = 1;
								numSteps = 1;

								outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
								pspu.nameResolution(inputFile.getPath(), outputFile.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertUTFEntriesToASCIIEntries") && ! task.isCancelled()){
								timer.start();
								logger.info("Convert UTF Entries to ASCII Entries...");

								File inputThes = null;
								File outputThes = null;
								File unconvertThes = null;

								// As in CloseNameApproximation, an empty attribute still yields a
								// non-null File, so generatedThesaurus is skipped and the isFile
								// check exits.
								if(childElement.hasAttribute("inputThesaurus")){
									inputThes = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
								}

								if(childElement.hasAttribute("outputThesaurus")){
									outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
								}

								if(childElement.hasAttribute("unconvertedEntriesThesaurus")){
									unconvertThes = new File(childElement.getAttributeNode("unconvertedEntriesThesaurus").getValue().trim());
								}

								if(inputThes == null && generatedThesaurus == null){
									logger.fatal("Please provide an input thesaurus for UTFToASCII Conversion");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}
								else if(inputThes == null && generatedThesaurus != null){
									inputThes = generatedThesaurus;
								}

								if(outputThes == null){
									logger.fatal("Please provide an output thesaurus for UTFToASCII Conversion");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(unconvertThes == null){
									logger.fatal("Please provide an unconverted entries thesaurus for UTFToASCII Conversion");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(!inputThes.isFile()){
									logger.fatal("Specified input thesaurus is not a valid file; please select a valid input thesaurus for UTFToASCII Conversion.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								inputFileCount = 2;
								currentTask = "Converting UTF Entries to ASCII Entries";
								outputDirectories.add(new DateFolder(outputThes.getParentFile(), startTime));
								pspu.convertUTFEntries(inputThes.getPath(), outputThes.getPath(), unconvertThes.getPath());

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("PairWiseUnion") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("inputDirectoryA")){
									logger.fatal("Please make sure PairWiseUnion has an inputDirectoryA attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("inputDirectoryB")){
									logger.fatal("Please make sure PairWiseUnion has an inputDirectoryB attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("outputDirectory")){
									logger.fatal("Please make sure PairWiseUnion has an OutputDirectory attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								// getAttribute returns an empty string, never null, for an absent
								// attribute. The trim().isEmpty() tests are what reject blank
								// values.
								String inputDirectoryA = childElement.getAttribute("inputDirectoryA");
								String inputDirectoryB = childElement.getAttribute("inputDirectoryB");
								String outputDirectory = childElement.getAttribute("outputDirectory");

								if(inputDirectoryA == null || inputDirectoryA.trim().isEmpty()){
									logger.fatal("PairWiseUnion's inputDirectoryA is invalid");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(inputDirectoryB == null || inputDirectoryB.trim().isEmpty()){
									logger.fatal("PairWiseUnion's inputDirectoryB is invalid");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(outputDirectory == null || outputDirectory.trim().isEmpty()){
									logger.fatal("PairWiseUnion's outputDirectory is invalid");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								// Runs the named class from am3.jar with Vars.heapSize. The args
								// are positional, so their order must match what that class reads.
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz         = "edu.cmu.casos.automap.PairwiseUnion";
								command.heapSize      = Vars.heapSize;
								command.args          = new String[]{inputDirectoryA, inputDirectoryB, outputDirectory};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "PairwiseUnion";
								
								command.runCommand();
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertMasterThesToDeleteList") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("masterThesaurus")){
									logger.fatal("Please make sure ConvertMasterThesToDeleteList has a masterThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("deleteList")){
									logger.fatal("Please make sure ConvertMasterThesToDeleteList has a deleteList attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String masterThesaurus = childElement.getAttribute("masterThesaurus");
								String deleteList = childElement.getAttribute("deleteList");

								if(masterThesaurus == null || masterThesaurus.trim().isEmpty()){
									logger.fatal("ConvertMssterThesToDeleteList's masterThesaurus is invalid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(deleteList == null || deleteList.trim().isEmpty()){
									logger.fatal("ConvertMssterThesToDeleteList's deleteList is invalid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz         = "edu.cmu.casos.automap.ConvertMasterThesToDeleteList";
								command.heapSize      = Vars.heapSize;
								command.args          = new String[]{masterThesaurus, deleteList};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "ConvertMasterThesToDeleteList";
								command.runCommand();
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertMasterThesToMetaThes") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("masterThesaurus")){
									logger.fatal("Please make sure ConvertMasterThesToMetaThes has a masterThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("metaThesaurus")){
									logger.fatal("Please make sure ConvertMasterThesToMetaThes has a metaThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String masterThesaurus = childElement.getAttribute("masterThesaurus");
								String metaThesaurus = childElement.getAttribute("metaThesaurus");

								if(masterThesaurus == null || masterThesaurus.trim().isEmpty()){
									logger.fatal("ConvertMasterThesToMetaThes's masterThesaurus is invalid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(metaThesaurus == null || metaThesaurus.trim().isEmpty()){
									logger.fatal("ConvertMasterThesToMetaThes's metaThesaurus is invalid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz         = "edu.cmu.casos.automap.ConvertMasterThesToMetaThesaurus";
								command.heapSize      = Vars.heapSize;
								command.args          = new String[]{masterThesaurus, metaThesaurus};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "ConvertMasterThesToMetaThesaurus";
								command.runCommand();
							
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertMasterThesToGenThes") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("masterThesaurus")){
									logger.fatal("Please make sure ConvertMasterThesToGenThas has a masterThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("generalizationThesaurus")){
									logger.fatal("Please make sure ConvertMasterThesToGenThes has a generalizationThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String masterThesaurus = childElement.getAttribute("masterThesaurus");
								String generalizationThesaurus = childElement.getAttribute("generalizationThesaurus");

								if(masterThesaurus == null || masterThesaurus.trim().isEmpty()){
									logger.fatal("ConvertMasterThesToGenThes's masterThesaurus is invalid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(generalizationThesaurus == null || generalizationThesaurus.trim().isEmpty()){
									logger.fatal("ConvertMasterThesToGenThes's generalizationThesaurus is invalid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.automap.ConvertMasterThesToGenThes";
								command.heapSize = Vars.heapSize;
								command.args = new String[]{masterThesaurus, generalizationThesaurus};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "ConvertMasterThesToGenThes";
								command.runCommand();

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("CheckThesaurusForConflictingEntries") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("thesaurus")){
									logger.fatal("Please make sure CheckThesaurusForConflictingEntries has a thesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								// Only blankness is checked here. The external class receives the
								// path untouched.
								String thesaurus = childElement.getAttribute("thesaurus");

								if(thesaurus == null || thesaurus.trim().isEmpty()){
									logger.fatal("CheckThesaurusForConflictingEntries' thesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.automap.ConflictingThesauriEntires";
								command.heapSize = Vars.heapSize;
								command.args = new String[]{thesaurus};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "ConflictingThesauriEntires";
								command.runCommand();
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("CheckThesaurusForCircularLogic") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("thesaurus")){
									logger.fatal("Please make sure CheckThesaurusForCircularLogic has a thesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String thesaurus = childElement.getAttribute("thesaurus");

								if(thesaurus == null || thesaurus.trim().isEmpty()){
									logger.fatal("CheckThesaurusForCircularLogic's thesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.automap.CircularLogicFinder";
								command.heapSize = Vars.heapSize;
								command.args = new String[]{thesaurus};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "CheckThesaurusForCircularLogic";
								command.runCommand();
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("CheckThesaurusForDuplicateEntries") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("thesaurus")){
									logger.fatal("Please make sure CheckThesaurusForDuplicateEntries has a thesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String thesaurus = childElement.getAttribute("thesaurus");

								if(thesaurus == null || thesaurus.trim().isEmpty()){
									logger.fatal("CheckThesaurusForDuplicateEntries' thesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.automap.DuplicateThesauriEntries";
								command.heapSize = Vars.heapSize;
								command.args = new String[]{thesaurus};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "DuplicateThesauriEntries";
								command.runCommand();
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("CheckThesaurusForMissingEntries") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("thesaurus")){
									logger.fatal("Please make sure CheckThesaurusForMissingEntries has a thesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String thesaurus = childElement.getAttribute("thesaurus");

								if(thesaurus == null || thesaurus.trim().isEmpty()){
									logger.fatal("CheckThesaurusForMissingEntries' thesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.automap.MissingThesauriEntries";
								command.heapSize = Vars.heapSize;
								command.args = new String[]{thesaurus};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "MissingThesauriEntries";
								command.runCommand();
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ApplyDeleteListToThesaurus") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("deleteList")){
									logger.fatal("Please make sure ApplyDeleteListToThesaurus has a deleteList attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("inputThesaurus")){
									logger.fatal("Please make sure ApplyDeleteListToThesaurus has an inputThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("outputThesaurus")){
									logger.fatal("Please make sure ApplyDeleteListToThesaurus has an outputThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								// Values are passed to the external class exactly as written. Only
								// blank values are rejected; existence is not checked.
								String deleteList = childElement.getAttribute("deleteList");
								String inputThesaurus = childElement.getAttribute("inputThesaurus");
								String outputThesaurus = childElement.getAttribute("outputThesaurus");

								if(deleteList == null || deleteList.trim().isEmpty()){
									logger.fatal("ApplyDeleteListToThesaurus' deleteList is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(inputThesaurus == null || inputThesaurus.trim().isEmpty()){
									logger.fatal("ApplyDeleteListToThesaurus' inputThesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(outputThesaurus == null || outputThesaurus.trim().isEmpty()){
									logger.fatal("ApplyDeleteListToThesaurus' outputThesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.automap.DeleteListThesauri";
								command.heapSize = Vars.heapSize;
								command.args = new String[]{deleteList, inputThesaurus, outputThesaurus};
								command.libs          = Vars.lib + "am3.jar";
								command.operationName = "DeleteListThesauri";
								command.runCommand();

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("StemDeleteList") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("inputDeleteList")){
									logger.fatal("Please make sure the StemDeleteList has an inputDeleteList attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("outputDeleteList")){
									logger.fatal("Please make sure the StemDeleteList has an outputDeleteList attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("stemmingType")){
									logger.fatal("Please make sure the StemDeleteList has a stemmingType attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("capitalize")){
									logger.fatal("Please make sure the StemDeleteList has a capitalize attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("language")){
									logger.fatal("Please make sure the StemDeleteList has a language attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("suffixChoices")){
									logger.fatal("Please make sure the StemDeleteList has a suffixChoices attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String inputDeleteList = childElement.getAttribute("inputDeleteList");
								String outputDeleteList = childElement.getAttribute("outputDeleteList");
								String stemmingType = childElement.getAttribute("stemmingType");
								String capitalize = childElement.getAttribute("capitalize");
								String language = childElement.getAttribute("language");
								String suffixChoices = childElement.getAttribute("suffixChoices");

								if(inputDeleteList == null || inputDeleteList.trim().isEmpty()){
									logger.fatal("StemDeleteList's inputDeleteList is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(outputDeleteList == null || outputDeleteList.trim().isEmpty()){
									logger.fatal("StemDeleteList's outputDeleteList is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(stemmingType == null || stemmingType.trim().isEmpty()){
									logger.fatal("StemDeleteList's stemmingType is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(capitalize == null || capitalize.trim().isEmpty()){
									logger.fatal("StemDeleteList's capitalize value is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(language == null || language.trim().isEmpty()){
									logger.fatal("StemDeleteList's language is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(suffixChoices == null || suffixChoices.trim().isEmpty()){
									logger.fatal("StemDeleteList's suffixChoice is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								// The stemmer name is matched exactly and case-sensitively after
								// trimming: either "K-Stemmer" or "Porter".
								if(stemmingType.trim().equals("K-Stemmer")){
									ScriptRunHelper.Command command = new ScriptRunHelper.Command();
									command.clazz = "edu.cmu.casos.automap.EditorKStem";
									command.heapSize = Vars.heapSize;
									// capitalize is passed through trimmed, without the y/n check
									// that the Porter branch applies.
									command.args = new String[]{inputDeleteList, outputDeleteList, capitalize.trim()};
									command.libs = Vars.lib + "am3.jar";
									command.operationName = "EditorKStem";
									command.runCommand();
								}
								else if(stemmingType.trim().equals("Porter")){
									// Porter argument order is input, output, language, then
									// optional no_caps, then an optional suffix flag. language is
									// passed as written, without trimming.
									ArrayList<String> arguments = new ArrayList<String>();
									arguments.add(inputDeleteList);
									arguments.add(outputDeleteList);
									arguments.add(language);
									// "n" adds no_caps, "y" adds nothing, and any other value
									// exits.
									if(capitalize.trim().equals("n")){
										arguments.add("no_caps");
									}
									else if(capitalize.trim().equals("y")){
										;
									}
									else{
										logger.fatal("StemDeleteList's capitalize value is not valid.");
										progressMonitor.close();
										task.cancel(true);
										System.exit(1);
									}

									// suffixChoices must match one of these sentences exactly
									// after trimming, including punctuation. "Stem all words."
									// adds no flag.
									if(suffixChoices.trim().equals("Stem only words ending in ed, ing, or er.")){
										arguments.add("only_ing");
									}
									else if(suffixChoices.trim().equals("Stem all words except those ending in ed, ing, or er.")){
										arguments.add("no_ing");
									}
									else if(suffixChoices.trim().equals("Stem only words ending in 's, s, or ies.")){
										arguments.add("only_ies");
									}
									else if(suffixChoices.trim().equals("Stem all words except those ending in 's, s, or ies.")){
										arguments.add("no_ies");
									}
									else if(suffixChoices.trim().equals("Stem all words.")){
										;
									}
									else{
										logger.fatal("StemDeleteList's suffixChoices value is not valid.");
										progressMonitor.close();
										task.cancel(true);
										System.exit(1);
									}
									
									ScriptRunHelper.Command command = new ScriptRunHelper.Command();
									command.clazz = "edu.cmu.casos.automap.EditorPStem";
									command.heapSize = Vars.heapSize;
									command.args = arguments.toArray(new String[0]);
									command.libs = Vars.lib+"am3.jar";
									command.operationName = "EditorPStem";
									command.runCommand();
								}
								else{
									logger.fatal("StemDeleteList's stemmingType is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("StemThesaurus") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("inputThesaurus")){
									logger.fatal("Please make sure the StemThesaurus has an inputThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("outputThesaurus")){
									logger.fatal("Please make sure the StemThesaurus has an outputThesaurus attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("stemmingType")){
									logger.fatal("Please make sure the StemThesaurus has a stemmingType attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("capitalize")){
									logger.fatal("Please make sure the StemThesaurus has a capitalize attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("language")){
									logger.fatal("Please make sure the StemThesaurus has a language attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("suffixChoices")){
									logger.fatal("Please make sure the StemThesaurus has a suffixChoices attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String inputThesaurus = childElement.getAttribute("inputThesaurus");
								String outputThesaurus = childElement.getAttribute("outputThesaurus");
								String stemmingType = childElement.getAttribute("stemmingType");
								String capitalize = childElement.getAttribute("capitalize");
								String language = childElement.getAttribute("language");
								String suffixChoices = childElement.getAttribute("suffixChoices");

								if(inputThesaurus == null || inputThesaurus.trim().isEmpty()){
									logger.fatal("StemThesaurus' inputThesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(outputThesaurus == null || outputThesaurus.trim().isEmpty()){
									logger.fatal("StemThesaurus' outputThesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(stemmingType == null || stemmingType.trim().isEmpty()){
									logger.fatal("StemThesaurus' stemmingType is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(capitalize == null || capitalize.trim().isEmpty()){
									logger.fatal("StemThesaurus' capitalize value is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(language == null || language.trim().isEmpty()){
									logger.fatal("StemThesaurus' language is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(suffixChoices == null || suffixChoices.trim().isEmpty()){
									logger.fatal("StemThesaurus' suffixChoice is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(stemmingType.trim().equals("K-Stemmer")){
									ScriptRunHelper.Command command = new ScriptRunHelper.Command();
									command.clazz = "edu.cmu.casos.automap.EditorKStem";
									command.heapSize = Vars.heapSize;
									command.args = new String[]{inputThesaurus, outputThesaurus, capitalize.trim()};
									command.libs = Vars.lib + "am3.jar";
									command.operationName = "EditorKStem";
									command.runCommand();
								}
								else if(stemmingType.trim().equals("Porter")){
									// Argument order is input, output, language, then the optional
									// capitalization and suffix flags.
									ArrayList<String> arguments = new ArrayList<String>();
									arguments.add(inputThesaurus);
									arguments.add(outputThesaurus);
									arguments.add(language);
									// "n" adds no_caps, "y" adds nothing, and anything else exits,
									// as in StemDeleteList.
									if(capitalize.trim().equals("n")){
										arguments.add("no_caps");
									}
									else if(capitalize.trim().equals("y")){
										;
									}
									else{
										logger.fatal("StemThesaurus' capitalize value is not valid.");
										progressMonitor.close();
										task.cancel(true);
										System.exit(1);
									}

									// The same exact sentences and flags as StemDeleteList. "Stem
									// all words." adds no flag.
									if(suffixChoices.trim().equals("Stem only words ending in ed, ing, or er.")){
										arguments.add("only_ing");
									}
									else if(suffixChoices.trim().equals("Stem all words except those ending in ed, ing, or er.")){
										arguments.add("no_ing");
									}
									else if(suffixChoices.trim().equals("Stem only words ending in 's, s, or ies.")){
										arguments.add("only_ies");
									}
									else if(suffixChoices.trim().equals("Stem all words except those ending in 's, s, or ies.")){
										arguments.add("no_ies");
									}
									else if(suffixChoices.trim().equals("Stem all words.")){
										;
									}
									else{
										logger.fatal("StemThesaurus' suffixChoices value is not valid.");
										progressMonitor.close();
										task.cancel(true);
										System.exit(1);
									}
									
									ScriptRunHelper.Command command = new ScriptRunHelper.Command();
									command.clazz = "edu.cmu.casos.automap.EditorPStem";
									command.args = arguments.toArray(new String[0]);
									command.libs = "lib"+File.separator+"am3gui.jar";
									command.operationName = "EditorPStem";
									command.runCommand();
								}
								else{
									logger.fatal("StemThesaurus' stemmingType is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConceptListTrimmer") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("inputFile")){
									logger.fatal("Please make sure that ConceptListTrimmer contains an inputFle attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("outputFile")){
									logger.fatal("Please make sure that ConceptListTrimmer contains an outputFile attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("trimmingType")){
									logger.fatal("Please make sure that ConceptListTrimmer contains a trimmingType attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("percentage")){
									logger.fatal("Please make sure that ConceptListTrimmer contains a percentage attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String inputFile = childElement.getAttribute("inputFile");
								String outputFile = childElement.getAttribute("outputFile");
								String trimmingType = childElement.getAttribute("trimmingType");
								String percentage = childElement.getAttribute("percentage");

								if(inputFile == null || inputFile.trim().isEmpty()){
									logger.fatal("ConceptListTrimmer's inputFile is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(outputFile == null || outputFile.trim().isEmpty()){
									logger.fatal("ConceptListTrimmer's outputFile is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								// Only these two exact labels are accepted, matched
								// case-sensitively after trimming. Each selects the class that
								// does the trimming.
								String trimmingClass = null;
								if(trimmingType != null && !trimmingType.trim().isEmpty()){
									if(trimmingType.trim().equals("Trim by File Percentage")){
										trimmingClass = "edu.cmu.casos.automap.PercentageOfFile";
									}
									else if(trimmingType.trim().equals("Trim by Frequency Percentage")){
										trimmingClass = "edu.cmu.casos.automap.TailRemover";
									}
									else{
										logger.fatal("ConceptListTrimmer's trimmingType is not valid.");
										progressMonitor.close();
										task.cancel(true);
										System.exit(1);
									}
								}
								else{
									logger.fatal("ConceptListTrimmer's trimmingType is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(percentage == null || percentage.trim().isEmpty()){
									logger.fatal("ConceptListTrimmer's percentage is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								int percentageInt = -1;
								try{
									percentageInt = Integer.parseInt(percentage.trim());
								}
								catch(NumberFormatException nfe){
									logger.fatal("ConceptListTrimmer's percentage is not a valid integer.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								// Accepts 1 to 100 inclusive. percentageInt starts at -1, so a
								// parse failure that did not exit would still fall outside the
								// range.
								if(percentageInt <= 0 || percentageInt > 100){
									logger.fatal("ConceptListTrimmer's percentage must be an integer between 1 and 100 inclusive");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								//Convert int to double:
								percentage = Double.toString(percentageInt/100.0);
								
								// The percentage is passed as a fraction: 25 becomes "0.25" and
								// 100 becomes "1.0". Dividing by 100.0 rather than 100 keeps
								// integer division from turning every value below 100 into 0.
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = trimmingClass;
								command.heapSize = Vars.heapSize;
								command.args = new String[]{inputFile, outputFile, percentage};
								command.libs = Vars.lib+"am3.jar";
								command.operationName = trimmingClass;
								command.runCommand();
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("UnionConceptList") && ! task.isCancelled()){
								timer.start();

								logger.info("Union Concept List...");       		
								// ucl is the derived folder for the union when no outputDirectory
								// attribute is given.
								String ucl =outputDirectory(childElement);
								inputFileCount = 1;
								currentTask = "Generating Concept List Union File";

								// An inputDirectory attribute makes existing concept lists the
								// union input and skips the generation below.
								if(childElement.hasAttribute("inputDirectory"))
									conceptListLocation = childElement.getAttributeNode("inputDirectory").getValue();  
								else if(conceptListLocation == null){
									System.out.println("WARNING: No Concept Lists or Meta Network Lists have been generated, and thus the behavior of this tag cannot be guarenteed to function properly.");
									System.out.println("WARNING: Please generate Concept Lists or Meta Network Lists first to guarentee proper output.");
									conceptListLocation = "";
								}

								// An empty location means no concept lists were supplied, so they
								// are built from textDirectory before the union.
								if(conceptListLocation.equals("")){
									File inDir = new File(textDirectory);
									File[] inputFiles = inDir.listFiles();
									if(inputFiles == null){ 
										logger.fatal("Specified input directory is empty -- please check your input directory.");
										task.cancel(true);
										progressMonitor.close();
										System.exit(1);
									}
									for(int x =0; x < inputFiles.length; x++){
										if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
											inputFileCount++;
									}

									if(inputFileCount == 0){
										logger.fatal("Specified input directory is empty -- please check your input directory.");
										task.cancel(true);
										progressMonitor.close();
										System.exit(1);
									}

									conceptListLocation = outputDirectory(childElement)+FS+"conceptList";
									new File(conceptListLocation).mkdir();

									// When posRun is false, word lists are generated first and
									// become the input of the concept list pass.
									if(!posRun){
										//Need to run WordList before ConceptList; store in the conceptListLocation as wordlist dir
										numSteps = 2;
										// Word lists and concept lists each pass over every text
										// file, and the union adds one more unit. Example: 4
										// visible files give 1 + 4 = 5, then 5 + (5 - 1) = 9,
										// which is two passes of 4 plus the union.
										inputFileCount += inputFileCount - 1;
										currentTask = "Generating Concept List Union File: Generating Word Lists.";
										posDirectory = conceptListLocation+FS+"wordlist";
										new File(posDirectory).mkdirs();
										outputDirectories.add(new DateFolder(new File(posDirectory), startTime));
										pu.wordList(textDirectory, posDirectory);
									}
									currentTask = "Generating Concept List Union File: Generating Concept Lists.";
									outputDirectories.add(new DateFolder(new File(conceptListLocation), startTime));
									// The concept lists are written into conceptListLocation
									// itself. The format and keep folders nest inside it.
									pu.conceptList(posDirectory, conceptListLocation, "single");  

									//Record that a concept list has been created
									clRun = true;

									//Check formatCase
									if(caseFormat != null){
										// Each transform writes into a subfolder of the current
										// location and then points conceptListLocation there.
										// KeepConcepts therefore reads the case-formatted lists,
										// giving paths like conceptList/FormatCase/KeepConcepts. A
										// caseFormat other than l or u leaves the lists unchanged,
										// but the FormatCase folder is still created.
										String tempDir  = conceptListLocation+FS+"FormatCase";
										new File(tempDir).mkdirs();
										if(caseFormat.equalsIgnoreCase("l")){
											pu.lowerCaseConcept(conceptListLocation, tempDir);
											conceptListLocation = tempDir;
										}
										if(caseFormat.equalsIgnoreCase("u")){
											pu.upperCaseConcept(conceptListLocation, tempDir);
											conceptListLocation = tempDir;
										}
									}

									//Check keepConcepts
									if(keepConcepts){
										// The keep step runs after case formatting, so thes is
										// applied to the formatted lists.
										String tempDir = conceptListLocation+FS+"KeepConcepts";
										new File(tempDir).mkdirs();
										pu.keepConcepts(conceptListLocation, tempDir, thes);
										conceptListLocation = tempDir;
									}
								}

								// Either way the union location is recorded for later steps, along
								// with the time it was created.
								if(childElement.hasAttribute("outputDirectory")){
									currentTask = "Generating Concept List Union File: Creating Union.";
									outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
									pu.unionconcept(conceptListLocation, userDirectory);
									unionConceptListCreated = true;
									unionConceptDir = userDirectory;
									// nanoTime is only good for measuring elapsed time within this
									// JVM. It is not a wall-clock timestamp and cannot be compared
									// with file dates.
									timeConceptListCreated = System.nanoTime();
								}
								else{
									outputDirectories.add(new DateFolder(new File(ucl), startTime));
									pu.unionconcept(conceptListLocation, ucl);
									unionConceptListCreated = true;
									unionConceptDir = ucl;
									timeConceptListCreated = System.nanoTime();
								}

								HashMap<String,String> params = new HashMap<String,String>();
								NamedNodeMap attribs = childElement.getAttributes();
								for(int j = 0; j < attribs.getLength(); j++){
									Node node = attribs.item(j);
									params.put(node.getNodeName(), node.getNodeValue());
								}
								// Unlike UnionDynetml, an explicit outputDirectory attribute is
								// passed through as written. Only a missing one is filled with the
								// derived ucl path.
								if(!params.containsKey("outputDirectory"))
									params.put("outputDirectory", ucl);

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
								// Unlike UnionDynetml, this step ends its timer and logs timing
								// before returning. The next call resumes after this element.
								// anywhereCommand, the stepsBuffer entry and the clear are still
								// skipped for it.
								return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i+1);
							}

							if(childElement.getNodeName().equals("IdentifyNoncategorizedEntries") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("inputFile")){
									logger.fatal("Please make sure that IdentifyNoncategorizedEntries contains an inputFile attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("outputFile")){
									logger.fatal("Please make sure that IdentifyNoncategorizedEntries contains an outputFile attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								//Need to later make sure that we can actually create anything in the outputFile
								String inputFile = childElement.getAttribute("inputFile");
								String outputFile = childElement.getAttribute("outputFile");

								if(inputFile == null || inputFile.trim().isEmpty()){
									logger.fatal("IdentifyNoncategorizedEntries' inputFile is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(outputFile == null || outputFile.trim().isEmpty()){
									logger.fatal("IdentifyNoncategorizedEntries' outputFile is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.automap.Noncategorized";
								command.heapSize = Vars.heapSize;
								command.args = new String[]{inputFile, outputFile};
								command.libs = Vars.lib+"am3.jar";
								command.operationName = "Noncategorized";
								command.runCommand();
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("DataToModel") && ! task.isCancelled()){
								timer.start();

								if(!childElement.hasAttribute("projectDirectory")){
									logger.fatal("Please make sure that DataToModel contains a projectDirectory attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("textDirectory")){
									logger.fatal("Please make sure that DataToModel contains a textDirectory attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("standardThesaurus")){
									logger.fatal("Please make sure that DataToModel contains a standardThesaurus attribute");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("userThesaurus")){
									logger.fatal("Please make sure that DataToModel contains a userThesaurus attribute");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(!childElement.hasAttribute("attributes")){
									logger.fatal("Please make sure that DataToModel contains an attributes attribute.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								String projectDirectory = childElement.getAttribute("projectDirectory");
								// This local shadows the textDirectory field, which this step
								// leaves unchanged.
								String textDirectory = childElement.getAttribute("textDirectory");
								String standardThesaurus = childElement.getAttribute("standardThesaurus");
								String userThesaurus = childElement.getAttribute("userThesaurus");
								String attributes = childElement.getAttribute("attributes");

								if(projectDirectory == null || projectDirectory.trim().isEmpty()){
									logger.fatal("DataToModel's project directory is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(textDirectory == null || textDirectory.trim().isEmpty()){
									logger.fatal("DataToModel's textDirectory is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(standardThesaurus == null || standardThesaurus.trim().isEmpty()){
									logger.fatal("DataToModel's standardThesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(userThesaurus == null || userThesaurus.trim().isEmpty()){
									logger.fatal("DataToModel's userThesaurus is not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}

								if(attributes == null || attributes.trim().isEmpty()){
									logger.fatal("DataToModel's attributes are not valid.");
									progressMonitor.close();
									task.cancel(true);
									System.exit(1);
								}
								
								
								ScriptRunHelper.Command command = new ScriptRunHelper.Command();
								command.clazz = "edu.cmu.casos.t2n.T2NOraProgress";
								command.heapSize = Vars.heapSize;
								// The arguments are positional. filterText is passed as the string
								// "true" or "false", and the Vars settings follow the five
								// attributes.
								command.args = new String[]{projectDirectory, textDirectory, standardThesaurus,
										userThesaurus, attributes, Vars.lib, Vars.workSpace, Vars.textDirection,
										new Boolean(filterText).toString()};
								command.libs = Vars.lib+"am3.jar";
								command.operationName = "D2MProgress";
								command.runCommand();
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("MergeThesauri") && ! task.isCancelled()){
								timer.start();

								// Both attributes are required. thesauriFiles is passed as one
								// string to mergeThesauri.
								if(childElement.hasAttribute("thesauriFiles") && childElement.hasAttribute("outputThesaurusFile")){
									logger.info("Merging Thesauri...");       		                
									String thesauriFiles = childElement.getAttributeNode("thesauriFiles").getValue();
									String outputFile  = childElement.getAttributeNode("outputThesaurusFile").getValue();
									File outFile = new File(outputFile);
									currentTask = "Merging Thesauri";
									inputFileCount = 1;
									outputDirectories.add(new DateFolder(outFile.getParentFile(), startTime));
									tool.mergeThesauri(thesauriFiles, outputFile);
									// Later steps such as ThesaurusAsDelete,
									// CloseNameApproximation and ConvertUTFEntriesToASCIIEntries
									// may take this file as their input thesaurus.
									generatedThesaurus = new File(outputFile);
								}
								else{
									logger.fatal("Please make sure that MergeThesauri contains the thesauriFiles and outputThesaurusFile attributes.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("SortThesaurus") && ! task.isCancelled()){
								timer.start();

								if(childElement.hasAttribute("thesaurusFile") && childElement.hasAttribute("outputThesaurusFile")){
									logger.info("Sorting Thesauri...");       		                
									String thesauriFiles = childElement.getAttributeNode("thesaurusFile").getValue();
									String outputFile  = childElement.getAttributeNode("outputThesaurusFile").getValue();
									File outFile = new File(outputFile);
									currentTask = "Sorting Thesaurus";
									inputFileCount = 1;
									outputDirectories.add(new DateFolder(outFile.getParentFile(), startTime));
									tool.sortThesauri(thesauriFiles, outputFile);
									// The sorted file becomes the generatedThesaurus for later
									// steps, replacing any earlier one.
									generatedThesaurus = new File(outputFile);
								}
								else{
									logger.fatal("Please make sure that MergeThesauri contains the thesauriFiles and outputThesaurusFile attributes.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("MergeDeleteLists") && ! task.isCancelled()){
								timer.start();

								if(childElement.hasAttribute("deleteListFiles") && childElement.hasAttribute("outputDeleteListFile")){
									logger.info("Merging Delete Lists...");       		                
									String delFiles     = childElement.getAttributeNode("deleteListFiles").getValue();
									String outputFile   = childElement.getAttributeNode("outputDeleteListFile").getValue();
									File outFile        = new File(outputFile);
									currentTask = "Merging Delete Lists";
									inputFileCount = 1;
									outputDirectories.add(new DateFolder(outFile.getParentFile(), startTime));
									// Merging delete lists leaves generatedThesaurus unchanged.
									tool.mergeDeleteLists(delFiles, outputFile);
								}
								else{
									logger.fatal("Please make sure that MergeDeleteList contains the deleteListFiles and outputDeleteListFile attributes.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("MasterThesaurusMerge") && ! task.isCancelled()){
								timer.start();
								logger.info("Master Thesaurus Merge...");

								File original = null;
								File change = null;
								File outputThes = null;
								String rename = null;

								if(childElement.hasAttribute("originalThesaurus")){
									original = new File(childElement.getAttributeNode("originalThesaurus").getValue());
								}

								if(childElement.hasAttribute("changeThesaurus")){
									change = new File(childElement.getAttributeNode("changeThesaurus").getValue());
								}

								if(childElement.hasAttribute("outputThesaurus")){
									outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue());
								}

								if(original == null){
									logger.fatal("Please ensure that the MasterThesaurusMerge tag has a valid originalThesaurus attribute.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(change == null){
									logger.fatal("Please ensure that the MasterThesaurusMerge tag has a valid changeThesaurus attribute.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(outputThes == null){
									logger.fatal("Please ensure that the MasterThesaurusMerge tag has a valid outputThesaurus attribute.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								// An empty attribute still gives a non-null File, so these isFile
								// checks are what reject blank paths. outputThes is not checked,
								// since it is written.
								if(!original.isFile()){
									logger.fatal("originalThesaurus attribute does not point to a valid file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(!change.isFile()){
									logger.fatal("changeThesaurus attribute does not point to a valid file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								currentTask = "Merging Master Thesauri";
								tool.masterThesaurusMerge(original, change, outputThes);
								// The merged output becomes the input for later thesaurus steps.
								generatedThesaurus = outputThes;

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertFileEncoding") && ! task.isCancelled()){
								timer.start();

								if(childElement.hasAttribute("inputFile")){
									logger.info("Converting File to UTF-8...");   
									String inputFile = childElement.getAttributeNode("inputFile").getValue();
									String outputFile = childElement.getAttributeNode("outputFile").getValue();
									File outFile = new File(outputFile);
									currentTask = "Converting File to UTF-8 Encoding";
									inputFileCount = 1;
									outputDirectories.add(new DateFolder(outFile.getParentFile(), startTime));
									tool.convertFileEncoding(inputFile, outputFile);
								}      
								else{
									logger.fatal("Please make sure that ConvertFileEncoding contains the inputFile attribute");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("SyntaxParser") && ! task.isCancelled()){
								timer.start();

								if(childElement.hasAttribute("inputDirectory") && childElement.hasAttribute("outputDirectory")){
									String inputDirectory = childElement.getAttributeNode("inputDirectory").getValue();
									String outputDirectory  = childElement.getAttributeNode("outputDirectory").getValue();
									File inFile = new File(inputDirectory);
									File outFile = new File(outputDirectory);
									File[] inputFiles = inFile.listFiles();
									if(inputFiles == null){ 
										logger.fatal("Specified input directory is empty -- please check your input directory.");
										task.cancel(true);
										progressMonitor.close();
										System.exit(1);
									}
									// The count is reset here, so earlier steps do not inflate
									// this step's progress.
									inputFileCount = 0;
									currentTask = "Parsing Syntax";
									for(int x =0; x < inputFiles.length; x++){
										if(inputFiles[x].isFile() && !inputFiles[x].isHidden())
											inputFileCount++;
									}
									// The count includes only visible regular files in the input
									// folder.
									outputDirectories.add(new DateFolder(outFile, startTime));
									tool.syntaxParser(inputDirectory, outputDirectory);
								}
								else{
									logger.fatal("Please make sure that SyntaxParser contains an inputDirectory and an outputDirectory attribute.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ApplyDeleteListToConceptList") && ! task.isCancelled()){
								timer.start();
								logger.info("Applying Delete List to Concept List...");      

								if(!childElement.hasAttribute("deleteListLocation") && childElement.hasAttribute("inputConceptList") && childElement.hasAttribute("outputConceptList")){
									logger.fatal("Please ensure that you provide a Delete List, a Concept List for input, and a Concept List for output.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								File deleteList = null;
								boolean useMaster = false;

								if(childElement.hasAttribute("useMasterFormat")){
									String value = childElement.getAttributeNode("useMasterFormat").getValue().trim();
									if(value.equalsIgnoreCase("y")){
										useMaster = true;
									}
								}	

								// A non-blank masterThesauriLocation takes precedence.
								// deleteListLocation is read only when that attribute is absent or
								// blank.
								if(childElement.hasAttribute("masterThesauriLocation")){
									String value = childElement.getAttributeNode("masterThesauriLocation").getValue().trim();
									if(!value.isEmpty()){
										deleteList = convertMasterThesToDeleteList(value);
									}
								}

								if(deleteList == null){
									// With useMasterFormat="y" in any case, deleteListLocation
									// names a master thesaurus and is converted first. Otherwise
									// it is used directly as a delete list.
									if(useMaster){
										deleteList = convertMasterThesToDeleteList(childElement.getAttributeNode("deleteListLocation").getValue());
									}
									else{
										deleteList = new File(childElement.getAttributeNode("deleteListLocation").getValue());
									}
								}

								File inputConcept              = new File(childElement.getAttributeNode("inputConceptList").getValue());
								File outputConcept             = new File(childElement.getAttributeNode("outputConceptList").getValue());  

								// The delete list and input concept list must exist as regular
								// files. The output concept list is not checked, since it is
								// written.
								if(!deleteList.exists() || !deleteList.isFile()){
									logger.fatal("Invalid Delete List specified; please check the deleteListLocation tag.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(!inputConcept.exists() || !inputConcept.isFile()){
									logger.fatal("Invalid Concept List specified; please check the inputConceptList tag.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								tool.applyDeleteListToConceptList(deleteList.getPath(), inputConcept.getPath(), outputConcept.getPath());
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("RemoveNumbersFromConceptList") && ! task.isCancelled()){
								timer.start();
								logger.info("Removing Numbers From Concept List...");  

								if(!childElement.hasAttribute("inputConceptList") || !childElement.hasAttribute("outputConceptList")){
									logger.fatal("Please ensure that the RemoveNumbersFromConceptList tag has an inputConceptList tag and an outputConceptList tag.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								// Both concept list attributes are required. Only the input is
								// checked for existence.
								File inputConcept   = new File(childElement.getAttributeNode("inputConceptList").getValue());
								File outputConcept  = new File(childElement.getAttributeNode("outputConceptList").getValue());

								if(!inputConcept.exists() || !inputConcept.isFile()){
									logger.fatal("Invalid input Concept List specified; please check your inputConceptList tag.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								tool.removeNumbersFromConceptList(inputConcept.getPath(), outputConcept.getPath());
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("LocationDistillation") && ! task.isCancelled()){
								timer.start();
								logger.info("Location Distillation...");  

								File allCountriesFile = null;
								File countryInfoFile = null;
								String countryName = null;
								File outputDir = null;
								String fileNamePrefix = null;

								if(childElement.hasAttribute("allCountriesLocation")){
									// Only an exactly empty value falls back to the bundled file
									// under Vars.etc. A value of spaces is not trimmed and is used
									// as a path.
									if(childElement.getAttributeNode("allCountriesLocation").getValue().equals("")){
										allCountriesFile = new File(Vars.etc+"allCountries.txt");
									}
									else{
										allCountriesFile = new File(childElement.getAttributeNode("allCountriesLocation").getValue());
									}
								}
								else{
									allCountriesFile = new File(Vars.etc+"allCountries.txt");
								}

								if(childElement.hasAttribute("countryInfoLocation")){
									if(childElement.getAttributeNode("countryInfoLocation").getValue().equals("")){
										countryInfoFile = new File(Vars.etc+"countryInfo.txt");
									}
									else{
										countryInfoFile = new File(childElement.getAttributeNode("countryInfoLocation").getValue());
									}
								}
								else{
									countryInfoFile = new File(Vars.etc+"countryInfo.txt");
								}

								// countryName, outputDirectory and fileNamePrefix are required.
								// Their values are passed on without a blank check.
								if(!childElement.hasAttribute("countryName")){
									logger.fatal("A country name must be specified for LocationDistillation to be run.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}
								else{
									countryName = childElement.getAttributeNode("countryName").getValue();
								}

								if(!childElement.hasAttribute("outputDirectory")){
									logger.fatal("An output directory must be specified for LocationDistillation to be run.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}
								else{
									outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
								}

								if(!childElement.hasAttribute("fileNamePrefix")){
									logger.fatal("A file name prefix must be specified for LocationDistillation to be run.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}
								else{
									fileNamePrefix = childElement.getAttributeNode("fileNamePrefix").getValue();
								}

								tool.locationDistillation(allCountriesFile.getPath(), countryInfoFile.getPath(), countryName, outputDir.getPath(), fileNamePrefix);
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertDeleteListToMasterThes") && ! task.isCancelled()){
								timer.start();
								logger.info("Convert Delete List to Master Thesaurus...");  

								File inputList = null;
								File outputThes = null;

								// A blank or missing delete list exits. The value is trimmed
								// before use.
								if(childElement.hasAttribute("inputDeleteList")){
									String value = childElement.getAttributeNode("inputDeleteList").getValue();
									value = value.trim();
									if(value.isEmpty()){
										logger.fatal("Please specify a delete list to convert.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
									else{
										inputList = new File(value);
									}
								}
								else{
									logger.fatal("Please specify a delete list to convert.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									value = value.trim();
									if(value.isEmpty()){
										logger.fatal("Please specify an output thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
									else{
										outputThes = new File(value);
									}
								}
								else{
									logger.fatal("Please specify an output thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								// The third argument selects the source format. A failure only
								// logs an error: the run continues, and generatedThesaurus keeps
								// whatever value it had before.
								if(convertFileToMasterThesaurus(inputList, outputThes, 3)){
									generatedThesaurus = outputThes;
									logger.info("File successfully converted.");
								}
								else{
									logger.error("An error was encountered while trying to convert.");
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertGenThesToMasterThes") && ! task.isCancelled()){
								timer.start();
								logger.info("Convert Generalization Thesaurus to Master Thesaurus...");

								File inputList = null;
								File outputThes = null;

								if(childElement.hasAttribute("inputThesaurus")){
									String value = childElement.getAttributeNode("inputThesaurus").getValue();
									value = value.trim();
									if(value.isEmpty()){
										logger.fatal("Please specify a generalization thesaurus to convert.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
									else{
										inputList = new File(value);
									}
								}
								else{
									logger.fatal("Please specify a generalization thesaurus to convert.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									value = value.trim();
									if(value.isEmpty()){
										logger.fatal("Please specify an output thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
									else{
										outputThes = new File(value);
									}
								}
								else{
									logger.fatal("Please specify an output thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								// On failure only an error is logged, and generatedThesaurus keeps
								// its earlier value.
								if(convertFileToMasterThesaurus(inputList, outputThes, 1)){
									generatedThesaurus = outputThes;
									logger.info("File successfully converted.");
								}
								else{
									logger.error("An error was encountered while trying to convert.");
								}
								
								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ConvertMetaThesToMasterThes") && ! task.isCancelled()){
								timer.start();
								logger.info("Convert Meta Network Thesaurus to Master Thesaurus...");

								File inputList = null;
								File outputThes = null;

								if(childElement.hasAttribute("inputThesaurus")){
									String value = childElement.getAttributeNode("inputThesaurus").getValue();
									value = value.trim();
									if(value.isEmpty()){
										logger.fatal("Please specify a meta network thesaurus to convert.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
									else{
										inputList = new File(value);
									}
								}
								else{
									logger.fatal("Please specify a meta network thesaurus to convert.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(childElement.hasAttribute("outputThesaurus")){
									String value = childElement.getAttributeNode("outputThesaurus").getValue();
									value = value.trim();
									if(value.isEmpty()){
										logger.fatal("Please specify an output thesaurus.");
										task.cancel(true);
										progressMonitor.close();
										if (Vars.process != null) {
											Vars.process.destroy();
										}
										System.exit(1);
									}
									else{
										outputThes = new File(value);
									}
								}
								else{
									logger.fatal("Please specify an output thesaurus.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								// On failure only an error is logged, and generatedThesaurus keeps
								// its earlier value.
								if(convertFileToMasterThesaurus(inputList, outputThes, 2)){
									generatedThesaurus = outputThes;
									logger.info("File successfully converted.");
								}
								else{
									logger.error("An error was encountered while trying to convert.");
								}

								timer.end();
								timingLogger.info(new TimingXMLInfo(childElement, timer));
							}

							if(childElement.getNodeName().equals("ExtractSVNFile") && ! task.isCancelled()){
								// This step starts no timer, so it writes no timing entry.
								logger.info("Extract File from SVN Repository...");  

								String inputFile = null;
								File outputFile = null;
								String userName = null;
								String password = null;

								if(childElement.hasAttribute("svnFile")){
									inputFile = childElement.getAttributeNode("svnFile").getValue();
								}

								if(inputFile != null){
									inputFile = inputFile.trim();
								}

								if(inputFile == null || inputFile.isEmpty()){
									logger.fatal("Error: Please include a valid path to a file in an SVN Repository to extract.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(childElement.hasAttribute("outputFile")){
									// An empty outputFile still yields a non-null File, so only a
									// missing attribute is rejected.
									outputFile = new File(childElement.getAttributeNode("outputFile").getValue());
								}

								if(outputFile == null){
									logger.fatal("Error: Please include a valid output file.");
									task.cancel(true);
									progressMonitor.close();
									if (Vars.process != null) {
										Vars.process.destroy();
									}
									System.exit(1);
								}

								if(childElement.hasAttribute("username")){
									userName = childElement.getAttributeNode("username").getValue().trim();
								}

								if(childElement.hasAttribute("password")){
									password = childElement.getAttributeNode("password").getValue().trim();
								} 

								// Blank credentials become null, so extractSVNFile receives null
								// rather than empty strings.
								if(userName != null && userName.isEmpty()){
									userName = null;
								}

								if(password != null && password.isEmpty()){
									password = null;
								}

								tool.extractSVNFile(inputFile, outputFile.getPath(), userName, password);
							}

							// Runs for every child element that reaches this point, including
							// names that no handler above matches.
							anywhereCommand(childElement);

							// Appends one entry per step, for example
							// Procedures/SortThesaurus,thesaurusFile=a.csv,outputThesaurusFile=b.csv::
							// with attributes in NamedNodeMap order.
							stepsBuffer.append(n.getNodeName());
							stepsBuffer.append('/');
							stepsBuffer.append(childElement.getNodeName());

							NamedNodeMap attribs = childElement.getAttributes();
							for(int j = 0; j < attribs.getLength(); j++){
								stepsBuffer.append(',');
								stepsBuffer.append(attribs.item(j).getNodeName());
								stepsBuffer.append('=');
								stepsBuffer.append(attribs.item(j).getNodeValue());
							}
							stepsBuffer.append("::");
						}
						// Runs after every child node, text nodes included. So outputDirectories
						// only ever holds the folders registered by the step just processed,
						// unless that step returned early.
						outputDirectories.clear();
					}
				}
			}
		}
		// null tells the caller nothing is left: the first Procedures element was absent or
		// exhausted, or the task was cancelled.
		return null;
	}
	


	/**
	 * Drives parsing to completion by feeding each returned position back in. A non-null result
	 * means a step handed control back, and parsing continues after it.
	 */
	public void parseExtractors() {
		ParserPosition pos = null;
		while ((pos = parseExtractors(pos)) != null);
	}	

    /* Parse the "Extractors" element of the document, field "doc" */
    public ParserPosition parseExtractors(ParserPosition pos) {
        // The document is loaded on first use.
        if(doc == null) {
            loadFile();
        }
        // Steps chain through textDirectory: a converter reads it and afterwards sets it to
        // destination, so the next step consumes the previous step's output.
        destination = textDirectory;
        ExtractorsUtilities eu = new ExtractorsUtilities();

        // Only the first Extractors element in the document is processed.
        NodeList nl = doc.getElementsByTagName("Extractors");
        if(nl != null && nl.getLength() > 0) {
            Node n = nl.item(0);
            if(n.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element)n;
                NodeList childList = element.getChildNodes();
                int index = 0;
                // A resume position indexes the raw child list, which holds text and comment nodes
                // as well as elements. The index must come from that same list.
                if(pos != null)
                    index = pos.index;
                // Cancellation is tested before each child, so a step that is already running is
                // not stopped by this check.
                for(int i = index; i < childList.getLength() && !task.isCancelled(); i++) {
                    Node childNode = childList.item(i);
                    if(childNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element childElement = (Element)childNode;
                        if(childElement.getNodeName().equals("DocumentsToText") && !task.isCancelled()) {
                        	timer.start();
                        	String docType = childElement.getAttributeNode("documentType").getValue();
                        	String inputDir = null;
                        	String outputDir = null;
                        	// Runs before textDirectory and userDirectory are read for this
                        	// element.
                        	directorySetupPreProcessing(childElement);
                        	inputDir = textDirectory;
                        	// With an outputDirectory attribute the result goes to userDirectory,
                        	// which becomes the destination for later steps. Otherwise the result
                        	// stays in destination.
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		outputDir = userDirectory;
                        		destination = userDirectory;
                        	}
                        	else {
                        		outputDir = destination;
                        	}
                        	textDirectory = destination;
                        	
                        	// The convert and temp working folders are created inside the input
                        	// directory and removed at the end of this element.
                        	File convertDir = new File(inputDir+File.separator+"convert");
                        	File tempDir = new File(inputDir+File.separator+"temp");
                        	
                        	convertDir.mkdirs();
                        	tempDir.mkdirs();
                        	
                        	inputFileCount = 0;
        					numSteps = 4; 
        					File inDir = new File(inputDir);
        					File[] inputFiles = inDir.listFiles();
        					currentTask = "Converting "+ docType + " files to txt files";
        					// listFiles returns null when the path is not a directory or cannot be
        					// read, and the run ends here in that case. An existing directory with
        					// no files gives an empty array and continues with a count of zero.
        					if(inputFiles == null) {
        						logger.fatal("Specified input directory is empty -- please check your input directory.");
        						task.cancel(true);
        						progressMonitor.close();
        						System.exit(1);
        					}
        					for(int x = 0; x<inputFiles.length;x++){
        						// Only plain, non-hidden files are counted, so the convert and
        						// temp folders just created inside the input directory do not add
        						// to the total.
        						if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
        							inputFileCount++;
        						}
        					}
        					// Progress is counted in file-steps: each input file passes through
        					// four stages (convert, filter, split, bell removal), so 5 files give
        					// 20 units.
        					inputFileCount *= numSteps;
        					outputDirectories.add(new DateFolder(convertDir, startTime));
        					// The documentType label selects the converter. "Adobe PDF" and "Excel
        					// Spreadsheet" must match exactly, any label containing "Word
        					// Document" goes to the Word converter, and every other label goes to
        					// the PowerPoint converter.
        					if(docType.equals("Adobe PDF"))
        						eu.pdfConverter(inputDir, convertDir.getPath(), "apache");
        					else if(docType.equals("Excel Spreadsheet"))
        						eu.excelConverter(inputDir, convertDir.getPath());
        					else if(docType.contains("Word Document"))
        						eu.wordDocConverter(inputDir, convertDir.getPath());
        					else
        						eu.powerPointConverter(inputDir, convertDir.getPath());
        					
        					currentTask = "Converting "+ docType + " files to txt files: Filtering Text";
        					outputDirectories.add(new DateFolder(tempDir, startTime));
        					// The stages must keep this order, because each reads the folder the
        					// previous one wrote: convert, then temp, then the output directory.
        					ppu.filterText(convertDir.getPath(), tempDir.getPath());
        					
        					currentTask = "Converting "+ docType + " files to txt files: Splitting Sentences";
        					outputDirectories.add(new DateFolder(new File(outputDir), startTime));
        					ppu.sentenceSplit(tempDir.getPath(), outputDir);
        					
        					currentTask = "Converting "+ docType + " files to txt files: Removing Bell Characters";
        					startTime = System.currentTimeMillis();
        					outputDirectories.add(new DateFolder(new File(outputDir), startTime));
        					// If bell removal fails, any process held in Vars.process is destroyed
        					// and the run ends before convert and temp are deleted.
        					if(!ppu.removeBellCharacter(outputDir)) {
        						logger.fatal("Unable to remove bell characters from text files.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		if(Vars.process != null) {
                        			Vars.process.destroy();
                        		}	
                        		System.exit(1);
        					}
        					
        					// Reached only when bell removal succeeded.
        					deleteDir(convertDir);
        					deleteDir(tempDir);
                        	
                        	timer.end();
                        	
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("CSVSplitter") && !task.isCancelled()) {
                        	timer.start();

                        	String structuredList = null, unstructuredList = null, inputFile = null, outputDirectory = null;
                        	
                        	if(!childElement.hasAttribute("structuredList")) {
                        		logger.fatal("Please make sure CSVSplitter has a structuredList attribute.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(!childElement.hasAttribute("unstructuredList")) {
                        		logger.fatal("Please make sure CSVSplitter has an unstructuredList attribute.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(!childElement.hasAttribute("inputFile")) {
                        		logger.fatal("Please make sure CSVSplitter has an inputFile attribute.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(!childElement.hasAttribute("outputDirectory")) {
                        		logger.fatal("Please make sure CSVSplitter has an outputDirectory attribute.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	
                        	// DOM getAttribute gives an empty string rather than null for an
                        	// attribute without a value. The blank tests below are what catch
                        	// empty or whitespace-only values.
                        	structuredList = childElement.getAttribute("structuredList");
                        	unstructuredList = childElement.getAttribute("unstructuredList");
                        	inputFile = childElement.getAttribute("inputFile");
                        	outputDirectory = childElement.getAttribute("outputDirectory");
                        	
                        	if(structuredList == null || structuredList.trim().isEmpty()) {
                        		logger.fatal("CSVSplitter's structuredList attribute is invalid.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(unstructuredList == null || unstructuredList.trim().isEmpty()) {
                        		logger.fatal("CSVSplitter's unstructuredList attribute is invalid.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(inputFile == null || inputFile.trim().isEmpty()) {
                        		logger.fatal("CSVSplitter's inputFile attribute is invalid.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(outputDirectory == null || outputDirectory.trim().isEmpty()) {
                        		logger.fatal("CSVSplitter's outputDirectory attribute is invalid.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	ScriptRunHelper.Command command = new ScriptRunHelper.Command();
                			command.clazz = "edu.cmu.casos.wizard.CSVExtractor";
                			command.heapSize = Vars.heapSize;
                			// StripHeader's sibling tool receives its arguments in this fixed
                			// order: structured list, unstructured list, input file, output
                			// directory.
                			command.args = new String[] {structuredList, unstructuredList, inputFile, outputDirectory};
                			command.libs = Vars.lib+"wizard.jar";
                			command.operationName = "CSVExtractor";
                			command.runCommand();
                        	timer.end();
                        	timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if(childElement.getNodeName().equals("FilterDirectory") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Filtering directory...");
                        	directorySetupPreProcessing(childElement);
							// get number of input files for progress report
                        	inputFileCount = 0; 
                        	// The progress total for filtering is the plain file count.
                        	currentTask = "Filtering Directory";
        					File inDir = new File(textDirectory);
        					File[] inputFiles = inDir.listFiles();
        					if(inputFiles == null) {
        						logger.fatal("Specified input directory is empty -- please check your input directory.");
        						task.cancel(true);
        						progressMonitor.close();
        						System.exit(1);
        					}
        					for(int x = 0; x<inputFiles.length;x++){
        						if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
        							inputFileCount++;
        						}
        					}
        					
        					String filter = childElement.getAttributeNode("filter").getValue();
        					if(childElement.hasAttribute("outputDirectory")) {
        						outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
            					ppu.filterDirectory(textDirectory, userDirectory, filter);
        						destination = userDirectory;
        					}
        					else {
        						outputDirectories.add(new DateFolder(new File(destination), startTime));
        						ppu.filterDirectory(textDirectory, destination, filter);
        					}
        					// The filtered output becomes the input of the next step.
        					textDirectory = destination;
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));

                        }
                        if(childElement.getNodeName().equals("StripFileHeaders") && !task.isCancelled()) {
                        	timer.start();
                        	String inputDirectory,outputDirectory,lineNumber;
                        	if(!childElement.hasAttribute("inputDirectory")) {
                        		logger.fatal("Please make sure StripFileHeaders has an inputDirectory attribute.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(!childElement.hasAttribute("outputDirectory")) {
                        		logger.fatal("Please make sure StripFileHeaders has an outputDirectory attribute.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(!childElement.hasAttribute("lineNumber")) {
                        		logger.fatal("Please make sure StripFileHeaders has a lineNumber attribute.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	inputDirectory = childElement.getAttribute("inputDirectory");
                        	outputDirectory = childElement.getAttribute("outputDirectory");
                        	lineNumber = childElement.getAttribute("lineNumber");
                        	if(inputDirectory == null || inputDirectory.trim().isEmpty()) {
                        		logger.fatal("StripFileHeaders' inputDirectory attribute is invalid.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(outputDirectory == null || outputDirectory.trim().isEmpty()) {
                        		logger.fatal("StripFileHeaders' outputDirectory attribute is invalid.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	if(lineNumber == null || lineNumber.trim().isEmpty()) {
                        		logger.fatal("StripFileHeaders' lineNumber attribute is invalid.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	int lineNumberInt = -1;
                        	try {
                        		// Integer.parseInt does not trim. A value such as " 3" passes the
                        		// emptiness check above and still ends the run here.
                        		lineNumberInt = Integer.parseInt(lineNumber);
                        	} catch(NumberFormatException e) {
                        		logger.fatal("StripFileHeaders' lineNumber attribute is not a positive integer value.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	// Zero and negative numbers parse but are rejected here.
                        	if(lineNumberInt < 1) {
                        		logger.fatal("StripFileHeaders' lineNumber attribute is not a positive integer value.");
                        		progressMonitor.close();
                        		task.cancel(true);
                        		System.exit(1);
                        	}
                        	ScriptRunHelper.Command command = new ScriptRunHelper.Command();
                			command.clazz = "edu.cmu.casos.automap.StripHeader";
                			command.heapSize = Vars.heapSize;
                			// The raw attribute string is passed, not lineNumberInt: "3" becomes
                			// the argument "-n3" and "03" becomes "-n03".
                			command.args = new String[] {"-n"+lineNumber, inputDirectory, outputDirectory};
                			command.libs = Vars.lib+"am3.jar";
                			command.operationName = "StripHeader";
                			command.runCommand();
                        	timer.end();
                        	timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if(childElement.getNodeName().equals("BlogExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting blog...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	if(!childElement.hasAttribute("feed")) {
                        		logger.info("Please verify that the attribute feed exists!");
                        	}
                        	
                        	String feed = childElement.getAttributeNode("feed").getValue();
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.blogExtractor(feed, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		// Blog output does not move textDirectory, so later steps keep
                        		// reading the earlier input folder.
                        		eu.blogExtractor(feed, destination);
                        	}
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("ExcelConverter") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Converting Excel Doc to Text...");
                        	directorySetupPreProcessing(childElement);
							// get number of input files for progress report
                        	inputFileCount = 0; 
        					File inputDir = new File(textDirectory);
        					File[] inputFiles = inputDir.listFiles();
        					if(inputFiles == null) {
        						logger.fatal("Specified input directory is empty -- please check your input directory.");
        						task.cancel(true);
        						progressMonitor.close();
        						System.exit(1);
        					}
        					for(int x = 0; x<inputFiles.length;x++){
        						if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
        							inputFileCount++;
        						}
        					}
        					
                        	// This is a single-stage conversion, so the progress total is the
                        	// plain file count with no step multiplier.
                        	currentTask = "Converting Excel Documents to Text Files";
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                        		eu.excelConverter(textDirectory, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		outputDirectories.add(new DateFolder(new File(destination), startTime));
                        		eu.excelConverter(textDirectory, destination);
                        	}
                        	// The converted text becomes the input of the next step.
                        	textDirectory = destination;
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("FacebookExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting Facebook...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	if(!childElement.hasAttribute("key") || !childElement.hasAttribute("secret")) {
                        		logger.warn("Please verify that the attributes key and secret exist!");
                        	}
                        	
                        	String key = childElement.getAttributeNode("key").getValue();
                        	String secret = childElement.getAttributeNode("secret").getValue();
                        	String categories = null;
                        	
                        	// categories stays null when absent and is passed through as null.
                        	if(childElement.hasAttribute("categories")) {
                            	categories = childElement.getAttributeNode("categories").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.facebookExtractor(key, secret, categories, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.facebookExtractor(key, secret, categories, destination);
                        	}
                        	timer.end();
                            timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("MailExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting mail...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	if(!childElement.hasAttribute("protocol") || !childElement.hasAttribute("username") || !childElement.hasAttribute("password") || !childElement.hasAttribute("server")) {
                        		logger.warn("Please verify that the attributes protocol, username, password, and server exist!");
                        	}
                        	
                        	String protocol = childElement.getAttributeNode("protocol").getValue();
                        	String username = childElement.getAttributeNode("username").getValue();
                        	String password = childElement.getAttributeNode("password").getValue();
                        	String server = childElement.getAttributeNode("server").getValue();
                        	// The optional mail settings stay null when absent and are passed on
                        	// as null.
                        	String folder = null;
                        	String startdate = null;
                        	String enddate = null;
                        	String maxcount = null;
                        	
                        	if(childElement.hasAttribute("folder")) {
                            	folder = childElement.getAttributeNode("folder").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("startdate")) {
                        		startdate = childElement.getAttributeNode("startdate").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("enddate")) {
                        		enddate = childElement.getAttributeNode("enddate").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("maxcount")) {
                        		maxcount = childElement.getAttributeNode("maxcount").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.mailExtractor(protocol, username, password, server, folder, startdate, enddate, maxcount, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.mailExtractor(protocol, username, password, server, folder, startdate, enddate, maxcount, destination);
                        	}
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        	
                        }
                        if(childElement.getNodeName().equals("NNTPExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting mail...");
                        	directorySetupPreProcessing(childElement);
                        	if(!childElement.hasAttribute("server") || !childElement.hasAttribute("group")) {
                        		logger.warn("Please verify that the attributes server and group exist!");
                        	}
                        	
                        	String server = childElement.getAttributeNode("server").getValue();
                        	// group, credentials, dates and maxcount are optional and passed on as
                        	// null when absent.
                        	String group = null; 
                        	String username = null;
                        	String password = null;
                        	String startdate = null;
                        	String enddate = null;
                        	String maxcount = null;
                        	
                        	if(childElement.hasAttribute("group")) {
                        		group = childElement.getAttributeNode("group").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("username")) {
                            	username = childElement.getAttributeNode("username").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("password")) {
                            	password = childElement.getAttributeNode("password").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("startdate")) {
                        		startdate = childElement.getAttributeNode("startdate").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("enddate")) {
                        		enddate = childElement.getAttributeNode("enddate").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("maxcount")) {
                        		maxcount = childElement.getAttributeNode("maxcount").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.nntpExtractor(server, group, username, password, startdate, enddate, maxcount, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.nntpExtractor(server, group, username, password, startdate, enddate, maxcount, destination);
                        	}
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("PDFConverter") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Converting PDF to Text...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	// The converter type falls back to "itext" when converterType is
                        	// absent.
                        	String convertType = "itext";
                        	
                        	if(childElement.hasAttribute("fileCount")) {
                        		String valueString = childElement.getAttributeNode("fileCount").getValue();
                        		int value = Integer.parseInt(valueString);
                        		// A fileCount of 0 skips the rest of this element, including
                        		// anywhereCommand, the output log line and the step record below.
                        		// A value that is not an integer makes parseInt throw
                        		// NumberFormatException out of this method.
                        		if(value == 0) {
                        			continue;
                        		}
                        	}
                        	
                        	if(childElement.hasAttribute("converterType")) {
                        		convertType = childElement.getAttributeNode("converterType").getValue();
                        	}
                        	
                        	// The PDF working folders sit under tempWorkspace rather than the
                        	// input directory, and nothing here deletes them.
                        	String pdfDirectory = tempWorkspace + FS + "pdftoText";
                        	
                        	File inDir = new File(textDirectory);
        					File[] inputFiles = inDir.listFiles();
        					
        					inputFileCount = 0;
        					
        					if(inputFiles == null) {
        						logger.fatal("Specified input directory is empty -- please check your input directory.");
        						task.cancel(true);
        						progressMonitor.close();
        						System.exit(1);
        					}
        					for(int x = 0; x<inputFiles.length;x++){
        						if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
        							inputFileCount++;
        						}
        					}
                        	// Three stages per file (convert, filter, split), so 4 PDFs give 12
                        	// progress units.
                        	numSteps = 3;
                        	inputFileCount *= numSteps;
                        	
                        	currentTask = "Converting PDFs to Text Files";
                        	
                        	String tempDir = pdfDirectory + File.separator + "temp";
                        	
                        	new File(pdfDirectory).mkdirs();
                        	new File(tempDir).mkdirs();
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		outputDirectories.add(new DateFolder(new File(pdfDirectory), startTime));
                        		eu.pdfConverter(textDirectory, pdfDirectory, convertType);
                        		
                        		currentTask = "Converting PDFs to Text Files: Filtering Text.";
                        		outputDirectories.add(new DateFolder(new File(tempDir), startTime));
                        		ppu.filterText(pdfDirectory, tempDir);
                        		
                        		currentTask = "Converting PDFs to Text Files: Splitting Sentences.";
                        		outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                        		ppu.sentenceSplit(tempDir, userDirectory);
                        		
                        		// originalTextDirectory is set to the PDF output folder in both
                        		// branches.
                        		originalTextDirectory = userDirectory;
                        		destination = userDirectory;
                        	}
                        	else {
                        		outputDirectories.add(new DateFolder(new File(pdfDirectory), startTime));
                        		eu.pdfConverter(textDirectory, pdfDirectory, convertType);
                        		
                        		currentTask = "Converting PDFs to Text Files: Filtering Text.";
                        		outputDirectories.add(new DateFolder(new File(tempDir), startTime));
                        		ppu.filterText(pdfDirectory, tempDir);
                        		
                        		currentTask = "Converting PDFs to Text Files: Splitting Sentences.";
                        		outputDirectories.add(new DateFolder(new File(destination), startTime));
                        		ppu.sentenceSplit(tempDir, destination);
                        		
                        		originalTextDirectory = destination;
                        	}
                        	// Later steps read the sentence-split PDF text from here.
                        	textDirectory = destination;
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("PowerPointConverter") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Converting PowerPoint to Text...");
                        	directorySetupPreProcessing(childElement);
                        	
							// get number of input files for progress report
                        	inputFileCount = 0;
        					File inDir = new File(textDirectory);
        					File[] inputFiles = inDir.listFiles();
        					if(inputFiles == null) {
        						logger.fatal("Specified input directory is empty -- please check your input directory.");
        						task.cancel(true);
        						progressMonitor.close();
        						System.exit(1);
        					}
        					for(int x = 0; x<inputFiles.length;x++){
        						if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
        							inputFileCount++;
        						}
        					}
        					
        					// Single-stage conversion: the progress total equals the file count.
        					currentTask = "Converting PowerPoint to Text Files";
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                        		eu.powerPointConverter(textDirectory, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		outputDirectories.add(new DateFolder(new File(destination), startTime));
                        		eu.powerPointConverter(textDirectory, destination);
                        	}
                        	textDirectory = destination;
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("RSSExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting RSS...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	if(!childElement.hasAttribute("feed")) {
                        		logger.warn("Please verify that the attribute feed exists!");
                        	}
                        	
                        	String feed = childElement.getAttributeNode("feed").getValue();
                        	boolean fetchlinks = false;
                        	
                        	// Only the exact value "y" turns the flag on; "Y", "yes" or "true"
                        	// leave it false.
                        	if(childElement.hasAttribute("fetchlinks") && childElement.getAttributeNode("fetchlinks").getValue().equals("y"))
                        		fetchlinks = true;
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.rssExtractor(feed, fetchlinks, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.rssExtractor(feed, fetchlinks, destination);
                        	}
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("TwitterExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting Twitter...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	String username = null;
                        	String password = null;
                        	String search = null;
                        	boolean currenttrends = false;
                        	String dailytrends = null; 
                        	String weeklytrends = null;
                        	String generatenetwork = null;
                        	String maxfollowers = null;
                        	String results = null;
                        	String language = null;
                        	String latitude = null;
                        	String longitude = null;
                        	String radius = null;
                        	String unit = null;
                        	
                        	// Every Twitter setting is optional. Absent ones stay null (or false)
                        	// and are passed through that way.
                        	if(childElement.hasAttribute("username")) {
                            	username = childElement.getAttributeNode("username").getValue();
                        	}
                        	if(childElement.hasAttribute("password")) {
                            	password = childElement.getAttributeNode("password").getValue();
                        	}
                        	if(childElement.hasAttribute("search")) {
                        		search = childElement.getAttributeNode("search").getValue();
                        	}
                        	// As with the other flags, only the exact value "y" enables current
                        	// trends.
                        	if(childElement.hasAttribute("currenttrends") && childElement.getAttributeNode("currenttrends").getValue().equals("y")) {
                        		currenttrends = true;
                        	}
                        	if(childElement.hasAttribute("dailytrends")) {
                        		dailytrends = childElement.getAttributeNode("dailytrends").getValue();
                        	}
                        	if(childElement.hasAttribute("weeklytrends")) {
                        		weeklytrends = childElement.getAttributeNode("weeklytrends").getValue();
                        	}
                        	if(childElement.hasAttribute("generatenetwork")) {
                        		generatenetwork = childElement.getAttributeNode("generatenetwork").getValue();
                        	}
                        	if(childElement.hasAttribute("maxfollowers")) {
                        		maxfollowers = childElement.getAttributeNode("maxfollowers").getValue();
                        	}
                        	if(childElement.hasAttribute("results")) {
                        		results = childElement.getAttributeNode("results").getValue();
                        	}
                        	if(childElement.hasAttribute("language")) {
                        		language = childElement.getAttributeNode("language").getValue();
                        	}
                        	if(childElement.hasAttribute("latitude")) {
                        		latitude = childElement.getAttributeNode("latitude").getValue();
                        	}
                        	if(childElement.hasAttribute("longitude")) {
                        		longitude = childElement.getAttributeNode("longitude").getValue();
                        	}
                        	if(childElement.hasAttribute("radius")) {
                        		radius = childElement.getAttributeNode("radius").getValue();
                        	}
                        	if(childElement.hasAttribute("unit")) {
                        		unit = childElement.getAttributeNode("unit").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.twitterExtractor(username, password, search, currenttrends, dailytrends, weeklytrends, generatenetwork, maxfollowers, results, language, latitude, longitude, radius, unit, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.twitterExtractor(username, password, search, currenttrends, dailytrends, weeklytrends, generatenetwork, maxfollowers, results, language, latitude, longitude, radius, unit, destination);
                        	}
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("WebExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Downloading web site...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	String url = childElement.getAttributeNode("url").getValue();
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		// The output directory is the first argument here, unlike the
                        		// other extractors.
                        		eu.webScraper(userDirectory, url);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.webScraper(destination, url);
                        	}
                        	// Unlike the other network extractors, WebExtractor moves
                        	// textDirectory, so following steps read the downloaded site.
                        	textDirectory = destination;
                        	
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("WikiExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting Wiki...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	if(!childElement.hasAttribute("url") || !childElement.hasAttribute("article")) {
                        		logger.warn("Please verify that the attributes url and article exist!");
                        	}
                        	
                        	String url = childElement.getAttributeNode("url").getValue();
                        	String article = childElement.getAttributeNode("article").getValue();
                        	boolean crawlimmediate = false;
                        	
                        	// Only the exact value "y" enables crawlimmediate.
                        	if(childElement.hasAttribute("crawlimmediate") && childElement.getAttributeNode("crawlimmediate").getValue().equals("y")) {
                        		crawlimmediate = true;
                        	}
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.wikiExtractor(url, article, crawlimmediate, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.wikiExtractor(url, article, crawlimmediate, destination);
                        	}
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("WordDocConverter")) {
                        	timer.start();
                        	logger.info("Converting Word Doc to Text...");
                        	directorySetupPreProcessing(childElement);

							// get number of input files for progress report
        					File inDir = new File(textDirectory);
        					File[] inputFiles = inDir.listFiles();
        					inputFileCount = 0;
        					if(inputFiles == null) {
        						logger.fatal("Specified input directory is empty -- please check your input directory.");
        						task.cancel(true);
        						progressMonitor.close();
        						System.exit(1);
        					}
        					for(int x = 0; x<inputFiles.length; x++){
        						if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
        							inputFileCount++;
        						}
        					}
        					
        					// Single-stage conversion: the progress total equals the file count.
        					currentTask = "Converting Word Documents to Text Files";
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                        		eu.wordDocConverter(textDirectory, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		outputDirectories.add(new DateFolder(new File(destination), startTime));
                        		eu.wordDocConverter(textDirectory, destination);
                        	}
                        	textDirectory = destination;
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("RTFConverter") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Converting RTF Files to Text Files...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	// get number of input files for progress report
                        	File inDir = new File(textDirectory);
                        	File[] inputFiles = inDir.listFiles();
                        	
                        	inputFileCount = 0;
                        	if(inputFiles == null) {
                        		logger.fatal("Specified input directory is empty -- please check your input directory.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	for(int x = 0; x<inputFiles.length;x++) {
                        		if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                        			inputFileCount++;
                        		}
                        	}
                        	
                        	// Single-stage conversion: the progress total equals the file count.
                        	currentTask = "Converting RTF Files to Text Files";
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                        		eu.rtfConverter(textDirectory, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		outputDirectories.add(new DateFolder(new File(destination), startTime));
                        		eu.rtfConverter(textDirectory, destination);
                        	}
                        	textDirectory = destination;
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("YahooExtractor") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Extracting Yahoo...");
                        	directorySetupPreProcessing(childElement);
                        	
                        	if(!childElement.hasAttribute("search")) {
                        		logger.warn("Please verify that the attribute search exists!");
                        	}
                        	
                        	String search = childElement.getAttributeNode("search").getValue();
                        	boolean printnumresults = false; 
                        	String firstindex = null;
                        	String results = null;
                        	boolean usetitle = false;
                        	String region = null;
                        	String type = null;
                        	String language = null;
                        	String site = null;
                        	String format = null;
                        	boolean similarok = false;
                        	
                        	// Only the exact value "y" sets printnumresults, usetitle or
                        	// similarok.
                        	if(childElement.hasAttribute("printnumresults") && childElement.getAttributeNode("printnumresults").getValue().equals("y"))
                        		printnumresults = true;
                        	
                        	if(childElement.hasAttribute("firstindex")) {
                        		firstindex = childElement.getAttributeNode("firstindex").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("results")) {
                        		results = childElement.getAttributeNode("results").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("usetitle") && childElement.getAttributeNode("usetitle").getValue().equals("y")) {
                        		usetitle = true;
                        	}
                        	
                        	if(childElement.hasAttribute("region")) {
                        		region = childElement.getAttributeNode("region").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("type")) {
                        		type = childElement.getAttributeNode("type").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("language")) {
                        		language = childElement.getAttributeNode("language").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("site")) {
                        		site = childElement.getAttributeNode("site").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("format")) {
                        		format = childElement.getAttributeNode("format").getValue();
                        	}
                        	
                        	if(childElement.hasAttribute("similarok") && childElement.getAttributeNode("similarok").getValue().equals("y")) {
                        		similarok = true;
                        	}
                        	
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		eu.yahooExtractor(search, printnumresults, firstindex, results, usetitle, region, type, language, site, format, similarok, userDirectory);
                        		destination = userDirectory;
                        	}
                        	else {
                        		eu.yahooExtractor(search, printnumresults, firstindex, results, usetitle, region, type, language, site, format, similarok, destination);
                        	}
                        	timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("ExtractTextFromHTML") && !task.isCancelled()) {
                        	timer.start();
							logger.info("Extract Text from HTML...");
							File inputDir = null;
							File outputDir = null;
							
							if(childElement.hasAttribute("inputDirectory")) {
								inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue().trim());
							}
							if(childElement.hasAttribute("outputDirectory")) {
								outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
							}
							
							if(inputDir == null) {
								logger.fatal("No input directory specified; please provide an input directory.");
								task.cancel(true);
		            			progressMonitor.close();
		            			System.exit(1);
							}
							if(outputDir == null) {
								logger.fatal("No output directory specified; please provide an output directory.");
								task.cancel(true);
		            			progressMonitor.close();
		            			System.exit(1);
							}
							if(!inputDir.isDirectory()) {
								logger.fatal("Specified input directory is not a valid directory; please use a valid directory.");
								task.cancel(true);
		            			progressMonitor.close();
		            			System.exit(1);
							}
							
							// The null check above only shows that the attribute is present. The
							// directory actually written is whatever outputDirectory(childElement)
							// returns, not the trimmed attribute value.
							outputDir = new File(outputDirectory(childElement));
							// get number of input files for progress report
                        	File [] inputFiles = inputDir.listFiles();

                        	// One stage per file, so the total equals the file count.
                        	inputFileCount = 0; numSteps=1;
                        	if(inputFiles == null) {
                        		logger.fatal("Specified input directory is empty.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	for(int x = 0; x<inputFiles.length;x++){
                        		if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                        			inputFileCount++;
                        		}
                        	}
                        	// Unlike the directory-based handlers, an input directory with no
                        	// visible files ends the run here instead of continuing with zero.
                        	if (inputFileCount == 0)
                        	{
                        		logger.fatal("Specified input directory is empty.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}

        					currentTask = "Extracting Text Files from HTML Files";
        					outputDirectories.add(new DateFolder(outputDir, startTime));
							eu.extractTextFromHTML(inputDir.getPath(), outputDir.getPath());
							
							timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("MergeHyphenWords") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Merge Hyphenated Words at Line Ends...");
							File inputDir = null;
							File outputDir = null;
							
							if(childElement.hasAttribute("inputDirectory")) {
								inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue().trim());
							}
							if(childElement.hasAttribute("outputDirectory")) {
								outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
							}
							
							if(inputDir == null) {
								logger.fatal("No input directory specified; please provide an input directory.");
								task.cancel(true);
		            			progressMonitor.close();
		            			System.exit(1);
							}
							if(outputDir == null) {
								logger.fatal("No output directory specified; please provide an output directory.");
								task.cancel(true);
		            			progressMonitor.close();
		            			System.exit(1);
							}
							if(!inputDir.isDirectory()) {
								logger.fatal("Specified input directory is not a valid directory; please use a valid directory.");
								task.cancel(true);
		            			progressMonitor.close();
		            			System.exit(1);
							}
							
							// get number of input files for progress report
                        	File [] inputFiles = inputDir.listFiles();

                        	// One stage per file, so the total equals the file count.
                        	inputFileCount = 0; numSteps=1;
                        	if(inputFiles == null) {
                        		logger.fatal("Specified input directory is empty.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	for(int x = 0; x<inputFiles.length;x++){
                        		if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                        			inputFileCount++;
                        		}
                        	}
                        	// An input directory with no visible files ends the run.
                        	if (inputFileCount == 0)
                        	{
                        		logger.fatal("Specified input directory is empty.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	
        					currentTask = "Merging Hyphenated Words at Line Ends";
        					// MergeHyphenWords writes to the trimmed outputDirectory attribute as
        					// given.
        					outputDirectories.add(new DateFolder(outputDir, startTime));
							eu.mergeHyphenWords(inputDir.getPath(), outputDir.getPath());
							timer.end();
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("LexisNexisSplitter") && !task.isCancelled()) {
                        	timer.start();
                        	logger.info("Lexis Nexis Splitter...");
                        	File inputDir = null;
                        	File outputDir = null;
                        	String optionFlag = null;
                        	
                        	if(childElement.hasAttribute("inputDirectory")) {
                        		inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue().trim());
                        	}
                        	if(childElement.hasAttribute("outputDirectory")) {
                        		outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
                        	}
                        	if(childElement.hasAttribute("optionFlag")) {
                        		optionFlag = childElement.getAttributeNode("optionFlag").getValue().trim();
                        	}
                        	
                        	if(inputDir == null) {
                        		logger.fatal("Script tag LexisNexisSplitter does not contain an inputDirectory tag.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	if(outputDir == null) {
                        		logger.fatal("Script tag LexisNexisSplitter does not contain an outputDirectory tag.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	if(optionFlag == null) {
                        		logger.fatal("Script tag LexisNexisSplitter does not contain an optionFlag tag.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	if(!inputDir.isDirectory()) {
                        		logger.fatal("Specified inputDirectory \"" + inputDir.getPath() + "\" does not point to a valid directory.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	// A missing output directory is created; if mkdirs fails the run ends.
                        	if(!outputDir.isDirectory()) {
                        		if(!outputDir.mkdirs()) {
                        			logger.fatal("Unable to create specified outputDirectory \"" + outputDir.getPath() + "\".");
                        			task.cancel(true);
                        			progressMonitor.close();
                        			System.exit(1);
                        		}
                        	}
                        	inputFileCount = 0;
                        	// Only entries accepted by the "txt" extension filter are listed.
                        	// Hidden files are not excluded here, unlike the other handlers.
                        	File [] inputFiles = inputDir.listFiles(new FileExtensionFilter("txt"));
                        	// Finding no .txt files also ends the run.
                        	if(inputFiles == null || inputFiles.length == 0) {
                        		logger.fatal("Error: Specified inputDirectory \"" + inputDir.getPath() + "\" does not contain any .txt files.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	for(File f : inputFiles) {
                        		if(f.isFile()) {
                        			inputFileCount++;
                        		}
                        	}
                        	currentTask = "Splitting Lexis Nexis Files";
                        	// The progress total is the number of listed .txt entries that are
                        	// files.
                        	outputDirectories.add(new DateFolder(outputDir, startTime));
                        	eu.splitLexisNexis(inputDir.getPath(), outputDir.getPath(), optionFlag);
                        	timer.end();
							timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        if(childElement.getNodeName().equals("DocumentsToText") && !task.isCancelled()) {
                        	timer.start();
                        	String docType = childElement.getAttributeNode("documentType").getValue();
                        	String inputDir = null;
                        	String outputDir = null;
                        	// Both inputDirectory and outputDirectory are required here, and
                        	// missing either ends the run. Unlike the handler above, the
                        	// directories come straight from the attributes and textDirectory is
                        	// not moved.
                        	if(!childElement.hasAttribute("inputDirectory") || !childElement.hasAttribute("outputDirectory")) {
                        		logger.fatal("Please specify an outputDirectory and an inputDirectory for DocumentsToText.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		System.exit(1);
                        	}
                        	
                        	inputDir = childElement.getAttributeNode("inputDirectory").getValue();
                        	outputDir = childElement.getAttributeNode("outputDirectory").getValue();
                        	
                        	File convertDir = new File(inputDir+File.separator+"convert");
                        	File tempDir = new File(inputDir+File.separator+"temp");
                        	
                        	convertDir.mkdirs();
                        	tempDir.mkdirs();
                        	
                        	inputFileCount = 0;
        					numSteps = 4; 
        					File inDir = new File(inputDir);
        					File[] inputFiles = inDir.listFiles();
        					currentTask = "Converting "+ docType + " files to txt files";
        					if(inputFiles == null) {
        						logger.fatal("Specified input directory is empty -- please check your input directory.");
        						task.cancel(true);
        						progressMonitor.close();
        						System.exit(1);
        					}
        					for(int x = 0; x<inputFiles.length;x++){
        						if(inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
        							inputFileCount++;
        						}
        					}
        					inputFileCount *= numSteps;
        					outputDirectories.add(new DateFolder(convertDir, startTime));
        					// A documentType that matches none of these labels runs no converter,
        					// so convert stays empty and the later stages find nothing. The Office
        					// labels are matched by the extension in parentheses, for example any
        					// label containing "(.docx)".
        					if(docType.equals("Adobe PDF"))
        						eu.pdfConverter(inputDir, convertDir.getPath(), "apache");
        					else if(docType.equals("Microsoft Excel 2003")) {
        						eu.excelConverter(inputDir, convertDir.getPath());
        					}
        					else if(docType.contains("Microsoft Word 2003")) {
        						eu.wordDocConverter(inputDir, convertDir.getPath());
        					}
        					else if(docType.contains("Microsoft PowerPoint 2003")) {
        						eu.powerPointConverter(inputDir, convertDir.getPath());
        					}
        					else if(docType.contains("(.docx)")) {
        						eu.officeConverter(inputDir, convertDir.getPath(), "docx");
        					}
        					else if(docType.contains("(.xlsx)")) {
        						eu.officeConverter(inputDir, convertDir.getPath(), "xlsx");
        					}
        					else if(docType.contains("(.pptx)")) {
        						eu.officeConverter(inputDir, convertDir.getPath(), "pptx");
        					}
        					else if(docType.equals("HTML")) {
        						eu.extractTextFromHTML(inputDir, convertDir.getPath());
        					}
        					else if(docType.equals("RTF")) {
        						eu.rtfConverter(inputDir, convertDir.getPath());
        					}
        					
        					
        					// Same order rule as above: each stage reads the folder written by the
        					// one before.
        					currentTask = "Converting "+ docType + " files to txt files: Filtering Text";
        					outputDirectories.add(new DateFolder(tempDir, startTime));
        					ppu.filterText(convertDir.getPath(), tempDir.getPath());
        					
        					currentTask = "Converting "+ docType + " files to txt files: Splitting Sentences";
        					outputDirectories.add(new DateFolder(new File(outputDir), startTime));
        					ppu.sentenceSplit(tempDir.getPath(), outputDir);
        					
        					currentTask = "Converting "+ docType + " files to txt files: Removing Bell Characters";
        					// A fresh timestamp is taken only for the bell-character stage. The
        					// two entries for the same output directory, the one above and this
        					// one, therefore carry different times, while the convert, filter and
        					// split entries all keep the startTime that was already in effect.
        					startTime = System.currentTimeMillis();
        					outputDirectories.add(new DateFolder(new File(outputDir), startTime));
        					if(!ppu.removeBellCharacter(outputDir)) {
        						logger.fatal("Unable to remove bell characters from text files.");
                        		task.cancel(true);
                        		progressMonitor.close();
                        		if(Vars.process != null) {
                        			Vars.process.destroy();
                        		}	
                        		System.exit(1);
        					}
        					
        					// Reached only when bell removal succeeded.
        					deleteDir(convertDir);
        					deleteDir(tempDir);
                        	
                        	timer.end();
                        	
                        	timingLogger.info (new TimingXMLInfo (childElement, timer));
                        }
                        
                        // Runs for every element child, after whichever named handlers above
                        // matched it.
                        anywhereCommand(childElement);
                        
                        
                        // Logs the attribute text exactly as written, which may differ from the
                        // directory a handler actually resolved.
                        Attr attr = childElement.getAttributeNode("outputDirectory");
                        if (attr != null)
                            logger.info ("Wrote output to " + attr.getValue ());
                        
                        // Each processed element is recorded as
                        // "Extractors/Name,attr=value,...::", for example
                        // "Extractors/FilterDirectory,filter=f,outputDirectory=out::". Attribute
                        // order follows the NamedNodeMap, which DOM does not tie to document
                        // order.
                        stepsBuffer.append(n.getNodeName());
                        stepsBuffer.append('/');
                        stepsBuffer.append(childElement.getNodeName());
                        NamedNodeMap attribs = childElement.getAttributes();
                        for (int j=0; j<attribs.getLength(); j++ )
                        {
                        	stepsBuffer.append (',');
                        	stepsBuffer.append(attribs.item(j).getNodeName());
                        	stepsBuffer.append ('=');
                        	stepsBuffer.append(attribs.item(j).getNodeValue());
                        }                     
                        stepsBuffer.append("::"); // separator
                    }
                    // Output folder entries accumulate across every step of this pass and are
                    // dropped only after the whole Extractors child list has been walked.
                    outputDirectories.clear();
                }
            }
        }
        // Always returns null, so a caller that loops until null makes a single pass.
        return null;
    }

    /**
     * Calls parsePreProcessing(ParserPosition) until it returns null, feeding each returned
     * position back in. All the work happens in the call; the loop body is empty.
     */
    public void parsePreProcessing() {
        ParserPosition pos = null;
        while((pos = parsePreProcessing(pos)) != null);
    }

    /**
     * Invokes the batch processing to run all of the pre-processing commands
     * for the preProcessing element of the XML script.
     * 
     * @return ParserPosition 
     */
    public ParserPosition parsePreProcessing(ParserPosition pos) {
    	// The script document is loaded on first use. Every later call reuses the same doc, so
    	// steps added to it after loading are seen by this parse.
    	if (doc == null)
    	{
    		loadFile();
    	}
    	// Initial value. If no step changes destination, steps without an outputDirectory
    	// attribute write to the same path they read from.
    	destination = textDirectory; // default if no tasks
        ExtractorsUtilities eu = new ExtractorsUtilities();
        // Only the first PreProcessing element in the script is run; any later PreProcessing
        // elements are ignored.
        NodeList nl = doc.getElementsByTagName("PreProcessing");
        if (nl != null) {
            if (nl.getLength() > 0) {
                Node n = nl.item(0);
                // Node type 1 is Node.ELEMENT_NODE; anything else under the first match is skipped
                // entirely.
                if (n.getNodeType() == 1) {
                    Element element = (Element) n;
                    NodeList childList = element.getChildNodes();
                    int index = 0;
                    // A resumed index counts raw child nodes, including whitespace text and
                    // comment nodes, so it is not the ordinal of a step element.
                    if (pos != null) index = pos.index;
                    for (int i = index; i < childList.getLength(); i++) 
                    {
                    	// Cancellation is tested before each child node. Breaking here still falls
                    	// through to the keepConcepts block after the loop, which can still move
                    	// destination and textDirectory.
                    	if (task.isCancelled()) break;
                        Node childNode = childList.item(i);
                        // Whitespace text and comments between step tags are skipped here, but
                        // they still advance i.
                        if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element childElement = (Element) childNode;
                            if (childElement.getNodeName().equals("SavePreprocessedFiles") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Saving files...");
                                inputFileCount = 0;
                                numSteps = 2;
                                // SavePreprocessedFiles does not call directorySetupPreProcessing
                                // and leaves textDirectory and destination untouched, so later
                                // steps keep reading the pre-save input.
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                currentTask = "Saving Preprocessed Files";
                                // listFiles returns null when the path is not a directory or
                                // cannot be read. An existing directory with no files passes this
                                // check with a zero-length array.
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                // Only visible regular files count toward progress; subdirectories
                                // and hidden files are left out.
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                // Progress total is plain files times passes. For example, 10
                                // visible files with 2 passes (save, then bell-character removal)
                                // give 20 units.
                                inputFileCount = (inputFileCount * numSteps);
                                String outputDirectory = null;
                                // outputDirectory is required here. Without it the run is
                                // cancelled and the process exits before anything is saved.
                                if (childElement.hasAttribute("outputDirectory")) {
                                    outputDirectory = childElement.getAttributeNode("outputDirectory").getValue();
                                }
                                if (outputDirectory == null) {
                                    logger.fatal("Please verify that the script file contains an outputDirectory tag for SavePreprocessedFiles.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null){
                                    Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                // This date stamp uses startTime from before the save. The
                                // bell-removal stamp added below uses the time taken after the
                                // save finished.
                                outputDirectories.add(new DateFolder(new File(outputDirectory), startTime));
                                ppu.savePreprocessedTexts(textDirectory, outputDirectory);
                                // The reset separates the save pass from the bell-removal pass,
                                // which writes into the same outputDirectory.
                                startTime = System.currentTimeMillis();
                                currentTask = "Saving Preprocessed Files: Removing Bell Character";
                                outputDirectories.add(new DateFolder(new File(outputDirectory), startTime));
                                // A false result from removeBellCharacter ends the whole process
                                // with status 1; later steps never run.
                                if(!ppu.removeBellCharacter(outputDirectory)){
                                	logger.fatal("An error occurred when attempting to remove the bell character from output text files.");
                                	// Cancelling the task and closing the monitor come before the
                                	// exit, so the monitor is shut down before the process ends.
                                	task.cancel(true);
                                	progressMonitor.close();
                                	if (Vars.process != null){
                                    Vars.process.destroy();
                                    }
                                	System.exit(1);
                                }
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            // Like SavePreprocessedFiles, this copies the current text elsewhere
                            // without changing textDirectory or destination for later steps.
                            if (childElement.getNodeName().equals("SaveIntermediateFiles") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Saving intermediate files...");
                                inputFileCount = 0;
                                numSteps = 1;
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                currentTask = "Saving Preprocessed Files";
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                String outputDirectory = null;
                                if (childElement.hasAttribute("outputDirectory")) {
                                    outputDirectory = childElement.getAttributeNode("outputDirectory").getValue();
                                }
                                if (outputDirectory == null) {
                                    logger.fatal("Please verify that the script file contains an outputDirectory tag for SavePreprocessedFiles");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if(Vars.process != null){
                                    Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                outputDirectories.add(new DateFolder(new File(outputDirectory), startTime));
                                ppu.saveIntermediateTexts(textDirectory, outputDirectory);
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("RemoveSymbols") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Remove Symbols...");
                                // Directory setup runs before textDirectory is listed, so the file
                                // count reflects textDirectory as it stands after setup.
                                directorySetupPreProcessing(childElement);
                                inputFileCount = 0;
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                currentTask = "Removing Symbols";

                                // The whiteOut attribute must be present. "y" or "yes" in any case
                                // chooses whiting out; any other value chooses removal.
                                if (childElement.getAttributeNode("whiteOut").getValue().equalsIgnoreCase("y") || childElement.getAttributeNode("whiteOut").getValue().equalsIgnoreCase("yes")) {
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        currentTask = "Removing Symbols: Whiting Out Symbols.";
                                        outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                        ppu.whiteOutSym(textDirectory, userDirectory);
                                        destination = userDirectory;
                                    } else {
                                        currentTask = "Removing Symbols: Whiting Out Symbols.";
                                        outputDirectories.add(new DateFolder(new File(destination), startTime));
                                        ppu.whiteOutSym(textDirectory, destination);
                                    }
                                } else {
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                        ppu.removeSym(textDirectory, userDirectory);
                                        destination = userDirectory;
                                    } else {
                                        outputDirectories.add(new DateFolder(new File(destination), startTime));
                                        ppu.removeSym(textDirectory, destination);
                                    }
                                }
                                // Chaining point: the next step reads whatever this step wrote.
                                textDirectory = destination;
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("RemoveSingleSymbol") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Remove Single Symbol...");
                                directorySetupPreProcessing(childElement);
                                // symbol and mode are both required. Checking them before reading
                                // them means getAttributeNode never returns null below.
                                if (!(childElement.hasAttribute("symbol") && childElement.hasAttribute("mode"))) {
                                    logger.fatal("Please verify that the attributes symbol and mode exist!");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if(Vars.process != null){
                                    Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                String symbol = childElement.getAttributeNode("symbol").getValue();
                                String mode = childElement.getAttributeNode("mode").getValue();
                                // A symbol containing a double quote is refused and ends the run.
                                if (symbol.contains("\"")) {
                                    logger.fatal("The symbol you have entered is not acceptable for removal.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if(Vars.process != null){
                                    Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                inputFileCount = 0;
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                currentTask = "Removing Single Symbol";
                                if (childElement.hasAttribute("outputDirectory")) {
                                    outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                    ppu.removeSingleSym(textDirectory, userDirectory, symbol, mode);
                                    destination = userDirectory;
                                } else {
                                    outputDirectories.add(new DateFolder(new File(destination), startTime));
                                    ppu.removeSingleSym(textDirectory, destination, symbol, mode);
                                }
                                textDirectory = destination;
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("RemoveUserSymbols") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Remove User Symbols...");
                                directorySetupPreProcessing(childElement);
                                // symbolListLocation must be present and must name an existing
                                // regular file; a directory or a missing path ends the run.
                                if (!childElement.hasAttribute("symbolListLocation")) {
                                    logger.fatal("Please verify that the attribute symbolListLocation exists!");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                String symbolList = childElement.getAttributeNode("symbolListLocation").getValue();
                                File list = new File(symbolList);
                                if (!list.isFile()) {
                                    logger.fatal("Please provide a valid file for the symbolListLocation attribute.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                inputFileCount = 0;
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                currentTask = "Removing User Symbols";
                                if (childElement.hasAttribute("outputDirectory")) {
                                    outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                    ppu.removeUserSym(textDirectory, userDirectory, symbolList);
                                    destination = userDirectory;
                                } else {
                                    outputDirectories.add(new DateFolder(new File(destination), startTime));
                                    ppu.removeUserSym(textDirectory, destination, symbolList);
                                }
                                textDirectory = destination;
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("VibesParser") && !task.isCancelled()) {
                                timer.start();
                                logger.info("VIBES Parsing XML...");               
                                directorySetupPreProcessing(childElement);
                                // Both work directories sit under userDirectory in both branches.
                                // The filterText output goes one level deeper, inside temp.
                                String tempDir = userDirectory + File.separator + "temp";
                                String filterDir = userDirectory + File.separator + "temp" + File.separator + "filterText";
                                (new File(filterDir)).mkdirs();
                                inputFileCount = 0;
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                // Three passes per file: XML parse into temp, text filtering into
                                // temp/filterText, and sentence splitting into the final
                                // directory.
                                numSteps = 3;
                                inputFileCount = (inputFileCount * numSteps);
                                currentTask = "Parsing XML Files";
                                if (childElement.hasAttribute("outputDirectory")) {
                                    outputDirectories.add(new DateFolder(new File(tempDir), startTime));
                                    VibesParser vp = new VibesParser();
                                    vp.parseXML(textDirectory, tempDir);
                                    currentTask = "Parsing XML Files: Filtering Text.";
                                    outputDirectories.add(new DateFolder(new File(filterDir), startTime));
                                    ppu.filterText(tempDir, filterDir);
                                    currentTask = "Parsing XML Files: Splitting Sentences.";
                                    outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                    ppu.sentenceSplit(filterDir, userDirectory);
                                    destination = userDirectory;
                                } else {
                                    outputDirectories.add(new DateFolder(new File(tempDir), startTime));
                                    VibesParser vp = new VibesParser();
                                    vp.parseXML(textDirectory, tempDir);
                                    currentTask = "Parsing XML Files: Filtering Text.";
                                    outputDirectories.add(new DateFolder(new File(filterDir), startTime));
                                    ppu.filterText(tempDir, filterDir);
                                    currentTask = "Parsing XML Files: Splitting Sentences.";
                                    outputDirectories.add(new DateFolder(new File(destination), startTime));
                                    ppu.sentenceSplit(filterDir, destination);
                                }
                                textDirectory = destination;
                                // The sentence-split output is also recorded as the original text
                                // for later use, overwriting any earlier value.
                                originalTextDirectory = destination;
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("RemoveNumbers") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Remove Numbers...");
                                directorySetupPreProcessing(childElement);
                                inputFileCount = 0;
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                currentTask = "Removing Numbers";

                                // Same whiteOut rule as RemoveSymbols: "y" or "yes" in any case
                                // whites out numbers, any other value removes them. The attribute
                                // must be present.
                                if (childElement.getAttributeNode("whiteOut").getValue().equalsIgnoreCase("y") || childElement.getAttributeNode("whiteOut").getValue().equalsIgnoreCase("yes")) {
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        currentTask = "Removing Numbers: Whiting Out Numbers";
                                        outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                        ppu.whiteNumbers(textDirectory, userDirectory);
                                        destination = userDirectory;
                                    } else {
                                        currentTask = "Removing Numbers: Whiting Out Numbers";
                                        outputDirectories.add(new DateFolder(new File(destination), startTime));
                                        ppu.whiteNumbers(textDirectory, destination);
                                    }
                                    textDirectory = destination;
                                } else {
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                        ppu.removeNumbers(textDirectory, userDirectory);
                                        destination = userDirectory;
                                    } else {
                                        outputDirectories.add(new DateFolder(new File(destination), startTime));
                                        ppu.removeNumbers(textDirectory, destination);
                                    }
                                    textDirectory = destination;
                                }
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("RemovePunctuation") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Remove Punctuation...");
                                directorySetupPreProcessing(childElement);
                                inputFileCount = 0;
                                currentTask = "Removing Punctuation";
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                if (childElement.getAttributeNode("whiteOut").getValue().equalsIgnoreCase("y") || childElement.getAttributeNode("whiteOut").getValue().equalsIgnoreCase("yes")) {
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        currentTask = "Removing Punctuation: Whiting Out Punctuation";
                                        outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                        ppu.whitePunct(textDirectory, userDirectory);
                                        destination = userDirectory;
                                    } else {
                                        currentTask = "Removing Punctuation: Whiting Out Punctuation";
                                        outputDirectories.add(new DateFolder(new File(destination), startTime));
                                        ppu.whitePunct(textDirectory, destination);
                                        textDirectory = destination;
                                    }
                                } else {
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                        ppu.removePunct(textDirectory, userDirectory);
                                        destination = userDirectory;
                                    } else {
                                        outputDirectories.add(new DateFolder(new File(destination), startTime));
                                        ppu.removePunct(textDirectory, destination);
                                    }
                                    textDirectory = destination;
                                }
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("Generalization") && !task.isCancelled()) {
                                timer.start();
                                directorySetupPreProcessing(childElement);
                                File genThes = null;
                                boolean masterThes = false;
                                // useMasterFormat is compared untrimmed, and only "y" in any case
                                // turns it on; "yes" does not.
                                if (childElement.hasAttribute("useMasterFormat")) {
                                	String value = childElement.getAttributeNode("useMasterFormat").getValue();
                                	if (value.equalsIgnoreCase("y")) {
                                		masterThes = true;
                                	}
                                }
                                // A non-blank masterThesauriLocation takes precedence over both
                                // thesauriLocation and useMasterFormat.
                                if (childElement.hasAttribute("masterThesauriLocation")) {
                                	String value = childElement.getAttributeNode("masterThesauriLocation").getValue().trim();
                                	if (!value.isEmpty()) {
                                		genThes = convertMasterThesToGenThes(value);
                                	}
                                }
                                // This is reached when there was no master location or its
                                // conversion gave null. thesauriLocation is then required.
                                if (genThes == null) {
                                	if (!masterThes) {
                                		thes = childElement.getAttributeNode("thesauriLocation").getValue();
                                    	genThes = new File(thes);
                                	} else {
                                		thes = childElement.getAttributeNode("thesauriLocation").getValue();
                                    	genThes = convertMasterThesToGenThes(thes);
                                    	// In master format a failed conversion ends the run. The
                                    	// plain-file branch never yields null, so genThes is
                                    	// non-null from here on.
                                    	if (genThes == null) {
                                    		task.cancel(true);
                                    		progressMonitor.close();
                                    		System.exit(1);
                                    	}
                                	}
                                }
                                // A blank or whitespace-only logFile is treated as no log file, so
                                // null is passed on.
                                String log = null;
                                if (childElement.hasAttribute("logFile")) {
                                	log = childElement.getAttributeNode("logFile").getValue();
                                }
                                if (log != null) {
                                	log = log.trim();
                                }
                                if (log != null && log.isEmpty()) {
                                	log = null;
                                }
                                logger.info("Generalization... " + genThes.getName());
                                inputFileCount = 0;
                                currentTask = "Applying Generalization: " + genThes.getName();
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }

                                String thesaurusContent = null;
                                if (childElement.hasAttribute("useThesauriContentOnly")) {
                                	thesaurusContent = childElement.getAttributeNode("useThesauriContentOnly").getValue().trim();
                                }
                                // Content-only mode needs two passes per file: generalization into
                                // a genTemp work directory, then keepList into the final
                                // directory.
                                if (thesaurusContent != null && thesaurusContent.equalsIgnoreCase("y")) {                                	
                                	String adjacency = null;
                                	if (childElement.hasAttribute("adjacency")) {
                                		adjacency = childElement.getAttributeNode("adjacency").getValue();
                                	}
                                	// Content-only mode requires adjacency; it is passed to
                                	// keepList.
                                	if (adjacency == null) {
                                		logger.fatal("No adjacency specified; please update the Generalization tag to include an adjacency type.");
                                		task.cancel(true);
                                		progressMonitor.close();
                                		System.exit(1);
                                	}
                                	numSteps = 2;
                                	// For example, 8 files in content-only mode give 16 progress
                                	// units.
                                	inputFileCount = inputFileCount * numSteps;
                                	// genTemp is created inside destination, as it stood before
                                	// this step, and is left in place after the step ends.
                                	File genTemp = new File(destination, "genTemp");
                                	genTemp.mkdirs();
                                	outputDirectories.add(new DateFolder(genTemp, startTime)); // setting date stamp object
                                	ppu.generalization(genThes.getPath(), textDirectory, genTemp.getAbsolutePath(), log);
                                	if (childElement.hasAttribute("outputDirectory")) {
                                		currentTask = "Applying Generalization: Keeping Lists.";
                                		outputDirectories.add(new DateFolder(new File(userDirectory), startTime)); // setting date stamp object (if out file is defined)
                                		ppu.keepList(genTemp.getAbsolutePath(), userDirectory, genThes.getPath(), adjacency);
                                		destination = userDirectory;
                                	} else {
                                		currentTask = "Applying Generalization: Keeping Lists.";
                                		outputDirectories.add(new DateFolder(new File(destination), startTime)); // setting date stamp object (if out file is not defined)
                                		ppu.keepList(genTemp.getAbsolutePath(), destination, genThes.getPath(), adjacency);
                                	}
                                } else if (childElement.hasAttribute("outputDirectory")) {
                                    outputDirectories.add(new DateFolder(new File(userDirectory), startTime)); // setting date stamp object (if out file is defined)
                                    ppu.generalization(genThes.getPath(), textDirectory, userDirectory, log);
                                    destination = userDirectory;
                                } else {
                                    outputDirectories.add(new DateFolder(new File(destination), startTime)); // setting date stamp object (if out file is not defined)
                                    ppu.generalization(genThes.getPath(), textDirectory, destination, log);
                                }                                
                                textDirectory = destination;
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("DeleteList") && !task.isCancelled()) {
                                timer.start();
                                directorySetupPreProcessing(childElement);
                                // deleteListLocation is required even when masterThesauriLocation
                                // is given, because the fallback below reads it.
                                if (!childElement.hasAttribute("deleteListLocation")) {
                                    logger.fatal("No Delete List specified; please include a delete list using the deleteListLocation tag.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                File delList = null;
                                boolean masterFormat = false;
                                String log = null;
                                if (childElement.hasAttribute("logFile")) {
                                	log = childElement.getAttributeNode("logFile").getValue();
                                }
                                if (log != null) {
                                	log = log.trim();
                                }
                                if (log != null && log.isEmpty()) {
                                	log = null;
                                }
                                // Unlike Generalization, useMasterFormat is trimmed here before
                                // comparing with "y".
                                if (childElement.hasAttribute("useMasterFormat")) {
                                	String value = childElement.getAttributeNode("useMasterFormat").getValue().trim();
                                	if (value.equalsIgnoreCase("y")) {
                                		masterFormat = true;
                                	}
                                }
                                // A non-blank masterThesauriLocation is converted first;
                                // deleteListLocation is used only when that gives null.
                                if (childElement.hasAttribute("masterThesauriLocation")) {
                                	String value = childElement.getAttributeNode("masterThesauriLocation").getValue().trim();
                                	if (!value.isEmpty()) {
                                		delList = convertMasterThesToDeleteList(value);
                                	}
                                }
                                if (delList == null) {
                                	if (!masterFormat) {
                                		delList = new File(childElement.getAttributeNode("deleteListLocation").getValue());
                                	} else {
                                		delList = convertMasterThesToDeleteList(childElement.getAttributeNode("deleteListLocation").getValue());
                                	}
                                }
                                logger.info("Delete List... " + delList.getName());
                                currentTask = "Applying Delete List: " + delList.getName();
                                inputFileCount = 0;
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }

                                if (childElement.hasAttribute("outputDirectory")) {
                                    outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                    // The adjacency attribute must be present in both branches.
                                    ppu.deleteText(textDirectory, userDirectory, delList.getPath(), childElement.getAttributeNode("adjacency").getValue(), log);
                                    destination = userDirectory;
                                } else {
                                    outputDirectories.add(new DateFolder(new File(destination), startTime));
                                    ppu.deleteText(textDirectory, destination, delList.getPath(), childElement.getAttributeNode("adjacency").getValue(), log);
                                }
                                textDirectory = destination;
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("Stemming") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Stemming...");
                                directorySetupPreProcessing(childElement);
                                inputFileCount = 0;
                                currentTask = "Applying Stemming";
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                // type is required and matched case-insensitively. "k" selects
                                // K-stemming, "p" selects Porter, and anything else ends the run.
                                if (childElement.getAttributeNode("type").getValue().equalsIgnoreCase("k")) {
                                    currentTask = "Applying Stemming: K-Stemming.";
                                    if (childElement.hasAttribute("kStemCapitalization")) {
                                        String cap = childElement.getAttributeNode("kStemCapitalization").getValue();

                                        if (childElement.hasAttribute("outputDirectory")) {
                                            outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                            ppu.kStemming(textDirectory, userDirectory, cap);
                                            destination = userDirectory;
                                        } else {
                                            outputDirectories.add(new DateFolder(new File(destination), startTime));
                                            ppu.kStemming(textDirectory, destination, cap);
                                        }
                                        textDirectory = destination;
                                    }
                                } else if (childElement.getAttributeNode("type").getValue().equalsIgnoreCase("p")) {
                                    currentTask = "Applying Stemming: Porter Stemming.";
                                    // Porter stemming needs porterLanguage; without it the run
                                    // ends.
                                    if (childElement.hasAttribute("porterLanguage")) {
                                        String language = childElement.getAttributeNode("porterLanguage").getValue();
                                        
                                        if (childElement.hasAttribute("outputDirectory")) {
                                            outputDirectories.add(new DateFolder(new File(textDirectory), startTime));
                                            ppu.porterStemming(textDirectory, userDirectory, language);
                                            destination = userDirectory;
                                        } else {
                                            outputDirectories.add(new DateFolder(new File(destination), startTime));
                                            ppu.porterStemming(textDirectory, destination, language);
                                        }
                                        textDirectory = destination;
                                    } else {
                                        logger.fatal("Porter Stemming requires the porterLanguage field.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }
                                } else {
                                    logger.fatal("Please use k or p for type of stemming.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("FormatCase") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Format Case...");
                                directorySetupPreProcessing(childElement);
                                currentTask = "Formatting Text Case";
                                inputFileCount = 0;
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                // changeCase must be "l" or "u" in any case. The choice is kept in
                                // the public caseFormat field for later readers.
                                if (childElement.getAttributeNode("changeCase").getValue().equalsIgnoreCase("l")) {
                                    currentTask = "Formatting Text Case: Lowercase.";
                                    caseFormat = "l";
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                        ppu.lowerCase(textDirectory, userDirectory);
                                        destination = userDirectory;
                                    } else {
                                        outputDirectories.add(new DateFolder(new File(destination), startTime));
                                        ppu.lowerCase(textDirectory, destination);
                                    }
                                    textDirectory = destination;
                                } else if (childElement.getAttributeNode("changeCase").getValue().equalsIgnoreCase("u")) {
                                    currentTask = "Formatting Text Case: Uppercase.";
                                    caseFormat = "u";
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                        ppu.upperCase(textDirectory, userDirectory);
                                        destination = userDirectory;
                                    } else {
                                        outputDirectories.add(new DateFolder(new File(destination), startTime));
                                        ppu.upperCase(textDirectory, destination);
                                    }
                                    textDirectory = destination;
                                } else {
                                    logger.fatal("Please use u or l for changeCase");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("RemoveExtraWhiteSpace") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Remove Extra Whitespace");
                                directorySetupPreProcessing(childElement);
                                currentTask = "Removing Extra White Space";
                                inputFileCount = 0;
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                if (childElement.hasAttribute("outputDirectory")) {
                                    outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                    ppu.removeExtraWhite(textDirectory, userDirectory);
                                    destination = userDirectory;
                                } else {
                                    outputDirectories.add(new DateFolder(new File(destination), startTime));
                                    ppu.removeExtraWhite(textDirectory, destination);
                                }
                                textDirectory = destination;
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("PronounResolution") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Pronoun Resolution...");
                                directorySetupPreProcessing(childElement);
                                inputFileCount = 0;
                                currentTask = "Pronoun Resolution";
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                if (childElement.hasAttribute("outputDirectory")) {
                                    outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                    ppu.pronounResolution(textDirectory, userDirectory);
                                    destination = userDirectory;
                                } else {
                                    outputDirectories.add(new DateFolder(new File(destination), startTime));
                                    ppu.pronounResolution(textDirectory, destination);
                                }
                                textDirectory = destination;
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("WebScraper") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Downloading web site...");
                                directorySetupPreProcessing(childElement);
                                // The url attribute is required. The scraper writes pages into the
                                // output directory, which then becomes the next step's input.
                                String url = childElement.getAttributeNode("url").getValue();
                                if (childElement.hasAttribute("outputDirectory")) {
                                    eu.webScraper(userDirectory, url);
                                    destination = userDirectory;
                                } else {
                                    eu.webScraper(destination, url);
                                }
                                textDirectory = destination;
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("DocumentsToText") && !task.isCancelled()) {
                                timer.start();
                                String docType = childElement.getAttributeNode("documentType").getValue();
                                String inputDir = null;
                                String outputDir = null;
                                directorySetupPreProcessing(childElement);
                                // The input is captured before textDirectory is switched to the
                                // output directory below.
                                inputDir = textDirectory;
                                if (childElement.hasAttribute("outputDirectory")) {
                                    outputDir = userDirectory;
                                    destination = userDirectory;
                                } else {
                                    outputDir = destination;
                                }
                                // textDirectory points at the output before conversion starts; a
                                // fatal exit below ends the process anyway.
                                textDirectory = destination;
                                // The convert and temp work directories are made inside the input
                                // directory. The file count below skips them because they are not
                                // regular files.
                                File convertDir = new File(inputDir + File.separator + "convert");
                                File tempDir = new File(inputDir + File.separator + "temp");
                                convertDir.mkdirs();
                                tempDir.mkdirs();
                                inputFileCount = 0;
                                // Four passes per file: conversion, filtering, sentence splitting
                                // and bell-character removal.
                                numSteps = 4;
                                File inDir = new File(inputDir);
                                File[] inputFiles = inDir.listFiles();
                                currentTask = "Converting " + docType + " files to txt files";
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                // For example, 7 input files give 28 progress units.
                                inputFileCount = (inputFileCount * numSteps);
                                outputDirectories.add(new DateFolder(convertDir, startTime));

                                // documentType must match "Adobe PDF" or "Excel Spreadsheet"
                                // exactly, or contain "Word Document". Every other value goes to
                                // the PowerPoint converter.
                                if (docType.equals("Adobe PDF")) {
                                    eu.pdfConverter(inputDir, convertDir.getPath(), "apache");
                                } else if (docType.equals("Excel Spreadsheet")) {
                                    eu.excelConverter(inputDir, convertDir.getPath());
                                } else if (docType.contains("Word Document")) {
                                    eu.wordDocConverter(inputDir, convertDir.getPath());
                                } else {
                                    eu.powerPointConverter(inputDir, convertDir.getPath());
                                }
                                currentTask = "Converting " + docType + " files to txt files: Filtering Text";
                                outputDirectories.add(new DateFolder(tempDir, startTime));
                                ppu.filterText(convertDir.getPath(), tempDir.getPath());
                                currentTask = "Converting " + docType + " files to txt files: Splitting Sentences";
                                outputDirectories.add(new DateFolder(new File(outputDir), startTime));
                                ppu.sentenceSplit(tempDir.getPath(), outputDir);
                                currentTask = "Converting " + docType + " files to txt files: Removing Bell Characters";
                                // The bell-removal date stamp gets a fresh time, while the earlier
                                // three passes share the time in startTime.
                                startTime = System.currentTimeMillis();
                                outputDirectories.add(new DateFolder(new File(outputDir), startTime));
                                if(!ppu.removeBellCharacter(outputDir)){
                                	logger.fatal("Unable to remove bell characters from text files.");
                                	task.cancel(true);
                                	progressMonitor.close();
                                	if(Vars.process != null){
                                    Vars.process.destroy();
                                    }
                                	System.exit(1);
                                }
                                // The work directories are removed only after every pass
                                // succeeded; a fatal exit above leaves them inside the input
                                // directory.
                                deleteDir(convertDir);
                                deleteDir(tempDir);
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("PDFConverter") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Converting PDF to Text...");
                                directorySetupPreProcessing(childElement);
                                inputFileCount = 0;
                                currentTask = "Converting PDFs to Text Files";
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                numSteps = 3;
                                inputFileCount = (inputFileCount * numSteps);
                                // "itext" is the default converter; the converterType attribute
                                // overrides it.
                                String convertType = "itext";
                                if (childElement.hasAttribute("fileCount")) {
                                	String valueString = childElement.getAttributeNode("fileCount").getValue();
                                	// A fileCount that is not a plain integer makes parseInt throw
                                	// NumberFormatException. Nothing here catches it, so it
                                	// propagates out of this method.
                                	int value = Integer.parseInt(valueString);
                                	// A fileCount of exactly 0 jumps straight to the next child
                                	// node. That also skips anywhereCommand, the output log line,
                                	// the stepsBuffer record and the outputDirectories.clear()
                                	// that every other element reaches at the end of the loop
                                	// body.
                                	if (value == 0) {
                                		continue; // skip PDF converter entirely
                                	}
                                }
                                if (childElement.hasAttribute("converterType")) {
                                    convertType = childElement.getAttributeNode("converterType").getValue();
                                }
                                
                                // FS and File.separator give the same separator. The work
                                // directories live under tempWorkspace, not under the input
                                // directory.
                                String pdfDirectory = tempWorkspace + FS + "pdftoText";
                                String tempDir = pdfDirectory + File.separator + "temp";
                                (new File(pdfDirectory)).mkdirs();
                                (new File(tempDir)).mkdirs();
                                // Both branches run the same three passes; only the final
                                // sentence-split directory differs.
                                if (childElement.hasAttribute("outputDirectory")) {
                                    currentTask = "Converting PDFs to Text Files: PDF Conversion.";
                                    outputDirectories.add(new DateFolder(new File(pdfDirectory), startTime));
                                    eu.pdfConverter(textDirectory, pdfDirectory, convertType);
                                    currentTask = "Converting PDFs to Text Files: Filtering Text.";
                                    outputDirectories.add(new DateFolder(new File(tempDir), startTime));
                                    ppu.filterText(pdfDirectory, tempDir);
                                    currentTask = "Converting PDFs to Text Files: Splitting Sentences.";
                                    outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                    ppu.sentenceSplit(tempDir, userDirectory);
                                    // The sentence-split output is recorded as the original text,
                                    // as VibesParser does.
                                    originalTextDirectory = userDirectory;
                                    destination = userDirectory;
                                } else {
                                    currentTask = "Converting PDFs to Text Files: PDF Conversion.";
                                    outputDirectories.add(new DateFolder(new File(pdfDirectory), startTime));
                                    eu.pdfConverter(textDirectory, pdfDirectory, convertType);
                                    currentTask = "Converting PDFs to Text Files: Filtering Text.";
                                    outputDirectories.add(new DateFolder(new File(tempDir), startTime));
                                    ppu.filterText(pdfDirectory, tempDir);
                                    currentTask = "Converting PDFs to Text Files: Splitting Sentences.";
                                    outputDirectories.add(new DateFolder(new File(destination), startTime));
                                    ppu.sentenceSplit(tempDir, destination);
                                    originalTextDirectory = destination;
                                }
                                // Chains the sentence-split output into the next step.
                                textDirectory = destination;
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("WordDocConverter") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Converting Word Doc to Text...");
                                directorySetupPreProcessing(childElement);
                                inputFileCount = 0;
                                currentTask = "Converting Word Documents to Text Files";
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                if (childElement.hasAttribute("outputDirectory")) {
                                    outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                    eu.wordDocConverter(textDirectory, userDirectory);
                                    destination = userDirectory;
                                } else {
                                    outputDirectories.add(new DateFolder(new File(destination), startTime));
                                    eu.wordDocConverter(textDirectory, destination);
                                }
                                textDirectory = destination;
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("FilterDirectory")) {
                                timer.start();
                                logger.info("Filtering directory...");
                                directorySetupPreProcessing(childElement);
                                inputFileCount = 0;
                                currentTask = "Filtering Directory";
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                String filter = childElement.getAttributeNode("filter").getValue();
                                if (childElement.hasAttribute("outputDirectory")) {
                                    outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                    ppu.filterDirectory(textDirectory, userDirectory, filter);
                                    destination = userDirectory;
                                } else {
                                    outputDirectories.add(new DateFolder(new File(destination), startTime));
                                    ppu.filterDirectory(textDirectory, destination, filter);
                                }
                                // The filtered directory becomes the next step's input.
                                textDirectory = destination;
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("DedupeText") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Removing Duplicate Text...");
                                directorySetupPreProcessing(childElement);
                                inputFileCount = 0;
                                currentTask = "Removing Duplicate Text Files";
                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                if (childElement.hasAttribute("outputDirectory")) {
                                    outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                    ppu.dedupe(textDirectory, userDirectory);
                                    destination = userDirectory;
                                } else {
                                    outputDirectories.add(new DateFolder(new File(destination), startTime));
                                    ppu.dedupe(textDirectory, destination);
                                }
                                // The deduplicated output becomes the next step's input.
                                textDirectory = destination;
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("SplitTextFiles") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Splitting Text Files...");
                                directorySetupPreProcessing(childElement);
                                if (!childElement.hasAttribute("paragraphsPerFile")) {
                                    logger.fatal("Please check the SplitTextFiles tag and ensure that it has an input directory, an output directory and a positive integer for attributes.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                File inDir = null;
                                File outDir = null;
                                // An empty inputDirectory attribute counts as absent, and
                                // textDirectory is read instead.
                                if (childElement.hasAttribute("inputDirectory") && !childElement.getAttributeNode("inputDirectory").getValue().equals("")) {
                                    inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                } else {
                                    inDir = new File(textDirectory);
                                }
                                // An empty outputDirectory attribute counts as absent, and
                                // destination is written instead.
                                if (childElement.hasAttribute("outputDirectory") && !childElement.getAttributeNode("outputDirectory").getValue().equals("")) {
                                    outDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
                                } else {
                                    outDir = new File(destination);
                                }
                                // paragraphsPerFile is required. It must parse as an int and be at
                                // least 1, so zero and negative values end the run.
                                String numParagraphs = childElement.getAttributeNode("paragraphsPerFile").getValue();
                                int paragraphs = 0;
                                try {
                                    paragraphs = Integer.parseInt(numParagraphs);
                                } catch (NumberFormatException nfe) {
                                    //NOT AN INT
                                    logger.fatal("The paragraphsPerFile tag must be a positive integer.");
                                    // Reached when paragraphsPerFile is not an int at all; the
                                    // range check below covers parsed values below 1.
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                if (paragraphs < 1) {
                                    logger.fatal("The paragraphsPerFile tag must be a positive integer.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                inputFileCount = 0;
                                numSteps = 1;
                                currentTask = "Splitting Text Files";
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                // Stores the number of original files before the multiplication
                                // below. RecombineTextFiles later uses this as its progress total.
                                numSplitFiles = inputFileCount;
                                // Progress total is files times paragraphsPerFile. For example, 5
                                // files split at 10 paragraphs give 50 units.
                                inputFileCount = inputFileCount * paragraphs;
                                outputDirectories.add(new DateFolder(outDir, startTime));
                                // Remembered so a later RecombineTextFiles without an
                                // inputDirectory attribute reads the split pieces from here.
                                splitTextDir = outDir.getPath();
                                ppu.splitTextFiles(inDir.getPath(), outDir.getPath(), paragraphs);
                                // The next step reads the split pieces, not destination. This
                                // holds even when outDir came from an explicit outputDirectory
                                // attribute.
                                textDirectory = splitTextDir;
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("RecombineTextFiles") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Recombing Text Files...");
                                directorySetupPreProcessing(childElement);
                                File inDir = null;
                                File outDir = null;
                                // An empty inputDirectory attribute is treated as absent. The
                                // fallback is the last split output, and with neither available
                                // the run ends.
                                if (childElement.hasAttribute("inputDirectory") && !childElement.getAttributeNode("inputDirectory").getValue().equals("")) {
                                    inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                } else if (splitTextDir != null) {
                                    inDir = new File(splitTextDir);
                                } else {
                                    logger.fatal("Text files must have been split in order for Recombine to be run.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                if (childElement.hasAttribute("outputDirectory") && !childElement.getAttributeNode("outputDirectory").getValue().equals("")) {
                                    outDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
                                } else {
                                    outDir = new File(destination);
                                }
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                inputFileCount = 0;
                                numSteps = 1;
                                currentTask = "Recombining Text Files";
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                // When a split ran earlier, progress counts original files, not
                                // pieces. For example, 50 pieces from 5 files give a total of 5.
                                if (numSplitFiles != 0) {
                                    // Without an earlier split, the count of visible files in
                                    // inDir is used instead.
                                    inputFileCount = numSplitFiles;
                                }
                                outputDirectories.add(new DateFolder(outDir, startTime));
                                ppu.recombineTextFiles(inDir.getPath(), outDir.getPath());
                                // The recombined output becomes the next step's input, whichever
                                // way outDir was chosen.
                                textDirectory = outDir.getPath();
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("SpecialGen") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Special Generalization...");
                                directorySetupPreProcessing(childElement);
                                // SpecialGen reads only its own inputDirectory attribute, which is
                                // required, as is thesauriLocation. textDirectory is neither read
                                // nor advanced.
                                File inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                File outputDir = null;
                                // The thesaurus must be an existing regular file; this is checked
                                // below before any work is done.
                                File thesaurus = new File(childElement.getAttributeNode("thesauriLocation").getValue());
                                String taskName = null;
                                // taskName only sets the progress label; it defaults to
                                // "Generalization".
                                if (childElement.hasAttribute("taskName")) {
                                    taskName = childElement.getAttributeNode("taskName").getValue();
                                } else {
                                    taskName = "Generalization";
                                }
                                if (childElement.hasAttribute("outputDirectory")) {
                                    outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
                                } else {
                                    outputDir = new File(destination);
                                }
                                // Listing comes before the thesaurus check, so a bad input
                                // directory is reported first.
                                File[] inputFiles = inputDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                if (!thesaurus.isFile()) {
                                    logger.fatal("Specified thesaurus file is not a file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                inputFileCount = 0;
                                numSteps = 1;
                                currentTask = taskName;
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                // The output is not chained, so the next step still reads the
                                // directory that preceded SpecialGen.
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                ppu.dGen(thesaurus.getPath(), inputDir.getPath(), outputDir.getPath());
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }

                            if (childElement.getNodeName().equals("SpecialDel") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Special Delete List...");
                                directorySetupPreProcessing(childElement);
                                // SpecialDel needs inputDirectory, deleteListLocation and
                                // adjacencyType. adjacencyType is a different attribute name from
                                // DeleteList's adjacency.
                                File inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                File outputDir = null;
                                File deleteList = new File(childElement.getAttributeNode("deleteListLocation").getValue());
                                String taskName = null;
                                String adjacency = childElement.getAttributeNode("adjacencyType").getValue();
                                if (childElement.hasAttribute("taskName")) {
                                    taskName = childElement.getAttributeNode("taskName").getValue();
                                } else {
                                    taskName = "Applying Delete List";
                                }
                                if (childElement.hasAttribute("outputDirectory")) {
                                    outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
                                } else {
                                    outputDir = new File(destination);
                                }
                                File[] inputFiles = inputDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                // The delete list must be an existing regular file; a directory or
                                // missing path ends the run.
                                if (!deleteList.isFile()) {
                                    logger.fatal("Specified delete list file is not a file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                inputFileCount = 0;
                                numSteps = 1;
                                currentTask = taskName;
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                // As with SpecialGen, textDirectory is left unchanged after this
                                // step.
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                ppu.dDel(inputDir.getPath(), outputDir.getPath(), deleteList.getPath(), adjacency);
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }
                            
                            if (childElement.getNodeName().equals("CleanAllText") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Cleaning All Text...");
                                directorySetupPreProcessing(childElement);
                                File inputDir = new File(textDirectory);
                                // The five intermediate directories are created inside destination
                                // and are still there after the step ends.
                                File tempClean = new File(destination);
                                File whiteSpaceDir = new File(tempClean, "removeWhiteSpace");
                                File britishToAmericanDir = new File(tempClean, "britishToAmerican");
                                File fixTyposDir = new File(tempClean, "fixTypos");
                                File expandContractionsDir = new File(tempClean, "expandContractions");
                                File pronounResDir = new File(tempClean, "pronounRes");
                                File finalDir = null;
                                // The final output goes to userDirectory whenever it is set,
                                // otherwise to destination.
                                if (userDirectory != null) {
                                    finalDir = new File(userDirectory);
                                } else {
                                    finalDir = new File(destination);
                                }
                                // Each directory passes if it already exists or mkdirs creates it.
                                // The first failure stops the remaining checks and ends the run.
                                if ((!whiteSpaceDir.exists() && !whiteSpaceDir.mkdirs()) ||
                                        (!britishToAmericanDir.exists() && !britishToAmericanDir.mkdirs()) ||
                                        (!fixTyposDir.exists() && !fixTyposDir.mkdirs()) ||
                                        (!expandContractionsDir.exists() && !expandContractionsDir.mkdirs()) ||
                                        (!pronounResDir.exists() && !pronounResDir.mkdirs())) {
                                    logger.fatal("Unable to create temporary directories for text cleaning.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                // Reset because inputFileCount holds the previous step's total
                                // until now.
                                inputFileCount = 0;
                                numSteps = 6; //Don't forget to update this if you change how many steps you do
                                currentTask = "Cleaning All Text Files";
                                File[] inputFiles = inputDir.listFiles();
                                // An input directory with no entries at all also ends the run
                                // here, unlike most steps above.
                                if (inputFiles == null || inputFiles.length == 0) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                // For example, 10 files times 6 passes give 60 units.
                                inputFileCount = inputFileCount * numSteps;
                                // Each pass reads the previous pass's directory, so reordering
                                // passes means changing both the input and output paths.
                                outputDirectories.add(new DateFolder(whiteSpaceDir, startTime));
                                currentTask = "Cleaning All Text Files:Removing Extra White Space";
                                ppu.removeExtraWhite(inputDir.getPath(), whiteSpaceDir.getPath());
                                outputDirectories.add(new DateFolder(britishToAmericanDir, startTime));
                                currentTask = "Cleaning All Text Files:Converting British Spellings to American Spellings";
                                // These paths join Vars.etc and the file name by plain
                                // concatenation, so Vars.etc needs a trailing separator for them
                                // to resolve inside it.
                                ppu.dGen(Vars.etc + "spelling.aef", whiteSpaceDir.getPath(), britishToAmericanDir.getPath());
                                outputDirectories.add(new DateFolder(fixTyposDir, startTime));
                                currentTask = "Cleaning All Text Files:Fixing Common Typos";
                                ppu.dGen(Vars.etc + "typos.aef", britishToAmericanDir.getPath(), fixTyposDir.getPath());
                                outputDirectories.add(new DateFolder(expandContractionsDir, startTime));
                                currentTask = "Cleaning All Text Files:Expanding Common Contractions";
                                ppu.dGen(Vars.etc + "contract.aef", fixTyposDir.getPath(), expandContractionsDir.getPath());
                                outputDirectories.add(new DateFolder(pronounResDir, startTime));
                                currentTask = "Cleaning All Text Files:Expanding Common Abbreviations";
                                // pronounResDir receives the abbreviation output and is then the
                                // input of the pronoun pass.
                                ppu.dGen(Vars.etc + "abbrev.aef", expandContractionsDir.getPath(), pronounResDir.getPath());
                                outputDirectories.add(new DateFolder(finalDir, startTime));
                                currentTask = "Cleaning All Text Files:Resolving Pronouns";
                                ppu.pronounResolution(pronounResDir.getPath(), finalDir.getPath());
                                textDirectory = finalDir.getPath();
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }
                            
                            if (childElement.getNodeName().equals("PrepareAllText") && !task.isCancelled()){
                                timer.start();
                                logger.info("Preparing All Text Files...");
                                directorySetupPreProcessing(childElement); // set up input and output directories
                                // Directory setup
                                File tempPrep = new File(destination);
                                File inputDirectory = new File(textDirectory);
                                // Two work directories inside destination hold the letter-removal
                                // and n-gram output between the three passes.
                                File removeAmDir = new File(tempPrep, "removeAm");
                                File ngramConDir = new File(tempPrep, "ngramCon");
                                File finalDir = null;
                                if (userDirectory != null){
                                    finalDir = new File(userDirectory);
                                }else{
                                    finalDir = new File(destination);
                                }
                                if ((!removeAmDir.exists() && removeAmDir.mkdirs()==false) || 
                                        (!ngramConDir.exists() && ngramConDir.mkdirs()==false)){
                                   logger.fatal("Unable to create temporary directories for text preparation.");
                                   task.cancel(true);
                                   progressMonitor.close();
                                   System.exit(1);
                                }
                                // Get other parameters needed to run dDel()
                                String amAdjacency = "Rhetorical";
                                // Both delete passes use the Rhetorical adjacency, the same value
                                // the single-list steps below pass.
                                String noiseAdjacency = "Rhetorical";
                                // Reset so the previous step's total does not carry into this one.
                                inputFileCount = 0; //setup for progress monitor
                                numSteps = 3; //Don't forget to update this if you change how many steps you do
                                currentTask = "Preparing All Text Files";
                                File[] inputFiles = inputDirectory.listFiles();
                                if (inputFiles == null || inputFiles.length == 0) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                // For example, 4 files times 3 passes give 12 units.
                                inputFileCount = inputFileCount * numSteps;
                                //text preparation
                                outputDirectories.add(new DateFolder(removeAmDir, startTime));
                                currentTask = "Preparing All Text Files:Removing American Letters";
                                ppu.dDel(inputDirectory.getPath(), removeAmDir.getPath(), Vars.etc + "letters.aef", amAdjacency);
                                outputDirectories.add(new DateFolder(ngramConDir, startTime));
                                currentTask = "Preparing All Text Files:Converting NGrams";
                                ppu.dGen(Vars.etc + "ngrams.aef", removeAmDir.getPath(), ngramConDir.getPath());    
                                outputDirectories.add(new DateFolder(finalDir, startTime));
                                currentTask = "Preparing All Text Files:Removing All Noise Words";
                                // The final pass writes to userDirectory when set, otherwise to
                                // destination, and that directory becomes the next step's input.
                                ppu.dDel(ngramConDir.getPath(), finalDir.getPath(), Vars.etc + "noisewords.aef", noiseAdjacency);
                                textDirectory = finalDir.getPath();
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }
                            if (childElement.getNodeName().equals("FixTypos") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Fix Typos...");
                                directorySetupPreProcessing(childElement);
                                File inputDir = new File(textDirectory);
                                File outputDir = null;
                                if (userDirectory != null) {
                                    outputDir = new File(userDirectory);
                                } else {
                                    outputDir = new File(destination);
                                }
                                // File(parent, child) inserts a separator if needed, so this form
                                // resolves whether or not Vars.etc ends with one.
                                File specialThes = new File(Vars.etc, "typos.aef");
                                inputFileCount = 0;
                                numSteps = 1;
                                currentTask = "Fixing Typos";
                                // Only names ending in ".txt", in any case, are listed. A
                                // directory holding only other files ends the run as empty.
                                File[] inputFiles = inputDir.listFiles(new FilenameFilter() {
                                    public boolean accept(File dir, String name) {
                                        return name.toLowerCase().endsWith(".txt");
                                    }
                                });
                                if (inputFiles == null || inputFiles.length == 0) {
                                    logger.fatal("Specified input directory is empty; please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null){
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                // The name filter does not exclude directories or hidden files
                                // named *.txt; this loop drops them from the count.
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                ppu.dGen(specialThes.getPath(), inputDir.getPath(), outputDir.getPath());
                                // The output directory becomes the next step's input.
                                textDirectory = outputDir.getPath();
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }
                            if (childElement.getNodeName().equals("ConvertBritishToAmericanSpellings") && !task.isCancelled()) {
                                timer.start();
                                // Same pattern as FixTypos, using the spelling dictionary from
                                // Vars.etc.
                                logger.info("Converting British Spellings to American Spellings...");
                                directorySetupPreProcessing(childElement);
                                File inputDir = new File(textDirectory);
                                File outputDir = null;
                                if (userDirectory != null) {
                                    outputDir = new File(userDirectory);
                                } else {
                                    outputDir = new File(destination);
                                }
                                File specialThes = new File(Vars.etc, "spelling.aef");
                                inputFileCount = 0;
                                numSteps = 1;
                                currentTask = "Converting British to American Spellings";
                                File[] inputFiles = inputDir.listFiles(new FilenameFilter() {
                                    public boolean accept(File dir, String name) {
                                        return name.toLowerCase().endsWith(".txt");
                                    }
                                });
                                if (inputFiles == null || inputFiles.length == 0) {
                                    logger.fatal("Specified input directory is empty; please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null){
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                ppu.dGen(specialThes.getPath(), inputDir.getPath(), outputDir.getPath());
                                textDirectory = outputDir.getPath();
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }
                            if (childElement.getNodeName().equals("ExpandCommonContractions") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Expanding Common Contractions...");
                                directorySetupPreProcessing(childElement);
                                File inputDir = new File(textDirectory);
                                File outputDir = null;
                                if (userDirectory != null) {
                                    outputDir = new File(userDirectory);
                                } else {
                                    outputDir = new File(destination);
                                }
                                // Same pattern as FixTypos, using the contractions dictionary.
                                File specialThes = new File(Vars.etc, "contract.aef");
                                inputFileCount = 0;
                                numSteps = 1;
                                currentTask = "Expanding Common Contractions";
                                File[] inputFiles = inputDir.listFiles(new FilenameFilter() {
                                    public boolean accept(File dir, String name) {
                                        return name.toLowerCase().endsWith(".txt");
                                    }
                                });
                                if (inputFiles == null || inputFiles.length == 0) {
                                    logger.fatal("Specified input directory is empty; please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null){
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                ppu.dGen(specialThes.getPath(), inputDir.getPath(), outputDir.getPath());
                                textDirectory = outputDir.getPath();
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }
                            if (childElement.getNodeName().equals("ExpandCommonAbbreviations") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Expanding Common Abbreviations...");
                                directorySetupPreProcessing(childElement);
                                File inputDir = new File(textDirectory);
                                File outputDir = null;
                                if (userDirectory != null) {
                                    outputDir = new File(userDirectory);
                                } else {
                                    outputDir = new File(destination);
                                }
                                // Same pattern as FixTypos, using the abbreviations dictionary.
                                File specialThes = new File(Vars.etc, "abbrev.aef");
                                inputFileCount = 0;
                                numSteps = 1;
                                currentTask = "Expanding Common Abbreviations";
                                File[] inputFiles = inputDir.listFiles(new FilenameFilter() {
                                    public boolean accept(File dir, String name) {
                                        return name.toLowerCase().endsWith(".txt");
                                    }
                                });
                                if (inputFiles == null || inputFiles.length == 0) {
                                    logger.fatal("Specified input directory is empty; please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null){
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                ppu.dGen(specialThes.getPath(), inputDir.getPath(), outputDir.getPath());
                                textDirectory = outputDir.getPath();
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }
                            if (childElement.getNodeName().equals("ConvertingNGrams") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Converting NGrams...");
                                directorySetupPreProcessing(childElement);
                                File inputDir = new File(textDirectory);
                                File outputDir = null;
                                if (userDirectory != null) {
                                    outputDir = new File(userDirectory);
                                } else {
                                    outputDir = new File(destination);
                                }
                                // Same pattern as FixTypos, using the n-gram dictionary.
                                File specialThes = new File(Vars.etc, "ngrams.aef");
                                inputFileCount = 0;
                                numSteps = 1;
                                currentTask = "Converting NGrams";
                                File[] inputFiles = inputDir.listFiles(new FilenameFilter() {
                                    public boolean accept(File dir, String name) {
                                        return name.toLowerCase().endsWith(".txt");
                                    }
                                });
                                if (inputFiles == null || inputFiles.length == 0) {
                                    logger.fatal("Specified input directory is empty; please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null){
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                ppu.dGen(specialThes.getPath(), inputDir.getPath(), outputDir.getPath());
                                textDirectory = outputDir.getPath();
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }
                            // Both element names run the same letter-deletion list.
                            if ((childElement.getNodeName().equals("RemoveAmericanLetters") || childElement.getNodeName().equals("RemoveSingleLetters")) && !task.isCancelled()) {
                                timer.start();
                                logger.info("Removing Single Letters...");
                                directorySetupPreProcessing(childElement);
                                File inputDir = new File(textDirectory);
                                File outputDir = null;
                                if (userDirectory != null) {
                                    outputDir = new File(userDirectory);
                                } else {
                                    outputDir = new File(destination);
                                }
                                File specialDel = new File(Vars.etc, "letters.aef");
                                inputFileCount = 0;
                                numSteps = 1;
                                currentTask = "Removing Single Letters";
                                File[] inputFiles = inputDir.listFiles(new FilenameFilter() {
                                    public boolean accept(File dir, String name) {
                                        return name.toLowerCase().endsWith(".txt");
                                    }
                                });
                                if (inputFiles == null || inputFiles.length == 0) {
                                    logger.fatal("Specified input directory is empty; please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null){
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                // Every single-list delete step uses the Rhetorical adjacency.
                                ppu.dDel(inputDir.getPath(), outputDir.getPath(), specialDel.getPath(), "Rhetorical");
                                textDirectory = outputDir.getPath();
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }
                            if (childElement.getNodeName().equals("RemovePronouns") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Removing Pronouns...");
                                directorySetupPreProcessing(childElement);
                                File inputDir = new File(textDirectory);
                                File outputDir = null;
                                if (userDirectory != null) {
                                    outputDir = new File(userDirectory);
                                } else {
                                    outputDir = new File(destination);
                                }
                                // Delete-list pattern like RemoveSingleLetters, using the pronoun
                                // list.
                                File specialDel = new File(Vars.etc, "pronouns.aef");
                                inputFileCount = 0;
                                numSteps = 1;
                                currentTask = "Removing Pronouns";
                                File[] inputFiles = inputDir.listFiles(new FilenameFilter() {
                                    public boolean accept(File dir, String name) {
                                        return name.toLowerCase().endsWith(".txt");
                                    }
                                });
                                if (inputFiles == null || inputFiles.length == 0) {
                                    logger.fatal("Specified input directory is empty; please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null){
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                ppu.dDel(inputDir.getPath(), outputDir.getPath(), specialDel.getPath(), "Rhetorical");
                                textDirectory = outputDir.getPath();
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }
                            if (childElement.getNodeName().equals("RemoveNoiseVerbs") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Removing Noise Verbs...");
                                directorySetupPreProcessing(childElement);
                                File inputDir = new File(textDirectory);
                                File outputDir = null;
                                if (userDirectory != null) {
                                    outputDir = new File(userDirectory);
                                } else {
                                    outputDir = new File(destination);
                                }
                                // Delete-list pattern, using the noise-verb list.
                                File specialDel = new File(Vars.etc, "noiseverbs.aef");
                                inputFileCount = 0;
                                numSteps = 1;
                                currentTask = "Removing Noise Verbs";
                                File[] inputFiles = inputDir.listFiles(new FilenameFilter() {
                                    public boolean accept(File dir, String name) {
                                        return name.toLowerCase().endsWith(".txt");
                                    }
                                });
                                if (inputFiles == null || inputFiles.length == 0) {
                                    logger.fatal("Specified input directory is empty; please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null){
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                ppu.dDel(inputDir.getPath(), outputDir.getPath(), specialDel.getPath(), "Rhetorical");
                                textDirectory = outputDir.getPath();
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }
                            if (childElement.getNodeName().equals("RemovePrepositions") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Removing Prepositions...");
                                directorySetupPreProcessing(childElement);
                                File inputDir = new File(textDirectory);
                                File outputDir = null;
                                if (userDirectory != null) {
                                    outputDir = new File(userDirectory);
                                } else {
                                    outputDir = new File(destination);
                                }
                                // Delete-list pattern, using the preposition list.
                                File specialDel = new File(Vars.etc, "prepositions.aef");
                                inputFileCount = 0;
                                numSteps = 1;
                                currentTask = "Removing Prepositions";
                                File[] inputFiles = inputDir.listFiles(new FilenameFilter() {
                                    public boolean accept(File dir, String name) {
                                        return name.toLowerCase().endsWith(".txt");
                                    }
                                });
                                if (inputFiles == null || inputFiles.length == 0) {
                                    logger.fatal("Specified input directory is empty; please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null){
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                ppu.dDel(inputDir.getPath(), outputDir.getPath(), specialDel.getPath(), "Rhetorical");
                                textDirectory = outputDir.getPath();
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }
                            if (childElement.getNodeName().equals("RemoveAllNoiseWords") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Removing All Noise Words...");
                                directorySetupPreProcessing(childElement);
                                File inputDir = new File(textDirectory);
                                File outputDir = null;
                                if (userDirectory != null) {
                                    outputDir = new File(userDirectory);
                                } else {
                                    outputDir = new File(destination);
                                }
                                // Delete-list pattern, using the full noise-word list that
                                // PrepareAllText also applies as its last pass.
                                File specialDel = new File(Vars.etc, "noisewords.aef");
                                inputFileCount = 0;
                                numSteps = 1;
                                currentTask = "Removing All Noise Words";
                                File[] inputFiles = inputDir.listFiles(new FilenameFilter() {
                                    public boolean accept(File dir, String name) {
                                        return name.toLowerCase().endsWith(".txt");
                                    }
                                });
                                if (inputFiles == null || inputFiles.length == 0) {
                                    logger.fatal("Specified input directory is empty; please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null){
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                ppu.dDel(inputDir.getPath(), outputDir.getPath(), specialDel.getPath(), "Rhetorical");
                                textDirectory = outputDir.getPath();
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }
                            if (childElement.getNodeName().equals("ReplaceHTMLSymbols") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Replacing HTML Symbols...");
                                directorySetupPreProcessing(childElement);
                                File inputDir = new File(textDirectory);
                                File outputDir = null;
                                if (userDirectory != null) {
                                    outputDir = new File(userDirectory);
                                } else {
                                    outputDir = new File(destination);
                                }
                                // Generalization pattern, using the HTML symbol dictionary.
                                File specialThes = new File(Vars.etc, "html.aef");
                                inputFileCount = 0;
                                numSteps = 1;
                                currentTask = "Replacing HTML Symbols";
                                File[] inputFiles = inputDir.listFiles(new FilenameFilter() {
                                    public boolean accept(File dir, String name) {
                                        return name.toLowerCase().endsWith(".txt");
                                    }
                                });
                                if (inputFiles == null || inputFiles.length == 0) {
                                    logger.fatal("Specified input directory is empty; please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null){
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                ppu.dGen(specialThes.getPath(), inputDir.getPath(), outputDir.getPath());
                                textDirectory = outputDir.getPath();
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }                            
                            if (childElement.getNodeName().equals("MergeHyphenWords") && !task.isCancelled()) {
                                timer.start();
                                logger.info("Merge Hyphenated Words at Line Ends...");
                                // MergeHyphenWords does not call directorySetupPreProcessing and
                                // has no fallback to textDirectory or destination. Both attributes
                                // are required and are trimmed.
                                File inputDir = null;
                                File outputDir = null;
                                if (childElement.hasAttribute("inputDirectory")) {
                                	inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue().trim());
                                }
                                if (childElement.hasAttribute("outputDirectory")) {
                                	outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
                                }
                                if (inputDir == null) {
                                	logger.fatal("No input directory specified; please provide an input directory.");
                                	task.cancel(true);
                                	progressMonitor.close();
                                	System.exit(1);
                                }
                                if (outputDir == null) {
                                	logger.fatal("No output directory specified; please provide an output directory.");
                                	task.cancel(true);
                                	progressMonitor.close();
                                	System.exit(1);
                                }
                                // The input must be an existing directory, checked before listing
                                // it.
                                if (!inputDir.isDirectory()) {
                                	logger.fatal("Specified input directory is not a valid directory; please use a valid directory.");
                                	task.cancel(true);
                                	progressMonitor.close();
                                	System.exit(1);
                                }

                                File[] inputFiles = inputDir.listFiles();
                                inputFileCount = 0;
                                numSteps = 1;
                                if (inputFiles == null) {
                                	logger.fatal("Specified input directory is empty.");
                                	task.cancel(true);
                                	progressMonitor.close();
                                	System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                	if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                		inputFileCount++;
                                	}
                                }
                                // Zero visible regular files ends the run, even though listFiles
                                // succeeded.
                                if (inputFileCount == 0) {
                                	logger.fatal("Specified input directory is empty.");
                                	task.cancel(true);
                                	progressMonitor.close();
                                	System.exit(1);
                                }
                                currentTask = "Merging Hyphenated Words at Line Ends";
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                eu.mergeHyphenWords(inputDir.getPath(), outputDir.getPath());
                                // The merged output becomes the next step's input.
                                textDirectory = outputDir.getPath();
                                timer.end();
                                timingLogger.info(new TimingXMLInfo(childElement, timer));
                            }
                            
                            // Called for every element child, whether or not its name matched one
                            // of the steps above, and only after that step's work is done.
                            anywhereCommand(childElement);
                            // Logged for every element that has the attribute, including steps
                            // that did not write there.
                            Attr attr = childElement.getAttributeNode("outputDirectory");
                            if (attr != null)
                            	logger.info("Wrote output to " + attr.getValue());
                            
                            // record the step and its attributes
                            stepsBuffer.append(n.getNodeName());
                            // Each step adds one record, for example
                            // "PreProcessing/FormatCase,changeCase=l::", with attributes in the
                            // order the NamedNodeMap gives.
                            stepsBuffer.append('/');
                            stepsBuffer.append(childElement.getNodeName());
                            NamedNodeMap attribs = childElement.getAttributes();
                            for (int j = 0; j < attribs.getLength(); j++) {
                            	stepsBuffer.append(',');
                            	stepsBuffer.append(attribs.item(j).getNodeName());
                            	stepsBuffer.append('=');
                            	// Attribute values are appended as they are, with no escaping of
                            	// commas, equals signs or "::".
                            	stepsBuffer.append(attribs.item(j).getNodeValue());
                            }
                            stepsBuffer.append("::");

                        }
                        // This runs after every child node, element or not. As a result
                        // outputDirectories only ever holds the date stamps queued by the step
                        // currently running.
                        outputDirectories.clear();
                    }

                    // Runs after the loop even when it was left through cancellation. mkdir
                    // creates only the last path level, so genDir must already exist for
                    // thesContentOnly to be created.
                    if (keepConcepts) {
                        destination = genDir + FS + "thesContentOnly";
                        (new File(destination)).mkdir();
                        textDirectory = destination;
                    }
                }
            }
        }
        // This method always returns null. The index in pos is used once, as a starting point, and
        // a caller never gets back a position to resume from.
        return null;
    }

    /**
     * Runs the processing commands of the script, resuming from the returned
     * position until no position is left.
     */
    public void parseProcessing() {
    	// Feeds each returned position back in and stops at the first null; the loop body is empty
    	// on purpose.
    	ParserPosition pos = null;
    	while ((pos = parseProcessing(pos)) != null) {};
    }

    /**
     * Runs the children of the first Generate element, or of the first Processing element when no
     * Generate exists, in document order. It starts at pos's index, or at 0 when pos is null. It
     * returns a position just past UnionKeyWordInContext, UnionConceptList, or NGramExtraction
     * with createUnion "y", and returns null once the children run out or the task is cancelled.
     * task and progressMonitor must be set before the call, since the loop and every fatal branch
     * use them.
     */
    public ParserPosition parseProcessing(ParserPosition pos) {

        // Loaded only once; later calls reuse the same document.
        if (doc == null) {
            loadFile();
        }

        // These locals live for one call only. A resumed call starts them empty again, unlike
        // posRun and clRun, which are fields and keep their values.
        String conceptListLocation = "";

        String semanticListLocation = "";
        String threshloc = "";
        String propertiesListLocation = "";
        // Holds the POS or word-list folder that later elements in the same call reuse.
        // POSExtraction, Anaphora, PositiveThesauri and UnionConceptList all reassign it.
        String posDirectory = "";
        String anaDir = "";
        boolean anaRun = false;
        // This is local, so VerbExtractionUnion can fall back to it only when a VerbExtraction ran
        // earlier in the same call. After any return and resume it is null again, and a union with
        // no inputDirectory then ends the run.
        String actionExtractionDir = null;
        ProcessingUtilities pu = new ProcessingUtilities();
        // getElementsByTagName searches the whole document at any depth, and only the first match
        // is used.
        NodeList nl = doc.getElementsByTagName("Generate");

        if (nl == null || nl.getLength() == 0) {
            nl = doc.getElementsByTagName("Processing");
        }
        if ((nl != null) && (nl.getLength() > 0)) {
            Node n = nl.item(0);

            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) n;

                NodeList childList = element.getChildNodes();
                int index = 0;
                if (pos != null) {
                    index = pos.index;
                }
                
                // The index counts every child node, including whitespace text and comments, not
                // only elements. A saved position therefore only means something against this same
                // loaded document. The loop also stops between elements once the task is
                // cancelled, and that ends in the same null return as a finished run.
                for (int i = index; i < childList.getLength() && !task.isCancelled(); i++) {
                    Node childNode = childList.item(i);

                    String savePOSText = "n";
                    String posTextDirectory = "null";

                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element childElement = (Element) childNode;

                        if (childElement.getNodeName().equals("TextProperties") && !task.isCancelled()) {
                            timer.start();
                            // This local shadows the inputDirectory field for the rest of the
                            // block, and the field is left unchanged.
                            String inputDirectory = null;
                            String outputDirectory = null;

                            //Assigns directory variables for input, output, and temp workspace based on config file
                            directorySetupPreProcessing(childElement);

                            //Default to the user-set input directory
                            inputDirectory = textDirectory;

                            //If "outputDirectory" is specified in the XML config file tag, set output directory to value specified
                            if (childElement.hasAttribute("outputDirectory")) {
                                outputDirectory = userDirectory;
                                //destination should be set to whatever the user's specified directory is
                                destination = userDirectory;
                            } else {
                                outputDirectory = destination;
                            }

                            // After this step, textDirectory points at the Properties output
                            // folder. Later steps that fall back to textDirectory, such as
                            // POSAttributeFile and UnionConceptList, read the processed text
                            // rather than the original input.
                            textDirectory = destination;

                            if (inputDirectory == null || inputDirectory.trim().isEmpty()) {
                                logger.fatal("TextProperties' inputDirectory attribute is invalid.");
                                // System.exit ends the whole JVM, so nothing after a fatal branch
                                // runs and no position is returned. This branch closes the monitor
                                // before cancelling, while most others cancel first.
                                progressMonitor.close();
                                task.cancel(true);
                                System.exit(1);
                            }

                            if (outputDirectory == null || outputDirectory.trim().isEmpty()) {
                                logger.fatal("TextProperties' outputDirectory attribute is invalid.");
                                progressMonitor.close();
                                task.cancel(true);
                                System.exit(1);
                            }

                            // Runs the Properties class through ScriptRunHelper, with the input
                            // folder first and the output folder second, naming am3gui.jar under
                            // Vars.lib as its library.
                            ScriptRunHelper.Command command = new ScriptRunHelper.Command();
                            command.clazz = "edu.cmu.casos.automap.Properties";
                            command.args = new String[]{inputDirectory, outputDirectory};
                            command.libs = Vars.lib + "am3gui.jar";
                            command.operationName = "Properties";
                            command.runCommand();
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("POSExtraction") && !task.isCancelled()) {
                            timer.start();
                            logger.info("POS Extraction...");

                            //Assigns output directory variable based on config file
                            posDirectory = outputDirectory(childElement);

                            //If "outputDirectory" is specified in the XML config file tag, set output directory to value specified
                            if (childElement.hasAttribute("outputDirectory")) {
                                posDirectory = userDirectory;
                            }

                          
                            
                            String inDir = inputDirectory(childElement);
                            String saveType = "csv";
                            String posType = "ptb";
          
                           
                            File inDirectory = new File(inDir);
                            File[] inputFiles = inDirectory.listFiles();
                            inputFileCount = 0;
                            currentTask = "Generating POS Extraction Files";

                            // File.listFiles gives null when the path is missing or is not a
                            // directory. An existing empty folder gives an empty array instead and
                            // does not stop the run here.
                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            // Only regular, non-hidden files are counted. Subfolders and dot-files
                            // add nothing to the progress total.
                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            // Both attributes are required. The csv and ptb defaults above never
                            // survive, because a missing attribute ends the run.
                            if (childElement.hasAttribute("posType") && childElement.hasAttribute("saveOutputAs")) {
                                saveType = childElement.getAttributeNode("saveOutputAs").getValue();
                                posType = childElement.getAttributeNode("posType").getValue();
                            } else {
                                logger.fatal("Please verify that the attributes posType and saveOutputAs exist!");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }
                             outputDirectories.add(new DateFolder(new File(posDirectory), startTime));
                            pu.posProcessing(inDir, posDirectory, posType, saveType);

                            // Only csv output, in any case, marks POS as done. Later steps then
                            // reuse posDirectory instead of generating their own POS files or word
                            // lists.
                            if (saveType.equalsIgnoreCase("csv")) {
                                // posRun is never reset in this class. It stays true across
                                // resumed calls even though posDirectory starts empty on each
                                // call.
                                posRun = true;
                            } 
                            

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("POSAttributeFile") && !task.isCancelled()) {
                            timer.start();
                            logger.info("POS Attribute File...");

                            //Assigns output directory variable based on config file
                            String posAttrDir = outputDirectory(childElement);

                            //If "outputDirectory" is specified in the XML config file tag, set output directory to value specified
                            if (childElement.hasAttribute("outputDirectory")) {
                                posAttrDir = userDirectory;
                            }

                            String inDir = textDirectory;   // Should be the text input directory unless user specifies "inputDirectory"
                        
                            if (childElement.hasAttribute("inputDirectory")) {
                                inDir = inputDirectory(childElement);
                            }

                            File in = new File(inDir);
                            File[] inputFiles = in.listFiles();
                            inputFileCount = 0;

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            currentTask = "Generating POS Attribute Files";

                            // This reuses POSExtraction's csv output when it exists. Otherwise it
                            // builds ptb csv POS files in a POS subfolder of the output folder,
                            // converts them, then deletes that subfolder so only attribute files
                            // remain.
                            if (posRun) {
                                outputDirectories.add(new DateFolder(new File(posAttrDir), startTime)); 
                                pu.posAttributes(posDirectory, posAttrDir);
                                
                            } else {
                                // posAttrDir may not exist yet; mkdirs below creates it along with
                                // the POS subfolder.
                                String posDir = posAttrDir + FS + "POS";
                                new File(posDir).mkdirs();
                                 outputDirectories.add(new DateFolder(new File(posDir), startTime));
                                pu.posProcessing(inDir, posDir, "ptb", "csv");
                                pu.posAttributes(posDir, posAttrDir);
                                deleteDir(new File(posDir));
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("ConceptList") && !task.isCancelled()) {

                            timer.start();
                            inputFileCount = 0;                 // counts # of files that will be created
                            numSteps = 2;                       // determines progress bar to be indefinite on wordlist
                            currentTask = "Generating Concept Lists";

                            boolean hasUserDirectory = false;
                            if (childElement.hasAttribute("outputDirectory")) {
                                hasUserDirectory = true;
                            }

                            logger.info("Concept List...");

                            //Set output directory for concept list from the config file
                            conceptListLocation = outputDirectory(childElement);

                            clRun = true;

                            //Accepts inputDirectory if specified, otherwise should automatically use the one above.
                            String indir = inputDirectory(childElement);

                            //Input directory to get file count, helpful for progress indiciator
                            File inDir = new File(indir);
                            File[] tempFiles = inDir.listFiles();

                            boolean runPOS = false, runMeta = false, usingMaster = false, union = false;

                            if (tempFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            for (int x = 0; x < tempFiles.length && !task.isCancelled(); x++) {
                                if (tempFiles[x].isFile() && !tempFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            String posType = "";
                            if (childElement.hasAttribute("runPOS")) {
                                posType = childElement.getAttributeNode("runPOS").getValue();
                                if (!posType.equals("")) {
                                    numSteps++;
                                    runPOS = true;

                                }
                            }

                            String metaThes = "";
                            if (childElement.hasAttribute("runMeta")) {
                                metaThes = childElement.getAttributeNode("runMeta").getValue();
                                if (!metaThes.equals("")) {
                                    numSteps++;
                                    runMeta = true;
                                }
                            }

                            if (childElement.hasAttribute("useMasterFormat")) {
                                usingMaster = childElement.getAttributeNode("useMasterFormat").getValue().equalsIgnoreCase("y");
                            }

                            // The progress total is files times steps. For example, 4 files with
                            // runPOS and runMeta set give numSteps 4 and 16 units, and runUnion
                            // adds one more for 17.
                            inputFileCount *= numSteps;

                            if (childElement.hasAttribute("runUnion")) {
                                union = childElement.getAttributeNode("runUnion").getValue().equalsIgnoreCase("y");
                            }

                            //If union list will be created, add one to progress denominator
                            if (union) {
                                inputFileCount++;
                            }

                            //POS List should be placed in directory created for concept list
                            File posDir = new File(conceptListLocation + FS + "wordlist");

                             // The wordlist folder is wiped in both branches, so stale files from
                             // an earlier run are not left where the concept lists are built from.
                             if (runPOS) {
                                   if (posDir.exists()) {
                                    deleteDir(posDir);
                                   }
                                posDir.mkdirs();
                                currentTask = "Generating Concept Lists: Running POS";
                           
                                outputDirectories.add(new DateFolder(posDir, startTime));
                               
                                pu.posProcessing(indir, posDir.getPath(), posType, "csv");

                            } else {

                                 if (posDir.exists()) {
                                    deleteDir(posDir);
                                   }
                                posDir.mkdirs();

                                currentTask = "Generating Concept Lists: Creating Word Lists";
                           
                                outputDirectories.add(new DateFolder(posDir, startTime));
                                
                                pu.wordList(indir, posDir.getPath());
                            }
                            // Lists go straight into userDirectory only when an outputDirectory is
                            // given and no case or keep step follows. Otherwise they are written
                            // to conceptListLocation, and the later steps move the final result.
                            if (hasUserDirectory && (caseFormat == null) && (!keepConcepts)) {
                                if (runMeta) {
                                    File convertedMaster = null;
                                    // A non-blank masterThesauriLocation causes the runMeta path
                                    // to be converted. The attribute's own value is only tested
                                    // for blankness.
                                    if (childElement.hasAttribute("masterThesauriLocation")) {
                                        String value = childElement.getAttributeNode("masterThesauriLocation").getValue().trim();
                                        if (!value.isEmpty()) {
                                            convertedMaster = convertMasterThesToMetaThesaurus(metaThes);
                                        }
                                    }
                                    // useMasterFormat "y" converts the runMeta path only when the
                                    // call above was skipped or returned null.
                                    if (usingMaster && (convertedMaster == null)) {
                                        convertedMaster = convertMasterThesToMetaThesaurus(metaThes);
                                    }
                                    
                                    // Plain lists go to tempConceptList first, and the meta
                                    // thesaurus pass writes the final files into userDirectory.
                                    File tempConcept = new File(conceptListLocation + FS + "tempConceptList");
                                   
                                     if (tempConcept.exists()) {
                                        deleteDir(tempConcept);
                                     }
                                    tempConcept.mkdirs();
                                    currentTask = "Generating Concept Lists: Creating Concept Lists";
                                   
                                    outputDirectories.add(new DateFolder(tempConcept, startTime));
                                   
                                    pu.conceptList(posDir.getPath(), tempConcept.getPath(), "single");
                                    // This repoints conceptListLocation to the temp folder, and it
                                    // is repointed to userDirectory a few lines below. Later steps
                                    // in this element read from userDirectory.
                                    conceptListLocation = tempConcept.getPath();
                                    currentTask = "Generating Concept Lists: Applying Meta Thesaurus";
                                   
                                    outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                    if (convertedMaster == null) {
                                        pu.metalist(metaThes, tempConcept.getPath(), userDirectory);
                                    } else {
                                        pu.metalist(convertedMaster.getPath(), tempConcept.getPath(), userDirectory);
                                    }
                            } else {
                                    currentTask = "Generating Concept Lists: Creating Concept Lists";
                                    
                                    outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                    pu.conceptList(posDir.getPath(), userDirectory, "single");
                                }
                                // From here on, the case and keep steps below read the user's
                                // folder.
                                conceptListLocation = userDirectory;
                                if (union) {
                                    File unionDir = new File(userDirectory + FS + "union");
                                   
                                    if (unionDir.exists()) {
                                        deleteDir(unionDir);
                                    }
                                    unionDir.mkdirs();
                                    currentTask = "Generating Concept Lists: Creating Union";
                                   
                                    outputDirectories.add(new DateFolder(unionDir, startTime));   
                                   
                                    // The union is built from userDirectory into its own union
                                    // subfolder. The subfolder is removed first so that an earlier
                                    // union does not remain.
                                    pu.unionconcept(userDirectory, unionDir.getPath());

                                    unionConceptListCreated = true;
                                    unionConceptDir = unionDir.getPath();
                                    timeConceptListCreated = System.nanoTime();

                                }
                            } else {
                                currentTask = "Generating Concept Lists: Creating Concept Lists";
                  
                                outputDirectories.add(new DateFolder(new File(conceptListLocation), startTime));
                                pu.conceptList(posDir.getPath(), conceptListLocation, "single");
                            }

                            // Each case or keep step reads conceptListLocation and then points it
                            // at its own output, so casing runs first and keepConcepts reads its
                            // result. Only "l" and "u" change anything; any other value leaves the
                            // lists as they are, though a FormatCase folder may still be created.
                            if (caseFormat != null) {
                                // With keepConcepts on, casing always goes to a FormatCase
                                // subfolder, so that keepConcepts can write the final files into
                                // userDirectory when one is given.
                                if (keepConcepts) {
                                    String tempDir = conceptListLocation + FS + "FormatCase";
                                    new File(tempDir).mkdirs();
                                    if (caseFormat.equalsIgnoreCase("l")) {
                                        // exceptionLocation is honoured only on this path, with
                                        // keepConcepts on and lowercase requested. The other
                                        // lowercase calls ignore it.
                                        if(childElement.hasAttribute("exceptionLocation")) {      
                                             pu.lowerCaseConcept(conceptListLocation, tempDir, childElement.getAttributeNode("exceptionLocation").getValue());
                                           
                                        }
                                        else {
                                             pu.lowerCaseConcept(conceptListLocation, tempDir);
                                        }
                                        conceptListLocation = tempDir;
                                    }
                                    if (caseFormat.equalsIgnoreCase("u")) {
                                        pu.upperCaseConcept(conceptListLocation, tempDir);
                                        conceptListLocation = tempDir;
                                    }
                                } else {
                                    // With no keep step following, casing writes straight into
                                    // userDirectory when one is given, and into a FormatCase
                                    // subfolder otherwise.
                                    if (hasUserDirectory) {
                                        if (caseFormat.equalsIgnoreCase("l")) {
                                            pu.lowerCaseConcept(conceptListLocation, userDirectory);
                                            conceptListLocation = userDirectory;
                                        }
                                        if (caseFormat.equalsIgnoreCase("u")) {
                                            pu.upperCaseConcept(conceptListLocation, userDirectory);
                                            conceptListLocation = userDirectory;
                                        }
                                    } else {
                                        String tempDir = conceptListLocation + FS + "FormatCase";
                                        new File(tempDir).mkdirs();
                                        if (caseFormat.equalsIgnoreCase("l")) {
                                            pu.lowerCaseConcept(conceptListLocation, tempDir);
                                            conceptListLocation = tempDir;
                                        }
                                        if (caseFormat.equalsIgnoreCase("u")) {
                                            pu.upperCaseConcept(conceptListLocation, tempDir);
                                            conceptListLocation = tempDir;
                                        }
                                    }
                                }
                            }

                            // The thesaurus passed here is the thes field as it stands. Without a
                            // user folder, the result goes to a KeepConcepts subfolder of whatever
                            // folder the previous step produced.
                            if (keepConcepts) {
                                if (hasUserDirectory) {
                                    pu.keepConcepts(conceptListLocation, userDirectory, thes);
                                    conceptListLocation = userDirectory;
                                } else {
                                    String tempDir = conceptListLocation + FS + "KeepConcepts";
                                    new File(tempDir).mkdirs();
                                    pu.keepConcepts(conceptListLocation, tempDir, thes);
                                    conceptListLocation = tempDir;
                                }
                            }

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("Anaphora") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Anaphora...");

                            //Accepts inputDirectory if specified, otherwise uses the default input directory
                            String inputDirectory = inputDirectory(childElement);

                            //Sets the default anaphora directory if "outputDirectory" is not specified in the XML file tag
                            String anaphora = outputDirectory(childElement);
                            //Ensure that the directory exists, and make it if it doesn't
                            new File(anaphora).mkdirs();

                            //Input Directory to calculate step numbers, if running POS
                            File inDir = new File(inputDirectory);

                            File[] inputFiles = inDir.listFiles();
                            currentTask = "Applying Pronoun Resolution";
                            inputFileCount = 0;

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            // Without earlier csv POS output, POS files are made under
                            // anaphora/POS with ptb tags and posDirectory is pointed there. The
                            // doubled count covers the POS pass plus the resolution pass.
                            if (!posRun) {
                                posDirectory = anaphora + FS + "POS";
                                new File(posDirectory).mkdirs();
                                numSteps = 2;
                                inputFileCount *= numSteps;
                                currentTask = "Applying Pronoun Resolution: Generating POS Files.";
                                outputDirectories.add(new DateFolder(new File(posDirectory), startTime));
                               pu.posProcessing(inputDirectory, posDirectory, "ptb", "csv");
                            }
                            //If "outputDirectory" is specified in the XML config file tag, set output directory to value specified
                            if (childElement.hasAttribute("outputDirectory")) {
                                if (!posRun){
                                    currentTask = "Applying Pronoun Resolution: Resolving Pronouns.";
                                }
                               
                                outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                
                                pu.anaphora(posDirectory, userDirectory); 
                                anaRun = true;
                                anaDir = userDirectory;
                            } else {
                               
                                if (!posRun){
                                    currentTask = "Applying Pronoun Resolution: Resolving Pronouns.";
                                }
                                
                                outputDirectories.add(new DateFolder(new File(anaphora), startTime));
                               
                                pu.anaphora(posDirectory, anaphora); 
                                anaRun = true;
                                anaDir = anaphora;
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));

                        }
                        if (childElement.getNodeName().equals("KeyWordInContext") && !task.isCancelled()) {
                            timer.start();
                            logger.info("KeyWordInContext...");
                            String keyWordInContext = outputDirectory(childElement);
                            String indir = inputDirectory(childElement);
                            File inDir = new File(indir);
                            File[] inputFiles = inDir.listFiles();
                            currentTask = "Generating Key Words in Context Files";
                            inputFileCount = 0;

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            // searchLength defaults to 1 and falls back to 1 on non-numeric text.
                            // Zero and negative values parse and pass through unchanged.
                            int searchLength = 1;
                            if (childElement.hasAttribute("searchLength")) {
                                try {
                                    searchLength = Integer.parseInt(childElement.getAttributeNode("searchLength").getValue());
                                } catch (NumberFormatException nfe) {
                                    searchLength = 1;
                                }
                            }

                            // The default folder is created even when the output goes to
                            // userDirectory.
                            new File(keyWordInContext).mkdirs();
                            //If "outputDirectory" is specified in the XML config file tag, set output directory to value specified
                            if (childElement.hasAttribute("outputDirectory")) {
                              
                                outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                pu.keyWordInContext(indir, userDirectory, searchLength);
                            } else {
                               
                                outputDirectories.add(new DateFolder(new File(keyWordInContext), startTime));
                                pu.keyWordInContext(indir, keyWordInContext, searchLength);
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("UnionKeyWordInContext") && !task.isCancelled()) {
                            timer.start();
                            logger.info("UnionKeyWordInContext...");
                            String unionKeyWordInContext = outputDirectory(childElement);
                            String indir = inputDirectory(childElement);
                            // The whole union counts as a single progress unit, whatever the
                            // number of inputs.
                            inputFileCount = 1;

                            currentTask = "Generating Key Word In Context Union File";
                            new File(unionKeyWordInContext).mkdirs();
                            if (childElement.hasAttribute("outputDirectory")) {
                              
                                outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                pu.unionKeyWordInContext(indir, userDirectory);
                            } else {
                               
                                outputDirectories.add(new DateFolder(new File(unionKeyWordInContext), startTime));
                                pu.unionKeyWordInContext(indir, unionKeyWordInContext);
                            }

                            // Every attribute of the element becomes a returned parameter.
                            HashMap<String, String> params = new HashMap<>();
                            NamedNodeMap attribs = childElement.getAttributes();
                            for (int j = 0; j < attribs.getLength(); j++) {
                                Node node = attribs.item(j);
                                params.put(node.getNodeName(), node.getNodeValue());
                            }

                            // outputDirectory is filled in only when absent, so the caller always
                            // finds that key. An attribute present in the config keeps its own
                            // value.
                            if (!params.containsKey("outputDirectory")) {
                                params.put("outputDirectory", unionKeyWordInContext);
                            }

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                            // Returning here gives the caller the parameters of this element plus
                            // the index of the next child to resume from. The steps record, the
                            // anywhereCommand call and the outputDirectories reset at the bottom
                            // of the loop are not reached for this element. Locals such as
                            // conceptListLocation and posDirectory start over on the resumed call.
                            return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i + 1);
                        }
                        if (childElement.getNodeName().equals("PositiveThesauri") && !task.isCancelled()) {
                            timer.start();
                            logger.info("PositiveThesauri...");
                            String positiveThesauri = outputDirectory(childElement);
                            String indir = inputDirectory(childElement);
                            // This starts at 1 and adds the visible files when word lists are
                            // built. For example, 4 files give 5 units; when POS output is reused
                            // it stays at 1.
                            inputFileCount = 1;
                            currentTask = "Generating Positive Thesaurus";

                            // With no csv POS run, word lists are built under
                            // positiveThesauri/wordlist and posDirectory is repointed there.
                            // Otherwise the folder from POSExtraction is read directly.
                            if (!posRun) {
                                File inDir = new File(indir);
                                File[] inputFiles = inDir.listFiles();
                                currentTask = "Generating Positive Thesaurus: Generating Word Lists.";
                                numSteps = 2;

                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }

                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }

                                posDirectory = positiveThesauri + FS + "wordlist";
                                new File(posDirectory).mkdirs();
                               
                                outputDirectories.add(new DateFolder(new File(posDirectory), startTime));
                                pu.wordList(indir, posDirectory);
                            }

                            new File(positiveThesauri).mkdirs();

                            //If "outputDirectory" is specified in the XML config file tag, set output directory to value specified
                            if (childElement.hasAttribute("outputDirectory")) {
                                if (numSteps == 2) {
                                    currentTask = "Generating Positive Thesaurus: Generating the Thesaurus File.";
                                }
                              
                                outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                pu.positiveThesauri(posDirectory, userDirectory);
                            } else {
                                 if (numSteps == 2) {
                                    currentTask = "Generating Positive Thesaurus: Generating the Thesaurus File.";
                                }
                                
                                outputDirectories.add(new DateFolder(new File(positiveThesauri), startTime));
                                pu.positiveThesauri(posDirectory, positiveThesauri);
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("MetaNetText") && !task.isCancelled()) {
                            timer.start();
                            logger.info("MetaNetText...");
                            String metaNetText = outputDirectory(childElement);
                            String indir = inputDirectory(childElement);

                            File metaThes = null;
                            boolean useMaster = false;

                            if (childElement.hasAttribute("useMasterFormat")) {
                                String value = childElement.getAttributeNode("useMasterFormat").getValue().trim();
                                if (value.equalsIgnoreCase("y")) {
                                    useMaster = true;
                                } 
                            }

                            // A non-blank masterThesauriLocation wins and is always converted.
                            if (childElement.hasAttribute("masterThesauriLocation")) {
                                String value = childElement.getAttributeNode("masterThesauriLocation").getValue().trim();
                                if (!value.isEmpty()) {
                                    metaThes = convertMasterThesToMetaThesaurus(value);
                                }
                            }

                            // Otherwise thesauriLocation is used as given, or converted when
                            // useMasterFormat is "y" in any case. thesauriLocation must then be
                            // present, because getAttributeNode returns null for an absent
                            // attribute.
                            if (metaThes == null) {
                                if (!useMaster) {
                                    metaThes = new File(childElement.getAttributeNode("thesauriLocation").getValue());
                                } else {
                                    metaThes = convertMasterThesToMetaThesaurus(childElement.getAttributeNode("thesauriLocation").getValue());
                                }
                            }
                            String thesaurus = metaThes.getPath();

                            currentTask = "Generating MetaNetwork Text Files";
                            File inDir = new File(indir);
                            File[] inputFiles = inDir.listFiles();
                            inputFileCount = 0;

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            new File(metaNetText).mkdirs();
                            //If "outputDirectory" is specified in the XML config file tag, set output directory to value specified
                            if (childElement.hasAttribute("outputDirectory")) {
                                
                                outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                pu.metanetText(indir, userDirectory, thesaurus);
                            } else {
                               
                                outputDirectories.add(new DateFolder(new File(metaNetText), startTime));
                                pu.metanetText(indir, metaNetText, thesaurus);
                            }

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("CRFSuggestion") && !task.isCancelled()) {
                            timer.start();
                            logger.info("CRF Thesauri Suggstion...");
                            String crf = outputDirectory(childElement);
                            String indir = inputDirectory(childElement);

                            new File(crf).mkdirs();
                            // mkdirs also returns false for an existing folder, so success is
                            // judged by isDirectory afterwards. A path that names an existing
                            // plain file ends the run here.
                            if (!new File(crf).isDirectory()) {
                                logger.fatal("Error: Specified outputDirectory \"" + crf + "\" is not a valid directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            File outputThes = null;
                            inputFileCount = 1;
                            currentTask = "Generating Suggested MetaNetwork Thesaurus (Unigrams Only)";
                            if (childElement.hasAttribute("outputDirectory")) {
                               
                                outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                pu.crfSuggestion(indir, userDirectory);
                                // Records where crfSuggestion's output file is expected.
                                // generatedThesaurus holds whichever thesaurus-producing element
                                // ran last.
                                outputThes = new File(userDirectory, "metaNetworkThes_suggestion.csv");
                            } else {
                               
                                outputDirectories.add(new DateFolder(new File(crf), startTime));
                                pu.crfSuggestion(indir, crf);
                                outputThes = new File(crf, "metaNetworkThes_suggestion.csv");
                            }

                            if (outputThes != null) {
                                generatedThesaurus = outputThes;
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("MetaNetThesSuggestionNGram") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Suggested MetaNetwork Thesaurus (NGrams Included)...");
                            String inDir = inputDirectory(childElement);
                            String outDir = outputDirectory(childElement);

                            new File(outDir).mkdirs();
                            if (!new File(outDir).isDirectory()) {
                                logger.fatal("Error: Specified outputDirectory \"" + outDir + "\" is not a valid directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            File outputThes = null;
                            inputFileCount = 1;
                            currentTask = "Generating Suggested MetaNetwork Thesaurus (NGrams Included)";
                            if (childElement.hasAttribute("outputDirectory")) {
                                
                                outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                pu.suggestNGramThes(inDir, userDirectory);
                                // The file name is fixed, so a later NGram suggestion run in the
                                // same folder reports the same path.
                                outputThes = new File(userDirectory, "suggestedMetaNetThes.csv");
                            } else {
                                
                                outputDirectories.add(new DateFolder(new File(outDir), startTime));
                                pu.suggestNGramThes(inDir, outDir);
                                outputThes = new File(outDir, "suggestedMetaNetThes.csv");
                            }

                            if (outputThes != null) {
                                generatedThesaurus = outputThes;
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if ((childElement.getNodeName().equals("FeatureExtraction") || childElement.getNodeName().equals("DataExtraction")) && !task.isCancelled()) {
                            timer.start();
                            logger.info("Data Extraction...");
                            String fe = outputDirectory(childElement);
                            String indir = inputDirectory(childElement);
                            currentTask = "Generating Data Extraction Files";
                            inputFileCount = 0;

                            File inDir = new File(indir);
                            File[] inputFiles = inDir.listFiles();

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            //Checks if fe outputDirectory exists, and creates it if it does not exist (and sub-directories of parent directory)
                            new File(fe).mkdirs();

                            boolean createUnion = false;
                            boolean createThes = false;

                            // Both flags match only an exact lowercase "y", unlike the
                            // case-insensitive checks used by other elements.
                            if (childElement.hasAttribute("union") && childElement.getAttributeNode("union").getValue().equals("y")) {
                                createUnion = true;
                            }

                            if (childElement.hasAttribute("createThesauri") && childElement.getAttributeNode("createThesauri").getValue().equals("y")) {
                                createThes = true;
                            }

                            if (createUnion) {
                                inputFileCount++;
                            }

                            if (createThes) {
                                // This triples the count, with the union unit included. For
                                // example, 5 files plus a union give 6 units, and createThesauri
                                // turns that into 18.
                                inputFileCount += (inputFileCount * 2);
                            }

                            // Fields, so the last data extraction folder survives resumed calls.
                            dataExtractionRan = true;
                            File unionDir = null;
                            //If "outputDirectory" is specified in the XML config file tag, set output directory to value specified
                            if (childElement.hasAttribute("outputDirectory")) {
                                
                                dataExtractionDir = userDirectory;
                                outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                                // The union folder is made before featureExtraction runs with
                                // createUnion true. An existing folder is reused along with its
                                // contents.
                                if (createUnion) {
                                    unionDir = new File(new File(userDirectory), "union");
                                    if (!unionDir.exists()) {
                                        unionDir.mkdirs();
                                    }
                                     outputDirectories.add(new DateFolder(unionDir, startTime));
                                }
                                pu.featureExtraction(indir, userDirectory, createUnion);

                                // With both flags set, thesauri are built beside the per-file
                                // output and again inside the union folder, each call reading and
                                // writing the same folder.
                                if (createThes && createUnion) {
                                    pu.dataExtractionThesauri(userDirectory, userDirectory);
                                    pu.dataExtractionThesauri(unionDir.getPath(), unionDir.getPath());
                                } else if (createThes) {
                                    pu.dataExtractionThesauri(userDirectory, userDirectory);
                                }
                                
                            } else {
                                
                                dataExtractionDir = fe;
                                outputDirectories.add(new DateFolder(new File(fe), startTime));
                                if (createUnion) {
                                    unionDir = new File(new File(fe), "union");
                                    if (!unionDir.exists()) {
                                        unionDir.mkdirs();
                                    }
                                    
                                    outputDirectories.add(new DateFolder(unionDir, startTime));
                                }
                                pu.featureExtraction(indir, fe, createUnion);

                                if (createThes && createUnion) {
                                    pu.dataExtractionThesauri(fe, fe);
                                    pu.dataExtractionThesauri(unionDir.getPath(), unionDir.getPath());
                                } else if (createThes) {
                                    pu.dataExtractionThesauri(fe, fe);
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("NamedEntityExtraction") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Named Entity Extraction...");
                            String ne = outputDirectory(childElement);
                            String indir = inputDirectory(childElement);
                            new File(ne).mkdirs();
                            boolean unionNamedEntities = false;

                            if (childElement.hasAttribute("createUnion") && childElement.getAttributeNode("createUnion").getValue().equalsIgnoreCase("y")) {
                                unionNamedEntities = true;
                            }

                            currentTask = "Generating Named Entity Extraction Files";
                            inputFileCount = 0;

                            File inDir = new File(indir);
                            File[] inputFiles = inDir.listFiles();

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            numSteps = 2;
                            // Two units per file cover POS tagging and entity extraction. For
                            // example, 5 files give 10.
                            inputFileCount *= numSteps;

                            if (unionNamedEntities) {
                                // numSteps becomes 3, but the total only gains one unit for the
                                // union, so 5 files give 11.
                                numSteps = 3;
                                inputFileCount += 1;
                            }

                            // This temporary folder sits under tempWorkspace, whose value comes
                            // from outside this method.
                            File tempPOS = new File(new File(tempWorkspace), "POS_NamedEntites");
                            // Clearing the folder keeps POS files from an earlier run out of the
                            // folder namedEntity is pointed at.
                            if (tempPOS.exists() && tempPOS.isDirectory()) {
                                deleteDir(tempPOS);
                            }
                            // mkdirs returns false when the folder already exists. The deletion
                            // just above is what keeps a second run from landing in this fatal
                            // exit.
                            if (!tempPOS.mkdirs()) {
                                logger.fatal("Unable to create temporary directory: " + tempPOS.getPath());
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            //pos processing on input and send to tempPOS
                            currentTask = "Generating Named Entity Extraction Files: Generating POS Files";
                          
                            outputDirectories.add(new DateFolder(tempPOS, startTime));
                           
                            // This asks for txt POS output, unlike the csv used by most other
                            // elements.
                            pu.posProcessing(indir, tempPOS.getPath(), "ptb", "txt");
                            
                            currentTask = "Generating Named Entity Extraction Files: Generating Named Entity Files";

                            //POS tagged files processing by namedEntities
                            if (childElement.hasAttribute("outputDirectory")) {
                                
                                outputDirectories.add(new DateFolder(new File(userDirectory), startTime));
                           
                                pu.namedEntity(tempPOS.getPath(), userDirectory);
                                if (unionNamedEntities) {
                                    File unionDir = new File(new File(userDirectory), "union");
                                    if (unionDir.exists() && unionDir.isDirectory()) {
                                        deleteDir(unionDir);
                                    }
                                    // mkdir creates one level only, so userDirectory or ne must
                                    // already exist. A union folder still present would also fail
                                    // here, which is why it is deleted first.
                                    if (!unionDir.mkdir()) {
                                        logger.fatal("Unable to create temporary directory: " + unionDir.getPath());
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }

                                    currentTask = "Generating Named Entity Extraction Files: Generating Named Entity Union";
                                    
                                    outputDirectories.add(new DateFolder(unionDir, startTime));
                                   
                                    pu.unionNamedEntities(userDirectory, unionDir.getPath());

                                    // These fields record only the most recent named-entity union.
                                    unionNamedEntitiesCreated = true;
                                    unionNamedEntitiesDir = unionDir.getPath();
                                    // nanoTime values are meaningful only when compared with other
                                    // nanoTime readings in the same JVM.
                                    timeNamedEntitiesCreated = System.nanoTime();
                                }
                            } else {
                                
                                outputDirectories.add(new DateFolder(new File(ne), startTime));
                                
                                pu.namedEntity(tempPOS.getPath(), ne);
                                if (unionNamedEntities) {
                                    File unionDir = new File(new File(ne), "union");
                                    if (unionDir.exists() && unionDir.isDirectory()) {
                                        deleteDir(unionDir);
                                    }
                                    if (!unionDir.mkdir()) {
                                        logger.fatal("Unable to create temporary directory: " + unionDir.getPath());
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }

                                    currentTask = "Generating Named Entity Extraction Files: Generating Named Entity Union";
                                    
                                    outputDirectories.add(new DateFolder(unionDir, startTime));
                                    
                                    pu.unionNamedEntities(ne, unionDir.getPath());

                                    unionNamedEntitiesCreated = true;
                                    unionNamedEntitiesDir = unionDir.getPath();
                                    timeNamedEntitiesCreated = System.nanoTime();
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("UnionConceptList") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Union Concept List...");
                            String ucl = outputDirectory(childElement);
                            inputFileCount = 1;

                            currentTask = "Generating Concept List Union File";

                            // clRun is a field, so a ConceptList run in an earlier call also
                            // silences these warnings, even though that call's conceptListLocation
                            // is gone.
                            if (!clRun) {
                                System.out.println("WARNING: No Concept Lists have been generated yet, and the behavior of this tag cannot be guarenteed to function properly.");
                                System.out.println("WARNING: Please generate Concept Lists prior to using the UnionConceptList tag.");
                            }

                            // An inputDirectory attribute is taken as written and skips the
                            // generation below. Otherwise a ConceptList earlier in this same call
                            // supplies the folder.
                            if (childElement.hasAttribute("inputDirectory")) {
                                conceptListLocation = childElement.getAttributeNode("inputDirectory").getValue();
                            } else if (conceptListLocation == null) {
                                conceptListLocation = "";
                            }

                            // With nothing to union yet, concept lists are first built from
                            // textDirectory. The same case and keep steps as ConceptList are
                            // applied, but always into subfolders.
                            if (conceptListLocation.equals("")) {

                                File inDir = new File(textDirectory);
                                File[] inputFiles = inDir.listFiles();
                               

                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }

                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }

                                // An existing folder with no visible files also ends the run here.
                                // Most elements stop only on an unreadable folder.
                                if (inputFileCount == 0) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }

                                // mkdir creates one level only, so the element's output folder
                                // must already exist for conceptList to appear.
                                conceptListLocation = outputDirectory(childElement) + FS + "conceptList";
                                new File(conceptListLocation).mkdir();

                                if (!posRun) {
                                    numSteps = 2;
                                    // inputFileCount started at 1 and then gained the file count.
                                    // For example, 3 files give 4, and this makes 7.
                                    inputFileCount += (inputFileCount - 1);
                                    currentTask = "Generating Concept List Union File: Generating Word Lists.";

                                    posDirectory = conceptListLocation + FS + "wordlist";

                                    new File(posDirectory).mkdirs();
                                    
                                    outputDirectories.add(new DateFolder(new File(posDirectory), startTime));
                                
                                    pu.wordList(textDirectory, posDirectory);
                                }
                              
                                currentTask = "Generating Concept List Union File: Generating Concept Lists.";
                                
                                outputDirectories.add(new DateFolder(new File(conceptListLocation), startTime));
                                
                                // posDirectory must name a folder here: either POSExtraction's
                                // output from this call or the word lists just made.
                                pu.conceptList(posDirectory, conceptListLocation, "single");
                                clRun = true;

                                // Unlike ConceptList, casing here always goes to a FormatCase
                                // subfolder and ignores exceptionLocation.
                                if (caseFormat != null) {
                                    String tempDir = conceptListLocation + FS + "FormatCase";
                                    new File(tempDir).mkdirs();
                                    if (caseFormat.equalsIgnoreCase("l")) {
                                        pu.lowerCaseConcept(conceptListLocation, tempDir);
                                        conceptListLocation = tempDir;
                                    }
                                    if (caseFormat.equalsIgnoreCase("u")) {
                                        pu.upperCaseConcept(conceptListLocation, tempDir);
                                        conceptListLocation = tempDir;
                                    }
                                }

                                if (keepConcepts) {
                                    String tempDir = conceptListLocation + FS + "KeepConcepts";
                                    new File(tempDir).mkdirs();
                                    pu.keepConcepts(conceptListLocation, tempDir, thes);
                                    conceptListLocation = tempDir;
                                }
                            }

                            if (childElement.hasAttribute("outputDirectory")) {
                           
                                   currentTask = "Generating Concept List Union File: Creating Union.";
                                
                                outputDirectories.add(new DateFolder(new File(userDirectory), startTime)); 
                                pu.unionconcept(conceptListLocation, userDirectory);
                                unionConceptListCreated = true;
                                unionConceptDir = userDirectory;
                                timeConceptListCreated = System.nanoTime();
                            } else {
                             
                                outputDirectories.add(new DateFolder(new File(ucl), startTime));      
                                pu.unionconcept(conceptListLocation, ucl);
                                unionConceptListCreated = true;
                                unionConceptDir = ucl;
                                timeConceptListCreated = System.nanoTime();
                            }

                            HashMap<String, String> params = new HashMap<>();
                            NamedNodeMap attribs = childElement.getAttributes();
                            for (int j = 0; j < attribs.getLength(); j++) {
                                Node node = attribs.item(j);
                                params.put(node.getNodeName(), node.getNodeValue());
                            }

                            if (!params.containsKey("outputDirectory")) {
                                params.put("outputDirectory", ucl);
                            }

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                            // The returned parameters always include outputDirectory, falling back
                            // to the element's default folder.
                            return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i + 1);
                        }
                        
                        // SEMANTIC NETWORK
                        if (childElement.getNodeName().equals("SemanticNetwork") && !task.isCancelled()) {
                            
                           
                            timer.start();
                            logger.info("Semantic Network...");                            
                            
                            String semanticNet = outputDirectory(childElement);
                            boolean tagExists = false;
                            String wlDir = semanticNet + FS + "wordList";
                            String clDir = semanticNet + FS + "conceptList";
                            String slDir = semanticNet + FS + "semanticList";
                            String propDir = semanticNet + FS + "properties";
                            String lowerCaseTextDir = semanticNet + FS + "lowerCaseText";
                 
                            // Only this first call uses mkdirs, so it also creates the element's
                            // output folder. The single-level mkdir calls after it rely on that
                            // parent already existing.
                            new File(wlDir).mkdirs(); //progress numerator
                            new File(clDir).mkdir(); //progress numerator
                            new File(slDir).mkdir(); //progress numerator
                            new File(propDir).mkdir();
                            new File(lowerCaseTextDir).mkdir(); //progress numerator
                            String userOutDir = semanticNet;
                            int ws = 1;
                            String direction = "";
                            String resetNum = "";
                            String textUnit = "";
                            String textAndReset = "";
                            String steps = "";
                            boolean reduced = false;

                            currentTask = "Generating Semantic Network";

                            // All four attributes are required; missing any one ends the run.
                            if (childElement.hasAttribute("windowSize") && childElement.hasAttribute("directional") && childElement.hasAttribute("resetNumber") && childElement.hasAttribute("textUnit")) {
                                // A non-numeric windowSize throws NumberFormatException, which
                                // nothing here catches, unlike searchLength.
                                ws = Integer.parseInt(childElement.getAttributeNode("windowSize").getValue());
                                direction = childElement.getAttributeNode("directional").getValue();
                                resetNum = childElement.getAttributeNode("resetNumber").getValue();
                                textUnit = childElement.getAttributeNode("textUnit").getValue();
                                //programmatically extend window size to encompass everything
                                if(childElement.hasAttribute("useAllWordsAsWindowSize")){
                                    String windowSizeValue = childElement.getAttributeNode("useAllWordsAsWindowSize").getValue().trim();
                                    if(windowSizeValue.equalsIgnoreCase("y")){
                                        if(!textUnit.equalsIgnoreCase("S")){
                                            textUnit = "S"; //set to sentences            
                                        }
                                        // This replaces the configured windowSize with a fixed
                                        // value and forces the sentence text unit. windowSize must
                                        // still be present and numeric, because it is parsed
                                        // first.
                                        ws = 2147483;
                                    }
                                }
                                

                                // "b", in any case, turns on the reduced flag passed to
                                // semanticnet.
                                if (direction.equalsIgnoreCase("b")) {
                                    reduced = true;
                                }
                                // textUnit "a", in any case, forces resetNum to "0". Only then may
                                // resetNumber be blank; any other unit needs a non-blank value or
                                // the run ends.
                                if (textUnit.equalsIgnoreCase("a")) {
                                    resetNum = "0";
                                } else if (resetNum.equals("")) {
                                    logger.fatal("Please provide a value for the resetNumber");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                            } else {
                                logger.fatal("Please verify that the config file includes windowSize, directional, resetNumber, and TextUnit attributes.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            if (childElement.hasAttribute("outputDirectory")) {
                                // userOutDir receives only the final network. The intermediate
                                // folders stay under the element's default output folder.
                                userOutDir = userDirectory;
                            }

                            // A steps attribute, even a blank one, takes precedence over the steps
                            // collected so far.
                            if (childElement.hasAttribute("steps")) {
                                steps = childElement.getAttributeNode("steps").getValue();
                            } else if (stepsBuffer.length() != 0) {
                                // This drops the trailing "::" of the last record, so
                                // "A/B,x=1::C/D::" becomes "A/B,x=1::C/D". Records are appended
                                // only after an element finishes, so this element itself is never
                                // included.
                                steps = stepsBuffer.substring(0, stepsBuffer.length() - 2);
                            }

                            if (childElement.hasAttribute("inputDirectory")) {
                                tagExists = true;
                            }

                            String indir = inputDirectory(childElement);

                            File inDir = new File(indir);
                            File[] inputFiles = inDir.listFiles();
                            inputFileCount = 0;

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            numSteps = 7;
                            // Seven units per file. For example, 3 files give 21.
                            inputFileCount *= numSteps;

                            // Without csv POS output, the text is lowercased and word lists are
                            // built from it. With it, the POS output is lowercased into wordList
                            // and the text is lowercased separately.
                            if (!posRun) {
                                currentTask = "Generating Semantic Networks: Lowercasing Text.";
                                outputDirectories.add(new DateFolder(new File(lowerCaseTextDir), startTime));
                                ppu.lowerCase(indir, lowerCaseTextDir); //progress numerator
                                currentTask = "Generating Semantic Networks: Generating Word Lists.";
                                outputDirectories.add(new DateFolder(new File(wlDir), startTime));
                                pu.wordList(lowerCaseTextDir, wlDir); //progress numerator
                            } else {
                                
                                currentTask = "Generating Semantic Networks: Lowercasing Concepts.";
                                outputDirectories.add(new DateFolder(new File(wlDir), startTime));
                                pu.lowerCaseConcept(posDirectory, wlDir);
                                currentTask = "Generating Semantic Networks: Lowercasing Text.";
                                outputDirectories.add(new DateFolder(new File(lowerCaseTextDir), startTime));
                                ppu.lowerCase(indir, lowerCaseTextDir);
                            }

                            // For example, textUnit "S" with resetNumber "1" gives "S=1", while
                            // "A" passes just "A".
                            if (textUnit.equalsIgnoreCase("A")) {
                                textAndReset = "A";
                            } else {
                                textAndReset = textUnit + "=" + resetNum;
                            }

                            currentTask = "Generating Semantic Networks: Generating Concept Lists.";
                            outputDirectories.add(new DateFolder(new File(clDir), startTime));
                            pu.conceptList(wlDir, clDir, "single"); //progress numerator

                            currentTask = "Generating Semantic Networks: Generating Semantic Lists.";
                          
                            outputDirectories.add(new DateFolder(new File(slDir), startTime));
                            pu.semanticlist(lowerCaseTextDir, slDir, ws, direction, textAndReset, textDirection); //progress numerator

                            String propertiesInDir = propertiesDirectory(childElement);

                            currentTask = "Generating Semantic Networks: Generating Properties.";
                            
                            outputDirectories.add(new DateFolder(new File(propDir), startTime));
                            pu.properties(propertiesInDir, propDir); //progress numerator

                            currentTask = "Generating Semantic Networks: Augmenting Properties.";                            
                            // startTime is moved forward here. This folder and every folder
                            // registered after it carry the new time, while earlier registrations
                            // keep the old one. The new value also carries into later elements.
                            startTime = System.currentTimeMillis();
                            outputDirectories.add(new DateFolder(new File(propDir), startTime));
                            pu.augmentProperties(propDir, propDir, "" + ws, direction, textAndReset, steps);

                            currentTask = "Generating Semantic Networks: Creating Semantic Networks.";
                           
                            outputDirectories.add(new DateFolder(new File(userOutDir), startTime));
                            pu.semanticnet(clDir, slDir, propDir, userOutDir, reduced);
                            
                            semanticNetworkDirectory = userOutDir;
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        
                        // CONCEPT NETWORK
                        if (childElement.getNodeName().equals("ConceptNetwork") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Concept Network...");
                            String semanticNet = outputDirectory(childElement);
                            boolean tagExists = false;
                            String wlDir = semanticNet + FS + "wordList";
                            String clDir = semanticNet + FS + "conceptList";                                              
                            String propDir = semanticNet + FS + "properties";
                            String lowerCaseTextDir = semanticNet + FS + "lowerCaseText";
                        
                            // Only this call creates the element's output folder; the mkdir calls
                            // after it depend on it.
                            new File(wlDir).mkdirs();   //progress numerator
                            new File(clDir).mkdir();    //progress numerator
                            new File(propDir).mkdir();
                            new File(lowerCaseTextDir).mkdir(); //progress numerator
                            String userOutDir = semanticNet;
                            int ws = 1;                                                          
                            String steps = "";

                            currentTask = "Generating Concept Network";

                            if (childElement.hasAttribute("outputDirectory")) {
                                userOutDir = userDirectory;
                            }
                            
                            if (childElement.hasAttribute("steps")) {
                                steps = childElement.getAttributeNode("steps").getValue();
                            } else if (stepsBuffer.length() != 0) {
                                steps = stepsBuffer.substring(0, stepsBuffer.length() - 2);
                            }

                            if (childElement.hasAttribute("inputDirectory")) {
                                tagExists = true;
                            }

                            String indir = inputDirectory(childElement);                            

                            File inDir = new File(indir);
                            File[] inputFiles = inDir.listFiles();
                            inputFileCount = 0;

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            numSteps = 6;
                            // Six units per file. For example, 3 files give 18.
                            inputFileCount *= numSteps;

                            if (!posRun) {
                                currentTask = "Generating Concept Networks: Lowercasing Text.";
                                outputDirectories.add(new DateFolder(new File(lowerCaseTextDir), startTime));
                                ppu.lowerCase(indir, lowerCaseTextDir); //progress numerator
                                currentTask = "Generating Concept Networks: Generating Word Lists.";

                               
                              
                                outputDirectories.add(new DateFolder(new File(wlDir), startTime));    
                                pu.wordList(lowerCaseTextDir, wlDir); //progress numerator
                            } else {
                                currentTask = "Generating Concept Networks: Lowercasing Concepts.";
                                outputDirectories.add(new DateFolder(new File(wlDir), startTime));
                                pu.lowerCaseConcept(posDirectory, wlDir);
                                currentTask = "Generating Concept Networks: Lowercasing Text.";
                                outputDirectories.add(new DateFolder(new File(lowerCaseTextDir), startTime));
                                ppu.lowerCase(indir, lowerCaseTextDir);
                            }

                            currentTask = "Generating Concept Networks: Generating Concept Lists."; 
                            outputDirectories.add(new DateFolder(new File(clDir), startTime));
                            pu.conceptList(wlDir, clDir, "single"); //progress numerator

                            String propertiesInDir = propertiesDirectory(childElement);
                            currentTask = "Generating Concept Networks: Generating Properties.";
                            
                            outputDirectories.add(new DateFolder(new File(propDir), startTime));
                            pu.properties(propertiesInDir, propDir); //progress numerator
                            // Only the augmenting and network folders below get the later time.
                            startTime = System.currentTimeMillis();
                            currentTask = "Generating Concept Networks: Augmenting Properties.";
                           
                            outputDirectories.add(new DateFolder(new File(propDir), startTime));
                            // The literal string "null" is passed for window size, direction and
                            // text unit, unlike the semantic network elements, which pass their
                            // real values.
                            pu.augmentProperties(propDir, propDir, "null", "null", "null", steps);

                            currentTask = "Generating Concept Networks: Creating Concept Networks.";
                           
                            outputDirectories.add(new DateFolder(new File(userOutDir), startTime));
                            pu.conceptNetwork(clDir, propDir, userOutDir);
                            
                            conceptNetworkDirectory = userOutDir;
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        
                        // SEMANTIC NETWORK LIST
                        if (childElement.getNodeName().equals("SemanticNetworkList") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Semantic Network List...");
                            String semanticNet = outputDirectory(childElement);
                            boolean tagExists = false;
                            String wlDir = semanticNet + FS + "wordList";
                            String clDir = semanticNet + FS + "conceptList";
                            String slDir = semanticNet + FS + "semanticList";
                            String lowerCaseTextDir = semanticNet + FS + "lowerCaseText";
                      
                            // Only this call creates the parent folder that the following mkdir
                            // calls need.
                            new File(wlDir).mkdirs();   //progress numerator
                            new File(clDir).mkdir();    //progress numerator
                            new File(slDir).mkdir();    //progress numerator
                            new File(lowerCaseTextDir).mkdir();  //progress numerator
                            String userOutDir = semanticNet;
                            int ws = 1;
                            String direction = "";
                            String resetNum = "";
                            String textUnit = "";
                            String textAndReset = "";

                            //Checks for all needed attributes, then sets values
                            if (childElement.hasAttribute("windowSize") && childElement.hasAttribute("directional") && childElement.hasAttribute("resetNumber") && childElement.hasAttribute("textUnit")) {
                                ws = Integer.parseInt(childElement.getAttributeNode("windowSize").getValue());
                                direction = childElement.getAttributeNode("directional").getValue();
                                resetNum = childElement.getAttributeNode("resetNumber").getValue();
                                textUnit = childElement.getAttributeNode("textUnit").getValue();
                                //programmatically extend window size to encompass everything
                                if(childElement.hasAttribute("useAllWordsAsWindowSize")){
                                    String windowSizeValue = childElement.getAttributeNode("useAllWordsAsWindowSize").getValue().trim();
                                    if(windowSizeValue.equalsIgnoreCase("y")){
                                        if(!textUnit.equalsIgnoreCase("S")){
                                            textUnit = "S"; //set to sentences            
                                        }
                                        // As in SemanticNetwork, the fixed window replaces the
                                        // parsed one and the text unit is forced to sentences.
                                        ws = 2147483;
                                    }
                                }
                            } else {
                                logger.fatal("Please verify that the config file includes windowSize, directional, resetNumber, and TextUnit attributes.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            if (childElement.hasAttribute("outputDirectory")) {
                                userOutDir = userDirectory;
                            }

                            if (childElement.hasAttribute("inputDirectory")) {
                                tagExists = true;
                            }

                            String indir = inputDirectory(childElement);
                            File inDir = new File(indir);
                            File[] inputFiles = inDir.listFiles();
                            inputFileCount = 0;
                            currentTask = "Generating Semantic Lists";

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            numSteps = 4;
                            // Four units per file. For example, 3 files give 12.
                            inputFileCount *= numSteps;

                            // A posAttributeList attribute, even a blank one, takes precedence
                            // over posRun. Its folder is lowercased into wordList.
                            if (childElement.hasAttribute("posAttributeList")) {
                                String dir = childElement.getAttributeNode("posAttributeList").getValue();
                                currentTask = "Generating Semantic Lists: Lowercasing Concepts.";
                                
                                outputDirectories.add(new DateFolder(new File(wlDir), startTime));
                                pu.lowerCaseConcept(dir, wlDir);
                                currentTask = "Generating Semantic Lists: Lowercasing Text.";
                                outputDirectories.add(new DateFolder(new File(lowerCaseTextDir), startTime));
                                ppu.lowerCase(indir, lowerCaseTextDir); //progress numerator
                            } else if (!posRun) {
                                currentTask = "Generating Semantic Lists: Lowercasing Text.";
                                
                                outputDirectories.add(new DateFolder(new File(lowerCaseTextDir), startTime));
                                ppu.lowerCase(indir, lowerCaseTextDir); //progress numerator
                                currentTask = "Generating Semantic Lists: Generating Word Lists.";
                                outputDirectories.add(new DateFolder(new File(wlDir), startTime));
                                pu.wordList(lowerCaseTextDir, wlDir); //progress numerator

                            } else {
                                currentTask = "Generating Semantic Lists: Lowercasing Concepts.";
                               
                                outputDirectories.add(new DateFolder(new File(wlDir), startTime));
                                pu.lowerCaseConcept(posDirectory, wlDir);
                                currentTask = "Generating Semantic Lists: Lowercasing Text.";
                               
                                outputDirectories.add(new DateFolder(new File(lowerCaseTextDir), startTime));
                                ppu.lowerCase(indir, lowerCaseTextDir);
                            }

                            if (textUnit.equalsIgnoreCase("A")) {
                                textAndReset = "A";
                            } else {
                                textAndReset = textUnit + "=" + resetNum;
                            }

                            currentTask = "Generating Semantic Lists: Generating Concept Lists.";
                          
                            outputDirectories.add(new DateFolder(new File(clDir), startTime));
                            pu.conceptList(wlDir, clDir, "single"); //progress numerator
                            
                            outputDirectories.add(new DateFolder(new File(userOutDir), startTime));
                            // Semantic lists go straight into the output folder; no properties or
                            // network step follows in this element.
                            pu.semanticlist(lowerCaseTextDir, userOutDir, ws, direction, textAndReset, textDirection); //progress numerator
                           
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        
                        // METANETWORK
                        if (childElement.getNodeName().equals("MetaNetwork") && !task.isCancelled()) {
                            timer.start();
                            logger.info("MetaNetwork...");

                            inputFileCount = 0;
                            boolean reduced = false;
                            String metaNet = outputDirectory(childElement);
                            boolean tagExists = false;
                            String wlDir = metaNet + FS + "wordList";
                            String clDir = metaNet + FS + "conceptList";
                            String slDir = metaNet + FS + "semanticList";
                            String mlDir = metaNet + FS + "metaList";
                            String propDir = metaNet + FS + "properties";
                            String lowerCaseTextDir = metaNet + FS + "lowerCaseText";
                           
                            // Only this call creates the output folder that the single-level mkdir
                            // calls rely on.
                            new File(wlDir).mkdirs(); //progress numerator
                            new File(clDir).mkdir(); //progress numerator
                            new File(slDir).mkdir(); //progress numerator
                            new File(mlDir).mkdir(); //progress numerator
                            new File(propDir).mkdir(); //progress numerator
                            new File(lowerCaseTextDir).mkdir(); //progress numerator
                            String userOutDir = metaNet;
                            int ws = 1;
                            String direction = "";
                            String resetNum = "";
                            String textUnit = "";
                            String tlDir = "";
                            String textAndReset = "";
                            String steps = "";

                            // Besides the four window attributes, at least one of thesauriLocation
                            // or masterThesauriLocation is required.
                            if (childElement.hasAttribute("windowSize") && childElement.hasAttribute("directional") && childElement.hasAttribute("resetNumber") && childElement.hasAttribute("textUnit") && (childElement.hasAttribute("thesauriLocation") || childElement.hasAttribute("masterThesauriLocation"))) {
                                ws = Integer.parseInt(childElement.getAttributeNode("windowSize").getValue());
                                direction = childElement.getAttributeNode("directional").getValue();
                                resetNum = childElement.getAttributeNode("resetNumber").getValue();
                                textUnit = childElement.getAttributeNode("textUnit").getValue();
                                //programmatically extend window size to encompass everything
                                if(childElement.hasAttribute("useAllWordsAsWindowSize")){
                                    String windowSizeValue = childElement.getAttributeNode("useAllWordsAsWindowSize").getValue().trim();
                                    if(windowSizeValue.equalsIgnoreCase("y")){
                                        if(!textUnit.equalsIgnoreCase("S")){
                                            textUnit = "S"; //set to sentences            
                                        }
                                        // As in SemanticNetwork, the fixed window replaces the
                                        // parsed one and the text unit is forced to sentences.
                                        ws = 2147483;
                                    }
                                }
                                                                
                                if (direction.equalsIgnoreCase("b")) {
                                    reduced = true;
                                }

                                File metaThes = null;
                                boolean useMaster = false;
                                if (childElement.hasAttribute("useMasterFormat")) {
                                    String value = childElement.getAttributeNode("useMasterFormat").getValue().trim();
                                    if (value.equalsIgnoreCase("y")) {
                                        useMaster = true;
                                    } 
                                }

                                // A non-blank masterThesauriLocation is converted and wins over
                                // thesauriLocation and useMasterFormat.
                                if (childElement.hasAttribute("masterThesauriLocation")) {
                                    String value = childElement.getAttributeNode("masterThesauriLocation").getValue().trim();
                                    if (!value.isEmpty()) {
                                        metaThes = convertMasterThesToMetaThesaurus(value);
                                    }
                                }

                                if (metaThes == null) {
                                    if (!useMaster) {
                                        metaThes = new File(childElement.getAttributeNode("thesauriLocation").getValue());
                                    } else {
                                        metaThes = convertMasterThesToMetaThesaurus(childElement.getAttributeNode("thesauriLocation").getValue());
                                    }
                                }
                                // A null here covers both conversion paths. Only on this path and
                                // the missing-attribute path below is Vars.process destroyed
                                // before exit.
                                if (metaThes == null) {
                                    logger.fatal("NULL");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                                tlDir = metaThes.getPath();
                            } else {
                                logger.fatal("Please verify that the config file includes windowSize, directional, resetNumber,thesauriLocation and TextUnit attributes.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            if (childElement.hasAttribute("outputDirectory")) {
                                userOutDir = userDirectory;
                            }

                            if (childElement.hasAttribute("inputDirectory")) {
                                tagExists = true;
                            }

                            String indir = inputDirectory(childElement);
                            File inDir = new File(indir);
                            File[] inputFiles = inDir.listFiles();

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            numSteps = 9;
                            // Nine units per file. For example, 3 files give 27.
                            inputFileCount *= numSteps;

                            currentTask = "Generating MetaNetworks";

                            //A "steps" attribute, even a blank one, takes precedence over the collected steps
                            if (childElement.hasAttribute("steps")) {
                                steps = childElement.getAttributeNode("steps").getValue();
                            } else if (stepsBuffer.length() != 0) {
                                steps = stepsBuffer.substring(0, stepsBuffer.length() - 2);
                            }
                            // Unlike SemanticNetworkList, a blank posAttributeList here is ignored
                            // and the posRun branches decide.
                            if (childElement.hasAttribute("posAttributeList") && !childElement.getAttributeNode("posAttributeList").getValue().trim().equals("")) {
                                
                                String dir = childElement.getAttributeNode("posAttributeList").getValue();
                                currentTask = "Generating MetaNetworks: Lowercasing Concepts.";
                                
                                outputDirectories.add(new DateFolder(new File(wlDir), startTime));
                                pu.lowerCaseConcept(dir, wlDir);
                                currentTask = "Generating MetaNetworks: Lowercasing Text.";
                                outputDirectories.add(new DateFolder(new File(lowerCaseTextDir), startTime));
                                ppu.lowerCase(indir, lowerCaseTextDir); //progress numerator

                            } else if (!posRun) {
                                currentTask = "Generating MetaNetworks: Lowercasing Text.";  
                               
                                outputDirectories.add(new DateFolder(new File(lowerCaseTextDir), startTime));
                                ppu.lowerCase(indir, lowerCaseTextDir); //progress numerator
                                currentTask = "Generating MetaNetworks: Generating Word Lists.";  
                               
                                outputDirectories.add(new DateFolder(new File(wlDir), startTime));
                                pu.wordList(lowerCaseTextDir, wlDir); //progress numerator
                            } else {
                                currentTask = "Generating MetaNetworks: Lowercasing Concepts.";  
                               
                                outputDirectories.add(new DateFolder(new File(wlDir), startTime));
                                pu.lowerCaseConcept(posDirectory, wlDir);
                                currentTask = "Generating MetaNetworks: Lowercasing Text.";  
                               
                                outputDirectories.add(new DateFolder(new File(lowerCaseTextDir), startTime));
                                ppu.lowerCase(indir, lowerCaseTextDir);
                            }

                            if (textUnit.equalsIgnoreCase("A")) {
                                textAndReset = "A";
                            } else {
                                textAndReset = textUnit + "=" + resetNum;
                            }

                            currentTask = "Generating MetaNetworks: Generating Concept Lists.";
                            
                            outputDirectories.add(new DateFolder(new File(clDir), startTime));
                            pu.conceptList(wlDir, clDir, "single"); //progress numerator

                            currentTask = "Generating MetaNetworks: Generating Semantic Lists.";
                           
                            outputDirectories.add(new DateFolder(new File(slDir), startTime));
                            pu.semanticlist(lowerCaseTextDir, slDir, ws, direction, textAndReset, textDirection); //progress numerator

                            String propertiesInDir = propertiesDirectory(childElement);
                            currentTask = "Generating MetaNetworks: Generating Properties Files.";
                            
                            outputDirectories.add(new DateFolder(new File(propDir), startTime));
                            pu.properties(propertiesInDir, propDir); //progress numerator

                            currentTask = "Generating MetaNetworks: Augmenting Properties.";
                            startTime = System.currentTimeMillis();
                           
                            outputDirectories.add(new DateFolder(new File(propDir), startTime));
                            pu.augmentProperties(propDir, propDir, "" + ws, direction, textAndReset, steps);

                            currentTask = "Generating MetaNetworks: Generating Meta Lists.";
                            
                            outputDirectories.add(new DateFolder(new File(mlDir), startTime));
                            // Meta lists combine the chosen thesaurus file with the concept lists
                            // built just above.
                            pu.metalist(tlDir, clDir, mlDir);

                            currentTask = "Generating MetaNetworks: Creating MetaNetworks.";
                           
                            outputDirectories.add(new DateFolder(new File(userOutDir), startTime));
                            pu.metanet(mlDir, slDir, propDir, userOutDir, reduced);

                            // This advances startTime a second time, so only the
                            // attribute-conversion registration below carries the latest value.
                            startTime = System.currentTimeMillis();
                            
                            currentTask = "Generating MetaNetworks: Converting Attributes to Properties.";
                            
                            outputDirectories.add(new DateFolder(new File(userOutDir), startTime));
                            // This converts in place, reading and writing the final output folder.
                            pu.attributesToProperties(userOutDir, userOutDir);

                            metaNetworkDirectory = userOutDir;
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("NGramExtraction") && !task.isCancelled()) {
                            timer.start();
                            logger.info("N-Gram Extraction...");
                            String outDir = outputDirectory(childElement);

                            String userDir = outDir;
                            //If "outputDirectory" is specified in the XML config file tag, set output directory to value specified
                            if (childElement.hasAttribute("outputDirectory")) {
                                userDir = userDirectory;
                            }
                            
                            // The text and WordList folders go under the element's default output
                            // folder, while concept lists and the union go under userDir.
                            File outText = new File(outDir, "text");
                            File outWL = new File(outDir, "WordList");
                            // outUL is made with mkdir, so it appears only if userDir already
                            // exists.
                            File outUL = new File(userDir, "union");

                            outText.mkdirs();
                            outWL.mkdir();
                            // Creating the union folder is not checked, and it is made even when
                            // no union is requested.
                            outUL.mkdir();

                            // ngram is passed on as text, defaulting to "2". bigramtext receives
                            // it unparsed.
                            String ngram = "2";
                            if (childElement.hasAttribute("ngram")) {
                                ngram = childElement.getAttributeNode("ngram").getValue();
                            }

                            File inDir = new File(inputDirectory(childElement));
                            File[] inputFiles = inDir.listFiles();
                            inputFileCount = 0;
                            currentTask = "Generating N-Gram Extraction Files";

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            numSteps = 3;
                            // Three units per file. For example, 3 files give 9, and a union adds
                            // one more.
                            inputFileCount *= numSteps;

                            //Bigram Text Extraction
                           
                            currentTask = "Generating N-Gram Extraction Files: Generating BiGram Text Files.";
                            
                            outputDirectories.add(new DateFolder(outText, startTime));
                            pu.bigramtext(inputDirectory(childElement), outText.getAbsolutePath(), ngram);
                            //Word List Extraction
                            currentTask = "Generating N-Gram Extraction Files: Generating Word Lists.";
                           
                            outputDirectories.add(new DateFolder(outWL, startTime));
                            pu.wordList(outText.getAbsolutePath(), outWL.getAbsolutePath());
                            //Concept List Extraction
                            currentTask = "Generating N-Gram Extraction Files: Generating Concept Lists.";
                           
                            outputDirectories.add(new DateFolder(new File(userDir), startTime));
                            // Concept lists are built in "ngram" mode, unlike the "single" mode
                            // used elsewhere.
                            pu.conceptList(outWL.getAbsolutePath(), userDir, "ngram");

                            //Union File Extraction
                            if (childElement.hasAttribute("createUnion") && childElement.getAttributeNode("createUnion").getValue().equalsIgnoreCase("y")) {
                                currentTask = "Generating N-Gram Extraction Files: Creating Union File.";
                                inputFileCount++;
                                
                                outputDirectories.add(new DateFolder(outUL, startTime));
                                pu.unionconcept(userDir, outUL.getAbsolutePath());
                                HashMap<String, String> params = new HashMap<>();
                                NamedNodeMap attribs = childElement.getAttributes();
                                for (int j = 0; j < attribs.getLength(); j++) {
                                    Node node = attribs.item(j);
                                    params.put(node.getNodeName(), node.getNodeValue());
                                }

                                // outputDirectory is always overwritten with userDir, so the
                                // caller gets the folder that holds the concept lists.
                                params.put("outputDirectory", userDir);

                                // This returns only when a union was made; without one, the loop
                                // carries on to the next child.
                                return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i + 1);
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        
                        // METANETWORK LIST
                        if (childElement.getNodeName().equals("MetaNetworkList") && !task.isCancelled()) {
                            timer.start();
                            logger.info("MetaNetwork List...");
                            String metaNet = outputDirectory(childElement);

                            String wlDir = metaNet + FS + "wordList";
                            String clDir = metaNet + FS + "conceptList";
                            String lowerCaseTextDir = metaNet + FS + "lowerCaseText";
                       
                            // Only this call creates the output folder that the two mkdir calls
                            // below need.
                            new File(wlDir).mkdirs(); //progress numerator
                            new File(clDir).mkdir(); //progress numerator
                            new File(lowerCaseTextDir).mkdir(); //progress numerator
                            String userOutDir = metaNet;
                            int ws = 1;
                            String tl = "";

                            // thesauriLocation is required even when masterThesauriLocation is
                            // given, because the master check sits inside this branch.
                            if (childElement.hasAttribute("thesauriLocation")) {
                                
                                boolean useMaster = false;
                                if (childElement.hasAttribute("useMasterFormat")) {
                                    String value = childElement.getAttributeNode("useMasterFormat").getValue().trim();
                                    if (value.equalsIgnoreCase("y")) {
                                        useMaster = true;
                                    } 
                                }

                                File metaThes = null;
                                if (childElement.hasAttribute("masterThesauriLocation")) {
                                    String value = childElement.getAttributeNode("masterThesauriLocation").getValue().trim();
                                    if (!value.isEmpty()) {
                                        metaThes = convertMasterThesToMetaThesaurus(value);
                                    }
                                }

                                if (metaThes == null) {
                                    if (!useMaster) {
                                        metaThes = new File(childElement.getAttributeNode("thesauriLocation").getValue());
                                    } else {
                                        metaThes = convertMasterThesToMetaThesaurus(childElement.getAttributeNode("thesauriLocation").getValue());
                                    }
                                }
                                tl = metaThes.getPath();
                            } else {
                                logger.fatal("Please verify that the config file includes the thesauriLocation attribute.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            if (childElement.hasAttribute("outputDirectory")) {
                                userOutDir = userDirectory;
                            }

                            String indir = inputDirectory(childElement);

                            File inDir = new File(indir);
                            File[] inputFiles = inDir.listFiles();
                            inputFileCount = 0;
                            currentTask = "Generating MetaNetwork Lists";

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            numSteps = 4;
                            // Four units per file. For example, 3 files give 12.
                            inputFileCount *= numSteps;

                            currentTask = "Generating MetaNetwork Lists: Lowercasing Text.";
                            
                            outputDirectories.add(new DateFolder(new File(lowerCaseTextDir), startTime));
                            ppu.lowerCase(indir, lowerCaseTextDir); //progress numerator
                            currentTask = "Generating MetaNetwork Lists: Generating Word Lists.";
                            
                            outputDirectories.add(new DateFolder(new File(wlDir), startTime));
                            pu.wordList(lowerCaseTextDir, wlDir); //progress numerator
                            currentTask = "Generating MetaNetwork Lists: Generating Concept Lists.";
                            
                            outputDirectories.add(new DateFolder(new File(clDir), startTime));
                            pu.conceptList(wlDir, clDir, "single"); //progress numerator

                            currentTask = "Generating MetaNetwork Lists: Creating MetaNetwork Lists.";
                            
                            outputDirectories.add(new DateFolder(new File(userOutDir), startTime));
                            pu.metalist(tl, clDir, userOutDir);

                            boolean union = false;
                            if (childElement.hasAttribute("runUnion")) {

                                String value = childElement.getAttributeNode("runUnion").getValue().trim();
                                if (value.equalsIgnoreCase("y")) {
                                    union = true;
                                } 
                            }

                            if (union) {
                                File unionDir = new File(userOutDir, "union");

                                if (!unionDir.exists()) {
                                    unionDir.mkdirs();
                                }

                                // Success is judged by existence, so a union folder left from an
                                // earlier run is reused with its contents.
                                if (!unionDir.exists()) {
                                    logger.fatal("Unable to create union directory for MetaNetwork Lists.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }

                                currentTask = "Generating MetaNetwork Lists: Creating MetaNetwork List union file.";
                                outputDirectories.add(new DateFolder(unionDir, startTime));
                                pu.unionconcept(userOutDir, unionDir.getPath());

                                // This union also sets the concept-list union fields, replacing
                                // any earlier concept-list union record.
                                unionConceptListCreated = true;
                                unionConceptDir = unionDir.getPath();
                                timeConceptListCreated = System.nanoTime();
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("VerbExtraction") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Verb Extraction...");

                            //Initiate variables
                            File inputDir = null;
                            File outputDir = null;

                            //Retrive the input directory
                            if (!childElement.hasAttribute("inputDirectory")) {
                                //If the attribute is not specified, default to the parent directory
                                inputDir = new File(inputDirectory(childElement));
                            } else {
                                inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                            }

                            //Retrive the output directory
                            if (!childElement.hasAttribute("outputDirectory")) {
                                //If the attribute is not specified, default to the parent directory
                                outputDir = new File(outputDirectory(childElement));
                            } else {
                                outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
                            }

                            //Ensure that the output directory exists. If not, attempting to create it.
                            if (!outputDir.exists() && !outputDir.mkdirs()) {
                                logger.fatal("Could not create directory " + outputDir.getPath() + ".");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            //Determine whether we are creating a union
                            boolean union = false;
                            // union is on only for exactly "true"; "y" or "True" leave it off.
                            if (childElement.hasAttribute("union")) {
                                union = childElement.getAttributeNode("union").getValue().equals("true");
                            }

                            //Retrive the input text files for indeterminate progress
                            File[] inputFiles = inputDir.listFiles(new FilenameFilter() {

                                @Override
                                public boolean accept(File dir, String name) {
                                    // Only names ending in ".txt" or ".TXT" match; mixed case such
                                    // as ".Txt" does not.
                                    return (name.endsWith(".txt") || name.endsWith(".TXT"));
                                }
                            });

                            // The filter does not change the null result for a missing folder, so
                            // this still catches a bad path.
                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }                           

                            //Store the input folder in case we want to run a union after POS processing.
                            actionExtractionDir = inputDir.getPath();

                            //Determine the number of steps
                            inputFileCount = 0;
                            numSteps = 2;
                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() || !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }
                            inputFileCount *= numSteps;

                            //Ensure that temp files come out okay
                            File posDir = new File(new File(tempWorkspace), "TempPOS");
                            if (!posDir.exists() && !posDir.mkdirs()) {
                                logger.fatal("Could not create temp work directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            //Determine what type of output is desired
                            boolean outputTXT = false;
                            // outputTXT is true only for exactly "txt"; every other value, or no
                            // attribute, gives false.
                            if (childElement.hasAttribute("outputType")) {
                                //Set this here for file IO later
                                outputTXT = childElement.getAttributeNode("outputType").getValue().equals("txt");                                
                            }

                            currentTask = "Generating Action Extraction Files:Creating POS Files";
                            
                            outputDirectories.add(new DateFolder(posDir, startTime));
                            pu.posProcessing(inputDir.getPath(), posDir.getPath(), "Standard", "csv");

                            currentTask = "Generating Action Extraction Files: Creating Action Extraction Lists";
                            if (!union) {
                                
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                pu.actionExtraction(posDir.getPath(), outputDir.getPath(), outputTXT);
                            } else {
                                currentTask = "Generating Action Extraction Files and their Union";
                               
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                pu.actionExtractionUnion(inputDir.getPath(), outputDir.getPath());
                            }
                        
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                            
                        }
                        if (childElement.getNodeName().equals("VerbExtractionUnion") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Action Extraction Union...");

                            //Initiate variables
                            File inputDir = null;
                            File outputDir = null;

                            //Retrive the input directory
                            if (!childElement.hasAttribute("inputDirectory")) {
                                // Without inputDirectory, this needs a VerbExtraction earlier in
                                // this same call.
                                if (actionExtractionDir == null) {
                                    logger.fatal("ActionExtraction must be run before a union is able to be created.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                } else {
                                    inputDir = new File(actionExtractionDir);
                                }
                            } else {
                                inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                            }

                            //Retrive the output directory
                            if (!childElement.hasAttribute("outputDirectory")) {
                                //If the attribute is not specified, default to the parent directory
                                outputDir = new File(outputDirectory(childElement));
                            } else {
                                outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
                            }

                            //Ensure that the output directory exists. If not, attempting to create it.
                            if (!outputDir.exists() && !outputDir.mkdirs()) {
                                logger.fatal("Error: Could not create directory " + outputDir.getPath() + ".");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            
                            //Retrive the input text files for indeterminate progress
                            File[] inputFiles = inputDir.listFiles(new FilenameFilter() {

                                @Override
                                public boolean accept(File dir, String name) {
                                    return (name.endsWith(".txt") || name.endsWith(".TXT"));
                                }
                            });

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }                           

                            //Determine the number of steps
                            inputFileCount = 0;
                            numSteps = 1;
                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() || !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }
                            inputFileCount = 1;

                            currentTask = "Generating Action Extraction Union File";
                            
                            outputDirectories.add(new DateFolder(outputDir, startTime));
                            pu.actionExtractionUnion(inputDir.getPath(), outputDir.getPath());
                        
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                            
                        } else if (childElement.getNodeName().equals("NounExtraction") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Noun Extraction...");

                            //Initiate variables
                            File inputDir = null;
                            File outputDir = null;

                            //Retrive the input directory
                            if (!childElement.hasAttribute("inputDirectory")) {
                                //If the attribute is not specified, default to the parent directory
                                inputDir = new File(inputDirectory(childElement));
                            } else {
                                inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                            }

                            //Retrive the output directory
                            if (!childElement.hasAttribute("outputDirectory")) {
                                //If the attribute is not specified, default to the parent directory
                                outputDir = new File(outputDirectory(childElement));
                            } else {
                                outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
                            }

                            //Ensure that the output directory exists. If not, attempting to create it.
                            if (!outputDir.exists() && !outputDir.mkdirs()) {
                                logger.fatal("Error: Could not create directory " + outputDir.getPath() + ".");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            //Determine whether we are creating a union
                            boolean union = false;
                            if (childElement.hasAttribute("union")) {
                                union = childElement.getAttributeNode("union").getValue().equals("true");
                            }

                            //Retrive the input text files for indeterminate progress
                            File[] inputFiles = null;
                            // In union mode, CSV input is read directly with no POS pass, and the
                            // union counts as one unit. Otherwise, text files go through POS and
                            // extraction, two units each.
                            if (union) {
                                inputFiles = inputDir.listFiles(new FilenameFilter() {

                                    @Override
                                    public boolean accept(File dir, String name) {
                                        // Matches any name ending in "CSV" or "csv", with or
                                        // without a dot before it.
                                        return (name.endsWith("CSV") || name.endsWith("csv"));
                                    }
                                });
                            } else {
                                inputFiles = inputDir.listFiles(new FilenameFilter() {

                                    @Override
                                    public boolean accept(File dir, String name) {
                                        return (name.endsWith("txt") || name.endsWith("TXT"));
                                    }
                                });
                            }

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }                            

                            //Determine the number of steps
                            inputFileCount = 0;
                            numSteps = 1;
                            if (!union) {
                                numSteps = 2;
                            }

                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            // For example, 5 text files give 10 units, while union mode is always
                            // 1.
                            if (union) {
                                inputFileCount = 1;
                            } else {
                                inputFileCount *= numSteps;
                            }

                            if (!union) {
                                File posDir = new File(new File(tempWorkspace), "TempPOS");
                                // TempPOS is cleared so that mkdirs below can succeed; it returns
                                // false for an existing folder.
                                if (posDir.exists()) {
                                    deleteDir(posDir);
                                }
                                if (!posDir.mkdirs()) {
                                    logger.fatal("Could not create temp work directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                
                               
                                currentTask = "Generating Noun Extraction Files:Creating POS Files";
                               
                                outputDirectories.add(new DateFolder(posDir, startTime));
                                pu.posProcessing(inputDir.getPath(), posDir.getPath(), "Standard", "csv");
                                currentTask = "Generating Noun Extraction Files: Creating Noun Extraction Lists";
                                
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                pu.nounExtraction(posDir.getPath(), outputDir.getPath(), union);
                            } else {
                                currentTask = "Generating Noun Extraction Files:Creating Noun Extraction Union File";
                                
                             
                                outputDirectories.add(new DateFolder(outputDir, startTime));
                                pu.nounExtraction(inputDir.getPath(), outputDir.getPath(), union);
                            }

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                            
                        } else if (childElement.getNodeName().equals("ContextSensitiveStemmingThesauri") && !task.isCancelled() || childElement.getNodeName().equals("DepluralThesauri") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Context-Sensitive Stemming Thesauri...");
                            //Initiate Variables
                            File inputDir = null;
                            File outputDir = null;

                            //Retrieve input and output directories
                            if (!childElement.hasAttribute("inputDirectory")) {
                                inputDir = new File(inputDirectory(childElement));
                            } else {
                                inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                            }
                            if (!childElement.hasAttribute("outputDirectory")) {
                                outputDir = new File(outputDirectory(childElement));
                            } else {
                                outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
                            }

                            if (!outputDir.exists() && !outputDir.mkdirs()) {
                                logger.fatal("Error: Could not create directory " + outputDir.getPath() + ".");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            File[] inputFiles = inputDir.listFiles(new FilenameFilter() {

                                @Override
                                public boolean accept(File dir, String name) {
                                    return (name.endsWith("txt") || name.endsWith("TXT"));
                                }
                            });

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }                            

                            inputFileCount = 0;
                            numSteps = 2;
                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }

                            // One unit per file plus one for the thesaurus file. For example, 5
                            // files give 6.
                            inputFileCount++;
                            
                            File posDir = new File(new File(tempWorkspace), "TempPOS");
                            // This is cleared for the same reason as in NounExtraction: mkdirs
                            // fails on an existing folder.
                            if (posDir.exists()) {
                                deleteDir(posDir);
                            }
                            if (!posDir.mkdirs()) {
                                logger.fatal("Could not create temp work directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            currentTask = "Generating Context-Sensitive Stemming Thesauri:Creating POS Files";
                            
                            outputDirectories.add(new DateFolder(posDir, startTime));
                            pu.posProcessing(inputDir.getPath(), posDir.getPath(), "Standard", "txt");
                            currentTask = "Generating Context-Sensitive Stemming Thesauri: Creating Thesauri Files";
                           
                            outputDirectories.add(new DateFolder(outputDir, startTime));
                            pu.depluralizedThesauri(posDir.getPath(), outputDir.getPath());

                            // This points at the expected output name, replacing any thesaurus
                            // recorded by an earlier element.
                            generatedThesaurus = new File(outputDir, "depluralizedThesaurus.csv");

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                            
                        } else if (childElement.getNodeName().equals("NameThesauri") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Name Thesauri...");
                            //Intiate Variables
                            File inputDir = null;
                            File outputDir = null;

                            if (!childElement.hasAttribute("inputDirectory")) {
                                inputDir = new File(inputDirectory(childElement));
                            } else {
                                inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                            }

                            if (!childElement.hasAttribute("outputDirectory")) {
                                outputDir = new File(outputDirectory(childElement));
                            } else {
                                outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
                            }

                            if (!outputDir.exists() && !outputDir.mkdirs()) {
                                logger.fatal("Could not create directory " + outputDir.getPath() + ".");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            // A missing input folder ends the run here. An existing plain file
                            // passes this check and then fails at listFiles below.
                            if (inputDir == null || !inputDir.exists()) {
                                logger.fatal("Specified input directory is not a valid directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            File[] inputFiles = inputDir.listFiles(new FilenameFilter() {

                                @Override
                                public boolean accept(File dir, String name) {
                                    return name.endsWith("txt") || name.endsWith("TXT");
                                }
                            });

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }
                            
                            inputFileCount = 0;
                            numSteps = 2;
                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }
                            inputFileCount *= numSteps;

                            //Temporary directories to store Parts of Speech files, Named Entities, and Union Named Entity files
                            numSteps = 4;
                            // For example, 5 files give 10 units, plus 2 for the union and
                            // thesaurus steps, making 12. The numSteps change does not alter the
                            // count.
                            inputFileCount += 2;

                            File tempNamedEntities = new File(new File(tempWorkspace), "TempNamedEntities");
                            File tempNEUnion = new File(tempNamedEntities, "union");
                            File tempPOS = new File(new File(tempWorkspace), "TempPOS");
                            // Both temporary folders are removed so that the mkdirs calls below
                            // start from nothing.
                            if (tempPOS.exists()) {
                                deleteDir(tempPOS);
                            }
                            if (tempNamedEntities.exists()) {
                                deleteDir(tempNamedEntities);
                            }
                            // Creating the union folder also recreates TempNamedEntities, its
                            // parent. Both were removed above, so a false result means creation
                            // failed rather than that a folder was left over. If the first call
                            // fails, the second is not attempted and the run ends.
                            if (!tempNEUnion.mkdirs() || !tempPOS.mkdirs()) {
                                logger.fatal("Unable to create temporary directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            //Parts of speech calculations
                             
                            currentTask = "Generating Name Thesauri:Creating POS Files";
                            
                            outputDirectories.add(new DateFolder(tempPOS, startTime));
                            pu.posProcessing(inputDir.getPath(), tempPOS.getPath(), "Standard", "txt");

                            //Named Entity calculations
           
                            currentTask = "Generating Name Thesauri:Creating Named Entity Files";
                           
                            outputDirectories.add(new DateFolder(tempNamedEntities, startTime));
                            pu.namedEntity(tempPOS.getPath(), tempNamedEntities.getPath());
                            
                            //Union Named Entity file calculations
                            currentTask = "Generating Name Thesauri:Creating Union Named Entity File";
                           
                            outputDirectories.add(new DateFolder(tempNEUnion, startTime));
                            pu.unionNamedEntities(tempNamedEntities.getPath(), tempNEUnion.getPath());

                            //Thesauri
         
                            currentTask = "Generating Name Thesauri:Creating Name Thesauri File";
                           
                            outputDirectories.add(new DateFolder(outputDir, startTime));
                            pu.nameThesauri(tempNEUnion.getPath(), outputDir.getPath());
                            // Both fields point at the same file. nameThesaurus changes only here,
                            // while generatedThesaurus is overwritten by any later thesaurus step.
                            generatedThesaurus = new File(outputDir, "nameThesauri.csv");
                            nameThesaurus = new File(outputDir, "nameThesauri.csv");
                            
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                            
                        } else if (childElement.getNodeName().equals("UncategorizedThesauri")) {
                            timer.start();
                            logger.info("Uncategorized Thesauri...");
                            //Initiate variables
                            File inputDir = null;
                            File outputDir = null;

                            if (!childElement.hasAttribute("inputDirectory")) {
                                inputDir = new File(inputDirectory(childElement));
                            } else {
                                inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                            }

                            if (!childElement.hasAttribute("outputDirectory")) {
                                outputDir = new File(outputDirectory(childElement));
                            } else {
                                outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
                            }

                            if (!outputDir.exists() && !outputDir.mkdirs()) {
                                logger.fatal("Error: Could not create directory " + outputDir.getPath() + ".");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            File[] inputFiles = inputDir.listFiles(new FilenameFilter() {

                                @Override
                                public boolean accept(File dir, String name) {
                                    return name.endsWith("txt") || name.endsWith("TXT");
                                }
                            });

                            if (inputFiles == null) {
                                logger.fatal("Specified input directory is empty -- please check your input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }
                            
                            inputFileCount = 0;
                            numSteps = 3;
                            for (int x = 0; x < inputFiles.length; x++) {
                                if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                    inputFileCount++;
                                }
                            }
                            // One unit per file plus 2 for the POS union and thesaurus steps. For
                            // example, 5 files give 7.
                            inputFileCount += 2;

                            File tempPOS = new File(new File(tempWorkspace), "TempPOS");
                            File posUnion = new File(tempPOS, "union");

                            // Removing TempPOS also removes its union subfolder, which mkdirs
                            // recreates below.
                            if (tempPOS.exists()) {
                                deleteDir(tempPOS);
                            }
                            // Creating posUnion also recreates TempPOS, since TempPOS is its
                            // parent. posProcessing then writes into a folder that already holds
                            // the empty union subfolder.
                            if (!posUnion.mkdirs()) {
                                logger.fatal("Unable to create temporary directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            currentTask = "Generating Uncategorized Thesauri:Creating POS Files";
                           
                            outputDirectories.add(new DateFolder(tempPOS, startTime));
                            pu.posProcessing(inputDir.getPath(), tempPOS.getPath(), "Standard", "csv");
                            currentTask = "Generating Uncategorized Thesauri:Creating POS Union File";
                          
                            outputDirectories.add(new DateFolder(posUnion, startTime));
                            // posUnion sits inside tempPOS, so the folder being unioned also
                            // contains the output subfolder.
                            pu.posUnion(tempPOS.getPath(), posUnion.getPath());
                            currentTask = "Generating Uncategorized Thesauri:Creating Uncategorized Thesauri File";
                          
                            outputDirectories.add(new DateFolder(outputDir, startTime));
                            pu.uncategorizedThesauri(posUnion.getPath(), outputDir.getPath());

                            generatedThesaurus = new File(outputDir, "uncategorizedThesauri.csv");
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                            
                        } else if (childElement.getNodeName().equals("NGramSuggestion") && !task.isCancelled()) {
                            timer.start();
                            logger.info("NGram Suggestion...");
                            //Initiate variables
                            File inputDir = null;
                            File outputDir = null;

                            //Retrieve the input directory
                            if (!childElement.hasAttribute("inputDirectory")) {
                                inputDir = new File(inputDirectory(childElement));
                            } else {
                                inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue().trim());
                            }

                            //Retrieve the output directory
                            if (!childElement.hasAttribute("outputDirectory")) {
                                outputDir = new File(outputDirectory(childElement));
                            } else {
                                outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
                            }

                            // The input must be an existing directory; a plain file or a missing
                            // path ends the run.
                            if (!inputDir.isDirectory()) {
                                logger.fatal("Error: Specified input directory \"" + inputDir.getPath() + "\" is not a valid directory. Please choose another directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }
                            //Check if the output directory needed to be created, and check if it was unable to be created
                            if (!outputDir.exists() && !outputDir.mkdirs()) {
                                logger.fatal("Unable to create the output directory \"" + outputDir.getPath() + ".\"");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            //Accept text files only
                            File[] files = inputDir.listFiles(new FileExtensionFilter("txt"));
                            // An empty listing ends the run here as well, not only an unreadable
                            // folder.
                            if (files == null || files.length == 0) {
                                logger.fatal("Error: Specified input directory \"" + inputDir.getPath() + "\" contains no text files.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            inputFileCount = 0;
                            numSteps = 12;
                            for (File f : files) {
                                if (f.isFile() && !f.isHidden()) {
                                    inputFileCount++;
                                }
                            }
                            inputFileCount *= numSteps;
                            // Twelve units per file plus ten fixed units. For example, 3 files
                            // give 36 + 10 = 46.
                            inputFileCount += 10;

                            //Bigram directories
                            File bigramDir = new File(tempWorkspace, "2NGrams");
                            // For each n from 2 to 5, the same four steps run in
                            // tempWorkspace/<n>NGrams: n-gram text, word lists, concept lists,
                            // then an in-place union.
                            File bigramText = new File(bigramDir, "text");
                            File bigramWL = new File(bigramDir, "WL");
                            File bigramCL = new File(bigramDir, "CL");
                            bigramDir.mkdirs();
                            bigramText.mkdirs();
                            bigramWL.mkdirs();
                            bigramCL.mkdirs();

                            currentTask = "NGram Suggestion: Generating Bigrams";
                            
                            outputDirectories.add(new DateFolder(bigramText, startTime));
                            pu.bigramtext(inputDir.getPath(), bigramText.getPath(), "2");
                            outputDirectories.add(new DateFolder(bigramWL, startTime));
                            pu.wordList(bigramText.getPath(), bigramWL.getPath());
                            outputDirectories.add(new DateFolder(bigramCL, startTime));
                            pu.conceptList(bigramWL.getPath(), bigramCL.getPath(), "single");
                            // The union writes into the folder it reads, and its union.csv is
                            // picked up further down.
                            pu.unionconcept(bigramCL.getPath(), bigramCL.getPath());

                            //Same steps for the trigrams
                            File trigramDir = new File(tempWorkspace, "3NGrams");
                            File trigramText = new File(trigramDir, "text");
                            File trigramWL = new File(trigramDir, "WL");
                            File trigramCL = new File(trigramDir, "CL");
                            trigramDir.mkdirs();
                            trigramText.mkdirs();
                            trigramWL.mkdirs();
                            trigramCL.mkdirs();

                            currentTask = "NGram Suggestion: Generating Trigrams";
                            
                            outputDirectories.add(new DateFolder(trigramText, startTime));
                            pu.bigramtext(inputDir.getPath(), trigramText.getPath(), "3");
                            outputDirectories.add(new DateFolder(trigramWL, startTime));
                            pu.wordList(trigramText.getPath(), trigramWL.getPath());
                            outputDirectories.add(new DateFolder(trigramCL, startTime));
                            pu.conceptList(trigramWL.getPath(), trigramCL.getPath(), "single");
                            pu.unionconcept(trigramCL.getPath(), trigramCL.getPath());

                            File quadgramDir = new File(tempWorkspace, "4NGrams");
                            File quadgramText = new File(quadgramDir, "text");
                            File quadgramWL = new File(quadgramDir, "WL");
                            File quadgramCL = new File(quadgramDir, "CL");
                            quadgramDir.mkdirs();
                            quadgramText.mkdirs();
                            quadgramWL.mkdirs();
                            quadgramCL.mkdirs();

                            currentTask = "NGram Suggestion: Generating Quadgrams";
                            
                            outputDirectories.add(new DateFolder(quadgramText, startTime));
                            pu.bigramtext(inputDir.getPath(), quadgramText.getPath(), "4");
                            outputDirectories.add(new DateFolder(quadgramWL, startTime));
                            pu.wordList(quadgramText.getPath(), quadgramWL.getPath());
                            outputDirectories.add(new DateFolder(quadgramCL, startTime));
                            pu.conceptList(quadgramWL.getPath(), quadgramCL.getPath(), "single");
                            pu.unionconcept(quadgramCL.getPath(), quadgramCL.getPath());

                            File quintgramDir = new File(tempWorkspace, "5NGrams");
                            File quintgramText = new File(quintgramDir, "text");
                            File quintgramWL = new File(quintgramDir, "WL");
                            File quintgramCL = new File(quintgramDir, "CL");
                            quintgramDir.mkdirs();
                            quintgramText.mkdirs();
                            quintgramWL.mkdirs();
                            quintgramCL.mkdirs();

                            currentTask = "NGram Suggestion: Generating Quintgrams";
                            
                            outputDirectories.add(new DateFolder(quintgramText, startTime));
                            pu.bigramtext(inputDir.getPath(), quintgramText.getPath(), "5");
                            outputDirectories.add(new DateFolder(quintgramWL, startTime));
                            pu.wordList(quintgramText.getPath(), quintgramWL.getPath());
                            outputDirectories.add(new DateFolder(quintgramCL, startTime));
                            pu.conceptList(quintgramWL.getPath(), quintgramCL.getPath(), "single");
                            pu.unionconcept(quintgramCL.getPath(), quintgramCL.getPath());

                            //One folder collecting all the unions
                            File unionDir = new File(tempWorkspace, "NGramUnions");
                            unionDir.mkdirs();

                            currentTask = "NGram Suggestion: Combining all unions";
                          
                            outputDirectories.add(new DateFolder(unionDir, startTime));
                            //Rename each union and move out into unionDir
                            File bigramUnion = new File(bigramCL, "union.csv");
                            File trigramUnion = new File(trigramCL, "union.csv");
                            File quadgramUnion = new File(quadgramCL, "union.csv");
                            File quintgramUnion = new File(quintgramCL, "union.csv");
                            // Each union.csv is renamed to a distinct name so all four can sit in
                            // one folder without replacing each other. renameTo moves the file out
                            // of CL.
                            bigramUnion.renameTo(new File(unionDir, "bigramUnion.csv"));
                            trigramUnion.renameTo(new File(unionDir, "trigramUnion.csv"));
                            quadgramUnion.renameTo(new File(unionDir, "quadgramUnion.csv"));
                            quintgramUnion.renameTo(new File(unionDir, "quintgramUnion.csv"));

                            //Create a union of the Unions
                            pu.unionconcept(unionDir.getPath(), unionDir.getPath());

                            // The union of the four renamed files lands as union.csv in that same
                            // folder.
                            File finalUnion = new File(unionDir, "union.csv");

                            currentTask = "NGram Suggestion: Cleaning NGram List";
                            
                            outputDirectories.add(new DateFolder(outputDir, startTime));
                            // The single space is passed to cleanNGram as given.
                            pu.cleanNGram(finalUnion.getPath(), outputDir.getPath(), " ");
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                            
                        } else if (childElement.getNodeName().equals("IdentifyAcronyms") && !task.isCancelled()) {
                            System.out.println("Identify Possible Acronyms...");
                            //Initialize input and output directories
                            File inputDir = null;
                            File outputFile = null;

                            //Retrieve user input and output directories
                            if (childElement.hasAttribute("inputDirectory")) {
                                inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue().trim());
                            }
                            if (childElement.hasAttribute("outputDirectory")) {
                                outputFile = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
                            }
                            // Both attributes are required here, with no fallback to the element's
                            // default folders. outputFile names a folder.
                            if (inputDir == null) {
                                System.out.println("Error: No input directory specified; please provide an input directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }
                            if (outputFile == null) {
                                System.out.println("Error: No output directory specified; please provide an output directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            //Check if outputFile needs to be created, and check if it was NOT created
                            if (!outputFile.exists() && !outputFile.mkdirs()) {
                                System.out.println("Error: Unable to create specified directory \"" + outputFile.getPath() + "\".");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            //Accept .txt files only
                            File[] inputFiles = inputDir.listFiles(new FileExtensionFilter("txt"));
                            if (inputFiles == null || inputFiles.length == 0) {
                                System.out.println("Error: Specified input directory \"" + inputDir.getPath() + "\" is empty.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }
                            inputFileCount = 0;
                            // Every listed file counts, without the hidden-file filter used by the
                            // other elements.
                            for (int x = 0; x < inputFiles.length; x++) {
                                inputFileCount++;
                            }
                            currentTask = "Identifying Possible Acronyms";
                            
                            outputDirectories.add(new DateFolder(outputFile, startTime));
                            pu.identifyPossibleAcronyms(inputDir.getPath(), outputFile.getPath());
                        }

                        // Every element child reaches this call after its own block, whether or
                        // not its name matched.
                        anywhereCommand(childElement);

                        // Logs the attribute exactly as written in the config, for every element
                        // that has one.
                        Attr attr = childElement.getAttributeNode("outputDirectory");
                        if (attr != null) {
                            logger.info("Wrote output to " + attr.getValue());
                        }

                        // Each element is recorded as "Parent/Child,name=value,...::", for example
                        // "Processing/POSExtraction,posType=ptb,saveOutputAs=csv::". Unrecognised
                        // element names are recorded too.
                        stepsBuffer.append(n.getNodeName());
                        stepsBuffer.append('/');
                        stepsBuffer.append(childElement.getNodeName());

                        // Attributes appear in whatever order the DOM NamedNodeMap yields, which
                        // the DOM does not fix.
                        NamedNodeMap attribs = childElement.getAttributes();
                        for (int j = 0; j < attribs.getLength(); j++) {
                            stepsBuffer.append(',');
                            stepsBuffer.append(attribs.item(j).getNodeName());
                            stepsBuffer.append('=');
                            stepsBuffer.append(attribs.item(j).getNodeValue());
                        }

                        stepsBuffer.append("::");
                    }
                    // This runs after every child node, so each element starts with an empty list
                    // of registered folders.
                    outputDirectories.clear();
                }
            }
        }
        // Reached once the children are exhausted or the task is cancelled, which is the caller's
        // signal to stop.
        return null;
    }

    /**
     * Drives the one-argument overload until it returns null, passing each returned position back
     * in.
     */
    public void parsePostProcessing() {
        ParserPosition pos = null;
        // The loop body is empty; all the work happens inside the call.
        while ((pos = parsePostProcessing(pos)) != null) {
        }

    }

    /**
     * Parses the <PostProcessing> section of the configuration script and returns the current location
     * in the script as the resume position, or null, if the entire script section has been completed.
     * 
     * @param pos    the ParserPosition from which to resume
     * @return       a new ParserPosition representing the current location in the script
     */
    public ParserPosition parsePostProcessing(ParserPosition pos) {
        // The document is loaded on first use only. Later calls, including resumed ones, reuse the
        // same parsed tree, so saved child indexes stay valid.
        if (doc == null) {
            loadFile();
        }

        // For Unions
        String unionMetaDirectory = "";
        String unionSemanticDirectory = "";
        String unionConceptDirectory = "";

        PostProcessingUtilities pspu = new PostProcessingUtilities();
        // getElementsByTagName searches the whole document in document order. Only the first
        // PostProcessing element is run; any later ones are ignored.
        NodeList nl = doc.getElementsByTagName("PostProcessing");
        String outDir = "";
        String userDir = "";

        if ((nl != null) && (nl.getLength() > 0)) {
            Node n = nl.item(0);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) n;
                NodeList childList = element.getChildNodes();
                int index=0;
                if (pos != null) {
                    // The stored index is an offset into getChildNodes() of the first
                    // PostProcessing element. It only means something against the same parsed
                    // document that produced it. A null position starts from child 0.
                    index=pos.index;
                }
                // Resumes at a raw child-node index, so whitespace text nodes and comment nodes
                // count toward i as well as elements. Cancellation is tested before each child;
                // once the task is cancelled the loop stops and the method falls through to return
                // null.
                for (int i = index; (i < childList.getLength()) && (!task.isCancelled()); i++) {
                    Node childNode = childList.item(i);
                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element childElement = (Element) childNode;
                        if (childElement.getNodeName().equals("AddAttributes") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Adding Attributes...");
                            // Runs only when an earlier step has set metaNetworkDirectory or the
                            // element names its own inputDirectory.
                            if (metaNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                // outDir comes from outputDirectory(childElement). userDir starts
                                // as that value and is switched to the userDirectory field, not
                                // the attribute text, when an outputDirectory attribute is
                                // present.
                                outDir = outputDirectory(childElement);
                                userDir = outDir;

                                File copyDir = null;
                                String nodeClass = null, type = null;

                                if (!childElement.hasAttribute("nodeClass")) {
                                    logger.fatal("Please ensure that the AddAttributes tag includes a nodeClass tag.");
                                    // Every fatal check in this method follows the same order:
                                    // log, cancel the task, close the static progress monitor,
                                    // sometimes destroy Vars.process, then System.exit(1). The JVM
                                    // ends there, so on every path that continues, nodeClass holds
                                    // the attribute value.
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                else {
                                    nodeClass = childElement.getAttributeNode("nodeClass").getValue();
                                }

                                if (!childElement.hasAttribute("type")) {
                                    logger.fatal("Please ensure that the AddAttributes tag includes a type tag.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                else {
                                    type = childElement.getAttributeNode("type").getValue();
                                }

                                currentTask = "Adding Single Attributes to MetaNetwork Files";
                                inputFileCount = 0;

                                // With outputDirectory given, the source files are first copied
                                // there. The copy is what gets counted and processed, so fromDir
                                // is left as it was.
                                if (childElement.hasAttribute("outputDirectory")) {
                                    copyDir = new File(childElement.getAttributeNode("outputDirectory").getValue());

                                    String fromDir = null;
                                    if (childElement.hasAttribute("inputDirectory")) {
                                        fromDir = childElement.getAttributeNode("inputDirectory").getValue();
                                    }
                                    else {
                                        fromDir = metaNetworkDirectory;
                                    }

                                    // Skips the copy when source and destination are the same path
                                    // string, so files are not copied onto themselves. Paths that
                                    // differ only in form, such as a trailing separator, still
                                    // compare unequal and are copied.
                                    if (!copyDir.getPath().equals(fromDir)) {
                                        CopyFiles.copyFiles(fromDir, copyDir.getPath());
                                    }
                                    // From here on userDir is the userDirectory field. addAtts
                                    // then reads the copy in copyDir but writes to userDirectory.
                                    userDir = userDirectory;
                                }

                                if (childElement.hasAttribute("inputDirectory")) {
                                    File inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                    File[] inputFiles = null;
                                    if (copyDir != null) {
                                        inputFiles = copyDir.listFiles();
                                    }
                                    else {
                                        inputFiles = inDir.listFiles();
                                    }

                                    // In this branch both a failed listing (null) and an empty
                                    // directory are fatal.
                                    if ((inputFiles == null) || (inputFiles.length == 0)) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }

                                    // Only regular, non-hidden files are counted. Subdirectories
                                    // and hidden files do not add to inputFileCount.
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }

                                    // Every registered folder gets the run's startTime, not the
                                    // folder's own modification time.
                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));

                                    if (copyDir == null) {
                                        // attributeFile is read without a presence check and must
                                        // be on the element.
                                        pspu.addAtts(inDir.getPath(), userDir,
                                                childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                    }
                                    else {
                                        pspu.addAtts(copyDir.getPath(), userDir,
                                                childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                    }
                                }
                                else {
                                    // Without inputDirectory, the current metaNetworkDirectory is
                                    // the source.
                                    File inDir = new File(metaNetworkDirectory);
                                    File[] inputFiles = null;
                                    if (copyDir != null) {
                                        inputFiles = copyDir.listFiles();
                                    }
                                    else {
                                        inputFiles = inDir.listFiles();
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }

                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));

                                    if (copyDir == null) {
                                        pspu.addAtts(metaNetworkDirectory, userDir,
                                                childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                    }
                                    else {
                                        pspu.addAtts(copyDir.getPath(), userDir,
                                                childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                    }
                                }

                                // Later steps that fall back to metaNetworkDirectory now read this
                                // step's output, so commands chain in script order.
                                metaNetworkDirectory = userDir;
                            }
                            else {
                                // Unlike the fatal checks, this only cancels and closes the
                                // monitor. The method keeps going for this child: it times the
                                // step, calls anywhereCommand, and appends to stepsBuffer. The
                                // loop then stops at its next cancellation test.
                                logger.warn("No networks to are available!");
                                task.cancel(true);
                                progressMonitor.close();
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        // Requires the same nodeClass and type attributes as AddAttributes, but
                        // has no copy step. Input is read from inputDirectory or
                        // metaNetworkDirectory and written straight to userDir.
                        if (childElement.getNodeName().equals("AddAttributes3Col") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Adding Attributes...");
                            if (metaNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                String nodeClass = null, type = null;

                                if (!childElement.hasAttribute("nodeClass")) {
                                    logger.fatal("Please ensure that the AddAttributes tag includes a nodeClass tag.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                else {
                                    nodeClass = childElement.getAttributeNode("nodeClass").getValue();
                                }

                                if (!childElement.hasAttribute("type")) {
                                    logger.fatal("Please ensure that the AddAttributes tag includes a type tag.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                else {
                                    type = childElement.getAttributeNode("type").getValue();
                                }

                                outDir = outputDirectory(childElement);
                                userDir = outDir;

                                if (childElement.hasAttribute("outputDirectory")) {
                                    userDir = userDirectory;
                                    currentTask = "Adding Multiple Attributes to MetaNetwork Files";
                                    inputFileCount = 0;
                                }

                                if (childElement.hasAttribute("inputDirectory")) {
                                    File inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                    File[] inputFiles = inDir.listFiles();
                                    // Only a failed listing (null) is fatal here. An empty
                                    // directory passes with a count of zero.
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }
                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                    // Do actual task here
                                    pspu.addAtts(childElement.getAttributeNode("inputDirectory").getValue(), userDir,
                                            childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                }
                                else {
                                    // Do actual task here
                                    File inDir = new File(metaNetworkDirectory);
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }

                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                    pspu.addAtts(metaNetworkDirectory, userDir,
                                            childElement.getAttributeNode("attributeFile").getValue(), nodeClass, type);
                                }
                                metaNetworkDirectory = userDir;
                            }
                            else {
                                logger.warn("No networks to are available!");
                                task.cancel(true);
                                progressMonitor.close();
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        // Needs a beliefFile attribute. As with the attribute steps, its output
                        // becomes the new metaNetworkDirectory.
                        if (childElement.getNodeName().equals("BeliefEnhancement") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Adding Beliefs...");
                            currentTask = "Enhancing Beliefs";
                            inputFileCount = 0;
                            if (metaNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                outDir = outputDirectory(childElement);
                                userDir = outDir;

                                if (childElement.hasAttribute("outputDirectory")) {
                                    userDir = userDirectory;
                                }
                                if (childElement.hasAttribute("inputDirectory")) {
                                    File inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }

                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }

                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));

                                    pspu.addBeliefs(childElement.getAttributeNode("inputDirectory").getValue(), userDir,
                                            childElement.getAttributeNode("beliefFile").getValue());
                                }
                                else {
                                    File inDir = new File(metaNetworkDirectory);
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }

                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }
                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));

                                    pspu.addBeliefs(metaNetworkDirectory, userDir,
                                            childElement.getAttributeNode("beliefFile").getValue());
                                }
                                metaNetworkDirectory = userDir;
                            }
                            else {
                                logger.warn("No networks to are available!");
                                task.cancel(true);
                                progressMonitor.close();
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("UnionDynetml") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Union...");
                            // unionType selects the source, compared ignoring case: s uses
                            // semanticNetworkDirectory, m uses metaNetworkDirectory and c uses
                            // conceptNetworkDirectory. Any other value writes nothing, and the
                            // step is only timed. The attribute is read without a presence check.
                            String unionType = childElement.getAttributeNode("unionType").getValue();
                            if (unionType.equalsIgnoreCase("s")) {
                                currentTask = "Generating Semantic Network Union";
                                inputFileCount = 1;
                                if (semanticNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                    // The union goes in a fixed subfolder. If
                                    // outputDirectory(childElement) gives out, the file is
                                    // out/unionSemanticNetwork/union_semantic_network.xml. With an
                                    // outputDirectory attribute, the userDirectory field is used
                                    // instead, without the subfolder.
                                    outDir = outputDirectory(childElement) + "/unionSemanticNetwork";
                                    userDir = outDir;

                                    if (childElement.hasAttribute("outputDirectory")) {
                                        userDir = userDirectory;
                                    }

                                    // Created before the union is written so the target folder
                                    // exists. mkdirs also creates any missing parents.
                                    new File(userDir).mkdirs();
                                    if (childElement.hasAttribute("inputDirectory")) {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        pspu.union(childElement.getAttributeNode("inputDirectory").getValue(), userDir,
                                                "union_semantic_network.xml", unionType);
                                    }
                                    else {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        pspu.union(semanticNetworkDirectory, userDir, "union_semantic_network.xml", unionType);
                                    }
                                    unionSemanticDirectory = userDir;

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    NamedNodeMap attribs = childElement.getAttributes();
                                    for (int j = 0; j < attribs.getLength(); j++) {
                                        Node node = attribs.item(j);
                                        params.put(node.getNodeName(), node.getNodeValue());
                                    }
                                    // Replaces the copied outputDirectory attribute with the
                                    // folder actually written: outputDirectory(childElement) plus
                                    // /unionSemanticNetwork, or the userDirectory field when the
                                    // attribute was given.
                                    params.put("outputDirectory", userDir);

                                    // Returns before the stepsBuffer append and before
                                    // outputDirectories is cleared at the bottom of the loop. So
                                    // this command is not recorded in stepsBuffer, and its entry
                                    // stays in outputDirectories until a later iteration clears
                                    // it. i + 1 makes the next call resume at the following child
                                    // node.
                                    return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i + 1);

                                }
                                else {
                                    logger.warn("Please generate semantic Network");
                                    task.cancel(true);
                                    progressMonitor.close();
                                }
                            }
                            else if (unionType.equalsIgnoreCase("m")) {
                                currentTask = "Generating MetaNetwork Union File";
                                inputFileCount = 1;
                                if (metaNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {

                                    // Meta unions go to the unionMetaNetwork subfolder as
                                    // union_meta_network.xml, under the same override rule as the
                                    // semantic union.
                                    outDir = outputDirectory(childElement) + "/unionMetaNetwork";
                                    userDir = outDir;

                                    if (childElement.hasAttribute("outputDirectory")) {
                                        userDir = userDirectory;
                                    }

                                    new File(userDir).mkdirs();
                                    if (childElement.hasAttribute("inputDirectory")) {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        pspu.union(childElement.getAttributeNode("inputDirectory").getValue(), userDir,
                                                "union_meta_network.xml", unionType);
                                    }
                                    else {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        pspu.union(metaNetworkDirectory, userDir, "union_meta_network.xml", unionType);
                                    }

                                    unionMetaDirectory = userDir;

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    NamedNodeMap attribs = childElement.getAttributes();
                                    for (int j = 0; j < attribs.getLength(); j++) {
                                        Node node = attribs.item(j);
                                        params.put(node.getNodeName(), node.getNodeValue());
                                    }

                                    params.put("outputDirectory", userDir);

                                    // Same early return as the semantic union. The caller receives
                                    // the meta union folder under outputDirectory in params and
                                    // resumes at i + 1.
                                    return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i + 1);

                                }
                                else {
                                    logger.warn("Please generate MetaNetwork");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    // When no meta networks are available, a running external
                                    // process in Vars.process is destroyed as well.
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                }
                            }
                            else if (unionType.equalsIgnoreCase("c")) {
                                currentTask = "Generating Concept Network Union File";
                                inputFileCount = 1;
                                if (conceptNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {

                                    // Built with File.separator, where the s and m branches use a
                                    // literal '/'. The file is union_concept_network.xml.
                                    outDir = outputDirectory(childElement) + File.separator + "unionConceptNetwork";
                                    userDir = outDir;

                                    if (childElement.hasAttribute("outputDirectory")) {
                                        userDir = userDirectory;
                                    }

                                    new File(userDir).mkdirs();

                                    if (childElement.hasAttribute("inputDirectory")) {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        pspu.union(childElement.getAttributeNode("inputDirectory").getValue(), userDir,
                                                "union_concept_network.xml", unionType);
                                    }
                                    else {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        pspu.union(conceptNetworkDirectory, userDir, "union_concept_network.xml", unionType);
                                    }

                                    unionConceptDirectory = userDir;

                                    HashMap<String, String> params = new HashMap<String, String>();
                                    NamedNodeMap attribs = childElement.getAttributes();
                                    for (int j = 0; j < attribs.getLength(); j++) {
                                        Node node = attribs.item(j);
                                        params.put(node.getNodeName(), node.getNodeValue());
                                    }
                                    params.put("outputDirectory", userDir);

                                    // Same early return as the other unions. The concept union
                                    // folder is passed back under outputDirectory, and the next
                                    // call resumes at i + 1.
                                    return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i + 1);

                                }
                                else {
                                    logger.warn("Please generate Concept Networks");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("TimeUnion") && !task.isCancelled()) {
                            timer.start();
                            TimeUtilities tu = new TimeUtilities();
                            logger.info("Union based on Time...");
                            currentTask = "Generating Union Based on Time";
                            inputFileCount = 1;
                            String unionType = childElement.getAttributeNode("unionType").getValue();
                            // startDate, endDate and timeInterval are read without presence checks
                            // and are passed on to createTimeUnion as raw strings.
                            String stDate = childElement.getAttributeNode("startDate").getValue();
                            String endDate = childElement.getAttributeNode("endDate").getValue();
                            String ti = childElement.getAttributeNode("timeInterval").getValue();
                            if (unionType.equalsIgnoreCase("s")) {
                                if (semanticNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                    // Semantic time unions go to the SemanticNetwork subfolder;
                                    // meta ones go to MetaNetwork.
                                    outDir = outputDirectory(childElement) + "/SemanticNetwork";
                                    userDir = outDir;
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        userDir = userDirectory;
                                    }

                                    new File(outDir).mkdirs();
                                    
                                    if (childElement.hasAttribute("inputDirectory")) {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        tu.createTimeUnion(childElement.getAttributeNode("inputDirectory").getValue(), stDate,
                                                endDate, ti, userDir, unionType);
                                    }
                                    else {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        tu.createTimeUnion(semanticNetworkDirectory, stDate, endDate, ti, userDir, unionType);
                                    }
                                }
                                else {
                                    logger.warn("Please generate semantic Network");
                                    task.cancel(true);
                                    progressMonitor.close();
                                }
                            }
                            else if (unionType.equalsIgnoreCase("m")) {
                                if (metaNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                    outDir = outputDirectory(childElement) + "/MetaNetwork";
                                    userDir = outDir;
                                    if (childElement.hasAttribute("outputDirectory")) {
                                        userDir = userDirectory;
                                    }
                                    new File(outDir).mkdirs();
                                    if (childElement.hasAttribute("inputDirectory")) {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        tu.createTimeUnion(childElement.getAttributeNode("inputDirectory").getValue(), stDate,
                                                endDate, ti, userDir, unionType);
                                    }
                                    else {
                                        outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                        tu.createTimeUnion(metaNetworkDirectory, stDate, endDate, ti, userDir, unionType);
                                    }
                                }
                                else {
                                    logger.warn("Please generate MetaNetwork");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                }
                            }

                            HashMap<String, String> params = new HashMap<String, String>();
                            NamedNodeMap attribs = childElement.getAttributes();
                            for (int j = 0; j < attribs.getLength(); j++) {
                                Node node = attribs.item(j);
                                params.put(node.getNodeName(), node.getNodeValue());
                            }
                            // The copied attribute is overwritten with the folder this step
                            // resolved. With an outputDirectory attribute present, the caller
                            // therefore sees the userDirectory field rather than the attribute
                            // text.
                            params.put("outputDirectory", userDir);

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                            // TimeUnion always hands back a resume position, even when unionType
                            // is neither s nor m and nothing was written. In that case params
                            // carries whatever userDir held from an earlier command in this call.
                            return new ParserPosition(n.getNodeName(), childElement.getNodeName(), params, i + 1);
                        }
                        // AddTimePeriod works in place. The input folder itself is registered as
                        // the output, and addTime takes only that one path.
                        if (childElement.getNodeName().equals("AddTimePeriod")) {
                            timer.start();
                            logger.info("Adding Timeperiod...");
                            currentTask = "Adding Time Period";
                            inputFileCount = 0;
                            if (childElement.hasAttribute("inputDirectory")) {
                                File inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                
                                outputDirectories.add(new DateFolder(inDir, startTime));
                                pspu.addTime(childElement.getAttributeNode("inputDirectory").getValue());
                            }
                            else {
                                // Without inputDirectory, it runs on metaNetworkDirectory and then
                                // on semanticNetworkDirectory, each one only if set. Both counts
                                // add into the same inputFileCount.
                                if (metaNetworkDirectory != "") {
                                    File inDir = new File(metaNetworkDirectory);
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }
                                    
                                    outputDirectories.add(new DateFolder(inDir, startTime));
                                    pspu.addTime(metaNetworkDirectory);
                                }
                                if (semanticNetworkDirectory != "") {
                                    File inDir = new File(semanticNetworkDirectory);
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }
                                    
                                    outputDirectories.add(new DateFolder(inDir, startTime));
                                    pspu.addTime(semanticNetworkDirectory);
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("RemoveSemanticNetwork") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Removing Semantic Networks...");
                            inputFileCount = 0;
                            currentTask = "Removing Semantic Networks";
                            if (metaNetworkDirectory != "" || childElement.hasAttribute("inputDirectory")) {
                                // Output lands in the unionMetaNetwork subfolder.
                                // metaNetworkDirectory is left unchanged, so later steps still
                                // read the networks from before this one.
                                outDir = outputDirectory(childElement) + "/unionMetaNetwork";
                                userDir = outDir;
                                if (childElement.hasAttribute("outputDirectory")) {
                                    userDir = userDirectory;
                                }
                                new File(userDir).mkdirs();
                                if (childElement.hasAttribute("inputDirectory")) {
                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                    pspu.removeSemanticNetwork(childElement.getAttributeNode("inputDirectory").getValue(), userDir);
                                }
                                else {
                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                    pspu.removeSemanticNetwork(metaNetworkDirectory, userDir);
                                }
                            }

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("ClickIt") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Changing source locations...");

                            // networkFile, outputFile and location are all required. The folder
                            // holding outputFile is what gets registered.
                            if ((!childElement.hasAttribute("networkFile")) || (!childElement.hasAttribute("outputFile"))
                                    || (!childElement.hasAttribute("location"))) {
                                logger.fatal("Please verify that the config file includes networkFile, outputFile, and location attributes.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            inputFileCount = 1;
                            currentTask = "Relocating Source Material";
                            
                            String network = childElement.getAttributeNode("networkFile").getValue();
                            String output = childElement.getAttributeNode("outputFile").getValue();
                            String location = childElement.getAttributeNode("location").getValue();
                            
                            outputDirectories.add(new DateFolder(new File(output).getParentFile(), startTime));
                            pspu.clickIt(network, output, location);

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("PictureIt") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Changing images...");

                            // All four attributes are required. preserveExistingImages is passed
                            // on as its raw string.
                            if ((!childElement.hasAttribute("networkFile")) || (!childElement.hasAttribute("outputFile"))
                                    || (!childElement.hasAttribute("imageDirectory"))
                                    || (!childElement.hasAttribute("preserveExistingImages"))) {
                                logger.fatal("Please verify that the config file includes networkFile, outputFile, imageDir, and preserveExistingImages attributes.");
                                task.cancel(true);
                                progressMonitor.close();
                                System.exit(1);
                            }

                            inputFileCount = 1;
                            currentTask = "Adding Icon References";
                            
                            String network = childElement.getAttributeNode("networkFile").getValue();
                            String output = childElement.getAttributeNode("outputFile").getValue();
                            String imageDir = childElement.getAttributeNode("imageDirectory").getValue();
                            String preserve = childElement.getAttributeNode("preserveExistingImages").getValue();
                            
                            outputDirectories.add(new DateFolder(new File(output).getParentFile(), startTime));
                            pspu.pictureIt(network, output, imageDir, preserve);

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        // aliasFile and nodeType are read without presence checks. The output
                        // becomes the new metaNetworkDirectory.
                        if (childElement.getNodeName().equals("AddAlias") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Adding Alias...");
                            outDir = outputDirectory(childElement);
                            userDir = outDir;
                            currentTask = "Adding Alias";
                            inputFileCount = 0;
                            if (childElement.hasAttribute("outputDirectory")) {
                                userDir = userDirectory;
                            }

                            String thesFile = childElement.getAttributeNode("aliasFile").getValue();
                            String nodeType = childElement.getAttributeNode("nodeType").getValue();

                            if (childElement.hasAttribute("inputDirectory")) {
                                File inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                
                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.addAlias(childElement.getAttributeNode("inputDirectory").getValue(), userDir, thesFile,
                                        nodeType);
                            }
                            else {
                                File inDir = new File(metaNetworkDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                
                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.addAlias(metaNetworkDirectory, userDir, thesFile, nodeType);
                            }
                            metaNetworkDirectory = userDir;
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("InferredBeliefs") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Adding Beliefs...");
                            outDir = outputDirectory(childElement);
                            userDir = outDir;
                            currentTask = "Interring Beliefs";
                            inputFileCount = 0;
                            if (childElement.hasAttribute("outputDirectory")) {
                                userDir = userDirectory;
                            }
                            // beliefFile is read without a presence check and must be present.
                            String beliefFile = childElement.getAttributeNode("beliefFile").getValue();

                            if (childElement.hasAttribute("inputDirectory")) {
                                File inDir = new File(childElement.getAttributeNode("inputDirectory").getValue());
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                
                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.inferredLinks(childElement.getAttributeNode("inputDirectory").getValue(), userDir, beliefFile);
                            }
                            else {
                                File inDir = new File(metaNetworkDirectory);
                                File[] inputFiles = inDir.listFiles();
                                if (inputFiles == null) {
                                    logger.fatal("Specified input directory is empty -- please check your input directory.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    System.exit(1);
                                }
                                for (int x = 0; x < inputFiles.length; x++) {
                                    if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                        inputFileCount++;
                                    }
                                }
                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.inferredLinks(metaNetworkDirectory, userDir, beliefFile);
                            }
                            metaNetworkDirectory = outDir;

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        // reportType and reportName are required. The report folder is
                        // outputDirectory(childElement)/reportType, and reportFormat defaults to
                        // html.
                        if (childElement.getNodeName().equals("OraReports") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Reports...");
                            // These defaults are the four-letter text "null", not a null
                            // reference. They are passed on as such when the attribute is missing.
                            String nt = "null";
                            String nodeName = "null";
                            String soiFile = "null";
                            String inputFile = "";
                            String reportFormat = "html";
                            String reportType = childElement.getAttributeNode("reportType").getValue();
                            String reportName = childElement.getAttributeNode("reportName").getValue();
                            String reportDirectory = outputDirectory(childElement) + "/" + reportType;
                            userDir = reportDirectory;

                            if (childElement.hasAttribute("outputDirectory")) {
                                userDir = userDirectory;
                            }

                            if (childElement.hasAttribute("reportFormat")) {
                                reportFormat = childElement.getAttributeNode("reportFormat").getValue();
                            }
                            if (childElement.hasAttribute("nodeType")) {
                                nt = childElement.getAttributeNode("nodeType").getValue();
                            }
                            if (childElement.hasAttribute("nodeID")) {
                                nodeName = childElement.getAttributeNode("nodeID").getValue();
                            }
                            if (childElement.hasAttribute("soiFile")) {
                                soiFile = childElement.getAttributeNode("soiFile").getValue();
                            }
                            if (childElement.hasAttribute("inputFile")) {
                                // This stores inputFile in the field this.inputDirectory. The
                                // local of the same name declared below shadows the field, so the
                                // report calls in this block read the inputDirectory attribute
                                // instead.
                                this.inputDirectory = childElement.getAttributeNode("inputFile").getValue();
                            }

                            // mkdir creates only the last level, so it succeeds only when the
                            // parent folder already exists. The result is not checked. With an
                            // outputDirectory attribute, the reports are written to userDir
                            // instead.
                            new File(reportDirectory).mkdir();

                            String inputDirectory = "";
                            if (childElement.hasAttribute("inputDirectory")) {
                                inputDirectory = childElement.getAttributeNode("inputDirectory").getValue();
                            }
                            // overTime=y, in any case, needs an inputDirectory and calls
                            // OverTimeReports, which takes no soiFile. Otherwise a normal report
                            // runs from inputDirectory or, failing that, from unionMetaDirectory.
                            if (childElement.hasAttribute("overTime")
                                    && (childElement.getAttributeNode("overTime").getValue().equalsIgnoreCase("y"))) {
                                if (inputDirectory != "") {
                                    File inDir = new File(inputDirectory);
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }
                                    
                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));

                                    pspu.OverTimeReports(inputDirectory, userDir, reportName, reportType, nt, nodeName,
                                            reportFormat);
                                }
                                else {
                                    logger.warn("Please verify that the config file includes an inputDirectory for OverTime Reports.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                }
                            }
                            else if (unionMetaDirectory != "" || inputDirectory != "") {
                                if (inputDirectory != "") {
                                    File inDir = new File(inputDirectory);
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }
                                    
                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));

                                    pspu.reports(inputDirectory, userDir, reportName, reportType, nt, nodeName, soiFile,
                                            reportFormat);
                                }
                                else {
                                    File inDir = new File(unionMetaDirectory);
                                    File[] inputFiles = inDir.listFiles();
                                    if (inputFiles == null) {
                                        logger.fatal("Specified input directory is empty -- please check your input directory.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        System.exit(1);
                                    }
                                    for (int x = 0; x < inputFiles.length; x++) {
                                        if (inputFiles[x].isFile() && !inputFiles[x].isHidden()) {
                                            inputFileCount++;
                                        }
                                    }

                                    outputDirectories.add(new DateFolder(new File(userDir), startTime));

                                    pspu.reports(unionMetaDirectory, userDir, reportName, reportType, nt, nodeName, soiFile,
                                            reportFormat);
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("BeliefPropagationReport") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Belief Propagation Report...");
                            String reportFormat = "html";

                            if (childElement.hasAttribute("reportFormat")) {
                                reportFormat = childElement.getAttributeNode("reportFormat").getValue();
                            }

                            // When both beliefFile and topRanked are present, the beliefFile form
                            // wins. Exactly one of the two is passed, and the other is passed as
                            // null.
                            if (childElement.hasAttribute("inputFile") && childElement.hasAttribute("beliefFile")
                                    && childElement.hasAttribute("reportName")) {
                                String dynetmlDir = childElement.getAttributeNode("inputFile").getValue();
                                String beliefFile = childElement.getAttributeNode("beliefFile").getValue();
                                String reportName = childElement.getAttributeNode("reportName").getValue();
                                // reportDirectory ends in a separator so that userDir + reportName
                                // forms a file path. A folder out gives out/ + report =
                                // out/report.
                                String reportDirectory = outputDirectory(childElement) + File.separator;
                                userDir = reportDirectory;

                                if (childElement.hasAttribute("outputDirectory")) {
                                    // The trailing separator is kept on the override too, so the
                                    // same concatenation below still yields a path inside
                                    // userDirectory.
                                    userDir = userDirectory + File.separator;
                                }

                                inputFileCount=1;
                                currentTask = "Generating Belief Propagation Report";
                                
                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.beliefReports(dynetmlDir, userDir + reportName, beliefFile, null, reportFormat);
                            }
                            else if (childElement.hasAttribute("inputFile") && childElement.hasAttribute("topRanked")
                                    && childElement.hasAttribute("reportName")) {
                                String dynetmlDir = childElement.getAttributeNode("inputFile").getValue();
                                String topRanked = childElement.getAttributeNode("topRanked").getValue();
                                String reportName = childElement.getAttributeNode("reportName").getValue();
                                String reportDirectory = outputDirectory(childElement) + File.separator;
                                userDir = reportDirectory;

                                if (childElement.hasAttribute("outputDirectory")) {
                                    userDir = userDirectory + File.separator;
                                }
                                
                                inputFileCount=1;
                                currentTask = "Generating Belief Propagation Report";
                                
                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.beliefReports(dynetmlDir, userDir + reportName, null, topRanked, reportFormat);
                            }
                            else {
                                logger.error("BeliefPropagation requires an inputFile and beliefFile to be set");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("ImmediateImpactReport") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Immediate Impact Report...");
                            String reportFormat = "html";

                            if (childElement.hasAttribute("reportFormat")) {
                                reportFormat = childElement.getAttributeNode("reportFormat").getValue();
                            }

                            // inputFile, nodeFile and reportName are all required. A missing one
                            // cancels the task without exiting.
                            if (childElement.hasAttribute("inputFile") && childElement.hasAttribute("nodeFile")
                                    && childElement.hasAttribute("reportName")) {
                                String dynetmlDir = childElement.getAttributeNode("inputFile").getValue();
                                String nodeFile = childElement.getAttributeNode("nodeFile").getValue();
                                String reportName = childElement.getAttributeNode("reportName").getValue();
                                String reportDirectory = outputDirectory(childElement) + File.separator;
                                userDir = reportDirectory;

                                if (childElement.hasAttribute("outputDirectory")) {
                                    userDir = userDirectory + File.separator;
                                }

                                inputFileCount=1;
                                currentTask = "Generating Immediate Impact Report";

                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.iIReports(dynetmlDir, userDir + reportName, nodeFile, reportFormat);
                            }

                            else {
                                logger.error("Immediate Impact Report requires an inputFile, reportName and nodeFile to be set");
                                task.cancel(true);
                                progressMonitor.close();
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("MergeJudgementNodes") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Merging Nodes...");
                            // Input defaults to metaNetworkDirectory and is replaced by
                            // inputDirectory when that attribute is given.
                            String inputDir = metaNetworkDirectory;
                            if (childElement.hasAttribute("inputDirectory")) {
                                inputDir = childElement.getAttributeNode("inputDirectory").getValue();
                            }
                            if (childElement.hasAttribute("mergeList")) {
                                String thesFile = childElement.getAttributeNode("mergeList").getValue();
                                String outDirectory = outputDirectory(childElement) + File.separator;
                                userDir = outDirectory;
                                if (childElement.hasAttribute("outputDirectory")) {
                                    userDir = userDirectory + File.separator;
                                }

                                inputFileCount=1;
                                currentTask = "Generating Belief Propagation Report";
                                
                                outputDirectories.add(new DateFolder(new File(userDir), startTime));
                                pspu.mergeJWords(inputDir, userDir, thesFile);
                                // The output folder, with its trailing separator, becomes the next
                                // metaNetworkDirectory.
                                metaNetworkDirectory = userDir;
                            }
                            else {
                                logger.error("Merge Nodes requires an mergeList to be set");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                            }
                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("ApplyDeleteListToConceptList") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Applying Delete List to Concept List...");

                            //If key properties are not here - fatal error
                            if (!childElement.hasAttribute("deleteListLocation")) {
                                // deleteListLocation is required even when the delete list will
                                // instead come from masterThesauriLocation or thesauriLocation.
                                logger.fatal("Please ensure that you provide a Delete List, a Concept List for input, and a Concept List for output.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File deleteList=null;
                            boolean useMaster=false;

                            //check for masterThesaurus
                            if (childElement.hasAttribute("useMasterFormat")) {
                                // The value is trimmed and compared ignoring case, so " Y " turns
                                // master format on. Any other value leaves it off.
                                String value=childElement.getAttributeNode("useMasterFormat").getValue().trim();
                                if (value.equalsIgnoreCase("y")) {
                                    useMaster=true;
                                }
                            }

                            //check for masterThesaurusLocation
                            if (childElement.hasAttribute("masterThesauriLocation")) {
                                String value=childElement.getAttributeNode("masterThesauriLocation").getValue().trim();
                                // A non-blank masterThesauriLocation takes precedence over both
                                // other sources. A blank one is skipped.
                                if (!value.isEmpty()) {
                                    deleteList=convertMasterThesToDeleteList(value);
                                }
                            }

                            //if masterThesauriLocation gave no delete list
                            if (deleteList==null) {
                                //master format not requested
                                if (!useMaster) {
                                    deleteList=new File(childElement.getAttributeNode("deleteListLocation").getValue());
                                }
                                //master format requested
                                else {
                                    // thesauriLocation is read without a presence check on this
                                    // path.
                                    deleteList=convertMasterThesToDeleteList(childElement.getAttributeNode("thesauriLocation").getValue());
                                }
                            }

                            File inputConcept=null;
                            File outputConcept=null;

                            currentTask = "Applying Delete List to Concept List";

                            //If the Name Thesaurus was recently created
                            if (nameThesaurus != null) {
                                // Source priority: a name thesaurus set earlier comes first, then
                                // whichever union concept list is newer. On equal timestamps the
                                // named-entities union wins. Input and output are the same file,
                                // so the list is rewritten in place.
                                inputConcept = nameThesaurus;
                                outputConcept = nameThesaurus;
                            }
                            //If the union named entities is available and it is newer than the concept list union
                            else if (unionNamedEntitiesCreated && (timeNamedEntitiesCreated >= timeConceptListCreated)) {
                                inputConcept = new File(unionNamedEntitiesDir + File.separator + "union.csv");
                                outputConcept = inputConcept;
                            }
                            //If the union concept list is available and it is newer than the named entities list union
                            else if (unionConceptListCreated && (timeConceptListCreated >= timeNamedEntitiesCreated)) {
                                inputConcept = new File(unionConceptDir + File.separator + "union.csv");
                                outputConcept = inputConcept;
                            }
                            //If neither concept list was created, fail
                            else {
                                logger.fatal("Please run UnionConceptList, or run Name Thesauri or run NamedEntityExtraction and create a union.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            //Check to see that both the input concept and delete list are files
                            if (!deleteList.exists() || !deleteList.isFile()) {
                                logger.fatal("Invalid Delete List specified; please check the deleteListLocation tag.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            if (!inputConcept.exists() || !inputConcept.isFile()) {
                                logger.fatal("Invalid Concept List specified; please check the inputConceptList tag.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            //If the user is not just updating the current set, process normally
                            if (childElement.hasAttribute("outputDirectory")) {
                                //Create the new output directory and copy the input files over
                                File copyDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
                                logger.info(copyDir.getPath());
                                // The whole folder that holds the concept list is copied, not only
                                // the list file.
                                CopyFiles.copyFiles(inputConcept.getParent(), copyDir.getPath());

                                //Get the location of the new concept list file to preserve the original
                                File newConcept = new File(copyDir, inputConcept.getName());

                                //Apply the deleteList to the Concept List
                                pspu.applyDeleteListToConceptList(deleteList.getPath(), newConcept.getPath(), outputConcept.getPath());
                            }
                            //If we are just updating the concept list in place, simpler
                            else {
                                pspu.applyDeleteListToConceptList(deleteList.getPath(), inputConcept.getPath(), outputConcept.getPath());
                            }

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
                        if (childElement.getNodeName().equals("RemoveNumbersFromConceptList") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Removing Numbers From Concept List...");

                            File inputConcept = null;
                            File outputConcept = null;

                            currentTask = "Removing Numbers From Concept List";

                            //If the Name Thesaurus was recently created
                            if (nameThesaurus != null) {
                                inputConcept = nameThesaurus;
                                outputConcept = inputConcept;
                            }
                            //If the union named entities is available and it is newer than the concept list union
                            if ((timeNamedEntitiesCreated != 0) && (timeNamedEntitiesCreated >= timeConceptListCreated)) {
                                inputConcept = new File(unionNamedEntitiesDir + File.separator + "union.csv");
                                outputConcept = inputConcept;
                            }
                            //If the union concept list is available and it is newer than the named entities list union
                            else if ((timeConceptListCreated != 0) && (timeConceptListCreated >= timeNamedEntitiesCreated)) {
                                inputConcept = new File(unionConceptDir + File.separator + "union.csv");
                                outputConcept = inputConcept;
                            }
                            //If neither concept list was created, fail
                            else {
                                logger.fatal("Please run ConceptList and create a union, or run Name Thesaurus or run NamedEntityExtraction and create a union.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            //Check to see that the input concept exists and the file is not a directory
                            if (!inputConcept.isFile()) {
                                logger.fatal("Invalid input Concept List specified; please check your inputConceptList tag.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            //If the user is not just updating the current set, process normally
                            if (childElement.hasAttribute("outputDirectory")) {
                                //Create the new output directory and copy the input files over
                                File copyDir = new File(childElement.getAttributeNode("outputDirectory").getValue());
                                CopyFiles.copyFiles(inputConcept.getParent(), copyDir.getPath());

                                //Get the location of the new concept list file to preserve the original
                                File newConcept = new File(copyDir, inputConcept.getName());

                                //Remove the numbers from the Concept List
                                pspu.removeNumbersFromConceptList(newConcept.getPath(), outputConcept.getPath());
                            }
                            //If we are just updating the concept list in place, simpler
                            else {
                                // The in-place path requires outputConcept to be set and its
                                // parent to be an existing folder. Otherwise the task is cancelled
                                // without exiting.
                                if ((outputConcept != null) && outputConcept.getParentFile().isDirectory()) {
                                    pspu.removeNumbersFromConceptList(inputConcept.getPath(), outputConcept.getPath());
                                }
                                else {
                                    logger.warn("An error occurred while attempting to create an output directory for RemoveNumbersFromConceptList.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                }
                            }

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        //START NAMED ENTITY SKELETON
                        if (childElement.getNodeName().equals("DeroleThesaurus") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Derole...");
                            File inputFile = null;

                            // A name thesaurus set earlier in the run takes precedence, and
                            // inputList is then ignored even if present. outputList is always
                            // required.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputList")) {
                                    String value = childElement.getAttributeNode("inputList").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    }
                                    else {
                                        logger.fatal("No valid input file specified for Derole Thesaurus; please provide an input file to derole.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                }
                                else {
                                    logger.fatal("No valid input file specified for Derole Thesaurus; please provide an input file to derole.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                inputFile = nameThesaurus;
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputList")) {
                                String value = childElement.getAttributeNode("outputList").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid output file specified for Derole Thesaurus; please provide an output file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid output file specified for Derole Thesaurus; please provide an output file.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputAttributesFile = null;
                            if (childElement.hasAttribute("outputAttributesFile")) {
                                String value = childElement.getAttributeNode("outputAttributesFile").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputAttributesFile = new File(value);
                                }
                                else {
                                    // A blank outputAttributesFile is treated as absent and gets
                                    // the same default name as below.
                                    String name = outputFile.getName();
                                    if (name.lastIndexOf('.') != -1) {
                                        name = name.substring(0, name.lastIndexOf('.'));
                                    }
                                    name = name + "_attributes.csv";
                                    outputAttributesFile = new File(outputFile.getParentFile(), name);
                                }
                            }
                            else {
                                // The default attributes file sits beside the output, with the
                                // last extension replaced. names.csv gives names_attributes.csv,
                                // a.b.csv gives a.b_attributes.csv, names gives
                                // names_attributes.csv, and .csv gives _attributes.csv.
                                String name = outputFile.getName();
                                if (name.lastIndexOf('.') != -1) {
                                    name = name.substring(0, name.lastIndexOf('.'));
                                }
                                name = name + "_attributes.csv";
                                outputAttributesFile = new File(outputFile.getParentFile(), name);
                            }

                            // The output folder is created up front so the step can write into it.
                            // mkdirs also creates missing parents.
                            File outputDirectory = outputFile.getParentFile();
                            if (!outputDirectory.exists()) {
                                outputDirectory.mkdirs();
                            }

                            currentTask = "Deroling File:" + inputFile.getName();
                            inputFileCount = 2;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            // Vars.etc is joined by plain concatenation, so it must end with a
                            // separator for this to resolve to etc/namedEntity/roles.aef.
                            File rolesFile = new File(Vars.etc + "namedEntity" + File.separator + "roles.aef");
                            pspu.derole(inputFile.getPath(), outputFile.getPath(), outputAttributesFile.getPath(), rolesFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("ThesaurusAsDelete") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Thesaurus As Delete...");

                            File inputFile = null;
                            // This step falls back to generatedThesaurus, not nameThesaurus,
                            // unlike the other named-entity steps.
                            if (generatedThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    }
                                    else {
                                        logger.fatal("No valid input file specified for DeleteAsThesaurus; please provide an input file to use.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                }
                                else {
                                    logger.fatal("No valid input file specified for DeleteAsThesaurus; please provide an input file to use.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                inputFile = generatedThesaurus;
                            }

                            File deleteThesaurus=null;
                            // deleteThesaurus and outputThesaurus are both required. A blank value
                            // counts as missing.
                            if (childElement.hasAttribute("deleteThesaurus")) {
                                String value = childElement.getAttributeNode("deleteThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    deleteThesaurus=new File(value);
                                }
                                else {
                                    logger.fatal("No valid delete thesaurus specified for DeleteAsThesaurus; please provide a delete thesaurus.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid delete thesaurus specified for DeleteAsThesaurus; please provide a delete thesaurus.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputFile=null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile=new File(value);
                                }
                                else {
                                    logger.fatal("No valid output thesaurus specified for DeleteAsThesaurus; please provide a output thesaurus.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid output thesaurus specified for DeleteAsThesaurus; please provide a output thesaurus.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputDirectory = outputFile.getParentFile();
                            if (!outputDirectory.exists()) {
                                outputDirectory.mkdirs();
                            }

                            currentTask = "Thesaurus As Delete:" + deleteThesaurus.getName();
                            inputFileCount = 1;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            //Call method to apply the input thesaurus to the delete list.
                            pspu.thesaurusAsDelete(inputFile.getPath(), outputFile.getPath(), deleteThesaurus.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("ApplyRules") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Apply Front/Back Rules...");

                            File inputFile = null;
                            // Same input rule as DeroleThesaurus: a name thesaurus set earlier
                            // overrides the inputThesaurus attribute.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    }
                                    else {
                                        logger.fatal("No valid input file specified for ApplyRules; please provide an input file.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                }
                                else {
                                    logger.fatal("No valid input file specified for ApplyRules; please provide an input file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                inputFile = nameThesaurus;
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid output file specified for ApplyRules; please provide an output file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid output file specified for ApplyRules; please provide an output file.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputDirectory = outputFile.getParentFile();
                            if (!outputDirectory.exists()) {
                                outputDirectory.mkdirs();
                            }

                            currentTask = "Applying Rules";
                            inputFileCount = 1;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            // This is the same rules.aef that NumberSeparator and
                            // NameThesaurusRevision use. Vars.etc must end with a separator.
                            File rulesFile = new File(Vars.etc + "namedEntity" + File.separator + "rules.aef");
                            pspu.applyRules(inputFile.getPath(), outputFile.getPath(), rulesFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("RemovePatterns") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Remove Patterns...");

                            File inputFile = null;
                            // A name thesaurus set earlier overrides inputThesaurus. The pattern
                            // list is not read from the script.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    }
                                    else {
                                        logger.fatal("No valid input file specified for RemovePatterns; please provide an input file.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                }
                                else {
                                    logger.fatal("No valid input file specified for RemovePatterns; please provide an input file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                inputFile = nameThesaurus;
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid output file specified for RemovePatterns; please provide an output file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid output file specified for RemovePatterns; please provide an output file.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputDirectory = outputFile.getParentFile();
                            if (!outputDirectory.exists()) {
                                outputDirectory.mkdirs();
                            }

                            currentTask = "Removing Patterns";
                            inputFileCount = 1;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            pspu.removePatterns(inputFile.getPath(), outputFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }
					//number separator here
                        if (childElement.getNodeName().equals("NumberSeparator") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Number Separator...");

                            File inputFile = null;
                            // A name thesaurus set earlier overrides inputThesaurus here as well.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    } else {
                                        logger.fatal("No valid input file specified for NumberSeparator; please provide an input file to use.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                } else {
                                    logger.fatal("No valid input file specified for NumberSeparator; please provide an input file to use.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            } else {
                                inputFile = nameThesaurus;
                            }

                            // Separated number entries go to this second file. It and
                            // outputThesaurus are both required.
                            File numberList = null;
                            if (childElement.hasAttribute("outputNumberThesaurus")) {
                                String value = childElement.getAttributeNode("outputNumberThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    numberList = new File(value);
                                } else {
                                    logger.fatal("No valid output number thesaurus specified for NumberSeparator; please provide an output number thesaurus.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            } else {
                                logger.fatal("No valid output number thesaurus specified for NumberSeparator; please provide an output number thesaurus.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                } else {
                                    logger.fatal("No valid output thesaurus specified for NumberSeparator; please provide a output thesaurus.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            } else {
                                logger.fatal("No valid output thesaurus specified for NumberSeparator; please provide a output thesaurus.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputDirectory = outputFile.getParentFile();
                            if (!outputDirectory.exists()) {
                                outputDirectory.mkdirs();
                            }

                            currentTask = "Separating Numbers:" + inputFile.getName();
                            inputFileCount = 1;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            File rulesFile = new File(Vars.etc + "namedEntity" + File.separator + "rules.aef");
                            pspu.separateNumbers(inputFile.getPath(), outputFile.getPath(), numberList.getPath(), rulesFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("NameResolution") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Name Resolution...");

                            File inputFile = null;
                            // A name thesaurus set earlier overrides inputThesaurus.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    }
                                    else {
                                        logger.fatal("No valid input file specified for NameResolution; please provide an input file.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                }
                                else {
                                    logger.fatal("No valid input file specified for NameResolution; please provide an input file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                inputFile = nameThesaurus;
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid output file specified for NameResolution; please provide an output file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid output file specified for NameResolution; please provide an output file.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputDirectory = outputFile.getParentFile();
                            if (!outputDirectory.exists()) {
                                outputDirectory.mkdirs();
                            }

                            currentTask = "Resolving Names";
                            inputFileCount = 1;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            pspu.nameResolution(inputFile.getPath(), outputFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("PrefixRemoval") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Prefix Removal...");

                            File inputFile = null;
                            // A name thesaurus set earlier overrides inputThesaurus.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    }
                                    else {
                                        logger.fatal("No valid input file specified for PrefixRemoval; please provide an input file.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                }
                                else {
                                    logger.fatal("No valid input file specified for PrefixRemoval; please provide an input file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                inputFile = nameThesaurus;
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid output file specified for PrefixRemoval; please provide an output file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid output file specified for PrefixRemoval; please provide an output file.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputDirectory = outputFile.getParentFile();
                            if (!outputDirectory.exists()) {
                                outputDirectory.mkdirs();
                            }

                            currentTask = "Removing Prefixes";
                            inputFileCount = 1;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            pspu.prefixRemoval(inputFile.getPath(), outputFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("SplitCompoundConcepts") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Split Compound Concepts...");

                            File inputFile = null;
                            // A name thesaurus set earlier overrides inputThesaurus.
                            if (nameThesaurus == null) {
                                if (childElement.hasAttribute("inputThesaurus")) {
                                    String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                    if (!value.trim().isEmpty()) {
                                        inputFile = new File(value);
                                    }
                                    else {
                                        logger.fatal("No valid input file specified for SplitCompoundConcepts; please provide an input file.");
                                        task.cancel(true);
                                        progressMonitor.close();
                                        if (Vars.process != null) {
                                            Vars.process.destroy();
                                        }
                                        System.exit(1);
                                    }
                                }
                                else {
                                    logger.fatal("No valid input file specified for SplitCompoundConcepts; please provide an input file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                inputFile = nameThesaurus;
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid output file specified for SplitCompoundConcepts; please provide an output file.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid output file specified for SplitCompoundConcepts; please provide an output file.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputDirectory = outputFile.getParentFile();
                            if (!outputDirectory.exists()) {
                                outputDirectory.mkdirs();
                            }

                            currentTask = "Splitting Compound Concepts";
                            inputFileCount = 1;
                            numSteps = 1;

                            outputDirectories.add(new DateFolder(outputFile.getParentFile(), startTime));
                            pspu.splitConcepts(inputFile.getPath(), outputFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("NameThesaurusRevision") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Name Thesaurus Revision...");

                            File inputFile = null;
                            // This is the opposite precedence from the single-step commands. A
                            // non-blank inputThesaurus attribute wins, and the name thesaurus is
                            // used only when that attribute is missing or blank.
                            if (nameThesaurus != null && (!childElement.hasAttribute("inputThesaurus") || childElement.getAttributeNode("inputThesaurus").getValue().trim().isEmpty())) {
                                inputFile = nameThesaurus;
                            }
                            else if (childElement.hasAttribute("inputThesaurus")) {
                                String value = childElement.getAttributeNode("inputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    inputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid input file specified for NameThesaurusRevision; please provide an input file to use.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid input file specified for NameThesaurusRevision; please provide an input file to use.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputFile = null;
                            if (childElement.hasAttribute("outputThesaurus")) {
                                String value = childElement.getAttributeNode("outputThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputFile = new File(value);
                                }
                                else {
                                    logger.fatal("No valid output thesaurus specified for NameThesaurusRevision; please provide a output thesaurus.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid output thesaurus specified for NameThesaurusRevision; please provide a output thesaurus.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // The delete thesaurus is required. It feeds the thesaurus-as-delete
                            // stage of the pipeline below.
                            File deleteThesaurus = null;
                            if (childElement.hasAttribute("deleteThesaurus")) {
                                String value = childElement.getAttributeNode("deleteThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    deleteThesaurus = new File(value);
                                }
                                else {
                                    logger.fatal("No valid delete thesaurus specified for NameThesaurusRevision; please provide a delete thesaurus.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("No valid delete thesaurus specified for NameThesaurusRevision; please provide a delete thesaurus.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            File outputAttributesFile = null;
                            if (childElement.hasAttribute("outputAttributesFile")) {
                                String value = childElement.getAttributeNode("outputAttributesFile").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputAttributesFile = new File(value);
                                }
                                else {
                                    String name = outputFile.getName();
                                    if (name.lastIndexOf('.') != -1) {
                                        name = name.substring(0, name.lastIndexOf('.'));
                                    }
                                    name = name + "_attributes.csv";
                                    outputAttributesFile = new File(outputFile.getParentFile(), name);
                                }
                            }
                            else {
                                String name = outputFile.getName();
                                if (name.lastIndexOf('.') != -1) {
                                    name = name.substring(0, name.lastIndexOf('.'));
                                }
                                name = name + "_attributes.csv";
                                outputAttributesFile = new File(outputFile.getParentFile(), name);
                            }

                            File outputNumberThesaurus = null;
                            if (childElement.hasAttribute("outputNumberThesaurus")) {
                                String value = childElement.getAttributeNode("outputNumberThesaurus").getValue();
                                if (!value.trim().isEmpty()) {
                                    outputNumberThesaurus = new File(value);
                                }
                                else {
                                    // A blank outputNumberThesaurus is treated as absent and gets
                                    // the default name below.
                                    String name = outputFile.getName();
                                    if (name.lastIndexOf('.') != -1) {
                                        name = name.substring(0, name.lastIndexOf('.'));
                                    }
                                    name = name + "_numberThesaurus.csv";
                                    outputNumberThesaurus = new File(outputFile.getParentFile(), name);
                                }
                            }
                            else {
                                // The default sits beside the output. names.csv gives
                                // names_numberThesaurus.csv, and names gives
                                // names_numberThesaurus.csv.
                                String name = outputFile.getName();
                                if (name.lastIndexOf('.') != -1) {
                                    name = name.substring(0, name.lastIndexOf('.'));
                                }
                                name = name + "_numberThesaurus.csv";
                                outputNumberThesaurus = new File(outputFile.getParentFile(), name);
                            }

                            // The scratch folder tempWorkspace/NameThesaurusDelete is wiped and
                            // recreated on every run, so files left over from an earlier revision
                            // never feed into this one. Two runs that share a tempWorkspace must
                            // not overlap, or one will delete the other's intermediate files.
                            File tempWorkDir = new File(tempWorkspace, "NameThesaurusDelete");
                            if (tempWorkDir.exists()) {
                                deleteDir(tempWorkDir);
                            }
                            tempWorkDir.mkdirs();

                            inputFileCount = 12;
                            // numSteps is 10, one per pspu stage call below.
                            numSteps = 10;

                            File outputDirectory = outputFile.getParentFile();
                            if (!outputDirectory.exists()) {
                                outputDirectory.mkdirs();
                            }

                            // Ten stages run in a fixed order, each reading the previous stage's
                            // file in tempWorkDir: remove numbers, apply the noise-word delete
                            // list, thesaurus as delete, derole, front/back rules, remove
                            // patterns, separate numbers, resolve names, remove prefixes, split
                            // compounds. Only the last stage writes outputFile. Reordering the
                            // stages changes what each one sees.
                            File removeNumberConceptOutput = new File(tempWorkDir, "removeNumberThesaurus.csv");
                            currentTask = "Name Thesaurus Revision:Remove Numbers From Concept List";
                            pspu.removeNumbersFromConceptList(inputFile.getPath(), removeNumberConceptOutput.getPath());


                            File deleteListOutput = new File(tempWorkDir, "applyDeleteListThesaurus.csv");
                            // The noise-word list comes from Vars.etc, not from the script. The
                            // call uses the overload with a trailing true.
                            File noiseWords = new File(Vars.etc + "namedEntity" + File.separator + "namedEntityDelete.aef");
                            currentTask = "Name Thesaurus Revision:Apply Delete List to Concept List";
                            pspu.applyDeleteListToConceptList(noiseWords.getPath(), removeNumberConceptOutput.getPath(), deleteListOutput.getPath(), true);

                            File deleteThesaurusOutput = new File(tempWorkDir, "deleteThesaurus.csv");
                            currentTask = "Name Thesaurus Revision:Applying Thesaurus As Delete List";
                            pspu.thesaurusAsDelete(deleteListOutput.getPath(), deleteThesaurusOutput.getPath(), deleteThesaurus.getPath());

                            File deroleOutput = new File(tempWorkDir, "deroleThesaurus.csv");
                            File rolesFile = new File(Vars.etc + "namedEntity" + File.separator + "roles.aef");
                            currentTask = "Name Thesaurus Revision:Derole Thesaurus";
                            // Only the scratch folder is registered, and only from the derole
                            // stage on. The folder of outputFile is not added to outputDirectories
                            // by this command.
                            outputDirectories.add(new DateFolder(tempWorkDir, startTime));
                            // The attributes file is written to outputAttributesFile, outside
                            // tempWorkDir, so it survives the next wipe.
                            pspu.derole(deleteThesaurusOutput.getPath(), deroleOutput.getPath(), outputAttributesFile.getPath(), rolesFile.getPath());

                            File frontBackOutput = new File(tempWorkDir, "frontBackThesaurus.csv");
                            File rulesFile = new File(Vars.etc + "namedEntity" + File.separator + "rules.aef");
                            currentTask = "Name Thesaurus Revision:Applying Rules";
                            pspu.applyRules(deroleOutput.getPath(), frontBackOutput.getPath(), rulesFile.getPath());

                            File patternStripOutput = new File(tempWorkDir, "patternStripThesaurus.csv");
                            currentTask = "Name Thesaurus Revision:Removing Patterns";
                            pspu.removePatterns(frontBackOutput.getPath(), patternStripOutput.getPath());

                            currentTask = "Name Thesaurus Revision:Separating Numbers";
                            File numberSeparatorOutput = new File(tempWorkDir, "numberSeparateThesaurus.csv");
                            // Number entries split off here go to outputNumberThesaurus. rulesFile
                            // is the same one passed to applyRules.
                            pspu.separateNumbers(patternStripOutput.getPath(), numberSeparatorOutput.getPath(), outputNumberThesaurus.getPath(), rulesFile.getPath());

                            currentTask = "Name Thesaurus Revision:Resolving Names";
                            File nameResolutionOutput = new File(tempWorkDir, "nameResolutionThesaurus.csv");
                            pspu.nameResolution(numberSeparatorOutput.getPath(), nameResolutionOutput.getPath());

                            currentTask = "Name Thesaurus Revision:Removing Prefixes";
                            File prefixRemoveOutput = new File(tempWorkDir, "prefixRemoveThesaurus.csv");
                            pspu.prefixRemoval(nameResolutionOutput.getPath(), prefixRemoveOutput.getPath());

                            currentTask = "Name Thesaurus Revision:Splitting Compound Prefixes";
                            pspu.splitConcepts(prefixRemoveOutput.getPath(), outputFile.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        //END NAMED ENTITY SKELETON

                        if (childElement.getNodeName().equals("MasterThesaurusMerge") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Master Thesaurus Merge...");

                            File original = null;
                            File change = null;
                            File outputThes = null;
                            String rename = null;

                            // An explicit originalThesaurus wins, and generatedThesaurus is used
                            // only when the attribute is absent. changeThesaurus and
                            // outputThesaurus are required.
                            if (childElement.hasAttribute("originalThesaurus")) {
                                original = new File(childElement.getAttributeNode("originalThesaurus").getValue());
                            }

                            if (childElement.hasAttribute("changeThesaurus")) {
                                change = new File(childElement.getAttributeNode("changeThesaurus").getValue());
                            }

                            if (childElement.hasAttribute("outputThesaurus")) {
                                outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue());
                            }

                            if (original == null && generatedThesaurus == null) {
                                logger.fatal("Please ensure that the MasterThesaurusMerge tag has a valid originalThesaurus attribute.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            else if (original == null && generatedThesaurus != null) {
                                original = generatedThesaurus;
                            }

                            if (change == null) {
                                logger.fatal("Please ensure that the MasterThesaurusMerge tag has a valid changeThesaurus attribute.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            if (outputThes == null) {
                                logger.fatal("Please ensure that the MasterThesaurusMerge tag has a valid outputThesaurus attribute.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // Only original and change are checked to be regular files. The output
                            // file is not checked.
                            if (!original.isFile()) {
                                logger.fatal("originalThesaurus attribute does not point to a valid file.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            if (!change.isFile()) {
                                logger.fatal("changeThesaurus attribute does not point to a valid file.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // This step does not reset inputFileCount and does not register an
                            // output folder.
                            currentTask = "Merging Master Thesauri";
                            pspu.masterThesaurusMerge(original, change, outputThes);

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("ConvertUTFEntriesToASCIIEntries") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Convert UTF Entries to ASCII Entries...");

                            File inputThes = null;
                            File outputThes = null;
                            File unconvertThes = null;

                            // All paths are trimmed. The input may fall back to
                            // generatedThesaurus, but the output and unconverted-entries files are
                            // both required.
                            if (childElement.hasAttribute("inputThesaurus")) {
                                inputThes = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
                            }

                            if (childElement.hasAttribute("outputThesaurus")) {
                                outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
                            }

                            if (childElement.hasAttribute("unconvertedEntriesThesaurus")) {
                                unconvertThes = new File(childElement.getAttributeNode("unconvertedEntriesThesaurus").getValue().trim());
                            }

                            if (inputThes == null && generatedThesaurus == null) {
                                logger.fatal("Please provide an input thesaurus for UTFToASCII Conversion.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            else if (inputThes == null && generatedThesaurus != null) {
                                inputThes = generatedThesaurus;
                            }

                            if (outputThes == null) {
                                logger.fatal("Please provide an output thesaurus for UTFToASCII Conversion.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            if (unconvertThes == null) {
                                logger.fatal("Please provide an unconverted entries thesaurus for UTFToASCII Conversion.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // Only the input is checked to be a regular file. The two output files
                            // are created by the conversion.
                            if (!inputThes.isFile()) {
                                logger
                                        .fatal("Specified input thesaurus is not a valid file; please select a valid input thesaurus for UTFToASCII Conversion.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            inputFileCount = 2;

                            currentTask = "Converting UTF Entries to ASCII Entries";
                            outputDirectories.add(new DateFolder(outputThes.getParentFile(), startTime));
                            pspu.convertUTFEntries(inputThes.getPath(), outputThes.getPath(), unconvertThes.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("CloseNameApproximation") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Closeness of Names Approximation...");

                            File inputThes = null;
                            File outputThes = null;
                            int threshold = 0;

                            if (childElement.hasAttribute("inputThesaurus")) {
                                inputThes = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
                            }

                            if (childElement.hasAttribute("outputThesaurus")) {
                                outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
                            }

                            if (childElement.hasAttribute("nameDistanceThreshold")) {
                                // The threshold must parse as an int and lie in 1..100 inclusive.
                                // " 50 " passes after the trim, while 0, 101 and 50.5 all exit.
                                // The attribute itself is required.
                                String value = childElement.getAttributeNode("nameDistanceThreshold").getValue().trim();

                                try {
                                    threshold = Integer.parseInt(value);
                                }
                                catch (NumberFormatException nfe) {
                                    logger.fatal("Please provide a valid integer for the nameDistanceThreshold.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }

                                if ((threshold <= 0) || (threshold > 100)) {
                                    logger.fatal("Please provide a value of 1-100 for the nameDistanceThreshold.");
                                    task.cancel(true);
                                    progressMonitor.close();
                                    if (Vars.process != null) {
                                        Vars.process.destroy();
                                    }
                                    System.exit(1);
                                }
                            }
                            else {
                                logger.fatal("Please provide a value of 1-100 for the nameDistanceThreshold");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            if (inputThes == null && generatedThesaurus == null) {
                                logger.fatal("Please provide an input thesaurus for CloseNameApproxmiation.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            else if (inputThes == null && generatedThesaurus != null) {
                                inputThes = generatedThesaurus;
                            }

                            if (outputThes == null) {
                                logger.fatal("Please provide an output thesaurus for CloseNameApproximation");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            if (!inputThes.isFile()) {
                                logger
                                        .fatal("Specified input thesaurus is not a valid file; please select a valid input thesaurus for CloseNameApproxmiation.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            inputFileCount = 2;

                            currentTask = "Approximating Closeness of Names";
                            outputDirectories.add(new DateFolder(outputThes.getParentFile(), startTime));
                            pspu.closeNameApproximation(inputThes.getPath(), outputThes.getPath(), threshold);

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("DateRemoval") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Date Removal...");

                            File inputThes = null;
                            File outputThes = null;
                            File removedEntriesThes = null;

                            if (childElement.hasAttribute("inputThesaurus")) {
                                inputThes = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
                            }

                            if (childElement.hasAttribute("outputThesaurus")) {
                                outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
                            }

                            if (childElement.hasAttribute("removedEntriesThesaurus")) {
                                removedEntriesThes = new File(childElement.getAttributeNode("removedEntriesThesaurus").getValue()
                                        .trim());
                            }

                            if (inputThes == null && generatedThesaurus == null) {
                                logger.fatal("Please provide an input thesaurus for DateRemoval.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            else if (inputThes == null && generatedThesaurus != null) {
                                inputThes = generatedThesaurus;
                            }

                            if (outputThes == null) {
                                logger.fatal("Please provide an output thesaurus for DateRemoval.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // Without removedEntriesThesaurus, the removed entries go beside the
                            // output: out.csv gives out_removedEntries.csv.
                            if (removedEntriesThes == null) {
                                String name = outputThes.getName();
                                if (name.lastIndexOf('.') != -1) {
                                    name = name.substring(0, name.lastIndexOf('.'));
                                }
                                name = name + "_removedEntries.csv";
                                removedEntriesThes = new File(outputThes.getParentFile(), name);
                            }

                            inputFileCount = 2;

                            currentTask = "Removing Date Entries";
                            outputDirectories.add(new DateFolder(outputThes.getParentFile(), startTime));
                            pspu.dateRemoval(inputThes.getPath(), outputThes.getPath(), removedEntriesThes.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("ExtractThesaurusAttributes") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Extract Thesaurus Attributes...");

                            File inputThes = null;
                            File outputDir = null;

                            if (childElement.hasAttribute("inputThesaurus")) {
                                inputThes = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
                            }

                            if (inputThes == null && generatedThesaurus == null) {
                                logger.fatal("Please provide a valid input thesaurus for Extract Thesaurus Attributes.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            else if (inputThes == null && generatedThesaurus != null) {
                                inputThes = generatedThesaurus;
                            }

                            // Unlike most steps, this one requires an explicit outputDirectory. It
                            // creates the folder if it is missing, and failure to create it is
                            // fatal.
                            if (childElement.hasAttribute("outputDirectory")) {
                                outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
                            }
                            else {
                                logger.fatal("Please provide a valid output directory for Extract Thesaurus Attributes.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            if (!inputThes.isFile()) {
                                logger.fatal("Please provide a valid input thesaurus for Extract Thesaurus Attributes.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            if (!outputDir.exists() && !outputDir.mkdirs()) {
                                logger.fatal("Unable to create specified output directory for Extract Thesaurus Attributes.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            inputFileCount = 7;

                            outputDirectories.add(new DateFolder(outputDir, startTime));
                            pspu.extractThesAttributes(inputThes.getPath(), outputDir.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("IdentifyBadCharacters") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Identify Bad Characters...");

                            File inputThes = null;
                            File outputThes = null;

                            if (childElement.hasAttribute("inputThesaurus")) {
                                inputThes = new File(childElement.getAttributeNode("inputThesaurus").getValue().trim());
                            }

                            if (inputThes == null && generatedThesaurus == null) {
                                logger.fatal("Please provide a valid input thesaurus for Identify Bad Characters.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            else if (inputThes == null && generatedThesaurus != null) {
                                inputThes = generatedThesaurus;
                            }

                            if (childElement.hasAttribute("outputThesaurus")) {
                                outputThes = new File(childElement.getAttributeNode("outputThesaurus").getValue().trim());
                            }
                            else {
                                logger.fatal("Please provide a valid output thesaurus for Identify Bad Characters.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            if (!inputThes.isFile()) {
                                logger.fatal("Please provide a valid input thesaurus for Identify Bad Characters.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // The output's parent folder must already exist or be creatable; a
                            // failed mkdirs is fatal.
                            if (!outputThes.getParentFile().exists() && !outputThes.getParentFile().mkdirs()) {
                                logger.fatal("Unable to create output directory for Bad Character Identification.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            inputFileCount = 1;

                            currentTask = "Identify Bad Characters";
                            outputDirectories.add(new DateFolder(outputThes.getParentFile(), startTime));
                            pspu.identifyBadCharacters(inputThes.getPath(), outputThes.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        if (childElement.getNodeName().equals("InferKinshipLinks") && !task.isCancelled()) {
                            timer.start();
                            logger.info("Infer Kinship Links...");

                            File inputDir = null;
                            File outputDir = null;

                            if (childElement.hasAttribute("inputDirectory")) {
                                inputDir = new File(childElement.getAttributeNode("inputDirectory").getValue().trim());
                            }
                            if (childElement.hasAttribute("outputDirectory")) {
                                outputDir = new File(childElement.getAttributeNode("outputDirectory").getValue().trim());
                            }

                            // When metaNetworkDirectory is non-empty it replaces any
                            // inputDirectory attribute. The attribute is used only while no step
                            // has set a meta network folder.
                            if (inputDir == null && metaNetworkDirectory.isEmpty()) {
                                logger.error("Please provide an input directory containing meta network files or generate meta networks during the script.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }
                            else if (!metaNetworkDirectory.isEmpty()) {
                                inputDir= new File(metaNetworkDirectory);
                            }

                            if (!inputDir.isDirectory()) {
                                logger.error("Directory \""+inputDir.getPath()+"\" is not a valid directory.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // Without an outputDirectory attribute, the output goes to
                            // outputDirectory(childElement).
                            if (outputDir == null) {
                                outputDir = new File(outputDirectory(childElement));
                            }

                            if (!outputDir.exists() && !outputDir.mkdirs()) {
                                logger.error("Unable to create directory \""+outputDir.getPath()+".\"");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            inputFileCount = 0;
                            // Only names ending in .xml, in any case, are listed. A.XML counts and
                            // notes.txt does not. The filter looks at names only, so a subfolder
                            // named data.xml is listed too.
                            File[] files = inputDir.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String fName) {
                                    return fName.toLowerCase().endsWith(".xml");
                                }
                            });

                            if (files == null || files.length == 0) {
                                logger.error("Directory \""+inputDir.getPath()+"\" contains no valid .xml files.");
                                task.cancel(true);
                                progressMonitor.close();
                                if (Vars.process != null) {
                                    Vars.process.destroy();
                                }
                                System.exit(1);
                            }

                            // inputFileCount ends equal to files.length.
                            for (int x=0; x<files.length; x++) {
                                inputFileCount++;
                            }

                            currentTask = "Inferring Kinship Links";

                            outputDirectories.add(new DateFolder(outputDir, startTime));
                            pspu.inferKinshipLinks(inputDir.getPath(), outputDir.getPath());

                            timer.end();
                            timingLogger.info(new TimingXMLInfo(childElement, timer));
                        }

                        // Runs for every element child, after the named commands above, whether or
                        // not one of them matched.
                        anywhereCommand(childElement);

                        // Logs the attribute text as written in the script. Where a command
                        // redirected its output to the userDirectory field, the folder actually
                        // used can differ from this.
                        Attr attr = childElement.getAttributeNode("outputDirectory");
                        if (attr != null) {
                            logger.info("Wrote output to " + attr.getValue());
                        }

                        //add the command information to a String buffer to output at the end of the log file.
                        stepsBuffer.append(n.getNodeName()).append('/').append(childElement.getNodeName());
                        // Each processed element appends parent/command, then ,name=value for each
                        // attribute, then "::". For example, an AddAlias element with
                        // aliasFile=a.csv and nodeType=agent appends
                        // PostProcessing/AddAlias,aliasFile=a.csv,nodeType=agent::. NamedNodeMap
                        // keeps no particular order, so attributes may appear in a different order
                        // than in the script.
                        NamedNodeMap attribs = childElement.getAttributes();
                        for (int j = 0; j < attribs.getLength(); j++) {
                            stepsBuffer.append(',').append(attribs.item(j).getNodeName()).append('=').append(attribs.item(j).getNodeValue());
                        }
                        stepsBuffer.append("::");
                    }
                    // Runs after every child node, element or not. So outputDirectories only ever
                    // holds the folders registered by the command handled in this iteration, apart
                    // from the early-return union commands above.
                    outputDirectories.clear();
                }  
            }
        }
        // Reached when every child was processed, when the task was cancelled, or when the
        // document has no PostProcessing element. A caller cannot tell these cases apart from the
        // return value alone.
        return null;
    }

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

}
