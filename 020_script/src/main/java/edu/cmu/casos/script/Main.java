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

/**
 * Script runner: reads the settings and commands from the XML script file
 * and runs the file, text and program steps that it describes.
 */
public class Main implements PropertyChangeListener {

    /**
     * The timer is static and shared by every instance. Each command brackets its work with start
     * and end before logging the timing entry.
     */
    private final static Logger timingLogger = Logger.getLogger("timingLogger");
    private final static Logger logger = Logger.getLogger(Main.class);
    private final static ExecutionTimer timer = new ExecutionTimer();

    Document doc;
    String fileName = "script.config";

    // for instances that need to run on a series of text files, keep track of each directory.
    String metaNetworkDirectory = "";
    String semanticNetworkDirectory = "";
    String conceptNetworkDirectory = "";
    String textDirectory = "";
    String originalTextDirectory;
    String tempWorkspace;
    String destination;
    String inputDirectory;
    String splitTextDir;
    int numSplitFiles;
    String userDirectory;
    String encoding = "autodetect";
    public String caseFormat = null;
    public boolean keepConcepts = false;
    PreProcessingUtilities ppu = new PreProcessingUtilities();
    boolean posRun = false;
    private boolean clRun = false;

    public String thes;
    String genDir;
    String keyEntity;

    // for instances that need to run on a single text file, keep track of the semantic and concept lists
    String semanticListLocationRun = "";
    String conceptListLocationRun = "";
    StringBuilder stepsBuffer = new StringBuilder();

    // Text Direction
    String textDirection = "LT";

    // Get the generated thesaurus temp location for the current program run
    private File generatedThesaurus = null, nameThesaurus = null;

    private String unionConceptDir, unionNamedEntitiesDir;
    private boolean unionConceptListCreated, unionNamedEntitiesCreated;
    private long timeConceptListCreated, timeNamedEntitiesCreated;
    private boolean dataExtractionRan;
    private String dataExtractionDir;
    // status-related members
    private boolean showProgress;
    private Task task;
    // the progress bar
    private static ScriptProgressMonitor progressMonitor = null;
    // ProcessTerminator that will help stop the currently-running process
    private static ProcessTerminator processTerminator = null;
    private int inputFileCount;
    private long startTime;
    private int numSteps;
    private ArrayList<DateFolder> outputDirectories;
    private String currentTask;
    private boolean filterText, filterOverride;
    static final String FS = System.getProperty("file.separator");

    int t = 1;

    /**
     * Resume point for stepwise parsing: the command type, command name, its parameters and the
     * child index to continue from.
     */
    public class ParserPosition {
        private String type;
        private String command;
        private Map<String, String> params;

        private int index;

        private ParserPosition(String type, String command, Map<String, String> params, int index) {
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

        public Map<String, String> getParameters() {
            return params;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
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
     * Pairs an output folder with the run start time recorded in execute.
     */
    private class DateFolder {
        private File outputDirectory;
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
            command.clazz = "edu.cmu.casos.automap.RenameFile";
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

}
