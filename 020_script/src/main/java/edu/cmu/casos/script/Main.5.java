package edu.cmu.casos.script;

import edu.cmu.casos.automap.FileExtensionFilter;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.ExecutionTimer;
import edu.cmu.casos.logging.TimingXMLInfo;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs a script config file step by step, tracking the output folders, progress totals and state
 * that later steps reuse.
 */
public class Main implements PropertyChangeListener {

    /**
     * A named logger, separate from the class logger, that receives one TimingXMLInfo entry per
     * element.
     */
    private static final Logger timingLogger = Logger.getLogger("timingLogger");
    private static final Logger logger = Logger.getLogger(Main.class);
    /**
     * Static, so it is shared by every Main instance. Each element starts and ends it around its
     * own work.
     */
    private static final ExecutionTimer timer = new ExecutionTimer();

    /**
     * Loaded lazily on the first parseProcessing call and reused afterwards, so saved positions
     * stay valid across calls.
     */
    Document doc;

    String metaNetworkDirectory = "";
    String semanticNetworkDirectory = "";
    String conceptNetworkDirectory = "";
    String textDirectory = "";
    String tempWorkspace;
    String destination;

    //Holds the user-defined input directory from the config file.
    String inputDirectory;
    //Holds the user-defined output directory from the config file.
    String userDirectory;
    //Format to convert every concept list case to (if not null)
    public String caseFormat = null;
    //Whether only concepts in masterthesauri format should be kept in every concept list. 
    public boolean keepConcepts = false;

    PreProcessingUtilities ppu = new PreProcessingUtilities();
    /**
     * Set only by POSExtraction with csv output. Several later elements reuse posDirectory when
     * this is true.
     */
    boolean posRun = false;
    private boolean clRun = false; // indicates whether concept list has run

    //Variable to hold the masterthesauri file if necessary
    public String thes;
    /**
     * Collects a record of every element processed so far. Network elements fall back to it when
     * they have no steps attribute.
     */
    StringBuilder stepsBuffer = new StringBuilder();

    /**
     * Passed unchanged to every semanticlist call in this class.
     */
    String textDirection = "LT";
    /**
     * Holds the last thesaurus file produced by any suggestion or thesaurus element.
     */
    private File generatedThesaurus = null;
    private File nameThesaurus = null;

    private String unionConceptDir;
    private String unionNamedEntitiesDir;
    private boolean unionConceptListCreated;
    private boolean unionNamedEntitiesCreated;
    /**
     * These are System.nanoTime readings, comparable only with other readings in the same JVM.
     */
    private long timeConceptListCreated;
    private long timeNamedEntitiesCreated;
    private boolean dataExtractionRan;
    private String dataExtractionDir;

    private Task task;

    /**
     * Static and shared. It must be set before any fatal branch runs, since every one of them
     * closes it.
     */
    private static ScriptProgressMonitor progressMonitor = null;
    /**
     * Progress units for the current element, recomputed by each element before its work starts.
     */
    private int inputFileCount;
    /**
     * Stamped on every registered output folder. The network elements move it forward part-way
     * through.
     */
    private long startTime;
    private int numSteps; // variable to determine indeterminate progress

    /**
     * Must hold a list before parseProcessing runs. Elements add to it and the loop clears it
     * after each child.
     */
    private ArrayList<DateFolder> outputDirectories;

    private String currentTask;
    /**
     * Platform path separator used to join every folder path in this class.
     */
    static final String FS = System.getProperty("file.separator");

    /**
     * What parseProcessing hands back when it pauses: the parent element name, the child element
     * name, that child's attributes, and the child index to resume from.
     */
    public class ParserPosition {

        private String type;

        private String command;

        private Map<String, String> params;

        private int index;

        /**
         * The constructor is private, so only Main builds these. The parameter map is stored as
         * given.
         */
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

        /**
         * Lets a caller move the resume point. parseProcessing reads the index straight from the
         * field.
         */
        public void setIndex(int index) {
            this.index = index;
        }

    }

    /**
     * Pairs an output folder with the startTime value current when it was registered.
     */
    private class DateFolder {

        private File outputDirectory;
        private long modifiedTime;

        public DateFolder(File outputDir, long modTime) {
            this.outputDirectory = outputDir;
            this.modifiedTime = modTime;
        }

        public File getOutputDirectory() {
            return outputDirectory;
        }

        public long getModifiedTime() {
            return modifiedTime;
        }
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
}
