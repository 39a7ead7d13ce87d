package edu.cmu.casos.script;

import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.ExecutionTimer;
import edu.cmu.casos.logging.TimingXMLInfo;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs the steps of an XML script in document order. Each step reads textDirectory and usually
 * makes its output the next step's textDirectory.
 */
public class Main implements PropertyChangeListener {

    /**
     * Receives one TimingXMLInfo entry for each step that reaches timer.end().
     */
    private static final Logger timingLogger = Logger.getLogger("timingLogger");
    private static final Logger logger = Logger.getLogger(edu.cmu.casos.script.Main.class);
    /**
     * Static, so every Main instance shares this one timer; each step starts and ends it around
     * its own work.
     */
    private static final ExecutionTimer timer = new ExecutionTimer();
 
    Document doc;

    /**
     * The directory the next step reads. Most steps overwrite it with their own output directory.
     */
    String textDirectory = ""; //input file(s)
    /**
     * Set to the sentence-split output by VibesParser and PDFConverter, and left unchanged by
     * other steps.
     */
    String originalTextDirectory;
    String tempWorkspace; //temp directory
    String destination; //output file(s)
    String inputDirectory;
    String splitTextDir;
    /**
     * Zero until SplitTextFiles runs, then the count of original files it split.
     */
    int numSplitFiles;
    String userDirectory;
	/**
	 * null until FormatCase runs, then "l" or "u".
	 */
	public String caseFormat = null;
    public boolean keepConcepts = false;
    PreProcessingUtilities ppu = new PreProcessingUtilities();
    public String thes;
    String genDir;
    /**
     * Accumulates one "parent/step,attr=value...::" record for each processed element.
     */
    StringBuilder stepsBuffer = new StringBuilder();

    private Task task;
    /**
     * Static, so all instances report through one shared monitor.
     */
    private static ScriptProgressMonitor progressMonitor = null;
    /**
     * Progress total for the current step: counted files, multiplied by the step's passes where it
     * has several.
     */
    private int inputFileCount;
    private long startTime;
    private int numSteps;
    /**
     * Date-stamped output directories of the current step only; emptied after each child node.
     */
    private ArrayList<DateFolder> outputDirectories;
    /**
     * Progress label; multi-pass steps update it before each pass.
     */
    private String currentTask;
    /**
     * The platform path separator, the same value as File.separator.
     */
    static final String FS = System.getProperty("file.separator");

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
                Node n = (Node) nl.item(0);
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
                        Node childNode = (Node) childList.item(i);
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
                                    textDirectory = destination;
                                }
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
    
}
